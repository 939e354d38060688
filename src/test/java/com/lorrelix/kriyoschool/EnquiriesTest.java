/*
 * Drives the enquiry screens of MainActivity under Robolectric against the backend stub Store.
 * Each test edits the store's JSON documents, signs in through AppTestBase, opens fragments, and
 * taps views or list rows with synthetic touches. It then polls with idleUntil until the UI or the
 * store shows the expected state. Fragment transactions and dialogs are posted to the main looper,
 * so every helper that reads the screen idles that looper first. Each test that calls grant does
 * so before signIn, so the permissions and slots are already in the store when the session starts.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EnquriesSummaryAdapter;
import com.lorrelix.kriyoschool.fragments.AddChildFragment;
import com.lorrelix.kriyoschool.fragments.AddNewEnquiryFrag;
import com.lorrelix.kriyoschool.fragments.EnqDetailsFrag;
import com.lorrelix.kriyoschool.fragments.EnqTimeLineDetailsFrag;
import com.lorrelix.kriyoschool.fragments.EnqTimeLineFrag;
import com.lorrelix.kriyoschool.fragments.EnquiriesLabelsSelectionFrag;
import com.lorrelix.kriyoschool.fragments.EnquiriesSummaryFrag;
import com.lorrelix.kriyoschool.fragments.RunCampaignFragment;
import com.lorrelix.kriyoschool.fragments.ShareEnquiryFormFrag;
import com.lorrelix.kriyoschool.fragments.WebviewFragment;
import com.lorrelix.kriyoschool.models.EnquiriesModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import backendstub.Store;

/** Enquiries: browse and add, work the timeline, enrol, campaigns, share the form. */
public class EnquiriesTest extends AppTestBase {
    /**
     * Store document ids. SCHOOL and ADMIN key the documents grant edits, RAHUL keys the enquiry
     * worked on the timeline, and NOT_INTERESTED is the label id the status step expects to be
     * appended.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String ADMIN = "5f1a2b3c4d5e6f7a8b9c0d02";
    private static final String RAHUL = "5f1a2b3c4d5e6f7a8b9c1202";
    private static final String INTERESTED = "5f1a2b3c4d5e6f7a8b9c1112";
    private static final String NOT_INTERESTED = "5f1a2b3c4d5e6f7a8b9c1113";
    // the actions of the timeline's bottom sheet, in order
    private static final int CALL = 0, ADD_NOTES = 4, FOLLOWUP = 5, IMPORTANT = 6, ENROLL = 7, STATUS = 8;

    // ---- browse and add enquiries ----

    @Test
    public void browseFilterAndAddAnEnquiry() {
        // Ten paid slots plus the enquiry features; the store starts with three enquiries, so
        // summary waits for exactly 3 rows.
        grant(10);
        MainActivity main = signIn();
        EnquiriesSummaryFrag list = summary(main, 3);
        assertEquals("Displaying 3 results", text(list.getView(), R.id.tx_results_count));

        list.getView().findViewById(R.id.fab).performClick();
        AddNewEnquiryFrag add = current(main);
        type(add.getView(), R.id.et_enquirer_name, "Kavya Rao");
        type(add.getView(), R.id.et_mobile, "9755555555");
        type(add.getView(), R.id.et_child_name, "Ishaan");
        add.getView().findViewById(R.id.btn_save).performClick();
        // Saving replies asynchronously, so the test polls for the success toast rather than
        // asserting right after the click.
        idleUntil(() -> "Enquiry added".equals(ShadowToast.getTextOfLatestToast()));
        // The new document is found by its unique mobile number; it is assigned to the signed-in
        // ADMIN and opens with an auto note naming who added it.
        JsonObject kavya = store().findOne("enquiries", "mobile", "9755555555");
        assertEquals("Kavya Rao", Store.str(kavya, "parentname"));
        assertEquals(ADMIN, Store.str(kavya, "assignedTo"));
        assertEquals("Asha added this enquiry", Store.str(kavya.getAsJsonArray("enqNote").get(0).getAsJsonObject(), "note"));
        // back on the list, which reloads
        EnquiriesSummaryFrag back = current(main);
        RecyclerView rows = back.getView().findViewById(R.id.enquiries_view);
        // The reloaded list holds the three seeded enquiries plus the new one.
        idleUntil(() -> rows.getAdapter().getItemCount() == 4);

        // filter: Important
        back.getView().findViewById(R.id.sort_lay).performClick();
        RecyclerView options = latestDialog().findViewById(R.id.options_view);
        // Six filter options without custom labels; in the order listed below, index 2 is
        // Important, which matches a single seeded enquiry.
        idleUntil(() -> options.getAdapter().getItemCount() == 6);
        tapRow(options, 2);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Important", text(back.getView(), R.id.tx_sel_sorted_item));
        assertEquals("Meena Sharma", names(rows).get(0).getParentname());
    }

    @Test
    public void filterByALabelWithAHyphenInItsName() {
        // Features but zero slots, which is enough for browsing and filtering.
        grant(0);
        // the school's own "Follow-up" status, on Rahul's enquiry
        JsonObject followUp = new JsonObject();
        followUp.addProperty("_id", "5f1a2b3c4d5e6f7a8b9c1114");
        followUp.addProperty("name", "Follow-up");
        followUp.addProperty("colourCode", "#ffe9f0");
        followUp.addProperty("type", "Custom");
        // Appends a custom label to the labels document and tags the enquiry with its id, so the
        // filter list grows from 6 to 7 options.
        store().find("labels", "5f1a2b3c4d5e6f7a8b9c1101").getAsJsonArray("labels").add(followUp);
        rahul().getAsJsonArray("labels").add("5f1a2b3c4d5e6f7a8b9c1114");
        MainActivity main = signIn();
        EnquiriesSummaryFrag list = summary(main, 3);
        RecyclerView rows = list.getView().findViewById(R.id.enquiries_view);

        list.getView().findViewById(R.id.sort_lay).performClick();
        RecyclerView options = latestDialog().findViewById(R.id.options_view);
        idleUntil(() -> options.getAdapter().getItemCount() == 7);
        // Index 3 is the custom label, inserted after the fixed entries and before the
        // alphabetical statuses.
        tapRow(options, 3); // All, Assigned To Me, Important, Follow-up, Interested, Not Interested, Open
        assertEquals("Follow-up", text(list.getView(), R.id.tx_sel_sorted_item));
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Rahul Verma", names(rows).get(0).getParentname());
    }

    @Test
    public void withoutThePackageFeatureOnlyOwnEnquiriesAndNoAdd() {
        // Without grant the admin lacks the enquiry features, so the list defaults to the admin's
        // own two enquiries.
        MainActivity main = signIn();
        EnquiriesSummaryFrag list = summary(main, 2);
        assertEquals("Assigned To Me", text(list.getView(), R.id.tx_sel_sorted_item));
        // isOrWillBeHidden also passes while the hide animation is still running.
        assertTrue(((FloatingActionButton) list.getView().findViewById(R.id.fab)).isOrWillBeHidden());
    }

    @Test
    public void newEnquiryNeedsTheEnquirerName() {
        grant(0);
        MainActivity main = signIn();
        open(main, new AddNewEnquiryFrag());
        AddNewEnquiryFrag add = current(main);
        type(add.getView(), R.id.et_mobile, "9755555555");
        add.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("Enter the enquirer's name", ShadowToast.getTextOfLatestToast());
        // Still three enquiries, so the failed validation saved nothing.
        assertEquals(3, store().list("enquiries").size());
    }

    // ---- the timeline ----

    @Test
    public void workTheTimeline() {
        // Timeline actions need no slots, only the features.
        grant(0);
        MainActivity main = signIn();
        EnqTimeLineFrag timeline = timeline(main, "Rahul Verma");
        RecyclerView notes = timeline.getView().findViewById(R.id.time_line_view);

        action(timeline, ADD_NOTES);
        Dialog note = latestDialog();
        ((EditText) note.findViewById(R.id.message_txt)).setText("Visiting on Monday");
        note.findViewById(R.id.add).performClick();
        // Two timeline items: the existing note plus the new one.
        idleUntil(() -> notes.getAdapter().getItemCount() == 2);
        // The stored note is prefixed with the actor's line, then a newline and a space, then the
        // typed text.
        assertEquals("Asha added a new note\n Visiting on Monday", lastNote().get("note").getAsString());

        action(timeline, IMPORTANT);
        latestDialog().findViewById(R.id.buttonok).performClick();
        // Confirming marks the enquiry important by storing priority "1".
        idleUntil(() -> "1".equals(Store.str(rahul(), "priority")));

        action(timeline, FOLLOWUP);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !Store.str(rahul(), "followup").isEmpty());
        assertEquals("followup", lastNote().get("action").getAsString());

        // status: add "Not Interested" to "Interested"
        action(timeline, STATUS);
        EnquiriesLabelsSelectionFrag status = current(main);
        RecyclerView tags = status.getView().findViewById(R.id.meal_view);
        // Three status tags; row 1 is Not Interested, added to the already-set Interested.
        idleUntil(() -> tags.getAdapter().getItemCount() == 3);
        tapRow(tags, 1);
        status.getView().findViewById(R.id.done).performClick();
        // The new label id is appended, so it sits at index 1 after the existing one.
        idleUntil(() -> rahul().getAsJsonArray("labels").size() == 2);
        assertEquals(NOT_INTERESTED, rahul().getAsJsonArray("labels").get(1).getAsString());
        // Done pops the status screen back to the enquiry's details.
        assertTrue(current(main) instanceof EnqTimeLineDetailsFrag);

        // a call opens the dialler on the chosen number and is logged
        action(timeline, CALL);
        // The number picker is a popup window, not a dialog; row 1 is the enquiry's second number.
        tapRow(latestPopup().findViewById(R.id.select_items_view), 1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number with a +91 prefix, while the campaign SMS below uses
        // the bare digits.
        assertEquals("tel:+919733333333", dial.getDataString());
        idleUntil(() -> "call".equals(lastNote().get("action").getAsString()));
    }

    @Test
    public void editAnEnquiryFromItsDetails() {
        grant(0);
        MainActivity main = signIn();
        // The timeline tab's parent is the details fragment that hosts the pager; page 1 is the
        // details tab.
        EnqTimeLineDetailsFrag details = (EnqTimeLineDetailsFrag) timeline(main, "Rahul Verma").getParentFragment();
        details.viewPager.setCurrentItem(1);
        EnqDetailsFrag info = child(details, EnqDetailsFrag.class);
        // The tab's view may not exist right after switching pages, so the test waits for it.
        idleUntil(() -> info.getView() != null);
        info.getView().findViewById(R.id.fab_edit).performClick();
        AddNewEnquiryFrag edit = current(main);
        assertEquals("Rahul Verma", text(edit.getView(), R.id.et_enquirer_name));
        type(edit.getView(), R.id.et_city, "Mysuru");
        edit.getView().findViewById(R.id.btn_save).performClick();
        idleUntil(() -> "Mysuru".equals(Store.str(rahul(), "city")));
        // Fields not touched in the edit form keep their stored values.
        assertEquals("9722222222", Store.str(rahul(), "mobile"));
        // After saving, the same details fragment instance returns and its tab re-reads the city.
        idleUntil(() -> current(main) == details && info.getView() != null && "Mysuru".equals(text(info.getView(), R.id.tx_city_val)));
    }

    // ---- enrol ----

    @Test
    public void enrolAnEnquiry() {
        // Ten slots, so enrolment is allowed.
        grant(10);
        MainActivity main = signIn();
        action(timeline(main, "Rahul Verma"), ENROLL);
        idleUntil(() -> current(main) instanceof AddChildFragment);
        AddChildFragment add = current(main);
        // The child form is prefilled from the enquiry's child name.
        assertEquals("Arjun", text(add.getView(), R.id.first_name_et));
        add.getView().findViewById(R.id.done_btn).performClick();
        latestDialog().findViewById(R.id.proceed_btn).performClick(); // no program picked
        latestDialog().findViewById(R.id.proceed_btn).performClick(); // the parent has no email
        // Enrolling flags the enquiry, creates a child whose first parent carries the enquiry's
        // mobile, and logs an "Enroll" note.
        idleUntil(() -> rahul().get("enrolled").getAsBoolean());
        JsonObject arjun = store().findOne("children", "firstname", "Arjun");
        assertEquals("9722222222", Store.str(arjun.getAsJsonArray("parents").get(0).getAsJsonObject(), "mobile"));
        assertEquals("Enroll", lastNote().get("action").getAsString());
        idleUntil(() -> current(main) instanceof EnqTimeLineDetailsFrag);
        assertEquals("Child details Added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enrolNeedsAFreeSlot() {
        grant(0);
        MainActivity main = signIn();
        action(timeline(main, "Rahul Verma"), ENROLL);
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("slots"));
        assertTrue(current(main) instanceof EnqTimeLineDetailsFrag);
        // With zero slots no child document is created.
        assertNull(store().findOne("children", "firstname", "Arjun"));
    }

    @Test
    public void anEnrolledEnquiryIsNotEnrolledAgain() {
        grant(10);
        MainActivity main = signIn();
        // This enquiry is already enrolled in the seed, and the toast appears without waiting,
        // before any request.
        action(timeline(main, "Priya Nair"), ENROLL);
        assertEquals("This student is already admitted", ShadowToast.getTextOfLatestToast());
        assertTrue(current(main) instanceof EnqTimeLineDetailsFrag);
    }

    // ---- campaigns ----

    @Test
    public void runACampaign() {
        grant(0);
        MainActivity main = signIn();
        summary(main, 3).getView().findViewById(R.id.run_campaign_lay).performClick();
        RunCampaignFragment campaign = current(main);
        // Every enquiry starts selected, so the count reads 3 of 3 once loaded.
        idleUntil(() -> "Selected 3 out of 3".equals(text(campaign.getView(), R.id.tx_results_count)));
        RecyclerView rows = campaign.getView().findViewById(R.id.enquiries_view);
        // Layout is forced so that row 0 has a view to click.
        layout(rows);
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.checkbox_lay).performClick(); // Meena out
        assertEquals("Selected 2 out of 3", text(campaign.getView(), R.id.tx_results_count));

        campaign.getView().findViewById(R.id.icon_msg).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The SMS intent's data lists numbers joined by "; ".
        assertEquals("sms:9722222222; 9733333333; 9744444444", sms.getDataString());
        campaign.getView().findViewById(R.id.icon_email).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is an array; joining it with commas compares all addresses at once.
        assertEquals("priya.nair@mail.example", String.join(",", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    // ---- share the form ----

    @Test
    public void shareTheEnquiryForm() {
        grant(0);
        MainActivity main = signIn();
        summary(main, 3).getView().findViewById(R.id.share_enquiry_form_lay).performClick();
        ShareEnquiryFormFrag share = current(main);
        TextView link = share.getView().findViewById(R.id.link_text);
        // The link starts with the form's base path and the school's name slug, followed by an "@"
        // part.
        assertTrue(link.getText().toString().startsWith("https://app.schoolforms.example/Link/Little-Oaks-Preschool_Indiranagar@"));

        share.getView().findViewById(R.id.share_lay).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share button starts a chooser that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link.getText().toString()));
        // The QR card image is attached as a stream along with the text.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the card is saved as "image/jpg", which a device's media store takes; the test's one needs it listed
        shadowOf(MimeTypeMap.getSingleton()).clearMappings();
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpg");
        // the media store's first download row takes the card
        ByteArrayOutputStream card = new ByteArrayOutputStream();
        // Writes to the first Downloads row's URI are captured in card instead of being discarded.
        shadowOf(main.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), card);
        share.getView().findViewById(R.id.download_lay).performClick();
        assertEquals("QR Code downloaded to Download/Kriyo", ShadowToast.getTextOfLatestToast());
        // A non-empty stream shows that the image bytes were actually written.
        assertTrue(card.size() > 0);
        // back to the platform's table for the tests after this one
        ReflectionHelpers.setField(shadowOf(MimeTypeMap.getSingleton()), "hasClearedMappings", false);

        // a tap on the link previews the form
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (5, 5) inside the link form a tap.
        link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advances the main looper's clock by one second, so delayed work posted by the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebviewFragment preview = current(main);
        // The preview receives the shown link as its "url" argument.
        assertEquals(link.getText().toString(), preview.getArguments().getString("url"));
    }

    // ---- helpers ----

    /** Gives the school and the admin the enquiry features, and the school paid slots (0: none). */
    private void grant(int slots) {
        // The feature names come from the app's string resources, so they match what the app looks
        // up.
        JsonArray features = new JsonArray();
        features.add(RuntimeEnvironment.getApplication().getString(R.string.EnquiresSummary));
        features.add(RuntimeEnvironment.getApplication().getString(R.string.EnquiresNew));
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", features);
        school.addProperty("slots", slots);
        store().update("schools", SCHOOL, school);
        // deepCopy gives the admin its own array rather than one JsonArray shared by two
        // documents.
        store().find("staff", ADMIN).getAsJsonArray("schools").get(0).getAsJsonObject().add("permissions", features.deepCopy());
    }

    private JsonObject rahul() {
        // Looked up on every call, so polling lambdas re-read the stored document on each pass.
        return store().find("enquiries", RAHUL);
    }

    /** The newest timeline note of the enquiry being worked. */
    private JsonObject lastNote() {
        JsonArray notes = rahul().getAsJsonArray("enqNote");
        // Takes the last element; an empty enqNote array makes get(-1) throw.
        return notes.get(notes.size() - 1).getAsJsonObject();
    }

    private static EnquiriesSummaryFrag summary(MainActivity main, int rows) {
        // Opens a fresh list each time and waits until its adapter holds exactly rows items.
        open(main, new EnquiriesSummaryFrag());
        EnquiriesSummaryFrag list = current(main);
        RecyclerView view = list.getView().findViewById(R.id.enquiries_view);
        idleUntil(() -> view.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Opens the enquiry from the list: its timeline tab. */
    private static EnqTimeLineFrag timeline(MainActivity main, String parent) {
        // Every row whose parent name matches is tapped; the seeded names are distinct, so this is
        // a single tap.
        RecyclerView rows = summary(main, 3).getView().findViewById(R.id.enquiries_view);
        List<EnquiriesModel> shown = names(rows);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getParentname().equals(parent)) tapRow(rows, i);
        }
        EnqTimeLineDetailsFrag details = current(main);
        // Layout lets the pager create its child fragments before child searches for the timeline.
        layout(details.getView());
        return child(details, EnqTimeLineFrag.class);
    }

    /** Taps an action of the timeline's bottom sheet. */
    private static void action(EnqTimeLineFrag timeline, int position) {
        // The parent is laid out so the pager attaches the timeline's view before the fab is
        // clicked.
        layout(timeline.getParentFragment().getView());
        idleUntil(() -> timeline.getView() != null);
        timeline.getView().findViewById(R.id.call_fab).performClick();
        // the sheet, not a progress dialog that a reply still in flight may show on top of it
        RecyclerView[] actions = new RecyclerView[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Scans dialogs newest first and skips any without actions_view, such as an
            // overlapping progress dialog.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && (actions[0] = shown.get(i).findViewById(R.id.actions_view)) != null) return true;
            }
            return false;
        });
        tapRow(actions[0], position);
    }

    private static List<EnquiriesModel> names(RecyclerView rows) {
        // Only valid for lists backed by EnquriesSummaryAdapter; any other adapter gives a
        // ClassCastException.
        return ((EnquriesSummaryAdapter) rows.getAdapter()).getData();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Returns the first child of the requested type and fails the test with an AssertionError
        // when there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        // Idling first commits pending fragment transactions; a fragment of the wrong type fails
        // with a ClassCastException where the result is assigned.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Dialog latestDialog() {
        // Idling first lets a dialog whose show() was posted appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        // Popup windows are tracked by the application shadow, not by ShadowDialog.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        // String.valueOf turns null text into "null" instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // Measures at an exact 1080 px width and at most 4000 px height, then idles again for work
        // posted during layout.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger tap on a list row (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        // Layout is needed first; findViewByPosition returns null for a row outside the laid-out
        // height, and the next line then throws.
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the row's centre, 50 ms apart, reach RecyclerTouchListener as a single
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
