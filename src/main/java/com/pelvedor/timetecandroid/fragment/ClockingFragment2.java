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

public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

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
    private String companyCode;
    private String amText;
    private String companyCode2;
    private String gpsDialogTitle;
    private TransferUtility transferUtility;
    private String pmText;
    private TransferUtility downloadUtility;
    private String locationDialogTitle;
    private List<TransferObserver> uploadObservers;
    private String errorText;
    private ViewPager clockingPager;
    private List<TransferObserver> downloadObservers;
    private String fullName;
    private int pageCount;
    private Bitmap resizedBitmap;
    private String currentAddress;
    private Bitmap attachmentBitmap;
    private String gpsSecondaryKey;
    private int currentPage;
    private Uri attachmentUri;
    private String companyUserId;
    private DisplayMetrics displayMetrics;
    private String attachmentName;
    private String locationDialogMessage;
    private String permissionRationaleMessage;
    private String deviceId;
    private String bluetoothDialogTitle;
    private TransferUtility photoUploader;
    private String gpsLabel;
    private List<TransferObserver> photoObservers;
    private KeyguardManager keyguardManager;
    private String successText;
    private String locationStateKey;
    private String cancelText2;
    private String locationKey;
    private TextView ampmView;
    private String prefsName;
    private String msgRadiusNotAssigned;
    private TextView gpsStatusText;
    private String gpsSearchText;
    private String checkType1Label;
    private String checkTypeLabelDefault;
    private ArrayList<Checkpoint> checkpointList;
    private String bluetoothDialogMessage;
    private String defaultAddress;
    private String companyUserId2;
    private String username;
    private AVLoadingIndicatorView loadingIndicator;
    private String confirmMessage;
    private int clockingMode;
    private RelativeLayout approvalContainer;
    private String outOfAreaTitle;
    private ImageView cameraIcon;
    private String cameraTitle;
    private ImageView altPhotoImageView;
    private String dialogMessage;
    private ProgressBar altPhotoProgress;
    private String departmentName;
    private ProgressBar companyLogoProgress;
    private String permissionGrantedMessage;
    private String cancelLabel;
    private SwipeRefreshLayout refreshLayout;
    private TextView ampmView2;
    private String gpsMessage;
    private String clockingErrorMessage;
    private LinearLayout currentLocationLayout;
    private TextView dateView2;
    private String checkpointErrorMessage;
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
    private TextView prefixText;
    private String gpsErrorMessage;
    private Context context;
    private ImageView photoView;
    private String permissionRationaleTitle;
    private SharedPreferences prefs;
    private String dialogMessage2;
    private ImageView photoImageView2;
    private SharedPreferences settingsPrefs;
    private String dialogTitle;
    private MediaUtils imageSaver;
    private ImageView headerIcon;
    private LocalizedDateFormatter configStore;
    private String username2;
    private Bitmap largeBitmap;
    private FrameLayout loadingLayout;
    private ClockingRemarkDialog dialogHelper;
    private String userId;
    private String pendingPermission;
    private Button clockButton;
    private ServerConnector apiClient;
    private String addressValue;
    private String permissionNotGrantedMessage;
    private ClockingHelper attendanceHelper;
    private String prefix;
    private String cameraKey;
    private String clockingPhotoName;
    private String cancelText;
    private MediaPlayer beepPlayer;
    private String pendingText;
    private String detailsLabel;
    private String clockInTitle;
    private Vibrator vibrator;
    private String clockOutTitle;
    private String locationPermission;
    private String breakInTitle;
    private AttachmentPicker permissionHelper;
    private String breakOutTitle;
    private String permissionMessageKey;
    private String remarkTitle;
    private CountDownTimer timer;
    private String remarkHint;
    private String clockInMessage;
    private String submitLabel;
    private LinkedHashMap<String, Integer> gpsOptions;
    private String retryLabel;
    private String denyMessage;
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
    private com.google.android.gms.maps.c_2 googleMap;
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
                int cameraResult = androidx.core.content.a_2.a(getActivity(), Manifest.permission.CAMERA);
                if (cameraResult == PackageManager.PERMISSION_GRANTED) {
                    int writeResult = androidx.core.content.a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
            setProgressVisible(true);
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
        int permissionCheck = androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean granted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        if (!providerEnabled || !granted) {
            attendanceHelper.clearLocation();
            addressView.setText(defaultAddress);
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

                        int permissionCheck = androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                        // Waiting on the settings screen is handled like a missing permission: the
                        // location is dropped and the address falls back.
                        if (awaitingSettingsResult || permissionCheck != PackageManager.PERMISSION_GRANTED) {
                            googleMap.k(null);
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
                        googleMap.k(null);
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
            if (!gpsClocking && !networkEnabled && !dialogShown && !checkpointClocking) {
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
            int hasLocationPermission = androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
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
                            dialogHelper.showGpsDialog(locationDialogTitle, gpsSecondaryKey,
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
                            locationDialogMessage, dialogTitle, dialogMessage2,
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
        dialogHelper.showChoiceDialog(cancelText, msg,
                permissionMessageKey, clockInMessage,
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
        dialogHelper.showChoiceDialog(cancelText, msg,
                permissionMessageKey, clockInMessage,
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

        dialogHelper.showChoiceDialog(cancelText, title, message, clockInMessage, new ClockingRemarkDialog.ChoiceListener() {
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
                    gpsSnackbar = Snackbar
                            .Y(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.Z(denyMessage,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{pendingPermission}, 1);
                                }
                            });
                    gpsSnackbar.O();
                    gpsSnackbar.p(new Snackbar.b_2() {

                        @Override
                        public void a(Snackbar snackbar, int event) {
                            // Only a pending CAMERA or WRITE_EXTERNAL_STORAGE request leads on to
                            // the camera; a pending location request does nothing here.
                            if (pendingPermission.equalsIgnoreCase(Manifest.permission.CAMERA)
                                    || pendingPermission
                                    .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void b(Snackbar snackbar) {
                            // new Handler() binds to the looper of the thread running this
                            // callback, so the delayed call runs on that same thread 1500 ms
                            // later.
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.u();
                                }
                            }, 1500);
                        }
                    });
                } else {
                    gpsSnackbar = Snackbar
                            .Y(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.Z(detailsLabel,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // hasLoadedLocation is set before the settings dialog opens,
                                    // so it is already true if the user leaves for the settings
                                    // screen.
                                    hasLoadedLocation = true;
                                    showPermissionSettingsDialog(locationPermission);
                                }
                            });
                    gpsSnackbar.O();
                    gpsSnackbar.p(new Snackbar.b_2() {

                        @Override
                        public void a(Snackbar snackbar, int event) {
                            if (pendingPermission.equalsIgnoreCase(Manifest.permission.CAMERA)
                                    || pendingPermission
                                    .equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void b(Snackbar snackbar) {
                            android.os.Handler handler = new android.os.Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.u();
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
        dialogHelper.showChoiceDialog(cancelText, title, message, clockInMessage, new ClockingRemarkDialog.ChoiceListener() {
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
                    gpsSnackbar = Snackbar
                            .Y(rootView,
                                    permissionNotGrantedMessage,
                                    Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar.Z(denyMessage,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    requestPermissions(new String[]{pendingPermission}, 1);
                                }
                            });
                    gpsSnackbar.O();
                    gpsSnackbar.p(new Snackbar.b_2() {

                        @Override
                        public void b(Snackbar snackbar) {
                            android.os.Handler handler = new android.os.Handler();
                            // This path waits 3000 ms, twice as long as the location rationale
                            // above.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gpsSnackbar.u();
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
                        gpsSnackbar = Snackbar
                                .Y(rootView,
                                        permissionNotGrantedMessage,
                                        Snackbar.LENGTH_INDEFINITE);
                        gpsSnackbar.Z(detailsLabel,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showLocationSettingsDialog(locationPermission);
                                    }
                                });
                        gpsSnackbar.O();
                        gpsSnackbar.p(new Snackbar.b_2() {

                            @Override
                            public void b(Snackbar snackbar) {
                                android.os.Handler handler = new android.os.Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        gpsSnackbar.u();
                                    }
                                }, 3000);
                            }
                        });
                    }
                }
            }
        });
    }
}
