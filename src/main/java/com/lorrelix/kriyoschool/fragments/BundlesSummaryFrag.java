/*
 * Lists the inventory bundles fetched from the server and works in one of two modes chosen by the
 * "isFrom" argument: browsing, where a tap opens the bundle's details and the add button opens a
 * new-bundle screen, or selection, where taps toggle bundles into an order selection that Done
 * hands back to the host. onCreate reads the saved school, user and arguments, onViewCreated
 * builds the views and starts the first fetch, and the network callback reports to notifySuccess
 * or notifyError. Those callbacks refill inventoryBundlesList sorted by name and call setView to
 * switch between the list and the empty-state layout. The host activity is cast to MainActivity
 * throughout and must implement OnBundleSelListener, or onAttach throws.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.lorrelix.kriyoschool.adapters.BundlesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundlesSummaryFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to the host activity in onAttach and cleared in onDetach, so the Done handler checks it
     * for null before use.
     */
    private OnBundleSelListener mListener;
    /**
     * The adapter holds this same instance, so it is only ever cleared and refilled, never
     * reassigned; replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<InventoryBundleModel> inventoryBundlesList = new ArrayList<>();

    private RecyclerView bundlesView;
    private BundlesAdapter bundlesAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private TextView txEmpty1, txEmpty2;
    private FloatingActionButton addFab;
    private LinearLayout emptyContentLay;
    /**
     * The fragment instance outlives its view when it goes to the back stack, so this count keeps
     * its value. Only the first onViewCreated fetches; later ones just redisplay the list already
     * loaded.
     */
    private int i = 0;
    /**
     * Bundles picked so far, shared by reference with the adapter and handed whole to the listener
     * on Done.
     */
    private ArrayList<OrderItemCustomModel> selItemsList = new ArrayList<>();
    /**
     * -1 means browsing mode; any other value from the arguments switches to selection mode.
     */
    private int isFrom = -1;
    /**
     * When present, the franchise endpoint is used instead of the school endpoint.
     */
    private String stFranchiseID;
    private Button btnDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        currentSchool = shared.getCurrentSchool(getActivity());
        userdata = shared.getuserData(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            selItemsList.clear();
            isFrom = bundle.getInt("isFrom", -1);
            // The caller's list replaces the local one, so an existing selection is extended
            // rather than started fresh.
            selItemsList = bundle.getParcelableArrayList("selList");
            if (bundle.containsKey("franchiseID"))
                stFranchiseID = bundle.getString("franchiseID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_bundles_summary_lay, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locks the screen to portrait and the drawer closed, hides the profile picture and icons,
        // and sets the title while this list is shown.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Bundles");
        }
        initView(view);

        if (i == 0) {
            i++;
            calGetBundlesApi(0);
        } else {
            setView();
        }

        bundlesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), bundlesView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A tap that resolves to no adapter row is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    if (isFrom != -1) {
                        InventoryBundleModel model = inventoryBundlesList.get(position);
                        // containsBundle both tests and removes, so tapping a selected bundle
                        // deselects it, and only an unselected one gets a new entry built. For
                        // example, a first tap on a bundle with 3 items adds one entry of quantity
                        // "1" holding 3 items; a second tap removes it.
                        if (!containsBundle(model.get_id())) {
                            OrderItemCustomModel customModel = new OrderItemCustomModel();
                            customModel.setBundleID(model.get_id());
                            customModel.setQuantity("1");
                            // Each item is copied with the bundle's ID and name and an order
                            // quantity of "1", next to its own quantity, cost and price.
                            ArrayList<ViewOrderModel.Items> subItems = new ArrayList<>();
                            for (int i = 0; i < model.getItems().size(); i++) {
                                ViewOrderModel.Items item = new ViewOrderModel.Items();
                                item.setBundleID(model.get_id());
                                item.setBundleName(model.getName());
                                item.setOrderQuantity("1");
                                item.setItemid(model.getItems().get(i).getItemid());
                                item.setItemName(model.getItems().get(i).getItemName());
                                item.setQuantity(model.getItems().get(i).getQuantity());
                                item.setCost(model.getItems().get(i).getCost());
                                item.setPrice(model.getItems().get(i).getPrice());
                                item.setAddedBy(model.getItems().get(i).getAddedBy());
                                item.setAddedTime(model.getItems().get(i).getAddedTime());
                                subItems.add(item);
                            }
                            customModel.setItems(subItems);
                            selItemsList.add(customModel);
                        }
                        // Re-handed after either an add or a removal so the adapter reflects the
                        // current selection.
                        bundlesAdapter.setSelectedList(selItemsList);
                    } else {
                        // In browsing mode the tapped model is passed to ViewBundleFrag under
                        // "bundleDt".
                        Bundle bundle = new Bundle();
                        Fragment fragment = new ViewBundleFrag();
                        bundle.putParcelable("bundleDt", inventoryBundlesList.get(position));
                        fragment.setArguments(bundle);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).replaceFragment(new AddBundleFrag());
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The live list is passed, not a copy, so later changes here are visible to
                    // the receiver.
                    mListener.onBundleSelected(selItemsList);
                }
            }
        });
    }

    // Removes the bundle from the selection if present; returns whether it was selected.
    private boolean containsBundle(String id) {
        for (int i=0;i<selItemsList.size();i++) {
            if (selItemsList.get(i).getBundleID().equals(id)) {
                selItemsList.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter shadows the field of the same name. 0 (first load, refreshData) shows the
     * blocking progress dialog; 1 (swipe refresh) relies on the swipe spinner instead.
     */
    private void calGetBundlesApi(int isFrom) {
        AppController.getInstance().trackEvent("Get bundles");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            if (isFrom == 0)
                MyProgressDialog.show(getActivity(), R.string.wait_message);
            // Both endpoints use the same "getBundles" tag, so notifySuccess handles their
            // responses the same way.
            if (stFranchiseID != null) {
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-service.example/Prod/api/franchise_Allbundles/" + stFranchiseID, null, "getBundles", userdata.getToken());
            } else {
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-service.example/Prod/api/Allbundles/" + currentSchool.getSchoolid(), null, "getBundles", userdata.getToken());
            }
        } else {
            // With no connection no request is sent, so the spinner is stopped here and the
            // current list is left as it is.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        bundlesView = view.findViewById(R.id.bundles_view);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        txEmpty1 = view.findViewById(R.id.text_1);
        txEmpty2 = view.findViewById(R.id.text_2);
        txEmpty1.setText("No bundle is added yet!");
        // Html.fromHtml is used only to colour the plus sign in the hint.
        txEmpty2.setText(Html.fromHtml("Click on the <font color='#ff4181'> + </font> button to add new bundle"));
        addFab = view.findViewById(R.id.add_fab);
        btnDone = view.findViewById(R.id.done_btn);

        bundlesView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        bundlesView.setLayoutManager(linearLayoutManager);
        // Built with the shared bundle and selection lists and the mode, so later changes to these
        // lists only need a notify to show.
        bundlesAdapter = new BundlesAdapter(getActivity(), inventoryBundlesList, isFrom, selItemsList);
        bundlesView.setAdapter(bundlesAdapter);

        // Selection mode shows Done and hides the add button; browsing mode does the reverse.
        if (isFrom != -1) {
            btnDone.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.GONE);
        } else {
            btnDone.setVisibility(View.GONE);
            addFab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses with any other tag are ignored here.
        if (requestType.equals("getBundles")) {
            // The dialog and the spinner are stopped before parsing, so they end even if parsing
            // fails.
            MyProgressDialog.dismiss();
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject jobj = new JSONObject(response.toString());
                // A false status leaves the list and the view as they were.
                if (jobj.getBoolean("status")) {
                    JSONArray jsonarray = jobj.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<InventoryBundleModel>>() {
                    }.getType();
                    // Clear-then-addAll keeps the adapter's list instance.
                    inventoryBundlesList.clear();
                    inventoryBundlesList.addAll((ArrayList<InventoryBundleModel>) gson.fromJson(jsonarray.toString(), type));
                    // Sorts case-insensitively by name, so "alpha", "Beta", "gamma" keep that
                    // order rather than putting "Beta" first.
                    if (inventoryBundlesList.size() > 1)
                        Collections.sort(inventoryBundlesList, new CustomComparator());
                    setView();
                }
            } catch (JSONException e) {
                // A malformed body is only logged; the view is not updated.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The spinner is stopped for every error kind before it is examined.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        // A network failure shows the snackbar; a server error has its body read as UTF-8 JSON for
        // its "message".
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jobjError = new JSONObject(responseBody);

                String msg = jobjError.getString("message");
                // Status 498 triggers calAPILogout with this fragment as callback; any other
                // server error shows the message as a toast.
                if (code == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (msg != null)
                        AppController.getInstance().setToast(msg);
                }

            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
        // Refreshing after a failed load lets the empty-state layout appear when nothing was
        // loaded.
        if (requestType.equals("getBundles"))
            setView();
        MyProgressDialog.dismiss();
    }

    /**
     * Notifies the adapter, then shows either the list or the empty-state layout depending on
     * whether any bundle is loaded.
     */
    private void setView() {
        if (bundlesAdapter != null)
            bundlesAdapter.notifyDataSetChanged();
        if (inventoryBundlesList.size() > 0) {
            emptyContentLay.setVisibility(View.GONE);
            bundlesView.setVisibility(View.VISIBLE);
        } else {
            bundlesView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        calGetBundlesApi(1);
    }

    /**
     * Clears the list and shows the empty state before re-fetching with the dialog. setView runs
     * only once the adapter exists, since it touches views built in initView.
     */
    public void refreshData() {
        inventoryBundlesList.clear();
        if (bundlesAdapter != null)
            setView();
        calGetBundlesApi(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and the dialog so neither outlasts the view if a request is still
        // pending.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive the selection.
        if (context instanceof OnBundleSelListener) {
            mListener = (OnBundleSelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnBundleSelListener {
        void onBundleSelected(ArrayList<OrderItemCustomModel> selList);
    }

    /**
     * Orders bundles by name, ignoring case.
     */
    private class CustomComparator implements Comparator<InventoryBundleModel> {
        @Override
        public int compare(InventoryBundleModel lhs, InventoryBundleModel rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }
}
