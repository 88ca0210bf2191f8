package com.pelvedor.timetecandroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvedor.timetecandroid.general.ClockingHelper;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.ServerConnector;
import com.pelvedor.timetecandroid.object.AppDatabaseHelper;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.object.ItemClickEvent;
import com.pelvedor.timetecandroid.object.NotificationItem;
import com.pelvedor.timetecandroid.object.StaffItem;
import com.wang.avi.AVLoadingIndicatorView;

import app.adapter.NotificationListAdapter;
import app.adapter.RecordAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsViewActivity extends AppCompatActivity implements NotificationListAdapter.OnItemClickListener, RecordAdapter.AttachmentItemListener, RecordAdapter.AttachmentClickListener {
    private Context context = this;
    private ServerConnector apiClient;
    private LocalizedDateFormatter formatter;
    private SharedPreferences preferences;
    private SharedPreferences languagePref;
    private LinearLayout breakOneLayout;
    private LinearLayout clockingRemarkPage;
    private LinearLayout contentContainer;
    private TextView titleText;
    private AVLoadingIndicatorView loadingIndicator;
    private AppDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private NotificationItem dashboard;
    private ArrayList<DashboardRecord> dashboardRecords;
    private RecordAdapter adapter;
    private ClockingRemarkDialog dialog;
    private String dateFormat, checkInTime, checkOutTime, breakStartTime, breakEndTime, companyID, userName, passWord, message, messageSubject, messageId, currentRecipient, currentNotificationId, notifMessage, notifuid, attendanceStatus;
    private Spannable wordtoSpan;
    ArrayList<StaffItem> approverList;
    private String approvalLabel, attendanceLabel, announcementLabel, absentDays, hourLabel, absentUserMessage;
    private String userResponse, dashboardJson, actionURL, webViewTitle;
    private String defaultSubject, defaultType;

    @Override
    public void onBackPressed() {
        // If MainActivity is flagged active, closing this screen is enough; otherwise MainActivity
        // is started so back never leaves the app with no screen behind it.
        if (preferences.getBoolean("isMainActivityActive", false)) {
            preferences.edit().putString("broadcasttype", "refreshReadStatus").apply();
            // The PUSH_MESSAGE intent carries no extras, so the broadcast type travels in the
            // "broadcasttype" preference written just before it.
            this.sendBroadcast(new Intent("PUSH_MESSAGE"));
            this.finish();
        } else {

            setLoading(true);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_view);

        getSupportActionBar().l();
        preferences = getSharedPreferences("MobileTimeTec", MODE_PRIVATE);
        apiClient = new ServerConnector(context, this);
        String groupId = getIntent().getStringExtra("gcmService_groupid");
        messageId = getIntent().getStringExtra("gcmService_messageid");
        // Clearing the flag here means a back press from this launch opens MainActivity, unless
        // something sets the flag again before then.
        preferences.edit().putBoolean("isMainActivityActive", false).apply();
        preferences.edit().putString("broadcasttype", "MainActivityActive").apply();
        this.sendBroadcast(new Intent("PUSH_MESSAGE"));
        loadStrings();
        bindViews();
        initSession();
        loadNotificationDetails();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String groupId = intent.getStringExtra("gcmService_groupid");
        messageId = intent.getStringExtra("gcmService_messageid");

        preferences.edit().putBoolean("isMainActivityActive", false).apply();
        preferences.edit().putString("broadcasttype", "MainActivityActive").apply();
        this.sendBroadcast(new Intent("PUSH_MESSAGE"));

        loadNotificationDetails();
    }

    private void openMainWithNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("is_notification_redirection", true);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity and removes activities above it
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isgcmnotification", true);
        intent.putExtra("gcmService_groupid", getIntent().getStringExtra("gcmService_groupid"));
        intent.putExtra("gcmService_messageid", getIntent().getStringExtra("gcmService_messageid"));
        intent.putExtra("notificationredirect", getIntent().getStringExtra("notificationredirect"));
        startActivity(intent);
        finish();
    }

    private void openMainAsRoster() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The roster request is passed through preferences, not as an intent extra.
        preferences.edit().putBoolean("isroster", true).apply();
        startActivity(intent);
        finish();
    }

    private void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", webViewTitle);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Type 4 gets the layout with a clocking-method row; every other type uses the two-column
     * layout. A null record still adds an empty row.
     */
    private void bindUserRecord(DashboardRecord record, final int type) {
        LayoutInflater inflater = getLayoutInflater();
        if (type == 4) {
            View view = inflater.inflate(R.layout.listitem_monitoring_details_user, null);
            contentContainer.addView(view);
            TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            LinearLayout clockingInfo = (LinearLayout) view.findViewById(R.id.ll_clocking_method);
            ImageView ivClockingType = (ImageView) view.findViewById(R.id.iv_clocking_type);
            TextView tvClockingTitle = (TextView) view.findViewById(R.id.tv_clocking_title);
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvClockingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            if (record != null) {
                tvDate.setText(record.ownerName);
                tvRight.setText(Html.fromHtml(record.iconName));
                tvRight.setVisibility(View.VISIBLE);
                bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);

            }

        } else {
            View view = inflater.inflate(R.layout.listitem_monitoring_earlyout_shorthour, null);
            contentContainer.addView(view);
            TextView tvRight = (TextView) view.findViewById(R.id.tv_right);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            if (record != null) {
                tvDate.setText(record.ownerName);
                tvRight.setText(Html.fromHtml(record.iconName));

                if (type == 3) {
                    // The cast needs tv_date and tv_right to sit directly in a LinearLayout. Type
                    // 3 gives the date column weight 2.5 against 2 for the right column.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvDate.getLayoutParams();
                    layoutParams.weight = 2.5f;
                    tvDate.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) tvRight.getLayoutParams();
                    layoutParams2.weight = 2f;
                    tvRight.setLayoutParams(layoutParams2);

                }
            }
        }
    }

    /**
     * Fills one admin row. Types 0 to 3 show the data column; type 4 shows the no-clocking time
     * and date instead. Other types show only id and name.
     */
    private void bindAdminRecord(DashboardRecord record, final int type) {
        final View view = getLayoutInflater().inflate(R.layout.listitem_monitoring_details_admin, null);
        contentContainer.addView(view);
        LinearLayout LL_username = (LinearLayout) view.findViewById(R.id.ll_username);
        TextView tvUserId = (TextView) view.findViewById(R.id.tv_userlist_id);
        TextView tvUserName = (TextView) view.findViewById(R.id.tv_userlist_name);
        LinearLayout LL_Data = (LinearLayout) view.findViewById(R.id.ll_userlist_data);
        TextView tvData = (TextView) view.findViewById(R.id.tv_userlist_data);
        LinearLayout LL_InOut = (LinearLayout) view.findViewById(R.id.ll_userlist_inout);
        TextView tvWorkHour = (TextView) view.findViewById(R.id.tv_userlist_workhour);
        TextView tvOT = (TextView) view.findViewById(R.id.tv_userlist_ot);
        LinearLayout LL_NoClocking = (LinearLayout) view.findViewById(R.id.ll_userlist_noclocking);
        TextView tvTime = (TextView) view.findViewById(R.id.tv_userlist_time);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_userlist_date);
        LinearLayout clockingInfo = (LinearLayout) view.findViewById(R.id.ll_clocking_method);
        ImageView ivClockingType = (ImageView) view.findViewById(R.id.iv_clocking_type);
        TextView tvClockingTitle = (TextView) view.findViewById(R.id.tv_clocking_title);

        if (record != null) {
            // The "isDisplayEmployeeID" preference chooses whether footerText or valueText is
            // shown in the id column.
            if (preferences.getBoolean("isDisplayEmployeeID", false)) {
                tvUserId.setText(record.footerText);
            } else {
                tvUserId.setText(record.valueText);
            }
            tvUserName.setText(record.unitText);

            if (type == 0 || type == 2 || type == 1 || type == 3) {
                LL_Data.setVisibility(View.VISIBLE);
                // Only alerted or highlighted records are parsed as HTML; any other trendText is
                // shown literally, markup included.
                if (record.hasAlert || record.isHighlighted) {
                    tvData.setText(Html.fromHtml(record.trendText));
                } else {
                    tvData.setText(record.trendText);
                }

                if ((type == 0 || type == 1) && !record.hasAlert) {
                    tvData.setTextColor(Color.RED);
                }
                if (record.hasAlert) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) LL_Data.getLayoutParams();
                    layoutParams.weight = 2.5f;
                    LL_Data.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) LL_Data.getLayoutParams();
                    layoutParams2.weight = 2.5f;
                    LL_Data.setLayoutParams(layoutParams2);
                }

                if (type == 0 || type == 1) {
                    bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
                }
            } else if (type == 4) {
                // The server may send the literal string "null", so it counts as empty. trendText
                // itself must not be null, or equals throws.
                if (!record.trendText.equals("null") && !record.trendText.isEmpty()) {
                    LL_NoClocking.setVisibility(View.VISIBLE);
                    tvTime.setText(record.trendText);
                    tvDate.setText(record.endDate);
                } else {
                    LL_NoClocking.setVisibility(View.GONE);
                }
                String clockinMethod = record.chartType;
                bindClockingMethod(clockingInfo, ivClockingType, tvClockingTitle, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            }
        }
    }

    /**
     * Every string argument must be non-null, since each one is compared without a null check.
     * Empty, "null", "error" and "None" (any case) hide the whole clocking row.
     */
    private void bindClockingMethod(LinearLayout clockingInfo, ImageView ivClockingIcon, TextView tvClockingGps, String clockingType, final String location, final String latitude, final String longitude) {
        if (clockingType.isEmpty() || clockingType.equalsIgnoreCase("null") || clockingType.equalsIgnoreCase("error") || clockingType.equalsIgnoreCase("None")) {
            clockingInfo.setVisibility(View.GONE);
        } else {
            clockingInfo.setVisibility(View.VISIBLE);
            if (clockingType.equalsIgnoreCase("supervisor")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_supv));
            } else if (clockingType.equalsIgnoreCase("terminal")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_terminal));
            } else if (clockingType.equalsIgnoreCase("gps")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_mobile));
            } else if (clockingType.equalsIgnoreCase("beacon")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_beacon));
            } else if (clockingType.equalsIgnoreCase("nfc")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_nfc));
            } else if (clockingType.equalsIgnoreCase("wifi")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_wifi));
            } else if (clockingType.equalsIgnoreCase("access")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_access));
            } else if (clockingType.equalsIgnoreCase("qfmaster")) {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_qfmaster));
            } else {
                ivClockingIcon.setImageDrawable(getResources().getDrawable(R.drawable.icn_clocking_web));
            }
            // The row starts non-clickable and grey; it becomes a blue map link only when both
            // coordinates are present.
            tvClockingGps.setClickable(false);
            tvClockingGps.setTextColor(getResources().getColor(R.color.text_grey_light));

            // Types that should carry a location (not web or terminal) but have none show the "not
            // available" message. A terminal without a location shows blank text.
            if (!clockingType.equalsIgnoreCase("web") && !clockingType.equalsIgnoreCase("terminal") && !clockingType.equalsIgnoreCase("None") && (location.isEmpty() || location.equalsIgnoreCase("null"))) {
                tvClockingGps.setText(languagePref.getString("geolocation_na_msg", getResources().getString(R.string.geolocation_na_msg)));
            } else {
                if (!location.isEmpty() && !location.equalsIgnoreCase("null")) {
                    tvClockingGps.setText(location);
                } else if (clockingType.equalsIgnoreCase("web")) {
                    tvClockingGps.setText(languagePref.getString("webclocking", getResources().getString(R.string.webclocking)));
                } else {
                    tvClockingGps.setText("");
                }

                if (!latitude.isEmpty() && !latitude.equalsIgnoreCase("null") && !longitude.isEmpty() && !longitude.equalsIgnoreCase("null")) {
                    tvClockingGps.setClickable(true);
                    tvClockingGps.setTextColor(getResources().getColor(R.color.user_blue));
                    tvClockingGps.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For example, latitude 3.1 and longitude 101.6 give
                            // "geo:0,0?q=3.1,101.6", which asks a map app to search those
                            // coordinates.
                            String urlGoogleMap = "geo:0,0?q=" + latitude + "," + longitude;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlGoogleMap));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // startActivity throws when no activity can handle the intent, so the
                            // intent is resolved first and a message dialog is shown in that case.
                            ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
                            if (info == null) {    // no installed app can open the location
                                dialog = new ClockingRemarkDialog(DetailsViewActivity.this);
                                dialog.showMessageDialog(languagePref.getString("error", getResources().getString(R.string.error)), languagePref.getString("nomapapp", getResources().getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }

    private void sendNotification(String recipientUid, final String notificationMessage, String notificationListID) {
        setLoading(true);
        // Kept in fields because the response callback and markMessageSent read them, so they hold
        // the values of the most recent call.
        currentRecipient = recipientUid;
        message = notificationMessage;
        currentNotificationId = notificationListID;
        // A stored subject equal to the default subject is sent as the default type instead.
        if (preferences.getString("messagesubject", "").equalsIgnoreCase(defaultSubject)) {
            messageSubject = defaultType;
        } else {
            messageSubject = preferences.getString("messagesubject", "");
        }
        try {
            // The message is URL-encoded before being placed in the JSON body, e.g. "Hello there"
            // is sent as "Hello+there".
            message = URLEncoder.encode(message, "UTF-8");
            new ClockingHelper(context);

            JSONObject jBodyData = new JSONObject();
            try {
                jBodyData.put("Username", userName);
                jBodyData.put("MD5Password", passWord);
                jBodyData.put("RecipientUID", recipientUid);
                jBodyData.put("Subject", messageSubject);
                jBodyData.put("Message", message);
                jBodyData.put("NotificationListId", notificationListID);


                String bodyData = jBodyData.toString();

                apiClient.sendRequest(bodyData, "NotificationV2/SendNotificationMessage", new ServerConnector.ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        setLoading(false);
                        try {
                            JSONObject jData = new JSONObject(response);
                            // getString also returns "true" or "false" for a JSON boolean, and
                            // parseBoolean treats any other text as false.
                            boolean result = Boolean.parseBoolean(jData.getString("isSend"));
                            if (result) {
                                NotificationItem notificationitem = new NotificationItem();
                                // Local state is updated only when the sent list id belongs to the
                                // dashboard shown here.
                                if (dashboard.notificationListIds != null && dashboard.notificationListIds.contains(currentNotificationId)) {
                                    StaffItem staffItem = new StaffItem();
                                    for (int i = 0; i < approverList.size(); i++) {
                                        staffItem = approverList.get(i);
                                        if (staffItem.uid != null && staffItem.uid.equals(currentRecipient)) {
                                            // Only the first message of each matching approver is
                                            // flagged. markMessageSent runs once per match and
                                            // stores the original text, not the encoded one.
                                            staffItem.messageList.get(0).setMessageSent("True");
                                            markMessageSent(notificationMessage, userResponse);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            String error = e.getLocalizedMessage();
                        }
                    }

                    @Override
                    public void onCancel() {
                        setLoading(false);
                    }

                    @Override
                    public void onError(String error) {
                        setLoading(false);
                        resolveDisplayValue(error, "NotificationV2/SendNotificationMessage");
                    }
                });

            } catch (JSONException e) {
                String error = e.getLocalizedMessage();
            }
        } catch (UnsupportedEncodingException e) {
            String errorMessage = e.getMessage();
        }
    }

    private void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.hide();
        }
    }

    /**
     * Updates the row matching the current recipient and list id. The "subject" column receives
     * userResponse, not the message subject.
     */
    private void markMessageSent(String message, String userResponse) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        values.put("subject", userResponse);
        values.put("ismessagesend", "True");
        String whereClause = "recipientuid = ? AND notificationlistid = ?";
        String[] whereArgs = new String[]{String.valueOf(currentRecipient), String.valueOf(currentNotificationId)};
        database.update("message", values, whereClause, whereArgs);
        adapter.notifyDataSetChanged();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token can close the keyboard; breakOneLayout is used only for that.
        imm.hideSoftInputFromWindow(breakOneLayout.getWindowToken(), 0);
    }

    @Override
    public void onSpanClick(View widget, String Notificationlistid, String uid) {
        // downloadAttachment receives a StaffItem that has only uid and notificationListId set.
        StaffItem staffItem = new StaffItem();
        staffItem.uid = uid;
        staffItem.notificationListId = Notificationlistid;
        downloadAttachment(staffItem);

    }

    @Override
    public void onRecordUpdated(int position, StaffItem staffItems) {
        downloadAttachment(staffItems);
    }

    @Override
    public void onResendRequested(int position, ItemClickEvent itemClickEvent, StaffItem groupID) {
        // position and groupID are not used; the resend takes everything from the click event.
        sendNotification(itemClickEvent.recipientUid, itemClickEvent.message, itemClickEvent.notificationListId);
    }

    class SpanInfo {
        LinkSpan span;
        CharSequence text;
        int start;
        int end;
    }

    public class LinkSpan extends ClickableSpan {
        private String type, id;

        public LinkSpan(String type, String id) {
            this.type = type;
            this.id = id;

        }

        @Override
        public void onClick(View widget) {
            // A type containing the localised "others" label opens the full recipient list. Any
            // other type is passed as the notification list id, and id as the uid.
            if (type.contains(languagePref.getString("others", getResources().getString(R.string.others)))) {
                ArrayList<DashboardRecord> dashboardRecords = new ArrayList<>();

                // The list holds the same record objects as the activity field, so clearing
                // ownerName and iconName and copying detailOne into colorHex changes those records
                // for later use too.
                for (DashboardRecord data : DetailsViewActivity.this.dashboardRecords) {
                    data.ownerName = "";
                    data.colorHex = data.detailOne;
                    data.iconName = "";
                    dashboardRecords.add(data);
                }

                // For example, 5 records give a title of "5 " followed by the localised recipient
                // label.
                String recipientTitle = String.valueOf(DetailsViewActivity.this.dashboardRecords.size()) + " " + languagePref.getString("recipient", context.getResources().getString(R.string.recipient));

                dialog = new ClockingRemarkDialog(context);
                dialog.showRecipientListDialog(recipientTitle, dashboardRecords, DetailsViewActivity.this, new ClockingRemarkDialog.DismissCallback() {
                    @Override
                    public void onDismiss2() {

                    }
                });
            } else {
                onSpanClick(widget, type, id);

            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text is drawn blue with no underline.
            ds.setColor(context.getResources().getColor(R.color.clickable_blue));
            ds.setUnderlineText(false);
        }

    }
}
