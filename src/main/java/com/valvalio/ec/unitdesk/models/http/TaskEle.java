/*
 * One task row with title, status, ids, detail URL, end time, type, source system and flags, all
 * kept as strings.
 */
package com.valvalio.ec.unitdesk.models.http;

public class TaskEle {
	public String title;
	public String status;
	public String taskInstanceId; // ID
	public String detailUrl;
	public String endTime;
	public String sysSourceId;
	public String taskTypeId;
	public String taskTypeName;
	public String isReady;// 该任务先前是否提交过
	public String starFlag; // Y 是急单
	public String sysName;
	public String verTime;
}
