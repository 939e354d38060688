package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.network.AppController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import backendstub.Backend;
import backendstub.Store;

/**
 * Base of the app's tests: a fresh backend replacement (seeded from stubs/data/seed.json) for each
 * test, with the app's request queue pointed at it, and helpers to wait for replies, sign in and open
 * a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ADMIN_MOBILE = "9876543210";
    protected static final String ADMIN_CC = "+91";

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty(AppController.BACKEND_PROPERTY, backend.baseUrl());
        // the device is on Wi-Fi, mobile data off (the app's network check reads each network's type name)
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.DetailedState.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.DetailedState.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static NetworkInfo network(int type, String name, NetworkInfo.DetailedState state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    @After
    public void stopBackend() {
        System.clearProperty(AppController.BACKEND_PROPERTY);
        if (backend != null) backend.stop();
        // the app's one progress dialog is static: a test that ends with it open must not leave it to the next
        ReflectionHelpers.setStaticField(com.lorrelix.kriyoschool.utils.MyProgressDialog.class, "dialog", null);
    }

    /** Turns the device's Wi-Fi (its one network) on or off. */
    protected static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Stores an object in the backend replacement's bucket; its URL. */
    protected String putObject(String path, String content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(content.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        return backend.baseUrl() + "/" + path;
    }

    protected Store store() {
        return backend.store();
    }

    protected String adminPassword() {
        return Store.str(store().staffByMobile(ADMIN_CC, ADMIN_MOBILE), "password");
    }

    /** Whether a request with this tag has finished since this call (to wait on with idleUntil). */
    protected static BooleanSupplier replied(String tag) {
        boolean[] replied = {false};
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) ->
                replied[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED && tag.equals(request.getTag()));
        return () -> replied[0];
    }

    /** No "please wait" dialog is left showing. */
    protected static void assertNoProgressDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing() && d.findViewById(R.id.progress_message) != null);
        }
    }

    /** Runs the main looper (where Volley delivers replies) until the condition holds, at most ~10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one; that activity's intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Fills in the login screen (India, mobile, password) and taps login. */
    protected static void typeLogin(LoginActivity login, String mobile, String password) {
        ((CountryCodePicker) login.findViewById(R.id.ccp)).setCountryForNameCode("IN");
        ((EditText) login.findViewById(R.id.et_mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in as the seeded admin from the login screen; the MainActivity it starts, set up. */
    protected MainActivity signIn() {
        return signIn(adminPassword());
    }

    protected MainActivity signIn(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeLogin(login, ADMIN_MOBILE, password);
        Intent main = nextStarted(login);
        assertNotNull(main.getComponent());
        if (!main.getComponent().getClassName().equals(MainActivity.class.getName())) {
            fail("login opened " + main.getComponent().getClassName());
        }
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Opens the screen the way the app does (MainActivity.replaceFragment) and lets it settle. */
    protected static void open(MainActivity main, Fragment fragment) {
        main.replaceFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
