/*
 * Shows a school's pickup points as a one-column list, lets the user toggle which are selected,
 * and hands the selection back to the host activity. onCreate copies the "selected" argument list
 * into programsModelArrayList, the working selection. onViewCreated wires the adapter and sends a
 * GET request tagged "402". notifySuccess fills programnames, sorted by name, from the response.
 * Taps add or remove points from the selection by the item's text colour. The done button passes
 * the selection to the onAddpickup host with the mode taken from the "int" argument.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorrelix.kriyoschool.adapters.RoutePickupAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PickupPointModel;
import com.lorrelix.kriyoschool.models.Userdata;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPickupsFragment extends Fragment implements IResult {

    RecyclerView gridView;
    /**
     * Every pickup point returned by the server; it is cleared and refilled in place, then the
     * adapter is notified, so the list object given to the adapter is the one that changes.
     */
    ArrayList<PickupPointModel> programnames = new ArrayList<>();
    Button done;
    int count = 0;
    Userdata userdata;
    RoutePickupAdapter customChildAdapter;
    onAddpickup mListener;
    public ArrayList<PickupPointModel> priviesSellectedlistt = new ArrayList<>();
    /**
     * Working selection: shown by the adapter, edited by taps and handed to the listener when done
     * is pressed.
     */
    public ArrayList<PickupPointModel> programsModelArrayList = new ArrayList<>();
    /**
     * Stays null when the fragment has no arguments.
     */
    private String mRouteType;

    public AddPickupsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            priviesSellectedlistt.clear();
            programsModelArrayList.clear();

            // The arguments are expected to carry a "selected" list, since the next line calls
            // addAll on it directly.
            priviesSellectedlistt = args.getParcelableArrayList("selected");
            // Copies the elements, so taps change only programsModelArrayList and never the list
            // passed in.
            programsModelArrayList.addAll(priviesSellectedlistt);
            mRouteType = args.getString("routeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_staff_programs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Select Pickup Points");

        gridView = view.findViewById(R.id.gridView);
        done = view.findViewById(R.id.done);
        done.setVisibility(View.VISIBLE);


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Needs arguments to be set; the toast shows only for modes 0 and 1 while a
                // context is attached.
                if ((getArguments().getInt("int") == 0 || getArguments().getInt("int") == 1) && getContext() != null) {
                    AppController.getInstance().setToast("Pickup Points updated");
                }
                // The same "int" value is forwarded as the listener's mode; any other value makes
                // the button do nothing.
                if (getArguments().getInt("int") == 0) {
                    mListener.onAddPickup(programsModelArrayList, 0);
                } else if (getArguments().getInt("int") == 1) {
                    mListener.onAddPickup(programsModelArrayList, 1);
                }

            }
        });
        // A span count of 1 makes the grid behave as a single-column list.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        gridView.setLayoutManager(manager);
        gridView.addItemDecoration(new GridItemDecoration1(getActivity()));
        // programnames is still empty here and is filled later in notifySuccess.
        customChildAdapter = new RoutePickupAdapter(getActivity(), programnames, programsModelArrayList, mRouteType);
        gridView.setAdapter(customChildAdapter);

        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        Userdata.Details details = shared.getCurrentSchool(getActivity());
        // The "402" tag links this request to the branch in notifySuccess. The progress dialog
        // shown here is dismissed there, in notifyError, or in onDestroyView.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            IResult mResultCallback = this;
            VolleyService mVolleyService = new VolleyService(mResultCallback);
            mVolleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/Get_pickupPoint_OF_School/" + details.getSchoolid(), null, "402", userdata.getToken());

        } else {
            ((MainActivity) getActivity()).showSnack();

        }

        gridView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                gridView, new RecyclerTouchListener.ClickListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View view, int position) {
                TextView text = view.findViewById(R.id.programText);
                LinearLayout lay = view.findViewById(R.id.lay);

                // Masking with 0xFFFFFF drops the alpha byte and %06X pads to six uppercase hex
                // digits, so opaque white 0xFFFFFFFF becomes "#FFFFFF".
                String hexColor = String.format("#%06X", (0xFFFFFF & text.getCurrentTextColor()));


                // The item's text colour tells its state: grey adds it to the selection, white removes it
                if (hexColor.equals("#8F9091")) {
                    // No duplicate check is made here; the colour test alone decides that the item
                    // is not yet selected.
                    programsModelArrayList.add(programnames.get(position));
                } else if (hexColor.equals("#FFFFFF")) {
                    // Removal matches by pickup point name, so it works even if the selected
                    // object is a different instance, such as one from the arguments. The boolean
                    // result is not used.
                    contains(programsModelArrayList, programnames.get(position).getPickuppointName());
                }
                // Runs for every tap, including colours that matched neither branch, so the
                // adapter always gets the current selection.
                customChildAdapter.setSelectedData(programsModelArrayList);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    // Removes the first item with the given name and reports whether one was found
    boolean contains(ArrayList<PickupPointModel> list, String name) {
        // Returning right after remove means the index shift from removal never skips an element;
        // only the first match is removed.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPickuppointName().equals(name)) {
                list.remove(i);
                return true;

            }
        }
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "402" response is handled, and the progress dialog is dismissed only in this
        // branch.
        if (requestType.equals("402")) {
            MyProgressDialog.dismiss();
            JSONObject object = (JSONObject) response;
            try {
                if (Boolean.valueOf(object.getBoolean("status"))) {
                    JSONArray jsonArray = object.getJSONArray("details");
                    // An empty array leaves the previously loaded points and the list untouched.
                    if (jsonArray.length() > 0) {
                        programnames.clear();
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic
                        // List<PickupPointModel> type at runtime so Gson can build model objects
                        // instead of maps.
                        Type listType = new TypeToken<List<PickupPointModel>>() {
                        }.getType();
                        List<PickupPointModel> attendancemodelList = gson.fromJson(jsonArray.toString(), listType);
                        programnames.addAll(attendancemodelList);
                        // Case-insensitive ordering, so "apple road" sorts before "Bank street".
                        Collections.sort(programnames, new Comparator<PickupPointModel>() {
                            @Override
                            public int compare(PickupPointModel bloodModel, PickupPointModel bloodModel2) {
                                return bloodModel.getPickuppointName().compareToIgnoreCase(bloodModel2.getPickuppointName());
                            }
                        });
                        customChildAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A missing "message" key throws JSONException, which the catch below absorbs.
                    object.getString("message");
                }
            } catch (JSONException e) {
                // Any malformed response is only logged; the list stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connectivity failures show the activity's snackbar, but only while the fragment is still
        // attached.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and parsed as JSON; decode or parse failures
                // are swallowed by the empty catches below.
                String res = new String(error.networkResponse.data, "utf-8");
                int status_code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(res);
                // Because "message" is read before the status check, a 498 body without a
                // "message" key throws and skips the logout.
                String message = jsonObject.getString("message");
                // Status 498 triggers the activity's logout call with this fragment as callback;
                // other server errors show the server's message as a toast. Error types other than
                // connection, network and server errors only dismiss the dialog.
                if (status_code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);

                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }

            } catch (JSONException ex) {

            } catch (UnsupportedEncodingException e) {

            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity must implement onAddpickup, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof onAddpickup) {
            mListener = (onAddpickup) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface onAddpickup {
        /**
         * val carries the "int" argument, 0 or 1, chosen when done is pressed.
         */
        void onAddPickup(ArrayList<PickupPointModel> programeModels, int val);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            // Logged on every resume, so returning to this screen counts as a new screen view.
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Select Pickup point");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddPickupsFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);


        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog left open by a request still in flight, so it does not outlive the view.
        MyProgressDialog.dismiss();
    }
}
