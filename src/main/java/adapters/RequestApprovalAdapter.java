/*
 * Binds a list of approval requests to list rows, inflating either a right-to-left or a standard
 * row layout and caching each row's views in a ViewHolder. On each bind, getView reads the date
 * and time format settings, the server's current date and the signed-in user id from two shared
 * preference files. It turns the request's date, time, type and status strings into row text, a
 * colour marker and view visibility. Labels are read from the language preferences and fall back
 * to string resources. Checkbox taps on pending rows go to the ScrollListener with the row's
 * current position.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.general.StaffContactDialog;
import com.pelvedor.timetecandroid.object.ApprovalRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import listeners.ScrollListener;

public class RequestApprovalAdapter extends BaseAdapter {
    /**
     * The adapter's own copy of the rows; setItems refills it, so later changes to the caller's
     * list are not seen until setItems is called again.
     */
    private List<ApprovalRequest> items = new ArrayList<>();
    private SharedPreferences appPrefs;
    private SharedPreferences languagePrefs;
    private final Context context;
    private FragmentActivity activity;
    private ScrollListener listener;
    /**
     * Read only when a row is first inflated, so it picks the layout for new views and never
     * re-inflates recycled ones.
     */
    private boolean arabicLayout;
    /**
     * Only matters for rows whose pending flag is "1"; other rows never show a checkbox.
     */
    private boolean checkable = false;
    /**
     * Rewritten on every bind from the current "time" setting, so it holds the pattern of the most
     * recent row drawn.
     */
    private String timeFormatPattern;
    private String lastUpdatedByLabel;

    /**
     * Items are copied first through setItems; the other fields are set afterwards, which works
     * because setItems touches only the item list.
     */
    public RequestApprovalAdapter(final Context context, List<ApprovalRequest> list, boolean arabicLayout, FragmentActivity activity, ScrollListener listener) {
        this.context = context;
        setItems(list);
        this.arabicLayout = arabicLayout;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Clear-then-add keeps the same list object and replaces its contents; neither this nor
     * setCheckable calls notifyDataSetChanged, so the list redraws only when a refresh is
     * requested separately.
     */
    public void setItems(List<ApprovalRequest> list) {
        items.clear();
        items.addAll(list);
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same id can point to a different request after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Preferences are fetched on every bind, so a change to the date or time setting shows at
        // the next redraw; mode 0 is Context.MODE_PRIVATE.
        appPrefs = context.getSharedPreferences("MobileTimeTec", 0);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
        LocalizedDateFormatter localizedDateFormatter = new LocalizedDateFormatter(activity);
        // Only a null convertView is inflated and given a new holder; a recycled row reuses its
        // holder through the view tag, so every field below must be set again for each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (arabicLayout) {
                convertView = inflater.inflate(R.layout.listitem_requestapproval_ar, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_requestapproval, parent, false);
            }

            holder = new ViewHolder(convertView, listener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ApprovalRequest request = (ApprovalRequest) getItem(position);
        // The listener is replaced on each bind, so a recycled row opens the dialog for the
        // request it currently shows, not the one it was first built for.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strip the "&#" prefix before opening the contact dialog
                String userId_raw = "";
                // For example a userId of "&#123" opens the dialog with "123", while "123" is
                // passed through unchanged.
                if (request.userId.startsWith("&#")) {
                    userId_raw = request.userId.substring(2);
                } else {
                    userId_raw = request.userId;
                }
                String userId = userId_raw;
                new StaffContactDialog(activity,userId).init();
            }
        });

        if (request != null) {

            holder.username.setText(request.userName);

            // Types "1" and "4" hide the from-time view; every other type shows it.
            if (request.type.equalsIgnoreCase("1") || request.type.equalsIgnoreCase("4")) {
                holder.fromTime.setVisibility(View.GONE);
            } else {
                holder.fromTime.setVisibility(View.VISIBLE);
            }

            // The "date" setting selects the display order: "0" or a missing key gives MM/dd/yyyy,
            // "1" gives dd/MM/yyyy, and any other value gives yyyy/MM/dd.
            String dateFormat = appPrefs.getString("date", "0");

            String dateFormatPattern = "";
            if (dateFormat.equalsIgnoreCase("0")) {
                dateFormatPattern = "MM/dd/yyyy";
            } else if (dateFormat.equalsIgnoreCase("1")) {
                dateFormatPattern = "dd/MM/yyyy";
            } else {
                dateFormatPattern = "yyyy/MM/dd";
            }

            // Request dates arrive as yyyy-MM-dd; this parser feeds displayFormat for the date
            // labels below.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat displayFormat = new SimpleDateFormat(dateFormatPattern);
            int isSameDate = 0;
            String fromDate = "";
            String toDate = "";

            try {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // A "time" value of "false" or a missing key selects the 12-hour pattern with an
                // AM/PM marker; any other value selects the 24-hour one.
                String timeFormat = appPrefs.getString("time", "false");
                if (timeFormat.equalsIgnoreCase("false")) {
                    timeFormatPattern = "dd/MM/yyyy hh:mm aa";
                } else {
                    timeFormatPattern = "dd/MM/yyyy HH:mm";
                }

                // Formatting the midnight instant and parsing it back through the same dd/MM/yyyy
                // pattern gives midnight of the same day again, so cal1 holds the request day.
                Date batchdate = format.parse(request.requestDate);
                SimpleDateFormat formatter = new SimpleDateFormat(timeFormatPattern);
                String batchdateStr = formatter.format(batchdate);
                Date batchdate1 = formatter.parse(batchdateStr);

                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(batchdate1);

                // A missing "currentserverdate" key parses an empty string, which throws and jumps
                // to the outer catch, leaving the date label, fromDate and toDate unset for this
                // row.
                Date serverdatedate = format.parse(appPrefs.getString("currentserverdate", ""));
                String serverDateStr = formatter.format(serverdatedate);
                Date serverdatedate1 = formatter.parse(serverDateStr);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(serverdatedate1);

                // cal3 is one day before the server date; Calendar.add rolls across month and year
                // ends, and comparing YEAR together with DAY_OF_YEAR keeps a request on the last
                // day of the previous year matching "yesterday".
                Calendar cal3 = Calendar.getInstance();
                cal3.setTime(serverdatedate1);
                cal3.add(Calendar.DAY_OF_MONTH, -1);

                String currentDate = "";
                // The request day is shown as the "today" label, the "yesterday" label, or else as
                // its date in the chosen display order.
                if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                    currentDate = languagePrefs.getString("today", context.getResources().getString(R.string.today));
                    holder.dateText.setText(currentDate);
                } else if (cal1.get(Calendar.YEAR) == cal3.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal3.get(Calendar.DAY_OF_YEAR)) {
                    currentDate = languagePrefs.getString("yesterday", context.getResources().getString(R.string.yesterday));
                    holder.dateText.setText(currentDate);
                } else {
                    try {
                        currentDate = displayFormat.format(inputFormat.parse(request.requestDate));
                        holder.dateText.setText(currentDate);
                    } catch (ParseException err) {
                        currentDate = err.getLocalizedMessage();
                    }
                }

                // A fromDate that fails to parse also lands in the outer catch, so toDate is then
                // left as an empty string.
                fromDate = displayFormat.format(inputFormat.parse(request.fromDate));
                holder.fromDate.setText(fromDate);

                // The literal text "null" marks a request with no end date. In that case the
                // toDate view is cleared.
                if (request.toDate.equalsIgnoreCase("null")) {
                    isSameDate = 0;
                    toDate = "";
                    holder.toDate.setText(toDate);
                } else if (request.toDate.equalsIgnoreCase(request.fromDate)) {
                    isSameDate = 1;
                    toDate = "";
                    holder.toDate.setText(toDate);
                } else {
                    isSameDate = 0;
                    toDate = displayFormat.format(inputFormat.parse(request.toDate));
                    holder.toDate.setText(toDate);
                }

            } catch (ParseException e) {

                e.getLocalizedMessage();
            }

            // Only the exact value "true" selects the 24-hour branch; a missing key gives 12-hour
            // output.
            boolean use24Hour = appPrefs.getString("time", "").equals("true");

            String fromTime = "";
            String toTime = "";

            // In 24-hour mode the stored HH:mm strings are shown unchanged; type "1" never gets a
            // from or to time.
            if (use24Hour) {
                holder.timeText.setText(request.requestTime);

                if (!request.type.equalsIgnoreCase("1")) {
                    fromTime = request.fromTime;
                    toTime = request.toTime;
                }
            } else if (!use24Hour) {
                // Stored HH:mm values are converted to 12-hour text, for example "14:30" becomes
                // "02:30 PM" with the default locale's AM/PM marker.
                try {
                    SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
                    Date sourceT = sdf24.parse(request.requestTime);
                    SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
                    String in12AmPmFormat = sdf12.format(sourceT);

                    holder.timeText.setText(in12AmPmFormat);

                    // If fromTime or toTime fails to parse, timeText is already set and the
                    // remaining time strings stay empty.
                    if (!request.type.equalsIgnoreCase("1")) {
                        sourceT = sdf24.parse(request.fromTime);
                        sdf12 = new SimpleDateFormat("hh:mm a");
                        fromTime = sdf12.format(sourceT);

                        sourceT = sdf24.parse(request.toTime);
                        sdf12 = new SimpleDateFormat("hh:mm a");
                        toTime = sdf12.format(sourceT);
                    }

                } catch (ParseException e) {
                    e.getLocalizedMessage();
                }
            }

            String dataString = "";
            // Type "0" shows a range such as label, two spaces, fromDate, " 09:00 - ", toDate, "
            // 17:00"; when the end date was blanked as the same day, the text reads "... 09:00 -
            // 17:00" with a double space.
            if (request.type.equalsIgnoreCase("0")) {
                String overTime = languagePrefs.getString("overtime", context.getResources().getString(R.string.overtime));
                dataString = overTime + "  " + fromDate + " " + fromTime + " - " + toDate + " " + toTime;
                holder.requestType.setText(dataString);
            } else if (request.type.equalsIgnoreCase("1")) {
                String editAttn = languagePrefs.getString("editattn", context.getResources().getString(R.string.editattn));
                holder.requestType.setText(editAttn + "  " + fromDate);
            } else if (request.type.equalsIgnoreCase("3")) {
                String getOOAC = languagePrefs.getString("ooac", context.getResources().getString(R.string.ooac));
                String on = request.clockDateTime;
                String time = "";
                try {
                    SimpleDateFormat OriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = OriginalFormat.parse(on);

                    on = displayFormat.format(date);
                } catch (ParseException e) {
                    e.getLocalizedMessage();
                    on = "";
                }
                if (use24Hour) {
                    try {
                        SimpleDateFormat OriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = OriginalFormat.parse(request.clockDateTime);
                        OriginalFormat = new SimpleDateFormat("HH:mm");
                        // For example an 18:05:00 clock time shows "18:05" here and "06:05 PM" in
                        // the 12-hour branch.
                        time = OriginalFormat.format(date);
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                } else {
                    try {
                        SimpleDateFormat OriginalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = OriginalFormat.parse(request.clockDateTime);
                        OriginalFormat = new SimpleDateFormat("hh:mm a");
                        time = OriginalFormat.format(date);
                    } catch (ParseException e) {
                        e.getLocalizedMessage();
                    }
                }
                holder.requestType.setText(getOOAC + "  " + on + " " + time);
            } else if (request.type.equalsIgnoreCase("4")) {
                String getTravelRequest = languagePrefs.getString("travel_request", context.getResources().getString(R.string.travelrequest));
                // isSameDate is 1 only when the end date matched the start date, so a missing or
                // "null" end date still shows the range with an empty end.
                if (isSameDate != 0) {
                    holder.requestType.setText(getTravelRequest + "  " + fromDate);
                } else {
                    holder.requestType.setText(getTravelRequest + "  " + fromDate + " - " + toDate);
                }
            } else {
                // Any other type code shows the server-supplied type name as is.
                holder.requestType.setText(request.typeName);
            }

            // New requests (status "0") show the request date and time; every other status
            // replaces them with a "last updated by" line.
            if (request.status.equalsIgnoreCase("0")) {
                holder.lastUpdate.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                lastUpdatedByLabel = languagePrefs.getString("lastupdatedby", context.getResources().getString(R.string.lastupdatedby));
                // When the updater id matches the stored "companyuserid", the lower-cased "you"
                // label is shown instead of the updater's name.
                if (request.updatedById.equalsIgnoreCase(appPrefs.getString("companyuserid", ""))) {
                    String you = languagePrefs.getString("you", context.getResources().getString(R.string.you));
                    holder.lastUpdate.setText(lastUpdatedByLabel + " " + you.toLowerCase());
                } else {
                    holder.lastUpdate.setText(lastUpdatedByLabel + " " + request.updatedByName);
                }

                holder.lastUpdate.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            }

            // Both are reset to hidden here and then set again by the pending check after this
            // block, so a recycled row never keeps another row's pending state.
            holder.pendingLayout.setVisibility(View.GONE);
            holder.checkBoxContainer.setVisibility(View.GONE);

            // Statuses "5" and "6" share one marker drawable, as do "7" and "8"; any other status
            // code leaves the background the row view already has.
            if (request.status.equalsIgnoreCase("3")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_approved);
            } else if (request.status.equalsIgnoreCase("2")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_rejected);
            } else if (request.status.equalsIgnoreCase("0")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_new);
            } else if (request.status.equalsIgnoreCase("1")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_inprogress);
            } else if (request.status.equalsIgnoreCase("4")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_expired);
            } else if (request.status.equalsIgnoreCase("5")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_withdrawn);
            } else if (request.status.equalsIgnoreCase("6")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_withdrawn);
            } else if (request.status.equalsIgnoreCase("7")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_pendingcancellation);
            } else if (request.status.equalsIgnoreCase("8")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_pendingcancellation);
            } else if (request.status.equalsIgnoreCase("9")) {
                holder.colorIndicator.setBackgroundResource(R.drawable.ot_request_cancellation);
            }
        }

        // Both checked states are set explicitly because a recycled checkbox would otherwise keep
        // the previous row's tick; the tick comes from request.checked, and a tap is not written
        // back here but is only reported through the listener.
        if (request.pending.equals("1")) {
            holder.pendingLayout.setVisibility(View.VISIBLE);

            if (checkable) {
                holder.checkBoxContainer.setVisibility(View.VISIBLE);
                if (request.checked) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBoxContainer.setVisibility(View.GONE);
            }
        } else {
            holder.pendingLayout.setVisibility(View.GONE);
            holder.checkBoxContainer.setVisibility(View.GONE);
        }

        // Stored on every bind so a checkbox tap reports the row now shown, not the one the view
        // was first inflated for.
        holder.position = position;
        return convertView;
    }

    /**
     * Holds the row's views, looked up once at inflation, together with the row position; it also
     * acts as the checkbox's click listener.
     */
    public class ViewHolder implements View.OnClickListener {
        int position;
        View colorIndicator;
        TextView username;
        TextView requestType;
        TextView fromDate;
        TextView toDate;
        TextView fromTime;
        TextView dateText;
        TextView timeText;
        TextView lastUpdate;
        LinearLayout pendingLayout;
        LinearLayout checkBoxContainer;
        CheckBox checkBox;

        ScrollListener clickListener;

        /**
         * The date-time containers, end-time view and arrow image are looked up into locals only
         * and are not kept on the holder.
         */
        public ViewHolder(View v, ScrollListener listener) {
            colorIndicator = v.findViewById(R.id.ot_request_color);
            username = (TextView) v.findViewById(R.id.tv_username);
            requestType = (TextView) v.findViewById(R.id.tv_request_type);
            LinearLayout startDateTime = (LinearLayout) v.findViewById(R.id.ll_fromdatetime);
            LinearLayout endDateTime = (LinearLayout) v.findViewById(R.id.ll_todatetime);
            fromDate = (TextView) v.findViewById(R.id.tv_fromdate);
            toDate = (TextView) v.findViewById(R.id.tv_todate);
            fromTime = (TextView) v.findViewById(R.id.tv_fromtime);
            TextView endTime = (TextView) v.findViewById(R.id.tv_totime);
            dateText = (TextView) v.findViewById(R.id.tv_date);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            lastUpdate = (TextView) v.findViewById(R.id.tv_lastupdate);
            ImageView iv_arrow = (ImageView) v.findViewById(R.id.iv_need_approval);
            this.checkBoxContainer = (LinearLayout) v.findViewById(R.id.ll_cb_userrequest);
            this.checkBox = (CheckBox) v.findViewById(R.id.cb_userrequest);
            this.pendingLayout = (LinearLayout) v.findViewById(R.id.ll_pending);

            this.clickListener = listener;
            checkBox.setOnClickListener(this);
        }

        /**
         * Only checkbox taps are forwarded, as the view, null, the current position and the
         * constant 4; nothing is sent when no listener was supplied.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == checkBox.getId()) {
                if (clickListener != null)
                    clickListener.onViewScrolled(v, null, position, 4);
            }
        }
    }
}
