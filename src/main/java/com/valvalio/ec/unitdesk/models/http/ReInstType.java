/*
 * Serializable instance type with the same seven string fields as DesktopInstType.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;

public class ReInstType implements Serializable {
	public String insttypeId;
	public String insttypeName;
	public String insttypeDesc;
	public String clickUrl;
	public String serviceCode;
	public String serviceParam;
	public String countIntervalTime;

}
