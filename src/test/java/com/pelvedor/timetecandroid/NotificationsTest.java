package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SearchView;

import androidx.viewpager.widget.ViewPager;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.MemoFragment;
import com.pelvedor.timetecandroid.object.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;
import stubserver.StubServer;

/** The notification inbox, memos and clocking monitoring. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A second user's phone: the app's data cleared but for its server settings. */
    private static void otherPhone() {
        SharedPreferences prefs = AppHost.context().getSharedPreferences("MobileTimeTec", 0);
        String[] keep = {"server", "ip", "port", "ServerService"};
        String[] values = new String[keep.length];
        for (int i = 0; i < keep.length; i++) values[i] = prefs.getString(keep[i], "");
        SharedPreferences.Editor edit = prefs.edit().clear();
        for (int i = 0; i < keep.length; i++) edit.putString(keep[i], values[i]);
        edit.commit();
    }

    /** The side menu's notification screen of a signed-in user. */
    private MainActivity inbox(String user, String password) throws Exception {
        MainActivity main = SignIn.mainScreen(user, password);
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        return main;
    }

    /** Opens the inbox's tab at this position (0 announcements, 1 attendance) as a person taps it. */
    private static void openTab(MainActivity main, int tab) throws Exception {
        Seen.tapRow(main.findViewById(R.id.listview_notification), tab);
        AppHost.settle(1000);
    }

    /** Admin's new memo, from the add button of the inbox. */
    private Activity newMemo() throws Exception {
        Seen.tapIcon(inbox("admin", "Admin123").findViewById(R.id.fab_notification));
        Activity memo = AppHost.next(3000);
        AppHost.settle(300);
        return memo;
    }

    /** The side menu's clocking monitoring screen, as admin. */
    private static MainActivity monitoring() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        main.switchScreen(6, 0);
        AppHost.settle(1000);
        return main;
    }

    /** The edit page of the monitoring list's first rule. */
    private static Activity firstRule(MainActivity main) throws Exception {
        Seen.tapRow(main.findViewById(R.id.lv_clockin_monitoring_list), 0);
        Activity edit = AppHost.next(3000);
        AppHost.settle(1000);
        return edit;
    }

    /** The page that the tap on a push message of this stored notification opens, the tap as MyMessagingService builds it. */
    private static Activity pushTapped(MainActivity main, JsonObject notification) throws Exception {
        main.startActivity(new Intent(main, DetailsViewActivity.class).putExtra("isgcmnotification", true)
                .putExtra("gcmService_messageid", notification.get("message_id").getAsString()).putExtra("gcmService_groupid", notification.get("message_group").getAsString()));
        Activity page = AppHost.next(3000);
        AppHost.settle(1500);
        return page;
    }

    private static List<NotificationItem> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.lv_notificationList);
        List<NotificationItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof NotificationItem) rows.add((NotificationItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private List<JsonObject> stored(String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.store.array("notifications")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    @Test
    public void adminSendsAMemoThatBobReadsInHisInbox() throws Exception {
        Activity memo = newMemo();
        assertTrue(String.valueOf(memo), memo instanceof SubContentActivity);
        Seen.tap(memo.findViewById(R.id.ll_receiver)); // the recipients' picker: back closes it
        Activity picker = AppHost.next(3000);
        AppHost.settle(500);
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        // the recipients as the picker hands them back
        MemoFragment.userList = "E002";
        MemoFragment.receiverView.setText("Bob Lee");
        ((EditText) memo.findViewById(R.id.et_memo_subject)).setText("Fire drill");
        ((EditText) memo.findViewById(R.id.et_memo_message)).setText("Fire drill at 3 pm, meet at the car park.");
        SubContentActivity.img_option.performClick();
        for (int i = 0; i < 50 && stored("102").isEmpty(); i++) AppHost.settle(100);
        JsonObject sent = stored("102").get(0);
        assertEquals(String.valueOf(sent), "Fire drill", sent.get("subject").getAsString());
        assertEquals(String.valueOf(server.store.array("notifications")), 1, stored("101").size()); // the sender keeps a copy

        // bob, on his own phone
        otherPhone();
        MainActivity main = inbox("bob", "Staff123");
        List<NotificationItem> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals("Fire drill", rows.get(0).title);
        assertEquals("0", rows.get(0).viewed);
        SharedPreferences prefs = main.getSharedPreferences("MobileTimeTec", 0);
        assertTrue(prefs.getBoolean("unreadstatus", false)); // the side menu's unread mark
        openTab(main, 0);
        Seen.tapRow(main.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(500);
        List<String> texts = AppHost.visibleTexts(main);
        assertEquals("Fire drill at 3 pm, meet at the car park.", Seen.text(main.findViewById(R.id.v_memodetail_page)
                .findViewById(R.id.tv_message)));
        assertTrue(String.valueOf(texts), texts.contains("Alice Tan"));
        assertTrue(sent.has("view_datetime"));
        main.refreshContent(); // read: the clocking reply clears the mark
        AppHost.settle(500);
        assertFalse(prefs.getBoolean("unreadstatus", true));
        // back goes to the list
        main.onBackPressed();
        AppHost.settle(300);
        assertTrue(main.findViewById(R.id.v_notificationlist_page).getVisibility() == View.VISIBLE);
    }

    @Test
    public void memoAttachmentIsUploadedAndBobDownloadsIt() throws Exception {
        Activity memo = newMemo();
        MemoFragment.userList = "E002";
        MemoFragment.receiverView.setText("Bob Lee");
        ((EditText) memo.findViewById(R.id.et_memo_subject)).setText("Agenda");
        ((EditText) memo.findViewById(R.id.et_memo_message)).setText("The agenda is attached.");
        // the file picked in the phone's gallery, from the chooser the attach icon opens
        Seen.tapIcon(SubContentActivity.img_suboption);
        AppHost.settle(300);
        java.io.File file = host.GalleryApp.lastPicked();
        byte[] attached = java.nio.file.Files.readAllBytes(file.toPath());
        assertEquals(file.getName(), Seen.text(memo.findViewById(R.id.attachment1)));
        SubContentActivity.img_option.performClick();
        for (int i = 0; i < 100 && stored("102").isEmpty(); i++) AppHost.settle(100);
        JsonObject sent = stored("102").get(0);
        String url = sent.get("MemoAttachment").getAsString();
        String key = url.substring(url.indexOf("memo/"));
        assertTrue(url, java.util.Arrays.equals(attached, server.store.objects.get(key)));

        // bob opens the memo and saves its attachment, which then opens in a viewer
        otherPhone();
        MainActivity main = inbox("bob", "Staff123");
        openTab(main, 0);
        Seen.tapRow(main.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(500);
        assertEquals(file.getName(), Seen.text(main.findViewById(R.id.v_memodetail_page).findViewById(R.id.tvmemoattachment1)));
        // as on a phone, the app's external files lie on the external storage the file provider shares
        String files = main.getExternalFilesDir(null).getPath();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                java.nio.file.Paths.get(files.substring(0, files.indexOf("/Android/"))));
        Seen.tapIcon(main.findViewById(R.id.btn_save_attachment1));
        Intent viewer = null;
        for (int i = 0; i < 50 && viewer == null; i++) {
            AppHost.settle(100);
            viewer = Shadows.shadowOf(main).getNextStartedActivity();
        }
        Intent view = viewer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        java.io.File saved = new java.io.File(main.getExternalFilesDir("/Memo/"), key.substring(5));
        assertTrue(java.util.Arrays.equals(attached, java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    /** On a rule's edit page: "whom to watch" → Others, then its user list. */
    private static void othersList(Activity edit) throws Exception {
        Seen.tap(edit.findViewById(R.id.ll_selectusertab_edit));
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.v_others));
        AppHost.settle(1500);
        Seen.tap(edit.findViewById(R.id.btn_userlist));
    }

    /** Taps, in the picker's user list, the row of each of these people. */
    private static void pickUsers(ListView users, String... names) {
        for (String name : names) {
            for (int i = 0; i < users.getAdapter().getCount(); i++) {
                Object item = users.getAdapter().getItem(i);
                if (item instanceof com.pelvedor.timetecandroid.object.StaffItem
                        && name.equals(((com.pelvedor.timetecandroid.object.StaffItem) item).name)) {
                    Seen.tapRow(users, i);
                }
            }
        }
    }

    /** Opens the recipients' picker's organisation filter; its division tree. */
    private static View orgFilter(Activity picker) throws Exception {
        Seen.tap(picker.findViewById(R.id.btn_filter_orgstructure));
        AppHost.settle(1500);
        return picker.findViewById(R.id.v_orgstructure_page);
    }

    /** Taps, in this organisation filter's tree, the box of each of these divisions, then Select. */
    private static void selectDivisions(View tree, String... divisions) throws Exception {
        for (String division : divisions) Seen.tap(ProfileSettingsTest.treeRow(tree, division).findViewById(R.id.cb_orgstructure));
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(1500);
    }

    /** The names of the rows a staff list shows ticked. */
    private static List<String> ticked(ListView users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            CheckBox box = Seen.row(users, i).findViewById(R.id.cb_memouserlist);
            if (box != null && box.isChecked()) names.add(Seen.text(Seen.row(users, i).findViewById(R.id.tv_memouserlist_name)));
        }
        return names;
    }

    /** The names of the rows a staff list shows. */
    private static List<String> listed(ListView users) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getCount(); i++) {
            TextView name = Seen.row(users, i).findViewById(R.id.tv_memouserlist_name);
            if (name != null) names.add(Seen.text(name));
        }
        return names;
    }

    /** The recipients' picker of this new memo, on its user list tab once the list has loaded. */
    private static Activity recipientList(Activity memo) throws Exception {
        Seen.tap(memo.findViewById(R.id.ll_receiver));
        Activity picker = AppHost.next(3000);
        AppHost.settle(500);
        Seen.tap(picker.findViewById(R.id.btn_memo_userlist));
        AppHost.settle(1000);
        return picker;
    }

    @Test
    public void memoReachesExactlyTheStaffPickedInTheRecipientPicker() throws Exception {
        Activity memo = newMemo();
        Activity picker = recipientList(memo);
        pickUsers(picker.findViewById(R.id.lv_memo_userlist), "Bob Lee", "Carol Wong");
        UserlistActivity.optionButton.performClick();
        for (int i = 0; i < 30 && !picker.isFinishing(); i++) AppHost.settle(100);
        assertTrue(picker.isFinishing());
        ((EditText) memo.findViewById(R.id.et_memo_subject)).setText("Stock take");
        ((EditText) memo.findViewById(R.id.et_memo_message)).setText("Stock take on Friday.");
        SubContentActivity.img_option.performClick();
        for (int i = 0; i < 50 && stored("103").isEmpty(); i++) AppHost.settle(100);
        List<String> to = new ArrayList<>();
        for (JsonElement e : server.store.array("notifications")) {
            if (e.getAsJsonObject().get("subject").getAsString().equals("Stock take")) to.add(e.getAsJsonObject().get("userId").getAsString());
        }
        java.util.Collections.sort(to);
        assertEquals(java.util.Arrays.asList("101", "102", "103"), to); // bob, carol and the sender's copy
    }

    @Test
    public void theLoadingRowBelowAFullPageOfRecipientsPicksNoOne() throws Exception {
        ClockingJobsTest.moreStaff(server, 150);
        Activity picker = recipientList(newMemo());
        ListView users = picker.findViewById(R.id.lv_memo_userlist);
        assertEquals(152, users.getCount()); // the Select all row, the first 150 staff and the loading row below them
        Seen.tapRow(users, 151);
        assertFalse(picker.isFinishing());
        assertFalse(UserlistActivity.optionButton.isEnabled()); // no one picked, nothing to save
    }

    @Test
    public void untickingAllOfOneDivisionKeepsTheDivisionWhoseIdHoldsItsId() throws Exception {
        JsonObject logistics = new JsonObject(); // division 12, under the Head Office, where Gina now works
        logistics.addProperty("id", "12");
        logistics.addProperty("name", "Logistics");
        logistics.addProperty("parent", "1");
        server.store.array("divisions").add(logistics);
        server.store.user("gina").addProperty("divisionId", "12");
        Activity picker = recipientList(newMemo());
        // Select all under the Logistics filter, then under the Operations filter Select all ticked and unticked again
        View tree = orgFilter(picker);
        Seen.tap(ProfileSettingsTest.treeRow(tree, "Head Office")); // opens its branches
        selectDivisions(tree, "Logistics");
        Seen.tap(picker.findViewById(R.id.selectall_user));
        selectDivisions(orgFilter(picker), "Logistics", "Operations");
        Seen.tap(picker.findViewById(R.id.selectall_user));
        Seen.tap(picker.findViewById(R.id.selectall_user));
        // Gina, of Logistics, is still picked
        selectDivisions(orgFilter(picker), "Operations", "Logistics");
        assertEquals(Arrays.asList("Gina Rahman"), ticked(picker.findViewById(R.id.lv_memo_userlist)));
    }

    @Test
    public void untickingTheStaffPickedOneByOneLeavesNothingToSave() throws Exception {
        ClockingJobsTest.moreStaff(server, 10); // Staff 10's user id, 1010, begins with Alice's, 101
        Activity picker = recipientList(newMemo());
        ListView users = picker.findViewById(R.id.lv_memo_userlist);
        pickUsers(users, "Alice Tan", "Staff 10");
        assertTrue(UserlistActivity.optionButton.isEnabled());
        pickUsers(users, "Alice Tan", "Staff 10");
        assertTrue(ticked(users).isEmpty());
        assertFalse(UserlistActivity.optionButton.isEnabled());
    }

    @Test
    public void recipientsWhoseSaveFailedAreSavedOnRetry() throws Exception {
        Activity memo = newMemo();
        Activity picker = recipientList(memo);
        pickUsers(picker.findViewById(R.id.lv_memo_userlist), "Bob Lee");
        server.stop(); // the phone loses its connection as the pick is saved: Try again
        Seen.tap(UserlistActivity.optionButton);
        AppHost.settle(1000);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry != null && retry.isShowing());
        server = StubServer.fresh(); // back again
        Seen.tap(retry.findViewById(R.id.btn_positive));
        for (int i = 0; i < 30 && !picker.isFinishing(); i++) AppHost.settle(100);
        assertTrue(picker.isFinishing());
        assertEquals("102", MemoFragment.userList); // Bob
    }

    @Test
    public void recipientListWhoseLoadFoundNoServerHostTakesASearch() throws Exception {
        Activity memo = newMemo();
        memo.getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        Activity picker = recipientList(memo); // the host of its first page cannot be found
        Dialog cantFindHost = ShadowDialog.getLatestDialog();
        Seen.tap(cantFindHost.findViewById(R.id.btn_center));
        assertTrue(picker.findViewById(R.id.lv_memo_userlist).isEnabled());
        Seen.view((SearchView) picker.findViewById(R.id.sv_userlist)).setQuery("Lee", true);
        AppHost.settle(1500);
        assertTrue(cantFindHost.isShowing()); // the search asked the server again, and is told so again
    }

    /** Taps a time field and sets the picker it opens. */
    private static void pickTime(android.view.View field, int hour, int minute) {
        Seen.tap(field);
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = time.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        Seen.tap(time.findViewById(R.id.btnPositive));
    }

    /** Taps a date field and confirms the picker it opens this many days after the day it shows. */
    private static void pickDate(android.view.View field, int days) {
        Seen.tap(field);
        Dialog date = ShadowDialog.getLatestDialog();
        android.widget.DatePicker picker = date.findViewById(R.id.date_picker);
        java.time.LocalDate day = java.time.LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()).plusDays(days);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        Seen.tap(date.findViewById(R.id.btnPositive));
    }

    /** Adds a rule in the monitoring screen's wizard as a person does: only me, every clocking from the given hour
     *  to 18:00, checked at the given time, late in, under the given name. */
    private Activity addRuleInWizard(String name, int from, int hour, int minute, String... watched) throws Exception {
        return addRuleInWizard(null, name, from, hour, minute, watched);
    }

    /** As above; a message, if given, goes to the users from the day the picker shows until two days on. */
    private Activity addRuleInWizard(String message, String name, int from, int hour, int minute, String... watched) throws Exception {
        return addRuleInWizard(0, message, name, from, hour, minute, watched);
    }

    /** As above; every, unless 0, checks again every so many minutes from the check time until 11:00. */
    private Activity addRuleInWizard(int every, String message, String name, int from, int hour, int minute, String... watched) throws Exception {
        MainActivity.contentOptionButton.performClick();
        Activity wizard = AppHost.next(3000);
        AppHost.settle(500);
        // step 1: whom to watch, "only me", or others picked from the user list
        Seen.tap(wizard.findViewById(R.id.ll_selectusertab));
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(watched.length == 0 ? R.id.v_onlyme : R.id.v_others));
        if (watched.length > 0) {
            AppHost.settle(1500);
            Seen.tap(wizard.findViewById(R.id.btn_userlist));
            pickUsers(wizard.findViewById(R.id.lv_userlist), watched);
            Seen.tap(wizard.findViewById(R.id.btn_user_select));
            assertTrue(AppHost.visibleTexts(wizard).contains(watched[0]));
        }
        Seen.tap(wizard.findViewById(R.id.btn_next_step_one));
        // step 2: every clocking from the hour to 18:00, checked at the time; step 3: late in
        Seen.view((CheckBox) wizard.findViewById(R.id.cb_enablemonitoralluser)).setChecked(true);
        pickTime(wizard.findViewById(R.id.ll_starttime), from, 0);
        pickTime(wizard.findViewById(R.id.ll_endtime), 18, 0);
        pickTime(wizard.findViewById(R.id.ll_checkat), hour, minute);
        if (every != 0) {
            Seen.tap(wizard.findViewById(R.id.ll_checktorow));
            pickTime(wizard.findViewById(R.id.ll_checkto), 11, 0);
            Seen.view((android.widget.Spinner) wizard.findViewById(R.id.spin_minute)).setSelection(every / 5 - 1); // 5, 10, ... 60
        }
        if (message != null) {
            Seen.tap(wizard.findViewById(R.id.ll_messageuser));
            Seen.view((EditText) wizard.findViewById(R.id.et_message)).setText(message);
            pickDate(wizard.findViewById(R.id.ll_sendfrom), 0);
            pickDate(wizard.findViewById(R.id.ll_till), 2); // the Until row, open once the send-from date is picked
        }
        Seen.tap(wizard.findViewById(R.id.btn_next_step_two));
        assertEquals(1, java.util.Collections.frequency(AppHost.visibleTexts(wizard), "Late in")); // beside its box, once
        Seen.view((CheckBox) wizard.findViewById(R.id.cb_latein)).setChecked(true);
        Seen.tap(wizard.findViewById(R.id.btn_next_step_three));
        // step 4: a name, then submit
        Seen.view((EditText) wizard.findViewById(R.id.et_clockingtype_title)).setText(name);
        int before = server.store.array("monitoringRules").size();
        Seen.tap(wizard.findViewById(R.id.btn_submit));
        for (int i = 0; i < 50 && server.store.array("monitoringRules").size() == before; i++) AppHost.settle(100);
        AppHost.settle(500);
        return wizard;
    }

    /** Swipes a monitoring list's first row open and taps its menu item (0 delete, 1 switch off / on). */
    private static void swipeMenu(SwipeMenuListView list, int item) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        long t = android.os.SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 12, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 12, 0));
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(item).performClick();
    }

    private static String status(JsonObject rule) {
        return rule.get("EnableStatus").getAsString();
    }

    @Test
    public void monitoringRuleAddedInTheWizardListsAndCanBeSwitchedOffAndOn() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        assertEquals("Front desk", rule.get("Description").getAsString());
        assertEquals("09:30", rule.get("CheckkAtTime").getAsString());
        assertEquals("E001", rule.get("UserList").getAsString());
        assertEquals("1", rule.get("Check_LateIn").getAsString());
        SwipeMenuListView list = main.findViewById(R.id.lv_clockin_monitoring_list);
        assertEquals(1, list.getAdapter().getCount());
        Seen.row(list, 0);
        swipeMenu(list, 1);
        for (int i = 0; i < 50 && status(rule).equals("1"); i++) AppHost.settle(100);
        assertEquals("0", status(rule));
        AppHost.settle(500);
        assertEquals(0, list.getAdapter().getCount());

        // the switched-off list turns it back on
        Seen.tapIcon(main.contentSubOptionIcon);
        Activity off = AppHost.next(3000);
        AppHost.settle(1000);
        SwipeMenuListView offList = off.findViewById(R.id.lv_clockin_monitoring_list);
        assertEquals(1, offList.getAdapter().getCount());
        Seen.row(offList, 0);
        swipeMenu(offList, 1);
        for (int i = 0; i < 50 && status(rule).equals("0"); i++) AppHost.settle(100);
        assertEquals("1", status(rule));
    }

    @Test
    public void ruleRefusedOrNotSentIsSubmittedAgain() throws Exception {
        MainActivity main = monitoring();
        // the server refuses the rule (admin's password was changed meanwhile): a retry is offered, declined
        JsonObject admin = server.store.user("admin");
        String password = admin.get("md5Password").getAsString();
        admin.addProperty("md5Password", "0");
        Activity wizard = addRuleInWizard("Front desk", 8, 9, 30);
        declineRetries();
        admin.addProperty("md5Password", password);
        // offline, its retry declined too
        server.stop();
        Seen.tap(wizard.findViewById(R.id.btn_submit));
        AppHost.settle(1500);
        declineRetries();
        // back again, the submit button saves it
        server = StubServer.fresh();
        Seen.tap(wizard.findViewById(R.id.btn_submit));
        for (int i = 0; i < 50 && server.store.array("monitoringRules").size() == 0; i++) AppHost.settle(100);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        assertEquals("Front desk", rule.get("Description").getAsString());
        // its edit page's save, offline, its retry declined; back again (the rule still there), saved
        AppHost.settle(1000);
        Activity edit = firstRule(main);
        Seen.view((EditText) edit.findViewById(R.id.et_description_edit)).setText("Reception");
        server.stop();
        Seen.tap(SubContentActivity.img_option);
        AppHost.settle(1500);
        declineRetries();
        server = StubServer.fresh();
        server.store.array("monitoringRules").add(rule);
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("Description").getAsString().equals("Front desk"); i++) AppHost.settle(100);
        assertEquals("Reception", rule.get("Description").getAsString());
    }

    @Test
    public void ruleCheckedEveryFewMinutesSavesItsInterval() throws Exception {
        monitoring();
        addRuleInWizard(15, null, "Front desk", 8, 9, 30);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        assertEquals("15", rule.get("IntervalMinute").getAsString());
        assertEquals("11:00", rule.get("CheckToTime").getAsString());
    }

    @Test
    public void loadingRowBelowAFullPageOfStaffPicksNoOne() throws Exception {
        ClockingJobsTest.moreStaff(server, 150);
        MainActivity main = monitoring();
        // the wizard's user list, then a rule's edit page's: 150 staff, then the loading row, which a tap leaves as it is
        MainActivity.contentOptionButton.performClick();
        Activity wizard = AppHost.next(3000);
        AppHost.settle(500);
        Seen.tap(wizard.findViewById(R.id.ll_selectusertab));
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.v_others));
        AppHost.settle(1500);
        Seen.tap(wizard.findViewById(R.id.btn_userlist));
        loadingRowThenBob(wizard);
        wizard.finish();
        AppHost.settle(300);
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        othersList(edit);
        loadingRowThenBob(edit);
    }

    /** In the page's user list, taps the loading row below the list, then Bob: Bob alone is picked. */
    private static void loadingRowThenBob(Activity page) throws Exception {
        ListView users = page.findViewById(R.id.lv_userlist);
        AppHost.settle(1500);
        Seen.tapRow(users, users.getCount() - 1);
        pickUsers(users, "Bob Lee");
        assertEquals("1 selected", Seen.text(SubContentActivity.titleView));
    }

    /** The monitoring wizard's user list, as "Others" in its who-to-watch row opens it. */
    private static Activity wizardsUserList() throws Exception {
        MainActivity.contentOptionButton.performClick();
        Activity wizard = AppHost.next(3000);
        AppHost.settle(500);
        othersInWizard(wizard);
        return wizard;
    }

    /** "Others" in the wizard's who-to-watch row, then its user list. */
    private static void othersInWizard(Activity wizard) throws Exception {
        Seen.tap(wizard.findViewById(R.id.ll_selectusertab));
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.v_others));
        AppHost.settle(1500);
        Seen.tap(wizard.findViewById(R.id.btn_userlist));
    }

    /** In the page's user list, Organisation structure, this division ticked, then Select. */
    private static void pickDivision(Activity page, String division) throws Exception {
        Seen.tap(page.findViewById(R.id.btn_attn_orgstructure));
        AppHost.settle(1500);
        View tree = page.findViewById(R.id.v_orgstructure_page);
        Seen.tap(ProfileSettingsTest.treeRow(tree, division).findViewById(R.id.cb_orgstructure));
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(1500);
    }

    @Test
    public void divisionPickedAfterADeclinedRetryListsItsStaff() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        server.stop(); // the phone loses its connection: the user list's first load fails, its retry declined
        othersList(edit);
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        server = StubServer.fresh(); // back again: a division picked lists its staff
        pickDivision(edit, "Warehouse");
        assertTrue(listed(edit.findViewById(R.id.lv_userlist)).contains("Carol Wong"));
        edit.finish();
        AppHost.settle(300);
        // the same in the wizard's user list
        server.stop();
        Activity wizard = wizardsUserList();
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative));
        server = StubServer.fresh();
        pickDivision(wizard, "Warehouse");
        assertTrue(listed(wizard.findViewById(R.id.lv_userlist)).contains("Carol Wong"));
    }

    /** Declines every retry a failed load offers (the user list's and the organisation tree's), as a person taps No on each. */
    private static void declineRetries() {
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing()) Seen.tap(d.findViewById(R.id.btn_negative));
        }
    }

    @Test
    public void userListsStopLoadingAndSearchAfterADeclinedRetry() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        server.stop(); // the phone loses its connection: the user list's first load fails, its retry declined
        othersList(edit);
        declineRetries();
        assertTrue(edit.findViewById(R.id.lv_userlist).isEnabled()); // the list takes taps again
        server = StubServer.fresh();
        edit.finish();
        AppHost.settle(1500); // the monitoring list, shown again, reloads
        // the same in the wizard's user list, where a search then lists its matches
        server.stop();
        Activity wizard = wizardsUserList();
        declineRetries();
        server = StubServer.fresh();
        Seen.view((SearchView) wizard.findViewById(R.id.sv_attn)).setQuery("Bob", true);
        AppHost.settle(1500);
        assertEquals(Arrays.asList("Bob Lee"), listed(wizard.findViewById(R.id.lv_userlist)));
    }

    /** Scrolls the list to its last row, where it comes to rest. */
    private static void scrollToEnd(ListView list) throws Exception {
        Seen.row(list, list.getCount() - 1);
        Shadows.shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(1500);
    }

    /** In the page's full user list (a page of 150 and the rest), the second page fails offline, its retry declined; back
     *  online, the next scroll to the end lists that page, down to the last of the staff. */
    private void secondPageDeclinedThenListed(Activity page) throws Exception {
        ListView users = page.findViewById(R.id.lv_userlist);
        server.stop();
        scrollToEnd(users);
        declineRetries();
        server = StubServer.fresh();
        ClockingJobsTest.moreStaff(server, 150);
        scrollToEnd(users);
        assertEquals("Staff 150", Seen.text(Seen.row(users, users.getCount() - 1).findViewById(R.id.tv_memouserlist_name)));
    }

    @Test
    public void userListsPageDeclinedOfflineIsListedBackOnline() throws Exception {
        ClockingJobsTest.moreStaff(server, 150);
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        othersList(edit);
        secondPageDeclinedThenListed(edit);
        edit.finish();
        AppHost.settle(1500);
        Activity wizard = wizardsUserList();
        AppHost.settle(1500);
        secondPageDeclinedThenListed(wizard);
    }

    @Test
    public void divisionsStaffSelectedOfflineAreListedOnTryAgain() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        othersList(edit);
        pickDivision(edit, "Warehouse");
        Seen.tap(edit.findViewById(R.id.cb_select_all)); // all of Warehouse
        server.stop(); // Select loads the division's staff offline: it fails, Try again once back
        Seen.tap(edit.findViewById(R.id.btn_user_select));
        AppHost.settle(1500);
        server = StubServer.fresh();
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        AppHost.settle(1500);
        assertTrue(String.valueOf(AppHost.visibleTexts(edit)), AppHost.visibleTexts(edit).contains("Erin Lim"));
    }

    /** Closes the cannot-find-host message, as a person taps its button. */
    private static void closeCantFindHost() {
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
    }

    @Test
    public void userListsWhoseLoadFoundNoServerHostTakeTapsAndASearch() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        main.getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        Activity edit = firstRule(main); // its pages' requests, the user list's among them, cannot find their host
        othersList(edit);
        AppHost.settle(1500);
        closeCantFindHost();
        assertTrue(edit.findViewById(R.id.lv_userlist).isEnabled()); // the list takes taps again
        edit.finish();
        AppHost.settle(1500);
        // the same in the wizard's user list, where a search then asks the server again, and is told so again
        Activity wizard = wizardsUserList();
        AppHost.settle(1500);
        closeCantFindHost();
        assertTrue(wizard.findViewById(R.id.lv_userlist).isEnabled());
        Seen.view((SearchView) wizard.findViewById(R.id.sv_attn)).setQuery("Bob", true);
        AppHost.settle(1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ruleWhoseSubmitFoundNoServerHostCanBeSubmittedAgain() throws Exception {
        monitoring().getSharedPreferences("MobileTimeTec", 0).edit().putString("ip", "nohost.invalid").commit();
        Activity wizard = addRuleInWizard("Front desk", 8, 9, 30); // its submit cannot find the server's host
        closeCantFindHost();
        assertTrue(wizard.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void divisionPickedInTheWizardsUserListListsItsStaffAlone() throws Exception {
        monitoring();
        Activity wizard = wizardsUserList();
        ListView users = wizard.findViewById(R.id.lv_userlist);
        pickDivision(wizard, "Warehouse");
        assertEquals(Arrays.asList("Carol Wong", "Erin Lim"), listed(users));
        pickUsers(users, "Carol Wong");
        // Warehouse ticked off again: none picked, the whole list is back, Carol still ticked
        pickDivision(wizard, "Warehouse");
        assertEquals(6, listed(users).size());
        assertEquals(Arrays.asList("Carol Wong"), ticked(users));
        Seen.tap(wizard.findViewById(R.id.btn_user_select));
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(wizard).contains("Carol Wong"));
    }

    @Test
    public void wizardsUserListOpenedAgainKeepsEachPickOnce() throws Exception {
        monitoring();
        Activity wizard = wizardsUserList();
        pickUsers(wizard.findViewById(R.id.lv_userlist), "Bob Lee");
        Seen.tap(wizard.findViewById(R.id.btn_user_select));
        AppHost.settle(300);
        // opened again: Bob is still the one pick, and Select lists him once
        othersInWizard(wizard);
        assertEquals("1 selected", Seen.text(SubContentActivity.titleView));
        assertEquals(Arrays.asList("Bob Lee"), ticked(wizard.findViewById(R.id.lv_userlist))); // listed again, ticked
        Seen.tap(wizard.findViewById(R.id.btn_user_select));
        AppHost.settle(300);
        List<String> summary = AppHost.visibleTexts(wizard);
        assertEquals(String.valueOf(summary), 1, java.util.Collections.frequency(summary, "Bob Lee"));
    }

    @Test
    public void ruleOpenedFromTheListIsEditedAndSaved() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        EditText description = Seen.view(edit.findViewById(R.id.et_description_edit));
        assertEquals("Front desk", description.getText().toString());
        description.setText("Reception");
        Seen.tap(SubContentActivity.img_option);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        for (int i = 0; i < 50 && !rule.get("Description").getAsString().equals("Reception"); i++) AppHost.settle(100);
        assertEquals("Reception", rule.get("Description").getAsString());
        assertEquals("1", status(rule));
        assertEquals("Alice Tan", rule.get("UserListDetails").getAsString()); // still watches whom it watched
        assertEquals(1, server.store.array("monitoringRules").size());
        // gina's default rule, from her first sign-in, watches every clocking: its start time opens the time picker
        MainActivity ginas = CheckpointTest.signInAgain(main, "gina");
        ginas.switchScreen(6, 0);
        AppHost.settle(1000);
        Activity hers = firstRule(ginas);
        Seen.tap(hers.findViewById(R.id.ll_attnmonitoring_edit));
        Seen.tap(hers.findViewById(R.id.ll_starttime_edit));
        TimePicker start = Seen.view(ShadowDialog.getLatestDialog().findViewById(R.id.time_picker));
        // a new start time sets the end row back to its hint
        start.setHour(7);
        start.setMinute(30);
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive));
        assertEquals("End time", Seen.text((TextView) hers.findViewById(R.id.tv_endtime_edit)));
    }

    @Test
    public void checkTimeIsPickedFreelyInTheWizardAndOnTheEditPage() throws Exception {
        MainActivity main = monitoring();
        // every clocking from 08:00 to 18:00, checked at 14:00, over two hours past that start
        addRuleInWizard("Afternoon check", 8, 14, 0);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        assertEquals("14:00", rule.get("CheckkAtTime").getAsString());
        Activity edit = firstRule(main);
        Seen.tap(edit.findViewById(R.id.ll_attnmonitoring_edit));
        pickTime(edit.findViewById(R.id.ll_checkat_edit), 16, 30);
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("CheckkAtTime").getAsString().equals("14:00"); i++) AppHost.settle(100);
        assertEquals("16:30", rule.get("CheckkAtTime").getAsString());
    }

    @Test
    public void staffPickedInTheWizardAreWatchedByTheNewRule() throws Exception {
        monitoring();
        addRuleInWizard("Stock take on Friday.", "Warehouse", 8, 9, 30, "Bob Lee");
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        assertEquals("Bob Lee", rule.get("UserListDetails").getAsString());
        // the message goes to them from the picked day until the picked end, two days on
        assertEquals("Stock take on Friday.", rule.get("CustomizeMessage").getAsString());
        assertEquals(java.time.LocalDate.parse(rule.get("CustomizeMessageSendFromDate").getAsString()).plusDays(2).toString(),
                rule.get("CustomizeMessageSendTillDate").getAsString());
    }

    @Test
    public void staffPickedOnTheRuleEditPageAreWatchedByTheRule() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Front desk", 8, 9, 30);
        Activity edit = firstRule(main);
        // whom to watch: others, picked from the user list
        othersList(edit);
        pickUsers(edit.findViewById(R.id.lv_userlist), "Bob Lee", "Carol Wong");
        Seen.tap(edit.findViewById(R.id.btn_user_select));
        AppHost.settle(300);
        assertTrue(AppHost.visibleTexts(edit).contains("Carol Wong"));
        Seen.tap(SubContentActivity.img_option);
        JsonObject rule = server.store.array("monitoringRules").get(0).getAsJsonObject();
        for (int i = 0; i < 50 && rule.get("UserList").getAsString().equals("E001"); i++) AppHost.settle(100);
        assertEquals("Bob Lee, Carol Wong", rule.get("UserListDetails").getAsString());
        // the rule's notifications page, from its edit page (saving closed it; the list reloads): back from its list closes it
        ListView rules = main.findViewById(R.id.lv_clockin_monitoring_list);
        for (int i = 0; i < 50 && rules.getAdapter().getCount() == 0; i++) AppHost.settle(100);
        Activity again = firstRule(main);
        Seen.tapIcon(SubContentActivity.img_suboption);
        Activity sent = AppHost.next(3000);
        AppHost.settle(500);
        sent.onBackPressed();
        assertTrue(sent.isFinishing());
        // the rule's users show ticked in the list, so a tap on Carol removes her
        othersList(again);
        pickUsers(again.findViewById(R.id.lv_userlist), "Carol Wong");
        Seen.tap(again.findViewById(R.id.btn_user_select));
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("UserList").getAsString().equals("102,103"); i++) AppHost.settle(100);
        assertEquals("102", rule.get("UserList").getAsString());
        // "Only me" then watches the signed-in user alone
        AppHost.settle(1000);
        Activity last = firstRule(main);
        Seen.tap(last.findViewById(R.id.ll_selectusertab_edit));
        // the chooser shows both choices with their labels, "Only me" beside the user's icon
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("Only me", Seen.text((TextView) chooser.findViewById(R.id.tv_onlyme)));
        assertEquals("Others", Seen.text((TextView) chooser.findViewById(R.id.tv_others)));
        Seen.tap(chooser.findViewById(R.id.v_onlyme));
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("UserList").getAsString().equals("102"); i++) AppHost.settle(100);
        assertEquals("Alice Tan", rule.get("UserListDetails").getAsString());
        // Select all ticks every listed user
        AppHost.settle(1000);
        Activity all = firstRule(main);
        othersList(all);
        Seen.tap(all.findViewById(R.id.selectall_user));
        ListView users = all.findViewById(R.id.lv_userlist);
        assertEquals(7, users.getCount()); // the Select all row and six staff
        assertEquals(6, ticked(users).size());
        assertEquals("6 selected", Seen.text(SubContentActivity.titleView));
        pickUsers(users, "Bob Lee"); // unticked after Select all, Bob is left out
        // a search lists the matches alone (Bob Lee, Carol Wong, Fay Ong, Demo User), ticked as before
        Seen.view((SearchView) all.findViewById(R.id.sv_attn)).setQuery("o", true);
        AppHost.settle(1500);
        assertEquals(4, users.getCount());
        assertEquals(Arrays.asList("Carol Wong", "Fay Ong", "Demo User"), ticked(users));
        // Select lists each user once; the list opened again shows them ticked; the save (on) watches them all
        Seen.tap(all.findViewById(R.id.btn_user_select));
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(all).contains("Users selected (5)"));
        othersList(all);
        assertEquals(Arrays.asList("Carol Wong", "Fay Ong", "Demo User"), ticked(users)); // the search "o" still on
        // its Organisation structure shows the divisions' tree
        Seen.tap(all.findViewById(R.id.btn_attn_orgstructure));
        AppHost.settle(1500);
        assertTrue(AppHost.visibleTexts(all).contains("Warehouse (2)"));
        Seen.tap(all.findViewById(R.id.v_orgstructure_page).findViewById(R.id.btn_orgstruc_select)); // none picked
        AppHost.settle(1500);
        Seen.tap(all.findViewById(R.id.btn_user_select));
        AppHost.settle(1500);
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("UserList").getAsString().equals("101"); i++) AppHost.settle(100);
        assertEquals("Carol Wong, Erin Lim, Fay Ong, Gina Rahman, Demo User", rule.get("UserListDetails").getAsString()); // those shown ticked
        // Organisation structure → Warehouse → Select lists Warehouse's staff alone
        AppHost.settle(1000);
        Activity org = firstRule(main);
        othersList(org);
        Seen.tap(org.findViewById(R.id.btn_attn_orgstructure));
        AppHost.settle(1500);
        View tree = org.findViewById(R.id.v_orgstructure_page);
        Seen.tap(ProfileSettingsTest.treeRow(tree, "Warehouse").findViewById(R.id.cb_orgstructure));
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        AppHost.settle(1500);
        assertEquals(Arrays.asList("Carol Wong", "Erin Lim"), listed(org.findViewById(R.id.lv_userlist)));
        // Select all there, Erin unticked: the summary adds Warehouse's Carol to the users picked before, and so does the save
        Seen.tap(org.findViewById(R.id.selectall_user));
        pickUsers(org.findViewById(R.id.lv_userlist), "Erin Lim");
        Seen.tap(org.findViewById(R.id.btn_user_select));
        AppHost.settle(1500);
        List<String> summary = AppHost.visibleTexts(org);
        assertTrue(String.valueOf(summary), summary.contains("Users selected (4)") && summary.contains("Carol Wong"));
        Seen.tap(SubContentActivity.img_option);
        for (int i = 0; i < 50 && rule.get("UserListDetails").getAsString().contains("Erin"); i++) AppHost.settle(100);
        assertEquals("Demo User, Fay Ong, Gina Rahman, Carol Wong", rule.get("UserListDetails").getAsString());
    }

    @Test
    public void ruleWhoseCheckTimePassedNotifiesOfWhoHasNotClocked() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Morning check", 0, 0, 0);
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        List<NotificationItem> rows = rows(main);
        assertEquals(String.valueOf(server.store.array("monitoringRules")), 1, rows.size());
        assertEquals("1 of the staff you watch had not clocked by 00:00.", rows.get(0).message);
        openTab(main, 1);
        Seen.tapRow(main.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(1000);
        List<String> texts = AppHost.visibleTexts(main);
        assertTrue(String.valueOf(texts), texts.contains("Alice Tan"));
        Seen.view(main.findViewById(R.id.ll_monitoringlistdetails));
        // the same notice opened from its push message lists the staff too
        texts = AppHost.visibleTexts(pushTapped(main, stored("101").get(0)));
        assertTrue(String.valueOf(texts), texts.contains("Alice Tan"));
        // once a day
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        assertEquals(1, stored("101").size());
        // the rule's own notifications, from its edit page
        main.switchScreen(6, 0);
        AppHost.settle(1000);
        firstRule(main);
        Seen.tapIcon(SubContentActivity.img_suboption);
        Activity ofRule = AppHost.next(3000);
        AppHost.settle(1500);
        assertEquals(1, ((ListView) ofRule.findViewById(R.id.lv_notificationList)).getAdapter().getCount());
        Seen.row(ofRule.findViewById(R.id.lv_notificationList), 0);
    }

    @Test
    public void noticeTappedInTheSearchedNoticesOfARuleOpensThatNotice() throws Exception {
        MainActivity main = monitoring();
        addRuleInWizard("Morning check", 0, 0, 0);
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        // a later notice of the same rule names bob, so it lists above the one naming admin
        JsonObject first = stored("101").get(0);
        JsonObject later = server.store.addNotification("101", "2", "4", "0", "Morning check", "Bob Lee had not clocked by 00:00.");
        for (String k : new String[]{"ruleId", "isUser", "MessageUserUponArrival", "CompanyID", "UserUID"}) later.add(k, first.get(k));
        later.addProperty("UserUIDList", "E002");
        main.switchScreen(6, 0);
        AppHost.settle(1000);
        firstRule(main);
        Seen.tapIcon(SubContentActivity.img_suboption);
        Activity ofRule = AppHost.next(3000);
        AppHost.settle(1500);
        Seen.view((SearchView) ofRule.findViewById(R.id.sv_notification)).setQuery("staff", true);
        AppHost.settle(300);
        Seen.tapRow(ofRule.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(1000);
        List<String> texts = AppHost.visibleTexts(ofRule);
        assertTrue(String.valueOf(texts), texts.contains("Alice Tan") && !texts.contains("Bob Lee"));
    }

    @Test
    public void pushMessageOfAStoredNotificationOpensItsPage() throws Exception {
        JsonObject memo = server.store.addNotification("102", "1", "3", "0", "Payslips", "December payslips are out.");
        memo.addProperty("MemoSender", "*@Alice Tan|admin|E001||101@*");
        memo.addProperty("MemoReceiver", "[{\"UID\":\"E002\",\"Name\":\"Bob Lee\"}]");
        Activity page = pushTapped(SignIn.mainScreen("bob", "Staff123"), memo);
        assertTrue(String.valueOf(page), page instanceof DetailsViewActivity);
        assertEquals("December payslips are out.", Seen.text(page.findViewById(R.id.v_memodetail_page).findViewById(R.id.tv_message)));
    }

    @Test
    public void memoOpensInTheArabicPagesFromTheInboxAndFromAPush() throws Exception {
        JsonObject memo = server.store.addNotification("102", "1", "3", "0", "Payslips", "December payslips are out.");
        memo.addProperty("MemoSender", "*@Alice Tan|admin|E001||101@*");
        memo.addProperty("MemoReceiver", "[{\"UID\":\"E002\",\"Name\":\"Bob Lee\"}]");
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("bob", "Staff123"));
        main.switchScreen(7, 0);
        AppHost.settle(1000);
        main.onBackPressed(); // home: the Arabic pages start hidden as the English ones do
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
        main.switchScreen(7, 0);
        AppHost.settle(1500);
        openTab(main, 0);
        Seen.tapRow(main.findViewById(R.id.lv_notificationList), 0);
        AppHost.settle(500);
        View page = main.findViewById(R.id.v_memodetail_page_ar);
        assertEquals("December payslips are out.", ((TextView) page.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(AppHost.visibleTexts(main).contains("Alice Tan"));
        main.startActivity(new Intent(main, DetailsViewActivity.class).putExtra("isgcmnotification", true)
                .putExtra("gcmService_messageid", memo.get("message_id").getAsString()).putExtra("gcmService_groupid", "1"));
        Activity push = AppHost.next(3000);
        AppHost.settle(1500);
        page = push.findViewById(R.id.v_memodetail_page_ar);
        assertEquals("December payslips are out.", ((TextView) page.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void messageSentFromABirthdayNotificationsPageReachesBobsInbox() throws Exception {
        // admin's birthday notification names bob, with the wish the page offers to send him
        JsonObject birthday = server.store.addNotification("101", "1", "1", "1", "Birthday", "Bob Lee has a birthday today.");
        birthday.addProperty("isUser", "False");
        birthday.addProperty("OthersEmployeeName", "*@Bob Lee|E002|E002||False|Happy+birthday%2C+Bob%21@*");
        Activity page = pushTapped(SignIn.mainScreen("admin", "Admin123"), birthday);
        ListView staff = page.findViewById(R.id.lv_notification_detail);
        assertEquals(1, staff.getAdapter().getCount());
        View row = Seen.row(staff, 0);
        assertEquals("Bob Lee", Seen.text(row.findViewById(R.id.tv_record_name)));
        Seen.tap(row.findViewById(R.id.btn_record_send));
        for (int i = 0; i < 50 && stored("102").isEmpty(); i++) AppHost.settle(100);
        JsonObject wish = stored("102").get(0);
        assertEquals("Happy birthday, Bob!", wish.get("message").getAsString());
        assertEquals("Birthday", wish.get("subject").getAsString());
        AppHost.settle(300);
        // the wish is sent once: the row's button now reads sent and is off
        row = staff.getAdapter().getView(0, null, staff);
        assertFalse(row.findViewById(R.id.btn_record_send).isEnabled());

        otherPhone();
        MainActivity main = inbox("bob", "Staff123");
        List<NotificationItem> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals("Happy birthday, Bob!", rows.get(0).message);
    }

    /** A birthday notice for bob in admin's inbox, opened: the staff list of its detail page. */
    private ListView inboxBirthdayStaff() throws Exception {
        // the marker's second field is its own reference id, not bob's uid
        JsonObject birthday = server.store.addNotification("101", "1", "1", "1", "Birthday", "Bob Lee has a birthday today.");
        birthday.addProperty("isUser", "False");
        birthday.addProperty("OthersEmployeeName", "*@Bob Lee|7|E002||False|Happy+birthday%2C+Bob%21@*");
        MainActivity main = inbox("admin", "Admin123");
        openTab(main, 0);
        int at = 0;
        while (!rows(main).get(at).title.equals("Birthday")) at++;
        Seen.tapRow(main.findViewById(R.id.lv_notificationList), at);
        AppHost.settle(500);
        return main.findViewById(R.id.v_notificationdetail_page).findViewById(R.id.lv_notification_detail);
    }

    @Test
    public void wishSentFromTheInboxsBirthdayNotificationMarksItsRowSent() throws Exception {
        ListView staff = inboxBirthdayStaff();
        Seen.tap(Seen.row(staff, 0).findViewById(R.id.btn_record_send));
        for (int i = 0; i < 50 && stored("102").isEmpty(); i++) AppHost.settle(100);
        AppHost.settle(300);
        assertFalse(staff.getAdapter().getView(0, null, staff).findViewById(R.id.btn_record_send).isEnabled());
    }

    /** Taps the first row's send button while the phone is offline, and try again once it is back: the wish bob gets. */
    private String wishResentAfterAFailedSend(ListView staff) throws Exception {
        server.stop(); // the phone loses its connection
        Seen.tap(Seen.row(staff, 0).findViewById(R.id.btn_record_send));
        AppHost.settle(1000);
        server = StubServer.fresh(); // and has it again
        Seen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        for (int i = 0; i < 50 && stored("102").isEmpty(); i++) AppHost.settle(100);
        return stored("102").get(0).get("message").getAsString();
    }

    /** A monitoring rule's notice to admin that Alice Tan had not clocked, as the stub files it. */
    private JsonObject aliceNotClockedNotice() {
        JsonObject notice = server.store.addNotification("101", "2", "4", "0", "Morning check", "1 of the staff you watch had not clocked by 00:00.");
        notice.addProperty("isUser", "False");
        notice.addProperty("MessageUserUponArrival", "False");
        notice.addProperty("CompanyID", "C100");
        notice.addProperty("UserUID", "E001");
        notice.addProperty("UserUIDList", "E001");
        return notice;
    }

    @Test
    public void monitoringListThatFailsToLoadOffersToTryAgain() throws Exception {
        JsonObject notice = aliceNotClockedNotice();
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Activity page;
        synchronized (server.store) { // the stub answers the notice once its page is open
            page = pushTapped(main, notice);
        }
        Thread.sleep(1500); // the notice arrives
        server.stop(); // and the phone loses its connection before its list is asked for
        AppHost.settle(1500);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry != null && retry.isShowing());
        server = StubServer.fresh(); // the connection is back
        aliceNotClockedNotice();
        Seen.tap(retry.findViewById(R.id.btn_positive));
        AppHost.settle(1500);
        List<String> texts = AppHost.visibleTexts(page);
        assertTrue(String.valueOf(texts), texts.contains("Alice Tan"));
    }

    @Test
    public void wishResentFromABirthdayNotificationsPageArrivesAsWritten() throws Exception {
        JsonObject birthday = server.store.addNotification("101", "1", "1", "1", "Birthday", "Bob Lee has a birthday today.");
        birthday.addProperty("isUser", "False");
        birthday.addProperty("OthersEmployeeName", "*@Bob Lee|E002|E002||False|Happy+birthday%2C+Bob%21@*");
        Activity page = pushTapped(SignIn.mainScreen("admin", "Admin123"), birthday);
        assertEquals("Happy birthday, Bob!", wishResentAfterAFailedSend(page.findViewById(R.id.lv_notification_detail)));
    }

    @Test
    public void wishResentFromTheInboxArrivesAsWritten() throws Exception {
        assertEquals("Happy birthday, Bob!", wishResentAfterAFailedSend(inboxBirthdayStaff()));
    }

    @Test
    public void inboxPagesThirtyAtATimeAndTabsFilterByGroup() throws Exception {
        for (int i = 1; i <= 35; i++) server.store.addNotification("102", "1", "3", "0", "Notice " + i, "Notice number " + i);
        server.store.addNotification("102", "2", "5", "0", "Clocking", "You clocked in.");
        server.store.addNotification("101", "1", "3", "0", "Not for bob", "Only admin reads this.");
        MainActivity main = inbox("bob", "Staff123");
        assertEquals(30, rows(main).size());
        ListView list = main.findViewById(R.id.lv_notificationList);
        AbsListView.OnScrollListener scroll = Shadows.shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, 31, 31);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppHost.settle(1500);
        assertEquals(36, rows(main).size());
        for (NotificationItem n : rows(main)) assertFalse(n.title, n.title.equals("Not for bob"));
    }

    @Test
    public void aNameAfterTheLinkOfANoticeIsTheNameMarked() throws Exception {
        // a notice that names a staff member after its link, in gina's Approval tab
        JsonObject notice = server.store.addNotification("108", "11", "40", "0", "Face enrollment",
                "<%#>Open the enrollment page<%#> to enrol *@Bob Lee|bob|E002||102@*");
        notice.addProperty("EnrollmentLink", "https://www.trial.example/enrollment");
        MainActivity main = inbox("gina", "Staff123");
        openTab(main, 4); // Approval
        List<NotificationItem> rows = rows(main);
        int row = 0;
        while (!rows.get(row).title.equals("Face enrollment") || !rows.get(row).message.contains("Bob Lee")) row++;
        TextView message = Seen.row(main.findViewById(R.id.lv_notificationList), row).findViewById(R.id.message);
        assertEquals("Open the enrollment page to enrol Bob Lee", Seen.text(message));
        Spanned text = (Spanned) message.getText();
        List<String> marked = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            marked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        java.util.Collections.sort(marked);
        assertEquals(List.of("Bob Lee", "Open the enrollment page"), marked);
    }

    @Test
    public void staffsChangeRequestTabListsOnlyTheirChangeRequests() throws Exception {
        server.store.addNotification("102", "4", "14", "0", "Change request", "Your new phone number was saved.");
        server.store.addNotification("102", "1", "3", "0", "Notice", "The office is closed on Friday.");
        MainActivity main = inbox("bob", "Staff123");
        ListView tabs = main.findViewById(R.id.listview_notification);
        // bob's tabs have no system update: change request is the third
        assertEquals(main.getString(R.string.changerequest), tabs.getItemAtPosition(2));
        Seen.tapRow(tabs, 2);
        AppHost.settle(1500);
        List<NotificationItem> rows = rows(main);
        assertEquals(1, rows.size());
        assertEquals("Your new phone number was saved.", rows.get(0).message);
        main.onBackPressed(); // back to the tabs
        assertEquals(main.menuAdapter.getGroup(7), main.contentTitleView.getText().toString());
    }

    @Test
    public void backFromTheArabicWizardsFirstStepClosesIt() throws Exception {
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("admin", "Admin123"));
        main.switchScreen(6, 0);
        AppHost.settle(1000);
        MainActivity.contentOptionButton.performClick();
        Activity wizard = AppHost.next(3000);
        AppHost.settle(500);
        wizard.onBackPressed(); // its Arabic selection pages start hidden as the English ones do
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void wizardsExampleLinkShowsTheNotificationGuide() throws Exception {
        monitoring();
        MainActivity.contentOptionButton.performClick();
        Activity wizard = AppHost.next(3000);
        AppHost.settle(500);
        TextView link = wizard.findViewById(R.id.tv_notifyuser_title);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertTrue(text.toString(), text.toString().startsWith(wizard.getString(R.string.msg_notifyuser)));
        spans[0].onClick(link);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ViewPager pages = guide.findViewById(R.id.pager_guide);
        assertTrue(pages.getAdapter().getCount() > 1);
        guide.dismiss();
        wizard.onBackPressed(); // from the wizard's first step: closed
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void notificationsPickedInSelectionModeAreDeleted() throws Exception {
        server.store.addNotification("102", "1", "3", "0", "Old notice", "Not needed any more.");
        server.store.addNotification("102", "1", "3", "0", "Expired", "Out of date.");
        JsonObject keep = server.store.addNotification("102", "1", "3", "0", "Keep", "Still needed.");
        keep.addProperty("MemoSender", "*@Alice Tan|admin|E001||101@*");
        keep.addProperty("MemoReceiver", "[{\"UID\":\"E002\",\"Name\":\"Bob Lee\"}]");
        MainActivity main = inbox("bob", "Staff123");
        openTab(main, 0);
        ListView list = main.findViewById(R.id.lv_notificationList);
        List<NotificationItem> rows = rows(main);
        int kept = 0;
        while (!rows.get(kept).title.equals("Keep")) kept++;
        // a finger's long press picks a row and starts the selection mode, a tap picks another; delete removes both
        Seen.longPressRow(list, kept == 0 ? 1 : 0);
        Seen.tapRow(list, kept == 2 ? 1 : 2);
        assertEquals("2 selected", Seen.text(main.findViewById(R.id.action_bar_title)));
        Seen.tap(main.findViewById(R.id.delete));
        for (int i = 0; i < 50 && stored("102").size() == 3; i++) AppHost.settle(100);
        assertEquals(1, stored("102").size());
        assertEquals("Keep", stored("102").get(0).get("subject").getAsString());
        AppHost.settle(500);
        assertEquals(1, rows(main).size());
        // a tap opens the one left
        Seen.tapRow(list, 0);
        AppHost.settle(500);
        assertEquals("Still needed.", Seen.text(main.findViewById(R.id.v_memodetail_page).findViewById(R.id.tv_message)));
    }

    @Test
    public void selectAllInSelectionModePicksAndDeletesEveryNotification() throws Exception {
        server.store.addNotification("102", "1", "3", "0", "Old notice", "Not needed any more.");
        server.store.addNotification("102", "1", "3", "0", "Expired", "Out of date.");
        server.store.addNotification("102", "1", "3", "0", "Moved", "The office moved.");
        MainActivity main = inbox("bob", "Staff123");
        openTab(main, 0);
        Seen.longPressRow(main.findViewById(R.id.lv_notificationList), 0);
        Seen.tap(main.findViewById(R.id.selectall));
        assertEquals("3 selected", Seen.text(main.findViewById(R.id.action_bar_title)));
        Seen.tap(main.findViewById(R.id.delete));
        for (int i = 0; i < 50 && !stored("102").isEmpty(); i++) AppHost.settle(100);
        assertEquals(0, stored("102").size());
    }
}
