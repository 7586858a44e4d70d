/*
 * Serializable role entry: role id, creation time and name.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;

public class StaffRoleInfo implements Serializable {
	public String roleId;
	public String createTime;
	public String name;
}
