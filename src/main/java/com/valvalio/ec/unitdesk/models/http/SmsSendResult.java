/*
 * SMS send response holding the failAccNbrs string list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class SmsSendResult {
	public List<String> failAccNbrs;
}
