package com.pelvedor.timetecandroid.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Screen for clocking in. It takes the device position from the map, checkpoints from beacon, NFC
 * and camera results, and attachments limited to 10 MB.
 */
public class ClockingFragment extends Fragment implements GoogleMap.OnMyLocationChangeListener,
        WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    public static boolean gpsRequired;
    /**
     * These are static, so their values are shared by every instance of the fragment.
     */
    public static boolean cameraCancelled;
    private static String attachmentFileName;

    private View rootView;
    private Handler handler;
    private Runnable refreshTask;
    private SharedPreferences preferences, appPrefs;
    private Intent locationServiceIntent;
    private Snackbar snackbar;
    private int permissionResult, pendingCount;
    private String permissionName, detailsText, neverAskAgainMessage, permissionDetail, grantedMessage, notGrantedMessage,
            deniedMessage, confirmText, undoText, outOfAreaMessage, clockInLabel, companyName, cardNumber, adminCode,
            notLatestVersionMessage, checkBoxLabel, bluetoothOffMessage;
    private FrameLayout loadingOverlay, clockFrame;
    private LinearLayout currentLocationLayout;
    private CountDownTimer countdownTimer;
    private Button actionButton, checkInButton;
    private ProgressBar progressBar;
    private ImageView statusImage, workCodeArrowView, companyLogo;
    private TextView locationTextView, workCodeTitle, clockingTypeTitle;
    private GoogleMap googleMap;
    private SwipeRefreshLayout swipeRefresh;
    public int workingLocationId = -1;
    /**
     * -1 until checkLocationServices stores the chosen option. Case 3 sets it to 2 before clocking
     * by NFC.
     */
    private int clockingOption = -1;
    private boolean
            forceLocationRefresh = false,
            awaitingFirstFix = true,
            gpsSuppressed = false,
            hasLocationInit = false,
            cameraPending = false,
            beaconScanPending = false,
            nfcScanPending = false,
            isWifiCheckpointMatched = false,
            settingsRequested = false,
            locationReady = false,
            isMockLocation = false,
            photoSubmitted = false,
            autoClockDone = false;
    private Context context;
    private String nfcAutoNo, nfcTypeId, nfcName, nfcCheckpointIncorrectMessage,
            defaultCheckpointId = "-1";
    private ArrayList<Checkpoint> checkpointGroups;
    private LinkedHashMap<String, Integer> clockingRemarks;
    private ServerConnector apiClient;
    private ClockingHelper locationHelper;
    private int maxAttempts = 2;

    private ClockingRemarkDialog dialogHelper;
    private String dialogTitle, locationDialogTitle, improveAccuracyMessage, bluetoothDialogTitle,
            gpsDialogTitle, gpsOffMessage, positiveButtonText, negativeButtonText, pendingMessage, defaultAddress;
    private Vibrator vibrator;
    private String checkpointGroupAutoNo, checkpointTypeId, beaconCpName;
    private AttachmentPicker attachmentPicker;
    private CarouselFragment clockingHelper = new CarouselFragment();

    private String attachmentPath2 = "";
    private double attachmentSizeInMB = 0.0;
    private String attachmentResizedBase64 = "";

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
                // Both outcomes submit the clocking. photoSubmitted records whether a photo came
                // back with it.
                if (resultCode != Activity.RESULT_OK) {
                    setLoadingVisible(false);
                    setLoading(false);
                    loadingOverlay.setVisibility(View.GONE);
                    clockFrame.setVisibility(View.GONE);
                    cameraCancelled = false;
                    photoSubmitted = false;

                    submitClockIn(pendingMessage);
                    break;
                }

                setLoadingVisible(true);

                photoSubmitted = true;

                submitClockIn(pendingMessage);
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
                    defaultCheckpointId = preferences.getString("workcodeid", "0");
                    String workCodeDisplay = defaultCheckpointId + " - " + preferences.getString("workcoderemark", "");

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
                    checkInButton.setClickable(false);
                    checkInButton.setEnabled(false);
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
                        checkInButton.setClickable(false);
                        checkInButton.setEnabled(false);
                        startClocking2();
                        loadUserProfile2();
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
                            checkInButton.setClickable(false);
                            checkInButton.setEnabled(false);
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
                if (requestCode == 0 && requestCode == 1) {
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

                verifyAuthentication(defaultCheckpointId);
            }
        }
    }
}
