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

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

    /** [{message_group, total}]: the unread notifications per group. */
    private String notificationCount(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray out = new JsonArray();
        if (user == null) return out.toString();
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
        List<JsonObject> mine = inbox(user, Store.str(req, "NotGroup"));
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
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", user != null);
        if (user == null) return o.toString();
        String id = Store.str(req, "MessageId");
        String when = store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        for (JsonObject n : inbox(user, id.equals("-1") ? Store.str(req, "NotGroup") : "0")) {
            if ((id.equals("-1") || Store.str(n, "message_id").equals(id)) && !n.has("view_datetime")) {
                n.addProperty("view_datetime", when);
            }
        }
        return o.toString();
    }

    /** Deletes the user's notifications whose ids are listed in NotListReceiverId ("12, 7"). */
    private String deleteNotifications(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", user != null);
        if (user == null) return o.toString();
        List<String> ids = new ArrayList<>();
        for (String id : Store.str(req, "NotListReceiverId").split(",")) ids.add(id.trim());
        List<JsonObject> mine = inbox(user, "0");
        JsonArray all = store.array("notifications");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (mine.contains(n) && ids.contains(Store.str(n, "message_id"))) all.remove(i);
        }
        return o.toString();
    }

    /** [{UID, Name}] of a user, as the memo pages read senders and receivers. */
    private static JsonObject person(JsonObject u) {
        JsonObject p = new JsonObject();
        p.addProperty("UID", Store.str(u, "companyUserId"));
        p.addProperty("Name", Store.str(u, "fullName"));
        return p;
    }

    private JsonObject userByUid(String uid) {
        for (JsonElement e : store.array("users")) {
            if (Store.str(e.getAsJsonObject(), "companyUserId").equalsIgnoreCase(uid.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return s;
        }
    }

    /** A memo (group 1, type 3) to each user of UserList (company user ids, the sender among them), with the
     *  files uploaded to memo/ (FilePath) under their names (FileName) as attachments. */
    private String sendMemo(JsonObject req) {
        JsonObject sender = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", sender != null);
        if (sender == null) return o.toString();
        List<JsonObject> to = new ArrayList<>();
        for (String uid : Store.str(req, "UserList").split(",")) {
            JsonObject u = userByUid(uid);
            if (u != null && !to.contains(u)) to.add(u);
        }
        JsonArray receivers = new JsonArray();
        for (JsonObject u : to) receivers.add(person(u));
        List<String> urls = new ArrayList<>();
        for (String f : Store.str(req, "FilePath").split(",")) {
            if (!f.trim().isEmpty()) urls.add("https://s3.amazonaws.com/uploads-bucket.example/memo/" + f.trim());
        }
        String names = decode(Store.str(req, "FileName"));
        for (JsonObject u : to) {
            JsonObject n = store.addNotification(Store.str(u, "id"), "1", "3", "0",
                    decode(Store.str(req, "Subject")), decode(Store.str(req, "Message")));
            n.addProperty("MemoSender", "*@" + Store.str(sender, "fullName") + "|" + Store.str(sender, "username") + "|"
                    + Store.str(sender, "companyUserId") + "||" + Store.str(sender, "id") + "@*");
            n.addProperty("MemoReceiver", receivers.toString());
            n.addProperty("MemoAttachment", String.join(",", urls));
            n.addProperty("MemoAttachmentName", names);
            n.addProperty("isUser", u == sender ? "False" : "True");
        }
        return o.toString();
    }

    /** A reply (RecipientUID, Subject, Message) to a notification's sender; isSend "true" once it is in their inbox. */
    private String sendMessage(JsonObject req) {
        JsonObject sender = store.authenticate(req);
        JsonObject to = userByUid(Store.str(req, "RecipientUID"));
        JsonObject o = new JsonObject();
        o.addProperty("isSend", String.valueOf(sender != null && to != null));
        if (sender == null || to == null) return o.toString();
        JsonObject n = store.addNotification(Store.str(to, "id"), "1", "3", "0",
                decode(Store.str(req, "Subject")), decode(Store.str(req, "Message")));
        n.addProperty("MemoSender", "*@" + Store.str(sender, "fullName") + "|" + Store.str(sender, "username") + "|"
                + Store.str(sender, "companyUserId") + "||" + Store.str(sender, "id") + "@*");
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
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", user != null);
        return o.toString();
    }

    /** Gives the user the default clocking-monitoring rule (once), and clears the user's need for it. */
    private String setDefaultMonitoring(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", user != null);
        if (user == null) return o.toString();
        String userId = Store.str(user, "id");
        for (JsonElement e : store.array("monitoringRules")) {
            JsonObject r = e.getAsJsonObject();
            if (Store.str(r, "ownerId").equals(userId) && Store.bool(r, "isDefault")) return o.toString();
        }
        JsonObject rule = new JsonObject();
        rule.addProperty("autoNo", String.valueOf(store.array("monitoringRules").size() + 1));
        rule.addProperty("ownerId", userId);
        rule.addProperty("name", "Default clocking monitoring");
        rule.addProperty("isDefault", true);
        rule.addProperty("enabled", true);
        rule.addProperty("createdOn", store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        store.array("monitoringRules").add(rule);
        user.addProperty("needMonitoringRules", false);
        return o.toString();
    }
}
