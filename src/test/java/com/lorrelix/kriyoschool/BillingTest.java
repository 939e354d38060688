/*
 * Drives the billing screens of a signed-in admin through Robolectric against the backend
 * replacement set up by AppTestBase. Each test checks both what the screens show and what lands in
 * the replacement's store. Most tests start from openInvoices, which stops on the Playgroup tab
 * with its four invoices, then tap through the UI with the helpers at the end and wait with
 * idleUntil, since Volley delivers replies on the main looper. The helpers find views by id or by
 * exact text, tap list rows with real touch events, and read the screen on show from
 * MainActivity's main container. current and latestDialog idle the looper first, so pending
 * fragment transactions and dialogs are in place before they are read. Tests that need a paid
 * feature call grant before signIn.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import androidx.viewpager2.widget.ViewPager2;

import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.adapters.InvoicesSummaryAdapter;
import com.lorrelix.kriyoschool.fragments.AddNewExpenseTagFragment;
import com.lorrelix.kriyoschool.fragments.AddNewFeeTemplateFrag;
import com.lorrelix.kriyoschool.fragments.EditExpenseFragment;
import com.lorrelix.kriyoschool.fragments.ExpensesSummaryFragment;
import com.lorrelix.kriyoschool.fragments.ViewExpenseFragment;
import com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag;
import com.lorrelix.kriyoschool.fragments.FeeTemplate;
import com.lorrelix.kriyoschool.fragments.SpecificChildBillsFragment;
import com.lorrelix.kriyoschool.fragments.ViewFeeTemplateFrag;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.fragments.BillingAndPaymentFragment;
import com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment;
import com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag;
import com.lorrelix.kriyoschool.fragments.MakeRefundFragment;
import com.lorrelix.kriyoschool.fragments.MarkAsPaidNewFrag;
import com.lorrelix.kriyoschool.fragments.ViewInvoiceFragment;
import com.lorrelix.kriyoschool.models.BillingAndPayment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backendstub.Store;

/**
 * Billing: invoices, payments, refunds, fee templates and expenses. Native graphics: the
 * invoice screens style a line of text with spans that need a real typeface.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingTest extends AppTestBase {

    /**
     * Ids of records the tests expect in the seeded store: the school, a child, the Playgroup
     * program, and three of its invoices. DUE_BILL is due, PAID_BILL is paid, and PENDING_BILL has
     * a parent payment waiting for approval.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    private static final String AARAV = "5f1a2b3c4d5e6f7a8b9c0e01";
    private static final String PLAYGROUP = "5f1a2b3c4d5e6f7a8b9c0d03";
    private static final String DUE_BILL = "5f1a2b3c4d5e6f7a8b9c2301";
    private static final String PAID_BILL = "5f1a2b3c4d5e6f7a8b9c2302";
    private static final String PENDING_BILL = "5f1a2b3c4d5e6f7a8b9c2303";

    // ---- invoices and receipts ----

    @Test
    public void browseFilterAndRemind() {
        // page is the view of the tab now on show.
        MainActivity main = openInvoices();
        View page = page(main);
        // Playgroup: 5000 paid, 5000 due, 1000 of 3000 paid, 1500 waiting for approval: 14,500 in all
        assertEquals("14,500", text(page, R.id.tx_total_amount_val));
        assertEquals("2", text(page, R.id.tx_st_count_val));
        // 7,000 due is the 5000 invoice plus the 2000 still owed on the 3000 one; the 1500 waiting
        // for approval is not counted as due.
        assertEquals("7,000", text(page, R.id.tx_due_amount_val));

        page.findViewById(R.id.filter_lay).performClick();
        // The filter dialog's third option narrows the tab to one invoice, and the results line
        // reads "1 results" as the app formats it.
        tapRow(latestDialog().findViewById(R.id.options_view), 2);
        idleUntil(() -> rows(main).getAdapter().getItemCount() == 1);
        assertEquals("1 results", text(page, R.id.tx_results_count));

        // the due invoice's menu: remind the parents
        tapRow(rows(main), 0);
        latestDialog().findViewById(R.id.remind).performClick();
        // "YES"
        latestDialog().findViewById(R.id.buttonexit).performClick();
        idleUntil(() -> "Fee reminder sent for Aarav Sharma".equals(ShadowToast.getTextOfLatestToast()));
        // The first reminder in the store must name the due invoice.
        assertEquals(DUE_BILL, Store.str(store().list("feeReminders").get(0), "billid"));
    }

    @Test
    public void editAnInvoice() {
        MainActivity main = openInvoices();
        // The row is looked up by invoice id, so the test does not depend on the adapter's order.
        tapRow(rows(main), row(main, DUE_BILL));
        latestDialog().findViewById(R.id.edit).performClick();
        EditNewInvoiceFrag edit = current(main);
        // After the first fee line's amount becomes 5500, its splits no longer add up to it.
        // Setting the second split to 1500 makes them match.
        RecyclerView splits = firstFeeLineSplits(edit.getView(), "5500");
        // the splits must add up to the new total
        edit.getView().findViewById(R.id.save_btn).performClick();
        assertEquals("Total Amount Not Matching for Term 1 Fee", ShadowToast.getTextOfLatestToast());
        ((EditText) splits.getLayoutManager().findViewByPosition(1).findViewById(R.id.et_split_amount_val)).setText("1500");
        edit.getView().findViewById(R.id.save_btn).performClick();
        // Waits for the store, because the save is a network round trip.
        idleUntil(() -> "5500".equals(Store.str(bill(DUE_BILL), "totalAmount")));
        assertEquals("1500", Store.str(bill(DUE_BILL).getAsJsonArray("feeDetails").get(1).getAsJsonObject(), "feeTag_amount"));
        // back on the reloaded list
        idleUntil(() -> current(main) instanceof BillingAndPaymentFragment && rows(main) != null
                && rows(main).getAdapter().getItemCount() == 4 && find(page(main), "5500") != null);
    }

    // ---- create an invoice ----

    @Test
    public void createInvoiceFromTemplate() {
        MainActivity main = openInvoices();
        AddNewInvoiceFrag add = newInvoiceForAaravFromTheFirstTemplate(main);
        // The form shows the gateway name it will send, and the new bill is checked for the same
        // name further down.
        assertEquals("Razorpay", text(add.getView(), R.id.gate_way_type_text));
        add.getView().findViewById(R.id.save_btn).performClick();
        // The store starts with four bills, so the fifth, last in the list, is the new one.
        idleUntil(() -> store().list("bills").size() == 5);
        JsonObject bill = store().list("bills").get(4);
        assertEquals(AARAV, Store.str(bill, "childid"));
        assertEquals("Term 2 Fee", Store.str(bill, "feeType"));
        assertEquals("6000", Store.str(bill, "totalAmount"));
        assertEquals("Razorpay", Store.str(bill, "gatewayName"));
        // The first template has two fee lines totalling 6000, and both are copied into the bill.
        assertEquals(2, bill.getAsJsonArray("feeDetails").size());
        idleUntil(() -> current(main) instanceof BillingAndPaymentFragment && rows(main) != null
                && rows(main).getAdapter().getItemCount() == 5);
    }

    @Test
    public void invoiceSplitAmountWithPaise() {
        MainActivity main = openInvoices();
        AddNewInvoiceFrag add = newInvoiceForAaravFromTheFirstTemplate(main);
        RecyclerView splits = firstFeeLineSplits(add.getView(), "6000.50");
        ((EditText) splits.getLayoutManager().findViewByPosition(1).findViewById(R.id.et_split_amount_val)).setText("1000.50");
        add.getView().findViewById(R.id.save_btn).performClick();
        // the school takes whole amounts: the invoice is refused, and the screen stays
        idleUntil(() -> "Enter Amount".equals(ShadowToast.getTextOfLatestToast()));
        // The store still holds four bills and the form is still on show, so a refused invoice
        // saves nothing.
        assertEquals(4, store().list("bills").size());
        assertTrue(current(main) instanceof AddNewInvoiceFrag);
    }

    /** From the invoice list: a new invoice for Aarav (Playgroup) filled from the first fee template. */
    private static AddNewInvoiceFrag newInvoiceForAaravFromTheFirstTemplate(MainActivity main) {
        // The fab on the invoice list opens an empty new-invoice form.
        main.findViewById(R.id.fab).performClick();
        AddNewInvoiceFrag add = current(main);
        add.getView().findViewById(R.id.btn_add_child).performClick();
        Fragment pickers = current(main);
        // The child picker builds one tab per program; the wait lasts until the Playgroup tab has
        // a view and shows the child.
        idleUntil(() -> tab(pickers, "Playgroup") != null && find(tab(pickers, "Playgroup").getView(), "Aarav") != null);
        View tab = tab(pickers, "Playgroup").getView();
        tapRow(tab.findViewById(R.id.grid), 0);
        tab.findViewById(R.id.done_btn).performClick();
        // The form is read again from the container after the picker closes, rather than reusing
        // the earlier reference.
        add = current(main);
        add.getView().findViewById(R.id.btn_add_templates).performClick();
        RecyclerView templates = current(main).getView().findViewById(R.id.fee_template_list);
        // Waits for both seeded templates to load; tapping the first fills the form and returns to
        // it.
        idleUntil(() -> templates.getAdapter().getItemCount() == 2);
        tapRow(templates, 0);
        return current(main);
    }

    @Test
    public void invoiceNeedsAChild() {
        MainActivity main = openInvoices();
        main.findViewById(R.id.fab).performClick();
        AddNewInvoiceFrag add = current(main);
        // With no child picked, saving only toasts, and no bill reaches the store.
        add.getView().findViewById(R.id.save_btn).performClick();
        assertEquals("Select atleast one child", ShadowToast.getTextOfLatestToast());
        assertEquals(4, store().list("bills").size());
    }

    // ---- review an invoice ----

    @Test
    public void approveParentPayment() {
        MainActivity main = openInvoices();
        // An invoice awaiting approval opens straight into ViewInvoiceFragment, with no menu in
        // between.
        tapRow(rows(main), row(main, PENDING_BILL));
        ViewInvoiceFragment view = current(main);
        assertEquals("Approve Payment", main.center_title1.getText().toString());
        // The payer shows as name and relation in parentheses.
        assertEquals("Anita Nair (Mother)", text(view.getView(), R.id.tx_paid_by_val));
        // btn2 approves; once the bill is Paid, the app returns to the invoice list.
        view.getView().findViewById(R.id.btn2).performClick();
        idleUntil(() -> "Paid".equals(Store.str(bill(PENDING_BILL), "paymentStatus")));
        idleUntil(() -> current(main) instanceof BillingAndPaymentFragment);
    }

    @Test
    public void invoicesShowTheEmptyStateOnceTheLastProgramIsGone() {
        MainActivity main = openInvoices();
        // meanwhile the school's programs are removed
        for (JsonObject p : store().list("programs")) store().delete("programs", Store.str(p, "_id"));
        tapRow(rows(main), row(main, PENDING_BILL));
        ViewInvoiceFragment view = current(main);
        view.getView().findViewById(R.id.btn2).performClick();
        idleUntil(() -> "Paid".equals(Store.str(bill(PENDING_BILL), "paymentStatus")));
        // the reloaded list offers no tab of a removed program
        idleUntil(() -> current(main) instanceof BillingAndPaymentFragment
                && current(main).getView().findViewById(R.id.main_lay).getVisibility() == View.GONE);
        // With no program left, the tabs' layout is hidden and the empty-state text shows instead.
        assertEquals(main.getString(R.string.schoolNoPrg), text(current(main).getView(), R.id.text_1));
    }

    @Test
    public void rejectNeedsAReason() {
        MainActivity main = openInvoices();
        tapRow(rows(main), row(main, PENDING_BILL));
        ViewInvoiceFragment view = current(main);
        // btn1 rejects. Its reason dialog keeps add disabled until a reason is typed.
        view.getView().findViewById(R.id.btn1).performClick();
        Dialog reason = latestDialog();
        assertFalse(reason.findViewById(R.id.add).isEnabled());
        ((EditText) reason.findViewById(R.id.message_txt)).setText("Amount not received");
        reason.findViewById(R.id.add).performClick();
        idleUntil(() -> "Rejected".equals(Store.str(bill(PENDING_BILL), "paymentStatus")));
        // The rejection is recorded as the first payment-tracker entry, carrying the reason, and
        // the paid amount goes back to "0".
        JsonObject last = bill(PENDING_BILL).getAsJsonArray("paymentsTracker").get(0).getAsJsonObject();
        assertEquals("Amount not received", Store.str(last, "Reason"));
        assertEquals("0", Store.str(bill(PENDING_BILL), "Paid_Amount"));
    }

    @Test
    public void paidInvoiceReceiptOpensInTheBrowser() {
        MainActivity main = openInvoices();
        tapRow(rows(main), row(main, PAID_BILL));
        latestDialog().findViewById(R.id.view_item).performClick();
        assertTrue(current(main) instanceof ViewInvoiceFragment);
        assertEquals("Term 1 Fee Receipt", main.center_title1.getText().toString());
        // The receipt's download is the toolbar item's action view; update in the dialog it opens
        // starts an ACTION_VIEW intent for the PDF.
        main.toolbar.getMenu().findItem(R.id.download_menu).getActionView().performClick();
        latestDialog().findViewById(R.id.update).performClick();
        Intent receipt = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        // The receipt address carries the school id with a "P_" prefix and the bill id as objid.
        assertTrue(receipt.getDataString().contains("pdf?schoolid=P_" + SCHOOL + "&objid=" + PAID_BILL));
    }

    // ---- mark as paid ----

    @Test
    public void markAsPaid() {
        MainActivity main = openInvoices();
        View v = markAsPaidForm(main);
        // the late-fee check (Easebuzz invoice) asks the time first
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // pick retries until the list has loaded the option, then checks that the field shows it.
        pick(main, v, R.id.et_mode_of_payment, "Cash");
        pick(main, v, R.id.et_paid_by_val, "Rohan Sharma(Father)");
        pick(main, v, R.id.et_collected_by_val, "Asha Rao");
        // The amount is pre-filled with the 5000 still due.
        assertEquals("5000", text(v, R.id.et_amt_paying_val));
        v.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> "Paid".equals(Store.str(bill(DUE_BILL), "paymentStatus")));
        JsonObject b = bill(DUE_BILL);
        assertEquals("5000", Store.str(b, "Paid_Amount"));
        // The payer option reads name(relation), but only the name is stored.
        assertEquals("Rohan Sharma", Store.str(b, "Paid_By_Name"));
        assertEquals("Asha Rao", Store.str(b, "collectedBy"));
        // One payment means one tracker entry.
        assertEquals(1, b.getAsJsonArray("paymentsTracker").size());
    }

    @Test
    public void markAsPaidByAParentWithNoRelation() {
        // Aarav's father was added without a relation
        store().find("children", AARAV).getAsJsonArray("parents").get(0).getAsJsonObject().addProperty("relation", "");
        MainActivity main = openInvoices();
        View v = markAsPaidForm(main);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pick(main, v, R.id.et_mode_of_payment, "Cash");
        pick(main, v, R.id.et_paid_by_val, "Rohan Sharma()");
        pick(main, v, R.id.et_collected_by_val, "Asha Rao");
        v.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> "Paid".equals(Store.str(bill(DUE_BILL), "paymentStatus")));
        assertEquals("Rohan Sharma", Store.str(bill(DUE_BILL), "Paid_By_Name"));
    }

    @Test
    public void latePenaltyOffersToEditTheInvoice() {
        // An increment penalty of 50 and a due date 30 days back; the expected 1500 matches 30
        // days at 50 each.
        JsonObject penalty = new JsonObject();
        penalty.addProperty("feePenalty_Type", "increment");
        penalty.addProperty("feePenalty_Amount", "50");
        store().update("schools", SCHOOL, penalty);
        JsonObject late = new JsonObject();
        late.addProperty("dueDate", String.valueOf(System.currentTimeMillis() - 30L * 24 * 3600 * 1000));
        store().update("bills", DUE_BILL, late);
        MainActivity main = openInvoices();
        tapRow(rows(main), row(main, DUE_BILL));
        latestDialog().findViewById(R.id.markaspaid).performClick();
        // the invoice is past its due date and its gateway is Easebuzz
        idleUntil(() -> latestDialog().findViewById(R.id.txview) != null
                && ((TextView) latestDialog().findViewById(R.id.txview)).getText().toString().startsWith("Late fee penalty of INR 1500"));
        // Taking this dialog's buttonexit leads to the invoice's edit screen, not to the payment
        // form.
        latestDialog().findViewById(R.id.buttonexit).performClick();
        idleUntil(() -> current(main) instanceof EditNewInvoiceFrag);
    }

    @Test
    public void cannotPayMoreThanIsDue() {
        MainActivity main = openInvoices();
        View v = markAsPaidForm(main);
        ((EditText) v.findViewById(R.id.et_amt_paying_val)).setText("6000");
        v.findViewById(R.id.btn_save).performClick();
        assertEquals("Amount paying must be less than or equal to 5000", ShadowToast.getTextOfLatestToast());
        assertEquals("Due", Store.str(bill(DUE_BILL), "paymentStatus"));
    }

    // ---- refund ----

    @Test
    public void refundAtMostWhatWasPaid() {
        MainActivity main = openInvoices();
        tapRow(rows(main), row(main, PAID_BILL));
        latestDialog().findViewById(R.id.refund).performClick();
        MakeRefundFragment refund = current(main);
        View v = refund.getView();
        pick(main, v, R.id.et_mode_of_payment, "Cash");
        pick(main, v, R.id.et_collected_by_val, "Anita Nair(Mother)");
        ((EditText) v.findViewById(R.id.et_reason)).setText("Left the school");
        ((EditText) v.findViewById(R.id.et_amt_refunding_val)).setText("6000");
        v.findViewById(R.id.btn_save).performClick();
        assertEquals("Amount refunding must be less than or equal to 5000", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.et_amt_refunding_val)).setText("2000");
        v.findViewById(R.id.btn_save).performClick();
        idleUntil(() -> "Refunded".equals(Store.str(bill(PAID_BILL), "paymentStatus")));
        // The refund is the second tracker entry; the first is the earlier payment.
        JsonArray tracker = bill(PAID_BILL).getAsJsonArray("paymentsTracker");
        assertEquals("2000", Store.str(tracker.get(1).getAsJsonObject(), "Paid_Amount"));
        assertEquals("Left the school", Store.str(tracker.get(1).getAsJsonObject(), "Reason"));
    }

    // ---- one child's invoices and discounts ----

    @Test
    public void childInvoicesAndFeeDiscount() {
        // grant must run before signIn.
        grant("BillingReceipts");
        MainActivity main = signIn();
        // Opens the child's invoices from the children screen's options.
        childOption(main, "Invoices");
        SpecificChildBillsFragment bills = current(main);
        RecyclerView rows = bills.getView().findViewById(R.id.invoices_view);
        View pager = bills.getView().findViewById(R.id.view_pager);
        // Waits for the child's two invoices and the Playgroup program card in the pager.
        idleUntil(() -> rows.getAdapter().getItemCount() == 2 && find(pager, "Playgroup") != null);
        assertEquals("Aarav's Invoices", main.center_title1.getText().toString());

        // the program's fee card: a 10% discount on 10000
        ancestor(find(pager, "Playgroup"), R.id.card).performClick();
        Dialog discount = latestDialog();
        ((EditText) discount.findViewById(R.id.prg_fee_et)).setText("10000");
        ((EditText) discount.findViewById(R.id.discount_et)).setText("10");
        // The discounted fee is worked out as the fields change: 10000 less 10% is 9000, shown
        // before saving.
        assertEquals("9000", ((TextView) discount.findViewById(R.id.discounted_fee_tx)).getText().toString());
        discount.findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "Fee details updated".equals(ShadowToast.getTextOfLatestToast()));
        // The saved fee entry keeps the typed fee, the net fee and the program's id.
        JsonObject fee = store().find("children", AARAV).getAsJsonArray("Fee").get(0).getAsJsonObject();
        assertEquals("10000", Store.str(fee, "actualFee"));
        assertEquals("9000", Store.str(fee, "netFee"));
        assertEquals(PLAYGROUP, Store.str(fee, "programid"));
    }

    /** A full (100 %) discount keeps the program's fee entry, with a net fee of 0. */
    @Test
    public void fullDiscountKeepsTheProgramsFee() {
        grant("BillingReceipts");
        MainActivity main = signIn();
        childOption(main, "Invoices");
        View pager = ((SpecificChildBillsFragment) current(main)).getView().findViewById(R.id.view_pager);
        idleUntil(() -> find(pager, "Playgroup") != null);

        ancestor(find(pager, "Playgroup"), R.id.card).performClick();
        Dialog discount = latestDialog();
        ((EditText) discount.findViewById(R.id.prg_fee_et)).setText("10000");
        ((EditText) discount.findViewById(R.id.discount_et)).setText("100");
        discount.findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "Fee details updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray fees = store().find("children", AARAV).getAsJsonArray("Fee");
        // A 100% discount still leaves exactly one fee entry, with a net fee of "0".
        assertEquals(1, fees.size());
        assertEquals("10000", Store.str(fees.get(0).getAsJsonObject(), "actualFee"));
        assertEquals("0", Store.str(fees.get(0).getAsJsonObject(), "netFee"));
    }

    /** A fee typed on one program and cancelled is not saved with another program's discount. */
    @Test
    public void cancelledFeeIsNotSavedWithAnotherProgram() {
        // Adds a second active program to the child, giving the pager a second page.
        JsonObject nursery = new JsonObject();
        nursery.addProperty("programname", "Nursery");
        nursery.addProperty("status", "active");
        store().find("children", AARAV).getAsJsonArray("programs").add(nursery);
        grant("BillingReceipts");
        MainActivity main = signIn();
        childOption(main, "Invoices");
        SpecificChildBillsFragment bills = current(main);
        ViewPager2 pager = bills.getView().findViewById(R.id.view_pager);
        idleUntil(() -> find(pager, "Playgroup") != null);

        // Nursery: a fee typed, then cancelled
        pager.setCurrentItem(1, false);
        idleUntil(() -> find(pager, "Nursery") != null);
        ancestor(find(pager, "Nursery"), R.id.card).performClick();
        Dialog nurseryFee = latestDialog();
        ((EditText) nurseryFee.findViewById(R.id.prg_fee_et)).setText("20000");
        // buttonexit cancels the Nursery dialog without saving.
        nurseryFee.findViewById(R.id.buttonexit).performClick();

        // Playgroup: a 10% discount on 10000, saved
        pager.setCurrentItem(0, false);
        idleUntil(() -> find(pager, "Playgroup") != null);
        ancestor(find(pager, "Playgroup"), R.id.card).performClick();
        Dialog discount = latestDialog();
        ((EditText) discount.findViewById(R.id.prg_fee_et)).setText("10000");
        ((EditText) discount.findViewById(R.id.discount_et)).setText("10");
        discount.findViewById(R.id.buttonok).performClick();
        idleUntil(() -> "Fee details updated".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray fees = store().find("children", AARAV).getAsJsonArray("Fee");
        // Only the Playgroup entry is saved; the cancelled Nursery fee is absent.
        assertEquals(1, fees.size());
        assertEquals("Playgroup", Store.str(fees.get(0).getAsJsonObject(), "programname"));
    }

    @Test
    public void childInvoicesNeedTheFeature() {
        // Without grant, the school's package lacks the feature, and the app stays on the children
        // screen.
        MainActivity main = signIn();
        childOption(main, "Invoices");
        // the free package has no invoices: the app's "denied" popup
        assertEquals(main.getString(R.string.permission_denied_title), text(latestDialog().findViewById(android.R.id.content), R.id.header));
        assertTrue(current(main) instanceof ChildrenProfilesParentFragment);
    }

    // ---- fee templates ----

    @Test
    public void editFeeTemplate() {
        MainActivity main = signIn();
        open(main, new FeeTemplate());
        RecyclerView names = main.findViewById(R.id.fee_template_list);
        // Two templates are seeded; the second one, "Transport", is opened and edited.
        idleUntil(() -> names.getAdapter().getItemCount() == 2);
        tapRow(names, 1);
        ViewFeeTemplateFrag view = current(main);
        idleUntil(() -> "Transport".equals(text(view.getView(), R.id.tx_template_name_val)));
        view.getView().findViewById(R.id.edit_fab).performClick();
        AddNewFeeTemplateFrag edit = current(main);
        RecyclerView lines = edit.getView().findViewById(R.id.templates_view);
        // Rows of a RecyclerView exist only after a layout pass, so findViewByPosition needs this
        // first.
        layout(lines);
        ((EditText) lines.getLayoutManager().findViewByPosition(0).findViewById(R.id.et_fee_amount_val)).setText("1800");
        edit.getView().findViewById(R.id.save_btn).performClick();
        // The store record of the template being edited; its first line's total must become 1800.
        JsonObject transport = store().find("feeTemplates", "5f1a2b3c4d5e6f7a8b9c2202");
        idleUntil(() -> "1800".equals(Store.str(transport.getAsJsonArray("templates").get(0).getAsJsonObject(), "totalAmount")));
        // back on the template list, reloaded
        idleUntil(() -> current(main) instanceof FeeTemplate);
    }

    @Test
    public void newFeeTemplateWithAFeeType() {
        // Inserts a FeeTypes tag record for the school with one name, so the fee-type picker has
        // exactly one row.
        JsonObject feeTypes = new JsonObject();
        feeTypes.addProperty("schoolid", SCHOOL);
        feeTypes.addProperty("tagName", "FeeTypes");
        JsonArray names = new JsonArray();
        names.add("Uniform Fee");
        feeTypes.add("tags", names);
        store().insert("tags", feeTypes);
        MainActivity main = signIn();
        open(main, new FeeTemplate());
        // This button opens an empty new-template form.
        main.findViewById(R.id.floatinglabels).performClick();
        AddNewFeeTemplateFrag add = current(main);
        ((EditText) add.getView().findViewById(R.id.et_template_name_val)).setText("Uniform");
        RecyclerView lines = add.getView().findViewById(R.id.templates_view);
        layout(lines);
        // The fee-type field opens a picker list; done returns to the form.
        lines.getLayoutManager().findViewByPosition(0).findViewById(R.id.et_fee_type_val).performClick();
        RecyclerView types = current(main).getView().findViewById(R.id.meal_view);
        idleUntil(() -> types.getAdapter().getItemCount() == 1);
        tapRow(types, 0);
        current(main).getView().findViewById(R.id.done).performClick();
        // The form and its line list are read and laid out again after returning, since the
        // earlier row views may no longer be on show.
        add = current(main);
        RecyclerView filled = add.getView().findViewById(R.id.templates_view);
        layout(filled);
        View line = filled.getLayoutManager().findViewByPosition(0);
        assertEquals("Uniform Fee", text(line, R.id.et_fee_type_val));
        ((EditText) line.findViewById(R.id.et_fee_amount_val)).setText("800");
        // The due date is set through the date picker, taking the date it offers.
        line.findViewById(R.id.et_due_date_val).performClick();
        today();
        add.getView().findViewById(R.id.save_btn).performClick();
        // Two seeded templates plus the new one make three.
        idleUntil(() -> store().list("feeTemplates").size() == 3);
        JsonObject template = store().list("feeTemplates").get(2);
        assertEquals("Uniform", Store.str(template, "templateName"));
        assertEquals("Uniform Fee", Store.str(template.getAsJsonArray("templates").get(0).getAsJsonObject(), "feeType"));
        idleUntil(() -> current(main) instanceof FeeTemplate && main.findViewById(R.id.fee_template_list) != null
                && ((RecyclerView) main.findViewById(R.id.fee_template_list)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void templateNeedsAName() {
        MainActivity main = signIn();
        open(main, new FeeTemplate());
        main.findViewById(R.id.floatinglabels).performClick();
        AddNewFeeTemplateFrag add = current(main);
        // Saving without a name only toasts; the store keeps its two templates.
        add.getView().findViewById(R.id.save_btn).performClick();
        assertEquals("Enter Template Name", ShadowToast.getTextOfLatestToast());
        assertEquals(2, store().list("feeTemplates").size());
    }

    // ---- expenses ----

    @Test
    public void addExpenseWithANewCategory() {
        // The expenses screen needs ExpenseManagement; two expenses are seeded.
        grant("ExpenseManagement");
        MainActivity main = signIn();
        open(main, new ExpensesSummaryFragment());
        RecyclerView list = main.findViewById(R.id.expenses_view);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        main.findViewById(R.id.fab).performClick();
        EditExpenseFragment add = current(main);
        ((EditText) add.getView().findViewById(R.id.et_header_name)).setText("Printer ink");

        // a new category, added from the category list
        add.getView().findViewById(R.id.et_category).performClick();
        RecyclerView tags = current(main).getView().findViewById(R.id.accounts_view);
        idleUntil(() -> tags.getAdapter().getItemCount() == 2);
        // The fab on the category list opens a new-category form. After saving, the list reloads
        // with three categories, the new one at index 2.
        current(main).getView().findViewById(R.id.fab).performClick();
        AddNewExpenseTagFragment newTag = current(main);
        ((EditText) newTag.getView().findViewById(R.id.et_name)).setText("Printing");
        newTag.getView().findViewById(R.id.save_btn).performClick();
        idleUntil(() -> !(current(main) instanceof AddNewExpenseTagFragment));
        RecyclerView categories = current(main).getView().findViewById(R.id.accounts_view);
        idleUntil(() -> categories.getAdapter().getItemCount() == 3);
        tapRow(categories, 2);
        add = current(main);
        assertEquals("Printing", text(add.getView(), R.id.et_category));
        // pickTag takes the first payee and the first account.
        pickTag(main, R.id.et_payee);
        pickTag(main, R.id.et_account);
        View v = current(main).getView();
        v.findViewById(R.id.et_pay_method).performClick();
        // The first payment method offered is the one stored as "Cash".
        tapRow(latestDialog().findViewById(R.id.fee_tag), 0);
        v.findViewById(R.id.et_date).performClick();
        today();
        RecyclerView splits = v.findViewById(R.id.bill_splits_view);
        layout(splits);
        View split = splits.getLayoutManager().findViewByPosition(0);
        ((EditText) split.findViewById(R.id.et_description)).setText("Cartridges");
        ((EditText) split.findViewById(R.id.et_amount)).setText("1000");
        ((EditText) split.findViewById(R.id.et_tax)).setText("180");
        // 1000 plus 180 tax gives 1180, shown with two decimals.
        assertEquals("1180.00", text(v, R.id.tv_total));
        v.findViewById(R.id.save_btn).performClick();
        idleUntil(() -> store().list("expenseBills").size() == 2);
        JsonObject expense = store().list("expenseBills").get(1);
        assertEquals("Printing", Store.str(expense, "categoryName"));
        assertEquals("City Stationers", Store.str(expense, "payeeName"));
        assertEquals("Cash", Store.str(expense, "paymentMethod"));
        // The total is stored as the same two-decimal text.
        assertEquals("1180.00", Store.str(expense, "totalAmount"));
        idleUntil(() -> current(main) instanceof ExpensesSummaryFragment);
    }

    @Test
    public void viewAndEditExpense() {
        MainActivity main = signIn();
        open(main, new ExpensesSummaryFragment());
        View root = main.findViewById(android.R.id.content);
        idleUntil(() -> find(root, "Art supplies") != null);
        // Clicks the list row that holds the expense's text.
        ancestor(find(root, "Art supplies"), main.findViewById(R.id.expenses_view)).performClick();
        ViewExpenseFragment view = current(main);
        // The view screen shows the seeded total as "2360", without decimals.
        idleUntil(() -> "2360".equals(text(view.getView(), R.id.tv_total)));
        assertEquals("City Stationers", text(view.getView(), R.id.et_payee));
        view.getView().findViewById(R.id.fab_edit).performClick();
        EditExpenseFragment edit = current(main);
        ((EditText) edit.getView().findViewById(R.id.et_header_name)).setText("Art and craft supplies");
        edit.getView().findViewById(R.id.save_btn).performClick();
        idleUntil(() -> "Art and craft supplies".equals(Store.str(store().list("expenseBills").get(0), "expenseHeader")));
        idleUntil(() -> current(main) instanceof ExpensesSummaryFragment && find(root, "Art and craft supplies") != null);
    }

    @Test
    public void expenseSplitAmountTypedFromItsDecimalPoint() {
        MainActivity main = signIn();
        open(main, new EditExpenseFragment());
        View v = current(main).getView();
        RecyclerView splits = v.findViewById(R.id.bill_splits_view);
        layout(splits);
        EditText amount = splits.getLayoutManager().findViewByPosition(0).findViewById(R.id.et_amount);
        // A lone "." is accepted while typing, and ".5" then counts as 0.5, shown as "0.50".
        amount.setText(".");
        amount.setText(".5");
        assertEquals("0.50", text(v, R.id.tv_total));
    }

    @Test
    public void expenseNeedsAHeader() {
        MainActivity main = signIn();
        open(main, new EditExpenseFragment());
        // An expense without a header is refused with a toast.
        main.findViewById(R.id.save_btn).performClick();
        assertEquals("Enter Expense Header", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Types the amount of an invoice form's first fee line and returns that line's splits, laid out. */
    private static RecyclerView firstFeeLineSplits(View form, String amount) {
        // Each fee line carries its own split list, which needs its own layout pass before its
        // rows can be read.
        RecyclerView lines = form.findViewById(R.id.templates_view);
        layout(lines);
        View line = lines.getLayoutManager().findViewByPosition(0);
        ((EditText) line.findViewById(R.id.et_fee_amount_val)).setText(amount);
        RecyclerView splits = line.findViewById(R.id.fee_break_ups_view);
        layout(splits);
        return splits;
    }

    /** Signs in and opens the invoices, on the Playgroup tab once its four invoices show. */
    private MainActivity openInvoices() {
        MainActivity main = signIn();
        open(main, new BillingAndPaymentFragment());
        View root = main.findViewById(android.R.id.content);
        // The Playgroup tab appears only after the programs load; tapping it shows its list, and
        // the wait lasts until all four invoices are rows.
        idleUntil(() -> find(root, "Playgroup") != null);
        find(root, "Playgroup").performClick();
        idleUntil(() -> rows(main) != null && rows(main).getAdapter().getItemCount() == 4);
        return main;
    }

    /** From the invoices, the due invoice's Mark as paid: the form's view. */
    private static View markAsPaidForm(MainActivity main) {
        tapRow(rows(main), row(main, DUE_BILL));
        latestDialog().findViewById(R.id.markaspaid).performClick();
        MarkAsPaidNewFrag paid = current(main);
        return paid.getView();
    }

    /** Gives the school the features (in its package) and the admin the permissions, before signing in. */
    private void grant(String... features) {
        // The same feature list goes into the school's schoolPermissions, and a deep copy into the
        // admin's first school's permissions, so the two store records do not share one JsonArray.
        JsonArray list = new JsonArray();
        for (String f : features) list.add(f);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", list);
        store().update("schools", SCHOOL, school);
        JsonObject admin = store().staffByMobile(ADMIN_CC, ADMIN_MOBILE);
        admin.getAsJsonArray("schools").get(0).getAsJsonObject().add("permissions", list.deepCopy());
    }

    /** Opens Aarav's options on the children's Playgroup tab and picks one. */
    private static void childOption(MainActivity main, String option) {
        // A new children screen each time; the child is the first row of the Playgroup grid.
        ChildrenProfilesParentFragment children = new ChildrenProfilesParentFragment();
        open(main, children);
        idleUntil(() -> find(children.getView(), "Playgroup") != null);
        find(children.getView(), "Playgroup").performClick();
        idleUntil(() -> tab(children, "Playgroup") != null && find(tab(children, "Playgroup").getView(), "Aarav") != null);
        tapRow(tab(children, "Playgroup").getView().findViewById(R.id.grid), 0);
        RecyclerView options = latestDialog().findViewById(R.id.dialoglist);
        layout(options);
        // Finds the option by its exact text and taps the row that holds it.
        tapRow(options, options.getChildAdapterPosition(ancestor(find(options, option), options)));
    }

    /** Opens the tag list of the expense field and picks its first tag. */
    private static void pickTag(MainActivity main, int field) {
        // Opens the field's tag list, waits until it has at least one row, then picks the first.
        current(main).getView().findViewById(field).performClick();
        RecyclerView tags = current(main).getView().findViewById(R.id.accounts_view);
        idleUntil(() -> tags.getAdapter().getItemCount() > 0);
        tapRow(tags, 0);
    }

    /** Takes the date the open date picker offers (today). */
    private static void today() {
        ((DatePickerDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the date the picker sets reaches the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row of the invoice. */
    private static int row(MainActivity main, String billId) {
        // Searches the adapter's list of invoices for the id; an id not in the list fails the
        // test.
        java.util.List<BillingAndPayment> list = ((InvoicesSummaryAdapter) rows(main).getAdapter()).getListUsing();
        for (int i = 0; i < list.size(); i++) if (list.get(i).get_id().equals(billId)) return i;
        throw new AssertionError("no row for " + billId);
    }

    private JsonObject bill(String id) {
        return store().find("bills", id);
    }

    /** The page of a tabbed screen whose tab has this title. */
    private static Fragment tab(Fragment tabs, String title) {
        // A page matches when its TAB_TITLE argument equals the title and it already has a view;
        // otherwise null, so callers keep waiting.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && title.equals(f.getArguments().getString("TAB_TITLE")) && f.getView() != null) return f;
        }
        return null;
    }

    /** Taps the field and picks the option from the list it opens (once the list holds it). */
    private static void pick(MainActivity main, View root, int field, String option) {
        // Each attempt opens the field's list. If the option has not loaded yet, the dialog is
        // closed before returning false, so retries do not stack dialogs.
        idleUntil(() -> {
            root.findViewById(field).performClick();
            Dialog dialog = latestDialog();
            RecyclerView list = dialog.findViewById(R.id.dialoglist);
            layout(list);
            TextView item = find(list, option);
            if (item == null) {
                dialog.dismiss();
                return false;
            }
            tapRow(list, list.getChildAdapterPosition(ancestor(item, list)));
            return true;
        });
        // Checks that the field shows the chosen option after the tap.
        assertEquals(option, text(root, field));
    }

    /** The nearest view holding v that has this id. */
    private static View ancestor(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        // Walks up the parent chain from v until it reaches a view with this id.
        return v;
    }

    /** The child of parent that holds v. */
    private static View ancestor(View v, View parent) {
        while (v.getParent() != parent) v = (View) v.getParent();
        return v;
    }

    /** The invoice list tab on show. */
    private static View page(MainActivity main) {
        // Idles first so the pager's current page is set. The page view can be null before it is
        // created, which makes rows return null.
        shadowOf(Looper.getMainLooper()).idle();
        BillingAndPaymentFragment billing = current(main);
        Fragment page = ((MypagerAdapter) billing.viewPager.getAdapter()).getItem(billing.viewPager.getCurrentItem());
        return page.getView();
    }

    private static RecyclerView rows(MainActivity main) {
        View page = page(main);
        return page == null ? null : page.findViewById(R.id.invoices_view);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so a different fragment on show fails with a ClassCastException
        // where the caller assigns the result.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** The first TextView under root showing exactly this text, or null. */
    private static TextView find(View root, String text) {
        // Searches depth first, matching the whole text exactly, and returns the first match.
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
        // Exactly 1080 wide and at most 4000 tall; rows that fall beyond that height are not laid
        // out, and findViewByPosition returns null for them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /** A finger tap on a list row (the app's lists take taps through RecyclerTouchListener). */
    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the centre of the row, with down and up 50 ms apart, so it reads as a quick tap
        // rather than a long press.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the click handlers the tap queued have run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
