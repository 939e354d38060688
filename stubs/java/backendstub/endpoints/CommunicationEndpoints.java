// Backend replacement: the notice board, calendar, parent notes, staff communication and notification history
// endpoints of the stand-in for the app's REST backend, which can't be had (api.md "Notice", "Parent note",
// "Staff communication", "Staff notification"; the event endpoints are the Constants ones the calendar screens use).
// Collections: notices, events, parentNotes, staffConversations, staffNotifications.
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
import java.util.List;

public class CommunicationEndpoints implements Endpoints {
    /** Parent notes are listed a page at a time (All_ParentNotes/{school}/{program}/{page}, pages from 1). */
    static final int NOTES_PAGE = 10;

    private static final String[] NOTICE_FIELDS = {"title", "details", "schoolid", "priority", "status"};
    private static final String[] EVENT_FIELDS = {"eventType", "eventTitle", "eventLocation", "starts", "ends",
        "eventDetails", "schoolid"};

    @Override
    public void register(Backend b) {
        notices(b);
        events(b);
        parentNotes(b);
        staffConversations(b);
        notifications(b);
    }

    // ---- notice board ----

    private void notices(Backend b) {
        b.on("GET", "get_School_Notice_Board", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : s.findBy("notices", "schoolid", r.param(0))) {
                if (contains(n.get("programs"), r.param(1))) out.add(n.deepCopy());
            }
            return Reply.ok(out);
        });

        b.on("POST", "New_Notice", (r, s) -> {
            if (isBlank(r.field("title")) || isBlank(r.field("details"))) {
                return Reply.fail(400, "Enter the notice title and details");
            }
            JsonObject n = new JsonObject();
            copy(r.body, n, NOTICE_FIELDS);
            n.add("programs", array(r.body.get("programs")));
            n.add("attachments", attachments(r.body.get("attachments")));
            n.add("updated", updated(r.body.get("updated"), r));
            n.addProperty("teachername", Store.str(r.staff, "firstname"));
            n.addProperty("createdOn", now());
            s.insert("notices", n);
            return Reply.done("Notice added");
        });

        b.on("PUT", "Edit_School_Notice_Board", (r, s) -> {
            JsonObject n = s.find("notices", r.param(1));
            if (n == null || !Store.str(n, "schoolid").equals(r.param(0))) return Reply.fail(400, "Notice not found");
            copy(r.body, n, NOTICE_FIELDS);
            if (r.body.has("programs")) n.add("programs", array(r.body.get("programs")));
            if (r.body.has("attachments")) n.add("attachments", attachments(r.body.get("attachments")));
            JsonArray history = n.has("updated") ? n.getAsJsonArray("updated") : new JsonArray();
            history.addAll(updated(r.body.get("updated"), r));
            n.add("updated", history);
            return Reply.done("Notice updated");
        });

        b.on("PUT", "Delete_notice", (r, s) -> {
            JsonObject n = s.find("notices", r.param(2));
            if (n == null || !Store.str(n, "schoolid").equals(r.param(0))) return Reply.fail(400, "Notice not found");
            s.delete("notices", r.param(2));
            return Reply.done("Notice deleted");
        });
    }

    // ---- calendar ----

    private void events(Backend b) {
        b.on("GET", "school_calender", (r, s) -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject e : s.findBy("events", "schoolid", r.param(0))) {
                if (r.param(1) == null || contains(e.get("programs"), r.param(1))) list.add(e.deepCopy());
            }
            list.sort(Comparator.comparingLong(e -> number(Store.str(e, "starts"))));
            JsonArray out = new JsonArray();
            list.forEach(out::add);
            return Reply.ok(out);
        });

        b.on("POST", "Add_Event", (r, s) -> {
            String error = checkEvent(r.body);
            if (error != null) return Reply.fail(400, error);
            JsonObject e = new JsonObject();
            fillEvent(r, e);
            e.add("updated", updated(r.body.get("updated"), r));
            e.addProperty("createdOn", now());
            s.insert("events", e);
            return Reply.ok(e.deepCopy());
        });

        b.on("PUT", "Edit_Event", (r, s) -> {
            JsonObject e = s.find("events", r.param(0));
            if (e == null) return Reply.fail(400, "Event not found");
            String error = checkEvent(r.body);
            if (error != null) return Reply.fail(400, error);
            fillEvent(r, e);
            JsonArray history = e.has("updated") ? e.getAsJsonArray("updated") : new JsonArray();
            history.addAll(updated(r.body.get("updated"), r));
            e.add("updated", history);
            return Reply.ok(e.deepCopy());
        });

        b.on("PUT", "Delete_Event", (r, s) -> {
            if (!s.delete("events", r.param(0))) return Reply.fail(400, "Event not found");
            return Reply.done("Event deleted");
        });
    }

    private static String checkEvent(JsonObject body) {
        if (body == null || isBlank(Store.str(body, "eventTitle"))) return "Enter the title";
        if (number(Store.str(body, "ends")) < number(Store.str(body, "starts"))) return "The end is before the start";
        return null;
    }

    private static void fillEvent(Request r, JsonObject e) {
        copy(r.body, e, EVENT_FIELDS);
        e.addProperty("notifyme", bool(r.body.get("notifyme")));
        e.addProperty("allDay", bool(r.body.get("allDay")));
        e.addProperty("staff", false);
        e.add("programs", array(r.body.get("programs")));
        e.add("attachments", attachments(r.body.get("attachments")));
    }

    // ---- parent notes ----

    private void parentNotes(Backend b) {
        b.on("POST", "Parent_Note_Count", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonElement p : array(r.body == null ? null : r.body.get("programs"))) {
                int count = 0;
                for (JsonObject n : notesOf(s, r.field("schoolid"), p.getAsString())) {
                    if (unacknowledged(n)) count++;
                }
                JsonObject o = new JsonObject();
                o.addProperty("programname", p.getAsString());
                o.addProperty("programCount", String.valueOf(count));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "All_ParentNotes", (r, s) -> {
            List<JsonObject> list = notesOf(s, r.param(0), r.param(1));
            list.sort(Comparator.comparingLong((JsonObject n) -> lastTime(n)).reversed());
            int page = Math.max(1, (int) number(r.param(2)));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * NOTES_PAGE; i < Math.min(list.size(), page * NOTES_PAGE); i++) {
                out.add(list.get(i).deepCopy());
            }
            return Reply.ok(out);
        });

        b.on("GET", "SpecificParentNote", (r, s) -> {
            JsonObject n = s.find("parentNotes", r.param(1));
            if (n == null || !Store.str(n, "schoolid").equals(r.param(0))) return Reply.fail(400, "Note not found");
            JsonArray out = new JsonArray();
            out.add(n.deepCopy());
            return Reply.ok(out);
        });

        b.on("PUT", "Parentnotes_Edit_Status", (r, s) -> {
            JsonObject n = s.find("parentNotes", r.param(1));
            if (n == null || !Store.str(n, "studentid").equals(r.param(0))) return Reply.fail(400, "Note not found");
            JsonArray notes = array(r.body == null ? null : r.body.get("note"));
            for (JsonElement e : notes) {
                JsonObject entry = e.getAsJsonObject();
                if (isBlank(Store.str(entry, "_id"))) entry.addProperty("_id", Store.newId());
                if (!entry.has("statuscode")) entry.addProperty("statuscode", true);
                if (entry.has("acknowledgedTime")) entry.addProperty("acknowledgedTime", Store.str(entry, "acknowledgedTime"));
                if (isBlank(Store.str(entry, "name")) && "Staff".equals(Store.str(entry, "role"))) {
                    entry.addProperty("name", Store.str(r.staff, "firstname"));
                }
                entry.add("attachment", attachments(entry.get("attachment")));
            }
            n.add("note", notes);
            return Reply.done("Note updated");
        });

        b.on("PUT", "deleteReply", (r, s) -> {
            JsonObject n = s.find("parentNotes", r.field("_id"));
            if (n == null || !Store.str(n, "schoolid").equals(r.field("schoolid"))) return Reply.fail(400, "Note not found");
            JsonArray notes = array(n.get("note"));
            for (int i = 0; i < notes.size(); i++) {
                JsonObject entry = notes.get(i).getAsJsonObject();
                if (Store.str(entry, "_id").equals(r.field("noteid"))) {
                    if (!"Staff".equals(Store.str(entry, "role"))) return Reply.fail(400, "Only a staff reply can be deleted");
                    notes.remove(i);
                    n.add("note", notes);
                    return Reply.done("Reply deleted");
                }
            }
            return Reply.fail(400, "Reply not found");
        });
    }

    /** The school's notes of the program; "untagged" holds the notes of no program. */
    private static List<JsonObject> notesOf(Store s, String schoolId, String program) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : s.findBy("parentNotes", "schoolid", schoolId)) {
            String p = Store.str(n, "programname");
            if (p.equals(program) || ("untagged".equals(program) && p.isEmpty())) out.add(n);
        }
        return out;
    }

    private static boolean unacknowledged(JsonObject note) {
        for (JsonElement e : array(note.get("note"))) {
            JsonObject entry = e.getAsJsonObject();
            if ("Parent".equals(Store.str(entry, "role")) && !bool(entry.get("statuscode"))) return true;
        }
        return false;
    }

    private static long lastTime(JsonObject note) {
        long t = 0;
        for (JsonElement e : array(note.get("note"))) {
            t = Math.max(t, number(Store.str(e.getAsJsonObject(), "acknowledgedTime")));
        }
        return t;
    }

    // ---- staff communication ----

    private void staffConversations(Backend b) {
        b.on("GET", "Get_SCActivity", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.findBy("staffConversations", "schoolid", r.param(0))) {
                if (isMember(c, r.param(1))) out.add(c.deepCopy());
            }
            return Reply.ok(out);
        });

        b.on("GET", "Get_Specific_SCActivity", (r, s) -> {
            JsonObject c = s.find("staffConversations", r.param(0));
            if (c == null) return Reply.fail(400, "This conversation was deleted");
            JsonArray out = new JsonArray();
            out.add(c.deepCopy());
            return Reply.ok(out);
        });

        b.on("POST", "Add_SCActivity", (r, s) -> {
            if (isBlank(r.field("mainMessage"))) return Reply.fail(400, "Enter message");
            JsonArray staff = staffRefs(s, r.body.get("staff"));
            if (staff.size() == 0) return Reply.fail(400, "Select atleast one staff");
            JsonObject c = new JsonObject();
            copy(r.body, c, new String[] {"typeofcommunication", "teacherid", "teachername", "schoolid", "Action",
                "mainMessage"});
            c.add("staff", staff);
            c.add("attachments", attachments(r.body.get("attachments")));
            c.add("Response", new JsonArray());
            c.addProperty("status", "0");
            c.addProperty("createdOn", now());
            c.addProperty("messageUpdatedBy", "");
            c.addProperty("messageUpdatedOn", "");
            s.insert("staffConversations", c);
            return Reply.ok(c.deepCopy());
        });

        b.on("PUT", "Edit_SCActivity", (r, s) -> {
            JsonObject c = s.find("staffConversations", r.field("_id"));
            if (c == null) return Reply.fail(400, "This conversation was deleted");
            JsonArray staff = staffRefs(s, r.body.get("staff"));
            if (staff.size() == 0) return Reply.fail(400, "Select atleast one staff");
            c.add("staff", staff);
            if (!Store.str(c, "mainMessage").equals(r.field("mainMessage"))) {
                c.addProperty("messageUpdatedBy", Store.str(r.staff, "firstname"));
                c.addProperty("messageUpdatedOn", now());
            }
            copy(r.body, c, new String[] {"typeofcommunication", "Action", "mainMessage"});
            c.add("attachments", attachments(r.body.get("attachments")));
            return Reply.ok(c.deepCopy());
        });

        b.on("PUT", "delete_SCactivity", (r, s) -> {
            if (!s.delete("staffConversations", r.field("_id"))) return Reply.fail(400, "This conversation was deleted");
            return Reply.done("Conversation deleted");
        });

        b.on("POST", "Add_Edit_SCActivity_Comment", (r, s) -> {
            JsonObject c = s.find("staffConversations", r.field("ObjectId"));
            if (c == null) return Reply.fail(400, "This conversation was deleted");
            JsonArray responses = stored(c, "Response");
            String commentId = r.field("commentId");
            if (isBlank(commentId)) {
                if ("Comment".equals(r.field("type")) && isBlank(r.field("comment"))) return Reply.fail(400, "Enter comment");
                JsonObject o = new JsonObject();
                o.addProperty("_id", Store.newId());
                o.addProperty("staffId", r.field("staffId"));
                o.addProperty("staffName", r.field("teachername"));
                o.addProperty("type", r.field("type"));
                o.addProperty("comment", r.field("comment") == null ? "" : r.field("comment"));
                o.addProperty("status", "0");
                o.addProperty("commentUpdatedOn", now());
                o.add("commentAttachments", attachments(r.body.get("commentAttachments")));
                o.add("replies", new JsonArray());
                responses.add(o);
            } else {
                JsonObject o = byId(responses, commentId);
                if (o == null) return Reply.fail(400, "Comment not found");
                o.addProperty("comment", r.field("comment"));
                o.addProperty("commentUpdatedOn", now());
                o.add("commentAttachments", attachments(r.body.get("commentAttachments")));
            }
            return Reply.ok(c.deepCopy());
        });

        b.on("PUT", "Add_Edit_Reply", (r, s) -> {
            JsonObject c = s.find("staffConversations", r.field("ObjectId"));
            if (c == null) return Reply.fail(400, "This conversation was deleted");
            JsonObject comment = byId(stored(c, "Response"), r.field("commentId"));
            if (comment == null) return Reply.fail(400, "Comment not found");
            if (isBlank(r.field("comment"))) return Reply.fail(400, "Enter reply");
            JsonArray replies = stored(comment, "replies");
            String replyId = r.field("replyId");
            JsonObject o;
            if (isBlank(replyId)) {
                o = new JsonObject();
                o.addProperty("_id", Store.newId());
                o.addProperty("id", r.field("id"));
                o.addProperty("name", r.field("name"));
                o.addProperty("commentid", r.field("commentId"));
                o.addProperty("replyingTo", r.field("replyingTo") == null ? "" : r.field("replyingTo"));
                o.addProperty("status", "0");
                o.addProperty("repliedOn", now());
                replies.add(o);
            } else {
                o = byId(replies, replyId);
                if (o == null) return Reply.fail(400, "Reply not found");
            }
            o.addProperty("comment", r.field("comment"));
            o.addProperty("replyUpdatedOn", now());
            o.add("ReplyAttachments", attachments(r.body.get("ReplyAttachments")));
            return Reply.ok(c.deepCopy());
        });

        b.on("PUT", "Hide_Delete_Status", (r, s) -> {
            JsonObject c = s.find("staffConversations", r.field("ObjectId"));
            if (c == null) return Reply.fail(400, "This conversation was deleted");
            JsonObject comment = byId(stored(c, "Response"), r.field("commentId"));
            if (comment == null) return Reply.fail(400, "Comment not found");
            JsonObject target = isBlank(r.field("replyId")) ? comment : byId(stored(comment, "replies"), r.field("replyId"));
            if (target == null) return Reply.fail(400, "Reply not found");
            target.addProperty("status", r.field("status"));
            return Reply.ok(c.deepCopy());
        });
    }

    private static boolean isMember(JsonObject conversation, String staffId) {
        if (Store.str(conversation, "teacherid").equals(staffId)) return true;
        for (JsonElement e : array(conversation.get("staff"))) {
            if (Store.str(e.getAsJsonObject(), "_id").equals(staffId)) return true;
        }
        return false;
    }

    /** The staff ids given, as the {_id, firstname, profilepic} entries the app reads. */
    private static JsonArray staffRefs(Store s, JsonElement ids) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(ids)) {
            JsonObject staff = s.find("staff", e.getAsString());
            if (staff == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("_id", Store.str(staff, "_id"));
            o.addProperty("firstname", Store.str(staff, "firstname"));
            o.addProperty("profilepic", Store.str(staff, "profilepic"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && Store.str(e.getAsJsonObject(), "_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- notification history ----

    private void notifications(Backend b) {
        b.on("POST", "Staff_Notifications", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : mine(s, r)) {
                if (!"2".equals(Store.str(n, "notificationAction"))) out.add(n.deepCopy());
            }
            return Reply.ok(out);
        });

        b.on("PUT", "Updating_Staff_Notifications", (r, s) -> {
            String action = r.field("notificationAction");
            if (!"0".equals(action) && !"1".equals(action) && !"2".equals(action)) return Reply.fail(400, "Unknown action");
            List<String> ids = new ArrayList<>();
            for (JsonElement e : array(r.body.get("notificationIds"))) ids.add(e.getAsString());
            int n = 0;
            for (JsonObject o : mine(s, r)) {
                if (ids.contains(Store.str(o, "_id"))) {
                    o.addProperty("notificationAction", action);
                    n++;
                }
            }
            if (n == 0) return Reply.fail(400, "Notification not found");
            return Reply.done(action.equals("2") ? "Notification deleted"
                    : action.equals("1") ? "Marked as read" : "Marked as unread");
        });
    }

    /** The notifications of the user (mobile, countryCode) in the school, from the body. */
    private static List<JsonObject> mine(Store s, Request r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : s.findBy("staffNotifications", "schoolid", r.field("schoolid"))) {
            if (Store.str(n, "mobile").equals(r.field("mobile"))
                    && Store.str(n, "countryCode").equals(r.field("countryCode"))) {
                out.add(n);
            }
        }
        return out;
    }

    // ---- helpers ----

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean isBlank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        if (from == null) return;
        for (String f : fields) {
            if (from.has(f) && !from.get(f).isJsonNull()) to.addProperty(f, Store.str(from, f));
        }
    }

    private static boolean contains(JsonElement list, String value) {
        for (JsonElement e : array(list)) {
            if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** Attachments as {_id, type, path}, each with an id. */
    private static JsonArray attachments(JsonElement list) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(list)) {
            if (!e.isJsonObject()) continue;
            JsonObject a = new JsonObject();
            String id = Store.str(e.getAsJsonObject(), "_id");
            a.addProperty("_id", id.isEmpty() ? Store.newId() : id);
            a.addProperty("type", Store.str(e.getAsJsonObject(), "type"));
            a.addProperty("path", Store.str(e.getAsJsonObject(), "path"));
            out.add(a);
        }
        return out;
    }

    /** The posted updated[] entries as {_id, updatedBy, updatedTime} strings; one for the caller if none. */
    private static JsonArray updated(JsonElement list, Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array(list)) {
            if (!e.isJsonObject()) continue;
            JsonObject u = new JsonObject();
            u.addProperty("_id", Store.newId());
            u.addProperty("updatedBy", Store.str(e.getAsJsonObject(), "updatedBy"));
            u.addProperty("updatedTime", Store.str(e.getAsJsonObject(), "updatedTime"));
            out.add(u);
        }
        if (out.size() == 0) {
            JsonObject u = new JsonObject();
            u.addProperty("_id", Store.newId());
            u.addProperty("updatedBy", Store.str(r.staff, "_id"));
            u.addProperty("updatedTime", now());
            out.add(u);
        }
        return out;
    }

    /** The stored array member of o (made empty when missing), to change in place. */
    private static JsonArray stored(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonArray()) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    private static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private static boolean bool(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String v = e.getAsString();
        return v.equals("true") || v.equals("1");
    }

    private static long number(String v) {
        try {
            return (long) Double.parseDouble(v);
        } catch (NumberFormatException | NullPointerException x) {
            return 0;
        }
    }
}
