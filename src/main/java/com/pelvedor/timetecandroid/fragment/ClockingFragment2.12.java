package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Central screen for attendance clock-in/out across GPS, camera, NFC and beacon modes.
 */
public class ClockingFragment2 extends Fragment
        implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private static final byte[] DEFAULT_KEY_BYTES = {1, 2, 3, 4, 5, 6};
    /**
     * Static, so the flag is shared by every instance of this fragment in the process.
     */
    public static boolean cameraBusy = false;
    private String dialogTitle2;
    private String locationDialogTitle;
    private String locationDialogMessage;
    private String attachmentData;
    private String warningMessage;
    private String restrictedMessage;
    private String checkpointNotAssignedMessage;
    private String noNetworkMessage;
    private String checkpointGroupAutoNo;
    private String checkpointTypeId;
    private TextView subtitleView;
    private String beaconCpName;
    private ArrayList<Checkpoint> locationItems;
    private String checkpointMode;
    private String nfcNotAssignedMessage;
    private int checkInChannel;
    private RelativeLayout approvalContainer;
    private String nfcNotFoundMessage;
    private String nfcAutoNo;
    private String nfcTypeId;
    private String nfcName;
    private String username;
    private String pleaseTurnOnLocation;
    private String currentAddress;
    private String gpsClockingDisabledMessage;
    private Calendar calendar;
    private ImageView photoView;
    private Runnable pendingTask;
    private Handler handler;
    private View rootView;
    private Context context;
    private SharedPreferences prefs;
    private String dialogMessage2;
    private SharedPreferences settingsPrefs;
    private String dialogTitle;
    private ImageView closeIcon;
    private ServerConnector apiClient;
    private FrameLayout loadingLayout;
    private ClockingRemarkDialog dialogHelper;
    private String pendingPermission;
    private Button clockButton;
    private LocalizedDateFormatter configStore;
    private String permissionNotGrantedMessage;
    private ClockingHelper attendanceHelper;
    private String permissionGrantedMessage;
    private String cancelText;
    private MediaPlayer beepPlayer;
    private String detailsLabel;
    private Vibrator vibrator;
    private String locationPermission;
    private AttachmentPicker permissionHelper;
    private String permissionMessageKey;
    private String checkpointGroupCode;
    private String clockInMessage;
    private LinkedHashMap<String, Integer> gpsOptions;
    private String denyMessage;
    private String scannedQRCode;
    private int permissionStatus;
    private FrameLayout progressLayout;
    private Snackbar gpsSnackbar;
    private Button clockButton2;
    private String timeEntryLog;
    private String selectedDate;
    private com.google.android.gms.maps.c_2 googleMap;
    private String alertTitle;
    private Intent locationServiceIntent;
    /**
     * -1 means no working location chosen; beacon and NFC results overwrite it.
     */
    public int selectedIndex = -1;
    private int clockingType = -1;
    private boolean awaitingSettingsResult = false;
    private boolean autoLocation = true;
    private boolean returnedFromSettings = false;
    private boolean gpsClocking = false;
    private boolean checkpointClocking = false;
    private boolean nfcClocking = false;
    private boolean dialogShown = false;
    /**
     * Values written into checkInChannel to record which path started the clocking.
     */
    private int MODE_GPS = 0;
    private int MODE_CHECKPOINT_AUTO = 2;
    private int MODE_CHECKPOINT_MANUAL = 4;
    private int MODE_SAVE = 5;
    private double currentLatitude = 0.0;
    /**
     * "-1" means no work code is selected.
     */
    private String selectedWorkCodeId = "-1";
    private boolean hasLoadedLocation = false;
    private boolean firstLoad = true;
    private boolean checkGps = false;
    private boolean clockingRestricted = false;
    private boolean bleRequested = false;
    private boolean hasPendingWorkCode = false;
    private boolean cameraFrontFlag = false;
    private boolean beaconFound = false;
    private boolean isGpsCancelled = false;
    private boolean pendingClocking = false;
    private String attachmentPath = "";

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
                        apiClient.reset();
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
                if (!attendanceHelper.isNetworkAvailable(getActivity())) {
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
                                openScanner();
                            }
                        } else {
                            setLoadingVisible(false);
                            // The group number must be non-empty and not the text "null" in any
                            // case, so a stored "null" counts as unassigned. The same key gates
                            // both checkpoint modes.
                            if (!prefs.getString("checkpointgroupautono", "").equalsIgnoreCase("null")
                                    && !prefs.getString("checkpointgroupautono", "").isEmpty()) {
                                checkInChannel = MODE_CHECKPOINT_AUTO;
                                // NFC clocking uses checkpointMode "1" and manual checkpoint
                                // clocking uses "2".
                                checkpointMode = "1";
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
                        clockButton.setEnabled(true);
                        clockButton.setClickable(true);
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
                                clockButton.setEnabled(false);
                                clockButton.setClickable(false);
                                // With location off, the clock button stays disabled. Going to
                                // settings returns through request code 0, and cancelling marks
                                // awaitingSettingsResult and continues the location check.
                                dialogHelper.showGpsDialog(dialogTitle2, pleaseTurnOnLocation, ClockingRemarkDialog.TYPE_ENABLE_LOCATION,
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
                                clockButton.setEnabled(false);
                                clockButton.setClickable(false);
                                dialogHelper.showCustomDialog(locationDialogTitle, locationDialogMessage, dialogTitle, dialogMessage2,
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
                        checkpointMode = "2";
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

    /**
     * Result codes -1 and 0 are the platform's RESULT_OK and RESULT_CANCELED.
     */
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
                if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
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
                if (resultCode != -1) {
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
                        submitCheckInOut(attachmentData);
                    }
                } else {
                    hasPendingWorkCode = true;
                    submitCheckInOut(attachmentData);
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
                    closeIcon.setVisibility(View.VISIBLE);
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
                if (resultCode == -1) {
                    setLoadingVisible(true);
                    loadingLayout.setVisibility(View.GONE);
                    clockButton.setClickable(false);
                    clockButton.setEnabled(false);
                    isGpsCancelled = false;
                    progressLayout.setVisibility(View.GONE);
                    clockButton2.setClickable(false);
                    clockButton2.setEnabled(false);
                    loadPhotoFromFile(data.getStringExtra("com.pelvedor.timetecandroid.EXTRA_IMAGE_PATH"));
                    checkLocationState();
                } else if (resultCode == 0) {
                    // Both camera flags are one-shot and are cleared when used. The first cancel
                    // goes on clocking without a new photo and loads the stored user photo. A
                    // later cancel, while cameraback is still set, aborts and clears cameraBusy.
                    if (prefs.getBoolean("cameraskip", true)) {
                        prefs.edit().putBoolean("cameraskip", false).apply();
                        loadingLayout.setVisibility(View.GONE);
                        clockButton.setClickable(false);
                        clockButton.setEnabled(false);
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
                        clockButton.setClickable(false);
                        clockButton.setEnabled(false);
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
                if (resultCode == -1) {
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
                if (resultCode == -1) {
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
                        String nfcNotFound = nfcNotFoundMessage;
                        dialogHelper.showHtmlDialog(alertTitle, Html.fromHtml(nfcNotFound),
                                new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                handleNfcCheckpoints(locationItems);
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
                if (resultCode == -1) {
                    // Both flags are saved before switching screens so the next screen reloads
                    // location and photo.
                    prefs.edit().putBoolean("islocationrefresh", true).apply();
                    prefs.edit().putBoolean("isphotochange", true).apply();
                    ((MainActivity) getActivity()).switchScreen(0, 0);
                }
                break;
            case 720:
                // Attachment selected from the device
                if (resultCode == -1) {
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
        handler.removeCallbacks(pendingTask);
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
        permissionStatus = androidx.core.content.a_2.a(getActivity(), pendingPermission);
        cancelText = settingsPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = settingsPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = settingsPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        locationPermission = settingsPrefs.getString("permission_neveraskagain_location", getResources().getString(R.string.permission_neveraskagain_location));
        // Stored texts carry a literal backslash followed by n. This turns each one into a real
        // line break, so "Open\nSettings" with a literal backslash-n shows on two lines.
        locationPermission = locationPermission.replaceAll("\\\\n", "\\\n");
        String locationPermission2 = settingsPrefs.getString("permission_askagain_location", getResources().getString(R.string.permission_askagain_location));
        String permissionMessage2 = settingsPrefs.getString("permission_grant", getResources().getString(R.string.permission_grant));
        permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        clockInMessage = settingsPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = settingsPrefs.getString("details", getResources().getString(R.string.permission_details));
        denyMessage = settingsPrefs.getString("undo", getResources().getString(R.string.permission_undo));
        if (permissionStatus != 0) {
            // A false rationale flag after a denial normally means the user chose not to be asked
            // again, so only the details route to settings is offered.
            if (!shouldShowRequestPermissionRationale(pendingPermission)) {
                if (requestCode == 0 && requestCode == 1) {
                    showPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
                } else {
                    Snackbar snackbar = Snackbar.make(rootView, permissionNotGrantedMessage, Snackbar.LENGTH_INDEFINITE);
                    gpsSnackbar = snackbar;
                    snackbar.setAction(detailsLabel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Marking this before showing the rationale stops onDismissed from
                            // opening the camera once the user has asked for details.
                            hasLoadedLocation = true;
                            showPermissionRationale(locationPermission, permissionMessageKey, "neveraskagain");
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
            googleMap.k(this);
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
        if (approvalContainer.getVisibility() == View.VISIBLE) {
            setLoadingVisible2(false);
        } else {
            ((MainActivity) getActivity()).handleBack();
        }
    }

    /**
     * This method does not set pendingPermission itself. Callers must set it first, as the
     * settings-return path does, because onRequestPermissionsResult reads it. A non-zero status
     * asks the system with request code 0; a zero status goes straight on, like the granted branch
     * there.
     */
    public void requestPermission(String permission) {
        if ((permissionStatus = androidx.core.content.a_2.a(getActivity(), permission)) != 0) {
            requestPermissions(new String[]{permission}, 0);
        } else if (permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
            retryLocationCheck();
        } else {
            checkCameraPermission();
        }
    }
}
