/*
 * Drives the real app under Robolectric against a StubServer that AppHost.serveApp starts before
 * every test. Each test signs in through SignIn.mainScreen, moves through the side menu, fills
 * forms and taps dialogs, and then reads the server's JSON store to see what the app wrote.
 * Records are seeded into the store before sign-in with file and addProperty, and the same
 * JsonObjects are checked after the app acts, so the assertions rely on the store updating those
 * objects in place. Geocoder is shadowed by Places, which answers the travel form's place search.
 * Waiting is done through settle, idle, until and dialogWith, whose bounds limit how long any step
 * can take.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ApprovalDetailFragment;
import com.pelvedor.timetecandroid.fragment.ApprovalFragment;
import com.pelvedor.timetecandroid.fragment.UserRequestFragment;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.AppHost;
import host.GoogleMapShadow;
import stubserver.StubServer;

/**
 * Approvals and requests, from the launcher against the stub server: a staff member files a
 * travel request with place search, the approver finds it in the inbox, opens and decides it, the
 * requester's list follows; then the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApprovalTest.Places.class})
public class ApprovalTest {

    /** The geocoder behind the Places stand-in, given two known places. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Answers any name that is a case-insensitive substring of a known place, giving its
         * address line and coordinates. A query that matches neither place returns an empty list,
         * and an empty query returns both places.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> out = new ArrayList<>();
            String[][] known = {{"Jalan Ampang, Kuala Lumpur", "3.1478", "101.6953"}, {"George Town, Penang", "5.4141", "100.3288"}};
            for (String[] k : known) {
                if (!k[0].toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
                Address a = new Address(Locale.US);
                a.setAddressLine(0, k[0]);
                a.setLatitude(Double.parseDouble(k[1]));
                a.setLongitude(Double.parseDouble(k[2]));
                out.add(a);
            }
            return out;
        }
    }

    // Replaced before each test, so the store a test reads is the one its own app run talks to.
    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Taps a side-menu entry: a group, or (child >= 0) one of its children. */
    static Fragment open(MainActivity main, int groupKey, int child) throws Exception {
        ExpandableListView menu = main.findViewById(R.id.elv_sidemenu);
        // The group index depends on which entries the signed-in user's menu has, so the group is
        // found by its key rather than by a fixed position; staffHasNoInbox shows that key 4 is
        // absent for staff.
        int group = 0;
        while (main.menuAdapter.getGroupKey(group) != groupKey) group++;
        if (child < 0) {
            // performItemClick takes a flat list position, which getFlatListPosition derives from
            // the packed group or child position.
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        } else {
            // The group is expanded and given time first, because a child has a flat position only
            // while its group is open.
            menu.expandGroup(group);
            AppHost.settle(100);
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        }
        // Returns whatever sits in frame_main after the page has loaded, so callers assert its
        // type.
        idle(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** Lets the app run until the page is shown and its loading indicator is gone (at most 6 s). */
    static void idle(MainActivity main) throws Exception {
        // Polls every 50 ms for up to 6000 ms, until frame_main holds a fragment with a view and
        // none of the three loading indicators is visible. After the deadline it returns anyway
        // and the caller's assertions decide. The final 100 ms settle lets work queued just after
        // loading run.
        long end = System.currentTimeMillis() + 6000;
        AppHost.settle(100);
        while (System.currentTimeMillis() < end) {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
            if (f != null && f.getView() != null && !busy(f.getView(), R.id.avi) && !busy(f.getView(), R.id.pb_userrequest)
                    && !busy(f.getView(), R.id.pb_approval)) break;
            AppHost.settle(50);
        }
        AppHost.settle(100);
    }

    // An indicator the page does not contain counts as idle, so one check serves pages that carry
    // any one of the three indicators.
    private static boolean busy(View page, int indicator) {
        View v = page.findViewById(indicator);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static void typePlace(Fragment form, int field, int list, String text) throws Exception {
        EditText e = form.getView().findViewById(field);
        e.requestFocus();
        // Setting text on the focused field starts the place search. The 800 ms settle lets the
        // Places shadow answer and the suggestion list fill before the first suggestion is tapped.
        e.setText(text);
        AppHost.settle(800);
        RecyclerView suggestions = Seen.view(form.getView().findViewById(list));
        Seen.tap(suggestions.findViewHolderForAdapterPosition(0).itemView);
        // The second settle gives the chosen place time to reach the form before the next field is
        // touched.
        AppHost.settle(800);
    }

    private static void pickDate(Fragment form, int field, int year, int month, int day) throws Exception {
        Seen.tap(form.getView().findViewById(field));
        // The tapped field must have opened a DatePickerDialog, which is taken as the latest
        // dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 2 here is stored as 03 in the request's
        // dates.
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    /** The open dialog that shows this view (another screen's late dialog may be open too), waited for up to 5 s. */
    private static Dialog dialogWith(int id) throws Exception {
        // Runs up to 50 rounds with a 100 ms settle after each, about 5 s in all. Each round scans
        // the shown dialogs newest first and takes the first one that is still showing and whose
        // view with this id is on screen.
        for (int k = 0; k < 50; k++, AppHost.settle(100)) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                View v = d.isShowing() ? d.findViewById(id) : null;
                if (v != null && v.isShown()) return d;
            }
        }
        // Reached only when no showing dialog had the view within the wait.
        throw new AssertionError("no open dialog shows " + id);
    }

    private static void positive(MainActivity main) throws Exception {
        // Confirms whichever open dialog carries the positive button, then waits for the page the
        // confirmation leads to.
        dialogWith(R.id.btn_positive).findViewById(R.id.btn_positive).performClick();
        idle(main);
    }

    private JsonObject lastRequestOf(String userId) {
        JsonObject found = null;
        // Walks the whole array and keeps the last match, so the result is the user's most
        // recently added request, or null when the user has none.
        for (JsonElement e : server.store.array("requests")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) found = e.getAsJsonObject();
        }
        return found;
    }

    /** Dates (March 2031), both ends picked from place search, a remark; then submit. */
    private static void fillTravelForm(Fragment form, int fromDay, int toDay) throws Exception {
        pickDate(form, R.id.tv_approval_fromdate, 2031, 2, fromDay);
        pickDate(form, R.id.tv_approval_todate, 2031, 2, toDay);
        typePlace(form, R.id.et_approval_origin, R.id.rv_approval_origin, "Ampang");
        typePlace(form, R.id.et_approval_destination, R.id.rv_approval_destination, "Penang");
        ((EditText) form.getView().findViewById(R.id.et_approval_remark)).setText("Supplier audit");
        // Submit comes last, after both dates, both places and the remark are set; idle then waits
        // on the hosting activity, which shows the confirmation or the refusal.
        Seen.tap(form.getView().findViewById(R.id.btn_approval_submit));
        idle((MainActivity) form.getActivity());
    }

    private static Fragment travelForm(MainActivity main) throws Exception {
        // Opens child 3 of menu group 19, which must show UserRequestFragment; MainActivity's
        // content option button must then put ApprovalFragment into frame_main.
        Fragment list = open(main, 19, 3);
        assertTrue(String.valueOf(list), list instanceof UserRequestFragment);
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(500);
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(String.valueOf(form), form instanceof ApprovalFragment);
        return form;
    }

    /** Bob files a travel request from My request, picking both ends by place search. */
    @Test
    public void staffFilesTravelRequest() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Fragment form = travelForm(main);
        fillTravelForm(form, 10, 12);
        // The store is read only after the confirmation dialog has been accepted.
        positive(main);

        // 102 is the staff account's user id, so its newest request is the one just filed.
        JsonObject filed = lastRequestOf("102");
        assertEquals("4", filed.get("type").getAsString());
        assertEquals("2031-03-10", filed.get("fromDate").getAsString());
        assertEquals("0", filed.get("status").getAsString());
        assertEquals("George Town, Penang", filed.getAsJsonObject("travelTo").get("address").getAsString());
        // The origin's latitude is the one the Places shadow gave for the first query, stored as a
        // string.
        assertEquals("3.1478", filed.getAsJsonObject("travelFrom").get("lat").getAsString());
        // the approver is told
        assertEquals(id(filed), lastNoticeOf("101").get("ApprovalRequestID").getAsString());

        // Going back shows the request list again, which must now hold at least the filed request.
        main.onBackPressed();
        idle(main);
        ListView mine = main.findViewById(R.id.lv_userrequest);
        assertTrue(AppHost.visibleTexts(main).toString(), mine.getAdapter().getCount() >= 1);
    }

    /** A travel request over days already requested is refused with the server's reason, and nothing is filed. */
    @Test
    public void overlappingTravelRefused() throws Exception {
        // The seeded request covers days 20 to 22 and the form asks for days 21 to 25, so the two
        // overlap on days 21 and 22.
        JsonObject earlier = file("102", "4", "2031-03-20", "2031-03-22");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        fillTravelForm(travelForm(main), 21, 25);
        // The refusal text shown on screen names the earlier request's id.
        assertTrue(AppHost.visibleTexts(main).toString(), AppHost.visibleTexts(main).toString().contains("already exists (no. " + id(earlier) + ")"));
        // User 102's newest request is still the seeded one, so the refused form added nothing to
        // the store.
        assertEquals(id(earlier), id(lastRequestOf("102")));
    }

    /** A request filed in the store for a user, as the app's other screens file theirs. */
    private JsonObject file(String userId, String type, String from, String to) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("userId", userId);
        r.addProperty("fromDate", from);
        r.addProperty("toDate", to);
        r.addProperty("fromTime", "09:00");
        r.addProperty("toTime", "17:00");
        r.addProperty("reason", "Site visit");
        // Every seeded request gets the same fixed times and reason. The tests read id, status and
        // approvers from the object addRequest returns, and change it with addProperty.
        return server.store.addRequest(r);
    }

    // Polls up to 100 times with a 100 ms settle between checks, about 10 s, then returns one last
    // evaluation so the caller can assert on it.
    private static boolean until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) AppHost.settle(100);
        return done.call();
    }

    // A request's id is also the autoNo its inbox row carries, which is how row and detail find
    // it.
    private static String id(JsonObject r) { return r.get("id").getAsString(); }

    // Throws when the request has fewer than i + 1 approvers, as JsonArray.get does for an index
    // out of range.
    private static JsonObject approver(JsonObject r, int i) { return r.getAsJsonArray("approvers").get(i).getAsJsonObject(); }

    private static ApprovalDetailFragment inbox(MainActivity main) throws Exception {
        // Menu group 4, opened without a child, must show ApprovalDetailFragment.
        Fragment f = open(main, 4, -1);
        assertTrue(String.valueOf(f), f instanceof ApprovalDetailFragment);
        return (ApprovalDetailFragment) f;
    }

    // Returns the list index of the inbox row whose autoNo matches, or -1 when the row is not
    // listed, for example because the current filters hide it.
    private static int row(MainActivity main, String autoNo) {
        ListView list = main.findViewById(R.id.lv_requestapproval);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ApprovalRequest) list.getAdapter().getItem(i)).autoNo.equals(autoNo)) return i;
        }
        return -1;
    }

    /** Taps the inbox row of a request and waits for its detail. */
    private static void detail(MainActivity main, String autoNo) throws Exception {
        ListView list = main.findViewById(R.id.lv_requestapproval);
        int i = row(main, autoNo);
        // A missing row fails here, naming the request, before any tap.
        assertTrue("request " + autoNo + " not in the inbox", i >= 0);
        Seen.tapRow(list, i);
        idle(main);
    }

    private static boolean shown(MainActivity main, int id) {
        // Climbs from the view through its parents and answers false at the first one that is not
        // VISIBLE, because a visible view inside a hidden or gone container is not on screen.
        for (View v = main.findViewById(id); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    /** The approver finds a pending request in the inbox, opens it and approves it with a comment. */
    @Test
    public void approverApprovesFromInbox() throws Exception {
        // A freshly filed request for user 102, which the admin account may decide.
        JsonObject r = file("102", "4", "2031-04-01", "2031-04-02");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        ListView list = main.findViewById(R.id.lv_requestapproval);
        // The row carries pending 1 before it is opened; compare the 0 that the not-yet-in-turn
        // request gets in panelsFollowStatusAndRight.
        assertEquals("1", ((ApprovalRequest) list.getAdapter().getItem(row(main, id(r)))).pending);
        detail(main, id(r));
        assertTrue(AppHost.visibleTexts(main).contains("Bob Lee"));
        assertTrue(shown(main, R.id.ll_new));
        View panel = main.findViewById(R.id.v_admin_approve);
        assertTrue(shown(main, R.id.v_admin_approve));
        ((EditText) Seen.view(panel.findViewById(R.id.et_comment))).setText("Have a safe trip");
        Seen.tap(panel.findViewById(R.id.btn_approve));
        // The approval takes effect only once the confirmation dialog's positive button is
        // pressed.
        positive(main);

        // r is the store's own record, so it shows status 3 and the first approver's comment right
        // after the confirmation.
        assertEquals("3", r.get("status").getAsString());
        assertEquals("Have a safe trip", approver(r, 0).get("comment").getAsString());
        // Once the request is decided, the status panel switches to approved and the approve panel
        // hides.
        assertTrue(shown(main, R.id.ll_approved));
        assertTrue(!shown(main, R.id.v_admin_approve));
        // the requester's inbox has the notice, opening his own request
        JsonObject notice = lastNoticeOf("102");
        // The notice to user 102 points at the same request and is flagged as the user's own
        // request.
        assertEquals("36", notice.get("message_type").getAsString());
        assertEquals(id(r), notice.get("ApprovalRequestID").getAsString());
        assertEquals("true", notice.get("isMyRequest").getAsString());
    }

    private JsonObject lastNoticeOf(String userId) {
        // Like lastRequestOf, but over notifications, and it fails the test outright when the user
        // has none.
        JsonObject found = null;
        for (JsonElement e : server.store.array("notifications")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) found = e.getAsJsonObject();
        }
        assertNotNull("no notice for " + userId, found);
        return found;
    }

    /** The requester's list shows each request's status; a pending one is withdrawn, then resubmitted. */
    @Test
    public void requesterWithdrawsAndResubmits() throws Exception {
        // One approved request with the earlier dates and one pending request with the later
        // dates; the list shows the later one first.
        JsonObject approved = file("102", "4", "2031-05-01", "2031-05-01");
        approved.addProperty("status", "3");
        JsonObject pending = file("102", "4", "2031-06-01", "2031-06-03");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        open(main, 19, 3);
        ListView mine = main.findViewById(R.id.lv_userrequest);
        // newest first
        View first = Seen.row(mine, 0), second = Seen.row(mine, 1);
        // getCreatedFromResId tells which drawable resource each row's colour bar was created
        // from: row 0 must carry the new-request drawable and row 1 the approved one.
        assertEquals(R.drawable.ot_request_new, shadowOf(first.findViewById(R.id.ot_request_color).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ot_request_approved, shadowOf(second.findViewById(R.id.ot_request_color).getBackground()).getCreatedFromResId());

        Seen.tapRow(mine, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(main);
        // Tapping the pending row and confirming withdraws it, and the store then shows status 5.
        assertEquals("5", pending.get("status").getAsString());
        Seen.tapRow(mine, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(main);
        // The same tap on the withdrawn request resubmits it, and status returns to 0.
        assertEquals("0", pending.get("status").getAsString());
        // an approved request offers neither
        Seen.tapRow(mine, 1);
        // Row 1 is the approved request; tapping it leaves both statuses as they were.
        assertEquals("0", pending.get("status").getAsString());
        assertEquals("3", approved.get("status").getAsString());
    }

    /** The approver asks to cancel an approved request, then approves the cancellation. */
    @Test
    public void approvedRequestIsCancelled() throws Exception {
        // Seeded as approved: status 3 on the request, plus status 1 and an update time on the
        // first approver. In this state the detail shows ll_btnresubmit.
        JsonObject r = file("102", "0", "2031-07-01", "2031-07-01");
        r.addProperty("status", "3");
        approver(r, 0).addProperty("status", "1");
        approver(r, 0).addProperty("updatedOn", "2031-06-30 10:00:00");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        detail(main, id(r));
        assertTrue(shown(main, R.id.ll_btnresubmit));
        // This button asks for a cancellation. The reason goes into the dialog found through its
        // text field, because another screen's dialog may be open too.
        Seen.tap(main.findViewById(R.id.btn_resubmit));
        AppHost.settle(200);
        ((EditText) dialogWith(R.id.et_cancelreason).findViewById(R.id.et_cancelreason)).setText("Stock count moved");
        positive(main);
        // Asking for the cancellation moves the request to status 8 and stores the reason under
        // cancellation.
        assertEquals("8", r.get("status").getAsString());
        assertEquals("Stock count moved", r.getAsJsonObject("cancellation").get("reason").getAsString());

        assertTrue(shown(main, R.id.ll_pendingcancellation));
        View panel = main.findViewById(R.id.v_admin_approve_cancellation);
        assertTrue(shown(main, R.id.v_admin_approve_cancellation));
        Seen.tap(panel.findViewById(R.id.btn_approve));
        positive(main);
        // Approving the cancellation from its own panel moves the request to status 9.
        assertEquals("9", r.get("status").getAsString());
        assertTrue(shown(main, R.id.ll_cancellation));
    }

    /** Batch mode, select all, one remark: every request the approver may decide is approved. */
    @Test
    public void batchApprove() throws Exception {
        // Two pending requests from different users, plus one already rejected by its approver,
        // which batch mode must not select.
        JsonObject a = file("102", "0", "2031-08-01", "2031-08-01"), b = file("103", "4", "2031-08-02", "2031-08-03");
        JsonObject decided = file("102", "0", "2031-08-04", "2031-08-04");
        decided.addProperty("status", "2");
        approver(decided, 0).addProperty("status", "2");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        ApprovalDetailFragment f = inbox(main);
        // The first press of the content option button puts the inbox into batch mode; the second
        // press, after select all, opens the remark dialog.
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(200);
        Seen.tap(main.findViewById(R.id.cb_userrequest_selectall));
        ListView list = main.findViewById(R.id.lv_requestapproval);
        assertTrue(((ApprovalRequest) list.getAdapter().getItem(row(main, id(a)))).checked);
        // Select all checks only rows the approver may still decide, so the rejected request stays
        // unchecked.
        assertTrue(!((ApprovalRequest) list.getAdapter().getItem(row(main, id(decided)))).checked);
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(200);
        Dialog remark = dialogWith(R.id.et_batchapproval);
        ((EditText) remark.findViewById(R.id.et_batchapproval)).setText("All fine");
        // btn_center submits the batch, with the one remark, for every checked request.
        remark.findViewById(R.id.btn_center).performClick();
        idle(main);
        assertEquals("3", a.get("status").getAsString());
        assertEquals("3", b.get("status").getAsString());
        assertEquals("All fine", approver(b, 0).get("comment").getAsString());
        // The unchecked request keeps its status 2.
        assertEquals("2", decided.get("status").getAsString());
    }

    /** A reminder to another approver who has not answered yet. */
    @Test
    public void buzzPendingApprover() throws Exception {
        JsonObject r = file("102", "4", "2031-09-01", "2031-09-02");
        // The second approver is a copy of the first with its own autoNo and user 107, so the
        // request now has two approvers and the admin account's entry comes first.
        JsonObject other = approver(r, 0).deepCopy();
        other.addProperty("autoNo", id(r) + "02");
        other.addProperty("userId", "107");
        r.getAsJsonArray("approvers").add(other);
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        detail(main, id(r));
        LinearLayout approvers = main.findViewById(R.id.ll_approverslist);
        // The approvers list holds one row; tapping its status icon and then confirming sends the
        // reminder.
        assertEquals(1, approvers.getChildCount());
        Seen.tap(approvers.getChildAt(0).findViewById(R.id.iv_approvestatus));
        positive(main);
        // The reminder lowers that approver's buzzLeft to 2, records user 101 as the sender and
        // notifies user 107 about this request.
        assertEquals(2, other.get("buzzLeft").getAsInt());
        assertEquals("101", other.get("buzzedBy").getAsString());
        assertEquals(id(r), lastNoticeOf("107").get("ApprovalRequestID").getAsString());
    }

    /** Picks the option with this label in the open filter list. */
    private static void choose(MainActivity main, int button, String key, int fallback) throws Exception {
        // Opens the filter's option dialog. The label looked for is the text stored under key in
        // the language preferences, or the fallback string resource when nothing is stored there.
        Seen.tap(main.findViewById(button));
        AppHost.settle(200);
        String label = main.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE).getString(key, main.getString(fallback));
        ListView options = dialogWith(R.id.lv_custom).findViewById(R.id.lv_custom);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object o = options.getAdapter().getItem(i);
            // The options are DashboardRecord items whose colorHex field holds the label text.
            // Other items are skipped, and a label that is never found fails the test.
            if (o instanceof DashboardRecord && label.equals(((DashboardRecord) o).colorHex)) {
                options.performItemClick(null, i, 0);
                AppHost.settle(300);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    /** The inbox narrows to one type, then to one status, from the options its rows give. */
    @Test
    public void inboxFilters() throws Exception {
        // A type 4 and a type 0 request from user 102, and a type 4 request from user 103 with
        // status 2 on both the request and its approver.
        JsonObject travel = file("102", "4", "2031-10-01", "2031-10-02"), overtime = file("102", "0", "2031-10-03", "2031-10-03");
        JsonObject rejected = file("103", "4", "2031-10-04", "2031-10-05");
        rejected.addProperty("status", "2");
        approver(rejected, 0).addProperty("status", "2");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        assertTrue(row(main, id(overtime)) >= 0);
        choose(main, R.id.btn_requestType, "travel_request", R.string.travelrequest);
        ListView list = main.findViewById(R.id.lv_requestapproval);
        // After the travel type filter every row has type 4, and both users' travel requests
        // remain, the rejected one included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals("4", ((ApprovalRequest) list.getAdapter().getItem(i)).type);
        assertTrue(row(main, id(travel)) >= 0 && row(main, id(rejected)) >= 0);
        choose(main, R.id.btn_status, "rejected", R.string.rejected);
        // The rejected status filter then keeps only rows with status 2, so the pending travel
        // request drops out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertEquals("2", ((ApprovalRequest) list.getAdapter().getItem(i)).status);
        assertTrue(row(main, id(rejected)) >= 0 && row(main, id(travel)) < 0);
    }

    /** The approve panel shows only on a request the approver may still answer; asking to cancel only after approval. */
    @Test
    public void panelsFollowStatusAndRight() throws Exception {
        // Three requests in different states, plus one where the admin account's turn has not
        // come; each detail is checked for its status panel, approve panel and cancellation
        // button.
        JsonObject open = file("102", "0", "2031-11-01", "2031-11-01");
        JsonObject approved = file("102", "0", "2031-11-02", "2031-11-02");
        approved.addProperty("status", "3");
        approver(approved, 0).addProperty("status", "1");
        JsonObject rejected = file("102", "0", "2031-11-03", "2031-11-03");
        rejected.addProperty("status", "2");
        approver(rejected, 0).addProperty("status", "2");
        // all approvers in turn, the demo account first: not yet admin's turn
        JsonObject notYet = file("102", "4", "2031-11-04", "2031-11-05");
        // With approvalDetailType 0, the admin account's entry is taken off the front of the
        // approvers and appended after a copy for user 107, which puts 107 first.
        notYet.addProperty("approvalDetailType", "0");
        JsonObject first = approver(notYet, 0).deepCopy();
        first.addProperty("autoNo", id(notYet) + "09");
        first.addProperty("userId", "107");
        JsonObject admin = notYet.getAsJsonArray("approvers").remove(0).getAsJsonObject();
        notYet.getAsJsonArray("approvers").add(first);
        notYet.getAsJsonArray("approvers").add(admin);

        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        detail(main, id(open));
        // Open: approve panel shown and no cancellation button. Approved: the reverse. Rejected:
        // neither. Not yet the admin's turn: status new, but no approve panel.
        assertTrue(shown(main, R.id.ll_new) && shown(main, R.id.v_admin_approve) && !shown(main, R.id.ll_btnresubmit));
        main.onBackPressed();
        detail(main, id(approved));
        assertTrue(shown(main, R.id.ll_approved) && !shown(main, R.id.v_admin_approve) && shown(main, R.id.ll_btnresubmit));
        main.onBackPressed();
        detail(main, id(rejected));
        assertTrue(shown(main, R.id.ll_rejected) && !shown(main, R.id.v_admin_approve) && !shown(main, R.id.ll_btnresubmit));
        main.onBackPressed();
        detail(main, id(notYet));
        assertTrue(shown(main, R.id.ll_new) && !shown(main, R.id.v_admin_approve));
        ListView list = main.findViewById(R.id.lv_requestapproval);
        // The inbox row marks the not-yet-in-turn request as not pending, with 0.
        assertEquals("0", ((ApprovalRequest) list.getAdapter().getItem(row(main, id(notYet)))).pending);
    }

    /** Staff without the approval right have no approvals entry. */
    @Test
    public void staffHasNoInbox() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // No menu group carries key 4, the key inbox opens.
        for (int i = 0; i < main.menuAdapter.getGroupCount(); i++) assertTrue(main.menuAdapter.getGroupKey(i) != 4);
    }
    // getMapAsync delivers the map through the main looper, so the looper is idled before the
    // array is read; the shadow then gives back the markers the screen added.
    private static List<Marker> markers(Fragment screen, int mapId) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return ((GoogleMapShadow) Shadow.extract(map[0])).markers;
    }

    /** Each seeded type's detail: overtime's request row, out-of-area's pin and place, travel's two ends. */
    @Test
    public void detailOfEachType() throws Exception {
        // Uses the server's seeded requests 1, 2 and 3, one for each detail layout.
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        ApprovalDetailFragment f = inbox(main);
        detail(main, "1");
        // Request 1 shows the request detail list and no out-of-area block.
        assertTrue(shown(main, R.id.lv_requestdetails) && !shown(main, R.id.ll_outofarearequest));
        assertTrue(AppHost.visibleTexts(main).contains("Stock count after closing"));
        // the day has no schedule yet: its clocked times read N/A
        assertEquals("N/A", Seen.text(main.findViewById(R.id.tv_in_time)));
        main.onBackPressed();
        detail(main, "2");
        assertTrue(shown(main, R.id.ll_outofarearequest) && !shown(main, R.id.ll_travel_request));
        assertEquals("Lot 5, Jalan Kontraktor, Shah Alam", Seen.text(main.findViewById(R.id.tv_location)));
        // Request 2 shows the out-of-area block with its location text and exactly one map pin, at
        // the seeded latitude.
        List<Marker> pin = markers(f, R.id.map);
        assertEquals(1, pin.size());
        assertEquals(3.0702, pin.get(0).getPosition().latitude, 1e-6);
        main.onBackPressed();
        detail(main, "3");
        assertTrue(shown(main, R.id.ll_travel_request));
        assertEquals("George Town, Penang", Seen.text(main.findViewById(R.id.tv_travel_to_value)));
        // Request 3's travel map has two markers, and the second one's latitude equals that of the
        // Places shadow's second place.
        List<Marker> ends = markers(f, R.id.travel_map_details);
        assertEquals(2, ends.size());
        assertEquals(5.4141, ends.get(1).getPosition().latitude, 1e-6);
    }

    /** An attendance edit: bob asks from his attendance page; admin's detail shows the recorded and the asked times, and approves it. */
    @Test
    public void attendanceEditShownAndApproved() throws Exception {
        // The company option is set before sign-in. Two clockings for the store's current day give
        // the attendance page an in time and an out time to edit.
        server.store.company().addProperty("attendanceApprovalOption", false);
        String day = server.store.now().toLocalDate().toString();
        for (String time : new String[]{"09:31", "17:02"}) {
            JsonObject c = new JsonObject();
            c.addProperty("userId", "102");
            c.addProperty("date", day);
            c.addProperty("time", time);
            server.store.array("clockings").add(c);
        }
        MainActivity bob = SignIn.mainScreen("bob", "Staff123");
        // switchScreen(3, 0) leads to the attendance list; until waits for the list and its
        // adapter to exist, because the page fills in later.
        bob.switchScreen(3, 0);
        assertTrue(until(() -> bob.findViewById(R.id.elv_attn) != null
                && ((ExpandableListView) bob.findViewById(R.id.elv_attn)).getExpandableListAdapter() != null));
        ExpandableListView days = bob.findViewById(R.id.elv_attn);
        days.expandGroup(0);
        // Group 0 is the day. Once it is expanded, flat row 1 is its first child, whose edit icon
        // opens the form.
        Seen.tapIcon(Seen.row(days, 1).findViewById(R.id.iv_edit));
        // The form is ready once its in field shows the clocked in time.
        assertTrue(until(() -> bob.findViewById(R.id.et_attnedit_in) != null
                && ((EditText) bob.findViewById(R.id.et_attnedit_in)).getText().toString().equals("09:31")));
        ((EditText) bob.findViewById(R.id.et_attnedit_out)).setText("18:00");
        ((EditText) bob.findViewById(R.id.et_attnedit_reason)).setText("Left the phone at my desk");
        Seen.tap(bob.findViewById(R.id.btn_attnedit_submit));
        // The filed request is recognised by type 1 on user 102's newest request.
        assertTrue(until(() -> "1".equals(lastRequestOf("102").get("type").getAsString())));
        JsonObject r = lastRequestOf("102");
        assertEquals("1", r.get("type").getAsString());

        // bob signs out, admin signs in on the same phone
        ExpandableListView menu = bob.findViewById(R.id.elv_sidemenu);
        int signOut = 0;
        while (bob.menuAdapter.getGroupKey(signOut) != 13) signOut++;
        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(signOut)), 0);
        android.app.Activity login = AppHost.next(5000);
        login.findViewById(R.id.ivSettings).performClick(); // forget bob's saved sign-in
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.customListView);
        // The login screen is the next activity. Its settings option 0 is tapped with a freshly
        // built row view.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        SignIn.enter(login, "admin", "Admin123");
        MainActivity main = (MainActivity) AppHost.next(10000);
        inbox(main);
        detail(main, id(r));
        List<String> texts = AppHost.visibleTexts(main);
        // the asked times, the clocked out time they change, the reason
        assertTrue(texts.toString(), texts.contains("09:31") && texts.contains("18:00") && texts.contains("(17:02)")
                && texts.contains("Left the phone at my desk"));
        Seen.tap(main.findViewById(R.id.v_admin_approve).findViewById(R.id.btn_approve));
        positive(main);
        // Approving from the detail's approve panel sets status 3, as in
        // approverApprovesFromInbox.
        assertEquals("3", r.get("status").getAsString());
        assertTrue(shown(main, R.id.ll_approved));
    }

    /** The clocking photo of an out-of-area request and an overtime request's attachment open from the detail, fetched from storage. */
    @Test
    public void photoAndAttachmentDownload() throws Exception {
        // a 1x1 PNG the clocking uploaded, and a form someone attached
        byte[] photo = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        byte[] form = "%PDF-1.4 overtime form".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        server.store.objects.put("userclockingphoto/102-ooa.png", photo);
        server.store.objects.put("requestattachment/ot-form.pdf", form);
        // The photo's request field names only the file, while its object lies under the
        // clocking-photo folder; the attachment field holds its full storage key.
        server.store.array("requests").get(1).getAsJsonObject().addProperty("photo", "102-ooa.png");
        server.store.array("requests").get(0).getAsJsonObject().addProperty("attachment", "requestattachment/ot-form.pdf");
        // as on a phone, the app's external files lie under the external storage its file provider shares
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(
                org.robolectric.RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath().replaceFirst("/Android/data/.*", "")));
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        detail(main, "2");
        Seen.tap(main.findViewById(R.id.ll_clockingphoto));
        // Downloads land in the RequestApproval folder of the app's external files, under the
        // stored file name. The wait ends when the file has the full length, and then the bytes
        // are compared.
        java.io.File saved = new java.io.File(main.getExternalFilesDir("/RequestApproval/"), "102-ooa.png");
        assertTrue(until(() -> saved.length() == photo.length));
        assertTrue(java.util.Arrays.equals(photo, java.nio.file.Files.readAllBytes(saved.toPath())));
        // The photo is then shown in a dialog that carries photo_view, which is dismissed before
        // going back.
        Dialog shown = dialogWith(R.id.photo_view);
        shown.dismiss();
        main.onBackPressed();
        detail(main, "1");
        Seen.tapIcon(main.findViewById(R.id.iv_attachment));
        java.io.File pdf = new java.io.File(main.getExternalFilesDir("/RequestApproval/"), "ot-form.pdf");
        assertTrue(until(() -> pdf.length() == form.length));
        assertTrue(java.util.Arrays.equals(form, java.nio.file.Files.readAllBytes(pdf.toPath())));
    }

    /** An attachment that storage could not give at first is fetched whole when tapped again once it is there. */
    @Test
    public void attachmentMissingAtFirstIsFetchedAgain() throws Exception {
        byte[] form = "%PDF-1.4 overtime form".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        server.store.array("requests").get(0).getAsJsonObject().addProperty("attachment", "requestattachment/ot-form.pdf");
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        inbox(main);
        detail(main, "1");
        Seen.tapIcon(main.findViewById(R.id.iv_attachment));
        AppHost.settle(1500); // storage answers 404
        // The object is added only after the first fetch has failed, so the second tap has to
        // fetch again.
        server.store.objects.put("requestattachment/ot-form.pdf", form);
        Seen.tapIcon(main.findViewById(R.id.iv_attachment));
        java.io.File pdf = new java.io.File(main.getExternalFilesDir("/RequestApproval/"), "ot-form.pdf");
        // The wait ends only when the saved file has the full length, so a file left over from the
        // failed fetch does not pass.
        assertTrue(until(() -> pdf.length() == form.length));
    }

    /** In Arabic, the detail is bound in the right-to-left container, its maps included. */
    @Test
    public void detailInArabic() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // commit writes synchronously, so the language is set before the inbox builds the detail.
        main.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE).edit().putString("language", "ar").commit();
        ApprovalDetailFragment f = inbox(main);
        detail(main, "3");
        // The right-to-left container is visible and holds its own travel text view, and a map
        // with its own id.
        View rtl = main.findViewById(R.id.v_requestdetails_ar);
        assertEquals(View.VISIBLE, rtl.getVisibility());
        assertEquals("George Town, Penang", Seen.text(rtl.findViewById(R.id.tv_travel_to_value)));
        assertEquals(2, markers(f, R.id.travel_map_details_ar).size());
    }

    /** A request without an end date, drawn in the row of one that had an end date, shows no end date. */
    @Test
    public void myRequestWithoutAnEndDateShowsNone() throws Exception {
        // Two requests for user 102, the second with an empty end date.
        file("102", "4", "2031-03-20", "2031-03-22");
        file("102", "4", "2031-03-24", "");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        open(main, 19, 3);
        ListView mine = main.findViewById(R.id.lv_userrequest);
        int ended = -1, endless = -1;
        for (int i = 0; i < mine.getAdapter().getCount(); i++) {
            // Rows are found by their start date rather than by position.
            String from = ((com.pelvedor.timetecandroid.object.RequestRecord) mine.getAdapter().getItem(i)).fromDate;
            if (from.equals("2031-03-20")) ended = i;
            if (from.equals("2031-03-24")) endless = i;
        }
        // A freshly built row for the request that has an end date shows that date as
        // day/month/year.
        View row = mine.getAdapter().getView(ended, null, mine);
        android.widget.TextView to = row.findViewById(R.id.tv_todate);
        assertEquals("22/03/2031", to.getText().toString());
        // Binding the request without an end date into that same row must clear the text rather
        // than keep the earlier value.
        mine.getAdapter().getView(endless, row, mine); // the list reuses the row
        assertEquals("", to.getText().toString());
    }
}
