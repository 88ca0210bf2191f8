/*
 * Shows and saves the app's settings and info pages: date, time, language and location spinners,
 * switches for camera, sound, notification and authentication, plus version details and outbound
 * links. initialize inflates the layout for the stored language, then bindViews, loadStrings and
 * populateSettings must run in that order, because each step reads fields the one before it fills.
 * Picks are written straight to the "MobileTimeTec" preferences, and labels come from
 * "MobileTimetec_Language" with string resources as fallback. A language or notification change is
 * sent to the server as an encrypted request whose reply becomes the link parameter of a POST made
 * by an AsyncTask through requestUrl. Date, time and language changes end by restarting
 * MainActivity.
 */
package com.pelvedor.timetecandroid.fragment;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.adapter.DropdownAdapter;
import app.adapter.DropdownStringAdapter;
import app.adapter.RtlStringAdapter;
import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.AppSettingsSync;
import com.pelvedor.timetecandroid.general.AppVersion;
import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.DownloadCallback;
import com.pelvedor.timetecandroid.general.EncryptedRequest;
import com.pelvedor.timetecandroid.general.LanguageLoader;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.FeedbackMailHelper;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the settings screen. It caches its inflated rootView, so a later onCreateView
 * can hand back the same view instead of inflating it again.
 */
public class SettingsFragment extends Fragment {
    private Context context;

    public LayoutInflater layoutInflater;
    public ViewGroup container;
    public View rootView;
    /**
     * Set in initialize when GPS clocking is on or a checkpoint group number is stored. bindViews
     * reads it to decide whether the camera, sound, geolocation and authentication rows are shown.
     */
    private boolean gpsEnabled = false;

    //our private var storage
    private SharedPreferences languagePrefs;
    /**
     * The main app preference store, read and written throughout. The language store above only
     * supplies translated label text.
     */
    private SharedPreferences prefs;

    //login credentials
    private String username;
    private String password;
    private String mobileId;

    //server variables
    private String hostAddress;
    private String serverService;
    private String cloudServer;
    private String ipAddress;
    private String port;
    private String serverType;
    /**
     * Filled by setNotification only when the cloud server type "0" is stored. Otherwise these
     * keep their last values, which are null before any cloud call.
     */
    private String toggleNotificationValue;
    private String mobileType;
    private String pushId;

    //layouts
    private LinearLayout settingPage = null;
    private LinearLayout infoPage;
    private View cameraSwitchRow;
    private View cameraRow;
    private LinearLayout cameraInfoLayout;
    private View soundRow;
    private View soundDivider;
    private View notificationRow;
    private View notificationDivider;
    private View authenticationRow;
    private View authenticationDivider;
    private LinearLayout authenticationInfoLayout;
    private View geolocationDivider;
    private View geolocationRow;
    private LinearLayout geolocationInfoLayout;
    private LinearLayout termsLayout;
    private LinearLayout privacyLayout;
    private LinearLayout securityLayout;
    private Button settingsButton;
    private Button infoButton;

    private View feedbackRow;
    private View websiteRow;
    private String chooseAppTitle;
    public View signOutRow;

    //setting section
    private Spinner timeSpinner;
    private Spinner dateSpinner;
    private Spinner languageSpinner;
    private Spinner locationSpinner;
    private SwitchCompat cameraSwitch;
    private SwitchCompat soundSwitch;
    private SwitchCompat notificationSwitch;
    private SwitchCompat authenticationSwitch;

    //info section
    private TextView timeFormatLabel;
    private TextView dateFormatLabel;
    private TextView cameraLabel;
    private TextView soundLabel;
    private TextView notificationLabel;
    private TextView authenticationLabel;
    private TextView geolocationLabel;
    private TextView languageLabel;
    private TextView contactLabel;
    private TextView websiteLabel;
    private TextView aboutLabel;
    private TextView versionLabel;
    private TextView androidVersionLabel;
    private TextView mobileIdLabel;
    private TextView securityLabel;
    private TextView termsLabel;
    private TextView privacyLabel;

    private TextView versionValue;
    private TextView updateValue;
    private ImageView updateIcon;
    private TextView androidVersionValue;
    private TextView mobileIdValue;

    //info section information
    private TextView cameraInfoText;
    private TextView authenticationInfoText;
    private TextView geolocationInfoText;

    /**
     * English language names whose positions match languageValues and the spinner positions. The
     * language listener stores the entry at the chosen index as "fulllanguage" and sends it to the
     * server.
     */
    String[] languageNames = null;
    /**
     * Empty until the language spinner fires. onCreateView checks it to choose between detaching
     * the cached view and running initialize again.
     */
    private String currentLanguage = "";
    private String currentDate = "";
    /**
     * Snapshot of the stored date index taken in initialize before the listeners are attached. The
     * date listener compares against it, so only a real change triggers a restart.
     */
    private String previousDate;
    private String currentTime = "";
    private String previousTime;
    private String currentLocation;
    private String previousLocation;

    /**
     * Code written under "language" by the spinner listener. Index 15 matches no branch, so it
     * keeps whatever value it already held.
     */
    private String selectedLanguage;

    //translated strings
    private String language;
    private String errorTitle;
    private String timeoutTitle;
    private String cantFindHostMessage;
    private String cantConnectMessage;
    private String loadingMessage;
    private String timeoutMessage;
    private String chDayText;
    private String twelveHourText;
    private String twentyFourHourText;
    private String updateAvailableText;
    private String askEveryTimeText;
    private String alwaysApproveText;
    private KeyguardManager keyguardManager;


    //tasks
    public LanguageUpdateTask settingsTask;
    private LanguageLoader updateChecker;
    //helpers
    private LocalizedDateFormatter languageHelper;
    private ClockingRemarkDialog dialogHelper;
    /**
     * Parsed from the "rightaccess" preference, default "1". bindViews compares it with 1, 6 and
     * 201 to 204 to decide whether the notification row is visible.
     */
    private int rightAccess;
    /**
     * Read from the "mode" preference. It selects which rows bindViews shows, and restartActivity
     * passes it on in the restart Intent.
     */
    private int mode;
    /**
     * Set to true by loadStrings for "ar" or "fa". populateSettings then builds its string
     * spinners with RtlStringAdapter instead of DropdownStringAdapter.
     */
    private boolean isRightToLeft;
    /**
     * Set to 2 by the language success callback and to 1 by the notification callbacks.
     */
    private int lastActionType;
    /**
     * Decides whether requestUrl sends a POST. The success callbacks set it to true before
     * starting any task, and nothing in this class sets it back to false.
     */
    private Boolean usePost = Boolean.FALSE;

    private String langMachineTranslation;
    private String langEnglish;
    private String langSpanish;
    private String langIndonesian;
    private String langMalay;
    private String langChineseTraditional;
    private String langChineseSimplified;
    private String langThai;
    private String langArabic;
    private String langVietnamese;
    private String langGerman;
    private String langPortuguese;
    private String langHindi;
    private String langJapanese;
    private String langTurkish;
    private String langHumanTranslation;

    private String langBengali;
    private String langBulgarian;
    private String langDutch;
    private String langFrench;
    private String langItalian;
    private String langKorean;
    private String langKurdish;
    private String langNepali;
    private String langPersian;
    private String langRussian;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A cached view combined with an empty currentLanguage means this is not the first
        // creation and no language was picked. In that case the view is only detached from its old
        // parent and returned as it is. Otherwise the inflater and container are saved for
        // initialize, which inflates and fills a new rootView.
        if(rootView != null && currentLanguage.isEmpty()){
            onDestroyView();
        } else {
            layoutInflater = inflater;
            this.container = container;
            initialize();
        }

        return rootView;
    }

    // Fills the spinners, switches and version rows from the saved preferences.
    private void populateSettings(){
        // The Date is set to the current Calendar time, so the month name below uses the same
        // instant as the day and year taken from the Calendar.
        Calendar c = Calendar.getInstance();
        Date date = new Date();
        date.setTime(c.getTimeInMillis());

        // A server type of "0" uses the cloud host. Any other value joins the ip and port
        // preferences. For example ip "server1" and port "8080" give hostAddress "server1:8080".
        // Both ip and port fall back to the serverservice resource when unset.
        serverType = prefs.getString("server", "0");
        cloudServer = prefs.getString("CloudServer", getResources().getString(R.string.cloudserver));
        serverService = prefs.getString("ServerService", getResources().getString(R.string.serverservice));
        ipAddress = prefs.getString("ip", getResources().getString(R.string.serverservice));
        port = prefs.getString("port", getResources().getString(R.string.serverservice));
        hostAddress = serverType.equalsIgnoreCase("0") ? cloudServer : ipAddress + ":" + port;

        username = prefs.getString("username", "");
        password = prefs.getString("password", "");
        mobileId = prefs.getString("mobileid", "");

        String dd = String.valueOf(DateFormat.format("dd", c));
        // The month name is formatted in US English so LocalizedDateFormatter can map a fixed
        // English name to the current language.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.US);
        String monthName = languageHelper.localizeName(String.valueOf(sdf.format(date)));
        String yyyy = String.valueOf(DateFormat.format("yyyy", c));

        // The three entries are samples of the date formats, built from today's date. Each entry's
        // position is the value stored under "date". With month M, day D and year Y they read "M
        // D, Y", "D M, Y" and "Y, M D". For "chs" and "cht" the chDayText suffix follows D in
        // every entry.
        String[] dateArray = new String[3];
        if (language.equalsIgnoreCase("chs") || language.equalsIgnoreCase("cht")) {

            dateArray[0] = monthName + " " + dd + chDayText + ", " + yyyy;
            dateArray[1] = dd + chDayText + " " + monthName + ", " + yyyy;
            dateArray[2] = yyyy + ", " + monthName + " " + dd + chDayText;
        } else {
            dateArray[0] = monthName + " " + dd + ", " + yyyy;
            dateArray[1] = dd + " " + monthName + ", " + yyyy;
            dateArray[2] = yyyy + ", " + monthName + " " + dd;
        }

        if (isRightToLeft) {
            RtlStringAdapter adapter = new RtlStringAdapter(context, dateArray);
            dateSpinner.setAdapter(adapter);
        } else {
            DropdownStringAdapter adapter = new DropdownStringAdapter(context, dateArray);
            dateSpinner.setAdapter(adapter);
        }
        // The stored index is applied straight away. A value that is not a number makes parseInt
        // throw, and an index outside 0 to 2 is handed to the Spinner unchanged.
        dateSpinner.setSelection(Integer.parseInt(prefs.getString("date", "0")));

        // The view inflated here is not attached to anything. The spinners use the views bound in
        // bindViews.
        LayoutInflater systemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = systemInflater.inflate(R.layout.activity_content, null, false);
        // Order matters: each position here must match languageValues and both the code-to-index
        // chain below and the index-to-code chain in the language listener. Positions 0 and 15 are
        // the two translation group entries.
        languageNames = new String[] {
                "Human Translation",
                "English",
                "Spain",
                "Indonesian",
                "Malay",
                "TraditionalChinese",
                "SimplifiedChinese",
                "Thai",
                "Arabic",
                "Vietnamese",
                "German",
                "Portuguese",
                "Hindi",
                "Japanese",
                "Turkish",
                "Machine Translation",
                "Bengali",
                "Bulgarian",
                "Dutch",
                "French",
                "Italian",
                "Korean",
                "Kurdish (Kurmanji)",
                "Nepali",
                "Persian",
                "Russian"
        };

        // Translated display names loaded by loadStrings, in the same order as languageNames.
        // DropdownAdapter shows these, not the English names.
        languageValues = new String[] {
                langHumanTranslation,
                langEnglish,
                langSpanish,
                langIndonesian,
                langMalay,
                langChineseTraditional,
                langChineseSimplified,
                langThai,
                langArabic,
                langVietnamese,
                langGerman,
                langPortuguese,
                langHindi,
                langJapanese,
                langTurkish,
                langMachineTranslation,
                langBengali,
                langBulgarian,
                langDutch,
                langFrench,
                langItalian,
                langKorean,
                langKurdish,
                langNepali,
                langPersian,
                langRussian
        };

        DropdownAdapter languageadapter = new DropdownAdapter(context, languageValues);
        languageSpinner.setAdapter(languageadapter);

        // Maps the stored language code to its spinner position; for example "ar" selects 8 and
        // "rus" selects 25. A code not listed leaves the new adapter at its default first
        // position. The Spinner then reports that position to the language listener after layout.
        if(language.equalsIgnoreCase("en")){
            languageSpinner.setSelection(1);
        } else if(language.equalsIgnoreCase("es")){
            languageSpinner.setSelection(2);
        } else if(language.equalsIgnoreCase("id")){
            languageSpinner.setSelection(3);
        } else if(language.equalsIgnoreCase("my")){
            languageSpinner.setSelection(4);
        } else if(language.equalsIgnoreCase("cht")){
            languageSpinner.setSelection(5);
        } else if(language.equalsIgnoreCase("chs")){
            languageSpinner.setSelection(6);
        } else if(language.equalsIgnoreCase("th")){
            languageSpinner.setSelection(7);
        } else if(language.equalsIgnoreCase("ar")){
            languageSpinner.setSelection(8);
        } else if(language.equalsIgnoreCase("vn")){
            languageSpinner.setSelection(9);
        } else if(language.equalsIgnoreCase("de")){
            languageSpinner.setSelection(10);
        } else if(language.equalsIgnoreCase("pt")){
            languageSpinner.setSelection(11);
        } else if(language.equalsIgnoreCase("in")){
            languageSpinner.setSelection(12);
        } else if(language.equalsIgnoreCase("jpn")){
            languageSpinner.setSelection(13);
        } else if(language.equalsIgnoreCase("trk")){
            languageSpinner.setSelection(14);
        } else  if(language.equalsIgnoreCase("ben")){
            languageSpinner.setSelection(16);
        } else  if(language.equalsIgnoreCase("bul")){
            languageSpinner.setSelection(17);
        } else  if(language.equalsIgnoreCase("dut")){
            languageSpinner.setSelection(18);
        } else  if(language.equalsIgnoreCase("fr")){
            languageSpinner.setSelection(19);
        } else  if(language.equalsIgnoreCase("it")){
            languageSpinner.setSelection(20);
        } else  if(language.equalsIgnoreCase("kor")){
            languageSpinner.setSelection(21);
        } else  if(language.equalsIgnoreCase("kur")){
            languageSpinner.setSelection(22);
        } else  if(language.equalsIgnoreCase("nep")){
            languageSpinner.setSelection(23);
        } else  if(language.equalsIgnoreCase("fa")){
            languageSpinner.setSelection(24);
        } else  if(language.equalsIgnoreCase("rus")){
            languageSpinner.setSelection(25);
        }

        // Position 0 is stored as "false" (always approve) and position 1 as "true" (ask every
        // time). This matches the location listener in bindViews.
        String[] locationArray = new String[] {alwaysApproveText, askEveryTimeText};

        if (isRightToLeft) {
            RtlStringAdapter adapter = new RtlStringAdapter(context, locationArray);
            locationSpinner.setAdapter(adapter);
        } else {
            DropdownStringAdapter adapter = new DropdownStringAdapter(context, locationArray);
            locationSpinner.setAdapter(adapter);
        }

        // Only a stored "false", in any letter case, selects position 0. Every other value,
        // including an unexpected one, selects "ask every time".
        if(prefs.getString("location", "false").equalsIgnoreCase("false")){
            locationSpinner.setSelection(0);
        } else {
            locationSpinner.setSelection(1);
        }

        // Position 0 is the 12-hour format, stored as "false". Position 1 is the 24-hour format,
        // stored as "true".
        String[] timeArray = new String[]{twelveHourText, twentyFourHourText};

        if (isRightToLeft) {
            RtlStringAdapter adapter = new RtlStringAdapter(context, timeArray);
            timeSpinner.setAdapter(adapter);
        } else {
            DropdownStringAdapter adapter = new DropdownStringAdapter(context, timeArray);
            timeSpinner.setAdapter(adapter);
        }

        if(prefs.getString("time", "false").equalsIgnoreCase("false")){
            timeSpinner.setSelection(0);
        } else {
            timeSpinner.setSelection(1);
        }

        // Each switch is on unless its preference is exactly "false" in any case, so a missing key
        // counts as on. setChecked fires the switch listeners only when the state actually
        // changes, and those listeners skip the write and sync when the stored value already
        // matches.
        if(prefs.getString("camera", "true").equalsIgnoreCase("false")){
            cameraSwitch.setChecked(false);
        } else {
            cameraSwitch.setChecked(true);
        }

        if(prefs.getString("sound", "true").equalsIgnoreCase("false")){
            soundSwitch.setChecked(false);
        } else {
            soundSwitch.setChecked(true);
        }

        if(prefs.getString("notification", "true").equalsIgnoreCase("false")){
            notificationSwitch.setChecked(false);
        } else {
            notificationSwitch.setChecked(true);
        }

        if(prefs.getString("authentication", "true").equalsIgnoreCase("false")){
            authenticationSwitch.setChecked(false);
        } else {
            authenticationSwitch.setChecked(true);
        }

        // Both stay empty if the package lookup fails. The version then shows as " v ()", and
        // AppVersion is built from an empty build number.
        String version = "";
        String appBuild = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appBuild = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.getLocalizedMessage();
        }

        String versionText;
        String androidVersionText;
        String mobileIdText;
        // For right-to-left languages the padding space goes after the value instead of before it.
        // For example, version name N and code C give "vN (C) " for Arabic and Persian but " vN
        // (C)" otherwise. The GlobalFlags flag switches the prefix to "V".
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            dateSpinner.setGravity(Gravity.RIGHT);
            versionText = GlobalFlags.upperCaseVersionPrefix ? "V" + version + " (" + appBuild + ") " : "v" + version + " (" + appBuild + ") ";
            String model = android.os.Build.MODEL + " ";
            androidVersionText = android.os.Build.VERSION.RELEASE + " ";
            mobileIdText = prefs.getString("mobileid", "-") + " ";
        } else {
            versionText = GlobalFlags.upperCaseVersionPrefix ? " V" + version + " (" + appBuild + ")" : " v" + version + " (" + appBuild + ")";
            String model = " " + android.os.Build.MODEL;
            androidVersionText = " " + android.os.Build.VERSION.RELEASE;
            mobileIdText = " " + prefs.getString("mobileid", "-");
        }

        // The installed version code is compared with the "maxversioncode" preference. Only a
        // result of exactly -1 marks an update as available.
        AppVersion currentVersionInstalled = new AppVersion(appBuild);
        AppVersion maxVersion = new AppVersion(prefs.getString("maxversioncode", ""));

        if (currentVersionInstalled.compareTo(maxVersion) == -1) {
            updateIcon.setImageResource(R.drawable.icn_msg_alert);
            updateValue.setText(updateAvailableText);
            updateValue.setBackgroundResource(R.drawable.updatebtn_background);

            // Tapping the update text opens this app's store listing through a market details URI.
            // NEW_TASK is added because the Intent may be handled outside this task.
            updateValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=com.pelvedor.timetecandroid"));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            });

        } else {
            updateIcon.setImageResource(R.drawable.icn_msg_success);
            // With no update, the alert text and its button background are cleared. A view reused
            // after an earlier update state is reset too.
            updateValue.setText("");
            updateValue.setBackgroundResource(android.R.color.transparent);
        }

        versionValue.setText(versionText);
        androidVersionValue.setText(androidVersionText);
        mobileIdValue.setText(mobileIdText);
    }

    /**
     * Reads each label from the language store, using the string resource when the key is missing.
     * It must run after bindViews, which binds these TextViews, and before populateSettings, which
     * reads the texts and flags set here.
     */
    private void loadStrings(){
        settingsButton.setText(languagePrefs.getString("setting", getResources().getString(R.string.btn_setting)));

        chooseAppTitle = languagePrefs.getString("chooseapp", getResources().getString(R.string.chooseapp));
        timeFormatLabel.setText(languagePrefs.getString("settingsinfo_timeformat", getResources().getString(R.string.timeformat)));
        dateFormatLabel.setText(languagePrefs.getString("settingsinfo_dateformat", getResources().getString(R.string.dateformat)));
        cameraLabel.setText(languagePrefs.getString("camera", getResources().getString(R.string.camera)));
        soundLabel.setText(languagePrefs.getString("settingsinfo_sound", getResources().getString(R.string.sound)));
        notificationLabel.setText(languagePrefs.getString("notification", getResources().getString(R.string.notification)));
        authenticationLabel.setText(languagePrefs.getString("settingsinfo_authentication_android", getResources().getString(R.string.settingsinfo_authentication_android)));
        geolocationLabel.setText(languagePrefs.getString("settingsinfo_geolocation", getResources().getString(R.string.geolocation)));
        languageLabel.setText(languagePrefs.getString("language", getResources().getString(R.string.language)));
        contactLabel.setText(languagePrefs.getString("settingsinfo_contactus", getResources().getString(R.string.contactus)));
        websiteLabel.setText(languagePrefs.getString("website", getResources().getString(R.string.website)));
        aboutLabel.setText(languagePrefs.getString("settingsinfo_about", getResources().getString(R.string.about)));
        versionLabel.setText(languagePrefs.getString("version", getResources().getString(R.string.version)));
        androidVersionLabel.setText(languagePrefs.getString("androidversion", getResources().getString(R.string.andversion)));
        mobileIdLabel.setText(languagePrefs.getString("mobileid", getResources().getString(R.string.mobileid)));

        // All three description texts fall back to the same home_text resource when their
        // translated keys are missing.
        cameraInfoText.setText(languagePrefs.getString("settingsinfo_camera_desc", getResources().getString(R.string.home_text)));
        authenticationInfoText.setText(languagePrefs.getString("settingsinfo_authentication_desc_android", getResources().getString(R.string.home_text)));
        geolocationInfoText.setText(languagePrefs.getString("settingsinfo_geolocation_desc", getResources().getString(R.string.home_text)));

        errorTitle = languagePrefs.getString("error",
                getResources().getString(R.string.error));
        timeoutTitle = languagePrefs.getString("titletimeout",
                getResources().getString(R.string.titletimeout));
        cantFindHostMessage = languagePrefs.getString("conn_cantfindhost_error",
                getResources().getString(R.string.conn_cantfindhost_error));
        cantConnectMessage = languagePrefs.getString("conn_cantconnect_error",
                getResources().getString(R.string.conn_cantconnect_error));
        timeoutMessage = languagePrefs.getString("msgtimeout",
                getResources().getString(R.string.msgtimeout));

        // These locals are read but not used in the rest of the method.
        String ok = languagePrefs.getString("ok",
                getResources().getString(R.string.btn_ok));
        String no = languagePrefs.getString("no",
                getResources().getString(R.string.btn_no));
        String tryAgain = languagePrefs.getString("btn_tryagain",
                getResources().getString(R.string.btn_tryagain));
        String setting1 = languagePrefs.getString("setting",
                getResources().getString(R.string.setting));
        chDayText = languagePrefs.getString("chday",
                getResources().getString(R.string.chday));
        askEveryTimeText = languagePrefs.getString("askeverytime",
                getResources().getString(R.string.askeverytime));
        alwaysApproveText = languagePrefs.getString("alwaysapprove",
                getResources().getString(R.string.alwaysapprove));
        twelveHourText = languagePrefs.getString("12hour",
                getResources().getString(R.string.twelvehour));
        twentyFourHourText = languagePrefs.getString("24hour",
                getResources().getString(R.string.twentyfourhour));
        securityLabel.setText(languagePrefs.getString("security", getResources().getString(R.string.security)));
        termsLabel.setText(languagePrefs.getString("terms_of_use", getResources().getString(R.string.terms_of_use)));
        privacyLabel.setText(languagePrefs.getString("privacy_policy", getResources().getString(R.string.privacy_policy)));

        // Display names for the language spinner. Hindi reads the "lang_hi" key but falls back to
        // the lang_in resource.
        langHumanTranslation = languagePrefs.getString("humantranslation", getResources().getString(R.string.humantranslation));
        langMachineTranslation = languagePrefs.getString("machinetranslation", getResources().getString(R.string.machinetranslation));

        langEnglish = languagePrefs.getString("lang_en", getResources().getString(R.string.lang_en));
        langSpanish = languagePrefs.getString("lang_es", getResources().getString(R.string.lang_es));
        langIndonesian = languagePrefs.getString("lang_id", getResources().getString(R.string.lang_id));
        langMalay = languagePrefs.getString("lang_my", getResources().getString(R.string.lang_my));
        langChineseTraditional = languagePrefs.getString("lang_cht", getResources().getString(R.string.lang_cht));
        langChineseSimplified = languagePrefs.getString("lang_chs", getResources().getString(R.string.lang_chs));
        langThai = languagePrefs.getString("lang_th", getResources().getString(R.string.lang_th));
        langArabic = languagePrefs.getString("lang_ar", getResources().getString(R.string.lang_ar));
        langVietnamese = languagePrefs.getString("lang_vn", getResources().getString(R.string.lang_vn));
        langGerman = languagePrefs.getString("lang_de", getResources().getString(R.string.lang_de));
        langPortuguese = languagePrefs.getString("lang_pt", getResources().getString(R.string.lang_pt));
        langHindi = languagePrefs.getString("lang_hi", getResources().getString(R.string.lang_in));
        langJapanese = languagePrefs.getString("lang_jpn", getResources().getString(R.string.lang_jpn));
        langTurkish = languagePrefs.getString("lang_trk", getResources().getString(R.string.lang_trk));
        langFrench = languagePrefs.getString("lang_fr", getResources().getString(R.string.lang_fr));
        langItalian = languagePrefs.getString("lang_it", getResources().getString(R.string.lang_it));
        langRussian = languagePrefs.getString("lang_rus", getResources().getString(R.string.lang_rus));
        langPersian = languagePrefs.getString("lang_fa", getResources().getString(R.string.lang_fa));
        langBengali = languagePrefs.getString("lang_ben", getResources().getString(R.string.lang_ben));
        langBulgarian = languagePrefs.getString("lang_bul", getResources().getString(R.string.lang_bul));
        langDutch = languagePrefs.getString("lang_dut", getResources().getString(R.string.lang_dut));
        langKorean = languagePrefs.getString("lang_kor", getResources().getString(R.string.lang_kor));
        langKurdish = languagePrefs.getString("lang_kur", getResources().getString(R.string.lang_kur));
        langNepali = languagePrefs.getString("lang_nep", getResources().getString(R.string.lang_nep));

        updateAvailableText = languagePrefs.getString("updateAvailable",
                getResources().getString(R.string.updateAvailable));
        loadingMessage = languagePrefs.getString("changelanguage",
                getResources().getString(R.string.language_loading));
        // The pattern matches a literal backslash followed by "n" in the stored text. The
        // replacement is an escaped line break, so "Loading\nPlease wait" is shown on two lines in
        // the progress dialog.
        loadingMessage = loadingMessage.replaceAll("\\\\n", "\\\n");

        // This is only ever set to true here. The RTL layout choice in initialize uses the same
        // two codes.
        if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")){
            isRightToLeft = true;
        }
    }

    /**
     * Binds every view, attaches listeners and sets which rows are visible from mode, gpsEnabled,
     * rightAccess and several preferences. Listeners attached here fire after layout, so they must
     * tolerate the first Spinner callback that reports the initial selection.
     */
    private void bindViews(View rootView){
        String s = String.valueOf(((MainActivity)getActivity()).iconView.getDrawable().getConstantState());

        settingPage = (LinearLayout)rootView.findViewById(R.id.v_setting_page);
        LinearLayout helpPage = (LinearLayout)rootView.findViewById(R.id.v_help_page);
        infoPage = (LinearLayout)rootView.findViewById(R.id.v_info_page);
        TextView settingsInfoText = (TextView)rootView.findViewById(R.id.tv_setting_settingsinfo);
        timeFormatLabel = (TextView)rootView.findViewById(R.id.tv_setting_timeformat);
        dateFormatLabel = (TextView)rootView.findViewById(R.id.tv_setting_dateformat);
        cameraLabel = (TextView)rootView.findViewById(R.id.tv_setting_camera);
        soundLabel = (TextView)rootView.findViewById(R.id.tv_setting_sound);
        notificationLabel = (TextView)rootView.findViewById(R.id.tv_setting_notification);
        authenticationLabel = (TextView)rootView.findViewById(R.id.tv_setting_authentication);
        geolocationLabel = (TextView)rootView.findViewById(R.id.tv_setting_geo);
        languageLabel = (TextView)rootView.findViewById(R.id.tv_setting_languageformat);
        contactLabel = (TextView)rootView.findViewById(R.id.tv_setting_contact);
        websiteLabel = (TextView)rootView.findViewById(R.id.tv_setting_website);
        aboutLabel = (TextView)rootView.findViewById(R.id.tv_setting_about);
        versionLabel = (TextView)rootView.findViewById(R.id.tv_setting_version);
        androidVersionLabel = (TextView)rootView.findViewById(R.id.tv_setting_andversion);
        mobileIdLabel = (TextView)rootView.findViewById(R.id.tv_setting_mobileid);

        versionValue = (TextView)rootView.findViewById(R.id.val_setting_version);
        updateValue = (TextView)rootView.findViewById(R.id.val_setting_update);
        updateIcon = (ImageView) rootView.findViewById(R.id.iv_update);
        androidVersionValue = (TextView)rootView.findViewById(R.id.val_setting_andversion);
        mobileIdValue = (TextView)rootView.findViewById(R.id.val_setting_mobileid);

        cameraSwitchRow = rootView.findViewById(R.id.v_camera);
        cameraRow = rootView.findViewById(R.id.v_setting_camera);
        // Tapping anywhere on the row toggles the switch through performClick, which fires the
        // same checked-change listener as a direct tap.
        cameraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraSwitch.performClick();
            }
        });
        cameraInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_camera);
        cameraInfoText = (TextView)rootView.findViewById(R.id.tv_info_camera);

        soundDivider = rootView.findViewById(R.id.v_sound);
        soundRow = rootView.findViewById(R.id.v_setting_sound);
        soundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundSwitch.performClick();
            }
        });

        notificationDivider = rootView.findViewById(R.id.v_notification);
        notificationRow = rootView.findViewById(R.id.v_setting_notification);
        notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationSwitch.performClick();
            }
        });

        authenticationDivider = rootView.findViewById(R.id.v_authentication);
        authenticationRow = rootView.findViewById(R.id.v_setting_authentication);
        authenticationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authenticationSwitch.performClick();
            }
        });
        authenticationInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_authentication);
        authenticationInfoText = (TextView)rootView.findViewById(R.id.tv_info_authentication);

        // The authentication row needs API 21 or higher, GPS clocking, a secure lock screen and
        // mode 1. If any of these is missing, the row, its divider and its info text are hidden.
        keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (gpsEnabled) {
                if (keyguardManager.isKeyguardSecure() && mode == 1) {
                    authenticationDivider.setVisibility(View.VISIBLE);
                    authenticationRow.setVisibility(View.VISIBLE);
                    authenticationInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    authenticationDivider.setVisibility(View.GONE);
                    authenticationRow.setVisibility(View.GONE);
                    authenticationInfoLayout.setVisibility(View.GONE);
                }
            } else {
                authenticationDivider.setVisibility(View.GONE);
                authenticationRow.setVisibility(View.GONE);
                authenticationInfoLayout.setVisibility(View.GONE);
            }
        } else {
            authenticationDivider.setVisibility(View.GONE);
            authenticationRow.setVisibility(View.GONE);
            authenticationInfoLayout.setVisibility(View.GONE);
        }

        geolocationDivider = rootView.findViewById(R.id.v_setting_geo);
        geolocationRow = rootView.findViewById(R.id.v_geolocation);
        geolocationInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_info_geolocation);
        geolocationInfoText = (TextView)rootView.findViewById(R.id.tv_info_geolocation);

        feedbackRow = rootView.findViewById(R.id.v_setting_feedback);
        // Builds a multi-attachment send Intent from FeedbackMailHelper's address, subject and
        // body. It uses request code 101 both for the helper and for the result. chooseAppTitle is
        // null until loadStrings runs, but that happens before any tap can reach this listener.
        feedbackRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackMailHelper fh = new FeedbackMailHelper(context, getActivity(), 101);
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { fh.getEmail() });
                intent.putExtra(Intent.EXTRA_SUBJECT, fh.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, fh.getBody().toString());
                startActivityForResult(Intent.createChooser(intent, chooseAppTitle), 101);
            }
        });

        websiteRow = rootView.findViewById(R.id.v_setting_website);
        // The website, security, terms and privacy rows each open a fixed page through an app
        // chooser, titled with the translated chooser text.
        websiteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.attendance.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(Intent.createChooser(intent, chooseAppTitle));
            }
        });

        timeSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_time);
        // The Spinner calls this once for its initial selection after layout. Comparing with
        // previousTime, which initialize snapshots before binding, stops that first call from
        // restarting the activity.
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 1){
                    // Position 1 (24-hour) is stored as "true" and any other position as "false".
                    // For example, previousTime "false" followed by picking position 1 stores
                    // "true", and the values differ, so a restart follows.
                    prefs.edit().putString("time" , String.valueOf(true)).apply();
                } else {
                    prefs.edit().putString("time" ,String.valueOf(false)).apply();
                }

                currentTime = prefs.getString("time", "");

                if(!previousTime.equalsIgnoreCase(currentTime)){
                    // The stored division and attendance overview values are cleared before the
                    // restart, so the new screen builds them again in the new format. previousTime
                    // is not updated here.
                    prefs.edit().putString("valDivision", "").apply();
                    prefs.edit().putString("valAttnOverview", "").apply();
                    restartActivity();
                    syncWithServer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        cameraSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_setting_camera);
        // The colors are applied from the stored value before the listener is attached, so the
        // first draw already matches the preference.
        updateSwitchColors("camera");
        cameraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes and syncs only when the stored text differs from the new state. Repeated
                // events, or setChecked calls that echo the saved value, therefore cause no server
                // sync.
                if(!prefs.getString("camera", "").equalsIgnoreCase(String.valueOf(isChecked))){
                    prefs.edit().putString("camera" ,String.valueOf(isChecked)).apply();
                    syncWithServer();
                }

                updateSwitchColors("camera");
            }
        });

        soundSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_setting_sound);
        updateSwitchColors("sound");
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!prefs.getString("sound", "").equalsIgnoreCase(String.valueOf(isChecked))){
                    prefs.edit().putString("sound" ,String.valueOf(isChecked)).apply();
                    syncWithServer();
                }

                updateSwitchColors("sound");
            }
        });

        notificationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_setting_notification);
        updateSwitchColors("notification");
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // setNotification runs on every checked-change event, before and apart from the
                // stored-value check below. A state change made by setChecked in populateSettings
                // therefore also sends a request to the server.
                if(isChecked){
                    setNotification("on");
                } else {
                    setNotification("off");
                }
                if(!prefs.getString("notification", "").equalsIgnoreCase(String.valueOf(isChecked))){
                    prefs.edit().putString("notification" ,String.valueOf(isChecked)).apply();
                    syncWithServer();
                }
                updateSwitchColors("notification");
            }
        });

        authenticationSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_setting_authentication);
        updateSwitchColors("authentication");
        authenticationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!prefs.getString("authentication", "").equalsIgnoreCase(String.valueOf(isChecked))){
                    prefs.edit().putString("authentication" ,String.valueOf(isChecked)).apply();
                    syncWithServer();
                }

                updateSwitchColors("authentication");
            }
        });

        locationSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_geo);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 1 is stored as "true" and position 0 as "false", matching
                // populateSettings.
                if (i==1) {
                    prefs.edit().putString("location",String.valueOf(true)).apply();
                } else {
                    prefs.edit().putString("location",String.valueOf(false)).apply();
                }
                currentLocation = prefs.getString("location", "false");

                // Unlike time and date, previousLocation moves forward after each sync. Every
                // later change is compared with the last synced value, and no restart happens.
                if(!previousLocation.equalsIgnoreCase(currentLocation)){
                    syncWithServer();
                    previousLocation = currentLocation;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        dateSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_date);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position itself (0 to 2) is stored as a string. populateSettings parses it
                // back into the spinner selection.
                prefs.edit().putString("date" , String.valueOf(i)).apply();
                currentDate = prefs.getString("date", "");
                if(!previousDate.equalsIgnoreCase(currentDate)){
                    prefs.edit().putString("valDivision", "").apply();
                    prefs.edit().putString("valAttnOverview", "").apply();
                    restartActivity();
                    syncWithServer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //don't need to do anything
            }
        });

        languageSpinner = (Spinner) rootView.findViewById(R.id.spin_setting_language);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions 0 and 1 both become "en". Position 15 is not matched, so
                // selectedLanguage keeps its previous value. The chain must stay in line with the
                // code-to-index chain in populateSettings.
                if(i == 0 || i == 1){
                    selectedLanguage = "en";
                } else if(i == 2){
                    selectedLanguage = "es";
                } else if(i == 3){
                    selectedLanguage = "id";
                } else if(i == 4){
                    selectedLanguage = "my";
                } else if(i == 5){
                    selectedLanguage = "cht";
                } else if(i == 6){
                    selectedLanguage = "chs";
                } else if(i == 7){
                    selectedLanguage = "th";
                } else if(i == 8){
                    selectedLanguage = "ar";
                } else if(i == 9){
                    selectedLanguage = "vn";
                } else if(i == 10){
                    selectedLanguage = "de";
                } else if(i == 11){
                    selectedLanguage = "pt";
                } else if(i == 12){
                    selectedLanguage = "in";
                } else if(i == 13){
                    selectedLanguage = "jpn";
                } else if(i == 14) {
                    selectedLanguage = "trk";
                } else if(i == 16) {
                    selectedLanguage = "ben";
                } else if(i == 17) {
                    selectedLanguage = "bul";
                } else if(i == 18) {
                    selectedLanguage = "dut";
                } else if(i == 19) {
                    selectedLanguage = "fr";
                } else if(i == 20) {
                    selectedLanguage = "it";
                } else if(i == 21) {
                    selectedLanguage = "kor";
                } else if(i == 22) {
                    selectedLanguage = "kur";
                } else if(i == 23) {
                    selectedLanguage = "nep";
                } else if(i == 24) {
                    selectedLanguage = "fa";
                } else if(i == 25) {
                    selectedLanguage = "rus";
                }

                // Both the code and the English name are written before the comparison. For
                // example, position 8 stores "ar" and "Arabic". If the language loaded in
                // initialize was "en", changeLanguage("Arabic") is then called.
                prefs.edit().putString("language" , selectedLanguage).apply();
                prefs.edit().putString("fulllanguage" , languageNames[i]).apply();
                currentLanguage = prefs.getString("language", selectedLanguage);

                // The comparison is against the language loaded when the view was created, so the
                // initial Spinner callback for the current language starts no request.
                if(!language.equalsIgnoreCase(currentLanguage)){
                    changeLanguage(languageNames[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        settingsButton = (Button)rootView.findViewById(R.id.btn_setting_settings);
        // The settings and info buttons act as a two-tab switch. Each pressed/default drawable
        // pair and text colour is swapped, and one page is hidden while the other is shown.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.setBackgroundResource(R.drawable.btn_left_pressed);
                settingsButton.setTextColor(Color.parseColor("#1e78aa"));
                infoButton.setBackgroundResource(R.drawable.btn_right_default);
                infoButton.setTextColor(context.getResources().getColor(R.color.text_light));

                infoPage.setVisibility(View.GONE);
                settingPage.setVisibility(View.VISIBLE);
            }
        });

        infoButton = (Button)rootView.findViewById(R.id.btn_setting_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsButton.setBackgroundResource(R.drawable.btn_left_default);
                settingsButton.setTextColor(context.getResources().getColor(R.color.text_light));
                infoButton.setBackgroundResource(R.drawable.btn_right_pressed);

                infoButton.setTextColor(Color.parseColor("#1e78aa"));

                settingPage.setVisibility(View.GONE);
                infoPage.setVisibility(View.VISIBLE);
            }
        });

        TextView manageClockInText = (TextView)rootView.findViewById(R.id.tv_info);
        signOutRow = rootView.findViewById(R.id.v_setting_signout);
        // In this class, tapping the sign-out row only turns server-side notifications off.
        signOutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNotification("off");
            }
        });

        securityLabel = (TextView)rootView.findViewById(R.id.tv_setting_security);
        securityLayout = (LinearLayout) rootView.findViewById(R.id.ll_security);
        securityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.attendance.example/security");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(Intent.createChooser(intent, chooseAppTitle));
            }
        });

        termsLabel = (TextView)rootView.findViewById(R.id.tv_setting_termsofuse);
        termsLayout = (LinearLayout) rootView.findViewById(R.id.ll_termsofuse);
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.attendance.example/termofuse");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(Intent.createChooser(intent, chooseAppTitle));
            }
        });

        privacyLabel = (TextView)rootView.findViewById(R.id.tv_setting_privacypolicy);
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.ll_privacypolicy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.attendance.example/privacypolicy");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(Intent.createChooser(intent, chooseAppTitle));
            }
        });


        // With mode 1 and GPS clocking, camera and sound are shown. Notification is hidden for
        // rightAccess values 201 to 204. For other values it needs both "rememberme" and
        // "isdemoreset". Geolocation is shown only when "gpslocation" is stored as false; a
        // missing key counts as true.
        if (mode == 1) {
            if (gpsEnabled) {

                cameraRow.setVisibility(View.VISIBLE);
                cameraSwitchRow.setVisibility(View.VISIBLE);
                cameraInfoLayout.setVisibility(View.VISIBLE);

                soundRow.setVisibility(View.VISIBLE);
                soundDivider.setVisibility(View.VISIBLE);

                if (rightAccess == 201 || rightAccess == 202 || rightAccess == 203 || rightAccess == 204) {
                    notificationRow.setVisibility(View.GONE);
                    notificationDivider.setVisibility(View.GONE);
                } else {
                    if (prefs.getBoolean("rememberme", false) && prefs.getBoolean("isdemoreset", false)) {
                        notificationRow.setVisibility(View.VISIBLE);
                        notificationDivider.setVisibility(View.VISIBLE);
                    } else {
                        notificationRow.setVisibility(View.GONE);
                        notificationDivider.setVisibility(View.GONE);
                    }
                }
                if (!prefs.getBoolean("gpslocation", true)) {
                    geolocationDivider.setVisibility(View.VISIBLE);
                    geolocationRow.setVisibility(View.VISIBLE);
                    geolocationInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    geolocationDivider.setVisibility(View.GONE);
                    geolocationRow.setVisibility(View.GONE);
                    geolocationInfoLayout.setVisibility(View.GONE);
                }

            } else {
                cameraRow.setVisibility(View.GONE);
                cameraSwitchRow.setVisibility(View.GONE);
                cameraInfoLayout.setVisibility(View.GONE);

                soundRow.setVisibility(View.GONE);
                soundDivider.setVisibility(View.GONE);

                // With mode 1 but no GPS clocking, the notification row also needs "isuserdevice"
                // as well as "rememberme" and "isdemoreset". Camera, sound and geolocation stay
                // hidden.
                if (prefs.getBoolean("isuserdevice", false)) {
                    if (prefs.getBoolean("rememberme", false) && prefs.getBoolean("isdemoreset", false)) {
                        notificationRow.setVisibility(View.VISIBLE);
                        notificationDivider.setVisibility(View.VISIBLE);
                    } else {
                        notificationRow.setVisibility(View.GONE);
                        notificationDivider.setVisibility(View.GONE);
                    }
                } else {
                    notificationRow.setVisibility(View.GONE);
                    notificationDivider.setVisibility(View.GONE);
                }

                geolocationDivider.setVisibility(View.GONE);
                geolocationRow.setVisibility(View.GONE);
                geolocationInfoLayout.setVisibility(View.GONE);
            }
        } else {
            cameraRow.setVisibility(View.GONE);
            cameraSwitchRow.setVisibility(View.GONE);
            cameraInfoLayout.setVisibility(View.GONE);

            soundRow.setVisibility(View.GONE);
            soundDivider.setVisibility(View.GONE);

            // In any other mode, notification is shown only for rightAccess 1 or 6 on a user
            // device, again with both "rememberme" and "isdemoreset" set.
            if ((rightAccess == 1 && prefs.getBoolean("isuserdevice", false)) || (rightAccess == 6 && prefs.getBoolean("isuserdevice", false))) {
                if (prefs.getBoolean("rememberme", false) && prefs.getBoolean("isdemoreset", false)) {
                    notificationRow.setVisibility(View.VISIBLE);
                    notificationDivider.setVisibility(View.VISIBLE);
                } else {
                    notificationRow.setVisibility(View.GONE);
                    notificationDivider.setVisibility(View.GONE);
                }
            } else {
                notificationRow.setVisibility(View.GONE);
                notificationDivider.setVisibility(View.GONE);
            }

            geolocationDivider.setVisibility(View.GONE);
            geolocationRow.setVisibility(View.GONE);
            geolocationInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the chosen English language name with the stored username and MD5 password as JSON to
     * EncryptedRequest. On success, the trimmed response becomes the link parameter of a
     * LanguageUpdateTask URL. Its onPostExecute either shows an error or clears the language
     * cache, reloads it and restarts the activity.
     */
    private void changeLanguage(final String fullLanguage){
        JSONObject jsonObject = new JSONObject();
        ClockingHelper clockingHelper = new ClockingHelper(getActivity());

        try{
            jsonObject.put("Username", username);
            jsonObject.put("MD5Password", password);
            jsonObject.put("SelectedLanguage", fullLanguage);

            String json = jsonObject.toString();
            EncryptedRequest encryptedRequest = new EncryptedRequest(json, new DownloadCallback() {
                @Override
                public void onSuccess(final String response) {
                    // The callback may arrive off the UI thread. The task is built inside
                    // runOnUiThread because its field initializer shows a ProgressDialog and
                    // AsyncTask.execute is called on that thread.
                    lastActionType = 2;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            usePost = Boolean.TRUE;
                            // For the two host names compared here, the page sits at the host
                            // root. For any other host, serverService is inserted as the first
                            // path segment.
                            if (hostAddress.equalsIgnoreCase("mobile.attendance.example") || hostAddress.equalsIgnoreCase("mobiletest.attendance.example")) {
                                final String url = "https://" + hostAddress + "/UserV2/setSelectedLanguage.aspx?link=" + response.trim();

                                settingsTask = new LanguageUpdateTask();
                                settingsTask.silentMode = false;
                                settingsTask.execute(url);
                            } else {
                                final String url = "https://" + hostAddress + "/" + serverService + "/UserV2/setSelectedLanguage.aspx?link=" + response.trim();

                                settingsTask = new LanguageUpdateTask();
                                settingsTask.silentMode = false;
                                settingsTask.execute(url);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Exception e) {
                    // A failure shows a single-button error dialog with the connection message. No
                    // language task is started in that case, but the new code was already written
                    // to preferences by the listener.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogHelper.showSingleButton(errorTitle,
                                    cantConnectMessage, ClockingRemarkDialog.TYPE_KEY,
                                    new ClockingRemarkDialog.ConfirmCallback() {

                                        @Override
                                        public void onConfirm() {
                                            dialogHelper.dismiss();
                                        }

                                    });
                        }
                    });
                }
            });
        } catch(JSONException e){
            // A JSON error only reads the message and sends nothing.
            e.getLocalizedMessage();
        }
    }

    private void setNotification(String notification) {

        //0 - cloud ver
        //1 - local ver
        if (prefs.getString("server", "0").equalsIgnoreCase("0")) {
            // Strings are compared by reference here. This matches because the callers in this
            // class pass the literals "on" and "off". Any other argument takes the "off" path
            // below.
            if (notification == "on") {
                toggleNotificationValue = "1";
                pushId = prefs.getString("pushid", "");
                mobileType = "Android";
            } else {
                toggleNotificationValue = "0";
            }
        }

        // The "on" request also carries PushId and MobileType, while the "off" request leaves them
        // out. Both send ToggleSendNotification, which stays at its previous value when the server
        // type is not "0". Failures are ignored on both paths.
        if (notification == "on") {
            JSONObject jsonObject = new JSONObject();
            ClockingHelper clockingHelper = new ClockingHelper(getActivity());

            try {

                jsonObject.put("Username", username);
                jsonObject.put("MD5Password", password);
                jsonObject.put("MobileId", mobileId);
                jsonObject.put("ToggleSendNotification", toggleNotificationValue);
                jsonObject.put("AppVersion", prefs.getString("appversion", ""));
                jsonObject.put("PushId", pushId);
                jsonObject.put("MobileType", mobileType);

                String json = jsonObject.toString();
                EncryptedRequest encryptedRequest = new EncryptedRequest(json, new DownloadCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        lastActionType = 1;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                usePost = Boolean.TRUE;
                                if (hostAddress.equalsIgnoreCase("mobile.attendance.example") ||
                                        hostAddress.equalsIgnoreCase("mobiletest.attendance.example")) {
                                    // Unlike changeLanguage, the response is appended without
                                    // trimming. NotificationUpdateTask ignores its result, so the
                                    // outcome is not shown to the user.
                                    final String notificationUrl = "https://" + hostAddress + "/NotificationV2/setSendNotificationStatus.aspx?link=" + response;

                                    new NotificationUpdateTask().execute(notificationUrl);

                                } else {
                                    final String notificationUrl = "https://" + hostAddress + "/" + serverService + "/NotificationV2/setSendNotificationStatus.aspx?link=" + response;

                                    new NotificationUpdateTask().execute(notificationUrl);

                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        //pass
                    }
                });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            ClockingHelper clockingHelper = new ClockingHelper(getActivity());

            try {

                jsonObject.put("Username", username);
                jsonObject.put("MD5Password", password);
                jsonObject.put("MobileId", mobileId);
                jsonObject.put("ToggleSendNotification", toggleNotificationValue);
                jsonObject.put("AppVersion", prefs.getString("appversion", ""));

                String json = jsonObject.toString();
                EncryptedRequest encryptedRequest = new EncryptedRequest(json, new DownloadCallback() {
                    @Override
                    public void onSuccess(final String response) {
                        lastActionType = 1;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                usePost = Boolean.TRUE;
                                if (hostAddress.equalsIgnoreCase("mobile.attendance.example") ||
                                        hostAddress.equalsIgnoreCase("mobiletest.attendance.example")) {
                                    final String notificationUrl = "https://" + hostAddress + "/NotificationV2/setSendNotificationStatus.aspx?link=" + response;

                                    new NotificationUpdateTask().execute(notificationUrl);

                                } else {
                                    final String notificationUrl = "https://" + hostAddress + "/" + serverService + "/NotificationV2/setSendNotificationStatus.aspx?link=" + response;

                                    new NotificationUpdateTask().execute(notificationUrl);

                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        //pass
                    }
                });
            } catch (JSONException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * switchName is matched by reference, and every caller in this class passes a literal. For the
     * named switch, a stored "true" applies blue tint filters and the coloured drawables, and
     * "false" applies grey filters and the default drawables. Any other stored text leaves the
     * switch as it is.
     */
    private void updateSwitchColors(String switchName){
        if (switchName == "camera") {
            // A missing key reads as "true", the same default that populateSettings uses to turn
            // the switch on.
            switch (prefs.getString("camera", "true")) {
                case "true":
                    cameraSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                    cameraSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                    cameraSwitch.setTrackResource(R.drawable.switch_track_color);
                    cameraSwitch.setThumbResource(R.drawable.switch_thumb_color);
                    break;
                case "false":
                    cameraSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                    cameraSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                    cameraSwitch.setTrackResource(R.drawable.switch_track_default);
                    cameraSwitch.setThumbResource(R.drawable.switch_thumb_default);
                    break;
            }
        }
        if (switchName == "sound") {
            switch (prefs.getString("sound", "true")) {
                case "true":
                    soundSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                    soundSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                    soundSwitch.setTrackResource(R.drawable.switch_track_color);
                    soundSwitch.setThumbResource(R.drawable.switch_thumb_color);
                    break;
                case "false":
                    soundSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                    soundSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                    soundSwitch.setTrackResource(R.drawable.switch_track_default);
                    soundSwitch.setThumbResource(R.drawable.switch_thumb_default);
                    break;
            }
        }
        if (switchName == "notification") {
            switch (prefs.getString("notification", "true")) {
                case "true":
                    notificationSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                    notificationSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                    notificationSwitch.setTrackResource(R.drawable.switch_track_color);
                    notificationSwitch.setThumbResource(R.drawable.switch_thumb_color);
                    break;
                case "false":
                    notificationSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                    notificationSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                    notificationSwitch.setTrackResource(R.drawable.switch_track_default);
                    notificationSwitch.setThumbResource(R.drawable.switch_thumb_default);
                    break;
            }
        }
        if (switchName == "authentication") {
            switch (prefs.getString("authentication", "true")) {
                case "true":
                    authenticationSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#2EA5DD"), PorterDuff.Mode.MULTIPLY);
                    authenticationSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#93D1ED"), PorterDuff.Mode.MULTIPLY);
                    authenticationSwitch.setTrackResource(R.drawable.switch_track_color);
                    authenticationSwitch.setThumbResource(R.drawable.switch_thumb_color);
                    break;
                case "false":
                    authenticationSwitch.getThumbDrawable().setColorFilter(Color.parseColor("#C6C6C6"), PorterDuff.Mode.MULTIPLY);
                    authenticationSwitch.getTrackDrawable().setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.MULTIPLY);
                    authenticationSwitch.setTrackResource(R.drawable.switch_track_default);
                    authenticationSwitch.setThumbResource(R.drawable.switch_thumb_default);
                    break;
            }
        }
    }

    /**
     * Settings are pushed through AppSettingsSync only when the device is marked as the user's own
     * and "remember me" is stored. Otherwise changes stay local.
     */
    private void syncWithServer() {
        if(prefs.getBoolean("isuserdevice", false)){
            if (prefs.getBoolean("rememberme", false)) {
                AppSettingsSync settingsSync = new AppSettingsSync(getActivity());
                settingsSync.initialize();
            }
        }
    }

    /**
     * Sends the notification request off the UI thread. There is no onPostExecute, so the returned
     * text is discarded.
     */
    private class NotificationUpdateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            return requestUrl(urls[0]);
        }
    }

    public class LanguageUpdateTask extends AsyncTask<String, Void, String> {
        /**
         * The field initializer shows the dialog when the task is constructed, so construction
         * must happen on the UI thread. onPreExecute calls show again on the same dialog.
         */
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                loadingMessage);
        boolean silentMode;

        @Override
        protected String doInBackground(String... urls) {
            return requestUrl(urls[0]);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // requestUrl never returns null, so these checks are safe to call on result.
            // "wronghost" gets the host message, any text containing "Service Unavailable" gets
            // the connection message, and "timeout" gets the timeout dialog. Anything else,
            // including an empty string, counts as success.
            if (result.equalsIgnoreCase("wronghost")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                dialogHelper.showSingleButton(errorTitle,
                        cantFindHostMessage, ClockingRemarkDialog.TYPE_KEY,
                        new ClockingRemarkDialog.ConfirmCallback() {

                            @Override
                            public void onConfirm() {
                                dialogHelper.dismiss();
                            }

                        });
            } else {
                if (result.contains("Service Unavailable")) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    dialogHelper.showSingleButton(errorTitle,
                            cantConnectMessage, ClockingRemarkDialog.TYPE_KEY,
                            new ClockingRemarkDialog.ConfirmCallback() {

                                @Override
                                public void onConfirm() {
                                    dialogHelper.dismiss();
                                }

                            });
                } else {
                    if (result.equalsIgnoreCase("timeout")) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Both choices of the timeout dialog only dismiss it. The request is not
                        // sent again.
                        dialogHelper.showTimeoutDialog(timeoutTitle,
                                timeoutMessage,
                                new ClockingRemarkDialog.ChoiceListener() {
                                    @Override
                                    public void onPositive() {
                                        dialogHelper.dismiss();
                                    }

                                    @Override
                                    public void onCancel2() {
                                        dialogHelper.dismiss();
                                    }
                                });
                    } else {
                        // On success the cached division and overview values are cleared.
                        // checkForUpdate then reloads the language strings and restarts the
                        // activity when that finishes.
                        prefs.edit().putString("valDivision", "").apply();
                        prefs.edit().putString("valAttnOverview", "").apply();

                        checkForUpdate();

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches a URL and returns the response body, with lines joined and their line breaks
     * removed. Failures become the markers "wronghost" or "timeout", which LanguageUpdateTask
     * checks for.
     */
    public String requestUrl(String requestedUrl) {
        HttpURLConnection conn = null;

        String result = "";

        URL url;
        try {
            // In POST mode the URL is split at "?link=": the first part is the endpoint and
            // "link=" plus the second part is the form body. A URL without that marker makes
            // split[1] throw, and the final catch maps that by its message.
            if (usePost) {

                String[] split = requestedUrl.split("\\?link=");
                String cString = "link=" + split[1];

                conn = (HttpURLConnection)new URL(split[0]).openConnection();

                // Connect and read each time out after 20 seconds. A read timeout is an
                // IOException and is reported as "timeout".
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.setRequestMethod( "POST" );
                conn.setRequestProperty( "USER-AGENT", System.getProperty("http.agent") );
                conn.setRequestProperty( "ACCEPT-LANGUAGE", "en-US,en;0.5" );

                conn.setDoOutput(true);

                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());

                wr.writeBytes(cString);
                wr.flush();
                wr.close();

                InputStream is=conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                StringBuilder response = new StringBuilder();

                while((line = rd.readLine()) != null) {
                    response.append(line);
                }

                result = new String(response);

                // The response code is read after the body has been consumed. It only feeds the
                // response2 text built below.
                int responseCode = conn.getResponseCode();

                String response2 = "Request URL " + split[0];
                response2 += System.getProperty("line.separator") + "Request Parameters " + cString;
                response2 += System.getProperty("line.separator") + "Response Code " + responseCode;
                response2 += System.getProperty("line.separator") + "Response " + System.getProperty("line.separator") + System.getProperty("line.separator") + result;

                StringBuilder responseBuilder = new StringBuilder(response2);
            } else {
                // Without POST the URL is fetched as a plain GET, using the same 20-second limits
                // and UTF-8 decoding.
                url = new URL(requestedUrl);

                // Open Connection.
                conn = (HttpURLConnection) url.openConnection();

                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);

                conn.connect();

                // Create an InputStream in order to extract the response object

                InputStream is = conn.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                StringBuilder resultBuilder = new StringBuilder();

                while((line = rd.readLine()) != null) {
                    resultBuilder.append(line);
                }

                result = new String(resultBuilder.toString());
            }
        } catch (MalformedURLException e1) {
            e1.getLocalizedMessage();

            // The catch order matters: ConnectException and UnknownHostException are subclasses of
            // IOException and must come before it. A refused connection gives "timeout" and an
            // unknown host gives "wronghost".
            return "wronghost";
        } catch (UnsupportedEncodingException uee) {
            // An encoding failure does not return here, so the method ends by returning result,
            // which is usually still empty. LanguageUpdateTask treats an empty result as success.
            uee.getLocalizedMessage();
        } catch (ConnectException ce) {
            ce.getMessage();

            return "timeout";
        } catch (UnknownHostException uhe) {
            uhe.getLocalizedMessage();

            return "wronghost";
        } catch (IOException e2) {
            e2.getLocalizedMessage();

            return "timeout";
        } catch (Exception e3) {
            // Any other exception becomes "wronghost" when it has a message and "timeout" when it
            // has none.
            if(e3.getMessage() != null){
                e3.printStackTrace();

                return "wronghost";
            } else {
                return "timeout";
            }
        } finally{
            // The connection is released on every path, including the early returns in the catch
            // blocks.
            if(conn != null){
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Clears every cached translation, so labels fall back to resources until the reload arrives.
     * It then starts LanguageLoader and restarts the activity when the loader reports that it has
     * finished. The listener is assigned after fetchLanguageAsync has already been called.
     */
    private void checkForUpdate() {
        languagePrefs.edit().clear().apply();

        updateChecker = new LanguageLoader(context);
        updateChecker.fetchLanguageAsync();
        updateChecker.listener = new LanguageLoader.LanguageLoadListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadFinished() {
                restartActivity();
            }
        };
    }

    private void restartActivity(){
        // The static clocking icons are cleared, and the clocking position is restored from
        // preferences, before MainActivity is recreated. "issettings" marks that this restart
        // comes from the settings screen.
        CarouselFragment.clockingIcons = null;
        CarouselFragment.restoreClockingPosition(prefs);

        prefs.edit().putBoolean("issettings", true).apply();

        // CLEAR_TOP brings the existing MainActivity forward and ends the activities above it. The
        // mode is passed in the extras, and overridePendingTransition(0, 0) turns off the
        // transition animation.
        Intent i = new Intent(context, MainActivity.class );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle b = new Bundle();
        b.putInt("mode", mode);
        i.putExtras(b);
        startActivity( i );
        getActivity().overridePendingTransition(0, 0);
    }

    String[] languageValues = null;

    public void initialize() {
        // The application context is kept so preferences and adapters do not hold on to the
        // activity. The screen key is registered with MainActivity under this fragment's tag.
        context = getActivity().getApplicationContext();
        ((MainActivity)getActivity()).storeScreenKey("settings", getTag());

        String screenLabel = "setting - " + getTag();

        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);

        dialogHelper = new ClockingRemarkDialog(getActivity());
        languageHelper = new LocalizedDateFormatter(getActivity());


        mode = prefs.getInt("mode", 0);

        // GPS counts as enabled when "gpsclocking" is true, or when a checkpoint group number is
        // stored that is neither empty nor the text "null".
        if(prefs.getBoolean("gpsclocking", false) || (!prefs.getString("checkpointgroupautono", "").equalsIgnoreCase("null") && !prefs.getString("checkpointgroupautono", "").isEmpty())){
            gpsEnabled = true;
        }

        // A non-numeric "rightaccess" value makes parseInt throw here, before any view is
        // inflated.
        rightAccess = Integer.parseInt(prefs.getString("rightaccess", "1"));

        language = prefs.getString("language", "en");

        // Arabic and Persian get a separate mirrored layout. loadStrings then sets isRightToLeft
        // for the adapters.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            rootView = layoutInflater.inflate(R.layout.fragment_setting_ar, container, false);
        } else {
            rootView = layoutInflater.inflate(R.layout.fragment_setting, container, false);
        }

        // The previous values are captured before bindViews attaches listeners. The first Spinner
        // callbacks then find no change, and only a real user pick triggers a restart or sync.
        previousTime = prefs.getString("time", "false");
        previousDate = prefs.getString("date", "0");
        previousLocation = prefs.getString("location", "false");

        // Order is required: views first, then the strings that fill them, then the values and
        // adapters built from those strings.
        bindViews(rootView);
        loadStrings();
        populateSettings();
    }

    @Override
    public void onDestroyView() {
        // A view can have only one parent, so the cached rootView is detached here. onCreateView
        // can then return the same view to a new container without an exception when it is added.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        super.onDestroyView();
    }
}
