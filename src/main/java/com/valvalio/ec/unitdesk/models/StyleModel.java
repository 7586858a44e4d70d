/*
 * Public-field style entry with code, name, owning user and a chosen flag, all set by the single
 * constructor.
 */
package com.valvalio.ec.unitdesk.models;

public class StyleModel {
	public int styleCode;
	public String styleName;
	public String userName;
	public boolean isChoose;

	public StyleModel(String userName, String styleName, int styleCode,
			boolean isChoose) {
		super();
		this.userName = userName;
		this.styleName = styleName;
		this.styleCode = styleCode;
		this.isChoose = isChoose;
	}
}
