/*
 * NotificationV2 APIs of the backend stand-in (see StubServer): whether the server sends push
 * messages to the user's phone, each user's notification inbox (store "notifications", filled by
 * Store.addNotification from the store's events: a memo sent, a request decided, a clocking that a
 * monitoring rule watches), memos, and the clocking-monitoring rules kept in the store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class NotificationApis {

    private final Store store;

    NotificationApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("notificationv2/setsendnotificationstatus", (req, raw) -> sendNotificationStatus(req.getAsJsonObject()));
        apis.put("notificationv2/clockingmonitoring/setdefaultclockingmonitoringsetting",
                (req, raw) -> setDefaultMonitoring(req.getAsJsonObject()));
        apis.put("notificationv2/getnotificationcount", (req, raw) -> notificationCount(req.getAsJsonObject()));
        apis.put("notificationv2/getoldnotificationinfo", (req, raw) -> oldNotifications(req.getAsJsonObject()));
        apis.put("notificationv2/setnotificationviewdate", (req, raw) -> setViewDate(req.getAsJsonObject()));
        apis.put("notificationv2/setdeletenotificationlist", (req, raw) -> deleteNotifications(req.getAsJsonObject()));
        apis.put("notificationv2/sendmemonotification", (req, raw) -> sendMemo(req.getAsJsonObject()));
        apis.put("notificationv2/sendnotificationmessage", (req, raw) -> sendMessage(req.getAsJsonObject()));
        // the clocking-monitoring rules; the older ClockIn / Tardiness monitoring APIs keep the same rules
        for (String[] g : new String[][]{{"clockingmonitoring/", "newnotificationclockingmonitoring",
                "newclockingmonitoringsetting"}, {"clockinmonitoring/", "notificationclockinsetting", "notificationclockinsetting"},
                {"tardinessmonitoring/", "notificationtardinesssetting", "notificationtardinesssetting"}}) {
            String base = "notificationv2/" + g[0];
            apis.put(base + "get" + g[1], (req, raw) -> rules(req.getAsJsonObject()));
            apis.put(base + "set" + g[2], (req, raw) -> saveRule(req.getAsJsonObject()));
            apis.put(base + "set" + g[2] + "status", (req, raw) -> ruleStatus(req.getAsJsonObject()));
            apis.put(base + "delete" + g[2], (req, raw) -> deleteRule(req.getAsJsonObject()));
        }
        apis.put("notificationv2/clockingmonitoring/getuserdetailsforclockingmonitoringnotification",
                (req, raw) -> monitoredUsers(req.getAsJsonObject()));
        apis.put("adminv2/getorganization", (req, raw) -> organization(req.getAsJsonObject()));
        apis.put("userv2/getorganizationusers", (req, raw) -> organizationUsers(req.getAsJsonObject()));
        apis.put("userv2/getselecteduserslist", (req, raw) -> selectedUsers(req.getAsJsonObject()));
    }

    /** A rule of the user's with the monitoring list's keys, enabled, checking every clocking of the day, watching only its owner. */
    private JsonObject newRule(String ownerId) {
        JsonObject rule = new JsonObject();
        int id = 1;
        for (JsonElement e : store.array("monitoringRules")) id = Math.max(id, Integer.parseInt(Store.str(e.getAsJsonObject(), "MasterID")) + 1);
        rule.addProperty("ownerId", ownerId);
        for (String k : new String[]{"MasterID", "NotificationLateInSettingID", "NotificationTardinessSettingID",
                "NotificationAllClockingSettingID"}) rule.addProperty(k, String.valueOf(id));
        for (String k : RULE_KEYS) if (!rule.has(k)) rule.addProperty(k, "");
        JsonObject owner = store.userById(ownerId);
        rule.addProperty("UserList", owner == null ? "" : Store.str(owner, "companyUserId"));
        rule.addProperty("EnableStatus", "1");
        rule.addProperty("CheckOnType", "1");
        rule.addProperty("ValidateByMethod", "0");
        rule.addProperty("CheckAllClocking", "1");
        rule.addProperty("AllClockingFromTime", "00:00"); // every clocking of the day, as the app sends a range
        rule.addProperty("AllClockingToTime", "23:59");
        for (String k : new String[]{"UserReceivePush", "ReceiverAsUponArrival", "EnableCustomizeMessage", "LateInIsCheckOnAll",
                "LateInIsCheckOn", "Check_ShortHour", "Check_LateIn", "Check_ExtendedBreak", "Check_EarlyOut", "Check_Absent",
                "TardinessIsCheckOn", "TardinessIsCheckOnAll"}) rule.addProperty(k, "0");
        String now = store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        rule.addProperty("CreatedDate", now);
        rule.addProperty("UpdatedDate", now);
        return rule;
    }

    /** The keys of one monitoring rule as GetNewNotificationClockingMonitoring answers them. */
    private static final List<String> RULE_KEYS = Arrays.asList("MasterID", "NotificationLateInSettingID",
            "NotificationTardinessSettingID", "NotificationAllClockingSettingID", "UserReceivePush", "Description",
            "EnableStatus", "ValidateByMethod", "CheckkAtTime", "IntervalMinute", "CheckFromTime", "CheckToTime",
            "ReceiverAsUponArrival", "CheckOnType", "UserList", "UserListDetails", "OrganizationList", "LateInIsCheckOnAll",
            "LateInIsCheckOn", "EnableCustomizeMessage", "CustomizeMessageSendFromDate", "CustomizeMessageSendTillDate",
            "CustomizeMessage", "HierarchyUserList", "Check_ShortHour", "Check_LateIn", "Check_ExtendedBreak", "Check_EarlyOut",
            "Check_Absent", "TardinessIsCheckOn", "TardinessIsCheckOnAll", "CheckAllClocking", "CreatedDate", "UpdatedDate",
            "AllClockingFromTime", "AllClockingToTime");

    /** The saved field of each rule key (SetNewClockingMonitoringSetting's names), where they differ. */
    private static final String[][] SAVED_AS = {{"CheckkAtTime", "CheckAtDateTime"}, {"CheckFromTime", "CheckFromDateTime"},
            {"CheckToTime", "CheckToDateTime"}, {"Check_ShortHour", "CheckShortHour"}, {"Check_LateIn", "CheckLateIn"},
            {"Check_ExtendedBreak", "CheckExtendedBreak"}, {"Check_EarlyOut", "CheckEarlyOut"}, {"Check_Absent", "CheckAbsent"},
            {"CustomizeMessageSendFromDate", "CustomizeMessageFromDate"}, {"CustomizeMessageSendTillDate", "CustomizeMessageToDate"},
            {"LateInIsCheckOnAll", "IsCheckOnAll"}};

    /** The user's own rule whose id the request names (LateInAutoNo / LateInSettingId), or null. */
    private JsonObject rule(JsonObject user, JsonObject req) {
        String id = req.has("LateInSettingId") ? Store.str(req, "LateInSettingId") : Store.str(req, "LateInAutoNo");
        for (JsonElement e : store.array("monitoringRules")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "ownerId").equals(Store.str(user, "id")) && Store.str(r, "MasterID").equals(id)) return r;
        }
        return null;
    }

    /** The user's rules that are enabled (IsEnable 1) or switched off (IsEnable 0). */
    private String rules(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray out = new JsonArray();
        if (user == null) return out.toString();
        String enabled = Store.str(req, "IsEnable").isEmpty() ? "1" : Store.str(req, "IsEnable");
        for (JsonElement e : store.array("monitoringRules")) {
            JsonObject r = e.getAsJsonObject();
            if (!Store.str(r, "ownerId").equals(Store.str(user, "id")) || !Store.str(r, "EnableStatus").equals(enabled)) continue;
            JsonObject row = new JsonObject();
            for (String k : RULE_KEYS) row.addProperty(k, Store.str(r, k));
            out.add(row);
        }
        return out.toString();
    }

    /** Adds a rule (LateInAutoNo "0") or changes the user's rule of that id; IsSuccess. */
    private String saveRule(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject rule = user == null ? null : Store.str(req, "LateInAutoNo").equals("0") ? newRule(Store.str(user, "id")) : rule(user, req);
        if (rule == null) return Store.success(false);
        for (String k : RULE_KEYS) {
            String from = k;
            for (String[] a : SAVED_AS) if (a[0].equals(k)) from = a[1];
            if (req.has(from)) rule.addProperty(k, Store.str(req, from));
        }
        rule.addProperty("Description", Store.decoded(Store.str(rule, "Description")));
        rule.addProperty("CustomizeMessage", Store.decoded(Store.str(rule, "CustomizeMessage")));
        if (req.has("OrganizationId")) {
            // divisions picked, all ticked or not: UserList and the users of the divisions OrganizationId names as the app's
            // list shows them (GetUserList's staff the user sees, but the user), but those UnselectedUserUID names
            List<String> ids = new ArrayList<>(Arrays.asList(Store.str(rule, "UserList").split(",")));
            List<String> orgs = Arrays.asList(Store.str(req, "OrganizationId").split(","));
            List<String> unselected = Arrays.asList(Store.str(req, "UnselectedUserUID").split(","));
            for (JsonObject u : new AttendanceApis(store).staff(user)) {
                String id = Store.str(u, "id");
                if (u != user && orgs.contains(Store.str(u, "divisionId")) && !unselected.contains(id) && !ids.contains(id)) ids.add(id);
            }
            ids.remove("");
            rule.addProperty("UserList", String.join(",", ids));
        }
        List<String> names = new ArrayList<>();
        for (String uid : Store.str(rule, "UserList").split(",")) {
            JsonObject u = store.userByUid(uid.trim());
            if (u != null) names.add(Store.str(u, "fullName"));
        }
        rule.addProperty("UserListDetails", String.join(", ", names));
        rule.addProperty("UpdatedDate", store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        if (!store.array("monitoringRules").contains(rule)) store.array("monitoringRules").add(rule);
        return Store.success(true);
    }

    /** Switches the user's rule on (EnableStatus 1) or off (0). */
    private String ruleStatus(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject rule = user == null ? null : rule(user, req);
        if (rule != null) rule.addProperty("EnableStatus", Store.str(req, "EnableStatus"));
        return Store.success(rule != null);
    }

    private String deleteRule(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject rule = user == null ? null : rule(user, req);
        if (rule != null) store.array("monitoringRules").remove(rule);
        return Store.success(rule != null);
    }

    /** The divisions a user's system role reaches: all with a full division right, else its own and those under them. */
    private List<String> divisionRight(JsonObject user) {
        JsonObject role = store.role(user);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : store.array("divisions")) {
            String id = Store.str(e.getAsJsonObject(), "id");
            for (String d = id; role != null && !d.isEmpty() && !ids.contains(id); d = Store.str(store.division(d), "parent")) {
                if (Store.bool(role, "fullDivisionRight") || role.getAsJsonArray("divisions").contains(new com.google.gson.JsonPrimitive(d))) ids.add(id);
            }
        }
        return ids;
    }

    /** [[{ID, ParentID, OrganizationName, Level, TotalOrgPerson}], {ChildOrganizationID}]: the company's divisions (with
     *  their staff, deactivated accounts left out, as GetUserList lists them) and those the user
     *  may monitor; empty when the user may monitor no division (then only themselves). */
    private String organization(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null || divisionRight(user).isEmpty()) return "";
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("divisions")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("ID", Store.str(d, "id"));
            o.addProperty("ParentID", Store.str(d, "parent").isEmpty() ? "0" : Store.str(d, "parent"));
            o.addProperty("OrganizationName", Store.str(d, "name"));
            int level = 1;
            for (String p = Store.str(d, "parent"); !p.isEmpty(); p = Store.str(store.division(p), "parent")) level++;
            o.addProperty("Level", level);
            int persons = 0;
            for (JsonElement u : store.array("users")) {
                if (Store.str(u.getAsJsonObject(), "divisionId").equals(Store.str(d, "id"))
                        && !Store.str(u.getAsJsonObject(), "status").equals("deactivated")) persons++;
            }
            o.addProperty("TotalOrgPerson", persons);
            all.add(o);
        }
        JsonObject granted = new JsonObject();
        granted.addProperty("ChildOrganizationID", String.join(",", divisionRight(user)));
        JsonArray out = new JsonArray();
        out.add(all);
        out.add(granted);
        return out.toString();
    }

    private static JsonObject userRow(JsonObject u) {
        JsonObject o = person(u);
        o.addProperty("User_ID", Store.str(u, "id"));
        o.addProperty("OrganizationID", Store.str(u, "divisionId"));
        return o;
    }

    /** [{UID, User_ID, Name, OrganizationID}] of the users in the divisions OrganizationIds names, by name, as the
     *  app's user list shows them: deactivated accounts and the user left out. */
    private String organizationUsers(JsonObject req) {
        JsonArray out = new JsonArray();
        JsonObject user = store.authenticate(req);
        if (user == null) return out.toString();
        List<String> orgs = Arrays.asList(Store.str(req, "OrganizationIds").replace(" ", "").split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (orgs.contains(Store.str(u, "divisionId")) && !Store.str(u, "status").equals("deactivated") && u != user) found.add(u);
        }
        found.sort((a, b) -> Store.str(a, "fullName").compareTo(Store.str(b, "fullName")));
        for (JsonObject u : found) out.add(userRow(u));
        return out.toString();
    }

    /** {lstUserObj: [{UID, User_ID, Name, OrganizationID}]} of the users SelectedUserUID names. */
    private String selectedUsers(JsonObject req) {
        JsonArray list = new JsonArray();
        if (store.authenticate(req) != null) {
            for (String uid : Store.str(req, "SelectedUserUID").split(",")) {
                JsonObject u = store.userByUid(uid.trim());
                if (u != null) list.add(userRow(u));
            }
        }
        JsonObject o = new JsonObject();
        o.add("lstUserObj", list);
        return o.toString();
    }

    /** One row per user a monitoring notification names (UserUIDList): who they are and their clockings of the day. */
    private String monitoredUsers(JsonObject req) {
        JsonArray out = new JsonArray();
        if (store.authenticate(req) == null) return out.toString();
        String today = store.now().toLocalDate().toString();
        for (String uid : Store.str(req, "UserUIDList").split(",")) {
            JsonObject u = store.userByUid(uid.trim());
            if (u == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("EmployeeID", Store.str(u, "companyUserId"));
            o.addProperty("UserID", Store.str(u, "id"));
            o.addProperty("UserName", Store.str(u, "fullName"));
            List<JsonObject> mine = new ArrayList<>();
            String last = "null";
            for (JsonElement e : store.array("clockings")) {
                JsonObject c = e.getAsJsonObject();
                if (!Store.str(c, "userId").equals(Store.str(u, "id"))) continue;
                if (Store.str(c, "date").equals(today)) mine.add(c);
                if (last.equals("null") || Store.str(c, "date").compareTo(last) > 0) last = Store.str(c, "date");
            }
            o.addProperty("ClockTime", mine.isEmpty() ? "null" : Store.str(mine.get(0), "time"));
            o.addProperty("LastClockingDate", last);
            o.addProperty("Longitude", "null");
            o.addProperty("Latitude", "null");
            o.addProperty("ClockType", mine.isEmpty() ? "null" : Store.str(mine.get(0), "checkType"));
            o.addProperty("ClockInDesc", mine.isEmpty() ? "null" : Store.str(mine.get(0), "address"));
            o.addProperty("ShortHourMin", "null");
            int in = 0, out2 = 0;
            for (int i = 1; i <= 5; i++) {
                o.addProperty("In" + i, "null");
                o.addProperty("Out" + i, "null");
                o.addProperty("IsIn" + i + "Short", "0");
                o.addProperty("IsOut" + i + "Short", "0");
                o.addProperty("Break" + i, "null");
            }
            for (JsonObject c : mine) {
                if (Store.str(c, "checkType").equals("1") && out2 < 5) o.addProperty("Out" + (++out2), Store.str(c, "time"));
                else if (in < 5) o.addProperty("In" + (++in), Store.str(c, "time"));
            }
            o.addProperty("ReminderMsg", "null");
            o.addProperty("ReminderFrom", "null");
            out.add(o);
        }
        return out.toString();
    }

    /** The keys of one inbox row as GetOldNotificationInfo answers them (null where the event has none). */
    private static final List<String> ROW_KEYS = Arrays.asList("message_id", "message_group", "message_type",
            "message_category", "subject", "message", "Title", "create_datetime", "view_datetime",
            "Notification_List_ID", "isUser", "OthersEmployeeName", "MemoSender", "MemoAttachment", "MemoAttachmentName",
            "MemoReceiver", "ClockingRemark", "ClockingRemarkAddress", "ClockingRemarkAttachment", "CCReceiver",
            "ClockingRemarkReceiver", "ClockingDateTime", "ClockInType", "xlatitude", "ylongitude",
            "Up_Coming_Schedule_Details", "ApprovalRequestID", "isMyRequest", "request_type", "messageRemark",
            "EnrollmentLink", "MessageUserUponArrival", "CompanyID", "UserUID", "UserUIDList", "RequestVerUID",
            "HourFormat", "TimeFormat", "isUserForUserDetails", "isAdminForUserDetails", "isUserTypeForUserDetails",
            "isUponArrivalForUserDetails", "PreferLanguage", "ClockingRemarkCompanyName", "ClockingRemarkCustomerName");

    /** The user's own notifications, newest first; tab 0 is every group, 3 (system update) only for an administrator. */
    private List<JsonObject> inbox(JsonObject user, String group) {
        List<JsonObject> mine = new ArrayList<>();
        boolean admin = Store.str(user, "rightAccess").equals("1");
        for (JsonElement e : store.array("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String g = Store.str(n, "message_group");
            if (!Store.str(n, "userId").equals(Store.str(user, "id")) || (g.equals("3") && !admin)) continue;
            if (group.isEmpty() || group.equals("0") || group.equals("-1") || g.equals(group)) mine.add(0, n);
        }
        mine.sort((a, b) -> Store.str(b, "create_datetime").compareTo(Store.str(a, "create_datetime")));
        return mine;
    }

    /** What the user's enabled rules with a check-at time found, once a day after that time: the watched users
     *  (UserList) who have not clocked today, as one notification ("2","4","0") naming them (UserUIDList). */
    private void monitor(JsonObject user) {
        java.time.LocalDateTime now = store.now();
        String today = now.toLocalDate().toString();
        for (JsonElement e : store.array("monitoringRules")) {
            JsonObject r = e.getAsJsonObject();
            String at = Store.str(r, "CheckkAtTime");
            if (!Store.str(r, "ownerId").equals(Store.str(user, "id")) || !Store.str(r, "EnableStatus").equals("1")
                    || !at.matches("\\d{1,2}:\\d{2}") || Store.str(r, "checkedOn").equals(today)
                    || java.time.LocalTime.parse(at, DateTimeFormatter.ofPattern("H:mm")).isAfter(now.toLocalTime())) continue;
            r.addProperty("checkedOn", today);
            List<String> missing = new ArrayList<>();
            for (String uid : Store.str(r, "UserList").split(",")) {
                JsonObject u = store.userByUid(uid.trim());
                boolean clocked = false;
                for (JsonElement c : store.array("clockings")) {
                    clocked |= u != null && Store.str(c.getAsJsonObject(), "userId").equals(Store.str(u, "id"))
                            && Store.str(c.getAsJsonObject(), "date").equals(today);
                }
                if (u != null && !clocked) missing.add(Store.str(u, "companyUserId"));
            }
            if (missing.isEmpty()) continue;
            JsonObject n = store.addNotification(Store.str(user, "id"), "2", "4", "0", Store.str(r, "Description"),
                    missing.size() + " of the staff you watch had not clocked by " + at + ".");
            n.addProperty("ruleId", Store.str(r, "MasterID"));
            n.addProperty("isUser", "False");
            n.addProperty("MessageUserUponArrival", Store.str(r, "ReceiverAsUponArrival").equals("1") ? "True" : "False");
            n.addProperty("CompanyID", Store.str(store.company(), "id"));
            n.addProperty("UserUID", Store.str(user, "companyUserId"));
            n.addProperty("UserUIDList", String.join(",", missing));
        }
    }

    /** [{message_group, total}]: the unread notifications per group. */
    private String notificationCount(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray out = new JsonArray();
        if (user == null) return out.toString();
        monitor(user);
        Map<String, Integer> unread = new java.util.TreeMap<>();
        for (JsonObject n : inbox(user, "0")) {
            if (!n.has("view_datetime")) unread.merge(Store.str(n, "message_group"), 1, Integer::sum);
        }
        unread.forEach((g, total) -> {
            JsonObject o = new JsonObject();
            o.addProperty("message_group", g);
            o.addProperty("total", total);
            out.add(o);
        });
        return out.toString();
    }

    /** [[rows of the tab from OffSet, 30 at most], schedules or null]; "[[],[]]" past the last. */
    private String oldNotifications(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return "[[],[]]";
        monitor(user);
        List<JsonObject> mine = inbox(user, Store.str(req, "NotGroup"));
        if (req.has("NotificationMessageId")) mine.removeIf(n -> !Store.str(n, "message_id").equals(Store.str(req, "NotificationMessageId")));
        String[] rules = {"NotificationLateInSettingID", "NotificationTardinessSettingID", "NotificationAllClockingSettingID"};
        for (String r : rules) {
            if (req.has(r)) mine.removeIf(n -> !Store.str(n, "ruleId").equals(Store.str(req, r)) && !Store.str(req, r).equals("0"));
        }
        int from = Store.str(req, "OffSet").isEmpty() ? 0 : Integer.parseInt(Store.str(req, "OffSet"));
        if (from >= mine.size()) return "[[],[]]";
        JsonArray rows = new JsonArray();
        for (JsonObject n : mine.subList(from, Math.min(mine.size(), from + 30))) {
            JsonObject row = new JsonObject();
            for (String k : ROW_KEYS) row.add(k, n.has(k) ? n.get(k) : JsonNull.INSTANCE);
            if (!n.has("isUser")) row.addProperty("isUser", "True");
            rows.add(row);
        }
        JsonArray out = new JsonArray();
        out.add(rows);
        out.add(JsonNull.INSTANCE);
        return out.toString();
    }

    /** Marks one notification (MessageId) or a whole tab (MessageId -1, NotGroup) read. */
    private String setViewDate(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return Store.success(false);
        String id = Store.str(req, "MessageId");
        String when = store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        for (JsonObject n : inbox(user, id.equals("-1") ? Store.str(req, "NotGroup") : "0")) {
            if ((id.equals("-1") || Store.str(n, "message_id").equals(id)) && !n.has("view_datetime")) {
                n.addProperty("view_datetime", when);
            }
        }
        return Store.success(true);
    }

    /** Deletes the user's notifications whose ids are listed in NotListReceiverId ("12, 7"). */
    private String deleteNotifications(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return Store.success(false);
        List<String> ids = new ArrayList<>();
        for (String id : Store.str(req, "NotListReceiverId").split(",")) ids.add(id.trim());
        List<JsonObject> mine = inbox(user, "0");
        JsonArray all = store.array("notifications");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (mine.contains(n) && ids.contains(Store.str(n, "message_id"))) all.remove(i);
        }
        return Store.success(true);
    }

    /** A user as a notice names a sender or receiver: "*@name|username|UID||id@*". */
    static String marker(JsonObject u) {
        return "*@" + Store.str(u, "fullName") + "|" + Store.str(u, "username") + "|" + Store.str(u, "companyUserId") + "||" + Store.str(u, "id") + "@*";
    }

    /** [{UID, Name}] of a user, as the memo pages read senders and receivers. */
    static JsonObject person(JsonObject u) {
        JsonObject p = new JsonObject();
        p.addProperty("UID", Store.str(u, "companyUserId"));
        p.addProperty("Name", Store.str(u, "fullName"));
        return p;
    }

    /** A memo (group 1, type 3) to each user of UserList (company user ids, the sender among them), with the
     *  files uploaded to memo/ (FilePath) under their names (FileName) as attachments. */
    private String sendMemo(JsonObject req) {
        JsonObject sender = store.authenticate(req);
        if (sender == null) return Store.success(false);
        List<JsonObject> to = new ArrayList<>();
        for (String uid : Store.str(req, "UserList").split(",")) {
            JsonObject u = store.userByUid(uid.trim());
            if (u != null && !to.contains(u)) to.add(u);
        }
        JsonArray receivers = new JsonArray();
        for (JsonObject u : to) receivers.add(person(u));
        List<String> urls = new ArrayList<>();
        for (String f : Store.str(req, "FilePath").split(",")) {
            if (!f.trim().isEmpty()) urls.add("https://s3.amazonaws.com/uploads-bucket.example/memo/" + f.trim());
        }
        String names = Store.decoded(Store.str(req, "FileName"));
        for (JsonObject u : to) {
            JsonObject n = store.addNotification(Store.str(u, "id"), "1", "3", "0",
                    Store.decoded(Store.str(req, "Subject")), Store.decoded(Store.str(req, "Message")));
            n.addProperty("MemoSender", marker(sender));
            n.addProperty("MemoReceiver", receivers.toString());
            n.addProperty("MemoAttachment", String.join(",", urls));
            n.addProperty("MemoAttachmentName", names);
            n.addProperty("isUser", u == sender ? "False" : "True");
        }
        return Store.success(true);
    }

    /** A reply (RecipientUID, Subject, Message) to a notification's sender; isSend "true" once it is in their inbox. */
    private String sendMessage(JsonObject req) {
        JsonObject sender = store.authenticate(req);
        JsonObject to = store.userByUid(Store.str(req, "RecipientUID").trim());
        JsonObject o = new JsonObject();
        o.addProperty("isSend", String.valueOf(sender != null && to != null));
        if (sender == null || to == null) return o.toString();
        JsonObject n = store.addNotification(Store.str(to, "id"), "1", "3", "0",
                Store.decoded(Store.str(req, "Subject")), Store.decoded(Store.str(req, "Message")));
        n.addProperty("MemoSender", marker(sender));
        JsonArray receivers = new JsonArray();
        receivers.add(person(to));
        n.addProperty("MemoReceiver", receivers.toString());
        n.addProperty("MemoAttachment", "");
        n.addProperty("MemoAttachmentName", "");
        return o.toString();
    }

    /** ToggleSendNotification "1" turns push messages on (with the PushId sent, if any), "0" off. */
    private String sendNotificationStatus(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user != null) {
            user.addProperty("sendNotification", Store.str(req, "ToggleSendNotification").equals("1"));
            if (req.has("PushId")) user.addProperty("pushId", Store.str(req, "PushId"));
        }
        return Store.success(user != null);
    }

    /** Gives the user the default clocking-monitoring rule (once), and clears the user's need for it. */
    private String setDefaultMonitoring(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return Store.success(false);
        String userId = Store.str(user, "id");
        for (JsonElement e : store.array("monitoringRules")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "ownerId").equals(userId) && Store.bool(r, "isDefault")) return Store.success(true);
        }
        JsonObject rule = newRule(userId);
        rule.addProperty("Description", "Default clocking monitoring");
        rule.addProperty("isDefault", true);
        store.array("monitoringRules").add(rule);
        user.addProperty("needMonitoringRules", false);
        return Store.success(true);
    }
}
