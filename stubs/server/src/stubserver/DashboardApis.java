/*
 * Dashboard APIs of the backend stand-in (see StubServer): the admin attendance overview and its
 * category and tardiness lists (DashboardV2/GetAdminDashboard), the personal dashboard
 * (DashboardV2/GetDashboardDetails), the working-location chart, user list and map points
 * (DashboardV2/GetWorkingLocationsChartData) and the division tree (AdminV2/getDivision).
 * Everything is computed from the store's users, divisions, shifts, leaves, holidays and
 * clockings: each staff member's day is put in one category from the shift, the leave and the
 * clockings of that day.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DashboardApis {

    /** The overview categories, in the order the pie draws them, and the list each one fills. */
    static final String[] CATEGORIES = {"OnTime", "Restday", "OnLeave", "Tardiness", "Absent", "ShiftYetToStart"};

    private final Store store;

    DashboardApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("dashboardv2/getadmindashboard", (req, raw) -> adminDashboard(req.getAsJsonObject()));
        apis.put("dashboardv2/getdashboarddetails", (req, raw) -> dashboardDetails(req.getAsJsonObject()));
        apis.put("dashboardv2/getworkinglocationschartdata", (req, raw) -> workingLocationChart(req.getAsJsonObject()));
        apis.put("adminv2/getdivision", (req, raw) -> divisions(req.getAsJsonObject()));
    }

    /** One staff member's day: its category, shift, leave and clockings (earliest first). */
    static class Day {
        JsonObject user, shift;
        List<JsonObject> leaves = new ArrayList<>();
        LocalDate date;
        String category;
        List<JsonObject> clockings = new ArrayList<>();
        boolean lateIn, earlyOut, extendedBreak;
        long lateMinutes, shortMinutes, breakOverMinutes, workMinutes;
    }

    Day day(JsonObject user, LocalDate date) {
        Day d = new Day();
        d.user = user;
        d.date = date;
        String id = Store.str(user, "id");
        for (JsonElement e : store.array("shifts")) {
            if (e.getAsJsonObject().getAsJsonArray("users").toString().contains("\"" + id + "\"")) d.shift = e.getAsJsonObject();
        }
        for (JsonElement e : store.array("leaves")) {
            JsonObject l = e.getAsJsonObject();
            String from = l.has("from") ? Store.str(l, "from") : Store.str(l, "date"), to = l.has("to") ? Store.str(l, "to") : from;
            if (Store.str(l, "userId").equals(id) && !date.isBefore(LocalDate.parse(from)) && !date.isAfter(LocalDate.parse(to))) d.leaves.add(l);
        }
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "userId").equals(id) && Store.str(c, "date").equals(date.toString())) d.clockings.add(c);
        }
        d.clockings.sort((a, b) -> Store.str(a, "time").compareTo(Store.str(b, "time")));
        boolean rest = d.shift == null || d.shift.getAsJsonArray("restDates").toString().contains(date.toString());
        if (!d.leaves.isEmpty()) {
            d.category = "OnLeave";
        } else if (rest) {
            d.category = "Restday";
        } else if (d.clockings.isEmpty()) {
            boolean notYet = date.equals(store.now().toLocalDate())
                    && store.now().toLocalTime().isBefore(LocalTime.parse(Store.str(d.shift, "in")));
            d.category = notYet ? "ShiftYetToStart" : date.isAfter(store.now().toLocalDate()) ? "ShiftYetToStart" : "Absent";
        } else {
            LocalTime first = time(d.clockings.get(0));
            d.lateIn = first.isAfter(LocalTime.parse(Store.str(d.shift, "in")));
            d.lateMinutes = d.lateIn ? ChronoUnit.MINUTES.between(LocalTime.parse(Store.str(d.shift, "in")), first) : 0;
            JsonObject last = d.clockings.get(d.clockings.size() - 1);
            if (Store.str(last, "checkType").equals("1")) {
                d.earlyOut = time(last).isBefore(LocalTime.parse(Store.str(d.shift, "out")));
                d.shortMinutes = d.earlyOut ? ChronoUnit.MINUTES.between(time(last), LocalTime.parse(Store.str(d.shift, "out"))) : 0;
                d.workMinutes = ChronoUnit.MINUTES.between(first, time(last));
            }
            long allowed = ChronoUnit.MINUTES.between(LocalTime.parse(Store.str(d.shift, "breakOut")),
                    LocalTime.parse(Store.str(d.shift, "breakIn")));
            for (int i = 0; i + 1 < d.clockings.size(); i++) {
                if (Store.str(d.clockings.get(i), "checkType").equals("2")) {
                    long taken = ChronoUnit.MINUTES.between(time(d.clockings.get(i)), time(d.clockings.get(i + 1)));
                    if (taken > allowed) {
                        d.extendedBreak = true;
                        d.breakOverMinutes += taken - allowed;
                    }
                }
            }
            d.category = d.lateIn || d.earlyOut || d.extendedBreak ? "Tardiness" : "OnTime";
        }
        return d;
    }

    private static LocalTime time(JsonObject clocking) {
        String t = Store.str(clocking, "time");
        return LocalTime.parse(t.length() == 5 ? t : t.substring(0, 8));
    }

    private static String hhmm(JsonObject clocking) {
        return Store.str(clocking, "time").substring(0, 5);
    }

    /** The active staff the request may see: its division right (with sub-divisions) or all, and
     *  the listed user ids when UserListing names some. */
    private List<JsonObject> staff(JsonObject req) {
        List<String> divisions = new ArrayList<>();
        if (!Store.bool(req, "IsFullDivisionRight") && !Store.str(req, "DivisionRight").isEmpty()) {
            for (String id : Store.str(req, "DivisionRight").split(",")) divisions.add(id.trim());
            for (int i = 0; i < divisions.size(); i++) {
                for (JsonElement e : store.array("divisions")) {
                    JsonObject div = e.getAsJsonObject();
                    if (Store.str(div, "parent").equals(divisions.get(i)) && !divisions.contains(Store.str(div, "id"))) {
                        divisions.add(Store.str(div, "id"));
                    }
                }
            }
        }
        List<String> listed = Store.str(req, "UserListing").isEmpty() ? null
                : Arrays.asList(Store.str(req, "UserListing").replace(" ", "").split(","));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!Store.str(u, "status").equals("active")) continue;
            if (!divisions.isEmpty() && !divisions.contains(Store.str(u, "divisionId"))) continue;
            if (listed != null && !listed.contains(Store.str(u, "id"))) continue;
            out.add(u);
        }
        return out;
    }

    /** "2026-3-5" or "2026-03-05" (or empty: the company's today). */
    private LocalDate date(String text) {
        return text.isEmpty() ? store.now().toLocalDate() : Store.date(text);
    }

    /**
     * GetWeekly: one day (Date) of every staff member in view; GetWeeklySingleUser: each day from
     * DateFrom to DateTo of the one user in UserListing. Without AttendanceType the reply is the
     * overview (dsAdminWeeklyDashboard: counts per category, the holidays); with it, the records of
     * that category or tardiness kind (dsAdminWeeklyUserList). GetFlexi and GetFlexiSingleUser (the
     * flexi dashboard) answer the same days in four categories, dsAdminFlexiDashboard and
     * dsAdminFlexiUserList: clocked in (InOut), rest day, on leave and absent (no clocking yet).
     */
    private String adminDashboard(JsonObject req) {
        if (store.authenticate(req) == null) return "";
        boolean single = Store.str(req, "Action").endsWith("SingleUser"), flexi = Store.str(req, "Action").startsWith("GetFlexi");
        List<Day> days = new ArrayList<>();
        LocalDate from = date(Store.str(req, single ? "DateFrom" : "Date"));
        LocalDate to = single ? date(Store.str(req, "DateTo")) : from;
        for (JsonObject u : staff(req)) {
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) days.add(day(u, d));
        }
        String type = Store.str(req, "AttendanceType");
        JsonObject o = new JsonObject();
        if (type.isEmpty()) {
            Map<String, Integer> count = new LinkedHashMap<>();
            for (String c : CATEGORIES) count.put(c, 0);
            int late = 0, early = 0, extended = 0;
            for (Day d : days) {
                count.merge(d.category, 1, Integer::sum);
                if (d.lateIn) late++;
                if (d.earlyOut) early++;
                if (d.extendedBreak) extended++;
            }
            JsonObject overview = new JsonObject();
            JsonArray holidays = holidays(from, to);
            overview.addProperty("isTodayHoliday", holidays.size() > 0 ? "True" : "False");
            overview.addProperty("isTodayRestday", count.get("Restday") == days.size() && !days.isEmpty() ? "True" : "False");
            overview.addProperty(single ? "TotalDays" : "TotalUser", String.valueOf(days.size()));
            overview.addProperty("TotalNormal", String.valueOf(count.get("OnTime")));
            overview.addProperty("TotalRestday", String.valueOf(count.get("Restday")));
            overview.addProperty("TotalOnLeave", String.valueOf(count.get("OnLeave")));
            overview.addProperty("TotalTardiness", String.valueOf(count.get("Tardiness")));
            overview.addProperty("TotalAbsent", String.valueOf(count.get("Absent") + (flexi ? count.get("ShiftYetToStart") : 0)));
            overview.addProperty("TotalInOut", String.valueOf(count.get("OnTime") + count.get("Tardiness")));
            overview.addProperty("TotalShiftYetToStart", String.valueOf(count.get("ShiftYetToStart")));
            overview.addProperty(single ? "TotalTardinessDays" : "TotalTardinessUser", String.valueOf(count.get("Tardiness")));
            overview.addProperty("TotalLateIn", String.valueOf(late));
            overview.addProperty("TotalEarlyOut", String.valueOf(early));
            overview.addProperty("TotalExtendedBreak", String.valueOf(extended));
            JsonArray rows = new JsonArray();
            rows.add(overview);
            JsonObject set = new JsonObject();
            set.add("AttendanceOverview", rows);
            set.add("Holiday", holidays);
            o.add(flexi ? "dsAdminFlexiDashboard" : "dsAdminWeeklyDashboard", set);
        } else {
            String list = type.equals("Normal") ? "OnTime" : type;
            JsonArray rows = new JsonArray();
            for (Day d : days) {
                boolean in = type.equals("LateIn") ? d.lateIn : type.equals("EarlyOut") ? d.earlyOut
                        : type.equals("ExtendedBreak") ? d.extendedBreak : type.equals("InOut") ? d.category.matches("OnTime|Tardiness")
                        : flexi && type.equals("Absent") ? d.category.matches("Absent|ShiftYetToStart") : d.category.equals(list);
                if (!in) continue;
                JsonObject r = record(d);
                // a late-in row shows the time in and the minutes late, an early-out row the time out and the minutes early
                if (type.equals("LateIn") || type.equals("EarlyOut")) {
                    String at = hhmm(d.clockings.get(type.equals("LateIn") ? 0 : d.clockings.size() - 1));
                    r.addProperty("Time", at);
                    r.addProperty("LastClockingTime", at);
                    r.addProperty("Short", String.valueOf(type.equals("LateIn") ? d.lateMinutes : d.shortMinutes));
                }
                if (flexi) {
                    r.addProperty("TotalWorkHour", String.format("%02d:%02d", d.workMinutes / 60, d.workMinutes % 60));
                    r.addProperty("TotalOvertime", "00:00");
                }
                rows.add(r);
            }
            JsonObject set = new JsonObject();
            set.add(list, rows);
            o.add(flexi ? "dsAdminFlexiUserList" : "dsAdminWeeklyUserList", set);
        }
        return o.toString();
    }

    private JsonArray holidays(LocalDate from, LocalDate to) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("holidays")) {
            LocalDate d = LocalDate.parse(Store.str(e.getAsJsonObject(), "date"));
            if (!d.isBefore(from) && !d.isAfter(to)) {
                JsonObject h = new JsonObject();
                h.addProperty("Name", Store.str(e.getAsJsonObject(), "name"));
                out.add(h);
            }
        }
        return out;
    }

    /** One row of a category or tardiness list, in the keys DashboardFragment reads. */
    private JsonObject record(Day d) {
        JsonObject r = new JsonObject();
        r.addProperty("EmployeeID", Store.str(d.user, "companyUserId"));
        r.addProperty("UserID", Store.str(d.user, "id"));
        r.addProperty("Name", Store.str(d.user, "fullName"));
        r.addProperty("Date", d.date.toString());
        r.addProperty("Time", d.clockings.isEmpty() ? "null" : hhmm(d.clockings.get(0)));
        r.addProperty("ScheduleStartTime", d.shift == null || !d.shift.has("in") ? "null" : Store.str(d.shift, "in"));
        JsonObject last = null;
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "userId").equals(Store.str(d.user, "id")) && Store.str(c, "date").compareTo(d.date.toString()) <= 0
                    && (last == null || (Store.str(c, "date") + Store.str(c, "time")).compareTo(Store.str(last, "date") + Store.str(last, "time")) > 0)) {
                last = c;
            }
        }
        r.addProperty("LastClockingDate", last == null ? "null" : Store.str(last, "date"));
        r.addProperty("LastClockingTime", last == null ? "null" : hhmm(last));
        r.addProperty("LastClockingType", last == null ? "" : Store.str(last, "type"));
        r.addProperty("LastClockingTitle", last == null ? "" : Store.str(last, "address"));
        r.addProperty("Xlatitude", last == null ? "" : Store.str(last, "latitude"));
        r.addProperty("Ylongitude", last == null ? "" : Store.str(last, "longitude"));
        if (!d.leaves.isEmpty()) {
            JsonObject first = d.leaves.get(0);
            r.addProperty("LeaveType", Store.str(first, "type"));
            r.addProperty("IsRequireWork", Store.bool(first, "requireWork") ? "1" : "0");
            r.addProperty("LeaveHour", "1");
            r.addProperty("LeaveHourIn", Store.str(first, "start").substring(0, 5));
            r.addProperty("LeaveHourOut", Store.str(first, "end").substring(0, 5));
            JsonArray apps = new JsonArray();
            for (JsonObject l : d.leaves) {
                JsonObject a = new JsonObject();
                a.addProperty("LeaveType", Store.str(l, "type"));
                a.addProperty("StartTime", Store.str(l, "start").substring(0, 5));
                a.addProperty("EndTime", Store.str(l, "end").substring(0, 5));
                a.addProperty("IsRequireWork", Store.bool(l, "requireWork") ? "1" : "0");
                apps.add(a);
            }
            r.add("LeaveApplications", apps);
        }
        // five in/out pairs (empty when not clocked); a late in, an early out and the in after a long break are flagged
        for (int pair = 1; pair <= 5; pair++) {
            int i = 2 * pair - 2;
            JsonObject in = i < d.clockings.size() ? d.clockings.get(i) : null;
            JsonObject out = i + 1 < d.clockings.size() ? d.clockings.get(i + 1) : null;
            r.addProperty("In" + pair, in == null ? "" : hhmm(in));
            r.addProperty("Out" + pair, out == null ? "" : hhmm(out));
            r.addProperty("isIn" + pair + "_s", in != null && (pair == 1 ? d.lateIn : d.extendedBreak));
            r.addProperty("isOut" + pair + "_s", out != null && out == d.clockings.get(d.clockings.size() - 1) && d.earlyOut);
            r.addProperty("Break" + pair + "_s", in != null && pair > 1 && d.extendedBreak ? String.valueOf(d.breakOverMinutes) : "0");
        }
        r.addProperty("Short", String.valueOf(d.shortMinutes));
        return r;
    }

    /**
     * The signed-in user's own dashboard: totals of the days from the first of the month to
     * today, each day's list, the last clocking, today's shift and clockings, the profile's image
     * settings and the company's day-type colours. Several values are JSON text inside the JSON.
     */
    private String dashboardDetails(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return "";
        LocalDate today = store.now().toLocalDate();
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        for (String k : new String[]{"OnTime", "Absent", "EarlyOut", "LateIn", "OnLeave", "ExtendedBreak", "ShortHour", "Overtime"}) {
            lists.put(k, new JsonArray());
        }
        long workMinutes = 0;
        for (LocalDate date = today.withDayOfMonth(1); !date.isAfter(today); date = date.plusDays(1)) {
            Day d = day(user, date);
            workMinutes += d.workMinutes;
            JsonObject r = new JsonObject();
            r.addProperty("Date", date.toString());
            if (d.category.equals("OnTime") || d.category.equals("Tardiness")) {
                JsonObject on = r.deepCopy();
                on.addProperty("Time", hhmm(d.clockings.get(0)));
                on.addProperty("WorkHour", String.format("%02d:%02d", d.workMinutes / 60, d.workMinutes % 60));
                if (d.category.equals("OnTime")) lists.get("OnTime").add(on);
            }
            if (d.category.equals("Absent")) lists.get("Absent").add(r);
            if (d.lateIn) {
                JsonObject late = r.deepCopy();
                late.addProperty("Time", hhmm(d.clockings.get(0)));
                lists.get("LateIn").add(late);
            }
            if (d.earlyOut) {
                JsonObject early = r.deepCopy();
                early.addProperty("Time", hhmm(d.clockings.get(d.clockings.size() - 1)));
                lists.get("EarlyOut").add(early);
                JsonObject shortHour = r.deepCopy();
                shortHour.addProperty("Total", String.format("%02d:%02d", d.shortMinutes / 60, d.shortMinutes % 60));
                lists.get("ShortHour").add(shortHour);
            }
            if (d.extendedBreak) {
                JsonObject ext = record(d);
                ext.addProperty("Date", date.toString());
                lists.get("ExtendedBreak").add(ext);
            }
            if (d.category.equals("OnLeave")) {
                JsonObject leave = record(d);
                leave.addProperty("Date", date.toString());
                lists.get("OnLeave").add(leave);
            }
        }
        Day today0 = day(user, today);
        JsonObject last = new ClockingApis(store).lastClocking(Store.str(user, "id"));
        JsonObject ov = new JsonObject();
        ov.addProperty("SinceDate", today.withDayOfMonth(1).toString());
        ov.addProperty("TimeNow", store.now().toLocalTime().withNano(0).toString());
        ov.addProperty("GotFlexi", Store.bool(user, "gotFlexi"));
        ov.addProperty("GotDailyWeekly", Store.bool(user, "gotWeekly"));
        ov.addProperty("TodayWorkTime", String.format("%02d:%02d", today0.workMinutes / 60, today0.workMinutes % 60));
        ov.addProperty("TodayOverTime", "00:00");
        ov.addProperty("TodayRemaining", "00:00");
        ov.addProperty("TotalAbsent", String.valueOf(lists.get("Absent").size()));
        ov.addProperty("TotalEarlyOut", String.valueOf(lists.get("EarlyOut").size()));
        ov.addProperty("TotalExtendedBreak", String.valueOf(lists.get("ExtendedBreak").size()));
        ov.addProperty("TotalLateIn", String.valueOf(lists.get("LateIn").size()));
        ov.addProperty("TotalNormal", String.valueOf(lists.get("OnTime").size()));
        ov.addProperty("TotalOnLeave", String.valueOf(lists.get("OnLeave").size()));
        ov.addProperty("TotalOvertime", String.valueOf(lists.get("Overtime").size()));
        ov.addProperty("TotalWorkHour", String.format("%02d:%02d", workMinutes / 60, workMinutes % 60));
        String[][] lastKeys = {{"ClockInDate", "date"}, {"ClockInWorkCode", "workCode"}, {"ClockInAddress", "address"},
                {"ClockInRemark", "remark"}, {"ClockInType", "type"}, {"ClockInTerminalDesc", "terminal"},
                {"ClockInCheckType", "checkType"}, {"ClockInAdminUID", "adminUid"}, {"CheckpointName", "checkpoint"}};
        for (String[] k : lastKeys) ov.addProperty(k[0], last == null ? "null" : Store.str(last, k[1]));
        if (last != null && Store.str(last, "checkType").isEmpty()) ov.addProperty("ClockInCheckType", "0"); // a clocking filed without a type is a clock in
        ov.addProperty("ClockInTime", last == null ? "null" : hhmm(last));
        ov.addProperty("IsTodayRestday", today0.category.equals("Restday"));
        ov.addProperty("IsTodayHoliday", holidays(today, today).size() > 0);
        ov.addProperty("TodayIsFlexi", today0.shift != null && Store.bool(today0.shift, "flexi"));
        JsonObject info = new JsonObject();
        JsonArray ovs = new JsonArray();
        ovs.add(ov);
        info.add("AttendanceOverview", ovs);
        for (Map.Entry<String, JsonArray> e : lists.entrySet()) info.add(e.getKey(), e.getValue());

        JsonObject o = new JsonObject();
        o.addProperty("UserDashboardInfo", info.toString());
        JsonArray schedule = new JsonArray();
        if (today0.shift != null && !today0.category.equals("Restday")) {
            JsonObject s = new JsonObject();
            JsonObject sh = today0.shift;
            s.addProperty("In", Store.str(sh, "in"));
            s.addProperty("Out", Store.str(sh, "out"));
            s.addProperty("Out1", Store.str(sh, "breakOut"));
            s.addProperty("In1", Store.str(sh, "breakIn"));
            s.addProperty("InOT", Store.str(sh, "out"));
            s.addProperty("MaxOT", "0");
            s.addProperty("FlexiWork", sh.has("workHours") ? sh.get("workHours").getAsLong() * 3600 : 0);
            schedule.add(s);
        }
        o.add("UserTodaySchedule", schedule);
        JsonArray flexi = new JsonArray(), clockIns = new JsonArray();
        if (!today0.clockings.isEmpty()) {
            JsonObject f = new JsonObject();
            f.addProperty("WorkHour", today0.workMinutes * 60);
            f.addProperty("CheckTime", today + " " + hhmm(today0.clockings.get(0)));
            flexi.add(f);
        }
        for (JsonObject c : today0.clockings) {
            if (Store.str(c, "checkType").equals("0") || Store.str(c, "checkType").equals("3")) {
                JsonObject ci = new JsonObject();
                ci.addProperty("ClockInDate", Store.str(c, "date"));
                ci.addProperty("ClockInTime", hhmm(c));
                clockIns.add(ci);
            }
        }
        o.add("UserTodayFlexiClockIn", flexi);
        o.add("UserTodayClockIn", clockIns);
        o.addProperty("NotUnreadStatus", store.unread(user));
        JsonObject images = new JsonObject();
        for (String k : new String[]{"CompanyImageFileName", "OriginalCompanyImageFileName"}) images.addProperty(k, Store.str(store.company(), "photo"));
        for (String k : new String[]{"PersonalImageFileName", "OriginalPersonalImageFileName"}) images.addProperty(k, Store.str(user, "photo"));
        images.addProperty("Photo", new ProfileApis(store).photoUrl(Store.str(user, "photo")));
        images.addProperty("PhotoOri", new ProfileApis(store).photoUrl(Store.str(user, "photoOri")));
        JsonObject companySetting = new JsonObject();
        companySetting.addProperty("isReplaceSystemPhoto", "false");
        JsonObject profile = new JsonObject();
        profile.addProperty("CompanySetting", companySetting.toString());
        profile.addProperty("ImageSetting", images.toString());
        o.addProperty("ProfileInfo", profile.toString());
        o.addProperty("CompanyDayType", store.company().getAsJsonObject("dayTypes").toString());
        return o.toString();
    }

    /** The working location a clocking was made at: the one it names, else the geofence it lies in. */
    private JsonObject locationOf(JsonObject c) {
        for (JsonElement e : store.array("workingLocations")) {
            JsonObject w = e.getAsJsonObject();
            if (Store.str(w, "workingLocationId").equals(Store.str(c, "workingLocationId"))) return w;
        }
        if (Store.str(c, "latitude").isEmpty()) return null;
        double lat = Double.parseDouble(Store.str(c, "latitude")), lng = Double.parseDouble(Store.str(c, "longitude"));
        for (JsonElement e : store.array("workingLocations")) {
            JsonObject w = e.getAsJsonObject();
            double dy = Math.toRadians(w.get("lat").getAsDouble() - lat), dx = Math.toRadians(w.get("lng").getAsDouble() - lng)
                    * Math.cos(Math.toRadians(lat));
            if (Math.sqrt(dx * dx + dy * dy) * 6371000 <= w.get("radius").getAsDouble()) return w;
        }
        return null;
    }

    /**
     * Action "chart": per working location, how many of the staff in view last clocked there on
     * SelectedDate, with its share and colour; "userlist": those staff of one location
     * (WorkingLocationID); "mapview": the same rows with each location's name, colour and the
     * clocking's position, for the map.
     */
    private String workingLocationChart(JsonObject req) {
        if (store.authenticate(req) == null) return "";
        String division = Store.str(req, "DivisionID");
        JsonObject scope = new JsonObject();
        scope.addProperty("IsFullDivisionRight", division.isEmpty() || division.equals("0"));
        scope.addProperty("DivisionRight", division);
        LocalDate date = date(Store.str(req, "SelectedDate"));
        String[] colours = {"#2E7D32", "#1565C0", "#EF6C00", "#6A1B9A", "#C62828"};
        Map<String, JsonArray> byLocation = new LinkedHashMap<>();
        Map<String, JsonObject> locations = new LinkedHashMap<>();
        for (JsonElement e : store.array("workingLocations")) {
            JsonObject w = e.getAsJsonObject();
            byLocation.put(Store.str(w, "workingLocationId"), new JsonArray());
            locations.put(Store.str(w, "workingLocationId"), w);
        }
        for (JsonObject u : staff(scope)) {
            Day d = day(u, date);
            if (d.clockings.isEmpty()) continue;
            JsonObject c = d.clockings.get(d.clockings.size() - 1);
            JsonObject w = locationOf(c);
            if (w == null) continue;
            JsonObject r = new JsonObject();
            r.addProperty("clock_in_type", Store.str(c, "type"));
            r.addProperty("date", Store.str(c, "date"));
            r.addProperty("time", hhmm(c));
            r.addProperty("employee_id", Store.str(u, "companyUserId"));
            r.addProperty("user_id", Store.str(u, "id"));
            r.addProperty("name", Store.str(u, "fullName"));
            r.addProperty("latitude", Store.str(c, "latitude").isEmpty() ? Store.str(w, "lat") : Store.str(c, "latitude"));
            r.addProperty("longitude", Store.str(c, "longitude").isEmpty() ? Store.str(w, "lng") : Store.str(c, "longitude"));
            r.addProperty("clocking_desc", Store.str(c, "address"));
            byLocation.get(Store.str(w, "workingLocationId")).add(r);
        }
        int total = 0;
        for (JsonArray a : byLocation.values()) total += a.size();
        JsonArray data = new JsonArray();
        String action = Store.str(req, "Action"), only = Store.str(req, "WorkingLocationID");
        int i = 0;
        for (Map.Entry<String, JsonArray> e : byLocation.entrySet()) {
            JsonObject w = locations.get(e.getKey());
            String colour = colours[i++ % colours.length];
            if (action.equals("chart")) {
                JsonObject r = new JsonObject();
                r.addProperty("wl_id", e.getKey());
                r.addProperty("wl_name", Store.str(w, "name"));
                r.addProperty("total_users", String.valueOf(e.getValue().size()));
                r.addProperty("percentage", String.valueOf(total == 0 ? 0 : e.getValue().size() * 100.0 / total));
                r.addProperty("color_code", colour);
                data.add(r);
            } else if (only.isEmpty() || only.equals(e.getKey())) {
                for (JsonElement u : e.getValue()) {
                    JsonObject r = u.getAsJsonObject().deepCopy();
                    r.addProperty("wl_name", Store.str(w, "name"));
                    r.addProperty("color_code", colour);
                    data.add(r);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("showMapIcon", total > 0);
        o.add("data", data);
        return o.toString();
    }

    /**
     * AdminV2/getDivision (the division tree many screens share): the divisions the user's system
     * role covers (all with full division right), each with its parent (0 at the top), its level
     * and its active staff count.
     */
    private String divisions(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray out = new JsonArray();
        if (user == null) return out.toString();
        JsonObject role = store.role(user);
        JsonObject scope = new JsonObject();
        boolean full = role == null || Store.bool(role, "fullDivisionRight");
        scope.addProperty("IsFullDivisionRight", full);
        scope.addProperty("DivisionRight", full ? "" : String.join(",", new com.google.gson.Gson().fromJson(role.get("divisions"), String[].class)));
        List<JsonObject> staff = staff(scope);
        for (JsonElement e : store.array("divisions")) {
            JsonObject div = e.getAsJsonObject();
            if (!full && !covered(role, div)) continue;
            // the tree starts at the role's own divisions: a parent outside them is the top (0)
            JsonObject parent = store.division(Store.str(div, "parent"));
            if (parent != null && !full && !covered(role, parent)) parent = null;
            int level = 1, people = 0;
            for (JsonObject p = parent; p != null && (full || covered(role, p)); p = store.division(Store.str(p, "parent"))) level++;
            for (JsonObject u : staff) {
                if (Store.str(u, "divisionId").equals(Store.str(div, "id"))) people++;
            }
            JsonObject r = new JsonObject();
            r.addProperty("Division_ID", Store.str(div, "id"));
            r.addProperty("Parent_ID", parent == null ? "0" : Store.str(parent, "id"));
            r.addProperty("Division_Name", Store.str(div, "name"));
            r.addProperty("Division_Level", String.valueOf(level));
            r.addProperty("TotalDivisionPerson", String.valueOf(people));
            out.add(r);
        }
        return out.toString();
    }

    /** Whether the division or one above it is one of the role's divisions. */
    private boolean covered(JsonObject role, JsonObject div) {
        for (JsonObject p = div; p != null; p = store.division(Store.str(p, "parent"))) {
            if (role.getAsJsonArray("divisions").contains(p.get("id"))) return true;
        }
        return false;
    }
}
