// Stand-in for the Baidu location SDK (not served by any registry): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	// The stand-in reads Android's last known location once per request, so the coordinate type,
	// priority, product name and scan span have nothing to change.

	public void setCoorType(String coorType) {
	}

	public void setPriority(int priority) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
