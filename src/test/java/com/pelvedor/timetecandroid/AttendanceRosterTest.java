/*
 * Drives the app's roster calendar, attendance list and staff lists under Robolectric against a
 * stub server whose in-memory store each test seeds and then inspects. A test adds records such as
 * clockings, holidays, leaves, travels or schedule changes to server.store, signs a user in to
 * reach MainActivity, switches to a screen by its menu group and child, and polls with waitFor
 * until the loaded views match. The calendar helpers read each grid cell through its string form,
 * "day-TYPE-Month-year…", so position() and cell() find a day by its leading "day-" prefix.
 * Assertions check both the texts on screen and the records the app wrote back into the store.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvedor.timetecandroid.general.ServerConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import host.AppHost;
import stubserver.StubServer;

/** Roster and attendance, from the screens MainActivity opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRosterTest {

    /**
     * Replaced in serve() before each test, so records one test adds to the store don't reach the
     * next.
     */
    private StubServer server;

    @Before
    public void serve() throws Exception {
        // Tests that need the first screen load to see their records seed the store after this
        // call and before signing in.
        server = AppHost.serveApp();
    }

    /**
     * Today comes from the stub store's clock rather than the device's, so the dates the tests
     * build match the ones the server reports.
     */
    private LocalDate today() { return server.store.now().toLocalDate(); }

    /**
     * Checks done up to 100 times with AppHost.settle(100) between tries, stopping as soon as it
     * holds, then returns one final evaluation. The caller therefore asserts on the final state
     * instead of getting a timeout exception.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) AppHost.settle(100);
        return done.call();
    }

    private static boolean shows(MainActivity main, String text) throws Exception {
        // Joining with "|" lets one contains() search every visible view, and the separator keeps
        // a match from running across the texts of two neighbouring views.
        return waitFor(() -> String.join("|", AppHost.visibleTexts(main)).contains(text));
    }

    /** The roster page as the side menu opens it, once its month has come from the stub. */
    private static AdapterView<?> roster(MainActivity main) throws Exception {
        // Menu group 2, child 0 is the roster page. The wait needs more than 28 cells and a found
        // day-1 cell. cell() returns "" when day 1 is missing and otherwise a text beginning "1-",
        // so contains("-") holds exactly once the month's days are in the grid.
        main.switchScreen(2, 0);
        assertTrue(waitFor(() -> calendar(main) != null && calendar(main).getCount() > 28 && cell(main, 1).contains("-")));
        return calendar(main);
    }

    private static AdapterView<?> calendar(MainActivity main) {
        // Looked up on each call rather than kept, so callers get the grid the current screen
        // holds, or null before it is inflated, which the waiting conditions test first.
        return main.findViewById(R.id.gv_calendar);
    }

    /** The calendar cell of day d of the month shown: "d-TYPE-Month-year…". */
    private static String cell(MainActivity main, int day) {
        // A day that isn't in the grid gives "", so a contains() check on it fails instead of
        // throwing.
        int p = position(calendar(main), day);
        return p < 0 ? "" : String.valueOf(calendar(main).getItemAtPosition(p));
    }

    /** Position of day d of the shown month (weekday letters and the neighbouring months' days are "-EMPTY-" cells). */
    private static int position(AdapterView<?> grid, int day) {
        // Scans cells in grid order and returns the first real day whose text begins with the
        // number followed by "-". For day 1 the prefix "1-" doesn't match "11-…" or "21-…", whose
        // second character is a digit. Padding cells and weekday headers are skipped by their
        // markers. The result is -1 when no cell matches.
        for (int i = 0; i < grid.getCount(); i++) {
            String item = String.valueOf(grid.getItemAtPosition(i));
            if (item.startsWith(day + "-") && !item.contains("-EMPTY-") && !item.contains("DAYSOFWEEK")) return i;
        }
        return -1;
    }

    private JsonObject note(String userId, LocalDate d) {
        // Linear search of the stored notes by user id and ISO date, since LocalDate.toString
        // gives yyyy-MM-dd. It returns the first match or null, and the delete test waits for that
        // null.
        for (JsonElement e : server.store.array("rosterNotes")) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("userId").getAsString().equals(userId) && n.get("date").getAsString().equals(d.toString())) return n;
        }
        return null;
    }

    private void clocking(String userId, LocalDate d, String time) {
        // Adds a raw clocking record with the time string exactly as given, for example "08:47",
        // which the screens are expected to show unchanged.
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.addProperty("date", d.toString());
        c.addProperty("time", time);
        server.store.array("clockings").add(c);
    }

    /** A Monday to Friday of the current month that is no holiday (bob works OFF9 then). */
    private LocalDate workday() {
        // Starts at the 1st. getValue() above 5 means Saturday (6) or Sunday (7). Holidays are
        // matched by searching for the ISO date in the array's JSON text. For example, if the 1st
        // is a Saturday and the 3rd is not a holiday, the loop lands on Monday the 3rd.
        LocalDate d = today().withDayOfMonth(1);
        while (d.getDayOfWeek().getValue() > 5 || server.store.array("holidays").toString().contains(d.toString())) d = d.plusDays(1);
        return d;
    }

    @Test
    public void myRosterShowsTheMonthAndADaysShiftWithItsClockings() throws Exception {
        // Test: the roster shows the current month and today's cell, a workday's shift card with
        // its clocking, and a rest day's status text.
        LocalDate d = workday();
        clocking("102", d, "08:47");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        AdapterView<?> grid = roster(main);
        String month = today().getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
        // Today's cell must carry the TODAY type followed by the full English month name and the
        // year. The cell text is also the failure message, so a mismatch shows what the grid held.
        assertTrue(cell(main, today().getDayOfMonth()), cell(main, today().getDayOfMonth()).contains("-TODAY-" + month + "-" + today().getYear()));

        // Tapping the workday opens its first shift card. The in-details field must include the
        // 08:47 clocking seeded for that date.
        Seen.tapRow(grid, position(grid, d.getDayOfMonth()));
        assertTrue(shows(main, "OFF9 - Office hours"));
        assertEquals("OFF9 - Office hours", Seen.text(main.findViewById(R.id.tv_shift1_title)));
        assertTrue(shows(main, "08:47"));
        assertTrue(Seen.text(main.findViewById(R.id.tv_shift1attn_in_details)).contains("08:47"));

        // a rest day's card reads the company's name for it
        LocalDate rest = today().withDayOfMonth(1);
        while (rest.getDayOfWeek() != DayOfWeek.SATURDAY || (server.store.array("holidays").toString()
                + server.store.array("leaves")).contains(rest.toString())) rest = rest.plusDays(1);
        Seen.tapRow(grid, position(grid, rest.getDayOfMonth()));
        // This wait isn't asserted; the assertEquals below does the checking once the status view
        // is shown.
        waitFor(() -> main.findViewById(R.id.tv_roster_daystatus).isShown());
        assertEquals("Restday", Seen.text(main.findViewById(R.id.tv_roster_daystatus)));
    }

    @Test
    public void aNoteAddedShowsOnItsDayAndIsGoneAfterDelete() throws Exception {
        // Test: a note saved from the long-press dialog reaches the store and today's cell, and
        // deleting it removes both.
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        AdapterView<?> grid = roster(main);
        int day = today().getDayOfMonth();
        assertFalse(cell(main, day).contains("HASNOTE"));

        // Calls the grid's long-click listener directly with the real row view and position, which
        // opens the note dialog that getLatestDialog then returns.
        grid.getOnItemLongClickListener().onItemLongClick(grid, Seen.row(grid, position(grid, day)), position(grid, day), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_roster_note)).setText("Bring safety boots");
        dialog.findViewById(R.id.btn_center).performClick();
        assertTrue(waitFor(() -> note("102", today()) != null));
        assertEquals("Bring safety boots", note("102", today()).get("description").getAsString());
        // Once the note is saved, today's type changes from TODAY to TODAY_HASNOTE.
        assertTrue(waitFor(() -> cell(main, day).contains("TODAY_HASNOTE")));
        assertTrue(shows(main, "Bring safety boots"));
        assertEquals("Bring safety boots", Seen.text(main.findViewById(R.id.tv_note_content)));

        Seen.tap(main.findViewById(R.id.tv_deletenote));
        assertTrue(waitFor(() -> note("102", today()) == null));
        // Reopening the roster reloads the month. "-TODAY-" needs a hyphen right after TODAY, so
        // it fails for "-TODAY_HASNOTE-" and passes only after the note is gone.
        main.switchScreen(2, 0);
        assertTrue(waitFor(() -> calendar(main) != null && cell(main, day).contains("-TODAY-")));
    }

    @Test
    public void adminOverviewListsADaysShiftsTheirStaffAndWhoTravelled() throws Exception {
        LocalDate d = workday();
        // A trip for user 108 with only the two addresses. The dates added below make it start and
        // end on the chosen workday, so that day has exactly one trip.
        JsonObject travel = JsonParser.parseString("{\"userId\": \"108\", \"from\": {\"address\": \"Head Office\"},"
                + " \"to\": {\"address\": \"Port Klang depot\"}}").getAsJsonObject();
        travel.addProperty("dateFrom", d.toString());
        travel.addProperty("dateTo", d.toString());
        server.store.array("travels").add(travel);
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        roster(main);
        // The overview button switches the grid to all staff. The wait needs the note panel and a
        // found day-1 cell again, because the month is reloaded.
        Seen.tap(main.findViewById(R.id.btn_rosteroverview));
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_roster_note) != null && cell(main, 1).contains("-")));
        Seen.tapRow(calendar(main), position(calendar(main), d.getDayOfMonth()));
        // Each shift line in the day's details starts with a bullet, so the text is matched with
        // the bullet included.
        assertTrue(shows(main, "\u2022 OFF9 - Office hours"));
        assertTrue(Seen.text(main.findViewById(R.id.tv_note_details)).contains("\u2022 OFF9 - Office hours"));

        // staff travelled that day
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_roster_staff_travelled).isShown()));
        Seen.tap(main.findViewById(R.id.ll_roster_staff_travelled));
        ListView travelled = main.findViewById(R.id.lv_staff_travelled);
        // Exactly the one seeded trip is listed. Seen.row renders the row before its item is read,
        // so the binding code also runs.
        assertEquals(1, travelled.getAdapter().getCount());
        Seen.row(travelled, 0);
        com.pelvedor.timetecandroid.object.RecordData2 trip = (com.pelvedor.timetecandroid.object.RecordData2) travelled.getAdapter().getItem(0);
        assertEquals("Gina Rahman", trip.getName());
        assertEquals("Port Klang depot", trip.getEndTitle());
        main.onBackPressed();
        // Back from the trip list returns to the calendar, whose title is the roster menu group's
        // text.
        assertEquals(main.menuAdapter.getGroup(2), main.contentTitleView.getText().toString()); // back on the calendar

        // who works the day's first shift: the card of OFF9 lists its staff, the admin first
        Seen.tap(main.findViewById(R.id.ll_roster_note));
        androidx.recyclerview.widget.RecyclerView cards = main.findViewById(R.id.rosteroverview_recyclerview);
        Seen.view(cards);
        // The card at adapter position 0 holds the day's first shift. Tapping its schedule area
        // fills lv_userlist with that shift's staff, which is read in list order.
        Seen.tap(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_schedule));
        ListView staff = main.findViewById(R.id.lv_userlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < staff.getAdapter().getCount(); i++) {
            Seen.row(staff, i);
            names.add(((com.pelvedor.timetecandroid.object.RosterDay) staff.getAdapter().getItem(i)).name);
        }
        assertEquals(List.of("Alice Tan", "Bob Lee", "Erin Lim", "Gina Rahman"), names);
    }

    @Test
    public void aClockingMadeThroughTheStubShowsInThatDaysAttendance() throws Exception {
        // Test: a check-in sent through ServerConnector shows its time in that day's attendance.
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        JsonObject clock = new JsonObject();
        clock.addProperty("Username", "bob");
        clock.addProperty("MD5Password", "b99d6d700148404642e70a0731dbd043");
        clock.addProperty("CheckInChannel", "0");
        clock.addProperty("CheckType", "0");
        // A one-element array, because the anonymous listener can't assign a local variable, while
        // the waitFor lambda still needs to read the result.
        String[] time = new String[1];
        new ServerConnector(main, main).sendRequest(clock.toString(), "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override public void onResponse(String response) {
                // Keeps the first five characters of CheckTime, "HH:mm", the form the attendance
                // list shows. For example, "08:05:33" becomes "08:05".
                time[0] = JsonParser.parseString(response).getAsJsonObject().get("CheckTime").getAsString().substring(0, 5);
            }
            @Override public void onError(String error) {}
            @Override public void onCancel() {}
        });
        assertTrue(waitFor(() -> time[0] != null));

        // Menu group 3 is attendance. The wait needs exactly one day group, the day of the
        // clocking just made, before searching for its time.
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.elv_attn) != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter() != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter().getGroupCount() == 1));
        assertTrue(shows(main, time[0]));
        Seen.row(main.findViewById(R.id.elv_attn), 0);
    }

    @Test
    public void aSupervisorListsTheStaffOfTheRoleAndApprovesOnesAttendance() throws Exception {
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.lv_userlist) != null
                && ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter().getCount() > 0));
        // the role's divisions as the app sends them (Warehouse, under Operations)
        ListView staff = main.findViewById(R.id.lv_userlist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < staff.getAdapter().getCount(); i++) {
            Seen.row(staff, i);
            names.add(((com.pelvedor.timetecandroid.object.StaffItem) staff.getAdapter().getItem(i)).name);
        }
        assertEquals(List.of("Carol Wong", "Erin Lim"), names);

        // Carol's approval period, then approve it from the toolbar and confirm
        Seen.tap(Seen.row(staff, 0).findViewById(R.id.iv_userlist_attn_approval));
        assertTrue(waitFor(() -> main.contentSubOptionIcon.isShown()));
        Seen.tapIcon(main.contentSubOptionIcon);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The first of the current month as eight digits, yyyyMMdd, after the hyphens of the ISO
        // form are removed.
        String first = today().withDayOfMonth(1).toString().replace("-", "");
        // The approval's autoNo is user 103's id followed by those eight digits. The substring
        // check relies on Gson writing autoNo and then status with no spaces between them.
        assertTrue(waitFor(() -> server.store.array("attendanceApprovals").toString().contains("\"autoNo\":\"103" + first + "\",\"status\":\"1\"")));
        // After approval the toolbar goes back to its option button and hides the approval icon.
        assertTrue(waitFor(() -> main.contentOptionButton.isShown() && !main.contentSubOptionIcon.isShown()));
    }

    @Test
    public void theStaffListsLoadingRowOpensNoOne() throws Exception {
        ClockingJobsTest.moreStaff(server, 150); // a full first page of staff, and the loading row below it
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        main.switchScreen(3, 0);
        // 150 added staff fill the first page, so the list counts 151 rows and the last one, at
        // index 150, is the loading row.
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.lv_userlist)).getCount() == 151));
        ListView staff = main.findViewById(R.id.lv_userlist);
        Seen.tapRow(staff, 150);
        // The staff list must still be on screen after the tap, which shows no screen replaced it.
        assertTrue(staff.isShown());
    }

    /** The filter button of a supervisor's staff list shows the whole list again. */
    @Test
    public void theFilterButtonOfASupervisorsStaffListKeepsItsStaff() throws Exception {
        // Test: the filter button leaves the supervisor's two staff in place, in the same order.
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter().getCount() > 0));
        Seen.tap(main.findViewById(R.id.btn_attn_filter));
        ListView staff = main.findViewById(R.id.lv_userlist);
        assertEquals(2, staff.getAdapter().getCount());
        assertEquals("Carol Wong", ((com.pelvedor.timetecandroid.object.StaffItem) staff.getAdapter().getItem(0)).name);
    }

    /** The staff list is the page's top level: back goes home (the organisation page opens only on its button). */
    @Test
    public void backFromASupervisorsStaffListGoesHome() throws Exception {
        // Test: back from the staff list goes home.
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lv_userlist)).getAdapter().getCount() > 0));
        main.onBackPressed();
        // Menu group 0's text as the title shows the home screen is open rather than the
        // organisation page.
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    @Test
    public void aWorkRateRowOpensThatUsersAttendanceForThePeriod() throws Exception {
        LocalDate d = workday();
        // A 07:10 clocking for user 103 on the workday. Its time appearing in the sub-screen
        // proves the screen loaded that user and that period.
        clocking("103", d, "07:10");
        MainActivity main = SignIn.mainScreen("gina", "Staff123");
        // the row WorkRateFragment hands on: userId in EndTime, name in DeviceSn, the period in Status and Reason
        com.pelvedor.timetecandroid.object.TaskRecord carol = new com.pelvedor.timetecandroid.object.TaskRecord();
        carol.setEndTime(103);
        carol.setDeviceSn("Carol Wong");
        carol.setRemark("92");
        carol.setApprover("This month");
        carol.setStatus(d.toString());
        carol.setReason(d.toString());
        main.startActivity(new android.content.Intent(main, SubContentActivity.class)
                .putExtra("parent", "workrate").putExtra("attendanceData", carol));
        // Waits up to 5000 for the next started activity. The activity is the failure message, so
        // a wrong screen is named in the output.
        android.app.Activity sub = AppHost.next(5000);
        assertTrue(String.valueOf(sub), sub instanceof SubContentActivity);
        assertTrue(waitFor(() -> String.join("|", AppHost.visibleTexts(sub)).contains("07:10")));
        assertTrue(String.join("|", AppHost.visibleTexts(sub)).contains("Carol Wong"));
    }

    @Test
    public void monthArrowsStopAtLastJanuaryAndNextDecember() throws Exception {
        // Test: the month arrows hide at January of last year and at December of next year.
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // The year comes from the device calendar, so the bounds are counted from its current
        // year.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        android.content.SharedPreferences prefs = main.getSharedPreferences("MobileTimeTec", 0);
        // the roster opens on a given month as a notification opens it
        prefs.edit().putBoolean("isroster", true).putInt("rostermonth", 1).putInt("rosteryear", year - 1).commit();
        roster(main);
        View previous = main.findViewById(R.id.img_prev), next = main.findViewById(R.id.img_next);
        // INVISIBLE rather than GONE, so the arrow keeps its space in the layout. After one step
        // forward, previous must show again.
        assertTrue(waitFor(() -> previous.getVisibility() == View.INVISIBLE));
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertTrue(waitFor(() -> previous.getVisibility() == View.VISIBLE));

        // The same preferences set to December of next year: next must hide and previous stay
        // visible.
        prefs.edit().putBoolean("isroster", true).putInt("rostermonth", 12).putInt("rosteryear", year + 1).commit();
        roster(main);
        assertTrue(waitFor(() -> main.findViewById(R.id.img_next).getVisibility() == View.INVISIBLE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_prev).getVisibility());
    }

    @Test
    public void calendarColoursTodayBeforeLeaveBeforeHolidayBeforeRestBeforeOff() throws Exception {
        // Removes the seeded holidays, leaves and notes, so only the records below decide each
        // day's type.
        for (String seeded : new String[]{"holidays", "leaves", "rosterNotes"}) {
            while (server.store.array(seeded).size() > 0) server.store.array(seeded).remove(0);
        }
        List<LocalDate> saturdays = new ArrayList<>(), sundays = new ArrayList<>();
        for (LocalDate d = today().withDayOfMonth(1); d.getMonth() == today().getMonth(); d = d.plusDays(1)) {
            // Today is skipped, so no weekend list entry shares TODAY's type. A month of at least
            // 28 days has four or more Saturdays and Sundays, so three remain after this skip.
            if (d.equals(today())) continue;
            if (d.getDayOfWeek() == DayOfWeek.SATURDAY) saturdays.add(d);
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) sundays.add(d);
        }
        // Making today a holiday shows TODAY beats HOLIDAY. The first Saturday gets both a holiday
        // and a leave, so LEAVETYPE must beat HOLIDAY. The second is only a holiday. The third
        // Saturday gets no record and must read RESTDAY. The first Sunday must read OFFDAY.
        holiday(today());
        holiday(saturdays.get(0));
        JsonObject leave = new JsonObject();
        leave.addProperty("userId", "102");
        leave.addProperty("date", saturdays.get(0).toString());
        leave.addProperty("type", "Annual Leave");
        server.store.array("leaves").add(leave);
        holiday(saturdays.get(1));

        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        AdapterView<?> grid = roster(main);
        assertTrue(cell(main, today().getDayOfMonth()).contains("-TODAY-"));
        assertTrue(cell(main, saturdays.get(0).getDayOfMonth()).contains("-LEAVETYPE-"));
        assertTrue(cell(main, saturdays.get(1).getDayOfMonth()).contains("-HOLIDAY-"));
        assertTrue(cell(main, saturdays.get(2).getDayOfMonth()).contains("-RESTDAY-"));
        assertTrue(cell(main, sundays.get(0).getDayOfMonth()).contains("-OFFDAY-"));
        // a holiday and a rest day are drawn apart
        assertNotEquals(drawnOn(Seen.row(grid, position(grid, saturdays.get(1).getDayOfMonth()))),
                drawnOn(Seen.row(grid, position(grid, saturdays.get(2).getDayOfMonth()))));
    }

    /** The picture a calendar cell is drawn on (0: none). */
    private static int drawnOn(View cell) {
        // Reads the resource id the Robolectric shadow records for the drawable, and 0 when the
        // cell has no background.
        return cell.getBackground() == null ? 0 : org.robolectric.Shadows.shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    /** The day-type icon of the attendance list's day g. */
    private static View dayType(android.widget.ExpandableListView days, int g) {
        // Converts group g to its flat list position, which differs from g once earlier groups are
        // expanded, before rendering that row and finding its icon.
        int row = days.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(g));
        return Seen.view(Seen.row(days, row).findViewById(R.id.iv_attn_daytype));
    }

    /** The colour a view draws at its middle. */
    private static int middle(View v) {
        // Draws the view into an ARGB bitmap of its own size and samples the centre pixel. The
        // view needs a laid-out, nonzero width and height, or createBitmap fails.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Colours told apart at a glance: red, green or blue differ by a quarter of their range. */
    private static boolean apart(int a, int b) {
        // Compares the red, green and blue bytes and ignores alpha. The colours are apart when any
        // channel differs by 64 or more. For example, 0xFF0000 and 0xC00000 differ by 63 in red,
        // so they are not apart.
        return Math.max(Math.abs((a >> 16 & 255) - (b >> 16 & 255)), Math.max(Math.abs((a >> 8 & 255) - (b >> 8 & 255)), Math.abs((a & 255) - (b & 255)))) >= 64;
    }

    private void holiday(LocalDate d) {
        // A holiday record holding just an ISO date and a fixed name. Its date is all the helpers
        // above search for.
        JsonObject h = new JsonObject();
        h.addProperty("date", d.toString());
        h.addProperty("name", "Company holiday");
        server.store.array("holidays").add(h);
    }

    @Test
    public void lastWeekIsTheSevenDaysBeforeThisWeeksStart() throws Exception {
        // weekOn 0: weeks start on Sunday
        LocalDate start = today().minusDays(today().getDayOfWeek().getValue() % 7).minusDays(7);
        // start + 3 is last week's Wednesday, group 3 below. Group 6 is its Saturday, which stays
        // a rest day.
        holiday(start.plusDays(3));
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_payrollcycle) != null && main.findViewById(R.id.tv_payrollcycle).isShown()));
        Seen.tap(main.findViewById(R.id.tv_payrollcycle));
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.lv_custom);
        // Filter rows are counted past the list's header views, and the fourth row is last week.
        Seen.tapRow(filters, filters.getHeaderViewsCount() + 3);
        java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy");
        android.widget.ExpandableListView days = main.findViewById(R.id.elv_attn);
        // Waits for seven groups whose first remarkTwo is start formatted dd/MM/yyyy. This rules
        // out showing an earlier range that also had seven days.
        assertTrue(waitFor(() -> days.getExpandableListAdapter() != null && days.getExpandableListAdapter().getGroupCount() == 7
                && ((com.pelvedor.timetecandroid.object.EmployeeReport) days.getExpandableListAdapter().getGroup(0)).remarkTwo.equals(start.format(shown))));
        assertEquals(start.plusDays(6).format(shown),
                ((com.pelvedor.timetecandroid.object.EmployeeReport) days.getExpandableListAdapter().getGroup(6)).remarkTwo);
        // the Wednesday's holiday row and the Saturday's rest-day row show day-type icons a person tells apart
        assertTrue(apart(middle(dayType(days, 3)), middle(dayType(days, 6))));
        // the approval period's date boxes, which the code shows only in approval mode, stay hidden
        assertFalse(main.findViewById(R.id.tv_selecteddate).isShown());
    }

    @Test
    public void anAttendanceEditRequestIsFiledForTheApprovers() throws Exception {
        // Turns the company's attendance approval option off before sign-in, so the screen loads
        // with that setting.
        server.store.company().addProperty("attendanceApprovalOption", false);
        LocalDate d = today();
        // An in and an out clocking today give the single day group that the edit form fills from.
        clocking("102", d, "09:31");
        clocking("102", d, "17:02");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.elv_attn) != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter() != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter().getGroupCount() == 1));
        android.widget.ExpandableListView days = main.findViewById(R.id.elv_attn);
        days.expandGroup(0);
        // With group 0 expanded, flat row 0 is the day header and row 1 is its first child, whose
        // edit icon opens the form.
        Seen.tapIcon(Seen.row(days, 1).findViewById(R.id.iv_edit));
        assertTrue(waitFor(() -> main.findViewById(R.id.et_attnedit_in) != null
                && ((EditText) main.findViewById(R.id.et_attnedit_in)).getText().toString().equals("09:31")));
        ((EditText) main.findViewById(R.id.et_attnedit_out)).setText("18:00");
        ((EditText) main.findViewById(R.id.et_attnedit_reason)).setText("Left the phone at my desk");
        Seen.tap(main.findViewById(R.id.btn_attnedit_submit));
        assertTrue(waitFor(() -> server.store.array("requests").toString().contains("Left the phone at my desk")));
        JsonObject filed = null;
        for (JsonElement e : server.store.array("requests")) {
            if (e.toString().contains("Left the phone at my desk")) filed = e.getAsJsonObject();
        }
        // The filed request must carry type "1", the user, the day, the new out time, the first
        // approver 101 and status "0". The second attempt below counts on status "0" as the
        // waiting state.
        assertEquals("1", filed.get("type").getAsString());
        assertEquals("102", filed.get("userId").getAsString());
        assertEquals(d.toString(), filed.get("attendanceDate").getAsString());
        assertEquals("18:00", filed.get("toTime").getAsString());
        // it waits in the admin's approval inbox
        assertEquals("101", filed.getAsJsonArray("approvers").get(0).getAsJsonObject().get("userId").getAsString());
        assertEquals("0", filed.get("status").getAsString());

        // a second request for the same day is refused while the first waits
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.elv_attn) != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter() != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter().getGroupCount() == 1));
        android.widget.ExpandableListView again = main.findViewById(R.id.elv_attn);
        // Builds the child row straight from the adapter with no convert view and clicks its edit
        // icon, without laying the list out again.
        again.getExpandableListAdapter().getChildView(0, 0, true, null, again).findViewById(R.id.iv_edit).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.btn_attnedit_submit) != null));
        // Submits without changes. The refusal message must show, and the store must still hold
        // one request with an attendanceDate.
        main.findViewById(R.id.btn_attnedit_submit).performClick();
        assertTrue(shows(main, "already waiting for approval"));
        int filedForTheDay = 0;
        for (JsonElement e : server.store.array("requests")) {
            if (e.getAsJsonObject().has("attendanceDate")) filedForTheDay++;
        }
        assertEquals(1, filedForTheDay);
    }

    /** A range with no days yet (a bi-weekly payroll that starts in three days) empties the list and stops the progress. */
    @Test
    public void aPayrollWithNoDaysYetEmptiesTheListAndStopsTheProgress() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // A pay cycle starting three days after today, so "This payroll" has no days up to today.
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("payCycle", "3")
                .putString("payStart", today().plusDays(3).toString()).commit();
        main.switchScreen(3, 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.elv_attn) != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter() != null
                && ((android.widget.ExpandableListView) main.findViewById(R.id.elv_attn)).getExpandableListAdapter().getGroupCount() > 0));
        Seen.tap(main.findViewById(R.id.tv_payrollcycle));
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.lv_custom);
        Seen.tapRow(filters, filters.getHeaderViewsCount() + 5); // This payroll
        android.widget.ExpandableListView days = main.findViewById(R.id.elv_attn);
        // The list must reach zero groups, and the avi progress view must hide afterwards rather
        // than keep spinning.
        assertTrue(waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 0));
        assertTrue(waitFor(() -> !main.findViewById(R.id.avi).isShown()));
    }

    /** A shift card with an overtime window but no overtime hours, bound in the card of one with hours, reads the plain overtime title. */
    @Test
    public void aReusedShiftCardWithoutOvertimeHoursDropsTheOvertimeSentence() throws Exception {
        // Gives WH7 an overtime window of 12:30 to 14:00 while it still has no overtime hours.
        JsonObject morning = server.store.array("schedules").get(1).getAsJsonObject(); // WH7, no overtime hours
        morning.addProperty("otIn", "12:30");
        morning.addProperty("otOut", "14:00");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        roster(main);
        Seen.tap(main.findViewById(R.id.btn_rosteroverview));
        assertTrue(waitFor(() -> main.findViewById(R.id.ll_roster_note) != null && cell(main, 1).contains("-")));
        Seen.tapRow(calendar(main), position(calendar(main), workday().getDayOfMonth()));
        assertTrue(shows(main, "\u2022 WH7 - Warehouse morning"));
        Seen.tap(main.findViewById(R.id.ll_roster_note));
        androidx.recyclerview.widget.RecyclerView cards = main.findViewById(R.id.rosteroverview_recyclerview);
        Seen.view(cards);
        androidx.recyclerview.widget.RecyclerView.ViewHolder office = cards.findViewHolderForAdapterPosition(0);
        android.widget.TextView title = office.itemView.findViewById(R.id.tv_overtime_title);
        // The office shift's card at position 0 shows its overtime hours in the title, which must
        // contain "2:30".
        assertTrue(title.getText().toString(), title.getText().toString().contains("2:30"));
        // Binding position 1 into the same holder does what the list does when it reuses a card.
        // The title must fall back to the plain "Overtime" instead of keeping the previous shift's
        // sentence.
        cards.getAdapter().bindViewHolder(office, 1); // the list reuses OFF9's card for WH7
        assertEquals("Overtime", title.getText().toString());
    }
}
