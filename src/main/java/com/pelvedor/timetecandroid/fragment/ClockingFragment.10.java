package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import awsutil.AwsUtil;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.pelvedor.timetecandroid.SubContentActivity;
import com.pelvedor.timetecandroid.object.WorkingLocationLoader;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clocking screen that builds the clock-in/out request, or an out-of-area approval request when
 * the user is outside any working location, and optionally uploads the clocking photo first. It
 * also receives working-location lists and picked files through the two listener interfaces.
 */
public class ClockingFragment extends Fragment implements com.google.android.gms.maps.c_2.d_2, com.pelvedor.timetecandroid.object.WorkingLocationLoader.LocationListCallback, com.pelvedor.timetecandroid.general.AttachmentPicker.FileSelectionListener {
    /**
     * Static, so every instance shares the flag. It is set true once a request is about to be
     * sent, and cleared when a dialog or the picker timeout abandons the attempt.
     */
    public static boolean isClockingInProcess;
    private String userId;
    private String gpsAlertTitle;
    private String restartDialogTitle;
    private String outOfLocationTitle;
    private int uploadCount;
    private TransferUtility transferUtility;
    private List<TransferObserver> transferObservers;
    private String beaconCheckpointGroupAutoNo;
    private String beaconCheckpointTypeId;
    private String beaconCheckpointName;
    private String nfcCheckpointGroupAutoNo;
    private String restartDialogMessage;
    private String nfcCheckpointTypeId;
    private String nfcCheckpointName;
    private int checkInChannel;
    private ImageView imageView;
    private ImageView imageView2;
    private ProgressBar pbPhotoFrame;
    private ProgressBar pbLargePhoto;
    private String gpsAlertMessage;
    private String pmText;
    private String amText;
    private TextView tvLocation;
    private WorkingLocationLoader.LocationListCallback locationListCallback;
    private String companyUserId;
    private Calendar calendar;
    private String fullName;
    private ProgressBar progressBar;
    private String originalPhotoFileName;
    private String photoFileName;
    private View rootView;
    private String photoUrl;
    private Context context;
    private ImageView btnStatus;
    private SharedPreferences sharedPreferences;
    private com.pelvedor.timetecandroid.object.MediaUtils mediaUtils;
    private SharedPreferences spLanguage;
    private Bitmap photoBitmap;
    private FrameLayout frameClocking;
    private com.pelvedor.timetecandroid.general.ServerConnector serverConnector;
    private com.pelvedor.timetecandroid.general.ClockingRemarkDialog customDialog;
    private com.pelvedor.timetecandroid.general.ClockingHelper clockingHelper;
    private CountDownTimer countDownTimer;
    private String currentServerTime;
    private String wifiCheckpointAutoNo;
    private String currentServerDate;
    private LinkedHashMap<String, Integer> mappingWorkingLoction;
    private FrameLayout pbMain;
    private String username;
    private String md5Password;
    private String mobileId;
    /**
     * -1 means no location chosen. Only values accepted by WorkingLocationLoader.isValidLocationId
     * are sent; otherwise WorkingLocationID goes out as an empty string.
     */
    public int workingLocationId = -1;
    private boolean isArabic = false;
    private boolean forceNewLocation = false;
    /**
     * checkInChannel is compared against these codes to decide which checkpoint fields join the
     * request.
     */
    private int channelGps = 0;
    private int channelNfc = 2;
    private int channelBeacon = 4;
    private int channelWifi = 5;
    private int checkType = 0;
    private double temperature = 0.0;
    private boolean photoExist = false;
    private boolean buttonClicked = false;
    private boolean isClockingAllowed = false;
    private List<com.pelvedor.timetecandroid.object.LocationArea> locationList = new ArrayList<>();
    private int nearestLocationIndex = 0;
    private boolean isLocationAvailable = false;
    private boolean isGpsLocationGroupSet = false;
    private boolean outofarea = false;
    private String statusText = "";

    /**
     * Attached to uploads that are still running; its callbacks change no state.
     */
    private class PhotoUploadListener implements TransferListener {

        @Override
        public void onStateChanged(int id, TransferState state) {
        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        @Override
        public void onError(int id, Exception ex) {
            String eTag = "Error during upload: " + id;
        }
    }

    /**
     * Downloads the profile photo from the URL in strings[0]. Any failure during fetch or decode
     * yields a null bitmap.
     */
    private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(strings[0]);
                bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
            } catch (Exception e) {
                String error = e.getLocalizedMessage();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The spinner is hidden even when decoding failed, so it never stays visible after the
            // task ends.
            if (isArabic) {
                pbLargePhoto.setVisibility(View.GONE);
            } else {
                pbPhotoFrame.setVisibility(View.GONE);
            }
            if (bitmap != null) {
                if (isArabic) {
                    imageView2.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(bitmap);
                }

            }
        }
    }

    private void checkInOut(String workCodeInput) {
        String workCode = workCodeInput;
        if (isClockingAllowed) {
            URISyntaxException uriException;
            if (!outofarea) {
                try {
                    String address = clockingHelper.getAddress(false);
                    // getAddress signals a needed restart with the text "restart". The dialog is
                    // shown and the method returns before any preference is written or
                    // isClockingInProcess is set.
                    if (address.equalsIgnoreCase("restart")) {
                        customDialog.showRestartDialog(restartDialogTitle, restartDialogMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                customDialog.dismiss();
                            }
                        });
                        return;
                    }
                    // With a known nearest location, displayType "1" stores that location's
                    // configured address and "2" stores the geocoded one. Any other value leaves
                    // the previous clockinaddress in place. Without locations, the geocoded
                    // address is stored.
                    if (locationList.size() != 0 && isLocationAvailable) {
                        if (locationList.get(nearestLocationIndex).displayType.equalsIgnoreCase("1")) {
                            sharedPreferences.edit().putString("clockinaddress", locationList.get(nearestLocationIndex).address).apply();
                        } else if (locationList.get(nearestLocationIndex).displayType.equalsIgnoreCase("2")) {
                            sharedPreferences.edit().putString("clockinaddress", address).apply();
                        }
                    } else {
                        sharedPreferences.edit().putString("clockinaddress", address).apply();
                    }
                    if (workCodeInput == "-1") {
                        workCode = "0";
                    }
                    if (clockingHelper.latLong != null) {
                        String coordinates = String.valueOf(clockingHelper.latLong.longitude) + "|" + String.valueOf(clockingHelper.latLong.latitude);
                    }
                    String longitude;
                    String latitude;
                    if (clockingHelper.latLong == null) {
                        longitude = "";
                        latitude = "";
                    } else {
                        longitude = String.valueOf(clockingHelper.latLong.longitude);
                        latitude = String.valueOf(clockingHelper.latLong.latitude);
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                    String companyId = sharedPreferences.getString("companyid", "");
                    // The stored server time is parsed and rewritten as digits only, for use in
                    // the photo hash input. An empty or malformed value makes parse throw
                    // ParseException, which the outer catch takes, so nothing is sent and progress
                    // is never shown.
                    String serverTime = fileNameFormat.format(format.parse(sharedPreferences.getString("currentserverdatetime", "")));
                    if (photoExist) {
                        // Random suffix keeps the photo file names unique
                        String randomSuffix = com.pelvedor.timetecandroid.general.ClockingHelper.randomString(10);
                        originalPhotoFileName = companyId + "-" + companyUserId + "-" + clockingHelper.hash(companyId + "-" + companyUserId + "-" + serverTime + randomSuffix) + ".png";
                        // The resized name differs from the original only by "-resized" inside the
                        // hashed input. Both names share the companyId-companyUserId prefix and
                        // differ only in the hashed part.
                        photoFileName = companyId + "-" + companyUserId + "-" + clockingHelper.hash(companyId + "-" + companyUserId + "-" + serverTime + "-resized" + randomSuffix) + ".png";
                    }
                    JSONObject object = new JSONObject();
                    try {
                        object.put("Longitude", longitude);
                        object.put("Latitude", latitude);
                        object.put("UserId", userId);
                        object.put("MobileId", mobileId);
                        object.put("Username", username);
                        object.put("WorkCode", workCode);
                        object.put("MD5Password", md5Password);
                        object.put("CheckType", checkType);
                        object.put("PhotoCheckInOut", photoFileName);
                        object.put("OriginalPhotoCheckInOut", originalPhotoFileName);
                        object.put("CheckInChannel", checkInChannel);
                        if (WorkingLocationLoader.isValidLocationId(workingLocationId)) {
                            object.put("WorkingLocationID", workingLocationId);
                        } else {
                            object.put("WorkingLocationID", "");
                        }
                        String locationIdText = "" + workingLocationId;
                        // At most one checkpoint block applies; the GPS channel adds none here.
                        // Checkpoint names are URL-encoded as UTF-8.
                        if (checkInChannel == channelBeacon) {
                            object.put("CheckpointGroupAutoNo", beaconCheckpointGroupAutoNo);
                            object.put("CheckpointTypeId", beaconCheckpointTypeId);
                            object.put("CheckpointName", URLEncoder.encode(beaconCheckpointName, "UTF-8"));
                        } else if (checkInChannel == channelNfc) {
                            object.put("CheckpointGroupAutoNo", nfcCheckpointGroupAutoNo);
                            object.put("CheckpointTypeId", nfcCheckpointTypeId);
                            object.put("CheckpointName", URLEncoder.encode(nfcCheckpointName, "UTF-8"));
                        } else if (checkInChannel == channelWifi) {
                            object.put("WifiCheckpointAutoNo", wifiCheckpointAutoNo);
                        }
                        // Java binds && tighter than ||, so this reads as: GPS channel, a
                        // non-empty list, and either a configured group (stored value not "0") or
                        // an available location. The non-empty check also guards the get at
                        // nearestLocationIndex.
                        if (checkInChannel == channelGps && (isGpsLocationGroupSet && !sharedPreferences.getString("GPSlocationgroupAutoNo", "").equalsIgnoreCase("0") || isLocationAvailable)
                                && locationList.size() != 0) {
                            object.put("GpsLocationGroupAutoNo", locationList.get(nearestLocationIndex).groupAutoNo);
                            object.put("GpsLocationListAutoNo", locationList.get(nearestLocationIndex).listAutoNo);
                            object.put("GpsLocationListDisplay", locationList.get(nearestLocationIndex).displayType);
                        }
                        if (clockingHelper.latLong != null) {
                            object.put("Address", clockingHelper.getAddress(true));
                        }
                        // Temperature is sent only when the feature is on and the reading is
                        // nonzero; 0.0 counts as no reading.
                        if (sharedPreferences.getBoolean("isTemperatureEnabled", false) && temperature != 0.0) {
                            object.put("Temperature", String.valueOf(temperature));
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                    String requestBody = object.toString();
                    // Progress and the static flag are set before the photo branch, so both the
                    // direct path and the upload path start in the in-process state.
                    showProgress(true);
                    isClockingInProcess = true;
                    if (photoExist) {
                        // Connectivity is checked before any bitmap is resized or saved.
                        // handleNoConnection receives the endpoint the request was meant for.
                        if (!clockingHelper.isNetworkAvailable(getActivity())) {
                            handleNoConnection("", "UserV2/checkInOut");
                            return;
                        }
                        // maxsize reads as 0 when it was never stored.
                        Bitmap resizedBitmap = mediaUtils.resizeBitmap(photoBitmap, sharedPreferences.getInt("maxsize", 0));
                        Uri originalUri = mediaUtils.saveBitmap(context, photoBitmap);
                        Uri resizedUri = mediaUtils.saveBitmap(context, resizedBitmap);
                        try {
                            transferUtility = AwsUtil.getTransferUtility(context);
                            transferObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                            // Reattach a listener to every upload that is still running
                            for (TransferObserver observer : transferObservers) {
                                if (!TransferState.COMPLETED.equals(observer.getState())
                                        && !TransferState.FAILED.equals(observer.getState())
                                        && !TransferState.CANCELED.equals(observer.getState())) {
                                    observer.setTransferListener(new PhotoUploadListener());
                                }
                            }
                            // The original is uploaded on its own, while the request body travels
                            // with the resized upload. When a photo exists, the request is
                            // submitted only through uploadResizedPhotoAndSubmit.
                            uploadOriginalPhoto(mediaUtils.getPath(context, originalUri));
                            uploadResizedPhotoAndSubmit(mediaUtils.getPath(context, resizedUri), requestBody);
                            sharedPreferences.edit().putBoolean("isphotochange", true).apply();
                        } catch (URISyntaxException e) {
                            uriException = e;
                        }
                    } else {
                        submitCheckInOut(requestBody);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // The out-of-area body differs from the normal one. Coordinates are numbers rather
                // than strings, the channel key is CheckInOutChannel, OnOff is 0, and
                // WorkingLocationID comes from the stored workinglocationautono instead of
                // workingLocationId.
                String outOfAreaWorkCode = "0";
                try {
                    String address = clockingHelper.getAddress(false);
                    if (address.equalsIgnoreCase("restart")) {
                        customDialog.showRestartDialog(restartDialogTitle, restartDialogMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                customDialog.dismiss();
                            }
                        });
                        return;
                    }
                    // A missing key reads as "", which is not "0". An absent group setting is
                    // therefore treated like a configured one, and a missing fix blocks the
                    // request here.
                    if (!sharedPreferences.getString("GPSlocationgroupAutoNo", "").equals("0") && clockingHelper.latLong == null) {
                        customDialog.showGpsDialog(gpsAlertTitle, gpsAlertMessage,
                                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_MARKER,
                                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                customDialog.dismiss();
                                forceNewLocation = false;
                                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 0);
                            }

                            @Override
                            public void onCancel2() {
                                customDialog.dismiss();
                                forceNewLocation = true;
                                refreshGpsButton();
                                resetClockState();
                            }
                        });
                        // Same reset as a cancelled location picker: the status button is
                        // disabled, the overlays are hidden and the in-process flag is cleared.
                        setStatusButtonEnabled(false);
                        showProgress(false);
                        frameClocking.setVisibility(View.GONE);
                        pbMain.setVisibility(View.GONE);
                        isClockingInProcess = false;
                    } else {
                        if (locationList.size() != 0 && isLocationAvailable) {
                            if (locationList.get(nearestLocationIndex).displayType.equalsIgnoreCase("1")) {
                                sharedPreferences.edit().putString("clockinaddress", locationList.get(nearestLocationIndex).address).apply();
                            } else if (locationList.get(nearestLocationIndex).displayType.equalsIgnoreCase("2")) {
                                sharedPreferences.edit().putString("clockinaddress", address).apply();
                            }
                        } else {
                            sharedPreferences.edit().putString("clockinaddress", address).apply();
                        }
                        if (workCodeInput != "-1") {
                            outOfAreaWorkCode = workCode;
                        }
                        String locationGroupState = sharedPreferences.getString("GPSlocationgroupAutoNo", "") + " | " + isLocationAvailable;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                        SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
                        String companyId = sharedPreferences.getString("companyid", "");
                        // Same parse as the in-area branch. A missing or malformed server time
                        // ends in the ParseException catch, and no request is sent.
                        String serverTime = fileNameFormat.format(format.parse(sharedPreferences.getString("currentserverdatetime", "")));
                        if (photoExist) {
                            // Random suffix keeps the photo file names unique
                            String randomSuffix = com.pelvedor.timetecandroid.general.ClockingHelper.randomString(10);
                            originalPhotoFileName = companyId + "-" + companyUserId + "-" + clockingHelper.hash(companyId + "-" + companyUserId + "-" + serverTime + randomSuffix) + ".png";
                            photoFileName = companyId + "-" + companyUserId + "-" + clockingHelper.hash(companyId + "-" + companyUserId + "-" + serverTime + "-resized" + randomSuffix) + ".png";
                        }
                        JSONObject object = new JSONObject();
                        try {
                            if (clockingHelper.latLong != null) {
                                object.put("Longitude", clockingHelper.latLong.longitude);
                                object.put("Latitude", clockingHelper.latLong.latitude);
                            } else {
                                object.put("Longitude", "");
                                object.put("Latitude", "");
                            }
                            object.put("UserId", userId);
                            object.put("MobileId", mobileId);
                            object.put("Username", username);
                            object.put("WorkCode", outOfAreaWorkCode);
                            object.put("OnOff", 0);
                            object.put("MD5Password", md5Password);
                            object.put("CheckInOutChannel", checkInChannel);
                            object.put("CheckType", checkType);
                            // -1 is read when the out-of-area dialog stored no location or never
                            // ran.
                            if (WorkingLocationLoader.isValidLocationId(sharedPreferences.getInt("workinglocationautono", -1))) {
                                object.put("WorkingLocationID", sharedPreferences.getInt("workinglocationautono", -1));
                            } else {
                                object.put("WorkingLocationID", "");
                            }
                            String locationIdText = "" + workingLocationId;
                            // Free-text fields are trimmed and URL-encoded. A missing entry
                            // becomes an empty string.
                            object.put("Reason",
                                    URLEncoder.encode(sharedPreferences.getString("outofarearequestreason", "").trim(), "UTF-8"));
                            object.put("ClockingRemarkCompanyName",
                                    URLEncoder.encode(sharedPreferences.getString("outofarearequestcompany", "").trim(), "UTF-8"));
                            object.put("ClockingRemarkCustomerName",
                                    URLEncoder.encode(sharedPreferences.getString("outofarearequestcustomer", "").trim(), "UTF-8"));
                            object.put("ApprovalSettingAutoNo", sharedPreferences.getString("outofareasettingautono", ""));
                            object.put("PhotoCheckInOut", photoFileName);
                            object.put("OriginalPhotoCheckInOut", originalPhotoFileName);
                            if (sharedPreferences.getBoolean("isTemperatureEnabled", false) && temperature != 0.0) {
                                object.put("Temperature", String.valueOf(temperature));
                            }
                        } catch (JSONException e) {
                            e.getLocalizedMessage();
                        }
                        String requestBody = object.toString();
                        showProgress(true);
                        isClockingInProcess = true;
                        if (photoExist) {
                            if (!clockingHelper.isNetworkAvailable(getActivity())) {
                                handleNoConnection("", "ApprovalV2/InsertOutOfAreaRequest");
                                return;
                            }
                            Bitmap resizedBitmap = mediaUtils.resizeBitmap(photoBitmap, sharedPreferences.getInt("maxsize", 0));
                            Uri originalUri = mediaUtils.saveBitmap(context, photoBitmap);
                            Uri resizedUri = mediaUtils.saveBitmap(context, resizedBitmap);
                            try {
                                transferUtility = AwsUtil.getTransferUtility(context);
                                transferObservers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                                // Reattach a listener to every upload that is still running
                                for (TransferObserver observer : transferObservers) {
                                    if (!TransferState.COMPLETED.equals(observer.getState())
                                            && !TransferState.FAILED.equals(observer.getState())
                                            && !TransferState.CANCELED.equals(observer.getState())) {
                                        observer.setTransferListener(new PhotoUploadListener());
                                    }
                                }
                                uploadOriginalPhoto(mediaUtils.getPath(context, originalUri));
                                uploadResizedPhotoAndSubmit(mediaUtils.getPath(context, resizedUri), requestBody);
                                sharedPreferences.edit().putBoolean("isphotochange", true).apply();
                            } catch (URISyntaxException e) {
                                uriException = e;
                            }
                        } else {
                            submitOutOfAreaRequest(requestBody);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.getMessage();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the stored profile photo. The Arabic layout uses imageView2 and pbLargePhoto; the
     * other layouts use imageView and pbPhotoFrame.
     */
    private void loadProfilePhoto() {
        companyUserId = sharedPreferences.getString("companyuserid", "");
        fullName = sharedPreferences.getString("fullname", "");
        photoUrl = sharedPreferences.getString("photourl", "");
        // The literal text "null" is treated like an empty URL, and no loading starts.
        if (!photoUrl.equalsIgnoreCase("null") && !photoUrl.isEmpty()) {
            if (isArabic) {
                pbLargePhoto.setVisibility(View.VISIBLE);
            } else {
                pbPhotoFrame.setVisibility(View.VISIBLE);
            }
            // From API 23 the permission is checked at runtime; 0 equals
            // PackageManager.PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT >= 23) {
                // Without storage permission the photo is downloaded directly
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                    new ImageLoadTask().execute(new String[]{photoUrl});
                } else if (isArabic) {
                    pbLargePhoto.setVisibility(View.GONE);
                    new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, imageView2, pbLargePhoto, sharedPreferences.getString("gender", ""));
                } else {
                    pbPhotoFrame.setVisibility(View.GONE);
                    new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, imageView, pbPhotoFrame, sharedPreferences.getString("gender", ""));
                }
            } else if (isArabic) {
                pbLargePhoto.setVisibility(View.GONE);
                new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, imageView2, pbLargePhoto, sharedPreferences.getString("gender", ""));
            } else {
                pbPhotoFrame.setVisibility(View.GONE);
                new com.pelvedor.timetecandroid.object.ProfileImageLoader(context).load(photoUrl, imageView, pbPhotoFrame, sharedPreferences.getString("gender", ""));
            }
        }
    }

    /**
     * Saves the displayed location text as clockinlocation, then asks for an out-of-area reason.
     * Submitting stores the answers and continues clocking; changing location opens the selection
     * screen instead.
     */
    public void showOutOfLocationDialog() {
        sharedPreferences.edit().putString("clockinlocation", tvLocation.getText().toString()).apply();
        customDialog.showOutOfAreaRequestDialog(outOfLocationTitle, spLanguage.getString("msg_outoflocation",
                getResources().getString(com.pelvedor.timetecandroid.R.string.msg_outoflocation)),
                com.pelvedor.timetecandroid.general.ClockingRemarkDialog.TYPE_KEY,
                new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.OutOfAreaRequestListener() {
            @Override
            public void onSubmit(String workingLocationName, String reason, String company, String customer) {
                customDialog.dismiss();
                // Makes checkInOut take its out-of-area branch.
                outofarea = true;
                if (workingLocationName != null && !workingLocationName.isEmpty()) {
                    // The name must be a key of mappingWorkingLoction, since the Integer returned
                    // by get is unboxed. An empty choice stores -1.
                    sharedPreferences.edit().putInt("workinglocationautono", (Integer) mappingWorkingLoction.get(workingLocationName)).apply();
                } else {
                    sharedPreferences.edit().putInt("workinglocationautono", -1).apply();
                }
                sharedPreferences.edit().putString("outofarearequestreason", reason).apply();
                sharedPreferences.edit().putString("outofarearequestcompany", company).apply();
                sharedPreferences.edit().putString("outofarearequestcustomer", customer).apply();
                prepareOutOfAreaRequest();
                proceedClocking();
            }

            @Override
            public void onChangeLocation() {
                Intent intent = new Intent(context, SubContentActivity.class);
                intent.putExtra("parent", "mobileclockin");
                intent.putExtra("selection", 1);
                startActivity(intent);
                // Passing 0 for both animations switches the screen without a transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * With no working locations mapped, clocking continues at once. Otherwise the user picks one
     * within 30 seconds, or the attempt is abandoned.
     */
    public void selectWorkingLocation() {
        if (mappingWorkingLoction.size() > 0) {
            String title = spLanguage.getString("workinglocation",
                    getResources().getString(com.pelvedor.timetecandroid.R.string.workinglocation));
            List<String> locationNames = new ArrayList<>(mappingWorkingLoction.keySet());
            // Closes the picker when no location is chosen within 30 seconds
            countDownTimer = new CountDownTimer(30000L, 1000L) {
                @Override
                public void onFinish() {
                    setStatusButtonEnabled(false);
                    showProgress(false);
                    frameClocking.setVisibility(View.GONE);
                    pbMain.setVisibility(View.GONE);
                    isClockingInProcess = false;
                    customDialog.dismiss();
                }

                @Override
                public void onTick(long millisUntilFinished) {}
            }.start();
            customDialog.showSelectionDialog(title, locationNames, false,
                    new com.pelvedor.timetecandroid.general.ClockingRemarkDialog.SelectionListener() {
                @Override
                public void onCancel() {
                    // Stopping the timer keeps its onFinish from dismissing the dialog and
                    // resetting the screen later.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    setStatusButtonEnabled(false);
                    showProgress(false);
                    frameClocking.setVisibility(View.GONE);
                    pbMain.setVisibility(View.GONE);
                    isClockingInProcess = false;
                    customDialog.dismiss();
                }

                @Override
                public int onSelected(int position) {
                    // The timer is stopped before clocking continues, so the timeout cannot
                    // interrupt a chosen location.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // position indexes locationNames, which was built from the LinkedHashMap keys
                    // in insertion order, so the lookup always hits an existing key.
                    workingLocationId = (Integer) mappingWorkingLoction.get(locationNames.get(position));
                    proceedClocking();
                    // Returns the selected position unchanged.
                    return position;
                }
            });
        } else {
            proceedClocking();
        }
    }
}
