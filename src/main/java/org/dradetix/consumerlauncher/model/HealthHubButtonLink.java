/*
 * Holds one button link: an id, a display name, an image resource id and a native-app flag, which
 * the constructor sets, plus an in-app flag, a target activity class, a package name and a URL,
 * which stay false or null until their setters are called. Getters and setters only read and write
 * the fields.
 */
package org.dradetix.consumerlauncher.model;

import androidx.appcompat.app.AppCompatActivity;

public class HealthHubButtonLink {
	private long id;
	/**
	 * Activity class to open; null unless setTransferToActivity is called.
	 */
	private Class<? extends AppCompatActivity> transferToActivity;
	private String name;
	private int imageResourceId;
	private boolean nativeApp;
	private boolean inAppActivity;
	/**
	 * Null unless setPackageName is called; the constructor does not set it.
	 */
	private String packageName;
	private String url;

	public HealthHubButtonLink(long id, String name, boolean nativeApp, int imageResourceId) {
		this.id = id;
		this.name = name;
		this.nativeApp = nativeApp;
		this.imageResourceId = imageResourceId;
	}

	public long getId() {
		return id;
	}

	public int getImageResourceId() {
		return imageResourceId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public Class<? extends AppCompatActivity> getTransferToActivity() {
		return transferToActivity;
	}

	public String getUrl() {
		return url;
	}

	public boolean isInAppActivity() {
		return inAppActivity;
	}

	public boolean isNativeApp() {
		return nativeApp;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}

	public void setInAppActivity(boolean inAppActivity) {
		this.inAppActivity = inAppActivity;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNativeApp(boolean nativeApp) {
		this.nativeApp = nativeApp;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTransferToActivity(Class<? extends AppCompatActivity> transferToActivity) {
		this.transferToActivity = transferToActivity;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Only the name appears, so two links with the same name print alike.
		return "HealthHubButtonLink{" +
				"name='" + name + '\'' +
				'}';
	}
}
