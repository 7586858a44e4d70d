/*
 * Pairs a user name with an area code, both set by the constructor.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class UserArea {
	
	public UserArea(String name, String areaCode) {
		this.userName = name;
		this.areaCode = areaCode;
	}
	public String userName;
    public String areaCode;

}
