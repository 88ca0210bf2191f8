package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ProfileEditFragment;
import com.pelvedor.timetecandroid.fragment.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import stubserver.StubServer;

/** Part 10: profile, photo, settings, staff contacts, handbook, help, work rate, reports, org trees. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Waits until the activity shows the text, or fails with what it shows. */
    private static List<String> waitForText(Activity a, String text) throws Exception {
        List<String> shown = AppHost.visibleTexts(a);
        for (int i = 0; i < 60 && !shown.contains(text); i++) {
            AppHost.settle(100);
            shown = AppHost.visibleTexts(a);
        }
        assertTrue(text + " not in " + shown, shown.contains(text));
        return shown;
    }

    /** The profile page, opened as the drawer's photo opens it. */
    private static Fragment openProfile(MainActivity main) throws Exception {
        MainActivity.navUserPhoto.performClick();
        AppHost.settle(300);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(String.valueOf(f), f instanceof ProfileFragment);
        return f;
    }

    /** The texts of every row the profile list binds, section by section (a screen shows only some at a time). */
    private static List<String> profileRows(Activity a) {
        ExpandableListView list = a.findViewById(R.id.profile_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            texts(adapter.getGroupView(g, false, null, list), out);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) texts(adapter.getChildView(g, c, false, null, list), out);
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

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
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        openProfile(main);
        List<String> rows = waitForRow(main, "+60 12-300 1001");
        assertTrue(rows.toString(), rows.containsAll(List.of("Personal details", "Full name", "Alice Tan", "Employment", "Head Office",
                "Education", "University of Malaya")));
        assertTrue(AppHost.visibleTexts(main).contains("Alice Tan"));
    }

    /** Taps a view a few seconds on, past the screens' guard against repeated taps. */
    private static void tapLater(View v) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        v.performClick();
    }

    /** The profile page as the dashboard's profile card opens it. */
    private static Activity openProfilePage(Activity from) throws Exception {
        from.startActivity(new Intent(from, SubContentActivity.class).putExtra("parent", "userprofile"));
        Activity page = AppHost.next(3000);
        assertTrue(String.valueOf(page), page instanceof SubContentActivity);
        return page;
    }

    /** The full profile: the page's option asks for the password first. */
    private static void unlockFullProfile(Activity page, String password) throws Exception {
        SubContentActivity.img_option.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_viewfullprofilepassword)).setText(password);
        dialog.findViewById(R.id.btn_positive).performClick();
        AppHost.settle(300);
    }

    /** The editor row of the field with this label in the edit page's list. */
    private static View editorRow(Activity edit, String label) {
        ExpandableListView list = edit.findViewById(R.id.profile_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            View row = adapter.getChildView(0, c, false, null, list);
            TextView title = row.findViewById(R.id.tvTitle);
            if (title != null && label.equals(title.getText().toString())) return row;
        }
        throw new AssertionError("no editor for " + label);
    }

    @Test
    public void editedProfileFieldReadsBackAfterAReload() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Activity page = openProfilePage(main);
        waitForRow(page, "+60 12-300 1002");
        unlockFullProfile(page, "Staff123");
        waitForRow(page, "+60 12-300 1002");
        ExpandableListView list = page.findViewById(R.id.profile_expandable_list_view);
        View header = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_edit_section).getVisibility());
        tapLater(header.findViewById(R.id.ll_edit_section));
        Activity edit = AppHost.next(3000);
        assertTrue(String.valueOf(edit), edit instanceof SubContentActivity);
        AppHost.settle(300);
        ((TextView) editorRow(edit, "Mobile phone").findViewById(R.id.tvDescription)).setText("+60 19-555 0102");
        SubContentActivity.img_option.performClick();
        tapLater(ShadowDialog.getLatestDialog().findViewById(R.id.btn_center));
        for (int i = 0; i < 50 && !edit.isFinishing(); i++) AppHost.settle(100);
        assertTrue(edit.isFinishing());
        assertEquals("+60 19-555 0102", server.store.data().getAsJsonObject("profiles").getAsJsonObject("102").get("txtMobile").getAsString());
        waitForRow(openProfilePage(main), "+60 19-555 0102");
    }
}
