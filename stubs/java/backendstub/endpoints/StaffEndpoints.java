// Backend replacement: the staff and programs endpoints of the stand-in for the app's REST backend, which can't be
// had (api.md §6 "Staff user" and "Program / class"). Staff live in "staff" with one membership per school
// ({schoolid, admin, permissions, programs}); programs in "programs" with staff ids and student ids. A program's
// staff ids and its staff members' program names are kept in step both ways; its students are the children whose
// programs[] name it ("children", kept by ChildrenEndpoints), so picking students here changes those children.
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
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class StaffEndpoints implements Endpoints {
    private static final String UNTAGGED = "untagged";
    private static final String[] STAFF_FIELDS = {"firstname", "lastname", "gender", "address", "mobile", "email",
        "bloodgroup", "dateofbirth", "joiningDate", "profilepic", "country", "countryCode", "country_name_code"};
    private static final String[] MODEL_STRINGS = {"_id", "firstname", "lastname", "mobile", "countryCode", "country",
        "country_name_code", "email", "password", "gender", "bloodgroup", "dateofbirth", "joiningDate", "profilepic",
        "address", "status", "updatedOn"};
    private static final String[] PROGRAM_FIELDS = {"programname", "timings", "days", "age", "academicFee", "feeUnits",
        "updated"};

    @Override
    public void register(Backend b) {
        // ---- staff ----

        // Staff_List/{schoolId} or Staff_List/{schoolId}/{programName}: StaffModel[] of the school (of the program).
        b.on("GET", "Staff_List", (r, s) -> {
            String schoolId = r.param(0);
            JsonObject program = r.param(1) == null ? null : programByName(s, schoolId, r.param(1));
            if (r.param(1) != null && program == null) return Reply.fail(400, "No such program");
            JsonArray out = new JsonArray();
            for (JsonObject staff : s.list("staff")) {
                JsonObject m = membership(staff, schoolId);
                if (m == null) continue;
                if (program != null && !contains(array(program, "staff"), Store.str(staff, "_id"))) continue;
                out.add(staffModel(staff, m));
            }
            return Reply.ok(out);
        });

        b.on("GET", "Individual_Staff_Details", (r, s) -> {
            JsonObject staff = s.find("staff", r.param(1));
            JsonObject m = membership(staff, r.param(0));
            if (m == null) return Reply.fail(400, "Staff not found");
            return Reply.ok(staffModel(staff, m));
        });

        b.on("POST", "AddStaff", (r, s) -> {
            String schoolId = r.field("schoolid");
            if (s.find("schools", schoolId) == null) return Reply.fail(400, "Unknown school");
            if (blank(r.field("firstname")) || blank(r.field("mobile"))) {
                return Reply.fail(400, "First name and mobile number are required");
            }
            JsonObject staff = s.staffByMobile(r.field("countryCode"), r.field("mobile"));
            if (staff != null && membership(staff, schoolId) != null) {
                return Reply.fail(400, "A staff member with this mobile number already exists");
            }
            if (staff == null) {
                staff = new JsonObject();
                for (String f : STAFF_FIELDS) staff.addProperty(f, text(r, f));
                staff.addProperty("password", text(r, "password"));
                staff.addProperty("status", "UNMARK");
                staff.add("schools", new JsonArray());
                String now = String.valueOf(System.currentTimeMillis());
                staff.addProperty("createdOn", now);
                staff.addProperty("updatedOn", now);
                s.insert("staff", staff);
            }
            JsonObject m = new JsonObject();
            m.addProperty("schoolid", schoolId);
            m.addProperty("favouriteSchool", "0");
            m.addProperty("admin", false);
            m.add("permissions", strings(r.body.get("permissions")));
            m.add("programs", new JsonArray());
            schools(staff).add(m);
            copyUpdated(r, staff);
            setStaffPrograms(s, schoolId, staff, strings(r.body.get("programs")));
            JsonObject o = Reply.envelope(true, "Staff added");
            o.add("url", new JsonArray());
            return Reply.json(o);
        });

        b.on("PUT", "EditStaff", (r, s) -> {
            JsonObject staff = s.find("staff", r.param(0));
            String schoolId = r.field("schoolid");
            JsonObject m = membership(staff, schoolId);
            if (m == null) return Reply.fail(400, "Staff not found");
            if (blank(r.field("firstname")) || blank(r.field("mobile"))) {
                return Reply.fail(400, "First name and mobile number are required");
            }
            JsonObject other = s.staffByMobile(r.field("countryCode"), r.field("mobile"));
            if (other != null && other != staff) {
                return Reply.fail(400, "Another staff member has this mobile number");
            }
            for (String f : STAFF_FIELDS) staff.addProperty(f, text(r, f));
            staff.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            copyUpdated(r, staff);
            // The admin flag stays as stored: the screen only sends back what it was given.
            m.add("permissions", strings(r.body.get("permissions")));
            setStaffPrograms(s, schoolId, staff, strings(r.body.get("programs")));
            JsonObject o = Reply.envelope(true, "Staff updated");
            o.add("url", new JsonArray());
            return Reply.json(o);
        });

        // delete/delete_staff/{staffId}: endpoint "delete", params "delete_staff", id. The staff member leaves the
        // schools the caller administers; a record with no school left is removed.
        b.on("DELETE", "delete", (r, s) -> {
            if (!"delete_staff".equals(r.param(0))) return Reply.fail(404, "Unknown endpoint delete");
            JsonObject staff = s.find("staff", r.param(1));
            if (staff == null) return Reply.fail(400, "Staff not found");
            int removed = 0;
            for (JsonObject mine : Store.memberships(r.staff)) {
                if (!isTrue(mine.get("admin"))) continue;
                String schoolId = Store.str(mine, "schoolid");
                JsonObject m = membership(staff, schoolId);
                if (m == null) continue;
                if (isTrue(m.get("admin"))) return Reply.fail(400, "An admin cannot be deleted");
                setStaffPrograms(s, schoolId, staff, new JsonArray());
                schools(staff).remove(m);
                removed++;
            }
            if (removed == 0) return Reply.fail(400, "You cannot delete this staff member");
            if (Store.memberships(staff).isEmpty()) s.delete("staff", Store.str(staff, "_id"));
            return Reply.done("Staff deleted");
        });

        // Who has logged in: staff of the school, drivers of the school ("drivers", kept by TransportEndpoints).
        b.on("GET", "Staff_Last_Login", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject staff : s.list("staff")) {
                if (membership(staff, r.param(0)) == null) continue;
                out.add(lastLogin(Store.str(staff, "firstname"), staff, "profilepic"));
            }
            return Reply.ok(out);
        });

        b.on("GET", "Driver_Last_Login", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject driver : s.findBy("drivers", "schoolid", r.param(0))) {
                out.add(lastLogin(Store.str(driver, "driverName"), driver, "profilepic"));
            }
            return Reply.ok(out);
        });

        // The welcome message again, for a staff member or driver of the caller's school; logged in "invites".
        b.on("POST", "staff_driver_Reinvite", (r, s) -> {
            if (blank(r.field("mobile"))) return Reply.fail(400, "Mobile number is required");
            JsonObject invite = r.body.deepCopy();
            invite.addProperty("sentOn", String.valueOf(System.currentTimeMillis()));
            s.insert("invites", invite);
            return Reply.done("Invite sent");
        });

        // The features of the school's package, as details[0].features[{featureName, description}].
        b.on("GET", "PackageFeatures", (r, s) -> {
            JsonObject school = s.find("schools", r.param(0));
            if (school == null) return Reply.fail(400, "Unknown school");
            JsonArray features = new JsonArray();
            for (JsonElement e : array(school, "schoolPermissions")) {
                JsonObject f = new JsonObject();
                f.addProperty("featureName", e.getAsString());
                f.addProperty("description", "");
                features.add(f);
            }
            JsonObject pkg = new JsonObject();
            pkg.addProperty("package", Store.str(school, "package"));
            pkg.add("features", features);
            JsonArray details = new JsonArray();
            details.add(pkg);
            return Reply.ok(details);
        });

        // ---- programs ----

        // The school's programs; students are the active children whose programs[] name the program.
        b.on("GET", "Programs_List", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : s.findBy("programs", "schoolid", r.param(0))) {
                JsonObject o = p.deepCopy();
                JsonArray students = new JsonArray();
                for (JsonObject c : s.findBy(ChildrenEndpoints.CHILDREN, "schoolid", r.param(0))) {
                    JsonArray programs = c.has("programs") && c.get("programs").isJsonArray() ? c.getAsJsonArray("programs") : new JsonArray();
                    if (ChildrenEndpoints.ACTIVE.equals(Store.str(c, "childStatus"))
                            && entry(programs, Store.str(p, "programname")) != null) {
                        students.add(Store.str(c, "_id"));
                    }
                }
                o.add("students", students);
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("POST", "Add_Program", (r, s) -> {
            String schoolId = r.field("schoolid");
            String name = r.field("programname") == null ? "" : r.field("programname").trim();
            if (name.isEmpty()) return Reply.fail(400, "Enter Program Name");
            if (programByName(s, schoolId, name) != null) return Reply.fail(400, "A program with this name already exists");
            JsonObject p = new JsonObject();
            p.addProperty("schoolid", schoolId);
            copyProgram(r, p);
            p.addProperty("programname", name);
            p.add("staff", new JsonArray());
            p.add("students", new JsonArray());
            s.insert("programs", p);
            setProgramStaff(s, p, strings(r.body.get("staff")));
            setProgramStudents(s, p, strings(r.body.get("students")));
            JsonObject o = Reply.envelope(true, "Program added");
            o.add("details", p.deepCopy());
            return Reply.json(o);
        });

        b.on("PUT", "Update_Program", (r, s) -> {
            JsonObject p = s.find("programs", r.param(0));
            if (p == null) return Reply.fail(400, "Program not found");
            String schoolId = Store.str(p, "schoolid");
            String oldName = Store.str(p, "programname");
            String name = r.field("programname") == null ? "" : r.field("programname").trim();
            if (name.isEmpty()) return Reply.fail(400, "Enter Program Name");
            JsonObject same = programByName(s, schoolId, name);
            if (same != null && same != p) return Reply.fail(400, "A program with this name already exists");
            if (!name.equals(oldName)) rename(s, schoolId, oldName, name);
            copyProgram(r, p);
            p.addProperty("programname", name);
            setProgramStaff(s, p, strings(r.body.get("staff")));
            if (r.body.has("students")) setProgramStudents(s, p, strings(r.body.get("students")));
            return Reply.done("Program updated");
        });

        b.on("DELETE", "Delete_Program", (r, s) -> {
            JsonObject p = s.find("programs", r.param(0));
            if (p == null) return Reply.fail(400, "Program not found");
            setProgramStaff(s, p, new JsonArray());
            setProgramStudents(s, p, new JsonArray());
            s.delete("programs", r.param(0));
            return Reply.done("Program deleted");
        });
    }

    // ---- staff records ----

    /** The membership of the staff member in the school, or null. */
    static JsonObject membership(JsonObject staff, String schoolId) {
        if (staff == null || schoolId == null) return null;
        for (JsonObject m : Store.memberships(staff)) {
            if (Store.str(m, "schoolid").equals(schoolId)) return m;
        }
        return null;
    }

    /** The record's stored "schools" array, made from its memberships when it has none. */
    private static JsonArray schools(JsonObject staff) {
        if (!staff.has("schools") || !staff.get("schools").isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonObject m : Store.memberships(staff)) a.add(m == staff ? m.deepCopy() : m);
            staff.add("schools", a);
        }
        return staff.getAsJsonArray("schools");
    }

    /** A StaffModel: the staff record with its membership of one school. */
    static JsonObject staffModel(JsonObject staff, JsonObject m) {
        JsonObject o = new JsonObject();
        for (String f : MODEL_STRINGS) o.addProperty(f, Store.str(staff, f));
        o.addProperty("admin", isTrue(m.get("admin")));
        o.add("permissions", array(m, "permissions").deepCopy());
        o.add("programs", array(m, "programs").deepCopy());
        o.add("updated", array(staff, "updated").deepCopy());
        return o;
    }

    private static JsonObject lastLogin(String name, JsonObject rec, String picField) {
        JsonObject o = new JsonObject();
        o.addProperty("staffname", name);
        o.addProperty("mobile", Store.str(rec, "mobile"));
        o.addProperty("countryCode", Store.str(rec, "countryCode"));
        o.addProperty("email", Store.str(rec, "email"));
        o.addProperty("password", Store.str(rec, "password"));
        o.addProperty("staffpic", Store.str(rec, picField));
        String last = Store.str(rec, "lastLogin");
        o.add("lastLogin", last.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(last));
        return o;
    }

    private static void copyUpdated(Request r, JsonObject target) {
        if (r.body.has("updated")) target.add("updated", r.body.get("updated").deepCopy());
    }

    // ---- programs and their staff ----

    static JsonObject programByName(Store s, String schoolId, String name) {
        for (JsonObject p : s.findBy("programs", "schoolid", schoolId)) {
            if (Store.str(p, "programname").equals(name)) return p;
        }
        return null;
    }

    private static void copyProgram(Request r, JsonObject p) {
        for (String f : PROGRAM_FIELDS) {
            JsonElement e = r.body.get(f);
            if (e != null) p.add(f, e.deepCopy());
        }
    }

    /** Sets the staff member's programs in the school and their id in exactly those programs' staff lists. */
    static void setStaffPrograms(Store s, String schoolId, JsonObject staff, JsonArray names) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : names) {
            String n = e.getAsString();
            if (!n.equals(UNTAGGED) && programByName(s, schoolId, n) != null && !contains(kept, n)) kept.add(n);
        }
        JsonObject m = membership(staff, schoolId);
        if (m != null) m.add("programs", kept.size() > 0 ? kept : untagged());
        String id = Store.str(staff, "_id");
        for (JsonObject p : s.findBy("programs", "schoolid", schoolId)) {
            JsonArray ids = array(p, "staff");
            boolean in = contains(kept, Store.str(p, "programname"));
            if (in && !contains(ids, id)) ids.add(id);
            if (!in) remove(ids, id);
            p.add("staff", ids);
        }
    }

    /** Sets the program's staff ids and the program's name in exactly those staff members' programs. */
    static void setProgramStaff(Store s, JsonObject p, JsonArray ids) {
        String schoolId = Store.str(p, "schoolid");
        String name = Store.str(p, "programname");
        JsonArray kept = new JsonArray();
        for (JsonObject staff : s.list("staff")) {
            JsonObject m = membership(staff, schoolId);
            if (m == null) continue;
            String id = Store.str(staff, "_id");
            JsonArray programs = array(m, "programs");
            if (contains(ids, id)) {
                kept.add(id);
                remove(programs, UNTAGGED);
                if (!contains(programs, name)) programs.add(name);
            } else {
                remove(programs, name);
            }
            m.add("programs", programs.size() > 0 ? programs : untagged());
        }
        p.add("staff", kept);
    }

    /**
     * Puts exactly the children with these ids in the program: an entry in their programs[] (with the program's
     * first timing) is added or removed, "untagged" standing for none, and ChildrenEndpoints' sync rebuilds students.
     */
    static void setProgramStudents(Store s, JsonObject p, JsonArray ids) {
        String name = Store.str(p, "programname");
        JsonArray timings = p.has("timings") && p.get("timings").isJsonArray() ? p.getAsJsonArray("timings") : new JsonArray();
        JsonObject timing = timings.size() > 0 && timings.get(0).isJsonObject() ? timings.get(0).getAsJsonObject() : new JsonObject();
        for (JsonObject c : s.findBy(ChildrenEndpoints.CHILDREN, "schoolid", Store.str(p, "schoolid"))) {
            JsonArray programs = c.has("programs") && c.get("programs").isJsonArray() ? c.getAsJsonArray("programs") : new JsonArray();
            boolean wanted = contains(ids, Store.str(c, "_id"));
            JsonObject entry = entry(programs, name);
            if (wanted && entry == null) {
                JsonObject untagged = entry(programs, UNTAGGED);
                if (untagged != null) programs.remove(untagged);
                JsonObject e = new JsonObject();
                e.addProperty("programname", name);
                e.addProperty("starttime", Store.str(timing, "From"));
                e.addProperty("endtime", Store.str(timing, "To"));
                e.addProperty("status", "active");
                e.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
                programs.add(e);
            } else if (!wanted && entry != null) {
                programs.remove(entry);
                if (programs.size() == 0) {
                    JsonObject e = new JsonObject();
                    e.addProperty("programname", UNTAGGED);
                    programs.add(e);
                }
            } else {
                continue;
            }
            c.add("programs", programs);
            ChildrenEndpoints.syncPrograms(s, c);
        }
    }

    private static JsonObject entry(JsonArray programs, String name) {
        for (JsonElement e : programs) {
            if (e.isJsonObject() && Store.str(e.getAsJsonObject(), "programname").equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A renamed program keeps its staff and children: their entries take the new name. */
    private static void rename(Store s, String schoolId, String oldName, String name) {
        for (JsonObject staff : s.list("staff")) {
            JsonObject m = membership(staff, schoolId);
            if (m == null) continue;
            JsonArray programs = array(m, "programs");
            if (contains(programs, oldName)) {
                remove(programs, oldName);
                programs.add(name);
                m.add("programs", programs);
            }
        }
        for (JsonObject c : s.findBy(ChildrenEndpoints.CHILDREN, "schoolid", schoolId)) {
            JsonObject e = c.has("programs") && c.get("programs").isJsonArray() ? entry(c.getAsJsonArray("programs"), oldName) : null;
            if (e != null) e.addProperty("programname", name);
        }
    }

    // ---- JSON helpers ----

    private static JsonArray untagged() {
        JsonArray a = new JsonArray();
        a.add(UNTAGGED);
        return a;
    }

    /** The member as an array (a copy of its string items), or a new empty array. */
    static JsonArray array(JsonObject o, String field) {
        return o == null ? new JsonArray() : strings(o.get(field));
    }

    private static JsonArray strings(JsonElement e) {
        JsonArray out = new JsonArray();
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement item : e.getAsJsonArray()) out.add(item.deepCopy());
        return out;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        }
        return false;
    }

    private static void remove(JsonArray a, String value) {
        List<JsonElement> drop = new ArrayList<>();
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) drop.add(e);
        }
        for (JsonElement e : drop) a.remove(e);
    }

    private static boolean isTrue(JsonElement e) {
        return e != null && e.isJsonPrimitive() && (e.getAsString().equals("true") || e.getAsString().equals("1"));
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String text(Request r, String field) {
        String v = r.field(field);
        return v == null ? "" : v;
    }
}
