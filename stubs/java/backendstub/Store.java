// Backend replacement: the in-memory data of the stand-in for the app's REST backend, which can't be had.
// Collections of JSON documents (Mongo-like: 24-hex "_id" and "__v"), seeded from stubs/data/seed.json,
// plus the session tokens, the OTP codes and a log of the SMS urls the app fetched.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();      // token -> staff _id
    private final Map<String, String> otps = new HashMap<>();        // mobile -> last OTP sent
    private final Set<String> otpVerified = new HashSet<>();         // mobiles whose OTP was verified
    private final List<String> smsLog = new ArrayList<>();           // "/sms/...?..." urls the app fetched

    /** Every array member of the seed becomes a collection of that name; its objects keep their ids. */
    public Store(JsonObject seed) {
        if (seed == null) return;
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                if (item.isJsonObject()) insert(e.getKey(), item.getAsJsonObject().deepCopy());
            }
        }
    }

    // ---- documents ----

    /** A new Mongo-like id: 24 hex digits. */
    public static String newId() {
        StringBuilder sb = new StringBuilder(24);
        for (int i = 0; i < 24; i++) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    /** A snapshot of the collection (the documents themselves are the stored ones). */
    public synchronized List<JsonObject> list(String coll) {
        return new ArrayList<>(coll(coll));
    }

    /** Stores obj (as is), giving it an "_id" and "__v" when it has none; returns it. */
    public synchronized JsonObject insert(String coll, JsonObject obj) {
        if (!obj.has("_id") || obj.get("_id").isJsonNull()) obj.addProperty("_id", newId());
        if (!obj.has("__v")) obj.addProperty("__v", 0);
        coll(coll).add(obj);
        return obj;
    }

    public synchronized JsonObject find(String coll, String id) {
        return findOne(coll, "_id", id);
    }

    /** The documents whose field, read as a string, equals value. */
    public synchronized List<JsonObject> findBy(String coll, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : coll(coll)) {
            if (value != null && value.equals(str(o, field))) out.add(o);
        }
        return out;
    }

    public synchronized JsonObject findOne(String coll, String field, String value) {
        List<JsonObject> l = findBy(coll, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Copies the members of changes onto the stored document (not its "_id"); returns it, or null if unknown. */
    public synchronized JsonObject update(String coll, String id, JsonObject changes) {
        JsonObject o = find(coll, id);
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getKey().equals("_id")) o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    public synchronized boolean delete(String coll, String id) {
        JsonObject o = find(coll, id);
        return o != null && coll(coll).remove(o);
    }

    private List<JsonObject> coll(String name) {
        return collections.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A member read as a string ("" for missing, null, objects and arrays). */
    public static String str(JsonObject o, String field) {
        if (o == null) return "";
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    // ---- staff ----

    /** The staff member with this mobile; countryCode is checked when given. */
    public synchronized JsonObject staffByMobile(String countryCode, String mobile) {
        for (JsonObject s : coll("staff")) {
            if (!str(s, "mobile").equals(mobile)) continue;
            if (countryCode == null || countryCode.isEmpty() || str(s, "countryCode").equals(countryCode)) return s;
        }
        return null;
    }

    /**
     * A staff member's school memberships, each {schoolid, favouriteSchool, admin, permissions, programs}: the
     * stored "schools" array, or else one membership made of the record's own top-level fields of those names.
     */
    public static List<JsonObject> memberships(JsonObject staff) {
        List<JsonObject> out = new ArrayList<>();
        if (staff.has("schools") && staff.get("schools").isJsonArray()) {
            for (JsonElement e : staff.getAsJsonArray("schools")) {
                if (e.isJsonObject()) out.add(e.getAsJsonObject());
            }
        } else if (!str(staff, "schoolid").isEmpty()) {
            out.add(staff);
        }
        return out;
    }

    // ---- session tokens ----

    public synchronized String newToken(String staffId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, staffId);
        return token;
    }

    /** The staff record the token was issued to, or null for a missing or unknown token. */
    public synchronized JsonObject staffForToken(String token) {
        if (token == null) return null;
        String id = tokens.get(token);
        return id == null ? null : find("staff", id);
    }

    public synchronized void dropToken(String token) {
        if (token != null) tokens.remove(token);
    }

    // ---- OTP codes and SMS ----

    /** Makes, keeps and returns a new random 4-digit OTP for the mobile (clearing an earlier verification). */
    public synchronized String newOtp(String mobile) {
        String otp = String.valueOf(1000 + RANDOM.nextInt(9000));
        otps.put(mobile, otp);
        otpVerified.remove(mobile);
        return otp;
    }

    public synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    /** True, and the mobile marked verified, when otp is the last one sent to it. */
    public synchronized boolean verifyOtp(String mobile, String otp) {
        String expected = otps.get(mobile);
        if (expected == null || !expected.equals(otp)) return false;
        otpVerified.add(mobile);
        return true;
    }

    public synchronized boolean isOtpVerified(String mobile) {
        return otpVerified.contains(mobile);
    }

    public synchronized void clearOtp(String mobile) {
        otps.remove(mobile);
        otpVerified.remove(mobile);
    }

    public synchronized void logSms(String url) {
        smsLog.add(url);
    }

    /** The server-supplied SMS urls the app fetched, in order (path and query, e.g. "/sms/otp?mobile=9876543210"). */
    public synchronized List<String> smsLog() {
        return new ArrayList<>(smsLog);
    }
}
