/*
 * Roster and attendance APIs of the backend stand-in (see StubServer): a user's roster by month
 * and by day, roster notes, the admin roster overview, the staff list, attendance by date range,
 * its approval, and attendance-edit requests. Every day is computed from the store: the schedules
 * ("schedules"), each user's weekly working pattern over a date range ("rosters", a schedule
 * number, "rest" or "off" per weekday from Monday), public holidays, leaves, notes, travels and
 * the clockings the app makes (first clocking of a day is In, the last is Out, those between are
 * break out and back in).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AttendanceApis {

    static final String WORKDAY = "Workday", RESTDAY = "Restday", HOLIDAY = "Holiday", OFFDAY = "Offday";
    private static final String[] PUNCHES = {"In", "Out", "Out1", "In1", "Out2", "In2", "Out3", "In3",
            "Out4", "In4", "Out5", "In5", "InOT", "OutOT"};

    private final Store store;

    AttendanceApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("rosterv2/getuserroster", (req, raw) -> userRoster(req.getAsJsonObject()));
        apis.put("rosterv2/getuserrosterdetails", (req, raw) -> userRosterDetails(req.getAsJsonObject()));
        apis.put("rosterv2/setusernote", (req, raw) -> setNote(req.getAsJsonObject()));
        apis.put("rosterv2/setdeleteusernote", (req, raw) -> deleteNote(req.getAsJsonObject()));
        apis.put("rosterv2/getadminroster", (req, raw) -> adminRoster(req.getAsJsonObject()));
        apis.put("rosterv2/getadminrosterdetails", (req, raw) -> adminRosterDetails(req.getAsJsonObject()));
        apis.put("attendancev2/getuserlist", (req, raw) -> userList(req.getAsJsonObject()));
        apis.put("attendancev2/getuserattendance", (req, raw) -> userAttendance(req.getAsJsonObject()));
        apis.put("attendancev2/getattendanceapproval", (req, raw) -> attendanceApproval(req.getAsJsonObject()));
        apis.put("attendancev2/approveunapproveattendance", (req, raw) -> approve(req.getAsJsonObject()));
        apis.put("approvalv2/getattendancebyshiftno", (req, raw) -> attendanceOfDay(req.getAsJsonObject()));
        apis.put("approvalv2/checkallowinserteditattendance", (req, raw) -> allowEdit(req.getAsJsonObject()).toString());
        apis.put("approvalv2/inserteditattendance", (req, raw) -> insertEdit(req.getAsJsonObject()));
    }

    // ---- the day of one user, computed from the store ----

    private LocalDate today() { return store.now().toLocalDate(); }

    private static JsonObject find(JsonArray a, String userId, LocalDate d) {
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (Store.str(o, "userId").equals(userId) && Store.str(o, "date").equals(d.toString())) return o;
        }
        return null;
    }

    /** The pattern entry of the user's roster for that day ("rest", "off", schedule numbers joined
     *  by "+"), or null when no roster covers it. */
    private String pattern(String userId, LocalDate d) {
        for (JsonElement e : store.array("rosters")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "userId").equals(userId) && !d.isBefore(LocalDate.parse(Store.str(r, "from")))
                    && !d.isAfter(LocalDate.parse(Store.str(r, "to")))) {
                return r.getAsJsonArray("week").get(d.getDayOfWeek().getValue() - 1).getAsString();
            }
        }
        return null;
    }

    /** The schedules the user works that day (none on a rest, off or holiday). */
    private List<JsonObject> shifts(String userId, LocalDate d) {
        List<JsonObject> out = new ArrayList<>();
        String p = pattern(userId, d);
        if (p == null || holiday(d) != null || p.equals("rest") || p.equals("off")) return out;
        for (String no : p.split("\\+")) {
            JsonObject s = Store.find(store.array("schedules"), "no", no);
            if (s != null) out.add(s);
        }
        return out;
    }

    private JsonObject holiday(LocalDate d) {
        return Store.find(store.array("holidays"), "date", d.toString());
    }

    /** Holiday before rest before off; a day outside the roster counts as a workday without shifts. */
    private String dayType(String userId, LocalDate d) {
        String p = pattern(userId, d);
        if (holiday(d) != null) return HOLIDAY;
        if ("rest".equals(p)) return RESTDAY;
        if ("off".equals(p)) return OFFDAY;
        return WORKDAY;
    }

    private boolean offDuty(String userId, LocalDate d) {
        return pattern(userId, d) != null && (shifts(userId, d).isEmpty() || find(store.array("leaves"), userId, d) != null);
    }

    private List<String> clockTimes(String userId, LocalDate d) {
        List<String> times = new ArrayList<>();
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "userId").equals(userId) && Store.str(c, "date").equals(d.toString())) {
                times.add(Store.str(c, "time").substring(0, 5));
            }
        }
        times.sort(null);
        return times;
    }

    private static int minutes(String hhmm) { return LocalTime.parse(hhmm).toSecondOfDay() / 60; }

    private static String hours(int minutes) { return String.format("%d:%02d", minutes / 60, minutes % 60); }

    /** The day's punches by key (In, Out, Out1, In1 …) and its hours: worked, short of the first
     *  schedule, overtime after the schedule's OT start; with _s set on a late In or early Out. */
    private JsonObject punches(String userId, LocalDate d) {
        List<String> times = clockTimes(userId, d);
        JsonObject edit = edit(userId, d.toString(), "3");
        if (edit != null) {
            if (times.isEmpty()) times.add(Store.str(edit, "fromTime"));
            else times.set(0, Store.str(edit, "fromTime"));
            if (times.size() < 2) times.add(Store.str(edit, "toTime"));
            else times.set(times.size() - 1, Store.str(edit, "toTime"));
            times.removeIf(String::isEmpty);
            times.sort(null);
        }
        JsonObject p = new JsonObject();
        for (String k : PUNCHES) {
            p.addProperty(k, "");
            for (String flag : new String[]{"_s", "_c", "_x"}) p.addProperty(k + flag, 0.0);
        }
        int worked = 0;
        if (!times.isEmpty()) p.addProperty("In", times.get(0));
        if (times.size() > 1) {
            p.addProperty("Out", times.get(times.size() - 1));
            worked = minutes(times.get(times.size() - 1)) - minutes(times.get(0));
        }
        for (int i = 1; i + 1 < times.size() - 1 && i < 10; i += 2) {
            p.addProperty("Out" + (i / 2 + 1), times.get(i));
            p.addProperty("In" + (i / 2 + 1), times.get(i + 1));
            worked -= minutes(times.get(i + 1)) - minutes(times.get(i));
        }
        List<JsonObject> shifts = shifts(userId, d);
        int shortMinutes = 0, ot = 0;
        if (!shifts.isEmpty() && !times.isEmpty()) {
            JsonObject s = shifts.get(0);
            if (minutes(times.get(0)) > minutes(Store.str(s, "in"))) p.addProperty("In_s", 1.0);
            if (times.size() > 1 && minutes(times.get(times.size() - 1)) < minutes(Store.str(s, "out"))) p.addProperty("Out_s", 1.0);
            shortMinutes = Math.max(0, scheduled(s) - worked);
            if (times.size() > 1 && !Store.str(s, "otIn").isEmpty()) {
                ot = Math.max(0, minutes(times.get(times.size() - 1)) - minutes(Store.str(s, "otIn")));
            }
        }
        if (edit != null) {
            p.addProperty("In_c", 1.0);
            p.addProperty("Out_c", 1.0);
        }
        p.addProperty("WorkHour", hours(worked));
        p.addProperty("ShortHour", hours(shortMinutes));
        p.addProperty("OTHour", hours(ot));
        p.addProperty("DiffOTHour", "0:00");
        return p;
    }

    /** Minutes a schedule asks for: in to out, less its breaks. */
    private static int scheduled(JsonObject s) {
        int m = minutes(Store.str(s, "out")) - minutes(Store.str(s, "in"));
        for (JsonElement b : s.getAsJsonArray("breaks")) {
            m -= minutes(Store.str(b.getAsJsonObject(), "out")) - minutes(Store.str(b.getAsJsonObject(), "in"));
        }
        return m;
    }

    /** A schedule as the roster and attendance screens read it. */
    private static JsonObject schedule(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("ScheNo", Store.str(s, "no"));
        o.addProperty("ScheDesc", Store.str(s, "desc"));
        o.addProperty("ScheType", Store.str(s, "type"));
        o.addProperty("In", Store.str(s, "in"));
        o.addProperty("Out", Store.str(s, "out"));
        o.addProperty("In_Title", "In");
        o.addProperty("Out_Title", "Out");
        JsonArray breaks = s.getAsJsonArray("breaks");
        for (int i = 1; i <= 5; i++) {
            JsonObject b = i <= breaks.size() ? breaks.get(i - 1).getAsJsonObject() : null;
            o.addProperty("In" + i, b == null ? "" : Store.str(b, "in"));
            o.addProperty("Out" + i, b == null ? "" : Store.str(b, "out"));
            o.addProperty("Break" + i + "_Used", b == null ? "False" : "True");
            o.addProperty("Break" + i + "_Title", b == null ? "" : Store.str(b, "title"));
            o.addProperty("Break" + i + "_Flexi", "0");
        }
        o.addProperty("InOT", Store.str(s, "otIn"));
        o.addProperty("OutOT", Store.str(s, "otOut"));
        o.addProperty("OT_Title", "Overtime");
        o.addProperty("MaxOT", Store.str(s, "maxOT"));
        o.addProperty("OTStatus", "0");
        o.addProperty("ApprovedOT", "0");
        o.addProperty("FlexiWork", "0");
        o.addProperty("JobAble", false);
        boolean window = Store.str(s, "type").equals("0") || Store.str(s, "type").equals("1");
        o.addProperty("DiffOTFrom", window ? "null" : "");
        o.addProperty("DiffOTTo", window ? "null" : "0.00");
        return o;
    }

    // ---- RosterV2 ----

    private String userRoster(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray days = new JsonArray();
        if (user == null) return days.toString();
        String id = Store.str(user, "id");
        YearMonth month = YearMonth.of(req.get("Year").getAsInt(), req.get("Month").getAsInt());
        for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
            List<JsonObject> shifts = shifts(id, d);
            JsonObject leave = find(store.array("leaves"), id, d);
            JsonObject holiday = holiday(d);
            JsonObject note = find(store.array("rosterNotes"), id, d);
            JsonObject punches = punches(id, d);
            JsonObject r = new JsonObject();
            r.addProperty("Date", d.toString());
            for (int i = 0; i < 3; i++) r.addProperty("Shift" + (i + 1), i < shifts.size() ? Store.str(shifts.get(i), "no") : "");
            r.addProperty("Holiday", holiday == null ? "" : Store.str(holiday, "name"));
            r.addProperty("LeaveType", leave == null ? "" : Store.str(leave, "type"));
            r.addProperty("Restday", holiday == null && "rest".equals(pattern(id, d)) ? "True" : "False");
            r.addProperty("Offday", holiday == null && "off".equals(pattern(id, d)) ? "True" : "False");
            r.addProperty("WorkTime", Store.str(punches, "WorkHour"));
            r.addProperty("ShortHour", Store.str(punches, "ShortHour"));
            r.addProperty("Overtime", Store.str(punches, "OTHour"));
            r.addProperty("TotalShift", String.valueOf(shifts.size()));
            r.addProperty("isAfterToday", d.isAfter(today()));
            r.addProperty("hasNote", note != null);
            List<JsonObject> off = offDutyUsers(user, d);
            r.addProperty("gotOffDutyUser", !off.isEmpty());
            JsonObject day = new JsonObject();
            day.addProperty("isAllStaffOffDuty", !off.isEmpty() && off.size() == staff(user).size() - 1);
            JsonArray roster = new JsonArray();
            roster.add(r);
            day.add("UserMonthRoster", roster);
            JsonArray notes = new JsonArray();
            if (note != null) {
                JsonObject n = new JsonObject();
                n.addProperty("Auto_No", Store.str(note, "id"));
                n.addProperty("Description", Store.str(note, "description"));
                n.addProperty("LastUpdate", Store.str(note, "lastUpdate"));
                notes.add(n);
            }
            day.add("UserMonthNote", notes);
            days.add(day);
        }
        return days.toString();
    }

    /** The other staff the user sees who are off duty that day (rest, off, holiday or leave). */
    private List<JsonObject> offDutyUsers(JsonObject user, LocalDate d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : staff(user)) {
            if (!Store.str(u, "id").equals(Store.str(user, "id")) && offDuty(Store.str(u, "id"), d)) out.add(u);
        }
        return out;
    }

    private String userRosterDetails(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        JsonArray schedules = new JsonArray(), attendance = new JsonArray(), off = new JsonArray();
        if (user != null) {
            String id = Store.str(user, "id");
            LocalDate d = LocalDate.parse(Store.str(req, "Date"));
            JsonObject punches = punches(id, d);
            for (JsonObject s : shifts(id, d)) {
                schedules.add(schedule(s));
                JsonObject a = punches.deepCopy();
                a.addProperty("ScheNo", Store.str(s, "no"));
                a.addProperty("WorkCode", "");
                attendance.add(a);
            }
            for (JsonObject u : offDutyUsers(user, d)) {
                JsonObject leave = find(store.array("leaves"), Store.str(u, "id"), d);
                JsonObject r = new JsonObject();
                r.addProperty("UserID", Store.str(u, "id"));
                r.addProperty("Name", Store.str(u, "fullName"));
                r.addProperty("Gender", Store.str(u, "gender"));
                r.addProperty("Type", leave != null ? Store.str(leave, "type") : dayType(Store.str(u, "id"), d));
                r.addProperty("EmployeeID", Store.str(u, "companyUserId"));
                off.add(r);
            }
        }
        o.add("ScheduleDetails", schedules);
        o.add("UserAttendanceDetails", attendance);
        o.add("OffDutyUserList", off);
        return o.toString();
    }

    /** Adds a note (AutoNo "0") or changes the note with that AutoNo: {AutoNo}. */
    private String setNote(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        if (user == null) return o.toString();
        JsonArray notes = store.array("rosterNotes");
        String autoNo = Store.str(req, "AutoNo");
        JsonObject note = autoNo.equals("0") ? null : Store.find(notes, "id", autoNo);
        if (note == null) {
            int max = 0;
            for (JsonElement e : notes) max = Math.max(max, Integer.parseInt(Store.str(e.getAsJsonObject(), "id")));
            note = new JsonObject();
            note.addProperty("id", String.valueOf(max + 1));
            note.addProperty("userId", Store.str(user, "id"));
            notes.add(note);
        }
        note.addProperty("date", Store.str(req, "DateTimeNote"));
        note.addProperty("description", URLDecoder.decode(Store.str(req, "Description"), StandardCharsets.UTF_8));
        note.addProperty("lastUpdate", store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.addProperty("AutoNo", Store.str(note, "id"));
        return o.toString();
    }

    private String deleteNote(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject note = Store.find(store.array("rosterNotes"), "id", Store.str(req, "AutoNo"));
        boolean ok = user != null && note != null && Store.str(note, "userId").equals(Store.str(user, "id"));
        if (ok) store.array("rosterNotes").remove(note);
        return Store.success(ok);
    }

    /** The month across the staff the user sees: a holiday, or a rest / off day when no one works. */
    private String adminRoster(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray days = new JsonArray();
        if (user != null) {
            YearMonth month = YearMonth.of(req.get("Year").getAsInt(), req.get("Month").getAsInt());
            List<JsonObject> staff = staff(user);
            for (LocalDate d = month.atDay(1); !d.isAfter(month.atEndOfMonth()); d = d.plusDays(1)) {
                Set<String> schedules = new HashSet<>(), types = new HashSet<>();
                for (JsonObject u : staff) {
                    for (JsonObject s : shifts(Store.str(u, "id"), d)) schedules.add(Store.str(s, "no"));
                    if (pattern(Store.str(u, "id"), d) != null) types.add(dayType(Store.str(u, "id"), d));
                }
                JsonObject holiday = holiday(d);
                JsonObject o = new JsonObject();
                o.addProperty("Date", d.toString());
                o.addProperty("TodayName", holiday == null ? "" : Store.str(holiday, "name"));
                o.addProperty("isAfterToday", d.isAfter(today()));
                o.addProperty("isHoliday", holiday != null);
                o.addProperty("isRestday", holiday == null && schedules.isEmpty() && types.contains(RESTDAY));
                o.addProperty("isOffday", holiday == null && schedules.isEmpty() && !types.contains(RESTDAY) && types.contains(OFFDAY));
                o.addProperty("Total", schedules.size());
                days.add(o);
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(days);
        return reply.toString();
    }

    /** A day's schedules across the staff the user sees, who works each, and who travelled. */
    private String adminRosterDetails(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray days = new JsonArray();
        if (user != null) {
            LocalDate d = LocalDate.parse(Store.str(req, "DateSelect"));
            JsonArray schedules = new JsonArray(), travels = new JsonArray();
            JsonObject byShift = new JsonObject();
            for (JsonObject u : staff(user)) {
                for (JsonObject s : shifts(Store.str(u, "id"), d)) {
                    String no = Store.str(s, "no");
                    if (!byShift.has(no)) {
                        schedules.add(schedule(s));
                        byShift.add(no, new JsonArray());
                    }
                    JsonObject w = new JsonObject();
                    w.addProperty("Employee_ID", Store.str(u, "companyUserId"));
                    w.addProperty("User_ID", Store.str(u, "id"));
                    w.addProperty("UID", Store.str(u, "id"));
                    w.addProperty("Name", Store.str(u, "fullName"));
                    JsonObject division = store.division(Store.str(u, "divisionId"));
                    w.addProperty("Division", division == null ? "" : Store.str(division, "name"));
                    w.addProperty("Gender", Store.str(u, "gender"));
                    w.addProperty("Photo", Store.str(u, "photo"));
                    byShift.getAsJsonArray(no).add(w);
                }
                for (JsonElement e : store.array("travels")) {
                    JsonObject t = e.getAsJsonObject();
                    if (!Store.str(t, "userId").equals(Store.str(u, "id")) || d.isBefore(LocalDate.parse(Store.str(t, "dateFrom")))
                            || d.isAfter(LocalDate.parse(Store.str(t, "dateTo")))) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("UserId", Long.parseLong(Store.str(u, "id")));
                    o.addProperty("Name", Store.str(u, "fullName"));
                    o.addProperty("EmployeeId", Store.str(u, "companyUserId"));
                    for (String end : new String[]{"From", "To"}) {
                        JsonObject place = t.getAsJsonObject(end.toLowerCase());
                        o.addProperty(end + "Address", Store.str(place, "address"));
                        o.addProperty(end + "Xlatitude", Store.str(place, "lat"));
                        o.addProperty(end + "Ylongitude", Store.str(place, "lng"));
                    }
                    o.addProperty("DateFrom", Store.str(t, "dateFrom"));
                    o.addProperty("DateTo", Store.str(t, "dateTo"));
                    travels.add(o);
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("Date", d.toString());
            if (schedules.size() == 0) day.add("ScheduleDetails", JsonNull.INSTANCE);
            else day.add("ScheduleDetails", schedules);
            day.add("ScheduleList", byShift);
            day.add("TravelList", travels);
            days.add(day);
        }
        JsonArray reply = new JsonArray();
        reply.add(days);
        return reply.toString();
    }

    // ---- AttendanceV2 ----

    /** The staff a user sees: everyone with a full-division role, else the role's divisions and
     *  those under them, and always the user; deactivated accounts left out. */
    List<JsonObject> staff(JsonObject user) {
        JsonObject role = store.role(user);
        Set<String> divisions = new HashSet<>();
        if (role != null) {
            for (JsonElement id : role.getAsJsonArray("divisions")) divisions.add(id.getAsString());
        }
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : store.array("divisions")) {
                JsonObject d = e.getAsJsonObject();
                if (divisions.contains(Store.str(d, "parent"))) grew |= divisions.add(Store.str(d, "id"));
            }
        }
        boolean full = role != null && Store.bool(role, "fullDivisionRight");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (Store.str(u, "status").equals("deactivated")) continue;
            if (full || divisions.contains(Store.str(u, "divisionId")) || u == user) out.add(u);
        }
        return out;
    }

    /**
     * [{LastUserId, TotalCount}, [user rows]]: the staff the user sees, narrowed to DivisionRights
     * (division ids) unless FullRight, to the divisions DivisionID and HierarchyId (the organisations picked in a
     * monitoring rule's tree) list (with their sub-divisions; "0" all) and to
     * SearchByName when given, or to SelectedUserUID; paged by Offset and Limit.
     */
    private String userList(JsonObject req) {
        JsonObject user = store.authenticate(req);
        List<JsonObject> found = new ArrayList<>();
        if (user != null) {
            List<String> divisions = List.of(Store.str(req, "DivisionRights").split(",\\s*"));
            List<String> selected = List.of(Store.str(req, "SelectedUserUID").split(",\\s*"));
            ProfileApis divisionTree = new ProfileApis(store);
            List<String> picked = divisionTree.pickedDivisions(req, "DivisionID");
            List<String> hierarchy = divisionTree.pickedDivisions(req, "HierarchyId");
            String name = URLDecoder.decode(Store.str(req, "SearchByName"), StandardCharsets.UTF_8).toLowerCase();
            for (JsonObject u : staff(user)) {
                if (!Store.bool(req, "FullRight") && !Store.str(req, "DivisionRights").isEmpty() && !divisions.contains(Store.str(u, "divisionId"))) continue;
                if (!picked.isEmpty() && !picked.contains(Store.str(u, "divisionId"))) continue;
                if (!hierarchy.isEmpty() && !hierarchy.contains(Store.str(u, "divisionId"))) continue;
                if (!Store.str(req, "SelectedUserUID").isEmpty() && !selected.contains(Store.str(u, "id"))) continue;
                if (!Store.str(u, "fullName").toLowerCase().contains(name)) continue;
                found.add(u);
            }
        }
        int offset = req.has("Offset") ? req.get("Offset").getAsInt() : 0;
        int limit = req.has("Limit") ? req.get("Limit").getAsInt() : found.size();
        JsonArray rows = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) rows.add(userRow(found.get(i)));
        JsonObject head = new JsonObject();
        head.addProperty("LastUserId", rows.size() == 0 ? "" : Store.str(rows.get(rows.size() - 1).getAsJsonObject(), "userid"));
        head.addProperty("TotalCount", found.size());
        JsonArray reply = new JsonArray();
        reply.add(head);
        reply.add(rows);
        return reply.toString();
    }

    private JsonObject userRow(JsonObject u) {
        String id = Store.str(u, "id");
        JsonObject last = new ClockingApis(store).lastClocking(id);
        List<String> today = clockTimes(id, today());
        JsonObject punches = punches(id, today());
        JsonObject leave = find(store.array("leaves"), id, today());
        JsonObject division = store.division(Store.str(u, "divisionId"));
        JsonObject r = new JsonObject();
        r.addProperty("userid", id);
        r.addProperty("employeeID", Store.str(u, "companyUserId"));
        r.addProperty("UserUID", id);
        r.addProperty("name", Store.str(u, "fullName"));
        r.addProperty("DivisionID", Store.str(u, "divisionId"));
        r.addProperty("DivisionName", division == null ? "" : Store.str(division, "name"));
        r.addProperty("OrganizationID", Store.str(u, "divisionId"));
        r.addProperty("LastClockinColumn", today.isEmpty() ? "" : today.size() == 1 ? "In" : "Out");
        r.addProperty("DefineInOut", "");
        r.addProperty("LastClockinValue", today.isEmpty() ? "" : today.get(today.size() - 1));
        r.addProperty("IsLastClockinShort", punches.get(today.size() == 1 ? "In_s" : "Out_s").getAsDouble() > 0);
        r.addProperty("IsEmptyAttendance", today.isEmpty());
        r.addProperty("Gender", Store.str(u, "gender"));
        r.addProperty("Photo", Store.str(u, "photo"));
        r.addProperty("LeaveType", leave == null ? "" : Store.str(leave, "type"));
        r.addProperty("ClockInDate", last == null ? "" : Store.str(last, "date"));
        r.addProperty("ClockInTime", last == null ? "" : Store.str(last, "time"));
        int offset = store.now().atZone(ZoneId.of(Store.str(store.company(), "timezone"))).getOffset().getTotalSeconds() / 60;
        r.addProperty("TimeZone", String.format("%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
        r.addProperty("LastUserId", id);
        return r;
    }

    /** The attendance's number for one user and day (digits only, as the app joins them with commas). */
    static String autoNo(String userId, LocalDate d) {
        return userId + d.toString().replace("-", "");
    }

    /** "1" approved, "0" not yet, "3" when the company has no approval or the day is before it starts. */
    private String approvalStatus(String userId, LocalDate d) {
        JsonObject c = store.company();
        if (!Store.bool(c, "attendanceApproval") || d.isBefore(LocalDate.parse(Store.str(c, "attendanceApprovalStartDate")))) return "3";
        JsonObject a = Store.find(store.array("attendanceApprovals"), "autoNo", autoNo(userId, d));
        return a == null ? "0" : Store.str(a, "status");
    }

    /**
     * [{Workday, Restday, Holiday, Offday}, [days]] of UserId (the user's own when absent) from
     * DateFrom to DateTo (today when absent): each day's type, leave, punches and hours, schedule.
     */
    private String userAttendance(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray reply = new JsonArray();
        JsonObject types = new JsonObject();
        for (String t : new String[]{WORKDAY, RESTDAY, HOLIDAY, OFFDAY}) types.addProperty(t, t);
        reply.add(types);
        JsonArray days = new JsonArray();
        reply.add(days);
        if (user == null) return reply.toString();
        String id = Store.str(req, "UserId").isEmpty() ? Store.str(user, "id") : Store.str(req, "UserId");
        JsonObject who = store.userById(id);
        if (who == null || !staff(user).contains(who)) return reply.toString();
        LocalDate from = Store.str(req, "DateFrom").isEmpty() ? today() : Store.date(Store.str(req, "DateFrom"));
        LocalDate to = Store.str(req, "DateTo").isEmpty() ? today() : Store.date(Store.str(req, "DateTo"));
        JsonObject division = store.division(Store.str(who, "divisionId"));
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            JsonObject leave = find(store.array("leaves"), id, d);
            List<JsonObject> shifts = shifts(id, d);
            JsonObject day = new JsonObject();
            day.addProperty("Date", d.toString());
            day.addProperty("isNotEmpty", pattern(id, d) != null || leave != null || !clockTimes(id, d).isEmpty());
            JsonArray leaves = new JsonArray();
            if (leave != null) {
                JsonObject l = new JsonObject();
                l.addProperty("LeaveType", Store.str(leave, "type"));
                l.addProperty("LeaveDate", d.toString());
                l.addProperty("start_time", Store.str(leave, "start"));
                l.addProperty("end_time", Store.str(leave, "end"));
                leaves.add(l);
            }
            day.add("LeaveApplications", leaves);
            JsonObject a = punches(id, d);
            a.addProperty("Auto_No", autoNo(id, d));
            a.addProperty("LastApprovalStatus", approvalStatus(id, d));
            a.addProperty("DayType", dayType(id, d));
            a.addProperty("LeaveType", leave == null ? "" : Store.str(leave, "type"));
            a.addProperty("WorkCode", "");
            JsonArray attendance = new JsonArray();
            attendance.add(a);
            day.add("UserAttendanceDetails", attendance);
            JsonArray schedules = new JsonArray();
            for (JsonObject s : shifts) schedules.add(schedule(s));
            day.add("ScheduleDetails", schedules);
            day.add("UserJobCostDetails", new JsonArray());
            JsonObject details = new JsonObject();
            details.addProperty("DivisionName", division == null ? "" : Store.str(division, "name"));
            details.addProperty("UserId", id);
            details.addProperty("PhotoUrl", Store.str(who, "photo"));
            day.add("UserDetails", details);
            days.add(day);
        }
        return reply.toString();
    }

    /**
     * The approval period that holds StartDate (today when empty): the calendar month, from the
     * company's approval start date at the earliest.
     */
    private String attendanceApproval(JsonObject req) {
        store.authenticate(req);
        JsonObject c = store.company();
        LocalDate start = LocalDate.parse(Store.str(c, "attendanceApprovalStartDate"));
        LocalDate d = Store.str(req, "StartDate").isEmpty() ? today() : LocalDate.parse(Store.str(req, "StartDate"));
        LocalDate from = d.withDayOfMonth(1).isBefore(start) ? start : d.withDayOfMonth(1);
        JsonObject o = new JsonObject();
        o.addProperty("EnabledAttendanceApproval", Store.bool(c, "attendanceApproval"));
        o.addProperty("AttendanceApprovalStartDate", start.toString());
        o.addProperty("StartDate", from.toString());
        o.addProperty("EndDate", YearMonth.from(d).atEndOfMonth().toString());
        return o.toString();
    }

    /** Approves (Action "1") or unapproves ("0") each AutoNo of a staff member the user sees, never the user's own. */
    private String approve(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject who = store.userById(Store.str(req, "UserUid"));
        boolean ok = user != null && who != null && who != user && staff(user).contains(who);
        if (ok) {
            for (String no : Store.str(req, "AutoNo").split(",\\s*")) {
                if (no.length() != Store.str(who, "id").length() + 8 || !no.startsWith(Store.str(who, "id"))) continue;
                JsonObject a = Store.find(store.array("attendanceApprovals"), "autoNo", no);
                if (a == null) {
                    a = new JsonObject();
                    a.addProperty("autoNo", no);
                    store.array("attendanceApprovals").add(a);
                }
                a.addProperty("status", Store.str(req, "Action").equals("1") ? "1" : "0");
                a.addProperty("by", Store.str(user, "id"));
            }
        }
        return Store.success(ok);
    }

    // ---- ApprovalV2: attendance-edit requests ----

    /** The user whose attendance an AutoNo numbers, when the caller sees that user; else null. */
    private JsonObject owner(JsonObject user, String autoNo) {
        if (user == null || autoNo.length() <= 8) return null;
        JsonObject who = store.userById(autoNo.substring(0, autoNo.length() - 8));
        return who != null && staff(user).contains(who) ? who : null;
    }

    /** The user's edit request of that day in one of the statuses (0 new, 1 pending, 3 approved), or null. */
    private JsonObject edit(String userId, String date, String... statuses) {
        for (JsonElement e : store.array("requests")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "type").equals("1") && Store.str(r, "userId").equals(userId)
                    && Store.str(r, "attendanceDate").equals(date) && List.of(statuses).contains(Store.str(r, "status"))) return r;
        }
        return null;
    }

    /** {Date, In, Out}: the recorded clock in and out of the day an AutoNo numbers. */
    private String attendanceOfDay(JsonObject req) {
        JsonObject who = owner(store.authenticate(req), Store.str(req, "AutoNo"));
        JsonObject p = who == null ? null : punches(Store.str(who, "id"), LocalDate.parse(Store.str(req, "Date")));
        JsonObject o = new JsonObject();
        o.addProperty("Date", Store.str(req, "Date"));
        o.addProperty("In", p == null ? "" : Store.str(p, "In"));
        o.addProperty("Out", p == null ? "" : Store.str(p, "Out"));
        return o.toString();
    }

    /** {IsAllow, ErrorText}: a past or present day the caller sees, without an edit request still waiting. */
    private JsonObject allowEdit(JsonObject req) {
        JsonObject who = owner(store.authenticate(req), Store.str(req, "AutoNo"));
        String date = Store.str(req, "Date");
        String error = who == null ? "This attendance cannot be edited."
                : LocalDate.parse(date).isAfter(today()) ? "A day to come cannot be edited."
                : edit(Store.str(who, "id"), date, "0", "1") != null ? "An edit request for this day is already waiting for approval." : "";
        JsonObject o = new JsonObject();
        o.addProperty("IsAllow", error.isEmpty());
        o.addProperty("ErrorText", error);
        return o;
    }

    /** Files the edit (request type 1) with the approvers: the day, the corrected In and Out, the reason. */
    private String insertEdit(JsonObject req) {
        JsonObject o = allowEdit(req);
        o.addProperty("IsSuccess", o.get("IsAllow").getAsBoolean());
        if (o.get("IsAllow").getAsBoolean()) {
            JsonObject r = new JsonObject();
            r.addProperty("type", "1");
            r.addProperty("userId", Store.str(owner(store.authenticate(req), Store.str(req, "AutoNo")), "id"));
            r.addProperty("attendanceDate", Store.str(req, "Date"));
            r.addProperty("shiftNo", Store.str(req, "ShiftNo"));
            r.addProperty("fromDate", Store.str(req, "Date"));
            r.addProperty("fromTime", Store.str(req, "In"));
            r.addProperty("toDate", Store.str(req, "Date"));
            r.addProperty("toTime", Store.str(req, "Out"));
            r.addProperty("reason", URLDecoder.decode(Store.str(req, "Remark"), StandardCharsets.UTF_8));
            o.addProperty("AutoNo", Store.str(store.addRequest(r), "id"));
        }
        return o.toString();
    }
}
