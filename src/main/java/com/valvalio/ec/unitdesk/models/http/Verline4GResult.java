/*
 * Holds Verline4GResultItem rows with child and parent names and numbers, a maximum as int and
 * string, and an update time.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.ArrayList;

public class Verline4GResult {
	public ArrayList<Verline4GResultItem> idtQryResult;
	public String childName;
	public String parentName;
	public int childNumber;
	public int parentNumber;
	public int maxNumber;
	public String maxNumberStr;
	public String updateTime;

	@Override
	public String toString() {
		// The list is printed through its own toString, which prints each item's toString; a null
		// list prints as "null".
		return "Verline4GResult [idtQryResult=" + idtQryResult
				+ ", childName=" + childName + ", parentName=" + parentName
				+ ", childNumber=" + childNumber + ", parentNumber="
				+ parentNumber + ", maxNumber=" + maxNumber + ", maxNumberStr="
				+ maxNumberStr + ", updateTime=" + updateTime + "]";
	}
}
