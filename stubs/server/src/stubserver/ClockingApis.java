/*
 * Clocking APIs of the backend stand-in (see StubServer): clocking in or out (UserV2/checkInOut),
 * the user's last clocking and the company's day types, from the clockings the store holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class ClockingApis {

    private final Store store;

    ClockingApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("clockingv2/getclocking", (req, raw) -> clocking(req.getAsJsonObject()));
        apis.put("userv2/checkinout", (req, raw) -> checkInOut(req.getAsJsonObject()));
    }

    private String clocking(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("CompanyDayType", store.company().getAsJsonObject("dayTypes").toString());
        JsonArray last = new JsonArray();
        boolean unread = false;
        if (user != null) {
            JsonObject latest = lastClocking(Store.str(user, "id"));
            if (latest != null) last.add(asLastClockIn(latest));
            for (JsonElement e : store.array("notifications")) {
                JsonObject n = e.getAsJsonObject();
                if (Store.str(n, "userId").equals(Store.str(user, "id")) && !Store.bool(n, "read")) unread = true;
            }
        }
        o.addProperty("NotUnreadStatus", unread);
        o.add("dtLastClockIn", last);
        return o.toString();
    }

    /** Stores a clocking of the signed-in user at the company's time: {Result, CheckDate, CheckTime, MobileClockInOutID}. */
    private String checkInOut(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("Result", user != null);
        if (user != null) {
            LocalDateTime now = store.now();
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(store.array("clockings").size() + 1));
            c.addProperty("userId", Store.str(user, "id"));
            c.addProperty("date", now.toLocalDate().toString());
            c.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
            c.addProperty("workCode", Store.str(req, "WorkCode"));
            c.addProperty("address", Store.str(req, "Address"));
            c.addProperty("remark", Store.str(req, "Remark"));
            c.addProperty("channel", Store.str(req, "CheckInChannel"));
            c.addProperty("terminal", "Mobile");
            c.addProperty("checkType", Store.str(req, "CheckType"));
            c.addProperty("adminUid", "");
            c.addProperty("checkpoint", Store.str(req, "WifiCheckpointAutoNo"));
            store.array("clockings").add(c);
            o.addProperty("CheckDate", Store.str(c, "date"));
            o.addProperty("CheckTime", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            o.addProperty("MobileClockInOutID", Store.str(c, "id"));
        }
        return o.toString();
    }

    /** The user's clocking with the latest date and time, or null. */
    JsonObject lastClocking(String userId) {
        JsonObject latest = null;
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (!Store.str(c, "userId").equals(userId)) continue;
            if (latest == null || (Store.str(c, "date") + " " + Store.str(c, "time"))
                    .compareTo(Store.str(latest, "date") + " " + Store.str(latest, "time")) > 0) {
                latest = c;
            }
        }
        return latest;
    }

    private static JsonObject asLastClockIn(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("ClockInDate", Store.str(c, "date"));
        o.addProperty("ClockInTime", Store.str(c, "time"));
        o.addProperty("ClockInWorkCode", Store.str(c, "workCode"));
        o.addProperty("ClockInAddress", Store.str(c, "address"));
        o.addProperty("ClockInRemark", Store.str(c, "remark"));
        o.addProperty("ClockInType", Store.str(c, "type"));
        o.addProperty("ClockInTerminalDesc", Store.str(c, "terminal"));
        o.addProperty("ClockInCheckType", Store.str(c, "checkType"));
        o.addProperty("ClockInAdminUID", Store.str(c, "adminUid"));
        o.addProperty("CheckpointName", Store.str(c, "checkpoint"));
        return o;
    }
}
