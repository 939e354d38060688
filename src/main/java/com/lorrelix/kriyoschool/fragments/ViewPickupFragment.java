/*
 * Shows one pickup point read-only: the pickup point passed in the arguments under "data" is
 * fetched in full through VolleyService, using the school id and token from Shared, and the reply
 * comes back through the IResult callbacks notifySuccess or notifyError. On success, the first
 * entry of "details" fills the name and time fields and a sorted four-column student grid, and the
 * fab is shown. The fab opens EditPickupFragment with that entry. requestCount and
 * pickupDataModels stay on the fragment instance, so a recreated view reuses the loaded data
 * instead of fetching again.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedStaffAdaper;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PickupDataModel;
import com.lorrelix.kriyoschool.models.PickupPointModel;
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

public class ViewPickupFragment extends Fragment implements IResult {
    EditText pickuppointname;
    Button save;
    TextView mTime;
    private TextView mDropTime;
    private Button mStudentAdd;
    ImageButton clearImagebutton;
    Userdata userdata;
    Userdata.Details currentSchool;
    PickupPointModel pickupPointModel;
    PickupDataModel pickupDataModel;
    FloatingActionButton fab;
    TextView mchildren,noPermission;
    private RecyclerView child_recycler_view;
    ImageView imageplus2,imageminus2;
    SelectedStaffAdaper programChiledAdapter;
    ArrayList<PickupDataModel.Students> chiledRecycler = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
     return inflater.inflate(R.layout.fragment_addpickup, container, false);// Inflate the layout
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView tv = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
//        hidden button
        save = view.findViewById(R.id.button_delete);
        // The delete, clear and add-student controls from the layout are hidden, so this screen
        // has no editing actions of its own; changes go through the fab.
        save.setVisibility(View.GONE);
        fab = view.findViewById(R.id.fab);
        clearImagebutton = view.findViewById(R.id.clear);
        clearImagebutton.setVisibility(View.GONE);
        pickuppointname = view.findViewById(R.id.pickuppointname);
        mDropTime = view.findViewById(R.id.totiming);
        // This is called before the click listener is set, and setOnClickListener makes the view
        // clickable again. Taps therefore still reach toast(), while typing stays blocked by the
        // null key listener.
        editTextDisableMode(pickuppointname);
        mStudentAdd = view.findViewById(R.id.student_add);
        mStudentAdd.setVisibility(View.GONE);
        pickuppointname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        mTime = view.findViewById(R.id.fromtimeing);
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        mDropTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        child_recycler_view = view.findViewById(R.id.horizontal_recycler_view2);
        imageminus2 = view.findViewById(R.id.staffminus2);
        imageplus2 = view.findViewById(R.id.staffplus2);
        noPermission = view.findViewById(R.id.noppermission);
        TextUtils.textFontLight(getActivity(), noPermission);
        mchildren = view.findViewById(R.id.children);
        programChiledAdapter = new SelectedStaffAdaper(getActivity(), chiledRecycler);
//Shared data
        Shared shared = new Shared();
        currentSchool = shared.getCurrentSchool(getActivity());
        userdata = shared.getuserData(getActivity());
        // Tapping the header toggles the student section. While the plus icon shows, the section
        // is collapsed, and a tap expands it: the grid shows if students were loaded, otherwise
        // the noPermission text shows. A tap while expanded collapses it and hides both.
        mchildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageplus2.getVisibility() == View.VISIBLE) {
                    if (chiledRecycler.size() == 0 ){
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

        // Does the same as the collapse branch of the header listener.
        imageminus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageplus2.setVisibility(View.VISIBLE);
                imageminus2.setVisibility(View.GONE);
                child_recycler_view.setVisibility(View.GONE);
                noPermission.setVisibility(View.GONE);
            }
        });
        // Does the same as the expand branch of the header listener, so the plus icon and the
        // header behave alike.
        imageplus2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chiledRecycler.size() == 0 ){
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
        if (getArguments() != null) {
            Bundle b = getArguments();
            // "data" must hold a parcelled PickupPointModel. Its name becomes the toolbar title,
            // and its id goes into the request URL below.
            pickupPointModel = b.getParcelable("data");
            tv.setText(pickupPointModel.getPickuppointName());
        }
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // requestCount is an instance field and is not reset when only the view is recreated,
            // for example when coming back from EditPickupFragment through the back stack. So the
            // fetch runs only for the first view of this instance, and later views rebuild from
            // pickupDataModels.
            if (requestCount==0) {
                try {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // The fragment itself is the callback, so the reply arrives in notifySuccess
                    // or notifyError, tagged with request type "108".
                    IResult mResultCallback = this;
                    VolleyService mVolleyService = new VolleyService(mResultCallback);

                    // The URL is built from the school id and the pickup point id, and the user
                    // token is passed along with it. Any exception while building or sending is
                    // printed, and execution continues.
                    mVolleyService.tokenBase(0, "https://api.school-backend.example/Prod/api/get_Specific_pickupPoint/" + currentSchool.getSchoolid() + "/" + pickupPointModel.get_id(), null, "108",userdata.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count is incremented even when the call threw, so a failed first attempt is
                // not retried when the view is recreated.
                requestCount++;
            }else {
                // view recreated: reuse the already loaded data
                if (pickupDataModels != null && pickupDataModels.size() > 0) {
                    fab.show();
                    pickupDataModel=pickupDataModels.get(0);
                    setData(pickupDataModel);
                }
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new EditPickupFragment();
                Bundle bundle = new Bundle();
                // pickupDataModel is assigned only by a successful load or by the cached path
                // above. The edit screen receives it under "pickupmodel".
                bundle.putParcelable("pickupmodel", pickupDataModel);
                fragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(fragment);
            }
        });

    }

    /**
     * Holds the parsed "details" list. It is set only in notifySuccess and, together with
     * requestCount, survives view recreation.
     */
    private ArrayList<PickupDataModel> pickupDataModels;
    int requestCount = 0;

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("108")) {
            // The dialog is dismissed before the activity check, so it closes even when the
            // fragment is already detached.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                JSONObject jsonObj = (JSONObject) response;
                try {
                    // Only a true "status" together with a non-empty "details" array updates the
                    // screen; otherwise nothing changes. getBoolean throws JSONException when
                    // "status" is missing, and that exception is caught below.
                    if (Boolean.valueOf(jsonObj.getBoolean("status"))) {
                        JSONArray staff = jsonObj.getJSONArray("details");
                        if (staff.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<PickupDataModel>>() {
                            }.getType();
                            List<PickupDataModel> posts = gson.fromJson(staff.toString(), listType);
                            pickupDataModels = new ArrayList<>();
                            pickupDataModels.clear();
                            pickupDataModels.addAll(posts);
                             // Only the first element is displayed, because the request is for a
                             // single pickup point.
                             pickupDataModel=pickupDataModels.get(0);
                            setData(pickupDataModel);
                            fab.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setData(PickupDataModel pickupDataModel) {
        pickuppointname.setText(pickupDataModel.getPickuppointName());
      // The times are optional, and a null value leaves the text the layout already holds.
      if (pickupDataModel.getPickuppointTime() != null) {
          mTime.setText(pickupDataModel.getPickuppointTime());
      }
      if (pickupDataModel.getDropTime() != null) {
          mDropTime.setText(pickupDataModel.getDropTime());
      }
      recyc2(pickupDataModel.getStudents());
    }

    private void recyc2(List<PickupDataModel.Students> students) {
        chiledRecycler.clear();
        // Students with a null first name are dropped, which also keeps nulls out of the
        // comparator. Example: first names bob, null and Alice keep bob and Alice, which sort
        // case-insensitively to Alice, bob.
        for (int i = 0; i < students.size(); i++) {
            if (students.get(i).getFirstname() != null) {
                chiledRecycler.add(students.get(i));
            }
        }
        if (chiledRecycler.size() > 0) {
            noPermission.setVisibility(View.GONE);

            child_recycler_view.setVisibility(View.VISIBLE);
            // Students are laid out in four columns.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
            child_recycler_view.setLayoutManager(manager);
            child_recycler_view.setAdapter(programChiledAdapter);
            child_recycler_view.addItemDecoration(new GridItemDecoration1(getActivity()));
            // Sorting after setAdapter works because the adapter holds this same list and is
            // notified once the sort is done.
            Collections.sort(chiledRecycler, new Comparator<PickupDataModel.Students>() {
                @Override
                public int compare(PickupDataModel.Students student, PickupDataModel.Students nextStudent) {
                    return student.getFirstname().compareToIgnoreCase(nextStudent.getFirstname());
                }
            });

            programChiledAdapter.notifyDataSetChanged();
        } else {

            noPermission.setVisibility(View.VISIBLE);

        }
    }
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();

        // networkResponse is read before the type check, but it is only used in the ServerError
        // branch.
        NetworkResponse networkResponse = error.networkResponse;
        if ((error instanceof NoConnectionError) ||
                (error instanceof NetworkError)) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The body is decoded as UTF-8 JSON. A non-JSON body or a missing "message" key
                // throws, and the exception is swallowed, so neither a toast nor a logout happens.
                String responseString = new String(networkResponse.data, "utf-8");
                int statuscode = networkResponse.statusCode;
                JSONObject jo = new JSONObject(responseString);
                String errorMessag = jo.getString("message");
                // Status 498 hands off to MainActivity's calAPILogout with this fragment; any
                // other server status shows the server's message as a toast.
                if (statuscode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (errorMessag != null)
                        AppController.getInstance().setToast(errorMessag);
                }

            } catch (JSONException | UnsupportedEncodingException e) { }
        }
    }
    /**
     * Makes the field read-only: no cursor, no long-press menu, no focus and no key input. The
     * text is also greyed and set in a light font.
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
        TextUtils.textFontLight(getActivity(),et);
    }
    private void toast() {
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view analytics event every time the fragment resumes, skipped when no
        // activity is attached.
        if (getActivity()!= null){
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Pickup");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewPickupFragment");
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
        // Closes the progress dialog if the view is destroyed while a request is still pending.
        // The reply may still arrive later, which is why notifySuccess checks getActivity.
        MyProgressDialog.dismiss();
    }
}
