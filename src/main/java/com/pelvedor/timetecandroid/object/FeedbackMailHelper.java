package com.pelvedor.timetecandroid.object;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.pelvedor.timetecandroid.R;

/**
 * Fills the mail the settings screen (feedback, request code 101) and the report-issue screen
 * (102) send: the support address, a subject naming the app and the kind of mail, and a body with
 * the user's description followed by the app version, user and device.
 */
public class FeedbackMailHelper {

    private final Context context;
    private final Activity activity;
    private final int requestCode;
    private final SharedPreferences prefs;
    private final SharedPreferences langPrefs;
    private String description = "";
    private final StringBuilder body = new StringBuilder();

    public FeedbackMailHelper(Context context, Activity activity, int requestCode) {
        this.context = context;
        this.activity = activity;
        this.requestCode = requestCode;
        this.prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        this.langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        prepare();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** Builds the body again from the description and the current details. */
    public void prepare() {
        body.setLength(0);
        if (!description.isEmpty()) {
            body.append(description).append("\n\n");
        }
        body.append("App version: ").append(prefs.getString("appversion", "")).append("\n");
        body.append("User: ").append(prefs.getString("username", "")).append("\n");
        body.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        body.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
    }

    public String getEmail() {
        return context.getString(R.string.feedback_email);
    }

    public String getRecipient() {
        return getEmail();
    }

    public String getSubject() {
        String kind = requestCode == 102
                ? langPrefs.getString("reportissue", context.getString(R.string.reportissue))
                : langPrefs.getString("feedback", context.getString(R.string.feedback_subject));
        return context.getString(R.string.app_name) + " - " + kind;
    }

    public StringBuilder getBody() {
        return body;
    }
}
