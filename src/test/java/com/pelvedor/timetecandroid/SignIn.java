package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.robolectric.Shadows;

import host.AppHost;

/** The steps the tests share: launcher → login screen → typed credentials → main screen; the side
 *  menu's entries; the phone's GPS position. */
final class SignIn {

    private SignIn() {}

    static Activity loginScreen() throws Exception {
        assertTrue(AppHost.launch() instanceof SplashActivity);
        Activity login = AppHost.next(5000);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        return login;
    }

    /** Types the user name and password and taps sign in, as a person does. */
    static void enter(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Launcher → login → the main screen of a seeded user. */
    static MainActivity mainScreen(String user, String password) throws Exception {
        enter(loginScreen(), user, password);
        Activity main = AppHost.next(30000); // a busy CI machine may take more than 10 s to sign in
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        return (MainActivity) main;
    }

    /** Side menu: the group with this key, its child at the given index; the page it shows. */
    static Fragment openMenuEntry(MainActivity main, int key, int child) throws Exception {
        ExpandableListView menu = main.findViewById(R.id.elv_sidemenu);
        int group = 0;
        while (main.menuAdapter.getGroupKey(group) != key) group++;
        menu.expandGroup(group);
        AppHost.settle(100);
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        AppHost.settle(1500);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Side menu: the clocking group's entry (0 own clocking, 1 supervisor clocking, 2 checkpoints, 3 Wi-Fi checkpoints). */
    static Fragment openClockingEntry(MainActivity main, int child) throws Exception {
        return openMenuEntry(main, 1, child);
    }

    /** The phone's GPS reports this position. */
    static void gpsFix(double lat, double lng) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) AppHost.context().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).simulateLocation(l);
        AppHost.settle(300);
    }

    /** Picks Arabic on the Settings page (group 11 of the side menu) as a user does; the app reloads the main screen. */
    static MainActivity inArabic(MainActivity main) throws Exception {
        main.switchScreen(11, 0);
        AppHost.settle(300);
        // setSelection(int) reports a pick twice under Robolectric (at once and from its notifier), as a phone never does
        ((Spinner) main.findViewById(R.id.spin_setting_language)).setSelection(8, false);
        Activity restarted = AppHost.next(10000);
        assertTrue(String.valueOf(restarted), restarted instanceof MainActivity);
        return (MainActivity) restarted;
    }
}
