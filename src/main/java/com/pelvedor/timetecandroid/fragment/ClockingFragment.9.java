package com.pelvedor.timetecandroid.fragment;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.pelvedor.timetecandroid.CameraActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AttachmentPicker;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.ClockingRecord;
import com.pelvedor.timetecandroid.object.LocationService;
import com.pelvedor.timetecandroid.object.MediaUtils;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import com.google.android.material.snackbar.Snackbar;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2, WorkingLocationLoader.LocationListCallback,
        AttachmentPicker.FileSelectionListener {

    /**
     * This flag is static, so it is shared by every instance of this fragment. The GPS check
     * clears it whenever clocking is refused.
     */
    public static boolean cameraCancelled;
    private View rootView;
    private ClockingHelper locationHelper;
    private boolean forceLocationRefresh = false;
    private com.google.android.gms.maps.c_2 googleMap;
    private Vibrator vibrator;

    private boolean hasLocationInit = false;
    private boolean cameraPending = false;
    private boolean beaconScanPending = false;
    private boolean nfcScanPending = false;
    private boolean isWifiCheckpointMatched = false;
    private String companyName;
    private String gpsDialogTitle;
    private String dialogTitle;
    private String locationDialogTitle;
    private String improveAccuracyMessage;
    private String adminCode;
    private String amLabel;
    private String pmLabel;
    private String detailsText;
    private String locationErrorMessage;
    private String alternateLocationLabel;

    private String checkpointAutoNo;
    private Bitmap photoBitmap;
    private String confirmButtonText;
    private KeyguardManager keyguardManager;
    private int credentialRequestCode = 2;
    private Snackbar snackbar;
    private String defaultCheckpointId = "-1";
    private boolean hasPhoto = false;
    private boolean arabicLayout = false;
    private ImageView photoView, alternatePhotoView;
    private String permissionName;
    private int cameraRequestCode;
    private String deniedMessage;
    private String notGrantedMessage;
    private String neverAskAgainMessage;
    private String outOfAreaMessage;
    private String permissionDetail;
    private String confirmText;
    private ClockingRemarkDialog dialogHelper;
    private LinkedHashMap<String, Integer> clockingRemarks;
    private boolean settingsRequested = false;
    private boolean canRequestLocation = true;
    private SwipeRefreshLayout swipeRefresh;
    private TextView clockingTypeTitle;
    private boolean locationReady = false;
    private LinearLayout currentLocationLayout;
    private ServerConnector apiClient;
    private SharedPreferences preferences;
    private CountDownTimer countdownTimer;
    private Context context;
    private String attachmentBase64 = "";
    private String attachmentFileName = "";
    private String attachmentResizedBase64 = "";
    private String clockingRemarkText;
    private String approvalTitle;
    private String md5Password;
    private String mobileId;
    private String username;
    private Intent locationServiceIntent;
    private SharedPreferences appPrefs;
    /**
     * -1 means no working location has been chosen.
     */
    public int workingLocationId = -1;
    private TextView locationTextView;
    private ProgressBar progressBar;
    private WorkingLocationLoader.LocationListCallback listener;


    /**
     * Enables the current location button when location permission is granted and GPS is on,
     * otherwise clears the shown location and dims the button.
     */
    private void refreshGpsButton() {
        // A detached fragment has no activity, and then nothing is refreshed.
        if (getActivity() != null) {
            // The work runs on the UI thread because it changes views. That lets the method be
            // called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (Build.VERSION.SDK_INT >= 23) {
                        // From API 23 the location is dropped when a refresh is forced or when the
                        // ACCESS_FINE_LOCATION result is not 0. Only after both pass does the GPS
                        // provider state decide whether the layout becomes clickable.
                        if (forceLocationRefresh || androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                            googleMap.k(null);
                            locationHelper.currentLocation = null;
                            String gpsText = locationHelper.getAddressText(false);
                            locationTextView.setText(gpsText);
                            currentLocationLayout.setAlpha((float) 0.5);
                        } else if (enabled) {
                            currentLocationLayout.setClickable(true);
                            currentLocationLayout.setAlpha(1f);
                        } else {
                            currentLocationLayout.setAlpha((float) 0.5);
                        }
                    } else {
                        // Below API 23 location permission is granted at install time, so only the
                        // forced refresh flag can drop the location here.
                        if (forceLocationRefresh) {
                            googleMap.k(null);
                            locationHelper.currentLocation = null;
                            String gpsText = locationHelper.getAddressText(false);
                            locationTextView.setText(gpsText);
                            currentLocationLayout.setAlpha((float) 0.5);
                        } else if (enabled) {
                            currentLocationLayout.setClickable(true);
                            currentLocationLayout.setAlpha(1f);
                        } else {
                            currentLocationLayout.setAlpha((float) 0.5);
                        }
                    }
                }
            });
        }
    }





    /**
     * Opens the camera when photos are enabled and permitted, otherwise clocks without a photo
     */
    private void checkCameraPermission() {
        // The setting is stored as text. A missing key means the camera is used, and the
        // comparison ignores case.
        String usecam = preferences.getString("camera", "true");

        //Check user is use Camera or not
        if (usecam.equalsIgnoreCase("true")) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.CAMERA) == 0) {
                    // permissionName is stored before the request so the rationale dialog and
                    // snackbar callbacks know which permission was asked for.
                    if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                        permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        requestLocationPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }else{
                        openCamera();
                    }
                }
            } else {
                openCamera();
            }
        } else {
            // Without a camera, the loading state is shown, then the profile is loaded and
            // clocking starts directly.
            setLoadingVisible(true);
            loadUserProfile2();

            startClocking2();
        }

    }

    /**
     * Restarts the location service and refreshes the location state once location is ready
     */
    private void resetClockState() {
        String reset = "enter - " + String.valueOf(locationReady);
        // The location service is restarted before the ready check, whether or not location is
        // ready.
        resetClockButton();
        if (locationReady) {
            // hasLocationInit is cleared only when no camera, beacon, NFC or Wi-Fi checkpoint step
            // is pending. Otherwise it is kept while the location state is refreshed.
            if (cameraPending || beaconScanPending || nfcScanPending || isWifiCheckpointMatched) {

            } else {
                hasLocationInit = false;
            }
            refreshLocationState();
        } else
            canRequestLocation = false;
    }


    private void requestDeviceCredential() {
        // createConfirmDeviceCredentialIntent returns null when the device has no secure lock, and
        // then no prompt is shown.
        Intent intent = this.keyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            // The literal 2 matches the initial value of credentialRequestCode.
            startActivityForResult(intent, 2);
        }
    }

    private void showSettingsDialog(String mode) {
        dialogHelper.showChoiceDialog(deniedMessage, mode, permissionDetail, confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // This opens this app's details page in system settings. Request code 1 is also
                // the code used for runtime permission requests.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivityForResult(intent, 1);
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

            }
        });
    }

    private void stopLocationCheck() {
        canRequestLocation = false;
        if (locationHelper.checkPlayServices(context, getActivity())) {
            initMap();
        }
    }

    private void showPermissionRationale(String text, String confirmText, final String mode) {
        dialogHelper.showChoiceDialog(deniedMessage, text, confirmText, this.confirmText, new ClockingRemarkDialog.ChoiceListener() {
            @Override
            public void onPositive() {
                dialogHelper.dismiss();
                // Mode "askagain" asks for the permission again. Any other mode sends the user to
                // the app details page in settings.
                if (mode == "askagain") {
                    requestPermissions(new String[]{permissionName}, 1);
                } else {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onCancel2() {
                dialogHelper.dismiss();

                if (mode == "askagain") {
                    // Duration -2 is Snackbar.LENGTH_INDEFINITE, so the bar stays until it is
                    // dismissed.
                    snackbar = Snackbar.make(rootView, notGrantedMessage, -2);
                    snackbar.setAction(outOfAreaMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissions(new String[]{permissionName}, 1);
                        }
                    });
                    snackbar.O();
                    snackbar.p(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            // After a camera or storage refusal, openCamera is still called when
                            // the bar is dismissed. Other permissions end here.
                            if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA) || permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            // This posts snackbar.u() to run 1500 ms after the bar is shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.u();
                                }
                            }, 1500);
                        }
                    });

                } else {
                    snackbar = Snackbar.make(rootView, notGrantedMessage, -2);
                    snackbar.setAction(detailsText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag records that the user was pointed to the settings page
                            // before the settings dialog opens.
                            settingsRequested = true;
                            String mode = neverAskAgainMessage;
                            showSettingsDialog(mode);
                        }
                    });
                    snackbar.O();
                    snackbar.p(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                            if (permissionName.equalsIgnoreCase(Manifest.permission.CAMERA) || permissionName.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                openCamera();
                            }
                        }

                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.u();
                                }
                            }, 1500);
                        }
                    });
                }
            }
        });
    }

    private void saveClockingRemark(String jsonBody, final TextView titleText, final LinearLayout recipientLayout, final LinearLayout nonEditRecipientSection, final LinearLayout editRecipientSection, final ClockingRecord clockingRecord, final int recipientId) {
        setLoading(true);
        apiClient.sendRequest(jsonBody, "ClockingV2/AddEditClockingRemark", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject getControlValue = new JSONObject(response);
                    // getBoolean throws JSONException when IsSuccess is missing or not a boolean,
                    // and the catch below then hides the loading state.
                    boolean isSuccess = getControlValue.getBoolean("IsSuccess");
                    if (isSuccess) {

                        setLoading(false);

                        titleText.setText(approvalTitle);
                        recipientLayout.setVisibility(View.GONE);
                        nonEditRecipientSection.setVisibility(View.GONE);
                        editRecipientSection.setVisibility(View.VISIBLE);

                        // The stored values come from clockingRecord, not from the server
                        // response.
                        preferences.edit().putString("recipient", clockingRecord.getRecipient()).apply();
                        preferences.edit().putString("clockingremark", clockingRecord.getClockingRemark()).apply();
                        preferences.edit().putString("clockingremarkcompanyname", clockingRecord.getCompanyName()).apply();
                        preferences.edit().putString("clockingremarkcustomername", clockingRecord.getCustomerName()).apply();
                        // The remark text and all attachment fields are emptied only after a
                        // successful save, so a failed save keeps them for another try.
                        clockingRemarkText = "";
                        attachmentBase64 = "";
                        attachmentFileName = "";
                        attachmentResizedBase64 = "";
                    }
                } catch (JSONException ex) {
                    setLoading(false);
                }
            }

            @Override
            public void onError(String error) {
                setLoading(false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Checks the GPS settings before clocking; returns true when clocking may go on
     */
    private Boolean isGpsReady() {
        // The flag is cleared first, so it ends up true only when a location mode or provider list
        // shows location switched on.
        preferences.edit().putBoolean("isgpsenabled", false).apply();
        boolean isGpsEnabled;
        boolean isGpsHighAccuracy;
        // From API 19 the location_mode setting decides: 0 is off and 3 is high accuracy, so 1 or
        // 2 counts as on but not accurate enough. If the setting is missing, locationMode stays 0
        // and location is treated as off.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
            } catch (Settings.SettingNotFoundException e) {
                e.getLocalizedMessage();
            }
            if (locationMode == 0) {
                isGpsEnabled = false;
                isGpsHighAccuracy = false;
            } else {
                preferences.edit().putBoolean("isgpsenabled", true).apply();
                isGpsEnabled = true;
                isGpsHighAccuracy = locationMode == 3;
            }
        } else {
            // Before API 19 the allowed providers list is read instead. Only the exact text
            // "network,gps" (any case) counts as high accuracy, so a list in a different order
            // takes the accuracy dialog path.
            String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
            if (TextUtils.isEmpty(providers)) {
                isGpsEnabled = false;
                isGpsHighAccuracy = false;
            } else {
                preferences.edit().putBoolean("isgpsenabled", true).apply();
                isGpsEnabled = true;
                isGpsHighAccuracy = providers.equalsIgnoreCase("network,gps");
            }
        }
        boolean gpsStatusSuccess = false;
        // With the gpslocation preference off (it defaults to on), no GPS check is made and
        // clocking may go on. With it on, a non-zero result for ACCESS_FINE_LOCATION returns false
        // without showing a dialog.
        if (preferences.getBoolean("gpslocation", true)) {
            if (androidx.core.content.a_2.a(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                if (!isGpsEnabled) {
                    String title = "";
                    String category = "";
                    if (preferences.getBoolean("gpslocation", true)) {
                        title = gpsDialogTitle;
                        category = companyName;
                    } else {
                        if (preferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0")) {
                            title = locationDialogTitle;
                            category = alternateLocationLabel;
                        } else {
                            title = gpsDialogTitle;
                            category = companyName;
                        }
                    }
                    dialogHelper.showMarkerDialog(title, category, ClockingRemarkDialog.TYPE_MARKER, new ClockingRemarkDialog.ChoiceListener() {
                        @Override
                        public void onPositive() {
                            dialogHelper.dismiss();
                            forceLocationRefresh = false;
                            // forceLocationRefresh is cleared before the user leaves for location
                            // settings, which come back with request code 0.
                            startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                        }

                        @Override
                        public void onCancel2() {
                            dialogHelper.dismiss();
                            refreshGpsButton();
                            resetClockState();

                        }
                    });
                    // Every branch that refuses clocking hides the loading state and clears
                    // cameraCancelled before false is returned.
                    setLoading(false);
                    cameraCancelled = false;

                } else if (!isGpsHighAccuracy) {
                    dialogHelper.showCustomDialog(locationDialogTitle, improveAccuracyMessage,
                            adminCode, confirmButtonText, ClockingRemarkDialog.TYPE_YES_NO, new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                                }

                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    resetClockState();
                                }
                            });
                    setLoading(false);
                    cameraCancelled = false;

                } else if (locationHelper.currentLocation == null) {
                    // The message comes from appPrefs when stored there, else from the string
                    // resource.
                    dialogHelper.showAlertDialog(locationDialogTitle, appPrefs.getString("detectlocationfailed", getResources().getString(R.string.detectlocationfailed)));
                    setLoading(false);
                    cameraCancelled = false;

                } else {
                    gpsStatusSuccess = true;
                }
            }
        } else {
            gpsStatusSuccess = true;
        }
        return gpsStatusSuccess;
    }

    /**
     * hasPhoto is set before decoding and remains true even when reading the file throws.
     */
    private void loadPhoto(String path) {
        hasPhoto = true;
        setLoading(true);
        FileInputStream in;
        try {
            in = new FileInputStream(path);
            photoBitmap = BitmapFactory.decodeStream(in);
            in.close();
            // The front camera image is turned by -90 degrees and the back camera image by 90.
            if (CameraActivity.isFrontCamera) {
                photoBitmap = MediaUtils.rotateBitmap(photoBitmap, -90);
            } else {
                photoBitmap = MediaUtils.rotateBitmap(photoBitmap, 90);
            }
            // The Arabic layout shows the photo in alternatePhotoView instead of photoView.
            if (arabicLayout)
                alternatePhotoView.setImageBitmap(photoBitmap);
            else
                photoView.setImageBitmap(photoBitmap);
            setLoading(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetClockButton() {
        locationServiceIntent = new Intent(context, LocationService.class);
        // A running service is stopped and started again rather than left as is. A service that is
        // not running is simply started.
        if (ClockingHelper.findRunningService(context, "com.pelvedor.timetecandroid.object.LocationService") == null) {
            getActivity().startService(locationServiceIntent);
        } else {
            try {
                getActivity().stopService(locationServiceIntent);
                getActivity().startService(locationServiceIntent);
            } catch (Exception e) {
                // If the restart throws, the user is told, and confirming drops the current
                // location.
                dialogHelper.showKeyDialog(dialogTitle, locationErrorMessage, ClockingRemarkDialog.TYPE_KEY,
                        new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                googleMap.k(null);
                                locationHelper.clearLocation();
                            }
                        });
            }
        }
    }
}
