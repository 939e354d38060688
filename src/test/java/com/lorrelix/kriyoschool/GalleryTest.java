/*
 * Robolectric tests drive the albums, photo viewer, attachments viewer, classroom CCTV and
 * assessments screens through MainActivity, the way a user taps through them. Each test first
 * seeds the inherited store() with albums, photos or assessments and puts files into the backend's
 * object storage. It then signs in, opens a screen with open(), and asserts on views, toasts,
 * started intents, the stored JSON and the remaining object paths. Most steps are followed by
 * idle() or idleUntil(), because replies and screen changes only land once the main looper runs.
 * Seeding has to happen before signIn, since signInWith writes the feature grants that the session
 * picks up.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddAssessmentFrag;
import com.lorrelix.kriyoschool.fragments.AddPhotosFragment;
import com.lorrelix.kriyoschool.fragments.AlbumsSummaryFragment;
import com.lorrelix.kriyoschool.fragments.AssessmentsSummaryChildFrag;
import com.lorrelix.kriyoschool.fragments.AssessmentsSummaryParentFrag;
import com.lorrelix.kriyoschool.fragments.AssessmentsTemplatesSummaryFrag;
import com.lorrelix.kriyoschool.fragments.CCTVParentFragment;
import com.lorrelix.kriyoschool.fragments.ImageExtractFragment;
import com.lorrelix.kriyoschool.fragments.InvoicesSelChildParentFrag;
import com.lorrelix.kriyoschool.fragments.RemovePhotosFragment;
import com.lorrelix.kriyoschool.fragments.ShowImageFragment;
import com.lorrelix.kriyoschool.fragments.SpecificAlbumFragment;
import com.lorrelix.kriyoschool.fragments.ViewAssessmentFrag;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backendstub.Reply;
import backendstub.Store;

/** Albums and photos, the attachments viewer, classroom CCTV, assessments. */
public class GalleryTest extends AppTestBase {
    /**
     * SCHOOL is written as the schoolid of seeded rows and used as the second segment of every
     * storage folder path below. PLAYGROUP is written as programid, and AARAV is the one student
     * placed on a seeded assessment.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String PLAYGROUP = "5f1a2b3c4d5e6f7a8b9c0d03";
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";

    // ---- the gates ----

    @Test
    public void albumsCctvAndAssessmentsAreOutsideTheFreePackage() {
        // A plain signIn() grants no features, so each of the three checks comes back false.
        MainActivity main = signIn();
        for (int id : new int[] {R.string.Albums, R.string.cctv_view, R.string.assessments_per}) {
            // what Home and All-features check before opening these screens, and the popup they show
            assertFalse(main.hasPermission(main.getString(id)));
        }
        // setpopUp is the popup a gated screen shows when the feature is missing. Its txview must
        // carry the school-has-no-permission text.
        main.setpopUp(main.getString(R.string.cctv_view));
        assertEquals(main.getString(R.string.schoolNoPer), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview));

        // Granting the three keys to both the school and the admin flips all three checks to true.
        MainActivity paid = signInWith("Albums", "cctv_view", "assessments_per");
        assertTrue(paid.hasPermission(paid.getString(R.string.Albums)));
        assertTrue(paid.hasPermission(paid.getString(R.string.cctv_view)));
        assertTrue(paid.hasPermission(paid.getString(R.string.assessments_per)));
    }

    // ---- albums ----

    @Test
    public void createAnAlbum() {
        MainActivity main = signInWith("Albums");
        AlbumsSummaryFragment albums = new AlbumsSummaryFragment();
        open(main, albums);
        // No album is seeded here, so the test waits for the message view to become visible before
        // using the add button.
        idleUntil(() -> albums.getView().findViewById(R.id.msg_text).getVisibility() == View.VISIBLE);
        click(albums.getView(), R.id.add_fab);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.album_name)).setText("   ");
        assertFalse(popup.findViewById(R.id.add).isEnabled());
        ((EditText) popup.findViewById(R.id.album_name)).setText("Annual Day");
        click(popup.getWindow().getDecorView(), R.id.add);
        // After the success toast, both the grid and the stored albums collection must hold
        // exactly the one new album.
        toast("Album created successfully");
        GridView grid = albums.getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Annual Day", Store.str(store().list("albums").get(0), "FolderTitle"));
    }

    // ---- manage an album ----

    @Test
    public void shareAndRenameAnAlbum() {
        // The seeded album has an empty programs array, which is why the screen first reads "Not
        // Shared".
        JsonObject stored = album("Sports Day");
        MainActivity main = signInWith("Albums");
        SpecificAlbumFragment album = openAlbum(main);
        idleUntil(() -> "Not Shared".equals(text(album.getView(), R.id.is_shared_text)));
        click(album.getView(), R.id.btn_add_program); // an admin picks among all the school's programs
        idleUntil(() -> album.getView().findViewById(R.id.btn_share_program).getVisibility() == View.VISIBLE);
        // The switch row is toggled before sharing. The stored album then lists three programs,
        // which matches the three program tabs the assessments screen shows later.
        click(album.getView(), R.id.toggle_switch_lay);
        click(album.getView(), R.id.btn_share_program);
        toast("Album shared successfully");
        assertEquals(3, stored.getAsJsonArray("programs").size());
        assertEquals("Shared", text(album.getView(), R.id.is_shared_text));

        // Row 1 of the three-dots list is Rename. The new name must reach both the toolbar title
        // and the stored FolderTitle.
        menuAction(main, R.id.three_dots).performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 1); // Rename Album
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.album_name)).setText("Sports Day 2026");
        click(name.getWindow().getDecorView(), R.id.add);
        toast("Album renamed successfully");
        assertEquals("Sports Day 2026", main.center_title1.getText().toString());
        assertEquals("Sports Day 2026", Store.str(stored, "FolderTitle"));
    }

    /**
     * Native graphics make Bitmap.compress below write real JPEG bytes, so the upload path gets a
     * decodable image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addPhotosThroughTheOutboxThenSetCoverAndDownload() throws Exception {
        JsonObject stored = album("Sports Day");
        MainActivity main = signInWith("Albums");
        // The media-read permission is granted ahead of time so that the gallery option goes
        // straight to the picker instead of asking for permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        mediaStoreTakesImageJpg();
        SpecificAlbumFragment album = openAlbum(main);
        click(album.getView(), R.id.add_fab);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.attach_gallery_lay);
        // The app starts a picker for a result. The test checks the picker's action and then
        // answers in place of the picker.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK", pick.getAction());
        File photo = new File(main.getCacheDir(), "race.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result extra "selMap" maps a folder name to a list of file paths; here it is one
        // folder with the one JPEG written above.
        HashMap<String, ArrayList<String>> picked = new HashMap<>();
        picked.put("Camera", new ArrayList<>(Collections.singletonList(photo.getPath())));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selMap", picked));
        // Done on the add-photos screen hands the photo over for upload; nothing is posted until
        // then.
        click(screen(main, AddPhotosFragment.class).getView(), R.id.done_btn);

        // the outbox uploads a medium and a small copy to S3, then posts both to the album
        idleUntil(() -> stored.getAsJsonArray("attachments").size() == 1);
        // Two objects appear under the gallery images folder for the one photo, one per size.
        assertEquals(2, backend.objectPaths("lssplprod/" + SCHOOL + "/Gallery/Images/").size());
        // The album screen was loaded before the upload finished, so onRefresh is called to fetch
        // the new attachment.
        SpecificAlbumFragment again = screen(main, SpecificAlbumFragment.class);
        again.onRefresh();
        GridView grid = again.getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        screen(main, ShowImageFragment.class);
        menuAction(main, R.id.three_dots).performClick();
        // Popup item 0 sets the cover. FolderPic must end up pointing inside the uploaded images
        // folder.
        popupMenuItem(0); // Set as Cover Photo
        toast("Cover photo updated");
        assertTrue(Store.str(stored, "FolderPic").contains("/Gallery/Images/CHECKSMALL"));

        GridView shown = screen(main, SpecificAlbumFragment.class).getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> shown.getAdapter().getCount() == 1);
        shown.performItemClick(null, 0, 0);
        screen(main, ShowImageFragment.class);
        menuAction(main, R.id.three_dots).performClick();
        // The output stream for download row 1 is registered before Download is tapped, so the
        // bytes the app writes into that row are captured.
        ByteArrayOutputStream saved = mediaStoreRow(main, 1);
        popupMenuItem(1); // Download
        toast("Image(s) downloaded to Download/Kriyo");
        // URLs[0] of the uploaded attachment is the medium copy. Its path is the backend base URL,
        // a "/", then the object key; cutting baseUrl().length() + 1 characters leaves the key.
        // Equal lengths show that Download saves the medium copy.
        String medium = stored.getAsJsonArray("attachments").get(0).getAsJsonObject().getAsJsonArray("URLs").get(0).getAsJsonObject().get("path").getAsString();
        assertEquals(backend.object(medium.substring(backend.baseUrl().length() + 1)).length, saved.size());
    }

    @Test
    public void removePhotosThenDeleteTheAlbum() throws Exception {
        // Both seeded photos keep their medium and small copies in this folder, giving four
        // objects before any removal.
        String folder = "lssplprod/" + SCHOOL + "/Gallery/Images/";
        // The second photo has the later uploadedTime (…300000 against …200000). Its files m2 and
        // s2 are the ones expected to go, which shows the grid lists newest first.
        JsonObject stored = album("Sports Day",
                photo("1796083200000", putObject(folder + "m1.jpg", "m1"), putObject(folder + "s1.jpg", "s1")),
                photo("1796083300000", putObject(folder + "m2.jpg", "m2"), putObject(folder + "s2.jpg", "s2")));
        MainActivity main = signInWith("Albums");
        SpecificAlbumFragment album = openAlbum(main);
        GridView photos = album.getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> photos.getAdapter().getCount() == 2);
        menuAction(main, R.id.three_dots).performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 0); // Remove Photos
        RemovePhotosFragment remove = screen(main, RemovePhotosFragment.class);
        click(remove.getView(), R.id.remove_btn);
        // Tapping Remove with nothing selected only shows a toast; no confirmation dialog opens.
        toast("Select atleast one photo");
        ((GridView) remove.getView().findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0); // the newest
        click(remove.getView(), R.id.remove_btn);
        // After confirming, the stored attachments drop from two to one before the files are
        // checked.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        toast("Photos removed successfully");
        assertEquals(1, stored.getAsJsonArray("attachments").size());
        idleUntil(() -> backend.objectPaths(folder).size() == 2); // the files go on a background thread
        assertNull(backend.object(folder + "m2.jpg"));
        assertNull(backend.object(folder + "s2.jpg"));

        // After removal the app returns to the album screen, whose grid now shows the single
        // remaining photo.
        SpecificAlbumFragment back = screen(main, SpecificAlbumFragment.class);
        GridView left = back.getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> left.getAdapter().getCount() == 1);
        menuAction(main, R.id.three_dots).performClick();
        // Row 2 of the three-dots list is Delete Album. After confirming, the stored albums are
        // empty, the folder is emptied, and the app lands back on the album list.
        tapRow(latestPopup().findViewById(R.id.select_items_view), 2); // Delete Album
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        toast("Album deleted successfully");
        assertTrue(store().list("albums").isEmpty());
        idleUntil(() -> backend.objectPaths(folder).isEmpty()); // the photos go on a background thread
        screen(main, AlbumsSummaryFragment.class);
    }

    /** While the photo store is slow to answer, the remove is still confirmed at once: the screen does not wait for the S3 deletes. */
    @Test
    public void removingPhotosDoesNotWaitForTheS3Deletes() throws Exception {
        String folder = "lssplprod/" + SCHOOL + "/Gallery/Images/";
        // One photo is seeded, which is two objects in the folder.
        JsonObject stored = album("Sports Day", photo("1796083200000", putObject(folder + "m1.jpg", "m1"), putObject(folder + "s1.jpg", "s1")));
        // the replacement serves one request at a time: this one keeps it busy until freed (10 s at most)
        CountDownLatch busy = new CountDownLatch(1), freed = new CountDownLatch(1);
        // The handler counts down busy as soon as it starts serving, then blocks for up to 10 s
        // until freed is counted down.
        backend.onPublic("GET", "busy", (r, s) -> {
            busy.countDown();
            freed.await(10, TimeUnit.SECONDS);
            return Reply.done("free");
        });
        MainActivity main = signInWith("Albums");
        openAlbum(main);
        menuAction(main, R.id.three_dots).performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 0); // Remove Photos
        RemovePhotosFragment remove = screen(main, RemovePhotosFragment.class);
        ((GridView) remove.getView().findViewById(R.id.galleryGridView)).performItemClick(null, 0, 0);
        click(remove.getView(), R.id.remove_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick(); // the reply waits on the main looper
        // The test polls for up to 10 s until the server has dropped the attachment. This shows
        // the remove request was served while the backend was still free.
        long end = System.currentTimeMillis() + 10_000;
        while (stored.getAsJsonArray("attachments").size() != 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        // The blocking request is made only now, from its own thread. It occupies the backend
        // before the app's main looper handles the remove reply and issues the storage deletes.
        new Thread(() -> {
            try {
                new URL(backend.baseUrl() + "/Prod/api/busy").openStream().close();
            } catch (Exception e) {
            }
        }).start();
        // The test continues only once the busy handler is actually running.
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        // Waiting for the toast runs the main looper, which handles the reply. The toast appears
        // while both files are still stored, since the deletes cannot be served yet.
        toast("Photos removed successfully");
        assertEquals(2, backend.objectPaths(folder).size()); // confirmed before the store could take the deletes
        // Releasing the busy request lets the queued deletes go through, which empties the folder.
        freed.countDown();
        idleUntil(() -> backend.objectPaths(folder).isEmpty());
    }

    @Test
    public void anAlbumDeleteTheServerRefusesKeepsTheAlbumAndItsPhotos() throws Exception {
        String folder = "lssplprod/" + SCHOOL + "/Gallery/Images/";
        // One photo is seeded, so two objects are in the folder before the delete.
        album("Sports Day", photo("1796083200000", putObject(folder + "m1.jpg", "m1"), putObject(folder + "s1.jpg", "s1")));
        MainActivity main = signInWith("Albums");
        SpecificAlbumFragment album = openAlbum(main);
        GridView photos = album.getView().findViewById(R.id.galleryGridView);
        idleUntil(() -> photos.getAdapter().getCount() == 1);
        wifi(false); // the confirmed delete queues the photos; the server's refusal is handed over below
        menuAction(main, R.id.three_dots).performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 2); // Delete Album
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        // A refusal (status false with a message) is handed straight to the fragment's success
        // callback under the "deleteAlbum" key.
        album.notifySuccess("deleteAlbum", new JSONObject().put("status", false).put("message", "Album is not deleted"));
        idle();
        // The server's message is shown as the toast, the album screen stays current, and both
        // files remain in storage.
        toast("Album is not deleted");
        assertTrue(current(main) == album);
        assertEquals(2, backend.objectPaths(folder).size());
    }

    // ---- the attachments viewer ----

    @Test
    public void viewAndShareImageAttachments() throws Exception {
        MainActivity main = signIn();
        mediaStoreTakesImageJpg();
        ArrayList<String> images = new ArrayList<>();
        // putObject's return value is used as the image entry the viewer is given.
        images.add(putObject("lssplprod/" + SCHOOL + "/Activities/Images/and_1.jpg", "one"));
        images.add(putObject("lssplprod/" + SCHOOL + "/Activities/Images/and_2.jpg", "two"));
        ImageExtractFragment viewer = openViewer(main, images);
        RecyclerView thumbs = viewer.getView().findViewById(R.id.date_list);
        ViewPager pager = viewer.getView().findViewById(R.id.pager);
        // One thumbnail appears per image. Tapping thumbnail 1 must move the pager to page 1 and
        // mark that thumbnail selected.
        assertEquals(2, thumbs.getAdapter().getItemCount());
        row(thumbs, 1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(row(thumbs, 1).isSelected());

        // Download rows 1 and 2 are registered before Share All. The assertions at the end show
        // each image's bytes ("one", "two") were written there in list order.
        ByteArrayOutputStream one = mediaStoreRow(main, 1), two = mediaStoreRow(main, 2);
        menuAction(main, R.id.menu_download).performClick();
        idle();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        tapRow(options, 1); // Share All
        // The one-element array lets the idleUntil lambda hand the started intent out, since a
        // lambda may not assign to a local variable.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // The started activity is a chooser. The actual send intent, carrying one stream per
        // image, is inside its EXTRA_INTENT.
        Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("one", one.toString());
        assertEquals("two", two.toString());
    }

    @Test
    public void panAfterThePinchsFirstFingerLiftsFollowsTheOtherFinger() throws Exception {
        MainActivity main = signIn();
        ArrayList<String> images = new ArrayList<>();
        images.add(putObject("lssplprod/" + SCHOOL + "/Activities/Images/and_1.jpg", "one"));
        ViewPager pager = openViewer(main, images).getView().findViewById(R.id.pager);
        // The test waits until the pager has laid out a page with a real width, so the image can
        // react to touches.
        idleUntil(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getWidth() > 0);
        View image = pager.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Finger id 0 goes down at x 100.
        touch(image, t, MotionEvent.ACTION_DOWN, 0, 100);
        // Finger id 1 joins at x 200. The pointer index 1 is packed into the action bits with
        // ACTION_POINTER_INDEX_SHIFT.
        touch(image, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200);
        // Each step moves the fingers 10 further apart. After five steps they sit at 50 and 250, a
        // spread of 200 against the starting 100, so the image must have zoomed in.
        for (int i = 1; i <= 5; i++) {
            touch(image, t, MotionEvent.ACTION_MOVE, 0, 100 - 10 * i, 200 + 10 * i);
        }
        assertTrue(image.getScaleX() > 1f);
        // POINTER_UP with index bits 0 lifts pointer index 0, which is finger id 0; finger id 1
        // stays at 250.
        touch(image, t, MotionEvent.ACTION_POINTER_UP, 0, 50, 250); // the first finger lifts
        // The remaining finger moves from 250 to 260, so the pan must be exactly +10. A pan that
        // still used the lifted finger's last x of 50 would give a much larger jump.
        touch(image, t, MotionEvent.ACTION_MOVE, 1, 250);
        touch(image, t, MotionEvent.ACTION_MOVE, 1, 260);
        assertEquals(10f, image.getTranslationX(), 0.01f);
    }

    /** The attachments viewer on these images. */
    private static ImageExtractFragment openViewer(MainActivity main, ArrayList<String> images) {
        ImageExtractFragment viewer = new ImageExtractFragment();
        // The viewer reads its image list from the "images" argument.
        Bundle args = new Bundle();
        args.putStringArrayList("images", images);
        viewer.setArguments(args);
        open(main, viewer);
        return viewer;
    }

    /** One touch event with a finger at each x (all at y 300), pointer ids from firstId on. */
    private static void touch(View view, long down, int action, int firstId, float... xs) {
        // Each finger gets a pointer id from firstId upward and an x from xs, with every y set to
        // 300.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xs[i];
            at[i].y = 300;
        }
        // The arguments after the coordinates are metaState, buttonState, x and y precision 1,
        // then zero for device id, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Sleeping 20 ms gives each following event a later event time than the one before.
        SystemClock.sleep(20);
    }

    // ---- classroom CCTV ----

    @Test
    public void watchClassroomCctv() {
        // Only cctv_view is granted. Opening the screen loads the first program's stream URL into
        // the WebView.
        MainActivity main = signInWith("cctv_view");
        CCTVParentFragment cctv = new CCTVParentFragment();
        open(main, cctv);
        WebView web = cctv.getView().findViewById(R.id.webview);
        // the first program's stream opens with the screen
        idleUntil(() -> "https://cctv.example/live/playgroup-room".equals(shadowOf(web).getLastLoadedUrl()));
        // The tab strip's first child holds one view per program tab; two tabs are expected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) cctv.getView().findViewById(R.id.viewpagertab)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick(); // Nursery Room: no link set
        idle();
        // A program without a link hides the WebView, shows the not-configured text, and opens a
        // dialog whose text starts with the same words.
        assertEquals("CCTV streaming is not configured yet!", text(cctv.getView(), R.id.text_1));
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview).startsWith("CCTV streaming is not configured yet!"));
    }

    @Test
    public void noCctvConfigured() {
        // Every seeded CCTV link is deleted before sign-in, so the screen receives none and shows
        // the school-level message instead.
        for (JsonObject c : store().list("cctvLinks")) store().delete("cctvLinks", Store.str(c, "_id"));
        MainActivity main = signInWith("cctv_view");
        CCTVParentFragment cctv = new CCTVParentFragment();
        open(main, cctv);
        idleUntil(() -> "School has not configured CCTVs for live streaming".equals(text(cctv.getView(), R.id.text_1)));
    }

    // ---- assessments ----

    @Test
    public void shareAnAssessmentAndOpenItsReport() {
        // One assessment is seeded for the child. The list then shows two rows: the template's
        // name as a header, then the entry.
        JsonObject stored = assessment(AARAV, "Good listener");
        MainActivity main = signInWith("assessments_per");
        RecyclerView list = assessmentsList(openPlaygroupAssessments(main), 2);
        assertEquals("Term 1 Review", text(row(list, 0), R.id.tx_assessment_name));
        // Row 1 is the entry row. Tapping it opens an options list where index 1 shares the
        // assessment and index 0 views it.
        assertEquals("Not Shared", text(row(list, 1), R.id.is_shared_text));
        row(list, 1).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), 1); // Share with Parents
        toast("Shared Successfully");
        // Sharing sets notifyParents to true in storage, and the row's label then changes to
        // "Shared".
        assertTrue(stored.get("notifyParents").getAsBoolean());
        idleUntil(() -> "Shared".equals(text(row(list, 1), R.id.is_shared_text)));

        row(list, 1).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), 0); // View
        ViewAssessmentFrag view = screen(main, ViewAssessmentFrag.class);
        // The view screen is ready once it reports its one selected child, and it shows the seeded
        // notes.
        idleUntil(() -> "(1 selected)".equals(text(view.getView(), R.id.sel_child_count)));
        assertEquals("Good listener", text(view.getView(), R.id.tx_add_notes_val));
        menuAction(main, R.id.three_dots).performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 0); // Download
        // The download dialog's update button opens a viewer intent. Its URL carries the school id
        // with a "P_" prefix, the assessment's _id and a token.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.update);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().contains("/assessmentpdf?schoolid=P_" + SCHOOL + "&objid=" + Store.str(stored, "_id") + "&token="));

        menuAction(main, R.id.three_dots).performClick();
        // Unshare on the view screen sets notifyParents back to false and returns to the
        // assessments summary.
        tapRow(latestPopup().findViewById(R.id.select_items_view), 1); // Unshare
        toast("Unshared Successfully");
        assertFalse(stored.get("notifyParents").getAsBoolean());
        screen(main, AssessmentsSummaryParentFrag.class);
    }

    // ---- create, edit or delete an assessment ----

    @Test
    public void createAnAssessment() {
        MainActivity main = signInWith("assessments_per");
        AssessmentsSummaryChildFrag list = openPlaygroupAssessments(main);
        click(list.getView(), R.id.add_fab);
        AddAssessmentFrag add = screen(main, AddAssessmentFrag.class);
        // Starting from the Playgroup tab, the new assessment starts with that program already
        // chosen.
        assertEquals("Playgroup", text(add.getView(), R.id.sel_prg_val));
        click(add.getView(), R.id.btn_add_child);
        InvoicesSelChildParentFrag picker = screen(main, InvoicesSelChildParentFrag.class);
        ViewPager tabs = picker.getView().findViewById(R.id.viewpager);
        // The child picker has three tabs, and its item 0 is the tab holding the two Playgroup
        // children.
        idleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
        Fragment playgroup = ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(0);
        idleUntil(() -> playgroup.getView() != null);
        RecyclerView children = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> children.getAdapter() != null && children.getAdapter().getItemCount() == 2);
        // Picking the first child and pressing done returns to the add screen with one child
        // counted.
        tapRow(children, 0);
        click(playgroup.getView(), R.id.done_btn);
        AddAssessmentFrag back = screen(main, AddAssessmentFrag.class);
        assertEquals("(1 selected)", text(back.getView(), R.id.sel_child_count));

        click(back.getView(), R.id.btn_sel_template);
        AssessmentsTemplatesSummaryFrag templates = screen(main, AssessmentsTemplatesSummaryFrag.class);
        RecyclerView rows = templates.getView().findViewById(R.id.ass_templates_list);
        // Exactly one template is seeded, so choosing row 0 fills the form with that template's
        // subjects.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        tapRow(rows, 0);
        AddAssessmentFrag filled = screen(main, AddAssessmentFrag.class);
        RecyclerView subjects = filled.getView().findViewById(R.id.sel_templates_view);
        ((EditText) row(subjects, 0).findViewById(R.id.et_subj_val)).setText("8");
        ((EditText) filled.getView().findViewById(R.id.message_txt)).setText("Counts to 20");
        click(filled.getView(), R.id.save_btn);
        toast("New Assessment added");
        // The save stores the typed subject value, the notes, the Playgroup program and one
        // student. The app then returns to the summary, whose Playgroup tab has two rows.
        JsonObject saved = store().list("assessments").get(0);
        assertEquals("8", saved.getAsJsonArray("subjects").get(0).getAsJsonObject().get("subjectValue").getAsString());
        assertEquals("Counts to 20", Store.str(saved, "additionalNotes"));
        assertEquals(PLAYGROUP, Store.str(saved, "programid"));
        assertEquals(1, saved.getAsJsonArray("students").size());
        AssessmentsSummaryChildFrag again = (AssessmentsSummaryChildFrag) playgroupTab(screen(main, AssessmentsSummaryParentFrag.class));
        assessmentsList(again, 2);
    }

    @Test
    public void anAssessmentNeedsAChild() {
        MainActivity main = signInWith("assessments_per");
        click(openPlaygroupAssessments(main).getView(), R.id.add_fab);
        // Saving without a child shows a toast, and nothing reaches the assessments collection.
        click(screen(main, AddAssessmentFrag.class).getView(), R.id.save_btn);
        toast("Select atleast one child");
        assertTrue(store().list("assessments").isEmpty());
    }

    @Test
    public void editThenDeleteAnAssessment() {
        // The seeded assessment has empty notes and one entry in its updated history.
        JsonObject stored = assessment(AARAV, "");
        MainActivity main = signInWith("assessments_per");
        RecyclerView list = assessmentsList(openPlaygroupAssessments(main), 2);
        row(list, 1).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), 0); // View
        ViewAssessmentFrag view = screen(main, ViewAssessmentFrag.class);
        idleUntil(() -> "(1 selected)".equals(text(view.getView(), R.id.sel_child_count)));
        click(view.getView(), R.id.fab_edit);
        AddAssessmentFrag edit = screen(main, AddAssessmentFrag.class);
        assertEquals("Edit Assessment", main.center_title1.getText().toString());
        ((EditText) edit.getView().findViewById(R.id.message_txt)).setText("Sings along");
        click(edit.getView(), R.id.save_btn);
        toast("Assessment is updated");
        assertEquals("Sings along", Store.str(stored, "additionalNotes"));
        // An edit appends to the updated history, so index 1 is the new entry, recorded with the
        // signed-in staff name.
        assertEquals("Asha", Store.str(stored.getAsJsonArray("updated").get(1).getAsJsonObject(), "updatedBy"));

        RecyclerView again = assessmentsList((AssessmentsSummaryChildFrag) playgroupTab(screen(main, AssessmentsSummaryParentFrag.class)), 2);
        row(again, 1).performClick();
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), 0); // View
        ViewAssessmentFrag view2 = screen(main, ViewAssessmentFrag.class);
        idleUntil(() -> "(1 selected)".equals(text(view2.getView(), R.id.sel_child_count)));
        click(view2.getView(), R.id.fab_edit);
        screen(main, AddAssessmentFrag.class);
        // Delete is a toolbar action on the edit screen. After confirming, the collection is empty
        // and the app is back on the summary.
        menuAction(main, R.id.menu_delete_).performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonok);
        toast("Assessment is deleted");
        assertTrue(store().list("assessments").isEmpty());
        screen(main, AssessmentsSummaryParentFrag.class);
    }

    // ---- helpers ----

    /** The test's own grant: the school's package and the admin get these features. */
    private MainActivity signInWith(String... features) {
        // The same features are written to the school's package and, as a deep copy, to the
        // admin's first school entry. This way the two JSON trees do not share one array. Both
        // writes happen before signIn, so the session sees them.
        JsonArray per = new JsonArray();
        for (String f : features) per.add(f);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", per);
        store().update("schools", SCHOOL, school);
        store().staffByMobile(ADMIN_CC, ADMIN_MOBILE).getAsJsonArray("schools").get(0).getAsJsonObject()
                .add("permissions", per.deepCopy());
        return signIn();
    }

    /**
     * The seeded album has an empty cover and an empty programs array, with the given photos as
     * its attachments. Tests assert on the returned object after the app acts, so it reflects the
     * later server writes.
     */
    private JsonObject album(String title, JsonObject... photos) {
        JsonObject a = new JsonObject();
        a.addProperty("schoolid", SCHOOL);
        a.addProperty("FolderTitle", title);
        a.addProperty("FolderPic", "");
        a.addProperty("EventDate", "1796083200000");
        a.addProperty("createdOn", "1796083200000");
        a.addProperty("updatedTime", "1796083200000");
        a.addProperty("createdByName", "Asha");
        a.add("programs", new JsonArray());
        JsonArray list = new JsonArray();
        for (JsonObject p : photos) list.add(p);
        a.add("attachments", list);
        return store().insert("albums", a);
    }

    /**
     * An attachment entry with two image URL records, Medium first and Small second. This is the
     * same order the download test reads at index 0 for the medium copy.
     */
    private static JsonObject photo(String uploadedTime, String medium, String small) {
        JsonArray urls = new JsonArray();
        for (String[] u : new String[][] {{"Medium", medium}, {"Small", small}}) {
            JsonObject url = new JsonObject();
            url.addProperty("_id", Store.newId());
            url.addProperty("type", "image");
            url.addProperty("size", u[0]);
            url.addProperty("path", u[1]);
            urls.add(url);
        }
        JsonObject p = new JsonObject();
        p.addProperty("_id", Store.newId());
        p.addProperty("uploadedTime", uploadedTime);
        p.add("URLs", urls);
        return p;
    }

    /** An assessment of the child in Playgroup on the seeded template, saved by Asha. */
    private JsonObject assessment(String child, String notes) {
        // The first seeded template supplies the id, name and subjects. Subjects are deep-copied
        // so that edits to the assessment do not touch the template.
        JsonObject template = store().list("assessmentTemplates").get(0);
        JsonObject a = new JsonObject();
        a.addProperty("schoolid", SCHOOL);
        a.addProperty("programid", PLAYGROUP);
        a.addProperty("Assessmentid", Store.str(template, "_id"));
        a.addProperty("AssessmentName", Store.str(template, "AssessmentName"));
        a.add("subjects", template.get("subjects").deepCopy());
        JsonArray students = new JsonArray();
        students.add(child);
        a.add("students", students);
        a.addProperty("additionalNotes", notes);
        a.addProperty("notifyParents", false);
        a.addProperty("createdOn", "1796083200000");
        a.addProperty("updatedOn", "1796083200000");
        JsonObject by = new JsonObject();
        by.addProperty("updatedBy", "Asha");
        by.addProperty("updatedTime", "1796083200000");
        // The history starts with one entry, which is why an edit is read back at index 1.
        JsonArray updated = new JsonArray();
        updated.add(by);
        a.add("updated", updated);
        return store().insert("assessments", a);
    }

    /** Albums, as Home opens it, then the one album. */
    private static SpecificAlbumFragment openAlbum(MainActivity main) {
        AlbumsSummaryFragment albums = new AlbumsSummaryFragment();
        open(main, albums);
        GridView grid = albums.getView().findViewById(R.id.galleryGridView);
        // The album list must show exactly one album before item 0 is opened, so callers seed a
        // single album.
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        return screen(main, SpecificAlbumFragment.class);
    }

    /** Assessments, as Home opens it, on the Playgroup tab (tabs: Kindergarten, Nursery, Playgroup). */
    private static AssessmentsSummaryChildFrag openPlaygroupAssessments(MainActivity main) {
        AssessmentsSummaryParentFrag assessments = new AssessmentsSummaryParentFrag();
        open(main, assessments);
        return (AssessmentsSummaryChildFrag) playgroupTab(assessments);
    }

    private static Fragment playgroupTab(AssessmentsSummaryParentFrag assessments) {
        ViewPager tabs = assessments.getView().findViewById(R.id.viewpager);
        idleUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3);
        // Playgroup is tab index 2. Selecting it makes the pager create that tab's fragment, whose
        // view is then awaited.
        tabs.setCurrentItem(2);
        Fragment tab = ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(2);
        idleUntil(() -> tab.getView() != null);
        return tab;
    }

    /** The tab's list once it shows this many rows (a header per assessment name, then its entries). */
    private static RecyclerView assessmentsList(AssessmentsSummaryChildFrag tab, int rows) {
        RecyclerView list = tab.getView().findViewById(R.id.assessments_view);
        // Waiting for the exact row count makes sure the list has loaded before rows are read.
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View latestPopup() {
        // The looper is run first so that a popup opened by the last click is actually showing.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks an item of the open popup menu. */
    private static void popupMenuItem(int position) {
        View content = latestPopup();
        // The popup's content is either the ListView itself or a container whose first child is
        // the ListView.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        items.performItemClick(null, position, position);
        idle();
    }

    /** Downloads are saved as "image/jpg", which a device's media store takes; the test's one needs it listed. */
    private static void mediaStoreTakesImageJpg() {
        // All existing mappings are cleared, then only jpg maps to "image/jpg".
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpg");
    }

    /** What the app writes to the media store's n-th download row. */
    private static ByteArrayOutputStream mediaStoreRow(MainActivity main, int n) {
        ByteArrayOutputStream row = new ByteArrayOutputStream();
        // The stream is bound to the download row with id n. Tests register ids 1 and 2 for the
        // first and second download the app inserts.
        shadowOf(main.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, n), row);
        return row;
    }

    private static Fragment current(MainActivity main) {
        // The screen currently shown is whatever fragment sits in the activity's main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        // The test waits until the main container holds a fragment of this type whose view has
        // been created, then returns it cast.
        idleUntil(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    private static View menuAction(MainActivity main, int id) {
        // The menu is rebuilt for the screen now on top, so the returned action view belongs to
        // that screen's toolbar items.
        main.invalidateOptionsMenu();
        idle();
        return main.toolbar.getMenu().findItem(id).getActionView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null" instead of throwing, so a missing text
        // shows up as a failed comparison.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * If the wait gives up, the plain assertEquals reports the expected text next to the latest
     * toast actually shown.
     */
    private static void toast(String text) {
        try {
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    private static View row(RecyclerView rv, int position) {
        // The test waits until the row is laid out and bound before reading its item view.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row the way a finger does (the app's RecyclerTouchListener reads touches). */
    private static void tapRow(RecyclerView rv, int position) {
        View r = row(rv, position);
        // The tap lands at the center of the row, in the list's coordinates.
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so it reads as a single
        // tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
