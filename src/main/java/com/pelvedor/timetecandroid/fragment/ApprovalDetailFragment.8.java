package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.AttendanceRecordAdapter;
import adapters.RequestDetailsAdapter;
import adapters.RequestListAdapter;
import listeners.ScrollListener;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.DetailRecord;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.wang.avi.AVLoadingIndicatorView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the detail of one approval request. loadRequest fetches it from
 * "ApprovalV2/GetViewRequest" and drives almost every view here from the response; many layouts'
 * visibilities are then read back as state by later steps of the same load.
 */
public class ApprovalDetailFragment extends Fragment implements ScrollListener, OnMapReadyCallback {
    public static int batchIconRes = R.drawable.icn_batch;
    public static int menuIcon = R.drawable.ic_menu;
    private static Context appContext;
    private static boolean isAdminMode;
    /**
     * Static, so isAdminMode, hasPendingSync and isLocked are shared by every instance of this
     * fragment. A load that does not assign one of them keeps the value left by the previous
     * request.
     */
    private static boolean hasPendingSync;
    private static boolean isLocked;
    private String approvedLabel;
    private LinearLayout adminApproveCancellationLayout;
    private String cancellationApproverAutoNo;
    private TextView workingLocationView;
    private String expiredLabel;
    private LinearLayout systemRoleCancellationLayout;
    private TextView userFullNameView;
    private TextView travelDateLabel;
    private String withdrawLabel;
    private TextView userDepartmentView;
    private TextView travelFromLabel;
    private String inProgressLabel;
    public LinearLayout clockingPhotoLayout;
    private TextView travelToLabel;
    private String rejectLabel;
    private List<DetailRecord> approvalItems;
    private TextView approversView;
    private TextView travelRemarkLabel;
    private String approveLabel;
    private List<DetailRecord> approverItems;
    private TextView detailsView;
    private SwipeRefreshLayout refreshLayout;
    private TextView travelDateView;
    private String notifyLabel;
    private List<DetailRecord> approverCancelItems;
    private TextView travelFromAddressView;
    private String resubmitLabel;
    private ListView requestDetailsList;
    private TextView systemRoleView;
    private ArrayList<EmployeeReport> approverRecords;
    private TextView travelToAddressView;
    private String allApproversLabel;
    private RecyclerView attendanceRecordListView;
    private TextView approvedView;
    private TextView travelReasonView;
    private String anyApproverLabel;
    private LinearLayout withdrawLayout;
    private String buzzText;
    private LinearLayout approvedLayout;
    private TextView inProgressView;
    private String buzzAllText;
    private LinearLayout newLayout;
    private String amLabel;
    private String commentHint;
    private LinearLayout expiredLayout;
    private TextView newView;
    private String pmLabel;
    private String autoApprovedText;
    private LinearLayout rejectedLayout;
    private LocalizedDateFormatter dateFormatter;
    private String photoLabel;
    private LinearLayout inProgressLayout;
    private String alertTitle;
    private LinearLayout resubmitLayout;
    private String errorText;
    private LinearLayout invalidLayout;
    private String loadingText;
    private LinearLayout remarkLayout;
    private LinearLayout approversListLayout;
    private String invalidLabel;
    private LinearLayout buttonLayout;
    private LinearLayout cancelApproversListLayout;
    private String editAttnText;
    private LinearLayout cancellationLayout;
    private boolean isApproved;
    private String todayLabel;
    private String travelRequestText;
    private LinearLayout cancelDetailsLayout;
    private TextView requestDateView;
    private String yesterdayLabel;
    private String companyLabel;
    private LinearLayout detailLayout;
    private TextView scheduleNoView;
    private String customerLabel;
    private LinearLayout cancelReasonLayout;
    private TextView approversCancelView;
    private String leaveLabelAlt;
    private LinearLayout approversDetailsLayout;
    private TextView approvalDetailTwoView;
    private String onlyDiscloseLabel;
    private LinearLayout approvalInfoLayout;
    private TextView attendanceRequestView;
    private String allStatusLabel;
    private LinearLayout attendanceRecordLayout;
    private TextView pendingCancellationView;
    private View rootView;
    private String allTypeLabel;
    private Button approveButton;
    private TextView cancelReasonView;
    private SharedPreferences appPrefs;
    private String resubmitAlertTitle;
    private Button rejectButton;
    private SharedPreferences userPrefs;
    private String resubmitAlertMessage;
    private Button approveButtonSystemRole;
    private MainActivity mainActivity;
    private String approverAlertTitle;
    private Button rejectButtonSystemRole;
    private TextView systemRoleCancellationYouView;
    private ServerConnector apiClient;
    private String approverAlertMessage;
    private Button actionButton;
    private TextView systemRoleCancelView;
    private String userName;
    private String approveRadioAllText;
    private Button cancellationRejectButton;
    private String md5Password;
    private String approveRadioAnyText;
    private Button approveButtonCancelSystemRole;
    private ScrollListener listener;
    private String pendingCancelLabel;
    private Button cancelButton;
    private String categoryCode;
    private String approvedPendingCancellationText;
    private RequestDetailsAdapter recordAdapter;
    private TextView cancelInvalidView;
    private String requestId;
    private String cancellationLabel;
    private AttendanceRecordAdapter adapter;
    private TextView cancelInvalidRequestView;
    private String approvalId;
    private String pendingCancellationLabel;
    private SwitchCompat notifySwitch;
    private TextView cancelRequestUserView;
    private GoogleMap mapOne;
    private String approvalCode;
    private String approvedPendingCancellationLabel;
    private SwitchCompat onlyDiscloseSwitch;
    private TextView attendanceRecordView;
    private boolean mapReady;
    private String missingLabel;
    private String cancelRequestLabel;
    private SwitchCompat batchSwitch;
    private Marker markerFrom;
    private String allTypeText;
    private String travelDateLabelText;
    private SwitchCompat approvalSwitch;
    private Marker markerTo;
    private String allStatusText;
    private String attendanceDetailText;
    private ProgressBar loadingBar;
    private TTSupportMapFragment travelMapFragment;
    private String cancelRequestLabel2;
    private String futureText;
    private ProgressBar pictureProgress;
    private ClockingRemarkDialog dialogHelper;
    private GoogleMap googleMap;
    private String cancelUserName;
    private AVLoadingIndicatorView loadingIndicator;
    private ProgressBar customProgress;
    private LinearLayout outOfAreaLayout;
    private String cancelParameter;
    private ListView listView;
    private ProgressBar batchBar;
    private LinearLayout ooaCompanyLayout;
    private String pendingRejectCount;
    private RequestListAdapter requestListAdapter;
    private ProgressBar adminApprovePhotoProgress;
    private LinearLayout ooaCustomerLayout;
    private String pendingApproveCount;
    private Button approveTextButton;
    private ImageView userPhotoView;
    private LinearLayout travelRequestLayout;
    private String travelFromLabelText;
    private Button rejectTextButton;
    private ImageView clockingPhotoView;
    private SupportMapFragment mapFragment;
    private String travelToLabelText;
    private Button resubmitButton;
    private ImageView adminApproveUserPhoto;
    private String autoNo;
    private TextView locationView;
    private String approvers;
    private LinearLayout approvalContainer;
    private EditText commentEdit;
    private String approverAutoNo;
    private TextView clockingTimeView;
    private String approvalNote;
    private LinearLayout approverSectionTwo;
    private EditText commentSystemRoleEdit;
    private String systemRoleApproverAutoNo;
    private TextView ooaReasonView;
    private String newLabel;
    private LinearLayout secondApproverLayout;
    private EditText cancellationComment;
    private TextView ooaCompanyView;
    private LinearLayout adminApproveLayout;
    private EditText cancellationSystemRoleComment;
    private String approverAutoNo2;

    /**
     * Requires the fragment to be attached, because getActivity() is used directly, and requires
     * the lists and views to be initialised. approvalKey is sent as AutoNo and requestTypeName as
     * RequestType.
     */
    public void loadRequest(String approvalKey, String requestTypeName) {
        // The lists are filled by appending and are reused across loads. Without clearing them, a
        // reload would repeat every approver and record.
        approvalItems.clear();
        approverItems.clear();
        approverCancelItems.clear();
        // Reset on every load because a cancellation row with status "7" hides this layout. The
        // hide lasts only until the next request is loaded.
        approversDetailsLayout.setVisibility(View.VISIBLE);
        // Clears all four comment boxes so text typed for one request does not carry into the next
        // one's view.
        commentEdit.setText("");
        commentSystemRoleEdit.setText("");
        cancellationComment.setText("");
        cancellationSystemRoleComment.setText("");

        JSONObject params = new JSONObject();
        ClockingHelper clockingHelper = new ClockingHelper(getActivity());
        try {
            params.put("Username", userName);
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
                            record.typeOfRequest = requestJSONTwo.getString("TypeOfRequest");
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
                                        attendanceRecordView.setText(futureText);
                                        isLocked = true;
                                    } else {
                                        attendanceRecordView.setText(attendanceDetailText);
                                        isLocked = false;
                                    }
                                } catch (ParseException e) {
                                    String errorMessage = e.getLocalizedMessage();
                                }
                            }
                            record.attendanceShiftNo = requestJSONTwo.getString("AttendanceShiftNo");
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
                                mainActivity.setHeaderTitle(cancelRequestLabel2);
                            } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("1")) {
                                mainActivity.setHeaderTitle(editAttnText);
                            } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("3")) {
                                mainActivity.setHeaderTitle(leaveLabelAlt);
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
                                detailLayout.setVisibility(View.GONE);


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
                                detailLayout.setVisibility(View.GONE);

                            } else if (Integer.parseInt(record.requestStatus) == 2) { //Rejected
                                rejectedLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.GONE);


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
                                detailLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 4) { //Expired
                                expiredLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 5) { //Withdraw
                                withdrawLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                invalidLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 6) { //Invalid
                                invalidLayout.setVisibility(View.VISIBLE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);
                                detailLayout.setVisibility(View.GONE);


                            } else if (Integer.parseInt(record.requestStatus) == 7) { //Pending Cancellation
                                // Statuses 7 and 8 share detailLayout and differ only in the text.
                                // Later checks on detailLayout therefore cover both.
                                detailLayout.setVisibility(View.VISIBLE);
                                pendingCancellationView.setText(Html.fromHtml("<font>" + pendingCancelLabel.toUpperCase() + " <small>(" + requestJSONTwo.getString("ExpiryText").toUpperCase() + ")</small></font>"));
                                invalidLayout.setVisibility(View.GONE);
                                newLayout.setVisibility(View.GONE);
                                inProgressLayout.setVisibility(View.GONE);
                                rejectedLayout.setVisibility(View.GONE);
                                approvedLayout.setVisibility(View.GONE);
                                expiredLayout.setVisibility(View.GONE);
                                withdrawLayout.setVisibility(View.GONE);
                                cancellationLayout.setVisibility(View.GONE);

                            } else if (Integer.parseInt(record.requestStatus) == 8) { //Approved Pending Cancellation
                                detailLayout.setVisibility(View.VISIBLE);
                                pendingCancellationView.setText(approvedPendingCancellationText);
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
                                detailLayout.setVisibility(View.GONE);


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
                            if ((detailLayout.getVisibility() == View.VISIBLE || cancellationLayout.getVisibility() == View.VISIBLE) && !fullResponse.getJSONArray(3).toString().equalsIgnoreCase("[]") && !record.approvalType.equalsIgnoreCase("0")) {
                                approversView.setText(approvedLabel);
                                detailsView.setText("");

                            } else {
                                approversView.setText(approvers);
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
                                        detailsView.setText("(" + allApproversLabel + ")");
                                    } else if (record.approvalDetailType.equalsIgnoreCase("1")) {
                                        detailsView.setText("(" + anyApproverLabel + ")");
                                    }
                                } else {
                                    detailsView.setText("(" + autoApprovedText + ")");
                                }
                            }

                            record.reason = requestJSONTwo.getString("Reason");
                            record.fromDateOnly = requestJSONTwo.getString("FromDateOnly");
                            record.fromTimeOnly = requestJSONTwo.getString("FromTimeOnly");
                            record.toDateOnly = requestJSONTwo.getString("ToDateOnly");
                            record.toTimeOnly = requestJSONTwo.getString("ToTimeOnly");
                            record.fileAttachment = requestJSONTwo.getString("FileAttachment");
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
                                record.date = edtAttObjTwo.getString("Date");
                                record.scheNo = edtAttObjTwo.getString("ScheNo");
                                record.in = edtAttObjTwo.getString("In");
                                record.out = edtAttObjTwo.getString("Out");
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
                                record.inOT = edtAttObjTwo.getString("InOT");
                                record.outOT = edtAttObjTwo.getString("OutOT");
                                record.workHour = edtAttObjTwo.getString("WorkHour");
                                record.shortHour = edtAttObjTwo.getString("ShortHour");
                                record.otHour = edtAttObjTwo.getString("OTHour");
                                record.diffOTHour = edtAttObjTwo.getString("DiffOTHour");
                                record.leaveType = edtAttObjTwo.getString("LeaveType");
                                record.leaveHour = edtAttObjTwo.getString("LeaveHour");
                                record.remark = edtAttObjTwo.getString("Remark");
                                record.scheNoC = edtAttObjTwo.getString("ScheNo_c");
                                record.inC = edtAttObjTwo.getString("In_c");
                                record.outC = edtAttObjTwo.getString("Out_c");
                                record.out1C = edtAttObjTwo.getString("Out1_c");
                                record.in1C = edtAttObjTwo.getString("In1_c");
                                record.out2C = edtAttObjTwo.getString("Out2_c");
                                record.in2C = edtAttObjTwo.getString("In2_c");
                                record.out3C = edtAttObjTwo.getString("Out3_c");
                                record.in3C = edtAttObjTwo.getString("In3_c");
                                record.out4C = edtAttObjTwo.getString("Out4_c");
                                record.in4C = edtAttObjTwo.getString("In4_c");
                                record.out5C = edtAttObjTwo.getString("Out5_c");
                                record.in5C = edtAttObjTwo.getString("In5_c");
                                record.inOTC = edtAttObjTwo.getString("InOT_c");
                                record.outOTC = edtAttObjTwo.getString("OutOT_c");
                                record.workHourC = edtAttObjTwo.getString("WorkHour_c");
                                record.shortHourC = edtAttObjTwo.getString("ShortHour_c");
                                record.otHourC = edtAttObjTwo.getString("OTHour_c");
                                record.diffOTHourC = edtAttObjTwo.getString("DiffOTHour_c");
                                record.leaveTypeC = edtAttObjTwo.getString("LeaveType_c");
                                record.leaveHourC = edtAttObjTwo.getString("LeaveHour_c");
                                record.remarkC = edtAttObjTwo.getString("Remark_c");
                                record.inX = edtAttObjTwo.getString("In_x");
                                record.outX = edtAttObjTwo.getString("Out_x");
                                record.out1X = edtAttObjTwo.getString("Out1_x");
                                record.in1X = edtAttObjTwo.getString("In1_x");
                                record.out2X = edtAttObjTwo.getString("Out2_x");
                                record.in2X = edtAttObjTwo.getString("In2_x");
                                record.out3X = edtAttObjTwo.getString("Out3_x");
                                record.in3X = edtAttObjTwo.getString("In3_x");
                                record.out4X = edtAttObjTwo.getString("Out4_x");
                                record.in4X = edtAttObjTwo.getString("In4_x");
                                record.out5X = edtAttObjTwo.getString("Out5_x");
                                record.in5X = edtAttObjTwo.getString("In5_x");
                                record.inOTX = edtAttObjTwo.getString("InOT_x");
                                record.outOTX = edtAttObjTwo.getString("OutOT_x");
                                record.inS = edtAttObjTwo.getString("In_s");
                                record.outS = edtAttObjTwo.getString("Out_s");
                                record.out1S = edtAttObjTwo.getString("Out1_s");
                                record.in1S = edtAttObjTwo.getString("In1_s");
                                record.out2S = edtAttObjTwo.getString("Out2_s");
                                record.in2S = edtAttObjTwo.getString("In2_s");
                                record.out3S = edtAttObjTwo.getString("Out3_s");
                                record.in3S = edtAttObjTwo.getString("In3_s");
                                record.out4S = edtAttObjTwo.getString("Out4_s");
                                record.in4S = edtAttObjTwo.getString("In4_s");
                                record.out5S = edtAttObjTwo.getString("Out5_s");
                                record.in5S = edtAttObjTwo.getString("In5_s");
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
                                record.isBreak1 = edtAttObjTwo.getBoolean("isBreak1");
                                record.isBreak2 = edtAttObjTwo.getBoolean("isBreak2");
                                record.isBreak3 = edtAttObjTwo.getBoolean("isBreak3");
                                record.isBreak4 = edtAttObjTwo.getBoolean("isBreak4");
                                record.isBreak5 = edtAttObjTwo.getBoolean("isBreak5");
                                record.isJobCost = edtAttObjTwo.getBoolean("isJobCost");
                                record.isOT = edtAttObjTwo.getBoolean("isOT");
                                record.isDiff = edtAttObjTwo.getBoolean("isDiff");
                                boolean isJobCostDiffOT = edtAttObjTwo.getBoolean("isJobCostDiffOT");
                                record.scheDesc = edtAttObjTwo.getString("ScheDesc");
                                record.dayType = edtAttObjTwo.getString("DayType");
                                record.shiftNoText = edtAttObjTwo.getString("Shift_No_Text");
                                record.dayTypeC = edtAttObjTwo.getString("DayType_c");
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

                            // approvalItems receives at most one record per load, the one from row
                            // 0.
                            approvalItems.add(record);
                        }

                        // approverRecords is cleared and refilled in place rather than replaced.
                        // The attendance adapter kept below is built once on this same list.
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
                        // futureText is shown whenever the date is locked or no attendance row
                        // existed.
                        if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("0")) {
                            if (isLocked) {
                                attendanceRecordView.setText(futureText);
                            } else {
                                if(hasPendingSync) {
                                    attendanceRecordView.setText(futureText);
                                } else {
                                    attendanceRecordView.setText(attendanceDetailText);
                                }
                            }

                            attendanceRecordLayout.setVisibility(View.VISIBLE);
                            attendanceRecordListView.setVisibility(View.VISIBLE);
                            requestDetailsList.setVisibility(View.VISIBLE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.GONE);

                            // A new details adapter is built on every load, so the current
                            // hasPendingSync and isAdminMode values are passed each time.
                            recordAdapter = new RequestDetailsAdapter(getActivity(), approvalItems, isAdminMode, hasPendingSync, 4);
                            requestDetailsList.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();

                            // The attendance adapter is created only once. Later loads just notify
                            // it, so the isAdminMode passed at creation is the value it keeps.
                            if (attendanceRecordListView.getAdapter() == null) {
                                adapter = new AttendanceRecordAdapter(appContext, approverRecords, isAdminMode, false, false);
                                attendanceRecordListView.setLayoutManager(new LinearLayoutManager(appContext));
                                attendanceRecordListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                adapter.adjustListItemHeight();
                            }

                        } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("1")) {
                            attendanceRecordLayout.setVisibility(View.GONE);
                            attendanceRecordListView.setVisibility(View.GONE);
                            requestDetailsList.setVisibility(View.VISIBLE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.GONE);

                            JSONArray jobCostArray = fullResponse.getJSONObject(2).getJSONArray("JobCost");
                            JSONArray editAttendanceDataArray = fullResponse.getJSONObject(2).getJSONArray("EditAttendanceData");
                            JSONArray leaveApplicationsArray = fullResponse.getJSONObject(2).getJSONArray("LeaveApplications");
                            JSONArray oriLeaveApplicationArray = fullResponse.getJSONObject(2).getJSONArray("OriLeaveApplication");
                            // Type "1" passes the four arrays from the object at index 2 straight
                            // to the adapter. Each of the four keys must exist.
                            recordAdapter = new RequestDetailsAdapter(appContext, approvalItems, isAdminMode, editAttendanceDataArray, jobCostArray, leaveApplicationsArray, oriLeaveApplicationArray);

                            requestDetailsList.setAdapter(recordAdapter);
                            recordAdapter.notifyDataSetChanged();

                        } else if (requestJSONTwo.getString("TypeOfRequest").equalsIgnoreCase("3")) {
                            attendanceRecordLayout.setVisibility(View.GONE);
                            attendanceRecordListView.setVisibility(View.GONE);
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
                                        mapOne.h(false);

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
                                        mapOne.d();
                                        // Coordinates that parse are placed as one marker, and the
                                        // camera zooms to level 17 on it.
                                        final LatLng position = new LatLng(latitude, longitude);
                                        mapOne.addMarker(new MarkerOptions().position(position)
                                                .a2("")
                                                .Z1(String.valueOf(position.a + "," + position.b))
                                                .icon(BitmapDescriptorFactory.defaultMarker(0.0F)));

                                        // For zooming automatically to the location of the marker
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(position, 17.0F);
                                        mapOne.c(cu);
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
                                String clockingTime = dateFormatter.formatDate(requestJSONTwo.getString("Checktime"), "yyyy-MM-dd HH:mm:ss", true);
                                String[] clockingTimes = dateFormatter.splitTime(requestJSONTwo.getString("Checktime"), "yyyy-MM-dd HH:mm:ss", true);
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
                            attendanceRecordLayout.setVisibility(View.GONE);
                            attendanceRecordListView.setVisibility(View.GONE);
                            requestDetailsList.setVisibility(View.GONE);
                            outOfAreaLayout.setVisibility(View.GONE);
                            travelRequestLayout.setVisibility(View.VISIBLE);

                            // Labels come from preferences when present, with the app's string
                            // resources as the fallback.
                            travelDateLabel.setText(appPrefs.getString("travel_date", appContext.getResources().getString(R.string.traveldate)));
                            travelFromLabel.setText(appPrefs.getString("travel_from", appContext.getResources().getString(R.string.travelfrom)));
                            travelToLabel.setText(appPrefs.getString("travel_to", appContext.getResources().getString(R.string.travelto)));
                            travelRemarkLabel.setText(appPrefs.getString("remark", appContext.getResources().getString(R.string.remark)));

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

                                        googleMap.d();
                                        // Markers are drawn only when both points have coordinates
                                        if (fromLatitude != 0 && fromLongitude != 0 && toLatitude != 0 && toLongitude != 0) {
                                            final LatLng fromPosition = new LatLng(fromLatitude, fromLongitude);
                                            final LatLng toPosition = new LatLng(toLatitude, toLongitude);
                                            IconGenerator iconFactory = new IconGenerator(getActivity());
                                            iconFactory.e(null);
                                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                            // markerFrom and markerTo hold only the pair from the
                                            // latest callback. Both are cleared here before they
                                            // are reassigned, so repeated callbacks do not pile up
                                            // references.
                                            if (markerFrom != null) {
                                                markerFrom.d();
                                                markerFrom = null;
                                            }
                                            if (markerTo != null) {
                                                markerTo.d();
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
                                            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) (height * 0.08));
                                            googleMap.c(cu);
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
                            String travelFromText = LocalizedDateFormatter.formatWithSetting(travelFromDate, userPrefs.getString("date", "0"));
                            String travelToText = LocalizedDateFormatter.formatWithSetting(travelToDate, userPrefs.getString("date", "0"));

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
                                        approver.name = summaryObjTwo.getString("Name");
                                        approver.gender = summaryObjTwo.getString("Gender");
                                        approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                        approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                        approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                        approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                        String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                        approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                        approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                        approver.systemRole = summaryObjTwo.getString("SystemRole");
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
                                            String approveDate = dateFormatter.toIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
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
                                                approver.lastUpdateDate = dateFormatter.formatDateLabel(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                            }
                                            String[] lastUpdate = dateFormatter.splitTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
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

                                        approverItems.add(approver);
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
                                        approver.name = summaryObjTwo.getString("Name");
                                        approver.gender = summaryObjTwo.getString("Gender");
                                        approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                        approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                        approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                        approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                        String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                        approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                        approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                        approver.systemRole = summaryObjTwo.getString("SystemRole");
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
                                            String approveDate = dateFormatter.toIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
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
                                                approver.lastUpdateDate = dateFormatter.formatDateLabel(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                            }
                                            String[] lastUpdate = dateFormatter.splitTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                            approver.lastUpdateTime = lastUpdate[0];
                                            if (!lastUpdate[1].isEmpty()) {
                                                approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                            }
                                        } else {
                                            approver.lastUpdateDate = "";
                                            approver.lastUpdateTime = "";
                                        }

                                        approverItems.add(approver);
                                    }

                                    // Marks the slot this user can act on: their own row, still at
                                    // ApprovingStatus "0", with IsAllowToRespond "true". If
                                    // several rows match, the last one wins. A non-empty
                                    // approverAutoNo shows approverSectionTwo.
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
                                approverSectionTwo.setVisibility(View.VISIBLE);
                            } else {
                                approverSectionTwo.setVisibility(View.GONE);
                            }

                            // Shows the system-role approve/reject section only when a role slot
                            // matching this user's role is still open.
                            if (!systemRoleApproverAutoNo.equalsIgnoreCase("")) {
                                secondApproverLayout.setVisibility(View.VISIBLE);
                            } else {
                                secondApproverLayout.setVisibility(View.GONE);
                            }

                            populateApprovers(approversListLayout, approverItems);

                        } else {

                            // For auto approval the rule text stays visible, and the approver list
                            // is drawn from whatever rows were collected.
                            detailsView.setVisibility(View.VISIBLE);
                            approverSectionTwo.setVisibility(View.GONE);
                            secondApproverLayout.setVisibility(View.GONE);
                            populateApprovers(approversListLayout, approverItems);
                        }

                        int cancelInvalid = requestJSONTwo.getInt("CancellationInvalid");
                        // The resubmit section is hidden for every status layout in this list.
                        // Only In Progress and Approved, or an unknown status whose layouts were
                        // left over, reach the checks below. Among those, CancellationInvalid 1
                        // hides it, auto approval (ApprovalType "0") shows it, the all-approvers
                        // type shows it only to the first approver in sequence, and other types
                        // show it only when hasApproved is set.
                        if(newLayout.getVisibility() == View.VISIBLE || detailLayout.getVisibility() == View.VISIBLE || cancellationLayout.getVisibility() == View.VISIBLE || withdrawLayout.getVisibility() == View.VISIBLE ||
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
                                approversDetailsLayout.setVisibility(View.GONE);
                            } else {
                                approversDetailsLayout.setVisibility(View.VISIBLE);
                            }

                            // The cancellation heading reads the cancellation label in the
                            // Cancellation status. With no reason it reads the cancel-request
                            // label plus "approvers". Otherwise it reads "approvers" alone.
                            if(cancellationLayout.getVisibility() == View.VISIBLE) {
                                approversCancelView.setText(cancellationLabel);
                            } else if(category2.equalsIgnoreCase("")) {
                                approversCancelView.setText(cancelRequestLabel + " " + approvers);
                            } else {
                                approversCancelView.setText(approvers);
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
                                approvalInfoLayout.setVisibility(View.VISIBLE);
                                if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("2")) {
                                    approvalNote = appPrefs.getString("anyofthefollowing", getResources().getString(R.string.anyofthefollowing));
                                    approvalNote = approvalNote.replaceAll("\\\\n", "\\\n"); //get escaped
                                    approvalNote = approvalNote.replaceFirst("%@", summaryObj.getString("ApprovalQuantity"));
                                    approvalDetailTwoView.setText("(" + approvalNote + ")");
                                } else if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                    approvalDetailTwoView.setText("(" + allApproversLabel + ")");
                                } else if (summaryObj.getString("ApprovalDetailType").equalsIgnoreCase("1")) {
                                    approvalDetailTwoView.setText("(" + anyApproverLabel + ")");
                                }
                            } else {
                                approvalInfoLayout.setVisibility(View.GONE);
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

                                    if (detailLayout.getVisibility() == View.VISIBLE) {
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
                                            approver.name = summaryObjTwo.getString("Name");
                                            approver.gender = summaryObjTwo.getString("Gender");
                                            approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                            approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                            approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                            String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                            approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                            approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                            approver.systemRole = summaryObjTwo.getString("SystemRole");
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
                                                String approveDate = dateFormatter.toIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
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
                                                    approver.lastUpdateDate = dateFormatter.formatDateLabel(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                                }
                                                String[] lastUpdate = dateFormatter.splitTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                                approver.lastUpdateTime = lastUpdate[0];
                                                if (!lastUpdate[1].isEmpty()) {
                                                    approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                                }
                                            } else {
                                                approver.lastUpdateDate = "";
                                                approver.lastUpdateTime = "";
                                            }

                                            approverCancelItems.add(approver);
                                        }

                                        // The same slot rule as for the request, applied to
                                        // cancellation rows. Its result shows or hides the
                                        // cancellation approve section below.
                                        if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase(userPrefs.getString("companyuserid", "")) && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true"))) {
                                            approverAutoNo2 = summaryObjTwo.getString("Approver_AutoNo");
                                        }
                                        if (summaryObjTwo.getString("Approver_UID").equalsIgnoreCase("null") && (summaryObjTwo.getString("ApprovingStatus").equalsIgnoreCase("0") && summaryObjTwo.getString("IsAllowToRespond").equalsIgnoreCase("true")) && summaryObjTwo.getString("SystemRoleID").equalsIgnoreCase(userPrefs.getString("systemroleid", ""))) {
                                            cancellationApproverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            systemRoleCancellationYouView.setText(summaryObjTwo.getString("SystemRole"));
                                        }

                                    } else {
                                        // Outside pending cancellation, every cancellation row
                                        // with a non-empty Approver_AutoNo is listed, and no
                                        // action slot is picked.
                                        if (!summaryObjTwo.getString("Approver_AutoNo").isEmpty()) {
                                            DetailRecord approver = new DetailRecord();

                                            approver.autoNo = summaryObjTwo.getString("Auto_No");
                                            approver.requestStatus = summaryObjTwo.getString("RequestStatus");
                                            approver.name = summaryObjTwo.getString("Name");
                                            approver.gender = summaryObjTwo.getString("Gender");
                                            approver.approverAutoNo = summaryObjTwo.getString("Approver_AutoNo");
                                            approver.updatedByName = summaryObjTwo.getString("UpdatedByName");
                                            approver.updatedBy = summaryObjTwo.getString("UpdatedBy");
                                            approver.approvingStatus = summaryObjTwo.getString("ApprovingStatus");
                                            String approverUserType = summaryObjTwo.getString("ApproverUserType");
                                            approver.approverUid = summaryObjTwo.getString("Approver_UID");
                                            approver.systemRoleId = summaryObjTwo.getString("SystemRoleID");
                                            approver.systemRole = summaryObjTwo.getString("SystemRole");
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
                                                String approveDate = dateFormatter.toIsoDate(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss");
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
                                                    approver.lastUpdateDate = dateFormatter.formatDateLabel(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", true);
                                                }
                                                String[] lastUpdate = dateFormatter.splitTime(summaryObjTwo.getString("LastUpdate"), "yyyy-MM-dd HH:mm:ss", false);
                                                approver.lastUpdateTime = lastUpdate[0];
                                                if (!lastUpdate[1].isEmpty()) {
                                                    approver.lastUpdateTime = approver.lastUpdateTime + " " + lastUpdate[1];
                                                }
                                            } else {
                                                approver.lastUpdateDate = "";
                                                approver.lastUpdateTime = "";
                                            }

                                            approverCancelItems.add(approver);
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
                                    systemRoleCancellationLayout.setVisibility(View.VISIBLE);
                                } else {
                                    systemRoleCancellationLayout.setVisibility(View.GONE);
                                }

                                populateApprovers(cancelApproversListLayout, approverCancelItems);

                            } else {

                                // For an auto-approved cancellation the rule text stays visible,
                                // and both cancellation action sections are hidden.
                                approvalDetailTwoView.setVisibility(View.VISIBLE);
                                adminApproveCancellationLayout.setVisibility(View.GONE);
                                systemRoleCancellationLayout.setVisibility(View.GONE);
                                populateApprovers(cancelApproversListLayout, approverCancelItems);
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
                                        approvalInfoLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        cancelRequestUserView.setVisibility(View.VISIBLE);
                                        approvalInfoLayout.setVisibility(View.GONE);
                                    }
                                    if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("2")) {
                                        approvalNote = appPrefs.getString("anyofthefollowing", getResources().getString(R.string.anyofthefollowing));
                                        approvalNote = approvalNote.replaceAll("\\\\n", "\\\n"); //get escaped
                                        approvalNote = approvalNote.replaceFirst("%@", requestJSONTwo.getString("ApprovalQuantity"));
                                        approvalDetailTwoView.setText("(" + approvalNote + ")");
                                    } else if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("0")) {
                                        approvalDetailTwoView.setText("(" + allApproversLabel + ")");
                                    } else if (requestJSONTwo.getString("ApprovalDetailType").equalsIgnoreCase("1")) {
                                        approvalDetailTwoView.setText("(" + anyApproverLabel + ")");
                                    }
                                } else {
                                    approvalInfoLayout.setVisibility(View.GONE);
                                    approvalDetailTwoView.setText("(" + autoApprovedText + ")");
                                }

                                adminApproveCancellationLayout.setVisibility(View.GONE);
                                systemRoleCancellationLayout.setVisibility(View.GONE);
                                // approverCancelItems is filled only in the branch above, so the
                                // list passed here is empty. No cancellation action section is
                                // offered.
                                populateApprovers(cancelApproversListLayout, approverCancelItems);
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
                            rejectTextButton.setText(allStatusText);
                            approveTextButton.setText(allTypeText);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(listView.getTop());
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
                            exitBatchMode();
                        } else if (isCancelConfirmed) {
                            isCancelConfirmed = false;
                            pageIndex = 0;
                            isLoading = false;
                            rejectTextButton.setText(allStatusText);
                            approveTextButton.setText(allTypeText);
                            hasStatusFilter = false;
                            hasTypeFilter = false;
                            refreshLayout.setEnabled(true);
                            listView.smoothScrollToPosition(listView.getTop());
                            exitBatchMode();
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
                    // On a transport error the retry path is taken with the same endpoint name.
                    // The loading state is not cleared here.
                    retryAfterError("ApprovalV2/GetViewRequest");
                }
            });
        } catch (JSONException e) {
            String errorMessage6 = e.getLocalizedMessage();
        }
    }

}
