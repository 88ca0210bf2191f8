/*
 * ApprovalV2 APIs of the backend stand-in (see StubServer): requests kept in the store's "requests"
 * array (Store.addRequest files them) with one row per approver; the approver's inbox and a
 * request's detail, approving and rejecting a request or its cancellation, asking to cancel, batch
 * approval, buzzing a pending approver, and the requester's own list, filing, withdrawing and
 * resubmitting.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class ApprovalApis {

    static final String[] TYPES = {"Overtime", "Edit attendance", "", "Out-of-area clocking", "Travel"};
    static final String[] STATUSES = {"New", "Pending", "Rejected", "Approved", "Expired", "Withdrawn", "Invalid",
            "Pending cancellation", "Approved, pending cancellation", "Cancelled"};

    private final Store store;

    ApprovalApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("approvalv2/getallrequestapproval", (req, raw) -> inbox(req.getAsJsonObject()));
        apis.put("approvalv2/getviewrequest", (req, raw) -> view(req.getAsJsonObject()));
        apis.put("approvalv2/approverejectrequest", (req, raw) -> decide(req.getAsJsonObject()));
        apis.put("approvalv2/cancelrequest", (req, raw) -> cancel(req.getAsJsonObject()));
        apis.put("approvalv2/batchapprove", (req, raw) -> batchApprove(req.getAsJsonObject()));
        apis.put("approvalv2/notifyapprover", (req, raw) -> buzz(req.getAsJsonObject()));
        apis.put("approvalv2/getalluserrequest", (req, raw) -> ownRequests(req.getAsJsonObject()));
        apis.put("approvalv2/checkallowrequest", (req, raw) -> checkAllow(req.getAsJsonObject()));
        apis.put("approvalv2/checkallowcreaterequest", (req, raw) -> checkAllow(req.getAsJsonObject()));
        apis.put("approvalv2/inserttravelrequest", (req, raw) -> insertTravel(req.getAsJsonObject()));
        apis.put("approvalv2/insertrequest", (req, raw) -> insert(req.getAsJsonObject()));
        apis.put("approvalv2/withdrawrequest", (req, raw) -> withdraw(req.getAsJsonObject()));
        apis.put("approvalv2/resubmittravelrequest", (req, raw) -> resubmit(req.getAsJsonObject()));
        apis.put("approvalv2/resubmitoutofarearequest", (req, raw) -> resubmit(req.getAsJsonObject()));
    }

    private String now() { return store.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    private JsonObject request(String id) {
        return Store.find(store.array("requests"), "id", id.trim());
    }

    private static JsonArray rows(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String name(String[] names, String code) {
        try {
            return names[Integer.parseInt(code)];
        } catch (RuntimeException e) {
            return code;
        }
    }

    /** The caller's approver row of a request (of its cancellation when asked), or null. */
    private JsonObject approverRow(JsonObject r, JsonObject user, boolean cancellation) {
        JsonArray list = cancellation ? rows(r.getAsJsonObject("cancellation"), "approvers") : rows(r, "approvers");
        for (JsonElement e : list) {
            if (Store.str(e.getAsJsonObject(), "userId").equals(Store.str(user, "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Whether the caller may decide now: the request (or its cancellation) waits, the caller's row
     * is open and, when all approvers answer in turn (approvalDetailType "0"), those before approved.
     */
    private boolean canDecide(JsonObject r, JsonObject user) {
        String status = Store.str(r, "status");
        boolean cancelling = status.equals("7") || status.equals("8");
        JsonObject row = approverRow(r, user, cancelling);
        if (row == null || !Store.str(row, "status").equals("0") || !(cancelling || status.equals("0") || status.equals("1"))) return false;
        if (!detailType(r).equals("0")) return true;
        for (JsonElement e : cancelling ? rows(r.getAsJsonObject("cancellation"), "approvers") : rows(r, "approvers")) {
            if (e.getAsJsonObject() == row) return true;
            if (!Store.str(e.getAsJsonObject(), "status").equals("1")) return false;
        }
        return true;
    }

    /** One inbox / own-list row, with the keys RequestApprovalAdapter and RequestAdapter read. */
    private JsonObject listRow(JsonObject r, JsonObject viewer) {
        JsonObject owner = store.userByUid(Store.str(r, "userId"));
        JsonObject updater = store.userByUid(Store.str(r, "updatedBy"));
        JsonObject division = owner == null ? null : store.division(Store.str(owner, "divisionId"));
        String created = Store.str(r, "createdOn");
        JsonObject o = new JsonObject();
        o.addProperty("Auto_No", Store.str(r, "id"));
        o.addProperty("Company_ID", Store.str(store.company(), "id"));
        o.addProperty("User_UID", owner == null ? "" : Store.str(owner, "companyUserId"));
        o.addProperty("TypeOfRequest", Store.str(r, "type"));
        o.addProperty("CreatedDate", created);
        o.addProperty("RequestStatus", Store.str(r, "status"));
        o.addProperty("UpdatedBy", updater == null ? "" : Store.str(updater, "companyUserId"));
        o.addProperty("CreatedBy", owner == null ? "" : Store.str(owner, "companyUserId"));
        o.addProperty("Last Update By", updater == null ? "" : Store.str(updater, "fullName"));
        o.addProperty("User_ID", owner == null ? "" : Store.str(owner, "username"));
        o.addProperty("Name", owner == null ? "" : Store.str(owner, "fullName"));
        o.addProperty("DivisionID", division == null ? "" : Store.str(division, "id"));
        o.addProperty("Division", division == null ? "" : Store.str(division, "name"));
        o.addProperty("PhotoURL", owner == null ? "" : Store.str(owner, "photo"));
        o.addProperty("Number", Store.str(r, "id"));
        o.addProperty("status", name(STATUSES, Store.str(r, "status")));
        o.addProperty("type", name(TYPES, Store.str(r, "type")));
        o.addProperty("CreatedDateOnly", created.length() >= 10 ? created.substring(0, 10) : created);
        o.addProperty("CreatedTimeOnly", created.length() >= 16 ? created.substring(11, 16) : "");
        o.addProperty("FromDateOnly", Store.str(r, "fromDate").isEmpty() ? Store.str(r, "attendanceDate") : Store.str(r, "fromDate"));
        o.addProperty("FromTimeOnly", Store.str(r, "fromTime"));
        o.addProperty("ToDateOnly", Store.str(r, "toDate").isEmpty() ? "null" : Store.str(r, "toDate"));
        o.addProperty("ToTimeOnly", Store.str(r, "toTime"));
        o.addProperty("Checktime", Store.str(r, "checkTime"));
        o.addProperty("IsAllowApprove", viewer != null && canDecide(r, viewer) ? "1" : "0");
        return o;
    }

    private static JsonArray page(JsonArray all, JsonObject req) {
        int offset = 0, limit = 30;
        try {
            offset = Integer.parseInt(Store.str(req, "Offset"));
            limit = Integer.parseInt(Store.str(req, "Limit"));
        } catch (NumberFormatException ignored) {
            // no paging asked: the first page
        }
        JsonArray out = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) out.add(all.get(i));
        return out;
    }

    /** Requests the caller approves (or approved), newest first, a page at a time. */
    private String inbox(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray all = new JsonArray();
        if (user == null) return all.toString();
        JsonArray requests = store.array("requests");
        for (int i = requests.size() - 1; i >= 0; i--) {
            JsonObject r = requests.get(i).getAsJsonObject();
            if (approverRow(r, user, false) != null || approverRow(r, user, true) != null) all.add(listRow(r, user));
        }
        return page(all, req).toString();
    }

    /** The caller's own requests, newest first; RequestType narrows them to one type. */
    private String ownRequests(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray all = new JsonArray();
        if (user == null) return all.toString();
        String type = Store.str(req, "RequestType");
        JsonArray requests = store.array("requests");
        for (int i = requests.size() - 1; i >= 0; i--) {
            JsonObject r = requests.get(i).getAsJsonObject();
            if (Store.str(r, "userId").equals(Store.str(user, "id")) && (type.isEmpty() || Store.str(r, "type").equals(type))) {
                all.add(listRow(r, null));
            }
        }
        return page(all, req).toString();
    }

    /** Approver rows in the shape GetViewRequest gives them, each carrying the request's columns. */
    private JsonArray approverRows(JsonObject r, JsonArray approvers, JsonObject base, String status) {
        JsonArray out = new JsonArray();
        boolean open = true;
        for (int i = 0; i < approvers.size(); i++) {
            JsonObject a = approvers.get(i).getAsJsonObject();
            JsonObject u = store.userByUid(Store.str(a, "userId"));
            JsonObject notifier = store.userByUid(Store.str(a, "buzzedBy"));
            JsonObject o = base.deepCopy();
            o.addProperty("Approver_AutoNo", Store.str(a, "autoNo"));
            o.addProperty("Auto_No", Store.str(r, "id"));
            o.addProperty("RequestStatus", status);
            o.addProperty("Name", u == null ? "" : Store.str(u, "fullName"));
            o.addProperty("Gender", u == null ? "" : Store.str(u, "gender"));
            o.addProperty("UpdatedByName", Store.str(a, "updatedOn").isEmpty() || u == null ? "" : Store.str(u, "fullName"));
            o.addProperty("UpdatedBy", Store.str(a, "updatedOn").isEmpty() || u == null ? "" : Store.str(u, "companyUserId"));
            o.addProperty("ApprovingStatus", Store.str(a, "status"));
            o.addProperty("ApproverUserType", "0");
            o.addProperty("Approver_UID", u == null ? "null" : Store.str(u, "companyUserId"));
            o.addProperty("SystemRoleID", "null");
            o.addProperty("SystemRole", "");
            o.addProperty("Comment", Store.str(a, "comment"));
            o.addProperty("IsDiscloseToApprover", Store.str(a, "disclose"));
            o.addProperty("PhotoURL", u == null ? "" : Store.str(u, "photo"));
            o.addProperty("IsSendNotification", notifier == null ? "0" : "1");
            o.addProperty("Notifier Name", notifier == null ? "" : Store.str(notifier, "fullName"));
            o.addProperty("Description", u == null ? "" : Store.str(u, "fullName"));
            o.addProperty("Notification_UID", notifier == null ? "" : Store.str(notifier, "companyUserId"));
            String buzzed = Store.str(a, "buzzedOn");
            o.addProperty("NotifyDateOnly", buzzed.length() >= 10 ? buzzed.substring(0, 10) : "");
            o.addProperty("NotifyTimeOnly", buzzed.length() >= 16 ? buzzed.substring(11, 16) : "");
            o.addProperty("RemainingBuzzCount", a.has("buzzLeft") ? a.get("buzzLeft").getAsInt() : 0);
            o.addProperty("LastUpdate", Store.str(a, "updatedOn"));
            o.addProperty("ApprovalDetailType", detailType(r));
            // all approvers in turn ("0"): only the first still open may respond
            boolean pending = Store.str(a, "status").equals("0");
            o.addProperty("IsAllowToRespond", String.valueOf(pending && (open || !detailType(r).equals("0"))));
            if (pending) open = false;
            o.addProperty("Sequence", i + 1);
            out.add(o);
        }
        return out;
    }

    /** How the approvers answer: "0" all in turn, "1" any one (a request filed without a rule). */
    private static String detailType(JsonObject r) {
        return Store.str(r, "approvalDetailType").isEmpty() ? "1" : Store.str(r, "approvalDetailType");
    }

    /** An uploaded object's key as the URL StorageApis serves it at; a full URL stays as it is. */
    static String objectUrl(String key) {
        return key.isEmpty() || key.startsWith("http") ? key : "http://static.storage.example/" + key;
    }

    /** A position's coordinate; "0" where none was given (the detail's maps skip 0). */
    private static String coordinate(JsonObject o, String key) {
        return Store.str(o, key).isEmpty() ? "0" : Store.str(o, key);
    }

    /** [user, request rows (one per approver), attendance edit, cancellation rows, attendance]. */
    private String view(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : request(Store.str(req, "AutoNo"));
        if (r == null) return "[[],[],{},[],{\"UserMonthAttendance\":[],\"UserMonthSchedule\":[]}]";
        JsonObject owner = store.userByUid(Store.str(r, "userId"));
        JsonObject division = owner == null ? null : store.division(Store.str(owner, "divisionId"));
        JsonObject who = new JsonObject();
        who.addProperty("User_ID", owner == null ? "" : Store.str(owner, "username"));
        who.addProperty("PhotoURL", owner == null ? "" : Store.str(owner, "photo"));
        who.addProperty("Gender", owner == null ? "" : Store.str(owner, "gender"));
        who.addProperty("Name", owner == null ? "" : Store.str(owner, "fullName"));
        who.addProperty("Division", division == null ? "" : Store.str(division, "name"));
        JsonArray users = new JsonArray();
        users.add(who);

        JsonObject cancellation = r.has("cancellation") && r.get("cancellation").isJsonObject() ? r.getAsJsonObject("cancellation") : null;
        JsonObject from = r.has("travelFrom") ? r.getAsJsonObject("travelFrom") : new JsonObject();
        JsonObject to = r.has("travelTo") ? r.getAsJsonObject("travelTo") : new JsonObject();
        JsonObject base = new JsonObject();
        base.addProperty("TypeOfRequest", Store.str(r, "type"));
        base.addProperty("ExpiryText", Store.str(r, "toDate").isEmpty() ? "" : "until " + Store.str(r, "toDate"));
        base.addProperty("AttendanceDate", Store.str(r, "attendanceDate"));
        base.addProperty("AttendanceShiftNo", Store.str(r, "shiftNo"));
        base.addProperty("OvertimeType", Store.str(r, "overtimeType"));
        base.addProperty("ReasonCancellation", cancellation == null ? "null" : Store.str(cancellation, "reason"));
        base.addProperty("CancellationInvalid", 0);
        base.addProperty("ApprovalType", Store.str(r, "approvalType"));
        base.addProperty("ApprovalDetailType", detailType(r));
        base.addProperty("ApprovalQuantity", "1");
        base.addProperty("Reason", Store.str(r, "reason"));
        base.addProperty("FromDateOnly", Store.str(r, "fromDate").isEmpty() ? "null" : Store.str(r, "fromDate"));
        base.addProperty("FromTimeOnly", Store.str(r, "fromTime"));
        base.addProperty("ToDateOnly", Store.str(r, "toDate").isEmpty() ? "null" : Store.str(r, "toDate"));
        base.addProperty("ToTimeOnly", Store.str(r, "toTime"));
        base.addProperty("Request_DateFrom", (Store.str(r, "fromDate") + " " + Store.str(r, "fromTime")).trim());
        base.addProperty("Request_DateTo", (Store.str(r, "toDate") + " " + Store.str(r, "toTime")).trim());
        base.addProperty("FileAttachment", objectUrl(Store.str(r, "attachment")));
        base.addProperty("FileName", Store.str(r, "fileName"));
        base.addProperty("Checktime", Store.str(r, "checkTime").isEmpty() ? "null" : Store.str(r, "checkTime"));
        // the clocking photo the app uploaded (key userclockingphoto/<name>), at the URL the app builds for it
        String photo = Store.str(r, "photo");
        base.addProperty("ClockingPhoto", objectUrl(photo.isEmpty() || photo.startsWith("http") ? photo : "userclockingphoto/" + photo));
        base.addProperty("ClockingAddress", Store.str(r, "address"));
        base.addProperty("Xlatitude", coordinate(r, "lat"));
        base.addProperty("Ylongitude", coordinate(r, "lng"));
        base.addProperty("WorkingLocationName", Store.str(r, "workingLocation"));
        base.addProperty("ClockingRemarkCompanyName", Store.str(r, "company"));
        base.addProperty("ClockingRemarkCustomerName", Store.str(r, "customer"));
        base.addProperty("travel_from_address", Store.str(from, "address"));
        base.addProperty("travel_from_xlatitude", coordinate(from, "lat"));
        base.addProperty("travel_from_ylongitude", coordinate(from, "lng"));
        base.addProperty("travel_to_address", Store.str(to, "address"));
        base.addProperty("travel_to_xlatitude", coordinate(to, "lat"));
        base.addProperty("travel_to_ylongitude", coordinate(to, "lng"));

        JsonArray requestRows = approverRows(r, rows(r, "approvers"), base, Store.str(r, "status"));
        if (requestRows.size() == 0) {
            // approved at once: one row with the request's columns and no approver
            JsonArray none = new JsonArray();
            JsonObject empty = new JsonObject();
            empty.addProperty("userId", "");
            empty.addProperty("status", "1");
            none.add(empty);
            requestRows = approverRows(r, none, base, Store.str(r, "status"));
            requestRows.get(0).getAsJsonObject().addProperty("Approver_AutoNo", "");
        }
        JsonArray cancelRows = new JsonArray();
        if (cancellation != null) {
            JsonObject cbase = base.deepCopy();
            cbase.addProperty("ApproverRequestStatus", Store.str(cancellation, "status"));
            cancelRows = approverRows(r, rows(cancellation, "approvers"), cbase, Store.str(r, "status"));
        }
        JsonObject attendance = new JsonObject();
        attendance.add("UserMonthAttendance", new JsonArray());
        attendance.add("UserMonthSchedule", new JsonArray());
        JsonArray out = new JsonArray();
        out.add(users);
        out.add(requestRows);
        out.add(Store.str(r, "type").equals("1") ? attendanceEdit(r) : new JsonObject());
        out.add(cancelRows);
        out.add(attendance);
        return out.toString();
    }

    private static final String[] PUNCHES = {"In", "Out", "Out1", "In1", "Out2", "In2", "Out3", "In3", "Out4", "In4", "Out5", "In5", "InOT", "OutOT"};
    private static final String[] FIELDS = {"WorkHour", "ShortHour", "OTHour", "DiffOTHour", "LeaveType", "LeaveHour", "Remark", "ScheNo", "DayType"};

    /** Minutes from a first to a last clocking (HH:mm) as H:mm; "" without both. */
    private static String worked(String in, String out) {
        if (in.isEmpty() || out.isEmpty()) return "";
        int m = (Integer.parseInt(out.substring(0, 2)) - Integer.parseInt(in.substring(0, 2))) * 60
                + Integer.parseInt(out.substring(3, 5)) - Integer.parseInt(in.substring(3, 5));
        return String.format("%d:%02d", m / 60, m % 60);
    }

    private static JsonObject field(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("Field_Table", "attendance");
        o.addProperty("Field_Name", name);
        o.addProperty("Field_Value", value);
        return o;
    }

    /**
     * An attendance-edit request as its detail reads it: the day as clocked (Attendance, from the
     * store's clockings) and the asked first and last times (EditAttendanceData), marked changed
     * where they differ.
     */
    private JsonObject attendanceEdit(JsonObject r) {
        String date = Store.str(r, "attendanceDate");
        java.util.List<String> times = new java.util.ArrayList<>();
        for (JsonElement e : store.array("clockings")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(c, "userId").equals(Store.str(r, "userId")) && Store.str(c, "date").equals(date)) times.add(Store.str(c, "time").substring(0, 5));
        }
        times.sort(null);
        JsonObject day = new JsonObject();
        for (String k : PUNCHES) {
            day.addProperty(k, "");
            for (String flag : new String[]{"_c", "_x", "_s"}) day.addProperty(k + flag, "0");
        }
        for (String k : FIELDS) {
            day.addProperty(k, "");
            day.addProperty(k + "_c", "0");
        }
        String in = times.isEmpty() ? "" : times.get(0), out = times.size() < 2 ? "" : times.get(times.size() - 1);
        day.addProperty("In", in);
        day.addProperty("Out", out);
        day.addProperty("WorkHour", worked(in, out));
        day.addProperty("Approval_Request_ID", Store.str(r, "id"));
        day.addProperty("Auto_No", Store.str(r, "id"));
        day.addProperty("Date", date);
        // the day's first schedule, from the user's roster week that holds the day
        String scheduleNo = "";
        for (JsonElement e : store.array("rosters")) {
            JsonObject w = e.getAsJsonObject();
            if (Store.str(w, "userId").equals(Store.str(r, "userId")) && Store.str(w, "from").compareTo(date) <= 0 && Store.str(w, "to").compareTo(date) >= 0) {
                scheduleNo = w.getAsJsonArray("week").get(LocalDate.parse(date).getDayOfWeek().getValue() - 1).getAsString().split("\\+")[0];
            }
        }
        JsonObject schedule = null;
        for (JsonElement e : store.array("schedules")) if (Store.str(e.getAsJsonObject(), "no").equals(scheduleNo)) schedule = e.getAsJsonObject();
        day.addProperty("ScheNo", schedule == null ? "" : scheduleNo);
        day.addProperty("ScheDesc", schedule == null ? "" : Store.str(schedule, "desc"));
        day.addProperty("Shift_No_Text", schedule == null ? "" : "1");
        day.addProperty("WorkCode", "");
        for (int i = 1; i <= 5; i++) {
            day.addProperty("Break" + i + "_Title", "Break " + i);
            day.addProperty("isBreak" + i, false);
        }
        day.addProperty("In_Title", "In");
        day.addProperty("Out_Title", "Out");
        day.addProperty("OT_Title", "Overtime");
        for (String k : new String[]{"isJobCost", "isOT", "isDiff", "isJobCostDiffOT"}) day.addProperty(k, false);
        JsonArray asked = new JsonArray();
        String newIn = Store.str(r, "fromTime"), newOut = Store.str(r, "toTime");
        asked.add(field("In", newIn));
        asked.add(field("In_c", newIn.equals(in) ? "0" : "1"));
        asked.add(field("Out", newOut));
        asked.add(field("Out_c", newOut.equals(out) ? "0" : "1"));
        asked.add(field("WorkHour", worked(newIn, newOut)));
        asked.add(field("WorkHour_c", worked(newIn, newOut).equals(worked(in, out)) ? "0" : "1"));
        JsonObject o = new JsonObject();
        o.add("Attendance", new JsonArray());
        o.getAsJsonArray("Attendance").add(day);
        o.add("EditAttendanceData", asked);
        for (String k : new String[]{"JobCost", "LeaveApplications", "OriLeaveApplication"}) o.add(k, new JsonArray());
        return o;
    }

    /** Sets one approver's answer and works out the request's status; notifies the requester when it is decided. */
    private boolean answer(JsonObject r, JsonObject user, String approving, String comment, String disclose) {
        String status = Store.str(r, "status");
        boolean cancelling = status.equals("7") || status.equals("8");
        if (!canDecide(r, user) || !(approving.equals("1") || approving.equals("2"))) return false;
        JsonObject row = approverRow(r, user, cancelling);
        row.addProperty("status", approving);
        row.addProperty("comment", comment);
        row.addProperty("disclose", disclose);
        row.addProperty("updatedOn", now());
        r.addProperty("updatedBy", Store.str(user, "id"));
        r.addProperty("updatedOn", now());
        JsonArray rowsOf = cancelling ? rows(r.getAsJsonObject("cancellation"), "approvers") : rows(r, "approvers");
        boolean all = true;
        for (JsonElement e : rowsOf) all &= Store.str(e.getAsJsonObject(), "status").equals("1");
        boolean done = approving.equals("2") || all || !detailType(r).equals("0");
        if (cancelling) {
            if (done) {
                r.addProperty("status", approving.equals("1") ? "9" : Store.str(r.getAsJsonObject("cancellation"), "was"));
                r.getAsJsonObject("cancellation").addProperty("status", "null");
            }
        } else {
            r.addProperty("status", approving.equals("2") ? "2" : done ? "3" : "1");
        }
        if (done) {
            String what = (cancelling ? "The cancellation of your " : "Your ") + name(TYPES, Store.str(r, "type")).toLowerCase()
                    + " request" + (Store.str(r, "fromDate").isEmpty() ? "" : " of " + Store.str(r, "fromDate"));
            String verdict = approving.equals("1") ? "approved" : "rejected";
            notify(Store.str(r, "userId"), approving.equals("1") ? "36" : "37", r, true,
                    name(TYPES, Store.str(r, "type")) + " request " + verdict,
                    what + " was " + verdict + " by " + Store.str(user, "fullName") + (comment.isEmpty() ? "." : ": " + comment));
        }
        return true;
    }

    /** A notice in a user's inbox (the store's "notifications") that opens the request: on the requester's own list or the approver's inbox. */
    private void notify(String userId, String type, JsonObject r, boolean mine, String subject, String message) {
        JsonObject n = store.addNotification(userId, "11", type, "0", subject, message);
        n.addProperty("ApprovalRequestID", Store.str(r, "id"));
        n.addProperty("request_type", Store.str(r, "type"));
        n.addProperty("isMyRequest", String.valueOf(mine));
    }

    private JsonObject requestOfApproverRow(String approverAutoNo, String requestId) {
        if (!requestId.isEmpty()) return request(requestId);
        for (JsonElement e : store.array("requests")) {
            JsonObject r = e.getAsJsonObject();
            for (JsonElement a : rows(r, "approvers")) if (Store.str(a.getAsJsonObject(), "autoNo").equals(approverAutoNo)) return r;
            for (JsonElement a : rows(r.getAsJsonObject("cancellation"), "approvers")) {
                if (Store.str(a.getAsJsonObject(), "autoNo").equals(approverAutoNo)) return r;
            }
        }
        return null;
    }

    /** Approves ("1") or rejects ("2") a request or, with IsCancellation 1, its cancellation. */
    private String decide(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : requestOfApproverRow(Store.str(req, "ApproverTableAutoNo"), Store.str(req, "AutoNo"));
        boolean ok = r != null && answer(r, user, Store.str(req, "ApprovingStatus"),
                Store.decoded(Store.str(req, "Comment")), Store.str(req, "IsDiscloseToApprover"));
        return Store.success(ok);
    }

    /** Asks to cancel an approved or pending request: its approvers decide the cancellation. */
    private String cancel(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : request(Store.str(req, "AutoNo"));
        String status = r == null ? "" : Store.str(r, "status");
        boolean ok = (status.equals("1") || status.equals("3"))
                && (approverRow(r, user, false) != null || Store.str(r, "userId").equals(Store.str(user, "id")));
        if (ok) {
            JsonObject c = new JsonObject();
            c.addProperty("reason", Store.decoded(Store.str(req, "Reason")));
            c.addProperty("disclose", Store.str(req, "IsDisclose"));
            c.addProperty("by", Store.str(user, "id"));
            c.addProperty("was", status);
            c.addProperty("status", status.equals("3") ? "8" : "7");
            JsonArray approvers = new JsonArray();
            for (JsonElement e : rows(r, "approvers")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("autoNo", Store.str(a, "autoNo") + "9");
                a.addProperty("status", "0");
                a.addProperty("comment", "");
                a.addProperty("updatedOn", "");
                approvers.add(a);
            }
            c.add("approvers", approvers);
            r.add("cancellation", c);
            r.addProperty("status", status.equals("3") ? "8" : "7");
            r.addProperty("updatedBy", Store.str(user, "id"));
            r.addProperty("updatedOn", now());
        }
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", ok);
        return o.toString();
    }

    /** Approves every listed request ("12, 15") the caller may decide, with one comment. */
    private String batchApprove(JsonObject req) {
        JsonObject user = store.authenticate(req);
        boolean ok = user != null;
        if (ok) {
            for (String id : Store.str(req, "MultipleAutoNo").split(",")) {
                JsonObject r = request(id);
                ok &= r != null && answer(r, user, "1", Store.decoded(Store.str(req, "Comment")), "0");
            }
        }
        return Store.success(ok);
    }

    /** Reminds a pending approver, while the row has reminders left. */
    private String buzz(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : requestOfApproverRow(Store.str(req, "ApproverTableAutoNo"), Store.str(req, "ApprovalRequestId"));
        boolean ok = false;
        if (r != null) {
            JsonArray all = new JsonArray();
            all.addAll(rows(r, "approvers"));
            all.addAll(rows(r.getAsJsonObject("cancellation"), "approvers"));
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject();
                if (Store.str(a, "autoNo").equals(Store.str(req, "ApproverTableAutoNo")) && Store.str(a, "status").equals("0")
                        && a.has("buzzLeft") && a.get("buzzLeft").getAsInt() > 0) {
                    a.addProperty("buzzLeft", a.get("buzzLeft").getAsInt() - 1);
                    a.addProperty("buzzedBy", Store.str(user, "id"));
                    a.addProperty("buzzedOn", now());
                    notify(Store.str(a, "userId"), "32", r, false, "Reminder: a request waits for you",
                            Store.str(user, "fullName") + " reminds you of " + name(TYPES, Store.str(r, "type")).toLowerCase()
                            + " request no. " + Store.str(r, "id") + ", which waits for your answer.");
                    ok = true;
                }
            }
        }
        return Store.success(ok);
    }

    /** The users a request is made for: the listed ones (UserUID "a,b") or the caller. */
    private JsonArray requesters(JsonObject req, JsonObject user) {
        JsonArray out = new JsonArray();
        for (String uid : Store.str(req, "UserUID").split(",")) {
            JsonObject u = uid.trim().isEmpty() ? null : store.userByUid(uid.trim());
            if (u != null) out.add(u);
        }
        if (out.size() == 0) out.add(user);
        return out;
    }

    /** An open request (new, pending, approved, pending cancellation) of the type that overlaps the dates. */
    private JsonObject overlapping(String userId, String type, String from, String to) {
        for (JsonElement e : store.array("requests")) {
            JsonObject r = e.getAsJsonObject();
            String s = Store.str(r, "status");
            if (!Store.str(r, "userId").equals(userId) || !Store.str(r, "type").equals(type)
                    || !(s.equals("0") || s.equals("1") || s.equals("3") || s.equals("7") || s.equals("8"))) continue;
            String rf = Store.str(r, "fromDate"), rt = Store.str(r, "toDate").isEmpty() ? rf : Store.str(r, "toDate");
            if (!rf.isEmpty() && rf.compareTo(to) <= 0 && rt.compareTo(from) >= 0) return r;
        }
        return null;
    }

    /** [[{IsAllow, Auto_No, ErrorText, UID (the user id, as AttendanceV2/GetUserList gives it), Name}]] per user the request would be made for. */
    private String checkAllow(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray results = new JsonArray();
        if (user != null) {
            String type = Store.str(req, "TypeOfRequest").isEmpty() ? "4" : Store.str(req, "TypeOfRequest");
            String from = Store.str(req, "FromDate"), to = Store.str(req, "ToDate").isEmpty() ? from : Store.str(req, "ToDate");
            for (JsonElement e : requesters(req, user)) {
                JsonObject u = e.getAsJsonObject();
                String error = "";
                try {
                    if (!from.isEmpty() && LocalDate.parse(to).isBefore(LocalDate.parse(from))) error = "The end date is before the start date.";
                } catch (RuntimeException bad) {
                    error = "The dates are not valid.";
                }
                JsonObject clash = error.isEmpty() && !from.isEmpty() ? overlapping(Store.str(u, "id"), type, from, to) : null;
                if (clash != null) error = "A request for these dates already exists (no. " + Store.str(clash, "id") + ").";
                results.add(allowRow(u, clash == null ? "" : Store.str(clash, "id"), error));
            }
        }
        JsonArray out = new JsonArray();
        out.add(results);
        return out.toString();
    }

    /** One row of the allow check's reply for user u: {IsAllow (no error), Auto_No, ErrorText, UID, Name}. */
    private static JsonObject allowRow(JsonObject u, String autoNo, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("IsAllow", String.valueOf(error.isEmpty()));
        o.addProperty("Auto_No", autoNo);
        o.addProperty("ErrorText", error);
        o.addProperty("UID", Store.str(u, "id"));
        o.addProperty("Name", Store.str(u, "fullName"));
        return o;
    }

    private static JsonObject place(JsonObject req, String end) {
        JsonObject p = new JsonObject();
        p.addProperty("address", Store.str(req, "travel_" + end + "_address"));
        p.addProperty("lat", Store.str(req, "travel_" + end + "_xlatitude"));
        p.addProperty("lng", Store.str(req, "travel_" + end + "_ylongitude"));
        return p;
    }

    private static JsonArray result(boolean ok, String error, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("IsSuccess", String.valueOf(ok));
        o.addProperty("ErrorText", error);
        o.addProperty("Auto_No", id);
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    /**
     * Files a travel request for the caller or each listed staff member; the reply has the allow
     * check's shape, [[{IsAllow, Auto_No (the new request), ErrorText, UID, Name}]].
     */
    private String insertTravel(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray results = new JsonArray();
        String from = Store.str(req, "FromDate"), to = Store.str(req, "ToDate");
        for (JsonElement e : user == null ? new JsonArray() : requesters(req, user)) {
            JsonObject u = e.getAsJsonObject();
            JsonObject r = overlapping(Store.str(u, "id"), "4", from, to);
            boolean filed = r == null;
            if (filed) {
                r = new JsonObject();
                r.addProperty("type", "4");
                r.addProperty("userId", Store.str(u, "id"));
                r.addProperty("fromDate", from);
                r.addProperty("toDate", to);
                r.addProperty("reason", Store.decoded(Store.str(req, "Remark")));
                r.add("travelFrom", place(req, "from"));
                r.add("travelTo", place(req, "to"));
                store.addRequest(r);
            }
            results.add(allowRow(u, Store.str(r, "id"), filed ? "" : "A request for these dates already exists (no. " + Store.str(r, "id") + ")."));
        }
        JsonArray out = new JsonArray();
        out.add(results);
        return out.toString();
    }

    /** Files a request of any type (TypeOfRequest) from its fields, for the caller. */
    private String insert(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null) return result(false, "Not signed in.", "").toString();
        JsonObject r = new JsonObject();
        r.addProperty("type", Store.str(req, "TypeOfRequest"));
        r.addProperty("userId", Store.str(user, "id"));
        r.addProperty("fromDate", Store.str(req, "FromDate"));
        r.addProperty("fromTime", Store.str(req, "FromTime"));
        r.addProperty("toDate", Store.str(req, "ToDate"));
        r.addProperty("toTime", Store.str(req, "ToTime"));
        r.addProperty("reason", Store.decoded(Store.str(req, "Remark")));
        r.addProperty("attachment", Store.str(req, "FileAttachment"));
        r.addProperty("fileName", Store.str(req, "FileName"));
        return result(true, "", Store.str(store.addRequest(r), "id")).toString();
    }

    /** The requester takes back a request nobody has decided yet (new or pending). */
    private String withdraw(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : request(Store.str(req, "AutoNo"));
        boolean ok = r != null && Store.str(r, "userId").equals(Store.str(user, "id"))
                && (Store.str(r, "status").equals("0") || Store.str(r, "status").equals("1"));
        if (ok) {
            r.addProperty("status", "5");
            r.addProperty("updatedBy", Store.str(user, "id"));
            r.addProperty("updatedOn", now());
        }
        return result(ok, ok ? "" : "This request can no longer be withdrawn.", ok ? Store.str(r, "id") : "").toString();
    }

    /** The requester files a rejected, withdrawn or expired request again, with the fields sent. */
    private String resubmit(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject r = user == null ? null : request(Store.str(req, "AutoNo").isEmpty() ? Store.str(req, "Auto_No") : Store.str(req, "AutoNo"));
        String s = r == null ? "" : Store.str(r, "status");
        boolean ok = r != null && Store.str(r, "userId").equals(Store.str(user, "id")) && (s.equals("2") || s.equals("4") || s.equals("5"));
        if (ok) {
            if (req.has("FromDate")) r.addProperty("fromDate", Store.str(req, "FromDate"));
            if (req.has("ToDate")) r.addProperty("toDate", Store.str(req, "ToDate"));
            if (req.has("Remark")) r.addProperty("reason", Store.decoded(Store.str(req, "Remark")));
            if (req.has("travel_from_address")) r.add("travelFrom", place(req, "from"));
            if (req.has("travel_to_address")) r.add("travelTo", place(req, "to"));
            for (JsonElement e : rows(r, "approvers")) {
                e.getAsJsonObject().addProperty("status", "0");
                e.getAsJsonObject().addProperty("comment", "");
                e.getAsJsonObject().addProperty("updatedOn", "");
            }
            r.remove("cancellation");
            r.addProperty("status", rows(r, "approvers").size() == 0 ? "3" : "0");
            r.addProperty("updatedBy", Store.str(user, "id"));
            r.addProperty("updatedOn", now());
        }
        return result(ok, ok ? "" : "Only a rejected, withdrawn or expired request can be resubmitted.", ok ? Store.str(r, "id") : "").toString();
    }
}
