/*
 * Lists travel records, each row showing an id, a name, a date range and a two-step timeline of
 * start and end. Every getView call inflates a fresh row, using a right-to-left layout when the
 * language saved at construction is Arabic or Persian. It also builds a new nested RecyclerView
 * with its own TimelineAdapter holding the record's start and end entries. The date range is
 * blanked when both dates fall on the same calendar day; otherwise it is shown after conversion to
 * the user's saved date format.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.RecordData2;
import com.pelvedor.timetecandroid.object.TimelineEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TravelAdapter extends BaseAdapter {

    private List<RecordData2> travelList;
    private Activity activity;
    private Context appContext;
    /**
     * Fixed at construction, so a language change takes effect only with a new adapter.
     */
    private boolean isArabic;
    private SharedPreferences prefs;

    public TravelAdapter(Activity activity, List<RecordData2> travelList) {
        this.activity = activity;
        this.travelList = travelList;

        this.appContext = activity.getApplicationContext();
        this.prefs = appContext.getSharedPreferences("MobileTimeTec", 0);

        this.isArabic = (prefs.getString("language", "en").equals("ar") || prefs.getString("language", "en").equals("fa")) ? true : false;
    }

    @Override
    public int getCount() {
        return travelList.size();
    }

    @Override
    public Object getItem(int position) {
        return travelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's user id, so two records for the same user get the same id.
        return travelList.get(position).getUserId();
    }

    /**
     * Extends RecyclerView.ViewHolder, but here it only groups the view lookups for a row inflated
     * in getView.
     */
    public class TravelViewHolder extends RecyclerView.ViewHolder {
        TextView idView, nameView, dateRangeView;
        RecyclerView timelineView;

        public TravelViewHolder(View itemView) {
            super(itemView);
            idView = (TextView) itemView.findViewById(R.id.tv_userlist_id);
            nameView = (TextView) itemView.findViewById(R.id.tv_userlist_name);
            dateRangeView = (TextView) itemView.findViewById(R.id.tv_date_range);
            timelineView = (RecyclerView) itemView.findViewById(R.id.rv_timeline);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v;
        // convertView is never reused; each call inflates and binds a new row.
        if (isArabic) {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_travel_ar, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_travel, viewGroup, false);
        }
        TravelViewHolder holder = new TravelViewHolder(v);

        RecordData2 travel = travelList.get(position);

        // This preference decides between the employee id string and the numeric user id.
        if (prefs.getBoolean("isDisplayEmployeeID", false)) {
            holder.idView.setText(travel.getEmployeeId());
        } else {
            holder.idView.setText(String.valueOf(travel.getUserId()));
        }

        holder.nameView.setText(travel.getName());

        String date1 = travel.getStartDate(), date2 = travel.getEndDate();

        // Dates are expected as ISO year-month-day strings and are parsed in the default time
        // zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        boolean isSameDate = false;

        Date convertedDate1 = null;
        Date convertedDate2 = null;
        try {
            convertedDate1 = formatter.parse(date1);
            convertedDate2 = formatter.parse(date2);

            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(convertedDate1);
            calendar2.setTime(convertedDate2);

            // Same day means equal day-of-year and equal year. When start and end fall on the same
            // day this is true, and the range text is cleared below.
            if (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
                    calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
                isSameDate = true;
            }
        } catch (ParseException e) {
            // If parsing fails, isSameDate stays false, so the strings are still shown as a range.
            e.printStackTrace();
        }

        // get date format
        if (!date1.isEmpty() && !date1.equalsIgnoreCase("null")) {
            date1 = LocalizedDateFormatter.convertFromIsoDate(date1, prefs.getString("date", "0"));
        }

        if (!date2.isEmpty() && !date2.equalsIgnoreCase("null")) {
            date2 = LocalizedDateFormatter.convertFromIsoDate(date2, prefs.getString("date", "0"));
        }

        if (isSameDate) {
            holder.dateRangeView.setText("");
        } else {
            holder.dateRangeView.setText(date1 + " - " + date2);
        }

        LinearLayoutManager linearLayoutManagerVertical = new LinearLayoutManager(appContext);

        List<TimelineEntry> timelineEntryList = new ArrayList<>();

        // Exactly two entries, start then end, set the nested list's order.
        timelineEntryList.add(new TimelineEntry(travel.getStartTitle(), travel.getStartTime(), travel.getStartLocation()));
        timelineEntryList.add(new TimelineEntry(travel.getEndTitle(), travel.getEndTime(), travel.getEndLocation()));

        holder.timelineView.setLayoutManager(linearLayoutManagerVertical);
        // A new adapter and layout manager are attached on every bind, because the row itself is
        // new each time.
        TimelineAdapter adapter = new TimelineAdapter(activity, timelineEntryList);
        holder.timelineView.setAdapter(adapter);

        return v;
    }
}
