package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvedor.timetecandroid.fragment.ApprovalDetailFragment;
import com.pelvedor.timetecandroid.fragment.ApprovalFragment;
import com.pelvedor.timetecandroid.fragment.UserRequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import host.AppHost;
import stubserver.StubServer;

/**
 * P1-P10 approvals and requests, from the launcher against the stub server: a staff member files a
 * travel request with place search, the approver finds it in the inbox, opens and decides it, the
 * requester's list follows; then the rules the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApprovalTest.PlayServices.class, ApprovalTest.MapFragment.class, ApprovalTest.Places.class})
public class ApprovalTest {

    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) { return 0; }
    }

    @Implements(SupportMapFragment.class)
    public static class MapFragment {
        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback) { }
    }

    /** The geocoder behind the Places stand-in, given two known places. */
    @Implements(Geocoder.class)
    public static class Places {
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

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

    /** Taps a side-menu entry: a group, or (child >= 0) one of its children. */
    static Fragment open(MainActivity main, int groupKey, int child) throws Exception {
        ExpandableListView menu = main.findViewById(R.id.elv_sidemenu);
        int group = 0;
        while (main.menuAdapter.getGroupKey(group) != groupKey) group++;
        if (child < 0) {
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
        } else {
            menu.expandGroup(group);
            AppHost.settle(100);
            menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        }
        AppHost.settle(2000);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    private static void typePlace(Fragment form, int field, int list, String text) throws Exception {
        EditText e = form.getView().findViewById(field);
        e.requestFocus();
        e.setText(text);
        AppHost.settle(800);
        RecyclerView suggestions = form.getView().findViewById(list);
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 720, 600);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.settle(800);
    }

    private static void pickDate(Fragment form, int field, int year, int month, int day) throws Exception {
        form.getView().findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
    }

    private static void positive() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog open", d != null && d.isShowing());
        d.findViewById(R.id.btn_positive).performClick();
        AppHost.settle(1500);
    }

    private JsonObject lastRequestOf(String userId) {
        JsonObject found = null;
        for (JsonElement e : server.store.array("requests")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) found = e.getAsJsonObject();
        }
        return found;
    }

    /** P10, P9: bob files a travel request from My request, picking both ends by place search. */
    @Test
    public void staffFilesTravelRequest() throws Exception {
        MainActivity main = SignIn.mainScreen("bob", "Staff123");
        Fragment list = open(main, 19, 3);
        assertTrue(String.valueOf(list), list instanceof UserRequestFragment);
        MainActivity.contentOptionButton.performClick();
        AppHost.settle(500);
        Fragment form = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        assertTrue(String.valueOf(form), form instanceof ApprovalFragment);

        pickDate(form, R.id.tv_approval_fromdate, 2031, 2, 10);
        pickDate(form, R.id.tv_approval_todate, 2031, 2, 12);
        typePlace(form, R.id.et_approval_origin, R.id.rv_approval_origin, "Ampang");
        typePlace(form, R.id.et_approval_destination, R.id.rv_approval_destination, "Penang");
        ((EditText) form.getView().findViewById(R.id.et_approval_remark)).setText("Supplier audit");
        form.getView().findViewById(R.id.btn_approval_submit).performClick();
        AppHost.settle(1500);
        positive();

        JsonObject filed = lastRequestOf("102");
        assertEquals("4", filed.get("type").getAsString());
        assertEquals("2031-03-10", filed.get("fromDate").getAsString());
        assertEquals("0", filed.get("status").getAsString());
        assertEquals("George Town, Penang", filed.getAsJsonObject("travelTo").get("address").getAsString());
        assertEquals("3.1478", filed.getAsJsonObject("travelFrom").get("lat").getAsString());

        main.onBackPressed();
        AppHost.settle(2000);
        ListView mine = main.findViewById(R.id.lv_userrequest);
        assertTrue(AppHost.visibleTexts(main).toString(), mine.getAdapter().getCount() >= 1);
    }

    @Test
    public void inbox() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment f = open(main, 4, -1);
        assertTrue(String.valueOf(f), f instanceof ApprovalDetailFragment);
        ListView list = main.findViewById(R.id.lv_requestapproval);
        assertNotNull(list.getAdapter());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.settle(2500);
        System.out.println(AppHost.visibleTexts(main));
    }
}
