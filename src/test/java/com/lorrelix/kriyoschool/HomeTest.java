/*
 * Robolectric tests of the signed-in Home area: the dashboard counts, Home favourites, the
 * All-features search, switching schools, the drawer, push notifications, links, shared photos,
 * the profile photo and the version check. Each test first seeds or changes records in the backend
 * stub through store(). It then calls home() to sign in and waits for the dashboard. Taps go
 * through clicks or synthetic touches, with the main looper idled after them. Results are read
 * from the fragment in main_container, from shown dialogs, from Shared and from the store.
 * outcome, walk and check together tap every tile and match what happened against the tile's
 * badge.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.SplashActivity;
import com.lorrelix.kriyoschool.fragments.AdminToolsFragment;
import com.lorrelix.kriyoschool.fragments.HomePageDetailsMainFrag;
import com.lorrelix.kriyoschool.fragments.HomePageNewFragment;
import com.lorrelix.kriyoschool.fragments.MakeFavouriteSchoolFrag;
import com.lorrelix.kriyoschool.fragments.MakeFavouriteScreen;
import com.lorrelix.kriyoschool.fragments.NotificationsHistoryFragment;
import com.lorrelix.kriyoschool.fragments.SeeAllFeaturesFragment;
import com.lorrelix.kriyoschool.fragments.SelectSchoolFragment;
import com.lorrelix.kriyoschool.fragments.StarFragment;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.services.MyFirebaseMessagingService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backendstub.Store;

/** Home, all features, favourites, the school switch, the drawer, push and links. */
public class HomeTest extends AppTestBase {
    /**
     * Ids of the seeded school, its admin's staff record and the child Aarav; the tests find and
     * change store records by these keys.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String ADMIN_ID = "5f1a2b3c4d5e6f7a8b9c0d02";
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";

    // ---- helpers ----

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted UI work finishes before the
        // next line reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 10 ms sleep lets background work progress between idle rounds; inside outcome's 300-round
     * loops this gives each wait at least about 3 seconds. An interrupt becomes an AssertionError,
     * which fails the test.
     */
    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The cast is unchecked, so a fragment of the wrong type throws ClassCastException only at the
     * caller's assignment. Idling first commits pending fragment transactions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Signs in and waits for Home's dashboard (the children card's count is in). */
    private MainActivity home() {
        MainActivity main = signIn();
        TextView children = main.findViewById(R.id.children_header_with_count);
        // The counts load asynchronously; the "(" appears only once the header holds a count such
        // as "CHILDREN (2)".
        idleUntil(() -> children.getText().toString().contains("("));
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Static, so event times keep rising across every tap made while this class is loaded,
     * starting from the uptime at class load.
     */
    private static long touchTime = SystemClock.uptimeMillis();

    /** Taps a row the way a finger does (the lists' RecyclerTouchListener reads touches); a second apart. */
    private static void touch(RecyclerView rv, int position) {
        // Scrolling first makes the row bound, so its view holder and on-screen bounds exist
        // before the touch is placed at the row's centre.
        rv.scrollToPosition(position);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Each tap's time is 1000 ms after the previous one, so no two taps share a timestamp; the
        // up event follows the down by 50 ms.
        long t = touchTime += 1000;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The drawer's row with this label. */
    private static View drawerItem(MainActivity main, String label) {
        // Matches the label exactly against each drawer row in order and returns the first match.
        ViewGroup items = main.findViewById(R.id.nav_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.nav_item_name);
            if (name.getText().toString().equals(label)) return items.getChildAt(i);
        }
        throw new AssertionError("no drawer item " + label);
    }

    /**
     * ShadowDialog's list can still hold dialogs that were closed since, so isShowing filters them
     * out; returns null when no showing dialog has that view.
     */
    private static Dialog shownDialog(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    /** Gives the school every feature of the app and the admin every permission (a paid school). */
    private void giveAllFeatures(String... features) {
        // The same permission list is set on the school record and on the admin's first school
        // membership. deepCopy keeps the two records from sharing one JsonArray. Tests call this
        // before home(), so sign-in sees the change.
        JsonArray all = new JsonArray();
        for (String f : features) all.add(f);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", all);
        store().update("schools", SCHOOL, school);
        JsonObject admin = store().find("staff", ADMIN_ID);
        admin.getAsJsonArray("schools").get(0).getAsJsonObject().add("permissions", all.deepCopy());
    }

    /**
     * Stored verbatim as both the school's and the admin's permissions, spacing and case included.
     */
    private static final String[] FEATURES = {"Attendance", "StaffAttendance", "Diary", "ParentNotes", "Play",
        "Observations", "Star", "Food", "Sleep", "Potty", "Health", "NoticeBoard", "Calendar", "History",
        "BillingReceipts", "Enquiries - New", "Enquiries Summary", "TransportTracking", "cctv_view",
        "ExpenseManagement", "ExpenseAddition", "ChildrenProfiles", "sms", "assessments_per", "reports_per",
        "Programs", "StaffProfiles", "SchoolProfile", "TagSettings", "FeeTemplates", "QRSettings",
        "ParentAccessStatus", "Photos", "ActivitesVideos", "Albums", "ChildDailyReport", "PackageDetails",
        "inventory_management_per"};

    // ---- the dashboard ----

    @Test
    public void dashboardOfTodayAndOfAPastDay() {
        // one post about Aarav this morning
        JsonObject post = new JsonObject();
        // An activity post for SCHOOL, filed under the Playgroup program with Aarav as its only
        // student.
        post.addProperty("schoolid", SCHOOL);
        post.addProperty("activityname", "Food");
        JsonObject playgroup = new JsonObject();
        playgroup.addProperty("programname", "Playgroup");
        JsonArray students = new JsonArray();
        students.add(AARAV);
        playgroup.add("students", students);
        JsonArray details = new JsonArray();
        details.add(playgroup);
        post.add("studentdetails", details);
        // createdOn is the current time in milliseconds as a string, so the post falls on today.
        post.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
        store().insert("activities", post);

        MainActivity main = home();
        assertTrue(current(main) instanceof HomePageNewFragment);
        // Two children; with the seeded attendance one is present and one not marked.
        assertEquals("CHILDREN (2)", text(main, R.id.children_header_with_count));
        assertEquals("1", text(main, R.id.stu_present_text));
        assertEquals("1", text(main, R.id.stu_notmarked_text));
        // The updates count and the staff header fill in later than the children header, so both
        // are awaited together.
        idleUntil(() -> text(main, R.id.from_sch_text).equals("1") && text(main, R.id.staff_header_with_count).equals("STAFF (1)"));
        assertEquals("1", text(main, R.id.from_sch_child_text));
        assertEquals("(3 programs)", text(main, R.id.prg_count));
        assertEquals("Little Oaks Preschool", text(main, R.id.school_name_text));
        // the Free package's banner, from Help/DashBoard.json
        idleUntil(() -> main.findViewById(R.id.upgrade_lay).getVisibility() == View.VISIBLE);
        assertEquals("You are on the Free package. Upgrade to use every feature.", text(main, R.id.upgrade_text));

        // yesterday: nothing posted, nobody marked
        ViewGroup days = main.findViewById(R.id.horiz_calendar_view);
        // The day views run up to today as the last child, so the one before it is yesterday.
        days.getChildAt(days.getChildCount() - 2).performClick();
        // Yesterday has no post, so the updates count drops to 0; nobody is marked, so both
        // children count as not marked.
        idleUntil(() -> text(main, R.id.from_sch_text).equals("0"));
        assertEquals("0", text(main, R.id.stu_present_text));
        assertEquals("2", text(main, R.id.stu_notmarked_text));

        // the updates card opens the per-program details
        main.findViewById(R.id.sch_updated_card).performClick();
        assertTrue(current(main) instanceof HomePageDetailsMainFrag);
    }

    // ---- Home favourites ----

    @Test
    public void editTheFavourites() {
        // Grants only Star, so that tile can be added to the favourites and opened.
        giveAllFeatures("Star");
        MainActivity main = home();
        RecyclerView favs = main.findViewById(R.id.fav_view);
        // Eight tiles: seven favourites, then the Edit tile at position 7.
        idleUntil(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 8);
        touch(favs, 7); // "Edit"
        MakeFavouriteScreen edit = current(main);
        RecyclerView others = edit.getView().findViewById(R.id.activities_view);
        RecyclerView mine = edit.getView().findViewById(R.id.fav_view);
        // The editor lists only the seven favourites, without the Edit tile.
        assertEquals(7, mine.getAdapter().getItemCount());
        // add Star, drop the first favourite (Assessments)
        int star = -1;
        // The order of the other activities is not fixed, so each row is scrolled into view and
        // checked by name; if none is Star, star stays -1 and the tap below fails.
        for (int i = 0; i < others.getAdapter().getItemCount(); i++) {
            others.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder h = others.findViewHolderForAdapterPosition(i);
            if (h != null && ((TextView) h.itemView.findViewById(R.id.act_name)).getText().toString().equals("Star")) star = i;
        }
        others.findViewHolderForAdapterPosition(star).itemView.findViewById(R.id.icon_fav_plus).performClick();
        idle();
        // Removes the favourite in row 0.
        mine.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_fav_minus).performClick();
        idle();
        edit.getView().findViewById(R.id.done_btn).performClick();

        assertTrue(current(main) instanceof HomePageNewFragment);
        // The saved list leaves out the removed tile and appends Star at the end. So Star sits at
        // index 6, the last favourite before Edit.
        ArrayList<String> saved = new Shared().getFavList(main);
        assertFalse(saved.contains("Assessments"));
        assertEquals("Star", saved.get(saved.size() - 1));
        RecyclerView back = main.findViewById(R.id.fav_view);
        idleUntil(() -> back.getAdapter() != null && back.getAdapter().getItemCount() == 8);
        // Index 6 is Star, so the tap must open StarFragment.
        touch(back, 6);
        assertTrue(current(main) instanceof StarFragment);
    }

    // ---- all features and the walk over every tile ----

    @Test
    public void searchAllFeatures() {
        MainActivity main = home();
        main.findViewById(R.id.see_all_header_lay).performClick();
        SeeAllFeaturesFragment all = current(main);
        RecyclerView grid = all.getView().findViewById(R.id.features_view);
        // The full count is kept to check that clearing the search restores every row.
        int everything = grid.getAdapter().getItemCount();
        ((EditText) all.getView().findViewById(R.id.searchView)).setText("sta");
        idle();
        // "Star", "Staff Communication" and "Staff Profiles", each in its section (a header and a footer)
        assertEquals(9, grid.getAdapter().getItemCount());
        ((EditText) all.getView().findViewById(R.id.searchView)).setText("zz");
        idle();
        // With no match, the empty-state text is shown.
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.default_text).getVisibility());
        ((EditText) all.getView().findViewById(R.id.searchView)).setText("");
        idle();
        assertEquals(everything, grid.getAdapter().getItemCount());
    }

    /**
     * What a tap did: "screen:<class>" (then back), the package gate "denied", the user gate
     * "locked", "dialog" (a chooser or the subscribe popup, then closed), "chat" (the support chat).
     */
    private String outcome(MainActivity main, Fragment before, Runnable tap) {
        // Dialogs shown before the tap are counted, so only a newer one counts as this tap's
        // result.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Clears the chat's shown marker, so a chat opened by an earlier tap is not counted again.
        Freshchat.getInstance(main).shown = null;
        tap.run();
        String seen = null;
        // Polls up to 300 rounds, idling and then pausing 10 ms each round, until the fragment
        // changes, a new non-progress dialog appears or the chat opens.
        for (int i = 0; i < 300 && seen == null; i++) {
            idle();
            Fragment now = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            // An identity check: any other fragment in the container means the tap opened a new
            // screen.
            if (now != before) {
                seen = "screen:" + now.getClass().getSimpleName();
            } else if (ShadowDialog.getShownDialogs().size() > dialogs
                    && ShadowDialog.getLatestDialog().findViewById(R.id.progress_message) == null) {
                // A dialog without a header is a chooser; a header equal to
                // permission_denied_title means "denied", and any other header means "locked".
                // Dismissing it keeps it from covering the next tap.
                Dialog d = ShadowDialog.getLatestDialog();
                TextView header = d.findViewById(R.id.header);
                seen = header == null ? "dialog"
                        : header.getText().toString().equals(main.getString(R.string.permission_denied_title)) ? "denied" : "locked";
                d.dismiss();
            } else if (Freshchat.getInstance(main).shown != null) {
                seen = "chat";
            }
            if (seen == null) pause();
        }
        // Reached when 300 rounds pass with no change on screen.
        if (seen == null) return "nothing";
        // For a screen, the loop first waits while a progress dialog is the latest one showing. It
        // then pops the back stack until the fragment from before the tap is back, so the next tap
        // starts from the same screen.
        if (seen.startsWith("screen:")) {
            // a user cannot leave while the wait dialog is up (the CCTV page keeps it until it loads)
            for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.progress_message) != null; i++) {
                idle();
                pause();
            }
            while (main.getSupportFragmentManager().findFragmentById(R.id.main_container) != before) {
                main.getSupportFragmentManager().popBackStackImmediate();
            }
        }
        return seen;
    }

    /** " (denied)" / " (locked)" when the tile shows that badge. */
    private static String badge(View tile) {
        // A hidden badge gives ""; a badge drawn from permission_denied gives " (denied)", and any
        // other drawable gives " (locked)".
        android.widget.ImageView badge = tile.findViewById(R.id.per_den);
        if (badge.getVisibility() != View.VISIBLE) return "";
        return shadowOf(badge.getDrawable()).getCreatedFromResId() == R.drawable.permission_denied ? " (denied)" : " (locked)";
    }

    /** Every All-features tile (by name) and every Home favourite, tapped one by one. */
    private Map<String, String> walk(MainActivity main) {
        // Keys keep their tap order. Favourites are prefixed "Home " so they do not overwrite the
        // grid tile with the same name.
        Map<String, String> out = new LinkedHashMap<>();
        RecyclerView favs = main.findViewById(R.id.fav_view);
        // Only the first seven positions are tapped, which leaves out the Edit tile at position 7.
        idleUntil(() -> favs.getAdapter() != null && favs.getAdapter().getItemCount() == 8);
        HomePageNewFragment home = current(main);
        for (int i = 0; i < 7; i++) {
            // An effectively final copy of i for the lambda.
            int p = i;
            // The list is looked up again each round, and again inside the tap, so the tap goes to
            // the list Home shows at that moment.
            RecyclerView rv = main.findViewById(R.id.fav_view);
            rv.scrollToPosition(i);
            idle();
            View tile = rv.findViewHolderForAdapterPosition(i).itemView;
            String name = "Home " + ((TextView) tile.findViewById(R.id.activity_name)).getText() + badge(tile);
            out.put(name, outcome(main, home, () -> touch((RecyclerView) main.findViewById(R.id.fav_view), p)));
        }
        main.findViewById(R.id.see_all_header_lay).performClick();
        SeeAllFeaturesFragment all = current(main);
        RecyclerView grid = all.getView().findViewById(R.id.features_view);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Fetched again each round for the same reason; a row that is still unbound gives a
            // null holder and is skipped.
            RecyclerView g = all.getView().findViewById(R.id.features_view);
            g.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder h = g.findViewHolderForAdapterPosition(i);
            TextView name = h == null ? null : h.itemView.findViewById(R.id.feature_name);
            if (name == null) continue; // a section header or footer
            // The key carries the tile's badge, so check can tell from the key alone which gate to
            // expect.
            out.put(name.getText() + badge(h.itemView), outcome(main, all, h.itemView::performClick));
        }
        return out;
    }

    /**
     * With paid set, no tile may carry any badge, and Home's Diary must open
     * RecentDiarySummaryFrag. Otherwise a denied tile, apart from School Profile, must give
     * "denied". Every other tile, locked ones included, must reach a screen, a dialog or the chat,
     * so "nothing", "locked" or an unexpected "denied" fails.
     */
    private static void check(Map<String, String> tiles, boolean paid) {
        for (Map.Entry<String, String> e : tiles.entrySet()) {
            String tile = e.getKey(), got = e.getValue();
            boolean denied = tile.endsWith(" (denied)");
            assertFalse(tile, paid && (denied || tile.endsWith(" (locked)")));
            if (paid && tile.startsWith("Home Diary")) {
                assertEquals(tile, "screen:RecentDiarySummaryFrag", got);
            } else if (denied && !tile.startsWith("School Profile")) {
                // the package lacks it: the app's "denied" popup (School Profile opens to read either way)
                assertEquals(tile, "denied", got);
            } else {
                assertTrue(tile + " -> " + got, got.startsWith("screen:") || got.equals("dialog") || got.equals("chat"));
            }
        }
    }

    @Test
    public void everyTileOpensItsScreenOrShowsItsGate() {
        Map<String, String> tiles = walk(home());
        // 49 = 7 Home favourites + 42 named All-features tiles.
        assertEquals(49, tiles.size());
        check(tiles, false);
    }

    @Test
    public void everyTileOpensItsScreenWhenTheSchoolHasTheFeatures() {
        // With every feature granted, no tile shows a badge and none may meet a gate.
        giveAllFeatures(FEATURES);
        check(walk(home()), true);
    }

    // ---- switching the school ----

    @Test
    public void switchTheSchoolAndSetTheFavourite() {
        // A copy of the seeded school without _id, so the insert gives it a new id; renamed Maple
        // Kids.
        JsonObject maple = store().find("schools", SCHOOL).deepCopy();
        maple.remove("_id");
        maple.addProperty("schoolname", "Maple Kids");
        String mapleId = store().insert("schools", maple).get("_id").getAsString();
        // The admin's membership in Maple Kids: not the favourite, admin, no permissions, one
        // program. It is added to the stored staff record before sign-in.
        JsonObject member = new JsonObject();
        member.addProperty("schoolid", mapleId);
        member.addProperty("favouriteSchool", "0");
        member.addProperty("admin", true);
        member.add("permissions", new JsonArray());
        JsonArray programs = new JsonArray();
        programs.add("Nursery");
        member.add("programs", programs);
        store().find("staff", ADMIN_ID).getAsJsonArray("schools").add(member);

        MainActivity main = home();
        main.findViewById(R.id.school_sel_lay).performClick();
        SelectSchoolFragment pick = current(main);
        RecyclerView rows = pick.getView().findViewById(R.id.school_review);
        // the favourite (and current) school first, then Maple Kids
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView other = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.school_name_sel);
        assertEquals("Maple Kids", other.getText().toString());
        other.performClick();
        assertTrue(current(main) instanceof HomePageNewFragment);
        idleUntil(() -> text(main, R.id.school_name_text).equals("Maple Kids"));
        // Choosing the row also changes the current school kept in Shared.
        assertEquals(mapleId, new Shared().getCurrentSchool(main).getSchoolid());

        // Maple Kids as the school the app opens with
        main.findViewById(R.id.school_sel_lay).performClick();
        SelectSchoolFragment again = current(main);
        ((RecyclerView) again.getView().findViewById(R.id.school_review)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.fav_select_lay).performClick();
        // The favourite control on row 0 opens the favourite-school editor.
        MakeFavouriteSchoolFrag fav = current(main);
        RecyclerView schools = fav.getView().findViewById(R.id.school_review);
        // Row 0 is left out; the rows from 1 on are compared by name and Maple Kids' row is
        // tapped.
        for (int i = 1; i < schools.getAdapter().getItemCount(); i++) {
            View row = schools.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.school_name)).getText().toString().equals("Maple Kids")) {
                row.findViewById(R.id.fav_lay).performClick();
            }
        }
        fav.getView().findViewById(R.id.done_btn).performClick();
        // member is the object placed inside the stored staff record above, so polling it shows
        // the stored value once the save lands.
        idleUntil(() -> "1".equals(Store.str(member, "favouriteSchool")));
        // The original membership loses the favourite, so only one school holds it.
        assertEquals("0", Store.str(store().find("staff", ADMIN_ID).getAsJsonArray("schools").get(0).getAsJsonObject(), "favouriteSchool"));
        // back on the school list, Maple Kids first
        idleUntil(() -> current(main) instanceof SelectSchoolFragment);
        SelectSchoolFragment list = current(main);
        RecyclerView now = list.getView().findViewById(R.id.school_review);
        // The list reloads with the new favourite in row 0.
        idleUntil(() -> now.findViewHolderForAdapterPosition(0) != null && ((TextView) now.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.school_name_fav)).getText().toString().equals("Maple Kids"));
    }

    // ---- log out ----

    @Test
    public void logOutFromTheDrawer() {
        MainActivity main = home();
        // Taken before logging out, to check afterwards that the backend has dropped this token.
        String token = new Shared().getuserData(main).getToken();
        // the drawer's items: Admin Tools opens its screen, the others go through Home's keys
        main.openDrawer();
        drawerItem(main, "Admin Tools").performClick();
        assertTrue(current(main) instanceof AdminToolsFragment);
        // Back from Admin Tools returns to Home.
        main.onBackPressed();
        assertTrue(current(main) instanceof HomePageNewFragment);
        main.openDrawer();
        idle();
        drawerItem(main, "Logout").performClick();
        // Logout starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The backend no longer maps the token to a staff member, and the local user data is gone.
        idleUntil(() -> store().staffForToken(token) == null);
        assertNull(new Shared().getuserData(main));
    }

    // ---- push notifications and deep links ----

    @Test
    public void aPushOpensTheScreenItNames() {
        // Called for the signed-in session it leaves behind; its activity is not used.
        home();
        Bundle data = new Bundle();
        // The "activity" key names the screen the push should open.
        data.putString("activity", "NotificationHistory");
        data.putString("title", "Attendance");
        data.putString("body", "Aarav Sharma was checked in");
        data.putString("schoolid", SCHOOL);
        // The message goes straight to the service's handler, without any network delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        Context app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // Tapping the notification starts SplashActivity with the intent saved in its
        // PendingIntent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash forwards to MainActivity, which must open the screen the push named.
        Intent toMain = nextStarted(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(current(main) instanceof NotificationsHistoryFragment);
    }

    @Test
    public void aLinkOpensItsModule() {
        home();
        // The link's last path segment names the module to open.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open/SeeAllFeatures"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash)).setup().get();
        assertTrue(current(main) instanceof SeeAllFeaturesFragment);
    }

    @Test
    public void photosSharedIntoTheAppMeetThePhotosGate() {
        MainActivity signedIn = home();
        // Launches MainActivity with a shared file path while the session is active.
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("sharedFilePath", new File(signedIn.getCacheDir(), "p.jpg").getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        idleUntil(() -> shownDialog(R.id.header) != null);
        // The free package lacks the Photos feature, so the permission-denied popup appears.
        assertEquals(main.getString(R.string.permission_denied_title), ((TextView) shownDialog(R.id.header).findViewById(R.id.header)).getText().toString());
    }

    // ---- profile photo ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeTheProfilePhotoFromTheDrawer() throws Exception {
        MainActivity main = home();
        // Granting gallery access lets the picker start without a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.picSelLay.performClick();
        shownDialog(R.id.attach_gallery_lay).findViewById(R.id.attach_gallery_lay).performClick();
        // The gallery pick is started for a result; that request is captured here and answered
        // below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "me.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // Native graphics mode makes compress write a real 80 × 60 JPEG for the crop screen to
            // load.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The image path comes back in the "selImage" extra, which opens the crop screen.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selImage", photo.getPath()));
        CropImageFragment crop = current(main);
        crop.getView().findViewById(R.id.crop_image_done).performClick();
        JsonObject admin = store().find("staff", ADMIN_ID);
        // The stored photo is empty until the upload and the profile update finish.
        idleUntil(() -> !Store.str(admin, "profilepic").isEmpty());
        List<String> uploaded = backend.objectPaths("lssplprod/" + SCHOOL + "/Staff/");
        // Exactly one object is uploaded under this school's Staff prefix, and the stored photo
        // URL ends with its path.
        assertEquals(1, uploaded.size());
        assertTrue(Store.str(admin, "profilepic").endsWith(uploaded.get(0)));
        // the account is refreshed with the new photo
        idleUntil(() -> Store.str(admin, "profilepic").equals(new Shared().getCurrentSchool(main).getProfilepic()));
    }

    // ---- on Home: the version check ----

    @Test
    public void anOldAppIsAskedToUpdate() {
        // The server now reports version 2.0 with a forced update.
        JsonObject version = store().findOne("versions", "name", "SchoolAndroid");
        version.addProperty("version", "2.0");
        version.addProperty("forceUpdate", true);
        MainActivity main = home();
        // The app marks the installed version as old, shows the update layout and raises a dialog.
        idleUntil(() -> main.txAppVersionHint.getText().toString().equals(" (old)"));
        assertEquals(View.VISIBLE, main.updateLay.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
