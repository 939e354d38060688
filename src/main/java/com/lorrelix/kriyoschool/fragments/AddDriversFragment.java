/*
 * Shows a school's drivers in a three-column grid, lets the user tick drivers on and off, and
 * passes the ticked drivers to the host activity when Done is tapped. On view creation it reads
 * the earlier selection and an action flag from the arguments, builds the adapter and asks the
 * server for the driver list; notifySuccess and notifyError handle the reply. The
 * driversRequestPending and reloadDrivers flags link onStop, which cancels the request, to
 * onStart, which sends it again. The host activity must implement onDriverselected, or onAttach
 * throws.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RouteDriverAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDriversFragment extends Fragment implements IResult {

    /**
     * Drivers passed in under the "selected" argument; handed to the adapter along with the full
     * list.
     */
    public ArrayList<DriverModel> priviesselectedList = new ArrayList<>();
    /**
     * Drivers ticked during this view's life; cleared in onViewCreated and sent to the listener
     * when Done is tapped.
     */
    public ArrayList<DriverModel> selectedList = new ArrayList<>();
    /**
     * Backing list shared by reference with the adapter, so it is refilled in place and never
     * reassigned after the adapter is built.
     */
    ArrayList<DriverModel> details;
    FastScrollRecyclerView recycler_view;
    Userdata userdata;
    RouteDriverAdapter adapter;
    ImageView check;
    /**
     * Read from the "int" argument; 0 makes Done report action 0, and any other value reports
     * action 1.
     */
    int Status;
    Button done;
    onDriverselected mListner;
    /**
     * True from when requestDrivers sends the request until a success or error reply tagged
     * "getSchoolDrivers" arrives.
     */
    boolean driversRequestPending;
    /**
     * Records in onStop whether a reply was still outstanding when the request was cancelled, so
     * onStart can send it again.
     */
    boolean reloadDrivers;

    public AddDriversFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_driversprofile, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        // Fields outlive the view, so a recreated view would otherwise start with the ticks from
        // the last one.
        selectedList.clear();
        details = new ArrayList<>();

        if (getArguments() != null) {
            ArrayList<DriverModel> driverModels = getArguments().getParcelableArrayList("selected");
            // getInt returns 0 when the key is missing, which selects action 0.
            Status = getArguments().getInt("int");


            if (driverModels != null) {
                priviesselectedList.clear();

                priviesselectedList.addAll(driverModels);
            }
        }

        TextView textView = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        textView.setText("Select Driver");
        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        done = view.findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without arguments a tap does nothing; with them the toast is shown before the
                // listener gets the selection.
                if (getArguments() != null) {
                    AppController.getInstance().setToast("Driver details updated");
                    if (Status == 0) {
                        mListner.onDriverselected(0, selectedList);
                    } else {
                        mListner.onDriverselected(1, selectedList);
                    }
                }

            }
        });

        recycler_view = view.findViewById(R.id.grid);
        recycler_view.addItemDecoration(new EqualSpacingItemDecoration(20));
        // The adapter holds the same details instance, so the clear and addAll in notifySuccess
        // plus notifyDataSetChanged refresh the grid.
        adapter = new RouteDriverAdapter(getActivity(), details, priviesselectedList, this, recycler_view);
        recycler_view.setThumbColor(getResources().getColor(R.color.appcolor));
        recycler_view.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);
        // With no connection no request is sent, so driversRequestPending stays false and onStart
        // will not retry.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            requestDrivers();
        } else {
            ((MainActivity) getActivity()).showSnack();
        }

        recycler_view.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity(), recycler_view, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        // The check icon's visibility in the tapped item serves as that driver's
                        // selected state.
                        check = view.findViewById(R.id.check);

                        // Toggle the driver's selection state
                        if (check.getVisibility() == View.VISIBLE) {
                            check.setVisibility(View.GONE);
                            // The position indexes details, the sorted list shown; remove matches
                            // by DriverModel equality.
                            selectedList.remove(details.get(position));
                        } else {
                            check.setVisibility(View.VISIBLE);
                            selectedList.add(details.get(position));
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                })
        );


    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only this tag clears the flag, but the parsing below runs for any request type that
        // reports here.
        if ("getSchoolDrivers".equals(requestType)) {
            driversRequestPending = false;
        }
        JSONObject result = (JSONObject) response;
        try {
            // A missing "status" key throws JSONException, which is caught below and leaves the
            // list unchanged.
            Boolean status = result.getBoolean("status");
            if (status) {
                JSONArray jsonArray = result.getJSONArray("details");
                Gson gson = new Gson();
                Type type = new TypeToken<List<DriverModel>>() {
                }.getType();
                // Clearing and refilling the same list keeps the adapter's reference valid.
                details.clear();
                details.addAll((Collection<? extends DriverModel>) gson.fromJson(jsonArray.toString(), type));
                // Sorts by driver name, ignoring case, so "anil", "Bala" and "chitra" keep that
                // order.
                Collections.sort(details, new Comparator<DriverModel>() {
                    @Override
                    public int compare(DriverModel lhs, DriverModel rhs) {
                        return lhs.getDrivername().compareToIgnoreCase(rhs.getDrivername());
                    }
                });
                adapter.notifyDataSetChanged();
            } else {
                String message = result.getString("message");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if ("getSchoolDrivers".equals(requestType)) {
            driversRequestPending = false;
        }
        // Connection failures show the activity's snackbar, but only while the fragment is
        // attached.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = null;
                // The error body is decoded as UTF-8 and parsed as JSON; a bad body or encoding
                // error is swallowed and nothing is shown.
                responseBody = new String(error.networkResponse.data, "utf-8");
                int statuscode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.optString("message", null);
                // Status 498 logs out through the activity, which takes this fragment as its
                // result callback; other server errors show the server's message if it has one.
                if (statuscode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen_view analytics event on every resume.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Select driver");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddDriversFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the listener stops Done from calling back into an activity that has gone.
        mListner = null;
        Shared shared = new Shared();
        if (getActivity() != null) {
            // Stored driver details are removed on detach and again when the view is destroyed.
            shared.removedriverdetails(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Shared shared = new Shared();
        if (getActivity() != null) {
            shared.removedriverdetails(getActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the callback; any other host fails at once with a
        // RuntimeException.
        if (context instanceof onDriverselected) {
            mListner = (onDriverselected) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests tagged "getSchoolDrivers"; the pending flag is copied before it
        // could go stale, so onStart knows whether to resend.
        AppController.getInstance().cancelPendingRequests("getSchoolDrivers");
        reloadDrivers = driversRequestPending;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reissues the drivers request if it was cancelled by onStop before a reply arrived.
        if (reloadDrivers && getActivity() != null) {
            // Cleared first so that one cancellation leads to at most one resend.
            reloadDrivers = false;
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                requestDrivers();
            } else {
                // Offline, the pending flag is cleared so a later onStop does not schedule another
                // resend.
                driversRequestPending = false;
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void requestDrivers() {
        // The current school's id from shared storage is added to the URL path, and the saved user
        // token is sent with the request.
        Userdata.Details school = new Shared().getCurrentSchool(getActivity());
        new VolleyService(this).tokenBase(Request.Method.GET,
                "https://api.school-app.example/Prod/api/School_Drivers_List/" + school.getSchoolid(),
                null, "getSchoolDrivers", userdata.getToken());
        // Set after sending; the matching reply handler clears it.
        driversRequestPending = true;
    }

    /**
     * Host callback that gets action 0 or 1, chosen from Status, and the list of ticked drivers.
     */
    public interface onDriverselected {
        void onDriverselected(int action, ArrayList<DriverModel> selected);
    }
}
