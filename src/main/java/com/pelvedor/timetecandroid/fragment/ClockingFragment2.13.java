package com.pelvedor.timetecandroid.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.CarouselLinearLayout;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.gms.maps.model.LatLng;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private View rootView;
    private String currentAddress, defaultAddress;
    private String photoUrl;
    private String selectedFilePath;

    private LinearLayout currentLocationLayout;
    private LinkedHashMap<String, Integer> gpsOptions;
    private boolean autoLocation = true, gpsRetrying = false, gpsClocking = false, networkEnabled = false;
    private boolean dialogShown = false, checkpointClocking = false;
    private Intent locationServiceIntent;
    private SwipeRefreshLayout refreshLayout;
    private int retryCount = 0;

    private String breakInLabel;
    private String breakOutText;
    private String checkType1Label;
    private String bluetoothLabel, accessLabel;
    private String checkTypeLabelDefault;
    private String amText;
    private String pmText;
    private ImageView arrowIcon, photoView;
    private TextView dateView, timeView, ampmView, checkTypeView, addressView, workCodeView;
    private AttachmentPicker permissionHelper;
    private ProgressBar companyLogoProgress, loadingBar;
    private ImageView cameraIcon;
    private ImageView altPhotoImageView;
    private ProgressBar altPhotoProgress;

    private Context context;
    private SharedPreferences prefs, settingsPrefs;
    private WorkingLocationLoader.LocationListCallback listener;
    private Calendar calendar;

    private LocalizedDateFormatter configStore;
    private ClockingHelper attendanceHelper;

    private ViewPager clockingPager;
    private int pageCount;
    private int currentPage;
    private CarouselFragment clockingPageFactory = new CarouselFragment();

    private DisplayMetrics displayMetrics;
    private com.google.android.gms.maps.c_2 googleMap;
    public int selectedIndex = -1;
    private boolean isAlternateView = false;
    private boolean awaitingSettingsResult = false;

    private String selectedWorkCodeId = "-1";
    private boolean checkCamera = false;
    private boolean bleRequested = false;
    private boolean isLoaded = false;

    private Handler handler;
    private Runnable pendingTask;

    @Override
    public void s(Location location) {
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
            googleMap.k(null);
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
                addressView.setText(defaultAddress);
                currentLocationLayout.setAlpha(0.5f);
            }
            Boolean isRefresh = prefs.getBoolean("islocationrefresh", true);
            // A pending clocking, marked by any of these four flags, is submitted only during a
            // GPS retry with no refresh requested. All four flags are cleared before submitting so
            // that a later fix cannot submit the same clocking again.
            if ((gpsClocking || this.networkEnabled || dialogShown || checkpointClocking)) {
                if (gpsRetrying && !isRefresh) {
                    gpsClocking = false;
                    this.networkEnabled = false;
                    dialogShown = false;
                    checkpointClocking = false;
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
                        ctyp = checkType1Label;
                        break;
                    case 2:
                        ctyp = breakOutText;
                        break;
                    case 3:
                        ctyp = bluetoothLabel;
                        break;
                    case 4:
                        ctyp = breakInLabel;
                        break;
                    case 5:
                        ctyp = accessLabel;
                        break;
                    default:
                        ctyp = checkTypeLabelDefault;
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
                    address = defaultAddress;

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
    class ClockingPagerAdapter extends androidx.fragment.app.j_2 implements ViewPager.i_2 {
        float scaleDelta, currentScale, maxScale, minScale;

        ClockingPagerAdapter(androidx.fragment.app.g_2 fm) {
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
            Fragment fragment = getChildFragmentManager().e(getPageTag(position));
            return (CarouselLinearLayout) fragment.getView().findViewById(R.id.cll_clocking);
        }

        @Override
        public void a(int position, float positionOffset, int positionOffsetPixels) {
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
        public void c(int state) {
        }

        @Override
        public void d(int position) {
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
        public int h() {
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
        public Fragment y(int index) {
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
     * Downloads an image from a URL and shows it in the photo view
     */
    private class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... args) {
            // Any failure, including a malformed URL or a stream that cannot be decoded, yields
            // null.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                String msg = e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // isAlternateView is read when the download finishes, not when it starts. The progress
            // bar is hidden even on failure, and a null image leaves the previous picture in
            // place.
            if (isAlternateView) {
                altPhotoProgress.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
            if (image != null) {
                if (isAlternateView) {
                    altPhotoImageView.setImageBitmap(image);
                } else {
                    cameraIcon.setImageBitmap(image);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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
