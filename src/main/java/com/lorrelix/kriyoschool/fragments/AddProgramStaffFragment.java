/*
 * Shows the school's staff in a three-column grid and lets the user pick some of them, either one
 * by one or with an all-or-none toggle. The staff list is fetched over the network with the stored
 * user token and the current school's id, then sorted by first name. The integer "int" argument
 * picks what the DONE/SAVE button does with the picked list: hand it to the host activity, open a
 * contacts screen for messaging, or send it to the server as an edit of an existing activity.
 * Network replies come back through the IResult callbacks and are told apart by their request tag,
 * "15" for the staff list and "editSC" for the edit.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ProgramStaffAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Attachments;
import com.lorrelix.kriyoschool.models.SCViewModel;
import com.lorrelix.kriyoschool.models.SmsModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Volley results through IResult and pull-to-refresh events from the SwipeRefreshLayout,
 * so both network replies and refreshes come back into this same instance.
 */
public class AddProgramStaffFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    public AddProgramStaffFragment() {
        // Required empty public constructor
    }

    /**
     * Callback the host activity must implement; onAttach throws if it does not, so this fragment
     * cannot be attached anywhere else.
     */
    public interface OnFragmentInteractionListener1 {
        void onFragmentInteraction1(ArrayList<StaffModel> uri, int inttent);
    }

    TextView fab;
    FastScrollRecyclerView recycler_view;
    Button done;
    ImageView check;

    ProgramStaffAdapter adapter;
    Userdata userdata;
    Userdata.Details currentSchool;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnFragmentInteractionListener1 mListener;
    /**
     * Every staff member loaded from the server, in display order; grid positions index straight
     * into this list.
     */
    public ArrayList<StaffModel> details;
    /**
     * The current picks, shared by reference with the adapter, so changes made here are what the
     * grid draws after a notifyDataSetChanged.
     */
    public ArrayList<StaffModel> selectedList = new ArrayList<>();
    private TextView allFab;
    /**
     * Mirrors whether the "all" toggle is in its filled state; each click handler and setView keep
     * it in step with that drawable.
     */
    private boolean isAllSelected = false;
    /**
     * Only set when the arguments carry "scModel"; mode 3 reads it to fill in every field of the
     * edit request apart from the staff list.
     */
    private SCViewModel scViewModel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate and not in onViewCreated, so the loaded list outlives a rebuilt
        // view, for example on return from the back stack.
        details = new ArrayList<>();
        if (getArguments() != null) {

            // A pre-selection passed in by the caller; these are unparcelled copies, so later
            // removal matches entries by id.
            ArrayList<StaffModel> list = getArguments().getParcelableArrayList("selected");
            if (list != null) {
                selectedList.clear();
                selectedList.addAll(list);
            }
            if (getArguments().containsKey("scModel")) {
                scViewModel = getArguments().getParcelable("scModel");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staffprofile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) Objects.requireNonNull(getActivity())).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        // The title lives in the activity's shared toolbar, so this screen overwrites whatever the
        // previous fragment set there.
        TextView title = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        title.setText("Select Staff");
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());
        done = view.findViewById(R.id.done);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        fab = view.findViewById(R.id.fab);
        allFab = view.findViewById(R.id.all_fab);
        fab.setVisibility(View.GONE);
        done.setVisibility(View.VISIBLE);
        // Mode 3 edits an existing record, so the button reads SAVE; every other mode only
        // confirms a choice and reads DONE.
        if (getArguments() != null && getArguments().getInt("int") == 3) {
            done.setText("SAVE");
        } else {
            done.setText("DONE");
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without arguments there is no mode, so the click does nothing.
                if (getArguments() == null) {
                    return;
                }
                // Modes 0 and 1 differ only in the number passed back, which lets the host tell
                // which caller the selection is for.
                if (getArguments().getInt("int") == 0) {
                    AppController.getInstance().setToast("Staff updated");
                    mListener.onFragmentInteraction1(selectedList, 0);
                } else if (getArguments().getInt("int") == 1) {
                    AppController.getInstance().setToast("Staff updated");
                    mListener.onFragmentInteraction1(selectedList, 1);
                } else if (getArguments().getInt("int") == 2) {
                    // Mode 2 opens the messaging contacts screen and needs at least one recipient,
                    // so an empty selection only shows a toast.
                    if (!selectedList.isEmpty()) {
                        EnquiryContactsFragment fragment = new EnquiryContactsFragment();
                        Bundle bundle = new Bundle();
                        ArrayList<SmsModel> contacts = new ArrayList<>();
                        for (StaffModel model : selectedList) {
                            SmsModel model1 = new SmsModel();
                            model1.setName(model.getFirstname());
                            if (model.getEmail() != null) {
                                model1.setEmail(model.getEmail());
                            }

                            // Country code and number are joined as plain strings, for example
                            // "+1" and "5550100" become "+15550100".
                            model1.setMobile(model.getCountryCode() + model.getMobile());
                            contacts.add(model1);
                        }
                        bundle.putParcelableArrayList("smsList", contacts);
                        bundle.putBoolean("isStaff", true);
                        fragment.setArguments(bundle);
                        Objects.requireNonNull((MainActivity) getActivity()).replaceFragment(fragment);
                    } else {
                        AppController.getInstance().setToast("You have either not selected any staff or have't added any staff yet!\n Select alteast one staff to send a message");
                    }
                } else if (getArguments().getInt("int") == 3) {
                    // Mode 3 only calls the server when at least one staff member is picked.
                    if (selectedList.size() > 0) {
                        callSCEditApi();
                    } else {
                        AppController.getInstance().setToast("Select atleast one staff");
                    }
                }
            }
        });

        recycler_view = view.findViewById(R.id.grid);
        recycler_view.addItemDecoration(new EqualSpacingItemDecoration(20));
        // The adapter gets the same details and selectedList objects, so the notifyDataSetChanged
        // calls below are enough to show their changes.
        adapter = new ProgramStaffAdapter(getActivity(), details, selectedList, this);
        recycler_view.setThumbColor(getResources().getColor(R.color.appcolor));
        recycler_view.setHasFixedSize(true);
        // Three columns, matching the spacing set by the item decoration added above.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // If the list survived from an earlier view, only the toggle state is restored; otherwise
        // a first load runs with a progress dialog (type 0).
        if (details != null && !details.isEmpty()) {
            allFab.setVisibility(View.VISIBLE);
            setView();
        } else {
            callApi(0);
        }
        recycler_view.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recycler_view, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // The tick icon inside the tapped cell is read as that item's selected state,
                    // and the list is changed to match it.
                    check = view.findViewById(R.id.check);
                    if (check.getVisibility() == View.VISIBLE) {
                        isAllSelected = false;
                        check.setVisibility(View.GONE);
                        // Removal goes by id, not by object, because pre-selected entries are
                        // different instances from those in details.
                        removefromList(details.get(position).get_id());
                        allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background));
                        allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.home_pink_color));
                    } else {
                        check.setVisibility(View.VISIBLE);
                        // After an add, the toggle turns filled only if the selection now covers
                        // the whole list; for example with 3 staff and 2 picked, a third tap fills
                        // it.
                        selectedList.add(details.get(position));
                        if (checkAllSelOrNot()) {
                            isAllSelected = true;
                            allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background_filled));
                            allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.white));
                        } else {
                            isAllSelected = false;
                            allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background));
                            allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.home_pink_color));
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));


        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAllSelected) {
                    allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background_filled));
                    allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.white));
                    // Clearing first keeps items that were already picked from being added twice.
                    selectedList.clear();
                    selectedList.addAll(details);
                } else {
                    allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background));
                    allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.home_pink_color));
                    selectedList.clear();
                }
                // Flipped after the branch, so the branch above acts on the state from before the
                // click.
                isAllSelected = !isAllSelected;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Calls the API to edit Activity
     */
    private void callSCEditApi() {
        // Builds a PUT body that carries the picked staff ids plus the other fields copied
        // unchanged from scViewModel, then sends it tagged "editSC" so notifySuccess can tell it
        // apart.
        JSONObject jsonObject = new JSONObject();
        Shared shared = new Shared();
        Userdata userdata = shared.getuserData(getActivity());
        JSONArray jsonArray = new JSONArray();
        // Only ids go to the server, in the order they sit in selectedList.
        for (int i = 0; i < selectedList.size(); i++) {
            jsonArray.put(selectedList.get(i).get_id());
        }
        try {
            jsonObject.put("_id", scViewModel.get_id());
            jsonObject.put("staff", jsonArray);
            jsonObject.put("typeofcommunication", scViewModel.getTypeofcommunication());
            jsonObject.put("teacherid", scViewModel.getTeacherid());
            jsonObject.put("teachername", scViewModel.getTeachername());
            jsonObject.put("schoolid", scViewModel.getSchoolid());
            jsonObject.put("Action", scViewModel.getAction());
            jsonObject.put("mainMessage", scViewModel.getMainMessage());
            JSONArray jsonArray1 = new JSONArray();
            // With no attachments an empty array is still sent, so the "attachments" key is always
            // in the body.
            if (scViewModel.getAttachments() != null && scViewModel.getAttachments().size() > 0) {
                for (Attachments attchModel : scViewModel.getAttachments()) {
                    JSONObject attch = new JSONObject();
                    attch.put("type", attchModel.getType());
                    attch.put("path", attchModel.getPath());
                    jsonArray1.put(attch);
                }
            }
            jsonObject.put("attachments", jsonArray1);

            // With no connection the request is never built and only the activity's snackbar is
            // shown.
            if (((MainActivity) Objects.requireNonNull(getActivity())).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService requester = new VolleyService(this);
                // Authenticated with the stored user token; the reply comes back to notifySuccess
                // or notifyError under the "editSC" tag.
                requester.tokenBase(Request.Method.PUT, "https://api.schoolapp.example/Prod/api/Edit_SCActivity", jsonObject, "editSC", userdata.getToken());
            } else {
                ((MainActivity) Objects.requireNonNull(getActivity())).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an empty selection or one whose size differs from details; for example 2
     * of 3 picked gives false straight away, and the nested loop runs only when the sizes match.
     */
    private boolean checkAllSelOrNot() {
        if (selectedList.size() == 0) {
            return false;
        } else if (selectedList.size() == details.size()) {
            for (int i = 0; i < details.size(); i++) {
                for (int j = 0; j < selectedList.size(); j++) {
                    if (!details.get(i).get_id().equals(details.get(i).get_id())) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Removes only the first entry with a matching id and then stops.
     */
    private void removefromList(String tid) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).get_id().equals(tid)) {
                selectedList.remove(i);
                break;
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Both the swipe spinner and the progress dialog are cleared on every reply, whichever of
        // the two started the request.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();
        // Any tag other than "editSC" is treated as the staff-list reply in the else branch.
        if (requestType.equals("editSC")) {
            try {
                JSONObject jsonObject = (JSONObject) response;
                // On success the toast and the back-stack pop only happen while the fragment is
                // still attached to an activity.
                if (jsonObject.getBoolean("status")) {
                    if (getActivity() != null) {
                        AppController.getInstance().setToast("Staff updated");
                        ((MainActivity) getActivity()).safelyPopUpTransact("SCStaffUpdate");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObject = (JSONObject) response;
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    // The anonymous TypeToken keeps the generic type, so Gson builds StaffModel
                    // objects and not maps.
                    Type listType = new TypeToken<List<StaffModel>>() {
                    }.getType();
                    // Cleared and refilled in place because the adapter holds this same list
                    // object.
                    details.clear();
                    details.addAll(gson.fromJson(jsonArray.toString(), listType));
                    // Case-insensitive sort by first name, so "anna" comes before "Bob".
                    Collections.sort(details, new Comparator<StaffModel>() {
                        @Override
                        public int compare(StaffModel lhs, StaffModel rhs) {
                            return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                        }
                    });
                    adapter.notifyDataSetChanged();
                    // The all-or-none toggle is hidden when the school has no staff to pick.
                    if (details.size() > 0) {
                        allFab.setVisibility(View.VISIBLE);
                    } else {
                        allFab.setVisibility(View.GONE);
                    }
                    setView();
                } else {
                    String message = jsonObject.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Brings the toggle's look and isAllSelected in line with the current selection after a load
     * or a rebuilt view.
     */
    private void setView() {
        if (checkAllSelOrNot()) {
            isAllSelected = true;
        } else {
            isAllSelected = false;
        }
        if (isAllSelected) {
            allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background_filled));
            allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.white));
        } else {
            allFab.setBackground(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.circle_all_background));
            allFab.setTextColor(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.home_pink_color));
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();
        // A NetworkError means no response arrived, so only the connectivity snackbar is shown.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // Server errors are expected to carry a JSON body with a "message" field; a body that
            // fails to parse is ignored silently.
            String json = null;
            NetworkResponse response = error.networkResponse;
            try {
                json = new String(response.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                String message = new JSONObject(json).getString("message");
                // Status 498 sends the user through the activity's logout call instead of showing
                // the message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException e) {

            }

        }
        // After a failed staff-list load the toggle's visibility still follows whatever is already
        // in details.
        if (requestType.equals("15")) {
            if (details.size() > 0) {
                allFab.setVisibility(View.VISIBLE);
            } else {
                allFab.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the host activity is not held once the fragment leaves it.
        mListener = null;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the callback is accepted; any other context throws at attach
        // time.
        if (context instanceof OnFragmentInteractionListener1) {
            mListener = (OnFragmentInteractionListener1) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh uses type 1, which skips the progress dialog because the swipe spinner
        // is already showing.
        callApi(1);
    }

    private void callApi(int type) {
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            // Only the first load (type 0) shows the blocking progress dialog.
            if (type == 0) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
            }
            VolleyService requester = new VolleyService(this);
            // GET to the staff-list endpoint with the current school's id appended, tagged "15"
            // for the result callbacks.
            requester.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/Staff_List/" + currentSchool.getSchoolid(), null, "15", userdata.getToken());

        } else {
            // Offline, the swipe spinner is stopped here because no callback will come back to
            // stop it.
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            // Logs a screen_view event with a fixed screen name and class each time the fragment
            // resumes.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add staff for a program");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddProgramStaffFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any progress dialog still showing, so it does not outlive this view.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner and its animation so it is not still running when the screen
        // comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
}
