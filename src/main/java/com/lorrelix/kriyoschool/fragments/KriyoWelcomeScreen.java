/*
 * Shows a welcome screen after sign-up and logs the new user in automatically. A countdown keeps
 * the continue button disabled for eight seconds, then enables it and starts the login request;
 * tapping the button starts it again. notifySuccess stores the session and the chosen school in
 * Shared preferences, tags crash reports and opens MainActivity. notifyError shows a snackbar or
 * routes to LoginActivity. The fragment needs "user" and "addedSchoolID" arguments and a
 * NewSignUpActivity host.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.LoginActivity;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class KriyoWelcomeScreen extends Fragment implements IResult {
    /**
     * Sign-up credentials; the country code, mobile and password from here are sent in the login
     * request.
     */
    private Userdata.Details user;
    /**
     * School id used to choose which of the returned schools becomes the current one.
     */
    private String addedSchoolId;
    private CountDownTimer counterThread;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not null-checked, so the fragment must be created with arguments.
        Bundle args = getArguments();
        user = args.getParcelable("user");
        addedSchoolId = args.getString("addedSchoolID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.welocme_screen_lay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Button goToApp = (Button) v.findViewById(R.id.gotoapp);
        goToApp.setClickable(false);
        goToApp.setFocusable(false);
        goToApp.setEnabled(false);
        // Ticks every second for eight seconds; onFinish both enables the button and logs in
        // without waiting for a tap.
        counterThread = new CountDownTimer(8000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 6999 ms left shows as "Continue in 6".
                long seconds = millisUntilFinished / 1000;
                goToApp.setText("Continue in " + String.valueOf(seconds));
            }

            @Override
            public void onFinish() {
                // The timer can finish after the fragment has left its activity; this check skips
                // the UI updates and the login in that case.
                if(getActivity() != null) {
                    goToApp.setText("Continue to the App");
                    goToApp.setClickable(true);
                    goToApp.setFocusable(true);
                    goToApp.setEnabled(true);
                    // A later tap on the now enabled button calls the same method and sends
                    // another request.
                    calLoginapi();
                }
            }
        }.start();
        goToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calLoginapi();
            }
        });
        // Swallow the back key so the user stays on this screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the login payload from the sign-up user plus the device id, brand and model, OS
     * release and app version name, then posts it with the "login" tag that both callbacks check.
     */
    private void calLoginapi() {
        if(getActivity() != null) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            String deviceId = new Shared().getDeviceId(getActivity());
            String modelName = Build.BRAND + " " + Build.MODEL;
            String androidVersion = Build.VERSION.RELEASE;
            // Stays null if the package lookup fails; org.json's put with a null value removes the
            // key, so the field is then left out.
            String appVersion = null;
            try {
                appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject();
            try {
                json.put("countryCode", user.getCountryCode());
                json.put("mobile", user.getMobile());
                json.put("password", user.getPassword());
                json.put("deviceid",deviceId);
                json.put("platform","android");
                json.put("AndroidmodelName",modelName);
                json.put("Androidappversion",appVersion);
                json.put("AndroidOS",androidVersion);
                // Requires a NewSignUpActivity host; when offline, the dialog shown above is
                // dismissed here because no callback will run.
                if(((NewSignUpActivity)getActivity()).haveNetworkConnection()) {
                    VolleyService volleyService = new VolleyService(KriyoWelcomeScreen.this);
                    volleyService.Login(Request.Method.POST, "https://api.example/Prod/api/Authenticating_School_Staff", json, "login");
                }else{
                    MyProgressDialog.dismiss();
                    ((NewSignUpActivity)getActivity()).showSnack();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // Responses with any other tag are ignored.
        if(requestType.equals("login")){
            if(getActivity()!=null) {
                MyProgressDialog.dismiss();
                Gson gson=new Gson();
                Type userdataObj=new TypeToken<Userdata>(){}.getType();
                Userdata loginRetrun=gson.fromJson(response.toString(),userdataObj);
                // If success is false, nothing is saved after the dialog closes and the user stays
                // on this screen.
                if(loginRetrun.getSuccess()==true){
                    Shared sp =new Shared();

                    // Stores the logged-in flag and the raw response JSON for later reads.
                    sp.saveKey(getActivity(),true);
                    sp.saveUser(getActivity(),response.toString());
                    Userdata.Details currentSch = null;
                    // Picks the returned school whose id equals addedSchoolId; if schools A and B
                    // come back and B was just added, B becomes current.
                    for (Userdata.Details schoolObj : loginRetrun.getDetails()) {
                        if(schoolObj.getSchoolid().equals(addedSchoolId)){
                            currentSch = schoolObj;
                            break;
                        }
                    }
                    // Falls back to the first school, so the details list must not be empty.
                    if(currentSch == null) {
                        currentSch = loginRetrun.getDetails().get(0);
                    }
                    sp.saveCurentSchool(getActivity(),currentSch);
                    // Attaches these keys to later crash reports.
                    FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", currentSch.getCountryCode() + currentSch.getMobile());
                    FirebaseCrashlytics.getInstance().setCustomKey("User Name", currentSch.getFirstname());
                    FirebaseCrashlytics.getInstance().setCustomKey("School Name", currentSch.getSchoolname());
                    // Password and mobile come from the sign-up user, but the country code comes
                    // from the selected school.
                    sp.savepassword(getActivity(),user.getPassword());
                    sp.saveUserMobile(getActivity(),user.getMobile());
                    sp.saveCcp(getActivity(),currentSch.getCountryCode());
                    loadHomeFragment();
                }
            }
        }
    }

    /**
     * Starts MainActivity; with CLEAR_TOP, activities above an existing MainActivity in the task
     * are closed.
     */
    private void loadHomeFragment() {
        if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
    /**
     * Same as loadHomeFragment but opens LoginActivity; only a server error on the login request
     * leads here.
     */
    private void loadLoginFragment() {
        if(getActivity() != null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Connection failures only show a snackbar, which requires the fragment to still be in a
        // NewSignUpActivity.
        if(error instanceof NoConnectionError){
            ((NewSignUpActivity)getActivity()).showSnack();
        }else if(error instanceof NetworkError){
            ((NewSignUpActivity)getActivity()).showSnack();
        }
        else if(error instanceof ServerError){
            // Navigation happens before the body is read, so it still occurs when the body is not
            // valid JSON.
            if(requestType.equals("login")){
                loadLoginFragment();
            }

            try {
                // Decodes the raw error body as UTF-8 and shows its "message" field as a toast.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                try {
                    JSONObject errorObj = new JSONObject(responseBody);
                    String message=errorObj.getString("message");
                    if(message!=null){
                        AppController.getInstance().setToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
