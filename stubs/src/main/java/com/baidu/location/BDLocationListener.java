/*
 * Stand-in for the Baidu location SDK's BDLocationListener (the SDK is not served by any registry
 * here): called with each location the client obtains.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
