/*
 * Shows the live progress of one school transport route as a vertical stepper, with a collapsible
 * driver list and a button that opens a map. Data loads in two chained requests. The "108"
 * response stores the first route in routeDataModel, and only then does doSomething send the "10"
 * request for the route's tracking status, whose answer drives setData. setData rebuilds the step
 * titles and works out which step is current. The stepper then calls back into
 * createStepContentView, changeData and setTiming, which all read routeDataModel, so those
 * callbacks rely on the first response having arrived. Pull to refresh re-runs the whole chain
 * from calApi.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.DriverDetailsAdapter;
import com.lorrelix.kriyoschool.adapters.RouteChildShowAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.VerticalStepperForm;
import com.lorrelix.kriyoschool.models.RouteDataModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;
import com.lorrelix.kriyoschool.views.VerticalStepperFormLayout;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the receiver for VolleyService responses, as the content and timing callback for the
 * stepper, and as the pull-to-refresh listener.
 */
public class RouteTrackerFragment extends Fragment implements IResult,
        VerticalStepperForm, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "RouteTrackerFragment";
    /**
     * Bundle keys written by newInstance; onCreate reads back only the title and the id, so the
     * section number is stored but never read here.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    private static final String ARG_SECTION_ID = "section_id";
    String routetitle, routeid;
    Shared sp;

    private RecyclerView childrecyclerview;
    VerticalStepperFormLayout.Builder stepperBuilder;
    /**
     * Title of the step the stepper marks as current, resolved in setData; it keeps its old value
     * when a refresh finds no matching pickup point.
     */
    String currentPickupPoint;
    Userdata.Details currentSchool;

    SelectedStaffAdaper selectedStaffAdaper;

    ImageView imageplus, imageminus;
    ImageView circleImageView;
    TextView details;
    RouteChildShowAdapter programChiledAdapter;

    /**
     * Step titles rebuilt on every setData: index 0 is the start label and index i (from 1) is
     * pickup point i-1.
     */
    ArrayList<String> steps_titles = new ArrayList<String>();
    /**
     * One list shared by every step's student grid; changeData clears and refills it for whichever
     * step it is asked about, so it holds only one step's students at a time.
     */
    ArrayList<RouteDataModel.Students> chiledRecycler = new ArrayList<>();
    /**
     * First route of the "108" response; null until that response arrives.
     */
    RouteDataModel routeDataModel;
    ArrayList<RouteDataModel> routeDataModelArrayList;
    private ImageView mapsDisplay;
    LinearLayout driverDetails;
    private View seperator;
    private VerticalStepperFormLayout verticalStepperForm;

    private RecyclerView driversView;
    Userdata userdata;
    private DriverDetailsAdapter driverDetailsAdapter;
    /**
     * Backing list owned by driverDetailsAdapter; setData refills it in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<RouteDataModel.DriverDetails> driversList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Raw tracking status from the "10" response: null, "StartTrip", "EndTrip", or the id of a
     * pickup point.
     */
    String pickupPoint;

    /**
     * param1 is the section number, param2 the route title and param3 the route id used in both
     * request paths.
     */
    public static Fragment newInstance(int param1, String param2, String param3) {
        RouteTrackerFragment fragment = new RouteTrackerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SECTION_ID, param3);
        bundle.putInt(ARG_SECTION_NUMBER, param1);
        bundle.putString(ARG_SECTION_TITLE, param2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was not built through newInstance, in
        // which case these calls throw.
        routetitle = getArguments().getString(ARG_SECTION_TITLE, null);
        routeid = getArguments().getString(ARG_SECTION_ID, null);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata=sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_vertical_stepper_form, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity, because the casts below lock portrait orientation, pan
        // for the soft keyboard, lock the drawer and hide the keyboard.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        TextView centerText = ((TextView) ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title));
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        centerText.setText("Route Tracker");

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        verticalStepperForm = (VerticalStepperFormLayout) view.findViewById(R.id.vertical_stepper_form);

        driverDetails = view.findViewById(R.id.details_layout);
        details = view.findViewById(R.id.details);
        imageplus = view.findViewById(R.id.staffplus);
        imageminus = view.findViewById(R.id.staffminus);
        seperator = view.findViewById(R.id.view);
        driversView = view.findViewById(R.id.drivers_view);
        mapsDisplay = view.findViewById(R.id.maps_display);
        // A one-column grid, so each driver takes a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        driversView.setLayoutManager(gridLayoutManager);
        driverDetailsAdapter = new DriverDetailsAdapter(getActivity(), driversList);
        driversView.setAdapter(driverDetailsAdapter);
        // Draws the map button above its overlapping siblings.
        mapsDisplay.bringToFront();

        // Which icon is visible serves as the expanded or collapsed flag: plus showing means the
        // driver list is hidden, and tapping the header flips all three views together.
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageplus.getVisibility() == View.VISIBLE) {
                    imageplus.setVisibility(View.GONE);
                    imageminus.setVisibility(View.VISIBLE);
                    driversView.setVisibility(View.VISIBLE);

                } else if (imageminus.getVisibility() == View.VISIBLE) {
                    imageplus.setVisibility(View.VISIBLE);
                    imageminus.setVisibility(View.GONE);
                    driversView.setVisibility(View.GONE);


                }

            }
        });
        imageplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageplus.setVisibility(View.GONE);
                imageminus.setVisibility(View.VISIBLE);
                driversView.setVisibility(View.VISIBLE);


            }
        });
        imageminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageminus.setVisibility(View.GONE);
                imageplus.setVisibility(View.VISIBLE);
                driversView.setVisibility(View.GONE);
            }
        });

        // Opens the map for today's date, passing isTripEnd true only when the last tracking
        // status was "EndTrip"; before the "10" response arrives pickupPoint is null, so the flag
        // is false.
        mapsDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapFragment mapFragment = new MapFragment();
                Bundle bundle = new Bundle();
                bundle.putString("routeId", routeid);
                bundle.putString("date", formatDate(new Date().getTime()));
                if(pickupPoint!=null && pickupPoint.equals("EndTrip"))
                {
                    bundle.putBoolean("isTripEnd", true);

                }
                else
                {
                    bundle.putBoolean("isTripEnd", false);
                }
                mapFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(mapFragment);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Starts the request chain as soon as the views exist.
        calApi();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call; any
     * failure, such as having no dialer, is ignored.
     */
    public void makeACall(final String num) {

        try {

            Intent intent = new Intent(Intent.ACTION_DIAL);

            intent.setData(Uri.parse("tel:" + num));

            startActivity(intent);

        } catch (Exception e) {


        }
    }


    /**
     * When online, sends a GET (Volley method 0) for this school's route tagged "108". When
     * offline, it stops the refresh spinner and shows the host's snackbar. Exceptions, for example
     * a missing host activity, are only printed.
     */
    private void calApi() {
        try {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                new VolleyService(this)
                        .tokenBase(0, "https://api.routes.example/Prod/api/Specific_route/" + currentSchool.getSchoolid() + "/" + routeid, null,
                                "108", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Second request of the chain, tagged "10", which asks for the route's current tracking
     * status; it is only sent after a route has been stored.
     */
    private void doSomething() {
        new VolleyService(this)
                .tokenBase(0, "https://api.routes.example/Prod/api/Tracking_PickupPoint/" + routeid, null,
                        "10", userdata.getToken());
    }


    /**
     * Turns an EditText into a read-only label: without a key listener or focus it accepts no
     * input, and the text is greyed and set in a light font.
     */
    public void editTextDisableMode(EditText et)
    {
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
        et.setKeyListener(null);
        et.setTextColor(getActivity().getResources().getColor(R.color.ash));
        TextUtils.textFontLight(getActivity(),et);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The request tag chooses the branch; any other tag only stops the spinner below.
        if (requestType.equals("108")) {
            if(getActivity()!=null) {
                JSONObject jsonObjectresponce = (JSONObject) response;
                try {
                    // A false status leaves the screen unchanged.
                    if (Boolean.valueOf(jsonObjectresponce.getBoolean("status"))) {
                        JSONArray jsonArray = jsonObjectresponce.getJSONArray("details");
                        if (jsonArray.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<RouteDataModel>>() {}.getType();
                            List<RouteDataModel> list = gson.fromJson(jsonArray.toString(), listType);
                            // Only the first route is used. An empty array keeps the previous
                            // route and skips the "10" request.
                            routeDataModel = list.get(0);
                            mapsDisplay.setVisibility(View.VISIBLE);
                            doSomething();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestType.equals("10")) {
            if(getActivity()!=null) {
                JSONObject jsonObjectresponce = (JSONObject) response;
                try {
                    if (Boolean.valueOf(jsonObjectresponce.getBoolean("status"))) {
                        // org.json's isNull is true both for a missing key and for a JSON null,
                        // and both mean no current pickup point.
                        if(jsonObjectresponce.isNull("details")) {
                            pickupPoint = null;
                        } else {
                            pickupPoint = jsonObjectresponce.getString("details");
                        }
                        setData(routeDataModel, pickupPoint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs for every tag, so after a "108" success the spinner stops before the "10" answer
        // has arrived.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called only from the "10" branch, with the route stored by "108" and the status string.
     */
    private void setData(RouteDataModel routeDataModel, String pickUpStatus) {
        int primaryColor = ContextCompat.getColor(getActivity(), R.color.colorPrimary);
        int primaryDarkColor = ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark);
        String currentPickupPointIndex =  pickUpStatus;
        Boolean isEndTrip=false;

        if(routeDataModel!=null) {

         // The driver panel is shown only when the route lists at least one driver.
         if(routeDataModel.getDriverDetails().size()>0) {
             driversList.clear();
                    driversList.addAll(routeDataModel.getDriverDetails());
                    driverDetailsAdapter.notifyDataSetChanged();
                  driverDetails.setVisibility(View.VISIBLE);
         } else {
             driverDetails.setVisibility(View.GONE);

         }

        }

        if (routeDataModel != null ) {
            // Both are cleared first so that a refresh does not append a second set of steps.
            verticalStepperForm.clear();
            steps_titles.clear();
            // Pickup routes begin at a "Start" step and other types begin at the school's name.
            // For example, a non-pickup route with points A and B gets the titles [school name, A,
            // B].
            if(routeDataModel.getType().equals("Pickup")){
                steps_titles.add("Start");
            } else {
                steps_titles.add(sp.getCurrentSchool(getActivity()).getSchoolname());
            }

            for (int i = 0; i < routeDataModel.getPickupPoints().size(); i++) {
                steps_titles.add(routeDataModel.getPickupPoints().get(i).getPickuppointName());
            }

            // null and "StartTrip" both select the first title, and "EndTrip" selects "End" and
            // sets the end flag. Anything else is treated as a pickup point id: if it equals the
            // second point's id, the current step becomes that point's name.
            if(currentPickupPointIndex==null) {
                currentPickupPoint=steps_titles.get(0);
            }
            else if(currentPickupPointIndex.equals("EndTrip")) {
                currentPickupPoint="End";
                isEndTrip=true;
            }
            else if(currentPickupPointIndex.equals("StartTrip")) {
                currentPickupPoint=steps_titles.get(0);
            }

            else {
                for (int i=0;i<routeDataModel.getPickupPoints().size();i++) {
                    if(currentPickupPointIndex.equals(routeDataModel.getPickupPoints().get(i).get_id())) {
                     currentPickupPoint=routeDataModel.getPickupPoints().get(i).getPickuppointName();
                     break;

                    }
                }

            }

            // The fragment is handed to the builder as its callback target, together with the
            // route type, the current step name and the end flag; init() then builds the steps
            // from steps_titles.
            stepperBuilder = VerticalStepperFormLayout.Builder.newInstance(verticalStepperForm, steps_titles, this, this, routeDataModel.getType(), currentPickupPoint, isEndTrip);
            stepperBuilder.primaryColor(primaryColor)
                    .primaryDarkColor(primaryDarkColor)
                    .displayBottomNavigation(true)
                    .init();
            seperator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Stopped first, so the spinner never stays on after a failed request.
        mSwipeRefreshLayout.setRefreshing(false);
        // Connection and network failures only show the snackbar; other Volley error types that
        // are not ServerError do nothing further.
        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
            if(getActivity()!=null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError)
            try {
                // The error body is decoded as UTF-8 and its "message" field is read. A 498 status
                // logs the user out through the host, and any other status shows the message as a
                // toast. A body that does not parse is ignored.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int networkErrorCode = error.networkResponse.statusCode;
                // parsing the error JSON response to get error message
                String errorLogin = new JSONObject(responseBody).getString("message");
                if (networkErrorCode == 498) {
                    if(getActivity()!=null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (errorLogin != null)
                    AppController.getInstance().setToast(errorLogin);
            } catch (JSONException | UnsupportedEncodingException jsonException) {

            }
    }

    @Override
    public View createStepContentView(int stepNumber) {
        return createChildview(stepNumber);
    }

    /**
     * Each step gets a fresh layout with a four-column grid but no adapter; changeData attaches
     * one later. The childrecyclerview field is overwritten each time, so it ends up pointing at
     * the last step built.
     */
    private View createChildview(int stepNumber) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.step_child_layout, null, false);

        childrecyclerview = view.findViewById(R.id.child_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        childrecyclerview.setLayoutManager(gridLayoutManager);
        childrecyclerview.addItemDecoration(new GridItemDecoration1(getActivity()));
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void changeData(int currentStepNumber, List<LinearLayout> insertedViews) {
        // Step numbers run from 0 to the number of pickup points, and step n shows pickup point
        // n-1 because step 0 is the start. For example, step 2 lists the students of pickup point
        // 1, and step 0 gets nothing.
        if (currentStepNumber >= 0 && currentStepNumber <= routeDataModel.getPickupPoints().size()) {
            RecyclerView recycclerview = insertedViews.get(currentStepNumber).findViewById(R.id.child_view);
            if (currentStepNumber != 0) {
                chiledRecycler.clear();

                chiledRecycler.addAll(routeDataModel.getPickupPoints().get(currentStepNumber-1).getStudents());
                programChiledAdapter = new RouteChildShowAdapter(getActivity(), chiledRecycler, routeDataModel.getType());
                recycclerview.setAdapter(programChiledAdapter);

                // Sorts the shared list after the adapter has received it, then notifies, so
                // students appear ordered by first name ignoring case.
                Collections.sort(chiledRecycler, new Comparator<RouteDataModel.Students>() {
                    public int compare(RouteDataModel.Students lhs, RouteDataModel.Students rhs) {
                        return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                    }
                });
                programChiledAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void setTiming(int currentStepNumber, LinearLayout view) {
        TextView timingDesc = view.findViewById(R.id.scheduled_time);
        TextView arrivalTime = view.findViewById(R.id.arrival_time);

        if (currentStepNumber >= 0 && currentStepNumber <= routeDataModel.getPickupPoints().size()) {

             if (currentStepNumber != 0) {
                  if (routeDataModel.getType().equals("Pickup")) {
                  timingDesc.setTextColor(getContext().getResources().getColor(R.color.pink));
                  if(routeDataModel.getPickupPoints().get(currentStepNumber-1).getPickuppointTime()!=null &&
                              !routeDataModel.getPickupPoints().get(currentStepNumber-1).getPickuppointTime().equals("null")) {
                           timingDesc.setText("Scheduled Time : " + routeDataModel.getPickupPoints().get(currentStepNumber - 1).getPickuppointTime());
                      }
                      else {
                          timingDesc.setText("Scheduled Time : " + "-");

                      }
                 } else {
                     timingDesc.setTextColor(getContext().getResources().getColor(R.color.blue));
                   if(routeDataModel.getPickupPoints().get(currentStepNumber-1).getDropTime()!=null &&
                            !routeDataModel.getPickupPoints().get(currentStepNumber-1).getDropTime().equals("null")) {
                       timingDesc.setText("Scheduled Time : " + routeDataModel.getPickupPoints().get(currentStepNumber - 1).getDropTime());
                     } else {
                       timingDesc.setText("Scheduled Time : " + "-");

                 }
                }

                arrivalTime.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                 if(routeDataModel.getPickupPoints().get(currentStepNumber-1).getArrivalTime()!=null &&
                         !routeDataModel.getPickupPoints().get(currentStepNumber-1).getArrivalTime().equals("null")) {
                     // The arrival time is read as epoch milliseconds; a non-numeric value makes
                     // parseLong throw NumberFormatException.
                     arrivalTime.setText("Arrival Time : " + formatDate1(Long.parseLong(routeDataModel.getPickupPoints().get(currentStepNumber - 1).getArrivalTime())));

                 } else {
                     arrivalTime.setText("Arrival Time : " + "-");
                 }
                timingDesc.setVisibility(View.VISIBLE);
                 arrivalTime.setVisibility(View.VISIBLE);
             }
             else {
                 timingDesc.setVisibility(View.GONE);
                 arrivalTime.setVisibility(View.GONE);
             }
      } else {
            timingDesc.setVisibility(View.GONE);
            arrivalTime.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        calApi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses any progress dialog still showing when the view is torn down.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Route Tracker");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, TAG);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Formats the time as a 12-hour clock with an AM/PM marker in the device's default zone and
     * locale; for example, a timestamp at 14:05 gives "02:05 PM".
     */
    private String formatDate1(long timeStamp) {

        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return formatter.format(calendar.getTime());
    }

    /**
     * Formats as a two-digit day, the full month name and a four-digit year; the map fragment
     * receives this as its date.
     */
    private String formatDate(long timeStamp) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        return formatter.format(calendar.getTime());
    }

}
