/*
 * Callback a hosting context implements to show a title and description.
 */
package org.dradetix.consumerlauncher.instacare.fragments;

public interface  FragmentCommunicator {
	public void displayDetails(String title, String description);
}
