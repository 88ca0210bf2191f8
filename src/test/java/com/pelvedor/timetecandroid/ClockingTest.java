package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ClockingFragment2;
import com.pelvedor.timetecandroid.fragment.DashboardFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.AppHost;
import stubserver.StubServer;

/**
 * C1 GPS clocking with geofence, C8 clock history, C12 the carousel's pick, from the launcher
 * against the stub server. The app takes its position from the Google Maps my-location layer
 * (GoogleMap.OnMyLocationChangeListener), which needs Google Play services and its map renderer;
 * the shadows below stand in for them: Play services present, the map ready when asked, and the
 * test delivering fixes to the listener the app registers on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClockingTest.PlayServices.class, ClockingTest.MapFragment.class, ClockingTest.Map.class})
public class ClockingTest {

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) { return 0; }
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(new GoogleMap((IGoogleMapDelegate) null)));
        }
    }

    @Implements(GoogleMap.class)
    public static class Map {
        static GoogleMap.OnMyLocationChangeListener listener;
        @Implementation protected void __constructor__(IGoogleMapDelegate delegate) {}
        @Implementation protected void setMapType(int type) {}
        @Implementation protected void setMyLocationEnabled(boolean enabled) {}
        @Implementation protected void setOnMyLocationChangeListener(GoogleMap.OnMyLocationChangeListener l) { listener = l; }
    }

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
        Map.listener = null;
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // the clocking beep (R.raw.beep): Robolectric's MediaPlayer plays only media it is told about
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Side menu: group 1 (clocking), its first entry (own clocking). */
    private ClockingFragment2 openClocking(MainActivity main) throws Exception {
        ExpandableListView menu = main.findViewById(R.id.elv_sidemenu);
        int group = 0;
        while (main.menuAdapter.getGroupKey(group) != 1) group++;
        menu.expandGroup(group);
        AppHost.settle(100);
        int flat = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        menu.performItemClick(null, flat, 0);
        AppHost.settle(2500);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(String.valueOf(f), f instanceof ClockingFragment2);
        return (ClockingFragment2) f;
    }

    private static void fix(double lat, double lng) throws Exception {
        assertNotNull("no location listener on the map", Map.listener);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        Map.listener.onMyLocationChange(l);
        AppHost.settle(300);
    }

    private boolean shows(Activity a, String text) throws Exception {
        for (int i = 0; i < 100 && !String.join("|", AppHost.visibleTexts(a)).contains(text); i++) AppHost.settle(100);
        return String.join("|", AppHost.visibleTexts(a)).contains(text);
    }

    @Test
    public void gpsClockInInsideTheGeofenceIsStoredAndShown() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        ClockingFragment2 clocking = openClocking(main);
        fix(3.1480, 101.6950); // about 40 m from Head Office (radius 150 m)

        // C12: swipe the carousel to the phone card and tap it
        ViewPager pager = clocking.getView().findViewById(R.id.vp_carousel);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppHost.settle(500);
        Fragment card = clocking.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        card.getView().findViewById(R.id.iv_clocking_pager).performClick();
        AppHost.settle(3000);
        fix(3.1480, 101.6950);
        AppHost.settle(3000);

        JsonObject stored = null;
        for (JsonElement e : server.store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsString().equals("102") && c.has("latitude")) stored = c;
        }
        assertNotNull("no clocking stored", stored);
        assertEquals("GPS", stored.get("type").getAsString());
        assertEquals("12 Jalan Ampang, Kuala Lumpur", stored.get("address").getAsString());
        assertEquals("1", stored.get("workingLocationId").getAsString());
        // the last-clocking card shows it, under the geofence's name
        String time = stored.get("time").getAsString();
        assertEquals(time.substring(0, 5), ((TextView) clocking.getView().findViewById(R.id.tv_clocking_clockintime)).getText().toString());
        assertTrue(AppHost.visibleTexts(main).contains("Head Office"));

        // closing the clocking dialog goes home; the pull-to-refresh's GetClocking brings it back as the last clocking
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.settle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DashboardFragment2);
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("clockintime", "").commit();
        main.refreshContent();
        AppHost.settle(1500);
        assertEquals(time, main.getSharedPreferences("MobileTimeTec", 0).getString("clockintime", ""));
    }

    @Test
    public void clockHistoryListsTheStoredClockings() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        ClockingFragment2 clocking = openClocking(main);
        clocking.getView().findViewById(R.id.ll_lastclockin).performClick();
        Activity history = AppHost.next(3000);
        assertTrue(String.valueOf(history), history instanceof SubContentActivity);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Operations floor"));
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Head Office"));
    }
}
