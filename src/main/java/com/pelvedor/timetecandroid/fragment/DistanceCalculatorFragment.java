/*
 * Shows a paged list of distance calculator reports fetched from the server and sends a chosen
 * report to a recipient. onCreateView reads preferences and localized labels, then binds views,
 * and binding starts the first load: admins get a simulated Personal tab click, others a direct
 * loadReports call. loadReports posts the credentials, view option and offset, appends the
 * returned rows to the reports list and calls refreshReportList to switch between the list and the
 * empty layout. Scrolling to the end while idle raises the static offset by 30 and loads the next
 * page, while pull-to-refresh and tab clicks reset it to 0. Sending uses the public static fields
 * reportToSend, recipientUid and selectedCount: onResume calls sendReport when a recipient is set
 * and the count is positive, and a failed send offers retry or reset through a choice dialog.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.UserlistActivity;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ProfileData;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ReportListAdapter;

/**
 * Registers itself with ReportListAdapter as its ReportCallback when the adapter is built in
 * refreshReportList, and onReportSelected handles the report URL the adapter passes back.
 */
public class DistanceCalculatorFragment extends Fragment implements ReportListAdapter.ReportCallback {
    private View rootView = null;
    private ListView reportList;
    private SharedPreferences prefs, languagePrefs;
    private ServerConnector apiClient;
    private ReportListAdapter reportAdapter;
    /**
     * Handed to the adapter when it is created; loadReports clears it only at offset 0 and
     * otherwise appends, and changes are announced with notifyDataSetChanged.
     */
    private ArrayList<ProfileData> reports = new ArrayList<>();
    private LinearLayout messageLayout, tabsLayout;
    private AVLoadingIndicatorView loadingIndicator;
    private SwipeRefreshLayout allRefreshLayout, emptyRefreshLayout;
    /**
     * Static, so every instance shares it; initPreferences sets it from the adminaccess preference
     * before bindViews reads it to decide whether the tabs show.
     */
    private static boolean isAdmin;
    private ClockingRemarkDialog dialogHelper;
    /**
     * Elapsed-realtime stamps of the last accepted click per tab. A click within 2000 ms of the
     * previous accepted one is ignored: accepted at 10000, a click at 11500 differs by 1500 and
     * returns early.
     */
    private long lastAllClickTime = 0;
    private long lastPersonalClickTime = 0;
    private Context context;
    /**
     * Paging offset sent to the server, shared across instances because it is static. It is reset
     * to 0 on refresh, on a tab switch and at the end of bindViews, and raised by 30 when the list
     * is scrolled to its end.
     */
    private static int offset;
    /**
     * Sent as ViewOption and passed to the adapter through setReportType; only the admin All tab
     * changes it to All.
     */
    private String viewOption = "Personal";
    private TextView titleText, noReportLabel;
    private Button allButton, personalButton;
    private MainActivity mainActivity;
    private String noReportText, allMessage, personalMessage, allLabel, personalLabel, timeoutTitle,
            timeoutMessage, successText, sentText;
    /**
     * An empty recipientUid means no recipient; updateUserlistButton and onResume both compare it
     * with the empty string, and resetReports leaves it unchanged.
     */
    public static String recipientUid = "", pendingReportId;
    public static ProfileData reportToSend = new ProfileData();
    public static List<String> recipientNames = new ArrayList<>();
    public static ArrayList<StaffItem> allReports = new ArrayList<>(), personalReports = new ArrayList<>();
    public static boolean isSending = false;
    /**
     * A count above 0 together with a non-empty recipientUid makes onResume send reportToSend.
     */
    public static int selectedCount = 0;
    public static ArrayList<String> selectedRecipients = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_distance_calculator, container, false);
        initPreferences();
        bindViews();

        // Replaces the static lists and flags with new objects on each view creation, so state
        // left by an earlier instance is dropped; recipientUid and reportToSend keep their values.
        recipientNames = new ArrayList<>();
        allReports = new ArrayList<>();
        personalReports = new ArrayList<>();
        pendingReportId = "";
        isSending = false;
        selectedCount = 0;
        selectedRecipients = new ArrayList<>();
        return rootView;
    }

    /**
     * Clears the shared lists in place and zeroes the pending id, the sending flag and the count.
     * It runs after a successful send and when the retry dialog is cancelled; selectedRecipients
     * and recipientUid are kept.
     */
    public static void resetReports() {
        recipientNames.clear();
        allReports.clear();
        personalReports.clear();
        pendingReportId = "";
        isSending = false;
        selectedCount = 0;
    }

    /**
     * Static, and works on UserlistActivity's static optionButton directly, so that button must
     * already exist. It is disabled and dimmed to half opacity while recipientUid is empty.
     */
    public static void updateUserlistButton() {
        if (recipientUid.equals("")) {
            UserlistActivity.optionButton.setEnabled(false);
            UserlistActivity.optionButton.setAlpha(0.5f);
        } else {
            UserlistActivity.optionButton.setEnabled(true);
            UserlistActivity.optionButton.setAlpha(1.0f);
        }
    }

    // Refreshes the list when data changes
    public void refreshReportList() {
        // Re-enables the list that loadReports disabled while its request was in flight.
        reportList.setEnabled(true);
        if (reports.size() != 0) {
            emptyRefreshLayout.setVisibility(View.GONE);
            allRefreshLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.VISIBLE);

            // The adapter is created on the first non-empty result only; later calls keep it and
            // just update the report type before notifying.
            if (reportList.getAdapter() == null) {
                reportAdapter = new ReportListAdapter(context, reports, getActivity(), this);
                ReportListAdapter.setReportType(viewOption);
                reportList.setAdapter(reportAdapter);
            } else {
                ReportListAdapter.setReportType(viewOption);
                reportAdapter.notifyDataSetChanged();
            }
        } else {
            // With no rows the empty layout shows; an existing adapter is still notified so it
            // drops rows cleared at offset 0.
            emptyRefreshLayout.setVisibility(View.VISIBLE);
            allRefreshLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            if (reportList.getAdapter() != null) {
                reportAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadReports() {
        // At offset 0 the list starts over: rows are cleared and the adapter is told at once, so
        // stale rows vanish before the response arrives.
        if (offset == 0) {
            reports.clear();
            if (reportList.getAdapter() != null) {
                reportAdapter.notifyDataSetChanged();
            }
        }
        // Stays disabled until one of the three callbacks below runs refreshReportList.
        reportList.setEnabled(false);

        JSONObject json = new JSONObject();
        try {
            // The stored credentials go with each request; missing preferences give empty strings.
            json.put("Username", prefs.getString("username", ""));
            json.put("MD5Password", prefs.getString("password", ""));
            json.put("ViewOption", viewOption);
            json.put("Offset", offset);

            String message = json.toString();
            apiClient.sendRequest(message, "DistanceCalculator/GetDistanceCalculatorReport", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // Each callback hides the loader and calls refreshReportList, so the list is
                    // re-enabled whether the request succeeds, fails or is cancelled.
                    showLoading(false);
                    try {
                        // An empty array adds nothing, so at a later offset the list stays as it
                        // was and the next scroll to the end raises the offset by 30 again.
                        JSONArray ja = new JSONArray(response);
                        if (ja.length() > 0) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject u = ja.getJSONObject(i);
                                // Report fields are kept in ProfileData setters with other names:
                                // date range in name, report username in userId, requester in
                                // userUid, link in username and generated date in password.
                                // sendReport reads them back through getName, getUserId and
                                // getUsername.
                                ProfileData item = new ProfileData();
                                item.setName(u.getString("ReportDateRange"));
                                item.setUserId(u.getString("ReportUsername"));
                                item.setUserUid(u.getString("RequestUsername"));
                                item.setUsername(u.getString("ReportLink"));
                                item.setPassword(u.getString("ReportGeneratedDate"));
                                reports.add(item);
                            }
                        }
                        refreshReportList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showLoading(false);
                        refreshReportList();
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                    refreshReportList();
                }

                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    refreshReportList();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers retry or cancel with the localized timeout title and text: retry calls sendReport
     * again with the same static reportToSend and recipientUid, cancel runs resetReports and hides
     * the loader.
     */
    public void showTimeoutDialog(String message) {
        dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                sendReport();
                dialogHelper.dismiss();
            }

            @Override
            public void onCancel2() {
                resetReports();
                showLoading(false);
                dialogHelper.dismiss();
            }
        });
    }

    public void bindViews() {
        allButton = rootView.findViewById(R.id.btnAll);
        personalButton = rootView.findViewById(R.id.btnPersonal);
        titleText = rootView.findViewById(R.id.tv_distance_calculator);
        noReportLabel = rootView.findViewById(R.id.tv_no_report);
        loadingIndicator = rootView.findViewById(R.id.avi);
        allRefreshLayout = rootView.findViewById(R.id.srl_distance_calculator);
        emptyRefreshLayout = rootView.findViewById(R.id.srl_no_distance_calculator);
        reportList = rootView.findViewById(R.id.lv_distance_calculator_report);
        LinearLayout emptyLayout = rootView.findViewById(R.id.ll_no_report);
        tabsLayout = rootView.findViewById(R.id.ll_tabs);
        messageLayout = rootView.findViewById(R.id.ll_distance_calculator_msg);

        // These labels come from initPreferences, which onCreateView runs before bindViews.
        allButton.setText(allLabel);
        personalButton.setText(personalLabel);
        noReportLabel.setText(noReportText);

        // Both refresh layouts reload from offset 0; setRefreshing(false) runs as soon as
        // loadReports returns, not when the response arrives.
        allRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                allRefreshLayout.setRefreshing(true);
                offset = 0;
                loadReports();
                allRefreshLayout.setRefreshing(false);
            }
        });

        emptyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                emptyRefreshLayout.setRefreshing(true);
                offset = 0;
                loadReports();
                emptyRefreshLayout.setRefreshing(false);
            }
        });

        if (isAdmin) {
            tabsLayout.setVisibility(View.VISIBLE);

            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    // The current time is read again for the stamp, so the 2000 ms window starts
                    // at the accepted click.
                    if (currentTime - lastAllClickTime < 2000) {
                        return;
                    }
                    lastAllClickTime = SystemClock.elapsedRealtime();
                    // Blocks touches through showLoading until a loadReports callback hides the
                    // loader.
                    showLoading(true);
                    viewOption = "All";

                    // Swaps the active styling between the two tabs and sets the title to the All
                    // message.
                    allButton.setTextColor(context.getResources().getColor(R.color.active_tab_color));
                    allButton.setBackground(context.getResources().getDrawable(R.drawable.btn_right_pressed));
                    titleText.setText(allMessage);
                    personalButton.setTextColor(context.getResources().getColor(R.color.text_light));
                    personalButton.setBackground(context.getResources().getDrawable(R.drawable.btn_left_default));

                    offset = 0;
                    loadReports();
                }
            });

            personalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if (currentTime - lastPersonalClickTime < 2000) {
                        return;
                    }
                    lastPersonalClickTime = SystemClock.elapsedRealtime();
                    showLoading(true);
                    viewOption = "Personal";

                    personalButton.setTextColor(context.getResources().getColor(R.color.active_tab_color));
                    personalButton.setBackground(context.getResources().getDrawable(R.drawable.btn_right_pressed));
                    titleText.setText(personalMessage);
                    allButton.setTextColor(context.getResources().getColor(R.color.text_light));
                    allButton.setBackground(context.getResources().getDrawable(R.drawable.btn_left_default));

                    offset = 0;
                    loadReports();
                }
            });

            // Runs the Personal handler once to style the tabs and make the first load;
            // lastPersonalClickTime is still 0, so the debounce lets it through.
            personalButton.performClick();
        } else {
            // Non-admins see only the Personal view, and viewOption keeps its Personal default.
            tabsLayout.setVisibility(View.GONE);
            titleText.setText(personalMessage);
            loadReports();
        }

        reportList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // lastVisibleEnd and tic hold the latest onScroll values and sc the latest scroll
            // state, so check can compare them when scrolling stops.
            int lastVisibleEnd = 0;
            private int sc = 0;
            private int tic = 0;

            // Loads the next page once the list is idle at its end
            private void check(){
                // Example: 30 rows with rows 20 to 29 visible gives lastVisibleEnd 20 + 10 = 30,
                // equal to tic; once the state is idle the offset goes from 0 to 30 and the next
                // page is requested.
                if (lastVisibleEnd == tic && sc == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    offset = offset + 30;
                    loadReports();
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first child's top is negative while that row is partly scrolled off the top.
                int topRowVerticalPosition = (reportList == null || reportList.getChildCount() == 0) ?
                        0 : reportList.getChildAt(0).getTop();
                allRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
                lastVisibleEnd = firstVisibleItem+visibleItemCount;
                tic = totalItemCount;
                allRefreshLayout.setEnabled(true);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                sc = scrollState;
                check();
            }
        });
        // The first load above has already put its offset into the request, so this only leaves
        // the next page count starting from 0.
        offset = 0;
    }

    public void goToMain() {
        mainActivity.handleBack();
    }

    /**
     * Sends reportToSend's date range, report username and link along with recipientUid. Success
     * clears the shared state and shows a confirmation; a false IsSuccess, an unparsable reply or
     * an error opens the retry dialog.
     */
    public void sendReport() {
        showLoading(true);
        JSONObject json = new JSONObject();
        try {
            json.put("Username", prefs.getString("username", ""));
            json.put("MD5Password", prefs.getString("password", ""));
            json.put("ReportDateRange", reportToSend.getName());
            json.put("ReportUsername", reportToSend.getUserId());
            json.put("ReportLink", reportToSend.getUsername());
            json.put("RecipientUID", recipientUid);

            String message = json.toString();
            apiClient.sendRequest(message, "DistanceCalculator/SendDistanceCalculatorReport", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject ur = new JSONObject(response);
                        // getBoolean throws if "IsSuccess" is absent; that path hides the loader
                        // and offers retry or cancel.
                        boolean isSuccess = ur.getBoolean("IsSuccess");
                        if (isSuccess) {
                            showLoading(false);
                            resetReports();
                            dialogHelper.showSingleButton(
                                    successText,
                                    sentText,
                                    ClockingRemarkDialog.TYPE_SUCCESS,
                                    new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    }
                            );
                        } else {
                            showLoading(false);
                            showTimeoutDialog("");
                        }
                    } catch (JSONException e) {
                        showLoading(false);
                        showTimeoutDialog("");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    // A cancelled request leaves selectedCount and recipientUid as they are, so
                    // the next onResume sends again.
                    showLoading(false);
                }

                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    showTimeoutDialog(errorMessage);
                }
            });
        } catch (JSONException jsonException) {
            showLoading(false);
            showTimeoutDialog("");
            jsonException.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE on the activity window blocks all touches while loading, so every true
     * call needs a later false call. If loadingIndicator is null, nothing changes.
     */
    public void showLoading(boolean loading) {
        if (loadingIndicator != null) {
            if(loading){
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadingIndicator.setVisibility(View.VISIBLE);
                loadingIndicator.show();
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                loadingIndicator.setVisibility(View.GONE);
                loadingIndicator.hide();
            }
        }
    }

    public void initPreferences() {
        // The application context is kept for preferences, the API client and resource lookups in
        // the click handlers.
        context = getActivity().getApplicationContext();
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        dialogHelper = new ClockingRemarkDialog(getActivity());
        mainActivity = (MainActivity) getActivity();

        // The flag stays true while this fragment exists; onDestroy sets it back to false.
        prefs.edit().putBoolean("isDistanceCalculator", true).apply();

        // Each text prefers a translated string stored in the language preferences and falls back
        // to the bundled resource.
        noReportText = languagePrefs.getString("msg_nodistancereport", getResources().getString(R.string.nodistancereport_msg));
        allMessage = languagePrefs.getString("msg_distancecalculator_all", getResources().getString(R.string.msg_distancecalculator_all));
        personalMessage = languagePrefs.getString("msg_distancecalculator_personal", getResources().getString(R.string.msg_distancecalculator_personal));
        allLabel = languagePrefs.getString("all", getResources().getString(R.string.all));
        personalLabel = languagePrefs.getString("personal", getResources().getString(R.string.personal));
        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        successText = languagePrefs.getString("success", getResources().getString(R.string.success));
        sentText = languagePrefs.getString("msg_distancecalculatorreportsent", getResources().getString(R.string.msg_distancecalculatorreportsent));

        if (prefs.getBoolean("adminaccess", false)) {
            isAdmin = true;
        } else {
            isAdmin = false;
        }

        if (prefs.getString("language", "en").equals("ar") || prefs.getString("language", "en").equals("fa")) {}
    }

    @Override
    public void onReportSelected(String reportUrl) {
        // Empty URLs are ignored; others go to FileDownloader with the /DistanceCalculator/ path
        // argument.
        if (!reportUrl.isEmpty()) {
            FileDownloader fd = new FileDownloader(getActivity(), false, "/DistanceCalculator/");
            fd.startDownload(reportUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.edit().putBoolean("isDistanceCalculator", false).apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming with a recipient set and a positive count sends the report again through
        // sendReport.
        if (selectedCount > 0 && !recipientUid.equals("")) {
            sendReport();
        }
    }
}
