/*
 * Robolectric tests that drive MainActivity through the notice board, calendar, parent notes,
 * staff conversations, notification history and SMS screens, then check the visible views, the
 * latest toast and the JSON store. Tests that need a feature call allow before signIn, seed
 * records into the store, open a fragment and poll with idleUntil until the screen or data they
 * expect appears. The private helpers share one model of the UI: current idles the main looper and
 * reads whatever fragment sits in main_container. page finds a tab's child fragment by its title
 * argument, and waitFor and waitForPage repeat those lookups until they succeed. Seeded JSON
 * objects are kept and read back after actions, so assertions see the store's own copies as the
 * app changes them.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AddNewStaffConversation;
import com.lorrelix.kriyoschool.fragments.AddNoticeFragment;
import com.lorrelix.kriyoschool.fragments.AddProgramStaffFragment;
import com.lorrelix.kriyoschool.fragments.Calender_Main;
import com.lorrelix.kriyoschool.fragments.EditEvent_Fragment;
import com.lorrelix.kriyoschool.fragments.EditNoticeFragment;
import com.lorrelix.kriyoschool.fragments.EventfragmentFragment;
import com.lorrelix.kriyoschool.fragments.NoticeBoardFragment;
import com.lorrelix.kriyoschool.fragments.NoticesFragment;
import com.lorrelix.kriyoschool.fragments.Notice_Main;
import com.lorrelix.kriyoschool.fragments.NotificationsHistoryFragment;
import com.lorrelix.kriyoschool.fragments.ParentNoteAckFrag;
import com.lorrelix.kriyoschool.fragments.ParentNoteMainFragment;
import com.lorrelix.kriyoschool.fragments.SMSContactsFragment;
import com.lorrelix.kriyoschool.fragments.SmsSelChildrenChildFrag;
import com.lorrelix.kriyoschool.fragments.SmsSelChildrenParentFrag;
import com.lorrelix.kriyoschool.fragments.StaffCommunicationSummaryFrag;
import com.lorrelix.kriyoschool.fragments.ViewStaffConversationFrag;
import com.lorrelix.kriyoschool.fragments.View_Event_fragment;
import com.lorrelix.kriyoschool.models.NoticeModel;

import backendstub.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Notices, calendar, parent notes, staff conversations, SMS, notification history. */
public class CommunicationTest extends AppTestBase {

    // ---- notices ----

    @Test
    public void noticeIsAddedAndShownOnItsProgramsTab() {
        // The NoticeBoard feature goes to both the school and the signed-in admin before sign-in,
        // so the board loads with its add button enabled.
        allow("NoticeBoard");
        MainActivity main = signIn();
        Notice_Main board = new Notice_Main();
        open(main, board);
        ViewPager pager = board.getView().findViewById(R.id.viewpager);
        // Three tabs must exist before the add button is pressed; the saved notice is later
        // expected to carry the same three programs.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        board.getView().findViewById(R.id.fab).performClick();
        View form = waitFor(main, AddNoticeFragment.class).getView();
        // The program picker's select-all row only becomes visible after the programs arrive, so
        // the test waits for it before tapping it.
        form.findViewById(R.id.btn_add_program).performClick();
        idleUntil(() -> form.findViewById(R.id.prg_all_check_lay).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.prg_all_check_lay).performClick();
        ((EditText) form.findViewById(R.id.title_txt)).setText("Sports day");
        ((EditText) form.findViewById(R.id.message_txt)).setText("Sports day is on Friday");
        form.findViewById(R.id.done_btn).performClick();

        // The store is read only after the success toast, so the save has finished by the time the
        // notice is fetched.
        waitForToast("Notice Added");
        JsonObject notice = store().list("notices").get(0);
        assertEquals("Sports day", Store.str(notice, "title"));
        // Select-all ticked every program, so the notice lists all three, matching the tab count
        // above.
        assertEquals(3, notice.getAsJsonArray("programs").size());
        // After saving, the app returns to a new board instance, so the test takes that one and
        // not the board it opened.
        Notice_Main back = (Notice_Main) waitFor(main, Notice_Main.class);
        // The notice is looked up on the Kindergarten tab, one of the three programs it was saved
        // under.
        Fragment tab = waitForPage(back, "Kindergarten");
        RecyclerView list = tab.getView().findViewById(R.id.programs_listView);
        // The list is polled because the tab loads its notices after the page view exists.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void noticeNeedsAProgram() {
        // Same setup as the add test, but the form is opened directly with no program picked.
        allow("NoticeBoard");
        MainActivity main = signIn();
        open(main, new AddNoticeFragment());
        View form = current(main).getView();
        ((EditText) form.findViewById(R.id.title_txt)).setText("Sports day");
        ((EditText) form.findViewById(R.id.message_txt)).setText("Sports day is on Friday");
        // The program check fails before any request, so the toast is already present without
        // idling.
        form.findViewById(R.id.done_btn).performClick();
        assertEquals("Select atleast one Program", ShadowToast.getTextOfLatestToast());
        // An empty notices collection confirms the failed check sent nothing.
        assertTrue(store().list("notices").isEmpty());
    }

    /** The board's refresh (after a notice was saved) answers while a notice is open: Back shows the board again. */
    @Test
    public void noticeBoardRefreshAnsweredWhileANoticeIsOpen() {
        // One seeded notice under Nursery gives the Nursery tab a single row to open.
        allow("NoticeBoard");
        notice("Parents meeting");
        MainActivity main = signIn();
        Notice_Main board = new Notice_Main();
        open(main, board);
        RecyclerView list = waitForPage(board, "Nursery").getView().findViewById(R.id.programs_listView);
        // Row 0 needs a bound view holder before its itemView can be clicked.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(main, NoticeBoardFragment.class);
        // The supplier is created before resetData starts the refresh, so the wait below tracks
        // that refresh's reply.
        BooleanSupplier replied = replied("staffPrgms");
        // The board refreshes while NoticeBoardFragment is the top screen, so its reply arrives
        // for a board that is not showing.
        board.resetData("Nursery", true);
        idleUntil(replied);
        main.onBackPressed();
        // After Back, the Nursery page has to be found again, which shows the late reply did not
        // leave the board without its tab.
        idleUntil(() -> waitForPage(board, "Nursery") != null);
    }

    @Test
    public void noticeIsEditedThenDeleted() {
        allow("NoticeBoard");
        // The seeded object's _id is used later to look the same notice up in the store.
        JsonObject seeded = notice("Parents meeting");
        MainActivity main = signIn();
        Notice_Main board = new Notice_Main();
        open(main, board);
        // waitForPage only checks that the page exists; page reads it again so its list can be
        // taken.
        idleUntil(() -> waitForPage(board, "Nursery") != null);
        RecyclerView list = page(board, "Nursery").getView().findViewById(R.id.programs_listView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The add button on the notice detail screen opens the edit form for that notice.
        waitFor(main, NoticeBoardFragment.class).getView().findViewById(R.id.fab).performClick();
        View form = waitFor(main, EditNoticeFragment.class).getView();
        ((EditText) form.findViewById(R.id.title_txt)).setText("Parents meeting moved");
        form.findViewById(R.id.done_btn).performClick();
        waitForToast("Notice Updated");
        // The edited title is read back from the stored notice found by the seeded _id.
        assertEquals("Parents meeting moved", Store.str(store().find("notices", Store.str(seeded, "_id")), "title"));

        // After the update the board is shown again, so the notice is reopened through a fresh
        // list before it is deleted.
        waitFor(main, Notice_Main.class);
        RecyclerView again = waitForPage((Notice_Main) current(main), "Nursery").getView().findViewById(R.id.programs_listView);
        idleUntil(() -> again.getAdapter().getItemCount() == 1 && again.findViewHolderForAdapterPosition(0) != null);
        again.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(main, NoticeBoardFragment.class).getView().findViewById(R.id.fab).performClick();
        waitFor(main, EditNoticeFragment.class);
        // menuAction rebuilds the toolbar menu so the edit screen's delete item exists and is
        // visible.
        menuAction(main, R.id.menu_delete_).performClick();
        // The delete only goes ahead once the confirm dialog's OK is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        waitForToast("Notice Deleted");
        // An empty notices collection shows the delete reached the store.
        assertTrue(store().list("notices").isEmpty());
    }

    @Test
    public void afterAFailedDeleteSavingTheNoticeKeepsItsPhotos() throws Exception {
        // Two photos are uploaded and attached to the seeded notice, so one can be removed while
        // the other stays.
        allow("NoticeBoard");
        JsonObject seeded = notice("Parents meeting");
        String kept = "lssplprod/5f1a2b3c4d5e6f7a8b9c0d01/Notices/Images/hall.jpg";
        String removed = "lssplprod/5f1a2b3c4d5e6f7a8b9c0d01/Notices/Images/stage.jpg";
        // putObject stores the bytes under each key and returns the path saved in the attachment,
        // in the order kept then removed.
        for (String key : new String[]{kept, removed}) {
            JsonObject photo = new JsonObject();
            photo.addProperty("type", "image");
            photo.addProperty("path", putObject(key, "photo"));
            seeded.getAsJsonArray("attachments").add(photo);
        }
        MainActivity main = signIn();
        // The edit form is opened straight from arguments, with the seeded JSON turned into a
        // NoticeModel by Gson, so its fields must match that model.
        EditNoticeFragment edit = new EditNoticeFragment();
        Bundle args = new Bundle();
        args.putString("programname", "Nursery");
        args.putParcelable("notice", new Gson().fromJson(seeded, NoticeModel.class));
        edit.setArguments(args);
        open(main, edit);

        // the server cannot find the notice for a moment, so the delete fails
        store().delete("notices", Store.str(seeded, "_id"));
        // The delete runs through the same menu item and confirm dialog as in the edit-and-delete
        // test.
        menuAction(main, R.id.menu_delete_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        // After the failed delete the notice is put back so that the save below can find it.
        waitForToast("Notice not found");
        store().insert("notices", seeded);

        // the notice is saved without one of its photos; only that photo is deleted
        RecyclerView photos = edit.getView().findViewById(R.id.attach_list_photos);
        // Position 1 is the second attachment added, the photo under the removed key.
        idleUntil(() -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_icon).performClick();
        // The save after that failed delete is what must remove only the dropped photo.
        edit.getView().findViewById(R.id.done_btn).performClick();
        waitForToast("Notice Updated");
        // The removed photo's object disappears while the kept one stays, so the failed delete did
        // not remove either photo.
        idleUntil(() -> backend.object(removed) == null);
        assertNotNull(backend.object(kept));
    }

    @Test
    public void noticeNoLongerImportantShowsOnAWhiteCardAfterARefresh() {
        allow("NoticeBoard");
        JsonObject seeded = notice("Fee due");
        // Without a status and with priority "1", the notice is drawn on the important card color.
        seeded.remove("status");
        seeded.addProperty("priority", "1");
        MainActivity main = signIn();
        Notice_Main board = new Notice_Main();
        open(main, board);
        NoticesFragment nursery = (NoticesFragment) waitForPage(board, "Nursery");
        RecyclerView list = nursery.getView().findViewById(R.id.programs_listView);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        CardView card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_lay_card);
        assertEquals(main.getColor(R.color.imp_card_color), card.getCardBackgroundColor().getDefaultColor());

        // The stored object is changed in place, so the next refresh returns the new title and
        // priority "0".
        seeded.addProperty("title", "Fee due on Monday");
        seeded.addProperty("priority", "0");
        nursery.onRefresh();
        // The title is waited for because it shows the row was rebound with refreshed data; the
        // color is checked only after that.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null && "Fee due on Monday".equals(((TextView)
                list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notice_header)).getText().toString()));
        card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parent_lay_card);
        // With priority "0" after the refresh, the same row's card turns white.
        assertEquals(main.getColor(R.color.white), card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void withoutTheNoticeBoardFeatureTheAddButtonShowsTheDeniedPopup() {
        // No allow call here, so neither the school nor the admin has the NoticeBoard feature.
        MainActivity main = signIn();
        Notice_Main board = new Notice_Main();
        open(main, board);
        ViewPager pager = board.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(View.VISIBLE, board.getView().findViewById(R.id.fab2).getVisibility());
        // Pressing add without the feature shows a dialog instead of opening the form.
        board.getView().findViewById(R.id.fab).performClick();
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header);
        // The dialog's header is compared with the app's permission-denied title string.
        assertEquals(main.getString(R.string.permission_denied_title), header.getText().toString());
        // The board stays on top, so no add form was pushed.
        assertTrue(current(main) instanceof Notice_Main);
    }

    // ---- calendar ----

    @Test
    public void eventIsAddedViewedAndEdited() {
        // The Calendar feature is granted before sign-in, as on the notice board.
        allow("Calendar");
        MainActivity main = signIn();
        Calender_Main calendar = new Calender_Main();
        open(main, calendar);
        ViewPager pager = calendar.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        calendar.getView().findViewById(R.id.fab).performClick();
        View form = waitFor(main, EventfragmentFragment.class).getView();
        // prg_view appears once the programs are loaded; only the title and location are typed, so
        // the rest keep their defaults.
        idleUntil(() -> form.findViewById(R.id.prg_view).getVisibility() == View.VISIBLE);
        ((EditText) form.findViewById(R.id.title_txt)).setText("Annual day");
        ((EditText) form.findViewById(R.id.location_txt)).setText("School hall");
        form.findViewById(R.id.done_btn).performClick();

        // The event is read from the store only after the success toast.
        waitForToast("Event Added");
        JsonObject event = store().list("events").get(0);
        // The default event type "Events" is saved without being chosen on the form.
        assertEquals("Events", Store.str(event, "eventType"));
        // The programs array is compared as exact JSON text, so it must hold only Kindergarten,
        // the default program choice.
        assertEquals("[\"Kindergarten\"]", event.get("programs").toString());

        waitFor(main, Calender_Main.class);
        // The new event is opened from the Kindergarten tab's list, where it must be the only row.
        RecyclerView list = waitForPage(calendar, "Kindergarten").getView().findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        View details = waitFor(main, View_Event_fragment.class).getView();
        assertEquals("Annual day", ((TextView) details.findViewById(R.id.item_title)).getText().toString());
        // The add button on the event detail screen opens the edit form for that event.
        details.findViewById(R.id.fab).performClick();
        View edit = waitFor(main, EditEvent_Fragment.class).getView();
        ((EditText) edit.findViewById(R.id.title_txt)).setText("Annual day and prize giving");
        edit.findViewById(R.id.done_btn).performClick();
        waitForToast("Event Updated");
        // The form's title field is saved under eventTitle in the stored event.
        assertEquals("Annual day and prize giving", Store.str(store().find("events", Store.str(event, "_id")), "eventTitle"));
    }

    @Test
    public void eventNeedsATitle() {
        allow("Calendar");
        MainActivity main = signIn();
        open(main, new EventfragmentFragment());
        // With no title typed, the check fails before any request, so the toast is read without
        // idling.
        current(main).getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Enter Event Title", ShadowToast.getTextOfLatestToast());
        assertTrue(store().list("events").isEmpty());
    }

    // ---- parent notes ----

    @Test
    public void parentNoteIsAnswered() {
        // The ParentNotes feature is granted before sign-in so the notes screen can load.
        allow("ParentNotes");
        MainActivity main = signIn();
        RecyclerView list = playgroupNotes(main);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 of the Playgroup list opens the thread the test answers.
        View thread = waitFor(main, ParentNoteAckFrag.class).getView();
        ((EditText) thread.findViewById(R.id.message_txt)).setText("Thanks, noted the leave");
        thread.findViewById(R.id.chat_icon).performClick();

        // The note is fetched by its seeded id, and this object is the one the reply is appended
        // to.
        JsonObject note = store().find("parentNotes", "5f1a2b3c4d5e6f7a8b9c1101");
        waitForToast("Reply Sent");
        // Two entries means the parent's original entry plus the single staff reply.
        assertEquals(2, note.getAsJsonArray("note").size());
        JsonObject reply = note.getAsJsonArray("note").get(1).getAsJsonObject();
        assertEquals("Staff", Store.str(reply, "role"));
        assertEquals("Thanks, noted the leave", Store.str(reply, "noteText"));
        // The parent's first entry has statuscode set to true after the reply.
        assertTrue(note.getAsJsonArray("note").get(0).getAsJsonObject().get("statuscode").getAsBoolean());
    }

    @Test
    public void replyAfterAnOfflineDeleteKeepsTheLastReplysAttachment() throws Exception {
        allow("ParentNotes");
        // Diya's note ends with the admin's reply, which carries a photo
        String key = "lssplprod/5f1a2b3c4d5e6f7a8b9c0d01/Notes/Images/syrup.jpg";
        JsonObject photo = new JsonObject();
        photo.addProperty("type", "image");
        // The photo is attached to entry 1, the last reply in the thread.
        photo.addProperty("path", putObject(key, "syrup"));
        JsonObject note = store().find("parentNotes", "5f1a2b3c4d5e6f7a8b9c1102");
        note.getAsJsonArray("note").get(1).getAsJsonObject().getAsJsonArray("attachment").add(photo);
        MainActivity main = signIn();
        RecyclerView list = playgroupNotes(main);
        // The two Playgroup rows are not assumed to be in a fixed order, so the row is picked by
        // the child name its text starts with.
        int diya = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_name)).getText().toString().startsWith("Diya") ? 0 : 1;
        list.findViewHolderForAdapterPosition(diya).itemView.performClick();
        View thread = waitFor(main, ParentNoteAckFrag.class).getView();

        // deleting that reply while offline sends nothing
        wifi(false);
        menuAction(main, R.id.three_dots).performClick();
        // The three-dots menu opens a popup window whose list holds the thread actions.
        RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_items_view);
        idleUntil(() -> options.findViewHolderForAdapterPosition(0) != null);
        tapRow(options, 0); // Delete my last reply
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        // Still two entries, so the offline delete removed nothing from the store.
        assertEquals(2, note.getAsJsonArray("note").size());

        // back online, a new reply is sent; the kept reply's photo stays
        wifi(true);
        ((EditText) thread.findViewById(R.id.message_txt)).setText("Syrup given at 1 pm");
        thread.findViewById(R.id.chat_icon).performClick();
        waitForToast("Reply Sent");
        // Three entries: the new reply was added after the kept one.
        assertEquals(3, note.getAsJsonArray("note").size());
        // The photo of the reply that stayed is still stored after the new reply is sent.
        assertNotNull(backend.object(key));
    }

    // ---- start a staff conversation ----

    @Test
    public void staffConversationIsStartedWithAPickedColleague() {
        // The feature name is passed exactly as the app spells it.
        allow("staff_communiation_per");
        // A second staff member is needed, because the picker grid must offer someone to pick.
        JsonObject ravi = colleague();
        MainActivity main = signIn();
        StaffCommunicationSummaryFrag summary = new StaffCommunicationSummaryFrag();
        open(main, summary);
        summary.getView().findViewById(R.id.create_new_conv).performClick();
        View form = waitFor(main, AddNewStaffConversation.class).getView();
        form.findViewById(R.id.btn_add_staff).performClick();
        RecyclerView grid = waitFor(main, AddProgramStaffFragment.class).getView().findViewById(R.id.grid);
        // The grid shows two staff; position 1 is the colleague, as the staff _id check below
        // confirms.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        tapRow(grid, 1);
        current(main).getView().findViewById(R.id.done).performClick();
        View back = waitFor(main, AddNewStaffConversation.class).getView();
        // The picked count comes back as "(1)" and the empty-staff text is hidden.
        assertEquals("(1)", ((TextView) back.findViewById(R.id.sel_staff_count)).getText().toString());
        assertEquals(View.GONE, back.findViewById(R.id.no_staff_text).getVisibility());
        ((EditText) back.findViewById(R.id.message_txt)).setText("Staff meeting at 4 pm");
        back.findViewById(R.id.done_btn).performClick();

        // No toast is waited for here, so the test polls the store until the conversation appears.
        idleUntil(() -> store().list("staffConversations").size() == 1);
        JsonObject c = store().list("staffConversations").get(0);
        assertEquals("Staff meeting at 4 pm", Store.str(c, "mainMessage"));
        // The first staff reference in the saved conversation is the colleague picked in the grid.
        assertEquals(Store.str(ravi, "_id"), Store.str(c.getAsJsonArray("staff").get(0).getAsJsonObject(), "_id"));
        RecyclerView list = waitFor(main, StaffCommunicationSummaryFrag.class).getView().findViewById(R.id.pre_convs_view);
        // The summary list shows the new conversation after the app returns to it.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void staffConversationSavedOfflineCanBeSentOnceOnline() {
        allow("staff_communiation_per");
        // The colleague is inserted only so that the grid has a second row to tap.
        colleague();
        MainActivity main = signIn();
        StaffCommunicationSummaryFrag summary = new StaffCommunicationSummaryFrag();
        open(main, summary);
        summary.getView().findViewById(R.id.create_new_conv).performClick();
        waitFor(main, AddNewStaffConversation.class).getView().findViewById(R.id.btn_add_staff).performClick();
        RecyclerView grid = waitFor(main, AddProgramStaffFragment.class).getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        tapRow(grid, 1);
        current(main).getView().findViewById(R.id.done).performClick();
        View form = waitFor(main, AddNewStaffConversation.class).getView();
        ((EditText) form.findViewById(R.id.message_txt)).setText("Staff meeting at 4 pm");

        wifi(false);
        form.findViewById(R.id.done_btn).performClick();
        // nothing is sent, and no wait dialog is left over the form
        assertNoProgressDialog();
        // The form stays on top, so the message and the picked colleague are still there for the
        // retry.
        assertTrue(current(main) instanceof AddNewStaffConversation);
        assertTrue(store().list("staffConversations").isEmpty());

        wifi(true);
        // The same form is sent again once online, without refilling any field.
        form.findViewById(R.id.done_btn).performClick();
        idleUntil(() -> store().list("staffConversations").size() == 1);
        assertEquals("Staff meeting at 4 pm", Store.str(store().list("staffConversations").get(0), "mainMessage"));
    }

    @Test
    public void staffConversationNeedsAColleague() {
        allow("staff_communiation_per");
        MainActivity main = signIn();
        open(main, new AddNewStaffConversation());
        ((EditText) current(main).getView().findViewById(R.id.message_txt)).setText("Staff meeting at 4 pm");
        current(main).getView().findViewById(R.id.done_btn).performClick();
        assertEquals("Select atleast one staff", ShadowToast.getTextOfLatestToast());
        // An empty collection shows the check stopped the request.
        assertTrue(store().list("staffConversations").isEmpty());
    }

    // ---- take part in a staff conversation ----

    @Test
    public void commentIsPostedOnAConversation() {
        allow("staff_communiation_per");
        // The colleague starts the conversation and the admin receives it, so the admin comments
        // as a recipient.
        JsonObject c = conversation(colleague(), store().staffByMobile(ADMIN_CC, ADMIN_MOBILE));
        MainActivity main = signIn();
        View thread = openConversation(main);
        ((EditText) thread.findViewById(R.id.comment)).setText("Will do");
        thread.findViewById(R.id.img_send).performClick();

        // The conversation object is the stored one, so its Response array grows when the comment
        // is saved.
        idleUntil(() -> c.getAsJsonArray("Response").size() == 1);
        assertEquals("Will do", Store.str(c.getAsJsonArray("Response").get(0).getAsJsonObject(), "comment"));
        RecyclerView comments = thread.findViewById(R.id.comments_view);
        // The comment list is polled because it fills after the send has gone through.
        idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() >= 1);
    }

    @Test
    public void likeIsGivenAgainAfterAnUnlike() {
        allow("staff_communiation_per");
        JsonObject c = conversation(colleague(), store().staffByMobile(ADMIN_CC, ADMIN_MOBILE));
        MainActivity main = signIn();
        View thread = openConversation(main);
        // The label uses "1 like" for one and "0 likes" for zero, so the exact text tells the
        // state.
        TextView likes = thread.findViewById(R.id.like_count);
        thread.findViewById(R.id.like_icon).performClick();
        idleUntil(() -> "1 like".equals(likes.getText().toString()));
        thread.findViewById(R.id.like_icon).performClick();
        idleUntil(() -> "0 likes".equals(likes.getText().toString()));

        // A third tap likes again after the unlike.
        thread.findViewById(R.id.like_icon).performClick();
        idleUntil(() -> "1 like".equals(likes.getText().toString()));
        // Three taps end with two Response entries, the second with status "0".
        assertEquals(2, c.getAsJsonArray("Response").size());
        assertEquals("0", Store.str(c.getAsJsonArray("Response").get(1).getAsJsonObject(), "status"));
    }

    @Test
    public void senderAddsAParticipant() {
        allow("staff_communiation_per");
        // Here the admin is the sender and the colleague the only recipient.
        JsonObject c = conversation(store().staffByMobile(ADMIN_CC, ADMIN_MOBILE), colleague());
        MainActivity main = signIn();
        openConversation(main).findViewById(R.id.edit_icon_staff).performClick();
        RecyclerView grid = waitFor(main, AddProgramStaffFragment.class).getView().findViewById(R.id.grid);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(0) != null);
        // Tapping row 0 adds one more participant to the conversation.
        tapRow(grid, 0);
        current(main).getView().findViewById(R.id.done).performClick();

        // The stored staff list grows from one reference to two.
        idleUntil(() -> c.getAsJsonArray("staff").size() == 2);
        View thread = waitFor(main, ViewStaffConversationFrag.class).getView();
        // The count label on the conversation screen updates to "(2)".
        idleUntil(() -> "(2)".equals(((TextView) thread.findViewById(R.id.sel_staff_count)).getText().toString()));
    }

    // ---- notification history ----

    @Test
    public void notificationIsMarkedRead() {
        // No allow call is made, because the notification history screen is opened without one.
        MainActivity main = signIn();
        open(main, new NotificationsHistoryFragment());
        RecyclerView list = current(main).getView().findViewById(R.id.notifications_view);
        // At least four rows must load, and row 1 must be bound before its menu icon is tapped.
        idleUntil(() -> list.getAdapter().getItemCount() >= 4 && list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_icon).performClick();
        RecyclerView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_items_view);
        idleUntil(() -> options.findViewHolderForAdapterPosition(0) != null);
        // Option 0 of the row's popup marks the notification read.
        tapRow(options, 0);

        waitForToast("Marked as read");
        // The seeded notification's notificationAction becomes "1" once it is marked read.
        assertEquals("1", Store.str(store().find("staffNotifications", "5f1a2b3c4d5e6f7a8b9c1301"), "notificationAction"));
    }

    // ---- SMS or email to parents ----

    @Test
    public void smsToParentsOpensTheMessagingAppWithTheirNumbers() {
        MainActivity main = signIn();
        SmsSelChildrenParentFrag programs = new SmsSelChildrenParentFrag();
        open(main, programs);
        ViewPager pager = programs.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // The pager is moved to the Playgroup tab so that its page is created and has a view.
        pager.setCurrentItem(pageOf(pager, "Playgroup"));
        SmsSelChildrenChildFrag playgroup = (SmsSelChildrenChildFrag) page(programs, "Playgroup");
        RecyclerView grid = playgroup.getView().findViewById(R.id.grid);
        // Two children are expected in the Playgroup grid, one per parent number checked below.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);

        // all_fab selects every child on the tab before Done moves on to the contacts screen.
        playgroup.getView().findViewById(R.id.all_fab).performClick();
        playgroup.getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> current(main) instanceof SMSContactsFragment);
        menuAction(main, R.id.menu_sms).performClick();

        // The SMS action starts an ACTION_VIEW intent instead of sending anything itself.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        String numbers = sms.getData().getSchemeSpecificPart();
        // The scheme-specific part of the intent's data holds the numbers; both parents' numbers
        // must be in it.
        assertTrue(numbers, numbers.contains("9811111111") && numbers.contains("9822222222"));
    }

    @Test
    public void smsWithNoChildSelectedShowsTheAlert() {
        MainActivity main = signIn();
        SmsSelChildrenParentFrag programs = new SmsSelChildrenParentFrag();
        open(main, programs);
        ViewPager pager = programs.getView().findViewById(R.id.viewpager);
        // The first tab is whichever the adapter puts at position 0; its title is used to find the
        // page.
        idleUntil(() -> pager.getAdapter() != null && page(programs, pager.getAdapter().getPageTitle(0).toString()) != null);
        // Done is pressed with no child selected.
        page(programs, pager.getAdapter().getPageTitle(0).toString()).getView().findViewById(R.id.done_btn).performClick();
        idleUntil(() -> current(main) instanceof SMSContactsFragment);
        menuAction(main, R.id.menu_sms).performClick();

        // With nobody selected, the SMS action shows a dialog and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Back from the program tabs before their list arrives: the late reply finds no screen and is let go. */
    @Test
    public void leavingSmsProgramsBeforeTheyLoad() {
        MainActivity main = signIn();
        // The supplier is created before the screen is shown, so it covers the program request the
        // screen starts.
        BooleanSupplier replied = replied("staffPrgs");
        // replaceFragment plus executePendingTransactions puts the screen on top at once, so Back
        // comes before its programs arrive.
        main.replaceFragment(new SmsSelChildrenParentFrag());
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        idleUntil(replied);
        // Once the late reply has been handled, the program tabs screen is not on top.
        assertFalse(current(main) instanceof SmsSelChildrenParentFrag);
    }

    // ---- helpers ----

    /** Gives the school the features and the admin the permissions (purchase data: only a test may). */
    private void allow(String... features) {
        // The same feature names go to the school's schoolPermissions and to the admin's first
        // membership.
        JsonArray list = new JsonArray();
        for (String f : features) list.add(f);
        store().list("schools").get(0).add("schoolPermissions", list);
        // The membership gets a deep copy, so the two records do not share one JsonArray.
        Store.memberships(store().staffByMobile(ADMIN_CC, ADMIN_MOBILE)).get(0).add("permissions", list.deepCopy());
    }

    /** A second staff member of the school. */
    private JsonObject colleague() {
        // The colleague starts as a copy of the admin, so it has the same school membership.
        JsonObject ravi = store().staffByMobile(ADMIN_CC, ADMIN_MOBILE).deepCopy();
        // _id is dropped so that the store gives the copy its own id; tests read that id back from
        // the returned object.
        ravi.remove("_id");
        ravi.addProperty("firstname", "Ravi");
        ravi.addProperty("mobile", "9800000001");
        // The copy's membership is marked non-admin.
        Store.memberships(ravi).get(0).addProperty("admin", false);
        return store().insert("staff", ravi);
    }

    /** A conversation in the store from one staff member to another. */
    private JsonObject conversation(JsonObject from, JsonObject to) {
        // The template has an empty Response array and one empty staff entry, which is filled in
        // below with the recipient.
        JsonObject c = JsonParser.parseString("{\"schoolid\":\"5f1a2b3c4d5e6f7a8b9c0d01\",\"typeofcommunication\":\"Private\","
                + "\"Action\":\"Like & Comment\",\"mainMessage\":\"Bring the sports kit\",\"attachments\":[],\"Response\":[],"
                + "\"status\":\"0\",\"createdOn\":\"1796083200000\",\"messageUpdatedBy\":\"\",\"messageUpdatedOn\":\"\",\"staff\":[{}]}")
                .getAsJsonObject();
        // teacherid and teachername mark the sender; the staff entry marks the single recipient.
        c.addProperty("teacherid", Store.str(from, "_id"));
        c.addProperty("teachername", Store.str(from, "firstname"));
        JsonObject ref = c.getAsJsonArray("staff").get(0).getAsJsonObject();
        ref.addProperty("_id", Store.str(to, "_id"));
        ref.addProperty("firstname", Store.str(to, "firstname"));
        ref.addProperty("profilepic", "");
        // The stored conversation is returned, so tests can watch its Response and staff arrays
        // change.
        return store().insert("staffConversations", c);
    }

    /** Opens the one conversation from the staff communication list. */
    private static View openConversation(MainActivity main) {
        StaffCommunicationSummaryFrag summary = new StaffCommunicationSummaryFrag();
        open(main, summary);
        // The summary list must hold exactly one conversation, so only one may be seeded.
        RecyclerView list = summary.getView().findViewById(R.id.pre_convs_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        tapRow(list, 0);
        View thread = waitFor(main, ViewStaffConversationFrag.class).getView();
        // The detail text matches the template's mainMessage once the conversation has loaded.
        idleUntil(() -> "Bring the sports kit".equals(((TextView) thread.findViewById(R.id.tx_details)).getText().toString()));
        return thread;
    }

    private JsonObject notice(String title) {
        // Each seeded notice is active, under Nursery only, with priority "0" and no attachments;
        // callers change fields on the returned object.
        JsonObject n = JsonParser.parseString("{\"schoolid\":\"5f1a2b3c4d5e6f7a8b9c0d01\",\"details\":\"In the hall\","
                + "\"programs\":[\"Nursery\"],\"attachments\":[],\"priority\":\"0\",\"status\":\"Active\",\"teachername\":\"Asha\","
                + "\"createdOn\":\"1796083200000\",\"updated\":[{\"_id\":\"u1\",\"updatedBy\":\"5f1a2b3c4d5e6f7a8b9c0d02\",\"updatedTime\":\"1796083200000\"}]}")
                .getAsJsonObject();
        n.addProperty("title", title);
        return store().insert("notices", n);
    }

    private static void waitForToast(String text) {
        // Only the most recent toast is compared, so an earlier toast with the same text does not
        // count.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment waitFor(MainActivity main, Class<?> screen) {
        // A non-null view is also required, because callers call getView on the result straight
        // away.
        idleUntil(() -> screen.isInstance(current(main)) && current(main).getView() != null);
        return current(main);
    }

    /** Opens the parent notes on the Playgroup tab; its list, once both notes show. */
    private static RecyclerView playgroupNotes(MainActivity main) {
        ParentNoteMainFragment notes = new ParentNoteMainFragment();
        open(main, notes);
        ViewPager pager = notes.getView().findViewById(R.id.view_pager1);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(2);
        RecyclerView list = waitForPage(notes, "Playgroup").getView().findViewById(R.id.list_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * page returns null until the tab's view exists, so this polls it and then reads it once more
     * to return it.
     */
    private static Fragment waitForPage(Fragment tabs, String title) {
        idleUntil(() -> page(tabs, title) != null);
        return page(tabs, title);
    }


    private static Fragment current(MainActivity main) {
        // Idling first applies pending transactions and posted work, so the fragment read is the
        // one now on screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static int pageOf(ViewPager pager, String title) {
        // Tabs are scanned in adapter order, and the first tab whose title matches gives the
        // index.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.equals(pager.getAdapter().getPageTitle(i).toString())) return i;
        }
        // A missing tab fails the test here, not with an index of -1.
        throw new AssertionError("no tab " + title);
    }

    /** The tab page of a program, once its view exists. */
    private static Fragment page(Fragment tabs, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only child fragments with a view and arguments are checked, so pages not yet created are
        // skipped.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && title.equals(
                    f.getArguments().getString("TAB_TITLE", f.getArguments().getString("section_title")))) {
                return f;
            }
        }
        // Null means not found yet; waitForPage polls until this stops returning null.
        return null;
    }

    /** The action view of a toolbar menu item that the screen on top shows. */
    private static View menuAction(MainActivity main, int id) {
        // The menu is rebuilt and the looper idled, so the items reflect the fragment now on top.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = main.toolbar.getMenu().findItem(id);
        // The item must be visible, so a missing permission or the wrong screen fails here.
        assertTrue(item.isVisible());
        // The action view is returned, so the click goes to its listener and not through the
        // menu's item selection.
        return item.getActionView();
    }

    /** Taps a RecyclerView row the way a finger does (the app's RecyclerTouchListener reads touches). */
    static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The touch point is the row's center in the list's coordinates, taken from the row's
        // left, top, width and height.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a single tap, as the app's touch
        // listener expects.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the tap runs whatever the tap posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
