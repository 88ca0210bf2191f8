package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardItem;
import com.pelvedor.timetecandroid.object.DiskCache;
import com.pelvedor.timetecandroid.object.MemoryCache;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements NotificationListAdapter.OnSpanClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {

    private View rootView;
    private Context context;
    private MainActivity mainActivity;
    private SharedPreferences preferences;
    private ArrayList<DashboardItem> scheduleEntries;
    private String approvalPushName;
    private String companyId;
    private String username;
    private String md5Password;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private Boolean isSearchActive;
    private String searchQuery;
    private AppDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    private boolean hasCursorRows;
    private SearchView searchView;
    private String currentMessageId;

    private ServerConnector apiClient;
    private int permissionResult;
    private String storagePermission;
    //0 = description, 1 = announcement, 2 = attendance, 3 = system update, 4 = change request, 5 = approval
    private int currentTab;
    private String option;

    //For notification
    private Boolean isPaused; //System update
    private Boolean announcementRead; //Announcement
    private Boolean attendanceRead; //Attendance
    private Boolean changeRequestRead; //Change request
    private Boolean approvalRead; //Approval

    private String inviteBy;
    private boolean allLoaded;
    private boolean busy;

    private int currentSort;
    private LinearLayout footerLayout;
    private View footerView;
    private SwipeRefreshLayout listRefreshLayout;
    private ArrayList<String> employeeIdList;
    private boolean hasMoreItems;
    private ListView notificationListView;

    private void loadOldNotifications() {
        if (busy) {
            return;
        }
        notificationListView.setEnabled(false);

        // Fall back to the last known server time as the reference point
        if (searchQuery.isEmpty()) {
            searchQuery = preferences.getString("currentserverdatetime", "");
        }

        String df = preferences.getString("date", "0");
        String dateFormat;

        if (df.equalsIgnoreCase("0")) {
            dateFormat = "MM-dd-yyyy";
        } else if (df.equalsIgnoreCase("1")) {
            dateFormat = "dd-MM-yyyy";
        } else {
            dateFormat = "yyyy-MM-dd";
        }

        String tf = preferences.getString("time", "false");
        String timeFormat;

        if (tf.equalsIgnoreCase("true")) {
            timeFormat = "24";
        } else {
            timeFormat = "12";
        }

        if (currentTab == 5) {
            currentTab = 11;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);
            jsonObject.put("NotGroup", String.valueOf(currentTab));
            jsonObject.put("OffSet", String.valueOf(currentSort));
            jsonObject.put("DateFormat", dateFormat);
            jsonObject.put("TimeFormat", timeFormat);
            jsonObject.put("AppVersion", preferences.getString("appversion", ""));

            String url = jsonObject.toString();
            apiClient.sendRequest(url, "NotificationV2/GetOldNotificationInfo",
                    new ServerConnector.ResponseListener() {
                        Thread thread = null;

                        @Override
                        public void onResponse(String response) {
                            if (!response.equalsIgnoreCase("[[],[]]")) {
                                saveNotifications(response);
                            } else
                            {
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            allLoaded = true;
                                            if (footerView != null) {
                                                notificationListView.removeFooterView(footerView);
                                            }
                                        }
                                    });
                                }
                            }

                            loadNotifications();
                            refreshCounterBadges();
                            refreshList();
                            finishLoading();
                        }

                        @Override
                        public void onError(String result) {
                            String apiName = "NotificationV2/GetOldNotificationInfo";
                            onApiResponse(result, apiName);
                        }

                        @Override
                        public void onCancel() {
                            setLoading(false);
                            listView.setEnabled(true);
                            MainActivity.contentOptionButton.setClickable(true);
                            if (thread != null && thread.isAlive()) {
                                try {
                                    thread.join();
                                } catch (InterruptedException e) {
                                    e.getMessage();
                                    e.getLocalizedMessage();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Loads notification count data from server
     * - Creates API request object with username and password
     * - Sends request to NotificationV2/GetNotificationCount endpoint
     * - Stores the count for each notification type:
     * - Announcements
     * - Attendance
     * - System updates
     * - Change requests
     * - Approvals
     * - Resets all counters if the response is empty
     * - Refreshes the counter badges after updating counts
     * - Then loads the older notifications
     */
    private void loadNotificationCounts() {

        new ClockingHelper(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);

            String url = jsonObject.toString();
            apiClient.sendRequest(
                    url, "NotificationV2/GetNotificationCount",
                    new ServerConnector.ResponseListener() {

                        @Override
                        public void onResponse(String response) {

                            String ct = String.valueOf(currentTab);

                            refreshLayout.setRefreshing(false);
                            if (response.equalsIgnoreCase("[]")) {
                                resetAllCounters();

                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String group = jsonObject.getString("message_group");
                                        String count = jsonObject.getString("total");

                                        if (group.equalsIgnoreCase("1")) {
                                            if (currentTab != 1 ||
                                                    refreshLayout.h()) {
                                                preferences.edit().putString("announcementCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("2")) {
                                            if (currentTab != 2 ||
                                                    refreshLayout.h()) {
                                                preferences.edit().putString("attendanceCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("3")) {
                                            if (currentTab != 3 ||
                                                    refreshLayout.h()) {
                                                preferences.edit().putString("systemupdateCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("4")) {
                                            if (currentTab != 4 ||
                                                    refreshLayout.h()) {
                                                preferences.edit().putString("changerequestCounter", count).apply();
                                            }
                                        } else if (group.equalsIgnoreCase("11")) {
                                            if (currentTab != 5 ||
                                                    refreshLayout.h()) {
                                                preferences.edit().putString("approvalCounter", count).apply();
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                }

                                refreshCounterBadges();
                            }

                            loadOldNotifications();
                        }

                        @Override
                        public void onError(String result) {
                            String apiName = "NotificationV2/GetNotificationCount";
                            onApiResponse(result, apiName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }

    }

    private void finishLoading() {
        setLoading(false);
        busy = false;
        notificationListView.setEnabled(true);
        listRefreshLayout.setRefreshing(false);
        listView.setEnabled(true);
        MainActivity.contentOptionButton.setClickable(true);
        if (preferences.getBoolean("isnotification", false)) {
            int groupId = Integer.parseInt(preferences.getString("gcm_groupid", ""));
            int position;

            if (groupId == 11) {
                position = 4;
                currentTab = 5;
            } else {
                position = groupId - 1;
                currentTab = groupId;
            }
            listView.performItemClick(listView.getAdapter().getView(position, null, null), position, listView.getItemIdAtPosition(position));

        } else {
            mainActivity.setDrawerEnabled(true);
            mainActivity.contentMenuIcon.setEnabled(true);
        }
    }

    /**
     * Marks a notification as viewed in the backend.
     * <p>
     * Makes API call to NotificationV2/SetNotificationViewDate endpoint.
     * Passes in username, password, notification group ID and message ID.
     * <p>
     * On success, if search is active, clears the caches, reloads the current tab
     * and updates the state of the selected tab:
     * - Tab 1 (Announcements): set announcementRead = true
     * - Tab 2 (Attendance): set attendanceRead = true
     * - Tab 3 (System Update): set isPaused = true
     * - Tab 4 (Change Requests): set changeRequestRead = true
     * - Tab 5/11 (Approvals): set approvalRead = true
     *
     * @param messageId ID of notification to mark as viewed
     */
    private void markNotificationViewed(String messageId) {
        int notificationGroupId;
        if (messageId.equalsIgnoreCase("-1")) {
            if (currentTab != 5) {
                notificationGroupId = currentTab;
            } else {
                notificationGroupId = 11;
            }
        } else
            notificationGroupId = -1;

        new ClockingHelper(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", md5Password);
            jsonObject.put("NotGroup", notificationGroupId);
            jsonObject.put("MessageId", messageId);
            String url = jsonObject.toString();
            apiClient.sendRequest(url, "NotificationV2/SetNotificationViewDate", new ServerConnector.ResponseListener() {

                @Override
                public void onResponse(String response) {
                    if (preferences.getBoolean("isnotification",
                            false)) { //for gcm when user swipe to clear notification message
                        preferences.edit().putBoolean("isnotification", false).apply();

                        markNotificationViewed(currentMessageId);

                    } else {
                        if (isSearchActive) {
                            new MemoryCache().clear();
                            new DiskCache(context).clear();
                            switchTab(currentTab);

                            loadOldNotifications();

                            isSearchActive = false;

                            if (currentTab == 1) {
                                announcementRead = true;
                            }

                            if (currentTab == 2) {
                                attendanceRead = true;
                            }

                            if (currentTab == 3) {
                                isPaused = true;
                            }

                            if (currentTab == 4) {
                                changeRequestRead = true;
                            }

                            if (currentTab == 5 || currentTab == 11) {
                                approvalRead = true;
                            }
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    String apiName = "NotificationV2/SetNotificationViewDate";
                    onApiResponse(response, apiName);
                }

                @Override
                public void onCancel() {
                }
            });
        } catch (JSONException e) {

            e.getLocalizedMessage();
        }
    }

    private boolean saveNotifications(String notifications) {
        try {
            JSONArray posts = new JSONArray(notifications);
            JSONArray e = posts.getJSONArray(0); //NOTIFICATION LIST
            JSONArray p;
            if (!posts.getString(1).equalsIgnoreCase("null")) {
                p = posts.getJSONArray(1); //SCHEDULE LIST
                scheduleEntries = new ArrayList<>();
                for (int i1 = 0; i1 < p.length(); i1++) {
                    JSONObject jo1 = p.getJSONObject(i1);
                    DashboardItem dashboardItem = new DashboardItem();
                    dashboardItem.scheduleNo = jo1.getString("ScheNo");
                    dashboardItem.scheduleDesc = jo1.getString("ScheDesc");
                    scheduleEntries.add(dashboardItem);
                }
            }

            database = databaseHelper.getWritableDatabase();
            for (int i = 0; i < e.length(); i++) {
                JSONObject c = e.getJSONObject(i);

                ContentValues values = new ContentValues();

                values.put("companyid", companyId);
                values.put("messageid", c.getString("message_id"));
                values.put("pushgroup", c.getString("message_group"));
                values.put("pushtype", c.getString("message_type"));
                values.put("pushcategory", c.getString("message_category"));

                String pushname = resolvePushName(c.getString("message_group"),
                        c.getString("message_type"),
                        c.getString("message_category"));
                values.put("pushname", pushname);
                values.put("pushsubject", c.getString("subject"));

                values.put("pushmessage", c.getString("message"));

                if (pushname.equalsIgnoreCase(approvalPushName)) {
                    values.put("pushregexmessage", c.getString("Title"));
                } else {
                    values.put("pushregexmessage", c.getString("message"));
                }

                values.put("pushdatetime", c.getString("create_datetime"));

                // A notification that has not been viewed has no view date
                String vdt = c.getString("view_datetime");
                if (vdt == null || vdt.equalsIgnoreCase("null")) {
                    values.put("pushstatus", "0");
                } else {
                    values.put("pushstatus", "1");
                }

                values.put("notificationlistid", c.getString("Notification_List_ID"));
                values.put("isuser", c.getString("isUser"));

                if (pushname.equalsIgnoreCase(approvalPushName)) {
                    values.put("othersemployee", c.getString("MemoSender"));
                } else {
                    values.put("othersemployee", c.getString("OthersEmployeeName"));
                }

                values.put("title", c.getString("Title"));

                values.put("memosender", c.getString("MemoSender"));

                values.put("memoattachment", c.getString("MemoAttachment"));

                values.put("memoattachmentname", c.getString("MemoAttachmentName"));

                values.put("memorecipient", c.getString("MemoReceiver"));

                values.put("clockingremark", c.getString("ClockingRemark"));

                values.put("clockingremarkaddress", c.getString("ClockingRemarkAddress"));

                values.put("clockingremarkattachment", c.getString("ClockingRemarkAttachment"));

                values.put("clockingremarkccreceiver", c.getString("CCReceiver"));

                values.put("clockingremarkreceiver", c.getString("ClockingRemarkReceiver"));

                values.put("clockingdatetime", c.getString("ClockingDateTime"));

                values.put("clockintype", c.getString("ClockInType"));

                values.put("latitude", c.getString("xlatitude"));

                values.put("longitude", c.getString("ylongitude"));

                if (c.getString("Up_Coming_Schedule_Details").equalsIgnoreCase("null")) {
                    values.put("upcomingscheduledetails", c.getString("Up_Coming_Schedule_Details"));
                } else {
                    JSONArray ja = c.getJSONArray("Up_Coming_Schedule_Details");
                    values.put("upcomingscheduledetails", ja.toString());
                }

                values.put("approvalrequestid", c.getString("ApprovalRequestID"));

                values.put("ismyrequest", c.getString("isMyRequest"));

                values.put("requesttype", c.getString("request_type"));

                values.put("remark", c.getString("messageRemark"));

                values.put("enrollmentlink", c.getString("EnrollmentLink"));

                values.put("ismessgaeuseruponarrival", c.getString("MessageUserUponArrival"));

                values.put("companyidfromserver", c.getString("CompanyID"));

                values.put("useruid", c.getString("UserUID"));

                values.put("useruidlist", c.getString("UserUIDList"));

                values.put("requestveruid", c.getString("RequestVerUID"));

                values.put("hourformat", c.getString("HourFormat"));

                values.put("timeformat", c.getString("TimeFormat"));

                values.put("isuserforuserdetails", c.getString("isUserForUserDetails"));

                values.put("isadminforuserdetails", c.getString("isAdminForUserDetails"));

                values.put("isusertypeforuserdetails", c.getString("isUserTypeForUserDetails"));

                values.put("isuponarrivalforuserdetails", c.getString("isUponArrivalForUserDetails"));

                values.put("preferlanguage", c.getString("PreferLanguage"));

                values.put("clockingremarkcompanyname", c.getString("ClockingRemarkCompanyName"));

                values.put("clockingremarkcustomername", c.getString("ClockingRemarkCustomerName"));

                database.insert("notification", null, values);

            }
            return e.length() < 30; // if length < 30 means no more data to load
        } catch (JSONException e) {
            e.getMessage();
        }
        return false;
    }

    /*
     * Runtime permission
     */
    private void checkStoragePermission() {
        storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissionResult =
                ContextCompat.checkSelfPermission(getActivity(), storagePermission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            setupAdapters();
            loadNotificationCounts();
        }
    }

}
