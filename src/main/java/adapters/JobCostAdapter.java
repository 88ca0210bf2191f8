/*
 * Fills list rows with job cost entries. Each row shows the entry's values after applying per-row
 * overrides from a JSON array of edited fields. getView copies the entry and lays onto the copy
 * any JSON records that match the row position. It then fills the main views from the copy and the
 * bracketed original views from the entry, colouring values that differ and setting bold type by
 * the changed flags. It also keeps the first row time seen since the last setItems and marks later
 * times that fall earlier on the clock with the following day's date, using time and date formats
 * read from shared preferences on every bind.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.JobCostEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are keyed by position: getItemId returns the position and the JSON overrides match
 * Field_Row against it, so reordering the items changes which overrides land on which entry.
 */
public class JobCostAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Picks the Arabic row layout, but only when a row is inflated.
	 */
	private boolean arabic;
	private SharedPreferences prefs;
	private SharedPreferences langPrefs;
	/**
	 * The adapter's own list: setItems copies the caller's entries into it, so later additions or
	 * removals on the caller's list do not show until setItems is called again.
	 */
	private List<JobCostEntry> items = new ArrayList<JobCostEntry>();
	/**
	 * Holds the reference time for the next-day check; empty means none found yet. In 12-hour mode
	 * getView rewrites it to HH:mm:ss text after its first use.
	 */
	private String firstTime = "";
	/**
	 * Edit records, each an object with Field_Table, Field_Row, Field_Name and Field_Value. Only
	 * records whose table is jobcost are applied. getView reads its length for every row, so it
	 * must not be null.
	 */
	private JSONArray fieldValues;
	private boolean showDiffOt;
	/**
	 * Holds the source date reformatted for display, and is rewritten on every bind.
	 */
	private String date;
	/**
	 * Keeps the constructor's date text so every bind formats from the same input rather than from
	 * an earlier formatted result.
	 */
	private String sourceDate;
	
	/**
	 * The date is expected as yyyy-MM-dd; the same date applies to every row.
	 */
	public JobCostAdapter(Context context, boolean arabic, List<JobCostEntry> items, boolean showDiffOt, JSONArray fieldValues, String date) {
		this.context = context;
		this.arabic = arabic;
		this.showDiffOt = showDiffOt;
		this.fieldValues = fieldValues;
		this.date = date;
		this.sourceDate = date;
		
		setItems(items);
	}
	
	public void setItems(List<JobCostEntry> items) {
		this.items.clear();
		this.items.addAll(items);
		// Clearing the reference time here lets the next bound row choose it afresh for the new
		// data.
		this.firstTime = "";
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
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Preferences are read on each bind, so a changed time or date setting shows on the next
		// redraw without a new adapter.
		prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		langPrefs = context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		View rowView = null;
		
		// This holder is replaced by the one stored in the tag when a recycled view is supplied.
		ViewHolder holder = new ViewHolder();
		
		// A recycled row keeps the layout it was inflated with, and its views are found again
		// through the tag rather than by lookup.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (arabic) {
				rowView = inflater.inflate(R.layout.listitem_viewjobcost_ar, parent, false);
			} else {
				rowView = inflater.inflate(R.layout.listitem_viewjobcost, parent, false);
			}
			holder.llDiffOt	= (LinearLayout) rowView.findViewById(R.id.lljobcost_diffot);
			holder.tvStart	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_start);
			holder.tvEnd	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_end);
			holder.tvStartDate	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_start_date);
			holder.tvEndDate	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_end_date);
			holder.tvWorkCode	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_workcode);
			holder.tvWork	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_work);
			holder.tvOt	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_ot);
			holder.tvDiffOt	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_diffot);
			holder.tvStartOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_start_ori);
			holder.tvEndOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_end_ori);
			holder.tvWorkCodeOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_workcode_ori);
			holder.tvWorkOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_work_ori);
			holder.tvOtOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_ot_ori);
			holder.tvDiffOtOri	= (TextView) rowView.findViewById(R.id.tv_detail_jobcost_diffot_ori);
			rowView.setTag(holder);
		} else {
			// view already defined, retrieve view holder
			rowView = convertView;
	        holder = (ViewHolder) convertView.getTag();
		}
		
		// Every optional view is hidden first because a recycled row may still show the dates or
		// originals of its previous entry. The steps below reveal only what this entry needs.
		holder.tvStartDate.setVisibility(View.GONE);
		holder.tvEndDate.setVisibility(View.GONE);
		
		holder.tvStartOri.setVisibility(View.GONE);
		holder.tvEndOri.setVisibility(View.GONE);
		holder.tvWorkCodeOri.setVisibility(View.GONE);
		holder.tvWorkOri.setVisibility(View.GONE);
		holder.tvOtOri.setVisibility(View.GONE);
		holder.tvDiffOtOri.setVisibility(View.GONE);
		
		String timefrom = "";
		String timeto = "";
		
		JobCostEntry obj = (JobCostEntry) getItem(position);
		if (obj != null) {
			JobCostEntry copyObj;
			
			DateFormat format = new DateFormat();
			// Any value other than the text true selects 12-hour display, including a missing
			// setting.
			boolean time24 = prefs.getString("time", "").equals("true");
			
			// Original values go into the bracketed views. An empty time shows the localised N/A
			// text, which the language preferences can override. In 12-hour mode 13:05 parses as
			// HH:mm and shows as (01:05 PM) in an English locale.
			if (obj.timeIn.equalsIgnoreCase("")) {
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvStartOri.setText("(" + none + ")");
			} else if (!time24) {
				SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
				try {
					Date timeIn = sdf24.parse(obj.timeIn);
					SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
					timeIn = sdf24.parse(obj.timeIn);
					holder.tvStartOri.setText("(" + sdf12.format(timeIn) + ")");
				} catch (ParseException e) {
					e.getMessage();
				}
			} else {
				holder.tvStartOri.setText("(" + obj.timeIn + ")");
			}
			
			if (obj.timeOut.equalsIgnoreCase("")) {
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvEndOri.setText("(" + none + ")");
			} else if (!time24) {
				SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
				try {
					Date timeOut = sdf24.parse(obj.timeOut);
					SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
					timeOut = sdf24.parse(obj.timeOut);
					holder.tvEndOri.setText("(" + sdf12.format(timeOut) + ")");
				} catch (ParseException e) {
					e.getMessage();
				}
			} else {
				holder.tvEndOri.setText("(" + obj.timeOut + ")");
			}
			
			if (obj.workCode.equalsIgnoreCase("")) {
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvWorkCodeOri.setText("(" + none + ")");
			} else {
				holder.tvWorkCodeOri.setText("(" + obj.workCode + ")");
			}
			
			// Hour values use a dot separator: 7.30 shows as (7:30), and empty or 0 shows as
			// (00:00).
			if (obj.workHour.equalsIgnoreCase("") || obj.workHour.equalsIgnoreCase("0")) {
				holder.tvWorkOri.setText("(00:00)");
			} else {
				holder.tvWorkOri.setText("(" + obj.workHour.replace(".", ":") + ")");
			}
			
			if (obj.otHour.equalsIgnoreCase("") || obj.otHour.equalsIgnoreCase("0")) {
				holder.tvOtOri.setText("(00:00)");
			} else {
				holder.tvOtOri.setText("(" + obj.otHour.replace(".", ":") + ")");
			}
			
			if (obj.diffOtHour.equalsIgnoreCase("") || obj.diffOtHour.equalsIgnoreCase("0")) {
				holder.tvDiffOtOri.setText("(00:00)");
			} else {
				holder.tvDiffOtOri.setText("(" + obj.diffOtHour.replace(".", ":") + ")");
			}
			
			// The overrides go into this copy, so the list entry itself is never altered and stays
			// available for the comparisons that colour changed values.
			copyObj = new JobCostEntry();
			copyObj.timeIn = obj.timeIn;
			copyObj.timeOut = obj.timeOut;
			copyObj.workHour = obj.workHour;
			copyObj.otHour = obj.otHour;
			copyObj.diffOtHour = obj.diffOtHour;
			copyObj.workCode = obj.workCode;
			
			copyObj.timeInChanged = obj.timeInChanged;
			copyObj.timeOutChanged = obj.timeOutChanged;
			copyObj.workHourChanged = obj.workHourChanged;
			copyObj.otHourChanged = obj.otHourChanged;
			copyObj.diffOtHourChanged = obj.diffOtHourChanged;
			copyObj.workCodeChanged = obj.workCodeChanged;
			
			// Each jobcost record whose Field_Row equals this position replaces one field of the
			// copy, chosen by Field_Name ignoring case. If several records name the same field,
			// the last one wins. Names ending in _c set the changed flags instead of the values.
			for (int i = 0; i < fieldValues.length(); i++) {
				try {
					JSONObject val	= fieldValues.getJSONObject(i);
					if(val.getString("Field_Table").equalsIgnoreCase("jobcost")){
						if(val.getInt("Field_Row") == position){
							
							if(val.getString("Field_Name").equalsIgnoreCase("WorkHour")){
								copyObj.workHour	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("OTHour")){
								copyObj.otHour	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("DiffOTHour")){
								copyObj.diffOtHour	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("In")){
								copyObj.timeIn	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("Out")){
								copyObj.timeOut	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("WorkCode")){
								copyObj.workCode	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("WorkHour_c")){
								copyObj.workHourChanged	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("OTHour_c")){
								copyObj.otHourChanged	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("DiffOTHour_c")){
								copyObj.diffOtHourChanged	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("In_c")){
								copyObj.timeInChanged	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("Out_c")){
								copyObj.timeOutChanged	= val.getString("Field_Value");
							}
							
							if(val.getString("Field_Name").equalsIgnoreCase("WorkCode_c")){
								copyObj.workCodeChanged	= val.getString("Field_Value");
							}
						}
					}
				} catch (JSONException e) {
					// A record missing a key throws here and its remaining name checks are
					// skipped; the loop carries on with the next record.
					e.getLocalizedMessage();
				}
			}
			
			if (showDiffOt) {
				// This is set on every bind because a recycled row carries the visibility its
				// previous entry left.
				holder.llDiffOt.setVisibility(View.VISIBLE);
			} else {
				holder.llDiffOt.setVisibility(View.GONE);
			}
			
			/** Start Time */
			if (copyObj.timeIn.equalsIgnoreCase("")) {
				// The main start view uses the overridden value with the same N/A and 12-hour
				// rules as its bracketed original, but without brackets.
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvStart.setText(none);
			} else if (!time24) {
				// In 12-hour mode the shown text becomes hh:mm a, which the next-day check below
				// parses back from the view.
				SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
				try {
					Date timeIn = sdf24.parse(copyObj.timeIn);
					SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
					timeIn = sdf24.parse(copyObj.timeIn);
					holder.tvStart.setText(sdf12.format(timeIn));
				} catch (ParseException e) {
					e.getMessage();
				}
			} else {
				holder.tvStart.setText(copyObj.timeIn);
			}
			
			/** End Time */
			if (copyObj.timeOut.equalsIgnoreCase("")) {
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvEnd.setText(none);
			} else if (!time24) {
				SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
				try {
					Date timeIn = sdf24.parse(copyObj.timeOut);
					SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
					timeIn = sdf24.parse(copyObj.timeOut);
					holder.tvEnd.setText(sdf12.format(timeIn));
				} catch (ParseException e) {
					e.getMessage();
				}
			} else {
				holder.tvEnd.setText(copyObj.timeOut);
			}
			
			/** Work Code */
			if (copyObj.workCode.equalsIgnoreCase("")) {
				String noneDefault = context.getResources().getString(R.string.na);
				String none = langPrefs.getString("na", noneDefault);
				holder.tvWorkCode.setText(none);
			} else {
				holder.tvWorkCode.setText(copyObj.workCode);
			}
			
			/** Work Hours */
			if (copyObj.workHour.equalsIgnoreCase("") || copyObj.workHour.equalsIgnoreCase("0")) {
				holder.tvWork.setText("00:00");
			} else {
				holder.tvWork.setText(copyObj.workHour.replace(".", ":"));
			}
			
			/** OT Hours */
			if (copyObj.otHour.equalsIgnoreCase("") || copyObj.otHour.equalsIgnoreCase("0")) {
				holder.tvOt.setText("00:00");
			} else {
				holder.tvOt.setText(copyObj.otHour.replace(".", ":"));
			}
			
			/** DiffOT Hours */
			if (copyObj.diffOtHour.equalsIgnoreCase("") || copyObj.diffOtHour.equalsIgnoreCase("0")) {
				holder.tvDiffOt.setText("00:00");
			} else {
				holder.tvDiffOt.setText(copyObj.diffOtHour.replace(".", ":"));
			}
			
			// changed fields are shown in bold
			if (copyObj.timeInChanged.equalsIgnoreCase("0")) {
				// Only the exact flag 0 means unchanged; any other value, including an empty
				// string, sets bold.
				holder.tvStart.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvStart.setTypeface(null, Typeface.BOLD);
			}
			if (copyObj.timeOutChanged.equalsIgnoreCase("0")) {
				holder.tvEnd.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvEnd.setTypeface(null, Typeface.BOLD);
			}
			if (copyObj.workCodeChanged.equalsIgnoreCase("0")) {
				holder.tvWorkCode.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvWorkCode.setTypeface(null, Typeface.BOLD);
			}
			if (copyObj.workHourChanged.equalsIgnoreCase("0")) {
				holder.tvWork.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvWork.setTypeface(null, Typeface.BOLD);
			}
			if (copyObj.otHourChanged.equalsIgnoreCase("0")) {
				holder.tvOt.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvOt.setTypeface(null, Typeface.BOLD);
			}
			if (copyObj.diffOtHourChanged.equalsIgnoreCase("0")) {
				holder.tvDiffOt.setTypeface(null, Typeface.NORMAL);
			} else {
				holder.tvDiffOt.setTypeface(null, Typeface.BOLD);
			}
			// Colour compares the override with the original, separately from the changed flags.
			// An equal value stays grey, and a different one turns orange and reveals its
			// bracketed original. The comparison ignores case, so a work code that differs only in
			// case counts as unchanged.
			if (copyObj.workHour.equalsIgnoreCase(obj.workHour)) {
				holder.tvWork.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				holder.tvWork.setTextColor(Color.parseColor("#f69517"));
				holder.tvWorkOri.setVisibility(View.VISIBLE);
			}
			
			if (copyObj.otHour.equalsIgnoreCase(obj.otHour)) {
				holder.tvOt.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				holder.tvOt.setTextColor(Color.parseColor("#f69517"));
				holder.tvOtOri.setVisibility(View.VISIBLE);
			}
			
			if (copyObj.diffOtHour.equalsIgnoreCase(obj.diffOtHour)) {
				holder.tvDiffOt.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				holder.tvDiffOt.setTextColor(Color.parseColor("#f69517"));
				holder.tvDiffOtOri.setVisibility(View.VISIBLE);
			}
			
			if (copyObj.timeIn.equalsIgnoreCase(obj.timeIn)) {
				holder.tvStart.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				holder.tvStartDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				// The start date takes the start time's colour so that a next-day date shown below
				// it matches.
				holder.tvStartDate.setTextColor(Color.parseColor("#f69517"));
				holder.tvStart.setTextColor(Color.parseColor("#f69517"));
				holder.tvStartOri.setVisibility(View.VISIBLE);
			}
			
			if (copyObj.timeOut.equalsIgnoreCase(obj.timeOut)) {
				holder.tvEndDate.setTextColor(context.getResources().getColor(R.color.text_grey_light));
				holder.tvEnd.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				holder.tvEndDate.setTextColor(Color.parseColor("#f69517"));
				holder.tvEnd.setTextColor(Color.parseColor("#f69517"));
				holder.tvEndOri.setVisibility(View.VISIBLE);
			}
			
			if (copyObj.workCode.equalsIgnoreCase(obj.workCode)) {
				holder.tvWorkCode.setTextColor(context.getResources().getColor(R.color.text_grey_light));
			} else {
				holder.tvWorkCode.setTextColor(Color.parseColor("#f69517"));
				holder.tvWorkCodeOri.setVisibility(View.VISIBLE);
			}
			
			// check first time
			timefrom = holder.tvStart.getText().toString();
			timeto = holder.tvEnd.getText().toString();
			// firstTime is a field, so it is set once per setItems, by the first row bound with a start or end
			// time. Every later row, on any call, measures against it. Rows with both times N/A
			// leave it empty.
			if (firstTime.equalsIgnoreCase("")) {
				// The reference is taken from the displayed text and compared with the localised
				// N/A string, so in 12-hour mode it arrives as hh:mm a.
				if (!timefrom.equalsIgnoreCase(langPrefs.getString("na", context.getResources().getString(R.string.na)))) {
					firstTime = timefrom;
				} else if (!timeto.equalsIgnoreCase(langPrefs.getString("na", context.getResources().getString(R.string.na)))) {
					firstTime = timeto;
				}
			}
			
			// date format based on settings; the formatted date is kept in the field
			String date = this.sourceDate;
			// Setting 0 gives MM/dd/yyyy, 1 gives dd/MM/yyyy, and any other value or a missing
			// setting gives yyyy/MM/dd.
			String df = prefs.getString("date", "0");

			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
			this.date = date;
			SimpleDateFormat dateObj;
			if(df.equalsIgnoreCase("0")){
				dateObj = new SimpleDateFormat("MM/dd/yyyy");
			}else if(df.equalsIgnoreCase("1")){
				dateObj = new SimpleDateFormat("dd/MM/yyyy");
			}else{
				dateObj = new SimpleDateFormat("yyyy/MM/dd");
			}
			
			try {
				// The source date is expected as yyyy-MM-dd. If it does not parse, the field keeps
				// the source text and that is what the rows show.
				this.date = dateObj.format(curFormater.parse(date));
			} catch (ParseException e) {
				e.getLocalizedMessage();
			}
			// Both date views always hold the formatted date, but they stay hidden unless the
			// check below finds a next-day time.
			holder.tvStartDate.setText(this.date);
			holder.tvEndDate.setText(this.date);
			
			// Next-day check: with a reference time, any shown start or end earlier on the clock
			// than the reference is treated as falling after midnight. With reference 22:00, a
			// start of 01:30 has hour 1, below 22, so its date shows the following day, while
			// 22:15 stays hidden on the same date.
			if (!firstTime.equals("")) {
				SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
				String first = "";
				int firstHour = 0;
				int firstMin = 0;
				// In 24-hour mode the reference is split on the colon directly. In 12-hour mode
				// 10:15 PM is parsed, rewritten as 22:15:00 and stored back in the field. On later
				// binds the 12-hour parse of that text throws and is ignored, and the split still
				// reads 22 and 15.
				if(time24){
					String[] ft = firstTime.split(":");
					firstHour = Integer.parseInt(ft[0].trim());
					firstMin = Integer.parseInt(ft[1].trim());
				}else{
					try {
						Date d = timeFormat.parse(firstTime);
						SimpleDateFormat _format = new SimpleDateFormat("HH:mm:ss");
						first = _format.format(d);
						firstTime = first;
					} catch (final ParseException e) {
						e.getMessage();
					}
					String[] ft = firstTime.split(":");
					firstHour = Integer.parseInt(ft[0].trim());
					firstMin = Integer.parseInt(ft[1].trim());
				}
				
				// The next date comes from the formatted date text, parsed back with the same
				// pattern that produced it, then moved one day by Calendar so month and year ends
				// roll over.
				String date2 = this.date;
				SimpleDateFormat dateParse;
				if(df.equalsIgnoreCase("0")){
					dateParse = new SimpleDateFormat("MM/dd/yyyy");
				}else if(df.equalsIgnoreCase("1")){
					dateParse = new SimpleDateFormat("dd/MM/yyyy");
				}else{
					dateParse = new SimpleDateFormat("yyyy/MM/dd");
				}
				
				Calendar calendar = Calendar.getInstance();
				try {
					calendar.setTime(dateParse.parse(date2));
				} catch (ParseException e) {
					e.getMessage();
				}
				calendar.add(Calendar.DATE, 1);
				String nextDate = dateParse.format(calendar.getTime());
				
				// This is the reference in its displayed form, so a row whose time matches it
				// exactly is skipped and keeps its date hidden. In 12-hour mode HH:mm parses the
				// leading part of 22:15:00, and the result is formatted as 10:15 PM.
				String newFt = firstTime;
				if(!time24){
					SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");
					SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
					try {
						Date theDate = sdf24.parse(firstTime);
						newFt = sdf12.format(theDate);
					} catch (final ParseException e) {
						e.getMessage();
					}
				}
				
				// The start is skipped when it shows N/A or equals the reference; otherwise its
				// hour and minute are read the same way as the reference's.
				if (!holder.tvStart.getText().toString().equalsIgnoreCase(langPrefs.getString("na", context.getResources().getString(R.string.na))) && !holder.tvStart.getText().toString().equals(newFt)) {
					String timeParse = holder.tvStart.getText().toString();
					
					int hour = 0;
					int min = 0;
					if(time24){
						String[] tT = timeParse.split(":");
						hour = Integer.parseInt(tT[0].trim());
						min = Integer.parseInt(tT[1].trim());
					}else{
						String tIn = timeParse;
						try {
							Date d = timeFormat.parse(tIn);
							SimpleDateFormat _format = new SimpleDateFormat("HH:mm:ss");
							tIn = _format.format(d);
						} catch (final ParseException e) {
							e.getMessage();
						}
						String[] tT = tIn.split(":");
						hour = Integer.parseInt(tT[0].trim());
						min = Integer.parseInt(tT[1].trim());
					}
					
					// The condition holds when the time is at or after the reference. Against
					// reference 22:30, a time of 22:00 fails on minutes and gets the next date,
					// while 23:05 passes on the hour and stays hidden.
					if (hour >= firstHour && !(hour == firstHour && min < firstMin)) {
						holder.tvStartDate.setText(this.date);
						holder.tvStartDate.setVisibility(View.GONE);
					} else {
						holder.tvStartDate.setText(nextDate);
						holder.tvStartDate.setVisibility(View.VISIBLE);
					}
				}
				
				// The end follows the same rule independently of the start. With reference 22:00,
				// a row from 23:00 to 01:00 keeps the start date hidden and shows the next date
				// under the end only.
				if (!holder.tvEnd.getText().toString().equalsIgnoreCase(langPrefs.getString("na", context.getResources().getString(R.string.na))) && !holder.tvEnd.getText().toString().equals(newFt)) {
					String timeParse = holder.tvEnd.getText().toString();
					
					int hour = 0;
					int min = 0;
					if(time24){
						String[] tT = timeParse.split(":");
						hour = Integer.parseInt(tT[0].trim());
						min = Integer.parseInt(tT[1].trim());
					}else{
						String tIn = timeParse;
						try {
							Date d = timeFormat.parse(tIn);
							SimpleDateFormat _format = new SimpleDateFormat("HH:mm:ss");
							tIn = _format.format(d);
						} catch (final ParseException e) {
							e.getMessage();
						}
						String[] tT = tIn.split(":");
						hour = Integer.parseInt(tT[0].trim());
						min = Integer.parseInt(tT[1].trim());
					}
					
					if (hour >= firstHour && !(hour == firstHour && min < firstMin)) {
						holder.tvEndDate.setText(this.date);
						holder.tvEndDate.setVisibility(View.GONE);
					} else {
						holder.tvEndDate.setText(nextDate);
						holder.tvEndDate.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		// For a null entry the row comes back with only the optional views hidden, and its other
		// text is left from any earlier entry.
		return rowView;
	}
	
	/**
	 * Caches a row's views in its tag so recycled rows skip the lookups. The Ori views hold the
	 * bracketed original values, revealed beside values that were changed.
	 */
	private class ViewHolder {
		private TextView tvStart;
		private TextView tvEnd;
		private TextView tvWorkCode;
		private TextView tvWork;
		private TextView tvOt;
		private TextView tvDiffOt;
		private TextView tvStartDate;
		private TextView tvEndDate;
		
		private TextView tvStartOri;
		private TextView tvEndOri;
		private TextView tvWorkCodeOri;
		private TextView tvWorkOri;
		private TextView tvOtOri;
		private TextView tvDiffOtOri;
		
		/**
		 * Holds the diff OT values, shown or hidden as a whole according to showDiffOt.
		 */
		private android.widget.LinearLayout llDiffOt;
	}
}
