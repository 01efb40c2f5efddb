/*
 * Orders clinics by wait time, shortest first, via Integer.compare, so subtraction overflow cannot
 * arise.
 */
package org.dradetix.consumerlauncher.model;

import java.util.Comparator;

public class InstacareModelWaitTimeComparator implements Comparator<InstacareDataModel> {
	@Override
	public int compare(InstacareDataModel lhs, InstacareDataModel rhs) {
		return Integer.compare(lhs.getWaitTime(), rhs.getWaitTime());
	}
}
