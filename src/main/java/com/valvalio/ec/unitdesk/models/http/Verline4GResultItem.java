/*
 * Indicator row comparing a current org's count with its parent org's count, with names and
 * indicator code.
 */
package com.valvalio.ec.unitdesk.models.http;

public class Verline4GResultItem {
	public String indicatorCd;
	public String currentOrgName;
	public String parentOrgName;
	public String indicatorName;
	public int currentOrgDev;
	public int parentOrgDev;
	@Override
	public String toString() {
		// Unset strings print as null and unset ints as 0.
		return "Verline4GResultItem [indicatorCd=" + indicatorCd
				+ ", currentOrgName=" + currentOrgName + ", parentOrgName="
				+ parentOrgName + ", indicatorName=" + indicatorName
				+ ", currentOrgDev=" + currentOrgDev + ", parentOrgDev="
				+ parentOrgDev + "]";
	}
}
