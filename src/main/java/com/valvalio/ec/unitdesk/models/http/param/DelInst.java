package com.valvalio.ec.unitdesk.models.http.param;

/**
 * A tile to delete (updateOrDelCFG).
 */
public class DelInst {
	public long instId;

	public DelInst(long instId) {
		this.instId = instId;
	}
}
