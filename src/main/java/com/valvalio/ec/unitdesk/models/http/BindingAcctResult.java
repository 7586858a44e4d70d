/*
 * Flat account-binding result of string fields covering area, staff, manager and login details,
 * including a passWord field and an SID.
 */
package com.valvalio.ec.unitdesk.models.http;

public class BindingAcctResult {

	public String areaTypeId;
	public String areaName;
	public String areaID;
	public String sumAreaId;
	public String salesManagerType;
	public String ifContract;
	public String latnId;
	public String staffCode;
	public String SID;
	public String staffName;
	public String managerTypeID;
	public String managerID;
	public String managerTypeName;
	public String passWord;
	public String staffID;
}
