/*
 * Checked exception whose getMessage returns the string given to its constructor.
 */
package com.valvalio.ec.unitdesk.models.exception;

public class SDUnavailableException extends Exception{
	private String msg = null;
	public SDUnavailableException(String msg){
		this.msg = msg;
	}
	@Override
	public String getMessage(){
		return this.msg;
	}
}
