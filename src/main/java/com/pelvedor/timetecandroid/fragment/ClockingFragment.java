package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.material.snackbar.Snackbar;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import androidx.core.content.ContextCompat;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import com.pelvedor.timetecandroid.MainActivity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import java.io.FileInputStream;
import app.storage.S3Provider;
import android.widget.EditText;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.Toast;
import com.pelvedor.timetecandroid.CameraActivity;
import java.util.Date;
import android.text.Spanned;
import com.pelvedor.timetecandroid.object.FilePathResolver;
import com.pelvedor.timetecandroid.util.CloudRecordSaver;
import java.util.HashMap;
import java.util.Map;
import com.pelvedor.timetecandroid.BeaconScanActivity;
import com.pelvedor.timetecandroid.NfcScanActivity;
import com.google.gson.Gson;
import com.pelvedor.timetecandroid.object.LocationService;
import android.os.AsyncTask;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import java.util.Locale;
import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import java.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.pelvedor.timetecandroid.object.CarouselLinearLayout;

public class ClockingFragment extends Fragment implements GoogleMap.OnMyLocationChangeListener,
        WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    /**
     * These static flags are shared by every instance of this fragment and outlive any single one.
     */
    public static boolean refreshRequired;
    public static boolean reloadRequired;
    /**
     * This static value survives the fragment being recreated.
     */
    private static String cachedUserId;
    private String confirmText;
    private String clockingText;
    private List<TransferObserver> firstUploads;
    private String cancelText;
    private List<TransferObserver> remarkUploads;
    private String clockInText;
    private Bitmap attachmentBitmap;
    private String noClockInText;
    private ViewPager carouselPager;
    private Bitmap resizedAttachmentBitmap;
    private String clockingAttnMessage;
    private int carouselItemCount;
    private Uri attachmentUri;
    private String geolocationRequestMessage;
    private String attachmentPath;
    private String geolocationRejectMessage;
    private int permissionResult;
    private String attachmentMimeType;
    private String geolocationRequestFailMessage;
    private DisplayMetrics displayMetrics;
    private String permissionDetail;
    private String pendingWorkCode;
    private String beaconNotAssignedMessage;
    private TransferUtility transferUtility;
    private String neverAskAgainMessage;
    private List<TransferObserver> transferObservers;
    private String wifiMessage;
    private KeyguardManager keyguardManager;
    private String deniedMessage;
    private String notGrantedMessage;
    private String grantedMessage;
    private TextView nameView;
    private String wifiOffTitle;
    private String bluetoothDialogTitle;
    private TextView fullNameView;
    private String menuTitle;
    private String nfcOffMessage;
    private String locationDialogTitle;
    private ArrayList<Checkpoint> checkpointGroups;
    private String gpsDialogTitle;
    private String outOfAreaDialogTitle;
    private String locationDisallowedMessage;
    private String locationErrorMessage;
    private AVLoadingIndicatorView loadingIndicator;
    private String improveAccuracyMessage;
    private int nearestLocationIndex;
    private RelativeLayout userClockingPage;
    private String timeoutMessage;
    private ImageView photoView;
    private String timeoutTitle;
    private ImageView alternatePhotoView;
    private String defaultAddress;
    private ProgressBar photoProgress;
    private String alternateLocationLabel;
    private ProgressBar largePhotoProgress;
    private String photoUrl;
    private SwipeRefreshLayout swipeRefresh;
    private TextView clockDateText;
    private String checkTypeLabelDefault;
    private String checkTypeLabel1;
    private LinearLayout currentLocationLayout;
    private TextView clockInTimeText;
    private String checkTypeLabel2;
    private String checkTypeLabel3;
    private TextView locationTextView;
    private TextView amPmText;
    private String checkTypeLabel4;
    private String clockOutText;
    private TextView checkTypeText;
    private WorkingLocationLoader.LocationListCallback listener;
    private TextView workCodeTitle;
    private String checkTypeLabel5;
    private ImageView photoPreview;
    private Calendar calendar;
    private TextView workCodeText;
    private String amLabel;
    private ProgressBar progressBar;
    private Runnable refreshTask;
    private String approvalTitle;
    private String pmLabel;
    private Handler handler;
    private String detailsText;
    private String originalPhotoFileName;
    private View rootView;
    private ImageView companyLogo;
    private String photoFileName;
    private Context context;
    private String username;
    private ImageView clockInImageView;
    private SharedPreferences preferences;
    private String mobileId;
    private MediaUtils imageStore;
    private ImageView clockOutImageView;
    private SharedPreferences appPrefs;
    private String companyUserId;
    private Bitmap photoBitmap;
    private FrameLayout clockFrame;
    private ServerConnector apiClient;
    private String mockLocationMessage;
    private String companyUserId2;
    private Button wifiCancelButton;
    private LocalizedDateFormatter alertHelper;
    private String md5Password;
    private String checkpointName;
    private ClockingRemarkDialog dialogHelper;
    private String checkTypeLabel;
    private String settingLabel;
    private ClockingHelper locationHelper;
    private String nameStr;
    private String fullNameStr;
    private CountDownTimer countdownTimer;
    private String alternateNameStr;
    private String alternateFullName;
    private String dialogTitle;
    private String alternateFullNameStr;
    private String amStr;
    private String pmStr;
    private MediaPlayer mediaPlayer;
    private String checkTypeStr;
    private String checkTypeStr1;
    private String checkTypeStr2;
    private Vibrator vibrator;
    private String checkTypeStr3;
    private String checkTypeStr4;
    private String checkTypeStr5;
    private AttachmentPicker attachmentPicker;
    private String userId;
    private String permissionName;
    private String beaconTitle;
    private LinkedHashMap<String, Integer> clockingRemarks;
    private String workCodeIncompleteMessage;
    private int cameraRequestCode;
    private FrameLayout loadingOverlay;
    private WorkingLocationLoader attendanceHelper;
    private String userIdTemp2;
    private Snackbar snackbar;
    private Button actionButton;
    private String noInternetMessage;
    private String workCodeTitleCustom;
    private String workCodeRequiredError;
    private String clockOutLabel;
    private GoogleMap googleMap;
    private String checkpointCode;
    private String remarkText;
    private Intent locationServiceIntent;
    private TransferUtility firstTransferUtility;
    private String workCodeName;
    private TransferUtility remarkTransfer;
    public int clockingOption = -1;
    private int workingLocationId = -1;
    private boolean autoClockDone = false;
    private boolean isLocationRequired = true;
    private boolean awaitingFirstFix = true;
    private boolean forceLocationRefresh = false;
    private boolean clockingEnabled = true;
    private boolean gpsLocationEnabled = false;
    private boolean trackingActive = false;
    private boolean outOfAreaRequested = false;
    private boolean isWifiCheckpointMatched = false;
    private boolean isInArea = false;
    private boolean settingsRequested = false;
    private boolean isInitialized = false;
    private boolean gpsEnabled = false;
    /**
     * These channel numbers are fixed per source (GPS 0, NFC 2, beacon 4, Wi-Fi 5). Changing one changes
     * which channel a clocking is reported under.
     */
    private int channelGps = 0;
    private int channelBeacon = 4;
    private int beaconClockType = 4;
    private int channelWifi = 5;
    /**
     * This starts at channelGps's value, 0.
     */
    private int checkInChannel = 0;
    private int checkType = 0;
    private double distance = 0.0;
    private String checkpointAutoNo = "-1";
    private boolean gpsSuppressed = false;
    private boolean hasLocationInit = false;
    private boolean canRequestLocation = true;
    private boolean fromTile = false;
    private boolean approvalPending = false;
    private CarouselFragment carouselFragment = new CarouselFragment();
    private boolean cameraPending = false;
    private boolean checkInEnabled = false;
    private boolean beaconScanPending = false;
    private List<LocationArea> clockingItems = new ArrayList<>();
    private int retryCount = 0;
    private boolean nfcScanPending = false;
    private boolean isMockLocation = false;
    private boolean locationReady = false;
    private boolean hasPhoto = false;
    private String attachmentPath2 = "";
    private double temperature = 0.0;
    private String attachmentBase64 = "";
    private String attachmentFileName = "";
    private String attachmentResizedBase64 = "";

    // Shows the loader while Bluetooth is turning on and hides it once it is on
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only Bluetooth state changes are handled. A null action would throw here.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // STATE_OFF, STATE_TURNING_OFF and the ERROR default leave the loader as it is.
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        setLoading(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        setLoading(true);
                        break;
                }
            }
        }
    };
    //region 1. 全局变量/属性 Global Variables
    public static boolean cameraCancelled;
    private ImageView clockingTypeResetIcon;
    private int retryLimit = 2;
    private String ignoreLabel;
    private String switchGpsMessage;
    private int carouselPosition;
    private boolean arabicLayout = false;
    private int max_value = 2;
    private String defaultSSID = "-1";
    private String success_caption;
    private String nfcNotAssignedMessage, gpsNotAssignedMessage, radiusNotAssignedMessage;
    private String nfcUnsupportedMessage, nfcDisabledMessage, nfcCheckpointIncorrectMessage;
    private String bodyTemperatureMessage;
    private String geolocationUnavailableMessage;
    private String turnOnGpsMessage, turnOnBluetoothMessage;

    /**
     * Static flags are shared by every instance of this fragment.
     */
    public static boolean gpsRequired;
    private List<TransferObserver> mObservers;
    private List<TransferObserver> mObservers2;
    private Bitmap mCustomBitmap;
    private TextView clockingTypeTitle;
    private TextView alternateNameView;
    private TextView alternateFullNameView;
    private ImageView companyLogoView;
    private ProgressBar companyLogoProgress;
    private ImageView clockInIcon;
    private ImageView workCodeArrowView;
    private String nfcAutoNo;
    private TransferUtility transferUtility2;
    /**
     * "-1" marks no checkpoint or work code chosen; the reset button restores it.
     */
    private String selectedWorkCodeId = "-1";
    private boolean autoClicking = false;

    // ---- Request codes ----
    private static final int BLUETOOTH_SETTINGS_REQUEST = 400;
    private int maxRetries = 2;

    // ---- Photo upload ----
    private TransferUtility attachmentTransfer;
    private List<TransferObserver> attachmentUploads;
    private TransferUtility photoTransfer;
    private List<TransferObserver> clockingUploads;

    // ---- Attachment ----
    private String attachmentStoredName;
    private String attachmentStoredNames = "";
    private String attachmentFileNames = "";
    private String fullName;
    private ImageView statusIcon;
    private ImageView refreshIcon;
    private Runnable timerRunnable;
    private int selectedIndex;

    // ---- Texts ----
    private String primaryValue;
    private String secondaryValue;
    private String statusValue;
    private String bluetoothDisabledMessage;
    private String autoGroupCode;
    private String wifiSsid;
    private String wifiBssid;
    private String selectedFilePath;
    private static final int REQUEST_CODE_SUCCESS = 200;
    private static final long UPDATE_INTERVAL = 1000;

    // Channel identifiers
    private int channelNfc = 2;
    private TextView alternateNameText;
    private String nfcName;
    private String beaconCpName;
    private String checkpointId;
    private TextView userNameText;
    private TextView fullNameText;
    private String clockingTypeText;
    private String eventText;
    private int credentialRequestCode = 2;
    private String outOfAreaMessage;
    private String clockingRemarkText;
    /**
     * Static, so every instance shares the flag. It is set true once a request is about to be
     * sent, and cleared when a dialog or the picker timeout abandons the attempt.
     */
    public static boolean isClockingInProcess;
    private String gpsAlertTitle;
    private String restartDialogTitle;
    private String outOfLocationTitle;
    private int uploadCount;
    private String checkpointGroupAutoNo;
    private String checkpointTypeId;
    private String restartDialogMessage;
    private String nfcTypeId;
    private String gpsAlertMessage;
    private ImageView btnStatus;
    private String currentServerTime;
    private String currentServerDate;
    private boolean forceNewLocation = false;
    private boolean buttonClicked = false;
    private boolean isGpsLocationGroupSet = false;
    private String statusText = "";
    private int screenHeight;
    private String legacyPhotoUrl;
    private int pendingCount;
    private String undoText, notLatestVersionMessage, checkBoxLabel, bluetoothOffMessage;
    private boolean photoSubmitted = false;
    private int maxAttempts = 2;
    private String gpsOffMessage, positiveButtonText, negativeButtonText;
    private CarouselFragment clockingHelper = new CarouselFragment();
    private double attachmentSizeInMB = 0.0;

    /**
     * Static, so the flag is shared by every instance. setupFragment() clears it once setup
     * completes.
     */
    public static boolean shouldReinitialize;
    private boolean isFirstLoad = true;

    private boolean isSecondImage = false;

    private String screenTitle;

    private String locationPermission;

    //Progress Bar
    private ProgressBar imageProgress;
    private ProgressBar secondImageProgress;
    private ProgressBar loadingProgress;

    //Image View
    private ImageView imageView;
    private ImageView secondImageView;
    private ImageView iconView;
    public int currentPosition = -1;

    private String wifiDisabledMessage;

    private Runnable updateRunnable;
    private boolean isLoading = false;
    private boolean isPageScrolled = false;

    private String lastMessage = "";

    private boolean gpsCheckPending = false;
    private boolean ignoreLowAccuracy = false;
    private String gpsMessage, gpsTitle, nfcDisabledTitle, gpsEnableTitle, wifiDisabledTitle, lowAccuracyMessage, errorTitle, goToSettingsText, notNowText, gpsEnableMessage;

    // Shows the loader and blocks touches on the window
    private void showLoader() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // While this flag is set, the window ignores every touch. Each showLoader call needs a
        // matching hideLoader, or the screen stays unresponsive. getActivity() must be attached
        // here.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void hideLoader() {
        loadingIndicator.setVisibility(View.GONE);
        // This clears the touch block set in showLoader. It can safely run even if the flag was
        // never set.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    // Colours and shrinks everything after the prefix line
    private SpannableString styleClickableSegment(String baseText, String clickablePrefix, String highlightedValue, String suffix) {
        SpannableString spannable = new SpannableString(baseText + "\n\n"+clickablePrefix+"\n" + highlightedValue + "\n" + suffix);

        String signatureText = baseText + "\n\n" + clickablePrefix;
        baseText.length();
        // The +1 steps past the newline after the prefix, so the span starts at highlightedValue
        // and runs through the suffix. For example, base "Hi" and prefix "Tap" give 2 + 2 + 3 + 1
        // = 8, the first character of the value.
        int startPosition = signatureText.length() + 1;

        spannable.setSpan(new ForegroundColorSpan(getActivity().getResources()
                .getColor(R.color.clickable_blue)), startPosition, spannable.length(), 0);
        // Styled text is drawn at 90% of the normal size.
        spannable.setSpan(new RelativeSizeSpan(0.9f), startPosition, spannable.length(), 0);

        return spannable;
    }

    private void verifyAuthentication(String workCode) {
        pendingWorkCode = workCode;

        // Below API 21 the lock-screen check is skipped and the clock-in is sent at once.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);

            // Without a secure lock screen there is no credential to confirm, so the clock-in goes
            // ahead at once.
            if (!keyguardManager.isKeyguardSecure()) {
                checkInEnabled = true;
                checkInOut(pendingWorkCode);
            } else {
                // A missing "authentication" preference counts as "true", so the credential prompt
                // is on by default.
                String authenticationStatus = preferences.getString("authentication", "true");
                if (authenticationStatus.equalsIgnoreCase("true")) {
                    // checkInEnabled stops a second credential prompt. While it is already true
                    // and authentication is required, this call submits nothing.
                    if (!checkInEnabled) {
                        requestDeviceCredential();
                    }
                } else {
                    checkInEnabled = true;
                    checkInOut(pendingWorkCode);
                }
            }
        } else {
            checkInEnabled = true;
            checkInOut(workCode);
        }
    }

    private void refreshLocationState() {
        // Location may be requested again after every refresh, whatever the permission outcome
        // below.
        canRequestLocation = true;
        // When forceLocationRefresh is set, this call on googleMap is skipped. The address text
        // and tracking state are still refreshed.
        if (!forceLocationRefresh) {
            googleMap.setOnMyLocationChangeListener(this);
        }
        locationTextView.setText(locationHelper.getAddressText(false));
        // From API 23 the fine-location permission can be revoked at runtime, so trackingActive
        // follows the current grant. Older versions grant it at install and are treated as
        // granted.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationPermission != PackageManager.PERMISSION_GRANTED) {
                trackingActive = false;
            } else {
                trackingActive = true;
            }
        } else {
            trackingActive = true;
        }
    }

    private void syncServerTime() {
        String serverTimeStr = preferences.getString("currentserverdatetime", "");
        // The stored value must follow the "yyyy-MM-dd HH:mm:ss" layout by position: characters 0
        // to 9 hold the date and 11 to 18 the time, and whatever sits at index 10 is skipped. An
        // empty or shorter value, which is also the default when the key is missing, makes
        // substring throw.
        String dateStr = serverTimeStr.substring(0, 10);
        String timeStr = serverTimeStr.substring(11, 19);

        String[] dateParts = dateStr.split("-");
        int year = Integer.parseInt(dateParts[0].trim());
        int month = Integer.parseInt(dateParts[1].trim());
        int day = Integer.parseInt(dateParts[2].trim());

        String[] timeParts = timeStr.split(":");
        int hours = Integer.parseInt(timeParts[0].trim());
        int minutes = Integer.parseInt(timeParts[1].trim());
        int seconds = Integer.parseInt(timeParts[2].trim());

        // Calendar months count from zero, so a parsed month of 3 is stored as 2. The call also
        // overwrites every field except milliseconds, which keep their earlier value.
        calendar.set(year, month - 1, day, hours, minutes, seconds);
    }
    //endregion

    private void loadGpsLocationGroup() {
        String uri = "ClockingV2/GPSClocking/getGPSlocationgroup";

        setLoading(true);
        isInArea = false;
        loadingOverlay.setVisibility(View.VISIBLE);
        cameraCancelled = true;
        actionButton.setClickable(true);
        actionButton.setEnabled(true);
        JSONObject jsonObjectRequest = new JSONObject();
        try {
            jsonObjectRequest.put("Username", username);
            jsonObjectRequest.put("MD5Password", md5Password);
            jsonObjectRequest.put("CompanyId", preferences.getString("companyid", ""));
            jsonObjectRequest.put("GPSLocationGroupAutoNo", preferences.getString("GPSlocationgroupAutoNo", ""));
            jsonObjectRequest.put("AppVersion", preferences.getString("appversion", ""));
            String jsonObjectStringRequest = jsonObjectRequest.toString();
            apiClient.sendRequest(jsonObjectStringRequest, uri, new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        JSONArray response2 = jsonObjectResponse.getJSONArray("GPSlocationgroupdetail");
                        clockingItems.clear();
                        if (response2.toString().equalsIgnoreCase("[]")) {
                            if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                if (!autoClockDone) {
                                    resetClockButton();
                                    handleClockResult(104);
                                } else {
                                    autoClockDone = false;
                                    actionButton.setClickable(false);
                                    actionButton.setEnabled(false);
                                    cameraCancelled = false;
                                }
                            } else {
                                boolean isGPSLocationListEnabled = jsonObjectResponse.getBoolean("isGPSLocationListEnabled");
                                if (isGPSLocationListEnabled) {
                                    setLoading(false);
                                    if (!preferences.getBoolean("isallowrequestoutofareaclocking", false)) {
                                        dialogHelper.showDialog(outOfAreaDialogTitle, locationDisallowedMessage, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                Intent intent = new Intent(context, SubContentActivity.class);
                                                intent.putExtra("parent", "mobileclockin");
                                                intent.putExtra("selection", 1);
                                                startActivity(intent);
                                                getActivity().overridePendingTransition(0, 0);
                                            }

                                            @Override
                                            public void onNegative() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    } else {
                                        handleClockResult(103);
                                    }
                                    loadingOverlay.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                } else {
                                    if (!autoClockDone) {
                                        resetClockButton();
                                        handleClockResult(104);
                                    } else {
                                        autoClockDone = false;
                                        actionButton.setClickable(false);
                                        actionButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                }
                            }
                        } else {
                            if (forceLocationRefresh) {
                                if (!autoClockDone) {
                                    resetClockButton();
                                    checkTemperatureThenLoad();
                                } else {
                                    autoClockDone = false;
                                    actionButton.setClickable(false);
                                    actionButton.setEnabled(false);
                                    cameraCancelled = false;
                                }
                            } else {
                                int locationMode = 0;
                                String locationProviders;
                                boolean isEnabledAll = false;
                                boolean isHighAccuracy = false;
                                preferences.edit().putBoolean("isgpsenabled", false).apply();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    try {
                                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

                                    } catch (Settings.SettingNotFoundException e) {
                                        e.getLocalizedMessage();
                                    }

                                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                                        isEnabledAll = false;
                                    } else {
                                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                                        isEnabledAll = true;
                                        isHighAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                                    }
                                } else {
                                    locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                    if (TextUtils.isEmpty(locationProviders)) {
                                        isEnabledAll = false;
                                    } else {
                                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                                        isEnabledAll = true;
                                        isHighAccuracy = locationProviders.equalsIgnoreCase("network,gps");
                                    }
                                }

                                //The condition to start location checking
                                //if full location source is disabled or location method is not High Accuracy
                                if (!preferences.getBoolean("gpslocation", true) && !isEnabledAll && preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                    if (!autoClockDone) {
                                        resetClockButton();
                                        checkTemperatureThenLoad();
                                    } else {
                                        autoClockDone = false;
                                        actionButton.setClickable(false);
                                        actionButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                } else {
                                    if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                                    } else {
                                        if (!isEnabledAll) {
                                            String title, description;
                                            if (preferences.getBoolean("gpslocation", true)) {
                                                title = gpsDialogTitle;
                                                description = switchGpsMessage;
                                            } else {
                                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                    title = locationDialogTitle;
                                                    description = alternateLocationLabel;
                                                } else {
                                                    title = gpsDialogTitle;
                                                    description = switchGpsMessage;
                                                }
                                            }
                                            dialogHelper.showDialog(title, description, dialogHelper.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                                @Override
                                                //allow to turn on gps
                                                public void onPositive() {
                                                    dialogHelper.dismiss();
                                                    forceLocationRefresh = false;
                                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                                }

                                                @Override
                                                public void onNegative() {
                                                    dialogHelper.dismiss();
                                                    refreshGpsButton();
                                                    resetClockState();
                                                }
                                            });
                                            setLoading(false);
                                            loadingOverlay.setVisibility(View.GONE);
                                            cameraCancelled = false;
                                            return;
                                        } else {
                                            if (!isHighAccuracy) {
                                                dialogHelper.showChoiceDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                                    @Override
                                                    public void onPositive() {
                                                        dialogHelper.dismiss();
                                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                                    }

                                                    @Override
                                                    public void onNegative() {
                                                        dialogHelper.dismiss();
                                                        resetClockState();
                                                    }
                                                });
                                                setLoading(false);
                                                loadingOverlay.setVisibility(View.GONE);
                                                cameraCancelled = false;
                                                return;
                                            } else {
                                                if (locationHelper.currentLocation == null) {
                                                    if (preferences.getBoolean("gpslocation", true)) {
                                                        dialogHelper.showMessage(locationDialogTitle, appPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                                                        setLoading(false);
                                                        loadingOverlay.setVisibility(View.GONE);
                                                        cameraCancelled = false;
                                                    } else {
                                                        checkTemperatureThenLoad();
                                                    }
                                                    return;
                                                } else {
                                                    resetClockState();
                                                }
                                            }
                                        }
                                    }

                                    boolean isAllowToBypassGPSCheckForQR = false;
                                    for (int i = 0; i < response2.length(); i++) {
                                        JSONObject jsonObject = response2.getJSONObject(i);
                                        if (jsonObject.getString("cpgEnable").equalsIgnoreCase("null")) {
                                            gpsLocationEnabled = false;
                                            if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                isAllowToBypassGPSCheckForQR = true;
                                            }
                                        } else {
                                            if (jsonObject.getInt("cpgEnable") == 1 && !preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                gpsLocationEnabled = true;
                                            } else {
                                                gpsLocationEnabled = false;
                                            }
                                            if (jsonObject.getInt("cpgEnable") == 1) {
                                                isAllowToBypassGPSCheckForQR = true;
                                            } else {
                                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                                    isAllowToBypassGPSCheckForQR = true;
                                                }
                                            }
                                        }

                                        if (jsonObject.getInt("cpEnable") == 1) {
                                            LocationArea locationArea = new LocationArea();
                                            locationArea.groupAutoNo = jsonObject.getString("cpgAuto_No");    //GroupAutoNo
                                            locationArea.autoNo = jsonObject.getString("Auto_No");            //Location AutoNo
                                            jsonObject.getString("ID");                                       //fails when the location id is missing
                                            locationArea.name = jsonObject.getString("Name");                 //location name
                                            locationArea.type = jsonObject.getString("Dispaly");       //display type: "1" location name, "2" current address
                                            locationArea.gps = jsonObject.getString("location_gps");  //location gps
                                            locationArea.address = jsonObject.getString("location_address");
                                            locationArea.radius = jsonObject.getInt("ClockingRadius"); //clocking radius
                                            jsonObject.getInt("cpEnable");
                                            if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                                locationArea.workingLocationId = jsonObject.optInt("working_location_id", -1);
                                            }
                                            clockingItems.add(locationArea);
                                        }
                                    }

                                    float[] distance = new float[1];
                                    nearestLocationIndex = 0;
                                    boolean withinRadius = false;

                                    boolean isShortestFirst = true;
                                    float shortestDistance = -1;
                                    for (int i = 0; i < clockingItems.size(); i++) {
                                        String[] mapLocation = clockingItems.get(i).gps.split(",");
                                        float latitude = Float.valueOf(mapLocation[0]);
                                        float longitude = Float.valueOf(mapLocation[1]);
                                        Location.distanceBetween(latitude, longitude, locationHelper.currentLocation.latitude, locationHelper.currentLocation.longitude, distance);
                                        float currentDistance = distance[0];
                                        if (shortestDistance == -1) {
                                            shortestDistance = currentDistance;
                                        }
                                        boolean isWithinCurrentRadius = currentDistance < clockingItems.get(i).radius;
                                        if (!withinRadius) {
                                            withinRadius = isWithinCurrentRadius;
                                        }

                                        if (isWithinCurrentRadius) {
                                            workingLocationId = clockingItems.get(i).workingLocationId;
                                            if (isShortestFirst) {
                                                shortestDistance = currentDistance;
                                                nearestLocationIndex = i;
                                                isShortestFirst = false;
                                            } else {
                                                if (currentDistance < shortestDistance) {
                                                    shortestDistance = currentDistance;
                                                    nearestLocationIndex = i;
                                                } else if (currentDistance > shortestDistance) {
                                                    continue;
                                                } else {
                                                    //same distance: use radius as per comparison
                                                    if (currentDistance > clockingItems.get(nearestLocationIndex).radius) {
                                                        nearestLocationIndex = i;
                                                    } else {
                                                        if (shortestDistance == currentDistance) {
                                                            if (clockingItems.get(i).radius < clockingItems.get(nearestLocationIndex).radius) {
                                                                nearestLocationIndex = i;
                                                            }
                                                        }
                                                    }
                                                    shortestDistance = currentDistance;
                                                }
                                            }
                                        }
                                    }
                                    if (withinRadius) {
                                        isInArea = true;
                                        if (!autoClockDone) {
                                            resetClockButton();
                                            checkTemperatureThenLoad();
                                        } else {
                                            autoClockDone = false;
                                            actionButton.setClickable(false);
                                            actionButton.setEnabled(false);
                                            cameraCancelled = false;
                                        }
                                    } else {
                                        isInArea = false;

                                        if (isAllowToBypassGPSCheckForQR && !preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                            setLoading(false);
                                            if (!preferences.getBoolean("isallowrequestoutofareaclocking", false)) {
                                                dialogHelper.showDialog(outOfAreaDialogTitle, locationDisallowedMessage, dialogHelper.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                                    @Override
                                                    public void onPositive() {
                                                        dialogHelper.dismiss();
                                                        Intent intent = new Intent(context, SubContentActivity.class);
                                                        intent.putExtra("parent", "mobileclockin");
                                                        intent.putExtra("selection", 1);
                                                        startActivity(intent);
                                                        getActivity().overridePendingTransition(0, 0);
                                                    }

                                                    @Override
                                                    public void onNegative() {
                                                        dialogHelper.dismiss();
                                                    }
                                                });
                                            } else {
                                                handleClockResult(103);
                                            }
                                            loadingOverlay.setVisibility(View.GONE);
                                            cameraCancelled = false;
                                        } else {
                                            if (!autoClockDone) {
                                                resetClockButton();
                                                handleClockResult(104);
                                            } else {
                                                autoClockDone = false;
                                                actionButton.setClickable(false);
                                                actionButton.setEnabled(false);
                                                cameraCancelled = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    cameraCancelled = false;
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    cameraCancelled = false;
                    handleApiResponse(message, "ClockingV2/GPSClocking/getGPSlocationgroup");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }


    // Loads the map and enables the my-location layer when permitted
    private void initMap() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        ClockingFragment.this.googleMap = googleMap;
                        ClockingFragment.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);//normal road map
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                            } else {
                                googleMap.setMyLocationEnabled(true);
                                locationReady = true;
                            }
                        } else {
                            googleMap.setMyLocationEnabled(true);
                            locationReady = true;
                        }
                        if (!canRequestLocation) {
                            hasLocationInit = false;
                            refreshLocationState();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private String getWorkCodeName(int index) {
        if (index == 1)
            return clockOutText;
        else if (index == 2)
            return checkTypeLabel2;
        else if (index == 3)
            return checkTypeLabel3;
        else if (index == 4)
            return checkTypeLabel4;
        else if (index == 5)
            return checkTypeLabel5;
        else return clockInText;
    }

    private void loadWorkCodes() {
        JSONObject request = new JSONObject();
        try {
            request.put("Username", username);
            request.put("MD5Password", md5Password);
            String data = request.toString();
            setLoading(true);
            apiClient.sendRequest(data, "UserV2/GetWorkCode", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String result) {
                    setLoading(false);
                    if (locationHelper.parseWorkCodes(result, true)) {
                        Intent intent = new Intent(context, WorkcodeActivity.class);
                        startActivityForResult(intent, 100);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    handleApiResponse(message, "UserV2/GetWorkCode");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    // Offers a retry for the request that timed out
    private void handleApiResponse(String response, String requestType) {

        // Request types are matched ignoring case and requestType must not be null. A type not
        // listed here shows no dialog. On cancelText, the GPS group and checkpoint group cases also
        // clear the loading state; the others only dismiss.
        if (requestType.equalsIgnoreCase("ClockingV2/GPSClocking/getGPSlocationgroup")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadGpsLocationGroup();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoading(false);
                }
            });
        }
        else if (requestType.equalsIgnoreCase("UserV2/GetWorkCode")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadWorkCodes();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("UserV2/checkInOut")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // Retries with the work code the user picked for this clocking.
                    verifyAuthentication(selectedWorkCodeId);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("ApprovalV2/InsertOutOfAreaRequest")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The flag is set before re-verifying so that call sees the out-of-area
                    // request as made; nothing here clears it again.
                    outOfAreaRequested = true;
                    verifyAuthentication(selectedWorkCodeId);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpoint")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    clockFrame.setVisibility(View.VISIBLE);
                    fetchWifiCheckpoint();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpointGroup")) {
            dialogHelper.showChoiceDialog(timeoutTitle, timeoutMessage, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    fetchCheckpointGroups();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoading(false);
                }
            });
        }
    }


    /**
     * Builds the clocking-method carousel, sizes it to the screen, and picks which icon is
     * highlighted from the stored last clocking position.
     */
    private void setupCarousel() {
        // CAROUSEL
        carouselPager = (ViewPager) rootView.findViewById(R.id.vp_carousel);
        carouselPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is enabled only while the pager is idle, so a horizontal drag or
                // settle cannot start a vertical refresh.
                swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}
        });

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Card size is derived from screen width, e.g. width 1080 gives itemWidth 154 and
        // cardHeight 616.
        int itemWidth = width / 7;
        int cardHeight = 4 * itemWidth;

        // Compares raw pixels, not dp. On short screens the work-code row and the carousel each
        // get weight 2.5, and the card becomes five eighths of the width, e.g. 720 gives 5 * 90 =
        // 450.
        if (height < 850) {
            RelativeLayout rl_clockingTypeWorkcode = (RelativeLayout) rootView.findViewById(R.id.rl_clocking_typeworkcode);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 2.5f;
            rl_clockingTypeWorkcode.setLayoutParams(layoutParams);


            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 2.5f;
            carouselPager.setLayoutParams(layoutParams);

            cardHeight = 5 * (width / 8);
        }

        // Negative margin lets the neighbouring cards show beside the current one
        carouselPager.setPageMargin(-cardHeight);
        // END CAROUSEL

        String clockingIconsStr = preferences.getInt("lastclockingposition", 0) + " | " + CarouselFragment.clockingIcons;

        String dashboardIconsStr = preferences.getInt("lastclockingposition", 0) + " | " + "Enter";

        if (preferences.contains("lastclockingposition")) {
            if (preferences.getBoolean("isrelogin", false)) {
                preferences.edit().putBoolean("isrelogin", false).apply();

                // Only positions 2, 3, 6 and 7 map to a highlighted icon; any other stored value
                // falls back to the same set as 2. The relogin flag is cleared first, so this
                // rebuild runs once per relogin.
                if (preferences.getInt("lastclockingposition", 0) == 2) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                } else if (preferences.getInt("lastclockingposition", 0) == 3) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale
                            , R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                } else if (preferences.getInt("lastclockingposition", 0) == 6) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                } else if (preferences.getInt("lastclockingposition", 0) == 7) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi};
                } else {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                }
            }
        } else {
            // On first run the stored position defaults to 2 with the beacon icon highlighted.
            // This keeps the start-page arithmetic below consistent with the icon order.
            preferences.edit().putInt("lastclockingposition", 2).apply();
            CarouselFragment.clockingIcons = new int[] {R.drawable.clocking_beacon
                    , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};

        }

        clockingIconsStr = preferences.getInt("lastclockingposition", 0) + " | " + CarouselFragment.clockingIcons;

        // Read after the icon array may have been replaced, so the length matches the array the
        // adapter shows.
        carouselItemCount = CarouselFragment.clockingIcons.length;
        ClockingPagerAdapter adapterCarousel = new ClockingPagerAdapter(getChildFragmentManager());
        carouselPager.setAdapter(adapterCarousel);
        adapterCarousel.notifyDataSetChanged();
        carouselPager.addOnPageChangeListener(adapterCarousel);

        // With four icons, stored positions 2, 3, 6 and 7 give 4000/2 = 2000, 4000/3 = 1333,
        // 4000/6 = 666 and 4000/7 = 571. Their remainders mod 4 are 0, 1, 2 and 3, which is the
        // order of the beacon, fingerprint, NFC and Wi-Fi icons that the branches above highlight.
        // The divisor comes from the stored key, which the branch above writes as 2 when it is
        // absent.
        int carouselIndex = 1000 * carouselItemCount / preferences.getInt("lastclockingposition", 0);
        this.carouselPosition = carouselIndex;
        carouselPager.setCurrentItem(carouselIndex);

        // Keeps three pages on each side of the current one alive so neighbouring cards stay
        // drawn.
        carouselPager.setOffscreenPageLimit(3);

        // Restores the clocking position only before the fragment has been isInitialized.
        if (!isInitialized){
            CarouselFragment.restoreClockingPosition(preferences);
        }
    }


    /**
     * Creates the calendar used for time display and starts the location ticker.
     */
    private void initTimeOffset() {
        calendar = Calendar.getInstance();
        int timeZone = -calendar.get(Calendar.DST_OFFSET) / 60;

        startLocationTicker();

    }


    /**
     * Must run before loadStrings, which reads appPrefs assigned here. Needs context set
     * and the host activity to be a MainActivity, or the cast fails.
     */
    private void initPreferences() {

        ((MainActivity) getActivity()).updateCurrentFragment("mobileclockin", getTag());

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("MobileTimeTec", 0);
        appPrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        apiClient = new ServerConnector(context, getActivity());

        dialogHelper = new ClockingRemarkDialog(getActivity());
        alertHelper = new LocalizedDateFormatter(getActivity());

        // MediaPlayer.create returns null if the sound cannot be prepared.
        mediaPlayer = MediaPlayer.create(context, R.raw.beep);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        String languageCode = preferences.getString("language", "en");
        username = preferences.getString("username", "");
        md5Password = preferences.getString("password", "");
        mobileId = preferences.getString("mobileid", "");
        userId = preferences.getString("userid", "");

        // Arabic and Farsi both set the flag. It is only ever set to true here, never cleared.
        if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("fa")) {
            arabicLayout = true;
        }


        // Each visit starts with no work code selected, forces a location refresh and clears the
        // shown location text.
        preferences.edit().putBoolean("workcodeselected", false).apply();

        // RESET LOCATION
        preferences.edit().putBoolean("islocationrefresh", true).apply();
        preferences.edit().putBoolean("islocationdisplay", false).apply();
        preferences.edit().putString("locationdisplay", "").apply();

        stopLocationCheck();

        IntentFilter bfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver must be unregistered on this same context. Calling this method again
        // registers it again.
        context.registerReceiver(bluetoothReceiver, bfilter);

    }

    /**
     * Every caption prefers the translated text stored in appPrefs and falls back to the
     * bundled resource. Some keys differ from their resource names, e.g. "clockedin" falls back to
     * R.string.clockin.
     */
    private void loadStrings() {

        amLabel = appPrefs.getString("am", "AM");
        pmLabel = appPrefs.getString("pm", "PM");
        ignoreLabel = appPrefs.getString("ignore", getResources().getString(R.string.btn_ignore));
        settingLabel = appPrefs.getString("setting", getResources().getString(R.string.setting));
        success_caption = appPrefs.getString("success", getResources().getString(R.string.success));
        dialogTitle = appPrefs.getString("error", getResources().getString(R.string.error));
        bluetoothDialogTitle = appPrefs.getString("isoff_bluetooth", getResources().getString(R.string.isoff_bluetooth));
        locationDialogTitle = appPrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        nfcOffMessage = appPrefs.getString("isoff_nfc", getResources().getString(R.string.isoff_nfc));

        gpsDialogTitle = appPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
        timeoutTitle = appPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));

        outOfAreaDialogTitle = appPrefs.getString("outoflocation", getResources().getString(R.string.outoflocation));
        locationDisallowedMessage = appPrefs.getString("msglocationdisallowed", getResources().getString(R.string.msglocationdisallowed));

        switchGpsMessage = appPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));
        timeoutMessage = appPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        improveAccuracyMessage = appPrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));

        defaultAddress = appPrefs.getString("location_fail", getResources().getString(R.string.location_fail));

        mockLocationMessage = appPrefs.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected));

        beaconNotAssignedMessage = appPrefs.getString("msg_clockingbeaconnotassigned", getResources().getString(R.string.msg_clockingbeaconnotassigned));
        nfcNotAssignedMessage = appPrefs.getString("msg_clockingnfcnotassigned", getResources().getString(R.string.msg_clockingnfcnotassigned));

        nfcUnsupportedMessage = appPrefs.getString("msg_nfcnotsupport", getResources().getString(R.string.msgnfc_notsupport));
        nfcDisabledMessage = appPrefs.getString("msg_turnon_nfc", getResources().getString(R.string.msg_turnon_nfc));
        nfcCheckpointIncorrectMessage = appPrefs.getString("msg_nfccheckpointincorrect", getResources().getString(R.string.msg_nfccheckpointincorrect));

        gpsNotAssignedMessage = appPrefs.getString("msg_clockinggpsnotassigned", getResources().getString(R.string.msg_clockinggpsnotassigned));

        radiusNotAssignedMessage = appPrefs.getString("msg_radiusnotassign", getResources().getString(R.string.msg_radiusnotassign));

        bodyTemperatureMessage = appPrefs.getString("msg_enter_body_temperature", context.getResources().getString(R.string.msg_enteryourtemperature));

        noInternetMessage = appPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        geolocationRequestMessage = appPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
        // Turns an escaped quote into a plain one in the regex replace, e.g. Tap \"Allow\" becomes
        // Tap "Allow".
        geolocationRequestMessage = geolocationRequestMessage.replaceAll("\\\\\"", "\"");

        geolocationRejectMessage = appPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));

        geolocationUnavailableMessage = appPrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        geolocationRequestFailMessage = appPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));


        menuTitle = appPrefs.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype));

        clockingText = appPrefs.getString("clocking", getResources().getString(R.string.clocking));

        checkTypeLabelDefault = appPrefs.getString("clockin", getResources().getString(R.string.clockin));

        checkTypeLabel2 = appPrefs.getString("breakout", getResources().getString(R.string.breakout));

        checkTypeLabel3 = appPrefs.getString("resumein", getResources().getString(R.string.resumein));

        checkTypeLabel1 = appPrefs.getString("clockout", getResources().getString(R.string.clockout));

        checkTypeLabel4 = appPrefs.getString("otin", getResources().getString(R.string.otin));

        checkTypeLabel5 = appPrefs.getString("otout", getResources().getString(R.string.otout));


        clockInText = appPrefs.getString("clockedin", getResources().getString(R.string.clockin));

        clockOutText = appPrefs.getString("clockedout", getResources().getString(R.string.clockout));

        noClockInText = appPrefs.getString("noclocking", getResources().getString(R.string.noclocking));


        turnOnGpsMessage = appPrefs.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));

        turnOnBluetoothMessage = appPrefs.getString("msg_turnon_bluetooth", getResources().getString(R.string.msg_turnon_bluetooth));
        bluetoothOffMessage = turnOnBluetoothMessage;
        gpsTitle = gpsDialogTitle;
        gpsMessage = turnOnGpsMessage;
        gpsEnableTitle = gpsDialogTitle;
        gpsEnableMessage = switchGpsMessage;
        gpsOffMessage = turnOnGpsMessage;

        clockingAttnMessage = appPrefs.getString("msg_clockingattn", getResources().getString(R.string.msg_clockingattn));
        cancelText = appPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        wifiMessage = appPrefs.getString("wifioffdesc", getResources().getString(R.string.wifioffdesc));
        wifiOffTitle = appPrefs.getString("wifioff", getResources().getString(R.string.wifioff));

    }

    /**
     * arabicLayout must be set before this runs: it decides whether the _ar or the plain views are
     * bound, and the other set stays null.
     */
    private void bindClockingViews(View view) {
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        if (arabicLayout) {
            userClockingPage = view.findViewById(R.id.v_userclocking_page_ar);
            alternatePhotoView = view.findViewById(R.id.iv_supvclocking_photo_ar);
            largePhotoProgress = view.findViewById(R.id.supvclocking_pb_ar);
            alternateNameView = view.findViewById(R.id.tv_supvclocking_title_ar);
            alternateFullNameView = view.findViewById(R.id.tv_supvclocking_name_ar);
        } else {
            userClockingPage = view.findViewById(R.id.v_userclocking_page);
            photoView = view.findViewById(R.id.iv_supvclocking_photo);
            photoProgress = view.findViewById(R.id.supvclocking_pb);
            nameView = view.findViewById(R.id.tv_supvclocking_title);
            fullNameView = view.findViewById(R.id.tv_supvclocking_name);
        }

        LinearLayout llClockingType = view.findViewById(R.id.ll_clockingtype);
        llClockingType.setOnClickListener(v -> {
            // While cameraCancelled is true, every tap on these rows is ignored. The cancel
            // buttons set it back to false.
            if (!cameraCancelled) {
                showPositionPicker();
            }
        });
        clockingTypeTitle = view.findViewById(R.id.tv_clockingtype_title);
        // The label comes from appPrefs when present, otherwise from the bundled string resource,
        // and is shown in upper case.
        clockingTypeTitle.setText(appPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
        clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        llClockingType.setEnabled(true);
        View divider1 = view.findViewById(R.id.divider_clockingtype);
        llClockingType.setVisibility(View.VISIBLE);
        divider1.setVisibility(View.VISIBLE);

        LinearLayout llWorkCode = view.findViewById(R.id.ll_workcode);
        llWorkCode.setOnClickListener(v -> {
            if (!cameraCancelled) {
                refreshLocation();
            }
        });
        workCodeTitle = view.findViewById(R.id.tv_workcode_title);
        workCodeTitle.setText(appPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
        workCodeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        llWorkCode.setEnabled(true);
        View divider2 = view.findViewById(R.id.divider_workcode);
        llWorkCode.setVisibility(View.VISIBLE);
        divider2.setVisibility(View.VISIBLE);

        locationTextView = view.findViewById(R.id.tv_clocking_currentlocation);
        currentLocationLayout = view.findViewById(R.id.ll_currentlocation);
        // The current-location row starts dimmed to half opacity.
        currentLocationLayout.setAlpha(0.5f);
        currentLocationLayout.setOnClickListener(v -> {
            // Location settings are checked only when the tap is not blocked, and clocking starts
            // only if that check passes.
            if (!cameraCancelled && checkLocationSettings()) {
                checkLocationAndClock();
            }
        });

        TextView tvLastClockingTitle = view.findViewById(R.id.tv_lastclocking);
        tvLastClockingTitle.setText(appPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        LinearLayout llLastClockIn = view.findViewById(R.id.ll_lastclockin);
        llLastClockIn.setOnClickListener(v -> {
            if (!cameraCancelled) {
                Intent i = new Intent(context, SubContentActivity.class);
                i.putExtra("parent", "mobileclockin");
                i.putExtra("selection", 0);
                startActivity(i);
                // Passing 0 for both animations opens the activity with no transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        clockDateText = view.findViewById(R.id.tv_clocking_clockindate);
        clockInTimeText = view.findViewById(R.id.tv_clocking_clockintime);
        amPmText = view.findViewById(R.id.tv_clockintime_ampm);
        checkTypeText = view.findViewById(R.id.tv_clockingtype);
        workCodeText = view.findViewById(R.id.tv_clocking_clockindetail);
        clockInIcon = view.findViewById(R.id.clockintypephoto);

        if (arabicLayout) {
            workCodeText.setGravity(Gravity.RIGHT);
        } else {
            workCodeText.setGravity(Gravity.LEFT);
        }

        String clockInDate = preferences.getString("clockindate", "");
        String clockInTime = preferences.getString("clockintime", "");
        String clockInWorkCode = preferences.getString("clockinworkcode", "");
        String clockInAddress = preferences.getString("clockinaddress", "");
        String clockInRemark = preferences.getString("clockinremark", "");
        String clockInType = preferences.getString("clockintype", "");
        String clockInTerminal = preferences.getString("clockinterminaldesc", "");
        String clockInCheckType = preferences.getString("clockinchecktype", "");
        String clockInAdminUid = preferences.getString("clockinadminUID", "");
        String clockInCheckpoint = preferences.getString("clockincpname", "");

        // Stored values are strings, and the literal "null" is treated the same as an empty string
        // throughout, meaning nothing was recorded.
        if (clockInDate.equalsIgnoreCase("null") || clockInDate.isEmpty()) {
            clockDateText.setText(noClockInText);

            clockInTimeText.setVisibility(View.GONE);
            amPmText.setVisibility(View.GONE);
            clockInIcon.setVisibility(View.INVISIBLE);
            checkTypeText.setVisibility(View.GONE);
            workCodeText.setVisibility(View.INVISIBLE);
        } else {
            // The stored date is parsed as yyyy-MM-dd and the time as HH:mm. An empty second
            // element from formatTime hides the AM/PM label.
            clockDateText.setText(alertHelper.getLongDate(clockInDate, "yyyy-MM-dd", true));
            String[] formattedTime = alertHelper.formatTime(clockInTime, "HH:mm", false);
            clockInTimeText.setVisibility(View.VISIBLE);
            clockInTimeText.setText(formattedTime[0].trim());
            if (!formattedTime[1].isEmpty()) {
                amPmText.setVisibility(View.VISIBLE);
                // The AM/PM marker is swapped for the localized amLabel or pmLabel.
                if (formattedTime[1].equalsIgnoreCase("AM")) {
                    amPmText.setText(amLabel);
                } else if (formattedTime[1].equalsIgnoreCase("PM")) {
                    amPmText.setText(pmLabel);
                }
            } else {
                amPmText.setVisibility(View.GONE);
            }
            workCodeText.setVisibility(View.VISIBLE);
            if (clockInType.equalsIgnoreCase("null") || clockInType.isEmpty()) {
                clockInIcon.setVisibility(View.GONE);
                checkTypeText.setVisibility(View.GONE);
            } else {
                String checkTypeText = checkTypeLabelDefault;
                // Integer.parseInt runs only when clockintype is set, so clockinchecktype must
                // then hold an integer; an empty or "null" value throws NumberFormatException.
                // Values 1 to 5 pick their own label, and any other number keeps the default
                // label.
                int checkType = Integer.parseInt(clockInCheckType);
                if (checkType == 1) {
                    checkTypeText = checkTypeLabel1;
                } else if (checkType == 2) {
                    checkTypeText = checkTypeLabel2;
                } else if (checkType == 3) {
                    checkTypeText = checkTypeLabel3;
                } else if (checkType == 4) {
                    checkTypeText = checkTypeLabel4;
                } else if (checkType == 5) {
                    checkTypeText = checkTypeLabel5;
                }
                this.checkTypeText.setText(checkTypeText);

                clockInIcon.setVisibility(View.VISIBLE);
                // A non-empty admin UID means the clocking was made by someone else on the user's
                // behalf, so the supervisor icon wins over the clocking type. Unknown types fall
                // back to the web icon.
                if (clockInAdminUid.equalsIgnoreCase("null") || clockInAdminUid.isEmpty()) {
                    if (clockInType.equalsIgnoreCase("web")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    } else if (clockInType.equalsIgnoreCase("terminal")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    } else if (clockInType.equalsIgnoreCase("gps")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    } else if (clockInType.equalsIgnoreCase("beacon")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    } else if (clockInType.equalsIgnoreCase("nfc")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    } else if (clockInType.equalsIgnoreCase("wifi")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                    } else if (clockInType.equalsIgnoreCase("access")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                    } else if (clockInType.equalsIgnoreCase("qfmaster")) {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                    } else {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    }
                } else {
                    clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                }
            }

            // The work code is shown only together with a remark. For example, work code "A1" and
            // remark "Late" become "A1 - Late". With no remark, the work code is dropped from the
            // detail line.
            if (clockInRemark.equalsIgnoreCase("null") || clockInRemark.isEmpty()) {
                clockInRemark = "";
            } else {
                clockInRemark = clockInWorkCode + " - " + clockInRemark;
            }

            // The detail line depends on where the clocking came from
            if (clockInType.equalsIgnoreCase("gps") || clockInType.equalsIgnoreCase("supervisor")) {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = defaultAddress;
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                workCodeText.setText(clockInAddress);
            } else if ((clockInType.equalsIgnoreCase("terminal") || clockInType.equalsIgnoreCase("access") || clockInType.equalsIgnoreCase("qfmaster"))
                    && !clockInTerminal.equalsIgnoreCase("null")) {
                if (!clockInRemark.isEmpty()) {
                    clockInTerminal = clockInRemark + "\n" + clockInTerminal;
                }
                workCodeText.setText(clockInTerminal);
            } else if (clockInType.equalsIgnoreCase("beacon") || clockInType.equalsIgnoreCase("NFC") || clockInType.equalsIgnoreCase("Wifi")) {
                // Type comparisons ignore case, so "NFC" and "Wifi" also match "nfc" and "wifi".
                // The checkpoint name is always shown here, after the remark when one exists.
                if (clockInRemark.isEmpty()) {
                    clockInRemark = clockInCheckpoint;
                } else {
                    clockInRemark = clockInRemark + "\n" + clockInCheckpoint;
                }
                workCodeText.setText(clockInRemark);
            } else if (clockInType.equalsIgnoreCase("web")) {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                workCodeText.setText(clockInAddress);
            } else {
                if (clockInAddress.isEmpty() || clockInAddress.equalsIgnoreCase("null")) {
                    clockInAddress = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }
                if (!clockInRemark.isEmpty()) {
                    clockInAddress = clockInRemark + "\n" + clockInAddress;
                }
                workCodeText.setText(clockInAddress);
            }
        }

        swipeRefresh = rootView.findViewById(R.id.srl_clocking);
        // Pull-to-refresh reloads the location, marks GPS as required and asks the host to
        // refresh. The cast needs the host activity to be MainActivity. The clock-in info is
        // re-read after a fixed 2000 ms, whether or not the refresh has finished by then.
        swipeRefresh.setOnRefreshListener(() -> {
            reloadLocation();
            gpsRequired = true;
            ((MainActivity) getActivity()).refreshClockingData();

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshClockInInfo();
                }
            }, 2000);
        });

        companyLogoView = view.findViewById(R.id.iv_companylogo);
        companyLogoProgress = view.findViewById(R.id.companylogo_pb);
        loadCompanyPhoto();

        clockingTypeResetIcon = view.findViewById(R.id.iv_clockingtypereset);
        workCodeArrowView = view.findViewById(R.id.iv_workcodereset);
        clockingTypeResetIcon.setVisibility(View.GONE);
        workCodeArrowView.setVisibility(View.GONE);
        // Clearing the clocking type restores the unselected state: position -1, flag false, type
        // 0, the default title and the reset icon hidden.
        clockingTypeResetIcon.setOnClickListener(v -> {
            preferences.edit().putInt("selectedposition", -1).apply();
            preferences.edit().putBoolean("clockingtypeselected", false).apply();
            checkType = 0;
            clockingTypeTitle.setText(appPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
            clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
            clockingTypeResetIcon.setVisibility(View.GONE);
        });
        // Clearing the work code sets selectedWorkCodeId back to "-1", the unselected value, and
        // restores the default title.
        workCodeArrowView.setOnClickListener(v -> {
            preferences.edit().putBoolean("workcodeselected", false).apply();
            selectedWorkCodeId = "-1";
            workCodeTitle.setText(appPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
            workCodeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
            workCodeArrowView.setVisibility(View.GONE);
        });

        loadingOverlay = view.findViewById(R.id.fl_search_gps);
        TextView tvGpsDialogContent = loadingOverlay.findViewById(R.id.tv_dialog_content);
        tvGpsDialogContent.setText(clockingAttnMessage);
        ImageView imgGpsDialog = loadingOverlay.findViewById(R.id.img_dialog_beacon);
        imgGpsDialog.setImageResource(R.drawable.icn_clocking_gps);
        actionButton = loadingOverlay.findViewById(R.id.btn_cancel);
        actionButton.setText(cancelText);
        // The cancel button starts disabled and unclickable, so its listener has no effect until
        // it is enabled.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);

        // Cancelling hides the search overlay, stops loading and sets cameraCancelled back to
        // false so the rows accept taps again.
        actionButton.setOnClickListener(v -> {
            loadingOverlay.setVisibility(View.GONE);
            setLoading(false);
            autoClicking = true;
            cameraCancelled = false;
        });

        // A transparent window background lets the overlays show what lies beneath them.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageView ivEdit = view.findViewById(R.id.img_edit);
        ivEdit.setOnClickListener(v -> {
            // The attachment path is cleared before the dialog opens, so an earlier attachment is
            // not sent with a new remark.
            attachmentPath2 = "";
            attachmentSizeInMB = 0;
            ClockingRemarkDialog.reset(dialogHelper);
            dialogHelper.open(2, new ClockingRemarkDialog.ClockingCallback() {
                @Override
                public void onClosed() {

                }

                @Override
                public void onAttachmentClicked() {
                    requestLocationPermission();
                }

                @Override
                public void onAttachmentRemoved() {
                    attachmentPath2 = "";
                    attachmentSizeInMB = 0;
                    dialogHelper.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                }

                @Override
                public void onCcRecipientsRequested(ArrayList<SelectableItem> removedList) {

                    Intent i = new Intent(context, SubContentActivity.class);
                    i.putExtra("parent", "clockingremark");
                    i.putExtra("lstToBeRemoved", removedList);
                    startActivity(i);
                    getActivity().overridePendingTransition(0, 0);
                }

                @Override
                public void onClockingSelected(JSONObject jRemark, TextView tvLocation, LinearLayout llClockingType, LinearLayout llClockingTime, LinearLayout llClockingRemark, ClockingRecord clockingRecord, int position) {

                    transferUtility = S3Provider.getTransferUtility(context);

                    // Only uploads that are not completed, failed or canceled get a listener;
                    // finished transfers are left alone.
                    mObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                    for (TransferObserver observer : mObservers) {

                        if (!TransferState.COMPLETED.equals(observer.getState())
                                && !TransferState.FAILED.equals(observer.getState())
                                && !TransferState.CANCELED.equals(observer.getState())) {
                            observer.setTransferListener(new FirstUploadListener());
                        }
                    }

                    transferUtility2 = S3Provider.getTransferUtility(context);

                    mObservers2 = transferUtility2.getTransfersWithType(TransferType.UPLOAD);
                    for (TransferObserver observer : mObservers2) {

                        if (!TransferState.COMPLETED.equals(observer.getState())
                                && !TransferState.FAILED.equals(observer.getState())
                                && !TransferState.CANCELED.equals(observer.getState())) {
                            observer.setTransferListener(new SecondUploadListener());
                        }
                    }

                    // Posted to the UI thread so the loading state changes on the main thread,
                    // whichever thread runs this callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(true);
                        }
                    });
                    // With an attachment, the original file is uploaded first, then decoded, saved
                    // as a compressed copy and that copy uploaded too. The base64 fields go into
                    // jRemark before saving. If any of these steps throws, saveClockingRemark is
                    // not called.
                    if (!attachmentPath2.equalsIgnoreCase("")) {
                        uploadAttachment(attachmentPath2);

                        FileInputStream input = null;
                        try {
                            input = new FileInputStream(attachmentPath2);
                            mCustomBitmap = BitmapFactory.decodeStream(input);
                            input.close();

                            attachmentPicker.saveCompressedBitmap(mCustomBitmap);
                            uploadRemarkAttachment2(attachmentPicker.savedPath);
                            jRemark.put("Attachment", attachmentBase64);
                            jRemark.put("AttachmentResized", attachmentResizedBase64);
                            jRemark.put("AttachmentFileName", attachmentFileName);
                            saveClockingRemark(jRemark.toString(), tvLocation, llClockingType, llClockingTime, llClockingRemark, clockingRecord, position);
                        } catch (Exception e) {
                            String excep = e.getLocalizedMessage();
                            setLoading(false);
                        }

                    } else {
                        saveClockingRemark(jRemark.toString(), tvLocation, llClockingType, llClockingTime, llClockingRemark, clockingRecord, position);
                    }
                }
            });

        });

        clockFrame = view.findViewById(R.id.fl_search_wifi);
        TextView tvWifiDialogContent = clockFrame.findViewById(R.id.tv_dialog_content);
        tvWifiDialogContent.setText(appPrefs.getString("wificonnecting", getResources().getString(R.string.wificonnecting)));
        ImageView imgWifiDialog = clockFrame.findViewById(R.id.img_dialog_beacon);
        imgWifiDialog.setImageResource(R.drawable.icn_wifi);
        wifiCancelButton = clockFrame.findViewById(R.id.btn_cancel);
        wifiCancelButton.setText(cancelText);
        wifiCancelButton.setClickable(false);
        wifiCancelButton.setEnabled(false);

        // The Wi-Fi cancel also hides the loading indicator, then does the same steps as the GPS
        // cancel.
        wifiCancelButton.setOnClickListener(v -> {
            setLoadingVisible(false);
            clockFrame.setVisibility(View.GONE);
            setLoading(false);
            autoClicking = true;
            cameraCancelled = false;
        });
    }

    private class AttachmentUploadListener implements TransferListener {
        @Override
        public void onError(int id, Exception ex) {
            String message = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {}

        @Override
        public void onStateChanged(int id, TransferState state) {}
    }

    // ---- Loading UI helpers ----

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            userClockingPage.setVisibility(View.VISIBLE);
        } else {
            userClockingPage.setVisibility(View.GONE);
        }
    }

    // ---- GPS setting check ----

    private Boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= 19) {
            int mode = 0;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.getLocalizedMessage();
            }
            return mode != 0 && mode == 1;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders) && locationProviders.equalsIgnoreCase("gps");
        }
    }

    // ---- Location settings check ----

    private boolean checkLocationSettings() {
        String.valueOf(clockingEnabled);
        if (clockingEnabled) {
            clockingEnabled = false;
            if (preferences.getString("location", "false").equalsIgnoreCase("false")) {
                isLocationRequired = false;
                checkGpsStatus();

                if (preferences.getBoolean("isgpsenabled", false)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                dialogHelper.showActionDialog(locationDialogTitle, geolocationRequestMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        isLocationRequired = false;
                        forceLocationRefresh = false;
                        refreshGpsButton();
                        checkGpsStatus();
                    }

                    @Override
                    public void onNegative() {
                        dialogHelper.dismiss();
                        dialogHelper.showInputDialog(locationDialogTitle, geolocationRejectMessage, ClockingRemarkDialog.TYPE_LOCATION_OFF, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                isLocationRequired = false;
                                forceLocationRefresh = true;
                                refreshGpsButton();
                            }
                        });
                        locationHelper.clearLocation();
                    }
                });
            }
        } else {
            isLocationRequired = false;
            refreshGpsButton();
            return true;
        }
        return false;
    }

    // ---- Bluetooth / permission checks ----

    private void checkScanPermission(final ArrayList<Checkpoint> groups) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!isBluetoothEnabled()) {
                    String message = bluetoothDisabledMessage + ".";
                    dialogHelper.showActionDialog(bluetoothDialogTitle,
                            message,
                            ClockingRemarkDialog.TYPE_BLUETOOTH,
                            new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    startActivityForResult(intent, BLUETOOTH_SETTINGS_REQUEST);
                                }

                                @Override
                                public void onNegative() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    startBeaconScan(groups);
                }
            }
        } else if (!isBluetoothEnabled()) {
            String message = bluetoothDisabledMessage + ".";
            dialogHelper.showActionDialog(bluetoothDialogTitle,
                    message,
                    ClockingRemarkDialog.TYPE_BLUETOOTH,
                    new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivityForResult(intent, BLUETOOTH_SETTINGS_REQUEST);
                        }

                        @Override
                        public void onNegative() {
                            dialogHelper.dismiss();
                        }
                    });
        } else {
            startBeaconScan(groups);
        }
    }

    /**
     * GetCheckpointGroup network call.
     */
    private void fetchCheckpointGroups() {
        if (!autoGroupCode.equalsIgnoreCase("2")) {
            setLoading(true);
        }
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("Username", username);
            requestJson.put("MD5Password", md5Password);
            requestJson.put("CompanyId", preferences.getString("companyid", ""));
            requestJson.put("CheckpointGroupAutoNo", preferences.getString("checkpointgroupautono", ""));
            String requestData = requestJson.toString();

            apiClient.sendRequest(requestData, "ClockingV2/Checkpoint/GetCheckpointGroup", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);
                    checkpointGroups = new ArrayList<>();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Checkpointgroupdetail");

                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject checkData = jsonArray.getJSONObject(i);

                                if (!checkData.getString("TypeID").equalsIgnoreCase("null")
                                        && !checkData.getString("TypeID").isEmpty()) {
                                    if (!checkData.getString("cpgEnable").equalsIgnoreCase("0")) {
                                        if (!checkData.getString("cpEnable").equalsIgnoreCase("0")) {
                                            if (checkData.getString("Type").equalsIgnoreCase(autoGroupCode)) {
                                                Checkpoint checkpoint = new Checkpoint();
                                                checkpoint.autoNo = checkData.getString("Auto_No");
                                                checkpoint.name = checkData.getString("Name");
                                                checkpoint.typeId = checkData.getString("TypeID").toLowerCase();
                                                checkpoint.majorValue = checkData.getString("MajorValue");
                                                checkpoint.minorValue = checkData.getString("MinorValue");

                                                if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                                    checkpoint.workingLocationId = checkData.optInt("working_location_id", -1);
                                                }

                                                checkpointGroups.add(checkpoint);
                                            }
                                        }
                                    }
                                }
                            }

                            if (checkpointGroups.size() > 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                    }
                                });

                                if (autoGroupCode.equalsIgnoreCase("2")) {
                                    checkScanPermission(checkpointGroups);
                                } else if (autoGroupCode.equalsIgnoreCase("1")) {
                                    showCheckpointGroups(checkpointGroups);
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(false);
                                        String message = "";
                                        if (autoGroupCode.equalsIgnoreCase("1")) {
                                            message = nfcNotAssignedMessage;
                                        } else if (autoGroupCode.equalsIgnoreCase("2")) {
                                            message = beaconNotAssignedMessage;
                                        }
                                        dialogHelper.showInputDialog(dialogTitle, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                    String message = "";
                                    if (autoGroupCode.equalsIgnoreCase("1")) {
                                        message = nfcNotAssignedMessage;
                                    } else if (autoGroupCode.equalsIgnoreCase("2")) {
                                        message = beaconNotAssignedMessage;
                                    }
                                    dialogHelper.showInputDialog(dialogTitle, message, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    handleApiResponse(message, "ClockingV2/Checkpoint/GetCheckpointGroup");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void showCheckpointGroups(ArrayList<Checkpoint> groups) {
        startNfcScan(groups);
    }


    // ---- Wi-Fi checkpoint fetch ----

    /**
     * GetWifiCheckpoint network call.
     */
    private void fetchWifiCheckpoint() {
        cameraCancelled = true;
        wifiCancelButton.setClickable(true);
        wifiCancelButton.setEnabled(true);
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("Username", username);
            requestJson.put("MD5Password", md5Password);
            requestJson.put("CompanyId", preferences.getString("companyid", ""));
            requestJson.put("RetrieveType", "1");
            String requestData = requestJson.toString();

            apiClient.sendRequest(requestData, "ClockingV2/WifiClocking/GetWifiCheckpoint", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    setLoading(false);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Checkpointdetail");

                        if (jsonArray.length() > 0) {
                            boolean isLastItem = false;
                            boolean matched = false;

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject checkData = jsonArray.getJSONObject(i);
                                if (i == jsonArray.length() - 1) {
                                    isLastItem = true;
                                }

                                if (wifiBssid.equals(checkData.getString("mac_address"))) {
                                    if (!autoClockDone) {
                                        checkpointAutoNo = checkData.getString("auto_no");
                                        checkpointName = checkData.getString("name");
                                        if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
                                            workingLocationId = checkData.optInt("working_location_id", -1);
                                        }
                                        isWifiCheckpointMatched = true;
                                        resetClockButton();
                                        checkTemperatureThenLoad();
                                    } else {
                                        autoClockDone = false;
                                        wifiCancelButton.setClickable(false);
                                        wifiCancelButton.setEnabled(false);
                                        cameraCancelled = false;
                                    }
                                    matched = true;
                                } else if (isLastItem && !matched) {
                                    String message = appPrefs.getString("msg_clockingwifinotassigned", getResources().getString(R.string.msg_clockingwifinotassigned));
                                    String currentSsid = appPrefs.getString("currentlyconnectedto", getResources().getString(R.string.currentlyconnectedto));
                                    String ssid = wifiSsid.replace("\"", "");
                                    String mac = wifiBssid;
                                    String title = appPrefs.getString("wificlockingfailed", getResources().getString(R.string.wificlockingfailed));

                                    SpannableString spannedText = styleClickableSegment(message, currentSsid, ssid, mac);

                                    dialogHelper.showSpannedDialog(title, spannedText, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });

                                    setLoading(false);
                                    clockFrame.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                    break;
                                }
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                    dialogHelper.showInputDialog(dialogTitle, appPrefs.getString("wificheckpointnotassigned", getResources().getString(R.string.wificheckpointnotassigned)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                                    setLoading(false);
                                    clockFrame.setVisibility(View.GONE);
                                    cameraCancelled = false;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

                @Override
                public void onCancel() {
                    setLoading(false);
                }

                @Override
                public void onError(String message) {
                    setLoading(false);
                    clockFrame.setVisibility(View.GONE);
                    cameraCancelled = false;
                    handleApiResponse(message, "ClockingV2/WifiClocking/GetWifiCheckpoint");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    // ---- Profile load ----

    private void loadUserProfile() {
        companyUserId2 = preferences.getString("companyuserid", "");
        fullName = preferences.getString("fullname", "");
        photoUrl = preferences.getString("photourl", "");

        if (arabicLayout) {
            alternateNameView.setText(clockingText);
            alternateFullNameView.setText(fullName);
        } else {
            nameView.setText(clockingText);
            fullNameView.setText(fullName);
        }

        photoFileName = "";
        originalPhotoFileName = "";

        if (arabicLayout) {
            alternatePhotoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_nophoto));
        } else {
            photoView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_nophoto));
        }

        if (!preferences.getString("camera", "true").equalsIgnoreCase("true")) {
            this.checkCameraPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionName = Manifest.permission.CAMERA;
            this.requestLocationPermission(this.permissionName);
        } else {
            this.checkCameraPermission();
        }
    }

    // ---- Clocking start ----

    private void startClocking() {
        setLoading(true);
        hasLocationInit = true;
        googleMap.setOnMyLocationChangeListener(null);
        locationHelper.currentLocation = null;
        verifyAuthentication(selectedWorkCodeId);
    }

    // ---- Photo upload ----

    /**
     * Uploads clocking photo to storage. No API call, pure SDK transfer.
     */
    private void uploadClockingPhoto(String filePath) {
        if (filePath == null) return;

        File photoFile = new File(filePath);
        String photoUrl = "http://assets.example/userclockingphoto/" + originalPhotoFileName;

        if (preferences.getString("CloudServer", "").equalsIgnoreCase("staging.example")) {
            TransferObserver uploadObserver = photoTransfer.upload(
                    "assets.example",
                    "userclockingphoto/" + originalPhotoFileName,
                    photoFile,
                    CannedAccessControlList.PublicRead
            );
            clockingUploads.add(uploadObserver);
            uploadObserver.setTransferListener(new PhotoUploadListener());
        } else {
            TransferObserver uploadObserver = photoTransfer.upload(
                    "uploads.example",
                    "userclockingphoto/" + originalPhotoFileName,
                    photoFile,
                    CannedAccessControlList.PublicRead
            );
            clockingUploads.add(uploadObserver);
            uploadObserver.setTransferListener(new PhotoUploadListener());
        }
    }

    // ---- Temperature check ----

    /**
     * Checks if temperature check is enabled and shows the temperature dialog if so.
     */
    private void checkTemperatureThenLoad() {
        temperature = 0.0;
        dialogHelper = new ClockingRemarkDialog(getActivity());
        if (preferences.getBoolean("isTemperatureEnabled", false)) {
            loadingOverlay.setVisibility(View.GONE);
            clockFrame.setVisibility(View.GONE);
            dialogHelper.showAmountDialog(bodyTemperatureMessage, ClockingRemarkDialog.TYPE_TEMPERATURE, new ClockingRemarkDialog.AmountListener() {
                @Override
                public void onSkip() {
                    dialogHelper.dismiss();
                    loadUserProfile();
                }

                @Override
                public void onCancel() {
                    setLoadingVisible(false);
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    clockFrame.setVisibility(View.GONE);
                    cameraCancelled = false;
                    dialogHelper.dismiss();
                }

                @Override
                public void onSubmit(double temp, EditText editText) {
                    if (temp != 0.0 && temp >= 30.0 && temp <= 50.0) {
                        temperature = temp;
                        dialogHelper.dismiss();
                        loadUserProfile();
                    }
                }
            });
        } else {
            loadUserProfile();
        }
    }

    // ---- Attachment upload ----

    /**
     * Uploads a remark attachment under a name built from company, user and server time.
     */
    private void uploadAttachment(String filePath) {
        if (filePath != null) {
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            String logText = filePath + " | " + fileName;
            File attachmentFile = new File(filePath);
            try {
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat fileFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                String companyId = preferences.getString("companyid", "");
                String serverDateTime = preferences.getString("currentserverdatetime", "");
                companyUserId = preferences.getString("companyuserid", "");
                preferences.getString("userid", "");
                String timestamp = fileFormat.format(serverFormat.parse(serverDateTime));
                int lastDot = filePath.lastIndexOf(".");
                String extension = lastDot > filePath.lastIndexOf("/") ? filePath.substring(lastDot) : "";
                attachmentStoredName = companyId + "-" + companyUserId + "-"
                        + locationHelper.md5Hex(companyId + "-" + companyUserId + "-" + timestamp) + extension;
                if (attachmentStoredNames.equalsIgnoreCase("")) {
                    attachmentStoredNames = attachmentStoredName;
                } else {
                    attachmentStoredNames = attachmentStoredNames + "," + attachmentStoredName;
                }
                try {
                    if (attachmentFileNames.equalsIgnoreCase("")) {
                        attachmentFileNames = URLEncoder.encode(fileName, "UTF-8");
                    } else {
                        attachmentFileNames = attachmentFileNames + "," + URLEncoder.encode(fileName, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getLocalizedMessage();
                }
                String attachmentUrl = "http://s3.amazonaws.com/assets.example/remarkattachment/" + attachmentStoredName;
                if (preferences.getString("CloudServer", "").equalsIgnoreCase("staging.example")) {
                    TransferObserver uploadObserver = attachmentTransfer.upload("assets.example",
                            "remarkattachment/" + attachmentStoredName, attachmentFile,
                            CannedAccessControlList.PublicRead);
                    attachmentUploads.add(uploadObserver);
                    uploadObserver.setTransferListener(new AttachmentUploadListener());
                } else {
                    TransferObserver uploadObserver = attachmentTransfer.upload("uploads.example",
                            "remarkattachment/" + attachmentStoredName, attachmentFile,
                            CannedAccessControlList.PublicRead);
                    attachmentUploads.add(uploadObserver);
                    uploadObserver.setTransferListener(new AttachmentUploadListener());
                }
            } catch (ParseException e) {
                e.getMessage();
            }
        }
    }

    private void startLocationTicker(){

        // 1. Prepare a Handler tied to the main thread
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        handler = new Handler();

        // 2. Define a Runnable that runs every second
        refreshTask = new Runnable() {
            @Override
            public void run() {
                syncServerTime();
                locationTextView.invalidate(); // Force TextView to redraw

                if (trackingActive && !isLocationRequired && awaitingFirstFix) {
                    retryCount++;
                    if (retryCount == 20) {
                        awaitingFirstFix   = false;  // stop further attempts
                        retryCount = 0;
                        startClocking();
                    }
                }

                // --- GPS STATE CHANGE ---
                if (getActivity() != null) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean currentGpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // If state has changed since last check
                    if (gpsEnabled != currentGpsStatus) {
                        // Set state immediately so logic is ready
                        gpsEnabled = currentGpsStatus;
                        // Immediate trigger
                        handleLocationUnavailable();
                    }
                }

                if (preferences.getBoolean("geolocationrefresh", false)) {
                    // Reset flag immediately so we don't trigger again

                    preferences.edit().putBoolean("geolocationrefresh", false).apply();

                    // Trigger reload immediately!
                    reloadLocation();
                }

                // 3. Calculate how many ms until the next second boundary
                long now = SystemClock.uptimeMillis();
                long delayUntilNextSecond = UPDATE_INTERVAL - (now % UPDATE_INTERVAL);
                long nextTickTime = now + delayUntilNextSecond;
                handler.postAtTime(this, nextTickTime);
            }
        };

        // 4. Kick off the first run
        refreshTask.run();
    }

    private void uploadRemarkAttachment2(String attachment){

        if(attachment != null) {
            String attachmentPath = attachment;
            String attachmentUriPath = attachment + " | " + attachmentPath.substring(
                    attachmentPath.lastIndexOf('/') + 1,
                    attachmentPath.length()
            );

            TransferObserver observer;

            File file = new File(attachmentPath);

            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMddkkmmss");
                String companyid = preferences.getString("companyid", "");
                String serverDatetime = preferences.getString("currentserverdatetime", "");
                companyUserId = preferences.getString("companyuserid", "");
                preferences.getString("userid", "");
                Date d = f.parse(serverDatetime);

                String DateResized = f2.format(d);
                int lastDot = attachmentPath.lastIndexOf(".");
                String extension = lastDot > attachmentPath.lastIndexOf("/") ? attachmentPath.substring(lastDot) : "";

                attachmentResizedBase64 = companyid + "-" + companyUserId + "-"
                        + locationHelper.md5Hex(companyid + "-" + companyUserId + "-" + DateResized + "-resized")
                        + extension;

                String filename2 = "http://s3.amazonaws.com/assets.storage-one.example/remarkattachment/" +attachmentResizedBase64;
                 String CloudServer =preferences.getString("CloudServer", "");

                     if (CloudServer.equalsIgnoreCase("qa.backend-host.example")) {
                        observer = attachmentTransfer.upload("assets.storage-one.example", "remarkattachment/" +attachmentResizedBase64, file, CannedAccessControlList.PublicRead);
                        remarkUploads.add(observer);
                        observer.setTransferListener(new SecondUploadListener());

                    } else {

                        observer = attachmentTransfer.upload("uploads.storage-two.example", "remarkattachment/" +attachmentResizedBase64, file, CannedAccessControlList.PublicRead);
                        remarkUploads.add(observer);
                        observer.setTransferListener(new SecondUploadListener());
                    }


            } catch (ParseException e) {
                e.getMessage();
            }

        }

    }

    private void uploadClockingPhoto(String photoPath, String workCode) {

        String filePath;
        if (photoPath == null) {
            return;
        } else {
            filePath = photoPath;
        }
        File file = new File(filePath);
        String filename = "http://assets.storage-one.example/userclockingphoto/" + photoFileName;
        TransferObserver observer ;
        String CloudServer =preferences.getString("CloudServer", "");
        if (CloudServer.equalsIgnoreCase("qa.backend-host.example")) {
            observer = photoTransfer.upload("assets.storage-one.example", "userclockingphoto/" + photoFileName, file, CannedAccessControlList.PublicRead);

        }
        else {
            observer = photoTransfer.upload("uploads.storage-two.example","userclockingphoto/" + photoFileName, file, CannedAccessControlList.PublicRead);
        }
        clockingUploads.add(observer);
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (TransferState.COMPLETED == state) {
                    Toast.makeText(context, "COMPLETED", Toast.LENGTH_SHORT).show();
                    hasPhoto = false;

                    if (!outOfAreaRequested) {
                        requestClockIn(workCode);
                    } else {
                      submitOutOfAreaRequest(workCode);
                    }

                    hideLoader();

                } else if ((TransferState.WAITING == state) || (TransferState.IN_PROGRESS == state)) {
                    Toast.makeText(context, "WAITING", Toast.LENGTH_SHORT).show();
                    showLoader();
                } else if ((TransferState.FAILED == state)||(TransferState.PENDING_NETWORK_DISCONNECT == state)||
                        (TransferState.WAITING_FOR_NETWORK == state)) {
                    Toast.makeText(context, "FAILED", Toast.LENGTH_SHORT).show();
                    photoTransfer.deleteTransferRecord(id);
                    photoTransfer.cancel(id);
                    hideLoader();


                    if (!outOfAreaRequested) {
                        handleApiResponse("", "UserV2/checkInOut");
                    } else {
                        handleApiResponse("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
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

    private void openCamera() {
        preferences.edit().putBoolean("frontcamera", true).apply();

        if (Build.VERSION.SDK_INT >= 23) {
            int CameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int StoragePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if ((CameraPermission != PackageManager.PERMISSION_GRANTED) || (StoragePermission != PackageManager.PERMISSION_GRANTED)) {

                setLoadingVisible(true);
                startClocking2();


            } else {
                startActivityForResult(new Intent(context, CameraActivity.class), REQUEST_CODE_SUCCESS);
            }
        } else
        {
            startActivityForResult(new Intent(context, CameraActivity.class), REQUEST_CODE_SUCCESS);
        }
    }

    /**
     * Sends the clocking JSON to "UserV2/checkInOut". When the reply has Result true, it opens the
     * remark dialog, stores a snapshot of this clock-in in preferences, fills the clock-in card
     * and then clears the per-clocking selection. Result false and transport errors both go to
     * handleApiResponse.
     */
    private void requestClockIn(String json) {
        apiClient.sendRequest(json, "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject reply = new JSONObject(json);

                    Map<String, Object> stringMap = new HashMap<>();

                    stringMap.put("CompanyID", preferences.getString("companyid", ""));
                    stringMap.put("UserID", userId);
                    stringMap.put("Type", 2);
                    stringMap.put("Result", reply.getBoolean("Result"));
                    stringMap.put("CheckDate", reply.getString("CheckDate"));
                    stringMap.put("CheckTime", reply.getString("CheckTime"));
                    stringMap.put("MobileClockInOutID", reply.getString("MobileClockInOutID"));

                    // The response is recorded before Result is checked, so rejected clockings are
                    // saved too. Any getString or getBoolean above throws JSONException when its
                    // key is absent, which skips every step below; the catch then ends the wait.
                    new CloudRecordSaver(stringMap, "ClockingResponse", context);

                    if (reply.getBoolean("Result")) {
                        // Set before the dialog opens so that onClosed runs its screen switch only
                        // once for this clocking. onClosed clears it again.
                        approvalPending = true;
                        setLoading(false);
                        clockFrame.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        setLoadingVisible(true);
                        String[] time = alertHelper.formatTime(reply.getString("CheckTime"), "HH:mm:ss", true);

                        String clockingType = locationHelper.getClockingLabel(checkType);

                        Spanned message = locationHelper.buildSimpleMessage(alertHelper.getLongDate(reply.getString("CheckDate"), "yyyy-MM-dd", true) + " " + time[0]);

                        // Cleared before the dialog opens so that an attachment picked for an
                        // earlier clocking is not uploaded with this remark.
                        attachmentPath2 = ""; // reset attachment path
                        attachmentSizeInMB = 0;

                        dialogHelper.showClockingDialog(Boolean.FALSE, approvalTitle, clockingType, message, ClockingRemarkDialog.TYPE_CLOCKING, userClockingPage, new ClockingRemarkDialog.ClockingCallback() {
                            @Override
                            public void onCcRecipientsRequested(ArrayList<SelectableItem> selectedIds) {
                                Intent intent = new Intent(context, SubContentActivity.class);

                                intent.putExtra("parent", "clockingremark");
                                intent.putExtra("lstToBeRemoved", selectedIds);
                                startActivity(intent);

                                getActivity().overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onAttachmentRemoved() {
                                attachmentPath2 = "";
                                attachmentSizeInMB = 0;
                                dialogHelper.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                            }

                            @Override
                            public void onClockingSelected(JSONObject data, TextView clockingRemark, LinearLayout clockingRemarkContainer, LinearLayout clockingAttachmentContainer, LinearLayout clockingRecipientContainer, ClockingRecord clockingRecord, int lastPosition) {

                                // Uploads not yet COMPLETED, FAILED or CANCELED get a listener
                                // again. Both utilities come from S3Provider for the same context,
                                // so the same upload can be visited by both loops.
                                firstTransferUtility = S3Provider.getTransferUtility(context);
                                firstUploads = firstTransferUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Sets listeners to in progress uploads
                                for (TransferObserver observer : firstUploads) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                            !TransferState.FAILED.equals(observer.getState()) &&
                                            !TransferState.CANCELED.equals(observer.getState())) {

                                        observer.setTransferListener(new FirstUploadListener());

                                    }
                                }

                                remarkTransfer = S3Provider.getTransferUtility(context);
                                remarkUploads = remarkTransfer.getTransfersWithType(TransferType.UPLOAD);

                                // Sets listeners to in progress uploads
                                for (TransferObserver observer : remarkUploads) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                            !TransferState.FAILED.equals(observer.getState()) &&
                                            !TransferState.CANCELED.equals(observer.getState())) {

                                        observer.setTransferListener(new SecondUploadListener());

                                    }
                                }

                                // Posted to the UI thread so the loading view changes on the main
                                // thread, whichever thread calls this callback.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoading(true);
                                    }
                                });

                                // An empty path means no attachment. In that case the remark is
                                // saved without the three attachment keys.
                                if (!attachmentPath2.equalsIgnoreCase("")) {

                                    // The original file is uploaded first. It is then decoded,
                                    // scaled by the "maxsize" preference (0 when unset), written
                                    // to a new Uri and uploaded again at the smaller size.
                                    uploadAttachment(attachmentPath2);
                                    try {
                                        FileInputStream fis;
                                        // Compresses image into Bitmap object and caches the file

                                        fis = new FileInputStream(attachmentPath2);
                                        attachmentBitmap = BitmapFactory.decodeStream(fis);
                                        fis.close();

                                        resizedAttachmentBitmap = scaleBitmap(attachmentBitmap, preferences.getInt("maxsize", 0));

                                        attachmentUri = imageStore.saveBitmapToUri(context, resizedAttachmentBitmap);

                                        String resizedAttachmentPath = FilePathResolver.getPathFromUri(context, attachmentUri);

                                        uploadRemarkAttachment2(resizedAttachmentPath);

                                        // These keys take whatever values the attachment fields
                                        // hold at this moment. If any step in this try throws,
                                        // saveClockingRemark is not called for this remark.
                                        data.put("Attachment", attachmentBase64);
                                        data.put("AttachmentResized", attachmentResizedBase64);
                                        data.put("AttachmentFileName", attachmentFileName);

                                        saveClockingRemark(data.toString(), clockingRemark, clockingRemarkContainer, clockingAttachmentContainer, clockingRecipientContainer, clockingRecord, lastPosition);

                                    } catch (Exception e) {
                                        setLoading(false);
                                    }
                                } else {

                                    saveClockingRemark(data.toString(), clockingRemark, clockingRemarkContainer, clockingAttachmentContainer, clockingRecipientContainer, clockingRecord, lastPosition);
                                }
                            }

                            @Override
                            public void onAttachmentClicked() {
                                requestLocationPermission();
                            }

                            @Override
                            public void onClosed() {
                                // After a successful clocking, closing the dialog sets both
                                // refresh flags and switches to screen 0. The host activity must
                                // be a MainActivity for the cast.
                                if (approvalPending) {
                                    approvalPending = false;
                                    setLoadingVisible(false);
                                    preferences.edit().putBoolean("islocationrefresh", true).apply();
                                    preferences.edit().putBoolean("isphotochange", true).apply();
                                    MainActivity activity = (MainActivity) getActivity();
                                    activity.switchScreen(0, 0);
                                }
                            }
                        });

                        // This is a static field shared by every instance. It is cleared on
                        // success, error and cancel alike.
                        cameraCancelled = false;

                        String clockingMethod;

                        // Channels map to "lastclockingposition" as beacon 2, NFC 6, WiFi 7. Any
                        // other channel value is treated as GPS and stored as 3.
                        if (checkInChannel == channelBeacon) {
                            clockingMethod = "Beacon";
                            preferences.edit().putInt("lastclockingposition", 2).apply();
                        } else if (checkInChannel == channelNfc) {
                            clockingMethod = "NFC";
                            preferences.edit().putInt("lastclockingposition", 6).apply();
                        } else if (checkInChannel == channelWifi) {
                            clockingMethod = "WiFi";
                            preferences.edit().putInt("lastclockingposition", 7).apply();
                        } else {
                            clockingMethod = "GPS";
                            preferences.edit().putInt("lastclockingposition", 3).apply();
                        }

                        String checkDate = reply.getString("CheckDate");
                        String checkTime = reply.getString("CheckTime");

                        preferences.edit().putString("clockindate", checkDate).apply();
                        preferences.edit().putString("clockintime", checkTime).apply();
                        preferences.edit().putString("clockintype", clockingMethod).apply();
                        // This stores the four-character text "null", not a null value.
                        preferences.edit().putString("clockinterminaldesc", "null").apply();
                        preferences.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                        preferences.edit().putString("clockinadminUID", "").apply();
                        preferences.edit().putString("mobileclockinoutid", reply.getString("MobileClockInOutID")).apply();
                        preferences.edit().putString("recipient", "").apply();
                        preferences.edit().putString("receiveruid", "").apply();
                        preferences.edit().putString("clockingremark", "").apply();
                        preferences.edit().putString("clockingremarkcompanyname", "").apply();
                        preferences.edit().putString("clockingremarkcustomername", "").apply();

                        if (checkInChannel == channelBeacon) {
                            preferences.edit().putString("clockincpname", beaconCpName).apply();
                        } else if (checkInChannel == channelNfc) {
                            preferences.edit().putString("clockincpname", nfcName).apply();
                        } else if (checkInChannel == channelWifi) {
                            preferences.edit().putString("clockincpname", checkpointName).apply();
                        } else {
                            preferences.edit().putString("clockincpname", "").apply();
                        }

                        // The default is true when the key was never written. It is written false
                        // once the clocking completes, so a later clocking uses no work code
                        // unless one is chosen again.
                        boolean workcodeselected = preferences.getBoolean("workcodeselected", true);

                        if (workcodeselected) {
                            preferences.edit().putString("clockinworkcode", preferences.getString("workcodeid", "")).apply();
                            preferences.edit().putString("clockinremark", preferences.getString("workcoderemark", "")).apply();
                        } else {
                            preferences.edit().putString("clockinworkcode", "").apply();
                            preferences.edit().putString("clockinremark", "").apply();
                        }

                        clockDateText.setText(alertHelper.getLongDate(checkDate, "yyyy-MM-dd", true));

                        // Index 0 holds the time and index 1 the AM/PM marker; an empty marker
                        // hides the label. A marker other than AM or PM leaves the label visible
                        // with its previous text.
                        String[] clockInTime = alertHelper.formatTime(checkTime, "HH:mm", false);

                        clockInTimeText.setVisibility(View.VISIBLE);
                        clockInTimeText.setText(clockInTime[0].trim());

                        if (!clockInTime[1].isEmpty()) {

                            amPmText.setVisibility(View.VISIBLE);

                            if (clockInTime[1].equalsIgnoreCase("AM")) {
                                amPmText.setText(amLabel);
                            } else if (clockInTime[1].equalsIgnoreCase("PM")) {
                                amPmText.setText(pmLabel);
                            }


                        } else {
                            amPmText.setVisibility(View.GONE);
                        }

                        clockInIcon.setVisibility(View.VISIBLE);

                        if (checkInChannel == channelBeacon) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                        } else if (checkInChannel == channelNfc) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                        } else if (checkInChannel == channelWifi) {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                        } else {
                            clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                        }

                        workCodeText.setVisibility(View.VISIBLE);

                        String remarkText = "";

                        String checkTypeText2 = "";

                        // Check types 1 to 5 have their own labels. Everything else, including the
                        // reset value 0, uses the default label.
                        if (checkType == 1) {
                            checkTypeText2 = checkTypeLabel1;
                        } else if (checkType == 2) {
                            checkTypeText2 = checkTypeLabel2;
                        } else if (checkType == 3) {
                            checkTypeText2 = checkTypeLabel3;
                        } else if (checkType == 4) {
                            checkTypeText2 = checkTypeLabel4;
                        } else if (checkType == 5) {
                            checkTypeText2 = checkTypeLabel5;
                        } else {
                            checkTypeText2 = checkTypeLabelDefault;
                        }

                        checkTypeText.setText(checkTypeText2);

                        // With a work code selected this is "id - remark", and it is never empty
                        // because of the separator, even when both parts are empty. The location
                        // text is then added on a new line, for example "W1 - Site\nGate" for a
                        // beacon checkpoint named Gate.
                        if (workcodeselected) {
                            remarkText = preferences.getString("workcodeid", "") + " - " + preferences.getString("workcoderemark", "");
                        }

                        if (remarkText.isEmpty()) {
                            if (checkInChannel == channelBeacon) {
                                remarkText = beaconCpName;
                            } else if (checkInChannel == channelNfc) {
                                remarkText = nfcName;
                            } else if (checkInChannel == channelWifi) {
                                remarkText = checkpointName;
                            } else {
                                // For GPS inside an area, a nearest item of type "1" gives its
                                // name and type "2" gives the address. Any other type adds
                                // nothing. nearestLocationIndex must be a valid index whenever the
                                // list is non-empty.
                                if (clockingItems.size() != 0) {
                                    if (isInArea) {
                                        if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {

                                            remarkText = clockingItems.get(nearestLocationIndex).name;

                                        } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                                            remarkText = locationHelper.getAddressText(false);
                                        }

                                    } else {
                                        remarkText = locationHelper.getAddressText(false);
                                    }
                                } else {
                                    remarkText = locationHelper.getAddressText(false);
                                }
                            }
                        } else {
                            if (checkInChannel == channelBeacon) {
                                remarkText += "\n" + beaconCpName;
                            } else if (checkInChannel == channelNfc) {
                                remarkText += "\n" + nfcName;
                            } else if (checkInChannel == channelWifi) {
                                remarkText += "\n" + checkpointName;
                            } else {
                                if (clockingItems.size() != 0) {
                                    if (isInArea) {
                                        if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {

                                            remarkText += "\n" + clockingItems.get(nearestLocationIndex).name;

                                        } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                                            remarkText += "\n" + locationHelper.getAddressText(false);
                                        }

                                    } else {
                                        remarkText += "\n" + locationHelper.getAddressText(false);
                                    }
                                } else {
                                    remarkText += "\n" + locationHelper.getAddressText(false);
                                }
                            }
                        }

                        workCodeText.setText(remarkText);

                        // The selection is reset only after a successful clocking, so a failed or
                        // cancelled request keeps the user's check type and checkpoint for a
                        // retry.
                        checkType = 0;
                        selectedWorkCodeId = "-1";
                        checkInEnabled = false;
                        preferences.edit().putBoolean("workcodeselected", false).apply();
                    } else {
                        // A rejected clocking passes an empty error text, which sets it apart from
                        // transport errors in onError.
                        handleApiResponse("", "UserV2/checkInOut");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    setLoading(false);
                    clockFrame.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    cameraCancelled = false;
                    handleApiResponse("", "UserV2/checkInOut");
                }
            }

            // Hides the loading views and clears cameraCancelled, as onCancel does, before the
            // error is handled.
            @Override
            public void onError(String error) {
                setLoading(false);
                clockFrame.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;

                handleApiResponse(error, "UserV2/checkInOut");
            }

            @Override
            public void onCancel() {
                setLoading(false);
                clockFrame.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
            }
        });
    }


    /**
     * Rebuilds dashboardRecords before showing them so the list reflects the current state. A pick
     * stores its position in "selectedposition" and sets checkType through the helper. Cancelling
     * changes nothing.
     */
    private void showPositionPicker() {
        setLoading(false);

        locationHelper.initDashboardRecords();
        dialogHelper.showSelectableListDialog(menuTitle, locationHelper.dashboardRecords, ClockingRemarkDialog.TYPE_CONNECTION, new ClockingRemarkDialog.ItemSelectCallback() {
            @Override
            public int onItemSelected(int position) {

                dialogHelper.dismiss();
                checkType = locationHelper.setClockingType(position);

                clockingTypeTitle.setText(getWorkCodeName(position));
                clockingTypeTitle.setTextColor((getActivity().getResources().getColor(R.color.clickable_blue)));

                clockingTypeResetIcon.setVisibility(View.VISIBLE);

                preferences.edit().putInt("selectedposition", position).apply();

                return position;
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void submitOutOfAreaRequest(String jsonString) {
        String ENDPOINT = "ApprovalV2/InsertOutOfAreaRequest";

        apiClient.sendRequest(jsonString, ENDPOINT, new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // checkinTime is split on a single space into a date part and a time part,
                    // matching the "yyyy-MM-dd HH:mm:ss" pattern used below.
                    String fullCheckinTime = jsonObject.getString("checkinTime");
                    String[] parts = fullCheckinTime.split(" ");
                    String datepartOnly = parts[0];
                    String timepartOnly = parts[1];
                    Map<String, Object> cloudMap = new HashMap<>();
                    cloudMap.put("CompanyID", preferences.getString("companyid", ""));
                    cloudMap.put("UserID", userId);
                    cloudMap.put("Type", 2);
                    cloudMap.put("Result", jsonObject.getBoolean("isSuccess"));
                    cloudMap.put("CheckDate", datepartOnly);
                    cloudMap.put("CheckTime", timepartOnly);
                    cloudMap.put("MobileClockInOutID", jsonObject.getString("MobileClockInOutID"));
                    // The response record is saved before isSuccess is checked, so failed requests
                    // are stored as well, with Result false.
                    new CloudRecordSaver(cloudMap, "ClockingResponse", context);
                    if (jsonObject.getBoolean("isSuccess")) {

                        // approvalPending is raised before the dialog is shown. The dismiss
                        // callbacks act only while it is true and clear it first, so the screen
                        // switch happens at most once per response.
                        approvalPending = true;
                        setLoading(false);
                        loadingOverlay.setVisibility(View.GONE);
                        // This stays on until a dismiss callback turns it off again.
                        setLoadingVisible(true);

                        String approvalTitleString = locationHelper.getClockingLabel(checkType);

                        String[] timeParts = alertHelper.formatTime(jsonObject.getString("checkinTime"), "yyyy-MM-dd HH:mm:ss", true);
                        String formattedTimeString = timeParts[0] + " | " + timeParts[1];
                        // When the server did not auto-approve, only a message dialog is shown.
                        // The clock-in display and the stored clock-in fields are changed only in
                        // the auto-approve branch.
                        if (!jsonObject.getBoolean("isAutoApprove")) {
                            Spanned alertMessage = locationHelper.buildApprovalMessage(alertHelper.formatCalendarDate(calendar, timeParts[0].trim(), timeParts[1].trim()), jsonObject.getBoolean("isAutoApprove"));

                            dialogHelper.showMessageDialog(Boolean.FALSE, approvalTitle, approvalTitleString, alertMessage, ClockingRemarkDialog.TYPE_CLOCKING,
                                    new ClockingRemarkDialog.DismissCallback() {
                                        @Override
                                        public void onDismiss2() {
                                            if (approvalPending) {
                                                approvalPending = false;
                                                setLoadingVisible(false);
                                                // Both flags are written before switchScreen, so the
                                                // screen it switches to can already read them.
                                                preferences.edit().putBoolean("islocationrefresh", true).apply();
                                                preferences.edit().putBoolean("isphotochange", true).apply();
                                                MainActivity parentActivity = (MainActivity) getActivity();
                                                parentActivity.switchScreen(0, 0);
                                            }
                                        }
                                    });
                            cameraCancelled = false;

                        } else {

                            // Cleared before the remark dialog opens, so an attachment picked for
                            // an earlier clocking is not sent with this remark.
                            attachmentPath2 = "";
                            attachmentSizeInMB = 0;

                            Spanned alertMessage = locationHelper.buildApprovalMessage(alertHelper.formatCalendarDate(calendar, timeParts[0].trim(), timeParts[1].trim()), jsonObject.getBoolean("isAutoApprove"));

                            dialogHelper.showClockingDialog(Boolean.FALSE, approvalTitle, approvalTitleString, alertMessage, ClockingRemarkDialog.TYPE_CLOCKING, userClockingPage,
                                    new ClockingRemarkDialog.ClockingCallback() {
                                        @Override
                                        public void onClosed() {
                                            if (approvalPending) {
                                                approvalPending = false;
                                                setLoadingVisible(false);
                                                preferences.edit().putBoolean("islocationrefresh", true).apply();
                                                preferences.edit().putBoolean("isphotochange", true).apply();
                                                MainActivity parentActivity = (MainActivity) getActivity();
                                                parentActivity.switchScreen(0, 0);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentRemoved() {
                                            attachmentPath2 = "";
                                            attachmentSizeInMB = 0;
                                            dialogHelper.setAttachmentText(appPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                                        }

                                        @Override
                                        public void onCcRecipientsRequested(ArrayList<SelectableItem> existingRecipients) {
                                            Intent intent = new Intent(context, SubContentActivity.class);
                                            intent.putExtra("parent", "clockingremark");
                                            intent.putExtra("lstToBeRemoved", existingRecipients);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        }

                                        @Override
                                        public void onClockingSelected(JSONObject jsonObject, TextView clockingPhotoNo,
                                                                       LinearLayout selectPhotoLayout, LinearLayout selectVideoLayout,
                                                                       LinearLayout selectRecipientLayout, ClockingRecord clockingRecord, int selectedRemarkPos) {

                                            // Attach listeners to the uploads that are still running
                                            firstTransferUtility = S3Provider.getTransferUtility(context);
                                            // Only uploads not yet COMPLETED, FAILED or CANCELED
                                            // get a new listener; finished transfers are left as
                                            // they are.
                                            firstUploads = firstTransferUtility.getTransfersWithType(TransferType.UPLOAD);
                                            for (TransferObserver observer : firstUploads) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new FirstUploadListener());
                                                }
                                            }

                                            remarkTransfer = S3Provider.getTransferUtility(context);
                                            remarkUploads = remarkTransfer.getTransfersWithType(TransferType.UPLOAD);
                                            for (TransferObserver observer : remarkUploads) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new SecondUploadListener());
                                                }
                                            }

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    setLoading(true);

                                                }
                                            });

                                            // An empty path means no attachment was picked, and
                                            // the remark is saved without attachment fields.
                                            if (!attachmentPath2.equalsIgnoreCase("")) {

                                                // The full-size file is uploaded first. The same
                                                // file is then decoded, scaled to the "maxsize"
                                                // preference (0 when unset), saved to a new Uri and
                                                // uploaded again as the resized copy.
                                                uploadAttachment(attachmentPath2);

                                                try {
                                                    FileInputStream fis = new FileInputStream(attachmentPath2);
                                                    attachmentBitmap = BitmapFactory.decodeStream(fis);
                                                    fis.close();
                                                    resizedAttachmentBitmap = scaleBitmap(attachmentBitmap, preferences.getInt("maxsize", 0));
                                                    attachmentUri = imageStore.saveBitmapToUri(context, resizedAttachmentBitmap);
                                                    // This local name shadows the field: it holds the
                                                    // path of the resized copy, while the field
                                                    // attachmentPath2 still holds the original path
                                                    // uploaded just above.
                                                    String attachmentPath2 = FilePathResolver.getPathFromUri(context, attachmentUri);
                                                    uploadRemarkAttachment2(attachmentPath2);
                                                    // The three attachment fields are read only after
                                                    // both upload calls have returned, so the JSON
                                                    // carries whatever those calls left in them.
                                                    jsonObject.put("Attachment", attachmentBase64);
                                                    jsonObject.put("AttachmentResized", attachmentResizedBase64);
                                                    jsonObject.put("AttachmentFileName", attachmentFileName);
                                                    saveClockingRemark(jsonObject.toString(), clockingPhotoNo, selectPhotoLayout, selectVideoLayout,
                                                            selectRecipientLayout, clockingRecord, selectedRemarkPos);
                                                } catch (Exception e) {
                                                    e.getLocalizedMessage();
                                                    setLoading(false);
                                                }
                                            } else {
                                                saveClockingRemark(jsonObject.toString(), clockingPhotoNo, selectPhotoLayout, selectVideoLayout,
                                                        selectRecipientLayout, clockingRecord, selectedRemarkPos);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentClicked() {
                                            requestLocationPermission();
                                        }
                                    });
                            cameraCancelled = false;

                            // Only beacon (4) and NFC (2) get their own type label. Every other
                            // channel, Wi-Fi (5) included, is stored as "GPS", while the
                            // checkpoint name below does tell Wi-Fi apart.
                            String val;
                            if (checkInChannel == beaconClockType)
                                val = "Beacon";
                            else if (checkInChannel == channelNfc)
                                val = "NFC";
                            else
                                val = "GPS";
                            String checkinTimeStr = jsonObject.getString("checkinTime");
                            Date date = null;
                            String checkInDate = "";
                            String checkInTime = "";
                            try {
                                // Seconds are dropped, so a time part of 13:05:42 is stored as
                                // "13:05". On a ParseException the date and time stay empty, and
                                // the empty strings are still written below.
                                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(checkinTimeStr);
                                checkInDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                                checkInTime = new SimpleDateFormat("HH:mm").format(date);

                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }
                            // A snapshot of this clocking is written, and the recipient and remark
                            // keys are reset to empty strings for the new record.
                            preferences.edit().putString("clockindate", checkInDate).apply();
                            preferences.edit().putString("clockintime", checkInTime).apply();
                            preferences.edit().putString("clockintype", val).apply();
                            // The literal text "null" is stored here, not a null value.
                            preferences.edit().putString("clockinterminaldesc", "null").apply();
                            preferences.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                            preferences.edit().putString("clockinadminUID", "").apply();
                            preferences.edit().putString("mobileclockinoutid", jsonObject.getString("MobileClockInOutID")).apply();
                            preferences.edit().putString("recipient", "").apply();
                            preferences.edit().putString("receiveruid", "").apply();
                            preferences.edit().putString("clockingremark", "").apply();
                            preferences.edit().putString("clockingremarkcompanyname", "").apply();
                            preferences.edit().putString("clockingremarkcustomername", "").apply();
                            if (checkInChannel == beaconClockType) {
                                preferences.edit().putString("clockincpname", beaconCpName).apply();
                            } else if (checkInChannel == channelNfc) {
                                preferences.edit().putString("clockincpname", nfcName).apply();
                            } else if (checkInChannel == channelWifi) {
                                preferences.edit().putString("clockincpname", checkpointName).apply();
                            } else {
                                preferences.edit().putString("clockincpname", "").apply();
                            }
                            // The key defaults to true when absent. It is set back to false at the
                            // end of this branch, so the next clocking carries no work code unless
                            // one is picked again.
                            boolean isWorkCodeSelected = preferences.getBoolean("workcodeselected", true);
                            if (isWorkCodeSelected) {
                                preferences.edit().putString("clockinworkcode", preferences.getString("workcodeid", "")).apply();
                                preferences.edit().putString("clockinremark", preferences.getString("workcoderemark", "")).apply();
                            } else {
                                preferences.edit().putString("clockinworkcode", "").apply();
                                preferences.edit().putString("clockinremark", "").apply();
                            }
                            // Update the clocking date and time layout
                            clockDateText.setText(alertHelper.getLongDate(checkInDate, "yyyy-MM-dd", true));
                            clockInTimeText.setVisibility(View.VISIBLE);

                            // The second part is "AM", "PM" or empty. When it is empty the AM/PM
                            // view is hidden. Any other value leaves the view showing its previous
                            // text.
                            String[] clockInTimeParts = alertHelper.formatTime(checkInTime, "HH:mm", false);
                            // Get the individual time components
                            String hourOfDay = clockInTimeParts[0].trim();
                            clockInTimeText.setText(hourOfDay);
                            if (!clockInTimeParts[1].isEmpty()) {
                                amPmText.setVisibility(View.VISIBLE);
                                if (clockInTimeParts[1].equalsIgnoreCase("AM"))
                                    amPmText.setText(amLabel);
                                else if (clockInTimeParts[1].equalsIgnoreCase("PM"))
                                    amPmText.setText(pmLabel);
                            } else
                                amPmText.setVisibility(View.GONE);

                            clockInIcon.setVisibility(View.VISIBLE);
                            if (checkInChannel == beaconClockType) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                            } else if (checkInChannel == channelNfc) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                            } else if (checkInChannel == channelWifi) {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                            } else {
                                clockInIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                            }

                            //set the clocking address text
                            workCodeText.setVisibility(View.VISIBLE);
                            String checkTypeLabel;
                            // checkType 1 to 5 map to their own labels; any other value, including
                            // the reset value 0, uses the default label.
                            if (checkType == 1)
                                checkTypeLabel = checkTypeLabel1;
                            else if (checkType == 2)
                                checkTypeLabel = checkTypeLabel2;
                            else if (checkType == 3)
                                checkTypeLabel = checkTypeLabel3;
                            else if (checkType == 4)
                                checkTypeLabel = checkTypeLabel4;
                            else if (checkType == 5)
                                checkTypeLabel = checkTypeLabel5;
                            else
                                checkTypeLabel = checkTypeLabelDefault;

                            checkTypeText.setText(checkTypeLabel);

                            // The text takes the form "code - remark", followed by the location on
                            // a new line, for example "A12 - Site visit\nMain Gate". With no work
                            // code, only the location is shown.
                            String workcode = "";
                            if (isWorkCodeSelected)
                                workcode = preferences.getString("workcodeid", "") + " - " + preferences.getString("workcoderemark", "");

                            if (workcode.isEmpty()) {
                                if (checkInChannel == beaconClockType)
                                    workcode = beaconCpName;
                                else if (checkInChannel == channelNfc) {
                                    workcode = nfcName;
                                } else if (clockingItems.size() != 0 && isInArea) {
                                    // A type "1" item shows its name and a type "2" item shows the
                                    // address. Any other type adds no location text.
                                    if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1"))
                                        workcode = clockingItems.get(nearestLocationIndex).name;
                                    else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2"))
                                        workcode = locationHelper.getAddressText(false);
                                } else
                                    workcode = locationHelper.getAddressText(false);
                            } else {
                                if (checkInChannel == beaconClockType)
                                    workcode += "\n" + beaconCpName;
                                else if (checkInChannel == channelNfc) {
                                    workcode += "\n" + nfcName;
                                } else if (clockingItems.size() != 0 && isInArea) {
                                    if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1"))
                                        workcode += "\n" + clockingItems.get(nearestLocationIndex).name;
                                    else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2"))
                                        workcode += "\n" + locationHelper.getAddressText(false);
                                } else
                                    workcode += "\n" + locationHelper.getAddressText(false);
                            }
                            workCodeText.setText(workcode);
                            // State is reset after an auto-approved clocking, so the next clocking
                            // starts with no check type, checkpoint or work-code selection.
                            checkType = 0;
                            selectedWorkCodeId = "-1";
                            checkInEnabled = false;
                            preferences.edit().putBoolean("workcodeselected", false).apply();
                        }

                        //apply on refresh
                        preferences.edit().putInt("lastclockingposition", 3).apply();

                    } else {
                        // isSuccess false is passed on with an empty message, unlike onError,
                        // which passes the error code.
                        handleApiResponse("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }

            }

            @Override
            public void onError(String errorCode) {
                // Error and cancel both hide the loading views and reset cameraCancelled. Only an
                // error is reported through handleApiResponse.
                setLoading(false);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
                handleApiResponse(errorCode, "ApprovalV2/InsertOutOfAreaRequest");
            }

            @Override
            public void onCancel() {
                setLoading(false);
                loadingOverlay.setVisibility(View.GONE);
                cameraCancelled = false;
            }

        });
    }

    /**
     * Refreshing the location here only reloads the work codes.
     */
    private void refreshLocation() {
        loadWorkCodes();
    }

    /**
     * The checkpoint list goes to the scan screen as a JSON string. Request code 300 identifies
     * the result of this scan.
     */
    private void startBeaconScan(ArrayList<Checkpoint> timeBeaconList) {
        Gson jsonHelper = new Gson();
        String convertedBeaconList = jsonHelper.toJson(timeBeaconList);

        Intent intent = new Intent(context, BeaconScanActivity.class);
        intent.putExtra("timebeaconlist", convertedBeaconList);
        // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the scan activity already in the task is
        // brought forward, and the activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 300);
    }

    /**
     * The same pattern as the beacon scan, with request code 500 for the NFC result.
     */
    private void startNfcScan(ArrayList<Checkpoint> nfcList) {
        Gson jsonHelper = new Gson();
        String convertedNfcList = jsonHelper.toJson(nfcList);

        Intent intent = new Intent(context, NfcScanActivity.class);
        intent.putExtra("nfclist", convertedNfcList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 500);
    }

    /**
     * Starts a clocking. Both loading indicators are turned on first, then the clocking proceeds
     * without location or through a location refresh.
     */
    private void startClocking2() {

        setLoading(true);
        setLoadingVisible(true);

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isLocationServicePermitted = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            isLocationServicePermitted = false;

        // Verification goes ahead without a position when the GPS provider is off, fine-location
        // permission is missing, or there is no current location and the "gpslocation" preference
        // is false.
        if (!isGpsProviderEnabled || !isLocationServicePermitted || (locationHelper.currentLocation == null && !preferences.getBoolean("gpslocation", true))) {

            hasLocationInit = true;
            googleMap.setOnMyLocationChangeListener(null);
            locationHelper.currentLocation = null;
            verifyAuthentication(selectedWorkCodeId);

        } else {
            String currentLoc = String.valueOf(forceLocationRefresh);
            // A forced refresh takes the same path as a missing location: the current location is
            // set to null and verification uses selectedWorkCodeId.
            if (forceLocationRefresh) {
                hasLocationInit = true;
                googleMap.setOnMyLocationChangeListener(null);
                locationHelper.currentLocation = null;
                verifyAuthentication(selectedWorkCodeId);
            } else {
                // When locationReady is false, nothing further happens here and both loading
                // indicators stay on.
                if (locationReady) {
                    hasLocationInit = true;

                    // The flag is cleared before the refresh, so it reads false while
                    // refreshLocationState runs.
                    preferences.edit().putBoolean("islocationrefresh", false).apply();

                    refreshLocationState();
                }
            }
        }
    }

    // Shows or hides the loading indicator
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * When GPS is off or fine-location permission is missing, the stored location is cleared, the
     * default address is shown and the row is dimmed to half opacity.
     */
    private void handleLocationUnavailable() {

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isLocationServicePermitted = true;
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isLocationServicePermitted = false;
        }

        if (!isGpsProviderEnabled || !isLocationServicePermitted) { // GPS / location permission has been denied, reset to default
            locationHelper.clearLocation();
            locationTextView.setText(defaultAddress);
            currentLocationLayout.setAlpha(0.5f);
        } else {  // Location services is available, get the latest location

            // The map is set up again before the location state and GPS button are refreshed. When
            // locationReady is false, nothing changes.
            if (locationReady) {

                initMap();

                refreshLocationState();
                refreshGpsButton();

            }

        }
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and that case counts as
     * disabled.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
            return true;
        else
            return false;
    }


    /**
     * Enables the current location button when location permission is granted and GPS is on,
     * otherwise clears the shown location and dims the button.
     */
    private void refreshGpsButton() {
        // A detached fragment has no activity, and then nothing is refreshed.
        if (getActivity() != null) {
            // The work runs on the UI thread because it changes views. That lets the method be
            // called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (Build.VERSION.SDK_INT >= 23) {
                        // From API 23 the location is dropped when a refresh is forced or when the
                        // ACCESS_FINE_LOCATION result is not 0. Only after both pass does the GPS
                        // provider state decide whether the layout becomes clickable.
                        if (forceLocationRefresh || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                            googleMap.setOnMyLocationChangeListener(null);
                            locationHelper.currentLocation = null;
                            String gpsText = locationHelper.getAddressText(false);
                            locationTextView.setText(gpsText);
                            currentLocationLayout.setAlpha((float) 0.5);
                        } else if (enabled) {
                            currentLocationLayout.setClickable(true);
                            currentLocationLayout.setAlpha(1f);
                        } else {
                            currentLocationLayout.setAlpha((float) 0.5);
                        }
                    } else {
                        // Below API 23 location permission is granted at install time, so only the
                        // forced refresh flag can drop the location here.
                        if (forceLocationRefresh) {
                            googleMap.setOnMyLocationChangeListener(null);
                            locationHelper.currentLocation = null;
                            String gpsText = locationHelper.getAddressText(false);
                            locationTextView.setText(gpsText);
                            currentLocationLayout.setAlpha((float) 0.5);
                        } else if (enabled) {
                            currentLocationLayout.setClickable(true);
                            currentLocationLayout.setAlpha(1f);
                        } else {
                            currentLocationLayout.setAlpha((float) 0.5);
                        }
                    }
                }
            });
        }
    }





    /**
     * Opens the camera when photos are enabled and permitted, otherwise clocks without a photo
     */
    private void checkCameraPermission() {
        // The setting is stored as text. A missing key means the camera is used, and the
        // comparison ignores case.
        String usecam = preferences.getString("camera", "true");

        //Check user is use Camera or not
        if (usecam.equalsIgnoreCase("true")) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == 0) {
                    // permissionName is stored before the request so the rationale dialog and
                    // snackbar callbacks know which permission was asked for.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                        permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        requestLocationPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }else{
                        openCamera();
                    }
                }
            } else {
                openCamera();
            }
        } else {
            // Without a camera, the loading state is shown, then the profile is loaded and
            // clocking starts directly.
            setLoadingVisible(true);
            loadProfilePhoto();

            startClocking2();
        }

    }

    /**
     * Restarts the location service and refreshes the location state once location is ready
     */
    private void resetClockState() {
        String reset = "enter - " + String.valueOf(locationReady);
        // The location service is restarted before the ready check, whether or not location is
        // ready.
        resetClockButton();
        if (locationReady) {
            // hasLocationInit is cleared only when no camera, beacon, NFC or Wi-Fi checkpoint step
            // is pending. Otherwise it is kept while the location state is refreshed.
            if (cameraPending || beaconScanPending || nfcScanPending || isWifiCheckpointMatched) {

            } else {
                hasLocationInit = false;
            }
            refreshLocationState();
        } else
            canRequestLocation = false;
    }


    private void requestDeviceCredential() {
        // createConfirmDeviceCredentialIntent returns null when the device has no secure lock, and
        // then no prompt is shown.
        Intent intent = this.keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            // The literal 2 matches the initial value of credentialRequestCode.
            startActivityForResult(intent, 2);
        }
    }

    private void showSettingsDialog(String mode) {
        dialogHelper.showChoiceDialog(deniedMessage, mode, permissionDetail, confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // This opens this app's details page in system settings. Request code 1 is also
                // the code used for runtime permission requests.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

            }
        });
    }

    private void stopLocationCheck() {
        canRequestLocation = false;
        if (locationHelper.checkPlayServices(context, getActivity())) {
            initMap();
        }
    }

    private void showPermissionRationale(String text, String confirmText, final String mode) {
        dialogHelper.showChoiceDialog(deniedMessage, text, confirmText, this.confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // Mode "askagain" asks for the permission again. Any other mode sends the user to
                // the app details page in settings.
                if (mode == "askagain") {
                    requestPermissions(new String[]{permissionName}, 1);
                } else {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

                if (mode == "askagain") {
                    // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until it is
                    // dismissed.
                    snackbar = Snackbar.make(rootView, notGrantedMessage, -2);
                    snackbar.setAction(outOfAreaMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{permissionName}, 1);
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            // After a camera or storage refusal, openCamera is still called when
                            // the bar is dismissed. Other permissions end here.
                            if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA) || permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            // This posts snackbar.dismiss() to run 1500 ms after the bar is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500);
                        }
                    });

                } else {
                    snackbar = Snackbar.make(rootView, notGrantedMessage, -2);
                    snackbar.setAction(detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag records that the user was pointed to the settings page
                            // before the settings dialog opens.
                            settingsRequested = true;
                            String mode = neverAskAgainMessage;
                            showSettingsDialog(mode);
                        }
                    });
                    snackbar.show();
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA) || permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.dismiss();
                                }
                            }, 1500);
                        }
                    });
                }
            }
        });
    }

    private void saveClockingRemark(String jsonBody, final TextView titleText, final LinearLayout recipientLayout, final LinearLayout nonEditRecipientSection, final LinearLayout editRecipientSection, final ClockingRecord clockingRecord, final int recipientId) {
        setLoading(true);
        apiClient.sendRequest(jsonBody, "ClockingV2/AddEditClockingRemark", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject getControlValue = new JSONObject(response);
                    // getBoolean throws JSONException when IsSuccess is missing or not a boolean,
                    // and the catch below then hides the loading state.
                    boolean isSuccess = getControlValue.getBoolean("IsSuccess");
                    if (isSuccess) {

                        setLoading(false);

                        titleText.setText(approvalTitle);
                        recipientLayout.setVisibility(View.GONE);
                        nonEditRecipientSection.setVisibility(View.GONE);
                        editRecipientSection.setVisibility(View.VISIBLE);

                        // The stored values come from clockingRecord, not from the server
                        // response.
                        preferences.edit().putString("recipient", clockingRecord.getRecipient()).apply();
                        preferences.edit().putString("clockingremark", clockingRecord.getClockingRemark()).apply();
                        preferences.edit().putString("clockingremarkcompanyname", clockingRecord.getCompanyName()).apply();
                        preferences.edit().putString("clockingremarkcustomername", clockingRecord.getCustomerName()).apply();
                        // The remark text and all attachment fields are emptied only after a
                        // successful save, so a failed save keeps them for another try.
                        clockingRemarkText = "";
                        attachmentBase64 = "";
                        attachmentFileName = "";
                        attachmentResizedBase64 = "";
                    } else {
                        setLoading(false);
                    }
                } catch (JSONException ex) {
                    setLoading(false);
                }
            }

            @Override
            public void onError(String error) {
                setLoading(false);
            }

            @Override
            public void onCancel() {
                setLoading(false);
            }
        });
    }

    /**
     * Checks the GPS settings before clocking; returns true when clocking may go on
     */
    private Boolean isGpsReady() {
        // The flag is cleared first, so it ends up true only when a location mode or provider list
        // shows location switched on.
        preferences.edit().putBoolean("isgpsenabled", false).apply();
        boolean isGpsEnabled;
        boolean isGpsHighAccuracy;
        // From API 19 the location_mode setting decides: 0 is off and 3 is high accuracy, so 1 or
        // 2 counts as on but not accurate enough. If the setting is missing, locationMode stays 0
        // and location is treated as off.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.getLocalizedMessage();
            }
            if (locationMode == 0) {
                isGpsEnabled = false;
                isGpsHighAccuracy = false;
            } else {
                preferences.edit().putBoolean("isgpsenabled", true).apply();
                isGpsEnabled = true;
                isGpsHighAccuracy = locationMode == 3;
            }
        } else {
            // Before API 19 the allowed providers list is read instead. Only the exact text
            // "network,gps" (any case) counts as high accuracy, so a list in a different order
            // takes the accuracy dialog path.
            String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
            if (TextUtils.isEmpty(providers)) {
                isGpsEnabled = false;
                isGpsHighAccuracy = false;
            } else {
                preferences.edit().putBoolean("isgpsenabled", true).apply();
                isGpsEnabled = true;
                isGpsHighAccuracy = providers.equalsIgnoreCase("network,gps");
            }
        }
        boolean gpsStatusSuccess = false;
        // With the gpslocation preference off (it defaults to on), no GPS check is made and
        // clocking may go on. With it on, a non-zero result for ACCESS_FINE_LOCATION returns false
        // without showing a dialog.
        if (preferences.getBoolean("gpslocation", true)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                if (!isGpsEnabled) {
                    String title = "";
                    String category = "";
                    if (preferences.getBoolean("gpslocation", true)) {
                        title = gpsDialogTitle;
                        category = switchGpsMessage;
                    } else {
                        if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                            title = locationDialogTitle;
                            category = alternateLocationLabel;
                        } else {
                            title = gpsDialogTitle;
                            category = switchGpsMessage;
                        }
                    }
                    dialogHelper.showMarkerDialog(title, category, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            forceLocationRefresh = false;
                            // forceLocationRefresh is cleared before the user leaves for location
                            // settings, which come back with request code 0.
                            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                            refreshGpsButton();
                            resetClockState();

                        }
                    });
                    // Every branch that refuses clocking hides the loading state and clears
                    // cameraCancelled before false is returned.
                    setLoading(false);
                    cameraCancelled = false;

                } else if (!isGpsHighAccuracy) {
                    dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage,
                            settingLabel, ignoreLabel, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    resetClockState();
                                }
                            });
                    setLoading(false);
                    cameraCancelled = false;

                } else if (locationHelper.currentLocation == null) {
                    // The message comes from appPrefs when stored there, else from the string
                    // resource.
                    dialogHelper.showAlertDialog(locationDialogTitle, appPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                    setLoading(false);
                    cameraCancelled = false;

                } else {
                    gpsStatusSuccess = true;
                }
            }
        } else {
            gpsStatusSuccess = true;
        }
        return gpsStatusSuccess;
    }

    /**
     * hasPhoto is set before decoding and remains true even when reading the file throws.
     */
    private void loadPhoto(String path) {
        hasPhoto = true;
        setLoading(true);
        FileInputStream in;
        try {
            in = new FileInputStream(path);
            photoBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The front camera image is turned by -90 degrees and the back camera image by 90.
            if (CameraActivity.isFrontCamera) {
                photoBitmap = MediaUtils.rotateBitmap(photoBitmap, -90);
            } else {
                photoBitmap = MediaUtils.rotateBitmap(photoBitmap, 90);
            }
            // The Arabic layout shows the photo in alternatePhotoView instead of photoView.
            if (arabicLayout)
                alternatePhotoView.setImageBitmap(photoBitmap);
            else
                photoView.setImageBitmap(photoBitmap);
            setLoading(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetClockButton() {
        locationServiceIntent = new Intent(context, LocationService.class);
        // A running service is stopped and started again rather than left as is. A service that is
        // not running is simply started.
        if (ClockingHelper.findRunningService(context, "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(locationServiceIntent);
        } else {
            try {
                getActivity().stopService(locationServiceIntent);
                getActivity().startService(locationServiceIntent);
            } catch (Exception e) {
                // If the restart throws, the user is told, and confirming drops the current
                // location.
                dialogHelper.showKeyDialog(dialogTitle, locationErrorMessage, ClockingRemarkDialog.TYPE_KEY,
                        new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                googleMap.setOnMyLocationChangeListener(null);
                                locationHelper.clearLocation();
                            }
                        });
            }
        }
    }

    private void checkInOut(String workCodeInput) {
        String workCode = workCodeInput;
        if (checkInEnabled) {
            URISyntaxException uriException;
            if (!outOfAreaRequested) {
                try {
                    String address = locationHelper.getAddressText(false);
                    // getAddress signals a needed restart with the text "restart". The dialog is
                    // shown and the method returns before any preference is written or
                    // isClockingInProcess is set.
                    if (address.equalsIgnoreCase("restart")) {
                        dialogHelper.showRestartDialog(restartDialogTitle, restartDialogMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                        return;
                    }
                    // With a known nearest location, displayType "1" stores that location's
                    // configured address and "2" stores the geocoded one. Any other value leaves
                    // the previous clockinaddress in place. Without locations, the geocoded
                    // address is stored.
                    if (clockingItems.size() != 0 && isInArea) {
                        if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {
                            preferences.edit().putString("clockinaddress", clockingItems.get(nearestLocationIndex).address).apply();
                        } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                            preferences.edit().putString("clockinaddress", address).apply();
                        }
                    } else {
                        preferences.edit().putString("clockinaddress", address).apply();
                    }
                    if (workCodeInput == "-1") {
                        workCode = "0";
                    }
                    if (locationHelper.currentLocation != null) {
                        String coordinates = String.valueOf(locationHelper.currentLocation.longitude) + "|" + String.valueOf(locationHelper.currentLocation.latitude);
                    }
                    String longitude;
                    String latitude;
                    if (locationHelper.currentLocation == null) {
                        longitude = "";
                        latitude = "";
                    } else {
                        longitude = String.valueOf(locationHelper.currentLocation.longitude);
                        latitude = String.valueOf(locationHelper.currentLocation.latitude);
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                    String companyId = preferences.getString("companyid", "");
                    // The stored server time is parsed and rewritten as digits only, for use in
                    // the photo hash input. An empty or malformed value makes parse throw
                    // ParseException, which the outer catch takes, so nothing is sent and progress
                    // is never shown.
                    String serverTime = fileNameFormat.format(format.parse(preferences.getString("currentserverdatetime", "")));
                    if (hasPhoto) {
                        // Random suffix keeps the photo file names unique
                        String randomSuffix = com.pelvedor.timetecandroid.general.ClockingHelper.randomString(10);
                        originalPhotoFileName = companyId + "-" + companyUserId + "-" + locationHelper.md5Hex(companyId + "-" + companyUserId + "-" + serverTime + randomSuffix) + ".png";
                        // The resized name differs from the original only by "-resized" inside the
                        // hashed input. Both names share the companyId-companyUserId prefix and
                        // differ only in the hashed part.
                        photoFileName = companyId + "-" + companyUserId + "-" + locationHelper.md5Hex(companyId + "-" + companyUserId + "-" + serverTime + "-resized" + randomSuffix) + ".png";
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Longitude", longitude);
                        object.put("Latitude", latitude);
                        object.put("UserId", userId);
                        object.put("MobileId", mobileId);
                        object.put("Username", username);
                        object.put("WorkCode", workCode);
                        object.put("MD5Password", md5Password);
                        object.put("CheckType", checkType);
                        object.put("PhotoCheckInOut", photoFileName);
                        object.put("OriginalPhotoCheckInOut", originalPhotoFileName);
                        object.put("CheckInChannel", checkInChannel);
                        if (WorkingLocationLoader.isValidLocationId(workingLocationId)) {
                            object.put("WorkingLocationID", workingLocationId);
                        } else {
                            object.put("WorkingLocationID", "");
                        }
                        String locationIdText = "" + workingLocationId;
                        // At most one checkpoint block applies; the GPS channel adds none here.
                        // Checkpoint names are URL-encoded as UTF-8.
                        if (checkInChannel == channelBeacon) {
                            object.put("CheckpointGroupAutoNo", checkpointGroupAutoNo);
                            object.put("CheckpointTypeId", checkpointTypeId);
                            object.put("CheckpointName", URLEncoder.encode(beaconCpName, "UTF-8"));
                        } else if (checkInChannel == channelNfc) {
                            object.put("CheckpointGroupAutoNo", nfcAutoNo);
                            object.put("CheckpointTypeId", nfcTypeId);
                            object.put("CheckpointName", URLEncoder.encode(nfcName, "UTF-8"));
                        } else if (checkInChannel == channelWifi) {
                            object.put("WifiCheckpointAutoNo", checkpointAutoNo);
                        }
                        // Java binds && tighter than ||, so this reads as: GPS channel, a
                        // non-empty list, and either a configured group (stored value not "0") or
                        // an available location. The non-empty check also guards the get at
                        // nearestLocationIndex.
                        if (checkInChannel == channelGps && (isGpsLocationGroupSet && !preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0") || isInArea)
                                && clockingItems.size() != 0) {
                            object.put("GpsLocationGroupAutoNo", clockingItems.get(nearestLocationIndex).groupAutoNo);
                            object.put("GpsLocationListAutoNo", clockingItems.get(nearestLocationIndex).autoNo);
                            object.put("GpsLocationListDisplay", clockingItems.get(nearestLocationIndex).type);
                        }
                        if (locationHelper.currentLocation != null) {
                            object.put("Address", locationHelper.getAddressText(true));
                        }
                        // Temperature is sent only when the feature is on and the reading is
                        // nonzero; 0.0 counts as no reading.
                        if (preferences.getBoolean("isTemperatureEnabled", false) && temperature != 0.0) {
                            object.put("Temperature", String.valueOf(temperature));
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                    String requestBody = object.toString();
                    // Progress and the static flag are set before the photo branch, so both the
                    // direct path and the upload path start in the in-process state.
                    setLoading(true);
                    isClockingInProcess = true;
                    if (hasPhoto) {
                        // Connectivity is checked before any bitmap is resized or saved.
                        // handleNoConnection receives the endpoint the request was meant for.
                        if (!locationHelper.isNetworkConnected(getActivity())) {
                            handleApiResponse("", "UserV2/checkInOut");
                            return;
                        }
                        // maxsize reads as 0 when it was never stored.
                        Bitmap resizedBitmap = imageStore.resizeBitmap(photoBitmap, preferences.getInt("maxsize", 0));
                        Uri originalUri = imageStore.saveBitmap(context, photoBitmap);
                        Uri resizedUri = imageStore.saveBitmap(context, resizedBitmap);
                        try {
                            transferUtility = S3Provider.getTransferUtility(context);
                            transferObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                            // Reattach a listener to every upload that is still running
                            for (TransferObserver observer : transferObservers) {
                                if (!TransferState.COMPLETED.equals(observer.getState())
                                        && !TransferState.FAILED.equals(observer.getState())
                                        && !TransferState.CANCELED.equals(observer.getState())) {
                                    observer.setTransferListener(new PhotoUploadListener());
                                }
                            }
                            // The original is uploaded on its own, while the request body travels
                            // with the resized upload. When a photo exists, the request is
                            // submitted only through uploadResizedPhotoAndSubmit.
                            uploadClockingPhoto(imageStore.getPath(context, originalUri));
                            uploadClockingPhoto(imageStore.getPath(context, resizedUri), requestBody);
                            preferences.edit().putBoolean("isphotochange", true).apply();
                        } catch (URISyntaxException e) {
                            uriException = e;
                        }
                    } else {
                        requestClockIn(requestBody);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The out-of-area body differs from the normal one. Coordinates are numbers rather
                // than strings, the channel key is CheckInOutChannel, OnOff is 0, and
                // WorkingLocationID comes from the stored workinglocationautono instead of
                // workingLocationId.
                String outOfAreaWorkCode = "0";
                try {
                    String address = locationHelper.getAddressText(false);
                    if (address.equalsIgnoreCase("restart")) {
                        dialogHelper.showRestartDialog(restartDialogTitle, restartDialogMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                        return;
                    }
                    // A missing key reads as "", which is not "0". An absent group setting is
                    // therefore treated like a configured one, and a missing fix blocks the
                    // request here.
                    if (!preferences.getString("GPSlocationgroupAutoNo", "").equals("0") && locationHelper.currentLocation == null) {
                        dialogHelper.showGpsDialog(gpsAlertTitle, gpsAlertMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_MARKER,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                forceNewLocation = false;
                                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                            }

                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                forceNewLocation = true;
                                refreshGpsButton();
                                resetClockState();
                            }
                        });
                        // Same reset as a cancelled location picker: the status button is
                        // disabled, the overlays are hidden and the in-process flag is cleared.
                        setStatusButtonEnabled(false);
                        setLoading(false);
                        clockFrame.setVisibility(View.GONE);
                        loadingOverlay.setVisibility(View.GONE);
                        isClockingInProcess = false;
                    } else {
                        if (clockingItems.size() != 0 && isInArea) {
                            if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("1")) {
                                preferences.edit().putString("clockinaddress", clockingItems.get(nearestLocationIndex).address).apply();
                            } else if (clockingItems.get(nearestLocationIndex).type.equalsIgnoreCase("2")) {
                                preferences.edit().putString("clockinaddress", address).apply();
                            }
                        } else {
                            preferences.edit().putString("clockinaddress", address).apply();
                        }
                        if (workCodeInput != "-1") {
                            outOfAreaWorkCode = workCode;
                        }
                        String locationGroupState = preferences.getString("GPSlocationgroupAutoNo", "") + " | " + isInArea;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = preferences.getString("companyid", "");
                        // Same parse as the in-area branch. A missing or malformed server time
                        // ends in the ParseException catch, and no request is sent.
                        String serverTime = fileNameFormat.format(format.parse(preferences.getString("currentserverdatetime", "")));
                        if (hasPhoto) {
                            // Random suffix keeps the photo file names unique
                            String randomSuffix = com.pelvedor.timetecandroid.general.ClockingHelper.randomString(10);
                            originalPhotoFileName = companyId + "-" + companyUserId + "-" + locationHelper.md5Hex(companyId + "-" + companyUserId + "-" + serverTime + randomSuffix) + ".png";
                            photoFileName = companyId + "-" + companyUserId + "-" + locationHelper.md5Hex(companyId + "-" + companyUserId + "-" + serverTime + "-resized" + randomSuffix) + ".png";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            if (locationHelper.currentLocation != null) {
                                object.put("Longitude", locationHelper.currentLocation.longitude);
                                object.put("Latitude", locationHelper.currentLocation.latitude);
                            } else {
                                object.put("Longitude", "");
                                object.put("Latitude", "");
                            }
                            object.put("UserId", userId);
                            object.put("MobileId", mobileId);
                            object.put("Username", username);
                            object.put("WorkCode", outOfAreaWorkCode);
                            object.put("OnOff", 0);
                            object.put("MD5Password", md5Password);
                            object.put("CheckInOutChannel", checkInChannel);
                            object.put("CheckType", checkType);
                            // -1 is read when the out-of-area dialog stored no location or never
                            // ran.
                            if (WorkingLocationLoader.isValidLocationId(preferences.getInt("workinglocationautono", -1))) {
                                object.put("WorkingLocationID", preferences.getInt("workinglocationautono", -1));
                            } else {
                                object.put("WorkingLocationID", "");
                            }
                            String locationIdText = "" + workingLocationId;
                            // Free-text fields are trimmed and URL-encoded. A missing entry
                            // becomes an empty string.
                            object.put("Reason",
                                    URLEncoder.encode(preferences.getString("outofarearequestreason", "").trim(), "UTF-8"));
                            object.put("ClockingRemarkCompanyName",
                                    URLEncoder.encode(preferences.getString("outofarearequestcompany", "").trim(), "UTF-8"));
                            object.put("ClockingRemarkCustomerName",
                                    URLEncoder.encode(preferences.getString("outofarearequestcustomer", "").trim(), "UTF-8"));
                            object.put("ApprovalSettingAutoNo", preferences.getString("outofareasettingautono", ""));
                            object.put("PhotoCheckInOut", photoFileName);
                            object.put("OriginalPhotoCheckInOut", originalPhotoFileName);
                            if (preferences.getBoolean("isTemperatureEnabled", false) && temperature != 0.0) {
                                object.put("Temperature", String.valueOf(temperature));
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                        String requestBody = object.toString();
                        setLoading(true);
                        isClockingInProcess = true;
                        if (hasPhoto) {
                            if (!locationHelper.isNetworkConnected(getActivity())) {
                                handleApiResponse("", "ApprovalV2/InsertOutOfAreaRequest");
                                return;
                            }
                            Bitmap resizedBitmap = imageStore.resizeBitmap(photoBitmap, preferences.getInt("maxsize", 0));
                            Uri originalUri = imageStore.saveBitmap(context, photoBitmap);
                            Uri resizedUri = imageStore.saveBitmap(context, resizedBitmap);
                            try {
                                transferUtility = S3Provider.getTransferUtility(context);
                                transferObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                // Reattach a listener to every upload that is still running
                                for (TransferObserver observer : transferObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState())
                                            && !TransferState.FAILED.equals(observer.getState())
                                            && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new PhotoUploadListener());
                                    }
                                }
                                uploadClockingPhoto(imageStore.getPath(context, originalUri));
                                uploadClockingPhoto(imageStore.getPath(context, resizedUri), requestBody);
                                preferences.edit().putBoolean("isphotochange", true).apply();
                            } catch (URISyntaxException e) {
                                uriException = e;
                            }
                        } else {
                            submitOutOfAreaRequest(requestBody);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setStatusButtonEnabled(boolean enabled) {
        actionButton.setClickable(enabled);
        actionButton.setEnabled(enabled);
    }

    private void prepareOutOfAreaRequest() {
        outOfAreaRequested = true;
    }

    /**
     * Shows the stored profile photo. The Arabic layout uses alternatePhotoView and largePhotoProgress; the
     * other layouts use photoView and photoProgress.
     */
    private void loadProfilePhoto() {
        companyUserId = preferences.getString("companyuserid", "");
        fullName = preferences.getString("fullname", "");
        photoUrl = preferences.getString("photourl", "");
        // The literal text "null" is treated like an empty URL, and no loading starts.
        if (!photoUrl.equalsIgnoreCase("null") && !photoUrl.isEmpty()) {
            if (arabicLayout) {
                largePhotoProgress.setVisibility(View.VISIBLE);
            } else {
                photoProgress.setVisibility(View.VISIBLE);
            }
            // From API 23 the permission is checked at runtime.
            if (Build.VERSION.SDK_INT >= 23) {
                // Without storage permission the photo is downloaded directly
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    new ImageLoadTask().execute(new String[]{photoUrl});
                } else if (arabicLayout) {
                    largePhotoProgress.setVisibility(View.GONE);
                    new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, alternatePhotoView, largePhotoProgress, preferences.getString("gender", ""));
                } else {
                    photoProgress.setVisibility(View.GONE);
                    new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, photoView, photoProgress, preferences.getString("gender", ""));
                }
            } else if (arabicLayout) {
                largePhotoProgress.setVisibility(View.GONE);
                new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, alternatePhotoView, largePhotoProgress, preferences.getString("gender", ""));
            } else {
                photoProgress.setVisibility(View.GONE);
                new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, photoView, photoProgress, preferences.getString("gender", ""));
            }
        }
    }

    /**
     * Saves the displayed location text as clockinlocation, then asks for an out-of-area reason.
     * Submitting stores the answers and continues clocking; changing location opens the selection
     * screen instead.
     */
    public void showOutOfLocationDialog() {
        preferences.edit().putString("clockinlocation", locationTextView.getText().toString()).apply();
        dialogHelper.showOutOfAreaRequestDialog(outOfLocationTitle, appPrefs.getString("msg_outoflocation",
                getResources().getString(com.pelvedor.timetecandroid.R.string.msg_outoflocation)),
                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.OutOfAreaRequestListener() {
            @Override
            public void onSubmit(String workingLocationName, String reason, String company, String customer) {
                dialogHelper.dismiss();
                // Makes checkInOut take its out-of-area branch.
                outOfAreaRequested = true;
                if (workingLocationName != null && !workingLocationName.isEmpty()) {
                    // The name must be a key of clockingRemarks, since the Integer returned
                    // by get is unboxed. An empty choice stores -1.
                    preferences.edit().putInt("workinglocationautono", clockingRemarks.get(workingLocationName)).apply();
                } else {
                    preferences.edit().putInt("workinglocationautono", -1).apply();
                }
                preferences.edit().putString("outofarearequestreason", reason).apply();
                preferences.edit().putString("outofarearequestcompany", company).apply();
                preferences.edit().putString("outofarearequestcustomer", customer).apply();
                prepareOutOfAreaRequest();
                checkTemperatureThenLoad();
            }

            @Override
            public void onChangeLocation() {
                Intent intent = new Intent(context, SubContentActivity.class);
                intent.putExtra("parent", "mobileclockin");
                intent.putExtra("selection", 1);
                startActivity(intent);
                // Passing 0 for both animations switches the screen without a transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * With no working locations mapped, clocking continues at once. Otherwise the user picks one
     * within 30 seconds, or the attempt is abandoned.
     */
    public void selectWorkingLocation() {
        if (clockingRemarks.size() > 0) {
            String title = appPrefs.getString("workinglocation",
                    getResources().getString(com.pelvedor.timetecandroid.R.string.workinglocation));
            List<String> locationNames = new ArrayList<>(clockingRemarks.keySet());
            // Closes the picker when no location is chosen within 30 seconds
            countdownTimer = new CountDownTimer(30000L, 1000L) {
                @Override
                public void onFinish() {
                    setStatusButtonEnabled(false);
                    setLoading(false);
                    clockFrame.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    isClockingInProcess = false;
                    dialogHelper.dismiss();
                }

                @Override
                public void onTick(long millisUntilFinished) {}
            }.start();
            dialogHelper.showSelectionDialog(title, locationNames, false,
                    new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.SelectionListener() {
                @Override
                public void onCancel() {
                    // Stopping the timer keeps its onFinish from dismissing the dialog and
                    // resetting the screen later.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    setStatusButtonEnabled(false);
                    setLoading(false);
                    clockFrame.setVisibility(View.GONE);
                    loadingOverlay.setVisibility(View.GONE);
                    isClockingInProcess = false;
                    dialogHelper.dismiss();
                }

                @Override
                public int onSelected(int position) {
                    // The timer is stopped before clocking continues, so the timeout cannot
                    // interrupt a chosen location.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // position indexes locationNames, which was built from the LinkedHashMap keys
                    // in insertion order, so the lookup always hits an existing key.
                    workingLocationId = clockingRemarks.get(locationNames.get(position));
                    checkTemperatureThenLoad();
                    // Returns the selected position unchanged.
                    return position;
                }
            });
        } else {
            checkTemperatureThenLoad();
        }
    }

    /**
     * Downloads a bitmap from the URL in args[0] off the main thread. Any failure yields null. The
     * progress bar is hidden either way, and an image is set only when decoding succeeded.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                URL imageUrl = new URL(args[0]);
                InputStream content = (InputStream) imageUrl.getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(content);
                } finally {
                    content.close();
                }
            } catch (Exception ex) {
                ex.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // arabicLayout selects which pair of photo and progress views belongs to the current
            // layout.
            if (arabicLayout) {
                largePhotoProgress.setVisibility(View.GONE);
            } else {
                photoProgress.setVisibility(View.GONE);
            }
            if (bitmap != null) {
                if (arabicLayout) {
                    alternatePhotoView.setImageBitmap(bitmap);
                } else {
                    photoView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Runs on the UI thread and does nothing while the fragment is detached or fine location
     * permission is missing. With location off it offers the location settings. With high accuracy
     * it opens the clock-in selection screen, and otherwise it asks the user to improve accuracy.
     */
    public void checkLocationAndClock() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean locationModeEnabled = false;
                    boolean highAccuracyEnabled = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Check if device-level location/GPS is enabled
                        int locationMode = 0;
                        try {
                            // If the setting is missing, locationMode stays 0 and location is
                            // treated as switched off.
                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException ex) {
                            ex.getLocalizedMessage();
                        }
                        // LOCATION_MODE 0 is off and 3 is high accuracy. The other modes (sensors
                        // only, battery saving) count as location on without high accuracy, which
                        // leads to the improve-accuracy dialog.
                        if (locationMode == 0) {
                            locationModeEnabled = false;
                            highAccuracyEnabled = false;
                        } else if (locationMode != 3) {
                            locationModeEnabled = true;
                            highAccuracyEnabled = false;
                        } else {
                            locationModeEnabled = true;
                            highAccuracyEnabled = true;
                        }
                    } else {
                        String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (TextUtils.isEmpty(providers)) {
                            locationModeEnabled = false;
                            highAccuracyEnabled = false;
                        } else if (!providers.equalsIgnoreCase("network,gps")) {
                            locationModeEnabled = true;
                            highAccuracyEnabled = false;
                        } else {
                            locationModeEnabled = true;
                            highAccuracyEnabled = true;
                        }
                    }

                    boolean fineLocationGranted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (fineLocationGranted) {
                        if (!locationModeEnabled) {
                            // GPS hardware is off
                            dialogHelper.showGpsDisabledDialog(gpsDialogTitle, switchGpsMessage, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    // Clearing the flag lets the next check open the selection
                                    // screen once the user returns from settings with high
                                    // accuracy on.
                                    forceLocationRefresh = false;
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    refreshGpsButton();
                                    resetClockState();
                                }
                            });
                        } else if (highAccuracyEnabled && !forceLocationRefresh) {
                            // High accuracy mode: open the clock-in selection screen
                            resetClockState();
                            Intent selectionIntent = new Intent(context, SubContentActivity.class);
                            selectionIntent.putExtra("parent", "mobileclockin");
                            selectionIntent.putExtra("selection", 1);
                            startActivity(selectionIntent);
                            // Passing 0, 0 turns off the activity transition animation.
                            getActivity().overridePendingTransition(0, 0);
                        } else {
                            // Location is on without high accuracy: ask the user to improve it
                            dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    resetClockState();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts one clock-in attempt: it clears the chosen working location, stops early if
     * checkLocationSettings() fails, and blocks mock locations. It then gives sound or vibration
     * feedback and dispatches on clockingOption: 0 beacon group, 1 GPS, 2 checkpoint group, 3
     * Wi-Fi.
     */
    public void clockIn() {
        workingLocationId = -1;
        if (checkLocationSettings()) {
            outOfAreaRequested = false;
            // A mock location never reaches the clocking switch. The user only gets a message, and
            // the main screen is refreshed.
            if (isMockLocation) {
                dialogHelper.showConfirmDialog(dialogTitle, mockLocationMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                        apiClient.refreshMainScreen();
                    }
                });
            } else {
                setLoading(true);
                // The "workcodeselected" key defaults to true, so the checkpoint id is reset to
                // "-1" only when the key is explicitly false.
                if (!preferences.getBoolean("workcodeselected", true)) {
                    selectedWorkCodeId = "-1";
                }
                // The sound setting is stored as text. Only "false", in any case, switches to a
                // 500 ms vibration, and a missing key means sound.
                if (preferences.getString("sound", "true").equalsIgnoreCase("false")) {
                    vibrator.vibrate(500L);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.start();
                }
                boolean networkConnected = locationHelper.isNetworkConnected(getActivity());
                if (networkConnected) {
                    switch (clockingOption) {
                        case 0:
                            setLoading(false);
                            // The group number must be neither empty nor the literal text "null";
                            // both mean no group is assigned. Beacon clocking sends autoGroupCode
                            // "2", while checkpoint clocking below sends "1".
                            if (!preferences.getString("checkpointgroupautono", "").equalsIgnoreCase("null") && !preferences.getString("checkpointgroupautono", "").isEmpty()) {
                                checkInChannel = beaconClockType;
                                autoGroupCode = "2";
                                if (isGpsReady()) {
                                    fetchCheckpointGroups();
                                }
                            } else {
                                dialogHelper.showConfirmDialog(dialogTitle, beaconNotAssignedMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                            break;
                        case 1:
                            // GPS clocking
                            if (!preferences.getBoolean("gpsclocking", false)) {
                                setLoading(false);
                                dialogHelper.showConfirmDialog(dialogTitle, gpsNotAssignedMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            } else {
                                checkInChannel = channelGps;
                                cameraPending = true;
                                actionButton.setEnabled(true);
                                actionButton.setClickable(true);
                                // The value "0" skips the device location check and loads the GPS
                                // location group directly. A missing key reads as "" and goes
                                // through the check.
                                if (!preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                    // isgpsenabled is written false first and set true only below
                                    // when location is on, so the preference always reflects this
                                    // latest check.
                                    preferences.edit().putBoolean("isgpsenabled", false).apply();

                                    boolean locationModeEnabled2 = false;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        int locationMode = 0;
                                        try {
                                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                                        } catch (Settings.SettingNotFoundException ex) {
                                            ex.getLocalizedMessage();
                                        }
                                        // Unlike checkLocationAndClock, any non-zero mode counts
                                        // as enabled here. High accuracy is not required to reach
                                        // loadGpsLocationGroup.
                                        if (locationMode != 0) {
                                            preferences.edit().putBoolean("isgpsenabled", true).apply();
                                            locationModeEnabled2 = true;
                                        } else {
                                            locationModeEnabled2 = false;
                                        }
                                    } else {
                                        String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                                        if (!TextUtils.isEmpty(providers)) {
                                            preferences.edit().putBoolean("isgpsenabled", true).apply();
                                            locationModeEnabled2 = true;
                                        } else {
                                            locationModeEnabled2 = false;
                                        }
                                    }
                                    boolean locationEnabled = locationModeEnabled2;

                                    if (locationEnabled) {
                                        // The group is loaded only when isLocationEnabled() is
                                        // false and a current fix already exists. Every other
                                        // combination shows the improve-accuracy dialog.
                                        if (!isLocationEnabled() && locationHelper.currentLocation != null) {
                                            if (isGpsReady()) {
                                                loadGpsLocationGroup();
                                            }
                                        } else {
                                            setLoading(false);
                                            // The action button stays disabled while the dialog is
                                            // up, so the user cannot start a second clocking from
                                            // behind it.
                                            actionButton.setEnabled(false);
                                            actionButton.setClickable(false);
                                            dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                                @Override
                                                public void onPositive() {
                                                    dialogHelper.dismiss();
                                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                                }

                                                @Override
                                                public void onCancel2() {
                                                    dialogHelper.dismiss();
                                                    resetClockState();
                                                }
                                            });
                                        }
                                    } else {
                                        setLoading(false);
                                        actionButton.setEnabled(false);
                                        actionButton.setClickable(false);
                                        dialogHelper.showGpsDisabledDialog(gpsDialogTitle, switchGpsMessage, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                forceLocationRefresh = false;
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                // Marks that the user declined to turn location on,
                                                // so the next checkLocationAndClock asks again
                                                // instead of opening the selection screen.
                                                forceLocationRefresh = true;
                                                refreshGpsButton();
                                                resetClockState();
                                            }
                                        });
                                    }
                                } else if (isGpsReady()) {
                                    loadGpsLocationGroup();
                                }
                            }
                            break;
                        case 2:
                            setLoading(false);
                            if (!preferences.getString("checkpointgroupautono", "").equalsIgnoreCase("null") && !preferences.getString("checkpointgroupautono", "").isEmpty()) {
                                checkInChannel = channelNfc;
                                autoGroupCode = "1";
                                if (isGpsReady()) {
                                    fetchCheckpointGroups();
                                }
                            } else {
                                dialogHelper.showConfirmDialog(dialogTitle, nfcNotAssignedMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                            break;
                        case 3:
                            if (isGpsReady()) {
                                setLoading(false);
                                // Clearing autoClockDone lets the Wi-Fi flow clock once more for
                                // this attempt.
                                autoClockDone = false;
                                clockFrame.setVisibility(View.VISIBLE);
                                wifiCancelButton.setEnabled(true);
                                wifiCancelButton.setClickable(true);
                                checkInChannel = channelWifi;
                                fetchWifiCheckpoint();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    dialogHelper.showConfirmDialog(dialogTitle, noInternetMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the process-wide default locale to plain English. The check compares the full locale
     * string, so "en_US" is also replaced with "en".
     */
    public void resetLocaleAndTime() {
        if (!Locale.getDefault().toString().equalsIgnoreCase("en")) {
            Locale.setDefault(new Locale("en"));
        }
        startLocationTicker();
        Date date = new Date();
        date.setTime(calendar.getTimeInMillis());
        // Cleared after the ticker starts, so later location updates are no longer treated as the
        // first fix.
        awaitingFirstFix = false;
    }

    /**
     * While the approval container is visible, back only hides the loading overlay; otherwise the
     * activity handles it.
     */
    public void handleBack() {
        if (userClockingPage.getVisibility() == View.VISIBLE) {
            setLoadingVisible(false);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * Requests the permission with request code 0 if it is missing. If it is already granted, fine
     * location goes on to stopLocationCheck and any other permission goes on to
     * checkCameraPermission.
     */
    public void requestLocationPermission(String permission) {
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), permission);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 0);
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            stopLocationCheck();
        } else {
            checkCameraPermission();
        }
    }

    public void refreshClockInInfo() {
        if (preferences != null) {
            String clockinDate = preferences.getString("clockindate", "");
            String clockinTime = preferences.getString("clockintime", "");
            String clockinWorkCode = preferences.getString("clockinworkcode", "");
            String clockinAddress = preferences.getString("clockinaddress", "");
            String clockinRemark = preferences.getString("clockinremark", "");
            String clockinType = preferences.getString("clockintype", "");
            String clockinTerminalDesc = preferences.getString("clockinterminaldesc", "");
            String clockinCheckType = preferences.getString("clockinchecktype", "");
            String clockinAdminUid = preferences.getString("clockinadminUID", "");
            String clockinCpName = preferences.getString("clockincpname", "");

            // With no stored date, empty or "null", none of the views are touched and the previous
            // clock-in stays on screen.
            if (!clockinDate.equalsIgnoreCase("null") && !clockinDate.isEmpty()) {
                clockDateText.setText(alertHelper.getLongDate(clockinDate, "yyyy-MM-dd", true));

                // formatTime returns the time in [0] and the AM/PM marker in [1]. The marker is
                // empty for 24-hour output, which hides the AM/PM view.
                String[] timeParts = alertHelper.formatTime(clockinTime, "HH:mm", false);
                clockInTimeText.setVisibility(View.VISIBLE);
                clockInTimeText.setText(timeParts[0].trim());

                if (!timeParts[1].isEmpty()) {
                    amPmText.setVisibility(View.VISIBLE);
                    if (timeParts[1].equalsIgnoreCase("AM")) {
                        amPmText.setText(amLabel);
                    } else if (timeParts[1].equalsIgnoreCase("PM")) {
                        amPmText.setText(pmLabel);
                    }
                } else {
                    amPmText.setVisibility(View.GONE);
                }

                workCodeText.setVisibility(View.VISIBLE);

                if (clockinType.equalsIgnoreCase("null") || clockinType.isEmpty()) {
                    clockInIcon.setVisibility(View.GONE);
                    checkTypeText.setVisibility(View.GONE);
                } else {
                    // Whenever clockintype is set, clockinchecktype must hold an integer, or
                    // parseInt throws NumberFormatException. Keys 1 to 5 get their own label and
                    // any other number gets the default label.
                    int checkTypeKey = Integer.parseInt(clockinCheckType);
                    String checkTypeLabel;
                    if (checkTypeKey == 1) {
                        checkTypeLabel = checkTypeLabel1;
                    } else if (checkTypeKey == 2) {
                        checkTypeLabel = checkTypeLabel2;
                    } else if (checkTypeKey == 3) {
                        checkTypeLabel = checkTypeLabel3;
                    } else if (checkTypeKey == 4) {
                        checkTypeLabel = checkTypeLabel4;
                    } else if (checkTypeKey == 5) {
                        checkTypeLabel = checkTypeLabel5;
                    } else {
                        checkTypeLabel = checkTypeLabelDefault;
                    }

                    checkTypeText.setText(checkTypeLabel);
                    clockInIcon.setVisibility(View.VISIBLE);
                    // Any admin UID marks the clocking as done by a supervisor and shows the
                    // supervisor icon whatever the type is.
                    if (clockinAdminUid.equalsIgnoreCase("null") || clockinAdminUid.isEmpty()) {
                        if (clockinType.equalsIgnoreCase("web")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                        } else if (clockinType.equalsIgnoreCase("terminal")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                        } else if (clockinType.equalsIgnoreCase("gps")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                        } else if (clockinType.equalsIgnoreCase("beacon")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                        } else if (clockinType.equalsIgnoreCase("nfc")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                        } else if (clockinType.equalsIgnoreCase("wifi")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                        } else if (clockinType.equalsIgnoreCase("access")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                        } else if (clockinType.equalsIgnoreCase("qfmaster")) {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                        } else {
                            clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                        }
                    } else {
                        clockInIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                    }
                }

                String displayText;
                String remarkPrefix = "";
                // The work code is shown only together with a remark, for example "WC1 - Late",
                // followed by a newline and the place text.
                if (!clockinRemark.equalsIgnoreCase("null") && !clockinRemark.isEmpty()) {
                    remarkPrefix = clockinWorkCode + " - " + clockinRemark;
                }

                // Determine display text based on clock-in type
                if (clockinType.equalsIgnoreCase("gps") || clockinType.equalsIgnoreCase("supervisor")) {
                    String address = clockinAddress;
                    if (address.isEmpty() || address.equalsIgnoreCase("null")) {
                        address = defaultAddress;
                    }
                    if (!remarkPrefix.isEmpty()) {
                        displayText = remarkPrefix + "\n" + address;
                    } else {
                        displayText = address;
                    }
                } else if (!clockinType.equalsIgnoreCase("terminal") && !clockinType.equalsIgnoreCase("access") && !clockinType.equalsIgnoreCase("qfmaster")) {
                    // The comparisons ignore case, so stored values such as "nfc" or "wifi" match
                    // here too.
                    if (clockinType.equalsIgnoreCase("beacon") || clockinType.equalsIgnoreCase("NFC") || clockinType.equalsIgnoreCase("Wifi")) {
                        if (remarkPrefix.isEmpty()) {
                            displayText = clockinCpName;
                        } else {
                            displayText = remarkPrefix + "\n" + clockinCpName;
                        }
                    } else if (clockinType.equalsIgnoreCase("web")) {
                        String address = clockinAddress;
                        if (address.isEmpty() || address.equalsIgnoreCase("null")) {
                            address = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                        }
                        if (!remarkPrefix.isEmpty()) {
                            displayText = remarkPrefix + "\n" + address;
                        } else {
                            displayText = address;
                        }
                    } else {
                        String address = clockinAddress;
                        if (address.isEmpty() || address.equalsIgnoreCase("null")) {
                            address = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                        }
                        if (!remarkPrefix.isEmpty()) {
                            displayText = remarkPrefix + "\n" + address;
                        } else {
                            displayText = address;
                        }
                    }
                } else if (!clockinTerminalDesc.equalsIgnoreCase("null")) {
                    if (!remarkPrefix.isEmpty()) {
                        displayText = remarkPrefix + "\n" + clockinTerminalDesc;
                    } else {
                        displayText = clockinTerminalDesc;
                    }
                } else {
                    String address = clockinAddress;
                    if (address.isEmpty() || address.equalsIgnoreCase("null")) {
                        address = appPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                    }
                    if (!remarkPrefix.isEmpty()) {
                        displayText = remarkPrefix + "\n" + address;
                    } else {
                        displayText = address;
                    }
                }

                workCodeText.setText(displayText);
            }
        }
    }

    /**
     * Flags a user-triggered refresh in the preferences before handleLocationUnavailable runs. The
     * spinner is switched off straight after that call returns.
     */
    public void reloadLocation() {
        swipeRefresh.setRefreshing(true);
        preferences.edit().putBoolean("islocationrefresh", true).apply();
        handleLocationUnavailable();
        swipeRefresh.setRefreshing(false);
    }

    // Scales the bitmap down so that neither side exceeds maxSize, keeping its aspect ratio
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        float aspectRatio = (float) width / height;
        int newWidth;
        int newHeight;
        if (aspectRatio > 1.0F) {
            newWidth = maxSize;
            newHeight = (int) (maxSize / aspectRatio);
        } else {
            newHeight = maxSize;
            newWidth = (int) (maxSize * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    @Override
    public void onLocationsLoaded(LinkedHashMap<String, Integer> locations, int requestCode) {
        clockingRemarks = locations;
        dialogHelper.setWorkingLocations(locations);
        // Request code 103 shows the out-of-location dialog and 104 shows the working-location
        // picker. Any other code only stores the list.
        if (requestCode == 103) {
            showOutOfLocationDialog();
        } else if (requestCode == 104) {
            selectWorkingLocation();
        }
    }

    public void loadCompanyPhoto() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The key is spelled "commpanyphoto" as stored. Only the literal "null" means
                    // there is no photo, and an empty value goes to the loader path.
                    if (preferences.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
                        // No company photo: show the default logo padded by screen density
                        companyLogoView.setImageResource(R.drawable.logo);
                        companyLogoProgress.setVisibility(View.GONE);
                        double density = context.getResources().getDisplayMetrics().density;
                        // The padding is 50 px per density unit: 0.75 gives 38, 1.0 gives 50, 1.5
                        // gives 75, 2.0 gives 100 and 3.0 gives 150. Any other density keeps 200.
                        int padding = 200;
                        if (density == 0.75) {
                            padding = 38;
                        } else if (context.getResources().getDisplayMetrics().density == 1.0) {
                            padding = 50;
                        } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                            padding = 75;
                        } else if (context.getResources().getDisplayMetrics().density == 2.0) {
                            padding = 100;
                        } else if (context.getResources().getDisplayMetrics().density == 3.0) {
                            padding = 150;
                        } else {
                            double largeDensity = context.getResources().getDisplayMetrics().density;
                            int densityComparison = largeDensity > 4.0 ? 1 : largeDensity == 4.0 ? 0 : -1;
                        }
                        companyLogoView.setPadding(padding, 0, padding, 0);
                    } else {
                        companyLogoProgress.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the logo's layout space while the
                        // progress bar shows.
                        companyLogoView.setVisibility(View.INVISIBLE);
                        // On Android M and later, the photo is fetched with ImageLoadTask when
                        // storage permission is not granted and with PlaceholderImageLoader when
                        // it is. Earlier versions always use PlaceholderImageLoader.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                new ImageLoadTask() {
                                    @Override
                                    protected void onPostExecute(Bitmap bitmap) {
                                        companyLogoProgress.setVisibility(View.GONE);
                                        companyLogoView.setVisibility(View.VISIBLE);
                                        if (bitmap != null) {
                                            companyLogoView.setImageBitmap(bitmap);
                                        }
                                    }
                                }.execute(new String[]{preferences.getString("commpanyphoto", "")});
                            } else {
                                new PlaceholderImageLoader(context)
                                        .loadImage(preferences.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
                            }
                        } else {
                            new PlaceholderImageLoader(context)
                                    .loadImage(preferences.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String debugMessage = "enter " + requestCode;

        switch (requestCode) {

            case 0:
                gpsSuppressed = true;

                checkGpsStatus();
                break;

            case 1:
                settingsRequested = false;

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    stopLocationCheck();
                    resetClockButton();
                    Snackbar.make(rootView, grantedMessage, Snackbar.LENGTH_SHORT).show();
                    refreshGpsButton();
                } else {
                    permissionName = Manifest.permission.ACCESS_FINE_LOCATION;
                    requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;

            case 2:
                // Only a confirmed credential submits the clocking: after a cancel checkInEnabled
                // is still false. photoSubmitted records whether a photo came back with it.
                if (resultCode != Activity.RESULT_OK) {
                    setLoadingVisible(false);
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    clockFrame.setVisibility(View.GONE);
                    cameraCancelled = false;
                    photoSubmitted = false;

                    checkInOut(pendingWorkCode);
                    break;
                }

                setLoadingVisible(true);

                photoSubmitted = true;
                checkInEnabled = true;

                checkInOut(pendingWorkCode);
                break;

            case 3:
                // Returning from the NFC settings: clock by NFC once it is switched on
                NfcAdapter nfcAdapter = ((NfcManager) context.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
                if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                    clockingOption = 2;
                    clockIn();
                }
                break;

            case 100:
                // "workcodeselected" defaults to true. The title then shows the work code as "id -
                // remark", with "0" as the id when none is stored.
                if (preferences.getBoolean("workcodeselected", true)) {
                    selectedWorkCodeId = preferences.getString("workcodeid", "0");
                    String workCodeDisplay = selectedWorkCodeId + " - " + preferences.getString("workcoderemark", "");

                    workCodeTitle.setText(workCodeDisplay);
                    workCodeTitle.setTextColor(getActivity().getResources().getColor(R.color.clickable_blue));
                    workCodeArrowView.setVisibility(View.VISIBLE);
                } else {
                    setLoadingVisible(false);
                }
                break;

            case 200:
                setLoadingVisible(true);

                if (resultCode == Activity.RESULT_OK) {
                    // The clock buttons are disabled before clocking starts so the same result
                    // cannot be submitted twice.
                    setLoading(true);
                    loadingOverlay.setVisibility(View.GONE);
                    actionButton.setClickable(false);
                    actionButton.setEnabled(false);
                    clockFrame.setVisibility(View.GONE);
                    wifiCancelButton.setClickable(false);
                    wifiCancelButton.setEnabled(false);
                    autoClockDone = false;

                    // The photo path comes from the extra
                    // "com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH". data is read without a null
                    // check, so an OK result must carry an Intent.
                    String filePath = data.getStringExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH");
                    loadPhoto(filePath);

                    startClocking2();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Both keys default to true when absent. The first cancel with "cameraskip"
                    // set uses that key up and still clocks without a photo. After that, the first
                    // cancel with "cameraback" set uses that key up and only resets the screen.
                    boolean oktoClock = preferences.getBoolean("cameraskip", true);
                    if (oktoClock) {
                        setLoading(true);
                        preferences.edit().putBoolean("cameraskip", false).apply();
                        loadingOverlay.setVisibility(View.GONE);
                        actionButton.setClickable(false);
                        actionButton.setEnabled(false);
                        autoClockDone = false;
                        clockFrame.setVisibility(View.GONE);
                        wifiCancelButton.setClickable(false);
                        wifiCancelButton.setEnabled(false);
                        startClocking2();
                        loadProfilePhoto();
                    } else {
                        boolean isBack = preferences.getBoolean("cameraback", true);
                        if (isBack) {
                            preferences.edit().putBoolean("cameraback", false).apply();
                            setLoading(false);
                            loadingOverlay.setVisibility(View.GONE);
                            actionButton.setClickable(false);
                            actionButton.setEnabled(false);
                            autoClockDone = false;
                            cameraCancelled = false;
                            clockFrame.setVisibility(View.GONE);
                            wifiCancelButton.setClickable(false);
                            wifiCancelButton.setEnabled(false);
                            setLoadingVisible(false);
                        }
                    }
                }
                break;

            case 300:
                setLoading(false);
                if (resultCode == Activity.RESULT_OK) {
                    checkpointGroupAutoNo = data.getStringExtra("timebeaconautono");
                    checkpointTypeId = data.getStringExtra("timebeacontypeid");
                    beaconCpName = data.getStringExtra("timebeaconname");
                    // -1 is kept as the working location when the scan result carries none.
                    workingLocationId = data.getIntExtra("workinglocationautono", -1);

                    beaconScanPending = true;

                    resetClockButton();

                    checkTemperatureThenLoad();
                } else if (resultCode != 9999) {
                    String errorMsg = appPrefs.getString("msg_clockingbeaconnotfound",
                            context.getResources().getString(com.pelvedor.timetecandroid.R.string.msg_clockingbeaconnotfound));

                    dialogHelper.showChoiceDialog(dialogTitle, Html.fromHtml(errorMsg), new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            checkScanPermission(checkpointGroups);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                        }
                    });
                }
                break;

            case 500:
                setLoading(false);

                if (resultCode == Activity.RESULT_OK) {
                    if (data.getBooleanExtra("nfcscanstatus", false)) {
                        nfcAutoNo = data.getStringExtra("nfcautono");
                        nfcTypeId = data.getStringExtra("nfctypeid");
                        nfcName = data.getStringExtra("nfcname");
                        workingLocationId = data.getIntExtra("workinglocationautono", -1);

                        nfcScanPending = true;

                        resetClockButton();

                        checkTemperatureThenLoad();
                    } else {
                        String infoMsg = nfcCheckpointIncorrectMessage;
                        dialogHelper.showChoiceDialog(dialogTitle, Html.fromHtml(infoMsg), new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                showCheckpointGroups(checkpointGroups);
                            }

                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                            }
                        });
                    }
                }
                break;

            case 600:
                setLoading(false);

                if (resultCode == Activity.RESULT_OK) {
                    // These flags make the next screen reload its location and photo before the
                    // switch to screen 0.
                    preferences.edit().putBoolean("islocationrefresh", true).apply();
                    preferences.edit().putBoolean("isphotochange", true).apply();

                    ((MainActivity) getActivity()).switchScreen(0, 0);
                }
                break;
            case 720:

                if (resultCode == Activity.RESULT_OK) {
                    attachmentPicker.onResult(data, true);
                }
        }
    }

    // Attachments may not exceed 10 MB in total
    public void checkAttachmentSize(String filePath) {
        if (filePath != null && !filePath.equals("")) {
            // Sizes are decimal: bytes divided by 1000 for KB, then by 1000 again for MB. A
            // 2,500,000-byte file gives 2500 KB and 2.5 MB.
            double newFileSize = Double.parseDouble(String.valueOf(new File(filePath).length() / 1000f));
            double newFileSizeInMB = newFileSize / 1000;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            double noAttachmentSize = 0;
            // The file is refused when it alone, or the stored attachment size plus it, is over 10
            // MB. With 7.5 MB stored, a 3 MB file gives 10.5 and is refused, and nothing is
            // stored.
            if (newFileSizeInMB > 10 || attachmentSizeInMB + newFileSizeInMB > 10) {
                dialogHelper.showConfirmDialog(appPrefs.getString("alert",
                        getResources().getString(com.pelvedor.timetecandroid.R.string.alert)),
                        appPrefs.getString("msg_filesizeexceed",
                                getResources().getString(com.pelvedor.timetecandroid.R.string.msg_filesizeexceed)),
                        ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
            } else {
                if (filePath != null && !filePath.equals("")) {
                    Uri resultUri = Uri.fromFile(new File(filePath));
                    attachmentPath2 = String.valueOf(filePath);
                }
                // An empty path counts as zero bytes. The size is read again from the file now
                // held in attachmentPath2.
                double attachmentSize = !attachmentPath2.equals("")
                        ? 0 + Double.parseDouble(String.valueOf(new File(attachmentPath2).length() / 1000f))
                        : noAttachmentSize;

                newFileSizeInMB = attachmentSize / 1000;
                String madeSizeMB = decimalFormat.format(newFileSizeInMB) + " MB";
                // attachmentSizeInMB is replaced with this one file's size. It is not added to the
                // previous value.
                attachmentSizeInMB = newFileSizeInMB;
                String sizeText = String.valueOf(newFileSizeInMB);
                if (filePath != null && !filePath.equals("")) {
                    // The file name is the part after the last '/'. If the path has no '/',
                    // lastIndexOf returns -1 and the whole path is used.
                    String cutFileNamefromPath = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
                    attachmentFileName = cutFileNamefromPath;
                    // A name with no '.' gets the whole name as its extension, because lastIndexOf
                    // returns -1.
                    String extension = cutFileNamefromPath.substring(cutFileNamefromPath.lastIndexOf(".") + 1);

                    if (attachmentFileName != null) {
                        // Names over 20 characters show the first 20, then "...", then the
                        // extension. For example, "a_very_long_attachment_name.pdf" is shown as
                        // "a_very_long_attachme...pdf".
                        if (attachmentFileName.length() > 20) {
                            dialogHelper.setAttachmentName(attachmentFileName.substring(0, 20) + "..." + extension);
                        } else {
                            dialogHelper.setAttachmentName(attachmentFileName);
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clocking, container, false);

        setupFragment();

        // -1 means no position is selected each time the view is created.
        preferences.edit().putInt("selectedposition", -1).apply();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refresh runs are removed so none fires after the fragment is destroyed.
        handler.removeCallbacks(refreshTask);

        if (locationServiceIntent != null) {
            getActivity().stopService(locationServiceIntent);
        }

        // unregisterReceiver throws if bluetoothReceiver was never registered on this context, so
        // registration must happen before destruction.
        context.unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is read again from permissionName rather than from grantResults.
        // permissionName must therefore name the permission that was just requested.
        permissionResult = ContextCompat.checkSelfPermission(getActivity(), permissionName);

        // Each text comes from appPrefs first and falls back to the bundled string resource.
        deniedMessage = appPrefs.getString("permission_denied",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_denied));
        notGrantedMessage = appPrefs.getString("permission_notgranted",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_notgranted));
        grantedMessage = appPrefs.getString("permission_granted",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_granted));
        neverAskAgainMessage = appPrefs.getString("permission_neveraskagain_location",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_neveraskagain_location));
        // The stored text can hold a backslash followed by 'n' as two characters. The regex
        // matches that pair, and the replacement turns it into a real line break.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
        String askAgainMessage = appPrefs.getString("permission_askagain_location",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_askagain_location));
        String grantAccessText = appPrefs.getString("permission_grant",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_grant));
        permissionDetail = appPrefs.getString("permission_turnon",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_turnon));
        confirmText = appPrefs.getString("permission_confirm",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_confirm));
        detailsText = appPrefs.getString("details",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_details));
        undoText = appPrefs.getString("undo",
                getResources().getString(com.pelvedor.timetecandroid.R.string.permission_undo));

        //If permission is not granted
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            // This is false when the user has chosen not to be asked again. In that case the only
            // way forward is the system settings, reached through the snackbar action.
            if (!shouldShowRequestPermissionRationale(permissionName)) {
                if (requestCode == 1) {
                    showPermissionRationale(neverAskAgainMessage, permissionDetail, "neveraskagain");
                } else {
                    snackbar = Snackbar.make(rootView, notGrantedMessage,
                            Snackbar.LENGTH_INDEFINITE);

                    snackbar.setAction(detailsText,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    settingsRequested = true;

                                    showPermissionRationale(neverAskAgainMessage, permissionDetail, "neveraskagain");
                                }
                            });

                    snackbar.show();

                    // The callback is added after show(), so it runs for this snackbar. onShown
                    // posts a dismiss after 1500 ms even though the length is indefinite.
                    snackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // settingsRequested is set only by the Details action. If the snackbar
                            // closes any other way, a denied camera or storage permission still
                            // leads to the camera.
                            if (!settingsRequested) {
                                if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA) ||
                                        permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    openCamera();
                                }
                            }
                        }

                        @Override
                        public void onShown(Snackbar shownSnackbar) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // This uses the field, not the callback argument. It dismisses
                                    // whichever snackbar the field holds 1500 ms later.
                                    ClockingFragment.this.snackbar.dismiss();
                                }
                            }, 1500);
                        }
                    });
                }
            } else {
                // Explain why the permission is needed and ask again
                showPermissionRationale(askAgainMessage, grantAccessText, "askagain");

                if (permissionName.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    stopLocationCheck();
                    refreshGpsButton();
                }
            }
        } else {
            // Permission has already been granted
            Snackbar snackbar = Snackbar.make(rootView, grantedMessage, Snackbar.LENGTH_SHORT);
            snackbar.show();

            if (permissionName.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                stopLocationCheck();
                refreshGpsButton();
            } else {
                checkCameraPermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The clock-in info is refreshed 1500 ms after every resume, not straight away.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshClockInInfo();
            }
        }, 1500);
    }

    public void checkLocationServices(int optionSelected) {
        clockingOption = optionSelected;

        // Clocking requires Bluetooth LE hardware. Without it only an explanation is shown.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LocationManager locationManager = (LocationManager)
                    getActivity().getSystemService(Context.LOCATION_SERVICE);

            // The location mode is examined only when the GPS provider is off. With GPS on, the
            // flow moves straight to the Bluetooth check.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                preferences.edit().putBoolean("isgpsenabled", false).apply();
                boolean locationEnabled = false, usingGPS = true;
                int locationModeResult = Settings.Secure.LOCATION_MODE_OFF;

                // From KitKat the location mode is read. Anything other than high accuracy counts
                // as not using GPS, and a missing setting is treated as off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        locationModeResult = Settings.Secure.getInt(context.getContentResolver(),
                                Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        String errorMsg = e.getLocalizedMessage();
                        locationModeResult = Settings.Secure.LOCATION_MODE_OFF;
                    }

                    if (locationModeResult == Settings.Secure.LOCATION_MODE_OFF) {
                        usingGPS = false;
                    } else {
                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                        locationEnabled = true;

                        if (locationModeResult != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                            usingGPS = false;
                        }
                    }
                }
                else {
                    String allowedProviders = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                    if (TextUtils.isEmpty(allowedProviders)) {
                        usingGPS = false;
                    } else {
                        preferences.edit().putBoolean("isgpsenabled", true).apply();
                        locationEnabled = true;

                        // Before KitKat the allowed-providers string must equal "network,gps",
                        // ignoring case. Any other text, including "gps,network", counts as not
                        // using GPS.
                        if (!allowedProviders.equalsIgnoreCase("network,gps")) {
                            usingGPS = false;
                        }
                    }
                }

                if (!locationEnabled) {
                    String errorMsg = gpsOffMessage;
                    dialogHelper.showTypedChoiceDialog(gpsDialogTitle, errorMsg, ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            forceLocationRefresh = false;
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 0 brings the user back to case 0 of onActivityResult,
                            // which checks GPS again.
                            startActivityForResult(callGPSSettingIntent, 0);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                            forceLocationRefresh = true;
                            refreshGpsButton();
                            resetClockState();
                        }
                    });
                } else if (!usingGPS) {
                    String title = locationDialogTitle;
                    String errorMsg = improveAccuracyMessage;
                    String okMsg = positiveButtonText;
                    String cancelMsg = negativeButtonText;

                    dialogHelper.showCustomDialog(title, errorMsg, okMsg, cancelMsg, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                            forceLocationRefresh = true;
                            refreshGpsButton();
                            resetClockState();
                        }
                    });
                } else if (locationHelper.currentLocation == null) {
                    dialogHelper.showAlertDialog(locationDialogTitle, appPrefs.getString("detectlocationfailed",
                            getResources().getString(com.pelvedor.timetecandroid.R.string.detectlocationfailed)));
                }
            } else if (Build.VERSION.SDK_INT >= 23) {
                // From API 23, clocking needs fine location permission to be granted. Without it
                // this branch shows nothing.
                if (ContextCompat.checkSelfPermission(
                        getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED) {
                    if (isBluetoothEnabled()) {
                        clockIn();
                    } else {
                        String errorMsg = bluetoothOffMessage + ".";
                        dialogHelper.showTypedChoiceDialog(bluetoothDialogTitle, errorMsg, ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                // Request code 400 is used when returning from the Bluetooth
                                // settings.
                                startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 400);
                            }

                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                            }
                        });
                    }
                }
            } else {
                if (isBluetoothEnabled()) {
                    clockIn();
                } else {
                    String errorMsg = bluetoothOffMessage + ".";
                    dialogHelper.showTypedChoiceDialog(bluetoothDialogTitle, errorMsg, ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), 400);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                        }
                    });
                }
            }
        } else {
            String errorMsg = appPrefs.getString("blenotsupport_user", getResources().getString(com.pelvedor.timetecandroid.R.string.blenotsupport_user));

            dialogHelper.showConfirmDialog(dialogTitle, errorMsg, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                }
            });
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The mock flag is updated before the map check, so it tracks every fix even while
        // googleMap is null.
        if (Build.VERSION.SDK_INT >= 18) {
            isMockLocation = location.isFromMockProvider();
        } else {
            // Before API 18 the global mock-location setting is used. Any value other than "0"
            // counts as mock.
            isMockLocation = !Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
        }

        if (googleMap == null) {
            return;
        }

        awaitingFirstFix = false;
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();

        // Fall back to the last stored position when the fix is empty
        if (currentLatitude == 0.0 && currentLongitude == 0.0) {
            currentLatitude = Double.parseDouble(preferences.getString("current_lat", "0.0000"));
            currentLongitude = Double.parseDouble(preferences.getString("current_lng", "0.0000"));

            if (currentLatitude == 0.0 && currentLongitude == 0.0) {
                return;
            }
        }

        String debug = "lat - " + currentLatitude + ", lng - " + currentLongitude;

        if (locationServiceIntent != null) {
            getActivity().stopService(locationServiceIntent);
        }

        // The raw fix is what gets stored, not the fallback coordinates used above.
        preferences.edit().putString("current_lat", String.valueOf(location.getLatitude())).apply();
        preferences.edit().putString("current_lng", String.valueOf(location.getLongitude())).apply();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if ((isGPSEnabled || isNetworkEnabled) && currentLatitude != 0d && currentLongitude != 0d) {
            // The listener is removed after the first usable fix. Later movement does not update
            // currentLocation until the listener is set again.
            googleMap.setOnMyLocationChangeListener(null);
            locationHelper.currentLocation = new LatLng(currentLatitude, currentLongitude);

            if (preferences.getBoolean("islocationdisplay", true) && !preferences.getString("locationdisplay", "").isEmpty()) {
                preferences.edit().putBoolean("islocationdisplay", false).apply();
                locationTextView.setText(preferences.getString("locationdisplay", ""));
            }

            // forceLocationRefresh is set when the user declines to turn location on or raise its
            // accuracy. The default address is then shown dimmed instead of the detected one.
            if (!forceLocationRefresh) {
                locationTextView.setText(locationHelper.getAddressText(false));
                currentLocationLayout.setAlpha(1f);
            } else {
                locationTextView.setText(defaultAddress);
                currentLocationLayout.setAlpha(.5f);
            }

            final Boolean isRefresh = preferences.getBoolean("islocationrefresh", true);
            // Verification starts here only once hasLocationInit is true and islocationrefresh is
            // false. The pending flags are cleared first so one scan or camera result leads to one
            // verification.
            if ((cameraPending || beaconScanPending || nfcScanPending || isWifiCheckpointMatched)
                    && hasLocationInit && !isRefresh) {
                cameraPending = false;
                beaconScanPending = false;
                nfcScanPending = false;
                isWifiCheckpointMatched = false;

                verifyAuthentication(selectedWorkCodeId);
            }
        }
    }

    @Override
    public void onFileSelected(final String filePath, boolean fromCamera) {
        // Null or empty paths are dropped before any size check.
        if (filePath != null && !filePath.isEmpty()) {
            checkAttachmentSize(filePath);
        }
    }

    public void handleClockResult(int clockStatus) {
        // Both overlays are hidden before any follow-up dialogHelper or location load starts.
        loadingOverlay.setVisibility(View.GONE);
        clockFrame.setVisibility(View.GONE);
        // The location index googleMap is dropped so the next load rebuilds it from scratch.
        clockingRemarks = null;
        // With all working locations off, the result is handled here instead of loading locations
        if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
            attendanceHelper.loadWorkingLocations(listener, clockStatus);
        } else {
            switch (clockStatus) {
                case 103:
                    showOutOfLocationDialog();
                    break;
                case 104:
                    checkTemperatureThenLoad();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the method and clocks in straight away, without the NFC or Wi-Fi checks that the
     * checkXAndProceed methods run first.
     */
    public void setRequestCode(int requestCode) {
        clockingOption = requestCode;
        clockIn();
    }

    /**
     * Requires an attached activity and rootView to be set, since both are dereferenced here.
     * listener must be assigned before any location load uses it.
     */
    public void setupFragment() {
        listener = this;
        // The application context is kept so that later system-service and settings lookups are
        // not tied to the activity instance.
        context = getActivity().getApplicationContext();

        locationHelper = new ClockingHelper(getActivity());

        attendanceHelper = new WorkingLocationLoader(context, getActivity());

        imageStore = new MediaUtils();

        photoTransfer = S3Provider.getTransferUtility(context);
        clockingUploads = new ArrayList<>();
        attachmentTransfer = S3Provider.getTransferUtility(context);
        attachmentUploads = new ArrayList<>();

        // Attachment picker

        attachmentPicker = new AttachmentPicker(getActivity(), this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationPermission = Manifest.permission.ACCESS_FINE_LOCATION;
            requestLocationPermission(locationPermission);
        }
        initPreferences();
        loadStrings();
        bindClockingViews(rootView);
        setupCarousel();
        // The time offset is set up only on the first call. Later calls reuse the same calendar
        // and only reset locale and time.
        if (calendar == null) {
            initTimeOffset();
        }
        resetLocaleAndTime();
        // Cleared last, so a reinitialize request raised elsewhere is consumed only after setup
        // has finished.
        shouldReinitialize = false;
    }

    public void checkGpsStatus() {
        if (getActivity() != null) {
            // This runs on the UI thread because every branch may show a dialogHelper.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean gpsEnabled = false;
                    boolean highAccuracyEnabled = false;
                    int locationMode = 0;

                    // The flag is cleared first and set true only when location is found to be on.
                    // The low-accuracy branch below clears it again, so it ends true only for a
                    // usable high-accuracy mode.
                    preferences.edit().putBoolean("isgpsenabled", false).apply();

                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        try {
                            // If the setting is missing, locationMode stays 0, the same value as
                            // LOCATION_MODE_OFF, so the device is treated as having location off.
                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            e.getLocalizedMessage();
                        }

                        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                            gpsEnabled = false;
                            highAccuracyEnabled = false;
                        } else {
                            preferences.edit().putBoolean("isgpsenabled", true).apply();
                            gpsEnabled = true;
                            if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                highAccuracyEnabled = true;
                            } else {
                                highAccuracyEnabled = false;
                            }
                        }
                    } else {
                        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (TextUtils.isEmpty((locationProviders))) {
                            gpsEnabled = false;
                            highAccuracyEnabled = false;
                        } else {
                            preferences.edit().putBoolean("isgpsenabled", true).apply();
                            gpsEnabled = true;
                            // Only the exact list "network,gps" counts as high accuracy (case
                            // ignored). Any other order, or a single provider, counts as low
                            // accuracy.
                            if (locationProviders.equalsIgnoreCase("network,gps")) {
                                highAccuracyEnabled = true;
                            } else {
                                highAccuracyEnabled = false;
                            }
                        }
                    }

                    //Do not show gps dialogHelper when permission not allow
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                        if (!gpsEnabled) {
                            if (preferences.getBoolean("gpslocation", true)) {
                                dialogHelper.showConfirmDialog(gpsTitle, gpsMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        gpsCheckPending = false;
                                        // Request code 0 marks a return from the location settings
                                        // screen. gpsCheckPending is cleared before leaving the
                                        // app.
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        refreshGpsButton();
                                        resetClockState();
                                    }
                                });
                            } else {//group location
                                // In group-location mode, "0" in GPSlocationgroupAutoNo always
                                // shows the enable-GPS prompt, whichever method is selected.
                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                    dialogHelper.showConfirmDialog(gpsEnableTitle, gpsEnableMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            gpsCheckPending = false;
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialogHelper.dismiss();
                                            refreshGpsButton();
                                            resetClockState();
                                        }
                                    });
                                } else {

                                    // This branch is only reached when "gpslocation" is false, so
                                    // the first test is always true here. The choice between the
                                    // two dialogs therefore depends only on whether NFC or Wi-Fi
                                    // is the selected method.
                                    if (!preferences.getBoolean("gpslocation", true) && (CarouselFragment.nfcSelected || CarouselFragment.wifiSelected)) {
                                        dialogHelper.showConfirmDialog(gpsEnableTitle, gpsEnableMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                gpsCheckPending = false;
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                refreshGpsButton();
                                                resetClockState();
                                            }
                                        });
                                    } else {
                                        dialogHelper.showConfirmDialog(gpsTitle, gpsMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                gpsCheckPending = false;
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                refreshGpsButton();
                                                resetClockState();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        else if (!highAccuracyEnabled && !ignoreLowAccuracy) {
                            preferences.edit().putBoolean("isgpsenabled", false).apply();
                            dialogHelper.showCustomDialog(gpsEnableTitle, lowAccuracyMessage, goToSettingsText, notNowText, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    // Unlike the GPS-off prompts, this path leaves gpsCheckPending
                                    // unchanged.
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    resetClockState();
                                }
                            });

                        }
                        else resetClockState();
                    }
                }
            });
        }
    }

    /**
     * Opens the document picker for image types. The result comes back under request code 720.
     */
    public void requestLocationPermission() {
        startActivityForResult(attachmentPicker.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, true), 720);
    }

    /**
     * The method is stored first so that clockIn(), whether called now or after returning from
     * settings, uses it.
     */
    public void checkNfcAndProceed(int clockingOption) {
        this.clockingOption = clockingOption;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);

        //Show NFC not supported dialogHelper.
        if (adapter == null) {
            dialogHelper.showMessageDialog(errorTitle, nfcUnsupportedMessage, ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                }
            });
        } else if (!adapter.isEnabled()) {
            dialogHelper.showConfirmDialog(nfcDisabledTitle, nfcDisabledMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // NFC and Wi-Fi settings share request code 3.
                    startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 3);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else {
            clockIn();
        }
    }

    public void checkWifiAndProceed(int clockingOption) {
        this.clockingOption = clockingOption;

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // When Wi-Fi is off, the user is offered the Wi-Fi settings screen and no clock-in is
        // attempted.
        if (!manager.isWifiEnabled()) {
            dialogHelper.showConfirmDialog(wifiDisabledTitle, wifiDisabledMessage, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (!((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            // The localized text stored in appPrefs is used when present. Otherwise the
            // bundled string resource is the fallback.
            String message = appPrefs.getString("wifinotconnected", getResources().getString(R.string.wifinotconnected));
            dialogHelper.showMessageDialog(errorTitle, message, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                }
            });
        } else {
            WifiManager wifiManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // Clocking in only happens once the Wi-Fi association has fully completed. In any
            // other state the method returns with no dialogHelper and no clock-in.
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();
                int ip = wifiInfo.getIpAddress();
                String ipAddress = String.format("%d.%d.%d.%d",
                        (ip & 0xff),
                        (ip >> 8 & 0xff),
                        (ip >> 16 & 0xff),
                        (ip >> 24 & 0xff));
                // The SSID and BSSID are stored in fields before clockIn() so the clock-in step
                // can read the network that was current at this moment.
                wifiSsid = ssid;
                wifiBssid = bssid;

                clockIn();
            }
        }
    }



    private class FirstUploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String mess = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

        }
    }

    private class SecondUploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String mess = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

        }
    }

    private class PhotoUploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            String mess = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

        }
    }



    class ClockingPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        float currentScale, largeScale, smallScale, scaleDelta;

        ClockingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the tag the child fragment for a page is looked up by, for example
         * "android:switcher:5:3" for pager id 5 and position 3.
         */
        private String getPageTag(int position) {
            return "android:switcher:" + carouselPager.getId() + ":" + position;
        }

        private CarouselLinearLayout getClockingLayout(int position) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(position));
            View fragmentView = fragment.getView();
            LinearLayout baseLayout = (LinearLayout) fragmentView.findViewById(R.id.cll_clocking);
            return (CarouselLinearLayout) baseLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            isPageScrolled = true;
            if (positionOffset >= 0F && positionOffset <= 1F) {
                // A neighbour page may not have been created yet, so the tag lookup finds no
                // fragment. The exception is caught so that the pages that do exist are still
                // scaled.
                try {
                    CarouselLinearLayout current = getClockingLayout(position);
                    CarouselLinearLayout next = getClockingLayout(position + 1);
                    CarouselLinearLayout prev = getClockingLayout(position - 1);
                    current.setScaleBoth(largeScale - scaleDelta * positionOffset);
                    next.setScaleBoth(smallScale + scaleDelta * positionOffset);
                    prev.setScaleBoth(smallScale + scaleDelta * positionOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            try {
                LinearLayout currentLayout, nextLayout, prevLayout;
                ImageView ivCurrentScreen, ivPrevScreen, ivNextScreen;
                currentLayout = getClockingLayout(position);
                nextLayout = getClockingLayout(position + 1);
                prevLayout = getClockingLayout(position - 1);

                ivCurrentScreen = (ImageView) currentLayout.findViewById(R.id.iv_clocking_pager);
                ivPrevScreen = (ImageView) prevLayout.findViewById(R.id.iv_clocking_pager);
                ivNextScreen = (ImageView) nextLayout.findViewById(R.id.iv_clocking_pager);

                // The order is fixed as beacon, fingerprint, NFC, Wi-Fi, and the previous and next
                // icons wrap around, so beacon's previous page is Wi-Fi. Each branch sets exactly
                // one of the static selected flags to true. The clockingIcons array uses the same
                // index order.
                if (position % carouselItemCount == 0) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.beaconSelected = true;
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_beacon);
                    ivNextScreen.setImageResource(R.drawable.clocking_fingerprint_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_wifi_grayscale);

                } else if (position % carouselItemCount == 1) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.fingerprintSelected = true;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_fingerprint);
                    ivNextScreen.setImageResource(R.drawable.clocking_nfc_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_beacon_grayscale);

                } else if (position % carouselItemCount == 2) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.nfcSelected = true;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_nfc);
                    ivNextScreen.setImageResource(R.drawable.clocking_wifi_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_fingerprint_grayscale);

                } else if (position % carouselItemCount == 3) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi};
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.wifiSelected = true;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_wifi);
                    ivNextScreen.setImageResource(R.drawable.clocking_beacon_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_nfc_grayscale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Reports carouselItemCount * 1000 pages so the carousel can be swiped for a long way in either
         * direction. With 4 methods that is 4000 pages, and page 4001 maps back to method 1.
         */
        @Override
        public int getCount() {
            int total = 0;
            try {
                total = carouselItemCount * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return total;
        }

        /**
         * Scales depend on screen height: below 1000 px they are 0.6/0.4, otherwise 0.8/0.6.
         * Either way scaleDelta is 0.2.
         */
        @Override
        public Fragment getItem(int position) {
            if (displayMetrics.heightPixels < 1000) {
                largeScale = (float) 0.6;
                smallScale = (float) 0.4;
            } else {
                largeScale = (float) 0.8;
                smallScale = (float) 0.6;
            }

            scaleDelta = largeScale - smallScale;
            try {
                // Only the page at carouselPosition is built at full size. Every other page starts
                // small and grows as it scrolls into the centre.
                if (position == carouselPosition) {
                    currentScale = largeScale;
                } else {
                    currentScale = smallScale;
                }
                // The pager position is folded into a method index before the page is built. For
                // example, position 2003 with 4 methods gives index 3.
                position = position % carouselItemCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carouselFragment.newInstance(getContext(), position, currentScale);
        }
    }
}
