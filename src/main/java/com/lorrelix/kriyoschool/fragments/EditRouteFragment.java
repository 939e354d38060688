/*
 * Lets a user edit or delete one existing transport route. onCreate copies the route passed under
 * the "RouteData" argument into two working lists, drivers and pickup points. onViewCreated fills
 * the form from that route and wires collapsible sections for both lists. setData and setData1
 * replace those lists from outside and rebuild their views. Saving PUTs a JSON body with request
 * type "10", and the toolbar delete action confirms and then sends a DELETE with type "15"; both
 * replies come back through notifySuccess and notifyError, which branch on those type strings.
 * Dragging pickup rows reorders the list, and each point's position becomes its preference.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MyAdapterRecyclerView;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.CallbackItemTouch;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.PickupPointModel;
import com.lorrelix.kriyoschool.models.RouteDataModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyItemTouchHelperCallback;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies through IResult (notifySuccess/notifyError, keyed by request type) and
 * row drags through CallbackItemTouch (itemTouchOnMove).
 */
public class EditRouteFragment extends Fragment implements IResult,CallbackItemTouch {
    /**
     * mRoutetype is not typed into; it acts as a picker whose text is set to "Pickup" or "Drop" by
     * routetype_dialog.
     */
    EditText mRouteName,mVehicleNumber,mRoutetype;
    private static final String TAG = "EditRouteFragment";
    /**
     * Route type picker dialog, kept in a field so onDestroyView can dismiss it if it is still
     * showing.
     */
    private Dialog gendialog;
    /**
     * Adapter for the pickup point list; it is null until recyc2 runs with at least one point, and
     * it is rebuilt on each recyc2 call.
     */
    private MyAdapterRecyclerView myAdapterRecyclerView;
    /**
     * Held so recyc2 can detach the previous helper before attaching a new one to the same list.
     */
    private ItemTouchHelper itemTouchHelper;

    ImageButton clearImagebutton;
    TextView mstaff,mchildren,hint;
    private RecyclerView horizontal_recycler_view, horizontal_recycler_view2;
    /**
     * Working copy of the route's drivers; its order is re-sorted by name in recyc, and its ids
     * become "driverids" in postingData.
     */
    ArrayList<DriverModel> driverarry = new ArrayList<>();
    /**
     * Working copy of the pickup points; order matters because each point's index is sent as its
     * preference.
     */
    ArrayList<PickupPointModel> pickuppoints = new ArrayList<>();

    TextView noProgram, noPermission, pickup, drop;
    ImageView imageminus, imageplus, imageplus2, imageminus2;
    private Button mDriveradd, mPickuppointadd;
    SelectedStaffAdaper selectedStaffAdaper;
    /**
     * Delete confirmation dialog, kept so onDestroyView can dismiss it.
     */
    Dialog dialog;
    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;
    FragmentManager fm;
    /**
     * Route being edited; its _id is used in both the update and the delete URLs, and its
     * "updated" history is carried into the save body.
     */
    RouteDataModel routeDataModel;
    Button save;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The lists are filled here, before any view exists, so onViewCreated can decide each
        // section's initial visibility from their sizes.
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called, which is where the delete action is shown and
        // wired.
        setHasOptionsMenu(true);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each driver and pickup point is copied into a new model object, so the working lists
            // are separate list objects from the ones held by routeDataModel.
            routeDataModel = bundle.getParcelable("RouteData");
            if (routeDataModel != null) {
                if (routeDataModel.getDriverDetails() != null && routeDataModel.getDriverDetails().size() > 0) {
                    for (int b = 0; b < routeDataModel.getDriverDetails().size(); b++) {
                        DriverModel driverModel = new DriverModel();
                        driverModel.setDriverid(routeDataModel.getDriverDetails().get(b).getDriverId());
                        driverModel.setDrivername(routeDataModel.getDriverDetails().get(b).getDriverName());
                        driverModel.setDriverpic(routeDataModel.getDriverDetails().get(b).getDriverpic());
                        driverarry.add(driverModel);
                    }
                }
                // Pickup time and drop time are both copied, so the list can show either one after
                // the route type changes.
                if (routeDataModel.getPickupPoints() != null && routeDataModel.getPickupPoints().size() > 0) {
                    for (int a = 0; a < routeDataModel.getPickupPoints().size(); a++) {
                        PickupPointModel pickupPointModel = new PickupPointModel();
                        pickupPointModel.setPickuppointName(routeDataModel.getPickupPoints().get(a).getPickuppointName());
                        pickupPointModel.set_id(routeDataModel.getPickupPoints().get(a).get_id());
                        pickupPointModel.setPickupPointtime(routeDataModel.getPickupPoints().get(a).getPickuppointTime());
                        pickupPointModel.setDropTime(routeDataModel.getPickupPoints().get(a).getDropTime());
                        pickuppoints.add(pickupPointModel);
                    }
                }

            }
        }


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The delete item is looked up in a menu built elsewhere; here it is only made visible.
        MenuItem item = menu.findItem(R.id.menu_delete_);
        item.setVisible(true);
        View menuItemView= item.getActionView();
        // The listener goes on the item's action view, so a tap on that view is handled here and
        // opens the confirmation in deletedata.
        menuItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletedata();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addroute, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host must be MainActivity, since it is cast to it for orientation, drawer, keyboard,
        // toolbar and navigation calls.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView tbTitle = (TextView) ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        tbTitle.setText("Edit Route");
        // The view with id button_delete serves as this screen's save button; it triggers
        // validation and the update request.
        save = view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postingData();
            }
        });
        // The clear button stays hidden until the route name field is touched.
        clearImagebutton=view.findViewById(R.id.clear);
        clearImagebutton.setVisibility(View.GONE);
        mRouteName = (EditText) view.findViewById(R.id.programName);
        mVehicleNumber = (EditText) view.findViewById(R.id.vehiclenumber);
        mRoutetype = view.findViewById(R.id.routetype);
        TextUtils.textFontLight(getActivity(),mRoutetype);
        imageplus = (ImageView) view.findViewById(R.id.staffplus);
        imageminus = (ImageView) view.findViewById(R.id.staffminus);
        imageplus2 = (ImageView) view.findViewById(R.id.staffplus2);
        horizontal_recycler_view = (RecyclerView) view.findViewById(R.id.horizontal_recycler_view);
        horizontal_recycler_view2 = (RecyclerView) view.findViewById(R.id.horizontal_recycler_view2);
        imageminus2 = (ImageView) view.findViewById(R.id.staffminus2);
        noProgram = (TextView) view.findViewById(R.id.noprogram);
        TextUtils.textFontLight(getActivity(),noProgram);
        noPermission = (TextView) view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(),noPermission);
        mstaff = view.findViewById(R.id.staff);
        mchildren = view.findViewById(R.id.children);
        hint = view.findViewById(R.id.hint);

        mRouteName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits of actionId, so extra
                // flags cannot stop the Done match; returning false lets the field's default
                // handling still run.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(getActivity());
                }
                return false;
            }
        });
        // Setting TYPE_NULL keeps the soft keyboard away from the route type field, and both text
        // cursors are hidden while the picker dialog is open.
        mRoutetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoutetype.setInputType(InputType.TYPE_NULL);
                mRouteName.setCursorVisible(false);
                mVehicleNumber.setCursorVisible(false);
                routetype_dialog();
            }
        });

        mDriveradd = (Button) view.findViewById(R.id.staff_add);
        mPickuppointadd = (Button) view.findViewById(R.id.student_add);
        // Tints the route name underline using SRC_IN, so the background keeps its shape but takes
        // the ash color.
        mRouteName.getBackground().setColorFilter(getResources().getColor(R.color.ash), PorterDuff.Mode.SRC_IN);


        // The current drivers are passed under "selected" with "int" set to 1, so the driver
        // picker opens with them already chosen.
        mDriveradd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Bundle bundle=new Bundle();
                    bundle.putParcelableArrayList("selected",driverarry);
                    bundle.putInt("int", 1);
                    AddDriversFragment addDriversFragment=new AddDriversFragment();
                    addDriversFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addDriversFragment);
                }
            }
        });
        // A route type must be chosen before pickup points can be edited, because the type is
        // passed under "routeType" along with the current points.
        mPickuppointadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    if (mRoutetype.getText().toString().trim().length() > 0) {
                        Bundle bundle=new Bundle();
                        bundle.putString("routeType",mRoutetype.getText().toString().trim());
                        bundle.putParcelableArrayList("selected",pickuppoints);
                        bundle.putInt("int", 1);
                        AddPickupsFragment addPickupsFragment=new AddPickupsFragment();
                        addPickupsFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(addPickupsFragment);
                    } else {
                        AppController.getInstance().setToast("Select Route Type");
                    }
                }
            }
        });
        // Fills the name, vehicle number and type fields from the route and builds both lists;
        // routeDataModel must be non-null here.
        setbundledata(routeDataModel);


        // Both sections open expanded, with the minus icon shown and the plus icon hidden; an
        // empty list shows its empty text instead of a grid or list.
        if (driverarry.size() == 0) {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            noProgram.setVisibility(View.VISIBLE);
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            recyc();
        }
        if (pickuppoints.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            recyc2();

        }

        // Minus collapses the driver section and hides its grid and empty text.
        imageminus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imageplus.setVisibility(View.VISIBLE);
                imageminus.setVisibility(View.GONE);
                horizontal_recycler_view.setVisibility(View.GONE);
                noProgram.setVisibility(View.GONE);
            }
        });
        // Plus expands the section again, showing the empty text when there are no drivers and the
        // grid otherwise.
        imageplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (driverarry.size() == 0) {
                    imageplus.setVisibility(View.GONE);
                    imageminus.setVisibility(View.VISIBLE);
                    noProgram.setVisibility(View.VISIBLE);
                } else {
                    imageplus.setVisibility(View.GONE);
                    imageminus.setVisibility(View.VISIBLE);
                    noProgram.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.VISIBLE);
                }


            }
        });

        // The header text toggles the section; a visible plus icon means the section is collapsed,
        // so the tap expands it, and otherwise it collapses it.
        mstaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageplus.getVisibility() == View.VISIBLE) {
                    if (driverarry.size() == 0) {
                        imageplus.setVisibility(View.GONE);
                        imageminus.setVisibility(View.VISIBLE);
                        noProgram.setVisibility(View.VISIBLE);
                    } else {
                        imageplus.setVisibility(View.GONE);
                        imageminus.setVisibility(View.VISIBLE);
                        noProgram.setVisibility(View.GONE);
                        horizontal_recycler_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageplus.setVisibility(View.VISIBLE);
                    imageminus.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.GONE);
                    noProgram.setVisibility(View.GONE);

                }
            }
        });
        // Same toggle for pickup points, except that expanding a non-empty list also shows the
        // drag hint.
        mchildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageplus2.getVisibility() == View.VISIBLE) {
                    if (pickuppoints.size() == 0) {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.VISIBLE);
                    } else {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.GONE);
                        hint.setVisibility(View.VISIBLE);
                        horizontal_recycler_view2.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageplus2.setVisibility(View.VISIBLE);
                    imageminus2.setVisibility(View.GONE);
                    horizontal_recycler_view2.setVisibility(View.GONE);
                    hint.setVisibility(View.GONE);
                    noPermission.setVisibility(View.GONE);
                }
            }
        });
        // With points present, the list and its drag hint start visible and the empty text stays
        // hidden.
        if (pickuppoints.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            if (pickuppoints.size() != 0) {
                horizontal_recycler_view2.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
                noPermission.setVisibility(View.GONE);
            } else {
                horizontal_recycler_view2.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                noPermission.setVisibility(View.VISIBLE);
            }
        }

        // Collapsing the pickup section also hides the drag hint.
        imageminus2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                horizontal_recycler_view2.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);
            }
        });
        imageplus2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (pickuppoints.size() == 0) {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.VISIBLE);
                } else {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.GONE);
                    hint.setVisibility(View.VISIBLE);
                    horizontal_recycler_view2.setVisibility(View.VISIBLE);
                }

            }
        });

        // The first touch reveals the cursor and the clear button; returning false lets the
        // EditText still take focus and place the cursor.
        mRouteName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mRouteName.setCursorVisible(true);
                clearImagebutton.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // The cursor stays hidden until the field is touched, and tapping the route type field
        // hides it again.
        mRouteName.setCursorVisible(false);
        clearImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRouteName.getText().clear();
            }
        });
    }

    /**
     * Builds a fresh picker each call with two rows; choosing one writes the type into mRoutetype
     * and closes the dialog.
     */
    private void routetype_dialog() {
        if (getActivity() != null) {
            gendialog = new Dialog(getActivity());
            gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gendialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            gendialog.setCanceledOnTouchOutside(true);
            gendialog.setContentView(R.layout.routetype);

            RelativeLayout male = (RelativeLayout) gendialog.findViewById(R.id.relative1);
            RelativeLayout female = (RelativeLayout) gendialog.findViewById(R.id.relative2);
            pickup = (TextView) gendialog.findViewById(R.id.male);
            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRoutetype.setText("Pickup");
                    // The adapter exists only when recyc2 has run with at least one point, so it
                    // is told the new type only in that case.
                    if(myAdapterRecyclerView!=null && !pickuppoints.isEmpty())
                        myAdapterRecyclerView.setRouteType("Pickup");
                    gendialog.dismiss();
                }
            });
            drop = (TextView) gendialog.findViewById(R.id.female);
            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRoutetype.setText("Drop");
                    if(myAdapterRecyclerView!=null && !pickuppoints.isEmpty())
                        myAdapterRecyclerView.setRouteType("Drop");
                    gendialog.dismiss();
                }
            });
            // Showing a dialog for a finishing activity fails because its window is going away, so
            // the show is skipped then.
            if (getActivity() != null && !getActivity().isFinishing()) {
                gendialog.show();
            }
        }
    }

    /**
     * Relies on the lists already filled by onCreate; recyc and recyc2 then build the grid and
     * list, or show the empty texts.
     */
    private void setbundledata(RouteDataModel routeDataModel) {
        mRouteName.setText(routeDataModel.getRouteName());
        mVehicleNumber.setText(routeDataModel.getVehicleNumber());
        mRoutetype.setText(routeDataModel.getType());
        if (driverarry.size() == 0) {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            noProgram.setVisibility(View.VISIBLE);
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            recyc();
        }
        if (pickuppoints.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            recyc2();
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus; a
     * null activity, window or decor view is skipped.
     */
    public static void hideKeyboard(Activity activity) {
        if(activity!=null && activity.getWindow()!=null && activity.getWindow().getDecorView()!=null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is closed first, whatever the request type or outcome.
        MyProgressDialog.dismiss();
        // "10" is the type postingData sends; on status true the static
        // InitialRoutesFragment.isRouteChanged flag is set and this screen is popped by its "Edit
        // Route" tag.
        if (requestType.equals("10")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status")) {
                    InitialRoutesFragment.isRouteChanged = true;
                    AppController.getInstance().setToast("Route Updated");
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Route");
                }else if (!jsonObject.getBoolean("status")) {
                    AppController.getInstance().setToast(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("15")) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status")) {
                    InitialRoutesFragment.isRouteChanged = true;
                    if (getActivity() != null) {
                        AppController.getInstance().setToast("Route Deleted");
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Route");
                    }
                }else if (!jsonObject.getBoolean("status")) {
                    AppController.getInstance().setToast(jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if(getActivity()!=null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The server body is decoded as UTF-8 and must be JSON with a "message" field; a
                // body that cannot be decoded or parsed is silently ignored.
                String res = new String(error.networkResponse.data, "utf-8");
                int stausCode = error.networkResponse.statusCode;
                String errr = new JSONObject(res).getString("message");
                // 498: session token is no longer valid
                if (stausCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    if (errr != null)
                        AppController.getInstance().setToast(errr);
                }
            } catch (JSONException | UnsupportedEncodingException jsonException) {

            }
        }
    }

    /**
     * Validates in order: route name, then route type, then at least one pickup point, showing a
     * toast and stopping at the first one missing. The vehicle number and drivers are optional, so
     * an empty driver list is sent as an empty "driverids" array.
     */
    public void postingData() {
        if (mRouteName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter Route Name");
            return;
        } else if (mRoutetype.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Select Route Type");
            return;
        }else if (pickuppoints.size() == 0) {
            AppController.getInstance().setToast("Select Pickup Points");
            return;
        }
        // If a put throws JSONException, the error is only logged and the request still goes out
        // with whatever fields were added before it.
        JSONObject object = new JSONObject();
        try {
            object.put("routeName", mRouteName.getText().toString().trim());
            object.put("schoolid", currentSchool.getSchoolid());
            object.put("type", mRoutetype.getText().toString().trim());
            JSONArray objarry = new JSONArray();
            if (driverarry.size() > 0) {
                for (int a = 0; a < driverarry.size(); a++) {
                    objarry.put(driverarry.get(a).getDriverid());
                }
            }
            object.put("driverids", objarry);
            object.put("vehicleNumber", mVehicleNumber.getText().toString().trim());
            JSONArray objarry1 = new JSONArray();
            // Earlier history entries from the route are copied over first, so the server receives
            // the full list and not just the newest change.
            if (routeDataModel.getUpdated()!=null && !routeDataModel.getUpdated().isEmpty()){
                for (RouteDataModel.Updated entry : routeDataModel.getUpdated()){
                    JSONObject obj1 = new JSONObject();
                    obj1.put("updatedBy",entry.getUpdatedBy());
                    obj1.put("updatedTime",entry.getUpdatedTime());
                    objarry1.put(obj1);
                }
            }
            // Adds one new entry for this save, recording the current school entry's _id and the
            // time in milliseconds since the epoch.
            JSONObject obj1 = new JSONObject();
            obj1.put("updatedBy",currentSchool.get_id());
            obj1.put("updatedTime",new Date().getTime());
            objarry1.put(obj1);
            object.put("updated", objarry1);
            JSONArray children = new JSONArray();
            // the list position is sent as the pickup order
            for (int i = 0; i < pickuppoints.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pid", pickuppoints.get(i).get_id());
                // The index is sent as a string; for example, points [C, A, B] after a drag give C
                // "0", A "1" and B "2".
                jsonObject.put("preference", String.valueOf(i));
                children.put(jsonObject);
            }
            object.put("pickpoints", children);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The network check runs before the progress dialog, so without a connection only the
            // snackbar appears.
            if (getActivity()!=null) {

                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    // The endpoint path ends with the school id and then the route id; type "10"
                    // sends the reply to the update branch of notifySuccess, and the user token is
                    // passed for auth.
                    mVolleyService.tokenBase(Request.Method.PUT, "https://api-gateway.example/Prod/api/Update_Route/" +
                            currentSchool.getSchoolid() + "/" + routeDataModel.get_id(), object, "10", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the contents in place, so the field keeps the same list object, and then rebuilds
     * the driver grid.
     */
    public void setData(ArrayList<DriverModel> driverarry) {
        this.driverarry.clear();
        this.driverarry.addAll(driverarry);
        recyc();
    }

    /**
     * With drivers present it builds a fresh adapter on a 4-column grid. The list is then sorted
     * by name, ignoring case, and notifyDataSetChanged shows the new order; for example ["bob",
     * "Alice"] becomes ["Alice", "bob"]. The sort changes driverarry itself, so driverids are
     * later sent in name order.
     */
    public void recyc() {
        if (driverarry.size() > 0) {
            noProgram.setVisibility(View.GONE);
            horizontal_recycler_view.setVisibility(View.VISIBLE);
            selectedStaffAdaper = new SelectedStaffAdaper(getContext(), driverarry);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            horizontal_recycler_view.setLayoutManager(gridLayoutManager);
            horizontal_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            horizontal_recycler_view.setAdapter(selectedStaffAdaper);
            Collections.sort(driverarry, new Comparator<DriverModel>() {
                @Override
                public int compare(DriverModel lhs, DriverModel rhs) {
                    return lhs.getDrivername().compareToIgnoreCase(rhs.getDrivername());
                }
            });
            selectedStaffAdaper.notifyDataSetChanged();
        } else {
            // With no drivers, only the empty text is shown.
            noProgram.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With points present it builds a vertical list whose adapter gets the current route type
     * text, then attaches a drag helper whose callback is given this fragment as its
     * CallbackItemTouch.
     */
    public void recyc2() {
        if (pickuppoints.size() > 0) {
            noPermission.setVisibility(View.GONE);
            horizontal_recycler_view2.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setLayoutManager(new LinearLayoutManager(getActivity()));
            myAdapterRecyclerView = new MyAdapterRecyclerView(pickuppoints,mRoutetype.getText().toString().trim(), getActivity());
            horizontal_recycler_view2.setAdapter(myAdapterRecyclerView);
            MyItemTouchHelperCallback callback = new MyItemTouchHelperCallback(this);
            // The old helper is detached first so only one helper handles drags on this list; two
            // attached helpers would each react to the same gesture.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(horizontal_recycler_view2);
            } else {
                // With no points, the list and drag hint are hidden and the empty text is shown.
                noPermission.setVisibility(View.VISIBLE);
                hint.setVisibility(View.GONE);
                horizontal_recycler_view2.setVisibility(View.GONE);
            }
    }
    /**
     * True when any of the name, the drivers or the pickup points is filled; vehicle number and
     * route type are not checked.
     */
    public boolean checkData() {
        if (mRouteName.getText().toString().trim().length() != 0  || driverarry.size() > 0 || pickuppoints.size() > 0) {
            return true;
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view analytics event each time the screen resumes, naming this screen and
        // class.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString("screen_name", "Edit route");
            params.putString("screen_class", "EditRouteFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the driver details stored through Shared; onDestroyView does the same, so they
        // are cleared on both paths.
        new Shared().removedriverdetails(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        new Shared().removedriverdetails(getActivity());
        // The progress dialog and any open picker or delete dialog are closed so none outlives the
        // fragment's view.
        MyProgressDialog.dismiss();
        if (gendialog != null && gendialog.isShowing()) {
            gendialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the points first, so a null selection leaves the list empty; a non-null one is copied
     * in and the list is rebuilt.
     */
    public void setData1(ArrayList<PickupPointModel> selected) {
        this.pickuppoints.clear();
        if(selected!=null) {
            this.pickuppoints.addAll(selected);
            recyc2();
        }
    }

    /**
     * Moves the item by remove-then-insert; for [A, B, C] moving 0 to 2, removing A gives [B, C]
     * and inserting at 2 gives [B, C, A]. notifyItemMoved makes the view show the same move, and
     * the next save sends A with preference "2".
     */
    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        // keep the list order in step with the dragged rows
        pickuppoints.add(newPosition,pickuppoints.remove(oldPosition));
        myAdapterRecyclerView.notifyItemMoved(oldPosition,newPosition);
    }
    /**
     * Builds a confirmation dialog; OK sends the delete request and Exit only closes the dialog.
     */
    private void deletedata() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Window animations are read from DialogTheme, and the background is set transparent
            // so only the layout's own shape shows.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView textView = dialog.findViewById(R.id.txview);

            Button ok = dialog.findViewById(R.id.buttonok);
            Button exit = dialog.findViewById(R.id.buttonexit);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The dialog is closed after the OK tap whether the request was sent,
                        // there was no connection, or an exception was logged.
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService mVolleyService = new VolleyService(EditRouteFragment.this);
                            // EditRouteFragment.this is needed because inside the listener this
                            // refers to the listener; the request has no body, the route id is in
                            // the path, and type "15" selects the delete branch of notifySuccess.
                            mVolleyService.tokenBase(Request.Method.DELETE, "https://api-gateway.example/Prod/api/delete_Entire_Route/"+routeDataModel.get_id(), null, "15", userdata.getToken());
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Same finishing-activity guard as the route type picker before the dialog is shown.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }
}
