/*
 * Builds a new transport route from a form and posts it to the server as one JSON request. The
 * form holds a route name, a vehicle number, a route type picked from a Pickup/Drop dialog, a grid
 * of drivers and an ordered list of pickup points. Drivers and pickup points are chosen on other
 * fragments, which get the current selection in a bundle; setData and setData1 refill the two
 * lists and rebuild their views. The save button runs postingData, and the response comes back
 * through notifySuccess or notifyError. Dragging a pickup point calls itemTouchOnMove, which
 * reorders pickuppoints, and that order becomes each point's preference in the request.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.android.volley.NoConnectionError;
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
 * Implements IResult so VolleyService can report the add-route response to notifySuccess and
 * notifyError. Implements CallbackItemTouch so MyItemTouchHelperCallback can send pickup point
 * drags to itemTouchOnMove.
 */
public class AddRouteFragment extends Fragment implements IResult, CallbackItemTouch {

    private final static String TAG = "AddRouteFragment";
    EditText mRouteName, mVehicleNumber, mRoutetype;
    /**
     * The route type dialog is held in a field so that onDestroyView can dismiss it if it is still
     * showing when the view goes away.
     */
    private Dialog gendialog;

    /**
     * Selected drivers. This list instance is handed to selectedStaffAdaper and, through the
     * "selected" bundle entry, to AddDriversFragment. setData clears and refills it in place
     * rather than replacing it.
     */
    ArrayList<DriverModel> driverarry = new ArrayList<>();
    /**
     * Selected pickup points. Their list order is the route order: postingData sends each index as
     * that point's preference, and drag moves change it.
     */
    ArrayList<PickupPointModel> pickuppoints = new ArrayList<>();

    SelectedStaffAdaper selectedStaffAdaper;

    Shared sp;
    /**
     * Supplies the schoolid and _id that postingData writes into the request.
     */
    Userdata.Details currentSchool;
    /**
     * Supplies the token that postingData attaches to the request.
     */
    Userdata userdata;
    ImageButton clearImagebutton;
    FragmentManager fm;
    /**
     * Expand and collapse indicators for the drivers section (first pair) and the pickup section
     * (second pair). A visible minus means the section is expanded.
     */
    ImageView imageplus, imageminus, imageplus2, imageminus2;
    private Button mDriveradd, mPickuppointadd;
    private RecyclerView horizontal_recycler_view, horizontal_recycler_view2;
    Button save;
    TextView pickup, drop, mchildren, mstaff, hint, noProgram, noPermission;
    /**
     * Stays null until recyc2 runs with a non-empty list. For that reason routetype_dialog checks
     * it before pushing a new route type to it.
     */
    private MyAdapterRecyclerView myAdapterRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the current school and user data once, when this fragment instance is created.
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes attachToRoot as false because the fragment manager attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_addroute, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        // Uses the activity's shared toolbar title for this screen and hides the toolbar icon
        // layout and profile picture.
        final TextView view1 = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        view1.setText("Add Route");
        // On this screen the button with id button_delete is the save action. Tapping it runs the
        // validation and upload in postingData.
        save = view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postingData();
            }
        });
        clearImagebutton = view.findViewById(R.id.clear);
        clearImagebutton.setVisibility(View.GONE);
        mRouteName = view.findViewById(R.id.programName);
        mVehicleNumber = view.findViewById(R.id.vehiclenumber);
        mRoutetype = view.findViewById(R.id.routetype);
        TextUtils.textFontLight(getActivity(), mRoutetype);
        imageplus = view.findViewById(R.id.staffplus);
        imageminus = view.findViewById(R.id.staffminus);
        imageplus2 = view.findViewById(R.id.staffplus2);
        horizontal_recycler_view = view.findViewById(R.id.horizontal_recycler_view);
        horizontal_recycler_view2 = view.findViewById(R.id.horizontal_recycler_view2);
        imageminus2 = view.findViewById(R.id.staffminus2);
        noProgram = view.findViewById(R.id.noprogram);
        TextUtils.textFontLight(getActivity(), noProgram);
        noPermission = view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(), noPermission);
        mstaff = view.findViewById(R.id.staff);
        mchildren = view.findViewById(R.id.children);
        hint = view.findViewById(R.id.hint);
        // When the user presses Done on the route name keyboard, the keyboard is hidden. The
        // listener returns false, so the framework still runs its default editor action.
        mRouteName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {

                boolean handled = false;

                // Masking with IME_MASK_ACTION drops the flag bits and keeps only the action id
                // for the comparison.
                if ((action & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(getActivity());
                    handled = false;
                }
                return handled;
            }
        });

        // The route type field acts as a picker. TYPE_NULL stops the soft keyboard from opening
        // for it, the other fields' cursors are hidden, and the Pickup/Drop dialog is shown.
        mRoutetype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoutetype.setInputType(InputType.TYPE_NULL);
                mRouteName.setCursorVisible(false);
                mVehicleNumber.setCursorVisible(false);
                routetype_dialog();
            }
        });
        // Created once over driverarry so that recyc can attach it to the grid each time the list
        // is rebuilt.
        selectedStaffAdaper = new SelectedStaffAdaper(getContext(), driverarry);

        mDriveradd = view.findViewById(R.id.staff_add);
        mPickuppointadd = view.findViewById(R.id.student_add);

        // Tints the route name's background (its underline) ash with SRC_IN.
        mRouteName.getBackground().setColorFilter(getResources().getColor(R.color.ash), PorterDuff.Mode.SRC_IN);

        mDriveradd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens driver selection with the current list under "selected" and 0 under "int".
                // AddDriversFragment then replaces this fragment in the host activity.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selected", driverarry);
                bundle.putInt("int", 0);
                AddDriversFragment addDriversFragment = new AddDriversFragment();
                addDriversFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(addDriversFragment);
            }
        });

        mPickuppointadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A route type must be chosen before pickup points, because AddPickupsFragment
                // receives it as "routeType". With no route type the user only gets a toast.
                if (mRoutetype.getText().toString().trim().length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("routeType", mRoutetype.getText().toString().trim());
                    bundle.putParcelableArrayList("selected", pickuppoints);
                    bundle.putInt("int", 0);
                    AddPickupsFragment addPackupFragment = new AddPickupsFragment();
                    addPackupFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addPackupFragment);
                } else {
                    AppController.getInstance().setToast("Select Route Type");
                }
            }
        });
        // Initial drivers section state: the section is always expanded. An empty list shows the
        // noProgram placeholder; otherwise recyc builds the grid.
        if (driverarry.size() == 0) {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            noProgram.setVisibility(View.VISIBLE);
        } else {
            imageplus.setVisibility(View.GONE);
            imageminus.setVisibility(View.VISIBLE);
            recyc();
        }
        // Initial pickup section state, following the same pattern, with recyc2 building the list
        // when points exist.
        if (pickuppoints.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            recyc2();
        }
        // Collapses the drivers section by hiding both the grid and the placeholder.
        imageminus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus.setVisibility(View.VISIBLE);
                imageminus.setVisibility(View.GONE);
                horizontal_recycler_view.setVisibility(View.GONE);
                noProgram.setVisibility(View.GONE);

            }
        });
        // Expands the drivers section, showing the placeholder instead of the grid when no driver
        // is selected.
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
                    noProgram.setVisibility(View.GONE);
                    horizontal_recycler_view.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tapping the drivers label toggles the section. A visible plus means collapsed, so the
        // tap expands it with the same empty/non-empty split as imageplus; otherwise it collapses.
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
        // Tapping the pickup label toggles that section the same way. The drag hint is shown only
        // together with a non-empty list.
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
        // Applies the pickup section's starting state again. When points exist, this pass also
        // shows the list and the hint and hides the placeholder.
        if (pickuppoints.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            if (pickuppoints.size() != 0) {
                horizontal_recycler_view2.setVisibility(View.VISIBLE);
                noPermission.setVisibility(View.GONE);
                hint.setVisibility(View.VISIBLE);
            } else {
                horizontal_recycler_view2.setVisibility(View.GONE);
                noPermission.setVisibility(View.VISIBLE);
                hint.setVisibility(View.GONE);
            }
        }
        // Collapses the pickup section by hiding the list, the hint and the placeholder.
        imageminus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                horizontal_recycler_view2.setVisibility(View.GONE);
                hint.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);
            }
        });
        // Expands the pickup section: the placeholder for an empty list, otherwise the list plus
        // the hint.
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
                    hint.setVisibility(View.VISIBLE);
                    horizontal_recycler_view2.setVisibility(View.VISIBLE);
                }

            }
        });

        // The first touch on the route name shows its cursor and the clear button. Returning false
        // lets the EditText still handle the touch itself, placing focus and the cursor.
        mRouteName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mRouteName.setCursorVisible(true);
                clearImagebutton.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // The cursor stays hidden until the field is touched.
        mRouteName.setCursorVisible(false);
        // Empties the route name. The clear button stays visible afterwards.
        clearImagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRouteName.getText().clear();
            }
        });

    }


    //Route type dialog
    private void routetype_dialog() {
        // Builds a new untitled dialog on each call. Its background is transparent so the layout's
        // own shape shows, and tapping outside it closes it.
        if (getActivity() != null) {
            gendialog = new Dialog(getActivity());
            gendialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gendialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            gendialog.setCanceledOnTouchOutside(true);
            gendialog.setContentView(R.layout.routetype);
            // relative1 sets the route type to Pickup and relative2 sets it to Drop. Each choice
            // then closes the dialog.
            RelativeLayout male = gendialog.findViewById(R.id.relative1);
            RelativeLayout female = gendialog.findViewById(R.id.relative2);
            pickup = gendialog.findViewById(R.id.male);
            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRoutetype.setText("Pickup");
                    // Notify the adapter of the change
                    if (myAdapterRecyclerView != null && !pickuppoints.isEmpty()) {
                        myAdapterRecyclerView.setRouteType("Pickup");
                    }
                    // Dismiss the dialog
                    if (gendialog != null) {
                        gendialog.dismiss();
                    }
                }
            });
            drop = gendialog.findViewById(R.id.female);
            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRoutetype.setText("Drop");
                    // Notify the adapter of the change
                    if (myAdapterRecyclerView != null && !pickuppoints.isEmpty()) {
                        myAdapterRecyclerView.setRouteType("Drop");
                    }
                    // Dismiss the dialog
                    if (gendialog != null) {
                        gendialog.dismiss();
                    }
                }
            });
            // Shows the dialog only while the activity is attached and not finishing, since
            // showing a dialog on a finishing activity throws a BadTokenException.
            if (getActivity() != null && !getActivity().isFinishing() && gendialog != null) {
                gendialog.show();
            }
        }
    }


    /**
     * Static helper that does nothing for a null activity. It uses the decor view's window token,
     * so the keyboard is hidden whichever view holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is dismissed for every response. Only request type "10", the tag
        // postingData uses, is handled: it sets the static InitialRoutesFragment.isRouteChanged
        // flag, shows a toast and pops this fragment.
        MyProgressDialog.dismiss();
        if (requestType.equals("10")) {
            InitialRoutesFragment.isRouteChanged = true;
            AppController.getInstance().setToast("Route Added");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {

        // No-connection and network errors show the host's snackbar. Server errors decode the body
        // as UTF-8 JSON and read "message"; status 498 calls calAPILogout with this fragment, and
        // any other status toasts the message. Any other error type, or a body that fails to
        // parse, only dismisses the progress dialog.
        MyProgressDialog.dismiss();

        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                // Parsing comes before the status check, so a body that is not JSON with a
                // "message" key throws into the catch and skips the 498 logout as well.
                JSONObject data = new JSONObject(responseBody);
                String serverMessage = data.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(AddRouteFragment.this);
                    }
                } else {
                    if (serverMessage != null)
                        AppController.getInstance().setToast(serverMessage);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }

    }

    /**
     * Checks run in order (route name, route type, at least one pickup point) and stop at the
     * first failure with a toast. Drivers and the vehicle number are optional. The body is
     * {"route":[{routeName, schoolid, driverids, vehicleNumber, type, updated:[{updatedBy,
     * updatedTime}], pickpoints:[{pid, preference}]}]}.
     */
    public void postingData() {
        if (mRouteName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter Route Name");
            return;
        }
        if (mRoutetype.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Select Route Type");
            return;
        }
        if (pickuppoints.size() == 0) {
            AppController.getInstance().setToast("Select Pickup Points");
            return;
        }
        else {
            JSONObject obj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject routelDetails = new JSONObject();
            try {
                routelDetails.put("routeName", mRouteName.getText().toString().trim());
                routelDetails.put("schoolid", currentSchool.getSchoolid());
                JSONArray driverids = new JSONArray();
                if (driverarry.size() > 0) {
                    for (int i = 0; i < driverarry.size(); i++) {
                        // Driver ids are written in list order, which is alphabetical by name once
                        // recyc has sorted the list.
                        driverids.put(driverarry.get(i).getDriverid());
                    }
                }
                routelDetails.put("driverids", driverids);
                routelDetails.put("vehicleNumber", mVehicleNumber.getText().toString().trim());
                routelDetails.put("type", mRoutetype.getText().toString().trim());
                JSONArray updated = new JSONArray();
                JSONObject updateobj = new JSONObject();
                // Records the current school's _id as the updater and the current time in epoch
                // milliseconds.
                updateobj.put("updatedBy", currentSchool.get_id());
                updateobj.put("updatedTime", new Date().getTime());
                updated.put(updateobj);

                routelDetails.put("updated", updated);
                JSONArray dropArray = new JSONArray();
                // The preference is the point's index as a string. For points [A, B, C] this sends
                // A with "0", B with "1" and C with "2", so dragging first changes the order the
                // server receives.
                for (int y = 0; y < pickuppoints.size(); y++) {
                    JSONObject dropobj = new JSONObject();
                    dropobj.put("pid", pickuppoints.get(y).get_id());
                    dropobj.put("preference", String.valueOf(y));
                    dropArray.put(dropobj);
                }
                routelDetails.put("pickpoints", dropArray);

                jsonArray.put(routelDetails);
                obj.put("route", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The request is sent only when the host reports a network connection; otherwise
                // the snackbar is shown. The progress dialog is shown first and closed in
                // notifySuccess or notifyError. The request is a token-based POST tagged "10" that
                // carries userdata's token.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService2 = new VolleyService(AddRouteFragment.this);
                    mVolleyService2.tokenBase(Request.Method.POST,
                            "https://api.school-routes.example/Prod/api/New_Route",
                            obj, "10", userdata.getToken()
                    );

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }


        }
    }

    /**
     * Copies the given drivers into the existing list, so the adapter keeps its list, and rebuilds
     * the grid through recyc.
     */
    public void setData(ArrayList<DriverModel> ll) {
        driverarry.clear();
        driverarry.addAll(ll);
        recyc();


    }

    /**
     * With drivers present, sets up a 4-column grid with its decoration and attaches the shared
     * adapter. The list is sorted by name ignoring case before notifyDataSetChanged, so ["bob",
     * "Alice", "carl"] shows as Alice, bob, carl. An empty list only shows the placeholder.
     */
    public void recyc() {

        if (driverarry.size() > 0) {
            noProgram.setVisibility(View.GONE);
            horizontal_recycler_view.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            horizontal_recycler_view.setLayoutManager(gridLayoutManager);
            horizontal_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            horizontal_recycler_view.setAdapter(selectedStaffAdaper);
            Collections.sort(driverarry, new Comparator<DriverModel>() {
                @Override
                public int compare(DriverModel coinInfo1, DriverModel coinInfo2) {
                    return coinInfo1.getDrivername().compareToIgnoreCase(coinInfo2.getDrivername());
                }
            });
            selectedStaffAdaper.notifyDataSetChanged();
        } else {
            noProgram.setVisibility(View.VISIBLE);

        }

    }

    /**
     * With points present, builds a vertical list with a new adapter that gets the current route
     * type text. It attaches an ItemTouchHelper whose callback reports drags to itemTouchOnMove.
     * An empty list hides the list and hint and shows the placeholder.
     */
    public void recyc2() {
        if (pickuppoints.size() > 0) {
            noPermission.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
            horizontal_recycler_view2.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            horizontal_recycler_view2.setLayoutManager(layoutManager);

            myAdapterRecyclerView = new MyAdapterRecyclerView(pickuppoints, mRoutetype.getText().toString().trim(), getActivity());
            horizontal_recycler_view2.setAdapter(myAdapterRecyclerView);

            // Set up item touch helper callback for drag and drop functionality
            MyItemTouchHelperCallback callback = new MyItemTouchHelperCallback(this);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(horizontal_recycler_view2);
        } else {
            horizontal_recycler_view2.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
            noPermission.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns true once any of route name, drivers or pickup points has been entered. Vehicle
     * number and route type are not considered.
     */
    public boolean checkData() {
        if (mRouteName.getText().toString().trim().length() != 0 || driverarry.size() > 0 || pickuppoints.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        // Logs a screen_view analytics event with this screen's name and class each time the
        // fragment resumes while attached.
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add new route");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddRouteFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }


    @Override
    public void onDetach() {
        // Calls removedriverdetails on a new Shared instance. onDestroyView makes the same call.
        super.onDetach();
        Shared sp = new Shared();
        sp.removedriverdetails(getActivity());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Shared sp = new Shared();
        sp.removedriverdetails(getActivity());
        // Closes the shared progress dialog and any open route type dialog so that no window
        // outlives this view.
        MyProgressDialog.dismiss();
        if (gendialog != null && gendialog.isShowing()) {
            gendialog.dismiss();
        }
    }

    /**
     * Always clears the pickup list first. A null argument leaves it empty without calling recyc2,
     * so the list views are not rebuilt in that case.
     */
    public void setData1(ArrayList<PickupPointModel> ll) {
        pickuppoints.clear();
        if (ll != null) {
            pickuppoints.addAll(ll);
            recyc2();
        }

    }



    /**
     * Moves the point by removing it and inserting it at the new index, then notifies the adapter.
     * Example: for [A, B, C], moving 0 to 2 gives [B, C] after the remove and [B, C, A] after the
     * insert, so A's preference in postingData becomes "2".
     */
    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        // Move the item to its new position in the data set
        PickupPointModel removedItem = pickuppoints.remove(oldPosition);
        pickuppoints.add(newPosition, removedItem);

        // Notify the adapter about the item move
        myAdapterRecyclerView.notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


}
