/*
 * The stub server's in-memory store (part of the backend stand-in, see StubServer): a JSON tree
 * seeded from stubs/server/data/store.json, changed by the APIs while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    private final JsonObject data;
    private final Path folder;

    /** Uploaded files (photos, attachments) by object key, e.g. "userclockingphoto/<name>" (see StorageApis). */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    /** While set, the storage can't be reached: StorageApis answers each upload 503 and keeps nothing. */
    public volatile boolean storageDown;

    Store(JsonObject data, Path folder) {
        this.data = data;
        this.folder = folder;
        resolveDates(data);
    }

    /** Seed dates are written relative to the company's today ("today", "today-3", "today+2", or
     *  with a time, "today-1 08:47:00"), so that the seeded history stays recent; each becomes an
     *  ISO date (yyyy-MM-dd, the time kept) when loaded. */
    private void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : null;
                if (v != null && v.matches("today([+-][0-9]+)?( [0-9:]+)?")) {
                    String days = v.split(" ")[0].substring(5).replace("+", "");
                    f.setValue(new JsonPrimitive(now().toLocalDate().plusDays(days.isEmpty() ? 0 : Integer.parseInt(days))
                            + v.substring(v.split(" ")[0].length())));
                } else {
                    resolveDates(f.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveDates(x);
        }
    }

    /** The seed file's store, with the objects seeded beside it (data/objects/<key>, e.g. the company's logo). */
    public static Store load(Path file) throws IOException {
        Store store = new Store(JsonParser.parseString(StubServer.readAll(file)).getAsJsonObject(),
                file.toAbsolutePath().getParent());
        Path seeded = store.folder.resolve("objects");
        if (Files.isDirectory(seeded)) {
            try (java.util.stream.Stream<Path> files = Files.walk(seeded)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    store.objects.put(seeded.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                }
            }
        }
        return store;
    }

    public JsonObject data() { return data; }

    public String serverService() { return data.get("serverService").getAsString(); }

    public JsonObject company() { return data.getAsJsonObject("company"); }

    public JsonObject appVersion() { return data.getAsJsonObject("appVersion"); }

    public JsonArray array(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The company's clock: now in the company's time zone. */
    public LocalDateTime now() {
        return LocalDateTime.now(ZoneId.of(company().get("timezone").getAsString()));
    }

    /** The user with this user name (any case), or null. */
    public JsonObject user(String username) {
        if (username == null) return null;
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(username.trim())) return u;
        }
        return null;
    }

    /** The user with this id, or null. */
    public JsonObject userById(String id) {
        return find(array("users"), "id", id);
    }

    /** The user of a UID: the company user id (any case), or the user id that AttendanceV2/GetUserList
     *  gives as UserUID; or null. */
    public JsonObject userByUid(String uid) {
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "companyUserId").equalsIgnoreCase(uid) || str(u, "id").equals(uid)) return u;
        }
        return null;
    }

    /** The user whose user name and MD5 password match, or null. */
    public JsonObject authenticate(JsonObject request) {
        if (request == null || !request.has("Username") || !request.has("MD5Password")) return null;
        JsonObject u = user(request.get("Username").getAsString());
        if (u == null) return null;
        return u.get("md5Password").getAsString().equalsIgnoreCase(request.get("MD5Password").getAsString()) ? u : null;
    }

    /** Whether the user has a notification not yet read. */
    public boolean unread(JsonObject user) {
        for (JsonElement e : array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "userId").equals(str(user, "id")) && !n.has("view_datetime")) return true;
        }
        return false;
    }

    /** The user's system role, or null. */
    public JsonObject role(JsonObject user) {
        return find(array("systemRoles"), "id", str(user, "systemRole"));
    }

    public JsonObject division(String id) {
        return find(array("divisions"), "id", id);
    }

    /**
     * Files a request (the "requests" array; ApprovalApis reads and decides them). The caller gives
     * type (TypeOfRequest: 0 overtime, 1 attendance edit, 3 out-of-area clocking, 4 travel), userId
     * (the requester's id), and what it has of fromDate/toDate (yyyy-MM-dd), fromTime/toTime
     * (HH:mm), reason, checkTime, address, lat, lng, photo, attachment, fileName, workingLocation,
     * company, customer, attendanceDate, shiftNo, overtimeType, travelFrom/travelTo ({address, lat,
     * lng}). This adds id, status "0" (new), createdOn/updatedOn (yyyy-MM-dd HH:mm:ss), updatedBy,
     * approvalDetailType and one approver row per approver of the "approvalRule" ({autoNo, userId,
     * status "0" pending / "1" approved / "2" rejected, comment, disclose, updatedOn, buzzLeft});
     * with no approver but the requester it is approved at once (approvalType "0"). Each approver
     * gets a notice (group 11, type 32). Returns it.
     */
    public JsonObject addRequest(JsonObject request) {
        JsonObject rule = data.has("approvalRule") ? data.getAsJsonObject("approvalRule") : new JsonObject();
        int id = 0;
        for (JsonElement e : array("requests")) id = Math.max(id, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        String now = now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        request.addProperty("id", String.valueOf(id + 1));
        request.addProperty("createdOn", now);
        request.addProperty("updatedOn", now);
        request.addProperty("updatedBy", str(request, "userId"));
        request.addProperty("approvalDetailType", rule.has("approvalDetailType") ? str(rule, "approvalDetailType") : "1");
        JsonArray approvers = new JsonArray();
        if (rule.has("approvers")) {
            for (JsonElement a : rule.getAsJsonArray("approvers")) {
                if (a.getAsString().equals(str(request, "userId"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("autoNo", (id + 1) + "0" + (approvers.size() + 1));
                row.addProperty("userId", a.getAsString());
                row.addProperty("status", "0");
                row.addProperty("comment", "");
                row.addProperty("disclose", "0");
                row.addProperty("updatedOn", "");
                row.addProperty("buzzLeft", rule.has("buzzCount") ? rule.get("buzzCount").getAsInt() : 3);
                approvers.add(row);
            }
        }
        request.add("approvers", approvers);
        request.addProperty("approvalType", approvers.size() == 0 ? "0" : "1");
        request.addProperty("status", approvers.size() == 0 ? "3" : "0");
        array("requests").add(request);
        JsonObject owner = userById(str(request, "userId"));
        String requester = owner == null ? str(request, "userId") : str(owner, "fullName"), type = str(request, "type");
        for (JsonElement a : approvers) {
            String what = ApprovalApis.TYPES[Math.min(Integer.parseInt(type.isEmpty() ? "2" : type), 4)];
            JsonObject n = addNotification(str(a.getAsJsonObject(), "userId"), "11", "32", "0", what + " request to approve",
                    requester + " asks for your approval (" + what.toLowerCase() + ", no. " + str(request, "id") + ").");
            n.addProperty("ApprovalRequestID", str(request, "id"));
            n.addProperty("request_type", type);
            n.addProperty("isMyRequest", "false");
        }
        return request;
    }

    /** Adds a notification for one user to the store's "notifications" (the inbox) and returns it,
     *  so that the caller may add the inbox's own keys for its page (as NotificationV2/GetOldNotificationInfo
     *  names them: "ApprovalRequestID", "request_type", "ClockingRemark", ...). group is the inbox tab
     *  (1 announcement, 2 attendance, 3 system update, 4 change request, 11 approval); group, type and
     *  category together pick the page: "1","3","0" a memo; "11","32","0" a new request to approve,
     *  "11","36","0" / "11","37","0" the requester's request approved / rejected (with ApprovalRequestID,
     *  request_type = TypeOfRequest, isMyRequest "true"); "2","74","0" a clocking remark; "2","4","0" and
     *  "2","7","4".."9" what a clocking-monitoring rule found. Unread until the user opens it. */
    public synchronized JsonObject addNotification(String userId, String group, String type, String category,
                                                   String subject, String message) {
        JsonArray all = array("notifications");
        int id = 1;
        for (JsonElement e : all) id = Math.max(id, e.getAsJsonObject().get("message_id").getAsInt() + 1);
        JsonObject n = new JsonObject();
        n.addProperty("userId", userId);
        n.addProperty("message_id", String.valueOf(id));
        n.addProperty("message_group", group);
        n.addProperty("message_type", type);
        n.addProperty("message_category", category);
        n.addProperty("subject", subject);
        n.addProperty("message", message);
        n.addProperty("Title", subject);
        n.addProperty("Notification_List_ID", String.valueOf(id));
        n.addProperty("create_datetime", now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        all.add(n);
        return n;
    }

    /** A language file [{textkey, description}] from data/, or null when there is none. */
    public String languageFile(String name) throws IOException {
        Path p = folder.resolve(name);
        return name.matches("lang-[a-z]+\\.json") && Files.exists(p) ? StubServer.readAll(p) : null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** A day as the app sends it: "2026-3-5" or "2026-03-05". */
    static LocalDate date(String text) {
        String[] p = text.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** The first row whose key has this value, or null. */
    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The reply {IsSuccess} that many APIs give. */
    static String success(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", ok);
        return o.toString();
    }

    /** A URL-encoded request value decoded, or as it is when it is not well encoded. */
    static String decoded(String s) {
        try {
            return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
