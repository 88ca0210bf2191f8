/*
 * NotificationV2 APIs of the backend stand-in (see StubServer): whether the server sends push
 * messages to the user's phone, and the clocking-monitoring rules kept in the store.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.Map;

class NotificationApis {

    private final Store store;

    NotificationApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("notificationv2/setsendnotificationstatus", (req, raw) -> sendNotificationStatus(req.getAsJsonObject()));
        apis.put("notificationv2/clockingmonitoring/setdefaultclockingmonitoringsetting",
                (req, raw) -> setDefaultMonitoring(req.getAsJsonObject()));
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
