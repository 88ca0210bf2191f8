/*
 * Runs the sign-in screen: it restores the remembered account, gathers device details, and carries
 * a login through a chain of server calls in which each callback starts the next step. The login
 * button leads to submitLogin, which checks migration and app version; then attemptLogin and
 * loginWithServer post the credentials. handleLoginResponse copies the reply into the main
 * preferences and decides from rightAccess whether to continue, ask the user, or refuse. Accepted
 * users pass through completeLogin, fetchClockingStatus, navigateAfterLogin and the rights loaders
 * before openMainActivity starts the main screen and closes this one. Demo mode, password reset,
 * forced password change and mobile-ID pairing branch off the same fields and preferences.
 */
package com.pelvedor.timetecandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlertItemAdapter;

import com.pelvedor.timetecandroid.fcm.MyMessagingService;
import com.pelvedor.timetecandroid.fragment.CarouselFragment;
import com.pelvedor.timetecandroid.general.AppVersion;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.CustomTextInputLayout;
import com.pelvedor.timetecandroid.general.LanguageLoader;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.ImageLoader2;
import com.pelvedor.timetecandroid.object.KeyValuePair2;
import com.pelvedor.timetecandroid.object.LocationInfo;
import com.pelvedor.timetecandroid.object.ResultHolder;
import com.pelvedor.timetecandroid.util.FirebaseAuthHelper;
import com.pelvedor.timetecandroid.util.GlobalFlags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import notification.NotificationCounter;

import org.hashids.Hashids;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every view, flag and in-progress value in fields because the ServerConnector callbacks run
 * later and read these fields instead of receiving parameters.
 */
public class LoginActivity extends FragmentActivity {

    // reference variables
    private String fieldCheckMsg, updateAvailableTitle, newVersionTitle, viewOnlyMsg, updateButtonText, errorTitle,
            wrongUserMsg, loginErrorMsg, noLoginPermissionTitle, signInTitle, timeoutTitle, noInternetMsg,
            deactivatedMsg, expiredMsg, updateAskMsg, authFailMsg, blankReturnMsg, noLoginPermissionMsg, timeoutMsg,
            pairingExpiredMsg, incorrectPairingMsg, gcmNotSupportedMsg, checkOutUpdateMsg, newVersionMsg,
            removePasswordMsg, removeAccountMsg, migrationOptionalMsg, migrationOptionalTitle, access9Msg,
            access10Msg, access11Msg, chooseAppTitle;
    /**
     * Last clock-in record, filled by fetchClockingStatus from the server reply or from the stored
     * record; saveClockInRecord(false) writes exactly these ten values back to preferences.
     */
    private String clockInDate, clockInTime, clockInWorkCode, clockInAddress, clockInRemark, clockInType,
            clockInTerminalDesc, clockInCheckType, clockInAdminUid, checkpointName;
    /**
     * generatedCode and lastCode hold the password-reset verification code; the otp fields hold
     * pairing state that each requestChangeMobileId clears; loginResponse keeps the raw login
     * reply while a forced password change is pending; pairingCode is the accepted OTP sent by
     * changeMobileId; photoUrl becomes the main photo in saveLoginSession.
     */
    private String generatedCode, lastCode, otpPrefix, otpCharacters, otpValue, loginResponse, pairingCode,
            photoUrl;
    /**
     * Page opened through an app chooser when the sign-up text is tapped.
     */
    private String freeTrialUrl = "https://www.trial.example/free_trial";

    private CustomTextInputLayout loginNameLayout, passwordLayout;
    private TextView forgotPasswordText, forgetPasswordTitleText, forgotCodeText,
            resetPasswordText, errorMessageText, emailSentDescText, emailSentContinueText,
            changePasswordTitleText, changePasswordContentText, changePasswordErrorText,
            confirmText, savedNameText, signUpText, messageView;
    private EditText usernameInput, passwordInput, forgotEmailInput,
            forgotCodeInput, newPasswordInput, confirmPasswordInput;
    private Button demoButton, loginButton;
    private LinearLayout forgetPasswordStep, resetPasswordButtonLayout,
            emailSentLayout, emailSentContinueLayout, changePasswordButtonLayout,
            changePasswordLayout, loginLayout, bottomLayout, forgetPasswordLayout;
    private LinearLayout demoStartLayout, demoContentLayout;
    private RelativeLayout demoLayout;
    private TextView demoTitleText, demoDesc1Text, demoDesc2Text, demoStartText;
    /**
     * Shared dialog helper used for every message and prompt; handleLoginResponse replaces it with
     * a new instance when it refuses the device, so callbacks always reach the dialog through this
     * field rather than a saved copy.
     */
    private ClockingRemarkDialog dialogHelper;
    /**
     * Connector used for every request; resetNetworkClient replaces it after each change of the
     * server preference, so requests read the field at send time.
     */
    private ServerConnector apiClient;
    /**
     * Device details sent with the login request; mobileId is derived once in initDeviceIdentity
     * and then reused from preferences on later launches.
     */
    private String pushId, mobileId, osVersion, mobileType, appVersion, phoneModel;
    /**
     * sendNotification mirrors the remember checkbox when the login is posted; isSharedLogin is
     * set by loginWithServer and read by handleLoginResponse to apply the shared-device rules;
     * isSignedOut is read in onCreate; updateMobileIdEnabled comes from the login reply and
     * chooses which dialog rightAccess 11 shows.
     */
    private boolean sendNotification = false, isSharedLogin = false, isSignedOut = false,
            updateMobileIdEnabled = false;
    /**
     * Supplies the push token that initDeviceIdentity stores and attemptLogin sends.
     */
    private FirebaseAuthHelper firebaseAuth = new FirebaseAuthHelper();
    /**
     * prefs holds account, session and settings values shared with the rest of the app; langPrefs
     * holds downloaded translations and is emptied by initProgressHandler before each reload.
     */
    private SharedPreferences prefs, langPrefs;
    /**
     * One editor reused by many methods; a value put on it stays pending until the next apply or
     * commit on this same editor, so a put without apply is written by whichever later call
     * flushes the editor.
     */
    private SharedPreferences.Editor prefsEditor;
    private LoginActivity activity = this;
    private Context context = this;
    /**
     * isUserDevice starts true and is only tested while still true in handleLoginResponse, so once
     * a shared right clears it, it stays false for this activity; firstLogin is read in onCreate;
     * resendFlag marks an OTP resend; monitoringRetried allows a single retry of the
     * monitoring-rules request.
     */
    private boolean isUserDevice = true, firstLogin = true, resendFlag = false, monitoringRetried = false;
    /**
     * Downloads translations; its listener shows and hides the loading indicator around the
     * download.
     */
    private LanguageLoader loadingController;
    private CheckBox rememberCheckBox;
    private AlertDialog optionsDialog;
    private ImageView demoCloseIcon, forgetPasswordClose, emailSentClose, changePasswordClose,
            reloadCodeIcon, logoImage, settingsIcon, userPhoto;
    /**
     * Lengths kept by the text watchers, set to 0 when the field is blank after trimming; each
     * update*Button method enables its button only when both of its lengths are non-zero.
     * codeStart is the random starting index for the verification code.
     */
    private int confirmPasswordLength, newPasswordLength,
            forgotEmailLength, forgotCodeLength, passwordLength, usernameLength, codeStart;
    private ProgressBar photoProgress;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Provides the md5 used for every password that is sent or stored.
     */
    private ClockingHelper passwordEncryptor;
    /**
     * Set when a failed request is retried through the demo start button, so that second click
     * skips copying the real account into the backup keys again.
     */
    private boolean demoReturn = false;
    private ScrollView loginScroll;
    /**
     * Division rights parsed by loadSystemRole and stored as JSON through Gson.
     */
    private List<KeyValuePair2> divisionRights;
    /**
     * Function rights parsed by loadSystemRole; each entry's success flag records whether that
     * module is allowed.
     */
    private List<ResultHolder> functionRights;
    private Menu menu;
    /**
     * Opened writable in initDeviceIdentity; saveLoginSession writes the signed-in user row
     * through it.
     */
    private AppDatabaseHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Entries of the account settings dialog, set by updateAccountView; the dialog's click handler
     * reads the array length to decide what each position does.
     */
    private String[] accountOptions;
    private Intent shareIntent = null;
    /**
     * Expiry and current time for the pairing OTP, compared when the user submits a code.
     */
    private Date otpExpiry, otpNow;
    /**
     * Remaining OTP time in milliseconds, converted from the server's seconds.
     */
    private long remainingTime;

    /**
     * Runtime permissions requested on a first launch on Android 6 or later; getPermissions hands
     * out the same array.
     */
    private static final String[] requiredPermissions = new String[]
            { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Picks the rights loader once clock-in status is known: admins on the new structure (both
     * preferences default to true and "1") get the system-role request, which itself ends in
     * loadUserRights, and everyone else goes straight to loadUserRights. IsNewStructure has to
     * hold digits for Integer.parseInt.
     */
    private void navigateAfterLogin() {
        if (prefs.getBoolean("adminaccess", true) && (Integer.parseInt(prefs.getString("IsNewStructure", "1"))) == 1) {
            loadSystemRole();
        } else {
            loadUserRights();
        }
    }

    /**
     * Second half of mobile-ID pairing: sends the accepted OTP as PairingCode together with the
     * new mobile ID, and on success clears the message, dismisses the OTP dialog and repeats
     * attemptLogin, which sends the same mobileId again.
     */
    private void changeMobileId(){
        showLoading(true);

        JSONObject json1 = new JSONObject();

        try {
            json1.put("Username", usernameInput.getText().toString());
            json1.put("MD5Password", md5Password());
            json1.put("PairingCode", pairingCode);
            json1.put("NewMobileId", mobileId);

            String json = json1.toString();

            apiClient.sendRequest(json, "UserV2/ChangeNewMobileId", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    showLoading(false);

                    try {
                        JSONObject reply = new JSONObject(responseServer);
                        // has() keeps a reply without IsSuccess in the failure branch instead of
                        // throwing.
                        if (reply.has("IsSuccess") && reply.getBoolean("IsSuccess")) {
                            messageView.setText("");
                            messageView.setVisibility(View.INVISIBLE);
                            dialogHelper.resetInputs();
                            dialogHelper.dismiss();
                            attemptLogin();
                        } else {
                            // messageView is the text view handed over by the OTP dialog's submit
                            // callback, so the expiry message appears inside that dialog and the
                            // user can enter a new code.
                            dialogHelper.resetInputs();
                            messageView.setText(pairingExpiredMsg);
                            messageView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        showLoading(false);
                        e.printStackTrace();
                    }
                }
                @Override
                public void onCancel(){
                    showLoading(false);
                }
                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    handleError(errorMessage, "UserV2/ChangeNewMobileId");
                }
            });
        } catch (JSONException e) {
            showLoading(false);
            e.printStackTrace();
        }
    }

    /**
     * Sends the current hash and the hash of the trimmed new password; it is reached only from the
     * change-password button after the match and strength checks pass.
     */
    private void changePassword(){
        JSONObject json1 = new JSONObject();
        String md5pwd = md5Password();

        try{
            json1.put("Username", usernameInput.getText().toString().trim());
            json1.put("MD5Password", md5pwd);
            json1.put("NewMD5Password", passwordEncryptor.md5(newPasswordInput.getText().toString().trim()));

            String json = json1.toString();
            showLoading(true);

            apiClient.sendRequest(json, "UserV2/ChangePassword", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    try{
                        JSONObject reply = new JSONObject(responseServer);
                        Boolean isSuccess = reply.getBoolean("IsSuccess");
                        // Copying the new password into the login field means md5Password and
                        // saveLoginSession later hash the new value; the parked login reply is
                        // then replayed through handleLoginResponse so sign-in continues as if no
                        // change had been required.
                        if(isSuccess){
                            passwordInput.setText(newPasswordInput.getText().toString());
                            changePasswordLayout.setVisibility(View.GONE);
                            newPasswordInput.setText("");
                            confirmPasswordInput.setText("");
                            changePasswordErrorText.setVisibility(View.INVISIBLE);
                            handleLoginResponse(loginResponse);
                        } else {
                            showLoading(false);
                            // optString falls back to the generic error title when the reply
                            // carries no ErrorMessage.
                            changePasswordErrorText.setText(reply.optString("ErrorMessage", errorTitle));
                            changePasswordErrorText.setVisibility(View.VISIBLE);
                        }
                    }
                    catch(JSONException e){
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onCancel() {
                    showLoading(false);
                }

                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    handleError(errorMessage, "UserV2/ChangePassword");
                }
            });
        }
        catch(JSONException e){
            e.getLocalizedMessage();
        }
    }

    /**
     * commit writes synchronously, so the choice is already on disk when openMainActivity finishes
     * this activity.
     */
    private void saveRememberMe() {
        if (rememberCheckBox.isChecked()) {
            prefsEditor.putBoolean("rememberme", true)
                    .commit();
        } else {
            prefsEditor.putBoolean("rememberme", false)
                    .commit();
        }
    }

    /**
     * Shows the remembered account's name and hides the reset link; in demo sign-out mode the
     * backup password decides whether the password field is still needed, otherwise the live
     * stored password does.
     */
    private void showSavedAccount(String responseServer){
        photoProgress.setVisibility(View.GONE);
        userPhoto.setImageResource(R.drawable.default_nophoto);
        if (prefs.getBoolean("isdemosignout", false)) {
            if(prefs.getString("password_backup", "").equalsIgnoreCase("")){
                passwordLayout.setVisibility(View.VISIBLE);
            }else{
                passwordLayout.setVisibility(View.GONE);
            }
        } else {
            if(prefs.getString("password", "").equalsIgnoreCase("")){
                passwordLayout.setVisibility(View.VISIBLE);
            }else{
                passwordLayout.setVisibility(View.GONE);
            }
        }
        savedNameText.setText(prefs.getString("fullnamemain",""));
        savedNameText.setVisibility(View.VISIBLE);
        forgetPasswordLayout.setVisibility(View.GONE);
    }

    /**
     * Only checks that an active network reports itself connected, not that the server answers;
     * unreachable servers still surface later through onError.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Walks every running service (limit Integer.MAX_VALUE) and returns the component whose class
     * name equals serviceName exactly, or null when the list is empty or nothing matches.
     */
    public static ComponentName findRunningService(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
                .getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos.size() <= 0) {
            return null;
        }
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            // Obtain running service name
            ComponentName serviceCmpName = runningServiceInfos.get(i).service;
            if (serviceCmpName.getClassName().equals(serviceName)) {
                return serviceCmpName;
            }
        }
        return null;// Not running if execution reach this point
    }

    /**
     * Accepts a password only with at least six characters, a digit, a lowercase and an uppercase
     * letter, each checked by a lookahead. For example "Abc123" passes, "abc123" fails for lack of
     * an uppercase letter, and "Ab1" fails on length.
     */
    private boolean isPasswordValid(String password) {
        String mPattern = "^.*(?=.{6,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).*$";
        Pattern pattern = Pattern.compile(mPattern);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Empties the translation store and starts an asynchronous download; the listener posts
     * through runOnUiThread so the indicator is changed on the UI thread whichever thread calls
     * it. Texts already copied by loadStrings keep their values, while later lookups fall back to
     * resources until the download refills the store.
     */
    private void initProgressHandler() {
        langPrefs.edit().clear().apply();

        loadingController = new LanguageLoader(context);

        loadingController.listener = new LanguageLoader.LanguageLoadListener() {
            @Override
            public void onLoadStart() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(true);
                    }
                });
            }

            @Override
            public void onLoadFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(false);
                    }
                });
            }
        };

        loadingController.fetchLanguageAsync();
    }

    /**
     * Shows the stored main photo. With no URL (empty or the text "null") it either shows the
     * saved account when a gender is known, or resets the screen to blank username and password
     * entry. With a URL, Android 6 and later without storage permission download it through
     * PhotoLoadTask; otherwise ImageLoader2 loads it alongside the progress bar.
     */
    private void loadProfilePhoto(String gender) {
        String photo = prefs.getString("photourlmain", "");

        if (photo.isEmpty() || photo.equalsIgnoreCase("null") || photo.equalsIgnoreCase("")) {

            if (!gender.equalsIgnoreCase("")) {
                showSavedAccount(gender);
            } else {
                photoProgress.setVisibility(View.GONE);
                userPhoto.setImageResource(R.drawable.default_nophoto);
                loginNameLayout.setVisibility(View.VISIBLE);
                passwordLayout.setVisibility(View.VISIBLE);
                savedNameText.setVisibility(View.GONE);
                forgetPasswordLayout.setVisibility(View.VISIBLE);
            }

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    new PhotoLoadTask().execute(photo);
                } else { // permission has been granted, continue as usual
                    ImageLoader2 loader = new ImageLoader2(context);
                    loader.displayImage(photo, userPhoto, photoProgress);
                }
            } else {
                //allow permission during installation
                ImageLoader2 loader = new ImageLoader2(context);
                loader.displayImage(photo, userPhoto, photoProgress);
            }
        }
    }

    /**
     * Enables sign-in only when both tracked lengths are non-zero; half alpha marks the disabled
     * state.
     */
    private void updateLoginButton() {
        String condition;

        condition = "enter | " + usernameLength + " | " + passwordLength;

        if (usernameLength == 0 || passwordLength == 0) {
            loginButton.setEnabled(false);
            loginButton.setAlpha(0.5f);
        } else {
            loginButton.setEnabled(true);
            loginButton.setAlpha(1.0f);
        }
    }

    /**
     * Final step of a successful login: creates default monitoring rules when the reply asked for
     * them, saves the remember choice, and starts MainActivity with the mode stored by
     * completeLogin (1 normal, 2 shared). Request code 1 matches the case in onActivityResult that
     * restarts this screen.
     */
    private void openMainActivity() {
        if(prefs.getBoolean("isNeedCreateMonitoringRules", false)){
            setDefaultMonitoringSettings();
        }
        saveRememberMe();
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        Bundle bundle = new Bundle();
        int mode = prefs.getInt("mode", 0);
        bundle.putInt("mode", mode);
        i.putExtras(bundle);
        startActivityForResult(i, 1);
        showLoading(false);
        finish();
    }

    /**
     * Requests only the permissions still missing, in one batch with request code 1; nothing is
     * asked when all are already granted.
     */
    private void requestPermissions() {
        List<String> ungrantedPermissions = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permission);
            }
        }

        if (!ungrantedPermissions.isEmpty()) {
            String[] permissions = ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 15 dp at density 1.5 gives 22.5
     * + 0.5 = 23 px, and at density 2.0 gives 30.5, truncated to 30.
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Same rule as the login button: enabled only when both new and confirm lengths are non-zero.
     */
    private void updateChangePasswordButton() {
        if (newPasswordLength == 0 || confirmPasswordLength == 0) {
            changePasswordButtonLayout.setEnabled(false);
            changePasswordButtonLayout.setAlpha(0.5f);
        } else {
            changePasswordButtonLayout.setEnabled(true);
            changePasswordButtonLayout.setAlpha(1.0f);
        }
    }

    /**
     * Decides which entry fields the remembered account still needs. In demo sign-out mode the
     * backup keys stand for the real account, otherwise the live keys do; a non-empty stored value
     * hides its field, and a stored gender triggers the photo load. The reset link, settings icon
     * and accountOptions are then derived from the two field visibilities.
     */
    private void updateAccountView(){

        // No stored gender means no profile was saved, so the placeholder is shown first and may
        // be replaced by the branches below.
        if (prefs.getString("gender", "").equalsIgnoreCase("")) {
            // set default photo
            userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));
        }

        if (prefs.getBoolean("isdemosignout", false)) {
            if(prefs.getString("password_backup","").equalsIgnoreCase("")){
                passwordLayout.setVisibility(View.VISIBLE);
            }else{
                passwordLayout.setVisibility(View.GONE);
            }

            if(prefs.getString("username_backup","").equalsIgnoreCase("")){
                loginNameLayout.setVisibility(View.VISIBLE);
            }else{
                loginNameLayout.setVisibility(View.GONE);
            }

            String gender = prefs.getString("gender_backup", "");

            if(prefs.getString("gender_backup", "").equalsIgnoreCase("")){
                userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));
                photoProgress.setVisibility(View.GONE);
            }else{
                loadProfilePhoto(gender);
            }
        } else {
            if(prefs.getString("password","").equalsIgnoreCase("")){
                passwordLayout.setVisibility(View.VISIBLE);
            }else{
                passwordLayout.setVisibility(View.GONE);
            }

            if(prefs.getString("username","").equalsIgnoreCase("")){
                loginNameLayout.setVisibility(View.VISIBLE);
            }else{
                loginNameLayout.setVisibility(View.GONE);
            }

            String gender = prefs.getString("gender", "");

            if(prefs.getString("gender","").equalsIgnoreCase("")){
                userPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_nophoto));
                photoProgress.setVisibility(View.GONE);
            }else{
                loadProfilePhoto(gender);
            }
        }

        savedNameText.setText(prefs.getString("fullnamemain",""));
        savedNameText.setVisibility(View.VISIBLE);
        forgetPasswordLayout.setVisibility(View.GONE);

        // The reset link is only offered while a password still has to be typed.
        if(passwordLayout.getVisibility() == View.VISIBLE){
            forgetPasswordLayout.setVisibility(View.VISIBLE);
        }else{
            forgetPasswordLayout.setVisibility(View.GONE);
        }

        // Both fields visible means no remembered account, so the name label and the settings icon
        // are hidden; with either field hidden the settings icon appears.
        if(loginNameLayout.getVisibility() == View.VISIBLE && passwordLayout.getVisibility() == View.VISIBLE) {
            settingsIcon.setVisibility(View.GONE);
            savedNameText.setVisibility(View.GONE);
            userPhoto.setImageResource(R.drawable.default_nophoto);
        }else{
            settingsIcon.setVisibility(View.VISIBLE);
        }

        LinearLayout button = (LinearLayout) findViewById(R.id.button);
        if(loginNameLayout.getVisibility() == View.GONE && passwordLayout.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.GONE);
            button.setPadding(0,dpToPx(15),0,dpToPx(5));
        }else{
            bottomLayout.setVisibility(View.GONE);
            button.setPadding(0,dpToPx(15),0,dpToPx(5));
        }

        // Both fields hidden gives two actions, remove password then remove account; only the name
        // hidden gives just remove account. Other combinations leave accountOptions as it was.
        if(loginNameLayout.getVisibility() == View.GONE && passwordLayout.getVisibility() == View.GONE){
            accountOptions = new String[]{ removePasswordMsg, removeAccountMsg };
        }else if(loginNameLayout.getVisibility() == View.GONE && passwordLayout.getVisibility() == View.VISIBLE){
            accountOptions = new String[]{ removeAccountMsg };
        }
    }

    /**
     * First step of every sign-in, including demo starts: fetches migration state and version
     * limits with an empty body. Migration 1 offers an optional move while isMigratelater is unset
     * (either choice sets it), 2 opens MigrationActivity and closes this screen, and anything else
     * goes to checkAppVersion. Both buttons are re-enabled on reply and on error because the click
     * handlers disabled them.
     */
    private void submitLogin(){
        showLoading(true);
        if (isNetworkAvailable()) {

            apiClient.sendRequest("", "User/GetAppVersion", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    showLoading(false);
                    demoStartLayout.setEnabled(true);
                    demoStartLayout.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);

                    try {
                        JSONObject reply = new JSONObject(responseServer);

                        // optInt makes a missing key act as 0, the plain continue-to-login case.
                        int migrationState = reply.optInt("migration", 0);

                        if (migrationState == 1) {

                            boolean isMigrateLater = prefs.getBoolean("isMigratelater", false);

                            if (!isMigrateLater) {
                                dialogHelper.showOptionalUpdateDialog(migrationOptionalTitle,
                                        migrationOptionalMsg, ClockingRemarkDialog.TYPE_MIGRATION,
                                        new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                        // migrate now
                                        prefs.edit().putBoolean("isMigratelater", true).apply();
                                        // checkAppVersion runs before the other app is opened, so
                                        // this screen keeps going with its own login while the
                                        // user is sent away.
                                        checkAppVersion(reply);
                                        // open the office app, or its store page when it is not installed
                                        PackageManager PM = getPackageManager();
                                        // Launches the other app when installed;
                                        // getLaunchIntentForPackage returns null otherwise, and
                                        // the store listing is opened instead.
                                        // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                                        Intent newIntent = PM.getLaunchIntentForPackage("com.timetec.office");
                                        if (newIntent == null) {
                                            newIntent = new Intent(Intent.ACTION_VIEW);
                                            newIntent.setData(Uri
                                                    .parse("market://details?id=com.timetec.office"));
                                        }
                                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(newIntent);
                                    }
                                    @Override
                                    public void onCancel2() {
                                        // migrate later
                                        dialogHelper.dismiss();
                                        prefs.edit().putBoolean("isMigratelater", true).apply();
                                        checkAppVersion(reply);
                                    }
                                });
                            } else {
                                // allow user to login
                                checkAppVersion(reply);
                            }

                        } else if (migrationState == 2) {

                            // must migrate
                            Intent intent = new Intent(LoginActivity.this, MigrationActivity.class);
                            startActivity(intent);

                            finish();
                        } else {
                            // allow user to login
                            checkAppVersion(reply);
                        }

                    } catch (JSONException e) {
                        // A reply that fails to parse leaves the buttons enabled and shows no
                        // dialog, since the indicator was already hidden above.
                        e.getLocalizedMessage();
                    }
                }

                @Override
                public void onCancel(){
                    showLoading(false);
                }

                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    demoStartLayout.setEnabled(true);
                    demoStartLayout.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                    handleError(errorMessage, "User/GetAppVersion");
                }
            });

        }else{
            // No network: nothing is sent, and the buttons are re-enabled only when the user
            // confirms the message.
            showLoading(false);
            dialogHelper.showMessage(loginErrorMsg, noInternetMsg, ClockingRemarkDialog.TYPE_KEY,
                    new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                    demoStartLayout.setEnabled(true);
                    demoStartLayout.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                }
            });
        }
    }

    /**
     * First half of mobile-ID pairing: asks the server to issue an OTP for this device. resendFlag
     * tells the server and the reply handler whether this is a resend; a first request opens the
     * OTP dialog, a resend only restarts the countdown in the dialog already open. All OTP fields
     * are cleared first so a code from an earlier request cannot match.
     */
    private void requestChangeMobileId(){
        otpPrefix = "";
        otpCharacters = "";
        otpValue = "";
        remainingTime = 0;
        otpExpiry = null;
        otpNow = null;

        JSONObject json1 = new JSONObject();

        showLoading(true);

        try {
            json1.put("Username", usernameInput.getText().toString());
            json1.put("MD5Password", md5Password());
            json1.put("NewMobileId", mobileId);
            json1.put("Resend", resendFlag);
            String json = json1.toString();

            apiClient.sendRequest(json, "UserV2/RequestChangeNewMobileId", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {

                    showLoading(false);
                    try {
                        JSONObject reply = new JSONObject(responseServer);
                        Boolean isSuccess = reply.getBoolean("IsSuccess");
                        if (isSuccess) {

                            // The current time is formatted as UTC wall-clock text and then parsed
                            // with the same default-zone format used for the expiry, so the
                            // comparison treats the expiry text as a UTC wall-clock time.
                            final TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
                            final Calendar calendar = Calendar.getInstance(utcTimeZone);
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            final SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf2.setTimeZone(utcTimeZone);

                            otpCharacters = reply.getString("Characters");
                            // Example: a RemainingTime of 120 becomes 120000 ms for the countdown.
                            remainingTime = reply.getInt("RemainingTime")*1000;

                            // The expected entry is the shown prefix, a hyphen and the OTP, so
                            // prefix "AB" with OTP "1234" gives "AB-1234"; the submit handler
                            // builds the same shape from the user's digits.
                            otpValue = otpCharacters + "-" + reply.getString("OTP");

                            otpExpiry = sdf.parse(reply.getString("ExpiryDateTime"));
                            otpNow = sdf.parse(sdf2.format(calendar.getTime()));

                            if(!resendFlag){
                                dialogHelper.showOtpDialog(otpCharacters, remainingTime, new ClockingRemarkDialog.CountdownListener() {
                                    @Override
                                    public void onHintCancel() {
                                        // Resend re-enters this method with resendFlag set, so its
                                        // success branch only restarts the countdown instead of
                                        // opening a second dialog.
                                        resendFlag = true;
                                        requestChangeMobileId();
                                    }
                                    @Override
                                    public void onHintSubmit(String otpInput, TextView textView) {
                                        messageView = textView;
                                        otpPrefix = otpCharacters + "-" + otpInput;

                                        // The check runs 300 ms later on the main looper; the
                                        // current time is read again there so a code submitted
                                        // after expiry is refused.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    otpNow = sdf.parse(sdf2.format(new Date()));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if(otpPrefix.equals(otpValue)) {
                                                    // Date.compareTo returns -1, 0 or 1, so any time up
                                                    // to and including the expiry passes; expiry
                                                    // 10:05:00 with now 10:04:59 gives -1 and the code
                                                    // is accepted.
                                                    if(otpNow.compareTo(otpExpiry) != 1) {
                                                        messageView.setVisibility(View.INVISIBLE);
                                                        messageView.setText("");
                                                        pairingCode = otpPrefix;
                                                        changeMobileId();
                                                    }else{
                                                        dialogHelper.resetInputs();
                                                        messageView.setVisibility(View.VISIBLE);
                                                        messageView.setText(pairingExpiredMsg);
                                                    }

                                                }else{
                                                    dialogHelper.resetInputs();
                                                    messageView.setVisibility(View.VISIBLE);
                                                    messageView.setText(incorrectPairingMsg);
                                                }
                                            }
                                        }, 300);
                                    }
                                    @Override
                                    public void onHintDismiss() {
                                        // Closing the dialog clears the flag so the next request
                                        // opens a fresh dialog.
                                        resendFlag = false;
                                    }
                                });
                            }else{
                                // The flag is cleared after the resend reply so a later request
                                // counts as a first one unless the user asks to resend again.
                                resendFlag = false;
                                dialogHelper.showCountdown(otpCharacters, remainingTime);
                            }
                        }else{
                            resendFlag = false;
                            // Both an empty message and the literal text "null" are skipped
                            // without a dialog; getString throws when the key is missing, and that
                            // exception goes to handleError.
                            if(!reply.getString("ErrorMessage").equals("") && !reply.getString("ErrorMessage").equals("null")){
                                dialogHelper.showMessage(errorTitle,reply.getString("ErrorMessage"),
                                        ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialogHelper.dismiss();
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        handleError(e.toString(), "UserV2/RequestChangeNewMobileId");
                        e.printStackTrace();
                    } catch (ParseException e){
                        handleError(e.toString(), "UserV2/RequestChangeNewMobileId");
                        e.printStackTrace();
                    }
                }
                @Override
                public void onCancel(){
                    showLoading(false);
                }
                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    handleError(errorMessage, "UserV2/RequestChangeNewMobileId");
                }
            });

        } catch (JSONException e) {
            showLoading(false);
            e.printStackTrace();
        }
    }

    private void updateForgotButton() {
        if (forgotEmailLength == 0 || forgotCodeLength == 0) {
            resetPasswordButtonLayout.setEnabled(false);
            resetPasswordButtonLayout.setAlpha(0.5f);
        } else {
            resetPasswordButtonLayout.setEnabled(true);
            resetPasswordButtonLayout.setAlpha(1.0f);
        }
    }

    /**
     * Returns the MD5 of the password to send. Demo logins and a visible password field hash what
     * was typed; a hidden field means the remembered password in preferences is used. A stored
     * value whose length is not 32, the length of an MD5 hex string, is taken as plain text,
     * hashed and written back first, so a stored "demo" of length 4 is replaced by its hash.
     */
    private String md5Password(){
        String md5pwd = "";

        if (prefs.getBoolean("isdemo", false)) {
            passwordInput.getText().toString();
            md5pwd = passwordEncryptor.md5(passwordInput.getText().toString());
        } else {

            if(passwordLayout.getVisibility() == View.VISIBLE){
                md5pwd = passwordEncryptor.md5(passwordInput.getText().toString());
            }else{
                if(prefs.getString("password","").length()!=32){
                    prefs.edit().putString("password",passwordEncryptor.md5(prefs.getString("password",""))).apply();
                }
                md5pwd = prefs.getString("password","");
            }

        }
        return md5pwd;
    }

    /**
     * Exposes the permission list so other screens can check the same set.
     */
    public static String[] getPermissions() {
        return requiredPermissions;
    }

    /**
     * Loads the admin's system role after clock-in status. A divisionRight list that is empty, or
     * holds only ID "0", means no division limits and goes to loadUserRights. Otherwise the
     * divisions are stored as JSON with isfulldivisionright, issystemrole and systemroleid before
     * loadUserRights is started. Function rights from the same reply are parsed only when
     * isFullModuleRight is false.
     */
    private void loadSystemRole(){
        showLoading(true);

        JSONObject json1 = new JSONObject();
        String md5pwd = md5Password();
        try{
            json1.put("Username", prefs.getString("username", ""));
            json1.put("MD5Password", md5pwd);
            json1.put("MobileId", mobileId);
            json1.put("Version", prefs.getString("appversion", ""));

            String json = json1.toString();
            apiClient.sendRequest(json, "SystemRoleV2/GetSystemRole", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {

                    saveRememberMe();

                    try {
                        JSONObject rightsResponse = new JSONObject(responseServer);

                        JSONArray obj_array = rightsResponse.getJSONArray("divisionRight");

                        divisionRights = new ArrayList<>();

                        for (int i = 0; i < obj_array.length(); i++) {
                            JSONObject jsonObj = obj_array.getJSONObject(i);

                            if(obj_array.length() == 1 && (jsonObj.getString("ID").equalsIgnoreCase("0"))){
                                loadUserRights();
                            }else{
                                KeyValuePair2 keyValue = new KeyValuePair2();
                                keyValue.key = jsonObj.getString("ID");
                                jsonObj.getString("Division");
                                keyValue.value = jsonObj.getString("ChildDivision");
                                // Drops the first and last characters: "[5,7]" of length 5 keeps
                                // characters 1 to 3 and becomes "5,7".
                                keyValue.value = keyValue.value.substring(1,keyValue.value.length()-1);

                                divisionRights.add(keyValue);
                            }
                        }

                        // The single "0" entry was already handled inside the loop, so only a
                        // truly empty list needs this call.
                        if(obj_array.length() == 0){
                            loadUserRights();
                        }

                        if(divisionRights.size()>0){
                            Gson jsonHelper = new Gson();
                            prefsEditor.putString("listsystemrole", jsonHelper.toJson(divisionRights)).apply();
                            prefsEditor.putBoolean("isfulldivisionright", rightsResponse.getBoolean("isFullDivisionRight")).apply();
                            prefsEditor.putBoolean("issystemrole", true).apply();
                            prefsEditor.putString("systemroleid", rightsResponse.getString("systemRoleID")).apply();

                            loadUserRights();
                        }

                        if(!rightsResponse.getBoolean("isFullModuleRight")){

                            JSONArray obj_array1 = rightsResponse.getJSONArray("functionRight");

                            functionRights = new ArrayList<>();

                            for (int i = 0; i < obj_array1.length(); i++) {
                                JSONObject jsonObj = obj_array1.getJSONObject(i);

                                ResultHolder resultHolder = new ResultHolder();
                                resultHolder.code = jsonObj.getInt("ModuleDetailID");
                                resultHolder.message = jsonObj.getString("Name");

                                // isAllow 0 marks the module as denied; any other number allows
                                // it.
                                if(jsonObj.getInt("isAllow")==0){
                                    resultHolder.success = false;
                                }else{
                                    resultHolder.success = true;
                                }

                                functionRights.add(resultHolder);
                            }

                            // Function rights are saved only when at least one entry came back,
                            // together with the module-right flag read from the same reply.
                            if(functionRights.size()>0){
                                Gson jsonHelper = new Gson();
                                prefsEditor.putString("listfunctionright", jsonHelper.toJson(functionRights)).apply();
                                prefsEditor.putBoolean("isfullmoduleright", rightsResponse.getBoolean("isFullModuleRight")).apply();
                                prefsEditor.putBoolean("isfunctionright", true).apply();
                            }
                        }
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }
                @Override
                public void onCancel(){
                    showLoading(false);
                }
                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    handleError(errorMessage, "SystemRoleV2/GetSystemRole");
                }
            });

        }catch(JSONException e){
            e.getLocalizedMessage();
        }

    }

    /**
     * Loads notification and approval rights, then opens the main screen. The reply array carries
     * notificationRight in element 0 and AllUserRights in element 1. An empty notification list
     * turns attendance notifications off, otherwise Enable is read from the entry at index 1.
     * isallowapproval follows the IsAllowApproval row, compared without case to "true"; when rows
     * exist but none has that type, the earlier stored value stays.
     */
    private void loadUserRights() {
        showLoading(true);

        JSONObject json1 = new JSONObject();
        String md5pwd = md5Password();

        try {
            json1.put("Username", prefs.getString("username", ""));
            json1.put("MD5Password", md5pwd);
            // systemroleid is the value loadSystemRole stored, or "0" as reset by
            // handleLoginResponse for users without a system role.
            json1.put("SystemRoleId", prefs.getString("systemroleid", ""));

            String json = json1.toString();
            apiClient.sendRequest(json, "UserV2/GetUserRights", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    saveRememberMe();
                    try {
                        JSONArray obj_array1 = new JSONArray(responseServer);
                        JSONArray obj_array2 = obj_array1.getJSONObject(0).getJSONArray("notificationRight");

                        if (obj_array2.length() == 0) {
                            prefsEditor.putInt("isattnenable", 0).apply();
                        } else {
                            JSONObject jsonObj = obj_array2.getJSONObject(1);

                            prefsEditor.putInt("isattnenable", jsonObj.getInt("Enable")).apply();
                        }

                        JSONArray obj_array3 = obj_array1.getJSONObject(1).getJSONArray("AllUserRights");

                        if (obj_array3.length() == 0) {
                            prefsEditor.putBoolean("isallowapproval", false).apply();
                        } else {
                            for (int i = 0; i < obj_array3.length(); i++) {
                                JSONObject jsonObj = obj_array3.getJSONObject(i);

                                if (jsonObj.getString("Type Of Rights").equalsIgnoreCase("IsAllowApproval")) {
                                    if (jsonObj.getString("Value").equalsIgnoreCase("true")) {
                                        prefsEditor.putBoolean("isallowapproval", true).apply();
                                    } else {
                                        prefsEditor.putBoolean("isallowapproval", false).apply();
                                    }
                                }
                            }
                        }

                        // openMainActivity starts the main screen and finishes this one, ending
                        // the login chain.
                        openMainActivity();
                        showLoading(false);

                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }
                @Override
                public void onCancel(){
                    showLoading(false);
                }
                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    handleError(errorMessage, "UserV2/GetUserRights");
                }
            });

        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Shows the same timeout dialog for every failure and chooses the retry from the endpoint name
     * passed as flag: forgot password, version check, OTP request, pairing and monitoring rules
     * each repeat their own call, and every other endpoint falls through to the last branch.
     */
    private void handleError(String errorMessage, String flag) {
        if (flag.equalsIgnoreCase("User/ForgotPassword")) {
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    forgotPassword();
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (flag.equalsIgnoreCase("User/GetAppVersion")) {
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    submitLogin();
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (flag.equalsIgnoreCase("UserV2/RequestChangeNewMobileId")) {
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    requestChangeMobileId();
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if (flag.equalsIgnoreCase("UserV2/ChangeNewMobileId")) {
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    changeMobileId();
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else if(flag.equalsIgnoreCase("NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting")){
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    setDefaultMonitoringSettings();
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        } else {
            dialogHelper.showErrorDialog(timeoutTitle, timeoutMsg, new ClockingRemarkDialog.ChoiceListener() {
                @Override
                public void onPositive() {
                    dialogHelper.dismiss();
                    // Unless isdemoreset is true, demoReturn is forced on, so the retry clicks the
                    // demo start button, which then skips the account backup; only with
                    // isdemoreset true is the plain login repeated.
                    if(!prefs.getBoolean("isdemoreset", false)){
                        demoReturn = true;
                    }

                    if(demoReturn){
                        demoStartLayout.performClick();
                    }else{
                        attemptLogin();
                    }
                }
                @Override
                public void onCancel2() {
                    dialogHelper.dismiss();
                }
            });
        }
    }

    /**
     * Copies each localized text into its field, preferring the downloaded translation and
     * otherwise the bundled resource; checkitout is read but kept only in a local.
     */
    private void loadStrings() {
        fieldCheckMsg = langPrefs.getString("textfield_check", getResources().getString(R.string.textfield_check));
        String checkitout = langPrefs.getString("checkitout",
                getResources().getString(R.string.checkitout));
        migrationOptionalTitle = langPrefs.getString("title_migration_optional",
                getResources().getString(R.string.titlemigrationoptional));
        migrationOptionalMsg = langPrefs.getString("msg_migration_optional",
                getResources().getString(R.string.msgmigrationoptional));
        chooseAppTitle = langPrefs.getString("chooseapp",
                getResources().getString(R.string.chooseapp));
        errorTitle = langPrefs.getString("error",
                getResources().getString(R.string.error));
        loginErrorMsg = langPrefs.getString("login_error",
                getResources().getString(R.string.login_error));
        wrongUserMsg = langPrefs.getString("wronguser",
                getResources().getString(R.string.wronguser));
        noLoginPermissionTitle = langPrefs.getString("nologinpermission",
                getResources().getString(R.string.nologinpermission));
        signInTitle = langPrefs.getString("signin",
                getResources().getString(R.string.btn_login));
        timeoutTitle = langPrefs.getString("titletimeout",
                getResources().getString(R.string.titletimeout));
        pairingExpiredMsg = langPrefs.getString("msg_pairing_code_expired",
                getResources().getString(R.string.msg_pairing_code_expired));
        incorrectPairingMsg = langPrefs.getString("msg_incorrect_pairing_code",
                getResources().getString(R.string.msg_incorrect_pairing_code));
        gcmNotSupportedMsg = langPrefs.getString("msgnotsupportgcm",
                getResources().getString(R.string.msgnotsupportgcm));
        updateAskMsg = langPrefs.getString("access11update_ask",
                getResources().getString(R.string.access11update_Ask));
        deactivatedMsg = langPrefs.getString("msg_account_deactivated",
                getResources().getString(R.string.msgAccountDeactivated));
        expiredMsg = langPrefs.getString("msg_account_expired",
                getResources().getString(R.string.msgAccountExpired));
        authFailMsg = langPrefs.getString("authentication_fail",
                getResources().getString(R.string.authentication_fail));
        blankReturnMsg = langPrefs.getString("blankreturn_error",
                getResources().getString(R.string.blankreturn_error));
        noLoginPermissionMsg = langPrefs.getString("nologinpermission_error",
                getResources().getString(R.string.nologinpermission_error));
        timeoutMsg = langPrefs.getString("msgtimeout",
                getResources().getString(R.string.msgtimeout));
        removePasswordMsg = langPrefs.getString("removepassword",
                getResources().getString(R.string.removepassword));
        removeAccountMsg = langPrefs.getString("removeaccount",
                getResources().getString(R.string.removeaccount));
        noInternetMsg = langPrefs.getString("conn_nointernet_error",
                getResources().getString(R.string.conn_nointernet_error));
        access9Msg = langPrefs.getString("access9_ask",
                getResources().getString(R.string.access9_ask));
        access10Msg = langPrefs.getString("access10_ask",
                getResources().getString(R.string.access10_ask));
        access11Msg = langPrefs.getString("access11_ask",
                getResources().getString(R.string.access11_ask));
        updateAvailableTitle = langPrefs.getString("updateAvailable",
                getResources().getString(R.string.updateAvailable));
        newVersionTitle = langPrefs.getString("newVersionAvailable",
                getResources().getString(R.string.newVersionAvailable));
        newVersionMsg = langPrefs.getString("newVersionAvailableMsg",
                getResources().getString(R.string.newVersionAvailableMsg));
        checkOutUpdateMsg = langPrefs.getString("checkOutNewUpdateMsg",
                getResources().getString(R.string.checkOutNewUpdateMsg));
        viewOnlyMsg = langPrefs.getString("viewonly",
                getResources().getString(R.string.viewonly));
        updateButtonText = langPrefs.getString("update",
                getResources().getString(R.string.update));
    }

    /**
     * Prepares what the login request sends: server host by build flag, push token, a seven-digit
     * mobile ID, app and OS versions, and the local database. It also starts the push service and
     * zeroes the message counters.
     */
    private void initDeviceIdentity() {

        if (GlobalFlags.useProductionServer) {
            prefs.edit().putString("CloudServer", "mobile.cloud.example").commit();
        } else {
            prefs.edit().putString("CloudServer", "mobiletest.cloud.example").commit();
        }

        // When the first token read is empty, it is read again only if Google Play services are
        // available; otherwise an error explains that push is unsupported, and the login later
        // sends the stored token, which may be empty.
        pushId = firebaseAuth.getPushToken(this);

        if (pushId != null && !pushId.equalsIgnoreCase("")) {
            prefs.edit().putString("pushid", pushId).apply();
        } else {
            if (checkPlayServices()) {
                pushId = firebaseAuth.getPushToken(this);
                prefs.edit().putString("pushid", pushId).apply();
            } else {
                errorTitle = langPrefs.getString("error", getResources().getString(R.string.error));
                gcmNotSupportedMsg = langPrefs.getString("msgnotsupportgcm",
                        getResources().getString(R.string.msgnotsupportgcm));

                dialogHelper.showMessage(errorTitle, gcmNotSupportedMsg,
                        ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                    }
                });
            }
        }

        mobileId = prefs.getString("mobileid", "");

        prefs.edit().putBoolean("isrelogin", true).commit();

        // The ID is derived only when none is stored, so it stays the same on every later launch.
        if (mobileId.isEmpty()) {

            mobileId = String.valueOf(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

            // Keeps only the digits of ANDROID_ID: "9a3f0b17c2d4e5f6" gives "930172456". An ID
            // with no digits becomes "0".
            mobileId = mobileId.replaceAll("[^\\d]", "");
            if (mobileId.isEmpty()) mobileId = "0"; // an id without digits

            // Long.parseLong drops leading zeros before the length test. "930172456" has nine
            // digits and is cut to "9301724"; "00001234" has eight characters but parses to
            // "1234", so it takes the padding branch instead.
            if(mobileId.length() > 7 && String.valueOf(Long.parseLong(mobileId)).length() > 7){
                mobileId = String.valueOf(Long.parseLong(mobileId)).substring(0, 7);
            }else{
                // Shorter numbers are padded with 1, 2, 3 and so on up to seven digits: "1234"
                // becomes "1234123", "12" becomes "1212345", and "0" becomes "0123456".
                String number = String.valueOf(Long.parseLong(mobileId));
                int repeat = 7 - number.length();
                String additionals = "";
                for (int idx = 0; idx < repeat; ++idx) {
                    additionals += String.valueOf(idx + 1);
                }
                number+=additionals;
                mobileId = number;
            }
            prefs.edit().putString("mobileid", mobileId).commit();
        }

        try {
            // versionName is stored because loadSystemRole sends the stored value rather than the
            // field.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            prefs.edit().putString("appversion", appVersion).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
        }

        osVersion = Build.VERSION.RELEASE;
        phoneModel = Build.MODEL;
        mobileType = "Android";

        dbHelper = new AppDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();

        startPushService();

        // Every start of this screen resets the stored message number and the shared notification
        // counter to 0.
        prefs.edit().putInt("msgno", 0).commit();
        String.valueOf(prefs.getInt("msgno", 0));

        NotificationCounter.getInstance(getApplicationContext()).setCount(0);
    }

    /**
     * Looks up every view, wires its listener, then applies localized texts. It needs prefs,
     * langPrefs, dialogHelper and passwordEncryptor from onCreate, and it creates apiClient, which
     * every later request uses.
     */
    private void bindViews() {
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        demoLayout = (RelativeLayout) findViewById(R.id.rl_demo);
        demoContentLayout = (LinearLayout) findViewById(R.id.ll_demo);
        demoStartLayout = (LinearLayout) findViewById(R.id.v_demo_start);
        forgetPasswordStep = (LinearLayout) findViewById(R.id.ll_forgetpassword);
        RelativeLayout emailSentRoot = (RelativeLayout) findViewById(R.id.rl_emailsent);
        emailSentLayout = (LinearLayout) findViewById(R.id.ll_emailsent);
        emailSentContinueLayout = (LinearLayout) findViewById(R.id.v_emailsent_continue);
        changePasswordLayout = (LinearLayout) findViewById(R.id.ll_changepassword);

        usernameInput = (EditText) findViewById(R.id.et_login_username);
        usernameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        usernameInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        usernameInput.setFilters(new InputFilter[] { ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only input counts as empty, while non-blank input records its full
                // length including spaces; only zero versus non-zero matters to updateLoginButton.
                if (usernameInput.getText().toString().trim().length() > 0) {
                    usernameLength = s.length();
                } else {
                    usernameLength = 0;
                }

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput = (EditText) findViewById(R.id.et_login_password);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (passwordInput.getText().toString().trim().length() > 0) {
                    passwordLength = s.length();
                } else {
                    passwordLength = 0;
                }

                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rememberCheckBox = (CheckBox) findViewById(R.id.cb_login_remember);

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual sign-in always leaves demo mode; the button stays disabled until a
                // reply, error or dialog re-enables it, which blocks a second request while one is
                // running.
                prefs.edit().putBoolean("isdemo", false).apply();
                loginButton.setEnabled(false);
                loginButton.setAlpha(0.5f);
                submitLogin();
            }
        });
        // Runs once at bind time so the button starts disabled when the fields begin empty.
        updateLoginButton();

        demoButton = (Button) findViewById(R.id.btn_demo);
        demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLayout.setVisibility(View.GONE);
                demoContentLayout.setVisibility(View.VISIBLE);
            }
        });

        demoCloseIcon = (ImageView) findViewById(R.id.iv_demo_close);
        demoCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test server is chosen only by demo start or the logo toggle, so finding it
                // here means demo mode is being left: production server back, connector rebuilt,
                // remember checked, and the backed-up account put back in the fields.
                if(prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")){
                    prefs.edit().putBoolean("isdemo", false).apply();
                    prefs.edit().putString("CloudServer", "mobile.cloud.example").apply();
                    resetNetworkClient();
                    rememberCheckBox.setChecked(true);
                    usernameInput.setText(prefs.getString("username_backup", ""));
                    passwordInput.setText(prefs.getString("password_backup", ""));
                }

                demoContentLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        demoTitleText = (TextView) findViewById(R.id.tv_demo_title);
        demoDesc1Text = (TextView) findViewById(R.id.tv_demo_desc1);
        demoDesc2Text = (TextView) findViewById(R.id.tv_demo_desc2);
        demoStartText = (TextView) findViewById(R.id.tv_demo_start);

        // Starts a demo login. The real account is copied to the backup keys only on a first
        // attempt (a retry sets demoReturn) and only for fields that are hidden because they are
        // remembered. The demo credentials then replace the stored username and hashed password,
        // and the normal submitLogin chain runs with them.
        demoStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoStartLayout.setEnabled(false);
                demoStartLayout.setAlpha(0.5f);
                prefs.edit().putBoolean("isdemo", true).apply();
                prefs.edit().putBoolean("isdemoreset", false).apply();
                prefs.edit().putString("CloudServer", "mobiletest.cloud.example").apply();
                // The connector is rebuilt right after the server preference changes, the same
                // pairing used wherever CloudServer is switched.
                resetNetworkClient();

                if (!demoReturn) {
                    // copy real account, store it in prefs
                    prefs.edit().putBoolean("isuserbackup", true).apply();
                    if(loginNameLayout.getVisibility() == View.GONE){
                        prefs.edit().putString("username_backup",
                                usernameInput.getText().toString()).apply();
                    }
                    if(passwordLayout.getVisibility() == View.GONE){
                        prefs.edit().putString("password_backup", passwordInput.getText().toString()).apply();
                    }
                    prefs.edit().putString("gender_backup", prefs.getString("gender",""))
                            .apply();
                } else {
                    demoReturn = false;
                }

                rememberCheckBox.setChecked(false);
                usernameInput.setText("demo.user@demo.example");
                passwordInput.setText("demo");
                prefs.edit().putString("username", usernameInput.getText().toString())
                        .apply();
                prefs.edit().putString("password",
                        passwordEncryptor.md5(passwordInput.getText().toString())).apply();

                submitLogin();

                demoLayout.setBackgroundColor(Color.parseColor("#66000000"));
            }
        });

        resetPasswordButtonLayout = (LinearLayout) findViewById(R.id.ll_btnresetpassword);

        forgotPasswordText = (TextView) findViewById(R.id.tv_forgotpassword);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotEmailInput.setText("");
                forgotCodeInput.setText("");
                refreshVerificationCode();
                errorMessageText.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                forgetPasswordStep.setVisibility(View.VISIBLE);
            }
        });

        forgetPasswordClose = (ImageView) findViewById(R.id.iv_forgetpassword_close);
        forgetPasswordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPasswordStep.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        forgetPasswordTitleText = (TextView) findViewById(R.id.tv_forgetpassword_title);

        forgotEmailInput = (EditText) findViewById(R.id.et_forgot_pw_email);
        forgotEmailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        forgotEmailInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        forgotEmailInput.setText("");
        forgotEmailInput.setFilters(new InputFilter[] { ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER });
        forgotEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (forgotEmailInput.getText().toString().trim().length() > 0) {
                    forgotEmailLength = s.length();
                } else {
                    forgotEmailLength = 0;
                }

                updateForgotButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        forgotCodeInput = (EditText) findViewById(R.id.et_forgot_pw_code);
        forgotCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        forgotCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        forgotCodeInput.setText("");
        forgotCodeInput.setFilters(new InputFilter[] { ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER });
        forgotCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (forgotCodeInput.getText().toString().trim().length() > 0) {
                    forgotCodeLength = s.length();
                } else {
                    forgotCodeLength = 0;
                }

                updateForgotButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        forgotCodeText = (TextView) findViewById(R.id.tv_forgot_pw_code);

        reloadCodeIcon = (ImageView) findViewById(R.id.ibtn_forgot_pw_reload);

        refreshVerificationCode();

        reloadCodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerificationCode();
            }
        });

        resetPasswordText = (TextView) findViewById(R.id.tv_reset_password);

        errorMessageText = (TextView) findViewById(R.id.tv_errormsg);

        resetPasswordButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compared without case, so "aB3xY9" typed as "AB3XY9" passes; a wrong code shows
                // an error and draws a new code so the same guess cannot be repeated against it.
                if (forgotCodeInput.getText().toString().equalsIgnoreCase(forgotCodeText.getText()
                        .toString())) {
                    forgotPassword();
                } else {
                    errorMessageText.setText(langPrefs.getString("msg_verificationcodefailed",
                            getResources().getString(R.string.verificationcodenotmatch)));
                    errorMessageText.setVisibility(View.VISIBLE);
                    refreshVerificationCode();
                }
            }
        });

        // Runs once so the reset button starts disabled with empty inputs.
        updateForgotButton();

        emailSentClose = (ImageView) findViewById(R.id.iv_emailsent_close);
        emailSentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailSentLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        emailSentDescText = (TextView) findViewById(R.id.tv_emailsent_desc1);

        emailSentContinueText = (TextView) findViewById(R.id.tv_emailsent_continue);
        emailSentContinueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailSentLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        changePasswordButtonLayout = (LinearLayout) findViewById(R.id.ll_btnchangepassword);

        changePasswordTitleText = (TextView) findViewById(R.id.tv_changepassword_title);
        changePasswordTitleText.setText(langPrefs.getString("changepw",
                getResources().getString(R.string.changepw)));

        changePasswordContentText = (TextView) findViewById(R.id.tv_changepassword_content);
        changePasswordContentText.setText(langPrefs.getString("msg_changepwdesc",
                getResources().getString(R.string.msg_changepwdesc)));

        changePasswordClose = (ImageView) findViewById(R.id.iv_changepassword_close);
        changePasswordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");
                changePasswordErrorText.setVisibility(View.GONE);
            }
        });

        changePasswordContentText = (TextView) findViewById(R.id.tv_changepassword_content);

        newPasswordInput = (EditText) findViewById(R.id.et_change_pw);
        newPasswordInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPasswordInput.setHint(langPrefs.getString("newpw",
                getResources().getString(R.string.newpw)));
        newPasswordInput.setTypeface(Typeface.DEFAULT);
        newPasswordInput.setText("");
        newPasswordInput.setFilters(new InputFilter[] { ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER });
        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (newPasswordInput.getText().toString().trim().length() > 0) {
                    newPasswordLength = s.length();
                } else {
                    newPasswordLength = 0;
                }

                updateChangePasswordButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_pw);
        confirmPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordInput.setHint(langPrefs.getString("confirmpw",
                getResources().getString(R.string.confirmpw)));
        confirmPasswordInput.setTypeface(Typeface.DEFAULT);
        confirmPasswordInput.setText("");
        confirmPasswordInput.setFilters(new InputFilter[] { ClockingRemarkDialog.NO_SPECIAL_CHARS_FILTER });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (confirmPasswordInput.getText().toString().trim().length() > 0) {
                    confirmPasswordLength = s.length();
                } else {
                    confirmPasswordLength = 0;
                }

                updateChangePasswordButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changePasswordErrorText = (TextView) findViewById(R.id.tv_changepw_errormsg);

        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setText(langPrefs.getString("confirm",
                getResources().getString(R.string.btn_confirm)));
        // The confirmation must match exactly, with case, before the strength rule of
        // isPasswordValid is applied; only then is the change request sent.
        changePasswordButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmPasswordInput.getText().toString().equals(newPasswordInput.getText()
                        .toString())) {

                    // The keyboard is hidden from both fields before the request so the result and
                    // any error text stay visible.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(confirmPasswordInput.getWindowToken(), 0);
                    inputManager.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);

                    if (isPasswordValid(newPasswordInput.getText().toString())) {
                        changePassword();
                    } else {
                        changePasswordErrorText.setText(langPrefs.getString("msg_pwvalidation",
                                getResources().getString(R.string.msg_pwvalidation)));
                        changePasswordErrorText.setVisibility(View.VISIBLE);
                    }
                } else {
                    changePasswordErrorText.setText(
                            langPrefs.getString("msg_pwnotmatch",
                                    getResources().getString(R.string.msg_pwnotmatch)));
                    changePasswordErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        updateChangePasswordButton();

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi);
        apiClient = new ServerConnector(context, this);

        logoImage = (ImageView) findViewById(R.id.iv_main_logo);
        // A long press on the logo toggles between the test and production servers, but only while
        // no account is remembered (both fields visible); a red tint on the photo marks the test
        // server. Returning true consumes the long press.
        logoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(loginNameLayout.getVisibility() == View.VISIBLE && passwordLayout.getVisibility() == View.VISIBLE) {
                    if (prefs.getBoolean("isdemo", false)) {
                        userPhoto.clearColorFilter();

                        prefs.edit().putBoolean("isdemo", false).apply();
                        prefs.edit().putString("CloudServer", "mobile.cloud.example").apply();
                        resetNetworkClient();
                    } else {
                        userPhoto.setColorFilter(ContextCompat.getColor(context,
                                R.color.dashboard_red));

                        prefs.edit().putBoolean("isdemo", true).apply();
                        prefs.edit().putString("CloudServer", "mobiletest.cloud.example").apply();
                        resetNetworkClient();
                    }
                }
                return true;
            }
        });

        loginScroll = (ScrollView) findViewById(R.id.svLoginLayout);
        setLogoPadding();

        // account info
        settingsIcon = (ImageView) findViewById(R.id.ivSettings);

        signUpText = (TextView) findViewById(R.id.tv_signup);
        signUpText.setText(langPrefs.getString("signup",
                getResources().getString(R.string.signup)));

        // photo view
        savedNameText = (TextView) findViewById(R.id.tvSavedName);
        loginNameLayout = (CustomTextInputLayout) findViewById(R.id.tilLoginName);
        loginNameLayout.setHint(langPrefs.getString("username",
                        getResources().getString(R.string.hint_username)));
        passwordLayout = (CustomTextInputLayout) findViewById(R.id.tilLoginPassword);
        passwordLayout.setHint(langPrefs.getString("password",
                        getResources().getString(R.string.hint_password)));
        forgetPasswordLayout = (LinearLayout) findViewById(R.id.llForgetPassword);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);
        userPhoto = (ImageView) findViewById(R.id.nav_userphoto);
        userPhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the photo signs in with the remembered account, but only when both the
                // stored username and password are non-empty.
                if(!prefs.getString("username", "").equalsIgnoreCase("")
                        && !prefs.getString("password", "").equalsIgnoreCase("")){
                    loginButton.performClick();
                }
            }
        });
        photoProgress = (ProgressBar) findViewById(R.id.userphoto_pb);
        photoProgress.setVisibility(View.VISIBLE);

        // Called after all account views are bound, since it reads and changes their visibility.
        updateAccountView();

        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(freeTrialUrl);
                shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(Intent.createChooser(shareIntent, chooseAppTitle));
            }
        });

        // Builds the account options dialog from accountOptions each time the icon is tapped, so
        // it reflects the latest updateAccountView.
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {

                View parentView = LayoutInflater.from(LoginActivity.this)
                        .inflate(R.layout.custom_alert_dialog_listview, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        parentView.getContext());

                final ListView listView = (ListView) parentView
                        .findViewById(R.id.customListView);

                parentView.findViewById(R.id.rlHeader).setVisibility(View.GONE);

                builder.setView(parentView);

                final ArrayList<String> list = new ArrayList<String>(Arrays.asList(accountOptions));

                final AlertItemAdapter adapter = new AlertItemAdapter(parentView.getContext(),
                        0, list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With two entries, position 0 forgets only the password and position 1
                        // forgets the whole account; with one entry, position 0 forgets the whole
                        // account. Live and backup keys are both cleared so leaving demo mode
                        // cannot bring the values back, and updateAccountView then recomputes
                        // fields and options.
                        if(accountOptions.length == 2){
                            if(position == 0){
                                prefs.edit().putString("password", "").apply();
                                prefs.edit().putString("password_backup", "").apply();
                                passwordLayout.setVisibility(View.VISIBLE);
                                forgetPasswordLayout.setVisibility(View.VISIBLE);
                                passwordInput.setText("");
                                updateAccountView();
                            }else{
                                prefs.edit().putString("username", "").apply();
                                prefs.edit().putString("username_backup", "").apply();
                                prefs.edit().putString("password", "").apply();
                                prefs.edit().putString("password_backup", "").apply();
                                prefs.edit().putString("photourlmain", "").apply();
                                prefs.edit().putString("fullnamemain", "").apply();
                                prefs.edit().putString("gender", "").apply();
                                prefs.edit().putString("gender_backup", "").apply();
                                prefs.edit().putString("fullnamemain", "").apply();
                                photoUrl = "";
                                savedNameText.setVisibility(View.GONE);
                                loginNameLayout.setVisibility(View.VISIBLE);
                                passwordLayout.setVisibility(View.VISIBLE);
                                forgetPasswordLayout.setVisibility(View.VISIBLE);
                                usernameInput.setText("");
                                passwordInput.setText("");
                                updateAccountView();
                            }
                        }else{
                            if(position == 0){
                                prefs.edit().putString("username", "").apply();
                                prefs.edit().putString("username_backup", "").apply();
                                prefs.edit().putString("password", "").apply();
                                prefs.edit().putString("password_backup", "").apply();
                                prefs.edit().putString("photourlmain", "").apply();
                                prefs.edit().putString("fullnamemain", "").apply();
                                prefs.edit().putString("gender", "").apply();
                                prefs.edit().putString("gender_backup", "").apply();
                                prefs.edit().putString("fullnamemain", "").apply();
                                photoUrl = "";
                                savedNameText.setVisibility(View.GONE);
                                loginNameLayout.setVisibility(View.VISIBLE);
                                passwordLayout.setVisibility(View.VISIBLE);
                                forgetPasswordLayout.setVisibility(View.VISIBLE);
                                usernameInput.setText("");
                                passwordInput.setText("");
                                updateAccountView();
                            }
                        }
                        optionsDialog.dismiss();
                    }
                });

                optionsDialog = builder.create();
                optionsDialog.show();
                optionsDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
                // The dialog width is 90% of the screen width in pixels: a 1080 px wide screen
                // gives 972 px.
                double width = Resources.getSystem().getDisplayMetrics().widthPixels;
                double maxHeight = width * 0.9;
                optionsDialog.getWindow().setLayout((int)maxHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // Installed after loginScroll, loginLayout and bottomLayout are bound, since the listener
        // uses them.
        observeKeyboardLayout();

        String language = prefs.getString("language", "en");

        String start;
        // For Arabic and Persian the left-arrow entity follows the text with a trailing space;
        // other languages get a space and a right arrow. FROM_HTML_MODE_LEGACY exists only from
        // Android 7, so older versions use the one-argument call.
        if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            start = langPrefs.getString("start", getResources().getString(R.string.start)) + "&larr; ";
        }else{
            start = langPrefs.getString("start", getResources().getString(R.string.start)) + " &rarr;";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            demoStartText.setText(Html.fromHtml(start, Html.FROM_HTML_MODE_LEGACY));
        } else {
            demoStartText.setText(Html.fromHtml(start));
        }

        loginButton.setText(langPrefs.getString("signin",
                getResources().getString(R.string.btn_login)));
        demoButton.setText(langPrefs.getString("demo",
                getResources().getString(R.string.demo)));

        demoTitleText.setText(langPrefs.getString("demo",
                getResources().getString(R.string.demo)));
        demoDesc1Text.setText(langPrefs.getString("msg_demodesc1",
                getResources().getString(R.string.msg_demodesc1)));
        demoDesc2Text.setText(langPrefs.getString("msg_demodesc2",
                getResources().getString(R.string.msg_demodesc2)));

        forgotPasswordText.setText(langPrefs.getString("forgotpwd",
                getResources().getString(R.string.forgotpassword)));
        forgetPasswordTitleText.setText(langPrefs.getString("forgotpwd",
                getResources().getString(R.string.forgotpassword)));
        forgotEmailInput.setHint(langPrefs.getString("emailaddress",
                getResources().getString(R.string.emailaddress)));
        forgotCodeInput.setHint(langPrefs.getString("verificationcode",
                getResources().getString(R.string.verificationcode)));
        resetPasswordText.setText(langPrefs.getString("resetpwd",
                getResources().getString(R.string.resetpassword)));

        emailSentDescText.setText(langPrefs.getString("msg_resetpwdsuccess",
                getResources().getString(R.string.msgemailsentdesc)));

        String step1;
        if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            step1 = langPrefs.getString("continue", getResources().getString(R.string.Continue)) + "&larr; ";
        }else{
            step1 = langPrefs.getString("continue", getResources().getString(R.string.Continue)) + " &rarr;";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            emailSentContinueText.setText(Html.fromHtml(step1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            emailSentContinueText.setText(Html.fromHtml(step1));
        }
    }

    /**
     * Fallback photo loader used when storage permission is missing: downloads the URL off the UI
     * thread and decodes it; any failure yields null, which leaves the placeholder showing but
     * still hides the progress bar.
     */
    private class PhotoLoadTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = (InputStream) new URL(args[0]).getContent();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in finally whether the download or decode succeeded, and a
                // failing close is ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            photoProgress.setVisibility(View.GONE);
            if (image != null) {
                userPhoto.setImageBitmap(image);
            }
        }
    }

    /**
     * Starts MyMessagingService only when findRunningService does not find it among the running
     * services.
     */
    private void startPushService() {
        // start the push service when it is not running yet
        if (findRunningService(this, MyMessagingService.class.getName()) == null) {
            startService(new Intent(this, MyMessagingService.class));
        }
    }

    /**
     * Posts the credentials once the version check allows it. It refreshes the stored versionName,
     * hides the keyboard, refuses empty fields (not trimmed, so spaces pass), checks connectivity,
     * and builds the body from md5Password, the details gathered by initDeviceIdentity and the
     * remember choice as SendNotificationStatus. loginWithServer mode 0 sends it as a normal
     * sign-in.
     */
    private void attemptLogin() {
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            prefs.edit().putString("appversion", appVersion).apply();
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
        }

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(usernameInput.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

        if(usernameInput.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty()){
            dialogHelper.showMessage(loginErrorMsg, fieldCheckMsg, ClockingRemarkDialog.TYPE_KEY,
                    new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                }
            });
            return;
        }

        // check if connected to network
        if (!isNetworkAvailable()) {
            dialogHelper.showMessage(loginErrorMsg, noInternetMsg, ClockingRemarkDialog.TYPE_KEY,
                    new ClockingRemarkDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    dialogHelper.dismiss();
                    demoStartLayout.setEnabled(true);
                    demoStartLayout.setAlpha(1.0f);
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1.0f);
                }
            });
        } else {
            showLoading(true);

            if (rememberCheckBox.isChecked()) {
                sendNotification = true;
            } else {
                sendNotification = false;
            }

            // Read from preferences because initDeviceIdentity stores the token there, including
            // after its second read.
            pushId = prefs.getString("pushid", "");

            JSONObject json1 = new JSONObject();
            String md5pwd = md5Password();

            try {
                json1.put("Username", usernameInput.getText().toString());
                json1.put("MD5Password", md5pwd);
                json1.put("MobileId", mobileId);
                json1.put("MobileType", mobileType);
                json1.put("PushId", pushId);
                json1.put("SendNotificationStatus", sendNotification);
                json1.put("MobileOSVersion", osVersion);
                json1.put("AppVersion", appVersion);
                json1.put("PhoneModel", phoneModel);

                String json = json1.toString();

                passwordInput.getText().toString();

                loginWithServer(json, 0);

                // Clears the carousel's cached icons and restores its position from preferences
                // right after the request starts, so the next screen rebuilds them for this
                // account.
                CarouselFragment.clockingIcons = null;
                CarouselFragment.restoreClockingPosition(prefs);

            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Fetches company day types and the last clock-in after a login is accepted, then calls
     * navigateAfterLogin on every reply or error; only a cancel or a body that cannot be built
     * stops the chain. Day-type lists and the unread flag are stored, and the clock-in record is
     * reconciled with the stored one.
     */
    public void fetchClockingStatus(){
        showLoading(true);

        JSONObject json1 = new JSONObject();
        String md5pwd = md5Password();
        try {
            json1.put("Username", prefs.getString("username", ""));
            json1.put("MD5Password", md5pwd);
            json1.put("AppVersion", appVersion);

            String json = json1.toString();
            apiClient.sendRequest(json,"ClockingV2/GetClocking", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    showLoading(false);
                    try {
                        JSONObject jsonServer = new JSONObject(responseServer);

                        // CompanyDayType arrives as JSON text, so it is parsed a second time to
                        // reach its four fields.
                        String companyDayType = jsonServer.getString("CompanyDayType");

                        JSONObject objTmp = new JSONObject(companyDayType);

                        String workday = objTmp.getString("Workday");
                        prefs.edit().putString("company_workday", workday).apply();

                        String restday = objTmp.getString("Restday");
                        prefs.edit().putString("company_restday", restday).apply();

                        String holiday = objTmp.getString("Holiday");
                        prefs.edit().putString("company_holiday", holiday).apply();

                        String offday = objTmp.getString("Offday");
                        prefs.edit().putString("company_offday", offday).apply();

                        prefs.edit().putBoolean("unreadstatus", jsonServer.getBoolean("NotUnreadStatus"))
                                .apply();

                        JSONArray dtLastClockIn = jsonServer.getJSONArray("dtLastClockIn");

                        if (dtLastClockIn != null && dtLastClockIn.length() > 0) {
                            JSONObject lastClockIn = dtLastClockIn.getJSONObject(0);
                            clockInDate = lastClockIn.getString("ClockInDate");
                            clockInTime = lastClockIn.getString("ClockInTime");
                            clockInWorkCode = lastClockIn.getString("ClockInWorkCode");
                            clockInAddress = lastClockIn.getString("ClockInAddress");
                            clockInRemark = lastClockIn.getString("ClockInRemark");
                            clockInType = lastClockIn.getString("ClockInType");
                            clockInTerminalDesc = lastClockIn.getString("ClockInTerminalDesc");
                            clockInCheckType = lastClockIn.getString("ClockInCheckType");
                            clockInAdminUid = lastClockIn.getString("ClockInAdminUID");
                            checkpointName = lastClockIn.getString("CheckpointName");

                            // "null" on either side leaves nothing to compare, so the server
                            // record is saved. When reached through completeLogin,
                            // handleLoginResponse has already committed "null" as clockindate, so
                            // this branch is the one taken.
                            if(clockInDate.equalsIgnoreCase("null") || prefs.getString("clockindate","").equalsIgnoreCase("null")) {
                                saveClockInRecord(false);
                            }else{

                                try{
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                    // Both sides are parsed to minute precision; a stored record
                                    // strictly later than the server's wins and is copied into the
                                    // fields without being rewritten. Stored 08:30 against server
                                    // 08:15 on the same day gives 1 and keeps the stored record;
                                    // equal times save the server's.
                                    Date dateCheck = sdf.parse(prefs.getString("clockindate","")+" "+prefs.getString("clockintime", ""));
                                    Date dateIn = sdf.parse(clockInDate+" "+clockInTime);

                                    int compare = dateCheck.compareTo(dateIn);

                                    if(compare > 0){
                                        clockInDate = prefs.getString("clockindate", "");
                                        clockInTime = prefs.getString("clockintime","");
                                        clockInWorkCode = prefs.getString("clockinworkcode","");
                                        clockInAddress = prefs.getString("clockinaddress", "");
                                        clockInRemark = prefs.getString("clockinremark", "");
                                        clockInType = prefs.getString("clockintype", "");
                                        clockInTerminalDesc = prefs.getString("clockinterminaldesc", "");
                                        clockInCheckType = prefs.getString("clockinchecktype", "");
                                        clockInAdminUid = prefs.getString("clockinadminUID","");
                                        checkpointName = prefs.getString("clockincpname","");
                                    }else{
                                        saveClockInRecord(false);
                                    }
                                }
                                catch (ParseException e){
                                    // A parse failure leaves the server values in the fields but
                                    // saves nothing.
                                    e.getLocalizedMessage();
                                }
                            }

                            navigateAfterLogin();
                        } else {
                            // No clock-in on the server: marks the first clocking and writes the
                            // empty record whose date is "null".
                            prefsEditor.putBoolean("isfirstclocking", true).apply();
                            saveClockInRecord(true);
                            navigateAfterLogin();
                        }
                    } catch (JSONException e) {
                        // A reply of the wrong shape still moves on to the rights step, so
                        // clock-in data is not required to sign in.
                        navigateAfterLogin();
                    }
                }
                @Override
                public void onCancel(){
                    showLoading(false);
                }
                @Override
                public void onError(String errorMessage) {
                    showLoading(false);
                    navigateAfterLogin();
                }
            });
        }catch(JSONException e){
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS; for problems the user can
     * resolve it also shows the platform's error dialog with request code 9000 before returning
     * false.
     */
    public boolean checkPlayServices() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            }
            return false;
        }

        return true;
    }

    /**
     * Sets every FAQ flag to false; onCreate calls this on each start of the login screen.
     */
    public void resetFaqSettings() {
        prefs.edit().putBoolean("FAQ1", false).apply();
        prefs.edit().putBoolean("FAQ2", false).apply();
        prefs.edit().putBoolean("FAQ3", false).apply();
        prefs.edit().putBoolean("FAQ4", false).apply();
        prefs.edit().putBoolean("FAQ5", false).apply();
        prefs.edit().putBoolean("FAQ6", false).apply();

        prefs.edit().putBoolean("FAQClocking", false).apply();
        prefs.edit().putBoolean("FAQAttendance", false).apply();
        prefs.edit().putBoolean("FAQApproval", false).apply();
        prefs.edit().putBoolean("FAQNotification", false).apply();
        prefs.edit().putBoolean("FAQSettings", false).apply();
    }

    /**
     * Asks the server to create default monitoring rules using the stored username and the stored
     * password hash. A reply with IsSuccess false is retried once, guarded by monitoringRetried; a
     * bad reply, a cancel or an error goes to handleError, whose dialog offers to call this again.
     */
    public void setDefaultMonitoringSettings() {
        JSONObject json1 = new JSONObject();
        try {
            json1.put("Username", prefs.getString("username", ""));
            json1.put("MD5Password", prefs.getString("password", ""));
            String json = json1.toString();
            apiClient.sendRequest(json, "NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting",
                    new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String responseServer) {
                    try {
                        JSONObject reply = new JSONObject(responseServer);

                        if(!reply.getBoolean("IsSuccess")){
                            if(!monitoringRetried){
                                monitoringRetried = true;
                                setDefaultMonitoringSettings();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleError("", "NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting");
                    }
                }
                @Override
                public void onCancel(){
                    handleError("", "NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting");
                }
                @Override
                public void onError(String errorMessage) {
                    handleError("", "NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting");
                }
            });
        }catch(JSONException e){
            e.printStackTrace();
            handleError("", "NotificationV2/ClockingMonitoring/SetDefaultClockingMonitoringSetting");
        }
    }

    /**
     * On each touch-down outside the focused text field, focus is cleared and the keyboard hidden;
     * the event is always passed on, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

    /**
     * Replaces the connector; called after every change of the CloudServer preference.
     */
    private void resetNetworkClient() {
        apiClient = new ServerConnector(context, this);
    }

    /**
     * Defaults for a first sign-in: settings stored as the strings "true" or "false" and date "1",
     * plus firstlogin false so later launches skip both these defaults and the permission request.
     * commit and apply share one editor, so each commit also writes the puts still pending before
     * it.
     */
    private void saveDefaultClockingPrefs(){
        prefsEditor.putBoolean("isfirstclocking", false).apply();
        prefsEditor.putBoolean("firstlogin", false)
                .commit();
        prefsEditor.putString("camera", "false")
                .commit();
        prefsEditor.putString("sound", "false")
                .commit();
        prefsEditor.putString("clockingtype", "true")
                .commit();
        prefsEditor.putString("workcode", "false")
                .commit();
        prefsEditor.putString("authentication", "false")
                .commit();
        prefsEditor.putString("location", "false")
                .apply();
        prefsEditor.putString("date", "1")
                .apply();
        String notification = prefs.getString("notification", "true");
    }

    /**
     * reset true writes a "null" date and empty fields, the state fetchClockingStatus treats as no
     * record; false stores the ten current fields. Each branch flushes its puts with a single
     * apply.
     */
    private void saveClockInRecord(Boolean reset){
        if(reset){
            prefsEditor.putString("clockindate","null");
            prefsEditor.putString("clockintime","");
            prefsEditor.putString("clockinworkcode","");
            prefsEditor.putString("clockinaddress", "");
            prefsEditor.putString("clockinremark", "");
            prefsEditor.putString("clockintype", "");
            prefsEditor.putString("clockinterminaldesc", "");
            prefsEditor.putString("clockinchecktype", "");
            prefsEditor.putString("clockinadminUID","");
            prefsEditor.putString("clockincpname","");
            prefsEditor.apply();
        }else {
            prefsEditor.putString("clockindate", clockInDate);
            prefsEditor.putString("clockintime", clockInTime);
            prefsEditor.putString("clockinworkcode", clockInWorkCode);
            prefsEditor.putString("clockinaddress", clockInAddress);
            prefsEditor.putString("clockinremark", clockInRemark);
            prefsEditor.putString("clockintype", clockInType);
            prefsEditor.putString("clockinterminaldesc", clockInTerminalDesc);
            prefsEditor.putString("clockinchecktype", clockInCheckType);
            prefsEditor.putString("clockinadminUID", clockInAdminUid);
            prefsEditor.putString("clockincpname", checkpointName);
            prefsEditor.apply();
        }
    }

    /**
     * Persists the signed-in account. Default clocking settings are written only on a first login,
     * and the username and main photo URL are saved. The stored password, the previous login flag,
     * the local user row and a translation reload follow.
     */
    private void saveLoginSession(){

        if (firstLogin) {
            saveDefaultClockingPrefs();
        }

        prefsEditor.putBoolean("ischeck_remove", false)
                .apply();
        prefsEditor.putString("username", usernameInput.getText().toString())
                .commit();
        prefsEditor.putString("photourlmain", photoUrl).apply();
        // A typed password or a demo login is stored as its MD5; a hidden field means the text
        // already holds the stored hash from preferences, so it is stored unchanged.
        if (passwordLayout.getVisibility() == View.VISIBLE || prefs.getBoolean("isdemo", false)) {
            prefsEditor.putString("password",
                    passwordEncryptor.md5(passwordInput.getText().toString())).apply();
        } else {
            // use store md5 pwd
            prefsEditor.putString("password", passwordInput.getText().toString()).apply();
        }
        // Copies isloggedin, which handleLoginResponse has just set true, or false for a shared
        // login.
        prefsEditor.putBoolean("hasloggedin", prefs.getBoolean("isloggedin", false)).commit();
        prefsEditor.putString("notification", "true").commit();

        // The local user row receives the username, the MD5 of the password field text, the stored
        // user ID and full name through LocationInfo's setters and is saved by dbHelper.
        LocationInfo u = new LocationInfo();
        u.setCity(usernameInput.getText().toString());
        u.setRegion(passwordEncryptor.md5(passwordInput.getText().toString()));
        u.setSite(prefs.getString("userid", ""));
        u.setDepartment(prefs.getString("fullname", ""));
        dbHelper.saveUser(db, u);

        // Reloads translations so they follow the language just stored from the reply.
        initProgressHandler();
    }

    /**
     * Infers the soft keyboard from height changes of the content view: a drop of more than 100 px
     * counts as shown and any growth as closed; the first layout only records the height.
     */
    private void observeKeyboardLayout() {
        // Listen for keyboard layout
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private int mLastHeight = 0;

                    @Override
                    public void onGlobalLayout() {
                        int mCurHeight = rootView.getHeight();
                        if (mLastHeight != 0) {
                            // Example: the height falls from 1800 to 1100, a 700 px drop, so the
                            // scroll moves down 700 and the header and bottom bar are hidden while
                            // the layout weights give the login block more room.
                            if (mLastHeight - mCurHeight > 100) {
                                // keyboard is shown
                                final int keySongValue = mLastHeight - mCurHeight;
                                loginScroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginScroll.scrollTo(0, keySongValue);
                                    }
                                });
                                findViewById(R.id.rlHeader).setVisibility(View.GONE);

                                bottomLayout.setVisibility(View.GONE);

                                // code to change focused layout
                                LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) loginLayout
                                        .getLayoutParams();
                                temp.weight = 2;
                                loginLayout.setLayoutParams(temp);

                                View contentLayout = findViewById(R.id.rlContent);
                                View buttonBarLayout = findViewById(R.id.ll_button);

                                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                                contentParams.weight = 1.36f;
                                contentLayout.setLayoutParams(contentParams);

                                LinearLayout.LayoutParams buttonBarParams = (LinearLayout.LayoutParams) buttonBarLayout.getLayoutParams();
                                buttonBarParams.weight = 0.29f;
                                buttonBarLayout.setLayoutParams(buttonBarParams);

                                LinearLayout button = (LinearLayout) findViewById(R.id.button);
                                button.setPadding(0,0,0,dpToPx(5));

                            } else if (mLastHeight < mCurHeight) {
                                // keyboard is closed
                                final int keySongValue = mLastHeight - mCurHeight;
                                loginScroll.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginScroll.scrollTo(0, keySongValue);
                                    }
                                });
                                findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);

                                LinearLayout button = (LinearLayout) findViewById(R.id.button);
                                if(loginNameLayout.getVisibility() == View.GONE && passwordLayout.getVisibility() == View.GONE) {
                                    bottomLayout.setVisibility(View.GONE);
                                    button.setPadding(0,dpToPx(15),0,dpToPx(5));
                                }else{
                                    bottomLayout.setVisibility(View.GONE);
                                    button.setPadding(0,dpToPx(15),0,dpToPx(5));
                                }

                                // code to change focused layout
                                LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) loginLayout
                                        .getLayoutParams();
                                temp.weight = 1.55f;
                                loginLayout.setLayoutParams(temp);

                                View contentLayout = findViewById(R.id.rlContent);
                                View buttonBarLayout = findViewById(R.id.ll_button);

                                LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                                contentParams.weight = 1.26f;
                                contentLayout.setLayoutParams(contentParams);

                                LinearLayout.LayoutParams buttonBarParams = (LinearLayout.LayoutParams) buttonBarLayout.getLayoutParams();
                                buttonBarParams.weight = 0.29f;
                                buttonBarLayout.setLayoutParams(buttonBarParams);
                            }
                        }
                        // The height is recorded after every pass so each change is measured from
                        // the previous layout.
                        mLastHeight = mCurHeight;
                    }
                });
    }

    /**
     * Changes both the visibility and the indicator's show or hide state so the animation matches.
     */
    private void showLoading(boolean state) {
        if (state) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Sends a login body to one of two endpoints: mode 1 registers the device's mobile ID, mode 2
     * signs in as a shared-device user, and anything else is a normal sign-in; isSharedLogin
     * records mode 2 for handleLoginResponse. A reply asking for a password change is parked in
     * loginResponse while the change step is shown, except for rights 2, 9, 10, 11, 100 and 101,
     * which go straight to handleLoginResponse.
     */
    private void loginWithServer(String json, int mode){
        showLoading(true);

        String api;
        if(mode == 1){
            api = "UserV2/setMobileID";
            isSharedLogin = false;
        }else if(mode == 2){
            api = "UserV2/GetLoginInfo";
            isSharedLogin = true;
        }else{
            api = "UserV2/GetLoginInfo";
            isSharedLogin = false;
        }

        // The endpoint is copied into a final local so the error callback can pass it to
        // handleError; neither login endpoint has its own branch there, so both get the default
        // retry.
        final String ApiTemp = api;

        apiClient.sendRequest(json, api, new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String responseServer) {
                try {
                    JSONArray obj_array = new JSONArray(responseServer);

                    // An empty array means the server returned no account data; the user is told
                    // and the buttons come back when the message is confirmed.
                    if (obj_array.length() == 0) {
                        showLoading(false);
                        dialogHelper.showMessage(loginErrorMsg, blankReturnMsg, ClockingRemarkDialog.TYPE_KEY,
                                new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });

                    } else {
                        JSONObject jsonObj = obj_array.getJSONObject(0);

                        boolean needChangePassword = jsonObj.getBoolean("NeedChangePassword");

                        int rightAccess = Integer.parseInt(jsonObj.getString("rightAccess"));

                        if (rightAccess != 2 && rightAccess != 9 && rightAccess != 10 &&
                                rightAccess != 11 && rightAccess != 100 && rightAccess != 101) {

                            if(needChangePassword){
                                changePasswordLayout.setVisibility(View.VISIBLE);
                                loginLayout.setVisibility(View.GONE);
                                showLoading(false);
                                loginResponse = responseServer;
                            }else {
                                handleLoginResponse(responseServer);
                            }

                        } else {
                            handleLoginResponse(responseServer);
                        }
                    }
                } catch (JSONException e) {
                    showLoading(false);
                    e.getLocalizedMessage();
                }
            }

            @Override
            public void onCancel(){
                showLoading(false);
            }

            @Override
            public void onError(String errorMessage) {
                showLoading(false);
                handleError(errorMessage, ApiTemp);
            }
        });
    }

    /**
     * Applies a login reply. It stores profile, company and display settings from element 0, then
     * classifies rightAccess: accepted rights call completeLogin (mode 1 normal, 2 shared),
     * refusals show a message and re-enable the buttons, and 9, 10 and 11 ask the user before
     * calling loginWithServer again. The display settings after the branches are written for every
     * reply that gets that far.
     */
    public void handleLoginResponse(String responseServer){

        // Resets role state before the reply is read, so a user without a system role goes on with
        // systemroleid "0".
        prefsEditor.putBoolean("firstHMSCoreCheck", true).apply();
        prefsEditor.putString("systemroleid", "0").apply();
        prefsEditor.putInt("lastclockingposition", 2).apply();
        String photourl_ori = "";
        prefsEditor.putString("lastSystemRoleDate", "").apply();

        try {
            JSONArray obj_array = new JSONArray(responseServer);

            if (obj_array.length() == 0) {
                showLoading(false);
                dialogHelper.showMessage(loginErrorMsg, blankReturnMsg, ClockingRemarkDialog.TYPE_KEY,
                        new ClockingRemarkDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        dialogHelper.dismiss();
                        demoStartLayout.setEnabled(true);
                        demoStartLayout.setAlpha(1.0f);
                        loginButton.setEnabled(true);
                        loginButton.setAlpha(1.0f);
                    }
                });
                return;
            }

            JSONObject jsonObj = obj_array.getJSONObject(0);

            // languages without a translation fall back to English
            String language = "en";
            String fullLanguage = "en";

            if(jsonObj.has("languageCode")){
                fullLanguage = jsonObj.getString("languageCode");

                if (fullLanguage != null && !fullLanguage.isEmpty() && !fullLanguage.equalsIgnoreCase("English")) {
                    if (fullLanguage.equalsIgnoreCase("Spain")) {
                        language = "es";
                    } else if (fullLanguage.equalsIgnoreCase("Indonesian")) {
                        language = "id";
                    } else if (fullLanguage.equalsIgnoreCase("Malay")) {
                        language = "my";
                    } else if (fullLanguage.equalsIgnoreCase("SimplifiedChinese")) {
                        language = "chs";
                    } else if (fullLanguage.equalsIgnoreCase("TraditionalChinese")) {
                        language = "cht";
                    } else if (fullLanguage.equalsIgnoreCase("Thai")) {
                        language = "th";
                    } else if (fullLanguage.equalsIgnoreCase("Arabic")) {
                        language = "ar";
                    } else if (fullLanguage.equalsIgnoreCase("Vietnamese")) {
                        language = "vn";
                    } else if(fullLanguage.equalsIgnoreCase("German")){
                        language = "de";
                    } else if(fullLanguage.equalsIgnoreCase("Portuguese")){
                        language = "pt";
                    } else if(fullLanguage.equalsIgnoreCase("Hindi")){
                        language = "in";
                    } else if(fullLanguage.equalsIgnoreCase("Japanese")){
                        language = "jpn";
                    } else if(fullLanguage.equalsIgnoreCase("Turkish")){
                        language = "trk";
                    } else if(fullLanguage.equalsIgnoreCase("French")){
                        language = "fr";
                    } else if(fullLanguage.equalsIgnoreCase("Italian")){
                        language = "it";
                    } else if(fullLanguage.equalsIgnoreCase("Russian")){
                        language = "rus";
                    } else if(fullLanguage.equalsIgnoreCase("Persian")){
                        language = "fa";
                    } else if(fullLanguage.equalsIgnoreCase("Bengali")){
                        language = "ben";
                    } else if(fullLanguage.equalsIgnoreCase("Bulgarian")){
                        language = "bul";
                    } else if(fullLanguage.equalsIgnoreCase("Dutch")){
                        language = "dut";
                    } else if(fullLanguage.equalsIgnoreCase("Korean")){
                        language = "kor";
                    } else if(fullLanguage.equalsIgnoreCase("Kurdish (Kurmanji)")){
                        language = "kur";
                    } else if(fullLanguage.equalsIgnoreCase("Nepali")){
                        language = "nep";
                    }
                } else {
                    language = "en";
                }
            }

            prefsEditor.putString("fulllanguage", fullLanguage).commit();
            prefsEditor.putString("language", language).commit();
            prefsEditor.putString("companyuserid", jsonObj.getString("CompanyUserID")).commit();
            prefsEditor.putString("userid", jsonObj.getString("ID")).commit();

            // "0" in isNeedUpdateSafetyNet stops the login outside debug builds with the
            // rooted-device message, shown through a new ClockingRemarkDialog that replaces
            // dialogHelper. Other values are stored, except that a shared login always stores "1".
            if(jsonObj.getString("isNeedUpdateSafetyNet").equalsIgnoreCase("0")
                    && !GlobalFlags.debugBuild){
                dialogHelper = new ClockingRemarkDialog(this);
                dialogHelper.showMessage(langPrefs.getString("error", getResources().getString(R.string.error)),
                        langPrefs.getString("root_detected", getResources().getString(R.string.root_detected)),
                        ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }
                        });
                showLoading(false);
                return;
            }else{
                if(isSharedLogin){
                    prefsEditor.putString("isNeedUpdateSafetyNet", "1").apply();
                }else {
                    prefsEditor.putString("isNeedUpdateSafetyNet", jsonObj.getString("isNeedUpdateSafetyNet")).apply();
                }
            }

            if(jsonObj.has("IsDisplayEmployeeID")){
                prefsEditor.putBoolean("isDisplayEmployeeID", jsonObj.getBoolean("IsDisplayEmployeeID")).commit();
            }
            prefsEditor.putString("fullname", jsonObj.getString("Username")).commit();
            prefsEditor.putString("rightaccess", jsonObj.getString("rightAccess")).commit();
            prefsEditor.putBoolean("isloggedin", true).commit();

            /* check for null date */
            if(!jsonObj.getString("LocalDate").equalsIgnoreCase("null")
                    && !jsonObj.getString("LocalDate").isEmpty()
                    && !jsonObj.getString("LocalTime").equalsIgnoreCase("null")
                    && !jsonObj.getString("LocalTime").isEmpty()) {
                // get date
                String[] date = jsonObj.getString("LocalDate").split("-");
                String[] time = jsonObj.getString("LocalTime").split(":");

                prefsEditor.putString("cYear", date[0])
                        .commit();
                prefsEditor.putString("cMonth", date[1])
                        .commit();
                prefsEditor.putString("cDay", date[2])
                        .commit();
                prefsEditor.putString("cHour", time[0])
                        .commit();
                prefsEditor.putString("cMinute", time[1])
                        .commit();
                prefsEditor.putString("cSecond", time[2])
                        .commit();
                prefsEditor.putString("currentserverdatetime", jsonObj.getString("LocalDate") + " "
                        + jsonObj.getString("LocalTime")).commit();
            } else {
                prefsEditor.putString("cYear", "0").commit();
                prefsEditor.putString("cMonth", "0").commit();
                prefsEditor.putString("cDay", "0").commit();
                prefsEditor.putString("cHour", "0").commit();
                prefsEditor.putString("cMinute", "0").commit();
                prefsEditor.putString("cSecond", "0").commit();
            }

            // A timezone of "null" is stored as "0.00".
            prefsEditor.putString("timezone", jsonObj.getString("timezone").equalsIgnoreCase("null") ? "0.00" : jsonObj.getString("timezone")).commit();

            prefsEditor.putString("IsNewStructure", jsonObj.getString("IsNewStructure"))
                    .commit();
            prefsEditor.putString("DivisionID", jsonObj.getString("DivisionID"))
                    .commit();
            prefsEditor.putString("DivisionName", jsonObj.getString("DivisionName"))
                    .commit();
            prefsEditor.putString("scmode", jsonObj.getString("StaffContactViewType"))
                    .commit();
            if(jsonObj.has("IsTemperatureEnabled")){
                prefsEditor.putBoolean("isTemperatureEnabled", jsonObj.getBoolean("IsTemperatureEnabled"))
                        .commit();
            }else{
                prefsEditor.putBoolean("isTemperatureEnabled", false)
                        .commit();
            }
            if(jsonObj.has("IsNeedCreateMonitoringRules")){
                prefsEditor.putBoolean("isNeedCreateMonitoringRules", jsonObj.getBoolean("IsNeedCreateMonitoringRules"))
                        .apply();
            }else{
                prefsEditor.putBoolean("isNeedCreateMonitoringRules", false)
                        .apply();
            }
            if(jsonObj.has("UpdateMobileIDEnabled")){
                updateMobileIdEnabled = jsonObj.getBoolean("UpdateMobileIDEnabled");
            }else{
                updateMobileIdEnabled = false;
            }

            // "null" allowed divisions are stored as empty text so readers get no limit list.
            if(jsonObj.getString("AllowedDivisionIDs").equalsIgnoreCase("null")){
                prefsEditor.putString("StaffContactChildDivisionControl", "")
                        .commit();
            }else{
                prefsEditor.putString("StaffContactChildDivisionControl",
                        jsonObj.getString("AllowedDivisionIDs")).commit();
            }
            prefsEditor.putInt("maxsize",
                    jsonObj.getInt("maxsize")).commit();

            if (jsonObj.has("payCycle")) {
                prefsEditor.putString("payCycle",
                        jsonObj.getString("payCycle")).commit();
            } else {
                prefsEditor.putString("payCycle",
                        "1").commit();
            }
            if (jsonObj.has("weekOn")) {
                prefsEditor.putString("weekOn",
                        jsonObj.getString("weekOn")).commit();
            } else {
                prefsEditor.putString("weekOn",
                        "0").commit();
            }
            if (jsonObj.has("payStart")) {
                prefsEditor.putString("payStart",
                        jsonObj.getString("payStart")).commit();
            } else {
                prefsEditor.putString("payStart",
                        "").commit();
            }

            prefsEditor.putString("companyid", jsonObj.getString("CompanyID")).commit();
            prefsEditor.putString("companyuserid",
                    jsonObj.getString("CompanyUserID")).commit();
            prefsEditor.putString("checkpointgroupautono",
                    jsonObj.getString("CheckpointgroupAutoNo")).commit();

            // An empty Gender defaults to "Male", so the photo logic in updateAccountView always
            // finds a stored gender after a login.
            String gender;
            if (jsonObj.getString("Gender").isEmpty()) {
                gender = "Male";
            } else {
                gender = jsonObj.getString("Gender");
            }
            prefsEditor.putString("gender", gender).commit();
            prefsEditor.putString("companyname",
                    jsonObj.getString("CompanyName")).commit();
            // clockindate is reset to "null" so fetchClockingStatus saves the server's last
            // clock-in instead of an older stored one.
            prefsEditor.putString("clockindate", "null")
                    .commit();
            prefsEditor.putBoolean("workcodeselected", false)
                    .commit();
            prefsEditor.putBoolean("todayattn_tardiness", false)
                    .commit();
            prefsEditor.putString("valDivision","").apply();
            prefsEditor.putString("valAttnOverview","").apply();
            prefsEditor.putString("valDivision_flexi","").apply();
            prefsEditor.putString("valAttnOverview_flexi","").apply();
            prefsEditor.putBoolean("isTodayTardiness", true).apply();

            prefsEditor.putString("orgid", jsonObj.getString("OrganizationID")).apply();
            prefsEditor.putBoolean("enabledattnapproval", jsonObj.getBoolean("EnabledAttendanceApproval")).apply();
            prefsEditor.putString("attnapprovalstartdate", jsonObj.getString("AttendanceApprovalStartDate")).apply();
            prefsEditor.putBoolean("attnapprovaloption", jsonObj.getBoolean("AttendanceApprovalOption")).apply();
            prefsEditor.putBoolean("needchangepassword", jsonObj.getBoolean("NeedChangePassword")).apply();

            // Turning GPS location on also turns the older location setting off; the same override
            // is applied again after Geolocation is read at the end.
            if(jsonObj.getInt("IsEnableGPS") == 0){
                prefsEditor.putBoolean("gpslocation", false).apply();
            }else{
                prefsEditor.putBoolean("gpslocation", true).apply();
                prefsEditor.putString("location", "false").apply(); //prioritize gps location
            }

            if(jsonObj.getInt("IsEnableGPSClocking") == 0){
                prefsEditor.putBoolean("gpsclocking", false).apply();
            }else{
                prefsEditor.putBoolean("gpsclocking", true).apply();
            }

            prefsEditor.putString("commpanyphoto", jsonObj.getString("CompanyPhotoOriginal")).apply();

            if(jsonObj.getString("GPSlocationgroupAutoNo").equalsIgnoreCase("")){
                prefsEditor.putString("GPSlocationgroupAutoNo", "0").apply();
            }else{
                prefsEditor.putString("GPSlocationgroupAutoNo", jsonObj.getString("GPSlocationgroupAutoNo")).apply();
            }

            prefsEditor.putBoolean("isallowrequestoutofareaclocking", jsonObj.getBoolean("IsAllowOutOfAreaClocking")).apply();
            prefsEditor.putString("outofareasettingautono", jsonObj.getString("OutOfAreaSettingAutoNo")).apply();
            prefsEditor.putBoolean("isAllWorkingLocationOff", jsonObj.getBoolean("IsAllWorkingLocationOff")).apply();

            if(jsonObj.getInt("UserLeaveApp") == 0){
                prefsEditor.putBoolean("UserLeaveApp", false).apply();
            }else{
                prefsEditor.putBoolean("UserLeaveApp", true).apply();
            }

            if(jsonObj.getInt("UserAccessApp") == 0){
                prefsEditor.putBoolean("UserAccessApp", false).apply();
            }else{
                prefsEditor.putBoolean("UserAccessApp", true).apply();
            }

            if(jsonObj.getInt("UserPatrolApp") == 0){
                prefsEditor.putBoolean("UserPatrolApp", false).apply();
            }else{
                prefsEditor.putBoolean("UserPatrolApp", true).apply();
            }

            // Dashboard layout: for ShiftType other than 2, weekly and flexi give 3, flexi only 0,
            // weekly only 1, neither 1; for ShiftType 2, both give 2, flexi only 0, weekly only 1,
            // neither 0.
            if(jsonObj.getInt("ShiftType") != 2) {
                if(jsonObj.getBoolean("GotWeekly") && jsonObj.getBoolean("GotFlexi")){
                    prefsEditor.putInt("dashboardcontrol", 3).apply();
                }else if(!jsonObj.getBoolean("GotWeekly") && jsonObj.getBoolean("GotFlexi")){
                    prefsEditor.putInt("dashboardcontrol", 0).apply();
                }else if(jsonObj.getBoolean("GotWeekly") && !jsonObj.getBoolean("GotFlexi")){
                    prefsEditor.putInt("dashboardcontrol", 1).apply();
                }else{
                    prefsEditor.putInt("dashboardcontrol", 1).apply();
                }
            }else{
                if(jsonObj.getBoolean("GotWeekly") && jsonObj.getBoolean("GotFlexi")) {
                    prefsEditor.putInt("dashboardcontrol", 2).apply();
                }else if(!jsonObj.getBoolean("GotWeekly") && jsonObj.getBoolean("GotFlexi")){
                    prefsEditor.putInt("dashboardcontrol", 0).apply();
                }else if(jsonObj.getBoolean("GotWeekly") && !jsonObj.getBoolean("GotFlexi")){
                    prefsEditor.putInt("dashboardcontrol", 1).apply();
                }else{
                    prefsEditor.putInt("dashboardcontrol", 0).apply();
                }
            }

            int rightAccess = Integer.parseInt(jsonObj.getString("rightAccess"));

            // Rights 10, 11, 201 to 204, 500 and 521 to 524 mark a non-personal device; the test
            // runs only while isUserDevice is still true, so after one such reply this activity
            // stops updating isuserdevice.
            if (isUserDevice) {
                if (rightAccess == 10 || rightAccess == 11 || (rightAccess >= 201 && rightAccess <= 204) || rightAccess == 500 || (rightAccess >= 521 && rightAccess <= 524)) {
                    isUserDevice = false;
                    prefsEditor.putBoolean("isuserdevice", false).commit();
                } else{
                    prefsEditor.putBoolean("isuserdevice", true).commit();
                }
            }

            // Rights 201 to 204 and 521 to 524 mark a shared mobile; every other right clears that
            // flag.
            if (rightAccess == 201 || rightAccess == 202 || rightAccess == 203 || rightAccess == 204 || rightAccess == 521 ||
                    rightAccess == 522 || rightAccess == 523 || rightAccess == 524) {
                isUserDevice = false;
                prefsEditor.putBoolean("issharedmobile", true).commit();
            }else{
                prefsEditor.putBoolean("issharedmobile", false).commit();
            }

            // Admin access is granted for rights 1, 5, 100, 201, 202, 501, 502, 521 and 522;
            // navigateAfterLogin uses it to decide on the system-role request.
            if (rightAccess == 1 || rightAccess == 5 || rightAccess == 100 || rightAccess == 201 ||
                    rightAccess == 202 || rightAccess == 501 || rightAccess == 502 || rightAccess == 521 ||
                    rightAccess == 522){
                prefsEditor.putBoolean("adminaccess", true).commit();
            }else{
                prefsEditor.putBoolean("adminaccess", false).commit();
            }

            String adminRight = jsonObj.getString("rightAccess");

            // Shared sign-in: isloggedin is turned back off, and only rights 0 and 6 are accepted;
            // the user's branch, department, section, name and photo are stored before
            // completeLogin(2).
            if (isSharedLogin) {
                prefsEditor.putBoolean("isloggedin", false).commit();
                if (rightAccess == 0 || rightAccess == 6) {

                    if (jsonObj.has("BranchStatus")) {
                        prefsEditor.putString("branch", jsonObj.getString("BranchStatus")).commit();
                    }

                    if (jsonObj.has("DepartmentStatus")) {
                        prefsEditor.putString("department", jsonObj.getString("DepartmentStatus")).commit();
                    }

                    if (jsonObj.has("SectionStatus")) {
                        prefsEditor.putString("section", jsonObj.getString("SectionStatus")).commit();
                    }

                    // Outside demo mode the gender and name are also kept as the main account's
                    // values, which updateAccountView shows on the next start; a literal "null"
                    // username is not stored.
                    if (!prefs.getBoolean("isdemo", false)) {
                        prefsEditor.putString("gender_backup", gender).commit();
                        if(!jsonObj.getString("Username").equals("null")) {
                            prefsEditor.putString("fullnamemain", jsonObj.getString("Username")).commit();
                        }
                    }

                    String photourl = "";

                    if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")) {
                        if (jsonObj.getString("PhotoFile").isEmpty()) {
                            photourl = "";
                        } else {
                            photourl = "https://s3.amazonaws.com/static.assets.example/userphoto/"+jsonObj.getString("PhotoFile");
                        }

                        prefsEditor.putString("photourl", photourl).commit();

                        if(!prefs.getBoolean("isdemo", false)){
                            // This compares references: the empty assignment above uses the
                            // interned literal "", so it equals "" here, while a built URL is a
                            // new string object and differs, so only a real URL is kept in
                            // photoUrl.
                            if(photourl!=""){
                                photoUrl = photourl;
                            }
                        }
                    } else {

                        if (jsonObj.getString("PhotoFile").isEmpty()) {
                            photourl = "";
                        } else {
                            photourl = "https://s3.amazonaws.com/files.cloud.example/userphoto/"+jsonObj.getString("PhotoFile");
                        }

                        prefsEditor.putString("photourl", photourl).commit();

                        if(!prefs.getBoolean("isdemo", false)) {
                            if(photourl!=""){
                                photoUrl = photourl;
                            }
                        }
                    }

                    // The original-size photo URL is built only when PhotoFileOri is neither
                    // "null" nor empty; otherwise photourlOri is stored as the empty string it
                    // started as.
                    if(!jsonObj.getString("PhotoFileOri").equalsIgnoreCase("null") && !jsonObj.getString("PhotoFileOri").isEmpty()) {
                        if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")) {
                            photourl_ori = "https://s3.amazonaws.com/static.assets.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                        } else {
                            photourl_ori = "https://s3.amazonaws.com/files.cloud.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                        }
                    }
                    prefsEditor.putString("photourlOri", photourl_ori).commit();

                    showLoading(false);
                    completeLogin(2);
                } else {
                    // not supported user
                    showLoading(false);
                    dialogHelper.showMessage(errorTitle, blankReturnMsg,
                            ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            dialogHelper.dismiss();
                            demoStartLayout.setEnabled(true);
                            demoStartLayout.setAlpha(1.0f);
                            loginButton.setEnabled(true);
                            loginButton.setAlpha(1.0f);
                        }
                    });
                }
            } else {

                // Normal sign-in: rights 1, 6, 100, 202, 204, 502, 504, 522 and 524 are accepted
                // directly, storing the same profile values as the shared branch before
                // completeLogin(1).
                if (rightAccess == 1 || rightAccess == 6 || rightAccess == 100 || rightAccess == 202 ||
                        rightAccess == 204 || rightAccess == 502 || rightAccess == 504 || rightAccess == 522 ||
                        rightAccess == 524) {

                    if (jsonObj.has("BranchStatus")) {
                        prefsEditor.putString("branch", jsonObj.getString("BranchStatus")).commit();
                    }

                    if (jsonObj.has("DepartmentStatus")) {
                        prefsEditor.putString("department", jsonObj.getString("DepartmentStatus")).commit();
                    }

                    if (jsonObj.has("SectionStatus")) {
                        prefsEditor.putString("section", jsonObj.getString("SectionStatus")).commit();
                    }

                    if (!prefs.getBoolean("isdemo", false)) {
                        prefsEditor.putString("gender_backup", gender).commit();
                        if(!jsonObj.getString("Username").equals("null")) {
                            prefsEditor.putString("fullnamemain", jsonObj.getString("Username")).commit();
                        }
                    }

                    String photourl = "";

                    if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")) {
                        if (jsonObj.getString("PhotoFile").isEmpty()) {
                            photourl = "";
                        } else {
                            photourl = "https://s3.amazonaws.com/static.assets.example/userphoto/"+jsonObj.getString("PhotoFile");
                        }

                        prefsEditor.putString("photourl", photourl).commit();

                        if(!prefs.getBoolean("isdemo", false)){
                            if(photourl!=""){
                                photoUrl = photourl;
                            }
                        }
                    } else {
                        if (jsonObj.getString("PhotoFile").isEmpty()) {
                            photourl = "";
                        } else {
                            photourl = "https://s3.amazonaws.com/files.cloud.example/userphoto/"+jsonObj.getString("PhotoFile");
                        }

                        prefsEditor.putString("photourl", photourl).commit();

                        if(!prefs.getBoolean("isdemo", false)) {
                            if(photourl!=""){
                                photoUrl = photourl;
                            }
                        }
                    }

                    if(!jsonObj.getString("PhotoFileOri").equalsIgnoreCase("null") && !jsonObj.getString("PhotoFileOri").isEmpty()) {
                        if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")) {
                            photourl_ori = "https://s3.amazonaws.com/static.assets.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                        } else {
                            photourl_ori = "https://s3.amazonaws.com/files.cloud.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                        }
                    }
                    prefsEditor.putString("photourlOri", photourl_ori).commit();

                    showLoading(false);
                    completeLogin(1);
                } else {
                    // Explicit refusals each show their own message: 2 wrong user, 3 deactivated,
                    // 4 expired, 8 and 101 no login permission; confirming re-enables both buttons
                    // for another try.
                    if (rightAccess == 2) {
                        showLoading(false);
                        dialogHelper.showMessage(wrongUserMsg, authFailMsg,
                                ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 3) {
                        // 3 - account deactivated
                        showLoading(false);
                        dialogHelper.showMessage(signInTitle, deactivatedMsg,
                                ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 4) {
                        // account expired
                        showLoading(false);
                        dialogHelper.showMessage(signInTitle, expiredMsg,
                                ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 8) {
                        // 8 -no login permission
                        showLoading(false);
                        dialogHelper.showMessage(noLoginPermissionTitle, noLoginPermissionMsg,
                                ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 9) {
                        showLoading(false);
                        // Right 9: after the user agrees, default clocking settings are saved and
                        // the device details are posted to setMobileID as mode 1; its reply comes
                        // back through this method again.
                        dialogHelper.showAccessDialog(signInTitle, access9Msg, ClockingRemarkDialog.TYPE_YES_NO,
                                new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                saveDefaultClockingPrefs();
                                JSONObject json1 = new JSONObject();
                                String md5pwd = md5Password();
                                try {
                                    json1.put("Username", usernameInput.getText().toString());
                                    json1.put("MD5Password", md5pwd);
                                    json1.put("MobileId", mobileId);
                                    json1.put("MobileType", mobileType);
                                    json1.put("PushId", pushId);
                                    json1.put("MobileOSVersion", osVersion);
                                    json1.put("AppVersion", appVersion);
                                    json1.put("PhoneModel", phoneModel);
                                    String json = json1.toString();
                                    loginWithServer(json, 1);
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }
                            }
                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 10) {
                        // 10 - device of shared mobile
                        showLoading(false);
                        // Right 10: after the user agrees, the credentials are sent again with
                        // isLoginAsSharedUser as mode 2, whose reply is handled by the
                        // shared-login branch.
                        dialogHelper.showAccessDialog(signInTitle, access10Msg, ClockingRemarkDialog.TYPE_YES_NO,
                                new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                showLoading(true);
                                JSONObject json1 = new JSONObject();
                                String md5pwd = md5Password();
                                try {
                                    json1.put("Username", usernameInput.getText().toString());
                                    json1.put("MD5Password", md5pwd);
                                    json1.put("MobileId", mobileId);
                                    json1.put("isLoginAsSharedUser", "true");
                                    String json = json1.toString();
                                    loginWithServer(json, 2);
                                } catch (JSONException e) {
                                    e.getLocalizedMessage();
                                }
                            }
                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else if (rightAccess == 11) {
                        // 11 - Mobile ID Pairing
                        showLoading(false);
                        // Clears any message left in the OTP dialog view from an earlier pairing
                        // attempt.
                        if(messageView!=null) {
                            messageView.setText("");
                            messageView.setVisibility(View.INVISIBLE);
                        }

                        // When updating the mobile ID is allowed, the positive choice signs in as
                        // a shared user and the negative choice starts OTP pairing through
                        // requestChangeMobileId; otherwise only the shared sign-in is offered.
                        if (updateMobileIdEnabled) {
                            dialogHelper.showUpdateDialog(signInTitle, updateAskMsg,
                                    ClockingRemarkDialog.TYPE_YES_NO, viewOnlyMsg, updateButtonText,
                                    new ClockingRemarkDialog.OnChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    showLoading(true);
                                    JSONObject json1 = new JSONObject();
                                    String md5pwd = md5Password();
                                    try {
                                        json1.put("Username", usernameInput.getText().toString());
                                        json1.put("MD5Password", md5pwd);
                                        json1.put("MobileId", mobileId);
                                        json1.put("isLoginAsSharedUser", "true");
                                        String json = json1.toString();
                                        loginWithServer(json, 2);
                                    } catch (JSONException e) {
                                        e.getLocalizedMessage();
                                    }
                                }

                                @Override
                                public void onNegative() {
                                    dialogHelper.dismiss();
                                    loginButton.setEnabled(true);
                                    loginButton.setAlpha(1.0f);
                                    requestChangeMobileId();
                                }
                            });
                        } else {
                            dialogHelper.showAccessDialog(signInTitle, access11Msg, ClockingRemarkDialog.TYPE_YES_NO,
                                    new ClockingRemarkDialog.ChoiceListener() {
                                @Override
                                public void onPositive() {
                                    dialogHelper.dismiss();
                                    showLoading(true);
                                    JSONObject json1 = new JSONObject();
                                    String md5pwd = md5Password();
                                    try {
                                        json1.put("Username", usernameInput.getText().toString());
                                        json1.put("MD5Password", md5pwd);
                                        json1.put("MobileId", mobileId);
                                        json1.put("isLoginAsSharedUser", "true");
                                        String json = json1.toString();
                                        loginWithServer(json, 2);
                                    } catch (JSONException e) {
                                        e.getLocalizedMessage();
                                    }
                                }
                                @Override
                                public void onCancel2() {
                                    dialogHelper.dismiss();
                                    demoStartLayout.setEnabled(true);
                                    demoStartLayout.setAlpha(1.0f);
                                    loginButton.setEnabled(true);
                                    loginButton.setAlpha(1.0f);
                                }
                            });
                        }
                    } else if (rightAccess == 101){
                        showLoading(false);
                        dialogHelper.showMessage(noLoginPermissionTitle, noLoginPermissionMsg,
                                ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                        });
                    } else {
                        // Any other right, for example 0, 5, 500 or 501, is accepted the same way
                        // as the list above and continues with completeLogin(1).
                        if (jsonObj.has("BranchStatus")) {
                            prefsEditor.putString("branch", jsonObj.getString("BranchStatus"))
                                    .commit();
                        }
                        if (jsonObj.has("DepartmentStatus")) {
                            prefsEditor.putString("department",
                                    jsonObj.getString("DepartmentStatus")).commit();
                        }
                        if (jsonObj.has("SectionStatus")) {
                            prefsEditor.putString("section",
                                    jsonObj.getString("SectionStatus")).commit();
                        }

                        if (!prefs.getBoolean("isdemo", false)) {
                            prefsEditor.putString("gender_backup", gender).commit();
                            if (!jsonObj.getString("Username").equals("null")) {
                                prefsEditor.putString("fullnamemain", jsonObj.getString("Username")).commit();
                            }
                        }
                        String photourl = "";

                        if (prefs.getString("CloudServer", "")
                                .equalsIgnoreCase("mobiletest.cloud.example")) {

                            if (jsonObj.getString("PhotoFile").isEmpty()) {
                                photourl = "";
                            } else {
                                photourl = "https://s3.amazonaws.com/static.assets.example/userphoto/"+jsonObj.getString("PhotoFile");
                            }

                            prefsEditor.putString("photourl", photourl).commit();

                            if(!prefs.getBoolean("isdemo", false)){
                                if(photourl!=""){
                                    photoUrl = photourl;
                                }
                            }
                        } else {

                            if (jsonObj.getString("PhotoFile").isEmpty()) {
                                photourl = "";
                            } else {
                                photourl = "https://s3.amazonaws.com/files.cloud.example/userphoto/"+jsonObj.getString("PhotoFile");
                            }

                            prefsEditor.putString("photourl", photourl).commit();

                            if(!prefs.getBoolean("isdemo", false)) {
                                if(photourl!=""){
                                    photoUrl = photourl;
                                }
                            }
                        }

                        if(!jsonObj.getString("PhotoFileOri").equalsIgnoreCase("null") && !jsonObj.getString("PhotoFileOri").isEmpty()) {
                            if (prefs.getString("CloudServer", "").equalsIgnoreCase("mobiletest.cloud.example")) {
                                photourl_ori = "https://s3.amazonaws.com/static.assets.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                            } else {
                                photourl_ori = "https://s3.amazonaws.com/files.cloud.example/userphoto/" + jsonObj.getString("PhotoFileOri");
                            }
                        }
                        prefsEditor.putString("photourlOri", photourl_ori).commit();

                        completeLogin(1);
                    }

                }
            }

            // Display settings from the reply: TimeFormat "12" stores time "false", anything else
            // "true"; DateFormat MDY stores "0", DMY "1", others "2"; each numeric toggle stores
            // "false" for 0 and "true" otherwise. Replies stopped by the rooted-device check
            // return before reaching this.
            if (jsonObj.getString("TimeFormat").equalsIgnoreCase("12")) {
                prefsEditor.putString("time", "false").commit();
            } else {
                prefsEditor.putString("time", "true").commit();
            }

            if (jsonObj.getString("DateFormat").equalsIgnoreCase("MDY")) {
                prefsEditor.putString("date", "0").commit();
            } else if (jsonObj.getString("DateFormat").equalsIgnoreCase("DMY")) {
                prefsEditor.putString("date", "1").commit();
            } else{
                prefsEditor.putString("date", "2").commit();
            }
            if (jsonObj.getInt("NotificationTA") == 0) {

                prefsEditor.putString("notification", "false").commit();
            } else {
                prefsEditor.putString("notification", "true").commit();
            }
            if (jsonObj.getInt("Camera") == 0) {
                prefsEditor.putString("camera", "false").commit();
            } else {
                prefsEditor.putString("camera", "true").commit();
            }
            if (jsonObj.getInt("Sound") == 0) {
                prefsEditor.putString("sound", "false").commit();
            } else {
                prefsEditor.putString("sound", "true").commit();
            }
            if (jsonObj.getInt("AuthenticationAndroidTA") == 0) {

                prefsEditor.putString("authentication", "false").commit();
            } else {
                prefsEditor.putString("authentication", "true").commit();
            }
            if (jsonObj.getInt("Geolocation") == 0) {
                prefsEditor.putString("location", "false").commit();
            } else {
                prefsEditor.putString("location", "true").commit();
            }

            // GPS location overrides Geolocation, so location ends "false" whenever IsEnableGPS is
            // 1.
            if(jsonObj.getInt("IsEnableGPS") == 1){
                prefsEditor.putString("location", "false").commit();
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops processing at that point, keeping every value
            // already written.
            e.getLocalizedMessage();
        }
    }

    /**
     * Handles results of screens started from here: request 0 either re-runs the login with the
     * stored account (server "0") or clears it, and request 1 restarts this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    String server = prefs.getString("server", "0");

                    if (server.equalsIgnoreCase("0")) {
                        pushId = prefs.getString("pushid", "");
                        usernameInput.setText(prefs.getString("username", ""));
                        passwordInput.setText(prefs.getString("password", ""));
                        attemptLogin();
                    } else {
                        usernameInput.setText("");
                        passwordInput.setText("");
                        prefs.edit().putString("username", "").commit();
                        prefs.edit().putString("password", "").commit();
                    }
                }
                break;
            case 1:
                // Restarts this screen with its own intent and closes the current instance, so
                // onCreate runs again with fresh state.
                startActivity(getIntent());
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Marks the session as started: saves the account, clears the sign-out flag, stores the mode
     * for openMainActivity and resets role, function and memo flags before fetchClockingStatus
     * starts the post-login chain.
     */
    private void completeLogin(int mode){

        saveLoginSession();

        prefsEditor.putBoolean("issignout", false).apply();
        prefsEditor.putInt("mode", mode).apply();
        // This put has no apply of its own; the apply on the next line flushes it along with the
        // following value, since both sit on the same editor.
        prefsEditor.putBoolean("isclocking", true);
        prefsEditor.putBoolean("issystemrole", false).apply();
        prefsEditor.putBoolean("isfunctionright", false).apply();
        prefsEditor.putBoolean("isfulldivisionright", false).apply();

        prefsEditor.putInt("ismemoenable", 0).apply();
        prefsEditor.putBoolean("isSystemRoleNotCall", false).apply();

        fetchClockingStatus();
    }

    /**
     * Back closes the topmost overlay (demo, reset, then change password) through its close button
     * so the same cleanup runs; with none open the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if(demoContentLayout.getVisibility() == View.VISIBLE){
            demoCloseIcon.performClick();
        }else if(forgetPasswordStep.getVisibility() == View.VISIBLE){
            forgetPasswordClose.performClick();
        }else if(changePasswordLayout.getVisibility() == View.VISIBLE) {
            changePasswordClose.performClick();
        }else{
            finish();
        }
    }

    /**
     * Builds the screen in a fixed order: preferences, dialog and hasher first; layout by
     * language; then strings, device identity, views, translation download and FAQ reset, each
     * relying on what came before. It then restores the real account after demo mode, may
     * auto-sign-in, handles a notification launch, and forces remember on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        prefs = getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        dialogHelper = new ClockingRemarkDialog(this);
        dialogHelper.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        passwordEncryptor = new ClockingHelper(context);
        prefsEditor = prefs.edit();

        // A demo session still active at launch is marked as demo sign-out, so updateAccountView
        // reads the backup keys and auto sign-in is skipped.
        if (prefs.getBoolean("isdemo", false)) {
            prefs.edit().putBoolean("isdemosignout", true).apply();
        }

        String language = prefs.getString("language", "en");
        // Arabic and Persian get the mirrored layout; bindViews finds the same view IDs in either
        // one.
        if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            setContentView(R.layout.activity_login_new_ar);
            inflater.inflate(R.layout.activity_login_new_ar, null);
        }else{
            setContentView(R.layout.activity_login_new);
            inflater.inflate(R.layout.activity_login_new, null);
        }

        if (!prefs.getString("photourlmain", "").equalsIgnoreCase("")) {
            photoUrl = prefs.getString("photourlmain", "");
        }

        // loadStrings runs before initDeviceIdentity, which may show a message, and before
        // bindViews; bindViews must precede anything that touches views or apiClient.
        loadStrings();
        initDeviceIdentity();
        bindViews();
        initProgressHandler();
        resetFaqSettings();

        String contextInfo = "login context - " + String.valueOf(prefs.getInt("msgno", 0));
        context.toString();

        firstLogin = prefs.getBoolean("firstlogin", true);
        // Permissions are requested on a first launch on Android 6 or later;
        // saveDefaultClockingPrefs clears firstlogin after a first successful login.
        if (firstLogin && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }

        prefsEditor.putString("difference", "").commit();
        prefsEditor.putString("currentdatetime", "").commit();

        String backupState = prefs.getBoolean("rememberme", true) + " | " + prefs.getString("username_backup", "")
                + " | " + prefs.getString("password_backup", "") + " | " + prefs.getBoolean("isuserbackup", false);

        // Returning from demo mode: the backup flag is cleared and the backed-up username and
        // password go back into both the fields and the live keys.
        if (prefs.getBoolean("isuserbackup", false)) {
            // restore the real account after leaving demo mode
            prefs.edit().putBoolean("isuserbackup", false).apply();
            usernameInput.setText(prefs.getString("username_backup", ""));
            passwordInput.setText(prefs.getString("password_backup", ""));
            prefs.edit().putString("username", prefs.getString("username_backup", "")).apply();
            prefs.edit().putString("password", prefs.getString("password_backup", "")).apply();
        } else {
            usernameInput.setText(prefs.getString("username", ""));
            passwordInput.setText(prefs.getString("password", ""));
        }

        isSignedOut = prefs.getBoolean("issignout", false);
        // Auto sign-in needs a returning user who has not signed out, is not leaving demo mode,
        // and has remember checked; the checkbox is read as it stands here, since it is forced on
        // only at the end. callOnClick runs the button's listener directly.
        if (!isSignedOut && !firstLogin && !prefs.getBoolean("isdemosignout", false)
                && rememberCheckBox.isChecked()) {
            loginButton.callOnClick();
        }

        // Launch from a notification: the extra is cleared on the intent so the restart through
        // getIntent in onActivityResult does not handle it twice; the group and message IDs are
        // saved, and a signed-out user with remember checked is signed in.
        if (getIntent().getBooleanExtra("isgcmnotification", false)) {
            getIntent().putExtra("isgcmnotification", false);
            prefs.edit().putBoolean("isnotification", true).apply();

            if (getIntent().hasExtra("gcmService_groupid")) {
                prefs.edit().putString("gcm_groupid", getIntent().getStringExtra("gcmService_groupid")).apply();
            }
            if (getIntent().hasExtra("gcmService_messageid")) {
                prefs.edit().putString("gcm_messageid", getIntent().getStringExtra("gcmService_messageid")).apply();
            }

            if (isSignedOut && rememberCheckBox.isChecked()) {
                loginButton.callOnClick();
            }
        }

        // A signed-out user with a pending notification flag from an earlier launch is also signed
        // in automatically.
        if (isSignedOut && rememberCheckBox.isChecked() && prefs.getBoolean("isnotification", false)) {
            loginButton.callOnClick();
        }

        // Remember is forced on after the auto sign-in checks above have read it.
        rememberCheckBox.setChecked(true);
        prefsEditor.putBoolean("rememberme", true).commit();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so onPrepareOptionsMenu can look up the server item.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.login, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The server item is consumed with no further action.
        if (item.getItemId() == R.id.action_server) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.menu.findItem(R.id.action_server);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the trimmed email as the raw body. Success is a Result.Status of "success" without
     * case, which shows the email-sent panel; the message "Email not exists" shows the
     * invalid-email text, and other failures show nothing. A new verification code is drawn after
     * every reply so each code serves one attempt.
     */
    private void forgotPassword() {
        String email = forgotEmailInput.getText().toString().trim();

        showLoading(true);

        apiClient.sendRequest(email, "User/ForgotPassword", new ServerConnector.ResponseListener() {
            @Override
            public void onResponse(String responseServer) {
                try{
                    JSONObject reply = new JSONObject(responseServer);
                    String errorMessage = reply.getString("ErrorMessage");
                    if(reply.getJSONObject("Result").getString("Status").equalsIgnoreCase("success")){
                        emailSentLayout.setVisibility(View.VISIBLE);
                        forgetPasswordStep.setVisibility(View.GONE);
                        forgotEmailInput.setText("");
                        forgotCodeInput.setText("");
                        errorMessageText.setVisibility(View.INVISIBLE);
                    }else{
                        if(errorMessage.equalsIgnoreCase("Email not exists")){
                            errorMessageText.setText(langPrefs.getString("msg_invalidemail",
                                    getResources().getString(R.string.invalidemail)));
                            errorMessageText.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch(JSONException e){
                    e.getLocalizedMessage();
                }
                refreshVerificationCode();
                showLoading(false);
            }
            @Override
            public void onCancel(){
                showLoading(false);
            }
            @Override
            public void onError(String errorMessage) {
                showLoading(false);
                handleError(errorMessage, "User/ForgotPassword");
            }
        });
    }

    /**
     * Draws a new verification code with Hashids, at least six characters long, and clears the
     * code input. The loop starts at a random index and takes the first code that differs from the
     * one shown before; different indexes give different codes, so it normally stops at the first
     * or second index, and on the first call lastCode is null so the first code is taken.
     */
    private void refreshVerificationCode() {
        Random r = new Random();

        // nextInt(999) yields 0 to 998, so the loop always has at least index 999 to try.
        codeStart = r.nextInt(999 - 0) + 0;

        Hashids generator = new Hashids("this is my salt", 6,
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMONPQRSTUVWXYZ1234567890");

        // pick the first code that differs from the one shown before
        for (int i = codeStart; i < 1000; i++) {

            generatedCode = generator.encode(i);

            if (!generatedCode.equals(lastCode)) {
                forgotCodeText.setText(generatedCode);
                lastCode = generatedCode;
                break;
            }
        }

        forgotCodeInput.setText("");
    }

    /**
     * Sets the logo's side padding in pixels from exact screen densities: 0.75 gives 38, 1.0 gives
     * 50, 1.5 gives 75, 2.0 gives 100, 3.0 gives 150; any other density, such as 2.625 or 4.0,
     * keeps 200.
     */
    public void setLogoPadding(){
        int padding = 200;
        if(context.getResources().getDisplayMetrics().density == 0.75){
            padding = 38;
        }else if(context.getResources().getDisplayMetrics().density == 1.0) {
            padding = 50;
        }else if(context.getResources().getDisplayMetrics().density == 1.5) {
            padding = 75;
        }else if(context.getResources().getDisplayMetrics().density == 2.0) {
            padding = 100;
        }else if(context.getResources().getDisplayMetrics().density == 3.0) {
            padding = 150;
        }else if(context.getResources().getDisplayMetrics().density > 4.0) {
            padding = 200;
        }
        logoImage.setPadding(padding,0,padding,0);
    }

    /**
     * Applies the version limits from the GetAppVersion reply and then continues to attemptLogin
     * unless an update is required. The device's versionCode is compared as text-built AppVersion
     * values with the minimum, maximum and obsolete list, and the language version is stored for
     * the translation loader.
     */
    public void checkAppVersion(JSONObject jsonObject){
        try {
            String currentApiVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(),0).versionCode);
            String currentMaxApiVersion = jsonObject.getString("android_max_code");
            String currentMinApiVersion = jsonObject.getString("android_min_code");

            // save current language version
            prefs.edit().putString("languageversion", jsonObject.getString("language")).apply();

            List<String> list = new ArrayList<>();

            // A change in either stored limit resets islater, so a deferred optional update is
            // offered again whenever the server's limits move.
            if(prefs.contains("maxversioncode")){
                if(!prefs.getString("maxversioncode","").equals(currentMaxApiVersion)){
                    prefs.edit().putString("maxversioncode", currentMaxApiVersion).apply();
                    prefs.edit().putBoolean("islater",false).apply();
                }
            }else{
                prefs.edit().putString("maxversioncode", currentMaxApiVersion).apply();
                prefs.edit().putBoolean("islater",false).apply();
            }

            if(prefs.contains("minversioncode")){
                if(!prefs.getString("minversioncode","").equals(currentMinApiVersion)){
                    prefs.edit().putString("minversioncode", currentMinApiVersion).apply();
                    prefs.edit().putBoolean("islater",false).apply();
                }
            }else{
                prefs.edit().putString("minversioncode", currentMinApiVersion).apply();
                prefs.edit().putBoolean("islater",false).apply();
            }

            JSONArray array = jsonObject.getJSONArray("android_obsolete_code");

            for(int j=0; j<array.length(); j++){
                list.add(array.getString(j));
            }

            if(!prefs.getBoolean("islater",false)){
                AppVersion version = new AppVersion(currentApiVersion);
                AppVersion minVersion = new AppVersion(currentMinApiVersion);

                // Below the minimum the only button opens the store listing and the login does not
                // continue.
                if(version.compareTo(minVersion) == -1){
                    // new version
                    dialogHelper.showSingleButton(newVersionTitle, newVersionMsg, ClockingRemarkDialog.TYPE_KEY,
                            new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setData(Uri
                                    .parse("market://details?id=com.pelvedor.timetecandroid"));
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(newIntent);
                        }
                    });
                }else if(list.contains(currentApiVersion)){
                    // this api version has been replaced by release version (critical update)
                    dialogHelper.showSingleButton(newVersionTitle, newVersionMsg, ClockingRemarkDialog.TYPE_KEY,
                            new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setData(Uri
                                    .parse("market://details?id=com.pelvedor.timetecandroid"));
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(newIntent);
                        }
                    });
                }else{
                    // Below the maximum the update is optional: updating opens the store and
                    // re-enables the buttons, while "later" sets islater and continues the login.
                    // Example: current 120, minimum 110, maximum 130 shows this choice.
                    if(new AppVersion(currentApiVersion).compareTo(new AppVersion(currentMaxApiVersion)) == -1){
                        // have new version in play store
                        dialogHelper.showConfirmDialog(updateAvailableTitle, checkOutUpdateMsg, ClockingRemarkDialog.TYPE_KEY,
                                new ClockingRemarkDialog.ChoiceListener() {
                            @Override
                            public void onPositive() {
                                dialogHelper.dismiss();
                                showLoading(false);

                                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                                newIntent.setData(Uri
                                        .parse("market://details?id=com.pelvedor.timetecandroid"));
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(newIntent);

                                demoStartLayout.setEnabled(true);
                                demoStartLayout.setAlpha(1.0f);
                                loginButton.setEnabled(true);
                                loginButton.setAlpha(1.0f);
                            }
                            @Override
                            public void onCancel2() {
                                dialogHelper.dismiss();
                                prefs.edit().putBoolean("islater",true).apply();
                                attemptLogin();
                            }
                        });
                    }else{
                        attemptLogin();
                    }
                }
            }else{
                // After the user has deferred, only the obsolete list can still block the login;
                // every other case signs in directly.
                if(list.contains(currentApiVersion)) {
                    dialogHelper.showSingleButton(newVersionTitle, newVersionMsg, ClockingRemarkDialog.TYPE_KEY,
                            new ClockingRemarkDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Intent newIntent = new Intent(Intent.ACTION_VIEW);
                            newIntent.setData(Uri
                                    .parse("market://details?id=com.pelvedor.timetecandroid"));
                            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(newIntent);
                        }
                    });
                }else{
                    attemptLogin();
                }
            }

        } catch (PackageManager.NameNotFoundException e){
            e.getLocalizedMessage();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
