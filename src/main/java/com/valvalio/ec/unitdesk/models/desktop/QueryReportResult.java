/*
 * Report query result holding rows as a list of TabContentEle.
 */
package com.valvalio.ec.unitdesk.models.desktop;

import java.util.List;

public class QueryReportResult {
	public List<TabContentEle> tabContent;
}
