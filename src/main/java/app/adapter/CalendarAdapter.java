/*
 * Turns a list of roster days into the cells of a month grid for an Android GridView, then draws
 * each cell. setRosters sorts each roster entry into per-day status lists and calls buildMonth.
 * buildMonth fills cells with seven weekday headers, trailing days of the previous month, one
 * string per day of the month and leading days of the next month. Each cell is a dash-separated
 * string. getView and isEnabled split that string again to pick text, tint, background drawable
 * and click state. The day lists, weekend lists and cells are shared state, rebuilt on every
 * setRosters call.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.object.RosterDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Each cell string has the form day-STATUS-MonthName-year, optionally followed by -offdutyuser and
 * -loading. Header cells take the form label-DAYSOFWEEK-SUN-* or label-DAYSOFWEEK-*-*, so index 2
 * carries the Sunday marker instead of a month name.
 */
public class CalendarAdapter extends BaseAdapter {
    private TextView dateView;
    private ProgressBar progressBar;
    /**
     * Holds the encoded cell strings in grid order, header row first. Positions passed to getItem,
     * getView and isEnabled index straight into it.
     */
    private ArrayList<String> cells;
    private Context context;
    /**
     * A 1-based month number: buildMonth and collectWeekends subtract one before using it as a
     * Calendar month or as an index into monthNames and daysPerMonth.
     */
    private final int month;
    private final int year;
    /**
     * Indexed by a 0-based month. The chosen name becomes the third dash-separated part of every
     * day cell and of the view tag.
     */
    private final String[] monthNames = {"January", "February", "March",
            "April", "May", "June", "July", "August", "September", "October",
            "November", "December"};
    /**
     * Lengths for a common year, indexed by 0-based month. getDaysInMonth replaces February's 28
     * with 29 in leap years.
     */
    private final int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31,
            30, 31};
    /**
     * A week-start code, not a Calendar constant. It picks the header ordering in buildMonth and
     * is also used there as the day of month whose weekday sets the leading blank count.
     */
    private final int firstDayOfWeek;

    private int daysInMonth;
    /**
     * Days of the displayed month, numbered from 1, that fall on Saturday or Sunday.
     * collectWeekends adds to this list and isWeekend reads it.
     */
    private List<Integer> weekendDays;
    private int holidayStrokeColor;
    private int leaveStrokeColor;
    private int restdayStrokeColor;
    private int offdayStrokeColor;
    private int todayStrokeColor;
    private int defaultStrokeColor;
    /**
     * Compared case-insensitively against the day-number text of each cell, so a value such as
     * "12" highlights the 12th. The empty default matches no day cell.
     */
    private String selectedDate = "";
    /**
     * Set from the stored language preference when the header row is built. When set, the header
     * uses Chinese weekday characters instead of single letters.
     */
    private boolean isChinese = false;
    /**
     * Entry i describes day i + 1 of the displayed month. setRosters relies on this
     * position-to-day mapping.
     */
    private List<RosterDay> rosters = new ArrayList<>();

    /**
     * Days of the displayed month that are Sundays. applyCellStyle uses it to paint those numbers
     * red unless a status style overrides the colour.
     */
    private ArrayList<Integer> sundays;

    /**
     * Day-number lists, numbered from 1, that are rebuilt by setRosters. buildMonth checks them in
     * a fixed priority order to pick each day's status.
     */
    private ArrayList<Integer> todayDays;
    private ArrayList<Integer> holidayDays;
    private ArrayList<Integer> leaveDays;
    private ArrayList<Integer> restDays;
    private ArrayList<Integer> offDays;
    private ArrayList<Integer> noteDays;
    private ArrayList<Integer> offDutyDays;
    private ArrayList<Integer> loadingDays;
    /**
     * The app's "MobileTimeTec" preferences, read for the "language" key when the header row is
     * built.
     */
    private SharedPreferences preferences;

    /**
     * Only fields are set here. The whole grid is built by the closing setRosters call, so cells
     * is ready as soon as the constructor returns.
     */
    public CalendarAdapter(Context context, int month, int year,
                           ArrayList<RosterDay> rosters, int firstDayOfWeek, boolean enableWeek) {
        weekendDays = new ArrayList<>();
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences("MobileTimeTec", 0);
        cells = new ArrayList<String>();
        this.month = month;
        this.year = year;
        this.firstDayOfWeek = firstDayOfWeek;

        // This must run last: buildMonth reads month, year, firstDayOfWeek, preferences and cells,
        // and all of them are assigned above.
        setRosters(rosters);
    }

    // Check is it weekend
    private boolean isWeekend(int day) {
        // A linear scan over at most about ten weekend entries. A plain contains check would do
        // the same.
        for (Integer weekendDay : weekendDays) {
            if (weekendDay == day) {
                return true;
            }
        }
        return false;
    }

    /**
     * The returned suffix adds an extra dash-separated part. getView looks for the word "loading"
     * anywhere in the split cell and shows the progress bar instead of the date.
     */
    private String getLoadingTag(int day) {
        if (loadingDays.contains(day))
            return "-loading";
        else
            return "";
    }

    // Get month name based on month index
    private String getMonthName(int index) {
        // The index is 0-based; 12 or more throws ArrayIndexOutOfBoundsException.
        return monthNames[index];
    }

    // Get how many days in a month
    private int getDaysInMonth(int month) {
        // The parameter is a 0-based month. The leap-year test always uses the year field, even
        // when buildMonth asks about a neighbouring month in another year.
        int result = 0;
        // For February, the leap test decides: for example, 2024 gives 29 and 2023 gives 28. Every
        // other month reads the table directly.
        if (month == 1) {
            GregorianCalendar cal = new GregorianCalendar();
            if (cal.isLeapYear(year))
                result = 29;
            else
                result = daysPerMonth[month];
        } else
            result = daysPerMonth[month];
        return result;
    }

    /**
     * Adds the -offdutyuser part. getView turns it into the isOffDuty argument of applyCellStyle.
     */
    private String getOffDutyTag(int day) {
        if (offDutyDays.contains(day))
            return "-offdutyuser";
        else
            return "";
    }

    /**
     * monthIndex is 1-based. The cells are appended in this order: header row, previous-month
     * fillers, one cell per day, next-month fillers. The caller must clear cells first, or a
     * second grid is appended after the first.
     */
    private void buildMonth(int monthIndex, int _year) {
        int prevYear = 0;
        int nextYear = 0;
        int nextMonth = 0;
        int prevMonth = 0;
        int prevDaysInMonth;

        // This has to come before collectWeekends, which loops up to daysInMonth.
        daysInMonth = getDaysInMonth(monthIndex - 1);

        // collectWeekends reads the month and year fields rather than these parameters. The two
        // only agree because setRosters passes those same fields in.
        collectWeekends();

        // The day of month is the first-day-of-week code, so its weekday
        // gives the number of leading blank cells
        GregorianCalendar calendar = new GregorianCalendar(_year,
                (monthIndex - 1), firstDayOfWeek);

        // For December, the next month wraps to January of the following year. For example,
        // monthIndex 12 in 2024 gives previous month index 10 (November 2024) and next month index
        // 0 (January 2025).
        if (monthIndex - 1 == 11) {
            prevMonth = monthIndex - 1 - 1;
            prevDaysInMonth = getDaysInMonth(prevMonth);
            prevYear = _year;
            nextYear = _year + 1;
            nextMonth = 0;
        } else if (monthIndex - 1 == 0) {
            // For January, the previous month wraps to December of the prior year. The next month
            // is index 1 (February) of the same year.
            prevMonth = 11;
            prevDaysInMonth = getDaysInMonth(11);
            prevYear = _year - 1;
            nextYear = _year;
            nextMonth = 2 - 1;
        } else {
            // For every other month, both neighbours lie in the same year. For example, monthIndex
            // 5 gives prevMonth 3 (April) and nextMonth 5 (June).
            prevMonth = monthIndex - 1 - 1;
            prevDaysInMonth = getDaysInMonth(prevMonth);
            prevYear = _year;
            nextYear = _year;
            nextMonth = monthIndex + 1 - 1;
        }

        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so firstDay is 0 to 6. That many
        // previous-month filler cells follow the header.
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // If no language is stored, the default is English headers. Only "cht" or "chs", matched
        // case-insensitively, switch to Chinese.
        String lang = preferences.getString("language", "en");
        if (lang.equalsIgnoreCase("cht") || lang.equalsIgnoreCase("chs")) {
            isChinese = true;
        }
        // Header row; codes: 0 Monday, 2 Saturday, 3 Friday, 4 Thursday,
        // 5 Wednesday, 6 Tuesday, anything else Sunday first
        switch (firstDayOfWeek) {
            // Saturday-first ordering. Sunday's header still carries the SUN marker, which getView
            // turns red.
            case 2:
                if (isChinese) {
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                } else {
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                }
                break;

            // Sunday-first ordering is used for code 1 and for every code not listed in this
            // switch.
            default:
                if (isChinese) {
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                } else {
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                }
                break;

            // Monday-first ordering puts Sunday, and its red SUN marker, in the last column.
            case 0:
                if (isChinese) {
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                } else {
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                }
                break;

            case 6:
                if (isChinese) {
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                } else {
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                }
                break;

            case 5:
                if (isChinese) {
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                } else {
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                }
                break;

            case 4:
                if (isChinese) {
                    cells.add("四-DAYSOFWEEK-*-*");
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                } else {
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                }
                break;

            case 3:
                if (isChinese) {
                    cells.add("五-DAYSOFWEEK-*-*");
                    cells.add("六-DAYSOFWEEK-*-*");
                    cells.add("日-DAYSOFWEEK-SUN-*");
                    cells.add("一-DAYSOFWEEK-*-*");
                    cells.add("二-DAYSOFWEEK-*-*");
                    cells.add("三-DAYSOFWEEK-*-*");
                    cells.add("四-DAYSOFWEEK-*-*");
                } else {
                    cells.add("F-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-*-*");
                    cells.add("S-DAYSOFWEEK-SUN-*");
                    cells.add("M-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                    cells.add("W-DAYSOFWEEK-*-*");
                    cells.add("T-DAYSOFWEEK-*-*");
                }
                break;
        }

        // Days that blank before current days based on first day of the week
        for (int i = 0; i < firstDay; i++) {
            // This counts back from the previous month's last day. For example, with 30 days and
            // firstDay 3, the fillers are 28, 29 and 30, each tagged EMPTY with the previous
            // month's name and year.
            cells.add(String.valueOf(prevDaysInMonth - firstDay + 1
                    + i)
                    + "-EMPTY"
                    + "-"
                    + getMonthName(prevMonth) + "-" + prevYear);
        }

        // Fill for dates
        for (int i = 1; i <= getDaysInMonth(monthIndex - 1); i++) {

            // Day i takes the first status that matches, in this order: today, holiday, leave,
            // rest day, off day, weekend, weekday. Membership in noteDays switches to the _HASNOTE
            // variant of that status. The off-duty and loading suffixes are added whatever the
            // status.
            if (todayDays.contains(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-TODAY_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-TODAY" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                }
            } else if (holidayDays.contains(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-HOLIDAY_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-HOLIDAY" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                }

            } else if (leaveDays.contains(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-LEAVETYPE_HASNOTE"
                            + "-" + getMonthName(monthIndex - 1) + "-"
                            + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-LEAVETYPE" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                }
            } else if (restDays.contains(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-RESTDAY_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-RESTDAY" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year
                            + getOffDutyTag(i) + getLoadingTag(i));
                }

            } else if (offDays.contains(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-OFFDAY_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-OFFDAY" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year
                            + getOffDutyTag(i) + getLoadingTag(i));
                }
            } else if (isWeekend(i)) {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-WEEKEND_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-WEEKEND" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                }
            } else {
                if (noteDays.contains(i)) {
                    cells.add(String.valueOf(i) + "-WEEKDAY_HASNOTE"
                            + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                } else {
                    cells.add(String.valueOf(i) + "-WEEKDAY" + "-"
                            + getMonthName(monthIndex - 1) + "-" + year + getOffDutyTag(i) + getLoadingTag(i));
                }
            }
        }

        // Remain blank fill after current days
        for (int i = 0; i < (cells.size() % 7); i++) {
            // The bound cells.size() % 7 is re-read after each add, so the loop stops once the
            // count reaches a multiple of 7. For example, a remainder of 3 adds days 1 to 4 of the
            // next month, and a remainder of 0 adds nothing. The count includes the seven header
            // cells.
            cells.add(String.valueOf(i + 1) + "-EMPTY"
                    + "-"
                    + getMonthName(nextMonth) + "-" + nextYear);
        }
    }

    /**
     * This walks day by day from the 1st of the month held in the month and year fields. It adds
     * Saturdays and Sundays to weekendDays and Sundays to sundays. sundays is replaced on each
     * call, while weekendDays is appended to.
     */
    private void collectWeekends() {
        sundays = new ArrayList<Integer>();
        // The month field is 1-based, while the GregorianCalendar constructor takes a 0-based
        // month.
        Calendar calendar = new GregorianCalendar(year, (month - 1), 1);
        // Adding one day of year at a time lets Calendar track the weekday. daysInMonth must
        // already be set for the displayed month.
        for (int j = 1; j <= daysInMonth; j++) {
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // Saturday and Sunday are always treated as the weekend here, whichever week-start
            // code is in use.
            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                weekendDays.add(j);
            }
            // This is not an else branch: a Sunday goes into both lists.
            if (dayOfWeek == Calendar.SUNDAY) {
                sundays.add(j);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * This replaces the roster data and rebuilds the whole grid. Views only change after the
     * caller notifies the GridView. The list's position i is taken as day i + 1, so the list is
     * expected to start at the 1st of the displayed month.
     */
    public void setRosters(List<RosterDay> last) {
        // The list is copied into the adapter's own list, so clearing or reusing the argument
        // later does not change the stored rosters.
        rosters.clear();
        rosters.addAll(last);

        // Fresh lists drop every status from the previous roster. Only today, holiday, rest day
        // and off day are filled from RosterDay below.
        todayDays = new ArrayList<Integer>();
        holidayDays = new ArrayList<Integer>();
        leaveDays = new ArrayList<Integer>();
        restDays = new ArrayList<Integer>();
        offDays = new ArrayList<Integer>();
        noteDays = new ArrayList<Integer>();
        offDutyDays = new ArrayList<Integer>();
        loadingDays = new ArrayList<Integer>();

        // Each day lands in at most one list, by priority: today, holiday, rest day, off day. For
        // example, a day flagged both today and holiday goes only into todayDays.
        for (int i = 0; i < rosters.size(); i++) {
            RosterDay rosterDay = rosters.get(i);
            // The list position, not a date field of RosterDay, becomes the day number.
            if (rosterDay.isToday) {
                todayDays.add(i + 1);
            } else if (rosterDay.isHoliday) {
                holidayDays.add(i + 1);
            } else if (rosterDay.isRestDay) {
                restDays.add(i + 1);
            } else if (rosterDay.isOffDay) {
                offDays.add(i + 1);
            }
        }

        // The day of month comes from the device clock, not from the displayed month and year.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        markToday(day);

        // Without this clear, buildMonth would append a second grid after the old cells.
        cells.clear();
        // These are the fields set in the constructor, so a single adapter always shows the same
        // month.
        buildMonth(month, year);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since cells are rebuilt as a whole and have no other
        // stable key.
        return position;
    }

    @Override
    public String getItem(int position) {
        // Returns the raw encoded cell string. Callers split it on dashes to get the day, status
        // and month.
        return cells.get(position);
    }

    @Override
    public int getCount() {
        // This includes the seven header cells and the filler cells of the neighbouring months,
        // and is always a multiple of 7.
        return cells.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may carry the previous cell's background and text colour. The background
        // is reset below, and applyCellStyle resets the text colour for non-empty cells.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.calendar_item, parent, false);
            // The background of the first inflated item is kept as a template. Each bind gets its
            // own copy through newDrawable, so roster drawables set on a recycled view do not leak
            // into other cells.
            if (defaultBackground == null && view.getBackground() != null)
                defaultBackground = view.getBackground().getConstantState();
        }

        // Get a date
        String cell = getItem(position);

        // These fields are overwritten on every bind and then used by applyCellStyle, so
        // applyCellStyle only acts on the view currently being bound.
        dateView = (TextView) view.findViewById(R.id.date);
        progressBar = (ProgressBar) view.findViewById(R.id.calendar_progressBar);
        // This resets to the layout's default background first. applyCellStyle leaves the
        // background untouched for unselected rest, off, weekday and weekend cells without a note.
        view.setBackgroundDrawable(defaultBackground != null ? defaultBackground.newDrawable() : null);

        // SRC_IN keeps the spinner's shape but replaces its colours with the app's primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.app_primary), PorterDuff.Mode.SRC_IN);

        // For a day cell this yields at least four parts, for example
        // "5-HOLIDAY-March-2024-loading" gives 5, HOLIDAY, March, 2024, loading. For a header cell
        // the third part is SUN or *.
        String[] splitCell = cell.split("-");

        currentParts = splitCell;

        // Index 1 holds the status, and it is read through currentParts below.
        String day = splitCell[0];
        String monthName = splitCell[2];
        String year = splitCell[3];

        // The colours are read fresh on each bind. applyCellStyle picks a drawable by comparing
        // its colorStroke argument with these fields, so two equal resource colours would fall to
        // the earlier branch there.
        holidayStrokeColor = context.getResources().getColor(
                R.color.roster_holiday_stroke);
        leaveStrokeColor = context.getResources().getColor(
                R.color.roster_leave_stroke);
        restdayStrokeColor = context.getResources().getColor(
                R.color.roster_restday_stroke);
        offdayStrokeColor = context.getResources().getColor(
                R.color.roster_offday_stroke);
        todayStrokeColor = context.getResources().getColor(
                R.color.roster_today_stroke);
        defaultStrokeColor = context.getResources().getColor(
                R.color.roster_default_stroke);

        dateView.setText(day);
        // The tag records day, month name and year, for example "5-March-2024". It lets code that
        // receives the view, such as a click handler, identify the date.
        dateView.setTag(day + "-" + monthName + "-" + year);

        // Filler cells from neighbouring months are drawn blank. They skip applyCellStyle, so they
        // keep the default background.
        if (currentParts[1].equals("EMPTY")) {
            dateView.setText("");
        } else if (currentParts[1].equals("HOLIDAY")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(holidayStrokeColor, day, view, false, true);
            else
                applyCellStyle(holidayStrokeColor, day, view, false, false);
        } else if (currentParts[1].equals("HOLIDAY_HASNOTE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(holidayStrokeColor, day, view, true, true);
            else
                applyCellStyle(holidayStrokeColor, day, view, true, false);
        } else if (currentParts[1].equals("LEAVETYPE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(leaveStrokeColor, day, view, false, true);
            else
                applyCellStyle(leaveStrokeColor, day, view, false, false);
        } else if (currentParts[1].equals("LEAVETYPE_HASNOTE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(leaveStrokeColor, day, view, true, true);
            else
                applyCellStyle(leaveStrokeColor, day, view, true, false);
        } else if (currentParts[1].equals("RESTDAY")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(restdayStrokeColor, day, view, false, true);
            else
                applyCellStyle(restdayStrokeColor, day, view, false, false);
        } else if (currentParts[1].equals("RESTDAY_HASNOTE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(restdayStrokeColor, day, view, true, true);
            else
                applyCellStyle(restdayStrokeColor, day, view, true, false);
        } else if (currentParts[1].equals("OFFDAY")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(offdayStrokeColor, day, view, false, true);
            else
                applyCellStyle(offdayStrokeColor, day, view, false, false);
        } else if (currentParts[1].equals("OFFDAY_HASNOTE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(offdayStrokeColor, day, view, true, true);
            else
                applyCellStyle(offdayStrokeColor, day, view, true, false);
        } else if (currentParts[1].equals("TODAY")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(todayStrokeColor, day, view, false, true);
            else
                applyCellStyle(todayStrokeColor, day, view, false, false);
        } else if (currentParts[1].equals("TODAY_HASNOTE")) {
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(todayStrokeColor, day, view, true, true);
            else
                applyCellStyle(todayStrokeColor, day, view, true, false);
        } else if (currentParts[1].equals("WEEKDAY_HASNOTE")
                || currentParts[1].equals("WEEKEND_HASNOTE")) {
            // Weekday and weekend cells that have a note share the default stroke. Only the
            // _HASNOTE suffix picks the note drawable for them.
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(defaultStrokeColor, day, view, true, true);
            else
                applyCellStyle(defaultStrokeColor, day, view, true, false);
        } else {
            // This covers WEEKDAY, WEEKEND and the DAYSOFWEEK header cells. For headers, day is a
            // letter or character, so the Sunday and selection checks in applyCellStyle match no
            // day number.
            if (Arrays.asList(currentParts).contains("offdutyuser"))
                applyCellStyle(defaultStrokeColor, day, view, false, true);
            else
                applyCellStyle(defaultStrokeColor, day, view, false, false);
        }

        // INVISIBLE rather than GONE keeps the date's space in the layout, so the spinner sits
        // where the number would be.
        if (Arrays.asList(currentParts).contains("loading")) {
            progressBar.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }

        // This runs after applyCellStyle, so the Sunday header label stays red even though
        // applyCellStyle first set the text grey.
        if (currentParts[2].equals("SUN"))
            dateView.setTextColor(Color.RED);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and filler cells cannot be clicked. Every cell with a status for the displayed
        // month can.
        String[] splitCell = getItem(position).split("-");

        if (splitCell[1].equals("EMPTY") || splitCell[1].equals("DAYSOFWEEK"))
            return false;
        else
            return true;
    }

    /**
     * This uses the dateView field set in getView, so it must be called only while that view is
     * being bound. The text colour starts grey, turns red for Sundays, and turns white for
     * holiday, leave and today styles. A matching selectedDate swaps each style for its _selected
     * drawable, and hasNote swaps for the _note variant.
     */
    public void applyCellStyle(int colorStroke, String day, View view,
                               boolean hasNote, boolean isOffDuty) {
        dateView.setTextColor(context.getResources().getColor(
                R.color.text_grey));

        // The day text is compared with each Sunday's number as a string. For example, "7" matches
        // when the 7th is a Sunday.
        if (sundays.size() > 0) {
            for (int i = 0; i < sundays.size(); i++) {
                Integer sun = sundays.get(i);
                if (sun.toString().equals(day))
                    dateView.setTextColor(Color.RED);
            }
        }

        // This is a text comparison with the cell's day number only, so the same number in another
        // month's grid would match too.
        if (selectedDate.equalsIgnoreCase(day)) {
            if (colorStroke == holidayStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_holiday_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_holiday_note_selected);
            } else if (colorStroke == leaveStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_leave_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_leave_note_selected);
            } else if (colorStroke == restdayStrokeColor) {
                // Rest and off days get the same default selected drawable and keep the grey or
                // red text set above.
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);
            } else if (colorStroke == offdayStrokeColor) {
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);
            } else if (colorStroke == todayStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_today_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_today_note_selected);
            } else {
                view.setBackgroundResource(R.drawable.roster_default_selected);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note_selected);
            }
        } else {
            // Holiday, leave and today set a coloured background with white text whether or not
            // the day is selected. The other styles only change the background when a note is
            // present.
            if (colorStroke == holidayStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_holiday);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_holiday_note);
            } else if (colorStroke == leaveStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_leave);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_leave_note);
            } else if (colorStroke == restdayStrokeColor) {
                // Rest and off days without a note keep the background reset in getView.
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note);
            } else if (colorStroke == offdayStrokeColor) {
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note);
            } else if (colorStroke == todayStrokeColor) {
                dateView.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.roster_today);
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_today_note);
            } else {
                if (hasNote)
                    view.setBackgroundResource(R.drawable.roster_default_note);
            }
        }
    }

    /**
     * The split parts of the cell bound most recently by getView.
     */
    private String[] currentParts;
    /**
     * Taken from the first inflated item's background and reused as a template on every bind. It
     * stays null if the layout has no background, in which case the background is cleared.
     */
    private Drawable.ConstantState defaultBackground;

    /**
     * Only stores the value. The grid shows the new selection once the GridView rebinds its views.
     */
    public void setSelectedDate(String dateFormatted) {
        selectedDate = dateFormatted;
    }

    private void markToday(int day) {
    }
}
