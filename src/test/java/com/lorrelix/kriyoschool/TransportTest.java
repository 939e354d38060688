/*
 * Exercises the transport screens of MainActivity end to end. Each test seeds the backend stub's
 * store through the pickupPoint, driver and route helpers and signs in with the transport feature
 * granted. It then drives the screens by clicks, typing and synthetic touches, and checks both
 * what the screens show and what the store holds. Screens are reached through the Transport Setup
 * hub or opened directly, and screen waits until the main container holds the wanted fragment with
 * a view. Several assertions read JsonObjects that insert returned after the app changed them, so
 * they rely on those objects being the stored records. The map is tested without a renderer by
 * handing MapFragment a proxy-backed GoogleMap that only records markers.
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
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddDriverProfileFragment;
import com.lorrelix.kriyoschool.fragments.AddDriversFragment;
import com.lorrelix.kriyoschool.fragments.AddPickupPointFragment;
import com.lorrelix.kriyoschool.fragments.AddPickupsFragment;
import com.lorrelix.kriyoschool.fragments.AddRouteFragment;
import com.lorrelix.kriyoschool.fragments.EditDriverFragment;
import com.lorrelix.kriyoschool.fragments.EditPickupFragment;
import com.lorrelix.kriyoschool.fragments.EditRouteFragment;
import com.lorrelix.kriyoschool.fragments.InitialDriversFragment;
import com.lorrelix.kriyoschool.fragments.InitialRoutesFragment;
import com.lorrelix.kriyoschool.fragments.MapFragment;
import com.lorrelix.kriyoschool.fragments.PickupPointsFragment;
import com.lorrelix.kriyoschool.fragments.ProfilesSelChildFrag;
import com.lorrelix.kriyoschool.fragments.ProfilesSelChildrenParentFrag;
import com.lorrelix.kriyoschool.fragments.RouteFragment;
import com.lorrelix.kriyoschool.fragments.RouteTrackerFragment;
import com.lorrelix.kriyoschool.fragments.StaffReInviteFragment;
import com.lorrelix.kriyoschool.fragments.TransportSetupFragment;
import com.lorrelix.kriyoschool.fragments.ViewDriverProfileFragment;
import com.lorrelix.kriyoschool.fragments.ViewPickupFragment;
import com.lorrelix.kriyoschool.fragments.ViewRouteFragment;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backendstub.Store;

/** Drivers, pickup points with their children, routes with stops and drivers, tracking a route. */
public class TransportTest extends AppTestBase {
    /**
     * Id of the school the records and the grant are written to; uploads are also checked under
     * this id, so it must be the school the admin signs into.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    /**
     * Child ids from that school, used as the students of seeded pickup points.
     */
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    private static final String DIYA = "5f1a2b3c4d5e6f7a8b9c0e02";

    @Before
    public void resetScreenFlags() {
        // the lists keep their "changed" flags in statics; each test starts from a fresh app
        PickupPointsFragment.isPickuppointchanged = false;
        InitialDriversFragment.isDriverChanged = false;
        InitialRoutesFragment.isRouteChanged = false;
    }

    // ---- the gate ----

    @Test
    public void transportIsOutsideTheFreePackage() {
        // A plain signIn leaves the school without the TransportTracking grant.
        MainActivity main = signIn();
        String feature = main.getString(R.string.TransportTracking);
        // what Home and All-features check before opening any transport screen, and the popup they show
        assertFalse(main.hasPermission(feature));
        // setpopUp shows the no-permission dialog; the check reads its txview text.
        main.setpopUp(feature);
        assertEquals(main.getString(R.string.schoolNoPer), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview));

        // A second sign-in after the grant has been written sees the feature.
        MainActivity paid = signInWithTransport();
        assertTrue(paid.hasPermission(feature));
    }

    // ---- drivers ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addDriverWithPhotosThenInvite() throws Exception {
        MainActivity main = signInWithTransport();
        // Grants image access up front so the gallery path does not stop on a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Tile 0 of the hub is Drivers.
        InitialDriversFragment list = hubTile(main, 0, InitialDriversFragment.class);
        View empty = list.getView().findViewById(R.id.default_text);
        // The empty-state text appears only once the empty driver list has loaded, so the list has
        // settled before the add button is pressed.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        click(list.getView(), R.id.fab);
        AddDriverProfileFragment add = screen(main, AddDriverProfileFragment.class);
        assertEquals("Mobile Number*", text(add.getView(), R.id.hint));
        // Picking a photo leads to the crop screen; the add screen is looked up again afterwards,
        // because the fragment shown on return is read fresh rather than reused.
        pickPhoto(main, add.getView(), R.id.image, "face.jpg");
        click(screen(main, CropImageFragment.class).getView(), R.id.crop_image_done);
        add = screen(main, AddDriverProfileFragment.class);
        pickPhoto(main, add.getView(), R.id.licenselayout, "licence.jpg");
        // Typed in lower case, yet the store is queried for "Ravi", so the name is saved with a
        // capital first letter.
        type(add.getView(), R.id.name, "ravi");
        type(add.getView(), R.id.mobile, "9123456780");
        type(add.getView(), R.id.licenseid, "KA0120200001");
        // On this screen button_delete is the save button.
        click(add.getView(), R.id.button_delete);

        // popup waits until a showing dialog carries exactly this message.
        popup("Driver details Added").findViewById(R.id.buttonexit).performClick(); // "Invite Driver"
        StaffReInviteFragment invite = screen(main, StaffReInviteFragment.class);
        // The invite screen opens on its second page, index 1.
        assertEquals(1, ((ViewPager) invite.getView().findViewById(R.id.viewpager)).getCurrentItem());
        JsonObject ravi = store().findOne("drivers", "driverName", "Ravi");
        assertEquals("+91", Store.str(ravi, "countryCode"));
        assertEquals("KA0120200001", Store.str(ravi, "licenseid"));
        // Exactly two uploads under the school's Drivers prefix: the profile photo and the
        // licence.
        List<String> uploaded = backend.objectPaths("lssplprod/" + SCHOOL + "/Drivers/");
        assertEquals(2, uploaded.size());
        // Each stored picture field is a suffix of one of the uploaded object paths.
        assertTrue(uploaded.stream().anyMatch(Store.str(ravi, "profilepic")::endsWith));
        assertTrue(uploaded.stream().anyMatch(Store.str(ravi, "licensepic")::endsWith));
    }

    @Test
    public void viewEditThenDeleteDriver() {
        // A route referencing the driver is seeded so the test can check the effect of deleting
        // the driver on that route.
        JsonObject ravi = driver("Ravi", "9123456780");
        JsonObject route = route("North", "Pickup", ravi, pickupPoint("Gate", "08:00 AM", AARAV));
        MainActivity main = signInWithTransport();
        InitialDriversFragment list = hubTile(main, 0, InitialDriversFragment.class);
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        tapRow(grid, 0);
        ViewDriverProfileFragment view = screen(main, ViewDriverProfileFragment.class);
        // Waits on the mobile field because the driver's details are filled in after the screen
        // shows.
        idleUntil(() -> "9123456780".equals(text(view.getView(), R.id.mobile)));
        assertEquals("Ravi", text(view.getView(), R.id.name));

        click(view.getView(), R.id.fab);
        EditDriverFragment edit = screen(main, EditDriverFragment.class);
        type(edit.getView(), R.id.name, "Ravi Kumar");
        click(edit.getView(), R.id.button_delete);
        // The update popup is answered with its second button.
        popup("Driver details Updated").findViewById(R.id.buttonok).performClick(); // "Skip"
        list = screen(main, InitialDriversFragment.class);
        RecyclerView again = list.getView().findViewById(R.id.grid);
        // The reloaded list must show the new name; row waits for that position's view holder.
        idleUntil(() -> "Ravi Kumar".equals(text(row(again, 0), R.id.grid_text)));
        // The object insert returned now carries the updated name.
        assertEquals("Ravi Kumar", Store.str(ravi, "driverName"));

        tapRow(again, 0);
        // edit waits for the fab, then opens the edit screen, whose menu holds delete.
        edit(main, ViewDriverProfileFragment.class, EditDriverFragment.class);
        menuAction(main, R.id.menu_delete_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        idleUntilToast("Driver deleted");
        screen(main, InitialDriversFragment.class);
        assertTrue(store().list("drivers").isEmpty());
        // Deleting the driver also took its id out of the route's driverids.
        assertEquals(0, route.getAsJsonArray("driverids").size());
    }

    @Test
    public void nameAndAValidNumberRequired() {
        driver("Ravi", "9123456780");
        MainActivity main = signInWithTransport();
        click(hubTile(main, 0, InitialDriversFragment.class).getView(), R.id.fab);
        AddDriverProfileFragment add = screen(main, AddDriverProfileFragment.class);
        // Save with every field empty fails first on the name.
        click(add.getView(), R.id.button_delete);
        assertEquals("Add driver name", ShadowToast.getTextOfLatestToast());
        // the screen takes one save in 10 s: each try on a fresh one
        open(main, new AddDriverProfileFragment());
        add = screen(main, AddDriverProfileFragment.class);
        type(add.getView(), R.id.name, "Mohan");
        // "0123" is too short and is rejected as a mobile number.
        type(add.getView(), R.id.mobile, "0123");
        click(add.getView(), R.id.button_delete);
        assertEquals("Enter a valid Mobile Number", ShadowToast.getTextOfLatestToast());
        open(main, new AddDriverProfileFragment());
        add = screen(main, AddDriverProfileFragment.class);
        type(add.getView(), R.id.name, "Mohan");
        type(add.getView(), R.id.mobile, "9123456780");
        click(add.getView(), R.id.button_delete);
        // Same number as the seeded driver, so the save is refused and the store still has one
        // driver.
        idleUntilToast("A driver with this number is already added");
        assertEquals(1, store().list("drivers").size());
    }

    // ---- pickup points ----

    @Test
    public void addPickupPointWithAChild() {
        MainActivity main = signInWithTransport();
        // rows 0 also waits for the empty layout, so the empty state has rendered.
        PickupPointsFragment list = openPickupPoints(main, 0);
        assertEquals("No pickuppoints are added yet!", text(list.getView(), R.id.text_1));
        click(list.getView(), R.id.fab);
        AddPickupPointFragment add = screen(main, AddPickupPointFragment.class);
        type(add.getView(), R.id.pickuppointname, "Park Gate");
        // hour 8, minute 15, meridiem 0 give 08:15 AM; meridiem 1 is PM, so the next line gives
        // 01:30 PM.
        pickTime(add.getView(), R.id.fromtimeing, 8, 15, 0);
        pickTime(add.getView(), R.id.totiming, 1, 30, 1);

        click(add.getView(), R.id.student_add);
        // The picker's Playgroup tab lists two children.
        ProfilesSelChildFrag playgroup = playgroupTab(main);
        RecyclerView kids = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        tapRow(kids, 1); // Aarav, Diya
        click(playgroup.getView(), R.id.done_btn);
        add = screen(main, AddPickupPointFragment.class);
        RecyclerView picked = add.getView().findViewById(R.id.horizontal_recycler_view2);
        // The chosen-children strip holds the one child picked.
        assertEquals(1, picked.getAdapter().getItemCount());

        click(add.getView(), R.id.button_delete);
        // The toast text, with its two spaces, must match the app's exactly.
        idleUntilToast("Pickup Point  Added");
        list = screen(main, PickupPointsFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Pickup Time : 08:15 AM", text(row(rows, 0), R.id.pickup_time));
        JsonObject point = store().findOne("pickupPoints", "pickupPointname", "Park Gate");
        // dropTime is stored in the same hh:mm AM/PM form as the picked time.
        assertEquals("01:30 PM", point.get("dropTime").getAsString());
        // Tapping row 1 picked the second child, whose id is the only student stored.
        assertEquals("[\"" + DIYA + "\"]", point.get("students").toString());
    }

    @Test
    public void viewEditThenDeletePickupPoint() {
        JsonObject point = pickupPoint("Park Gate", "08:15 AM", AARAV);
        MainActivity main = signInWithTransport();
        // rows 1 waits for the seeded point to appear before tapping it.
        tapRow(openPickupPoints(main, 1).getView().findViewById(R.id.programs_listView), 0);
        ViewPickupFragment view = screen(main, ViewPickupFragment.class);
        RecyclerView kids = view.getView().findViewById(R.id.horizontal_recycler_view2);
        // The adapter may be null until the point's details have loaded.
        idleUntil(() -> kids.getAdapter() != null && kids.getAdapter().getItemCount() == 1);
        assertEquals("08:15 AM", text(view.getView(), R.id.fromtimeing));

        click(view.getView(), R.id.fab);
        EditPickupFragment edit = screen(main, EditPickupFragment.class);
        type(edit.getView(), R.id.pickuppointname, "Lake Gate");
        click(edit.getView(), R.id.button_delete);
        idleUntilToast("Pickup Point updated");
        PickupPointsFragment list = screen(main, PickupPointsFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && "Lake Gate".equals(text(row(rows, 0), R.id.programText)));
        // Renaming the point leaves its student list untouched.
        assertEquals("[\"" + AARAV + "\"]", point.get("students").toString());

        tapRow(rows, 0);
        // Delete lives in the edit screen's menu, reached through the view screen's fab.
        edit(main, ViewPickupFragment.class, EditPickupFragment.class);
        menuAction(main, R.id.menu_delete_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        idleUntilToast("Pickup point Deleted");
        screen(main, PickupPointsFragment.class);
        assertTrue(store().list("pickupPoints").isEmpty());
    }

    @Test
    public void nameRequiredAndNamesAreUnique() {
        pickupPoint("Park Gate", "08:15 AM", AARAV);
        MainActivity main = signInWithTransport();
        click(openPickupPoints(main, 1).getView(), R.id.fab);
        AddPickupPointFragment add = screen(main, AddPickupPointFragment.class);
        // Checks run in order: name first, then drop time, then uniqueness. Unlike the driver
        // screen, this one accepts repeated saves.
        click(add.getView(), R.id.button_delete);
        assertEquals("Enter pickup point name", ShadowToast.getTextOfLatestToast());
        // Lower case, yet still refused as a duplicate of "Park Gate", so the name comparison
        // ignores case.
        type(add.getView(), R.id.pickuppointname, "park gate");
        pickTime(add.getView(), R.id.fromtimeing, 8, 15, 0);
        click(add.getView(), R.id.button_delete);
        assertEquals("Enter drop time", ShadowToast.getTextOfLatestToast());
        pickTime(add.getView(), R.id.totiming, 1, 30, 1);
        click(add.getView(), R.id.button_delete);
        idleUntilToast("A pickup point with this name already exists");
        assertEquals(1, store().list("pickupPoints").size());
    }

    // ---- routes ----

    @Test
    public void addRouteWithOrderedStopsAndADriver() {
        JsonObject gate = pickupPoint("Gate", "08:00 AM", AARAV);
        JsonObject lake = pickupPoint("Lake", "08:20 AM", DIYA);
        JsonObject ravi = driver("Ravi", "9123456780");
        MainActivity main = signInWithTransport();
        InitialRoutesFragment list = openRoutes(main, 0);
        click(list.getView(), R.id.fab);
        AddRouteFragment add = screen(main, AddRouteFragment.class);
        type(add.getView(), R.id.programName, "North");
        type(add.getView(), R.id.vehiclenumber, "KA01 1234");
        // Adding stops before a route type is chosen is refused.
        click(add.getView(), R.id.student_add);
        assertEquals("Select Route Type", ShadowToast.getTextOfLatestToast());
        click(add.getView(), R.id.routetype);
        // relative1 chooses Pickup; relative2, used in the edit test, chooses Drop.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative1).performClick();
        assertEquals("Pickup", text(add.getView(), R.id.routetype));

        click(add.getView(), R.id.student_add);
        AddPickupsFragment stops = screen(main, AddPickupsFragment.class);
        RecyclerView points = stops.getView().findViewById(R.id.gridView);
        // Both seeded points are offered as stops.
        idleUntil(() -> points.getAdapter().getItemCount() == 2);
        tapRow(points, 0); // Gate, Lake
        tapRow(points, 1);
        click(stops.getView(), R.id.done);
        add = screen(main, AddRouteFragment.class);
        RecyclerView order = add.getView().findViewById(R.id.horizontal_recycler_view2);
        // Waits until the second stop's view holder is laid out, since drag needs holders for both
        // positions.
        idleUntil(() -> order.findViewHolderForAdapterPosition(1) != null);
        // Moving position 1 onto 0 puts Lake first, so Lake gets preference "0" in the saved
        // route.
        drag(add, order, 1, 0); // Lake first
        assertEquals("Lake", text(row(order, 0), R.id.programText));

        click(add.getView(), R.id.staff_add);
        AddDriversFragment drivers = screen(main, AddDriversFragment.class);
        RecyclerView grid = drivers.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        click(drivers.getView(), R.id.done);
        add = screen(main, AddRouteFragment.class);
        // horizontal_recycler_view holds the drivers chosen for the route.
        assertEquals(1, ((RecyclerView) add.getView().findViewById(R.id.horizontal_recycler_view)).getAdapter().getItemCount());

        click(add.getView(), R.id.button_delete);
        idleUntilToast("Route Added");
        list = screen(main, InitialRoutesFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        JsonObject route = store().findOne("routes", "routeName", "North");
        assertEquals("Pickup", route.get("type").getAsString());
        assertEquals("[\"" + id(ravi) + "\"]", route.get("driverids").toString());
        // Preferences are saved as strings in the dragged order: Lake "0", then Gate "1".
        assertEquals("[{\"pid\":\"" + id(lake) + "\",\"preference\":\"0\"},{\"pid\":\"" + id(gate) + "\",\"preference\":\"1\"}]",
                route.get("pickpoints").toString());
    }

    @Test
    public void driverListLoadsAfterLeavingTheAppWhileItLoads() {
        driver("Ravi", "9123456780");
        MainActivity main = signInWithTransport();
        // Opened directly rather than through the hub; executePendingTransactions commits it now,
        // so its load starts before the activity stops.
        main.replaceFragment(new AddDriversFragment());
        main.getSupportFragmentManager().executePendingTransactions();
        // the user leaves the app before the drivers arrive, then comes back
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        // Stop, restart and start run back to back with no looper idling in between, so the driver
        // request is still unanswered when the activity returns.
        app.callActivityOnStop(main);
        app.callActivityOnRestart(main);
        app.callActivityOnStart(main);
        RecyclerView grid = screen(main, AddDriversFragment.class).getView().findViewById(R.id.grid);
        // The list must still fill once the reply arrives after the activity came back.
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void viewEditThenDeleteRoute() {
        JsonObject gate = pickupPoint("Gate", "08:00 AM", AARAV);
        JsonObject route = route("North", "Pickup", driver("Ravi", "9123456780"), gate);
        MainActivity main = signInWithTransport();
        tapRow(openRoutes(main, 1).getView().findViewById(R.id.programs_listView), 0);
        ViewRouteFragment view = screen(main, ViewRouteFragment.class);
        idleUntil(() -> "North".equals(text(view.getView(), R.id.programName)));
        RecyclerView stops = view.getView().findViewById(R.id.horizontal_recycler_view2);
        // Each stop row shows its pickup point's scheduled time.
        assertEquals("08:00 AM", text(row(stops, 0), R.id.time));

        click(view.getView(), R.id.fab);
        EditRouteFragment edit = screen(main, EditRouteFragment.class);
        type(edit.getView(), R.id.programName, "North Loop");
        click(edit.getView(), R.id.routetype);
        // relative2 sets the type to Drop.
        ShadowDialog.getLatestDialog().findViewById(R.id.relative2).performClick();
        click(edit.getView(), R.id.button_delete);
        idleUntilToast("Route Updated");
        InitialRoutesFragment list = screen(main, InitialRoutesFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> "North Loop".equals(text(row(rows, 0), R.id.programText)));
        // The stored route object now has type Drop.
        assertEquals("Drop", route.get("type").getAsString());

        tapRow(rows, 0);
        deleteTheOpenRoute(main);
        screen(main, InitialRoutesFragment.class);
        assertTrue(store().list("routes").isEmpty());
    }

    @Test
    public void deletedLastRouteStaysGoneOnReturn() {
        route("North", "Pickup", driver("Ravi", "9123456780"), pickupPoint("Gate", "08:00 AM", AARAV));
        MainActivity main = signInWithTransport();
        tapRow(openRoutes(main, 1).getView().findViewById(R.id.programs_listView), 0);
        deleteTheOpenRoute(main);
        InitialRoutesFragment list = screen(main, InitialRoutesFragment.class);
        // After the delete, the list shows its empty layout.
        idleUntil(() -> list.getView().findViewById(R.id.empty_content_lay).getVisibility() == View.VISIBLE);

        // to Add Route and back without adding one: the list is still empty
        click(list.getView(), R.id.fab);
        screen(main, AddRouteFragment.class);
        // Back pops the add screen without saving; idle lets the list's refresh run before its
        // count is checked.
        main.onBackPressed();
        InitialRoutesFragment back = screen(main, InitialRoutesFragment.class);
        idle();
        assertEquals(0, ((RecyclerView) back.getView().findViewById(R.id.programs_listView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, back.getView().findViewById(R.id.empty_content_lay).getVisibility());
    }

    @Test
    public void nameTypeAndStopsRequired() {
        MainActivity main = signInWithTransport();
        // Opened with rows 0, so the empty state has loaded before the fab is pressed.
        click(openRoutes(main, 0).getView(), R.id.fab);
        AddRouteFragment add = screen(main, AddRouteFragment.class);
        // Checks run in order: route name, then type, then stops.
        click(add.getView(), R.id.button_delete);
        assertEquals("Enter Route Name", ShadowToast.getTextOfLatestToast());
        type(add.getView(), R.id.programName, "North");
        click(add.getView(), R.id.button_delete);
        assertEquals("Select Route Type", ShadowToast.getTextOfLatestToast());
        click(add.getView(), R.id.routetype);
        ShadowDialog.getLatestDialog().findViewById(R.id.relative1).performClick();
        click(add.getView(), R.id.button_delete);
        assertEquals("Select Pickup Points", ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the store.
        assertTrue(store().list("routes").isEmpty());
    }

    // ---- tracking a route ----

    @Test
    public void trackARouteOnItsStopsAndOnTheMap() {
        JsonObject gate = pickupPoint("Gate", "08:00 AM", AARAV);
        JsonObject lake = pickupPoint("Lake", "08:20 AM", DIYA);
        JsonObject route = route("North", "Pickup", driver("Ravi", "9123456780"), gate, lake);
        // the drivers' app has reported: the bus is at Lake, reached Gate at 08:02, Aarav boarded
        JsonObject tracking = new JsonObject();
        // status holds the id of the stop the bus is at.
        tracking.addProperty("status", id(lake));
        // Coordinates are strings; the marker check expects them parsed to these doubles.
        tracking.addProperty("lat", "12.9716");
        tracking.addProperty("lng", "77.5946");
        JsonObject arrivals = new JsonObject();
        // arrivals maps a stop id to a millisecond timestamp string.
        arrivals.addProperty(id(gate), String.valueOf(System.currentTimeMillis()));
        tracking.add("arrivals", arrivals);
        JsonArray boarded = new JsonArray();
        boarded.add(AARAV);
        tracking.add("boarded", boarded);
        // Added to the stored route object after insert, so the app reads it along with the route.
        route.add("tracking", tracking);

        MainActivity main = signInWithTransport();
        RouteTrackerFragment tracker = openTracker(main);
        View steps = tracker.getView().findViewById(R.id.vertical_stepper_form);
        // The stepper rows are built only after the route's tracking has loaded.
        idleUntil(() -> ((android.view.ViewGroup) steps).getChildCount() > 0);
        // Start and Gate are done, Lake is where the bus is
        assertEquals("\u2713", text(((android.view.ViewGroup) steps).getChildAt(1), R.id.stepper_circle));
        assertEquals("3", text(((android.view.ViewGroup) steps).getChildAt(2), R.id.stepper_circle));
        assertEquals("Scheduled Time : 08:20 AM", text(((android.view.ViewGroup) steps).getChildAt(2), R.id.scheduled_time));

        click(tracker.getView(), R.id.details); // the drivers, folded
        row((RecyclerView) tracker.getView().findViewById(R.id.drivers_view), 0).findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number is the driver's countryCode followed by the mobile: "+91" plus
        // "9123456780".
        assertEquals("tel:+919123456780", dial.getDataString());

        List<LatLng> markers = new ArrayList<>();
        // Factories are rigged before the map screen opens, so their calls already go to the
        // recorders.
        mapRenderer(markers);
        click(tracker.getView(), R.id.maps_display);
        MapFragment map = screen(main, MapFragment.class);
        // Handed in once the screen exists, so its map fragment already holds the screen's ready
        // callback.
        handInMap(map, markers);
        // Exactly one marker, placed at the reported bus position.
        idleUntil(() -> markers.size() == 1);
        assertEquals(new LatLng(12.9716, 77.5946), markers.get(0));
    }

    @Test
    public void theMapSaysWhenTheTripHasNotStarted() {
        // No tracking field on this route, so the trip counts as not started.
        route("North", "Pickup", driver("Ravi", "9123456780"), pickupPoint("Gate", "08:00 AM", AARAV));
        MainActivity main = signInWithTransport();
        RouteTrackerFragment tracker = openTracker(main);
        View steps = tracker.getView().findViewById(R.id.vertical_stepper_form);
        idleUntil(() -> ((android.view.ViewGroup) steps).getChildCount() > 0);
        // The first step shows its number "1" rather than a check mark.
        assertEquals("1", text(((android.view.ViewGroup) steps).getChildAt(0), R.id.stepper_circle));

        List<LatLng> markers = new ArrayList<>();
        mapRenderer(markers);
        click(tracker.getView(), R.id.maps_display);
        handInMap(screen(main, MapFragment.class), markers);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Driver didn't start the trip yet!".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview)));
        // No marker was added while the not-started dialog showed.
        assertTrue(markers.isEmpty());
    }

    // ---- helpers ----

    /** The test's own grant: the school's package and the admin get the transport feature. */
    private MainActivity signInWithTransport() {
        // The school's permissions and the admin's permissions for that school both get
        // TransportTracking.
        JsonArray per = new JsonArray();
        per.add("TransportTracking");
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", per);
        // Written before signIn, so the app reads the grant when it signs in.
        store().update("schools", SCHOOL, school);
        store().staffByMobile(ADMIN_CC, ADMIN_MOBILE).getAsJsonArray("schools").get(0).getAsJsonObject()
                .add("permissions", per.deepCopy());
        return signIn();
    }

    private JsonObject pickupPoint(String name, String time, String child) {
        JsonObject p = new JsonObject();
        p.addProperty("pickupPointname", name);
        p.addProperty("schoolid", SCHOOL);
        p.addProperty("pickupPointtime", time);
        p.addProperty("dropTime", "01:00 PM");
        JsonArray kids = new JsonArray();
        kids.add(child);
        p.add("students", kids);
        // insert returns the stored record, including the _id that id() reads.
        return store().insert("pickupPoints", p);
    }

    private JsonObject driver(String name, String mobile) {
        JsonObject d = new JsonObject();
        d.addProperty("driverName", name);
        d.addProperty("schoolid", SCHOOL);
        d.addProperty("mobile", mobile);
        d.addProperty("countryCode", "+91");
        d.addProperty("country_name_code", "IN");
        // A fixed password the tests never check.
        d.addProperty("password", "pw1234");
        return store().insert("drivers", d);
    }

    private JsonObject route(String name, String type, JsonObject driver, JsonObject... stops) {
        JsonObject r = new JsonObject();
        r.addProperty("routeName", name);
        r.addProperty("schoolid", SCHOOL);
        r.addProperty("type", type);
        r.addProperty("vehicleNumber", "KA01 1234");
        JsonArray drivers = new JsonArray();
        drivers.add(id(driver));
        r.add("driverids", drivers);
        JsonArray points = new JsonArray();
        for (int i = 0; i < stops.length; i++) {
            JsonObject stop = new JsonObject();
            stop.addProperty("pid", id(stops[i]));
            // preference is the stop's index as a string, so argument order is stop order:
            // route(…, gate, lake) gives gate "0" and lake "1".
            stop.addProperty("preference", String.valueOf(i));
            points.add(stop);
        }
        r.add("pickpoints", points);
        return store().insert("routes", r);
    }

    private static String id(JsonObject o) {
        return Store.str(o, "_id");
    }

    private static PickupPointsFragment openPickupPoints(MainActivity main, int rows) {
        PickupPointsFragment list = hubTile(main, 1, PickupPointsFragment.class);
        RecyclerView view = list.getView().findViewById(R.id.programs_listView);
        // For rows 0 the count is already 0 before any load, so the visible empty layout is what
        // marks the load as done.
        idleUntil(() -> view.getAdapter().getItemCount() == rows && (rows > 0
                || list.getView().findViewById(R.id.empty_content_lay).getVisibility() == View.VISIBLE));
        return list;
    }

    private static InitialRoutesFragment openRoutes(MainActivity main, int rows) {
        InitialRoutesFragment list = hubTile(main, 2, InitialRoutesFragment.class);
        RecyclerView view = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> view.getAdapter().getItemCount() == rows && (rows > 0
                || list.getView().findViewById(R.id.empty_content_lay).getVisibility() == View.VISIBLE));
        return list;
    }

    /** Transport Setup as Home opens it; the screen its tile opens (Drivers, Pickup Points, Routes, Route Tracker). */
    private static <T extends Fragment> T hubTile(MainActivity main, int tile, Class<T> type) {
        // Tiles by index: 0 Drivers, 1 Pickup Points, 2 Routes.
        open(main, new TransportSetupFragment());
        tapRow(screen(main, TransportSetupFragment.class).getView().findViewById(R.id.features_view), tile);
        return screen(main, type);
    }

    /** Taps the photo area, picks the gallery and hands back a picture, as the in-app picker does. */
    private static void pickPhoto(MainActivity main, View root, int area, String name) throws Exception {
        click(root, area);
        // Chooses the gallery option in the attach dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_gallery_lay).performClick();
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The app starts its own pick action, which is recorded here instead of running.
        assertEquals("little_soldiers.ACTION_IMAGE_PICK", pick.getAction());
        File photo = new File(main.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(photo)) {
            // Writes a real 80 × 60 JPEG to the cache, so the next screen has an image file to
            // load.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries the file path under "selImage", as the app's picker returns it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selImage", photo.getPath()));
        idle();
    }

    /** Waits for the two-button popup (alert_delete_program) with this message. */
    private static Dialog popup(String message) {
        // A one-element array so the lambda can set the dialog it found.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            // Scans every shown dialog, not only the latest, since another one may be on top; the
            // last match found wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView tx = d.isShowing() ? d.findViewById(R.id.txview) : null;
                if (tx != null && message.contentEquals(tx.getText())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Route Tracker as Home opens it; the first route's tab. */
    private static RouteTrackerFragment openTracker(MainActivity main) {
        open(main, new RouteFragment());
        RouteFragment tabs = screen(main, RouteFragment.class);
        // Waits until the tab adapter has created child fragments; index 0 is the first route's
        // tab.
        idleUntil(() -> tabs.getChildFragmentManager().getFragments().size() > 0);
        return (RouteTrackerFragment) tabs.getChildFragmentManager().getFragments().get(0);
    }

    /** The children picker on its Playgroup tab (Aarav, Diya). */
    private static ProfilesSelChildFrag playgroupTab(MainActivity main) {
        ProfilesSelChildrenParentFrag tabs = screen(main, ProfilesSelChildrenParentFrag.class);
        idleUntil(() -> tabs.getChildFragmentManager().getFragments().size() > 0);
        ((ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        idle();
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if ("Playgroup".equals(f.getArguments().getString("TAB_TITLE"))) return (ProfilesSelChildFrag) f;
        }
        // Fails here when no child fragment carries the Playgroup title.
        throw new AssertionError("no Playgroup tab");
    }

    /** Opens the time field's picker, sets it and taps done. */
    private static void pickTime(View root, int field, int hour, int minute, int pm) {
        click(root, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour_picker)).setValue(hour);
        ((NumberPicker) picker.findViewById(R.id.minute_picker)).setValue(minute);
        ((NumberPicker) picker.findViewById(R.id.meridiem_picker)).setValue(pm);
        picker.findViewById(R.id.done_btn).performClick();
        idle();
    }

    /** A drag of a stop onto another, as the list's ItemTouchHelper reports it to the screen. */
    private static void drag(AddRouteFragment add, RecyclerView list, int from, int to) {
        // Calls the callback's onMove directly, with the fragment handed to the callback, instead
        // of performing a drag gesture.
        new com.lorrelix.kriyoschool.utils.MyItemTouchHelperCallback(add).onMove(list,
                list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
        idle();
    }

    // The Google map is drawn by Google Play services, a renderer that is not here: the test hands the
    // screen a map (and the marker and camera factories it uses) whose calls only record the markers.

    private static void mapRenderer(List<LatLng> markers) {
        // Each public static method with one interface parameter is called with a recorder of that
        // interface, so later calls on these factories go to the recorder.
        for (Class<?> factory : new Class<?>[] {BitmapDescriptorFactory.class, CameraUpdateFactory.class}) {
            for (Method m : factory.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers())
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInterface()) {
                    try {
                        // Static methods are invoked with a null receiver.
                        m.invoke(null, recorder(m.getParameterTypes()[0], markers));
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    private static void handInMap(MapFragment screen, List<LatLng> markers) {
        // The Google map fragment must sit under R.id.map among the screen's child fragments.
        SupportMapFragment map = (SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
        assertNotNull(map);
        // A GoogleMap wrapping a recording delegate, so the MarkerOptions passed to addMarker land
        // in markers.
        GoogleMap googleMap = new GoogleMap(recorder(IGoogleMapDelegate.class, markers));
        // The callbacks are copied first and then called; onMapReady is what the screen waits for
        // before it draws.
        for (OnMapReadyCallback callback : pendingCallbacks(map)) callback.onMapReady(googleMap);
        idle();
    }

    /** The callbacks the map fragment keeps until its (here absent) renderer is ready. */
    @SuppressWarnings("unchecked")
    private static List<OnMapReadyCallback> pendingCallbacks(SupportMapFragment map) {
        try {
            // Looks through the map fragment's fields for an object that has a List field, and
            // returns a copy of the first such list found.
            for (Field f : SupportMapFragment.class.getDeclaredFields()) {
                f.setAccessible(true);
                Object helper = f.get(map);
                if (helper == null) continue;
                for (Field g : helper.getClass().getDeclaredFields()) {
                    if (List.class.isAssignableFrom(g.getType())) {
                        g.setAccessible(true);
                        return new ArrayList<>((List<OnMapReadyCallback>) g.get(helper));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no pending map callbacks");
    }

    /** An interface whose calls record each MarkerOptions' position and answer with further recorders. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<LatLng> markers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            // Every MarkerOptions argument, in any call, adds its position to markers.
            if (args != null) for (Object a : args) if (a instanceof MarkerOptions) markers.add(((MarkerOptions) a).getPosition());
            Class<?> r = m.getReturnType();
            // Calls that return a LatLng get the last recorded position, or null when there is
            // none.
            if (r == LatLng.class) return markers.isEmpty() ? null : markers.get(markers.size() - 1);
            // Calls returning an interface get a further recorder, so chained calls keep working;
            // any other object type gets null.
            if (r.isInterface()) return recorder(r, markers);
            if (r == boolean.class) return false;
            // hashCode uses the proxy's identity, so proxies can serve as keys.
            if (r == int.class) return m.getName().equals("hashCode") ? System.identityHashCode(proxy) : 0;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            if (r == long.class) return 0L;
            return null;
        });
    }

    // ---- screen helpers ----

    private static Fragment current(MainActivity main) {
        // The fragment currently in MainActivity's main container, or null while none is attached.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** From the route's view screen: Edit, then the menu's delete, confirmed. */
    private static void deleteTheOpenRoute(MainActivity main) {
        edit(main, ViewRouteFragment.class, EditRouteFragment.class);
        menuAction(main, R.id.menu_delete_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        idleUntilToast("Route Deleted");
    }

    private static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        // Waits for both the type and a view, because callers use getView() straight away.
        idleUntil(() -> type.isInstance(current(main)) && current(main).getView() != null);
        return type.cast(current(main));
    }

    /** From a view screen, its edit button once it shows (after the record is in), to the edit screen. */
    private static <T extends Fragment> T edit(MainActivity main, Class<? extends Fragment> view, Class<T> edit) {
        View fab = screen(main, view).getView().findViewById(R.id.fab);
        // The fab shows only after the record has loaded.
        idleUntil(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // The idle runs the fab's transaction before screen starts waiting for the edit screen.
        idle();
        return screen(main, edit);
    }

    private static View menuAction(MainActivity main, int id) {
        // Invalidating and then idling rebuilds the menu for the current fragment, so its items
        // are present.
        main.invalidateOptionsMenu();
        idle();
        // The item's action view is the clickable part of the toolbar item.
        return main.toolbar.getMenu().findItem(id).getActionView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * If the wait gives up with an AssertionError, assertEquals reports the expected text next to
     * the actual toast instead.
     */
    private static void idleUntilToast(String text) {
        try {
            idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static View row(RecyclerView rv, int position) {
        // Waits until that adapter position has a laid-out view holder.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row the way a finger does (the app's RecyclerTouchListener reads touches). */
    private static void tapRow(RecyclerView rv, int position) {
        View row = row(rv, position);
        // The row's centre, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, which reads as a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
