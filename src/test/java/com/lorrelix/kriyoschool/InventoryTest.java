/*
 * Drives the inventory screens of MainActivity under Robolectric against the backendstub Store:
 * each test seeds records through the builders below, signs in with the inventory feature granted,
 * opens a fragment and works it through view ids the way a user would. Taps move the app from
 * screen to screen, and screen() waits for the fragment in main_container to become the expected
 * type before the test reads it, so navigation steps are followed by a screen() call. Results are
 * checked twice: in the toasts and texts on screen, and in the store's records read back with
 * Store.str. A few tests bypass the request and hand a reply straight to a fragment's
 * notifySuccess to see how an odd reply is handled.
 */
package com.lorrelix.kriyoschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ActivitiesSelChildParentFrag;
import com.lorrelix.kriyoschool.fragments.AddBundleFrag;
import com.lorrelix.kriyoschool.fragments.AddNewOrder;
import com.lorrelix.kriyoschool.fragments.AddVendorFragment;
import com.lorrelix.kriyoschool.fragments.AlertsFragment;
import com.lorrelix.kriyoschool.fragments.BundlesSummaryFrag;
import com.lorrelix.kriyoschool.fragments.ConfirmOrderFragment;
import com.lorrelix.kriyoschool.fragments.CurrentBundlesAndItemsFragment;
import com.lorrelix.kriyoschool.fragments.CurrentStockFragment;
import com.lorrelix.kriyoschool.fragments.EditVendorFragment;
import com.lorrelix.kriyoschool.fragments.HomePageNewFragment;
import com.lorrelix.kriyoschool.fragments.InventoryCategoriesFragment;
import com.lorrelix.kriyoschool.fragments.IssueToParentsFragment;
import com.lorrelix.kriyoschool.fragments.OrderDetailsFrag;
import com.lorrelix.kriyoschool.fragments.OrderMarkasPaidFragment;
import com.lorrelix.kriyoschool.fragments.OrdersSummary;
import com.lorrelix.kriyoschool.fragments.SelectItemsForBundleFrag;
import com.lorrelix.kriyoschool.fragments.StockItemsFragment;
import com.lorrelix.kriyoschool.fragments.TagSettingFragment;
import com.lorrelix.kriyoschool.fragments.UpdateStockQuanFrag;
import com.lorrelix.kriyoschool.fragments.VendorsSummaryFragment;
import com.lorrelix.kriyoschool.fragments.ViewVendorFragment;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import backendstub.Store;

/** Purchase orders, stock items and categories, bundles, vendors, stock and alerts, issuing. */
public class InventoryTest extends AppTestBase {
    /**
     * School id used as the schoolid, typeId and upload path of every seeded record, so the
     * signed-in admin's school and the test data line up.
     */
    private static final String SCHOOL = "5f1a2b3c4d5e6f7a8b9c0d01";
    /**
     * Permission string granted to both the school and the admin by signInWithInventory;
     * hubIsGatedByInventoryPermission relies on the plain signIn lacking it.
     */
    private static final String PER = "inventory_management_per";

    // ---- helpers ----

    /** The test's own grant: the school's package and the admin get the inventory feature. */
    private MainActivity signInWithInventory() {
        // The store writes come first and signIn runs last, so the session that signIn builds
        // starts from records that already carry the grant.
        JsonArray per = new JsonArray();
        per.add(PER);
        JsonObject school = new JsonObject();
        school.add("schoolPermissions", per);
        store().update("schools", SCHOOL, school);
        JsonObject admin = store().staffByMobile(ADMIN_CC, ADMIN_MOBILE);
        // Only the admin's first school entry gets the permission; deepCopy gives it its own
        // array, because adding the same Gson JsonArray to two parents would leave both records
        // sharing one mutable instance.
        admin.getAsJsonArray("schools").get(0).getAsJsonObject().add("permissions", per.deepCopy());
        return signIn();
    }

    /**
     * Inserts a school category and returns the stored object, whose generated _id and Name the
     * item builder copies.
     */
    private JsonObject category(String name) {
        JsonObject c = new JsonObject();
        c.addProperty("Name", name);
        c.addProperty("Type", "School");
        c.addProperty("schoolid", SCHOOL);
        return store().insert("inventoryCategories", c);
    }

    /**
     * Seeds a stock item under the given category with Presquantity equal to quantity and all
     * three alert flags off, so alert tests start from "0" and can see the switch turn them to
     * "1".
     */
    private JsonObject item(JsonObject category, String name, String quantity, String cost, String price) {
        JsonObject i = new JsonObject();
        i.addProperty("item", name);
        // Both the category name and its _id are copied, since an item row carries its category by
        // name as well as by id.
        i.addProperty("category", Store.str(category, "Name"));
        i.addProperty("categoryID", Store.str(category, "_id"));
        i.addProperty("cost", cost);
        i.addProperty("price", price);
        i.addProperty("quantity", quantity);
        i.addProperty("Presquantity", quantity);
        i.addProperty("alert", "0");
        i.addProperty("alertQuantity", "0");
        i.addProperty("NotifyTeam", "0");
        i.addProperty("Type", "School");
        i.addProperty("schoolid", SCHOOL);
        return store().insert("inventoryItems", i);
    }

    /**
     * Seeds a vendor with fixed contact fields; only the company name varies, and the tests read
     * it back on the vendor rows and the order screen.
     */
    private JsonObject vendor(String company) {
        JsonObject v = new JsonObject();
        v.addProperty("companyName", company);
        v.addProperty("name", "Meena");
        v.addProperty("companyPhone", "9812345678");
        v.addProperty("companyCountryCode", "+91");
        v.addProperty("city", "Mysuru");
        v.addProperty("type", "School");
        v.addProperty("typeId", SCHOOL);
        return store().insert("vendors", v);
    }

    /**
     * Builds a one-line bundle from an existing item, copying its category, categoryID, cost and
     * price so the line prices the same way the item does; quantity is how many of that item one
     * bundle holds.
     */
    private JsonObject bundle(String name, JsonObject item, String quantity) {
        JsonObject line = new JsonObject();
        for (String f : new String[] {"category", "categoryID", "cost", "price"}) line.addProperty(f, Store.str(item, f));
        line.addProperty("itemid", Store.str(item, "_id"));
        line.addProperty("itemName", Store.str(item, "item"));
        line.addProperty("quantity", quantity);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject b = new JsonObject();
        b.addProperty("Name", name);
        b.addProperty("Type", "School");
        b.addProperty("schoolid", SCHOOL);
        b.add("items", lines);
        return store().insert("inventoryBundles", b);
    }

    /**
     * The fragment now shown in main_container, or null if none; the navigation checks compare
     * against this.
     */
    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Hands idleUntil the wait for the container to hold an instance of the class, then casts;
     * calling it with a class the app never reaches stalls on that wait rather than failing on the
     * cast.
     */
    private static <T extends Fragment> T screen(MainActivity main, Class<T> type) {
        idleUntil(() -> type.isInstance(current(main)));
        return type.cast(current(main));
    }

    /**
     * Runs the main looper's queued tasks, which a paused Robolectric looper would otherwise leave
     * pending after a click or a reply.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text and does not idle; the tests that type follow it with a click, which
     * idles.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Clicks then idles, so work the click posts to the main looper has run before the next line
     * reads the view.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Waits on an exact match with the latest toast, so the text must equal the app's message
     * character for character, double spaces included.
     */
    private static void toast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits until the adapter is attached and holds exactly the given number of rows; a different
     * count keeps waiting, so callers pass the precise count they expect.
     */
    private static RecyclerView list(Fragment f, int id, int rows) {
        RecyclerView rv = f.getView().findViewById(id);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    /**
     * Waits for the holder at that position to be bound, since a row is only reachable once the
     * RecyclerView has laid it out.
     */
    private static View row(RecyclerView rv, int position) {
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a row the way a finger does (the app's RecyclerTouchListener reads touches). */
    private static void tapRow(RecyclerView rv, int position) {
        // The centre is taken from the row's left and top, which are in the RecyclerView's
        // coordinates, so the events dispatched to the RecyclerView land inside that row.
        View r = row(rv, position);
        float x = r.getLeft() + r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down at time t and an up 50 ms later at the same point form a short press, which a
        // touch listener reading gestures sees as a tap rather than a scroll.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Picks an option of the open EnqSortOptionsDialog. */
    private static void pickOption(int position) {
        // Reads the latest shown dialog, so it must be called right after the tap that opens the
        // options dialog and before any other dialog appears.
        Dialog d = ShadowDialog.getLatestDialog();
        tapRow(d.findViewById(R.id.options_view), position);
    }

    // ---- purchase orders ----

    @Test
    public void newOrderWithVendorItemAndBundle() {
        // Seeds one loose item and a kit built from a second item, plus a single vendor so the
        // vendor list shows exactly one row.
        JsonObject books = category("Books");
        JsonObject atlas = item(books, "Atlas", "3", "100", "120");
        bundle("Term kit", item(books, "Workbook", "8", "30", "45"), "2");
        vendor("Bright Supplies");
        MainActivity main = signInWithInventory();
        open(main, new AddNewOrder());
        AddNewOrder order = screen(main, AddNewOrder.class);
        // Adding items before a vendor is chosen is refused with a toast, which is read right away
        // because click has already idled.
        click(order.getView(), R.id.btn_add_items);
        assertEquals("Select Vendor", ShadowToast.getTextOfLatestToast());

        click(order.getView(), R.id.btn_add_vendor);
        // Picks the only vendor; the app returns to AddNewOrder, so the order screen is fetched
        // again rather than reusing the old reference.
        tapRow(list(screen(main, VendorsSummaryFragment.class), R.id.vendors_view, 1), 0);
        order = screen(main, AddNewOrder.class);
        assertEquals("Bright Supplies", text(order.getView(), R.id.tx_company_name_val));

        click(order.getView(), R.id.btn_add_items);
        pickOption(1); // Stock Items
        StockItemsFragment items = screen(main, StockItemsFragment.class);
        // The stock list shows both seeded items; row 0 is taken as Atlas, the only one the order
        // should hold.
        row(list(items, R.id.display_tags_view, 2), 0).performClick(); // Atlas
        click(items.getView(), R.id.done_btn);
        order = screen(main, AddNewOrder.class);
        // The order line starts without the wanted count; 4 is typed into its quantity field
        // before the bundle is added.
        type(row(list(order, R.id.orders_view, 1), 0), R.id.et_bundle_quantity_val, "4");

        click(order.getView(), R.id.btn_add_items);
        pickOption(0); // Bundles
        BundlesSummaryFrag bundles = screen(main, BundlesSummaryFrag.class);
        tapRow(list(bundles, R.id.bundles_view, 1), 0);
        click(bundles.getView(), R.id.done_btn);
        order = screen(main, AddNewOrder.class);
        // Waiting for two order rows confirms the bundle was added beside the Atlas line before
        // the total is read.
        list(order, R.id.orders_view, 2);
        // The total equals 4 × 100 for the Atlas line plus 2 × 30 for the kit's two workbooks, the
        // cost fields rather than the prices, since 4 × 120 alone would already be 480.
        assertEquals("460 INR", text(order.getView(), R.id.tx_total_amount_val));

        click(order.getView(), R.id.save_btn);
        toast("Order created");
        JsonObject saved = store().list("orders").get(0);
        assertEquals("Created", Store.str(saved, "orderStatus"));
        // The stored amount is the same 460 written as a decimal string, while the screen shows it
        // as "460 INR".
        assertEquals("460.0", Store.str(saved, "amountToPay"));
        JsonObject first = saved.getAsJsonArray("items").get(0).getAsJsonObject();
        // The first saved line is the Atlas one, keyed by the seeded item's _id, with the quantity
        // typed on screen.
        assertEquals(Store.str(atlas, "_id"), Store.str(first, "itemid"));
        assertEquals("4", Store.str(first, "quantity"));

        // the new order opens from the orders list, with who made it
        open(main, new OrdersSummary());
        // Option 0 of the order's popup opens its details screen.
        orderAction(main, 0); // View
        View details = screen(main, OrderDetailsFrag.class).getView();
        // Waits for the created-by field to fill in, since the creator's name arrives after the
        // screen opens.
        idleUntil(() -> "Asha".equals(text(details, R.id.tx_created_by)));
    }

    /** Created -> Confirmed -> Paid -> Delivered from the orders list; delivery adds the ordered stock. */
    @Test
    public void orderIsConfirmedPaidAndDelivered() {
        // The order is seeded directly in Created state with one Atlas line of 4 and an empty
        // tracker, so each status change in the list adds to the tracker from zero.
        JsonObject atlas = item(category("Books"), "Atlas", "3", "100", "120");
        JsonObject v = vendor("Bright Supplies");
        JsonObject line = new JsonObject();
        for (String f : new String[] {"category", "categoryID", "cost", "price"}) line.addProperty(f, Store.str(atlas, f));
        line.addProperty("itemid", Store.str(atlas, "_id"));
        line.addProperty("itemName", "Atlas");
        line.addProperty("quantity", "4");
        line.addProperty("bundleID", "");
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject o = new JsonObject();
        // The order copies the vendor's company name, phone and city alongside the vendor's _id.
        for (String f : new String[] {"companyName", "companyPhone", "city"}) o.addProperty(f, Store.str(v, f));
        o.addProperty("vendorid", Store.str(v, "_id"));
        o.addProperty("vendorName", "Meena");
        o.addProperty("amountToPay", "400");
        o.addProperty("schoolid", SCHOOL);
        o.addProperty("Type", "School");
        o.addProperty("orderNumber", "1");
        o.addProperty("orderStatus", "Created");
        o.addProperty("status", "Active");
        // createdOn is stored as the current time in milliseconds, in string form.
        o.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
        o.add("items", lines);
        o.add("OrderTracker", new JsonArray());
        JsonObject order = store().insert("orders", o);
        MainActivity main = signInWithInventory();
        open(main, new OrdersSummary());

        // Which option is which depends on the order's status: for a Created order the confirm
        // action sits at position 2, and after each step the next action sits at position 1.
        orderAction(main, 2); // Confirm the Order
        View confirm = screen(main, ConfirmOrderFragment.class).getView();
        type(confirm, R.id.et_confirm_reference, "PO-1");
        type(confirm, R.id.et_confirm_by, "Meena");
        // Dates are typed in the "hh:mm a dd MMM yyyy" shape the form's date field shows.
        type(confirm, R.id.et_confirm_date, "10:00 AM 14 Dec 2026");
        click(confirm, R.id.save_btn);
        toast("Order confirmed");

        orderAction(main, 1); // Mark as Paid
        View paid = screen(main, OrderMarkasPaidFragment.class).getView();
        type(paid, R.id.et_payment_reference, "UTR-9");
        type(paid, R.id.et_payment_mode, "Bank");
        type(paid, R.id.et_payment_date, "11:00 AM 14 Dec 2026");
        type(paid, R.id.et_paid_by, "Admin");
        click(paid, R.id.save_btn);
        toast("Order paid");

        orderAction(main, 1); // Mark as Delivered
        // Delivery reuses ConfirmOrderFragment with the same reference, by and date fields as the
        // confirm step.
        View delivered = screen(main, ConfirmOrderFragment.class).getView();
        type(delivered, R.id.et_confirm_reference, "DN-3");
        type(delivered, R.id.et_confirm_by, "Meena");
        type(delivered, R.id.et_confirm_date, "09:00 AM 15 Dec 2026");
        click(delivered, R.id.save_btn);
        toast("Order delivered");
        // Waiting for the list to reappear makes sure the delivery reply was handled before the
        // stored order is read.
        screen(main, OrdersSummary.class);
        // The assertions read the objects the seeding returned, so the test expects those objects
        // to reflect the backend's updates.
        assertEquals("Delivered", Store.str(order, "orderStatus"));
        // Three tracker entries, one each for confirmed, paid and delivered, added to the empty
        // array the order was seeded with.
        assertEquals(3, order.getAsJsonArray("OrderTracker").size());
        // Delivery adds the ordered 4 to the seeded 3, giving 7.
        assertEquals("7", Store.str(atlas, "quantity"));
    }

    /** Back from an order's details while a pull-to-refresh is on the way: its late reply finds no screen and is let go. */
    @Test
    public void leavingOrderDetailsDuringRefresh() {
        // A minimal order with no items or tracker entries, enough for the details screen to show
        // its 400 total.
        JsonObject o = new JsonObject();
        o.addProperty("vendorid", Store.str(vendor("Bright Supplies"), "_id"));
        o.addProperty("orderStatus", "Created");
        o.addProperty("amountToPay", "400");
        o.add("items", new JsonArray());
        o.add("OrderTracker", new JsonArray());
        Bundle args = new Bundle();
        // The details screen gets the order's _id through its "orderID" argument, so it loads the
        // order itself.
        args.putString("orderID", Store.str(store().insert("orders", o), "_id"));
        MainActivity main = signInWithInventory();
        OrderDetailsFrag details = new OrderDetailsFrag();
        details.setArguments(args);
        open(main, details);
        idleUntil(() -> "400 INR".equals(text(details.getView(), R.id.tx_total_amount_val)));
        // The reply watcher is created before onRefresh, so it tracks the orderDt request that
        // refresh starts.
        BooleanSupplier replied = replied("orderDt");
        details.onRefresh();
        // Back is pressed before idling, so the screen is gone when the refresh's reply is
        // handled; the test then expects the home page, with no crash from the late reply.
        main.onBackPressed();
        idleUntil(replied);
        assertTrue(current(main) instanceof HomePageNewFragment);
    }

    /** An order reply with status true and no order in it leaves the loaded order on screen. */
    @Test
    public void orderDetailsKeepTheOrderWhenAReplyHasNone() throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("vendorid", Store.str(vendor("Bright Supplies"), "_id"));
        o.addProperty("orderStatus", "Created");
        o.addProperty("amountToPay", "400");
        o.add("items", new JsonArray());
        o.add("OrderTracker", new JsonArray());
        Bundle args = new Bundle();
        args.putString("orderID", Store.str(store().insert("orders", o), "_id"));
        MainActivity main = signInWithInventory();
        OrderDetailsFrag details = new OrderDetailsFrag();
        details.setArguments(args);
        open(main, details);
        idleUntil(() -> "400 INR".equals(text(details.getView(), R.id.tx_total_amount_val)));
        // A success reply whose details array is empty, handed straight to the fragment; the
        // screen must stay and keep its 400 total.
        details.notifySuccess("orderDt", new JSONObject().put("status", true).put("details", new JSONArray()));
        idle();
        assertTrue(current(main) == details);
        assertEquals("400 INR", text(details.getView(), R.id.tx_total_amount_val));
    }

    /** A refresh the server answers with status false shows the empty state, not the cleared rows. */
    @Test
    public void ordersRefreshTheServerRefusesShowsTheEmptyState() throws Exception {
        // One Created order for the school, so the list first shows one row and the empty layout
        // stays hidden.
        JsonObject o = new JsonObject();
        o.addProperty("vendorid", Store.str(vendor("Bright Supplies"), "_id"));
        o.addProperty("schoolid", SCHOOL);
        o.addProperty("orderNumber", "1");
        o.addProperty("orderStatus", "Created");
        o.addProperty("amountToPay", "400");
        store().insert("orders", o);
        MainActivity main = signInWithInventory();
        open(main, new OrdersSummary());
        OrdersSummary orders = screen(main, OrdersSummary.class);
        RecyclerView rows = list(orders, R.id.orders_view, 1);
        View empty = orders.getView().findViewById(R.id.empty_content_lay);
        assertEquals(View.GONE, empty.getVisibility());
        orders.onRefresh(); // clears the list for the request; the server's refusal is handed over below
        // The refusal goes straight to notifySuccess with status false; the empty layout must then
        // show and the emptied list be hidden, with no idle needed between.
        orders.notifySuccess("ordersSummary", new JSONObject().put("status", false).put("message", "Orders not found"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    /** Edit from the orders list, answered with status true and no order: the list stays, nothing opens. */
    @Test
    public void ordersEditWithNoOrderInTheReplyStaysOnTheList() throws Exception {
        MainActivity main = signInWithInventory();
        open(main, new OrdersSummary());
        OrdersSummary orders = screen(main, OrdersSummary.class);
        // An orderDt reply reaches the list without any edit tapped; with no order in it, nothing
        // new may open.
        orders.notifySuccess("orderDt", new JSONObject().put("status", true).put("details", new JSONArray()));
        idle();
        assertTrue(current(main) == orders);
    }

    /** Taps the order on the orders list and picks an action of its options popup. */
    private static void orderAction(MainActivity main, int option) {
        // Expects exactly one order on the list and taps it; the popup's rows are then tapped by
        // position once the latest dialog is showing.
        OrdersSummary orders = screen(main, OrdersSummary.class);
        tapRow(list(orders, R.id.orders_view, 1), 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist), option);
    }

    /** The inventory hub: the Free school gets the app's denied popup; with the feature its screens open. */
    @Test
    public void hubIsGatedByInventoryPermission() {
        // The plain signIn has no inventory permission, so the My Orders tool opens the denied
        // popup, read by its header, and the hub stays on screen.
        MainActivity main = signIn();
        openHub(main, 1);
        tapRow(list(screen(main, TagSettingFragment.class), R.id.tools_view, 5), 1); // My Orders
        TextView header = ShadowDialog.getLatestDialog().findViewById(R.id.header);
        assertEquals(main.getString(R.string.permission_denied_title), header.getText().toString());
        assertTrue(current(main) instanceof TagSettingFragment);

        // Signing in again with the grant written first; the same tap now opens the orders list.
        main = signInWithInventory();
        openHub(main, 1);
        tapRow(list(screen(main, TagSettingFragment.class), R.id.tools_view, 5), 1); // My Orders
        screen(main, OrdersSummary.class);
    }

    /**
     * Opens the hub with a fromType argument; the tests pass 1, which gives a five-row tools list
     * with My Orders at row 1.
     */
    private static void openHub(MainActivity main, int fromType) {
        Bundle args = new Bundle();
        args.putInt("fromType", fromType);
        TagSettingFragment hub = new TagSettingFragment();
        hub.setArguments(args);
        open(main, hub);
    }

    // ---- stock items and categories ----

    @Test
    public void categoriesAndStockItems() {
        MainActivity main = signInWithInventory();
        InventoryCategoriesFragment cats = new InventoryCategoriesFragment();
        open(main, cats);
        // The add button shows the inline name field; saving it with the check icon posts the new
        // category.
        click(cats.getView(), R.id.add_fab);
        type(cats.getView(), R.id.add_tag_name, "Stationery");
        click(cats.getView(), R.id.ic_check);
        toast("Category added");
        RecyclerView rows = list(cats, R.id.display_tags_view, 1);
        assertEquals("Stationery", text(row(rows, 0), R.id.tag_name));
        // One category stored for the school confirms the save reached the backend, not only the
        // list.
        assertEquals(1, store().findBy("inventoryCategories", "schoolid", SCHOOL).size());

        StockItemsFragment items = new StockItemsFragment();
        open(main, items);
        click(items.getView(), R.id.add_fab);
        type(items.getView(), R.id.et_item_val, "Crayons");
        // The click is repeated inside the wait until the latest dialog is an
        // EnqSortOptionsDialog, so a tap made before the category picker can open is retried.
        idleUntil(() -> { click(items.getView(), R.id.et_category_val); return ShadowDialog.getLatestDialog() instanceof EnqSortOptionsDialog; });
        // The only category is the first option, which then fills the category field.
        pickOption(0);
        assertEquals("Stationery", text(items.getView(), R.id.et_category_val));
        type(items.getView(), R.id.et_cost_val, "40");
        type(items.getView(), R.id.et_price_val, "55");
        click(items.getView(), R.id.btn_add);
        toast("Stock item added");
        assertEquals("Crayons", text(row(list(items, R.id.display_tags_view, 1), 0), R.id.item_name));
        JsonObject crayons = store().findOne("inventoryItems", "item", "Crayons");
        assertEquals("Stationery", Store.str(crayons, "category"));
        assertEquals("55", Store.str(crayons, "price"));
        // A new stock item starts at quantity 0, since the form takes cost and price but no count.
        assertEquals("0", Store.str(crayons, "quantity"));
    }

    /**
     * Category checks: an empty name and a duplicate are refused by toast, and a category that
     * still holds items cannot be deleted.
     */
    @Test
    public void checksAndRefusedDelete() {
        JsonObject books = category("Books");
        item(books, "Atlas", "3", "100", "120");
        MainActivity main = signInWithInventory();
        InventoryCategoriesFragment cats = new InventoryCategoriesFragment();
        open(main, cats);
        RecyclerView rows = list(cats, R.id.display_tags_view, 1);
        click(cats.getView(), R.id.add_fab);
        click(cats.getView(), R.id.ic_check);
        assertEquals("Add a category", ShadowToast.getTextOfLatestToast());
        // A name differing from Books only by case and surrounding spaces still counts as the
        // existing category.
        type(cats.getView(), R.id.add_tag_name, " books ");
        click(cats.getView(), R.id.ic_check);
        assertEquals("You've already added this  category!", ShadowToast.getTextOfLatestToast());

        click(row(rows, 0), R.id.tag_delete);
        // Confirms the delete in the dialog; the refusal comes back from the server as a toast and
        // the category stays stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonok).performClick();
        toast("This category has stock items. Delete them or move them to another category first");
        assertEquals(1, store().list("inventoryCategories").size());
    }

    /** Opening the add form again clears its category: a name typed then is refused, not filed under the old one. */
    @Test
    public void reopenedAddFormNeedsACategory() {
        category("Stationery");
        MainActivity main = signInWithInventory();
        StockItemsFragment items = new StockItemsFragment();
        open(main, items);
        click(items.getView(), R.id.add_fab);
        idleUntil(() -> { click(items.getView(), R.id.et_category_val); return ShadowDialog.getLatestDialog() instanceof EnqSortOptionsDialog; });
        pickOption(0);
        // Reopening the add form after a category was picked must empty the category field again.
        click(items.getView(), R.id.add_fab);
        assertEquals("", text(items.getView(), R.id.et_category_val));
        type(items.getView(), R.id.et_item_val, "Glue");
        // Saving with a name but no category is refused before any request, so no item is stored.
        click(items.getView(), R.id.btn_add);
        assertEquals("Select Category", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store().list("inventoryItems").size());
    }

    /** Each add screen's first check (a save tap starts a 10 s lock, so one tap a screen). */
    @Test
    public void addScreensCheckTheirFields() {
        MainActivity main = signInWithInventory();
        AddBundleFrag bundle = new AddBundleFrag();
        open(main, bundle);
        click(bundle.getView(), R.id.save_btn);
        assertEquals("Add a bundle name", ShadowToast.getTextOfLatestToast());
        AddVendorFragment vendor = new AddVendorFragment();
        open(main, vendor);
        // Only the company name is filled, so the next required field, the phone, is the one the
        // vendor form reports.
        type(vendor.getView(), R.id.et_company_name_val, "Bright Supplies");
        click(vendor.getView(), R.id.save_btn);
        assertEquals("Enter a vendor Phone", ShadowToast.getTextOfLatestToast());
        IssueToParentsFragment issue = new IssueToParentsFragment();
        open(main, issue);
        click(issue.getView(), R.id.save_btn);
        assertEquals("Select atleast one child", ShadowToast.getTextOfLatestToast());
        // Neither refused screen stored a bundle or a vendor, so the sum of both counts is 0.
        assertEquals(0, store().list("inventoryBundles").size() + store().list("vendors").size());
    }

    // ---- bundles ----

    @Test
    public void addBundleFromStockItems() {
        JsonObject books = category("Books");
        item(books, "Atlas", "3", "100", "120");
        item(books, "Workbook", "8", "30", "45");
        MainActivity main = signInWithInventory();
        open(main, new BundlesSummaryFrag());
        BundlesSummaryFrag bundles = screen(main, BundlesSummaryFrag.class);
        // With no bundles seeded, the empty layout showing marks the end of the first load before
        // the add button is tapped.
        idleUntil(() -> bundles.getView().findViewById(R.id.empty_content_lay).getVisibility() == View.VISIBLE);
        click(bundles.getView(), R.id.add_fab);

        AddBundleFrag add = screen(main, AddBundleFrag.class);
        click(add.getView(), R.id.add_fab);
        SelectItemsForBundleFrag select = screen(main, SelectItemsForBundleFrag.class);
        // The selection list holds one category header followed by its two items, so row 2 is
        // Workbook.
        RecyclerView sections = list(select, R.id.selection_view, 3); // Books, Atlas, Workbook
        click(row(sections, 2), R.id.item_check_lay);
        click(select.getView(), R.id.save_btn);

        AddBundleFrag back = screen(main, AddBundleFrag.class);
        // The chosen item comes back as one bundle row, whose quantity field takes how many go in
        // each kit.
        RecyclerView chosen = list(back, R.id.bundle_items_view, 1);
        type(row(chosen, 0), R.id.et_quantity_val, "2");
        type(back.getView(), R.id.et_bundle_name, "Term kit");
        click(back.getView(), R.id.save_btn);
        toast("Bundle added");
        BundlesSummaryFrag refreshed = screen(main, BundlesSummaryFrag.class);
        // Saving returns to the bundles list, which reloads and shows the new kit.
        assertEquals("Term kit", text(row(list(refreshed, R.id.bundles_view, 1), 0), R.id.tx_bundle_name));
        JsonObject kit = store().findOne("inventoryBundles", "Name", "Term kit");
        JsonObject line = kit.getAsJsonArray("items").get(0).getAsJsonObject();
        // The stored bundle keeps the item's name and the typed per-kit quantity on its single
        // line.
        assertEquals("Workbook", Store.str(line, "itemName"));
        assertEquals("2", Store.str(line, "quantity"));
    }

    // ---- vendors ----

    @Test
    public void addViewAndEditVendor() {
        MainActivity main = signInWithInventory();
        open(main, new VendorsSummaryFragment());
        VendorsSummaryFragment vendors = screen(main, VendorsSummaryFragment.class);
        // On the vendor list the add button has the id fab; on the view screen the same id opens
        // the edit screen.
        click(vendors.getView(), R.id.fab);
        AddVendorFragment add = screen(main, AddVendorFragment.class);
        type(add.getView(), R.id.et_company_name_val, "Bright Supplies");
        type(add.getView(), R.id.et_company_phone_val, "9812345678");
        type(add.getView(), R.id.et_city_val, "Mysuru");
        click(add.getView(), R.id.save_btn);
        toast("Vendor added");

        VendorsSummaryFragment back = screen(main, VendorsSummaryFragment.class);
        RecyclerView rows = list(back, R.id.vendors_view, 1);
        assertEquals("Bright Supplies", text(row(rows, 0), R.id.vendor_name));
        // Tapping the new row opens its view screen, which shows the city typed on the add form.
        tapRow(rows, 0);
        ViewVendorFragment view = screen(main, ViewVendorFragment.class);
        assertEquals("Mysuru", text(view.getView(), R.id.tx_city_val));
        click(view.getView(), R.id.fab);
        EditVendorFragment edit = screen(main, EditVendorFragment.class);
        type(edit.getView(), R.id.et_company_name_val, "Bright Supplies Ltd");
        click(edit.getView(), R.id.save_btn);
        toast("Vendor updated");
        VendorsSummaryFragment again = screen(main, VendorsSummaryFragment.class);
        // The list reloads after the edit, so the wait reads the row again until the new company
        // name shows.
        idleUntil(() -> "Bright Supplies Ltd".equals(text(row(list(again, R.id.vendors_view, 1), 0), R.id.vendor_name)));
        assertEquals("Bright Supplies Ltd", Store.str(store().list("vendors").get(0), "companyName"));
    }

    /** The vendor's logo: picked, cropped, uploaded to the replacement's S3, its URL posted with the vendor. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void vendorLogoIsCroppedAndUploaded() throws Exception {
        MainActivity main = signInWithInventory();
        // Granting media read access first lets the gallery option start the picker without a
        // permission prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        open(main, new AddVendorFragment());
        click(screen(main, AddVendorFragment.class).getView(), R.id.pic_placeholder_lay);
        ShadowDialog.getLatestDialog().findViewById(R.id.attach_gallery_lay).performClick();
        idle();
        // The gallery option starts an activity for a result with a custom pick action; the test
        // answers that same intent.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("little_soldiers.ACTION_IMAGE_PICK", pick.getAction());
        File photo = new File(main.getCacheDir(), "logo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A small 80 × 60 JPEG in the cache stands as the picked photo, handed back through
            // the "selImage" extra.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selImage", photo.getPath()));
        // Finishing the crop returns to the add form, which keeps the logo while the name and
        // phone are filled.
        click(screen(main, CropImageFragment.class).getView(), R.id.crop_image_done);

        AddVendorFragment add = screen(main, AddVendorFragment.class);
        type(add.getView(), R.id.et_company_name_val, "Bright Supplies");
        type(add.getView(), R.id.et_company_phone_val, "9812345678");
        click(add.getView(), R.id.save_btn);
        toast("Vendor added");
        String logo = Store.str(store().list("vendors").get(0), "companyLogo");
        // Exactly one object is expected under the school's Vendors path, and the saved
        // companyLogo must end with its path.
        List<String> uploaded = backend.objectPaths("lssplprod/" + SCHOOL + "/Vendors/");
        assertEquals(1, uploaded.size());
        assertTrue(logo, logo.endsWith(uploaded.get(0)));
    }

    // ---- stock and alerts ----

    @Test
    public void updateStockQuantityAndAlerts() {
        // Atlas starts at 3 and one Map kit needs 4 of it, so before the update no full kit can be
        // made.
        JsonObject books = category("Books");
        JsonObject atlas = item(books, "Atlas", "3", "100", "120");
        bundle("Map kit", atlas, "4");
        MainActivity main = signInWithInventory();
        open(main, new CurrentStockFragment());
        CurrentStockFragment stock = screen(main, CurrentStockFragment.class);
        // The edit button is only tapped once it shows, which happens after the stock screen has
        // loaded.
        idleUntil(() -> stock.editFab.isShown());
        click(stock.getView(), R.id.fab);
        UpdateStockQuanFrag update = screen(main, UpdateStockQuanFrag.class);
        // The single stock row takes the new count, 25, replacing the 3 held before.
        type(row(list(update, R.id.stocks_view, 1), 0), R.id.et_quantity_val, "25");
        click(update.getView(), R.id.update_btn);
        toast("1 stock item's quantity are updated successfully");
        // The update is read back from the seeded Atlas object, which reflects the backend's
        // change.
        assertEquals("25", Store.str(atlas, "quantity"));
        // back on the stock, the "Bundles & Stocks" tab loads again: 6 kits of 4, 1 atlas left over
        Fragment kits = screen(main, CurrentStockFragment.class).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CurrentBundlesAndItemsFragment).findFirst().get();
        // The child tab's view may not exist yet, so the wait checks it before reading the first
        // bundle row's count.
        idleUntil(() -> kits.getView() != null && "6".equals(text(row(list(kits, R.id.bundles_view, 1), 0), R.id.tx_qty_val)));
        assertEquals("1", text(row(list(kits, R.id.stocks_view, 1), 0), R.id.tx_qty_val));

        AlertsFragment alerts = new AlertsFragment();
        open(main, alerts);
        View alertRow = row(list(alerts, R.id.re_view, 1), 0);
        // The switch turns the alert on, and 5 is the count at which it fires; the assigned option
        // sets NotifyTeam.
        alertRow.findViewById(R.id.toggle_switch).performClick();
        type(alertRow, R.id.et_quantity_val, "5");
        click(alerts.getView(), R.id.rb_assigned_lay);
        click(alerts.getView(), R.id.save_btn);
        toast("Alerts updated");
        assertEquals("1", Store.str(atlas, "alert"));
        assertEquals("5", Store.str(atlas, "alertQuantity"));
        assertEquals("1", Store.str(atlas, "NotifyTeam"));
        // Saving alerts returns to the current stock screen.
        assertTrue(current(main) instanceof CurrentStockFragment);
    }

    // ---- issue to parents ----

    @Test
    public void issueBundleToChildren() {
        // Workbook starts at 8 and the kit holds 2, so issuing one kit to each of two children
        // should use 4.
        JsonObject books = category("Books");
        JsonObject workbook = item(books, "Workbook", "8", "30", "45");
        bundle("Term kit", workbook, "2");
        MainActivity main = signInWithInventory();
        open(main, new IssueToParentsFragment());
        click(screen(main, IssueToParentsFragment.class).getView(), R.id.btn_sel_child);
        ActivitiesSelChildParentFrag programs = screen(main, ActivitiesSelChildParentFrag.class);
        ViewPager pager = programs.getView().findViewById(R.id.viewpager);
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Tabs are matched by page title because their order is not fixed by the test; the
        // Playgroup tab is selected when found.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Playgroup".contentEquals(pager.getAdapter().getPageTitle(i))) pager.setCurrentItem(i);
        }
        // A one-element array holds the found fragment so the lambda can assign it, as captured
        // locals must be effectively final.
        Fragment[] playgroup = new Fragment[1];
        idleUntil(() -> {
            for (Fragment f : programs.getChildFragmentManager().getFragments()) {
                if (f.getView() != null && "Playgroup".equals(f.getArguments().getString("TAB_TITLE"))) playgroup[0] = f;
            }
            return playgroup[0] != null;
        });
        list(playgroup[0], R.id.grid, 2); // Aarav, Diya
        // Select-all marks both children, and done returns to the issue screen with them listed.
        click(playgroup[0].getView(), R.id.all_fab);
        click(playgroup[0].getView(), R.id.done_btn);

        IssueToParentsFragment issue = screen(main, IssueToParentsFragment.class);
        list(issue, R.id.sel_childs_view, 2);
        click(issue.getView(), R.id.btn_sel_items);
        pickOption(0); // Bundles
        BundlesSummaryFrag bundles = screen(main, BundlesSummaryFrag.class);
        tapRow(list(bundles, R.id.bundles_view, 1), 0);
        click(bundles.getView(), R.id.done_btn);
        issue = screen(main, IssueToParentsFragment.class);
        list(issue, R.id.orders_view, 1);
        click(issue.getView(), R.id.save_btn);
        toast("Issued to 2 children");
        // 8 − 2 × 2 leaves 4 workbooks in stock.
        assertEquals("4", Store.str(workbook, "quantity"));
        JsonObject issued = store().list("inventoryIssues").get(0);
        assertEquals("Aarav", Store.str(issued.getAsJsonArray("students").get(0).getAsJsonObject(), "childname"));
        // The charge per child is 2 workbooks at the 45 price, 90, stored as a decimal string.
        assertEquals("90.0", Store.str(issued, "chargePerChild"));
    }
}
