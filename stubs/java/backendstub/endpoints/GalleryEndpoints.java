// Backend replacement: the gallery (albums, photos), CCTV and assessment endpoints of the stand-in for the app's REST
// backend, which can't be had (api.md "Album / photo", "Assessment and assessment template").
// Collections:
//   "albums":              schoolid, FolderTitle, FolderPic, EventDate, programs[] (program names), NotifyRecipients,
//                          createdByName, createdByID, createdSrc, details, createdOn, updatedTime (epoch-ms strings),
//                          attachments[{_id, URLs[{_id, type, size ("Medium" | "Small"), path}], uploadedTime,
//                          uploadedByName, uploadedByID, uploadedSrc, BACKGROUND_TASK_ID}]
//   "cctvLinks":           schoolid, programname, CCTVLinks[{ccAccess ("1" = shown), label, cclink}] (set on the web app)
//   "assessmentTemplates": schoolid, AssessmentName, subjects[...], createdOn, updated[] (made on the web app)
//   "assessments":         the posted assessment (students[] child ids, programid, Assessmentid, AssessmentName,
//                          subjects[], additionalNotes, notifyParents, updated[{updatedBy, updatedTime}]) plus
//                          createdOn and updatedOn (epoch-ms strings)
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GalleryEndpoints implements Endpoints {
    static final String ALBUMS = "albums";
    static final String CCTV = "cctvLinks";
    static final String TEMPLATES = "assessmentTemplates";
    static final String ASSESSMENTS = "assessments";

    @Override
    public void register(Backend b) {
        // ---- albums ----

        b.on("GET", "get_Albums", (r, s) -> {
            if (s.find("schools", r.param(0)) == null) return Reply.fail(400, "Unknown school");
            JsonArray out = new JsonArray();
            for (JsonObject a : s.findBy(ALBUMS, "schoolid", r.param(0))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"_id", "FolderTitle", "FolderPic", "EventDate", "createdOn", "createdByName", "updatedTime"}) {
                    o.addProperty(f, Store.str(a, f));
                }
                o.addProperty("attachmentsCount", array(a, "attachments").size());
                o.addProperty("programsCount", array(a, "programs").size());
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("POST", "Add_Album", (r, s) -> {
            if (r.body == null || s.find("schools", r.field("schoolid")) == null) return Reply.fail(400, "Unknown school");
            String title = r.field("FolderTitle");
            if (title == null || title.trim().isEmpty()) return Reply.fail(400, "Enter the album name");
            JsonObject album = r.body.deepCopy();
            album.remove("_id");
            album.addProperty("FolderTitle", title.trim());
            String now = now();
            album.addProperty("createdOn", now);
            album.addProperty("updatedTime", now);
            if (!album.has("programs")) album.add("programs", new JsonArray());
            album.add("attachments", new JsonArray());
            s.insert(ALBUMS, album);
            return Reply.done("Album created successfully");
        });

        b.on("GET", "get_specific_Album", (r, s) -> {
            JsonObject album = s.find(ALBUMS, r.param(0));
            if (album == null) return Reply.fail(404, "Album not found");
            return Reply.ok(album.deepCopy());
        });

        b.on("PUT", "Add_Edit_AlbumPrgms", (r, s) -> {
            JsonObject album = s.find(ALBUMS, r.param(0));
            if (album == null) return Reply.fail(404, "Album not found");
            if (r.body == null || !r.body.has("programs") || !r.body.get("programs").isJsonArray()) {
                return Reply.fail(400, "Send the programs");
            }
            JsonObject changes = new JsonObject();
            changes.add("programs", r.body.get("programs"));
            changes.addProperty("updatedTime", now());
            s.update(ALBUMS, r.param(0), changes);
            return Reply.done(r.body.getAsJsonArray("programs").size() > 0 ? "Album shared successfully" : "Album unshared");
        });

        // The parents of the album's programs are told about it; the reply lists those programs.
        b.on("GET", "Album_NotifyToParents", (r, s) -> {
            JsonObject album = s.find(ALBUMS, r.param(0));
            if (album == null) return Reply.fail(404, "Album not found");
            JsonArray programs = new JsonArray();
            for (JsonElement p : array(album, "programs")) {
                JsonObject o = new JsonObject();
                o.add("programname", p);
                programs.add(o);
            }
            if (programs.size() == 0) return Reply.fail(400, "Share album to atleast one parent");
            JsonObject o = Reply.envelope(true, "Parents notified");
            o.add("details", programs);
            return Reply.json(o);
        });

        b.on("PUT", "Rename_Album", (r, s) -> {
            if (s.find(ALBUMS, r.param(0)) == null) return Reply.fail(404, "Album not found");
            String title = r.field("FolderTitle");
            if (title == null || title.trim().isEmpty()) return Reply.fail(400, "Enter the album name");
            JsonObject changes = new JsonObject();
            changes.addProperty("FolderTitle", title.trim());
            changes.addProperty("updatedTime", now());
            s.update(ALBUMS, r.param(0), changes);
            return Reply.done("Album renamed successfully");
        });

        b.on("DELETE", "Delete_Album", (r, s) -> {
            if (!s.delete(ALBUMS, r.param(0))) return Reply.fail(404, "Album not found");
            return Reply.done("Album deleted successfully");
        });

        // Photos sent by the app's upload worker; a retried upload (same BACKGROUND_TASK_ID) is stored once.
        b.on("POST", "add_pic_toAlbum", (r, s) -> {
            JsonObject album = s.find(ALBUMS, r.param(0));
            if (album == null) return Reply.fail(404, "Album not found");
            if (r.body == null || !r.body.has("attachments") || !r.body.get("attachments").isJsonArray()) {
                return Reply.fail(400, "Send the photos");
            }
            String task = Store.str(r.body, "BACKGROUND_TASK_ID");
            JsonArray stored = array(album, "attachments");
            for (JsonElement e : stored) {
                if (!task.isEmpty() && task.equals(Store.str(e.getAsJsonObject(), "BACKGROUND_TASK_ID"))) {
                    return Reply.ok(album.deepCopy());
                }
            }
            String now = now();
            for (JsonElement e : r.body.getAsJsonArray("attachments")) {
                if (!e.isJsonObject()) continue;
                JsonObject photo = e.getAsJsonObject().deepCopy();
                photo.addProperty("_id", Store.newId());
                for (JsonElement u : array(photo, "URLs")) {
                    if (u.isJsonObject()) u.getAsJsonObject().addProperty("_id", Store.newId());
                }
                photo.addProperty("uploadedTime", now);
                photo.addProperty("uploadedByName", Store.str(r.body, "createdByName"));
                photo.addProperty("uploadedByID", Store.str(r.body, "createdByID"));
                photo.addProperty("uploadedSrc", Store.str(r.body, "createdSrc"));
                if (!task.isEmpty()) photo.addProperty("BACKGROUND_TASK_ID", task);
                stored.add(photo);
            }
            JsonObject changes = new JsonObject();
            changes.add("attachments", stored);
            changes.addProperty("updatedTime", now);
            return Reply.ok(s.update(ALBUMS, r.param(0), changes).deepCopy());
        });

        b.on("PUT", "Set_Album_CoverPic", (r, s) -> {
            if (s.find(ALBUMS, r.param(0)) == null) return Reply.fail(404, "Album not found");
            String pic = r.field("FolderPic");
            if (pic == null || pic.isEmpty()) return Reply.fail(400, "Select a photo");
            JsonObject changes = new JsonObject();
            changes.addProperty("FolderPic", pic);
            changes.addProperty("updatedTime", now());
            s.update(ALBUMS, r.param(0), changes);
            return Reply.done("Cover photo updated");
        });

        // Takes the photos named by id out of the album; FolderPic, when sent, becomes the album's cover.
        b.on("PUT", "Remove_Pics_FrmAlbum", (r, s) -> {
            JsonObject album = s.find(ALBUMS, r.param(0));
            if (album == null) return Reply.fail(404, "Album not found");
            if (r.body == null || array(r.body, "attachments").size() == 0) return Reply.fail(400, "Select atleast one photo");
            JsonArray ids = r.body.getAsJsonArray("attachments");
            JsonArray kept = new JsonArray();
            for (JsonElement e : array(album, "attachments")) {
                if (!ids.contains(e.getAsJsonObject().get("_id"))) kept.add(e);
            }
            JsonObject changes = new JsonObject();
            changes.add("attachments", kept);
            if (r.field("FolderPic") != null) changes.addProperty("FolderPic", r.field("FolderPic"));
            changes.addProperty("updatedTime", now());
            s.update(ALBUMS, r.param(0), changes);
            return Reply.done("Photos removed successfully");
        });

        // ---- CCTV ----

        // One entry per program of the school, with the links set for it (none when nothing is set).
        b.on("GET", "SchoolPrograms_cclinks", (r, s) -> {
            if (s.find("schools", r.param(0)) == null) return Reply.fail(400, "Unknown school");
            JsonArray out = new JsonArray();
            for (JsonObject p : s.findBy("programs", "schoolid", r.param(0))) {
                String name = Store.str(p, "programname");
                JsonObject o = new JsonObject();
                o.addProperty("programname", name);
                JsonArray links = new JsonArray();
                for (JsonObject c : s.findBy(CCTV, "schoolid", r.param(0))) {
                    if (Store.str(c, "programname").equals(name)) links.addAll(array(c, "CCTVLinks").deepCopy());
                }
                o.add("CCTVLinks", links);
                out.add(o);
            }
            return Reply.ok(out);
        });

        // ---- assessments ----

        b.on("GET", "getAll_Assessmenttemplates", (r, s) -> {
            if (s.find("schools", r.param(0)) == null) return Reply.fail(400, "Unknown school");
            JsonArray out = new JsonArray();
            for (JsonObject t : s.findBy(TEMPLATES, "schoolid", r.param(0))) out.add(t.deepCopy());
            return Reply.ok(out);
        });

        b.on("GET", "Get_Program_Specific_Assessments", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject a : s.findBy(ASSESSMENTS, "schoolid", r.param(0))) {
                if (Store.str(a, "programid").equals(r.param(1))) out.add(view(s, a));
            }
            return Reply.ok(out);
        });

        b.on("GET", "Get_Specific_Assessment", (r, s) -> {
            JsonObject a = s.find(ASSESSMENTS, r.param(1));
            if (a == null || !Store.str(a, "schoolid").equals(r.param(0))) return Reply.fail(404, "Assessment not found");
            JsonArray out = new JsonArray();
            out.add(view(s, a));
            return Reply.ok(out);
        });

        b.on("POST", "Add_Assessment", (r, s) -> {
            String problem = check(r, s, r.field("schoolid"));
            if (problem != null) return Reply.fail(400, problem);
            JsonObject a = r.body.deepCopy();
            a.remove("_id");
            String now = now();
            a.addProperty("createdOn", now);
            a.addProperty("updatedOn", now);
            if (!a.has("notifyParents")) a.addProperty("notifyParents", false);
            if (!a.has("updated")) a.add("updated", new JsonArray());
            return Reply.ok(s.insert(ASSESSMENTS, a).deepCopy());
        });

        // The fields sent replace the stored ones; the teacher who saved it joins the "updated" history.
        b.on("PUT", "edit_Assessment", (r, s) -> {
            JsonObject a = s.find(ASSESSMENTS, r.param(1));
            if (a == null || !Store.str(a, "schoolid").equals(r.param(0))) return Reply.fail(404, "Assessment not found");
            String problem = check(r, s, r.param(0));
            if (problem != null) return Reply.fail(400, problem);
            JsonObject changes = r.body.deepCopy();
            changes.remove("createdOn");
            changes.remove("teachername");
            String now = now();
            JsonArray updated = array(a, "updated").deepCopy();
            JsonObject entry = new JsonObject();
            entry.addProperty("updatedBy", Store.str(r.body, "teachername"));
            entry.addProperty("updatedTime", now);
            updated.add(entry);
            changes.add("updated", updated);
            changes.addProperty("updatedOn", now);
            return Reply.ok(s.update(ASSESSMENTS, r.param(1), changes).deepCopy());
        });

        b.on("DELETE", "delete_Entire_Assessment", (r, s) -> {
            if (!s.delete(ASSESSMENTS, r.param(0))) return Reply.fail(404, "Assessment not found");
            return Reply.done("Assessment deleted");
        });

        b.on("POST", "Assessment_notifyParents", (r, s) -> {
            if (s.find(ASSESSMENTS, r.param(0)) == null) return Reply.fail(404, "Assessment not found");
            if (r.body == null || !r.body.has("notifyParents")) return Reply.fail(400, "Send notifyParents");
            JsonObject changes = new JsonObject();
            changes.addProperty("notifyParents", r.body.get("notifyParents").getAsBoolean());
            s.update(ASSESSMENTS, r.param(0), changes);
            return Reply.done(r.body.get("notifyParents").getAsBoolean() ? "Shared with parents" : "Unshared");
        });
    }

    /** Why the posted assessment can't be stored: an unknown school, no template, or no (known) children; else null. */
    private static String check(Request r, Store s, String school) {
        if (r.body == null || s.find("schools", school) == null) return "Unknown school";
        if (Store.str(r.body, "AssessmentName").isEmpty()) return "Select atleast one template";
        JsonArray students = array(r.body, "students");
        if (students.size() == 0) return "Select atleast one child";
        for (JsonElement id : students) {
            JsonObject child = s.find("children", id.isJsonPrimitive() ? id.getAsString() : "");
            if (child == null || !Store.str(child, "schoolid").equals(school)) return "Child not found";
        }
        return null;
    }

    /** The stored assessment as the app reads it: with its program's name, its children and who saved it last. */
    private static JsonObject view(Store s, JsonObject a) {
        JsonObject o = a.deepCopy();
        JsonObject program = s.find("programs", Store.str(a, "programid"));
        o.addProperty("programname", Store.str(program, "programname"));
        JsonArray children = new JsonArray();
        for (JsonElement id : array(a, "students")) {
            JsonObject c = s.find("children", id.getAsString());
            if (c == null) continue;
            JsonObject child = new JsonObject();
            for (String f : new String[] {"_id", "firstname", "lastname", "profilepic", "schoolid"}) {
                child.addProperty(f, Store.str(c, f));
            }
            children.add(child);
        }
        o.add("studentsArray", children);
        JsonArray updated = array(a, "updated");
        o.addProperty("updatedBy", updated.size() > 0
                ? Store.str(updated.get(updated.size() - 1).getAsJsonObject(), "updatedBy") : Store.str(a, "teachername"));
        if (!o.has("attachments")) o.add("attachments", new JsonArray());
        return o;
    }

    private static JsonArray array(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
