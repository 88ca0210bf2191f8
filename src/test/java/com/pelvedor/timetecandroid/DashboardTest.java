/*
 * Drives the app's dashboard screens under Robolectric: each test signs in against a stub server,
 * then reads chart slice values, list rows and label texts back out of the views. Before each test
 * the JVM default time zone is set to the company zone, and it is restored afterwards, so dates
 * the test computes with LocalDate.now(COMPANY) agree with the dates the app computes. Helpers
 * find pager pages inside the home fragment, turn a pie's first data set into a float array, and
 * tap the middle of a slice as a finger would. Most flows then call AppHost.settle so posted work
 * and stub responses finish before the assertions run. The last tests check the break calculator
 * and a dashboard record's parcel round trip directly, without the UI.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.model.Marker;
import com.pelvedor.timetecandroid.fragment.DashboardAdminFragment;
import com.pelvedor.timetecandroid.fragment.DashboardFragment;
import com.pelvedor.timetecandroid.fragment.DashboardFragment2;
import com.pelvedor.timetecandroid.fragment.UserDashboardFragment;
import com.pelvedor.timetecandroid.fragment.WorkingLocationFragment;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.WorkBreakCalculator;
import com.pelvedor.timetecandroid.treeview.view.TreeViewController;

import listitems.OrgNode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import host.AppHost;
import host.GoogleMapShadow;
import stubserver.StubServer;

/**
 * The admin overview pie and its lists, the tardiness breakdown, one employee's view, the
 * personal dashboard, the pager and the working-location chart, from the launcher against the
 * stub server, then the rules the lists rest on. The phone keeps the company's time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Serves as the default zone during each test and as the zone for every "today" the assertions
     * compute, so "today" and "yesterday" mean the same day in the test and in the app.
     */
    private static final ZoneId COMPANY = ZoneId.of("Asia/Kuala_Lumpur");
    /**
     * Holds the default zone found before the test, so restoreZone can put it back instead of
     * leaving the company zone in place for later test classes in the same JVM.
     */
    private TimeZone deviceZone;
    private StubServer server;

    @Before
    public void serve() throws Exception {
        // Captured before the override below; reversing these two lines would save the company
        // zone and restore nothing.
        deviceZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(COMPANY));
        // A fresh stub server for each test; tests that seed data through server.store do so
        // before signing in.
        server = AppHost.serveApp();
    }

    @After
    public void restoreZone() {
        // Puts back the zone that serve captured.
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Looks up the home fragment in frame_main and returns the first child fragment of the
     * requested type. It returns null if the pager has not created that page yet, and it throws
     * ClassCastException if frame_main holds some other fragment.
     */
    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        DashboardFragment2 home = (DashboardFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Reads only the first data set; entry i is slice i, which matches the x index that tapSlice
     * expects.
     */
    private static float[] slices(PieChart pie) {
        List<Entry> entries = pie.getData().getDataSets().get(0).getEntries();
        float[] out = new float[entries.size()];
        for (int i = 0; i < out.length; i++) out[i] = entries.get(i).getVal();
        return out;
    }

    /** Taps the middle of the slice with this x index, as a finger would. */
    private static void tapSlice(PieChart pie, int xIndex) throws Exception {
        // The chart goes through Seen.view before its width and height are read below.
        Seen.view(pie);
        float[] v = slices(pie);
        float sum = 0, before = 0;
        // The total and the sum of the slices before xIndex together give the fraction of the
        // circle at the slice's middle.
        for (float f : v) sum += f;
        for (int i = 0; i < xIndex; i++) before += v[i];
        // The angle assumes the chart's first slice starts at 270 degrees and slices run on from
        // there. Example: values {1,1,1,0,1,2} with xIndex 2 give sum 6 and before 2, so the
        // middle is at (2 + 0.5) / 6 = 0.4167 of the circle, 150 degrees, and the angle is 420
        // degrees, which points the same way as 60.
        double angle = Math.toRadians(270 + (before + v[xIndex] / 2) / sum * 360);
        float d = pie.getResources().getDisplayMetrics().density;
        // Treats the chart's content box as the view inset by 75 dp on the left and right and by
        // 60 dp at the top and bottom; the density converts dp to pixels.
        float left = 75 * d, top = 60 * d, right = pie.getWidth() - 75 * d, bottom = pie.getHeight() - 60 * d;
        // Uses 80% of half the box's smaller side, so the point falls inside the ring rather than
        // on its rim. Example: a 400 by 600 view at density 1 gives a 250 by 480 box, r = 125 *
        // 0.8 = 100 and a centre at (200, 300).
        float r = Math.min(right - left, bottom - top) / 2 * 0.8f, cx = (left + right) / 2, cy = (top + bottom) / 2;
        float x = cx + (float) Math.cos(angle) * r, y = cy + (float) Math.sin(angle) * r;
        // Down and up share one start time and are 50 ms apart, so the chart reads them as a
        // single short tap at one point.
        long t = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the slice's selection handler time to fill the list it shows.
        AppHost.settle(1500);
    }

    /** The texts of each row the list's adapter shows. */
    private static List<String> rows(ListView list) {
        // Each row becomes the texts of its visible, non-empty TextViews in depth-first order,
        // joined with "|". Assertions such as "Alice Tan|09:35\n(35 " depend on this order and on
        // a TextView whose text contains a newline.
        List<String> out = new ArrayList<>();
        ListAdapter a = Seen.view(list).getAdapter();
        // A null adapter gives an empty list instead of a NullPointerException.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Passing null as convertView makes the adapter build a fresh row for every position,
            // whatever rows are on screen.
            collect(a.getView(i, null, list), texts);
            // Joining with "|" keeps the texts of a row apart, so a search for one name cannot run
            // across two fields.
            out.add(String.join("|", texts));
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips a view that is not VISIBLE together with all of its children, so hidden labels
        // never reach the row text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, so blank labels do not produce "||" in the joined row.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static String text(Fragment f, int id) {
        // Reads one labelled view of a fragment's layout through the shared Seen helper.
        return Seen.text(f.getView().findViewById(id));
    }

    /** Division text → the user-list tab → the row with this name. */
    private static void pickFromUserList(DashboardFragment overview, String name) throws Exception {
        // Taps the division label, switches to the user-list tab, finds the first row whose text
        // contains the name and taps it. The settle waits let each step's data load before the
        // next tap.
        View v = overview.getView();
        Seen.tap(v.findViewById(R.id.val_dadmin_division));
        AppHost.settle(1000);
        Seen.tap(v.findViewById(R.id.btn_userlist));
        AppHost.settle(1500);
        ListView users = v.findViewById(R.id.lv_userlist);
        List<String> names = rows(users);
        int row = 0;
        while (row < names.size() && !names.get(row).contains(name)) row++;
        // On failure the message lists every row that was shown.
        assertTrue(String.valueOf(names), row < names.size());
        Seen.tapRow(users, row);
        AppHost.settle(2500);
    }

    /**
     * Waits for the home pager to build its pages, then returns the overview page, failing if this
     * sign-in has no such page.
     */
    private static DashboardFragment overview(MainActivity main) throws Exception {
        AppHost.settle(2500);
        DashboardFragment overview = page(main, DashboardFragment.class);
        assertNotNull(overview);
        return overview;
    }

    /** Bob clocks in at Head Office through UserV2/checkInOut, as his phone does; the time it was stored at. */
    private static String bobClocksIn(MainActivity main) throws Exception {
        // The default clock-in uses a street address; the other overload lets a test send an empty
        // one.
        return bobClocksIn(main, "12 Jalan Ampang, Kuala Lumpur");
    }

    private static String bobClocksIn(MainActivity main, String address) throws Exception {
        // A one-element array lets the anonymous listener store the time. It stays "" if the
        // response never arrives within the wait or ends in onError.
        final String[] at = {""};
        // The body holds the account's name and password hash, the check-in channel and check
        // type, and the position and address the phone would report.
        JSONObject req = new JSONObject().put("Username", "bob").put("MD5Password", "b99d6d700148404642e70a0731dbd043")
                .put("CheckInChannel", "0").put("CheckType", "0").put("Latitude", "3.1479").put("Longitude", "101.6952")
                .put("Address", address);
        new ServerConnector(main, main).sendRequest(req.toString(), "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override public void onResponse(String response) {
                // Keeps only the digits and colons of CheckTime. Example:
                // ..."CheckTime":"09:14:02"... gives "09:14:02". A response without that key is
                // returned whole, because replaceAll changes nothing when the pattern does not
                // match.
                at[0] = response.replaceAll(".*\"CheckTime\":\"([0-9:]+)\".*", "$1");
            }
            @Override public void onError(String error) {}
            @Override public void onCancel() {}
        });
        // The response arrives asynchronously; reading at[0] before this wait would give "".
        AppHost.settle(1500);
        return at[0];
    }

    @Test
    public void overviewPieCountsTheStaffAndBobMovesToWorkingWhenHeClocksIn() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        PieChart pie = overview.getView().findViewById(R.id.pcAttendance);
        // on time (Demo User), rest day (Carol), on leave (Erin), then Alice, Bob and Gina without
        // a clocking: absent, or their shift yet to start
        float[] before = slices(pie);
        // Slices 0 to 2 hold one person each, slice 3 (tardiness) is empty, and the last two are
        // summed below.
        assertEquals(1f, before[0], 0);
        assertEquals(1f, before[1], 0);
        assertEquals(1f, before[2], 0);
        assertEquals(0f, before[3], 0);
        // Whether each of the three people without a clocking counts as absent or as not started
        // yet depends on the time the test runs, so only the sum of the last two slices is fixed.
        assertEquals(3f, before[4] + before[5], 0);

        // his shift starts at 09:00: before it he is on time, after it late (tardiness)
        int working = bobClocksIn(main).compareTo("09:00:00") <= 0 ? 0 : 3;
        // contentOptionButton is a static field of MainActivity, so this presses the refresh of
        // the activity now on screen.
        MainActivity.contentOptionButton.performClick(); // the toolbar's refresh
        AppHost.settle(2500);
        float[] after = slices(pie);
        // One person moves into the chosen slice and out of the no-clocking pair, which drops from
        // 3 to 2.
        assertEquals(before[working] + 1, after[working], 0);
        assertEquals(2f, after[4] + after[5], 0);
        // Tapping the slice that gained a person shows its staff list, which must name the new
        // arrival.
        tapSlice(pie, working);
        String bob = String.join("\n", rows(overview.getView().findViewById(R.id.lv_dashboard)));
        assertTrue(bob, bob.contains("Bob Lee"));

        // the Warehouse picked from the division tree: Carol's rest day and Erin's leave only
        main.onBackPressed();
        Seen.tap(overview.getView().findViewById(R.id.val_dadmin_division));
        AppHost.settle(1500);
        // orgStructHelper is a private field of the overview, read by reflection to reach its
        // tree.
        TreeViewController tree = ((DivisionTreeController) ReflectionHelpers.getField(overview, "orgStructHelper")).treeView;
        // Expanding every node first creates the view holders that the deep lookup below needs.
        tree.expandAll();
        // Ticks the node four levels below the root, counting only first children at each level,
        // so the test depends on the order the stub's divisions are built in.
        Seen.tap(tree.getRoot().getChildren().get(0).getChildren().get(0).getChildren().get(0).getChildren().get(0)
                .getViewHolder().getView().findViewById(R.id.cb_orgstructure));
        Seen.tap(overview.getView().findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(2500);
        // All six slice values are compared; only the rest-day and leave slices keep a person.
        assertArrayEquals(new float[]{0, 1, 1, 0, 0, 0}, slices(pie), 0);
    }

    /** The division tree, opened when the server's host cannot be found, says so and stops its spinner. */
    @Test
    public void divisionTreeOnAnUnknownHostShowsCannotFindHostAndStopsLoading() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        // Points the stored server name at a .invalid host, a top-level domain reserved never to
        // resolve. commit writes it synchronously, so the next request already uses it.
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        Seen.tap(overview.getView().findViewById(R.id.val_dadmin_division));
        AppHost.settle(1500);
        // The expected text comes from the language preferences, falling back to the built-in
        // string resource when no override is stored.
        String cantFindHost = main.getSharedPreferences("MobileTimetec_Language", 0)
                .getString("conn_cantfindhost_error", main.getString(R.string.conn_cantfindhost_error));
        assertTrue(String.valueOf(AppHost.visibleTexts(main)), AppHost.visibleTexts(main).contains(cantFindHost));
        // isShown is false once the spinner is hidden, or once any of its parents is.
        assertFalse(overview.getView().findViewById(R.id.avi_orgstruc).isShown());
    }

    @Test
    public void categoryListShowsTheSliceStaffWithSearchAndTheLeaveWorkingSplit() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        View v = overview.getView();
        // Index 2 is the on-leave slice.
        tapSlice(v.findViewById(R.id.pcAttendance), 2);
        ListView list = v.findViewById(R.id.lv_dashboard);
        List<String> onLeave = rows(list);
        assertEquals(1, onLeave.size());
        assertTrue(onLeave.get(0), onLeave.get(0).contains("Erin Lim") && onLeave.get(0).contains("Annual leave"));
        // her morning's leave and her afternoon's outstation duty, which still counts as work
        assertEquals("Leave (1)", text(overview, R.id.tv_leave));
        assertEquals("Working (1)", text(overview, R.id.tv_working));
        // After this tap the row shows only the other kind of entry, the outstation duty, and not
        // the leave.
        Seen.tap(v.findViewById(R.id.chk_leave));
        AppHost.settle(300);
        assertTrue(rows(list).get(0).contains("Outstation duty"));
        assertTrue(!rows(list).get(0).contains("Annual leave"));

        SearchView search = Seen.view(v.findViewById(R.id.sv_attn));
        // Passing true submits the query; a query that matches no one shows the no-results label.
        search.setQuery("nobody", true);
        AppHost.settle(300);
        assertEquals("No results found", Seen.text(v.findViewById(R.id.tv_noresultfound)));
        // The upper-case query still finds the employee, so the search ignores case.
        search.setQuery("ERIN", true);
        AppHost.settle(300);
        assertEquals(1, rows(list).size());
        // The query matches the user id as well as the name.
        search.setQuery("105", true); // the user id
        AppHost.settle(300);
        assertEquals(1, rows(list).size());
    }

    @Test
    public void tardinessBreakdownOfADayListsEachKind() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        // Yesterday is computed in the company zone, the same zone the app runs in during this
        // test.
        pickDay(overview, LocalDate.now(COMPANY).minusDays(1));
        // yesterday Alice came late and left early; Erin came late, took a long break, left early
        tapSlice(overview.getView().findViewById(R.id.pcAttendance), 3);
        // AppHost.next returns the screen that the slice tap started; breakdown checks its type
        // and takes its chart.
        DashboardFragment breakdown = breakdown(AppHost.next(3000));
        PieChart kinds = breakdown.getView().findViewById(R.id.pcAttendance);
        // The three slices count late in, early out and extended break, one slice for each kind.
        assertEquals(2f, slices(kinds)[0], 0);
        assertEquals(2f, slices(kinds)[1], 0);
        assertEquals(1f, slices(kinds)[2], 0);
        tapSlice(kinds, 0);
        String late = String.join("\n", rows(breakdown.getView().findViewById(R.id.lv_dashboard)));
        // each with the time in and the minutes late
        assertTrue(late, late.contains("Alice Tan|09:35\n(35 ") && late.contains("Erin Lim|09:12\n(12 "));
    }

    /** The tardiness breakdown screen the overview opens: its chart fragment. */
    private static DashboardFragment breakdown(android.app.Activity screen) throws Exception {
        // The message names the screen actually started, for diagnosis.
        assertTrue(String.valueOf(screen), screen instanceof SubContentActivity);
        AppHost.settle(1500);
        // Returns the first DashboardFragment the screen holds; AssertionError below if there is
        // none.
        for (Fragment f : ((SubContentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) return (DashboardFragment) f;
        }
        throw new AssertionError("no breakdown chart");
    }

    /** The overview's day label → the date picker → this day. */
    private static void pickDay(DashboardFragment overview, LocalDate day) throws Exception {
        Seen.tap(overview.getView().findViewById(R.id.val_dadmin_attnoverview));
        AppHost.settle(300);
        // ShadowDialog hands back the most recently shown dialog, which is the picker the tap just
        // opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button applies the date; updateDate alone only moves the picker.
        picker.findViewById(R.id.btnPositive).performClick();
        AppHost.settle(2500);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a squeezed label wraps as a person sees it
    @Test
    public void personalDashboardTotalsBobsMonthAndListsHisLateDays() throws Exception {
        // Builds a 640 by 480 PNG in memory and stores it under the stub's userphoto path. The
        // account's photo property then names that file, so the dashboard has a photo to fetch.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.store.objects.put("userphoto/bob.png", png.toByteArray());
        server.store.user("bob").addProperty("photo", "bob.png");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        AppHost.settle(2500);
        UserDashboardFragment mine = page(main, UserDashboardFragment.class);
        // his photo (640 by 480, as the phone's gallery gives it), fetched from the address the dashboard gives;
        // it keeps to its place, and "My profile" beside it reads on one line
        ImageView photo = mine.getView().findViewById(R.id.userphoto);
        // A width of 640 shows that the served bitmap is displayed rather than some other image.
        assertEquals(640, ((BitmapDrawable) Seen.view(photo).getDrawable()).getBitmap().getWidth());
        TextView myProfile = mine.getView().findViewById(R.id.tv_myprofile);
        assertEquals("My profile", Seen.text(myProfile));
        // getLineCount depends on the text measuring that the GraphicsMode annotation above turns
        // on.
        assertEquals(1, myProfile.getLineCount());
        // seeded: late on today-4 (first clocking 18:02), on time on today-3, on leave on
        // today-6 and today-8; the totals count the days since the first of the month
        LocalDate today = LocalDate.now(COMPANY), first = today.withDayOfMonth(1), late = today.minusDays(4);
        // A day that falls before the first of the month does not count. Example: on the 3rd,
        // today-4 is in the previous month, so the total is "0"; on the 20th it is "1".
        assertEquals(late.isBefore(first) ? "0" : "1", text(mine, R.id.tv_dashboard_latein_total));
        assertEquals(today.minusDays(3).isBefore(first) ? "0" : "1", text(mine, R.id.tv_dashboard_ontime_total));
        // Each leave day counts only if it is in this month. Example: on the 7th, today-6 is the
        // 1st and counts while today-8 does not, so the total is 1.
        int leave = (today.minusDays(6).isBefore(first) ? 0 : 1) + (today.minusDays(8).isBefore(first) ? 0 : 1);
        assertEquals(String.valueOf(leave), text(mine, R.id.tv_dashboard_onleave_total));
        assertEquals("0", text(mine, R.id.tv_dashboard_earlyout_total));
        // The late-days list only has a row when the late day is in this month.
        if (!late.isBefore(first)) {
            Seen.tap(mine.getView().findViewById(R.id.tr_dashboard_latein));
            AppHost.settle(500);
            String days = String.join("\n", rows(mine.getView().findViewById(R.id.lv_flexi)));
            // Dates in the list are dd/MM/yyyy with zero padding, built here with %02d.
            assertTrue(days, days.contains(String.format("%02d/%02d/%d", late.getDayOfMonth(), late.getMonthValue(), late.getYear())));
        }
    }

    @Test
    public void pagerShowsThePagesTheSignInAllows() throws Exception {
        // admin: weekly shifts only (dashboard control 1) and admin access: overview, working
        // locations, own dashboard, with page dots
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        AppHost.settle(2500);
        DashboardFragment2 home = (DashboardFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        ViewPager pager = home.getView().findViewById(R.id.pager_dashboard);
        // Three pages for this sign-in; compare the staff account's single page below.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof DashboardFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof WorkingLocationFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof UserDashboardFragment);
        // The page dots show here with three pages and are GONE for the staff account with one
        // page.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.indicator).getVisibility());
        // the company's logo (a 96 by 48 picture), fetched from where the sign-in says, on the overview
        ImageView logo = page(main, DashboardFragment.class).getView().findViewById(R.id.iv_companylogo);
        Seen.view(logo);
        // A width of 96 shows that the logo the stub serves is the picture on screen.
        assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void flexiAdminsPagerAddsTheFlexiOverviewCountingWhoClockedIn() throws Exception {
        // flexi as well as weekly staff (dashboard control 3): the flexi overview is the second page
        server.store.user("admin").addProperty("gotFlexi", true);
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        AppHost.settle(2500);
        DashboardFragment2 home = (DashboardFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        ViewPager pager = home.getView().findViewById(R.id.pager_dashboard);
        assertEquals(4, pager.getAdapter().getCount());
        // false switches the page without smooth scrolling, so no animation has to finish.
        pager.setCurrentItem(1, false); // swiped to, without the animation
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof DashboardAdminFragment);
        // The second page exists now that the pager has been moved to it, so page() can find it.
        DashboardAdminFragment flexi = page(main, DashboardAdminFragment.class);
        PieChart pie = flexi.getView().findViewById(R.id.pcAttendance);
        // clocked in (Demo User), rest day (Carol), on leave (Erin), no clocking (Alice, Bob, Gina)
        assertArrayEquals(new float[]{1, 1, 1, 3}, slices(pie), 0);
        tapSlice(pie, 0);
        String in = String.join("\n", rows(flexi.getView().findViewById(R.id.lv_dashboard)));
        assertTrue(in, in.contains("Demo User") && !in.contains("Bob Lee"));
    }

    @Test
    public void staffWithoutAdminAccessSeeOnlyTheirOwnPage() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        AppHost.settle(2500);
        DashboardFragment2 home = (DashboardFragment2) main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        ViewPager pager = home.getView().findViewById(R.id.pager_dashboard);
        // A single page, so the page dots are hidden below.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof UserDashboardFragment);
        assertEquals(View.GONE, home.getView().findViewById(R.id.indicator).getVisibility());
    }

    @Test
    public void theWorkingLocationPageOfTheMenuLeavesOnBack() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        assertTrue(SignIn.openMenuEntry(main, 18, 1) instanceof WorkingLocationFragment);
        assertEquals("Working location", main.contentTitleView.getText().toString());
        main.onBackPressed();
        AppHost.settle(500);
        // After back, frame_main no longer holds the working-location page.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof WorkingLocationFragment);
    }

    @Test
    public void theMenuIconOpensTheSideMenuOnTheHomePagersWorkingLocationPage() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        AppHost.settle(2500);
        ((ViewPager) main.findViewById(R.id.pager_dashboard)).setCurrentItem(1, false);
        Seen.tap(main.contentMenuIcon);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // the drawer slides open in computeScroll, which the phone calls on each frame it draws
        for (int i = 0; i < 50 && !drawer.isDrawerVisible(GravityCompat.START); i++) {
            drawer.computeScroll();
            AppHost.settle(20);
        }
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void workingLocationChartCountsWhereStaffClockedListsThemAndMapsThem() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        AppHost.settle(2500);
        WorkingLocationFragment locations = page(main, WorkingLocationFragment.class);
        PieChart pie = locations.getView().findViewById(R.id.pc_workinglocation);
        // Demo User at the warehouse, nobody yet at Head Office
        assertEquals(0f, slices(pie)[0], 0);
        assertEquals(1f, slices(pie)[1], 0);

        bobClocksIn(main);
        ((ViewPager) main.findViewById(R.id.pager_dashboard)).setCurrentItem(1, false);
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(2000);
        assertEquals(1f, slices(pie)[0], 0);
        ListView byLocation = locations.getView().findViewById(R.id.lv_progressbar);
        // Row 0 of the location list is the head office, the one that just gained a clocking.
        Seen.tapRow(byLocation, 0);
        AppHost.settle(1500);
        String staff = String.join("\n", rows(locations.getView().findViewById(R.id.lv_dashboard)));
        assertTrue(staff, staff.contains("Bob Lee") && !staff.contains("Demo User"));

        // the location count opens the map of every location's staff, one marker each
        main.onBackPressed();
        AppHost.settle(500);
        Seen.tap(locations.getView().findViewById(R.id.ll_workinglocationcount));
        android.app.Activity map = AppHost.next(3000);
        assertTrue(String.valueOf(map), map instanceof SubContentActivity);
        AppHost.settle(2000);
        Fragment mapPage = ((SubContentActivity) map).getSupportFragmentManager().getFragments().get(0);
        // map is a private field of the map page, read by reflection; its shadow keeps every
        // marker the page added.
        GoogleMapShadow shown = Shadow.extract(ReflectionHelpers.getField(mapPage, "map"));
        List<String> markers = new ArrayList<>();
        for (Marker m : shown.markers) markers.add(m.getSnippet());
        assertEquals(String.valueOf(markers), 2, markers.size());
        String all = String.join("\n", markers);
        // Each snippet joins the employee's name and the location with "@@@#".
        assertTrue(all, all.contains("Bob Lee@@@#Head Office") && all.contains("Demo User@@@#Shah Alam Warehouse"));
    }

    @Test
    public void aMarkerOfAClockingWithoutAnAddressOpensItsInfoWindow() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        AppHost.settle(2500);
        WorkingLocationFragment locations = page(main, WorkingLocationFragment.class);
        // An empty address, as sent when the phone found none for the spot.
        bobClocksIn(main, ""); // his phone found no address for the spot
        ((ViewPager) main.findViewById(R.id.pager_dashboard)).setCurrentItem(1, false);
        Seen.tap(locations.getView().findViewById(R.id.ll_workinglocationcount));
        android.app.Activity map = AppHost.next(3000);
        AppHost.settle(2000);
        Fragment mapPage = ((SubContentActivity) map).getSupportFragmentManager().getFragments().get(0);
        GoogleMapShadow shown = Shadow.extract(ReflectionHelpers.getField(mapPage, "map"));
        Marker bob = null;
        for (Marker m : shown.markers) if (m.getSnippet().contains("Bob Lee")) bob = m;
        assertNotNull(String.valueOf(shown.markers), bob);
        // The shadow's tap runs the map's marker-click path, which must open this marker's info
        // window.
        shown.tap(bob);
        assertTrue(bob.isInfoWindowShown());
    }

    @Test
    public void oneEmployeesFortnightFromTheUserListAndHerTardinessBreakdown() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        View v = overview.getView();
        // the user list's organisation filter: Operations ticked (with the Warehouse under it)
        Seen.tap(v.findViewById(R.id.val_dadmin_division));
        AppHost.settle(1000);
        Seen.tap(v.findViewById(R.id.btn_userlist));
        AppHost.settle(1500);
        Seen.tap(v.findViewById(R.id.btn_attn_orgstructure));
        AppHost.settle(1500);
        // This tree is read from a different private field, treeView, than the one the overview's
        // division chooser uses.
        TreeViewController tree = ((DivisionTreeController) ReflectionHelpers.getField(overview, "treeView")).treeView;
        tree.expandAll();
        // Ticks the node three levels below the root, counting first children.
        Seen.tap(tree.getRoot().getChildren().get(0).getChildren().get(0).getChildren().get(0).getViewHolder().getView().findViewById(R.id.cb_orgstructure));
        // The select button is looked up inside the user list's organisation page, so the button
        // of that page is pressed rather than the first one with this id.
        Seen.tap(v.findViewById(R.id.v_orgstructure_page).findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(2500);
        String listed = String.join("\n", rows(v.findViewById(R.id.lv_userlist)));
        assertTrue(listed, listed.contains("Bob Lee") && listed.contains("Erin Lim") && !listed.contains("Alice Tan") && !listed.contains("Demo User"));
        // Back leaves the filtered list, and pickFromUserList opens the chooser again from the
        // start.
        main.onBackPressed();
        pickFromUserList(overview, "Erin Lim");

        // the 14 days to today: rest days today-6, today-7; on leave today; late yesterday, with
        // an early out and a long break
        PieChart pie = v.findViewById(R.id.pcAttendance);
        float[] days = slices(pie);
        // Five slices totalling 0 + 2 + 1 + 1 + 10 = 14 days, one for each day of the range.
        assertEquals(5, days.length);
        assertEquals(0f, days[0], 0);
        assertEquals(2f, days[1], 0);
        assertEquals(1f, days[2], 0);
        assertEquals(1f, days[3], 0);
        assertEquals(10f, days[4], 0);
        // After an employee is picked, the division label shows that employee's name.
        assertEquals("Erin Lim", text(overview, R.id.val_dadmin_division));

        // late in, early out and extended break all happened: the breakdown opens on its own screen
        tapSlice(pie, 3);
        DashboardFragment tardiness = breakdown(AppHost.next(3000));
        PieChart kinds = tardiness.getView().findViewById(R.id.pcAttendance);
        assertEquals(1f, slices(kinds)[0], 0);
        assertEquals(1f, slices(kinds)[1], 0);
        assertEquals(1f, slices(kinds)[2], 0);
        tapSlice(kinds, 2);
        String extended = String.join("\n", rows(tardiness.getView().findViewById(R.id.lv_dashboard)));
        // The extended-break row shows the break's times out and in, 13:00 and 14:30, along with
        // the 30.
        assertTrue(extended, extended.contains("13:00") && extended.contains("14:30") && extended.contains("30"));
    }

    @Test
    public void pickedDayShowsThatDaysOverviewAndLists() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        View v = overview.getView();
        pickDay(overview, LocalDate.now(COMPANY).minusDays(1));
        // yesterday: Carol's rest day; Alice and Erin late; Bob, Demo User and Gina without a clocking
        float[] day = slices(v.findViewById(R.id.pcAttendance));
        // Five slices totalling 0 + 1 + 0 + 2 + 3 = 6 staff for that day.
        assertEquals(5, day.length);
        assertEquals(0f, day[0], 0);
        assertEquals(1f, day[1], 0);
        assertEquals(0f, day[2], 0);
        assertEquals(2f, day[3], 0);
        assertEquals(3f, day[4], 0);
        tapSlice(v.findViewById(R.id.pcAttendance), 4);
        String absent = String.join("\n", rows(v.findViewById(R.id.lv_dashboard)));
        assertTrue(absent, absent.contains("Demo User") && absent.contains("Bob Lee") && !absent.contains("Erin Lim"));
    }

    @Test
    public void supervisorsOverviewKeepsToTheDivisionsOfTheirSystemRole() throws Exception {
        // gina's system role gives the divisions under Operations (the Warehouse): Carol's rest day
        // and Erin's leave, none of the Head Office's or Operations' staff
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        DashboardFragment overview = overview(main);
        View v = overview.getView();
        // These are the same values as the admin sees after picking the warehouse in the first
        // test.
        assertArrayEquals(new float[]{0, 1, 1, 0, 0, 0}, slices(v.findViewById(R.id.pcAttendance)), 0);
        tapSlice(v.findViewById(R.id.pcAttendance), 1);
        String staff = String.join("\n", rows(v.findViewById(R.id.lv_dashboard)));
        assertTrue(staff, staff.contains("Carol Wong"));

        // the division tree starts at Operations; the Warehouse is the one her role lets her tick
        main.onBackPressed();
        Seen.tap(v.findViewById(R.id.val_dadmin_division));
        AppHost.settle(1500);
        TreeViewController tree = ((DivisionTreeController) ReflectionHelpers.getField(overview, "orgStructHelper")).treeView;
        tree.expandAll();
        OrgNode operations = tree.getRoot().getChildren().get(0).getChildren().get(0), warehouse = operations.getChildren().get(0);
        // The hidden checkbox means this account cannot tick the Operations node itself.
        assertEquals(View.GONE, operations.getViewHolder().getView().findViewById(R.id.cb_orgstructure).getVisibility());
        // performClick on the checkbox ticks the one node this account may select.
        warehouse.getViewHolder().getView().findViewById(R.id.cb_orgstructure).performClick();
        Seen.tap(v.findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(2500);
        // The label shows the ticked division's name.
        assertEquals("Warehouse", text(overview, R.id.val_dadmin_division));
        assertArrayEquals(new float[]{0, 1, 1, 0, 0, 0}, slices(v.findViewById(R.id.pcAttendance)), 0);
    }

    @Test
    public void periodListSetsTheEmployeesDateRange() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        DashboardFragment overview = overview(main);
        pickFromUserList(overview, "Erin Lim");
        Seen.tap(overview.getView().findViewById(R.id.val_dadmin_attnoverview));
        AppHost.settle(300);
        // The period dialog's list is found by searching its window's view tree for the first
        // ListView.
        ListView periods = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 2 is Yesterday, because the header takes position 0.
        periods.performItemClick(null, 2, 0); // (header), Today, Yesterday, Week, Last week, Custom
        AppHost.settle(2500);
        // one day: Erin's late yesterday
        float[] days = slices(overview.getView().findViewById(R.id.pcAttendance));
        // For a single day only the tardiness slice holds a day: no on-time days and no absent
        // days.
        assertEquals(0f, days[0], 0);
        assertEquals(1f, days[3], 0);
        assertEquals(0f, days[4], 0);
    }

    @Test
    public void breaksThatOverlapInTurnAreTakenFromTodaysRemainingWorkOnce() {
        // As the personal dashboard fills it from today's schedule: In, Out, then Out1 and In1 …
        WorkBreakCalculator today = new WorkBreakCalculator();
        today.startText = "09:00";
        today.endText = "18:00";
        today.slot1StartText = "12:00";
        today.slot1EndText = "13:00";
        today.slot2StartText = "12:30";
        today.slot2EndText = "13:30";
        today.slot3StartText = "13:15";
        today.slot3EndText = "14:00";
        // Zero grace minutes, so no allowance is added to the time worked.
        today.graceMinutes = "0";
        // false is passed along with today's date in ISO form, yyyy-MM-dd.
        today.setTimes(LocalDate.now(COMPANY).toString(), false);
        // 09:00 to 18:00 is 9 hours; taking the merged two-hour break once leaves 7 hours =
        // 25,200,000 ms. Counting each slot on its own would take away 2 h 45 min instead.
        assertEquals(7 * 3600000L, today.remainingWork);
    }

    /**
     * A depth-first search that checks the view itself first and returns the first match, or null
     * when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A record keeps its leave entries through a parcel, as the tardiness lists cross to their screen. */
    @Test
    public void aRecordKeepsItsLeaveEntriesThroughAParcel() {
        com.pelvedor.timetecandroid.object.DashboardRecord late = new com.pelvedor.timetecandroid.object.DashboardRecord();
        com.pelvedor.timetecandroid.object.AttendanceDetail leave = new com.pelvedor.timetecandroid.object.AttendanceDetail();
        // The start-time field carries the leave's label, which must survive the parcel.
        leave.setStartTime("Annual Leave");
        // A mutable copy of a one-element immutable list.
        late.attendanceDetails = new java.util.ArrayList<>(java.util.List.of(leave));
        // Writes the record into an obtained Parcel and reads it back through CREATOR, the way an
        // Intent extra moves between screens.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        late.writeToParcel(parcel, 0);
        // Rewinds to the start; reading from the write position would find nothing left.
        parcel.setDataPosition(0);
        com.pelvedor.timetecandroid.object.DashboardRecord back =
                (com.pelvedor.timetecandroid.object.DashboardRecord) com.pelvedor.timetecandroid.object.DashboardRecord.CREATOR.createFromParcel(parcel);
        // The entry's label survives the write and read back.
        assertEquals("Annual Leave", back.attendanceDetails.get(0).getStartTime());
    }
}
