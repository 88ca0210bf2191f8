/*
 * Lists staff attendance rows with an id, a name, the last clock-in label and time, a leave type
 * and an approval icon. The constructor takes a mode and a date that decide whether the clock-in
 * columns appear. getView inflates a right-to-left or left-to-right layout into an AttnViewHolder.
 * It then rebinds every row in a fixed order, where later checks override earlier visibility: mode
 * and date first, then leave type, then the static roster-overview flag. Tapping the approval icon
 * asks the AttendanceFragment to open the approval detail for that position, gated by the same
 * static flags and the logged-in user id.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.AttendanceFragment;
import com.pelvedor.timetecandroid.fragment.RosterOverviewFragment;
import com.pelvedor.timetecandroid.fragment.UserDashboardFragment;
import com.pelvedor.timetecandroid.object.StaffItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserListAttnAdapter extends BaseAdapter {

    List<StaffItem> users = new ArrayList<StaffItem>();
    private final Context context;
    private AttnViewHolder holder;
    private int mode;
    private final boolean rightToLeft;
    /**
     * prefs is assigned only in the inflation branch and is then reused by later binds and by the
     * click listeners created in them.
     */
    private SharedPreferences prefs;
    private AttendanceFragment fragment;
    private String date;
    private final boolean showApproval;

    public UserListAttnAdapter(Context context, ArrayList<StaffItem> items, boolean rightToLeft, AttendanceFragment fragment, int mode, String date, Boolean showApproval) {
        this.context = context;
        this.rightToLeft = rightToLeft;
        this.fragment = fragment;
        this.mode = mode;
        this.date = date;
        // The Boolean argument is auto-unboxed here, so passing null throws NullPointerException.
        this.showApproval = showApproval;
        setUsers(items);
    }

    public void setUsers(List<StaffItem> users) {

        this.users.clear();
        this.users.addAll(users);
    }

    public void clearUsers() {
        this.users.clear();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {

        StaffItem user = (StaffItem) getItem(position);
        return users.indexOf(user);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is reset at the start of each call, so it only ever refers to the row
        // currently being bound.
        holder = null;

        if (convertView == null) { //row is not inflated, fill layout

            holder = new AttnViewHolder();

            prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
            SharedPreferences languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language",
                    Context.MODE_PRIVATE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            //layout manager
            if(rightToLeft) {
                convertView = inflater.inflate(R.layout.listitem_userlist_attn_ar, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_userlist_attn, parent, false);
            }

            //define holder member from layout id
            holder.idText = (TextView) convertView.findViewById(R.id.tv_userlist_id);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_userlist_name);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_userlist_type);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_userlist_time);
            holder.leaveTypeText = (TextView) convertView.findViewById(R.id.tv_userlist_leavetype);
            holder.approvalIcon = (ImageView) convertView.findViewById(R.id.iv_userlist_attn_approval);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_userlist_arrow);

            if(rightToLeft) {
                // The layout direction is fixed for the adapter's lifetime, so the arrow is
                // rotated once at inflation and recycled rows keep the rotation.
                holder.arrowIcon.setRotation(180);
            }

            //store holder with view
            convertView.setTag(holder);
        } else {
            //reuse holder
            holder = (AttnViewHolder) convertView.getTag();
        }

        //assign values
        final StaffItem user = (StaffItem) getItem(position);
        if(user != null) {

            // The isDisplayEmployeeID preference decides which identifier fills the first column,
            // and defaults to the user id when unset.
            if(prefs.getBoolean("isDisplayEmployeeID", false))
                holder.idText.setText(user.employeeId);//display the employee's id
            else
                holder.idText.setText(user.userId);//display userid
            holder.nameText.setText(user.name);
            holder.typeText.setText(user.lastClockinLabel);
            holder.timeText.setText(user.lastClockinValue);

            // Mode 0 always shows the clock-in label and time. Mode -1 shows them only when the
            // adapter's date equals the stored server date. Any other mode hides them.
            if(mode == 0) { //all
                holder.typeText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
            } else if(mode == -1) { //today

                // Both strings are parsed as yyyy-MM-dd to midnight, so only the day is compared,
                // and parse ignores any text after the date. A missing server date is read as an
                // empty string, fails to parse, and the catch hides both columns.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    Date dt1 = sdf.parse(this.date);
                    Date dt2 = format1.parse(prefs.getString("currentserverdate", ""));

                    if(dt2.equals(dt1)) {
                        holder.typeText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.typeText.setVisibility(View.GONE);
                        holder.timeText.setVisibility(View.GONE);
                    }

                } catch (ParseException e) {
                    String errorMessage = e.getLocalizedMessage();
                    holder.typeText.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.GONE);
                }

            } else { //before today
                holder.typeText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            }

            // The time turns red when the last clock-in is flagged short. Otherwise it is grey,
            // which a recycled row needs in order to drop an earlier red.
            if(user.isLastClockinShort) {
                holder.timeText.setTextColor(context.getResources().getColor(R.color.workhour_red));
            } else {
                holder.timeText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            }

            // The icon is dimmed to a quarter opacity only when both the stored user id and full
            // name match this row, ignoring case. That is, it is dimmed on the logged-in user's
            // own row.
            if(!prefs.getString("userid", "").equalsIgnoreCase(user.userId) || !prefs.getString("fullname", "").equalsIgnoreCase(user.name)) {
                holder.approvalIcon.setAlpha(1f);
            } else {
                holder.approvalIcon.setAlpha(0.25f);
            }

            if(showApproval) {
                holder.approvalIcon.setVisibility(View.VISIBLE);
            } else {
                holder.approvalIcon.setVisibility(View.GONE);
            }


            // A new listener is created on each bind, capturing this position and user, so a
            // recycled row opens the entry it currently shows. Opening requires only the user id
            // to differ, while the dimming above also compares names.
            holder.approvalIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!prefs.getString("userid", "").equalsIgnoreCase(user.userId) && !RosterOverviewFragment.fromRosterOverview && !UserDashboardFragment.attendanceOpened) {
                        fragment.showApprovalDetail(position);
                    }
                }
            });

            // A non-empty leave type shows in place of the clock-in columns and hides them
            // whatever the mode decided.
            if(!user.leaveType.equalsIgnoreCase("")) {
                holder.leaveTypeText.setVisibility(View.VISIBLE);
                holder.leaveTypeText.setText(user.leaveType);

                holder.typeText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.leaveTypeText.setVisibility(View.GONE);
            }

            // Coming from the roster overview overrides every earlier visibility choice, leaving
            // only the id, the name and the arrow.
            if(RosterOverviewFragment.fromRosterOverview) {
                holder.approvalIcon.setVisibility(View.GONE);
                holder.leaveTypeText.setVisibility(View.GONE);
                holder.typeText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    //this class stores the id reference of views used in layout
    private class AttnViewHolder {
        private TextView idText;
        private TextView nameText;
        private TextView typeText;
        private TextView timeText;
        private TextView leaveTypeText;
        private ImageView approvalIcon;
        private ImageView arrowIcon;
    }
}
