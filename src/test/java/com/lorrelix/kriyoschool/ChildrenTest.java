package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AllergiesInfoMainFragment;
import com.lorrelix.kriyoschool.fragments.AuthorisedPickupsFragment;
import com.lorrelix.kriyoschool.fragments.EditAuthorisedPickupsFragment;
import com.lorrelix.kriyoschool.fragments.EditChildFragment;
import com.lorrelix.kriyoschool.fragments.ParentLoginCheckFragment;
import com.lorrelix.kriyoschool.fragments.RoomRatioDetailsFragment;
import com.lorrelix.kriyoschool.fragments.SSRatioFragment;
import com.lorrelix.kriyoschool.fragments.ViewChildFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Children: profiles, add and edit, (de)activate, pickups, allergies, parent invites, room ratio (jobs C1-C9). */
public class ChildrenTest extends AppTestBase {
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String KABIR = "5f1a2b3c4d5e6f7a8b9c0e03";

    // ---- C3 ----

    @Test
    public void viewAndEditChild() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        assertEquals("Peanuts", text(view.getView(), R.id.allergy_val));

        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        ((EditText) edit.getView().findViewById(R.id.allergy_et)).setText("Peanuts, dust");
        edit.getView().findViewById(R.id.done_btn).performClick();
        // one parent has no email: carry on without it
        latestDialog().findViewById(R.id.proceed_btn).performClick();
        idleUntil(() -> "Peanuts, dust".equals(child(AARAV).get("allergies").getAsString()));
        // no new parent, so no welcome SMS: the app offers to invite the parents; later
        Dialog invite = latestDialog();
        idleUntil(invite::isShowing);
        invite.findViewById(R.id.buttonok).performClick();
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
        assertEquals("Aarav", child(AARAV).get("firstname").getAsString());
    }

    // ---- C4 ----

    @Test
    public void deactivateFromProfile() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", AARAV, "programname", "Playgroup");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Aarav"));
        main.toolbar.getMenu().findItem(R.id.three_dots).getActionView().performClick();
        tapRow(latestPopup().findViewById(R.id.select_items_view), 0);
        latestDialog().findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "Aarav is deactivated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Deactivated", child(AARAV).get("childStatus").getAsString());
    }

    @Test
    public void activateThroughEditNeedsAFreeSlot() {
        MainActivity main = signIn();
        ViewChildFragment view = show(main, new ViewChildFragment(), "childId", KABIR, "programname", "Deactivated");
        idleUntil(() -> text(view.getView(), R.id.child_fname_val).equals("Kabir"));
        view.getView().findViewById(R.id.fab).performClick();
        EditChildFragment edit = current(main);
        assertEquals("ACTIVATE", text(edit.getView(), R.id.done_btn));
        edit.getView().findViewById(R.id.done_btn).performClick();
        latestDialog().findViewById(R.id.proceed_btn).performClick();
        // the free package has no paid slots
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("slots"));
        assertEquals("Deactivated", child(KABIR).get("childStatus").getAsString());
    }

    // ---- C5 ----

    @Test
    public void editAuthorisedPickup() {
        MainActivity main = signIn();
        AuthorisedPickupsFragment list = show(main, new AuthorisedPickupsFragment(), "childId", AARAV);
        RecyclerView rows = list.getView().findViewById(R.id.recycler_lay);
        // the parents first (read only), then the school's pickups, by name
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        assertNotNull(find(rows, "Kamala Devi"));

        list.getView().findViewById(R.id.fab).performClick();
        EditAuthorisedPickupsFragment edit = current(main);
        RecyclerView editRows = edit.getView().findViewById(R.id.recycler_lay);
        layout(editRows);
        EditText name = (EditText) find(editRows, "Kamala Devi");
        name.setText("Kamala Iyer");
        edit.getView().findViewById(R.id.button_save).performClick();
        idleUntil(() -> "Authorised Pickups are updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        AuthorisedPickupsFragment back = current(main);
        idleUntil(() -> find(back.getView(), "Kamala Iyer") != null);
        JsonObject pickup = child(AARAV).getAsJsonArray("AuthorisedPickups").get(0).getAsJsonObject();
        assertEquals("Kamala Iyer", pickup.get("name").getAsString());
        assertEquals(1, child(AARAV).getAsJsonArray("AuthorisedPickups").size());
    }

    // ---- C7 ----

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
        assertNotNull(find(root, "Aarav Sharma"));
        // export the tab as a PDF: saved, and a notification opens it
        TextView name = find(root, "Aarav Sharma");
        View page = name;
        while (page.findViewById(R.id.fab_download) == null) page = (View) page.getParent();
        page.findViewById(R.id.fab_download).performClick();
        idleUntil(() -> "Allergies Info file downloaded to Kriyo Media/Allergies Info".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        String pdf = new String(PdfDocumentShadow.lastWritten, StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Aarav Sharma)") && pdf.contains("(Peanuts)"));
    }

    // ---- C8 ----

    @Test
    public void inviteParentBySms() {
        MainActivity main = signIn();
        show(main, new ParentLoginCheckFragment(), "prgName", "Playgroup");
        View root = main.findViewById(android.R.id.content);
        idleUntil(() -> find(root, "INVITE") != null);
        // Meera never signed in to the parent app: invite her by SMS from the phone
        find(root, "INVITE").performClick();
        tapRow(latestDialog().findViewById(R.id.dialoglist), 0);
        latestDialog().findViewById(R.id.buttonok).performClick();
        Intent sms = nextStarted(main);
        assertEquals("sms:+919822222222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("Password: pw2"));
    }

    // ---- C9 ----

    @Test
    public void roomRatio() {
        MainActivity main = signIn();
        SSRatioFragment ratio = show(main, new SSRatioFragment());
        RecyclerView rows = ratio.getView().findViewById(R.id.ss_ratio_view);
        idleUntil(() -> rows.getAdapter().getItemCount() == 3);
        layout(rows);
        // Playgroup: Aarav is checked in, Diya is not; the admin teaches it
        assertEquals("1 / 2", text(rows.getLayoutManager().findViewByPosition(2), R.id.child_ratio));
        tapRow(rows, 2);
        RoomRatioDetailsFragment details = current(main);
        RecyclerView kids = details.getView().findViewById(R.id.children_view);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        assertEquals(1, ((RecyclerView) details.getView().findViewById(R.id.staff_view)).getAdapter().getItemCount());
    }

    // ---- helpers ----


    private JsonObject child(String id) {
        return store().find("children", id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T show(MainActivity main, T fragment, String... args) {
        Bundle b = new Bundle();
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

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static View latestPopup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View root, int id) {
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
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** A finger tap on a list row (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
