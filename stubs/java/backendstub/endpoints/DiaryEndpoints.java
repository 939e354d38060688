// Backend replacement: the activities / daily diary / history / tag lists endpoints of the stand-in for the app's REST backend, which can't be had.
// Reads the "activities" the outbox posts (DailyReportEndpoints: Add_Activity / edit_activity) and the children's
// attendance marks ("attendance", kept by AttendanceEndpoints) as the school's activity log, a child's log and the
// recent diary posts; a post's details, its parents' comments and likes ("diaryResponse" of the post:
// [{_id, type "Comment"|"Like", status "0" shown / "1" hidden / "2" deleted, comment, commentUpdatedOn, parentName,
// parentRelation, childName, colorcode, replies[{_id, id, name, role, comment, replyingTo, status, replyUpdatedOn,
// childName, relation, colorcode}]}]) with the staff's replies, and deleting a post.
// A log entry has the app's HistoryModel shape; one attendance entry is the marks of one status sent at once.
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
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiaryEndpoints implements Endpoints {
    static final int PAGE_SIZE = 20;
    private static final String ACTIVITIES = DailyReportEndpoints.ACTIVITIES;

    @Override
    public void register(Backend b) {
        // ---- logs: {school}/.../{page}, newest first, PAGE_SIZE a page (a shorter page is the last) ----

        b.on("GET", "Default_History", (r, s) -> {
            if (!member(r, r.param(0))) return Reply.fail(400, "Unknown school");
            return Reply.ok(page(log(s, r.param(0)), r.param(1)));
        });

        // One activity's entries (the recent diary posts).
        b.on("GET", "History_Search_Pagination3.1", (r, s) -> {
            if (!member(r, r.param(0))) return Reply.fail(400, "Unknown school");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : log(s, r.param(0))) {
                if (Store.str(e, "activityname").equals(r.param(1))) found.add(e);
            }
            return Reply.ok(page(found, r.param(2)));
        });

        // The entries one child is in.
        b.on("GET", "Child_Activities_With_PaginationAndDate", (r, s) -> {
            if (!member(r, r.param(0))) return Reply.fail(400, "Unknown school");
            JsonObject child = s.find("children", r.param(1));
            if (child == null || !Store.str(child, "schoolid").equals(r.param(0))) return Reply.fail(404, "Child not found");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject e : log(s, r.param(0))) {
                for (JsonElement st : e.getAsJsonArray("studentDetails")) {
                    if (Store.str(st.getAsJsonObject(), "stdid").equals(r.param(1))) {
                        found.add(e);
                        break;
                    }
                }
            }
            return Reply.ok(page(found, r.param(2)));
        });

        // ---- one post ----

        // The post as stored, with its children (studentsInfo[{programname, students[{id, name, profilepic}]}]).
        b.on("GET", "History_Detail_Activity_Info", (r, s) -> {
            JsonObject act = s.find(ACTIVITIES, r.param(1));
            if (act == null || !Store.str(act, "schoolid").equals(r.param(0)) || !member(r, r.param(0))) {
                return Reply.fail(404, "Activity not found");
            }
            JsonObject out = act.deepCopy();
            JsonArray info = new JsonArray();
            for (JsonElement p : programs(act)) {
                JsonObject program = new JsonObject();
                program.addProperty("programname", Store.str(p.getAsJsonObject(), "programname"));
                JsonArray students = new JsonArray();
                for (JsonElement id : p.getAsJsonObject().getAsJsonArray("students")) {
                    JsonObject child = s.find("children", id.getAsString());
                    JsonObject st = new JsonObject();
                    st.addProperty("id", id.getAsString());
                    st.addProperty("name", Store.str(child, "firstname"));
                    st.addProperty("profilepic", Store.str(child, "profilepic"));
                    students.add(st);
                }
                program.add("students", students);
                info.add(program);
            }
            out.add("studentsInfo", info);
            if (!out.has("diaryResponse")) out.add("diaryResponse", new JsonArray());
            return Reply.ok(out);
        });

        b.on("PUT", "delete_activity", (r, s) -> {
            JsonObject act = s.find(ACTIVITIES, r.field("id"));
            if (act == null || !Store.str(act, "schoolid").equals(r.field("schoolid")) || !member(r, r.field("schoolid"))) {
                return Reply.fail(404, "Activity not found");
            }
            s.delete(ACTIVITIES, r.field("id"));
            return Reply.done("Activity deleted");
        });

        // A staff reply to a parent's comment (replyId "") or an edit of the staff's own reply (replyId set).
        b.on("PUT", "Add_Edit_CommentReply", (r, s) -> {
            JsonObject act = post(r, s);
            JsonObject comment = byId(act == null ? null : act.getAsJsonArray("diaryResponse"), r.field("commentId"));
            if (comment == null) return Reply.fail(404, "Comment not found");
            String text = r.field("comment");
            if (text == null || text.trim().isEmpty()) return Reply.fail(400, "Enter the comment");
            String now = String.valueOf(System.currentTimeMillis());
            if (!comment.has("replies")) comment.add("replies", new JsonArray());
            String replyId = r.field("replyId");
            if (replyId == null || replyId.isEmpty()) {
                JsonObject reply = new JsonObject();
                reply.addProperty("_id", Store.newId());
                for (String f : new String[]{"id", "name", "role", "replyingTo", "childName", "relation", "colorcode"}) {
                    if (r.field(f) != null) reply.addProperty(f, r.field(f));
                }
                reply.addProperty("comment", text.trim());
                reply.addProperty("status", "0");
                reply.addProperty("replyUpdatedOn", now);
                comment.getAsJsonArray("replies").add(reply);
            } else {
                JsonObject reply = byId(comment.getAsJsonArray("replies"), replyId);
                if (reply == null || !Store.str(reply, "id").equals(Store.str(r.staff, "_id"))) return Reply.fail(404, "Reply not found");
                reply.addProperty("comment", text.trim());
                reply.addProperty("replyUpdatedOn", now);
            }
            return Reply.ok(activityData(act));
        });

        // Shows (0), hides (1) or deletes (2) a parent's comment (replyId "") or one reply to it.
        b.on("PUT", "Update_ReactionStatus", (r, s) -> {
            JsonObject act = post(r, s);
            JsonObject comment = byId(act == null ? null : act.getAsJsonArray("diaryResponse"), r.field("commentId"));
            if (comment == null) return Reply.fail(404, "Comment not found");
            String status = r.field("status");
            if (!"0".equals(status) && !"1".equals(status) && !"2".equals(status)) return Reply.fail(400, "Unknown status");
            String replyId = r.field("replyId");
            JsonObject target = replyId == null || replyId.isEmpty() ? comment : byId(comment.getAsJsonArray("replies"), replyId);
            if (target == null) return Reply.fail(404, "Reply not found");
            target.addProperty("status", status);
            return Reply.ok(activityData(act));
        });

        // ---- attendance marks ----

        // The children marked in one entry of the log (its createdOn): details[{studentid, programname}].
        b.on("GET", "History_Checkinout_Details", (r, s) -> {
            if (!member(r, r.param(0))) return Reply.fail(400, "Unknown school");
            JsonArray out = new JsonArray();
            for (JsonObject e : s.findBy("attendance", "createdOn", r.param(1))) {
                if (!Store.str(e, "schoolid").equals(r.param(0))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("studentid", Store.str(e, "studentid"));
                o.addProperty("programname", program(s, e));
                out.add(o);
            }
            return Reply.ok(out);
        });
    }

    private static boolean member(Request r, String schoolId) {
        return StaffEndpoints.membership(r.staff, schoolId) != null;
    }

    /** The post named by ObjectId in the school sent, with a diaryResponse list; null when unknown. */
    private static JsonObject post(Request r, Store s) {
        JsonObject act = s.find(ACTIVITIES, r.field("ObjectId"));
        if (act == null || !Store.str(act, "schoolid").equals(r.field("schoolid")) || !member(r, r.field("schoolid"))) return null;
        if (!act.has("diaryResponse")) act.add("diaryResponse", new JsonArray());
        return act;
    }

    private static JsonObject byId(JsonArray list, String id) {
        if (list == null || id == null) return null;
        for (JsonElement e : list) {
            if (e.isJsonObject() && Store.str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The post as the app's ActivityData: _id, title, msg, teachername, time, diaryAction, attachments, diaryResponse. */
    private static JsonObject activityData(JsonObject act) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Store.str(act, "_id"));
        o.addProperty("title", Store.str(act, "activityname"));
        o.addProperty("msg", act.has("details") ? Store.str(act, "details") : Store.str(act, "comments"));
        o.addProperty("teachername", Store.str(act, "teachername"));
        o.addProperty("time", Store.str(act, "createdOn"));
        if (act.has("diaryAction")) o.add("diaryAction", act.get("diaryAction").deepCopy());
        o.add("attachments", act.has("attachments") ? act.get("attachments").deepCopy() : new JsonArray());
        o.add("diaryResponse", act.get("diaryResponse").deepCopy());
        return o;
    }

    /** The school's posts and attendance marks as log entries, newest first. */
    private static List<JsonObject> log(Store s, String schoolId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject act : s.findBy(ACTIVITIES, "schoolid", schoolId)) {
            JsonObject e = new JsonObject();
            e.addProperty("_id", Store.str(act, "_id"));
            e.addProperty("activityname", Store.str(act, "activityname"));
            e.addProperty("createdOn", Store.str(act, "createdOn"));
            e.addProperty("teachername", Store.str(act, "teachername"));
            String eventtime = Store.str(act, "eventtime");
            e.addProperty("eventtime", eventtime.isEmpty() ? Store.str(act, "createdOn") : eventtime);
            copy(act, "typeofcommunication", e, "typeOfCommunication");
            copy(act, "fromtime", e, "start");
            copy(act, "totime", e, "stop");
            for (String f : new String[]{"itemType", "quantity", "playactivities", "diaperstate", "diapertype", "startype", "healthtype"}) {
                copy(act, f, e, f);
            }
            int attachments = act.has("attachments") && act.get("attachments").isJsonArray() ? act.getAsJsonArray("attachments").size() : 0;
            e.addProperty("count", String.valueOf(attachments));
            JsonArray students = new JsonArray();
            JsonArray programs = programs(act);
            for (JsonElement p : programs) {
                for (JsonElement id : p.getAsJsonObject().getAsJsonArray("students")) {
                    students.add(student(s, id.getAsString(), Store.str(p.getAsJsonObject(), "programname")));
                }
            }
            students(e, students, programs.size());
            out.add(e);
        }
        // the marks of one status sent at once (one createdOn) make one entry
        Map<String, List<JsonObject>> marks = new LinkedHashMap<>();
        for (JsonObject m : s.findBy("attendance", "schoolid", schoolId)) {
            marks.computeIfAbsent(Store.str(m, "createdOn") + "|" + Store.str(m, "statuscode"), k -> new ArrayList<>()).add(m);
        }
        for (List<JsonObject> group : marks.values()) {
            JsonObject first = group.get(0);
            JsonObject e = new JsonObject();
            e.addProperty("_id", Store.str(first, "_id"));
            e.addProperty("activityname", Store.str(first, "statuscode"));
            e.addProperty("createdOn", Store.str(first, "createdOn"));
            e.addProperty("eventtime", Store.str(first, "eventtime"));
            String by = Store.str(first, "attendanceBy").isEmpty() ? Store.str(first, "teacherid") : Store.str(first, "attendanceBy");
            e.addProperty("teachername", Store.str(s.find("staff", by), "firstname"));
            JsonArray students = new JsonArray();
            List<String> programs = new ArrayList<>();
            for (JsonObject m : group) {
                String program = program(s, m);
                if (!programs.contains(program)) programs.add(program);
                students.add(student(s, Store.str(m, "studentid"), program));
            }
            students(e, students, programs.size());
            out.add(e);
        }
        out.sort(Comparator.comparingLong((JsonObject e) -> Long.parseLong("0" + Store.str(e, "createdOn"))).reversed());
        return out;
    }

    private static void copy(JsonObject from, String field, JsonObject to, String as) {
        if (from.has(field) && from.get(field).isJsonPrimitive()) to.addProperty(as, from.get(field).getAsString());
    }

    private static JsonArray programs(JsonObject act) {
        JsonArray out = new JsonArray();
        if (act.has("studentdetails") && act.get("studentdetails").isJsonArray()) {
            for (JsonElement p : act.getAsJsonArray("studentdetails")) {
                if (p.isJsonObject() && p.getAsJsonObject().has("students")) out.add(p);
            }
        }
        return out;
    }

    private static JsonObject student(Store s, String id, String program) {
        JsonObject child = s.find("children", id);
        JsonObject o = new JsonObject();
        o.addProperty("stdid", id);
        o.addProperty("name", Store.str(child, "firstname"));
        o.addProperty("profilepic", Store.str(child, "profilepic"));
        o.addProperty("program", program);
        return o;
    }

    private static void students(JsonObject entry, JsonArray students, int programs) {
        entry.add("studentDetails", students);
        entry.addProperty("totalStudents", String.valueOf(students.size()));
        entry.addProperty("totalPrograms", String.valueOf(programs));
    }

    /** The program a mark was made in, else the child's first program. */
    private static String program(Store s, JsonObject mark) {
        if (!Store.str(mark, "programname").isEmpty()) return Store.str(mark, "programname");
        JsonObject child = s.find("children", Store.str(mark, "studentid"));
        if (child != null && child.has("programs") && child.getAsJsonArray("programs").size() > 0) {
            return Store.str(child.getAsJsonArray("programs").get(0).getAsJsonObject(), "programname");
        }
        return "";
    }

    /** Page p (1, 2, ...) of the entries. */
    private static JsonArray page(List<JsonObject> entries, String p) {
        int n;
        try {
            n = Math.max(1, Integer.parseInt(p));
        } catch (RuntimeException e) {
            n = 1;
        }
        JsonArray out = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(entries.size(), n * PAGE_SIZE); i++) out.add(entries.get(i));
        return out;
    }
}
