package com.pelvedor.timetecandroid.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

// This file is one section of a larger class. It holds the request, retry and
// localisation logic, plus the setup of the clocking carousel and preferences.
// Members used here but declared in other sections of the class:
//   private final BroadcastReceiver bluetoothReceiver
//   private void setLoadingVisible(boolean visible)
//   private void retryLocationCheck()
//   private void checkAuthenticationAndSubmit(String input)
//   private void loadGpsLocationGroups()
//   private void fetchCheckpointGroup()
//   private void startTicker()
//   class ClockingPagerAdapter extends androidx.fragment.app.j_2 implements ViewPager.OnPageChangeListener
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {
    public int selectedIndex = -1;
    private int retryCount = 0;
    private Context context;
    private String userId, mobileId;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager clockingPager;
    private CarouselFragment clockingPageFactory = new CarouselFragment();
    private DisplayMetrics displayMetrics;
    private boolean isAlternateView = false, bleRequested = false;

    private SharedPreferences prefs, settingsPrefs;
    private LocalizedDateFormatter configStore;
    private Calendar calendar;
    private String username, cancelText, departmentName, prefixText, cancelText2, selectedWorkCodeId = "-1", companyCode;
    private int pageCount, currentPage;
    private MediaPlayer beepPlayer;
    private Vibrator vibrator;
    private ServerConnector apiClient;
    private ClockingRemarkDialog dialogHelper; // dialog helper

    private String errorMessage, successText, dialogTitle, dialogTitle2, confirmMessage, geolocationRequestFailText, geolocationRejectText, gpsCheckCount, gpsMessage, gpsSearchText,
            permissionMessageKey, cameraKey, gpsDialogTitle, checkpointGroupMessage, msgNfcCheckpointIncorrect, permissionGrantedMessage, clockOutText, clockInText, breakOutText, defaultAddress,
            locationDialogTitle, bluetoothDialogTitle, cameraTitle, gpsSecondaryKey, wifiOffTitle, gpsLabel, addressValue, bluetoothLabel, breakInLabel, clockInMessage, detailsLabel, dialogMessage2, outOfAreaTitle,
            permissionNotGrantedMessage, msgRadiusNotAssigned, errorText, dialogMessage, locationDialogMessage, accessLabel, checkTypeLabelDefault, denyMessage, checkType1Label, emptyDateText,
            msgEnterBodyTemperature, checkpointErrorMessage, currentAddress, bluetoothDialogMessage, beaconErrorMessage, clockingErrorMessage;
    private String attachmentPath;
    private ImageView photoView;
    private ClockingHelper attendanceHelper;

    private void requestWorkCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", currentAddress);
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
            dialogHelper.showRetryDialog(prefixText, departmentName, new ClockingRemarkDialog.ChoiceListener() {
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
            dialogHelper.showRetryDialog(prefixText, departmentName, new ClockingRemarkDialog.ChoiceListener() {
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
            dialogHelper.showRetryDialog(prefixText, departmentName, new ClockingRemarkDialog.ChoiceListener() {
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
            dialogHelper.showRetryDialog(prefixText, departmentName, new ClockingRemarkDialog.ChoiceListener() {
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
        }else if (VERB.equalsIgnoreCase("ClockingV2/GPSClocking/getGPSlocationgroup")) {
            dialogHelper.showRetryDialog(prefixText, departmentName, new ClockingRemarkDialog.ChoiceListener() {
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

        clockingPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            public void c(int position) {
                refreshLayout.setEnabled(position == 0);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void d(int state) {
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
        adapter.o();
        clockingPager.c(adapter);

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

    private boolean isAttnItemSelected = false;

    private void initPreferences() {
        ((MainActivity) getActivity()).storeScreenKey("mobileclockin",getTag());
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        settingsPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        apiClient = new ServerConnector(context, getActivity());
        dialogHelper = new ClockingRemarkDialog(getActivity());
        configStore = new LocalizedDateFormatter(getActivity());
        beepPlayer = MediaPlayer.create(context, R.raw.beep);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        companyCode = prefs.getString("language", "en");

        username = prefs.getString("username", "");
        currentAddress = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");
        userId = prefs.getString("userid", "");

        if (companyCode.equalsIgnoreCase("ar") || companyCode.equalsIgnoreCase("fa"))
            isAlternateView = true;

        prefs.edit().putBoolean("workcodeselected", false).apply();
        prefs.edit().putBoolean("islocationrefresh", true).apply();
        prefs.edit().putBoolean("islocationdisplay", false).apply();
        prefs.edit().putString("locationdisplay", "").apply();

        retryLocationCheck();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);
    }

    private String am, pm;

    private boolean approvalMode = false;

    private WorkingLocationLoader.LocationListCallback listener;

    private void loadLocalizedStrings() {
        settingsPrefs.getString("chday", getResources().getString(R.string.chday));

        am = settingsPrefs.getString("am", "AM");
        pm = settingsPrefs.getString("pm", "PM");
        dialogMessage2 = settingsPrefs.getString("ignore", getResources().getString(R.string.btn_ignore));
        dialogTitle = settingsPrefs.getString("setting", getResources().getString(R.string.setting));
        successText = settingsPrefs.getString("success", getResources().getString(R.string.success));
        dialogTitle2 = settingsPrefs.getString("error", getResources().getString(R.string.error));
        bluetoothDialogTitle = settingsPrefs.getString("isoff_bluetooth", getResources().getString(R.string.isoff_bluetooth));
        gpsDialogTitle = settingsPrefs.getString("isoff_location", getResources().getString(R.string.isoff_location));
        cameraTitle = settingsPrefs.getString("isoff_nfc", getResources().getString(R.string.isoff_nfc));
        locationDialogTitle = settingsPrefs.getString("locationservice", getResources().getString(R.string.locationservice));
        prefixText = settingsPrefs.getString("titletimeout", getResources().getString(R.string.titletimeout));
        outOfAreaTitle = settingsPrefs.getString("outoflocation", getResources().getString(R.string.outoflocation));
        settingsPrefs.getString("msglocationdisallowed", getResources().getString(R.string.msglocationdisallowed));
        gpsSecondaryKey = settingsPrefs.getString("switchgps_ask", getResources().getString(R.string.switchgps));

        departmentName = settingsPrefs.getString("msgtimeout", getResources().getString(R.string.msgtimeout));

        locationDialogMessage = settingsPrefs.getString("improveaccuracy", getResources().getString(R.string.improveaccuracy));
        dialogMessage = settingsPrefs.getString("location_fail", getResources().getString(R.string.location_fail));
        confirmMessage = settingsPrefs.getString("mocklocation_detected", getResources().getString(R.string.mocklocation_detected));
        checkpointErrorMessage = settingsPrefs.getString("msg_clockingbeaconnotassigned", getResources().getString(R.string.msg_clockingbeaconnotassigned));
        checkpointGroupMessage = settingsPrefs.getString("msg_clockingnfcnotassigned", getResources().getString(R.string.msg_clockingnfcnotassigned));
        errorMessage = settingsPrefs.getString("msg_nfcnotsupport", getResources().getString(R.string.msgnfc_notsupport));
        gpsCheckCount = settingsPrefs.getString("msg_turnon_nfc", getResources().getString(R.string.msg_turnon_nfc));
        msgNfcCheckpointIncorrect = settingsPrefs.getString("msg_nfccheckpointincorrect", getResources().getString(R.string.msg_nfccheckpointincorrect));
        beaconErrorMessage = settingsPrefs.getString("msg_clockinggpsnotassigned", getResources().getString(R.string.msg_clockinggpsnotassigned));
        msgRadiusNotAssigned = settingsPrefs.getString("msg_radiusnotassign", getResources().getString(R.string.msg_radiusnotassign));
        msgEnterBodyTemperature = settingsPrefs.getString("msg_enter_body_temperature", context.getResources().getString(R.string.msg_enteryourtemperature));
        clockingErrorMessage = settingsPrefs.getString("conn_nointernet_error", getResources().getString(R.string.conn_nointernet_error));
        errorText = settingsPrefs.getString("geolocation_request", getResources().getString(R.string.geolocation_request));
        errorText = errorText.replaceAll("\\\\\"", "\"");
        geolocationRejectText = settingsPrefs.getString("geolocation_reject", getResources().getString(R.string.geolocation_reject));
        defaultAddress = settingsPrefs.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg));
        geolocationRequestFailText = settingsPrefs.getString("geolocation_request_fail", getResources().getString(R.string.geolocation_request_fail));

        gpsLabel = settingsPrefs.getString("selectclockingtype", getResources().getString(R.string.selectclockingtype));
        addressValue = settingsPrefs.getString("clocking", getResources().getString(R.string.clocking));
        clockInText = settingsPrefs.getString("clockin", getResources().getString(R.string.clockin));
        breakOutText = settingsPrefs.getString("breakout", getResources().getString(R.string.breakout));
        bluetoothLabel = settingsPrefs.getString("resumein", getResources().getString(R.string.resumein));
        clockOutText = settingsPrefs.getString("clockout", getResources().getString(R.string.clockout));
        breakInLabel = settingsPrefs.getString("otin", getResources().getString(R.string.otin));
        accessLabel = settingsPrefs.getString("otout", getResources().getString(R.string.otout));
        checkTypeLabelDefault = settingsPrefs.getString("clockedin", getResources().getString(R.string.clockin));
        checkType1Label = settingsPrefs.getString("clockedout", getResources().getString(R.string.clockout));
        emptyDateText = settingsPrefs.getString("noclocking", getResources().getString(R.string.noclocking));

        gpsMessage = settingsPrefs.getString("msg_turnon_gps", getResources().getString(R.string.msg_turnon_gps));
        bluetoothDialogMessage = settingsPrefs.getString("msg_turnon_bluetooth", getResources().getString(R.string.msg_turnon_bluetooth));

        gpsSearchText = settingsPrefs.getString("msg_clockingattn", getResources().getString(R.string.msg_clockingattn));

        cancelText2 = settingsPrefs.getString("cancel", getResources().getString(R.string.btn_cancel));

        cameraKey = settingsPrefs.getString("wifioffdesc", getResources().getString(R.string.wifioffdesc));
        wifiOffTitle = settingsPrefs.getString("wifioff", getResources().getString(R.string.wifioff));

        cancelText = settingsPrefs.getString("permission_denied", getResources().getString(R.string.permission_denied));
        permissionNotGrantedMessage = settingsPrefs.getString("permission_notgranted", getResources().getString(R.string.permission_notgranted));
        permissionGrantedMessage = settingsPrefs.getString("permission_granted", getResources().getString(R.string.permission_granted));
        permissionMessageKey = settingsPrefs.getString("permission_turnon", getResources().getString(R.string.permission_turnon));
        clockInMessage = settingsPrefs.getString("permission_confirm", getResources().getString(R.string.permission_confirm));
        detailsLabel = settingsPrefs.getString("details", getResources().getString(R.string.permission_details));
        denyMessage = settingsPrefs.getString("undo", getResources().getString(R.string.permission_undo));

    }

}
