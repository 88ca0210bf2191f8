/*
 * Formats dates and times for display, using day and month labels read from a language preference
 * store, with app string resources as the fallback. The parts are ordered by a date-order setting:
 * "0" puts the month first, "1" puts the day first, and any other value puts the year first. The
 * constructor reads every label and the language code once, so later preference edits only appear
 * in a new instance. Each instance method parses its input with a caller-given pattern and splits
 * the Date into weekday, day, month and year. It passes the names through localizeName and joins
 * the parts in the configured order. The two static methods convert between ISO yyyy-MM-dd and the
 * three numeric orders without reading any preferences.
 */
package com.pelvedor.timetecandroid.general;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.pelvedor.timetecandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocalizedDateFormatter {
	private final Context context;
	/**
	 * Label store, keyed by short names such as "sun" and "jan"; only read in loadStrings.
	 */
	private SharedPreferences languagePrefs;
	private SharedPreferences settingsPrefs;
	/**
	 * Language code from settings, defaulting to "en" and compared case-insensitively. It decides
	 * the Chinese day suffix, the English-only shortcut in getDayName and the result of
	 * getLanguageCode.
	 */
	private String language;
	private String sundayLabel;
	private String mondayLabel;
	private String amLabel;
	private String pmLabel;
	private String thursdayLabel;
	private String wednesdayLabel;
	private String saturdayLabel;
	private String januaryLabel;
	private String februaryLabel;
	private String marchLabel;
	private String mayLabel;
	private String julyLabel;
	private String septemberLabel;
	private String novemberLabel;
	private String tuesdayLabel;
	private String fridayLabel;
	private String aprilLabel;
	private String juneLabel;
	private String augustLabel;
	private String octoberLabel;
	private String decemberLabel;
	/**
	 * Set on each formatTime call to the pm label, the am label, or "" in 24-hour mode, then
	 * returned as the second array element.
	 */
	private String ampmLabel;
	/**
	 * Appended after the day-of-month number only when the language is "chs" or "cht".
	 */
	private String chDaySuffix;
	/**
	 * Scratch output shared by getDayName, getLongDate, formatIsoDate, getSlashDate and
	 * formatTime. Each resets it to "" before appending, so one call's value is overwritten by the
	 * next.
	 */
	private String result;
	/**
	 * Chosen by formatTime from the 24-hour setting and the seconds flag, then used on the same
	 * call.
	 */
	private String timeFormat;
	
	
	/**
	 * Constructor (initializes language settings)
	 * @param context  Application context
	 */
	public LocalizedDateFormatter(Context context) {
		this.context = context;
		// Must run before any formatting method, since they all read the labels, the language or
		// settingsPrefs, which stay null until this call.
		loadStrings();
	}
	
	
	/**
	 * Converts a localized date to ISO-8601
	 * @param dateStr       Localized date string
	 * @param spinnerValue  Selected spinner value
	 */
	public static String convertToIsoDate(String dateStr, String spinnerValue) {
		// Stays null whenever parsing fails or spinnerValue is null, because every exception is
		// caught below.
		String result = null;
		try {
			String pattern = "";
			// Example: "03/04/2024" with "0" is read as March 4 and gives "2024-03-04". With "1"
			// it is read as 3 April and gives "2024-04-03". Any other value, such as "2", expects
			// "2024/03/04".
			if(spinnerValue.equalsIgnoreCase("0")) pattern     = "MM/dd/yyyy";
			else if(spinnerValue.equalsIgnoreCase("1")) pattern = "dd/MM/yyyy";
			else pattern = "yyyy/MM/dd";
			SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
			// The output is pinned to English, so the ISO text does not follow the device locale.
			SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			result = outputFormat.format(inputFormat.parse(dateStr));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Converts an ISO-8601 date into a localized date string
	 * @param dateStr       ISO-8601 date string
	 * @param spinnerValue  Selected spinner value
	 */
	public static String convertFromIsoDate(String dateStr, String spinnerValue) {
		// Returns null when the ISO string cannot be parsed or spinnerValue is null. For example,
		// "2024-03-04" with "1" gives "04/03/2024".
		String result = null;
		try {
			String pattern = "";
			if(spinnerValue.equalsIgnoreCase("0")) pattern     = "MM/dd/yyyy";
			else if(spinnerValue.equalsIgnoreCase("1")) pattern = "dd/MM/yyyy";
			else pattern = "yyyy/MM/dd";
			SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			SimpleDateFormat outputFormat  = new SimpleDateFormat(pattern);
			result = outputFormat.format(inputFormat.parse(dateStr));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Loads localized strings based on the selected application language
	 */
	private void loadStrings() {
		// Mode 0 is the private mode. Labels come from the "MobileTimetec_Language" store, while
		// the "language", "date", "time" and "weekOn" settings come from "MobileTimeTec".
		languagePrefs = this.context.getSharedPreferences("MobileTimetec_Language", 0);
		settingsPrefs = this.context.getSharedPreferences("MobileTimeTec", 0);
		this.language = settingsPrefs.getString("language", "en");
		// Each label falls back to the resource string of the same name when its key is absent.
		// The am and pm labels below fall back to the literals "AM" and "PM" instead.
		this.sundayLabel = languagePrefs.getString("sun", context.getResources().getString(R.string.sun));
		this.mondayLabel = languagePrefs.getString("mon", context.getResources().getString(R.string.mon));
		this.tuesdayLabel = languagePrefs.getString("tue", context.getResources().getString(R.string.tue));
		this.wednesdayLabel = languagePrefs.getString("wed", context.getResources().getString(R.string.wed));
		this.thursdayLabel = languagePrefs.getString("thu", context.getResources().getString(R.string.thu));
		this.fridayLabel = languagePrefs.getString("fri", context.getResources().getString(R.string.fri));
		this.saturdayLabel = languagePrefs.getString("sat", context.getResources().getString(R.string.sat));
		this.januaryLabel = languagePrefs.getString("jan", context.getResources().getString(R.string.jan));
		this.februaryLabel = languagePrefs.getString("feb", context.getResources().getString(R.string.feb));
		this.marchLabel = languagePrefs.getString("mar", context.getResources().getString(R.string.mar));
		this.aprilLabel = languagePrefs.getString("apr", context.getResources().getString(R.string.apr));
		this.mayLabel = languagePrefs.getString("may", context.getResources().getString(R.string.may));
		this.juneLabel = languagePrefs.getString("jun", context.getResources().getString(R.string.jun));
		this.julyLabel = languagePrefs.getString("jul", context.getResources().getString(R.string.jul));
		this.augustLabel = languagePrefs.getString("aug", context.getResources().getString(R.string.aug));
		this.septemberLabel = languagePrefs.getString("sep", context.getResources().getString(R.string.sep));
		this.octoberLabel = languagePrefs.getString("oct", context.getResources().getString(R.string.oct));
		this.novemberLabel = languagePrefs.getString("nov", context.getResources().getString(R.string.nov));
		this.decemberLabel = languagePrefs.getString("dec", context.getResources().getString(R.string.dec));
		this.chDaySuffix = languagePrefs.getString("chday", context.getResources().getString(R.string.chday));
		this.amLabel = languagePrefs.getString("am", "AM");
		this.pmLabel = languagePrefs.getString("pm", "PM");
	}
	
	
	/**
	 * Converts a date object into a Calendar object
	 * @param date  Date object
	 */
	public Calendar toCalendar(Date date) {
		// Uses the device's default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}
	
	
	/**
	 * Localizes the day name of a date string
	 * @param date             Date string
	 * @param format           Date format (e.g. yyyy/MM/dd)
	 * @param getEnglishOnly   Set to true to keep the English name when the language is English
	 */
	public String getDayName(String date, String format, boolean getEnglishOnly) {this.result = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.US);
		Date calendarDate = null;
		try {
			calendarDate = inputFormat.parse(date);
		} catch (ParseException e1) {
			String error = e1.getLocalizedMessage();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarDate);
		// The weekday is written in US English because localizeName matches English names.
		SimpleDateFormat outputDayFormatter = new SimpleDateFormat("EEEE", Locale.US);
		String dayText = outputDayFormatter.format(calendarDate);
		// The English name is kept only when the flag is true and the language is "en". In every
		// other case, including "en" with the flag false, the name is mapped through localizeName
		// to the stored label.
		if(getEnglishOnly && this.language.equalsIgnoreCase("en")){
			this.result += dayText;
		} else {
			this.result += localizeName(String.valueOf(dayText));
		}
		return this.result;
	}
	
	
	/**
	 * Formats a date with localized day and month names in the user-selected order
	 * @param strDate         Input date
	 * @param pattern         Date pattern
	 * @param includeDayName  Include day name if required
	 */
	public String getLongDate(String strDate, String pattern, boolean includeDayName) {
		// Clears the shared buffer so that text from an earlier call is not prepended.
		this.result = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.US);
		Date calendarDate = null;
		try {
			calendarDate = inputFormat.parse(strDate);
		} catch (ParseException e1) {
			e1.getLocalizedMessage();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarDate);
		SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.US);
		String day = localizeName(String.valueOf(dayFormatter.format(calendarDate)));
		// "dd" keeps the leading zero, so the fifth of a month prints as "05".
		String dayOfMonth = String.valueOf(DateFormat.format("dd", cal));
		// For Chinese the suffix label follows the number, giving "05" plus chDaySuffix.
		if(this.language.equalsIgnoreCase("chs") || this.language.equalsIgnoreCase("cht")) dayOfMonth += chDaySuffix;
		SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM", Locale.US);
		// "MMMM" gives the full English month, such as "March", which localizeName turns into the
		// marchLabel text.
		String month = localizeName(String.valueOf(monthFormatter.format(calendarDate)));
		String year = String.valueOf(DateFormat.format("yyyy", cal));
		// This local shadows the android.text.format.DateFormat class for the rest of the method,
		// which is why every DateFormat.format call comes before it.
		String DateFormat = settingsPrefs.getString("date", "0");
		if(includeDayName){
			// Example: "2024/03/05" with "yyyy/MM/dd" and includeDayName true gives "<Tuesday
			// label>, <March label> 05, 2024" for "0" and "<Tuesday label>, 05 <March label>,
			// 2024" for "1". Any other setting gives "<Tuesday label>, 2024, <March label> 05".
			if(DateFormat.equalsIgnoreCase("0")){this.result += day+ ", " + month + " " + dayOfMonth + ", " + year;}
			else if(DateFormat.equalsIgnoreCase("1")){this.result += day + ", " + dayOfMonth + " " + month+ ", " + year;}
			else{this.result += day+ ", " + year + ", " + month + " " + dayOfMonth;}
		} else {
			// Same three orders with the weekday and its comma left off.
			if(DateFormat.equalsIgnoreCase("0")){this.result += month + " " + dayOfMonth + ", " + year;}
			else if(DateFormat.equalsIgnoreCase("1")){this.result += dayOfMonth + " " +month + ", " + year;}
			else{this.result += year+ ", " + month + " " + dayOfMonth;}
		}
		return this.result;
	}
	
	
	/**
	 * Formats a date string into the format yyyy-MM-dd
	 * @param strDate  Input date
	 * @param pattern  Date pattern
	 */
	public String formatIsoDate(String strDate, String pattern) {
		// Rebuilds the date as year-month-day from zero-padded parts, ignoring the date-order
		// setting. For example, "05/03/2024" with "dd/MM/yyyy" gives "2024-03-05".
		this.result = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.US);
		Date calendarDate = null;
		try {
			calendarDate = inputFormat.parse(strDate);
		} catch (ParseException e1) {
			String error = e1.getLocalizedMessage();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarDate);
		SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.US);
		String day = localizeName(String.valueOf(dayFormatter.format(calendarDate)));
		String dayOfMonth = String.valueOf(DateFormat.format("dd", cal));
		// "MM" keeps the numeric month two digits wide, where getLongDate uses the full name.
		SimpleDateFormat monthFormatter = new SimpleDateFormat("MM", Locale.US);
		String month = String.valueOf(monthFormatter.format(calendarDate));
		String year = String.valueOf(DateFormat.format("yyyy", cal));
		this.result += year + "-" + month + "-" + dayOfMonth;
		return this.result;
	}
	
	
	
	/**
	 * Formats a date with slashes in the user-selected order
	 * @param strDate         Input date
	 * @param pattern         Date pattern
	 * @param includeDayName  Include day name if required
	 */
	public String getSlashDate(String strDate, String pattern, boolean includeDayName) {
		// Same parsing as getLongDate, but the month stays numeric and the parts are joined with
		// slashes.
		this.result = "";
		SimpleDateFormat inputFormat = new SimpleDateFormat(pattern, Locale.US);
		Date calendarDate = null;
		try {
			calendarDate = inputFormat.parse(strDate);
		} catch (ParseException e1) {
			String error = e1.getLocalizedMessage();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarDate);
		SimpleDateFormat dayFormatter = new SimpleDateFormat("EEEE", Locale.US);
		String day = localizeName(String.valueOf(dayFormatter.format(calendarDate)));
		String dayOfMonth = String.valueOf(DateFormat.format("dd", cal));
		SimpleDateFormat monthFormatter = new SimpleDateFormat("MM", Locale.US);
		String month = String.valueOf(monthFormatter.format(calendarDate));
		String year = String.valueOf(DateFormat.format("yyyy", cal));
		// Shadows the DateFormat class here as well, so the DateFormat.format calls above must
		// stay before this line.
		String DateFormat = settingsPrefs.getString("date", "0");
		if(includeDayName){
			// Example: "2024-03-05" with "yyyy-MM-dd" gives "<Tuesday label>, 03/05/2024" for "0"
			// and "<Tuesday label>, 05/03/2024" for "1". Any other setting gives "<Tuesday label>,
			// 2024/03/05".
			if(DateFormat.equalsIgnoreCase("0")){this.result += day+ ", " + month + "/" + dayOfMonth + "/" + year;}
			else if(DateFormat.equalsIgnoreCase("1")){this.result += day + ", " + dayOfMonth + "/" + month+ "/" + year;}
			else{this.result += day+ ", " + year + "/" + month + "/" + dayOfMonth;}
		} else {
			// Without the day name, the same date gives "03/05/2024", "05/03/2024" or
			// "2024/03/05".
			if(DateFormat.equalsIgnoreCase("0")){this.result += month + "/" + dayOfMonth + "/" + year;}
			else if(DateFormat.equalsIgnoreCase("1")){this.result += dayOfMonth + "/" +month + "/" + year;}
			else{this.result += year+ "/" + month + "/" + dayOfMonth;}
		}
		return this.result;
	}
	
	
	/**
	 * Gets the week offset according to the user's week start setting
	 * @param type  (0=beginning of week, 1=end of week)
	 */
	public int getWeekStartIndex(int type) {
		// a is returned for type 0 and b for type 1. A non-numeric stored weekOn makes
		// Integer.parseInt throw before any case is tested.
		int a = 1;
		int b = 1;
		// weekOn counts from 0 (Sunday) to 6 (Saturday), as login stores it, so each case is the
		// day before the week's start. For example, weekOn "2" (Tuesday) gives 6 for type 0 and 3
		// for type 1. A number outside 1 to 7, such as 0 (Sunday), leaves both offsets at 1.
		switch (Integer.parseInt(settingsPrefs.getString("weekOn", "0"))) {
		// The Calendar constants run from SUNDAY = 1 to SATURDAY = 7, so the stored number is
		// matched against those values. For example, "5" matches THURSDAY and gives 3 for type 0
		// and 6 for type 1.
		case Calendar.SUNDAY:
			a = 0;
			b = 2;
			break;
		case Calendar.MONDAY:
			a = 6;
			b = 3;
			break;
		case Calendar.TUESDAY:
				a = 5;
				b = 4;
				break;
		case Calendar.WEDNESDAY:
				a = 4;
				b = 5;
				break;
		case Calendar.THURSDAY:
				a = 3;
				b = 6;
				break;
		case Calendar.FRIDAY:
				a = 2;
				b = 7;
				break;
		case Calendar.SATURDAY:
				a = 0;
				b = 2;
				break;
		}
		if (type == 0)
			return a;
		// Any type other than 0 or 1 returns 1, whatever the setting.
		if (type == 1)
			return b;
		return 1;
	}
	
	
	/**
	 * Gets the two-letter locale identifier for the current language
	 */
	public String getLanguageCode() {
		// Maps the app's stored language codes to two-letter locale codes. For example, "id" gives
		// "in", the code java.util.Locale has long used for Indonesian, while the app's "in" gives
		// "hi". "vn" gives "vi" and "jpn" gives "ja". Any unmatched code, including "en", gives
		// "en".
		if(language.equalsIgnoreCase("es")) return "es";
		else if(language.equalsIgnoreCase("id")) return "in";
		else if(language.equalsIgnoreCase("my")) return "ms";
		else if(language.equalsIgnoreCase("cht") || language.equalsIgnoreCase("chs")) return "zh";
		else if(language.equalsIgnoreCase("th")) return "th";
		else if(language.equalsIgnoreCase("ar")) return "ar";
		else if(language.equalsIgnoreCase("vn")) return "vi";
		else if(language.equalsIgnoreCase("de")) return "de";
		else if(language.equalsIgnoreCase("pt")) return "pt";
		else if(language.equalsIgnoreCase("in")) return "hi";
		else if(language.equalsIgnoreCase("jpn")) return "ja";
		else if(language.equalsIgnoreCase("trk")) return "tr";
		else if(language.equalsIgnoreCase("fr")) return "fr";
		else if(language.equalsIgnoreCase("it")) return "it";
		else if(language.equalsIgnoreCase("rus")) return "ru";
		else if(language.equalsIgnoreCase("fa")) return "fa";
		else if(language.equalsIgnoreCase("ben")) return "bn";
		else if(language.equalsIgnoreCase("bul")) return "bg";
		else if(language.equalsIgnoreCase("dut")) return "nl";
		else if(language.equalsIgnoreCase("kor")) return "ko";
		else if(language.equalsIgnoreCase("kur")) return "ku";
		else return "en";
	}
	
	
	/**
	 * Formatting a date from a Calendar object
	 * @param cal     Calendar object
	 * @param time    Time string
	 * @param ampm    AM/PM
	 */
	public String formatCalendarDate(Calendar cal, String time, String ampm) {
		Date calendarDate = new Date();
		// The Calendar's instant is copied into a Date so that SimpleDateFormat can write the
		// English weekday and month names.
		calendarDate.setTime(cal.getTimeInMillis());
		String day = localizeName(String.valueOf(new SimpleDateFormat("EEEE", Locale.US).format(calendarDate)));            //day of week
		String dayOfMonth = String.valueOf(DateFormat.format("dd", cal));            //the day of month
		// The Chinese day suffix is added the same way as in getLongDate.
		if(this.language.equalsIgnoreCase("chs")||this.language.equalsIgnoreCase("cht")) dayOfMonth += chDaySuffix;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("MMMM", Locale.US);
		String month = localizeName(String.valueOf(dateFormatter.format(calendarDate)));      //month of year
		String year = String.valueOf(DateFormat.format("yyyy", cal));
		// An empty ampm, as formatTime returns in 24-hour mode, adds no trailing space.
		if (!ampm.isEmpty()) time += " "+ampm;
		// This local shadows the DateFormat class, so the DateFormat.format calls above must stay
		// before it.
		String DateFormat = settingsPrefs.getString("date", "0");
		// Example: with setting "0", time "09:30" and ampm "AM", the result is "<Tuesday label>,
		// <March label> 05, 2024 \t09:30 AM". The space and tab separate the date from the time.
		if (DateFormat.equalsIgnoreCase("0")) return day + ", " + month + " " + dayOfMonth + ", " + year + " \t"+time;
		else if (DateFormat.equalsIgnoreCase("1")) return day + ", " + dayOfMonth + " " + month + ", " + year + " \t"+time;
		else return day + ", " + year + ", " + month +" " + dayOfMonth + " \t"+time;
	}
	
	
	/**
	 * Formats the time based on user settings (12- or 24-hour format)
	 * @param strTime     Time string
	 * @param pattern     Input pattern
	 * @param hasSeconds  Include seconds
	 */
	public String[] formatTime(String strTime, String pattern, boolean hasSeconds) {
		this.result = "";
		// Only the stored string "true" selects the 24-hour "kk" patterns. Any other value,
		// including the default "false", selects the 12-hour "hh" patterns.
		if(settingsPrefs.getString("time", "false").equalsIgnoreCase("true")) {  //24-hour format
			if(hasSeconds) this.timeFormat = "kk:mm:ss";
			else this.timeFormat = "kk:mm";
		} else {
			if(hasSeconds) this.timeFormat = "hh:mm:ss";
			else this.timeFormat = "hh:mm";
		}
		// Unlike the date methods, this parser uses the device's default locale.
		SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
		Date calendarDate = null;
		try {
			calendarDate = inputFormat.parse(strTime);
		} catch (ParseException e1) {
			String error = e1.getLocalizedMessage();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(calendarDate);
		// Example: "13:45:00" with "HH:mm:ss" and no seconds gives "01:45" in 12-hour mode and
		// "13:45" in 24-hour mode.
		this.result += DateFormat.format(timeFormat, calendarDate);
		if(settingsPrefs.getString("time", "false").equalsIgnoreCase("true")) {            //24-hour format
			this.ampmLabel = "";
		} else if(Integer.parseInt(String.valueOf(DateFormat.format("k", cal))) >= 12) {
			this.ampmLabel = pmLabel;
		} else {
			this.ampmLabel = amLabel;
		}
		// Index 0 holds the time text and index 1 holds the am/pm label or "". This lets a caller
		// pass the two separately into formatCalendarDate.
		return new String[] {this.result, this.ampmLabel};
	}
	
	
	/**
	 * Replaces a day or month name (or month number) with a localized string
	 * @param day  Day or month string
	 */
	public String localizeName(String day) {
		// Matches full English names and three-letter day abbreviations case-insensitively. Month
		// numbers 1 to 9 match with or without a leading zero, so "03" and "3" both give
		// marchLabel, while 10 to 12 match only as two digits. Days are tested before months.
		// Anything else returns "", which callers join in as a blank segment.
		if(day.equalsIgnoreCase("Sunday") || day.equalsIgnoreCase("Sun")) return sundayLabel;
		else if(day.equalsIgnoreCase("Monday") || day.equalsIgnoreCase("Mon")) return mondayLabel;
		else if(day.equalsIgnoreCase("Tuesday") || day.equalsIgnoreCase("Tue")) return tuesdayLabel;
		else if(day.equalsIgnoreCase("Wednesday") || day.equalsIgnoreCase("Wed")) return wednesdayLabel;
		else if(day.equalsIgnoreCase("Thursday") || day.equalsIgnoreCase("Thu")) return thursdayLabel;
		else if(day.equalsIgnoreCase("Friday") || day.equalsIgnoreCase("Fri")) return fridayLabel;
		else if(day.equalsIgnoreCase("Saturday") || day.equalsIgnoreCase("Sat")) return saturdayLabel;
		else if(day.equalsIgnoreCase("January") || day.equalsIgnoreCase("01") || day.equalsIgnoreCase("1")) return januaryLabel;
		else if(day.equalsIgnoreCase("February") || day.equalsIgnoreCase("02") || day.equalsIgnoreCase("2")) return februaryLabel;
		else if(day.equalsIgnoreCase("March") || day.equalsIgnoreCase("03") || day.equalsIgnoreCase("3")) return marchLabel;
		else if(day.equalsIgnoreCase("April") || day.equalsIgnoreCase("04") || day.equalsIgnoreCase("4")) return aprilLabel;
		else if(day.equalsIgnoreCase("May") || day.equalsIgnoreCase("05") || day.equalsIgnoreCase("5")) return mayLabel;
		else if(day.equalsIgnoreCase("June") || day.equalsIgnoreCase("06") || day.equalsIgnoreCase("6")) return juneLabel;
		else if(day.equalsIgnoreCase("July") || day.equalsIgnoreCase("07") || day.equalsIgnoreCase("7")) return julyLabel;
		else if(day.equalsIgnoreCase("August") || day.equalsIgnoreCase("08") || day.equalsIgnoreCase("8")) return augustLabel;
		else if(day.equalsIgnoreCase("September") || day.equalsIgnoreCase("09") || day.equalsIgnoreCase("9")) return septemberLabel;
		else if(day.equalsIgnoreCase("October") || day.equalsIgnoreCase("10")) return octoberLabel;
		else if(day.equalsIgnoreCase("November") || day.equalsIgnoreCase("11")) return novemberLabel;
		else if(day.equalsIgnoreCase("December") || day.equalsIgnoreCase("12")) return decemberLabel;
		else return "";
	}
	
	
	/**
	 * Converts a month number into the corresponding three-letter abbreviation
	 * @param month  Month number (1-12)
	 */
	public String getMonthAbbreviation(int month) {
		// Returns fixed English abbreviations rather than the localized labels. Numbers outside 1
		// to 12 fall to the default and give "".
		String result = "";
		switch (month) {
		case 1:
			result = "Jan";
			break;
		case 2:
			result = "Feb";
			break;
		case 3:
			result = "Mar";
			break;
		case 4:
			result = "Apr";
			break;
		case 5:
			result = "May";
			break;
		case 6:
			result = "Jun";
			break;
		case 7:
			result = "Jul";
			break;
		case 8:
			result = "Aug";
			break;
		case 9:
			result = "Sep";
			break;
		case 10:
			result = "Oct";
			break;
		case 11:
			result = "Nov";
			break;
		case 12:
			result = "Dec";
			break;
		default:
			break;
		}
		return result;
	}

	/** getSlashDate under the name some screens call it by. */
	public String formatDate(String strDate, String pattern, boolean includeDayName) {
		return getSlashDate(strDate, pattern, includeDayName);
	}

	/**
	 * Gives the same result as getSlashDate, with all three arguments passed through unchanged.
	 */
	public String formatCheckDate(String strDate, String pattern, boolean includeDayName) {
		return getSlashDate(strDate, pattern, includeDayName);
	}

	/** formatTime under the name some screens call it by. */
	public String[] formatTimeParts(String strTime, String pattern, boolean hasSeconds) {
		return formatTime(strTime, pattern, hasSeconds);
	}

	/** The three-letter month of a month number given as text ("03" gives "Mar"). */
	public String getMonthName(String month) {
		// trim lets text such as " 3" parse. Non-numeric text makes Integer.parseInt throw, and
		// "13" gives "".
		return getMonthAbbreviation(Integer.parseInt(month.trim()));
	}
}
