package com.valvalio.ec.unitdesk.models.http.param;

/**
 * A group to delete (updateOrDelCFG).
 */
public class DelGroup {
	public long groupId;

	public DelGroup(long groupId) {
		this.groupId = groupId;
	}
}
