/*
 * Shows upcoming days, each row with a date label and either a leave or day-type note, up to three
 * shift lines, or both. setSchedules copies the given items into the adapter's own list, and the
 * constructor fills the list through it. getView inflates and caches views in a ScheduleViewHolder
 * tag. It reads the label preferences the first time a row is inflated. Row 0 always shows only
 * its first shift text in grey. Other rows pick a note by leave type or day type and then add each
 * filled shift slot.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.DashboardItem;

import java.util.ArrayList;
import java.util.List;

public class UpcomingScheduleAdapter extends BaseAdapter {

    /**
     * The adapter owns this list, so later changes to the caller's list do not show until
     * setSchedules is called again. As with any BaseAdapter, notifyDataSetChanged must follow that
     * call for the list view to redraw.
     */
    List<DashboardItem> schedules = new ArrayList<>();
    Context context;
    /**
     * Used only within one getView call; it is reset at the start of each call.
     */
    private ScheduleViewHolder holder;
    private SharedPreferences preferences;
    private final boolean alignRight;

    public UpcomingScheduleAdapter(Context context, List<DashboardItem> schedules, boolean alignRight) {
        this.context = context;
        this.alignRight = alignRight;
        setSchedules(schedules);
    }

    public void setSchedules(List<DashboardItem> schedules) {
        this.schedules.clear();
        this.schedules.addAll(schedules);
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return schedules.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        holder = null;
        if (v == null) {
            holder = new ScheduleViewHolder();
            // The preferences are loaded only when a view is inflated; the first getView call has
            // no recycled view, so they are set before any recycled row reads them.
            preferences = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
            context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_upcomingschedule, parent, false);
            holder.dateText = v.findViewById(R.id.tv_date);
            holder.leaveTypeText = v.findViewById(R.id.tv_leavetype);
            holder.schedule1Text = v.findViewById(R.id.tv_schedule1);
            holder.schedule2Text = v.findViewById(R.id.tv_schedule2);
            holder.schedule3Text = v.findViewById(R.id.tv_schedule3);
            // Optional texts start hidden, and because alignRight is final, their gravity is set
            // only once per inflated view.
            holder.leaveTypeText.setVisibility(View.GONE);
            holder.schedule1Text.setVisibility(View.GONE);
            holder.schedule2Text.setVisibility(View.GONE);
            holder.schedule3Text.setVisibility(View.GONE);
            if (alignRight) {
                holder.leaveTypeText.setGravity(Gravity.RIGHT);
                holder.schedule1Text.setGravity(Gravity.RIGHT);
                holder.schedule2Text.setGravity(Gravity.RIGHT);
                holder.schedule3Text.setGravity(Gravity.RIGHT);
            } else {
                holder.leaveTypeText.setGravity(Gravity.LEFT);
                holder.schedule1Text.setGravity(Gravity.LEFT);
                holder.schedule2Text.setGravity(Gravity.LEFT);
                holder.schedule3Text.setGravity(Gravity.LEFT);
            }
            v.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) v.getTag();
        }
        final DashboardItem record = (DashboardItem) getItem(position);
        if (record != null) {
            // The first row shows firstShift as plain grey text, with no shift name and no leave
            // or day-type note.
            if (position == 0) {
                //first row shows the first schedule text only
                holder.dateText.setText(record.dateLabel);
                holder.schedule1Text.setText(record.firstShift);
                holder.schedule1Text.setTextColor(context.getResources().getColor(R.color.text_grey));
                holder.leaveTypeText.setVisibility(View.GONE);
                holder.schedule1Text.setVisibility(View.VISIBLE);
                holder.schedule2Text.setVisibility(View.GONE);
                holder.schedule3Text.setVisibility(View.GONE);
            } else {
                holder.dateText.setText(record.dateLabel);
                // The checks run in priority order: a non-empty leaveType wins, then dayType "4",
                // "2" and "3", each matched as text.
                if (!record.leaveType.equalsIgnoreCase("")) {
                    //show leave type
                    holder.leaveTypeText.setText(record.leaveType);
                    holder.leaveTypeText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    holder.leaveTypeText.setVisibility(View.VISIBLE);
                    holder.schedule1Text.setVisibility(View.GONE);
                    holder.schedule2Text.setVisibility(View.GONE);
                    holder.schedule3Text.setVisibility(View.GONE);
                } else if (record.dayType.equalsIgnoreCase("4")) {
                    //show holiday text
                    holder.leaveTypeText.setText(preferences.getString("company_holiday", "") + " (" + record.holiday + ")");
                    holder.leaveTypeText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    holder.leaveTypeText.setVisibility(View.VISIBLE);
                    holder.schedule1Text.setVisibility(View.GONE);
                    holder.schedule2Text.setVisibility(View.GONE);
                    holder.schedule3Text.setVisibility(View.GONE);
                } else if (record.dayType.equalsIgnoreCase("2")) {
                    //show offday text
                    holder.leaveTypeText.setText(preferences.getString("company_offday", ""));
                    holder.leaveTypeText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    holder.leaveTypeText.setVisibility(View.VISIBLE);
                    holder.schedule1Text.setVisibility(View.GONE);
                    holder.schedule2Text.setVisibility(View.GONE);
                    holder.schedule3Text.setVisibility(View.GONE);
                } else if (record.dayType.equalsIgnoreCase("3")) {
                    //show restday text
                    holder.leaveTypeText.setText(preferences.getString("company_restday", ""));
                    holder.leaveTypeText.setTextColor(context.getResources().getColor(R.color.text_grey));
                    holder.leaveTypeText.setVisibility(View.VISIBLE);
                    holder.schedule1Text.setVisibility(View.GONE);
                    holder.schedule2Text.setVisibility(View.GONE);
                    holder.schedule3Text.setVisibility(View.GONE);
                } else {
                    holder.leaveTypeText.setVisibility(View.GONE);
                }
                holder.schedule1Text.setTextColor(context.getResources().getColor(R.color.admin_blue)); //to reset text color set on a recycled first row
                // The shift lines are hidden again after the note is chosen, so a filled shift can
                // still appear below a leave or day-type note.
                holder.schedule1Text.setVisibility(View.GONE);
                holder.schedule2Text.setVisibility(View.GONE);
                holder.schedule3Text.setVisibility(View.GONE);

                // A slot is shown only when its schedule number is neither empty nor "0". It is joined as
                // number " - " name, for example "S01 - Morning". Each filled slot hides the slots
                // after it, and the next check may show them again.
                if (!record.firstShift.equalsIgnoreCase("") && !record.firstShift.equalsIgnoreCase("0")) {
                    holder.schedule1Text.setText(record.firstShift + " - " + record.firstShiftName);
                    holder.schedule1Text.setVisibility(View.VISIBLE);
                    holder.schedule2Text.setVisibility(View.GONE);
                    holder.schedule3Text.setVisibility(View.GONE);
                }
                if (!record.secondShift.equalsIgnoreCase("") && !record.secondShift.equalsIgnoreCase("0")) {
                    holder.schedule2Text.setText(record.secondShift + " - " + record.secondShiftName);
                    holder.schedule2Text.setVisibility(View.VISIBLE);
                    holder.schedule3Text.setVisibility(View.GONE);
                }
                // For example, a firstShift of "0", an empty secondShift and a thirdShift of "S3"
                // show only the third line.
                if (!record.thirdShift.equalsIgnoreCase("") && !record.thirdShift.equalsIgnoreCase("0")) {
                    holder.schedule3Text.setText(record.thirdShift + " - " + record.thirdShiftName);
                    holder.schedule3Text.setVisibility(View.VISIBLE);
                }
            }
        }
        return v;
    }

    private class ScheduleViewHolder {
        private TextView dateText;
        private TextView leaveTypeText, schedule1Text, schedule2Text, schedule3Text;
    }
}
