/*
 * Drives the app's start, sign-in and password-reset screens under Robolectric against a stub
 * backend reached through store(), checking which activity each flow starts next and what the app
 * saved. Each test first sets backend or device state: signing in, editing stored staff or
 * schools, dropping a token, or toggling wifi. It then builds the activity and either reads the
 * next started intent at once or idles the main looper until a toast, dialog or SMS appears. The
 * sp field reads the saved session afterwards: the key flag, user data with its token, the current
 * school and the country code.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.CheckPinActivity;
import com.lorrelix.kriyoschool.activities.CustomSplashActivity;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.SetPasswordActivity;
import com.lorrelix.kriyoschool.activities.SplashActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backendstub.Store;

/** Start, log in, forgotten password and session expiry logging out. */
public class StartChainTest extends AppTestBase {
    /**
     * Only queried, never written, in these tests, so what it returns reflects what the activities
     * themselves saved.
     */
    private final Shared sp = new Shared();

    /**
     * Gives the fully qualified class name so tests can compare against X.class.getName(); an
     * implicit intent has no component, and this would then throw.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Reads the txview text of the most recently created dialog; call it only once a dialog
     * exists, since getLatestDialog returns null before that.
     */
    private static String latestPopupText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txview)).getText().toString();
    }

    /**
     * Calling equals on the expected text keeps the check working while no toast exists yet and
     * the latest toast text is null.
     */
    private void idleUntilToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startWithoutSessionOpensLogin() {
        // setup() runs the activity through create, start and resume; with no saved session the
        // next started intent is read at once, with no idling.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(nextStarted(splash)));
    }

    @Test
    public void startWithSessionRefreshesAccountIntoMain() {
        signIn();
        // Changing the stored first name after signing in lets the test tell that the start screen
        // fetched the account again instead of reusing the saved copy.
        store().staffByMobile(ADMIN_CC, ADMIN_MOBILE).addProperty("firstname", "Asha Devi");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), started(nextStarted(splash)));
        assertEquals("Asha Devi", sp.getCurrentSchool(RuntimeEnvironment.getApplication()).getFirstname());
    }

    @Test
    public void startOfflineWaitsForTheNetworkThenOpensMain() {
        signIn();
        wifi(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds idle with wifi off must start nothing, so the splash waits; after wifi
        // returns, another three seconds must be enough to reach main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        wifi(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), started(nextStarted(splash)));
    }

    @Test
    public void startWhenTheAccountHasNoSchoolLeftOpensLogin() {
        signIn();
        // An empty schools array on the stored staff record leaves the account with no school, so
        // start must go to login with the key cleared.
        store().staffByMobile(ADMIN_CC, ADMIN_MOBILE).add("schools", new JsonArray());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), started(nextStarted(splash)));
        assertFalse(sp.getKey(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void expiredSessionAtStartShowsPopupThenLogin() {
        signIn();
        // With the saved token dropped from the store, start must show the expiry popup, open
        // login and clear both the key and the user data.
        store().dropToken(sp.getuserData(RuntimeEnvironment.getApplication()).getToken());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), started(nextStarted(splash)));
        assertEquals("Your session has expired.\nPlease login again.", latestPopupText());
        assertFalse(sp.getKey(RuntimeEnvironment.getApplication()));
        assertNull(sp.getuserData(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void loginOpensMainWithTheSchoolCurrent() {
        MainActivity main = signIn();

        // The first stored school must become current, and the locally saved token must still map
        // to a staff record in the store.
        JsonObject school = store().list("schools").get(0);
        assertEquals(Store.str(school, "_id"), sp.getCurrentSchool(main).getSchoolid());
        assertTrue(sp.getKey(main));
        assertEquals("+91", sp.getCcp(main));
        assertNotNull(store().staffForToken(sp.getuserData(main).getToken()));
    }

    @Test
    public void partnerSchoolShowsThePartnerSplashFirst() {
        // A Partner URL on the first school routes login through CustomSplashActivity; the started
        // intent is passed into the built splash so it gets the same extras, then two seconds idle
        // lets it move on to main.
        store().list("schools").get(0).addProperty("Partner", backend.baseUrl() + "/partner/logo.png");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, ADMIN_MOBILE, adminPassword());

        Intent partner = nextStarted(login);
        assertEquals(CustomSplashActivity.class.getName(), started(partner));
        CustomSplashActivity splash = Robolectric.buildActivity(CustomSplashActivity.class, partner).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), started(nextStarted(splash)));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, ADMIN_MOBILE, "wrong-password");

        // The server's message arrives only after the request answers, so the test idles for the
        // toast instead of reading it at once.
        idleUntilToast("Invalid mobile number or password");
        assertFalse(sp.getKey(login));
    }

    @Test
    public void emptyFieldsAreCheckedBeforeSending() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both toasts are read right after typing, without idling, so validation runs before any
        // request; mobile is checked before password.
        typeLogin(login, "", "");
        assertEquals("Enter Mobile Number", ShadowToast.getTextOfLatestToast());

        typeLogin(login, ADMIN_MOBILE, "");
        assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
    }

    /** From the login screen's "forgot password" to CheckPinActivity; the PIN screen, set up. */
    private CheckPinActivity forgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(ADMIN_MOBILE);
        // Country and mobile are filled before the click, and the click must start
        // CheckPinActivity, which is then built from that intent.
        login.findViewById(R.id.forget_password).performClick();
        Intent pin = nextStarted(login);
        assertEquals(CheckPinActivity.class.getName(), started(pin));
        return Robolectric.buildActivity(CheckPinActivity.class, pin).setup().get();
    }

    private static void typeOtp(Activity pin, String otp) {
        // The code is split one character per box, in order; a string shorter than four characters
        // makes substring throw.
        int[] ids = {R.id.firstpin, R.id.secondpin, R.id.thirdpin, R.id.fourthpin};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(ids[i])).setText(otp.substring(i, i + 1));
        }
        pin.findViewById(R.id.verify).performClick();
    }

    @Test
    public void forgottenPasswordIsResetByOtpThenSignIn() {
        CheckPinActivity pin = forgotPassword();
        // Waits until the stub has logged an SMS, then takes the last OTP sent to the admin's
        // mobile.
        idleUntil(() -> !store().smsLog().isEmpty());
        String otp = store().lastOtp(ADMIN_MOBILE);

        typeOtp(pin, otp);
        Intent setPassword = nextStarted(pin);
        assertEquals(SetPasswordActivity.class.getName(), started(setPassword));

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setPassword).setup().get();
        ((EditText) set.findViewById(R.id.et_new_password)).setText("sunrise42");
        ((EditText) set.findViewById(R.id.et_confirm_password)).setText("sunrise42");
        set.findViewById(R.id.btn_set_password).performClick();

        // Login must follow, the store must hold the new password, and signing in with it confirms
        // the reset.
        assertEquals(LoginActivity.class.getName(), started(nextStarted(set)));
        assertEquals("sunrise42", adminPassword());
        signIn("sunrise42");
    }

    @Test
    public void wrongOtpShowsTheCodesMessage() {
        CheckPinActivity pin = forgotPassword();

        // A code other than the sent one must give the toast and start no activity.
        typeOtp(pin, "0000");

        idleUntilToast("Incorrect OTP");
        assertNull(shadowOf(pin).getNextStartedActivity());
    }

    @Test
    public void expiredSessionOnARequestLogsOut() throws Exception {
        MainActivity main = signIn();
        String token = sp.getuserData(main).getToken();
        store().dropToken(token);

        // a screen's request, answered 498, goes to MainActivity.calAPILogout as every screen does
        IResult screen = new IResult() {
            @Override
            public void notifySuccess(String requestType, Object response) {
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Only a response with status 498 leads to logout; errors with no network
                // response, such as connection failures, are ignored by this listener.
                if (error.networkResponse != null && error.networkResponse.statusCode == 498) {
                    main.calAPILogout(this);
                }
            }
        };
        // Method 1 is Volley's POST; the request carries the dropped token and the admin password
        // under request type "refresh", so its error reaches the listener above.
        new VolleyService(screen).tokenBase(1, "https://api.schoolapp.example/Prod/api/Refreshing_Staff_Account/"
                + ADMIN_MOBILE + "/" + ADMIN_CC, new JSONObject().put("password", adminPassword()), "refresh", token);

        // The popup appears asynchronously, so the test idles until a dialog is showing; pressing
        // its ok button must then open login and clear the key and user data.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Your session has expired.\nPlease login again.", latestPopupText());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();

        assertEquals(LoginActivity.class.getName(), started(nextStarted(main)));
        assertFalse(sp.getKey(main));
        assertNull(sp.getuserData(main));
    }
}
