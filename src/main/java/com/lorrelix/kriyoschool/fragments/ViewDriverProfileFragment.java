/*
 * Shows one driver's profile read-only: photo, name, mobile number with country code, licence id
 * and licence picture. The DriverModel passed in the arguments gives the toolbar title and the
 * driver id. On the instance's first view, onViewCreated fetches that driver's profile under the
 * tag "108". notifySuccess parses the reply into driverDataModels, fills the fields from the first
 * entry through setData and shows the edit button. Taps on read-only fields show a toast telling
 * the user to use Edit. The edit button passes the loaded profile to EditDriverFragment, and the
 * licence picture opens ImageExtractFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.DriverDataModel;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewDriverProfileFragment extends Fragment implements IResult {
    ImageView circleImageView,licensepic;
    EditText mName,mMobile,mLicenseid;
    Userdata userdata;
    Userdata.Details currentSchool;

    Shared shared;
    FloatingActionButton fab;
    private CountryCodePicker ccp;
    private TextView mobileHint;
    private DriverModel driverModel;
    /**
     * The full parsed reply is kept so a rebuilt view can refill its fields without fetching
     * again.
     */
    private ArrayList<DriverDataModel> driverDataModels;
    /**
     * Holds the first parsed profile and is null until a fetch succeeds; the licence-picture tap
     * and the edit button both read it.
     */
    DriverDataModel driverDataModel;
    /**
     * Counts profile fetches for this instance; after the first view it is 1, and rebuilt views
     * reuse stored data instead.
     */
    int apiCallCount =0 ;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shared = new Shared();
        userdata = shared.getuserData(getActivity());
        // Supplies the school id for the request path and the school country that chooses the
        // phone label below.
        currentSchool =shared.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_driverprofile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        circleImageView=(ImageView)view.findViewById(R.id.image);
        licensepic=(ImageView)view.findViewById(R.id.licensepic);
        mName=(EditText)view.findViewById(R.id.name);
        mMobile=(EditText)view.findViewById(R.id.mobile);
        mLicenseid=(EditText)view.findViewById(R.id.licenseid);

        mobileHint = (TextView) view.findViewById(R.id.hint);

        // These fields are only for display; editTextDisableMode removes typing, focus and
        // selection before the click listeners are attached.
        editTextDisableMode(mName);
        editTextDisableMode(mLicenseid);
        editTextDisableMode(mMobile);


        ccp = view.findViewById(R.id.ccp);
        ccp.registerCarrierNumberEditText(mMobile);
        // The country code follows the loaded profile through setData and cannot be changed from
        // this screen.
        ccp.setCcpClickable(false);

        mobileHint = (TextView) view.findViewById(R.id.hint);
        // A school country of "India" labels the number "Mobile Number*"; every other country gets
        // "Phone Number*".
        if(currentSchool.getSchoolCountry().equals("India")){
            mobileHint.setText("Mobile Number*");
        } else{
            mobileHint.setText("Phone Number*");
        }



        fab=(FloatingActionButton)view.findViewById(R.id.fab);

        ((MainActivity)getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());

        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        TextView titleName = toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        if (getArguments() != null) {
            // driverModel is also read for the driver id in the profile request below, so this
            // argument is needed for the fetch.
            driverModel = getArguments().getParcelable("Drivermodel");
            titleName.setText(driverModel.getDrivername() + "'s profile");
        }

        // setOnClickListener makes a view clickable again, so taps on these disabled fields still
        // reach toast.
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast();
            }
        });
        mMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast();
            }
        });
        mLicenseid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast();
            }
        });
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast();
            }
        });
        ccp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toast();
            }
        });

        licensepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the licence picture needs a loaded profile with a non-null licence
                // picture; otherwise the tap does nothing.
                if(driverDataModel!=null){
                    if(driverDataModel.getLicensepic()!=null){
                        ImageExtractFragment fragment = new ImageExtractFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("image",String.valueOf(driverDataModel.getLicensepic()));
                        fragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    }
                }


            }
        });



        // call driver profile api
        if (((MainActivity) getActivity()).haveNetworkConnection()) {

            // The stored-data reuse branch also runs only while a connection is reported; offline,
            // just the snackbar shows, even if a profile was loaded before.
            if(apiCallCount == 0)
            {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService volleyService = new VolleyService(ViewDriverProfileFragment.this);
                    // The request path ends with the school id and then the driver id, and "108"
                    // is the tag that notifySuccess checks.
                    volleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/Driver_Profile/"+currentSchool.getSchoolid()+"/"+
                            driverModel.getDriverid(), null, "108",userdata.getToken());

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }

                // Incremented even when the inner connection check failed, so a rebuilt view then
                // takes the reuse branch, which shows nothing if no data was stored.
                apiCallCount++;
            }
            else
            {
                // A rebuilt view refills the fields from the first stored profile and shows the
                // edit button again, without a request.
                if(driverDataModels!=null && driverDataModels.size()>0){
                    driverDataModel = driverDataModels.get(0);
                    setData(driverDataModel);
                    fab.show();
                }

            }


        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditDriverFragment editDriverFragment;
                editDriverFragment = new EditDriverFragment();
                Bundle arguments = new Bundle();
                // The edit screen receives the first parsed profile, or null if none has loaded
                // yet.
                arguments.putParcelable("DriverdataModel", driverDataModel);
                editDriverFragment.setArguments(arguments);
                ((MainActivity) getActivity()).replaceFragment(editDriverFragment);
            }
        });
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if(requestType.equals("108"))
        {
            // The dialog is dismissed only for tag "108" replies; this is the only request this
            // fragment sends.
            MyProgressDialog.dismiss();
            // A reply that arrives after the fragment has detached is dropped, so no views are
            // touched.
            if(getActivity()!=null){
                JSONObject result = (JSONObject) response;
                try {
                    Boolean details = result.getBoolean("status");
                    if (details) {
                        JSONArray detailsResult = result.getJSONArray("details");
                        // An empty details array leaves the fields blank and the edit button as it
                        // was.
                        if (detailsResult.length() > 0) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<DriverDataModel>>() {
                            }.getType();
                            List<DriverDataModel> pList = gson.fromJson(detailsResult.toString(), listType);
                            driverDataModels = new ArrayList<>();
                            driverDataModels.clear();
                            driverDataModels.addAll(pList);
                            // Only the first entry is shown and edited; any further entries stay
                            // in driverDataModels.
                            driverDataModel = driverDataModels.get(0);
                            fab.show();
                            setData(driverDataModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setData(DriverDataModel driverDataModel) {
        // The profile photo is drawn as a 100 by 100 circle with the drivers icon as placeholder;
        // the licence picture uses the generic placeholder.
        AppController.getInstance().setImageCircle(String.valueOf(driverDataModel.getProfilepic()),R.drawable.vector_act_drivers,circleImageView,100,100);
        AppController.getInstance().setImage(String.valueOf(driverDataModel.getLicensepic()),R.drawable.placeholder,licensepic);
        mName.setText(driverDataModel.getDriverName());
        mLicenseid.setText(driverDataModel.getLicenseid());
        mMobile.setText(driverDataModel.getMobile());
        // Sets the picker's country from the profile's country name code, and the picker is bound
        // to mMobile.
        ccp.setCountryForNameCode(driverDataModel.getCountry_name_code());
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Volley's NoConnectionError is a kind of NetworkError; either one shows the snackbar.
        if (error instanceof NoConnectionError || (error instanceof NetworkError)) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String responseBody;
            try {
                // The body must decode and parse as JSON with a "message" field. Encoding or JSON
                // failures are swallowed, so no message appears.
                responseBody = new String(error.networkResponse.data, "utf-8");
                int responseCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                // A status of 498 triggers the activity's calAPILogout; other server statuses
                // toast the server's message.
                if (responseCode == 498) {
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
     * Removing the key listener blocks typing while the text can still be set in code. The ash
     * colour and light font mark the field as read-only.
     */
    public void editTextDisableMode(EditText et){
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
    /**
     * The shared response for every tap on a read-only field or the photo, pointing the user to
     * the edit button.
     */
    private void toast(){
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a "screen_view" analytics event with this screen's name and class, so
        // returning from a child screen logs it again.
        String name = "View driver profile";
        String fragmentName = "ViewDriverProfileFragment";
        if(getActivity()!=null) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", name);
            bundle.putString("screen_class", fragmentName);
            mFirebaseAnalytics.logEvent("screen_view", bundle);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a progress dialog still open from a pending profile request once this view is
        // destroyed.
        MyProgressDialog.dismiss();
    }


}
