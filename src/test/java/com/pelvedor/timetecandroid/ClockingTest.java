package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ClockingFragment2;
import com.pelvedor.timetecandroid.fragment.DashboardFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;
import stubserver.StubServer;

/**
 * GPS clocking with geofence, the clock history and the carousel's pick, from the launcher
 * against the stub server. The app takes its position from the map's my-location layer; the host's
 * map stand-in feeds that layer from Android's LocationManager, where the test sets the position.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockingTest {

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Side menu: the clocking group's first entry (own clocking). */
    private ClockingFragment2 openClocking(MainActivity main) throws Exception {
        Fragment f = SignIn.openClockingEntry(main, 0);
        assertTrue(String.valueOf(f), f instanceof ClockingFragment2);
        return (ClockingFragment2) f;
    }

    private boolean shows(Activity a, String text) throws Exception {
        for (int i = 0; i < 100 && !String.join("|", AppHost.visibleTexts(a)).contains(text); i++) AppHost.settle(100);
        return String.join("|", AppHost.visibleTexts(a)).contains(text);
    }

    @Test
    public void gpsClockInInsideTheGeofenceIsStoredAndShown() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        ClockingFragment2 clocking = openClocking(main);
        SignIn.gpsFix(3.1480, 101.6950); // about 40 m from Head Office (radius 150 m)

        // swipe the carousel to the phone card and tap it
        ViewPager pager = clocking.getView().findViewById(R.id.vp_carousel);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false); // the swipe's end: no frames run a smooth scroll here
        AppHost.settle(500);
        Fragment card = clocking.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        Seen.tap(card.getView().findViewById(R.id.iv_clocking_pager));
        AppHost.settle(3000);
        SignIn.gpsFix(3.1480, 101.6950);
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
        assertEquals(time.substring(0, 5), Seen.text(clocking.getView().findViewById(R.id.tv_clocking_clockintime)));
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).contains("Head Office"));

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
    public void theCompanyLogoShowsOnTheClockingPage() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // a user who keeps the storage permission off
        org.robolectric.Shadows.shadowOf(main.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClockingFragment2 clocking = openClocking(main);
        android.widget.ImageView logo = clocking.getView().findViewById(R.id.iv_companylogo);
        for (int i = 0; i < 50 && logo.getVisibility() != android.view.View.VISIBLE; i++) AppHost.settle(100);
        assertEquals(android.view.View.VISIBLE, logo.getVisibility());
        assertEquals(android.view.View.GONE, clocking.getView().findViewById(R.id.companylogo_pb).getVisibility());
        assertNotNull(logo.getDrawable());
    }

    @Test
    public void backFromTheClockingPageInArabicGoesHome() throws Exception {
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("bob", "Staff123"));
        openClocking(main);
        main.onBackPressed(); // the Arabic waiting overlay starts hidden as the English one does
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    @Test
    public void clockHistoryListsTheStoredClockings() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        ClockingFragment2 clocking = openClocking(main);
        Seen.tap(clocking.getView().findViewById(R.id.ll_lastclockin));
        Activity history = AppHost.next(3000);
        assertTrue(String.valueOf(history), history instanceof SubContentActivity);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Operations floor"));
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Head Office"));
        // back from the history, then from the clocking page: home
        history.onBackPressed();
        main.onBackPressed();
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    @Test
    public void aMonthSearchWithNoMonthKeepsTheHistory() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Seen.tap(openClocking(main).getView().findViewById(R.id.ll_lastclockin));
        Activity history = AppHost.next(3000);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Head Office"));
        // "@" alone names no month, so the whole saved history stays listed
        Seen.view((SearchView) history.findViewById(R.id.sv_history)).setQuery("@", true);
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Head Office"));
    }

    @Test
    public void aTimeOrMonthSearchFindsTheSavedClocking() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Seen.tap(openClocking(main).getView().findViewById(R.id.ll_lastclockin));
        Activity history = AppHost.next(3000);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Head Office"));
        SearchView search = Seen.view((SearchView) history.findViewById(R.id.sv_history));
        // bob's 08:55 on the Operations floor, by its time: the 18:02 at Head Office is left out
        search.setQuery("08:55", true);
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Operations floor"));
        assertFalse(AppHost.visibleTexts(history).toString(), AppHost.visibleTexts(history).toString().contains("Head Office"));
        // and by its month
        String date = "";
        for (JsonElement e : server.store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("userId").getAsString().equals("102") && c.get("time").getAsString().equals("08:55")) date = c.get("date").getAsString();
        }
        search.setQuery("@" + date.substring(5, 7) + "@", true);
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(history).toString(), shows(history, "Operations floor"));
    }
}
