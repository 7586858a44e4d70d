/*
 * Serializable user profile holding names, area name and a list of RoleInfo entries.
 */
package com.valvalio.ec.unitdesk.models.desktop;

import java.io.Serializable;
import java.util.List;

public class PersonalInfo implements Serializable {
	public String userName;

	public List<RoleInfo> roleInfos;

	public String realName;
	public String areaName;

}
