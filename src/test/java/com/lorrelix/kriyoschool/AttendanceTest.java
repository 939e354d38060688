/*
 * Drives the attendance and QR screens end to end under Robolectric. Each test signs in, opens one
 * fragment in MainActivity, and fakes taps, barcode scans, location fixes or dialog clicks. It
 * then checks toasts, dialogs and the records in the test store. When a test calls grant, it does
 * so before signIn, so the school record and the admin's first membership already carry the
 * features when the screens load. The helpers turn pager tabs and grid rows into tappable views:
 * current matches a child fragment to the page title, and tapRow and longPressRow lay the list out
 * first so rows have positions before synthetic touch events are dispatched.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.AttendanceChildFrag;
import com.lorrelix.kriyoschool.fragments.AttendanceParentFrag;
import com.lorrelix.kriyoschool.fragments.BarcodeFragment;
import com.lorrelix.kriyoschool.fragments.QRDownloadforStaffFragment;
import com.lorrelix.kriyoschool.fragments.QRNavigationFragment;
import com.lorrelix.kriyoschool.fragments.QrcodeGenerateFrament;
import com.lorrelix.kriyoschool.fragments.QrcodeenerateMainFrament;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** Attendance and QR codes: marking, QR check-in, QR code downloads. */
public class AttendanceTest extends AppTestBase {
    /**
     * Ids of records in the test store; ADMIN is the signed-in staff member, which is why it shows
     * up as teacherid and attendanceBy on the marks made here.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String ADMIN = "5f1a2b3c4d5e6f7a8b9c0d02";
    private static final String DIYA = "5f1a2b3c4d5e6f7a8b9c0e02";

    // ---- attendance ----

    @Test
    public void markChildAndStaffAttendance() {
        // Granting StaffAttendance adds a fourth page, STAFF at index 3; without it, as in
        // markNeedsSelectionAndAValidStep, the pager has 3 pages.
        grant("Attendance", "StaffAttendance");
        MainActivity main = signIn();
        AttendanceParentFrag parent = new AttendanceParentFrag();
        open(main, parent);
        ViewPager pager = parent.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("STAFF", String.valueOf(pager.getAdapter().getPageTitle(3)));

        // Playgroup: Aarav (IN) and Diya (not marked); Diya checks in
        RecyclerView kids = tab(parent, pager, 2);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        // Row 1 is DIYA; the IN button acts only on selected rows, and with none selected it just
        // shows a toast.
        tapRow(kids, 1);
        current(parent, pager).getView().findViewById(R.id.in_btn).performClick();
        idleUntil(() -> "Diya Checked-In to Playgroup".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("IN", childStatus(DIYA));
        // Marks made from this screen carry attendanceType "AT", while a scanned check-in stores
        // "QR".
        JsonObject event = store().findOne("attendance", "studentid", DIYA);
        assertEquals("AT", event.get("attendanceType").getAsString());
        assertEquals(ADMIN, event.get("teacherid").getAsString());
        // The row's time label appears only after the list has refreshed with the new status, so
        // the test waits for it instead of asserting at once.
        idleUntil(() -> row(kids, 1).findViewById(R.id.status_time).getVisibility() == View.VISIBLE);

        // a long press shows the day's events
        longPressRow(kids, 1);
        // The long press opens a dialog, and the latest dialog is that one, listing the day's
        // events for the row.
        Dialog events = ShadowDialog.getLatestDialog();
        RecyclerView list = events.findViewById(R.id.status_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals("IN", text(row(list, 0), R.id.label1));
        assertTrue(text(row(list, 0), R.id.teachername).startsWith("by Asha"));
        events.dismiss();

        // STAFF: the admin checks herself in
        RecyclerView staff = tab(parent, pager, 3);
        idleUntil(() -> staff.getAdapter().getItemCount() == 1);
        tapRow(staff, 0);
        current(parent, pager).getView().findViewById(R.id.in_btn).performClick();
        // The staff status is written asynchronously, so the test polls the store until it reads
        // IN.
        idleUntil(() -> "IN".equals(store().find("staff", ADMIN).get("status").getAsString()));
        assertEquals(ADMIN, store().findOne("staffAttendance", "teacherid", ADMIN).get("attendanceBy").getAsString());
    }

    @Test
    public void markNeedsSelectionAndAValidStep() {
        grant("Attendance");
        MainActivity main = signIn();
        AttendanceParentFrag parent = new AttendanceParentFrag();
        open(main, parent);
        ViewPager pager = parent.getView().findViewById(R.id.viewpager);
        // no StaffAttendance: no STAFF tab
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        RecyclerView kids = tab(parent, pager, 2);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);
        // Both buttons live on the same Playgroup page, so its view is taken once and reused for
        // both refusals.
        View tab = current(parent, pager).getView();

        // Nothing selected yet: the IN click is refused with a toast.
        tab.findViewById(R.id.in_btn).performClick();
        assertEquals("Select atleast one child", ShadowToast.getTextOfLatestToast());
        // Diya is not checked in, so she cannot be checked out
        tapRow(kids, 1);
        tab.findViewById(R.id.out_btn).performClick();
        assertEquals("No one selected can be marked OUT", ShadowToast.getTextOfLatestToast());
        // Neither refusal writes anything: the child stays UNMARK and the attendance collection
        // stays empty.
        assertEquals("UNMARK", childStatus(DIYA));
        assertTrue(store().list("attendance").isEmpty());
    }

    // ---- QR check-in and check-out ----

    @Test
    public void qrCheckInChildAndStaff() {
        grant("QRCheckIn", "StaffAttendance");
        MainActivity main = signIn();
        BarcodeFragment scanner = new BarcodeFragment();
        open(main, scanner);

        // A child code is "schoolId,childId"; staff codes append ",Staff", and the GPS code is
        // "schoolId,GPS".
        scan(scanner, SCHOOL + "," + DIYA);
        idleUntil(() -> "Diya Checked-In to Playgroup".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("IN", childStatus(DIYA));
        assertEquals("QR", store().findOne("attendance", "studentid", DIYA).get("attendanceType").getAsString());

        // scanned again within the hour: asked before checking out
        scan(scanner, SCHOOL + "," + DIYA);
        // The second scan answers with a confirmation dialog instead of a toast, so the test waits
        // until the latest dialog has the exit button.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonexit) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to mark Diya's attendance as 'OUT'", text(confirm.getWindow().getDecorView(), R.id.txview));
        // Only confirming with OK records the OUT; the status is then polled until it changes.
        confirm.findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "OUT".equals(childStatus(DIYA)));

        // A code with the staff suffix checks in the staff member whose id it carries.
        scan(scanner, SCHOOL + "," + ADMIN + ",Staff");
        idleUntil(() -> "Asha is checked in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("IN", store().find("staff", ADMIN).get("status").getAsString());
    }

    @Test
    public void qrCheckInGateAndWrongSchool() {
        // No grant here, so the school lacks QRCheckIn and the first scan is refused with a
        // dialog.
        MainActivity main = signIn();
        BarcodeFragment scanner = new BarcodeFragment();
        open(main, scanner);
        // the Free school has no QRCheckIn: the app's "denied" popup
        scan(scanner, SCHOOL + "," + DIYA);
        assertEquals(main.getString(R.string.schoolNoPer), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview));
        // A school id that differs from the signed-in school is rejected with a toast, and the
        // child's status is left UNMARK.
        scan(scanner, "otherschool," + DIYA);
        assertEquals("This child is not in this school", ShadowToast.getTextOfLatestToast());
        assertEquals("UNMARK", childStatus(DIYA));
    }

    @Test
    public void qrGpsCodeNeedsSchoolPremises() {
        grant("QRCheckIn", "StaffAttendance");
        MainActivity main = signIn();
        BarcodeFragment scanner = new BarcodeFragment();
        open(main, scanner);
        // Location permissions and an enabled GPS provider let the fragment's location request be
        // answered by the simulated fixes below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // 2 km away (the school allows 500 m)
        scan(scanner, SCHOOL + ",GPS");
        // The fix is delivered after the scan, since the scan is what starts the location request.
        // The two fixes differ by 0.0179° latitude, about 0.0179 × 111 km ≈ 2 km, well past the
        // 500 m allowance.
        shadowOf(lm).simulateLocation(at(12.9964, 77.6408));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You can mark your attendance only when you are in the School premises",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txview));
        ShadowDialog.getLatestDialog().dismiss();
        // The refusal leaves the staff record unchanged.
        assertEquals("UNMARK", store().find("staff", ADMIN).get("status").getAsString());

        // at the school: the signed-in staff member checks in
        scan(scanner, SCHOOL + ",GPS");
        // A fix the test treats as on the premises; the check-in then completes asynchronously,
        // hence the wait on the toast.
        shadowOf(lm).simulateLocation(at(12.9785, 77.6409));
        idleUntil(() -> "Asha is checked in".equals(ShadowToast.getTextOfLatestToast()));
        // The GPS route stores its own attendanceType, "GPS QR", distinct from "QR" and "AT".
        assertEquals("GPS QR", store().findOne("staffAttendance", "teacherid", ADMIN).get("attendanceType").getAsString());
    }

    @Test
    public void qrScreenKioskLock() {
        MainActivity main = signIn();
        BarcodeFragment scanner = new BarcodeFragment();
        open(main, scanner);
        // The lock is the action view of a toolbar menu item; its first click opens a dialog whose
        // OK locks the scanner without a password.
        View lock = main.toolbar.getMenu().findItem(R.id.menu_lock).getActionView();
        lock.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(scanner.isLocked);
        // While locked, back does not leave the scanner.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BarcodeFragment);

        // The same view opens the unlock dialog while locked; a wrong password only gives a toast.
        lock.performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        ((EditText) unlock.findViewById(R.id.password)).setText("wrong");
        unlock.findViewById(R.id.ok).performClick();
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        ((EditText) unlock.findViewById(R.id.password)).setText(adminPassword());
        unlock.findViewById(R.id.ok).performClick();
        assertFalse(scanner.isLocked);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof com.lorrelix.kriyoschool.fragments.HomePageNewFragment);
    }

    // ---- QR code downloads ----

    @Test
    @Config(shadows = PdfDocumentShadow.class)
    public void downloadChildQrCodes() {
        MainActivity main = signIn();
        QrcodeenerateMainFrament qr = new QrcodeenerateMainFrament();
        open(main, qr);
        ViewPager pager = qr.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is found by its section_title argument rather than by list index.
        View tab = qr.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QrcodeGenerateFrament && "Playgroup".equals(f.getArguments().getString("section_title")))
                .findFirst().get().getView();
        RecyclerView kids = tab.findViewById(R.id.grid);
        idleUntil(() -> kids.getAdapter().getItemCount() == 2);

        // The download is refused with a toast until at least one child is selected.
        tab.findViewById(R.id.done_btn).performClick();
        assertEquals("Select atleast one child", ShadowToast.getTextOfLatestToast());
        tapRow(kids, 0);
        tab.findViewById(R.id.done_btn).performClick();
        idleUntil(() -> "QR codes file downloaded to KriyoQRCodes".equals(ShadowToast.getTextOfLatestToast()));
        // savedFile reads the last MediaStore insert, so this checks the folder the PDF was saved
        // to.
        assertEquals("Download/Kriyo/KriyoQRCodes", savedFile(main).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The child's caption is matched as it appears in the raw written bytes.
        assertTrue(pdf().contains("(: Aarav)"));
    }

    @Test
    @Config(shadows = PdfDocumentShadow.class)
    public void downloadStaffQrCodes() {
        MainActivity main = signIn();
        QRDownloadforStaffFragment qr = new QRDownloadforStaffFragment();
        open(main, qr);
        RecyclerView staff = qr.getView().findViewById(R.id.grid);
        idleUntil(() -> staff.getAdapter().getItemCount() == 1);
        tapRow(staff, 0);
        qr.getView().findViewById(R.id.done).performClick();
        // The staff download reports the full relative path, unlike the child download, which
        // names only the folder.
        idleUntil(() -> "QR codes file downloaded to Download/Kriyo/KriyoQRCodes/Staff".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("application/pdf", savedFile(main).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(pdf().contains("Asha"));
    }

    @Test
    public void showGpsAttendanceQr() {
        MainActivity main = signIn();
        QRNavigationFragment qr = new QRNavigationFragment();
        Bundle args = new Bundle();
        // The QRType argument "scQR" selects the GPS attendance code, as the title assertion
        // confirms.
        args.putString("QRType", "scQR");
        qr.setArguments(args);
        open(main, qr);
        // the code the GPS QR check-in reads, drawn with its captions; no link to share
        assertEquals("GPS QR for Attendance", String.valueOf(main.center_title1.getText()));
        assertNotNull(((ImageView) qr.getView().findViewById(R.id.qr_image)).getDrawable());
        assertEquals(View.VISIBLE, qr.getView().findViewById(R.id.qr_download).getVisibility());
        // This code has no link, so the link text is hidden and the share item is not visible.
        assertEquals(View.GONE, qr.getView().findViewById(R.id.link_text).getVisibility());
        assertFalse(main.toolbar.getMenu().findItem(R.id.share).isVisible());
    }

    // ---- helpers ----

    /** Gives the school the features (a paid package would) and the admin the same permissions. */
    private void grant(String... features) {
        // The same feature names go to the school as schoolPermissions and, as a deep copy, to the
        // admin's first school membership, so the two arrays can change independently.
        JsonArray list = new JsonArray();
        for (String f : features) list.add(f);
        JsonObject change = new JsonObject();
        change.add("schoolPermissions", list);
        store().update("schools", SCHOOL, change);
        store().find("staff", ADMIN).getAsJsonArray("schools").get(0).getAsJsonObject().add("permissions", list.deepCopy());
    }

    /** What the screen last saved through MediaStore. */
    private static ContentValues savedFile(MainActivity main) {
        // Only the last insert is returned; with no inserts, size() - 1 is -1 and get throws.
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(main.getContentResolver()).getInsertStatements();
        return saved.get(saved.size() - 1).getContentValues();
    }

    private static String pdf() {
        // ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
        // replacement characters.
        return new String(PdfDocumentShadow.lastWritten, StandardCharsets.ISO_8859_1);
    }

    /**
     * Sets provider, time, elapsed realtime and accuracy so the fix counts as complete and current
     * when the shadow delivers it.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private String childStatus(String id) {
        return store().find("children", id).get("status").getAsString();
    }

    /** A code from the camera: the scanner hands it to its listener, the screen. */
    private static void scan(BarcodeFragment scanner, String value) {
        // Only displayValue is filled, which is what the tests vary. Calling onScanned directly
        // skips the camera, and idling runs the work the handler posts.
        Barcode code = new Barcode();
        code.displayValue = value;
        scanner.onScanned(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the pager's tab; its grid. */
    private static RecyclerView tab(AttendanceParentFrag parent, ViewPager pager, int i) {
        // Idling after setCurrentItem lets the page's fragment be created before current looks it
        // up.
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return current(parent, pager).getView().findViewById(R.id.grid);
    }

    private static Fragment current(AttendanceParentFrag parent, ViewPager pager) {
        // The tab fragment is matched by its TAB_TITLE argument, so the result does not depend on
        // the order the fragment manager lists the pages.
        String title = String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        List<Fragment> tabs = parent.getChildFragmentManager().getFragments();
        for (Fragment f : tabs) {
            if (f instanceof AttendanceChildFrag && title.equals(f.getArguments().getString("TAB_TITLE"))) return f;
        }
        // Fails the test when no page fragment carries the current title.
        throw new AssertionError("no tab " + title);
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    private static View row(RecyclerView list, int position) {
        // findViewByPosition returns null for rows that have not been laid out, so the list is
        // laid out first.
        layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void layout(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 1080 px wide and at most 4000 px tall; only rows within that height get views.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** A finger tap on a grid cell (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        View cell = row(list, position);
        // getLeft and getTop are relative to the RecyclerView, which matches the coordinates
        // dispatchTouchEvent expects on the list.
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart, well under the long-press timeout, so the touch listener sees a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A press held on a grid cell, as laid out in the window (the long press fires after a layout pass). */
    private static void longPressRow(RecyclerView list, int position) {
        // The list is relaid out within its window instead of being measured by hand, then the
        // looper idles for a second so the pass runs.
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cell = list.getLayoutManager().findViewByPosition(position);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The press is held for one second, longer than the long-press timeout, before UP is sent
        // with the current uptime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
