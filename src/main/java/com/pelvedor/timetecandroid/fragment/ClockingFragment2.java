package com.pelvedor.timetecandroid.fragment;

import com.google.gson.Gson;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.pelvedor.timetecandroid.object.LocationService;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import org.json.JSONException;
import org.json.JSONObject;
import android.location.Location;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.google.android.gms.maps.SupportMapFragment;
import org.json.JSONArray;
import android.content.IntentFilter;
import android.view.ViewGroup;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import com.pelvedor.timetecandroid.DetailsViewActivity;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.SelectableItem;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import java.io.FileInputStream;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import java.io.File;
import android.widget.EditText;
import com.pelvedor.timetecandroid.CameraActivity;
import java.util.Date;
import android.text.Spanned;
import app.storage.S3Provider;
import com.pelvedor.timetecandroid.object.FilePathResolver;
import com.pelvedor.timetecandroid.util.CloudRecordSaver;
import java.util.HashMap;
import java.util.Map;
import android.os.SystemClock;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import com.pelvedor.timetecandroid.BeaconScanActivity;
import com.pelvedor.timetecandroid.NfcScanActivity;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import java.util.Locale;
import com.pelvedor.timetecandroid.object.CarouselLinearLayout;
import com.google.android.gms.maps.model.LatLng;

public class ClockingFragment2 extends Fragment implements GoogleMap.OnMyLocationChangeListener, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    /**
     * Six fixed bytes shared by every instance.
     */
    private static final byte[] DEFAULT_KEY_BYTES = {1, 2, 3, 4, 5, 6};
    /**
     * Static, so the value is shared by every instance and outlives this fragment.
     */
    public static boolean isFirstLaunch = false;
    /**
     * Static flag shared across instances. The location checks below reset it to false whenever
     * they stop at a dialog.
     */
    public static boolean cameraBusy = false;
    private static String cachedAppTag = null;
    private String languageCode;
    private String amText;
    private String companyCode2;
    private String gpsDialogTitle;
    private TransferUtility transferUtility;
    private String pmText;
    private TransferUtility downloadUtility;
    private String locationDialogTitle;
    private List<TransferObserver> uploadObservers;
    private String geolocationRequestText;
    private ViewPager clockingPager;
    private List<TransferObserver> downloadObservers;
    private Runnable pendingRemark;
    private int completedUploads;
    private String fullName;
    private int pageCount;
    private Bitmap resizedBitmap;
    private String storedPassword;
    private Bitmap attachmentBitmap;
    private String switchGpsMessage;
    private int currentPage;
    private Uri attachmentUri;
    private String companyUserId;
    private DisplayMetrics displayMetrics;
    private String attachmentName;
    private String improveAccuracyMessage;
    private String permissionRationaleMessage;
    private String deviceId;
    private String bluetoothDialogTitle;
    private TransferUtility photoUploader;
    private String selectClockingTypeLabel;
    private List<TransferObserver> photoObservers;
    private KeyguardManager keyguardManager;
    private String successText;
    private String wifiCheckpointName;
    private String cancelButtonText;
    private String wifiCheckpointAutoNo;
    private TextView ampmView;
    private String prefsName;
    private String msgRadiusNotAssigned;
    private TextView clockingTitleView;
    private String clockingAttentionMessage;
    private String clockedOutText;
    private String clockedInText;
    private ArrayList<Checkpoint> checkpointList;
    private String bluetoothDialogMessage;
    private String geolocationUnavailableText;
    private String companyUserId2;
    private String username;
    private AVLoadingIndicatorView loadingIndicator;
    private String mockLocationMessage;
    private int clockingMode;
    private RelativeLayout userClockingPage;
    private String outOfAreaTitle;
    private ImageView userPhotoView;
    private String nfcDialogTitle;
    private ImageView altPhotoImageView;
    private String locationFailMessage;
    private ProgressBar altPhotoProgress;
    private String timeoutMessageText;
    private ProgressBar companyLogoProgress;
    private String permissionGrantedMessage;
    private String attachmentStoredName;
    private SwipeRefreshLayout refreshLayout;
    private TextView ampmView2;
    private String gpsMessage;
    private String clockingErrorMessage;
    private LinearLayout currentLocationLayout;
    private TextView dateView2;
    private String beaconNotAssignedMessage;
    private TextView addressView;
    private TextView timeView2;
    private String wifiBssid;
    private WorkingLocationLoader.LocationListCallback locationListCallback;
    private TextView workCodeView;
    private TextView altNameView;
    private Calendar calendar;
    private TextView dateView;
    private String wifiSsid;
    private ImageView altCompanyLogo;
    private Runnable pendingTask;
    private TextView timeView;
    private String amText2;
    private ProgressBar loadingBar;
    private Handler handler;
    private TextView checkTypeView;
    private String pmText2;
    private View rootView;
    private String timeoutTitleText;
    private String gpsErrorMessage;
    private Context context;
    private ImageView companyLogoView;
    private String permissionRationaleTitle;
    private SharedPreferences prefs;
    private String ignoreLabel;
    private ImageView photoImageView2;
    private SharedPreferences settingsPrefs;
    private String settingLabel;
    private MediaUtils imageSaver;
    private ImageView headerIcon;
    private LocalizedDateFormatter configStore;
    private String username2;
    private Bitmap largeBitmap;
    private FrameLayout loadingLayout;
    private ClockingRemarkDialog dialogHelper;
    private String userId;
    private String pendingPermission;
    private Button gpsCancelButton;
    private ServerConnector apiClient;
    private String clockingText;
    private String permissionNotGrantedMessage;
    private ClockingHelper attendanceHelper;
    private String prefix;
    private String wifiOffMessage;
    private String clockingPhotoName;
    private String permissionDeniedMessage;
    private MediaPlayer beepPlayer;
    private String profilePhotoUrl;
    private String detailsLabel;
    private String clockInTitle;
    private Vibrator vibrator;
    private String clockOutTitle;
    private String neverAskAgainMessage;
    private String breakInTitle;
    private AttachmentPicker permissionHelper;
    private String breakOutTitle;
    private String permissionMessageKey;
    private String remarkTitle;
    private CountDownTimer timer;
    private String remarkHint;
    private String permissionConfirmLabel;
    private String submitLabel;
    private LinkedHashMap<String, Integer> gpsOptions;
    private String retryLabel;
    private String undoLabel;
    private String okLabel;
    private WorkingLocationLoader beaconScanner;
    private String noInternetMessage;
    private int checkInChannel;
    private FrameLayout progressLayout;
    private String timeoutMessage;
    private String serverErrorMessage;
    private Snackbar gpsSnackbar;
    private Button bluetoothOffBtn;
    private String loadingMessage;
    private String settingsLabel;
    private int locationRequestCode;
    private String photoPath;
    private String photoFileName;
    private GoogleMap googleMap;
    private int cameraPermissionState;
    private String attachmentPath;
    private Intent locationServiceIntent;
    /**
     * -1 means no item has been selected yet.
     */
    public int selectedIndex = -1;
    private int clockingTypeValue = -1;
    private boolean isAlternateView = false;
    private boolean gpsEnabledFlag = true;
    private boolean cameraEnabledFlag = true;
    private boolean awaitingSettingsResult = false;
    private boolean autoLocation = true;
    private boolean cameraCaptured = false;
    private boolean gpsWaiting = false;
    private boolean gpsRetrying = false;
    private boolean clockInSuccess = false;
    private boolean gpsClocking = false;
    private boolean networkEnabled = false;
    private boolean dialogShown = false;
    private boolean checkpointClocking = false;
    /**
     * Mode numbers for clocking: 0 normal, 2 checkpoint auto, 4 checkpoint manual, 5 save. These
     * are plain instance ints, not constants.
     */
    private int MODE_NORMAL = 0;
    private int MODE_CHECKPOINT_AUTO = 2;
    private int MODE_CHECKPOINT_MANUAL = 4;
    private int MODE_SAVE = 5;
    private int checkType = 0;
    private int idleTickCount = 0;
    private double currentLatitude = 0.0;
    /**
     * "-1" is the string used when no work code is chosen.
     */
    private String selectedWorkCodeId = "-1";
    private boolean hasGpsFix = false;
    private boolean hasLoadedLocation = false;
    private boolean allowCheckIn = true;
    private boolean checkGps = false;
    private boolean bleRequested = false;
    private CarouselFragment clockingPageFactory = new CarouselFragment();
    private boolean hasPendingWorkCode = false;
    private boolean cameraFrontFlag = false;
    private boolean hasReceivedCoordinates = false;
    private List<LocationArea> gpsLocations = new ArrayList<>();
    private int nearestZoneIndex = 0;
    private boolean isLoaded = false;
    private boolean isAltViewDisplayed = false;
    private boolean isFingerprintFetch = false;
    private boolean isConfirm = false;
    private String eventId = "";
    private double minDistance = 0.0;
    private String latitudeText = "";
    private String longitudeText = "";
    private String timeZoneId = "";

    // Shows the loading indicator while Bluetooth is turning on and hides it once it is on
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() can be null for an intent with no action, and this call would then
            // throw.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        setLoadingVisible(false);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        setLoadingVisible(true);
                        break;
                }
            }
        }
    };
    private String mobileId, nfcAutoNo, nfcTypeId, nfcName, checkpointGroupAutoNo, checkpointTypeId, beaconCpName;

    private boolean gpsPrompted = false;
    private Bitmap currentBitmap;
    private boolean checkCamera = false;
    private String errorTitle, geolocationRequestFailText;
    private String confirmButtonText,pendingWorkCode,originalPhotoFileName;
    private int clockingType = -1;
    private boolean gpsRequired = false;

    private boolean approvalMode = false;
    private String remarksText = "";
    private String md5Password;
    private String attachmentData = "";

    private int retryCount = 0;
    private boolean isGpsCancelled = false;
    private String clockInText;
    private String clockOutText;
    private String otInText;
    private String breakOutText;
    private String resumeInText;
    private String otOutText;
    private WorkingLocationLoader.LocationListCallback listener;
    // dialog helper

    private String nfcUnsupportedMessage, geolocationRejectText, nfcTurnOnMessage, nfcNotAssignedText, msgNfcCheckpointIncorrect, wifiOffTitle, noClockingText, msgEnterBodyTemperature, gpsNotAssignedMessage;

    private boolean isAttnItemSelected = false;

    private String am, pm;
    private Button clockButton2;
    private ArrayList<Checkpoint> locationItems;
    private int pendingCount = 0;
    private TextView clockingTypeTitle, subtitleView;
    private ImageView arrowIcon, clockingTypeResetIcon, workCodeResetIcon;
    private String extraText;
    private String attachmentFileName = "";
    private String attachmentResizedData = "";
    private TextView altFullNameView;
    private TextView supervisorNameView;
    private TextView addressText;
    private String checkpointGroupCode;
	private boolean statusFlag = false;
    private static String pendingAction = null;

    private String param1;
    private String param2;
    public int selectedPosition = -1;
    private String userName;
    private String remarkText;
    private String hexAttachment;
    private boolean firstLoad = true;
    private boolean isSubmitting = false;
    private String cameraType;
    private String cameraPermission;
    private int pendingRetries = 0;
    private TextView clockView;
    private TextView infoView, labelView;
    private ImageView imageView;
    private Runnable runnable;
    private int counter = 0;
    private String infoText, labelText, noteText;
    private int savedPosition;
    private String offlineTitle;
    private String offlineMessage;
    private String photoUrl;
    private String dialogTitle1;
    private String dialogMessage1;
    public int workCodePosition = -1;
    private int workIndex = 0;
    private boolean animationFlag = false;
    private String attachmentName2 = "";
    private String attachmentFileName2 = "";
    private CountDownTimer countDownTimer;
    private String warningMessage;
    private String restrictedMessage;
    private String checkpointNotAssignedMessage;
    private String noNetworkMessage;
    private String checkpointMode;
    private String nfcNotAssignedMessage;
    private String nfcNotFoundMessage;
    private String pleaseTurnOnLocation;
    private String gpsClockingDisabledMessage;
    private String scannedQRCode;
    private int permissionStatus;
    private String timeEntryLog;
    private String selectedDate;
    private String alertTitle;
    private boolean returnedFromSettings = false;
    private boolean nfcClocking = false;
    /**
     * Values written into checkInChannel to record which path started the clocking.
     */
    private int MODE_GPS = 0;
    private boolean clockingRestricted = false;
    private boolean beaconFound = false;
    private boolean pendingClocking = false;
    private String selectedFilePath;

    /**
     * getDefaultAdapter() returns null on devices without Bluetooth, and that case counts as off.
     */
    private boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Runs only when the "camera" preference is "true" in any letter case; a missing preference
     * counts as "true". With it off, the photo step is skipped and the flow goes straight to the
     * user photo and the location check.
     */
    private void checkCameraPermission() {
        String cameraEnabled = prefs.getString("camera", "true");

        if (cameraEnabled.equalsIgnoreCase("true")) {
            // Runtime permissions start at API 23, so older versions open the camera straight
            // away. On API 23 and later, storage is requested only after CAMERA is already
            // granted, and nothing is requested when CAMERA is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                if (cameraResult == PackageManager.PERMISSION_GRANTED) {
                    int writeResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (writeResult == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        // The permission is kept in pendingPermission so the rationale and
                        // snackbar retries ask again for the same one.
                        pendingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        requestPermission(pendingPermission);
                    }
                }
            } else {
                openCamera();
            }
        } else {
            setLoadingVisible(true);
            loadUserPhoto();
            checkLocationState();
        }
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Location counts as usable only when the GPS provider is on and fine location is granted.
     * Otherwise the stored location is cleared and the location row is dimmed to half opacity. The
     * map is started only when checkGps is set.
     */
    private void checkLocationStatus() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!providerEnabled || !granted) {
            attendanceHelper.clearLocation();
            addressView.setText(geolocationUnavailableText);
            currentLocationLayout.setAlpha(0.5f);
        } else {
            if (checkGps) {
                initMapFragment();
                updateLocationStatus();
                updateLocationButton();
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from background callbacks. The null check avoids
     * a crash when the fragment is detached at call time.
     */
    private void updateLocationButton() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager)
                            getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                        // Waiting on the settings screen is handled like a missing permission: the
                        // location is dropped and the address falls back.
                        if (awaitingSettingsResult || permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            googleMap.setOnMyLocationChangeListener(null);
                            attendanceHelper.currentLocation = null;
                            addressView.setText(attendanceHelper.getAddressText(false));
                            currentLocationLayout.setAlpha(0.5f);
                        } else if (providerEnabled) {
                            // Only this branch sets clickable. The dimmed branches leave the row
                            // as clickable as it was before.
                            currentLocationLayout.setClickable(true);
                            currentLocationLayout.setAlpha(1.0f);
                        } else {
                            currentLocationLayout.setAlpha(0.5f);
                        }
                    } else if (awaitingSettingsResult) {
                        googleMap.setOnMyLocationChangeListener(null);
                        attendanceHelper.currentLocation = null;
                        addressView.setText(attendanceHelper.getAddressText(false));
                        currentLocationLayout.setAlpha(0.5f);
                    } else if (providerEnabled) {
                        currentLocationLayout.setClickable(true);
                        currentLocationLayout.setAlpha(1.0f);
                    } else {
                        currentLocationLayout.setAlpha(0.5f);
                    }
                }
            });
        }
    }

    /**
     * Check-in is blocked first, then the map is started only if Play Services are available.
     */
    private void retryLocationCheck() {
        allowCheckIn = false;
        if (attendanceHelper.checkPlayServices(context, getActivity())) {
            initMapFragment();
        }
    }

    private void resumeLocationCheck() {
        String state = "enter - " + String.valueOf(checkGps);
        restartLocationService();

        // gpsRetrying is reset only when no GPS, network, dialog or checkpoint clocking is in
        // progress. With checkGps off, check-in stays blocked.
        if (checkGps) {
            if (!gpsClocking && !networkEnabled && !dialogShown && !checkpointClocking && !nfcClocking) {
                gpsRetrying = false;
            }
            updateLocationStatus();
        } else {
            allowCheckIn = false;
        }
    }

    // Returns true when location can be used; otherwise shows the matching location dialog
    @SuppressWarnings("deprecation")
    private Boolean isGpsReady() {
        Boolean isReady = false;
        prefs.edit().putBoolean("isgpsenabled", false).apply();
        // Stays true unless the device is in its most precise location mode. When it stays true
        // and location is on, the user is asked to change the mode before clocking can go on.
        boolean force = true;
        boolean locationEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                String msg = e.getLocalizedMessage();
            }
            if (mode != Settings.Secure.LOCATION_MODE_OFF) {
                locationEnabled = true;
                prefs.edit().putBoolean("isgpsenabled", true).apply();
            }
            if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                force = false;
            }
        } else {
            // Before KitKat there is no LOCATION_MODE, so the allowed providers string is read
            // instead. Empty or null means off. Only the exact value "network,gps" in any case
            // clears force, so "gps" alone still asks for a mode change.
            String providers = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (!TextUtils.isEmpty(providers)) {
                locationEnabled = true;
                prefs.edit().putBoolean("isgpsenabled", true).apply();
                if (providers.equalsIgnoreCase("network,gps"))
                    force = false;
            }
        }
        // When "gpslocation" is false, the method returns true without checking the device setting
        // or the permission.
        boolean gpsEnabled = prefs.getBoolean("gpslocation", true);

        if (gpsEnabled) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) {
                if (!locationEnabled) {
                    if (prefs.getBoolean("gpslocation", true)) {
                        dialogHelper.showGpsDialog(gpsDialogTitle, gpsMessage,
                                ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        awaitingSettingsResult = false;
                                        // Request code 0 marks the return from the system location
                                        // settings screen. awaitingSettingsResult is cleared
                                        // before leaving.
                                        startActivityForResult(new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        updateLocationButton();
                                        resumeLocationCheck();
                                    }
                                });
                    } else {
                        if (prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                            dialogHelper.showGpsDialog(locationDialogTitle, switchGpsMessage,
                                    ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            awaitingSettingsResult = false;
                                            startActivityForResult(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialogHelper.dismiss();
                                            updateLocationButton();
                                            resumeLocationCheck();
                                        }
                                    });
                        } else {

                            dialogHelper.showGpsDialog(gpsDialogTitle, gpsMessage,
                                    ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            awaitingSettingsResult = false;
                                            startActivityForResult(new Intent(
                                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialogHelper.dismiss();
                                            updateLocationButton();
                                            resumeLocationCheck();
                                        }
                                    });
                        }

                    }

                    // Clears the loading indicator and the shared cameraBusy flag, so a later
                    // clocking attempt is not left blocked after the flow stops at a dialog.
                    setLoadingVisible(false);
                    cameraBusy = false;
                } else if (force) {
                    dialogHelper.showCustomDialog(locationDialogTitle,
                            improveAccuracyMessage, settingLabel, ignoreLabel,
                            ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    startActivityForResult(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    resumeLocationCheck();
                                }
                            });
                    setLoadingVisible(false);
                    cameraBusy = false;
                } else {
                    if (attendanceHelper.currentLocation == null) {
                        dialogHelper.showAlertDialog(locationDialogTitle,
                                settingsPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                        setLoadingVisible(false);
                        cameraBusy = false;
                    } else {
                        isReady = true;
                    }
                }
            }
        } else {
            isReady = true;
        }
        return isReady;
    }

    /**
     * createConfirmDeviceCredentialIntent returns null when the device has no secure lock screen,
     * and then nothing is started. Request code 2 marks the result.
     */
    private void confirmDeviceCredential() {
        Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Opens this app's own details page in system settings, where a permission denied for good can
     * be granted. Request code 1 marks the return.
     */
    private void showPermissionSettingsDialog(String msg) {
        dialogHelper.showChoiceDialog(permissionDeniedMessage, msg,
                permissionMessageKey, permissionConfirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {

                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context
                                .getPackageName(), null));
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onCancel2() {
                        dialogHelper.dismiss();
                    }
                });
    }

    /**
     * Does the same as showPermissionSettingsDialog, also with request code 1.
     */
    private void showLocationSettingsDialog(String msg) {
        dialogHelper.showChoiceDialog(permissionDeniedMessage, msg,
                permissionMessageKey, permissionConfirmLabel,
                new ClockingRemarkDialog.ChoiceListener() {

                    @Override
                    public void onPositive() {
                        dialogHelper.dismiss();
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context
                                .getPackageName(), null));
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onCancel2() {
                        dialogHelper.dismiss();
                    }
                });
    }

    /**
     * "askagain" shows the system prompt again for pendingPermission. Any other action sends the
     * user to the app settings page instead. Cancelling shows an indefinite snackbar that offers
     * the same choice again.
     */
    private void showPermissionRationale(String title, String message, final String action) {

        dialogHelper.showChoiceDialog(permissionDeniedMessage, title, message, permissionConfirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // This compares references, not contents. It matches only when the caller passes
                // the literal "askagain", which Java interns, and not an equal string built at run
                // time.
                if (action == "askagain") {
                    requestPermissions(new String[]{pendingPermission}, 1);
                } else {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context
                            .getPackageName(), null));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();
                if (action == "askagain") {
                    gpsSnackbar = Snackbar.make(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.setAction(undoLabel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{pendingPermission}, 1);
                                }
                            });
                    gpsSnackbar.show();
                    gpsSnackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            // Only a pending CAMERA or WRITE_EXTERNAL_STORAGE request leads on to
                            // the camera; a pending location request does nothing here.
                            if (pendingPermission.equalsIgnoreCase(Manifest.permission.CAMERA)
                                    || pendingPermission
                                    .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                            // new Handler() binds to the looper of the thread running this
                            // callback, so the delayed call runs on that same thread 1500 ms
                            // later.
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.dismiss();
                                }
                            }, 1500);
                        }
                    });
                } else {
                    gpsSnackbar = Snackbar.make(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.setAction(detailsLabel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // hasLoadedLocation is set before the settings dialog opens,
                                    // so it is already true if the user leaves for the settings
                                    // screen.
                                    hasLoadedLocation = true;
                                    showPermissionSettingsDialog(neverAskAgainMessage);
                                }
                            });
                    gpsSnackbar.show();
                    gpsSnackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            if (pendingPermission.equalsIgnoreCase(Manifest.permission.CAMERA)
                                    || pendingPermission
                                    .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.dismiss();
                                }
                            }, 1500);
                        }
                    });
                }
            }
        });

    }

    /**
     * Camera version of the rationale flow. Unlike the location version, its snackbars never open
     * the camera afterwards.
     */
    private void showCameraPermissionRationale(String title, String message, final String action) {
        dialogHelper.showChoiceDialog(permissionDeniedMessage, title, message, permissionConfirmLabel, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                if (action == "askagain") {
                    requestPermissions(new String[]{pendingPermission}, 1);
                } else {
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context
                            .getPackageName(), null));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

                if (action == "askagain") {
                    gpsSnackbar = Snackbar.make(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.setAction(undoLabel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{pendingPermission}, 1);
                                }
                            });
                    gpsSnackbar.show();
                    gpsSnackbar.addCallback(new Snackbar.Callback() {

                        @Override
                        public void onShown(Snackbar snackbar) {
                            android.os.Handler handler = new android.os.Handler();
                            // This path waits 3000 ms, twice as long as the location rationale
                            // above.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.dismiss();
                                }
                            }, 3000);
                        }
                    });
                } else {
                    // With locationRequestCode 0, declining the rationale skips the snackbar and
                    // opens the image chooser directly, with request code 720.
                    if (locationRequestCode == 0) {
                        Intent chooserIntent = permissionHelper.getChooserIntent(locationRequestCode,
                                cameraPermissionState, AttachmentPicker.IMAGE_TYPES, true);
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                        startActivityForResult(chooserIntent, 720);
                    } else {
                        gpsSnackbar = Snackbar.make(rootView,
                                        permissionNotGrantedMessage,
                                        Snackbar.LENGTH_INDEFINITE);
                        gpsSnackbar.setAction(detailsLabel,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showLocationSettingsDialog(neverAskAgainMessage);
                                    }
                                });
                        gpsSnackbar.show();
                        gpsSnackbar.addCallback(new Snackbar.Callback() {

                            @Override
                            public void onShown(Snackbar snackbar) {
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gpsSnackbar.dismiss();
                                    }
                                }, 3000);
                            }
                        });
                    }
                }
            }
        });
    }

    // Creates a key that can only be used within 5 seconds of the user unlocking the device.
    private void generateAuthKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before use. It takes no input stream, hence null.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    "my_key", KeyProperties.PURPOSE_ENCRYPT
                    | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true).setUserAuthenticationValidityDurationSeconds(5)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The key is created inside the keystore under the alias "my_key";
            // verifyKeyAuthentication looks it up by that same alias.
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | IOException exc) {
            // Key-creation failures propagate as unchecked exceptions to the caller.
            throw new RuntimeException("Failed to create a symmetric key", exc);
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        // FLAG_NOT_TOUCHABLE blocks touch input for the whole window. hideLoading must run
        // afterwards or the screen stays unresponsive.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    private void restartLocationService() {
        locationServiceIntent = new Intent(context,
                LocationService.class);
        // The class name string must match LocationService's fully qualified name, or a running
        // service is not found and a second start is issued.
        if (ClockingHelper
                .findRunningService(context,
                        "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(locationServiceIntent);
        } else {
            try {
                // Stopping before starting restarts an already-running service, so it picks up
                // current state.
                getActivity().stopService(locationServiceIntent);
                getActivity().startService(locationServiceIntent);
            } catch (Exception e) {
                // If the restart throws, the user is told. Confirming also clears the location
                // held by attendanceHelper.
                dialogHelper
                        .showConfirm(errorTitle, locationFailMessage, ClockingRemarkDialog.TYPE_KEY,
                                new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        googleMap.setOnMyLocationChangeListener(null);
                                        attendanceHelper.clearLocation();
                                    }
                                });
            }
        }
    }

    private void submitCheckInOut(String workCode) {
        // Nothing is sent unless this flag is set. Every direct call path sets it first, and
        // verifyKeyAuthentication sets it only after the auth-bound key could encrypt, so a failed
        // or pending credential check leaves this method doing nothing. It is used up here, so a
        // refused or unsent clocking does not stop the next attempt's check.
        if (hasPendingWorkCode == true){
            hasPendingWorkCode = false;
            if (!approvalMode){
                try{
                    // The address text "restart" is treated as a failed location lookup. Only the
                    // failure dialog is shown, and no request is built or sent.
                    if (attendanceHelper.getAddressText(false)
                            .equalsIgnoreCase("restart")
                    ) {
                        dialogHelper
                                .showConfirm(locationDialogTitle, geolocationRequestFailText,
                                        ClockingRemarkDialog.TYPE_KEY,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                    } else {
                        // With no GPS zones loaded, the looked-up address is stored. Otherwise the
                        // nearest zone decides: display "1" stores the zone's own address, and "2"
                        // stores the looked-up one. Any other display value leaves the earlier
                        // stored address unchanged.
                        if (gpsLocations.size() == 0 || !isLoaded){
                            prefs.edit().putString("clockinaddress", attendanceHelper.getAddressText(false)).apply();
                        } else {
                            // nearestZoneIndex must be a valid index into gpsLocations whenever
                            // the list is non-empty.
                            if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1") ) {
                                prefs.edit().putString("clockinaddress", gpsLocations.get(nearestZoneIndex).address ).apply();
                            } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")){
                                prefs.edit().putString("clockinaddress", attendanceHelper.getAddressText(false) ).apply();
                            }
                        }
                        if (workCode == "-1"){
                            workCode = "0";
                        }

                        if (attendanceHelper.currentLocation != null){
                            String location = String.valueOf(attendanceHelper.currentLocation.longitude) + "|"
                                    + String.valueOf(attendanceHelper.currentLocation.latitude);
                        }
                        String longitude = "";
                        String latitude = "";

                        if (attendanceHelper.currentLocation == null){
                            longitude = "";
                            latitude = "";
                        } else {
                            longitude = String.valueOf(attendanceHelper.currentLocation.longitude);
                            latitude = String.valueOf(attendanceHelper.currentLocation.latitude);
                        }

                        // The server time is reformatted from "yyyy-MM-dd hh:mm:ss" to the compact
                        // "yyyyMMddkkmmss" form used in the photo hashes. A missing preference
                        // parses "" and throws ParseException, which is caught at the end, so
                        // nothing is sent.
                        SimpleDateFormat dblTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = prefs.getString("companyid","");
                        String datetime = displayFormat
                                .format(dblTime
                                        .parse(prefs
                                                .getString("currentserverdatetime",
                                                        ""))).toString();

                        // Photo names are built only when a photo was taken. Otherwise
                        // clockingPhotoName and originalPhotoFileName keep whatever values the fields
                        // already hold.
                        if (gpsPrompted == true){
                            // The 10-character random salt makes two clockings within the same
                            // server second still get different names.
                            String salt = ClockingHelper.randomString(10);
                            String uuid = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2 + "-"
                                            + datetime + salt);
                            // Name of the full-size photo. For example, company "12" and user "34"
                            // give "12-34-" + hash + ".png".
                            originalPhotoFileName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuid + ".png";

                            // "-resized" goes into the hashed text, so the resized photo's hash,
                            // and therefore its name, differs from the original's.
                            String uuidResized = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2
                                            + "-" + datetime
                                            + "-resized" + salt);
                            clockingPhotoName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuidResized
                                    + ".png";
                        }


                        JSONObject params = new JSONObject();
                        try {
                            params.put("Longitude", longitude);
                            params.put("Latitude", latitude);
                            params.put("UserId", userId);
                            params.put("MobileId", mobileId);
                            params.put("Username", username);
                            params.put("WorkCode", workCode);
                            params.put("MD5Password", storedPassword);
                            params.put("CheckType", checkType);
                            // If either photo name field is still null, JSONObject.put removes the
                            // key, so the request carries no photo fields.
                            params.put("PhotoCheckInOut", clockingPhotoName);
                            params.put("OriginalPhotoCheckInOut", originalPhotoFileName);
                            params.put("CheckInChannel", checkInChannel);

                            // selectedIndex defaults to -1. A value isPositive rejects is sent as
                            // an empty string rather than a number.
                            if (WorkingLocationLoader.isPositive(selectedIndex)){
                                params.put("WorkingLocationID", selectedIndex);
                            } else {
                                params.put("WorkingLocationID", "");
                            }
                            String workingLocationText = selectedIndex + "";

                            // The channel decides which checkpoint fields go out. Manual uses the
                            // beacon values, auto uses the NFC values, and MODE_SAVE sends only
                            // the WiFi checkpoint key. Names are URL-encoded as UTF-8 inside the
                            // JSON.
                            if( checkInChannel == MODE_CHECKPOINT_MANUAL){
                                params.put("CheckpointGroupAutoNo", checkpointGroupAutoNo);
                                params.put("CheckpointTypeId", checkpointTypeId);
                                params.put("CheckpointName", URLEncoder.encode(beaconCpName, "UTF-8"));
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO){
                                params.put("CheckpointGroupAutoNo", nfcAutoNo);
                                params.put("CheckpointTypeId", nfcTypeId);
                                params.put("CheckpointName", URLEncoder.encode(nfcName,"UTF-8"));
                            } else if (checkInChannel == MODE_SAVE){
                                params.put("WifiCheckpointAutoNo", wifiCheckpointAutoNo);
                            }

                            if (checkInChannel == MODE_NORMAL) {
                                // Zone fields are sent only on the normal channel, and only when
                                // zones are loaded or GPS is required with a group other than "0".
                                // An empty zone list sends none.
                                if ((gpsRequired && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) || isLoaded) {
                                    if (gpsLocations.size() != 0){
                                        params.put("GpsLocationGroupAutoNo",gpsLocations.get(nearestZoneIndex).groupAutoNo);
                                        params.put("GpsLocationListAutoNo", gpsLocations.get(nearestZoneIndex).autoNo);
                                        params.put("GpsLocationListDisplay", gpsLocations.get(nearestZoneIndex).type);
                                    }
                                }
                            }

                            // Address is sent only with a known location; getAddressText(true) is
                            // requested here, while the stored address above uses false.
                            if (attendanceHelper.currentLocation != null){
                                params.put("Address", attendanceHelper.getAddressText(true));
                            }

                            // Temperature comes from currentLatitude. A value of 0 is never sent.
                            if (prefs.getBoolean("isTemperatureEnabled", false)) {
                                if (currentLatitude != 0) {
                                    params.put("Temperature", String.valueOf(currentLatitude));
                                }
                            }

                        } catch (JSONException jsonError) {
                            jsonError.getLocalizedMessage();
                        }


                        String jsonString = params.toString();
                        // The loading state and cameraBusy are set before branching, so they apply
                        // to the offline, upload and direct-submit paths alike.
                        setLoadingVisible(true);
                        cameraBusy = true;
                        if (gpsPrompted == true) {
                            // When offline, no photo is saved or uploaded; the request goes to
                            // retryFailedRequest under the endpoint name.
                            if (!attendanceHelper.isNetworkConnected(getActivity())) {
                                retryFailedRequest("", "UserV2/checkInOut");
                            } else {

                                Bitmap resizedBitmap = imageSaver.scaleBitmap(
                                        currentBitmap,
                                        prefs.getInt("maxsize",
                                                0));

                                // Both the full-size and the resized bitmap are written out so
                                // that each has a file path to upload.
                                Uri uri = imageSaver.saveBitmapToUri(context,
                                        currentBitmap);
                                Uri uri2 = imageSaver.saveBitmapToUri(context,
                                        resizedBitmap);
                                String path = "";
                                String path2 = "";

                                TransferUtility transferUtility = S3Provider
                                        .getTransferUtility(context);
                                photoUploader = transferUtility;
                                photoObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                TransferObserver observer;

                                // Attach a listener to every upload that is still running
                                for (int i = 0; i < photoObservers.size(); i++) {
                                    observer = photoObservers.get(i);
                                    if (TransferState.COMPLETED.equals(observer
                                            .getState())
                                            || TransferState.FAILED.equals(observer
                                            .getState())
                                            || TransferState.CANCELED
                                            .equals(observer.getState())) {

                                    } else {
                                        observer.setTransferListener(
                                                new PhotoTransferListener());

                                    }
                                }

                                // The original is uploaded first. The request JSON travels with
                                // the resized photo's upload rather than being sent from here. If
                                // a path cannot be resolved, the later uploads and the
                                // isphotochange flag are skipped.
                                try {
                                    path = imageSaver.getFilePathFromUri(context, uri);
                                    uploadClockingPhoto(path);
                                    path2 = imageSaver.getFilePathFromUri(context,
                                            uri2);
                                    uploadClockingPhoto(path2, jsonString);
                                    prefs.edit().putBoolean("isphotochange", true).apply();
                                } catch (URISyntaxException e) {

                                }
                            }


                        } else {
                            // Without a photo, a set checkCamera stops the submission: the user
                            // sees a confirm dialog and the main screen is refreshed instead.
                            if (checkCamera == true) {
                                dialogHelper = new ClockingRemarkDialog(getActivity());
                                dialogHelper.showConfirm(errorTitle, mockLocationMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        apiClient.refreshMainScreen();
                                    }
                                });
                            } else {
                                submitClockIn(jsonString);
                            }

                        }
                    }
                } catch (UnsupportedEncodingException ex) {
                    ex.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                try{
                    String addressText = attendanceHelper.getAddressText(false);

                    if (addressText.equalsIgnoreCase("restart")) {
                        dialogHelper
                                .showConfirm(locationDialogTitle, geolocationRequestFailText,
                                        ClockingRemarkDialog.TYPE_KEY,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                    } else if (!prefs.getString("GPSlocationgroupAutoNo", "").equals("0")
                            && attendanceHelper.currentLocation == null) {
                        dialogHelper.showGpsPromptDialog(gpsDialogTitle, gpsMessage,
                                ClockingRemarkDialog.TYPE_MARKER,
                                new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        // updateLocationStatus re-registers the map callback only
                                        // while this flag is false. Opening settings therefore
                                        // keeps it false, and cancelling sets it true.
                                        awaitingSettingsResult = false;
                                        startActivityForResult(
                                                new Intent(
                                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                                0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        awaitingSettingsResult = true;
                                        updateLocationButton();
                                        resumeLocationCheck();
                                    }
                                });
                        // Nothing was sent, so every loading indicator is cleared and cameraBusy
                        // reset here.
                        setLoadingVisible2(false);

                        setLoadingVisible(false);
                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);
                        cameraBusy = false;
                    } else {
                        if (gpsLocations.size() == 0 || !isLoaded){
                            prefs.edit().putString("clockinaddress", addressText).apply();
                        } else {
                            if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1") ) {
                                prefs.edit().putString("clockinaddress", gpsLocations.get(nearestZoneIndex).address ).apply();
                            } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")){
                                prefs.edit().putString("clockinaddress", addressText ).apply();
                            }
                        }
                        if (workCode == "-1"){
                            workCode = "0";
                        }
                        final String location = prefs.getString("GPSlocationgroupAutoNo","") + " | " + isLoaded;

                        SimpleDateFormat dblTime = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = prefs.getString("companyid","");
                        String datetime = displayFormat
                                .format(dblTime
                                        .parse(prefs
                                                .getString("currentserverdatetime",
                                                        ""))).toString();

                        if (gpsPrompted == true){
                            String salt = ClockingHelper.randomString(10);
                            String uuid = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2 + "-"
                                            + datetime + salt);
                            originalPhotoFileName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuid + ".png";

                            String uuidResized = attendanceHelper
                                    .md5Hex(companyId + "-"
                                            + companyUserId2
                                            + "-" + datetime
                                            + "-resized" + salt);
                            clockingPhotoName = companyId + "-"
                                    + companyUserId2 + "-"
                                    + uuidResized + ".png";
                        }

                        JSONObject params = new JSONObject();
                        try {
                            // Coordinates are put as numbers here, while the normal branch sends
                            // them as strings.
                            params.put("Longitude", attendanceHelper.currentLocation.longitude);
                            params.put("Latitude", attendanceHelper.currentLocation.latitude);
                            params.put("UserId", userId);
                            params.put("MobileId", mobileId);
                            params.put("Username", username);
                            params.put("WorkCode", workCode);
                            params.put("OnOff", 0);
                            params.put("MD5Password", storedPassword);
                            params.put("CheckInOutChannel", checkInChannel);
                            params.put("CheckType", checkType);

                            // The out-of-area request takes the working location from the stored
                            // preference, not from selectedIndex.
                            if (WorkingLocationLoader.isPositive(prefs
                                    .getInt("workinglocationautono", -1))) {
                                params.put("WorkingLocationID", prefs
                                        .getInt("workinglocationautono", -1));
                            } else {
                                params.put("WorkingLocationID", "");
                            }

                            String workingLocationText = selectedIndex + "";

                            // Reason, company and customer are trimmed and then URL-encoded.
                            // Missing preferences become empty strings.
                            params.put("Reason", URLEncoder.encode(prefs
                                    .getString("outofarearequestreason", "").trim(), "UTF-8"));
                            params.put("ClockingRemarkCompanyName", URLEncoder.encode(prefs
                                    .getString("outofarearequestcompany", "").trim(), "UTF-8"));
                            params.put("ClockingRemarkCustomerName", URLEncoder.encode(prefs
                                    .getString("outofarearequestcustomer", "").trim(), "UTF-8"));
                            params.put("ApprovalSettingAutoNo", prefs
                                    .getString("outofareasettingautono", ""));
                            params.put("PhotoCheckInOut", clockingPhotoName);
                            params.put("OriginalPhotoCheckInOut", originalPhotoFileName);

                            if (prefs.getBoolean("isTemperatureEnabled", false)) {
                                if (currentLatitude != 0) {
                                    params.put("Temperature", String.valueOf(currentLatitude));
                                }
                            }

                        } catch (JSONException jsonError) {
                            jsonError.getLocalizedMessage();
                        }


                        String jsonString = params.toString();
                        setLoadingVisible(true);
                        cameraBusy = true;
                        if (gpsPrompted == true) {
                            if (!attendanceHelper.isNetworkConnected(getActivity())) {
                                // The offline retry for approval mode names the out-of-area
                                // endpoint instead of the check-in one.
                                retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                            } else {

                                Bitmap resizedBitmap = imageSaver.scaleBitmap(
                                        currentBitmap,
                                        prefs.getInt("maxsize",
                                                0));

                                Uri uri = imageSaver.saveBitmapToUri(context,
                                        currentBitmap);
                                Uri uri2 = imageSaver.saveBitmapToUri(context,
                                        resizedBitmap);
                                String path = "";
                                String path2 = "";

                                TransferUtility transferUtility = S3Provider
                                        .getTransferUtility(context);
                                photoUploader = transferUtility;
                                photoObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                TransferObserver observer;

                                // Attach a listener to every upload that is still running
                                for (int i = 0; i < photoObservers.size(); i++) {
                                    observer = photoObservers.get(i);
                                    if (TransferState.COMPLETED.equals(observer
                                            .getState())
                                            || TransferState.FAILED.equals(observer
                                            .getState())
                                            || TransferState.CANCELED
                                            .equals(observer.getState())) {

                                    } else {
                                        observer.setTransferListener(
                                                new PhotoTransferListener());

                                    }
                                }

                                try {
                                    path = imageSaver.getFilePathFromUri(context, uri);
                                    uploadClockingPhoto(path);
                                    path2 = imageSaver.getFilePathFromUri(context,
                                            uri2);
                                    uploadClockingPhoto(path2, jsonString);
                                    prefs.edit().putBoolean("isphotochange", true).apply();
                                } catch (URISyntaxException e) {

                                }
                            }


                        } else {
                            // With checkCamera set and no photo, the request is again replaced by
                            // a dialog and a main-screen refresh.
                            if (checkCamera == true) {
                                dialogHelper = new ClockingRemarkDialog(getActivity());
                                dialogHelper.showConfirm(errorTitle, mockLocationMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        apiClient.refreshMainScreen();
                                    }
                                });
                            } else {
                                submitOutOfAreaClocking(jsonString);
                            }

                        }
                    }

                } catch (UnsupportedEncodingException ex) {
                    ex.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }


    }

    // Encrypting with the authentication-bound key only works if the user unlocked the device recently.
    private boolean verifyKeyAuthentication() {
        try {
            KeyStore globalKeyStore;
            globalKeyStore = KeyStore.getInstance("AndroidKeyStore");
            globalKeyStore.load(null);

            SecretKey verificationKey = (SecretKey) globalKeyStore.getKey("my_key", null);
            Cipher verificationCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // init and doFinal fail with UserNotAuthenticatedException when the device was not
            // unlocked within the 5-second window set in generateAuthKey. The encrypted output is
            // discarded; only whether encryption succeeds matters.
            verificationCipher.init(Cipher.ENCRYPT_MODE, verificationKey);
            verificationCipher.doFinal(DEFAULT_KEY_BYTES);
            hasPendingWorkCode = true;
            return true;
        } catch (UserNotAuthenticatedException ex) {
            hasPendingWorkCode = false;
            confirmDeviceCredential();
            return false;
        } catch (KeyPermanentlyInvalidatedException keyError) {
            return false;
        } catch (BadPaddingException | IllegalBlockSizeException
                | KeyStoreException | CertificateException | UnrecoverableKeyException
                | IOException | NoSuchPaddingException | NoSuchAlgorithmException
                | InvalidKeyException exc) {
            // Any other keystore or cipher failure propagates as an unchecked exception.
            throw new RuntimeException(exc);
        }
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
        // This clears the touch block set by showLoading.
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * @return dialog content with the lines after the subtitle shown smaller and in blue
     */
    private SpannableString buildColoredMessage(String title, String subtitle, String remarks, String footer) {
        SpannableString header = new SpannableString(
                title + "\n\n" + subtitle + "\n" + remarks + "\n" + footer);

        String headerText = title + "\n\n" + subtitle;
        title.length();

        // The span starts one character after the subtitle, skipping its "\n", so only the remarks
        // and footer turn blue and smaller. For example, title "A" and subtitle "B" give
        // headerText "A\n\nB" of length 4, so the span starts at 5, the first remarks character.
        header.setSpan(
                new ForegroundColorSpan(getActivity().getResources()
                        .getColor(R.color.clickable_blue)),
                headerText.length() + 1, header.length(), 0);
        header.setSpan(new RelativeSizeSpan(0.9f),
                headerText.length() + 1, header.length(), 0);

        return header;
    }

    private void checkAuthenticationAndSubmit(String workCode) {
        pendingWorkCode = workCode;
        // Below Lollipop there is no keyguard check and the clocking is submitted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // "keyguard" is the value of Context.KEYGUARD_SERVICE.
            keyguardManager = (KeyguardManager) getContext().getSystemService(
                    "keyguard");
            if (!keyguardManager.isKeyguardSecure()) {
                // submitCheckInOut ignores calls unless hasPendingWorkCode is true, so it is set
                // before every direct submission.
                hasPendingWorkCode = true;
                submitCheckInOut(pendingWorkCode);
            } else {
                // A missing preference defaults to "true", so the credential check stays on unless
                // the value was stored as something else.
                if (prefs.getString("authentication", "true")
                        .equalsIgnoreCase("true")) {
                    // While a check is already pending, no new key or prompt is started and
                    // nothing is submitted from this call.
                    if (hasPendingWorkCode == false) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Generating under the same alias replaces the previous "my_key". Each
                            // attempt therefore starts a fresh 5-second authentication window.
                            generateAuthKey();
                            // On success the clocking is submitted here; otherwise the credential
                            // prompt's result submits it.
                            if (verifyKeyAuthentication()) {
                                submitCheckInOut(pendingWorkCode);
                            }
                        } else {
                            confirmDeviceCredential();
                        }
                    }
                } else {
                    hasPendingWorkCode = true;
                    submitCheckInOut(pendingWorkCode);
                }
            }
        } else {
            hasPendingWorkCode = true;
            submitCheckInOut(workCode);
        }
    }

    private void updateLocationStatus() {

        allowCheckIn = true;

        // The map callback is registered only when no cancelled location-settings prompt is
        // pending.
        if (awaitingSettingsResult == false) {
            googleMap.setOnMyLocationChangeListener(this);
        }

        addressView.setText(attendanceHelper.getAddressText(false));

        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23, location permission is granted at runtime, so gpsWaiting follows the
            // current grant. Below that, the permission is granted at install time.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                gpsWaiting = false;
            } else {
                gpsWaiting = true;
            }
        } else {
            gpsWaiting = true;
        }
    }

    /**
     * Copies the server time stored under "currentserverdatetime" into calendar. The value must
     * start with "yyyy-MM-dd" and have "HH:mm:ss" at indexes 11 to 18. The character at index 10
     * is skipped, so any separator works there. Shorter text, including the empty default, throws
     * StringIndexOutOfBoundsException.
     */
    private void syncServerDateTime() {
        String currentServerDateTime = prefs.getString("currentserverdatetime", "");
        String getcurrentserverdate = currentServerDateTime.substring(0,10);
        String getcurrentservertime = currentServerDateTime.substring(11,19);
        String[] parts = getcurrentserverdate.split("-");
        int year = Integer.parseInt(parts[0].trim());
        int month = Integer.parseInt(parts[1].trim());
        int day = Integer.parseInt(parts[2].trim());
        String[] parts2 = getcurrentservertime.split(":");
        int hour = Integer.parseInt(parts2[0].trim());
        int minute = Integer.parseInt(parts2[1].trim());
        int second = Integer.parseInt(parts2[2].trim());
        // Calendar months are zero-based, so "07" becomes 6.
        calendar.set(year, month - 1, day, hour, minute, second);

    }

    /**
     * Loads the location groups from the server and decides whether clocking proceeds, a settings
     * or out-of-area dialog is shown, or the location service is restarted.
     */
    private void loadGpsLocationGroups() {
        setLoadingVisible(true);
        isLoaded = false;
        loadingLayout.setVisibility(View.VISIBLE);
        // The button is enabled at the start of each load, and only the cancellation paths disable
        // it again.
        gpsCancelButton.setClickable(true);
        gpsCancelButton.setEnabled(true);
        // cameraBusy is static, so it is shared by every instance. It is set here and cleared on
        // the dialog, cancel, error and cancellation paths.
        cameraBusy = true;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Username", username);
            jsonBody.put("MD5Password", storedPassword);
            jsonBody.put("CompanyId", prefs.getString("companyid", ""));
            jsonBody.put("GPSLocationGroupAutoNo", prefs.getString("GPSlocationgroupAutoNo",""));
            jsonBody.put("AppVersion", prefs.getString("appversion", ""));
            // The body carries values read from prefs; missing keys are sent as empty strings.
            apiClient.sendRequest(jsonBody.toString(), "ClockingV2/GPSClocking/getGPSlocationgroup", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject fullResponseJson = new JSONObject(response);
                        JSONArray resultJsonArray = fullResponseJson.getJSONArray("GPSlocationgroupdetail");
                        // Cleared before any branch, so a repeated load never appends to the
                        // previous result and the empty-response paths leave the list empty.
                        gpsLocations.clear();
                        // Emptiness is tested on the serialized array, so only a literally empty
                        // array takes this branch.
                        if (resultJsonArray.toString().equalsIgnoreCase("[]")) {
                            // With no areas and group number "0", the server's location-list flag
                            // is not consulted.
                            if (prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                // A cancellation is consumed once: the flag is reset and the clock
                                // button is disabled instead of restarting the location service.
                                // The same pattern recurs in the branches below.
                                if (!isGpsCancelled) {
                                    restartLocationService();
                                    handleRequestResult(104);
                                }else{
                                    isGpsCancelled = false;
                                    gpsCancelButton.setClickable(false);
                                    gpsCancelButton.setEnabled(false);
                                    cameraBusy = false;
                                }
                            } else {
                                // getBoolean throws JSONException if the flag is absent, which
                                // ends the response handling in the catch below.
                                boolean isGPSLocationListEnabled = fullResponseJson.getBoolean("isGPSLocationListEnabled");
                                if (isGPSLocationListEnabled) {
                                    setLoadingVisible(false);
                                    // When out-of-area requests are not allowed, the user is
                                    // offered SubContentActivity with selection 1. When they are
                                    // allowed, result 103 is handled instead.
                                    if (!prefs.getBoolean("isallowrequestoutofareaclocking", false)) {
                                        dialogHelper.showConfirmDialog(outOfAreaTitle, msgRadiusNotAssigned, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                            }
                                        });
                                    } else {
                                        handleRequestResult(103);
                                    }
                                    loadingLayout.setVisibility(View.GONE);
                                    cameraBusy = false;
                                } else {
                                    if (!isGpsCancelled) {
                                        restartLocationService();
                                        handleRequestResult(104);
                                    }else{
                                        isGpsCancelled = false;
                                        gpsCancelButton.setClickable(false);
                                        gpsCancelButton.setEnabled(false);
                                        cameraBusy = false;
                                    }
                                }
                            }
                        } else {
                            if (awaitingSettingsResult){
                                if ((!isGpsCancelled)) {
                                    restartLocationService();
                                    handleRequestResult(104);
                                }else{
                                    isGpsCancelled = false;
                                    gpsCancelButton.setClickable(false);
                                    gpsCancelButton.setEnabled(false);
                                    cameraBusy = false;
                                }
                            } else {
                                // The flag is cleared first and set again only when a location
                                // mode or provider is found, so a true value from an earlier check
                                // does not carry over.
                                prefs.edit().putBoolean("isgpsenabled", false).apply();
                                boolean isGpsEnabled = false;
                                boolean isHighAccuracyEnabled = false;
                                // API 19 and later report LOCATION_MODE. Earlier releases only
                                // expose the allowed-provider list read below.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    int locationMode = 0;

                                    try {
                                        // If the setting is missing, locationMode stays 0, which
                                        // equals LOCATION_MODE_OFF, so GPS counts as disabled.
                                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                                    } catch (Settings.SettingNotFoundException e) {
                                        e.getLocalizedMessage();
                                    }

                                    if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {

                                    } else {
                                        isGpsEnabled = true;
                                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                                        if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {

                                        } else {
                                            isHighAccuracyEnabled = true;
                                        }
                                    }
                                } else {
                                    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                                    if (TextUtils.isEmpty(locationProviders)) {

                                    } else {
                                        isGpsEnabled = true;
                                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                                        // On older releases, high accuracy requires the provider
                                        // list to equal "network,gps", ignoring case. Any other
                                        // order or set counts as enabled without high accuracy.
                                        if (!(locationProviders != null && locationProviders.equalsIgnoreCase("network,gps"))) {

                                        } else {
                                            isHighAccuracyEnabled = true;
                                        }
                                    }
                                }
                                // When location is not demanded (gpslocation false), GPS is off
                                // and the group is "0", clocking goes to the temperature check
                                // without a position.
                                if (!prefs.getBoolean("gpslocation", true) && !isGpsEnabled && prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                    if ((!isGpsCancelled)) {
                                        restartLocationService();
                                        beginTemperatureCheck();
                                    }else{
                                        isGpsCancelled = false;
                                        gpsCancelButton.setClickable(false);
                                        gpsCancelButton.setEnabled(false);
                                        cameraBusy = false;
                                    }
                                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                    // With GPS off, the dialog text depends on two settings. Only
                                    // gpslocation false together with group "0" uses the secondary
                                    // message.
                                    if (!isGpsEnabled) {
                                        String dialogGPSTitle = "";
                                        String dialogGPSMessage = "";

                                        if(prefs.getBoolean("gpslocation", true)) {
                                            dialogGPSTitle = gpsDialogTitle;
                                            dialogGPSMessage = gpsMessage;
                                        } else {
                                            if (prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                dialogGPSTitle = locationDialogTitle;
                                                dialogGPSMessage = switchGpsMessage;
                                            } else {
                                                dialogGPSTitle = gpsDialogTitle;
                                                dialogGPSMessage = gpsMessage;
                                            }
                                        }

                                        dialogHelper.showConfirmDialog(dialogGPSTitle, dialogGPSMessage, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                // Cleared before opening the system location
                                                // settings, so the next load that returns areas runs
                                                // the location-mode check instead of the retry
                                                // branch.
                                                awaitingSettingsResult = false;
                                                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                updateLocationButton();
                                                resumeLocationCheck();
                                            }
                                        });
                                        setLoadingVisible(false);
                                        loadingLayout.setVisibility(View.GONE);
                                        cameraBusy = false;
                                    } else if (!isHighAccuracyEnabled) {
                                        dialogHelper.showExtendedConfirmDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialogHelper.dismiss();
                                                startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialogHelper.dismiss();
                                                resumeLocationCheck();
                                            }
                                        });
                                        setLoadingVisible(false);
                                        loadingLayout.setVisibility(View.GONE);
                                        cameraBusy = false;
                                    } else {
                                        // With no current position, the area search is skipped. If
                                        // gpslocation is demanded, the user sees a
                                        // detection-failed message; otherwise clocking continues
                                        // without a position.
                                        if (attendanceHelper.currentLocation != null) {
                                            resumeLocationCheck();
                                            boolean showOutOfRadiusWarning = false;
                                            for (int index = 0; index < resultJsonArray.length(); index++) {
                                                JSONObject jsonObject = resultJsonArray.getJSONObject(index);
                                                // org.json returns the text "null" from getString
                                                // for a JSON null, so the value is checked as text
                                                // first, because getInt on it would throw.
                                                // showOutOfRadiusWarning stays true once any row
                                                // raises it, while gpsRequired keeps only the last
                                                // row's value.
                                                if (jsonObject.getString("cpgEnable").equalsIgnoreCase("null")) {
                                                    gpsRequired = false;
                                                    if (prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        showOutOfRadiusWarning = true;
                                                    }
                                                } else {
                                                    // gpsRequired is true only for cpgEnable 1 outside
                                                    // group "0". With group "0", the warning flag is
                                                    // raised for every row.
                                                    if (jsonObject.getInt("cpgEnable") == 1 && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        gpsRequired = true;
                                                    } else {
                                                        gpsRequired = false;
                                                    }
                                                    if (jsonObject.getInt("cpgEnable") == 1 || prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                        showOutOfRadiusWarning = true;
                                                    }
                                                }
                                                // Only rows with cpEnable 1 become candidate areas.
                                                // The other rows still affect the two flags above.
                                                if (jsonObject.getInt("cpEnable") == 1) {
                                                    LocationArea locationArea = new LocationArea();
                                                    locationArea.groupAutoNo = jsonObject.getString("cpgAuto_No");
                                                    locationArea.autoNo = jsonObject.getString("Auto_No");
                                                    jsonObject.getString("ID");
                                                    locationArea.name = jsonObject.getString("Name");
                                                    locationArea.type = jsonObject.getString("Dispaly");
                                                    locationArea.gps = jsonObject.getString("location_gps");
                                                    locationArea.address = jsonObject.getString("location_address");
                                                    locationArea.radius = jsonObject.getInt("ClockingRadius");
                                                    jsonObject.getInt("cpEnable");
                                                    // When all working locations are off, the id is not
                                                    // read from the response. A missing key gives -1.
                                                    if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
                                                        locationArea.workingLocationId = jsonObject.optInt("working_location_id", -1);
                                                    }
                                                    gpsLocations.add(locationArea);
                                                }
                                            }
                                            float[] distanceResult = new float[1];
                                            nearestZoneIndex = 0;
                                            boolean insideRadius = false;
                                            float nearestDistance = -1;
                                            boolean isFirstMatch = true;
                                            // Among the areas whose radius contains the current position, keep the nearest one
                                            for (int i = 0; i < gpsLocations.size(); i++) {
                                                String currentLocation = String.valueOf(attendanceHelper.currentLocation);
                                                // locationGps must be "latitude,longitude". Each
                                                // part is parsed as a float, and text that does not
                                                // parse throws NumberFormatException, which the
                                                // JSONException handler does not catch.
                                                String[] locationParts = gpsLocations.get(i).gps.split(",");
                                                Location.distanceBetween(Float.valueOf(locationParts[0]), Float.valueOf(locationParts[1]),
                                                                         attendanceHelper.currentLocation.latitude, attendanceHelper.currentLocation.longitude,
                                                                         distanceResult);

                                                float distance = distanceResult[0];
                                                // Seeds nearestDistance with the first area's
                                                // distance even when that area is outside. The first
                                                // inside match replaces it through isFirstMatch, so
                                                // the seed never decides the result.
                                                if (nearestDistance == -1) {
                                                    nearestDistance = distance;
                                                }
                                                // The comparison is strict, so a point exactly on
                                                // the boundary counts as outside. Example: radius
                                                // 100 with distance 100.0 gives false, and 99.9
                                                // gives true. Distances are in meters from
                                                // Location.distanceBetween.
                                                boolean isInsideRadiusForLocation = distance < gpsLocations.get(i).radius;
                                                if (!insideRadius) {
                                                    insideRadius = isInsideRadiusForLocation;
                                                }
                                                if (isInsideRadiusForLocation) {
                                                    // selectedIndex is overwritten by every area
                                                    // containing the position. It ends as the working
                                                    // location id of the last such area in list order,
                                                    // which need not be the one at nearestZoneIndex.
                                                    selectedIndex = gpsLocations.get(i).workingLocationId;
                                                    if (isFirstMatch) {
                                                        nearestZoneIndex = i;
                                                        nearestDistance = distance;
                                                        isFirstMatch = false;
                                                    } else {
                                                        if (distance < nearestDistance) {
                                                            nearestZoneIndex = i;
                                                            nearestDistance = distance;
                                                        } else if (distance > nearestDistance) {
                                                            continue;
                                                        } else {
                                                            // Reached only when this area is exactly as far as
                                                            // the kept one, because larger and smaller distances
                                                            // are handled above. Both areas contain the
                                                            // position, so this first test cannot pass and the
                                                            // else-if sees equal values. The real tie-break is
                                                            // the smaller radius below. Example: two areas 50 m
                                                            // away with radii 100 and 200 keep the 100 m area.
                                                            if (distance > gpsLocations.get(nearestZoneIndex).radius) {
                                                                nearestZoneIndex = i;
                                                                nearestDistance = distance;
                                                            } else if (nearestDistance != distance) {
                                                                continue;
                                                            } else {
                                                                if (gpsLocations.get(i).radius < gpsLocations.get(nearestZoneIndex).radius) {
                                                                    nearestZoneIndex = i;
                                                                }
                                                                nearestDistance = distance;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // insideRadius is true when any candidate area
                                            // contains the position, and isLoaded mirrors it.
                                            if (insideRadius) {
                                                isLoaded = true;
                                                if ((!isGpsCancelled)) {
                                                    restartLocationService();
                                                    beginTemperatureCheck();
                                                }else{
                                                    isGpsCancelled = false;
                                                    gpsCancelButton.setClickable(false);
                                                    gpsCancelButton.setEnabled(false);
                                                    cameraBusy = false;
                                                }
                                            } else {
                                                isLoaded = false;
                                                // The out-of-area dialog appears only outside group
                                                // "0" and only when some row had cpgEnable 1.
                                                // Otherwise the retry path runs.
                                                if (showOutOfRadiusWarning && !prefs.getString("GPSlocationgroupAutoNo","").equalsIgnoreCase("0")) {
                                                    setLoadingVisible(false);
                                                    if (!prefs.getBoolean("isallowrequestoutofareaclocking", false)) {
                                                        dialogHelper.showConfirmDialog(outOfAreaTitle, msgRadiusNotAssigned, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                                                            public void onCancel2() {
                                                                dialogHelper.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        handleRequestResult(103);
                                                    }
                                                    loadingLayout.setVisibility(View.GONE);
                                                    cameraBusy = false;
                                                } else {
                                                    if ((!isGpsCancelled)) {
                                                        restartLocationService();
                                                        handleRequestResult(104);
                                                    } else {
                                                        isGpsCancelled = false;
                                                        gpsCancelButton.setClickable(false);
                                                        gpsCancelButton.setEnabled(false);
                                                        cameraBusy = false;
                                                    }
                                                }
                                            }
                                        } else {
                                            if (prefs.getBoolean("gpslocation", true)) {
                                                dialogHelper.showMessageDialog(locationDialogTitle, settingsPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                                                setLoadingVisible(false);
                                                loadingLayout.setVisibility(View.GONE);
                                                cameraBusy = false;
                                            } else {
                                                beginTemperatureCheck();
                                            }
                                        }
                                    }
                                } else {
                                    if ((!isGpsCancelled)) {
                                        restartLocationService();
                                        handleRequestResult(104);
                                    } else {
                                        isGpsCancelled = false;
                                        gpsCancelButton.setClickable(false);
                                        gpsCancelButton.setEnabled(false);
                                        cameraBusy = false;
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
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                }

                @Override
                public void onError(String error) {
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    // The endpoint path is passed along so the failed call can be retried against
                    // the same route.
                    retryFailedRequest(error, "ClockingV2/GPSClocking/getGPSlocationgroup");
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /** Initialize map fragment asynchronously */
    private void initMapFragment() {
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // Below API 23, location permission is granted at install, so no runtime
                        // check is made. checkGps becomes true only once the map is ready and
                        // permission is present.
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                googleMap.setMyLocationEnabled(true);
                                checkGps = true;
                            }
                        } else {
                            googleMap.setMyLocationEnabled(true);
                            checkGps = true;
                        }
                        // When check-in is not allowed, the location status is refreshed as soon
                        // as the map is ready.
                        if (!allowCheckIn) {
                            gpsRetrying = false;
                            updateLocationStatus();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Indexes 1 to 5 select a specific label. Any other value, including 0 and negatives, falls
     * back to clockInText.
     */
    private String getLabelByIndex(int index) {
        if (index == 1) {
            return clockOutText;
        } else if (index == 2) {
            return breakOutText;
        } else if (index == 3) {
            return resumeInText;
        } else if (index == 4) {
            return otInText;
        } else if (index == 5) {
            return otOutText;
        }

        return clockInText;
    }

    private void requestWorkCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", storedPassword);
            String bodyObject = jsonObject.toString();
            setLoadingVisible(true);
            //get work code data
            apiClient.sendRequest(bodyObject, "UserV2/GetWorkCode", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseText) {
                    setLoadingVisible(false);
                    if (attendanceHelper.parseWorkCodes(responseText, true)) {
                        Intent i = new Intent(context, WorkcodeActivity.class);
                        ClockingFragment2.this.startActivityForResult(i, 100);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }

                @Override
                public void onCancel() {
                    setLoadingVisible(false);
                }

                @Override
                public void onError(String error) {
                    setLoadingVisible(false);
                    retryFailedRequest(error, "UserV2/GetWorkCode");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void retryFailedRequest(String errorCode, String VERB) {
        if (VERB.equalsIgnoreCase("UserV2/checkInOut")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    checkAuthenticationAndSubmit(selectedWorkCodeId);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }else if (VERB.equalsIgnoreCase("UserV2/GetWorkCode")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    requestWorkCode();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (VERB.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpointGroup")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    fetchCheckpointGroup();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoadingVisible(false);
                }
            });
        } else if (VERB.equalsIgnoreCase("ApprovalV2/InsertOutOfAreaRequest")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    approvalMode = true;
                    checkAuthenticationAndSubmit(selectedWorkCodeId);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoadingVisible(false);
                }
            });
        } else if (VERB.equalsIgnoreCase("ClockingV2/WifiClocking/GetWifiCheckpoint")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    progressLayout.setVisibility(View.VISIBLE);
                    fetchWifiCheckpoint();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }else if (VERB.equalsIgnoreCase("ClockingV2/GPSClocking/getGPSlocationgroup")) {
            dialogHelper.showRetryDialog(timeoutTitleText, timeoutMessageText, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    loadGpsLocationGroups();
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                    setLoadingVisible(false);
                }
            });
        }
    }

    private void initCarousel() {
        clockingPager = rootView.findViewById(R.id.vp_carousel);

        clockingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
                refreshLayout.setEnabled(position == 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int state) {
            }
        });

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int divider = 7;
        int x = Math.round(displayMetrics.widthPixels / divider) * 4;
        if (displayMetrics.heightPixels < 850) {
            RelativeLayout weightLayout = rootView.findViewById(R.id.rl_clocking_typeworkcode);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.5f);
            weightLayout.setLayoutParams(layoutParams2);

            LinearLayout.LayoutParams viewPagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.5f);
            clockingPager.setLayoutParams(viewPagerParams);

            x = Math.round(displayMetrics.widthPixels / 8) * 5;
        }

        clockingPager.setPageMargin(-x);

        String iconsBefore = prefs.getInt("lastclockingposition",0) + " | " + CarouselFragment.clockingIcons;
        String enterLabel = prefs.getInt("lastclockingposition",0) + " | " + "Enter";

        if (prefs.contains("lastclockingposition")) {
            if (prefs.getBoolean("isrelogin", false)) {
                prefs.edit().putBoolean("isrelogin", false).apply();
                if(prefs.getInt("lastclockingposition", 0) == 2){
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale,
                            R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                }else if(prefs.getInt("lastclockingposition", 0) == 3){
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint,
                            R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                }else if(prefs.getInt("lastclockingposition", 0) == 6){
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale,
                            R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                }else if(prefs.getInt("lastclockingposition", 0) == 7){
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale,
                            R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi};
                }else{
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale,
                            R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                }
            }
        } else {
            prefs.edit().putInt("lastclockingposition", 2).apply();
            CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale,
                    R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
        }
        String iconsAfter = prefs.getInt("lastclockingposition",0) + " | " + CarouselFragment.clockingIcons;

        pageCount = CarouselFragment.clockingIcons.length;
        ClockingPagerAdapter adapter = new ClockingPagerAdapter(getChildFragmentManager());
        clockingPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        clockingPager.addOnPageChangeListener(adapter);

        currentPage = 1000 * pageCount / prefs.getInt("lastclockingposition", 0);
        clockingPager.setCurrentItem(currentPage);
        clockingPager.setOffscreenPageLimit(3);
        if (!bleRequested)
            CarouselFragment.restoreClockingPosition(prefs);
    }

    private void updateTimezoneOffset() {
        calendar = Calendar.getInstance();
        int tzOffset = -calendar.get(Calendar.DST_OFFSET) / 60;

        startTicker();
    }

    private void initPreferences() {
        ((MainActivity) getActivity()).storeScreenKey("mobileclockin",getTag());
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        settingsPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        dialogHelper = new ClockingRemarkDialog(getActivity());
        configStore = new LocalizedDateFormatter(getActivity());
        beepPlayer = MediaPlayer.create(context, R.raw.beep);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        languageCode = prefs.getString("language", "en");

        username = prefs.getString("username", "");
        storedPassword = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");
        userId = prefs.getString("userid", "");

        if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("fa"))
            isAlternateView = true;

        prefs.edit().putBoolean("workcodeselected", false).apply();
        prefs.edit().putBoolean("islocationrefresh", true).apply();
        prefs.edit().putBoolean("islocationdisplay", false).apply();
        prefs.edit().putString("locationdisplay", "").apply();

        retryLocationCheck();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    private void loadLocalizedStrings() {
        settingsPrefs.getString("chday", getResources().getString(R.string.chday));

        am = settingsPrefs.getString("am", "AM");
        pm = settingsPrefs.getString("pm", "PM");
        ignoreLabel = settingsPrefs.getString("ignore", getResources().getString(R.string.btn_ignore));
        settingLabel = settingsPrefs.getString("setting", getResources().getString(R.string.setting));
        successText = settingsPrefs.getString("success", getResources().getString(R.string.success));
        errorTitle = settingsPrefs.getString("error", getResources().getString(R.string.error));
        bluetoothDialogTitle = settingsPrefs.getString("isoff_bluetooth", getResources().getString(R.string.isoff_bluetooth));
        gpsDialogTitle = settingsPrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        nfcDialogTitle = settingsPrefs.getString("isoff_nfc", getResources().getString(R.string.isoff_nfc));
        locationDialogTitle = settingsPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
        timeoutTitleText = settingsPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        outOfAreaTitle = settingsPrefs.getString("outoflocation", getResources().getString(R.string.outoflocation));
        settingsPrefs.getString("msglocationdisallowed", getResources().getString(R.string.msglocationdisallowed));
        switchGpsMessage = settingsPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));

        timeoutMessageText = settingsPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        improveAccuracyMessage = settingsPrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));
        locationFailMessage = settingsPrefs.getString("location_fail", getResources().getString(R.string.location_fail));
        mockLocationMessage = settingsPrefs.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected));
        beaconNotAssignedMessage = settingsPrefs.getString("msg_clockingbeaconnotassigned", getResources().getString(R.string.msg_clockingbeaconnotassigned));
        nfcNotAssignedText = settingsPrefs.getString("msg_clockingnfcnotassigned", getResources().getString(R.string.msg_clockingnfcnotassigned));
        nfcUnsupportedMessage = settingsPrefs.getString("msg_nfcnotsupport", getResources().getString(R.string.msgnfc_notsupport));
        nfcTurnOnMessage = settingsPrefs.getString("msg_turnon_nfc", getResources().getString(R.string.msg_turnon_nfc));
        msgNfcCheckpointIncorrect = settingsPrefs.getString("msg_nfccheckpointincorrect", getResources().getString(R.string.msg_nfccheckpointincorrect));
        gpsNotAssignedMessage = settingsPrefs.getString("msg_clockinggpsnotassigned", getResources().getString(R.string.msg_clockinggpsnotassigned));
        msgRadiusNotAssigned = settingsPrefs.getString("msg_radiusnotassign", getResources().getString(R.string.msg_radiusnotassign));
        msgEnterBodyTemperature = settingsPrefs.getString("msg_enter_body_temperature", context.getResources().getString(R.string.msg_enteryourtemperature));
        clockingErrorMessage = settingsPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        geolocationRequestText = settingsPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
        geolocationRequestText = geolocationRequestText.replaceAll("\\\\\"", "\"");
        geolocationRejectText = settingsPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
        geolocationUnavailableText = settingsPrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        geolocationRequestFailText = settingsPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));

        selectClockingTypeLabel = settingsPrefs.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype));
        clockingText = settingsPrefs.getString("clocking", getResources().getString(R.string.clocking));
        clockInText = settingsPrefs.getString("clockin", getResources().getString(R.string.clockin));
        breakOutText = settingsPrefs.getString("breakout", getResources().getString(R.string.breakout));
        resumeInText = settingsPrefs.getString("resumein", getResources().getString(R.string.resumein));
        clockOutText = settingsPrefs.getString("clockout", getResources().getString(R.string.clockout));
        otInText = settingsPrefs.getString("otin", getResources().getString(R.string.otin));
        otOutText = settingsPrefs.getString("otout", getResources().getString(R.string.otout));
        clockedInText = settingsPrefs.getString("clockedin", getResources().getString(R.string.clockin));
        clockedOutText = settingsPrefs.getString("clockedout", getResources().getString(R.string.clockout));
        noClockingText = settingsPrefs.getString("noclocking", getResources().getString(R.string.noclocking));

        gpsMessage = settingsPrefs.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));
        bluetoothDialogMessage = settingsPrefs.getString("msg_turnon_bluetooth", getResources().getString(R.string.msg_turnon_bluetooth));

        clockingAttentionMessage = settingsPrefs.getString("msg_clockingattn", getResources().getString(R.string.msg_clockingattn));

        cancelButtonText = settingsPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        wifiOffMessage = settingsPrefs.getString("wifioffdesc", getResources().getString(R.string.wifioffdesc));
        wifiOffTitle = settingsPrefs.getString("wifioff", getResources().getString(R.string.wifioff));

        permissionDeniedMessage = settingsPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = settingsPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = settingsPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        permissionConfirmLabel = settingsPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = settingsPrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = settingsPrefs.getString("undo", getResources().getString(R.string.permission_undo));

    }

    /**
     * Listener attached to a remark's resized picture and to uploads that are still running when
     * a remark is submitted; it hands their states to onRemarkUploadState.
     */
    private class UploadListenerB implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            onRemarkUploadState(id, state);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            String str = "Error during upload: " + id;

        }
    }

    /**
     * Same role as UploadListenerB, for a remark's picture and in the first pass over running uploads.
     */
    private class UploadListenerA implements TransferListener {
        @Override
        public void onStateChanged(int id, TransferState state) {
            onRemarkUploadState(id, state);
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        }

        @Override
        public void onError(int id, Exception ex) {
            String str = "Error during upload: " + id;

        }
    }

    // This remark's picture and its resized copy: the remark is sent once both are stored, and not
    // at all when either upload fails, so that it never names an attachment that isn't there.
    private void onRemarkUploadState(int id, TransferState state) {
        if (pendingRemark == null || (id != uploadObservers.get(uploadObservers.size() - 1).getId()
                && id != downloadObservers.get(downloadObservers.size() - 1).getId())) {
            return;
        }
        if (TransferState.COMPLETED == state && ++completedUploads == 2) {
            Runnable remark = pendingRemark;
            pendingRemark = null;
            remark.run();
        } else if (TransferState.FAILED == state || TransferState.PENDING_NETWORK_DISCONNECT == state
                || TransferState.WAITING_FOR_NETWORK == state) {
            pendingRemark = null;
            attachmentStoredName = "";
            attachmentData = "";
            attachmentFileName = "";
            attachmentResizedData = "";
            setLoadingVisible(false);
            Toast.makeText(context, settingsPrefs.getString("msg_uploadphotofailed", context.getResources().getString(R.string.msg_uploadphotofailed)), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion
    private void bindViews(View view) {
        loadingIndicator = view.findViewById(R.id.avi);
        // The alternate layout uses separate view ids with an "_ar" suffix for the approval
        // header. Only the ids for the chosen layout are bound, so the other set of fields stays
        // null.
        if(isAlternateView){
            userClockingPage = view.findViewById(R.id.v_userclocking_page_ar);
            altPhotoImageView = view.findViewById(R.id.iv_supvclocking_photo_ar);
            altPhotoProgress = view.findViewById(R.id.supvclocking_pb_ar);
            altNameView = view.findViewById(R.id.tv_supvclocking_title_ar);
            altFullNameView = view.findViewById(R.id.tv_supvclocking_name_ar);
        }
        else{
            userClockingPage = view.findViewById(R.id.v_userclocking_page);
            userPhotoView = view.findViewById(R.id.iv_supvclocking_photo);
            loadingBar = view.findViewById(R.id.supvclocking_pb);
            clockingTitleView = view.findViewById(R.id.tv_supvclocking_title);
            supervisorNameView = view.findViewById(R.id.tv_supvclocking_name);
        }
        LinearLayout clockingType = view.findViewById(R.id.ll_clockingtype);
        clockingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    showPositionPicker();
                }
            }
        });

        clockingTypeTitle = view.findViewById(R.id.tv_clockingtype_title);
        // Labels come from settingsPrefs first and fall back to the bundled string resource.
        // Headers are shown in upper case.
        clockingTypeTitle.setText(settingsPrefs.getString("clockingtype", getResources().getString(R.string.clockingtype)).toUpperCase());
        clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        clockingType.setEnabled(true);
        (view.findViewById(R.id.divider_clockingtype)).setVisibility(View.VISIBLE);
        clockingType.setVisibility(View.VISIBLE);


        LinearLayout workcodeButton = view.findViewById(R.id.ll_workcode);
        workcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    restartLocationCheck();
                }
            }
        });

        subtitleView = view.findViewById(R.id.tv_workcode_title);
        subtitleView.setText(settingsPrefs.getString("settingsinfo_workcode", getResources().getString(R.string.workcode)).toUpperCase());
        subtitleView.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
        workcodeButton.setEnabled(true);
        (view.findViewById(R.id.divider_workcode)).setVisibility(View.VISIBLE);
        workcodeButton.setVisibility(View.VISIBLE);

        //region Set UI location layout
        addressView = view.findViewById(R.id.tv_clocking_currentlocation);

        currentLocationLayout = view.findViewById(R.id.ll_currentlocation);
        // Shown at half opacity. A tap only starts a clocking once checkLocationEnabled() returns
        // true.
        currentLocationLayout.setAlpha(0.5f);
        currentLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    if(ClockingFragment2.this.checkLocationEnabled())
                        checkLocationAndClockIn();
                }
            }
        });
        //endregion

        ((TextView) view.findViewById(R.id.tv_lastclocking)).setText(settingsPrefs.getString("lastclocking", getResources().getString(R.string.lastclocking)));
        ((LinearLayout) view.findViewById(R.id.ll_lastclockin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBusy == false){
                    Intent intent = new Intent(ClockingFragment2.this.context, SubContentActivity.class);
                    intent.putExtra("parent", "mobileclockin");
                    intent.putExtra("selection", 0);
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);
                }
            }
        });

        //region Set clock in details.
        dateView = view.findViewById(R.id.tv_clocking_clockindate);
        timeView = view.findViewById(R.id.tv_clocking_clockintime);
        ampmView = view.findViewById(R.id.tv_clockintime_ampm);

        checkTypeView = view.findViewById(R.id.tv_clockingtype);
        workCodeView = view.findViewById(R.id.tv_clocking_clockindetail);
        arrowIcon = view.findViewById(R.id.clockintypephoto);
        if (isAlternateView)
            workCodeView.setGravity(Gravity.RIGHT);
        else
            workCodeView.setGravity(Gravity.LEFT);
        // Every value defaults to "" when its key is missing. Later checks treat the literal text
        // "null" the same as empty.
        String ciDate = "", ciTime = "", ciWorkCode = "", ciAddress = "", ciRemark = "", ciType = "", ciTerminalDesc = "", ciCheckType = "", ciAdminUid = "", ciCpName = "";
        ciDate = prefs.getString("clockindate", "");
        ciTime = prefs.getString("clockintime", "");
        ciWorkCode = prefs.getString("clockinworkcode", "");
        ciAddress = prefs.getString("clockinaddress", "");
        ciRemark = prefs.getString("clockinremark", "");
        ciType = prefs.getString("clockintype", "");
        ciTerminalDesc = prefs.getString("clockinterminaldesc", "");
        ciCheckType = prefs.getString("clockinchecktype", "");
        ciAdminUid = prefs.getString("clockinadminUID", "");
        ciCpName = prefs.getString("clockincpname", "");

        // With no stored date, only the placeholder text stays visible. Time, AM/PM, icon, check
        // type and detail are all hidden.
        if (ciDate.equalsIgnoreCase("null") || ciDate.isEmpty()) {
            dateView.setText(this.noClockingText);
            timeView.setVisibility(View.GONE);
            ampmView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.INVISIBLE);
            checkTypeView.setVisibility(View.GONE);
            workCodeView.setVisibility(View.INVISIBLE);
        }
        else {
            dateView.setText(configStore.getLongDate(ciDate, "yyyy-MM-dd", true));

            // Index 0 holds the time text and index 1 the AM/PM marker. The marker is empty in
            // 24-hour form, which hides ampmView. Only the markers "AM" and "PM" are replaced by
            // localized text.
            String[] arrTime = configStore.formatTime(ciTime, "HH:mm", false);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(arrTime[0].trim());

            if (!arrTime[1].isEmpty()) {
                ampmView.setVisibility(View.VISIBLE);
                if (arrTime[1].equalsIgnoreCase("AM"))
                    ampmView.setText(this.amText);
                else if (arrTime[1].equalsIgnoreCase("PM"))
                    ampmView.setText(this.pmText);
            } else
                ampmView.setVisibility(View.GONE);


            workCodeView.setVisibility(View.VISIBLE);
            if (!ciType.equalsIgnoreCase("null") && !ciType.isEmpty()) {
                String checkType = "";
                // clockinchecktype must hold an integer whenever clockintype is set.
                // Integer.parseInt throws NumberFormatException on "", "null" or any other
                // non-number.
                int checkTypeId = Integer.parseInt(ciCheckType);

                // Ids 1 to 5 map to their own labels. Any other id, including 0 or a negative
                // number, shows the default label.
                if (checkTypeId == 1)
                    checkType = this.clockedOutText;
                else if (checkTypeId == 2)
                    checkType = this.breakOutText;
                else if (checkTypeId == 3)
                    checkType = this.resumeInText;
                else if (checkTypeId == 4)
                    checkType = this.otInText;
                else if (checkTypeId == 5) {
                    checkType = this.otOutText;
                } else
                    checkType = this.clockedInText;

                checkTypeView.setText(checkType);

                arrowIcon.setVisibility(View.VISIBLE);

                // A non-empty admin UID takes priority over the clocking type and always shows the
                // supervisor icon. Unknown types fall back to the web icon.
                if (!ciAdminUid.equalsIgnoreCase("null") && !ciAdminUid.isEmpty())
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                else if(ciType.equalsIgnoreCase("web"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                else if(ciType.equalsIgnoreCase("terminal"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                else if(ciType.equalsIgnoreCase("gps"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                else if(ciType.equalsIgnoreCase("beacon"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                else if(ciType.equalsIgnoreCase("nfc"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                else if(ciType.equalsIgnoreCase("wifi"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                else if(ciType.equalsIgnoreCase("access"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                else if(ciType.equalsIgnoreCase("qfmaster"))
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                else
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
            } else {
                arrowIcon.setVisibility(View.GONE);
                checkTypeView.setVisibility(View.GONE);
            }

            // The work code only appears together with a non-empty remark. Example: work code
            // "WC1", remark "late", type "gps" and address "Main St" give "WC1 - late\nMain St".
            // With no remark, only "Main St" is shown.
            String info = "";
            if ((!ciRemark.equalsIgnoreCase("null") && !ciRemark.isEmpty()))
                info = ciWorkCode + " - " + ciRemark;
            // GPS and supervisor records with no address fall back to geolocationUnavailableText.
            if (ciType.equalsIgnoreCase("gps") || ciType.equalsIgnoreCase("supervisor")) {
                if (ciAddress.isEmpty() ||  ciAddress.equalsIgnoreCase("null"))
                    ciAddress = geolocationUnavailableText ;

                if (!info.isEmpty())
                    info += "\n" + ciAddress;
                else
                    info = ciAddress;

            } else if ((ciType.equalsIgnoreCase("terminal") || ciType.equalsIgnoreCase("access") || ciType.equalsIgnoreCase("qfmaster")) && !ciTerminalDesc.equalsIgnoreCase("null")) {
                if (!info.isEmpty())
                    info += "\n" + ciTerminalDesc;
                else
                    info = ciTerminalDesc;
            } else if (ciType.equalsIgnoreCase("beacon") || ciType.equalsIgnoreCase("NFC") || ciType.equalsIgnoreCase("Wifi")){
                if (info.isEmpty())
                    info =  ciCpName;
                else
                    info += "\n" +  ciCpName;
            } else if (ciType.equalsIgnoreCase("web")) {
                // The web branch and the final else behave the same. A missing address is replaced
                // by the localized web clocking label.
                if (ciAddress.isEmpty() || ciAddress.equalsIgnoreCase("null")) {
                    ciAddress = settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }

                if (!info.isEmpty()) {
                    info += "\n" + ciAddress;
                } else {
                    info = ciAddress;
                }
            } else {
                if (ciAddress.isEmpty() || ciAddress.equalsIgnoreCase("null")){
                    ciAddress =settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                }

                if (!info.isEmpty())
                    info += "\n" + ciAddress;
                else
                    info = ciAddress;
            }

            workCodeView.setText(info);
        }
        //endregion

        refreshLayout = rootView.findViewById(R.id.srl_clocking);
        // Refresh order: reload the location, mark the next load as a first launch, then ask the
        // host activity to refresh. The host must be a MainActivity or the cast throws
        // ClassCastException.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClockingFragment2.this.refreshLocation();
                isFirstLaunch = true;
                ((MainActivity)getActivity()).refreshContent();
                // The clock-in details are redrawn 2000 ms later rather than right away. The
                // refresh started above has to have stored its values in prefs by then for the
                // redraw to pick them up.
                Handler waitingHandler = new Handler();
                waitingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClockingFragment2.this.showClockInInfo();
                    }
                }, 2000);
            }
        });

        //region Photo
        companyLogoView = view.findViewById(R.id.iv_companylogo);
        companyLogoProgress = view.findViewById(R.id.companylogo_pb);
        loadCompanyLogo();
        // The logo opens the details screen with blank notification extras, and only in a debug
        // build.
        if(GlobalFlags.debugBuild) {
            companyLogoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent notificationIntent = new Intent(ClockingFragment2.this.getContext(), DetailsViewActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("isgcmnotification", true);
                    notificationIntent.putExtra("gcmService_groupid", "");
                    notificationIntent.putExtra("gcmService_messageid", "");
                    notificationIntent.putExtra("notificationredirect", "");
                    startActivity(notificationIntent);
                }
            });
        }
        //endregion

        //region Buttons
        this.clockingTypeResetIcon = view.findViewById(R.id.iv_clockingtypereset);
        this.workCodeResetIcon = view.findViewById(R.id.iv_workcodereset);
        clockingTypeResetIcon.setVisibility(View.GONE);
        workCodeResetIcon.setVisibility(View.GONE);
        this.clockingTypeResetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate edits are applied one after the other. Both clear the clocking type
                // selection: position -1 and the flag false.
                ClockingFragment2.this.prefs.edit().putInt("selectedposition", -1).apply();
                ClockingFragment2.this.prefs.edit().putBoolean("clockingtypeselected", false).apply();
                checkType = 0;
                clockingTypeTitle.setText(ClockingFragment2.this.settingsPrefs.getString("clockingtype", ClockingFragment2.this.getResources().getString(R.string.clockingtype)).toUpperCase());
                clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                clockingTypeResetIcon.setVisibility(View.GONE);
            }
        });
        this.workCodeResetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the work code flag. Any other stored work code values are left as
                // they are.
                ClockingFragment2.this.prefs.edit().putBoolean("workcodeselected", false).apply();
                selectedWorkCodeId = "-1";
                subtitleView.setText(ClockingFragment2.this.settingsPrefs.getString("settingsinfo_workcode", ClockingFragment2.this.getResources().getString(R.string.workcode)).toUpperCase());
                subtitleView.setTextColor(getActivity().getResources().getColor(R.color.text_grey_light));
                workCodeResetIcon.setVisibility(View.GONE);
            }
        });

        loadingLayout = (FrameLayout) view.findViewById(R.id.fl_search_gps);
        TextView tvGPS = (TextView) (loadingLayout.findViewById(R.id.tv_dialog_content));
        tvGPS.setText(clockingAttentionMessage);
        (((ImageView) (loadingLayout.findViewById(R.id.img_dialog_beacon)))).setImageResource(R.drawable.icn_clocking_gps);

        // The GPS search cancel button starts disabled and unclickable, so taps do nothing until
        // it is enabled.
        gpsCancelButton = (Button) loadingLayout.findViewById(R.id.btn_cancel);
        gpsCancelButton.setText(cancelButtonText);
        gpsCancelButton.setClickable(false);
        gpsCancelButton.setEnabled(false);
        gpsCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling hides the overlay, sets isGpsCancelled and releases cameraBusy so the
                // other controls respond again.
                loadingLayout.setVisibility(View.GONE);
                setLoadingVisible(false);
                isGpsCancelled = true;
                cameraBusy = false;

            }
        });

        // Colour 0 is fully transparent, which makes the window background see-through behind this
        // fragment.
        getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ImageView additionalRemarkBtn = view.findViewById(R.id.img_edit);
        additionalRemarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each remark starts with no attachment, so an attachment from an earlier remark
                // is not sent again.
                attachmentPath = "";
                minDistance = 0;
                ClockingRemarkDialog.resetDialog(dialogHelper);
                dialogHelper.open(2, new ClockingRemarkDialog.ClockingCallback() {
                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                    @Override
                    public void onAttachmentCleared() {
                        attachmentPath = "";
                        minDistance = 0;
                        dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R. string.attachment)));
                    }
                    @Override
                    public void onItemsToRemove(ArrayList<SelectableItem> items) {
                        Intent intent = new Intent(context, SubContentActivity.class);
                        intent.putExtra("parent", "clockingremark");
                        // The list goes through the Serializable putExtra overload, so every
                        // SelectableItem in it must be serializable.
                        intent.putExtra("lstToBeRemoved", items);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    @Override
                    public void onSubmit(final JSONObject jsonObject, final TextView pbTv, final LinearLayout pbLl, final LinearLayout pbLl2, final LinearLayout pbLl3, final ClockingRecord record, final int position ) {
                        // Reattach listeners to uploads that are still in progress
                        transferUtility = app.storage.S3Provider.getTransferUtility(context);
                        uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                        for (TransferObserver observer : uploadObservers) {

                            // Only transfers not yet completed, failed or cancelled get a new
                            // listener. Finished transfers are left untouched.
                            if (!(TransferState.COMPLETED.equals(observer.getState())
                                    || TransferState.FAILED.equals(observer.getState()) || TransferState.CANCELED
                                    .equals(observer.getState()))) {
                                observer.setTransferListener(new ClockingFragment2.UploadListenerA());
                            }
                        }

                        downloadUtility = app.storage.S3Provider.getTransferUtility(context);
                        downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                        for (TransferObserver observer : downloadObservers) {

                            if (!(TransferState.COMPLETED.equals(observer.getState())
                                    || TransferState.FAILED.equals(observer.getState()) || TransferState.CANCELED
                                    .equals(observer.getState()))) {
                                observer.setTransferListener(new ClockingFragment2.UploadListenerB());
                            }
                        }
                        // The loading overlay is posted to the UI thread because this callback may
                        // not run on it.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setLoadingVisible(true);
                            }
                        });
                        // With an attachment, the original file is uploaded first, then decoded,
                        // resized and the resized copy uploaded. After that, attachmentData,
                        // attachmentResizedData and attachmentFileName are read straight into the
                        // JSON, so the two upload calls must have set them by then.
                        if (!attachmentPath.equalsIgnoreCase("")) {
                            uploadRemarkAttachment(attachmentPath);
                            try {
                                FileInputStream fis = new FileInputStream(attachmentPath);
                                attachmentBitmap = BitmapFactory.decodeStream(fis);
                                fis.close();
                                permissionHelper.saveCompressedBitmap(attachmentBitmap);
                                uploadRemarkAttachment2(permissionHelper.savedPath);
                                jsonObject.put("Attachment", attachmentData);
                                jsonObject.put("AttachmentResized", attachmentResizedData);
                                jsonObject.put("AttachmentFileName", attachmentFileName);
                                // Sent once the picture and its resized copy are stored (onRemarkUploadState)
                                completedUploads = 0;
                                pendingRemark = () -> submitClockingRemark(jsonObject.toString(),pbTv, pbLl, pbLl2, pbLl3, record, position);
                            } catch (Exception e){
                                String error = e.getLocalizedMessage();
                            }
                        }
                        else {
                            submitClockingRemark(jsonObject.toString(),pbTv, pbLl, pbLl2, pbLl3, record, position);
                        }
                    }
                    @Override
                    public void onLocationRequested() {
                        requestLocation();
                    }
                });
            }
        });

        progressLayout = (FrameLayout) view.findViewById(R.id.fl_search_wifi);
        TextView tvWifi = (TextView) progressLayout.findViewById(R.id.tv_dialog_content);
        tvWifi.setText(settingsPrefs.getString("wificonnecting", getResources().getString(R.string.wificonnecting)));
        ((ImageView) progressLayout.findViewById(R.id.img_dialog_beacon)).setImageResource(R.drawable.icn_wifi);

        // The Wi-Fi search cancel button shares the same "btn_cancel" id inside its own overlay.
        // It also starts disabled and unclickable.
        clockButton2 = (Button) progressLayout.findViewById(R.id.btn_cancel);
        clockButton2.setText(cancelButtonText);
        clockButton2.setClickable(false);
        clockButton2.setEnabled(false);
        clockButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides hiding both loading states, cancelling the Wi-Fi search sets
                // isGpsCancelled and releases cameraBusy, just like the GPS cancel.
                setLoadingVisible2(false);
                progressLayout.setVisibility(View.GONE);
                setLoadingVisible(false);
                isGpsCancelled = true;
                cameraBusy = false;
            }
        });
        //endregion
    }

	private void setLoadingVisible2(boolean visible) {
		if (visible) {
			userClockingPage.setVisibility(View.VISIBLE);
		} else {
			userClockingPage.setVisibility(View.GONE);
		}

	}


	private Boolean isLocationEnabled() {
		Boolean isLocationEnable = false;
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= 19) {
			int locMode = 0;
			try {
				locMode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.getLocalizedMessage();
			}
			isLocationEnable = (locMode != Settings.Secure.LOCATION_MODE_OFF)
					&& (locMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY);


		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			isLocationEnable = !TextUtils.isEmpty(locationProviders)
					&& (locationProviders
					.equalsIgnoreCase(LocationManager.GPS_PROVIDER) || attendanceHelper.currentLocation == null);



		}
		return isLocationEnable;
	}

	/**
	 * Check GPS enabled or not
	 */
	private boolean checkLocationEnabled() {
		String.valueOf(gpsEnabledFlag);

		if (gpsEnabledFlag) {
			// This is for only once running and avoid calling a lot
			gpsEnabledFlag = false;
			if (prefs.getString("location", "false").equalsIgnoreCase("false")) {
				cameraEnabledFlag = false;
				checkGpsAndLocate();

				if (prefs.getBoolean("isgpsenabled", false)) return true;
				else return false;

			} else {
				dialogHelper.showYesNoDialog(locationDialogTitle, geolocationRequestText,
						ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {


							@Override
							public void onPositive() {
								dialogHelper.dismiss();
								cameraEnabledFlag = false;
								awaitingSettingsResult = false;

								updateLocationButton();
								checkGpsAndLocate();
							}

							@Override
							public void onCancel2() {
								dialogHelper.dismiss();
								dialogHelper.showConfirmDialog(locationDialogTitle, geolocationRejectText,
										ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ConfirmCallback() {
											@Override
											public void onConfirm() {
												dialogHelper.dismiss();
												cameraEnabledFlag = false;
												awaitingSettingsResult = true;

												updateLocationButton();
											}
										});

								attendanceHelper.clearLocation();

							}
						});
				return false;
			}
		} else {
			cameraEnabledFlag = false;
			updateLocationButton();
			return true;
		}
	}

	/**
	 * Check Location's Beacon stuff
	 */
	private void checkLocationPermission(final ArrayList<Checkpoint> locations) {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				showPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
			} else {
				if (!isBluetoothOn()) {
					dialogHelper.showYesNoDialog(bluetoothDialogTitle, bluetoothDialogMessage +
									".", ClockingRemarkDialog.TYPE_BLUETOOTH,
							new ClockingRemarkDialog.ChoiceListener() {
								@Override
								public void onPositive() {
									dialogHelper.dismiss();
									BluetoothAdapter.getDefaultAdapter().enable();
								}

								@Override
								public void onCancel2() {
									dialogHelper.dismiss();
								}
							});
				} else {
					openBeaconScan(locations);
				}
			}
		} else {
			if (!isBluetoothOn()) {
				dialogHelper.showYesNoDialog(bluetoothDialogTitle, bluetoothDialogMessage +
								".", ClockingRemarkDialog.TYPE_BLUETOOTH,
						new ClockingRemarkDialog.ChoiceListener() {
							@Override
							public void onPositive() {
								dialogHelper.dismiss();
								BluetoothAdapter.getDefaultAdapter().enable();
							}

							@Override
							public void onCancel2() {
								dialogHelper.dismiss();
							}
						});
			} else {
				openBeaconScan(locations);
			}
		}
	}

	/**
	 * Get Checkpoint Group
	 */
	private void fetchCheckpointGroup() {
		setLoadingVisible(true);

		JSONObject jsonRequestObject = new JSONObject();

		try {
			jsonRequestObject.put("Username", username);
			jsonRequestObject
					.put("MD5Password", storedPassword);
			jsonRequestObject.put("CompanyId",
					prefs.getString("companyid", ""));
			jsonRequestObject.put("CheckpointGroupAutoNo",
					prefs.getString("checkpointgroupautono", ""));

			String jsonRequest = jsonRequestObject.toString();
			apiClient.sendRequest(jsonRequest,
					"ClockingV2/Checkpoint/GetCheckpointGroup", new ServerConnector.ResponseListener() {

						@Override
						public void onResponse(String result) {

							setLoadingVisible(false);
							locationItems = new ArrayList<>();

							try {
								JSONObject jsonRootObject = new JSONObject(
										result);
								JSONArray checkpointArray = jsonRootObject
										.getJSONArray("Checkpointgroupdetail");

								if (checkpointArray.length() > 0) {
									for (int i = 0; i < checkpointArray.length(); i++) {
										JSONObject jsnObject = checkpointArray
												.getJSONObject(i);
										if (!jsnObject.getString("TypeID")
												.equalsIgnoreCase("null")
												&& !jsnObject
												.getString("TypeID")
												.isEmpty()
												&& !jsnObject
												.getString("cpgEnable")
												.equalsIgnoreCase("0")
												&& !jsnObject
												.getString("cpEnable")
												.equalsIgnoreCase("0")
												) {
											if (jsnObject
													.getString("Type")
													.equalsIgnoreCase(
															checkpointGroupCode)) {
												Checkpoint item = new Checkpoint();
												item.autoNo = jsnObject
														.getString("Auto_No");
												item.name = jsnObject
														.getString("Name");
												item.typeId = jsnObject
														.getString("TypeID")
														.toLowerCase();
												item.majorValue = jsnObject
														.getString("MajorValue");
												item.minorValue = jsnObject
														.getString("MinorValue");

												if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
													item.workingLocationId = jsnObject
														.optInt("working_location_id", -1);
												}

												locationItems.add(item);
											}
										}
									}

									if (locationItems.size() > 0) {

										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run() {

												setLoadingVisible(false);

											}
										});

										if (checkpointGroupCode.equalsIgnoreCase("2")) {
											checkLocationPermission(locationItems);
										} else if (checkpointGroupCode
												.equalsIgnoreCase("1")) {
											handleCheckpointList(locationItems);
										}
									} else {

										getActivity().runOnUiThread(
												new Runnable() {

													@Override
													public void run() {

														setLoadingVisible(false);

														String errorMessage = "";

														if (checkpointGroupCode
																.equalsIgnoreCase("1")) {
															errorMessage = nfcNotAssignedText;
														} else if (checkpointGroupCode
																.equalsIgnoreCase("2")) {
															errorMessage = beaconNotAssignedMessage;
														}

														dialogHelper
																.showConfirmDialog(
																		errorTitle,
																		errorMessage,
																		ClockingRemarkDialog.TYPE_KEY,
																		new ClockingRemarkDialog.ConfirmCallback() {

																			@Override
																			public void onConfirm() {
																				dialogHelper
																						.dismiss();
																			}

																		});

													}
												});
									}
								} else {

									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {

											setLoadingVisible(false);

											String errorMessage = "";

											if (checkpointGroupCode
													.equalsIgnoreCase("1")) {
												errorMessage = nfcNotAssignedText;
											} else if (checkpointGroupCode
													.equalsIgnoreCase("2")) {
												errorMessage = beaconNotAssignedMessage;
											}

											dialogHelper
													.showConfirmDialog(
															errorTitle,
															errorMessage,
															ClockingRemarkDialog.TYPE_KEY,
															new ClockingRemarkDialog.ConfirmCallback() {

																@Override
																public void onConfirm() {
																	dialogHelper
																			.dismiss();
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
						public void onError(String request) {
							setLoadingVisible(false);
							retryFailedRequest(request,
									"ClockingV2/Checkpoint/GetCheckpointGroup");

						}

						@Override
						public void onCancel() {
							setLoadingVisible(false);
						}
					});

		} catch (JSONException e) {

			e.getLocalizedMessage();
		}

	}

	private void handleCheckpointList(ArrayList<Checkpoint> locations) {
		openNfcScan(locations);
	}

	/**
	 * Fetch checkpoint using WiFi with the current APs.
	 */
	private void fetchWifiCheckpoint() {
		cameraBusy = true;
		clockButton2.setClickable(true);
		clockButton2.setEnabled(true);

		JSONObject jsonRequestObject = new JSONObject();

		try {
			jsonRequestObject.put("Username", username);
			jsonRequestObject
					.put("MD5Password", storedPassword);
			jsonRequestObject.put("CompanyId",
					prefs.getString("companyid", ""));
			jsonRequestObject.put("RetrieveType", "1");

			String jsonRequest = jsonRequestObject.toString();
			apiClient.sendRequest(jsonRequest,
					"ClockingV2/WifiClocking/GetWifiCheckpoint", new ServerConnector.ResponseListener() {

						@Override
						public void onResponse(String result) {

							setLoadingVisible(false);

							try {
								JSONObject jsonRootObject = new JSONObject(
										result);
								JSONArray checkpointArray = jsonRootObject
										.getJSONArray("Checkpointdetail");

								// The user's Wi-Fi checkpoints, for automatic Wi-Fi clocking (AutoWiFi)
								ArrayList<Checkpoint> wifiCheckpoints = new ArrayList<>();
								for (int i = 0; i < checkpointArray.length(); i++) {
									Checkpoint wifiCheckpoint = new Checkpoint();
									wifiCheckpoint.autoNo = checkpointArray.getJSONObject(i).getString("auto_no");
									wifiCheckpoint.name = checkpointArray.getJSONObject(i).getString("name");
									wifiCheckpoint.bssid = checkpointArray.getJSONObject(i).getString("mac_address");
									wifiCheckpoints.add(wifiCheckpoint);
								}
								prefs.edit().putString("wificheckpointlist", new Gson().toJson(wifiCheckpoints)).apply();

								if (checkpointArray.length() > 0) {
									boolean isAssignedAP = false;
									boolean isFound = false;

									for (int i = 0; i < checkpointArray.length(); i++) {
										JSONObject jsnObject = checkpointArray
												.getJSONObject(i);

										// Last checkpoint
										if (i == checkpointArray.length() - 1) {
											isAssignedAP = true;
										}

										if (wifiBssid.equals(jsnObject
												.getString("mac_address"))) {
											if (!isGpsCancelled) {
												wifiCheckpointAutoNo = jsnObject.getString("auto_no");
												wifiCheckpointName = jsnObject.getString("name");

												if (!prefs.getBoolean("isAllWorkingLocationOff", false)) {
													selectedIndex = jsnObject
														.optInt("working_location_id", -1);
												}

												checkpointClocking = true;
												restartLocationService();

												beginTemperatureCheck();
											} else {
												isGpsCancelled = false;
												clockButton2.setClickable(false);
												clockButton2.setEnabled(false);
												cameraBusy = false;

											}
											isFound = true;
										} else if (isAssignedAP && !isFound) {
											String msgCheckpoint = settingsPrefs.getString(
													"msg_clockingwifinotassigned", ClockingFragment2.this
															.getResources()
															.getString(
																	R.string.msg_clockingwifinotassigned));

											String currentlyconnectedto = settingsPrefs
													.getString(
															"currentlyconnectedto",
															ClockingFragment2.this.getResources().getString(R.string.currentlyconnectedto));

											String wifiName = wifiSsid.replace(
													"\"", "");
											String wifiMacAddress = wifiBssid;

											String title = settingsPrefs
													.getString("wificlockingfailed",
															ClockingFragment2.this
																	.getResources()
																	.getString(
																			R.string.wificlockingfailed));


											SpannableString message = buildColoredMessage(msgCheckpoint, currentlyconnectedto, wifiName,
													wifiMacAddress);

											dialogHelper.showSpannedDialog(title, message,
													ClockingRemarkDialog.TYPE_KEY,
													new ClockingRemarkDialog.ConfirmCallback() {

														@Override
														public void onConfirm() {
															dialogHelper.dismiss();
														}

													});

											setLoadingVisible(false);
											progressLayout.setVisibility(View.GONE);
											cameraBusy = false;

											return;

										}
									}
								} else {
									getActivity().runOnUiThread(
											new Runnable() {

												@Override
												public void run() {

													setLoadingVisible(false);

													String msgCheckpoint = settingsPrefs.getString(
															"wificheckpointnotassigned", ClockingFragment2.this
																	.getResources()
																	.getString(
																			R.string.wificheckpointnotassigned));

													dialogHelper
															.showConfirmDialog(
																	errorTitle,
																	msgCheckpoint,
																	ClockingRemarkDialog.TYPE_KEY,
																	new ClockingRemarkDialog.ConfirmCallback() {

																		@Override
																		public void onConfirm() {
																			dialogHelper
																					.dismiss();
																		}

																	});

													setLoadingVisible(false);
													progressLayout.setVisibility(View.GONE);
													cameraBusy = false;

												}
											});
								}
							} catch (JSONException e) {
								e.getMessage();
							}

						}

						@Override
						public void onError(String request) {
							setLoadingVisible(false);
							progressLayout.setVisibility(View.GONE);
							cameraBusy = false;
							retryFailedRequest(request,
									"ClockingV2/WifiClocking/GetWifiCheckpoint");

						}

						@Override
						public void onCancel() {
							setLoadingVisible(false);
						}
					});

		} catch (JSONException e) {

			e.getLocalizedMessage();
		}

	}

	/**
	 * Show user's information
	 */
	private void loadUserProfile() {
		companyUserId2 = prefs.getString("companyuserid", "");
		fullName = prefs.getString("fullname", "");
		profilePhotoUrl = prefs.getString("photourl", "");

		if (isAlternateView) {
			altNameView.setText(clockingText);
			altFullNameView.setText(fullName);

		} else {
			clockingTitleView.setText(clockingText);
			supervisorNameView.setText(fullName);

		}
		clockingPhotoName = "";
		originalPhotoFileName = "";

		if (isAlternateView) {
			altPhotoImageView.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.default_nophoto));
		} else {
			userPhotoView.setImageDrawable(context
					.getResources().getDrawable(
							R.drawable.default_nophoto));
		}

		String takeProfilePicture = prefs.getString("camera", "true");

		if (takeProfilePicture.equalsIgnoreCase("true")) {
			if (Build.VERSION.SDK_INT >= 23) {
				pendingPermission = Manifest.permission.CAMERA;
				requestPermission(Manifest.permission.CAMERA);
			} else {
				checkCameraPermission();
			}
		} else {
			checkCameraPermission();
		}

	}

	/**
	 * Upload attendance Photo
	 */
	private void uploadClockingPhoto(String filePath) {
		if (filePath == null) {

			return;
		}
		File file = new File(filePath);

		String defaultS3Url = "http://static.cloudservice.example/userclockingphoto/"
				+ originalPhotoFileName;
		String cloudServer = prefs.getString("CloudServer", "");

		if (cloudServer.equalsIgnoreCase("mobiletest.cloudservice.example")) {

			// Simply, uploads any file to S3 from a file in local storage.
			TransferObserver observer = photoUploader.upload(
					"static.cloudservice.example", "userclockingphoto/"
							+ originalPhotoFileName, file,
					CannedAccessControlList.PublicRead);

			photoObservers.add(observer);
			observer.setTransferListener(new PhotoTransferListener());
		} else {

			// Simply, uploads any file to S3 from a file in local storage.
			TransferObserver observer = photoUploader.upload(
					"files.cloudservice.example", "userclockingphoto/"
							+ originalPhotoFileName, file,
					CannedAccessControlList.PublicRead);

			photoObservers.add(observer);
			observer.setTransferListener(new PhotoTransferListener());
		}

	}

	/**
	 * Save attachment remark
	 */
	private void uploadRemarkAttachment(String selectedPath) {

		if (selectedPath != null) {
			int insertPosition = selectedPath.lastIndexOf("/");
			String filename = selectedPath.substring(
					insertPosition + 1,
					selectedPath.length());
			String workingPath = selectedPath + " | "
					+ filename;

			// Get the file
			File file = new File(selectedPath);

			try {
				final SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				final SimpleDateFormat saveFormat = new SimpleDateFormat(
						"yyyyMMddkkmmss");
				String companyId = prefs.getString("companyid", "");
				String currentDate = prefs.getString("currentserverdatetime", "");
				companyUserId = prefs.getString("companyuserid", "");
				String employeeUserId = prefs.getString("userid", "");

				String dateAMPM = saveFormat.format(dateFormat.parse(currentDate));

				int lastDot = selectedPath.lastIndexOf(".");
				String fileExt = lastDot > selectedPath.lastIndexOf("/") ? selectedPath.substring(lastDot) : "";
				attachmentStoredName = companyId + "-"
						+ companyUserId + "-"
						+ attendanceHelper.md5Hex(companyId + "-"
						+ companyUserId + "-" + dateAMPM);
				attachmentStoredName = attachmentStoredName + fileExt;
				if (attachmentData.equalsIgnoreCase("")) {
					attachmentData = attachmentStoredName;
				} else {
					attachmentData = attachmentData + "," + attachmentStoredName;
				}

				try {
					if (attachmentFileName.equalsIgnoreCase("")) {
						attachmentFileName = URLEncoder.encode(
								filename,
								"UTF-8");
					} else {
						attachmentFileName = attachmentFileName + "," + URLEncoder.encode(filename,
								"UTF-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.getLocalizedMessage();
				}

				String defaultS3Url = "http://s3.amazonaws.com/static.cloudservice.example/remarkattachment/"
						+ attachmentStoredName;
				String cloudServer = prefs.getString("CloudServer", "");

				if (cloudServer
						.equalsIgnoreCase("mobiletest.cloudservice.example")) {

					TransferObserver observer = transferUtility.upload(
							"static.cloudservice.example", "remarkattachment/"
									+ attachmentStoredName, file,
							CannedAccessControlList.PublicRead);
					uploadObservers.add(observer);
					observer.setTransferListener(new UploadListenerA());
				} else {
					TransferObserver observer = transferUtility.upload(
							"files.cloudservice.example", "remarkattachment/"
									+ attachmentStoredName, file,
							CannedAccessControlList.PublicRead);
					uploadObservers.add(observer);
					observer.setTransferListener(new UploadListenerA());
				}


			} catch (ParseException e) {
				e.getMessage();
			}


		}
	}

    private void checkPermissions() {
        locationRequestCode = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraPermissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (locationRequestCode != PackageManager.PERMISSION_GRANTED && cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
            pendingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            neverAskAgainMessage = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
            neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
            permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
            showCameraPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
        } else {
            if (locationRequestCode != PackageManager.PERMISSION_GRANTED) {
                pendingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                neverAskAgainMessage = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
                neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
                permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
                showCameraPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
            } else {
                if (cameraPermissionState != PackageManager.PERMISSION_GRANTED) {
                    pendingPermission = Manifest.permission.CAMERA;
                    neverAskAgainMessage = settingsPrefs.getString("permission_neveraskagain_attachment", getResources().getString(R.string.permission_neveraskagain_attachment));
                    neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
                    permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
                    showCameraPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
                } else {
                    Intent chooserIntent = permissionHelper.getChooserIntent(locationRequestCode, cameraPermissionState, AttachmentPicker.IMAGE_TYPES, true);
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    startActivityForResult(chooserIntent, 720);
                }
            }
        }
    }

    private void uploadRemarkAttachment2(String filePath) {
        if (filePath == null) {
            return;
        }
        String originalPath = filePath;
        filePath = filePath + " | " + filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
        File photoFile = new File(originalPath);
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
            String companyId = prefs.getString("companyid", "");
            String serverDateTime = prefs.getString("currentserverdatetime", "");
            companyUserId = prefs.getString("companyuserid", "");
            String employeeId = prefs.getString("userid", "");
            Date parsedDate = dateFormat.parse(serverDateTime);
            String dateString = fileNameFormat.format(parsedDate);
            originalPath = originalPath.substring(originalPath.lastIndexOf("."));
            String resizedName = companyId + "-" + companyUserId;
            attachmentResizedData = resizedName + "-" + attendanceHelper.md5Hex(resizedName + "-" + dateString + "-resized") + originalPath;
            String cloudUrl = "http://s3.amazonaws.com/static.storage.example/remarkattachment/" + attachmentResizedData;
            String cloudServer = prefs.getString("CloudServer", "");
            TransferObserver transfer;
            if (cloudServer.equalsIgnoreCase("mobiletest.server.example")) {
                transfer = downloadUtility.upload("static.storage.example", "remarkattachment/" + attachmentResizedData, photoFile, CannedAccessControlList.PublicRead);
                downloadObservers.add(transfer);
                transfer.setTransferListener(new UploadListenerB());
            } else {
                transfer = downloadUtility.upload("files.storage.example", "remarkattachment/" + attachmentResizedData, photoFile, CannedAccessControlList.PublicRead);
                downloadObservers.add(transfer);
                transfer.setTransferListener(new UploadListenerB());
            }
        } catch (ParseException e) {
            e.getMessage();
        }
    }

    private void resetCheckIn() {
        setLoadingVisible(true);
        gpsRetrying = true;
        googleMap.setOnMyLocationChangeListener(null);
        attendanceHelper.currentLocation = null;
        checkAuthenticationAndSubmit(selectedWorkCodeId);
    }

    private void uploadClockingPhoto(String remark, String locationName) {
        if (remark == null) {
            return;
        }
        File photoFile = new File(remark);
        String photoUrl = "http://static.storage.example/userclockingphoto/" + clockingPhotoName;
        String cloudServer = prefs.getString("CloudServer", "");
        TransferObserver transfer;
        if (cloudServer.equalsIgnoreCase("mobiletest.server.example")) {
            transfer = photoUploader.upload("static.storage.example", "userclockingphoto/" + clockingPhotoName, photoFile, CannedAccessControlList.PublicRead);
        } else {
            transfer = photoUploader.upload("files.storage.example", "userclockingphoto/" + clockingPhotoName, photoFile, CannedAccessControlList.PublicRead);
        }
        photoObservers.add(transfer);
        transfer.setTransferListener(new TransferListener() {
            @Override
            public void onError(int id, Exception e) {

            }

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    gpsPrompted = false;
                    if (checkCamera) {
                        dialogHelper = new ClockingRemarkDialog(getActivity());
                        dialogHelper.showConfirmDialog(errorTitle, mockLocationMessage, ClockingRemarkDialog.DEFAULT_ICON, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                apiClient.refreshMainScreen();
                            }
                        });
                    } else {
                        if (!approvalMode) {
                            submitClockIn(locationName);
                        } else {
                            submitOutOfAreaClocking(locationName);
                        }
                    }
                    hideLoading();
                }
                if (state == TransferState.WAITING || state == TransferState.IN_PROGRESS) {
                    showLoading();
                }
                if (state == TransferState.FAILED || state == TransferState.PENDING_NETWORK_DISCONNECT || state == TransferState.WAITING_FOR_NETWORK) {
                    photoUploader.deleteTransferRecord(id);
                    photoUploader.cancel(id);
                    hideLoading();
                    if (!approvalMode) {
                        retryFailedRequest("", "UserV2/checkInOut");
                    } else {
                        retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {

            }
        });
    }

    private void beginTemperatureCheck() {
        currentLatitude = 0;
        dialogHelper = new ClockingRemarkDialog(getActivity());
        boolean temperatureEnabled = prefs.getBoolean("isTemperatureEnabled", false);
        if (temperatureEnabled) {
            loadingLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            dialogHelper.showAmountDialog(msgEnterBodyTemperature, ClockingRemarkDialog.TYPE_TEMPERATURE, new ClockingRemarkDialog.AmountListener() {
                @Override
                public void onAccept() {
                    dialogHelper.dismiss();
                    loadUserProfile();
                }

                @Override
                public void onCancel3() {
                    setLoadingVisible2(false);
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    dialogHelper.dismiss();
                }

                @Override
                public void onAmountEntered(double amount, EditText field) {
                    // Only a plausible body temperature is accepted.
                    if (amount != 0 && amount >= 30 && amount <= 50) {
                        currentLatitude = amount;
                        dialogHelper.dismiss();
                        loadUserProfile();
                    }
                }
            });
        } else {
            loadUserProfile();
        }
    }

    private void openCamera() {
        prefs.edit().putBoolean("frontcamera", true).apply();
        if (Build.VERSION.SDK_INT >= 23) {
            int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult((new Intent(context, CameraActivity.class)), 200);
            } else {
                setLoadingVisible2(true);
                checkLocationState();
            }
        } else {
            startActivityForResult((new Intent(context, CameraActivity.class)), 200);
        }
    }

    //clocking
    private void submitClockIn(String payload) {
        // Posts the clocking payload to UserV2/checkInOut. On a true Result it updates the screen
        // and prefs; on a false Result it goes to retryFailedRequest.
        apiClient.sendRequest(payload, "UserV2/checkInOut", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    JSONObject responseJson = new JSONObject(serverResponse);
                    Map<String, Object> responseMap = new HashMap<>();
                    responseMap.put("CompanyID", prefs.getString("companyid", ""));
                    responseMap.put("UserID", userId);
                    responseMap.put("Type", 2);
                    responseMap.put("Result", responseJson.getBoolean("Result"));
                    responseMap.put("CheckDate", responseJson.getString("CheckDate"));
                    responseMap.put("CheckTime", responseJson.getString("CheckTime"));
                    responseMap.put("MobileClockInOutID", responseJson.getString("MobileClockInOutID"));
                    // The response fields are given to CloudRecordSaver before Result is checked,
                    // so failed results are passed as well. A missing key throws JSONException,
                    // which the catch handles as a rejected clocking.
                    CloudRecordSaver recordSaver = new CloudRecordSaver(responseMap, "ClockingResponse", context);

                    if (responseJson.getBoolean("Result")) {
                        // Guards onClosed so that closing the dialog switches screens only once
                        // per successful clock-in.
                        clockInSuccess = true;
                        setLoadingVisible(false);

                        loadingLayout.setVisibility(View.GONE);
                        progressLayout.setVisibility(View.GONE);

                        setLoadingVisible2(true);

                        // Index 0 holds the formatted time. Index 1 holds the AM/PM marker, which
                        // is empty for 24-hour output (see the ampmView handling below).
                        String[] timeParts = configStore.formatTime(responseJson.getString("CheckTime"), "HH:mm:ss", true);

                        String clockTitle = attendanceHelper.getClockingLabel(checkType);
                        Spanned clockSubtitle = attendanceHelper.buildSimpleMessage(configStore.getLongDate(responseJson.getString("CheckDate"), "yyyy-MM-dd", true) + " " + timeParts[0]);

                        // Cleared so that an attachment picked for an earlier record is not sent
                        // with this record's remark.
                        attachmentPath = "";
                        minDistance = 0;

                        dialogHelper.showClockingDialog(false, successText, clockTitle, clockSubtitle, ClockingRemarkDialog.TYPE_CLOCKING, userClockingPage, new ClockingRemarkDialog.ClockingCallback() {
                            @Override
                            public void onAttachmentClicked() {
                                checkPermissions();
                            }

                            @Override
                            public void onClosed() {
                                // The flag is reset first, so a second close call does nothing.
                                if (clockInSuccess) {
                                    clockInSuccess = false;

                                    setLoadingVisible2(false);

                                    // Both flags are written before the screen switch.
                                    prefs.edit().putBoolean("islocationrefresh", true).apply();
                                    prefs.edit().putBoolean("isphotochange", true).apply();

                                    ((MainActivity) getActivity()).switchScreen(0, 0);
                                }
                            }

                            @Override
                            public void onAttachmentRemoved() {
                                attachmentPath = "";
                                minDistance = 0;
                                // Restores the attachment label from settingsPrefs and falls back
                                // to the string resource when no value is stored.
                                dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                            }

                            @Override
                            public void onCcRecipientsRequested(ArrayList<SelectableItem> currentList) {
                                Intent intent = new Intent(context, SubContentActivity.class);
                                intent.putExtra("parent", "clockingremark");
                                // The list goes in as an ArrayList extra, so SelectableItem must
                                // be storable in an Intent.
                                intent.putExtra("lstToBeRemoved", currentList);
                                startActivity(intent);
                                // Zero resources turn off the transition animation.
                                getActivity().overridePendingTransition(0, 0);
                            }
                            @Override
                            public void onClockingSelected(JSONObject payload, TextView remarkText, LinearLayout remarkLayout, LinearLayout optionsLayout, LinearLayout doneLayout, ClockingRecord record, int index) {
                                //get all observer with type upload
                                transferUtility = S3Provider.getTransferUtility(context);

                                // Only uploads that are not COMPLETED, FAILED or CANCELED get a
                                // listener. Finished transfers are skipped.
                                uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Attach a listener to the observer to get state update and progress notifications
                                for (TransferObserver observer : uploadObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new UploadListenerA());
                                    }
                                }

                                //get all observer with type upload
                                downloadUtility = S3Provider.getTransferUtility(context);

                                // This pass also queries UPLOAD transfers, so it visits the same
                                // observers as the loop above.
                                downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                                // Attach a listener to the observer to get state update and progress notifications
                                for (TransferObserver observer : downloadObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState()) && !TransferState.FAILED.equals(observer.getState()) && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new UploadListenerB());
                                    }
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setLoadingVisible(true);
                                    }
                                });

                                // An empty path means no attachment, and the remark is sent
                                // without the Attachment fields.
                                if (!attachmentPath.equalsIgnoreCase("")) {
                                    // The original file is passed first and the resized copy
                                    // afterwards. The three Attachment fields are read only after
                                    // both calls.
                                    uploadRemarkAttachment(attachmentPath);

                                    try {
                                        //convert file to bitmap
                                        FileInputStream fis = new FileInputStream(attachmentPath);
                                        attachmentBitmap = BitmapFactory.decodeStream(fis);
                                        fis.close();

                                        // The size limit comes from the "maxsize" pref, which
                                        // defaults to 0 when the pref is unset.
                                        resizedBitmap = scaleBitmap(attachmentBitmap, prefs.getInt("maxsize", 0));
                                        attachmentUri = imageSaver.saveBitmapToUri(context, resizedBitmap);

                                        String resizedPath = FilePathResolver.getPathFromUri(context, attachmentUri);

                                        uploadRemarkAttachment2(resizedPath);

                                        payload.put("Attachment", attachmentData);
                                        payload.put("AttachmentResized", attachmentResizedData);
                                        payload.put("AttachmentFileName", attachmentFileName);

                                        // Sent once the picture and its resized copy are stored (onRemarkUploadState)
                                        completedUploads = 0;
                                        pendingRemark = () -> submitClockingRemark(payload.toString(), remarkText, remarkLayout, optionsLayout, doneLayout, record, index);
                                    } catch (Exception e) {
                                        e.getLocalizedMessage();
                                        setLoadingVisible(false);
                                    }
                                } else {
                                    submitClockingRemark(payload.toString(), remarkText, remarkLayout, optionsLayout, doneLayout, record, index);
                                }
                            }
                        });

                        cameraBusy = false;

                        String checkMethod = "";
                        // Channel to stored values: 4 gives "Beacon" and position 2, 2 gives "NFC"
                        // and 6, 5 gives "WiFi" and 7, and anything else gives "GPS" and 3.
                        if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                            checkMethod = "Beacon";

                            prefs.edit().putInt("lastclockingposition", 2).apply();
                        } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                            checkMethod = "NFC";

                            prefs.edit().putInt("lastclockingposition", 6).apply();
                        } else if (checkInChannel == MODE_SAVE) {
                            checkMethod = "WiFi";

                            prefs.edit().putInt("lastclockingposition", 7).apply();
                        } else {
                            checkMethod = "GPS";

                            prefs.edit().putInt("lastclockingposition", 3).apply();
                        }

                        String date = responseJson.getString("CheckDate");
                        String time = responseJson.getString("CheckTime");

                        prefs.edit().putString("clockindate", date).apply();

                        prefs.edit().putString("clockintime", time).apply();

                        prefs.edit().putString("clockintype", checkMethod).apply();

                        // This stores the four-letter text "null", not a null value.
                        prefs.edit().putString("clockinterminaldesc", "null").apply();

                        prefs.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();

                        prefs.edit().putString("clockinadminUID", "").apply();

                        prefs.edit().putString("mobileclockinoutid", responseJson.getString("MobileClockInOutID")).apply();

                        // Remark fields from the previous clocking are blanked here.
                        // submitClockingRemark writes them again after a successful remark.
                        prefs.edit().putString("recipient", "").apply();

                        prefs.edit().putString("receiveruid", "").apply();

                        prefs.edit().putString("clockingremark", "").apply();

                        prefs.edit().putString("clockingremarkcompanyname", "").apply();

                        prefs.edit().putString("clockingremarkcustomername", "").apply();

                        // The checkpoint name follows the same channel order as the method above.
                        // GPS stores an empty name.
                        if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                            prefs.edit().putString("clockincpname", beaconCpName).apply();
                        } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                            prefs.edit().putString("clockincpname", nfcName).apply();
                        } else if (checkInChannel == MODE_SAVE) {
                            prefs.edit().putString("clockincpname", wifiCheckpointName).apply();
                        } else {
                            prefs.edit().putString("clockincpname", "").apply();
                        }

                        // Defaults to true when the key is missing. It is set back to false at the
                        // end of this branch.
                        boolean workCodeSelected = prefs.getBoolean("workcodeselected", true);
                        if (workCodeSelected) {
                            prefs.edit().putString("clockinworkcode", prefs.getString("workcodeid", "")).apply();
                            prefs.edit().putString("clockinremark", prefs.getString("workcoderemark", "")).apply();
                        } else {
                            prefs.edit().putString("clockinworkcode", "").apply();
                            prefs.edit().putString("clockinremark", "").apply();
                        }

                        dateView.setText(configStore.getLongDate(date, "yyyy-MM-dd", true));

                        String[] clockTimeParts = configStore.formatTime(time, "HH:mm", false);
                        timeView.setVisibility(View.VISIBLE);
                        timeView.setText(clockTimeParts[0].trim());

                        // An empty marker hides the AM/PM view. A marker other than AM or PM
                        // leaves the view visible with its old text.
                        if (!clockTimeParts[1].isEmpty()) {
                            ampmView.setVisibility(View.VISIBLE);
                            if (clockTimeParts[1].equalsIgnoreCase("AM")) {
                                ampmView.setText(amText);
                            } else if (clockTimeParts[1].equalsIgnoreCase("PM")) {
                                ampmView.setText(pmText);
                            }
                        } else {
                            ampmView.setVisibility(View.GONE);
                        }

                        arrowIcon.setVisibility(View.VISIBLE);
                        if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                            arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                        } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                            arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                        } else if (checkInChannel == MODE_SAVE) {
                            arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                        } else {
                            arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                        }

                        workCodeView.setVisibility(View.VISIBLE);

                        String checkTypeLabel;
                        // checkType 1 to 5 pick their own labels. 0 and any other value use
                        // clockedInText.
                        if (checkType == 1)
                            checkTypeLabel = clockedOutText;
                        else if (checkType == 2)
                            checkTypeLabel = breakOutText;
                        else if (checkType == 3)
                            checkTypeLabel = resumeInText;
                        else if (checkType == 4)
                            checkTypeLabel = otInText;
                        else if (checkType == 5)
                            checkTypeLabel = otOutText;
                        else
                            checkTypeLabel = clockedInText;

                        checkTypeView.setText(checkTypeLabel);


                        // Format is "id - remark", for example "A1 - Visit", followed by the
                        // location on a new line. Even empty prefs give " - ", which is not empty,
                        // so the location is still appended.
                        String workCodeFinal = "";
                        if (workCodeSelected)
                            workCodeFinal = prefs.getString("workcodeid", "") + " - " + prefs.getString("workcoderemark", "");

                        if (workCodeFinal.isEmpty()) {
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                workCodeFinal = beaconCpName;
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                workCodeFinal = nfcName;
                            } else if (checkInChannel == MODE_SAVE) {
                                workCodeFinal = wifiCheckpointName;
                            } else {
                                // GPS shows the nearest zone's name for type "1" and the address
                                // for type "2". Any other type adds nothing. If the zones are not
                                // loaded, the address is used.
                                if (gpsLocations.size() != 0 && isLoaded == true) {
                                    if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                        workCodeFinal = gpsLocations.get(nearestZoneIndex).name;
                                    } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                        workCodeFinal = attendanceHelper.getAddressText(false);
                                    }
                                } else {
                                    workCodeFinal = attendanceHelper.getAddressText(false);
                                }
                            }
                        } else {
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                workCodeFinal = workCodeFinal + "\n" + beaconCpName;
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                workCodeFinal = workCodeFinal + "\n" + nfcName;
                            } else if (checkInChannel == MODE_SAVE) {
                                workCodeFinal = workCodeFinal + "\n" + wifiCheckpointName;
                            } else {
                                if (gpsLocations.size() != 0 && isLoaded == true) {
                                    if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                        workCodeFinal = workCodeFinal + "\n" + gpsLocations.get(nearestZoneIndex).name;
                                    } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                        workCodeFinal = workCodeFinal + "\n" + attendanceHelper.getAddressText(false);
                                    }
                                } else {
                                    workCodeFinal = workCodeFinal + "\n" + attendanceHelper.getAddressText(false);
                                }
                            }
                        }

                        workCodeView.setText(workCodeFinal);

                        // Selection state is reset so the next clocking starts with the default
                        // check type and no work code.
                        checkType = 0;
                        selectedWorkCodeId = "-1";
                        hasPendingWorkCode = false;

                        prefs.edit().putBoolean("workcodeselected", false).apply();
                    } else {
                        // A false Result retries with an empty message. The server's own text is
                        // not passed on.
                        retryFailedRequest("", "UserV2/checkInOut");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    retryFailedRequest("", "UserV2/checkInOut");
                }
            }

            @Override
            public void onError(String errorMsg) {
                setLoadingVisible(false);
                // The error message is passed on so the retry can report it.
                retryFailedRequest(errorMsg, "UserV2/checkInOut");

                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                cameraBusy = false;
            }

            @Override
            public void onCancel() {
                setLoadingVisible(false);

                loadingLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                cameraBusy = false;
            }
        });
    }

    //clocking remark
    private void submitClockingRemark(String payload, TextView remarkText, LinearLayout remarkLayout, LinearLayout optionsLayout, LinearLayout doneLayout, ClockingRecord record, int index) {
        // Sends the remark to ClockingV2/AddEditClockingRemark. The loading view is shown before
        // the request.
        setLoadingVisible(true);

        apiClient.sendRequest(payload, "ClockingV2/AddEditClockingRemark", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    JSONObject responseJson = new JSONObject(serverResponse);

                    // When IsSuccess is false, only the loading view is hidden.
                    if (responseJson.getBoolean("IsSuccess")) {
                        setLoadingVisible(false);

                        remarkText.setText(successText);
                        remarkLayout.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);

                        // These keys were blanked when the clock-in succeeded and are filled from
                        // the record here.
                        prefs.edit().putString("recipient", record.getRecipient()).apply();
                        prefs.edit().putString("clockingremark", record.getRemark()).apply();
                        prefs.edit().putString("clockingremarkcompanyname", record.getCompanyName()).apply();
                        prefs.edit().putString("clockingremarkcustomername", record.getCustomerName()).apply();

                        // Attachment data is cleared after a successful remark or a failed upload, so a failed
                        // remark keeps it for another attempt.
                        attachmentStoredName = "";
                        attachmentData = "";
                        attachmentFileName = "";
                        attachmentResizedData = "";
                    } else {
                        setLoadingVisible(false);
                    }
                } catch (JSONException errorInfo) {
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onError(String errorMsg) {
                setLoadingVisible(false);
            }

            @Override
            public void onCancel() {
                setLoadingVisible(false);
            }
        });
    }

    /**
     * Sends an out-of-area clocking request. A Type 2 response log is saved on every parsed reply,
     * whether it succeeded or not. An unsuccessful reply is retried with an empty message. On
     * success, a reply that is not auto-approved only shows a message dialog. An auto-approved
     * reply shows the clocking dialog and also stores the clock-in details and updates the
     * clock-in views.
     */
    private void submitOutOfAreaClocking(String payload) {
        apiClient.sendRequest(payload, "ApprovalV2/InsertOutOfAreaRequest", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String jsonResponse) {
                try {
                    String accessLabel2 = "";
                    JSONObject result = new JSONObject(jsonResponse);
                    // checkinTime is read as "yyyy-MM-dd HH:mm:ss". Splitting on the single space
                    // gives the date in [0] and the time in [1].
                    String[] timestampParts = result.getString("checkinTime").split(" ");

                    Map<String, Object> logData = new HashMap<>();
                    logData.put("CompanyID", prefs.getString("companyid", ""));
                    logData.put("UserID", userId);
                    logData.put("Type", 2);
                    logData.put("Result", result.getBoolean("isSuccess"));
                    logData.put("CheckDate", timestampParts[0]);
                    logData.put("CheckTime", timestampParts[1]);
                    logData.put("MobileClockInOutID", result.getString("MobileClockInOutID"));

                    new CloudRecordSaver(logData, "ClockingResponse", context);

                    if (result.getBoolean("isSuccess")) {
                        clockInSuccess = true;
                        setLoadingVisible(false);
                        loadingLayout.setVisibility(View.GONE);
                        setLoadingVisible2(Boolean.TRUE);

                        String clockingLabel;
                        clockingLabel = attendanceHelper.getClockingLabel(checkType);
                        String[] checkinDateTime = configStore.formatTime(result.getString("checkinTime"), "yyyy-MM-dd HH:mm:ss", true);

                        // Not auto-approved means the request waits for approval, so the clock-in
                        // prefs and views below are left unchanged in this branch.
                        if(result.getBoolean("isAutoApprove") == Boolean.FALSE) {
                            Spanned message;
                            message = attendanceHelper.buildApprovalMessage(configStore.formatCalendarDate(calendar, checkinDateTime[0].trim(), checkinDateTime[1].trim()), result.getBoolean("isAutoApprove"));

                            dialogHelper.showMessageDialog(false, successText, clockingLabel,
                                    message, ClockingRemarkDialog.TYPE_CLOCKING,
                                    new ClockingRemarkDialog.DismissCallback() {
                                        @Override
                                        public void onDismiss2() {
                                            // clockInSuccess makes dismissal act once. It is
                                            // cleared before the screen switch, so a second
                                            // callback does nothing. The two flags ask the next
                                            // screen to reload location and photo.
                                            if (clockInSuccess) {
                                                clockInSuccess = false;
                                                setLoadingVisible2(false);
                                                prefs.edit().putBoolean("islocationrefresh", true).apply();
                                                prefs.edit().putBoolean("isphotochange", true).apply();
                                                ((MainActivity) getActivity()).switchScreen(0,0);
                                            }
                                        }
                                    }
                            );

                            cameraBusy = false;
                        }
                        else {
                            // Cleared so the clocking dialog starts without an attachment from an
                            // earlier clocking.
                            attachmentPath = "";
                            minDistance = 0;

                            Spanned message;
                            message = attendanceHelper.buildApprovalMessage(configStore.formatCalendarDate(calendar, checkinDateTime[0].trim(), checkinDateTime[1].trim()), result.getBoolean("isAutoApprove"));
                            dialogHelper.showClockingDialog(false, successText, clockingLabel, message,
                                    ClockingRemarkDialog.TYPE_CLOCKING, userClockingPage, new ClockingRemarkDialog.ClockingCallback() {

                                        @Override
                                        public void onClosed() {
                                            if (clockInSuccess) {
                                                clockInSuccess = false;
                                                setLoadingVisible2(false);
                                                prefs.edit().putBoolean("islocationrefresh", true).apply();
                                                prefs.edit().putBoolean("isphotochange", true).apply();
                                                ((MainActivity) getActivity()).switchScreen(0,0);
                                            }
                                        }

                                        @Override
                                        public void onAttachmentClicked() {
                                            requestLocation();
                                        }
                                        @Override
                                        public void onAttachmentRemoved() {
                                            // Removing the attachment restores the dialog's
                                            // default attachment text from settings, or the string
                                            // resource when no setting exists.
                                            attachmentPath = "";
                                            minDistance = 0;
                                            dialogHelper.setAttachmentText(settingsPrefs.getString("attachment", getResources().getString(R.string.attachment)));
                                        }
                                        @Override
                                        public void onClockingSelected(JSONObject response, TextView statusText, LinearLayout layout1, LinearLayout layout2, LinearLayout layout3, ClockingRecord clockingRecord, int position) {
                                            // Attach listeners to pending uploads
                                            transferUtility = S3Provider.getTransferUtility(context);
                                            uploadObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);

                                            // Listeners are attached only to uploads still in
                                            // progress. Completed, failed and cancelled transfers
                                            // are left as they are.
                                            for (TransferObserver observer : uploadObservers) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new UploadListenerA());
                                                }
                                            }

                                            downloadUtility = S3Provider.getTransferUtility(context);
                                            downloadObservers = downloadUtility.getTransfersWithType(TransferType.UPLOAD);

                                            for (TransferObserver observer : downloadObservers) {
                                                if (!TransferState.COMPLETED.equals(observer.getState()) &&
                                                        !TransferState.FAILED.equals(observer.getState()) &&
                                                        !TransferState.CANCELED.equals(observer.getState())) {
                                                    observer.setTransferListener(new UploadListenerB());
                                                }
                                            }

                                            // Posted to the UI thread so the loading view can be
                                            // shown whatever thread this callback runs on.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setLoadingVisible(true);
                                                }
                                            });

                                            // An empty attachmentPath means no attachment, and the
                                            // remark is submitted as it is. Otherwise the original
                                            // file is uploaded, decoded, scaled to the "maxsize"
                                            // pref (default 0), saved, and the resized copy
                                            // uploaded too. Only then are the attachment fields
                                            // added. An exception in any of these steps skips
                                            // submitClockingRemark for this remark.
                                            if (!attachmentPath.equalsIgnoreCase("")) {
                                                uploadRemarkAttachment(attachmentPath);

                                                try {
                                                    FileInputStream fis = new FileInputStream(attachmentPath);
                                                    attachmentBitmap = BitmapFactory.decodeStream(fis);
                                                    fis.close();

                                                    resizedBitmap = scaleBitmap(attachmentBitmap, prefs.getInt("maxsize", 0));

                                                    attachmentUri = imageSaver.saveBitmapToUri(context, resizedBitmap);

                                                    uploadRemarkAttachment2(FilePathResolver.getPathFromUri(context, attachmentUri));

                                                    // The attachment fields are put with whatever values
                                                    // they hold when this line runs.
                                                    response.put("Attachment", attachmentData);
                                                    response.put("AttachmentResized", attachmentResizedData);
                                                    response.put("AttachmentFileName", attachmentFileName);

                                                    // Sent once the picture and its resized copy are stored (onRemarkUploadState)
                                                    completedUploads = 0;
                                                    pendingRemark = () -> submitClockingRemark(response.toString(), statusText, layout1, layout2, layout3, clockingRecord, position);

                                                } catch (Exception e) {
                                                    e.getLocalizedMessage();
                                                    setLoadingVisible(false);
                                                }
                                            } else {
                                                submitClockingRemark(response.toString(), statusText, layout1, layout2, layout3, clockingRecord, position);
                                            }
                                        }

                                        @Override
                                        public void onCcRecipientsRequested(ArrayList<SelectableItem> currentRecipients) {
                                            // Opens the recipient picker in SubContentActivity,
                                            // passing the current recipients under
                                            // "lstToBeRemoved". overridePendingTransition(0, 0)
                                            // turns off the screen transition animation.
                                            Intent intent = new Intent(context, SubContentActivity.class);
                                            intent.putExtra("parent", "clockingremark");
                                            intent.putExtra("lstToBeRemoved", currentRecipients);
                                            startActivity(intent);
                                            getActivity().overridePendingTransition(0, 0);
                                        }
                                    });

                            cameraBusy = false;

                            // Only 4 (manual checkpoint) maps to "Beacon" and 2 (auto checkpoint)
                            // to "NFC". Every other channel, including MODE_SAVE, is stored as
                            // "GPS" even though the arrow icon below shows Wi-Fi for MODE_SAVE.
                            String channel = checkInChannel == MODE_CHECKPOINT_MANUAL ? "Beacon" :
                                    checkInChannel == MODE_CHECKPOINT_AUTO ? "NFC" : "GPS";

                            String clockDate = "";
                            String clockTime = "";

                            // Drops the seconds, so "yyyy-MM-dd HH:mm:ss" becomes a "yyyy-MM-dd"
                            // date and an "HH:mm" time. If parsing fails, both stay empty and
                            // empty strings are stored and shown.
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date parsed = format.parse(result.getString("checkinTime"));
                                clockDate = new SimpleDateFormat("yyyy-MM-dd").format(parsed);
                                clockTime = new SimpleDateFormat("HH:mm").format(parsed);
                            } catch (ParseException e) {
                                e.getLocalizedMessage();
                            }

                            // Store clocking details and update UI
                            prefs.edit().putString("clockindate", clockDate).apply();
                            prefs.edit().putString("clockintime", clockTime).apply();
                            prefs.edit().putString("clockintype", channel).apply();
                            prefs.edit().putString("clockinterminaldesc", "null").apply();
                            prefs.edit().putString("clockinchecktype", String.valueOf(checkType)).apply();
                            prefs.edit().putString("clockinadminUID", "").apply();
                            prefs.edit().putString("mobileclockinoutid", result.getString("MobileClockInOutID")).apply();
                            prefs.edit().putString("recipient", "").apply();
                            prefs.edit().putString("receiveruid", "").apply();

                            // remark
                            prefs.edit().putString("clockingremark", "").apply();
                            prefs.edit().putString("clockingremarkcompanyname", "").apply();
                            prefs.edit().putString("clockingremarkcustomername", "").apply();

                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                prefs.edit().putString("clockincpname", beaconCpName).apply();
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                prefs.edit().putString("clockincpname", nfcName).apply();
                            } else {
                                prefs.edit().putString("clockincpname", "").apply();
                            }

                            // The default is true, so when the key was never written, the current
                            // work code and remark are copied into the clock-in record.
                            if (prefs.getBoolean("workcodeselected", true)) {
                                prefs.edit().putString("clockinworkcode", prefs.getString("workcodeid", "")).apply();
                                prefs.edit().putString("clockinremark", prefs.getString("workcoderemark", "")).apply();
                            } else {
                                prefs.edit().putString("clockinworkcode", "").apply();
                                prefs.edit().putString("clockinremark", "").apply();
                            }


                            dateView.setText(configStore.getLongDate(clockDate, "yyyy-MM-dd", true));
                            String[] timeParts = configStore.formatTime(clockTime, "HH:mm", false);

                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(timeParts[0].trim());

                            // An empty suffix from formatTime hides the AM/PM view. An "AM" or
                            // "PM" suffix shows the localized text.
                            if (!timeParts[1].isEmpty()) {
                                ampmView.setVisibility(View.VISIBLE);
                                if (timeParts[1].equalsIgnoreCase("AM")) {
                                    ampmView.setText(amText);
                                } else if (timeParts[1].equalsIgnoreCase("PM")) {
                                    ampmView.setText(pmText);
                                }
                            } else {
                                ampmView.setVisibility(View.GONE);
                            }

                            arrowIcon.setVisibility(View.VISIBLE);
                            if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
                            } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
                            } else if (checkInChannel == MODE_SAVE) {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
                            } else {
                                arrowIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
                            }

                            workCodeView.setVisibility(View.VISIBLE);

                            String checkTypeLabel;

                            // Maps check types 1 to 5 to their labels. Any other value, including
                            // the reset value 0, gets the default label.
                            switch (checkType) {
                                case 1:
                                    checkTypeLabel = clockedOutText;
                                    break;
                                case 2:
                                    checkTypeLabel = breakOutText;
                                    break;
                                case 3:
                                    checkTypeLabel = resumeInText;
                                    break;
                                case 4:
                                    checkTypeLabel = otInText;
                                    break;
                                case 5:
                                    checkTypeLabel = otOutText;
                                    break;
                                default:
                                    checkTypeLabel = clockedInText;
                                    break;
                            }

                            checkTypeView.setText(checkTypeLabel);

                            // The label is built as "workcodeid - workcoderemark", with the place
                            // on a new line after it. With no work code, the place is used alone.
                            if (prefs.getBoolean("workcodeselected", true)) {
                                accessLabel2 = prefs.getString("workcodeid", "") + " - " + prefs.getString("workcoderemark",
                                        "");
                            }

                            if (accessLabel2.isEmpty()) {
                                if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                    accessLabel2 = beaconCpName;
                                } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                    accessLabel2 = nfcName;
                                } else {
                                    // The place is the beacon name, the NFC name, or the nearest
                                    // GPS zone. A type "1" zone shows its name and a type "2" zone
                                    // shows the address. Any other type adds nothing. An empty or
                                    // not yet loaded zone list falls back to the address.
                                    // nearestZoneIndex must be a valid index whenever gpsLocations
                                    // is not empty.
                                    if (gpsLocations.size() != 0 && isLoaded) {
                                        if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                            accessLabel2 = gpsLocations.get(nearestZoneIndex).name;
                                        } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                            accessLabel2 = attendanceHelper.getAddressText(false);
                                        }
                                    } else {
                                        accessLabel2 = attendanceHelper.getAddressText(false);
                                    }
                                }
                            } else {
                                if (checkInChannel == MODE_CHECKPOINT_MANUAL) {
                                    accessLabel2 += "\n" + beaconCpName;
                                } else if (checkInChannel == MODE_CHECKPOINT_AUTO) {
                                    accessLabel2 += "\n" + nfcName;
                                } else {
                                    if (gpsLocations.size() != 0 && isLoaded) {
                                        if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("1")) {
                                            accessLabel2 += "\n" + gpsLocations.get(nearestZoneIndex).name;
                                        } else if (gpsLocations.get(nearestZoneIndex).type.equalsIgnoreCase("2")) {
                                            accessLabel2 += "\n" + attendanceHelper.getAddressText(false);
                                        }
                                    } else {
                                        accessLabel2 += "\n" + attendanceHelper.getAddressText(false);
                                    }
                                }
                            }

                            workCodeView.setText(accessLabel2);

                            // Resets the selection so the next clocking starts with the default
                            // check type and no work code.
                            checkType = 0;
                            selectedWorkCodeId = "-1";
                            hasPendingWorkCode = false;
                            prefs.edit().putBoolean("workcodeselected", false).apply();
                        }

                        // Written for every successful reply, in both the approval branch and the
                        // auto-approved branch.
                        prefs.edit().putInt("lastclockingposition", 3).apply();

                    } else {
                        retryFailedRequest("", "ApprovalV2/InsertOutOfAreaRequest");
                    }
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onError(String message) {
                // Error and cancel both clear the loading views and cameraBusy. Only an error is
                // retried.
                setLoadingVisible(false);
                loadingLayout.setVisibility(View.GONE);
                cameraBusy = false;
                retryFailedRequest(message, "ApprovalV2/InsertOutOfAreaRequest");
            }

            @Override
            public void onCancel() {
                setLoadingVisible(false);
                loadingLayout.setVisibility(View.GONE);
                cameraBusy = false;
            }
        });
    }

    private void startTicker() {
        // A Handler built without a Looper binds to the calling thread's Looper, so startTicker
        // must be called on a thread that has one. The ticker then runs on that thread.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                syncServerDateTime();
                addressView.invalidate();

                if (gpsWaiting && !cameraEnabledFlag && autoLocation) {
                    counter += 1;
                    // At one tick per second this is about 20 seconds of waiting for a location
                    // with the camera off. Clearing autoLocation stops the counting, so
                    // resetCheckIn runs once per wait and not every 20 ticks.
                    if (counter == 20) {
                        autoLocation = false;
                        counter = 0;
                        resetCheckIn();
                    }
                }

                // getActivity() is null once the fragment is detached. The GPS check is skipped
                // then, but the prefs check below still runs.
                if (getActivity() != null) {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // cameraFrontFlag holds the last seen state of the GPS provider, and
                    // checkLocationStatus runs only when that state changes. It starts false, so
                    // GPS being on at the first tick counts as a change.
                    if(cameraFrontFlag != gps_enabled){
                        cameraFrontFlag = gps_enabled;
                        checkLocationStatus();
                    }


                }

                // The flag is cleared before refreshLocation runs, so each time another part of
                // the app sets it, refreshLocation runs once.
                boolean isRefresh = prefs.getBoolean("geolocationrefresh", false);

                if(isRefresh){
                    prefs.edit().putBoolean("geolocationrefresh", false).apply();
                    refreshLocation();

                }

                // run again at the start of the next second
                long now = SystemClock.uptimeMillis();
                // Schedules the next tick on the next whole second of uptime, so ticks stay
                // aligned however long this run took. For example, now = 12345 gives 12345 % 1000
                // = 345, so next = 12345 + 655 = 13000. If now is already 13000, next is 14000, a
                // full second later, never zero delay.
                long next = now + (1000 - now % 1000);
                handler.postAtTime(runnable, next);

            }

        };
        // The first tick runs right away and in line with the caller. Each later tick is posted by
        // the tick before it.
        runnable.run();
    }

    private class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                InputStream content = (InputStream) url.getContent();
                try {
                    bitmap = BitmapFactory.decodeStream(content);
                } finally {
                    content.close();
                }
            } catch (Exception e) {
                // a failed download leaves the bitmap empty
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // The target view is chosen when the download finishes, not when it starts. Switching
            // isAlternateView in between changes where the image lands.
            if (isAlternateView) {
                altPhotoProgress.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
            // On a failed download the progress bar is still hidden and the current image is kept.
            if (bm != null) {
                if (isAlternateView) {
                    altPhotoImageView.setImageBitmap(bm);
                } else {
                    userPhotoView.setImageBitmap(bm);
                }
            }
        }
    }


    /**
     * Decodes the captured photo from disk, rotates it, and shows it in whichever photo view is
     * active. Exceptions are only printed.
     */
    private void loadPhotoFromFile(String path) {
        gpsPrompted = true;
        setLoadingVisible(true);
        try {
            FileInputStream fis = new FileInputStream(path);
            currentBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // Camera files are decoded unrotated. Front-camera shots are turned -90 degrees and
            // the rest +90 degrees, based on CameraActivity.isFrontCamera at load time.
            if (CameraActivity.isFrontCamera) {
                currentBitmap = MediaUtils.rotateBitmap(currentBitmap, -90.0F);
            } else {
                currentBitmap = MediaUtils.rotateBitmap(currentBitmap, 90.0F);
            }
            if (isAlternateView) {
                altPhotoImageView.setImageBitmap(currentBitmap);
            } else {
                userPhotoView.setImageBitmap(currentBitmap);
            }
            setLoadingVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBeaconScan(ArrayList<Checkpoint> items) {
        setLoadingVisible(true);
        // The checkpoint list is passed to the scan screen as JSON. Request code 300 lets its
        // result be told apart from the NFC scan (500) and the settings screens.
        String json = new Gson().toJson(items);
        Intent intent = new Intent(context, BeaconScanActivity.class);
        intent.putExtra("timebeaconlist", json);
        intent.addFlags(67108864);
        startActivityForResult(intent, 300);
    }

    private void openNfcScan(ArrayList<Checkpoint> items) {
        // Same hand-off as the beacon scan, but under the "nfclist" extra and request code 500.
        String json = new Gson().toJson(items);
        Intent intent = new Intent(context, NfcScanActivity.class);
        intent.putExtra("nfclist", json);
        intent.addFlags(67108864);
        startActivityForResult(intent, 500);
    }

    private void showPositionPicker() {
        setLoadingVisible(false);
        attendanceHelper.initDashboardRecords();
        dialogHelper.showSelectableListDialog(selectClockingTypeLabel, attendanceHelper.dashboardRecords,
                ClockingRemarkDialog.TYPE_CONNECTION, new ClockingRemarkDialog.ItemSelectCallback() {
                    @Override
                    public int onItemSelected(int index) {
                        dialogHelper.dismiss();
                        // The chosen index is persisted under "selectedposition" and mapped to
                        // checkType through the helper.
                        checkType = attendanceHelper.setClockingType(index);
                        clockingTypeTitle.setText(getLabelByIndex(index));
                        clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.clickable_blue));
                        clockingTypeResetIcon.setVisibility(View.VISIBLE);
                        prefs.edit().putInt("selectedposition", index).apply();
                        return index;
                    }

                    @Override
                    public void onCancel5() {
                    }
                });
    }

    private void loadUserPhoto() {
        companyUserId2 = prefs.getString("companyuserid", "");
        fullName = prefs.getString("fullname", "");
        photoUrl = prefs.getString("photourl", "");
        // A stored literal "null" (any case) is treated the same as no photo URL.
        if (!photoUrl.equalsIgnoreCase("null") && !photoUrl.isEmpty()) {
            if (isAlternateView) {
                altPhotoProgress.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
            // From API 23 on, without storage permission the image is fetched directly through
            // BitmapLoadTask. ImageLoader2 is used only when the permission is granted, or below
            // API 23 where permissions are granted at install.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new BitmapLoadTask().execute(photoUrl);
                } else {
                    if (isAlternateView) {
                        altPhotoProgress.setVisibility(View.GONE);
                        ImageLoader2 imgloader = new ImageLoader2(context);
                        imgloader.displayImageResetDefault(photoUrl, altPhotoImageView, altPhotoProgress, prefs.getString("gender", ""));
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        ImageLoader2 imgloader = new ImageLoader2(context);
                        imgloader.displayImageResetDefault(photoUrl, userPhotoView, loadingBar, prefs.getString("gender", ""));
                    }
                }
            } else {
                if (isAlternateView) {
                    altPhotoProgress.setVisibility(View.GONE);
                    ImageLoader2 imgloader = new ImageLoader2(context);
                    imgloader.displayImageResetDefault(photoUrl, altPhotoImageView, altPhotoProgress, prefs.getString("gender", ""));
                } else {
                    loadingBar.setVisibility(View.GONE);
                    ImageLoader2 imgloader = new ImageLoader2(context);
                    imgloader.displayImageResetDefault(photoUrl, userPhotoView, loadingBar, prefs.getString("gender", ""));
                }
            }
        }
    }

    private void checkLocationState() {
        setLoadingVisible(true);
        setLoadingVisible2(true);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean locationPermitted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Proceeding needs the GPS provider on and fine location granted. It also needs either a
        // known location or the "gpslocation" preference, which is true when unset.
        boolean canProceed = gpsEnabled && locationPermitted &&
                (attendanceHelper.currentLocation != null || prefs.getBoolean("gpslocation", true));

        // This branch and the next behave the same way. The stored location is cleared before
        // submitting, so a stale fix is never sent when location is unusable or the settings
        // prompt was declined.
        if (!canProceed) {
            gpsRetrying = true;
            googleMap.setOnMyLocationChangeListener(null);
            attendanceHelper.currentLocation = null;
            checkAuthenticationAndSubmit(selectedWorkCodeId);
        } else if (awaitingSettingsResult) {
            gpsRetrying = true;
            googleMap.setOnMyLocationChangeListener(null);
            attendanceHelper.currentLocation = null;
            checkAuthenticationAndSubmit(selectedWorkCodeId);
        } else if (checkGps) {
            gpsRetrying = true;
            prefs.edit().putBoolean("islocationrefresh", false).apply();
            updateLocationStatus();
        }
    }

    private void restartLocationCheck() {
        requestWorkCode();
    }

    /**
     * This path runs only on devices with Bluetooth LE. Others get an information dialog and
     * nothing is submitted. The type is stored first so later retries and submits reuse it.
     */
    public void checkBleAndLocation(int type) {
        clockingType = type;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                // The flag is first stored as false. It is flipped to true only if some location
                // mode other than off is found, even when the GPS provider itself is off.
                prefs.edit().putBoolean("isgpsenabled", false).apply();
                // whether location is on at all, and whether it uses both network and GPS
                boolean locationOn = false;
                boolean highAccuracy = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    int locationMode;
                    try {
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        // 0 equals LOCATION_MODE_OFF, so a missing setting takes the "location
                        // off" branch below.
                        locationMode = 0;
                    }
                    if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                        locationOn = true;
                        highAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                    }
                } else {
                    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (!TextUtils.isEmpty(locationProviders)) {
                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                        locationOn = true;
                        // Below API 19, only the exact provider string "network,gps" (ignoring
                        // case) counts as high accuracy. Any other order or set takes the
                        // lower-accuracy prompt.
                        highAccuracy = locationProviders.equalsIgnoreCase("network,gps");
                    }
                }
                if (!locationOn) {
                    dialogHelper.showPromptDialog(gpsDialogTitle, gpsMessage,
                            ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    // Choosing to open settings clears the decline flag.
                                    // Cancelling sets it, and checkLocationState then drops the
                                    // current location before submitting.
                                    awaitingSettingsResult = false;
                                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(settingsIntent, 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    awaitingSettingsResult = true;
                                    updateLocationButton();
                                    resumeLocationCheck();
                                }
                            });
                } else if (!highAccuracy) {
                    dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel,
                            ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(settingsIntent, 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    awaitingSettingsResult = true;
                                    updateLocationButton();
                                    resumeLocationCheck();
                                }
                            });
                } else {
                    // This branch never submits a clocking. It only alerts when no location fix is
                    // known yet.
                    if (attendanceHelper.currentLocation == null) {
                        String fallbackMessage = settingsPrefs.getString("detectlocationfailed",
                                getResources().getString(R.string.detectlocationfailed));
                        dialogHelper.showAlertDialog(locationDialogTitle, fallbackMessage);
                    }
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                if (!isBluetoothOn()) {
                    String bleMessage = bluetoothDialogMessage + ".";
                    dialogHelper.showPromptDialog(bluetoothDialogTitle, bleMessage,
                            ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    adapter.enable();
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    startClocking();
                }
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!isBluetoothOn()) {
                    String bleMessage = bluetoothDialogMessage + ".";
                    dialogHelper.showPromptDialog(bluetoothDialogTitle, bleMessage,
                            ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    adapter.enable();
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    startClocking();
                }
            } else {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            String bleUnsupported = settingsPrefs.getString("blenotsupport_user",
                    getResources().getString(R.string.blenotsupport_user));
            dialogHelper.showInfoDialog(errorTitle, bleUnsupported, ClockingRemarkDialog.TYPE_KEY,
                    new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
        }
    }

    public void loadCompanyLogo() {
        if (getActivity() != null) {
            // UI work is posted to the UI thread so this method can be called from any thread.
            // Nothing happens once the fragment is detached from its activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the literal "null" falls back to the bundled logo. An empty value still
                    // goes to the loaders. The key is read with its current spelling, which must
                    // match the stored key.
                    if (prefs.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
                        companyLogoView.setImageResource(R.drawable.logo);
                        companyLogoProgress.setVisibility(View.GONE);
                        // Padding is 50 px per density unit, so density 1.5 gives 75 and 0.75
                        // gives 38 after rounding. Densities not listed, such as 2.625, keep the
                        // default of 200.
                        int paddingPx = 200;
                        if (context.getResources().getDisplayMetrics().density == 0.75) {
                            paddingPx = 38;
                        } else if (context.getResources().getDisplayMetrics().density == 1.0) {
                            paddingPx = 50;
                        } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                            paddingPx = 75;
                        } else if (context.getResources().getDisplayMetrics().density == 2.0) {
                            paddingPx = 100;
                        } else if (context.getResources().getDisplayMetrics().density == 3.0) {
                            paddingPx = 150;
                        } else if (context.getResources().getDisplayMetrics().density == 4.0) {
                            paddingPx = 200;
                        }
                        companyLogoView.setPadding(paddingPx, 0, paddingPx, 0);
                    } else {
                        companyLogoProgress.setVisibility(View.VISIBLE);
                        companyLogoView.setVisibility(View.INVISIBLE);
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                new BitmapLoadTask() {
                                    @Override
                                    protected void onPostExecute(Bitmap bm) {
                                        companyLogoProgress.setVisibility(View.GONE);
                                        companyLogoView.setVisibility(View.VISIBLE);
                                        if (bm != null) {
                                            companyLogoView.setImageBitmap(bm);
                                        }
                                    }
                                }.execute(prefs.getString("commpanyphoto", ""));
                            } else {
                                PlaceholderImageLoader imgloader = new PlaceholderImageLoader(context);
                                imgloader.displayImage(prefs.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
                            }
                        } else {
                            PlaceholderImageLoader imgloader = new PlaceholderImageLoader(context);
                            imgloader.displayImage(prefs.getString("commpanyphoto", ""), companyLogoView, companyLogoProgress);
                        }
                    }
                }
            });
        }
    }

    public void setSelectedFile(String attachPath) {
        if(attachPath!=null&&!attachPath.equals("")) {
            // Sizes use decimal units: bytes / 1000 gives KB, and / 1000 again gives MB. The value
            // passes through a float first, so it carries float precision. For example, 2,500,000
            // bytes gives 2500.0 KB and then 2.5 MB.
            double attachFileLength = Double.parseDouble(String.valueOf((float) new File(attachPath).length() / 1000)) / 1000;
            DecimalFormat df = new DecimalFormat("0.00");
            // A file is rejected if it alone exceeds 10 MB, or if it plus the previously accepted
            // attachment (minDistance) does. For example, 6.2 MB already held plus a new 4.0 MB
            // gives 10.2, which is rejected. A rejected file leaves attachmentPath, minDistance
            // and the shown name unchanged.
            if (attachFileLength > 10.0 || (attachFileLength + minDistance) > 10.0) {
                dialogHelper.showInfoDialog(settingsPrefs.getString("alert", getResources().getString(R.string.alert)), settingsPrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });

            }else {


                if(attachPath!=null&&!attachPath.equals("")) {

                    attachmentPath = attachPath;
                }
                double attachFileLength2 = 0;
                if (!attachmentPath.equals("")) {

                    // 1 KB = 1000 Bytes
                    attachFileLength2 = Double.parseDouble(String.valueOf((float) new File(attachmentPath).length() / 1000));
                }
                attachFileLength2 = (attachFileLength2 / 1000);
               String attachFileSize = df.format(attachFileLength2) + " MB";
                // minDistance is overwritten with the size of this accepted file, not added to it.
                // The next check therefore compares against only the latest accepted file.
                minDistance = attachFileLength2;

                if(attachPath!=null&&!attachPath.equals("")) {
                    // The display name is everything after the last '/'. A path with no '/' gives
                    // the whole string.
                    String ColumnName_AttachmentName = attachPath.substring(attachPath.lastIndexOf('/') + 1, attachPath.length());
                    cachedAppTag = ColumnName_AttachmentName;


                    // If the name has no '.', lastIndexOf returns -1 and the "extension" becomes
                    // the whole name.
                    String extension2 =cachedAppTag.substring(cachedAppTag.lastIndexOf(".") + 1);
                    if(cachedAppTag!=null) {
                        // Names over 20 characters are cut to their first 20, then "..." and the
                        // extension are appended. For example, "quarterly_report_final_v2.pdf" is
                        // shown as "quarterly_report_fin...pdf".
                        if (cachedAppTag.length() > 20) {

                            String newStringName = cachedAppTag.substring(0, 20) + "..." + extension2;
                            dialogHelper.setAttachmentText(newStringName);
                        } else {

                            dialogHelper.setAttachmentText(cachedAppTag);
                        }
                    }
                }
            }
        }
    }

    public void handleRequestResult(int requestType) {
        loadingLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        // Cleared so the next load starts without the previous GPS options.
        gpsOptions = null;
        // Request types 103 and 104 are handled here only when every working location is off.
        // Otherwise the list is reloaded with the same type through the loader.
        boolean allLocationsOff = prefs.getBoolean("isAllWorkingLocationOff", false);
        if (!allLocationsOff) {
            beaconScanner.loadWorkingLocations(listener, requestType);
        } else if (requestType == 103) {
            showOutOfAreaDialog();
        } else if (requestType == 104) {
            beginTemperatureCheck();
        }
    }

    public void retryScanRequest(int type) {
        clockingType = type;
        startClocking();
    }

    public void checkWifiLocation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean gpsEnabled;
                    if (Build.VERSION.SDK_INT >= 19) {
                        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
                        try {
                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            // a missing setting counts as location off
                            locationMode = Settings.Secure.LOCATION_MODE_OFF;
                        }
                        gpsEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
                    } else {
                        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        gpsEnabled = !TextUtils.isEmpty(locationProviders);
                    }
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (!gpsEnabled) {
                            dialogHelper.showPromptDialog(gpsDialogTitle, gpsMessage,
                                    ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // Request code 111 separates this settings round trip
                                            // from the code 0 used by checkBleAndLocation.
                                            startActivityForResult(settingsIntent, 111);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                        } else {
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // Clocking is submitted only once the Wi-Fi association has completed.
                            // In any other supplicant state this path does nothing.
                            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                String ssid = wifiInfo.getSSID();
                                String bssid = wifiInfo.getBSSID();
                                int ipAddress = wifiInfo.getIpAddress();
                                String formattedIp = String.format("%d.%d.%d.%d",
                                        ipAddress & 0xff,
                                        ipAddress >> 8 & 0xff,
                                        ipAddress >> 16 & 0xff,
                                        ipAddress >> 24 & 0xff);
                                // The SSID is kept exactly as WifiInfo returns it, which can
                                // include surrounding quotes.
                                wifiSsid = ssid;
                                wifiBssid = bssid;
                                // The type must be set before submitClocking, which runs with
                                // whatever clockingType holds at the time.
                                clockingType = 3;
                                startClocking();
                            }
                        }
                    } else {
                        pendingPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                        requestPermission(pendingPermission);
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread because it shows dialogs. It does nothing if the fragment is detached.
     */
    public void checkGpsAndLocate() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared first, so "isgpsenabled" ends true only when location is
                    // switched on and accuracy is high, or when the accuracy check is skipped.
                    ClockingFragment2.this.prefs.edit().putBoolean("isgpsenabled", false).apply();
                    int locationOn;
                    int highAccuracyOn;
                    if (Build.VERSION.SDK_INT >= 19) {
                        int mode = 0;
                        try {
                            // If the setting is missing, mode stays 0 and location is treated as
                            // off.
                            mode = Settings.Secure.getInt(ClockingFragment2.this.context.getContentResolver(), "location_mode");
                        } catch (Settings.SettingNotFoundException e) {

                            e.getLocalizedMessage();
                        }
                        if (mode == 0) {
                            locationOn = 0;
                            highAccuracyOn = 0;
                        } else {
                            ClockingFragment2.this.prefs.edit().putBoolean("isgpsenabled", true).apply();
                            locationOn = 1;
                            // Only mode 3 (high accuracy) counts as high accuracy. Any other
                            // non-zero mode means location is on but needs the settings prompt.
                            if (mode == 3) {
                                highAccuracyOn = 1;
                            } else {
                                highAccuracyOn = 0;
                            }
                        }
                    } else {
                        // Before API 19 the state comes from the allowed-providers list. An empty
                        // or null list means location is off.
                        String msg = Settings.Secure.getString(ClockingFragment2.this.context.getContentResolver(), "location_providers_allowed");
                        if (TextUtils.isEmpty(msg)) {
                            locationOn = 0;
                            highAccuracyOn = 0;
                        } else {
                            ClockingFragment2.this.prefs.edit().putBoolean("isgpsenabled", true).apply();
                            locationOn = 1;
                            // Only the exact list "network,gps" (case ignored) counts as high
                            // accuracy, so "gps" alone or the reverse order does not.
                            if (msg.equalsIgnoreCase("network,gps")) {
                                highAccuracyOn = 1;
                            } else {
                                highAccuracyOn = 0;
                            }
                        }
                    }
                    // Without fine-location permission this method shows nothing and does not
                    // continue the check.
                    if (ContextCompat.checkSelfPermission(ClockingFragment2.this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        if (locationOn == 0) {
                            String title;
                            String message;
                            // "gpslocation" defaults to true, so the GPS wording is used unless
                            // GPS clocking is turned off. Then group "0", or NFC or WiFi being
                            // selected, switches to the secondary wording.
                            if (ClockingFragment2.this.prefs.getBoolean("gpslocation", true)) {
                                title = ClockingFragment2.this.gpsDialogTitle;
                                message = ClockingFragment2.this.gpsMessage;
                            } else if (ClockingFragment2.this.prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                title = ClockingFragment2.this.locationDialogTitle;
                                message = ClockingFragment2.this.switchGpsMessage;
                            } else if (!ClockingFragment2.this.prefs.getBoolean("gpslocation", true) && (CarouselFragment.nfcSelected || CarouselFragment.wifiSelected)) {
                                title = ClockingFragment2.this.locationDialogTitle;
                                message = ClockingFragment2.this.switchGpsMessage;
                            } else {
                                title = ClockingFragment2.this.gpsDialogTitle;
                                message = ClockingFragment2.this.gpsMessage;
                            }
                            ClockingFragment2.this.dialogHelper.showConfirmDialog(title, message, ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    ClockingFragment2.this.dialogHelper.dismiss();
                                    // Cleared before leaving, so a later checkLocationAndClockIn
                                    // only forces the accuracy prompt again if something sets it
                                    // anew.
                                    ClockingFragment2.this.awaitingSettingsResult = false;
                                    // Request code 0 marks a return from location settings. NFC
                                    // and WiFi settings use 3.
                                    ClockingFragment2.this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                                }

                                @Override
                                public void onCancel() {
                                    ClockingFragment2.this.dialogHelper.dismiss();
                                    ClockingFragment2.this.updateLocationButton();
                                    ClockingFragment2.this.resumeLocationCheck();
                                }
                            });
                        } else if (highAccuracyOn != 0 || ClockingFragment2.this.cameraCaptured) {
                            ClockingFragment2.this.resumeLocationCheck();
                        } else {
                            // Location is on but not high accuracy, so the flag is cleared again
                            // before asking.
                            ClockingFragment2.this.prefs.edit().putBoolean("isgpsenabled", false).apply();
                            ClockingFragment2.this.dialogHelper.showChoiceDialog(ClockingFragment2.this.locationDialogTitle, ClockingFragment2.this.improveAccuracyMessage, ClockingFragment2.this.settingLabel, ClockingFragment2.this.locationFailMessage, ClockingRemarkDialog.TYPE_SETTINGS, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onConfirm() {
                                    ClockingFragment2.this.dialogHelper.dismiss();
                                    ClockingFragment2.this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                                }

                                @Override
                                public void onCancel() {
                                    ClockingFragment2.this.dialogHelper.dismiss();
                                    ClockingFragment2.this.resumeLocationCheck();
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    /**
     * Records the type before any checks, so a later return from NFC settings can resume with the
     * same type.
     */
    public void checkNfc(int attendanceType) {
        this.clockingType = attendanceType;
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this.context);
        // A null adapter means the device has no NFC. The user only gets an alert and nothing is
        // submitted.
        if (nfcAdapter == null) {
            this.dialogHelper.showAlertDialog(this.errorTitle, this.nfcUnsupportedMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onOk() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                }
            });
        } else if (!nfcAdapter.isEnabled()) {
            this.dialogHelper.showConfirmDialog(this.nfcDialogTitle, this.nfcTurnOnMessage, ClockingRemarkDialog.TYPE_SETTINGS, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onConfirm() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                    ClockingFragment2.this.startActivityForResult(new Intent("android.settings.NFC_SETTINGS"), 3);
                }

                @Override
                public void onCancel() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                }
            });
        } else {
            // Clocking is submitted only when NFC is present and enabled.
            startClocking();
        }
    }

    public void checkWifi(int type) {
        this.clockingType = type;
        // WiFi switched off: offer WiFi settings and stop here.
        if (!((WifiManager) this.context.getSystemService("wifi")).isWifiEnabled()) {
            this.dialogHelper.showConfirmDialog(this.languageCode, this.wifiOffMessage, ClockingRemarkDialog.TYPE_WIFI, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onConfirm() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                    ClockingFragment2.this.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 3);
                }

                @Override
                public void onCancel() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                }
            });
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        // Network type 1 is WiFi. WiFi must be switched on and connected before the SSID is read.
        if (!connectivityManager.getNetworkInfo(1).isConnected()) {
            this.dialogHelper.showAlertDialog(this.errorTitle, this.settingsPrefs.getString("wifinotconnected", getResources().getString(R.string.wifinotconnected)), ClockingRemarkDialog.TYPE_WIFI, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onOk() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                }
            });
        } else if (Build.VERSION.SDK_INT >= 27) {
            // On API 27 and above the SSID and BSSID are read through checkWifiLocation instead of
            // here.
            checkWifiLocation();
        } else {
            WifiInfo wifiInfo = ((WifiManager) this.context.getApplicationContext().getSystemService("wifi")).getConnectionInfo();
            // If association has not completed, nothing is submitted and no message is shown.
            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                String ssid = wifiInfo.getSSID();
                String bssid = wifiInfo.getBSSID();
                int ip = wifiInfo.getIpAddress();
                String.format("%d.%d.%d.%d", new Object[]{Integer.valueOf(ip & 255), Integer.valueOf((ip >> 8) & 255), Integer.valueOf((ip >> 16) & 255), Integer.valueOf((ip >> 24) & 255)});
                // The SSID and BSSID are stored before submitting so submitClocking can send them.
                this.wifiSsid = ssid;
                this.wifiBssid = bssid;
                startClocking();
            }
        }
    }

    /**
     * The order matters. context and the helpers must exist before the preference, string and view
     * setup below uses them.
     */
    public void initialize() {
        this.listener = this;
        this.context = getActivity().getApplicationContext();
        this.attendanceHelper = new ClockingHelper(getActivity());
        this.beaconScanner = new WorkingLocationLoader(this.context, getActivity());
        this.imageSaver = new com.pelvedor.timetecandroid.object.MediaUtils();
        this.permissionHelper = new AttachmentPicker(getActivity(), this);
        if (Build.VERSION.SDK_INT >= 23) {
            // The pending permission is recorded before the request so the result handler knows
            // which permission was asked for. Runtime requests only apply from API 23.
            this.pendingPermission = "android.permission.ACCESS_FINE_LOCATION";
            requestPermission("android.permission.ACCESS_FINE_LOCATION");
        }
        initPreferences();
        loadLocalizedStrings();
        bindViews(this.rootView);
        initCarousel();
        // The timezone offset is computed only while no calendar exists yet.
        if (this.calendar == null) {
            updateTimezoneOffset();
        }
        setupLocationState();
        // Clears any busy state left from an earlier clock-in attempt.
        cameraBusy = false;
    }

    /**
     * Shows the out-of-area request form. The current address is saved first so the request
     * carries the location shown on screen.
     */
    public void showOutOfAreaDialog() {
        // The address text is stored before the dialog opens.
        prefs.edit().putString("clockinlocation", addressView.getText().toString()).apply();

        dialogHelper.showOutOfLocationDialog(outOfAreaTitle,
                settingsPrefs.getString("msg_outoflocation",
                        getResources().getString(R.string.msg_outoflocation)),
                ClockingRemarkDialog.TYPE_KEY,
                new ClockingRemarkDialog.ClockingListener() {
                    @Override
                    public void onSubmit(String reason, String company, String project, String customer) {
                        dialogHelper.dismiss();
                        // Marks the pending clock-in as one that needs approval.
                        approvalMode = true;
                        // A non-empty reason must be a key of gpsOptions, because its value is
                        // unboxed into an int. An empty or null reason stores -1.
                        if (reason != null && !reason.isEmpty()) {
                            prefs.edit().putInt("workinglocationautono",
                                    gpsOptions.get(reason)).apply();
                        } else {
                            prefs.edit().putInt("workinglocationautono", -1).apply();
                        }
                        prefs.edit().putString("outofarearequestreason", company).apply();
                        prefs.edit().putString("outofarearequestcompany", project).apply();
                        prefs.edit().putString("outofarearequestcustomer", customer).apply();
                        // The location service is restarted before beginTemperatureCheck continues
                        // the clock-in.
                        restartLocationService();
                        beginTemperatureCheck();
                    }

                    @Override
                    public void onSelectLocation() {
                        // Lets the user choose a location in SubContentActivity without any
                        // transition animation.
                        Intent intent = new Intent(context, SubContentActivity.class);
                        intent.putExtra("parent", "mobileclockin");
                        intent.putExtra("selection", 1);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                });
    }

    /**
     * Asks the user to pick a working location before the temperature check. With no options, the
     * check starts directly.
     */
    public void showWorkingLocationPicker() {
        if (gpsOptions.size() > 0) {
            String title = settingsPrefs.getString("workinglocation",
                    getResources().getString(R.string.workinglocation));
            // gpsOptions keeps insertion order, so position "which" in this list maps back to the
            // same key.
            List<String> locationNames = new ArrayList<>(gpsOptions.keySet());

            // If nothing is chosen within 30 s (ticks every 1 s are ignored), the list closes and
            // the loading state is cleared.
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    setLoadingVisible2(false);
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    dialogHelper.dismiss();
                }
            }.start();

            dialogHelper.showListDialog(title, locationNames, false, new ClockingRemarkDialog.ItemSelectCallback() {
                @Override
                public void onCancel() {
                    // The timer is cancelled so its onFinish cannot close a later dialog or hide
                    // loading views afterwards.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    setLoadingVisible2(false);
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    dialogHelper.dismiss();
                }

                @Override
                public int onItemSelected(int which) {
                    // Cancelled here for the same reason as in onCancel.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // selectedIndex holds the map value of the chosen location, not its position
                    // in the list.
                    selectedIndex = gpsOptions.get(locationNames.get(which));
                    beginTemperatureCheck();
                    return which;
                }
            });
        } else {
            beginTemperatureCheck();
        }
    }

    /**
     * Same location-mode check as checkGpsAndLocate, but it asks for permission when missing and
     * opens the location screen only when accuracy is high.
     */
    public void checkLocationAndClockIn() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int highAccuracyOn;
                    int locationOn;
                    if (Build.VERSION.SDK_INT >= 19) {
                        int mode = 0;
                        try {
                            // A missing setting leaves mode 0, which counts as location off.
                            mode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
                        } catch (Settings.SettingNotFoundException e) {

                            e.getLocalizedMessage();
                        }
                        if (mode == 0) {
                            locationOn = 0;
                            highAccuracyOn = 0;
                        } else if (mode != 3) {
                            locationOn = 1;
                            highAccuracyOn = 0;
                        } else {
                            locationOn = 1;
                            highAccuracyOn = 1;
                        }
                    } else {
                        String msg = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        if (TextUtils.isEmpty(msg)) {
                            locationOn = 0;
                            highAccuracyOn = 0;
                        } else if (!msg.equalsIgnoreCase("network,gps")) {
                            locationOn = 1;
                            highAccuracyOn = 0;
                        } else {
                            locationOn = 1;
                            highAccuracyOn = 1;
                        }
                    }
                    // Without permission, the request is made and the flow stops. The user must
                    // start the clock-in again.
                    if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION")
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermission("android.permission.ACCESS_FINE_LOCATION");
                    } else if (locationOn == 0) {
                        dialogHelper.showConfirmDialog(gpsDialogTitle, gpsMessage, ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                awaitingSettingsResult = false;
                                startActivityForResult(
                                        new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                            }

                            @Override
                            public void onCancel() {
                                dialogHelper.dismiss();
                                updateLocationButton();
                                resumeLocationCheck();
                            }
                        });
                    }
                    else if (highAccuracyOn == 0 || awaitingSettingsResult) {
                        dialogHelper.showChoiceDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, locationFailMessage, ClockingRemarkDialog.TYPE_SETTINGS,
                                new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                        startActivityForResult(
                                                new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialogHelper.dismiss();
                                        resumeLocationCheck();
                                    }
                                });
                    } else {
                        resumeLocationCheck();
                        Intent intent = new Intent(context, SubContentActivity.class);
                        // CLEAR_TOP reuses an existing SubContentActivity in the task instead of
                        // stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("parent", "mobileclockin");
                        intent.putExtra("selection", 1);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Entry point for one clock attempt. It clears any previously chosen working location and does
     * nothing when checkLocationEnabled() returns false. A restricted account only sees the alert,
     * and confirming it resets the server connector.
     */
    public void startClocking() {
        selectedIndex = -1;
        if (checkLocationEnabled()) {
            this.pendingClocking = false;
            if (clockingRestricted) {
                dialogHelper.showConfirm(alertTitle, restrictedMessage, ClockingRemarkDialog.TYPE_ALERT,
                        new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                        apiClient.refreshMainScreen();
                    }
                });
            } else {
                boolean locationOn = true;
                setLoadingVisible(true);
                // A stored false for workcodeselected drops the chosen work code back to "-1", the
                // same value the field starts with. A missing key keeps it.
                if (!prefs.getBoolean("workcodeselected", true)) {
                    selectedWorkCodeId = "-1";
                }
                // Only the stored text "false", in any case, switches feedback to a 500 ms
                // vibration. A missing key defaults to "true" and plays the beep.
                if (prefs.getString("sound", "true").equalsIgnoreCase("false")) {
                    vibrator.vibrate(500L);
                } else {
                    if (beepPlayer.isPlaying()) {
                        beepPlayer.stop();
                    }
                    beepPlayer.start();
                }
                if (!attendanceHelper.isNetworkConnected(getActivity())) {
                    dialogHelper.showConfirm(alertTitle, noNetworkMessage, ClockingRemarkDialog.TYPE_ALERT,
                            new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
                    return;
                }
                // Clocking type selects the channel: 0 checkpoint, 1 GPS, 2 NFC, 3 scan
                int type = clockingType;
                if (type != 0) {
                    if (type != 1) {
                        if (type != 2) {
                            // Scan mode goes ahead only when isGpsReady() is true. It enables the
                            // second button and records MODE_SAVE before the scanner opens.
                            if (type == 3 && isGpsReady()) {
                                setLoadingVisible(false);
                                isGpsCancelled = false;
                                progressLayout.setVisibility(View.VISIBLE);
                                clockButton2.setEnabled(true);
                                clockButton2.setClickable(true);
                                checkInChannel = MODE_SAVE;
                                fetchWifiCheckpoint();
                            }
                        } else {
                            setLoadingVisible(false);
                            // The group number must be non-empty and not the text "null" in any
                            // case, so a stored "null" counts as unassigned. The same key gates
                            // both checkpoint modes.
                            if (!prefs.getString("checkpointgroupautono", "").equalsIgnoreCase("null")
                                    && !prefs.getString("checkpointgroupautono", "").isEmpty()) {
                                checkInChannel = MODE_CHECKPOINT_AUTO;
                                // NFC clocking uses checkpoint type "1" and manual (beacon)
                                // checkpoint clocking uses "2".
                                checkpointGroupCode = "1";
                                if (isGpsReady()) {
                                    fetchCheckpointGroup();
                                }
                            } else {
                                dialogHelper.showConfirm(alertTitle, nfcNotAssignedMessage, ClockingRemarkDialog.TYPE_ALERT,
                                        new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                        }
                    } else if (prefs.getBoolean("gpsclocking", false)) {
                        checkInChannel = MODE_GPS;
                        gpsClocking = true;
                        gpsCancelButton.setEnabled(true);
                        gpsCancelButton.setClickable(true);
                        // Only a stored "0" skips the device location check. The empty default
                        // still runs the check.
                        if (!prefs.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                            // The flag is cleared first, so it ends up true only when this check
                            // finds location on.
                            prefs.edit().putBoolean("isgpsenabled", false).apply();
                            // From API 19 the location_mode setting is read, where 0 means off and
                            // a missing setting is treated as off. Below API 19, a non-empty
                            // allowed-provider list counts as on.
                            if (Build.VERSION.SDK_INT >= 19) {
                                int locationMode;
                                try {
                                    locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
                                } catch (Settings.SettingNotFoundException ex) {
                                    ex.getLocalizedMessage();
                                    locationMode = 0;
                                }
                                if (locationMode != 0) {
                                    prefs.edit().putBoolean("isgpsenabled", true).apply();
                                } else {
                                    locationOn = false;
                                }
                            } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                                    "location_providers_allowed"))) {
                                prefs.edit().putBoolean("isgpsenabled", true).apply();
                            } else {
                                locationOn = false;
                            }
                            if (!locationOn) {
                                setLoadingVisible(false);
                                gpsCancelButton.setEnabled(false);
                                gpsCancelButton.setClickable(false);
                                // With location off, the clock button stays disabled. Going to
                                // settings returns through request code 0, and cancelling marks
                                // awaitingSettingsResult and continues the location check.
                                dialogHelper.showGpsDialog(errorTitle, pleaseTurnOnLocation, ClockingRemarkDialog.TYPE_ENABLE_LOCATION,
                                        new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        awaitingSettingsResult = false;
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        awaitingSettingsResult = true;
                                        updateLocationButton();
                                        resumeLocationCheck();
                                    }
                                });
                            } else if (!isLocationEnabled() && attendanceHelper.currentLocation != null) {
                                if (isGpsReady()) {
                                    loadGpsLocationGroups();
                                }
                            } else {
                                setLoadingVisible(false);
                                gpsCancelButton.setEnabled(false);
                                gpsCancelButton.setClickable(false);
                                dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, settingLabel, ignoreLabel,
                                        ClockingRemarkDialog.DEFAULT_ICON,
                                        new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                        resumeLocationCheck();
                                    }
                                });
                            }
                        } else if (isGpsReady()) {
                            loadGpsLocationGroups();
                        }
                    } else {
                        setLoadingVisible(false);
                        dialogHelper.showConfirm(alertTitle, gpsClockingDisabledMessage, ClockingRemarkDialog.TYPE_ALERT,
                                new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                    }
                } else {
                    setLoadingVisible(false);
                    if (!prefs.getString("checkpointgroupautono", "").equalsIgnoreCase("null")
                            && !prefs.getString("checkpointgroupautono", "").isEmpty()) {
                        checkInChannel = MODE_CHECKPOINT_MANUAL;
                        checkpointGroupCode = "2";
                        if (isGpsReady()) {
                            fetchCheckpointGroup();
                        }
                    } else {
                        dialogHelper.showConfirm(alertTitle, checkpointNotAssignedMessage, ClockingRemarkDialog.TYPE_ALERT,
                                new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Locale.setDefault is process-wide, and any default whose text is not exactly "en" is
     * replaced. For example, "en_US" also becomes "en".
     */
    public void setupLocationState() {
        if (!Locale.getDefault().toString().equalsIgnoreCase("en")) {
            Locale.setDefault(new Locale("en"));
        }
        startTicker();
        new Date().setTime(calendar.getTimeInMillis());
        autoLocation = false;
        if (((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // This only ever sets the flag; a disabled GPS provider leaves the earlier value.
            cameraFrontFlag = true;
        }
    }

    /**
     * The map is stored and handed to the dialog before the code is checked. Code 103 shows the
     * out-of-area dialog, 104 shows the picker, and any other code only stores the map.
     */
    @Override
    public void onLocationsLoaded(LinkedHashMap<String, Integer> locations, int resultCode) {
        gpsOptions = locations;
        dialogHelper.setWorkingLocations(locations);
        if (resultCode != 103) {
            if (resultCode == 104) {
                showWorkingLocationPicker();
            }
        } else {
            showOutOfAreaDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String str = "enter " + requestCode;
        switch (requestCode) {
            case 0:
                // Back from the location settings screen
                returnedFromSettings = true;
                checkGpsAndLocate();
                break;
            case 1:
                hasLoadedLocation = false;
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    retryLocationCheck();
                    restartLocationService();
                    Snackbar.make(rootView, permissionGrantedMessage, Snackbar.LENGTH_SHORT).show();
                } else {
                    // pendingPermission is set before the request so onRequestPermissionsResult
                    // checks the same permission.
                    pendingPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            case 2:
                // Fingerprint authentication
                if (resultCode != Activity.RESULT_OK) {
                    setLoadingVisible2(false);
                    setLoadingVisible(false);
                    loadingLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    cameraBusy = false;
                    hasPendingWorkCode = false;
                    return;
                }
                setLoadingVisible2(true);
                // From API 23 the submission also requires verifyKeyAuthentication() to pass.
                // Below that, an OK result alone submits.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (verifyKeyAuthentication()) {
                        hasPendingWorkCode = true;
                        submitCheckInOut(pendingWorkCode);
                    }
                } else {
                    hasPendingWorkCode = true;
                    submitCheckInOut(pendingWorkCode);
                }
                break;
            case 3:
                // Back from the NFC settings screen
                NfcAdapter defaultAdapter = ((NfcManager) context.getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
                // The default adapter is null on devices without NFC. Clocking restarts in mode 2
                // only once the adapter reports enabled.
                if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                    clockingType = 2;
                    startClocking();
                }
                break;
            case 100:
                // Work code id "7" with remark "Overtime" shows as "7 - Overtime". A missing id
                // defaults to "0".
                if (prefs.getBoolean("workcodeselected", true)) {
                    selectedWorkCodeId = prefs.getString("workcodeid", "0");
                    subtitleView.setText(selectedWorkCodeId + " - " + prefs.getString("workcoderemark", ""));
                    subtitleView.setTextColor(getActivity().getResources().getColor(R.color.clickable_blue));
                    workCodeResetIcon.setVisibility(View.VISIBLE);
                } else {
                    setLoadingVisible2(false);
                }
                break;
            case 111:
                checkGpsAndLocate();
                break;
            case 200:
                // Camera
                setLoadingVisible2(true);
                // On an OK result the intent must be non-null, because the image path is read from
                // its extra.
                if (resultCode == Activity.RESULT_OK) {
                    setLoadingVisible(true);
                    loadingLayout.setVisibility(View.GONE);
                    gpsCancelButton.setClickable(false);
                    gpsCancelButton.setEnabled(false);
                    isGpsCancelled = false;
                    progressLayout.setVisibility(View.GONE);
                    clockButton2.setClickable(false);
                    clockButton2.setEnabled(false);
                    loadPhotoFromFile(data.getStringExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH"));
                    checkLocationState();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Both camera flags are one-shot and are cleared when used. The first cancel
                    // goes on clocking without a new photo and loads the stored user photo. A
                    // later cancel, while cameraback is still set, aborts and clears cameraBusy.
                    if (prefs.getBoolean("cameraskip", true)) {
                        prefs.edit().putBoolean("cameraskip", false).apply();
                        loadingLayout.setVisibility(View.GONE);
                        gpsCancelButton.setClickable(false);
                        gpsCancelButton.setEnabled(false);
                        isGpsCancelled = false;
                        progressLayout.setVisibility(View.GONE);
                        clockButton2.setClickable(false);
                        clockButton2.setEnabled(false);
                        checkLocationState();
                        loadUserPhoto();
                    } else if (prefs.getBoolean("cameraback", true)) {
                        prefs.edit().putBoolean("cameraback", false).apply();
                        setLoadingVisible(false);
                        loadingLayout.setVisibility(View.GONE);
                        gpsCancelButton.setClickable(false);
                        gpsCancelButton.setEnabled(false);
                        progressLayout.setVisibility(View.GONE);
                        clockButton2.setClickable(false);
                        clockButton2.setEnabled(false);
                        isGpsCancelled = false;
                        cameraBusy = false;
                        setLoadingVisible2(false);
                    }
                }
                break;
            case 300:
                // Beacon
                setLoadingVisible(false);
                // Only RESULT_OK carries the beacon data, and the working location defaults to -1
                // when absent. Result 9999 ends silently; any other non-OK code shows the
                // not-found dialog, whose positive button retries with the current location items.
                if (resultCode == Activity.RESULT_OK) {
                    checkpointGroupAutoNo = data.getStringExtra("timebeaconautono");
                    checkpointTypeId = data.getStringExtra("timebeacontypeid");
                    beaconCpName = data.getStringExtra("timebeaconname");
                    selectedIndex = data.getIntExtra("workinglocationautono", -1);
                    checkpointClocking = true;
                    restartLocationService();
                    beginTemperatureCheck();
                } else if (resultCode != 9999) {
                    // Server-provided text from settingsPrefs wins, and the bundled string
                    // resource is the fallback.
                    String beaconNotFound = settingsPrefs.getString("msg_clockingbeaconnotfound",
                            context.getResources().getString(R.string.msg_clockingbeaconnotfound));
                    dialogHelper.showHtmlDialog(alertTitle, Html.fromHtml(beaconNotFound),
                            new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            checkLocationPermission(locationItems);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                        }
                    });
                }
                break;
            case 500:
                // NFC
                setLoadingVisible(false);
                if (resultCode == Activity.RESULT_OK) {
                    // A missing nfcscanstatus extra counts as false, so an OK result without it is
                    // treated as a tag that was not found. Non-OK results end silently.
                    if (data.getBooleanExtra("nfcscanstatus", false)) {
                        nfcAutoNo = data.getStringExtra("nfcautono");
                        nfcTypeId = data.getStringExtra("nfctypeid");
                        nfcName = data.getStringExtra("nfcname");
                        selectedIndex = data.getIntExtra("workinglocationautono", -1);
                        nfcClocking = true;
                        restartLocationService();
                        beginTemperatureCheck();
                    } else {
                        String nfcNotFound = msgNfcCheckpointIncorrect;
                        dialogHelper.showHtmlDialog(alertTitle, Html.fromHtml(nfcNotFound),
                                new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                openNfcScan(locationItems);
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
                setLoadingVisible(false);
                if (resultCode == Activity.RESULT_OK) {
                    // Both flags are saved before switching screens so the next screen reloads
                    // location and photo.
                    prefs.edit().putBoolean("islocationrefresh", true).apply();
                    prefs.edit().putBoolean("isphotochange", true).apply();
                    ((MainActivity) getActivity()).switchScreen(0, 0);
                }
                break;
            case 720:
                // Attachment selected from the device
                if (resultCode == Activity.RESULT_OK) {
                    // Only a picked file is passed on; a cancelled picker is ignored.
                    permissionHelper.onResult(data, true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clocking, container, false);
        initialize();
        // The saved position is reset on every view creation, matching selectedIndex's -1 for
        // nothing chosen.
        prefs.edit().putInt("selectedposition", -1).apply();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ticker callback is removed so it cannot run after destroy. The location service is
        // stopped only if it was started.
        handler.removeCallbacks(runnable);
        if (locationServiceIntent != null) {
            getActivity().stopService(locationServiceIntent);
        }
        // unregisterReceiver throws IllegalArgumentException if bluetoothReceiver was not
        // registered on this context.
        context.unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The status is re-read for pendingPermission rather than taken from grantResults, so
        // callers must set pendingPermission before the request is made or this result reads the
        // wrong permission.
        permissionStatus = ContextCompat.checkSelfPermission(getActivity(), pendingPermission);
        permissionDeniedMessage = settingsPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = settingsPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = settingsPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        neverAskAgainMessage = settingsPrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location));
        // Stored texts carry a literal backslash followed by n. This turns each one into a real
        // line break, so "Open\nSettings" with a literal backslash-n shows on two lines.
        neverAskAgainMessage = neverAskAgainMessage.replaceAll("\\\\n", "\\\n");
        String locationPermission2 = settingsPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        String permissionMessage2 = settingsPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        permissionConfirmLabel = settingsPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = settingsPrefs.getString("details", getResources().getString(R.string.permission_details));
        undoLabel = settingsPrefs.getString("undo", getResources().getString(R.string.permission_undo));
        if (permissionStatus != 0) {
            // A false rationale flag after a denial normally means the user chose not to be asked
            // again, so only the details route to settings is offered.
            if (!shouldShowRequestPermissionRationale(pendingPermission)) {
                if (requestCode == 1) {
                    showPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
                } else {
                    Snackbar snackbar = Snackbar.make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar = snackbar;
                    snackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marking this before showing the rationale stops onDismissed from
                            // opening the camera once the user has asked for details.
                            hasLoadedLocation = true;
                            showPermissionRationale(neverAskAgainMessage, permissionMessageKey, "neveraskagain");
                        }
                    });
                    snackbar.show();
                    gpsSnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar dismissedSnackbar, int event) {
                            // If the snackbar closes without a tap on details and the pending
                            // permission was camera or storage, the camera opens anyway without
                            // that permission.
                            if (!hasLoadedLocation && (pendingPermission.equalsIgnoreCase(Manifest.permission.CAMERA)
                                    || pendingPermission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar shownSnackbar) {
                            // Although the snackbar is created as indefinite, it is dismissed 1.5
                            // s after it appears. The details action can only be tapped in that
                            // window.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.dismiss();
                                }
                            }, 1500L);
                        }
                    });
                }
            } else {
                // On the rationale path, only the location permission retries the check and
                // refreshes the button; other permissions only show the rationale.
                showPermissionRationale(locationPermission2, permissionMessage2, "askagain");
                if (pendingPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    retryLocationCheck();
                    updateLocationButton();
                }
            }
        } else {
            // Once granted, location retries the location check and any other pending permission
            // continues into the camera permission check.
            Snackbar.make(rootView, permissionGrantedMessage, Snackbar.LENGTH_SHORT).show();
            if (pendingPermission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                retryLocationCheck();
                updateLocationButton();
            } else {
                checkCameraPermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checkGps) {
            googleMap.setOnMyLocationChangeListener(this);
        }
        // Clock-in info is refreshed 1.5 s after every resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showClockInInfo();
            }
        }, 1500L);
    }

    public void handleBack() {
        // When the approval container is visible, back closes it instead of leaving the screen.
        if (userClockingPage.getVisibility() == View.VISIBLE) {
            setLoadingVisible2(false);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * This method does not set pendingPermission itself. Callers must set it first, as the
     * settings-return path does, because onRequestPermissionsResult reads it. A status other
     * than PERMISSION_GRANTED asks the system with request code 0; a granted one goes straight on,
     * like the granted branch there.
     */
    public void requestPermission(String permission) {
        if ((permissionStatus = ContextCompat.checkSelfPermission(getActivity(), permission)) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 0);
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            retryLocationCheck();
        } else {
            checkCameraPermission();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The mock flag is refreshed for every fix, before the map check below, so it is current
        // even while the map is not ready yet. On older platforms any setting value other than "0"
        // counts as mocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            checkCamera = location.isFromMockProvider();
        else
            checkCamera = !(Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0"));
        if (googleMap == null) {
            return;
        }
        autoLocation = false;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        String locationString;
        // A 0,0 fix is treated as no fix: the last stored coordinates are used instead. The stored
        // default "0.0000" parses to 0.0, so with nothing stored the method returns here.
        if (latitude == 0.0 && longitude == 0.0) {
            String currentLatStr = prefs.getString("current_lat", "0.0000");
            String currentLngStr = prefs.getString("current_lng", "0.0000");
            latitude = Double.parseDouble(currentLatStr);
            longitude = Double.parseDouble(currentLngStr);
            if (!(latitude == 0.0 && longitude == 0.0)) {
                locationString = "lat - " + latitude + ", lng - " + longitude;
            } else return;
        } else {
            locationString = "lat - " + latitude + ", lng - " + longitude;
        }
        if (locationServiceIntent != null)
            getActivity().stopService(locationServiceIntent);
        // These store the coordinates as received from the fix, not the fallback values read from
        // the preferences above.
        prefs.edit().putString("current_lat", String.valueOf(location.getLatitude())).apply();
        prefs.edit().putString("current_lng", String.valueOf(location.getLongitude())).apply();

        LocationManager locationManager;
        // This local networkEnabled shadows the field of the same name; the field is reached below
        // only as this.networkEnabled.
        boolean gpsEnabled, networkEnabled;
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either coordinate being exactly 0.0 skips the update, which is stricter than the 0,0
        // check above.
        if ((gpsEnabled || networkEnabled) && latitude != 0.0 && longitude != 0.0) {
            googleMap.setOnMyLocationChangeListener(null);
            attendanceHelper.currentLocation = new LatLng(latitude, longitude);
            // One-shot: the stored display text is applied once and its flag is cleared so later
            // fixes skip this.
            if (prefs.getBoolean("islocationdisplay", true) && !prefs.getString("locationdisplay", "").isEmpty()) {
                prefs.edit().putBoolean("islocationdisplay", false).apply();
                addressView.setText(prefs.getString("locationdisplay", ""));
            }
            // While a settings result is awaited, the default address is shown and the row is
            // dimmed to half opacity.
            if (!awaitingSettingsResult)
            {
                addressView.setText(attendanceHelper.getAddressText(false));
                currentLocationLayout.setAlpha(1.0f);
            }
            else
            {
                addressView.setText(geolocationUnavailableText);
                currentLocationLayout.setAlpha(0.5f);
            }
            Boolean isRefresh = prefs.getBoolean("islocationrefresh", true);
            // A pending clocking, marked by any of these five flags, is submitted only during a
            // GPS retry with no refresh requested. All five flags are cleared before submitting so
            // that a later fix cannot submit the same clocking again.
            if ((gpsClocking || this.networkEnabled || dialogShown || checkpointClocking || nfcClocking)) {
                if (gpsRetrying && !isRefresh) {
                    gpsClocking = false;
                    this.networkEnabled = false;
                    dialogShown = false;
                    checkpointClocking = false;
                    nfcClocking = false;
                    checkAuthenticationAndSubmit(selectedWorkCodeId);
                }
            }
        }
    }

    public void refreshLocation() {
        refreshLayout.setRefreshing(true);
        // Setting islocationrefresh to true blocks the pending-submit path in s() for as long as
        // the flag stays true.
        prefs.edit().putBoolean("islocationrefresh", true).apply();
        checkLocationStatus();
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onFileSelected(String filePath, boolean isCamera) {
        // A null or empty path means the selection was cancelled; the current selection is kept.
        if (filePath == null || filePath.isEmpty()) {
            // Cancelled
        } else {
            this.setSelectedFile(filePath);
        }
    }

    /**
     * Show clock-in information that is stored in sharePreference
     */
    public void showClockInInfo() {
        String date = prefs.getString("clockindate", "");
        String clockTime = prefs.getString("clockintime", "");
        String workCode = prefs.getString("clockinworkcode", "");
        String address = prefs.getString("clockinaddress", "");
        String remark = prefs.getString("clockinremark", "");
        String checktype = prefs.getString("clockintype", "");
        String terminalDesc = prefs.getString("clockinterminaldesc", "");
        String checkType = prefs.getString("clockinchecktype", "");
        String adminUID = prefs.getString("clockinadminUID", "");
        String cpName = prefs.getString("clockincpname", "");

        // An empty date or the text "null" in any case means no clock-in is stored, and the views
        // are left as they are.
        if (!date.equalsIgnoreCase("null") && !date.isEmpty()) {
            String longDate = configStore.getLongDate(date, "yyyy-MM-dd", true);
            dateView.setText(longDate);
            // Element 1 holds the AM/PM marker, or is empty for 24-hour output. A marker other
            // than AM or PM leaves the view visible with its previous text.
            String[] time = configStore.formatTime(clockTime, "HH:mm", false);
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(time[0].trim());
            if (!time[1].isEmpty()) {
                ampmView.setVisibility(View.VISIBLE);
                if (time[1].equalsIgnoreCase("AM"))
                    ampmView.setText(amText);
                else if (time[1].equalsIgnoreCase("PM"))
                    ampmView.setText(pmText);
            } else {
                ampmView.setVisibility(View.GONE);
            }
            workCodeView.setVisibility(View.VISIBLE);

            // Presence is tested on clockintype, but the code is parsed from clockinchecktype.
            // That value must then be an integer, or parseInt throws.
            if (!checktype.equalsIgnoreCase("null") && !checktype.isEmpty()) {
                String ctyp = "";
                // Codes 1 to 5 pick specific labels; any other number gets the default label.
                switch (Integer.parseInt(checkType)) {
                    case 1:
                        ctyp = clockedOutText;
                        break;
                    case 2:
                        ctyp = breakOutText;
                        break;
                    case 3:
                        ctyp = resumeInText;
                        break;
                    case 4:
                        ctyp = otInText;
                        break;
                    case 5:
                        ctyp = otOutText;
                        break;
                    default:
                        ctyp = clockedInText;
                        break;
                }
                checkTypeView.setText(ctyp);
                arrowIcon.setVisibility(View.VISIBLE);

                // A stored supervisor UID takes precedence over the clocking-method icon.
                if (!adminUID.equalsIgnoreCase("null") && !adminUID.isEmpty()) {
                    arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
                } else {
                    // Types are matched ignoring case; an unknown type falls back to the web icon.
                    if (checktype.equalsIgnoreCase("web"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                    else if (checktype.equalsIgnoreCase("terminal"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
                    else if (checktype.equalsIgnoreCase("gps"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
                    else if (checktype.equalsIgnoreCase("beacon"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
                    else if (checktype.equalsIgnoreCase("nfc"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
                    else if (checktype.equalsIgnoreCase("wifi"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
                    else if (checktype.equalsIgnoreCase("access"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
                    else if (checktype.equalsIgnoreCase("qfmaster"))
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
                    else
                        arrowIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
                }
            } else {
                arrowIcon.setVisibility(View.GONE);
                checkTypeView.setVisibility(View.GONE);
            }

            // The work code is shown only when a remark exists, as "workCode - remark" on the
            // first line.
            String sentence = "";
            if (!remark.equalsIgnoreCase("null") && !remark.isEmpty())
                sentence = workCode + " - " + remark;

            // Second line per type: gps and supervisor use the address, or the default address
            // when it is missing. Terminal types keep the stored terminal description. Beacon, NFC
            // and Wifi use the checkpoint name. Everything else uses the address, or the
            // "webclocking" setting. A terminal type whose description is "null" ends in the last
            // branch.
            if (checktype.equalsIgnoreCase("gps") || checktype.equalsIgnoreCase("supervisor"))
            {
                if(address.isEmpty() || address.equalsIgnoreCase("null"))
                    address = geolocationUnavailableText;

                if(!sentence.isEmpty())
                    terminalDesc = sentence + "\n" + address;
                else
                    terminalDesc = address;
            }
            else if((checktype.equalsIgnoreCase("terminal") || checktype.equalsIgnoreCase("access") || checktype.equalsIgnoreCase("qfmaster")) && !terminalDesc.equalsIgnoreCase("null"))
            {
                if(!sentence.isEmpty())
                    terminalDesc = sentence + "\n" + terminalDesc;
            }
            else if(checktype.equalsIgnoreCase("beacon") || checktype.equalsIgnoreCase("NFC") || checktype.equalsIgnoreCase("Wifi"))
            {
                if(sentence.isEmpty())
                    terminalDesc = cpName;
                else
                    terminalDesc = sentence + "\n" + cpName;
            }
            else if(checktype.equalsIgnoreCase("web"))
            {
                if(address.isEmpty() || address.equalsIgnoreCase("null"))
                    address = settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                if(!sentence.isEmpty())
                    terminalDesc = sentence + "\n" + address;
                else
                    terminalDesc = address;
            }
            else
            {
                if(address.isEmpty() || address.equalsIgnoreCase("null"))
                    address = settingsPrefs.getString("webclocking", getResources().getString(R.string.webclocking));
                if(!sentence.isEmpty())
                    terminalDesc = sentence + "\n" + address;
                else
                    terminalDesc = address;
            }
            workCodeView.setText(terminalDesc);
        }
    }

    /**
     * Keeps the aspect ratio, with the longer side set to maxSize and fractions truncated.
     * Example: 4000x3000 with maxSize 1000 gives ratio 1.333, so 1000x750. A bitmap that already
     * fits is returned as the same instance, not a copy.
     */
    public Bitmap scaleBitmap(Bitmap src, int maxSize) {
        int width = src.getWidth();
        int height = src.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return src;
        }

        float ratio = (float) width / (float) height;
        int scaledWidth, scaledHeight;
        // A square source (ratio 1) takes the else branch and becomes maxSize by maxSize.
        if (ratio > 1) {
            scaledWidth = maxSize;
            scaledHeight = (int) (maxSize / ratio);
        } else {
            scaledHeight = maxSize;
            scaledWidth = (int) (maxSize * ratio);
        }
        return Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
    }

    /**
     * From Android M on, permissions are checked first. Below that the picker opens directly, and
     * its result arrives under request code 720.
     */
    public void requestLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermissions();
        else {
            Intent photoIntent = permissionHelper.getDocumentIntent(AttachmentPicker.IMAGE_TYPES, true);
            startActivityForResult(photoIntent, 720);
        }
    }

    /**
     * Looping carousel of clocking methods; scales the cards while scrolling and highlights the selected one
     */
    class ClockingPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        float scaleDelta, currentScale, maxScale, minScale;

        ClockingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Page lookup only works while this tag format matches the tags the pages are registered
         * under.
         */
        private String getPageTag(int position) {
            return "android:switcher:" + clockingPager.getId() + ":" + position;
        }

        /**
         * Throws if the page at that position has no fragment or view yet, for example position -
         * 1 at the first page. Callers catch this.
         */
        private CarouselLinearLayout getCardLayout(int position) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(getPageTag(position));
            return (CarouselLinearLayout) fragment.getView().findViewById(R.id.cll_clocking);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            bleRequested = true;

            // The current card shrinks from maxScale toward minScale while both neighbours grow by
            // the same amount. Example: max 0.8, min 0.6, offset 0.5 gives 0.7 for all three. All
            // three cards are looked up before any is scaled, so one missing neighbour means none
            // are scaled.
            if (positionOffset >= 0f && positionOffset <= 1f) {
                try {
                    CarouselLinearLayout currentCard = getCardLayout(position);
                    CarouselLinearLayout nextCard = getCardLayout(position + 1);
                    CarouselLinearLayout previousCard = getCardLayout(position - 1);
                    currentCard.setScaleBoth(maxScale - scaleDelta * positionOffset);
                    nextCard.setScaleBoth(minScale + scaleDelta * positionOffset);
                    previousCard.setScaleBoth(minScale + scaleDelta * positionOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                LinearLayout currentCard = getCardLayout(position);
                LinearLayout nextCard = getCardLayout(position + 1);
                LinearLayout previousCard = getCardLayout(position - 1);

                ImageView currentMethodTex = (ImageView) currentCard.findViewById(R.id.iv_clocking_pager);
                ImageView previousMethodTex = (ImageView) previousCard.findViewById(R.id.iv_clocking_pager);
                ImageView nextMethodTex = (ImageView) nextCard.findViewById(R.id.iv_clocking_pager);
                // Virtual positions wrap modulo pageCount. Only remainders 0 to 3 are handled;
                // others leave the icons and flags unchanged.
                int currentPosition = position % pageCount;

                if (currentPosition == 0) {
                    // The icon order is beacon, fingerprint, NFC, wifi. Only the selected method
                    // is in colour, and the neighbours follow that cycle with wifi wrapping back
                    // to beacon. These are static fields, so the values are shared by every
                    // CarouselFragment.
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.beaconSelected = true;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;

                    currentMethodTex.setImageResource(R.drawable.clocking_beacon);
                    nextMethodTex.setImageResource(R.drawable.clocking_fingerprint_grayscale);
                    previousMethodTex.setImageResource(R.drawable.clocking_wifi_grayscale);
                } else if (currentPosition == 1) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.fingerprintSelected = true;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;

                    currentMethodTex.setImageResource(R.drawable.clocking_fingerprint);
                    nextMethodTex.setImageResource(R.drawable.clocking_nfc_grayscale);
                    previousMethodTex.setImageResource(R.drawable.clocking_beacon_grayscale);
                } else if (currentPosition == 2) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.nfcSelected = true;
                    CarouselFragment.wifiSelected = false;

                    currentMethodTex.setImageResource(R.drawable.clocking_nfc);
                    nextMethodTex.setImageResource(R.drawable.clocking_wifi_grayscale);
                    previousMethodTex.setImageResource(R.drawable.clocking_fingerprint_grayscale);
                } else if (currentPosition == 3) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi};
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = true;

                    currentMethodTex.setImageResource(R.drawable.clocking_wifi);
                    nextMethodTex.setImageResource(R.drawable.clocking_beacon_grayscale);
                    previousMethodTex.setImageResource(R.drawable.clocking_nfc_grayscale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            int count = 0;

            try {
                // A large multiple of the real page count makes the carousel appear endless.
                // Example: 4 methods give 4000 pages.
                count = pageCount * 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return count;
        }

        @Override
        public Fragment getItem(int index) {
            // Screens under 1000 px tall get smaller cards; the spread between max and min is 0.2
            // in both cases.
            if (displayMetrics.heightPixels < 1000) {
                maxScale = 0.6f;
                minScale = 0.4f;
            } else {
                maxScale = 0.8f;
                minScale = 0.6f;
            }
            scaleDelta = maxScale - minScale;
            try {
                // currentPage is compared against the unwrapped index; the index is reduced
                // afterwards so that pages only ever get 0 to pageCount - 1. If pageCount is 0,
                // the modulo throws and the unwrapped index is passed on.
                if (index == currentPage)
                    currentScale = maxScale;
                else
                    currentScale = minScale;
                index = index % pageCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clockingPageFactory.newInstance(getContext(), index, currentScale);
        }
    }

    /**
     * Upload listener that only builds an error message
     */
    private class PhotoTransferListener implements TransferListener {
        @Override
        public void onError(int id, Exception ex) {
            String errorMessage = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
        }
    }

    /**
     * Upload listener that only builds an error message
     */
    private class UploadTransferListener implements TransferListener {

        @Override
        public void onError(int id, Exception ex) {
            String errorMessage = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
        }
    }

    /**
     * Upload listener that only builds an error message.
     */
    private class FileTransferListener implements TransferListener {

        @Override
        public void onError(int id, Exception ex) {
            String errorMessage = "Error during upload: " + id;
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
        }
    }
}
