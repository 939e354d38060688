/*
 * Lists a school's orders fetched from a backend with the user's token, and sends each tapped
 * order to a screen that fits its status. onCreate reads the saved user, the current school and an
 * optional "orderid" argument. onViewCreated then either jumps straight to that order's details,
 * or loads the list the first time and only redraws it on later view rebuilds. VolleyService
 * replies come back through notifySuccess and notifyError, which tell requests apart by their tag
 * ("ordersSummary" or "orderDt"). ordersList is shared by the adapter, the tap handler and the
 * reply handlers, so it is cleared before each fetch and filled when the reply succeeds.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.lorrelix.kriyoschool.adapters.OrdersAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.OrderModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersSummary extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView ordersView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * School whose id is appended to the all-orders URL; read once in onCreate.
     */
    private Userdata.Details currentSchool;
    /**
     * Supplies the token sent with every request this fragment makes.
     */
    private Userdata userdata;
    private TextView txEmpty1, txEmpty2;
    private LinearLayout emptyContentLay;
    private FloatingActionButton addFab;
    /**
     * Backing list given to OrdersAdapter; it is cleared and refilled in place, and the adapter
     * must be notified after each change.
     */
    private ArrayList<OrderModel> ordersList = new ArrayList<>();
    private OrdersAdapter ordersAdapter;
    /**
     * Order id from the "orderid" argument. onViewCreated uses it once and then sets it to null,
     * so a later view rebuild shows the list instead of reopening that order.
     */
    private String stNotiOrderID;
    /**
     * Stays 1 after the first fetch while this fragment instance lives, so when the view is
     * rebuilt (for example on return from the back stack) setView redraws the kept list and no new
     * request is sent.
     */
    private int i = 0;
    private String stVendorTYpeID;
    /**
     * Order detail parsed from the first element of an "orderDt" reply and handed to AddNewOrder
     * for editing.
     */
    private ViewOrderModel vieworderModel;
    /**
     * At most one options dialog is kept; one still showing is dismissed before a new one is
     * built.
     */
    private Dialog optionsDialog;

    public OrdersSummary() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Shared shared = new Shared();
        // Both values are read before any view exists because every request method below needs the
        // token and the school id.
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        Bundle bundle = getArguments();
        // The "orderid" key is present only when the screen is opened for one specific order.
        if (bundle != null) {
            if (bundle.containsKey("orderid")) {
                stNotiOrderID = getArguments().getString("orderid");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_orders_summary, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These casts assume the host is MainActivity; any other host activity would throw
        // ClassCastException here.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("My Orders");
        }

        // initView must run before the first fetch, since callGetOrdersApi calls
        // notifyDataSetChanged on the adapter that initView creates.
        initView(view);

        // Example: opened with "orderid" set, the details screen replaces this one at once and no
        // list request is sent; opened without it, the first pass fetches with a progress dialog
        // (call 0) and later passes only call setView.
        if (stNotiOrderID != null) {
            goToViewOrder(stNotiOrderID);
            stNotiOrderID = null;
        } else {
            if (i == 0) {
                callGetOrdersApi(0);
                i++;
            } else {
                setView();
            }
        }


        ordersView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), ordersView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes ordersList directly, so the check keeps a tap on a row with
                // no adapter position from reaching get().
                if (position != RecyclerView.NO_POSITION) {

                    OrderModel orderModel = ordersList.get(position);

                    setOptionsPopup(orderModel);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        // The add button opens AddNewOrder with no arguments, whereas the edit path passes a
        // parsed order under "orderModel".
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(new AddNewOrder());
                }
            }
        });
    }

    private void goToViewOrder(String orderID) {
        if (getActivity() != null) {

            Bundle bundle = new Bundle();
            OrderDetailsFrag orderDetailsFrag = new OrderDetailsFrag();

            // The target screen reads the id under the key "orderID", which differs in case from
            // the "orderid" key this fragment receives.
            bundle.putString("orderID", orderID);

            orderDetailsFrag.setArguments(bundle);

            ((MainActivity) getActivity()).replaceFragment(orderDetailsFrag);
        }
    }

    /**
     * Builds the actions allowed for the order's status, matched ignoring case, and whether its
     * vendor id contains "f_". Example: status "Created" with vendor id "v12" gives View, Edit and
     * Confirm the Order, while "f_3" gives only View and Edit. A status outside the five checked
     * leaves the list empty, and the dialog then opens with no rows.
     */
    private void setOptionsPopup(OrderModel orderModel) {

        if (getActivity() != null) {

            // Dismissing first keeps quick repeated taps from stacking several dialogs.
            if (optionsDialog != null && optionsDialog.isShowing()) {
                optionsDialog.dismiss();
                optionsDialog = null;
            }

            optionsDialog = new Dialog(getActivity());
            optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Clears the window's default background so only the layout's own drawing shows.
            optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            optionsDialog.setCanceledOnTouchOutside(true);
            optionsDialog.setContentView(R.layout.dialog);

            TextView textView = ((TextView) optionsDialog.findViewById(R.id.select));
            textView.setText("Select");

            RecyclerView recyclerView = optionsDialog.findViewById(R.id.dialoglist);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            final ArrayList<String> optionsList = new ArrayList<>();

            if (orderModel.getOrderStatus().equalsIgnoreCase("Created")) {
                optionsList.add("View");
                optionsList.add("Edit");
                if (!orderModel.getVendorid().contains("f_"))
                    optionsList.add("Confirm the Order");
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Confirmed")) {
                optionsList.add("View");
                optionsList.add("Mark as Paid");
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Paid")) {
                optionsList.add("View");
                if (!orderModel.getVendorid().contains("f_"))
                    optionsList.add("Mark as Delivered");
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Fulfilled")) {
                optionsList.add("View");
                if (orderModel.getVendorid().contains("f_"))
                    optionsList.add("Mark as Delivered");
            } else if (orderModel.getOrderStatus().equalsIgnoreCase("Delivered")) {
                optionsList.add("View");
            }

            // When View is the only choice the dialog is skipped and the details screen opens
            // directly. Example: status "Delivered", or "Paid" with vendor id "f_3", both give
            // just ["View"].
            if (optionsList.size() == 1 && optionsList.get(0).equalsIgnoreCase("View")) {
                goToViewOrder(orderModel.get_id());
            } else {
                SelectItemsDialogAdapter selectItemsDialogAdapter = new SelectItemsDialogAdapter(getActivity(), optionsList, "orderOptions");
                recyclerView.setAdapter(selectItemsDialogAdapter);
                selectItemsDialogAdapter.notifyDataSetChanged();


                // Each tap dismisses the dialog, then matches the tapped label ignoring case, so
                // these labels must stay the same as the strings added above.
                recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        if (optionsDialog != null && optionsDialog.isShowing()) {
                            optionsDialog.dismiss();
                        }

                        String stSelectedOption = optionsList.get(position);

                        if (stSelectedOption.equalsIgnoreCase("View")) {
                            goToViewOrder(orderModel.get_id());
                        } else if (stSelectedOption.equalsIgnoreCase("Edit")) {
                            goToEditOrder(orderModel.get_id());
                        } else if (stSelectedOption.equalsIgnoreCase("Confirm the Order")) {
                            goToConfirmOrder(orderModel.get_id());
                        } else if (stSelectedOption.equalsIgnoreCase("Mark as Paid")) {
                            goToMarkAsPaid(orderModel);
                        } else if (stSelectedOption.equalsIgnoreCase("Mark as Fulfilled")) {
                            goToFulfilled(orderModel.get_id());
                        } else if (stSelectedOption.equalsIgnoreCase("Mark as Delivered")) {
                            goToDelivered(orderModel.get_id());
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                // The dialog is shown only on this branch, after its list and tap handler are in
                // place.
                if (optionsDialog != null && !optionsDialog.isShowing()) {
                    optionsDialog.show();
                }
            }

        }
    }


    /**
     * ConfirmOrderFragment serves three actions, told apart by the "type" argument: 0 confirm, 1
     * fulfilled, 2 delivered, as set by the three methods here.
     */
    private void goToDelivered(String orderID) {

        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();

        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderID);
        bundle.putInt("type", 2);

        confirmOrderFragment.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }

    }

    private void goToFulfilled(String orderID) {

        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();

        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderID);
        bundle.putInt("type", 1);

        confirmOrderFragment.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }

    }

    /**
     * Passes the order's amount to pay as a string under "paidAmount" along with its id.
     */
    private void goToMarkAsPaid(OrderModel orderModel) {

        OrderMarkasPaidFragment orderMarkasPaidFragment = new OrderMarkasPaidFragment();

        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderModel.get_id());
        bundle.putString("paidAmount", orderModel.getAmountToPay());

        orderMarkasPaidFragment.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(orderMarkasPaidFragment);
        }
    }

    private void goToConfirmOrder(String orderID) {

        ConfirmOrderFragment confirmOrderFragment = new ConfirmOrderFragment();

        Bundle bundle = new Bundle();
        bundle.putString("orderID", orderID);
        bundle.putInt("type", 0);


        confirmOrderFragment.setArguments(bundle);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).replaceFragment(confirmOrderFragment);
        }


    }

    /**
     * Editing needs the full order, so it first fetches it; navigation happens later in
     * notifySuccess for the "orderDt" tag.
     */
    private void goToEditOrder(String orderID) {

        callGetOrderDt(orderID);

    }

    /**
     * The progress dialog shown here is closed in notifySuccess or notifyError for this request.
     */
    private void callGetOrderDt(String orderID) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(OrdersSummary.this).tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/SpecificOrder/" + orderID,
                        null, "orderDt", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * call 0 is the first load and shows a blocking progress dialog; 1 is used by swipe refresh
     * and refreshData, where the swipe spinner is already the busy sign.
     */
    private void callGetOrdersApi(int call) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (call == 0)
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                // Clearing before the request means the reply's addAll fills an empty list, so
                // repeated refreshes do not duplicate rows.
                ordersList.clear();
                ordersAdapter.notifyDataSetChanged();
                new VolleyService(OrdersSummary.this).tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/AllOrders/" + currentSchool.getSchoolid(),
                        null, "ordersSummary", userdata.getToken());

            } else {
                // Offline, no reply will arrive to stop the swipe spinner, so it is stopped here.
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        ordersView = view.findViewById(R.id.orders_view);

        emptyContentLay = view.findViewById(R.id.empty_content_lay);

        txEmpty1 = view.findViewById(R.id.text_1);
        txEmpty2 = view.findViewById(R.id.text_2);

        txEmpty1.setText("No order is added yet!");
        // Html.fromHtml renders the font tag so the plus sign appears in colour.
        txEmpty2.setText(Html.fromHtml("Click on the <font color='#ff4181'> + </font> button to add new bundle"));

        addFab = view.findViewById(R.id.add_fab);

        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip some relayout.
        ordersView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ordersView.setLayoutManager(layoutManager);
        ordersAdapter = new OrdersAdapter(getActivity(), ordersList);
        ordersView.setAdapter(ordersAdapter);

    }


    @Override
    public void onRefresh() {
        // Passes 1 so no progress dialog covers the swipe spinner.
        callGetOrdersApi(1);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Both reply branches close the progress dialog first so it never stays up. A "status" of
        // false leaves the list as callGetOrdersApi cleared it, and the empty state is shown.
        if (requestType.equals("ordersSummary")) {
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A TypeToken carries the generic List<OrderModel> type to Gson, which maps each
                // "details" element to one OrderModel.
                if (jsonObject.getBoolean("status")) {

                    JSONArray array = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OrderModel>>() {
                    }.getType();
                    List<OrderModel> list = gson.fromJson(array.toString(), type);
                    ordersList.addAll(list);
                    setView();
                } else {
                    setView();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("orderDt")) {
            MyProgressDialog.dismiss();
            final JSONObject jsonObject = (JSONObject) response;
            try {
                // Both a true "status" and at least one element are required; otherwise nothing is
                // opened and the screen stays as it is.
                if (jsonObject.getBoolean("status") && jsonObject.getJSONArray("details").length() > 0) {

                    JSONArray array = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ViewOrderModel>>() {
                    }.getType();
                    List<ViewOrderModel> list = gson.fromJson(array.toString(), type);

                    // Only the first element is used. An empty "details" array opens nothing.
                    vieworderModel = list.get(0);

                    AddNewOrder addNewOrder = new AddNewOrder();
                    Bundle bundle = new Bundle();
                    // ViewOrderModel goes in as a Parcelable, so AddNewOrder reads it back with
                    // the "orderModel" key.
                    bundle.putParcelable("orderModel", vieworderModel);
                    addNewOrder.setArguments(bundle);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).replaceFragment(addNewOrder);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies the adapter first so the rows match ordersList, then shows either the list or the
     * empty message; zero orders shows only the message.
     */
    private void setView() {
        ordersAdapter.notifyDataSetChanged();
        if (ordersList.size() > 0) {
            ordersView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            ordersView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both branches close the progress dialog; a NetworkError shows the offline snackbar and a
     * ServerError with status 498 asks MainActivity to log out. Other errors show nothing extra.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("ordersSummary")) {
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                }
            }
            // Because the list was cleared before the request, a failed fetch falls back to the
            // empty-state message here.
            setView();
        } else {
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }
            }
        }
    }


    /**
     * Public reload with the same behaviour as a swipe: no progress dialog, list cleared and
     * refetched.
     */
    public void refreshData() {
        callGetOrdersApi(1);
    }

    private void callVendorsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                stVendorTYpeID = null;
                new VolleyService(OrdersSummary.this).tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/AllVendors/" + currentSchool.getSchoolid(),
                        null, "vendorsSummary", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }
}
