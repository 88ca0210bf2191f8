package notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The unread count on the launcher icon. The count is kept in the preferences and announced to
 * the launcher with the badge broadcast that launchers listen for.
 */
public class NotificationCounter {

    private static NotificationCounter instance;
    private final Context context;

    private NotificationCounter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationCounter getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationCounter(context);
        }
        return instance;
    }

    /** Shows count on the launcher icon; 0 removes the badge. */
    public void setCount(int count) {
        SharedPreferences prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        prefs.edit().putInt("badgecount", count).apply();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName launcher = launch != null ? launch.getComponent() : null;
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        badge.putExtra("badge_count_class_name", launcher != null ? launcher.getClassName() : "");
        context.sendBroadcast(badge);
    }
}
