package com.renlelio.android.setting.device;

/**
 * Holds a scale's display name, image resource, mode and name filters.
 */
public class ScaleType {

	String name;
	String[] filter;
	int image;
	int mode;
	
	public ScaleType(String name, int image, int mode, String[] filter) {
		this.name = name;
		this.image = image;
		this.mode = mode;
		this.filter = filter;
	}
}
