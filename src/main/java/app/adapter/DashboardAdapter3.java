/*
 * Binds a list of DashboardRecord rows into one row layout, and the integer mode given at
 * construction decides which parts of each row are filled. getView inflates the layout only when
 * no recycled view is passed in. It caches the child views in a DashboardViewHolder stored as the
 * view's tag, and later calls reuse that holder. Modes 1, 2, 4, 5 and 7 pass the record's clocking
 * fields to bindClocking, which picks a source icon and location text and may turn that text into
 * a map link. Display strings are read from a preferences file opened in the constructor, falling
 * back to string resources when a key is absent.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.ClockingRemarkDialog;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.DashboardRecord;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import java.util.List;

public class DashboardAdapter3 extends BaseAdapter {

    private final Context context;
    /**
     * Row variant chosen once for the whole adapter. getView handles 1, 2, 3, 4, 5, 6, 7 and 9;
     * any other value only sets the owner name and the HTML right text.
     */
    private final int mode;
    private final List<DashboardRecord> records;
    /**
     * Holds the latest "no map app" dialog so its confirm callback can dismiss it; each failed map
     * tap replaces it with a new dialog.
     */
    private ClockingRemarkDialog dialog;
    private SharedPreferences preferences;

    public DashboardAdapter3(Context context, List<DashboardRecord> records, int mode) {
        this.context = context;
        this.records = records;
        this.mode = mode;

        preferences = context.getApplicationContext().getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no positions.
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // This new holder is only kept when a view is inflated; a recycled view brings its own
        // holder from its tag.
        DashboardViewHolder holder = new DashboardViewHolder();
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listitem_dashboard_item, parent, false);
            holder.rightLayout = v.findViewById(R.id.ll_right);
            holder.rightText = v.findViewById(R.id.tv_right);
            holder.dateText = v.findViewById(R.id.tv_date);
            holder.lastClockingLayout = v.findViewById(R.id.ll_lastclocking);
            holder.lastClockingIcon = v.findViewById(R.id.iv_lastclocking);
            holder.lastClockingText = v.findViewById(R.id.tv_lastclocking);
            holder.noClockingLayout = v.findViewById(R.id.ll_userlist_noclocking);
            holder.userTimeText = v.findViewById(R.id.tv_userlist_time);
            holder.userDateText = v.findViewById(R.id.tv_userlist_date);
            holder.inOutLayout = v.findViewById(R.id.ll_userlist_inout);
            holder.workHourText = v.findViewById(R.id.tv_userlist_workhour);
            holder.overtimeText = v.findViewById(R.id.tv_userlist_ot);
            // Keeps the layout's original text colours so mode 6 can put them back on a recycled
            // row that an earlier record coloured purple or blue.
            holder.rightTextColors = holder.rightText.getTextColors();

            v.setTag(holder);
        } else {
            holder = (DashboardViewHolder) v.getTag();
        }
        // A null record leaves the view as it is, so a recycled view still shows the row it last
        // held.
        final DashboardRecord record = records.get(position);
        if (record != null) {
            // Mode 5 shows only the owner name here; its update time and clocking parts are bound
            // further down, together with mode 4.
            if (mode == 5) {
                holder.dateText.setText(record.ownerName);
                holder.rightText.setVisibility(View.GONE);
            } else if (mode == 6) {
                holder.dateText.setText(record.ownerName);
                // When leaveApplicationsEnabled is set, mode 6 builds one TextView per remark in
                // rightLayout. Otherwise it shows the single HTML rightText.
                if (GlobalFlags.leaveApplicationsEnabled) {
                    holder.rightText.setVisibility(View.GONE);
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    // A recycled view still holds the remark views of its previous row, so they
                    // are cleared before new ones are added; without this, remarks would pile up.
                    holder.rightLayout.removeAllViews();
                    // one text row per remark
                    List<AttendanceDetail> remarkDetails = record.attendanceDetails;
                    for (AttendanceDetail detail : remarkDetails) {
                        // Skips remarks that are empty or contain the text "null" anywhere.
                        if (!detail.getRemark().contains("null") && !detail.getRemark().equals("")) {
                            TextView remarkText = new TextView(context);
                            remarkText.setText(detail.getRemark());
                            remarkText.setGravity(Gravity.RIGHT);
                            remarkText.setPadding(0, 0, 0, 8); // 8px bottom
                            // Status -1 keeps the new TextView's default colour, 0 gives purple,
                            // and any other value gives blue.
                            if (detail.getStatus() != -1) {
                                if (detail.getStatus() == 0) {
                                    remarkText.setTextColor(context.getResources().getColor(R.color.leave_purple));
                                } else {
                                    remarkText.setTextColor(context.getResources().getColor(R.color.leave_blue));
                                }
                            }
                            holder.rightLayout.addView(remarkText);
                        }
                    }
                } else {
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.rightText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(record.ownerName);
                    // iconName is parsed as HTML, so markup in it renders as styled text.
                    holder.rightText.setText(Html.fromHtml(record.iconName));
                    // Same scheme as the remark colours. Level -1 restores rightText's default
                    // colour.
                    if (record.level != -1) {
                        if (record.level == 0) {
                            holder.rightText.setTextColor(context.getResources().getColor(R.color.leave_purple));
                        } else {
                            holder.rightText.setTextColor(context.getResources().getColor(R.color.leave_blue));
                        }
                    } else {
                        holder.rightText.setTextColor(holder.rightTextColors);
                    }
                }

            } else {
                holder.dateText.setText(record.ownerName);
                holder.rightText.setText(Html.fromHtml(record.iconName));

                // Mode 3 sets the layout weights to 2.5 for the date text and 2 for the right
                // text, so the date gets the larger share of the space those weights divide.
                if (mode == 3) {
                    ViewGroup.LayoutParams params = ((LinearLayout.LayoutParams) holder.dateText.getLayoutParams());
                    ((LinearLayout.LayoutParams) params).weight = 2.5f;
                    holder.dateText.setLayoutParams(params);

                    params = ((LinearLayout.LayoutParams) holder.rightText.getLayoutParams());
                    ((LinearLayout.LayoutParams) params).weight = 2f;
                    holder.rightText.setLayoutParams(params);
                }
            }
            // Modes 4 and 5 show the last-update block only when lastUpdated is neither empty nor
            // the text "null"; it shows lastUpdated as the time and endDate as the date.
            if (mode == 4 || mode == 5) {
                if (!record.lastUpdated.equals("null") && !record.lastUpdated.isEmpty()) {
                    holder.noClockingLayout.setVisibility(View.VISIBLE);
                    holder.userTimeText.setText(record.lastUpdated);
                    holder.userDateText.setText(record.endDate);
                } else {
                    holder.noClockingLayout.setVisibility(View.GONE);
                }
                bindClocking(holder, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            } else if (mode == 7) {
                bindClocking(holder, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
            } else if (mode == 1 || mode == 2) {
                bindClocking(holder, record.chartType, record.dataSource, record.detailFourteen, record.detailFifteen);
                // Modes 1 and 2 draw the right text in red after the clocking part is bound.
                holder.rightText.setTextColor(Color.RED);
            } else if (mode == 9) {
                // Mode 9 hides the right text and shows the in/out block instead, with changeText
                // in the work-hour field and startDate in the overtime field.
                holder.rightText.setVisibility(View.GONE);
                holder.inOutLayout.setVisibility(View.VISIBLE);
                holder.workHourText.setText(record.changeText);
                holder.overtimeText.setText(record.startDate);
            }

        }
        return v;
    }

    // Shows the last clocking source icon and location text; a known position opens in a map app on tap.
    private void bindClocking(DashboardViewHolder holder, String chartType, String dataSource, String detailFourteen, String detailFifteen) {
        // A chartType that is empty or equals "null", "error" or "None", ignoring case, hides the
        // whole clocking block.
        if (!chartType.isEmpty() && !chartType.equalsIgnoreCase("null") && !chartType.equalsIgnoreCase("error") && !chartType.equalsIgnoreCase("None")) {
            holder.lastClockingLayout.setVisibility(View.VISIBLE);
            if (chartType.equalsIgnoreCase("supervisor")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_supv));
            } else if (chartType.equalsIgnoreCase("terminal")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_terminal));
            } else if (chartType.equalsIgnoreCase("gps")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_mobile));
            } else if (chartType.equalsIgnoreCase("beacon")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_beacon));
            } else if (chartType.equalsIgnoreCase("nfc")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_nfc));
            } else if (chartType.equalsIgnoreCase("wifi")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_wifi));
            } else if (chartType.equalsIgnoreCase("access")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_access));
            } else if (chartType.equalsIgnoreCase("qfmaster")) {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_qfmaster));
            } else {
                holder.lastClockingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_clocking_web));
            }
            // The link look is reset first, so a recycled row that was a map link turns plain grey
            // unless the coordinate check below applies it again.
            holder.lastClockingText.setClickable(false);
            holder.lastClockingText.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            // Text is shown for web and terminal types, or for any type whose dataSource is
            // filled. For example, a "gps" type with an empty dataSource goes to the else branch
            // and shows the geolocation message.
            if ((chartType.equalsIgnoreCase("web") || chartType.equalsIgnoreCase("terminal") || chartType.equalsIgnoreCase("None")) || (!dataSource.isEmpty() && !dataSource.equalsIgnoreCase("null"))) {
                if (!dataSource.isEmpty() && !dataSource.equalsIgnoreCase("null")) {
                    holder.lastClockingText.setText(dataSource);
                } else {
                    // With no dataSource, a web type shows the web clocking label and a terminal
                    // type shows empty text.
                    if (chartType.equalsIgnoreCase("web")) {
                        holder.lastClockingText.setText(preferences.getString("webclocking", context.getResources().getString(R.string.webclocking)));
                    } else {
                        holder.lastClockingText.setText("");
                    }
                }
                // Both coordinate strings must be non-empty and not "null". They are joined into a
                // geo query, so "1.5" and "2.5" become "geo:0,0?q=1.5,2.5".
                if (!detailFourteen.isEmpty() && !detailFourteen.equalsIgnoreCase("null") && !detailFifteen.isEmpty() && !detailFifteen.equalsIgnoreCase("null")) {
                    holder.lastClockingText.setClickable(true);
                    holder.lastClockingText.setTextColor(context.getResources().getColor(R.color.user_blue));
                    holder.lastClockingText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + detailFourteen + "," + detailFifteen));
                            // NEW_TASK lets startActivity work even when the context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PackageManager packageManager = context.getPackageManager();
                            // resolveActivity returns null when no installed app handles the geo
                            // intent; the error dialog is shown instead, because startActivity
                            // would throw in that case.
                            if (packageManager.resolveActivity(intent, 0) == null) {
                                dialog = new ClockingRemarkDialog(context);
                                dialog.showConfirmDialog(preferences.getString("error", context.getResources().getString(R.string.error)), preferences.getString("nomapapp", context.getResources().getString(R.string.nomapapp)), ClockingRemarkDialog.TYPE_KEY, new ClockingRemarkDialog.ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                // Reached when there is no source text and the type is not web or terminal; the
                // row shows the geolocation-not-available message.
                String geoMsg = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE)
                        .getString("geolocation_na_msg", context.getResources().getString(R.string.geolocation_na_msg));
                holder.lastClockingText.setText(geoMsg);
            }
        } else {
            holder.lastClockingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cached child views of one inflated row, kept as the row view's tag.
     */
    public class DashboardViewHolder {
        TextView dateText, rightText, lastClockingText, userTimeText, userDateText, workHourText, overtimeText;
        ImageView lastClockingIcon;
        LinearLayout lastClockingLayout, noClockingLayout, inOutLayout, rightLayout;
        ColorStateList rightTextColors;
    }
}
