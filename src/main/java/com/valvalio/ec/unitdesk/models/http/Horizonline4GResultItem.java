/*
 * Region entry with name, id, count and rank, comparable by rank for sorting.
 */
package com.valvalio.ec.unitdesk.models.http;

public class Horizonline4GResultItem implements Comparable<Horizonline4GResultItem>{
	public String regionName;
	public String regionId;
	public int idtDev;
	public int rank;
	/**
	 * Orders by ascending rank; equal ranks give 0.
	 */
	@Override
	public int compareTo(Horizonline4GResultItem another) {
		// Uses comparisons, not subtraction, so extreme ranks cannot overflow the result.
		if (this.rank > another.rank) {
			return 1;
		} else if (this.rank < another.rank)
			return -1;
		return 0;
	}
}
