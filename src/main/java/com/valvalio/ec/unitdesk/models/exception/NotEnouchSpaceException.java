/*
 * Checked exception whose message is kept in its own field and returned by getMessage.
 */
package com.valvalio.ec.unitdesk.models.exception;

public class NotEnouchSpaceException extends Exception {
	private String msg = null;

	public NotEnouchSpaceException(String msg) {
		this.msg = msg;
	}

	@Override
	public String getMessage() {
		return this.msg ;
	}

}
