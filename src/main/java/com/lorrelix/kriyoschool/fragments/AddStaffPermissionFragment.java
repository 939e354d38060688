/*
 * Lists a school's package features as switch rows and lets the user choose which ones a staff
 * member gets, keeping the choices as feature-name strings in the public permissions list.
 * onCreate fills that list from the "permission" argument. onViewCreated sets up the host
 * MainActivity's toolbar, binds the rows and an adapter built on the same lists, and sends a GET
 * whose reply comes back to notifySuccess tagged "402". Row taps and the toolbar "select all"
 * switch both edit permissions and then refresh the adapter. The Done button returns the list to
 * the host activity together with the "state_add" argument.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RecyclerTouchListener;
import com.lorrelix.kriyoschool.adapters.StaffPermissionAdapter;
import com.lorrelix.kriyoschool.decorators.SimpleDividerItemDecoration;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.FeatureModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that the VolleyService reply and any error for the feature request are
 * delivered back to this fragment.
 */
public class AddStaffPermissionFragment extends Fragment implements IResult {


    Button done;
    /**
     * Holds the selected feature names. The same list object is handed to the adapter at
     * construction, and both the row taps and the select-all switch change it in place.
     */
    public ArrayList<String> permissions = new ArrayList<>();
    /**
     * sw is assigned only in onPrepareOptionsMenu, so it stays null until the menu has been
     * prepared; that is why every sync of the select-all switch first checks it for null.
     */
    SwitchMaterial settingSwitch, sw;
    TextView switchName;

    private RecyclerView settingsView;

    OnAddpermission mListener;

    StaffPermissionAdapter staffPermissionAdapter;
    /**
     * Starts empty and is filled only by a successful "402" reply, so the rows stay empty while
     * offline or before the reply arrives.
     */
    private ArrayList<FeatureModel.Features> settingsNames = new ArrayList<>();
    Shared sp = new Shared();
    Userdata.Details currenSchool;

    Userdata userdata;

    private static final String TAG = "AddStaffPermissionFragm";

    /**
     * The host activity must implement this interface, which onAttach enforces. The int passes the
     * "state_add" argument back unchanged, either 0 or 1.
     */
    public interface OnAddpermission {
        void onFragmentInteractiOnAddpermission(ArrayList<String> list ,int s);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        TextView tv = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        tv.setText("Select Permissions");
        currenSchool = sp.getCurrentSchool(getContext());
        userdata = sp.getuserData(getContext());

        settingsView = (RecyclerView) view.findViewById(R.id.settings_view);

        done = (Button) view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().setToast("Permissions updated");
                // Bundle.getInt returns 0 when the key is absent, so arguments without "state_add"
                // report 0. Without arguments, or with any value other than 0 or 1, no callback is
                // made, but the toast is still shown.
                if(getArguments() != null && getArguments().getInt("state_add") == 0)
                    mListener.onFragmentInteractiOnAddpermission(permissions , 0);
                    else if (getArguments() != null && getArguments().getInt("state_add") == 1)
                    mListener.onFragmentInteractiOnAddpermission(permissions , 1);

            }
        });
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        settingsView.setLayoutManager(mLayoutManager);
        // The adapter gets the feature list, the shared permissions list and this fragment, so
        // calling notifyDataSetChanged later redraws the rows from their current contents.
        staffPermissionAdapter = new StaffPermissionAdapter(settingsNames ,permissions ,this ,getActivity());
        settingsView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        settingsView.setAdapter(staffPermissionAdapter);

        // When there is no connection, the request is skipped and a snackbar is shown, which
        // leaves the list empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            // The "402" tag is the requestType that notifySuccess matches. The school id is
            // appended to the path, and the user's token authorizes the call.
            mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/PackageFeatures/" + currenSchool.getSchoolid(), null, "402",userdata.getToken());

        } else {
            ((MainActivity) getActivity()).showSnack();
        }

        settingsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), settingsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                settingSwitch = view.findViewById(R.id.setting_switch);
                switchName = view.findViewById(R.id.setting_name);

                // Toggle the tapped feature in or out of the selected permissions
                if (!settingSwitch.isChecked()) {
                    // An unchecked switch whose name is already selected is only re-checked, which
                    // brings the view back in line with the list without adding a duplicate. An
                    // unchecked switch whose name is absent gets that name added. A checked switch
                    // removes the name and is turned off. For example, tapping an off row for a
                    // feature missing from permissions adds it.
                    if (permissions.contains(settingsNames.get(position).getFeatureName())) {
                        settingSwitch.setChecked(true);
                    }
                    else {
                        permissions.add(settingsNames.get(position).getFeatureName());
                    }

                } else {
                    if (permissions.contains(settingsNames.get(position).getFeatureName())){
                        permissions.remove(settingsNames.get(position).getFeatureName());
                        settingSwitch.setChecked(false);
                    }
                }

                // Select-all is turned on only when the number of selected names equals the number
                // of features. For example, 5 of 5 turns it on and 4 of 5 turns it off.
                if(sw != null){
                    if(permissions.size() == settingsNames.size()){
                        sw.setChecked(true);
                    }
                    else{
                        sw.setChecked(false);
                    }
                }
                staffPermissionAdapter.notifyDataSetChanged();
            }



            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();

        // Clearing first means the list holds exactly the names passed in the arguments and
        // nothing else.
        permissions.clear();
        if(bundle != null){

            // "permission" carries the feature names that were already granted, which makes those
            // rows start switched on.
            permissions.addAll(bundle.getStringArrayList("permission"));
        }


    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_recyclerview, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Fails fast when the host activity does not implement OnAddpermission, because Done calls
        // mListener without a null check.
        if (context instanceof AddStaffPermissionFragment.OnAddpermission) {
            mListener = (AddStaffPermissionFragment.OnAddpermission) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if(requestType.equals("402")){
            JSONObject json = (JSONObject) response;

            try {

                // If status is false or details is empty, the current feature list is left as it
                // is.
                if (Boolean.valueOf(json.getBoolean("status"))) {

                    JSONArray jsonArray = json.getJSONArray("details");

                    if (jsonArray.length() > 0) {
                        FeatureModel featureModel;
                        Gson gson = new Gson();
                        Type type = new TypeToken<FeatureModel>() {

                        }.getType();
                        // Only the first element of details is parsed. Its features replace
                        // settingsNames completely.
                        featureModel = gson.fromJson(jsonArray.get(0).toString(), type);

                        settingsNames.clear();
                        settingsNames.addAll(featureModel.getFeatures());

                        staffPermissionAdapter.notifyDataSetChanged();

                        // The menu may have been prepared before this reply arrived, so the
                        // select-all state is synced again once the real feature count is known.
                        if(sw != null){
                            if(permissions.size() == settingsNames.size()){
                                sw.setChecked(true);
                            }
                            else{
                                sw.setChecked(false);
                            }
                        }

                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // NetworkError shows the snackbar. For a ServerError, the body is read as UTF-8 JSON:
        // status 498 starts a logout, and any other status toasts the server's message. Other
        // error types are ignored. Each getActivity check covers a reply that arrives after the
        // fragment has been detached.
        if (error instanceof NetworkError) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String res = new String(error.networkResponse.data, "utf-8");
                JSONObject data = new JSONObject(res);
                int errorCode = error.networkResponse.statusCode;
                String msg = data.getString("message");
                if (errorCode == 498) {
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);

                    }
                } else if (msg != null) {
                    AppController.getInstance().setToast(msg);
                }
            } catch (JSONException | UnsupportedEncodingException e1) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    // Logs a screen-view analytics event each time the fragment resumes while attached to an
    // activity.
    if(getActivity() != null) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add permission for staff");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddStaffPermissionFragment");

        FirebaseAnalytics.getInstance(getActivity()). logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the select-all switch item that the host menu provides and binds sw to the switch
        // inside its action view.
        MenuItem item = menu.findItem(R.id.menu_switch);
        item.setVisible(true);
        sw = (SwitchMaterial) item.getActionView().findViewById(R.id.per_all_switch);

        // Skipped while no features are loaded, because with zero features and zero selections the
        // equal counts would wrongly mark the switch as on.
        if(settingsNames.size() != 0) {
            if(permissions.size() == settingsNames.size()){
                sw.setChecked(true);
            }
            else{
                sw.setChecked(false);
            }
        }

        // "Select all" switch: clears or selects every feature
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the switch is on, this turns it off and clears the selection. When it is
                // off, this turns it on and refills permissions with every feature name in list
                // order, so the count matches settingsNames afterwards.
                if(sw.isChecked()) {
                    sw.setChecked(false);
                    permissions.clear();
                }
                else{
                    sw.setChecked(true);
                    permissions.clear();
                    for (FeatureModel.Features model : settingsNames) {
                        permissions.add(model.getFeatureName());
                    }
                }
                // The adapter is given the updated list here instead of being refreshed with
                // notifyDataSetChanged.
                staffPermissionAdapter.updateSelection(permissions);
            }
        });
    }


}
