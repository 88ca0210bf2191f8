/*
 * Handles taps on notification action buttons: it cancels the notification named by the "noti_id"
 * extra, stores a clocking-confirmed flag for the "yes" action, then broadcasts a request to close
 * system dialogs so the notification shade collapses.
 */
package com.pelvedor.timetecandroid.AutoWiFi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ActionReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of each onReceive; confirmClocking relies on that assignment having
     * happened first.
     */
    private SharedPreferences           prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // cancel notification
        if (intent != null) {
            int notiId = intent.getIntExtra("noti_id", -1);
            // Ids of zero or below, including the -1 default when the extra is absent, cancel
            // nothing.
            if (notiId > 0) {
                NotificationManager nm = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notiId);
            }
        }
        String action = intent.getAction();

        // Any action other than "yes" or "no" changes no preference.
        if (action.equals("yes")) {
            confirmClocking(context);
        } else if (action.equals("no")) {
            onDecline(context);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void confirmClocking(Context context) {
        // apply writes the flag to disk asynchronously, without blocking the receiver.
        prefs.edit().putBoolean("isconfirmclocking", true).apply();
    }

    public void onDecline(Context context) {

    }
}
