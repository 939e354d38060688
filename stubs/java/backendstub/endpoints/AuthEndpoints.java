// Backend replacement: the sign-in, session and password endpoints of the stand-in for the app's REST backend,
// which can't be had (api.md §3 and §6 "Auth, session, account"). The licence fields in the login details come
// from the stored school as they are; nothing here changes them.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class AuthEndpoints implements Endpoints {
    private static final String BAD_LOGIN = "Invalid mobile number or password";
    private static final String NOT_REGISTERED = "This mobile number is not registered";

    private static final String[] STAFF_STRINGS = {"_id", "firstname", "lastname", "mobile", "countryCode",
        "country_name_code", "email", "password", "gender", "bloodgroup", "dateofbirth", "joiningDate", "profilepic",
        "status", "chatid", "coupon", "createdOn", "updatedOn"};
    private static final String[] SCHOOL_STRINGS = {"schoolname", "city", "address", "country", "schoolCountry",
        "schoolType", "currency", "offsetstr", "colorcode", "maxDistance", "mapGetInterval", "partOfFranchise",
        "androidParentApp", "iOSParentApp", "parentAppName", "Partner", "package", "expiryDate", "schoolExpiry",
        "schoolEncrypted_String", "feePenalty_Type", "feePenalty_Amount"};

    @Override
    public void register(Backend b) {
        b.onPublic("POST", "Authenticating_School_Staff", (r, s) -> {
            JsonObject staff = s.staffByMobile(r.field("countryCode"), r.field("mobile"));
            if (staff == null || !Store.str(staff, "password").equals(r.field("password"))) {
                return Reply.fail(400, BAD_LOGIN);
            }
            JsonArray details = detailsFor(s, staff);
            if (details.size() == 0) return Reply.fail(400, "No school is linked to this account");
            staff.addProperty("lastLogin", String.valueOf(System.currentTimeMillis()));
            JsonObject o = Reply.envelope(true, "Login successful");
            o.addProperty("token", s.newToken(Store.str(staff, "_id")));
            o.add("details", details);
            return Reply.json(o);
        });

        b.on("POST", "Refreshing_Staff_Account", (r, s) -> {
            JsonObject staff = s.staffByMobile(r.param(1), r.param(0));
            if (staff == null) return Reply.fail(400, NOT_REGISTERED);
            if (!Store.str(staff, "password").equals(r.field("password"))) {
                return Reply.fail(400, "Your password has changed. Please log in again");
            }
            return Reply.ok(detailsFor(s, staff));
        });

        b.onPublic("POST", "Staff_Flag_Invalid", (r, s) -> {
            s.dropToken(r.field("token"));
            return Reply.done("Session flagged invalid");
        });

        b.onPublic("POST", "School_Staff_logout", (r, s) -> {
            s.dropToken(r.field("token"));
            return Reply.done("Logged out");
        });

        b.onPublic("POST", "StaffForgotPassword", (r, s) -> {
            String mobile = r.field("mobile");
            JsonObject staff = s.staffByMobile(r.field("countryCode"), mobile);
            if (staff == null) return Reply.fail(400, NOT_REGISTERED);
            s.newOtp(mobile);
            JsonObject o = Reply.envelope(true, "OTP sent");
            o.addProperty("url", r.baseUrl() + "/sms/otp?mobile=" + URLEncoder.encode(mobile, StandardCharsets.UTF_8));
            o.addProperty("email", Store.str(staff, "email"));
            return Reply.json(o);
        });

        b.onPublic("POST", "OTP_Checking_FPWD", (r, s) -> {
            String mobile = r.field("mobile");
            if (mobile == null || !s.verifyOtp(mobile, r.field("otp"))) return Reply.fail(400, "Invalid OTP");
            return Reply.done("OTP verified");
        });

        for (String method : new String[] {"POST", "PUT"}) {
            b.onPublic(method, "staff_set_Password", (r, s) -> {
                String mobile = r.field("mobile");
                JsonObject staff = s.staffByMobile(r.field("countryCode"), mobile);
                if (staff == null) return Reply.fail(400, NOT_REGISTERED);
                if (!s.isOtpVerified(mobile)) return Reply.fail(400, "Please verify the OTP first");
                String password = r.field("password") != null ? r.field("password") : r.field("newpassword");
                if (password == null || password.isEmpty()) return Reply.fail(400, "Please enter a password");
                staff.addProperty("password", password);
                s.clearOtp(mobile);
                return Reply.done("Password updated");
            });
        }

        b.on("PUT", "staff_Change_pwd", (r, s) -> {
            JsonObject staff = s.staffByMobile(r.field("countryCode"), r.field("mobile"));
            if (staff == null) return Reply.fail(400, NOT_REGISTERED);
            if (!Store.str(staff, "password").equals(r.field("oldpassword"))) {
                return Reply.fail(400, "Old password is incorrect");
            }
            String password = r.field("newpassword");
            if (password == null || password.isEmpty()) return Reply.fail(400, "Please enter a new password");
            staff.addProperty("password", password);
            return Reply.done("Password changed");
        });

        b.onPublic("GET", "Version", (r, s) -> {
            JsonObject v = s.findOne("versions", "name", r.param(0));
            if (v == null) return Reply.fail(404, "Unknown app " + r.param(0));
            JsonObject d = new JsonObject();
            d.addProperty("version", Store.str(v, "version"));
            d.addProperty("forceUpdate", bool(v.get("forceUpdate")));
            d.addProperty("recommendUpdate", bool(v.get("recommendUpdate")));
            d.addProperty("demoLink", Store.str(v, "demoLink"));
            return Reply.ok(d);
        });

        // "Set_staff/favourite_School": endpoint "Set_staff", param "favourite_School".
        b.on("PUT", "Set_staff", (r, s) -> {
            if (!"favourite_School".equals(r.param(0))) return Reply.fail(404, "Unknown endpoint Set_staff");
            JsonObject staff = s.staffByMobile(r.field("countryCode"), r.field("mobile"));
            if (staff == null || !Store.str(staff, "password").equals(r.field("password"))) {
                return Reply.fail(400, BAD_LOGIN);
            }
            String schoolId = r.field("schoolid");
            List<JsonObject> memberships = Store.memberships(staff);
            JsonObject chosen = null;
            for (JsonObject m : memberships) {
                if (Store.str(m, "schoolid").equals(schoolId)) chosen = m;
            }
            if (chosen == null) return Reply.fail(400, "You are not a member of this school");
            boolean favourite = "1".equals(r.field("status"));
            for (JsonObject m : memberships) {
                if (m == chosen) {
                    m.addProperty("favouriteSchool", favourite ? "1" : "0");
                } else if (favourite) {
                    m.addProperty("favouriteSchool", "0");
                }
            }
            return Reply.done("Favourite school updated");
        });
    }

    /** The login/refresh details[]: one Userdata.Details entry per school the staff member belongs to. */
    public static JsonArray detailsFor(Store s, JsonObject staff) {
        JsonArray out = new JsonArray();
        for (JsonObject m : Store.memberships(staff)) {
            JsonObject school = s.find("schools", Store.str(m, "schoolid"));
            if (school != null) out.add(detailsEntry(staff, m, school));
        }
        return out;
    }

    /** Staff record + its membership of the school + the school's data and licence fields, each of its model kind. */
    public static JsonObject detailsEntry(JsonObject staff, JsonObject membership, JsonObject school) {
        JsonObject d = new JsonObject();
        for (String f : STAFF_STRINGS) d.addProperty(f, Store.str(staff, f));
        // No referral code yet: the app asks myReferral_code for one when "coupon" is absent.
        if (Store.str(staff, "coupon").isEmpty()) d.remove("coupon");
        d.addProperty("schoolid", Store.str(membership, "schoolid"));
        String fav = Store.str(membership, "favouriteSchool");
        d.addProperty("favouriteSchool", fav.isEmpty() ? "0" : fav);
        d.addProperty("admin", bool(membership.get("admin")));
        d.add("permissions", array(membership.get("permissions")));
        d.add("programs", array(membership.get("programs")));

        for (String f : SCHOOL_STRINGS) d.addProperty(f, Store.str(school, f));
        String locality = Store.str(school, "locality");
        d.addProperty("schoollocality", locality.isEmpty() ? Store.str(school, "schoollocality") : locality);
        JsonObject location = new JsonObject();
        JsonElement loc = school.get("location");
        JsonObject l = loc != null && loc.isJsonObject() ? loc.getAsJsonObject() : new JsonObject();
        location.addProperty("lat", number(l.get("lat")));
        location.addProperty("lon", number(l.get("lon")));
        d.add("location", location);
        d.add("schoolPermissions", array(school.get("schoolPermissions")));
        d.add("subscriptions", array(school.get("subscriptions")));
        d.addProperty("feePenalty_GracePeriod", (int) number(school.get("feePenalty_GracePeriod")));
        d.addProperty("__v", (int) number(staff.get("__v")));
        return d;
    }

    private static boolean bool(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String v = e.getAsString();
        return v.equals("true") || v.equals("1");
    }

    private static double number(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return Double.parseDouble(e.getAsString());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    private static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }
}
