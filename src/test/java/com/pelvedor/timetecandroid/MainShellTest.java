/*
 * Exercises the signed-in main activity under Robolectric against the stub server: side-menu
 * navigation, a permission request, sign out, a sub-page, the time-change broadcast, Firebase data
 * messages, background Wi-Fi clocking and an in-app web page. Most tests sign in through
 * SignIn.mainScreen and then act as a person would, using tapMenu to open the drawer, tap a group
 * or child row and step the drawer shut by hand, because Robolectric draws no frames. Receivers
 * and the messaging service are called directly with built intents and messages. Results are read
 * back from the shadow notification manager, shared preferences and the server's store, with
 * bounded settle loops waiting for asynchronous work.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.AutoWiFi.ActionReceiver;
import com.pelvedor.timetecandroid.AutoWiFi.SensorBackgroundReceiver;
import com.pelvedor.timetecandroid.fcm.MyMessagingService;
import com.pelvedor.timetecandroid.fragment.ReportIssueFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AppHost;
import stubserver.StubServer;

/** The main shell: side menu, sub-pages, push messages, Wi-Fi clocking, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    /**
     * Kept so tests can read from its store what the app sent.
     */
    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Taps a side-menu entry as a person does: its group, or a child of the expanded group, in the opened side menu. */
    private void tapMenu(MainActivity main, int groupPosition, int childPosition) throws Exception {
        ExpandableListView list = main.findViewById(R.id.elv_sidemenu);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false turns the animation off, so the drawer is open at once and its rows can be tapped.
        drawer.openDrawer(GravityCompat.START, false); // a swipe from the edge
        long packed;
        // A negative childPosition taps the group row itself: used for groups without children and
        // for sign out.
        if (childPosition < 0) {
            packed = ExpandableListView.getPackedPositionForGroup(groupPosition);
        } else {
            // A child row has a flat position only while its group is expanded, so expansion must
            // come before getFlatListPosition.
            list.expandGroup(groupPosition);
            packed = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        }
        // getFlatListPosition turns the packed group/child pair into the row index that tapRow
        // takes.
        Seen.tapRow(list, list.getFlatListPosition(packed));
        // the drawer slides shut in computeScroll, which the phone calls on each frame it draws (Robolectric draws none)
        for (int i = 0; i < 50 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            drawer.computeScroll();
            AppHost.settle(20);
        }
        AppHost.settle(1500); // the page's data comes before the next tap, as a person waits for it
    }

    private int groupPosition(MainActivity main, int groupKey) {
        // Searches by key instead of assuming the key equals the row position; a key not in the
        // menu fails the test with its number.
        for (int i = 0; i < main.menuAdapter.getGroupCount(); i++) {
            if (main.menuAdapter.getGroupKey(i) == groupKey) return i;
        }
        throw new AssertionError("no menu group " + groupKey);
    }

    @Test
    public void everySideMenuEntryOpensItsScreen() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        List<String> failed = new ArrayList<>();
        String previous = "";
        for (int g = 0; g < main.menuAdapter.getGroupCount(); g++) {
            int key = main.menuAdapter.getGroupKey(g);
            int children = main.menuAdapter.getChildrenCount(g);
            if (key == 13) continue; // sign out: its own test
            // For a group without children c starts at -1, so the loop runs once for the group
            // row; otherwise it runs once for each child, 0 to children - 1.
            for (int c = children == 0 ? -1 : 0; c < children; c++) {
                // getGroup and getChild are passed the group key and child key, not row positions.
                String entry = c < 0 ? (String) main.menuAdapter.getGroup(key)
                        : (String) main.menuAdapter.getChild(key, main.menuAdapter.getChildKey(key, c));
                try {
                    tapMenu(main, g, c);
                    // the menu label, or the title the screen sets itself
                    String title = main.contentTitleView.getText().toString();
                    // A screen that did not open leaves the earlier title. If tapping entry B
                    // leaves "A", the title of the previous entry, "B: title A" is recorded. An
                    // empty title always fails.
                    if (title.isEmpty() || (!title.equals(entry) && title.equals(previous))) failed.add(entry + ": title " + title);
                    previous = title;
                } catch (Throwable t) {
                    // Failures are collected with up to 3000 characters of trace, so one broken
                    // screen does not hide the others; all of them are reported together by the
                    // assert after the loop.
                    StringWriter trace = new StringWriter();
                    t.printStackTrace(new PrintWriter(trace));
                    failed.add(entry + ": " + trace.toString().substring(0, Math.min(3000, trace.toString().length())));
                }
                // Empties the queue of started activities, so an activity that one screen launches
                // is not left for a later entry or test to find.
                while (Shadows.shadowOf(main).getNextStartedActivity() != null) { }
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // back from a screen goes home
        main.onBackPressed();
        AppHost.settle(300);
        // Home is the screen whose title equals the label of group 0.
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    /** The host answers the permission dialog as a user who taps Allow: with location turned
     *  off for the app since sign-in, supervisor clocking asks for it and runs its granted path. */
    @Test
    public void aScreenThatAsksForAPermissionRunsItsGrantedPath() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // Location is denied only after sign-in, so the clocking screen itself has to request it.
        Shadows.shadowOf(main.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Scans group 1's child keys until it finds key 1, then taps that child's row.
        int g = groupPosition(main, 1), c = 0;
        while (main.menuAdapter.getChildKey(1, c) != 1) c++;
        tapMenu(main, g, c);
        assertTrue(Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(PackageManager.PERMISSION_GRANTED, main.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
        // The message lists every visible text, so a failure shows what the screen displayed
        // instead.
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains(main.getString(R.string.permission_granted)));
    }

    @Test
    public void signOutTurnsPushOffAndReturnsToLogin() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // the cloud set-up, where the sign out also stops push messages to this phone
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("server", "0").commit();
        // Taps the sign-out group (key 13) as a group row, with no child.
        tapMenu(main, groupPosition(main, 13), -1);
        Activity login = AppHost.next(5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertTrue(main.isFinishing());
        JsonObject admin = server.store.user("admin");
        // Waits up to 5 s for the server to write sendNotification to the account.
        for (int i = 0; i < 50 && !admin.has("sendNotification"); i++) AppHost.settle(100);
        assertEquals(false, admin.get("sendNotification").getAsBoolean());
        assertTrue(main.getSharedPreferences("MobileTimeTec", 0).getBoolean("issignout", false));
    }

    @Test
    public void subPageShowsTheFragmentOfItsParent() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // as the help centre's "report an issue" opens it
        main.startActivity(new Intent(main, SubContentActivity.class).putExtra("parent", "helpcentre"));
        Activity sub = AppHost.next(3000);
        assertTrue(String.valueOf(sub), sub instanceof SubContentActivity);
        // tv_title is a static field on SubContentActivity, read without going through the
        // instance.
        assertEquals(sub.getString(R.string.reportissue), Seen.text(SubContentActivity.tv_title));
        Fragment shown = ((SubContentActivity) sub).getSupportFragmentManager().findFragmentById(R.id.frame_subcontent);
        assertTrue(String.valueOf(shown), shown instanceof ReportIssueFragment);
        assertFalse(SubContentActivity.img_option.isEnabled());
        Seen.tapIcon(SubContentActivity.img_back);
        AppHost.settle(200);
        assertTrue(sub.isFinishing());
    }

    @Test
    public void timeChangeFlagsTheMainScreen() throws Exception {
        SignIn.mainScreen("bob", "Staff123");
        // The static flag is reset first, so the assert below proves this broadcast set it, and
        // not an earlier test.
        MainActivity.timeChanged = false;
        AppHost.context().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppHost.settle(200);
        assertTrue(MainActivity.timeChanged);
    }

    /** A data message as Firebase hands it to the app's messaging service. */
    private void push(Map<String, String> data) {
        // Each push builds and creates a new service instance through Robolectric's service
        // controller.
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensItsPage() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        SharedPreferences prefs = main.getSharedPreferences("MobileTimeTec", 0);
        // Cleared first, so the later true can only come from this push.
        prefs.edit().putBoolean("unreadstatus", false).commit();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Leave approved");
        data.put("text", "Your leave on 2026-12-20 was approved");
        data.put("group_id", "5");
        data.put("message_id", "77");
        data.put("redirect", "");
        data.put("count", "3");
        push(data);
        AppHost.settle(200);

        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size()); // the message and the group summary
        // The order of the two notifications is not relied on: the message is the one whose number
        // is 3, taken from the "count" field.
        Notification message = posted.get(0).number == 3 ? posted.get(0) : posted.get(1);
        assertEquals(3, message.number);
        assertEquals(3, prefs.getInt("count", 0));
        assertTrue(prefs.getBoolean("unreadstatus", false)); // the main screen's unread mark
        // getSavedIntent recovers the intent wrapped in the PendingIntent, which is checked in
        // place of a real tap.
        Intent tap = Shadows.shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(DetailsViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("77", tap.getStringExtra("gcmService_messageid"));
        assertTrue(tap.getBooleanExtra("isgcmnotification", false));

        // The same push with redirect "notification": the notification with id 0 then opens
        // MainActivity.
        data.put("redirect", "notification");
        push(data);
        Notification summary = Shadows.shadowOf(nm).getNotification(0);
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void knownWifiClocksInAndLeavingItAsksToClock() throws Exception {
        // Connects the phone to the network with this SSID and BSSID before sign-in.
        CheckpointTest.connectTo("Office", "10:20:30:40:50:60");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        SharedPreferences prefs = main.getSharedPreferences("MobileTimeTec", 0);
        // the clocking page's Wi-Fi option loads the user's Wi-Fi checkpoints
        tapMenu(main, groupPosition(main, 1), 0);
        CheckpointTest.atHeadOffice();
        CheckpointTest.tapCard(main.getSupportFragmentManager().findFragmentById(R.id.frame_main), 3);
        // The checkpoint list saved to preferences holds the connected BSSID, so the background
        // receiver can match it.
        assertTrue(prefs.getString("wificheckpointlist", ""), prefs.getString("wificheckpointlist", "").contains("10:20:30:40:50:60"));
        WifiManager wifi = (WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Counted first, so the clocking sent next is the store entry at index before.
        int before = server.store.array("clockings").size();

        // Runs the background receiver once, by hand, with an explicit intent for it.
        new SensorBackgroundReceiver().onReceive(main, new Intent(main, SensorBackgroundReceiver.class));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the clocking result and the later prompt use notification id 100; this waits up to
        // 5 s for it.
        for (int i = 0; i < 50 && Shadows.shadowOf(nm).getNotification(100) == null; i++) AppHost.settle(100);
        Notification clocked = Shadows.shadowOf(nm).getNotification(100);
        assertTrue(String.valueOf(clocked), clocked != null);
        assertTrue(clocked.extras.getString(Notification.EXTRA_TEXT).startsWith("You have clocked at "));
        JsonObject stored = server.store.array("clockings").get(before).getAsJsonObject();
        // The values the server stored for the clocking: user id, checkpoint name and channel.
        assertEquals("102", stored.get("userId").getAsString());
        assertEquals("Office Wi-Fi", stored.get("checkpoint").getAsString());
        assertEquals("5", stored.get("channel").getAsString());

        // Off the office Wi-Fi, 10 s later the app asks whether to clock; Confirm sends a clocking
        nm.cancelAll();
        // Moves the shadow connection to another BSSID and SSID, then sets it back on the Wi-Fi
        // manager so the next read sees it.
        Shadows.shadowOf(info).setBSSID("99:99:99:99:99:99");
        Shadows.shadowOf(info).setSSID("Cafe");
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        new SensorBackgroundReceiver().onReceive(main, new Intent(main, SensorBackgroundReceiver.class));
        // 11 s of looper time covers the 10 s wait before the prompt.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Notification ask = Shadows.shadowOf(nm).getNotification(100);
        assertEquals(2, ask.actions.length);
        // The first action is Confirm; its saved intent is handed straight to ActionReceiver.
        Intent confirm = Shadows.shadowOf(ask.actions[0].actionIntent).getSavedIntent();
        new ActionReceiver().onReceive(main, confirm);
        // Handling Confirm removes the prompt.
        assertEquals(null, Shadows.shadowOf(nm).getNotification(100));
        // The next receiver run sends the confirmed clocking; the loop waits up to 5 s for the
        // store to hold two more than before.
        new SensorBackgroundReceiver().onReceive(main, new Intent(main, SensorBackgroundReceiver.class));
        for (int i = 0; i < 50 && server.store.array("clockings").size() < before + 2; i++) AppHost.settle(100);
        assertEquals(before + 2, server.store.array("clockings").size());
        // The confirm flag is reset afterwards, so the next change of network asks again.
        assertFalse(prefs.getBoolean("isconfirmclocking", true));
    }

    @Test
    public void webPageOpensWithItsTitleAndAFileInputOpensTheChooser() throws Exception {
        // Storage and camera are granted in advance for the file-chooser part of the test.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // gina's inbox has a notice whose link opens the enrollment page in the app
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        android.widget.ListView tabs = main.findViewById(R.id.listview_notification);
        Seen.tapRow(tabs, 4); // Approval
        AppHost.settle(1500);
        android.widget.TextView notice = Seen.row(main.findViewById(R.id.lv_notificationList), 0).findViewById(R.id.message);
        assertEquals("Enrol your face for clocking: open the enrollment page", Seen.text(notice));
        ((android.text.Spanned) notice.getText()).getSpans(0, notice.length(), android.text.style.ClickableSpan.class)[0].onClick(notice);
        Activity page = AppHost.next(3000);
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        // The page shows "Approval", the tab the notice was opened from.
        assertTrue(AppHost.visibleTexts(page).contains("Approval"));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://www.trial.example/enrollment", Shadows.shadowOf(web).getLastLoadedUrl());

        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // The callback stores the chosen Uris in a one-element array, because a lambda can only
        // capture effectively final variables.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(page).getNextStartedActivityForResult();
        // The page starts the chooser for a result, with request code 201.
        assertEquals(201, chooser.requestCode);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an intent aimed at the gallery app's package.
        assertEquals("com.example.gallery", target.getPackage());
        AppHost.settle(300); // a picture picked in the gallery reaches the page
        // The content Uri handed back resolves to the path of the picture the gallery picked.
        assertEquals(host.GalleryApp.lastPicked().getPath(), com.pelvedor.timetecandroid.object.FilePathResolver.getPath(page, chosen[0][0]));

        // The back icon finishes the page.
        Seen.tapIcon(page.findViewById(R.id.img_back)); // leaves the page
        assertTrue(page.isFinishing());
    }
}
