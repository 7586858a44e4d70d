/*
 * Holds a maxNumber and a list of Horizonline4GResultItem regions.
 */
package com.valvalio.ec.unitdesk.models.http;

import java.util.ArrayList;

public class Horizonline4GResult {
	public int maxNumber;
	public ArrayList<Horizonline4GResultItem> regionDev;
}
