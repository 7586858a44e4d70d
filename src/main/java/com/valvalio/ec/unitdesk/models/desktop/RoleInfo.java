/*
 * Serializable role record with system, role and city identifiers plus a role name.
 */
package com.valvalio.ec.unitdesk.models.desktop;

import java.io.Serializable;

public class RoleInfo implements Serializable {
	public String sysTpId;
	public String roleId;
	public String roleName;
	public String cityCode;
}
