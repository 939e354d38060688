// Backend replacement: the enquiries and labels endpoints of the stand-in for the app's REST backend, which can't be had
// (api.md: labels, labels/Specific_Enquiry, Add_label, StaffSpecific_Enquires, Enquiry_TimeLineUpdate,
// Enquiry_to_Enroll, and Add_Edit_Enquiry for the enquiry form).
// An enquiry is one document of the "enquiries" collection: the fields of the app's EnquiriesModel as the form sends
// them, "labels" (ids of the school's status labels), "enqNote" (the timeline, oldest first), "priority" ("1" =
// important), "followup" (epoch ms), "assignedTo" (staff _id) and "enrolled". Replies add "labelNames" and
// "assignToName", read from the labels and the staff.
// A school's status labels are one document of the "labels" collection: {schoolid, labels[{_id,name,colourCode,type}]},
// made with the "Default" labels on first read.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


public class EnquiryEndpoints implements Endpoints {
    static final String ENQUIRIES = "enquiries";
    static final String LABELS = "labels";
    private static final String[] DEFAULT_LABELS = {"Open", "Interested", "Not Interested"};
    // What the enquiry form may set; the rest (labels, timeline, priority, follow-up, assignee, enrolment) changes
    // through the timeline endpoints.
    private static final String[] FORM = {"parentname", "relation", "countryCode", "country", "country_name_code", "mobile",
        "secodaryContact", "secodaryCountryCode", "secodaryCountry", "secodarycountry_name_code", "email", "childname",
        "gender", "childDOB", "enquiriedPrograms", "academicYear", "channel", "city", "locality"};

    @Override
    public void register(Backend b) {
        // labels/{school}: {details:[{schoolid, labels[]}]}; labels/Specific_Enquiry/{school}/{id}: {details: enquiry}.
        b.on("GET", "labels", (r, s) -> {
            if ("Specific_Enquiry".equals(r.param(0))) {
                JsonObject enq = enquiry(s, r.param(1), r.param(2));
                if (enq == null) return Reply.fail(404, "Enquiry not found");
                return Reply.ok(out(s, enq));
            }
            JsonArray details = new JsonArray();
            details.add(labels(s, r.param(0)));
            return Reply.ok(details);
        });

        b.on("POST", "Add_label", (r, s) -> {
            String name = r.field("name");
            if (name == null || name.trim().isEmpty()) return Reply.fail(400, "Enter a status name");
            JsonArray list = labels(s, r.param(0)).getAsJsonArray("labels");
            for (JsonElement e : list) {
                if (Store.str(e.getAsJsonObject(), "name").equalsIgnoreCase(name.trim())) {
                    return Reply.fail(400, "This status is already added");
                }
            }
            list.add(label(name.trim(), r.field("colourCode"), r.field("type") == null ? "Custom" : r.field("type")));
            return Reply.done("Status added");
        });

        // accessLevel "2": every enquiry of the school; "1": those assigned to the staff member.
        b.on("GET", "StaffSpecific_Enquires", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject enq : s.findBy(ENQUIRIES, "schoolid", r.param(0))) {
                if ("2".equals(r.param(2)) || Store.str(enq, "assignedTo").equals(r.param(1))) out.add(out(s, enq));
            }
            return Reply.ok(out);
        });

        // Without _id: a new enquiry, with its first timeline note; with _id: the form's fields of that enquiry.
        b.on("POST", "Add_Edit_Enquiry", (r, s) -> {
            if (r.body == null) return Reply.fail(400, "Invalid request");
            String id = r.field("_id");
            if (id != null && !id.isEmpty()) {
                JsonObject enq = enquiry(s, r.field("schoolid"), id);
                if (enq == null) return Reply.fail(404, "Enquiry not found");
                copyForm(r.body, enq);
                enq.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
                return Reply.done("Enquiry updated");
            }
            if (isBlank(r.field("parentname")) || isBlank(r.field("mobile"))) {
                return Reply.fail(400, "Enquirer name and mobile number are required");
            }
            if (s.find("schools", r.field("schoolid")) == null) return Reply.fail(404, "School not found");
            JsonObject enq = new JsonObject();
            enq.addProperty("schoolid", r.field("schoolid"));
            copyForm(r.body, enq);
            String now = String.valueOf(System.currentTimeMillis());
            enq.addProperty("dateofenquiry", now);
            enq.addProperty("createdOn", now);
            enq.addProperty("updatedOn", now);
            enq.addProperty("priority", "0");
            enq.addProperty("followup", "");
            enq.addProperty("enrolled", false);
            enq.addProperty("assignedTo", Store.str(r.staff, "_id"));
            JsonArray ids = new JsonArray();
            JsonArray list = labels(s, r.field("schoolid")).getAsJsonArray("labels");
            if (list.size() > 0) ids.add(Store.str(list.get(0).getAsJsonObject(), "_id"));
            enq.add("labels", ids);
            enq.add("enqNote", new JsonArray());
            if (r.body.has("enqNote") && r.body.get("enqNote").isJsonObject()) {
                addNote(enq, r.body.getAsJsonObject("enqNote"), r.staff);
            }
            s.insert(ENQUIRIES, enq);
            return Reply.ok(out(s, enq));
        });

        // One timeline action: its note ("obj", or the "arrayobj" list) is added, and the action's field is set:
        // followup, priority, labels, or assignedTo.
        b.on("POST", "Enquiry_TimeLineUpdate", (r, s) -> {
            if (r.body == null) return Reply.fail(400, "Invalid request");
            JsonObject enq = enquiry(s, r.field("schoolid"), r.field("enquiryid"));
            if (enq == null) return Reply.fail(404, "Enquiry not found");
            if (r.body.has("followup")) enq.addProperty("followup", r.field("followup"));
            if (r.body.has("priority")) enq.addProperty("priority", r.field("priority"));
            if (r.body.has("labels") && r.body.get("labels").isJsonArray()) enq.add("labels", r.body.get("labels").deepCopy());
            if (r.body.has("assignedTo")) {
                if (s.find("staff", r.field("assignedTo")) == null) return Reply.fail(404, "Staff not found");
                enq.addProperty("assignedTo", r.field("assignedTo"));
            }
            if (r.body.has("obj") && r.body.get("obj").isJsonObject() && r.body.getAsJsonObject("obj").has("note")) {
                addNote(enq, r.body.getAsJsonObject("obj"), r.staff);
            }
            if (r.body.has("arrayobj") && r.body.get("arrayobj").isJsonArray()) {
                for (JsonElement e : r.body.getAsJsonArray("arrayobj")) {
                    if (e.isJsonObject()) addNote(enq, e.getAsJsonObject(), r.staff);
                }
            }
            enq.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            return Reply.done("Enquiry updated");
        });

        // After the child's profile is made from the enquiry: the enquiry is marked enrolled, once.
        b.on("POST", "Enquiry_to_Enroll", (r, s) -> {
            if (r.body == null) return Reply.fail(400, "Invalid request");
            JsonObject enq = enquiry(s, r.field("schoolid"), r.field("enquiryid"));
            if (enq == null) return Reply.fail(404, "Enquiry not found");
            if (enq.has("enrolled") && enq.get("enrolled").getAsBoolean()) {
                return Reply.fail(400, "This student is already admitted");
            }
            enq.addProperty("enrolled", true);
            if (r.body.has("enqNote") && r.body.get("enqNote").isJsonObject()) {
                addNote(enq, r.body.getAsJsonObject("enqNote"), r.staff);
            }
            return Reply.done("Enquiry enrolled");
        });
    }

    private static JsonObject enquiry(Store s, String schoolId, String id) {
        JsonObject enq = s.find(ENQUIRIES, id);
        return enq != null && Store.str(enq, "schoolid").equals(schoolId) ? enq : null;
    }

    /** The school's labels document, made with the default labels when the school has none yet. */
    private static JsonObject labels(Store s, String schoolId) {
        JsonObject doc = s.findOne(LABELS, "schoolid", schoolId);
        if (doc == null) {
            doc = new JsonObject();
            doc.addProperty("schoolid", schoolId);
            JsonArray list = new JsonArray();
            for (String name : DEFAULT_LABELS) list.add(label(name, "#ffe9f0", "Default"));
            doc.add("labels", list);
            s.insert(LABELS, doc);
        }
        return doc;
    }

    private static JsonObject label(String name, String colourCode, String type) {
        JsonObject l = new JsonObject();
        l.addProperty("_id", Store.newId());
        l.addProperty("name", name);
        l.addProperty("colourCode", colourCode == null ? "#ffe9f0" : colourCode);
        l.addProperty("type", type);
        return l;
    }

    private static void copyForm(JsonObject from, JsonObject to) {
        for (String f : FORM) {
            if (from.has(f)) to.add(f, from.get(f).deepCopy());
        }
    }

    private static void addNote(JsonObject enq, JsonObject note, JsonObject staff) {
        JsonObject n = new JsonObject();
        n.addProperty("_id", Store.newId());
        n.addProperty("action", Store.str(note, "action"));
        n.addProperty("note", Store.str(note, "note"));
        n.addProperty("time", Store.str(note, "time"));
        n.addProperty("staffName", Store.str(staff, "firstname"));
        if (!enq.has("enqNote") || !enq.get("enqNote").isJsonArray()) enq.add("enqNote", new JsonArray());
        enq.getAsJsonArray("enqNote").add(n);
    }

    /** The enquiry as the app reads it: with its labels' names and the assignee's name. */
    private static JsonObject out(Store s, JsonObject enq) {
        JsonObject o = enq.deepCopy();
        JsonArray names = new JsonArray();
        JsonArray all = labels(s, Store.str(enq, "schoolid")).getAsJsonArray("labels");
        if (enq.has("labels") && enq.get("labels").isJsonArray()) {
            for (JsonElement id : enq.getAsJsonArray("labels")) {
                for (JsonElement l : all) {
                    if (Store.str(l.getAsJsonObject(), "_id").equals(id.getAsString())) names.add(l.deepCopy());
                }
            }
        }
        o.add("labelNames", names);
        JsonObject staff = s.find("staff", Store.str(enq, "assignedTo"));
        o.addProperty("assignToName", staff == null ? ""
                : (Store.str(staff, "firstname") + " " + Store.str(staff, "lastname")).trim());
        return o;
    }

    private static boolean isBlank(String v) {
        return v == null || v.trim().isEmpty();
    }
}
