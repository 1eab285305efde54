/*
 * Called by the socket reader thread once per received JSON message.
 */
package com.lorvazo.android.push;

import org.json.JSONObject;

public interface PushNotificationListener {
	void onReceivedNotification(JSONObject notification);
}
