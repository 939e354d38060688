/*
 * Shows one school program, passed in the fragment arguments, read-only: its fee, timings, age
 * range, working days, and the staff and children linked to it. onCreate loads the saved user and
 * current school and reads the program. onViewCreated binds the views, fills them through setData
 * and wires the tap handlers. On its first run with a network connection, setData sends two
 * token-authorised GET requests. Their answers come back through notifySuccess and notifyError,
 * tagged "staff" or "child", and fill the two lists behind the grid adapters. The floating button
 * hands the program and both lists to the edit screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedPersonsAdapter;
import com.lorrelix.kriyoschool.adapters.WeekAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.Utility;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of the two list requests through IResult. The request type string given to
 * VolleyService, "staff" or "child", selects which list and section a response updates.
 */
public class ViewProgramFragment extends Fragment implements IResult {

    private Userdata user;
    Shared shared;
    private TextView txFromTime,txFromYear,txToTime,txToYear,txFeeVal,txFeeUnits,txSelStaffCount,txStaffHeader, txNoStaff,noNoWDays;
    private TextView txSelChildCount,txChildHeader, txNoChild;
    private RecyclerView daysView,staffView;
    private ImageView staffArrow,selStaffIcon,childArrow,selChildIcon;
    private RecyclerView childView;
    private Userdata.Details currentSchool;
    private WeekAdapter prgWeekDaysAdapter;
    private SelectedPersonsAdapter mStaffAdapter,mChildAdapter;
    FloatingActionButton fab;
    /**
     * Program being shown, read from the "progobje" argument. setData reads it directly, so the
     * fragment needs this argument to be set before it is shown.
     */
    ProgramsModel pM;
    /**
     * Program name prepared by setData for use as a URL path segment and appended to both request
     * URLs.
     */
    String pgrNameNoSpace;
    Spinner spinner;
    /**
     * Counts the setData runs that sent the list requests. While it is 0, the next setData
     * fetches. After that, setData only redraws the two sections from the lists it already holds,
     * since these fields outlive a rebuilt view on the same fragment instance.
     */
    int dataRequestsSent=0;

    /**
     * Days the program runs on, copied from the program by setData and handed with weekDaysList to
     * the week adapter to mark which of the seven days are active.
     */
    private ArrayList<String> selWorkDaysList = new ArrayList<>();
    /**
     * Staff and children of the program. The grid adapters are built on these same list objects,
     * so responses update them in place with clear and addAll and then notify the adapter.
     */
    private ArrayList<StaffModel> selStaffList = new ArrayList<>();
    private ArrayList<SummaryChiledModel> selChildList = new ArrayList<>();
    /**
     * The seven day names in the Sunday-first order that the week strip displays, filled once in
     * onCreate.
     */
    private ArrayList<String> weekDaysList = new ArrayList<>();


    public ViewProgramFragment() {
        // Required empty public constructor
    }


    /**
     * Loads the user, whose token authorises the requests, and the current school, whose id goes
     * into the request URLs and whose currency prefixes the fee. It must run before onViewCreated,
     * which needs the program read here.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        shared = new Shared();
        user = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());

        // Cleared before filling so the list always holds exactly the seven day names, Sunday
        // first.
        weekDaysList.clear();
        weekDaysList.add("sunday");
        weekDaysList.add("monday");
        weekDaysList.add("tuesday");
        weekDaysList.add("wednesday");
        weekDaysList.add("thursday");
        weekDaysList.add("friday");
        weekDaysList.add("saturday");


        // Without arguments pM stays null, and the edit button then does nothing.
        Bundle bundle = getArguments();
        if (bundle != null){
            pM = bundle.getParcelable("progobje");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.program_view_lay_new, container, false);
    }


    /**
     * Locks the host activity to portrait, locks its drawer and hides its header icons and profile
     * picture while this screen is shown. The casts require the host to be MainActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // initView must run first, because setData writes into the views and the button that
        // initView looks up.
        initView(view);
        setData();

        // The icon, header text and arrow of each section all toggle the same list, so a tap on
        // any of the three expands or collapses it.
        selChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        txChildHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        childArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });
        selStaffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseStaffView();
            }
        });
        txStaffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseStaffView();
            }
        });
        staffArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseStaffView();
            }
        });

        // Opens the edit screen with the program and the staff and child lists as loaded so far,
        // so it starts from what this screen shows. The "untagged" program only gets a toast.
        // setData already hides the button for that program, so the else branch is a second guard.
        fab.setOnClickListener(view1 -> {
            // Open the edit screen
            if (pM != null){
                if (!pM.getProgramname().trim().equals("untagged")) {
                    EditProgramFragment addProgList = new EditProgramFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("staffdata",selStaffList);
                    bundle.putParcelableArrayList("chiledData",selChildList);
                    bundle.putParcelable("progobje", pM);
                    addProgList.setArguments(bundle);
                    ((MainActivity)getActivity()).replaceFragment(addProgList);
                } else {
                    AppController.getInstance().setToast("This is a default program.You cannot edit.");
                }
            }
        });






    }


    /**
     * Looks up every view and sets up the three lists: a horizontal strip for the week days and
     * two grids for staff and children. Both grids use the same column count from
     * Utility.calculateNoOfColumns and a spacing decoration of 20. The days adapter is not set
     * here because setData builds it after copying the program's days.
     */
    private void initView(View v){
        txFeeVal = v.findViewById(R.id.fee_value);
        txFeeUnits = v.findViewById(R.id.fee_units);
        txFromTime = v.findViewById(R.id.from_time_tx);
        txToTime = v.findViewById(R.id.to_time_tx);
        daysView = v.findViewById(R.id.days_view);
        txFromYear = v.findViewById(R.id.from_year_tx);
        txToYear = v.findViewById(R.id.to_year_tx);
        staffArrow = v.findViewById(R.id.ic_arrow);
        selStaffIcon = v.findViewById(R.id.staff_icon);
        txStaffHeader = v.findViewById(R.id.staff_header);
        txSelStaffCount = v.findViewById(R.id.sel_staff_count);
        staffView = v.findViewById(R.id.staff_view);
        txNoStaff = v.findViewById(R.id.no_staff_text);
        childArrow = v.findViewById(R.id.ic_arrow2);
        selChildIcon = v.findViewById(R.id.child_icon);
        txChildHeader = v.findViewById(R.id.child_header);
        txSelChildCount = v.findViewById(R.id.sel_child_count);
        childView = v.findViewById(R.id.child_view);
        txNoChild = v.findViewById(R.id.no_child_text);
        fab = v.findViewById(R.id.fab);
        noNoWDays = v.findViewById(R.id.no_days_text);

        // A fixed size lets the RecyclerView skip remeasuring itself when its adapter content
        // changes.
        daysView.setHasFixedSize(true);
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        daysView.setLayoutManager(lManager);

        mStaffAdapter = new SelectedPersonsAdapter(getActivity(),selStaffList);
        int spanCount1 = Utility.calculateNoOfColumns(getActivity(), 100,70);
        GridLayoutManager layoutManager1 = new GridLayoutManager(getActivity(),spanCount1 );
        staffView.setLayoutManager(layoutManager1);
        staffView.addItemDecoration(new EqualSpacingItemDecoration(20));
        staffView.setAdapter(mStaffAdapter);

        mChildAdapter = new SelectedPersonsAdapter(getActivity(),selChildList);
        int spanCount2 = Utility.calculateNoOfColumns(getActivity(), 100,70);
        GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), spanCount2);
        childView.setLayoutManager(layoutManager2);
        childView.addItemDecoration(new EqualSpacingItemDecoration(20));
        childView.setAdapter(mChildAdapter);
    }

    private void toast(){
        String textToDisplay;
        if (pM.getProgramname().trim().equals("untagged")){
            textToDisplay = "This is a default program.You cannot edit.";
        } else textToDisplay = "Click on Edit button to update any details.";
        AppController.getInstance().setToast(textToDisplay);
    }


    /**
     * Fills every field from pM, then starts or reuses the staff and child lists. Missing values
     * show dash placeholders. It must run after initView and needs pM to be set.
     */
    public void setData() {

        // URLEncoder turns spaces into '+', which a path segment does not read as a space, so each
        // '+' is swapped for %20. For example, "Play Group" becomes "Play+Group" and then
        // "Play%20Group". A literal '+' in the name is already encoded as %2B, so only encoded
        // spaces are changed.
        pgrNameNoSpace = URLEncoder.encode(pM.getProgramname()).replaceAll("\\+", "%20");

        if (getActivity() != null){
            ((MainActivity) getActivity()).center_title1.setText(pM.getProgramname());
        }

        // The "untagged" program cannot be edited, so its edit button is hidden. The name is
        // trimmed before the check.
        if (pM.getProgramname().trim().equals("untagged")){
            fab.hide();
        } else fab.show();

        // Fee shows as the currency, a space and the amount, with "/year" as the default unit. For
        // example, currency INR with fee 5000 and no units gives "INR 5000" and "  /year", and a
        // missing fee shows "INR ------".
        String currency = currentSchool.getCurrency();
        String acadFee;
        String feeUnits;
        if (pM.getAcademicFee() != null && !pM.getAcademicFee().isEmpty()) {
            acadFee = pM.getAcademicFee();
        } else acadFee = "------";
        if (pM.getFeeUnits() != null && !pM.getFeeUnits().isEmpty()) {
            feeUnits = pM.getFeeUnits();
        } else feeUnits = "/year";
        txFeeVal.setText(currency + " " + acadFee);
        txFeeUnits.setText("  "+feeUnits);

        // Only the first entry of timings and age is read; an empty list leaves the value null,
        // which shows the placeholder.
        String txtFromTime = pM.getTimings().isEmpty() ? null : pM.getTimings().get(0).getFrom();
        String txtToTime = pM.getTimings().isEmpty() ? null : pM.getTimings().get(0).getTo();
        String timeTxtFrom = pM.getAge().isEmpty() ? null : pM.getAge().get(0).getFrom();
        String timeTxtTo = pM.getAge().isEmpty() ? null : pM.getAge().get(0).getTo();

        if (txtFromTime != null && !txtFromTime.isEmpty()) {
            txFromTime.setText(txtFromTime);
        } else txFromTime.setText("-----" );

        if (txtToTime != null && !txtToTime.isEmpty()) {
            txToTime.setText( txtToTime);
        } else txToTime.setText("-----");

        // Age text is parsed into year and month strings. With a comma, the part before it is cut
        // at 'y' and the part after it at 'm'. Otherwise the whole text is cut at 'y' or, failing
        // that, at 'm', and text with none of these counts as zero of both. For example, "3y,6m"
        // gives 3 and 6, and "5m" gives 0 and 5.
        if (timeTxtFrom != null && !timeTxtFrom.isEmpty()){
            String yrs,mos;
            if (timeTxtFrom.contains(",")){
                // yrs,mos exists
                String[] splitArray;
                splitArray = timeTxtFrom.split(",");
                String txtYrs = splitArray[0];
                String txtMos = splitArray[1];
                yrs = txtYrs.split("y")[0].trim();
                mos = txtMos.split("m")[0].trim();
            } else if (timeTxtFrom.contains("y")){
                // only yrs exists
                String splitArray;
                splitArray = timeTxtFrom.split("y")[0].trim();
                yrs = splitArray;
                mos = "0";
            } else if (timeTxtFrom.contains("m")){
                String splitArray;
                splitArray = timeTxtFrom.split("m")[0].trim();
                yrs = "0";
                mos = splitArray;
                // only months exists
            } else {
                yrs = "0";
                mos = "0";
            }
            // Singular or plural is picked from the exact strings. 0 and 0 give "0 yr 0 mos"; 3
            // and 1 give "3 yr 1 mo"; 3 and 6 give "3 yr 6 mos"; 1 and 0 give "1 year"; 2 and 0
            // give "2 years"; 0 and 1 give "1 month".
            if (yrs.equals("0") && mos.equals("0")){
                txFromYear.setText(yrs+" yr"+" "+mos+" mos");
            }else if (!yrs.equals("0") && !mos.equals("0")){
                if (mos.equals("1")) {
                    txFromYear.setText(yrs+" yr"+" "+mos+" mo");
                } else txFromYear.setText(yrs+" yr"+" "+mos+" mos");
            } else if (!yrs.equals("0")){
                if (yrs.equals("1")){
                    txFromYear.setText("1"+" year");
                } else txFromYear.setText(yrs+" years");
            } else if (!mos.equals("0")){
                if (mos.equals("1")){
                    txFromYear.setText("1"+" month");
                } else txFromYear.setText(mos+" months");
            }
        } else txFromYear.setText("-----");

        // The upper age bound is parsed and formatted by the same rules as the lower one above and
        // written into the second age field.
        if (timeTxtTo != null && !timeTxtTo.isEmpty()){
            String yrs,mos;
            if (timeTxtTo.contains(",")){
                // yrs,mos exists
                String[] splitArray;
                splitArray = timeTxtTo.split(",");
                String txtYrs = splitArray[0];
                String txtMos = splitArray[1];
                yrs = txtYrs.split("y")[0].trim();
                mos = txtMos.split("m")[0].trim();
            } else if (timeTxtTo.contains("y")){
                // only yrs exists
                String splitArray;
                splitArray = timeTxtTo.split("y")[0].trim();
                yrs = splitArray;
                mos = "0";
            } else if (timeTxtTo.contains("m")){
                String splitArray;
                splitArray = timeTxtTo.split("m")[0].trim();
                yrs = "0";
                mos = splitArray;
                // only months exists
            } else {
                yrs = "0";
                mos = "0";
            }
            if (yrs.equals("0") && mos.equals("0")){
                txToYear.setText(yrs+" yr"+" "+mos+" mos");
            }else if (!yrs.equals("0") && !mos.equals("0")){
                if (mos.equals("1")) {
                    txToYear.setText(yrs+" yr"+" "+mos+" mo");
                } else txToYear.setText(yrs+" yr"+" "+mos+" mos");
            } else if (!yrs.equals("0")){
                if (yrs.equals("1")){
                    txToYear.setText("1"+" year");
                } else txToYear.setText(yrs+" years");
            } else if (!mos.equals("0")){
                if (mos.equals("1")){
                    txToYear.setText("1"+" month");
                } else txToYear.setText(mos+" months");
            }
        } else txToYear.setText("-----");


        // The days list is copied rather than shared, and it is cleared first so a repeated
        // setData does not add the days twice. A null list leaves no day marked.
        selWorkDaysList.clear();
        if (pM.getDays() != null) {
            selWorkDaysList.addAll(pM.getDays());
        }
        // A new adapter is built on each call, pairing all seven day names with the selected ones.
        prgWeekDaysAdapter = new WeekAdapter(getContext(),weekDaysList,selWorkDaysList);
        daysView.setAdapter(prgWeekDaysAdapter);
        prgWeekDaysAdapter.notifyDataSetChanged();
        daysView.setVisibility(View.VISIBLE);
        noNoWDays.setVisibility(View.GONE);
        Userdata.Details currentSchool = shared.getCurrentSchool(getActivity());

        // Without a network connection, neither section is refreshed and the host shows its
        // snackbar instead.
        if (((MainActivity) getActivity()).haveNetworkConnection()){
            // On the first run both requests go out, each showing the wait dialog, and their
            // results arrive in notifySuccess or notifyError tagged "staff" or "child". The
            // counter is raised after both attempts, even if setting one up throws. Later runs
            // just redraw both sections from the lists already loaded.
            if (dataRequestsSent == 0) {
                // Get staff by program
                try {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mService1 = new VolleyService(this);
                    mService1.tokenBase(Request.Method.GET,
                            "https://api.school-app.example/Prod/api/Staff_List/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace, null,
                            "staff", user.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Get child by program
                try {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mService1 = new VolleyService(this);
                    mService1.tokenBase(Request.Method.GET,
                            "https://api.school-app.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace, null,
                            "child", user.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dataRequestsSent++;
            } else {
                setStaffView();
                setChildView();
            }
        } else ((MainActivity) getActivity()).showSnack();



    }


    /**
     * Draws the staff section from selStaffList. With entries, the grid is shown expanded, the
     * arrow is turned to 270 degrees and the count shows in brackets, such as "(4)" for four
     * staff. With none, the grid, arrow and count are hidden and the no-staff text appears. The
     * arrow becomes INVISIBLE rather than GONE, so it still takes up its space.
     */
    private void setStaffView(){
        if (selStaffList.size() > 0) {
            txNoStaff.setVisibility(View.GONE);
            staffView.setVisibility(View.VISIBLE);
            staffArrow.setRotation(270);
            staffArrow.setVisibility(View.VISIBLE);
            txSelStaffCount.setText("(" + selStaffList.size() + ")");
        } else {
            staffArrow.setVisibility(View.INVISIBLE);
            txSelStaffCount.setText("");
            staffView.setVisibility(View.GONE);
            txNoStaff.setVisibility(View.VISIBLE);
            txSelStaffCount.setVisibility(View.GONE);
        }
    }

    /**
     * Same as setStaffView, applied to the child list and its views.
     */
    private void setChildView(){
        if (selChildList.size() > 0) {
            txNoChild.setVisibility(View.GONE);
            childView.setVisibility(View.VISIBLE);
            childArrow.setRotation(270);
            childArrow.setVisibility(View.VISIBLE);
            txSelChildCount.setText("(" + selChildList.size() + ")");
        } else {
            childArrow.setVisibility(View.INVISIBLE);
            txSelChildCount.setText("");
            childView.setVisibility(View.GONE);
            txNoChild.setVisibility(View.VISIBLE);
            txSelChildCount.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the child grid between shown, with the arrow at 270 degrees, and hidden, with the
     * arrow at 0. With an empty list taps do nothing, which keeps the no-child text in place.
     */
    private void expandOrCollapseChildsView(){
        if (selChildList.size() > 0) {
            if (childView.getVisibility() == View.VISIBLE) {
                childView.setVisibility(View.GONE);
                childArrow.setRotation(0);
            } else {
                childView.setVisibility(View.VISIBLE);
                childArrow.setRotation(270);
            }
        }
    }

    /**
     * Same toggle for the staff grid, also ignored while the staff list is empty.
     */
    private void expandOrCollapseStaffView(){
        if (selStaffList.size() > 0) {
            if (staffView.getVisibility() == View.VISIBLE) {
                staffView.setVisibility(View.GONE);
                staffArrow.setRotation(0);
            } else {
                staffView.setVisibility(View.VISIBLE);
                staffArrow.setRotation(270);
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a successful response. A "status" of true means "details" holds the list, which Gson
     * turns into model objects that replace the section's list. With status false or bad JSON, the
     * list keeps its earlier entries, yet the adapter is still notified and the section redrawn.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("staff")) {
            JSONObject obj = (JSONObject) response;
            try {
                boolean status = obj.getBoolean("status");
                if (status){
                    JSONArray deatailsJsonArray  = obj.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<StaffModel>>() {
                    }.getType();
                    ArrayList<StaffModel> staffArrayList = gson.fromJson(deatailsJsonArray.toString(), listType);
                    selStaffList.clear();
                    selStaffList.addAll(staffArrayList);
                    // Staff are sorted after they enter the shared list, while children below are
                    // sorted before. Both end in first-name order with case ignored, so "anna"
                    // comes before "Ben".
                    Collections.sort(selStaffList, new Comparator<StaffModel>() {
                        @Override
                        public int compare(StaffModel lhs, StaffModel rhs) {
                            return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mStaffAdapter.notifyDataSetChanged();
            setStaffView();
        } else if (requestType.equals("child")) {
            JSONObject obj = (JSONObject) response;
            Gson gson = new Gson();
            Type listType = new TypeToken<List<SummaryChiledModel>>() {
            }.getType();
            try {
                boolean status = obj.getBoolean("status");
                if (status){
                    JSONArray deatailsJsonArray  = obj.getJSONArray("details");
                    ArrayList<SummaryChiledModel> childArrayList = gson.fromJson(deatailsJsonArray.toString(), listType);
                    Collections.sort(childArrayList, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                            return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                        }
                    });
                    selChildList.clear();
                    selChildList.addAll(childArrayList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mChildAdapter.notifyDataSetChanged();
            setChildView();
        }
        // dismiss is called after every success, whichever request it answers.
        MyProgressDialog.dismiss();
    }

    /**
     * Closes the wait dialog, then reacts by error type. A network error shows the host's
     * snackbar. A server error body is read as JSON with a "message" field: status code 498 calls
     * the host's calAPILogout with this fragment, and any other code redraws the affected section
     * from the list it holds and toasts the server's message. Other error types only close the
     * dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                // If the body is not JSON or has no "message" key, the constructor or getString
                // throws, and the catch below skips both the redraw and the toast.
                JSONObject data = new JSONObject(responseBody);
                String message = data.getString("message");

                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (requestType.equals("staff")) {
                        setStaffView();
                    } else if (requestType.equals("child")) {
                        setChildView();
                    }
                    // show error message from the server
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
                // Malformed json response is ignored
            }
        }
    }

    /**
     * Logs a screen view event to Firebase Analytics each time the fragment resumes, named "View
     * Program" with this class name. The activity check skips it while the fragment is detached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Program");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewProgramFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * The wait dialog is dismissed with the view, so a dialog from a pending request does not stay
     * after the screen is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }
}
