/*
 * Orders clinics by distance, nearest first; a null distance on either side throws
 * NullPointerException.
 */
package org.dradetix.consumerlauncher.model;

import java.util.Comparator;

public class InstacareModelDistanceComparator implements Comparator<InstacareDataModel> {
	@Override
	public int compare(InstacareDataModel lhs, InstacareDataModel rhs) {
		return (lhs.getDistance().compareTo(rhs.getDistance()));
	}
}
