/*
 * Holds the shared helpers for the clocking screens: localized labels, confirmation messages as
 * HTML, reverse-geocoded addresses, work-code parsing, and small device and network checks. The
 * constructor reads every label once from the language preferences, falling back to the app's
 * string resources. The message builders and getAddressText then use those cached labels together
 * with the public currentLocation, which callers set beforehand. Work-code and location results
 * are written to the "MobileTimeTec" preferences for other screens to read. The submitMessage
 * field is scratch space that each message builder overwrites.
 */
package com.pelvedor.timetecandroid.general;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.Spanned;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ListEntry;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public class ClockingHelper {

    /**
     * Kept for preference, resource and system-service lookups; it must stay valid for as long as
     * this helper is used.
     */
    private final Context context;
    /**
     * Filled only by initDashboardRecords and null until then; it holds the six clocking labels in
     * type order 0 to 5.
     */
    public ArrayList<String> labelList;
    /**
     * Built alongside labelList with one record per label at the same index, so a record's index
     * equals its clocking type.
     */
    public ArrayList<DashboardRecord> dashboardRecords;

    private DialogHelper dialog;
    /**
     * Cached at construction; later changes to the language preferences are not seen until a new
     * helper is created.
     */
    private String withoutGeoText, clockInLabel, breakOutLabel, resumeInLabel, clockOutLabel;
    private String otInLabel, otOutLabel, errorTitle, workCodeEmptyMsg, geoUnavailableMsg;
    private String inLabel, outLabel, otLabel, overtimeLabel, breakLabel;
    private List<ListEntry> workCodes;
    /**
     * Last value accepted by setClockingType; values outside 0 to 5 leave it unchanged.
     */
    private int clockingType = 0;
    private SharedPreferences appPrefs, languagePrefs;
    /**
     * Shared scratch buffer that each build*Message call fully rebuilds before returning it as
     * HTML.
     */
    private String submitMessage;
    /**
     * Set by callers before building messages; null makes the builders append the without-geo text
     * and makes getAddressText return the unavailable message.
     */
    public LatLng currentLocation;

    public ClockingHelper(Context context) {
        this.context = context;
        // Labels must be loaded here because every message builder and getClockingLabel read the
        // cached fields without reloading them.
        loadLabels();
    }

    // Counts all descendants (direct and nested) of the entry with the given parent ID.
    public static int countChildren (List<ListEntry> results, String selected) {
        // Matches each entry's remark (the parent ID) against the selected code, ignoring case,
        // then recurses on each match's code. For A (parent root), B (parent A) and C (parent B),
        // countChildren(list, "A") finds B for 1, plus countChildren("B") = 1 for C, giving 2.
        // Parent links must not form a cycle, because nothing here stops the recursion from
        // revisiting an entry.
        List<ListEntry> resultBranches = new ArrayList<>();
        for (ListEntry each : results) {
            if (each.remark.equalsIgnoreCase(selected)) {
                resultBranches.add(each);
            }
        }
        int totalBranchCount = 0;
        if (resultBranches.size() > 0) {
            totalBranchCount = 0;
            for (int j = 0; j < resultBranches.size(); j++) {
                totalBranchCount += 1;
                int lowerBranches = countChildren(results, resultBranches.get(j).code);
                if (lowerBranches > 0) {
                    totalBranchCount += lowerBranches;
                }
            }
        }
        return totalBranchCount;
    }

    private void loadLabels()
    {
        // appPrefs holds session data such as the language code and the work-code selection;
        // languagePrefs holds downloaded translations keyed by label name.
        appPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        dialog = new DialogHelper(context);
        LocalizedDateFormatter dateFormatter = new LocalizedDateFormatter(context);

        // Each label takes the downloaded translation when one exists under its key, and otherwise
        // the bundled string resource.
        withoutGeoText = languagePrefs.getString("without_geo", context.getResources().getString(R.string.without_geo));
        clockInLabel = languagePrefs.getString("clockin", context.getResources().getString(R.string.clockin));
        breakOutLabel = languagePrefs.getString("breakout", context.getResources().getString(R.string.breakout));
        resumeInLabel = languagePrefs.getString("resumein", context.getResources().getString(R.string.resumein));
        clockOutLabel = languagePrefs.getString("clockout", context.getResources().getString(R.string.clockout));
        otInLabel = languagePrefs.getString("otin", context.getResources().getString(R.string.otin));
        otOutLabel = languagePrefs.getString("otout", context.getResources().getString(R.string.otout));
        errorTitle = languagePrefs.getString("error", context.getResources().getString(R.string.error));
        String settingsMsg = languagePrefs.getString("locationservice", context.getResources().getString(R.string.locationservice));
        workCodeEmptyMsg = languagePrefs.getString("workcode_request_empty", context.getResources().getString(R.string.workcode_request_empty));
        geoUnavailableMsg = languagePrefs.getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));
        String geoFailMsg = languagePrefs.getString("geolocation_request_fail", context.getResources().getString(R.string.geolocation_request_fail));
        submitMessage = languagePrefs.getString("submit_success", context.getResources().getString(R.string.authentication_fail));
        // The regex matches a literal backslash followed by n, and the replacement yields a real
        // newline, so downloaded text written with "\n" escapes breaks lines.
        submitMessage = submitMessage.replaceAll("\\\\n", "\\\n");

        inLabel = languagePrefs.getString("in", context.getResources().getString(R.string.in));
        outLabel = languagePrefs.getString("out", context.getResources().getString(R.string.out));
        otLabel = languagePrefs.getString("ot", context.getResources().getString(R.string.ot));
        overtimeLabel = languagePrefs.getString("overtime", context.getResources().getString(R.string.overtime));
        breakLabel = languagePrefs.getString("break", context.getResources().getString(R.string.overtime));
    }

    /**
     * Returns the first running service whose fully qualified class name equals className exactly,
     * or null when none matches or the list is empty.
     */
    public static ComponentName findRunningService(Context context, String className)
    {
        ComponentName service=null;
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report, so the match is
        // not cut off by a size limit.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        final int sSize = runningServices.size();
        if (sSize > 0) {
            for (int i =0; i < sSize; i++) {
                service=runningServices.get(i).service;
                if (service.getClassName().equals(className)){
                    service= runningServices.get(i).service;
                    return service;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds len characters, each picked independently with Math.random; len 0 gives an empty
     * string.
     */
    public static String randomString(int len) {
        final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvxyz";
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( (int)(AB.length()*Math.random()) ) );
        return sb.toString();
    }

    /**
     * Needs a non-null currentLocation and an enabled "gps" provider, otherwise it returns the
     * unavailable message at once. When isIgo8 is true, no coordinate or unavailable-message
     * fallback is added, so the result can be an empty string.
     */
    public  String getAddressText(boolean isIgo8) {
        LocationManager locMan = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if(currentLocation != null && locMan.isProviderEnabled("gps"))
        {
            List<Address> address = null;
            try {
                Geocoder geo = new Geocoder(context);
                // Asks for a single result, because only the first address is used below.
                address = geo.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);
                String debugMsg = address + " | " + String.valueOf(currentLocation.latitude) + "/" + String.valueOf(currentLocation.longitude);
                int count = 0;
                // Asks the geocoder again up to four more times (count 0 to 3) while it returns
                // null or an empty list. An IOException ends the retries and keeps the last result, which is
                // null if the first call threw.
                while ((address == null || address.size() == 0) && count <= 3) {
                    address = geo.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1);
                    count++;
                }
            } catch (IOException ex) {

            }
            String addressStr = "";
            try {
                if (address != null && address.size() > 0) {
                    Address location = address.get(0);
                    if (location.getAddressLine(0) != null && location.getAddressLine(0).length() > 0) {
                        addressStr += location.getAddressLine(0);
                    } else {
                        if (((location.getAddressLine(0) == null) || location.getAddressLine(0).equalsIgnoreCase("")) && location.getAddressLine(1) != null && location.getAddressLine(1).length() > 0) {
                            addressStr += location.getAddressLine(1);
                        }
                    }
                } else {
                    if ((currentLocation != null) && !isIgo8) {
                        // Without a geocoded address the raw coordinates are used, for example
                        // latitude 3.1 and longitude 101.6 give "3.1,101.6".
                        addressStr += String.valueOf(currentLocation.latitude) + "," + String.valueOf(currentLocation.longitude);
                    }
                }
            } catch (Exception e) {
                String errorOccurred = e.getMessage();
            }
            // Still empty here means geocoding gave no usable line and isIgo8 suppressed the
            // coordinates, or building the text threw; the unavailable message fills the gap
            // unless isIgo8 is set.
            if (addressStr.equalsIgnoreCase("") && !isIgo8) {
                addressStr += geoUnavailableMsg;
            }
            return addressStr;
        } else {
            return geoUnavailableMsg;
        }
    }

    /**
     * Builds the clocking confirmation with the username in front, a bold status and time, an
     * optional work-code line, and the without-geo note. The work-code line appears only when
     * "workcodeselected" is true and the "workcode" preference reads "true"; any other mix falls
     * through to the last two branches, which omit it.
     */
    public Spanned buildClockingMessage(String username, String statusString, String dateTime)
    {
        String geoText;
        // geoText is non-empty only when no location is known, so the "!geoText.isEmpty()"
        // branches are the cases with no location.
        if(currentLocation == null)
        {
            geoText = withoutGeoText;
        } else{
            geoText = "";
        }
        submitMessage = languagePrefs.getString("msg_supvclockingsuccess", context.getResources().getString(R.string.msg_supvclockingsuccess));
        // Removes every "'s" from the template so it reads directly after the bare username.
        submitMessage = submitMessage.replace("'s", "");
        submitMessage = submitMessage.replaceAll("\\\\n", "\\\n");

        // English puts the username straight against the template text; other languages insert a
        // space between them.
        if(appPrefs.getString("language", "en").equalsIgnoreCase("en")) {
            submitMessage = username + submitMessage;
        } else{
            submitMessage = username + " " + submitMessage;
        }
        boolean workCodeSelected = appPrefs.getBoolean("workcodeselected", true);
        String workCodeID = appPrefs.getString("workcodeid", "");
        String workCodeRemark = appPrefs.getString("workcoderemark", "");

        if(geoText.isEmpty() && workCodeSelected && appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "<br>" +workCodeID +" - "+workCodeRemark+"</b>";
        }else if(geoText.isEmpty() && !workCodeSelected && !appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b>";
        }else if(!geoText.isEmpty() && workCodeSelected && appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "<br>" +workCodeID +" - "+workCodeRemark+"</b><br><br>" + geoText;
        }else if(!geoText.isEmpty() && !workCodeSelected && !appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b><br><br>" + geoText;
        }else if(!geoText.isEmpty()) {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b><br><br>" + geoText;
        }else {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime;
        }
        return  Html.fromHtml(submitMessage);
    }

    /**
     * Starts from the submit-success text and appends the auto-approved or approver-notified
     * sentence, then the caller's message in bold. Unlike the clocking builders, it adds the
     * work-code line whenever "workcodeselected" is true and ignores the "workcode" preference.
     */
    public Spanned buildApprovalMessage(String message, boolean autoApproved)
    {
        String geoText;
        if(currentLocation == null)
        {
            geoText = withoutGeoText;
        } else{
            geoText = "";
        }
        submitMessage = languagePrefs.getString("submit_success", context.getResources().getString(R.string.submit_success));
        submitMessage = submitMessage.replaceAll("\\\\n", "\\\n");
        boolean workCodeSelected = appPrefs.getBoolean("workcodeselected", true);
        String workCodeID = appPrefs.getString("workcodeid", "");
        String workCodeRemark = appPrefs.getString("workcoderemark", "");

        if(autoApproved){
            submitMessage += languagePrefs.getString("msg_autoapproverecord", context.getResources().getString(R.string.msg_autoapproverecord));
        }
        else {
            submitMessage += languagePrefs.getString("msg_ooacnotifiedapprover", context.getResources().getString(R.string.msg_ooacnotifiedapprover));
        }
        submitMessage += "<br><br><b>"+message;

        if(geoText.isEmpty())
        {
            if(workCodeSelected)
            {
                submitMessage += "<br>" + workCodeID + " - " +workCodeRemark+"</b>";
            }else
            {
                submitMessage += "</b>";
            }
        }else
        {
            if(workCodeSelected)
            {
                submitMessage += "<br>" +workCodeID + " - " +workCodeRemark +"</b><br><br>"+geoText;
            }else
            {
                submitMessage += "</b><br><br>"+geoText;
            }
        }
        return  Html.fromHtml(submitMessage);
    }

    /**
     * Maps types 0 to 5 to clock in, clock out, break out, resume in, OT in and OT out; any other
     * value gets the clock-in label.
     */
    public String getClockingLabel(int type)
    {
        String clockingLabel = clockInLabel;
        switch (type)
        {
            case 0:
                clockingLabel = clockInLabel;
                break;
            case 1:
                clockingLabel = clockOutLabel;
                break;
            case 2:
                clockingLabel = breakOutLabel;
                break;
            case 3:
                clockingLabel = resumeInLabel;
                break;
            case 4:
                clockingLabel = otInLabel;
                break;
            case 5:
                clockingLabel = otOutLabel;
                break;
        }
        return clockingLabel;
    }

    /**
     * Same layout as buildApprovalMessage without the approval sentence: success text, bold
     * message, work-code line when "workcodeselected" is true, and the without-geo note when no
     * location is known.
     */
    public Spanned buildSimpleMessage(String message)
    {
        String geoText;
        if(currentLocation == null)
        {
            geoText = withoutGeoText;
        } else{
            geoText = "";
        }
        submitMessage = languagePrefs.getString("submit_success", context.getResources().getString(R.string.submit_success));
        submitMessage = submitMessage.replaceAll("\\\\n", "\\\n");
        boolean workCodeSelected = appPrefs.getBoolean("workcodeselected", true);
        String workCodeID = appPrefs.getString("workcodeid", "");
        String workCodeRemark = appPrefs.getString("workcoderemark", "");

        submitMessage += "<br><br><b>"+message;

        if(geoText.isEmpty())
        {
            if(workCodeSelected)
            {
                submitMessage += "<br>" + workCodeID + " - " +workCodeRemark+"</b>";
            }else
            {
                submitMessage += "</b>";
            }
        }else
        {
            if(workCodeSelected)
            {
                submitMessage += "<br>" +workCodeID + " - " +workCodeRemark +"</b><br><br>"+geoText;
            }else
            {
                submitMessage += "</b><br><br>"+geoText;
            }
        }
        return  Html.fromHtml(submitMessage);
    }

    /**
     * Same branching as buildClockingMessage, except that the template keeps any "'s", giving a
     * possessive after the username.
     */
    public Spanned buildSupervisorMessage(String username, String statusString, String dateTime)
    {
        String geoText;
        if(currentLocation == null)
        {
            geoText = withoutGeoText;
        } else{
            geoText = "";
        }
        submitMessage = languagePrefs.getString("msg_supvclockingsuccess", context.getResources().getString(R.string.msg_supvclockingsuccess));
        submitMessage = submitMessage.replaceAll("\\\\n", "\\\n");
        if(appPrefs.getString("language", "en").equalsIgnoreCase("en")) {
            submitMessage = username + submitMessage;
        } else{
            submitMessage = username + " " + submitMessage;
        }
        boolean workCodeSelected = appPrefs.getBoolean("workcodeselected", true);
        String workCodeID = appPrefs.getString("workcodeid", "");
        String workCodeRemark = appPrefs.getString("workcoderemark", "");

        if(geoText.isEmpty() && workCodeSelected && appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "<br>" +workCodeID +" - "+workCodeRemark+"</b>";
        }else if(geoText.isEmpty() && !workCodeSelected && !appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b>";
        }else if(!geoText.isEmpty() && workCodeSelected && appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "<br>" +workCodeID +" - "+workCodeRemark+"</b><br><br>" + geoText;
        }else if(!geoText.isEmpty() && !workCodeSelected && !appPrefs.getString("workcode", "true").equalsIgnoreCase("true"))
        {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b><br><br>" + geoText;
        }else if(!geoText.isEmpty() ){
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime + "</b><br><br>" + geoText;
        }else {
            submitMessage += "<br><br><b>" + statusString + "&nbsp;&nbsp;"+ dateTime;
        }
        return  Html.fromHtml(submitMessage);
    }

    /**
     * Records in preferences that a type was chosen even when clockingMode is out of range, and
     * returns the stored type in either case.
     */
    public int setClockingType(int clockingMode)
    {
        appPrefs.edit().putBoolean("clockingtypeselected", true).apply();
        if(clockingMode == 0){
            clockingType = 0;
        } else if(clockingMode == 1) {
            clockingType = 1;
        } else if(clockingMode == 2) {
            clockingType = 2;
        } else if(clockingMode == 3) {
            clockingType = 3;
        } else if(clockingMode == 4){
            clockingType = 4;
        } else if(clockingMode == 5){
            clockingType = 5;
        }
        return clockingType;
    }

    /**
     * Parses a JSON array of work codes, stores them in preferences and returns true on success.
     * It returns false, with an error dialog when error_on is set, if the array is empty or every
     * item has workcode "0". It also returns false without a dialog on malformed JSON or a missing
     * key, since getString throws JSONException for an absent field.
     */
    public boolean parseWorkCodes(String response, boolean error_on)
    {
        try {
            JSONArray workcodeList = new JSONArray(response);
            if(workcodeList.length() == 0)
            {
                if(error_on) {
                    dialog.showSingleButton(errorTitle, workCodeEmptyMsg, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                }
                return false;
            }
            // Replaced only after the empty-array check, so an empty response leaves the previous
            // list in place.
            workCodes = new ArrayList<>();
            for (int a = 0; a < workcodeList.length(); a++) {
                JSONObject arr = workcodeList.getJSONObject(a);
                // Items whose workcode is "0" are left out of the stored list.
                if(!arr.getString("workcode").equalsIgnoreCase("0")) {
                    ListEntry entry = new ListEntry();
                    entry.code = arr.getString("ID");
                    entry.name = arr.getString("workcode");
                    entry.title = arr.getString("remark");

                    // The parent ID goes into remark, the field countChildren matches against
                    // codes.
                    entry.remark = arr.getString("ParentID");
                    // Read only so that an item without "Level" fails the parse.
                    String workLevel = arr.getString("Level");
                    workCodes.add(entry);
                }
            }

            if(workCodes.size() == 0){
                if(error_on) {
                    dialog.showSingleButton(errorTitle, workCodeEmptyMsg, DialogHelper.TYPE_KEY, new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dialog.dismiss();
                        }
                    });
                }
                return false;
            }
            else
            {
                for (int i = 0; i < workCodes.size(); i++)
                {
                    ListEntry tempEntry = workCodes.get(i);
                    // Each entry's position holds its total descendant count within this list, for
                    // example 2 for a code with one child that has one child.
                    tempEntry.setPosition(countChildren(workCodes, tempEntry.code));
                }
                Gson helper = new Gson();
                String jsonData = helper.toJson(workCodes);
                // commit writes synchronously, so the list is stored before true is returned.
                appPrefs.edit().putString("workcodelist", jsonData).commit();
                return true;
            }
        }
        catch (JSONException ex)
        {
            String ex2 = ex.getLocalizedMessage();
            return false;
        }
    }

    /**
     * Returns false when there is no active network, otherwise whether that network reports itself
     * connected.
     */
    public boolean isNetworkConnected(FragmentActivity mainActivity) {
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Only non-English sessions translate, and only the five exact words In, Out, OT, Overtime and
     * Break, ignoring case and surrounding spaces; any other label, or any label in English, comes
     * back unchanged.
     */
    public String translateLabel(String originalLabel)
    {
        if(!appPrefs.getString("language", "en").equalsIgnoreCase("en")) {
            if (originalLabel.trim().equalsIgnoreCase("In")) {
                originalLabel = inLabel;
            } else if (originalLabel.trim().equalsIgnoreCase("Out")) {
                originalLabel = outLabel;
            } else if (originalLabel.trim().equalsIgnoreCase("OT")) {
                originalLabel = otLabel;
            } else if (originalLabel.trim().equalsIgnoreCase("Overtime")) {
                originalLabel = overtimeLabel;
            } else if (originalLabel.trim().equalsIgnoreCase("Break")) {
                originalLabel = breakLabel;
            }
        }
        return originalLabel;
    }

    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex digits, or
     * "" if the algorithm is unavailable.
     */
    public String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] hash = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte aHash : hash) {
                // Masking with 0xFF stops negative bytes from being sign-extended; for example
                // byte -1 gives "ff" rather than "ffffffff".
                String h = Integer.toHexString(aHash & 0xFF);
                // Pads single digits so every byte takes two characters; byte 10 gives "a" and
                // then "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hex.append(h);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            String ex = e.getLocalizedMessage();
            return "";
        }
    }

    /** md5Hex under the names other screens call it by. */
    public String md5(String message) { return md5Hex(message); }
    public String hash(String message) { return md5Hex(message); }
    public String hashString(String message) { return md5Hex(message); }

    /**
     * Returns true only when Play services report SUCCESS. For an error the user can resolve, it
     * first shows the system's fix-it dialog on mainActivity with request code 0; either way an
     * error returns false.
     */
    public boolean checkPlayServices(Context context, FragmentActivity mainActivity)
    {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (api.isUserResolvableError(resultCode)) {
                api.getErrorDialog(mainActivity, resultCode, 0).show();
            } else {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Alias that rebuilds the same lists as initDashboardRecords.
     */
    public void prepareClockingTypes() { initDashboardRecords(); }

    public void initDashboardRecords()
    {
        // Both lists are replaced, not cleared, so callers holding the old lists keep their
        // previous contents.
        dashboardRecords = new ArrayList<DashboardRecord>();
        labelList = new ArrayList<String>();
        // The add order matches getClockingLabel's type numbers, so labelList.get(type) equals
        // getClockingLabel(type).
        labelList.add(clockInLabel);
        labelList.add(clockOutLabel);
        labelList.add(breakOutLabel);
        labelList.add(resumeInLabel);
        labelList.add(otInLabel);
        labelList.add(otOutLabel);
        for(int i =0; i < labelList.size(); i++)
        {
            DashboardRecord record = new DashboardRecord();
            // The label text is stored in colorHex, the only record field set here.
            record.colorHex = labelList.get(i);
            dashboardRecords.add(record);
        }
    }

    /**
     * Writes the placeholder "0.0000" as strings under both coordinate keys with an asynchronous
     * apply; the in-memory currentLocation is not touched.
     */
    public void clearLocation()
    {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("current_lat", "0.0000");
        editor.putString("current_lng", "0.0000");
        editor.apply();
    }

}
