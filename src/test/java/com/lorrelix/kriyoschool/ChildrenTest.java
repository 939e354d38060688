/*
 * Drives the app's children screens end to end under Robolectric. Each test signs in, opens a
 * fragment in MainActivity with string arguments, and taps views and list rows as a user would. It
 * then waits on the main looper until the UI or the store reaches an expected state, and asserts
 * on toasts, started intents, dialogs and stored records. The helpers at the bottom carry the
 * shared mechanics: show and current place and read the fragment in main_container, shownDialog
 * and dialogView wait for a dialog that holds a given view, tapRow and longPressRow send touch
 * events to laid-out rows, and find searches the view tree by exact text. Several tests cancel a
 * queued request and hand the fragment a reply through IResult themselves, so the order of
 * tapping, cancelling and notifying matters there.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddChildFragment;
import com.lorrelix.kriyoschool.fragments.AllergiesInfoMainFragment;
import com.lorrelix.kriyoschool.fragments.AuthorisedPickupsFragment;
import com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment;
import com.lorrelix.kriyoschool.fragments.DisplayDeactivatedChildrenFragment;
import com.lorrelix.kriyoschool.fragments.EditAuthorisedPickupsFragment;
import com.lorrelix.kriyoschool.fragments.EditChildAttachmentsFragment;
import com.lorrelix.kriyoschool.fragments.EditChildFragment;
import com.lorrelix.kriyoschool.fragments.ParentLoginCheckFragment;
import com.lorrelix.kriyoschool.fragments.RoomRatioDetailsFragment;
import com.lorrelix.kriyoschool.fragments.SSRatioFragment;
import com.lorrelix.kriyoschool.fragments.ViewChildAttachmentsFragment;
import com.lorrelix.kriyoschool.fragments.ViewChildFragment;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.network.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Children: profiles, add and edit, (de)activate, pickups, allergies, parent invites, room ratio. */
public class ChildrenTest extends AppTestBase {
    /**
     * Child record ids, used both as fragment arguments and as keys into the store's children
     * collection. With no setup, KABIR is the only child in the deactivated list, which is why
     * reactivateChild expects a single row.
     */
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    /**
     * School record id, updated in addChild and used as the folder segment in every storage path
     * these tests check for uploaded or deleted files.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String KABIR = "5f1a2b3c4d5e6f7a8b9c0e03";
    private static final String DIYA = "5f1a2b3c4d5e6f7a8b9c0e02";

    // ---- browse children ----

    @Test
    public void browseChildrenAndOpenProfile() {
        MainActivity main = signIn();
        ChildrenProfilesParentFragment tabs = show(main, new ChildrenProfilesParentFragment());
        RecyclerView grid = page(tabs, "Playgroup");
        // The tab loads its children after a reply arrives, so the count is polled rather than
        // read once.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // A tap on a child row opens an options dialog, not the profile itself; the profile comes
        // from row 0 of that dialog's list.
        tapRow(grid, 0);
        // Aarav's options: Profile, Call Parents, Invoices, Attachments, Authorised Pickups
        tapRow(dialogView(R.id.dialoglist), 0);
        // current idles the looper first, so the replace transaction started by the option tap has
        // run before the container is read.
        ViewChildFragment view = current(main);
        // The name field fills in only after the profile fetch returns, so the test waits on the
        // text rather than asserting it at once.
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
    }

    // ---- add a child ----

    @Test
    public void addChild() {
        // Ten slots are written on the school before sign-in, so the add button opens the add
        // screen instead of the slot toast shown in addChildNeedsAFreeSlot.
        JsonObject slots = new JsonObject();
        slots.addProperty("slots", 10);
        store().update("schools", SCHOOL, slots);
        MainActivity main = signIn();
        ChildrenProfilesParentFragment tabs = show(main, new ChildrenProfilesParentFragment());
        RecyclerView grid = page(tabs, "Playgroup");
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // The add fab is not inside the grid, so around climbs from the grid to the nearest
        // ancestor page that holds it.
        around(grid, R.id.add_fab).findViewById(R.id.add_fab).performClick();
        idleUntil(() -> current(main) instanceof AddChildFragment);
        View add = current(main).getView();
        ((EditText) add.findViewById(R.id.first_name_et)).setText("Riya");
        add.findViewById(R.id.gender_btn).performClick();
        // The gender button opens a list dialog; row 1 is picked.
        tapRow(dialogView(R.id.dialoglist), 1);
        add.findViewById(R.id.btn_add_program).performClick();
        RecyclerView programs = add.findViewById(R.id.prg_view);
        // The program list fills only after the add-program tap fetches the school's programs, so
        // the count of three is awaited before row 2 is picked. The assertion below shows that row
        // is Playgroup.
        idleUntil(() -> programs.getAdapter().getItemCount() == 3);
        tapRow(programs, 2);
        RecyclerView parents = add.findViewById(R.id.parents_view);
        addParentPriya(parents);
        add.findViewById(R.id.done_btn).performClick();
        // The toast is raised when the save reply arrives, which makes it the signal that the
        // store now holds the new child.
        idleUntil(() -> "Child details Added".equals(ShadowToast.getTextOfLatestToast()));
        // The new child is read back by first name because its id is assigned on save and the test
        // never sees it.
        JsonObject riya = store().findOne("children", "firstname", "Riya");
        assertEquals("Playgroup", riya.getAsJsonArray("programs").get(0).getAsJsonObject().get("programname").getAsString());
        assertEquals("Priya", riya.getAsJsonArray("parents").get(0).getAsJsonObject().get("firstname").getAsString());
        // the new parent's welcome SMS, and the list shows her
        idleUntil(() -> store().smsLog().size() == 1);
        idleUntil(() -> find(tabs.getView(), "Riya") != null);
        // her invite gives the plain password the server keeps for her
        String password = riya.getAsJsonArray("parents").get(0).getAsJsonObject().get("password").getAsString();
        // The generated password is six characters from letters and the digits 2 to 9. For example
        // "aB3xY9" matches, while any password containing 0 or 1 fails the class.
        assertTrue(password.matches("[A-Za-z2-9]{6}"));
        // The invite screen for Playgroup lists each child with that child's parents and an invite
        // button per parent.
        show(main, new ParentLoginCheckFragment(), "prgName", "Playgroup");
        View root = main.findViewById(android.R.id.content);
        idleUntil(() -> find(root, "Aarav Sharma") != null);
        // The invite list belonging to this child's card is reached by climbing from the name
        // label to the card that holds invite_parents_view.
        View list = around(find(root, "Aarav Sharma"), R.id.invite_parents_view).findViewById(R.id.invite_parents_view);
        // The nested list is measured and laid out on every poll. A RecyclerView that is never
        // laid out binds no rows, so find would not see the parent's row without this.
        idleUntil(() -> { layout(list); return find(list, "Priya - Mother") != null; });
        around(find(root, "Priya - Mother"), R.id.invite_btn).findViewById(R.id.invite_btn).performClick();
        tapRow(dialogView(R.id.dialoglist), 0);
        // The first row picks a way to invite, and buttonok sends it, which starts an SMS activity
        // instead of calling the server.
        dialogView(R.id.buttonok).performClick();
        // The newlines on both sides pin the whole password line, so a body carrying a longer
        // string that only begins with the stored password would not pass.
        assertTrue(nextStarted(main).getStringExtra("sms_body").contains("\nPassword: " + password + "\n"));
    }

    /**
     * Without the slots update made in addChild, the school has no free slot, so the fab leaves
     * the user on the tabs screen with a toast.
     */
    @Test
    public void addChildNeedsAFreeSlot() {
        MainActivity main = signIn();
        ChildrenProfilesParentFragment tabs = show(main, new ChildrenProfilesParentFragment());
        RecyclerView grid = page(tabs, "Playgroup");
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        around(grid, R.id.add_fab).findViewById(R.id.add_fab).performClick();
        // the free package has no paid slots
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("slots"));
        assertTrue(current(main) instanceof ChildrenProfilesParentFragment);
    }

    // ---- view and edit a child's profile ----

    @Test
    public void viewAndEditChild() {
        MainActivity main = signIn();
        // show packs the trailing arguments as key and value string pairs into the fragment's
        // Bundle.
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        // The allergy value comes from the store's existing record for AARAV, read back through
        // the profile screen.
        assertEquals("Peanuts", text(view.getView(), R.id.allergy_val));

        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        ((EditText) edit.getView().findViewById(R.id.allergy_et)).setText("Peanuts, dust");
        // Done checks the form first, then raises the missing-email dialog before anything reaches
        // the server.
        edit.getView().findViewById(R.id.done_btn).performClick();
        // one parent has no email: carry on without it
        dialogView(R.id.proceed_btn).performClick();
        // The save is asynchronous, so the store is polled until the new allergy text appears.
        idleUntil(() -> "Peanuts, dust".equals(child(AARAV).get("allergies").getAsString()));
        // no new parent, so no welcome SMS: the app offers to invite the parents; later
        dialogView(R.id.buttonok).performClick();
        // back past the (now old) profile to where it was opened from
        idleUntil(() -> main.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void editChildNeedsFirstName() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        ((EditText) edit.getView().findViewById(R.id.first_name_et)).setText("");
        edit.getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Enter First Name", ShadowToast.getTextOfLatestToast());
        // The store still holds the old first name, proving the refused save sent nothing.
        assertEquals("Aarav", child(AARAV).get("firstname").getAsString());
    }

    @Test
    public void saveWithParentsListCollapsedAsksAboutMissingEmail() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        view.getView().findViewById(R.id.fab).performClick();
        // the parents list is collapsed as the edit screen comes up, so its rows are never laid out
        main.getSupportFragmentManager().executePendingTransactions();
        // The container is read directly instead of through current, because current would idle
        // the looper and let the rows lay out first.
        EditChildFragment edit = (EditChildFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        edit.getView().findViewById(R.id.parent_header_lay).performClick();
        // Idling after the header tap lets the collapse take effect before the form is edited and
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.getView().findViewById(R.id.allergy_et)).setText("Peanuts, dust");
        edit.getView().findViewById(R.id.done_btn).performClick();
        // Meera has no email: the save still asks, and carries on without it
        dialogView(R.id.proceed_btn).performClick();
        idleUntil(() -> "Peanuts, dust".equals(child(AARAV).get("allergies").getAsString()));
    }

    @Test
    public void removingTwoParentsUnsubscribesBoth() {
        MainActivity main = signIn();
        List<String> unsubscribed = new ArrayList<>();
        // The listener records the body of every finished request whose URL names the unsubscribe
        // call. getBody declares AuthFailureError, and the listener cannot throw a checked
        // exception, so the error is rethrown as an AssertionError.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> {
            try {
                if (r.getUrl().contains("Delete_notification_settings_of_child")) {
                    unsubscribed.add(new String(r.getBody(), StandardCharsets.UTF_8));
                }
            } catch (AuthFailureError e) {
                throw new AssertionError(e);
            }
        });
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        // Priya comes in, then Rohan and Meera are removed
        RecyclerView parents = edit.getView().findViewById(R.id.parents_view);
        // The parent added here is appended after the child's two existing parents, so rows 0 and
        // 1 stay the original pair.
        addParentPriya(parents);
        // Each pass deletes row 0. After the first delete the second original parent moves up to
        // row 0, so two passes remove both originals and keep the new one.
        for (int i = 0; i < 2; i++) {
            // The list is laid out again on each pass, because the deleted row's view is gone and
            // findViewByPosition needs freshly bound rows.
            layout(parents);
            parents.getLayoutManager().findViewByPosition(0).findViewById(R.id.imgDel).performClick();
        }
        edit.getView().findViewById(R.id.done_btn).performClick();
        // A single recorded request shows that both removals go out in one batched unsubscribe
        // call rather than one call each.
        idleUntil(() -> unsubscribed.size() == 1);
        // Both removed parents' phone numbers must appear in that one request body.
        assertTrue(unsubscribed.get(0).contains("9811111111") && unsubscribed.get(0).contains("9822222222"));
    }

    // ---- deactivate, reactivate, delete or graduate ----

    @Test
    public void deactivateFromProfile() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        // The toolbar's three_dots item has an action view. Clicking it opens a popup window whose
        // list is read through latestPopup.
        main.toolbar.getMenu().findItem(R.id.three_dots).getActionView().performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 0);
        dialogView(R.id.buttonok).performClick();
        // The toast names the child and arrives with the server reply, so the store's status is
        // checked only after it shows.
        idleUntil(() -> "Aarav is deactivated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Deactivated", child(AARAV).get("childStatus").getAsString());
    }

    @Test
    public void activateThroughEditNeedsAFreeSlot() {
        MainActivity main = signIn();
        // KABIR is opened as a deactivated child, and the edit screen then labels its done button
        // ACTIVATE instead of saving.
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", KABIR, "programname", "Deactivated");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Kabir"));
        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        assertEquals("ACTIVATE", text(edit.getView(), R.id.done_btn));
        edit.getView().findViewById(R.id.done_btn).performClick();
        // proceed_btn confirms the dialog raised by the activate tap. The slot check then refuses,
        // as in addChildNeedsAFreeSlot.
        dialogView(R.id.proceed_btn).performClick();
        // the free package has no paid slots
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("slots"));
        // The refusal leaves the stored status unchanged.
        assertEquals("Deactivated", child(KABIR).get("childStatus").getAsString());
    }

    @Test
    public void reactivateChild() {
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        // Kabir's options: Profile, Activate, Delete, Graduate; then the program to rejoin
        tapRow(dialogView(R.id.dialoglist), 1);
        dialogView(R.id.btnSave).performClick();
        idleUntil(() -> "Kabir is activated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Active", child(KABIR).get("childStatus").getAsString());
        // The deactivated list reloads after the activation and no longer holds KABIR.
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aRefusedRefreshOfTheDeactivatedListClosesItsProgressDialog() throws Exception {
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        // a pull to refresh that the server answers with status false (the answer is handed over below)
        list.onRefresh();
        AppController.getInstance().getRequestQueue().cancelAll(r -> "deActChilds".equals(r.getTag()));
        // The status-false reply is handed straight to the fragment's IResult callback. The test
        // passes only if that path dismisses the progress dialog that onRefresh opened.
        list.notifySuccess("deActChilds", new JSONObject().put("status", false).put("message", "No children found"));
        assertNoProgressDialog();
    }

    @Test
    public void reactivateChildInASchoolWithoutPrograms() {
        // Every program is deleted before sign-in, so the school has no program for the
        // reactivated child to rejoin.
        for (JsonObject p : store().list("programs")) store().delete("programs", p.get("_id").getAsString());
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        // Kabir's options: Profile, Activate, Delete, Graduate; there is no program to rejoin
        tapRow(dialogView(R.id.dialoglist), 1);
        // The same btnSave confirmation still appears and completes the activation when no program
        // exists.
        dialogView(R.id.btnSave).performClick();
        idleUntil(() -> "Kabir is activated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Active", child(KABIR).get("childStatus").getAsString());
    }

    @Test
    public void aRefusedProgramFetchForActivateClosesItsProgressDialog() throws Exception {
        // the school has no programs yet, so Activate fetches them
        for (JsonObject p : store().list("programs")) store().delete("programs", p.get("_id").getAsString());
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        tapRow(grid, 0);
        // Kabir's options: Profile, Activate, Delete, Graduate. The server answers the fetch with
        // status false: the backend is held (its store locked) while the fetch's own answer is
        // dropped, and the refusal is handed over instead
        synchronized (store()) {
            // The tap queues the schPrgs1 fetch, and the cancel runs while the store is still
            // held, so the fetch cannot be answered before it is dropped.
            tapRow(dialogView(R.id.dialoglist), 1);
            AppController.getInstance().getRequestQueue().cancelAll(r -> "schPrgs1".equals(r.getTag()));
        }
        // The refusal is delivered only after the lock is released, through the same IResult
        // callback the request would have used.
        list.notifySuccess("schPrgs1", new JSONObject().put("status", false).put("message", "No programs found"));
        assertNoProgressDialog();
    }

    @Test
    public void deleteChildRemovesOnlyItsOwnPicture() throws Exception {
        // Kabir and Diya are deactivated, each with a profile picture
        String kabirPic = "lssplprod/" + SCHOOL + "/Children/kabir.jpg";
        // putObject stores bytes under a storage key, and its result is written into the child's
        // profilepic field. The same key is later checked with backend.object.
        String diyaPic = "lssplprod/" + SCHOOL + "/Children/diya.jpg";
        set(KABIR, "profilepic", putObject(kabirPic, "kabir"));
        set(DIYA, "profilepic", putObject(diyaPic, "diya"), "childStatus", "Deactivated");
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // the server refuses to graduate Kabir (his record has moved to another school)
        set(KABIR, "schoolid", "5f1a2b3c4d5e6f7a8b9c0d02");
        tapRow(grid, 1);
        // Option 3 is Graduate. The two buttonok taps that follow confirm it twice before the
        // request goes out.
        tapRow(dialogView(R.id.dialoglist), 3);
        dialogView(R.id.buttonok).performClick();
        dialogView(R.id.buttonok).performClick();
        // The refusal's toast is the server's message, and it must appear before the delete step
        // starts.
        idleUntil(() -> "Child not found".equals(ShadowToast.getTextOfLatestToast()));
        // then Diya is deleted: her picture goes, Kabir's stays
        tapRow(grid, 0);
        // Option 2 is Delete, with a single confirmation.
        tapRow(dialogView(R.id.dialoglist), 2);
        dialogView(R.id.buttonok).performClick();
        idleUntil(() -> "Diya is deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The picture is removed after the delete reply, so the storage is polled until DIYA's key
        // is gone.
        idleUntil(() -> backend.object(diyaPic) == null);
        assertNotNull(backend.object(kabirPic));
    }

    @Test
    public void batchGraduateEndingInARefusalFinishesForTheGraduatedChild() throws Exception {
        // Kabir and Diya are deactivated, each with a profile picture
        String kabirPic = "lssplprod/" + SCHOOL + "/Children/kabir.jpg";
        String diyaPic = "lssplprod/" + SCHOOL + "/Children/diya.jpg";
        set(KABIR, "profilepic", putObject(kabirPic, "kabir"));
        set(DIYA, "profilepic", putObject(diyaPic, "diya"), "childStatus", "Deactivated");
        MainActivity main = signIn();
        DisplayDeactivatedChildrenFragment list = show(main, new DisplayDeactivatedChildrenFragment());
        RecyclerView grid = list.getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // the server refuses to graduate Kabir (his record has moved to another school)
        set(KABIR, "schoolid", "5f1a2b3c4d5e6f7a8b9c0d02");
        // Diya and Kabir are selected and graduated together
        longPressRow(grid, 0);
        layout(grid);
        tapRow(grid, 1);
        graduateSelectedEndingInARefusal(main, list, KABIR, DIYA);
        // The count in the toast covers only the child whose graduation succeeded; the refused one
        // is left out.
        idleUntil(() -> "1 childs graduated".equals(ShadowToast.getTextOfLatestToast()));
        // Diya's graduation is finished: the list is reloaded, the selection cleared and her picture goes
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        // add_fab is hidden once the graduation has finished and the list has been reloaded.
        assertEquals(View.GONE, list.getView().findViewById(R.id.add_fab).getVisibility());
        idleUntil(() -> backend.object(diyaPic) == null);
        assertNotNull(backend.object(kabirPic));
    }

    @Test
    public void batchGraduateOfAProgramEndingInARefusalFinishesForTheGraduatedChild() throws Exception {
        // Aarav and Diya are in Playgroup, each with a profile picture
        String aaravPic = "lssplprod/" + SCHOOL + "/Children/aarav.jpg";
        String diyaPic = "lssplprod/" + SCHOOL + "/Children/diya.jpg";
        set(AARAV, "profilepic", putObject(aaravPic, "aarav"));
        set(DIYA, "profilepic", putObject(diyaPic, "diya"));
        MainActivity main = signIn();
        ChildrenProfilesParentFragment tabs = show(main, new ChildrenProfilesParentFragment());
        RecyclerView grid = page(tabs, "Playgroup");
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        // the server refuses to graduate Aarav (his record has moved to another school)
        set(AARAV, "schoolid", "5f1a2b3c4d5e6f7a8b9c0d02");
        longPressRow(grid, 0);
        tapRow(grid, 1);
        // FragmentManager.findFragment returns the page fragment that owns the grid. That page
        // receives the graduation replies, so the held-back refusal is delivered to it.
        graduateSelectedEndingInARefusal(main, FragmentManager.findFragment(grid), AARAV, DIYA);
        // This screen's toast words a single graduation differently from the deactivated list's
        // count-based message.
        idleUntil(() -> "One child graduated".equals(ShadowToast.getTextOfLatestToast()));
        // Diya's graduation is finished: the list is reloaded, the selection cleared and her picture goes
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        // selectedChildList lives on the tabs fragment, so the cleared selection is checked there
        // rather than on the page.
        assertEquals(0, tabs.selectedChildList.size());
        idleUntil(() -> backend.object(diyaPic) == null);
        assertNotNull(backend.object(aaravPic));
    }

    // ---- authorised pickups ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addAuthorisedPickupWithPhoto() throws Exception {
        MainActivity main = signIn();
        // Granting gallery read permission in advance lets the picker start without a permission
        // prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AuthorisedPickupsFragment list = show(main, new AuthorisedPickupsFragment(), "childId", AARAV);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_lay);
        // the parents first (read only), then the school's pickups
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        list.getView().findViewById(R.id.fab).performClick();
        EditAuthorisedPickupsFragment edit = current(main);
        edit.getView().findViewById(R.id.fab).performClick();
        // The pickup form is a dialog. It is fetched once it is showing and holds name_et.
        Dialog pickup = shownDialog(R.id.name_et);
        ((EditText) pickup.findViewById(R.id.name_et)).setText("Gopal Iyer");
        ((EditText) pickup.findViewById(R.id.mobile_et)).setText("9877777777");
        // a photo from the gallery, cropped
        pickup.findViewById(R.id.pic_sel_lay).performClick();
        dialogView(R.id.attach_gallery_lay).performClick();
        // The gallery intent is taken from the started-for-result queue so the reply can be
        // matched to it by receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = new File(main.getCacheDir(), "gopal.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 80 by 60 JPEG is written at quality 90. Native graphics mode, set on this
            // test, makes compress produce actual image bytes for the crop screen.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picker reply carries the file path in the selImage extra, and that path leads into
        // CropImageFragment.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selImage", photo.getPath()));
        CropImageFragment crop = current(main);
        crop.getView().findViewById(R.id.crop_image_done).performClick();
        // After cropping, buttonok confirms the photo in the pickup dialog. The save button on the
        // edit screen then sends the pickup.
        dialogView(R.id.buttonok).performClick();
        ((EditAuthorisedPickupsFragment) current(main)).getView().findViewById(R.id.button_save).performClick();
        idleUntil(() -> "Authorised Pickups are updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject gopal = child(AARAV).getAsJsonArray("AuthorisedPickups").get(0).getAsJsonObject();
        assertEquals("Gopal Iyer", gopal.get("name").getAsString());
        // Exactly one object sits under the school's pickups folder, and the saved pic field must
        // end with that object's key.
        List<String> uploaded = backend.objectPaths("lssplprod/" + SCHOOL + "/AuthorisedPickups/");
        assertEquals(1, uploaded.size());
        assertTrue(gopal.get("pic").getAsString().endsWith(uploaded.get(0)));
        // back on the list, reloaded
        AuthorisedPickupsFragment back = current(main);
        idleUntil(() -> find(back.getView(), "Gopal Iyer") != null);
    }

    // ---- attachments ----

    @Test
    public void addAttachment() throws Exception {
        MainActivity main = signIn();
        ViewChildAttachmentsFragment view = show(main, new ViewChildAttachmentsFragment(), "childId", AARAV, "childName", "Aarav");
        // The existing attachment must be listed before editing, so that the count of 2 awaited
        // below shows exactly one addition.
        idleUntil(() -> find(view.getView(), "birth-certificate.pdf") != null);
        view.getView().findViewById(R.id.fab_edit).performClick();
        EditChildAttachmentsFragment edit = current(main);
        // add a PDF from the document picker
        edit.getView().findViewById(R.id.fabAdd).performClick();
        latestPopup().findViewById(R.id.attach_pdf_lay).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The document picker is started for a result with ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(main).getNextStartedActivity(); // the picker also stands in the started list, which nextStarted reads
        File pdf = new File(main.getCacheDir(), "report-card.pdf");
        // The file begins with a PDF header, written as Latin-1 so each character becomes exactly
        // one byte.
        Files.write(pdf.toPath(), "%PDF-1.4 report card".getBytes(StandardCharsets.ISO_8859_1));
        // The picker's reply is a file Uri in the intent data, not an extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        edit.getView().findViewById(R.id.button_save).performClick();
        // The stored attachments grow from one to two only after the upload and the save reply
        // have both completed.
        idleUntil(() -> child(AARAV).getAsJsonArray("attachments").size() == 2);
        // the file went to the S3 replacement, and the child's list shows it
        List<String> uploaded = backend.objectPaths("lssplprod/" + SCHOOL + "/Activities/Pdfs/");
        assertTrue(uploaded.stream().anyMatch(k -> k.endsWith("report-card.pdf")));
        // Both conditions are polled together, because the screen changes back to the view
        // fragment before its list has reloaded.
        idleUntil(() -> current(main) instanceof ViewChildAttachmentsFragment && find(current(main).getView(), "report-card.pdf") != null);
        // tapping it downloads it and hands it to a PDF viewer
        tapRow(current(main).getView().findViewById(R.id.attach_view), 1);
        Intent open = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    // ---- allergies ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    @Config(shadows = PdfDocumentShadow.class)
    public void allergiesInfo() {
        MainActivity main = signIn();
        show(main, new AllergiesInfoMainFragment());
        View root = main.findViewById(android.R.id.content);
        idleUntil(() -> find(root, "Playgroup") != null);
        find(root, "Playgroup").performClick();
        idleUntil(() -> find(root, "Peanuts") != null);
        TextView name = find(root, "Aarav Sharma");
        assertNotNull(name);
        // export the tab as a PDF: saved, and a notification opens it
        around(name, R.id.fab_download).findViewById(R.id.fab_download).performClick();
        // The toast gives the folder the PDF was saved to. It shows only after the file is
        // written.
        idleUntil(() -> "Allergies Info file downloaded to Kriyo Media/Allergies Info".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the Intent it was built from, so its
        // action and type can be checked.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        String pdf = new String(PdfDocumentShadow.lastWritten, StandardCharsets.ISO_8859_1);
        // In PDF, text is written as literal strings in parentheses. Finding "(Aarav Sharma)" and
        // "(Peanuts)" therefore shows the name and the allergy were drawn as text in the bytes the
        // shadow captured.
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Aarav Sharma)") && pdf.contains("(Peanuts)"));
    }

    // ---- parent logins and re-invites ----

    @Test
    public void inviteParentBySms() {
        MainActivity main = signIn();
        show(main, new ParentLoginCheckFragment(), "prgName", "Playgroup");
        View root = main.findViewById(android.R.id.content);
        // INVITE is the label of the first invite button; find returns the first match in
        // depth-first order.
        idleUntil(() -> find(root, "INVITE") != null);
        // Meera never signed in to the parent app: invite her by SMS from the phone
        find(root, "INVITE").performClick();
        // Row 0 of the option list chooses SMS, and buttonok starts the phone's SMS activity with
        // a prepared body.
        tapRow(dialogView(R.id.dialoglist), 0);
        dialogView(R.id.buttonok).performClick();
        Intent sms = nextStarted(main);
        assertEquals("sms:+919822222222", sms.getDataString());
        // The body carries the password already held for that parent in the store.
        assertTrue(sms.getStringExtra("sms_body").contains("Password: pw2"));
        assertTrue(sms.getStringExtra("sms_body").contains("through the Little Oaks Parent app"));
    }

    // ---- room ratio ----

    @Test
    public void roomRatio() {
        MainActivity main = signIn();
        SSRatioFragment ratio = show(main, new SSRatioFragment());
        RecyclerView rows = ratio.getView().findViewById(R.id.ss_ratio_view);
        // Three rows appear, one per program; row 2 is Playgroup.
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        layout(rows);
        // Playgroup: Aarav is checked in, Diya is not; the admin teaches it
        assertEquals("1 / 2", text(rows.getLayoutManager().findViewByPosition(2), R.id.child_ratio));
        tapRow(rows, 2);
        RoomRatioDetailsFragment details = current(main);
        RecyclerView kids = details.getView().findViewById(R.id.children_view);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        // Exactly one staff row appears, because only the admin teaches Playgroup.
        assertEquals(1, ((RecyclerView) details.getView().findViewById(R.id.staff_view)).getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Opens the program's tab; its grid of children. */
    private static RecyclerView page(ChildrenProfilesParentFragment tabs, String program) {
        // The tab title appears once the programs load. Clicking it and then idling lets the pager
        // attach that tab's page fragment.
        idleUntil(() -> find(tabs.getView(), program) != null);
        find(tabs.getView(), program).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragment is matched by its TAB_TITLE argument rather than by position, so tab
        // order does not matter. If no page matches, the test fails with the program's name.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (program.equals(f.getArguments().getString("TAB_TITLE"))) return f.getView().findViewById(R.id.grid);
        }
        throw new AssertionError("no tab " + program);
    }

    /** The nearest view around v (or v) that holds the view id, e.g. the page around a list. */
    private static View around(View v, int id) {
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v;
    }

    private JsonObject child(String id) {
        return store().find("children", id);
    }

    /** Adds Priya (relation 1, 9866666666) through the parents list's add-parent dialog. */
    private static void addParentPriya(RecyclerView parents) {
        // The add-parent button is a row inside the parents list, so the list has to be laid out
        // before the button exists.
        layout(parents);
        parents.findViewById(R.id.btn_add_parent).performClick();
        Dialog parent = shownDialog(R.id.relation_btn);
        parent.findViewById(R.id.relation_btn).performClick();
        // The relation picker is its own list dialog; row 1 is chosen before the text fields are
        // filled.
        tapRow(dialogView(R.id.dialoglist), 1);
        ((EditText) parent.findViewById(R.id.first_name_et)).setText("Priya");
        ((EditText) parent.findViewById(R.id.phone_number_et)).setText("9866666666");
        ((EditText) parent.findViewById(R.id.email_et)).setText("priya@home.example");
        // buttonok adds the parent only to the form's list. Nothing reaches the server until the
        // child is saved.
        parent.findViewById(R.id.buttonok).performClick();
    }

    /** Sets the child's fields in the store, given as name, value, name, value... */
    private void set(String id, String... fields) {
        JsonObject changes = new JsonObject();
        // The fields must come in name and value pairs; each pair becomes one string property in
        // the update.
        for (int i = 0; i < fields.length; i += 2) changes.addProperty(fields[i], fields[i + 1]);
        store().update("children", id, changes);
    }

    private static <T extends Fragment> T show(MainActivity main, T fragment, String... args) {
        Bundle b = new Bundle();
        // Trailing arguments are read in key and value pairs, and each pair becomes a string entry
        // in the fragment's arguments.
        for (int i = 0; i < args.length; i += 2) b.putString(args[i], args[i + 1]);
        fragment.setArguments(b);
        open(main, fragment);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The dialog on screen once it has the view (dialogs open when replies arrive). */
    private static Dialog shownDialog(int viewId) {
        // Dialogs often open when a reply arrives, so the check waits until the latest dialog is
        // both showing and holds the view. That tells one dialog apart from the next one in a
        // sequence.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T dialogView(int viewId) {
        return shownDialog(viewId).findViewById(viewId);
    }

    private static View latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is read from the application shadow after idling, because the menu tap posts
        // its showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
        // String.valueOf turns a null text into "null", so comparisons never throw.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The first TextView under root showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // Width is exactly 1080 pixels and height at most 4000. That gives a RecyclerView enough
        // room to bind its visible rows even when it is not attached to a real window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Graduates the selected children through the list's menu. The refused child's reply is to be
     * the batch's last: it is held back and handed to the list once the graduated child's has arrived.
     */
    private static void graduateSelectedEndingInARefusal(MainActivity main, IResult list, String refused, String graduated) {
        // The popup's row 2 is the graduate action for the current selection. The first buttonok
        // confirms it.
        main.toolbar.getMenu().findItem(R.id.three_dots).getActionView().performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 2);
        dialogView(R.id.buttonok).performClick();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        // finished is a copy-on-write list, so it can be added to and iterated at the same time
        // without a concurrent modification error.
        List<String> finished = new CopyOnWriteArrayList<>();
        // The listener is registered before the second confirmation, so the requests that
        // confirmation sends are all recorded.
        queue.addRequestFinishedListener(r -> finished.add(r.getUrl()));
        dialogView(R.id.buttonok).performClick();
        // The refused child's request is matched by the id at the end of its URL and dropped
        // before it can answer.
        queue.cancelAll(r -> r.getUrl().endsWith(refused));
        idleUntil(() -> finished.stream().anyMatch(u -> u.endsWith(graduated)));
        // The refusal is delivered only after the graduated child's request has finished, which
        // makes it the batch's last reply, as the method comment requires.
        list.notifyError("graduating", new VolleyError("Child not found"));
    }

    /** A press held on a list row, as laid out in the window (the long press fires after a layout pass). */
    private static void longPressRow(RecyclerView list, int position) {
        list.requestLayout();
        // Idling for a second lets the requested layout run, so row positions are real before the
        // touch is aimed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The down and up events share the same down time. The up event's event time comes after a
        // full second of idling, well past the system long-press timeout.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a list row (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        // layout binds the rows first; without it findViewByPosition would return null.
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre, in the list's own coordinates, since the events are
        // dispatched to the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event, short enough to count as a tap and not a
        // long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
