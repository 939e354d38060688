/*
 * Shows a form for creating a pickup point with a name, a pickup time, a drop time and a set of
 * selected children, and posts it to the server. onViewCreated wires the views and listeners. The
 * two time fields open a DialogTime picker through setTime and openDialogDate. The children
 * section expands or collapses with plus/minus icons and shows a grid fed by the shared
 * chiledRecycler list. Saving runs postdata, which validates, builds a JSON body and sends it
 * through VolleyService with this fragment as the IResult callback; notifySuccess or notifyError
 * then closes the progress dialog and either pops back or reports the error.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPickupPointFragment extends Fragment implements IResult {


    EditText pickuppointname;
    TextView mTime;
    /**
     * Selected children; the same list object is handed to programChiledAdapter, so it is changed
     * in place (clear, addAll, sort) and never reassigned, otherwise the adapter would keep
     * showing the old list.
     */
    ArrayList<SummaryChiledModel> chiledRecycler = new ArrayList<>();
    private RecyclerView child_recycler_view;
    ImageButton clearImagebutton;

    FragmentManager fm;
    ImageView imageminus2;
    ImageView imageplus2;
    TextView noPermission;
    TextView mchildren;
    SelectedStaffAdaper programChiledAdapter;
    private Button mStudentAdd;
    private DialogTime da;
    String fromTimeString;
    /**
     * Meridiem passed to DialogTime: 1 when the field text ends in PM, else 0, the same 0/1 scheme
     * Calendar.AM_PM uses in the other branch of setTime.
     */
    int meridiem;
Button save;
    private TextView mDropTime;

    /**
     * Last time string reported by the dialog's timeChange callback; timechanged copies it into
     * the tapped field, so timeChange has to fire before timechanged for the field to receive the
     * new value.
     */
    String dummytime;
Userdata.Details currentSchool;
Userdata userdata;
FloatingActionButton fab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addpickup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView moduleTitle = ((MainActivity) getActivity()).toolbar
                .findViewById(R.id.center_title);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        moduleTitle.setText("Add Pickup Point");

        fab = view.findViewById(R.id.fab);
        // The floating button is not used on this screen; the layout button with id button_delete
        // is shown instead and acts as the save button.
        fab.hide();

        save = view.findViewById(R.id.button_delete);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postdata();
            }
        });
        clearImagebutton=view.findViewById(R.id.clear);
        // The clear button from the shared layout is hidden here.
        clearImagebutton.setVisibility(View.GONE);
        pickuppointname = view.findViewById(R.id.pickuppointname);

        mTime = view.findViewById(R.id.fromtimeing);
        mDropTime = view.findViewById(R.id.totiming);
        child_recycler_view = view.findViewById(R.id.horizontal_recycler_view2);

        imageminus2 = view.findViewById(R.id.staffminus2);
        imageplus2 = view.findViewById(R.id.staffplus2);

        noPermission = view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(), noPermission);

        mchildren = view.findViewById(R.id.children);

        // The adapter must exist before recyc2 runs, because recyc2 attaches it to the grid.
        programChiledAdapter = new SelectedStaffAdaper(getActivity(), chiledRecycler);

        Shared shared=new Shared();
        // currentSchool supplies schoolid and userdata supplies the auth token later used by
        // postdata.
        currentSchool=shared.getCurrentSchool(getActivity());
        userdata=shared.getuserData(getActivity());


        // On a fresh fragment the list is empty, so this only shows the noPermission text; if the
        // view is rebuilt while the field still holds children, the grid is set up again.
        recyc2();

        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(mTime);
            }
        });

        mDropTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(mDropTime);
            }
        });


        pickuppointname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION isolates the action bits, so only a Done action
                // hides the keyboard; returning false leaves the default editor handling in place.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
                return false;
            }
        });
        mStudentAdd = view.findViewById(R.id.student_add);
        mStudentAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle dataStud=new Bundle();
                // Passes the current selection under "selectedList" so the selection screen starts
                // from it; the cast assumes SummaryChiledModel is Parcelable.
                dataStud.putParcelableArrayList("selectedList", (ArrayList<? extends Parcelable>) chiledRecycler);
                ProfilesSelChildrenParentFrag profilesSelChildrenFrag=new ProfilesSelChildrenParentFrag();
                profilesSelChildrenFrag.setArguments(dataStud);
                ((MainActivity)getActivity()).replaceFragment(profilesSelChildrenFrag);

            }
        });

        // Tints the name field's background (its underline) ash; SRC_IN keeps the drawable's shape
        // and replaces its colour.
        pickuppointname.getBackground().setColorFilter(getResources().getColor(R.color.ash), PorterDuff.Mode.SRC_IN);

        mchildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible plus icon means the section is collapsed; expanding shows the grid
                // when there are children, or the noPermission text when the list is empty;
                // collapsing hides both.
                if (imageplus2.getVisibility() == View.VISIBLE) {
                    if (chiledRecycler.size() == 0) {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.VISIBLE);
                    } else {
                        imageplus2.setVisibility(View.GONE);
                        imageminus2.setVisibility(View.VISIBLE);
                        noPermission.setVisibility(View.GONE);
                        child_recycler_view.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageplus2.setVisibility(View.VISIBLE);
                    imageminus2.setVisibility(View.GONE);
                    child_recycler_view.setVisibility(View.GONE);
                    noPermission.setVisibility(View.GONE);
                }
            }
        });

        // Initial state is expanded: the grid when children exist, the noPermission text
        // otherwise.
        if (chiledRecycler.size() == 0) {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            noPermission.setVisibility(View.VISIBLE);
        } else {
            imageplus2.setVisibility(View.GONE);
            imageminus2.setVisibility(View.VISIBLE);
            if (chiledRecycler.size() != 0) {
                child_recycler_view.setVisibility(View.VISIBLE);
                noPermission.setVisibility(View.GONE);
            } else {
                child_recycler_view.setVisibility(View.GONE);
                noPermission.setVisibility(View.VISIBLE);
            }
        }


        // Collapse: restores the plus icon and hides both the grid and the empty-state text.
        imageminus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                child_recycler_view.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);
            }
        });


        // Expand, with the same rules as the expanding branch of the children label.
        imageplus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chiledRecycler.size() == 0) {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.VISIBLE);
                } else {
                    imageplus2.setVisibility(View.GONE);
                    imageminus2.setVisibility(View.VISIBLE);
                    noPermission.setVisibility(View.GONE);
                    child_recycler_view.setVisibility(View.VISIBLE);
                }
            }
        });


    }


    private void setTime(final TextView timeview) {
        pickuppointname.setHintTextColor(getResources().getColor(R.color.ash));

        // A filled field is parsed back so the dialog reopens at its value, e.g. "7:05 PM" splits
        // into "7" and "05 PM", then "05" and "PM", giving hour 7, minute 5, meridiem 1; this
        // depends on the field holding only text written by the dialog callback.
        if (timeview.getText().toString().length() != 0) {
            // Time text has the form "h:mm AM" / "h:mm PM"
            String hourString = timeview.getText().toString().split(":")[0];
            String minuteString = timeview.getText().toString().split(":")[1].split(" ")[0];
            String amorpm = timeview.getText().toString().split(":")[1].split(" ")[1];
            if (amorpm.equals("PM")) {
                meridiem = 1;
            } else {
                meridiem = 0;
            }
            openDialogDate(Integer.parseInt(hourString), Integer.parseInt(minuteString), meridiem, timeview);
        } else {
            final Calendar calendar = Calendar.getInstance();
            // Empty field: starts from the current time. Calendar.HOUR is 0–11, so 12:30 PM gives
            // hour 0, minute 30, AM_PM 1.
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int sec = calendar.get(Calendar.AM_PM);
            openDialogDate(hour, minute, sec, timeview);
        }
    }

    private void postdata() {
        // Checks run in order and the first empty field produces a toast; trim makes spaces-only
        // input count as empty. Children are not required, so an empty selection sends an empty
        // students array.
        if(pickuppointname.getText().toString().trim().length() == 0){
            AppController.getInstance().setToast("Enter pickup point name");
        }else if(mTime.getText().toString().trim().length() == 0){
            AppController.getInstance().setToast("Enter pickup time");
        }else if(mDropTime.getText().toString().trim().length() == 0){
            AppController.getInstance().setToast("Enter drop time");
        }else {
            JSONObject object = new JSONObject();
            try {
                object.put("pickupPointname", pickuppointname.getText().toString().trim());
                object.put("schoolid", currentSchool.getSchoolid());
                object.put("pickupPointtime", mTime.getText().toString().trim());
                object.put("dropTime", mDropTime.getText().toString().trim());

                JSONArray array = new JSONArray();
                // Only each child's id is sent, not the whole model.
                for (SummaryChiledModel str: chiledRecycler){
                    array.put(str.getId());
                }

                object.put("students", array);

                // Connectivity is checked before the progress dialog appears; the "10" tag is
                // returned as requestType to notifySuccess/notifyError, which dismiss the dialog.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(1, "https://api.school-app.example/Prod/api/Add_pickupPoint", object, "10", userdata.getToken());
                } else {

                    ((MainActivity)getActivity()).showSnack();
                }
            } catch (JSONException e) {
                // If building the JSON fails, the stack trace is printed and no request is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up a four-column grid, sorts the shared list by first name ignoring case (e.g. "bob",
     * "Alice" becomes "Alice", "bob"), then notifies the adapter so the sorted order is drawn;
     * with an empty list it only shows the noPermission text.
     */
    public void recyc2() {
        if (chiledRecycler.size() > 0) {
            noPermission.setVisibility(View.GONE);
            child_recycler_view.setVisibility(View.VISIBLE);

            GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 4);
            child_recycler_view.setLayoutManager(mGridLayoutManager);
            child_recycler_view.setAdapter(programChiledAdapter);

            child_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            Collections.sort(chiledRecycler, new Comparator<SummaryChiledModel>() {
                @Override
                public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                    return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                }
            });

            programChiledAdapter.notifyDataSetChanged();
        } else {
            noPermission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only when the name, the pickup time and the children list are all empty; any
     * one of them filled gives true, and the drop time is not considered.
     */
    public boolean checkData(){
        if(pickuppointname.getText().toString().trim().length() == 0
        && chiledRecycler.size() <= 0
        && mTime.getText().toString().trim().length() == 0){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Replaces the selection in place so the adapter's list reference stays valid; on null the
     * list is left empty and recyc2 is not run.
     */
    public void setDataChiled(ArrayList<SummaryChiledModel> ll) {

        chiledRecycler.clear();
        if (ll != null) {
            chiledRecycler.addAll(ll);
            recyc2();
        }
    }


    /**
     * Guarded by getActivity so nothing runs once the fragment is detached; the keyboard and the
     * name field cursor are hidden so they don't sit over the picker.
     */
    private void openDialogDate(int hourString, int minuteString, int meridiem, final TextView mTime) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            pickuppointname.setCursorVisible(false);
            da = new DialogTime(getActivity(), hourString, minuteString, meridiem, 0);
            // hour and minute from timechanged are not used; the field gets the formatted string
            // stored earlier by timeChange.
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hour, int minute) {
                    mTime.setText(dummytime);

                }

                public void timeChange(String tim) {
                    dummytime = tim;
                }
            });

            // Shows the dialog only while the activity is alive and the dialog is not already
            // open, which keeps a second tap from stacking another window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null && !da.isShowing()) {
                    da.show();
                }
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is closed first, whatever the request type.
        MyProgressDialog.dismiss();
        if (requestType.equals("10")) {
            // Sets the static flag on PickupPointsFragment, shows a toast and pops this screen
            // when the activity is still attached.
            PickupPointsFragment.isPickuppointchanged = true;
            AppController.getInstance().setToast("Pickup Point " +   " Added");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();

        // NetworkError shows the connectivity snack; ServerError reads the response body; any
        // other error type only closes the progress dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();

            }
        } else if (error instanceof ServerError) {
            try {
                // The body bytes are decoded as UTF-8, a charset every Java platform supports.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;

                // Status 498 hands this fragment to calAPILogout on the activity instead of
                // showing a message.
                if(status == 498) {
                    if (getActivity() != null){
                        ((MainActivity) getActivity()).calAPILogout(AddPickupPointFragment.this);
                    }

                }
                else {
                    // For other statuses the body is read as JSON and its "message" field becomes
                    // the toast.
                    JSONObject errorjson= new JSONObject(responseBody);
                    // A body without a "message" field shows a generic toast instead.
                    String errorMsg = errorjson.optString("message", null);
                    if(errorMsg != null){
                        AppController.getInstance().setToast(errorMsg);
                    } else {
                        AppController.getInstance().setToast("Something went wrong");
                    }
                }
            } catch (JSONException e) {
                // A body that is not valid JSON ends in the generic toast.
                AppController.getInstance().setToast("Something went wrong");
            } catch (UnsupportedEncodingException errorr) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view analytics event with a fixed screen name and class each time the
        // fragment resumes.
        if(getActivity() != null ){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"Add new Pickup point");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"AddPickupPointFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW,bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog and the time picker so neither outlives this fragment's view.
        MyProgressDialog.dismiss();
        if( da != null && da.isShowing()){
            da.dismiss();
        }
    }
}
