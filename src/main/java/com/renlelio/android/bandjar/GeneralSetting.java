/*
 * Holds two independent mode flags, both false until set; nothing here links them, so both can be
 * true at once.
 */
package com.renlelio.android.bandjar;

public class GeneralSetting {

	private boolean nomalMode = false;

	private boolean ShippingMode = false;

	public boolean getNomalMode() {
		return nomalMode;
	}

	public void setNomalMode(boolean nomalMode) {
		this.nomalMode = nomalMode;
	}

	public boolean getShippingMode() {
		return ShippingMode;
	}

	public void setShippingMode(boolean shipmentMode) {
		this.ShippingMode = shipmentMode;
	}

	@Override
	public String toString() {
		return "GeneralSetting{" +
				"nomalMode=" + nomalMode +
				", ShippingMode=" + ShippingMode +
				'}';
	}
}
