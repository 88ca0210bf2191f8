package com.pelvedor.timetecandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.pelvedor.timetecandroid.fragment.ApprovalDetailFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import host.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ApprovalTest.PlayServices.class, ApprovalTest.MapFragment.class})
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

    private StubServer server;

    @Before
    public void serve() throws Exception {
        server = AppHost.serveApp();
    }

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
        AppHost.settle(2500);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    @Test
    public void inbox() throws Exception {
        MainActivity main = SignIn.mainScreen("admin", "Admin123");
        Fragment f = open(main, 4, -1);
        assertTrue(String.valueOf(f), f instanceof ApprovalDetailFragment);
        System.out.println(AppHost.visibleTexts(main));
        ListView list = main.findViewById(R.id.lv_requestapproval);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppHost.settle(2500);
        System.out.println(AppHost.visibleTexts(main));
    }
}
