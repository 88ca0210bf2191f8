package com.pelvedor.timetecandroid.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.CommonUtils;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import java.util.Calendar;

/**
 * Clocking screen: a carousel of clocking methods, localized captions, and retry dialogs for
 * timed-out server requests.
 */
public class ClockingFragment extends Fragment
        implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private Context context;
    private View rootView;
    private DisplayMetrics displayMetrics;
    private WorkingLocationLoader.LocationListCallback listener;

    private ImageView iv_status;
    private Calendar calendar;
    private String am, pm;

    private ViewPager pagerCarousel;
    private SwipeRefreshLayout swipeRefresh;
    private int carouselPosition;
    private int carouselLength;

    private SharedPreferences preference, languagePreference;
    private String username, password, mobileId, userid;

    private ServerConnector apiClient;
    private ClockingRemarkDialog dialogHelper;
    private LocalizedDateFormatter dialogBox;
    private CommonUtils commonUtils;

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    public int workingLocationId = -1;
    private boolean arabic = false;
    private int max_value = 2;
    private String defaultSSID = "-1";
    private boolean initialized = false;
    private boolean outOfAreaRequested = false;

    private String ignore, settingCaption, success_caption, error_caption;
    private String switchbluetooth_ask, disabledlocation_ask, isoff_nfc, switchgps_ask, switchgps_normal;
    private String title_timeout, msg_timeout, sub_invalidlocation, msg_improve_accuracy, defaultLocation, mockLocMsg;
    private String undefinedbeacon, msg_clockingnfcnotassigned, msg_clockinggpsnotassigned, radiusNotAssignedMessage;
    private String nfc_no_support_msg, nfc_off, nfcCheckpointIncorrectMessage;
    private String body_tempt_err, noInternetMessage;
    private String geolocationRequestMessage, geolocationRejectMessage, geolocationUnavailableMessage, geolocationRequestFailMessage;
    private String menuclocking, clocking_caption, noclocking_caption;
    private String selectclocking_clockin, selectclocking_breakout, selectclocking_resumein, selectclocking_clockout;
    private String selectclocking_otin, selectclocking_otout, clockedin_caption, clockedout_caption;
    private String turnOnGpsMessage, turnOnBluetoothMessage, clockingAttnMessage, cancel;
    private String wifiMessage, wifiOffTitle;

    // Offers a retry for the request that timed out
    private void handleApiResponse(String response, String requestType) {

        // Request types are matched ignoring case and requestType must not be null. A type not
        // listed here shows no dialog. On cancel, the GPS group and checkpoint group cases also
        // clear the loading state; the others only dismiss.
        if (requestType.equalsIgnoreCase("ClockingV2/GPSClocking/getGPSlocationgroup")) {
            dialogHelper.showChoiceDialog(title_timeout, msg_timeout, new ClockingRemarkDialog.ChoiceListener() {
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
            dialogHelper.showChoiceDialog(title_timeout, msg_timeout, new ClockingRemarkDialog.ChoiceListener() {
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
            dialogHelper.showChoiceDialog(title_timeout, msg_timeout, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // Retries with the defaultSSID field, which starts as "-1" and is not
                    // reassigned in this class.
                    verifyAuthentication(defaultSSID);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("ApprovalV2/InsertOutOfAreaRequest")) {
            dialogHelper.showChoiceDialog(title_timeout, msg_timeout, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // The flag is set before re-verifying so that call sees the out-of-area
                    // request as made; nothing here clears it again.
                    outOfAreaRequested = true;
                    verifyAuthentication(defaultSSID);
                }

                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
        else if (requestType.equalsIgnoreCase("ClockingV2/Checkpoint/GetCheckpointGroup")) {
            dialogHelper.showChoiceDialog(title_timeout, msg_timeout, new ClockingRemarkDialog.ChoiceListener() {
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
        pagerCarousel = (ViewPager) rootView.findViewById(R.id.vp_carousel);
        pagerCarousel.c(new ViewPager.i_2() {
            @Override
            public void c(int state) {
                // Pull-to-refresh is enabled only while the pager is idle, so a horizontal drag or
                // settle cannot start a vertical refresh.
                swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void d(int position) {}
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
            pagerCarousel.setLayoutParams(layoutParams);

            cardHeight = 5 * (width / 8);
        }

        // Negative margin lets the neighbouring cards show beside the current one
        pagerCarousel.setPageMargin(-cardHeight);
        // END CAROUSEL

        String clockingIconsStr = preference.getInt("lastclockingposition", 0) + " | " + CarouselFragment.clockingIcons;

        String dashboardIconsStr = preference.getInt("lastclockingposition", 0) + " | " + "Enter";

        if (preference.contains("lastclockingposition")) {
            if (preference.getBoolean("isrelogin", false)) {
                preference.edit().putBoolean("isrelogin", false).apply();

                // Only positions 2, 3, 6 and 7 map to a highlighted icon; any other stored value
                // falls back to the same set as 2. The relogin flag is cleared first, so this
                // rebuild runs once per relogin.
                if (preference.getInt("lastclockingposition", 0) == 2) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                } else if (preference.getInt("lastclockingposition", 0) == 3) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale
                            , R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                } else if (preference.getInt("lastclockingposition", 0) == 6) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale
                            , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                } else if (preference.getInt("lastclockingposition", 0) == 7) {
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
            preference.edit().putInt("lastclockingposition", 2).apply();
            CarouselFragment.clockingIcons = new int[] {R.drawable.clocking_beacon
                    , R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};

        }

        clockingIconsStr = preference.getInt("lastclockingposition", 0) + " | " + CarouselFragment.clockingIcons;

        // Read after the icon array may have been replaced, so the length matches the array the
        // adapter shows.
        carouselLength = CarouselFragment.clockingIcons.length;
        CarouselPagerAdapter adapterCarousel = new CarouselPagerAdapter(getChildFragmentManager());
        pagerCarousel.setAdapter(adapterCarousel);
        adapterCarousel.o();
        pagerCarousel.c(adapterCarousel);

        // With four icons, stored positions 2, 3, 6 and 7 give 4000/2 = 2000, 4000/3 = 1333,
        // 4000/6 = 666 and 4000/7 = 571. Their remainders mod 4 are 0, 1, 2 and 3, which is the
        // order of the beacon, fingerprint, NFC and Wi-Fi icons that the branches above highlight.
        // The divisor comes from the stored key, which the branch above writes as 2 when it is
        // absent.
        int carouselIndex = 1000 * carouselLength / preference.getInt("lastclockingposition", 0);
        this.carouselPosition = carouselIndex;
        pagerCarousel.setCurrentItem(carouselIndex);

        // Keeps three pages on each side of the current one alive so neighbouring cards stay
        // drawn.
        pagerCarousel.setOffscreenPageLimit(3);

        // Restores the clocking position only before the fragment has been initialized.
        if (!initialized){
            CarouselFragment.restoreClockingPosition(preference);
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
     * Must run before loadStrings, which reads languagePreference assigned here. Needs context set
     * and the host activity to be a MainActivity, or the cast fails.
     */
    private void initPreferences() {

        ((MainActivity) getActivity()).updateCurrentFragment("mobileclockin", getTag());

        // Mode 0 is Context.MODE_PRIVATE.
        preference = context.getSharedPreferences("MobileTimeTec", 0);
        languagePreference = context.getSharedPreferences("MobileTimetec_Language", 0);

        apiClient = new ServerConnector(context, getActivity());

        dialogHelper = new ClockingRemarkDialog(getActivity());
        dialogBox = new LocalizedDateFormatter(getActivity());

        // MediaPlayer.create returns null if the sound cannot be prepared.
        mediaPlayer = MediaPlayer.create(context, R.raw.beep);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        String languageCode = preference.getString("language", "en");
        username = preference.getString("username", "");
        password = preference.getString("password", "");
        mobileId = preference.getString("mobileid", "");
        userid = preference.getString("userid", "");

        // Arabic and Farsi both set the flag. It is only ever set to true here, never cleared.
        if (languageCode.equalsIgnoreCase("ar") || languageCode.equalsIgnoreCase("fa")) {
            arabic = true;
        }


        // Each visit starts with no work code selected, forces a location refresh and clears the
        // shown location text.
        preference.edit().putBoolean("workcodeselected", false).apply();

        // RESET LOCATION
        preference.edit().putBoolean("islocationrefresh", true).apply();
        preference.edit().putBoolean("islocationdisplay", false).apply();
        preference.edit().putString("locationdisplay", "").apply();

        stopLocationCheck();

        IntentFilter bfilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver must be unregistered on this same context. Calling this method again
        // registers it again.
        context.registerReceiver(bluetoothReceiver, bfilter);

    }

    /**
     * Every caption prefers the translated text stored in languagePreference and falls back to the
     * bundled resource. Some keys differ from their resource names, e.g. "clockedin" falls back to
     * R.string.clockin.
     */
    private void loadStrings() {

        am = languagePreference.getString("am", "AM");
        pm = languagePreference.getString("pm", "PM");
        ignore = languagePreference.getString("ignore", getResources().getString(R.string.btn_ignore));
        settingCaption = languagePreference.getString("setting", getResources().getString(R.string.setting));
        success_caption = languagePreference.getString("success", getResources().getString(R.string.success));
        error_caption = languagePreference.getString("error", getResources().getString(R.string.error));
        switchbluetooth_ask = languagePreference.getString("isoff_bluetooth", getResources().getString(R.string.isoff_bluetooth));
        disabledlocation_ask = languagePreference.getString("isoff_location", getResources().getString(R.string.isoff_location));
        isoff_nfc = languagePreference.getString("isoff_nfc", getResources().getString(R.string.isoff_nfc));

        switchgps_ask = languagePreference.getString("locationservice", getResources().getString(R.string.locationservice));
        title_timeout = languagePreference.getString("titletimeout", getResources().getString(R.string.titletimeout));

        sub_invalidlocation = languagePreference.getString("outoflocation", getResources().getString(R.string.outoflocation));
        languagePreference.getString("msglocationdisallowed", getResources().getString(R.string.msglocationdisallowed));

        switchgps_normal = languagePreference.getString("switchgps_ask", getResources().getString(R.string.switchgps));
        msg_timeout = languagePreference.getString("msgtimeout", getResources().getString(R.string.msgtimeout));
        msg_improve_accuracy = languagePreference.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));

        defaultLocation = languagePreference.getString("location_fail", getResources().getString(R.string.location_fail));

        mockLocMsg = languagePreference.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected));

        undefinedbeacon = languagePreference.getString("msg_clockingbeaconnotassigned", getResources().getString(R.string.msg_clockingbeaconnotassigned));
        msg_clockingnfcnotassigned = languagePreference.getString("msg_clockingnfcnotassigned", getResources().getString(R.string.msg_clockingnfcnotassigned));

        nfc_no_support_msg = languagePreference.getString("msg_nfcnotsupport", getResources().getString(R.string.msgnfc_notsupport));
        nfc_off = languagePreference.getString("msg_turnon_nfc", getResources().getString(R.string.msg_turnon_nfc));
        nfcCheckpointIncorrectMessage = languagePreference.getString("msg_nfccheckpointincorrect", getResources().getString(R.string.msg_nfccheckpointincorrect));

        msg_clockinggpsnotassigned = languagePreference.getString("msg_clockinggpsnotassigned", getResources().getString(R.string.msg_clockinggpsnotassigned));

        radiusNotAssignedMessage = languagePreference.getString("msg_radiusnotassign", getResources().getString(R.string.msg_radiusnotassign));

        body_tempt_err = languagePreference.getString("msg_enter_body_temperature", context.getResources().getString(R.string.msg_enteryourtemperature));

        noInternetMessage = languagePreference.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        geolocationRequestMessage = languagePreference.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
        // Turns an escaped quote into a plain one in the regex replace, e.g. Tap \"Allow\" becomes
        // Tap "Allow".
        geolocationRequestMessage = geolocationRequestMessage.replaceAll("\\\\\"", "\"");

        geolocationRejectMessage = languagePreference.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));

        geolocationUnavailableMessage = languagePreference.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        geolocationRequestFailMessage = languagePreference.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));


        menuclocking = languagePreference.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype));

        clocking_caption = languagePreference.getString("clocking", getResources().getString(R.string.clocking));

        selectclocking_clockin = languagePreference.getString("clockin", getResources().getString(R.string.clockin));

        selectclocking_breakout = languagePreference.getString("breakout", getResources().getString(R.string.breakout));

        selectclocking_resumein = languagePreference.getString("resumein", getResources().getString(R.string.resumein));

        selectclocking_clockout = languagePreference.getString("clockout", getResources().getString(R.string.clockout));

        selectclocking_otin = languagePreference.getString("otin", getResources().getString(R.string.otin));

        selectclocking_otout = languagePreference.getString("otout", getResources().getString(R.string.otout));


        clockedin_caption = languagePreference.getString("clockedin", getResources().getString(R.string.clockin));

        clockedout_caption = languagePreference.getString("clockedout", getResources().getString(R.string.clockout));

        noclocking_caption = languagePreference.getString("noclocking", getResources().getString(R.string.noclocking));


        turnOnGpsMessage = languagePreference.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));

        turnOnBluetoothMessage = languagePreference.getString("msg_turnon_bluetooth", getResources().getString(R.string.msg_turnon_bluetooth));

        clockingAttnMessage = languagePreference.getString("msg_clockingattn", getResources().getString(R.string.msg_clockingattn));
        cancel = languagePreference.getString("cancel", getResources().getString(R.string.btn_cancel));

        wifiMessage = languagePreference.getString("wifioffdesc", getResources().getString(R.string.wifioffdesc));
        wifiOffTitle = languagePreference.getString("wifioff", getResources().getString(R.string.wifioff));

    }
}
