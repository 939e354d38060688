/*
 * Builds and submits a purchase order for a chosen vendor, or edits or deletes an existing one
 * when the arguments carry an "orderModel". In edit mode, onCreate copies that order into a
 * VendorModel and groups its flat item list into entries: one per stock item and one per bundle.
 * onViewCreated binds the views, shows the vendor and entries, and wires buttons that open the
 * vendor, bundle and stock-item screens. The public setSelected methods replace the vendor or one
 * kind of entry. The shared list selTotalOrderItemsList feeds the adapter, the displayed total,
 * validation and the JSON body. Saving sends AddOrder or EditOrder, the menu's delete sends
 * DeleteOrder, and VolleyService reports each result back through notifySuccess or notifyError by
 * that tag.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AddOrderDtAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.VendorModel;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that each VolleyService built with this fragment reports its responses to
 * notifySuccess and notifyError, with the tag passed to tokenBase.
 */
public class AddNewOrder extends Fragment implements IResult {

    private MaterialButton btnSave, btnSelVendor, btnSelItems;
    private ImageView imgCompanyLogo;
    private TextView txCompanyName, txCompanyLocation, txMobile, txNoVendoeSel, txNoItemSel, txTotalOrderAmount, txMail;
    private AddOrderDtAdapter addOrderDtAdapter;
    private VendorModel selVendorModel;
    /**
     * Each entry is either a stock item (empty bundleID, exactly one item carrying its own
     * quantity) or a bundle (non-empty bundleID, entry quantity is the number of bundles, and each
     * item's quantity is per bundle).
     */
    private ArrayList<OrderItemCustomModel> selTotalOrderItemsList = new ArrayList<>();
    private CardView mCardView;
    /**
     * Starts at 0, so the first tap on save always passes the ten-second check.
     */
    private long buttonClickedTime;
    /**
     * Holds the delete confirmation so its button handlers can dismiss it.
     */
    private Dialog dialog;
    /**
     * These labels are matched by exact string in openOptionsPopup, so renaming one here breaks
     * that branch.
     */
    private ArrayList<String> optionsList;
    private EnqSortOptionsDialog optionsDialog;
    private RecyclerView orderItemsView;
    private String stVendorTypeID ;
    /**
     * Set only in edit mode; its _id is appended to the edit and delete request paths.
     */
    private ViewOrderModel orderModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        optionsList = new ArrayList<>();
        optionsList.add("Bundles");
        optionsList.add("Stock Items");
        // Any arguments mean edit mode; the same null check later picks the title, button text,
        // request type and delete menu visibility.
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderModel = bundle.getParcelable("orderModel");
            // The order's vendor fields are copied into a VendorModel so that display, the pickers
            // and postOrder work with one vendor type in both modes.
            selVendorModel = new VendorModel();
            selVendorModel.setCompanyName(orderModel.getCompanyName());
            selVendorModel.setCreatedOn(orderModel.getCreatedOn());
            // Franchise vendor ids carry an "f_" prefix
            if(orderModel.getVendorid().contains("f_")) {
                // Strips the prefix for display and picker use; postOrder adds "f_" back whenever
                // the type is "Franchise".
                selVendorModel.set_id(orderModel.getVendorid().replaceAll("f_", ""));
                selVendorModel.setType("Franchise");
            }else {
                selVendorModel.set_id(orderModel.getVendorid());
                selVendorModel.setType("School");
            }
            selVendorModel.setStatus(orderModel.getStatus());
            selVendorModel.setName(orderModel.getVendorName());
            selVendorModel.setCountry(orderModel.getCountry());
            selVendorModel.setState(orderModel.getState());
            selVendorModel.setCity(orderModel.getCity());
            selVendorModel.setCompanycountry_name_code(orderModel.getCompanycountry_name_code());
            selVendorModel.setCompanyCountryCode(orderModel.getCompanyCountryCode());
            selVendorModel.setCompanyPhone(orderModel.getCompanyPhone());
            selVendorModel.setCompanyEmail(orderModel.getCompanyEmail());
            selVendorModel.setCompanyLogo(orderModel.getCompanyLogo());
            // Cleared first so that running onCreate again does not duplicate entries.
            selTotalOrderItemsList.clear();
            // Stock items get one entry each; items of the same bundle are grouped into one entry
            if(orderModel.getItems().size() > 0) {
                for (int i = 0; i < orderModel.getItems().size(); i++) {
                    // The first item always starts a new entry. A bundle item takes
                    // getOrderQuantity (bundles ordered), and a stock item takes its own
                    // getQuantity.
                    if(selTotalOrderItemsList.size() == 0) {
                        OrderItemCustomModel tm = new OrderItemCustomModel();
                        tm.setBundleID(orderModel.getItems().get(i).getBundleID());
                        if(orderModel.getItems().get(i).getBundleID().isEmpty()){
                            tm.setQuantity(orderModel.getItems().get(i).getQuantity());
                        }else {
                            tm.setQuantity(orderModel.getItems().get(i).getOrderQuantity());
                        }
                        ViewOrderModel.Items  orderItem = orderModel.getItems().get(i);
                        ArrayList<ViewOrderModel.Items> items = new ArrayList<>();
                        items.add(orderItem);
                        tm.setItems(items);
                        selTotalOrderItemsList.add(tm);
                    }else {
                        // Stock items are never merged, so a stock item that appears twice yields
                        // two entries.
                        if(orderModel.getItems().get(i).getBundleID().isEmpty()){
                            OrderItemCustomModel tm = new OrderItemCustomModel();
                            tm.setBundleID(orderModel.getItems().get(i).getBundleID());
                            tm.setQuantity(orderModel.getItems().get(i).getQuantity());
                            ViewOrderModel.Items orderItem = orderModel.getItems().get(i);
                            ArrayList<ViewOrderModel.Items> items = new ArrayList<>();
                            items.add(orderItem);
                            tm.setItems(items);
                            selTotalOrderItemsList.add(tm);
                        }else {
                            // containsBundle appends the item to a matching bundle entry as a side
                            // effect. Example: items A(bundle B1), S(stock), C(bundle B1) give
                            // entries [B1 with A and C, S]. The B1 quantity comes from A's
                            // orderQuantity.
                            boolean found = containsBundle(orderModel.getItems().get(i));
                            if(!found) {
                                OrderItemCustomModel tm = new OrderItemCustomModel();
                                tm.setBundleID(orderModel.getItems().get(i).getBundleID());
                                tm.setQuantity(orderModel.getItems().get(i).getOrderQuantity());
                                ViewOrderModel.Items orDetails = orderModel.getItems().get(i);
                                ArrayList<ViewOrderModel.Items> items = new ArrayList<>();
                                items.add(orDetails);
                                tm.setItems(items);
                                selTotalOrderItemsList.add(tm);
                            }
                        }

                    }
                }
            }

        }
    }

    /**
     * Scans entries in order, skips stock entries, and appends the item to the first bundle entry
     * whose bundleID is equal. It returns true only when such an entry existed, so the caller
     * creates a new entry only on false.
     */
    private boolean containsBundle(ViewOrderModel.Items item) {
        boolean found = false;
        for(int i = 0; i < selTotalOrderItemsList.size(); i ++){
            if(!selTotalOrderItemsList.get(i).getBundleID().isEmpty()) {
                if (selTotalOrderItemsList.get(i).getBundleID().equals(item.getBundleID())) {
                    found = true;
                    ArrayList<ViewOrderModel.Items> items =  selTotalOrderItemsList.get(i).getItems();
                    items.add(item);
                    selTotalOrderItemsList.get(i).setItems(items);
                    break;
                }
            }
        }
        return found;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null root, so the layout's own root parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.frag_add_new_order_frag_lay, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        }

        // Must run before setVendorData and setItemsData, which write into the views and the
        // adapter it creates.
        intitView(view);
        if(getArguments() == null) {
            ((MainActivity) getActivity()).center_title1.setText("New Purchase Order");
            btnSave.setText("Create Order");
        }else {
            ((MainActivity) getActivity()).center_title1.setText("Edit Purchase Order");
            btnSave.setText("Save");
        }
        // In edit mode this shows what onCreate rebuilt; in a new order with no vendor it shows
        // the empty placeholders.
        setVendorData();
        setItemsData();
        btnSelVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VendorsSummaryFragment fragment = new VendorsSummaryFragment();
                Bundle bundle = new Bundle();
                // Passes the current vendor, which is null in a new order until one is chosen.
                bundle.putParcelable("selVendor", selVendorModel);
                fragment.setArguments(bundle);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }

            }
        });
        btnSelItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // A vendor is required first, because the pickers receive the franchise id
                    // when the vendor is a franchise.
                    if(selVendorModel != null) {
                        openOptionsPopup();
                    }else {
                        AppController.getInstance().setToast("Select Vendor");
                    }
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() != null) {
                    // Ignore repeated taps within 10 seconds
                    if ((new Date().getTime() - buttonClickedTime) > 10 * 1000) {
                        // The timestamp is taken before validation, so even a tap that fails
                        // validation blocks the next tap. Example: a tap at 0 s shows a toast, and
                        // a tap at 5 s does nothing.
                        buttonClickedTime = new Date().getTime();
                        if (getArguments() != null) {
                            AppController.getInstance().trackEvent("Edit  Order");
                        } else {
                            AppController.getInstance().trackEvent("Post New Order");
                        }
                        checkValidations();
                    }
                }
            }
        });

    }

    /**
     * Checks in order: a vendor exists, at least one entry exists, and at least one entry has a
     * positive quantity. Only then is the order sent; each failure shows its own toast.
     */
    private void checkValidations() {
        if(selVendorModel != null) {
            if(selTotalOrderItemsList.size() > 0) {
                boolean qunatityValidation = checkQunatityValidation();
                if(qunatityValidation) {
                    postOrder();
                }else {
                    AppController.getInstance().setToast("Select any  item/bundle qunatity must be atleast one");
                }
            }else {
                AppController.getInstance().setToast("Select atleast one item/bundle");
            }
        }else {
            AppController.getInstance().setToast("Select a vendor");
        }
    }

    private void postOrder() {
        // Shown before the network check; the offline branch and the response handlers dismiss it.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject jsonObject = new JSONObject();
        Shared shared = new Shared();
        Userdata udata = shared.getuserData(getActivity());
        Userdata.Details details = shared.getCurrentSchool(getActivity());
        try {
            jsonObject.put("vendorName", selVendorModel.getName());
            jsonObject.put("companyName", selVendorModel.getCompanyName());
            jsonObject.put("companyLogo", selVendorModel.getCompanyLogo());
            jsonObject.put("companyEmail", selVendorModel.getCompanyEmail());
            jsonObject.put("companyPhone", selVendorModel.getCompanyPhone());
            jsonObject.put("companyCountryCode", selVendorModel.getCompanyCountryCode());
            jsonObject.put("companycountry_name_code", selVendorModel.getCompanycountry_name_code());
            jsonObject.put("city", selVendorModel.getCity());
            jsonObject.put("state", selVendorModel.getState());
            jsonObject.put("country", selVendorModel.getCountry());
            jsonObject.put("schoolid", details.getSchoolid());
            // The order's Type is always "School", whatever the vendor type; the vendor type shows
            // only through the "f_" prefix on vendorid.
            jsonObject.put("Type", "School");
            if(selVendorModel.getType().equals("Franchise")) {
                jsonObject.put("vendorid", "f_" + selVendorModel.get_id());
            }else {
                jsonObject.put("vendorid", selVendorModel.get_id());
            }
            JSONArray itemsArray = new JSONArray();
            // Each bundle entry is flattened into one JSON row per item. The amount is quantity ×
            // cost for stock and item quantity × cost × bundle count for bundles. Example: bundle
            // ×2 with items 3×10.0 and 1×5.0 gives 70, plus stock 4×2.5 gives 10, so the total is
            // 80.0.
            float amountToPay = 0;
            for(int i =0; i < selTotalOrderItemsList.size(); i++) {
                OrderItemCustomModel companion = selTotalOrderItemsList.get(i);
                if(companion.getBundleID().isEmpty()) {
                    JSONObject newItemObj = new JSONObject();
                    // Stock rows send empty bundle fields, which marks them as stock rows in the
                    // body.
                    newItemObj.put("bundleName", "");
                    newItemObj.put("bundleID", "");
                    newItemObj.put("orderQuantity", "");
                    newItemObj.put("itemName", companion.getItems().get(0).getItemName());
                    newItemObj.put("itemid", companion.getItems().get(0).getItemid());
                    newItemObj.put("cost", companion.getItems().get(0).getCost());
                    newItemObj.put("quantity", companion.getItems().get(0).getQuantity());
                    newItemObj.put("AddedBy", companion.getItems().get(0).getAddedBy());
                    itemsArray.put(newItemObj);
                    amountToPay+=Integer.parseInt(companion.getItems().get(0).getQuantity()) * Float.parseFloat(companion.getItems().get(0).getCost());
                }else {
                    for(int j = 0; j < companion.getItems().size(); j++) {
                        JSONObject newItemObj = new JSONObject();
                        newItemObj.put("bundleName", companion.getItems().get(j).getBundleName());
                        newItemObj.put("bundleID", companion.getBundleID());
                        // The bundle count is repeated on every row of that bundle.
                        newItemObj.put("orderQuantity", companion.getQuantity());
                        newItemObj.put("itemName", companion.getItems().get(j).getItemName());
                        newItemObj.put("itemid", companion.getItems().get(j).getItemid());
                        newItemObj.put("cost", companion.getItems().get(j).getCost());
                        newItemObj.put("quantity", companion.getItems().get(j).getQuantity());
                        newItemObj.put("AddedBy", companion.getItems().get(j).getAddedBy());
                        itemsArray.put(newItemObj);
                        int qun = Integer.parseInt(companion.getQuantity());
                        amountToPay+= ((Integer.parseInt(companion.getItems().get(j).getQuantity()) * Float.parseFloat(companion.getItems().get(j).getCost())) * qun);
                    }
                }
            }
            jsonObject.put("items", itemsArray);
            // Sent as the String of a float, e.g. "80.0".
            jsonObject.put("amountToPay", String.valueOf(amountToPay));
            // The body is built before the connectivity check, so validation and totals do not
            // depend on the network.
            if (AppController.getInstance().haveNetworkConnection()) {

                if (getActivity() != null) {
                    // Edit mode adds the acting staff's name and id, then PUTs to the order's id
                    // with tag "EditOrder".
                    if(getArguments() != null) {
                        jsonObject.put("staffName", details.getFirstname());
                        jsonObject.put("staffID", details.get_id());
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://orders-api.example/Prod/api/EditOrder/" + orderModel.get_id(), jsonObject, "EditOrder", udata.getToken());
                    }else {
                        // A new order carries an "updated" array with one entry: creator name, id,
                        // and creation time in epoch milliseconds.
                        JSONArray array = new JSONArray();
                        JSONObject createdObject = new JSONObject();
                        createdObject.put("updatedByName", details.getFirstname());
                        createdObject.put("updatedByid", details.get_id());
                        Date date = new Date();
                        long time = date.getTime();
                        createdObject.put("updatedTime", time);
                        array.put(createdObject);
                        jsonObject.put("updated", array);
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.POST, "https://orders-api.example/Prod/api/AddOrder", jsonObject, "AddOrder", udata.getToken());

                    }
                }
            } else {
                // Offline with an activity shows MainActivity's snackbar and closes the progress
                // dialog. Without an activity, only a toast is shown.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                    MyProgressDialog.dismiss();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any entry has a positive quantity, so zero-quantity entries pass
     * when another entry is positive. Example: [stock qty 0, bundle qty 1] gives true; an empty
     * list gives false.
     */
    private boolean checkQunatityValidation() {
        boolean available = false;
        for(int i =0; i < selTotalOrderItemsList.size(); i++) {
            OrderItemCustomModel tm = selTotalOrderItemsList.get(i);
            if (tm.getBundleID().isEmpty()) {
                // For stock entries the quantity lives on the single item, but for bundles it is
                // the entry's bundle count.
                if(Integer.parseInt(tm.getItems().get(0).getQuantity()) > 0) {
                    available = true;
                    break;
                }
            } else {
                if(Integer.parseInt(tm.getQuantity()) > 0) {
                    available = true;
                    break;
                }
            }
        }
        return available;

    }

    /**
     * Refreshes everything that depends on the list: adapter data, list or empty-label visibility,
     * and the total.
     */
    private void setItemsData() {
        // The adapter exists only after intitView, so calls before the view is built skip the
        // adapter update.
        if(addOrderDtAdapter != null)
        addOrderDtAdapter.setData(selTotalOrderItemsList);
        if(selTotalOrderItemsList.size() > 0 ) {
            orderItemsView.setVisibility(View.VISIBLE);
            txNoItemSel.setVisibility(View.GONE);
        }else {
            orderItemsView.setVisibility(View.GONE);
            txNoItemSel.setVisibility(View.VISIBLE);
        }
        calculateTotalAmount();
    }

    /**
     * Offers the two labels in optionsList. The chosen one opens the matching picker with only the
     * entries of that kind as "selList", isFrom 0, and "franchiseID" for franchise vendors.
     */
    private void openOptionsPopup() {
        if(getActivity() != null) {
            optionsDialog = new EnqSortOptionsDialog(getActivity(), optionsList, "orderItemsType", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object object) {
                    if (getActivity() != null) {
                        String sortType = (String) object;
                        Bundle bundle = new Bundle();
                        ArrayList<OrderItemCustomModel> bundesList = new ArrayList<>();
                        ArrayList<OrderItemCustomModel> stockList = new ArrayList<>();
                        // Entries are split by kind because setSelectedBundles and
                        // setSelectedItems each replace only their own kind, so the other kind
                        // survives a round trip.
                        for(int i = 0; i < selTotalOrderItemsList.size(); i++) {
                            if(selTotalOrderItemsList.get(i).getBundleID().isEmpty()) {
                                stockList.add(selTotalOrderItemsList.get(i));
                            }else {
                                bundesList.add(selTotalOrderItemsList.get(i));
                            }
                        }
                        // Exact matches against the optionsList labels; any other value opens
                        // nothing.
                        if (sortType.equals("Bundles")) {
                            bundle.putParcelableArrayList("selList", bundesList);
                            bundle.putInt("isFrom", 0);
                            if(selVendorModel.getType().equals("Franchise")) {
                                bundle.putString("franchiseID", selVendorModel.get_id());
                            }
                            BundlesSummaryFrag bundlesSummaryFrag = new BundlesSummaryFrag();
                            bundlesSummaryFrag.setArguments(bundle);
                            if (getActivity()!= null)
                                ((MainActivity) getActivity()).replaceFragment(bundlesSummaryFrag);
                        } else if (sortType.equals("Stock Items")) {
                            bundle.putParcelableArrayList("selList", stockList);
                            bundle.putInt("isFrom", 0);
                            if(selVendorModel.getType().equals("Franchise")) {
                                bundle.putString("franchiseID", selVendorModel.get_id());
                            }
                            StockItemsFragment stockItemsFragment = new StockItemsFragment();
                            stockItemsFragment.setArguments(bundle);
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).replaceFragment(stockItemsFragment);
                        }
                    }
                }
            });
            // Shown only while the activity is alive and not finishing; the title is set after
            // show.
            if (!(getActivity() == null || getActivity().isFinishing())) {
                optionsDialog.show();
                optionsDialog.setTitle("Select from");
            }
        }
    }

    /**
     * Looks up every view and builds the adapter, which shares the same list instance as this
     * fragment.
     */
    private void intitView(View view) {
        btnSave = view.findViewById(R.id.save_btn);
        btnSelVendor = view.findViewById(R.id.btn_add_vendor);
        btnSelItems = view.findViewById(R.id.btn_add_items);
        imgCompanyLogo = view.findViewById(R.id.company_logo);
        txCompanyName = view.findViewById(R.id.tx_company_name_val);
        txCompanyLocation = view.findViewById(R.id.tx_loc_val);
        txMobile = view.findViewById(R.id.tx_mobile_no);
        txMail = view.findViewById(R.id.tx_email);
        mCardView = view.findViewById(R.id.card_view);
        txNoVendoeSel = view.findViewById(R.id.no_vendor_text);
        txNoItemSel = view.findViewById(R.id.no_item_text);
        txTotalOrderAmount = view.findViewById(R.id.tx_total_amount_val);

        orderItemsView = view.findViewById(R.id.orders_view);
        orderItemsView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        orderItemsView.setLayoutManager(layoutManager);
        addOrderDtAdapter = new AddOrderDtAdapter(getActivity(), selTotalOrderItemsList, 0, new AddOrderDtAdapter.OnOrderDeleteClickListener() {
            @Override
            public void onDeleted(OrderItemCustomModel item) {
                // Removal goes through this list, which the adapter shares, and setItemsData then
                // refreshes the adapter, visibility and total.
                selTotalOrderItemsList.remove(item);
                setItemsData();
            }

            @Override
            public void onEdited() {
                // Only the total is recomputed; the list is not handed to the adapter again.
                calculateTotalAmount();
            }
        });
        orderItemsView.setAdapter(addOrderDtAdapter);
    }

    /**
     * Uses the same formula as postOrder, parsed with Long. Example: stock 4×2.5 plus bundle ×2 of
     * (3×10.0 + 1×5.0) gives 80.0. It is formatted by MainActivity and suffixed " INR".
     */
    private void calculateTotalAmount() {
        float totalAmount = 0;
        for (int i = 0; i < selTotalOrderItemsList.size(); i++) {
            OrderItemCustomModel tm = selTotalOrderItemsList.get(i);
            if (tm.getBundleID().isEmpty()) {
                totalAmount += Long.parseLong(tm.getItems().get(0).getQuantity()) * Float.parseFloat(tm.getItems().get(0).getCost());
            } else {
                long enteredQun = Long.parseLong(tm.getQuantity());
                for (int j = 0; j < tm.getItems().size(); j++) {
                    ViewOrderModel.Items model = tm.getItems().get(j);
                    totalAmount += (Long.parseLong(model.getQuantity()) * Float.parseFloat(model.getCost())) * enteredQun;
                }
            }
        }
        // Skipped when detached, since the formatter lives on MainActivity.
        if (getActivity() != null) {
            String costt = ((MainActivity) getActivity()).getFormatedNumber(String.valueOf(totalAmount));
            txTotalOrderAmount.setText(costt + " INR");
        }
    }

    public void setSelectedVendor(VendorModel vendorModel) {
        // Changing to a vendor of another type clears the selected items
        if(selVendorModel != null && !selVendorModel.getType().equals(vendorModel.getType())) {
            selTotalOrderItemsList.clear();
            setItemsData();
        }
        // Assigned after the type comparison above, so that comparison sees the old vendor; the
        // first selection, from null, never clears items.
        selVendorModel = vendorModel;
        setVendorData();
    }

    /**
     * Fills the vendor card, or shows the no-vendor label when none is chosen.
     */
    private void setVendorData() {
        if (selVendorModel != null) {
            if(selVendorModel.getCompanyLogo() != null && !selVendorModel.getCompanyLogo().isEmpty()){
                // Loads the logo as a 35×35 circle with the vendors icon as fallback; an empty or
                // null logo shows the icon directly.
                AppController.getInstance().setImageCircle(selVendorModel.getCompanyLogo(), R.drawable.ic_vendors, imgCompanyLogo, 35, 35);
            }else {
                imgCompanyLogo.setImageResource(R.drawable.ic_vendors);
            }
            txCompanyName.setText(selVendorModel.getCompanyName());
            // Location is "City, State" when both exist, the one that exists otherwise, else "-".
            // Example: city "X" and state empty give "X".
            String local = "-";
            if (selVendorModel.getCity() != null && !selVendorModel.getCity().isEmpty()) {
                local = selVendorModel.getCity();
                if (selVendorModel.getState() != null && !selVendorModel.getState().isEmpty()) {
                    local = local + ", " + selVendorModel.getState();
                }
            } else if (selVendorModel.getState() != null && !selVendorModel.getState().isEmpty()) {
                local = selVendorModel.getState();
            }
            txCompanyLocation.setText(local);
            txMobile.setText(selVendorModel.getCompanyCountryCode() + " - " + selVendorModel.getCompanyPhone());
            if (selVendorModel.getCompanyEmail() != null && !selVendorModel.getCompanyEmail().isEmpty()) {
                txMail.setText(selVendorModel.getCompanyEmail());
            }else {
                txMail.setText("-");
            }
            txNoVendoeSel.setVisibility(View.GONE);
            mCardView.setVisibility(View.VISIBLE);
        } else {
            txNoVendoeSel.setVisibility(View.VISIBLE);
            mCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops every bundle entry and appends the given list, keeping stock entries. Iteration runs
     * over a copy, so removal does not shift the indexes being read. Example: [S1, B1, S2] with
     * [B2] gives [S1, S2, B2].
     */
    public void setSelectedBundles(ArrayList<OrderItemCustomModel> bundleModels) {
        ArrayList<OrderItemCustomModel> temp  = new ArrayList<>();
        temp.addAll(selTotalOrderItemsList);
        for(int i = 0; i < temp.size(); i++) {
            if(!temp.get(i).getBundleID().isEmpty()){
                selTotalOrderItemsList.remove(temp.get(i));
            }
        }
        selTotalOrderItemsList.addAll(bundleModels);
        setItemsData();
    }

    /**
     * Mirror of setSelectedBundles: it drops every stock entry, keeps bundles, and appends the
     * given stock entries at the end.
     */
    public void setSelectedItems(ArrayList<OrderItemCustomModel> itemSelList) {
        ArrayList<OrderItemCustomModel> temp  = new ArrayList<>();
        temp.addAll(selTotalOrderItemsList);
        for(int i = 0; i < temp.size(); i++) {
            if(temp.get(i).getBundleID().isEmpty()){
                selTotalOrderItemsList.remove(temp.get(i));
            }
        }
        selTotalOrderItemsList.addAll(itemSelList);
        setItemsData();
    }
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("AddOrder") || requestType.equals("EditOrder") || requestType.equals("DeleteOrder")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonRootObject = new JSONObject(response.toString());
                // The same "status" flag decides success for all three request types.
                boolean is_delete = jsonRootObject.getBoolean("status");
                if (is_delete) {
                    String message = jsonRootObject.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact(requestType);
                    }
                } else {
                    MyProgressDialog.dismiss();
                    if (jsonRootObject.has("message")) {
                        String message = jsonRootObject.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {

            try {
                // Decodes the raw error body as UTF-8 before reading its JSON "message".
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int respCode = error.networkResponse.statusCode;
                JSONObject resObject = new JSONObject(responseBody);
                String mmesage = resObject.getString("message");
                // 498: session token is no longer valid
                if (respCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                } else {
                    if (mmesage != null) {
                        AppController.getInstance().setToast(mmesage);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }

        }
        MyProgressDialog.dismiss();

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_delete_);
        if(getArguments() != null) {
            item.setVisible(true);
        }else {
            item.setVisible(false);
        }
        View imgDelete = item.getActionView();
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteAlertPopup();
            }
        });
    }

    /**
     * Builds a centered, transparent confirmation dialog. OK dismisses it and then starts
     * deleteOrder; the other button only dismisses it.
     */
    private void openDeleteAlertPopup() {
        if(getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Applies the DialogTheme window animations to the dialog's appearance.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button buttonok = (Button) dialog.findViewById(R.id.buttonok);
            Button buttonexit = (Button) dialog.findViewById(R.id.buttonexit);
            TextView textm = (TextView) dialog.findViewById(R.id.txview);
            textm.setText("Order would be deleted permanently");
            buttonok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The dialog closes first so that the progress dialog from deleteOrder is not
                    // shown behind it.
                    deleteOrder();

                }
            });
            buttonexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            if (!(getActivity() == null || getActivity().isFinishing())) {
                dialog.show();
            }
        }
    }

    /**
     * PUTs the acting staff's id and name to the order's delete path with tag "DeleteOrder". The
     * response goes through the same notifySuccess branch as a save, so a true status pops this
     * screen.
     */
    private void deleteOrder() {
        // Progress is shown before the connectivity check; the offline branch closes it when an
        // activity is present.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        if (AppController.getInstance().haveNetworkConnection()) {
            if(getActivity() != null) {
                Shared shared = new Shared();
                Userdata.Details detailsData = shared.getCurrentSchool(getActivity());
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("staffID", detailsData.get_id());
                    jsonObject.put("staffName", detailsData.getFirstname());
                    Userdata udata = shared.getuserData(getActivity());
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(Request.Method.PUT, "https://orders-api.example/Prod/api/deleteOrder/" + orderModel.get_id(), jsonObject, "DeleteOrder", udata.getToken());
                }catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
                MyProgressDialog.dismiss();
            } else {
                AppController.getInstance().setToast("Check your Internet Connection");
            }
        }
    }
}
