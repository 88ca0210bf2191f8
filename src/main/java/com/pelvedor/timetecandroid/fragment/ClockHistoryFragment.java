/*
 * Shows a paged list of clock-in records for the signed-in user, or for another user when opened
 * from attendance, and lets the user attach a remark with an optional picture to a record.
 * loadHistory posts the credentials and a paging offset to the server, turns each returned record
 * into a ClockInRecord, and appends it to the in-memory lists and to a local savelog table; the
 * scroll listener raises the offset by 30 to fetch the next page. A keyword search reads the
 * savelog, so it covers every page loaded since the last refresh. A remark with a picture uploads
 * the picture and a resized copy to Amazon S3, and the request to the server is held in
 * pendingRemark until onRemarkUploadState sees both uploads complete. loadArgumentsAndPrefs must
 * run before initViews and loadHistory, because they read its labels, preferences, database and
 * connector.
 */
package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import app.adapter.HistoryListAdapter;
import app.storage.S3Provider;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.ClockInRecord;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AttachmentPicker.FileSelectionListener so that the picker, which is built with this
 * fragment as its listener, can hand a chosen path back through onFileSelected.
 */
public class ClockHistoryFragment extends Fragment implements AttachmentPicker.FileSelectionListener{
    /**
     * Read from preferences in loadArgumentsAndPrefs and sent as Username and MD5Password in every
     * history request.
     */
    private String username, password;
    /**
     * Paging offset sent as OffSet. It grows by 30 each time the list is scrolled to its end and
     * goes back to 0 on every refresh.
     */
    private int offset = 0;
    private View rootView;
    /**
     * Application context, not the activity. It is used for system services, toasts and
     * preferences.
     */
    private Context context;

    // Database
    private String userId;
    /**
     * Owns the savelog table: each fetched record is inserted per userId, refresh clears it and
     * search queries it.
     */
    private AppDatabaseHelper databaseHelper;
    private SQLiteDatabase database;
    /**
     * prefs holds credentials, server time and upload settings; languagePrefs holds localized
     * strings, each read with a resource string as fallback.
     */
    private SharedPreferences prefs, languagePrefs;

    // Helpers
    private ServerConnector serverConnector;
    private LocalizedDateFormatter dateFormatter;
    private ClockingHelper clockingHelper;

    // UI
    private LinearLayout historyLayout, emptyLayout, noResultLayout;
    private Snackbar snackbar;
    private AVLoadingIndicatorView loadingIndicator;
    private ListView historyList;
    private View footerView;
    private SearchView searchView;
    /**
     * Static, so it refers to the button of the most recently created instance of this fragment. A
     * click opens the remark dialog.
     */
    public static Button editButton;
    private Button refreshButton;
    private SwipeRefreshLayout refreshLayout;

    // Objects
    private List<ClockInRecord> clockingRecords;
    /**
     * Formatted record dates, each held at most once, in the order first seen. Together with
     * dupIndex this marks the first record of each date.
     */
    private List<String> recordDates;
    private HistoryListAdapter adapter;

    // Tracking
    private boolean fromAttendance = false;

    // Strings
    private String timeoutTitle, timeoutMessage, selectedUserId, janLabel, febLabel,
            marLabel, aprLabel, mayLabel, junLabel, julLabel, augLabel,
            sepLabel, octLabel, novLabel, decLabel, companyUserId, loadingText, uploadedKey,
            otInLabel, otOutLabel, searchHint, turnOnLabel, undoLabel, confirmLabel, detailsLabel,
            clockedInLabel, breakOutLabel, resumeInLabel, clockedOutLabel, notGrantedMessage,
            neverAskAgainMessage, permissionName, deniedTitle;
    /**
     * Comma-separated S3 keys of the uploaded pictures, written into the remark as Attachment. It
     * is emptied after a successful submit or a failed upload.
     */
    private String attachmentKeys = "";
    /**
     * Comma-separated, URL-encoded original file names, kept in the same order as attachmentKeys.
     */
    private String attachmentFileNames = "";
    /**
     * Key of the single resized copy, sent as AttachmentResized.
     */
    private String resizedAttachmentKey = "";

    // AWS S3
    private TransferUtility transferUtility;
    /**
     * Upload observers read from transferUtility in onSubmit and appended to by uploadAttachment.
     * Its last element is the upload that onRemarkUploadState waits for.
     */
    private List<TransferObserver> uploads;
    private TransferUtility resizedTransferUtility;
    /**
     * Same role as uploads, but for the resized copy. Its last element is the second upload the
     * remark waits for.
     */
    private List<TransferObserver> resizedUploads;
    /**
     * Remark submission waiting for both uploads. It is null whenever nothing waits, and it is set
     * back to null before it runs or when an upload fails, so it runs at most once.
     */
    private Runnable pendingRemark;
    /**
     * Number of COMPLETED events counted for the pending remark. The remark is sent when this
     * reaches 2.
     */
    private int completedUploads;
    private AttachmentPicker attachmentPicker;

    /**
     * When true, scrolling to the end no longer loads another page. It is set when a page comes
     * back empty or fewer than 30 records are shown.
     */
    private boolean endReached = false;
    /**
     * True while search results are shown. onScroll uses it to keep pull-to-refresh off.
     */
    private boolean searching = false;
    /**
     * Right-to-left layout flag, set for Arabic or Persian, and passed to every adapter.
     */
    private boolean rtl = false;

    private ClockingRemarkDialog remarkDialog;

    private Bitmap bitmap;

    /**
     * Path of the one attachment chosen for the open remark dialog. An empty string means none is
     * chosen.
     */
    private String selectedFilePath = "";
    /**
     * Size of the chosen attachment in MB, computed as bytes / 1000 / 1000. It counts toward the
     * 10 MB limit in setSelectedFile.
     */
    private double selectedFileSize = 0;
    private static String lastFileName;

    /**
     * Results of the last checkSelfPermission calls. They are passed to the chooser intent and
     * read again in showPermissionDialog.
     */
    private int storagePermission;
    private int cameraPermission;

    /**
     * Builds the view, then loads settings, views and the first page, in that order, because each
     * step uses fields the step before it sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_history,
                container, false);

        loadArgumentsAndPrefs();
        initViews();
        initData();

        return rootView;
    }

    // Initialize fragment data
    private void initData() {
        // The loading indicator stays visible until loadHistory's response, error or cancel
        // callback hides it.
        showLoading(true);
        loadHistory();
    }

    // Initialize UI Views
    private void initViews() {
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);

        historyLayout = (LinearLayout) rootView.findViewById(R.id.ll_history);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_emptylist);
        TextView noClockingText = (TextView) rootView.findViewById(R.id.tv_nolisting);
        // Localized text from languagePrefs, falling back to the bundled resource string when the
        // key is absent.
        noClockingText.setText(languagePrefs.getString("msg_emptyclocking", getResources().getString(R.string.nohistory_msg)));

        // Fresh lists that loadHistory appends to. Refresh replaces them with new empty ones.
        clockingRecords = new ArrayList<>();
        recordDates = new ArrayList<>();
        historyList = (ListView) rootView.findViewById(R.id.list_history);

        searchView = (SearchView) rootView.findViewById(R.id.sv_history);
        // Keeps the search field expanded and empty but without focus, so opening the screen does
        // not start text entry.
        searchView.setQuery("", false);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Leaving search shows the full in-memory history again and allows paging to resume by
        // clearing endReached.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                endReached = false;

                searching = false;

                // With no loaded records, the search adapter stays in place.
                if (clockingRecords.size() > 0) {

                    // A new adapter over clockingRecords replaces the one filterHistory built over
                    // the search results.
                    adapter = new HistoryListAdapter(getActivity(), rtl, recordDates, clockingRecords, fromAttendance);

                    historyList.setAdapter(adapter);

                    adapter.notifyDataSetChanged();

                    noResultLayout.setVisibility(View.GONE);
                }

                // The load-more footer is dropped on close. The next history response adds it
                // again when more pages may follow.
                if (footerView != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        historyList.removeFooterView(footerView);
                    }
                }

                // Returning false lets SearchView run its default close handling, which clears and
                // collapses the field.
                return false;
            }
        });

        searchView.setQueryHint(searchHint);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Set before filtering so onScroll keeps pull-to-refresh disabled over search
                // results.
                searching = true;

                // Trims leading and trailing whitespace, so "  Mar " becomes "Mar". A query of
                // only spaces becomes empty and shows the full list.
                String keyword = searchView.getQuery().toString().replaceAll("^\\s+", "");
                keyword = keyword.replaceAll("\\s+$", "");

                filterHistory(keyword);

                // Returning true marks the submit as handled, so SearchView takes no default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing happens while typing; filtering runs only on submit.
                return false;
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.v_history_list);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts paging from 0 and clears this user's savelog rows, so
                // the cache and the list are rebuilt from the first page.
                refreshLayout.setRefreshing(true);
                clockingRecords.clear();
                offset = 0;
                endReached = false;
                databaseHelper.clearSavelog(database, userId);
                // New list objects; loadHistory's response hands them to the existing adapter
                // through setData.
                clockingRecords = new ArrayList<>();
                recordDates = new ArrayList<>();

                loadHistory();
                // loadHistory is asynchronous, so the swipe spinner is turned off right after the
                // request is sent, not when the response arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        // Pagination listener
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // As assigned in onScroll, firstVisibleItem holds the position just past the last
            // visible row and visibleItemCount holds the total row count, so the two are equal
            // when the last row is on screen.
            private int visibleItemCount, firstVisibleItem, scrollState;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // SCROLL_STATE_IDLE is 0; the end check below only loads while the list is at
                // rest.
                this.scrollState = scrollState;

                checkIfReachEnd();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only when the first row is at the top edge. For
                // example, if row 0 is first but its top is at -12, the list is partly scrolled
                // and refresh stays off.
                int topRowVerticalPosition =
                        (historyList == null || historyList.getChildCount() == 0) ?
                                0 : historyList.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                if (searching) {
                    refreshLayout.setEnabled(false);
                    refreshLayout.setRefreshing(false);
                }

                // For example, rows 20 to 29 visible out of 30 gives 20 + 10 = 30, equal to the
                // total of 30, so the end has been reached.
                this.firstVisibleItem = firstVisibleItem + visibleItemCount;
                this.visibleItemCount = totalItemCount;
            }

            // Runs only on scroll state changes, so a new page is requested once when scrolling
            // stops at the bottom, not on every scroll frame.
            private void checkIfReachEnd() {
                if (firstVisibleItem == visibleItemCount && scrollState == 0 && !endReached) {

                    // Steps by 30, the same page size that loadHistory compares against. For
                    // example, stopping at the end of 30 rows requests offset 30.
                    offset += 30;
                    loadHistory();

                }
            }
        });

        // Assigned after the close listener is registered; the listener only runs later, once this
        // field is set.
        noResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_noresultfound);
        TextView tvNoResult = (TextView) rootView.findViewById(R.id.tv_noresultfound);
        tvNoResult.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));

        // Kept in the static field so the button is reachable through the class.
        editButton = (Button) rootView.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemarkDialog();
            }
        });

        refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as pull-to-refresh, but with the loading indicator shown.
                // submitRemark also triggers this through performClick after a successful remark.
                clockingRecords.clear();
                offset = 0;
                endReached = false;
                databaseHelper.clearSavelog(database, userId);
                clockingRecords = new ArrayList<>();
                recordDates = new ArrayList<>();

                showLoading(true);
                loadHistory();
            }
        });
    }

    // Load user clocking history from server
    private void loadHistory() {

        // Server time stored in preferences, sent as DateTimeToday. An absent value is sent as an
        // empty string.
        String datetime = prefs.getString("currentserverdatetime", "");

        JSONObject request = new JSONObject();

        new ClockingHelper(getActivity());
        try {
            request.put("Username", username);
            request.put("MD5Password", password);
            request.put("AppVersion", prefs.getString("appversion", ""));
            request.put("DateTimeToday", datetime);
            // Page start; the server is asked for records from this offset.
            request.put("OffSet", offset);

            // When opened from attendance, the request names the selected user instead of relying
            // only on the signed-in account.
            if (fromAttendance) {
                request.put("UserId", selectedUserId);
            }

            String postData = request.toString();

            // The request is asynchronous. The callbacks below hide the indicator and update the
            // lists, savelog and footer.
            serverConnector.sendRequest(postData, "DashboardV2/GetHistoryClockIn", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    showLoading(false);

                    JSONObject resp;
                    try {
                        resp = new JSONObject(response);
                        JSONArray records = resp.getJSONArray("UserClockIn");

                        // An empty page is recognised by its JSON text "[]". It ends paging and,
                        // on the first page, shows the empty layout.
                        if (!records.toString().equalsIgnoreCase("[]")) {
                            historyLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            // getString throws JSONException for a missing key; the catch below
                            // then stops this page, and records already added from it stay in the
                            // lists and the savelog.
                            for (int i = 0; i < records.length(); i++) {
                                ClockInRecord record = new ClockInRecord();

                                JSONObject data = records.getJSONObject(i);

                                record.clockInDate = data.getString("ClockInDate");

                                record.clockInTime = data.getString("ClockInTime");

                                record.workCode = data.getString("ClockInWorkCode");

                                record.clockInAddress = data.getString("ClockInAddress");

                                record.clockInRemark = data.getString("ClockInRemark");

                                record.clockingSource = data.getString("ClockInType");

                                record.latitude = data.getString("Xlatitude");

                                record.longitude = data.getString("Ylongitude");

                                record.clockInId = data.getString("ClockInID");

                                record.clockingRemark = data.getString("ClockingRemark");

                                record.recipient = data.getString("ClockingRemarkReceiver");

                                record.ccRecipientUid = data.getString("ClockingRemarkCCUID");

                                record.ccRecipientName = data.getString("ClockingRemarkCCName");
                                record.supervisorName = data.getString("SupervisorName");

                                record.attachment = data.getString("ClockingRemarkAttachment");
                                record.attachmentFileName = data.getString("ClockingRemarkAttachmentFileName");

                                record.companyName = data.getString("ClockingRemarkCompanyName");

                                record.customerName = data.getString("ClockingRemarkCustomerName");

                                record.temperature = data.getDouble("temperature");
                                record.overThreshold = data.getBoolean("IsOverThreshold");

                                // Maps the numeric check type to a localized label: 1 clocked out,
                                // 2 break out, 3 resume in, 4 OT in, 5 OT out, and any other
                                // number clocked in.
                                int checkType = Integer.parseInt(data.getString("ClockInCheckType"));
                                if (checkType == 1) {
                                    record.checkType = clockedOutLabel;
                                } else if (checkType == 2) {
                                    record.checkType = breakOutLabel;
                                } else if (checkType == 3) {
                                    record.checkType = resumeInLabel;
                                } else if (checkType == 4) {
                                    record.checkType = otInLabel;
                                } else if (checkType == 5) {
                                    record.checkType = otOutLabel;
                                } else {
                                    record.checkType = clockedInLabel;
                                }

                                record.adminUid = data.getString("ClockInAdminUID");

                                // The clocking source decides the shown place. Terminal clockings
                                // get a fixed display name and the terminal description; access
                                // and qfmaster get the terminal description; beacon, NFC and Wifi
                                // get the checkpoint name; and web clockings without an address
                                // get the localized web-clocking label. Other sources keep
                                // ClockInAddress.
                                if (record.clockingSource.equalsIgnoreCase("terminal")) {
                                    record.clockingSource = "PelveDor Terminal";
                                    record.clockInAddress = data.getString("ClockInTerminalDesc");
                                } else if (record.clockingSource.equalsIgnoreCase("access") || record.clockingSource.equalsIgnoreCase("qfmaster")) {
                                    record.clockInAddress = data.getString("ClockInTerminalDesc");
                                } else if (record.clockingSource.equalsIgnoreCase("beacon") || record.clockingSource.equalsIgnoreCase("NFC") || record.clockingSource.equalsIgnoreCase("Wifi")) {
                                    record.clockInAddress = data.getString("CheckpointName");
                                } else if (record.clockingSource.equalsIgnoreCase("web")) {
                                    if (record.clockInAddress.isEmpty() || record.clockInAddress.equalsIgnoreCase("null") || record.clockInAddress.equalsIgnoreCase("")) {
                                        record.clockInAddress = languagePrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                                    }
                                }

                                // The raw server date is kept in date, because clockInDateTime is
                                // built from it after clockInDate is reformatted for display.
                                String date = record.clockInDate;
                                record.clockInDate = dateFormatter.formatDate(date, "yyyy-MM-dd", true);

                                String time = record.clockInTime;
                                // The formatted time comes back in two parts; a non-empty second
                                // part is joined to the first with a space.
                                String[] dateTime = dateFormatter.formatTimeParts(time, "HH:mm", false);

                                // Combine the local date and time
                                record.clockInTime = "";
                                record.clockInTime = dateTime[0];
                                if (!dateTime[1].isEmpty()) {
                                    record.clockInTime += " " + dateTime[1];
                                }
                                // Combines the raw server date with the display time.
                                record.clockInDateTime = date + " " + record.clockInTime;

                                // Because recordDates only gains a date when this count is 0, each
                                // date is in it at most once. The count is therefore 0 for the
                                // first record of a date and 1 for every later one.
                                record.dupIndex = countDuplicateDates(record);

                                if (record.dupIndex == 0) {
                                    int arraySize = recordDates.size();
                                    recordDates.add(record.clockInDate);
                                }

                                // Each record goes both to memory for display and to the savelog
                                // for search.
                                clockingRecords.add(record);
                                databaseHelper.insertSavelog(database, record);
                            }
                        } else {
                            // Skipped when the fragment is no longer attached to an activity.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        endReached = true;

                                        if (footerView != null) {
                                            historyList.removeFooterView(footerView);
                                        }

                                        if (footerView != null) {
                                            if (Build.VERSION.SDK_INT >= 19) {
                                                historyList.removeFooterView(footerView);
                                            }
                                        }

                                        // Only an empty first page means there is no history at
                                        // all; an empty later page just stops paging.
                                        if (offset == 0) {
                                            historyLayout.setVisibility(View.GONE);
                                            emptyLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is dropped; the adapter update below still runs with
                        // whatever records were parsed.
                        e.getMessage();
                    }

                    // The first response creates the adapter. Later responses pass the current
                    // lists through setData, because refresh replaces the list objects.
                    if (historyList.getAdapter() == null) {
                        adapter = new HistoryListAdapter(getActivity(), rtl, recordDates, clockingRecords, fromAttendance);
                        historyList.setAdapter(adapter);
                    } else {
                        adapter.setData(recordDates, clockingRecords);
                        adapter.notifyDataSetChanged();
                    }

                    // Counts all loaded records, not just this page. A first page of 12 ends
                    // paging at once. A second page of 5 after 30 leaves 35, so the footer stays,
                    // and the next scroll fetches offset 60, which comes back empty and ends
                    // paging.
                    if (clockingRecords.size() < 30) {
                        endReached = true;
                        if (footerView != null) {
                            if (Build.VERSION.SDK_INT >= 19) {
                                historyList.removeFooterView(footerView);
                            }
                        }
                    } else {
                        // The previous footer is removed before a new one is inflated, so the list
                        // carries at most one.
                        if (!endReached) {
                            if (footerView != null) {
                                historyList.removeFooterView(footerView);
                            }

                            LayoutInflater inflater = (LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
                            footerView.setClickable(false);

                            TextView tv = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
                            tv.setText(loadingText);

                            // Added as not selectable, so tapping the footer does nothing.
                            historyList.addFooterView(footerView, null, false);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    showLoading(false);

                    // Shows the timeout dialog; the error text and endpoint are not used there.
                    onRequestError(error, "DashboardV2/GetHistoryClockIn");
                }

                @Override
                public void onCancel() {
                    // A cancelled request only hides the indicator; lists and offset stay as they
                    // were.
                    showLoading(false);
                }
            });

        } catch (JSONException ex) {

            ex.getLocalizedMessage();
        }
    }

    /**
     * Counts case-insensitive matches of the record's formatted date in recordDates. An empty list
     * gives 0.
     */
    private int countDuplicateDates(ClockInRecord record) {
        int duplicate = 0;

        if (recordDates.size() > 0) {
            for (int i = 0; i < recordDates.size(); i++) {
                if (recordDates.get(i).equalsIgnoreCase(record.clockInDate)) {
                    duplicate++;
                }
            }
        }
        return duplicate;
    }

    // Search the saved history by keyword (month names map to month numbers)
    private void filterHistory(String keyword) {
        // Hides the soft keyboard first, using the fragment's root view window token.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        ArrayList<ClockInRecord> results = new ArrayList<>();

        // Search runs against the savelog, so it only finds records loaded since the last refresh.
        // An empty keyword shows the in-memory list again.
        if (keyword.length() > 0) {
            ArrayList<String> dates = new ArrayList<>();
            // A localized month name typed as the keyword is turned into its two-digit month
            // before the query; any other keyword is passed as typed.
            results = databaseHelper.querySavelog(database, userId, mapMonthName(keyword));

            // Recomputes dupIndex within the results: 0 for the first record of each date and 1
            // after. For example, dates A, A, B give 0, 1, 0.
            for (int i = 0; i < results.size(); i++) {
                String date = results.get(i).clockInDate;
                if (dates.size() == 0 || !dates.contains(results.get(i).clockInDate)) {
                    dates.add(date);
                    results.get(i).dupIndex = 0;
                } else {
                    results.get(i).dupIndex = 1;
                }
            }

            adapter = new HistoryListAdapter(getActivity(), rtl, recordDates, results, fromAttendance);
        } else {
            // The cast holds because this class only ever assigns clockingRecords an ArrayList.
            results = (ArrayList<ClockInRecord>) clockingRecords;
            adapter = new HistoryListAdapter(getActivity(), rtl, recordDates, results, fromAttendance);
        }

        historyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Uses the same 30-row rule as loadHistory, applied to the number of results shown.
        if (results.size() < 30) {
            endReached = true;
            if (footerView != null && Build.VERSION.SDK_INT >= 19) {
                historyList.removeFooterView(footerView);
            }
        } else if (!endReached) {
            if (footerView != null && Build.VERSION.SDK_INT >= 19) {
                historyList.removeFooterView(footerView);
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
            footerView.setClickable(false);

            TextView tv = (TextView) footerView.findViewById(R.id.tv_notification_loadmore);
            tv.setText(loadingText);

            historyList.addFooterView(footerView);
        }

        // Shows the no-result layout only when the filter produced nothing.
        if (results.size() == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

    // Open the attachment picker, checking permissions first on newer devices
    public void openFilePicker() {
        // Runtime permissions apply from API 23. Older devices go straight to the document picker
        // with request code 720, the code onActivityResult handles.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermissions();
        } else {
            startActivityForResult(attachmentPicker.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, true), 720);
        }
    }

    // Upload selected picture to AWS
    private void uploadAttachment(String path) {
        // Derives the S3 key from the company ids and the stored server time, records the key and
        // file name for the remark, and starts a public-read upload whose state goes to
        // onRemarkUploadState.
        String str = "";
        if (path != null) {
            // File name after the last slash; for example, /x/y/photo.jpg gives photo.jpg.
            String fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
            str = path + " | " + fileName;
            File file = new File(path);
            try {
                // The stored server time is parsed with the first pattern and rewritten as a digit
                // string for the hash input. If parsing fails, the catch below skips the upload
                // and leaves the key lists unchanged.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMddkkmmss");

                String companyid = prefs.getString("companyid", "");
                String dateandtime = prefs.getString("currentserverdatetime", "");
                companyUserId = prefs.getString("companyuserid", "");
                String userid = prefs.getString("userid", "");

                Date date = df.parse(dateandtime);
                dateandtime = dformat.format(date);

                int lastDot = path.lastIndexOf(".");
                // The extension is taken only when the last dot comes after the last slash.
                // /x/photo.jpg gives .jpg, while /a.b/photo gives an empty string.
                String ext = lastDot > path.lastIndexOf("/") ? path.substring(lastDot) : "";

                // The key is companyid-companyUserId- followed by the MD5 hex of
                // companyid-companyUserId-time, plus the extension.
                uploadedKey = companyid + "-" + companyUserId + "-"
                        + clockingHelper.md5Hex(companyid + "-" + companyUserId + "-" + dateandtime) + ext;

                // Keys build up as a comma-separated list, and this method and the file names
                // below follow the same pattern.
                if (attachmentKeys.equalsIgnoreCase("")) {
                    attachmentKeys = uploadedKey;
                } else {
                    attachmentKeys += "," + uploadedKey;
                }

                try {
                    if (attachmentFileNames.equalsIgnoreCase("")) {
                        // URLEncoder turns commas in a name into %2C, so a file name cannot break
                        // the comma-separated list.
                        attachmentFileNames = URLEncoder.encode(fileName, "UTF-8");
                    } else {
                        attachmentFileNames += "," + URLEncoder.encode(fileName, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getLocalizedMessage();
                }

                String imagePath = "http://s3.amazonaws.com/static.files.example/remarkattachment/" + uploadedKey;
                String server = prefs.getString("CloudServer", "");

                // The CloudServer preference chooses the bucket. Both branches use the same
                // remarkattachment/ key prefix and public-read access.
                if (server.equalsIgnoreCase("test.server.example")) {
                    TransferObserver observer = transferUtility.upload("static.files.example"/* bucket in s3 */,
                            "remarkattachment/" + uploadedKey/* image name in s3 */,
                            file, CannedAccessControlList.PublicRead);

                    // Appended last so that onRemarkUploadState recognises this upload as the
                    // current picture.
                    uploads.add(observer);
                    observer.setTransferListener(new UploadListener());
                } else {
                    TransferObserver observer = transferUtility.upload("files.storage.example"/* bucket in s3 */,
                            "remarkattachment/" + uploadedKey/* image name in s3 */,
                            file, CannedAccessControlList.PublicRead);

                    uploads.add(observer);
                    observer.setTransferListener(new UploadListener());
                }
            } catch (ParseException ex) {
                ex.getMessage();
            }

        }
    }

    /**
     * Forwards each picture upload state change to onRemarkUploadState. Progress is ignored, and
     * failures reach the remark flow as FAILED states.
     */
    private class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String errMsg = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            onRemarkUploadState(id, newState);
        }
    }

    /**
     * Mirrors uploadAttachment for the compressed copy. The extension is taken from the last dot,
     * and -resized is added to the hash input, so its key differs from the original's key for the
     * same time.
     */
    private void uploadResizedAttachment(String path) {
        String str = "";
        if (path != null) {
            str = path.substring(path.lastIndexOf('/') + 1, path.length());
            str = path + " | " + str;
            File file = new File(path);
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat dformat = new SimpleDateFormat("yyyyMMddkkmmss");

                String companyid = prefs.getString("companyid", "");
                String dateandtime = prefs.getString("currentserverdatetime", "");
                companyUserId = prefs.getString("companyuserid", "");
                String userid = prefs.getString("userid", "");

                Date date = df.parse(dateandtime);
                dateandtime = dformat.format(date);

                String ext = path.substring(path.lastIndexOf("."));

                // Replaces rather than appends, so a remark carries a single resized key.
                resizedAttachmentKey = companyid + "-" + companyUserId + "-"
                        + clockingHelper.md5Hex(companyid + "-" + companyUserId + "-" + dateandtime + "-resized") + ext;

                String imagePath = "http://s3.amazonaws.com/static.files.example/remarkattachment/" + resizedAttachmentKey;
                String server = prefs.getString("CloudServer", "");

                if (server.equalsIgnoreCase("test.server.example")) {
                    TransferObserver observer = resizedTransferUtility.upload("static.files.example"/* bucket in s3 */,
                            "remarkattachment/" + resizedAttachmentKey/* image name in s3 */,
                            file, CannedAccessControlList.PublicRead);

                    // Appended last, so onRemarkUploadState matches this copy against
                    // resizedUploads.
                    resizedUploads.add(observer);
                    observer.setTransferListener(new ResizedUploadListener());
                } else {
                    TransferObserver observer = resizedTransferUtility.upload("files.storage.example"/* bucket in s3 */,
                            "remarkattachment/" + resizedAttachmentKey/* image name in s3 */,
                            file, CannedAccessControlList.PublicRead);

                    resizedUploads.add(observer);
                    observer.setTransferListener(new ResizedUploadListener());
                }
            } catch (ParseException ex) {
                ex.getMessage();
            }

        }
    }

    /**
     * Same forwarding as UploadListener, for observers of the resized copy.
     */
    private class ResizedUploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String errMsg = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            onRemarkUploadState(id, newState);
        }
    }

    // This remark's picture and its resized copy: the remark is sent once both are stored, and not
    // at all when either upload fails, so that it never names an attachment that isn't there.
    private void onRemarkUploadState(int id, TransferState state) {
        // The null check comes first, so the observer lists, which are filled in onSubmit, are
        // only read once a remark is pending. Events from any observer other than the last in
        // either list are ignored.
        if (pendingRemark == null || (id != uploads.get(uploads.size() - 1).getId()
                && id != resizedUploads.get(resizedUploads.size() - 1).getId())) {
            return;
        }
        // One COMPLETED event per upload: the picture brings the count to 1 and the resized copy
        // to 2, which sends the remark.
        if (TransferState.COMPLETED == state && ++completedUploads == 2) {
            Runnable remark = pendingRemark;
            // Cleared before running, so a repeated COMPLETED event hits the null check and cannot
            // submit twice.
            pendingRemark = null;
            remark.run();
        } else if (TransferState.FAILED == state || TransferState.PENDING_NETWORK_DISCONNECT == state
                || TransferState.WAITING_FOR_NETWORK == state) {
            // A failed or network-waiting upload drops the pending remark and empties every key
            // list, so the next attempt starts from scratch. Later events are then ignored.
            pendingRemark = null;
            uploadedKey = "";
            attachmentKeys = "";
            attachmentFileNames = "";
            resizedAttachmentKey = "";
            showLoading(false);
            Toast.makeText(context, languagePrefs.getString("msg_uploadphotofailed", context.getResources().getString(R.string.msg_uploadphotofailed)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Case-insensitive match against the localized month labels. For example, "MAR" with a label
     * of "Mar" gives "03". Anything else is returned unchanged.
     */
    private String mapMonthName(String month) {
        String monthNumber = month;
        if (month.equalsIgnoreCase(janLabel))
            monthNumber = "01";
        else if (month.equalsIgnoreCase(febLabel))
            monthNumber = "02";
        else if (month.equalsIgnoreCase(marLabel))
            monthNumber = "03";
        else if (month.equalsIgnoreCase(aprLabel))
            monthNumber = "04";
        else if (month.equalsIgnoreCase(mayLabel))
            monthNumber = "05";
        else if (month.equalsIgnoreCase(junLabel))
            monthNumber = "06";
        else if (month.equalsIgnoreCase(julLabel))
            monthNumber = "07";
        else if (month.equalsIgnoreCase(augLabel))
            monthNumber = "08";
        else if (month.equalsIgnoreCase(sepLabel))
            monthNumber = "09";
        else if (month.equalsIgnoreCase(octLabel))
            monthNumber = "10";
        else if (month.equalsIgnoreCase(novLabel))
            monthNumber = "11";
        else if (month.equalsIgnoreCase(decLabel))
            monthNumber = "12";
        return monthNumber;
    }

    // Handle errors
    private void onRequestError(String message, String url) {
        // The same timeout dialog is shown whatever the message and endpoint; both buttons only
        // dismiss it.
        remarkDialog.showTimeoutDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                remarkDialog.dismiss();
            }

            @Override
            public void onNegative() {
                remarkDialog.dismiss();
            }
        });
    }

    // Show Loading indicator
    private void showLoading(boolean active) {
        // Visibility and the indicator's own show/hide are switched together.
        if (active) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Sizes are decimal MB: 2,500,000 bytes becomes 2500.0 and then 2.5. A file is refused if it
     * alone, or added to the size already chosen, exceeds 10. With 6 MB chosen, a 5 MB file is
     * refused even though it would replace the first.
     */
    public void setSelectedFile(String imagePath) {
        if (imagePath != null && !imagePath.equals("")) {
            File file = new File(imagePath);
            double fileSize = 0;
            double size = 0;

            // file.length() / 1000 as a float, turned into a string and parsed back, gives the
            // size in kB.
            fileSize = Double.parseDouble(String.valueOf(file.length() / 1000.0F));
            fileSize = fileSize / 1000;

            DecimalFormat df = new DecimalFormat("0.00");

            if (fileSize > 10 || (selectedFileSize + fileSize) > 10) {
                remarkDialog.showSingleButton(languagePrefs.getString("alert", getResources().getString(R.string.alert)), languagePrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        remarkDialog.dismiss();
                    }
                });
            } else {

                if (imagePath != null && !imagePath.equals("")) {
                    // Replaces any earlier choice; the dialog holds one attachment at a time.
                    selectedFilePath = imagePath;
                }

                if (!selectedFilePath.equals("")) {
                    file = new File(selectedFilePath);
                    size += Double.parseDouble(String.valueOf(file.length() / 1000.0F));
                }

                size = size / 1000;

                String sizeString = df.format(size).concat(" MB");

                // Stores only this file's size, since size starts at 0 and adds just the new file.
                selectedFileSize = size;

                String text = String.valueOf(size);

                if (imagePath != null && !imagePath.equals("")) {
                    String fileName = "";
                    fileName = imagePath.substring(imagePath.lastIndexOf('/') + 1, imagePath.length());

                    lastFileName = fileName;
                    // Extension after the last dot; a name without a dot yields the whole name.
                    String type = lastFileName.substring(lastFileName.lastIndexOf(".") + 1);

                    if (lastFileName != null) {
                        // Names over 20 characters are shortened to 20 characters plus "..." plus
                        // the extension. For example, abcdefghijklmnopqrstu.jpg becomes
                        // abcdefghijklmnopqrst...jpg.
                        if (lastFileName.length() > 20) {
                            remarkDialog.setAttachmentText(lastFileName.substring(0, 20) + "..." + type);
                        } else {
                            remarkDialog.setAttachmentText(lastFileName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each opening starts with no attachment and a reset dialog. The callbacks drive attachment
     * picking, approver selection and submission.
     */
    private void showRemarkDialog() {
        selectedFilePath = "";
        selectedFileSize = 0;

        ClockingRemarkDialog.reset(remarkDialog);

        remarkDialog.open(1, new ClockingRemarkDialog.ClockingCallback() {

            @Override
            public void onClose() {

            }

            @Override
            public void onAttachmentRemoved() {
                // Removing the attachment clears the choice and its size and puts back the default
                // attachment label.
                selectedFilePath = "";
                selectedFileSize = 0;
                remarkDialog.setAttachmentText(languagePrefs.getString("attachment", getResources().getString(R.string.attachment)));
            }

            @Override
            public void onSelectApprovers(ArrayList<SelectableItem> selectedApprovers) {
                // Opens approver selection with the current picks; startActivity is used, so no
                // result comes back through onActivityResult.
                Intent selectApprover = new Intent(context, SubContentActivity.class);
                selectApprover.putExtra("parent", "clockingremark");
                selectApprover.putExtra("lstToBeRemoved", selectedApprovers);
                startActivity(selectApprover);
                // Passing 0 for both animations turns off the transition.
                getActivity().overridePendingTransition(0, 0);
            }

            @Override
            public void onSubmit(JSONObject finalData, TextView tvRemarks, LinearLayout llLoadingLayer, LinearLayout llRemarkLayer, LinearLayout llFinalLayer, ClockingRecord record, int adapterPosition) {
                // Fetches the upload list and attaches a listener to each upload not yet
                // completed, failed or cancelled, so their state changes reach
                // onRemarkUploadState.
                transferUtility = S3Provider.getTransferUtility(context);
                uploads = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                for (TransferObserver observer : uploads) {

                    if (TransferState.COMPLETED == observer.getState()
                            || TransferState.FAILED == observer.getState()
                            || TransferState.CANCELED == observer.getState()) {
                        // Completed, failed and cancelled uploads need no listener.
                    } else {
                        observer.setTransferListener(new UploadListener());
                    }
                }

                // Same for the resized list. uploadResizedAttachment appends to it below.
                resizedTransferUtility = S3Provider.getTransferUtility(context);
                resizedUploads = resizedTransferUtility.getTransfersWithType(TransferType.UPLOAD);
                for (TransferObserver observer : resizedUploads) {

                    if (TransferState.COMPLETED == observer.getState()
                            || TransferState.FAILED == observer.getState()
                            || TransferState.CANCELED == observer.getState()) {
                        // Completed, failed and cancelled uploads need no listener.
                    } else {
                        observer.setTransferListener(new ResizedUploadListener());
                    }
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(true);
                    }
                });

                // With an attachment, the picture and a compressed copy are uploaded and the
                // remark waits in pendingRemark. Without one, the remark is sent at once.
                if (!selectedFilePath.equalsIgnoreCase("")) {
                    uploadAttachment(selectedFilePath);

                    try {
                        FileInputStream fis = new FileInputStream(selectedFilePath);
                        bitmap = BitmapFactory.decodeStream(fis);
                        fis.close();

                        // The picker writes a compressed copy of the decoded bitmap and exposes
                        // its location as savedPath, which is the source of the resized upload.
                        attachmentPicker.saveCompressedBitmap(bitmap);
                        uploadResizedAttachment(attachmentPicker.savedPath);

                        // The keys are fixed when the uploads start, so they go into the payload
                        // before the uploads finish.
                        finalData.put("Attachment", attachmentKeys);
                        finalData.put("AttachmentResized", resizedAttachmentKey);
                        finalData.put("AttachmentFileName", attachmentFileNames);

                        String json = finalData.toString();
                        // Sent once the picture and its resized copy are stored (onRemarkUploadState)
                        completedUploads = 0;
                        // The counter is zeroed before the remark is stored, so only completions
                        // of this remark's two uploads are counted.
                        pendingRemark = () -> submitRemark(json, tvRemarks, llLoadingLayer, llRemarkLayer, llFinalLayer, record, adapterPosition);

                    } catch (Exception ex) {
                        // Any failure while preparing the copy ends the attempt with a toast.
                        // pendingRemark is not set here, so nothing is sent.
                        ex.getLocalizedMessage();
                        showLoading(false);
                        Toast.makeText(context, languagePrefs.getString("msg_uploadphotofailed", getResources().getString(R.string.msg_uploadphotofailed)), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String json = finalData.toString();
                    submitRemark(json, tvRemarks, llLoadingLayer, llRemarkLayer, llFinalLayer, record, adapterPosition);
                }
            }

            @Override
            public void onAttachmentClick() {
                // When the remark being edited already has an attachment, a tap downloads it;
                // otherwise the file picker opens.
                final String existingFile = prefs.getString("editclockingremarkattachmentfilename", "");

                if (!existingFile.equalsIgnoreCase("")) {
                    String existingFileUrl = prefs.getString("editclockingremarkattachment", "");

                    FileDownloader downloader = new FileDownloader( getActivity(), false, "/Clocking" );
                    downloader.startDownload( existingFileUrl );

                } else {
                    openFilePicker();
                }
            }
        });
    }

    // Submit Clocking Remarks
    private void submitRemark(String json, final TextView tvStatus, final LinearLayout llLoadingLayer,
                              final LinearLayout llRemarkLayer, final LinearLayout llFinalLayer, ClockingRecord record, final int adapterPosition) {
        // On IsSuccess, the dialog layers switch to the final state, the history reloads from
        // offset 0 through the refresh button, and the attachment keys are emptied. A false
        // IsSuccess shows the timeout dialog, and parse errors, errors and cancels only hide the
        // indicator.
        showLoading(true);
        serverConnector.sendRequest(json, "ClockingV2/AddEditClockingRemark", new ServerConnector.ResponseListener() {

            @Override
            public void onResponse(String response) {
                boolean isSuccess;

                JSONObject responseObject;
                try {
                    responseObject = new JSONObject(response);

                    isSuccess = responseObject.getBoolean("IsSuccess");
                    if (isSuccess) {
                        showLoading(false);

                        tvStatus.setText(languagePrefs.getString("success", getResources().getString(R.string.success)));

                        llLoadingLayer.setVisibility(View.GONE);
                        llRemarkLayer.setVisibility(View.GONE);
                        llFinalLayer.setVisibility(View.VISIBLE);

                        // performClick runs the refresh listener, which clears the savelog and
                        // reloads from the first page so the new remark shows.
                        refreshButton.performClick();

                        // The key lists are emptied only here and on upload failure; after any
                        // other outcome, the next upload appends to the existing lists.
                        uploadedKey = "";
                        attachmentKeys = "";
                        attachmentFileNames = "";
                        resizedAttachmentKey = "";
                    } else {
                        showLoading(false);
                        onRequestError("", "ClockingV2/AddEditClockingRemark");
                    }
                } catch (JSONException ex) {
                    showLoading(false);
                }
            }

            @Override
            public void onError(String response) {
                showLoading(false);
            }

            @Override
            public void onCancel() {
                showLoading(false);
            }

        });
    }

    // Check device permissions
    private void checkPermissions() {

        // Asks for one permission at a time, storage first when both are missing, then camera,
        // always with request code 1. Once both are granted it opens the chooser with code 720.
        storagePermission = ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA );

        if( cameraPermission != PackageManager.PERMISSION_GRANTED
                && storagePermission != PackageManager.PERMISSION_GRANTED ) {
            permissionName = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            neverAskAgainMessage = languagePrefs.getString( "permission_neveraskagain_attachment", getResources().getString( R.string.permission_neveraskagain_attachment ) );
            // The regex matches a literal backslash-n in the stored text, and the replacement
            // yields a real newline, so "line one\nline two" shows on two lines.
            neverAskAgainMessage = neverAskAgainMessage.replaceAll( "\\\\n", "\\\n" );
            turnOnLabel = languagePrefs.getString( "permission_turnon", getResources().getString( R.string.permission_turnon ) );
            requestPermissions( new String[]{ permissionName }, 1 );
        } else if( storagePermission != PackageManager.PERMISSION_GRANTED ) {
            permissionName = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            neverAskAgainMessage = languagePrefs.getString( "permission_neveraskagain_attachment", getResources().getString( R.string.permission_neveraskagain_attachment ) );
            neverAskAgainMessage = neverAskAgainMessage.replaceAll( "\\\\n", "\\\n" );
            turnOnLabel = languagePrefs.getString( "permission_turnon", getResources().getString( R.string.permission_turnon ) );
            requestPermissions( new String[]{ permissionName }, 1 );
        } else if( cameraPermission != PackageManager.PERMISSION_GRANTED ) {
            permissionName = Manifest.permission.CAMERA;
            neverAskAgainMessage = languagePrefs.getString( "permission_neveraskagain_attachment", getResources().getString( R.string.permission_neveraskagain_attachment ) );
            neverAskAgainMessage = neverAskAgainMessage.replaceAll( "\\\\n", "\\\n" );
            turnOnLabel = languagePrefs.getString( "permission_turnon", getResources().getString( R.string.permission_turnon ) );
            requestPermissions( new String[]{ permissionName }, 1 );
        } else {
            Intent intent = attachmentPicker.getChooserIntent( storagePermission, cameraPermission, AttachmentPicker.IMAGE_TYPES, true );

            // Installs a VM policy built with no detections, replacing whatever VM policy was
            // active, before the chooser starts.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

            StrictMode.setVmPolicy(builder.build());

            startActivityForResult( intent, 720 );
        }
    }

    /**
     * A grant calls checkPermissions again, which requests the next missing permission or opens
     * the picker. A denial with no rationale to show opens the never-ask-again dialog, while a
     * denial that still allows a rationale does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: go on to the next permission or the picker; denied for good: only the settings help
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        } else if (requestCode == 1 && !shouldShowRequestPermissionRationale(permissionName)) {
            showPermissionDialog( neverAskAgainMessage, turnOnLabel, "neveraskagain" );
        }
    }

    // Dialog for permission denied
    private void showPermissionDialog(final String text, final String button1, final String type) {
        // The positive button either requests the permission again or opens this app's settings
        // screen with request code 1, which onActivityResult ignores. The negative button shows a
        // snackbar or, when only camera is missing, opens the chooser anyway.
        remarkDialog.showChoiceDialog(deniedTitle, text, button1, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                remarkDialog.dismiss();

                // The "askagain" type re-requests the same permission; any other type, such as the
                // one passed from onRequestPermissionsResult, leads to app settings.
                if (type == "askagain") {
                    requestPermissions(new String[]{permissionName}, 1);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onNegative() {
                remarkDialog.dismiss();

                // Show snackbar
                if (type == "askagain") {
                    // An indefinite snackbar whose action asks again. It is dismissed 3000 ms
                    // after it appears.
                    snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(undoLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{permissionName}, 1);
                        }
                    });

                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onShown(Snackbar shownSnackbar) {

                            // The Handler binds to the looper of the thread running onShown, which
                            // is where the snackbar's callbacks run.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                } else {
                    // With storage still missing, the snackbar's Details action opens the settings
                    // dialog. With storage granted, the chooser opens even without camera, and the
                    // current permission values are passed to it.
                    if (storagePermission != PackageManager.PERMISSION_GRANTED) {

                        snackbar = Snackbar.make(rootView, notGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction(detailsLabel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String text = neverAskAgainMessage;
                                showSettingsDialog(text);
                            }
                        });

                        snackbar.show();
                        snackbar.addCallback(new Snackbar.Callback() {
                            @Override
                            public void onShown(Snackbar shownSnackbar) {

                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        snackbar.dismiss();
                                    }
                                }, 3000);
                            }
                        });
                    } else {

                        Intent intent = attachmentPicker.getChooserIntent(storagePermission, cameraPermission, AttachmentPicker.IMAGE_TYPES, true);

                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

                        StrictMode.setVmPolicy(builder.build());

                        startActivityForResult(intent, 720);
                    }
                }
            }
        });
    }

    // Dialog for Turn On Settings
    private void showSettingsDialog(final String text) {
        // Turn On opens this app's details in system settings; the other button only closes the
        // dialog.
        remarkDialog.showChoiceDialog(deniedTitle, text, turnOnLabel, confirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                remarkDialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onNegative() {
                remarkDialog.dismiss();
            }
        });
    }

    /**
     * Reads the arguments, then builds every helper and localized label the rest of the fragment
     * relies on. It must run before initViews and loadHistory.
     */
    private void loadArgumentsAndPrefs() {
        if (getArguments() != null) {
            // Check if it is via attendance
            fromAttendance = getArguments().getBoolean("isFromAttendance");
            selectedUserId = getArguments().getString("selectedUserId");
        }

        // Application context, used for preferences, the database and system services without
        // holding the activity.
        context = getActivity().getApplicationContext();

        clockingHelper = new ClockingHelper(getActivity());
        // Mode 0 is MODE_PRIVATE.
        prefs = context.getSharedPreferences("MobileTimeTec", 0);

        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        remarkDialog = new ClockingRemarkDialog(getActivity());
        dateFormatter = new LocalizedDateFormatter(getActivity());

        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        // The picker reports chosen files back to this fragment through onFileSelected.
        attachmentPicker = new AttachmentPicker(getActivity(), this);

        // Month labels for mapMonthName. A search only maps a month when the typed word equals one
        // of these labels, ignoring case.
        janLabel = languagePrefs.getString("jan", getResources().getString(R.string.jan));
        febLabel = languagePrefs.getString("feb", getResources().getString(R.string.feb));
        marLabel = languagePrefs.getString("mar", getResources().getString(R.string.mar));
        aprLabel = languagePrefs.getString("apr", getResources().getString(R.string.apr));
        mayLabel = languagePrefs.getString("may", getResources().getString(R.string.may));
        junLabel = languagePrefs.getString("jun", getResources().getString(R.string.jun));
        julLabel = languagePrefs.getString("jul", getResources().getString(R.string.jul));
        augLabel = languagePrefs.getString("aug", getResources().getString(R.string.aug));
        sepLabel = languagePrefs.getString("sep", getResources().getString(R.string.sep));
        octLabel = languagePrefs.getString("oct", getResources().getString(R.string.oct));
        novLabel = languagePrefs.getString("nov", getResources().getString(R.string.nov));
        decLabel = languagePrefs.getString("dec", getResources().getString(R.string.dec));

        // Check-type labels that loadHistory assigns by numeric ClockInCheckType.
        clockedInLabel = languagePrefs.getString("clockedin", getResources().getString(R.string.clockin));
        breakOutLabel = languagePrefs.getString("breakout", getResources().getString(R.string.breakout));
        resumeInLabel = languagePrefs.getString("resumein", getResources().getString(R.string.resumein));
        clockedOutLabel = languagePrefs.getString("clockedout", getResources().getString(R.string.clockout));
        otInLabel = languagePrefs.getString("otin", getResources().getString(R.string.otin));
        otOutLabel = languagePrefs.getString("otout", getResources().getString(R.string.otout));

        searchHint = languagePrefs.getString("search", getResources().getString(R.string.search));
        loadingText = languagePrefs.getString("loading", getResources().getString(R.string.loading));

        databaseHelper = new AppDatabaseHelper(context);
        // The savelog table is created before any insert or query.
        database = databaseHelper.getWritableDatabase();
        databaseHelper.createSavelogTable(database);

        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        userId = prefs.getString("userid", "");
        String language = prefs.getString("language", "en");

        serverConnector = new ServerConnector(context, getActivity());

        // Arabic and Persian switch the adapters to right-to-left.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            rtl = true;
        }

        deniedTitle = languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        notGrantedMessage = languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        String grantedMessage = languagePrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
        // Same backslash-n to newline conversion as in checkPermissions.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll( "\\\\n", "\\\n" );
        String askAgainMessage = languagePrefs.getString("permission_askagain_attachment", getResources().getString(R.string.permission_askagain_attachment));
        String button1 = languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));
    }

    // Subscribe to event on activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for request code 720 go to the picker. Cancelled picks and the
        // settings screen's result are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        String temp = "enter " + requestCode;

        if (requestCode == 720 && resultCode == Activity.RESULT_OK) {
            attachmentPicker.onResult(data, true);
        }
    }

    /**
     * autoUpload is not used. A non-empty path is only recorded and shown here, and uploading
     * waits for the remark's submit.
     */
    @Override
    public void onFileSelected(String filePath, boolean autoUpload) {
        if( filePath != null && !filePath.isEmpty() ) {
            setSelectedFile( filePath );
        }
    }
}
