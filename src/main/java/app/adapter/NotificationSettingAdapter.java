/*
 * Renders each clock-in notification setting as a row showing its description, monitoring times,
 * tardiness kinds, a user or org-chart count and its creation time. The constructor copies the
 * given list and fixes the layout direction. On inflation, getView picks the right-to-left or
 * left-to-right row layout, fills the fixed titles from the language preferences and stores the
 * views in a SettingViewHolder tag. Each bind then builds two summary strings from the item's
 * "0"/"1" flags and writes every per-item view, dimming the row when status is "0". Localized
 * words are looked up in the language preferences by key, with the app's string resources as the
 * default.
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
import com.pelvedor.timetecandroid.object.NotificationClockinSettingInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingAdapter extends BaseAdapter {

    List<NotificationClockinSettingInfo> items = new ArrayList<NotificationClockinSettingInfo>();
    private Context context;
    private boolean rightToLeft;
    private SharedPreferences languagePrefs;
    /**
     * The holder is shared adapter state that each getView call overwrites. It only refers to the
     * current row for the length of that call.
     */
    SettingViewHolder holder;

    public NotificationSettingAdapter(Context context, List<NotificationClockinSettingInfo> items, boolean rightToLeft) {
        this.context = context;

        // setItems clears and then copies, so calling it again replaces the rows instead of adding
        // to them.
        setItems(items);
        this.rightToLeft = rightToLeft;
    }

    public void setItems(List<NotificationClockinSettingInfo> items) {

        this.items.clear();
        this.items.addAll(items);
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

        NotificationClockinSettingInfo item = (NotificationClockinSettingInfo) getItem(position);
        return items.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SharedPreferences prefs = context.getSharedPreferences("MobileTimeTec",Context.MODE_PRIVATE);
        // The language preferences are fetched again on every bind and kept in the field that the
        // rest of getView reads.
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language",
                Context.MODE_PRIVATE);

        if(convertView == null) {//row is not inflated, fill layout
            holder = new SettingViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            //layout manager
            if(rightToLeft) {
                convertView = inflater.inflate(R.layout.listitem_monitoring_revamp_ar, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_monitoring_revamp, parent, false);
            }

            //define holder member from layout id
            holder.monitoringTimeTitle = (TextView) convertView.findViewById(R.id.tv_monitoringtimetitle);
            // The titles do not depend on the item, so they are set only at inflation, and
            // recycled rows keep them.
            holder.monitoringTimeTitle.setText(languagePrefs.getString("monitoringtime", context.getResources().getString(R.string.monitoringtime)));

            holder.monitoringTimeValue = (TextView) convertView.findViewById(R.id.tv_monitoringtimevalue);

            holder.tardinessTitle = (TextView) convertView.findViewById(R.id.tv_tardinessmonitoringtitle);
            holder.tardinessTitle.setText(languagePrefs.getString("monitoring_tardiness", context.getResources().getString(R.string.monitoring_tardiness)));

            holder.tardinessValue = (TextView) convertView.findViewById(R.id.tv_tardinessmonitoringvalue);

            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.typeView = (TextView) convertView.findViewById(R.id.monitoring_type);
            holder.sectionIcon = (ImageView) convertView.findViewById(R.id.iv_section);

            holder.createdOnTitle = (TextView) convertView.findViewById(R.id.tv_createdon_title);
            // Right-to-left rows put the colon before the label, for example ": label". Other rows
            // put it after, for example "label :".
            if(rightToLeft) {
                holder.createdOnTitle.setText(": " + languagePrefs.getString("created_on", context.getResources().getString(R.string.created_on)));
            } else {
                holder.createdOnTitle.setText(languagePrefs.getString("created_on", context.getResources().getString(R.string.created_on)) + " :");
            }
            holder.createdDateTime = (TextView) convertView.findViewById(R.id.tv_createddatetime);

            //store holder with view
            convertView.setTag(holder);
        } else {
            //reuse holder
            holder = (SettingViewHolder) convertView.getTag();
        }

        //assign values
        NotificationClockinSettingInfo snf = (NotificationClockinSettingInfo) getItem(position);
        if(snf != null) {

            // A status of "0" sets every view to half opacity. Any other value restores full
            // opacity, which a recycled row needs after it has shown a dimmed item.
            if(snf.status.equals("0")) {
                holder.typeView.setAlpha(0.5f);
                holder.monitoringTimeTitle.setAlpha(0.5f);
                holder.monitoringTimeValue.setAlpha(0.5f);
                holder.tardinessTitle.setAlpha(0.5f);
                holder.tardinessValue.setAlpha(0.5f);
                holder.countView.setAlpha(0.5f);
                holder.sectionIcon.setAlpha(0.5f);
                holder.createdOnTitle.setAlpha(0.5f);
                holder.createdDateTime.setAlpha(0.5f);
            } else {
                holder.typeView.setAlpha(1f);
                holder.monitoringTimeTitle.setAlpha(1f);
                holder.monitoringTimeValue.setAlpha(1f);
                holder.tardinessTitle.setAlpha(1f);
                holder.tardinessValue.setAlpha(1f);
                holder.countView.setAlpha(1f);
                holder.sectionIcon.setAlpha(1f);
                holder.createdOnTitle.setAlpha(1f);
                holder.createdDateTime.setAlpha(1f);
            }

            //monitoring time
            String monitoringTime = "";
            //type
            if(snf.repeatMode.equalsIgnoreCase("0")) { //specific type
                // A repeatMode of "0" shows the single checkTime. Any other value shows the repeat
                // start and end as a range.
                monitoringTime = monitoringTime + snf.checkTime;


            } else { //time period
                monitoringTime = monitoringTime + snf.repeatStartTime + " - " + snf.repeatEndTime;
            }

            // When allClocking is "1", its range is appended, joined by the localized "and" if
            // text already exists. For example, a repeat range of 08:00 - 09:00 plus an
            // all-clocking range of 12:00 - 13:00 gives "(08:00 - 09:00 and 12:00 - 13:00)".
            if(snf.allClocking.equalsIgnoreCase("1")) {
                if(!monitoringTime.isEmpty()){
                    monitoringTime = monitoringTime + " " +  languagePrefs.getString("and", context.getResources().getString(R.string.and)) + " ";
                }

                monitoringTime = monitoringTime + snf.allClockingStartTime + " - " + snf.allClockingEndTime;
            }

            // Both branches set VISIBLE. An empty summary shows "-" instead of empty parentheses.
            if(monitoringTime.isEmpty()) {
                holder.monitoringTimeValue.setVisibility(View.VISIBLE);
                holder.monitoringTimeValue.setText("-");
            }
            else {
                holder.monitoringTimeValue.setVisibility(View.VISIBLE);
                holder.monitoringTimeValue.setText("(" + monitoringTime + ")");
            }


            //tardiness
            String tardiness = "";

            // When all five flags are "1", the single localized "all" word replaces the list.
            // Otherwise each flag set to "1" is appended in the fixed order short hour, late in,
            // extended break, early out, absent.
            if(snf.shortHour.equalsIgnoreCase("1") && snf.lateIn.equalsIgnoreCase("1") && snf.extendedBreak.equalsIgnoreCase("1") && snf.earlyOut.equalsIgnoreCase("1") && snf.absent.equalsIgnoreCase("1")) {
                tardiness = tardiness + languagePrefs.getString("all", context.getResources().getString(R.string.all));
            } else {

                if(snf.shortHour.equalsIgnoreCase("1")) {
                    tardiness = tardiness + languagePrefs.getString("shorthour", context.getResources().getString(R.string.shorthour));
                }

                if(snf.lateIn.equalsIgnoreCase("1")) {
                    // The ", " separator goes only before entries after the first. With only
                    // lateIn and earlyOut set, the result is the late-in word, a comma, then the
                    // early-out word, all shown in parentheses.
                    if(!tardiness.isEmpty()){
                        tardiness = tardiness + ", ";
                    }

                    tardiness = tardiness + languagePrefs.getString("latein", context.getResources().getString(R.string.latein));
                }

                if(snf.extendedBreak.equalsIgnoreCase("1")) {
                    if(!tardiness.isEmpty()){
                        tardiness = tardiness + ", ";
                    }

                    tardiness = tardiness + languagePrefs.getString("extendedbreak", context.getResources().getString(R.string.extendedbreak));
                }

                if(snf.earlyOut.equalsIgnoreCase("1")) {
                    if(!tardiness.isEmpty()){
                        tardiness = tardiness + ", ";
                    }

                    tardiness = tardiness + languagePrefs.getString("earlyout", context.getResources().getString(R.string.earlyout));
                }

                if(snf.absent.equalsIgnoreCase("1")) {
                    if(!tardiness.isEmpty()){
                        tardiness = tardiness + ", ";
                    }

                    tardiness = tardiness + languagePrefs.getString("absent", context.getResources().getString(R.string.absent));
                }
            }

            if(tardiness.isEmpty()) {
                holder.tardinessValue.setVisibility(View.VISIBLE);
                holder.tardinessValue.setText("-");
            } else {
                holder.tardinessValue.setVisibility(View.VISIBLE);
                holder.tardinessValue.setText("(" + tardiness + ")");
            }

            //section
            if(snf.viewType.equalsIgnoreCase("1")) {
                // View type "1" counts users and "3" counts org-chart entries; the icon
                // follows the type.
                holder.sectionIcon.setImageResource(R.drawable.icn_group_wifi);

                // The count is the number of comma-separated ids. For example, "12,40,7" shows 3
                // and an empty string shows "0". split drops trailing empty pieces, so "12,40,"
                // shows 2.
                if(!snf.selectedUserUid.equalsIgnoreCase("")) {
                    String[] selectedGroupIDArr = snf.selectedUserUid.split(",");
                    holder.countView.setText(String.valueOf(selectedGroupIDArr.length));
                } else {
                    holder.countView.setText("0");
                }

            } else if(snf.viewType.equalsIgnoreCase("3")) {
                // With a viewType other than "1" or "3", neither branch runs, and the icon and
                // count keep whatever the recycled row last showed.
                holder.sectionIcon.setImageResource(R.drawable.icn_orgchart_wifi);

                if(!snf.organizationIds.equalsIgnoreCase("")) {
                    String[] selectedOrgIDArr = snf.organizationIds.split(",");
                    holder.countView.setText(String.valueOf(selectedOrgIDArr.length));
                } else {
                    holder.countView.setText("0");
                }
            }

            // The description and creation time are written on every bind, so a recycled row never
            // shows stale values for these two views.
            holder.typeView.setText(snf.description);
            holder.createdDateTime.setText(snf.createdOn);

        }

        return convertView;
    }

    //this class stores the id reference of views used in layout
    class SettingViewHolder {
        /**
         * The fields are package-visible and filled directly by getView rather than through a
         * constructor.
         */
        TextView monitoringTimeTitle, monitoringTimeValue;
        TextView tardinessTitle, tardinessValue;
        TextView countView;
        TextView typeView;
        ImageView sectionIcon;
        TextView createdOnTitle, createdDateTime;
    }
}
