/*
 * Checked exception storing its message in a local field, not in Exception; getMessage returns
 * that field, possibly null.
 */
package com.valvalio.ec.unitdesk.models.exception;

public class SDNotEnouchSpaceException extends Exception {
	
	private String msg = null;

	public SDNotEnouchSpaceException(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return this.msg;
	}
	
	
}
