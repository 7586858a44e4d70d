/*
 * Mail summary: a URL, a count kept as a string, and MailData entries.
 */
package com.valvalio.ec.unitdesk.models.desktop;

import java.util.List;

public class Mail {

	public String url;
	public String count;
	public List<MailData> data;
}
