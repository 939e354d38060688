// Backend replacement: the attendance (check-in/out) and QR code endpoints of the stand-in for the app's REST backend,
// which can't be had. The attendance status of a child is its "status"/"updatedOn" in "children" (kept by
// ChildrenEndpoints); a staff member's is the same pair on the "staff" record. Each mark is also kept as an event:
// children's in "attendance", staff's in "staffAttendance". The daily reset time is kept in "attendanceResets",
// the QR codes the app reports in "childQrcodes" / "staffQrcodes".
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Routes each endpoint name to a lambda over the shared Store. The two marking handlers first
 * check every entry of check[] and answer 400 before anything changes. They then give each person
 * the same "status"/"updatedOn" timestamp and store one event per entry through event. report
 * keeps one person's events for the sent school whose createdOn lies in the sent range and sorts
 * them by eventtime. saveQrcodes deletes a person's earlier code before inserting the new one.
 * objects and number give an empty list or the fallback, not an exception, for absent or malformed
 * input.
 */
public class AttendanceEndpoints implements Endpoints {
    private static final String CHILDREN = "children";
    private static final String UNMARK = "UNMARK";

    @Override
    public void register(Backend b) {
        // ---- daily reset ----

        // The last time the school's statuses were reset, epoch ms, or null when never.
        b.on("GET", "schoolUnmarkTime", (r, s) -> {
            JsonObject reset = s.findOne("attendanceResets", "schoolid", r.param(0));
            JsonObject o = Reply.envelope(true, "Success");
            if (reset == null) o.add("time", JsonNull.INSTANCE);
            else o.addProperty("time", Store.str(reset, "time"));
            return Reply.json(o);
        });

        // Every child and staff member of the school back to UNMARK for the new day.
        b.on("PUT", "Making_Unmark", (r, s) -> {
            String school = r.param(0);
            if (s.find("schools", school) == null) return Reply.fail(404, "School not found");
            for (JsonObject c : s.findBy(CHILDREN, "schoolid", school)) c.addProperty("status", UNMARK);
            for (JsonObject staff : s.list("staff")) {
                if (StaffEndpoints.membership(staff, school) != null) staff.addProperty("status", UNMARK);
            }
            String now = now();
            JsonObject reset = s.findOne("attendanceResets", "schoolid", school);
            if (reset == null) {
                reset = new JsonObject();
                reset.addProperty("schoolid", school);
                s.insert("attendanceResets", reset);
            }
            reset.addProperty("time", now);
            return Reply.done("Attendance reset");
        });

        // ---- marking ----

        // check[] of {studentid, schoolid, programname, statuscode, prevstatus, teacherid, attendanceType, ...}.
        b.on("POST", "Attandance", (r, s) -> {
            List<JsonObject> checks = objects(r.body == null ? null : r.body.get("check"));
            if (checks.isEmpty()) return Reply.fail(400, "No attendance to mark");
            for (JsonObject c : checks) {
                JsonObject child = s.find(CHILDREN, Store.str(c, "studentid"));
                if (child == null || !Store.str(child, "schoolid").equals(Store.str(c, "schoolid"))) {
                    return Reply.fail(400, "This child is not in this school");
                }
                if (Store.str(c, "statuscode").isEmpty()) return Reply.fail(400, "No status to mark");
            }
            JsonArray out = new JsonArray();
            String now = now();
            for (JsonObject c : checks) {
                JsonObject child = s.find(CHILDREN, Store.str(c, "studentid"));
                child.addProperty("status", Store.str(c, "statuscode"));
                child.addProperty("updatedOn", now);
                out.add(event(s, "attendance", c, now));
            }
            JsonObject o = Reply.envelope(true, "Attendance marked");
            o.add("details", out);
            return Reply.json(o);
        });

        // check[] of {teacherid (the staff member marked), schoolid, attendanceBy, statuscode, attendanceType, ...}.
        b.on("POST", "Staff_Attandance", (r, s) -> {
            List<JsonObject> checks = objects(r.body == null ? null : r.body.get("check"));
            if (checks.isEmpty()) return Reply.fail(400, "No attendance to mark");
            for (JsonObject c : checks) {
                JsonObject staff = s.find("staff", Store.str(c, "teacherid"));
                if (StaffEndpoints.membership(staff, Store.str(c, "schoolid")) == null) {
                    return Reply.fail(400, "This staff is not in this school");
                }
                if (Store.str(c, "statuscode").isEmpty()) return Reply.fail(400, "No status to mark");
            }
            JsonArray out = new JsonArray();
            String now = now();
            for (JsonObject c : checks) {
                JsonObject staff = s.find("staff", Store.str(c, "teacherid"));
                staff.addProperty("status", Store.str(c, "statuscode"));
                staff.addProperty("updatedOn", now);
                out.add(event(s, "staffAttendance", c, now));
            }
            JsonObject o = Reply.envelope(true, "Attendance marked");
            o.add("details", out);
            return Reply.json(o);
        });

        // The child's programs with its attendance status there (QR check-in).
        b.on("GET", "Child_Programs", (r, s) -> {
            JsonObject child = s.find(CHILDREN, r.param(1));
            if (child == null || !Store.str(child, "schoolid").equals(r.param(0))) {
                return Reply.fail(400, "This child is not in this school");
            }
            String status = Store.str(child, "status");
            JsonArray programs = new JsonArray();
            for (JsonObject p : objects(child.get("programs"))) {
                if (Store.str(p, "programname").equals("untagged")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("programname", Store.str(p, "programname"));
                if (status.isEmpty()) o.add("status", JsonNull.INSTANCE);
                else o.addProperty("status", status);
                o.addProperty("updatedOn", Store.str(child, "updatedOn"));
                programs.add(o);
            }
            JsonObject d = new JsonObject();
            d.addProperty("childname", Store.str(child, "firstname"));
            d.add("programs", programs);
            return Reply.ok(d);
        });

        // The day's events of one person: {schoolid, studentid | teacherid, fromtime, totime} (epoch ms).
        b.on("POST", "child_checkinouts_reports", (r, s) -> Reply.ok(report(s, r, "attendance", "studentid", "teacherid")));
        b.on("POST", "staff_checkinouts_reports", (r, s) -> Reply.ok(report(s, r, "staffAttendance", "teacherid", "attendanceBy")));

        // ---- QR codes ----

        b.on("GET", "Students_List", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.findBy(CHILDREN, "schoolid", r.param(0))) {
                if (!Store.str(c, "childStatus").equals("Active")) continue;
                JsonArray names = new JsonArray();
                boolean in = false;
                for (JsonObject p : objects(c.get("programs"))) {
                    names.add(Store.str(p, "programname"));
                    if (Store.str(p, "programname").equals(r.param(1))) in = true;
                }
                if (!in) continue;
                JsonObject o = new JsonObject();
                o.addProperty("childid", Store.str(c, "_id"));
                o.addProperty("firstname", Store.str(c, "firstname"));
                o.addProperty("profilepic", Store.str(c, "profilepic"));
                o.add("programs", names);
                List<JsonObject> parents = objects(c.get("parents"));
                if (!parents.isEmpty()) {
                    JsonObject p = parents.get(0);
                    o.addProperty("parentname", (Store.str(p, "firstname") + " " + Store.str(p, "lastname")).trim());
                    o.addProperty("mobile", Store.str(p, "mobile"));
                }
                if (!Store.str(c, "regId").isEmpty()) o.addProperty("regId", Store.str(c, "regId"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "StaffQrcodes", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject staff : s.list("staff")) {
                if (StaffEndpoints.membership(staff, r.param(0)) == null) continue;
                JsonObject o = new JsonObject();
                String id = Store.str(staff, "_id");
                o.addProperty("teacherid", id);
                o.addProperty("firstname", Store.str(staff, "firstname"));
                o.addProperty("profilepic", Store.str(staff, "profilepic"));
                JsonObject qr = s.findOne("staffQrcodes", "teacherid", id);
                o.addProperty("qrcode", Store.str(qr, "qrcode"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("POST", "CreateQr", (r, s) -> saveQrcodes(s, r, "childQrcodes", "childid", "teacherid"));
        b.on("POST", "Create_StaffQr", (r, s) -> saveQrcodes(s, r, "staffQrcodes", "teacherid", "generatedBy"));
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Stores one mark as sent, with its times in epoch ms; a copy of it goes back to the app. */
    private static JsonObject event(Store s, String coll, JsonObject check, String now) {
        JsonObject e = check.deepCopy();
        e.remove("_id");
        e.addProperty("eventtime", now);
        e.addProperty("createdOn", now);
        s.insert(coll, e);
        return e.deepCopy();
    }

    /** The events of one person in the time range, oldest first, as the app's AttStatusModel. */
    private static JsonArray report(Store s, Request r, String coll, String who, String byField) {
        long from = number(r.field("fromtime"), 0);
        long to = number(r.field("totime"), Long.MAX_VALUE);
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject e : s.findBy(coll, who, r.field(who))) {
            long at = number(Store.str(e, "createdOn"), 0);
            if (Store.str(e, "schoolid").equals(r.field("schoolid")) && at >= from && at <= to) events.add(e);
        }
        events.sort(Comparator.comparingLong(e -> number(Store.str(e, "eventtime"), 0)));
        JsonArray out = new JsonArray();
        for (JsonObject e : events) {
            JsonObject o = new JsonObject();
            o.addProperty("statuscode", Store.str(e, "statuscode"));
            o.addProperty("attendanceType", Store.str(e, "attendanceType"));
            o.addProperty("eventtime", Store.str(e, "eventtime"));
            o.addProperty("createdOn", Store.str(e, "createdOn"));
            JsonObject by = s.find("staff", Store.str(e, byField));
            if (by != null) o.addProperty("teacherName", Store.str(by, "firstname"));
            out.add(o);
        }
        return out;
    }

    /** qrcodes[] of {<idField>, qrcode}: one stored code per person, replaced when sent again. */
    private static Reply saveQrcodes(Store s, Request r, String coll, String idField, String byField) {
        List<JsonObject> codes = objects(r.body == null ? null : r.body.get("qrcodes"));
        if (codes.isEmpty()) return Reply.fail(400, "No QR codes");
        for (JsonObject c : codes) {
            JsonObject old = s.findOne(coll, idField, Store.str(c, idField));
            if (old != null) s.delete(coll, Store.str(old, "_id"));
            JsonObject o = new JsonObject();
            o.addProperty("schoolid", r.field("schoolid"));
            o.addProperty(idField, Store.str(c, idField));
            o.addProperty("qrcode", Store.str(c, "qrcode"));
            o.addProperty(byField, r.field(byField));
            o.addProperty("createdOn", now());
            s.insert(coll, o);
        }
        return Reply.done("QR codes saved");
    }

    private static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e == null || !e.isJsonArray()) return out;
        for (JsonElement item : e.getAsJsonArray()) {
            if (item.isJsonObject()) out.add(item.getAsJsonObject());
        }
        return out;
    }

    private static long number(String v, long fallback) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
