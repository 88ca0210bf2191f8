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

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2,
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
    private String pendingMessage;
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
    private String clockInLabel;
    private String locationErrorMessage;
    private AVLoadingIndicatorView loadingIndicator;
    private String improveAccuracyMessage;
    private int nearestLocationIndex;
    private RelativeLayout approvalContainer;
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
    private TextView clockOutText;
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
    private TextView approvalTitle;
    private String pmLabel;
    private Handler handler;
    private TextView detailsText;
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
    private String clockOutAddress;
    private String companyUserId2;
    private Button checkInButton;
    private LocalizedDateFormatter alertHelper;
    private String md5Password;
    private String checkpointName;
    private ClockingRemarkDialog dialogHelper;
    private String checkTypeLabel;
    private String adminCode;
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
    private AttachmentPicker beaconScanner;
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
    private String locationErrorCode;
    private String workCodeTitleCustom;
    private String workCodeRequiredError;
    private String clockOutLabel;
    private com.google.android.gms.maps.c_2 googleMap;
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
     * These channel numbers are fixed per source (GPS 0, beacon 2, Wi-Fi 5). Changing one changes
     * which channel a clocking is reported under.
     */
    private int channelGps = 0;
    private int channelBeacon = 2;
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
    private CarouselFragment clockingHelper = new CarouselFragment();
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

    private void verifyAuthentication(String message) {
        pendingMessage = message;

        // Below API 21 the lock-screen check is skipped and the clock-in is sent at once.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);

            // Without a secure lock screen there is no credential to confirm, so the clock-in goes
            // ahead at once.
            if (!keyguardManager.isKeyguardSecure()) {
                checkInEnabled = true;
                submitClockIn(pendingMessage);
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
                    submitClockIn(pendingMessage);
                }
            }
        } else {
            checkInEnabled = true;
            submitClockIn(message);
        }
    }

    private void refreshLocationState() {
        // Location may be requested again after every refresh, whatever the permission outcome
        // below.
        canRequestLocation = true;
        // When forceLocationRefresh is set, this call on googleMap is skipped. The address text
        // and tracking state are still refreshed.
        if (!forceLocationRefresh) {
            googleMap.k(this);
        }
        locationTextView.setText(locationHelper.getAddressText(false));
        // From API 23 the fine-location permission can be revoked at runtime, so trackingActive
        // follows the current grant. Older versions grant it at install and are treated as
        // granted.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int locationPermission = androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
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
}
