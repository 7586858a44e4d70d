package com.valvalio.ec.unitdesk.net;

/**
 * The reply envelope of the desktop server: result holds the JSON text of the action's result.
 */
public class ResultStr {
	public String resultCode;
	public String resultMsg;
	public String result;
}
