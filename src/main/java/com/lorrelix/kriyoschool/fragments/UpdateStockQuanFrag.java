/*
 * Lets a school user review stock items and change their quantities, then saves the changes in two
 * server steps. On view creation it fetches the school's items, sorts them by name and copies each
 * loaded quantity into Presquantity as the baseline. The list passed to the adapter is then shown,
 * or an empty layout if it has no rows. The update button sends only the rows whose Presquantity
 * differs from quantity in one PUT, and the items returned by that call are each sent in a
 * separate PUT. All replies come back through notifySuccess or notifyError, routed by request tag,
 * and the shared pendingCalls and successCalls counters decide when the last per-item call has
 * finished and the fragment is popped.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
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
import com.lorrelix.kriyoschool.adapters.UpdateStockQuanAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.models.UpdateStockQuanModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can hand every reply back to notifySuccess or notifyError,
 * together with the tag string given to tokenBase.
 */
public class UpdateStockQuanFrag extends Fragment implements IResult {
    private RecyclerView stocksView;
    private Userdata.Details currentUser;
    private Userdata userdata;
    private UpdateStockQuanAdapter updateStockQuanAdapter;
    private ArrayList<StockItemsModel> stockItemsList = new ArrayList<>();
    private LinearLayout emptyContentLay;
    private Button updateBtn;
    /**
     * Number of per-item quantity PUTs still waiting for a callback. It is set in
     * callQunUpdateApis and lowered once per success, error or request that could not be built;
     * zero means the batch is done.
     */
    int pendingCalls=0;
    //Success calls
    int successCalls=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared=new Shared();
        // currentUser supplies the school id, plus the name and id sent as updatedByName and
        // updatedByid, while userdata supplies the token passed to every tokenBase call.
        currentUser=shared.getCurrentSchool(getActivity());
        userdata=shared.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.update_stock_quan_frag_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Update Stock Quantity");
        // initView must run before callGetStockItemsApi and the click listener, since the response
        // handlers and setView use the adapter, views and button it assigns.
        initView(view);
        callGetStockItemsApi();
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Track Event
                AppController.getInstance().trackEvent("Update Stock Quantity");
                callUpdateApi();
            }
        });
    }

    /**
     * Update the new Quantity in updateInventory Collection
     */
    private void callUpdateApi() {
        //Track the event
        AppController.getInstance().trackEvent("Quantity update in update quantity collection");
        // Only rows whose quantity was edited are collected. quantity holds the value loaded from
        // the server, and the adapter edits the Presquantity field.
        ArrayList<StockItemsModel> updateInventoryList=new ArrayList<>();
        // The dialog is shown before checking for changes. The no-change and offline branches
        // below dismiss it, while on the request path it stays up until a response handler
        // dismisses it.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        //Validate the list
        for(int i=0;i<stockItemsList.size();i++){
            StockItemsModel model=stockItemsList.get(i);
            // A row counts as changed when the two values are not equal by equals. For example,
            // loaded 10 and edited 12 is sent, while 10 and 10 is skipped.
            if(!model.getPresquantity().equals(model.getQuantity())){
                updateInventoryList.add(model);
            }
        }
        if(updateInventoryList.size()>0) {
            if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("updatedByName", currentUser.getFirstname());
                    jsonObject.put("updatedByid", currentUser.get_id());
                    jsonObject.put("Type","School");
                    jsonObject.put("schoolid",currentUser.getSchoolid());
                    JSONArray jsonArray = new JSONArray();
                    for (int z = 0; z < updateInventoryList.size(); z++) {
                        StockItemsModel model = updateInventoryList.get(z);
                        JSONObject detailObject = new JSONObject();
                        detailObject.put("item", model.getItem());
                        detailObject.put("itemid", model.get_id());
                        detailObject.put("category", model.getCategory());
                        detailObject.put("categoryID", model.getCategoryID());
                        // In the UI model, quantity is the loaded value and Presquantity the edited
                        // one, so "Prevquantity" carries the loaded value and "Presquantity" the
                        // new one.
                        detailObject.put("Prevquantity", model.getQuantity());
                        detailObject.put("Presquantity", model.getPresquantity());
                        jsonArray.put(detailObject);
                    }
                    jsonObject.put("items", jsonArray);
                    VolleyService volleyService = new VolleyService(this);
                    // The tag updateCollection routes the reply to the second branch of
                    // notifySuccess, which starts the per-item updates from the items the server
                    // returns.
                    volleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/updateInventory", jsonObject, "updateCollection", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
                MyProgressDialog.dismiss();
            }
        }else{
            // With no edited rows, no request is made and the user only gets a toast.
            AppController.getInstance().setToast("No change in the inventory!");
            MyProgressDialog.dismiss();
        }
    }

    private void initView(View view) {
        stocksView = (RecyclerView) view.findViewById(R.id.stocks_view);
        updateBtn = (Button) view.findViewById(R.id.update_btn);
        updateStockQuanAdapter=new UpdateStockQuanAdapter(getActivity(),stockItemsList);
        stocksView.setHasFixedSize(true);
        LinearLayoutManager lay = new LinearLayoutManager(getActivity());
        stocksView.setLayoutManager(lay);
        stocksView.setAdapter(updateStockQuanAdapter);
        emptyContentLay=(LinearLayout)view.findViewById(R.id.empty_content_lay);
    }

    /**
     * Get All the StockItems for the current school admin
     */
    private void callGetStockItemsApi() {
        //Track the event
        AppController.getInstance().trackEvent("Get Cuurent Stock Items ");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            // Cleared before the request because notifySuccess appends with addAll; without this,
            // a reload would list each item twice.
            stockItemsList.clear();
            VolleyService volleyService = new VolleyService(this);
            volleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/AllItems/" + currentUser.getSchoolid(),
                    null, "getStockItems", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Branches on the tag given to tokenBase: getStockItems loads the list, updateCollection
        // starts the per-item calls, and updateQuan counts one finished per-item call.
        if (requestType.equals("getStockItems")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                // When status is false the list stays empty and setView is not called, so the
                // views are not updated.
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<StockItemsModel>>() {
                    }.getType();
                    stockItemsList.addAll((ArrayList<StockItemsModel>) gson.fromJson(jsonArray.toString(), listType));
                    //Sort based on the item name
                    if(stockItemsList.size()>1){
                        // compareToIgnoreCase orders names regardless of case, so apple sorts
                        // before Banana; a list of zero or one row needs no sort.
                        Collections.sort(stockItemsList,new CustomComparator());
                    }
                    //Cache the pre quantity
                    for(int i=0;i<stockItemsList.size();i++){
                        StockItemsModel model=stockItemsList.get(i);
                        // Presquantity starts equal to quantity, so callUpdateApi sees no change
                        // for a row until it is edited.
                        model.setPresquantity(model.getQuantity());
                    }
                    //Set Views
                    setView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestType.equals("updateCollection")){
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status")) {
                    // The update record is read from details.items, and each entry is mapped to an
                    // UpdateStockQuanModel whose itemid, Presquantity and _id become the fields of
                    // one per-item request in callQunUpdateApis.
                    JSONArray jsonArray=jsonObject.getJSONObject("details").getJSONArray("items");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<UpdateStockQuanModel>>() {
                    }.getType();
                    ArrayList<UpdateStockQuanModel> updateStockQuanList = new ArrayList<>();
                    updateStockQuanList.addAll((ArrayList<UpdateStockQuanModel>) gson.fromJson(jsonArray.toString(), listType));
                    //Call the Update Api
                    callQunUpdateApis(updateStockQuanList);
                } else {
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestType.equals("updateQuan")){
            // Each successful per-item reply lowers the pending count and raises the success
            // count, and the reply that brings pending to zero ends the batch. For example, with 3
            // calls where 2 succeed and 1 fails, the last callback of either kind shows 2 in the
            // toast.
            pendingCalls--;
            successCalls++;
            if(pendingCalls==0){
                MyProgressDialog.dismiss();
                //Toast the success message
                AppController.getInstance().setToast(successCalls+" stock item's quantity are updated successfully");
                if(getActivity()!= null) {
                    //Safely remove this fragment
                    ((MainActivity) getActivity()).safelyPopUpTransact(null);
                }
            }
        }
    }

    /**
     * Call Update Quantity Api for all the items
     */
    private void callQunUpdateApis(ArrayList<UpdateStockQuanModel> response) {
        // An empty items list from the server is treated as a failure, and nothing is sent.
        if (response.size()>0) {
            if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
                // Set to the full count before the loop, so the countdown in the callbacks starts
                // at the number of requests. A request that fails to build is subtracted at once,
                // since it will get no callback.
                pendingCalls=response.size();
                JSONObject jsonObject;
                for (int i = 0; i < response.size(); i++) {
                    //JSON OBJECT
                    jsonObject=new JSONObject();
                    try {
                        jsonObject.put("updatedByName", currentUser.getFirstname());
                        jsonObject.put("updatedByid", currentUser.get_id());
                        jsonObject.put("itemid",response.get(i).getItemid());
                        jsonObject.put("Presquantity",response.get(i).getPresquantity());
                        jsonObject.put("updateInventoryId",response.get(i).get_id());
                        VolleyService volleyService = new VolleyService(this);
                        // One PUT per item, each tagged updateQuan. Their replies can arrive in
                        // any order, and only the two counters tie them together.
                        volleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/updatingStockItems",
                                jsonObject, "updateQuan", userdata.getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pendingCalls--;
                    }
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
                MyProgressDialog.dismiss();
            }
        }else{
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Error occurred.Please try again");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        String errorDesc = null;
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 JSON and its message field is read. A body
                // that is not such JSON lands in the catch below and shows nothing.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                errorDesc = jsonObject.getString("message");
                // A 498 status calls calAPILogout with this fragment instead of showing the
                // message.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }else{
                    if(errorDesc!=null){
                        //No toast for the per-item update errors
                        if(!requestType.equals("updateQuan")) {
                            AppController.getInstance().setToast(errorDesc);
                        }
                    }
                }
            } catch (JSONException | UnsupportedEncodingException je) {
                // Unreadable error body is ignored
            }
        }
        // Runs for every error type, so a failed per-item call still lowers pendingCalls without
        // raising successCalls. This lets the batch end even when the last reply is a failure.
        if(requestType.equals("updateQuan")){
            pendingCalls--;
            if(pendingCalls==0){
                MyProgressDialog.dismiss();
                //Toast the success message
                AppController.getInstance().setToast(successCalls+" stock item's quantity are updated successfully");
                if(getActivity()!= null) {
                    //Safely remove this fragment
                    ((MainActivity) getActivity()).safelyPopUpTransact(null);
                }
            }
        }else if(requestType.equals("getStockItems")){
            MyProgressDialog.dismiss();
            // On a failed load, setView shows the empty layout, because the list was cleared
            // before the request.
            setView();
        }else{
            MyProgressDialog.dismiss();
        }
    }


    /**
     * Set Views for each Item
     */
    private void setView() {
        // Refreshes the adapter, then shows the RecyclerView when there are rows and the empty
        // layout otherwise. The two views are toggled together, so only one is visible after this
        // runs.
        if (updateStockQuanAdapter != null) {
            updateStockQuanAdapter.notifyDataSetChanged();
        }
        //Validate Views
        if(stockItemsList.size()>0){
            emptyContentLay.setVisibility(View.GONE);
            stocksView.setVisibility(View.VISIBLE);
        }else{
            stocksView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    //Compare the Stock items based on the item name
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            // Compares item names ignoring case. Equal names keep their server order because
            // Collections.sort is stable.
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }
}
