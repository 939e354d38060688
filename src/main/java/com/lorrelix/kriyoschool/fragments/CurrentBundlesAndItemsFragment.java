/*
 * Shows a school's inventory in two collapsible lists: bundles, and stock items. Each bundle's
 * count is how many complete sets the current stock can make, and the items list shows the stock
 * left after those sets are set aside. callGetStockItemsApi sends two token-based GET requests,
 * and their replies arrive through notifySuccess or notifyError. Each reply fills its own list and
 * increases responseCount, and setView runs only once both have answered. setView walks the
 * bundles in list order, so dragging a bundle, which reruns setView, changes how stock is shared
 * among them.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.CurrentStockBundlesAdapter;
import com.lorrelix.kriyoschool.adapters.CurrentStockItemsAdapter;
import com.lorrelix.kriyoschool.interfaces.CallbackItemTouch;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyItemTouchHelperCallback;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentBundlesAndItemsFragment extends Fragment implements IResult, CallbackItemTouch {
    private RecyclerView stockItemsView,bundlesView;
    /**
     * Stock items as parsed from the server, sorted by item name; setView never changes their
     * quantities, so it can rebuild the displayed figures from them any number of times.
     */
    private ArrayList<StockItemsModel> stockItemsList = new ArrayList<>();
    /**
     * Bundles as parsed and sorted by name, then reordered by drags; setView overwrites each one's
     * quantity with its number of complete sets, and this same list is handed to the bundles
     * adapter.
     */
    private ArrayList<InventoryBundleModel> inventoryBundlesList = new ArrayList<>();
    private TextView txNoItem,txNoBundle,txBundlesHeader,txStocksHeader;
    private ImageView arrowIcon1,arrowIcon2;
    private Shared sp = new Shared();
    /**
     * Both are read in onCreate: the school id goes into both request URLs and the user's token
     * goes with both requests.
     */
    private Userdata.Details currentSchool;
    private Userdata userdata;
    // number of finished requests (items and bundles); the view is built once both are done
    private int responseCount = 0;
    private CurrentStockItemsAdapter currentStockItemsAdapter;
    private CurrentStockBundlesAdapter currentStockBundlesAdapter;
    /**
     * Fresh copies of stockItemsList made by setView and shown by the items adapter; their
     * quantities are what remains after every bundle has taken its share.
     */
    private ArrayList<StockItemsModel> adapterItemsList = new ArrayList<>();
    /**
     * Whether each section is expanded; both start true, so the sections open expanded.
     */
    private boolean isStocksVisible = true,isBundlesVisible = true;

    public static CurrentBundlesAndItemsFragment newInstance() {
        return new CurrentBundlesAndItemsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.current_bundle_and_items_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intitView(view);
        // The lists are cleared before the requests go out, and both flags are true, so the two
        // display calls below show both sections expanded.
        callGetStockItemsApi();
        setBundlesDisplayView();
        setStocksDisplayView();

        // arrowIcon1 and the bundles header both toggle the bundles section; arrowIcon2 and the
        // items header toggle the stock section.
        arrowIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBundlesVisible = !isBundlesVisible;
                setBundlesDisplayView();
            }
        });

        txBundlesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isBundlesVisible = !isBundlesVisible;
                setBundlesDisplayView();
            }
        });

        arrowIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStocksVisible = !isStocksVisible;
                setStocksDisplayView();
            }
        });

        txStocksHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStocksVisible = !isStocksVisible;
                setStocksDisplayView();
            }
        });
    }

    /**
     * Expanded shows the list with the arrow at 270 degrees; collapsing hides it and turns the
     * arrow to 0 only when there are stock items, so with an empty list a tap flips the flag
     * without changing the view.
     */
    private void setStocksDisplayView() {
        if (isStocksVisible) {
            stockItemsView.setVisibility(View.VISIBLE);
            arrowIcon2.setRotation(270);
        } else {
            if (stockItemsList.size() > 0) {
                stockItemsView.setVisibility(View.GONE);
                arrowIcon2.setRotation(0);
            }
        }
    }

    /**
     * Same rule as setStocksDisplayView, applied to the bundles list and arrowIcon1.
     */
    private void setBundlesDisplayView() {
        if (isBundlesVisible) {
            bundlesView.setVisibility(View.VISIBLE);
            arrowIcon1.setRotation(270);
        } else {
            if (inventoryBundlesList.size() > 0) {
                bundlesView.setVisibility(View.GONE);
                arrowIcon1.setRotation(0);
            }
        }
    }

    /**
     * Clears both lists and the reply counter before sending, so a repeat call neither appends to
     * old data nor reaches the count of 2 early; the tags "getStockItems" and "getBundles" let the
     * callbacks tell the two replies apart.
     */
    private void callGetStockItemsApi() {
        AppController.getInstance().trackEvent("Get Cuurent Stock Items ");
        // Without an activity or a connection, no request is sent and the activity's snack bar is
        // shown instead.
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            inventoryBundlesList.clear();
            stockItemsList.clear();
            responseCount = 0;
            new VolleyService(this).tokenBase(Request.Method.GET, "https://inventory-api.example/Prod/api/AllItems/" + currentSchool.getSchoolid(), null, "getStockItems", userdata.getToken());
            new VolleyService(this).tokenBase(Request.Method.GET, "https://inventory-api.example/Prod/api/Allbundles/" + currentSchool.getSchoolid(), null, "getBundles", userdata.getToken());
        } else
            ((MainActivity) getActivity()).showSnack();
    }

    /**
     * Binds each list to its adapter once: the items adapter gets adapterItemsList and the bundles
     * adapter gets inventoryBundlesList, so later changes reach the screen through setData.
     */
    private void intitView(View view) {
        stockItemsView = view.findViewById(R.id.stocks_view);
        stockItemsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        stockItemsView.setLayoutManager(layoutManager2);
        currentStockItemsAdapter = new CurrentStockItemsAdapter(getActivity(), adapterItemsList);
        stockItemsView.setAdapter(currentStockItemsAdapter);
        txNoItem = view.findViewById(R.id.no_item_text);
        arrowIcon1 = view.findViewById(R.id.ic_arrow2);
        arrowIcon2 = view.findViewById(R.id.ic_arrow);
        txBundlesHeader = view.findViewById(R.id.tx_bundles_header);
        txStocksHeader = view.findViewById(R.id.tx_items_header);

        bundlesView = view.findViewById(R.id.bundles_view);
        bundlesView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        bundlesView.setLayoutManager(layoutManager1);
        currentStockBundlesAdapter = new CurrentStockBundlesAdapter(getActivity(), inventoryBundlesList);
        bundlesView.setAdapter(currentStockBundlesAdapter);
        txNoBundle = view.findViewById(R.id.no_bundle_text);

        // Drag reordering is attached only to the bundles list; moves come back through
        // itemTouchOnMove.
        MyItemTouchHelperCallback myItemTouchHelperCallback =new MyItemTouchHelperCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(bundlesView);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("getStockItems")) {
            // The counter goes up before parsing, so a malformed reply still counts and setView
            // still runs after the second reply; the progress dialog is dismissed on each reply.
            responseCount++;
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean status = jsonObject.getBoolean("status");
                // When status is false the list stays empty, and setView later shows the "no
                // items" text.
                if (status) {
                    JSONArray dataArr = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<StockItemsModel>>() {
                    }.getType();
                    stockItemsList.addAll(gson.fromJson(String.valueOf(dataArr), listType));
                    if (stockItemsList.size() > 1) {
                        // Case-insensitive order by item name, for example "apron" before "Book".
                        Collections.sort(stockItemsList, new CustomComparator());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (requestType.equals("getBundles")) {
            MyProgressDialog.dismiss();
            responseCount++;
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray dataArr = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<InventoryBundleModel>>() {
                    }.getType();
                    // Appended to the list that was cleared before the request, so each load holds
                    // only this reply's bundles.
                    inventoryBundlesList.addAll(gson.fromJson(String.valueOf(dataArr), listType));
                    if (inventoryBundlesList.size() > 1) {
                        Collections.sort(inventoryBundlesList, new CustomComparator2());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Whichever reply arrives second, success or error, triggers the one rebuild.
        if (responseCount == 2)
            setView();
    }

    private void setView() {
        adapterItemsList.clear();
        // The parent's edit button is shown only when there are stock items; nothing happens when
        // this fragment has no parent.
        if (stockItemsList.size() > 0) {
            if (getParentFragment() != null) {
                ((CurrentStockFragment)getParentFragment()).editFab.show();
            }
        }else {
            if (getParentFragment() != null) {
                ((CurrentStockFragment)getParentFragment()).editFab.hide();
            }
        }
        // Copies each item field by field so the bundle deductions below change only the copies,
        // leaving stockItemsList intact for the next rebuild.
        for (int i = 0; i < stockItemsList.size(); i++) {
            StockItemsModel stockItemsModel = new StockItemsModel();
            stockItemsModel.setQuantity(stockItemsList.get(i).getQuantity());
            stockItemsModel.set_id(stockItemsList.get(i).get_id());
            stockItemsModel.setItem(stockItemsList.get(i).getItem());
            stockItemsModel.setCategory(stockItemsList.get(i).getCategory());
            stockItemsModel.setCategoryID(stockItemsList.get(i).getCategoryID());
            stockItemsModel.setAlert(stockItemsList.get(i).getAlert());
            stockItemsModel.setAlertQuantity(stockItemsList.get(i).getAlertQuantity());
            stockItemsModel.setCost(stockItemsList.get(i).getCost());
            stockItemsModel.setCreatedOn(stockItemsList.get(i).getCreatedOn());
            stockItemsModel.setNotifyTeam(stockItemsList.get(i).getNotifyTeam());
            stockItemsModel.setPrice(stockItemsList.get(i).getPrice());
            stockItemsModel.setSchoolid(stockItemsList.get(i).getSchoolid());
            stockItemsModel.setStatus(stockItemsList.get(i).getStatus());
            stockItemsModel.setType(stockItemsList.get(i).getType());
            adapterItemsList.add(stockItemsModel);
        }
        for (int i = 0; i < inventoryBundlesList.size(); i++) {
            ArrayList<Integer> bundle_item_Qn = new ArrayList<>();
            InventoryBundleModel b = inventoryBundlesList.get(i);
            // For each component, the sets it allows are the copy's current quantity divided by
            // the required quantity, using integer division; components needing "0" are skipped,
            // so no division by zero occurs.
            for (int j = 0; j < b.getItems().size(); j++) {
                InventoryBundleModel.Items items = b.getItems().get(j);
                if (!items.getQuantity().equals("0")) {
                    for (int m = 0; m < adapterItemsList.size(); m++) {
                        StockItemsModel obj = adapterItemsList.get(m);
                        if (items.getItemid().equals(obj.get_id())) {
                            int qnty = Integer.parseInt(obj.getQuantity()) / Integer.parseInt(items.getQuantity());
                            bundle_item_Qn.add(qnty);
                        }
                    }
                }
            }

            // The bundle count is the smallest of these. For example, 10 of an item needed 3 per
            // set allows 3, and 7 of an item needed 2 per set allows 3, so the count is 3. With no
            // matching items the list is empty and the count is 0.
            int min_qn = calculateMinOrder(bundle_item_Qn);
            b.setQuantity(String.valueOf(min_qn));

            // Deducts count times required from each matching copy, for example 10 − 3×3 = 1 and 7
            // − 3×2 = 1, so the next bundle only sees these remainders.
            for (int k = 0; k < b.getItems().size(); k++) {
                InventoryBundleModel.Items items = b.getItems().get(k);
                for (int j = 0; j < adapterItemsList.size(); j++) {
                    StockItemsModel obj2 = adapterItemsList.get(j);
                    if (items.getItemid().equals(obj2.get_id())) {
                        int deduction_qn = Integer.parseInt(b.getQuantity()) * Integer.parseInt(items.getQuantity());
                        int remaining_qn = Integer.parseInt(obj2.getQuantity()) - deduction_qn;
                        obj2.setQuantity(String.valueOf(remaining_qn));
                    }
                }
            }
        }

        if (currentStockItemsAdapter != null) {
            currentStockItemsAdapter.setData(adapterItemsList);
        }
        // Each section shows its list when non-empty and its "no …" text otherwise, regardless of
        // the expand flags.
        if (adapterItemsList.size() > 0) {
            txNoItem.setVisibility(View.GONE);
            stockItemsView.setVisibility(View.VISIBLE);
        } else {
            stockItemsView.setVisibility(View.GONE);
            txNoItem.setVisibility(View.VISIBLE);
        }

        if (currentStockBundlesAdapter != null) {
            currentStockBundlesAdapter.setData(inventoryBundlesList);
        }
        if (inventoryBundlesList.size() > 0) {
            txNoBundle.setVisibility(View.GONE);
            bundlesView.setVisibility(View.VISIBLE);
        } else {
            bundlesView.setVisibility(View.GONE);
            txNoBundle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the smallest value, or 0 for an empty list; for example, [3, 5, 2] gives 2.
     */
    private int calculateMinOrder(ArrayList<Integer> bundle_item_Qn) {
        int minQn = 0;
        if (bundle_item_Qn.size() > 0) {
             minQn = bundle_item_Qn.get(0);
            for (int i = 1; i < bundle_item_Qn.size(); i++) {
                int qn = bundle_item_Qn.get(i);
                if (qn < minQn) {
                    minQn = qn;
                }
            }
        }
        return minQn;
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // A failed request still counts toward the two replies, so the lists are rebuilt with
        // whatever did arrive.
        responseCount++;
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            // A server error body is read as UTF-8 JSON; status 498 logs the user out through the
            // activity, and other statuses show the body's "message" as a toast. A body that isn't
            // JSON is ignored.
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject errObj = new JSONObject(responseBody);
                String msg = errObj.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (msg != null)
                        AppController.getInstance().setToast(msg);
                }
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
        if (responseCount == 2)
            setView();
        MyProgressDialog.dismiss();
    }

    /**
     * Orders stock items by name, ignoring case; CustomComparator2 does the same for bundle names.
     */
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }

    private class CustomComparator2 implements Comparator<InventoryBundleModel> {
        @Override
        public int compare(InventoryBundleModel o1, InventoryBundleModel o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * Moves the dragged bundle to its new slot and reruns setView, because stock goes to bundles
     * in list order: moving a bundle up lets it claim stock first, which can raise its count and
     * lower those of the bundles it passed.
     */
    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        InventoryBundleModel swapModel  = inventoryBundlesList.get(oldPosition);
        inventoryBundlesList.remove(oldPosition);
        inventoryBundlesList.add(newPosition,swapModel);
        currentStockBundlesAdapter.notifyItemMoved(oldPosition, newPosition);
        setView();
    }
}
