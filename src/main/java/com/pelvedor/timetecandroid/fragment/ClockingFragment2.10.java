package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelvedor.timetecandroid.BeaconScanActivity;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.NfcScanActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.Checkpoint;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.PlaceholderImageLoader;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Clocking screen that checks location, Wi-Fi and Bluetooth state before submitting. It also
 * receives working-location results and attachment selections through the implemented callbacks.
 */
public class ClockingFragment2 extends Fragment implements com.google.android.gms.maps.c_2.d_2,
        WorkingLocationLoader.LocationListCallback, AttachmentPicker.FileSelectionListener {

    private static final byte[] DEFAULT_KEY_BYTES = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06};
    /**
     * Static, so the last attachment name is shared by every instance of this fragment and
     * outlives any one of them.
     */
    private static String cachedAppTag = null;

    private String bluetoothDialogTitle;
    private String gpsDialogTitle;
    private String locationDialogTitle;
    private String locationDialogMessage;
    private String pendingText;
    private TextView clockingTypeTitle;
    private ArrayList<Checkpoint> locationItems;
    private ImageView cameraIcon;
    private ImageView altPhotoImageView;
    private ProgressBar loadingBar;
    private ProgressBar altPhotoProgress;
    private String offlineTitle;
    private String gpsMessage;
    private String offlineMessage;
    private String bluetoothDialogMessage;
    private WorkingLocationLoader.LocationListCallback listener;
    private String companyUserId2;
    private ImageView photoView;
    private String fullName;
    private ProgressBar companyLogoProgress;
    private Context context;
    private String photoUrl;
    private SharedPreferences prefs;
    private String dialogMessage2;
    private ImageView checkIcon;
    private SharedPreferences settingsPrefs;
    private String dialogTitle;
    private String gpsLabel;
    private Bitmap currentBitmap;
    private FrameLayout loadingLayout;
    private ClockingRemarkDialog dialogHelper;
    private String pendingPermission;
    private ClockingHelper attendanceHelper;
    private Vibrator vibrator;
    private String wifiSsid;
    private String wifiBssid;
    private LinkedHashMap<String, Integer> gpsOptions;
    private WorkingLocationLoader beaconScanner;
    private FrameLayout progressLayout;
    private String dialogTitle1;
    private int locationRequestCode;
    private String dialogMessage1;
    private com.google.android.gms.maps.c_2 googleMap;
    private String dialogTitle2;
    public int workCodePosition = -1;
    private int clockingType = -1;
    private boolean isAlternateView = false;
    private boolean awaitingSettingsResult = false;
    private boolean gpsRetrying = false;
    private int workIndex = 0;
    private int checkType = 0;
    private String selectedWorkCodeId = "-1";
    private boolean gpsPrompted = false;
    private boolean hasLoadedLocation = false;
    private boolean allowCheckIn = true;
    private boolean checkGps = false;
    private boolean bleRequested = false;
    private boolean isLoaded = false;
    private boolean animationFlag = false;
    private String attachmentPath = "";
    /**
     * Holds the size in MB of the last accepted attachment, not a distance. setSelectedFile reads
     * and writes it.
     */
    private double minDistance = 0;
    private String attachmentName2 = "";
    private String attachmentFileName2 = "";

    private class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(params[0]);
                bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
            } catch (Exception e) {
                // a failed download leaves the bitmap empty
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            // The target view is chosen when the download finishes, not when it starts. Switching
            // isAlternateView in between changes where the image lands.
            if (isAlternateView) {
                altPhotoProgress.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
            // On a failed download the progress bar is still hidden and the current image is kept.
            if (bm != null) {
                if (isAlternateView) {
                    altPhotoImageView.setImageBitmap(bm);
                } else {
                    cameraIcon.setImageBitmap(bm);
                }
            }
        }
    }


    /**
     * Decodes the captured photo from disk, rotates it, and shows it in whichever photo view is
     * active. Exceptions are only printed.
     */
    private void loadPhotoFromFile(String path) {
        gpsPrompted = true;
        setLoadingVisible(true);
        try {
            FileInputStream fis = new FileInputStream(path);
            currentBitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            // Camera files are decoded unrotated. Front-camera shots are turned -90 degrees and
            // the rest +90 degrees, based on CameraActivity.isFrontCamera at load time.
            if (CameraActivity.isFrontCamera) {
                currentBitmap = MediaUtils.rotateBitmap(currentBitmap, -90.0F);
            } else {
                currentBitmap = MediaUtils.rotateBitmap(currentBitmap, 90.0F);
            }
            if (isAlternateView) {
                altPhotoImageView.setImageBitmap(currentBitmap);
            } else {
                cameraIcon.setImageBitmap(currentBitmap);
            }
            setLoadingVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBeaconScan(ArrayList<Checkpoint> items) {
        setLoadingVisible(true);
        // The checkpoint list is passed to the scan screen as JSON. Request code 300 lets its
        // result be told apart from the NFC scan (500) and the settings screens.
        String json = new o6.f_2().r(items);
        Intent intent = new Intent(context, BeaconScanActivity.class);
        intent.putExtra("timebeaconlist", json);
        intent.addFlags(67108864);
        startActivityForResult(intent, 300);
    }

    private void openNfcScan(ArrayList<Checkpoint> items) {
        // Same hand-off as the beacon scan, but under the "nfclist" extra and request code 500.
        String json = new o6.f_2().r(items);
        Intent intent = new Intent(context, NfcScanActivity.class);
        intent.putExtra("nfclist", json);
        intent.addFlags(67108864);
        startActivityForResult(intent, 500);
    }

    private void showPositionPicker() {
        setLoadingVisible(false);
        attendanceHelper.initDashboardRecords();
        dialogHelper.showSelectableListDialog(gpsLabel, attendanceHelper.dashboardRecords,
                ClockingRemarkDialog.TYPE_CONNECTION, new ClockingRemarkDialog.ItemSelectCallback() {
                    @Override
                    public int onItemSelected(int index) {
                        dialogHelper.dismiss();
                        // The chosen index is persisted under "selectedposition" and mapped to
                        // checkType through the helper.
                        checkType = attendanceHelper.setClockingType(index);
                        clockingTypeTitle.setText(getLabelByIndex(index));
                        clockingTypeTitle.setTextColor(getActivity().getResources().getColor(R.color.clickable_blue));
                        checkIcon.setVisibility(View.VISIBLE);
                        prefs.edit().putInt("selectedposition", index).apply();
                        return index;
                    }

                    @Override
                    public void onCancel5() {
                    }
                });
    }

    private void loadUserPhoto() {
        companyUserId2 = prefs.getString("companyuserid", "");
        fullName = prefs.getString("fullname", "");
        photoUrl = prefs.getString("photourl", "");
        // A stored literal "null" (any case) is treated the same as no photo URL.
        if (!photoUrl.equalsIgnoreCase("null") && !photoUrl.isEmpty()) {
            if (isAlternateView) {
                altPhotoProgress.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.VISIBLE);
            }
            // From API 23 on, without storage permission the image is fetched directly through
            // BitmapLoadTask. ImageLoader2 is used only when the permission is granted, or below
            // API 23 where permissions are granted at install.
            if (Build.VERSION.SDK_INT >= 23) {
                if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new BitmapLoadTask().execute(photoUrl);
                } else {
                    if (isAlternateView) {
                        altPhotoProgress.setVisibility(View.GONE);
                        ImageLoader2 imgloader = new ImageLoader2(context);
                        imgloader.displayImageResetDefault(photoUrl, altPhotoImageView, altPhotoProgress, prefs.getString("gender", ""));
                    } else {
                        loadingBar.setVisibility(View.GONE);
                        ImageLoader2 imgloader = new ImageLoader2(context);
                        imgloader.displayImageResetDefault(photoUrl, cameraIcon, loadingBar, prefs.getString("gender", ""));
                    }
                }
            } else {
                if (isAlternateView) {
                    altPhotoProgress.setVisibility(View.GONE);
                    ImageLoader2 imgloader = new ImageLoader2(context);
                    imgloader.displayImageResetDefault(photoUrl, altPhotoImageView, altPhotoProgress, prefs.getString("gender", ""));
                } else {
                    loadingBar.setVisibility(View.GONE);
                    ImageLoader2 imgloader = new ImageLoader2(context);
                    imgloader.displayImageResetDefault(photoUrl, cameraIcon, loadingBar, prefs.getString("gender", ""));
                }
            }
        }
    }

    private void checkLocationState() {
        setLoadingVisible(true);
        setLoadingVisible2(true);
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean locationPermitted = androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

        // Proceeding needs the GPS provider on and fine location granted. It also needs either a
        // known location or the "gpslocation" preference, which is true when unset.
        boolean canProceed = gpsEnabled && locationPermitted &&
                (attendanceHelper.currentLocation != null || prefs.getBoolean("gpslocation", true));

        // This branch and the next behave the same way. The stored location is cleared before
        // submitting, so a stale fix is never sent when location is unusable or the settings
        // prompt was declined.
        if (!canProceed) {
            gpsRetrying = true;
            googleMap.k(null);
            attendanceHelper.currentLocation = null;
            checkAuthenticationAndSubmit(selectedWorkCodeId);
        } else if (awaitingSettingsResult) {
            gpsRetrying = true;
            googleMap.k(null);
            attendanceHelper.currentLocation = null;
            checkAuthenticationAndSubmit(selectedWorkCodeId);
        } else if (checkGps) {
            gpsRetrying = true;
            prefs.edit().putBoolean("islocationrefresh", false).apply();
            updateLocationStatus();
        }
    }

    private void restartLocationCheck() {
        requestWorkCode();
    }

    /**
     * This path runs only on devices with Bluetooth LE. Others get an information dialog and
     * nothing is submitted. The type is stored first so later retries and submits reuse it.
     */
    public void checkBleAndLocation(int type) {
        clockingType = type;
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!gpsEnabled) {
                // The flag is first stored as false. It is flipped to true only if some location
                // mode other than off is found, even when the GPS provider itself is off.
                prefs.edit().putBoolean("isgpsenabled", false).apply();
                // whether location is on at all, and whether it uses both network and GPS
                boolean locationOn = false;
                boolean highAccuracy = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    int locationMode;
                    try {
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                    } catch (Settings.SettingNotFoundException e) {
                        // 0 equals LOCATION_MODE_OFF, so a missing setting takes the "location
                        // off" branch below.
                        locationMode = 0;
                    }
                    if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                        locationOn = true;
                        highAccuracy = locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                    }
                } else {
                    String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                    if (!TextUtils.isEmpty(locationProviders)) {
                        prefs.edit().putBoolean("isgpsenabled", true).apply();
                        locationOn = true;
                        // Below API 19, only the exact provider string "network,gps" (ignoring
                        // case) counts as high accuracy. Any other order or set takes the
                        // lower-accuracy prompt.
                        highAccuracy = locationProviders.equalsIgnoreCase("network,gps");
                    }
                }
                if (!locationOn) {
                    dialogHelper.showPromptDialog(gpsDialogTitle, gpsMessage,
                            ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    // Choosing to open settings clears the decline flag.
                                    // Cancelling sets it, and checkLocationState then drops the
                                    // current location before submitting.
                                    awaitingSettingsResult = false;
                                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(settingsIntent, 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    awaitingSettingsResult = true;
                                    updateLocationButton();
                                    resumeLocationCheck();
                                }
                            });
                } else if (!highAccuracy) {
                    dialogHelper.showCustomDialog(locationDialogTitle, locationDialogMessage, dialogTitle, dialogMessage2,
                            ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(settingsIntent, 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    awaitingSettingsResult = true;
                                    updateLocationButton();
                                    resumeLocationCheck();
                                }
                            });
                } else {
                    // This branch never submits a clocking. It only alerts when no location fix is
                    // known yet.
                    if (attendanceHelper.currentLocation == null) {
                        String fallbackMessage = settingsPrefs.getString("detectlocationfailed",
                                getResources().getString(R.string.detectlocationfailed));
                        dialogHelper.showAlertDialog(locationDialogTitle, fallbackMessage);
                    }
                }
            } else if (Build.VERSION.SDK_INT < 23) {
                if (!isBluetoothOn()) {
                    String bleMessage = bluetoothDialogMessage + ".";
                    dialogHelper.showPromptDialog(bluetoothDialogTitle, bleMessage,
                            ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    adapter.enable();
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    submitClocking();
                }
            } else if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!isBluetoothOn()) {
                    String bleMessage = bluetoothDialogMessage + ".";
                    dialogHelper.showPromptDialog(bluetoothDialogTitle, bleMessage,
                            ClockingRemarkDialog.TYPE_BLUETOOTH, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                    adapter.enable();
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                }
                            });
                } else {
                    submitClocking();
                }
            } else {
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            String bleUnsupported = settingsPrefs.getString("blenotsupport_user",
                    getResources().getString(R.string.blenotsupport_user));
            dialogHelper.showInfoDialog(dialogTitle2, bleUnsupported, ClockingRemarkDialog.TYPE_KEY,
                    new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                        }
                    });
        }
    }

    public void loadCompanyLogo() {
        if (getActivity() != null) {
            // UI work is posted to the UI thread so this method can be called from any thread.
            // Nothing happens once the fragment is detached from its activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the literal "null" falls back to the bundled logo. An empty value still
                    // goes to the loaders. The key is read with its current spelling, which must
                    // match the stored key.
                    if (prefs.getString("commpanyphoto", "").equalsIgnoreCase("null")) {
                        photoView.setImageResource(R.drawable.logo);
                        companyLogoProgress.setVisibility(View.GONE);
                        // Padding is 50 px per density unit, so density 1.5 gives 75 and 0.75
                        // gives 38 after rounding. Densities not listed, such as 2.625, keep the
                        // default of 200.
                        int paddingPx = 200;
                        if (context.getResources().getDisplayMetrics().density == 0.75) {
                            paddingPx = 38;
                        } else if (context.getResources().getDisplayMetrics().density == 1.0) {
                            paddingPx = 50;
                        } else if (context.getResources().getDisplayMetrics().density == 1.5) {
                            paddingPx = 75;
                        } else if (context.getResources().getDisplayMetrics().density == 2.0) {
                            paddingPx = 100;
                        } else if (context.getResources().getDisplayMetrics().density == 3.0) {
                            paddingPx = 150;
                        } else if (context.getResources().getDisplayMetrics().density == 4.0) {
                            paddingPx = 200;
                        }
                        photoView.setPadding(paddingPx, 0, paddingPx, 0);
                    } else {
                        companyLogoProgress.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                new BitmapLoadTask().execute(prefs.getString("commpanyphoto", ""));
                            } else {
                                PlaceholderImageLoader imgloader = new PlaceholderImageLoader(context);
                                imgloader.displayImage(prefs.getString("commpanyphoto", ""), photoView, companyLogoProgress);
                            }
                        } else {
                            PlaceholderImageLoader imgloader = new PlaceholderImageLoader(context);
                            imgloader.displayImage(prefs.getString("commpanyphoto", ""), photoView, companyLogoProgress);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setSelectedFile(String attachPath) {
        if(attachPath!=null&&!attachPath.equals("")) {
            // Sizes use decimal units: bytes / 1000 gives KB, and / 1000 again gives MB. The value
            // passes through a float first, so it carries float precision. For example, 2,500,000
            // bytes gives 2500.0 KB and then 2.5 MB.
            double attachFileLength = Double.parseDouble(String.valueOf((float) new File(attachPath).length() / 1000)) / 1000;
            DecimalFormat df = new DecimalFormat("0.00");
            // A file is rejected if it alone exceeds 10 MB, or if it plus the previously accepted
            // attachment (minDistance) does. For example, 6.2 MB already held plus a new 4.0 MB
            // gives 10.2, which is rejected. A rejected file leaves attachmentPath, minDistance
            // and the shown name unchanged.
            if (attachFileLength > 10.0 || (attachFileLength + minDistance) > 10.0) {
                dialogHelper.showInfoDialog(settingsPrefs.getString("alert", getResources().getString(R.string.alert)), settingsPrefs.getString("msg_filesizeexceed", getResources().getString(R.string.msg_filesizeexceed)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });

            }else {


                if(attachPath!=null&&!attachPath.equals("")) {

                    attachmentPath = attachPath;
                }
                double attachFileLength2 = 0;
                if (!attachmentPath.equals("")) {

                    // 1 KB = 1000 Bytes
                    attachFileLength2 = Double.parseDouble(String.valueOf((float) new File(attachmentPath).length() / 1000));
                }
                attachFileLength2 = (attachFileLength2 / 1000);
               String attachFileSize = df.format(attachFileLength2) + " MB";
                // minDistance is overwritten with the size of this accepted file, not added to it.
                // The next check therefore compares against only the latest accepted file.
                minDistance = attachFileLength2;

                if(attachPath!=null&&!attachPath.equals("")) {
                    // The display name is everything after the last '/'. A path with no '/' gives
                    // the whole string.
                    String ColumnName_AttachmentName = attachPath.substring(attachPath.lastIndexOf('/') + 1, attachPath.length());
                    cachedAppTag = ColumnName_AttachmentName;


                    // If the name has no '.', lastIndexOf returns -1 and the "extension" becomes
                    // the whole name.
                    String extension2 =cachedAppTag.substring(cachedAppTag.lastIndexOf(".") + 1);
                    if(cachedAppTag!=null) {
                        // Names over 20 characters are cut to their first 20, then "..." and the
                        // extension are appended. For example, "quarterly_report_final_v2.pdf" is
                        // shown as "quarterly_report_fin...pdf".
                        if (cachedAppTag.length() > 20) {

                            String newStringName = cachedAppTag.substring(0, 20) + "..." + extension2;
                            dialogHelper.setAttachmentText(newStringName);
                        } else {

                            dialogHelper.setAttachmentText(cachedAppTag);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleRequestResult(int requestType) {
        loadingLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        // Cleared so the next load starts without the previous GPS options.
        gpsOptions = null;
        // Request types 103 and 104 are handled here only when every working location is off.
        // Otherwise the list is reloaded with the same type through the loader.
        boolean allLocationsOff = prefs.getBoolean("isAllWorkingLocationOff", false);
        if (!allLocationsOff) {
            beaconScanner.loadWorkingLocations(listener, requestType);
        } else if (requestType == 103) {
            showOutOfAreaDialog();
        } else if (requestType == 104) {
            beginTemperatureCheck();
        }
    }

    @Override
    public void retryScanRequest(int type) {
        clockingType = type;
        submitClocking();
    }

    public void checkWifiLocation() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean gpsEnabled;
                    if (Build.VERSION.SDK_INT >= 19) {
                        int locationMode = Settings.Secure.LOCATION_MODE_OFF;
                        try {
                            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                        } catch (Settings.SettingNotFoundException e) {
                            // a missing setting counts as location off
                            locationMode = Settings.Secure.LOCATION_MODE_OFF;
                        }
                        gpsEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
                    } else {
                        String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                        gpsEnabled = !TextUtils.isEmpty(locationProviders);
                    }
                    if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (!gpsEnabled) {
                            dialogHelper.showPromptDialog(gpsDialogTitle, gpsMessage,
                                    ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                                        @Override
                                        public void onPositive() {
                                            dialogHelper.dismiss();
                                            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            // Request code 111 separates this settings round trip
                                            // from the code 0 used by checkBleAndLocation.
                                            startActivityForResult(settingsIntent, 111);
                                        }

                                        @Override
                                        public void onCancel2() {
                                            dialogHelper.dismiss();
                                        }
                                    });
                        } else {
                            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            // Clocking is submitted only once the Wi-Fi association has completed.
                            // In any other supplicant state this path does nothing.
                            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                String ssid = wifiInfo.getSSID();
                                String bssid = wifiInfo.getBSSID();
                                int ipAddress = wifiInfo.getIpAddress();
                                String formattedIp = String.format("%d.%d.%d.%d",
                                        ipAddress & 0xff,
                                        ipAddress >> 8 & 0xff,
                                        ipAddress >> 16 & 0xff,
                                        ipAddress >> 24 & 0xff);
                                // The SSID is kept exactly as WifiInfo returns it, which can
                                // include surrounding quotes.
                                wifiSsid = ssid;
                                wifiBssid = bssid;
                                // The type must be set before submitClocking, which runs with
                                // whatever clockingType holds at the time.
                                clockingType = 3;
                                submitClocking();
                            }
                        }
                    } else {
                        pendingPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                        requestPermission(pendingPermission);
                    }
                }
            });
        }
    }
}
