/*
 * Base type whose log method does nothing, so subclasses can call it freely.
 */
package com.renlelio.android.component;

public class BasicObject {

	public void log(String stag, String msg)
	{
	}
}
