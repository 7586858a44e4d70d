/*
 * Serializable pair of a numeric system id and its name.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.io.Serializable;

public class BelongSys implements Serializable {
	public int belongSysId;
	public String sysName;
}
