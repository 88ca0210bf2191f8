/*
 * Profile, staff-contact, settings, handbook, work-rate and report APIs of the backend stand-in
 * (see StubServer): the user's profile form and its edits, the photo names, the staff of a
 * division, the user's app settings and language, the company's handbooks, the work rate of the
 * staff from their clockings against the working day, and a PDF report of the clockings, computed
 * from and kept in the store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class ProfileApis {

    /** Files the stub serves by path (the handbooks and the reports made here): path → bytes. */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    private final Store store;

    ProfileApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("profile/getprofilev2", (req, raw) -> profile(req.getAsJsonObject()));
        apis.put("profile/setprofile", (req, raw) -> setProfile(req.getAsJsonObject()));
        apis.put("profile/setphotov2", (req, raw) -> setPhoto(req, raw));
        apis.put("profile/getstaffcontact", (req, raw) -> staffContact(req.getAsJsonObject()));
        apis.put("user/viewstaffcontactbyorgstucturev2", (req, raw) -> staffList(req.getAsJsonObject()));
        apis.put("user/addeditappsettings", (req, raw) -> appSettings(req.getAsJsonObject()));
        apis.put("userv2/setselectedlanguage", (req, raw) -> selectedLanguage(req.getAsJsonObject()));
        apis.put("company/getemployeehandbook", (req, raw) -> handbooks(req.getAsJsonObject()));
        apis.put("analysis/getworkratechartdata", (req, raw) -> workRate(req.getAsJsonObject()));
        apis.put("reportv2/getcloudreport", (req, raw) -> report(req.getAsJsonObject()));
    }

    /** The user's own profile values (store "profiles", by user id). */
    private JsonObject profileOf(JsonObject user) {
        if (!store.data().has("profiles")) store.data().add("profiles", new JsonObject());
        JsonObject all = store.data().getAsJsonObject("profiles");
        if (!all.has(Store.str(user, "id"))) all.add(Store.str(user, "id"), new JsonObject());
        return all.getAsJsonObject(Store.str(user, "id"));
    }

    /** A field's stored value: a user key it stands for (name, gender, e-mail …) or the user's profile. */
    private String valueOf(JsonObject user, JsonObject field) {
        String key = Store.str(field, "userKey");
        if (key.equals("divisionName")) return Store.str(store.division(Store.str(user, "divisionId")), "name");
        if (!key.isEmpty()) return Store.str(user, key);
        return Store.str(profileOf(user), Store.str(field, "fieldName"));
    }

    /** The text a pick-list code shows, from the data source named after the field. */
    private String pickText(String list, String code) {
        for (JsonElement e : store.array("profileDataSources")) {
            if (!Store.str(e.getAsJsonObject(), "Name").equals(list)) continue;
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("Data")) {
                if (Store.str(d.getAsJsonObject(), "Value").equals(code)) return Store.str(d.getAsJsonObject(), "Text");
            }
        }
        return code;
    }

    /** One field as the form describes it; value null gives the empty template. */
    private JsonObject field(JsonObject f, String value, boolean editable) {
        JsonObject o = new JsonObject();
        boolean pick = Store.str(f, "ValueType").startsWith("PickList");
        o.addProperty("fieldName", Store.str(f, "fieldName"));
        o.addProperty("DisplayName", Store.str(f, "DisplayName"));
        o.addProperty("Value", value == null || value.isEmpty() ? "null" : pick ? pickText(Store.str(f, "fieldName"), value) : value);
        o.addProperty("ValueID", value == null || value.isEmpty() || !pick ? "null" : value);
        o.addProperty("ValueType", Store.str(f, "ValueType"));
        o.addProperty("Sequence", f.get("Sequence").getAsInt());
        o.addProperty("FieldID", f.get("FieldID").getAsInt());
        o.addProperty("AllowEdit", editable && Store.bool(f, "AllowEdit"));
        for (String key : new String[]{"NumberOfLines", "LengthOfDigit", "DecimalPlace", "MaxLength"}) {
            o.addProperty(key, f.has(key) ? f.get(key).getAsInt() : 0);
        }
        o.addProperty("Unique", Store.bool(f, "Unique"));
        o.addProperty("IsRequired", Store.bool(f, "IsRequired"));
        return o;
    }

    /**
     * The profile form of the user UID: sections with their template and the user's data, and the
     * pick lists. App "Profile" (the full profile, after the password) may edit; "TA" only views.
     */
    private String profile(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject target = user == null ? null : store.userByUid(Store.str(req, "UID"));
        JsonObject o = new JsonObject();
        if (target == null) return o.toString();
        boolean full = Store.str(req, "App").equals("Profile") && target == user;
        o.addProperty("isAllowEditProfilePhoto", String.valueOf(full && Store.bool(store.data(), "allowEditProfilePhoto")));
        JsonArray sections = new JsonArray();
        for (JsonElement e : store.array("profileSections")) {
            JsonObject s = e.getAsJsonObject();
            boolean editable = full && Store.bool(s, "isAllowEdit");
            JsonObject section = new JsonObject();
            section.addProperty("sectionName", Store.str(s, "sectionName"));
            section.addProperty("headerName", Store.str(s, "headerName"));
            section.addProperty("sectionVisible", true);
            section.addProperty("isMultiDataSection", Store.bool(s, "isMultiDataSection"));
            section.addProperty("sequence", s.get("sequence").getAsInt());
            section.addProperty("isAllowEdit", editable);
            JsonArray template = new JsonArray();
            for (JsonElement f : s.getAsJsonArray("template")) template.add(field(f.getAsJsonObject(), null, editable));
            section.add("template", template);
            JsonArray data = new JsonArray();
            if (Store.bool(s, "isMultiDataSection")) {
                JsonElement rows = profileOf(target).get(Store.str(s, "sectionName"));
                for (JsonElement r : rows == null ? new JsonArray() : rows.getAsJsonArray()) {
                    JsonArray fields = new JsonArray();
                    for (JsonElement f : s.getAsJsonArray("template")) {
                        fields.add(field(f.getAsJsonObject(), Store.str(r.getAsJsonObject(), Store.str(f.getAsJsonObject(), "fieldName")), editable));
                    }
                    data.add(entry(Store.str(r.getAsJsonObject(), "autoNo"), fields));
                }
            } else {
                JsonArray fields = new JsonArray();
                for (JsonElement f : s.getAsJsonArray("template")) fields.add(field(f.getAsJsonObject(), valueOf(target, f.getAsJsonObject()), editable));
                data.add(entry("0", fields));
            }
            section.add("sectionData", data);
            sections.add(section);
        }
        o.add("section", sections);
        JsonArray sources = new JsonArray();
        for (JsonElement e : store.array("profileDataSources")) {
            JsonObject list = new JsonObject();
            list.addProperty("Name", Store.str(e.getAsJsonObject(), "Name"));
            JsonArray items = new JsonArray();
            int sequence = 1;
            for (JsonElement d : e.getAsJsonObject().getAsJsonArray("Data")) {
                JsonObject item = d.getAsJsonObject().deepCopy();
                item.addProperty("Sequence", String.valueOf(sequence++));
                item.addProperty("Parentid", "null");
                items.add(item);
            }
            list.add("Data", items);
            sources.add(list);
        }
        o.add("DataSource", sources);
        return o.toString();
    }

    private static JsonObject entry(String autoNo, JsonArray fields) {
        JsonObject o = new JsonObject();
        o.addProperty("Auto_No", autoNo);
        o.add("Fields", fields);
        return o;
    }

    private static JsonObject templateField(JsonObject section, String fieldId) {
        for (JsonElement f : section.getAsJsonArray("template")) {
            if (Store.str(f.getAsJsonObject(), "FieldID").equals(fieldId)) return f.getAsJsonObject();
        }
        return null;
    }

    /** The field's checks: 2 required and empty, 1 not an e-mail address, 3 another user's value of a unique field; 0 passes. */
    private int check(JsonObject f, String value, JsonObject user) {
        if (Store.bool(f, "IsRequired") && value.trim().isEmpty()) return 2;
        if (value.isEmpty()) return 0;
        if (Store.str(f, "ValueType").equals("Email") && !value.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return 1;
        if (Store.bool(f, "Unique")) {
            for (JsonElement e : store.array("users")) {
                JsonObject other = e.getAsJsonObject();
                if (other != user && valueOf(other, f).equalsIgnoreCase(value)) return 3;
            }
        }
        return 0;
    }

    private static JsonObject error(String fieldId, int code) {
        JsonObject o = new JsonObject();
        o.addProperty("FieldID", Integer.parseInt(fieldId));
        o.addProperty("Error", code);
        return o;
    }

    /**
     * Saves one section of the signed-in user's profile: Data [{fieldid, value}] for a plain
     * section, MultiData [{AutoNo, Details}] (all its rows; AutoNo 0 a new row) for a multi-entry
     * one. Nothing is kept when a field fails its check: {Success, Error [{FieldID, Error}]}.
     */
    private String setProfile(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject section = null;
        for (JsonElement e : store.array("profileSections")) {
            if (Store.str(e.getAsJsonObject(), "sectionName").equals(Store.str(req, "EditSection"))) section = e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        JsonArray errors = new JsonArray();
        boolean ok = user != null && section != null && Store.bool(section, "isAllowEdit")
                && (user == store.userByUid(Store.str(req, "UID")) || Store.str(req, "UID").isEmpty());
        if (ok && req.has("Data")) {
            Map<JsonObject, String> values = new java.util.LinkedHashMap<>();
            for (JsonElement d : req.getAsJsonArray("Data")) {
                JsonObject f = templateField(section, Store.str(d.getAsJsonObject(), "fieldid"));
                if (f == null || !Store.bool(f, "AllowEdit")) continue;
                String value = Store.str(d.getAsJsonObject(), "value");
                int code = check(f, value, user);
                if (code != 0) errors.add(error(Store.str(d.getAsJsonObject(), "fieldid"), code));
                values.put(f, value);
            }
            if (errors.isEmpty()) {
                for (Map.Entry<JsonObject, String> v : values.entrySet()) {
                    String key = Store.str(v.getKey(), "userKey");
                    if (key.isEmpty()) profileOf(user).addProperty(Store.str(v.getKey(), "fieldName"), v.getValue());
                    else user.addProperty(key, v.getValue());
                }
            }
        } else if (ok && req.has("MultiData")) {
            JsonArray rows = new JsonArray();
            int next = 1;
            JsonElement old = profileOf(user).get(Store.str(section, "sectionName"));
            for (JsonElement r : old == null ? new JsonArray() : old.getAsJsonArray()) {
                next = Math.max(next, Integer.parseInt(Store.str(r.getAsJsonObject(), "autoNo")) + 1);
            }
            for (JsonElement m : req.getAsJsonArray("MultiData")) {
                JsonObject row = new JsonObject();
                String autoNo = Store.str(m.getAsJsonObject(), "AutoNo");
                row.addProperty("autoNo", autoNo.equals("0") || autoNo.equals("-1") ? String.valueOf(next++) : autoNo);
                for (JsonElement d : m.getAsJsonObject().getAsJsonArray("Details")) {
                    JsonObject f = templateField(section, Store.str(d.getAsJsonObject(), "fieldid"));
                    if (f == null) continue;
                    String value = Store.str(d.getAsJsonObject(), "value");
                    int code = check(f, value, user);
                    if (code != 0) errors.add(error(Store.str(d.getAsJsonObject(), "fieldid"), code));
                    row.addProperty(Store.str(f, "fieldName"), value);
                }
                rows.add(row);
            }
            if (errors.isEmpty()) profileOf(user).add(Store.str(section, "sectionName"), rows);
        }
        o.addProperty("Success", ok && errors.isEmpty());
        o.add("Error", errors);
        return o.toString();
    }

    /**
     * The user's new photo names (the resized one and the original, uploaded before), or none to
     * remove it: {Status, PhotoFileName, PhotoFileOri}. The photo page sends "user|md5|replace".
     */
    private String setPhoto(JsonElement req, String raw) {
        JsonObject user;
        String resized, original;
        if (req != null && req.isJsonObject()) {
            user = store.authenticate(req.getAsJsonObject());
            resized = Store.str(req.getAsJsonObject(), "ResizePhotoFileName");
            original = Store.str(req.getAsJsonObject(), "OriginalPhotoFileName");
        } else {
            String[] parts = raw.split("\\|", -1);
            JsonObject login = new JsonObject();
            login.addProperty("Username", parts[0]);
            login.addProperty("MD5Password", parts.length > 1 ? parts[1] : "");
            user = store.authenticate(login);
            resized = user == null ? "" : Store.str(user, "photo");
            original = user == null ? "" : Store.str(user, "photoOri");
        }
        JsonObject o = new JsonObject();
        o.addProperty("Status", user != null);
        if (user != null) {
            user.addProperty("photo", resized);
            user.addProperty("photoOri", original);
        }
        o.addProperty("PhotoFileName", resized);
        o.addProperty("PhotoFileOri", original);
        return o.toString();
    }

    String photoUrl(String name) {
        return name.isEmpty() ? "" : Store.str(store.data(), "photoUrl") + name;
    }

    /** The type the staff card shows a value as. */
    private static String contactType(JsonObject f) {
        if (Store.str(f, "fieldName").equals("txtMobile")) return "phone";
        String type = Store.str(f, "ValueType");
        return type.equals("Email") ? "email" : type.equals("Date") || type.equals("URL") ? type : "text";
    }

    /** One staff member's card: {StaffContacts {Gender, UserPhotoUrl, UserPhotoOriUrl, sectionData [{field: {DisplayName, Value, ValueType, Sequence}}]}}. */
    private String staffContact(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject staff = user == null ? null : store.userByUid(Store.str(req, "UID"));
        JsonObject o = new JsonObject();
        if (staff == null) return o.toString();
        JsonObject card = new JsonObject();
        card.addProperty("Gender", Store.str(staff, "gender"));
        card.addProperty("UserPhotoUrl", photoUrl(Store.str(staff, "photo")));
        card.addProperty("UserPhotoOriUrl", photoUrl(Store.str(staff, "photoOri")));
        JsonObject rows = new JsonObject();
        int sequence = 1;
        for (JsonElement e : store.array("profileSections")) {
            if (!Store.bool(e.getAsJsonObject(), "staffContact")) continue;
            for (JsonElement f : e.getAsJsonObject().getAsJsonArray("template")) {
                JsonObject row = new JsonObject();
                String value = valueOf(staff, f.getAsJsonObject());
                row.addProperty("DisplayName", Store.str(f.getAsJsonObject(), "DisplayName"));
                row.addProperty("Value", Store.str(f.getAsJsonObject(), "ValueType").startsWith("PickList")
                        ? pickText(Store.str(f.getAsJsonObject(), "fieldName"), value) : value);
                row.addProperty("ValueType", contactType(f.getAsJsonObject()));
                row.addProperty("Sequence", sequence++);
                rows.add(Store.str(f.getAsJsonObject(), "fieldName"), row);
            }
        }
        JsonArray data = new JsonArray();
        data.add(rows);
        card.add("sectionData", data);
        o.add("StaffContacts", card);
        return o.toString();
    }

    /** The division and the divisions under it, at any depth. */
    private List<String> withChildren(String id) {
        List<String> out = new ArrayList<>();
        out.add(id);
        for (JsonElement e : store.array("divisions")) {
            if (Store.str(e.getAsJsonObject(), "parent").equals(id)) out.addAll(withChildren(Store.str(e.getAsJsonObject(), "id")));
        }
        return out;
    }

    /** The divisions the request's key (DivisionID, HierarchyId) lists (comma-separated), each with the
     *  divisions under it; none for "0" or an empty list. */
    List<String> pickedDivisions(JsonObject req, String key) {
        List<String> out = new ArrayList<>();
        for (String id : Store.str(req, key).split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals("0")) out.addAll(withChildren(id.trim()));
        }
        return out;
    }

    /** The active staff of the divisions named (with their sub-divisions; "0" all), by name search, in pages after LastID; a row with an empty userid ends the last page. */
    private String staffList(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        String last = Store.str(req, "LastID");
        if (user != null) {
            List<String> divisions = pickedDivisions(req, "DivisionID");
            String search = Store.str(req, "Search").toLowerCase(Locale.ROOT);
            int limit = Integer.parseInt(Store.str(req, "Limit").isEmpty() ? "150" : Store.str(req, "Limit"));
            TreeMap<Integer, JsonObject> byId = new TreeMap<>();
            for (JsonElement e : store.array("users")) {
                JsonObject u = e.getAsJsonObject();
                if (Store.str(u, "status").equals("active") && Store.bool(u, "mobileLogin")
                        && (divisions.isEmpty() || divisions.contains(Store.str(u, "divisionId")))
                        && Store.str(u, "fullName").toLowerCase(Locale.ROOT).contains(search)) {
                    byId.put(Integer.parseInt(Store.str(u, "id")), u);
                }
            }
            int after = last.isEmpty() ? 0 : Integer.parseInt(last);
            for (JsonObject u : byId.tailMap(after, false).values()) {
                if (list.size() == limit) break;
                JsonObject p = profileOf(u);
                JsonObject s = new JsonObject();
                s.addProperty("userid", Store.str(u, "id"));
                s.addProperty("UID", Store.str(u, "companyUserId"));
                s.addProperty("name", Store.str(u, "fullName"));
                s.addProperty("gender", Store.str(u, "gender"));
                s.addProperty("phone", Store.str(p, "txtMobile"));
                s.addProperty("email", Store.str(u, "email"));
                s.addProperty("DOB", Store.str(p, "dtDOB"));
                s.addProperty("branch", "");
                s.addProperty("department", "");
                s.addProperty("section", "");
                s.addProperty("address", Store.str(p, "txtAddress"));
                s.addProperty("cardno", "");
                s.addProperty("photo", photoUrl(Store.str(u, "photo")));
                s.addProperty("Division_ID", Store.str(u, "divisionId"));
                s.addProperty("DivisionName", Store.str(store.division(Store.str(u, "divisionId")), "name"));
                list.add(s);
                last = Store.str(u, "id");
            }
            if (list.size() < limit) {
                JsonObject end = new JsonObject();
                end.addProperty("userid", "");
                list.add(end);
            }
        }
        o.addProperty("LastID", last);
        o.add("StaffContact", list);
        return o.toString();
    }

    /** Keeps the user's app settings (the sign-in hands them back). */
    private String appSettings(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return Store.success(false);
        if (!user.has("settings")) user.add("settings", new JsonObject());
        JsonObject settings = user.getAsJsonObject("settings");
        for (String key : new String[]{"NotificationTA", "Camera", "Sound", "AuthenticationAndroidTA", "Geolocation"}) {
            settings.addProperty(key, Store.str(req, key).equals("1") ? 1 : 0);
        }
        settings.addProperty("TimeFormat", Store.str(req, "TimeFormat"));
        settings.addProperty("DateFormat", Store.str(req, "DateFormat"));
        return Store.success(true);
    }

    /** Keeps the language the user picked (by its full name, as the sign-in answers it). */
    private String selectedLanguage(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user != null && !Store.str(req, "SelectedLanguage").isEmpty()) user.addProperty("language", Store.str(req, "SelectedLanguage"));
        return Store.success(user != null);
    }

    /** The company's handbooks: [{HandbookName, FileURL}]; their files are served under filesUrl. */
    private String handbooks(JsonObject req) {
        JsonArray out = new JsonArray();
        if (store.authenticate(req) == null) return out.toString();
        for (JsonElement e : store.array("handbooks")) {
            JsonObject h = e.getAsJsonObject();
            String path = "/EmployeeHandbook/" + Store.str(h, "file");
            FILES.computeIfAbsent(filesPath() + path, p -> readDataFile(Store.str(h, "file")));
            JsonObject o = new JsonObject();
            o.addProperty("HandbookName", Store.str(h, "name"));
            o.addProperty("FileURL", Store.str(store.data(), "filesUrl") + path);
            out.add(o);
        }
        return out.toString();
    }

    /** The path part of filesUrl, under which FILES are served. */
    private String filesPath() {
        return java.net.URI.create(Store.str(store.data(), "filesUrl")).getPath();
    }

    /** A file beside the seed file (stubs/server/data). */
    private static byte[] readDataFile(String name) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Path.of(System.getProperty("stub.data", "stubs/server/data/store.json"))
                    .toAbsolutePath().getParent().resolve(name));
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }

    /** Hours between the first clocking in and the last clocking out of each day of the user in [from, to]. */
    private double workedHours(String userId, LocalDate from, LocalDate to) {
        Map<String, LocalTime[]> days = new TreeMap<>();
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (!Store.str(c, "userId").equals(userId)) continue;
            LocalDate date = LocalDate.parse(Store.str(c, "date"));
            if (date.isBefore(from) || date.isAfter(to)) continue;
            LocalTime time = LocalTime.parse(Store.str(c, "time"));
            LocalTime[] day = days.computeIfAbsent(date.toString(), d -> new LocalTime[2]);
            if (Store.str(c, "checkType").equals("0")) {
                if (day[0] == null || time.isBefore(day[0])) day[0] = time;
            } else if (day[1] == null || time.isAfter(day[1])) {
                day[1] = time;
            }
        }
        double hours = 0;
        for (LocalTime[] day : days.values()) {
            if (day[0] != null && day[1] != null && day[1].isAfter(day[0])) hours += Duration.between(day[0], day[1]).toMinutes() / 60.0;
        }
        return hours;
    }

    /** Hours of the working days (the shift of the user's shift type) in [from, to]. */
    private double scheduledHours(JsonObject user, LocalDate from, LocalDate to) {
        JsonObject shift = null;
        for (JsonElement e : store.array("workShifts")) {
            if (Store.str(e.getAsJsonObject(), "shiftType").equals(Store.str(user, "shiftType"))) shift = e.getAsJsonObject();
        }
        if (shift == null) return 0;
        double perDay = Duration.between(LocalTime.parse(Store.str(shift, "start")), LocalTime.parse(Store.str(shift, "end"))).toMinutes() / 60.0;
        double hours = 0;
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            if (shift.getAsJsonArray("days").contains(new com.google.gson.JsonPrimitive(d.getDayOfWeek().getValue()))) hours += perDay;
        }
        return hours;
    }

    /**
     * The work rate (worked / scheduled hours, %) of the staff of the divisions DivisionID lists
     * (with their sub-divisions; "0" all), or of the one user UserUID, in [DateFrom, DateTo]
     * against the company's benchmark: Action "chart" the split, "aboveBenchmark" /
     * "belowBenchmark" the users of one side.
     */
    private String workRate(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        JsonObject data = new JsonObject();
        o.add("data", data);
        if (user == null) return o.toString();
        LocalDate from = Store.date(Store.str(req, "DateFrom"));
        LocalDate to = Store.date(Store.str(req, "DateTo"));
        double benchmark = store.data().has("workRateBenchmark") ? store.data().get("workRateBenchmark").getAsDouble() : 0;
        List<String> divisions = pickedDivisions(req, "DivisionID");
        String uid = Store.str(req, "UserUID");
        JsonArray above = new JsonArray(), below = new JsonArray();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!Store.str(u, "status").equals("active") || (!divisions.isEmpty() && !divisions.contains(Store.str(u, "divisionId")))
                    || (!uid.isEmpty() && store.userByUid(uid) != u)) continue;
            double scheduled = scheduledHours(u, from, to);
            if (scheduled == 0) continue;
            double worked = workedHours(Store.str(u, "id"), from, to);
            double rate = worked * 100 / scheduled;
            JsonObject row = new JsonObject();
            row.addProperty("uid", Integer.parseInt(Store.str(u, "id")));
            row.addProperty("userId", Integer.parseInt(Store.str(u, "id")));
            row.addProperty("employeeId", Store.str(u, "companyUserId"));
            row.addProperty("name", Store.str(u, "fullName"));
            row.addProperty("attendanceWorkHour", String.format(Locale.ROOT, "%.2f", worked));
            row.addProperty("scheduleWorkHour", String.format(Locale.ROOT, "%.2f", scheduled));
            row.addProperty("workRate", String.format(Locale.ROOT, "%.2f", rate));
            (rate >= benchmark ? above : below).add(row);
        }
        int total = above.size() + below.size();
        String action = Store.str(req, "Action");
        if (action.equals("chart")) {
            data.addProperty("benchmark", String.format(Locale.ROOT, "%.0f", benchmark));
            data.addProperty("totalUserCount", total);
            data.addProperty("aboveBenchmarkPercentage", String.format(Locale.ROOT, "%.2f", total == 0 ? 0 : above.size() * 100.0 / total));
            data.addProperty("belowBenchmarkPercentage", String.format(Locale.ROOT, "%.2f", total == 0 ? 0 : below.size() * 100.0 / total));
            data.addProperty("aboveBenchmarkUserCount", above.size());
            data.addProperty("belowBenchmarkUserCount", below.size());
        } else {
            data.add("userList", action.equals("aboveBenchmark") ? above : below);
        }
        return o.toString();
    }

    /**
     * A PDF of the clockings in [DateFrom, DateTo] of the user (an administrator may pick another
     * user, or all with none picked): Selection 0 the time card, 1 the late clockings in, 2 the
     * clocking places. {ReportLink} is where it is served; a range that ends before it starts
     * gets no report.
     */
    private String report(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        LocalDate from = LocalDate.parse(Store.str(req, "DateFrom"));
        LocalDate to = LocalDate.parse(Store.str(req, "DateTo"));
        if (user == null || to.isBefore(from)) {
            o.addProperty("ReportLink", "");
            return o.toString();
        }
        boolean admin = Store.str(req, "UserPrivilege").equals("administrator") && Store.str(user, "rightAccess").equals("1");
        String picked = Store.str(req, "SelectedUserId");
        String only = !admin ? Store.str(user, "id") : picked.isEmpty() || picked.equals("0") ? null : picked;
        String selection = Store.str(req, "Selection");
        String[] titles = {"Time card", "Tardiness", "Location tracking"};
        String title = titles[Math.max(0, Math.min(2, Integer.parseInt(selection.isEmpty() ? "0" : selection)))];
        List<String> lines = new ArrayList<>();
        lines.add(Store.str(store.company(), "name") + " - " + title + " report");
        lines.add("From " + from + " to " + to);
        lines.add("");
        TreeMap<String, String> rows = new TreeMap<>();
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            LocalDate date = LocalDate.parse(Store.str(c, "date"));
            if (date.isBefore(from) || date.isAfter(to) || (only != null && !Store.str(c, "userId").equals(only))) continue;
            JsonObject owner = store.userByUid(Store.str(c, "userId"));
            String in = Store.str(c, "checkType").equals("0") ? "in" : "out";
            String time = Store.str(c, "time");
            if (title.equals("Tardiness") && !(in.equals("in") && late(owner, LocalTime.parse(time)))) continue;
            String row = date + " " + time + "  " + Store.str(owner, "fullName") + "  " + in
                    + (title.equals("Location tracking") ? "  " + Store.str(c, "address") : "");
            rows.put(date + time + rows.size(), row);
        }
        lines.addAll(rows.values());
        if (rows.isEmpty()) lines.add("No records.");
        String name = "report-" + Store.str(user, "id") + "-" + (FILES.size() + 1) + ".pdf";
        FILES.put(filesPath() + "/CloudReport/" + name, pdf(lines));
        o.addProperty("ReportLink", Store.str(store.data(), "filesUrl") + "/CloudReport/" + name);
        return o.toString();
    }

    private boolean late(JsonObject user, LocalTime time) {
        for (JsonElement e : store.array("workShifts")) {
            JsonObject s = e.getAsJsonObject();
            if (Store.str(s, "shiftType").equals(Store.str(user, "shiftType"))) return time.isAfter(LocalTime.parse(Store.str(s, "start")));
        }
        return false;
    }

    /** A one-page-per-45-lines PDF of plain text lines (Helvetica 10 pt on A4). */
    static byte[] pdf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        int pages = Math.max(1, (lines.size() + 44) / 45);
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
            for (String line : lines.subList(p * 45, Math.min(lines.size(), p * 45 + 45))) {
                text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
