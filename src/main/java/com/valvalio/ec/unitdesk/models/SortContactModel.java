/*
 * Serializable contact entry whose equality and hash depend only on name and number, so
 * sortLetters and isChecked never affect comparisons.
 */
package com.valvalio.ec.unitdesk.models;

import java.io.Serializable;

public class SortContactModel  implements Serializable {

	public String name;
	public String number;
	public String sortLetters;
	public boolean isChecked;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SortContactModel)) return false;
		SortContactModel that = (SortContactModel) o;

		if (!name.equals(that.name)) return false;
		return number.equals(that.number);

	}

	@Override
	public int hashCode() {
		// Example: name "A" (hash 65) and number "1" (hash 49) give 31*65+49 = 2064.
		return 31 * name.hashCode() + number.hashCode();
	}
}
