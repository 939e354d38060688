// Backend replacement: the children, parents and pickups endpoints of the stand-in for the app's REST backend, which can't be had
// (api.md §5 "Child / student", "Parent", the room ratio and allergies reads, and the slot check before adding a child).
// A child is one document of the "children" collection: its profile fields as AddStudent/EditStudent send them,
// programs[{programname,starttime,endtime,status,updatedOn}], parents[{_id,...,lastLogin}], AuthorisedPickups[],
// attachments[], "childStatus" (Active, Deactivated or Graduated) and the attendance "status" (IN, OUT, ..., UNMARK).
// The slot check reads the school's paid "slots" as they are stored; nothing here changes them.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ChildrenEndpoints implements Endpoints {
    static final String CHILDREN = "children";
    static final String ACTIVE = "Active";
    static final String DEACTIVATED = "Deactivated";
    static final String GRADUATED = "Graduated";

    private static final String[] PROFILE = {"firstname", "lastname", "birthday", "bloodgroup", "gender", "address",
        "allergies", "profilepic", "schoolname", "schoolid", "transport", "food", "aadhaarId", "joiningDate",
        "aditionalNotes"};
    private static final String[] PARENT = {"_id", "firstname", "lastname", "relation", "email", "mobile",
        "countryCode", "country", "country_name_code", "password", "profilepic"};

    @Override
    public void register(Backend b) {
        // ---- lists and profile ----

        // "Deactivate" as the program lists the school's deactivated children.
        b.on("GET", "Students_By_Programname", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.findBy(CHILDREN, "schoolid", r.param(0))) {
                boolean listed = "Deactivate".equals(r.param(1))
                        ? DEACTIVATED.equals(Store.str(c, "childStatus"))
                        : ACTIVE.equals(Store.str(c, "childStatus")) && inProgram(c, r.param(1));
                if (listed) out.add(summary(c));
            }
            return Reply.ok(out);
        });

        b.on("GET", "Child_Profile", (r, s) -> {
            JsonObject c = s.find(CHILDREN, r.param(0));
            if (c == null) return Reply.fail(404, "Child not found");
            JsonArray out = new JsonArray();
            out.add(profile(c));
            return Reply.ok(out);
        });

        // ---- add and edit ----

        b.on("POST", "AddStudent", (r, s) -> {
            if (r.body == null || Store.str(r.body, "firstname").isEmpty()) return Reply.fail(400, "Enter First Name");
            JsonObject c = new JsonObject();
            copyProfile(r.body, c);
            c.add("programs", programs(s, r.body.get("programs"), Store.str(r.body, "schoolid"), null));
            JsonArray urls = new JsonArray();
            c.add("parents", parents(s, r, r.body.get("parents"), null, urls));
            c.addProperty("childStatus", ACTIVE);
            c.addProperty("status", "UNMARK");
            c.add("AuthorisedPickups", new JsonArray());
            c.add("attachments", new JsonArray());
            stamp(c, r.body);
            c.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            s.insert(CHILDREN, c);
            syncPrograms(s, c);
            return reply(urls);
        });

        b.on("PUT", "EditStudent", (r, s) -> {
            JsonObject c = s.find(CHILDREN, r.param(0));
            if (c == null) return Reply.fail(404, "Child not found");
            if (r.body == null || Store.str(r.body, "firstname").isEmpty()) return Reply.fail(400, "Enter First Name");
            copyProfile(r.body, c);
            JsonArray progs = programs(s, r.body.get("programs"), Store.str(c, "schoolid"), c);
            c.add("programs", progs);
            JsonArray urls = new JsonArray();
            c.add("parents", parents(s, r, r.body.get("parents"), c, urls));
            // Saving a deactivated child with a program ("ACTIVATE" on the edit screen) makes it active again.
            if (DEACTIVATED.equals(Store.str(c, "childStatus")) && tagged(progs)) c.addProperty("childStatus", ACTIVE);
            stamp(c, r.body);
            syncPrograms(s, c);
            return reply(urls);
        });

        // Removed parents stop getting this child's notifications. The replacement sends none and keeps no
        // per-parent settings (EditStudent has already dropped them from the child), so there is nothing to clear.
        b.on("PUT", "Delete_notification_settings_of_child", (r, s) -> {
            int n = objects(r.body == null ? null : r.body.get("std")).size();
            return Reply.done(n + " parent(s) unsubscribed");
        });

        // ---- status changes ----

        // 0 = activate (programs[] names the programs to rejoin), 1 = deactivate, 2 = delete.
        b.on("POST", "Activate_Deactivate", (r, s) -> {
            JsonObject c = s.find(CHILDREN, r.param(0));
            if (c == null) return Reply.fail(404, "Child not found");
            switch (String.valueOf(r.param(1))) {
                case "0":
                    JsonArray names = r.body != null && r.body.get("programs") != null && r.body.get("programs").isJsonArray()
                            ? r.body.getAsJsonArray("programs") : new JsonArray();
                    if (names.size() > 0) {
                        JsonArray progs = new JsonArray();
                        for (JsonElement n : names) progs.add(programEntry(s, Store.str(c, "schoolid"), n.getAsString()));
                        c.add("programs", progs);
                    }
                    c.addProperty("childStatus", ACTIVE);
                    break;
                case "1":
                    c.addProperty("childStatus", DEACTIVATED);
                    break;
                case "2":
                    s.delete(CHILDREN, r.param(0));
                    c.addProperty("childStatus", "Deleted");
                    syncPrograms(s, c);
                    return Reply.done("Child deleted");
                default:
                    return Reply.fail(400, "Unknown status " + r.param(1));
            }
            stamp(c, r.body);
            syncPrograms(s, c);
            return Reply.done("Child status updated");
        });

        b.on("POST", "Graduate_Child", (r, s) -> {
            JsonObject c = s.find(CHILDREN, r.param(1));
            if (c == null || !Store.str(c, "schoolid").equals(r.param(0))) return Reply.fail(404, "Child not found");
            c.addProperty("childStatus", GRADUATED);
            c.addProperty("graduatedBy", r.field("graduatedBy"));
            c.addProperty("graduatedOn", String.valueOf(System.currentTimeMillis()));
            syncPrograms(s, c);
            return Reply.done("Child graduated");
        });

        // The school's count of active children, recounted after status changes.
        b.on("PUT", "updatingCounters", (r, s) -> {
            JsonObject school = s.find("schools", r.param(0));
            if (school == null) return Reply.fail(404, "School not found");
            school.addProperty("count", activeCount(s, r.param(0)));
            return Reply.done("Counters updated");
        });

        // A child may be added (or re-activated) only while the school's paid slots exceed its active children.
        b.on("GET", "SlotsChecking", (r, s) -> {
            JsonObject school = s.find("schools", r.param(0));
            if (school == null) return Reply.fail(404, "School not found");
            int slots = (int) number(school.get("slots"));
            if (activeCount(s, r.param(0)) < slots) return Reply.done("Slots available");
            return Reply.fail(400, "All " + slots + " slots of your package are in use. Please add slots to add more children");
        });

        // ---- authorised pickups and attachments ----

        // The parents come first, read-only (flag true); then the pickups the school added (flag false).
        b.on("GET", "Get_Child_AuthorisedPickups", (r, s) -> {
            JsonObject c = child(s, r);
            if (c == null) return Reply.fail(404, "Child not found");
            JsonArray out = new JsonArray();
            for (JsonObject p : objects(c.get("parents"))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", (Store.str(p, "firstname") + " " + Store.str(p, "lastname")).trim());
                String pic = Store.str(p, "profilepic");
                if (!pic.isEmpty()) o.addProperty("pic", pic);
                o.addProperty("mobile", Store.str(p, "mobile"));
                o.addProperty("countryCode", Store.str(p, "countryCode"));
                o.addProperty("country_name_code", Store.str(p, "country_name_code"));
                o.addProperty("flag", true);
                out.add(o);
            }
            for (JsonObject p : objects(c.get("AuthorisedPickups"))) {
                JsonObject o = p.deepCopy();
                o.addProperty("flag", false);
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("PUT", "Update_Child_AuthorisedPickups", (r, s) -> {
            JsonObject c = child(s, r);
            if (c == null) return Reply.fail(404, "Child not found");
            JsonArray list = new JsonArray();
            for (JsonObject p : objects(r.body == null ? null : r.body.get("AuthorisedPickups"))) list.add(p.deepCopy());
            c.add("AuthorisedPickups", list);
            stampBy(c, r.field("teacherid"));
            return Reply.done("Authorised pickups updated");
        });

        b.on("GET", "Get_Child_Profile_Attachments", (r, s) -> {
            JsonObject c = child(s, r);
            if (c == null) return Reply.fail(404, "Child not found");
            JsonObject o = new JsonObject();
            o.add("attachments", objectsArray(c.get("attachments")));
            JsonArray out = new JsonArray();
            out.add(o);
            return Reply.ok(out);
        });

        b.on("PUT", "Update_Child_Profile_Attachments", (r, s) -> {
            JsonObject c = child(s, r);
            if (c == null) return Reply.fail(404, "Child not found");
            c.add("attachments", objectsArray(r.body == null ? null : r.body.get("attachments")));
            stampBy(c, r.field("teacherid"));
            return Reply.done("Attachments updated");
        });

        // ---- per program reads: allergies, parent logins, room ratio ----

        b.on("GET", "Allergies_Info", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : activeIn(s, r.param(0), r.param(1))) {
                if (Store.str(c, "allergies").trim().isEmpty()) continue;
                JsonObject o = new JsonObject();
                o.addProperty("childName", (Store.str(c, "firstname") + " " + Store.str(c, "lastname")).trim());
                o.addProperty("allergies", Store.str(c, "allergies"));
                o.addProperty("profilePic", Store.str(c, "profilepic"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        // lastLogin is left out for a parent who never signed in to the parent app.
        b.on("GET", "Parent_Login_Details", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : activeIn(s, r.param(0), r.param(1))) {
                JsonObject o = new JsonObject();
                o.addProperty("childid", Store.str(c, "_id"));
                o.addProperty("childname", (Store.str(c, "firstname") + " " + Store.str(c, "lastname")).trim());
                o.addProperty("childprofile", Store.str(c, "profilepic"));
                JsonArray ps = new JsonArray();
                for (JsonObject p : objects(c.get("parents"))) {
                    JsonObject q = new JsonObject();
                    q.addProperty("parentname", (Store.str(p, "firstname") + " " + Store.str(p, "lastname")).trim());
                    for (String f : new String[] {"relation", "mobile", "countryCode", "email", "password"}) {
                        q.addProperty(f, Store.str(p, f));
                    }
                    if (!Store.str(p, "lastLogin").isEmpty()) q.addProperty("lastLogin", Store.str(p, "lastLogin"));
                    ps.add(q);
                }
                o.add("parents", ps);
                out.add(o);
            }
            return Reply.ok(out);
        });

        // Each re-invite is kept as the welcome message the server sends to the parent.
        b.on("POST", "KriyoReinvite_parents", (r, s) -> {
            List<JsonObject> invites = objects(r.body == null ? null : r.body.get("reinvite"));
            if (invites.isEmpty()) return Reply.fail(400, "No parent to invite");
            for (JsonObject i : invites) {
                JsonObject o = i.deepCopy();
                o.addProperty("invitedBy", Store.str(r.staff, "_id"));
                o.addProperty("invitedOn", String.valueOf(System.currentTimeMillis()));
                s.insert("parentInvites", o);
            }
            return Reply.done("Invite sent");
        });

        // Staff and children checked in (status IN) against the program's totals.
        b.on("GET", "get_Room_Ratio", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : s.findBy("programs", "schoolid", r.param(0))) {
                String name = Store.str(p, "programname");
                if (name.equals("untagged")) continue;
                List<JsonObject> staff = staffIn(s, r.param(0), name);
                List<JsonObject> kids = activeIn(s, r.param(0), name);
                JsonObject o = new JsonObject();
                o.addProperty("programname", name);
                o.addProperty("INStaff", String.valueOf(countIn(staff)));
                o.addProperty("INStds", String.valueOf(countIn(kids)));
                o.addProperty("totalstaff", String.valueOf(staff.size()));
                o.addProperty("totalstds", String.valueOf(kids.size()));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("PUT", "detail_Room_Ratio", (r, s) -> {
            String school = r.field("schoolid");
            String program = r.field("programname");
            if (school == null || program == null) return Reply.fail(400, "schoolid and programname are needed");
            JsonArray staff = new JsonArray();
            for (JsonObject t : staffIn(s, school, program)) staff.add(person(t));
            JsonArray kids = new JsonArray();
            for (JsonObject c : activeIn(s, school, program)) kids.add(person(c));
            JsonObject d = new JsonObject();
            d.add("staff", staff);
            d.add("students", kids);
            return Reply.ok(d);
        });
    }

    // ---- shapes ----

    /** A list item (the app's SummaryChiledModel): id, names, picture, attendance status, parents. */
    private static JsonObject summary(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(c, "_id"));
        o.addProperty("firstname", Store.str(c, "firstname"));
        o.addProperty("lastname", Store.str(c, "lastname"));
        o.addProperty("profilepic", Store.str(c, "profilepic"));
        o.addProperty("status", Store.str(c, "status"));
        o.addProperty("updatedOn", Store.str(c, "updatedOn"));
        JsonArray ps = new JsonArray();
        for (JsonObject p : objects(c.get("parents"))) {
            JsonObject q = new JsonObject();
            for (String f : new String[] {"firstname", "lastname", "relation", "email", "mobile", "countryCode"}) {
                q.addProperty(f, Store.str(p, f));
            }
            ps.add(q);
        }
        o.add("parents", ps);
        return o;
    }

    /** The profile (the app's ChiledModel): _id, the profile fields, programs and parents. */
    private static JsonObject profile(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Store.str(c, "_id"));
        copyProfile(c, o);
        o.add("programs", objectsArray(c.get("programs")));
        JsonArray ps = new JsonArray();
        for (JsonObject p : objects(c.get("parents"))) {
            JsonObject q = new JsonObject();
            for (String f : PARENT) q.addProperty(f, Store.str(p, f));
            ps.add(q);
        }
        o.add("parents", ps);
        return o;
    }

    private static JsonObject person(JsonObject o) {
        JsonObject p = new JsonObject();
        p.addProperty("firstname", Store.str(o, "firstname"));
        p.addProperty("profilepic", Store.str(o, "profilepic"));
        p.addProperty("status", Store.str(o, "status"));
        return p;
    }

    // ---- writing ----

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (String f : PROFILE) {
            JsonElement e = from.get(f);
            if (e != null && e.isJsonPrimitive()) to.add(f, e.deepCopy());
            else if (!to.has(f)) to.addProperty(f, "");
        }
    }

    /** The programs sent, each with its timings; an entry the child already had keeps its status and date. */
    private static JsonArray programs(Store s, JsonElement sent, String school, JsonObject child) {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(sent)) {
            JsonObject e = p.deepCopy();
            String name = Store.str(e, "programname");
            JsonObject known = child == null ? null : programOf(child, name);
            if (!e.has("status") || e.get("status").isJsonNull()) {
                e.addProperty("status", known != null ? Store.str(known, "status") : "active");
            }
            if (!e.has("updatedOn") || e.get("updatedOn").isJsonNull()) {
                e.addProperty("updatedOn", known != null ? Store.str(known, "updatedOn") : String.valueOf(System.currentTimeMillis()));
            }
            if (!name.equals("untagged") && Store.str(e, "starttime").isEmpty()) {
                JsonObject full = programEntry(s, school, name);
                e.addProperty("starttime", Store.str(full, "starttime"));
                e.addProperty("endtime", Store.str(full, "endtime"));
            }
            out.add(e);
        }
        return out;
    }

    private static JsonObject programEntry(Store s, String school, String name) {
        JsonObject e = new JsonObject();
        e.addProperty("programname", name);
        String from = "", to = "";
        for (JsonObject p : s.findBy("programs", "programname", name)) {
            if (!school.isEmpty() && !Store.str(p, "schoolid").equals(school)) continue;
            List<JsonObject> timings = objects(p.get("timings"));
            if (!timings.isEmpty()) {
                from = Store.str(timings.get(0), "From");
                to = Store.str(timings.get(0), "To");
            }
        }
        e.addProperty("starttime", from);
        e.addProperty("endtime", to);
        e.addProperty("status", "active");
        e.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
        return e;
    }

    /**
     * The parents sent; a new parent gets an _id. A parent whose number is new to the school gets the welcome SMS:
     * its url goes into urls, for the app to fetch. A parent sent without an _id comes with a newly generated
     * password, encrypted; it is stored plain.
     */
    private static JsonArray parents(Store s, Request r, JsonElement sent, JsonObject child, JsonArray urls)
            throws GeneralSecurityException {
        JsonArray out = new JsonArray();
        String school = r.body == null ? "" : Store.str(r.body, "schoolid");
        for (JsonObject p : objects(sent)) {
            JsonObject e = new JsonObject();
            for (String f : PARENT) {
                if (p.has(f) && !p.get(f).isJsonNull()) e.add(f, p.get(f).deepCopy());
            }
            if (!e.has("_id") && e.has("password")) e.addProperty("password", decrypt(Store.str(e, "password")));
            JsonObject before = child == null ? null : parentOf(child, Store.str(e, "countryCode"), Store.str(e, "mobile"));
            if (before != null && before.has("lastLogin")) e.add("lastLogin", before.get("lastLogin").deepCopy());
            if (Store.str(e, "_id").isEmpty()) e.addProperty("_id", before != null ? Store.str(before, "_id") : Store.newId());
            if (before == null && !knownParent(s, school, Store.str(e, "countryCode"), Store.str(e, "mobile"))) {
                urls.add(r.baseUrl() + "/sms/welcome-parent?mobile="
                        + URLEncoder.encode(Store.str(e, "countryCode") + Store.str(e, "mobile"), StandardCharsets.UTF_8));
            }
            out.add(e);
        }
        return out;
    }

    /** The app's CryptLib in reverse: AES/CBC/PKCS5, key the SHA-256 of the key text, IV the IV text, Base64. */
    private static String decrypt(String sent) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest("ENCRYPTION_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec("1234123412341234".getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
    }

    /** {"status":true,"message":..,"url":[..]}: the app fetches each url (the welcome SMS), or offers to invite. */
    private static Reply reply(JsonArray urls) {
        JsonObject o = Reply.envelope(true, "Child details saved");
        o.add("url", urls);
        return Reply.json(o);
    }

    private static void stamp(JsonObject c, JsonObject body) {
        JsonArray updated = c.has("updated") && c.get("updated").isJsonArray() ? c.getAsJsonArray("updated") : new JsonArray();
        for (JsonObject u : objects(body == null ? null : body.get("updated"))) updated.add(u.deepCopy());
        c.add("updated", updated);
        c.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
    }

    private static void stampBy(JsonObject c, String staffId) {
        JsonObject u = new JsonObject();
        u.addProperty("updatedBy", staffId == null ? "" : staffId);
        u.addProperty("updatedTime", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(u);
        body.add("updated", a);
        stamp(c, body);
    }

    /** Keeps the school's programs' students[] in step with the child: listed where it is an active member, nowhere else. */
    static void syncPrograms(Store s, JsonObject c) {
        String id = Store.str(c, "_id");
        boolean active = ACTIVE.equals(Store.str(c, "childStatus"));
        for (JsonObject p : s.findBy("programs", "schoolid", Store.str(c, "schoolid"))) {
            JsonArray students = new JsonArray();
            JsonElement old = p.get("students");
            if (old != null && old.isJsonArray()) {
                for (JsonElement e : old.getAsJsonArray()) {
                    if (!(e.isJsonPrimitive() && e.getAsString().equals(id))) students.add(e);
                }
            }
            if (active && inProgram(c, Store.str(p, "programname"))) students.add(id);
            p.add("students", students);
        }
    }

    // ---- reading ----

    private static JsonObject child(Store s, Request r) {
        JsonObject c = s.find(CHILDREN, r.param(1));
        return c != null && Store.str(c, "schoolid").equals(r.param(0)) ? c : null;
    }

    private static List<JsonObject> activeIn(Store s, String school, String program) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : s.findBy(CHILDREN, "schoolid", school)) {
            if (ACTIVE.equals(Store.str(c, "childStatus")) && inProgram(c, program)) out.add(c);
        }
        return out;
    }

    private static List<JsonObject> staffIn(Store s, String school, String program) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : s.list("staff")) {
            for (JsonObject m : Store.memberships(t)) {
                if (!Store.str(m, "schoolid").equals(school)) continue;
                JsonElement progs = m.get("programs");
                if (progs != null && progs.isJsonArray()) {
                    for (JsonElement e : progs.getAsJsonArray()) {
                        if (e.isJsonPrimitive() && e.getAsString().equals(program)) out.add(t);
                    }
                }
            }
        }
        return out;
    }

    static int activeCount(Store s, String school) {
        int n = 0;
        for (JsonObject c : s.findBy(CHILDREN, "schoolid", school)) {
            if (ACTIVE.equals(Store.str(c, "childStatus"))) n++;
        }
        return n;
    }

    private static boolean knownParent(Store s, String school, String countryCode, String mobile) {
        for (JsonObject c : s.findBy(CHILDREN, "schoolid", school)) {
            if (parentOf(c, countryCode, mobile) != null) return true;
        }
        return false;
    }

    private static JsonObject parentOf(JsonObject c, String countryCode, String mobile) {
        for (JsonObject p : objects(c.get("parents"))) {
            if (Store.str(p, "mobile").equals(mobile) && Store.str(p, "countryCode").equals(countryCode)) return p;
        }
        return null;
    }

    private static JsonObject programOf(JsonObject c, String name) {
        for (JsonObject p : objects(c.get("programs"))) {
            if (Store.str(p, "programname").equals(name)) return p;
        }
        return null;
    }

    private static boolean inProgram(JsonObject c, String name) {
        return programOf(c, name) != null;
    }

    private static boolean tagged(JsonArray programs) {
        for (JsonObject p : objects(programs)) {
            if (!Store.str(p, "programname").equals("untagged")) return true;
        }
        return false;
    }

    private static int countIn(List<JsonObject> people) {
        int n = 0;
        for (JsonObject o : people) {
            if (Store.str(o, "status").equals("IN")) n++;
        }
        return n;
    }

    private static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) out.add(x.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonArray objectsArray(JsonElement e) {
        JsonArray a = new JsonArray();
        for (JsonObject o : objects(e)) a.add(o.deepCopy());
        return a;
    }

    private static double number(JsonElement e) {
        if (e == null || e instanceof JsonNull || !e.isJsonPrimitive()) return 0;
        try {
            return Double.parseDouble(e.getAsString());
        } catch (NumberFormatException x) {
            return 0;
        }
    }
}
