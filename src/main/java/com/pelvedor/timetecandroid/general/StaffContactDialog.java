/*
 * Shows a staff member's contact profile in a dialog. init reads the language and localized texts
 * from preferences and creates the server client and date formatter. It then starts
 * loadStaffContact, whose response builds a near full-screen dialog with a photo, a name, a
 * message button and one row per profile field. Calls must follow that order, since the load and
 * the row builder read state that init creates. Each row's ValueType decides whether it shows
 * plain text, a dial, email, browser or download action, or a formatted date. MainActivity's
 * drawer is locked while the request runs and is unlocked when the server answers, fails or is
 * cancelled.
 */
package com.pelvedor.timetecandroid.general;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.ImageLoader3;
import com.pelvedor.timetecandroid.object.ListItem;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a Dialog subclass: it holds the state shared by the request, the built dialog and its click
 * handlers, and it creates a new Dialog on each successful load.
 */
public class StaffContactDialog {
    private Context context;
    /**
     * Created in init; loadStaffContact sends the profile request through it.
     */
    private ServerConnector apiClient;
    private ImageView closeButton;
    private LinearLayout detailsLayout;
    private ImageView messageButton;
    private TextView nameView;
    /**
     * Preferences file read for language, credentials, company id and companyuserid; null until
     * init runs, so every method that reads it needs init first.
     */
    private SharedPreferences appPrefs;
    /**
     * Created in init; turns the server's yyyy-MM-dd and date-time values into display text for
     * Date, DateFromTo and DateTime rows.
     */
    private LocalizedDateFormatter dateFormatter;
    /**
     * Chooser title and no-email-client toast text, taken from the language preferences with the
     * bundled string resources as fallback.
     */
    private String chooseAppText;
    private String noEmailClientText;
    private SharedPreferences languagePrefs;

    private ImageView photoView;

    /**
     * Optional hook the caller sets before loading; it runs on each server response before the
     * response is parsed, so it fires even if parsing later fails.
     */
    public SuccessCallback callback;
    /**
     * Filled from each response and read by the photo click handler, which needs the URLs, gender
     * and name after onResponse has returned.
     */
    private ListItem staffInfo;
    private String userId;
    /**
     * Read when the message button is tapped, not when the listener is made, so it holds the
     * number from the latest response.
     */
    private String mobile;
    /**
     * True for the languages ar and fa; decides right or left gravity for every row and the order
     * of the two DateFromTo dates.
     */
    private boolean isRtl = false;

    /**
     * Only stores its arguments; nothing is loaded until init is called. The context is later cast
     * to FragmentActivity, so it must be one.
     */
    public StaffContactDialog(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * Converts density-independent pixels to whole pixels, rounding half up: at density 1.5,
     * dp(25) is 25 × 1.5 + 0.5 = 38.0, giving 38; at density 2.0 it gives 50.
     */
    private int dp(int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // convert the DP into pixel
        return (int) (dp * scale + 0.5f);

    }

    /**
     * Builds one vertical block of rows from sectionData[0], an object whose values are field
     * rows, and appends it to the given layout. An empty sectionData array adds nothing. A
     * JSONException ends the method silently, and because the block is attached only after the
     * loop, rows built before the error are not shown.
     */
    private void addSectionRows(JSONObject sectionData, LinearLayout detailsLayout0) {
        try {

            if (sectionData.getJSONArray("sectionData").length() != 0) {
                JSONObject rows = sectionData.getJSONArray("sectionData").getJSONObject(0);

                Iterator<String> keys = rows.keys();

                // Both params objects are shared by every view built below rather than made once
                // per view.
                LinearLayout.LayoutParams param_wrapcontent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams param_wrapcontent2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout rowLinearLayout = new LinearLayout(context);
                rowLinearLayout.setOrientation(LinearLayout.VERTICAL);

                // order the rows by their "Sequence" value
                JSONArray sortRows = new JSONArray();
                while (keys.hasNext()) {
                    String key = keys.next();

                    JSONObject row = rows.getJSONObject(key);
                    // Each row lands at index Sequence - 1, so Sequence values 1..n fill slots
                    // 0..n-1 whatever order the keys come in. A repeated Sequence overwrites the
                    // earlier row. A gap leaves a null slot, whose getJSONObject below raises a
                    // JSONException that stops the build.
                    sortRows.put(row.getInt("Sequence") - 1, row);
                }
                // Each row becomes a vertical item: an upper-case title from DisplayName, then a
                // value view chosen by ValueType, compared without case. A ValueType matching no
                // branch leaves only the title.
                for (int i = 0; i < sortRows.length(); i++) {
                    JSONObject jRow = sortRows.getJSONObject(i);

                    LinearLayout item = new LinearLayout(context);
                    item.setLayoutParams(param_wrapcontent);

                    TextView titleTextView = new TextView(context);
                    titleTextView.setLayoutParams(param_wrapcontent2);
                    titleTextView.setText(jRow.getString("DisplayName"));
                    titleTextView.setTextColor(context.getResources().getColor(R.color.text_title));
                    titleTextView.setTextSize(13);
                    titleTextView.setAllCaps(true);

                    // Gravity follows the language direction set in init; every value view below
                    // repeats this choice.
                    if (isRtl) {
                        titleTextView.setGravity(Gravity.RIGHT);
                    } else {
                        titleTextView.setGravity(Gravity.LEFT);
                    }

                    item.addView(titleTextView);
                    if (jRow.getString("ValueType").equalsIgnoreCase("text")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);


                        // Whitespace-only values count as empty too, so a Value of "   " shows a
                        // dash.
                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {

                            t.setText("-");
                        } else {
                            t.setText(jRow.getString("Value"));
                        }
                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);
                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("phone")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {

                            t.setText("-");
                        } else {
                            t.setText(jRow.getString("Value"));
                            final String value = jRow.getString("Value");
                            // Dialing is offered only when the shown user id differs, ignoring
                            // case, from the stored companyuserid; otherwise the number is plain
                            // text.
                            if (!userId.equalsIgnoreCase(appPrefs.getString("companyuserid", ""))) {

                                t.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // and places no call itself; if no dialer is installed,
                                        // the exception is swallowed and the tap does nothing.
                                        Intent phoneintent = new Intent(Intent.ACTION_DIAL);

                                        phoneintent.setData(Uri.parse("tel:" + value));
                                        try {
                                            context.startActivity(phoneintent);
                                        } catch (ActivityNotFoundException ex) {
                                            ex.getLocalizedMessage();
                                        }
                                    }
                                });
                            }
                        }

                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);

                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("email")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {
                            t.setText("-");
                        } else {
                            t.setText(jRow.getString("Value"));

                            final String value = jRow.getString("Value");
                            if (!userId.equalsIgnoreCase(appPrefs.getString("companyuserid", ""))) {

                                t.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        final String emailAddress = value;
                                        // The message/rfc822 type targets apps that declare mail
                                        // support, and the address goes into EXTRA_EMAIL as a
                                        // one-element array; if nothing can handle it, a short
                                        // toast shows the localized message.
                                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                        emailIntent.setType("message/rfc822");
                                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                                        try {
                                            context.startActivity(Intent.createChooser(emailIntent, chooseAppText));
                                        } catch (ActivityNotFoundException ex) {
                                            Toast toast = Toast.makeText(context, noEmailClientText, Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }
                                });
                            }
                        }

                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);

                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("Label")) {

                        // A Label row has no value view; its title is restyled larger, bold and
                        // grey so it reads as a heading.
                        titleTextView.setTextSize(15);
                        titleTextView.setTypeface(null, Typeface.BOLD);
                        titleTextView.setTextColor(context.getResources().getColor(R.color.text_grey));
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("URL")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {
                            t.setText("-");
                        } else {
                            t.setText(jRow.getString("Value"));
                            final String url = jRow.getString("Value");

                            // Unlike phone and email, the link is clickable even when the user id
                            // matches companyuserid. A link that no installed app can open is
                            // ignored.
                            t.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.getLocalizedMessage();
                                    }
                                }
                            });

                        }
                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);
                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("Date")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {
                            t.setText("-");
                        } else {
                            // Value must be in yyyy-MM-dd form for the formatter to read it.
                            t.setText(dateFormatter.getSlashDate(jRow.getString("Value"), "yyyy-MM-dd",false));
                        }
                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);

                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("DateFromTo")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        // A lone comma, meaning neither date is set, shows a dash like an empty
                        // value.
                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").equalsIgnoreCase(",") || jRow.getString("Value").trim().length() == 0) {
                            t.setText("-");
                        } else {

                            // The -1 limit keeps trailing empty parts, so "A," splits into ["A",
                            // ""] and dates[1] exists for the empty-end check below.
                            String dates[] = jRow.getString("Value").split(",", -1);

                            String fdate = dateFormatter.getSlashDate(dates[0], "yyyy-MM-dd",false);
                            String tdate = dates[1].trim().isEmpty() ? "" : dateFormatter.getSlashDate(dates[1], "yyyy-MM-dd",false);
                            // An empty end date shows the start date alone. In right-to-left
                            // layouts the two dates are swapped, so reading from the right still
                            // meets the start date first.
                            if (tdate.isEmpty()) {

                                t.setText(fdate);
                            } else if (isRtl) {

                                t.setText(tdate + " - " + fdate);
                            } else {

                                t.setText(fdate + " - " + tdate);
                            }
                        }
                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);

                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("DateTime")) {
                        TextView t = new TextView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {
                            t.setText("-");
                        } else {
                            String date = jRow.getString("Value");
                            // The same raw value is passed to both formatTime and getSlashDate
                            // with the pattern yyyy-MM-dd hh:mm:ss. The shown text is the date,
                            // then the first two elements of the returned time array, joined by
                            // single spaces.
                            String[] time = dateFormatter.formatTime(jRow.getString("Value"), "yyyy-MM-dd hh:mm:ss", true);
                            t.setText(dateFormatter.getSlashDate(date, "yyyy-MM-dd hh:mm:ss",false) + " " + time[0] + " " + time[1]);
                        }
                        t.setTextColor(context.getResources().getColor(R.color.text_grey));
                        t.setTextSize(15);

                        if (isRtl) {
                            t.setGravity(Gravity.RIGHT);
                        } else {
                            t.setGravity(Gravity.LEFT);
                        }
                        item.addView(t);
                    } else if (jRow.getString("ValueType").equalsIgnoreCase("Attachment")) {
                        // Attachment rows show either a dash or a 25 dp cloud icon; the ImageView
                        // made here is added only when a value exists.
                        ImageView t = new ImageView(context);
                        t.setLayoutParams(param_wrapcontent2);

                        if (jRow.getString("Value").isEmpty() || jRow.getString("Value").equalsIgnoreCase("") || jRow.getString("Value").trim().length() == 0) {
                            TextView t2 = new TextView(context);
                            t2.setLayoutParams(param_wrapcontent2);

                            t2.setText("-");
                            t2.setTextColor(context.getResources().getColor(R.color.text_grey));
                            t2.setTextSize(15);

                            if (isRtl) {
                                t2.setGravity(Gravity.RIGHT);
                            } else {
                                t2.setGravity(Gravity.LEFT);
                            }
                            item.addView(t2);
                        } else {
                            LinearLayout.LayoutParams param_wrapcontent3 = new LinearLayout.LayoutParams(dp(25), dp(25));

                            t.setImageResource(R.drawable.icn_cloud);

                            t.setLayoutParams(param_wrapcontent3);
                            item.addView(t);
	                        // The tapped icon passes the full Value to downloadFile, so Value must
	                        // be a URL the download service can fetch.
	                        final String url = jRow.getString("Value");
	                        t.setOnClickListener(new OnClickListener() {

		                        @Override
		                        public void onClick(View v) {
			                        downloadFile(url);
		                        }
	                        });
                        }
                    }

                    // Each item gets 20 dp side padding and 10 dp below, so the rows are spaced
                    // evenly inside the block.
                    item.setOrientation(LinearLayout.VERTICAL);
                    item.setPadding(dp(20), dp(0), dp(20), dp(10));

                    if (isRtl) {
                        item.setGravity(Gravity.RIGHT);
                    } else {
                        item.setGravity(Gravity.LEFT);
                    }

                    rowLinearLayout.addView(item);
                }

                rowLinearLayout.setPadding(0, dp(10), 0, 0);
                detailsLayout0.addView(rowLinearLayout);
                rowLinearLayout.setVisibility(LinearLayout.VISIBLE);
            }
        } catch (JSONException e) {

            e.getLocalizedMessage();
        }
    }

    /**
     * Queues url with the system DownloadManager and saves the file in the public Downloads folder
     * under the text after the last slash. For ".../docs/plan.docx" the file is plan.docx, which
     * also serves as title and description. The transfer runs over mobile data or Wi-Fi, and a
     * notification stays visible after completion.
     */
    private void downloadFile(String url) {

        String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        String title = "";
        Request request = new Request(Uri.parse(url));


        // The extension is whatever follows the last '.' in the URL's last path segment, dot
        // included. For ".../files/report.pdf" this is ".pdf" and substring(1) gives "pdf". Without
        // one, no MIME type is set.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        // The "." fallback keeps title.substring(1) valid, so a missing extension yields an empty
        // string rather than an index error.
        title = (lastSegment != null && lastSegment.lastIndexOf('.') >= 0) ? lastSegment.substring(lastSegment.lastIndexOf('.')) : ".";

        url = url + " | " + title.substring(1);

        request.setDescription(fileName);
        request.setTitle(fileName);

        if (Build.VERSION.SDK_INT >= 11) {
            request.allowScanningByMediaScanner();
            //This Indicates That Notification Will Be Displayed

            request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }

        //This Will Be Visible In Your Phone Explorer
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The request is enqueued on this service only after the MIME type is chosen; from then on
        // the system owns the transfer, and this method returns without waiting.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        

        // Known office, text and package extensions get their registered MIME types; "pdf" gets
        // the "application/" prefix. Any other extension is assumed to be an image, so "png"
        // becomes "image/png".
        if (title.substring(1).equalsIgnoreCase("pdf")) {
            request.setMimeType("application/" + title.substring(1));
        } else if (title.substring(1).equalsIgnoreCase("apk")) {
            request.setMimeType("application/vnd.android.package-archive");
        } else if (title.substring(1).equalsIgnoreCase("doc")) {
            request.setMimeType("application/msword");
        } else if (title.substring(1).equalsIgnoreCase("docx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        } else if (title.substring(1).equalsIgnoreCase("xls")) {
            request.setMimeType("application/vnd.ms-excel");
        } else if (title.substring(1).equalsIgnoreCase("xlsx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        } else if (title.substring(1).equalsIgnoreCase("ppt")) {
            request.setMimeType("application/mspowerpoint");
        } else if (title.substring(1).equalsIgnoreCase("pptx")) {
            request.setMimeType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        } else if (title.substring(1).equalsIgnoreCase("txt")) {
            request.setMimeType("text/plain");
        } else if (title.length() > 1) {
            request.setMimeType("image/" + title.substring(1));
        }

        request.allowScanningByMediaScanner();
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        manager.enqueue(request);

    }

    /**
     * Decodes the bundled default_nophoto drawable into a new Bitmap on each call; used when there
     * is no storage permission or no photo URL.
     */
    public Bitmap defaultPhoto(String gender) {

        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_nophoto);
    }

    /**
     * Must run before loadStaffContact or addSectionRows, since it creates the preferences, RTL
     * flag, localized texts, server client and date formatter they read. It ends by starting the
     * load, so one init call both prepares and fetches. The casts throw ClassCastException unless
     * the context is a FragmentActivity.
     */
    public void init() {

        appPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);

        // With no language stored, "en" is used and the layout is left to right; ar and fa,
        // compared without case, switch it to right to left.
        String mobile_language = appPrefs.getString("language", "en");

        if (mobile_language.equalsIgnoreCase("ar") || mobile_language.equalsIgnoreCase("fa")) {
            isRtl = true;
        } else {
            isRtl = false;
        }

        // Each text comes from the language preferences if set there, otherwise from the app's
        // string resources.
        chooseAppText = languagePrefs.getString("chooseapp", context.getResources().getString(R.string.chooseapp));
        noEmailClientText = languagePrefs.getString("noemailclient", context.getResources().getString(R.string.noemailclient));

        apiClient = new ServerConnector(context, (FragmentActivity) context);
        dateFormatter = new LocalizedDateFormatter((FragmentActivity) context);
        loadStaffContact();
    }

    /**
     * Sends the profile request for userId and, on success, builds and shows the contact dialog.
     * It is public but depends on init having set appPrefs and apiClient. Each call makes a new
     * Dialog, so two calls show two dialogs.
     */
    public void loadStaffContact() {

        MainActivity.setDrawerLocked(true);

        final JSONObject param = new JSONObject();
        new ClockingHelper(context);
        try {

            // The request carries the stored credentials, company id and full language name, with
            // userId naming whose profile to fetch; any missing preference is sent as an empty
            // string.
            param.put("Username", appPrefs.getString("username", ""));
            param.put("MD5Password", appPrefs.getString("password", ""));
            param.put("UID",  userId);
            param.put("CompanyID", appPrefs.getString("companyid", ""));
            param.put("App", "Profile");
            param.put("PreferredLanguage", appPrefs.getString("fulllanguage", ""));

            String params = param.toString();

            apiClient.sendRequest(params, "Profile/GetStaffContact", new ServerConnector.ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    try {

                        // The drawer is unlocked first, so a later JSONException cannot leave it
                        // locked. onError and onCancel unlock it too.
                        MainActivity.setDrawerLocked(false);

                        staffInfo = new ListItem();
                        // The response must hold a StaffContacts object; without it, a
                        // JSONException ends parsing before any dialog exists and nothing is
                        // shown.
                        JSONObject responseJson = new JSONObject(response);
                        JSONObject staffContacts = responseJson.getJSONObject("StaffContacts");

                        final Dialog dialog = new Dialog(context);

                        // The no-title feature must be requested before setContentView, or the
                        // platform throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_staff);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(dialog.getWindow().getAttributes());
                        // These match-parent attributes hold only until the dialog is shown; the
                        // setLayout call after show resizes the window to 90% of the screen.
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                        dialog.getWindow().setAttributes(lp);

                        closeButton = (ImageView) dialog.findViewById(R.id.iv_contact_close);
                        closeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        photoView = (ImageView) dialog.findViewById(R.id.iv_contact_photo);
                        // getString throws if any of these three keys is missing. A JSON null
                        // comes back as the text "null", which the photo click handler treats as
                        // no photo.
                        String gender = staffContacts.getString("Gender");
                        String urlPhoto = staffContacts.getString("UserPhotoUrl");
                        String oriUrlPhoto = staffContacts.getString("UserPhotoOriUrl");
                        staffInfo.gender = gender;
                        staffInfo.photoUrl = urlPhoto;
                        staffInfo.oriPhotoUrl = oriUrlPhoto;

                        JSONArray jArray = staffContacts.getJSONArray("sectionData");
                        if (jArray.length() > 0){
                            // optJSONObject makes the name optional here and leaves staffInfo.name
                            // null when txtName is absent; the full-screen viewer then hides its
                            // title.
                            if (jArray.getJSONObject(0).optJSONObject("txtName") != null){
                                staffInfo.name = jArray.getJSONObject(0).getJSONObject("txtName").getString("Value");
                            }
                        }
                        // The photo is loaded from its URL only when storage write permission is
                        // granted; without it, or with an empty URL, the bundled default is shown.
                        // The permission value read here is reused by the click handler below.
                        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            photoView.setImageBitmap(defaultPhoto(gender));
                        } else {
                            if (urlPhoto.equals("")) {
                                photoView.setImageBitmap(defaultPhoto(gender));
                            } else {
                                ImageLoader3 imageLoader = new ImageLoader3(context);
                                // The smaller photo URL is shown here; the original-size URL is
                                // kept for the full-screen viewer.
                                imageLoader.display(staffInfo.photoUrl, staffInfo.gender, photoView, null, -1);
                            }
                        }

                        // Tapping the photo opens a full-screen viewer only if permission was
                        // granted when the response arrived and at least one photo URL is usable;
                        // otherwise the tap does nothing.
                        photoView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isOriPhotoNA = false;
                                boolean isPhotoNA = false;
                                // null, empty and the literal text "null" all count as no URL.
                                if (staffInfo.oriPhotoUrl == null || staffInfo.oriPhotoUrl.isEmpty() || staffInfo.oriPhotoUrl.equals("null")) {
                                    isOriPhotoNA = true;
                                }
                                if (staffInfo.photoUrl == null || staffInfo.photoUrl.isEmpty() || staffInfo.photoUrl.equals("null")) {
                                    isPhotoNA = true;
                                }
                                if (permission == PackageManager.PERMISSION_GRANTED && (!isOriPhotoNA || !isPhotoNA)) {
                                    View v = LayoutInflater.from(context).inflate(R.layout.custom_imageview, null);
                                    // A black full-screen dialog whose option bar starts visible
                                    // and is brought to the front so it draws over the photo.
                                    final Dialog nagDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                                    final LinearLayout optionLayout = (LinearLayout) v.findViewById(R.id.ll_overlay_option);
                                    optionLayout.setVisibility(View.VISIBLE);
                                    optionLayout.bringToFront();
                                    final LinearLayout imgBack = (LinearLayout) v.findViewById(R.id.ll_img_close);
                                    final LinearLayout titleLayout = (LinearLayout) v.findViewById(R.id.ll_title);
                                    final TextView titleText = (TextView) v.findViewById(R.id.tv_title);
                                    if (staffInfo.name != null && !staffInfo.name.isEmpty()) {
                                        titleLayout.setVisibility(View.VISIBLE);
                                        titleText.setText(staffInfo.name);
                                    } else {
                                        titleText.setText("");
                                        titleLayout.setVisibility(View.GONE);
                                    }
                                    final PhotoView imageView = (PhotoView) v.findViewById(R.id.photo_view);
                                    final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                                    final ImageLoader3 imageLoader = new ImageLoader3(context);
                                    // The original-size photo is preferred and the smaller URL is
                                    // the fallback; the outer check guarantees that one of them is
                                    // set.
                                    if (!isOriPhotoNA) {
                                        imageLoader.display(staffInfo.oriPhotoUrl, staffInfo.gender, imageView, progressBar, 5);
                                    } else if (!isPhotoNA) {
                                        imageLoader.display(staffInfo.photoUrl, staffInfo.gender, imageView, progressBar, 6);
                                    }
                                    nagDialog.setContentView(v);
                                    nagDialog.show();
                                    // The close area cancels only the viewer and returns to the
                                    // contact dialog underneath.
                                    imgBack.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            nagDialog.cancel();
                                        }
                                    });

                                    // Tapping the photo toggles the option bar so the whole image
                                    // can be seen; the cancel branch runs only if the layout has
                                    // no option bar.
                                    imageView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (optionLayout != null) {
                                                if (optionLayout.getVisibility() == View.VISIBLE) {
                                                    optionLayout.setVisibility(View.GONE);
                                                } else {
                                                    optionLayout.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                nagDialog.cancel();
                                            }
                                        }
                                    });


                                }
                            }
                        });

                        nameView = (TextView) dialog.findViewById(R.id.tv_contact_name);
                        // Unlike the optional lookup above, this read requires
                        // sectionData[0].txtName; without it, a JSONException skips everything
                        // below and the dialog is never shown.
                        String name = responseJson.getJSONObject("StaffContacts").getJSONArray("sectionData").getJSONObject(0).getJSONObject("txtName").getString("Value");
                        nameView.setText(name);

                        messageButton = (ImageView) dialog.findViewById(R.id.iv_contact_message);

                        // txtMobile is optional; if it is absent, mobile is left empty and the
                        // message button is dimmed.
                        if(responseJson.getJSONObject("StaffContacts").getJSONArray("sectionData").getJSONObject(0).has("txtMobile")){


                            mobile = responseJson.getJSONObject("StaffContacts").getJSONArray("sectionData").getJSONObject(0).getJSONObject("txtMobile").getString("Value");
                        }else{
                            mobile = "";
                        }

                        // The button is dimmed and gets no listener when there is no mobile number
                        // or when the shown user id matches the stored companyuserid.
                        if(mobile.equalsIgnoreCase("") || mobile.isEmpty() || userId.equalsIgnoreCase(appPrefs.getString("companyuserid", "")))
                        {
                            messageButton.setAlpha(0.5f);
                        }else{
                            messageButton.setAlpha(1f);
                            messageButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Uri smsTo = Uri.parse("smsto:" + mobile);

                                    // ACTION_SENDTO with an smsto URI opens an SMS compose screen
                                    // addressed to the current mobile number.
                                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsTo);
                                    context.startActivity(sendIntent);
                                }
                            });
                        }


                        detailsLayout = (LinearLayout) dialog.findViewById(R.id.ll_staffdetails);

                        // Rows are built from the same StaffContacts object. Because
                        // addSectionRows catches its own JSON errors, a bad row does not stop the
                        // dialog from showing.
                        addSectionRows(responseJson.getJSONObject("StaffContacts"), detailsLayout);

                        dialog.show();


                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                        // The size uses the whole device display metrics: on a 1080 × 2400 screen
                        // the window becomes 972 × 2160 pixels.
                        double width = Resources.getSystem().getDisplayMetrics().widthPixels * 0.90;
                        double height = Resources.getSystem().getDisplayMetrics().heightPixels * 0.90;
                        dialog.getWindow().setLayout((int) width, (int) height);

                    } catch (JSONException e) {
                        // A parse error leaves no dialog open and shows the user no message.
                        e.getMessage();
                    }

                }

                @Override
                public void onError(String error) {
                    // No dialog is built on this path or on cancel; the only effect is releasing
                    // the lock taken at the start.
                    MainActivity.setDrawerLocked(false);
                }

                @Override
                public void onCancel() {
                    MainActivity.setDrawerLocked(false);
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Single-method hook for callers that need to know the server responded; see the callback
     * field for when it runs.
     */
    public interface SuccessCallback {
        void onSuccess();
    }
}
