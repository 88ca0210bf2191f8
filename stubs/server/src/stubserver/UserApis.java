/*
 * User, UserV2 and SystemRoleV2 APIs of the backend stand-in (see StubServer): sign in, rights,
 * the user's settings, password change and reset, and moving the account to a new phone with a
 * pairing code, computed from and kept in the store.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

class UserApis {

    /** rightAccess answers of UserV2/GetLoginInfo. */
    static final String AUTH_FAIL = "2", DEACTIVATED = "3", EXPIRED = "4", NO_PERMISSION = "8",
            REGISTER_DEVICE = "9", SHARED_MOBILE = "10", CHANGE_DEVICE = "11";

    /** How long a pairing code for a new phone stays valid, in seconds. */
    static final int PAIRING_SECONDS = 300;
    static final DateTimeFormatter UTC_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final SecureRandom random = new SecureRandom();

    private final Store store;

    UserApis(Store store) { this.store = store; }

    void register(Map<String, StubServer.Api> apis) {
        apis.put("user/getappversion", (req, raw) -> store.appVersion().toString());
        apis.put("userv2/getlogininfo", (req, raw) -> loginInfo(req.getAsJsonObject(), false));
        apis.put("userv2/setmobileid", (req, raw) -> loginInfo(req.getAsJsonObject(), true));
        apis.put("systemrolev2/getsystemrole", (req, raw) -> systemRole(req.getAsJsonObject()));
        apis.put("userv2/getuserrights", (req, raw) -> userRights(req.getAsJsonObject()));
        apis.put("userv2/changepassword", (req, raw) -> changePassword(req.getAsJsonObject()));
        apis.put("userv2/requestchangenewmobileid", (req, raw) -> requestPairing(req.getAsJsonObject()));
        apis.put("userv2/changenewmobileid", (req, raw) -> changeMobileId(req.getAsJsonObject()));
        apis.put("user/forgotpassword", (req, raw) -> forgotPassword(raw));
    }

    /** The user's rightAccess: its role's code, or why it may not sign in on this phone. */
    private String rightAccess(JsonObject user, JsonObject req, boolean registering) {
        if (user == null) return AUTH_FAIL;
        String status = Store.str(user, "status");
        if (status.equals("deactivated")) return DEACTIVATED;
        if (status.equals("expired")) return EXPIRED;
        if (!Store.bool(user, "mobileLogin")) return NO_PERMISSION;
        boolean shared = Store.bool(req, "isLoginAsSharedUser");
        if (!shared && store.array("sharedMobileIds").contains(req.get("MobileId"))) return SHARED_MOBILE;
        if (Store.bool(user, "deviceCheck") && !registering && !shared) {
            String registered = Store.str(user, "mobileId");
            String phone = Store.str(req, "MobileId");
            if (registered.isEmpty()) return REGISTER_DEVICE;
            if (!registered.equals(phone)) return CHANGE_DEVICE;
        }
        return Store.str(user, "rightAccess");
    }

    private String loginInfo(JsonObject req, boolean registering) {
        JsonObject user = store.authenticate(req);
        String access = rightAccess(user, req, registering);
        JsonObject o = new JsonObject();
        o.addProperty("rightAccess", access);
        boolean ok = user != null && !access.equals(AUTH_FAIL);
        JsonObject u = ok ? user : new JsonObject();
        if (ok && !Store.bool(req, "isLoginAsSharedUser") && (registering || access.equals(Store.str(user, "rightAccess")))) {
            if (registering || Store.str(user, "mobileId").isEmpty()) user.addProperty("mobileId", Store.str(req, "MobileId"));
            user.addProperty("pushId", Store.str(req, "PushId"));
        }
        JsonObject company = store.company();
        JsonObject division = ok ? store.division(Store.str(user, "divisionId")) : null;
        o.addProperty("NeedChangePassword", Store.bool(u, "needChangePassword"));
        o.addProperty("languageCode", ok ? Store.str(u, "language") : "English");
        o.addProperty("CompanyUserID", Store.str(u, "companyUserId"));
        o.addProperty("ID", Store.str(u, "id"));
        o.addProperty("Username", Store.str(u, "fullName"));
        o.addProperty("Gender", Store.str(u, "gender"));
        o.addProperty("CompanyID", ok ? Store.str(company, "id") : "");
        o.addProperty("CompanyName", ok ? Store.str(company, "name") : "");
        o.addProperty("OrganizationID", ok ? Store.str(company, "organizationId") : "");
        o.addProperty("isNeedUpdateSafetyNet", "1");
        o.addProperty("IsDisplayEmployeeID", Store.bool(company, "displayEmployeeId"));
        o.addProperty("LocalDate", ok ? store.now().format(DateTimeFormatter.ISO_LOCAL_DATE) : "null");
        o.addProperty("LocalTime", ok ? store.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) : "null");
        // the company's UTC offset as the app reads it, "+08.00"
        int offset = ZoneId.of(Store.str(company, "timezone")).getRules().getOffset(Instant.now()).getTotalSeconds() / 60;
        o.addProperty("timezone", String.format("%s%02d.%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
        o.addProperty("TimeFormat", Store.str(company, "timeFormat"));
        o.addProperty("DateFormat", Store.str(company, "dateFormat"));
        o.addProperty("IsNewStructure", "1");
        o.addProperty("DivisionID", division == null ? "" : Store.str(division, "id"));
        o.addProperty("DivisionName", division == null ? "" : Store.str(division, "name"));
        o.addProperty("StaffContactViewType", Store.str(company, "staffContactViewType"));
        o.addProperty("AllowedDivisionIDs", Store.str(u, "allowedDivisions").isEmpty() ? "null" : Store.str(u, "allowedDivisions"));
        o.addProperty("IsTemperatureEnabled", Store.bool(company, "temperature"));
        o.addProperty("IsNeedCreateMonitoringRules", ok && Store.bool(u, "needMonitoringRules"));
        o.addProperty("UpdateMobileIDEnabled", Store.bool(company, "updateMobileIdEnabled"));
        o.addProperty("maxsize", company.get("maxUploadSize").getAsInt());
        o.addProperty("CheckpointgroupAutoNo", Store.str(u, "checkpointGroup"));
        o.addProperty("EnabledAttendanceApproval", Store.bool(company, "attendanceApproval"));
        o.addProperty("AttendanceApprovalStartDate", Store.str(company, "attendanceApprovalStartDate"));
        o.addProperty("AttendanceApprovalOption", Store.bool(company, "attendanceApprovalOption"));
        o.addProperty("IsEnableGPS", Store.bool(u, "gps") ? 1 : 0);
        o.addProperty("IsEnableGPSClocking", Store.bool(u, "gpsClocking") ? 1 : 0);
        o.addProperty("GPSlocationgroupAutoNo", Store.str(u, "gpsLocationGroup"));
        o.addProperty("IsAllowOutOfAreaClocking", Store.bool(u, "outOfAreaClocking"));
        o.addProperty("OutOfAreaSettingAutoNo", Store.str(u, "outOfAreaSetting"));
        o.addProperty("IsAllWorkingLocationOff", false);
        o.addProperty("UserLeaveApp", 0);
        o.addProperty("UserAccessApp", 0);
        o.addProperty("UserPatrolApp", 0);
        o.addProperty("ShiftType", ok ? u.get("shiftType").getAsInt() : 0);
        o.addProperty("GotWeekly", Store.bool(u, "gotWeekly"));
        o.addProperty("GotFlexi", Store.bool(u, "gotFlexi"));
        // the logo's URL, or "null" (as the app checks) when the company has none
        o.addProperty("CompanyPhotoOriginal", Store.str(company, "photo").isEmpty() ? "null"
                : Store.str(store.data(), "photoUrl") + Store.str(company, "photo"));
        o.addProperty("PhotoFile", Store.str(u, "photo"));
        o.addProperty("PhotoFileOri", Store.str(u, "photo"));
        JsonObject settings = ok ? u.getAsJsonObject("settings") : new JsonObject();
        for (String key : new String[]{"NotificationTA", "Camera", "Sound", "AuthenticationAndroidTA", "Geolocation"}) {
            o.addProperty(key, settings.has(key) ? settings.get(key).getAsInt() : 0);
        }
        JsonArray reply = new JsonArray();
        reply.add(o);
        return reply.toString();
    }

    private String systemRole(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        JsonArray divisions = new JsonArray();
        JsonArray functions = new JsonArray();
        JsonObject role = user == null ? null : store.role(user);
        if (role != null) {
            boolean full = Store.bool(role, "fullDivisionRight");
            // full division right: every division, each with its sub-divisions
            JsonArray ids = full ? new JsonArray() : role.getAsJsonArray("divisions");
            if (full) for (JsonElement d : store.array("divisions")) ids.add(Store.str(d.getAsJsonObject(), "id"));
            for (JsonElement id : ids) {
                JsonObject d = store.division(id.getAsString());
                divisions.add(divisionRight(id.getAsString(), Store.str(d, "name"), children(id.getAsString())));
            }
            o.addProperty("isFullDivisionRight", full);
            o.addProperty("systemRoleID", Store.str(role, "id"));
            o.addProperty("isFullModuleRight", Store.bool(role, "fullModuleRight"));
            functions = role.getAsJsonArray("functionRight");
        } else {
            o.addProperty("isFullDivisionRight", false);
            o.addProperty("systemRoleID", "0");
            o.addProperty("isFullModuleRight", false);
        }
        o.add("divisionRight", divisions);
        o.add("functionRight", functions);
        return o.toString();
    }

    private static JsonObject divisionRight(String id, String name, JsonArray children) {
        JsonObject d = new JsonObject();
        d.addProperty("ID", id);
        d.addProperty("Division", name);
        StringBuilder ids = new StringBuilder();
        for (JsonElement c : children) ids.append(ids.length() == 0 ? "" : ",").append(c.getAsString());
        d.addProperty("ChildDivision", "[" + ids + "]");
        return d;
    }

    /** Ids of the divisions under this one, at any depth. */
    private JsonArray children(String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("divisions")) {
            JsonObject d = e.getAsJsonObject();
            if (Store.str(d, "parent").equals(id)) {
                out.add(Store.str(d, "id"));
                out.addAll(children(Store.str(d, "id")));
            }
        }
        return out;
    }

    private String userRights(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonArray notification = new JsonArray();
        JsonArray rights = new JsonArray();
        if (user != null) {
            // One entry per notification kind: clocking first, then attendance.
            for (String kind : new String[]{"clocking", "attendance"}) {
                JsonObject n = new JsonObject();
                n.addProperty("Type", kind);
                n.addProperty("Enable", user.getAsJsonObject("notifications").get(kind).getAsInt());
                notification.add(n);
            }
            JsonObject approval = new JsonObject();
            approval.addProperty("Type Of Rights", "IsAllowApproval");
            approval.addProperty("Value", String.valueOf(Store.bool(user, "allowApproval")));
            rights.add(approval);
        }
        JsonObject first = new JsonObject();
        first.add("notificationRight", notification);
        JsonObject second = new JsonObject();
        second.add("AllUserRights", rights);
        JsonArray reply = new JsonArray();
        reply.add(first);
        reply.add(second);
        return reply.toString();
    }

    /** The new MD5 replaces the stored one, and the user need no longer change it. */
    private String changePassword(JsonObject req) {
        JsonObject user = store.authenticate(req);
        String md5 = Store.str(req, "NewMD5Password");
        if (user == null || !md5.matches("[0-9a-fA-F]{32}")) return Store.success(false);
        user.addProperty("md5Password", md5.toLowerCase());
        user.addProperty("needChangePassword", false);
        return Store.success(true);
    }

    /**
     * A pairing code for moving the account to the phone NewMobileId: a new one, or on Resend the
     * same letters with a new number. It is kept with the user until used or expired.
     */
    private String requestPairing(JsonObject req) {
        JsonObject user = store.authenticate(req);
        JsonObject o = new JsonObject();
        String phone = Store.str(req, "NewMobileId");
        if (user == null || phone.isEmpty()) {
            o.addProperty("IsSuccess", false);
            o.addProperty("ErrorMessage", user == null ? "Invalid username or password" : "Invalid mobile id");
            return o.toString();
        }
        JsonObject pairing = user.has("pairing") ? user.getAsJsonObject("pairing") : null;
        String letters = Store.bool(req, "Resend") && pairing != null ? Store.str(pairing, "characters") : "";
        for (int i = letters.length(); i < 3; i++) letters += (char) ('A' + random.nextInt(26));
        String otp = String.format("%06d", random.nextInt(1000000));
        LocalDateTime expiry = LocalDateTime.now(ZoneOffset.UTC).plusSeconds(PAIRING_SECONDS);
        pairing = new JsonObject();
        pairing.addProperty("characters", letters);
        pairing.addProperty("otp", otp);
        pairing.addProperty("mobileId", phone);
        pairing.addProperty("expiry", expiry.format(UTC_FORMAT));
        user.add("pairing", pairing);
        o.addProperty("IsSuccess", true);
        o.addProperty("Characters", letters);
        o.addProperty("RemainingTime", PAIRING_SECONDS);
        o.addProperty("OTP", otp);
        o.addProperty("ExpiryDateTime", expiry.format(UTC_FORMAT));
        o.addProperty("ErrorMessage", "");
        return o.toString();
    }

    /** PairingCode "<Characters>-<OTP>" of an unexpired pairing for this phone moves the account to it. */
    private String changeMobileId(JsonObject req) {
        JsonObject user = store.authenticate(req);
        if (user == null || !user.has("pairing")) return Store.success(false);
        JsonObject pairing = user.getAsJsonObject("pairing");
        boolean ok = Store.str(req, "PairingCode").equals(Store.str(pairing, "characters") + "-" + Store.str(pairing, "otp"))
                && Store.str(req, "NewMobileId").equals(Store.str(pairing, "mobileId"))
                && LocalDateTime.now(ZoneOffset.UTC).isBefore(LocalDateTime.parse(Store.str(pairing, "expiry"), UTC_FORMAT));
        if (ok) {
            user.addProperty("mobileId", Store.str(pairing, "mobileId"));
            user.remove("pairing");
        }
        return Store.success(ok);
    }

    /** The request is the bare e-mail address; a known one gets a reset mail (kept in the store's outbox). */
    private String forgotPassword(String email) {
        JsonObject user = null;
        for (JsonElement e : store.array("users")) {
            if (Store.str(e.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) user = e.getAsJsonObject();
        }
        JsonObject o = new JsonObject();
        JsonObject result = new JsonObject();
        if (user == null || email.trim().isEmpty()) {
            o.addProperty("ErrorMessage", "Email not exists");
            result.addProperty("Status", "fail");
        } else {
            JsonObject mail = new JsonObject();
            mail.addProperty("to", Store.str(user, "email"));
            mail.addProperty("userId", Store.str(user, "id"));
            mail.addProperty("subject", "Reset your password");
            mail.addProperty("sent", store.now().format(UTC_FORMAT));
            store.array("outbox").add(mail);
            o.addProperty("ErrorMessage", "");
            result.addProperty("Status", "success");
        }
        o.add("Result", result);
        return o.toString();
    }
}
