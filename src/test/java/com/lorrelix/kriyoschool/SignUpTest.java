/*
 * Drives the school sign-up flow under Robolectric, starting from the login screen and following
 * the intent it starts into NewSignUpActivity. From there the tests step through the fragments
 * that replace one another in R.id.signup_container by clicking and typing into the fragment
 * currently shown. openSignUp stores the activity in signUp, and shown, view and type read that
 * field, so openSignUp must run first in every test, either directly or through requestOtp. The
 * OTP is read back from the backend stub's store. Each test then checks both the screen reached
 * and what the store or Shared holds afterwards.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.fragments.DisplayExistedSchoolsFrag;
import com.lorrelix.kriyoschool.fragments.KriyoWelcomeScreen;
import com.lorrelix.kriyoschool.fragments.SchoolDetailsFrag;
import com.lorrelix.kriyoschool.fragments.UserVerificationFragment;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backendstub.Store;

/** Sign up a new school from the login screen's sign-up hint. */
public class SignUpTest extends AppTestBase {
    /**
     * A number the store has no staff for at the start; wrongOtpShowsTheServersMessageAndStays
     * checks that staffByMobile is still null for it. A verified OTP for it therefore leads to the
     * school-details screen rather than the existing-schools list.
     */
    private static final String NEW_MOBILE = "9123456780";
    /**
     * Null until openSignUp sets it, since JUnit builds a new test instance per test; the screen
     * helpers below throw until then.
     */
    private NewSignUpActivity signUp;

    /** Login's sign-up hint → role choice; the sign-up screen, set up. */
    private NewSignUpActivity openSignUp() {
        // setup() takes the activity through create, start and resume, so the sign-up hint view
        // exists and can take the click.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup_hint_lay).performClick();
        // The click only records the started intent; the next activity is built from that same
        // intent, so any extras login put into it reach NewSignUpActivity.
        Intent next = nextStarted(login);
        // Guards against the hint opening some other screen before the test builds it.
        assertEquals(NewSignUpActivity.class.getName(), next.getComponent().getClassName());
        signUp = Robolectric.buildActivity(NewSignUpActivity.class, next).setup().get();
        return signUp;
    }

    /**
     * Null while no fragment is attached; each step of the flow replaces the previous fragment in
     * the same container.
     */
    private Fragment shown() {
        return signUp.getSupportFragmentManager().findFragmentById(R.id.signup_container);
    }

    private void idleUntilShown(Class<? extends Fragment> screen) {
        // isInstance(null) is false, so this also waits out the moment when no fragment is
        // attached; requiring isResumed means its view and listeners exist before the test types
        // into it.
        idleUntil(() -> screen.isInstance(shown()) && shown().isResumed());
    }

    /**
     * requireView throws if the shown fragment has no view yet, so callers must first wait for the
     * screen they expect.
     */
    private View view(int id) {
        return shown().requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Admin → user details → OTP requested; ends on the OTP screen. */
    private void requestOtp(String mobile) {
        openSignUp();
        // Picks the admin role and continues; the following idle runs the pending fragment
        // transaction so the user-details views can be found.
        view(R.id.admin_main_lay).performClick();
        view(R.id.btn_continue).performClick();
        // After the idle the country is set to IN, which is why the new staff is later found under
        // "+91".
        shadowOf(Looper.getMainLooper()).idle();
        ((CountryCodePicker) view(R.id.ccp)).setCountryForNameCode("IN");
        type(R.id.et_name, "Meera Nair");
        type(R.id.et_mobile_number, mobile);
        type(R.id.et_email, "meera@sunbeam.example");
        // Sends the OTP request to the stub; idleUntilShown keeps running the looper until the
        // verification fragment has resumed.
        view(R.id.btn_send_otp).performClick();
        idleUntilShown(UserVerificationFragment.class);
    }

    private void enterOtp(String otp) {
        // The four single-digit boxes, in order; otp needs at least four characters or substring
        // throws.
        int[] pins = {R.id.firstpin, R.id.secondpin, R.id.thirdpin, R.id.fourthpin};
        // One character per box: for example, "4821" puts 4, 8, 2 and 1 into the first to fourth
        // pins.
        for (int i = 0; i < 4; i++) type(pins[i], otp.substring(i, i + 1));
        view(R.id.btn_verify).performClick();
    }

    @Test
    public void newSchoolSignsUpAndEndsSignedIn() {
        requestOtp(NEW_MOBILE);
        // Index 0 is the first logged message, so the OTP request must be the first SMS the store
        // has recorded.
        assertTrue(store().smsLog().get(0).contains(NEW_MOBILE));
        // Uses the code the stub generated for this number, so verification takes its success
        // path.
        enterOtp(store().lastOtp(NEW_MOBILE));
        idleUntilShown(SchoolDetailsFrag.class);

        type(R.id.et_school_name_val, "Sunbeam Kids");
        type(R.id.et_locality_val, "Kakkanad");
        type(R.id.et_city_val, "Kochi");
        // The register button creates the school and its admin in the store; the welcome screen
        // then follows.
        view(R.id.btn_register).performClick();
        idleUntilShown(KriyoWelcomeScreen.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));   // its countdown, then it signs in
        Intent main = nextStarted(signUp);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Built from the started intent so that Shared can read the saved sign-in through a live
        // context.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();

        JsonObject school = store().findOne("schools", "schoolname", "Sunbeam Kids");
        // A newly registered school is put on the "Free" package with an empty permission array.
        assertEquals("Free", Store.str(school, "package"));
        assertEquals(0, school.getAsJsonArray("schoolPermissions").size());
        JsonObject staff = store().staffByMobile("+91", NEW_MOBILE);
        assertEquals("Meera Nair", Store.str(staff, "firstname"));
        Shared sp = new Shared();
        // The current school saved on the device is the one the store created, and the signed-in
        // user is its admin.
        assertEquals(Store.str(school, "_id"), sp.getCurrentSchool(mainActivity).getSchoolid());
        assertTrue(sp.getCurrentSchool(mainActivity).isAdmin());
        // The password saved locally equals the one the store holds for the new staff record.
        assertEquals(Store.str(staff, "password"), sp.getpassword(mainActivity, "password"));
    }

    @Test
    public void wrongOtpShowsTheServersMessageAndStays() {
        requestOtp(NEW_MOBILE);
        // A code the test expects to be rejected; it then waits for the "Invalid OTP" toast,
        // checks the screen has not moved on and checks that no staff record was made.
        enterOtp("0000");
        idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown() instanceof UserVerificationFragment);
        assertNull(store().staffByMobile("+91", NEW_MOBILE));
    }

    @Test
    public void numberWithSchoolsGetsItsCredentialsAndSignsIn() {
        // The admin's number already has staff with a school, so verification lists the existing
        // schools instead of asking for school details.
        requestOtp(ADMIN_MOBILE);
        enterOtp(store().lastOtp(ADMIN_MOBILE));
        idleUntilShown(DisplayExistedSchoolsFrag.class);

        RecyclerView schools = (RecyclerView) view(R.id.schools_view);
        // getChildAt(0) is the first laid-out row, the admin's only school.
        View row = schools.getChildAt(0);
        assertEquals("Little Oaks Preschool", ((TextView) row.findViewById(R.id.school_name)).getText().toString());
        // A touch pair rather than performClick; tap idles afterwards so the confirmation dialog
        // is already showing.
        tap(schools, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonexit).performClick();   // "YES": send credentials

        Intent main = nextStarted(signUp);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        List<JsonObject> schoolsStored = store().list("schools");
        // Still one school, so choosing an existing school creates none.
        assertEquals(1, schoolsStored.size());
        // The saved password matches the existing admin's, so the stored credentials were reused.
        assertEquals(adminPassword(), new Shared().getpassword(signUp, "password"));
    }

    @Test
    public void userDetailsAreCheckedBeforeAnOtpIsSent() {
        openSignUp();
        view(R.id.admin_main_lay).performClick();
        view(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CountryCodePicker) view(R.id.ccp)).setCountryForNameCode("IN");
        type(R.id.et_name, "Meera Nair");
        // Six digits, so the number is rejected before any request is made.
        type(R.id.et_mobile_number, "912345");
        type(R.id.et_email, "meera@sunbeam.example");
        view(R.id.btn_send_otp).performClick();
        assertEquals("Enter a valid Mobile Number", ShadowToast.getTextOfLatestToast());

        type(R.id.et_mobile_number, NEW_MOBILE);
        // An email with no "@" is rejected; the null lastOtp then shows that no OTP was requested
        // even once the number became valid.
        type(R.id.et_email, "meera-at-sunbeam");
        view(R.id.btn_send_otp).performClick();
        assertEquals("Enter valid Email", ShadowToast.getTextOfLatestToast());
        assertNull(store().lastOtp(NEW_MOBILE));
    }

    @Test
    public void parentGoesToTheParentAppAndTeacherBackToLogin() {
        openSignUp();
        view(R.id.parent_main_lay).performClick();
        view(R.id.btn_download).performClick();
        // Robolectric only records the intent; getNextStartedActivity also removes it, so the
        // later call at the teacher step sees the login intent.
        Intent parentApp = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, parentApp.getAction());
        assertEquals("http://parentapp.example", parentApp.getDataString());

        view(R.id.teacher_main_lay).performClick();
        view(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The teacher path finishes the sign-up activity after it starts login.
        assertTrue(signUp.isFinishing());
    }

    private static void tap(RecyclerView list, View row) {
        // getLeft and getTop are relative to the list, which is the coordinate space the list's
        // dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, well under the long-press timeout,
        // so it reads as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
