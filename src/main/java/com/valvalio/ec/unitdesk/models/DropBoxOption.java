/*
 * Option record holding a value, display text, two extra payloads and a selection flag; the
 * constructor leaves isSelected false.
 */
package com.valvalio.ec.unitdesk.models;

public class DropBoxOption {
	public String optionVal;
	public String optionText;
	public Object object;
	public String object2;
	public boolean isSelected;
	public DropBoxOption(){}
	public DropBoxOption(String optionVal, String optionText, Object object ,String object2) {
		super();
		this.optionVal = optionVal;
		this.optionText = optionText;
		this.object = object;
		this.object2 = object2;
	}
}
