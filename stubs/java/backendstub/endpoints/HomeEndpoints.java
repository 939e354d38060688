// Backend replacement: the home screen (dashboard counts, notifications, help) endpoints of the stand-in for the app's REST backend, which can't be had.
// The counts are made from what the other areas store: "activities" (posts), "parentNotes" (each entry's
// acknowledgedTime is its time), the children's and staff's attendance ("status" on the record for today, the
// "attendance" / "staffAttendance" events for a past day) and "staffNotifications". The profile photo is the
// staff record's "profilepic".
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeEndpoints implements Endpoints {
    @Override
    public void register(Backend b) {
        // Body of each: {schoolid, fromtime, totime (epoch ms strings), role, programs[]}.
        b.on("POST", "Dashboard_Activities_Count", (r, s) -> Reply.ok(activities(s, Range.of(r))));
        b.on("POST", "Dashboard_parentNotes_Count", (r, s) -> Reply.ok(notes(s, Range.of(r))));
        b.on("POST", "Dashboard_Childcheckinouts_Count", (r, s) -> Reply.ok(children(s, Range.of(r), true)));
        b.on("POST", "Dashboard_Staffcheckinouts_Count", (r, s) -> Reply.ok(staff(s, Range.of(r), true)));

        // A past day: details[] is positional (activities, notes, child attendance, staff attendance) and
        // detailArray[] carries both per-program counts.
        b.on("POST", "Dashboard_PastDay_Count", (r, s) -> {
            Range range = Range.of(r);
            JsonObject acts = activities(s, range);
            JsonObject notes = notes(s, range);
            JsonArray details = new JsonArray();
            details.add(without(acts, "detailArray"));
            details.add(without(notes, "detailArray"));
            details.add(children(s, range, false));
            details.add(staff(s, range, false));
            JsonArray perProgram = new JsonArray();
            for (int i = 0; i < range.programs.size(); i++) {
                JsonObject a = acts.getAsJsonArray("detailArray").get(i).getAsJsonObject();
                JsonObject n = notes.getAsJsonArray("detailArray").get(i).getAsJsonObject();
                JsonObject o = a.deepCopy();
                o.add("fromSchool", n.get("fromSchool"));
                o.add("fromParent", n.get("fromParent"));
                perProgram.add(o);
            }
            JsonObject o = Reply.envelope(true, "Success");
            o.add("details", details);
            o.add("detailArray", perProgram);
            return Reply.json(o);
        });

        // The user's unread notifications in the school: {mobile, countryCode, schoolid} -> Count.
        b.on("POST", "Active_Notification_Count", (r, s) -> {
            int count = 0;
            for (JsonObject n : s.findBy("staffNotifications", "schoolid", r.field("schoolid"))) {
                if (Store.str(n, "mobile").equals(r.field("mobile"))
                        && Store.str(n, "countryCode").equals(r.field("countryCode"))
                        && "0".equals(Store.str(n, "notificationAction"))) {
                    count++;
                }
            }
            JsonObject o = Reply.envelope(true, "Success");
            o.addProperty("Count", count);
            return Reply.json(o);
        });

        // The staff member's profile photo: {profilepic} (a URL, or null to remove it).
        b.on("PUT", "staff_PicUpdate", (r, s) -> {
            JsonObject staff = s.find("staff", r.param(0));
            if (staff == null) return Reply.fail(400, "Staff not found");
            JsonElement pic = r.body == null ? null : r.body.get("profilepic");
            staff.addProperty("profilepic", pic != null && pic.isJsonPrimitive() ? pic.getAsString() : "");
            staff.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            return Reply.done("Profile pic updated");
        });
    }

    /** The school, the day's time range and the programs (without "untagged") of a dashboard request. */
    private static final class Range {
        String school;
        long from, to;
        List<String> programs = new ArrayList<>();

        static Range of(Request r) {
            Range g = new Range();
            g.school = r.field("schoolid");
            g.from = number(r.field("fromtime"), 0);
            g.to = number(r.field("totime"), Long.MAX_VALUE);
            JsonElement p = r.body == null ? null : r.body.get("programs");
            if (p != null && p.isJsonArray()) {
                for (JsonElement e : p.getAsJsonArray()) {
                    if (e.isJsonPrimitive() && !e.getAsString().equals("untagged")) g.programs.add(e.getAsString());
                }
            }
            return g;
        }

        boolean within(String time) {
            long t = number(time, -1);
            return t >= from && t <= to;
        }
    }

    /** Posts of the day in the programs: totalActivities, totalStudents (distinct children) and per program. */
    private static JsonObject activities(Store s, Range g) {
        Map<String, Integer> acts = new LinkedHashMap<>();
        Map<String, Set<String>> children = new LinkedHashMap<>();
        for (String p : g.programs) {
            acts.put(p, 0);
            children.put(p, new HashSet<>());
        }
        int total = 0;
        Set<String> all = new HashSet<>();
        for (JsonObject act : s.findBy(DailyReportEndpoints.ACTIVITIES, "schoolid", g.school)) {
            if (!g.within(Store.str(act, "createdOn")) || !act.has("studentdetails") || !act.get("studentdetails").isJsonArray()) continue;
            boolean counted = false;
            for (JsonElement e : act.getAsJsonArray("studentdetails")) {
                if (!e.isJsonObject()) continue;
                String p = Store.str(e.getAsJsonObject(), "programname");
                if (!acts.containsKey(p)) continue;
                acts.put(p, acts.get(p) + 1);
                JsonElement ids = e.getAsJsonObject().get("students");
                if (ids != null && ids.isJsonArray()) {
                    for (JsonElement id : ids.getAsJsonArray()) {
                        children.get(p).add(id.getAsString());
                        all.add(id.getAsString());
                    }
                }
                counted = true;
            }
            if (counted) total++;
        }
        JsonArray perProgram = new JsonArray();
        for (String p : g.programs) {
            JsonObject o = new JsonObject();
            o.addProperty("programname", p);
            o.addProperty("ActivitiesCount", acts.get(p));
            o.addProperty("totalStudents", children.get(p).size());
            perProgram.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("totalActivities", String.valueOf(total));
        d.addProperty("totalStudents", String.valueOf(all.size()));
        d.add("detailArray", perProgram);
        return d;
    }

    /** Parent-note entries of the day in the programs: fromSchool (staff replies), fromParent, and per program. */
    private static JsonObject notes(Store s, Range g) {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (String p : g.programs) counts.put(p, new int[2]);
        int fromSchool = 0, fromParent = 0;
        for (JsonObject n : s.findBy("parentNotes", "schoolid", g.school)) {
            int[] c = counts.get(Store.str(n, "programname"));
            if (c == null || !n.has("note") || !n.get("note").isJsonArray()) continue;
            for (JsonElement e : n.getAsJsonArray("note")) {
                if (!e.isJsonObject()) continue;
                JsonObject entry = e.getAsJsonObject();
                String time = Store.str(entry, "acknowledgedTime");
                if (!g.within(time.isEmpty() ? Store.str(n, "createdOn") : time)) continue;
                if ("Parent".equals(Store.str(entry, "role"))) {
                    c[1]++;
                    fromParent++;
                } else {
                    c[0]++;
                    fromSchool++;
                }
            }
        }
        JsonArray perProgram = new JsonArray();
        for (String p : g.programs) {
            JsonObject o = new JsonObject();
            o.addProperty("programname", p);
            o.addProperty("fromSchool", counts.get(p)[0]);
            o.addProperty("fromParent", counts.get(p)[1]);
            perProgram.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("fromSchool", String.valueOf(fromSchool));
        d.addProperty("fromParent", String.valueOf(fromParent));
        d.add("detailArray", perProgram);
        return d;
    }

    /** The active children of the programs: present (IN or OUT), absent, not marked, totalStds. */
    private static JsonObject children(Store s, Range g, boolean today) {
        int[] c = new int[3];
        int total = 0;
        for (JsonObject child : s.findBy("children", "schoolid", g.school)) {
            if (!Store.str(child, "childStatus").equals("Active") || !inPrograms(child, g.programs)) continue;
            total++;
            String status = today ? Store.str(child, "status") : lastStatus(s, "attendance", "studentid", child, g);
            c[slot(status)]++;
        }
        JsonObject d = counts(c);
        d.addProperty("totalStds", String.valueOf(total));
        return d;
    }

    /** The school's staff: present (IN or OUT), absent, not marked, totalStaff. */
    private static JsonObject staff(Store s, Range g, boolean today) {
        int[] c = new int[3];
        int total = 0;
        for (JsonObject staff : s.list("staff")) {
            if (StaffEndpoints.membership(staff, g.school) == null) continue;
            total++;
            String status = today ? Store.str(staff, "status") : lastStatus(s, "staffAttendance", "teacherid", staff, g);
            c[slot(status)]++;
        }
        JsonObject d = counts(c);
        d.addProperty("totalStaff", String.valueOf(total));
        return d;
    }

    private static boolean inPrograms(JsonObject child, List<String> programs) {
        JsonElement p = child.get("programs");
        if (p == null || !p.isJsonArray()) return false;
        for (JsonElement e : p.getAsJsonArray()) {
            if (e.isJsonObject() && programs.contains(Store.str(e.getAsJsonObject(), "programname"))) return true;
        }
        return false;
    }

    /** The status of the person's last attendance event in the range ("" when none). */
    private static String lastStatus(Store s, String coll, String who, JsonObject person, Range g) {
        String status = "";
        long last = -1;
        for (JsonObject e : s.findBy(coll, who, Store.str(person, "_id"))) {
            long at = number(Store.str(e, "createdOn"), -1);
            if (Store.str(e, "schoolid").equals(g.school) && g.within(Store.str(e, "createdOn")) && at >= last) {
                last = at;
                status = Store.str(e, "statuscode");
            }
        }
        return status;
    }

    /** 0 present, 1 absent, 2 not marked. */
    private static int slot(String status) {
        if (status.equals("IN") || status.equals("OUT")) return 0;
        return status.equals("ABSENT") ? 1 : 2;
    }

    private static JsonObject counts(int[] c) {
        JsonObject d = new JsonObject();
        d.addProperty("present", String.valueOf(c[0]));
        d.addProperty("absent", String.valueOf(c[1]));
        d.addProperty("notMarked", String.valueOf(c[2]));
        return d;
    }

    private static JsonObject without(JsonObject o, String member) {
        JsonObject copy = o.deepCopy();
        copy.remove(member);
        return copy;
    }

    private static long number(String v, long fallback) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
