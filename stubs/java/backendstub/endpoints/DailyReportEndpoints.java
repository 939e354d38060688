// Backend replacement: the daily report endpoints of the stand-in for the app's REST backend, which can't be had
// (api.md Appendix B "Activity post payloads", the tag lists and the staff member's programs).
// A posted activity is one document of the "activities" collection: the payload as the outbox worker sends it
// (activityname, details, teacherid, schoolid, studentdetails[{programname,students[]}], the type's own fields,
// attachments[{type,path}], BACKGROUND_TASK_ID) plus teachername, createdOn and updatedOn (epoch-ms strings).
// A tag list is one document of the "tags" collection: {schoolid, tagName, tags[]}, one per school and list name
// (Food, Star, PlayNLearn, Observation, Diary, FeeTypes, ...).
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DailyReportEndpoints implements Endpoints {
    static final String ACTIVITIES = "activities";
    static final String TAGS = "tags";

    @Override
    public void register(Backend b) {
        // The programs the staff member teaches in the school: those of the membership's "programs" list and those
        // whose "staff" list holds the staff member, as program documents (programname, ...).
        b.on("GET", "Specific_Staff_Programs", (r, s) -> {
            Set<String> names = new LinkedHashSet<>();
            JsonObject staff = s.find("staff", r.param(1));
            if (staff != null) {
                for (JsonObject m : Store.memberships(staff)) {
                    if (!Store.str(m, "schoolid").equals(r.param(0)) || !m.has("programs")) continue;
                    for (JsonElement e : m.getAsJsonArray("programs")) {
                        if (e.isJsonPrimitive()) names.add(e.getAsString());
                    }
                }
            }
            for (JsonObject p : s.findBy("programs", "schoolid", r.param(0))) {
                if (p.has("staff") && p.get("staff").isJsonArray()) {
                    for (JsonElement e : p.getAsJsonArray("staff")) {
                        if (e.isJsonPrimitive() && e.getAsString().equals(r.param(1))) names.add(Store.str(p, "programname"));
                    }
                }
            }
            JsonArray out = new JsonArray();
            for (String name : names) {
                JsonObject program = programByName(s, r.param(0), name);
                if (program == null) {
                    program = new JsonObject();
                    program.addProperty("programname", name);
                } else {
                    // a copy with the program's id also under "programid" (AssessmentsSummaryParentFrag reads it)
                    program = program.deepCopy();
                    program.addProperty("programid", Store.str(program, "_id"));
                }
                out.add(program);
            }
            return Reply.ok(out);
        });

        // ---- tag lists ----

        // Get-or-create the school's list named tagName: details[{_id, tags[]}].
        b.on("POST", "Add_tags", (r, s) -> {
            if (s.find("schools", r.field("schoolid")) == null) return Reply.fail(400, "Unknown school");
            String name = r.field("tagName");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "Enter the tag name");
            JsonArray details = new JsonArray();
            details.add(tagList(s, r.field("schoolid"), name));
            return Reply.ok(details);
        });

        b.on("GET", "tags", (r, s) -> {
            if (s.find("schools", r.param(0)) == null) return Reply.fail(400, "Unknown school");
            JsonArray details = new JsonArray();
            details.add(tagList(s, r.param(0), r.param(1)));
            return Reply.ok(details);
        });

        // Replaces the list's tags with the ones sent (the app sends the whole list, the new tag first).
        b.on("PUT", "Edit_tags", (r, s) -> {
            JsonObject list = s.find(TAGS, r.param(1));
            if (list == null || !Store.str(list, "schoolid").equals(r.param(0))) return Reply.fail(400, "Tags not found");
            if (r.body == null || !r.body.has("tags") || !r.body.get("tags").isJsonArray()) {
                return Reply.fail(400, "Send the tags");
            }
            JsonArray tags = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonElement e : r.body.getAsJsonArray("tags")) {
                String t = e.isJsonPrimitive() ? e.getAsString().trim() : "";
                if (!t.isEmpty() && seen.add(t.toLowerCase())) tags.add(t);
            }
            JsonObject changes = new JsonObject();
            changes.add("tags", tags);
            changes.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            s.update(TAGS, list.get("_id").getAsString(), changes);
            return Reply.done("Tags updated");
        });

        // ---- activity posts (sent by the outbox worker) ----

        b.on("GET", "Child_Observation_Activity", DailyReportEndpoints::childObservations);

        b.on("POST", "Add_Activity", (r, s) -> {
            String problem = check(r.body, s);
            if (problem != null) return Reply.fail(400, problem);
            // A retried upload carries the same BACKGROUND_TASK_ID: it is stored once.
            String task = Store.str(r.body, "BACKGROUND_TASK_ID");
            if (!task.isEmpty()) {
                JsonObject sent = s.findOne(ACTIVITIES, "BACKGROUND_TASK_ID", task);
                if (sent != null) return Reply.ok(sent.deepCopy());
            }
            JsonObject act = r.body.deepCopy();
            act.remove("_id");
            String now = String.valueOf(System.currentTimeMillis());
            JsonObject teacher = s.find("staff", Store.str(act, "teacherid"));
            act.addProperty("teachername", teacher != null ? Store.str(teacher, "firstname") : Store.str(r.staff, "firstname"));
            act.addProperty("createdOn", now);
            act.addProperty("updatedOn", now);
            if (!act.has("attachments")) act.add("attachments", new JsonArray());
            return Reply.ok(s.insert(ACTIVITIES, act).deepCopy());
        });

        // The edited diary post: ObjectId names the stored activity; the fields sent replace the stored ones.
        b.on("PUT", "edit_activity", (r, s) -> {
            String problem = check(r.body, s);
            if (problem != null) return Reply.fail(400, problem);
            JsonObject act = s.find(ACTIVITIES, Store.str(r.body, "ObjectId"));
            if (act == null || !Store.str(act, "schoolid").equals(Store.str(r.body, "schoolid"))) {
                return Reply.fail(400, "Activity not found");
            }
            JsonObject changes = r.body.deepCopy();
            changes.remove("ObjectId");
            changes.remove("createdOn");
            changes.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            return Reply.ok(s.update(ACTIVITIES, act.get("_id").getAsString(), changes).deepCopy());
        });
    }

    /** The observations posted about the child in the school, newest first (the child's observation screen). */
    private static Reply childObservations(Request r, Store s) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject act : s.findBy(ACTIVITIES, "schoolid", r.param(0))) {
            if (!Store.str(act, "activityname").equals("Observation") || !act.has("studentdetails")) continue;
            boolean about = false;
            for (JsonElement p : act.getAsJsonArray("studentdetails")) {
                if (!p.isJsonObject() || !p.getAsJsonObject().has("students")) continue;
                for (JsonElement id : p.getAsJsonObject().getAsJsonArray("students")) {
                    about |= id.isJsonPrimitive() && id.getAsString().equals(r.param(1));
                }
            }
            if (about) found.add(act);
        }
        found.sort(Comparator.comparingLong((JsonObject a) -> Long.parseLong("0" + Store.str(a, "createdOn"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject act : found) out.add(act.deepCopy());
        return Reply.ok(out);
    }

    /** Why the post can't be stored: an unknown school, no activity name, or no (known) children; null if fine. */
    private static String check(JsonObject body, Store s) {
        if (body == null) return "Send the activity";
        String school = Store.str(body, "schoolid");
        if (s.find("schools", school) == null) return "Unknown school";
        if (Store.str(body, "activityname").isEmpty()) return "Send the activity name";
        if (!body.has("studentdetails") || !body.get("studentdetails").isJsonArray()) return "Select atleast one Child";
        int children = 0;
        for (JsonElement p : body.getAsJsonArray("studentdetails")) {
            if (!p.isJsonObject() || !p.getAsJsonObject().has("students")) continue;
            for (JsonElement id : p.getAsJsonObject().getAsJsonArray("students")) {
                JsonObject child = s.find("children", id.isJsonPrimitive() ? id.getAsString() : "");
                if (child == null || !Store.str(child, "schoolid").equals(school)) return "Child not found";
                children++;
            }
        }
        return children == 0 ? "Select atleast one Child" : null;
    }

    /** The school's tag list of this name, made (empty) when it is asked for the first time. */
    private static JsonObject tagList(Store s, String schoolId, String name) {
        for (JsonObject t : s.findBy(TAGS, "schoolid", schoolId)) {
            if (Store.str(t, "tagName").equals(name)) return t;
        }
        JsonObject t = new JsonObject();
        t.addProperty("schoolid", schoolId);
        t.addProperty("tagName", name);
        t.add("tags", new JsonArray());
        return s.insert(TAGS, t);
    }

    private static JsonObject programByName(Store s, String schoolId, String name) {
        for (JsonObject p : s.findBy("programs", "schoolid", schoolId)) {
            if (Store.str(p, "programname").equals(name)) return p;
        }
        return null;
    }
}
