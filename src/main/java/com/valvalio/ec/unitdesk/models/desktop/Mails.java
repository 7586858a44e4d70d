/*
 * Pairs a login name with one Mail object.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class Mails {
	public String loginname;
	public Mail mail;
}
