package com.valvalio.ec.unitdesk.models.desktop;

import java.io.Serializable;

/**
 * One mail of Mails.mail.data; body is HTML.
 */
public class MailData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String creater;
	public String body;
}
