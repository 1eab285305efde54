package com.lorvazo.android.push;

import org.json.JSONObject;

public abstract interface PushNotificationListener {
	public abstract void onReceivedNotification(JSONObject notification);
}
