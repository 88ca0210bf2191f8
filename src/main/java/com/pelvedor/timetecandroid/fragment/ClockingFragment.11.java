package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Mobile clock-in screen: shows the last clocking and starts new clock-ins.
 */
public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2,
        WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    private String gpsDialogTitle;
    private String locationDialogTitle;
    private int screenHeight;
    private String improveAccuracyMessage;
    private String clockOutAddress;
    private String beaconNotAssignedMessage;
    private String locationErrorCode;
    private String defaultAddress;
    private int checkInChannel;
    private RelativeLayout approvalContainer;
    private String autoGroupCode;
    private String checkpointGroupCode;
    private SwipeRefreshLayout swipeRefresh;
    private String companyName;
    private String amLabel;
    private String pmLabel;
    private String cardNumber;
    private TextView clockDateText;
    private TextView clockInTimeText;
    private ImageView companyLogoView;
    private Calendar calendar;
    private TextView amPmText;
    private ProgressBar companyLogoProgress;
    private TextView workCodeText;
    private TextView checkTypeText;
    private ImageView clockInIcon;
    private Context context;
    private String confirmButtonText;
    private ImageView statusImage;
    private SharedPreferences preferences;
    private String adminCode;
    private SharedPreferences appPrefs;
    private ServerConnector apiClient;
    private Button actionButton;
    private ClockingRemarkDialog dialogHelper;
    private LocalizedDateFormatter alertHelper;
    private String checkTypeLabel2;
    private ClockingHelper locationHelper;
    private String checkTypeLabel3;
    private String checkTypeLabel4;
    private String legacyPhotoUrl;
    private MediaPlayer mediaPlayer;
    private String checkTypeLabel5;
    private Vibrator vibrator;
    private String checkTypeLabelDefault;
    private String checkpointAutoNo;
    private String checkTypeLabel1;
    private LinkedHashMap<String, Integer> clockingRemarks;
    private int permissionResult;
    private FrameLayout clockFrame;
    private Button checkInButton;
    private com.google.android.gms.maps.c_2 googleMap;
    private String mobileId;
    private String dialogTitle;
    /**
     * -1 means no working location is chosen, and clockIn resets it to this at every attempt.
     */
    public int workingLocationId = -1;
    /**
     * -1 matches no case in the clockIn switch, so nothing is dispatched until an option is
     * chosen.
     */
    private int clockingOption = -1;
    private boolean forceLocationRefresh = false;
    private boolean awaitingFirstFix = true;
    private boolean cameraPending = false;
    /**
     * These channel values are copied into checkInChannel by clockIn to tag which method the
     * clocking used.
     */
    private int channelGps = 0;
    private int channelCheckpoint = 2;
    private int beaconClockType = 4;
    private int channelWifi = 5;
    private String defaultCheckpointId = "-1";
    private boolean locationReady = false;
    private boolean isMockLocation = false;
    private boolean autoClockDone = false;
    private boolean outOfAreaRequested = false;
    private String attachmentResizedBase64 = "";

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
                bitmap = BitmapFactory.decodeStream(content);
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
                            dialogHelper.showGpsDisabledDialog(gpsDialogTitle, companyName, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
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
                            dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, adminCode, confirmButtonText, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                dialogHelper.showConfirmDialog(dialogTitle, clockOutAddress, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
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
                    defaultCheckpointId = "-1";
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
                                dialogHelper.showConfirmDialog(dialogTitle, cardNumber, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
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
                                            dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage, adminCode, confirmButtonText, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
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
                                        dialogHelper.showGpsDisabledDialog(gpsDialogTitle, companyName, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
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
                                checkInChannel = channelCheckpoint;
                                autoGroupCode = "1";
                                if (isGpsReady()) {
                                    fetchCheckpointGroups();
                                }
                            } else {
                                dialogHelper.showConfirmDialog(dialogTitle, checkpointGroupCode, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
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
                                checkInButton.setEnabled(true);
                                checkInButton.setClickable(true);
                                checkInChannel = channelWifi;
                                fetchWifiCheckpoint();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    dialogHelper.showConfirmDialog(dialogTitle, locationErrorCode, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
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
        if (approvalContainer.getVisibility() == View.VISIBLE) {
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
            showWorkingLocationPicker();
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
                                new ImageLoadTask().execute(new String[]{preferences.getString("commpanyphoto", "")});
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
}
