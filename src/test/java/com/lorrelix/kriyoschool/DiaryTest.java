/*
 * Exercises the diary, photo, video and activity-log screens through MainActivity, drawn with
 * native graphics. Each test seeds the store with tags, a diary post or attendance marks, then
 * calls signInWith, which writes the features to the school and to the admin's first membership
 * before signing in. Navigation is followed with screen(), which waits until main_container holds
 * a fragment of the wanted type with a view. tab() reaches a program page and row() and tapRow()
 * reach list rows. Assertions read stored records, uploaded object paths, toasts, dialogs and
 * popup menus.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.fragments.ActivitiesSelChildParentFrag;
import com.lorrelix.kriyoschool.fragments.ActivitiesTagsSelection;
import com.lorrelix.kriyoschool.fragments.DialyReportSelChildParentFrag;
import com.lorrelix.kriyoschool.fragments.Fragment_summary;
import com.lorrelix.kriyoschool.fragments.HistoryCheckFragment;
import com.lorrelix.kriyoschool.fragments.HistoryItemDetailsFrag;
import com.lorrelix.kriyoschool.fragments.HomePageNewFragment;
import com.lorrelix.kriyoschool.fragments.NewDiaryFragment;
import com.lorrelix.kriyoschool.fragments.PhotoTagFragment;
import com.lorrelix.kriyoschool.fragments.RecentDiarySummaryFrag;
import com.lorrelix.kriyoschool.fragments.SchActLogSummaryFrag;
import com.lorrelix.kriyoschool.fragments.SelectDiaryTemplatesScreen;
import com.lorrelix.kriyoschool.fragments.SelectedPhotosDisplayFragment;
import com.lorrelix.kriyoschool.fragments.VideoPreviewFragment;
import com.lorrelix.kriyoschool.fragments.VideoTagMainFragent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backendstub.Store;

/**
 * Diary posts, photos, videos, the school activity log and one child's log. Drawn with
 * the real graphics: the post's "Sent by" line styles its text with font ids, which only a real
 * typeface takes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryTest extends AppTestBase {
    /**
     * ASHA is the signed-in admin: seeded posts name her as teacher, and a reply sent in the test
     * carries her id.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String ASHA = "5f1a2b3c4d5e6f7a8b9c0d02";
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    private static final String DIYA = "5f1a2b3c4d5e6f7a8b9c0e02";

    // ---- write a diary post ----

    @Test
    public void writeADiaryPostWithATemplate() {
        // A tags record named "Diary" with two values, which the type list shows as its two rows,
        // Homework first; the templates record holds one template.
        tags("Diary", "Homework", "Announcement");
        tags("DiaryTemplates", "Bring crayons tomorrow");
        MainActivity main = signInWith("Diary");
        RecentDiarySummaryFrag diary = new RecentDiarySummaryFrag();
        open(main, diary);
        // Before any post, the list shows its empty-state text.
        idleUntil(() -> "No diary posts yet".equals(text(diary.getView(), R.id.default_text)));
        click(diary.getView(), R.id.addFab);
        NewDiaryFragment post = screen(main, NewDiaryFragment.class);

        // nothing picked yet: the post is refused
        click(post.getView(), R.id.done_btn);
        assertEquals("Select atleast one Child", ShadowToast.getTextOfLatestToast());

        click(post.getView(), R.id.btn_add_child);
        // Index 2 is the Playgroup program; row 0 of its grid is Aarav.
        Fragment playgroup = tab(screen(main, ActivitiesSelChildParentFrag.class), 2);
        RecyclerView grid = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        tapRow(grid, 0);
        click(playgroup.getView(), R.id.done_btn);
        post = screen(main, NewDiaryFragment.class);
        assertEquals("(1 selected)", text(post.getView(), R.id.sel_child_count));

        click(post.getView(), R.id.btn_add_com);
        ActivitiesTagsSelection types = screen(main, ActivitiesTagsSelection.class);
        RecyclerView typeList = types.getView().findViewById(R.id.meal_view);
        idleUntil(() -> typeList.getAdapter().getItemCount() == 2);
        // Row 0 is "Homework", the first value of the Diary tags record.
        tapRow(typeList, 0);
        click(types.getView(), R.id.done);
        post = screen(main, NewDiaryFragment.class);
        assertEquals("Homework", text(post.getView(), R.id.com_type_text));

        click(post.getView(), R.id.btn_pick_template);
        SelectDiaryTemplatesScreen templates = screen(main, SelectDiaryTemplatesScreen.class);
        RecyclerView templateList = templates.getView().findViewById(R.id.templates_view);
        idleUntil(() -> templateList.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, templates.getView().findViewById(R.id.addFab).getVisibility()); // adding one needs TagSettings
        // The template is picked by clicking its text view, not by a row touch.
        row(templateList, 0).findViewById(R.id.template_text).performClick();
        post = screen(main, NewDiaryFragment.class);
        assertEquals("Bring crayons tomorrow", text(post.getView(), R.id.message_txt));

        // The stored fields checked below are what these three toggles produce: "Like & Comment",
        // "L,CV" and DiaryNotifyTeam "0".
        click(post.getView(), R.id.rb_like_lay);
        click(post.getView(), R.id.rb_comment_view_lay);
        click(post.getView(), R.id.rb_notify_me_lay);
        click(post.getView(), R.id.done_btn);

        // the outbox posts it; the diary list shows it
        idleUntil(() -> store().list("activities").size() == 1);
        JsonObject stored = store().list("activities").get(0);
        assertEquals("Diary", Store.str(stored, "activityname"));
        assertEquals("Homework", Store.str(stored, "typeofcommunication"));
        assertEquals("Bring crayons tomorrow", Store.str(stored, "details"));
        assertEquals("Like & Comment", Store.str(stored, "diaryAction"));
        assertEquals("L,CV", Store.str(stored, "diarySubAction"));
        assertEquals("0", Store.str(stored, "DiaryNotifyTeam"));
        // back on the list, which loads again whenever it is shown again (here once the outbox has sent the post)
        RecentDiarySummaryFrag list = screen(main, RecentDiarySummaryFrag.class);
        // Waits for the progress dialog to close before leaving the list.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Going to the new-post screen and back with back makes the list visible again, which
        // triggers the reload.
        click(list.getView(), R.id.addFab);
        main.onBackPressed();
        RecyclerView rows = screen(main, RecentDiarySummaryFrag.class).getView().findViewById(R.id.act_log_view);
        // Two rows after the reload, with the sent post at position 1.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(" | Homework", text(row(rows, 1), R.id.activitytype));
    }

    @Test
    public void editADiaryPostSendsADiaryUpdate() {
        // Dated now, so the post opens as editable; editing also needs the Diary feature (see
        // deletingAndEditingNeedTheirPermissions).
        JsonObject stored = diaryPost(System.currentTimeMillis());
        MainActivity main = signInWith("Diary", "History");
        HistoryItemDetailsFrag details = openPost(main, stored);
        click(details.getView(), R.id.fab);
        NewDiaryFragment edit = screen(main, NewDiaryFragment.class);
        assertEquals("Sports day on Friday", text(edit.getView(), R.id.message_txt));
        ((EditText) edit.getView().findViewById(R.id.message_txt)).setText("Sports day moved to Monday");
        click(edit.getView(), R.id.done_btn);

        // The wait reads the object insert returned, and passes once the edit has reached it.
        idleUntil(() -> "Sports day moved to Monday".equals(Store.str(stored, "details")));
        // Still one activity: the edit updates the post rather than adding another.
        assertEquals(1, store().list("activities").size());
        assertEquals("Homework", Store.str(stored, "typeofcommunication"));
        screen(main, HistoryItemDetailsFrag.class);
    }

    // ---- photos and video ----

    @Test
    public void sharePhotosWithTaggedChildren() throws Exception {
        MainActivity main = signInWith("Photos");
        HashMap<String, ArrayList<String>> picked = new HashMap<>();
        // Two JPEGs are picked under the "Camera" key of selMap.
        picked.put("Camera", new ArrayList<>(Arrays.asList(photo(main, "a.jpg"), photo(main, "b.jpg"))));
        Bundle args = new Bundle();
        args.putSerializable("selMap", picked);
        SelectedPhotosDisplayFragment photos = new SelectedPhotosDisplayFragment();
        photos.setArguments(args);
        open(main, photos);
        assertEquals(View.VISIBLE, main.iconsLayout.getVisibility());
        // Delete removes one of the two photos, which is why one attachment and one uploaded image
        // are expected below.
        main.delete.performClick();
        idle();
        click(photos.getView(), R.id.tag_btn);

        PhotoTagFragment tag = screen(main, PhotoTagFragment.class);
        // Tagging with no child selected is refused with a toast.
        click(tag.getView(), R.id.tag_btn);
        assertEquals("Select atleast one Child", ShadowToast.getTextOfLatestToast());
        Fragment playgroup = tab(tag, 2);
        RecyclerView children = playgroup.getView().findViewById(R.id.childs_view);
        // Three rows: "All" and then the two Playgroup children; tapping row 0 tags both, which
        // students() returns sorted.
        idleUntil(() -> children.getAdapter().getItemCount() == 3);
        tapRow(children, 0); // All
        ((EditText) tag.getView().findViewById(R.id.message_txt)).setText("Painting time");
        click(tag.getView(), R.id.tag_btn);

        idleUntil(() -> store().list("activities").size() == 1);
        JsonObject stored = store().list("activities").get(0);
        assertEquals("Photo", Store.str(stored, "activityname"));
        assertEquals("Painting time", Store.str(stored, "comments"));
        assertEquals(1, stored.getAsJsonArray("attachments").size());
        assertEquals(Arrays.asList(AARAV, DIYA), students(stored));
        // Counts the objects uploaded under the school's image prefix: one, for the photo left
        // after the delete.
        assertEquals(1, backend.objectPaths("lssplprod/" + SCHOOL + "/Activities/Images/").size());
        screen(main, HomePageNewFragment.class); // the sent photos' selection closed with the tag screen
    }

    @Test
    public void shareAVideoWithTaggedChildren() throws Exception {
        MainActivity main = signInWith("ActivitesVideos");
        // Writes 2048 zero bytes to play.mp4 in the cache dir and passes its path to the preview
        // as videoPath.
        File video = new File(main.getCacheDir(), "play.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        Bundle args = new Bundle();
        args.putString("videoPath", video.getPath());
        VideoPreviewFragment preview = new VideoPreviewFragment();
        preview.setArguments(args);
        open(main, preview);
        click(preview.getView(), R.id.tag_btn);

        VideoTagMainFragent tag = screen(main, VideoTagMainFragent.class);
        Fragment playgroup = tab(tag, 2);
        RecyclerView children = playgroup.getView().findViewById(R.id.childs_view);
        idleUntil(() -> children.getAdapter().getItemCount() == 3);
        // Row 2 is Diya, and the button counts the selection in its label.
        tapRow(children, 2); // Diya
        assertEquals("SEND TO 1 CHILDREN", String.valueOf(((TextView) tag.getView().findViewById(R.id.tag_btn)).getText()));
        click(tag.getView(), R.id.tag_btn);

        idleUntil(() -> store().list("activities").size() == 1);
        JsonObject stored = store().list("activities").get(0);
        assertEquals("Video", Store.str(stored, "activityname"));
        assertEquals(Arrays.asList(DIYA), students(stored));
        assertEquals("video", Store.str(stored.getAsJsonArray("attachments").get(0).getAsJsonObject(), "type"));
        // One object is uploaded under the school's video prefix.
        assertEquals(1, backend.objectPaths("lssplprod/" + SCHOOL + "/Activities/Videos/").size());
        screen(main, HomePageNewFragment.class); // the preview closed with the tag screen
    }

    // ---- the school activity log ----

    @Test
    public void schoolLogOpensAPostToReplyHideAndDelete() {
        // The post is dated 60 000 ms before the marks, which are stamped now; the log lists the
        // marks at row 1 and the post at row 2, newest first after the day header.
        JsonObject stored = diaryPost(System.currentTimeMillis() - 60_000);
        // Both marks share one timestamp, so the log shows them as a single entry.
        attendance("Checked-In", AARAV, DIYA);
        MainActivity main = signInWith("History", "deleteapost");
        SchActLogSummaryFrag log = new SchActLogSummaryFrag();
        open(main, log);
        RecyclerView rows = log.getView().findViewById(R.id.act_log_view);
        idleUntil(() -> rows.getAdapter().getItemCount() == 3); // today's header, the marks, the post
        // "Checked In at" is exactly 13 chars; the time that follows is cut off.
        assertEquals("Checked In at", text(row(rows, 1), R.id.tx_act_type).substring(0, 13));
        assertEquals("Homework", text(row(rows, 2), R.id.tx_act_type));

        // the attendance entry lists its children by program
        tapRow(rows, 1);
        HistoryCheckFragment marks = screen(main, HistoryCheckFragment.class);
        RecyclerView children = marks.getView().findViewById(R.id.childs_view);
        // Three rows for the two marked children, listed under their program.
        idleUntil(() -> children.getAdapter() != null && children.getAdapter().getItemCount() == 3);
        // Back returns to the log, which reloads; the test waits for its three rows again.
        main.onBackPressed();
        RecyclerView back = screen(main, SchActLogSummaryFrag.class).getView().findViewById(R.id.act_log_view);
        idleUntil(() -> back.getAdapter().getItemCount() == 3);

        tapRow(back, 2);
        HistoryItemDetailsFrag details = screen(main, HistoryItemDetailsFrag.class);
        RecyclerView comments = details.getView().findViewById(R.id.comments_view);
        idleUntil(() -> comments.getAdapter().getItemCount() == 1);
        // The Like response counts toward like_count, while only the Comment response appears in
        // the comment list.
        assertEquals("1", text(details.getView(), R.id.like_count));

        // reply to the parent's comment
        row(comments, 0).performClick();
        popupMenuItem("Reply");
        EditText reply = details.getView().findViewById(R.id.comment);
        assertEquals("@Rohan ", reply.getText().toString());
        reply.append("See you there");
        click(details.getView(), R.id.img_send);
        idleUntil(() -> comments.getAdapter().getItemCount() == 2);
        // diaryResponse[0] is the seeded Comment, and the sent reply is appended to its replies
        // array.
        JsonObject comment = stored.getAsJsonArray("diaryResponse").get(0).getAsJsonObject();
        JsonObject sent = comment.getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("@Rohan See you there", Store.str(sent, "comment"));
        assertEquals(ASHA, Store.str(sent, "id"));

        // hide the comment from parents
        row(comments, 0).performClick();
        // Hide asks for confirmation, and OK changes the comment's status from "0" to "1".
        popupMenuItem("Hide");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        idleUntil(() -> "1".equals(Store.str(comment, "status")));

        // delete the post: back on the log, which reloads
        menuAction(main, R.id.menu_delete_).performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        idleUntil(() -> "Successfully deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The post is removed from the store, and the reloaded log keeps only the header and the
        // marks entry.
        assertNull(store().find("activities", Store.str(stored, "_id")));
        RecyclerView reloaded = screen(main, SchActLogSummaryFrag.class).getView().findViewById(R.id.act_log_view);
        idleUntil(() -> reloaded.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deletingAndEditingNeedTheirPermissions() {
        JsonObject stored = diaryPost(System.currentTimeMillis());
        MainActivity main = signInWith("History");
        HistoryItemDetailsFrag details = openPost(main, stored);
        // With only History granted, the edit fab and the delete item are both hidden.
        assertEquals(View.GONE, details.getView().findViewById(R.id.fab).getVisibility());
        main.invalidateOptionsMenu();
        idle();
        assertFalse(main.toolbar.getMenu().findItem(R.id.menu_delete_).isVisible());
    }

    @Test
    public void aPostDeletedMeanwhileIsNotFound() {
        JsonObject stored = diaryPost(System.currentTimeMillis());
        MainActivity main = signInWith("History");
        // The post is deleted before the details screen opens it, so loading ends with the
        // not-found toast.
        store().delete("activities", Store.str(stored, "_id"));
        Bundle args = new Bundle();
        args.putString("_id", Store.str(stored, "_id"));
        args.putString("actName", "Diary");
        HistoryItemDetailsFrag details = new HistoryItemDetailsFrag();
        details.setArguments(args);
        open(main, details);
        idleUntil(() -> "Activity not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- one child's activity log ----

    @Test
    public void oneChildsActivityLog() {
        diaryPost(System.currentTimeMillis() - 60_000);
        // Only Diya is marked, so Aarav's log shows just the day and the post.
        attendance("Checked-Out", DIYA);
        MainActivity main = signInWith("ChildDailyReport");
        DialyReportSelChildParentFrag children = new DialyReportSelChildParentFrag();
        open(main, children);
        Fragment playgroup = tab(children, 2);
        RecyclerView grid = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        tapRow(grid, 0); // Aarav

        // Tapping a child opens that child's log, titled with the child's name.
        Fragment_summary log = screen(main, Fragment_summary.class);
        assertEquals("Aarav", main.center_title1.getText().toString());
        RecyclerView rows = log.getView().findViewById(R.id.act_log_view);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2); // the day, the post (Diya's check-out is not his)
        assertEquals("Diary", text(row(rows, 1), R.id.activityname));
        tapRow(rows, 1);
        HistoryItemDetailsFrag details = screen(main, HistoryItemDetailsFrag.class);
        // Opening a log row shows the post's details text.
        idleUntil(() -> text(details.getView(), R.id.tx_details).equals("Sports day on Friday"));
    }

    // ---- helpers ----

    /** The test's own grant: the school's package and the admin get these features. */
    private MainActivity signInWith(String... features) {
        // Like the grant in AttendanceTest, but the admin is found by country code and mobile, and
        // the features go to that staff record's first membership.
        JsonArray per = new JsonArray();
        for (String f : features) per.add(f);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", per);
        store().update("schools", SCHOOL, school);
        Store.memberships(store().staffByMobile(ADMIN_CC, ADMIN_MOBILE)).get(0).add("permissions", per.deepCopy());
        return signIn();
    }

    /**
     * Inserts one tags record for the school: name is tagName, and values become the tags array in
     * the given order.
     */
    private void tags(String name, String... values) {
        JsonObject t = new JsonObject();
        t.addProperty("schoolid", SCHOOL);
        t.addProperty("tagName", name);
        JsonArray list = new JsonArray();
        for (String v : values) list.add(v);
        t.add("tags", list);
        store().insert("tags", t);
    }

    /** Asha's Homework post to Aarav (Playgroup), with his father's comment and his mother's like. */
    private JsonObject diaryPost(long createdOn) {
        // createdOn is stored as a decimal string of epoch milliseconds; the two responses follow
        // 1000 and 2000 ms later.
        JsonObject p = new JsonObject();
        p.addProperty("schoolid", SCHOOL);
        p.addProperty("activityname", "Diary");
        p.addProperty("details", "Sports day on Friday");
        p.addProperty("typeofcommunication", "Homework");
        p.addProperty("teacherid", ASHA);
        p.addProperty("teachername", "Asha");
        p.addProperty("createdOn", String.valueOf(createdOn));
        p.addProperty("diaryAction", "Like & Comment");
        p.addProperty("diarySubAction", "L,C");
        JsonObject program = new JsonObject();
        program.addProperty("programname", "Playgroup");
        JsonArray ids = new JsonArray();
        ids.add(AARAV);
        program.add("students", ids);
        JsonArray details = new JsonArray();
        details.add(program);
        p.add("studentdetails", details);
        p.add("attachments", new JsonArray());
        JsonArray responses = new JsonArray();
        responses.add(response("Comment", "Thank you!", "Rohan", "Father", createdOn + 1000));
        responses.add(response("Like", null, "Meera", "Mother", createdOn + 2000));
        p.add("diaryResponse", responses);
        return store().insert("activities", p);
    }

    /**
     * Responses start with status "0", which Hide changes to "1". A Like passes a null comment, so
     * no comment field is written. replies starts as an empty array for sent replies to be
     * appended to.
     */
    private static JsonObject response(String type, String comment, String parent, String relation, long at) {
        JsonObject r = new JsonObject();
        r.addProperty("_id", Store.newId());
        r.addProperty("type", type);
        r.addProperty("status", "0");
        if (comment != null) r.addProperty("comment", comment);
        r.addProperty("commentUpdatedOn", String.valueOf(at));
        r.addProperty("parentName", parent);
        r.addProperty("parentRelation", relation);
        r.addProperty("childName", "Aarav");
        r.add("replies", new JsonArray());
        return r;
    }

    /** Marks of one status for the children, sent at once now (as the attendance screen stores them). */
    private void attendance(String status, String... children) {
        // One timestamp for every child, taken once before the loop, so all the marks share
        // eventtime and createdOn.
        String now = String.valueOf(System.currentTimeMillis());
        for (String child : children) {
            JsonObject m = new JsonObject();
            m.addProperty("schoolid", SCHOOL);
            m.addProperty("studentid", child);
            m.addProperty("teacherid", ASHA);
            m.addProperty("statuscode", status);
            m.addProperty("programname", "Playgroup");
            m.addProperty("eventtime", now);
            m.addProperty("createdOn", now);
            store().insert("attendance", m);
        }
    }

    /**
     * Flattens the student ids of every program entry and sorts them in natural order, so the
     * comparison does not depend on how programs or ids were stored.
     */
    private static List<String> students(JsonObject activity) {
        List<String> out = new ArrayList<>();
        for (com.google.gson.JsonElement p : activity.getAsJsonArray("studentdetails")) {
            for (com.google.gson.JsonElement id : p.getAsJsonObject().getAsJsonArray("students")) out.add(id.getAsString());
        }
        out.sort(null);
        return out;
    }

    /**
     * Writes an 80×60 JPEG at quality 90 to the cache dir and returns its path.
     */
    private static String photo(MainActivity main, String name) throws Exception {
        File f = new File(main.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The post's details, opened the way the log's rows open them. */
    private static HistoryItemDetailsFrag openPost(MainActivity main, JsonObject post) {
        // Passes the same _id, actName and createdOn arguments a log row passes; the wait on "Sent
        // by Asha" ensures the post has loaded.
        Bundle args = new Bundle();
        args.putString("_id", Store.str(post, "_id"));
        args.putString("actName", "Diary");
        args.putString("createdOn", Store.str(post, "createdOn"));
        HistoryItemDetailsFrag details = new HistoryItemDetailsFrag();
        details.setArguments(args);
        open(main, details);
        idleUntil(() -> text(details.getView(), R.id.tx_sent_details).startsWith("Sent by Asha"));
        return details;
    }

    /** The tab (program) of a screen's pager, once the programs are loaded: 0 Kindergarten, 1 Nursery, 2 Playgroup. */
    private static Fragment tab(Fragment screen, int index) {
        // Waits until the pager has more than index pages. getItem returns the adapter's fragment
        // for that page, and the test then waits for its view to exist.
        ViewPager pager = screen.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index);
        Fragment tab = ((MypagerAdapter) pager.getAdapter()).getItem(index);
        idleUntil(() -> tab.getView() != null);
        return tab;
    }

    /** Picks the item with this title from the open popup menu. */
    private static void popupMenuItem(String title) {
        idle();
        // The popup's content is either the ListView itself or a group whose first child is the
        // list.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // performItemClick with a null view uses the position as the id, which is enough
                // for the menu to act on it.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no item has the title.
        throw new AssertionError("no menu item " + title);
    }

    private static View menuAction(MainActivity main, int id) {
        // Invalidating the menu makes it prepare again with the current permissions before the
        // item's visibility is checked.
        main.invalidateOptionsMenu();
        idle();
        assertTrue(main.toolbar.getMenu().findItem(id).isVisible());
        return main.toolbar.getMenu().findItem(id).getActionView();
    }

    private static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        // Matches only when the container's fragment is of the wanted type and already has a view,
        // then casts it.
        idleUntil(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static View row(RecyclerView rv, int position) {
        // A view holder exists only once the row is laid out and bound, so the test waits for it.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row the way a finger does (the app's RecyclerTouchListener reads touches). */
    private static void tapRow(RecyclerView rv, int position) {
        View r = row(rv, position);
        // The coordinates are the row's centre relative to the RecyclerView; DOWN and UP 50 ms
        // apart register as a tap.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
