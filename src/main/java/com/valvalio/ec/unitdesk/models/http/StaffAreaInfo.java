/*
 * Serializable staff area entry: user, phone, area id, creation time, name and its StaffRoleInfo
 * list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;
import java.util.ArrayList;

public class StaffAreaInfo implements Serializable {
	public String userName;
	public String phoneNum;
	public String areaId;
	public String createTime;
	public String name;
	
	public ArrayList<StaffRoleInfo> roleList;
}
