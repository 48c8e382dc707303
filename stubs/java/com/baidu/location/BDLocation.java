// Stand-in for the Baidu location SDK (not served by any registry): a fix taken from Android's
// LocationManager.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

	/** Fix types: from GPS, and from the network. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final Location location;

	BDLocation(Location location) {
		this.location = location;
	}

	public int getLocType() {
		return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
