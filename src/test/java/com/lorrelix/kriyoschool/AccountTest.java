/*
 * Robolectric tests that drive MainActivity's account, help, rating, referral, password,
 * school-profile and tag screens against the backend replacement that AppTestBase starts fresh for
 * each test. A test first changes seed records through store() when it needs a different starting
 * state. In every test here that calls grant, it does so before signIn. The test then signs in as
 * the seeded admin and reaches a screen with open() or by tapping through from another screen. The
 * screens fill in only after backend replies are delivered on the main looper, so most checks wait
 * with idleUntil or idleUntilScreen. Results are read from four places: the views, the latest
 * toast or dialog, the intent the activity started, and the records left in the store.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.customRatingView.RatingDialogFragment;
import com.lorrelix.kriyoschool.fragments.ChangePasswordFragment;
import com.lorrelix.kriyoschool.fragments.DiaryTemplatesFragment;
import com.lorrelix.kriyoschool.fragments.EditSchoolFragment;
import com.lorrelix.kriyoschool.fragments.EnquiryStatusTagsFrag;
import com.lorrelix.kriyoschool.fragments.ExploreKriyoFragment;
import com.lorrelix.kriyoschool.fragments.FeedBackFragment;
import com.lorrelix.kriyoschool.fragments.HelpFaqFragment;
import com.lorrelix.kriyoschool.fragments.HelpVideoFragment;
import com.lorrelix.kriyoschool.fragments.HelpWebViewFragment;
import com.lorrelix.kriyoschool.fragments.KriyoPlansFragment;
import com.lorrelix.kriyoschool.fragments.KriyoPrimeDetailsFragment;
import com.lorrelix.kriyoschool.fragments.KriyoPrimeInfoFragment;
import com.lorrelix.kriyoschool.fragments.KriyoRenewalFragment;
import com.lorrelix.kriyoschool.fragments.KriyoSubscriptionFragment;
import com.lorrelix.kriyoschool.fragments.ReferAndEarnFragment;
import com.lorrelix.kriyoschool.fragments.ReleaseDetailsFragment;
import com.lorrelix.kriyoschool.fragments.RewardsHistoryFragment;
import com.lorrelix.kriyoschool.fragments.TagsFragment;
import com.lorrelix.kriyoschool.fragments.UpgradeFragment;
import com.lorrelix.kriyoschool.fragments.ViewSchoolData;
import com.lorrelix.kriyoschool.fragments.WebviewFragment;
import com.razorpay.OpinionatedSoln;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.Store;

/** Account, help and settings. */
public class AccountTest extends AppTestBase {
    /**
     * Ids of the seeded school and admin. Records are looked up by these ids in the "schools" and
     * "staff" collections, so they must match the seed data.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    /**
     * Other ids the app builds are expected to contain this value behind an "s_" prefix, such as
     * the help article's userId and the staffId of a reward record.
     */
    private static final String ADMIN_ID = "5f1a2b3c4d5e6f7a8b9c0d02";

    /** The device's id, which the help and rating screens send along. */
    @Before
    public void deviceId() {
        // Written to the application's content resolver, so any code that reads
        // Settings.Secure.ANDROID_ID gets this fixed value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    }

    /**
     * With the app's BuildConfig present, the checkout first checks its own version on the internet behind a
     * loader whose endless animation never lets the looper idle; marked as done, it opens at once.
     */
    @Before
    public void checkoutChecked() {
        OpinionatedSoln.INSTANCE.setAlertShownForStatus(true);
    }

    /** A test-only grant: the school's package and the admin get these features. */
    private void grant(String... names) {
        // An empty argument list gives both the school and the admin an empty feature array.
        JsonArray features = new JsonArray();
        for (String n : names) features.add(n);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", features);
        // The object passed to update carries only the schoolPermissions field.
        store().update("schools", SCHOOL, school);
        // Edits the JsonObject that find returns instead of calling update, and only the admin's
        // first "schools" entry. deepCopy keeps the two places from sharing one Gson array, which
        // would let a later change to one show up in the other.
        store().find("staff", ADMIN_ID).getAsJsonArray("schools").get(0).getAsJsonObject()
                .add("permissions", features.deepCopy());
    }

    /**
     * Null while nothing has been added to main_container. idleUntilScreen depends on that,
     * because isInstance(null) is false.
     */
    private static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The unchecked cast cannot fail: the wait only ends once the top fragment passes
     * type.isInstance. If no such screen appears within idleUntil's roughly 10 seconds, the test
     * fails.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T idleUntilScreen(MainActivity main, Class<T> type) {
        // The view is checked as well because a fragment can be the top fragment before
        // onCreateView has run, and callers go straight to getView().findViewById.
        idleUntil(() -> type.isInstance(top(main)) && top(main).getView() != null);
        return (T) top(main);
    }

    /**
     * A missing id throws NullPointerException, and a view that is not a TextView throws
     * ClassCastException. Neither case returns a default value.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- the account ----

    @Test
    public void accountShowsPackageSlotsAndExpiry() {
        // Without PackageDetails the account screen is not what this test expects.
        // userWithoutPackageDetailsOnlyClosesThePopup shows that the popup then offers only OKAY.
        grant("PackageDetails");
        MainActivity main = signIn();
        open(main, new KriyoSubscriptionFragment());
        View v = top(main).getView();
        // The views are filled in after the backend reply, so the wait is on count1 reading
        // "Free". v is captured once, because open has already idled the fragment into the
        // container.
        idleUntil(() -> "Free".equals(text(v, R.id.count1)));
        assertEquals("Kriyo Account", main.center_title1.getText().toString());
        assertEquals("0", text(v, R.id.count2));   // no paid slots
        assertEquals("2", text(v, R.id.count3));   // the seeded active children
        // Only the suffix is checked, so the day part of the expiry date may vary.
        assertTrue(text(v, R.id.count5).endsWith("Dec 2026"));
        // Free package: no slots, renewal or bills; an Indian school gets no upgrade, but the Prime offer
        assertEquals(View.GONE, v.findViewById(R.id.addMore).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.renewal).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.upgrade).getVisibility());
        // isShown also requires every ancestor to be visible, which is a stronger check than the
        // getVisibility calls above.
        assertTrue(v.findViewById(R.id.kriyo_prime_button).isShown());
    }

    /**
     * setpopUp is called with a feature that grant did not list. With PackageDetails granted, the
     * popup's button reads UPGRADE and leads to the account screen.
     */
    @Test
    public void featureOutsideThePackageOffersUpgrade() {
        grant("PackageDetails");
        MainActivity main = signIn();
        main.setpopUp("Inventory");
        Dialog popup = ShadowDialog.getLatestDialog();
        TextView button = popup.findViewById(R.id.buttonok);
        assertEquals("UPGRADE", button.getText().toString());
        button.performClick();
        idleUntilScreen(main, KriyoSubscriptionFragment.class);
    }

    /**
     * The same popup for the same feature, but with no grant its only button reads OKAY.
     */
    @Test
    public void userWithoutPackageDetailsOnlyClosesThePopup() {
        MainActivity main = signIn();
        main.setpopUp("Inventory");
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.buttonok);
        assertEquals("OKAY", button.getText().toString());
    }

    // ---- upgrade and offers ----

    @Test
    public void primeOfferGoesToPaymentAndStaysUnpaid() {
        grant("PackageDetails");
        MainActivity main = signIn();
        open(main, new KriyoSubscriptionFragment());
        View v = top(main).getView();
        idleUntil(() -> "Free".equals(text(v, R.id.count1)));
        // The menu item uses an action view, so the click goes to that view and not through
        // onOptionsItemSelected.
        main.toolbar.getMenu().findItem(R.id.menu_info_details).getActionView().performClick(); // the offer's FAQs
        RecyclerView faqs = idleUntilScreen(main, KriyoPrimeInfoFragment.class).getView().findViewById(R.id.queries_view);
        idleUntil(() -> faqs.getAdapter().getItemCount() == 3);
        // Back returns to the account screen, which is why idleUntilScreen waits for
        // KriyoSubscriptionFragment again before its Prime button is tapped.
        main.onBackPressed();
        idleUntilScreen(main, KriyoSubscriptionFragment.class).getView().findViewById(R.id.kriyo_prime_button).performClick();
        KriyoPrimeDetailsFragment prime = idleUntilScreen(main, KriyoPrimeDetailsFragment.class);
        View p = prime.getView();
        idleUntil(() -> text(p, R.id.json_text).startsWith("Kriyo Prime 2021"));
        // The first tap comes before the checkbox is ticked and only gives a toast. The second
        // tap, after ticking, starts the gateway's checkout activity.
        p.findViewById(R.id.pay_btn).performClick();
        assertEquals("Make sure you have read the offer details & FAQS", ShadowToast.getTextOfLatestToast());
        p.findViewById(R.id.checkBox).performClick();
        p.findViewById(R.id.pay_btn).performClick();
        assertEquals("com.razorpay.CheckoutActivity", nextStarted(main).getComponent().getClassName());
        // the gateway's answer reaches the screen through MainActivity; no payment was made
        main.onPaymentSuccess("pay_unknown");
        idleUntil(() -> "Error! Contact Kriyo Admin".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Free", Store.str(store().find("schools", SCHOOL), "package"));
        assertTrue(store().list("schoolBills").isEmpty());
    }

    /**
     * NATIVE graphics mode is set just for this test, as the annotation's comment explains.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the plan screen styles text with spans that need a real typeface
    public void upgradeCreatesAnOrderAndTheSchoolStaysFree() {
        grant("PackageDetails");
        // A school outside India shows the upgrade button. accountShowsPackageSlotsAndExpiry shows
        // the Indian school without it.
        JsonObject abroad = new JsonObject();
        abroad.addProperty("schoolCountry", "United States");
        store().update("schools", SCHOOL, abroad);
        MainActivity main = signIn();
        open(main, new KriyoSubscriptionFragment());
        View v = top(main).getView();
        idleUntil(() -> v.findViewById(R.id.upgrade).isShown());
        v.findViewById(R.id.upgrade).performClick();
        KriyoPlansFragment plans = idleUntilScreen(main, KriyoPlansFragment.class);
        plans.getView().findViewById(R.id.upgrade_btn).performClick();
        UpgradeFragment upgrade = idleUntilScreen(main, UpgradeFragment.class);
        upgrade.getView().findViewById(R.id.pay_btn).performClick();
        // The order is created through a backend request, so the test waits for it before reading
        // the first order.
        idleUntil(() -> !store().list("paymentOrders").isEmpty());
        JsonObject order = store().list("paymentOrders").get(0);
        assertEquals("Upgrade", Store.str(order, "paymentFor"));
        assertEquals("Razorpay", Store.str(order, "gatewayName"));
        // The cents figure is worked out as follows: 10 × 24 = 240 dollars, less 10 % (24) gives
        // 216 dollars, which is 21600 cents. Store.str is used because the comparison is with a
        // string.
        assertEquals("21600", Store.str(order, "amount")); // 10 slots x $24 less 10 %, in cents
        assertEquals("com.razorpay.CheckoutActivity", nextStarted(main).getComponent().getClassName());
        // The error callback is called directly, as the gateway would call it. Code 0 with
        // "cancelled" gives the cancel toast, and the package must still be Free.
        main.onPaymentError(0, "cancelled");
        assertEquals("User cancelled the payment", ShadowToast.getTextOfLatestToast());
        assertEquals("Free", Store.str(store().find("schools", SCHOOL), "package"));
    }

    // ---- renewal ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the plan screen styles text with spans that need a real typeface
    public void renewalNeedsTenSlotsThenGoesToPayment() {
        // The update below merges a paid package with 20 paid slots and a United States country
        // into the school. This makes the renewal button appear, which this Free seed school does
        // not show.
        grant("PackageDetails");
        // a test-only paid package abroad, so that renewal shows
        JsonObject paid = new JsonObject();
        paid.addProperty("schoolCountry", "United States");
        paid.addProperty("package", "Kriyo Standard");
        paid.addProperty("slots", 20);
        paid.addProperty("slotsPaid", 20);
        store().update("schools", SCHOOL, paid);
        MainActivity main = signIn();
        open(main, new KriyoSubscriptionFragment());
        View v = top(main).getView();
        idleUntil(() -> v.findViewById(R.id.renewal).isShown());
        v.findViewById(R.id.renewal).performClick();
        KriyoPlansFragment plans = idleUntilScreen(main, KriyoPlansFragment.class);
        TextView renew = plans.getView().findViewById(R.id.upgrade_btn);
        // On the renewal path the plans screen's upgrade_btn is relabelled "Renew" and leads to
        // KriyoRenewalFragment.
        assertEquals("Renew", renew.getText().toString());
        renew.performClick();
        KriyoRenewalFragment renewal = idleUntilScreen(main, KriyoRenewalFragment.class);
        View r = renewal.getView();
        ((EditText) r.findViewById(R.id.et_slots)).setText("5");
        // 5 is below the 10-slot minimum, so the tap only gives a toast. 20 is then accepted, and
        // a "Renewal" order appears in the store.
        r.findViewById(R.id.pay_btn).performClick();
        assertEquals("Need to buy atleast 10 slots", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.et_slots)).setText("20");
        r.findViewById(R.id.pay_btn).performClick();
        idleUntil(() -> !store().list("paymentOrders").isEmpty());
        assertEquals("Renewal", Store.str(store().list("paymentOrders").get(0), "paymentFor"));
        main.onPaymentSuccess("pay_unknown"); // no such payment reached the backend
        idleUntil(() -> "Error! Contact Kriyo Admin".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store().list("schoolBills").isEmpty());
    }

    // ---- help and support chat ----

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the RecyclerView has bound and laid
        // out that position, so the wait is required before the row is returned.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void helpFaqOpensTheArticle() {
        MainActivity main = signIn();
        open(main, new HelpFaqFragment());
        RecyclerView list = top(main).getView().findViewById(R.id.help_list);
        View question = row(list, 1); // under the "Getting started" header
        assertEquals("How do I add my school's programs?", ((TextView) question.findViewById(R.id.quest_name)).getText().toString());
        question.performClick();
        HelpWebViewFragment article = idleUntilScreen(main, HelpWebViewFragment.class);
        assertEquals("How do I add my school's programs?", main.center_title1.getText().toString());
        // Robolectric's WebView does not load pages; its shadow records the last URL it was asked
        // to load.
        String url = shadowOf((WebView) article.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The URL is checked only as a prefix, so more parameters may follow. It also carries "s_"
        // plus the admin id and "P_" plus the school id, and it is the assertion message so a
        // failure prints it.
        assertTrue(url, url.startsWith("https://help-tools.example/help?faqId=101&userId=s_" + ADMIN_ID + "&schoolid=P_" + SCHOOL));
    }

    /**
     * The second grid item is tapped, and its video URL is expected in the opened
     * WebviewFragment's "url" argument instead of in an outside app.
     */
    @Test
    public void helpVideoOpensInTheApp() {
        MainActivity main = signIn();
        open(main, new HelpVideoFragment());
        RecyclerView grid = top(main).getView().findViewById(R.id.grid);
        row(grid, 1).performClick();
        WebviewFragment video = idleUntilScreen(main, WebviewFragment.class);
        assertEquals("https://video.example/watch?v=children", video.getArguments().getString("url"));
    }

    /**
     * The floating button on the FAQ screen sets up the chat user and properties. The test reads
     * them back from the Freshchat instance's shown and userProperties fields.
     */
    @Test
    public void chatWithSupportCarriesTheSchool() {
        MainActivity main = signIn();
        open(main, new HelpFaqFragment());
        top(main).getView().findViewById(R.id.fab).performClick();
        Freshchat chat = Freshchat.getInstance(main);
        assertEquals("faqs", chat.shown);
        assertEquals("Asha", chat.getUser().getFirstName());
        // The last name is expected to start with "@" and the school's name, so anything after
        // that is not checked.
        assertTrue(chat.getUser().getLastName().startsWith("@Little Oaks Preschool"));
        assertEquals("Free", chat.userProperties.get("Package"));
    }

    // ---- rating and feedback ----

    /** Shows the rating dialog the way Home does after reading the user's last rating. */
    private static RatingDialogFragment rate(MainActivity main) {
        // Added to the back stack so that dismissing the dialog also pops this transaction.
        FragmentTransaction ft = main.getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        RatingDialogFragment dialog = new RatingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("rateCount", 0);
        dialog.setArguments(args);
        dialog.show(ft, "rateDialog");
        // Idling here lets the dialog's view be created, since tapStar reads dialog.getView()
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Stars are counted from 1. Star n is child n - 1 of the rating bar, so 0, or a count above
     * the number of children, gives a null child and a NullPointerException.
     */
    private static void tapStar(RatingDialogFragment dialog, int stars) {
        ViewGroup bar = dialog.getView().findViewById(R.id.rating_bar);
        bar.getChildAt(stars - 1).performClick();
    }

    /**
     * Three stars keeps the dialog open. The first tap of the bottom button turns "RATE" into
     * "FEEDBACK", and the second tap sends the first reason along with the rating.
     */
    @Test
    public void lowRatingSendsTheReason() {
        MainActivity main = signIn();
        RatingDialogFragment dialog = rate(main);
        tapStar(dialog, 3);
        assertEquals("RATE", dialog.bottomBtn.getText().toString());
        dialog.bottomBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FEEDBACK", dialog.bottomBtn.getText().toString());
        dialog.bottomBtn.performClick(); // the first reason is picked
        idleUntil(() -> !store().list("userRatings").isEmpty());
        JsonObject rating = store().list("userRatings").get(0);
        assertEquals("3", Store.str(rating, "ratings"));
        assertEquals("It's not easy to use", Store.str(rating, "reason"));
        // The dialog closes only after the rating is sent, so this also waits instead of asserting
        // at once.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("rateDialog") == null);
    }

    /**
     * With five stars the tap alone opens the store link, with no button press, and a rating of 5
     * is recorded.
     */
    @Test
    public void fiveStarsOpenTheStore() {
        MainActivity main = signIn();
        tapStar(rate(main), 5);
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://store-link.example", store.getDataString());
        // The local variable named store does not hide the store() method: Java resolves method
        // names apart from variable names.
        assertEquals("5", Store.str(store().list("userRatings").get(0), "ratings"));
    }

    /**
     * A tap on the feedback row starts an ACTION_SEND intent whose text carries the signed-in
     * school's name.
     */
    @Test
    public void feedbackMailCarriesTheUser() {
        MainActivity main = signIn();
        open(main, new FeedBackFragment());
        top(main).getView().findViewById(R.id.feedback_layout).performClick();
        Intent mail = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("FeedBack for Kriyo School Android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("School Name: Little Oaks Preschool"));
    }

    // ---- refer and rewards ----

    @Test
    public void referGetsACodeAndRewardsShowTheCoins() {
        // The reward record is made the admin's by its staffId of "s_" plus the admin id. Its 50
        // points become the total shown in value1.
        JsonObject coins = new JsonObject(); // coins the admin earned earlier
        coins.addProperty("staffId", "s_" + ADMIN_ID);
        coins.addProperty("category", "Referral_bonus");
        coins.addProperty("points", 50);
        coins.addProperty("school", "Sunrise Kids, Jayanagar, Bengaluru");
        coins.addProperty("createdOn", System.currentTimeMillis());
        store().insert("rewards", coins);
        MainActivity main = signIn();
        open(main, new ReferAndEarnFragment());
        View v = top(main).getView();
        idleUntil(() -> "50".equals(text(v, R.id.value1)));
        v.findViewById(R.id.refer_card_view).performClick();
        Intent share = nextStarted(main);
        // The referral code is saved to the admin's staff record by a backend request, so the test
        // waits for a non-empty coupon before comparing it with the shared text.
        idleUntil(() -> !Store.str(store().find("staff", ADMIN_ID), "coupon").isEmpty());
        String code = Store.str(store().find("staff", ADMIN_ID), "coupon");
        // The started intent is a chooser, which carries the actual text intent under
        // EXTRA_INTENT.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code " + code));
        v.findViewById(R.id.text_go).performClick();
        RecyclerView history = idleUntilScreen(main, RewardsHistoryFragment.class).getView().findViewById(R.id.history_view);
        View row = row(history, 0);
        assertEquals("+50", text(row, R.id.tx_coins));
        // The stored category "Referral_bonus" is expected to appear as "Referral" in the history
        // row.
        assertEquals("Referral", text(row, R.id.tx_category));
    }

    // ---- product tour and what's new ----

    @Test
    public void productTourAndWhatsNew() {
        // The tour button reads "DONE" after four taps of next. txt3 then opens the chat's FAQs,
        // and release notes load from the backend.
        MainActivity main = signIn();
        open(main, new ExploreKriyoFragment());
        View v = top(main).getView();
        assertEquals("Watch Demo", text(v, R.id.tx_screen_header));
        for (int i = 0; i < 4; i++) v.findViewById(R.id.tx_next).performClick();
        assertEquals("DONE", text(v, R.id.tx_next));
        v.findViewById(R.id.txt3).performClick();
        assertEquals("faqs", Freshchat.getInstance(main).shown);
        open(main, new ReleaseDetailsFragment());
        View w = top(main).getView();
        idleUntil(() -> text(w, R.id.tx_notes).startsWith("Version 1.0 - Dec 2026"));
    }

    // ---- change password ----

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * The current password is read from the store through adminPassword, so the test does not
     * depend on the seed's value. After the change, the store must hold the new one.
     */
    @Test
    public void changePassword() {
        MainActivity main = signIn();
        open(main, new ChangePasswordFragment());
        View v = top(main).getView();
        type(v, R.id.et_old_password, adminPassword());
        type(v, R.id.et_new_password, "newpass1");
        type(v, R.id.et_retype_new_password, "newpass1");
        v.findViewById(R.id.reset_btn).performClick();
        idleUntil(() -> "Password Changed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", adminPassword());
    }

    /**
     * The checks are expected in this order: old password, then the match between the two new
     * fields, then length. Each tap fixes the earlier fault so that the next rule is reached, and
     * none of the taps changes the stored password.
     */
    @Test
    public void passwordRules() {
        MainActivity main = signIn();
        open(main, new ChangePasswordFragment());
        View v = top(main).getView();
        type(v, R.id.et_old_password, "wrong-one");
        type(v, R.id.et_new_password, "newpass1");
        type(v, R.id.et_retype_new_password, "newpass1");
        v.findViewById(R.id.reset_btn).performClick();
        assertEquals("Incorrect Old Password", ShadowToast.getTextOfLatestToast());
        type(v, R.id.et_old_password, adminPassword());
        // Only the retyped field changes, so the new field still holds "newpass1" and the two no
        // longer match.
        type(v, R.id.et_retype_new_password, "newpass2");
        v.findViewById(R.id.reset_btn).performClick();
        assertEquals("New password and Confirm New password are not matching", ShadowToast.getTextOfLatestToast());
        // "abc" has 3 characters, below the 6 that the message asks for.
        type(v, R.id.et_new_password, "abc");
        type(v, R.id.et_retype_new_password, "abc");
        v.findViewById(R.id.reset_btn).performClick();
        assertEquals("New password should be of 6 characters or more", ShadowToast.getTextOfLatestToast());
        // Unlike changePassword, the test expects the seeded password to be exactly "admin123".
        assertEquals("admin123", adminPassword());
    }

    // ---- school profile ----

    @Test
    public void editTheSchoolProfile() {
        // With SchoolProfile granted, per_den stays hidden and the edit button opens
        // EditSchoolFragment. editIsLockedWithoutSchoolProfile shows the case without the grant.
        grant("SchoolProfile");
        MainActivity main = signIn();
        open(main, new ViewSchoolData());
        View v = top(main).getView();
        idleUntil(() -> "Little Oaks Preschool".equals(text(v, R.id.tx_sch_name_val)));
        assertEquals(View.GONE, v.findViewById(R.id.per_den).getVisibility());
        v.findViewById(R.id.edit_fab).performClick();
        View e = idleUntilScreen(main, EditSchoolFragment.class).getView();
        assertEquals("09:00 AM - 01:00 PM", text(e, R.id.et_timings_val));
        // An empty name is rejected with a toast before anything is saved.
        type(e, R.id.et_school_name_val, "");
        e.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter School Name", ShadowToast.getTextOfLatestToast());
        type(e, R.id.et_school_name_val, "Little Oaks Preschool");
        type(e, R.id.et_timings_val, "08:30 AM - 12:30 PM");
        type(e, R.id.et_alt_mobile, "9845012345");
        e.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> "School details updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject school = store().find("schools", SCHOOL);
        assertEquals("08:30 AM - 12:30 PM", Store.str(school, "timings"));
        // The primary number was never edited, so it must still hold the admin's seeded mobile
        // number.
        assertEquals("9876543210", Store.str(school, "PrimaryCN")); // numbers are stored as typed
        assertEquals("9845012345", Store.str(school, "SecondaryCN"));
        assertEquals("Free", Store.str(school, "package"));
    }

    /**
     * Without SchoolProfile, the edit button shows a popup with only OKAY, and the screen stays
     * ViewSchoolData.
     */
    @Test
    public void editIsLockedWithoutSchoolProfile() {
        MainActivity main = signIn();
        open(main, new ViewSchoolData());
        View v = top(main).getView();
        idleUntil(() -> "Little Oaks Preschool".equals(text(v, R.id.tx_sch_name_val)));
        assertTrue(v.findViewById(R.id.per_den).isShown());
        v.findViewById(R.id.edit_fab).performClick();
        assertEquals("OKAY", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.buttonok)).getText().toString());
        assertTrue(top(main) instanceof ViewSchoolData);
    }

    // ---- tag lists, diary templates and enquiry status ----

    private static JsonObject tagList(Store s, String name) {
        // This is a linear scan that returns the first tag list with that name, or null. Callers
        // wait on null to mean the list has not been created or loaded yet.
        for (JsonObject o : s.list("tags")) if (name.equals(Store.str(o, "tagName"))) return o;
        return null;
    }

    @Test
    public void tagListAddsATag() {
        MainActivity main = signIn();
        Bundle args = new Bundle(); // as Tag Settings opens "Meal Items"
        args.putString("tagType", "Meal Items");
        // The list is stored under the tagSend value, which is why the test looks for a tag list
        // named "Food" and not "Meal Items".
        args.putString("tagSend", "Food");
        TagsFragment tags = new TagsFragment();
        tags.setArguments(args);
        open(main, tags);
        View v = top(main).getView();
        idleUntil(() -> tagList(store(), "Food") != null);
        v.findViewById(R.id.add_fab).performClick();
        // The first check tap, with an empty name, only gives a toast.
        v.findViewById(R.id.ic_check).performClick();
        assertEquals("Add a Tag", ShadowToast.getTextOfLatestToast());
        type(v, R.id.add_tag_name, "Idli");
        v.findViewById(R.id.ic_check).performClick();
        idleUntil(() -> tagList(store(), "Food").getAsJsonArray("tags").toString().contains("Idli"));
        // " idli " is refused as already added, so the duplicate check is expected to ignore case
        // and surrounding spaces.
        type(v, R.id.add_tag_name, " idli ");
        v.findViewById(R.id.ic_check).performClick();
        assertEquals("You've already added this tag!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diaryTemplateIsSaved() {
        MainActivity main = signIn();
        open(main, new DiaryTemplatesFragment());
        idleUntil(() -> tagList(store(), "DiaryTemplates") != null);
        top(main).getView().findViewById(R.id.floatinglabels).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.message_txt)).setText("Had a great day today!");
        add.findViewById(R.id.add).performClick();
        idleUntil(() -> "Successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        // The exact one-item array also shows that the template list started empty.
        assertEquals("[\"Had a great day today!\"]", tagList(store(), "DiaryTemplates").getAsJsonArray("tags").toString());
    }

    @Test
    public void enquiryStatusAddedAndDeleted() {
        MainActivity main = signIn();
        open(main, new EnquiryStatusTagsFrag());
        View v = top(main).getView();
        RecyclerView list = v.findViewById(R.id.display_tags_view);
        // The adapter is null until the labels arrive, so it is checked first. The seed gives
        // three default statuses.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3); // the Default ones
        v.findViewById(R.id.add_fab).performClick();
        type(v, R.id.add_tag_name, "Visited");
        v.findViewById(R.id.ic_check).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Each school's statuses are kept in a single "labels" record, found by schoolid. The new
        // one is appended at index 3.
        JsonArray labels = store().findOne("labels", "schoolid", SCHOOL).getAsJsonArray("labels");
        assertEquals("Visited", Store.str(labels.get(3).getAsJsonObject(), "name"));
        View visited = null;
        // The Visited row is found by its text instead of its position. If no row matches, visited
        // stays null and the click below throws.
        for (int i = 0; i < 4; i++) {
            View r = row(list, i);
            if ("Visited".equals(text(r, R.id.tag_name))) visited = r;
        }
        visited.findViewById(R.id.delete).performClick();
        // Deleting asks for confirmation, and its OK button is the latest dialog's buttonok.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "Enquiry status tag deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, store().findOne("labels", "schoolid", SCHOOL).getAsJsonArray("labels").size());
    }
}
