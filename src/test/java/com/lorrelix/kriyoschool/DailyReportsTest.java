/*
 * Drives each daily report screen (food, sleep, potty, health, star, observation, play and learn)
 * through MainActivity under Robolectric and checks what lands in the backend store's "activities"
 * collection. A typical test signs in, opens a report fragment, picks the two Playgroup children
 * through the picker, fills the required fields, taps done, then waits in posted() until the
 * matching activity appears. The local outbox table is shared state that every test reads, so it
 * is emptied before each one. Some tests delete a child from the store so the post is refused and
 * stays queued for the outbox screen's retry and delete menu.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.fragments.ActivitiesSelChildParentFrag;
import com.lorrelix.kriyoschool.fragments.ActivitiesTagsSelection;
import com.lorrelix.kriyoschool.fragments.FoodFragment;
import com.lorrelix.kriyoschool.fragments.FragmentObservation;
import com.lorrelix.kriyoschool.fragments.HealthFragment;
import com.lorrelix.kriyoschool.fragments.ObservationFragment;
import com.lorrelix.kriyoschool.fragments.OutboxFragment;
import com.lorrelix.kriyoschool.fragments.PlayAndLearnFragment;
import com.lorrelix.kriyoschool.fragments.PottyFragment;
import com.lorrelix.kriyoschool.fragments.SleepFragment;
import com.lorrelix.kriyoschool.fragments.StarFragment;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDB;
import com.lorrelix.kriyoschool.roomDataBase.DatabasePostDuo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import backendstub.Store;

/** Daily reports and the outbox: pick children, fill the report, queue it, see it posted. */
public class DailyReportsTest extends AppTestBase {
    /**
     * Store ids of the school and of the two Playgroup children; deleting either child from
     * "children" makes a post for the selected pair fail with "Child not found".
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    private static final String DIYA = "5f1a2b3c4d5e6f7a8b9c0e02";

    /**
     * Runs before every test so that checks such as size 1 or isEmpty on the outbox count only
     * rows queued by the current test.
     */
    @Before
    public void emptyOutbox() {
        outbox().nukeTable();
    }

    // ---- food ----

    @Test
    public void foodReportWithPhotoIsUploadedAndPosted() throws Exception {
        MainActivity main = signIn();
        FoodFragment food = new FoodFragment();
        open(main, food);
        // The label reads "(2 selected)" because the Playgroup tab holds two children and the
        // picker's All button selects both.
        pickPlaygroupChildren(main, food);
        assertEquals("(2 selected)", text(food, R.id.sel_child_count));

        // meal items from the school's Food list
        food.getView().findViewById(R.id.btn_add_meal_item).performClick();
        // The add button swaps the tag picker into main_container; current() returns it, cast to
        // the type of the variable it is assigned to.
        ActivitiesTagsSelection tags = current(main);
        RecyclerView items = tags.getView().findViewById(R.id.meal_view);
        // The school's Food tag list has six entries; row 0 is the one posted as "Rice" below.
        idleUntil(() -> items.getAdapter().getItemCount() == 6);
        tapRow(items, 0);
        tags.getView().findViewById(R.id.done).performClick();
        // Done returns to the same FoodFragment instance, so the selection made before opening the
        // tag picker is still held.
        assertEquals(food, current(main));

        // The lunch chip sets the meal type, which is posted as itemType "Lunch".
        food.getView().findViewById(R.id.chip_lunch).performClick();
        ((EditText) food.getView().findViewById(R.id.message_txt)).setText("Ate well");
        attachPhoto(main, food);

        food.getView().findViewById(R.id.done_btn).performClick();
        JsonObject act = posted("Food");
        assertEquals("Lunch", act.get("itemType").getAsString());
        assertEquals("Rice", act.getAsJsonArray("itemname").get(0).getAsString());
        assertEquals("Ate well", act.get("details").getAsString());
        // Both selected children sit in the first studentdetails group, so its students array has
        // two entries.
        assertEquals(2, act.getAsJsonArray("studentdetails").get(0).getAsJsonObject().getAsJsonArray("students").size());
        // the photo went to the replacement's S3 store and its URL into the post
        String url = act.getAsJsonArray("attachments").get(0).getAsJsonObject().get("path").getAsString();
        // Cuts the storage key out of the URL by starting one past the slash before "lssplprod",
        // e.g. "…/lssplprod/<school>/Activities/Images/and_x.jpg" gives
        // "lssplprod/<school>/Activities/Images/and_x.jpg".
        String key = url.substring(url.indexOf("/lssplprod/") + 1);
        assertTrue(key.startsWith("lssplprod/" + SCHOOL + "/Activities/Images/and_"));
        // A non-null object under that key shows the photo bytes were uploaded before the activity
        // was posted with its path.
        assertNotNull(backend.object(key));
        // the screen closed at once; the outbox is empty again once the post is through
        assertFalse(main.getSupportFragmentManager().getFragments().contains(food));
        // The queued row is deleted only after a successful post, so an empty outbox marks
        // completion.
        idleUntil(() -> outbox().fetchAllData().isEmpty());
        assertEquals("Food activity sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foodNeedsChildrenAndMealType() {
        // Validation runs in a fixed order: children are checked first, then the meal type, each
        // with its own toast.
        MainActivity main = signIn();
        FoodFragment food = new FoodFragment();
        open(main, food);
        food.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Select atleast one Child", ShadowToast.getTextOfLatestToast());
        pickPlaygroupChildren(main, food);
        food.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Select Meal Type", ShadowToast.getTextOfLatestToast());
        // A submit that fails validation queues nothing.
        assertTrue(outbox().fetchAllData().isEmpty());
    }

    @Test
    public void foodReportOfflineLeavesTheFormUsable() {
        MainActivity main = signIn();
        // Lunch is the one field besides the children needed to pass validation here.
        submitOfflineLeavesTheFormUsable(main, new FoodFragment(), R.id.chip_lunch);
    }

    // ---- sleep ----

    @Test
    public void sleepReport() {
        MainActivity main = signIn();
        SleepFragment sleep = new SleepFragment();
        open(main, sleep);
        pickPlaygroupChildren(main, sleep);
        sleep.getView().findViewById(R.id.done_btn).performClick();
        // With neither start nor end time set the sleep report is rejected.
        assertEquals("Select atleast one of 'Start' and 'End' timings", ShadowToast.getTextOfLatestToast());

        // the time picker opens at the current time; take it as the start
        sleep.getView().findViewById(R.id.btn_start_time).performClick();
        // Accepting the picker without changing it stores the current time as the start.
        latestDialog().findViewById(R.id.done_btn).performClick();
        String from = text(sleep, R.id.tx_start_time);
        sleep.getView().findViewById(R.id.done_btn).performClick();
        JsonObject act = posted("Sleep");
        assertEquals(from, act.get("fromtime").getAsString());
        // An end time never set is posted as an empty string, not omitted.
        assertEquals("", act.get("totime").getAsString());
    }

    /** A start time set before the children are picked still shows, and is posted, on return from the picker. */
    @Test
    public void sleepTimeSetBeforePickingChildren() {
        MainActivity main = signIn();
        SleepFragment sleep = new SleepFragment();
        // The helper sets the start time first and checks it survived the trip through the child
        // picker.
        String from = startTimeSetBeforePickingChildren(main, sleep);
        sleep.getView().findViewById(R.id.done_btn).performClick();
        assertEquals(from, posted("Sleep").get("fromtime").getAsString());
    }

    // ---- potty ----

    @Test
    public void pottyReport() {
        MainActivity main = signIn();
        PottyFragment potty = new PottyFragment();
        open(main, potty);
        pickPlaygroupChildren(main, potty);
        potty.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Select Diaper state", ShadowToast.getTextOfLatestToast());
        potty.getView().findViewById(R.id.chip_wet).performClick();
        potty.getView().findViewById(R.id.done_btn).performClick();
        JsonObject act = posted("Potty");
        // Picking the wet chip posts both the diaper state "Diaper" and the type "Wet".
        assertEquals("Diaper", act.get("diaperstate").getAsString());
        assertEquals("Wet", act.get("diapertype").getAsString());
    }

    @Test
    public void pottyReportSentOfflineCanBeSentAgain() {
        MainActivity main = signIn();
        PottyFragment potty = new PottyFragment();
        open(main, potty);
        pickPlaygroupChildren(main, potty);
        potty.getView().findViewById(R.id.chip_wet).performClick();
        // The Wi-Fi drops only after the form is filled, so the failure is in submitting, not in
        // loading the picker.
        wifi(false);
        potty.getView().findViewById(R.id.done_btn).performClick();
        // nothing is queued, and the form is left usable, not behind the wait dialog
        assertTrue(outbox().fetchAllData().isEmpty());
        assertEquals(potty, current(main));
        // The wait dialog opened by done must have been dismissed, or the form would stay blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        wifi(true);
        // The same form, still holding its children and chip, is submitted again once Wi-Fi is
        // back.
        potty.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Wet", posted("Potty").get("diapertype").getAsString());
    }

    // ---- health ----

    @Test
    public void healthGrowthReport() {
        MainActivity main = signIn();
        HealthFragment health = new HealthFragment();
        open(main, health);
        pickPlaygroupChildren(main, health);
        // The growth chip makes at least one growth parameter required.
        health.getView().findViewById(R.id.chip_growth).performClick();
        health.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Enter atleast one growth parameter", ShadowToast.getTextOfLatestToast());
        // Tapping the weight row selects which parameter the shared et_growth_value field fills.
        health.getView().findViewById(R.id.weight_lay).performClick();
        ((EditText) health.getView().findViewById(R.id.et_growth_value)).setText("12.5");
        health.getView().findViewById(R.id.done_btn).performClick();
        JsonObject act = posted("Health");
        assertEquals("Growth", act.get("healthtype").getAsString());
        // The entered value is posted with " kg" appended, "12.5" becoming "12.5 kg"; the
        // untouched height is posted as "".
        assertEquals("12.5 kg", act.get("weight").getAsString());
        assertEquals("", act.get("height").getAsString());
    }

    // ---- star ----

    @Test
    public void starAward() {
        MainActivity main = signIn();
        StarFragment star = new StarFragment();
        open(main, star);
        pickPlaygroupChildren(main, star);
        star.getView().findViewById(R.id.btn_add_star).performClick();
        ActivitiesTagsSelection tags = current(main);
        RecyclerView items = tags.getView().findViewById(R.id.meal_view);
        // The Star tag list has three entries; row 1 is "Helping Hand".
        idleUntil(() -> items.getAdapter().getItemCount() == 3);
        tapRow(items, 1);
        tags.getView().findViewById(R.id.done).performClick();
        assertEquals("Helping Hand", text(star, R.id.star_type_text));
        star.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Helping Hand", posted("Star").get("startype").getAsString());
    }

    // ---- observation ----

    @Test
    public void observationReport() {
        MainActivity main = signIn();
        ObservationFragment obs = new ObservationFragment();
        open(main, obs);
        pickPlaygroupChildren(main, obs);
        obs.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Enter Observation details", ShadowToast.getTextOfLatestToast());
        ((EditText) obs.getView().findViewById(R.id.message_txt)).setText("Stacks six blocks");
        // Ticking the notify box is posted as notifyTeam true.
        obs.getView().findViewById(R.id.notify_check).performClick();
        obs.getView().findViewById(R.id.done_btn).performClick();
        JsonObject act = posted("Observation");
        assertEquals("Stacks six blocks", act.get("details").getAsString());
        assertTrue(act.get("notifyTeam").getAsBoolean());

        // the child's observations, as a notification about Aarav opens them
        FragmentObservation childObs = new FragmentObservation();
        android.os.Bundle b = new android.os.Bundle();
        // The child screen takes the child as a Parcelable ChiledModel, built here by converting
        // the store's JSON record with Gson.
        b.putParcelable("childmodels", new Gson().fromJson(store().find("children", AARAV), ChiledModel.class));
        childObs.setArguments(b);
        open(main, childObs);
        RecyclerView rows = childObs.getView().findViewById(R.id.observations_view);
        // Exactly one row means the observation just posted is the only one stored for Aarav.
        idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Stacks six blocks", ((TextView) rows.getChildAt(0).findViewById(R.id.observation_details)).getText().toString());
    }

    // ---- play and learn ----

    @Test
    public void playAndLearnReport() {
        MainActivity main = signIn();
        PlayAndLearnFragment play = new PlayAndLearnFragment();
        open(main, play);
        pickPlaygroupChildren(main, play);
        play.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Select Activity Type", ShadowToast.getTextOfLatestToast());
        play.getView().findViewById(R.id.chip_outdoor).performClick();
        play.getView().findViewById(R.id.done_btn).performClick();
        // The activity name for this screen is "Play & Learn", with the ampersand.
        assertEquals("Outdoor", posted("Play & Learn").get("playactivities").getAsString());
    }

    /** A start time set before the children are picked still shows, and is posted, on return from the picker. */
    @Test
    public void playAndLearnTimeSetBeforePickingChildren() {
        MainActivity main = signIn();
        PlayAndLearnFragment play = new PlayAndLearnFragment();
        String from = startTimeSetBeforePickingChildren(main, play);
        // The activity type chip is still required even with a start time set.
        play.getView().findViewById(R.id.chip_outdoor).performClick();
        play.getView().findViewById(R.id.done_btn).performClick();
        assertEquals(from, posted("Play & Learn").get("fromtime").getAsString());
    }

    @Test
    public void playAndLearnOfflineLeavesTheFormUsable() {
        MainActivity main = signIn();
        submitOfflineLeavesTheFormUsable(main, new PlayAndLearnFragment(), R.id.chip_outdoor);
    }

    // ---- the outbox ----

    @Test
    public void refusedPostStaysInOutboxUntilRetried() {
        MainActivity main = signIn();
        PottyFragment potty = new PottyFragment();
        open(main, potty);
        pickPlaygroupChildren(main, potty);
        // Diya leaves the school before the post goes out: the replacement refuses it
        JsonObject diya = store().find("children", DIYA);
        // Diya is deleted after the picker has selected her but before done, so the queued post
        // names a child the store no longer has.
        store().delete("children", DIYA);
        potty.getView().findViewById(R.id.chip_dry).performClick();
        potty.getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> "Child not found".equals(ShadowToast.getTextOfLatestToast()));
        // A refused post is kept in the outbox, unlike a successful one.
        assertEquals(1, outbox().fetchAllData().size());

        OutboxFragment outboxScreen = new OutboxFragment();
        open(main, outboxScreen);
        RecyclerView list = outboxScreen.getView().findViewById(R.id.recycler_view);
        // The outbox screen lists the one queued row, named after its activity.
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Potty", ((TextView) list.getChildAt(0).findViewById(R.id.activity_name)).getText().toString());

        // she is back: retry from the row's menu
        store().insert("children", diya);
        // Diya's record is restored first so the retried post is accepted and the row is then
        // removed from the outbox.
        menuAction(list, R.id.action_retry);
        assertEquals("Dry", posted("Potty").get("diapertype").getAsString());
        idleUntil(() -> outbox().fetchAllData().isEmpty());
    }

    @Test
    public void deleteFromOutbox() {
        MainActivity main = signIn();
        StarFragment star = new StarFragment();
        open(main, star);
        pickPlaygroupChildren(main, star);
        star.getView().findViewById(R.id.btn_add_star).performClick();
        ActivitiesTagsSelection tags = current(main);
        RecyclerView items = tags.getView().findViewById(R.id.meal_view);
        idleUntil(() -> items.getAdapter().getItemCount() == 3);
        tapRow(items, 0);
        tags.getView().findViewById(R.id.done).performClick();
        // Deleting Aarav after the star is chosen makes the post fail and stay queued.
        store().delete("children", AARAV);
        star.getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> "Child not found".equals(ShadowToast.getTextOfLatestToast()));

        OutboxFragment outboxScreen = new OutboxFragment();
        open(main, outboxScreen);
        RecyclerView list = outboxScreen.getView().findViewById(R.id.recycler_view);
        idleUntil(() -> list.getChildCount() == 1);
        menuAction(list, R.id.action_delete);
        // Deleting the row empties the outbox table, shows the empty-list message and never posts
        // anything to the store.
        assertTrue(outbox().fetchAllData().isEmpty());
        assertEquals(View.VISIBLE, outboxScreen.getView().findViewById(R.id.msg_text).getVisibility());
        assertTrue(store().list("activities").isEmpty());
    }

    // ---- tag lists: adding a tag needs TagSettings ----

    @Test
    public void addingATagNeedsTagSettings() {
        MainActivity main = signIn();
        ActivitiesTagsSelection tags = openTags(main);
        // Without the TagSettings permission the add button is hidden.
        assertEquals(View.GONE, tags.getView().findViewById(R.id.addFab).getVisibility());
        // The first activity is finished so that a fresh sign-in picks up the permissions changed
        // below.
        main.finish();

        // the school's package and the admin both get the feature (a test-only change in the store)
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", strings("TagSettings"));
        store().update("schools", SCHOOL, school);
        JsonObject staff = store().staffByMobile(ADMIN_CC, ADMIN_MOBILE);
        Store.memberships(staff).get(0).add("permissions", strings("TagSettings"));

        main = signIn();
        tags = openTags(main);
        assertEquals(View.VISIBLE, tags.getView().findViewById(R.id.addFab).getVisibility());
        tags.getView().findViewById(R.id.addFab).performClick();
        Dialog add = latestDialog();
        ((EditText) add.findViewById(R.id.message_txt)).setText("Poha");
        add.findViewById(R.id.add).performClick();
        idleUntil(() -> "Successfully added".equals(ShadowToast.getTextOfLatestToast()));
        // The new tag is stored first in the school's list, so the six existing entries plus
        // "Poha" make seven.
        JsonArray stored = store().find("tags", "5f1a2b3c4d5e6f7a8b9c1a01").getAsJsonArray("tags");
        assertEquals("Poha", stored.get(0).getAsString());
        assertEquals(7, stored.size());
    }

    // ---- helpers ----

    private static DatabasePostDuo outbox() {
        // The outbox DAO comes from the app-wide DatabasePostDB instance, the same one the report
        // screens queue into.
        return DatabasePostDB.getInstance(RuntimeEnvironment.getApplication()).databasePostDuo();
    }

    /** The activity of this name once the outbox worker has posted it. */
    private JsonObject posted(String name) {
        // A one-element array lets the lambda hand the found activity back, since a lambda cannot
        // assign a local variable.
        JsonObject[] act = new JsonObject[1];
        idleUntil(() -> {
            List<JsonObject> l = store().findBy("activities", "activityname", name);
            // The assignment inside the condition captures the first match; the null check only
            // turns it into a boolean.
            return !l.isEmpty() && (act[0] = l.get(0)) != null;
        });
        // Every posted activity must carry the school id and the signed-in teacher's name.
        assertEquals(SCHOOL, act[0].get("schoolid").getAsString());
        assertEquals("Asha", act[0].get("teachername").getAsString());
        return act[0];
    }

    /** Children → the program tabs → "Playgroup" → All → Done; back on the report screen. */
    /** Opens the report and sets its start time, then picks the Playgroup children: the time still shows on return. */
    private static String startTimeSetBeforePickingChildren(MainActivity main, Fragment report) {
        // Opens the report, sets its start time from the dialog's default, then picks the
        // Playgroup children and checks the time still shows on return.
        open(main, report);
        report.getView().findViewById(R.id.btn_start_time).performClick();
        latestDialog().findViewById(R.id.done_btn).performClick();
        String from = text(report, R.id.tx_start_time);
        pickPlaygroupChildren(main, report);
        assertEquals(from, text(report, R.id.tx_start_time));
        return from;
    }

    /** Fills the report for the Playgroup children with the chip, and submits it as the Wi-Fi drops. */
    private void submitOfflineLeavesTheFormUsable(MainActivity main, Fragment report, int chip) {
        // Fills the report for the Playgroup children, taps the given chip, drops the Wi-Fi and
        // submits.
        open(main, report);
        pickPlaygroupChildren(main, report);
        report.getView().findViewById(chip).performClick();
        wifi(false);

        report.getView().findViewById(R.id.done_btn).performClick();
        // nothing is queued, and no wait dialog is left over the form
        assertTrue(outbox().fetchAllData().isEmpty());
        // latestDialog() idles the looper first, so a dismissal queued by the failed submit has
        // already run.
        assertFalse(latestDialog().isShowing());
        assertEquals(report, current(main));
    }

    /**
     * Opens the child picker from the report and selects every child on the Playgroup tab, ending
     * back on the same report.
     */
    private static void pickPlaygroupChildren(MainActivity main, Fragment report) {
        report.getView().findViewById(R.id.btn_add_child).performClick();
        ActivitiesSelChildParentFrag picker = current(main);
        ViewPager pager = picker.getView().findViewById(R.id.viewpager);
        // The pager adapter is set once the programs load; three tabs are expected.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Tab order is Kindergarten, Nursery, Playgroup, so index 2 is Playgroup.
        pager.setCurrentItem(2); // Kindergarten, Nursery, Playgroup
        Fragment[] tab = new Fragment[1];
        idleUntil(() -> {
            // Tabs are told apart by their TAB_TITLE argument; only a tab whose view is created
            // can be used, and the last such match is kept.
            for (Fragment f : picker.getChildFragmentManager().getFragments()) {
                if ("Playgroup".equals(f.getArguments().getString("TAB_TITLE")) && f.getView() != null) tab[0] = f;
            }
            // Waits until the Playgroup grid has loaded both children before tapping All.
            return tab[0] != null
                    && ((RecyclerView) tab[0].getView().findViewById(R.id.grid)).getAdapter().getItemCount() == 2;
        });
        // All selects every child in the tab; done then closes the picker.
        tab[0].getView().findViewById(R.id.all_fab).performClick();
        tab[0].getView().findViewById(R.id.done_btn).performClick();
        assertEquals(report, current(main));
    }

    /**
     * Opens the tag picker straight from a Bundle: an empty itemsList means nothing is
     * preselected, and "Food" chooses the six-entry Food list.
     */
    private static ActivitiesTagsSelection openTags(MainActivity main) {
        ActivitiesTagsSelection tags = new ActivitiesTagsSelection();
        android.os.Bundle b = new android.os.Bundle();
        b.putStringArrayList("itemsList", new ArrayList<>());
        b.putString("activity", "Food");
        tags.setArguments(b);
        open(main, tags);
        RecyclerView items = tags.getView().findViewById(R.id.meal_view);
        idleUntil(() -> items.getAdapter().getItemCount() == 6);
        return tags;
    }

    /** The attach icon → Image → Gallery → the in-app picker, which hands back one photo. */
    private static void attachPhoto(MainActivity main, Fragment report) throws Exception {
        // The permission is granted up front so the gallery option goes on to the picker without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lunch.jpg");
        // Writes a real 64 by 48 JPEG into the cache dir so the path handed back points to a
        // readable file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        report.getView().findViewById(R.id.attach_icon).performClick();
        // Idling lets the attach popup show before its content is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.attach_image_lay).performClick();
        latestDialog().findViewById(R.id.attach_gallery_lay).performClick();
        // Choosing Gallery starts the in-app picker for a result, identified by its custom action.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK", pick.getAction());
        HashMap<String, ArrayList<String>> sel = new HashMap<>();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // The result extra selMap maps a source label to a list of file paths; here one path under
        // "Camera".
        sel.put("Camera", paths);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selMap", sel));
        shadowOf(Looper.getMainLooper()).idle();
        // One attached photo gives one thumbnail in the report's list.
        assertEquals(1, ((RecyclerView) report.getView().findViewById(R.id.attach_list_photos)).getAdapter().getItemCount());
    }

    /** Taps the row (which arms its ⋮ icon), taps the icon, then picks the item in the menu that opens. */
    private static void menuAction(RecyclerView list, int itemId) {
        // Row 0 is tapped first because the menu icon responds only after its row is tapped.
        tapRow(list, 0);
        list.getChildAt(0).findViewById(R.id.menu_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu items sit in a ListView somewhere inside the popup's content, so it is searched
        // for.
        ListView items = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks every entry whose menu id matches; the ids are compared, not the shown
            // titles.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        }
        // Idling runs the work queued by the chosen action before the caller checks the outbox.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first ListView found in the view tree, or null when there
     * is none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Sends a synthetic tap to the row's centre: a down then an up 50 ms later, idling so click
     * handlers run.
     */
    private static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        // A row's left and top are relative to the RecyclerView, which is where the events are
        // dispatched, so no offset is needed.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast is unchecked; a wrong expected type only fails when the result is assigned, with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        // Idles first so pending fragment transactions have committed before main_container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Idles first so a dialog shown by the last click is the one returned.
     */
    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the current text of a TextView in the fragment's view.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /**
     * Builds a JSON array of the given strings, e.g. strings("TagSettings") gives ["TagSettings"].
     */
    private static JsonArray strings(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }
}
