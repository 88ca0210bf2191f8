/*
 * Clocking APIs of the backend stand-in (see StubServer): clocking in or out (UserV2/checkInOut),
 * the user's last clocking and the company's day types, the GPS geofences of the user's location
 * group and the clock history (DashboardV2/GetHistoryClockIn), from the clockings the store holds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ClockingApis {

    private final Store store;

    ClockingApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("clockingv2/getclocking", (req, raw) -> clocking(req.getAsJsonObject()));
        apis.put("userv2/checkinout", (req, raw) -> checkInOut(req.getAsJsonObject()));
        apis.put("clockingv2/gpsclocking/getgpslocationgroup", (req, raw) -> gpsLocationGroup(req.getAsJsonObject()));
        apis.put("dashboardv2/gethistoryclockin", (req, raw) -> history(req.getAsJsonObject()));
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

    /**
     * Stores a clocking of the signed-in user at the company's time: {Result, CheckDate, CheckTime,
     * MobileClockInOutID}. The channel (0 GPS, 2 NFC, 4 beacon, 5 Wi-Fi) names its source; a GPS
     * clocking in a geofence shown by name (display "1") takes the geofence's address.
     */
    private String checkInOut(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user != null && !CheckpointApis.accepts(store, user, req)) user = null;
        JsonObject o = new JsonObject();
        o.addProperty("Result", user != null);
        if (user == null) {
            o.addProperty("CheckDate", "");
            o.addProperty("CheckTime", "");
            o.addProperty("MobileClockInOutID", "");
            return o.toString();
        }
        LocalDateTime now = store.now();
        String channel = Store.str(req, "CheckInChannel");
        String type = channel.equals("2") ? "NFC" : channel.equals("4") ? "Beacon" : channel.equals("5") ? "Wifi" : "GPS";
        JsonObject place = workingLocation(Store.str(req, "GpsLocationListAutoNo"));
        String address = place != null && Store.str(req, "GpsLocationListDisplay").equals("1")
                ? Store.str(place, "address") : Store.str(req, "Address");
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(store.array("clockings").size() + 1));
        c.addProperty("userId", Store.str(user, "id"));
        c.addProperty("date", now.toLocalDate().toString());
        c.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
        c.addProperty("workCode", Store.str(req, "WorkCode"));
        c.addProperty("address", address);
        c.addProperty("remark", Store.str(req, "Remark"));
        c.addProperty("channel", channel);
        c.addProperty("type", type);
        c.addProperty("terminal", "Mobile");
        c.addProperty("checkType", Store.str(req, "CheckType"));
        c.addProperty("adminUid", "");
        c.addProperty("checkpoint", channel.equals("5") ? Store.str(req, "WifiCheckpointAutoNo")
                : URLDecoder.decode(Store.str(req, "CheckpointName"), StandardCharsets.UTF_8));
        c.addProperty("latitude", Store.str(req, "Latitude"));
        c.addProperty("longitude", Store.str(req, "Longitude"));
        c.addProperty("workingLocationId", Store.str(req, "WorkingLocationID"));
        store.array("clockings").add(c);
        o.addProperty("CheckDate", Store.str(c, "date"));
        o.addProperty("CheckTime", Store.str(c, "time"));
        o.addProperty("MobileClockInOutID", Store.str(c, "id"));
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

    /** The geofences (working locations) of the asked GPS location group, one row each. */
    private String gpsLocationGroup(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        JsonArray rows = new JsonArray();
        JsonObject group = null;
        if (user != null) {
            String groupId = Store.str(req, "GPSLocationGroupAutoNo");
            if (groupId.isEmpty()) groupId = Store.str(user, "gpsLocationGroup");
            for (JsonElement e : store.array("gpsLocationGroups")) {
                if (Store.str(e.getAsJsonObject(), "id").equals(groupId)) group = e.getAsJsonObject();
            }
            for (JsonElement e : store.array("workingLocations")) {
                JsonObject w = e.getAsJsonObject();
                if (group == null || !Store.str(w, "group").equals(groupId)) continue;
                JsonObject r = new JsonObject();
                r.addProperty("cpgEnable", Store.bool(group, "enforced") ? 1 : 0);
                r.addProperty("cpEnable", Store.bool(w, "enabled") ? 1 : 0);
                r.addProperty("cpgAuto_No", groupId);
                r.addProperty("Auto_No", Store.str(w, "id"));
                r.addProperty("ID", Store.str(w, "code"));
                r.addProperty("Name", Store.str(w, "name"));
                r.addProperty("Dispaly", Store.str(w, "display"));
                r.addProperty("location_gps", Store.str(w, "lat") + "," + Store.str(w, "lng"));
                r.addProperty("location_address", Store.str(w, "address"));
                r.addProperty("ClockingRadius", w.get("radius").getAsInt());
                r.addProperty("working_location_id", w.get("workingLocationId").getAsInt());
                rows.add(r);
            }
        }
        o.add("GPSlocationgroupdetail", rows);
        o.addProperty("isGPSLocationListEnabled", group != null && Store.bool(group, "listEnabled"));
        return o.toString();
    }

    private JsonObject workingLocation(String id) {
        for (JsonElement e : store.array("workingLocations")) {
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The user's (or the asked staff member's) clockings, latest first, 30 a page from OffSet. */
    private String history(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray rows = new JsonArray();
        if (user != null) {
            String userId = req.has("UserId") ? Store.str(req, "UserId") : Store.str(user, "id");
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : store.array("clockings")) {
                if (Store.str(e.getAsJsonObject(), "userId").equals(userId)) mine.add(e.getAsJsonObject());
            }
            mine.sort((a, b) -> (Store.str(b, "date") + " " + Store.str(b, "time"))
                    .compareTo(Store.str(a, "date") + " " + Store.str(a, "time")));
            int from = req.has("OffSet") ? req.get("OffSet").getAsInt() : 0;
            for (int i = from; i < mine.size() && i < from + 30; i++) {
                JsonObject c = mine.get(i);
                JsonObject r = asLastClockIn(c);
                r.addProperty("Xlatitude", Store.str(c, "latitude"));
                r.addProperty("Ylongitude", Store.str(c, "longitude"));
                r.addProperty("ClockInID", Store.str(c, "id"));
                for (String key : new String[]{"ClockingRemark", "ClockingRemarkReceiver", "ClockingRemarkCCUID",
                        "ClockingRemarkCCName", "SupervisorName", "ClockingRemarkAttachment",
                        "ClockingRemarkAttachmentFileName", "ClockingRemarkCompanyName", "ClockingRemarkCustomerName"}) {
                    r.addProperty(key, "");
                }
                r.addProperty("temperature", 0.0);
                r.addProperty("IsOverThreshold", false);
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("UserClockIn", rows);
        return o.toString();
    }
}
