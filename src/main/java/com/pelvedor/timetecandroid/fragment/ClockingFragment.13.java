package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.CarouselLinearLayout;
import com.pelvedor.timetecandroid.object.LocationArea;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.c_2;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

public class ClockingFragment extends Fragment implements c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    /**
     * Static, so the flag is shared by every instance. setupFragment() clears it once setup
     * completes.
     */
    public static boolean shouldReinitialize;

    private SharedPreferences preferences;
    private SharedPreferences localePreferences;

    private MediaUtils mediaUtils;

    private Context context;
    private ClockingHelper clockingHelper;

    private WorkingLocationLoader.LocationListCallback locationCallback;

    private WorkingLocationLoader workingLocationLoader;
    private boolean isFirstLoad = true;

    private boolean isSecondImage = false;

    private String screenTitle;

    private View rootView;

    private String locationPermission;

    //Progress Bar
    private ProgressBar imageProgress;
    private ProgressBar secondImageProgress;
    private ProgressBar loadingProgress;

    //Image View
    private ImageView imageView;
    private ImageView secondImageView;
    private ImageView iconView;

    private c_2 map;

    private int clockingMethod = -1;
    public int currentPosition = -1;

    private String wifiDisabledMessage;
    private String wifiSsid;
    private String wifiBssid;
    private String statusText;

    private String primaryValue;
    private String secondaryValue;

    private FrameLayout progressOverlay;
    private FrameLayout resultOverlay;
    private LinkedHashMap<String, Integer> locationIndexMap;

    private Runnable updateRunnable;
    private Handler handler;
    private boolean isLoading = false;
    private boolean isPageScrolled = false;
    private int methodCount;
    private int startPosition;
    private CarouselFragment carouselFragment = new CarouselFragment();
    private DisplayMetrics displayMetrics;

    private List<LocationArea> locationAreas = new ArrayList<>();

    private String lastMessage = "";

    private Calendar calendar;

    private AttachmentPicker attachmentPicker;

    private ClockingRemarkDialog dialog;

    private boolean gpsCheckPending = false;
    private boolean ignoreLowAccuracy = false;
    private int retryCount = 2;
    private String gpsMessage, gpsTitle, nfcDisabledTitle, gpsEnableTitle, wifiDisabledTitle, lowAccuracyMessage,
            nfcUnsupportedMessage, nfcDisabledMessage, errorTitle, goToSettingsText, notNowText, gpsEnableMessage;

    private ViewPager viewPager;

    @Override
    public void onFileSelected(final String filePath, boolean fromCamera) {
        // Null or empty paths are dropped before any size check.
        if (filePath != null && !filePath.isEmpty()) {
            checkAttachmentSize(filePath);
        }
    }

    public void handleClockResult(int clockStatus) {
        // Both overlays are hidden before any follow-up dialog or location load starts.
        progressOverlay.setVisibility(View.GONE);
        resultOverlay.setVisibility(View.GONE);
        // The location index map is dropped so the next load rebuilds it from scratch.
        locationIndexMap = null;
        // With all working locations off, the result is handled here instead of loading locations
        if (!preferences.getBoolean("isAllWorkingLocationOff", false)) {
            workingLocationLoader.loadWorkingLocations(locationCallback, clockStatus);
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
        clockingMethod = requestCode;
        clockIn();
    }

    /**
     * Requires an attached activity and rootView to be set, since both are dereferenced here.
     * locationCallback must be assigned before any location load uses it.
     */
    public void setupFragment() {
        locationCallback = this;
        // The application context is kept so that later system-service and settings lookups are
        // not tied to the activity instance.
        context = getActivity().getApplicationContext();

        clockingHelper = new ClockingHelper(getActivity());

        workingLocationLoader = new WorkingLocationLoader(context, getActivity());

        mediaUtils = new MediaUtils();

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
            // This runs on the UI thread because every branch may show a dialog.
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

                    //Do not show gps dialog when permission not allow
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                        if (!gpsEnabled) {
                            if (preferences.getBoolean("gpslocation", true)) {
                                dialog.showConfirmDialog(gpsTitle, gpsMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialog.dismiss();
                                        gpsCheckPending = false;
                                        // Request code 0 marks a return from the location settings
                                        // screen. gpsCheckPending is cleared before leaving the
                                        // app.
                                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialog.dismiss();
                                        refreshGpsButton();
                                        resetClockState();
                                    }
                                });
                            } else {//group location
                                // In group-location mode, "0" in GPSlocationgroupAutoNo always
                                // shows the enable-GPS prompt, whichever method is selected.
                                if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                                    dialog.showConfirmDialog(gpsEnableTitle, gpsEnableMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialog.dismiss();
                                            gpsCheckPending = false;
                                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialog.dismiss();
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
                                        dialog.showConfirmDialog(gpsEnableTitle, gpsEnableMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialog.dismiss();
                                                gpsCheckPending = false;
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialog.dismiss();
                                                refreshGpsButton();
                                                resetClockState();
                                            }
                                        });
                                    } else {
                                        dialog.showConfirmDialog(gpsTitle, gpsMessage, ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ChoiceListener() {
                                            @Override
                                            public void onPositive() {
                                                dialog.dismiss();
                                                gpsCheckPending = false;
                                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                            }

                                            @Override
                                            public void onCancel2() {
                                                dialog.dismiss();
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
                            dialog.showCustomDialog(gpsEnableTitle, lowAccuracyMessage, goToSettingsText, notNowText, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialog.dismiss();
                                    // Unlike the GPS-off prompts, this path leaves gpsCheckPending
                                    // unchanged.
                                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialog.dismiss();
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
    public void checkNfcAndProceed(int clockingMethod) {
        this.clockingMethod = clockingMethod;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);

        //Show NFC not supported dialog.
        if (adapter == null) {
            dialog.showMessageDialog(errorTitle, nfcUnsupportedMessage, ClockingRemarkDialog.TYPE_GPS, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
        } else if (!adapter.isEnabled()) {
            dialog.showConfirmDialog(nfcDisabledTitle, nfcDisabledMessage, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    // NFC and Wi-Fi settings share request code 3.
                    startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 3);
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        } else {
            clockIn();
        }
    }

    public void checkWifiAndProceed(int clockingMethod) {
        this.clockingMethod = clockingMethod;

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // When Wi-Fi is off, the user is offered the Wi-Fi settings screen and no clock-in is
        // attempted.
        if (!manager.isWifiEnabled()) {
            dialog.showConfirmDialog(wifiDisabledTitle, wifiDisabledMessage, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialog.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 3);
                }

                @Override
                public void onCancel2() {
                    dialog.dismiss();
                }
            });
        } else if (!((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            // The localized text stored in localePreferences is used when present. Otherwise the
            // bundled string resource is the fallback.
            String message = localePreferences.getString("wifinotconnected", getResources().getString(R.string.wifinotconnected));
            dialog.showMessageDialog(errorTitle, message, ClockingRemarkDialog.TYPE_WIFI_OFF, new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
        } else {
            WifiManager wifiManager = (WifiManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // Clocking in only happens once the Wi-Fi association has fully completed. In any
            // other state the method returns with no dialog and no clock-in.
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



    class ClockingPagerAdapter extends androidx.fragment.app.j_2 implements ViewPager.OnPageChangeListener {
        float currentScale, largeScale, smallScale, scaleDelta;

        ClockingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the tag the child fragment for a page is looked up by, for example
         * "android:switcher:5:3" for pager id 5 and position 3.
         */
        private String getPageTag(int position) {
            return "android:switcher:" + viewPager.getId() + ":" + position;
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
                if (position % methodCount == 0) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.beaconSelected = true;
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_beacon);
                    ivNextScreen.setImageResource(R.drawable.clocking_fingerprint_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_wifi_grayscale);

                } else if (position % methodCount == 1) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint, R.drawable.clocking_nfc_grayscale, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.fingerprintSelected = true;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.nfcSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_fingerprint);
                    ivNextScreen.setImageResource(R.drawable.clocking_nfc_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_beacon_grayscale);

                } else if (position % methodCount == 2) {
                    CarouselFragment.clockingIcons = new int[]{R.drawable.clocking_beacon_grayscale, R.drawable.clocking_fingerprint_grayscale, R.drawable.clocking_nfc, R.drawable.clocking_wifi_grayscale};
                    CarouselFragment.nfcSelected = true;
                    CarouselFragment.beaconSelected = false;
                    CarouselFragment.fingerprintSelected = false;
                    CarouselFragment.wifiSelected = false;
                    ivCurrentScreen.setImageResource(R.drawable.clocking_nfc);
                    ivNextScreen.setImageResource(R.drawable.clocking_wifi_grayscale);
                    ivPrevScreen.setImageResource(R.drawable.clocking_fingerprint_grayscale);

                } else if (position % methodCount == 3) {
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
         * Reports methodCount * 1000 pages so the carousel can be swiped for a long way in either
         * direction. With 4 methods that is 4000 pages, and page 4001 maps back to method 1.
         */
        @Override
        public int h() {
            int total = 0;
            try {
                total = methodCount * 1000;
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
        public Fragment y(int position) {
            if (displayMetrics.heightPixels < 1000) {
                largeScale = (float) 0.6;
                smallScale = (float) 0.4;
            } else {
                largeScale = (float) 0.8;
                smallScale = (float) 0.6;
            }

            scaleDelta = largeScale - smallScale;
            try {
                // Only the page at startPosition is built at full size. Every other page starts
                // small and grows as it scrolls into the centre.
                if (position == startPosition) {
                    currentScale = largeScale;
                } else {
                    currentScale = smallScale;
                }
                // The pager position is folded into a method index before the page is built. For
                // example, position 2003 with 4 methods gives index 3.
                position = position % methodCount;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return carouselFragment.newInstance(getContext(), position, currentScale);
        }
    }

    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        /**
         * Runs off the main thread. Any failure to open or decode the URL yields null rather than
         * an exception.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(
                        args[0]).getContent());

            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            //hiding the progress view
            if (isSecondImage) {
                secondImageProgress.setVisibility(View.GONE);

            } else {
                imageProgress.setVisibility(View.GONE);
            }

            // The progress bar is hidden even on failure. A null bitmap leaves the previous image
            // in place.
            if (bitmap != null) {
                if (isSecondImage) {
                    secondImageView.setImageBitmap(bitmap);

                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
