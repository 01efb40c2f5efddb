/*
 * Orders clinics by name in case-sensitive String order; a null name throws NullPointerException.
 */
package org.dradetix.consumerlauncher.model;

import java.util.Comparator;

public class InstacareModelNameComparator implements Comparator<InstacareDataModel> {
	@Override
	public int compare(InstacareDataModel lhs, InstacareDataModel rhs) {
		return lhs.getClinicName().compareTo(rhs.getClinicName());
	}

}
