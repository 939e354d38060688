/*
 * Displays one order fetched from the server and lets the user move it to its next stage. onCreate
 * reads the stored user, the current school and the "orderID" argument. onViewCreated binds the
 * views, then either requests the order or redraws from an orderModel that is already loaded. The
 * Volley reply comes back through notifySuccess, which parses the first order into orderModel and
 * calls setData. setData fills the vendor header, the grouped line items, the status badge and one
 * section per tracker stage, each with its attachments. setMenuOptions turns the order status into
 * overflow-menu actions, and picking one replaces this fragment with an edit, confirm, paid or
 * delivery screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.adapters.ViewOrderDetailsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.Utility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService reports back through notifySuccess and notifyError,
 * keyed by the request tag given in tokenBase. Implements OnRefreshListener so that
 * pull-to-refresh reloads the order through onRefresh.
 */
public class OrderDetailsFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once in onCreate; its token is sent with every request made here.
     */
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private RecyclerView orderDetailsView;
    /**
     * The same list instance is handed to viewOrderDetailsAdapter in intitView. setData clears and
     * refills it in place, so assigning a new list to this field would leave the adapter showing
     * the old one.
     */
    private ArrayList<OrderItemCustomModel> orderItemsList = new ArrayList<>();
    private ViewOrderDetailsAdapter viewOrderDetailsAdapter;
    private FloatingActionButton editFab;
    /**
     * Taken from the "orderID" argument and used in the fetch URL and in the confirm, fulfilled
     * and delivered navigation. It stays null when the fragment was created without arguments.
     */
    private String orderObjID;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView imgCompanyLogo;
    private TextView txCompanyName, txLocation, txMobileNo, txEmail, txConfirmationRef, txConfirmedBy, txConfirmedDate,
            txConfirmedNotes, txPaymentRef, txPaidBy, txPaymentMode, txPaymentDate, txPaymentNotes, txReceiptNumber,
            txReceivedBy, txReceivedDate, txReceivedNotes, txOrderStatusVal, txTotalAmountVal,
            txCreatedByName, txCreatedByTime, txSentBy, txSentDate, txReferenceNo, txFulfilledNotes;
    private LinearLayout paidDtLay, confirmationDtLay, fulfilledDtLay, deliveryDtLay;
    /**
     * Set only by notifySuccess. If it is still set when the view is created again, onViewCreated
     * redraws from it instead of fetching.
     */
    private ViewOrderModel orderModel;
    private CustomPopupWindow customPopupWindow;
    /**
     * Assigned only in onPrepareOptionsMenu. setMenuOptions can run from setData before that
     * happens, which is why it checks for null before changing visibility.
     */
    private MenuItem item3;
    private RecyclerView confirmPhotosView, confirmPdfsView, paymentPhotosView, paymentPdfsView, fulfilledPhotosView,
            fulfilledPdfView, deliveryPhotosView, deliveryPdfsView;
    private NewSelectPhotosDisplayAdapter confirmPhotosAdapter, paymentPhotosAdpter, fulfilledPhotosAdapter, deliveryPhotosAdapter;
    private NewSelectedPdfDisplayAdapter confirmPdfsAdapter, paymentPdfsAdapter, fulfilledPdfsAdapter, deliveryPdfsAdapter;
    /**
     * Each attachment list below backs exactly one adapter built in intitView. There is a photo
     * list and an other-files list for each of the four stages: confirmed, paid, fulfilled and
     * delivered.
     */
    private ArrayList<AttachModel> confirmPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> confirmOthersList = new ArrayList<>();
    private ArrayList<AttachModel> paymentPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> paymentOthersList = new ArrayList<>();
    private ArrayList<AttachModel> fulfilledPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> fulfilledOthersList = new ArrayList<>();
    private ArrayList<AttachModel> deliveryPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> deliveryOthersList = new ArrayList<>();
    /**
     * Action labels rebuilt by setMenuOptions and shown in the popup. The popup click handler
     * picks the navigation by comparing these exact texts, so a label changed here must also be
     * changed in setlabelpopup.
     */
    ArrayList<String> menuOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the host would never call onPrepareOptionsMenu for this fragment, and
        // the three-dots action would get neither options nor a click listener.
        setHasOptionsMenu(true);
        Shared sh = new Shared();
        userdata = sh.getuserData(getActivity());
        currentSchool = sh.getCurrentSchool(getActivity());
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Only this key is read; any other arguments are ignored.
            orderObjID = bundle.getString("orderID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frag_order_dt_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the host is MainActivity; any other host makes the cast throw
        // ClassCastException. The screen is locked to portrait, the drawer is locked, the profile
        // picture and icon row are hidden, and the title is set.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Order Details");
        }
        // Must run before callGetOrderDt or setData, because both of them use the views and
        // adapters it creates.
        intitView(view);
        // Argument 0 marks a first load, so the blocking progress dialog is shown. An order
        // already held from an earlier view is redrawn with no request.
        if (orderModel == null) {
            callGetOrderDt(0);
        } else {
            setData();
        }
        // Opens AddNewOrder with the whole order, just like the Edit menu action. setData shows
        // this button only while the status is exactly "Created".
        editFab.setOnClickListener(view1 -> {
            if (getActivity() != null) {
                AddNewOrder editFragment = new AddNewOrder();
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("orderModel", orderModel);
                editFragment.setArguments(bundle1);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(editFragment);
                }
            }
        });
    }

    private void callVendorsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                IResult mResultCallback = OrderDetailsFrag.this;
                VolleyService mVolleyService = new VolleyService(mResultCallback);
                mVolleyService.tokenBase(Request.Method.GET, "https://orders-api.example/Prod/api/AllVendors/" + currentSchool.getSchoolid(),
                        null, "vendorsSummary", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * The type argument only controls the dialog: 0 comes from the first load and shows
     * MyProgressDialog, and 1 comes from swipe-to-refresh, which has its own spinner. The reply
     * comes back under the tag "orderDt".
     */
    private void callGetOrderDt(int type) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (type == 0) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                }
                IResult mResultCallback = OrderDetailsFrag.this;
                VolleyService mVolleyService = new VolleyService(mResultCallback);
                // GET request authenticated with the user's token; the order id is appended to the
                // path.
                mVolleyService.tokenBase(Request.Method.GET, "https://orders-api.example/Prod/api/SpecificOrder/" + orderObjID, null, "orderDt", userdata.getToken());
            } else {
                // No request is sent in this branch, so no callback will stop the refresh spinner;
                // it is stopped here before the offline snackbar is shown.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Looks up every view once and attaches each RecyclerView to an adapter over its field list.
     * After this, setData only has to change those lists and notify the adapters.
     */
    private void intitView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four colours.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        imgCompanyLogo = view.findViewById(R.id.company_logo);
        txCompanyName = view.findViewById(R.id.tx_company_name_val);
        txLocation = view.findViewById(R.id.tx_loc_val);
        txMobileNo = view.findViewById(R.id.tx_mobile_no);
        txEmail = view.findViewById(R.id.tx_email);
        orderDetailsView = view.findViewById(R.id.orders_view);
        editFab = view.findViewById(R.id.fab);
        // The item list's size does not depend on its contents, so RecyclerView can skip a layout
        // pass when data changes.
        orderDetailsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        orderDetailsView.setLayoutManager(layoutManager);
        viewOrderDetailsAdapter = new ViewOrderDetailsAdapter(getActivity(), orderItemsList);
        orderDetailsView.setAdapter(viewOrderDetailsAdapter);

        confirmationDtLay = view.findViewById(R.id.order_confirmation_lay);
        paidDtLay = view.findViewById(R.id.order_payments_lay);
        fulfilledDtLay = view.findViewById(R.id.fulfilled_confirmation_lay);
        deliveryDtLay = view.findViewById(R.id.delivery_confirmation_lay);
        txConfirmationRef = view.findViewById(R.id.tx_reference_val);
        txConfirmedBy = view.findViewById(R.id.tx_confirmed_by_val);
        txConfirmedDate = view.findViewById(R.id.tx_confirmed_date_val);
        txConfirmedNotes = view.findViewById(R.id.tx_note_val);
        txPaymentRef = view.findViewById(R.id.tx_payment_reference_val);
        txPaidBy = view.findViewById(R.id.tx_paid_by_val);
        txPaymentMode = view.findViewById(R.id.tx_payment_mode_val);
        txPaymentDate = view.findViewById(R.id.tx_payment_date_val);
        txPaymentNotes = view.findViewById(R.id.tx_notes_paid_val);
        txReferenceNo = view.findViewById(R.id.tx_reference_no_val);
        txSentBy = view.findViewById(R.id.tx_sent_by_val);
        txSentDate = view.findViewById(R.id.tx_sent_date_val);
        txFulfilledNotes = view.findViewById(R.id.tx_note_val_fulfilled);
        txReceiptNumber = view.findViewById(R.id.tx_receipt_no_val);
        txReceivedBy = view.findViewById(R.id.tx_received_by_val);
        txReceivedDate = view.findViewById(R.id.tx_received_date_val);
        txReceivedNotes = view.findViewById(R.id.tx_note_val_delivery);
        txTotalAmountVal = view.findViewById(R.id.tx_total_amount_val);
        txOrderStatusVal = view.findViewById(R.id.tx_status);
        txCreatedByName = view.findViewById(R.id.tx_created_by);
        txCreatedByTime = view.findViewById(R.id.tx_created_on);
        confirmPhotosView = view.findViewById(R.id.attach_list_photos);
        confirmPdfsView = view.findViewById(R.id.attach_list_others);
        paymentPhotosView = view.findViewById(R.id.attach_list_photos_paid);
        paymentPdfsView = view.findViewById(R.id.attach_list_others_paid);
        fulfilledPhotosView = view.findViewById(R.id.attach_list_photos_fulfilled);
        fulfilledPdfView = view.findViewById(R.id.attach_list_others_fulfilled);
        deliveryPhotosView = view.findViewById(R.id.attach_list_photos_delivery);
        deliveryPdfsView = view.findViewById(R.id.attach_list_others_delivery);
        // Column count computed once by Utility.calculateNoOfColumns and shared by all four photo
        // grids.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91, 52);

        //confirmation
        confirmPhotosView.setHasFixedSize(true);
        // GridLayoutManager extends LinearLayoutManager, so the wider declared type still builds a
        // grid with mNoOfColumns columns.
        LinearLayoutManager LayoutManagerPhotos = new GridLayoutManager(getActivity(), mNoOfColumns);
        confirmPhotosView.setLayoutManager(LayoutManagerPhotos);
        // Images for a stage go in this grid; non-image attachments go in the linear list built
        // next.
        confirmPhotosAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), confirmPhotosList, null);
        confirmPhotosView.setAdapter(confirmPhotosAdapter);

        confirmPdfsView.setHasFixedSize(true);
        // Non-image attachments for the stage are listed one per row.
        RecyclerView.LayoutManager LayoutManagerPdfs = new LinearLayoutManager(getActivity());
        confirmPdfsView.setLayoutManager(LayoutManagerPdfs);
        confirmPdfsAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), confirmOthersList, null);
        confirmPdfsView.setAdapter(confirmPdfsAdapter);

        //payments
        paymentPhotosView.setHasFixedSize(true);
        LinearLayoutManager LayoutManagerPhotos2 = new GridLayoutManager(getActivity(), mNoOfColumns);
        paymentPhotosView.setLayoutManager(LayoutManagerPhotos2);
        paymentPhotosAdpter = new NewSelectPhotosDisplayAdapter(getActivity(), paymentPhotosList, null);
        paymentPhotosView.setAdapter(paymentPhotosAdpter);

        paymentPdfsView.setHasFixedSize(true);
        RecyclerView.LayoutManager LayoutManagerPdfs2 = new LinearLayoutManager(getActivity());
        paymentPdfsView.setLayoutManager(LayoutManagerPdfs2);
        paymentPdfsAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), paymentOthersList, null);
        paymentPdfsView.setAdapter(paymentPdfsAdapter);

        //fulfilled
        fulfilledPhotosView.setHasFixedSize(true);
        LinearLayoutManager LayoutManagerPhotos3 = new GridLayoutManager(getActivity(), mNoOfColumns);
        fulfilledPhotosView.setLayoutManager(LayoutManagerPhotos3);
        fulfilledPhotosAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), fulfilledPhotosList, null);
        fulfilledPhotosView.setAdapter(fulfilledPhotosAdapter);

        fulfilledPdfView.setHasFixedSize(true);
        RecyclerView.LayoutManager LayoutManagerPdfs3 = new LinearLayoutManager(getActivity());
        fulfilledPdfView.setLayoutManager(LayoutManagerPdfs3);
        fulfilledPdfsAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), fulfilledOthersList, null);
        fulfilledPdfView.setAdapter(fulfilledPdfsAdapter);

        //Delivery
        deliveryPhotosView.setHasFixedSize(true);
        LinearLayoutManager LayoutManagerPhotos4 = new GridLayoutManager(getActivity(), mNoOfColumns);
        deliveryPhotosView.setLayoutManager(LayoutManagerPhotos4);
        deliveryPhotosAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), deliveryPhotosList, null);
        deliveryPhotosView.setAdapter(deliveryPhotosAdapter);

        deliveryPdfsView.setHasFixedSize(true);
        RecyclerView.LayoutManager LayoutManagerPdfs4 = new LinearLayoutManager(getActivity());
        deliveryPdfsView.setLayoutManager(LayoutManagerPdfs4);
        deliveryPdfsAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), deliveryOthersList, null);
        deliveryPdfsView.setAdapter(deliveryPdfsAdapter);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "orderDt" tag is handled; replies under any other tag are ignored.
        if (requestType.equals("orderDt")) {
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // Expects a JSON object with a boolean "status" and an array "details". If either key
            // is missing, a JSONException is thrown and caught below.
            JSONObject res = (JSONObject) response;
            try {
                // A false status, or an empty "details" array, leaves the screen unchanged. The
                // dialog and spinner are still dismissed above.
                boolean status = res.getBoolean("status");
                if (status && res.getJSONArray("details").length() > 0) {
                    JSONArray jsonArray = res.getJSONArray("details");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // List<ViewOrderModel>, which Gson needs to build typed elements instead of
                    // maps.
                    Type type = new TypeToken<List<ViewOrderModel>>() {
                    }.getType();
                    // Gson maps each array element onto a ViewOrderModel by field name. Unknown
                    // keys are skipped, and absent ones leave their fields at Java defaults.
                    List<ViewOrderModel> temorder = gson.fromJson(jsonArray.toString(), type);
                    // Only the first order in "details" is used.
                    orderModel = temorder.get(0);
                    setData();
                }

            } catch (JSONException e) {
                // A parse failure is only logged, so the screen keeps whatever it showed before.
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole screen from orderModel and can run any number of times. Each list is
     * cleared and each stage section is hidden before being filled again, so a refresh never piles
     * up old rows.
     */
    private void setData() {
        // A reply that arrives after the user has left the screen finds no activity and is dropped.
        if (orderModel != null && getActivity() != null) {
            // The status check here is case-sensitive, while setMenuOptions ignores case. A status
            // of "created" therefore hides this button but still offers Edit in the menu.
            if (orderModel.getOrderStatus().equals("Created")) {
                editFab.setVisibility(View.VISIBLE);
            } else {
                editFab.setVisibility(View.GONE);
            }
            // Called here as well as from onPrepareOptionsMenu, so that a menu prepared before the
            // reply arrived still gets the right options and visibility.
            setMenuOptions();

            // A non-empty logo URL is loaded as a 35 by 35 circular image through AppController,
            // with ic_vendors as the placeholder. A null or empty URL shows ic_vendors directly.
            if (orderModel.getCompanyLogo() != null && !orderModel.getCompanyLogo().isEmpty()) {
                AppController.getInstance().setImageCircle(orderModel.getCompanyLogo(), R.drawable.ic_vendors, imgCompanyLogo, 35, 35);
            } else {
                imgCompanyLogo.setImageResource(R.drawable.ic_vendors);
            }
            txCompanyName.setText(orderModel.getCompanyName());
            // Joins only the non-empty parts. For example, city "Pune" with state "MH" gives
            // "Pune, MH", state alone gives "MH", and neither gives "-".
            String location = "";
            if (orderModel.getCity() != null && !orderModel.getCity().isEmpty()) {
                location = orderModel.getCity();
                if (orderModel.getState() != null && !orderModel.getState().isEmpty()) {
                    location = location + ", " + orderModel.getState();
                }
            } else if (orderModel.getState() != null && !orderModel.getState().isEmpty()) {
                location = orderModel.getState();
            } else {
                location = "-";
            }
            txLocation.setText(location);
            // Joined as "code - number", for example "+91" and "9876543210" give "+91 -
            // 9876543210".
            txMobileNo.setText(orderModel.getCompanyCountryCode() + " - " + orderModel.getCompanyPhone());
            if (orderModel.getCompanyEmail() != null && !orderModel.getCompanyEmail().isEmpty()) {
                txEmail.setText(orderModel.getCompanyEmail());
            } else {
                txEmail.setText("-");
            }

            // Looks through the update history for entries with the reason "Created". The loop
            // does not stop at a match, so if there are several, the last one wins. If there are
            // none, both creator views keep their previous text.
            String creatorName = null, creattedTime = null;
            if (orderModel.getUpdated() != null && orderModel.getUpdated().size() > 0) {
                for (int j = 0; j < orderModel.getUpdated().size(); j++) {
                    if (orderModel.getUpdated().get(j).getReason().equals("Created")) {
                        creattedTime = orderModel.getUpdated().get(j).getUpdatedTime();
                        creatorName = orderModel.getUpdated().get(j).getUpdatedByName();
                    }
                }
            }
            if (creatorName != null) {
                txCreatedByName.setText(creatorName);
            }
            if (creattedTime != null) {
                // The stored time must be epoch milliseconds written as decimal digits for
                // Long.parseLong. formatDate2 shows the date only, without a time.
                txCreatedByTime.setText(formatDate2(Long.parseLong(creattedTime)));
            }
            txOrderStatusVal.setText(orderModel.getOrderStatus());
            // Picks the badge tint and text colour by exact, case-sensitive status text.
            // "Delivered" uses the others colours. Any status not listed keeps the badge's
            // previous colours.
            switch (orderModel.getOrderStatus()) {
                case "Created":
                    txOrderStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.created_color)));
                    txOrderStatusVal.setTextColor(getActivity().getResources().getColor(R.color.created_text_color));
                    break;
                case "Confirmed":
                    txOrderStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.confirmed_color)));
                    txOrderStatusVal.setTextColor(getActivity().getResources().getColor(R.color.confirmed_text_color));
                    break;
                case "Paid":
                    txOrderStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.paid_color)));
                    txOrderStatusVal.setTextColor(getActivity().getResources().getColor(R.color.paid_text_color));
                    break;
                case "Fulfilled":
                    txOrderStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.fullfilled_color)));
                    txOrderStatusVal.setTextColor(getActivity().getResources().getColor(R.color.fullfilled_text_color));
                    break;
                case "Delivered":
                    txOrderStatusVal.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.others_color)));
                    txOrderStatusVal.setTextColor(getActivity().getResources().getColor(R.color.others_text_color));
                    break;
            }
            // Items with the same bundle ID are grouped into one entry
            orderItemsList.clear();
            // Worked example: items A (no bundle), B (bundle b1), C (b1) and D (b2) give three
            // entries: A on its own, b1 holding B and C, and b2 holding D. A bundle entry's
            // quantity comes only from the first item that created it, through getOrderQuantity.
            // An unbundled entry uses getQuantity.
            if (orderModel.getItems().size() > 0) {
                for (int i = 0; i < orderModel.getItems().size(); i++) {
                    // The first item always starts a new entry, because there is nothing yet to
                    // merge it into.
                    if (orderItemsList.size() == 0) {
                        OrderItemCustomModel orderItemCustomModel = new OrderItemCustomModel();
                        orderItemCustomModel.setBundleID(orderModel.getItems().get(i).getBundleID());
                        if (orderModel.getItems().get(i).getBundleID().isEmpty()) {
                            orderItemCustomModel.setQuantity(orderModel.getItems().get(i).getQuantity());
                        } else {
                            orderItemCustomModel.setQuantity(orderModel.getItems().get(i).getOrderQuantity());
                        }
                        ViewOrderModel.Items items = orderModel.getItems().get(i);
                        ArrayList<ViewOrderModel.Items> itemsList = new ArrayList<>();
                        itemsList.add(items);
                        orderItemCustomModel.setItems(itemsList);
                        orderItemsList.add(orderItemCustomModel);
                    } else {
                        // Items with an empty bundle ID are never merged; each one always gets its
                        // own entry.
                        if (orderModel.getItems().get(i).getBundleID().isEmpty()) {
                            OrderItemCustomModel orderItemCustomModel = new OrderItemCustomModel();
                            orderItemCustomModel.setBundleID(orderModel.getItems().get(i).getBundleID());
                            orderItemCustomModel.setQuantity(orderModel.getItems().get(i).getQuantity());
                            ViewOrderModel.Items items = orderModel.getItems().get(i);
                            ArrayList<ViewOrderModel.Items> itemsList = new ArrayList<>();
                            itemsList.add(items);
                            orderItemCustomModel.setItems(itemsList);
                            orderItemsList.add(orderItemCustomModel);
                        } else {
                            boolean isContain = false;
                            // When containsBundle finds a match it has already appended the item
                            // to that entry, so only a miss creates a new entry here.
                            isContain = containsBundle(orderModel.getItems().get(i));
                            if (!isContain) {
                                OrderItemCustomModel orderItemCustomModel = new OrderItemCustomModel();
                                orderItemCustomModel.setBundleID(orderModel.getItems().get(i).getBundleID());
                                orderItemCustomModel.setQuantity(orderModel.getItems().get(i).getOrderQuantity());
                                ViewOrderModel.Items items = orderModel.getItems().get(i);
                                ArrayList<ViewOrderModel.Items> itemsList = new ArrayList<>();
                                itemsList.add(items);
                                orderItemCustomModel.setItems(itemsList);
                                orderItemsList.add(orderItemCustomModel);
                            }
                        }
                    }
                }
            }
            // One full refresh after the rebuild, because rows may have been added, merged or
            // removed.
            viewOrderDetailsAdapter.notifyDataSetChanged();
            // All four stage sections start hidden. A section becomes visible again only if the
            // tracker has an entry for that stage, so an old section cannot survive a refresh.
            deliveryDtLay.setVisibility(View.GONE);
            fulfilledDtLay.setVisibility(View.GONE);
            paidDtLay.setVisibility(View.GONE);
            confirmationDtLay.setVisibility(View.GONE);
            // Tracker statuses are compared ignoring case. If two entries share a status, the
            // later one overwrites the earlier one's texts. An entry with no attachments only
            // hides that stage's attachment views, and their lists keep any earlier contents.
            for (int i = 0; i < orderModel.getOrderTracker().size(); i++) {
                if (orderModel.getOrderTracker().get(i).getOrderStatus().equalsIgnoreCase("Confirmed")) {
                    txConfirmationRef.setText(orderModel.getOrderTracker().get(i).getReferenceNumber());
                    txConfirmedBy.setText(orderModel.getOrderTracker().get(i).getContactName());
                    // The event date must be epoch milliseconds as a decimal string. formatDate
                    // shows both the time and the date.
                    txConfirmedDate.setText(formatDate(Long.parseLong(orderModel.getOrderTracker().get(i).getEventDate())));
                    txConfirmedNotes.setText(orderModel.getOrderTracker().get(i).getNotes());
                    if (orderModel.getOrderTracker().get(i).getAttachments().size() > 0) {
                        confirmPhotosList.clear();
                        confirmOthersList.clear();
                        for (int j = 0; j < orderModel.getOrderTracker().get(i).getAttachments().size(); j++) {
                            // Only the exact type "image" goes to the photo grid; every other type
                            // goes to the document list.
                            if (orderModel.getOrderTracker().get(i).getAttachments().get(j).getType().equals("image")) {
                                confirmPhotosList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            } else {
                                confirmOthersList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            }
                        }
                        confirmPhotosAdapter.notifyDataSetChanged();
                        confirmPdfsAdapter.notifyDataSetChanged();
                        confirmPhotosView.setVisibility(View.VISIBLE);
                        confirmPdfsView.setVisibility(View.VISIBLE);
                    } else {
                        confirmPhotosView.setVisibility(View.GONE);
                        confirmPdfsView.setVisibility(View.GONE);
                    }
                    confirmationDtLay.setVisibility(View.VISIBLE);
                } else if (orderModel.getOrderTracker().get(i).getOrderStatus().equalsIgnoreCase("Paid")) {
                    txPaymentRef.setText(orderModel.getOrderTracker().get(i).getReferenceNumber());
                    txPaidBy.setText(orderModel.getOrderTracker().get(i).getContactName());
                    txPaymentDate.setText(formatDate(Long.parseLong(orderModel.getOrderTracker().get(i).getEventDate())));
                    txPaymentNotes.setText(orderModel.getOrderTracker().get(i).getNotes());
                    txPaymentMode.setText(orderModel.getOrderTracker().get(i).getMode_Of_Payment());
                    if (orderModel.getOrderTracker().get(i).getAttachments().size() > 0) {
                        paymentPhotosList.clear();
                        paymentOthersList.clear();
                        for (int j = 0; j < orderModel.getOrderTracker().get(i).getAttachments().size(); j++) {
                            if (orderModel.getOrderTracker().get(i).getAttachments().get(j).getType().equals("image")) {
                                paymentPhotosList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            } else {
                                paymentOthersList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            }
                        }

                        paymentPhotosAdpter.notifyDataSetChanged();
                        paymentPdfsAdapter.notifyDataSetChanged();
                        paymentPhotosView.setVisibility(View.VISIBLE);
                        paymentPdfsView.setVisibility(View.VISIBLE);
                    } else {
                        paymentPhotosView.setVisibility(View.GONE);
                        paymentPdfsView.setVisibility(View.GONE);
                    }
                    paidDtLay.setVisibility(View.VISIBLE);
                } else if (orderModel.getOrderTracker().get(i).getOrderStatus().equalsIgnoreCase("Fulfilled")) {
                    txReferenceNo.setText(orderModel.getOrderTracker().get(i).getReferenceNumber());
                    txSentBy.setText(orderModel.getOrderTracker().get(i).getContactName());
                    txSentDate.setText(formatDate(Long.parseLong(orderModel.getOrderTracker().get(i).getEventDate())));
                    txFulfilledNotes.setText(orderModel.getOrderTracker().get(i).getNotes());
                    if (orderModel.getOrderTracker().get(i).getAttachments().size() > 0) {
                        fulfilledPhotosList.clear();
                        fulfilledOthersList.clear();
                        for (int j = 0; j < orderModel.getOrderTracker().get(i).getAttachments().size(); j++) {
                            if (orderModel.getOrderTracker().get(i).getAttachments().get(j).getType().equals("image")) {
                                fulfilledPhotosList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            } else {
                                fulfilledOthersList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            }
                        }

                        fulfilledPhotosAdapter.notifyDataSetChanged();
                        fulfilledPdfsAdapter.notifyDataSetChanged();
                        fulfilledPhotosView.setVisibility(View.VISIBLE);
                        fulfilledPdfView.setVisibility(View.VISIBLE);
                    } else {
                        fulfilledPhotosView.setVisibility(View.GONE);
                        fulfilledPdfView.setVisibility(View.GONE);
                    }
                    fulfilledDtLay.setVisibility(View.VISIBLE);
                } else if (orderModel.getOrderTracker().get(i).getOrderStatus().equalsIgnoreCase("Delivered")) {
                    txReceiptNumber.setText(orderModel.getOrderTracker().get(i).getReferenceNumber());
                    txReceivedBy.setText(orderModel.getOrderTracker().get(i).getContactName());
                    txReceivedDate.setText(formatDate(Long.parseLong(orderModel.getOrderTracker().get(i).getEventDate())));
                    txReceivedNotes.setText(orderModel.getOrderTracker().get(i).getNotes());
                    if (orderModel.getOrderTracker().get(i).getAttachments().size() > 0) {
                        deliveryPhotosList.clear();
                        deliveryOthersList.clear();
                        for (int j = 0; j < orderModel.getOrderTracker().get(i).getAttachments().size(); j++) {
                            if (orderModel.getOrderTracker().get(i).getAttachments().get(j).getType().equals("image")) {
                                deliveryPhotosList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            } else {
                                deliveryOthersList.add(orderModel.getOrderTracker().get(i).getAttachments().get(j));
                            }
                        }

                        deliveryPhotosAdapter.notifyDataSetChanged();
                        deliveryPdfsAdapter.notifyDataSetChanged();
                        deliveryPhotosView.setVisibility(View.VISIBLE);
                        deliveryPdfsView.setVisibility(View.VISIBLE);
                    } else {
                        deliveryPhotosView.setVisibility(View.GONE);
                        deliveryPdfsView.setVisibility(View.GONE);
                    }
                    deliveryDtLay.setVisibility(View.VISIBLE);
                }
            }
            // The amount is formatted by MainActivity.getFormatedNumber, and the currency suffix "
            // INR" is added.
            txTotalAmountVal.setText(((MainActivity) getActivity()).getFormatedNumber(orderModel.getAmountToPay()) + " INR");
        }
    }

    // Adds the item to an existing entry with the same bundle ID, if there is one
    private boolean containsBundle(ViewOrderModel.Items items) {
        // Entries with an empty bundle ID are skipped, so an unbundled item never matches another.
        // Only the first entry with an equal ID receives the item. Returning false leaves every
        // entry unchanged.
        for (int i = 0; i < orderItemsList.size(); i++) {
            if (!orderItemsList.get(i).getBundleID().isEmpty()) {
                if (orderItemsList.get(i).getBundleID().equals(items.getBundleID())) {
                    ArrayList<ViewOrderModel.Items> itemsList = orderItemsList.get(i).getItems();
                    itemsList.add(items);
                    orderItemsList.get(i).setItems(itemsList);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("orderDt")) {
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                // Reads the HTTP status code from the response that Volley attached to the
                // ServerError.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(OrderDetailsFrag.this);
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        callGetOrderDt(1);
    }

    /**
     * Time then date, in the US locale and the device's default time zone. For example, 0 ms read
     * in UTC gives "12:00 AM 01 Jan 1970".
     */
    private String formatDate(long milliSeconds) {
        String response = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        response = dateFormat.format(calendar.getTime());
        return response;
    }

    /**
     * Date only, in the US locale and the device's default time zone. For example, 0 ms read in
     * UTC gives "01 Jan 1970".
     */
    private String formatDate2(long milliSeconds) {
        String response = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        response = dateFormat.format(calendar.getTime());
        return response;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        item3 = menu.findItem(R.id.three_dots);
        setMenuOptions();
        item3.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the three_dots_img view, which is found from the root
                // view rather than from the clicked view.
                View view2 = view.getRootView().findViewById(R.id.three_dots_img);
                setlabelpopup(view2, menuOptions);
            }
        });
    }

    /**
     * Maps status to actions, ignoring case. Created gives Edit, plus "Confirm the Order" unless
     * the vendor ID contains "f_". Confirmed gives "Mark as Paid". Paid gives "Mark as Delivered"
     * unless the vendor ID contains "f_". Fulfilled gives "Mark as Delivered" only when it does.
     * Any other status gives no actions, and the item is hidden.
     */
    private void setMenuOptions() {
        // With no order loaded yet, both the options and the item's visibility are left as they
        // were.
        if (orderModel != null) {
            menuOptions.clear();
            if (orderModel.getOrderStatus().equalsIgnoreCase("Created")) {
                menuOptions.add("Edit");
                if (!orderModel.getVendorid().contains("f_")) {
                    menuOptions.add("Confirm the Order");
                }
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Confirmed")) {
                menuOptions.add("Mark as Paid");
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Paid")) {
                if (!orderModel.getVendorid().contains("f_")) {
                    menuOptions.add("Mark as Delivered");
                }
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Fulfilled")) {
                if (orderModel.getVendorid().contains("f_")) {
                    menuOptions.add("Mark as Delivered");
                }
            }
            if (item3 != null) {
                if (menuOptions.size() > 0) {
                    item3.setVisible(true);
                } else {
                    item3.setVisible(false);
                }
            }
        }
    }

    /**
     * Builds a new popup on every tap, listing the labels in menuList.
     */
    private void setlabelpopup(View view, ArrayList<String> menuList) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.select_items_popup_lay);
        RecyclerView itemsView = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
        itemsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter adapter = new SelectItemsDialogAdapter(getActivity(), menuList, "orderOptions");
        itemsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        itemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), itemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The popup is dismissed before the fragment is replaced.
                customPopupWindow.dismiss();
                // The label at the tapped position chooses the destination, compared ignoring
                // case; a label matching none of these does nothing.
                String popupText = menuList.get(position);
                if (popupText.equalsIgnoreCase("Edit")) {
                    goToEditOrder();
                } else if (popupText.equalsIgnoreCase("Confirm the Order")) {
                    goToConfirmOrder();
                } else if (popupText.equalsIgnoreCase("Mark as Paid")) {
                    goToMarkAsPaid();
                } else if (popupText.equalsIgnoreCase("Mark as Fulfilled")) {
                    goToFulfilled();
                } else if (popupText.equalsIgnoreCase("Mark as Delivered")) {
                    goToDelivered();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        customPopupWindow.showPopupWindow(view);
    }

    /**
     * Passes the whole order as a Parcelable under "orderModel", which is the same key the edit
     * button uses.
     */
    private void goToEditOrder() {
        AddNewOrder editFragment = new AddNewOrder();
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("orderModel", orderModel);
        editFragment.setArguments(bundle1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(editFragment);
        }
    }

    /**
     * ConfirmOrderFragment handles three stages, chosen by the "type" argument: 0 here, 1 from
     * goToFulfilled and 2 from goToDelivered. Each gets the id taken from this fragment's
     * arguments.
     */
    private void goToConfirmOrder() {
        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("orderID", orderObjID);
        bundle1.putInt("type", 0);
        confirmOrderFragment.setArguments(bundle1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }
    }

    /**
     * Unlike the other stage screens, this one takes the id from the loaded order's get_id and
     * also receives the amount due as a string under "paidAmount".
     */
    private void goToMarkAsPaid() {
        OrderMarkasPaidFragment confirmOrderFragment = new OrderMarkasPaidFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("orderID", orderModel.get_id());
        bundle1.putString("paidAmount", orderModel.getAmountToPay());
        confirmOrderFragment.setArguments(bundle1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }
    }

    /**
     * Opens ConfirmOrderFragment with type 1.
     */
    private void goToFulfilled() {
        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("orderID", orderObjID);
        bundle1.putInt("type", 1);
        confirmOrderFragment.setArguments(bundle1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }
    }

    /**
     * Opens ConfirmOrderFragment with type 2.
     */
    private void goToDelivered() {
        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("orderID", orderObjID);
        bundle1.putInt("type", 2);
        confirmOrderFragment.setArguments(bundle1);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }
    }
}
