/*
 * Stand-in for the Baidu location SDK's listener interface, which no package registry serves.
 * Only the members DingweiService uses.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** Called with each position the LocationClient receives. */
	void onReceiveLocation(BDLocation location);

	/** Point-of-interest results; this stand-in never searches for any, so it never calls this. */
	void onReceivePoi(BDLocation poiLocation);
}
