/*
 * Stand-in for the Baidu location SDK's position class, which no package registry serves.
 * It carries the latitude and longitude of an android.location.Location as they are (WGS84);
 * the SDK's own "bd09ll" offset is not applied.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
