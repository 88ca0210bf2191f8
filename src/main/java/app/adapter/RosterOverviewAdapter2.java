/*
 * Binds a list of RosterDay entries into card rows that show the schedule number, description and
 * user count, the schedule type, in and out times, up to five break ranges and an overtime line.
 * onCreateViewHolder reads the chosen language from the "MobileTimeTec" preferences, inflates a
 * mirrored layout for ar and fa, and loads localized labels from the "MobileTimetec_Language"
 * preferences, with string resources as the fallback. onBindViewHolder depends on that language
 * and those labels, so it works only after a holder has been created, which RecyclerView does
 * before any bind. Each time is passed through LocalizedDateFormatter.formatTime and then
 * formatRange, and tapping a row hands its title text and usersJson to
 * MainActivity.refreshRosterOverview.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.RosterDay;

import java.util.List;
import java.util.StringTokenizer;

public class RosterOverviewAdapter2 extends RecyclerView.Adapter<RosterViewHolder> {

    private static String TAG = "MyRecyclerViewAdapter";

    /**
     * Held by reference, so getItemCount and every bind read the caller's list as it is at that
     * moment.
     */
    private List<RosterDay> rows;
    private Context context;
    private FragmentActivity activity;
    /**
     * Both are assigned in onCreateViewHolder, and languagePreferences is read again during
     * binding by setOvertimeText and the plain overtime title.
     */
    private SharedPreferences preferences, languagePreferences;
    private LocalizedDateFormatter timeFormatHelper;

    /**
     * Stays null until onCreateViewHolder runs, and every equalsIgnoreCase call on it in this
     * class depends on that call having happened first.
     */
    private String language;

    /**
     * True for "ar" and "fa", and it selects both the mirrored row layout and the reversed order
     * of the row title.
     */
    private boolean isArabic = false;

    /**
     * Refreshed on every onCreateViewHolder call, so each bind uses the labels loaded by the most
     * recent holder creation.
     */
    private String dailyLabel, weeklyLabel, flexiLabel, naLabel;
    /**
     * Written by setOvertimeText and read by onBindViewHolder straight afterwards, so the value is
     * valid only for the row currently being bound.
     */
    private String overtimeText, overtimeFlexiText;

    /**
     * The activity serves as the context, the preference source and the click target, and the
     * click handler casts it to MainActivity, so tapping a row throws ClassCastException if any
     * other activity is passed.
     */
    public RosterOverviewAdapter2(FragmentActivity activity, List<RosterDay> data) {
        timeFormatHelper = new LocalizedDateFormatter(activity);
        this.rows = data;
        this.context = activity;
        this.activity = activity;
    }

    /**
     * Used as the whole detail text of a break that is enabled but has neither a start nor an end
     * time, giving "- :" for ar and fa and ": -" otherwise.
     */
    private String getRangeSeparator() {
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
            return "- :";
        return ": -";
    }

    // Right-to-left languages (ar, fa) show the range in reverse order
    private String formatRange(String left, String right, Boolean prefixSeparator) {
        // Example with left "09:00" and right "10:00": with a prefix, English gives ": 09:00 -
        // 10:00" and ar gives "10:00 - 09:00 :", and without a prefix they give "09:00 - 10:00"
        // and "10:00 - 09:00". An empty left side keeps the dashes, so a prefixed English range
        // becomes ":  - 10:00".
        if (prefixSeparator)
            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
                return right + " - " + left + " :";
            else
                return ": " + left + " - " + right;
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa"))
            return right + " - " + left;
        return left + " - " + right;
    }

    /**
     * Only English with the plural "hours" gets the built-in English template, while the singular
     * "hour" in English and every other language read the localized preference string, falling
     * back to the resource. The isFlexi flag decides which of the two fields receives the result.
     */
    private void setOvertimeText(String hours, String hour, boolean isFlexi) {
        if (isFlexi) {
            if (language.equalsIgnoreCase("en") && hour.equalsIgnoreCase("hours"))
                overtimeFlexiText = "Claimable after %@ hours of work time";
            else
                overtimeFlexiText = languagePreferences.getString("hourofotclaimflexi", activity.getResources().getString(R.string.hourofotclaimflexi));
            // The regex matches a literal backslash followed by n, and the replacement yields a
            // real newline, so an escaped "\n" stored in the preference text turns into a line
            // break.
            overtimeFlexiText = overtimeFlexiText.replaceAll("\\\\n", "\\\n");
            // Only the first "%@" is filled; for example, hours "2:30" gives "Upon working, max
            // 2:30 hours".
            overtimeFlexiText = overtimeFlexiText.replaceFirst("%@", hours);
        } else {
            if (language.equalsIgnoreCase("en") && hour.equalsIgnoreCase("hours"))
                overtimeText = "Upon working, max %@ hours";
            else
                overtimeText = languagePreferences.getString("hourofotclaim", activity.getResources().getString(R.string.hourofotclaim));
            overtimeText = overtimeText.replaceAll("\\\\n", "\\\n");
            overtimeText = overtimeText.replaceFirst("%@", hours);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Fills every view of the holder from rows.get(position) and resets anything a recycled holder
     * may still show from an earlier item. Time strings use "null" text or an empty string as "not
     * set", and "Flexi" as a flexible time.
     */
    @Override
    public void onBindViewHolder(final RosterViewHolder holder, final int position) {
        // Splits an "H:MM" overtime value so its hour part can choose between the singular and
        // plural wording.
        StringTokenizer tokenizer;

        // These arrays are allocated up front because a break that has an end but no start assigns
        // time[0] = "" before formatTime has returned any array; without the allocation that
        // assignment would throw NullPointerException.
        String time[] = new String[2];
        String timeOutput[] = new String[2];

        // In ar and fa the user count goes first and the shift number last, to suit the mirrored layout. The
        // text is kept on the holder so the click handler passes exactly what the row shows. The
        // small tags are why it goes through Html.fromHtml.
        if (isArabic)
            holder.rowText ="<small>("+this.rows.get(position).userCount+")</small> "+this.rows.get(position).scheduleDesc+" - " +this.rows.get(position).scheduleNo;
        else
            holder.rowText =this.rows.get(position).scheduleNo+" - "+this.rows.get(position).scheduleDesc+" <small>("+this.rows.get(position).userCount+")</small>";

        // Set again on every bind, and at click time it reads holder.rowText and the position that
        // was captured when this row was bound.
        holder.scheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).refreshRosterOverview(holder.rowText, rows.get(position).usersJson);
            }
        });

        holder.titleView.setText(Html.fromHtml(holder.rowText));

        // Type "0" shows the daily label, "1" the weekly label, and any other value, including
        // "2", the flexi label.
        if (this.rows.get(position).type.equalsIgnoreCase("0"))
            holder.typeView.setText(dailyLabel);
        else if (this.rows.get(position).type.equalsIgnoreCase("1"))
            holder.typeView.setText(weeklyLabel);
        else
            holder.typeView.setText(flexiLabel);

        // The in time shows the N/A label for "null" or an empty string, the flexi label for
        // "Flexi" in any letter case, and otherwise the formatted HH:mm time.
        if (!this.rows.get(position).inTime.equalsIgnoreCase("null") && !this.rows.get(position).inTime.isEmpty() && !this.rows.get(position).inTime.equalsIgnoreCase("Flexi")) {
            time = timeFormatHelper.formatTime(this.rows.get(position).inTime, "HH:mm", false);
            // A non-empty second part is appended after a space; for example, the parts {"9:00",
            // "AM"} give "9:00 AM", while {"09:00", ""} stays "09:00".
            time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
            holder.inDetailsView.setText(Html.fromHtml(time[0]));
        } else
            if (this.rows.get(position).inTime.equalsIgnoreCase("Flexi"))
                    holder.inDetailsView.setText(flexiLabel);
            else
                holder.inDetailsView.setText(naLabel);
        // The out time follows exactly the same three cases as the in time.
        if (!this.rows.get(position).outTime.equalsIgnoreCase("null") && !this.rows.get(position).outTime.isEmpty() && !this.rows.get(position).outTime.equalsIgnoreCase("Flexi")) {
            time = timeFormatHelper.formatTime(this.rows.get(position).outTime, "HH:mm", false);
            time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
            holder.outDetailsView.setText(Html.fromHtml(time[0]));
        } else
            if (this.rows.get(position).outTime.equalsIgnoreCase("Flexi"))
                holder.outDetailsView.setText(flexiLabel);
            else
                holder.outDetailsView.setText(naLabel);

        // Holders are recycled, so all five break rows are hidden first; otherwise breaks left
        // visible by a previously bound item would stay on screen.
        holder.break1Layout.setVisibility(View.GONE);
        holder.break2Layout.setVisibility(View.GONE);
        holder.break3Layout.setVisibility(View.GONE);
        holder.break4Layout.setVisibility(View.GONE);
        holder.break5Layout.setVisibility(View.GONE);

        // When every flag is "False", break row 1 is reused to show the N/A label with empty
        // details. A flag that is neither "True" nor "False" counts as disabled, yet it stops this
        // check from matching.
        if(this.rows.get(position).break1Enabled.equalsIgnoreCase("False") && this.rows.get(position).break2Enabled.equalsIgnoreCase("False") && this.rows.get(position).break3Enabled.equalsIgnoreCase("False") && this.rows.get(position).break4Enabled.equalsIgnoreCase("False") && this.rows.get(position).break5Enabled.equalsIgnoreCase("False"))
        {
            holder.break1Layout.setVisibility(View.VISIBLE);
            holder.break1Title.setText(naLabel);
            holder.break1Details.setText("");
        }
        // If either end is set, the missing end is rendered as an empty string inside a prefixed
        // range. If neither end is set, the bare separator is shown instead.
        if (this.rows.get(position).break1Enabled.equalsIgnoreCase("True")) {
            holder.break1Layout.setVisibility(View.VISIBLE);
            holder.break1Title.setText(this.rows.get(position).break1Label);
            if ((!this.rows.get(position).break1Start.equalsIgnoreCase("null") && !this.rows.get(position).break1Start.isEmpty()) || (!this.rows.get(position).break1End.equalsIgnoreCase("null") && !this.rows.get(position).break1End.isEmpty())) {
                if (!this.rows.get(position).break1Start.equalsIgnoreCase("null") && !this.rows.get(position).break1Start.isEmpty()) {
                    time = timeFormatHelper.formatTime(this.rows.get(position).break1Start, "HH:mm", false);
                    time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                } else
                    time[0] = "";
                if (!this.rows.get(position).break1End.equalsIgnoreCase("null") && !this.rows.get(position).break1End.isEmpty()) {
                    timeOutput = timeFormatHelper.formatTime(this.rows.get(position).break1End, "HH:mm", false);
                    timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                } else
                    timeOutput[0] = "";
                holder.break1Details.setText(Html.fromHtml(formatRange(time[0], timeOutput[0], true)));
            } else {
                holder.break1Details.setText(Html.fromHtml(getRangeSeparator()));
            }
        } else
            if(this.rows.get(position).break1Enabled.equalsIgnoreCase("False") && this.rows.get(position).break2Enabled.equalsIgnoreCase("True") && this.rows.get(position).break3Enabled.equalsIgnoreCase("True") && this.rows.get(position).break4Enabled.equalsIgnoreCase("False") && this.rows.get(position).break5Enabled.equalsIgnoreCase("True"))
            {
                // Only this exact flag pattern (1 off, 2 on, 3 on, 4 off, 5 on) puts N/A in break
                // row 1; every other pattern with break 1 off leaves row 1 hidden.
                holder.break1Layout.setVisibility(View.VISIBLE);
                holder.break1Title.setText(naLabel);
                holder.break1Details.setText("");
            }
        // Breaks 2 to 5 repeat the break 1 logic without the N/A fallback, and each appears only
        // when its own flag is "True".
        if (this.rows.get(position).break2Enabled.equalsIgnoreCase("True")) {
            holder.break2Layout.setVisibility(View.VISIBLE);
            holder.break2Title.setText(this.rows.get(position).break2Label);
            if ((!this.rows.get(position).break2Start.equalsIgnoreCase("null") && !this.rows.get(position).break2Start.isEmpty()) || (!this.rows.get(position).break2End.equalsIgnoreCase("null") && !this.rows.get(position).break2End.isEmpty())) {
                if (!this.rows.get(position).break2Start.equalsIgnoreCase("null") && !this.rows.get(position).break2Start.isEmpty()) {
                    time = timeFormatHelper.formatTime(this.rows.get(position).break2Start, "HH:mm", false);
                    time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                } else
                    time[0] = "";
                if (!this.rows.get(position).break2End.equalsIgnoreCase("null") && !this.rows.get(position).break2End.isEmpty()) {
                    timeOutput = timeFormatHelper.formatTime(this.rows.get(position).break2End, "HH:mm", false);
                    timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                } else
                    timeOutput[0] = "";
                holder.break2Details.setText(Html.fromHtml(formatRange(time[0], timeOutput[0], true)));
            } else {
                holder.break2Details.setText(Html.fromHtml(getRangeSeparator()));
            }
        }
        if (this.rows.get(position).break3Enabled.equalsIgnoreCase("True")) {
            holder.break3Layout.setVisibility(View.VISIBLE);
            holder.break3Title.setText(this.rows.get(position).break3Label);
            if ((!this.rows.get(position).break3Start.equalsIgnoreCase("null") && !this.rows.get(position).break3Start.isEmpty()) || (!this.rows.get(position).break3End.equalsIgnoreCase("null") && !this.rows.get(position).break3End.isEmpty())) {
                if (!this.rows.get(position).break3Start.equalsIgnoreCase("null") && !this.rows.get(position).break3Start.isEmpty()) {
                    time = timeFormatHelper.formatTime(this.rows.get(position).break3Start, "HH:mm", false);
                    time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                } else
                    time[0] = "";
                if (!this.rows.get(position).break3End.equalsIgnoreCase("null") && !this.rows.get(position).break3End.isEmpty()) {
                    timeOutput = timeFormatHelper.formatTime(this.rows.get(position).break3End, "HH:mm", false);
                    timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                } else
                    timeOutput[0] = "";
                holder.break3Details.setText(Html.fromHtml(formatRange(time[0], timeOutput[0], true)));
            } else {
                holder.break3Details.setText(Html.fromHtml(getRangeSeparator()));
            }
        }
        if (this.rows.get(position).break4Enabled.equalsIgnoreCase("True")) {
            holder.break4Layout.setVisibility(View.VISIBLE);
            holder.break4Title.setText(this.rows.get(position).break4Label);
            if ((!this.rows.get(position).break4Start.equalsIgnoreCase("null") && !this.rows.get(position).break4Start.isEmpty()) || (!this.rows.get(position).break4End.equalsIgnoreCase("null") && !this.rows.get(position).break4End.isEmpty())) {
                if (!this.rows.get(position).break4Start.equalsIgnoreCase("null") && !this.rows.get(position).break4Start.isEmpty()) {
                    time = timeFormatHelper.formatTime(this.rows.get(position).break4Start, "HH:mm", false);
                    time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                } else
                    time[0] = "";
                if (!this.rows.get(position).break4End.equalsIgnoreCase("null") && !this.rows.get(position).break4End.isEmpty()) {
                    timeOutput = timeFormatHelper.formatTime(this.rows.get(position).break4End, "HH:mm", false);
                    timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                } else
                    timeOutput[0] = "";
                holder.break4Details.setText(Html.fromHtml(formatRange(time[0], timeOutput[0], true)));
            } else {
                holder.break4Details.setText(Html.fromHtml(getRangeSeparator()));
            }
        }
        if (this.rows.get(position).break5Enabled.equalsIgnoreCase("True")) {
            holder.break5Layout.setVisibility(View.VISIBLE);
            holder.break5Title.setText(this.rows.get(position).break5Label);
            if ((!this.rows.get(position).break5Start.equalsIgnoreCase("null") && !this.rows.get(position).break5Start.isEmpty()) || (!this.rows.get(position).break5End.equalsIgnoreCase("null") && !this.rows.get(position).break5End.isEmpty())) {
                if (!this.rows.get(position).break5Start.equalsIgnoreCase("null") && !this.rows.get(position).break5Start.isEmpty()) {
                    time = timeFormatHelper.formatTime(this.rows.get(position).break5Start, "HH:mm", false);
                    time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                } else
                    time[0] = "";
                if (!this.rows.get(position).break5End.equalsIgnoreCase("null") && !this.rows.get(position).break5End.isEmpty()) {
                    timeOutput = timeFormatHelper.formatTime(this.rows.get(position).break5End, "HH:mm", false);
                    timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                } else
                    timeOutput[0] = "";
                holder.break5Details.setText(Html.fromHtml(formatRange(time[0], timeOutput[0], true)));
            } else {
                holder.break5Details.setText(Html.fromHtml(getRangeSeparator()));
            }
        }

        // Shown up front because a recycled holder may still have them hidden, and the branches
        // below hide them again wherever no time range is displayed.
        holder.overtimeIcon.setVisibility(View.VISIBLE);
        holder.overtimeDetails.setVisibility(View.VISIBLE);

        // Every type except "2" uses overtimeStart, overtimeEnd and overtimeHours, while type "2"
        // uses flexiOvertimeHours only and never shows a range.
        if (!this.rows.get(position).type.equalsIgnoreCase("2")) {
            // The overtime range is shown only when overtimeStart is neither "null" nor empty and overtimeEnd
            // is non-empty. Otherwise only the overtime title remains, and the icon and details
            // are hidden.
            if (!this.rows.get(position).overtimeStart.equalsIgnoreCase("null") && !this.rows.get(position).overtimeStart.isEmpty() && !this.rows.get(position).overtimeEnd.isEmpty()) {
                time = timeFormatHelper.formatTime(this.rows.get(position).overtimeStart, "HH:mm", false);
                time[0] = !time[1].isEmpty() ? time[0] + " " + time[1] : time[0];
                timeOutput = timeFormatHelper.formatTime(this.rows.get(position).overtimeEnd, "HH:mm", false);
                timeOutput[0] = !timeOutput[1].isEmpty() ? timeOutput[0] + " " + timeOutput[1] : timeOutput[0];
                // "0:00" means no overtime, so no overtime sentence is built: the title is the plain
                // overtime label and only the work range is filled in.
                if (!this.rows.get(position).overtimeHours.equalsIgnoreCase("0:00")) {
                    // The hour part chooses the wording: "2:30" gives 2 and so "hours", while
                    // "1:15" and "0:45" give "hour". A non-numeric hour part makes parseInt throw
                    // NumberFormatException, and an empty string makes nextToken throw
                    // NoSuchElementException.
                    tokenizer = new StringTokenizer(this.rows.get(position).overtimeHours, ":");
                    if (Integer.parseInt(tokenizer.nextToken()) > 1) {
                        setOvertimeText(this.rows.get(position).overtimeHours, "hours", false);
                    } else {
                        setOvertimeText(this.rows.get(position).overtimeHours, "hour", false);
                    }
                    holder.overtimeTitle.setText(Html.fromHtml(overtimeText));
                    holder.overtimeDetails.setText(formatRange(time[0], timeOutput[0], false));
                } else {
                    // Uses the localized "overtime" preference string, falling back to the
                    // resource.
                    holder.overtimeTitle.setText(languagePreferences.getString("overtime", activity.getResources().getString(R.string.overtime)));
                    holder.overtimeDetails.setText(formatRange(time[0], timeOutput[0], false));
                }
            } else {
                // Without a usable range, "0:00" shows only the N/A label, and the icon and
                // details are hidden.
                if (this.rows.get(position).overtimeHours.equalsIgnoreCase("0:00")) {
                    holder.overtimeTitle.setText(naLabel);
                    holder.overtimeIcon.setVisibility(View.GONE);
                    holder.overtimeDetails.setVisibility(View.GONE);
                } else {
                    // Otherwise the hours sentence becomes the title alone, and no range is shown.
                    tokenizer = new StringTokenizer(this.rows.get(position).overtimeHours, ":");
                    if (Integer.parseInt(tokenizer.nextToken()) > 1) {
                        setOvertimeText(this.rows.get(position).overtimeHours, "hours", false);
                    } else {
                        setOvertimeText(this.rows.get(position).overtimeHours, "hour", false);
                    }
                    holder.overtimeTitle.setText(overtimeText);
                    holder.overtimeIcon.setVisibility(View.GONE);
                    holder.overtimeDetails.setVisibility(View.GONE);
                }
            }
        } else {
            // Flexi schedules follow the same "0:00" and hour-part rules but build the text from
            // the flexi template.
            if (this.rows.get(position).flexiOvertimeHours.equalsIgnoreCase("0:00")) {
                holder.overtimeTitle.setText(naLabel);
                holder.overtimeIcon.setVisibility(View.GONE);
                holder.overtimeDetails.setVisibility(View.GONE);
            } else {
                tokenizer = new StringTokenizer(this.rows.get(position).flexiOvertimeHours, ":");
                if (Integer.parseInt(tokenizer.nextToken()) > 1) {
                    setOvertimeText(this.rows.get(position).flexiOvertimeHours, "hours", true);
                } else {
                    setOvertimeText(this.rows.get(position).flexiOvertimeHours, "hour", true);
                }
                holder.overtimeTitle.setText(overtimeFlexiText);
                holder.overtimeIcon.setVisibility(View.GONE);
                holder.overtimeDetails.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once for each new holder, so the language, the layout choice and the labels are re-read
     * on every creation, and later binds use the values from the latest one.
     */
    @Override
    public RosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        preferences = activity.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        language = preferences.getString("language","en");
        View view;
        // The same "ar" or "fa" test is repeated in getRangeSeparator and formatRange, so those
        // two methods stay in step with this flag.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            isArabic = true;
        } else {
            isArabic = false;
        }

        if (isArabic)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rosteroverview_row_ar, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_rosteroverview_row, parent, false);

        // This must be loaded before any bind, because setOvertimeText and the overtime title read
        // it.
        languagePreferences = activity.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);

        // Each label takes the localized preference value when one is stored and falls back to the
        // bundled string resource.
        dailyLabel = languagePreferences.getString("daily", activity.getResources().getString(R.string.daily));
        weeklyLabel = languagePreferences.getString("weekly", activity.getResources().getString(R.string.weekly));
        flexiLabel = languagePreferences.getString("flexi", activity.getResources().getString(R.string.flexi));
        naLabel = languagePreferences.getString("na", activity.getResources().getString(R.string.na));

        return new RosterViewHolder(view);
    }
}
