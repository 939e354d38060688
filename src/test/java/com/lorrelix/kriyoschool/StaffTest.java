/*
 * Drives the staff and program screens of MainActivity under Robolectric against an in-memory
 * backend store, then checks both what the screens show and what the store holds afterward. Each
 * test seeds the store, either through addStaff or by editing records directly, signs in, opens a
 * screen fragment and acts through real view events: typed text, clicks, synthetic touch pairs for
 * list rows, and dialog buttons. Screen work finishes later on the main looper, so each step waits
 * with idle or idleUntil before asserting. It waits for a condition such as a row count, a toast
 * text or the fragment now in main_container.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddProgramFragment;
import com.lorrelix.kriyoschool.fragments.AddProgramStaffFragment;
import com.lorrelix.kriyoschool.fragments.AddStaffPermissionFragment;
import com.lorrelix.kriyoschool.fragments.AddStaffProfileFragment;
import com.lorrelix.kriyoschool.fragments.EditProgramFragment;
import com.lorrelix.kriyoschool.fragments.EditStaffProfileFragment;
import com.lorrelix.kriyoschool.fragments.InitialProgramFragment;
import com.lorrelix.kriyoschool.fragments.InitialStaffFragment;
import com.lorrelix.kriyoschool.fragments.InviteStaffChildFrag;
import com.lorrelix.kriyoschool.fragments.ProfilesSelChildFrag;
import com.lorrelix.kriyoschool.fragments.ProfilesSelChildrenParentFrag;
import com.lorrelix.kriyoschool.fragments.StaffReInviteFragment;
import com.lorrelix.kriyoschool.fragments.ViewProgramFragment;
import com.lorrelix.kriyoschool.fragments.ViewStaffData;
import com.lorrelix.kriyoschool.fragments.ViewStaffProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.Store;

/** Staff profiles, adding and inviting staff, re-inviting, my profile, programs. */
public class StaffTest extends AppTestBase {
    /**
     * SCHOOL is the school id written into every staff membership and program these tests create;
     * ADMIN_ID is the staff record the tests treat as the signed-in admin, edited directly and
     * checked after program edits.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String ADMIN_ID = "5f1a2b3c4d5e6f7a8b9c0d02";
    /**
     * Feature name that, once held by both the school and the admin, makes the add-staff screen
     * show its permission button.
     */
    private static final String CUSTOM_PER = "Customised Staff Permissions";

    @Before
    public void resetScreenFlags() {
        // The staff list keeps its "changed" flag in a static; each test starts from a fresh app.
        InitialStaffFragment.isStaffChanged = false;
        // Both list screens keep their changed flag in a static, so one test's flag would
        // otherwise carry into the next.
        InitialProgramFragment.isProgramChanged = false;
    }

    // ---- helpers ----

    /** A staff member of the school who has never logged in; returns the stored record. */
    private JsonObject addStaff(String first, String mobile, boolean admin) {
        // One school membership: admin only when asked, no permissions, and only the "untagged"
        // program, which later tests expect to be replaced when a program is assigned.
        JsonObject m = new JsonObject();
        m.addProperty("schoolid", SCHOOL);
        m.addProperty("admin", admin);
        m.add("permissions", new JsonArray());
        JsonArray programs = new JsonArray();
        programs.add("untagged");
        m.add("programs", programs);
        JsonArray schools = new JsonArray();
        schools.add(m);
        JsonObject s = new JsonObject();
        s.addProperty("firstname", first);
        s.addProperty("lastname", "");
        s.addProperty("mobile", mobile);
        s.addProperty("countryCode", "+91");
        s.addProperty("country_name_code", "IN");
        s.addProperty("email", first.toLowerCase() + "@littleoaks.example");
        // Password is "pw" plus the mobile from index 6, e.g. "9123456780" gives "pw6780", which
        // the SMS re-invite test looks for; a mobile shorter than six characters makes substring
        // throw StringIndexOutOfBoundsException.
        s.addProperty("password", "pw" + mobile.substring(6));
        s.add("schools", schools);
        // Tests read later changes through the returned object, such as a capitalised last name
        // after an edit, so they rely on it being the record the store keeps.
        return store().insert("staff", s);
    }

    /**
     * The current screen is whichever fragment sits in main_container; null if none has been
     * committed yet.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void idle() {
        // Runs the main-looper tasks due now; work posted for a later time stays queued, which is
        // why tests also wait with idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) {
        // Idling right after the click lets the handler's posted follow-ups, such as navigation or
        // dialogs, run before the next step.
        root.findViewById(id).performClick();
        idle();
    }

    /** Taps a row of a list the way a finger does (the app's RecyclerTouchListener reads touches). */
    private static void tapRow(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for rows not yet bound, so this waits
        // until layout has produced the row.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the RecyclerView, so this is the row's centre in the
        // coordinates dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, so the touch reads as a tap rather than a
        // drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an age of whole years with the age button's picker (YearDialog). */
    private static void pickAge(View root, int button, int years) {
        click(root, button);
        // The click just opened the picker dialog, so the latest dialog is the one holding
        // numberPicker1.
        NumberPicker picker = latestDialog().findViewById(R.id.numberPicker1);
        picker.setValue(years);
        // NumberPicker.setValue does not notify its listener, so the listener is invoked by hand,
        // with 0 as the old value, for the age code to see the new year.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, years);
        // Done is looked up in the latest dialog again and clicked, then idling lets the chosen
        // age reach the button.
        latestDialog().findViewById(R.id.done_textView).performClick();
        idle();
    }

    /** Waits for the popup (alert_delete_program) with this message; its buttons are buttonok / buttonexit. */
    private static Dialog popup(String message) {
        // A one-element array lets the lambda store its result, since captured locals must be
        // effectively final.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so only ones still showing are
                // checked; dialogs without txview yield null and are skipped.
                TextView tx = d.isShowing() ? d.findViewById(R.id.txview) : null;
                // If several showing dialogs carry the same message, the last one in the list
                // wins.
                if (tx != null && message.contentEquals(tx.getText())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static <T extends Fragment> T idleUntilScreen(MainActivity main, Class<T> type) {
        // Navigation commits later on the looper, so this waits until the container holds the
        // wanted type before casting.
        idleUntil(() -> type.isInstance(current(main)));
        return type.cast(current(main));
    }

    /** The staff list screen, loaded. */
    private InitialStaffFragment openStaffList(MainActivity main, int rows) {
        // The cast assumes open has already placed the list in main_container.
        open(main, new InitialStaffFragment());
        InitialStaffFragment list = (InitialStaffFragment) current(main);
        RecyclerView grid = list.getView().findViewById(R.id.staff_reView);
        // Rows include the signed-in admin, e.g. 1 with no staff added and 2 after one addStaff.
        idleUntil(() -> grid.getAdapter().getItemCount() == rows);
        return list;
    }

    /** The programs screen, loaded (seeded: Kindergarten, Nursery, Playgroup). */
    private InitialProgramFragment openPrograms(MainActivity main, int rows) {
        open(main, new InitialProgramFragment());
        InitialProgramFragment list = (InitialProgramFragment) current(main);
        RecyclerView view = list.getView().findViewById(R.id.programs_listView);
        // Expected count is 3 for the seeded programs, or 4 when a test inserts one more.
        idleUntil(() -> view.getAdapter().getItemCount() == rows);
        return list;
    }

    private static ViewProgramFragment viewProgram(MainActivity main, InitialProgramFragment list, int row) {
        RecyclerView view = list.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> view.findViewHolderForAdapterPosition(row) != null);
        // Program rows open with a plain performClick, unlike staff rows, which need tapRow's
        // touch events.
        view.findViewHolderForAdapterPosition(row).itemView.performClick();
        return idleUntilScreen(main, ViewProgramFragment.class);
    }

    private static JsonArray programsOf(JsonObject staff) {
        // Reads only the first school membership, the only one addStaff creates.
        return staff.getAsJsonArray("schools").get(0).getAsJsonObject().getAsJsonArray("programs");
    }

    // ---- staff profiles ----

    @Test
    public void browseViewAndEditStaff() {
        // One non-admin staff plus the admin gives two rows, with the added one at index 1.
        JsonObject ravi = addStaff("Ravi", "9123456780", false);
        MainActivity main = signIn();
        InitialStaffFragment list = openStaffList(main, 2);

        tapRow(list.getView().findViewById(R.id.staff_reView), 1); // Asha, Ravi
        ViewStaffProfileFragment profile = idleUntilScreen(main, ViewStaffProfileFragment.class);
        assertEquals("Ravi", text(profile.getView(), R.id.staff_fname_val));
        // Title is the first name followed by "'s Profile".
        assertEquals("Ravi's Profile", main.center_title1.getText().toString());

        click(profile.getView(), R.id.fab);
        EditStaffProfileFragment edit = idleUntilScreen(main, EditStaffProfileFragment.class);
        // Typed in lower case; the stored value is checked as "Kumar", so saving capitalises it.
        type(edit.getView(), R.id.last_name_et, "kumar");
        click(edit.getView(), R.id.done_btn);

        // Choosing this button leaves the popup and returns to the staff list.
        popup("Staff details Updated").findViewById(R.id.buttonok).performClick(); // "Skip"
        InitialStaffFragment back = idleUntilScreen(main, InitialStaffFragment.class);
        assertEquals("Kumar", Store.str(ravi, "lastname"));
        RecyclerView grid = back.getView().findViewById(R.id.staff_reView);
        // After the edit the list reloads with the same two rows; nothing is added or lost.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deleteStaffFromEditScreen() {
        JsonObject ravi = addStaff("Ravi", "9123456780", false);
        MainActivity main = signIn();
        InitialStaffFragment list = openStaffList(main, 2);
        tapRow(list.getView().findViewById(R.id.staff_reView), 1);
        click(idleUntilScreen(main, ViewStaffProfileFragment.class).getView(), R.id.fab);
        idleUntilScreen(main, EditStaffProfileFragment.class);

        // Delete is a menu item with an action view, so the click goes to that view rather than
        // through the menu.
        main.toolbar.getMenu().findItem(R.id.menu_delete_).getActionView().performClick();
        idle();
        popup("Are you sure you want to delete this?").findViewById(R.id.buttonok).performClick();

        idleUntilToast("Staff deleted");
        idleUntilScreen(main, InitialStaffFragment.class);
        // Once confirmed, the record is gone from the store, not just from the list.
        assertNull(store().find("staff", Store.str(ravi, "_id")));
    }

    @Test
    public void anotherAdminsProfileCannotBeEdited() {
        // The admin flag on the membership is what hides editing on this profile.
        addStaff("Meera", "9123456781", true);
        MainActivity main = signIn();
        InitialStaffFragment list = openStaffList(main, 2);
        tapRow(list.getView().findViewById(R.id.staff_reView), 1); // Asha, Meera
        ViewStaffProfileFragment profile = idleUntilScreen(main, ViewStaffProfileFragment.class);
        // One more idle lets the profile settle the fab's visibility before it is checked.
        idle();

        assertFalse(profile.getView().findViewById(R.id.fab).isShown());
        // With the fab hidden, tapping a field gives the refusal toast instead of opening the
        // editor.
        click(profile.getView(), R.id.staff_fname_val);
        assertEquals("Admin profile can not be edited here.\nContact Kriyo Support", ShadowToast.getTextOfLatestToast());
    }

    // ---- add and invite staff ----

    @Test
    public void addStaffWithProgramAndInvite() {
        // No staff added, so the list holds only the admin.
        MainActivity main = signIn();
        InitialStaffFragment list = openStaffList(main, 1);
        click(list.getView(), R.id.fab);
        AddStaffProfileFragment add = idleUntilScreen(main, AddStaffProfileFragment.class);
        View v = add.getView();
        type(v, R.id.first_name_et, "ravi");
        type(v, R.id.phone_number_et, "9123456780");
        type(v, R.id.email_et, "ravi@littleoaks.example");
        // Opens the program list inside this same screen (prg_view) rather than navigating away.
        click(v, R.id.btn_add_program);
        RecyclerView programs = v.findViewById(R.id.prg_view);
        idleUntil(() -> programs.getAdapter().getItemCount() == 3);
        tapRow(programs, 1); // Kindergarten, Nursery, Playgroup
        // The first name was typed in lower case; the store later shows it capitalised.
        click(v, R.id.done_btn);

        // This button goes on to the re-invite screen instead of back to the list.
        popup("Staff details Added").findViewById(R.id.buttonexit).performClick(); // "Invite Staff"
        idleUntilScreen(main, StaffReInviteFragment.class);

        JsonObject ravi = store().staffByMobile("+91", "9123456780");
        assertEquals("Ravi", Store.str(ravi, "firstname"));
        // The picked program is the membership's only program.
        assertEquals("[\"Nursery\"]", programsOf(ravi).toString());
        // The link is stored both ways: the program's staff array also holds the new staff id.
        assertTrue(store().findOne("programs", "programname", "Nursery").getAsJsonArray("staff")
                .toString().contains(Store.str(ravi, "_id")));
        // Adding staff sets a password even though none was typed.
        assertFalse(Store.str(ravi, "password").isEmpty());
    }

    @Test
    public void firstNameRequiredAndServerRefusal() {
        // An existing staff member with the same mobile, so the second save is refused.
        addStaff("Ravi", "9123456780", false);
        MainActivity main = signIn();
        open(main, new AddStaffProfileFragment());
        // Saving an empty form stops at the first-name check with a toast.
        click(current(main).getView(), R.id.done_btn);
        assertEquals("Enter First Name", ShadowToast.getTextOfLatestToast());

        // The save button takes one tap in 10 s, so the next try is a fresh screen.
        open(main, new AddStaffProfileFragment());
        View v = current(main).getView();
        type(v, R.id.first_name_et, "Ravi");
        type(v, R.id.phone_number_et, "9123456780");
        type(v, R.id.email_et, "ravi@littleoaks.example");
        click(v, R.id.done_btn);
        // The refusal arrives as a toast, and the store still holds only the admin and the
        // existing staff member, so 2 records.
        idleUntilToast("A staff member with this mobile number already exists");
        assertEquals(2, store().list("staff").size());
    }

    @Test
    public void customisedPermissionsStartEmptyAndArePicked() {
        // A test-only upgrade: the school's package and the admin get the features this gate needs.
        JsonObject school = new JsonObject();
        // The same two features go to the school's package and, as a separate copy, to the admin's
        // membership, so the two arrays are distinct objects.
        JsonArray features = new JsonArray();
        features.add(CUSTOM_PER);
        features.add("Programs");
        school.add("schoolPermissions", features);
        store().update("schools", SCHOOL, school);
        store().find("staff", ADMIN_ID).getAsJsonArray("schools").get(0).getAsJsonObject()
                .add("permissions", features.deepCopy());

        MainActivity main = signIn();
        open(main, new AddStaffProfileFragment());
        AddStaffProfileFragment add = (AddStaffProfileFragment) current(main);
        // The permission button shows once both the school and the admin hold the
        // custom-permission feature.
        assertTrue(add.getView().findViewById(R.id.btn_edit_per).isShown());

        click(add.getView(), R.id.btn_edit_per);
        AddStaffPermissionFragment pick = idleUntilScreen(main, AddStaffPermissionFragment.class);
        RecyclerView rows = pick.getView().findViewById(R.id.settings_view);
        // The picker lists the two features the school holds.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        tapRow(rows, 1); // Customised Staff Permissions, Programs
        // One tap leaves exactly Programs picked, so nothing was picked when the screen opened.
        assertEquals("[Programs]", pick.permissions.toString());
        click(pick.getView(), R.id.done);

        add = idleUntilScreen(main, AddStaffProfileFragment.class);
        View v = add.getView();
        type(v, R.id.first_name_et, "Ravi");
        type(v, R.id.phone_number_et, "9123456780");
        type(v, R.id.email_et, "ravi@littleoaks.example");
        click(v, R.id.done_btn);
        // No popup is checked here, so the test waits for the new record itself.
        idleUntil(() -> store().staffByMobile("+91", "9123456780") != null);
        JsonObject ravi = store().staffByMobile("+91", "9123456780");
        // The picked permission is saved on the new staff member's membership.
        assertEquals("[\"Programs\"]", ravi.getAsJsonArray("schools").get(0).getAsJsonObject()
                .getAsJsonArray("permissions").toString());
    }

    // ---- re-invite staff ----

    @Test
    public void reinviteStaffWhoHasNotLoggedInBySms() {
        // Added staff have never logged in, unlike the admin who signs in next.
        addStaff("Ravi", "9123456780", false);
        MainActivity main = signIn(); // the admin has logged in now
        open(main, new StaffReInviteFragment());
        StaffReInviteFragment hub = (StaffReInviteFragment) current(main);
        InviteStaffChildFrag staffTab = null;
        // The hub hosts several child tabs; the staff one is found by its section_title argument.
        for (Fragment f : hub.getChildFragmentManager().getFragments()) {
            if (f instanceof InviteStaffChildFrag && "Staff".equals(f.getArguments().getString("section_title"))) {
                staffTab = (InviteStaffChildFrag) f;
            }
        }
        assertNotNull(staffTab);
        View v = staffTab.getView();
        RecyclerView rows = v.findViewById(R.id.invite_parents_view);
        // Two rows: the admin and the added staff member.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("1", text(v, R.id.tx_st_logged_in_val));
        // Counts split as one logged in (the admin) and one not (the added staff).
        assertEquals("1", text(v, R.id.tx_st_not_loggedin_val));

        idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        View ravi = rows.findViewHolderForAdapterPosition(1).itemView; // Asha, Ravi
        // Staff who have not logged in get an INVITE button.
        assertEquals("INVITE", text(ravi, R.id.invite_btn));
        ravi.findViewById(R.id.invite_btn).performClick();
        idle();
        // Row 0 of the channel list is SMS, then OK accepts the SMS-charges notice.
        tapRow(latestDialog().findViewById(R.id.dialoglist), 0); // SMS
        latestDialog().findViewById(R.id.buttonok).performClick(); // SMS charges: OK

        Intent sms = shadowOf(main).getNextStartedActivity();
        // The sms URI joins the country code and mobile, e.g. "+91" and "9123456780".
        assertEquals("sms:+919123456780", sms.getDataString());
        // The message carries the password addStaff derived from the mobile.
        assertTrue(sms.getStringExtra("sms_body").contains("Password : pw6780"));
    }

    // ---- my profile ----

    @Test
    public void myOwnProfile() {
        // Set on the stored record before sign-in so the profile screen loads it.
        store().find("staff", ADMIN_ID).addProperty("bloodgroup", "B+");
        MainActivity main = signIn();
        open(main, new ViewStaffData());
        View v = current(main).getView();
        // The profile fills in after loading, so the test waits for the blood group to appear.
        idleUntil(() -> "B+".equals(text(v, R.id.blood_group_val)));

        assertEquals("Asha", text(v, R.id.staff_fname_val));
        assertEquals("1 Dec 2026", text(v, R.id.date_of_join_val));
        assertEquals("Asha's Profile", main.center_title1.getText().toString());
        // The admin's profile lists all three seeded programs.
        assertEquals(3, ((RecyclerView) v.findViewById(R.id.prg_view)).getAdapter().getItemCount());
        // The fab is GONE on one's own profile.
        assertEquals(View.GONE, v.findViewById(R.id.fab).getVisibility());
    }

    // ---- programs ----

    @Test
    public void addProgramWithStaffAndChild() {
        JsonObject ravi = addStaff("Ravi", "9123456780", false);
        MainActivity main = signIn();
        InitialProgramFragment list = openPrograms(main, 3);
        click(list.getView(), R.id.fab);
        AddProgramFragment add = idleUntilScreen(main, AddProgramFragment.class);
        type(add.getView(), R.id.prg_name_et, "Daycare");
        // Row 1 of the days list is monday, matching the stored days array.
        tapRow(add.getView().findViewById(R.id.days_view), 1); // monday
        pickAge(add.getView(), R.id.btn_start_year, 2);
        // Start 2 and end 3 whole years are stored as "2 years, 0 months" and "3 years, 0 months".
        pickAge(add.getView(), R.id.btn_end_year, 3);

        // The admin is already picked, so after tapping the other staff member the count reads
        // (2).
        click(add.getView(), R.id.btn_add_staff); // the admin starts picked
        AddProgramStaffFragment staff = idleUntilScreen(main, AddProgramStaffFragment.class);
        RecyclerView grid = staff.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        tapRow(grid, 1); // Asha, Ravi
        click(staff.getView(), R.id.done);

        add = idleUntilScreen(main, AddProgramFragment.class);
        assertEquals("(2)", text(add.getView(), R.id.sel_staff_count));
        click(add.getView(), R.id.btn_add_child);
        ProfilesSelChildrenParentFrag tabs = idleUntilScreen(main, ProfilesSelChildrenParentFrag.class);
        idleUntil(() -> tabs.getChildFragmentManager().getFragments().size() > 0);
        ((androidx.viewpager.widget.ViewPager) tabs.getView().findViewById(R.id.viewpager)).setCurrentItem(2); // Playgroup
        idle();
        ProfilesSelChildFrag playgroup = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Child tabs are told apart by their TAB_TITLE argument.
            if ("Playgroup".equals(f.getArguments().getString("TAB_TITLE"))) playgroup = (ProfilesSelChildFrag) f;
        }
        RecyclerView kids = playgroup.getView().findViewById(R.id.grid);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        // Picks the first child of Playgroup, whose record is checked for the new program at the
        // end.
        tapRow(kids, 0); // Aarav, Diya
        click(playgroup.getView(), R.id.done_btn);

        add = idleUntilScreen(main, AddProgramFragment.class);
        assertEquals("(1)", text(add.getView(), R.id.sel_child_count));
        click(add.getView(), R.id.done_btn);
        idleUntilToast("Program Added");
        list = idleUntilScreen(main, InitialProgramFragment.class);
        RecyclerView rows = list.getView().findViewById(R.id.programs_listView);
        // The new program makes four rows on the list.
        idleUntil(() -> rows.getAdapter().getItemCount() == 4);

        JsonObject daycare = store().findOne("programs", "programname", "Daycare");
        assertEquals("[\"monday\"]", daycare.getAsJsonArray("days").toString());
        assertEquals("[{\"From\":\"2 years, 0 months\",\"To\":\"3 years, 0 months\"}]", daycare.getAsJsonArray("age").toString());
        assertEquals(2, daycare.getAsJsonArray("staff").size());
        // The added staff member's programs become just "Daycare", so the default "untagged" entry
        // is dropped.
        assertEquals("[\"Daycare\"]", programsOf(ravi).toString());
        assertTrue(store().find("children", "5f1a2b3c4d5e6f7a8b9c0e01").getAsJsonArray("programs").toString().contains("Daycare"));
    }

    @Test
    public void viewAndEditProgram() {
        MainActivity main = signIn();
        // Playgroup shows two children and one staff member before editing.
        ViewProgramFragment view = viewProgram(main, openPrograms(main, 3), 2); // Playgroup
        RecyclerView kids = view.getView().findViewById(R.id.child_view);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        assertEquals("(1)", text(view.getView(), R.id.sel_staff_count));

        click(view.getView(), R.id.fab);
        EditProgramFragment edit = idleUntilScreen(main, EditProgramFragment.class);
        type(edit.getView(), R.id.prg_name_et, "Toddlers");
        type(edit.getView(), R.id.fee_amount_et, "1500");
        // Only years are picked; the stored months are kept, so an end of 3 years with 6 stored
        // months reads "3 yr 6 mos" and saves as "3 years, 6 months".
        pickAge(edit.getView(), R.id.btn_end_year, 3);
        click(edit.getView(), R.id.btn_add_staff);
        // Opening and closing the staff picker without changes keeps the admin on the program.
        click(idleUntilScreen(main, AddProgramStaffFragment.class).getView(), R.id.done);
        edit = idleUntilScreen(main, EditProgramFragment.class);
        assertEquals("3 yr 6 mos", text(edit.getView(), R.id.btn_end_year));
        click(edit.getView(), R.id.done_btn);

        idleUntilToast("Program Updated");
        idleUntilScreen(main, InitialProgramFragment.class);
        JsonObject p = store().find("programs", "5f1a2b3c4d5e6f7a8b9c0d03");
        assertEquals("Toddlers", Store.str(p, "programname"));
        // The fee is stored as the typed string.
        assertEquals("1500", Store.str(p, "academicFee"));
        assertEquals("[{\"From\":\"1 year, 6 months\",\"To\":\"3 years, 6 months\"}]", p.getAsJsonArray("age").toString());
        // The rename also reaches the program names on the admin's record.
        assertTrue(programsOf(store().find("staff", ADMIN_ID)).toString().contains("Toddlers"));
    }

    @Test
    public void editProgramKeepsStoredFeeUnit() {
        JsonObject weekly = new JsonObject();
        weekly.addProperty("feeUnits", "/week");
        // Playgroup gets a weekly fee unit; saving with no edits must leave it unchanged.
        store().update("programs", "5f1a2b3c4d5e6f7a8b9c0d03", weekly);
        MainActivity main = signIn();
        click(viewProgram(main, openPrograms(main, 3), 2).getView(), R.id.fab); // Playgroup
        click(idleUntilScreen(main, EditProgramFragment.class).getView(), R.id.done_btn);

        idleUntilToast("Program Updated");
        assertEquals("/week", Store.str(store().find("programs", "5f1a2b3c4d5e6f7a8b9c0d03"), "feeUnits"));
    }

    @Test
    public void deleteProgram() {
        MainActivity main = signIn();
        // Row 0 is Kindergarten, the record later checked for removal.
        click(viewProgram(main, openPrograms(main, 3), 0).getView(), R.id.fab); // Kindergarten
        idleUntilScreen(main, EditProgramFragment.class);

        main.toolbar.getMenu().findItem(R.id.menu_delete_).getActionView().performClick();
        idle();
        // The latest dialog is the delete confirmation.
        latestDialog().findViewById(R.id.buttonok).performClick();

        idleUntilToast("Program Deleted");
        idleUntilScreen(main, InitialProgramFragment.class);
        assertNull(store().find("programs", "5f1a2b3c4d5e6f7a8b9c0d05"));
        // Deleting also removes the program's name from the admin's programs.
        assertFalse(programsOf(store().find("staff", ADMIN_ID)).toString().contains("Kindergarten"));
    }

    @Test
    public void nameRequiredAndDefaultProgramLocked() {
        JsonObject untagged = new JsonObject();
        untagged.addProperty("programname", "untagged");
        untagged.addProperty("schoolid", SCHOOL);
        JsonArray none = new JsonArray();
        // One empty timing object and one empty age object; age gets its own copy so the two
        // fields do not share an array.
        none.add(new JsonObject());
        untagged.add("timings", none);
        untagged.add("age", none.deepCopy());
        untagged.add("staff", new JsonArray());
        store().insert("programs", untagged);
        MainActivity main = signIn();
        // The extra program makes four rows.
        InitialProgramFragment list = openPrograms(main, 4);

        click(list.getView(), R.id.fab);
        // Saving a new program with no name stops at a toast.
        click(idleUntilScreen(main, AddProgramFragment.class).getView(), R.id.done_btn);
        assertEquals("Enter Program Name", ShadowToast.getTextOfLatestToast());
        // Going back returns to the program list, read again via current.
        main.onBackPressed();
        idle();

        // The inserted program is the last row, index 3.
        ViewProgramFragment view = viewProgram(main, (InitialProgramFragment) current(main), 3); // ..., untagged
        // The default program shows no edit fab.
        assertFalse(view.getView().findViewById(R.id.fab).isShown());
        // Still four programs, so the nameless save added nothing.
        assertEquals(4, store().findBy("programs", "schoolid", SCHOOL).size());
    }
}
