/*
 * Checkpoint APIs of the backend stand-in (see StubServer): the company's beacon and NFC
 * checkpoints (ClockingV2/Checkpoint/*: list, a user's checkpoint group, enrolling a beacon or a
 * tag), its Wi-Fi checkpoints (ClockingV2/WifiClocking/*: list, add/edit/delete, assigned staff
 * and divisions), and the check UserV2/checkInOut makes of a beacon, NFC or Wi-Fi clocking against
 * the stored checkpoints. Store keys: checkpointGroups, checkpoints, wifiCheckpoints.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class CheckpointApis {

    private final Store store;

    CheckpointApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("clockingv2/checkpoint/getcheckpoint", (req, raw) -> checkpoints(req.getAsJsonObject()));
        apis.put("clockingv2/checkpoint/getcheckpointgroup", (req, raw) -> checkpointGroup(req.getAsJsonObject()));
        apis.put("clockingv2/checkpoint/setcheckpoint", (req, raw) -> enrol(req.getAsJsonObject()));
        apis.put("clockingv2/wificlocking/getwificheckpoint", (req, raw) -> wifiCheckpoints(req.getAsJsonObject()));
        apis.put("clockingv2/wificlocking/setwificheckpoint", (req, raw) -> setWifiCheckpoint(req.getAsJsonObject()));
        apis.put("clockingv2/wificlocking/getwificheckpointuserdivision", (req, raw) -> assignees(req.getAsJsonObject()));
        apis.put("clockingv2/wificlocking/setwificheckpointuserdivision", (req, raw) -> assign(req.getAsJsonObject()));
    }

    /**
     * Whether UserV2/checkInOut may store this clocking of the user: a beacon (channel 4) or NFC
     * (channel 2) clocking names an enabled, enrolled checkpoint of that kind in the user's enabled
     * checkpoint group with the scanned id; a Wi-Fi clocking (channel 5) an enabled Wi-Fi checkpoint
     * assigned to the user or the user's division. Other channels are not checkpoint clockings.
     */
    static boolean accepts(Store store, JsonObject user, JsonObject req) {
        String channel = Store.str(req, "CheckInChannel");
        if (channel.equals("5")) {
            JsonObject w = find(store.array("wifiCheckpoints"), Store.str(req, "WifiCheckpointAutoNo"));
            return w != null && Store.bool(w, "enabled") && assigned(w, user);
        }
        if (!channel.equals("2") && !channel.equals("4")) return true;
        JsonObject c = find(store.array("checkpoints"), Store.str(req, "CheckpointGroupAutoNo"));
        JsonObject group = c == null ? null : find(store.array("checkpointGroups"), Store.str(c, "group"));
        return group != null && Store.bool(group, "enabled") && Store.bool(c, "enabled")
                && Store.str(c, "group").equals(Store.str(user, "checkpointGroup"))
                && Store.str(c, "type").equals(channel.equals("4") ? "2" : "1")
                && !Store.str(c, "typeId").isEmpty()
                && Store.str(c, "typeId").equalsIgnoreCase(Store.str(req, "CheckpointTypeId"));
    }

    /** The company's beacon (type 2) and NFC (type 1) checkpoints; TypeID "null" until enrolled. */
    private String checkpoints(JsonObject req) {
        JsonArray rows = new JsonArray();
        if (store.authenticate(req) != null) {
            for (JsonElement e : store.array("checkpoints")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("Auto_No", Store.str(c, "id"));
                r.addProperty("Name", Store.str(c, "name"));
                r.addProperty("Type", Store.str(c, "type"));
                r.addProperty("TypeID", Store.str(c, "typeId").isEmpty() ? "null" : Store.str(c, "typeId"));
                r.addProperty("Location", workingLocationName(c));
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Checkpointdetail", rows);
        return o.toString();
    }

    /** The checkpoints of the asked checkpoint group, with the enabled flags of group and checkpoint. */
    private String checkpointGroup(JsonObject req) {
        JsonArray rows = new JsonArray();
        JsonObject group = find(store.array("checkpointGroups"), Store.str(req, "CheckpointGroupAutoNo"));
        if (store.authenticate(req) != null && group != null) {
            for (JsonElement e : store.array("checkpoints")) {
                JsonObject c = e.getAsJsonObject();
                if (!Store.str(c, "group").equals(Store.str(group, "id"))) continue;
                JsonObject r = new JsonObject();
                r.addProperty("TypeID", Store.str(c, "typeId").isEmpty() ? "null" : Store.str(c, "typeId"));
                r.addProperty("cpgEnable", Store.bool(group, "enabled") ? "1" : "0");
                r.addProperty("cpEnable", Store.bool(c, "enabled") ? "1" : "0");
                r.addProperty("Type", Store.str(c, "type"));
                r.addProperty("Auto_No", Store.str(c, "id"));
                r.addProperty("Name", Store.str(c, "name"));
                r.addProperty("MajorValue", Store.str(c, "detail2"));
                r.addProperty("MinorValue", Store.str(c, "detail3"));
                r.addProperty("working_location_id", c.get("workingLocationId").getAsInt());
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Checkpointgroupdetail", rows);
        return o.toString();
    }

    /**
     * Enrols a beacon (UUID, MAC, major, minor) or a tag (UID, tag type, ATQA, SAK) into a checkpoint
     * of that type not yet enrolled: "True", or "False" when the checkpoint is unknown or enrolled,
     * or the beacon or tag already belongs to another checkpoint.
     */
    private String enrol(JsonObject req) {
        JsonObject c = find(store.array("checkpoints"), Store.str(req, "CheckpointAutoNo"));
        String typeId = Store.str(req, "TypeId");
        if (store.authenticate(req) == null || c == null || !Store.str(c, "typeId").isEmpty() || typeId.isEmpty()
                || !Store.str(c, "type").equals(Store.str(req, "CheckpointType"))) {
            return "False";
        }
        for (JsonElement e : store.array("checkpoints")) {
            JsonObject other = e.getAsJsonObject();
            if (Store.str(other, "typeId").equalsIgnoreCase(typeId) && Store.str(other, "detail2").equals(Store.str(req, "TypeDetail2"))
                    && Store.str(other, "detail3").equals(Store.str(req, "TypeDetail3"))) {
                return "False";
            }
        }
        c.addProperty("typeId", typeId);
        c.addProperty("detail1", Store.str(req, "TypeDetail1"));
        c.addProperty("detail2", Store.str(req, "TypeDetail2"));
        c.addProperty("detail3", Store.str(req, "TypeDetail3"));
        c.addProperty("enrolled", Store.str(req, "EnrollDate"));
        return "True";
    }

    /** RetrieveType "0": all the company's Wi-Fi checkpoints; "1": the enabled ones assigned to the user. */
    private String wifiCheckpoints(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray rows = new JsonArray();
        if (user != null) {
            boolean mine = Store.str(req, "RetrieveType").equals("1");
            for (JsonElement e : store.array("wifiCheckpoints")) {
                JsonObject w = e.getAsJsonObject();
                if (mine && !(Store.bool(w, "enabled") && assigned(w, user))) continue;
                JsonObject r = new JsonObject();
                r.addProperty("auto_no", Store.str(w, "id"));
                r.addProperty("name", Store.str(w, "name"));
                r.addProperty("id", Store.str(w, "code"));
                r.addProperty("ssid", Store.str(w, "ssid"));
                r.addProperty("mac_address", Store.str(w, "mac"));
                r.addProperty("created_date", Store.str(w, "created"));
                r.addProperty("last_update", Store.str(w, "lastUpdate"));
                r.addProperty("enable", Store.bool(w, "enabled") ? "1" : "0");
                r.addProperty("total_division", w.getAsJsonArray("divisions").size());
                r.addProperty("total_user", w.getAsJsonArray("users").size());
                r.addProperty("working_location_id", w.get("workingLocationId").getAsInt());
                r.addProperty("wl_name", workingLocationName(w));
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("Checkpointdetail", rows);
        return o.toString();
    }

    /**
     * Action insert, rename, reset (forget the access point), delete, update (a new access point),
     * enable or setworkinglocation: [{Success, UpdatedDateTime, ErrorMessage}]. An access point's
     * BSSID belongs to one checkpoint only.
     */
    private String setWifiCheckpoint(JsonObject req) {
        String action = Store.str(req, "Action");
        JsonArray all = store.array("wifiCheckpoints");
        JsonObject w = action.equals("insert") ? new JsonObject() : find(all, Store.str(req, "WifiCheckpointAutoNo"));
        String error = store.authenticate(req) == null ? "Invalid user" : w == null ? "Checkpoint not found" : "";
        String mac = Store.str(req, "MacAddress");
        if (error.isEmpty() && (action.equals("insert") || action.equals("update"))) {
            for (JsonElement e : all) {
                if (e != w && Store.str(e.getAsJsonObject(), "mac").equalsIgnoreCase(mac)) error = "mac address existed";
            }
        }
        String now = store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        if (error.isEmpty()) {
            switch (action) {
                case "insert":
                    int next = 1;
                    for (JsonElement e : all) next = Math.max(next, Integer.parseInt(Store.str(e.getAsJsonObject(), "id")) + 1);
                    w.addProperty("id", String.valueOf(next));
                    w.addProperty("code", String.format("WF%02d", next));
                    w.addProperty("name", decode(req, "Name"));
                    w.addProperty("ssid", decode(req, "Ssid"));
                    w.addProperty("mac", mac);
                    w.addProperty("created", now);
                    w.addProperty("enabled", true);
                    w.addProperty("workingLocationId", -1);
                    w.add("users", new JsonArray());
                    w.add("divisions", new JsonArray());
                    all.add(w);
                    break;
                case "rename": w.addProperty("name", decode(req, "Name")); break;
                case "reset": w.addProperty("ssid", ""); w.addProperty("mac", ""); break;
                case "delete": all.remove(w); break;
                case "update": w.addProperty("ssid", decode(req, "Ssid")); w.addProperty("mac", mac); break;
                case "enable": w.addProperty("enabled", Store.str(req, "Enable").equals("1")); break;
                case "setworkinglocation":
                    String id = Store.str(req, "WorkingLocationID");
                    w.addProperty("workingLocationId", id.isEmpty() ? -1 : Integer.parseInt(id));
                    break;
                default: error = "Unknown action";
            }
            w.addProperty("lastUpdate", now);
        }
        JsonObject r = new JsonObject();
        r.addProperty("Success", error.isEmpty());
        r.addProperty("UpdatedDateTime", error.isEmpty() ? now : "");
        r.addProperty("ErrorMessage", error);
        JsonArray reply = new JsonArray();
        reply.add(r);
        return reply.toString();
    }

    /**
     * Type "user": the staff assigned to the checkpoint. Type "division": every division, marked
     * selected when assigned, and the staff of the selected divisions.
     */
    private String assignees(JsonObject req) {
        JsonObject w = find(store.array("wifiCheckpoints"), Store.str(req, "WifiCheckpointAutoNo"));
        String type = Store.str(req, "Type").equals("division") ? "division" : "user";
        JsonArray rows = new JsonArray();
        JsonArray staff = new JsonArray();
        if (store.authenticate(req) != null && w != null) {
            JsonArray divisions = w.getAsJsonArray("divisions");
            for (JsonElement e : store.array("users")) {
                JsonObject u = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                if (type.equals("user") && w.getAsJsonArray("users").contains(u.get("id"))) {
                    r.addProperty("uid", Store.str(u, "id"));
                    r.addProperty("name", Store.str(u, "fullName"));
                    r.addProperty("division_id", Store.str(u, "divisionId"));
                    rows.add(r);
                } else if (type.equals("division") && divisions.contains(u.get("divisionId"))) {
                    r.addProperty("UID", Store.str(u, "id"));
                    r.addProperty("User_ID", Store.str(u, "companyUserId"));
                    r.addProperty("Name", Store.str(u, "fullName"));
                    r.addProperty("Division", Store.str(u, "divisionId"));
                    staff.add(r);
                }
            }
            if (type.equals("division")) {
                for (JsonElement e : store.array("divisions")) {
                    JsonObject d = e.getAsJsonObject();
                    JsonObject r = new JsonObject();
                    r.addProperty("ID", Store.str(d, "id"));
                    r.addProperty("ParentID", Store.str(d, "parent"));
                    r.addProperty("Division", Store.str(d, "name"));
                    r.addProperty("selected", divisions.contains(d.get("id")) ? "yes" : "no");
                    rows.add(r);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("UserList", staff);
        JsonArray lists = new JsonArray();
        lists.add(list);
        JsonObject o = new JsonObject();
        o.addProperty("Type", type);
        o.add("CheckpointUserDivision", rows);
        o.add("DivisionUserList", lists);
        return o.toString();
    }

    /** Group "user" or "division": adds the SelectList ids to the checkpoint and drops the RemoveList ids. */
    private String assign(JsonObject req) {
        JsonObject w = find(store.array("wifiCheckpoints"), Store.str(req, "WifiCheckpointAutoNo"));
        boolean ok = store.authenticate(req) != null && w != null;
        if (ok) {
            JsonArray ids = w.getAsJsonArray(Store.str(req, "Group").equals("division") ? "divisions" : "users");
            for (String id : Store.str(req, "RemoveList").split(",")) ids.remove(new JsonPrimitive(id.trim()));
            for (String id : Store.str(req, "SelectList").split(",")) {
                if (!id.trim().isEmpty() && !ids.contains(new JsonPrimitive(id.trim()))) ids.add(id.trim());
            }
            w.addProperty("lastUpdate", store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
        JsonObject r = new JsonObject();
        r.addProperty("InsertSuccess", ok);
        JsonArray reply = new JsonArray();
        reply.add(r);
        return reply.toString();
    }

    private static boolean assigned(JsonObject wifiCheckpoint, JsonObject user) {
        return wifiCheckpoint.getAsJsonArray("users").contains(user.get("id"))
                || wifiCheckpoint.getAsJsonArray("divisions").contains(user.get("divisionId"));
    }

    private static JsonObject find(JsonArray rows, String id) {
        for (JsonElement e : rows) {
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private String workingLocationName(JsonObject row) {
        for (JsonElement e : store.array("workingLocations")) {
            JsonObject w = e.getAsJsonObject();
            if (w.get("workingLocationId").getAsInt() == row.get("workingLocationId").getAsInt()) return Store.str(w, "name");
        }
        return "";
    }

    private static String decode(JsonObject req, String key) {
        return URLDecoder.decode(Store.str(req, key), StandardCharsets.UTF_8);
    }
}
