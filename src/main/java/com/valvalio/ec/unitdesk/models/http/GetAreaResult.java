/*
 * Area list response with string result code and message.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class GetAreaResult {
	public String resultMsg;
	public List<UserAreaInfo> areaList;
	public String resultCode;
}
