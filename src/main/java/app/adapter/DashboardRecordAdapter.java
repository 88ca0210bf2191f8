/*
 * Renders DashboardRecord rows into a three-column row layout; which columns are shown, and their
 * text, weights and gravity, depend on the dialog mode given at construction. Because mode is
 * final, every row of one adapter takes the same branch, so a recycled row was last bound by the
 * same rules. Each bind first resets the weights, right gravity and center visibility to defaults,
 * and the mode branch then overrides them. The list modes also highlight one row by comparing its
 * position with an index stored in shared preferences.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.DashboardRecord;

import java.util.List;

public class DashboardRecordAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; a null list reports zero rows.
     */
    private final List<DashboardRecord> records;
    private final Context context;
    private final int mode;
    /**
     * Read on every bind in the list modes, so a changed stored index shows the next time rows are
     * drawn.
     */
    private SharedPreferences messageSharedPref;

    public DashboardRecordAdapter(Context context, List<DashboardRecord> records, int mode) {
        // Keep a reference to all the data...
       this.context = context;
       messageSharedPref = context.getSharedPreferences(
               "MobileTimeTec", Context.MODE_PRIVATE);
        this.records = records;
        this.mode=mode;
    }

    @Override
    public int getCount() {
        if (records == null) return 0;
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // ---- View Holder ----
    public class DashboardViewHolder {
        TextView leftText;
        TextView centerText;
        TextView rightText;
        LinearLayout mainLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on each call, but the row's tagged holder replaces it when a
        // view is recycled.
        DashboardViewHolder viewHolder = new DashboardViewHolder();
        View rowView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.listitem_dialog_custom, parent, false);


            viewHolder.leftText = rowView.findViewById(R.id.tv_dialog_left);
            viewHolder.centerText = rowView.findViewById(R.id.tv_dialog_center);
            viewHolder.rightText = rowView.findViewById(R.id.tv_dialog_right);
            viewHolder.mainLayout = rowView.findViewById(R.id.v_main);

            rowView.setTag(viewHolder);

        } else {
            rowView = convertView;
            viewHolder = (DashboardViewHolder) rowView.getTag();
        }

        DashboardRecord record = records.get(position);

        // A null record leaves the row as it was last bound. A mode matching no branch below gets
        // only the default layout, with no text set.
        if (record != null) {
            LinearLayout.LayoutParams paramsLeft = (LinearLayout.LayoutParams) viewHolder.leftText.getLayoutParams();
            LinearLayout.LayoutParams paramsCenter = (LinearLayout.LayoutParams) viewHolder.centerText.getLayoutParams();
            LinearLayout.LayoutParams paramsRight = (LinearLayout.LayoutParams) viewHolder.rightText.getLayoutParams();
            // This is the default split for modes that do not set their own: left and right share
            // the spare width 1:3, so the left gets a quarter and the right three quarters.
            paramsLeft.weight = 1;
            paramsRight.weight = 3;
            viewHolder.leftText.setLayoutParams(paramsLeft);
            viewHolder.rightText.setLayoutParams(paramsRight);
            viewHolder.rightText.setGravity(Gravity.LEFT);
            viewHolder.centerText.setVisibility(View.GONE);
            // Question, lock, notice and location modes show only the owner name, centred in the
            // left column.
            if (mode == ClockingRemarkDialog.TYPE_QUESTION || mode == ClockingRemarkDialog.TYPE_LOCK
                    || mode == ClockingRemarkDialog.TYPE_NOTICE || mode == ClockingRemarkDialog.TYPE_LOCATION) {
                viewHolder.leftText.setText(record.ownerName);
                viewHolder.leftText.setGravity(Gravity.CENTER);
                viewHolder.rightText.setVisibility(View.GONE);
            } else if (mode == ClockingRemarkDialog.TYPE_ADVISORY || mode == ClockingRemarkDialog.TYPE_ERROR
                    || mode == ClockingRemarkDialog.TYPE_LOADING || mode == ClockingRemarkDialog.TYPE_PROGRESS
                    || mode == ClockingRemarkDialog.TYPE_SUCCESS_HINT) {
                viewHolder.leftText.setText(record.ownerName);
                viewHolder.rightText.setVisibility(View.VISIBLE);
                // Success-hint mode shows iconName as plain text. The other modes in this group
                // parse it as HTML first, so its markup is rendered, and centre it.
                if ( mode == ClockingRemarkDialog.TYPE_SUCCESS_HINT){
                    viewHolder.rightText.setText(record.iconName);
                }else {
                    Spanned sourceHtml = Html.fromHtml(record.iconName);
                    viewHolder.rightText.setText(TextUtils.concat(sourceHtml));
                    viewHolder.rightText.setGravity(Gravity.CENTER);
                }
                // This group narrows the right column: a 1:2 split gives the left a third of the
                // spare width and the right two thirds.
                paramsLeft.weight = 1;
                paramsRight.weight = 2;
                viewHolder.leftText.setLayoutParams(paramsLeft);
                viewHolder.rightText.setLayoutParams(paramsRight);
            } else if (mode == ClockingRemarkDialog.TYPE_INFO) {
                viewHolder.leftText.setText(record.ownerName);
                viewHolder.rightText.setText(record.iconName);
            } else if (mode == ClockingRemarkDialog.TYPE_WARNING) {
                viewHolder.leftText.setText(record.ownerName);
                viewHolder.centerText.setText(record.colorHex);
                viewHolder.centerText.setVisibility(View.VISIBLE);
                viewHolder.rightText.setText(record.iconName);
                viewHolder.rightText.setGravity(Gravity.LEFT);
                // Three columns at 2:5:3 make ten weight units, so the left takes 20%, the center
                // 50% and the right 30% of the spare width.
                paramsLeft.weight = 2;
                paramsCenter.weight = 5;
                paramsRight.weight = 3;
                viewHolder.leftText.setLayoutParams(paramsLeft);
                viewHolder.centerText.setLayoutParams(paramsCenter);
                viewHolder.rightText.setLayoutParams(paramsRight);
            } else if (mode == ClockingRemarkDialog.TYPE_BLUETOOTH_DEVICE) {
                viewHolder.leftText.setText(record.ownerName);
                viewHolder.centerText.setText(record.colorHex);
                viewHolder.centerText.setVisibility(View.VISIBLE);
                viewHolder.rightText.setText(record.iconName);
                // The layout matches warning mode, except that the right text is drawn red.
                viewHolder.rightText.setTextColor(Color.RED);
                viewHolder.rightText.setGravity(Gravity.LEFT);
                paramsLeft.weight = 2;
                paramsCenter.weight = 5;
                paramsRight.weight = 3;
                viewHolder.leftText.setLayoutParams(paramsLeft);
                viewHolder.centerText.setLayoutParams(paramsCenter);
                viewHolder.rightText.setLayoutParams(paramsRight);
            } else if (mode == ClockingRemarkDialog.TYPE_CONNECTION || mode == ClockingRemarkDialog.MODE_DISABLE_ITEMS
                    || mode == ClockingRemarkDialog.TYPE_CALENDAR || mode == ClockingRemarkDialog.TYPE_MAIL || mode == ClockingRemarkDialog.TYPE_GPS  )
            {
                // Cleared first so a recycled row does not keep an earlier row's highlight.
                viewHolder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
                // GPS mode compares against its own stored index, and the other modes here share a
                // second key. Both default to 0, so with nothing stored the first row is
                // highlighted.
                if (mode == ClockingRemarkDialog.TYPE_GPS) {
                    if (position == messageSharedPref.getInt("approvaltypeselectedposition", 0)) {
                        viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#ececec"));
                    }
                }
                else {
                    if (position == messageSharedPref.getInt("selectedposition", 0)) {
                        viewHolder.mainLayout.setBackgroundColor(Color.parseColor("#ececec"));
                    }
                }
                // A collapsed record is dimmed to half opacity only in disable-items mode. The
                // else branch restores full opacity for recycled rows.
                if (record.isCollapsed && mode == ClockingRemarkDialog.MODE_DISABLE_ITEMS ) {
                    viewHolder.centerText.setAlpha(0.5f);
                } else {
                    viewHolder.centerText.setAlpha(1);

                }
                // These modes show colorHex alone in the center column and hide left and right.
                viewHolder.centerText.setText(record.colorHex);
                viewHolder.centerText.setVisibility(View.VISIBLE);
                viewHolder.centerText.setGravity(Gravity.CENTER);
                viewHolder.leftText.setVisibility(View.GONE);
                viewHolder.rightText.setVisibility(View.GONE);
            } else if (mode == ClockingRemarkDialog.MODE_LIST_ALL || mode == ClockingRemarkDialog.TYPE_NETWORK) {
                viewHolder.leftText.setVisibility(View.GONE);
                viewHolder.centerText.setText(record.colorHex);
                viewHolder.centerText.setVisibility(View.VISIBLE);
                viewHolder.centerText.setGravity(Gravity.CENTER);
                viewHolder.rightText.setVisibility(View.GONE);
            }

        }

        return rowView;
    }
}
