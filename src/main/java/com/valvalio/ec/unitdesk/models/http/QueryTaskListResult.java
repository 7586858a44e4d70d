/*
 * Task list response with result code, message, total count string and TaskEle list.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.List;

public class QueryTaskListResult {
	public String resultCode; // 0 代表执行成功 ,1 代表执行失败
	public String resultMessage;// 错误提示
	public String totalCount;
	public List<TaskEle> taskList;
}
