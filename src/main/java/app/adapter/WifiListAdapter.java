/*
 * Shows Wi-Fi checkpoints as rows with an id and name, the assigned access point name, and a user
 * or division count. The constructor keeps the given list itself rather than a copy, so the
 * caller's later changes appear once the list redraws. It also fixes the layout direction from the
 * stored language. getView inflates the matching layout into a WifiViewHolder once per row. On
 * every bind it then sets the opacity, texts, icons and count visibility for the item at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.WifiCheckpointFragment;
import com.pelvedor.timetecandroid.object.Checkpoint;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    /**
     * The holder is shared state that each getView call overwrites, and it is valid only during
     * that call.
     */
    WifiViewHolder holder;
    private Context context;
    private boolean rightToLeft = false;
    private SharedPreferences prefs;
    private SharedPreferences languagePrefs;

    private List<Checkpoint> items = new ArrayList<Checkpoint>();

    public WifiListAdapter(Context context, List<Checkpoint> items, WifiCheckpointFragment fragment) {
        this.context = context;

        // Because the reference is kept, getCount reports the caller's list size at the moment it
        // is called.
        this.items = items;

        this.prefs = context.getSharedPreferences("MobileTimeTec",
                Context.MODE_PRIVATE);
        this.languagePrefs = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language",
                Context.MODE_PRIVATE);

        // An unset language defaults to "en". Only "ar" or "fa", in any case, selects
        // right-to-left.
        String language = prefs.getString("language", "en");

        if (language.equalsIgnoreCase("ar")
                || language.equalsIgnoreCase("fa")) {//rtl
            rightToLeft = true;
        } else {
            rightToLeft = false;
        }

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
        // The id is the index of the first equal element, so duplicate checkpoints share the lower
        // index.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {//row is not inflated, fill layout
            holder = new WifiViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

            //layout manager
            if(rightToLeft) {
                convertView = inflater.inflate(R.layout.listitem_wifi_ar, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.listitem_wifi, parent, false);
            }

            //define holder member from layout id
            holder.checkpointView = (TextView) convertView.findViewById(R.id.checkpoint_name);
            holder.accessPointView = (TextView) convertView.findViewById(R.id.accesspoint_name);
            holder.wifiIcon = (ImageView) convertView.findViewById(R.id.iv_wifi);
            holder.accessPointLayout = (LinearLayout) convertView.findViewById(R.id.ll_accesspoint);
            holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.ll_Section);
            holder.sectionIcon = (ImageView) convertView.findViewById(R.id.iv_section);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);

            //store holder with view
            convertView.setTag(holder);

        } else {
            //reuse holder
            holder = (WifiViewHolder) convertView.getTag();
        }

        final Checkpoint item = (Checkpoint) getItem(position);
        if(item != null) {



            // Enable "1" gives full opacity and any other value dims the row. Both branches set
            // every view because rows are recycled.
            if(item.enable.equalsIgnoreCase("1")) {
                holder.checkpointView.setAlpha(1.0f);
                holder.accessPointView.setAlpha(1.0f);
                holder.wifiIcon.setAlpha(1.0f);
                holder.sectionLayout.setAlpha(1.0f);
            } else {
                holder.checkpointView.setAlpha(0.5f);
                holder.accessPointView.setAlpha(0.5f);
                holder.wifiIcon.setAlpha(0.5f);
                holder.sectionLayout.setAlpha(0.5f);
            }

            if(rightToLeft) {
                // Right-to-left rows put the name first. For a checkpoint with id 5 named Lobby,
                // this shows "Lobby - 5" instead of "5 - Lobby".
                holder.checkpointView.setText(item.name + " - " + item.id);
            } else {
                holder.checkpointView.setText(item.id + " - " + item.name);
            }

            // An SSID counts as unassigned when it is empty or is the literal text "null" in any
            // case. Both branches set the typeface because rows are recycled.
            if((!item.ssid.equalsIgnoreCase("null")) && (!item.ssid.equalsIgnoreCase(""))) {
                holder.wifiIcon.setImageResource(R.drawable.icn_wifi);
                holder.wifiIcon.clearColorFilter();
                holder.accessPointView.setTypeface(null, Typeface.NORMAL);
                holder.accessPointView.setText(item.ssid);
            } else {
                holder.wifiIcon.setImageResource(R.drawable.icn_wifi_off_333);
                holder.accessPointView.setText(languagePrefs.getString("wifinotassigned", context.getResources().getString(R.string.wifinotassigned)));
                holder.accessPointView.setTypeface(null, Typeface.ITALIC);
            }

            // Counts are compared as strings. A nonzero user count wins over the division count,
            // and when both are "0" the icon and count are hidden.
            if(!item.totalUser.equals("0")) {
                holder.sectionIcon.setImageResource(R.drawable.icn_group_wifi);
                holder.countView.setText(item.totalUser);
                holder.sectionIcon.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
            } else if(!item.totalDivision.equals("0")) {
                holder.sectionIcon.setImageResource(R.drawable.icn_orgchart_wifi);
                holder.countView.setText(item.totalDivision);
                holder.sectionIcon.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.sectionIcon.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
            }


        }
        return convertView;
    }

    class WifiViewHolder {
        /**
         * Every view is filled at inflation. Only accessPointLayout is never read during binding.
         */
        TextView checkpointView;
        TextView accessPointView;
        TextView countView;
        ImageView wifiIcon;
        ImageView sectionIcon;
        LinearLayout accessPointLayout;
        LinearLayout sectionLayout;
    }
}
