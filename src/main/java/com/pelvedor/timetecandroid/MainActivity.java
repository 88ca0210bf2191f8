/*
 * Hosts the signed-in app. It sends users without a session to the login, builds the side menu
 * from the stored access flags, and swaps one screen fragment into frame_main for each menu entry.
 * Toolbar buttons and back presses go to the shown fragment, which is found by currentFragmentTag;
 * that tag is kept by showScreen and by the storeScreenKey family. A main-looper Runnable writes a
 * server-time string into the preferences once a second, using an offset taken at login. A
 * "PUSH_MESSAGE" receiver and onResume redraw the side menu through its adapter.
 */
package com.pelvedor.timetecandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.adapter.SideMenuAdapter;

import com.pelvedor.timetecandroid.AutoWiFi.SensorBackgroundReceiver;
import com.pelvedor.timetecandroid.fragment.ApprovalDetailFragment;
import com.pelvedor.timetecandroid.fragment.ApprovalFragment;
import com.pelvedor.timetecandroid.fragment.AttendanceEditFragment;
import com.pelvedor.timetecandroid.fragment.AttendanceFragment;
import com.pelvedor.timetecandroid.fragment.CheckpointListFragment;
import com.pelvedor.timetecandroid.fragment.ClockingFragment;
import com.pelvedor.timetecandroid.fragment.ClockingFragment2;
import com.pelvedor.timetecandroid.fragment.DashboardFragment2;
import com.pelvedor.timetecandroid.fragment.DistanceCalculatorFragment;
import com.pelvedor.timetecandroid.fragment.HelpCentreFragment;
import com.pelvedor.timetecandroid.fragment.MonitoringFragment;
import com.pelvedor.timetecandroid.fragment.NotificationFragment;
import com.pelvedor.timetecandroid.fragment.ProfileFragment;
import com.pelvedor.timetecandroid.fragment.ReportFragment;
import com.pelvedor.timetecandroid.fragment.RosterFragment;
import com.pelvedor.timetecandroid.fragment.RosterOverviewFragment;
import com.pelvedor.timetecandroid.fragment.SettingsFragment;
import com.pelvedor.timetecandroid.fragment.SignOutFragment;
import com.pelvedor.timetecandroid.fragment.StaffContactFragment;
import com.pelvedor.timetecandroid.fragment.SupvClockingFragment;
import com.pelvedor.timetecandroid.fragment.UserRequestFragment;
import com.pelvedor.timetecandroid.fragment.WifiCheckpointFragment;
import com.pelvedor.timetecandroid.fragment.WorkRateFragment;
import com.pelvedor.timetecandroid.fragment.WorkingLocationFragment;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.NotificationItem;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The main screen: a toolbar, the screen of the selected side-menu entry and the side menu
 * (drawer). The screens reach the toolbar through the members below; the nav icon and the
 * hardware back are handed to the shown screen first, which calls handleBack() once it has
 * nothing of its own left to close.
 */
public class MainActivity extends AppCompatActivity {

    // Toolbar and drawer header views used statically by the screens. Several screens name the
    // same view differently: toolbarActionIcon and toolbarButton are contentOptionButton,
    // menuButton is the nav icon, navUserPhotoView is navUserPhoto.
    public static ImageView contentOptionButton, toolbarActionIcon, toolbarButton;
    public static View menuButton;
    public static CircleImageView navUserPhoto;
    public static ImageView navUserPhotoView;
    public static ProgressBar userPhotoProgress;
    public static TextView userFullNameView;
    public static View imgDot;
    /** Set by TimeChangedReceiver when the device clock or time zone changes. */
    public static boolean timeChanged = false;
    /**
     * Static so that the static setDrawerLocked can reach it; it stays null until the first
     * bindViews, which is why setDrawerLocked checks for null.
     */
    private static DrawerLayout drawer;

    // Nav icon (ic_menu on a top-level page, ic_back inside a page); navButton, navigationIcon
    // and iconView are the same view.
    public ImageView contentMenuIcon, navButton, navigationIcon, iconView;
    /**
     * Tap area around the nav icon; bindViews gives it the same dispatchBack listener as the icon,
     * and setDrawerEnabled disables both together.
     */
    public View contentMenuLayout;
    public TextView contentTitleView, titleText;
    /**
     * Second toolbar action: on the monitoring page it opens the disabled list, and on the
     * attendance page it clicks the page's approve button; showScreen hides it on every screen
     * change.
     */
    public ImageView contentSubOptionIcon;
    /**
     * showScreen hides both on every screen change; this class never shows them again or gives
     * them a listener.
     */
    public View supvClockingOption, refreshButton;
    /**
     * Clicks reach WifiCheckpointFragment.lockControls only while that page is shown; showScreen
     * hides the switch on each screen change.
     */
    public SwitchCompat onOffSwitch;
    /**
     * Null until buildSideMenu, which runs only after the session check in onCreate has passed;
     * onDestroy uses this to know whether the receiver was registered.
     */
    public SideMenuAdapter menuAdapter;

    /**
     * prefs holds the session, the start-page flags and the server clock; langPrefs holds
     * translated labels by key, read through label.
     */
    private SharedPreferences prefs, langPrefs;
    private ExpandableListView menuList;
    /**
     * Insertion order is the menu order. menuGroups maps a group key to its title; menuChildren
     * maps a group key to child keys and titles, with an entry for every group plus key 15.
     */
    private LinkedHashMap<Integer, String> menuGroups = new LinkedHashMap<>();
    private LinkedHashMap<Integer, LinkedHashMap<Integer, String>> menuChildren = new LinkedHashMap<>();
    /**
     * currentScreenKey decides the back and sign-out handling ("dashboard", "signout"), and
     * currentFragmentTag finds the shown fragment; showScreen sets both to the tag, while
     * storeScreenKey can set them apart.
     */
    private String currentScreenKey = "", currentFragmentTag = "";
    /**
     * Taken from the "mode" extra, else the stored "mode", else 1; the value 2 turns off own
     * mobile clocking in the side menu.
     */
    private int mode;
    /**
     * True only while onBackPressed runs dispatchBack, so that handleBack can tell the hardware
     * back from a tap on the nav icon.
     */
    private boolean hardwareBack = false;
    /**
     * Server time minus device time, in milliseconds; each tick adds it to the device clock.
     */
    private long serverOffset;
    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    /**
     * Parses and formats in the device time zone both ways, so the offset carries the server's
     * local wall time; it is used only on the main thread, since SimpleDateFormat is not
     * thread-safe.
     */
    private final SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    // Keeps "currentserverdatetime" ("yyyy-MM-dd HH:mm:ss", server local time) and its date
    // "currentserverdate" running, once a second, from the server time taken at login.
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            // Example: the server said 10:00:00 when the device read 09:58:30, so the offset is
            // +90000; a tick at device time 10:05:00 writes "... 10:06:30".
            String now = serverFormat.format(new Date(System.currentTimeMillis() + serverOffset));
            // The first ten characters are the "yyyy-MM-dd" part.
            prefs.edit().putString("currentserverdatetime", now).putString("currentserverdate", now.substring(0, 10)).apply();
            // Reposts itself each second; only onDestroy stops it.
            clockHandler.postDelayed(this, 1000);
        }
    };

    // "PUSH_MESSAGE": a push message came in, or a detail page changed the read state
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The kind of message comes from the preference "broadcasttype", not from the intent;
            // any other value only redraws the menu.
            String type = prefs.getString("broadcasttype", "");
            if (type.equalsIgnoreCase("unreadicon")) {
                prefs.edit().putBoolean("unreadstatus", true).apply();
            } else if (type.equalsIgnoreCase("MainActivityActive")) {
                prefs.edit().putBoolean("isMainActivityActive", true).apply();
            }
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are opened before the session check, which reads prefs, and before label,
        // which reads langPrefs.
        prefs = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
        langPrefs = getSharedPreferences("MobileTimetec_Language", MODE_PRIVATE);

        // Without a session (signed out, or never signed in) the page goes to the login, which
        // takes over the push-message extras.
        if (prefs.getBoolean("issignout", false) || prefs.getString("userid", "").isEmpty()) {
            Intent login = new Intent(this, LoginActivity.class);
            if (getIntent().getExtras() != null) {
                login.putExtras(getIntent().getExtras());
            }
            startActivity(login);
            // Finishing before setContentView leaves no views, menu or receiver; onDestroy relies
            // on menuAdapter staying null on this path.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        // Must be set before buildSideMenu, which reads it for mobileAllowed.
        mode = getIntent().getIntExtra("mode", prefs.getInt("mode", 1));
        // bindViews comes first because buildSideMenu fills menuList, which bindViews looks up.
        bindViews();
        buildSideMenu();

        // The server clock is taken from the login answer when coming from the login, and kept
        // as an offset to the device clock for later starts.
        if (getIntent().hasExtra("mode") || !prefs.contains("serverclockoffset")) {
            try {
                // An empty or malformed stored time throws ParseException and leaves the offset at
                // 0, so the clock then shows device time.
                serverOffset = serverFormat.parse(prefs.getString("currentserverdatetime", "")).getTime()
                        - System.currentTimeMillis();
            } catch (ParseException e) {
                serverOffset = 0;
            }
            // Stored so that later starts without a "mode" extra reuse the offset instead of
            // parsing the value the ticks keep rewriting.
            prefs.edit().putLong("serverclockoffset", serverOffset).apply();
        } else {
            serverOffset = prefs.getLong("serverclockoffset", 0);
        }
        // The first tick runs at once, so the stored server time is current before any screen
        // opens; after that it reposts itself.
        clockTick.run();

        IntentFilter filter = new IntentFilter("PUSH_MESSAGE");
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
        // Set here and again in onResume; onDestroy clears it.
        prefs.edit().putBoolean("isMainActivityActive", true).apply();

        // Automatic Wi-Fi clocking runs once the Wi-Fi checkpoints are known.
        if (!prefs.getString("wificheckpointlist", "").isEmpty()) {
            // An explicit broadcast to SensorBackgroundReceiver, sent only when a stored Wi-Fi
            // checkpoint list is non-empty.
            sendBroadcast(new Intent(this, SensorBackgroundReceiver.class));
        }

        // Runs last, once the menu adapter and toolbar views exist, since switchScreen uses both.
        openStartScreen(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, and openStartScreen clears its one-shot
        // flags in that same object.
        setIntent(intent);
        openStartScreen(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.edit().putBoolean("isMainActivityActive", true).apply();
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the early-return path of onCreate nothing was posted, and the removal is then a
        // no-op.
        clockHandler.removeCallbacks(clockTick);
        if (menuAdapter != null) {
            // Only reached when onCreate got past the session check and registered pushReceiver;
            // unregistering a receiver that was never registered throws IllegalArgumentException.
            unregisterReceiver(pushReceiver);
            prefs.edit().putBoolean("isMainActivityActive", false).apply();
        }
    }

    private void bindViews() {
        // Assigns the static drawer, so each new instance of the activity replaces the views that
        // the static members point at.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentMenuLayout = findViewById(R.id.v_main_menu);
        contentMenuIcon = (ImageView) findViewById(R.id.iv_main_menu);
        navButton = navigationIcon = iconView = contentMenuIcon;
        menuButton = contentMenuIcon;
        contentMenuIcon.setImageResource(R.drawable.ic_menu);
        contentTitleView = (TextView) findViewById(R.id.tv_main_title);
        titleText = contentTitleView;
        contentOptionButton = (ImageView) findViewById(R.id.iv_main_option);
        toolbarActionIcon = toolbarButton = contentOptionButton;
        contentSubOptionIcon = (ImageView) findViewById(R.id.iv_main_suboption);
        supvClockingOption = findViewById(R.id.iv_main_supvoption);
        refreshButton = findViewById(R.id.iv_main_refresh);
        onOffSwitch = (SwitchCompat) findViewById(R.id.sw_main_onoff);

        navUserPhoto = (CircleImageView) findViewById(R.id.nav_userphoto);
        navUserPhotoView = navUserPhoto;
        navUserPhoto.setImageResource(R.drawable.default_nophoto);
        userPhotoProgress = (ProgressBar) findViewById(R.id.nav_userphoto_pb);
        userFullNameView = (TextView) findViewById(R.id.tv_nav_fullname);
        userFullNameView.setText(prefs.getString("fullname", ""));
        imgDot = findViewById(R.id.iv_nav_dot);
        menuList = (ExpandableListView) findViewById(R.id.elv_sidemenu);

        // The layout and the icon share one action: the shown page's back, which ends in
        // handleBack and toggles the drawer when the nav icon is tapped.
        contentMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBack();
            }
        });
        contentMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBack();
            }
        });
        contentOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked();
            }
        });
        contentSubOptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentFragment can be null or another page; in that case the tap does nothing.
                Fragment fragment = currentFragment();
                if (fragment instanceof MonitoringFragment) {
                    ((MonitoringFragment) fragment).openDisabledMonitoringList();
                } else if (fragment instanceof AttendanceFragment) {
                    ((AttendanceFragment) fragment).approveButton.performClick();
                }
            }
        });
        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = currentFragment();
                if (fragment instanceof WifiCheckpointFragment) {
                    ((WifiCheckpointFragment) fragment).lockControls();
                }
            }
        });
        navUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile is not in the side menu; its tag "profile" is not "dashboard", so a
                // hardware back from it returns home through handleBack.
                showScreen(new ProfileFragment(), "profile", label("profile", R.string.profile));
            }
        });
    }

    private String label(String key, int resId) {
        // Translated text stored under key wins; otherwise the bundled string resource is used.
        return langPrefs.getString(key, getResources().getString(resId));
    }

    /**
     * Group keys and icons follow SideMenuAdapter. Every group gets a child map, empty when it has
     * no children.
     */
    private void buildSideMenu() {
        boolean admin = prefs.getBoolean("adminaccess", false);
        // Own mobile clocking is off in mode 2 or when "isuserdevice" is false; the child click
        // listener below then ignores that entry.
        boolean mobileAllowed = mode != 2 && prefs.getBoolean("isuserdevice", true);
        boolean mobileEnabled = admin;
        String language = prefs.getString("language", "en");
        boolean rightAligned = language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa");

        // The order of the addGroup calls is the menu order, since LinkedHashMap keeps insertion
        // order; the keys are not sorted.
        addGroup(0, label("home", R.string.home));
        LinkedHashMap<Integer, String> mobile = addGroup(1, label("clocking", R.string.clocking));
        mobile.put(0, label("mobileclocking", R.string.sidemenu_mobileclocking));
        // Child keys 1 to 3 exist only for administrators; other users see mobile clocking alone.
        if (admin) {
            mobile.put(1, label("supvclocking", R.string.supvclocking));
            mobile.put(2, label("checkpoint", R.string.checkpoint));
            mobile.put(3, label("wificlocking", R.string.wificlocking));
        }
        addGroup(2, label("roster", R.string.roster));
        addGroup(3, label("attendance", R.string.attendance));
        // The approval group appears for administrators or when "isallowapproval" is set.
        if (admin || prefs.getBoolean("isallowapproval", false)) {
            addGroup(4, label("approval", R.string.requestapproval));
        }
        // Key 19 sits between approval and report in the menu; its child keys 0 to 3 are what
        // switchScreen case 19 maps to request types.
        LinkedHashMap<Integer, String> request = addGroup(19, label("myrequest", R.string.sidemenu_myrequest));
        request.put(0, label("overtime", R.string.overtime));
        request.put(1, label("editattn", R.string.editattn));
        request.put(2, label("ooac", R.string.ooac));
        request.put(3, label("travelrequest", R.string.travelrequest));
        addGroup(5, label("report", R.string.report));
        if (admin) {
            addGroup(6, label("monitoring", R.string.monitoring));
        }
        addGroup(7, label("notification", R.string.notification));
        if (admin) {
            LinkedHashMap<Integer, String> analysis = addGroup(18, label("analysis", R.string.sidemenu_analysis));
            analysis.put(0, label("workrate", R.string.workrate));
            analysis.put(1, label("workinglocation", R.string.workinglocation));
            analysis.put(2, label("distancecalculator", R.string.distancecalculator));
        }
        addGroup(10, label("staffcontact", R.string.sidemenu_staffcontact));
        addGroup(11, label("setting", R.string.setting));
        addGroup(12, label("helpcentre", R.string.sidemenu_helpcentre));
        addGroup(13, label("signout", R.string.sidemenu_signout));
        // Roster overview (15) is opened from the roster page, not from the menu
        menuChildren.put(15, new LinkedHashMap<Integer, String>());

        // The adapter is given these same maps, so group and child keys are resolved through it by
        // position.
        menuAdapter = new SideMenuAdapter(this, menuGroups, menuChildren, mobileAllowed, mobileEnabled,
                rightAligned, admin, true);
        menuList.setAdapter(menuAdapter);
        // A final copy for the anonymous listener below.
        final boolean clockingAllowed = mobileAllowed;
        menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                int groupKey = menuAdapter.getGroupKey(groupPosition);
                // Every group key has a child map, so get never returns null here; returning false
                // lets the list expand or collapse the group instead of opening a screen.
                if (menuChildren.get(groupKey).size() > 0) {
                    return false; // expands or collapses
                }
                switchScreen(groupKey, 0);
                return true;
            }
        });
        menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int groupKey = menuAdapter.getGroupKey(groupPosition);
                // Checked by child key, not by position, so the supervisor entries of group 1
                // still open.
                if (groupKey == 1 && menuAdapter.getChildKey(1, childPosition) == 0 && !clockingAllowed) {
                    return true; // own clocking is not allowed on this device
                }
                // switchScreen takes the position and maps it to a child key itself.
                switchScreen(groupKey, childPosition);
                return true;
            }
        });
    }

    private LinkedHashMap<Integer, String> addGroup(int key, String title) {
        LinkedHashMap<Integer, String> children = new LinkedHashMap<>();
        menuGroups.put(key, title);
        menuChildren.put(key, children);
        return children;
    }

    /** The first page: the one a push message or detail page asks for, otherwise home. */
    private void openStartScreen(Intent intent) {
        if (intent.getBooleanExtra("isgcmnotification", false)) {
            // Cleared in the intent so that a later openStartScreen on the same intent does not
            // treat it as new.
            intent.putExtra("isgcmnotification", false);
            // The "isnotification" flag set here makes the chain below open the notification page
            // unless a redirection is asked for.
            prefs.edit().putBoolean("isnotification", true).apply();
            if (intent.hasExtra("gcmService_groupid")) {
                prefs.edit().putString("gcm_groupid", intent.getStringExtra("gcmService_groupid")).apply();
            }
            if (intent.hasExtra("gcmService_messageid")) {
                prefs.edit().putString("gcm_messageid", intent.getStringExtra("gcmService_messageid")).apply();
            }
        }
        if (intent.getBooleanExtra("is_notification_redirection", false)) {
            intent.putExtra("is_notification_redirection", false);
            String target = intent.getStringExtra("notificationredirection");
            // These targets also clear the redirect flags in NotificationItem before opening my
            // requests (19) or approval (4).
            if ("myrequest".equalsIgnoreCase(target)) {
                NotificationItem.redirectMyRequest = false;
                switchScreen(19, 0);
                return;
            } else if ("requestapproval".equalsIgnoreCase(target)) {
                NotificationItem.redirectApproval = false;
                switchScreen(4, 0);
                return;
            }
            // Any other target opens the notification page.
            switchScreen(7, 0);
        } else if (prefs.getBoolean("isnotification", false)) {
            // This method clears "issettings" and "issupv" before use but not "isnotification" or
            // "isroster", which keep choosing the start page on later starts while they are set.
            switchScreen(7, 0);
        } else if (prefs.getBoolean("isroster", false)) {
            switchScreen(2, 0);
        } else if (prefs.getBoolean("issettings", false)) {
            prefs.edit().putBoolean("issettings", false).apply();
            switchScreen(11, 0);
        } else if (prefs.getBoolean("issupv", false)) {
            prefs.edit().putBoolean("issupv", false).apply();
            // Position 1 of group 1 is supervisor clocking; when the group has a single child,
            // switchScreen takes 1 as the key directly and opens the same page.
            switchScreen(1, 1);
        } else {
            switchScreen(0, 0);
        }
    }

    /**
     * Opens the page of a side-menu entry. childPosition is a position in the group's child list;
     * groups without children take 0.
     */
    public void switchScreen(int groupKey, int childPosition) {
        LinkedHashMap<Integer, String> children = menuChildren.get(groupKey);
        // A position within range is mapped by the adapter; otherwise the position itself is the
        // key. Example: switchScreen(19, 3) finds four children, so the adapter gives key 3;
        // switchScreen(0, 0) finds none, so the key is 0.
        int childKey = children != null && children.size() > childPosition
                ? menuAdapter.getChildKey(groupKey, childPosition) : childPosition;
        menuAdapter.setSelectedGroup(groupKey);
        menuAdapter.setSelectedChild(childKey);
        menuAdapter.setClearedGroup(-1);
        // The menu is redrawn with the new selection before the page changes.
        menuAdapter.notifyDataSetChanged();
        // the working-location page takes its own title and back when opened from the menu, not in the dashboard
        WorkingLocationFragment.isHomeScreen = groupKey == 18 && childKey == 1;

        switch (groupKey) {
            case 0:
                showScreen(new DashboardFragment2(), "dashboard", label("home", R.string.home));
                // showOption comes after showScreen because showScreen hides the option button
                // each time.
                showOption(R.drawable.icn_refresh_white);
                break;
            case 1:
                if (childKey == 1) {
                    showScreen(new SupvClockingFragment(), "supvclockin", label("supvclocking", R.string.supvclocking));
                } else if (childKey == 2) {
                    showScreen(new CheckpointListFragment(), "beaconNFC", label("checkpoint", R.string.checkpoint));
                } else if (childKey == 3) {
                    // The Wi-Fi page shares the tag "beaconNFC" with the checkpoint list.
                    showScreen(new WifiCheckpointFragment(), "beaconNFC", label("wificlocking", R.string.wificlocking));
                } else {
                    // ClockingFragment2 is used from API 21 (Lollipop) up, and ClockingFragment
                    // below it.
                    showScreen(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ClockingFragment2()
                            : new ClockingFragment(), "mobileclockin", label("clocking", R.string.clocking));
                }
                break;
            case 2:
                showScreen(new RosterFragment(), "roster", label("roster", R.string.roster));
                break;
            case 3:
                showScreen(new AttendanceFragment(), "attendance", label("attendance", R.string.attendance));
                break;
            case 4:
                showScreen(new ApprovalDetailFragment(), "requestapproval", label("approval", R.string.requestapproval));
                break;
            case 5:
                showScreen(new ReportFragment(), "report", label("report", R.string.report));
                break;
            case 6:
                showScreen(new MonitoringFragment(), "monitoring", label("monitoring", R.string.monitoring));
                showOption(R.drawable.icn_plus);
                // Only the monitoring page shows the sub option, as the archive icon; the next
                // showScreen hides it.
                contentSubOptionIcon.setImageResource(R.drawable.icn_archive_white);
                contentSubOptionIcon.setVisibility(View.VISIBLE);
                break;
            case 7:
                showScreen(new NotificationFragment(), "notification", label("notification", R.string.notification));
                break;
            case 10:
                showScreen(new StaffContactFragment(), "staffcontact", label("staffcontact", R.string.sidemenu_staffcontact));
                break;
            case 11:
                showScreen(new SettingsFragment(), "settings", label("setting", R.string.setting));
                break;
            case 12:
                showScreen(new HelpCentreFragment(), "helpcentre", label("helpcentre", R.string.sidemenu_helpcentre));
                break;
            case 13:
                showScreen(new SignOutFragment(), "signout", label("signout", R.string.sidemenu_signout));
                break;
            case 15:
                // Key 15 has no menu group, so only callers of switchScreen(15, 0) reach the
                // overview; its title is the roster label.
                showScreen(new RosterOverviewFragment(), "rosteroverview", label("roster", R.string.roster));
                break;
            case 18:
                if (childKey == 1) {
                    showScreen(new WorkingLocationFragment(), "workinglocation", label("workinglocation", R.string.workinglocation));
                } else if (childKey == 2) {
                    showScreen(new DistanceCalculatorFragment(), "distancecalculator", label("distancecalculator", R.string.distancecalculator));
                } else {
                    showScreen(new WorkRateFragment(), "workrate", label("workrate", R.string.workrate));
                    showOption(R.drawable.icn_refresh_white);
                }
                break;
            case 19:
                // currentFragment still returns the attendance page here, because no showScreen
                // has run yet in this call.
                if (childKey == 1 && currentFragment() instanceof AttendanceFragment) {
                    // the edit icon of a day on the attendance page: a request to edit that day
                    showScreen(new AttendanceEditFragment(), "myrequest", label("attnapproval", R.string.attnapproval));
                    break;
                }
                // request types of the four pages: 0 overtime, 1 attendance edit, 3 out-of-area clocking, 4 travel
                int[] requestTypes = {0, 1, 3, 4};
                // Math.min clamps higher child keys to the travel type; for example, key 2 gives
                // type 3. The title is the child's menu label, or else the group label.
                showScreen(UserRequestFragment.newInstance(requestTypes[Math.min(childKey, 3)]), "myrequest",
                        children != null && children.containsKey(childKey) ? children.get(childKey)
                                : label("myrequest", R.string.sidemenu_myrequest));
                // travel requests are made here (ApprovalFragment); the others from attendance and clocking
                showOption(childKey == 3 ? R.drawable.icn_plus : R.drawable.icn_refresh_white);
                break;
            // Unknown keys have already changed the menu selection above but leave the shown page
            // unchanged.
            default:
                break;
        }
    }

    private void showScreen(Fragment fragment, String tag, String title) {
        // Every change starts from a plain toolbar: the title and menu icon are set, all actions
        // are hidden, the option button is re-enabled and the drawer is unlocked; callers then
        // show what their page needs.
        contentTitleView.setText(title);
        contentMenuIcon.setImageResource(R.drawable.ic_menu);
        contentOptionButton.setVisibility(View.GONE);
        contentOptionButton.setEnabled(true);
        contentOptionButton.setAlpha(1.0f);
        contentOptionButton.setClickable(true);
        contentSubOptionIcon.setVisibility(View.GONE);
        supvClockingOption.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        onOffSwitch.setVisibility(View.GONE);
        setDrawerEnabled(true);
        // Both keys take the tag; a page can later change them through storeScreenKey.
        currentScreenKey = tag;
        currentFragmentTag = tag;
        // The tag is what currentFragment looks up. commitAllowingStateLoss lets this run after
        // onSaveInstanceState, for example from onNewIntent, but the change is lost if the state
        // is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, fragment, tag)
                .commitAllowingStateLoss();
        // Closes the menu after a menu tap.
        drawer.closeDrawers();
    }

    private void showOption(int icon) {
        contentOptionButton.setImageResource(icon);
        // The icon's resource id is also kept as the view's tag.
        contentOptionButton.setTag(icon);
        contentOptionButton.setVisibility(View.VISIBLE);
    }

    private Fragment currentFragment() {
        // The commit in showScreen is asynchronous, so until it executes this still returns the
        // previous page. It returns null when no fragment carries the tag, and then every
        // instanceof test in the callers fails.
        return getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
    }

    private void onOptionClicked() {
        Fragment fragment = currentFragment();
        if (fragment instanceof DashboardFragment2) {
            ((DashboardFragment2) fragment).refreshCurrentPage();
        } else if (fragment instanceof ApprovalDetailFragment) {
            ((ApprovalDetailFragment) fragment).onApproveClicked();
        } else if (fragment instanceof ReportFragment) {
            ((ReportFragment) fragment).onOptionClicked();
        } else if (fragment instanceof MonitoringFragment) {
            ((MonitoringFragment) fragment).openAddMonitoring();
        } else if (fragment instanceof AttendanceFragment) {
            ((AttendanceFragment) fragment).unapproveButton.performClick();
        } else if (fragment instanceof WorkRateFragment) {
            ((WorkRateFragment) fragment).refreshChart();
        } else if (fragment instanceof WifiCheckpointFragment && contentOptionButton.getDrawable().getConstantState().equals(getDrawable(R.drawable.icn_plus).getConstantState())) {
            ((WifiCheckpointFragment) fragment).addCheckpointButton.performClick();
        } else if (fragment instanceof WifiCheckpointFragment) {
            ((WifiCheckpointFragment) fragment).submitSelection();
        } else if (fragment instanceof UserRequestFragment && fragment.getArguments().getInt("requesttype") == 4) {
            // On the travel-request list the option is the plus icon, which opens the
            // ApprovalFragment form; back from that form returns to switchScreen(19, 3).
            showScreen(new ApprovalFragment(), "travelrequest", label("travelrequest", R.string.travelrequest));
        } else if (fragment instanceof UserRequestFragment) {
            ((UserRequestFragment) fragment).refresh();
        } else if (fragment instanceof HelpCentreFragment) {
            ((HelpCentreFragment) fragment).refresh();
        }
    }

    /** Hands a back (nav icon or hardware) to the page shown; pages end in handleBack(). */
    private void dispatchBack() {
        Fragment fragment = currentFragment();
        if (fragment instanceof DashboardFragment2) {
            ((DashboardFragment2) fragment).handleBack();
        } else if (fragment instanceof ClockingFragment) {
            ((ClockingFragment) fragment).handleBack();
        } else if (fragment instanceof ClockingFragment2) {
            ((ClockingFragment2) fragment).handleBack();
        } else if (fragment instanceof SupvClockingFragment) {
            ((SupvClockingFragment) fragment).onBackPressed();
        } else if (fragment instanceof WifiCheckpointFragment) {
            ((WifiCheckpointFragment) fragment).handleBackPress();
        } else if (fragment instanceof RosterOverviewFragment) {
            ((RosterOverviewFragment) fragment).handleBack();
        } else if (fragment instanceof AttendanceFragment) {
            ((AttendanceFragment) fragment).handleBack();
        } else if (fragment instanceof ApprovalDetailFragment) {
            ((ApprovalDetailFragment) fragment).handleBack();
        } else if (fragment instanceof ApprovalFragment) {
            // Back from the travel-request form returns to the travel-request list, which is
            // position 3 of my requests.
            switchScreen(19, 3);
        } else if (fragment instanceof NotificationFragment) {
            ((NotificationFragment) fragment).onBackPressed();
        } else if (fragment instanceof StaffContactFragment) {
            ((StaffContactFragment) fragment).handleBackPressed();
        } else if (fragment instanceof WorkRateFragment) {
            ((WorkRateFragment) fragment).toggleUserList();
        } else if (fragment instanceof WorkingLocationFragment) {
            ((WorkingLocationFragment) fragment).handleBack();
        } else {
            // Pages without their own back handling, and a null fragment, go straight to
            // handleBack.
            handleBack();
        }
    }

    /**
     * Back at the top of a page. From the nav icon it opens (or closes) the side menu. From the
     * hardware back it returns to home, and from home it leaves the app.
     */
    public void handleBack() {
        // An open drawer is closed first, whichever source the back came from.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else if (!hardwareBack) {
            drawer.openDrawer(Gravity.START);
        } else if (!currentScreenKey.equalsIgnoreCase("dashboard")) {
            switchScreen(0, 0);
        } else {
            finish();
        }
    }

    public void defaultBackPressed() {
        handleBack();
    }

    @Override
    public void onBackPressed() {
        // On the sign-out page, back goes to the login and ends this activity instead of stepping
        // back through the pages.
        if (currentScreenKey.equalsIgnoreCase("signout")) {
            // the sign-out page has ended the session
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            finish();
        } else if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else {
            // The finally block resets the flag even if a page throws, so a later nav-icon tap is
            // never taken for a hardware back.
            hardwareBack = true;
            try {
                dispatchBack();
            } finally {
                hardwareBack = false;
            }
        }
    }

    /** Records the page that is shown; the pages call it under four names. */
    public void storeScreenKey(String screenKey, String fragmentTag) {
        // screenKey is always replaced; a null fragmentTag keeps the previous tag, so
        // currentFragment still finds the same fragment.
        currentScreenKey = screenKey;
        if (fragmentTag != null) {
            currentFragmentTag = fragmentTag;
        }
    }

    public void setCurrentFragment(String screenKey, String fragmentTag) {
        storeScreenKey(screenKey, fragmentTag);
    }

    public void setCurrentPage(String screenKey, String fragmentTag) {
        storeScreenKey(screenKey, fragmentTag);
    }

    public void updateCurrentFragment(String screenKey, String fragmentTag) {
        storeScreenKey(screenKey, fragmentTag);
    }

    /** true: the page shows its top level (menu icon); false: a sub view (back icon). */
    public void refreshFragment(boolean topLevel) {
        contentMenuIcon.setImageResource(topLevel ? R.drawable.ic_menu : R.drawable.ic_back);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also writes the toolbar title, which setHeaderTitle and setToolbarTitle set on their
        // own.
        contentTitleView.setText(title);
    }

    public void setHeaderTitle(String title) {
        contentTitleView.setText(title);
    }

    public void setToolbarTitle(String title) {
        contentTitleView.setText(title);
    }

    public void setDrawerEnabled(boolean enabled) {
        // Disabling also disables both tap targets, so neither the nav icon nor a swipe can open
        // the drawer.
        contentMenuLayout.setEnabled(enabled);
        contentMenuIcon.setEnabled(enabled);
        setDrawerLocked(!enabled);
    }

    /**
     * Static so that a caller without the activity can lock the menu; it does nothing before the
     * first bindViews.
     */
    public static void setDrawerLocked(boolean locked) {
        if (drawer != null) {
            // LOCKED_CLOSED keeps the drawer closed and ignores swipes; UNLOCKED restores normal
            // behaviour.
            drawer.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /** Ends the session after the server refused it: the sign-out page does the rest. */
    public void signOut() {
        // Opens the sign-out page, whose back then leads to the login through onBackPressed.
        switchScreen(13, 0);
    }

    /** The carousel of the clocking page was tapped; pos 0 beacon, 1 fingerprint, 2 NFC, 3 Wi-Fi. */
    public void checkGpsState(int pos) {
        Fragment fragment = currentFragment();
        // ClockingFragment handles every position itself; ClockingFragment2 gets one check per
        // source: NFC, Wi-Fi, or otherwise Bluetooth and location. Other pages ignore the tap.
        if (fragment instanceof ClockingFragment) {
            ((ClockingFragment) fragment).checkLocationServices(pos);
        } else if (fragment instanceof ClockingFragment2) {
            ClockingFragment2 clocking = (ClockingFragment2) fragment;
            if (pos == 2) {
                clocking.checkNfc(pos);
            } else if (pos == 3) {
                clocking.checkWifi(pos);
            } else {
                clocking.checkBleAndLocation(pos);
            }
        }
    }

    /** A roster-overview card was tapped: the overview lists the staff of that shift. */
    public void refreshRosterOverview(String rowHtml, String usersJson) {
        Fragment fragment = currentFragment();
        // Ignored unless the overview page is shown.
        if (fragment instanceof RosterOverviewFragment) {
            ((RosterOverviewFragment) fragment).showUserList(rowHtml, usersJson);
        }
    }

    public void refreshContent() {
        refreshClockingData();
    }

    /**
     * Pull-to-refresh of the clocking page: reloads the last clocking and the unread flag into the
     * preferences, where the page reads them again.
     */
    public void refreshClockingData() {
        JSONObject request = new JSONObject();
        try {
            // The request carries the stored login fields and the app version as strings.
            request.put("Username", prefs.getString("username", ""));
            request.put("MD5Password", prefs.getString("password", ""));
            request.put("AppVersion", prefs.getString("appversion", ""));
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
        // The answer is handled by the listener below; errors and cancels change nothing.
        new ServerConnector(this, this).sendRequest(request.toString(), "ClockingV2/GetClocking",
                new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The server's "NotUnreadStatus" is stored unchanged as "unreadstatus".
                    editor.putBoolean("unreadstatus", json.getBoolean("NotUnreadStatus"));
                    JSONArray last = json.getJSONArray("dtLastClockIn");
                    // Only the first row is used; an empty array keeps the previously stored
                    // clock-in fields.
                    if (last.length() > 0) {
                        JSONObject in = last.getJSONObject(0);
                        editor.putString("clockindate", in.getString("ClockInDate"));
                        editor.putString("clockintime", in.getString("ClockInTime"));
                        editor.putString("clockinworkcode", in.getString("ClockInWorkCode"));
                        editor.putString("clockinaddress", in.getString("ClockInAddress"));
                        editor.putString("clockinremark", in.getString("ClockInRemark"));
                        editor.putString("clockintype", in.getString("ClockInType"));
                        editor.putString("clockinterminaldesc", in.getString("ClockInTerminalDesc"));
                        editor.putString("clockinchecktype", in.getString("ClockInCheckType"));
                        editor.putString("clockinadminUID", in.getString("ClockInAdminUID"));
                        editor.putString("clockincpname", in.getString("CheckpointName"));
                    }
                    // One apply writes all fields at once; a missing key throws before it is
                    // reached, so no field of this answer is saved.
                    editor.apply();
                    menuAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Any JSONException, including one for a missing field, is dropped, and the
                    // menu is then not redrawn.
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
