/*
 * Runs a supervisor's group clocking screen. It pages staff from the server 150 rows at a time and
 * lets the supervisor tick single users, whole divisions through a division tree picker, or
 * everyone through a select-all header, then sends one check-in/out request for all of them. A
 * submit starting at onClockingClicked runs as a chain of dialogs and callbacks: optional camera
 * capture, permission and location-settings prompts, a map fix, then clocking type, work code and
 * working location choices, and finally submitClocking. submitClocking either uploads two photo
 * sizes to S3 and posts when the resized upload completes, or posts at once. The selection is held
 * in shared fields (selectedItems, selectedUserId, unselectedList, selectedDivisionIds,
 * selectAllFlag, selectedCount) that the row click, select-all and page-loading code all read and
 * rewrite, so they have to be changed together.
 */
package com.pelvedor.timetecandroid.fragment;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.adapter.GroupUserListAdapter;
import app.storage.S3Provider;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DivisionTreeController;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.FiveFieldEntry;
import com.pelvedor.timetecandroid.object.LocationService;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.pelvedor.timetecandroid.object.SystemRole;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for group supervisor check-in/check-out (clocking).
 * Allows a supervisor to select employees, location, photo, and submit clocking.
 */
public class GroupSupervisorFragment extends Fragment
        implements GoogleMap.OnMyLocationChangeListener,
        WorkingLocationLoader.LocationListCallback {

    /**
     * Localized text store, read with the bundled string resource as the fallback for each key. It
     * is static, so it is shared by every instance and reassigned each time initServices runs.
     */
    private static SharedPreferences languagePrefs;
    /**
     * True when the language preference is ar or fa; passed to every GroupUserListAdapter built
     * here.
     */
    private static boolean isRtl;
    /**
     * Full-screen division picker overlay. It is public and static, so it can be reached without
     * an instance, together with orgStructureShown.
     */
    public static LinearLayout orgStructurePage;
    /**
     * Set true when the picker overlay opens and false when its Select button closes it.
     */
    public static boolean orgStructureShown;

    private SearchView searchView;
    private ViewGroup orgStructureContainer;
    private DivisionTreeController orgStructureHelper;
    private Button orgStructureButton;
    private LinearLayout noResultLayout;
    private TextView noResultText;
    private ListView userListView;
    private AVLoadingIndicatorView loadingIndicator;
    private Context appContext;
    private View rootView;
    private SharedPreferences prefs;
    private ServerConnector apiClient;
    private ClockingRemarkDialog messageDialog;
    private LocalizedDateFormatter dateFormatter;
    private ClockingHelper clockingHelper;
    private SubContentActivity subContentActivity;
    private GoogleMap googleMap;
    private Snackbar snackbar;

    /**
     * Localized texts. Most are read in loadPreferences and orgStructureTitle in bindViews, but
     * the permission labels and messages are only filled in onRequestPermissionsResult, so the
     * permission dialogs and snackbars rely on that callback having run first.
     */
    private String orgStructureTitle, turnOnLabel, confirmLabel, detailsLabel, undoLabel,
            locationServiceTitle, geolocationRequestMessage, geolocationRejectMessage, geolocationFailMessage,
            selectClockingTypeMessage, switchGpsMessage, improveAccuracyMessage,
            ignoreLabel, settingLabel, locationFailMessage, mockLocationMessage, successMessage,
            noInternetMessage, supvClockingTitle, loadingMessage,
            permissionDeniedMessage, permissionNotGrantedMessage, permissionGrantedMessage,
            neverAskAgainMessage, askAgainMessage, grantLabel, errorTitle, timeoutTitle, timeoutMessage;
    /**
     * Login and server settings copied from preferences in loadPreferences. fetchWorkCodes sends
     * username and password from here, while loadStaffList and submitClocking read the credentials
     * straight from prefs.
     */
    private String username, password, mobileId, adminUid, language, server, cloudServer, ip, port;
    /**
     * Reset to "0" whenever the list restarts, and overwritten with the LastUserId of each page
     * response.
     */
    private String lastUserId;
    /**
     * Object name of the full-size photo. It is cleared at the start of each submit and only
     * regenerated in submitClocking when a photo was taken, so without a photo it is sent as an
     * empty string.
     */
    private String uploadFileName;
    /**
     * Object name of the resized photo; it follows the same clearing and naming rules as
     * uploadFileName.
     */
    private String resizedFileName;
    /**
     * Permission currently being requested. onRequestPermissionsResult and the snackbar callbacks
     * branch on this field rather than on their own arguments, so it must be set before every
     * requestPermission call.
     */
    private String permissionName;

    /**
     * Division rows delivered by DivisionTreeController. first is the id, third the name and fifth
     * the staff count, as read by getDivisionName and updateSelectionState. The list stays empty
     * until the picker has been opened once.
     */
    private ArrayList<FiveFieldEntry> divisions = new ArrayList<>();
    /**
     * Ids checked in the picker. They are fed back through setCheckedIds so that reopening the
     * tree restores the last choice.
     */
    private ArrayList<String> selectedDivisionList = new ArrayList<>();
    private List<listitems.OrgNode> selectedDivisions = new ArrayList<>();
    /**
     * True when the picker has narrowed the list to chosen divisions. Together with filterSet it
     * selects which branch the select-all code and the total counting take.
     */
    private boolean divisionFilterActive = false;
    private boolean filterChanged = false;
    /**
     * True only when the picker button shows a title other than the default, which means real
     * divisions were chosen.
     */
    private boolean filterSet = false;
    /**
     * Sent as FullRight. It mirrors the isfulldivisionright preference, except that picking
     * specific divisions forces it to false.
     */
    private boolean fullDivisionRight = false;
    /**
     * Comma-separated, de-duplicated division ids of the user's system roles, built in
     * loadPreferences. It stays empty when issystemrole is false.
     */
    private String systemRoleDivisions = "";
    /**
     * Scope of the list query (sent as DivisionRights): the role divisions by default, or the
     * picker's ids while a filter is active.
     */
    private String defaultDivisionIds = "";
    private String searchText = "";
    /**
     * Set once a page returns fewer than 150 rows or a row with no userid. The scroll listener
     * then stops asking for more pages.
     */
    private boolean allLoaded = false;

    private LinearLayout filterLayout;
    /**
     * Loading row that is re-inflated after each accepted page and removed once everything has
     * loaded. The item click handler ignores taps on it.
     */
    public View footerView;
    private boolean footerShown;
    private ProgressBar footerProgressBar;
    public TextView footerTextView;

    /**
     * Every row received so far across all pages. allStaffList and filteredStaffList receive the
     * same rows, and the adapter shows filteredStaffList.
     */
    private ArrayList<StaffItem> allStaffList = new ArrayList<>();
    private ArrayList<StaffItem> filteredStaffList = new ArrayList<>();
    /**
     * Rows of the signed-in user, kept apart so that the supervisor never appears in the list.
     */
    private ArrayList<StaffItem> selfList = new ArrayList<>();
    /**
     * Created when the first page arrives, and replaced wholesale by refreshStaffAdapter after a
     * select-all toggle.
     */
    private GroupUserListAdapter staffAdapter = null;
    /**
     * Row offset of the next page. It advances by 150 on each scroll-to-end load and returns to 0
     * whenever the list restarts.
     */
    private int offset = 0;
    /**
     * User ids picked one by one. Together with selectedDivisionIds it decides whether the submit
     * button is enabled.
     */
    private List<String> selectedUserId = null;

    /**
     * Select-all header row. It is added only to the first page of a list that is not a search
     * result.
     */
    private ViewGroup headerView;
    private LinearLayout selectAllLayout;
    public CheckBox selectAllCheckBox;
    private TextView selectAllTextView;

    /**
     * Copied from the mode preference. It is passed to MainActivity when the location settings
     * screen returns with GPS turned on.
     */
    private int mode;
    /**
     * Captured photo after rotation. The resized copy is scaled from it, and both are saved to
     * content URIs just before upload.
     */
    private Bitmap bitmap;
    private Bitmap resizedBitmap;
    private Uri photoUri;
    private Uri resizedUri;
    /**
     * Reset to "-1" by fetchWorkCodes and replaced by the workcodeid preference when a work code
     * is chosen. submitClocking sends "0" in place of the "-1" placeholder.
     */
    private String workCode = "-1";
    /**
     * Clocking type index chosen in the type dialog. It is forced to 0 when the clockingtype
     * preference is "false".
     */
    private int checkType = 0;

    /**
     * Only the first pass through checkLocationThenClock asks whether to use location. Later
     * passes reuse the answer kept in locationOverride.
     */
    private boolean firstLocationRequest = true;
    /**
     * True once the map is ready and my-location could be enabled, which requires the
     * fine-location permission on API 23+.
     */
    private boolean mapReady = false;
    /**
     * False means a location fix is wanted but the map has not been asked yet. onMapReady then
     * calls requestMapLocation, which sets this back to true.
     */
    private boolean waitingForMap = true;
    private boolean locationRationaleShown = false;
    /**
     * When true, the next usable fix in onMyLocationChange restarts the clocking-type step. It is
     * set on the paths that clock without a fix.
     */
    private boolean pendingClock = false;
    /**
     * Set once the supervisor declines location use. Later submits in this screen then skip the
     * location step and send empty coordinates.
     */
    private boolean locationOverride = false;
    /**
     * IsSuccess of the last submission. The result dialog's dismiss handler closes the screen only
     * when this is true, and resets it first.
     */
    private boolean checkInSuccess = false;
    /**
     * Intent for LocationService, kept so that onMyLocationChange can stop the service once a fix
     * arrives.
     */
    private Intent locationServiceIntent;

    private TransferUtility transferUtility;
    /**
     * Upload transfers known to the transfer utility, plus each upload started here.
     */
    private List<TransferObserver> uploadObservers;
    private MediaUtils imageHelper;
    /**
     * True from a successfully decoded camera photo until the resized upload completes. It decides
     * whether submitClocking uploads photos before posting the request.
     */
    private boolean takePhoto = false;
    /**
     * Set when the details action of a denial snackbar is taken, so that the snackbar's dismiss
     * callback does not reopen the camera path. It is cleared on return from app settings.
     */
    private boolean requestingPermission = false;
    /**
     * Last checkSelfPermission result for permissionName. It is read again on return from the app
     * settings screen (request code 1).
     */
    private int permissionResult;

    /**
     * Updated on every location fix. onClockingClicked refuses to clock while it is true.
     */
    private boolean mockLocation = false;
    /**
     * Scratch list used with isSystemRoleMissing to de-duplicate comma-separated division ids.
     */
    private List<String> systemRoleIds = new ArrayList<>();
    /**
     * True after select-all with no picker filter. It is sent as IsSelectAll and makes rows on
     * later pages arrive already ticked.
     */
    private boolean selectAllFlag = false;
    /**
     * Comma-separated ids of divisions selected as a whole. It may contain a "0" entry, which
     * matches rows whose DivisionID is "0"; submitClocking strips that entry before sending.
     */
    private String selectedDivisionIds = "";
    /**
     * Users unticked inside a wholly selected division or under select-all. They are sent as
     * UnselectedUserId.
     */
    private ArrayList<StaffItem> unselectedList = new ArrayList<>();
    /**
     * True while a name search is active. It also means the list has no select-all header, which
     * changes how click positions map to rows.
     */
    private boolean isSearching = false;
    /**
     * TotalCount of the unfiltered list, lowered by one when the supervisor's own row is in the
     * page.
     */
    private int totalCount = 0;
    /**
     * TotalCount of the list while a picker filter is active, adjusted the same way as totalCount.
     */
    private int totalSelectedCount = 0;
    /**
     * Number shown in the activity title through updateSelectedCountLabel.
     */
    private int selectedCount = 0;
    private ArrayList<StaffItem> selectedItems = new ArrayList<>();
    /**
     * Guards search submit and search close against starting a second list request while one is
     * still running.
     */
    private Boolean isLoading = Boolean.FALSE;

    private WorkingLocationLoader workingLocationManager;
    /**
     * Stays -1 until a working location is picked, and is reset every time the picker is shown.
     */
    private int selectedLocationId = -1;
    private WorkingLocationLoader.LocationListCallback workingLocationListener;
    /**
     * Working location name-to-id pairs from WorkingLocationLoader. It is null while a load is
     * outstanding.
     */
    private LinkedHashMap<String, Integer> workingLocations;

    /**
     * Empty public constructor, which the framework uses to re-create the fragment.
     */
    public GroupSupervisorFragment() {

    }

    /**
     * Shows the count followed by the localized "selected" label in the activity title while
     * selectedCount is positive; for example 3 gives "3 " followed by the label. Zero or a
     * negative count shows the screen title instead.
     */
    private void updateSelectedCountLabel() {
        if (selectedCount > 0) {
            SubContentActivity.titleText.setText(selectedCount + " " + languagePrefs.getString("selected", getResources().getString(R.string.selected)));
        } else {
            SubContentActivity.titleText.setText(supvClockingTitle);
        }
    }

    /**
     * Starts the upload of the full-size photo to supervisorclocking/<uploadFileName> with
     * public-read access, in one of two buckets chosen by whether the CloudServer preference
     * equals one specific host. Its observer only gets a listener that takes no action, so nothing
     * in the flow waits on this upload. A null path uploads nothing.
     */
    private void uploadFile(String pathToFile) {
        if (pathToFile == null) {
            return;
        }

        File file = new File(pathToFile);

        // Create and upload the selected file to S3
        if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.example")) {
            TransferObserver observer = transferUtility.upload(
                    "static.storage.example",
                    "supervisorclocking/" + uploadFileName,
                    file,
                    CannedAccessControlList.PublicRead

            );

            uploadObservers.add(observer);

            // Attach a listener to the observer to get state update and progress notifications
            observer.setTransferListener(new UploadTransferListener());

        } else {
            TransferObserver observer = transferUtility.upload(
                    "files.storage.example",
                    "supervisorclocking/" + uploadFileName,
                    file,
                    CannedAccessControlList.PublicRead

            );

            uploadObservers.add(observer);

            // Attach a listener to the observer to get state update and progress notifications
            observer.setTransferListener(new UploadTransferListener());
        }
    }

    /**
     * Uploads the resized photo the same way, but its listener is what carries the flow on. On
     * COMPLETED the clocking request is posted, so the server only receives the request after the
     * resized image exists. On failure or loss of network the transfer is dropped and the retry
     * dialog is offered.
     */
    private void uploadResizedPhoto(String pathToFile, final String msgBody) {
        if (pathToFile == null) {
            return;
        }

        File file = new File(pathToFile);
        final String finalSizedURL = "http://static.storage.example/supervisorclocking/" + resizedFileName;
        TransferObserver observer;

        // Create and upload the selected file to S3
        if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.example")) {
            observer = transferUtility.upload(
                    "static.storage.example",
                    "supervisorclocking/" + resizedFileName,
                    file,
                    CannedAccessControlList.PublicRead

            );
        } else {
            observer = transferUtility.upload(
                    "files.storage.example",
                    "supervisorclocking/" + resizedFileName,
                    file,
                    CannedAccessControlList.PublicRead
            );
        }

        uploadObservers.add(observer);

        // Attach a listener to the observer to get state update and progress notifications
        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // takePhoto is cleared before posting. A later retry from the error dialog
                // therefore posts again without uploading, and reuses the file names that were
                // already uploaded.
                if (state == TransferState.COMPLETED) {
                    takePhoto = false;
                    submitCheckIn(msgBody);
                    hideLoading();
                } else if (state == TransferState.WAITING || state == TransferState.IN_PROGRESS) {
                    // Waiting and in-progress states keep the touch-blocking indicator up.
                    showLoading();
                } else if (state == TransferState.FAILED || state == TransferState.PENDING_NETWORK_DISCONNECT || state == TransferState.WAITING_FOR_NETWORK) {
                    // The record is deleted and the transfer cancelled before the retry dialog.
                    // Retrying reruns submitClocking, which with takePhoto still true builds new
                    // file names and starts fresh uploads.
                    transferUtility.deleteTransferRecord(id);
                    transferUtility.cancel(id);
                    hideLoading();
                    showErrorDialog("", "AdminV2/AdminHelpUserCheckInOut");
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
            }
        });
    }

    /**
     * Listener attached to the full-size upload and to unfinished uploads found in the utility; it
     * takes no action on any event.
     */
    private class UploadTransferListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception e) {

            String metaDataInfo = "Error during upload: " + id;
        }

    }

    /**
     * Resets the frontcamera preference to false and launches CameraActivity for request code 200,
     * whose result is handled in onActivityResult. On API 23+ without camera or storage
     * permission, it skips the photo and goes straight to the clocking confirmation.
     */
    private void openCamera() {
        prefs.edit().putBoolean("frontcamera", false).apply();

        if ((Build.VERSION.SDK_INT >= 23)) {
            int perm1 = ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA");
            int perm2 = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            // A value of 0 is PackageManager.PERMISSION_GRANTED, so either permission missing
            // skips the camera.
            if ((perm1 != 0) || (perm2 != 0)) {
                setControlsEnabled(true);
                confirmClockingDialog();
            } else {
                Intent intent = new Intent(appContext, CameraActivity.class);
                startActivityForResult(intent, 200);
            }
        } else {
            Intent intent = new Intent(appContext, CameraActivity.class);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Decides how location is gathered before clocking. When the location preference is "false" it
     * goes straight to the settings check. Otherwise the first call asks whether to use location,
     * and later calls reuse that answer. Declining clears the stored location and clocks without
     * coordinates.
     */
    private void checkLocationThenClock() {
        if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
            checkLocationSettings();
        } else {
            if (firstLocationRequest) {
                firstLocationRequest = false;

                // Yes leads to the device settings check; no shows a notice and then clocks
                // without a location.
                messageDialog.showChoiceDialog(locationServiceTitle,
                        geolocationRequestMessage,
                        ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                messageDialog.dismiss();

                                locationOverride = false;
                                checkLocationSettings();
                            }

                            @Override
                            public void onNegative() {
                                messageDialog.dismiss();

                                messageDialog = new ClockingRemarkDialog(getActivity());
                                messageDialog.showSingleButton(locationServiceTitle, geolocationRejectMessage, ClockingRemarkDialog.TYPE_NOTICE,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                messageDialog.dismiss();

                                                // From now on, later submits in this screen skip
                                                // both this question and the location step.
                                                locationOverride = true;

                                                // Detaching the listener and clearing
                                                // currentLocation makes submitClocking send empty
                                                // Latitude and Longitude.
                                                googleMap.setOnMyLocationChangeListener(null);
                                                clockingHelper.currentLocation = null;
                                                checkServerTimeAndClock();
                                            }
                                        });

                                clockingHelper.clearLocation();
                            }
                        });
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            } else {
                // When location was declined earlier, it again clocks without coordinates.
                // pendingClock is also set, so a fix that arrives anyway would restart the
                // clocking-type step.
                if (locationOverride) {
                    pendingClock = true;

                    googleMap.setOnMyLocationChangeListener(null);
                    clockingHelper.currentLocation = null;
                    checkServerTimeAndClock();

                    clockingHelper.clearLocation();
                } else {
                    checkLocationSettings();
                }
            }
        }
    }

    /**
     * Shows an explicit yes/no confirmation only when both the clockingtype and workcode
     * preferences are "false". Otherwise it goes straight to the location step. Yes continues and
     * no re-enables the controls.
     */
    private void confirmClockingDialog() {
        if (prefs.getString("clockingtype", "").equalsIgnoreCase("false")
                && prefs.getString("workcode", "").equalsIgnoreCase("false")) {
            String bodyText = languagePrefs.getString("msg_groupsupvclockingconfirm", getResources().getString(R.string.msg_groupsupvclockingconfirm));
            // Turns literal backslash-n sequences in the stored text into real line breaks.
            bodyText = bodyText.replaceAll("\\\\n", "\\\n");
            messageDialog.showChoiceDialog(supvClockingTitle,
                    bodyText,
                    ClockingRemarkDialog.TYPE_YES_NO,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            messageDialog.dismiss();
                            checkLocationThenClock();
                        }

                        @Override
                        public void onNegative() {
                            messageDialog.dismiss();

                            setControlsEnabled(false);
                        }
                    });
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            checkLocationThenClock();
        }
    }

    /**
     * Posts the prepared JSON to AdminV2/AdminHelpUserCheckInOut and shows a result dialog built
     * from the response's CheckDate and CheckTime. Closing that dialog ends the screen only when
     * IsSuccess was true. A response that is not the expected JSON object, or a network error,
     * re-enables the controls and offers the retry dialog.
     */
    private void submitCheckIn(String msgBody) {
        apiClient.sendRequest(msgBody, "AdminV2/AdminHelpUserCheckInOut", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    checkInSuccess = result.getBoolean("IsSuccess");

                    setLoading(false);

                    // process date and time before show
                    String dateStr = dateFormatter.getLongDate(result.getString("CheckDate"), "yyyy-MM-dd", true);
                    // formatTime returns the time in slot 0 and a second part in slot 1. The
                    // second part is appended after a space only when it is non-empty.
                    String[] timeArray = dateFormatter.formatTime(result.getString("CheckTime"), "HH:mm:ss", true);
                    String timeStr = timeArray[0];
                    if (!timeArray[1].isEmpty()) {
                        timeStr += " " + timeArray[1];
                    }

                    String title = clockingHelper.getClockingLabel(checkType);

                    // create message
                    String groupName = languagePrefs.getString("group", getResources().getString(R.string.group));
                    Spanned msg = clockingHelper.buildClockingMessage(groupName, dateStr, timeStr);

                    // Show success message
                    messageDialog.showMessageDialog(Boolean.TRUE, successMessage, title, msg, ClockingRemarkDialog.TYPE_CLOCKING,
                            new ClockingRemarkDialog.DismissCallback() {

                                @Override
                                public void onDismissed() {
                                    // On success the controls are re-enabled and
                                    // isclickedgroupsupv is cleared before the hosting activity is
                                    // closed.
                                    if (checkInSuccess) {
                                        checkInSuccess = false;

                                        setControlsEnabled(false);
                                        prefs.edit().putBoolean("isclickedgroupsupv", false).apply();
                                        subContentActivity.closeActivity();
                                    }
                                }
                            });
                    messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                } catch (JSONException e) {
                    e.getMessage();
                    setControlsEnabled(false);
                    setLoading(false);
                    showErrorDialog(e.getMessage(), "AdminV2/AdminHelpUserCheckInOut");
                }
            }

            @Override
            public void onCancel() {
                setLoading(false);
            }

            @Override
            public void onError(String message) {
                setControlsEnabled(false);
                setLoading(false);
                showErrorDialog(message, "AdminV2/AdminHelpUserCheckInOut");
            }
        });


    }

    /**
     * With the camera preference on (default "true"), it opens the camera when both camera and
     * storage permissions are held, and requests storage permission when only the camera
     * permission is held. On API 23+ without camera permission, nothing is started from here. With
     * the camera preference off, it goes straight to the confirmation without a photo.
     */
    private void checkCameraPermission() {
        if (prefs.getString("camera", "true").equalsIgnoreCase("true")) {
            if ((Build.VERSION.SDK_INT >= 23)) {
                int perm1 = ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA");
                if (perm1 == 0) { // have permission
                    int perm2 = ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
                    if (perm2 == 0) {
                        openCamera();
                    } else {
                        // permissionName must name storage before the request, because the result
                        // callback branches on this field.
                        permissionName = "android.permission.WRITE_EXTERNAL_STORAGE";
                        requestPermission(permissionName);
                    }
                }
            } else {
                openCamera();
            }
        } else {
            setControlsEnabled(true);
            confirmClockingDialog();
        }
    }

    /**
     * Returns true when nodeId is not yet in systemRoleIds, compared case-insensitively. Callers
     * use it to build a de-duplicated list; for example "3,5,3" yields [3, 5].
     */
    private boolean isSystemRoleMissing(String nodeId) {
        for (int i = 0; i < systemRoleIds.size(); i++) {
            if (systemRoleIds.get(i).equalsIgnoreCase(nodeId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clearing waitingForMap before setupMap makes onMapReady register the location listener at
     * once. setupMap only runs when the Play services check in clockingHelper passes.
     */
    private void initLocationMap() {
        waitingForMap = false;

        if (clockingHelper.checkPlayServices(appContext, getActivity())) {
            setupMap();
        }
    }

    /**
     * Reads the device location mode (API 19+) or the allowed providers list (older devices) to
     * decide whether location is on and set to high accuracy. With fine-location permission:
     * location off offers settings or clocking without a fix; on but not high accuracy offers
     * settings or ignore; high accuracy starts tracking and clocks. Without the permission it
     * clocks without location.
     */
    private void checkLocationSettings() {
        int locationMode = 0;
        String locationProviders;
        boolean locationStatus = true, isHightAccuracy;

        if (Build.VERSION.SDK_INT >= 19) {
            try {
                // If the setting cannot be read, locationMode stays 0, which equals
                // LOCATION_MODE_OFF, so location is treated as off.
                locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                locationStatus = isHightAccuracy = false;
            } else {
                isHightAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
            }
        } else {
            locationProviders = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                locationStatus = isHightAccuracy = false;
            } else {
                // Before API 19, high accuracy means the provider string is exactly "network,gps".
                // For example "gps" alone counts as on but not high accuracy.
                isHightAccuracy = locationProviders.equalsIgnoreCase("network,gps");
            }
        }
        if ((ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
            if (!locationStatus) {
                messageDialog.showChoiceDialog(locationServiceTitle,
                        switchGpsMessage, ClockingRemarkDialog.TYPE_YES_NO,
                        new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                messageDialog.dismiss();

                                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 0 comes back to onActivityResult, which checks the
                                // GPS provider again.
                                startActivityForResult(i, 0);
                            }

                            @Override
                            public void onNegative() {
                                messageDialog.dismiss();

                                // Declining GPS clocks without a fix; pendingClock lets a later
                                // fix restart the type step if the listener is ever attached
                                // again.
                                pendingClock = true;

                                googleMap.setOnMyLocationChangeListener(null);
                                clockingHelper.currentLocation = null;
                                checkServerTimeAndClock();
                            }
                        });
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            } else {
                if (isHightAccuracy || locationRationaleShown) {
                    startLocationAndClock();
                } else {
                    messageDialog.showCustomDialog(locationServiceTitle,
                            improveAccuracyMessage, settingLabel, ignoreLabel,
                            ClockingRemarkDialog.TYPE_YES_NO,
                            new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    messageDialog.dismiss();

                                    Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(i, 0);
                                }

                                @Override
                                public void onNegative() {
                                    messageDialog.dismiss();
                                    // Ignoring the accuracy prompt clocks with the current,
                                    // lower-accuracy mode.
                                    startLocationAndClock();
                                }

                            });
                    messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
            }
        } else {
            // Without fine-location permission, no tracking is started and the request goes out
            // without coordinates.
            checkServerTimeAndClock();
        }
    }

    /**
     * Removes userId2 from selectedUserId by working on the list's text. For example [a, b, c]
     * becomes "a, b, c", then ", a, b, c, " with ", b, " replaced by ", ", which is split on ", "
     * and rebuilt without empty parts into [a, c]. A matching single-entry list is simply cleared.
     */
    private void removeSelectedUser(String userId2) {
        String listString = selectedUserId.toString().replace("[", "").replace("]", "").trim();
        for (int i = 0; i < selectedUserId.size(); i++) {
            if (selectedUserId.get(i).equalsIgnoreCase(userId2)) {
                if (selectedUserId.size() == 1) {
                    selectedUserId.clear();
                } else {
                    listString = (", " + listString + ", ").replace(", " + selectedUserId.get(i) + ", ", ", ");
                    String[] newListStringArr = listString.split(", ");

                    // then format back to String list again
                    selectedUserId = new ArrayList<>();

                    for (int j = 0; j < newListStringArr.length; j++) {
                        if (!newListStringArr[j].equalsIgnoreCase("")) {
                            selectedUserId.add(newListStringArr[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the indicator and sets window flag 16, which is
     * WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, so the screen ignores touches while the
     * upload runs. hideLoading clears the same flag.
     */
    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        getActivity().getWindow().setFlags(16, 16);
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
        getActivity().getWindow().clearFlags(16);
    }

    /**
     * Builds and sends the clocking request. It refuses when clockingHelper reports its address
     * text as "restart". Otherwise it gathers the stored server time, the coordinates (empty when
     * there is no fix), the selected user ids, the division ids without "0", the unselected ids
     * and the working location. With a photo it names and uploads both image sizes and leaves
     * posting to the resized upload's listener; without one it posts directly.
     */
    @SuppressLint("SimpleDateFormat")
    private void submitClocking() {
        if (clockingHelper.getAddressText(false).equalsIgnoreCase("restart")) {
            messageDialog.showSingleButton(locationServiceTitle, geolocationFailMessage, ClockingRemarkDialog.TYPE_ERROR,
                    new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            messageDialog.dismiss();
                        }
                    });
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            String work = workCode;
            String checkTime, lat2, long2;
            JSONObject jsonObject;

            if (work == "-1") {
                work = "0";
            }

            // Server time saved in preferences in the form yyyy-MM-dd plus a time. An empty or
            // malformed value raises ParseException below, and then nothing is sent.
            checkTime = prefs.getString("currentserverdatetime", "");

            if (clockingHelper.currentLocation == null) {
                lat2 = long2 = "";
            } else {
                long2 = String.valueOf(clockingHelper.currentLocation.longitude);
                lat2 = String.valueOf(clockingHelper.currentLocation.latitude);
            }

            String selectedUserList = "";

            // Joins the individually selected user ids with commas; for example users 12 and 40
            // give "12,40".
            for (int i = 0; i < selectedItems.size(); i++) {
                if (!selectedUserList.equalsIgnoreCase("")) {
                    selectedUserList += ",";
                }

                selectedUserList += selectedItems.get(i).userId;
            }

            // Drop the "0" placeholder from the selected division ids
            String[] ids = selectedDivisionIds.split(",");

            // For example "4,7,0" becomes "4,7". The result is written back to
            // selectedDivisionIds, so the "0" entry is also gone for later selection checks.
            String newSelectedDivisionIds = "";

            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].equalsIgnoreCase("0")) {
                    if (!newSelectedDivisionIds.isEmpty()) {
                        newSelectedDivisionIds += ",";
                    }

                    newSelectedDivisionIds += ids[i];
                }
            }
            selectedDivisionIds = newSelectedDivisionIds;

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                // The compact yyyyMMddkkmmss stamp is only used inside the file name hash input.
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMddkkmmss");
                String companyId = prefs.getString("companyid", "");
                String date = simpleDateFormat2.format(simpleDateFormat.parse(checkTime));

                // Names follow the pattern companyid-companyuserid-<md5 hex>.png. A 10-character
                // random code in the hash input gives fresh names on each attempt, and the resized
                // name differs through a "-resized" part inside the hash input.
                if (takePhoto) {
                    String code = ClockingHelper.randomString(10);
                    uploadFileName = companyId + "-" + prefs.getString("companyuserid", "") + "-" + clockingHelper.md5Hex(companyId + "-" + prefs.getString("companyuserid", "") + "-" + date + code) + ".png";
                    resizedFileName = companyId + "-" + prefs.getString("companyuserid", "") + "-" + clockingHelper.md5Hex(companyId + "-" + prefs.getString("companyuserid", "") + "-" + date + "-resized" + code) + ".png";
                }

                jsonObject = new JSONObject();
                jsonObject.put("Username", prefs.getString("username", ""));
                jsonObject.put("MD5Password", prefs.getString("password", ""));
                jsonObject.put("MobileId", mobileId);
                jsonObject.put("UserId", selectedUserList); // list of multiple employees
                jsonObject.put("Longitude", long2);
                jsonObject.put("Latitude", lat2);
                jsonObject.put("WorkCode", work);
                jsonObject.put("OnOff", "0");
                jsonObject.put("CheckType", checkType);
                jsonObject.put("AdminUID", adminUid);
                // Both photo names are empty strings when no photo was taken, because
                // onClockingClicked clears them.
                jsonObject.put("PhotoCheckInOut", resizedFileName);
                jsonObject.put("OriginalPhotoCheckInOut", uploadFileName);
                jsonObject.put("IsSelectAll", selectAllFlag);
                // Division scope fields repeat what loadStaffList sent: the full-right preference
                // and the role divisions.
                jsonObject.put("SysRoleDivisionRight", prefs.getBoolean("isfulldivisionright", false));
                jsonObject.put("SysRoleDivisionID", systemRoleDivisions);

                if (!selectedDivisionIds.isEmpty()) {
                    jsonObject.put("SelectedDivisionId", selectedDivisionIds);
                }

                // Joins the excluded users' ids with commas, the same way as the selected list.
                if (unselectedList.size() > 0) {
                    String distList = "";

                    for (int i = 0; i < unselectedList.size(); i++) {
                        if (!distList.isEmpty()) {
                            distList = distList + ",";
                        }

                        distList = distList + unselectedList.get(i).userId;
                    }

                    jsonObject.put("UnselectedUserId", distList);
                }

                // An address is only attached when there is a fix; currentLocation is null on
                // every no-location path.
                if (clockingHelper.currentLocation != null) {
                    jsonObject.put("Address", clockingHelper.getAddressText(true));
                }

                // Only an id that WorkingLocationLoader.isPositive accepts is sent. Otherwise an
                // empty string goes out, for example for the -1 left when no working location was
                // picked.
                if (WorkingLocationLoader.isPositive(selectedLocationId)) {
                    jsonObject.put("WorkingLocationID", selectedLocationId);
                } else {
                    jsonObject.put("WorkingLocationID", "");
                }

                String locationIdText = "" + selectedLocationId;

                String msgBody = jsonObject.toString();
                // The indicator stays up until submitCheckIn's callback or the upload listener
                // hides it.
                setLoading(true);

                if (takePhoto) {
                    // Without a network connection the photos are not uploaded and the retry
                    // dialog is shown at once.
                    if (!clockingHelper.isNetworkConnected(getActivity())) {
                        showErrorDialog("", "AdminV2/AdminHelpUserCheckInOut");
                        return;
                    }

                    // The original bitmap is saved at full size, and a copy is scaled to the
                    // maxsize preference (0 when unset). Both are written out through MediaUtils
                    // to obtain file paths for the uploads.
                    resizedBitmap = imageHelper.scaleBitmap(bitmap, prefs.getInt("maxsize", 0));
                    photoUri = imageHelper.saveBitmapToUri(appContext, bitmap);
                    resizedUri = imageHelper.saveBitmapToUri(appContext, resizedBitmap);

                    try {
                        //initialize the transfer utility
                        transferUtility = S3Provider.getTransferUtility(appContext);

                        // Unfinished uploads already known to the utility get a fresh listener,
                        // which takes no action on their results.
                        uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                        TransferListener listener;

                        for (TransferObserver uploadObserver : uploadObservers) {
                            if (!TransferState.COMPLETED.equals(uploadObserver.getState())
                                    && !TransferState.FAILED.equals(uploadObserver.getState())
                                    && !TransferState.CANCELED.equals(uploadObserver.getState())) {
                                listener = new UploadTransferListener();
                                uploadObserver.setTransferListener(listener);
                            }
                        }

                        String filePath, resizedPath;

                        filePath = imageHelper.getFilePathFromUri(appContext, photoUri);
                        resizedPath = imageHelper.getFilePathFromUri(appContext, resizedUri);

                        // The full-size upload starts first, but only the resized one triggers
                        // submitCheckIn, so the request does not wait for the full-size file.
                        uploadFile(filePath); // upload original image
                        uploadResizedPhoto(resizedPath, msgBody); //upload resized image

                        prefs.edit().putBoolean("isphotochange", true).apply();
                    } catch (URISyntaxException e) {
                        setLoading(false);
                        showErrorDialog(e.getMessage(), "AdminV2/AdminHelpUserCheckInOut");
                    }
                } else {
                    submitCheckIn(msgBody);
                }
            } catch (JSONException e) {
                e.getLocalizedMessage();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers this fragment for map location changes. The next fix arrives in
     * onMyLocationChange, which removes the listener again once it has usable coordinates.
     */
    private void requestMapLocation() {
        waitingForMap = true;

        googleMap.setOnMyLocationChangeListener(this);
    }

    /**
     * Gets the map asynchronously from the child map fragment. In onMapReady, my-location is
     * enabled only when fine-location permission is held on API 23+, and mapReady follows it. If a
     * location request was waiting (waitingForMap false), it starts right away.
     */
    private void setupMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            String gn = "enter | " + mapFragment;
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {

                    @Override
                    public void onMapReady(GoogleMap ggmap) {
                        googleMap = ggmap;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        if ((Build.VERSION.SDK_INT >= 23)) {
                            if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                                googleMap.setMyLocationEnabled(true);

                                mapReady = true;
                            }
                        } else {
                            googleMap.setMyLocationEnabled(true);
                            mapReady = true;
                        }

                        if (!waitingForMap) {
                            pendingClock = false;
                            requestMapLocation();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
    }

    /**
     * Linear search of divisions by id (first) that returns the name (third). It returns "" when
     * the id is unknown or divisions is still empty.
     */
    private String getDivisionName(String divisionId) {
        for (int i = 0; i < divisions.size(); i++) {
            FiveFieldEntry entry = divisions.get(i);
            if (entry.first.equalsIgnoreCase(divisionId)) {
                return entry.third;
            }
        }
        return "";
    }

    /**
     * Asks UserV2/GetWorkCode for work codes. When clockingHelper.parseWorkCodes finds any, it
     * opens WorkcodeActivity for request code 100, whose result continues the flow. Otherwise it
     * goes straight to working locations with workCode left at "-1".
     */
    private void fetchWorkCodes() {
        workCode = "-1";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", password);

            String msgBody = jsonObject.toString();
            setLoading(true);

            apiClient.sendRequest(msgBody, "UserV2/GetWorkCode", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {

                    setLoading(false);

                    boolean hasWorkCodes = clockingHelper.parseWorkCodes(response, false);

                    if (hasWorkCodes) {
                        // get the workcode
                        Intent intent = new Intent(appContext, WorkcodeActivity.class);
                        startActivityForResult(intent, 100);
                        // Passing 0 for both animations opens the work code screen without a
                        // transition.
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        checkWorkingLocations();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);

                    setControlsEnabled(false);
                }

                @Override
                public void onError(String message) {
                    setControlsEnabled(false);
                    setLoading(false);
                    showErrorDialog(message, "UserV2/GetWorkCode");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Offers the timeout retry dialog for the two known endpoints: retry reloads the staff list or
     * reruns submitClocking. Any other reply id, such as UserV2/GetWorkCode, shows no dialog. The
     * dialog always shows the localized timeout texts rather than message.
     */
    private void showErrorDialog(String message, String replyId) {
        if (replyId.equalsIgnoreCase("AttendanceV2/GetUserList")) {
            messageDialog.showRetryDialog(
                    timeoutTitle,
                    timeoutMessage,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            messageDialog.dismiss();
                            loadStaffList(); // reload
                        }

                        @Override
                        public void onNegative() {
                            messageDialog.dismiss();
                        }
                    });
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else if (replyId.equalsIgnoreCase("AdminV2/AdminHelpUserCheckInOut")) {
            messageDialog.showRetryDialog(
                    timeoutTitle,
                    timeoutMessage,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            messageDialog.dismiss();

                            submitClocking();
                        }

                        @Override
                        public void onNegative() {
                            messageDialog.dismiss();
                        }
                    });
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    /**
     * Copies login, server and language settings from prefs and the localized texts from
     * languagePrefs. For system-role users it then builds systemRoleDivisions from the stored role
     * list. It must run after initServices, which opens both preference files.
     */
    private void loadPreferences() {
        String list = "";
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");
        adminUid = prefs.getString("companyuserid", "");
        language = prefs.getString("language", "en");

        server = prefs.getString("server", "0");
        cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
        prefs.getString("ServerService", getResources().getString(R.string.serverservice));
        ip = prefs.getString("ip", getResources().getString(R.string.serverservice));
        port = prefs.getString("port", getResources().getString(R.string.serverservice));
        if (!server.equalsIgnoreCase("0")) {
            String apiHost = ip + ":" + port;
        }

        if ((language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        timeoutTitle = languagePrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        timeoutMessage = languagePrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        successMessage = languagePrefs.getString("success", getResources().getString(R.string.success));
        languagePrefs.getString("all", getResources().getString(R.string.all));
        languagePrefs.getString("userlist", getResources().getString(R.string.userlist));
        languagePrefs.getString("select", getResources().getString(R.string.btn_select));
        errorTitle = languagePrefs.getString("error", getResources().getString(R.string.error));
        languagePrefs.getString("emptyuserlist", getResources().getString(R.string.emptyuserlist));
        noInternetMessage = languagePrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        selectClockingTypeMessage = languagePrefs.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype));
        locationServiceTitle = languagePrefs.getString("locationservice", getResources().getString(R.string.locationservice));
        geolocationRequestMessage = languagePrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
        // Replaces backslash-quote sequences with plain quotes, so a stored \"GPS\" is shown as
        // "GPS".
        geolocationRequestMessage = geolocationRequestMessage.replaceAll("\\\\\"", "\"");
        geolocationRejectMessage = languagePrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
        geolocationFailMessage = languagePrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));
        switchGpsMessage = languagePrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
        improveAccuracyMessage = languagePrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));
        ignoreLabel = languagePrefs.getString("ignore", getResources().getString(R.string.btn_ignore));
        settingLabel = languagePrefs.getString("setting", getResources().getString(R.string.setting));
        locationFailMessage = languagePrefs.getString("location_fail", getResources().getString(R.string.location_fail));
        mockLocationMessage = languagePrefs.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected));
        supvClockingTitle = languagePrefs.getString("supvclocking", getResources().getString(R.string.supvclocking));
        loadingMessage = languagePrefs.getString("loading", getResources().getString(R.string.loading));

        // The role list is stored as Gson JSON of SystemRole objects. Their divisionId values are
        // joined and then de-duplicated; for example roles with divisions 3, 5 and 3 give "3,5".
        if (prefs.getBoolean("issystemrole", false)) {
            Gson jsonHelper = new Gson();
            List<SystemRole> keyValuePairList;

            Type collType = new TypeToken<List<SystemRole>>() {
            }.getType();
            List<String> results = new ArrayList<>();
            String jsonString = prefs.getString("listsystemrole", "");
            keyValuePairList = (List<SystemRole>) jsonHelper.fromJson(jsonString, collType);

            for (int i = 0; i < keyValuePairList.size(); i++) {
                if (!systemRoleDivisions.isEmpty() && i != keyValuePairList.size()) {
                    systemRoleDivisions += ",";
                }

                systemRoleDivisions += keyValuePairList.get(i).divisionId;
            }

            String[] ids = systemRoleDivisions.split(",");

            for (int i = 0; i < ids.length; i++) {
                if (isSystemRoleMissing(ids[i])) {
                    systemRoleIds.add(ids[i]);
                }
            }

            for (int i = 0; i < systemRoleIds.size(); i++) {
                if (!list.isEmpty()) {
                    list += ",";
                }
                list += systemRoleIds.get(i);
            }

            systemRoleDivisions = list;

            // The de-duplicated list is also saved as uAccessControl.
            prefs.edit().putString("uAccessControl", systemRoleDivisions).apply();

            // With no picker filter active, the role divisions become the default list scope.
            if (!divisionFilterActive) {
                defaultDivisionIds = systemRoleDivisions;
            }
        }

        Integer.parseInt(prefs.getString("scmode", "1"));
        Integer.parseInt(prefs.getString("DivisionID", "1"));

        if (prefs.getBoolean("isfulldivisionright", false)) {
            fullDivisionRight = true;
        } else {
            fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
        }
    }

    /**
     * Passing true disables the staff list and the picker button, and false enables them. The
     * clocking flow passes true while its dialog chain runs and false when it is cancelled or
     * finished.
     */
    private void setControlsEnabled(boolean value) {
        if (value) {
            userListView.setEnabled(false);
            orgStructureButton.setEnabled(false);
        } else {
            userListView.setEnabled(true);
            orgStructureButton.setEnabled(true);
        }
    }

    /**
     * Finds the views and wires up the search box, the division picker, paging on scroll and item
     * clicks. Every list restart (search submit, search close, picker Select) follows the same
     * order: drop the header, clear both lists and the adapter, remove the footer, reset
     * lastUserId and offset to 0, show loading, then call loadStaffList.
     */
    private void bindViews(View rv) {
        loadingIndicator = (AVLoadingIndicatorView) rv.findViewById(R.id.avi);
        userListView = (ListView) rv.findViewById(R.id.lv_userlist);
        searchView = (SearchView) rv.findViewById(R.id.sv_attn);
        searchView.setQueryHint(languagePrefs.getString("search", getResources().getString(R.string.search)));
        searchView.setQuery("", false);
        // Expanded but unfocused, so the keyboard does not open when the screen appears.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        searchView.setOnCloseListener(
                new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        // Ignored while a page is loading, so that two requests never fill the
                        // lists at the same time.
                        if (!isLoading) {
                            // The header is removed here; the first page of the new load adds a
                            // fresh one when the list is not a search result.
                            userListView.removeHeaderView(headerView);

                            isSearching = false;

                            allStaffList.clear();
                            filteredStaffList.clear();
                            lastUserId = "0";

                            staffAdapter.clear();
                            staffAdapter.notifyDataSetChanged();

                            if (footerView != null) {
                                userListView.removeFooterView(footerView);
                            }

                            offset = 0;

                            setLoading(true);

                            loadStaffList();
                        }
                        // Returning false lets the SearchView clear and collapse in its usual way.
                        return false;
                    }
                }
        );

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String searchedText) {
                        if (!isLoading) {
                            userListView.removeHeaderView(headerView);

                            // Blank queries are ignored. Otherwise leading and trailing whitespace
                            // is trimmed, so "  ana " searches for "ana".
                            if (searchedText.trim().length() > 0) {
                                String newText = searchedText.replaceAll("^\\s+", "");
                                newText = newText.replaceAll("\\s+$", "");

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(searchView.getApplicationWindowToken(), 0);
                                searchView.clearFocus();

                                isSearching = true;
                                searchText = newText;

                                allStaffList.clear();
                                filteredStaffList.clear();
                                lastUserId = "0";

                                staffAdapter.clear();
                                staffAdapter.notifyDataSetChanged();

                                if (footerView != null) {
                                    userListView.removeFooterView(footerView);
                                }

                                offset = 0;

                                setLoading(true);

                                loadStaffList();
                            }
                        }
                        // Returning true marks the submit as handled by this listener.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        return false;
                    }
                });

        orgStructureTitle = languagePrefs.getString("orgstructure", getResources().getString(R.string.orgstructure));

        orgStructurePage = (LinearLayout) rv.findViewById(R.id.v_orgstructure_page);
        filterLayout = (LinearLayout) rv.findViewById(R.id.v_attn_filter_orgstruc);
        filterLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the filter row behaves exactly like tapping the picker button.
                        orgStructureButton.performClick();
                    }
                }
        );

        orgStructureContainer = (ViewGroup) orgStructurePage.findViewById(R.id.container);

        final Button selectButton = (Button) orgStructurePage.findViewById(R.id.btn_orgstruc_select);

        selectButton.setText(languagePrefs.getString("select", getResources().getString(R.string.btn_select)));
        // Select stays disabled until the tree reports its divisions through onDivisionsLoaded.
        selectButton.setEnabled(false);

        orgStructureButton = (Button) rv.findViewById(R.id.btn_attn_orgstructure);
        orgStructureButton.setText(orgStructureTitle);
        // Shows the picker overlay. The first time (divisions empty) it builds a
        // DivisionTreeController that loads the tree; later openings only re-check the ids chosen
        // last time.
        orgStructureButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubContentActivity activity = subContentActivity;
                        SubContentActivity.backButton.setImageResource(R.drawable.ic_back);
                        SubContentActivity.optionButton.setVisibility(View.GONE);
                        orgStructurePage.setVisibility(View.VISIBLE);
                        orgStructureShown = true;

                        if (divisions.isEmpty()) {
                            divisionFilterActive = false;

                            orgStructureHelper = new DivisionTreeController(appContext,
                                    getActivity(),
                                    orgStructureContainer,
                                    new DivisionTreeController.DivisionCallback() {
                                        @Override
                                        public void onDivisionsLoaded(ArrayList<FiveFieldEntry> divisions2) {
                                            divisions = divisions2;
                                            selectButton.setEnabled(true);
                                        }

                                        @Override
                                        public void onLoadingChanged(Boolean isVisible) {
                                            if (isVisible) {
                                                setLoading(true);
                                            } else {
                                                setLoading(false);
                                            }
                                        }
                                    });
                        } else {
                            orgStructureHelper.setCheckedIds(selectedDivisionList);
                        }
                    }
                });

        // Turns the checked tree nodes into the list filter and the button title. A node with id
        // -1 anywhere in the selection resets the filter to the default scope. Otherwise the ids
        // are joined into defaultDivisionIds, and the title names the shallowest selected
        // division, with ",..." added when more than one is selected.
        selectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        orgStructureShown = false;

                        String title = orgStructureTitle;
                        selectedDivisions = orgStructureHelper.getSelectedNodes(); // get selected nodes
                        String ids = "";
                        boolean useDepartmentTitle = false;

                        if (selectedDivisions.size() > 0) {
                            divisionFilterActive = true;
                            selectedDivisionList = new ArrayList<>();

                            listitems.OrgNode selectedNode = null;
                            for (int i = 0; i < selectedDivisions.size(); i++) {
                                listitems.OrgNode node = selectedDivisions.get(i);

                                // Reaching the id -1 node discards the ids gathered so far and
                                // stops the loop, so the default title and scope are used.
                                if (node.getId() == -1) {
                                    useDepartmentTitle = true;
                                    title = orgStructureTitle;
                                    ids = "";
                                    break;
                                } else if (node.getId() != -1) {
                                    if (selectedNode == null) {
                                        selectedNode = node;
                                        if (selectedDivisions.size() == 1) {
                                            title = getDivisionName(String.valueOf(selectedNode.getId()));
                                        } else {
                                            title = getDivisionName(String.valueOf(selectedNode.getId())) + ",...";
                                        }
                                    } else {
                                        // Title follows the top-most selected division
                                        if (node.getLevel() < selectedNode.getLevel()) {
                                            // For example, with nodes at levels 2 and 1 selected,
                                            // the level-1 node names the title, giving "<its
                                            // name>,...".
                                            selectedNode = node;
                                            if (selectedDivisions.size() == 1) {
                                                title = getDivisionName(String.valueOf(selectedNode.getId()));
                                            } else {
                                                title = getDivisionName(String.valueOf(selectedNode.getId())) + ",...";
                                            }
                                        }
                                    }
                                }

                                // Every real node adds its id to both the request string and the
                                // list used to restore the tree's checks.
                                if (node.getId() != -1) {
                                    if ((ids.length() > 0)) {
                                        ids += ",";
                                    }
                                    ids += String.valueOf(node.getId());
                                    selectedDivisionList.add(String.valueOf(node.getId()));
                                }
                            }
                        } else {
                            selectedDivisionList.clear();
                            title = orgStructureTitle;
                            ids = "";
                        }

                        if (useDepartmentTitle) {
                            divisionFilterActive = false;

                            if (prefs.getBoolean("isfulldivisionright", false)) {
                                fullDivisionRight = true;
                            } else {
                                fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                            }

                            if (prefs.getBoolean("issystemrole", false)) {
                                defaultDivisionIds = systemRoleDivisions;
                            } else {
                                defaultDivisionIds = "";
                            }
                        } else {
                            divisionFilterActive = true;

                            fullDivisionRight = false;

                            // No ids while a filter is requested falls back to the role divisions
                            // and the full-right preference.
                            if (ids.isEmpty()) {

                                if (prefs.getBoolean("isfulldivisionright", false)) {
                                    fullDivisionRight = true;
                                } else {
                                    fullDivisionRight = prefs.getBoolean("isfulldivisionright", false);
                                }

                                defaultDivisionIds = systemRoleDivisions;
                            } else {
                                defaultDivisionIds = ids;
                            }
                        }

                        orgStructureButton.setText(title);

                        String selectedOrg = String.valueOf(orgStructureButton.getText());

                        // The filter counts as set only when the title changed, so choosing
                        // nothing or the -1 node leaves filterSet false.
                        if (selectedOrg.equalsIgnoreCase(orgStructureTitle)) {
                            filterChanged = false;
                            filterSet = false;
                        } else {
                            filterChanged = true;
                            filterSet = true;
                        }

                        // Restarts paging from offset 0 with the new scope.
                        allStaffList.clear();
                        filteredStaffList.clear();
                        lastUserId = "0";

                        staffAdapter.clear();
                        staffAdapter.notifyDataSetChanged();

                        if (footerView != null) {
                            userListView.removeFooterView(footerView);
                        }

                        offset = 0;

                        setLoading(true);
                        userListView.removeHeaderView(headerView);
                        loadStaffList();

                        SubContentActivity activity = subContentActivity;
                        // Restores the exit icon and the option button that were hidden while the
                        // picker was open.
                        SubContentActivity.backButton.setImageResource(R.drawable.ic_exit);
                        SubContentActivity.optionButton.setVisibility(View.VISIBLE);
                        orgStructurePage.setVisibility(View.GONE);
                    }
                });

        // Tracks the position just past the last visible row and the total row count, header and
        // footer included. When scrolling stops with the two equal and more rows remain, the next
        // page of 150 is requested. For example 151 rows, first visible 140 and 11 visible give
        // 151 == 151.
        userListView.setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    private int scrollState,
                            visibleCount,
                            firstVisible;

                    // Loads the next page once the list is scrolled to its end
                    private void loadMoreIfAtEnd() {
                        if (firstVisible == visibleCount && scrollState == SCROLL_STATE_IDLE) {
                            if (!allLoaded) {
                                // The offset is advanced before the request, so the page is asked
                                // for at the new position.
                                offset = offset + 150;
                                loadStaffList();
                            }
                        }
                    }

                    @Override
                    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        boolean result = false;

                        if (userListView != null && userListView.getChildCount() > 0) {
                            result = userListView.getFirstVisiblePosition() == 0;
                            result = userListView.getChildAt(0).getTop() == 0;
                        }

                        this.firstVisible = firstVisibleItem + visibleItemCount;
                        visibleCount = totalItemCount;
                    }

                    @Override
                    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                        this.scrollState = scrollState;

                        this.loadMoreIfAtEnd();
                    }
                });

        // Toggles one user. The change is recorded in unselectedList, selectedCount and the
        // selected lists, then select-all is cleared and the submit button refreshed.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view == footerView) return; // the loading row below the users holds no user
                StaffItem item;

                // The select-all header shifts positions by one when not searching
                if (isSearching) {
                    item = (StaffItem) staffAdapter.getItem(position);
                } else {
                    item = (StaffItem) staffAdapter.getItem(position - 1);
                }

                String userId2 = item.userUid + " | " + item.name;

                item.toggleChecked();

                // The row's CheckBox is updated through its holder, so the change shows without
                // rebuilding the list.
                GroupUserListAdapter.GroupViewHolder viewHolder = (GroupUserListAdapter.GroupViewHolder) view.getTag();
                viewHolder.getCheckBox().setChecked(item.checked);

                // An unticked user is remembered only when it belongs to a wholly selected
                // division; see addUnselectedStaff.
                if (!item.checked) {
                    addUnselectedStaff(item);
                }

                updateStaffCount(item);

                // Any single toggle unchecks the select-all box. setChecked does not fire its
                // click listener, so selectAllFlag keeps its value.
                selectAllCheckBox.setChecked(false);
                toggleStaffSelection(item);

                updateSubmitButton();
            }
        });

        noResultLayout = (LinearLayout) rv.findViewById(R.id.ll_noresultfound);

        noResultText = (TextView) rv.findViewById(R.id.tv_noresultfound);
        noResultText.setText(languagePrefs.getString("noresultsfound", getResources().getString(R.string.noresultsfound)));
    }

    /**
     * Requests one page of up to 150 users from AttendanceV2/GetUserList at the current offset.
     * The page is scoped by DivisionRights and FullRight and filtered by searchText while
     * searching. Element 0 of the response holds LastUserId and TotalCount, element 1 the rows.
     * Rows are appended to both lists and re-ticked from the selection state, and the select-all
     * box is recomputed afterwards.
     */
    private void loadStaffList() {
        isLoading = Boolean.TRUE;
        userListView.setEnabled(false);

        String divisionRights;

        // DivisionRights is sent empty for the old structure (IsNewStructure 0) or for users
        // without a system role; otherwise it is defaultDivisionIds.
        if (Integer.parseInt(prefs.getString("IsNewStructure", "1")) == 0 || !prefs.getBoolean("issystemrole", false)) {
            divisionRights = "";
        } else {
            divisionRights = defaultDivisionIds;
        }

        JSONObject jsonObject = new JSONObject();
        new ClockingHelper(appContext);

        try {
            jsonObject.put("Username", prefs.getString("username", ""));
            jsonObject.put("MD5Password", prefs.getString("password", ""));
            jsonObject.put("Method", "2");
            jsonObject.put("FullRight", fullDivisionRight);

            jsonObject.put("DivisionRights", divisionRights);

            if (isSearching) {
                jsonObject.put("SearchByName", searchText);
            } else {
                jsonObject.put("SearchByName", "");
            }

            jsonObject.put("SelectedUserUID", "");
            jsonObject.put("SortUserListing", "1");
            jsonObject.put("Limit", "150");
            jsonObject.put("Offset", offset);
            jsonObject.put("TimeZone", prefs.getString("timezone", "0.00"));

            String msgBody = jsonObject.toString();
            String debugContent = "link = " + msgBody;

            StringBuilder sb = new StringBuilder();
            sb.append(msgBody);

            if (sb.length() > 4000) {
                String ss = "sb.length = " + sb.length();
                int chunkCount = sb.length() / 4000;     // integer division
                for (int i = 0; i <= chunkCount; i++) {
                    int max = 4000 * (i + 1);
                    if (max >= sb.length()) {
                        sb.substring(4000 * i);
                    } else {
                        sb.substring(4000 * i, max);
                    }
                }
            } else {
                sb.toString();
            }

            apiClient.sendRequest(msgBody, "AttendanceV2/GetUserList", new ServerConnector.ResponseListener() {
                // Handles the response only once
                boolean done = false;

                @Override
                public void onResponse(String response) {
                    try {
                        if (!done) {
                            JSONArray responseArray = new JSONArray(response);

                            lastUserId = responseArray.getJSONObject(0).getString("LastUserId");

                            // The count goes to totalSelectedCount only while a picker filter is
                            // set, so totalCount keeps the unfiltered total.
                            if (divisionFilterActive && filterSet) {
                                totalSelectedCount = responseArray.getJSONObject(0).getInt("TotalCount");
                            } else {
                                totalCount = responseArray.getJSONObject(0).getInt("TotalCount");
                            }

                            JSONArray jsonArray = responseArray.getJSONArray(1);

                            if (filteredStaffList.size() == 0 && !isSearching) { //Add header at first page only
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                // Added as a list header, which puts it at adapter position 0.
                                // This is why item clicks subtract one when not searching.
                                headerView = (ViewGroup) inflater.inflate(R.layout.userlist_header, userListView, false);

                                userListView.addHeaderView(headerView, null, true);

                                selectAllLayout = (LinearLayout) rootView.findViewById(R.id.selectall_user);
                                selectAllTextView = (TextView) rootView.findViewById(R.id.tv_select_all);
                                selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
                                selectAllTextView.setText(languagePrefs.getString("selectall", getResources().getString(R.string.selectall)));

                                // Tapping the header row toggles the box in code. Tapping the box
                                // itself is toggled by the widget. Both paths then apply the same
                                // update.
                                selectAllLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        selectAllCheckBox.toggle();

                                        updateSelectionState();
                                        refreshStaffAdapter();

                                        updateSubmitButton();
                                    }
                                });

                                selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        updateSelectionState();
                                        refreshStaffAdapter();

                                        updateSubmitButton();
                                    }
                                });
                            }

                            int k = jsonArray.length();
                            for (int i = 0; i < k; i++) {
                                JSONObject jresponse = jsonArray.getJSONObject(i);
                                StaffItem item = new StaffItem();

                                // A row with an empty or "null" userid is not a user; it sets
                                // allLoaded below and ends paging.
                                if (!jresponse.getString("userid").equalsIgnoreCase("") && !jresponse.getString("userid").equalsIgnoreCase("null")) {
                                    String remark = jresponse.getString("UserUID") + " | " + jresponse.getString("name");

                                    item.employeeId = jresponse.getString("employeeID");
                                    item.userUid = jresponse.getString("UserUID");
                                    item.userId = jresponse.getString("userid");
                                    item.name = jresponse.getString("name");
                                    item.divisionId = jresponse.getString("DivisionID");
                                    item.timeZone = jresponse.getString("TimeZone");

                                    item.gender = jresponse.getString("Gender");
                                    item.photo = jresponse.getString("Photo");
                                    item.clockInDate = jresponse.getString("ClockInDate");

                                    // ClockInDate and ClockInTime stay as received when "null" or
                                    // empty. Otherwise they are reformatted for display, with the
                                    // time's second part appended when present.
                                    if (!item.clockInDate.equalsIgnoreCase("null") && !item.clockInDate.isEmpty()) {
                                        item.clockInDate = dateFormatter.getSlashDate(item.clockInDate, "yyyy-MM-dd", true);
                                    }

                                    item.clockInTime = jresponse.getString("ClockInTime");

                                    if (!item.clockInTime.equalsIgnoreCase("null") && !item.clockInTime.isEmpty()) {
                                        String[] timeArray = dateFormatter.formatTime(jresponse.getString("ClockInTime"), "HH:mm", false);
                                        item.clockInTime = timeArray[0];
                                        if (!timeArray[1].isEmpty()) {
                                            item.clockInTime += " " + timeArray[1];
                                        }
                                    }

                                    // While select-all is in force, new rows arrive ticked when no
                                    // division list is held, or when the row's division is "0".
                                    if (selectAllFlag && selectedDivisionIds.isEmpty()) {
                                        item.checked = true;
                                    }

                                    if (selectAllFlag && item.divisionId.equalsIgnoreCase("0")) {
                                        item.checked = true;
                                    }

                                    // The supervisor is left out of the list
                                    if (item.userId.equals(prefs.getString("userid", "123"))) {
                                        // The supervisor's row lowers the matching total by one,
                                        // so TotalCount 20 becomes 19, because that row is never
                                        // listed.
                                        selfList.add(item);

                                        if (divisionFilterActive && filterSet) {
                                            totalSelectedCount = responseArray.getJSONObject(0).getInt("TotalCount") - 1;
                                        } else {
                                            totalCount = responseArray.getJSONObject(0).getInt("TotalCount") - 1;
                                        }
                                    }

                                    if (!item.userId.equals(prefs.getString("userid", "123"))) {
                                        allStaffList.add(item);
                                        filteredStaffList.add(item);
                                    }

                                    String str = selectedDivisionIds + " | " + item.name + " | " + item.divisionId + " | " + item.checked;

                                    // Rows are re-ticked after each arrival because they are new
                                    // StaffItem objects. First every id in selectedItems is
                                    // ticked, then every row whose division is in
                                    // selectedDivisionIds, and last every row in unselectedList is
                                    // unticked, so an exclusion wins over its division.
                                    if (selectedItems != null && selectedItems.size() > 0) {
                                        for (int j = 0; j < selectedItems.size(); j++) {
                                            for (int k2 = 0; k2 < filteredStaffList.size(); k2++) {
                                                if (filteredStaffList.get(k2).userId.equals(selectedItems.get(j).userId)) {
                                                    filteredStaffList.get(k2).checked = true;
                                                }
                                            }

                                            for (int k2 = 0; k2 < allStaffList.size(); k2++) {
                                                if (allStaffList.get(k2).userId.equals(selectedItems.get(j).userId)) {
                                                    allStaffList.get(k2).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    String[] array = selectedDivisionIds.split(",");

                                    if (array != null && array.length > 0) {
                                        for (int j = 0; j < array.length; j++) {
                                            for (int k2 = 0; k2 < filteredStaffList.size(); k2++) {
                                                if (filteredStaffList.get(k2).divisionId.equals(array[j])) {
                                                    filteredStaffList.get(k2).checked = true;
                                                }
                                            }

                                            for (int k2 = 0; k2 < allStaffList.size(); k2++) {
                                                if (allStaffList.get(k2).divisionId.equals(array[j])) {
                                                    allStaffList.get(k2).checked = true;
                                                }
                                            }
                                        }
                                    }

                                    if (unselectedList.size() > 0) {
                                        for (int j = 0; j < unselectedList.size(); j++) {
                                            for (int k2 = 0; k2 < filteredStaffList.size(); k2++) {
                                                if (filteredStaffList.get(k2).userId.equals(unselectedList.get(j).userId)) {
                                                    filteredStaffList.get(k2).checked = false;
                                                }
                                            }

                                            for (int k2 = 0; k2 < allStaffList.size(); k2++) {
                                                if (allStaffList.get(k2).userId.equals(unselectedList.get(j).userId)) {
                                                    allStaffList.get(k2).checked = false;
                                                }
                                            }
                                        }
                                    }

                                    // Each accepted row re-inflates the footer and re-binds the
                                    // adapter. The footer is removed again below if the page turns
                                    // out to be short.
                                    allLoaded = false;
                                    setLoading(false);
                                    footerShown = false;

                                    if (footerView != null) userListView.removeFooterView(footerView);

                                    LayoutInflater superInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    footerView = superInflater.inflate(R.layout.staff_loadmore_footer, null, false);

                                    footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pbfooter_staff);
                                    footerProgressBar.setVisibility(View.VISIBLE);

                                    footerTextView = (TextView) footerView.findViewById(R.id.tv_staff_pbtitlefooter);
                                    footerTextView.setText(loadingMessage);

                                    userListView.addFooterView(footerView);

                                    // The adapter is only built for the first page; later pages
                                    // pass the same filteredStaffList through replaceItems.
                                    if (userListView.getAdapter() == null) {
                                        staffAdapter = new GroupUserListAdapter(appContext, filteredStaffList,
                                                isRtl, GroupSupervisorFragment.this);
                                        userListView.setAdapter(staffAdapter);
                                        staffAdapter.notifyDataSetChanged();
                                    } else {
                                        staffAdapter.replaceItems(filteredStaffList);
                                        staffAdapter.notifyDataSetChanged();
                                    }

                                    userListView.invalidateViews();
                                } else {
                                    allLoaded = true;

                                    if (footerView != null) userListView.removeFooterView(footerView);

                                    setLoading(false);

                                    footerShown = false;
                                }
                            }

                            // A page shorter than the 150-row limit means the end was reached. For
                            // example pages of 150, 150 and 37 stop after the third request.
                            if (jsonArray.length() < 150) {
                                allLoaded = true;

                                setLoading(false);
                                if (footerView != null) userListView.removeFooterView(footerView);
                            }

                            // An empty result hides the list and shows the no-results text in its
                            // place.
                            if (filteredStaffList.size() == 0) {
                                noResultLayout.setVisibility(View.VISIBLE);
                                userListView.setVisibility(View.GONE);
                            } else {
                                noResultLayout.setVisibility(View.GONE);
                                userListView.setVisibility(View.VISIBLE);
                            }

                            done = true;
                        }
                    } catch (JSONException e) {
                        e.getMessage();

                        setLoading(false);
                    }

                    // These lines run after the try block, so a malformed response also unlocks
                    // the list and the search box.
                    isLoading = Boolean.FALSE;
                    userListView.setEnabled(true);

                    // The box is shown checked when select-all is in force with no exclusions and
                    // the division list has as many entries as the role divisions.
                    boolean allDivisionsSelected = selectAllFlag && unselectedList.size() == 0
                            && selectedDivisionIds.split(",").length == systemRoleDivisions.split(",").length;

                    if (allDivisionsSelected) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        // Otherwise, with a division list held, the box is checked only when every
                        // default id appears in that list and no unselected user belongs to a
                        // default division. Outside any filter or select-all it stays unchecked.
                        // Without a filter, "0" is added to the default ids; for example selected
                        // "3,5,0" against default "3,5" plus "0" gives 3 matches of 3.
                        if (!selectedDivisionIds.isEmpty()) {
                            boolean findUnselected;
                            List<String> currSelectedList = new ArrayList<>();
                            String[] currSelectedArray = selectedDivisionIds.split(",");

                            for (int j = 0; j < currSelectedArray.length; j++) {
                                currSelectedList.add(currSelectedArray[j]);
                            }

                            List<String> defaultList = new ArrayList<>();
                            String ddi = defaultDivisionIds;
                            if (!divisionFilterActive && !filterSet) {
                                ddi += ",0";
                            }
                            String[] defaultArray = ddi.split(",");

                            for (int j = 0; j < defaultArray.length; j++) {
                                defaultList.add(defaultArray[j]);
                            }

                            int count = 0;

                            for (int j = 0; j < currSelectedList.size(); j++) {
                                for (int k = 0; k < defaultList.size(); k++) {
                                    if (currSelectedList.get(j).equalsIgnoreCase(defaultList.get(k))) {
                                        count++;
                                    }
                                }
                            }

                            if (unselectedList.size() > 0) {
                                findUnselected = false;
                                for (int m = 0; m < unselectedList.size(); m++) {
                                    String str = unselectedList.get(m).divisionId + " | " + defaultList.toString();
                                    if (defaultList.contains(unselectedList.get(m).divisionId)) {
                                        findUnselected = true;
                                    }
                                }
                            } else {
                                findUnselected = false;
                            }

                            String str = count + " | " + defaultArray.length + " | " + (count == defaultArray.length) + " | " + findUnselected;

                            if (divisionFilterActive || filterSet || selectAllFlag) {
                                selectAllCheckBox.setChecked(count == defaultArray.length && !findUnselected);
                            } else {
                                selectAllCheckBox.setChecked(false);
                            }
                        }
                    }
                }

                @Override
                public void onCancel() {
                    isLoading = Boolean.FALSE;
                    userListView.setEnabled(true);
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    isLoading = Boolean.FALSE;
                    userListView.setEnabled(true);
                    setLoading(false);
                    showErrorDialog(message, "AttendanceV2/GetUserList");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Requests the permission with request code 0 when it is missing. When it is already granted
     * the flow continues directly: location goes to the map setup, anything else to the camera
     * check.
     */
    private void requestPermission(String permission) {
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), permission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            requestPermissions(new String[]{permission}, 0);
        } else {
            if (permission.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                initLocationMap();
            } else {
                checkCameraPermission();
            }
        }
    }

    /**
     * Lists the clocking types prepared by clockingHelper. Choosing one stores its checkType and
     * moves on to work codes; cancelling re-enables the controls.
     */
    private void showClockingTypeDialog() {
        setControlsEnabled(true);

        clockingHelper.prepareClockingTypes();
        messageDialog.showSelectableListDialog(
                selectClockingTypeMessage,
                clockingHelper.dashboardRecords,
                ClockingRemarkDialog.TYPE_CONNECTION,
                new ClockingRemarkDialog.ItemSelectCallback() {
                    @Override
                    public void onCancelled() {
                        setControlsEnabled(false);
                    }

                    @Override
                    public int onItemSelected(int index) {
                        messageDialog.dismiss();

                        checkType = clockingHelper.setClockingType(index);
                        proceedAfterClockingType();

                        return index;
                    }
                });
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Work codes are fetched when the workcode preference is "true", its default. Otherwise the
     * flow skips to working locations.
     */
    private void proceedAfterClockingType() {
        setControlsEnabled(true);

        if (prefs.getString("workcode", "true").equalsIgnoreCase("true")) {
            fetchWorkCodes();
        } else {
            checkWorkingLocations();
        }
    }

    private void setLoading(boolean loading) {
        if (loading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }


    /**
     * Starts LocationService, then either asks the ready map for a fix now or flags it to ask once
     * ready. It continues to the clocking-type step without waiting for the fix, so submitClocking
     * uses whatever location has arrived by then.
     */
    private void startLocationAndClock() {
        String str = "enter - " + mapReady;
        startLocationTracking();

        if (mapReady) {
            pendingClock = false;
            requestMapLocation();
        } else {
            waitingForMap = false;
        }

        checkServerTimeAndClock();
    }

    // UPDATE USER LIST REFRESH ADAPTER FUNCTION
    private void refreshStaffAdapter() {
        // Apply the select-all state to every listed user
        for (int j = 0; j < filteredStaffList.size(); j++) {
            filteredStaffList.get(j).setChecked(selectAllCheckBox.isChecked());
        }

        // Only rows already loaded are changed here. Rows on later pages take their state from
        // selectAllFlag and selectedDivisionIds as they arrive.
        staffAdapter = new GroupUserListAdapter(appContext, filteredStaffList, isRtl, GroupSupervisorFragment.this);
        userListView.setAdapter(staffAdapter);
        staffAdapter.notifyDataSetChanged();
    }

    /**
     * Offers to open this app's system settings page with request code 1, whose result rechecks
     * permissionName.
     */
    private void showAppSettingsDialog(String bodyText) {
        messageDialog.showPermissionDialog(permissionDeniedMessage, bodyText, turnOnLabel, confirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        messageDialog.dismiss();
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", appContext.getPackageName(), null);
                        i.setData(uri);
                        startActivityForResult(i, 1);
                    }

                    @Override
                    public void onNegative() {
                        messageDialog.dismiss();
                    }
                });
    }

    /**
     * The key "askagain" re-requests permissionName with request code 1; any other key opens the
     * app settings. Declining shows a snackbar that dismisses itself after 1.5 seconds. On
     * dismissal, a camera or storage denial still enters openCamera, which then clocks without a
     * photo.
     */
    private void showPermissionDialog(String title, String subbtnText, final String key) {
        messageDialog.showPermissionDialog(permissionDeniedMessage, title, subbtnText, confirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        messageDialog.dismiss();
                        if (key == "askagain") {
                            requestPermissions(new String[]{permissionName}, 1);
                        } else {
                            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", appContext.getPackageName(), null);
                            i.setData(uri);
                            startActivityForResult(i, 1);
                        }
                    }

                    @Override
                    public void onNegative() {
                        messageDialog.dismiss();
                        if (key == "askagain") {
                            snackbar = Snackbar
                                    .make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(undoLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{permissionName}, 1);
                                }
                            });
                            snackbar.show();
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar bar, int event) {
                                    if (permissionName.equalsIgnoreCase("android.permission.CAMERA") ||
                                            permissionName.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
                                        openCamera();
                                }

                                @Override
                                public void onShown(Snackbar bar) {
                                    // Dismiss the snackbar shortly after it is shown
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 1500); //Display for 1.5 seconds
                                }
                            });
                        } else {
                            snackbar = Snackbar
                                    .make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                            snackbar.setAction(detailsLabel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestingPermission = true;
                                    showAppSettingsDialog(neverAskAgainMessage);
                                }
                            });
                            snackbar.show();
                            snackbar.addCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar bar, int event) {
                                    if (permissionName.equalsIgnoreCase("android.permission.CAMERA") ||
                                            permissionName.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE"))
                                        openCamera();
                                }

                                @Override
                                public void onShown(Snackbar bar) {
                                    // Dismiss the snackbar shortly after it is shown
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            snackbar.dismiss();
                                        }
                                    }, 1500); //Display for 1.5 seconds
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Opens the two preference files and creates the helpers that every other method uses, then
     * starts the location permission and map setup. On API 23+ this asks for fine location through
     * requestPermission. It must run before loadPreferences and bindViews.
     */
    private void initServices() {
        workingLocationListener = this;
        appContext = getActivity().getApplicationContext();

        prefs = appContext.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = appContext.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(appContext, getActivity());

        workingLocationManager = new WorkingLocationLoader(appContext, getActivity());

        messageDialog = new ClockingRemarkDialog(getActivity());
        dateFormatter = new LocalizedDateFormatter(getActivity());
        clockingHelper = new ClockingHelper(getActivity());

        // Prepare location map
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            permissionName = "android.permission.ACCESS_FINE_LOCATION";
            requestPermission(permissionName);
        } else {
            initLocationMap();
        }

        mode = prefs.getInt("mode", 0);

        // Starts an empty pick list, so updateSubmitButton and removeSelectedUser can rely on it
        // being non-null.
        selectedUserId = new ArrayList<>();
    }

    /**
     * Starts LocationService, restarting it when clockingHelper finds it already running. If the
     * restart throws, an error dialog is shown and the map listener removed, so no fix continues
     * the flow.
     */
    private void startLocationTracking() {
        locationServiceIntent = new Intent(appContext, LocationService.class);

        if (ClockingHelper.findRunningService(appContext, "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(locationServiceIntent);
        } else {
            try {
                getActivity().stopService(locationServiceIntent);
                getActivity().startService(locationServiceIntent);
            } catch (Exception e) {
                messageDialog.showSingleButton(errorTitle, locationFailMessage, ClockingRemarkDialog.TYPE_ERROR, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        messageDialog.dismiss();

                        googleMap.setOnMyLocationChangeListener(null);
                        clockingHelper.clearLocation();
                    }
                });
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        }
    }

    /**
     * Decodes the file that CameraActivity saved and rotates it, by -270 degrees for the front
     * camera and 90 for the back. Setting takePhoto makes submitClocking upload the bitmap; a
     * failure while reading clears it, so clocking goes ahead without a photo.
     */
    private void processCapturedPhoto(String imagePath) {
        takePhoto = true;
        setLoading(true);

        imageHelper = new MediaUtils();
        try {
            FileInputStream fis = new FileInputStream(imagePath);
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();

            if (CameraActivity.isFrontCamera) {
                bitmap = MediaUtils.rotateBitmap(bitmap, -270.0F);
            } else {
                bitmap = MediaUtils.rotateBitmap(bitmap, 90.0F);
            }

            setLoading(false);
        } catch (Exception e) {
            e.getLocalizedMessage();
            takePhoto = false;
            setLoading(false);
        }
    }

    /**
     * Applies the select-all box to the selection. Without a picker filter, checking selects
     * everything and unchecking clears it all. With a filter, checking merges the filtered
     * divisions into selectedDivisionIds and recomputes the count from division sizes, and
     * unchecking removes them and subtracts totalSelectedCount. When only one of
     * divisionFilterActive and filterSet is true, only the title is refreshed.
     */
    private void updateSelectionState() {
        String str = selectedDivisionIds + " | enter | " + unselectedList.size();

        if (selectAllCheckBox.isChecked()) {
            if (!divisionFilterActive && !filterSet) {
                selectAllFlag = true;
                // For example role divisions "3,5" give "3,5,0". The "0" entry matches rows whose
                // division is "0", and the count starts at totalCount.
                selectedDivisionIds = systemRoleDivisions + ",0";
                selectedUserId.clear();
                selectedItems.clear();
                unselectedList.clear();
                selectedCount = totalCount;
            } else {
                if (divisionFilterActive && filterSet) {
                    if (!selectedDivisionIds.isEmpty()) {
                        selectedDivisionIds += ",";
                    }

                    // For example "3" plus the filter "5,7" gives "3,5,7"; an empty list simply
                    // takes the filter ids.
                    selectedDivisionIds += defaultDivisionIds;

                    for (int i = 0; i < unselectedList.size(); i++) {
                        unselectedList.get(i).checked = false;
                    }
                    String[] divArray = defaultDivisionIds.split(",");

                    List<String> divList = new ArrayList<>();
                    ArrayList<StaffItem> selectedList = new ArrayList<>();

                    for (int i = 0; i < divArray.length; i++) {
                        divList.add(divArray[i]);
                    }

                    // Keep only unselected users outside the filtered divisions
                    for (int i = 0; i < unselectedList.size(); i++) {
                        if (!divList.contains(unselectedList.get(i).divisionId)) {
                            str = unselectedList.get(i).name + " | " + unselectedList.get(i).divisionId;

                            selectedList.add(unselectedList.get(i));
                        }
                    }

                    unselectedList = selectedList;

                    // Remove duplicate division ids
                    String[] list = selectedDivisionIds.split(",");

                    // systemRoleIds is reused as scratch space here, so afterwards it holds these
                    // ids rather than the role divisions.
                    systemRoleIds = new ArrayList<>();

                    for (int j = 0; j < list.length; j++) {

                        if (isSystemRoleMissing(list[j])) {
                            systemRoleIds.add(list[j]);
                        }
                    }

                    String listResult = "";

                    for (int j = 0; j < systemRoleIds.size(); j++) {
                        if (!listResult.isEmpty()) {
                            listResult += ",";
                        }

                        listResult += systemRoleIds.get(j);
                    }

                    selectedDivisionIds = listResult;

                    // Users picked one by one inside the filtered divisions are dropped, since
                    // their divisions now cover them in toggleStaffSelection's check.
                    ArrayList<StaffItem> keptItems = new ArrayList<>();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        if (!divList.contains(selectedItems.get(i).divisionId)) {
                            keptItems.add(selectedItems.get(i));
                        }
                    }
                    selectedItems = keptItems;

                    // With select-all already in force, the count starts from totalCount, adds one
                    // when the supervisor's division is a role division, and subtracts the staff
                    // of all role divisions. It then adds the staff of the selected divisions,
                    // less one for the supervisor's own division when that division has staff,
                    // less exclusions and plus individual picks. For example 30, minus role
                    // divisions of 10 and 8, gives 12; selecting both adds 18 for 30.
                    if (selectAllFlag) {
                        int result = 0;
                        String[] array = systemRoleDivisions.split(",");
                        List<String> divisionList = new ArrayList<>();

                        for (int i = 0; i < array.length; i++) {
                            divisionList.add(array[i]);
                        }

                        for (int i = 0; i < divisions.size(); i++) {
                            if (divisionList.contains(divisions.get(i).first)) {
                                result += Integer.parseInt(divisions.get(i).fifth); // ((first)Id - (third)Name - (fifth)Count)
                            }
                        }

                        int curCount;

                        if (divisionList.contains(prefs.getString("DivisionID", "1"))) {
                            curCount = totalCount + 1;
                        } else {
                            curCount = totalCount;
                        }

                        curCount -= result;

                        if (!selectedDivisionIds.isEmpty()) {
                            selectedCount = 0;
                            String[] divArray2 = selectedDivisionIds.split(",");
                            List<String> divList2 = new ArrayList<>();
                            String enableIndividualDivision = "0";

                            for (int k = 0; k < divArray2.length; k++) {
                                divList2.add(divArray2[k]);
                            }

                            for (int k = 0; k < divisions.size(); k++) {
                                if (divList2.contains(divisions.get(k).first)) {
                                    selectedCount += Integer.parseInt(divisions.get(k).fifth);
                                }

                                if (divisions.get(k).first.equalsIgnoreCase(prefs.getString("DivisionID", "1"))) {
                                    if (Integer.parseInt(divisions.get(k).fifth) != 0) {
                                        enableIndividualDivision = "1";
                                    }
                                }
                            }

                            // The supervisor's own division counts the supervisor, who is not listed
                            if (divList2.contains(prefs.getString("DivisionID", "1")) && enableIndividualDivision.equalsIgnoreCase("1")) {
                                selectedCount--;
                            }
                        }

                        selectedCount = selectedCount + curCount - unselectedList.size() + selectedItems.size();
                    } else {
                        // Otherwise the count is the staff of the selected divisions, less one for
                        // the supervisor's own division, less exclusions and plus individual
                        // picks. For example divisions of 5 and 7 staff with one exclusion give
                        // 11.
                        if (!selectedDivisionIds.isEmpty()) {

                            selectedCount = 0;
                            String[] divArray2 = selectedDivisionIds.split(",");
                            List<String> divList2 = new ArrayList<>();
                            String enableIndividualDivision = "0";

                            for (int k = 0; k < divArray2.length; k++) {
                                divList2.add(divArray2[k]);
                            }

                            for (int k = 0; k < divisions.size(); k++) {
                                if (divList2.contains(divisions.get(k).first)) {
                                    selectedCount += Integer.parseInt(divisions.get(k).fifth);
                                }

                                if (divisions.get(k).first.equalsIgnoreCase(prefs.getString("DivisionID", "1"))) {
                                    if (Integer.parseInt(divisions.get(k).fifth) != 0) {
                                        enableIndividualDivision = "1";
                                    }
                                }
                            }

                            if (divList2.contains(prefs.getString("DivisionID", "1")) && enableIndividualDivision.equalsIgnoreCase("1")) {
                                selectedCount--;
                            }
                        }

                        selectedCount = selectedCount - unselectedList.size() + selectedItems.size();
                    }
                }
            }
        } else {
            if (!divisionFilterActive && !filterSet) {
                selectAllFlag = false;
                selectedDivisionIds = "";
                selectedUserId.clear();
                unselectedList.clear();
                selectedCount = 0;
            } else {

                // Removes the filter's divisions from selectedDivisionIds by wrapping the list in
                // commas and replacing each ",id,". For example "3,5,7" minus the filter "5,7"
                // leaves "3" once empty parts are dropped.
                if (divisionFilterActive && filterSet) {
                    String[] divArray = selectedDivisionIds.split(",");

                    List<String> divList = new ArrayList<>();

                    for (int i = 0; i < divArray.length; i++) {
                        divList.add(divArray[i]);
                    }

                    String[] divArray2 = defaultDivisionIds.split(",");

                    List<String> divList2 = new ArrayList<>();

                    for (int k = 0; k < divArray2.length; k++) {
                        divList2.add(divArray2[k]);
                    }

                    String oldSelectedDivisionIds = selectedDivisionIds;

                    for (int i = 0; i < divList2.size(); i++) {
                        if (divList.contains(divList2.get(i))) {
                            oldSelectedDivisionIds = ("," + oldSelectedDivisionIds + ",").replace("," + divList2.get(i) + ",", ",");
                        }
                    }

                    String[] finalArray = oldSelectedDivisionIds.split(",");

                    selectedDivisionIds = "";

                    for (int i = 0; i < finalArray.length; i++) {
                        if (!finalArray[i].equals("")) {

                            if (!selectedDivisionIds.isEmpty()) {
                                selectedDivisionIds += ",";
                            }

                            selectedDivisionIds += finalArray[i];
                        }
                    }

                    String[] divArray3 = defaultDivisionIds.split(",");

                    List<String> divList3 = new ArrayList<>();
                    ArrayList<StaffItem> selectedList = new ArrayList<>();

                    for (int i = 0; i < divArray3.length; i++) {
                        divList3.add(divArray3[i]);
                    }

                    // Exclusions inside the removed divisions are dropped, because those divisions
                    // are no longer selected.
                    for (int i = 0; i < unselectedList.size(); i++) {
                        if (!divList3.contains(unselectedList.get(i).divisionId)) {
                            selectedList.add(unselectedList.get(i));
                        }
                    }
                    unselectedList = selectedList;

                    // A zero count stays zero. Otherwise the filtered total is subtracted, so 25
                    // with a filtered total of 10 leaves 15.
                    if (selectedCount != 0) {
                        selectedCount = selectedCount - totalSelectedCount;
                    }

                }
            }
        }

        String finalStr = selectedDivisionIds + " | enter | " + unselectedList.size() + " | " + selectedCount;

        updateSelectedCountLabel();

        String selectedStaff = String.valueOf(selectedCount) + " Users";

    }

    /**
     * Keeps selectedUserId and selectedItems in step with one row's checkbox. A ticked user is
     * added unless its division is already selected as a whole; in that case, and when unticked,
     * it is removed from both lists.
     */
    public void toggleStaffSelection(StaffItem item) {
        List<String> divisionIdArray = new ArrayList<>();

        String list[] = selectedDivisionIds.split(",");

        for (int i = 0; i < list.length; i++) {
            divisionIdArray.add(list[i]);
        }

        if (!item.checked || divisionIdArray.contains(item.divisionId)) {
            removeSelectedUser(item.userId);

            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i).userId.equalsIgnoreCase(item.userId)) {
                    selectedItems.remove(i);
                    break;
                }
            }
        } else {
            selectedUserId.add(item.userId);
            selectedItems.add(item);
        }

        String str = selectedUserId.size() + " | " + selectedUserId.toString() + " | " + unselectedList.size();
    }

    /**
     * Checks the stored server time by splitting currentserverdatetime into numbers and parsing
     * them; a ParseException stops the flow here. It then shows the clocking-type dialog when the
     * clockingtype preference is "true" (its default), or skips to the work code step.
     */
    public void checkServerTimeAndClock() {
        setLoading(false);

        // Controls stay disabled while the type, work code and location dialogs are in progress.
        setControlsEnabled(true);
        String str = "";

        try {
            String dateTime = prefs.getString("currentserverdatetime", "");
            String date = dateTime.substring(0, 10);
            String time = dateTime.substring(11, 19);
            String[] splitedDate = date.split("-");
            int year = Integer.parseInt(splitedDate[0].trim());
            int month = Integer.parseInt(splitedDate[1].trim());
            int day = Integer.parseInt(splitedDate[2].trim());
            String[] splitedTime = time.split(":");
            int hour = Integer.parseInt(splitedTime[0].trim());
            int minute = Integer.parseInt(splitedTime[1].trim());
            int second = Integer.parseInt(splitedTime[2].trim());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy|MM|dd|kk|mm|ss");
            str = simpleDateFormat2.format(simpleDateFormat.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second));

            if (prefs.getString("clockingtype", "true").equalsIgnoreCase("true")) {
                showClockingTypeDialog();
            } else {
                proceedAfterClockingType();
            }
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    /**
     * Callback from WorkingLocationLoader with name-to-id pairs; the request code is not checked.
     * The pairs are handed to the dialog and the picker is shown.
     */
    @Override
    public void onLocationsLoaded(LinkedHashMap<String, Integer> results, int requestCode) {

        workingLocations = results;

        messageDialog.setWorkingLocations(results);
        showWorkingLocationPicker();
    }

    /**
     * Shows the location names in the LinkedHashMap's insertion order. Picking one stores its id
     * and submits; cancelling re-enables the controls. An empty map submits with no working
     * location.
     */
    public void showWorkingLocationPicker() {
        selectedLocationId = -1;
        if (workingLocations.size() > 0) {
            String title = languagePrefs.getString("workinglocation", getResources().getString(R.string.workinglocation));
            final List<String> dialogList = new ArrayList<String>(workingLocations.keySet());
            messageDialog.showListDialog(title, dialogList, false, new ClockingRemarkDialog.ItemSelectCallback() {
                @Override
                public int onItemSelected(int index) {
                    selectedLocationId = workingLocations.get(dialogList.get(index));
                    submitClocking();
                    return index;
                }

                @Override
                public void onCancelled() {
                    setControlsEnabled(false);
                }
            });
        } else {
            submitClocking();
        }
    }

    /**
     * Loads working locations with request code 104 unless the isAllWorkingLocationOff preference
     * is set, in which case it submits at once.
     */
    public void checkWorkingLocations() {
        workingLocations = null; //clear old data

        if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
            workingLocationManager.loadWorkingLocations(workingLocationListener, 104);
        } else {
            submitClocking();
        }
    }

    /**
     * Continues whichever step launched another screen: 0 is location settings, 1 is app
     * permission settings, 100 is the work code picker and 200 is the camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // If GPS is now on and location was not declined, the screen hands over to
            // MainActivity with issupv set and the current mode, instead of continuing here.
            // Otherwise clocking continues as it is.
            case 0:
                LocationManager locationManager = (LocationManager)
                        getActivity().getSystemService(Context.LOCATION_SERVICE);

                boolean isEnabled = locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (isEnabled) {
                    if (!locationOverride) {
                        prefs.edit().putBoolean("issupv", true).apply();
                        // Skip back to main menu
                        Intent intent = new Intent(appContext, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", mode);

                        intent.putExtras(bundle);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    } else {
                        checkServerTimeAndClock();
                    }
                } else {
                    checkServerTimeAndClock();
                }
                break;

            case 1:
                // When the stored result is not a grant, requestPermission checks the current
                // state again and continues the flow if the permission was granted in settings.
                requestingPermission = false;

                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(rootView, permissionGrantedMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    requestPermission(permissionName);
                }
                break;

            case 100:
                // WorkcodeActivity's choice is read from the workcodeselected (default true) and
                // workcodeid preferences. Without a selection the flow ends and the controls are
                // re-enabled.
                if (prefs.getBoolean("workcodeselected", true)) {
                    workCode = prefs.getString("workcodeid", "0");
                    checkWorkingLocations();
                } else {
                    setControlsEnabled(false);
                }
                break;

            case 200:
                setControlsEnabled(true);

                if (resultCode == Activity.RESULT_OK) {
                    setLoading(true);
                    // The confirmation dialog opens before the photo is decoded. Decoding runs
                    // synchronously right after it on the main thread, so takePhoto and bitmap are
                    // set before any dialog button can be handled.
                    confirmClockingDialog();

                    String imagePath = data.getStringExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH");

                    processCapturedPhoto(imagePath);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled camera continues without a photo while cameraskip is true
                    // (default) and resets it. Otherwise, while cameraback is true, it resets that
                    // and ends the flow.
                    if (prefs.getBoolean("cameraskip", true)) {
                        prefs.edit().putBoolean("cameraskip", false).apply();
                        confirmClockingDialog();
                    } else if (prefs.getBoolean("cameraback", true)) {
                        prefs.edit().putBoolean("cameraback", false).apply();
                        setControlsEnabled(false);
                    }
                }
                break;
        }
    }

    /**
     * Order matters here: initServices opens the preferences read by loadPreferences, bindViews
     * puts those texts on screen, and loadStaffList needs the bound list view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groupsupvclocking, container, false);
        subContentActivity = (SubContentActivity) getActivity();

        initServices();
        loadPreferences();
        bindViews(rootView);

        prefs.edit().putBoolean("isaccesscontrol", true).apply();
        prefs.edit().putBoolean("isStaffContactViewChild", false).apply();
        prefs.edit().putBoolean("isgroupsupvclocking", true).apply();
        prefs.edit().putBoolean("isclockingremark", false).apply();
        prefs.edit().putBoolean("isfromstaffcontact", false).apply();
        prefs.edit().putBoolean("ismonitoring", false).apply();

        offset = 0;
        setLoading(true);
        // The first page is requested as soon as the view is created.
        loadStaffList();
        return rootView;
    }

    /**
     * Checks permissionName again instead of reading grantResults, then loads the permission
     * texts. Granted continues to the map setup or the camera check. Denied with no rationale
     * takes the never-ask-again path: a settings dialog after a code-1 request, or a snackbar with
     * a details action otherwise. Denied with a rationale asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), permissionName);

        permissionDeniedMessage = languagePrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = languagePrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = languagePrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));

        if (permissionName.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
            neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location));
            askAgainMessage = languagePrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        } else {
            neverAskAgainMessage = languagePrefs.getString("permission_neveraskagain_supvclocking", getResources().getString(R.string.permission_neveraskagain_supvclocking));
            askAgainMessage = languagePrefs.getString("permission_askagain_supvclocking", getResources().getString(R.string.permission_askagain_supvclocking));
        }

        // Turns literal backslash-n sequences into real line breaks, as in confirmClockingDialog.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");

        grantLabel = languagePrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        turnOnLabel = languagePrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        confirmLabel = languagePrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = languagePrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = languagePrefs.getString("undo", getResources().getString(R.string.permission_undo));

        // Callback received when a permission request has been completed.
        if ((permissionResult != PackageManager.PERMISSION_GRANTED)) {
            // shouldShowRequestPermissionRationale returns false both when the user chose not to
            // be asked again and before any request was made.
            boolean result = shouldShowRequestPermissionRationale(permissionName);
            if (result == false) {
                if (requestCode == 1) {
                    showPermissionDialog(neverAskAgainMessage, turnOnLabel, "neveraskagain");
                } else {
                    snackbar = Snackbar
                            .make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestingPermission = true;
                            showPermissionDialog(neverAskAgainMessage, turnOnLabel, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar bar, int event) {
                            // Unless the details action was taken, a camera or storage denial
                            // continues with openCamera, which then clocks without a photo.
                            if (!requestingPermission) {
                                if (permissionName.equalsIgnoreCase("android.permission.CAMERA") ||
                                        permissionName.equalsIgnoreCase("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    openCamera();
                                }
                            }
                        }

                        @Override
                        public void onShown(Snackbar bar) {
                            // Dismiss the snackbar shortly after it is shown
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500); //Display for 1.5 seconds
                        }
                    });
                }
            } else {
                showPermissionDialog(askAgainMessage, grantLabel, "askagain");

                // For location, the map is still set up while the request is repeated.
                if (permissionName.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                    initLocationMap();
                }
            }
        } else {
            Snackbar.make(rootView, permissionGrantedMessage, Snackbar.LENGTH_SHORT).show();

            if (permissionName.equalsIgnoreCase("android.permission.ACCESS_FINE_LOCATION")) {
                initLocationMap();
            } else {
                checkCameraPermission();
            }
        }
    }

    /**
     * The activity's shared option button is enabled at full opacity when any user is picked
     * individually or any division is selected. Otherwise it is dimmed to half opacity and
     * disabled.
     */
    public void updateSubmitButton() {
        if ((selectedUserId.size() > 0) || !selectedDivisionIds.isEmpty()) {
            SubContentActivity.optionButton.setEnabled(true);
            SubContentActivity.optionButton.setAlpha(1.0f);
        } else {
            SubContentActivity.optionButton.setEnabled(false);
            SubContentActivity.optionButton.setAlpha(0.5f);
        }
    }

    /**
     * Entry point of the clocking flow. A mock location seen in the last fix blocks it with an
     * error, and so does a missing network. Otherwise the photo names are cleared. With the camera
     * preference on and API 23+, camera permission is requested first, which reaches
     * checkCameraPermission once granted.
     */
    public void onClockingClicked() {
        if (mockLocation) {
            messageDialog.showSingleButton(
                    errorTitle,
                    mockLocationMessage,
                    ClockingRemarkDialog.TYPE_ERROR,
                    new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            messageDialog.dismiss();

                            apiClient.refreshMainScreen();
                        }
                    });
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            if (!clockingHelper.isNetworkConnected(getActivity())) {
                messageDialog.showSingleButton(
                        errorTitle,
                        noInternetMessage,
                        ClockingRemarkDialog.TYPE_ERROR,
                        new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                messageDialog.dismiss();
                            }
                        });
                messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            } else {
                if (prefs.getString("clockingtype", "true").equalsIgnoreCase("false")) {
                    // With clocking types turned off, every request is sent with type 0.
                    checkType = 0;
                }

                String offset = prefs.getString("timezone", "");
                offset = offset.replace(".", ":");
                resizedFileName = "";
                uploadFileName = "";
                takePhoto = false;

                if (prefs.getString("camera", "true").equalsIgnoreCase("true")) {
                    if ((Build.VERSION.SDK_INT >= 23)) {
                        permissionName = "android.permission.CAMERA";
                        requestPermission(permissionName);
                    } else {
                        checkCameraPermission();
                    }
                } else {
                    checkCameraPermission();
                }
            }
        }
    }

    /**
     * Receives map location fixes while they are requested. It records whether the fix is mocked,
     * falls back to the last saved coordinates when the fix is 0,0, stops LocationService and
     * saves the coordinates. When GPS or network provider is on and neither coordinate is zero, it
     * stops listening, stores the point for submitClocking and continues a pending clock.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMyLocationChange(Location myLocation) {

        if (Build.VERSION.SDK_INT >= 18) {
            // Uses isFromMockProvider on API 18+. Older devices read the ALLOW_MOCK_LOCATION
            // setting, where any value other than "0" counts as mocked.
            mockLocation = myLocation.isFromMockProvider();
        } else {
            String mockLocation = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
            this.mockLocation = !(mockLocation.equals("0"));
        }

        if (googleMap == null) {
            return;
        }

        double newLat, newLng;

        newLat = myLocation.getLatitude();
        newLng = myLocation.getLongitude();

        // A fix of 0,0 uses the saved pair instead, for example 1.5, 2.5. If nothing was saved the
        // defaults are also 0, so the fix is ignored and the listener stays attached.
        if (newLat == 0 && newLng == 0) {
            newLat = Double.parseDouble(prefs.getString("current_lat", "0.0000"));
            newLng = Double.parseDouble(prefs.getString("current_lng", "0.0000"));

            // If both latitude & longtitude still 0
            if (newLat == 0 && newLng == 0) {
                return;
            }
        }

        String str = "lat - " + newLat + ", lng - " + newLng;

        // Stop the location service
        if (locationServiceIntent != null) {
            getActivity().stopService(locationServiceIntent);
        }

        prefs.edit().putString("current_lat", String.valueOf(newLat)).apply();
        prefs.edit().putString("current_lng", String.valueOf(newLng)).apply();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Stop here if no location provider is enabled
        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            return;
        }

        // A point with only one zero coordinate, such as a latitude exactly on the equator, is
        // saved but not used for clocking.
        if (newLat != 0 && newLng != 0) {
            googleMap.setOnMyLocationChangeListener(null);

            clockingHelper.currentLocation = new LatLng(newLat, newLng);

            if (pendingClock) {
                if (prefs.getString("clockingtype", "true").equalsIgnoreCase("true")) {
                    showClockingTypeDialog();
                } else {
                    proceedAfterClockingType();
                }
            }
        }
    }

    /**
     * Adds the unticked user to unselectedList only when its division is in selectedDivisionIds
     * and at least one selected division is also a default division. For example, with selected
     * "3,5,0" and default "3,5", a user of division 5 is added, while a user picked individually
     * from division 9 is not.
     */
    public void addUnselectedStaff(StaffItem staffItem) {
        String[] array;

        if (!selectedDivisionIds.isEmpty()) {
            List<String> selectedDivisionList = new ArrayList<>();
            array = selectedDivisionIds.split(",");
            for (int j = 0; j < array.length; j++) {
                selectedDivisionList.add(array[j]);
            }
            List<String> defaultDivisionList = new ArrayList<>();

            String[] defaultArray;
            defaultArray = defaultDivisionIds.split(",");

            for (int j = 0; j < defaultArray.length; j++) {
                defaultDivisionList.add(defaultArray[j]);
            }

            int count = 0;

            for (int j = 0; j < selectedDivisionList.size(); j++) {
                for (int k = 0; k < defaultDivisionList.size(); k++) {
                    if ((selectedDivisionList.get(j)).equalsIgnoreCase(defaultDivisionList.get(k))) {
                        count++;
                    }
                }
            }

            boolean isSelectAllDefaultDivision = (count == defaultArray.length);

            String str = count + " | " + defaultArray.length + " | " + isSelectAllDefaultDivision;

            if (count > 0) {
                if (selectedDivisionList.contains(staffItem.divisionId)) {
                    unselectedList.add(staffItem); // add unselected staff when select all default divisionId
                }
            }
        }
    }

    /**
     * Moves selectedCount by one for the toggled row and refreshes the title, so 12 selected
     * becomes 11 after an untick. When a row is ticked again, it is first removed from
     * unselectedList.
     */
    public void updateStaffCount(StaffItem staffItem) {
        if (staffItem.checked && unselectedList.size() > 0) {
            // prevent duplication

            for (int j = 0; j < unselectedList.size(); j++) {
                if (unselectedList.get(j).userId.equalsIgnoreCase(staffItem.userId)) {
                    unselectedList.remove(j);
                }
            }
        }

        if (staffItem.checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        updateSelectedCountLabel();

        String selectedStaff = String.valueOf(selectedCount) + " Users";
    }
}
