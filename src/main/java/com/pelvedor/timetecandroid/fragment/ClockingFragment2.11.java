package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

/*
 * ClockingFragment2 is a Fragment Screen for Clocking
 */
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    /**
     * The byte values here carry no stated meaning and stay as given.
     */
    private static final byte[] DEFAULT_KEY_BYTES = new byte[]{1, 2, 3, 4, 5, 6};

    /**
     * Stays -1 until checkNfc or checkWifi records the requested attendance type.
     */
    private int clockingType = -1;
    private boolean approvalMode = false;
    private String attachmentData = "";
    private WorkingLocationLoader.LocationListCallback listener;
    private String dialogTitle;
    public static boolean isFirstLaunch = false;
    private SharedPreferences settingsPrefs;
    private String dialogTitle2;
    private String dialogMessage;
    private SharedPreferences prefs;
    private WorkingLocationLoader beaconScanner;
    private ClockingRemarkDialog dialogHelper;


    private ClockingHelper attendanceHelper;
    private LinkedHashMap<String, Integer> gpsOptions;
    private boolean awaitingSettingsResult = false;
    private AttachmentPicker permissionHelper;
    private String pendingPermission;
    private CountDownTimer countDownTimer;
    private String outOfAreaTitle;
    private String cameraTitle;
    private String clockInMessage;
    private String locationDialogTitle;
    private String locationDialogMessage;
    private String gpsSecondaryKey;
    private String pmText;
    private String amText;
    private String gpsDialogTitle;
    private String gpsMessage;
    private String companyCode;
    private String cancelLabel;
    private String cameraKey;
    private String gpsCheckCount;
    private String errorMessage;

    private com.pelvedor.timetecandroid.object.MediaUtils imageSaver;
    private boolean cameraCaptured = false;
    private String attachmentPath;



    public static boolean cameraBusy = false;

    private int counter = 0;


    private String wifiSsid,  wifiBssid;
    private TextView addressView;
    private ImageView photoView;





    private Handler handler;
    private View rootView;



    private boolean hasLoadedLocation = false;
    private FrameLayout loadingLayout;
    private boolean allowCheckIn = true;



    private FrameLayout progressLayout;


    private boolean bleRequested = false;

    private Calendar calendar;



    private boolean isLoaded = false;

    private Context context;

    public int selectedIndex = -1;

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
                    if (ContextCompat.checkSelfPermission(ClockingFragment2.this.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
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
                                message = ClockingFragment2.this.gpsSecondaryKey;
                            } else if (!ClockingFragment2.this.prefs.getBoolean("gpslocation", true) && (CarouselFragment.nfcSelected || CarouselFragment.wifiSelected)) {
                                title = ClockingFragment2.this.locationDialogTitle;
                                message = ClockingFragment2.this.gpsSecondaryKey;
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
                            ClockingFragment2.this.dialogHelper.showChoiceDialog(ClockingFragment2.this.locationDialogTitle, ClockingFragment2.this.locationDialogMessage, ClockingFragment2.this.dialogTitle, ClockingFragment2.this.dialogMessage, ClockingRemarkDialog.TYPE_SETTINGS, new ClockingRemarkDialog.ChoiceListener() {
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
            this.dialogHelper.showAlertDialog(this.dialogTitle2, this.errorMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onOk() {
                    ClockingFragment2.this.dialogHelper.dismiss();
                }
            });
        } else if (!nfcAdapter.isEnabled()) {
            this.dialogHelper.showConfirmDialog(this.cameraTitle, this.gpsCheckCount, ClockingRemarkDialog.TYPE_SETTINGS, new ClockingRemarkDialog.ChoiceListener() {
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
            submitClocking();
        }
    }

    public void checkWifi(int type) {
        this.clockingType = type;
        // WiFi switched off: offer WiFi settings and stop here.
        if (!((WifiManager) this.context.getSystemService("wifi")).isWifiEnabled()) {
            this.dialogHelper.showConfirmDialog(this.companyCode, this.cameraKey, ClockingRemarkDialog.TYPE_WIFI, new ClockingRemarkDialog.ChoiceListener() {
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
            this.dialogHelper.showAlertDialog(this.dialogTitle2, this.settingsPrefs.getString("wifinotconnected", getResources().getString(R.string.wifinotconnected)), ClockingRemarkDialog.TYPE_WIFI, new ClockingRemarkDialog.ConfirmCallback() {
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
                submitClocking();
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
                        dialogHelper.showChoiceDialog(locationDialogTitle, locationDialogMessage, dialogTitle, dialogMessage, ClockingRemarkDialog.TYPE_SETTINGS,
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


}
