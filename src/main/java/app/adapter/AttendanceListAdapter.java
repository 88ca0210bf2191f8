/*
 * Fills an expandable list of daily attendance records. Each EmployeeReport is one group row, and
 * an approved record also gets one child row with its hour totals and time details. getGroupView
 * draws the header: day, date, in and out punches and leave lines. getChildView draws either five
 * flag-driven time sections plus an overtime section, or a job-cost table decoded from JSON, and
 * then an edit or approval entry point. Times pass through formatTime, then styleTimeValue wraps
 * them in HTML, and applyHighlightSpans or setHighlightedText colours chosen characters through
 * HighlightSpan; setExpandedGroup must be kept current by the list owner so the header arrow
 * matches the open group.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.MainActivity;
import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.fragment.ApprovalFragment;
import com.pelvedor.timetecandroid.fragment.AttendanceFragment;
import com.pelvedor.timetecandroid.fragment.UserDashboardFragment;
import com.pelvedor.timetecandroid.general.LocalizedDateFormatter;
import com.pelvedor.timetecandroid.object.AttendanceDetail;
import com.pelvedor.timetecandroid.object.EmployeeReport;
import com.pelvedor.timetecandroid.object.JobCostEntry2;
import com.pelvedor.timetecandroid.util.GlobalFlags;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class AttendanceListAdapter extends BaseExpandableListAdapter {
	
	private Context context;
	/**
	 * Read live by index and never copied here; group positions and child lookups both index into
	 * this list, so it must not change size without the list being refreshed.
	 */
	private List<EmployeeReport> records;
	/**
	 * prefs is the "MobileTimeTec" store, read for language, the time and date format options, the
	 * company day-type names and the approval switches; languagePrefs holds translated labels that
	 * override the bundled string resources.
	 */
	private SharedPreferences languagePrefs,prefs;
	private LocalizedDateFormatter timeHelper;
	/**
	 * Filled once by loadLabels; a language of "ar" or "fa" (any case) selects the mirrored
	 * layouts and the reversed range text that applyHighlightSpans relies on.
	 */
	private String workHoursLabel,shortHoursLabel,otHoursLabel,diffOtHoursLabel,naLabel,language;
	/**
	 * Scratch result of the latest formatTime call, overwritten by every formatting step; index 0
	 * is the time and index 1 an optional suffix that is appended after a space only when it is
	 * non-empty.
	 */
	private String[] timeParts;
	/**
	 * Mode keys compared case-insensitively: frontMode, backMode and bothMode tell
	 * applyHighlightSpans which side of a range to colour, while shortMode, overwriteMode and
	 * bothMode tell styleTimeValue whether a time becomes red, bold or both.
	 */
	private String frontMode ="front",
			       backMode = "back",
			       bothMode = "both",
                   shortMode = "short",
			       overwriteMode = "overwrite";
	/**
	 * editMode and editAllowed decide whether the edit row shows in child views; approvalEnabled
	 * lets the approval branch show it when edit mode is off.
	 */
	private boolean editMode = false,approvalEnabled = false,editAllowed = false;
	/**
	 * Position last passed to setExpandedGroup; -1 matches no group, so every header then shows
	 * the expand icon.
	 */
	private int expandedGroup = -1;
	
	/**
	 * menuExpandable is kept as approvalEnabled and attendanceEditAllowed as editAllowed.
	 * loadLabels has to run here because both view builders read language as soon as they inflate
	 * a row.
	 */
	public AttendanceListAdapter(Context context, List<EmployeeReport> records, boolean editMode, boolean menuExpandable, boolean hideRequest, boolean attendanceEditAllowed) {
		this.context = context;
	    this.records = records;
	    this.editMode = editMode;
	    this.approvalEnabled = menuExpandable;
	    prefs = context.getSharedPreferences("MobileTimeTec", 0);
	    timeHelper = new LocalizedDateFormatter(context);
	    this.editAllowed = attendanceEditAllowed;
	    
	    loadLabels();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return records.get(groupPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }
 
    @SuppressWarnings("deprecation")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
    	// Only approved records reach this point, because getChildrenCount returns 0 for the rest.
    	final EmployeeReport report = (EmployeeReport) getChild(groupPosition, childPosition);
        
        // A recycled row keeps the layout it was first inflated with; the ar/fa choice only
        // matters for a fresh view, which holds because language is fixed for this adapter's
        // lifetime.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            	convertView = infalInflater.inflate(R.layout.listitem_attn_detail_ar, null);
            }else {
            	convertView = infalInflater.inflate(R.layout.listitem_attn_detail, null);
            }
        }
 
        LinearLayout llWorkTitle = (LinearLayout) convertView.findViewById(R.id.ll_attn_work_title);
        LinearLayout llWorkValue = (LinearLayout) convertView.findViewById(R.id.ll_attn_work_value);
        
        TableLayout tlOtHourTitle = (TableLayout) convertView.findViewById(R.id.tl_attn_othour_title);
        TableLayout tlOtHourValue = (TableLayout) convertView.findViewById(R.id.tl_attn_othour_value);
        TableLayout tlDiffOtHourTitle = (TableLayout) convertView.findViewById(R.id.tl_attn_diffothour_title);
        TableLayout tlDiffOtHourValue = (TableLayout) convertView.findViewById(R.id.tl_attn_diffothour_value);
        
        TextView tvWorkHour = (TextView) convertView.findViewById(R.id.tv_attn_workhour);
        TextView tvShortHour = (TextView) convertView.findViewById(R.id.tv_attn_shorthour);
        TextView tvOtHour = (TextView) convertView.findViewById(R.id.tv_attn_othour);
        TextView tvDiffOtHour = (TextView) convertView.findViewById(R.id.tv_attn_diffothour);
        
        TextView tvWorkHourValue = (TextView) convertView.findViewById(R.id.tv_attn_workhour_value);
        TextView tvShortHourValue = (TextView) convertView.findViewById(R.id.tv_attn_shorthour_value);
        TextView tvOtHourValue = (TextView) convertView.findViewById(R.id.tv_attn_othour_value);
        TextView tvDiffOtHourValue = (TextView) convertView.findViewById(R.id.tv_attn_diffothour_value);
        
        TextView tvBreak1Title = (TextView) convertView.findViewById(R.id.tv_attn_break1_title);
        final TextView tvBreak1Details = (TextView) convertView.findViewById(R.id.tv_attn_break1_details);
        TextView tvBreak2Title = (TextView) convertView.findViewById(R.id.tv_attn_break2_title);
        final TextView tvBreak2Details = (TextView) convertView.findViewById(R.id.tv_attn_break2_details);
        TextView tvBreak3Title = (TextView) convertView.findViewById(R.id.tv_attn_break3_title);
        final TextView tvBreak3Details = (TextView) convertView.findViewById(R.id.tv_attn_break3_details);
        TextView tvBreak4Title = (TextView) convertView.findViewById(R.id.tv_attn_break4_title);
        final TextView tvBreak4Details = (TextView) convertView.findViewById(R.id.tv_attn_break4_details);
        TextView tvBreak5Title = (TextView) convertView.findViewById(R.id.tv_attn_break5_title);
        final TextView tvBreak5Details = (TextView) convertView.findViewById(R.id.tv_attn_break5_details);
        TextView tvOtTitle = (TextView) convertView.findViewById(R.id.tv_attn_ot_title);
        final TextView tvOtDetails = (TextView) convertView.findViewById(R.id.tv_attn_ot_details);
        
        TextView tvJobCostStart = (TextView) convertView.findViewById(R.id.tv_detail_jobcost_start);
        TextView tvJobCostEnd = (TextView) convertView.findViewById(R.id.tv_detail_jobcost_end);
        TextView tvJobCostWork = (TextView) convertView.findViewById(R.id.tv_detail_jobcost_work);
        TextView tvJobCostOt = (TextView) convertView.findViewById(R.id.tv_detail_jobcost_ot);
        TextView tvJobCostWorkcode = (TextView) convertView.findViewById(R.id.tv_detail_jobcost_workcode);
        
        LinearLayout llDailayWeekly = (LinearLayout) convertView.findViewById(R.id.ll_attn_dailyweekly);
        LinearLayout llFlexiJobCost = (LinearLayout) convertView.findViewById(R.id.ll_attn_flexijobcost);
        
      // Totals and detail sections are filled only for approved records; the edit area further
      // down is configured for every record.
      if(report.approved) {
    	tvWorkHour.setText(workHoursLabel);
    	tvShortHour.setText(shortHoursLabel);
    	tvOtHour.setText(otHoursLabel);
    	tvDiffOtHour.setText(diffOtHoursLabel);
    	
    	// The four totals are shown as stored: remarkFive, noteSix, noteSeven and noteEight feed
    	// the work, short, OT and differential OT columns.
    	tvWorkHourValue.setText(report.remarkFive);
    	tvShortHourValue.setText(report.noteSix);
    	tvOtHourValue.setText(report.noteSeven);
    	tvDiffOtHourValue.setText(report.noteEight);
    	
    	// Only the exact text "0:00" greys the short-hours pair; any other value, including
    	// another spelling of zero, turns it red. Both branches set a colour because the row may
    	// be recycled from a red one.
    	if((report.noteSix).equalsIgnoreCase("0:00")){
	    	tvShortHour.setTextColor(context.getResources().getColor(R.color.text_grey_light));
	    	tvShortHourValue.setTextColor(context.getResources().getColor(R.color.text_grey_light));
	    }else{
	    	tvShortHour.setTextColor(Color.RED);
	    	tvShortHourValue.setTextColor(Color.RED);
	    }
    	
    	// All four columns and the weight sum of 4 are reset on every bind, since a recycled row
    	// may have had the differential column hidden by the next block.
    	tlOtHourTitle.setVisibility(View.VISIBLE);
    	tlOtHourValue.setVisibility(View.VISIBLE);
    	tlDiffOtHourTitle.setVisibility(View.VISIBLE);
    	tlDiffOtHourValue.setVisibility(View.VISIBLE);
    	llWorkTitle.setWeightSum(4);
        llWorkValue.setWeightSum(4);
    	
    	
        
        // With enabled false the differential OT column is removed and the weight sum drops to 3,
        // so the three remaining columns stretch over the full width.
        if(!report.enabled) {
        	llWorkTitle.setWeightSum(3);
        	llWorkValue.setWeightSum(3);
        	
        	tlDiffOtHourTitle.setVisibility(View.GONE);
        	tlDiffOtHourValue.setVisibility(View.GONE);
        }
    	
		// A locked record hides both detail containers in the matching else; otherwise synced
		// chooses between the flag-driven time sections and the job-cost table.
		if(!report.locked){
			String earlyIn = report.extraFiveText;
	        if(!report.synced){
		        llDailayWeekly.setVisibility(View.VISIBLE);
		        llFlexiJobCost.setVisibility(View.GONE);
		        
		        // The five sections below share one pattern: a flag string equal to "True" (any
		        // case) shows the section, two raw times are formatted, each is styled by its own
		        // pair of counters, and two further values decide which side of the range is
		        // highlighted.
		        String workDayOt = report.shiftCode;
		        final LinearLayout llBreak1Details = (LinearLayout) convertView.findViewById(R.id.ll_attn_break1_details);
		        if(workDayOt.equalsIgnoreCase("True")){
		        	llBreak1Details.setVisibility(View.VISIBLE);
		        	tvBreak1Title.setText(report.overtimeText);
		        	
			        String workDayOtBack = "";
			        // The literal string "null" counts as absent, as does an empty string, leaving
			        // that side of the range blank.
			        if(!report.extraThree.equalsIgnoreCase("null") && !report.extraThree.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraThree, "HH:mm", false);
			        	workDayOtBack = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			workDayOtBack += " " + timeParts[1];
		        		}
			        }
			        
			        // Example: weekendHours 2 with lateMinutes 0 takes the overwriteMode branch,
			        // so a time "08:00" becomes "<b>08:00</b>"; both positive gives red bold,
			        // lateMinutes alone gives red only.
			        if(report.weekendHours > 0 && report.lateMinutes > 0){
			        	workDayOtBack = styleTimeValue(workDayOtBack, bothMode);
			        }else if(report.weekendHours > 0){
			        	workDayOtBack = styleTimeValue(workDayOtBack, overwriteMode);
			        }else if(report.lateMinutes > 0){
			        	workDayOtBack = styleTimeValue(workDayOtBack, shortMode);
			        }
			        
			        String workDayOtFront = "";
			        if(!report.extraFour.equalsIgnoreCase("null") && !report.extraFour.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraFour, "HH:mm", false);
			        	workDayOtFront = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			workDayOtFront += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.punchCount > 0 && report.earlyMinutes > 0){
			        	workDayOtFront = styleTimeValue(workDayOtFront, bothMode);
			        }else if(report.punchCount > 0){
			        	workDayOtFront = styleTimeValue(workDayOtFront, overwriteMode);
			        }else if(report.earlyMinutes > 0){
			        	workDayOtFront = styleTimeValue(workDayOtFront, shortMode);
			        }
			        
			        // remarkThreeValue alone colours the first time, remarkFourValue alone the
			        // second, and both colour each; with neither, the plain range is rendered
			        // through Html.fromHtml so the red or bold markup still shows.
			        if(report.remarkThreeValue > 0 && report.remarkFourValue > 0){
			        	applyHighlightSpans(tvBreak1Details, workDayOtBack, workDayOtFront, bothMode);
			        }else if(report.remarkThreeValue > 0){
			        	applyHighlightSpans(tvBreak1Details, workDayOtBack, workDayOtFront, frontMode);
			        }else if(report.remarkFourValue > 0){
			        	applyHighlightSpans(tvBreak1Details, workDayOtBack, workDayOtFront, backMode);
			        }else{
			        	tvBreak1Details.setText(Html.fromHtml(buildRangeText(workDayOtBack, workDayOtFront)));
			        }
			        
		        }else{
		        	// Hiding in the else is needed because a recycled row may have had this
		        	// section visible.
		        	llBreak1Details.setVisibility(View.GONE);
		        }
		
		        // Second section: clockInNote is the flag, lateText the title, extraFive and
		        // extraSix the two times.
		        String weekDayOt = report.clockInNote;
		        final LinearLayout llBreak2Details = (LinearLayout) convertView.findViewById(R.id.ll_attn_break2_details);
		        if(weekDayOt.equalsIgnoreCase("True")){
		        	llBreak2Details.setVisibility(View.VISIBLE);
		        	tvBreak2Title.setText(report.lateText);
			        String weekEndOtBack = "";
			        if(!report.extraFive.equalsIgnoreCase("null") && !report.extraFive.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraFive, "HH:mm", false);
			        	weekEndOtBack = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			weekEndOtBack += " " + timeParts[1];
		        		}
			        }
			        
			        // missedPunches bolds the first time and absentDays reds it, the same pairing
			        // as in the first section.
			        if(report.missedPunches > 0 && report.absentDays > 0){
			        	weekEndOtBack = styleTimeValue(weekEndOtBack, bothMode);
			        }else if(report.missedPunches > 0){
			        	weekEndOtBack = styleTimeValue(weekEndOtBack, overwriteMode);
			        }else if(report.absentDays > 0){
			        	weekEndOtBack = styleTimeValue(weekEndOtBack, shortMode);
			        }
			        
			        String weekEndOtFront = "";
			        if(!report.extraSix.equalsIgnoreCase("null") && !report.extraSix.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraSix, "HH:mm", false);
			        	weekEndOtFront = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			weekEndOtFront += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.adjustedHours > 0 && report.leaveDays > 0){
			        	weekEndOtFront = styleTimeValue(weekEndOtFront, bothMode);
			        }else if(report.adjustedHours > 0){
			        	weekEndOtFront = styleTimeValue(weekEndOtFront, overwriteMode);
			        }else if(report.leaveDays > 0){
			        	weekEndOtFront = styleTimeValue(weekEndOtFront, shortMode);
			        }
			        
			        // remarkFiveValue highlights the first time and noteSixValue the second.
			        if(report.remarkFiveValue > 0 && report.noteSixValue > 0){
			        	applyHighlightSpans(tvBreak2Details, weekEndOtBack, weekEndOtFront, bothMode);
			        }else if(report.remarkFiveValue > 0){
			        	applyHighlightSpans(tvBreak2Details, weekEndOtBack, weekEndOtFront, frontMode);
			        }else if(report.noteSixValue > 0){
			        	applyHighlightSpans(tvBreak2Details, weekEndOtBack, weekEndOtFront, backMode);
			        }else{
			        	tvBreak2Details.setText(Html.fromHtml(buildRangeText(weekEndOtBack, weekEndOtFront)));
			        }
			        
		        }else{
		        	llBreak2Details.setVisibility(View.GONE);
		        }
		        
		        
		        // Third section: clockOutNote is the flag, earlyText the title, extraSeven and
		        // extraEight the two times.
		        String weekEndDayOt = report.clockOutNote;
		        final LinearLayout llBreak3Details = (LinearLayout) convertView.findViewById(R.id.ll_attn_break3_details);
		        if(weekEndDayOt.equalsIgnoreCase("True")){
		        	llBreak3Details.setVisibility(View.VISIBLE);
		        	tvBreak3Title.setText(report.earlyText);
			        String weekEndDayOtMorning = "";
			        if(!report.extraSeven.equalsIgnoreCase("null") && !report.extraSeven.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraSeven, "HH:mm", false);
			        	weekEndDayOtMorning = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			weekEndDayOtMorning += " " + timeParts[1];
		        		}
			        }
			        
			        // reportTotal bolds and holidayHours reds the first time; reportBalance and
			        // nightHours do the same for the second below.
			        if(report.reportTotal > 0 && report.holidayHours > 0){
			        	weekEndDayOtMorning = styleTimeValue(weekEndDayOtMorning, bothMode);
			        }else if(report.reportTotal > 0){
			        	weekEndDayOtMorning = styleTimeValue(weekEndDayOtMorning, overwriteMode);
			        }else if(report.holidayHours > 0){
			        	weekEndDayOtMorning = styleTimeValue(weekEndDayOtMorning, shortMode);
			        }
			        
			        String weekEndDayOtAfternoon = "";
			        if(!report.extraEight.equalsIgnoreCase("null") && !report.extraEight.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.extraEight, "HH:mm", false);
			        	weekEndDayOtAfternoon = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			weekEndDayOtAfternoon += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.reportBalance > 0 && report.nightHours > 0){
			        	weekEndDayOtAfternoon = styleTimeValue(weekEndDayOtAfternoon, bothMode);
			        }else if(report.reportBalance > 0){
			        	weekEndDayOtAfternoon = styleTimeValue(weekEndDayOtAfternoon, overwriteMode);
			        }else if(report.nightHours > 0){
			        	weekEndDayOtAfternoon = styleTimeValue(weekEndDayOtAfternoon, shortMode);
			        }
			        
			        // noteSevenValue highlights the first time and noteEightValue the second.
			        if(report.noteSevenValue > 0 && report.noteEightValue > 0){
			        	applyHighlightSpans(tvBreak3Details, weekEndDayOtMorning, weekEndDayOtAfternoon, bothMode);
			        }else if(report.noteSevenValue > 0){
			        	applyHighlightSpans(tvBreak3Details, weekEndDayOtMorning, weekEndDayOtAfternoon, frontMode);
			        }else if(report.noteEightValue > 0){
			        	applyHighlightSpans(tvBreak3Details, weekEndDayOtMorning, weekEndDayOtAfternoon, backMode);
			        }else{
			        	tvBreak3Details.setText(Html.fromHtml(buildRangeText(weekEndDayOtMorning, weekEndDayOtAfternoon)));
			        }
			        
		        }else{
		        	llBreak3Details.setVisibility(View.GONE);
		        }
		        
		        
		        // Fourth section: breakEnd is the flag and absentText the title; its two times are
		        // read from employeeName and departmentName and formatted like the others.
		        String publicHoliday = report.breakEnd;
		        final LinearLayout llBreak4Details = (LinearLayout) convertView.findViewById(R.id.ll_attn_break4_details);
		        if(publicHoliday.equalsIgnoreCase("True")){
		        	llBreak4Details.setVisibility(View.VISIBLE);
		        	tvBreak4Title.setText(report.absentText);
			        String publicHolidayOtBack = "";
			        if(!report.employeeName.equalsIgnoreCase("null") && !report.employeeName.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.employeeName, "HH:mm", false);
			        	publicHolidayOtBack = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			publicHolidayOtBack += " " + timeParts[1];
		        		}
			        }
			        
			        // approvedAmount bolds and workDays reds the first time; lockedAmount and
			        // totalHours do the same for the second below.
			        if(report.approvedAmount > 0 && report.workDays > 0){
			        	publicHolidayOtBack = styleTimeValue(publicHolidayOtBack, bothMode);
			        }else if(report.approvedAmount > 0){
			        	publicHolidayOtBack = styleTimeValue(publicHolidayOtBack, overwriteMode);
			        }else if(report.workDays > 0){
			        	publicHolidayOtBack = styleTimeValue(publicHolidayOtBack, shortMode);
			        }
			        
			        String publicHolidayOtFront = "";
			        if(!report.departmentName.equalsIgnoreCase("null") && !report.departmentName.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.departmentName, "HH:mm", false);
			        	publicHolidayOtFront = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			publicHolidayOtFront += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.lockedAmount > 0 && report.totalHours > 0){
			        	publicHolidayOtFront = styleTimeValue(publicHolidayOtFront, bothMode);
			        }else if(report.lockedAmount > 0){
			        	publicHolidayOtFront = styleTimeValue(publicHolidayOtFront, overwriteMode);
			        }else if(report.totalHours > 0){
			        	publicHolidayOtFront = styleTimeValue(publicHolidayOtFront, shortMode);
			        }
			        
			        // noteNineValue highlights the first time and noteTenValue the second.
			        if(report.noteNineValue > 0 && report.noteTenValue > 0){
			        	applyHighlightSpans(tvBreak4Details, publicHolidayOtBack, publicHolidayOtFront, bothMode);
			        }else if(report.noteNineValue > 0){
			        	applyHighlightSpans(tvBreak4Details, publicHolidayOtBack, publicHolidayOtFront, frontMode);
			        }else if(report.noteTenValue > 0){
			        	applyHighlightSpans(tvBreak4Details, publicHolidayOtBack, publicHolidayOtFront, backMode);
			        }else{
			        	tvBreak4Details.setText(Html.fromHtml(buildRangeText(publicHolidayOtBack, publicHolidayOtFront)));
			        }
			        
		        }else{
		        	llBreak4Details.setVisibility(View.GONE);
		        }
		        
		        
		        // Fifth section: regularHoursText is the flag, hrAdjustText the title, shiftName
		        // and clockInTime the two times.
		        String hrAdjust = report.regularHoursText;
		        final LinearLayout llBreak5Details = (LinearLayout) convertView.findViewById(R.id.ll_attn_break5_details);
		        if(hrAdjust.equalsIgnoreCase("True")){
		        	llBreak5Details.setVisibility(View.VISIBLE);
		        	tvBreak5Title.setText(report.hrAdjustText);
			        String hrAdjustIn = "";
			        if(!report.shiftName.equalsIgnoreCase("null") && !report.shiftName.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.shiftName, "HH:mm", false);
			        	hrAdjustIn = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			hrAdjustIn += " " + timeParts[1];
		        		}
			        }
			        
			        // visibleAmount bolds and paidHours reds the first time; editableAmount and
			        // shiftHours do the same for the second below.
			        if(report.visibleAmount > 0 && report.paidHours > 0){
			        	hrAdjustIn = styleTimeValue(hrAdjustIn, bothMode);
			        }else if(report.visibleAmount > 0){
			        	hrAdjustIn = styleTimeValue(hrAdjustIn, overwriteMode);
			        }else if(report.paidHours > 0){
			        	hrAdjustIn = styleTimeValue(hrAdjustIn, shortMode);
			        }
			        
			        String hrAdjustOut = "";
			        if(!report.clockInTime.equalsIgnoreCase("null") && !report.clockInTime.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.clockInTime, "HH:mm", false);
			        	hrAdjustOut = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			hrAdjustOut += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.editableAmount > 0 && report.shiftHours > 0){
			        	hrAdjustOut = styleTimeValue(hrAdjustOut, bothMode);
			        }else if(report.editableAmount > 0){
			        	hrAdjustOut = styleTimeValue(hrAdjustOut, overwriteMode);
			        }else if(report.shiftHours > 0){
			        	hrAdjustOut = styleTimeValue(hrAdjustOut, shortMode);
			        }
			        
			        // extraOneValue highlights the first time and extraTwoValue the second.
			        if(report.extraOneValue > 0 && report.extraTwoValue > 0){
			        	applyHighlightSpans(tvBreak5Details, hrAdjustIn, hrAdjustOut, bothMode);
			        }else if(report.extraOneValue > 0){
			        	applyHighlightSpans(tvBreak5Details, hrAdjustIn, hrAdjustOut, frontMode);
			        }else if(report.extraTwoValue > 0){
			        	applyHighlightSpans(tvBreak5Details, hrAdjustIn, hrAdjustOut, backMode);
			        }else{
			        	tvBreak5Details.setText(Html.fromHtml(buildRangeText(hrAdjustIn, hrAdjustOut)));
			        }
			        
		        }else{
		        	llBreak5Details.setVisibility(View.GONE);
		        }
		        
		        
		        
		        // The overtime section is driven by the Boolean visible field rather than a "True"
		        // string; its container is shown first so the else branch can hide it again on a
		        // recycled row.
		        Boolean overviewTitle = report.visible;
		        final LinearLayout llOtDetails = (LinearLayout) convertView.findViewById(R.id.ll_attn_ot_details);
		        llOtDetails.setVisibility(View.VISIBLE);
		        
		        if(overviewTitle){
		        	tvOtTitle.setText(report.holidayText);
			        String overviewTitleOut = "";
			        if(!report.breakStart.equalsIgnoreCase("null") && !report.breakStart.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.breakStart, "HH:mm", false);
			        	overviewTitleOut = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			overviewTitleOut += " " + timeParts[1];
		        		}
			        }
			        
			        // carryOver bolds and trainingHours reds breakStart's time; syncedAmount and
			        // travelHours do the same for clockOutTime's time below.
			        if(report.carryOver > 0 && report.trainingHours > 0){
			        	overviewTitleOut = styleTimeValue(overviewTitleOut, bothMode);
			        }else if(report.carryOver > 0){
			        	overviewTitleOut = styleTimeValue(overviewTitleOut, overwriteMode);
			        }else if(report.trainingHours > 0){
			        	overviewTitleOut = styleTimeValue(overviewTitleOut, shortMode);
			        }
			        
			        String overviewTitleIn = "";
			        if(!report.clockOutTime.equalsIgnoreCase("null") && !report.clockOutTime.isEmpty()){
			        	timeParts = timeHelper.formatTime(report.clockOutTime, "HH:mm", false);
			        	overviewTitleIn = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			overviewTitleIn += " " + timeParts[1];
		        		}
			        }
			        
			        if(report.syncedAmount > 0 && report.travelHours > 0){
			        	overviewTitleIn = styleTimeValue(overviewTitleIn, bothMode);
			        }else if(report.syncedAmount > 0){
			        	overviewTitleIn = styleTimeValue(overviewTitleIn, overwriteMode);
			        }else if(report.travelHours > 0){
			        	overviewTitleIn = styleTimeValue(overviewTitleIn, shortMode);
			        }
			        
			        // Here the range is built as (overviewTitleIn, overviewTitleOut), so
			        // clockOutTime's value comes first; extraFourValue alone picks backMode, which
			        // colours overviewTitleOut, and extraThreeValue alone picks frontMode, which
			        // colours overviewTitleIn.
			        if(report.extraFourValue > 0 && report.extraThreeValue > 0){
			        	applyHighlightSpans(tvOtDetails, overviewTitleIn, overviewTitleOut, bothMode);
			        }else if(report.extraFourValue > 0){
			        	applyHighlightSpans(tvOtDetails, overviewTitleIn, overviewTitleOut, backMode);
			        }else if(report.extraThreeValue > 0){
			        	applyHighlightSpans(tvOtDetails, overviewTitleIn, overviewTitleOut, frontMode);
			        }else{
			        	tvOtDetails.setText(Html.fromHtml(buildRangeText(overviewTitleIn, overviewTitleOut)));
			        }
			        
		        }else{
		        	llOtDetails.setVisibility(View.GONE);
		        }
		        
		        // The data block is hidden only when none of the five "True" flags is set; the
		        // overtime flag does not take part in this test.
		        LinearLayout llDailyWeeklyData = (LinearLayout) convertView.findViewById(R.id.ll_attn_dailyweekly_data);
		        if(!workDayOt.equalsIgnoreCase("True") && !weekDayOt.equalsIgnoreCase("True") &&
		        		!weekEndDayOt.equalsIgnoreCase("True") && !publicHoliday.equalsIgnoreCase("True") &&
		        		!hrAdjust.equalsIgnoreCase("True")){
		        	llDailyWeeklyData.setVisibility(View.GONE);
		        }else{
		        	llDailyWeeklyData.setVisibility(View.VISIBLE);
		        }
	        }else{
	        	// Flexi Job Cost Details
	        	Gson jsonHelper = new Gson(); 
	        	// Job-cost mode shows one table in place of the daily and weekly sections.
	        	llFlexiJobCost.setVisibility(View.VISIBLE);
	    		llDailayWeekly.setVisibility(View.GONE);
	    		
	    		Type flexiJobCostList = new TypeToken<List<JobCostEntry2>>() {}.getType();
	    		// Gson turns the JSON array in shiftDetails into one JobCostEntry2 per row, in
	    		// array order.
	    		List<JobCostEntry2> flexiJobCostOut = jsonHelper.fromJson(report.shiftDetails, flexiJobCostList);
	    		// Five HTML column strings built in step, so line n of every column belongs to
	    		// entry n.
	    		String jobCodePunchIn = "";
	    		String jobCodePunchOut = "";
	    		String jobCodeCode = "";
	    		String jobCodeWorkingLabor = "";
	    		String jobCodeOtLabor = "";
	    		
	    		for(int n=0;n<flexiJobCostOut.size();n++){ 
	    			String shiftLaborNew = "";
	    			String shiftInLaborNew = "";
	    			String shiftOutLaborNew = "";
	    			
	    			// Get Punch In
	    			if(!flexiJobCostOut.get(n).inTime.equalsIgnoreCase("null") && !flexiJobCostOut.get(n).inTime.isEmpty()){
	    				// Missing or "null" punch times show naLabel, which keeps a line in every
	    				// column for each entry.
	    				timeParts = timeHelper.formatTime(flexiJobCostOut.get(n).inTime, "HH:mm", false);
	    				shiftInLaborNew = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			shiftInLaborNew += " " + timeParts[1];
		        		}
	    			}else{
	    				shiftInLaborNew = naLabel;
	    			}
	    			
	    			// Get Punch Out
	    			if(!flexiJobCostOut.get(n).outTime.equalsIgnoreCase("null") && !flexiJobCostOut.get(n).outTime.isEmpty()){
	    				timeParts = timeHelper.formatTime(flexiJobCostOut.get(n).outTime, "HH:mm", false);
	    				shiftOutLaborNew = timeParts[0];
		        		if(!timeParts[1].isEmpty()){
		        			shiftOutLaborNew += " " + timeParts[1];
		        		}
	    			}else{
	    				shiftOutLaborNew = naLabel;
	    			}
	    			
	    			// inC, outC, workCodeC, workHourC and otHourC above zero make the matching
	    			// cell bold.
	    			if(flexiJobCostOut.get(n).inC > 0){
	        			jobCodePunchIn += "<b>" + shiftInLaborNew + "</b>";
	    			}else{
	        			jobCodePunchIn += shiftInLaborNew;
	    			}
	    			
	    			if(flexiJobCostOut.get(n).outC > 0){
	    				jobCodePunchOut += "<b>" + shiftOutLaborNew + "</b>";
	    			}else{
	    				jobCodePunchOut += shiftOutLaborNew;
	    			}

	    			// Get Job Code
	    			if(!flexiJobCostOut.get(n).workCode.equalsIgnoreCase("null") && !flexiJobCostOut.get(n).workCode.isEmpty() && !flexiJobCostOut.get(n).workCode.equalsIgnoreCase("0")){
	    				// Reached only when workCode is not empty, "null" or "0"; any of those
	    				// shows naLabel instead.
	    				shiftLaborNew = flexiJobCostOut.get(n).workCode;
	    				if(flexiJobCostOut.get(n).workCodeC > 0){
	        				jobCodeCode += "<b>" + shiftLaborNew + "</b>";
		    			}else{
		    				jobCodeCode += shiftLaborNew;
		    			}
	    			}else{
	    				jobCodeCode += naLabel;
	    			}
	    			
	    			if(!flexiJobCostOut.get(n).workHour.equalsIgnoreCase("null") && !flexiJobCostOut.get(n).workHour.isEmpty()){
	    				// Work and OT hours are shown as their raw strings without going through
	    				// formatTime.
	    				shiftLaborNew = flexiJobCostOut.get(n).workHour;
	    				if(flexiJobCostOut.get(n).workHourC > 0){
	        				jobCodeWorkingLabor += "<b>" + shiftLaborNew + "</b>";
		    			}else{
		    				jobCodeWorkingLabor += shiftLaborNew;
		    			}
	    			}else{
	    				jobCodeWorkingLabor += naLabel;
	    			}
	    			
	    			if(!flexiJobCostOut.get(n).otHour.equalsIgnoreCase("null") && !flexiJobCostOut.get(n).otHour.isEmpty()){
	    				shiftLaborNew = flexiJobCostOut.get(n).otHour;
	    				if(flexiJobCostOut.get(n).otHourC > 0){
	        				jobCodeOtLabor += "<b>" + shiftLaborNew + "</b>";
		    			}else{
		    				jobCodeOtLabor += shiftLaborNew;
		    			}
	    			}else{
	    				jobCodeOtLabor += naLabel;
	    			}
	    			
	    			// A "<br>" goes after every entry except the last, and all five columns get it
	    			// together so their lines stay aligned; two entries "a" and "b" give "a<br>b"
	    			// in each column.
	    			if(!jobCodePunchIn.isEmpty() && n != flexiJobCostOut.size()-1){
	    				jobCodePunchIn += "<br>"; 
	    				jobCodePunchOut += "<br>";
	    				jobCodeCode += "<br>"; 
	    				jobCodeWorkingLabor += "<br>"; 
	    				jobCodeOtLabor += "<br>"; 
	    			}
	    		}
	    		
	    		
	    		// Html.fromHtml turns the collected <b> and <br> tags into bold text and line
	    		// breaks.
	    		tvJobCostStart.setText(Html.fromHtml(jobCodePunchIn));
				tvJobCostEnd.setText(Html.fromHtml(jobCodePunchOut));
				tvJobCostWorkcode.setText(Html.fromHtml(jobCodeCode));
				tvJobCostWork.setText(Html.fromHtml(jobCodeWorkingLabor));
				tvJobCostOt.setText(Html.fromHtml(jobCodeOtLabor));
		 
			 }// Ends Flexi Job Cost
         
        }else{
        	// Locked records show only the totals above.
        	llDailayWeekly.setVisibility(View.GONE);
	        llFlexiJobCost.setVisibility(View.GONE);
        }
      }
        
      // The edit area and its listener are set up for every record, approved or not.
      LinearLayout llEditRequest = (LinearLayout) convertView.findViewById(R.id.ll_edit);
      // Paddings are given in dp and turned into pixels by the display density; at density 2.0
      // they become 10px top, 20px bottom and 40px on each side.
      float scale = context.getResources().getDisplayMetrics().density;
      int paddingTop = (int) (5 * scale);
      int paddingBottom = (int) (10 * scale);
      int paddingHorizontal = (int) (20 * scale);
      
      // In edit mode the edit row shows only when noteTen is "0" and editing is allowed; the
      // containers then get no bottom padding so the edit row follows without a gap, otherwise
      // 10dp closes the card.
      if(editMode){
    	  // refreshFromUserList is a static flag on AttendanceFragment, so this assignment is
    	  // global state: edit mode clears it and the approval branch below sets it.
    	  AttendanceFragment.refreshFromUserList = false;
    		  
    	  if(report.noteTen.equalsIgnoreCase("0") && editAllowed){
       	    	llEditRequest.setVisibility(View.VISIBLE);
       	    	
       	    	llDailayWeekly.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
       	    	llFlexiJobCost.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
          	  }else{
          		  llEditRequest.setVisibility(View.GONE);
          		
          		  llDailayWeekly.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
		          llFlexiJobCost.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
          	  }
    	  
       }else if(approvalEnabled && prefs.getBoolean("enabledattnapproval", false) && !prefs.getBoolean("attnapprovaloption", true)){
    	   // Reached without edit mode when approval is enabled, "enabledattnapproval" is true and
    	   // "attnapprovaloption" is false; since the latter defaults to true, it must have been
    	   // stored as false.
    	   AttendanceFragment.refreshFromUserList = true;
    	   llEditRequest.setVisibility(View.VISIBLE);
    	   
    	   llDailayWeekly.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
    	   llFlexiJobCost.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
       }else{
          // No edit or approval access: the edit row is hidden and the cards get their normal
          // bottom padding.
          llEditRequest.setVisibility(View.GONE);
          llDailayWeekly.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
          llFlexiJobCost.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
       } 
        
        ImageView ivEdit = (ImageView) convertView.findViewById(R.id.iv_edit);
        // item is captured for the listener below; the listener is replaced on every bind, so a
        // recycled icon always acts on the record just bound.
        final EmployeeReport item = report;
        ivEdit.setOnClickListener(new View.OnClickListener(){
 	 	 	
 		@Override
 		public void onClick(View v) {
 			// approvalChanged is set before navigating. If the attendance screen is not open, the
 			// click asks MainActivity to switch screens, set the approval title and hide the
 			// option button; otherwise it clicks the attendance fragment's request button. The
 			// casts require context to be a MainActivity.
 			ApprovalFragment.approvalChanged = true;
 			if(!UserDashboardFragment.attendanceOpened && context != null){
				((MainActivity) context).switchScreen(19, 1);
				((MainActivity) context).setToolbarTitle(languagePrefs.getString("attnapproval", context.getResources().getString(R.string.attnapproval)));
				MainActivity.contentOptionButton.setVisibility(View.GONE);
 			}else{
 				AttendanceFragment.gotoRequestButton.performClick();				
 			}
 			
 			// The "date" preference tells the pattern remarkTwo is written in: "0" month first,
 			// "1" day first, anything else year first; the date is then rewritten as yyyy-MM-dd.
 			String dateOption = prefs.getString("date", "0");
            String dateFormat = "";
            if(dateOption.equalsIgnoreCase("0")){
                  dateFormat = "MM/dd/yyyy";
            }else if(dateOption.equalsIgnoreCase("1")){
                  dateFormat = "dd/MM/yyyy";
            }else{
                  dateFormat = "yyyy/MM/dd";
            }
            
            SimpleDateFormat fromUser = new SimpleDateFormat(dateFormat);
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String reformattedStr = "";
            try {
                // On a ParseException nothing is stored, so "attnrequestdate" keeps whatever value
                // it held before.
                reformattedStr = myFormat.format(fromUser.parse(item.remarkTwo));
                prefs.edit().putString("attnrequestdate", reformattedStr).apply();

            } catch (ParseException exp) {
            	exp.getLocalizedMessage();
            }
            
            // noteNine is written under both request keys.
            prefs.edit().putString("attnrequestautono", item.noteNine).apply();
            prefs.edit().putString("attnrequestshiftno", item.noteNine).apply();
 	 	 }
        	 
        });
      
        return convertView;
    }
    
	/**
	 * Called by the list owner when a group opens; getGroupView compares it with each position to
	 * choose the arrow icon.
	 */
	public void setExpandedGroup(int groupPosition) {
		expandedGroup = groupPosition; 
	}
  
    @Override
	public int getChildrenCount(int groupPosition) {
    	EmployeeReport report = records.get(groupPosition);
    	// Only approved records can expand; the rest report no children, which matches the hidden
    	// arrow in getGroupView.
    	return report.approved ? 1 : 0;
    }
    
    @Override
	public Object getGroup(int groupPosition) {
		return records.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return records.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressWarnings({ "unused", "deprecation" })
	@Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final EmployeeReport report = (EmployeeReport) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // As in getChildView, the ar/fa layout choice applies only when a header is first
            // inflated.
            if(language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            	convertView = infalInflater.inflate(R.layout.listitem_attn_header_ar, null);
            }else {
            	convertView = infalInflater.inflate(R.layout.listitem_attn_header, null);
            }
        }
        
        FrameLayout thumbnail = (FrameLayout) convertView.findViewById(R.id.thumbnail);
        View vApprovalColor = convertView.findViewById(R.id.approval_color);
        LinearLayout llLeaveDetails = (LinearLayout) convertView.findViewById(R.id.ll_leave_details);
        final View vAttnDivider = convertView.findViewById(R.id.v_attn_divider);
        ImageView ivDayType = (ImageView) convertView.findViewById(R.id.iv_attn_daytype);
        final TextView tvDay = (TextView) convertView.findViewById(R.id.tv_attn_day);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_attn_date);
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_attn_arrow);
        final LinearLayout llAttnIn = (LinearLayout) convertView.findViewById(R.id.ll_attn_in);
        final LinearLayout llAttnOut = (LinearLayout) convertView.findViewById(R.id.ll_attn_out);
        TextView tvIn = (TextView) convertView.findViewById(R.id.tv_attn_in);
        TextView tvOut = (TextView) convertView.findViewById(R.id.tv_attn_out);
        
        if (report.approved){
            // noteTen "3" hides the approval strip, "0" and "1" pick the unapproved and approved
            // backgrounds, and any other value shows the strip with its background unchanged.
            if(report.noteTen.equalsIgnoreCase("3")){
            	vApprovalColor.setVisibility(View.GONE);
            }else{
            	vApprovalColor.setVisibility(View.VISIBLE);
            	if(report.noteTen.equalsIgnoreCase("0")){
            		vApprovalColor.setBackgroundResource(R.drawable.attn_approval_unapproved);
            	}else if(report.noteTen.equalsIgnoreCase("1")){
            		vApprovalColor.setBackgroundResource(R.drawable.ot_request_approved);
            	}
            }
            
            ivDayType.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            // remarkThree is matched, ignoring case, against the company day-type names stored in
            // prefs; rest days and off days share one icon, and no match makes the icon INVISIBLE
            // so the row keeps its spacing.
            if(report.remarkThree.equalsIgnoreCase(prefs.getString("company_holiday", ""))){
            	ivDayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_holiday));
            }else if(report.remarkThree.equalsIgnoreCase(prefs.getString("company_restday", ""))
            		|| report.remarkThree.equalsIgnoreCase(prefs.getString("company_offday", ""))){
            	ivDayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_restday));
            }else if(report.remarkThree.equalsIgnoreCase(prefs.getString("company_workday", ""))){
            	ivDayType.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_workday));
            }else{
            	ivDayType.setVisibility(View.INVISIBLE);
            }
            
            tvDay.setText(report.remarkOne);
            tvDate.setText(report.remarkTwo);
            
            // Shown first so a recycled header that had hidden it shows leaves again; the branches
            // below may hide it.
            llLeaveDetails.setVisibility(View.VISIBLE);
            List<AttendanceDetail> leaveRecords = report.leaveList;
            
          // GlobalFlags.leaveApplicationsEnabled selects the per-leave list. Otherwise the single
          // leaveText line is shown, or the container is hidden when leaveText is null.
          if(GlobalFlags.leaveApplicationsEnabled){
            
	        if (leaveRecords != null && leaveRecords.size() != 0) {
	        	llLeaveDetails.removeAllViews();
	        	
	        	for (AttendanceDetail leave : report.leaveList) {
	        		// Only entries whose label (leave date) equals this report's remarkTwo and whose start time
	        		// is set are listed. If none match, the container stays visible but empty.
	        		if(leave.getLabel().equals(report.remarkTwo) && 
	        				!leave.getStartTime().equals("") &&
	        				!leave.getStartTime().equals("null")){
	            		TextView tvLeaveDetails = new TextView(context);
	    	            tvLeaveDetails.setPadding(0, 0, 0, 10);
	    	            
	    	            // With an end time and a value present the line reads "start (end -
	    	            // value)"; otherwise only the start time is shown.
	    	            if(!leave.getEndTime().isEmpty() && !leave.getValue().isEmpty()){
	    	            	tvLeaveDetails.setText(leave.getStartTime() + " (" + leave.getEndTime() + " - " + leave.getValue() + ")");
	    	            }else{
	    	            	tvLeaveDetails.setText(leave.getStartTime());
	    	            }
	            		
	    	            llLeaveDetails.addView(tvLeaveDetails);
	            	}
	        	}
	        } else {
	        	// No leave entries: any views left from a recycled row are removed and the
	        	// container is hidden.
	        	llLeaveDetails.removeAllViews();
	        	llLeaveDetails.setVisibility(View.GONE);
	        }
        
          }else{
	          	if(report.leaveText != null){
	            	llLeaveDetails.removeAllViews();
	            	TextView tvLeaveDetails = new TextView(context);
		            tvLeaveDetails.setPadding(0, 0, 0, 10);
		            tvLeaveDetails.setText(report.leaveText);
		            llLeaveDetails.addView(tvLeaveDetails);
		        } else {
		        	llLeaveDetails.removeAllViews();
	            	llLeaveDetails.setVisibility(View.GONE);
		        }
          }
             
             
            if(report.extraOne.equalsIgnoreCase("null") &&
                    report.extraOne.isEmpty() &&
                    report.extraTwo.equalsIgnoreCase("null") &&
                    report.extraTwo.isEmpty()){
                llAttnIn.setVisibility(View.GONE);
                llAttnOut.setVisibility(View.GONE);
             }else{
                   // In column: a present extraOne is formatted, styled and shown; if only
                   // extraTwo exists the column shows naLabel; with neither, a workday shows
                   // naLabel and any other day makes the column INVISIBLE so the layout keeps its
                   // width.
                   llAttnIn.setVisibility(View.VISIBLE);
                   if(!report.extraOne.equalsIgnoreCase("null") && !report.extraOne.isEmpty()){
                         timeParts = timeHelper.formatTime(report.extraOne, "HH:mm", false);
                         String shiftIn = timeParts[0];
                         if(!timeParts[1].isEmpty()){
                               shiftIn += " " + timeParts[1];
                         }
                         
                         // sickDays bolds and regularHours reds the in-time, using the same
                         // styleTimeValue rules as the child sections.
                         if(report.sickDays > 0 && report.regularHours > 0){
                               shiftIn = styleTimeValue(shiftIn, bothMode);
                         }else if(report.sickDays > 0){
                               shiftIn = styleTimeValue(shiftIn, overwriteMode);
                         }else if(report.regularHours > 0){
                               shiftIn = styleTimeValue(shiftIn, shortMode);
                         }
                         
                         // remarkOneValue above zero colours the whole in-time through
                         // setHighlightedText instead of a character range.
                         if(report.remarkOneValue>0){
                               setHighlightedText(tvIn, shiftIn);
                         }else{
                               tvIn.setText(Html.fromHtml(shiftIn));
                         }
                         
                   }else if(!report.extraTwo.equalsIgnoreCase("null") && !report.extraTwo.isEmpty()){
                               tvIn.setText(naLabel);
                         }else{
                               if(report.remarkThree.equalsIgnoreCase(prefs.getString("company_workday", ""))){
                                     tvIn.setText(naLabel);
                               }else{
                                     llAttnIn.setVisibility(View.INVISIBLE);
                               }
                         }
                   
                   // The out column mirrors the in column with extraTwo, clockOutOverwrite,
                   // clockOutShort and remarkTwoValue.
                   llAttnOut.setVisibility(View.VISIBLE);
                         if(!report.extraTwo.equalsIgnoreCase("null") && !report.extraTwo.isEmpty()){
                               timeParts = timeHelper.formatTime(report.extraTwo, "HH:mm", false);
                               String shiftOut = timeParts[0];
                                      if(!timeParts[1].isEmpty()){
                                            shiftOut += " " + timeParts[1];
                                      }
                                      
                               if(report.clockOutOverwrite > 0 && report.clockOutShort > 0){
                            	   shiftOut = styleTimeValue(shiftOut, bothMode);
                               }else if(report.clockOutOverwrite > 0){
                            	   shiftOut = styleTimeValue(shiftOut, overwriteMode);
                               }else if(report.clockOutShort > 0){
                            	   shiftOut = styleTimeValue(shiftOut, shortMode);
                               }
                               
                               if(report.remarkTwoValue>0){
                                     setHighlightedText(tvOut, shiftOut);
                               }else{
                                     tvOut.setText(Html.fromHtml(shiftOut));
                               }
                               
                         }else if(!report.extraOne.equalsIgnoreCase("null") && !report.extraOne.isEmpty()){
                                     tvOut.setText(naLabel);
                               }else{
                                     if(report.remarkThree.equalsIgnoreCase(prefs.getString("company_workday", ""))){
                                           tvOut.setText(naLabel);
                                     }else{
                                           llAttnOut.setVisibility(View.INVISIBLE);
                                     }
                               }
             }
           
            if(expandedGroup == groupPosition){
	            Drawable expand = ivArrow.getDrawable();
	            Drawable collapse;
	            if (android.os.Build.VERSION.SDK_INT >= 21) {
	            	collapse = ivArrow.getContext().getDrawable(R.drawable.icn_expand);
		            if(expand.getConstantState().equals(collapse.getConstantState())){
	
	            	}
	            }else{
	            	expand = ivArrow.getDrawable();
	            	collapse = context.getResources().getDrawable(R.drawable.icn_collapse);
		            if(expand.getConstantState()==collapse.getConstantState()){
	
	            	}
	            }
	            
	            // Only the group last passed to setExpandedGroup can show the collapse icon, and
	            // only while isExpanded is true; every other header gets the expand icon.
	            if(isExpanded){
	            	ivArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_collapse));
	            }else {
	            	ivArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_expand));
	            }
            }else{
            	ivArrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icn_expand));
            }
	        
	   }else{
		   // Unapproved records show only day and date; the punches are removed and the arrow is
		   // INVISIBLE because there is no child row to open.
		   ivDayType.setVisibility(View.INVISIBLE);
           tvDay.setText(report.remarkOne);
           tvDate.setText(report.remarkTwo);
           llAttnIn.setVisibility(View.GONE);
           llAttnOut.setVisibility(View.GONE);
           ivArrow.setVisibility(View.INVISIBLE);
	   }
	        
	    // The first row has no divider above it; every later row shows one.
	    if(groupPosition == 0){
	    	vAttnDivider.setVisibility(View.GONE);
	    }else{
	    	vAttnDivider.setVisibility(View.VISIBLE);
	    }

        return convertView;
    }
    
    @Override
    public boolean hasStableIds() {
        // IDs are positions, which point at a different record once the list changes.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    private void loadLabels(){
		// Re-reads both preference stores; language defaults to "en", and each label falls back to
		// its string resource when no translation is stored.
		prefs = context.getSharedPreferences("MobileTimeTec", 0);
		languagePrefs = context.getSharedPreferences("MobileTimetec_Language", 0);
		
    	language = prefs.getString("language", "en");
		workHoursLabel = languagePrefs.getString("workhours", context.getResources().getString(R.string.workhours));
		otHoursLabel = languagePrefs.getString("othours", context.getResources().getString(R.string.othours));
		shortHoursLabel = languagePrefs.getString("shorthours", context.getResources().getString(R.string.shorthours));
		diffOtHoursLabel = languagePrefs.getString("diffothours", context.getResources().getString(R.string.diffothours));
		naLabel = languagePrefs.getString("na", context.getResources().getString(R.string.na));
	}
    
    // Right-to-left languages get the range reversed with the colon at the end
    private String buildRangeText(String timeIn, String timeOut) {
        // Example: in "08:00" and out "17:00" give ": 08:00 - 17:00", or "17:00 - 08:00 :" for
        // ar/fa; the offsets in applyHighlightSpans depend on this exact layout.
        return  (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) ? 
        		timeOut + " - " + timeIn + " :" : ": " + timeIn + " - " + timeOut;
    }
    
    private void setHighlightedText(TextView tv, String text) {
        // Parsing the HTML first keeps the red and bold markup, and the span then covers every
        // rendered character.
        Spannable spannable = new SpannableStringBuilder(Html.fromHtml(text));
        spannable.setSpan(new HighlightSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannable);
    }
    
    private void applyHighlightSpans(TextView view, String timeIn, String timeOut, String range) {
        // Offsets are indices into the text after Html.fromHtml, so tags added by styleTimeValue
        // don't count. Each time is taken to be 8 characters when the "time" preference is "false"
        // and 5 otherwise.
        String rangeText = buildRangeText(timeIn, timeOut);
        Spannable spannable = new SpannableStringBuilder(Html.fromHtml(rangeText));

        // Mirrored text is out + " - " + in + " :": the out-time fills 0 to 8 (or 0 to 5), the
        // in-time starts at 11 (8 + 3) or 8 (5 + 3) and ends at length - 1, which leaves the
        // closing colon uncoloured.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            if (range.equalsIgnoreCase(frontMode)) {
                if (!timeOut.isEmpty() && !timeIn.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 11, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 8, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (timeOut.isEmpty() && !timeIn.isEmpty()) {
                    spannable.setSpan(new HighlightSpan(), 2, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (range.equalsIgnoreCase(backMode)) {
                if (!timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else { // front & back
                // When both sides are wanted but only one time exists, only that side is coloured;
                // with both present, two separate spans are added.
                if (timeIn.isEmpty() && !timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (timeOut.isEmpty() && !timeIn.isEmpty()) {
                    spannable.setSpan(new HighlightSpan(), 2, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (!timeIn.isEmpty() && !timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 11, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new HighlightSpan(), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 8, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new HighlightSpan(), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        } else {
            // Left-to-right text is ": " + in + " - " + out, so the in-time fills 2 to 10, or 2 to
            // 7 for 5-character times.
            if (range.equalsIgnoreCase(frontMode)) {
                if (!timeIn.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (range.equalsIgnoreCase(backMode)) {
                // The out-time starts after ": ", the in-time and " - ": 2 + 8 + 3 = 13, or 2 + 5
                // + 3 = 10, and runs to the end.
                if (!timeIn.isEmpty() && !timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (timeIn.isEmpty() && !timeOut.isEmpty()) {
                    // With an empty in-time, Html.fromHtml folds the double space into one, so the
                    // rendered text begins ": - " and the out-time starts at 4 whichever time
                    // format is set.
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else { // front & back
                // Each combination of present times is handled on its own, so a missing side never
                // gets a span.
                if (!timeIn.isEmpty() && timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else if (!timeOut.isEmpty() && timeIn.isEmpty()) {
                    spannable.setSpan(new HighlightSpan(), 4, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (!timeIn.isEmpty() && !timeOut.isEmpty()) {
                    if (prefs.getString("time", "false").equalsIgnoreCase("false")) {
                        spannable.setSpan(new HighlightSpan(), 2, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new HighlightSpan(), 13, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        spannable.setSpan(new HighlightSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new HighlightSpan(), 10, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        view.setText(spannable);
    }

    
    /**
     * A ClickableSpan used only for colour: onClick does nothing, and as an inner class it reads
     * the adapter's context for the yellow colour resource.
     */
    public class HighlightSpan extends ClickableSpan {
		
		@Override
		public void onClick(View v) {
					
		}
		
	    @Override
	    public void updateDrawState(TextPaint ds) {
	        // The superclass drawing runs first, then the underline it adds is turned off and the
	        // colour replaced.
	        super.updateDrawState(ds);
	        ds.setUnderlineText(false);// set to false to remove underline
	        ds.setColor(context.getResources().getColor(R.color.text_yellow));
	    }
	    
    }
    
    /**
     * Example: "08:00" in shortMode gives "<font color='red'>08:00</font>", in overwriteMode
     * "<b>08:00</b>", and in bothMode or any other mode red bold. An empty value stays empty, so
     * later emptiness checks on it still work.
     */
    private String styleTimeValue(String timeVar, String mode) {
    	return timeVar.isEmpty() ? "" :
    		mode.equalsIgnoreCase(shortMode) ? "<font color='red'>" + timeVar + "</font>" :
    		mode.equalsIgnoreCase(overwriteMode) ? "<b>" + timeVar + "</b>" :
    		"<font color='red'><b>" + timeVar + "</b></font>";
    }
}
