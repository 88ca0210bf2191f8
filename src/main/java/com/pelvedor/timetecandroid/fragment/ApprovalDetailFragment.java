package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.AttendanceRecordAdapter;
import adapters.RequestApprovalAdapter;
import adapters.RequestDetailsAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ApprovalRequest;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.google.android.gms.maps.SupportMapFragment;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.List;

import listeners.ScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists approval requests fetched in pages of 30 and builds request type and request status filter
 * options from the codes seen in the responses.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.e_2 {
    public static int saveIcon = R.drawable.icn_save;
    public static int batchIconRes = R.drawable.icn_batch;
    public static int menuIcon = R.drawable.ic_menu;
    public static int exitIcon = R.drawable.ic_exit;
    private static Context appContext;
    private static boolean isAdminMode;
    private static boolean isOfflineMode;
    private static boolean isTabletLayout;
    public static boolean isDebugMode;
    private String allApproversLabel;
    private LinearLayout layout1;
    private String text1;
    private TextView textView1;
    private String withdrawLabel;
    private LinearLayout layout2;
    private TextView textView2;
    private int number1;
    private TextView textView3;
    private String text2;
    private TextView textView4;
    private int number2;
    private TextView textView5;
    private String expiredLabel;
    public LinearLayout layout3;
    private TextView textView6;
    private int number3;
    private TextView textView7;
    private String text3;
    private List<DetailRecord> detailRecords;
    private TextView textView8;
    private int number4;
    private TextView textView9;
    private String text4;
    private List<DetailRecord> detailRecords2;
    private TextView textView10;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView textView11;
    private String rejectedLabel;
    private List<DetailRecord> detailRecords3;
    private TextView textView12;
    private DetailRecord buzzRecord;
    private TextView textView13;
    private String invalidLabel;
    private ListView listView2;
    private TextView textView14;
    private ArrayList<EmployeeReport> employeeReports;
    private TextView textView15;
    private String text5;
    private RecyclerView recyclerView;
    private TextView textView16;
    private int number5;
    private TextView textView17;
    private String text6;
    private LinearLayout layout4;
    private TextView textView18;
    private ImageView imageView1;
    private String text7;
    private LinearLayout layout5;
    private TextView textView19;
    private ImageView imageView2;
    private String text8;
    private LinearLayout layout6;
    private TextView textView20;
    private String text9;
    private String allTypeLabel;
    private LinearLayout layout7;
    private TextView textView21;
    private String text10;
    private String text11;
    private LinearLayout layout8;
    private TextView textView22;
    private ArrayList<DashboardRecord> approverRecords2;
    private ClockingRemarkDialog remarkDialog;
    private String text12;
    private LinearLayout layout9;
    private TextView textView23;
    private ArrayList<DashboardRecord> dashboardRecords;
    private LinearLayout layout10;
    private String text13;
    private LinearLayout layout11;
    private TextView textView24;
    private ArrayList<String> filterNames;
    private LinearLayout layout12;
    private String text14;
    private LinearLayout layout13;
    private TextView textView25;
    private ArrayList<String> filterKeys;
    private String text15;
    private LinearLayout layout14;
    private TextView textView26;
    private LinearLayout layout15;
    private String pendingCancelLabel;
    private LinearLayout layout16;
    private TextView textView27;
    private LinearLayout layout17;
    private String travelRequestText;
    private LinearLayout layout18;
    private TextView textView28;
    private boolean hasSelection;
    private String text16;
    private String outLabel;
    private LinearLayout layout19;
    private TextView textView29;
    private String text17;
    private String text18;
    private LinearLayout layout20;
    private TextView textView30;
    private LinearLayout layout21;
    private String text19;
    private LinearLayout layout22;
    private TextView textView31;
    private CheckBox checkBox;
    private String requestDetailsText;
    private LinearLayout layout23;
    private TextView textView32;
    private TextView textView33;
    private String text20;
    private LinearLayout layout24;
    private TextView textView34;
    private String text21;
    private String text22;
    private LinearLayout layout25;
    private TextView textView35;
    private String text23;
    private View rootView;
    private String text24;
    private Button button1;
    private TextView textView36;
    private SharedPreferences appPrefs;
    private String text25;
    private Button button2;
    private TextView textView37;
    private SharedPreferences userPrefs;
    private String text26;
    private Button button3;
    private TextView textView38;
    private MainActivity mainActivity;
    private String text27;
    private Button button4;
    private TextView textView39;
    private ServerConnector apiClient;
    private String text28;
    private Button button5;
    private TextView textView40;
    private String username;
    private String text29;
    private Button button6;
    private TextView textView41;
    private String md5Password;
    private String loadingText;
    private Button button7;
    private TextView textView42;
    private ScrollListener listener;
    private String allStatusLabel;
    private Button button8;
    private TextView textView43;
    private String text30;
    private String cancellationLabel;
    private RequestDetailsAdapter requestDetailsAdapter;
    private TextView textView44;
    private String text31;
    private String futureRequest;
    private AttendanceRecordAdapter attendanceRecordAdapter;
    private TextView textView45;
    private String text32;
    private String text33;
    private SwitchCompat switchView1;
    private TextView textView46;
    private com.google.android.gms.maps.c_2 map;
    private String text34;
    private String text35;
    private SwitchCompat switchView2;
    private TextView textView47;
    private boolean isMapInitialized;
    private String text36;
    private String text37;
    private SwitchCompat switchView3;
    private String text38;
    private com.google.android.gms.maps.model.d_2 mapModel;
    private String text39;
    private String text40;
    private SwitchCompat switchView4;
    private String text41;
    private com.google.android.gms.maps.model.d_2 mapModel2;
    private String text42;
    private String text43;
    private ProgressBar progressBar1;
    private String text44;
    private TTSupportMapFragment mapFragment;
    private String clockInLabel;
    private String text45;
    private ProgressBar progressBar2;
    private LocalizedDateFormatter dateFormatter;
    private com.google.android.gms.maps.c_2 map2;
    private String text46;
    private AVLoadingIndicatorView loadingIndicator;
    private ProgressBar progressBar3;
    private LinearLayout layout26;
    private String text47;
    private ListView listView;
    private ProgressBar progressBar4;
    private LinearLayout layout27;
    private String text48;
    private RequestApprovalAdapter adapter;
    private ProgressBar progressBar5;
    private LinearLayout layout28;
    private String text49;
    private Button button9;
    private ImageView imageView3;
    private LinearLayout layout29;
    private String text50;
    private Button button10;
    private ImageView imageView4;
    private View footerView;
    private SupportMapFragment supportMapFragment;
    private String text51;
    private Button button11;
    private ImageView imageView5;
    private String autoNo;
    private TextView textView48;
    private String text52;
    private LinearLayout travelMapFragment;
    private EditText editText1;
    private String text53;
    private TextView textView49;
    private String text54;
    private LinearLayout layout30;
    private EditText editText2;
    private String text55;
    private TextView textView50;
    private String inProgressLabel;
    private LinearLayout layout31;
    private EditText editText3;
    private String approveStatus;
    private TextView textView51;
    private LinearLayout customerRemarkLayout;
    private EditText editText4;
    private String text56;
    private TextView textView52;
    public LinearLayout commentLayout = null;
    private boolean showActionIcon = true;
    public List<ApprovalRequest> allRequests = null;
    public List<ApprovalRequest> approvalItems2 = null;
    public List<ApprovalRequest> approvalItems3 = null;
    public List<ApprovalRequest> approvalItems4 = null;
    private boolean isLoading;
    private boolean hasPendingRequest;
    private boolean isApproved;
    private int pageIndex;
    private int selectableCount;
    private boolean hasStatusFilter;
    private boolean hasTypeFilter;
    private String accessControl;
    private boolean hasRequestType0;
    private boolean hasRequestType1;
    private boolean hasRequestType4;
    private boolean hasStatus0;
    private boolean hasStatus1;
    private boolean isRefreshing;
    private boolean hasStatus3;
    private boolean hasStatus4;
    private boolean hasStatus5;
    private boolean batchMode;
    private boolean hasRequestType3;
    private boolean hasStatus9;
    private boolean isSelectAllMode;
    private boolean isMapReady;
    private boolean isCancelConfirmed;
    private String attachmentPath;
    private int selectedCount;

    static {
        View.MeasureSpec.makeMeasureSpec(0, 0);
        isDebugMode = false;
    }

    /**
     * Starts with pageIndex 0, so the first fetch clears both request lists. accessControl and
     * attachmentPath start as empty strings, not null.
     */
    public ApprovalDetailFragment() {
        new ArrayList<>();
        isLoading = false;
        hasPendingRequest = false;
        isApproved = false;
        pageIndex = 0;
        selectableCount = 0;
        hasStatusFilter = false;
        hasTypeFilter = false;
        accessControl = "";
        hasRequestType0 = false;
        hasRequestType1 = false;
        hasRequestType4 = false;
        hasStatus0 = false;
        hasStatus1 = false;
        isRefreshing = false;
        hasStatus3 = false;
        hasStatus4 = false;
        hasStatus5 = false;
        batchMode = false;
        hasRequestType3 = false;
        hasStatus9 = false;
        isSelectAllMode = false;
        isMapReady = false;
        isCancelConfirmed = false;
        attachmentPath = "";
        selectedCount = 0;
    }

    /**
     * Loads the page at pageIndex. When pageIndex is 0 the lists are emptied first, so a refresh
     * replaces the rows instead of appending to them.
     */
    private void fetchRequestPage()
    {
        isApproved = false;
        if (this.pageIndex == 0)
        {
            this.allRequests.clear();
            this.approvalItems2.clear();
        }

        // The list stays disabled until onResponse re-enables it after handling the reply.
        // onCancel and onError do not re-enable it here.
        listView.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("Username", this.username);
            jsonObject.put("MD5Password", this.md5Password);
            // Limit is sent as the string "30". This matches the page size checked below: a reply
            // that leaves fewer than 30 requests in total ends paging.
            jsonObject.put("Limit", "30");
            jsonObject.put("Offset", this.pageIndex);
            // StringDivision carries accessControl, which is an empty string unless it is set
            // elsewhere.
            jsonObject.put("StringDivision", this.accessControl);
            jsonObject.put("AppVersion", this.userPrefs.getString("appversion", ""));

            String body = jsonObject.toString();

            // The indicator is switched on the UI thread, so this method can be called from any
            // thread. This call does not null-check getActivity(), unlike the response handler.
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The full loading indicator is shown only for the first page and only when
                    // hasPendingRequest is false. Later pages rely on the footer row.
                    if (ApprovalDetailFragment.this.pageIndex == 0 && !ApprovalDetailFragment.this.hasPendingRequest)
                        ApprovalDetailFragment.this.setLoading(true);
                }
            });

            this.apiClient.sendRequest(body, "ApprovalV2/GetAllRequestApproval", new com.pelvedor.timetecandroid.general.ServerConnector.ResponseListener()
            {
                @Override
                public void onResponse(String response)
                {
                    // An empty array marks the end of the data. Setting isLoading to true stops
                    // the footer from being added again below. The code still falls through and
                    // parses the empty array, which adds no rows.
                    if (response.equalsIgnoreCase("[]"))
                    {
                        if (ApprovalDetailFragment.this.getActivity() != null)
                            ApprovalDetailFragment.this.getActivity().runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // This runs later on the UI thread, so it may land after the
                                    // parsing below has already finished.
                                    ApprovalDetailFragment.this.isLoading = true;
                                    if (ApprovalDetailFragment.this.footerView != null)
                                        ApprovalDetailFragment.this.listView.removeFooterView(ApprovalDetailFragment.this.footerView);
                                }
                            });

                    }

                    try
                    {
                        JSONArray responseArray = new JSONArray(response);
                        for (int i = 0; i < responseArray.length(); i++)
                        {
                            JSONObject responseObj = responseArray.getJSONObject(i);

                            ApprovalRequest request;
                            // Rows with an empty Auto_No are skipped entirely. They add nothing to
                            // the lists or the filter flags.
                            if (!responseObj.getString("Auto_No").isEmpty())
                            {
                                request = new ApprovalRequest();
                                request.autoNo = responseObj.getString("Auto_No");
                                // getString throws JSONException when a key is missing, even for
                                // values that are read and then discarded. One missing field
                                // therefore aborts the rest of the parse.
                                String str = responseObj.getString("Company_ID");
                                request.userUid = responseObj.getString("User_UID");
                                request.typeOfRequest = responseObj.getString("TypeOfRequest");
                                String creationDate = responseObj.getString("CreatedDate");

                                request.requestStatus = responseObj.getString("RequestStatus");
                                request.updatedBy = responseObj.getString("UpdatedBy");
                                String CreatedBy = responseObj.getString("CreatedBy");
                                request.lastUpdateBy = responseObj.getString("Last Update By");
                                String Username = responseObj.getString("User_ID");

                                request.name = responseObj.getString("Name");
                                String num = responseObj.getString("DivisionID");
                                String divOwnId = responseObj.getString("Division");
                                String PhotoURL = responseObj.getString("PhotoURL");
                                String num2 = responseObj.getString("Number");
                                String status = responseObj.getString("status");
                                request.type = responseObj.getString("type");
                                request.createdDateOnly = responseObj.getString("CreatedDateOnly");
                                request.createdTimeOnly = responseObj.getString("CreatedTimeOnly");
                                request.fromDateOnly = responseObj.getString("FromDateOnly");
                                request.fromTimeOnly = responseObj.getString("FromTimeOnly");
                                request.toDateOnly = responseObj.getString("ToDateOnly");
                                request.toTimeOnly = responseObj.getString("ToTimeOnly");
                                request.checktime = responseObj.getString("Checktime");
                                request.isAllowApprove = responseObj.getString("IsAllowApprove");

                                // remember which request types and statuses occur, for the filter lists
                                if (responseObj.getString("TypeOfRequest").equalsIgnoreCase("0")) ApprovalDetailFragment.this.hasRequestType0 = true;
                                // Only type codes 0, 1, 3 and 4 are tracked. Rows of any other
                                // type are still listed but add no type filter option. These flags
                                // are only ever set, never cleared, so options stay across pages
                                // and refreshes.
                                if (responseObj.getString("TypeOfRequest").equalsIgnoreCase("1")) ApprovalDetailFragment.this.hasRequestType1 = true;
                                if (responseObj.getString("TypeOfRequest").equalsIgnoreCase("3")) ApprovalDetailFragment.this.hasRequestType3 = true;
                                if (responseObj.getString("TypeOfRequest").equalsIgnoreCase("4")) ApprovalDetailFragment.this.hasRequestType4 = true;
                                // Status codes 0 to 9 each set one flag. For codes 2, 6, 7 and 8
                                // those flags are the fields isRefreshing, batchMode,
                                // isSelectAllMode and isMapReady, and anything else reading those
                                // fields sees them set by this parse.
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("0"))
                                {
                                    ApprovalDetailFragment.this.hasStatus0 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("1"))
                                {
                                    ApprovalDetailFragment.this.hasStatus1 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("2"))
                                {
                                    ApprovalDetailFragment.this.isRefreshing = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("3"))
                                {
                                    ApprovalDetailFragment.this.hasStatus3 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("4"))
                                {
                                    ApprovalDetailFragment.this.hasStatus4 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("5"))
                                {
                                    ApprovalDetailFragment.this.hasStatus5 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("6"))
                                {
                                    ApprovalDetailFragment.this.batchMode = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("7"))
                                {
                                    ApprovalDetailFragment.this.isSelectAllMode = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("8"))
                                {
                                    ApprovalDetailFragment.this.isMapReady = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("9"))
                                {
                                    ApprovalDetailFragment.this.hasStatus9 = true;
                                }

                                // Every accepted request goes into both lists. allRequests is the
                                // list handed to the adapter.
                                ApprovalDetailFragment.this.allRequests.add(request);
                                ApprovalDetailFragment.this.approvalItems2.add(request);
                            }
                        }

                        DashboardRecord sd;

                        // Both filter lists are rebuilt from scratch on each reply, from the flags
                        // gathered so far.
                        ApprovalDetailFragment.this.dashboardRecords = new ArrayList();

                        filterKeys = new ArrayList<String>();

                        // request type filter options
                        filterKeys.add(ApprovalDetailFragment.this.allTypeLabel);
                        if (ApprovalDetailFragment.this.hasRequestType0) filterKeys.add(ApprovalDetailFragment.this.clockInLabel);
                        if (ApprovalDetailFragment.this.hasRequestType1) filterKeys.add(ApprovalDetailFragment.this.travelRequestText);
                        if (ApprovalDetailFragment.this.hasRequestType3) filterKeys.add(ApprovalDetailFragment.this.requestDetailsText);
                        if (ApprovalDetailFragment.this.hasRequestType4) filterKeys.add(ApprovalDetailFragment.this.outLabel);

                        for (int i = 0; i < filterKeys.size(); i++)
                        {
                            sd = new DashboardRecord();
                            // Each option's label text is stored in colorHex.
                            sd.colorHex = filterKeys.get(i);
                            ApprovalDetailFragment.this.dashboardRecords.add(sd);
                        }

                        approverRecords2 = new ArrayList<DashboardRecord>();

                        filterNames = new ArrayList<String>();

                        // request status filter options
                        filterNames.add(ApprovalDetailFragment.this.allTypeLabel);
                        if (ApprovalDetailFragment.this.hasStatus0) filterNames.add(ApprovalDetailFragment.this.inProgressLabel);
                        if (ApprovalDetailFragment.this.hasStatus1) filterNames.add(ApprovalDetailFragment.this.expiredLabel);
                        if (ApprovalDetailFragment.this.isRefreshing) filterNames.add(ApprovalDetailFragment.this.rejectedLabel);
                        if (ApprovalDetailFragment.this.hasStatus3) filterNames.add(ApprovalDetailFragment.this.allApproversLabel);
                        if (ApprovalDetailFragment.this.hasStatus4) filterNames.add(ApprovalDetailFragment.this.withdrawLabel);
                        if (ApprovalDetailFragment.this.hasStatus5) filterNames.add(ApprovalDetailFragment.this.invalidLabel);
                        if (ApprovalDetailFragment.this.batchMode) filterNames.add(ApprovalDetailFragment.this.pendingCancelLabel);
                        if (ApprovalDetailFragment.this.isSelectAllMode) filterNames.add(ApprovalDetailFragment.this.allStatusLabel);
                        if (ApprovalDetailFragment.this.isMapReady) filterNames.add(ApprovalDetailFragment.this.cancellationLabel);
                        if (ApprovalDetailFragment.this.hasStatus9) filterNames.add(ApprovalDetailFragment.this.futureRequest);

                        for (int i = 0; i < filterNames.size(); i++)
                        {
                            sd = new DashboardRecord();
                            sd.colorHex = filterNames.get(i);
                            approverRecords2.add(sd);
                        }

                        // fewer than a full page means there is nothing more to load
                        if (ApprovalDetailFragment.this.allRequests.size() <= 0){
                            isLoading = true;
                            // The footer is removed here only on API level 19 and above.
                            if (footerView != null && Build.VERSION.SDK_INT >= 19)
                                listView.removeFooterView(footerView);
                        }else if (ApprovalDetailFragment.this.allRequests.size() < 30 && ApprovalDetailFragment.this.allRequests.size() != 0){
                            isLoading = true;
                            if (footerView != null && Build.VERSION.SDK_INT >= 19)
                                listView.removeFooterView(footerView);
                        }else if (!isLoading){
                            if (footerView != null && Build.VERSION.SDK_INT >= 19)
                                listView.removeFooterView(footerView);
                            footerView = ((LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.loadmore_footer, null, false);
                            footerView.setClickable(false);
                            ((TextView)footerView.findViewById(R.id.tv_notification_loadmore)).setText(loadingText);
                            // Passing false for isSelectable keeps the footer from acting as a
                            // list item.
                            listView.addFooterView(footerView, null, false);
                        }

                        // customerRemarkLayout serves as the empty state. It is shown only when no
                        // requests are loaded, and the list is hidden in that case.
                        if (allRequests.size() != 0){
                            customerRemarkLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else{
                            customerRemarkLayout.setVisibility(customerRemarkLayout.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        // The adapter is created once, on the first reply that reaches this point.
                        // Later replies reuse it through setItems.
                        if (listView.getAdapter() == null)
                        {
                            adapter = new RequestApprovalAdapter(appContext, allRequests, isAdminMode, getActivity(), listener);
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.setItems(allRequests);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    catch (JSONException exception)
                    {
                        // Parse errors are swallowed. Rows parsed before the failure stay in the
                        // lists, but the filters, footer and adapter are not updated for this
                        // reply.
                        String excp = exception.getLocalizedMessage();
                    }
                    // These two steps run on both the success path and the parse-failure path.
                    listView.setEnabled(true);

                    ApprovalDetailFragment.this.setLoading(false);

                    // NotificationItem.hasUnread is static, and it is cleared before setupViews.
                    // This means a pending notification opens its request only once, after the
                    // first reply that follows it.
                    if (NotificationItem.hasUnread)
                    {
                        NotificationItem.hasUnread = false;
                        approveStatus = NotificationItem.approveStatus;
                        autoNo = NotificationItem.autoNo;

                        setupViews( commentLayout );
                    }

                    // This runs only while travelMapFragment is visible. The first page shows the
                    // batch icon and hides batch mode. Later pages pass 0 to updateActionIcon
                    // instead.
                    if (travelMapFragment.getVisibility() == View.VISIBLE)
                    {
                        if (ApprovalDetailFragment.this.pageIndex == 0)
                        {
                            updateActionIcon(batchIconRes);
                            setBatchModeVisible(false);
                        }
                        else
                        {
                            updateActionIcon(0);
                        }
                    }

                }

                @Override
                public void onCancel()
                {
                    ApprovalDetailFragment.this.setLoading(false);
                }

                @Override
                public void onError(String message)
                {
                    // Network errors are passed to retryAfterError together with the endpoint
                    // name. The loading state is not cleared here.
                    retryAfterError("ApprovalV2/GetAllRequestApproval");
                }
            });
        }
        catch (JSONException exception)
        {
            // This can only come from building the request body. In that case nothing is sent and
            // the loading indicator is never shown.
            String excp = exception.getLocalizedMessage();
        }

    }
}
