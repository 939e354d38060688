// Backend replacement: the self sign-up (new school and admin) endpoints of the stand-in for the app's REST backend,
// which can't be had (api.md §3.6). A signed-up school is stored like the seeded one: new and unpaid (package "Free",
// no schoolPermissions, no subscriptions); its admin then signs in through Authenticating_School_Staff.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class SignUpEndpoints implements Endpoints {
    private static final String NOT_VERIFIED = "Please verify the OTP first";
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public void register(Backend b) {
        // The OTP goes by SMS (a url the app fetches) in India, else by email (the reply's message).
        b.onPublic("POST", "NewSignUp-OtpRequest", (r, s) -> {
            String mobile = r.field("mobile");
            if (isEmpty(r.field("name")) || isEmpty(mobile) || isEmpty(r.field("email"))) {
                return Reply.fail(400, "Name, mobile number and email are required");
            }
            s.newOtp(mobile);
            JsonObject o = Reply.envelope(true, "OTP sent to " + r.field("email"));
            o.addProperty("url", "IN".equals(r.field("country_name_code"))
                    ? r.baseUrl() + "/sms/otp?mobile=" + URLEncoder.encode(mobile, StandardCharsets.UTF_8) : "");
            return Reply.json(o);
        });

        // The schools already on this number, as SignUpSchoolModel; every stored school is on the App.
        b.onPublic("POST", "SignUp-OtpChecking", (r, s) -> {
            String mobile = r.field("mobile");
            if (mobile == null || !s.verifyOtp(mobile, r.field("otp"))) return Reply.fail(400, "Invalid OTP");
            JsonArray schools = new JsonArray();
            JsonObject staff = s.staffByMobile(r.field("countryCode"), mobile);
            if (staff != null) {
                for (JsonObject m : Store.memberships(staff)) {
                    JsonObject school = s.find("schools", Store.str(m, "schoolid"));
                    if (school == null) continue;
                    JsonObject o = new JsonObject();
                    for (String f : new String[] {"_id", "schoolname", "address", "locality", "city", "state", "country",
                        "zipcode"}) {
                        o.addProperty(f, Store.str(school, f));
                    }
                    o.addProperty("schoolType", "Listing+App".equals(Store.str(school, "schoolType")) ? "Listing+App" : "App");
                    schools.add(o);
                }
            }
            JsonObject o = Reply.envelope(true, "OTP verified");
            o.add("schoolData", schools);
            return Reply.json(o);
        });

        // Login credentials of a school this (verified) number already belongs to.
        b.onPublic("POST", "SignUp-AppCredentials", (r, s) -> {
            JsonObject school = first(r.body, "school");
            JsonObject person = first(r.body, "staff");
            String mobile = Store.str(person, "mobile");
            if (!s.isOtpVerified(mobile)) return Reply.fail(400, NOT_VERIFIED);
            JsonObject staff = s.staffByMobile(Store.str(person, "countryCode"), mobile);
            String schoolId = Store.str(school, "_id");
            if (staff == null || !isMember(staff, schoolId)) return Reply.fail(400, "This number is not registered with the school");
            return Reply.ok(credentials(staff, schoolId));
        });

        // A new school with the verified user as its admin (a new staff record, or a new membership of theirs).
        b.onPublic("POST", "NewSignUp", (r, s) -> {
            JsonObject form = first(r.body, "school");
            JsonObject person = first(r.body, "staff");
            String mobile = Store.str(person, "mobile");
            String cc = Store.str(person, "countryCode");
            if (!s.isOtpVerified(mobile)) return Reply.fail(400, NOT_VERIFIED);
            if (Store.str(form, "schoolname").trim().isEmpty()) return Reply.fail(400, "Enter School Name");
            String id = Store.str(form, "_id");
            if (!id.isEmpty() && s.find("schools", id) != null) return Reply.fail(400, "This school is already registered");

            JsonObject staff = s.staffByMobile(cc, mobile);
            String now = String.valueOf(System.currentTimeMillis());
            JsonObject school = newSchool(form, person, now);
            if (!id.isEmpty()) school.addProperty("_id", id);
            s.insert("schools", school);
            String schoolId = Store.str(school, "_id");

            JsonObject membership = new JsonObject();
            membership.addProperty("schoolid", schoolId);
            membership.addProperty("favouriteSchool", staff == null ? "1" : "0");
            membership.addProperty("admin", true);
            membership.add("permissions", new JsonArray());
            membership.add("programs", new JsonArray());
            if (staff == null) {
                staff = newStaff(person, now);
                staff.getAsJsonArray("schools").add(membership);
                s.insert("staff", staff);
            } else {
                if (!staff.has("schools") || !staff.get("schools").isJsonArray()) staff.add("schools", new JsonArray());
                staff.getAsJsonArray("schools").add(membership);
            }
            s.clearOtp(mobile);
            JsonObject o = Reply.envelope(true, "School registered");
            o.add("details", credentials(staff, schoolId));
            return Reply.json(o);
        });
    }

    /** The stored school, in the seed's shape: new and unpaid. */
    private static JsonObject newSchool(JsonObject form, JsonObject person, String now) {
        JsonObject o = new JsonObject();
        String name = Store.str(form, "schoolname").trim();
        String code = Store.str(person, "country_name_code");
        String cc = Store.str(person, "countryCode");
        String[][] fields = {
            {"schoolname", name}, {"School_Display_Name", name}, {"email", Store.str(person, "email")},
            {"address", Store.str(form, "address")}, {"locality", Store.str(form, "locality")},
            {"city", Store.str(form, "city")}, {"state", Store.str(form, "state")}, {"zipcode", Store.str(form, "zipcode")},
            {"country", Store.str(form, "country")}, {"schoolCountry", Store.str(form, "country")},
            {"schoolType", Store.str(form, "_id").isEmpty() ? "App" : "Listing+App"}, {"currency", currency(code)},
            {"offsetstr", ""}, {"colorcode", "#3F51B5"}, {"maxDistance", "50"}, {"mapGetInterval", "30"},
            {"timings", ""}, {"workingdays", ""}, {"programs", ""},
            {"PrimaryCN", Store.str(person, "mobile")}, {"PrimaryCC", cc}, {"Primarycountry_name_code", code},
            {"SecondaryCN", ""}, {"SecondaryCC", cc}, {"Secondarycountry_name_code", code}, {"logo", ""},
            {"androidParentApp", ""}, {"iOSParentApp", ""}, {"parentAppName", ""}, {"Partner", ""},
            {"partOfFranchise", "0"}, {"package", "Free"},
            {"expiryDate", String.valueOf(Long.parseLong(now) + 30 * DAY)}, {"schoolExpiry", "30"},
            {"schoolEncrypted_String", ""}, {"feePenalty_Type", ""}, {"feePenalty_Amount", "0"},
            {"createdOn", now}, {"updatedOn", now}};
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        JsonObject location = new JsonObject();
        location.addProperty("lat", 0);
        location.addProperty("lon", 0);
        o.add("location", location);
        o.add("pics", new JsonArray());
        o.add("followus", new JsonArray());
        o.add("schoolPermissions", new JsonArray());
        o.add("subscriptions", new JsonArray());
        o.addProperty("feePenalty_GracePeriod", 0);
        return o;
    }

    /** The stored staff record, in the seed's shape, with a new password and no school yet. */
    private static JsonObject newStaff(JsonObject person, String now) {
        JsonObject o = new JsonObject();
        String[][] fields = {
            {"firstname", Store.str(person, "firstname")}, {"lastname", ""}, {"mobile", Store.str(person, "mobile")},
            {"countryCode", Store.str(person, "countryCode")}, {"country_name_code", Store.str(person, "country_name_code")},
            {"email", Store.str(person, "email")}, {"password", Store.newId().substring(0, 8)}, {"gender", ""},
            {"bloodgroup", ""}, {"dateofbirth", ""}, {"joiningDate", new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date(Long.parseLong(now)))}, {"profilepic", ""}, {"address", ""},
            {"status", "UNMARK"}, {"chatid", ""}, {"coupon", ""}, {"createdOn", now}, {"updatedOn", now}};
        for (String[] f : fields) o.addProperty(f[0], f[1]);
        o.add("schools", new JsonArray());
        return o;
    }

    private static JsonObject credentials(JsonObject staff, String schoolId) {
        JsonObject d = new JsonObject();
        d.addProperty("mobile", Store.str(staff, "mobile"));
        d.addProperty("countryCode", Store.str(staff, "countryCode"));
        d.addProperty("password", Store.str(staff, "password"));
        d.addProperty("schoolid", schoolId);
        return d;
    }

    private static boolean isMember(JsonObject staff, String schoolId) {
        for (JsonObject m : Store.memberships(staff)) {
            if (Store.str(m, "schoolid").equals(schoolId)) return true;
        }
        return false;
    }

    /** The first object of the body's array member name ({} when missing). */
    private static JsonObject first(JsonObject body, String name) {
        JsonElement e = body == null ? null : body.get(name);
        if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0 && e.getAsJsonArray().get(0).isJsonObject()) {
            return e.getAsJsonArray().get(0).getAsJsonObject();
        }
        return new JsonObject();
    }

    private static String currency(String countryNameCode) {
        try {
            Currency c = Currency.getInstance(new Locale("", countryNameCode));
            return c == null ? "" : c.getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }
}
