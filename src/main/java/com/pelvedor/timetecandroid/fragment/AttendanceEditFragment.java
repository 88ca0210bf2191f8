/*
 * Builds the edit-attendance form and drives a fixed chain of server calls. onCreateView reads the
 * chosen day from shared preferences, wires the submit button and fetches the recorded times.
 * Every call sends the JSON built by day(), and its reply goes through Reply, which parses it as a
 * JSON object and runs the handler on the UI thread. Submit first asks whether an edit is allowed,
 * and only a positive answer leads to sending the edited times and reason. Refusals and failures
 * show the server's ErrorText or a timeout alert, with titles taken from the language preferences
 * or string resources.
 */
package com.pelvedor.timetecandroid.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.ServerConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request to edit one day's attendance, for the day whose edit icon was tapped on the attendance
 * page (it leaves the day in the preferences attnrequestdate, attnrequestautono and
 * attnrequestshiftno): the day's clock in and out as recorded (ApprovalV2/GetAttendanceByShiftNo),
 * the corrected times and a reason. Sending asks ApprovalV2/CheckAllowInsertEditAttendance first,
 * then files the request with ApprovalV2/InsertEditAttendance and shows the attendance-edit requests.
 */
public class AttendanceEditFragment extends Fragment {

    /**
     * prefs supplies the credentials and the selected day; langPrefs supplies translated labels by
     * key.
     */
    private SharedPreferences prefs, langPrefs;
    private ServerConnector server;
    /**
     * One dialog serves every alert on this page: refusals, failures and the success notice.
     */
    private ClockingRemarkDialog dialog;
    private TextView currentText;
    /**
     * The in and out fields are prefilled with the recorded times, so the user edits them rather
     * than retyping them; their values are trimmed before sending.
     */
    private EditText inField, outField, reasonField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_edit, container, false);
        prefs = getActivity().getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        langPrefs = getActivity().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        // One connector is reused for all three calls this page makes.
        server = new ServerConnector(getActivity(), getActivity());
        dialog = new ClockingRemarkDialog(getActivity());
        ((TextView) view.findViewById(R.id.tv_attnedit_date)).setText(prefs.getString("attnrequestdate", ""));
        currentText = view.findViewById(R.id.tv_attnedit_current);
        inField = view.findViewById(R.id.et_attnedit_in);
        outField = view.findViewById(R.id.et_attnedit_out);
        reasonField = view.findViewById(R.id.et_attnedit_reason);
        // Submit does not send directly; it goes through checkAllowed, so the server's permission
        // check always runs before InsertEditAttendance.
        view.findViewById(R.id.btn_attnedit_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllowed();
            }
        });
        // loadDay runs only after the views are bound, because its reply writes into them.
        loadDay();
        return view;
    }

    /** The day the request is about, as every call names it. */
    private JSONObject day() throws JSONException {
        // A fresh object is built on each call, so send() can add In, Out and Remark without
        // affecting the others. Missing preferences become empty strings.
        JSONObject o = new JSONObject();
        o.put("Username", prefs.getString("username", ""));
        o.put("MD5Password", prefs.getString("password", ""));
        o.put("Date", prefs.getString("attnrequestdate", ""));
        o.put("AutoNo", prefs.getString("attnrequestautono", ""));
        o.put("ShiftNo", prefs.getString("attnrequestshiftno", ""));
        return o;
    }

    /**
     * Shows the recorded times as "In - Out" and prefills both fields. A missing key gives an
     * empty string, so In "08:00" with no Out shows "08:00 - ".
     */
    private void loadDay() {
        try {
            server.sendRequest(day().toString(), "ApprovalV2/GetAttendanceByShiftNo", new Reply() {
                @Override
                void onJson(JSONObject json) {
                    currentText.setText(json.optString("In") + " - " + json.optString("Out"));
                    inField.setText(json.optString("In"));
                    outField.setText(json.optString("Out"));
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Only an IsAllow of true leads to send(). A false or absent IsAllow shows ErrorText, which is
     * empty if the server sent none.
     */
    private void checkAllowed() {
        try {
            server.sendRequest(day().toString(), "ApprovalV2/CheckAllowInsertEditAttendance", new Reply() {
                @Override
                void onJson(JSONObject json) {
                    if (json.optBoolean("IsAllow")) {
                        send();
                    } else {
                        dialog.showAlertDialog(label("attnapproval", R.string.attnapproval), json.optString("ErrorText"));
                    }
                }
            });
        } catch (JSONException e) {
            e.getLocalizedMessage();
        }
    }

    private void send() {
        try {
            // The request reuses the day's fields and adds the edited values.
            JSONObject request = day();
            request.put("In", inField.getText().toString().trim());
            request.put("Out", outField.getText().toString().trim());
            // The reason is URL-encoded as UTF-8 before it goes into the JSON, so "late bus" is
            // sent as "late+bus". The encoding call declares a checked exception, which is why the
            // catch below takes Exception.
            request.put("Remark", URLEncoder.encode(reasonField.getText().toString().trim(), StandardCharsets.UTF_8.name()));
            server.sendRequest(request.toString(), "ApprovalV2/InsertEditAttendance", new Reply() {
                @Override
                void onJson(JSONObject json) {
                    if (json.optBoolean("IsSuccess")) {
                        // Marks approvals as changed before this page is replaced.
                        ApprovalFragment.approvalChanged = true;
                        ((MainActivity) getActivity()).switchScreen(19, 1);
                        // The confirmation is shown after the screen switch, through the dialog
                        // built with this fragment's activity.
                        dialog.showAlertDialog(label("attnapproval", R.string.attnapproval), label("attnedit_sent", R.string.attnedit_sent));
                    } else {
                        dialog.showAlertDialog(label("attnapproval", R.string.attnapproval), json.optString("ErrorText"));
                    }
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private String label(String key, int resId) {
        // Returns the translated text stored under key, or else the app's string resource; for
        // example, with no "attnapproval" entry it returns R.string.attnapproval.
        return langPrefs.getString(key, getResources().getString(resId));
    }

    /** A reply read as a JSON object on the main thread, while the page is still shown. */
    private abstract class Reply implements ServerConnector.ResponseListener {
        /**
         * A handler may throw partway through. Reply catches the exception, so fields set before
         * the throw keep their new values.
         */
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public void onResponse(final String response) {
            // Drops the reply if the fragment has been detached; otherwise getActivity() would be
            // null at the next line.
            if (getActivity() == null) return;
            // Handlers touch views and show dialogs, so they run on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The response must be a JSON object. An array or non-JSON text throws
                        // here and nothing is shown.
                        onJson(new JSONObject(response));
                    } catch (JSONException e) {
                        e.getLocalizedMessage();
                    }
                }
            });
        }

        @Override
        public void onError(String error) {
            // Any error shows the timeout alert, whatever the error text says, but only while the
            // page is attached.
            if (getActivity() != null) dialog.showAlertDialog(label("titletimeout", R.string.titletimeout), label("msgtimeout", R.string.msgtimeout));
        }

        /**
         * A cancelled call needs no response on this page.
         */
        @Override
        public void onCancel() {
        }
    }
}
