/*
 * Shows the current school's stock items as a list inside a parent stock screen. Creating the view
 * binds the widgets and then sends one authenticated GET for the school's items. The answer comes
 * back through the IResult callbacks under the request tag "getStockItems". Items from a
 * successful reply are appended to stockItemsList and sorted by item name. setView then switches
 * between the list and the empty-state text, and shows or hides the parent's edit button to match.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lorrelix.kriyoschool.adapters.CurrentStockItemsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StockItemsModel;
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

public class CurrentStockItemsFragment extends Fragment implements IResult {
    private RecyclerView stockItemsView;
    private CurrentStockItemsAdapter currentStockItemsAdapter;
    /**
     * Backing data for the list. It is cleared before each request and filled from the response,
     * and setView decides the empty state from its size.
     */
    private ArrayList<StockItemsModel> stockItemsList=new ArrayList<>();
    /**
     * Both are read from shared preferences in onCreate. They must be set before
     * callGetStockItemsApi runs, because the school id goes into the request URL and the token
     * authenticates it.
     */
    private Userdata.Details currentSchool;
    private Shared sp = new Shared();
    private Userdata userdata;
    /**
     * Expanded state read by setDisplayView. It starts true, so the list is shown and the arrow is
     * turned to 270 degrees.
     */
    private boolean isVisible=true;
    private TextView txNoItem,txStocksHeader;
    private ImageView arrowIcon;

    public static CurrentStockItemsFragment newInstance() {
        CurrentStockItemsFragment fragment = new CurrentStockItemsFragment();
        return fragment;
    }

    public CurrentStockItemsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.current_stock_items_frag_lay, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the request goes out, because both callbacks end in setView,
        // which touches txNoItem and stockItemsView.
        intitView(view);
        callGetStockItemsApi();

        arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        txStocksHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * When isVisible is true, shows the list and turns the arrow to 270 degrees. Otherwise it
     * hides the list and resets the arrow to 0, but only when items exist, so an empty list leaves
     * both as they are.
     */
    private void setDisplayView(){
        if (isVisible){
            stockItemsView.setVisibility(View.VISIBLE);
            arrowIcon.setRotation(270);
        }else {
            if (stockItemsList.size() > 0) {
                stockItemsView.setVisibility(View.GONE);
                arrowIcon.setRotation(0);
            }
        }
    }
    private void callGetStockItemsApi(){
        AppController.getInstance().trackEvent("Get Cuurent Stock Items ");
        // A request is sent only when a MainActivity is attached and reports a connection;
        // otherwise its snackbar reports the missing network.
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()){
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // Clearing here, together with addAll in notifySuccess, keeps a repeated call
                    // from doubling the items.
                    stockItemsList.clear();
                    // notifySuccess matches on the tag "getStockItems", and the user's token
                    // authenticates the call.
                    new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-backend.example/Prod/api/AllItems/"+currentSchool.getSchoolid(),
                            null, "getStockItems",userdata.getToken());

        }else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void intitView(View view) {
        stockItemsView=view.findViewById(R.id.stocks_view);
        stockItemsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        stockItemsView.setLayoutManager(layoutManager);
        currentStockItemsAdapter=new CurrentStockItemsAdapter(getActivity(),stockItemsList);
        stockItemsView.setAdapter(currentStockItemsAdapter);
        txNoItem=view.findViewById(R.id.no_item_text);
        arrowIcon=view.findViewById(R.id.ic_arrow);
        txStocksHeader=view.findViewById(R.id.tx_stocks_header);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("getStockItems")) {
            MyProgressDialog.dismiss();
            try {
                // The response's string form is parsed into a JSONObject. A parse failure lands in
                // the catch and leaves the list and views unchanged.
                JSONObject object=new JSONObject(response.toString());
                // With status false nothing is added and setView is not called, so the screen
                // keeps its current state.
                if (object.getBoolean("status")){
                    JSONArray stockItemsArray=object.getJSONArray("details");
                    Gson gson=new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds StockItemsModel
                    // objects for each array element.
                    Type type=new TypeToken<ArrayList<StockItemsModel>>(){}.getType();
                    ArrayList<StockItemsModel> stockItemsModels=gson.fromJson(stockItemsArray.toString(), type);
                    stockItemsList.addAll(stockItemsModels);

                    if(stockItemsList.size() > 1) {
                        Collections.sort(stockItemsList, new CustomComparator());
                    }
                    setView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders items by name while ignoring case, so "apple" sorts before "Banana". Sorting is
     * skipped for lists of zero or one item.
     */
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Network failures only show the activity snackbar. Server errors are read for a JSON
        // message.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and must be JSON with a "message" field. If
                // it is not, the exception is swallowed and neither logout nor toast happens, even
                // for status 498.
                String response = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject object = new JSONObject(response);
                String message = object.getString("message");
                // Status 498 calls MainActivity's logout, passing this fragment, instead of
                // showing the server message.
                if (statusCode == 498){
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }

        }
        // Runs for every error type, so the progress dialog closes and the cleared list is shown
        // in its empty state.
        MyProgressDialog.dismiss();
        setView();
    }

    /**
     * Refreshes the adapter first. It then shows the list and the parent's edit button when items
     * exist, or the no-item text with the edit button hidden when the list is empty. Any parent
     * fragment must be a CurrentStockFragment for the cast to succeed.
     */
    private void setView(){
        if (currentStockItemsAdapter!=null){
            currentStockItemsAdapter.notifyDataSetChanged();
        }
        if (stockItemsList.size()>0){
            txNoItem.setVisibility(View.GONE);
            stockItemsView.setVisibility(View.VISIBLE);
            if (getParentFragment()!=null){
                ((CurrentStockFragment)getParentFragment()).editFab.show();
            }

        }else {
            stockItemsView.setVisibility(View.GONE);
            txNoItem.setVisibility(View.VISIBLE);
            if (getParentFragment()!=null){
                ((CurrentStockFragment)getParentFragment()).editFab.hide();
            }
        }
    }
}
