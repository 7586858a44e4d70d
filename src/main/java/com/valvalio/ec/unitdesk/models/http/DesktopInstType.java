/*
 * Instance type fields as strings; ReInstType holds the same set but is Serializable.
 */
package com.valvalio.ec.unitdesk.models.http;

public class DesktopInstType {
	public String insttypeId;
	public String insttypeName;
	public String insttypeDesc;
	public String clickUrl;
	public String serviceCode;
	public String serviceParam;
	public String countIntervalTime;

}
