/*
 * Robolectric tests that drive the app's profile, photo, settings, staff-contact, handbook,
 * issue-report, work-rate and cloud-report screens against a server started in process, asserting
 * on both the shown views and the server's JSON store. Before each test, serve() starts the
 * server, snapshots its store and grants storage and camera permissions; after each test,
 * restoreStore() writes that snapshot back, so one test's edits never reach the next. Most tests
 * sign in, reach a screen through tapMenu or an intent, then poll with AppHost.settle until views
 * or store values change. The waiting helpers (waitForText, waitForRow, waitFor) all poll in 100
 * ms steps and then assert or return the last result.
 */
package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;
import android.widget.Spinner;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ProfileEditFragment;
import com.pelvedor.timetecandroid.fragment.ProfileFragment;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.object.TaskRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import stubserver.StubServer;

/** Profile, photo, settings, staff contacts, handbook, help, work rate, reports, org trees. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    /**
     * The server the current test talks to; a test may replace it with a fresh one, and
     * restoreStore then works on that replacement's store.
     */
    private StubServer server;

    /**
     * A deep copy of the store's data taken before the test, so changes the test makes to the live
     * data cannot reach it.
     */
    private JsonObject saved;

    /**
     * Runs before every test: starts the app's server, keeps the store snapshot, and grants the
     * permissions that the photo, gallery and screenshot flows check, so they open without a
     * prompt.
     */
    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
        // deepCopy is needed because tests edit nested objects in place, such as a profile's
        // fields or a section's template; a shallow copy would share them and restore the edits.
        saved = server.store.data().deepCopy();
        // One test later denies WRITE_EXTERNAL_STORAGE again to reach the permission prompt; every
        // other test relies on all three being granted here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Puts the store back as the test found it (profiles, passwords, settings, language …). */
    @After
    public void restoreStore() {
        // The lock matches the one the handling-delay test holds, so the reset cannot interleave
        // with the server's own use of the store.
        synchronized (server.store) {
            JsonObject data = server.store.data();
            // Removing over a copy of the key set avoids changing the set while iterating it; keys
            // a test added are removed too, not only the ones it changed.
            for (String key : new ArrayList<>(data.keySet())) data.remove(key);
            // The entries are put back from the snapshot as they are, so the snapshot's elements
            // themselves become the live data.
            for (Map.Entry<String, JsonElement> e : saved.entrySet()) data.add(e.getKey(), e.getValue());
        }
    }

    /** Waits until the activity shows the text, or fails with what it shows. */
    private static List<String> waitForText(Activity a, String text) throws Exception {
        // Up to 60 polls of 100 ms each, about six seconds, reading only the texts AppHost reports
        // as visible each time.
        List<String> shown = AppHost.visibleTexts(a);
        for (int i = 0; i < 60 && !shown.contains(text); i++) {
            AppHost.settle(100);
            shown = AppHost.visibleTexts(a);
        }
        // The failure message lists everything that was shown, which makes a renamed label easy to
        // spot.
        assertTrue(text + " not in " + shown, shown.contains(text));
        return shown;
    }

    /** The profile page, opened as the drawer's photo opens it. */
    private static Fragment openProfile(MainActivity main) throws Exception {
        // navUserPhoto is a static field on MainActivity, so this click reaches the drawer photo
        // of whichever main screen is current.
        MainActivity.navUserPhoto.performClick();
        AppHost.settle(300);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // The fragment found in frame_main after the click must be a ProfileFragment; anything
        // else fails with that fragment's description.
        assertTrue(String.valueOf(f), f instanceof ProfileFragment);
        return f;
    }

    /** The texts of every row the profile list binds, section by section (a screen shows only some at a time). */
    private static List<String> profileRows(Activity a) {
        // Rows are asked from the adapter rather than read from the list's children, so rows
        // scrolled off screen or in collapsed groups are still counted.
        ExpandableListView list = a.findViewById(R.id.profile_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Each group view and then each of its child views is built fresh with no convertView,
            // and its visible texts are appended in that order.
            texts(adapter.getGroupView(g, false, null, list), out);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) texts(adapter.getChildView(g, c, false, null, list), out);
        }
        return out;
    }

    /**
     * Walks a view tree depth first and appends the text of every visible TextView whose text is
     * not empty.
     */
    private static void texts(View v, List<String> out) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped along with its whole
        // subtree, so hidden labels never count as shown.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // A TextView that is also a ViewGroup would add its own text and then its children's
        // texts.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Same polling as waitForText, but over profileRows and capped at 50 polls (about five
     * seconds), since the profile list binds rows that may not all be on screen.
     */
    private static List<String> waitForRow(Activity a, String text) throws Exception {
        List<String> rows = profileRows(a);
        for (int i = 0; i < 50 && !rows.contains(text); i++) {
            AppHost.settle(100);
            rows = profileRows(a);
        }
        assertTrue(text + " not in " + rows, rows.contains(text));
        return rows;
    }

    @Test
    public void profileShowsTheUsersSections() throws Exception {
        // The admin login's profile is the one expected to hold the head-office employment and the
        // university row.
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        openProfile(main);
        // Waiting for the phone row comes first, because the sections arrive from the server after
        // the fragment is attached.
        List<String> rows = waitForRow(main, "+60 12-300 1001");
        assertTrue(rows.toString(), rows.containsAll(List.of("Personal details", "Full name", "Alice Tan", "Employment", "Head Office",
                "Education", "University of Malaya")));
        assertEquals("Alice Tan", Seen.text(main.findViewById(R.id.tv_profile_fullname)));
        // Besides the adapter's rows, the row actually drawn in the list is checked, so a binding
        // that only exists in the adapter would fail here.
        List<String> drawn = new ArrayList<>();
        texts(Seen.row(main.findViewById(R.id.profile_expandable_list_view), 3), drawn); // personal details' third row
        assertTrue(drawn.toString(), drawn.contains("+60 12-300 1001"));
        // Group key 0 is tapped with no child, which returns the drawer to its first page and
        // leaves the profile fragment.
        tapMenu(main, 0, -1); // home: the profile page is left
    }

    /** Leaves a sub page for good: the phone ends it, its page with it (a profile page keeps its rows until then). */
    private static void close(Activity a) throws Exception {
        // finish() alone does not destroy the activity under Robolectric; the settle lets the
        // looper run so the page and its rows are released before the next step.
        a.finish();
        AppHost.settle(100);
    }

    /** Taps a view a few seconds on, past the screens' guard against repeated taps. */
    private static void tapLater(View v) {
        // Advancing the main looper's clock by three seconds makes the tap land after any debounce
        // window that started from an earlier tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        v.performClick();
    }

    /** The profile page as the dashboard's profile card opens it. */
    private static Activity openProfilePage(Activity from) throws Exception {
        // The "parent" extra selects which page SubContentActivity shows; "userprofile" gives the
        // same page the dashboard card opens.
        from.startActivity(new Intent(from, SubContentActivity.class).putExtra("parent", "userprofile"));
        // AppHost.next waits up to three seconds for the activity that startActivity launched; it
        // must be the SubContentActivity.
        Activity page = AppHost.next(3000);
        assertTrue(String.valueOf(page), page instanceof SubContentActivity);
        return page;
    }

    /** The full profile: the page's option asks for the password first. */
    private static void unlockFullProfile(Activity page, String password) throws Exception {
        // img_option is a static field of SubContentActivity, so it refers to the option button of
        // the most recently created sub page.
        SubContentActivity.img_option.performClick();
        // The password dialog is found as the latest dialog shown, so nothing else may open a
        // dialog between the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_viewfullprofilepassword)).setText(password);
        // After the positive button, the page reloads with full details, which the callers then
        // wait for.
        dialog.findViewById(R.id.btn_positive).performClick();
        AppHost.settle(300);
    }

    /** The editor row of the field with this label in the edit page's list. */
    private static View editorRow(Activity edit, String label) {
        // Only the children of group 0 are searched, so this finds editors in the first section
        // only.
        ExpandableListView list = edit.findViewById(R.id.profile_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            View row = adapter.getChildView(0, c, false, null, list);
            // Rows without a tvTitle view are skipped rather than failing, and the first row whose
            // title equals the label exactly is returned.
            TextView title = row.findViewById(R.id.tvTitle);
            if (title != null && label.equals(title.getText().toString())) return row;
        }
        // With no matching editor the helper throws an AssertionError, so a renamed label fails
        // the calling test with that label in the message.
        throw new AssertionError("no editor for " + label);
    }

    @Test
    public void editedProfileFieldReadsBackAfterAReload() throws Exception {
        // This test runs as the staff login whose profile id is 102, which the store check below
        // reads.
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity page = openProfilePage(main);
        // The phone row is waited for twice: once for the limited profile, and again after
        // unlocking, when the page reloads with the full profile.
        waitForRow(page, "+60 12-300 1002");
        unlockFullProfile(page, "Staff123");
        waitForRow(page, "+60 12-300 1002");
        ExpandableListView list = page.findViewById(R.id.profile_expandable_list_view);
        // The header is built as expanded; its edit control must be visible before the test taps
        // it.
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_edit_section).getVisibility());
        // tapLater is needed because the unlock dialog's button was just tapped, and the page
        // guards against a second tap too soon after it.
        tapLater(header.findViewById(R.id.ll_edit_section));
        Activity edit = AppHost.next(3000);
        assertTrue(String.valueOf(edit), edit instanceof SubContentActivity);
        AppHost.settle(300);
        ((TextView) editorRow(edit, "Mobile phone").findViewById(R.id.tvDescription)).setText("+60 19-555 0102");
        SubContentActivity.img_option.performClick();
        // The option button opens a confirmation dialog, and its centre button sends the save;
        // tapLater keeps it clear of the repeated-tap guard.
        tapLater(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
        // Up to 50 polls of 100 ms for the editor to finish, which it does only after the server
        // accepts the save.
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) AppHost.settle(100);
        assertTrue(edit.isFinishing());
        // The store is checked at profiles/102/txtMobile, so the new value must have reached the
        // server and not only the screen.
        assertEquals("+60 19-555 0102", server.store.data().getAsJsonObject("profiles").getAsJsonObject("102").get("txtMobile").getAsString());
        waitForRow(page, "+60 19-555 0102"); // back on the page, it reloads the saved profile
        // The first page is closed so that the reopened one below has to load the profile from
        // scratch.
        close(page);
        Activity reloaded = openProfilePage(main);
        waitForRow(reloaded, "+60 19-555 0102");
        close(reloaded);
    }

    @Test
    public void leavePeriodWithOnlyItsStartShowsOnTheProfileAndInItsEditor() throws Exception {
        // A new field of value type DateFromTo is built for the personal-details template,
        // editable, at sequence 7.
        JsonObject leave = new JsonObject();
        leave.addProperty("fieldName", "dtLeave");
        leave.addProperty("DisplayName", "Leave period");
        leave.addProperty("ValueType", "DateFromTo");
        leave.addProperty("FieldID", 20);
        leave.addProperty("Sequence", 7);
        leave.addProperty("AllowEdit", true);
        // The field is added to section 0's template, which is the section editorRow searches.
        server.store.array("profileSections").get(0).getAsJsonObject().getAsJsonArray("template").add(leave);
        // Only the start of the period is stored for profile 102; no end value is given.
        server.store.data().getAsJsonObject("profiles").getAsJsonObject("102").addProperty("dtLeave", "2026-03-02");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity page = openProfilePage(main);
        // The expected text is the app's own DateFormatUtil output for the start date with its
        // first five characters dropped, so the test follows whatever pattern that utility
        // produces.
        String start = com.pelvedor.timetecandroid.object.DateFormatUtil.formatDate(
                new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02")).substring(5);
        waitForRow(page, start);
        unlockFullProfile(page, "Staff123");
        waitForRow(page, start);
        ExpandableListView list = page.findViewById(R.id.profile_expandable_list_view);
        // The edit control of section 0 is tapped after the repeated-tap delay, as in the
        // phone-number test.
        tapLater(list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.ll_edit_section));
        Activity edit = AppHost.next(3000);
        AppHost.settle(300);
        // The editor must show the same start-only text as the profile row.
        assertEquals(start, ((TextView) editorRow(edit, "Leave period").findViewById(R.id.tvDescription)).getText().toString());
        close(edit);
        close(page);
    }

    @Test
    public void newPhotoIsUploadedAndShownOnTheProfile() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity page = openProfilePage(main);
        waitForRow(page, "+60 12-300 1002");
        unlockFullProfile(page, "Staff123");
        waitForRow(page, "+60 12-300 1002");
        // The change-photo control opens an options dialog whose ListView lists what can be done
        // with the photo.
        page.findViewById(R.id.iv_changePhoto).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.customListView);
        // Passing null as the view is enough for performItemClick to call the list's item listener
        // with position 0.
        options.performItemClick(null, 0, 0); // choose a photo (bob has none yet), in the phone's gallery
        JsonObject bob = server.store.user("bob");
        // Both the photo name in the user record and an object stored under userphoto/ with that
        // name must exist before the test goes on.
        assertTrue(waitFor(() -> !bob.get("photo").getAsString().isEmpty() && server.store.objects.containsKey("userphoto/" + bob.get("photo").getAsString())));
        // The upload also stores the original image, whose name is kept under photoOri.
        assertTrue(server.store.objects.containsKey("userphoto/" + bob.get("photoOri").getAsString()));
        // The app's preferences must point photourl at the new photo's path, which is what later
        // screens load the picture from.
        assertTrue(waitFor(() -> page.getSharedPreferences("MobileTimeTec", 0).getString("photourl", "").endsWith("/userphoto/" + bob.get("photo").getAsString())));
        // The URL is opened for real against the running server, and its bytes must equal the
        // stored object, so the saved URL and the upload both have to be right.
        try (java.io.InputStream in = new java.net.URL(page.getSharedPreferences("MobileTimeTec", 0).getString("photourl", "")).openStream()) {
            assertTrue(java.util.Arrays.equals(server.store.objects.get("userphoto/" + bob.get("photo").getAsString()), in.readAllBytes()));
        }
        // the photo full screen (its options' first entry), closed with its close
        page.findViewById(R.id.iv_changePhoto).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.customListView)).performItemClick(null, 0, 0);
        // With a photo set, the same options dialog opens full-screen view at position 0, and that
        // full-screen view is the latest dialog.
        Dialog full = ShadowDialog.getLatestDialog();
        Seen.view(full.findViewById(R.id.photo_view));
        Seen.tap(full.findViewById(R.id.ll_img_close));
        // The close control must dismiss the full-screen dialog itself.
        assertFalse(full.isShowing());
        close(page);
    }

    /** Taps a side-menu entry as a person does: its group, or a child of the expanded group. */
    private static void tapMenu(MainActivity main, int groupKey, int childPosition) throws Exception {
        // Group keys are the adapter's own ids, not positions, so the loop maps a key to its
        // current position.
        ExpandableListView list = main.findViewById(R.id.elv_sidemenu);
        int group = -1;
        for (int g = 0; g < main.menuAdapter.getGroupCount(); g++) {
            // The loop does not stop at a match; if two groups share the key, the last one is
            // used.
            if (main.menuAdapter.getGroupKey(g) == groupKey) group = g;
        }
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        // A negative childPosition taps the group itself; otherwise the group is expanded first so
        // the child has a flat position.
        if (childPosition >= 0) {
            list.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, childPosition);
        }
        // getFlatListPosition turns the packed group or child position into the list index
        // performItemClick needs; for example, child 0 of an expanded group at position 2, with no
        // earlier group expanded, has flat index 3.
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        AppHost.settle(300);
    }

    /**
     * Polls a condition up to 60 times with 100 ms settles between, about six seconds, then
     * returns the condition's last value so the caller's assert gives the verdict.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppHost.settle(100);
        return done.getAsBoolean();
    }

    @Test
    public void notificationSwitchIsKeptWithTheUsersSettings() throws Exception {
        Activity login = SignIn.loginScreen();
        ((CheckBox) login.findViewById(R.id.cb_login_remember)).setChecked(true);
        SignIn.enter(login, "bob", "Staff123");
        // AppHost.next waits up to ten seconds here, since sign-in goes to the server before the
        // main screen starts.
        MainActivity main = (MainActivity) AppHost.next(10000);
        // Group key 11 opens the page that holds the notification switch and, in the next test,
        // the language spinner.
        tapMenu(main, 11, -1);
        SwitchCompat notification = main.findViewById(R.id.switch_setting_notification);
        // The switch starts checked, so one tap turns notifications off.
        assertTrue(notification.isChecked());
        Seen.tap(notification);
        JsonObject bob = server.store.user("bob");
        // The test waits until the user's NotificationTA setting is 0 and sendNotification has
        // been written, then checks that the flag is false.
        assertTrue(waitFor(() -> bob.getAsJsonObject("settings").get("NotificationTA").getAsInt() == 0 && bob.has("sendNotification")));
        assertFalse(bob.get("sendNotification").getAsBoolean());
    }

    @Test
    public void languageSwitchReloadsTheLabels() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 11, -1);
        // The title before the switch must differ from the Malay one, otherwise the final
        // assertion would prove nothing.
        String title = main.contentTitleView.getText().toString();
        assertFalse(title, title.equals("Tetapan"));
        // Malay; setSelection(int) reports a pick twice under Robolectric, as a phone never does
        Seen.view((Spinner) main.findViewById(R.id.spin_setting_language)).setSelection(4, false);
        // A language change restarts the main screen, so the test waits for a new MainActivity
        // rather than reading the old one.
        Activity restarted = AppHost.next(10000);
        assertTrue(String.valueOf(restarted), restarted instanceof MainActivity);
        AppHost.settle(300);
        // The restarted screen's title must be the Malay label for the settings page, read from
        // the reloaded labels.
        assertEquals("Tetapan", ((MainActivity) restarted).contentTitleView.getText().toString());
        // The choice is also saved on the server, under the user's language field.
        assertEquals("Malay", server.store.user("bob").get("language").getAsString());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the card to read the colour under its text
    @Test
    public void staffContactsListTheStaffAndOpenTheirCard() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream(); // his photo, as large as the phone's gallery gives it
        // A blank 640 by 480 ARGB bitmap compressed as PNG; PNG ignores the quality argument, so
        // 100 only satisfies the method's signature.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bytes are stored where the server serves user photos, and the user record is pointed
        // at them, before sign-in loads the grid.
        server.store.objects.put("userphoto/bob.png", png.toByteArray());
        server.store.user("bob").addProperty("photo", "bob.png");
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 10, -1);
        GridView grid = main.findViewById(R.id.gv_staff);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        List<String> names = new ArrayList<>();
        // The grid's adapter is a wrapper; the StaffItem objects are read from the adapter it
        // wraps.
        ListAdapter staff = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < staff.getCount(); i++) names.add(((StaffItem) staff.getItem(i)).name);
        assertTrue(names.toString(), names.containsAll(List.of("Alice Tan", "Bob Lee", "Carol Wong")));
        // A deactivated staff record must be missing from the list even though it is in the store.
        assertFalse(names.contains("Dave Kumar")); // deactivated
        // his photo keeps to his cell, above the next row, and to his card, which shows his address
        int at = names.indexOf("Bob Lee");
        ImageView cell = Seen.row(grid, at).findViewById(R.id.img_staff_photo);
        // A bitmap width of 640 means the cell shows the full-size image, not one scaled down to
        // the cell.
        assertTrue(waitFor(() -> ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 640));
        // Index at + 3 is taken as the cell below his, which holds for a three-column grid; its
        // top must not rise above the bottom of his cell.
        assertTrue("the next row lies over his cell", Seen.row(grid, at + 3).getTop() >= Seen.row(grid, at).getBottom());
        Seen.tapRow(grid, at);
        // Tapping his cell opens his contact card, whose address is waited for among the visible
        // texts.
        waitForText(main, "8 Jalan Utas, Shah Alam");
        Dialog bobs = ShadowDialog.getLatestDialog();
        ImageView photo = bobs.findViewById(R.id.iv_contact_photo);
        assertTrue(waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 640));
        // shownText finds the exact TextView holding the address in the dialog's view tree, and
        // Seen.text reads it back from there.
        assertEquals("8 Jalan Utas, Shah Alam", Seen.text(shownText(bobs.getWindow().getDecorView(), "8 Jalan Utas, Shah Alam")));
        Seen.tap(bobs.findViewById(R.id.iv_contact_close));
        // his allowed divisions filter the list: Warehouse has Carol
        Seen.tap(main.findViewById(R.id.v_staff_filter_orgstruc));
        // The filter opens an organisation tree page inside the main screen; its rows are found
        // through treeRow.
        View tree = main.findViewById(R.id.v_orgstructure_page);
        assertTrue(waitFor(() -> treeRow(tree, "Operations") != null));
        // Tapping the Operations row opens it, so its Warehouse child becomes shown and can be
        // found.
        Seen.tap(treeRow(tree, "Operations"));
        Seen.tap(treeRow(tree, "Warehouse").findViewById(R.id.cb_orgstructure));
        Seen.tap(tree.findViewById(R.id.btn_orgstruc_select));
        // After the selection only one staff entry is left in the wrapped adapter.
        assertTrue(waitFor(() -> staff.getCount() == 1 && ((StaffItem) staff.getItem(0)).name.equals("Carol Wong")));
        android.widget.SearchView search = main.findViewById(R.id.sv_staff);
        // Submitting a query that matches nobody must show the no-result text; the next search
        // must still update the list.
        search.setQuery("zzz", true); // finds nobody; a later search still runs
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_noresultfound).isShown()));
        assertEquals("No results found", Seen.text(main.findViewById(R.id.tv_noresultfound)));
        search.setQuery("carol", true);
        assertTrue(waitFor(() -> grid.isShown() && staff.getCount() == 1));
        assertEquals("Carol Wong", ((StaffItem) staff.getItem(0)).name);
        Seen.tapRow(grid, 0);
        // The card of the one remaining entry is opened and waited for by its phone number.
        List<String> card = waitForText(main, "+60 12-300 1003");
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView phone = shownText(dialog.getWindow().getDecorView(), "+60 12-300 1003");
        assertEquals("+60 12-300 1003", Seen.text(phone));
        // 4.5:1 is the WCAG AA minimum for normal text; the colour under the text is sampled from
        // a drawing of the dimmed page with the card over it.
        assertTrue("the card's values lie on the dimmed page", contrast(phone.getCurrentTextColor(), underText(main, dialog, phone)) >= 4.5);
        assertTrue(card.toString(), card.containsAll(List.of("Carol Wong", "carol@pelvedor.example")));
    }

    @Test
    public void theStaffGridsLoadingRowOpensNoCard() throws Exception {
        // ClockingJobsTest.moreStaff adds 150 staff, enough to fill the first page, so the grid
        // ends with a loading row beyond 150 cells.
        ClockingJobsTest.moreStaff(server, 150); // a full first page of staff, and the loading row below it
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 10, -1);
        GridView grid = main.findViewById(R.id.gv_staff);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() > 150));
        // The last row starts numColumns cells before the end; for example, 153 cells in three
        // columns puts the loading row's first cell at index 150.
        Seen.tapRow(grid, grid.getCount() - grid.getNumColumns()); // the row's first cell holds it
        // The grid must stay shown with no dialog created, since a loading cell has no staff
        // member behind it.
        assertTrue(grid.isShown() && ShadowDialog.getLatestDialog() == null);
    }

    @Test
    public void staffCardThatCannotReachTheServerLeavesTheSideMenuUsable() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 10, -1);
        GridView grid = main.findViewById(R.id.gv_staff);
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Stopping the server makes the card's request fail after the tap.
        server.stop(); // the phone loses its connection
        Seen.tapRow(grid, 0);
        // The drawer is locked closed while the card loads, checked right after the tap.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START)); // while the card loads
        // Once the failed request is handled, the drawer must unlock again, or the side menu would
        // stay unusable.
        assertTrue(waitFor(() -> drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; it returns
     * null when there is none and does not check visibility.
     */
    private static TextView shownText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = shownText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The colour a person sees just inside the text's first line: the page, the dim the dialog lays on it, its window centred over both. */
    private static int underText(Activity page, Dialog dialog, View text) {
        // Sizes come from the activity's decor view, so the sample is a full-window drawing; the
        // dialog window is assumed to be centred in it.
        View under = page.getWindow().getDecorView(), card = dialog.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(under.getWidth(), under.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        under.draw(canvas);
        // The dialog's dimAmount becomes a black layer of that alpha; for example, a dim amount of
        // 0.6 gives alpha round(153.0) = 153.
        canvas.drawColor(Color.argb(Math.round(255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
        // Integer division centres the card, and the remainder of an odd difference goes to the
        // right and bottom.
        int x = (under.getWidth() - card.getWidth()) / 2, y = (under.getHeight() - card.getHeight()) / 2;
        canvas.translate(x, y);
        // The card is drawn after the translate, at the centred offset, on top of the dimmed page.
        card.draw(canvas);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // getLocationInWindow gives the text's offset inside the dialog window; adding the
        // centring offset and one pixel samples just inside the text's top-left corner.
        return shot.getPixel(x + at[0] + 1, y + at[1] + 1);
    }

    /** The contrast ratio of two colours (WCAG): 1 for none, 21 for black on white. */
    private static double contrast(int a, int b) {
        // For black on white the luminances are 0 and 1, so the ratio is (1 + 0.05) / (0 + 0.05) =
        // 21; equal colours give 1.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Relative luminance of an sRGB colour: each channel is linearised, weighted and summed; alpha
     * is ignored.
     */
    private static double luminance(int c) {
        // The weights sum to 1, so white has luminance 1 and black 0.
        double l = 0, w[] = {0.2126, 0.7152, 0.0722};
        int[] rgb = {Color.red(c), Color.green(c), Color.blue(c)};
        for (int i = 0; i < 3; i++) {
            double s = rgb[i] / 255.0;
            // Small channel values use the linear segment, and the rest use the power curve; for
            // example, s = 0.5 gives ((0.5 + 0.055) / 1.055)^2.4, about 0.214.
            l += w[i] * (s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4));
        }
        return l;
    }

    /** The details page of a staff member of the staff-contact list. */
    private static Activity openStaffDetail(String name) throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 10, -1);
        GridView grid = main.findViewById(R.id.gv_staff);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        // As in the staff-grid test, the StaffItem objects are read from the adapter the grid's
        // adapter wraps.
        ListAdapter staff = ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
        StaffItem member = null;
        for (int i = 0; i < staff.getCount(); i++) {
            // The whole list is scanned and the last item with that name is kept; with no match,
            // member stays null and is passed on as the extra.
            if (((StaffItem) staff.getItem(i)).name.equals(name)) member = (StaffItem) staff.getItem(i);
        }
        // the sub page that shows a staff member's details
        main.startActivity(new Intent(main, SubContentActivity.class).putExtra("parent", "notificationdetail").putExtra("staffobj", member));
        // The first next() returns the sub page started above; the activity after it, which that
        // page starts, must be StaffDetailActivity.
        AppHost.next(3000);
        Activity detail = AppHost.next(3000);
        assertTrue(String.valueOf(detail), detail instanceof StaffDetailActivity);
        return detail;
    }

    @Test
    public void staffDetailCallsAndMailsTheStaffMember() throws Exception {
        // The detail page is reached through the staff grid, so sign-in and loading are part of
        // every test that uses it.
        Activity detail = openStaffDetail("Carol Wong");
        assertEquals("Carol Wong", Seen.text(detail.findViewById(R.id.val_staffdetail_fullname)));
        assertEquals("+60 12-300 1003", Seen.text(detail.findViewById(R.id.val_staffdetail_phone)));
        assertEquals("carol@pelvedor.example", Seen.text(detail.findViewById(R.id.val_staffdetail_email)));
        assertEquals("Warehouse", Seen.text(detail.findViewById(R.id.val_staffdetail_fourth)));
        Seen.tap(detail.findViewById(R.id.img_staffdetail_phone));
        // The tap starts a chooser; the dial intent is the one carried in its EXTRA_INTENT.
        Intent call = Shadows.shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number goes into the tel: URI exactly as shown, spaces included.
        assertEquals("tel:+60 12-300 1003", call.getData().toString());
        Seen.tap(detail.findViewById(R.id.img_staffdetail_email));
        Intent mail = Shadows.shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The address is the first element of EXTRA_EMAIL in the intent carried by the mail
        // chooser.
        assertEquals("carol@pelvedor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The phone's geocoder, which knows every address and notes the thread that asked it. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class NotingGeocoder {
        /**
         * Static, so it carries over between tests that use this shadow; the only test using it
         * sets it through the lookup before reading it.
         */
        static Thread askedOn;

        /**
         * Replaces Geocoder.getFromLocationName for tests that list this class in their config; it
         * ignores the name and the maximum and answers with one address.
         */
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max) {
            askedOn = Thread.currentThread();
            android.location.Address a = new android.location.Address(java.util.Locale.US);
            // The returned address has fixed coordinates, so the map intent always has a location
            // to use.
            a.setLatitude(3.1478);
            a.setLongitude(101.6953);
            // A new mutable list is returned, so code that changes the result does not fail on an
            // immutable one.
            return new ArrayList<>(List.of(a));
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = NotingGeocoder.class)
    public void staffAddressIsLookedUpOffTheUiThreadAndOpensItsMap() throws Exception {
        // Profile 103 gets an address, which the detail page shows in the row tapped below.
        server.store.data().getAsJsonObject("profiles").getAsJsonObject("103").addProperty("txtAddress", "12 Jalan Ampang, Kuala Lumpur");
        Activity detail = openStaffDetail("Carol Wong");
        Seen.tap(detail.findViewById(R.id.val_staffdetail_address));
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity can read
        // the same intent afterwards.
        assertTrue(waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null));
        Intent map = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals("12 Jalan Ampang, Kuala Lumpur", map.getStringExtra("staffaddress"));
        // The recorded thread must not be the main looper's thread, so the lookup ran in the
        // background.
        assertTrue(NotingGeocoder.askedOn != Looper.getMainLooper().getThread());
    }

    @Test
    public void tappingAStaffPhotoShowsItFullScreen() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A small 40 by 30 PNG is enough here, since only the full-screen page's URL and
        // visibility are checked.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.store.objects.put("userphoto/carol.png", png.toByteArray());
        server.store.user("carol").addProperty("photo", "carol.png");
        Activity detail = openStaffDetail("Carol Wong");
        Seen.tap(detail.findViewById(R.id.img_staffdetail_photo));
        Activity full = AppHost.next(3000);
        assertTrue(String.valueOf(full), full instanceof FullImageActivity);
        // The full-screen activity gets the photo's URL through its downloadURL extra, which must
        // end in the stored photo's path.
        assertTrue(full.getIntent().getStringExtra("downloadURL").endsWith("/userphoto/carol.png"));
        View image = full.findViewById(R.id.imageView);
        // The image view becomes visible only after loading, so it is waited for.
        assertTrue(waitFor(() -> image.getVisibility() == View.VISIBLE));
        Seen.view(image);
    }

    /** bob's profile page, settled. */
    private static Activity bobsProfilePage() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity page = openProfilePage(main);
        // After the settle, three seconds of looper time pass, so taps made just after this return
        // are past the pages' repeated-tap guard.
        AppHost.settle(300);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return page;
    }

    /** The handbook page that the profile page's handbook row opens. */
    private static Activity handbookTapped(Activity page) throws Exception {
        // The handbook row sits on the profile page, and tapping it starts a new sub page.
        Seen.tap(page.findViewById(R.id.ll_employeehandbook));
        Activity handbook = AppHost.next(3000);
        assertTrue(String.valueOf(handbook), handbook instanceof SubContentActivity);
        return handbook;
    }

    /** The handbook page that the profile page's handbook row opens, once it lists the handbook. */
    private static Activity openHandbook(Activity page) throws Exception {
        Activity handbook = handbookTapped(page);
        // Staff handbook 2026 is the entry the store lists by default; waiting for it means the
        // list has loaded.
        waitForText(handbook, "Staff handbook 2026");
        return handbook;
    }

    @Test
    public void handbookPageLeftBeforeItsEmptyListArrivesClosesQuietly() throws Exception {
        // An empty handbooks array makes the server's answer an empty list.
        server.store.data().add("handbooks", new com.google.gson.JsonArray()); // the company has no handbook
        Activity page = bobsProfilePage();
        Activity handbook;
        // While this block holds the store's monitor the answer cannot be produced, so the page is
        // already left when the empty list arrives.
        synchronized (server.store) { // the stub answers once the page is left
            handbook = handbookTapped(page);
            SubContentActivity.img_back.performClick();
            // The back tap and its settle happen inside the lock, before the page gets any answer.
            AppHost.settle(500);
        }
        AppHost.settle(1500);
        // The handbook page must be destroyed with no error once the late empty answer is handled.
        assertTrue(handbook.isDestroyed());
        close(page);
    }

    @Test
    public void handbookDownloadsAndOpensItsFile() throws Exception {
        firstHandbookOpens(openHandbook(bobsProfilePage()));
    }

    @Test
    public void handbookStillListedAfterAFailedRefreshOpensItsFile() throws Exception {
        Activity page = bobsProfilePage();
        Activity handbook = openHandbook(page);
        // The server is stopped after the list has loaded, so only the refresh fails and the old
        // list stays.
        server.stop(); // the phone loses its connection
        // the page pulled down: the listener its SwipeRefreshLayout calls once the spinner is in place
        java.lang.reflect.Field pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                pulled.get(handbook.findViewById(R.id.gv_employee_handbook_refresh))).onRefresh();
        AppHost.settle(1500);
        Dialog retry = ShadowDialog.getLatestDialog();
        // The failed refresh must show a retry dialog.
        assertTrue(retry != null && retry.isShowing());
        Seen.tap(retry.findViewById(R.id.btn_negative)); // no retry
        // A fresh server takes the place of the stopped one for the download; restoreStore then
        // restores the snapshot into this new server's store.
        server = StubServer.fresh(); // and has it again
        // The list kept from before the failed refresh must still open its first handbook.
        firstHandbookOpens(handbook);
        close(page);
    }

    /** Taps the first handbook the page lists: its PDF is downloaded and opened. */
    private static void firstHandbookOpens(Activity handbook) throws Exception {
        RecyclerView list = handbook.findViewById(R.id.rv_employeehandbooklist);
        // Only the first bound child of the recycler is tapped, so the list must have laid out at
        // least one row.
        Seen.tap(list.getChildAt(0).findViewById(R.id.rl_lstEmployeehandbook));
        Intent open = null;
        // Polls up to 60 times with 100 ms settles, about six seconds, for the download to finish
        // and the viewer intent to start.
        for (int i = 0; i < 60 && open == null; i++) {
            AppHost.settle(100);
            open = Shadows.shadowOf(handbook).getNextStartedActivity();
        }
        assertTrue(String.valueOf(open), open != null);
        // A chooser is unwrapped to the intent it carries; a plain intent is used as it is.
        Intent view = Intent.ACTION_CHOOSER.equals(open.getAction()) ? open.getParcelableExtra(Intent.EXTRA_INTENT) : open;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        try (java.io.InputStream in = handbook.getContentResolver().openInputStream(view.getData())) {
            // The opened stream must start with the PDF header, read as ISO-8859-1 so every byte
            // maps to one character.
            assertTrue(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }

    @Test
    public void reportAnIssueSendsAMailWithTheDescription() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // Group key 12 opens the page with the report-issue entry.
        tapMenu(main, 12, -1);
        Seen.tap(main.findViewById(R.id.ll_report_issue));
        Activity report = AppHost.next(3000);
        assertTrue(String.valueOf(report), report instanceof SubContentActivity);
        AppHost.settle(300);
        // The send option stays disabled until a description is typed.
        assertFalse(SubContentActivity.img_option.isEnabled());
        Seen.view((EditText) report.findViewById(R.id.et_describe_problem)).setText("The clock in button does nothing");
        assertTrue(SubContentActivity.img_option.isEnabled());
        // a screenshot from the phone's gallery, picked through the first slot
        RecyclerView slots = report.findViewById(R.id.rv_report_issue);
        // The first slot's tap starts picking from the gallery; host.GalleryApp records which file
        // it gave back.
        Seen.tap(slots.getChildAt(0).findViewById(R.id.fl_report_issue));
        AppHost.settle(300);
        byte[] screenshot = java.nio.file.Files.readAllBytes(host.GalleryApp.lastPicked().toPath());
        // The delete icon shows on the slot only once it holds a picture.
        Seen.view(slots.getChildAt(0).findViewById(R.id.iv_delete));
        Seen.tap(SubContentActivity.img_option);
        // The mail chooser is started for a result, so it is read from the started-for-result
        // record.
        Intent chooser = Shadows.shadowOf(report).getNextStartedActivityForResult().intent;
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The clock in button does nothing"));
        ArrayList<android.net.Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the one screenshot is attached, and its bytes must equal the picked file's.
        assertEquals(1, attached.size());
        try (java.io.InputStream in = report.getContentResolver().openInputStream(attached.get(0))) {
            assertTrue(java.util.Arrays.equals(screenshot, in.readAllBytes()));
        }
    }

    @Test
    public void firstScreenshotAsksForStorageAndAttachesThePick() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // Write storage is denied after sign-in, so the first slot tap must ask for it.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapMenu(main, 12, -1);
        Seen.tap(main.findViewById(R.id.ll_report_issue));
        Activity report = AppHost.next(3000);
        AppHost.settle(300);
        RecyclerView slots = report.findViewById(R.id.rv_report_issue);
        Seen.tap(slots.getChildAt(0).findViewById(R.id.fl_report_issue));
        AppHost.settle(300); // the system asks, the person allows, the gallery opens
        // The delete icon on the first slot shows that the pick was attached after the permission
        // was granted.
        Seen.view(slots.getChildAt(0).findViewById(R.id.iv_delete));
    }

    @Test
    public void workRateSplitsTheStaffAtTheBenchmark() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        // Child 0 of group key 18 opens the work-rate chart.
        tapMenu(main, 18, 0);
        waitForText(main, "Benchmark: 80%");
        Seen.tap(main.findViewById(R.id.rl_above_benchmark));
        // Tapping the above-benchmark area replaces the chart with the staff list lv_dashboard.
        ListView above = main.findViewById(R.id.lv_dashboard);
        assertTrue(waitFor(() -> above.getAdapter() != null));
        Seen.row(above, 0);
        assertEquals(1, above.getAdapter().getCount()); // Alice worked 47% of her shifts
        // Each list row is a TaskRecord; the name is read from getDeviceSn and the rate text from
        // getRemark.
        TaskRecord carol = (TaskRecord) above.getAdapter().getItem(0);
        assertEquals("Carol Wong", carol.getDeviceSn());
        assertEquals("103.70", carol.getRemark());
        // Custom date, from a one-digit day (the page sends it unpadded, "2026-11-2") to nine days later: nobody worked
        // then (Carol's one clocking, an in without an out, makes no hours)
        main.onBackPressed(); // the list back to the chart
        // The range starts on the second day of the month before the store's current date.
        java.time.LocalDate start = server.store.now().toLocalDate().minusMonths(1).withDayOfMonth(2);
        // A clocking with only an in time, on the first day of the range, for user 103.
        JsonObject clocking = new JsonObject();
        clocking.addProperty("userId", "103");
        clocking.addProperty("date", start.toString());
        clocking.addProperty("time", "07:10");
        server.store.array("clockings").add(clocking);
        Seen.tap(main.findViewById(R.id.rl_date));
        ListView periods = ShadowDialog.getLatestDialog().findViewById(R.id.lv_custom);
        // The custom-date entry is the seventh row after any header rows.
        Seen.tapRow(periods, periods.getHeaderViewsCount() + 6);
        for (java.time.LocalDate day : new java.time.LocalDate[]{start, start.plusDays(9)}) {
            Dialog picker = ShadowDialog.getLatestDialog();
            ((DatePicker) Seen.view(picker.findViewById(R.id.date_picker))).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            Seen.tap(picker.findViewById(R.id.btnPositive));
            AppHost.settle(300);
        }
        TextView aboveCount = main.findViewById(R.id.tv_above_benchmark_usercount), belowCount = main.findViewById(R.id.tv_below_benchmark_usercount);
        // With no hours worked in the range, no one is above the benchmark and six staff are
        // below.
        assertTrue(Seen.text(belowCount), waitFor(() -> Seen.text(aboveCount).equals("0") && Seen.text(belowCount).equals("6")));
        Seen.tap(main.findViewById(R.id.rl_below_benchmark));
        ListView below = main.findViewById(R.id.lv_dashboard);
        // The below-benchmark list must then hold the same six entries.
        assertTrue(waitFor(() -> below.getAdapter().getCount() == 6));
        Seen.row(below, 2);
        TaskRecord carolThen = (TaskRecord) below.getAdapter().getItem(2);
        assertEquals("Carol Wong", carolThen.getDeviceSn());
        // Her rate in that range is 0.00, as her clocking has no out time.
        assertEquals("0.00", carolThen.getRemark());
        // her row opens her attendance of that range, her clocking in on its first day
        Seen.tapRow(below, 2);
        // Her row opens her attendance for the range, which must show the in time of that
        // clocking.
        Activity attendance = AppHost.next(5000);
        assertTrue(waitFor(() -> AppHost.visibleTexts(attendance).contains("07:10")));
    }

    /** The organisation tree's row of this division, shown (its parents opened) as a person opens them. */
    static View treeRow(View root, String division) {
        // A row matches through its node_value text when the text is shown and starts with the
        // division name, so a longer name with the same start also matches; the row returned is
        // the text's parent.
        if (root instanceof TextView && root.getId() == R.id.node_value && root.isShown()
                && ((TextView) root).getText().toString().startsWith(division)) return (View) root.getParent();
        // Depth first; the first shown match in child order is returned, or null when none is
        // shown.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = treeRow(((ViewGroup) root).getChildAt(i), division);
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void backFromTheWorkRateChartInArabicGoesHome() throws Exception {
        // SignIn.inArabic switches the signed-in main screen to Arabic before the chart is opened.
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("admin", "Admin123"));
        tapMenu(main, 18, 0);
        main.onBackPressed(); // the Arabic staff list starts hidden as the English one does
        // Back from the chart must show the first menu group's title, that is, the home page.
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    @Test
    public void workRateDivisionIsPickedInTheOrganisationTree() throws Exception {
        // The admin login sees the whole organisation in the work-rate chart.
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        tapMenu(main, 18, 0);
        waitForText(main, "Benchmark: 80%");
        Seen.tap(main.findViewById(R.id.rl_division));
        Activity picker = AppHost.next(3000);
        // The division control opens UserlistActivity, which holds the organisation tree.
        assertTrue(String.valueOf(picker), picker instanceof UserlistActivity);
        View root = picker.getWindow().getDecorView();
        assertTrue(waitFor(() -> treeRow(root, "Head Office") != null));
        Seen.tap(treeRow(root, "Head Office"));
        Seen.tap(treeRow(root, "Operations"));
        Seen.tap(treeRow(root, "Warehouse").findViewById(R.id.cb_orgstructure));
        Seen.tap(UserlistActivity.optionButton);
        TextView below = main.findViewById(R.id.tv_below_benchmark_usercount);
        // Right after the tap, before the server answers, the below count reads 5.
        assertEquals("5", below.getText().toString()); // all the active staff but Carol
        // The picker finishes after the choice is made with its option button.
        assertTrue(waitFor(picker::isFinishing));
        assertTrue(AppHost.visibleTexts(main).contains("Warehouse"));
        // Once the server answers for Warehouse only, one staff member is below the benchmark.
        assertTrue(below.getText().toString(), waitFor(() -> below.getText().toString().equals("1"))); // Erin; Carol is above
        // two divisions, Operations beside Warehouse: their own staff, Bob, Gina, Erin and Carol
        Seen.tap(main.findViewById(R.id.rl_division));
        View again = AppHost.next(3000).getWindow().getDecorView();
        assertTrue(waitFor(() -> treeRow(again, "Head Office") != null));
        Seen.tap(treeRow(again, "Head Office"));
        // Ticking Operations itself, rather than a child, selects that division with Warehouse
        // beside it.
        Seen.tap(treeRow(again, "Operations").findViewById(R.id.cb_orgstructure));
        Seen.tap(UserlistActivity.optionButton);
        TextView above = main.findViewById(R.id.tv_above_benchmark_usercount);
        // Only the sum of the two counts is checked, which must be 4.
        assertTrue(waitFor(() -> Integer.parseInt(Seen.text(above)) + Integer.parseInt(Seen.text(below)) == 4));
        main.onBackPressed(); // from the chart: home
        assertEquals(main.menuAdapter.getGroup(0), main.contentTitleView.getText().toString());
    }

    @Test
    public void cloudReportIsMadeAsAPdfAndShared() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        // Group key 5 opens the cloud-report form; its option button creates the report.
        tapMenu(main, 5, -1);
        Seen.tap(MainActivity.contentOptionButton);
        TextView open = main.findViewById(R.id.tv_report_proceedto);
        // Done means the saved ReportLink ends in .pdf, the open-report text is shown, and the
        // option button's icon is icn_share.
        assertTrue(waitFor(() -> main.getSharedPreferences("MobileTimeTec", 0).getString("ReportLink", "").endsWith(".pdf")
                && open.isShown() && Shadows.shadowOf(MainActivity.contentOptionButton.getDrawable()).getCreatedFromResId() == R.drawable.icn_share));
        Seen.view(open);
        Seen.tap(MainActivity.contentOptionButton);
        // The second tap on the option button now shares; the link is in the chooser's inner
        // intent.
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        String first = main.getSharedPreferences("MobileTimeTec", 0).getString("ReportLink", "");
        assertEquals(first, send.getStringExtra(Intent.EXTRA_TEXT));
        // back to the form, and a second report
        Seen.tap(main.findViewById(R.id.v_report_cancelproceedto));
        // Cancelling hides the open-report text and returns to the form.
        assertFalse(open.isShown());
        Seen.tap(MainActivity.contentOptionButton);
        // The default of first means a missing ReportLink keeps the condition false; a new,
        // different link must be saved.
        assertTrue(waitFor(() -> !main.getSharedPreferences("MobileTimeTec", 0).getString("ReportLink", first).equals(first) && open.isShown()));
        Seen.view(open);
    }

    @Test
    public void changedPasswordSignsInAndTheOldOneIsRefused() throws Exception {
        Activity login = SignIn.loginScreen();
        // The user's stored mobileId is set to the id this install keeps in its preferences.
        server.store.user("carol").addProperty("mobileId", login.getSharedPreferences("MobileTimeTec", 0).getString("mobileid", ""));
        SignIn.enter(login, "carol", "Carol123");
        // Signing in with the old password leads to the change-password form on the login screen.
        assertTrue(waitFor(() -> login.findViewById(R.id.ll_changepassword).isShown()));
        Seen.view((EditText) login.findViewById(R.id.et_change_pw)).setText("Carol456");
        Seen.view((EditText) login.findViewById(R.id.et_confirm_pw)).setText("Carol456");
        Seen.tap(login.findViewById(R.id.ll_btnchangepassword));
        MainActivity main = (MainActivity) AppHost.next(10000);
        // Group key 13 signs out and returns to the login screen.
        tapMenu(main, 13, -1); // sign out
        Activity again = AppHost.next(5000);
        assertTrue(String.valueOf(again), again instanceof LoginActivity);
        // the saved password is removed, so that the password is typed again
        Seen.tapIcon(again.findViewById(R.id.ivSettings));
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.customListView);
        // The first settings option is clicked with the real row view built by its adapter.
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        AppHost.settle(100);
        Seen.view((EditText) again.findViewById(R.id.et_login_password)).setText("Carol123"); // under the saved name
        Seen.tap(again.findViewById(R.id.btn_login));
        waitForText(again, again.getString(R.string.authentication_fail));
        // A wait of zero finds no new activity, so the old password was refused.
        assertEquals(null, AppHost.next(0));
        Seen.view((EditText) again.findViewById(R.id.et_login_password)).setText("Carol456"); // under the saved name
        Seen.tap(again.findViewById(R.id.btn_login));
        Activity signedIn = AppHost.next(10000);
        assertTrue(String.valueOf(signedIn), signedIn instanceof MainActivity);
    }

    /** The edit page of the signed-in user's personal details, after the password. */
    private Activity editPersonalDetails(MainActivity main) throws Exception {
        // The page is closed once the editor is open, so only the editor is left to finish or
        // close.
        Activity page = openProfilePage(main);
        unlockFullProfile(page, "Staff123");
        ExpandableListView list = page.findViewById(R.id.profile_expandable_list_view);
        // The section header is read only after the full profile has at least one group.
        assertTrue(waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0));
        tapLater(list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.ll_edit_section));
        Activity edit = AppHost.next(3000);
        AppHost.settle(300);
        close(page);
        return edit;
    }

    private static String error(Activity edit, String label) {
        TextView error = editorRow(edit, label).findViewById(R.id.tvNameError);
        // The error text is returned only when its view is visible; otherwise the result is an
        // empty string.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    @Test
    public void profileEditorRefusesEmptyRequiredMalformedAndTakenValues() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity edit = editPersonalDetails(main);
        // Messages are taken from the downloaded language preferences first, with the string
        // resource as the default.
        String required = edit.getSharedPreferences("MobileTimetec_Language", 0).getString("msg_requiredfield", edit.getString(R.string.msg_requiredfield));
        String badEmail = edit.getSharedPreferences("MobileTimetec_Language", 0).getString("invalidemailformat", edit.getString(R.string.invalidemailformat));
        String taken = edit.getSharedPreferences("MobileTimetec_Language", 0).getString("msg_duplicatemail", edit.getString(R.string.msg_duplicatemail));

        // a required field left empty and a malformed address: the page says so and sends nothing
        ((TextView) editorRow(edit, "Full name").findViewById(R.id.tvDescription)).setText("");
        ((TextView) editorRow(edit, "E-mail").findViewById(R.id.tvDescription)).setText("bob@");
        // The option button checks the fields itself; with errors it sends nothing.
        SubContentActivity.img_option.performClick();
        assertEquals(required, error(edit, "Full name"));
        assertEquals(badEmail, error(edit, "E-mail"));

        // another user's address: the server refuses it and nothing is kept
        ((TextView) editorRow(edit, "Full name").findViewById(R.id.tvDescription)).setText("Bob Lee");
        ((TextView) editorRow(edit, "E-mail").findViewById(R.id.tvDescription)).setText("admin@pelvedor.example");
        SubContentActivity.img_option.performClick();
        // The centre button of the confirmation sends the save, which the server refuses for the
        // taken address.
        tapLater(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
        assertTrue(waitFor(() -> taken.equals(error(edit, "E-mail"))));
        // The editor stays open on the refusal, and the stored email keeps its old value.
        assertFalse(edit.isFinishing());
        assertEquals("bob@pelvedor.example", server.store.user("bob").get("email").getAsString());
        close(edit);
    }

    @Test
    public void profileSaveThatCannotReachTheServerLeavesTheEditorUsable() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity edit = editPersonalDetails(main);
        ((TextView) editorRow(edit, "Mobile phone").findViewById(R.id.tvDescription)).setText("+60 19-555 0102");
        // The save fails to reach the server.
        server.stop(); // the phone loses its connection
        SubContentActivity.img_option.performClick();
        tapLater(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
        // The window must lose FLAG_NOT_TOUCHABLE again, so the editor takes touches after the
        // failure.
        assertTrue(waitFor(() -> (edit.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0));
        assertFalse(edit.isFinishing());
        close(edit);
    }

    /** Picks a date in the report's start or end date picker. */
    private static void pickReportDate(MainActivity main, int layout, java.time.LocalDate date) {
        // Opens the picker for the given layout id and sets its date, with DatePicker's zero-based
        // month, then confirms it.
        Seen.tap(main.findViewById(layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.findViewById(R.id.btnPositive).performClick();
    }

    @Test
    public void reportRangeMustEndAfterItStartsAndSpanAMonthAtMost() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        tapMenu(main, 5, -1);
        android.content.SharedPreferences words = main.getSharedPreferences("MobileTimetec_Language", 0);
        // The store's current date is used, since the form's default dates come from it.
        java.time.LocalDate today = server.store.now().toLocalDate(); // the company's date, which the page starts from

        // A start 40 days back, with the end left where the page put it, makes a range longer than
        // the allowed maximum.
        pickReportDate(main, R.id.v_report_startdate, today.minusDays(40));
        MainActivity.contentOptionButton.performClick();
        // The maximum-range message comes from the language preferences or, if missing, the
        // resource.
        waitForText(main, words.getString("msgmaxdaterange", main.getString(R.string.maxdaterange)));
        ShadowDialog.getLatestDialog().dismiss();

        // An end one day before the start makes the page show the select-date error.
        pickReportDate(main, R.id.v_report_enddate, today.minusDays(41)); // before the start
        waitForText(main, words.getString("report_selectdate_error", main.getString(R.string.selectperiod)));
        // No report link is saved after these errors.
        assertEquals("", main.getSharedPreferences("MobileTimeTec", 0).getString("ReportLink", ""));
    }

    /** In Arabic the report's date-range dropdown rows keep the page's colour and right alignment. */
    @Test
    public void reportDateRangeRowsInArabicAreStyled() throws Exception {
        MainActivity main = SignIn.inArabic(SignIn.mainScreen("bob", "Staff123"));
        tapMenu(main, 5, -1);
        Spinner range = main.findViewById(R.id.spin_daterange);
        // Row 1 of the date-range spinner's dropdown is built and checked for colour and
        // alignment.
        TextView today = (TextView) range.getAdapter().getDropDownView(1, null, range);
        assertEquals(Color.parseColor("#064360"), today.getCurrentTextColor());
        // Only the horizontal part of the gravity is compared, so it must be RIGHT.
        assertEquals(android.view.Gravity.RIGHT, today.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
    }
}
