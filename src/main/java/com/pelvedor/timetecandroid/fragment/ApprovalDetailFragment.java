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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.FileDownloader;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.StaffItem;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import androidx.core.content.ContextCompat;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.google.android.gms.maps.OnMapReadyCallback;
import java.io.InputStream;
import java.net.URL;
import android.widget.AbsListView;
import android.graphics.Color;
import android.graphics.PorterDuff;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import java.util.Date;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Lists approval requests fetched in pages of 30 and builds request type and request status filter
 * options from the codes seen in the responses.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, com.google.android.gms.maps.OnMapReadyCallback {
    public static int saveIcon = R.drawable.icn_save;
    public static int batchIconRes = R.drawable.icn_batch;
    public static int menuIcon = R.drawable.ic_menu;
    public static int exitIcon = R.drawable.ic_exit;
    private static Context appContext;
    private static boolean arabicLayout;
    private static boolean isOfflineMode;
    private static boolean isTabletLayout;
    public static boolean isDebugMode;
    private String sequentialLabel;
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
    private SwipeRefreshLayout refreshLayout;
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
    private ClockingRemarkDialog dialogHelper;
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
    private String overtimeConfirmRejectText;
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
    private String selectAllLabel;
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
    private com.google.android.gms.maps.GoogleMap map;
    private String text34;
    private String text35;
    private SwitchCompat switchView2;
    private TextView textView47;
    private boolean isMapInitialized;
    private String text36;
    private String text37;
    private SwitchCompat switchView3;
    private String text38;
    private com.google.android.gms.maps.model.Marker mapModel;
    private String text39;
    private String text40;
    private SwitchCompat switchView4;
    private String text41;
    private com.google.android.gms.maps.model.Marker mapModel2;
    private String text42;
    private String text43;
    private ProgressBar progressBar1;
    private String text44;
    private SupportMapFragment mapFragment;
    private String clockInLabel;
    private String text45;
    private ProgressBar progressBar2;
    private LocalizedDateFormatter dateFormatter;
    private com.google.android.gms.maps.GoogleMap map2;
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
    private LinearLayout approvalContainer;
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
    private LinearLayout filterEmptyLayout;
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
    private boolean hasStatus2;
    private boolean hasStatus3;
    private boolean hasStatus4;
    private boolean hasStatus5;
    private boolean hasStatus6;
    private boolean hasRequestType3;
    private boolean hasStatus9;
    private boolean hasStatus7;
    private boolean hasStatus8;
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
        hasStatus2 = false;
        hasStatus3 = false;
        hasStatus4 = false;
        hasStatus5 = false;
        hasStatus6 = false;
        hasRequestType3 = false;
        hasStatus9 = false;
        hasStatus7 = false;
        hasStatus8 = false;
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
                                request.userId = responseObj.getString("User_UID");
                                request.type = responseObj.getString("TypeOfRequest");
                                String creationDate = responseObj.getString("CreatedDate");

                                request.status = responseObj.getString("RequestStatus");
                                request.updatedById = responseObj.getString("UpdatedBy");
                                String CreatedBy = responseObj.getString("CreatedBy");
                                request.updatedByName = responseObj.getString("Last Update By");
                                String Username = responseObj.getString("User_ID");

                                request.userName = responseObj.getString("Name");
                                String num = responseObj.getString("DivisionID");
                                String divOwnId = responseObj.getString("Division");
                                String PhotoURL = responseObj.getString("PhotoURL");
                                String num2 = responseObj.getString("Number");
                                String status = responseObj.getString("status");
                                request.typeName = responseObj.getString("type");
                                request.requestDate = responseObj.getString("CreatedDateOnly");
                                request.requestTime = responseObj.getString("CreatedTimeOnly");
                                request.fromDate = responseObj.getString("FromDateOnly");
                                request.fromTime = responseObj.getString("FromTimeOnly");
                                request.toDate = responseObj.getString("ToDateOnly");
                                request.toTime = responseObj.getString("ToTimeOnly");
                                request.clockDateTime = responseObj.getString("Checktime");
                                request.pending = responseObj.getString("IsAllowApprove");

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
                                // those flags are the fields hasStatus2, hasStatus6,
                                // hasStatus7 and hasStatus8, and anything else reading those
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
                                    ApprovalDetailFragment.this.hasStatus2 = true;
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
                                    ApprovalDetailFragment.this.hasStatus6 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("7"))
                                {
                                    ApprovalDetailFragment.this.hasStatus7 = true;
                                }
                                if (responseObj.getString("RequestStatus").equalsIgnoreCase("8"))
                                {
                                    ApprovalDetailFragment.this.hasStatus8 = true;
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
                        filterKeys.add(ApprovalDetailFragment.this.allText);
                        if (ApprovalDetailFragment.this.hasRequestType0) filterKeys.add(ApprovalDetailFragment.this.overtimeText);
                        if (ApprovalDetailFragment.this.hasRequestType1) filterKeys.add(ApprovalDetailFragment.this.editAttnText);
                        if (ApprovalDetailFragment.this.hasRequestType3) filterKeys.add(ApprovalDetailFragment.this.ooacText);
                        if (ApprovalDetailFragment.this.hasRequestType4) filterKeys.add(ApprovalDetailFragment.this.travelRequestText);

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
                        filterNames.add(ApprovalDetailFragment.this.allText);
                        if (ApprovalDetailFragment.this.hasStatus0) filterNames.add(ApprovalDetailFragment.this.newLabel);
                        if (ApprovalDetailFragment.this.hasStatus1) filterNames.add(ApprovalDetailFragment.this.inProgressLabel);
                        if (ApprovalDetailFragment.this.hasStatus2) filterNames.add(ApprovalDetailFragment.this.rejectedLabel);
                        if (ApprovalDetailFragment.this.hasStatus3) filterNames.add(ApprovalDetailFragment.this.approvedLabel);
                        if (ApprovalDetailFragment.this.hasStatus4) filterNames.add(ApprovalDetailFragment.this.expiredLabel);
                        if (ApprovalDetailFragment.this.hasStatus5) filterNames.add(ApprovalDetailFragment.this.withdrawLabel);
                        if (ApprovalDetailFragment.this.hasStatus6) filterNames.add(ApprovalDetailFragment.this.invalidLabel);
                        if (ApprovalDetailFragment.this.hasStatus7) filterNames.add(ApprovalDetailFragment.this.pendingCancelLabel);
                        if (ApprovalDetailFragment.this.hasStatus8) filterNames.add(ApprovalDetailFragment.this.approvedPendingCancellationText);
                        if (ApprovalDetailFragment.this.hasStatus9) filterNames.add(ApprovalDetailFragment.this.cancellationLabel);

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

                        // filterEmptyLayout serves as the empty state. It is shown only when no
                        // requests are loaded, and the list is hidden in that case.
                        if (allRequests.size() != 0){
                            filterEmptyLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }else{
                            filterEmptyLayout.setVisibility(filterEmptyLayout.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        // The adapter is created once, on the first reply that reaches this point.
                        // Later replies reuse it through setItems.
                        if (listView.getAdapter() == null)
                        {
                            adapter = new RequestApprovalAdapter(appContext, allRequests, arabicLayout, getActivity(), listener);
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

                    // NotificationItem.redirectApproval is static, and it is cleared before setupViews.
                    // This means a pending notification opens its request only once, after the
                    // first reply that follows it.
                    if (NotificationItem.redirectApproval)
                    {
                        NotificationItem.redirectApproval = false;
                        approveStatus = NotificationItem.redirectExtra;
                        autoNo = NotificationItem.redirectTarget;

                        setupViews( commentLayout );
                    }

                    // This runs only while approvalContainer is visible. The first page shows the
                    // batch icon and hides batch mode. Later pages pass 0 to updateActionIcon
                    // instead.
                    if (approvalContainer.getVisibility() == View.VISIBLE)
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
                    // name, which clears the loading state.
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


    private String approvedLabel;
    private String noRequestMsg;
    public LinearLayout clockingPhotoLayout;
    private TextView characterCountView;
    private String buzzedMessage;
    private String confirmationTitle;
    private String todayLabel;
    private String yesterdayLabel;
    private Button batchYesBtn;
    private TextView noRecordsText;
    private Button cancellationRejectButton;
    private Button approveButtonCancelSystemRole;
    private Button cancelButton;
    private RequestDetailsAdapter recordAdapter;
    private TextView requestDetailsView;
    private AttendanceRecordAdapter attendanceAdapter;
    private SwitchCompat batchSwitch;
    private String pendingLabel;
    private SwitchCompat onlyDiscloseSwitch;
    private String timeoutTitle;
    private SwitchCompat notifySwitch;
    private String timeoutMessage;
    private ProgressBar loadingBar;
    private ProgressBar actionBar;
    private ProgressBar batchBar;
    private String successTitle;
    private ProgressBar adminApprovePhotoProgress;
    private ProgressBar adminApproveCancellationProgress;
    private LinearLayout ooaCustomerLayout;
    private ImageView cancelPhotoView;
    private ImageView userPhotoView;
    private ImageView adminApproveUserPhoto;
    private EditText commentEdit;
    private boolean hasStoragePermission = true;
    public List<ApprovalRequest> approverList = null;
    private boolean batchMode;

    /**
     * Sends ApprovalV2/NotifyApprover for buzzRecord. Exactly one of ApproverUID and SystemRoleId
     * is filled. A role-based approver, whose approverUid is "null", sends the role id with an
     * empty UID. A named approver sends its UID with an empty role id.
     */
    private void notifyApprover() {
        JSONObject jk = new JSONObject();
        new ClockingHelper(getActivity());
        try {
            String postString;
            // The server sends missing values as the text "null", not JSON null, so the check is a
            // case-insensitive string compare.
            if (buzzRecord.approverUid.equalsIgnoreCase("null")) {

                jk.put("Username", username);
                jk.put("MD5Password", md5Password);
                jk.put("ApproverTableAutoNo", buzzRecord.approverAutoNo);
                jk.put("ApprovalRequestId", buzzRecord.autoNo);
                jk.put("ApproverUID", "");
                jk.put("SystemRoleId", buzzRecord.systemRoleId);
                postString = jk.toString();
            } else {
                jk.put("Username", username);
                jk.put("MD5Password", md5Password);
                jk.put("ApproverTableAutoNo", buzzRecord.approverAutoNo);
                jk.put("ApprovalRequestId", buzzRecord.autoNo);
                jk.put("ApproverUID", buzzRecord.approverUid);
                jk.put("SystemRoleId", "");
                postString = jk.toString();
            }
            // The loading state is changed on the UI thread whatever thread calls this. The same
            // method is also re-run from the retry dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
            // On success the request is reloaded. On error a retry dialog is shown whose positive
            // button calls notifyApprover again with the same buzzRecord. Cancel only clears the
            // loading state.
            apiClient.sendRequest(postString, "ApprovalV2/NotifyApprover", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    buzzedMessage = appPrefs.getString("hasbeenbuzzed",getResources().getString(R.string.hasbeenbuzzed));
                    // Stored texts hold the two characters backslash and n. The regex matches them
                    // and the replacement yields a real line break, so "A\nB" shows on two lines.
                    buzzedMessage = buzzedMessage.replaceAll("\\\\n", "\\\n");
                    // The name shown falls back from approverName to roleName to alternateName,
                    // skipping any that is "null". Only the first %@ is filled.
                    if (buzzRecord.approverName.equalsIgnoreCase("null")) {
                        if (buzzRecord.roleName.equalsIgnoreCase("null")) {
                            buzzedMessage = buzzedMessage.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.description+"</font>");
                        } else {
                            buzzedMessage = buzzedMessage.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.roleName+"</font>");
                        }
                    } else {
                        buzzedMessage = buzzedMessage.replaceFirst("%@"," <font color='#007AFF'>"+buzzRecord.approverName+"</font>");

                    }
                    dialogHelper.showSuccessDialog(successTitle, buzzedMessage, ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                    // Reloading with the same approveStatus refreshes the approver rows so the new
                    // buzz state shows.
                    loadRequest(buzzRecord.autoNo, approveStatus);
                }
                @Override
                public void onCancel() {
                    setLoading(false);
                }
                @Override
                public void onError(String error) {
                    retryAfterError("ApprovalV2/NotifyApprover");
                }
            });
        } catch (JSONException ex) {
            // If building the JSON fails, nothing is sent and the loading state is left unchanged.
            ex.getLocalizedMessage();
        }
    }

    /**
     * Rebuilds listLayout from scratch with one inflated row per record, in record order. Any
     * existing rows are removed first. Arabic layout uses a mirrored row layout.
     */
    private void populateApprovers(LinearLayout listLayout, List<DetailRecord> records) {
        listLayout.removeAllViews();
        ImageLoader3 imageLoader = new ImageLoader3(appContext);
        // The placeholder bitmap is set on every row before any photo load starts, so a row never
        // shows an empty image.
        Bitmap deaultbp = ((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int m = 0; m < records.size(); m++) {
            View view;
            if (arabicLayout) {
                view = inflater.inflate(R.layout.listitem_approvers_ar, listLayout, false);
            } else {
                view = inflater.inflate(R.layout.listitem_approvers, listLayout, false);
            }
            TextView txt_approvername = (TextView) view.findViewById(R.id.tv_approvername);
            TextView txt_comment = (TextView) view.findViewById(R.id.tv_comment);

            ImageView img_status = (ImageView) view.findViewById(R.id.iv_approvestatus);

            TextView txt_norespond = (TextView) view.findViewById(R.id.tv_norespond);
            txt_norespond.setText(appPrefs.getString("norespond",appContext.getResources().getString(R.string.norespond)));


            TextView tv_notify = (TextView) view.findViewById(R.id.tv_notify);

            ImageView approverphoto= (ImageView) view.findViewById(R.id.approverphoto);
            ProgressBar approverphoto_pb = (ProgressBar) view.findViewById(R.id.approverphoto_pb);
            approverphoto.setImageBitmap(deaultbp);

            LinearLayout approver_details = view.findViewById(R.id.ll_approver_details);
            LinearLayout lastupdate_details = view.findViewById(R.id.ll_lastupdatedetails);
            TextView tv_uptogive_date = view.findViewById(R.id.tv_updated_date);
            TextView tv_uptogive_time = view.findViewById(R.id.tv_updated_time);


            DetailRecord detail = records.get(m);
            // The tap acts only while the icon currently shows the buzz drawable. Drawables are
            // compared by constant state. From API 21 the theme-aware getDrawable and equals() are
            // used, below that the Resources drawable and reference equality.
            img_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 21) {
                        if (img_status.getDrawable().getConstantState().equals(img_status.getContext().getDrawable(R.drawable.icn_buzz).getConstantState())) {
                            showBuzzing(detail);
                        } else {
                            return;
                        }
                    } else {
                        if (img_status.getDrawable().getConstantState() == appContext.getResources().getDrawable(R.drawable.icn_buzz).getConstantState())
                            showBuzzing(detail);
                    }
                }
            });
            // A null record still gets a row, just with the inflated defaults.
            if (detail != null) {
                // "You" replaces the name when the current user is the approver. For a role row it
                // becomes "You (Role)" when the current user holds the role. Otherwise the row
                // shows "User (Role)", or the role alone when no user is assigned.
                if (detail.approverUid.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                    txt_approvername.setText(appPrefs.getString("you",appContext.getResources().getString(R.string.you)));
                } else {
                    if (!detail.systemRoleId.equalsIgnoreCase("null")) {
                        if (!detail.updatedBy.equalsIgnoreCase("null")) {
                            if (detail.updatedBy.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                                txt_approvername.setText(appPrefs.getString("you",appContext.getResources().getString(R.string.you)) + " (" + detail.roleName + ")");
                            } else {
                                txt_approvername.setText(detail.updatedByName + " (" + detail.roleName + ")");
                            }
                        } else {
                            txt_approvername.setText(detail.roleName);
                        }
                    } else {
                        if (detail.approverName.equalsIgnoreCase("null") ) {
                            txt_approvername.setText(detail.description);
                        } else {
                            txt_approvername.setText(detail.approverName);
                        }
                    }
                }
                if (!detail.comment.equalsIgnoreCase("")) {
                    txt_comment.setText(detail.comment);
                    txt_comment.setVisibility(View.VISIBLE);
                } else {
                    txt_comment.setVisibility(View.GONE);
                }
                // Column weights: a pending row gives the details 6.5 and hides the last-update
                // column at weight 0. Answered rows split 4 to 2.5, so the details take about 62%
                // of the width.
                if (detail.approvingStatus.equalsIgnoreCase("0")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 6.5;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 0;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.GONE);

                    // For these request statuses a pending approver shows the no-respond text
                    // instead of the status icon.
                    if((detail.requestStatus.equalsIgnoreCase("2"))||(detail.requestStatus.equalsIgnoreCase("3"))||(detail.requestStatus.equalsIgnoreCase("4"))||(detail.requestStatus.equalsIgnoreCase("5"))||(detail.requestStatus.equalsIgnoreCase("6"))||(detail.requestStatus.equalsIgnoreCase("9"))) {
                        img_status.setVisibility(View.GONE);
                        txt_norespond.setVisibility(View.VISIBLE);
                    } else{
                        img_status.setVisibility(View.VISIBLE);
                        txt_norespond.setVisibility(View.GONE);
                    }

                    // The buzz icon appears only after at least one buzz, and never on the current
                    // user's own row.
                    if (detail.remainingBuzzCount > 0 ) {
                        img_status.setImageResource(R.drawable.icn_buzz);
                        if (detail.approverUid.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))) {
                            img_status.setVisibility(View.GONE);
                        }
                    }else{
                        img_status.setVisibility(View.GONE);
                    }


                    // The notify line is built only when both date and time are present and not
                    // "null".
                    if ((!detail.notifyDateOnly.isEmpty())&&(!detail.notifyDateOnly.equalsIgnoreCase("null"))&&(!detail.notifyTimeOnly.isEmpty())&&(!detail.notifyTimeOnly.equalsIgnoreCase("null"))) {
                        String tr_date = detail.notifyDateOnly;
                        String tr_date2= userPrefs.getString("currentserverdate","");
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        Calendar calendar = Calendar.getInstance();
                        try {
                            // If the server date does not parse, calendar keeps the device's current
                            // time, so "yesterday" is then taken from the device clock.
                            calendar.setTime(dateFormat2.parse(tr_date2));
                        } catch (ParseException ex) {
                            ex.getLocalizedMessage();
                        }
                        // Calendar.add rolls across month and year ends, so the first of a month
                        // gives the last day of the previous month.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterday2 = dateFormat2.format(calendar.getTime());
                        if (tr_date.equalsIgnoreCase(tr_date2)) {
                            tr_date = todayLabel;
                        }else{
                            if (tr_date.equalsIgnoreCase(yesterday2)) {
                                tr_date = yesterdayLabel;
                            }
                            else{
                                tr_date = dateFormatter.getSlashDate(detail.notifyDateOnly,"yyyy-MM-dd",false);
                            }
                        }
                        String tr_time = detail.notifyTimeOnly;
                        // formatTime returns the time in element 0 and an optional suffix in
                        // element 1. The suffix is appended after a space only when it is
                        // non-empty.
                        String[] tr_time2_array= dateFormatter.formatTime(tr_time,"HH:mm",false);
                        String tr_time2= tr_time2_array[0];
                        if(!tr_time2_array[1].isEmpty()){
                            tr_time2 +=" "+tr_time2_array[1];
                        }
                        String notifiedDateAndPerson = appPrefs.getString("notifiedtimeandperson",appContext.getResources().getString(R.string.notifiedtimeandperson));
                        notifiedDateAndPerson = notifiedDateAndPerson.replaceAll("\\\\n", "\\\n");
                        // Placeholder order matters: the first %@ takes the date and time, the
                        // second takes the notifier's name.
                        notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@",tr_date+", "+tr_time2);


                        if(detail.notificationUid.equalsIgnoreCase(userPrefs.getString("companyuserid", ""))){
                            notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@","<font color='#007AFF'>"+appPrefs.getString("you",appContext.getResources().getString(R.string.you)).toLowerCase()+"</font>");
                            tv_notify.setText(Html.fromHtml("("+notifiedDateAndPerson+")"));
                        }else{
                            notifiedDateAndPerson = notifiedDateAndPerson.replaceFirst("%@","<font color='#007AFF'>"+detail.notifierName+"</font>");
                            tv_notify.setText(Html.fromHtml("("+notifiedDateAndPerson+")"));
                        }
                        // The notify line is visible only for these request statuses and hidden
                        // for all others.
                        if((detail.requestStatus.equalsIgnoreCase("0"))||(detail.requestStatus.equalsIgnoreCase("1"))||(detail.requestStatus.equalsIgnoreCase("7"))||(detail.requestStatus.equalsIgnoreCase("8"))) {

                            tv_notify.setVisibility(View.VISIBLE);
                        }else{
                            tv_notify.setVisibility(View.GONE);
                        }
                    }
                } else if (detail.approvingStatus.equalsIgnoreCase("1")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 4;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 2.5;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.VISIBLE);
                    tv_uptogive_date.setText(detail.lastUpdateDate);
                    tv_uptogive_time.setText(detail.lastUpdateTime);

                    img_status.setImageResource(R.drawable.approve);
                    img_status.setVisibility(View.VISIBLE);
                    txt_norespond.setVisibility(View.GONE);
                } else if (detail.approvingStatus.equalsIgnoreCase("2")) {
                    LinearLayout.LayoutParams param9 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);

                    param9.weight=(float) 4;
                    param9.gravity= Gravity.CENTER_VERTICAL;
                    approver_details.setLayoutParams(param9);

                    LinearLayout.LayoutParams param10 =new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param10.weight=(float) 2.5;
                    param10.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lastupdate_details.setLayoutParams(param10);
                    lastupdate_details.setVisibility(View.VISIBLE);
                    tv_uptogive_date.setText(detail.lastUpdateDate);
                    tv_uptogive_time.setText(detail.lastUpdateTime);
                    img_status.setImageResource(R.drawable.reject);
                    img_status.setVisibility(View.VISIBLE);
                    txt_norespond.setVisibility(View.GONE);
                }
                // The photo base folder depends on the CloudServer preference. A photoUrl equal to
                // that bare folder is treated like an empty one.
                String cloudPath="";
                String cloudname= userPrefs.getString("CloudServer", "");
                if(cloudname.equalsIgnoreCase("mobiletest.timeteccloud.com")){
                    cloudPath= "https://s3.amazonaws.com/static.timetec-cloud.com/userphoto/";
                }else{
                    cloudPath= "https://s3.amazonaws.com/files.timeteccloud.com/userphoto/";
                }
                StaffItem user = new StaffItem();
                user.photoPath=detail.photoUrl;
                user.photoId =detail.gender;
                Bitmap deaultbp2 = ((BitmapDrawable) appContext.getResources().getDrawable(R.drawable.default_nophoto)).getBitmap();
                // A bare folder URL means the approver has no uploaded photo
                if (!user.photoPath.equals("")&&hasStoragePermission&&!user.photoPath.equalsIgnoreCase(cloudPath)) {
                    if (hasStoragePermission) {
                        // The loader receives the row's own ImageView and ProgressBar, so each
                        // row's photo and spinner are updated independently.
                        imageLoader.display(user.photoPath, user.photoId, approverphoto, approverphoto_pb, -1);
                    }
                } else {
                    approverphoto.setImageBitmap(deaultbp2);
                    approverphoto_pb.setVisibility(View.GONE);
                }
            }

            // Every row is added, including those for null records.
            listLayout.addView(view);
        }
    }

    /**
     * Downloads the attachment into the "/RequestApproval/" folder. With no attachment path the
     * photo section is hidden instead.
     */
    private void loadAttachment() {
        if (attachmentPath != "") {
            new FileDownloader(getActivity(), false, "/RequestApproval/").startDownload(attachmentPath);
        } else {
            clockingPhotoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the loading state and maps the failed API method to the action the retry button
     * re-runs. Cancel only closes the dialog, and an unlisted method name shows no dialog.
     */
    private void retryAfterError(String methodName) {
        setLoading(false);
        if (methodName.equalsIgnoreCase("ApprovalV2/GetAllRequestApproval")) {
            dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    fetchRequestPage();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (methodName.equalsIgnoreCase("ApprovalV2/BatchApprove")) {
            dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The retry resubmits the whole batch approval, not only the failed items.
                    submitBatchApproval();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (methodName.equalsIgnoreCase("ApprovalV2/NotifyApprover")) {
            dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    notifyApprover();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
    }


    private TextView textView;
    private String batchApprovalMessage;
    private int maxCommentLength;

    private String missingLabel, approvedPendingCancellationText;
    private String requestCancellationTitle, cancelRequestMessage, cancelRequestLabel, overtimeText, cancelRequestUserText;

    private String alertTitle, noDataFilterMessage, allText, autoApprovedText;

    private String amLabel, pmLabel, attendanceDetailText, scheduleDetailText;

    private String editAttnText;
    private String batchApprovalTitle;

    private String approveCodeStatus0, onlyDiscloseLabel, approvedMessageType0;
    private String approveCodeStatus1, editAttnRejectedText, editAttnConfirmRejectText;
    private String ooacConfirmApproveText, ooacConfirmRejectText;
    private String approvedMessageType3, ooacRejectedText, ooacText, travelConfirmApproveText;

    private String travelConfirmRejectText;
    private String approvedMessageType4;
    private String travelRejectedText;

    private String approvedMessageType1;

    private String requestTypeLabel;

    private String approversLabel, newLabel;

    private String statusLabel;

    private String commentHint, anyApproverLabel;

    /**
     * Loads every display label, preferring text stored in appPrefs and falling back to the
     * bundled resource when the key is absent. getResources() throws IllegalStateException if the
     * fragment is not attached, so call this only while it is attached. Each fallback resource
     * string is fetched even when the preference exists.
     */
    private void loadLocalizedStrings() {
        // rootView must already be inflated, otherwise this dereference throws
        // NullPointerException.
        loadingIndicator = (AVLoadingIndicatorView) this.rootView
                .findViewById(R.id.avi);
        // Preference keys do not always match resource names (for example "writeyourcomment" and
        // writeyourcommenthere, "attendance_detail" and attendancedetail), so renaming one does
        // not rename the other.
        selectAllLabel = appPrefs.getString("selectall",getResources().getString(R.string.selectall));
        noRequestMsg = appPrefs.getString("msg_norequest", getResources()
                .getString(R.string.msg_norequest));
        batchApprovalMessage = appPrefs.getString("msg_batchapproval", getResources()
                .getString(R.string.msg_batchapproval));
        batchApprovalTitle = appPrefs.getString("batchapproval", getResources()
                .getString(R.string.batchapproval));
        allTypeLabel = appPrefs.getString("na", getResources().getString(R.string.na));
        appPrefs.getString("nodata", getResources().getString(R.string.nodata));
        requestTypeLabel = appPrefs.getString("requesttype", getResources().getString(R.string.requesttype));
        statusLabel = appPrefs.getString("status", getResources().getString(R.string.status));
        overtimeText = appPrefs.getString("overtime", getResources().getString(R.string.overtime));
        appPrefs.getString("ok", getResources().getString(R.string.btn_ok));
        successTitle = appPrefs.getString("success", getResources().getString(R.string.success));
        requestDetailsText = appPrefs.getString("requestdetails", getResources().getString(R.string.requestdetails));
        attendanceDetailText = appPrefs.getString("attendance_detail", getResources().getString(R.string.attendancedetail));
        scheduleDetailText = appPrefs.getString("scheduledetail", getResources().getString(R.string.scheduledetail));
        approversLabel = appPrefs.getString("approvers", getResources().getString(R.string.approvers));
        newLabel = appPrefs.getString("new", getResources().getString(R.string.New));
        withdrawLabel = appPrefs.getString("withdrawn", getResources().getString(R.string.withdrawn));
        approvedLabel = appPrefs.getString("approved", getResources().getString(R.string.approved));
        expiredLabel = appPrefs.getString("expired", getResources().getString(R.string.expired));
        confirmationTitle = appPrefs.getString("confirmation", getResources().getString(R.string.confirmation));
        inProgressLabel = appPrefs.getString("pending", getResources().getString(R.string.pending));
        rejectedLabel = appPrefs.getString("rejected", getResources().getString(R.string.rejected));
        sequentialLabel = appPrefs.getString("sequential", getResources().getString(R.string.sequential));
        anyApproverLabel = appPrefs.getString("random", getResources().getString(R.string.random));
        commentHint = appPrefs.getString("writeyourcomment", getResources().getString(R.string.writeyourcommenthere));
        approveCodeStatus0 = appPrefs.getString("approveotrequest", getResources().getString(R.string.approveotrequest));
        overtimeConfirmRejectText = appPrefs.getString("rejectotrequest", getResources().getString(R.string.rejectotrequest));
        onlyDiscloseLabel = appPrefs.getString("discloseonlyapproves", getResources().getString(R.string.discloseonlyapproves));
        approvedMessageType0 = appPrefs.getString("otrequestapproved", getResources().getString(R.string.otrequestapproved));
        missingLabel = appPrefs.getString("na", getResources().getString(R.string.na));
        editAttnText = appPrefs.getString("editattn", getResources().getString(R.string.editattn));
        travelRequestText = appPrefs.getString("travel_request", getResources().getString(R.string.travelrequest));
        approveCodeStatus1 = appPrefs.getString("editattnrequest_confirmapprove", getResources().getString(R.string.editattnrequest_confirmapprove));
        editAttnConfirmRejectText = appPrefs.getString("editattnrequest_confirmreject", getResources().getString(R.string.editattnrequest_confirmreject));
        approvedMessageType1 = appPrefs.getString("editattnrequest_approved", getResources().getString(R.string.editattnrequest_approved));
        editAttnRejectedText = appPrefs.getString("editattnrequest_rejected", getResources().getString(R.string.editattnrequest_rejected));
        invalidLabel = appPrefs.getString("invalid", getResources().getString(R.string.invalid));
        pendingCancelLabel = appPrefs.getString("txt_pending_cancellation", getResources().getString(R.string.txt_pending_cancellation));
        approvedPendingCancellationText = appPrefs.getString("txt_approved_pending_cancellation", getResources().getString(R.string.txt_approved_pending_cancellation));
        cancellationLabel = appPrefs.getString("txt_cancelled", getResources().getString(R.string.txt_cancelled));
        requestCancellationTitle = appPrefs.getString("request_cancellation_title", getResources().getString(R.string.request_cancellation_title));
        cancelRequestMessage = appPrefs.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
        cancelRequestLabel = appPrefs.getString("cancellation_request_title", getResources().getString(R.string.cancellation_request_title));
        cancelRequestUserText = appPrefs.getString("user", getResources().getString(R.string.user));
        timeoutTitle = appPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = appPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        alertTitle = appPrefs.getString("alert", getResources().getString(R.string.alert));
        noDataFilterMessage = appPrefs.getString("msg_nodatafilter", getResources().getString(R.string.msg_nodatafilter));
        allText = appPrefs.getString("all", getResources().getString(R.string.all));
        autoApprovedText = appPrefs.getString("autoapproved", getResources().getString(R.string.autoapproved));
        appPrefs.getString("characters", getResources().getString(R.string.characters));
        // The comment limit is fixed at 250 and is not read from preferences, so every language
        // gets the same limit.
        maxCommentLength = 250;
        // AM/PM fall back to literal English text rather than a resource when no stored value
        // exists.
        amLabel = appPrefs.getString("am", "AM");
        pmLabel = appPrefs.getString("pm", "PM");
        todayLabel = appPrefs.getString("today", getResources().getString(R.string.today));
        yesterdayLabel = appPrefs.getString("yesterday", getResources().getString(R.string.yesterday));
        ooacText = appPrefs.getString("ooac", getResources().getString(R.string.ooac));
        ooacConfirmApproveText = appPrefs.getString("ooacrequest_confirmapprove", getResources().getString(R.string.ooacrequest_confirmapprove));
        ooacConfirmRejectText = appPrefs.getString("ooacrequest_confirmreject", getResources().getString(R.string.ooacrequest_confirmreject));
        approvedMessageType3 = appPrefs.getString("ooacrequest_approved", getResources().getString(R.string.ooacrequest_approved));
        ooacRejectedText = appPrefs.getString("ooacrequest_rejected", getResources().getString(R.string.ooacrequest_rejected));
        travelConfirmApproveText = appPrefs.getString("travel_confirmapprove", getResources().getString(R.string.travel_confirmapprove));
        travelConfirmRejectText = appPrefs.getString("travel_confirmreject", getResources().getString(R.string.travel_confirmreject));
        approvedMessageType4 = appPrefs.getString("travel_approved", getResources().getString(R.string.travel_approved));
        travelRejectedText = appPrefs.getString("travel_rejected", getResources().getString(R.string.travel_rejected));
        loadingText = appPrefs.getString("loading", getResources().getString(R.string.loading));
        // With no stored language, "en" is used and the layout is left-to-right.
        String languageCode = this.userPrefs.getString("language", "en");
        // Arabic and Persian use a right-to-left layout
        if ((languageCode.equalsIgnoreCase("ar")) || (languageCode.equalsIgnoreCase("fa"))) {
            // arabicLayout is static, so every instance of this fragment shares it and the most
            // recent call sets it for all of them.
            arabicLayout = true;
        } else {
            arabicLayout = false;
        }
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        // A missing key counts as 1, which takes the else branch.
        int isNewStructure = Integer.parseInt(this.userPrefs.getString("IsNewStructure", "1"));
        if (isNewStructure == 0) {
            this.userPrefs.getBoolean("adminaccess", true);
        } else {
            this.userPrefs.getBoolean("issystemrole", false);
        }
        // The filter list is seeded with only the "all" label, so this loop builds exactly one
        // record. approverRecords2 stays index-aligned with filterNames.
        approverRecords2 = new ArrayList<>();
        filterNames = new ArrayList<>();
        filterNames.add(allText);
        for (int i = 0; i < filterNames.size(); i++) {
            DashboardRecord record = new DashboardRecord();
            record.colorHex = filterNames.get(i);
            approverRecords2.add(record);
        }
        // This has the same single-entry seeding as above. dashboardRecords lines up index for
        // index with filterKeys. Both lists are recreated on every call, which drops any earlier
        // entries.
        dashboardRecords = new ArrayList<>();
        filterKeys = new ArrayList<>();
        filterKeys.add(allText);
        for (int i = 0; i < filterKeys.size(); i++) {
            DashboardRecord record = new DashboardRecord();
            record.colorHex = filterKeys.get(i);
            dashboardRecords.add(record);
        }
        // accessControl is assigned only for system-role users, and becomes "" when
        // "uAccessControl" is unset. For other users it keeps its previous value, which is null if
        // it was never assigned.
        if (this.userPrefs.getBoolean("issystemrole", false)) {
            accessControl = this.userPrefs.getString("uAccessControl", "");
        }
    }


    private String approverAutoNo2;
    private String detailsText;
    private String batchRequestId;
    private String charCountFormat;

    private String rejectCodeStatus3;
    private int approvalCommentLength;
    private int commentLengthSystemRole;
    private int cancellationCommentLength;
    private int commentLengthCancelSystemRole;
    private TextView attendanceRecordView;
    private TextView requestDateView;
    private TextView scheduleNoView;

    // --- Status ribbon views ---
    private LinearLayout requestStatusLayout, requestDetailsLayout, attendanceDetailLayout;
    private LinearLayout approvedLayout, expiredLayout, rejectedLayout, inProgressLayout, newLayout;
    private LinearLayout withdrawLayout, invalidLayout, cancellationLayout, pendingCancelLayout;
    private TextView approvedView, expiredView, rejectedView, inProgressView, newView;
    private TextView withdrawView, invalidView, cancellationView, pendingCancelView;

    private LinearLayout resubmitLayout;
    private Button resubmitButton;
    private ImageView companyIcon, customerIcon;

    private ProgressBar cancelAdminPhotoProgress, cancelSystemRoleProgress;
    private TextView userFullNameView, userDepartmentView;
    private TextView approversView, detailsView;

    // --- Approver sections ---
    private LinearLayout adminApproveLayout, adminApproveSystemRoleLayout;
    private LinearLayout adminApproveCancellationLayout, adminApproveCancelSystemRoleLayout;
    private TextView youView, systemRoleView, cancellationYouView, cancellationSystemRoleView;

    private EditText commentSystemRoleEdit, cancellationComment, cancellationSystemRoleComment;

    private TextView charCountView, charCountSystemRoleView, charCountCancelSystemRoleView;
    private TextView onlyDiscloseView, onlyDiscloseSystemRoleView, cancellationOnlyDiscloseView, cancelOnlyDiscloseView;

    private SwitchCompat approvalSwitch, cancelOnlyDiscloseSwitch;
    private Button approveButton, rejectButton;
    private Button approveButtonSystemRole, rejectButtonSystemRole;

    private Button actionButton;

    private ListView requestDetailsList;
    private RecyclerView attendanceRecordList;
    private List<DetailRecord> approvalGroups;
    private List<DetailRecord> approverGroups;
    private List<DetailRecord> cancellationGroups;

    private ArrayList<DashboardRecord> records;

    // --- View containers ---
    private LinearLayout approversListLayout, cancelApproversListLayout;
    private LinearLayout outOfAreaLayout;
    private LinearLayout travelRequestLayout;
    private TextView travelDateTitle, travelFromTitle, travelToTitle, travelReasonTitle;
    private TextView travelDateView, travelFromAddressView, travelToAddressView, travelReasonView;
    private TTSupportMapFragment travelMapFragment;
    private TextView locationView, clockingTimeView, ooaReasonView, workingLocationView;
    private TextView ooaCompanyView, ooaCustomerView;

    private LinearLayout ooaCompanyLayout;
    private LinearLayout approverLayout, cancelReasonLayout, cancelApproverLayout, cancelDetailsLayout;
    private TextView cancellationRequestView, cancelReasonView, approversCancelView, approvalDetailTwoView;
    private TextView cancelInvalidView, cancelInvalidRequestView, cancelRequestUserView;

    private boolean isMapReady;

    /**
     * Downloads one bitmap from a URL on a background thread and shows it in the profile photo
     * view on the UI thread.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                // Only the first argument is used. Any failure, such as a malformed URL, a network
                // error or undecodable data, is caught and leaves the bitmap null.
                InputStream in = (InputStream) new URL(args[0]).getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The spinner is hidden whether or not decoding succeeded. On null, the image view
            // keeps whatever it showed before.
            loadingBar.setVisibility(View.GONE);
            if (bitmap != null) {
                userPhotoView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Binds every view in the detail layout, applies the label texts and wires all approver
     * panels, then loads the request. The label strings, comment limit and preference objects must
     * already be set, because they are read here.
     */
    private void setupViews(View view) {
        requestStatusLayout = view.findViewById(R.id.ll_viewrequeststatus);
        requestStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the section header closes the soft keyboard left open by a comment
                // field.
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        requestDetailsLayout = view.findViewById(R.id.ll_viewrequestdetails);
        requestDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        requestDetailsView = view.findViewById(R.id.tv_requestdetails);
        requestDetailsView.setText(requestDetailsText);

        attendanceDetailLayout = view.findViewById(R.id.ll_attendancedetail);
        attendanceRecordView = view.findViewById(R.id.tv_attendanceRecord);
        attendanceRecordView.setText(attendanceDetailText);

        requestDateView = view.findViewById(R.id.tv_requestdate);
        scheduleNoView = view.findViewById(R.id.tv_schedule_no);

        // Hide date and schedule fields
        requestDateView.setVisibility(View.GONE);
        scheduleNoView.setVisibility(View.GONE);

        approvedLayout = view.findViewById(R.id.ll_approved);
        expiredLayout = view.findViewById(R.id.ll_expired);
        rejectedLayout = view.findViewById(R.id.ll_rejected);
        inProgressLayout = view.findViewById(R.id.ll_inprogress);
        newLayout = view.findViewById(R.id.ll_new);
        withdrawLayout = view.findViewById(R.id.ll_withdraw);
        invalidLayout = view.findViewById(R.id.ll_invalid);
        cancellationLayout = view.findViewById(R.id.ll_cancellation);
        pendingCancelLayout = view.findViewById(R.id.ll_pendingcancellation);

        approvedView = view.findViewById(R.id.tv_approved);
        approvedView.setText(approvedLabel);
        expiredView = view.findViewById(R.id.tv_expired);
        expiredView.setText(expiredLabel);
        rejectedView = view.findViewById(R.id.tv_rejected);
        rejectedView.setText(rejectedLabel);
        inProgressView = view.findViewById(R.id.tv_inprogress);
        inProgressView.setText(inProgressLabel);
        newView = view.findViewById(R.id.tv_new);
        newView.setText(newLabel);
        withdrawView = view.findViewById(R.id.tv_withdraw);
        withdrawView.setText(withdrawLabel);
        invalidView = view.findViewById(R.id.tv_invalid);
        invalidView.setText(invalidLabel);
        cancellationView = view.findViewById(R.id.tv_cancellation);
        cancellationView.setText(cancellationLabel);
        pendingCancelView = view.findViewById(R.id.tv_pendingcancellation);
        pendingCancelView.setText(pendingCancelLabel);

        resubmitLayout = view.findViewById(R.id.ll_btnresubmit);
        resubmitButton = view.findViewById(R.id.btn_resubmit);
        resubmitButton.setText(requestCancellationTitle);
        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelRequestMessage = appPrefs.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
                // "%@" is replaced by the current screen title and "%?" by the requester's name
                // wrapped in a blue font tag. String.replace is literal and replaces every
                // occurrence. The resulting message is HTML markup.
                cancelRequestMessage = cancelRequestMessage.replace("%@", mainActivity.contentTitleView.getText().toString());
                // The name comes from the profile view's current text, so it must already be
                // filled when the button is tapped.
                cancelRequestMessage = cancelRequestMessage.replace("%?", "<font color = '#007AFF'>" + userFullNameView.getText().toString() + "</font>");
                dialogHelper.showReasonDialog(requestCancellationTitle, cancelRequestMessage, dialogHelper.TYPE_QUESTION, true, new ClockingRemarkDialog.ReasonDialogListener() {
                    @Override
                    public void onCancel() {
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onSubmit(String keyword1, boolean keyword2) {
                        String keyword3 = "0";
                        if (keyword2) {
                            keyword3 = "1";
                        }
                        submitCancelRequest(keyword1, keyword3);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // --- Profile photo ---
        userPhotoView = view.findViewById(R.id.userphoto);
        loadingBar = view.findViewById(R.id.userphoto_pb);
        loadingBar.setVisibility(View.VISIBLE);
        // A placeholder is shown with the spinner running until a photo is loaded.
        userPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));

        userFullNameView = view.findViewById(R.id.tv_userfullname);
        userDepartmentView = view.findViewById(R.id.tv_userdepartment);
        approversView = view.findViewById(R.id.tv_approvers);
        approversView.setText(approversLabel);

        detailsView = view.findViewById(R.id.tv_details);

        adminApproveLayout = view.findViewById(R.id.v_admin_approve);
        adminApproveUserPhoto = adminApproveLayout.findViewById(R.id.userphoto);
        adminApprovePhotoProgress = adminApproveLayout.findViewById(R.id.userphoto_pb);

        String photoUrl = userPrefs.getString("photourl", "");
        // An empty value and the literal text "null" both count as no photo. The spinner is hidden
        // and the default image is shown.
        if (photoUrl.isEmpty() || photoUrl.equalsIgnoreCase("null")) {
            adminApprovePhotoProgress.setVisibility(View.GONE);
            adminApproveUserPhoto.setImageResource(R.drawable.default_nophoto);
        }else{
            // Runtime permission checks apply from Android 6.0 (API 23). On older versions the
            // permission is granted at install, so the checks go straight to ImageLoader2.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int j = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (j != PackageManager.PERMISSION_GRANTED) {
                    // Without storage permission the photo is fetched with ImageLoadTask. Its
                    // result always lands in userPhotoView and loadingBar, whichever panel started
                    // it.
                    new ApprovalDetailFragment.ImageLoadTask().execute(photoUrl);
                } else {
                    // ImageLoader2 receives the gender preference alongside the URL and the target
                    // views. An empty string is passed when the preference is unset.
                    new ImageLoader2(appContext).displayImageResetDefault(photoUrl, adminApproveUserPhoto, adminApprovePhotoProgress, userPrefs.getString("gender", ""));
                }
            } else {
                new ImageLoader2(appContext).displayImageResetDefault(photoUrl, adminApproveUserPhoto, adminApprovePhotoProgress, userPrefs.getString("gender", ""));
            }
        }

        // --- "You" label ---
        youView = adminApproveLayout.findViewById(R.id.tv_you);
        youView.setText(appPrefs.getString("you", appContext.getResources().getString(R.string.you)));

        // --- Comment edit field ---
        commentEdit = adminApproveLayout.findViewById(R.id.et_comment);
        commentEdit.setHint(commentHint);
        charCountView = adminApproveLayout.findViewById(R.id.tv_charactercount_comment);
        // Counter template with two "%@" slots, current length and limit. The same steps are
        // repeated for each of the four comment fields.
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        // The initial counter is built from whatever text the field holds before the filters and
        // watchers below are attached.
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(commentEdit.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountView.setText(charCountFormat);

        // Strip newlines from the comment
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                // The loop walks from the end toward the start so a removal never shifts a
                // character that is still to be checked. For "a\nb\n" (length 4) it removes index
                // 3, keeps 'b', removes index 1 and keeps 'a', leaving "ab". Editing the Editable
                // here fires every watcher again, and that second pass finds no newline, so the
                // recursion stops after one round.
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        // Update character counter as user types
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            // All onTextChanged callbacks run before any afterTextChanged. This counter therefore
            // first sees text that still holds a typed newline. The stripper above then edits it,
            // which calls this method again with the stripped text, so the final count excludes
            // newlines.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                // The regex matches a literal backslash followed by 'n', and the replacement
                // yields a real line break. A template with no such sequence passes through
                // unchanged.
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                // Fills the two "%@" slots in order, current length first and limit second. For
                // example, 12 typed characters with maxCommentLength 250 show "12/250".
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountView.setText(charCountFormat);
                charCountView.invalidate();
                // A whitespace-only comment is recorded as length 0. Otherwise the full length
                // counts, surrounding spaces included: "  hi " gives 5 and "   " gives 0.
                if (commentEdit.getText().toString().trim().length() > 0) {
                    approvalCommentLength = s.length();
                } else {
                    approvalCommentLength = 0;
                }
            }
        });
        // setFilters replaces any filters already on the field. Input is capped at 250 characters
        // whatever maxCommentLength holds, and the counter shows maxCommentLength as its limit.
        commentEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        // Only disclose switch
        onlyDiscloseView = adminApproveLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseView.setText(onlyDiscloseLabel);
        onlyDiscloseSwitch = adminApproveLayout.findViewById(R.id.switch_only_disclose);
        // The switch is reset to false before the listener is attached, so this reset does not
        // trigger the listener. The explicit tint call below gives the initial colour instead.
        onlyDiscloseSwitch.setChecked(false);
        // Brings the tint in line with the unchecked state, since the listener only reacts to
        // later changes.
        updateSwitchTint("only_disclose");
        onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose");
            }
        });

        // Approve / Reject buttons for admin approver
        String approveLabel   = "&check; " + appPrefs.getString("approve", getResources().getString(R.string.approve));
        approveButton   = adminApproveLayout.findViewById(R.id.btn_approve);
        approveButton.setText(Html.fromHtml(approveLabel));
        String rejectLabel1    = "&#10008; " + appPrefs.getString("reject", getResources().getString(R.string.reject));
        rejectButton    = adminApproveLayout.findViewById(R.id.btn_reject);
        rejectButton.setText(Html.fromHtml(rejectLabel1));

        approveButton.setEnabled(true);
        approveButton.setAlpha(1.0F);
        rejectButton.setEnabled(true);
        rejectButton.setAlpha(1.0F);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                // approveStatus must be non-null before the button is tapped. Any value other than
                // "0", "1", "3" or "4" leaves the confirmation text empty. The values are digits,
                // so equalsIgnoreCase matches like equals.
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmApproveText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmApproveText;
                }
                // Both buttons are disabled before the dialog opens, so a second tap cannot open
                // another confirmation or submit twice. Only onNegative turns them back on. After
                // onPositive they stay disabled.
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5F);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // "1" submits an approval and "2" a rejection. "isUser" marks the personal
                        // approver panel, and the system-role panel below sends "isSystemRole".
                        submitApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1.0F);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                // Each request type has its own reject confirmation.
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = overtimeConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmRejectText;
                }
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5F);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1.0F);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // ========== SYSTEM ROLE APPROVER SECTION ==========
        adminApproveSystemRoleLayout = view.findViewById(R.id.v_admin_approve_systemrole);
        ImageView approveUserPhotoSys = adminApproveSystemRoleLayout.findViewById(R.id.userphoto);
        batchBar = adminApproveSystemRoleLayout.findViewById(R.id.userphoto_pb);
        // The system-role panel shows no loaded photo, so its spinner is hidden from the start.
        batchBar.setVisibility(View.GONE);

        systemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_you);

        commentSystemRoleEdit = adminApproveSystemRoleLayout.findViewById(R.id.et_comment);
        commentSystemRoleEdit.setHint(commentHint);
        charCountSystemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(commentSystemRoleEdit.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountSystemRoleView.setText(charCountFormat);

        commentSystemRoleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        commentSystemRoleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountSystemRoleView.setText(charCountFormat);
                charCountSystemRoleView.invalidate();
                // Same rule as the personal panel: a whitespace-only comment counts as 0.
                if (commentSystemRoleEdit.getText().toString().trim().length() > 0) {
                    commentLengthSystemRole = s.length();
                } else {
                    commentLengthSystemRole = 0;
                }
            }
        });
        commentSystemRoleEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseSystemRoleView = adminApproveSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseSystemRoleView.setText(onlyDiscloseLabel);
        notifySwitch = adminApproveSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        notifySwitch.setChecked(false);
        updateSwitchTint("only_disclose_systemrole");
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_systemrole");
            }
        });

        approveButtonSystemRole = adminApproveSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonSystemRole.setText(Html.fromHtml(approveLabel));
        rejectButtonSystemRole = adminApproveSystemRoleLayout.findViewById(R.id.btn_reject);
        rejectButtonSystemRole.setText(Html.fromHtml(rejectLabel1));

        approveButtonSystemRole.setEnabled(true);
        approveButtonSystemRole.setAlpha(1.0F);
        rejectButtonSystemRole.setEnabled(true);
        rejectButtonSystemRole.setAlpha(1.0F);

        approveButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmApproveText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmApproveText;
                }
                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5F);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1.0F);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = overtimeConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmRejectText;
                }
                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5F);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1.0F);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        requestDetailsList = view.findViewById(R.id.lv_requestdetails);
        requestDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The group lists are recreated on every call, so any earlier contents are dropped.
        approvalGroups = new ArrayList<>();
        attendanceRecordList = view.findViewById(R.id.lv_attendanceRecord);
        approverGroups = new ArrayList<>();
        approversListLayout = view.findViewById(R.id.ll_approverslist);
        cancelApproversListLayout = view.findViewById(R.id.ll_cancellationapproverslist);

        outOfAreaLayout = view.findViewById(R.id.ll_outofarearequest);
        clockingPhotoLayout = view.findViewById(R.id.ll_clockingphoto);
        travelRequestLayout = view.findViewById(R.id.ll_travel_request);
        travelDateTitle = view.findViewById(R.id.tv_travel_date);
        travelFromTitle = view.findViewById(R.id.tv_travel_from);
        travelToTitle = view.findViewById(R.id.tv_travel_to);
        travelReasonTitle = view.findViewById(R.id.tv_travel_remark);
        travelDateView = view.findViewById(R.id.tv_travel_date_value);
        travelFromAddressView = view.findViewById(R.id.tv_travel_from_value);
        travelToAddressView = view.findViewById(R.id.tv_travel_to_value);
        travelReasonView = view.findViewById(R.id.tv_travel_remark_value);

        // The scroll view must be a local, effectively final variable to be captured by the touch
        // listener below.
        ScrollView scrollView = view.findViewById(R.id.scr_request_details);
        // The Arabic layout hosts the map under a different fragment id, so the lookup depends on
        // arabicLayout.
        if(arabicLayout) {
            // Maps nested in this fragment's layout are child fragments and can only be found
            // through getChildFragmentManager. The lookup returns null if the current layout does
            // not contain that id.
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details_ar);
        } else {
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details);
        }
        if (travelMapFragment != null) {
            // Keep the scroll view from stealing touches while the map is dragged
            travelMapFragment.setListener(new TTSupportMapFragment.TouchListener() {
                @Override
                public void onOverlayTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
            // Registers this fragment as the OnMapReadyCallback for the travel map.
            travelMapFragment.getMapAsync(this);
        }

        // The out-of-area map follows the same Arabic and default id split as the travel map.
        if(arabicLayout) {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ar);
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        }

        locationView = view.findViewById(R.id.tv_location);
        clockingTimeView = view.findViewById(R.id.tv_clockingtime);
        ooaReasonView = view.findViewById(R.id.tv_ooacreason);
        workingLocationView = view.findViewById(R.id.tv_working_location);

        ooaCompanyView = view.findViewById(R.id.tv_ooacompany);
        ooaCustomerView = view.findViewById(R.id.tv_ooacustomer);
        companyIcon = view.findViewById(R.id.iv_ooacompany);
        // The company and customer icons start dimmed at half opacity.
        companyIcon.setAlpha(0.5F);
        customerIcon = view.findViewById(R.id.iv_ooacustomer);
        customerIcon.setAlpha(0.5F);
        ooaCompanyLayout = view.findViewById(R.id.ll_ooacompany);
        ooaCustomerLayout = view.findViewById(R.id.ll_ooacustomer);

        approverLayout = view.findViewById(R.id.ll_approversdetails);
        cancelReasonLayout = view.findViewById(R.id.ll_cancellationreason);
        cancelApproverLayout = view.findViewById(R.id.ll_cancellationapproversdetails);
        cancelDetailsLayout = view.findViewById(R.id.ll_cancellationdetails);

        cancellationRequestView = view.findViewById(R.id.tv_cancellationrequest);
        cancellationRequestView.setText(cancelRequestLabel);
        cancelReasonView = view.findViewById(R.id.tv_reason_cancellation);
        approversCancelView = view.findViewById(R.id.tv_approvers_cancellation);
        approversCancelView.setText(approversLabel);
        approvalDetailTwoView = view.findViewById(R.id.tv_details_cancellation);
        cancelInvalidView = view.findViewById(R.id.tv_cancellation_invalid);
        // The invalid markers share invalidLabel prefixed with "- " and stay hidden until set
        // visible elsewhere.
        cancelInvalidView.setText("- " + invalidLabel);
        cancelInvalidRequestView = view.findViewById(R.id.tv_cancellationrequest_invalid);
        cancelInvalidRequestView.setText("- " + invalidLabel);
        cancelRequestUserView = view.findViewById(R.id.tv_cancellationrequest_user);
        // The requester tag is wrapped in parentheses and hidden by default.
        cancelRequestUserView.setText("(" + cancelRequestUserText + ")");

        cancelInvalidView.setVisibility(View.GONE);
        cancelInvalidRequestView.setVisibility(View.GONE);
        cancelRequestUserView.setVisibility(View.GONE);

        adminApproveCancellationLayout = view.findViewById(R.id.v_admin_approve_cancellation);
        cancelPhotoView = adminApproveCancellationLayout.findViewById(R.id.userphoto);
        cancelAdminPhotoProgress = adminApproveCancellationLayout.findViewById(R.id.userphoto_pb);

        // Reuses the photoUrl read for the first panel, so both panels follow the same empty,
        // "null" and permission rules.
        if (photoUrl.isEmpty() || photoUrl.equalsIgnoreCase("null")) {
            cancelAdminPhotoProgress.setVisibility(View.GONE);
            cancelPhotoView.setImageResource(R.drawable.default_nophoto);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int j = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (j != PackageManager.PERMISSION_GRANTED) {
                    new ApprovalDetailFragment.ImageLoadTask().execute(photoUrl);
                } else {
                    new ImageLoader2(appContext).displayImageResetDefault(photoUrl, cancelPhotoView, cancelAdminPhotoProgress, userPrefs.getString("gender", ""));
                }
            } else {
                new ImageLoader2(appContext).displayImageResetDefault(photoUrl, cancelPhotoView, cancelAdminPhotoProgress, userPrefs.getString("gender", ""));
            }
        }

        cancellationYouView = adminApproveCancellationLayout.findViewById(R.id.tv_you);
        cancellationYouView.setText(appPrefs.getString("you", appContext.getResources().getString(R.string.you)));

        cancellationComment = adminApproveCancellationLayout.findViewById(R.id.et_comment);
        cancellationComment.setHint(commentHint);
        // Despite its name, this view shows the character counter for the cancellation comment.
        characterCountView = adminApproveCancellationLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(cancellationComment.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        characterCountView.setText(charCountFormat);

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                characterCountView.setText(charCountFormat);
                characterCountView.invalidate();
                if (cancellationComment.getText().toString().trim().length() > 0) {
                    // Whitespace-only cancellation comments count as 0, the same as the other
                    // panels.
                    cancellationCommentLength = s.length();
                } else {
                    cancellationCommentLength = 0;
                }
            }
        });
        cancellationComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        cancellationOnlyDiscloseView = adminApproveCancellationLayout.findViewById(R.id.tv_onlydisclose);
        cancellationOnlyDiscloseView.setText(onlyDiscloseLabel);
        approvalSwitch = adminApproveCancellationLayout.findViewById(R.id.switch_only_disclose);
        approvalSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation");
        approvalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation");
            }
        });

        actionButton = adminApproveCancellationLayout.findViewById(R.id.btn_approve);
        actionButton.setText(Html.fromHtml(approveLabel));
        cancellationRejectButton = adminApproveCancellationLayout.findViewById(R.id.btn_reject);
        cancellationRejectButton.setText(Html.fromHtml(rejectLabel1));

        actionButton.setEnabled(true);
        actionButton.setAlpha(1.0F);
        cancellationRejectButton.setEnabled(true);
        cancellationRejectButton.setAlpha(1.0F);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmApproveText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmApproveText;
                }
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5F);
                cancellationRejectButton.setEnabled(false);
                cancellationRejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // This panel acts on the cancellation request, so it goes through
                        // submitCancellationApproval instead of submitApproval, with the same
                        // "1"/"2" codes.
                        submitCancellationApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1.0F);
                        cancellationRejectButton.setEnabled(true);
                        cancellationRejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancellationRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = overtimeConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmRejectText;
                }
                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5F);
                cancellationRejectButton.setEnabled(false);
                cancellationRejectButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitCancellationApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1.0F);
                        cancellationRejectButton.setEnabled(true);
                        cancellationRejectButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // --- Cancellation system role section ---
        adminApproveCancelSystemRoleLayout = view.findViewById(R.id.v_admin_approve_cancellation_systemrole);
        ImageView cancelUserPhotoSys = adminApproveCancelSystemRoleLayout.findViewById(R.id.userphoto);
        cancelSystemRoleProgress = adminApproveCancelSystemRoleLayout.findViewById(R.id.userphoto_pb);
        cancelSystemRoleProgress.setVisibility(View.GONE);

        cancellationSystemRoleView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_you);

        cancellationSystemRoleComment = adminApproveCancelSystemRoleLayout.findViewById(R.id.et_comment);
        cancellationSystemRoleComment.setHint(commentHint);
        charCountCancelSystemRoleView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        charCountFormat = "%@/%@";
        charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(cancellationSystemRoleComment.getText().toString().length()));
        charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancelSystemRoleView.setText(charCountFormat);

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                int end = editable.length();
                for (int index = end; index > 0; index = index - 1) {
                    if (editable.subSequence(index - 1, index).toString().equals("\n")) {
                        editable.replace(index - 1, index, "");
                    }
                }
            }
        });

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                charCountFormat = "%@/%@";
                charCountFormat = charCountFormat.replaceAll("\\\\n", "\\\n");
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(s.length()));
                charCountFormat = charCountFormat.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancelSystemRoleView.setText(charCountFormat);
                charCountCancelSystemRoleView.invalidate();
                if (cancellationSystemRoleComment.getText().toString().trim().length() > 0) {
                    // The same whitespace rule applies to the system-role cancellation comment.
                    commentLengthCancelSystemRole = s.length();
                } else {
                    commentLengthCancelSystemRole = 0;
                }
            }
        });
        cancellationSystemRoleComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        cancelOnlyDiscloseView = adminApproveCancelSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        cancelOnlyDiscloseView.setText(onlyDiscloseLabel);
        cancelOnlyDiscloseSwitch = adminApproveCancelSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        cancelOnlyDiscloseSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation_systemrole");
        cancelOnlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation_systemrole");
            }
        });

        approveButtonCancelSystemRole = adminApproveCancelSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonCancelSystemRole.setText(Html.fromHtml(approveLabel));
        cancelButton = adminApproveCancelSystemRoleLayout.findViewById(R.id.btn_reject);
        cancelButton.setText(Html.fromHtml(rejectLabel1));

        approveButtonCancelSystemRole.setEnabled(true);
        approveButtonCancelSystemRole.setAlpha(1.0F);
        cancelButton.setEnabled(true);
        cancelButton.setAlpha(1.0F);

        approveButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmApproveText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmApproveText;
                }
                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5F);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // System-role approver of the cancellation request: "isSystemRole" with
                        // "1" for approve.
                        submitCancellationApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1.0F);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String confirmText = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    confirmText = overtimeConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    confirmText = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    confirmText = ooacConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    confirmText = travelConfirmRejectText;
                }
                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5F);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5F);
                dialogHelper.showConfirmAction(confirmationTitle, confirmText, dialogHelper.TYPE_QUESTION, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // System-role rejection of the cancellation request: "isSystemRole" with
                        // "2".
                        submitCancellationApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }
                    @Override
                    public void onNegative() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1.0F);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1.0F);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancellationGroups = new ArrayList<>();

        // Runs last so every view field assigned above is already bound when the request data is
        // loaded. It loads the request picked by autoNo and its type.
        loadRequest(autoNo, approveStatus);
    }


    private static boolean isLoaded;
    public List<ApprovalRequest> typeFilteredRequests = null;
    private LinearLayout batchLayout;
    private LinearLayout typeFilterLayout;
    private LinearLayout statusFilterLayout;

    private TextView emptyRequestText;
    private TextView selectAllText;
    private CheckBox selectAllCheckBox;

    private Button requestTypeButton;
    private Button statusButton;
    private String titleLabel;
    private String remarkLabel;
    private boolean isRefreshing;
    private boolean isBatchMode;
    private boolean isProcessing;
    private int selectedPosition;
     private boolean isSelectAllMode;


    // -------------------------------------------------------------------------
    // View bindings
    // -------------------------------------------------------------------------
    private void bindViews(View view) {

        // The result is only stored here; the field starts as true until this check runs.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
				!= PackageManager.PERMISSION_GRANTED){
            hasStoragePermission = false;
        } else{
            hasStoragePermission = true;
        }

        approvalContainer = (LinearLayout) view.findViewById(R.id.ll_requestapproval);

        // Select-all bar: different IDs depending on arabicLayout
        if (arabicLayout) {
            batchLayout      = (LinearLayout) view.findViewById(R.id.ll_selectall_ar);
            selectAllCheckBox = (CheckBox)    view.findViewById(R.id.cb_userrequest_selectall_ar);
            selectAllText    = (TextView)     view.findViewById(R.id.tv_request_selectall_ar);
        } else {
            batchLayout      = (LinearLayout) view.findViewById(R.id.ll_selectall);
            selectAllCheckBox = (CheckBox)    view.findViewById(R.id.cb_userrequest_selectall);
            selectAllText    = (TextView)     view.findViewById(R.id.tv_request_selectall);
        }

        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all acts on approvalItems2, the list currently shown, and the adapter is
                // redrawn to show the new check state.
                if (approvalItems2 != null) {
                    updateSelection(selectAllCheckBox.isChecked());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        selectAllText.setText(selectAllLabel);

        filterEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_filteremptylist);
        emptyRequestText = (TextView) view.findViewById(R.id.tv_filternorequest);
        // The saved "msg_emptyapproval" text wins; the resource string is used only when that key
        // is absent.
        emptyRequestText.setText(appPrefs.getString(
                "msg_emptyapproval",
                getResources().getString(R.string.noapprovalrequest_msg)));

        if (arabicLayout) {
            commentLayout = (LinearLayout) view.findViewById(R.id.v_requestdetails_ar);
        } else {
            commentLayout = (LinearLayout) view.findViewById(R.id.v_requestdetails);
        }

        // --- Type filter button ---
        typeFilterLayout = (LinearLayout) view.findViewById(R.id.v_filter_requesttype);
        // The whole filter row forwards its click to the button. requestTypeButton is only
        // assigned below, which is fine because the click can only come after bindViews returns.
        typeFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTypeButton.performClick();
            }
        });
        requestTypeButton = (Button) view.findViewById(R.id.btn_requestType);
        requestTypeButton.setText(requestTypeLabel);
        requestTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no requests loaded, a message dialog replaces the filter list. This reads
                // allRequests, which is only created further down in bindViews, so a click must
                // not come before bindViews has finished.
                if (allRequests.size() == 0) {
                    dialogHelper.showConfirmDialog(alertTitle, noDataFilterMessage,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() { dialogHelper.dismiss(); }
                    });
                } else {
                    // Entry 0 of the list is the "all types" choice; other positions index
                    // dashboardRecords directly.
                    dialogHelper.showDisableableListDialog(requestTypeLabel, dashboardRecords,
                            ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.IndexMapper() {
                        @Override
                        public int mapPosition(int position) {
                            dialogHelper.dismiss();
                            String.valueOf(position);
                            // The chosen position is saved with apply(), which writes to disk in
                            // the background.
                            userPrefs.edit().putInt(
                                    "approvaltypeselectedposition", position).apply();
                            String label = (position == 0) ? requestTypeLabel
                                    : dashboardRecords.get(position).colorHex;
                            requestTypeButton.setText(label);
                            if (position == 0) {
                                hasTypeFilter = false;
                                // hasTypeFilter is cleared first because applyStatusFilter checks
                                // it; with it still set, applyStatusFilter(-1) would filter
                                // typeFilteredRequests by "-1" instead of showing the remaining
                                // status-filtered list.
                                if (hasStatusFilter) applyStatusFilter(-1);
                                else { pageIndex = 0; hasPendingRequest = false; isLoading = false; fetchRequestPage(); }
                            } else {
                                // isLoading stays true while a filter is shown, so checkLoadMore
                                // never fetches another page into the filtered view.
                                isLoading = true;
                                // The record's colorHex holds the text compared with each label;
                                // each label maps to the code passed to applyTypeFilter. A label
                                // matching none of these four applies no filter, but hasTypeFilter
                                // is still set below.
                                if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(overtimeText))
                                    applyTypeFilter(0);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(editAttnText))
                                    applyTypeFilter(1);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(travelRequestText))
                                    applyTypeFilter(4);
                                else if (dashboardRecords.get(position).colorHex.equalsIgnoreCase(ooacText))
                                    applyTypeFilter(3);
                                hasTypeFilter = true;
                                // The load-more footer is removed while a filtered list is shown.
                                if (footerView != null) listView.removeFooterView(footerView);
                            }
                            return position;
                        }
                    });
                }
            }
        });

        // --- Status filter button ---
        statusFilterLayout = (LinearLayout) view.findViewById(R.id.v_filter_status);
        // The status row forwards its click to its button the same way.
        statusFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusButton.performClick();
            }
        });
        statusButton = (Button) view.findViewById(R.id.btn_status);
        statusButton.setText(statusLabel);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allRequests.size() == 0) {
                    dialogHelper.showConfirmDialog(alertTitle, noDataFilterMessage,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() { dialogHelper.dismiss(); }
                    });
                } else {
                    // Entry 0 is the "all statuses" choice; other positions index approverRecords2
                    // directly.
                    dialogHelper.showDisableableListDialog(statusLabel, approverRecords2,
                            ClockingRemarkDialog.TYPE_CALENDAR, new ClockingRemarkDialog.IndexMapper() {
                        @Override
                        public int mapPosition(int position) {
                            dialogHelper.dismiss();
                            String.valueOf(position);
                            // The status choice is saved under its own key, apart from the type
                            // choice.
                            userPrefs.edit().putInt("selectedposition", position).apply();
                            String label = (position == 0) ? statusLabel
                                    : approverRecords2.get(position).colorHex;
                            statusButton.setText(label);
                            if (position == 0) {
                                hasStatusFilter = false;
                                // hasStatusFilter is cleared first so applyTypeFilter(-1) falls
                                // through to typeFilteredRequests rather than filtering
                                // approverList by "-1".
                                if (hasTypeFilter) applyTypeFilter(-1);
                                else { pageIndex = 0; hasPendingRequest = false; isLoading = false; fetchRequestPage(); }
                            } else {
                                isLoading = true;
                                // Each status label maps to a code from 0 to 9 for
                                // applyStatusFilter; the comparison ignores case.
                                if (approverRecords2.get(position).colorHex.equalsIgnoreCase(newLabel))
                                    applyStatusFilter(0);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(inProgressLabel))
                                    applyStatusFilter(1);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(rejectedLabel))
                                    applyStatusFilter(2);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(approvedLabel))
                                    applyStatusFilter(3);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(expiredLabel))
                                    applyStatusFilter(4);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(withdrawLabel))
                                    applyStatusFilter(5);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(invalidLabel))
                                    applyStatusFilter(6);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(pendingCancelLabel))
                                    applyStatusFilter(7);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(approvedPendingCancellationText))
                                    applyStatusFilter(8);
                                else if (approverRecords2.get(position).colorHex.equalsIgnoreCase(cancellationLabel))
                                    applyStatusFilter(9);
                                hasStatusFilter = true;
                                if (footerView != null) listView.removeFooterView(footerView);
                            }
                            return position;
                        }
                    });
                }
            }
        });

        // --- List view ---
        listView = (ListView) view.findViewById(R.id.lv_requestapproval);
        // The lists are created after the listeners are set up, which works because those
        // listeners only read them when the user acts.
        allRequests      = new ArrayList<>();
        approvalItems2   = new ArrayList<>();
        approverList     = new ArrayList<>();
        typeFilteredRequests = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isBatchMode) {
                    // position indexes approvalItems2, so approvalItems2 must be the list behind
                    // the current adapter. Taps are ignored in batch mode.
                    autoNo        = approvalItems2.get(position).autoNo;
                    approveStatus = approvalItems2.get(position).type;
                    setupViews(commentLayout);
                }
            }
        });

        // --- Swipe refresh ---
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.request_approval_list);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from offset 0 with an empty allRequests and a fresh
                // adapter. Only isLoading is reset here, so the filter flags keep their values.
                pageIndex = 0;
                isLoading = false;
                if (footerView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    listView.removeFooterView(footerView);
                }
                refreshLayout.setRefreshing(true);
                allRequests.clear();
                adapter = new RequestApprovalAdapter(appContext, allRequests,
                        arabicLayout, getActivity(), listener);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                fetchRequestPage();
                // The spinner is stopped as soon as fetchRequestPage returns, not when new rows
                // arrive.
                refreshLayout.setRefreshing(false);
            }
        });

        // --- Scroll / load-more ---
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastVisible;
            private int totalCount;
            private int scrollState;

            // A page is fetched only when the last row is on screen, scrolling has stopped and no
            // load or filter is holding isLoading.
            private void checkLoadMore() {
                if (lastVisible == totalCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    // pageIndex is a row offset, not a page number: it goes 0, 30, 60, and
                    // onRefresh and the "all" choices reset it to 0.
                    pageIndex += 30;
                    fetchRequestPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int topOffset = (listView == null || listView.getChildCount() == 0)
                        ? 0 : listView.getChildAt(0).getTop();
                refreshLayout.setEnabled(firstVisibleItem == 0 && topOffset >= 0);
                lastVisible = firstVisibleItem + visibleItemCount;
                totalCount  = totalItemCount;
                // Any active filter turns pull-to-refresh off, because a refresh reloads
                // allRequests and shows it unfiltered.
                if (hasStatusFilter || hasTypeFilter) {
                    refreshLayout.setEnabled(false);
                } else {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.scrollState = scrollState;
                checkLoadMore();
            }
        });
    }


    // -------------------------------------------------------------------------
    // Filter helpers
    // -------------------------------------------------------------------------

    private void applyStatusFilter(int type) {
        listView.setVisibility(View.VISIBLE);
        approvalItems2 = new ArrayList<>();
        List<ApprovalRequest> filtered = new ArrayList<>();
        String debugInfo = String.valueOf(type) + " | " + hasTypeFilter + " | " + allRequests.size();

        if (type != -1) {
            approverList = new ArrayList<>();
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (String.valueOf(type).equalsIgnoreCase(item.status)) {
                    filtered.add(item);
                    approverList.add(item);
                }
            }
        }

        if (hasTypeFilter) {
            for (int i = 0; i < typeFilteredRequests.size(); i++) {
                ApprovalRequest item = typeFilteredRequests.get(i);
                if (item.status.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        } else if (type == -1) {
            // This shares the approverList object rather than copying it. The next non -1 call
            // replaces approverList with a new list, so the alias keeps the old contents.
            approvalItems2 = approverList;
        } else {
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.status.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        }

        // An empty result shows the empty-list message instead of the list.
        if (approvalItems2.size() == 0) {
            filterEmptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            filterEmptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        // Filtering always leaves batch mode and resets its icon, so no rows stay selected across
        // a filter change.
        updateActionIcon(batchIconRes);
        setBatchModeVisible(false);

        // A new adapter is set on every filter so the list is bound to the new approvalItems2
        // object.
        adapter = new RequestApprovalAdapter(appContext, approvalItems2, arabicLayout,
                getActivity(), listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Mirrors applyStatusFilter but matches on the request type, keeps its single-filter result in
     * typeFilteredRequests and narrows approverList when the status filter is active. A type of -1
     * reshows typeFilteredRequests as last built.
     */
    private void applyTypeFilter(int type) {
        listView.setVisibility(View.VISIBLE);
        approvalItems2 = new ArrayList<>();
        List<ApprovalRequest> filtered = new ArrayList<>();
        String debugInfo = String.valueOf(type) + " | " + hasStatusFilter + " | " + allRequests.size();

        if (type != -1) {
            typeFilteredRequests = new ArrayList<>();
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.type.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    typeFilteredRequests.add(item);
                }
            }
        }

        if (hasStatusFilter) {
            for (int i = 0; i < approverList.size(); i++) {
                ApprovalRequest item = approverList.get(i);
                if (item.type.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        } else if (type == -1) {
            // This shares the typeFilteredRequests object, the same way the status filter shares
            // approverList.
            approvalItems2 = typeFilteredRequests;
        } else {
            for (int i = 0; i < allRequests.size(); i++) {
                ApprovalRequest item = allRequests.get(i);
                if (item.type.equalsIgnoreCase(String.valueOf(type))) {
                    filtered.add(item);
                    approvalItems2.add(item);
                }
            }
        }

        if (approvalItems2.size() == 0) {
            filterEmptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            filterEmptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        updateActionIcon(batchIconRes);
        setBatchModeVisible(false);

        adapter = new RequestApprovalAdapter(appContext, approvalItems2, arabicLayout,
                getActivity(), listener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // -------------------------------------------------------------------------
    // Loading state helper
    // -------------------------------------------------------------------------
    private void setLoading(boolean loading) {
        if (loading) {
            listView.setEnabled(false);
            statusButton.setEnabled(false);
            requestTypeButton.setEnabled(false);
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            listView.setEnabled(true);
            statusButton.setEnabled(true);
            requestTypeButton.setEnabled(true);
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }



    private ArrayList<EmployeeReport> approverRecords;


    private String rejectMessageType1;
    private String cancellationApproverAutoNo;
    private String systemRoleApproverAutoNo;
    private String approverAutoNo;
    private String approvalNote;

    /**
     * Recolours one disclose switch to match its checked state: blue when on, grey when off. Each
     * key maps to the switch that the submit methods read for the same flow.
     */
    private void updateSwitchTint(String switchType) {
        String thumbColor = null;
        String trackColor = null;
        int thumbResId = 0;
        int trackResId = 0;

        // Strings are compared by reference here, so a branch runs only for the same interned
        // literal, such as a constant written in code; an equal string built at runtime matches no
        // branch and leaves the switch untouched.
        if (switchType == "only_disclose") {
            // String.valueOf on a boolean only yields "true" or "false", so one case always runs
            // and the colour strings are never null when parsed below.
            switch (String.valueOf(onlyDiscloseSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            // The colour filter goes onto the drawables the switch holds now. The resource calls
            // below then replace those drawables with the checked or default ones.
            onlyDiscloseSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            onlyDiscloseSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            onlyDiscloseSwitch.setTrackResource(trackResId);
            onlyDiscloseSwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_systemrole") {
            // This system-role approval key drives notifySwitch, which submitApproval reads for
            // non-"isUser" roles.
            switch (String.valueOf(notifySwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            notifySwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            notifySwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            notifySwitch.setTrackResource(trackResId);
            notifySwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_cancellation") {
            // This cancellation key drives approvalSwitch, which submitCancellationApproval reads
            // for the "isUser" role.
            switch (String.valueOf(approvalSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            approvalSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            approvalSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            approvalSwitch.setTrackResource(trackResId);
            approvalSwitch.setThumbResource(thumbResId);

        } else if (switchType == "only_disclose_cancellation_systemrole") {
            // This cancellation system-role key drives cancelOnlyDiscloseSwitch, which
            // submitCancellationApproval reads for other roles.
            switch (String.valueOf(cancelOnlyDiscloseSwitch.isChecked())) {
                case "true":
                    thumbColor = "#2EA5DD";
                    trackColor = "#93D1ED";
                    trackResId = R.drawable.switch_track_color;
                    thumbResId = R.drawable.switch_thumb_color;
                    break;
                case "false":
                    thumbColor = "#C6C6C6";
                    trackColor = "#D3D3D3";
                    trackResId = R.drawable.switch_track_default;
                    thumbResId = R.drawable.switch_thumb_default;
                    break;
            }

            cancelOnlyDiscloseSwitch.getThumbDrawable().setColorFilter(
                    Color.parseColor(thumbColor), PorterDuff.Mode.MULTIPLY);
            cancelOnlyDiscloseSwitch.getTrackDrawable().setColorFilter(
                    Color.parseColor(trackColor), PorterDuff.Mode.MULTIPLY);

            cancelOnlyDiscloseSwitch.setTrackResource(trackResId);
            cancelOnlyDiscloseSwitch.setThumbResource(thumbResId);
        }
    }

    /**
     * Sets up preferences, views and the first page load. rootView must already be inflated, and
     * the fragment must be attached to a MainActivity, because getActivity() is cast to it.
     */
    private void initialize() {
        appContext = getActivity().getApplicationContext();
        userPrefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        appPrefs = appContext.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        dialogHelper = new ClockingRemarkDialog(getActivity());

        ((MainActivity) getActivity()).storeScreenKey("requestapproval", getTag());
        mainActivity = (MainActivity) getActivity();
        // The title uses the localized "approval" string if one is stored, and falls back to the
        // bundled resource otherwise.
        mainActivity.setTitle(appPrefs.getString("approval", getResources().getString(R.string.requestapproval)));
        mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
        userPrefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        appPrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(appContext,getActivity());

        approverRecords = new ArrayList<>();
        userPrefs.getString("companyuserid", "");
        username = userPrefs.getString("username", "");
        // The stored "password" value is what later goes out as MD5Password in every request body.
        md5Password = userPrefs.getString("password", "");

        // Localized strings are loaded before the views are bound, and both happen before
        // fetchRequestPage, which can use either one.
        loadLocalizedStrings();
        bindViews(rootView);

        // Paging, loading and filter state are reset before fetchRequestPage, so every initialize starts
        // from page 0 with no filters.
        pageIndex = 0;
        isLoading = false;
        hasPendingRequest = false;
        hasStatusFilter = false;
        hasTypeFilter = false;
        fetchRequestPage();
    }

    /**
     * Sends the approver's approve or reject decision on a cancellation for the current request
     * (autoNo). A status of "1" is treated as approval; any other value is treated as rejection.
     */
    private void submitCancellationApproval(String role, String status) {
        JSONObject request;
        try {
            request = new JSONObject();
            new ClockingHelper(getActivity());

            try {
                String jsonString;

                if (role.equalsIgnoreCase("isUser")) {
                    String userDisclose = (!approvalSwitch.isChecked()) ? "0" : "1";
                    // The remark is trimmed and then URL-encoded with UTF-8 before going into the
                    // JSON, so the server gets percent-encoded text; for example "late bus" is
                    // sent as "late+bus".
                    String editCancellationRemarks = URLEncoder.encode(cancellationComment.getText().toString().trim(), "UTF-8");
                    int isCancellation = 1;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    // A user approver sends approverAutoNo2; any other role sends
                    // cancellationApproverAutoNo. The switch and the remark box also change with
                    // the role.
                    request.put("ApproverTableAutoNo", approverAutoNo2);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editCancellationRemarks);
                    request.put("RequestType", approveStatus);
                    // The flag is 1 here and 0 in submitApproval. It is the only field that tells
                    // the shared ApproveRejectRequest endpoint that this is a cancellation
                    // decision.
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                } else {
                    String userDisclose = (!cancelOnlyDiscloseSwitch.isChecked()) ? "0" : "1";
                    String editCancellationRemarks = URLEncoder.encode(cancellationSystemRoleComment.getText().toString().trim(), "UTF-8");
                    int isCancellation = 1;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    request.put("ApproverTableAutoNo", cancellationApproverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editCancellationRemarks);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                }

                // The loading state is set through the UI thread because the view work inside
                // setLoading must run there. The request is only sent after this is posted.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/ApproveRejectRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                // The dialog text depends on approveStatus. Only "0", "1", "3" and
                                // "4" are mapped, so any other type shows an empty message.
                                String dialogTitle = "";
                                if(status.equalsIgnoreCase("1")){
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = approvedMessageType0;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = approvedMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = approvedMessageType3;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = approvedMessageType4;
                                    }
                                    // The dialog type is TYPE_SUCCESS for both the approve and the
                                    // reject branch.
                                    dialogHelper.showConfirmDialog(successTitle, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                } else {
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = appPrefs.getString("otrequestrejected", getResources().getString(R.string.otrequestrejected));
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = editAttnRejectedText;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = ooacRejectedText;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = travelRejectedText;
                                    }
                                    dialogHelper.showConfirmDialog(successTitle, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                                // The flag is set before the reload, so the reload can tell that
                                // an approval has just been done.
                                isApproved = true;
                                loadRequest(autoNo,approveStatus);
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled call only clears the loading state. No dialog is
                                // shown and nothing is reloaded.
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                // Errors clear the loading state and offer to resend the same
                                // decision.
                                setLoading(false);
                                dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        submitCancellationApproval(role, status);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }

    /**
     * Sends an approve or reject decision on the request itself, not on its cancellation. The body
     * is the same as in submitCancellationApproval, except for the approver number, the switch,
     * the comment box and IsCancellation.
     */
    private void submitApproval(String role, String status) {
        JSONObject request;
        try {
            request = new JSONObject();
            new ClockingHelper(getActivity());

            try {
                String jsonString;

                if (role.equalsIgnoreCase("isUser")) {
                    String userDisclose = (!onlyDiscloseSwitch.isChecked()) ? "0" : "1";
                    // The comment is trimmed and URL-encoded in the same way as the cancellation
                    // remarks.
                    String editComment = URLEncoder.encode(commentEdit.getText().toString().trim(), "UTF-8");
                    int isCancellation = 0;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    // A user approver sends approverAutoNo; any other role sends
                    // systemRoleApproverAutoNo together with notifySwitch and
                    // commentSystemRoleEdit.
                    request.put("ApproverTableAutoNo", approverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editComment);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                } else {
                    String userDisclose = (!notifySwitch.isChecked()) ? "0" : "1";
                    String editComment = URLEncoder.encode(commentSystemRoleEdit.getText().toString().trim(), "UTF-8");
                    int isCancellation = 0;

                    request.put("Username", username);
                    request.put("MD5Password", md5Password);
                    request.put("AutoNo", autoNo);
                    request.put("ApproverTableAutoNo", systemRoleApproverAutoNo);
                    request.put("ApprovingStatus", status);
                    request.put("IsDiscloseToApprover", userDisclose);
                    request.put("Comment", editComment);
                    request.put("RequestType", approveStatus);
                    request.put("IsCancellation", isCancellation);

                    jsonString = request.toString();
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/ApproveRejectRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                String dialogTitle = "";
                                if(status.equalsIgnoreCase("1")){
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = approvedMessageType0;
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = approvedMessageType1;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = approvedMessageType3;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = approvedMessageType4;
                                    }
                                    dialogHelper.showConfirmDialog(successTitle, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                } else {
                                    if(approveStatus.equalsIgnoreCase("0") ){
                                        dialogTitle = appPrefs.getString("otrequestrejected", getResources().getString(R.string.otrequestrejected));
                                    } else if (approveStatus.equalsIgnoreCase("1")) {
                                        dialogTitle = editAttnRejectedText;
                                    } else if (approveStatus.equalsIgnoreCase("3")) {
                                        dialogTitle = ooacRejectedText;
                                    } else if (approveStatus.equalsIgnoreCase("4")) {
                                        dialogTitle = travelRejectedText;
                                    }
                                    dialogHelper.showConfirmDialog(successTitle, dialogTitle,ClockingRemarkDialog.TYPE_SUCCESS, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                                isApproved = true;
                                loadRequest(autoNo,approveStatus);
                            }

                            @Override
                            public void onCancel() {
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                setLoading(false);
                                dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        submitApproval(role, status);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }

    /**
     * Asks the server to cancel the current request. The reason and the disclose flag come from
     * the caller, and the flag is sent exactly as given.
     */
    private void submitCancelRequest(String reason, String disclose) {
        JSONObject request;
        try {
            request = new JSONObject();

            try {
                request.put("Username", username);
                request.put("MD5Password", md5Password);
                request.put("AutoNo", autoNo);
                // The reason is URL-encoded but not trimmed, unlike the approval comments.
                request.put("Reason", URLEncoder.encode(reason, "UTF-8"));
                // CancelBy is always "0" on this path.
                request.put("CancelBy", "0");
                request.put("IsDisclose", disclose);

                String jsonString = request.toString();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(true);
                    }
                });

                apiClient.sendRequest(jsonString, "ApprovalV2/CancelRequest",
                        new ServerConnector.ResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject result = new JSONObject(response);
                                    // A response without an "isSuccess" boolean throws here and is
                                    // reported to the user as a failure.
                                    boolean isSuccess = result.getBoolean("isSuccess");
                                    // When isSuccess is false the cancel flag stays unset, the
                                    // request is not reloaded and a failure message is shown.
                                    if (isSuccess) {
                                        isCancelConfirmed = true;
                                        loadRequest(autoNo,approveStatus);
                                    } else {
                                        showCancelRequestFailed();
                                    }
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                    showCancelRequestFailed();
                                }
                            }

                            @Override
                            public void onCancel() {
                                setLoading(false);
                            }

                            @Override
                            public void onError(String error) {
                                setLoading(false);
                                dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        submitCancelRequest(reason, disclose);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                        });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        }
    }


    private void showCancelRequestFailed() {
        setLoading(false);
        dialogHelper.showConfirmDialog(alertTitle, appPrefs.getString("error", getResources().getString(R.string.error)),
                ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                dialogHelper.dismiss();
            }
        });
    }


    /**
     * Static, so arabicLayout, hasPendingSync and isLocked are shared by every instance of this
     * fragment. A load that does not assign one of them keeps the value left by the previous
     * request.
     */
    private static boolean hasPendingSync;
    private static boolean isLocked;
    private String rejectLabel;
    private String approveLabel;
    private String notifyLabel;
    private String buzzText;
    private String buzzAllText;
    private String photoLabel;
    private LinearLayout remarkLayout;
    private LinearLayout buttonLayout;
    private String companyLabel;
    private String customerLabel;
    private TextView attendanceRequestView;
    private String resubmitAlertTitle;
    private String resubmitAlertMessage;
    private String approverAlertTitle;
    private String approverAlertMessage;
    private TextView systemRoleCancelView;
    private String approveRadioAllText;
    private String approveRadioAnyText;
    private String categoryCode;
    private String pendingCancellationLabel;
    private GoogleMap mapOne;
    private String approvedPendingCancellationLabel;
    private boolean mapReady;
    private Marker markerFrom;
    private String travelDateLabelText;
    private Marker markerTo;
    private ProgressBar pictureProgress;
    private GoogleMap googleMap;
    private ProgressBar customProgress;
    private String cancelParameter;
    private String pendingRejectCount;
    private RequestDetailsAdapter requestListAdapter;
    private String pendingApproveCount;
    private String travelFromLabelText;
    private ImageView clockingPhotoView;
    private String travelToLabelText;

    /**
     * Requires the fragment to be attached, because getActivity() is used directly, and requires
     * the lists and views to be initialised. approvalKey is sent as AutoNo and requestTypeName as
     * RequestType.
     */
    public void loadRequest(String approvalKey, String requestTypeName) {
        // The lists are filled by appending and are reused across loads. Without clearing them, a
        // reload would repeat every approver and record.
        approvalGroups.clear();
        approverGroups.clear();
        cancellationGroups.clear();
        // Reset on every load because a cancellation row with status "7" hides this layout. The
        // hide lasts only until the next request is loaded.
        approverLayout.setVisibility(View.VISIBLE);
        // Clears all four comment boxes so text typed for one request does not carry into the next
        // one's view.
        commentEdit.setText("");
        commentSystemRoleEdit.setText("");
        cancellationComment.setText("");
        cancellationSystemRoleComment.setText("");

        JSONObject params = new JSONObject();
        ClockingHelper clockingHelper = new ClockingHelper(getActivity());
        try {
            params.put("Username", username);
            params.put("MD5Password", md5Password);
            params.put("AutoNo", approvalKey);
            params.put("RequestType", requestTypeName);
            final String jsonData = params.toString();
            // setLoading is posted through runOnUiThread, so the spinner starts on the UI thread
            // even when loadRequest is called from another thread. On the UI thread it runs at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
            // The result is delivered through the listener. onResponse renders, onCancel only
            // stops loading, and onError retries.
            apiClient.sendRequest(jsonData, "ApprovalV2/GetViewRequest", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    String runCmd = "";

                    try {
                        // The response is a JSON array indexed by position: 0 user detail, 1
                        // request rows, 2 an object read only for edit-attendance data, 3
                        // cancellation rows, 4 the attendance object. Index 3 must be an array
                        // even when empty, and index 4 must always be an object.
                        JSONArray fullResponse = new JSONArray(response);
                        JSONArray requestArrayOne = fullResponse.getJSONArray(0); //User Detail
                        for (int i = 0; i < requestArrayOne.length(); i++) {
                            JSONObject userObj = requestArrayOne.getJSONObject(i);
                            // Rows with an empty User_ID are skipped. If several rows qualify, the
                            // last one's name, division and photo are the ones shown.
                            if (!userObj.getString("User_ID").isEmpty()) {
                                String imgUrl = userObj.getString("PhotoURL");
                                // On Android's org.json, getString on a JSON null returns the text
                                // "null". That is why empty and "null" are both treated as absent
                                // here and throughout this method.
                                if (imgUrl.isEmpty() || imgUrl.equalsIgnoreCase("null")) {
                                    loadingBar.setVisibility(View.GONE);
                                    userPhotoView.setImageResource(R.drawable.default_nophoto);
                                } else {
                                    // From API 23 the storage permission is granted at run time.
                                    // ImageLoader2 is used only when WRITE_EXTERNAL_STORAGE is
                                    // granted; otherwise ImageLoadTask loads the photo. Below API
                                    // 23 the permission is granted at install, so ImageLoader2 is
                                    // always used.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                                            ImageLoader2 imgLoader = new ImageLoader2(appContext);
                                            imgLoader.displayImageResetDefault(imgUrl, userPhotoView, loadingBar, userObj.getString("Gender"));
                                        } else {
                                            ImageLoadTask imgTask = new ImageLoadTask();
                                            imgTask.execute(imgUrl);
                                        }
                                    } else {
                                        ImageLoader2 imgLoader = new ImageLoader2(appContext);
                                        imgLoader.displayImageResetDefault(imgUrl, userPhotoView, loadingBar, userObj.getString("Gender"));
                                    }
                                }
                                userFullNameView.setText(userObj.getString("Name"));
                                // A "null" division is shown as "-"; an empty division is shown as
                                // empty.
                                if (userObj.getString("Division").equalsIgnoreCase("null")) {
                                    userDepartmentView.setText("-");
                                } else {
                                    userDepartmentView.setText(userObj.getString("Division"));
                                }

                                userObj.getString("Name");
                            }
                        }


                        JSONArray requestArrayTwo = fullResponse.getJSONArray(1); //Request Detail
                        // Row 0 of the request array supplies the request fields. getJSONObject(0)
                        // throws on an empty array, which aborts the whole render. Every row,
                        // including row 0, also carries approver columns that are read in the loop
                        // further down.
                        final JSONObject requestJSONTwo = requestArrayTwo.getJSONObject(0);
                        // With an empty Auto_No, no record is built and the title and status
                        // layouts keep the previous load's state. approvalItems then stays empty.
                        if (!requestJSONTwo.getString("Auto_No").isEmpty()) {
                            DetailRecord record = new DetailRecord();

                            // Kept in a field as well as on the record, so it is still available
                            // after the lists are cleared on the next load.
                            autoNo = requestJSONTwo.getString("Auto_No");
                            record.autoNo = requestJSONTwo.getString("Auto_No");
                            record.requestType = requestJSONTwo.getString("TypeOfRequest");
                            record.requestStatus = requestJSONTwo.getString("RequestStatus");
                            String expiryText = requestJSONTwo.getString("ExpiryText");
                            // The text "null" is stored as a Java null, which skips the
                            // future-date check below.
                            record.attendanceDate = requestJSONTwo.getString("AttendanceDate").equals("null") ? null : requestJSONTwo.getString("AttendanceDate");
                            String dateFormat = userPrefs.getString("date", "0");
                            // Maps the "date" preference to an output pattern: "0", which is also
                            // the default, gives MM/dd/yyyy; "1" gives dd/MM/yyyy; any other value
                            // gives yyyy/MM/dd. The input is always yyyy-MM-dd.
                            String dateFormat2 = dateFormat.equalsIgnoreCase("0") ? "MM/dd/yyyy" : dateFormat.equalsIgnoreCase("1") ? "dd/MM/yyyy" : "yyyy/MM/dd";
                            SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat dateFormatOut = new SimpleDateFormat(dateFormat2);
                            if (record.attendanceDate != null) {
                                try {
                                    Date attendanceDate = dateParser.parse(record.attendanceDate);
                                    SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    // The comparison uses the server date stored in preferences,
                                    // not the device clock. A missing preference gives "", which
                                    // fails to parse and leaves isLocked unchanged.
                                    Date serverDate = serverFormat.parse(userPrefs.getString("currentserverdate", ""));
                                    // A date later than the server's current date marks the
                                    // request as locked (future). The same date counts as not
                                    // future. If AttendanceDate is "null", or either date fails to
                                    // parse, isLocked keeps its previous, static value.
                                    if (attendanceDate.compareTo(serverDate) > 0) {
                                        attendanceRecordView.setText(scheduleDetailText);
                                        isLocked = true;
                                    } else {
                                        attendanceRecordView.setText(attendanceDetailText);
                                        isLocked = false;
                                    }
                                } catch (ParseException e) {
                                    String errorMessage = e.getLocalizedMessage();
                                }
                            }
                            record.shiftName = requestJSONTwo.getString("AttendanceShiftNo");
                            record.overtimeType = requestJSONTwo.getString("OvertimeType");
                            String category;
                            if (requestJSONTwo.getString("ReasonCancellation").equalsIgnoreCase("null")) {
                                category = "";
                            } else {
                                category = requestJSONTwo.getString("ReasonCancellation");
                            }
                            record.cancellationInvalid = requestJSONTwo.getInt("CancellationInvalid");


                            // Sets the header title by TypeOfRequest: "0", "1", "3" and "4" have
                            // labels. Any other code, including "2", is shown as the raw value.
                            if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("0")) {
                                mainActivity.setHeaderTitle(overtimeText);
                            } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("1")) {
                                mainActivity.setHeaderTitle(editAttnText);
                            } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("3")) {
                                mainActivity.setHeaderTitle(ooacText);
                            } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("4")) {
                                mainActivity.setHeaderTitle(travelRequestText);
                            } else {
                                mainActivity.setHeaderTitle(requestJSONTwo.getString("TypeOfRequest"));
                            }

                            // The nine branches below each make one status layout visible and hide
                            // the other eight. Later steps of this load read these visibilities
                            // back as the request status (approver filtering, resubmit,
                            // cancellation lists), so this block must run before them. A status
                            // outside 0 to 9 changes no layout, and the previous load's
                            // visibilities remain. RequestStatus must parse as an int; a
                            // NumberFormatException is not a JSONException and passes through the
                            // handler below.
                            if (Integer.parseInt(record.requestStatus) == 0) { //New
                                newLayout.setVisibility(View.VISIBLE);
                                // The expiry text is upper-cased and wrapped in small type after
                                // the status label, for example "NEW (…)", where the part in
                                // brackets is ExpiryText.
                                newView.setText(Html.fromHtml("<font>" + newLabel.toUpperCase() + " <small>(" + requestJSONTwo.getString("ExpiryText").toUpperCase() + ")</small></font>"));
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 1) { //In Progress
                                inProgressLayout.setVisibility(View.VISIBLE);
                                inProgressView.setText(Html.fromHtml("<font>" + inProgressLabel.toUpperCase() + " <small>(" + requestJSONTwo.getString("ExpiryText").toUpperCase() + ")</small></font>"));
                                newLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);

                            } else if (Integer.parseInt(record.requestStatus) == 2) { //Rejected
                                rejectedLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 3) { //Approved
                                approvedLayout.setVisibility(View.VISIBLE);
                                // An approved request shows "(INVALID)" after the label only when
                                // its CancellationInvalid is 1 and there are no cancellation rows.
                                if (record.cancellationInvalid == 1 && fullResponse.getJSONArray(3).toString().equalsIgnoreCase("[]")) {
                                    approvedView.setText(Html.fromHtml("<font>" + approvedLabel.toUpperCase() + " <small>(" + invalidLabel.toUpperCase() + ")</small></font>"));
                                } else {
                                    approvedView.setText(approvedLabel);
                                }
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 4) { //Expired
                                expiredLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 5) { //Withdraw
                                withdrawLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 6) { //Invalid
                                invalidLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 7) { //Pending Cancellation
                                // Statuses 7 and 8 share pendingCancelLayout and differ only in the text.
                                // Later checks on pendingCancelLayout therefore cover both.
                                pendingCancelLayout.setVisibility(View.VISIBLE);
                                pendingCancelView.setText(Html.fromHtml("<font>" + pendingCancelLabel.toUpperCase() + " <small>(" + requestJSONTwo.getString("ExpiryText").toUpperCase() + ")</small></font>"));
                                invalidLayout.setVisibility(View.GONE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);

                            } else if (Integer.parseInt(record.requestStatus) == 8) { //Approved Pending Cancellation
                                pendingCancelLayout.setVisibility(View.VISIBLE);
                                pendingCancelView.setText(approvedPendingCancellationText);
                                invalidLayout.setVisibility(View.GONE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 9) { //Cancellation
                                cancellationLayout.setVisibility(View.VISIBLE);
                                invalidLayout.setVisibility(View.GONE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                pendingCancelLayout.setVisibility(View.GONE);


                            }

                            // ApprovalType "0" means auto approval throughout this method.
                            // ApprovalDetailType "0", "1" and "2" select the all, any, and
                            // any-N-of rule texts.
                            record.approvalType = requestJSONTwo.getString("ApprovalType");
                            record.approvalDetailType = requestJSONTwo.getString("ApprovalDetailType");
                            record.approvalQuantity = requestJSONTwo.getString("ApprovalQuantity");

                            // During pending cancellation or cancellation, with cancellation rows
                            // present and a non-auto approval, the header shows the approved label
                            // and the rule text is blanked. Otherwise the header names the
                            // approvers and the text states the rule: "0" all, "1" any, "2" any N
                            // of the following.
                            if ((pendingCancelLayout.getVisibility() == View.VISIBLE || cancellationLayout.getVisibility() == View.VISIBLE) && !fullResponse.getJSONArray(3).toString().equalsIgnoreCase("[]") && !record.approvalType.equalsIgnoreCase("0")) {
                                approversView.setText(approvedLabel);
                                detailsView.setText("");

                            } else {
                                approversView.setText(approversLabel);
                                if (!record.approvalType.equalsIgnoreCase("0")) {
                                    if (record.approvalDetailType.equalsIgnoreCase("2")) {
                                        approvalNote = appPrefs.getString("anyofthefollowing", getResources().getString(R.string.anyofthefollowing));
                                        // The regex "\\\\n" matches a literal backslash followed
                                        // by n, and the replacement "\\\n" yields a real line
                                        // break. A preference string holding the two characters \n
                                        // therefore renders on two lines.
                                        approvalNote = approvalNote.replaceAll("\\\\n", "\\\n"); //get escaped
                                        // Only the first "%@" is replaced with ApprovalQuantity.
                                        // With quantity "2", "any %@ of the following" becomes
                                        // "any 2 of the following"; any further "%@" remains.
                                        approvalNote = approvalNote.replaceFirst("%@", record.approvalQuantity);
                                        detailsView.setText("(" + approvalNote + ")");
                                    } else if (record.approvalDetailType.equalsIgnoreCase("0")) {
                                        detailsView.setText("(" + sequentialLabel + ")");
                                    } else if (record.approvalDetailType.equalsIgnoreCase("1")) {
                                        detailsView.setText("(" + anyApproverLabel + ")");
                                    }
                                } else {
                                    detailsView.setText("(" + autoApprovedText + ")");
                                }
                            }

                            record.reason = requestJSONTwo.getString("Reason");
                            record.dateFrom = requestJSONTwo.getString("FromDateOnly");
                            record.timeFrom = requestJSONTwo.getString("FromTimeOnly");
                            record.dateTo = requestJSONTwo.getString("ToDateOnly");
                            record.timeTo = requestJSONTwo.getString("ToTimeOnly");
                            record.attachment = requestJSONTwo.getString("FileAttachment");
                            requestJSONTwo.getString("FileName");

                            // Edit-attendance requests (type "1") read the first entry of
                            // "Attendance" in the object at index 2. Every key listed below must
                            // exist, or getString/getBoolean aborts the render.
                            if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("1")) {
                                JSONObject edtAttObjOne = fullResponse.getJSONObject(2);
                                JSONArray edtAttObjTwoArray = edtAttObjOne.getJSONArray("Attendance");
                                JSONObject edtAttObjTwo = edtAttObjTwoArray.getJSONObject(0);
                                edtAttObjTwo.getString("Approval_Request_ID");
                                edtAttObjTwo.getString("Auto_No");
                                record.workDate = edtAttObjTwo.getString("Date");
                                record.scheduleNo = edtAttObjTwo.getString("ScheNo");
                                record.timeIn = edtAttObjTwo.getString("In");
                                record.timeOut = edtAttObjTwo.getString("Out");
                                record.out1 = edtAttObjTwo.getString("Out1");
                                record.in1 = edtAttObjTwo.getString("In1");
                                record.out2 = edtAttObjTwo.getString("Out2");
                                record.in2 = edtAttObjTwo.getString("In2");
                                record.out3 = edtAttObjTwo.getString("Out3");
                                record.in3 = edtAttObjTwo.getString("In3");
                                record.out4 = edtAttObjTwo.getString("Out4");
                                record.in4 = edtAttObjTwo.getString("In4");
                                record.out5 = edtAttObjTwo.getString("Out5");
                                record.in5 = edtAttObjTwo.getString("In5");
                                record.inOt = edtAttObjTwo.getString("InOT");
                                record.outOt = edtAttObjTwo.getString("OutOT");
                                record.workHour = edtAttObjTwo.getString("WorkHour");
                                record.shortHour = edtAttObjTwo.getString("ShortHour");
                                record.otHour = edtAttObjTwo.getString("OTHour");
                                record.diffOtHour = edtAttObjTwo.getString("DiffOTHour");
                                record.leaveType = edtAttObjTwo.getString("LeaveType");
                                record.leaveHour = edtAttObjTwo.getString("LeaveHour");
                                record.remark = edtAttObjTwo.getString("Remark");
                                record.scheduleNoChanged = edtAttObjTwo.getString("ScheNo_c");
                                record.inChanged = edtAttObjTwo.getString("In_c");
                                record.outChanged = edtAttObjTwo.getString("Out_c");
                                record.out1Changed = edtAttObjTwo.getString("Out1_c");
                                record.in1Changed = edtAttObjTwo.getString("In1_c");
                                record.out2Changed = edtAttObjTwo.getString("Out2_c");
                                record.in2Changed = edtAttObjTwo.getString("In2_c");
                                record.out3Changed = edtAttObjTwo.getString("Out3_c");
                                record.in3Changed = edtAttObjTwo.getString("In3_c");
                                record.out4Changed = edtAttObjTwo.getString("Out4_c");
                                record.in4Changed = edtAttObjTwo.getString("In4_c");
                                record.out5Changed = edtAttObjTwo.getString("Out5_c");
                                record.in5Changed = edtAttObjTwo.getString("In5_c");
                                record.inOtChanged = edtAttObjTwo.getString("InOT_c");
                                record.outOtChanged = edtAttObjTwo.getString("OutOT_c");
                                record.workHourChanged = edtAttObjTwo.getString("WorkHour_c");
                                record.shortHourChanged = edtAttObjTwo.getString("ShortHour_c");
                                record.otHourChanged = edtAttObjTwo.getString("OTHour_c");
                                record.diffOtHourChanged = edtAttObjTwo.getString("DiffOTHour_c");
                                record.leaveTypeChanged = edtAttObjTwo.getString("LeaveType_c");
                                record.leaveHourChanged = edtAttObjTwo.getString("LeaveHour_c");
                                record.remarkChanged = edtAttObjTwo.getString("Remark_c");
                                record.inHighlight = edtAttObjTwo.getString("In_x");
                                record.outHighlight = edtAttObjTwo.getString("Out_x");
                                record.out1Highlight = edtAttObjTwo.getString("Out1_x");
                                record.in1Highlight = edtAttObjTwo.getString("In1_x");
                                record.out2Highlight = edtAttObjTwo.getString("Out2_x");
                                record.in2Highlight = edtAttObjTwo.getString("In2_x");
                                record.out3Highlight = edtAttObjTwo.getString("Out3_x");
                                record.in3Highlight = edtAttObjTwo.getString("In3_x");
                                record.out4Highlight = edtAttObjTwo.getString("Out4_x");
                                record.in4Highlight = edtAttObjTwo.getString("In4_x");
                                record.out5Highlight = edtAttObjTwo.getString("Out5_x");
                                record.in5Highlight = edtAttObjTwo.getString("In5_x");
                                record.inOtHighlight = edtAttObjTwo.getString("InOT_x");
                                record.outOtHighlight = edtAttObjTwo.getString("OutOT_x");
                                record.inDiff = edtAttObjTwo.getString("In_s");
                                record.outDiff = edtAttObjTwo.getString("Out_s");
                                record.out1Diff = edtAttObjTwo.getString("Out1_s");
                                record.in1Diff = edtAttObjTwo.getString("In1_s");
                                record.out2Diff = edtAttObjTwo.getString("Out2_s");
                                record.in2Diff = edtAttObjTwo.getString("In2_s");
                                record.out3Diff = edtAttObjTwo.getString("Out3_s");
                                record.in3Diff = edtAttObjTwo.getString("In3_s");
                                record.out4Diff = edtAttObjTwo.getString("Out4_s");
                                record.in4Diff = edtAttObjTwo.getString("In4_s");
                                record.out5Diff = edtAttObjTwo.getString("Out5_s");
                                record.in5Diff = edtAttObjTwo.getString("In5_s");
                                String inOTTime = edtAttObjTwo.getString("InOT_s");
                                String outOTTime = edtAttObjTwo.getString("OutOT_s");
                                record.break1Title = edtAttObjTwo.getString("Break1_Title");
                                record.break2Title = edtAttObjTwo.getString("Break2_Title");
                                record.break3Title = edtAttObjTwo.getString("Break3_Title");
                                record.break4Title = edtAttObjTwo.getString("Break4_Title");
                                record.break5Title = edtAttObjTwo.getString("Break5_Title");
                                String inTitle = edtAttObjTwo.getString("In_Title");
                                String outTitle = edtAttObjTwo.getString("Out_Title");
                                record.otTitle = edtAttObjTwo.getString("OT_Title");
                                record.showBreak1 = edtAttObjTwo.getBoolean("isBreak1");
                                record.showBreak2 = edtAttObjTwo.getBoolean("isBreak2");
                                record.showBreak3 = edtAttObjTwo.getBoolean("isBreak3");
                                record.showBreak4 = edtAttObjTwo.getBoolean("isBreak4");
                                record.showBreak5 = edtAttObjTwo.getBoolean("isBreak5");
                                record.isJobCost = edtAttObjTwo.getBoolean("isJobCost");
                                record.showOt = edtAttObjTwo.getBoolean("isOT");
                                record.showDiffOt = edtAttObjTwo.getBoolean("isDiff");
                                boolean isJobCostDiffOT = edtAttObjTwo.getBoolean("isJobCostDiffOT");
                                record.scheduleDesc = edtAttObjTwo.getString("ScheDesc");
                                record.dayType = edtAttObjTwo.getString("DayType");
                                record.shiftCode = edtAttObjTwo.getString("Shift_No_Text");
                                record.dayTypeChanged = edtAttObjTwo.getString("DayType_c");
                                record.workCode = edtAttObjTwo.getString("WorkCode");

                                // Reformats the attendance Date from yyyy-MM-dd using the same
                                // preference mapping as above. On a parse failure the date view
                                // keeps its previous text.
                                if(dateFormat.equalsIgnoreCase("0")) {
                                    SimpleDateFormat usFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy");
                                    String inputDateStr = edtAttObjTwo.getString("Date");
                                    Date dateObj;
                                    try {
                                        dateObj = usFormat.parse(inputDateStr);
                                        String outputDateStr = sdf2.format(dateObj);
                                        requestDateView.setText(outputDateStr);
                                    } catch (ParseException e) {
                                        runCmd = e.getLocalizedMessage();
                                    }
                                } else if(dateFormat.equalsIgnoreCase("1")) {
                                    SimpleDateFormat usFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
                                    String inputDateStr = edtAttObjTwo.getString("Date");
                                    Date dateObj;
                                    try {
                                        dateObj = usFormat.parse(inputDateStr);
                                        String outputDateStr = sdf2.format(dateObj);
                                        requestDateView.setText(outputDateStr);
                                    } catch (ParseException e) {
                                        runCmd = e.getLocalizedMessage();
                                    }
                                } else {
                                    SimpleDateFormat usFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
                                    String inputDateStr = edtAttObjTwo.getString("Date");
                                    Date dateObj;
                                    try {
                                        dateObj = usFormat.parse(inputDateStr);
                                        String outputDateStr = sdf2.format(dateObj);
                                        requestDateView.setText(outputDateStr);
                                    } catch (ParseException e) {
                                        runCmd = e.getLocalizedMessage();
                                    }
                                }

                                // A schedule number of "0" blanks and hides the schedule view.
                                // Otherwise it shows "number - description".
                                if (edtAttObjTwo.getString("ScheNo").equalsIgnoreCase("0")) {
                                    scheduleNoView.setText("");
                                    scheduleNoView.setVisibility(View.GONE);
                                } else {
                                    scheduleNoView.setText(edtAttObjTwo.getString("ScheNo") + " - " + edtAttObjTwo.getString("ScheDesc"));
                                }

                                // The schedule text is bold whenever ScheNo_c is not "0".
                                if (edtAttObjTwo.getString("ScheNo_c").equalsIgnoreCase("0")) {
                                    scheduleNoView.setTypeface(null, Typeface.NORMAL);
                                } else {
                                    scheduleNoView.setTypeface(null, Typeface.BOLD);
                                }

                            }

                            // approvalGroups receives at most one record per load, the one from row
                            // 0.
                            approvalGroups.add(record);
                        }

                        // approverRecords is cleared and refilled in place rather than replaced.
                        // The attendance attendanceRecordAdapter kept below is built once on this same list.
                        JSONObject attendanceObj = fullResponse.getJSONObject(4); //Attendance Record
                        approverRecords.clear();
                        EmployeeReport report = new EmployeeReport();


                        JSONArray v_UserMonthAttendance = attendanceObj.getJSONArray("UserMonthAttendance");
                        JSONArray v_UserMonthSchedule = attendanceObj.getJSONArray("UserMonthSchedule");
                        // hasPendingSync starts equal to isLocked, so a future-dated request
                        // always counts as pending. It is also set below whenever no attendance
                        // row exists for an unlocked date.
                        hasPendingSync = isLocked;

                        // With neither an attendance row nor a schedule row, every time field
                        // shows missingLabel and the entry is disabled. It is flagged only when
                        // the date is not in the future.
                        if (v_UserMonthAttendance.length() == 0 && v_UserMonthSchedule.length() == 0) {
                            if (!isLocked) {
                                hasPendingSync = true;
                                report.flagged = true;
                            }
                            report.enabled = Boolean.FALSE;
                            report.extraOne = missingLabel;
                            report.extraTwo = missingLabel;
                            report.clockOutTime = missingLabel;
                            report.breakStart = missingLabel;
                            report.remarkFive = missingLabel;
                            report.noteSix = missingLabel;
                            report.noteSeven = missingLabel;
                        } else {
                            // For a future date only the schedule is used, even if an attendance
                            // row exists. Only index 0 of each array is read.
                            if (isLocked) {
                                if (v_UserMonthSchedule.length() > 0) {
                                    // A time counts as missing when it is the text "null" or
                                    // empty. Then missingLabel is shown in its place.
                                    report.extraOne = (!v_UserMonthSchedule.getJSONObject(0).getString("In").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("In").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("In") : missingLabel;
                                    report.extraTwo = (!v_UserMonthSchedule.getJSONObject(0).getString("Out").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("Out").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("Out") : missingLabel;
                                    report.clockOutTime = (!v_UserMonthSchedule.getJSONObject(0).getString("InOT").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("InOT").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("InOT") : missingLabel;
                                    report.breakStart = (!v_UserMonthSchedule.getJSONObject(0).getString("OutOT").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("OutOT").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("OutOT") : missingLabel;
                                    // MaxOT and FlexiWork count as missing only when they are
                                    // exactly "0:00". Any other text, such as "00:00", is shown as
                                    // is. These two fields are set only from a schedule row.
                                    report.employeeCode = v_UserMonthSchedule.getJSONObject(0).getString("MaxOT").equals("0:00") ? missingLabel : v_UserMonthSchedule.getJSONObject(0).getString("MaxOT");
                                    report.departmentCode = v_UserMonthSchedule.getJSONObject(0).getString("FlexiWork").equals("0:00") ? missingLabel : v_UserMonthSchedule.getJSONObject(0).getString("FlexiWork");
                                    report.extraFiveText = v_UserMonthSchedule.getJSONObject(0).getString("ScheType");
                                    report.remarkFive = missingLabel;
                                    report.noteSix = missingLabel;
                                    report.noteSeven = missingLabel;
                                } else {
                                    report.extraOne = missingLabel;
                                    report.extraTwo = missingLabel;
                                    report.clockOutTime = missingLabel;
                                    report.breakStart = missingLabel;
                                    report.remarkFive = missingLabel;
                                    report.noteSix = missingLabel;
                                    report.noteSeven = missingLabel;
                                }
                            } else {
                                // An unlocked date prefers the actual attendance row, which also
                                // supplies work, short and overtime hours. Without one, the
                                // schedule row is shown and the request is marked pending.
                                if (v_UserMonthAttendance.length() > 0) {
                                    report.extraOne = (!v_UserMonthAttendance.getJSONObject(0).getString("In").equals("null") && !v_UserMonthAttendance.getJSONObject(0).getString("In").isEmpty()) ? v_UserMonthAttendance.getJSONObject(0).getString("In") : missingLabel;
                                    report.extraTwo = (!v_UserMonthAttendance.getJSONObject(0).getString("Out").equals("null") && !v_UserMonthAttendance.getJSONObject(0).getString("Out").isEmpty()) ? v_UserMonthAttendance.getJSONObject(0).getString("Out") : missingLabel;
                                    report.clockOutTime = (!v_UserMonthAttendance.getJSONObject(0).getString("InOT").equals("null") && !v_UserMonthAttendance.getJSONObject(0).getString("InOT").isEmpty()) ? v_UserMonthAttendance.getJSONObject(0).getString("InOT") : missingLabel;
                                    report.breakStart = (!v_UserMonthAttendance.getJSONObject(0).getString("OutOT").equals("null") && !v_UserMonthAttendance.getJSONObject(0).getString("OutOT").isEmpty()) ? v_UserMonthAttendance.getJSONObject(0).getString("OutOT") : missingLabel;
                                    report.remarkFive = v_UserMonthAttendance.getJSONObject(0).getString("WorkHour");
                                    report.noteSix = v_UserMonthAttendance.getJSONObject(0).getString("ShortHour");
                                    report.noteSeven = v_UserMonthAttendance.getJSONObject(0).getString("OTHour");
                                } else {
                                    if (v_UserMonthSchedule.length() > 0) {
                                        report.extraOne = (!v_UserMonthSchedule.getJSONObject(0).getString("In").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("In").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("In") : missingLabel;
                                        report.extraTwo = (!v_UserMonthSchedule.getJSONObject(0).getString("Out").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("Out").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("Out") : missingLabel;
                                        report.clockOutTime = (!v_UserMonthSchedule.getJSONObject(0).getString("InOT").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("InOT").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("InOT") : missingLabel;
                                        report.breakStart = (!v_UserMonthSchedule.getJSONObject(0).getString("OutOT").equals("null") && !v_UserMonthSchedule.getJSONObject(0).getString("OutOT").isEmpty()) ? v_UserMonthSchedule.getJSONObject(0).getString("OutOT") : missingLabel;
                                        report.employeeCode = v_UserMonthSchedule.getJSONObject(0).getString("MaxOT").equals("0:00") ? missingLabel : v_UserMonthSchedule.getJSONObject(0).getString("MaxOT");
                                        report.departmentCode = v_UserMonthSchedule.getJSONObject(0).getString("FlexiWork").equals("0:00") ? missingLabel : v_UserMonthSchedule.getJSONObject(0).getString("FlexiWork");
                                        report.extraFiveText = v_UserMonthSchedule.getJSONObject(0).getString("ScheType");
                                        report.remarkFive = missingLabel;
                                        report.noteSix = missingLabel;
                                        report.noteSeven = missingLabel;
                                        hasPendingSync = true;
                                    } else {
                                        report.extraOne = missingLabel;
                                        report.extraTwo = missingLabel;
                                        report.clockOutTime = missingLabel;
                                        report.breakStart = missingLabel;
                                        report.remarkFive = missingLabel;
                                        report.noteSix = missingLabel;
                                        report.noteSeven = missingLabel;
                                        hasPendingSync = true;
                                    }
                                }
                            }
                        }
                        // approverRecords always ends with exactly one report.
                        approverRecords.add(report);

                        outOfAreaLayout.setVisibility(View.GONE);
                        clockingPhotoLayout.setVisibility(View.GONE);

                        // For type "0" this overwrites the text chosen from the date check above.
                        // scheduleDetailText is shown whenever the date is locked or no attendance row
                        // existed.
                        if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("0")) {
                            if (isLocked) {
                                attendanceRecordView.setText(scheduleDetailText);
                            } else {
                                if(hasPendingSync) {
                                    attendanceRecordView.setText(scheduleDetailText);
                                } else {
                                    attendanceRecordView.setText(attendanceDetailText);
                                }
                            }

                            attendanceDetailLayout.setVisibility(View.VISIBLE);
                            attendanceRecordList.setVisibility(View.VISIBLE);
                            requestDetailsList.setVisibility(View.VISIBLE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.GONE);

                            // A new details attendanceRecordAdapter is built on every load, so the current
                            // hasPendingSync and arabicLayout values are passed each time.
                            recordAdapter = new RequestDetailsAdapter(getActivity(), approvalGroups, arabicLayout, hasPendingSync, 4);
                            requestDetailsList.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();

                            // The attendance attendanceRecordAdapter is created only once. Later loads just notify
                            // it, so the arabicLayout passed at creation is the value it keeps.
                            if (attendanceRecordList.getAdapter() == null) {
                                attendanceRecordAdapter = new AttendanceRecordAdapter(appContext, approverRecords, arabicLayout, false, false);
                                attendanceRecordList.setLayoutManager(new LinearLayoutManager(appContext));
                                attendanceRecordList.setAdapter(attendanceRecordAdapter);
                                attendanceRecordAdapter.notifyDataSetChanged();
                            } else {
                                attendanceRecordAdapter.notifyDataSetChanged();
                                attendanceRecordAdapter.adjustListItemHeight();
                            }

                        } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("1")) {
                            attendanceDetailLayout.setVisibility(View.GONE);
                            attendanceRecordList.setVisibility(View.GONE);
                            requestDetailsList.setVisibility(View.VISIBLE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.GONE);

                            JSONArray jobCostArray = fullResponse.getJSONObject(2).getJSONArray("JobCost");
                            JSONArray editAttendanceDataArray = fullResponse.getJSONObject(2).getJSONArray("EditAttendanceData");
                            JSONArray leaveApplicationsArray = fullResponse.getJSONObject(2).getJSONArray("LeaveApplications");
                            JSONArray oriLeaveApplicationArray = fullResponse.getJSONObject(2).getJSONArray("OriLeaveApplication");
                            // Type "1" passes the four arrays from the object at index 2 straight
                            // to the attendanceRecordAdapter. Each of the four keys must exist.
                            recordAdapter = new RequestDetailsAdapter(appContext, approvalGroups, arabicLayout, editAttendanceDataArray, jobCostArray, leaveApplicationsArray, oriLeaveApplicationArray);

                            requestDetailsList.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();

                        } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("3")) {
                            attendanceDetailLayout.setVisibility(View.GONE);
                            attendanceRecordList.setVisibility(View.GONE);
                            requestDetailsList.setVisibility(View.GONE);
                            outOfAreaLayout.setVisibility(View.VISIBLE);
                            travelRequestLayout.setVisibility(View.GONE);

                            if(mapFragment != null) {
                                // The map callback may run after this handler returns. It reads
                                // coordinates from the captured requestJSONTwo, not from fields.
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap map) {
                                        mapOne = map;
                                        mapOne.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        mapOne.setMyLocationEnabled(false);

                                        // Set by both this callback and the travel map callback,
                                        // so it only records that some map became ready.
                                        mapReady = true;

                                        // If a coordinate key is missing, the marker stays at 0,0.
                                        double latitude = 0, longitude = 0;
                                        try {
                                            latitude = Double.parseDouble(requestJSONTwo.getString("Xlatitude"));
                                            longitude = Double.parseDouble(requestJSONTwo.getString("Ylongitude"));
                                        } catch (JSONException e) {
                                            String errorMessage = e.getLocalizedMessage();
                                        }
                                        mapOne.clear();
                                        // Coordinates that parse are placed as one marker, and the
                                        // camera zooms to level 17 on it.
                                        final LatLng position = new LatLng(latitude, longitude);
                                        mapOne.addMarker(new MarkerOptions().position(position)
                                                .title("")
                                                .snippet(String.valueOf(position.latitude + "," + position.longitude))
                                                .icon(BitmapDescriptorFactory.defaultMarker(0.0F)));

                                        // For zooming automatically to the location of the marker
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, 17.0F);
                                        mapOne.moveCamera(cu);
                                    }
                                });
                            }

                            final String xLatitude = requestJSONTwo.getString("Xlatitude");
                            final String yLongitude = requestJSONTwo.getString("Ylongitude");

                            locationView.setText(requestJSONTwo.getString("ClockingAddress"));
                            // The location is clickable only when both coordinates are non-empty
                            // and not "null". setClickable(false) also stops a listener attached
                            // by an earlier load from firing.
                            if (xLatitude.isEmpty() || xLatitude.equalsIgnoreCase("null") || yLongitude.isEmpty() || yLongitude.equalsIgnoreCase("null")) {
                                locationView.setClickable(false);
                                locationView.setTextColor(appContext.getResources().getColor(R.color.text_grey_light));
                            } else {
                                locationView.setClickable(true);
                                locationView.setTextColor(appContext.getResources().getColor(R.color.user_blue));
                                locationView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The geo URI "geo:0,0?q=lat,lng" asks a map app to search
                                        // for the given point. For example, lat 1.5 and lng 2.5
                                        // give "geo:0,0?q=1.5,2.5".
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + xLatitude + "," + yLongitude));
                                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity
                                        // is started from a non-Activity context such as
                                        // appContext.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // When no installed app handles the geo URI, a dialog is
                                        // shown instead of calling startActivity, which would
                                        // throw ActivityNotFoundException.
                                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                                            dialogHelper = new ClockingRemarkDialog(appContext);
                                            dialogHelper.showSingleButton(appPrefs.getString("error", appContext.getResources().getString(R.string.error)),
                                                    appPrefs.getString("nomapapp", appContext.getResources().getString(R.string.nomapapp)),
                                                    ClockingRemarkDialog.DEFAULT_ICON,
                                                    new ClockingRemarkDialog.ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            dialogHelper.dismiss();
                                                        }
                                                    });
                                        } else {
                                            appContext.startActivity(intent);
                                        }
                                    }
                                });
                            }


                            // Checktime is expected as yyyy-MM-dd HH:mm:ss. The shown text is the
                            // formatted date, then the trimmed time, then a localized AM or PM
                            // label. Any other marker is dropped. A "null" Checktime leaves the
                            // view as it was.
                            if (!requestJSONTwo.getString("Checktime").equalsIgnoreCase("null")) {
                                String clockingTime = dateFormatter.getLongDate(requestJSONTwo.getString("Checktime"), "yyyy-MM-dd HH:mm:ss", true);
                                String[] clockingTimes = dateFormatter.formatTime(requestJSONTwo.getString("Checktime"), "yyyy-MM-dd HH:mm:ss", true);
                                clockingTime = clockingTime + " " + clockingTimes[0].trim();
                                if (!clockingTimes[1].isEmpty()) {
                                    if (clockingTimes[1].equalsIgnoreCase("AM")) {
                                        clockingTime = clockingTime + " " + amLabel;
                                    } else if (clockingTimes[1].equalsIgnoreCase("PM")) {
                                        clockingTime = clockingTime + " " + pmLabel;
                                    }
                                }
                                clockingTimeView.setText(clockingTime);
                            }

                            // Reset before each out-of-area load, so tapping the photo cannot open
                            // the previous request's attachment.
                            attachmentPath = "";
                            if (requestJSONTwo.getString("ClockingPhoto").equals("null") || requestJSONTwo.getString("ClockingPhoto").equals("")) {
                                clockingPhotoLayout.setVisibility(View.GONE);
                            } else {
                                attachmentPath = requestJSONTwo.getString("ClockingPhoto");
                                clockingPhotoLayout.setVisibility(View.VISIBLE);
                                // The listener is set again on every load and replaces the one
                                // from the previous request.
                                clockingPhotoLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        loadAttachment();
                                    }
                                });
                            }

                            String workLocation = requestJSONTwo.getString("WorkingLocationName");
                            // The working location is hidden when the name is "null" or empty, and
                            // its text is cleared.
                            if (workLocation.equalsIgnoreCase("null") || workLocation.isEmpty()) {
                                workingLocationView.setVisibility(View.GONE);
                                workingLocationView.setText("");
                            } else {
                                workingLocationView.setVisibility(View.VISIBLE);
                                workingLocationView.setText(requestJSONTwo.getString("WorkingLocationName"));
                            }
                            ooaReasonView.setText(requestJSONTwo.getString("Reason"));

                            // The company and customer rows are each hidden when their name is
                            // empty or "null".
                            if (requestJSONTwo.getString("ClockingRemarkCompanyName").equalsIgnoreCase("") || requestJSONTwo.getString("ClockingRemarkCompanyName").equalsIgnoreCase("null")) {
                                ooaCompanyLayout.setVisibility(View.GONE);
                            } else {
                                ooaCompanyLayout.setVisibility(View.VISIBLE);
                                ooaCompanyView.setText(requestJSONTwo.getString("ClockingRemarkCompanyName"));
                            }
                            if (requestJSONTwo.getString("ClockingRemarkCustomerName").equalsIgnoreCase("") || requestJSONTwo.getString("ClockingRemarkCustomerName").equalsIgnoreCase("null")) {
                                ooaCustomerLayout.setVisibility(View.GONE);
                            } else {
                                ooaCustomerLayout.setVisibility(View.VISIBLE);
                                ooaCustomerView.setText(requestJSONTwo.getString("ClockingRemarkCustomerName"));
                            }


                        } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("4")) {
                            attendanceDetailLayout.setVisibility(View.GONE);
                            attendanceRecordList.setVisibility(View.GONE);
                            requestDetailsList.setVisibility(View.GONE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.VISIBLE);

                            // Labels come from preferences when present, with the app's string
                            // resources as the fallback.
                            travelDateTitle.setText(appPrefs.getString("travel_date", appContext.getResources().getString(R.string.traveldate)));
                            travelFromTitle.setText(appPrefs.getString("travel_from", appContext.getResources().getString(R.string.travelfrom)));
                            travelToTitle.setText(appPrefs.getString("travel_to", appContext.getResources().getString(R.string.travelto)));
                            travelReasonTitle.setText(appPrefs.getString("remark", appContext.getResources().getString(R.string.remark)));

                            if (travelMapFragment != null) {
                                travelMapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap map) {
                                        googleMap = map;
                                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        mapReady = true;

                                        // All four coordinates default to 0. The markers are then
                                        // skipped if any of them is exactly 0, so a point on the
                                        // equator or the prime meridian also counts as missing.
                                        double fromLatitude = 0, fromLongitude = 0, toLatitude = 0, toLongitude = 0;
                                        try {
                                            fromLatitude = Double.parseDouble(requestJSONTwo.getString("travel_from_xlatitude"));
                                            fromLongitude = Double.parseDouble(requestJSONTwo.getString("travel_from_ylongitude"));
                                            toLatitude = Double.parseDouble(requestJSONTwo.getString("travel_to_xlatitude"));
                                            toLongitude = Double.parseDouble(requestJSONTwo.getString("travel_to_ylongitude"));
                                        } catch (JSONException e) {
                                            String errorMessage = e.getLocalizedMessage();
                                        }

                                        googleMap.clear();
                                        // Markers are drawn only when both points have coordinates
                                        if (fromLatitude != 0 && fromLongitude != 0 && toLatitude != 0 && toLongitude != 0) {
                                            final LatLng fromPosition = new LatLng(fromLatitude, fromLongitude);
                                            final LatLng toPosition = new LatLng(toLatitude, toLongitude);
                                            IconGenerator iconFactory = new IconGenerator(getActivity());
                                            iconFactory.setBackground(null);
                                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                            // markerFrom and markerTo hold only the pair from the
                                            // latest callback. Both are cleared here before they
                                            // are reassigned, so repeated callbacks do not pile up
                                            // references.
                                            if (markerFrom != null) {
                                                markerFrom.remove();
                                                markerFrom = null;
                                            }
                                            if (markerTo != null) {
                                                markerTo.remove();
                                                markerTo = null;
                                            }

                                            // One IconGenerator is shared by both markers. Its
                                            // content view is swapped before each makeIcon, and
                                            // each bitmap is taken right away, so each marker gets
                                            // its own layout.
                                            iconFactory.setContentView(inflater.inflate(R.layout.custom_marker_from, null, false));
                                            markerFrom = googleMap.addMarker(new MarkerOptions()
                                                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(appPrefs.getString("from", getResources().getString(R.string.from)))))
                                                    .position(fromPosition));
                                            iconFactory.setContentView(inflater.inflate(R.layout.custom_marker_to, null, false));
                                            markerTo = googleMap.addMarker(new MarkerOptions()
                                                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(appPrefs.getString("to", getResources().getString(R.string.to)))))
                                                    .position(toPosition));

                                            // The bounds cover exactly the two markers, so the
                                            // camera frames both points.
                                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                            builder.include(markerFrom.getPosition());
                                            builder.include(markerTo.getPosition());
                                            LatLngBounds bounds = builder.build();
                                            int width = getResources().getDisplayMetrics().widthPixels;
                                            int height = getResources().getDisplayMetrics().heightPixels;
                                            // Padding is 8% of the screen height in pixels. A
                                            // 2000-pixel-tall screen gives 160 pixels around the
                                            // two markers.
                                            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (height * 0.08));
                                            googleMap.moveCamera(cu);
                                        }

                                    }
                                });
                            }

                            final String fromLatitude = requestJSONTwo.getString("travel_from_xlatitude");
                            final String fromLongitude = requestJSONTwo.getString("travel_from_ylongitude");
                            final String toLatitude = requestJSONTwo.getString("travel_to_xlatitude");
                            final String toLongitude = requestJSONTwo.getString("travel_to_ylongitude");
                            travelFromAddressView.setText(requestJSONTwo.getString("travel_from_address"));
                            travelToAddressView.setText(requestJSONTwo.getString("travel_to_address"));
                            travelReasonView.setText(requestJSONTwo.getString("Reason"));

                            // The from and to addresses become tappable independently, each only
                            // when both of its own coordinates are non-empty and not "null".
                            if (fromLatitude.isEmpty() || fromLatitude.equalsIgnoreCase("null") || fromLongitude.isEmpty() || fromLongitude.equalsIgnoreCase("null")) {
                                travelFromAddressView.setClickable(false);
                                travelFromAddressView.setTextColor(appContext.getResources().getColor(R.color.text_grey));
                            } else {
                                travelFromAddressView.setClickable(true);
                                travelFromAddressView.setTextColor(appContext.getResources().getColor(R.color.user_blue));
                                travelFromAddressView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + fromLatitude + "," + fromLongitude));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                                            dialogHelper = new ClockingRemarkDialog(appContext);
                                            dialogHelper.showSingleButton(appPrefs.getString("error", appContext.getResources().getString(R.string.error)),
                                                    appPrefs.getString("nomapapp", appContext.getResources().getString(R.string.nomapapp)),
                                                    ClockingRemarkDialog.DEFAULT_ICON,
                                                    new ClockingRemarkDialog.ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            dialogHelper.dismiss();
                                                        }
                                                    });
                                        } else {
                                            appContext.startActivity(intent);
                                        }
                                    }
                                });
                            }
                            if (toLatitude.isEmpty() || toLatitude.equalsIgnoreCase("null") || toLongitude.isEmpty() || toLongitude.equalsIgnoreCase("null")) {
                                travelToAddressView.setClickable(false);
                                travelToAddressView.setTextColor(appContext.getResources().getColor(R.color.text_grey));
                            } else {
                                travelToAddressView.setClickable(true);
                                travelToAddressView.setTextColor(appContext.getResources().getColor(R.color.user_blue));
                                travelToAddressView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + toLatitude + "," + toLongitude));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                                            dialogHelper = new ClockingRemarkDialog(appContext);
                                            dialogHelper.showSingleButton(appPrefs.getString("error", appContext.getResources().getString(R.string.error)),
                                                    appPrefs.getString("nomapapp", appContext.getResources().getString(R.string.nomapapp)),
                                                    ClockingRemarkDialog.DEFAULT_ICON,
                                                    new ClockingRemarkDialog.ConfirmCallback() {
                                                        @Override
                                                        public void onConfirm() {
                                                            dialogHelper.dismiss();
                                                        }
                                                    });
                                        } else {
                                            appContext.startActivity(intent);
                                        }
                                    }
                                });
                            }

                            String travelFromDate, travelToDate;
                            // The date-only field is preferred. Otherwise the request timestamp is
                            // cut at the first space, so "yyyy-MM-dd HH:mm:ss" keeps only its date
                            // part; a value without a space is kept whole.
                            if (!requestJSONTwo.getString("FromDateOnly").equalsIgnoreCase("null") && !requestJSONTwo.getString("FromDateOnly").isEmpty()) {
                                travelFromDate = requestJSONTwo.getString("FromDateOnly");
                            } else {
                                // Request_DateFrom is used only when FromDateOnly is "null" or
                                // empty.
                                travelFromDate = requestJSONTwo.getString("Request_DateFrom").split(" ")[0];
                            }
                            if (!requestJSONTwo.getString("ToDateOnly").equalsIgnoreCase("null") && !requestJSONTwo.getString("ToDateOnly").isEmpty()) {
                                travelToDate = requestJSONTwo.getString("ToDateOnly");
                            } else {
                                travelToDate = requestJSONTwo.getString("Request_DateTo").split(" ")[0];
                            }

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            boolean isSameDate = false;
                            try {
                                Date fromDate = sdf.parse(travelFromDate);
                                Date toDate = sdf.parse(travelToDate);

                                Calendar fromCal = Calendar.getInstance();
                                Calendar toCal = Calendar.getInstance();
                                fromCal.setTime(fromDate);
                                toCal.setTime(toDate);
                                // The dates are compared by day of year plus year, which ignores
                                // time of day. Day 60 of one year and day 60 of the next differ by
                                // year. On a parse failure isSameDate stays false, and the range
                                // is shown.
                                int fromDay = fromCal.get(Calendar.DAY_OF_YEAR);
                                int fromYear = fromCal.get(Calendar.YEAR);
                                int toDay = toCal.get(Calendar.DAY_OF_YEAR);
                                int toYear = toCal.get(Calendar.YEAR);

                                if (fromDay == toDay && fromYear == toYear) {
                                    isSameDate = true;
                                } else {
                                    isSameDate = false;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Both dates are formatted with the same "date" preference value. "0"
                            // is the default when the preference is unset.
                            String travelFromText = LocalizedDateFormatter.convertFromIsoDate(travelFromDate, userPrefs.getString("date", "0"));
                            String travelToText = LocalizedDateFormatter.convertFromIsoDate(travelToDate, userPrefs.getString("date", "0"));

                            // The same day is shown once. Different days are shown as "from - to",
                            // both formatted with the "date" preference.
                            if (isSameDate) {
                                travelDateView.setText(travelFromText);
                            } else {
                                travelDateView.setText(travelFromText + " - " + travelToText);
                            }
                        }

                        boolean isApproverFirst = false, hasApproved = false;
                        // ApprovalType "0" is auto approval. No approver slot can then belong to
                        // this user, so both action sections are hidden in the else branch below.
                        if (!requestJSONTwo.getString("ApprovalType").equalsIgnoreCase("0")) {
                            approverAutoNo = "";
                            systemRoleApproverAutoNo = "";
                            String systemRoleID = userPrefs.getString("systemroleid", "");

                            // With a single request row, the approval-rule text is hidden.
                            if (requestArrayTwo.length() == 1) {
                                detailsView.setVisibility(View.GONE);
                            } else {
                                detailsView.setVisibility(View.VISIBLE);
                            }
                            // Every row is visited, including row 0. Each row is one approver slot
                            // with the request columns repeated.
                            for (int i = 0; i < requestArrayTwo.length(); i++) {
                                JSONObject summaryObjTwo = requestArrayTwo.getJSONObject(i);

                                // Once the request is past New and In Progress, every row with a
                                // non-empty Approver_AutoNo is listed, and no action slot is
                                // picked.
                                if (newLayout.getVisibility() != View.VISIBLE && inProgressLayout.getVisibility() != View.VISIBLE) {
                                    if (!summaryObjTwo.getString("Approver_AutoNo").isEmpty()) {
                                        DetailRecord approver = new DetailRecord();
                                        approver.autoNo = summaryObjTwo.getString("Auto_No");
                                        approver.requestStatus = summaryObjTwo.getString("RequestStatus");
                                        approver.approverName = summaryObjTwo.getString("Name");
                                        approver.gender = summaryObjTwo.getString("Gender");
                                        approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                        approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                        approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                        approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                        String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                        approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                        approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                        approver.roleName = summaryObjTwo.getString("SystemRole");
                                        approver.comment = summaryObjTwo.getString("Comment");
                                        approver.isDiscloseToApprover = summaryObjTwo.getString("IsDiscloseToApprover");
                                        approver.photoUrl = summaryObjTwo.getString("PhotoURL");
                                        String isSendNotify = summaryObjTwo.getString("IsSendNotification");
                                        approver.notifierName = summaryObjTwo.getString("Notifier Name");
                                        approver.description = summaryObjTwo.getString("Description");
                                        approver.notificationUid = summaryObjTwo.getString("Notification_UID");
                                        approver.notifyDateOnly = summaryObjTwo.getString("NotifyDateOnly");
                                        approver.notifyTimeOnly = summaryObjTwo.getString("NotifyTimeOnly");
                                        // RemainingBuzzCount must be numeric on every listed row,
                                        // or getInt aborts the render.
                                        approver.remainingBuzzCount = summaryObjTwo.getInt("RemainingBuzzCount");

                                        // An empty or "null" LastUpdate leaves the date and time
                                        // blank.
                                        if (!summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("") && !summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("null")) {
                                            // Compared as text, so toIsoDate must return the same
                                            // form as the stored currentserverdate (yyyy-MM-dd). A
                                            // match shows "today", and one day earlier shows
                                            // "yesterday".
                                            String approveDate = dateFormatter.formatIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
                                            String todayDate2 = userPrefs.getString("currentserverdate", "");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            Calendar calendar = Calendar.getInstance();
                                            try {
                                                // If the stored server date does not parse, the
                                                // calendar keeps the device's current time, and
                                                // "yesterday" is then computed from the device date.
                                                calendar.setTime(sdf.parse(todayDate2));
                                            } catch (ParseException e) {
                                                runCmd = e.getLocalizedMessage();
                                            }
                                            // Calendar.add rolls across month and year ends. The
                                            // first day of a month gives the last day of the month
                                            // before.
                                            calendar.add(Calendar.DATE, -1);
                                            String yesterdayDate = sdf.format(calendar.getTime());
                                            if (approveDate.equalsIgnoreCase(todayDate2)) {
                                                approver.lastUpdateDate = todayLabel;
                                            } else if (approveDate.equalsIgnoreCase(yesterdayDate)) {
                                                approver.lastUpdateDate = yesterdayLabel;
                                            } else {
                                                approver.lastUpdateDate = dateFormatter.getSlashDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                            }
                                            String[] lastUpdate = dateFormatter.formatTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                            approver.lastUpdateTime = lastUpdate[0];
                                            if (!lastUpdate[1].isEmpty()) {
                                                // The meridiem part is appended as splitTime
                                                // returned it, not mapped to amLabel or pmLabel as
                                                // the clocking time is.
                                                approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                            }
                                        } else {
                                            approver.lastUpdateDate = "";
                                            approver.lastUpdateTime = "";
                                        }

                                        approverGroups.add(approver);
                                    }
                                } else {
                                    // Builds the read-only approver list while the request is New
                                    // or In Progress. A row is listed when any of these holds: it
                                    // is this user's row and ApprovingStatus is not "0"; it
                                    // belongs to another user and has no system role; its system
                                    // role is set and differs from this user's; it has no user and
                                    // ApprovingStatus is not "0"; or the type is all-approvers and
                                    // IsAllowToRespond is not "true". Because && binds tighter
                                    // than ||, the last two clauses group as written above. The
                                    // row this user can still act on is not listed here; the two
                                    // checks below pick it up instead.
                                    if (!summaryObjTwo.getString("Approver_AutoNo").isEmpty() && ((summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && !summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0")) || (!summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase("null")) || (!summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", "")) && !summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase("null")) || summaryObjTwo.getString("Approver_UID").equalsIgnoreCase("null") && !summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") || summaryObjTwo.getString("ApprovalDetailType").equalsIgnoreCase("0") && !summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true"))) {
                                        DetailRecord approver = new DetailRecord();
                                        approver.autoNo = summaryObjTwo.getString("Auto_No");
                                        approver.requestStatus = summaryObjTwo.getString("RequestStatus");
                                        approver.approverName = summaryObjTwo.getString("Name");
                                        approver.gender = summaryObjTwo.getString("Gender");
                                        approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                        approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                        approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                        approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                        String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                        approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                        approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                        approver.roleName = summaryObjTwo.getString("SystemRole");
                                        approver.comment = summaryObjTwo.getString("Comment");
                                        approver.isDiscloseToApprover = summaryObjTwo.getString("IsDiscloseToApprover");
                                        approver.photoUrl = summaryObjTwo.getString("PhotoURL");
                                        String isSendNotify = summaryObjTwo.getString("IsSendNotification");
                                        approver.notifierName = summaryObjTwo.getString("Notifier Name");
                                        approver.description = summaryObjTwo.getString("Description");
                                        approver.notificationUid = summaryObjTwo.getString("Notification_UID");
                                        approver.notifyDateOnly = summaryObjTwo.getString("NotifyDateOnly");
                                        approver.notifyTimeOnly = summaryObjTwo.getString("NotifyTimeOnly");
                                        approver.remainingBuzzCount = summaryObjTwo.getInt("RemainingBuzzCount");

                                        if (!summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("") && !summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("null")) {
                                            String approveDate = dateFormatter.formatIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
                                            String todayDate2 = userPrefs.getString("currentserverdate", "");
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                            Calendar calendar = Calendar.getInstance();
                                            try {
                                                calendar.setTime(sdf.parse(todayDate2));
                                            } catch (ParseException e) {
                                                runCmd = e.getLocalizedMessage();
                                            }
                                            calendar.add(Calendar.DATE, -1);
                                            String yesterdayDate = sdf.format(calendar.getTime());
                                            if (approveDate.equalsIgnoreCase(todayDate2)) {
                                                approver.lastUpdateDate = todayLabel;
                                            } else if (approveDate.equalsIgnoreCase(yesterdayDate)) {
                                                approver.lastUpdateDate = yesterdayLabel;
                                            } else {
                                                approver.lastUpdateDate = dateFormatter.getSlashDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                            }
                                            String[] lastUpdate = dateFormatter.formatTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                            approver.lastUpdateTime = lastUpdate[0];
                                            if (!lastUpdate[1].isEmpty()) {
                                                approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                            }
                                        } else {
                                            approver.lastUpdateDate = "";
                                            approver.lastUpdateTime = "";
                                        }

                                        approverGroups.add(approver);
                                    }

                                    // Marks the slot this user can act on: their own row, still at
                                    // ApprovingStatus "0", with IsAllowToRespond "true". If
                                    // several rows match, the last one wins. A non-empty
                                    // approverAutoNo shows adminApproveLayout.
                                    if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true"))) {
                                        approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                    }
                                    // The equivalent rule for a slot assigned to a system role
                                    // (Approver_UID "null") matching this user's systemroleid. It
                                    // also sets the role name shown in that section.
                                    if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase("null") && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true")) && summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", ""))) {
                                        systemRoleApproverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                        systemRoleView.setText(summaryObjTwo.getString("SystemRole"));
                                    }

                                }

                                String zero = summaryObjTwo.getInt("Sequence") + " | " + summaryObjTwo.getString("Approver_UID") + " | " + userPrefs.getString("companyuserid", "");
                                // isApproverFirst is set when the Sequence 1 row belongs to this
                                // user or their system role. Sequence must be an int on every row,
                                // or getInt aborts the parse.
                                if (summaryObjTwo.getInt("Sequence") == 1 && (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) || summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", "")))) {
                                    isApproverFirst = true;
                                }

                                // hasApproved needs a non-auto approval whose detail type is not
                                // all-approvers, and either this user's or role's row has
                                // responded (ApprovingStatus not "0") or any row has RequestStatus
                                // "1". Once set it stays true for the rest of the loop.
                                if (!requestJSONTwo.getString("ApprovalType").equalsIgnoreCase("0") && !requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("0") && (((summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) || summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", ""))) && !summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0")) || summaryObjTwo.getString("RequestStatus").equalsIgnoreCase("1"))) {
                                    hasApproved = true;
                                }
                            }
                            // Shows this user's own approve/reject section only when the loop
                            // found a slot they can still act on.
                            if (!approverAutoNo.equalsIgnoreCase("")) {
                                adminApproveLayout.setVisibility(View.VISIBLE);
                            } else {
                                adminApproveLayout.setVisibility(View.GONE);
                            }

                            // Shows the system-role approve/reject section only when a role slot
                            // matching this user's role is still open.
                            if (!systemRoleApproverAutoNo.equalsIgnoreCase("")) {
                                adminApproveSystemRoleLayout.setVisibility(View.VISIBLE);
                            } else {
                                adminApproveSystemRoleLayout.setVisibility(View.GONE);
                            }

                            populateApprovers(approversListLayout, approverGroups);

                        } else {

                            // For auto approval the rule text stays visible, and the approver list
                            // is drawn from whatever rows were collected.
                            detailsView.setVisibility(View.VISIBLE);
                            adminApproveLayout.setVisibility(View.GONE);
                            adminApproveSystemRoleLayout.setVisibility(View.GONE);
                            populateApprovers(approversListLayout, approverGroups);
                        }

                        int cancelInvalid = requestJSONTwo.getInt("CancellationInvalid");
                        // The resubmit section is hidden for every status layout in this list.
                        // Only In Progress and Approved, or an unknown status whose layouts were
                        // left over, reach the checks below. Among those, CancellationInvalid 1
                        // hides it, auto approval (ApprovalType "0") shows it, the all-approvers
                        // type shows it only to the first approver in sequence, and other types
                        // show it only when hasApproved is set.
                        if(newLayout.getVisibility() == View.VISIBLE || pendingCancelLayout.getVisibility() == View.VISIBLE || cancellationLayout.getVisibility() == View.VISIBLE || withdrawLayout.getVisibility() == View.VISIBLE ||
                                rejectedLayout.getVisibility() == View.VISIBLE || invalidLayout.getVisibility() == View.VISIBLE || expiredLayout.getVisibility() == View.VISIBLE) {
                            resubmitLayout.setVisibility(View.GONE);
                        } else if(cancelInvalid == 1) {
                            resubmitLayout.setVisibility(View.GONE);
                        } else if (!requestJSONTwo.getString("ApprovalType").equalsIgnoreCase("0")) {
                            if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                if (isApproverFirst) {
                                    resubmitLayout.setVisibility(View.VISIBLE);
                                } else {
                                    resubmitLayout.setVisibility(View.GONE);
                                }
                            } else {
                                if (hasApproved) {
                                    resubmitLayout.setVisibility(View.VISIBLE);
                                } else {
                                    resubmitLayout.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            resubmitLayout.setVisibility(View.VISIBLE);
                        }

                        // Index 3 of the response is the cancellation array, and an empty one
                        // prints as "[]". This block runs after the resubmit decision above and
                        // can override it. With ApproverRequestStatus "null" it recomputes the
                        // rule without the status-layout and CancellationInvalid checks, so it can
                        // show a section the block above hid.
                        if (!fullResponse.getJSONArray(3).toString().equalsIgnoreCase("[]")) {
                            if (inProgressLayout.getVisibility() != View.VISIBLE) {
                                cancelDetailsLayout.setVisibility(View.VISIBLE);
                            } else {
                                cancelDetailsLayout.setVisibility(View.GONE);
                            }

                            // Row 0 of the cancellation array supplies the reason, both status
                            // codes and the approval type. Every row also carries approver columns
                            // for the loop below.
                            JSONArray summaryArray = fullResponse.getJSONArray(3); //Cancellation
                            JSONObject summaryObj = summaryArray.getJSONObject(0);
                            String category2;
                            // A "null" reason becomes "", which hides the reason row while the
                            // cancellation details stay visible.
                            if(summaryObj.getString("ReasonCancellation").equalsIgnoreCase("null")) {
                                category2 = "";
                            } else {
                                category2 = summaryObj.getString("ReasonCancellation");
                            }

                            cancelReasonView.setText(category2);
                            if(category2.equalsIgnoreCase("")) {
                                cancelReasonLayout.setVisibility(View.GONE);
                            } else {
                                cancelReasonLayout.setVisibility(View.VISIBLE);
                            }

                            String statusCode = summaryObj.getString("RequestStatus");
                            String statusCode2 = summaryObj.getString("ApproverRequestStatus");

                            if(statusCode2.equalsIgnoreCase("null")) {
                                if (!requestJSONTwo.getString("ApprovalType").equalsIgnoreCase("0")) {
                                    if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                        if (isApproverFirst) {
                                            resubmitLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            resubmitLayout.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (hasApproved) {
                                            resubmitLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            resubmitLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    resubmitLayout.setVisibility(View.VISIBLE);
                                }
                            } else if(statusCode2.equalsIgnoreCase("7") && statusCode.equalsIgnoreCase("1")) {
                                    resubmitLayout.setVisibility(View.GONE);
                            } else if(statusCode2.equalsIgnoreCase("7") && statusCode.equalsIgnoreCase("7")) {
                                resubmitLayout.setVisibility(View.GONE);
                            } else if(statusCode2.equalsIgnoreCase("8") && statusCode.equalsIgnoreCase("3")) {
                                resubmitLayout.setVisibility(View.GONE);
                            } else if(statusCode2.equalsIgnoreCase("8") && statusCode.equalsIgnoreCase("8")) {
                                resubmitLayout.setVisibility(View.GONE);
                            }

                            // A cancellation row with status "7" hides the original approvers
                            // list; any other status shows it.
                            if(statusCode.equalsIgnoreCase("7")) {
                                approverLayout.setVisibility(View.GONE);
                            } else {
                                approverLayout.setVisibility(View.VISIBLE);
                            }

                            // The cancellation heading reads the cancellation label in the
                            // Cancellation status. With no reason it reads the cancel-request
                            // label plus "approvers". Otherwise it reads "approvers" alone.
                            if(cancellationLayout.getVisibility() == View.VISIBLE) {
                                approversCancelView.setText(cancellationLabel);
                            } else if(category2.equalsIgnoreCase("")) {
                                approversCancelView.setText(cancelRequestLabel + " " + approversLabel);
                            } else {
                                approversCancelView.setText(approversLabel);
                            }
                            // An invalid cancellation shows exactly one of the two invalid
                            // notices: the plain one when no reason was given, and the request one
                            // when a reason exists.
                            if(summaryObj.getInt("CancellationInvalid") == 1) {
                                if(category2.equalsIgnoreCase("")) {
                                    cancelInvalidView.setVisibility(View.VISIBLE);
                                    cancelInvalidRequestView.setVisibility(View.GONE);
                                } else {
                                    cancelInvalidRequestView.setVisibility(View.VISIBLE);
                                    cancelInvalidView.setVisibility(View.GONE);
                                }
                            } else {
                                cancelInvalidRequestView.setVisibility(View.GONE);
                                cancelInvalidView.setVisibility(View.GONE);
                            }

                            // The same rule text as for the request, here built from the first
                            // cancellation row's own type and quantity.
                            if (!summaryObj.getString("ApprovalType").equalsIgnoreCase("0")) {
                                cancelApproverLayout.setVisibility(View.VISIBLE);
                                if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("2")) {
                                    approvalNote = appPrefs.getString("anyofthefollowing", getResources().getString(R.string.anyofthefollowing));
                                    approvalNote = approvalNote.replaceAll("\\\\n", "\\\n"); //get escaped
                                    approvalNote = approvalNote.replaceFirst("%@", summaryObj.getString("ApprovalQuantity"));
                                    approvalDetailTwoView.setText("(" + approvalNote + ")");
                                } else if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                    approvalDetailTwoView.setText("(" + sequentialLabel + ")");
                                } else if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("1")) {
                                    approvalDetailTwoView.setText("(" + anyApproverLabel + ")");
                                }
                            } else {
                                cancelApproverLayout.setVisibility(View.GONE);
                                approvalDetailTwoView.setText("(" + autoApprovedText + ")");
                            }

                            if (!summaryObj.getString("ApprovalType").equalsIgnoreCase("0")) {

                                approverAutoNo2 = "";
                                cancellationApproverAutoNo = "";
                                String systemRoleID = userPrefs.getString("systemroleid", "");
                                // With a single cancellation row, the rule text is hidden.
                                if (summaryArray.length() == 1) {
                                    approvalDetailTwoView.setVisibility(View.GONE);
                                } else {
                                    approvalDetailTwoView.setVisibility(View.VISIBLE);
                                }

                                int j;
                                for (j = 0; j < summaryArray.length(); j++) {
                                    JSONObject summaryObjTwo = summaryArray.getJSONObject(j);

                                    if (pendingCancelLayout.getVisibility() == View.VISIBLE) {
                                        // Uses the same filter as the request approver list, here
                                        // applied to the cancellation rows while the status is
                                        // pending cancellation (7) or approved pending
                                        // cancellation (8). The rows this user can act on are
                                        // collected into approverAutoNo2 and
                                        // cancellationApproverAutoNo below instead.
                                        if (!summaryObjTwo.getString("Approver_AutoNo").isEmpty() && ((summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && !summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0")) || (!summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase("null")) || (!summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", "")) && !summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase("null")) || summaryObjTwo.getString("Approver_UID").equalsIgnoreCase("null") && !summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") || summaryObjTwo.getString("ApprovalDetailType").equalsIgnoreCase("0") && !summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true"))) {
                                            DetailRecord approver = new DetailRecord();

                                            approver.autoNo = summaryObjTwo.getString("Auto_No");
                                            approver.requestStatus = summaryObjTwo.getString("RequestStatus");
                                            approver.approverName = summaryObjTwo.getString("Name");
                                            approver.gender = summaryObjTwo.getString("Gender");
                                            approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                            approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                            approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                            String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                            approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                            approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                            approver.roleName = summaryObjTwo.getString("SystemRole");
                                            approver.comment = summaryObjTwo.getString("Comment");
                                            approver.isDiscloseToApprover = summaryObjTwo.getString("IsDiscloseToApprover");
                                            approver.photoUrl = summaryObjTwo.getString("PhotoURL");
                                            String isSendNotify = summaryObjTwo.getString("IsSendNotification");
                                            approver.notifierName = summaryObjTwo.getString("Notifier Name");
                                            approver.description = summaryObjTwo.getString("Description");
                                            approver.notificationUid = summaryObjTwo.getString("Notification_UID");
                                            approver.notifyDateOnly = summaryObjTwo.getString("NotifyDateOnly");
                                            approver.notifyTimeOnly = summaryObjTwo.getString("NotifyTimeOnly");
                                            approver.remainingBuzzCount = summaryObjTwo.getInt("RemainingBuzzCount");

                                            if (!summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("") && !summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("null")) {
                                                String approveDate = dateFormatter.formatIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
                                                String todayDate2 = userPrefs.getString("currentserverdate", "");
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                Calendar calendar = Calendar.getInstance();
                                                try {
                                                    calendar.setTime(sdf.parse(todayDate2));
                                                } catch (ParseException e) {
                                                    runCmd = e.getLocalizedMessage();
                                                }
                                                calendar.add(Calendar.DATE, -1);
                                                String yesterdayDate = sdf.format(calendar.getTime());
                                                if (approveDate.equalsIgnoreCase(todayDate2)) {
                                                    approver.lastUpdateDate = todayLabel;
                                                } else if (approveDate.equalsIgnoreCase(yesterdayDate)) {
                                                    approver.lastUpdateDate = yesterdayLabel;
                                                } else {
                                                    approver.lastUpdateDate = dateFormatter.getSlashDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                                }
                                                String[] lastUpdate = dateFormatter.formatTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                                approver.lastUpdateTime = lastUpdate[0];
                                                if (!lastUpdate[1].isEmpty()) {
                                                    approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                                }
                                            } else {
                                                approver.lastUpdateDate = "";
                                                approver.lastUpdateTime = "";
                                            }

                                            cancellationGroups.add(approver);
                                        }

                                        // The same slot rule as for the request, applied to
                                        // cancellation rows. Its result shows or hides the
                                        // cancellation approve section below.
                                        if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true"))) {
                                            approverAutoNo2 = summaryObjTwo.getString("Approver_AutoNo");
                                        }
                                        if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase("null") && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true")) && summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", ""))) {
                                            cancellationApproverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            cancellationSystemRoleView.setText(summaryObjTwo.getString("SystemRole"));
                                        }

                                    } else {
                                        // Outside pending cancellation, every cancellation row
                                        // with a non-empty Approver_AutoNo is listed, and no
                                        // action slot is picked.
                                        if (!summaryObjTwo.getString("Approver_AutoNo").isEmpty()) {
                                            DetailRecord approver = new DetailRecord();

                                            approver.autoNo = summaryObjTwo.getString("Auto_No");
                                            approver.requestStatus = summaryObjTwo.getString("RequestStatus");
                                            approver.approverName = summaryObjTwo.getString("Name");
                                            approver.gender = summaryObjTwo.getString("Gender");
                                            approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                            approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                            approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                            String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                            approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                            approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                            approver.roleName = summaryObjTwo.getString("SystemRole");
                                            approver.comment = summaryObjTwo.getString("Comment");
                                            approver.isDiscloseToApprover = summaryObjTwo.getString("IsDiscloseToApprover");
                                            approver.photoUrl = summaryObjTwo.getString("PhotoURL");
                                            String isSendNotify = summaryObjTwo.getString("IsSendNotification");
                                            approver.notifierName = summaryObjTwo.getString("Notifier Name");
                                            approver.description = summaryObjTwo.getString("Description");
                                            approver.notificationUid = summaryObjTwo.getString("Notification_UID");
                                            approver.notifyDateOnly = summaryObjTwo.getString("NotifyDateOnly");
                                            approver.notifyTimeOnly = summaryObjTwo.getString("NotifyTimeOnly");
                                            approver.remainingBuzzCount = summaryObjTwo.getInt("RemainingBuzzCount");

                                            if (!summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("") && !summaryObjTwo.getString("LastUpdate").equalsIgnoreCase("null")) {
                                                String approveDate = dateFormatter.formatIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
                                                String todayDate2 = userPrefs.getString("currentserverdate", "");
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                Calendar calendar = Calendar.getInstance();
                                                try {
                                                    calendar.setTime(sdf.parse(todayDate2));
                                                } catch (ParseException e) {
                                                    runCmd = e.getLocalizedMessage();
                                                }
                                                calendar.add(Calendar.DATE, -1);
                                                String yesterdayDate = sdf.format(calendar.getTime());
                                                if (approveDate.equalsIgnoreCase(todayDate2)) {
                                                    approver.lastUpdateDate = todayLabel;
                                                } else if (approveDate.equalsIgnoreCase(yesterdayDate)) {
                                                    approver.lastUpdateDate = yesterdayLabel;
                                                } else {
                                                    approver.lastUpdateDate = dateFormatter.getSlashDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                                }
                                                String[] lastUpdate = dateFormatter.formatTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                                approver.lastUpdateTime = lastUpdate[0];
                                                if (!lastUpdate[1].isEmpty()) {
                                                    approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                                }
                                            } else {
                                                approver.lastUpdateDate = "";
                                                approver.lastUpdateTime = "";
                                            }

                                            cancellationGroups.add(approver);
                                        }
                                    }
                                }
                                // Shows this user's cancellation approve section only when an open
                                // cancellation slot of theirs was found.
                                if (!approverAutoNo2.equalsIgnoreCase("")) {
                                    adminApproveCancellationLayout.setVisibility(View.VISIBLE);
                                } else {
                                    adminApproveCancellationLayout.setVisibility(View.GONE);
                                }

                                // Shows the system-role cancellation section only when an open
                                // role slot matching this user's role was found.
                                if (!cancellationApproverAutoNo.equalsIgnoreCase("")) {
                                    adminApproveCancelSystemRoleLayout.setVisibility(View.VISIBLE);
                                } else {
                                    adminApproveCancelSystemRoleLayout.setVisibility(View.GONE);
                                }

                                populateApprovers(cancelApproversListLayout, cancellationGroups);

                            } else {

                                // For an auto-approved cancellation the rule text stays visible,
                                // and both cancellation action sections are hidden.
                                approvalDetailTwoView.setVisibility(View.VISIBLE);
                                adminApproveCancellationLayout.setVisibility(View.GONE);
                                adminApproveCancelSystemRoleLayout.setVisibility(View.GONE);
                                populateApprovers(cancelApproversListLayout, cancellationGroups);
                            }
                        } else {
                            // With no cancellation rows, the request's own ReasonCancellation
                            // decides whether cancellation details appear. "null" hides them,
                            // while an empty reason shows them with the reason row hidden.
                            if(!requestJSONTwo.getString("ReasonCancellation").equalsIgnoreCase("null")) {
                                if (inProgressLayout.getVisibility() != View.VISIBLE) {
                                    cancelDetailsLayout.setVisibility(View.VISIBLE);
                                } else {
                                    cancelDetailsLayout.setVisibility(View.GONE);
                                }

                                String category2 = requestJSONTwo.getString("ReasonCancellation");
                                cancelReasonView.setText(category2);
                                if (category2.equalsIgnoreCase("")) {
                                    cancelReasonLayout.setVisibility(View.GONE);
                                } else {
                                    cancelReasonLayout.setVisibility(View.VISIBLE);
                                }

                                if (!requestJSONTwo.getString("ApprovalType").equalsIgnoreCase("0")) {
                                    if (!fullResponse.getJSONArray(3).toString().equalsIgnoreCase("[]")) {
                                        cancelRequestUserView.setVisibility(View.GONE);
                                        cancelApproverLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        cancelRequestUserView.setVisibility(View.VISIBLE);
                                        cancelApproverLayout.setVisibility(View.GONE);
                                    }
                                    if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("2")) {
                                        approvalNote = appPrefs.getString("anyofthefollowing", getResources().getString(R.string.anyofthefollowing));
                                        approvalNote = approvalNote.replaceAll("\\\\n", "\\\n"); //get escaped
                                        approvalNote = approvalNote.replaceFirst("%@", requestJSONTwo.getString("ApprovalQuantity"));
                                        approvalDetailTwoView.setText("(" + approvalNote + ")");
                                    } else if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                        approvalDetailTwoView.setText("(" + sequentialLabel + ")");
                                    } else if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("1")) {
                                        approvalDetailTwoView.setText("(" + anyApproverLabel + ")");
                                    }
                                } else {
                                    cancelApproverLayout.setVisibility(View.GONE);
                                    approvalDetailTwoView.setText("(" + autoApprovedText + ")");
                                }

                                adminApproveCancellationLayout.setVisibility(View.GONE);
                                adminApproveCancelSystemRoleLayout.setVisibility(View.GONE);
                                // cancellationGroups is filled only in the branch above, so the
                                // list passed here is empty. No cancellation action section is
                                // offered.
                                populateApprovers(cancelApproversListLayout, cancellationGroups);
                            } else {
                                cancelDetailsLayout.setVisibility(View.GONE);
                            }
                        }


                        approvalContainer.setVisibility(View.GONE);
                        // After a successful render the request list container is hidden, and the
                        // menu icon becomes a back arrow.
                        updateActionIcon(0);
                        commentLayout.setVisibility(View.VISIBLE);
                        mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_back);

                        // After an approve action (isApproved), the flag is consumed. Paging and
                        // both filters are reset, every action button is restored to enabled at
                        // full opacity, and batch mode ends.
                        if (isApproved) {
                            isApproved = false;
                            pageIndex = 0;
                            isLoading = false;
                            statusButton.setText(statusLabel);
                            requestTypeButton.setText(requestTypeLabel);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(0);
                            approveButton.setEnabled(true);
                            approveButton.setAlpha(1.0f);
                            rejectButton.setEnabled(true);
                            rejectButton.setAlpha(1.0f);
                            approveButtonSystemRole.setEnabled(true);
                            approveButtonSystemRole.setAlpha(1.0f);
                            rejectButtonSystemRole.setEnabled(true);
                            rejectButtonSystemRole.setAlpha(1.0f);
                            actionButton.setEnabled(true);
                            actionButton.setAlpha(1.0f);
                            cancellationRejectButton.setEnabled(true);
                            cancellationRejectButton.setAlpha(1.0f);
                            approveButtonCancelSystemRole.setEnabled(true);
                            approveButtonCancelSystemRole.setAlpha(1.0f);
                            cancelButton.setEnabled(true);
                            cancelButton.setAlpha(1.0f);
                            fetchRequestPage();
                        } else if (isCancelConfirmed) {
                            isCancelConfirmed = false;
                            pageIndex = 0;
                            isLoading = false;
                            statusButton.setText(statusLabel);
                            requestTypeButton.setText(requestTypeLabel);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(0);
                            fetchRequestPage();
                        } else {
                            setLoading(false);
                        }


                    } catch (JSONException e) {
                        String errorMessage = e.getLocalizedMessage();
                    }

                    // Runs after both a full parse and a JSONException, so the loading state is
                    // cleared even when rendering stopped partway. The screen then shows whatever
                    // was set before the failing key.
                    setLoading(false);
                }

                @Override
                public void onCancel() {
                    // A cancelled request only clears the loading state; the views keep the
                    // previous request's content.
                    setLoading(false);
                }

                @Override
                public void onError(String error) {
                    // On a transport error the loading state is cleared and a retry dialog offers
                    // to load the same request again.
                    setLoading(false);
                    dialogHelper.showRetryDialog(timeoutTitle,timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            loadRequest(approvalKey, requestTypeName);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                        }
                    });
                }
            });
        } catch (JSONException e) {
            String errorMessage6 = e.getLocalizedMessage();
        }
    }



    private Button approvalActionButton;
    private String selectedAutoNos;
    private String approvalComment;

    public static boolean hasCheckedItems = false;
    private String pendingCode;

    private String buzzMessage;

    public void setBatchModeVisible(boolean show) {
        if (show) {
            batchLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setCheckable(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            batchLayout.setVisibility(View.GONE);
            selectAllCheckBox.setChecked(false);
            if (adapter != null) {
                adapter.setCheckable(false);
                adapter.notifyDataSetChanged();
            }
            updateSelection(false);
        }
    }

    /**
     * Returns whether any item is approvable (flag "1") while the list container is shown. It does
     * not check whether any item is ticked. It also recounts selectableCount, which
     * updateSelection compares against. For example, 5 items with 3 approvable and 2 ticked give
     * selectableCount 3, untick select-all, and return true.
     */
    public boolean hasCheckedItems() {
        selectableCount = 0;
        boolean hasChecked = false;

        for (int i = 0; i < approvalItems2.size(); i++) {
            if (approvalItems2.get(i).pending.equals("1")) {
                ++selectableCount;
                hasChecked = true;
            }
        }

        if (approvalContainer.getVisibility() == View.VISIBLE) {
            if (selectedCount != 0 && selectedCount != selectableCount) {
                selectAllCheckBox.setChecked(false);
            }
            return hasChecked;
        }
        return false;
    }

    /**
     * A value of 0 keeps the current icon and tag. Image and tag are set together because later
     * checks cast the tag to Integer.
     */
    public void updateActionIcon(int iconRes) {
        if (iconRes != 0) {
            MainActivity.contentOptionButton.setImageResource(iconRes);
            MainActivity.contentOptionButton.setTag(iconRes);
        }
        // Showing the batch icon means batch mode has ended.
        if (iconRes == batchIconRes) {
            isBatchMode = false;
        }

        hasCheckedItems = hasCheckedItems();

        if (hasCheckedItems) {
            MainActivity.contentOptionButton.setVisibility(View.VISIBLE);
            MainActivity.contentOptionButton.setClickable(true);
            MainActivity.contentOptionButton.setEnabled(true);
            MainActivity.contentOptionButton.setAlpha(1.0f);
            // The save icon means batch mode is active, so the menu icon becomes an exit icon.
            if (((Integer) MainActivity.contentOptionButton.getTag()).intValue() == saveIcon) {
                mainActivity.contentMenuIcon.setImageResource(exitIcon);
            } else {
                this.mainActivity.contentMenuIcon.setImageResource(menuIcon);
            }
        } else {
            MainActivity.contentOptionButton.setVisibility(View.GONE);
            this.mainActivity.contentMenuIcon.setImageResource(menuIcon);
        }
    }

    /**
     * Back closes things in order: the detail view first, then batch mode, then the activity's own
     * back handling.
     */
    public void handleBack() {
        if (commentLayout.getVisibility() == View.VISIBLE) {
            commentLayout.setVisibility(View.GONE);
            approvalContainer.setVisibility(View.VISIBLE);
            mainActivity.contentMenuIcon.setImageResource(R.drawable.ic_menu);
            mainActivity.contentTitleView.setText(appPrefs.getString("approval", getResources().getString(R.string.requestapproval)));
            updateActionIcon(0);
        } else {
            if (MainActivity.contentOptionButton.getVisibility() == View.VISIBLE
                    && ((Integer) MainActivity.contentOptionButton.getTag()).intValue() == saveIcon) {
                // The batch icon is restored before the batch layout is hidden.
                // setBatchModeVisible(false) then clears every tick through
                // updateSelection(false).
                updateActionIcon(batchIconRes);
                setBatchModeVisible(false);
            } else {
                mainActivity.handleBack();
            }
        }
    }

    /**
     * The first press, on the batch icon, enters batch mode. A press on the save icon submits the
     * selection, or warns when nothing is selected.
     */
    public void onApproveClicked() {

        if (((Integer) MainActivity.contentOptionButton.getTag()).intValue() == batchIconRes) {
            MainActivity.contentOptionButton.setImageResource(saveIcon);
            MainActivity.contentOptionButton.setTag(saveIcon);
            mainActivity.contentMenuIcon.setImageResource(exitIcon);
            setBatchModeVisible(true);
            isBatchMode = true;
        } else {
            if (selectedAutoNos.equals("") && selectedAutoNos != null) {
                dialogHelper.showConfirmDialog(alertTitle, noRequestMsg,
                        ClockingRemarkDialog.DEFAULT_ICON,
                        new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });
            } else {
                dialogHelper.showRemarkDialog(batchApprovalTitle, batchApprovalMessage,
                        commentHint, ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.OnTextSubmitListener() {
                    @Override
                    public void onRemarkSubmit(String remark) {
                        dialogHelper.dismiss();
                        // Stored in a field because submitBatchApproval reads the comment from
                        // there.
                        approvalComment = remark;
                        submitBatchApproval();
                    }
                });
            }
        }
    }

    /**
     * A null argument keeps every item's checked flag and only recomputes the summary. True or
     * false is applied to approvable items only. Ticked autoNos are joined with ", ", so items 12
     * and 15 give "12, 15" and selectedCount 2.
     */
    public void updateSelection(Boolean checked) {
        selectedAutoNos = "";
        selectedCount = 0;

        for (int i = 0; i < approvalItems2.size(); i++) {
            if (checked != null && approvalItems2.get(i).pending.equals("1")) {
                approvalItems2.get(i).checked = checked.booleanValue();
            }

            if (approvalItems2.get(i).checked) {
                if (!selectedAutoNos.equals("")) {
                    selectedAutoNos += ", ";
                }
                selectedAutoNos += approvalItems2.get(i).autoNo;
                selectedCount++;
            }
        }

        // Uses selectableCount from the last hasCheckedItems call, so that call must come first
        // for the count to be current.
        if (selectedCount == selectableCount) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }

        String msg = selectableCount + "/" + approvalItems2.size() + "selected : " + selectedAutoNos;
    }

    /**
     * Sends the credentials, the comma-separated autoNos and the comment to
     * ApprovalV2/BatchApprove. On success it resets paging, the filter labels and the stored
     * filter positions, then refreshes. A failed response or an error goes to retryAfterError with
     * the endpoint name. A cancel only stops the loading state.
     */
    public void submitBatchApproval() {
        JSONObject json = new JSONObject();
        new ClockingHelper(getActivity());

        try {
            json.put("Username", username);
            json.put("MD5Password", md5Password);
            json.put("MultipleAutoNo", selectedAutoNos);
            json.put("Comment", approvalComment);

            String jsonData = json.toString();

            // Uses the host activity's UI thread for the view change, so the fragment must be
            // attached here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loading indicator is shown only for the first page when no other request
                    // is pending.
                    if (pageIndex == 0 && !hasPendingRequest) {
                        setLoading(true);
                    }
                }
            });

            apiClient.sendRequest(jsonData,
                    "ApprovalV2/BatchApprove", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        boolean isSuccess = responseJson.getBoolean("IsSuccess");
                        if (isSuccess) {
                            pageIndex = 0;
                            isLoading = false;
                            statusButton.setText(statusLabel);
                            requestTypeButton.setText(requestTypeLabel);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(0);
                            // A value of -1 marks no filter chosen, matching the reset in
                            // onCreateView.
                            userPrefs.edit().putInt("selectedposition", -1).apply();
                            userPrefs.edit().putInt("approvaltypeselectedposition", -1).apply();
                            fetchRequestPage();
                        } else {
                            retryAfterError("ApprovalV2/BatchApprove");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String errorMsg) {
                    retryAfterError("ApprovalV2/BatchApprove");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Called when the checkbox of the item at the given position is toggled.
    @Override
    public void onViewScrolled(View view, View target, int position, int extra) {
        boolean isChecked = ((CheckBox) view).isChecked();

        if (approvalItems2 != null) {
            approvalItems2.get(position).checked = isChecked;
        }

        // Passing null keeps the flag just stored for this position instead of overwriting every
        // approvable item.
        updateSelection(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_requestapproval, container, false);
        listener = this;
        initialize();
        dateFormatter = new LocalizedDateFormatter(getActivity());
        // Each new view starts with both stored filter positions cleared.
        userPrefs.edit().putInt("selectedposition", -1).apply();
        userPrefs.edit().putInt("approvaltypeselectedposition", -1).apply();
        return rootView;
    }

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;
        googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        googleMap.clear();
    }

    public void showBuzzing(DetailRecord record) {
        buzzRecord = record;

        // A message with a count holds two %@ placeholders: first the name, then the count. The
        // final-buzz message holds only the name.
        if (record.remainingBuzzCount > 1) {
            buzzMessage = appPrefs.getString("msg_buzzing",
                    getResources().getString(R.string.msg_buzzing));
            // The regex matches a literal backslash followed by n, and the replacement yields a
            // real newline. So a "\n" typed into the stored text becomes a line break in the
            // dialog.
            buzzMessage = buzzMessage.replaceAll("\\\\n", "\\\n");
        } else {
            buzzMessage = appPrefs.getString("msg_finalbuzzing",
                    getResources().getString(R.string.msg_finalbuzzing));
            buzzMessage = buzzMessage.replaceAll("\\\\n", "\\\n");
        }

        // The text "null" counts as missing. The name falls back from approverName to roleName to
        // description and goes in as coloured HTML markup.
        if (record.approverName.equalsIgnoreCase("null")) {
            if (record.roleName.equalsIgnoreCase("null")) {
                buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.description + "</font>");
            } else {
                buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.roleName + "</font>");
            }
        } else {
            buzzMessage = buzzMessage.replaceFirst("%@", " <font color='#007AFF'>" + record.approverName + "</font>");
        }

        if (record.remainingBuzzCount > 1) {
            // The name already took the first %@, so this fills the second one. For example,
            // remainingBuzzCount 3 gives "3".
            buzzMessage = buzzMessage.replaceFirst("%@", String.valueOf(record.remainingBuzzCount));
        }

        dialogHelper.showChoiceDialog(confirmationTitle, buzzMessage,
                ClockingRemarkDialog.TYPE_YES_NO,
                new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                notifyApprover();
                dialogHelper.dismiss();
            }

            @Override
            public void onNegative() {
                dialogHelper.dismiss();
            }
        });
    }


    /**
     * This field is static, so every instance shares it, and it is read by the click listeners
     * that hide the keyboard.
     */
    private static Context context;
    private String approved;
    private LinearLayout approverApproveCancellationLayout;
    private String expired;
    private LinearLayout approverApproveCancellationSystemRoleLayout;
    private TextView travelDateLabel;
    private TextView travelFromLabel;
    private String inProgress;
    private TextView requestDetailsTitleView;
    private TextView travelToLabel;
    private List<DetailRecord> approversListItems;
    private TextView approverTextView;
    private TextView travelReasonLabel;
    private List<DetailRecord> attendanceRecordItems;
    private TextView detailsTextView;
    private TextView travelDateValue;
    private String rejected;
    private List<DetailRecord> cancelApproversListItemsTT;
    private TextView travelFromValue;
    private String withdraw;
    private TextView youTextViewSystemRole;
    private TextView travelToValue;
    private TextView approvedTextView;
    private TextView travelReasonValue;
    private TextView expiredTextView;
    private TextView inProgressTextView;
    private TextView rejectedTextView;
    private TextView newTextView;
    private TextView withdrawTextView;
    private ArrayList<DashboardRecord> dashboardRecordsList;
    private String rejectCodeStatus1;
    private TextView onlyDiscloseTextView;
    private TextView onlyDiscloseSystemRoleTextView;
    private String invalid;
    private LinearLayout cancellationStatusLayout;
    private TextView invalidTextView;
    private LinearLayout cancellationBatchLayout;
    private TextView requestDateTextView;
    private LinearLayout pendingCancellationLayout;
    private TextView scheduleNoTextView;
    private TextView cancellationApproverTextView;
    private LinearLayout approversDetailsLayout;
    private TextView cancellationDetailsTextView;
    private TextView cancellationTextView;
    private TextView pendingCancellationTextView;
    private TextView cancellationReasonTextView;
    private SharedPreferences pref_user_credit;
    private TextView cancellationRequestTextView;
    private SharedPreferences pref;
    private String requestType;
    private TextView youCancellationView;
    private TextView tvYouCancellationSystemRole;
    private TextView charCountCancellationView;
    private TextView onlyDiscloseCancellationTextView;
    private String pendingCancellation;
    private Button cancelButtonCancelSystemRole;
    private TextView onlyDiscloseCancelSystemRoleTextView;
    private TextView cancellationInvalidTextView;
    private String cancellation;
    private TextView cancellationDetailedInvalidTextView;
    private String resubmit;
    private TextView cancellationUserInvalidTextView;
    private String cancelRequestUserValueName;
    private SwitchCompat onlyDiscloseSystemRoleSwitch;
    private TextView attendanceRecordTitleView;
    private String cancellationRequest;
    private SwitchCompat onlyDiscloseCancellationSwitch;
    private String cancelRequestUserValue;
    private SwitchCompat onlyDiscloseCancelSystemRoleSwitch;
    private String attdDetail;
    private ProgressBar userPhotoProgress;
    private String strcharCountTemplate;
    private ProgressBar approverPhotoProgress;
    private String comment;
    private ProgressBar approverPhotoProgressSystemRole;
    private ProgressBar userPhotoCancellationProgress;
    private ProgressBar userPhotoCancellationSystemRoleProgress;
    private String rejectCodeStatus0;
    private ImageView profilePhotoView;
    private LinearLayout travelMapLayout;
    private String onlyDisclose;
    private ImageView approverPhotoView;
    private String viewRequestDetails;
    private ImageView profilePhotoCancellationView;
    private String details;
    private LinearLayout approveLayout;
    private EditText commentEditSystemRole;
    private String newRequest;
    private LinearLayout approveLayoutSystemRole;
    private String requestStatus;

    // Binds the request detail views and wires their listeners; statusCode selects the visible status section.
    // Nothing calls it: setupViews binds the same views (and loadRequest shows the status section).
    private void bindRequestView(View view, final String statusCode) {
        requestStatusLayout = view.findViewById(R.id.ll_viewrequeststatus);
        requestStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the static context field, so it must be set before any of these listeners
                // fire. Tapping the section only dismisses the soft keyboard.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        requestDetailsLayout = view.findViewById(R.id.ll_viewrequestdetails);
        requestDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        requestDetailsTitleView = view.findViewById(R.id.tv_requestdetails);
        requestDetailsTitleView.setText(viewRequestDetails);
        attendanceDetailLayout = view.findViewById(R.id.ll_attendancedetail);
        attendanceRecordTitleView = view.findViewById(R.id.tv_attendanceRecord);
        attendanceRecordTitleView.setText(attdDetail);

        requestDateTextView = view.findViewById(R.id.tv_requestdate);
        scheduleNoTextView = view.findViewById(R.id.tv_schedule_no);
        // Request date and schedule number start hidden and are shown only if later code sets them
        // visible.
        requestDateTextView.setVisibility(View.GONE);
        scheduleNoTextView.setVisibility(View.GONE);

        approvedLayout = view.findViewById(R.id.ll_approved);
        expiredLayout = view.findViewById(R.id.ll_expired);
        rejectedLayout = view.findViewById(R.id.ll_rejected);
        inProgressLayout = view.findViewById(R.id.ll_inprogress);
        newLayout = view.findViewById(R.id.ll_new);
        withdrawLayout = view.findViewById(R.id.ll_withdraw);
        invalidLayout = view.findViewById(R.id.ll_invalid);
        cancellationStatusLayout = view.findViewById(R.id.ll_cancellation);
        pendingCancellationLayout = view.findViewById(R.id.ll_pendingcancellation);


        approvedTextView = view.findViewById(R.id.tv_approved);
        approvedTextView.setText(approved);
        expiredTextView = view.findViewById(R.id.tv_expired);
        expiredTextView.setText(expired);
        rejectedTextView = view.findViewById(R.id.tv_rejected);
        rejectedTextView.setText(rejected);
        inProgressTextView = view.findViewById(R.id.tv_inprogress);
        inProgressTextView.setText(inProgress);
        newTextView = view.findViewById(R.id.tv_new);
        newTextView.setText(newRequest);
        withdrawTextView = view.findViewById(R.id.tv_withdraw);
        withdrawTextView.setText(withdraw);
        invalidTextView = view.findViewById(R.id.tv_invalid);
        invalidTextView.setText(invalid);
        cancellationTextView = view.findViewById(R.id.tv_cancellation);
        cancellationTextView.setText(cancellation);
        pendingCancellationTextView = view.findViewById(R.id.tv_pendingcancellation);
        pendingCancellationTextView.setText(pendingCancellation);


        resubmitLayout = view.findViewById(R.id.ll_btnresubmit);
        resubmitButton = view.findViewById(R.id.btn_resubmit);
        resubmitButton.setText(resubmit);

        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored text falls back to the bundled string resource. Both placeholders are
                // replaced literally, at every occurrence, by String.replace.
                cancelRequestUserValueName = pref_user_credit.getString("msg_cancel_request_user", getResources().getString(R.string.msg_cancel_request_user));
                cancelRequestUserValueName = cancelRequestUserValueName.replace("%@",mainActivity.contentTitleView.getText().toString());
                // The user's name is wrapped in a font tag, so the dialog is expected to render
                // this message as HTML.
                cancelRequestUserValueName = cancelRequestUserValueName.replace("%?","<font color = '#007AFF'>"+userFullNameView.getText().toString()+"</font>");

                dialogHelper.showReasonDialog(
                        resubmit,
                        cancelRequestUserValueName,
                        ClockingRemarkDialog.TYPE_YES_NO,
                        true,
                        new ClockingRemarkDialog.ReasonDialogListener() {
                            @Override
                            public void onSubmit(String reason, boolean onlyDisclose) {
                                String onlyDiscloseValue = onlyDisclose ? "1" : "0";
                                submitCancelRequest(reason, onlyDiscloseValue);

                                dialogHelper.dismiss();
                            }

                            @Override
                            public void onCancel4() {
                                dialogHelper.dismiss();
                            }
                        }
                );
            }
        });

        profilePhotoView = view.findViewById(R.id.userphoto);
        userPhotoProgress = view.findViewById(R.id.userphoto_pb);
        userPhotoProgress.setVisibility(View.VISIBLE);
        // The profile photo starts as the default image with its spinner visible until a load
        // finishes.
        profilePhotoView.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));

        userFullNameView = view.findViewById(R.id.tv_userfullname);
        userDepartmentView = view.findViewById(R.id.tv_userdepartment);

        approverTextView = view.findViewById(R.id.tv_approvers);
        approverTextView.setText(approversLabel);
        detailsTextView = view.findViewById(R.id.tv_details);

        approveLayout = view.findViewById(R.id.v_admin_approve);
        approverPhotoView = approveLayout.findViewById(R.id.userphoto);
        approverPhotoProgress = approveLayout.findViewById(R.id.userphoto_pb);

        String photoUrl = pref.getString("photourl", "");
        // The value counts as absent if it is empty or the literal text "null", compared
        // case-insensitively. In that case the default no-photo image is shown and the spinner is
        // hidden.
        if (!photoUrl.isEmpty() && !photoUrl.equalsIgnoreCase("null")) {
            if ((Build.VERSION.SDK_INT >= 23)) {
                // The direct ImageLoadTask download runs when WRITE_EXTERNAL_STORAGE is not
                // granted. When it is granted, or below API 23, ImageLoader2 is used with the
                // stored gender instead.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // ImageLoadTask always shows its bitmap in profilePhotoView and hides
                    // userPhotoProgress, whichever panel started it. The approverPhotoView and
                    // approverPhotoProgress views are not touched on this path.
                    ImageLoadTask loadTask = new ImageLoadTask();
                    loadTask.execute(photoUrl);

                } else {
                    ImageLoader2 loader = new ImageLoader2(context);
                    loader.displayImageResetDefault(photoUrl, approverPhotoView, approverPhotoProgress, pref.getString("gender", ""));
                }
            } else {
                ImageLoader2 loader = new ImageLoader2(context);
                loader.displayImageResetDefault(photoUrl, approverPhotoView, approverPhotoProgress, pref.getString("gender", "") );
            }
        }else{
            approverPhotoProgress.setVisibility(View.GONE);
            approverPhotoView.setImageResource(R.drawable.default_nophoto);
        }
        youView = approveLayout.findViewById(R.id.tv_you);
        youView.setText(pref_user_credit.getString("you", context.getResources().getString(R.string.you)));
        commentEdit = approveLayout.findViewById(R.id.et_comment);
        commentEdit.setHint(comment);
        charCountView = approveLayout.findViewById(R.id.tv_charactercount_comment);
        // The first placeholder takes the current comment length and the second takes
        // maxCommentLength. Both replacements are regex-based but insert only digits.
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        // This runs before any watcher is attached, so the counter starts from the field's text at
        // bind time.
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(commentEdit.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountView.setText(strcharCountTemplate);

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                // This loop scans from the end so that deleting a character never shifts an index
                // it has yet to visit. For "a\nb\n", index 3 is removed first, then index 1,
                // leaving "ab".
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        // Editing inside afterTextChanged re-enters every watcher on this field.
                        // The counter watcher below therefore runs again and shows the length
                        // after stripping.
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This watcher is registered after the newline stripper. Its onTextChanged may first see
        // text that still holds a newline, but the re-entry from the stripper corrects the count.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The template is rebuilt on every change because the two replaceFirst calls below
                // consume its placeholders. For example, 12 characters with maxCommentLength 250
                // gives "12/250".
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountView.setText(strcharCountTemplate);
                charCountView.invalidate();

                // Text that is only whitespace counts as 0. Otherwise the full length, including
                // surrounding spaces, is kept: "  ok " gives 5 and "   " gives 0.
                if(commentEdit.getText().toString().trim().length() > 0){
                    approvalCommentLength = s.length();
                }else{
                    approvalCommentLength = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The hard cap is this LengthFilter's 250 characters, independent of maxCommentLength,
        // which only feeds the counter's denominator. Setting filters replaces any filters the
        // layout declared.
        commentEdit.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseTextView = approveLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseTextView.setText(onlyDisclose);
        onlyDiscloseSwitch = approveLayout.findViewById(R.id.switch_only_disclose);
        // The switch is reset before its listener is attached, so no callback fires here. This is
        // why the tint is refreshed explicitly on the next line.
        onlyDiscloseSwitch.setChecked(false);
        updateSwitchTint("only_disclose");
        // The tint is refreshed on every toggle. The key string names which of the four
        // only-disclose switches to restyle.
        onlyDiscloseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose");
            }
        });

        // Each label starts with an HTML entity that Html.fromHtml turns into a symbol, followed
        // by the localized text or the bundled default. The same two strings are reused for all
        // four approve/reject button pairs.
        String ab = "&check; "+ pref_user_credit.getString("approve", getResources().getString(R.string.approve));
        approveButton = approveLayout.findViewById(R.id.btn_approve);
        approveButton.setText(Html.fromHtml(ab));
        String db = "&#10008; "+ pref_user_credit.getString("reject", getResources().getString(R.string.reject));
        rejectButton = approveLayout.findViewById(R.id.btn_reject);
        rejectButton.setText(Html.fromHtml(db));

        approveButton.setEnabled(true);
        approveButton.setAlpha(1f);
        rejectButton.setEnabled(true);
        rejectButton.setAlpha(1f);

        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                // approveStatus selects the confirmation text and is compared case-insensitively.
                // Any value other than "0", "1", "3" or "4", including "2", leaves the message
                // empty. A null approveStatus throws here.
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = ooacConfirmApproveText;
                }

                // Both buttons are disabled before the dialog opens, so a second tap cannot open
                // another confirmation. Only onCancel2 re-enables them. After onPositive they stay
                // disabled while the submission runs.
                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5f);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // "1" submits an approval and "2" a rejection. "isUser" marks the personal
                        // approver panel, as opposed to "isSystemRole" below.
                        submitApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1f);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = ooacConfirmRejectText;
                }

                approveButton.setEnabled(false);
                approveButton.setAlpha(0.5f);
                rejectButton.setEnabled(false);
                rejectButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButton.setEnabled(true);
                        approveButton.setAlpha(1f);
                        rejectButton.setEnabled(true);
                        rejectButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // The system-role panel loads no photo: its spinner is hidden at once and its photo view
        // is left as the layout defines it. Its "you" label is bound but never given text here.
        approveLayoutSystemRole = view.findViewById(R.id.v_admin_approve_systemrole);
        ImageView approverPhotoViewSystemRole = approveLayoutSystemRole.findViewById(R.id.userphoto);
        approverPhotoProgressSystemRole = approveLayoutSystemRole.findViewById(R.id.userphoto_pb);
        approverPhotoProgressSystemRole.setVisibility(View.GONE);

        youTextViewSystemRole = approveLayoutSystemRole.findViewById(R.id.tv_you);
        commentEditSystemRole = approveLayoutSystemRole.findViewById(R.id.et_comment);
        commentEditSystemRole.setHint(comment);
        charCountSystemRoleView = approveLayoutSystemRole.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(commentEditSystemRole.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountSystemRoleView.setText(strcharCountTemplate);

        commentEditSystemRole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This is the same counter logic as the approver comment, but the length goes to
        // commentLengthSystemRole.
        commentEditSystemRole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountSystemRoleView.setText(strcharCountTemplate);
                charCountSystemRoleView.invalidate();

                if(commentEditSystemRole.getText().toString().trim().length() > 0){
                    commentLengthSystemRole = s.length();
                }else{
                    commentLengthSystemRole = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentEditSystemRole.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseSystemRoleTextView = approveLayoutSystemRole.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseSystemRoleTextView.setText(onlyDisclose);
        onlyDiscloseSystemRoleSwitch = approveLayoutSystemRole.findViewById(R.id.switch_only_disclose);
        onlyDiscloseSystemRoleSwitch.setChecked(false);
        updateSwitchTint("only_disclose_systemrole");
        onlyDiscloseSystemRoleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_systemrole");
            }
        });

        approveButtonSystemRole = approveLayoutSystemRole.findViewById(R.id.btn_approve);
        approveButtonSystemRole.setText(Html.fromHtml(ab));
        rejectButtonSystemRole = approveLayoutSystemRole.findViewById(R.id.btn_reject);
        rejectButtonSystemRole.setText(Html.fromHtml(db));

        approveButtonSystemRole.setEnabled(true);
        approveButtonSystemRole.setAlpha(1f);
        rejectButtonSystemRole.setEnabled(true);
        rejectButtonSystemRole.setAlpha(1f);

        approveButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = ooacConfirmApproveText;
                }

                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5f);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // The system-role approval uses the same status-to-message mapping as the
                        // user panel but submits with the "isSystemRole" tag.
                        submitApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1f);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        rejectButtonSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = ooacConfirmRejectText;
                }

                approveButtonSystemRole.setEnabled(false);
                approveButtonSystemRole.setAlpha(0.5f);
                rejectButtonSystemRole.setEnabled(false);
                rejectButtonSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonSystemRole.setEnabled(true);
                        approveButtonSystemRole.setAlpha(1f);
                        rejectButtonSystemRole.setEnabled(true);
                        rejectButtonSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // Tapping a request detail row only hides the keyboard.
        requestDetailsList = view.findViewById(R.id.lv_requestdetails);
        requestDetailsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(itemView.getWindowToken(), 0);
            }
        });

        // These lists are recreated on every bind, dropping any items from an earlier bind.
        approversListItems = new ArrayList<>();

        attendanceRecordList = (RecyclerView) view.findViewById(R.id.lv_attendanceRecord);
        attendanceRecordItems = new ArrayList<>();

        approversListLayout = view.findViewById(R.id.ll_approverslist);
        cancelApproversListLayout = view.findViewById(R.id.ll_cancellationapproverslist);
        approversDetailsLayout = view.findViewById(R.id.ll_approversdetails);
        cancellationLayout = view.findViewById(R.id.ll_cancellationreason);
        cancelDetailsLayout = view.findViewById(R.id.ll_cancellationapproversdetails);
        cancellationBatchLayout = view.findViewById(R.id.ll_cancellationdetails);

        cancellationRequestTextView = view.findViewById(R.id.tv_cancellationrequest);
        cancellationRequestTextView.setText(cancellationRequest);
        cancellationReasonTextView = view.findViewById(R.id.tv_reason_cancellation);
        cancellationApproverTextView = view.findViewById(R.id.tv_approvers_cancellation);
        cancellationApproverTextView.setText(approversLabel);
        cancellationDetailsTextView = view.findViewById(R.id.tv_details_cancellation);
        cancellationInvalidTextView = view.findViewById(R.id.tv_cancellation_invalid);
        // The invalid markers get a "- " prefix and the cancelling user's value is wrapped in
        // parentheses. All three start hidden.
        cancellationInvalidTextView.setText("- " + invalid);
        cancellationDetailedInvalidTextView = view.findViewById(R.id.tv_cancellationrequest_invalid);
        cancellationDetailedInvalidTextView.setText("- " + invalid);
        cancellationUserInvalidTextView = view.findViewById(R.id.tv_cancellationrequest_user);
        cancellationUserInvalidTextView.setText("(" + cancelRequestUserValue +")");

        cancellationInvalidTextView.setVisibility(View.GONE);
        cancellationDetailedInvalidTextView.setVisibility(View.GONE);
        cancellationUserInvalidTextView.setVisibility(View.GONE);

        approverApproveCancellationLayout = view.findViewById(R.id.v_admin_approve_cancellation);
        profilePhotoCancellationView = approverApproveCancellationLayout.findViewById(R.id.userphoto);
        userPhotoCancellationProgress = approverApproveCancellationLayout.findViewById(R.id.userphoto_pb);

        // This repeats the earlier photoUrl check for the cancellation approver panel, using the
        // same preference value.
        if (!photoUrl.isEmpty() && !photoUrl.equalsIgnoreCase("null")) {
            if ((Build.VERSION.SDK_INT >= 23)) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // This task also writes into profilePhotoView and userPhotoProgress, not the
                    // cancellation panel's photo and spinner. This is the same behaviour as the
                    // first panel.
                    ImageLoadTask loadTask = new ImageLoadTask();
                    loadTask.execute(photoUrl);

                } else {
                    ImageLoader2 loader = new ImageLoader2(context);
                    loader.displayImageResetDefault(photoUrl, profilePhotoCancellationView, userPhotoCancellationProgress, pref.getString("gender", ""));
                }
            } else {
                ImageLoader2 loader = new ImageLoader2(context);
                loader.displayImageResetDefault(photoUrl,  profilePhotoCancellationView, userPhotoCancellationProgress, pref.getString("gender", ""));
            }
        }else{
            userPhotoCancellationProgress.setVisibility(View.GONE);
            profilePhotoCancellationView.setImageResource(R.drawable.default_nophoto);
        }

        youCancellationView = approverApproveCancellationLayout.findViewById(R.id.tv_you);
        youCancellationView.setText(pref_user_credit.getString("you", context.getResources().getString(R.string.you)));
        cancellationComment = approverApproveCancellationLayout.findViewById(R.id.et_comment);
        cancellationComment.setHint(comment);
        charCountCancellationView = approverApproveCancellationLayout.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(cancellationComment.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancellationView.setText(strcharCountTemplate);

        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        // This counter for the cancellation comment stores its trimmed-aware length in
        // cancellationCommentLength.
        cancellationComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancellationView.setText(strcharCountTemplate);
                charCountCancellationView.invalidate();

                if(cancellationComment.getText().toString().trim().length() > 0){
                    cancellationCommentLength = s.length();
                }else{
                    cancellationCommentLength = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancellationComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseCancellationTextView = approverApproveCancellationLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseCancellationTextView.setText(onlyDisclose);
        onlyDiscloseCancellationSwitch = approverApproveCancellationLayout.findViewById(R.id.switch_only_disclose);
        onlyDiscloseCancellationSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation");
        onlyDiscloseCancellationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation");
            }
        });

        actionButton = approverApproveCancellationLayout.findViewById(R.id.btn_approve);
        actionButton.setText(Html.fromHtml(ab));
        cancelButton = approverApproveCancellationLayout.findViewById(R.id.btn_reject);
        cancelButton.setText(Html.fromHtml(db));

        actionButton.setEnabled(true);
        actionButton.setAlpha(1f);
        cancelButton.setEnabled(true);
        cancelButton.setAlpha(1f);

        // Cancellation decisions go through submitCancellationApproval rather than submitApproval.
        // The codes still mean "1" approve and "2" reject.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = ooacConfirmApproveText;
                }

                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // Approving a cancellation request as the user-level approver.
                        submitCancellationApproval("isUser", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1f);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = ooacConfirmRejectText;
                }

                actionButton.setEnabled(false);
                actionButton.setAlpha(0.5f);
                cancelButton.setEnabled(false);
                cancelButton.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // Rejecting a cancellation request as the user-level approver.
                        submitCancellationApproval("isUser", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        actionButton.setEnabled(true);
                        actionButton.setAlpha(1f);
                        cancelButton.setEnabled(true);
                        cancelButton.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // Like the other system-role panel, this one hides its photo spinner and loads no photo.
        approverApproveCancellationSystemRoleLayout = view.findViewById(R.id.v_admin_approve_cancellation_systemrole);
        ImageView profilePhotoCancellationSystemRoleView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.userphoto);
        userPhotoCancellationSystemRoleProgress = approverApproveCancellationSystemRoleLayout.findViewById(R.id.userphoto_pb);
        userPhotoCancellationSystemRoleProgress.setVisibility(View.GONE);

        tvYouCancellationSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_you);
        cancellationSystemRoleComment = approverApproveCancellationSystemRoleLayout.findViewById(R.id.et_comment);
        cancellationSystemRoleComment.setHint(comment);
        charCountCancelSystemRoleView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_charactercount_comment);
        strcharCountTemplate = "%@/%@";

        strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(cancellationSystemRoleComment.getText().toString().length()));
        strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
        charCountCancelSystemRoleView.setText(strcharCountTemplate);

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable etd) {
                for (int n = etd.length(); n > 0; n--) {
                    if (etd.subSequence(n - 1, n).toString().equals("\n")) {
                        etd.replace(n - 1, n, "");
                    }
                }
            }
        });

        cancellationSystemRoleComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strcharCountTemplate = "%@/%@";
                strcharCountTemplate = strcharCountTemplate.replaceAll("\\\\n", "\\\n");
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(s.length()));
                strcharCountTemplate = strcharCountTemplate.replaceFirst("%@", String.valueOf(maxCommentLength));
                charCountCancelSystemRoleView.setText(strcharCountTemplate);
                charCountCancelSystemRoleView.invalidate();

                if(cancellationSystemRoleComment.getText().toString().trim().length() > 0){
                    commentLengthCancelSystemRole = s.length();
                }else{
                    commentLengthCancelSystemRole = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancellationSystemRoleComment.setFilters(new InputFilter[]{ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER, new InputFilter.LengthFilter(250)});

        onlyDiscloseCancelSystemRoleTextView = approverApproveCancellationSystemRoleLayout.findViewById(R.id.tv_onlydisclose);
        onlyDiscloseCancelSystemRoleTextView.setText(onlyDisclose);
        onlyDiscloseCancelSystemRoleSwitch = approverApproveCancellationSystemRoleLayout.findViewById(R.id.switch_only_disclose);
        onlyDiscloseCancelSystemRoleSwitch.setChecked(false);
        updateSwitchTint("only_disclose_cancellation_systemrole");
        onlyDiscloseCancelSystemRoleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchTint("only_disclose_cancellation_systemrole");
            }
        });

        approveButtonCancelSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.btn_approve);
        approveButtonCancelSystemRole.setText(Html.fromHtml(ab));
        cancelButtonCancelSystemRole = approverApproveCancellationSystemRoleLayout.findViewById(R.id.btn_reject);
        cancelButtonCancelSystemRole.setText(Html.fromHtml(db));

        approveButtonCancelSystemRole.setEnabled(true);
        approveButtonCancelSystemRole.setAlpha(1f);
        cancelButtonCancelSystemRole.setEnabled(true);
        cancelButtonCancelSystemRole.setAlpha(1f);

        approveButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")) {
                    messageTemplate = approveCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")) {
                    messageTemplate = approveCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")) {
                    messageTemplate = editAttnConfirmRejectText;
                } else if (approveStatus.equalsIgnoreCase("4")) {
                    messageTemplate = ooacConfirmApproveText;
                }

                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5f);
                cancelButtonCancelSystemRole.setEnabled(false);
                cancelButtonCancelSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        // The system-role cancellation decision uses the same "1"/"2" codes with
                        // the "isSystemRole" tag.
                        submitCancellationApproval("isSystemRole", "1");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1f);
                        cancelButtonCancelSystemRole.setEnabled(true);
                        cancelButtonCancelSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        cancelButtonCancelSystemRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                String messageTemplate = "";
                if (approveStatus.equalsIgnoreCase("0")){
                    messageTemplate = rejectCodeStatus0;
                } else if (approveStatus.equalsIgnoreCase("1")){
                    messageTemplate = rejectCodeStatus1;
                } else if (approveStatus.equalsIgnoreCase("3")){
                    messageTemplate = rejectCodeStatus3;
                } else if (approveStatus.equalsIgnoreCase("4")){
                    messageTemplate = ooacConfirmRejectText;
                }

                approveButtonCancelSystemRole.setEnabled(false);
                approveButtonCancelSystemRole.setAlpha(0.5f);
                cancelButtonCancelSystemRole.setEnabled(false);
                cancelButtonCancelSystemRole.setAlpha(0.5f);
                dialogHelper.showApprovalDialog(approverAutoNo2,messageTemplate, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        submitCancellationApproval("isSystemRole", "2");
                        dialogHelper.dismiss();
                    }

                    @Override
                    public void onCancel2() {
                        approveButtonCancelSystemRole.setEnabled(true);
                        approveButtonCancelSystemRole.setAlpha(1f);
                        cancelButtonCancelSystemRole.setEnabled(true);
                        cancelButtonCancelSystemRole.setAlpha(1f);
                        dialogHelper.dismiss();
                    }
                });
            }
        });

        // The cancellation approvers list also starts empty on each bind.
        cancelApproversListItemsTT = new ArrayList<>();

        // Integer.parseInt throws NumberFormatException when statusCode is null or not a plain
        // integer. A code outside 0 to 6 matches no branch, so all seven status layouts keep the
        // visibility they already had.
        if(Integer.parseInt(statusCode) == 0){
            newLayout.setVisibility(View.VISIBLE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 1){
            inProgressLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 2){
            rejectedLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 3){
            approvedLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 4){
            expiredLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 5){
            withdrawLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            invalidLayout.setVisibility(View.GONE);
        }else if (Integer.parseInt(statusCode) == 6){
            invalidLayout.setVisibility(View.VISIBLE);
            newLayout.setVisibility(View.GONE);
            inProgressLayout.setVisibility(View.GONE);
            rejectedLayout.setVisibility(View.GONE);
            approvedLayout.setVisibility(View.GONE);
            expiredLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
        }

        // The pending-cancellation and cancellation layouts are never set in this method, so their
        // visibility here is whatever they already had. Resubmit shows only when none of the
        // listed layouts is visible, which for the codes above means 1 (in progress), 2 (rejected)
        // or 3 (approved).
        if(newLayout.getVisibility() == View.VISIBLE || withdrawLayout.getVisibility() == View.VISIBLE ||
                pendingCancellationLayout.getVisibility() == View.VISIBLE || cancellationStatusLayout.getVisibility() == View.VISIBLE
                || expiredLayout.getVisibility() == View.VISIBLE || invalidLayout.getVisibility() == View.VISIBLE){
            resubmitLayout.setVisibility(View.GONE);
        }else{
            resubmitLayout.setVisibility(View.VISIBLE);
        }

        outOfAreaLayout = view.findViewById(R.id.ll_outofarearequest);

        //Clocking Photo
        clockingPhotoLayout = view.findViewById(R.id.ll_clockingphoto);

        //Travel request
        travelMapLayout = view.findViewById(R.id.ll_travel_request);

        travelDateLabel = view.findViewById(R.id.tv_travel_date);
        travelFromLabel = view.findViewById(R.id.tv_travel_from);
        travelToLabel = view.findViewById(R.id.tv_travel_to);
        travelReasonLabel = view.findViewById(R.id.tv_travel_remark);

        travelDateValue = view.findViewById(R.id.tv_travel_date_value);
        travelFromValue = view.findViewById(R.id.tv_travel_from_value);
        travelToValue = view.findViewById(R.id.tv_travel_to_value);
        travelReasonValue = view.findViewById(R.id.tv_travel_remark_value);

        // The scroll view is final so that the map's touch listener can capture it.
        final ScrollView scrollView = view.findViewById(R.id.scr_request_details);
        // The Arabic layout hosts the travel map under a different id. The lookup returns null
        // when the inflated layout lacks that fragment, hence the check below.
        if (arabicLayout)
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details_ar);
        else
            travelMapFragment = (TTSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.travel_map_details);

        if (travelMapFragment != null) {
            travelMapFragment.setListener(new TTSupportMapFragment.TouchListener() {
                @Override
                public void onOverlayTouch() {
                    // While the map overlay is touched, the scroll view stops intercepting the
                    // gesture so that drags pan the map instead of scrolling the page.
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });

            // onMapReady on this fragment receives the travel map once it is ready.
            travelMapFragment.getMapAsync(this);

        }

        // The clocking map is also chosen by layout direction. It is cast to SupportMapFragment
        // and not null-checked here.
        if (arabicLayout)
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_ar);
        else
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // These views are only bound here. Out-of-area and clocking values are filled in
        // elsewhere.
        locationView = view.findViewById(R.id.tv_location);
        clockingTimeView = view.findViewById(R.id.tv_clockingtime);
        ooaReasonView = view.findViewById(R.id.tv_ooacreason);
        workingLocationView = view.findViewById(R.id.tv_working_location);
        ooaCompanyView = view.findViewById(R.id.tv_ooacompany);
        ooaCustomerView = view.findViewById(R.id.tv_ooacustomer);
        companyIcon = view.findViewById(R.id.iv_ooacompany);
        // Both out-of-area icons start dimmed at half opacity.
        companyIcon.setAlpha(0.5f);
        customerIcon = view.findViewById(R.id.iv_ooacustomer);
        customerIcon.setAlpha(0.5f);

        ooaCompanyLayout = view.findViewById(R.id.ll_ooacompany);
        ooaCustomerLayout = view.findViewById(R.id.ll_ooacustomer);
    }
}
