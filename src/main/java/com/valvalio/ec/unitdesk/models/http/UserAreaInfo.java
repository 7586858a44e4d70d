/*
 * Serializable area entry: id, name and creation time.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;

public class UserAreaInfo implements Serializable {
	public String areaId;
	public String name;

	public String createTime;
}
