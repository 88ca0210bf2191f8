/*
 * Backs a seven-column month grid in which each cell is a dash-separated string that getView later
 * splits to choose text, background drawable and visibility. setRecords, which the constructor
 * calls, turns per-day records into lists of day numbers. It then clears the cell list and
 * rebuilds it through buildCells. buildCells adds seven weekday header cells, padding from the
 * previous month, one cell per day, and padding from the next month until the count is a multiple
 * of seven. getView decodes each string and styleCell draws it; they share the dateText field set
 * by getView and the sundays list filled by computeWeekendDays.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.RecordData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month, year and weekStart are final and fixed at construction; afterwards only the records,
 * through setRecords, and the selected date, through setSelectedDate, can change.
 */
public class RosterCalendarAdapter extends BaseAdapter {
    /**
     * Converts a 1-based month to a 0-based index for the arrays and Calendar, and a 0-based
     * record index to a 1-based day number.
     */
    private static final int DAY_OFFSET = 1;
    /**
     * English month names indexed 0 to 11; they become the third field of every day and padding
     * cell.
     */
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * February is stored as 28; getNumberOfDaysOfMonth substitutes 29 in leap years.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * month is 1-based (January is 1), since buildCells and computeWeekendDays subtract one before
     * indexing.
     */
    private final int month, year;
    /**
     * Chooses the weekday heading the first column in buildCells: 0 Monday, 1 or any unmatched
     * value Sunday, 2 Saturday, 3 Friday, 4 Thursday, 5 Wednesday, 6 Tuesday. buildCells also
     * passes it as the day of month used to count leading cells.
     */
    private final int weekStart;
    /**
     * Day numbers that fall on Saturday or Sunday, added by computeWeekendDays and read by
     * isWeekend.
     */
    private List<Integer> weekendDays = new ArrayList<>();
    /**
     * Header labels used when the language preference is cht or chs; by the switch's own comments,
     * indexes 0 to 5 are Monday to Saturday and index 6 is Sunday.
     */
    private String[] chineseWeekdays = new String[]{"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u65e5"};
    /**
     * Compared without case against the cell's day-number text in styleCell; the empty default
     * matches no day.
     */
    private String selectedDate = "";
    /**
     * When false, setRecords ignores each record's loading flag, so no cell gets the loading tag.
     */
    private boolean loadingEnabled = false;
    /**
     * Reloaded from colour resources on every getView call; styleCell tells the cell kind apart by
     * comparing against these values.
     */
    private int holidayColor, leaveColor, restdayColor, offdayColor, todayColor, defaultColor;
    // record to find color
    private ArrayList<Integer> todayDays, holidayDays, leaveDays, restDays, offDays, noteDays, offdutyDays, loadingDays, sundays;
    /**
     * Copy of the list last passed to setRecords; position i describes day i + 1 of the month.
     */
    private List<RecordData> records = new ArrayList<RecordData>();
    /**
     * Set in buildCells from the language preference and read there to choose the header labels.
     */
    private boolean chineseLanguage = false;
    /**
     * The split cell string that getView is currently drawing.
     */
    private String[] currentParts;
    /**
     * Views of the cell being drawn; getView assigns them before calling styleCell, which writes
     * to dateText, so styleCell depends on that order.
     */
    private TextView dateText;
    private ProgressBar progressBar;

    /**
     * Set at the start of buildCells and read by computeWeekendDays, which must run after it.
     */
    private int daysInMonth = 0;
    private Context context;
    /**
     * Encoded cells in grid order: day-TYPE-Month-Year with optional -offdutyuser and -loading
     * suffixes, or label-DAYSOFWEEK-SUN-* and label-DAYSOFWEEK-*-* for headers.
     */
    private ArrayList<String> items;
    /**
     * Preferences file MobileTimeTec, read for the language key in buildCells.
     */
    private SharedPreferences prefs;


    /**
     * Fields are assigned before setRecords because it uses loadingEnabled, month, year,
     * weekStart, prefs and items; the whole grid is built inside this constructor.
     */
    public RosterCalendarAdapter(Context context, int month, int year, ArrayList<RecordData> items, int weekStart, boolean loadingEnabled) {
        super();
        this.context = context;
        prefs = context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
        // Must exist before setRecords runs, because setRecords clears it.
        this.items = new ArrayList<String>();
        this.month = month;
        this.year = year;
        this.weekStart = weekStart;
        this.loadingEnabled = loadingEnabled;
        setRecords(items);
    }

    /**
     * Linear scan of weekendDays; the Integer is unboxed for ==, so entries match by numeric
     * value.
     */
    private boolean isWeekend(int day){
        for (int i = 0; i<weekendDays.size();i++){
            if (weekendDays.get(i) == day){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -loading only for days in loadingDays, so that after splitting getView finds a
     * separate loading field.
     */
    private String loadingTag(int day){
        String loadingTag = "";
        if (loadingDays.contains(day))
            loadingTag = "-loading";
        return loadingTag;
    }

    /**
     * i is a 0-based index; values outside 0 to 11 throw ArrayIndexOutOfBoundsException.
     */
    private String getMonthAsString(int i) {
        return months[i];
    }

    //determine how many days for every month
    private int getNumberOfDaysOfMonth(int i) {
        // The leap-year test uses the adapter's year field for any index; for example, index 1
        // gives 29 when year is 2024 and 28 when it is 2023.
        if (i == 1) { // leap year
            if (new GregorianCalendar().isLeapYear(year))
                return 29;
            else
                return daysOfMonth[i];
        }
        return daysOfMonth[i];
    }

    /**
     * Same pattern as loadingTag, appending -offdutyuser so getView can find the offdutyuser field
     * after splitting.
     */
    private String offdutyTag(int i){
        String tag = "";
        if (offdutyDays.contains(i))
            tag = "-offdutyuser";
        return tag;
    }

    /**
     * Appends to items without clearing it, so the caller clears first, as setRecords does; month
     * is 1-based.
     */
    private void buildCells(int month, int year) {
        // Must run before computeWeekendDays, which loops up to daysInMonth.
        daysInMonth = getNumberOfDaysOfMonth(month - DAY_OFFSET);

        // The day of month is weekStart rather than 1; GregorianCalendar is lenient by default, so
        // weekStart 0 resolves to the last day of the previous month.
        GregorianCalendar cal = new GregorianCalendar(year, month - DAY_OFFSET, weekStart);
        // Fills weekendDays and sundays after daysInMonth is known and before the day loop
        // consults them through isWeekend and styleCell.
        computeWeekendDays();
        int prevMonth, nextMonth, prevYear, nextYear;

        // prevMonth and nextMonth are 0-based indexes for padding labels and the previous month's
        // length; December and January wrap the year. For month 12 of 2024, the previous month is
        // index 10 in 2024 and the next is index 0 in 2025.
        if (month - DAY_OFFSET == 11) { // december month
            prevMonth = month - DAY_OFFSET - DAY_OFFSET;
            prevYear = year;
            nextMonth = 0;
            nextYear = year + DAY_OFFSET;
        } else if (month - DAY_OFFSET == 0) {
            prevMonth = 11;
            prevYear = year - DAY_OFFSET;
            nextYear = year;
            nextMonth = 1;
        } else {
            // For month 5 (May), prevMonth is 3 (April) and nextMonth is 5 (June).
            prevMonth = month - DAY_OFFSET - DAY_OFFSET;
            prevYear = year;
            nextYear = year;
            nextMonth = month - DAY_OFFSET + 1;
        }

        // number of leading cells; the reference day is shifted by weekStart to match the header order
        // cal day of week  sun:1, mon:2, tue:3, wed:4, thu:5, fri:6, sat:7
        int firstDayOfMonth = cal.get(GregorianCalendar.DAY_OF_WEEK) - DAY_OFFSET;

        //set lang parameter
        String lang = prefs.getString("language", "en");
        // Either cht or chs, compared without case, selects chineseWeekdays; any other value,
        // including the default en, keeps single letters.
        if (lang.equalsIgnoreCase("cht") || lang.equalsIgnoreCase("chs")) {
            chineseLanguage = true;
        }

        // Adds exactly seven header cells, so the later padding that counts items modulo 7 is
        // governed by the date cells alone. Only the Sunday header carries SUN in its third field,
        // which getView uses to paint it red; the trailing * keeps four fields after splitting.
        switch(weekStart) {
            // Monday first.
            case 0:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                } else {
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                }
                break;
            // Sunday first; weekStart values without their own case fall through to here.
            case 1:
            default:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                } else {
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                }
                break;
            // Saturday first.
            case 2:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                } else {
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                }
                break;
            // Friday first.
            case 3:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                } else {
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                }
                break;
            // Thursday first.
            case 4:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                } else {
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                }
                break;
            // Wednesday first.
            case 5:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                } else {
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                }
                break;
            // Tuesday first.
            case 6:
                if (chineseLanguage) {
                    items.add(chineseWeekdays[1] + "-DAYSOFWEEK-*-*"); // Tue
                    items.add(chineseWeekdays[2] + "-DAYSOFWEEK-*-*"); // Wed
                    items.add(chineseWeekdays[3] + "-DAYSOFWEEK-*-*"); // Thu
                    items.add(chineseWeekdays[4] + "-DAYSOFWEEK-*-*"); // Fri
                    items.add(chineseWeekdays[5] + "-DAYSOFWEEK-*-*"); // Sat
                    items.add(chineseWeekdays[6] + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add(chineseWeekdays[0] + "-DAYSOFWEEK-*-*"); // Mon
                } else {
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Tue
                    items.add("W" + "-DAYSOFWEEK-*-*"); // Wed
                    items.add("T" + "-DAYSOFWEEK-*-*"); // Thu
                    items.add("F" + "-DAYSOFWEEK-*-*"); // Fri
                    items.add("S" + "-DAYSOFWEEK-*-*"); // Sat
                    items.add("S" + "-DAYSOFWEEK-SUN-*"); // Sun
                    items.add("M" + "-DAYSOFWEEK-*-*"); // Mon
                }
                break;
        }

        // fill the first row with the previous month's last days
        for (int i = 0; i < firstDayOfMonth; i++) {
            // Counts back from the previous month's last day. If that month has 30 days and
            // firstDayOfMonth is 3, the cells are 28, 29 and 30, each tagged EMPTY with that month
            // and year.
            items.add((getNumberOfDaysOfMonth(prevMonth) - firstDayOfMonth + DAY_OFFSET + i) + "-EMPTY-" + getMonthAsString(prevMonth) + "-" + prevYear);
        }

        // loop through month date, add to items
        for (int i = 1; i <= daysInMonth; i++) {
            // The checks run in order (today, leave, holiday, rest day, off day, weekend,
            // weekday), so a day in several lists takes the first. setRecords puts each day in at
            // most one of the first five lists, so the weekend test only matters for days in none
            // of them.
            if (todayDays.contains(i)) {
                if (noteDays.contains(i)) {
                    // For day 4 of September 2024 with a note, off-duty and loading, this builds
                    // 4-TODAY_HASNOTE-September-2024-offdutyuser-loading.
                    items.add(String.valueOf(i) + "-TODAY_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-TODAY-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else if (leaveDays.contains(i)) {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-LEAVETYPE_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-LEAVETYPE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else if (holidayDays.contains(i)) {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-HOLIDAY_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-HOLIDAY-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else if (restDays.contains(i)) {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-RESTDAY_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-RESTDAY-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else if (offDays.contains(i)) {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-OFFDAY_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-OFFDAY-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else if (isWeekend(i)) {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-WEEKEND_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-WEEKEND-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            } else {
                if (noteDays.contains(i)) {
                    items.add(String.valueOf(i) + "-WEEKDAY_HASNOTE-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                } else {
                    items.add(String.valueOf(i) + "-WEEKDAY-" + getMonthAsString(month - DAY_OFFSET) + "-" + year + offdutyTag(i) + loadingTag(i));
                }
            }

        }

        // fill empty data in the last week row
        for (int i = 0; i < items.size() % 7; i++) {
            // The loop bound is re-read after each add, which pads to the next multiple of seven.
            // With a remainder of 3, next-month cells 1 to 4 are added, and the loop stops because
            // 4 is not below the new remainder 0. A remainder of 0 adds nothing.
            items.add(String.valueOf(i + DAY_OFFSET) + "-EMPTY-" + getMonthAsString(nextMonth) + "-" + nextYear);
        }
    }

    /**
     * Walks the adapter's month from the 1st using Calendar numbering, where 1 is Sunday and 7 is
     * Saturday. It needs daysInMonth set first; it adds to weekendDays and replaces sundays with a
     * new list.
     */
    private void computeWeekendDays() {
        sundays = new ArrayList<>();
        Calendar cal = new GregorianCalendar(year, this.month - 1, 1);
        for (int i=1; i<=daysInMonth; i++) {
            int day = cal.get(Calendar.DAY_OF_WEEK);
            if (day == 7 || day == 1) {
                weekendDays.add(i);
            }
            if (day == 1) {
                sundays.add(i);
            }
            // Advancing the same calendar one day per step keeps its day of week in step with i.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
    }


    /**
     * Rebuilds the whole grid from the list. Each record's index gives its day number, so the list
     * is read in day order starting at day 1. This method does not call notifyDataSetChanged
     * itself.
     */
    public void setRecords(List<RecordData> recordList) {
        // Clearing before copying stops successive lists from accumulating; an empty list leaves
        // every category empty, so each day becomes a weekday or weekend cell.
        records.clear();
        records.addAll(recordList);

        // New lists on each call, so days from an earlier call do not carry over.
        todayDays = new ArrayList<>();
        holidayDays = new ArrayList<>();
        leaveDays = new ArrayList<>();
        restDays = new ArrayList<>();
        offDays = new ArrayList<>();
        noteDays = new ArrayList<>();
        offdutyDays = new ArrayList<>();
        loadingDays = new ArrayList<>();

        for (int i=0; i<records.size(); i++) {
            RecordData record = records.get(i);
            // Categories are exclusive and checked in priority order, so a record marked today is
            // not also counted as leave or holiday. Leave and holiday count when their strings are
            // non-empty; rest and off days count when their string equals True, ignoring case.
            if (record.isToday()) {
                todayDays.add(i+DAY_OFFSET);
            } else if (!record.getLeaveType().equalsIgnoreCase("")) {
                leaveDays.add(i+DAY_OFFSET);
            } else if (!record.getHolidayName().equalsIgnoreCase("")) {
                holidayDays.add(i+DAY_OFFSET);
            } else if (record.getRestDay().equalsIgnoreCase("True")) {
                restDays.add(i+DAY_OFFSET);
            } else if (record.getOffDay().equalsIgnoreCase("True")) {
                offDays.add(i+DAY_OFFSET);
            }

            // Note, off-duty and loading are independent of the category, so a leave day can also
            // carry a note and the loading tag.
            if (record.hasNote()) {
                noteDays.add(i + DAY_OFFSET);
            }

            if (record.offduty) {
                offdutyDays.add(i + DAY_OFFSET);
            }

            // loadingEnabled gates the loading tag; with it false, no cell shows the progress bar.
            if (loadingEnabled) {
                if (record.loading) {
                    loadingDays.add(i + DAY_OFFSET);
                }
            }
        }

        //find today date
        Calendar now = Calendar.getInstance();
        // This is the device's current day of month, whichever month the adapter shows.
        int day = now.get(Calendar.DAY_OF_MONTH);
        initToday(day);
        // Cleared just before buildCells, which only appends.
        items.clear();
        buildCells(month, year);
    }

    @Override
    public String getItem(int position) {
        // Returns the encoded string, not a RecordData; callers split it on dashes to read the
        // day, type, month and year.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Includes the seven header cells and the padding cells, so it is a multiple of seven.
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled view when one is given, and inflates calendar_item otherwise.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.calendar_item, parent, false);
        }

        // get a reference to the textview(date)
        dateText = (TextView) view.findViewById(R.id.date);
        progressBar = (ProgressBar) view.findViewById(R.id.calendar_progressBar);
        // Clears any drawable left by a recycled cell; rest day, off day and default cells without
        // notes rely on this blank background.
        view.setBackgroundResource(0);
        // Tints the spinner with app_primary; SRC_IN keeps the drawable's shape and replaces its
        // colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(context.getResources().getColor(R.color.app_primary), PorterDuff.Mode.SRC_IN);

        // example: 4-HOLIDAY-September-2014
        String curItem = getItem(position);
        // Splitting gives day, type, month and year, followed by optional offdutyuser and loading
        // fields in that order.
        String[] parts = curItem.split("-");
        currentParts = parts;
        String day = parts[0];
        String calmonth = parts[2];
        String calyear = parts[3];

        //get color resource
        holidayColor = context.getResources().getColor(R.color.roster_holiday_stroke);
        leaveColor = context.getResources().getColor(R.color.roster_leave_stroke);
        restdayColor = context.getResources().getColor(R.color.roster_restday_stroke);
        offdayColor = context.getResources().getColor(R.color.roster_offday_stroke);
        todayColor = context.getResources().getColor(R.color.roster_today_stroke);
        defaultColor = context.getResources().getColor(R.color.roster_default_stroke);

        // set day text and tag
        dateText.setText(day);
        // The tag keeps day, month name and year even on EMPTY cells, whose visible text is
        // cleared below.
        dateText.setTag(day + "-" + calmonth + "-" + calyear);

        // Padding cells skip styleCell and show no text.
        if (currentParts[1].equals("EMPTY")) {
            dateText.setText("");
        } else {
            // Each type maps to a colour value and a note flag for styleCell; the off-duty flag
            // comes from finding an offdutyuser field anywhere in the split.
            if(currentParts[1].equals("HOLIDAY")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(holidayColor, day, view, false, true);
                else
                    styleCell(holidayColor, day, view, false, false);

            } else if(currentParts[1].equals("HOLIDAY_HASNOTE")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(holidayColor, day, view, true, true);
                else
                    styleCell(holidayColor, day, view, true, false);

            } else if(currentParts[1].equals("LEAVETYPE")){
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(leaveColor, day, view, false, true);
                else
                    styleCell(leaveColor, day, view, false, false);

            } else if(currentParts[1].equals("LEAVETYPE_HASNOTE")){
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(leaveColor, day, view, true, true);
                else
                    styleCell(leaveColor, day, view, true, false);

            } else if(currentParts[1].equals("RESTDAY")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(restdayColor, day, view, false, true);
                else
                    styleCell(restdayColor, day, view, false, false);

            } else if(currentParts[1].equals("RESTDAY_HASNOTE")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(restdayColor, day, view, true, true);
                else
                    styleCell(restdayColor, day, view, true, false);

            } else if(currentParts[1].equals("OFFDAY")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(offdayColor, day, view, false, true);
                else
                    styleCell(offdayColor, day, view, false, false);

            } else if(currentParts[1].equals("OFFDAY_HASNOTE")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(offdayColor, day, view, true, true);
                else
                    styleCell(offdayColor, day, view, true, false);

            }else if(currentParts[1].equals("TODAY")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(todayColor, day, view, false, true);
                else
                    styleCell(todayColor, day, view, false, false);

            }else if(currentParts[1].equals("TODAY_HASNOTE")) {
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(todayColor, day, view, true, true);
                else
                    styleCell(todayColor, day, view, true, false);

            }else if(currentParts[1].equals("WEEKDAY_HASNOTE") || currentParts[1].equals("WEEKEND_HASNOTE")) {
                // Weekend and weekday cells share the default colour; only the note suffix changes
                // their drawable.
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(defaultColor, day, view, true, true);
                else
                    styleCell(defaultColor, day, view, true, false);


            }else {
                // Covers WEEKDAY, WEEKEND and the DAYSOFWEEK headers; headers reach styleCell with
                // their label as the day text, which matches no Sunday number.
                if (Arrays.asList(currentParts).contains("offdutyuser"))
                    styleCell(defaultColor, day, view, false, true);
                else
                    styleCell(defaultColor, day, view, false, false);

            }
        }

        // Checked after styling, so the spinner replaces the number on loading days of any type;
        // the else branch restores both views on recycled cells.
        if (Arrays.asList(currentParts).contains("loading")){
            progressBar.setVisibility(View.VISIBLE);
            dateText.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
        }

        // Only header cells carry SUN in the third field, since date cells hold a month name
        // there. This runs last, so it overrides the grey text set by styleCell.
        if (currentParts[2].equals("SUN")) {
            dateText.setTextColor(Color.RED);
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and padding cells return false and so are not clickable; every date cell,
        // whatever its type, returns true.
        String curItem = getItem(position);
        String[] parts = curItem.split("-");
        String type = parts[1];

        if (type.equals("EMPTY") || type.equals("DAYSOFWEEK") ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * pos is the day number as text, compared against sundays and selectedDate. Text starts grey,
     * turns red for a Sunday, and turns white on holiday, leave and today cells. Because the
     * branches compare int colour values, the first branch whose value matches decides.
     */
    public void styleCell(int whichcolor, String pos, View view, boolean hasnote, boolean offduty){
        dateText.setTextColor(context.getResources().getColor(R.color.text_grey));
        int i;
        // sundays holds Integers, so toString lets them match the text pos; a red Sunday can still
        // turn white below on holiday, leave or today cells.
        if (sundays.size() > 0) {
            for (i=0; i<sundays.size(); i++) {
                if (sundays.get(i).toString().equals(pos)) {
                    dateText.setTextColor(Color.RED);
                }
            }
        }

        // The selected day uses the _selected drawables, and the note variant replaces the plain
        // one when hasnote is set.
        if (selectedDate.equalsIgnoreCase(pos)){
            if (whichcolor == holidayColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_holiday_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_holiday_note_selected);

            } else if (whichcolor == leaveColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_leave_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_leave_note_selected);

            } else if (whichcolor == restdayColor) {
                // Rest days and off days use the default selected drawables and keep grey or red
                // text.
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);

            } else if (whichcolor == offdayColor) {
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);

            } else if (whichcolor == todayColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_today_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_today_note_selected);

            } else {
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);

            }

        } else{
            // Unselected rest days, off days and default cells set a background only when they
            // have a note; otherwise the blank background from getView stays.
            if (whichcolor == holidayColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_holiday);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_holiday_note);

            } else if (whichcolor == leaveColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_leave);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_leave_note);

            } else if (whichcolor == restdayColor) {
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note);

            } else if (whichcolor == offdayColor) {
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note);

            } else if (whichcolor == todayColor) {
                dateText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_today);
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_today_note);

            } else {
                if (hasnote)
                    view.setBackgroundResource(R.drawable.roster_default_note);

            }

        }

    }

    /**
     * Takes a day number as text, matched against pos in styleCell; it does not redraw, so the
     * grid changes only when getView next runs.
     */
    public void setSelectedDate(String selectedDateFromMain){
        selectedDate = selectedDateFromMain;
    }

    /**
     * Receives the current day of month from setRecords; it reads and sets no fields.
     */
    private void initToday(int today) {

    }

}
