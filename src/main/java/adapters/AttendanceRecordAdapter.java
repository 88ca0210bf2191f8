/*
 * Binds attendance records into a RecyclerView list: each row shows in and out times, an overtime
 * window or overtime claim, work, short and overtime hours, and optionally a checkbox and a user
 * name. onCreateViewHolder loads the preference stores and localized labels, inflates a
 * right-to-left or left-to-right row layout, and schedules a delayed resize of the list.
 * onBindViewHolder reads those fields, so a holder must be created before any bind. Each bind also
 * stores the current record and the formatted overtime times in adapter fields, which bindOvertime
 * and formatHoursText then read. Checkbox taps are reported to the ScrollListener with the row
 * position.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import listeners.ScrollListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class AttendanceRecordAdapter extends RecyclerView.Adapter<AttendanceRecordAdapter.AttendanceViewHolder> {
    private Context context;
    private ArrayList<EmployeeReport> records;
    /**
     * Set at the start of each bind and read afterwards by bindOvertime, so it only refers to the
     * row being bound.
     */
    private EmployeeReport currentRecord;
    private SharedPreferences timeTecPrefs;
    private SharedPreferences languagePrefs;
    private boolean rtl;
    private boolean showCheckbox;
    private boolean showUsername;
    private boolean highlight;
    /**
     * Both are kept from the most recent onCreateViewHolder call and used later by the delayed
     * runnable in adjustListItemHeight.
     */
    private ViewGroup parent;
    private View itemLayout;
    private String overtimeLabel;
    private String naText;
    private String workHoursLabel;
    private String shortHoursLabel;
    private String otHoursLabel;
    private ScrollListener clickListener;
    /**
     * Overtime window taken from clockOutTime and breakStart, converted to 12-hour form unless
     * 24-hour mode is on; set in each bind before bindOvertime reads it.
     */
    private String startTime;
    private String endTime;
    /**
     * Claim templates are reloaded in every bind because formatHoursText overwrites them with the
     * filled-in text.
     */
    private String otClaimText;
    private String otClaimFlexiText;
    /**
     * True only when the constructor without a listener is used; the holder constructor then gives
     * the overtime icon a fixed size and margin.
     */
    private boolean hasIcon = false;
    private boolean hasOtClaim = false;

    public class AttendanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout checkboxLayout;
        TextView inTime;
        TextView outTime;
        TextView userName;
        CheckBox checkBox;
        View divider;

        TextView workHourTitle;
        TextView shortHourTitle;
        TextView otHourTitle;
        TextView workHourValue;
        TextView shortHourValue;
        TextView otHourValue;
        LinearLayout workTitleLayout;

        LinearLayout overtimeTitleLayout;
        TextView overtimeTitle;
        TextView overtimeDetails;
        ImageView overtimeIcon;
        LinearLayout overtimeDetailsLayout;

        /**
         * Updated on every bind so a checkbox tap reports the row currently shown, not the one the
         * holder was created for.
         */
        int position;
        ScrollListener clickHandler;

        public AttendanceViewHolder(View itemView, ScrollListener clickListener) {
            super(itemView);
            LinearLayout attendanceLayout = (LinearLayout) itemView.findViewById(R.id.ll_main_attendance_record);
            inTime = (TextView) itemView.findViewById(R.id.tv_in_time);
            outTime = (TextView) itemView.findViewById(R.id.tv_out_time);
            checkboxLayout = (LinearLayout) itemView.findViewById(R.id.ll_cb_userlist);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_userlist);
            userName = (TextView) itemView.findViewById(R.id.tv_username);
            clickHandler = clickListener;
            // Only the checkbox gets a click listener; a tap elsewhere on the row triggers nothing
            // here.
            checkBox.setOnClickListener(this);
            divider = itemView.findViewById(R.id.v_divider);
            workHourTitle = (TextView) itemView.findViewById(R.id.tv_attn_workhour);
            otHourTitle = (TextView) itemView.findViewById(R.id.tv_attn_othour);
            workHourValue = (TextView) itemView.findViewById(R.id.tv_attn_workhour_value);
            shortHourValue = (TextView) itemView.findViewById(R.id.tv_attn_shorthour_value);
            shortHourTitle = (TextView) itemView.findViewById(R.id.tv_attn_shorthour);
            otHourValue = (TextView) itemView.findViewById(R.id.tv_attn_othour_value);
            workTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_attn_work_title);

            overtimeDetailsLayout = (LinearLayout) itemView.findViewById(R.id.ll_overtime_details);
            overtimeTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_overtime_title);
            overtimeTitle = (TextView) itemView.findViewById(R.id.tv_overtime_title);
            overtimeDetails = (TextView) itemView.findViewById(R.id.tv_overtime_details);
            overtimeIcon = (ImageView) itemView.findViewById(R.id.iv_overtime);

            // The icon becomes 20dp square with a 10dp margin on the side facing the text, which
            // is the left in right-to-left mode and the right otherwise; at density 2 that is 40px
            // with a 20px margin.
            if (hasIcon) {
                int padSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources()
                        .getDisplayMetrics());
                int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources()
                        .getDisplayMetrics());
                LinearLayout.LayoutParams icnLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                if (rtl) {
                    icnLayoutParams.setMargins(padSize, 0, 0, 0);
                } else {
                    icnLayoutParams.setMargins(0, 0, padSize, 0);
                }
                overtimeIcon.setLayoutParams(icnLayoutParams);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == checkBox.getId()) {
                if (clickHandler != null) {
                    // The scroll callback doubles as the click callback, passing the tapped view
                    // and position with null and 0 for the unused arguments.
                    clickHandler.onViewScrolled(view, null, position, 0);
                }
            }
        }
    }

    /**
     * With a listener supplied, the overtime icon keeps its layout size from the XML.
     */
    public AttendanceRecordAdapter(Context context, ArrayList<EmployeeReport> references, boolean rtl, boolean showCheckbox,
                                   boolean showUsername, ScrollListener clickListener) {
        this.context = context;
        this.records = references;
        this.rtl = rtl;
        this.showCheckbox = showCheckbox;
        this.showUsername = showUsername;
        this.clickListener = clickListener;
        this.hasIcon = false;
    }

    /**
     * No listener is stored here, so clickListener stays null and checkbox taps are dropped by the
     * null check in onClick.
     */
    public AttendanceRecordAdapter(Context context, ArrayList<EmployeeReport> references, boolean rtl, boolean showCheckbox,
                                   boolean showUsername) {
        this.context = context;
        this.records = references;
        this.rtl = rtl;
        this.showCheckbox = showCheckbox;
        this.showUsername = showUsername;
        this.hasIcon = true;
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The preference stores are kept in fields because onBindViewHolder reads them;
        // RecyclerView creates a holder before it binds one, so they are set in time.
        timeTecPrefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        languagePrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        new LocalizedDateFormatter(context);
        // The right-to-left flag selects a separate mirrored row layout rather than flipping one
        // layout.
        if (rtl) {
            itemLayout = inflater.inflate(R.layout.listitem_attendance_record_ar, parent, false);
        } else {
            itemLayout = inflater.inflate(R.layout.listitem_attendance_record, parent, false);
        }
        this.parent = parent;
        // Each label uses the language store's value when present and otherwise falls back to the
        // bundled string resource.
        overtimeLabel = languagePrefs.getString("overtime", context.getResources().getString(R.string.overtime));
        naText = languagePrefs.getString("na", context.getResources().getString(R.string.na));
        workHoursLabel = languagePrefs.getString("workhours", context.getResources().getString(R.string.workhours));
        shortHoursLabel = languagePrefs.getString("shorthours", context.getResources().getString(R.string.shorthours));
        otHoursLabel = languagePrefs.getString("othours", context.getResources().getString(R.string.othours));
        // Runs on every holder creation, so several resizes may be queued; each one applies the
        // same rule based on the current item count.
        adjustListItemHeight();
        return new AttendanceViewHolder(itemLayout, clickListener);
    }

    // Fills the claimed hours ("H:mm") into the localized template, using the plural form above one hour.
    private String formatHoursText(String text, boolean isFlexi) {
        boolean moreThanOneHour = false;
        // Only the part before the first colon is parsed: "2:30" gives 2 and the plural form,
        // "1:45" gives 1 and the singular form. A non-numeric hour throws NumberFormatException.
        StringTokenizer stringTokenizer = new StringTokenizer(text, ":");

        int hours = Integer.parseInt(stringTokenizer.nextToken());

        if (hours > 1)
            moreThanOneHour = true;

        if (isFlexi) {
            // The regex matches a literal backslash followed by n, and the replacement produces a
            // real line break, so an escaped "\n" stored in the template becomes a new line.
            otClaimFlexiText = otClaimFlexiText.replaceAll("\\\\n", "\\\n");
            // The field itself is overwritten, so a second call within the same bind would find no
            // placeholder left; onBindViewHolder reloads the template to prevent this.
            otClaimFlexiText = otClaimFlexiText.replaceFirst("%@", text);
            if (moreThanOneHour) {
                // Only the first "hour" is pluralized, so this works only for templates whose text
                // contains the word once and in English.
                return otClaimFlexiText.replaceFirst("hour", "hours");
            }
            else {
                return otClaimFlexiText;
            }
        }
        else {
            otClaimText = otClaimText.replaceAll("\\\\n", "\\\n");
            otClaimText = otClaimText.replaceFirst("%@", text);
            if (moreThanOneHour) {
                return otClaimText.replaceFirst("hour", "hours");
            } else {
                return otClaimText;
            }
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder holder, int position) {
        // df formats 12-hour output and time parses 24-hour input; for example "14:05" becomes
        // "02:05 PM", with the AM/PM marker from the default locale.
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        // The 24-hour setting is stored as the string "true"; any other value, including a missing
        // one, selects 12-hour display.
        boolean timetype24 = timeTecPrefs.getString("time", "").equals("true");
        otClaimText = languagePrefs.getString("hourofotclaim", context.getResources().getString(R.string.hourofotclaim));
        otClaimFlexiText = languagePrefs.getString("hourofotclaimflexi", context.getResources().getString(R.string.hourofotclaimflexi));
        boolean isFlexi = false;

        currentRecord = records.get(position);

        // A non-null extraFiveText marks a row with an overtime claim, and the value 2 selects the
        // flexi template. A non-numeric value throws NumberFormatException.
        if (currentRecord.extraFiveText != null) {
            hasOtClaim = true;
            if (Integer.parseInt(currentRecord.extraFiveText) == 2)
                isFlexi = true;
            else
                isFlexi = false;
        }
        else
            hasOtClaim = false;

        // The last row hides its divider so the list does not end with a separator line.
        if (position == records.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        }
        else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        try {
            // In 24-hour mode the stored strings are shown unchanged, since they are already in
            // HH:mm form.
            if (timetype24) {
                holder.inTime.setText(currentRecord.extraOne);
                holder.outTime.setText(currentRecord.extraTwo);
                startTime = currentRecord.clockOutTime;
                endTime = currentRecord.breakStart;
            } else {
                // The N/A text is shown as it is, because parsing it would fail.
                if (!currentRecord.extraOne.equals(naText)) {
                    Date inDate = time.parse(currentRecord.extraOne);
                    String time1 = df.format(inDate);
                    holder.inTime.setText(time1);
                } else {
                    holder.inTime.setText(currentRecord.extraOne);
                }
                if (!currentRecord.extraTwo.equals(naText)) {
                    Date outDate = time.parse(currentRecord.extraTwo);
                    String time2 = df.format(outDate);
                    holder.outTime.setText(time2);
                } else {
                    holder.outTime.setText(currentRecord.extraTwo);
                }

                if (!currentRecord.clockOutTime.equals(naText)) {
                    startTime = df.format(time.parse(currentRecord.clockOutTime));
                } else {
                    startTime = currentRecord.clockOutTime;
                }
                if (!currentRecord.breakStart.equals(naText)) {
                    endTime = df.format(time.parse(currentRecord.breakStart));
                } else {
                    endTime = currentRecord.breakStart;
                }
            }
        } catch (ParseException e) {
            // On a parse failure all four values fall back to their raw strings, including any
            // that were already converted before the failing one.
            e.getLocalizedMessage();
            holder.inTime.setText(currentRecord.extraOne);
            holder.outTime.setText(currentRecord.extraTwo);
            startTime = currentRecord.clockOutTime;
            endTime = currentRecord.breakStart;
        }

        // Without a claim the title is hidden, and the details line appears only when both times
        // are known. In right-to-left mode the order is reversed, for example "19:00 - 18:00 :
        // Overtime" instead of "Overtime : 18:00 - 19:00".
        if (!hasOtClaim) {
            holder.overtimeTitleLayout.setVisibility(View.GONE);
            if (startTime.equals(naText) || endTime.equals(naText)) {
                holder.overtimeDetailsLayout.setVisibility(View.GONE);
            } else {
                holder.overtimeDetailsLayout.setVisibility(View.VISIBLE);
                if (rtl) {
                    holder.overtimeDetails.setText(endTime + " - " + startTime + " : " + overtimeLabel);
                } else {
                    holder.overtimeDetails.setText(overtimeLabel + " : " + startTime + " - " + endTime);
                }
            }
        }
        else {
            this.bindOvertime(holder, isFlexi);
        }

        holder.workHourTitle.setText(workHoursLabel);
        holder.otHourTitle.setText(otHoursLabel);
        holder.shortHourTitle.setText(shortHoursLabel);
        holder.workHourValue.setText(currentRecord.remarkFive);
        holder.shortHourValue.setText(currentRecord.noteSix);
        holder.otHourValue.setText(currentRecord.noteSeven);

        // Any short-hours value other than "0:00" turns red, including the N/A text.
        if (!currentRecord.noteSix.equalsIgnoreCase("0:00")) {
            holder.shortHourTitle.setTextColor(Color.RED);
            holder.shortHourValue.setTextColor(Color.RED);
        } else {
            holder.shortHourTitle.setTextColor(context.getResources().getColor(R.color.text_grey_light));
            holder.shortHourValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
        }


        // The hours row appears only when all three values are known; one N/A hides the whole row.
        if (!currentRecord.remarkFive.equals(naText) && !currentRecord.noteSix.equals(naText) && !currentRecord.noteSeven.equals(naText)) {
            holder.workTitleLayout.setVisibility(View.VISIBLE);
        } else {
            holder.workTitleLayout.setVisibility(View.GONE);
        }
        if (showCheckbox) {
            holder.checkboxLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkboxLayout.setVisibility(View.GONE);
        }

        if (showUsername) {
            holder.userName.setVisibility(View.VISIBLE);
            // The asterisk marks flagged records only while highlighting is on.
            if (highlight && currentRecord.flagged) {
                holder.userName.setText("*" + currentRecord.reportTitle);
            } else {
                holder.userName.setText(currentRecord.reportTitle);
            }
        } else {
            holder.userName.setVisibility(View.GONE);
            holder.userName.setText("");
        }
        holder.position = position;

        // The checkbox reflects the record's enabled flag on every bind, so recycled rows do not
        // keep the previous row's check state.
        if (currentRecord.enabled) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Both overtime layouts have been set on every path above, so the icon follows the
        // visibility for this row: it is shown if either layout is visible.
        if (holder.overtimeTitleLayout.getVisibility() == View.GONE && holder.overtimeDetailsLayout.getVisibility() == View.GONE) {
            holder.overtimeIcon.setVisibility(View.GONE);
        } else {
            holder.overtimeIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the text and the visibility together, so a hidden title never keeps stale text from a
     * recycled row.
     */
    public void setOvertimeTitle(AttendanceViewHolder holder, boolean visible, String text) {
        holder.overtimeTitle.setText(text);
        if (visible)
            holder.overtimeTitleLayout.setVisibility(View.VISIBLE);
        else
            holder.overtimeTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Same pairing of text and visibility as setOvertimeTitle, applied to the details line.
     */
    public void setOvertimeDetails(AttendanceViewHolder holder, boolean visible, String text) {
        holder.overtimeDetails.setText(text);
        if (visible)
            holder.overtimeDetailsLayout.setVisibility(View.VISIBLE);
        else
            holder.overtimeDetailsLayout.setVisibility(View.GONE);
    }

    /**
     * Non-flexi claims take the claimed hours from departmentCode and show the time window only
     * when both times are known. Flexi claims take the hours from employeeCode and always hide the
     * window. For example, a non-flexi claim with both times set and departmentCode at N/A hides
     * the title and shows only the window.
     */
    public void bindOvertime(AttendanceViewHolder holder, boolean isFlexi) {

        if (!isFlexi) {
            if (endTime.equals(naText) || startTime.equals(naText)) {
                // When the times are missing, the title stays visible even without claimed hours,
                // showing N/A so the claim row is not empty.
                if (!currentRecord.departmentCode.equals(naText))
                    this.setOvertimeTitle(holder, true, formatHoursText(currentRecord.departmentCode, false));
                else
                    this.setOvertimeTitle(holder, true, naText);
                setOvertimeDetails(holder, false, "");

            } else {
                if (!currentRecord.departmentCode.equals(naText))
                    this.setOvertimeTitle(holder, true, formatHoursText(currentRecord.departmentCode, false));
                else
                    this.setOvertimeTitle(holder, false, "");

                if (rtl) {
                    setOvertimeDetails(holder, true, endTime + " - " + startTime);
                } else {
                    setOvertimeDetails(holder, true, startTime + " - " + endTime);
                }
            }
        }
        else {
            if (!currentRecord.employeeCode.equals(naText)) {
                setOvertimeTitle(holder, true, formatHoursText(currentRecord.employeeCode, true));
                setOvertimeDetails(holder, false, "");
            }
            else {
                setOvertimeTitle(holder, true, naText);
                setOvertimeDetails(holder, false, "");
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // Each item's id is its position, so ids shift when records are inserted or removed.
        return position;
    }

    /**
     * Takes effect only on rows bound afterwards; nothing here triggers a rebind.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    // With more than three items the list is limited to the height of three and a half rows.
    public void adjustListItemHeight() {
        // Created on the calling thread, which is the UI thread during onCreateViewHolder, so the
        // runnable runs there.
        Handler mHandler = new Handler();
        // The 700 ms delay postpones the resize until after the list has been laid out.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getItemCount() > 3) {
                    // Measuring with unspecified sizes gives the row's natural height; a row
                    // measuring 80px makes the list 280px tall.
                    itemLayout.measure(0, 0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemLayout.getMeasuredHeight() * 3.5));
                    // The list's layout params are replaced with LinearLayout params, so the list
                    // needs a LinearLayout as its container for this height to apply.
                    parent.setLayoutParams(layoutParams);
                } else {
                    // With three rows or fewer the list wraps its content and does not scroll.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    parent.setLayoutParams(layoutParams);
                }
            }
        }, 700);
    }
}
