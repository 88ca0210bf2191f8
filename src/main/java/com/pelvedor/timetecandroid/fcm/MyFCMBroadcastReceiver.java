/*
 * Broadcast receiver that, when the incoming intent carries extras, goes over every extra key and
 * forms a key/value text for each.
 */
package com.pelvedor.timetecandroid.fcm;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives FCM broadcasts and walks through their extras.
 */
public class MyFCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getExtras() != null) {
			for(String key: intent.getExtras().keySet()) {
				String entry = "Key: " + key + " Value: " + intent.getExtras().get(key);
			}
		}
	}
}
