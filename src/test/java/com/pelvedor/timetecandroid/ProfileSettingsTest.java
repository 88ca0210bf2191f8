package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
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
}
