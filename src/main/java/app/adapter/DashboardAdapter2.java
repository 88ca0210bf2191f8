/*
 * Binds a list of dashboard records to recycled list rows. Each row shows the record's owner name
 * on the left and, depending on the view type fixed at construction, something on the right. A row
 * is inflated once and its child views are cached in a holder stored as the view tag, so later
 * binds only change text, colour and visibility. Type 5 shows the name alone. Type 6 shows either
 * one line per attendance detail or a single coloured value, depending on a global flag. Other
 * types show the HTML-rendered value, and type 3 also changes the column weights.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import java.util.List;

/**
 * Draw the content items for dashboard
 */
public class DashboardAdapter2 extends BaseAdapter {
    /**
     * Picks the row variant; it never changes after construction, so every row takes the same
     * branch in getView.
     */
    private final int viewType;
    private final List<DashboardRecord> records;
    private final Context context;

    public DashboardAdapter2(Context context, List<DashboardRecord> records, int viewType) {
        this.context = context;
        this.records = records;
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be built before any data arrives.
        if (records == null) {
            return 0;
        }

        return records.size();
    }

    @Override
    public Object getItem(int index) {
        return records.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DashboardViewHolder holder = new DashboardViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_flexi_user, parent,
                    false);

            holder.rightValue = (TextView) convertView
                    .findViewById(R.id.tv_right);
            // Captured right after inflation, before any colour is applied, so a recycled row can
            // be restored to the layout's own colours when level is -1.
            holder.rightDefaultColors = holder.rightValue.getTextColors();

            holder.rightLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_right);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.tv_date);

            // Storing the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (DashboardViewHolder) convertView
                    .getTag();
        }

        DashboardRecord record = records.get(position);

        if (record != null) {
            if (viewType == 5) {
                holder.dateView.setText(record.ownerName);
                holder.rightValue.setVisibility(View.GONE);
            } else {
                holder.rightValue.setVisibility(View.VISIBLE);

                holder.dateView.setText(record.ownerName);

                if (viewType == 6) {

                    // With the flag on, the single value is hidden and replaced by one text line
                    // per attendance detail.
                    if (GlobalFlags.leaveApplicationsEnabled) {

                        holder.rightValue.setVisibility(View.GONE);

                        holder.rightLayout
                                .setVisibility(View.VISIBLE);

                        // A recycled row still holds the previous record's lines, so they are
                        // removed before the new ones are added.
                        holder.rightLayout
                                .removeAllViews();

                        for (AttendanceDetail aDetail : record.attendanceDetails) {

                            // Remarks that are empty or contain the text null are skipped, so a
                            // record with only such details leaves the right column empty.
                            if (!aDetail.getRemark().contains("null")
                                    && !aDetail.getRemark().equals("")) {
                                TextView attendanceDetailView = new TextView(
                                        context);
                                attendanceDetailView.setText(aDetail.getRemark());
                                attendanceDetailView.setGravity(Gravity.RIGHT);
                                attendanceDetailView.setPadding(0, 0, 0, 8);
                                // Status -1 keeps the platform default text colour, 0 gives purple
                                // and any other value gives blue.
                                if (aDetail.getStatus() != -1) {
                                    if (aDetail.getStatus() == 0) {
                                        attendanceDetailView
                                                .setTextColor(context.getResources().getColor(R.color.leave_purple));
                                    } else {
                                        attendanceDetailView
                                                .setTextColor(context.getResources().getColor(R.color.leave_blue));
                                    }
                                }
                                holder.rightLayout
                                        .addView(attendanceDetailView);
                            }
                        }
                    } else {
                        holder.rightLayout
                                .setVisibility(View.GONE);

                        // The value is parsed as HTML, so markup in iconName is rendered rather
                        // than shown literally.
                        holder.rightValue.setText(Html
                                .fromHtml(record.iconName));
                        int level = record.level;
                        // Same colour rule as the remark lines. Level -1 keeps the default colour.
                        if (level != -1) {
                            if (level == 0) {
                                holder.rightValue.setTextColor(context.getResources().getColor(R.color.leave_purple));
                            } else {
                                holder.rightValue.setTextColor(context.getResources().getColor(R.color.leave_blue));
                            }
                        } else {
                            holder.rightValue.setTextColor(holder.rightDefaultColors);
                        }
                    }

                } else {
                    holder.rightValue.setText(Html.fromHtml(record.iconName));

                    // Type 3 sets weights of 2.5 and 2, so the name takes 2.5 of the 4.5 weight
                    // the two views share, about 56%.
                    if (viewType == 3) {
                        LinearLayout.LayoutParams paramDate = (LinearLayout.LayoutParams) holder.dateView.getLayoutParams();
                        paramDate.weight = (float) 2.5;
                        holder.dateView.setLayoutParams(paramDate);

                        LinearLayout.LayoutParams paramNotification = (LinearLayout.LayoutParams) holder.rightValue.getLayoutParams();
                        paramNotification.weight = (float) 2;
                        holder.rightValue.setLayoutParams(paramNotification);
                    }

                }
            }
        }

        return convertView;
    }

    /**
     * Caches one inflated row's child views and the original colours of its right-hand text; one
     * instance per row, kept in the view tag.
     */
    public class DashboardViewHolder {
        TextView dateView;
        TextView rightValue;
        LinearLayout rightLayout;
        ColorStateList rightDefaultColors;
    }
}
