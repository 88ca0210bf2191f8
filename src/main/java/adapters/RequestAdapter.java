/*
 * Binds a list of RequestRecord objects to list rows, picking an Arabic or default row layout and
 * filling each row with a type label, formatted dates and times, a "today"/"yesterday" label, an
 * updated-by note and a status color. The constructor copies the records into the adapter's own
 * list through setItems, and ListView then calls getCount, getItem and getView. Each getView call
 * reopens two SharedPreferences stores. One supplies the date pattern, the 24-hour flag, the
 * current server date and the user id. The other supplies localized label overrides, with string
 * resources as fallback. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.RequestRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RequestAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * The adapter's own list: setItems copies the given records into it, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    private List<RequestRecord> items = new ArrayList<RequestRecord>();
    /**
     * Reassigned at the start of every getView call rather than once in the constructor.
     */
    private SharedPreferences prefs;
    private SharedPreferences languagePrefs;
    /**
     * Only written for rows whose status is not "0", where it prefixes the updated-by text.
     */
    private String lastUpdatedLabel;
    /**
     * Only consulted when a new row is inflated; a recycled row keeps whichever layout it was
     * first inflated with.
     */
    private boolean isArabic;
    private FragmentActivity activity;
    /**
     * Set on each bind from the "time" preference and used only to build the display format for
     * the today/yesterday comparison.
     */
    private String timeFormat;

    public RequestAdapter(Context context, List<RequestRecord> items, boolean isArabic, FragmentActivity activity)
    {
        this.context = context;
        this.isArabic = isArabic;
        this.setItems(items);
        this.activity = activity;
    }

    /**
     * Clears and refills in place without calling notifyDataSetChanged, so a caller changing data
     * after construction must notify the list itself; a null list makes addAll throw
     * NullPointerException.
     */
    public void setItems(List<RequestRecord> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable across calls to setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        prefs = this.context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = this.context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        new LocalizedDateFormatter(activity);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null)
        {
            // Inflating with attachToRoot false leaves attaching the row to the ListView.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (isArabic)
            {
                convertView = inflater.inflate(R.layout.listitem_request_ar, parent, false);
            }
            else
            {
                convertView = inflater.inflate(R.layout.listitem_request, parent, false);
            }

            // Creates a ViewHolder and store references to the children views.
            holder = new ViewHolder();
            holder.colorView = convertView.findViewById(R.id.ot_request_color);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_request_type);
            holder.fromLayout = (LinearLayout) convertView.findViewById(R.id.ll_fromdatetime);
            holder.toLayout = (LinearLayout) convertView.findViewById(R.id.ll_todatetime);
            holder.fromDateView = (TextView) convertView.findViewById(R.id.tv_fromdate);
            holder.toDateView = (TextView) convertView.findViewById(R.id.tv_todate);
            holder.fromTimeView = (TextView) convertView.findViewById(R.id.tv_fromtime);
            holder.toTimeView = (TextView) convertView.findViewById(R.id.tv_totime);
            holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.lastUpdatedView = (TextView)convertView.findViewById(R.id.tv_lastupdate);

            // The viewHolder allows us to avoid re-looking up view references
            // Since views are recycled, these references will never change
            convertView.setTag(holder);
        }
        else
        {
            // Get the ViewHolder back to get fast access to the Views
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding view data
        RequestRecord requestRecord = (RequestRecord) getItem(position);
        String dateString = "";
        String fromDateString = "";
        String toDateString = "";
        String fromTimeString = "";
        String toTimeString = "";

        String timeSettings = "";
        if (requestRecord != null)
        {
            // Types "1" and "4" hide the from-time view; every other type makes it visible again,
            // which matters because rows are recycled.
            if (requestRecord.type.equalsIgnoreCase("1") || requestRecord.type.equalsIgnoreCase("4"))
            {
                holder.fromTimeView.setVisibility(View.GONE);
            }
            else
                holder.fromTimeView.setVisibility(View.VISIBLE);

            // A missing "date" key or "0" gives MM/dd/yyyy, "1" gives dd/MM/yyyy, and any other
            // value gives yyyy/MM/dd; all record dates arrive as yyyy-MM-dd and are re-rendered in
            // this pattern.
            timeSettings = prefs.getString("date", "0");

            String pattern = "MM/dd/yyyy";
            if (timeSettings.equalsIgnoreCase("0")) {
                pattern = "MM/dd/yyyy";
            } else if (timeSettings.equalsIgnoreCase("1")) {
                pattern = "dd/MM/yyyy";
            } else {
                pattern = "yyyy/MM/dd";
            }

            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat correctFormat = new SimpleDateFormat(pattern);

            Date requestDate;
            Date qwe;
            Calendar todayscal;
            // True when the request ends on the day it starts
            boolean isSingleDay = false;

            try
            {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // Any "time" value other than "false" (case-insensitive) selects the 24-hour
                // display pattern; a missing key counts as "false".
                if (!prefs.getString("time", "false").equalsIgnoreCase("false"))
                    timeFormat = "dd/MM/yyyy HH:mm";
                else
                    timeFormat = "dd/MM/yyyy hh:mm aa";

                // The record date has no time part, so formatting and re-parsing it through
                // displayFormat gives back the same midnight; only its year and day-of-year are
                // compared below.
                requestDate = format.parse(requestRecord.date);
                SimpleDateFormat displayFormat = new SimpleDateFormat(timeFormat);
                qwe = displayFormat.parse(displayFormat.format(requestDate));
                Calendar reqCal = Calendar.getInstance();
                reqCal.setTime(qwe);

                // A missing "currentserverdate" gives an empty string that fails to parse. The
                // outer catch then skips the date label and the from/to dates entirely, leaving
                // those views untouched and the date strings empty.
                Date todaysdate = displayFormat.parse(displayFormat.format(format.parse(prefs.getString("currentserverdate", ""))));
                todayscal = Calendar.getInstance();
                todayscal.setTime(todaysdate);

                Calendar yesterdayscal = Calendar.getInstance();
                yesterdayscal.setTime(todaysdate);
                // Calendar.add rolls across month and year ends, so yesterday is correct on the
                // first day of a month or year.
                yesterdayscal.add(Calendar.DAY_OF_MONTH, -1);

                // Comparing both YEAR and DAY_OF_YEAR keeps the same day number in another year
                // from matching.
                if (reqCal.get(Calendar.YEAR) == todayscal.get(Calendar.YEAR) &&
                        reqCal.get(Calendar.DAY_OF_YEAR) == todayscal.get(Calendar.DAY_OF_YEAR))
                    holder.dateView.setText(languagePrefs.getString("today", context.getResources().getString(R.string.today)));
                else if(reqCal.get(Calendar.YEAR) == yesterdayscal.get(Calendar.YEAR) &&
                        reqCal.get(Calendar.DAY_OF_YEAR) == yesterdayscal.get(Calendar.DAY_OF_YEAR))
                    holder.dateView.setText(languagePrefs.getString("yesterday", context.getResources().getString(R.string.yesterday)));
                else
                {
                    try
                    {
                        // Dates older than yesterday are shown with the user's chosen pattern; a
                        // parse failure here leaves the date view's previous text.
                        dateString = correctFormat.format(serverFormat.parse(requestRecord.date));
                        holder.dateView.setText(dateString);
                    }catch (ParseException e)
                    {
                        e.getLocalizedMessage();
                    }
                }

                try
                {
                    // This block has its own try, so a bad fromDate or toDate does not undo the
                    // today/yesterday label already set.
                    fromDateString = correctFormat.format(serverFormat.parse(requestRecord.fromDate));
                    holder.fromDateView.setText(fromDateString);

                    // A toDate holding the text "null" means there is no end date; the to-date
                    // view is cleared.
                    if (!requestRecord.toDate.equalsIgnoreCase("null")) {
                        // If toDate has the same text as fromDate, the request counts as a single
                        // day, toDateString stays empty and the to-date view is cleared; the
                        // travel label then shows only the from date.
                        if (requestRecord.toDate.equalsIgnoreCase(requestRecord.fromDate)) {
                            isSingleDay = true;
                        }
                        else {
                            toDateString = correctFormat.format(serverFormat.parse(requestRecord.toDate));
                        }
                    }
                    holder.toDateView.setText(toDateString);
                }
                catch (ParseException e)
                {
                    e.getLocalizedMessage();
                }
            }
            catch (ParseException e)
            {
                e.getLocalizedMessage();
            }

            // Only the exact string "true" selects 24-hour times here; a missing key gives 12-hour
            // times.
            boolean use24HourTime = prefs.getString("time", "").equals("true");

            if (use24HourTime)
            {
                // In 24-hour mode the stored times are shown unchanged, assuming the server
                // already sends HH:mm.
                holder.timeView.setText(requestRecord.time);

                // Type "1" rows carry no from/to times, so fromTimeString and toTimeString stay
                // empty.
                if (!requestRecord.type.equalsIgnoreCase("1"))
                {
                    fromTimeString = requestRecord.fromTime;
                    toTimeString = requestRecord.toTime;
                }
            }
            else
            {
                try
                {
                    // Converts HH:mm to a 12-hour string; for example "14:30" becomes "02:30"
                    // followed by the default locale's PM marker.
                    SimpleDateFormat format24hr = new SimpleDateFormat("HH:mm");
                    Date dateFormat24hr = format24hr.parse(requestRecord.time);
                    String time = new SimpleDateFormat("hh:mm a").format(dateFormat24hr);
                    holder.timeView.setText(time);

                    if (!requestRecord.type.equalsIgnoreCase("1"))
                    {
                        // If fromTime fails to parse, the catch also skips toTime, so both stay
                        // empty while the time view keeps its new text.
                        dateFormat24hr = format24hr.parse(requestRecord.fromTime);
                        fromTimeString = new SimpleDateFormat("hh:mm a").format(dateFormat24hr);

                        dateFormat24hr = format24hr.parse(requestRecord.toTime);
                        toTimeString = new SimpleDateFormat("hh:mm a").format(dateFormat24hr);
                    }
                }
                catch (ParseException e)
                {
                    e.getLocalizedMessage();
                }
            }

            // Type "0" builds a label of the form "<overtime>  <fromDate> <fromTime> - <toDate>
            // <toTime>"; empty pieces leave extra spaces in place.
            if (requestRecord.type.equalsIgnoreCase("0"))
            {
                String overTime = languagePrefs.getString("overtime", context.getResources().getString(R.string.overtime));
                holder.typeView.setText(overTime + "  " + fromDateString + " " + fromTimeString + " - " + toDateString + " " + toTimeString);
            }
            else if (requestRecord.type.equalsIgnoreCase("1"))
            {
                String editAttn = languagePrefs.getString("editattn", context.getResources().getString(R.string.editattn));
                // Type "1" shows only the from date after the label.
                holder.typeView.setText(editAttn + "  " + fromDateString);
            }
            else if (requestRecord.type.equalsIgnoreCase("3"))
            {
                String ooac = languagePrefs.getString("ooac", context.getResources().getString(R.string.ooac));
                String date = "", time = "";

                try

                {
                    // dateTime is parsed twice in separate try blocks, so a failure leaves both
                    // date and time empty without affecting the rest of the row.
                    Date dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestRecord.dateTime);
                    date = correctFormat.format(dateFormat);
                }
                catch (ParseException e)
                {
                    e.getLocalizedMessage();
                }

                try
                {
                    Date dateFormat24hr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestRecord.dateTime);

                    if (use24HourTime)
                        time = new SimpleDateFormat("HH:mm").format(dateFormat24hr);
                    else
                        time = new SimpleDateFormat("hh:mm a").format(dateFormat24hr);
                }
                catch (ParseException e)
                {
                    e.getLocalizedMessage();
                }

                holder.typeView.setText(ooac + "  " + date + " " + time);
            }
            else if (requestRecord.type.equalsIgnoreCase("4"))
            {
                String travelrequest = languagePrefs.getString("travel_request", context.getResources().getString(R.string.travelrequest));

                // isSingleDay is only set in the from/to date block, so it stays false if that
                // block was skipped by a parse failure.
                if (isSingleDay)
                {
                    holder.typeView.setText(travelrequest + "  " + fromDateString);
                }
                else
                {
                    holder.typeView.setText(travelrequest + "  " + fromDateString + " - " + toDateString);
                }
            }
            else {
                // Any type other than 0, 1, 3 or 4 shows the record's own typeName.
                holder.typeView.setText(requestRecord.typeName);
            }

            // New requests (status "0") show the date and time; every other status hides them and
            // shows who last updated the request instead.
            if (requestRecord.status.equalsIgnoreCase("0"))
            {
                holder.lastUpdatedView.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.VISIBLE);
            }
            else
            {
                lastUpdatedLabel = languagePrefs.getString("lastupdatedby", context.getResources().getString(R.string.lastupdatedby));
                // When the updater id matches the stored "companyuserid", the lower-cased "you"
                // label replaces the updater's name.
                if (requestRecord.updatedById.equalsIgnoreCase(prefs.getString("companyuserid", "")))
                {
                    String label = languagePrefs.getString("you", context.getResources().getString(R.string.you));
                    holder.lastUpdatedView.setText(String.valueOf(lastUpdatedLabel+ " " + label.toLowerCase()));
                }
                else
                {
                    holder.lastUpdatedView.setText(String.valueOf(lastUpdatedLabel + " " + requestRecord.updatedByName));
                }
                holder.lastUpdatedView.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
            }

            // Statuses 5 and 6 share one drawable, and 7 and 8 share another; any status outside 0
            // to 9 sets no background, so a recycled row keeps its previous color.
            if (requestRecord.status.equalsIgnoreCase("3")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_approved);
            }
            else if (requestRecord.status.equalsIgnoreCase("2")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_rejected);
            }
            else if (requestRecord.status.equalsIgnoreCase("0")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_new);
            }
            else if (requestRecord.status.equalsIgnoreCase("1")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_inprogress);
            }
            else if (requestRecord.status.equalsIgnoreCase("4")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_expired);
            }
            else if (requestRecord.status.equalsIgnoreCase("5")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_withdrawn);
            }
            else if (requestRecord.status.equalsIgnoreCase("6")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_withdrawn);
            }
            else if (requestRecord.status.equalsIgnoreCase("7")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_pendingcancellation);
            } else if (requestRecord.status.equalsIgnoreCase("8")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_pendingcancellation);
            }
            else if (requestRecord.status.equalsIgnoreCase("9")) {
                holder.colorView.setBackgroundResource(R.drawable.ot_request_cancellation);
            }
        }
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once at inflation so rebinding a recycled row needs
     * no findViewById calls.
     */
    private class ViewHolder
    {
        private View colorView;
        private TextView dateView;
        private TextView timeView;
        private TextView typeView;
        private TextView fromDateView;
        private TextView toDateView;
        private TextView fromTimeView;
        private TextView toTimeView;
        private TextView lastUpdatedView;
        private LinearLayout fromLayout;
        private LinearLayout toLayout;
    }
}
