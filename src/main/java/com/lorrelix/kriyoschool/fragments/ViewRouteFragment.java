/*
 * Shows one transport route as read-only: it fetches the route's details from the school API, then
 * fills three disabled text fields, a four-column grid of drivers and a list of pickup points.
 * onCreate loads the current school and the user data from Shared. onViewCreated wires the views
 * and sends the request once per fragment instance. The IResult callbacks notifySuccess and
 * notifyError receive the reply: notifySuccess parses it with Gson and hands the first route to
 * setData, which rebuilds driverarry and pickuppoints and binds them through recyc and recyc2.
 * Each section has a plus/minus pair that expands or collapses it, and tapping a field shows a
 * toast pointing to the FAB, which opens EditRouteFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MyAdapterRecyclerView;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.PickupPointModel;
import com.lorrelix.kriyoschool.models.RouteDataModel;
import com.lorrelix.kriyoschool.models.RoutesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the route request's result through IResult, because the VolleyService is built with
 * this fragment as its callback target.
 */
public class ViewRouteFragment extends Fragment implements IResult {

    private static final String TAG = "AddRouteFragment";
    /**
     * The first RecyclerView shows drivers as a grid in recyc; the second shows pickup points as a
     * vertical list in recyc2.
     */
    private RecyclerView horizontal_recycler_view, horizontal_recycler_view2;
    public EditText mRouteName, mVehicleNumber, mRoutetype;
    Shared sp;
    private String routeType;
    ImageView imageplus, imageminus, imageplus2, imageminus2;
    /**
     * Rebuilt from scratch by setData on every load, so its contents always mirror the last route
     * shown. recyc sorts it in place by name.
     */
    ArrayList<DriverModel> driverarry = new ArrayList<>();
    ArrayList<PickupPointModel> pickuppoints = new ArrayList<>();
    TextView mstaff, mchildren, noProgram, noPermission;
    Button save;
    FragmentManager fm;
    /**
     * Counts route requests sent by this instance. Because fields outlive the view, a recreated
     * view sees a nonzero value and reuses routeDataModelArrayList instead of fetching again.
     */
    int i = 0;
    SelectedStaffAdaper selectedStaffAdaper;
    private MyAdapterRecyclerView myAdapterRecyclerView;
    Userdata.Details currentSchool;
    /**
     * Comes from the fragment arguments under the key "Product". It supplies both the toolbar
     * title and the route id in the request URL.
     */
    RoutesModel routesModel;
    Userdata userdata;
    RouteDataModel routeDataModel;
    /**
     * Holds the parsed reply across view recreation; only its first element is ever displayed.
     */
    ArrayList<RouteDataModel> routeDataModelArrayList;
    FloatingActionButton fab;


    public ViewRouteFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_route, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        // The centred toolbar title is filled with the route name once the arguments are read
        // further down.
        TextView title = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // The disabled fields still get click listeners below. Android's setOnClickListener turns
        // clickable back on, so a tap on a field reaches toast() rather than editing the text.
        mRouteName = (EditText) view.findViewById(R.id.programName);
        editTextDisableMode(mRouteName);
        mVehicleNumber = (EditText) view.findViewById(R.id.vehiclenumber);
        editTextDisableMode(mVehicleNumber);
        mRoutetype = (EditText) view.findViewById(R.id.routetype);
        TextUtils.textFontLight(getActivity(), mRoutetype);
        editTextDisableMode(mVehicleNumber);

        imageplus = (ImageView) view.findViewById(R.id.staffplus);
        imageminus = (ImageView) view.findViewById(R.id.staffminus);
        imageplus2 = (ImageView) view.findViewById(R.id.staffplus2);

        horizontal_recycler_view = (RecyclerView) view.findViewById(R.id.horizontal_recycler_view);
        horizontal_recycler_view2 = (RecyclerView) view.findViewById(R.id.horizontal_recycler_view2);
        // The adapter is built once over driverarry. recyc reattaches it on each expand and
        // refreshes it after sorting.
        selectedStaffAdaper = new SelectedStaffAdaper(getContext(), driverarry);

        horizontal_recycler_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();

            }
        });
        horizontal_recycler_view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();

            }
        });
        imageminus2 = (ImageView) view.findViewById(R.id.staffminus2);
        noProgram = (TextView) view.findViewById(R.id.noprogram);
        TextUtils.textFontLight(getActivity(), noProgram);

        noPermission = (TextView) view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(), noPermission);
        mstaff = (TextView) view.findViewById(R.id.staff);
        mchildren = (TextView) view.findViewById(R.id.children);


        // The children header toggles the pickup section. A visible plus icon means the section is
        // collapsed. When expanding a non-empty list it only shows the RecyclerView, relying on
        // recyc2 having already attached an adapter when setData filled pickuppoints.
        mchildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageplus2.getVisibility() == View.VISIBLE) {


                    if (pickuppoints.size() == 0) {

                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.VISIBLE);
                    } else {

                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.GONE);
                        horizontal_recycler_view2.setVisibility(View.VISIBLE);

                    }
                } else {
                    imageplus2.setVisibility(View.VISIBLE);
                    imageminus2.setVisibility(View.GONE);
                    horizontal_recycler_view2.setVisibility(View.GONE);
                    noPermission.setVisibility(View.GONE);
                }

            }
        });
        // Collapsing hides both the list and the empty label, so the section shows nothing but the
        // plus icon.
        imageminus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                horizontal_recycler_view2.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);

            }
        });

        // Expanding with no pickup points shows the empty label instead of the list. For example,
        // a route with zero pickup points ends with only imageminus2 and noPermission visible.
        imageplus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickuppoints.size() == 0) {

                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.VISIBLE);
                } else {

                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.GONE);
                    horizontal_recycler_view2.setVisibility(View.VISIBLE);

                }

            }
        });
        // The staff header behaves like the children header, but for a non-empty list it calls
        // recyc, which reattaches the layout manager and adapter and re-sorts the drivers.
        mstaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (imageplus.getVisibility() == View.VISIBLE) {

                    if (driverarry.size() == 0) {
                        imageplus.setVisibility(View.GONE);
                        imageminus.setVisibility(View.VISIBLE);

                        noProgram.setVisibility(View.VISIBLE);
                    } else {
                        imageplus.setVisibility(View.GONE);
                        imageminus.setVisibility(View.VISIBLE);
                        recyc();

                    }
                } else {
                    imageplus.setVisibility(View.VISIBLE);
                    imageminus.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.GONE);
                    noProgram.setVisibility(View.GONE);
                }

            }
        });
        imageminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus.setVisibility(View.VISIBLE);
                imageminus.setVisibility(View.GONE);
                horizontal_recycler_view.setVisibility(View.GONE);
                noProgram.setVisibility(View.GONE);

            }
        });
        // Expanding calls recyc, which both shows the grid and hides noProgram.
        imageplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driverarry.size() == 0) {
                    imageplus.setVisibility(View.GONE);
                    imageminus.setVisibility(View.VISIBLE);

                    noProgram.setVisibility(View.VISIBLE);
                } else {
                    imageplus.setVisibility(View.GONE);
                    imageminus.setVisibility(View.VISIBLE);
                    recyc();

                }
            }
        });

        // On a first creation both lists are still empty, so both sections open expanded with
        // their empty labels until the response arrives and setData redraws them.
        if (driverarry.size() == 0) {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            horizontal_recycler_view.setVisibility(View.GONE);
            noProgram.setVisibility(View.VISIBLE);
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            recyc();
        }

        if (pickuppoints.size() == 0) {


            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setVisibility(View.GONE);
            noPermission.setVisibility(View.VISIBLE);
        } else {

            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            recyc2();

        }

        mRouteName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toast();
            }
        });

        mVehicleNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toast();
            }
        });


        mRoutetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toast();

            }
        });


        // setData shows the FAB, so it is shown only after a route has been loaded.
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Without a "Product" parcelable in the arguments, routesModel stays unset, and the next
        // line and the request URL both read it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            routesModel = bundle.getParcelable("Product");
        }
        title.setText(routesModel.getRouteName());
        // When offline, no request is sent and only the activity's snackbar appears; the fields
        // stay empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // fetch the route only the first time; when the view is recreated, reuse the loaded data
            if (i == 0) {
                try {
                    // The progress dialog shown here is dismissed in notifySuccess, notifyError or
                    // onDestroyView, whichever runs first.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // The reply returns to notifySuccess or notifyError tagged with the request
                    // type "108", which is the tag notifySuccess checks for.
                    VolleyService mVolleyService = new VolleyService(this);
                    // The URL joins the current school's id and the route's id as path segments.
                    String reponse_107_url = "https://school-api.example/Prod/api/Specific_route/" + currentSchool.getSchoolid() + "/" + routesModel.get_id();
                    mVolleyService.tokenBase(0, reponse_107_url, null, "108",userdata.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The counter goes up even when the try block threw, so a recreated view never
                // repeats the request from this instance.
                i++;
            } else {
                if (routeDataModelArrayList != null && routeDataModelArrayList.size() > 0) {
                    routeDataModel = routeDataModelArrayList.get(0);
                    setData(routeDataModel);
                }

            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }


        // Passes the currently shown route under "RouteData". Before any successful load
        // routeDataModel has not been set.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditRouteFragment fragment = new EditRouteFragment();

                Bundle Product = new Bundle();
                Product.putParcelable("RouteData", routeDataModel);

                fragment.setArguments(Product);
                ((MainActivity) getActivity()).replaceFragment(fragment);

            }
        });


    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("108")) {
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                JSONObject result = (JSONObject) response;
                try {
                    Boolean status = result.getBoolean("status");
                    // A false status or an empty details array leaves the screen as it was, with
                    // no message and the lists unchanged.
                    if (status) {
                        JSONArray detailsArray = result.getJSONArray("details");
                        if (detailsArray.length() > 0) {
                            Gson gson = new Gson();
                            // The TypeToken subclass keeps the generic List<RouteDataModel> type
                            // at runtime so Gson can build typed elements from the JSON array.
                            Type collectionType = new TypeToken<List<RouteDataModel>>() {
                            }.getType();
                            List<RouteDataModel> arrayList = gson.fromJson(detailsArray.toString(), collectionType);
                            routeDataModelArrayList = new ArrayList<>();
                            routeDataModelArrayList.clear();
                            routeDataModelArrayList.addAll(arrayList);
                            // Only the first route in details is shown, and it is kept in
                            // routeDataModel so the FAB can pass it on.
                            routeDataModel = routeDataModelArrayList.get(0);
                            setData(routeDataModel);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

    }

    /**
     * Copies the route into the views and lists, then picks the visible state of each section.
     * Both lists are cleared first, so calling it again, as a recreated view does, replaces
     * entries rather than duplicating them.
     */
    private void setData(RouteDataModel dataModel) {

        fab.show();

        // routeType must be assigned before recyc2 runs, because recyc2 passes it into the new
        // pickup adapter.
        routeType = dataModel.getType();
        mRouteName.setText(dataModel.getRouteName());
        mVehicleNumber.setText(dataModel.getVehicleNumber());
        mRoutetype.setText(dataModel.getType());
        driverarry.clear();
        pickuppoints.clear();
        if (!dataModel.getDriverDetails().isEmpty()) {
            // Each driver detail is copied into a new DriverModel carrying id, name and picture,
            // the shape the staff adapter is built over.
            for (int j = 0; j < dataModel.getDriverDetails().size(); j++) {
                DriverModel driverModel = new DriverModel();
                driverModel.setDriverid(dataModel.getDriverDetails().get(j).getDriverId());
                driverModel.setDrivername(dataModel.getDriverDetails().get(j).getDriverName());
                driverModel.setDriverpic(dataModel.getDriverDetails().get(j).getDriverpic());
                driverarry.add(driverModel);
            }
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            horizontal_recycler_view.setVisibility(View.GONE);
            noProgram.setVisibility(View.VISIBLE);
        }
        if (!dataModel.getPickupPoints().isEmpty()) {
            // Each pickup point is copied with its name, id, pickup time and drop time. For
            // example, three points in the reply give pickuppoints a size of three and a visible
            // list.
            for (int j = 0; j < dataModel.getPickupPoints().size(); j++) {
                PickupPointModel pickupPointsModel = new PickupPointModel();
                pickupPointsModel.setPickuppointName(dataModel.getPickupPoints().get(j).getPickuppointName());
                pickupPointsModel.set_id(dataModel.getPickupPoints().get(j).get_id());
                pickupPointsModel.setPickupPointtime(dataModel.getPickupPoints().get(j).getPickuppointTime());
                pickupPointsModel.setDropTime(dataModel.getPickupPoints().get(j).getDropTime());
                pickuppoints.add(pickupPointsModel);
            }
        } else {

            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setVisibility(View.GONE);
            noPermission.setVisibility(View.VISIBLE);
        }
        // Whatever the branches above set, this final check decides the driver section: a grid
        // when any driver exists, otherwise the empty label. Both sections end expanded.
        if (driverarry.size() == 0) {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            horizontal_recycler_view.setVisibility(View.GONE);
            noProgram.setVisibility(View.VISIBLE);
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            recyc();
        }

        if (pickuppoints.size() == 0) {


            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setVisibility(View.GONE);
            noPermission.setVisibility(View.VISIBLE);
        } else {

            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            recyc2();

        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // A server error's body is read as UTF-8 JSON and must hold a "message" field. If
                // it is not JSON or lacks that field, the exception is caught and nothing is
                // shown.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;

                JSONObject errorResponse = new JSONObject(responseBody);
                String message = errorResponse.getString("message");
                // A 498 status sends the activity's logout call with this fragment as the
                // callback; every other status shows the server's message as a toast.
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }

        }

    }


    /**
     * Makes the field read-only: with no key listener and no focus it cannot take input or show a
     * cursor, and it is drawn in the ash colour with the light font.
     */
    public void editTextDisableMode(EditText et) {

        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
        et.setKeyListener(null);
        et.setTextColor(getActivity().getResources().getColor(R.color.ash));
        TextUtils.textFontLight(getActivity(), et);
    }

    /**
     * The same hint is shown for every tapped field and for taps on either list, since changes are
     * only made through the edit screen.
     */
    private void toast() {
        String message = "Click on Edit button to update any details";
        AppController.getInstance().setToast(message);
    }

    /**
     * Shows driverarry in a four-column grid, sorted by name ignoring case. A GridItemDecoration1 is
     * added only when the RecyclerView has none yet, since this method runs on every expand and
     * every setData.
     */
    public void recyc() {
        if (driverarry.size() > 0) {

            noProgram.setVisibility(View.GONE);
            horizontal_recycler_view.setVisibility(View.VISIBLE);
            GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 4);
            horizontal_recycler_view.setLayoutManager(linearLayoutManager);
            // Without this check, each expand would stack another decoration and the spacing
            // between cells would grow.
            if (horizontal_recycler_view.getItemDecorationCount() == 0) {
                horizontal_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            }
            horizontal_recycler_view.setAdapter(selectedStaffAdaper);
            // The sort runs after the adapter is attached but before notifyDataSetChanged, so the
            // redrawn grid shows drivers in case-insensitive name order, such as "anil" before
            // "Bala".
            Collections.sort(driverarry, new Comparator<DriverModel>() {
                @Override
                public int compare(DriverModel driverModel, DriverModel t1) {
                    return driverModel.getDrivername().compareToIgnoreCase(t1.getDrivername());
                }
            });
            selectedStaffAdaper.notifyDataSetChanged();


        } else {

            noProgram.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows pickuppoints in a vertical list. Unlike recyc, it builds a new MyAdapterRecyclerView
     * on every call, so the current routeType is picked up each time.
     */
    public void recyc2() {
        if (pickuppoints.size() > 0) {

            noPermission.setVisibility(View.GONE);
            horizontal_recycler_view2.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setLayoutManager(new LinearLayoutManager(getActivity()));

            myAdapterRecyclerView = new MyAdapterRecyclerView(pickuppoints, routeType, getActivity());
            horizontal_recycler_view2.setAdapter(myAdapterRecyclerView);
            myAdapterRecyclerView.notifyDataSetChanged();

        } else {
            noPermission.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Route");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewRouteFragment");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }

}
