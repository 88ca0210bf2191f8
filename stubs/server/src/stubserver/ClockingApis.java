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
        apis.put("clockingv2/workinglocationlist", (req, raw) -> workingLocations(req.getAsJsonObject()));
        apis.put("approvalv2/insertoutofarearequest", (req, raw) -> outOfAreaRequest(req.getAsJsonObject()));
        apis.put("userv2/getworkcode", (req, raw) -> workCodes(req.getAsJsonObject()));
        apis.put("clockingv2/addeditclockingremark", (req, raw) -> remark(req.getAsJsonObject()));
        apis.put("adminv2/adminhelpusercheckinout", (req, raw) -> supervisorClocking(req.getAsJsonObject()));
        apis.put("distancecalculator/getdistancecalculatorreport", (req, raw) -> distanceReports(req.getAsJsonObject()));
        apis.put("distancecalculator/senddistancecalculatorreport", (req, raw) -> sendDistanceReport(req.getAsJsonObject()));
    }

    private String clocking(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("CompanyDayType", store.company().getAsJsonObject("dayTypes").toString());
        JsonArray last = new JsonArray();
        JsonObject latest = user == null ? null : lastClocking(Store.str(user, "id"));
        if (latest != null) last.add(asLastClockIn(latest));
        o.addProperty("NotUnreadStatus", user != null && store.unread(user));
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
        JsonObject c = storeClocking(user, req, Store.str(req, "CheckInChannel"));
        o.addProperty("CheckDate", Store.str(c, "date"));
        o.addProperty("CheckTime", Store.str(c, "time"));
        o.addProperty("MobileClockInOutID", Store.str(c, "id"));
        return o.toString();
    }

    /** Stores a clocking of this user at the company's time, from a clocking request's fields. */
    private JsonObject storeClocking(JsonObject user, JsonObject req, String channel) {
        LocalDateTime now = store.now();
        String type = channel.equals("2") ? "NFC" : channel.equals("4") ? "Beacon" : channel.equals("5") ? "Wifi" : "GPS";
        JsonObject place = Store.find(store.array("workingLocations"), "id", Store.str(req, "GpsLocationListAutoNo"));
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
        JsonObject wifi = Store.find(store.array("wifiCheckpoints"), "id", Store.str(req, "WifiCheckpointAutoNo"));
        c.addProperty("checkpoint", channel.equals("5") ? (wifi == null ? "" : Store.str(wifi, "name"))
                : URLDecoder.decode(Store.str(req, "CheckpointName"), StandardCharsets.UTF_8));
        c.addProperty("latitude", Store.str(req, "Latitude"));
        c.addProperty("longitude", Store.str(req, "Longitude"));
        c.addProperty("workingLocationId", Store.str(req, "WorkingLocationID"));
        c.addProperty("photo", Store.str(req, "PhotoCheckInOut"));
        c.addProperty("originalPhoto", Store.str(req, "OriginalPhotoCheckInOut"));
        c.addProperty("temperature", Store.str(req, "Temperature"));
        store.array("clockings").add(c);
        return c;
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
            group = Store.find(store.array("gpsLocationGroups"), "id", groupId);
            for (JsonElement e : store.array("workingLocations")) {
                JsonObject w = e.getAsJsonObject();
                if (group == null || !Store.str(w, "group").equals(groupId)) continue;
                JsonObject r = new JsonObject();
                r.addProperty("cpgEnable", Store.bool(group, "enforced") ? 1 : 0);
                r.addProperty("cpEnable", Store.bool(w, "enabled") ? 1 : 0);
                r.addProperty("cpgAuto_No", groupId);
                r.addProperty("Auto_No", Store.str(w, "id"));
                r.addProperty("ID", Integer.parseInt(Store.str(w, "id"))); // sorted by as a number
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
                String[][] keys = {{"ClockingRemark", "remarkMessage"},
                        {"ClockingRemarkCCUID", "remarkCc"}, {"ClockingRemarkCCName", "remarkCcNames"},
                        {"SupervisorName", "supervisorName"}, {"ClockingRemarkAttachmentFileName", "remarkAttachmentFileName"},
                        {"ClockingRemarkCompanyName", "remarkCompany"}, {"ClockingRemarkCustomerName", "remarkCustomer"}};
                for (String[] key : keys) r.addProperty(key[0], Store.str(c, key[1]));
                r.addProperty("ClockingRemarkAttachment", remarkAttachmentUrl(c));
                JsonObject receiver = store.userById(Store.str(c, "remarkReceiverId"));
                r.addProperty("ClockingRemarkReceiver", receiver == null ? "" : NotificationApis.marker(receiver)); // as a notice names people
                double temperature = Store.str(c, "temperature").isEmpty() ? 0 : Double.parseDouble(Store.str(c, "temperature"));
                r.addProperty("temperature", temperature);
                r.addProperty("IsOverThreshold", temperature > store.company().get("temperatureLimit").getAsDouble());
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("UserClockIn", rows);
        return o.toString();
    }

    /** The company's working locations, one per working location id: {data: [{wl_id, wl_name}]}. */
    private String workingLocations(JsonObject req) {
        JsonArray rows = new JsonArray();
        if (store.authenticate(req) != null) {
            List<Integer> seen = new ArrayList<>();
            for (JsonElement e : store.array("workingLocations")) {
                JsonObject w = e.getAsJsonObject();
                int id = w.get("workingLocationId").getAsInt();
                if (seen.contains(id)) continue;
                seen.add(id);
                JsonObject r = new JsonObject();
                r.addProperty("wl_id", id);
                r.addProperty("wl_name", Store.str(w, "name"));
                rows.add(r);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", rows);
        return o.toString();
    }

    /**
     * A clocking outside every geofence: files an out-of-area request (type 3) for the approvers
     * to decide: {isSuccess, isAutoApprove, checkinTime, MobileClockInOutID}. With no approver the
     * request is approved at once and the clocking is stored as well.
     */
    private String outOfAreaRequest(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", user != null);
        String now = store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        o.addProperty("checkinTime", now);
        if (user == null) {
            o.addProperty("isAutoApprove", false);
            o.addProperty("MobileClockInOutID", "");
            return o.toString();
        }
        JsonObject r = new JsonObject();
        r.addProperty("type", "3");
        r.addProperty("userId", Store.str(user, "id"));
        r.addProperty("fromDate", now.substring(0, 10));
        r.addProperty("toDate", now.substring(0, 10));
        r.addProperty("fromTime", now.substring(11, 16));
        r.addProperty("toTime", now.substring(11, 16));
        r.addProperty("checkTime", now);
        r.addProperty("address", Store.str(req, "Address"));
        r.addProperty("lat", Store.str(req, "Latitude"));
        r.addProperty("lng", Store.str(req, "Longitude"));
        r.addProperty("photo", Store.str(req, "PhotoCheckInOut"));
        JsonObject place = null;
        for (JsonElement e : store.array("workingLocations")) {
            if (Store.str(e.getAsJsonObject(), "workingLocationId").equals(Store.str(req, "WorkingLocationID"))) place = e.getAsJsonObject();
        }
        r.addProperty("workingLocation", place == null ? "" : Store.str(place, "name"));
        r.addProperty("workingLocationId", Store.str(req, "WorkingLocationID"));
        r.addProperty("reason", decode(Store.str(req, "Reason")));
        r.addProperty("company", decode(Store.str(req, "ClockingRemarkCompanyName")));
        r.addProperty("customer", decode(Store.str(req, "ClockingRemarkCustomerName")));
        r.addProperty("workCode", Store.str(req, "WorkCode"));
        r.addProperty("checkType", Store.str(req, "CheckType"));
        r = store.addRequest(r);
        boolean approved = Store.str(r, "status").equals("3");
        o.addProperty("isAutoApprove", approved);
        o.addProperty("MobileClockInOutID", approved
                ? Store.str(storeClocking(user, req, Store.str(req, "CheckInOutChannel")), "id") : "");
        return o.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The company's work codes, parents before children: [{ID, workcode, remark, ParentID, Level}]. */
    private String workCodes(JsonObject req) {
        JsonArray rows = new JsonArray();
        if (store.authenticate(req) != null) {
            for (JsonElement e : store.array("workCodes")) {
                JsonObject w = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("ID", Store.str(w, "id"));
                r.addProperty("workcode", Store.str(w, "code"));
                r.addProperty("remark", Store.str(w, "description"));
                r.addProperty("ParentID", Store.str(w, "parent"));
                r.addProperty("Level", Store.str(w, "level"));
                rows.add(r);
            }
        }
        return rows.toString();
    }

    /**
     * A remark on one of the user's clockings (MobileCheckInOutId): message, receiver, CC list
     * (user ids), company, customer and attachment names; each recipient is notified. {IsSuccess}
     */
    private String remark(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject c = null;
        for (JsonElement e : store.array("clockings")) {
            JsonObject x = e.getAsJsonObject();
            if (user != null && Store.str(x, "id").equals(Store.str(req, "MobileCheckInOutId"))
                    && Store.str(x, "userId").equals(Store.str(user, "id"))) c = x;
        }
        if (c == null) return Store.success(false);
        c.addProperty("remarkCompany", decode(Store.str(req, "CompanyName")));
        c.addProperty("remarkCustomer", decode(Store.str(req, "CustomerName")));
        if (req.has("Attachment")) { // an edit from the history sends none unless a new file is picked: the saved one stays
            c.addProperty("remarkAttachment", Store.str(req, "Attachment"));
            c.addProperty("remarkAttachmentResized", Store.str(req, "AttachmentResized"));
            c.addProperty("remarkAttachmentFileName", decode(Store.str(req, "AttachmentFileName")));
        }
        // the receiver as the staff list gives it (user id) or as a history row's remark names it (UID)
        JsonObject to = store.userByUid(Store.str(req, "ReceiverUid").trim());
        String receiver = to == null ? "" : Store.str(to, "id");
        List<String> recipients = new ArrayList<>();
        for (String id : (receiver + "," + Store.str(req, "CC")).split(",")) {
            if (!id.trim().isEmpty() && !recipients.contains(id.trim()) && store.userById(id.trim()) != null) recipients.add(id.trim());
        }
        c.addProperty("remarkReceiver", to == null ? "" : Store.str(to, "fullName"));
        c.addProperty("remarkReceiverId", receiver);
        List<String> cc = new ArrayList<>(recipients);
        cc.remove(receiver);
        List<String> names = new ArrayList<>();
        for (String id : cc) names.add(Store.str(store.userById(id), "fullName"));
        c.addProperty("remarkCc", String.join(",", cc));
        c.addProperty("remarkCcNames", String.join(",", names));
        c.addProperty("remarkMessage", decode(Store.str(req, "Message"))); // last: whoever reads it reads the whole remark
        notifyRemark(user, c, recipients, to);
        return Store.success(true);
    }

    /** Tells each recipient of a clocking remark about it: an attendance notification (2, 74) with the remark;
     *  sender and receiver as the notice names people, "*@name|username|UID||id@*". */
    private void notifyRemark(JsonObject from, JsonObject c, List<String> recipients, JsonObject to) {
        for (String id : recipients) {
            JsonObject n = store.addNotification(id, "2", "74", "0", Store.str(from, "fullName"), Store.str(c, "remarkMessage"));
            n.addProperty("OthersEmployeeName", NotificationApis.marker(from));
            n.addProperty("ClockingRemark", Store.str(c, "remarkMessage"));
            n.addProperty("ClockingRemarkAddress", Store.str(c, "address"));
            n.addProperty("ClockingRemarkAttachment", remarkAttachmentUrl(c));
            JsonArray cc = new JsonArray();
            for (String ccId : Store.str(c, "remarkCc").split(",")) {
                if (!ccId.isEmpty()) cc.add(NotificationApis.person(store.userById(ccId)));
            }
            n.addProperty("CCReceiver", cc.size() == 0 ? "" : cc.toString());
            n.addProperty("ClockingRemarkReceiver", to == null ? "" : NotificationApis.marker(to));
            n.addProperty("ClockingDateTime", Store.str(c, "date") + " " + Store.str(c, "time"));
            n.addProperty("ClockInType", Store.str(c, "type"));
            n.addProperty("xlatitude", Store.str(c, "latitude"));
            n.addProperty("ylongitude", Store.str(c, "longitude"));
            n.addProperty("ClockingRemarkCompanyName", Store.str(c, "remarkCompany"));
            n.addProperty("ClockingRemarkCustomerName", Store.str(c, "remarkCustomer"));
        }
    }

    /** The remark's attachment (uploaded under remarkattachment/) at the URL StorageApis serves it at; "" if none. */
    private static String remarkAttachmentUrl(JsonObject c) {
        String name = Store.str(c, "remarkAttachment");
        return name.isEmpty() ? "" : ApprovalApis.objectUrl("remarkattachment/" + name);
    }

    /**
     * A supervisor clocks for staff: UserId (ids, comma-separated), or with IsSelectAll every staff
     * member of SelectedDivisionId (else all) but UnselectedUserId. Each gets a clocking, as
     * UserV2/checkInOut stores one, marked with the supervisor. {IsSuccess, CheckDate, CheckTime}
     */
    private String supervisorClocking(JsonObject req) {
        JsonObject supervisor = store.authenticate(req);
        List<JsonObject> staff = new ArrayList<>();
        if (supervisor != null) {
            List<String> ids = List.of(Store.str(req, "UserId").split(","));
            List<String> divisions = List.of(Store.str(req, "SelectedDivisionId").split(","));
            List<String> unselected = List.of(Store.str(req, "UnselectedUserId").split(","));
            boolean all = Store.str(req, "IsSelectAll").equalsIgnoreCase("true");
            for (JsonElement e : store.array("users")) {
                JsonObject u = e.getAsJsonObject();
                String id = Store.str(u, "id");
                boolean chosen = all ? !unselected.contains(id) && (Store.str(req, "SelectedDivisionId").isEmpty()
                        || divisions.contains(Store.str(u, "divisionId"))) : ids.contains(id);
                if (chosen && Store.str(u, "status").equals("active")) staff.add(u);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", !staff.isEmpty());
        JsonObject c = null;
        for (JsonObject u : staff) {
            c = storeClocking(u, req, "0");
            c.addProperty("type", "Supervisor");
            c.addProperty("adminUid", Store.str(supervisor, "companyUserId"));
            c.addProperty("supervisorName", Store.str(supervisor, "fullName"));
        }
        o.addProperty("CheckDate", c == null ? "" : Store.str(c, "date"));
        o.addProperty("CheckTime", c == null ? "" : Store.str(c, "time"));
        return o.toString();
    }

    /**
     * Distance-calculator reports: one per user and month in which the user has clockings with a
     * position, the distance travelled between consecutive clockings summed (great-circle). The
     * report file (CSV, one leg a row) is kept with the stored objects and linked. ViewOption
     * "Personal" lists the user's own, "All" (administrators) everyone's; 30 a page from Offset.
     */
    private String distanceReports(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray rows = new JsonArray();
        if (user == null) return rows.toString();
        boolean all = Store.str(req, "ViewOption").equals("All") && Store.str(user, "rightAccess").equals("1");
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement e : store.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!all && u != user) continue;
            java.util.TreeMap<String, List<JsonObject>> months = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
            for (JsonElement x : store.array("clockings")) {
                JsonObject c = x.getAsJsonObject();
                if (!Store.str(c, "userId").equals(Store.str(u, "id")) || !position(c)) continue;
                months.computeIfAbsent(Store.str(c, "date").substring(0, 7), k -> new ArrayList<>()).add(c);
            }
            for (Map.Entry<String, List<JsonObject>> month : months.entrySet()) {
                reports.add(report(user, u, month.getKey(), month.getValue()));
            }
        }
        int from = req.has("Offset") ? req.get("Offset").getAsInt() : 0;
        for (int i = from; i < reports.size() && i < from + 30; i++) rows.add(reports.get(i));
        return rows.toString();
    }

    private static boolean position(JsonObject c) {
        try {
            Double.parseDouble(Store.str(c, "latitude"));
            Double.parseDouble(Store.str(c, "longitude"));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject report(JsonObject requester, JsonObject u, String month, List<JsonObject> clockings) {
        clockings.sort((a, b) -> (Store.str(a, "date") + " " + Store.str(a, "time")).compareTo(Store.str(b, "date") + " " + Store.str(b, "time")));
        StringBuilder csv = new StringBuilder("Date,Time,Address,Km from the last clocking,Km in total\n");
        double total = 0;
        JsonObject previous = null;
        for (JsonObject c : clockings) {
            double leg = previous == null ? 0 : kilometres(previous, c);
            total += leg;
            csv.append(String.format("%s,%s,\"%s\",%.2f,%.2f%n", Store.str(c, "date"), Store.str(c, "time"),
                    Store.str(c, "address"), leg, total));
            previous = c;
        }
        String key = "distancecalculator/" + Store.str(u, "id") + "-" + month + ".csv";
        store.objects.put(key, csv.toString().getBytes(StandardCharsets.UTF_8));
        java.time.YearMonth ym = java.time.YearMonth.parse(month);
        JsonObject r = new JsonObject();
        r.addProperty("ReportDateRange", ym.atDay(1) + "," + ym.atEndOfMonth());
        r.addProperty("ReportUsername", Store.str(u, "fullName"));
        r.addProperty("RequestUsername", Store.str(requester, "fullName"));
        r.addProperty("ReportLink", "https://s3.amazonaws.com/files.cloud.example/" + key);
        r.addProperty("ReportGeneratedDate", store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        r.addProperty("TotalKm", String.format("%.2f", total));
        return r;
    }

    /** Great-circle distance between two clockings' positions, in kilometres. */
    static double kilometres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(Double.parseDouble(Store.str(a, "latitude")));
        double lat2 = Math.toRadians(Double.parseDouble(Store.str(b, "latitude")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(Store.str(b, "longitude")) - Double.parseDouble(Store.str(a, "longitude")));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** Sends a report to colleagues (RecipientUID, comma-separated user ids), each with its link. {IsSuccess} */
    private String sendDistanceReport(JsonObject req) {
        JsonObject user = store.authenticate(req);
        List<JsonObject> recipients = new ArrayList<>();
        for (String id : Store.str(req, "RecipientUID").split(",")) recipients.add(store.userById(id.trim()));
        boolean ok = user != null && !recipients.contains(null) && !Store.str(req, "ReportLink").isEmpty();
        for (JsonObject recipient : ok ? recipients : new ArrayList<JsonObject>()) {
            JsonObject sent = new JsonObject();
            sent.addProperty("from", Store.str(user, "id"));
            sent.addProperty("to", Store.str(recipient, "id"));
            sent.addProperty("dateRange", Store.str(req, "ReportDateRange"));
            sent.addProperty("reportUser", Store.str(req, "ReportUsername"));
            sent.addProperty("link", Store.str(req, "ReportLink"));
            store.array("sentDistanceReports").add(sent);
        }
        return Store.success(ok);
    }
}
