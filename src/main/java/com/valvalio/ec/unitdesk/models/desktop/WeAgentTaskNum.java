package com.valvalio.ec.unitdesk.models.desktop;

/**
 * taskCount is a string; parse it before comparing or adding.
 */
public class WeAgentTaskNum {
	public String resultCode;// 0 代表执行成功 ,   1 代表执行失败
	public String resultMsg;//查询失败结果描述
	public String taskCount;//代办任务总数
}
