/*
 * Shows a child's authorised pickups in a two-column grid, loaded by a token-authenticated GET for
 * the current school and child. The list field is shared with the adapter: notifySuccess refills
 * that same list in place and notifies the adapter, so the list is never reassigned. First view
 * creation with an empty list, swipe-to-refresh and refresh() all go through calApi. The edit
 * button hands the same list and the child ID to the edit screen. A network failure shows a
 * snackbar, a 498 status starts logout, and other server errors toast the server's message.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.lorrelix.kriyoschool.adapters.ViewAuthorizedPickupsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorisedPickupsFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    private ViewAuthorizedPickupsAdapter viewAuthorizedPickupsAdapter;
    /**
     * Created with the fragment instance, not the view, so loaded entries survive view recreation
     * and let onViewCreated skip the request.
     */
    private ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList = new ArrayList<>();
    /**
     * Read from the "childId" argument; with no arguments it stays null and is concatenated into
     * the request URL as "null".
     */
    private String childID;
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private FloatingActionButton editFab;
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp=new Shared();
        // userdata supplies the token and currentUser supplies the school ID, which calApi needs
        // to build its request.
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        Bundle bundle=getArguments();
        if(bundle!=null)
        {
            childID=bundle.getString("childId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.authorized_pickups_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every call below casts the host to MainActivity, so this fragment only works inside that
        // activity.
        if(getActivity()!=null) {
            ((MainActivity) getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("View Authorised Pickups");

        }

        recyclerView = view.findViewById(R.id.recycler_lay);
        editFab = view.findViewById(R.id.fab);

        // The grid is bound to the list before any data arrives; later loads only notify the
        // adapter.
        recyclerView.setHasFixedSize(true);

        viewAuthorizedPickupsAdapter = new ViewAuthorizedPickupsAdapter(getActivity(), authorisedPickUpModelsList);

        // Two columns, so five pickups fill three rows, with the last row holding one card.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2 );
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(viewAuthorizedPickupsAdapter);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // A non-empty list means this fragment instance already loaded data, so the grid is
        // rebound without a new request; the edit button is shown only on this path or after a
        // successful load.
        if(authorisedPickUpModelsList.size()>0){

            editFab.show();
            viewAuthorizedPickupsAdapter.notifyDataSetChanged();
        }else{
            calApi();
        }
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Passes the list itself under "list" and the child ID under the key "childID",
                // which differs in case from the "childId" key this fragment reads.
                bundle.putParcelableArrayList("list", authorisedPickUpModelsList);
                bundle.putString("childID", childID);
                EditAuthorisedPickupsFragment editAuthorisedPickupsFragment=new EditAuthorisedPickupsFragment();
                editAuthorisedPickupsFragment.setArguments(bundle);
                if ((getActivity() != null)) {
                    ((MainActivity) getActivity()).replaceFragment(editAuthorisedPickupsFragment);
                }
            }
        });

    }



    @Override
    public void notifySuccess(String requestType, Object response) {

        // Responses are routed by tag, and only "authPickups", the tag calApi sends, is handled.
        if(requestType.equals("authPickups")) {
            MyProgressDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A missing "status" or "details" key throws JSONException, which is caught below
                // and leaves the current list on screen.
                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<AuthorisedPickUpModel>>() {
                    }.getType();
                    // Clearing first makes a refresh replace the entries instead of appending
                    // duplicates.
                    authorisedPickUpModelsList.clear();
                    authorisedPickUpModelsList.addAll((ArrayList<AuthorisedPickUpModel>) gson.fromJson(jsonArray.toString(), type));

                    // Sort by name, ascending
                    Collections.sort(authorisedPickUpModelsList, new Comparator<AuthorisedPickUpModel>() {
                        @Override
                        public int compare(AuthorisedPickUpModel tr1, AuthorisedPickUpModel tr2) {
                            // Case-insensitive, so "amy" sorts before "Ben" even though uppercase
                            // letters come first in plain string order.
                            return tr1.getName().compareToIgnoreCase(tr2.getName());

                        }
                    });
                    viewAuthorizedPickupsAdapter.notifyDataSetChanged();
                    editFab.show();
                }else{
                    // When status is false the list and the edit button are left as they were.
                    String message = jsonObject.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Runs for any request tag, so both the dialog and the refresh spinner are cleared on
        // every failure.
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        if(error instanceof NetworkError){
            if(getActivity()!=null)
                ((MainActivity)getActivity()).showSnack();
        }
        if(error instanceof ServerError){
            try {
                // The error body is expected to be JSON with a "message" key; if it is not, the
                // JSONException is swallowed and nothing is shown.
                String responseBody = new String( error.networkResponse.data, StandardCharsets.UTF_8 );
                int statusCode = error.networkResponse.statusCode;
                JSONObject errorObject = new JSONObject(responseBody);
                String message  =  errorObject.getString("message");
                // A 498 status makes MainActivity log out; any other server status shows the
                // message as a toast.
                if(statusCode==498){
                    if(getActivity()!=null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }else{
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {

            }
        }

    }
    private void calApi() {
        if (getActivity() != null) {
            // Offline, no request is sent and the refresh spinner is cleared here.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService networkService = new VolleyService(this);
                String auth_pickUp = "https://api.school.example/Prod/api/Get_Child_AuthorisedPickups/" + currentUser.getSchoolid()+"/"+childID;
                // The tag "authPickups" and the user's token travel with the request; the result
                // comes back in notifySuccess or notifyError.
                networkService.tokenBase(Request.Method.GET, auth_pickUp, null, "authPickups", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Lets other code reload the list the same way a swipe does.
     */
    public void refresh() {
        calApi();
    }

    @Override
    public void onRefresh() {
        calApi();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it is not left running while the fragment is paused.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the shared progress dialog so it does not outlive the view while a request is
        // still pending.
        MyProgressDialog.dismiss();
    }
}
