// Backend replacement: the account, package, subscription and school settings endpoints of the stand-in for the app's REST backend, which can't be had.
// Licence data stays as stored: nothing here changes a school's package, permissions, expiry or slots. Payments
// never happen here: an order can be created, but a payment can be captured only when the "payments" collection
// holds it (only a test puts one there), and the purchase endpoints (upgrade, renewal, Prime, slots) refuse a
// reference that was not captured. With a captured one they record the bill; the school stays as it is.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Routes each endpoint name through register, and through registerSettings for the profile, label,
 * rating, reward and referral endpoints, to a lambda over the shared Store. Each lambda reads path
 * params and body fields and answers through Reply's envelope helpers. The purchase handlers share
 * bill and captured, which refuse with 400 unless a "payments" document whose "id" is the sent
 * ReferenceNumber has a "captured" member that is true. num reads any scalar as a long, cutting
 * off a fraction, and gives 0 for a missing, non-scalar or unparsable member.
 */
public class AccountEndpoints implements Endpoints {
    static final String SCHOOLS = "schools";
    static final String BILLS = "schoolBills";              // what the school paid Kriyo
    static final String UPGRADES = "packageUpgrades";
    static final String ORDERS = "paymentOrders";
    static final String PAYMENTS = "payments";              // gateway payments {id, amount, method, email, captured}
    private static final String NOT_PAID = "Payment not received";

    @Override
    public void register(Backend b) {
        // ---- package, slots, bills ----

        b.on("GET", "Slots_Info_promos_rewards", (r, s) -> {
            JsonObject school = s.find(SCHOOLS, r.param(0));
            if (school == null) return Reply.fail(404, "School not found");
            JsonObject d = new JsonObject();
            d.addProperty("packageName", Store.str(school, "package"));
            d.addProperty("TotalSlots", String.valueOf(num(school, "slots")));
            d.addProperty("ActiveSlots", String.valueOf(ChildrenEndpoints.activeCount(s, r.param(0))));
            d.addProperty("slotsPaid", String.valueOf(num(school, "slotsPaid")));
            d.addProperty("DeactiveSlots", String.valueOf(countChildren(s, r.param(0), ChildrenEndpoints.DEACTIVATED)));
            d.addProperty("PricePerSlot", pricePerSlot(s, school));
            d.addProperty("proRataFlag", "0");
            d.addProperty("prime2020", Store.str(school, "prime2020").isEmpty() ? "0" : Store.str(school, "prime2020"));
            d.addProperty("expiryDuration", "12");
            JsonArray details = new JsonArray();
            details.add(d);
            JsonObject o = Reply.envelope(true, "Success");
            o.add("details", details);
            o.add("promos", all(s, "promos"));
            return Reply.json(o);
        });

        b.on("GET", "School_Bills", (r, s) -> {
            JsonObject o = Reply.envelope(true, "Success");
            o.add("details", list(s.findBy(BILLS, "schoolid", r.param(0))));
            o.add("package_upgrade", list(s.findBy(UPGRADES, "schoolid", r.param(0))));
            return Reply.json(o);
        });

        b.on("GET", "Kriyo_Packages", (r, s) -> Reply.ok(all(s, "kriyoPackages")));

        b.on("GET", "Prime2020_Offer", (r, s) -> Reply.ok(all(s, "primeOffers")));

        // ---- payments ----

        // An order to pay through the gateway; nothing is paid by creating it.
        b.on("POST", "School_Bills_Orderid", (r, s) -> {
            JsonObject order = r.body == null ? new JsonObject() : r.body.deepCopy();
            order.addProperty("status", "created");
            order.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            s.insert(ORDERS, order);
            JsonObject d = new JsonObject();
            d.addProperty("id", "order_" + Store.str(order, "_id"));
            d.addProperty("amount", Store.str(order, "amount"));
            d.addProperty("currency", Store.str(order, "currency"));
            JsonObject o = Reply.envelope(true, "Order created");
            if ("EaseBuzz".equals(r.field("gatewayName"))) {
                d.addProperty("EBtxnid", "EB" + Store.str(order, "_id"));
                o.addProperty("hashValue", Store.str(order, "_id"));
            }
            o.add("details", d);
            return Reply.json(o);
        });

        b.on("POST", "schoolBill_Capture", (r, s) -> {
            JsonObject payment = s.findOne(PAYMENTS, "id", r.param(0));
            if (payment == null) return Reply.fail(400, NOT_PAID);
            payment.addProperty("captured", true);
            JsonObject d = new JsonObject();
            for (String k : new String[] {"id", "amount", "method", "email"}) d.addProperty(k, Store.str(payment, k));
            return Reply.ok(d);
        });

        // ---- purchases: recorded only for a captured payment ----

        b.on("POST", "Package_Upgrade", (r, s) -> {
            if (!captured(s, r.field("ReferenceNumber"))) return Reply.fail(400, NOT_PAID);
            JsonObject up = r.body.deepCopy();
            JsonObject school = s.find(SCHOOLS, r.field("schoolid"));
            up.addProperty("PrevSlots", String.valueOf(num(school, "slots")));
            up.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            s.insert(UPGRADES, up);
            return Reply.done("Package upgrade recorded");
        });

        b.on("POST", "Renewal", (r, s) -> bill(r, s, "Renewal", r.field("amountPaid")));
        b.on("POST", "Add_School_Bills", (r, s) -> bill(r, s, "Slots addition", r.field("totalAmount")));
        b.on("POST", "PayingFor_Prime2020", (r, s) -> {
            Reply reply = bill(r, s, "Prime 2020", r.field("totalAmount"));
            if (reply.code != 200) return reply;
            JsonObject d = new JsonObject();
            d.addProperty("paymentFor", "Prime 2020");
            return Reply.ok(d);
        });

        registerSettings(b);
    }

    // ---- school profile, ratings, rewards, labels ----

    /** What the school's profile and reminder screens may change; package, slots and the like stay. */
    private static final String[] PROFILE = {"schoolname", "School_Display_Name", "email", "timings", "address",
        "locality", "city", "zipcode", "programs", "workingdays", "PrimaryCN", "SecondaryCN", "PrimaryCC", "SecondaryCC",
        "Primarycountry_name_code", "Secondarycountry_name_code", "location", "logo", "pics", "followus", "updated",
        "receiptno", "Razor_key_id", "Razor_key_secret", "followup_remindBefore", "fee_remindBefore", "fee_remindTime"};

    private static void registerSettings(Backend b) {
        // "details/School/{school}": {details:[school]}.
        b.on("GET", "details", (r, s) -> {
            if (!"School".equals(r.param(0))) return Reply.fail(404, "Unknown endpoint details");
            JsonObject school = s.find(SCHOOLS, r.param(1));
            if (school == null) return Reply.fail(404, "School not found");
            JsonArray details = new JsonArray();
            details.add(school.deepCopy());
            return Reply.ok(details);
        });

        b.on("PUT", "Edit_School", (r, s) -> {
            JsonObject school = s.find(SCHOOLS, r.param(0));
            if (school == null) return Reply.fail(404, "School not found");
            if (r.body == null) return Reply.fail(400, "Send the school's details");
            if (r.body.has("schoolname") && (r.field("schoolname") == null || r.field("schoolname").trim().isEmpty())) {
                return Reply.fail(400, "Enter the school name");
            }
            JsonObject changes = new JsonObject();
            for (String f : PROFILE) {
                if (r.body.has(f)) changes.add(f, r.body.get(f).deepCopy());
            }
            changes.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            s.update(SCHOOLS, r.param(0), changes);
            return Reply.done("School details updated");
        });

        // The enquiry status labels: one document per school in "labels" (made on first read by GET labels).
        b.on("PUT", "Edit_label", (r, s) -> {
            JsonObject label = label(s, r.param(0), r.param(1));
            if (label == null) return Reply.fail(404, "Status not found");
            String name = r.field("name");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "Enter a status name");
            label.addProperty("name", name.trim());
            if (r.field("colourCode") != null) label.addProperty("colourCode", r.field("colourCode"));
            return Reply.done("Status updated");
        });

        b.on("DELETE", "delete_label", (r, s) -> {
            JsonObject doc = s.findOne("labels", "schoolid", r.param(0));
            JsonObject label = label(s, r.param(0), r.param(1));
            if (doc == null || label == null) return Reply.fail(404, "Status not found");
            if ("Default".equals(Store.str(label, "type"))) return Reply.fail(400, "Default statuses cannot be deleted");
            doc.getAsJsonArray("labels").remove(label);
            return Reply.done("Status deleted");
        });

        // ---- rate the app ----

        b.on("GET", "get_UserRatings", (r, s) -> {
            JsonObject d = new JsonObject();
            JsonObject rating = null;
            for (JsonObject o : s.findBy("userRatings", "mobile", r.param(0))) {
                if (Store.str(o, "countryCode").equals(r.param(1))) rating = o;
            }
            d.addProperty("ratings", rating == null ? 0 : (int) num(rating, "ratings"));
            return Reply.ok(d);
        });

        b.on("POST", "update_UserRatings", (r, s) -> {
            if (r.body == null || r.field("ratings") == null) return Reply.fail(400, "Send the rating");
            JsonObject rating = s.findOne("userRatings", "userid", r.field("userid"));
            JsonObject sent = r.body.deepCopy();
            sent.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            if (rating == null) s.insert("userRatings", sent);
            else s.update("userRatings", rating.get("_id").getAsString(), sent);
            return Reply.done("Thanks for rating");
        });

        // ---- refer and rewards ----

        // Kriyo Coins: the "rewards" entries {staffId, category, points, school, createdOn} of the staff member.
        b.on("POST", "RewardsNClaims", (r, s) -> {
            long earned = 0, redeemed = 0;
            for (JsonObject o : s.findBy("rewards", "staffId", r.field("staffId"))) {
                long p = num(o, "points");
                if (p >= 0) earned += p;
                else redeemed -= p;
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("rewards", earned - redeemed);
            summary.addProperty("claim", 0);
            summary.addProperty("redeem", redeemed);
            JsonObject d = new JsonObject();
            d.add("Summary", summary);
            d.addProperty("ProfileAddPoints", 0);
            d.add("claimThese", new JsonArray());
            return Reply.ok(d);
        });

        b.on("POST", "RewardsHistory", (r, s) -> {
            long from = periodStart(r.field("filter"));
            JsonArray out = new JsonArray();
            for (JsonObject o : s.findBy("rewards", "staffId", r.field("staffId"))) {
                if (num(o, "createdOn") >= from) out.add(o.deepCopy());
            }
            return Reply.ok(out);
        });

        // The staff member's referral code, made on first ask.
        b.on("GET", "myReferral_code", (r, s) -> {
            JsonObject staff = s.staffByMobile(r.param(1), r.param(0));
            if (staff == null) return Reply.fail(404, "This mobile number is not registered");
            if (Store.str(staff, "coupon").isEmpty()) {
                String name = Store.str(staff, "firstname").replaceAll("[^A-Za-z]", "").toUpperCase();
                String mobile = Store.str(staff, "mobile");
                staff.addProperty("coupon", (name.length() > 4 ? name.substring(0, 4) : name)
                        + mobile.substring(Math.max(0, mobile.length() - 4)));
            }
            JsonObject d = new JsonObject();
            d.addProperty("coupon", Store.str(staff, "coupon"));
            return Reply.ok(d);
        });
    }

    private static JsonObject label(Store s, String school, String id) {
        JsonObject doc = s.findOne("labels", "schoolid", school);
        if (doc == null || !doc.has("labels")) return null;
        for (JsonElement e : doc.getAsJsonArray("labels")) {
            if (id != null && id.equals(Store.str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** "This Month" / "This Year": the start of it in epoch ms; anything else ("Life Time"): 0. */
    private static long periodStart(String filter) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        if ("This Month".equals(filter)) return c.getTimeInMillis();
        if ("This Year".equals(filter)) {
            c.set(java.util.Calendar.MONTH, java.util.Calendar.JANUARY);
            return c.getTimeInMillis();
        }
        return 0;
    }

    /** A school bill for a captured payment. */
    private static Reply bill(Request r, Store s, String paymentFor, String amount) {
        if (!captured(s, r.field("ReferenceNumber"))) return Reply.fail(400, NOT_PAID);
        JsonObject bill = r.body.deepCopy();
        bill.addProperty("paymentFor", paymentFor);
        bill.addProperty("totalAmount", amount == null ? "0" : amount);
        if (!bill.has("packageName")) bill.addProperty("packageName", r.field("CurPackageName") == null ? "" : r.field("CurPackageName"));
        bill.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
        s.insert(BILLS, bill);
        return Reply.done(paymentFor + " recorded");
    }

    private static boolean captured(Store s, String reference) {
        JsonObject payment = s.findOne(PAYMENTS, "id", reference);
        return payment != null && payment.has("captured") && payment.get("captured").getAsBoolean();
    }

    private static String pricePerSlot(Store s, JsonObject school) {
        JsonObject pkg = s.findOne("kriyoPackages", "package", Store.str(school, "package"));
        if (pkg == null) return "0";
        return Store.str(pkg, "India".equals(Store.str(school, "schoolCountry")) ? "indianPrice" : "otherPrice");
    }

    private static int countChildren(Store s, String school, String status) {
        int n = 0;
        for (JsonObject c : s.findBy(ChildrenEndpoints.CHILDREN, "schoolid", school)) {
            if (status.equals(Store.str(c, "childStatus"))) n++;
        }
        return n;
    }

    static long num(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonArray all(Store s, String coll) {
        return list(s.list(coll));
    }

    static JsonArray list(java.util.List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o.deepCopy());
        return a;
    }
}
