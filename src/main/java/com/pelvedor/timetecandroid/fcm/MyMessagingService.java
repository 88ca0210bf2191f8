/*
 * Turns FCM data messages into notifications and keeps the push registration token.
 * onMessageReceived stores the group and message ids in the "MobileTimeTec" preferences, sends a
 * "PUSH_MESSAGE" broadcast, vibrates, and posts a per-message notification plus a group summary in
 * group "TA". Tapping either one opens DetailsViewActivity or MainActivity, chosen by the
 * "redirect" field. The "count" field becomes the badge number in NotificationCounter and in
 * preferences. onNewToken saves the token under "pushid" and announces it by local broadcast.
 */
package com.pelvedor.timetecandroid.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.pelvedor.timetecandroid.DetailsViewActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.Random;

import notification.NotificationCounter;

public class MyMessagingService extends FirebaseMessagingService {

	private NotificationManager notificationManager;

	private SharedPreferences prefs;

    /**
     * Reset from the message's "count" field on every data message; between messages it only holds
     * the last value.
     */
    int badgeCount=0;

	/**
	 * Reassigned for every data message; it is the target of that message's PendingIntent.
	 */
	private Intent intent;
	/**
	 *
	 * @return random code for pending intent
	 */
	private int randomRequestCode() {
		Random rnd = new Random();
		// The result lies in 0..999999998 and serves as both the PendingIntent request code and
		// the notification id, so each message normally gets its own notification. If two messages
		// draw the same number, the later one replaces the earlier.
		return rnd.nextInt(999999999);
	}

	private int getNotificationIcon() {
		// From Lollipop on the dedicated FCM icon is used; older versions fall back to the
		// launcher icon.
		return (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) ? (R.drawable.icn_fcm) : (R.drawable.icn_launcher);
	}

	// Only builds the registration message; nothing is sent.
	private void logToken(String token) {
		String message = "sendRegistrationToServer: " + token;
	}

	private void saveToken(String token) {
		// Mode 0 is MODE_PRIVATE, the same "MobileTimeTec" file that onMessageReceived uses.
		SharedPreferences preferences = getSharedPreferences("MobileTimeTec", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pushid", token);
		// commit writes synchronously, so the token is already stored when onNewToken sends its
		// broadcast.
		editor.commit();
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		prefs = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
		if(message == null) {
			return;
		}
		// Messages with no data payload, such as notification-only ones, produce nothing here.
		if (message.getData().size() > 0){
			String data = "Data Payload: " + message.getData().toString()+" | hello";
			Map<String, String> map = message.getData();
			String title = map.get("title");
			String mes = map.get("text");
			String group_id = map.get("group_id");
			String message_id = map.get("message_id");
			// A missing redirect becomes the empty string, so the equalsIgnoreCase check below
			// cannot hit null.
			String redirect = map.get("redirect") == null ? "" : map.get("redirect");

			prefs.edit().putString("broadcasttype","unreadicon").apply();

			Intent broadcastIntent = new Intent("PUSH_MESSAGE");
			sendBroadcast(broadcastIntent);
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// Either id may be null if the payload lacks it; null is stored as is.
			prefs.edit().putString("gcmService_groupid", group_id).apply();
			prefs.edit().putString("gcmService_messageid", message_id).apply();

			// An empty redirect opens DetailsViewActivity and any other value opens MainActivity;
			// the redirect value itself travels as the "notificationredirect" extra.
			if (redirect.equalsIgnoreCase("")){
				intent = new Intent(this , DetailsViewActivity.class);
			}else{
				intent = new Intent(this , MainActivity.class);
			}

			// NEW_TASK is needed because the activity is started from a service context rather
			// than an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isgcmnotification",true);
			intent.putExtra("gcmService_groupid",group_id);
			intent.putExtra("gcmService_messageid",message_id);
			intent.putExtra("notificationredirect",redirect);
			int requestCode = randomRequestCode();
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Oreo notification support
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (vibrator != null) {
				 // Pattern: wait 0 ms, vibrate 500, pause 250, vibrate 500; -1 means no repeat.
				 vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 500, 250, 500}, -1));
				}
				String channelId = "my_channel_01";
				// The user-visible name of the channel.
				CharSequence tileString = getString(R.string.timeteccloud);
				int importance = NotificationManager.IMPORTANCE_HIGH;

				NotificationChannel notificationChannel = new NotificationChannel(
						channelId,
						tileString,
						importance);

				// A missing "count" counts as 0; otherwise it must be a decimal integer string. The value becomes
				// the badge number and is stored under "count".
				badgeCount = Integer.parseInt(map.get("count") == null ? "0" : map.get("count"));

				// The summary is posted with the fixed id 0, so each new message replaces the
				// single group summary instead of adding another.
				Notification.Builder summarybuilder = new Notification.Builder(this, channelId);
				summarybuilder
						.setSmallIcon(getNotificationIcon())
						.setContentTitle(title)
						.setStyle(new Notification.InboxStyle())
						.setContentText(mes)
						.setAutoCancel(true)
						.setGroup("TA")
						.setColor(getResources().getColor(R.color.icn_fcm_background))
						.setContentIntent(contentIntent)
						.setGroupSummary(true);

				// This builder gets no channel in its constructor; setChannelId below supplies it,
				// which Oreo and later require.
				Notification.Builder builder = new Notification.Builder(this)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
								R.drawable.icn_largeicon))
						.setSmallIcon(getNotificationIcon())
						.setStyle(new Notification.BigTextStyle().bigText(mes))
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(mes)
						.setChannelId(channelId)
						.setNumber(badgeCount)
						.setColor(getResources().getColor(R.color.icn_fcm_background))
						.setGroup("TA")
						.setContentIntent(contentIntent);

				//check sound is on or not, true is mean sound on and vice verse,
				if(prefs.getString("sound","false").equalsIgnoreCase("true")){
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}

				String c = String.valueOf(badgeCount);

				NotificationCounter.getInstance(getApplicationContext()).setCount(badgeCount);
				prefs.edit().putInt("count",badgeCount).apply();
				builder.setNumber(badgeCount);

				notificationChannel.setShowBadge(true);
				// Channel vibration is off because the vibration is already triggered by hand
				// above.
				notificationChannel.enableVibration(false);
				// The channel is created before any notify call, since on Oreo and later a
				// notification posts only to an existing channel; the child is posted before the
				// summary.
				notificationManager.createNotificationChannel(notificationChannel);
				notificationManager.notify(requestCode, builder.build());
				notificationManager.notify(0,summarybuilder.build());

			} else {
				if (vibrator != null) {
					// Before Oreo the older pattern-array call is used, with the same timings as
					// above.
					vibrator.vibrate(new long[]{0, 500, 250, 500}, -1);
				}

				// The summary builder gets its content only in the API 20+ block below, so on
				// older versions it is never posted.
				Notification.Builder summarybuilder = new Notification.Builder(this);

				Notification.Builder builder = new Notification.Builder(this)
						.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
								R.drawable.icn_largeicon))
						.setSmallIcon(getNotificationIcon())
						.setAutoCancel(true)
						.setContentTitle(title)
						.setContentText(mes)
						.setContentIntent(contentIntent);

				//check sound is on or not, true is mean sound on and vice verse,
				if(prefs.getString("sound","false").equalsIgnoreCase("true")){
					builder.setDefaults(Notification.DEFAULT_SOUND);
				}

				// badge count
				badgeCount = Integer.parseInt(map.get("count") == null ? "0" : map.get("count"));
				NotificationCounter.getInstance(getApplicationContext()).setCount(badgeCount);
				prefs.edit().putInt("count",badgeCount).apply();
				builder.setNumber(badgeCount);

				// From Lollipop on, tint the notification icon
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Both builders get the tint so the child and its summary share one colour.
					builder.setColor(getResources().getColor(R.color.icn_fcm_background));
					summarybuilder.setColor(getResources().getColor(R.color.icn_fcm_background));
				}

				// Expanded text style from API level 16
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					builder.setStyle(new Notification.BigTextStyle().bigText(mes));
				}
				// Notification grouping from API level 20
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					builder.setGroup("TA");
					summarybuilder.setGroup("TA");
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					summarybuilder
							.setSmallIcon(getNotificationIcon())
							.setContentTitle(title)
							.setStyle(new Notification.InboxStyle())
							.setContentText(mes)
							.setAutoCancel(true)
							.setContentIntent(contentIntent)
							.setGroup("TA")
							.setGroupSummary(true);
					// As on Oreo, the summary uses id 0 and replaces the previous one.
					notificationManager.notify(0, summarybuilder.build());
				}

				notificationManager.notify(requestCode, builder.build());

			}
		}
	}

	/**
	 * Called when the FCM registration token changes; stores the token and
	 * broadcasts it locally.
	 */
	@Override
	public void onNewToken(String token) {		
		super.onNewToken(token);

		// The token is written to preferences before the broadcast, so listeners may also read it
		// from "pushid".
		saveToken(token);
		logToken(token);
		Intent intent = new Intent("registrationComplete");
		intent.putExtra("token", token);	// hand the token to local listeners
		// LocalBroadcastManager delivers only to receivers registered inside this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
