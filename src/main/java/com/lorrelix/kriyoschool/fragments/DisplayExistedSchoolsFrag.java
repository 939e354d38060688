/*
 * Shows the schools passed in during sign-up, lets the user pick one or choose to add a new
 * school, and asks for confirmation in a popup whose wording and follow-up depend on the picked
 * school's type. Confirming a new school or a "Listing" school swaps in SchoolDetailsFrag. For
 * "App" and "Listing+App" schools it posts the school and staff details to a credentials endpoint.
 * Both network calls go through VolleyService and come back to notifySuccess or notifyError keyed
 * by request type: a good "credentials" reply starts a "login" request with the returned mobile,
 * country code and password, and a good login stores the session in Shared and opens MainActivity.
 * The progress dialog shown before the credentials call is not dismissed between the two requests;
 * the reply handlers close it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.adapters.DisplayExistingSchoolAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SignUpSchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can hand replies for both the "credentials" and "login"
 * requests back to this fragment.
 */
public class DisplayExistedSchoolsFrag extends Fragment implements IResult {

    private LinearLayout backLay, addNewSchool;
    private DisplayExistingSchoolAdapter displayExistingSchoolAdapter;
    private RecyclerView schoolsView;
    /**
     * Holds its own list, which is also the one handed to the adapter, so a tapped row position
     * indexes the same school shown on screen.
     */
    private ArrayList<SignUpSchoolModel> schoolsList;
    private RecyclerTouchListener listener;
    private Userdata.Details user;
    /**
     * Null means no school is picked, which is the state used for the add-new-school path.
     */
    private SignUpSchoolModel selectedSchool;
    /**
     * Kept as a field so onClickOk can dismiss the popup that owns it and onDestroyView can close
     * it if it is still showing.
     */
    private DataLostPop dataLostPop;
    /**
     * Set from the credentials reply and read after login to choose which of the returned school
     * entries becomes the current school.
     */
    private String responseSchoolID;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolsList =new ArrayList<>();
        Bundle bundle = getArguments();
        // Copies the parcelled list from the "schoolsList" argument into the fresh list, so later
        // changes to the list do not touch the argument bundle.
        schoolsList.addAll(bundle.getParcelableArrayList("schoolsList"));
        user = bundle.getParcelable("user");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.display_existed_schools_frag_lay,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity)getActivity()).safelyPopUpTransact(null);
            }
        });
        addNewSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the field and the adapter's highlight before the new-school prompt,
                // so no row stays marked as chosen.
                selectedSchool = null;
                if ( displayExistingSchoolAdapter != null)
                displayExistingSchoolAdapter.setSelectedSchool(null);
                setDialog(1,null);
            }
        });
        // RecyclerTouchListener turns touches on the list into row positions, which the click
        // callback below uses to pick a school.
        listener = new RecyclerTouchListener(getActivity(), schoolsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Guards against taps that resolve to no adapter row, which would otherwise make
                // schoolsList.get throw.
                if (position != RecyclerView.NO_POSITION) {
                    selectedSchool = schoolsList.get(position);
                    displayExistingSchoolAdapter.setSelectedSchool(selectedSchool);

                        // Maps the school's type string to a dialog type, for example "App" gives
                        // type 3, which leads to a credentials request. A null or unlisted type
                        // shows no popup, but the row stays selected.
                        if (selectedSchool.getSchoolType()!=null){
                            switch (selectedSchool.getSchoolType()){
                                case "Listing+App":
                                    setDialog(4,selectedSchool);
                                    break;
                                case "App":
                                    setDialog(3,selectedSchool);
                                    break;
                                case "Listing":
                                    setDialog(2,selectedSchool);
                                    break;
                            }
                        }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        schoolsView.addOnItemTouchListener(listener);
    }

    private void initView(View view) {
        backLay = view.findViewById(R.id.back_lay);
        addNewSchool = view.findViewById(R.id.add_new_school);
        schoolsView = view.findViewById(R.id.schools_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        schoolsView.setLayoutManager(mLayoutManager);
        // Passes the current selection, which is null on first creation, so the adapter starts
        // with no row highlighted.
        displayExistingSchoolAdapter = new DisplayExistingSchoolAdapter(getActivity(), schoolsList,selectedSchool);
        schoolsView.setAdapter(displayExistingSchoolAdapter);
        displayExistingSchoolAdapter.notifyDataSetChanged();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!=null) {
            Bundle bundle = new Bundle();
            // Logs a screen-view analytics event on every resume, not just the first display.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Signup Display Existing Schools");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DisplayExistedSchoolsFrag");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Type 1 is a new school and takes a null model; types 2, 3 and 4 are Listing, App and
     * Listing+App and read the model, so they need a non-null school. The header icon is 4 for
     * type 1 and 3 otherwise, and cancelshow is true for types 2 to 4 only.
     */
    private void setDialog(final int type, final SignUpSchoolModel signUpSchoolModel) {
        String msg = null;
        int headicon = 4;
        boolean cancelshow =false;
        switch (type) {
            case 1:
                msg = "You are about to create a new profile for your school on Kriyo App";
                break;
            case 2:
                headicon=3;
                String schoolName = signUpSchoolModel.getSchoolname();
                msg = "This school's profile is already present on Kriyo Listing platform. " +
                        "Now you are about to register on Kriyo App as well?";
                cancelshow= true;

                break;
            case 3:
                headicon=3;
                String schoolName2 =  signUpSchoolModel.getSchoolname();
                msg = "This school's profile is already present on Kriyo App. " +
                        "Do you want us to send you the Login credentials?";
                cancelshow= true;
                break;
            case 4:
                headicon=3;
                String schoolName4 =  signUpSchoolModel.getSchoolname();
                msg = "This school's profile is already present on both Kriyo App and Kriyo Listing. " +
                        "Do you want us to send you the Login credentials?";
                cancelshow= true;
                break;
            default:
                headicon=3;
                break;
        }
        // On OK the popup dismisses itself and then dispatches on the same type: 1 opens an empty
        // school form, 2 opens the form with the school, and 3 and 4 both request credentials.
        dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
            @Override
            public void onClickOk() {
                dataLostPop.dismissDilog();
                switch (type) {
                    case 1:
                        goToNewSchoolDeatils();
                        break;
                    case 2:
                        goToSchoolDetails(signUpSchoolModel);
                        break;
                    case 3:
                        goToCalCreditinials(signUpSchoolModel);
                        break;
                    case 4:
                        goToCalCreditinials(signUpSchoolModel);
                        break;
                }
            }
        },cancelshow);

        // Shows the popup only while the host activity is alive. The header and message are set
        // after show() is called.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dataLostPop.show();
            dataLostPop.setHeadeandMsg("Alert", msg,headicon);
        }
    }

    /**
     * Passes only the user, with no "school" key, so SchoolDetailsFrag gets no existing school for
     * this path.
     */
    private void goToNewSchoolDeatils() {
        if(getActivity()!=null){
            SchoolDetailsFrag schoolDetailsFrag = new SchoolDetailsFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            schoolDetailsFrag.setArguments(bundle);
            ((NewSignUpActivity) getActivity()).replaceFragment(schoolDetailsFrag);
        }

    }

    /**
     * Passes the chosen Listing school along with the user under the "school" key.
     */
    private void goToSchoolDetails(SignUpSchoolModel signUpSchoolModel) {
        if(getActivity()!=null){
            SchoolDetailsFrag schoolDetailsFrag = new SchoolDetailsFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            bundle.putParcelable("school", signUpSchoolModel);
            schoolDetailsFrag.setArguments(bundle);
            ((NewSignUpActivity) getActivity()).replaceFragment(schoolDetailsFrag);
        }
    }

    /**
     * Builds a body of the form {"school":[{...}],"staff":[{...}]}, where each array holds one
     * object. School fields come from the chosen model, staff fields from the user argument, and
     * "channel" is fixed.
     */
    private void goToCalCreditinials(SignUpSchoolModel signUpSchoolModel) {
        if(getActivity()!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray school = new JSONArray();
                JSONObject schoolObj = new JSONObject();
                schoolObj.put("_id", signUpSchoolModel.get_id());
                schoolObj.put("schoolname", signUpSchoolModel.getSchoolname());
                schoolObj.put("city", signUpSchoolModel.getCity());
                schoolObj.put("locality", signUpSchoolModel.getLocality());
                schoolObj.put("address", signUpSchoolModel.getAddress());
                schoolObj.put("state", signUpSchoolModel.getState());
                schoolObj.put("country", signUpSchoolModel.getCountry());
                schoolObj.put("zipcode", signUpSchoolModel.getZipcode());
                schoolObj.put("channel", "KriyoSchool-Android");
                schoolObj.put("schoolType", signUpSchoolModel.getSchoolType());
                school.put(schoolObj);

                JSONArray staff = new JSONArray();
                JSONObject staffObj = new JSONObject();
                staffObj.put("firstname", user.getFirstname());
                staffObj.put("mobile", user.getMobile());
                staffObj.put("countryCode", user.getCountryCode());
                staffObj.put("email", user.getEmail());
                staff.put(staffObj);

                jsonObject.put("school", school);
                jsonObject.put("staff", staff);

                // With no network connection it shows the activity's snackbar and sends nothing.
                // Otherwise it shows the progress dialog, which stays up until a reply handler
                // closes it.
                if (((NewSignUpActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.show);
                    VolleyService mVolleyService = new VolleyService(this);
                    // The "credentials" tag is what routes the reply to the first branch of
                    // notifySuccess.
                    mVolleyService.Login(1,"https://signup-api.example/Prod/api/SignUp-AppCredentials", jsonObject,  "credentials");
                } else
                    ((NewSignUpActivity) getActivity()).showSnack();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("credentials")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                // When status is true, the returned password is stored on user and the school id
                // is remembered, then login is called with the returned mobile and country code,
                // and the progress dialog is left open. When status is false, the dialog closes
                // and the server's message is shown as a toast.
                if (jsonObject.getBoolean("status")) {
                    JSONObject details = jsonObject.getJSONObject("details");
                    String mobile = details.getString("mobile");
                    String countryCode = details.getString("countryCode");
                    String password = details.getString("password");
                    user.setPassword(password);
                    responseSchoolID = details.getString("schoolid");
                    calLoginApi(mobile,countryCode,password);
                } else {
                    MyProgressDialog.dismiss();
                    AppController.getInstance().setToast(jsonObject.getString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (requestType.equals("login")){
            if(getActivity()!=null){
                Gson gson = new Gson();
                Type type = new TypeToken<Userdata>() {}.getType();
                Userdata usersData = gson.fromJson(response.toString(), type);
                if (usersData.getSuccess()) {
                    Shared shared = new Shared();
                    shared.saveKey(getActivity(), true);
                    shared.saveUser(getActivity(), response.toString());
                    Userdata.Details selectedschool = null;
                    // Picks the detail whose school id matches the one from the credentials reply.
                    // For example, if the details list schools A and B and the reply named B, B
                    // becomes the current school.
                    for (Userdata.Details mem : usersData.getDetails()) {
                        if (mem.getSchoolid().equals(responseSchoolID)) {
                            selectedschool = mem;
                            break;
                        }
                    }
                    // Falls back to the first entry when no id matches, which requires the details
                    // list to be non-empty.
                    if (selectedschool ==null){
                        selectedschool = usersData.getDetails().get(0);
                    }
                    shared.saveCurentSchool(getActivity(), selectedschool);

                    // Tags Crashlytics reports with the chosen entry's contact and school name.
                    FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number",selectedschool.getCountryCode()+selectedschool.getMobile());
                    FirebaseCrashlytics.getInstance().setCustomKey("User Name",selectedschool.getFirstname());
                    FirebaseCrashlytics.getInstance().setCustomKey("School Name",selectedschool.getSchoolname());

                    // The password stored here is the one copied onto user from the credentials
                    // reply. The mobile comes from the user argument, not from the login reply.
                    shared.savepassword(getActivity(), user.getPassword());
                    shared.saveUserMobile(getActivity(), user.getMobile());
                    shared.saveCcp(getActivity(), selectedschool.getCountryCode());

                    if(getActivity()!=null){
                        // CLEAR_TOP together with finish() closes the sign-up screen, so Back from
                        // MainActivity does not return here.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                        MyProgressDialog.dismiss();
                    }
                } else {
                    // A login reply with success false sends the user to the login screen instead
                    // of staying in sign-up.
                    MyProgressDialog.dismiss();
                    goToLoginScreen();
                }
            }

        }
    }

    /**
     * Builds the login body from the credentials reply plus device data: a device id read from
     * Shared, brand and model joined by a space, and the OS release string.
     */
    private void calLoginApi(String mobile, String countryCode, String pass) {
        if(getActivity()!=null){
            Shared sP = new Shared();
            String UUId = sP.getDeviceId(getActivity());
            String DeviceModel = Build.BRAND + " " + Build.MODEL;
            String AndroidOS = Build.VERSION.RELEASE;
            String appversion = null;
            // If the package lookup fails, appversion stays null, and JSONObject.put with a null
            // value leaves "Androidappversion" out of the body.
            try {
                appversion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject mjsondata = new JSONObject();
            try {
                mjsondata.put("countryCode", countryCode);
                mjsondata.put("mobile",mobile );
                mjsondata.put("password", pass);
                mjsondata.put("deviceid", UUId);
                mjsondata.put("platform", "android");
                mjsondata.put("AndroidmodelName", DeviceModel);
                mjsondata.put("Androidappversion", appversion);
                mjsondata.put("AndroidOS", AndroidOS);
                if (((NewSignUpActivity)getActivity()).haveNetworkConnection()) {
                    VolleyService mVolleyService = new VolleyService(this);
                    // The "login" tag routes the reply to the second branch of notifySuccess, and
                    // routes a failure to the login redirect in notifyError.
                    mVolleyService.Login(1,"https://auth-api.example/Prod/api/Authenticating_School_Staff", mjsondata,  "login");
                } else
                    ((NewSignUpActivity)getActivity()).showSnack();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens LoginActivity and finishes the host activity, so the sign-up flow is left behind.
     */
    private void goToLoginScreen() {
        if(getActivity()!=null){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Closes the progress dialog first, whatever kind of error arrived or whichever request
        // failed.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if(getActivity()!=null) ((NewSignUpActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            // For server errors, it reads the response body as UTF-8 JSON and shows its "message"
            // field as a toast. A body that is not JSON, or that has no "message", shows nothing.
            try {
                String errorData = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int errorCode = error.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(errorData);
                String message = errorObj.getString("message");
                AppController.getInstance().setToast(message);

            } catch (JSONException e) {
            }

        }
        // Only a failed login leaves the screen; a failed credentials request keeps the user on
        // the school list.
        if (requestType.equals("login")) {
            if (getActivity()!=null) goToLoginScreen();
        }

    }

    /**
     * Closes the progress dialog and the popup so that neither is left showing after this
     * fragment's view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if(dataLostPop!=null&&dataLostPop.isShowing())
            dataLostPop.dismiss();
    }
}
