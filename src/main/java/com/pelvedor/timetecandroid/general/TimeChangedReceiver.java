/*
 * Sets the static MainActivity.timeChanged flag to true on every broadcast it receives, without
 * checking the intent's action.
 */
package com.pelvedor.timetecandroid.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvedor.timetecandroid.MainActivity;

public class TimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.timeChanged = true;
    }
}
