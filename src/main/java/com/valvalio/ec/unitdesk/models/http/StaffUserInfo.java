/*
 * Serializable staff user with id, name, phone, area code and a list of StaffAreaInfo.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;
import java.util.List;

public class StaffUserInfo implements Serializable {
	public String userId;
	public String userName;
	public String phoneNum;
	public String areaCode;
	public List<StaffAreaInfo> areaList;
}
