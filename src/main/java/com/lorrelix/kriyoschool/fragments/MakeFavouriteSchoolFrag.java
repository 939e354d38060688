/*
 * Lets the user pick a default school from those in the saved user data and sends the choice to
 * the server. onCreate loads the schools and preselects the one flagged as favourite. initView
 * binds the list to a MakeFavSelAdapter, whose callback updates selSchID and favSchool. The done
 * button sends a token-authenticated PUT. On success, the host refreshes user data and receives
 * the new favourite through the two listener interfaces captured in onAttach. Errors show a
 * snackbar, show a toast with the server message, or log out on status 498.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MakeFavSelAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnFavSchChangeListener;
import com.lorrelix.kriyoschool.interfaces.OnFavSchSelListener;
import com.lorrelix.kriyoschool.interfaces.UserdataChangeListener;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeFavouriteSchoolFrag extends Fragment implements IResult {
    private OnFavSchChangeListener onFavSchChangeListener;
    /**
     * Preference helper used by onCreate and the request builder.
     */
    private Shared sp=new Shared();
    private Userdata.Details currentSchool;
    private RecyclerView mSchoolsView;
    private MakeFavSelAdapter makeFavSelAdapter;
    private Button doneBtn;
    /**
     * The adapter is handed this same list instance.
     */
    private ArrayList<Userdata.Details> schoolsList=new ArrayList<>();
    private Userdata userdata;
    /**
     * Id of the picked school; it starts as the stored favourite and follows taps in the list.
     */
    private String selSchID=null;
    /**
     * Passed to the host on success so it learns the new default.
     */
    private Userdata.Details favSchool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the saved login data before any view exists; onCreate runs after onAttach, so
        // getActivity is available here.
        userdata =  sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        schoolsList.clear();
        schoolsList.addAll(userdata.getDetails());
        // Takes the first school whose favourite flag is the string "1"; for flags "0", "1", "1",
        // the second school is chosen.
        for(int i=0;i<schoolsList.size();i++){
            if(schoolsList.get(i).getFavouriteSchool().equals("1")){
                selSchID=schoolsList.get(i).getSchoolid();
                favSchool=schoolsList.get(i);
                break;
            }
        }
        // With no flagged school, the first one is preselected, so at least one school must be
        // stored or get(0) throws.
        if(selSchID==null){
            selSchID=schoolsList.get(0).getSchoolid();
            favSchool=schoolsList.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.make_fav_sch_sel_lay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The header changes below require the host to be MainActivity.
        super.onViewCreated(v, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Select Default School");
        // Must run before the click listener is set because it assigns doneBtn.
        initView(v);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selSchID!=null){
                    calfavSchApi();
                }else{
                    AppController.getInstance().setToast("Select default school");
                }
            }
        });
    }

    /**
     * Sends the mobile from the current school, the country code and password from preferences,
     * the selected id and status 1, authenticated with the stored token; the reply arrives in
     * notifySuccess or notifyError.
     */
    private void calfavSchApi() {
        if(getActivity()!=null) {
            boolean net = ((MainActivity) getActivity()).haveNetworkConnection();
            // When offline, the dialog is never shown, so there is nothing to dismiss.
            if (net) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                JSONObject json = new JSONObject();
                try {
                    json.put("mobile", currentSchool.getMobile());
                    json.put("countryCode", sp.getCcp(getActivity()));
                    json.put("password", sp.getpassword(getActivity(), "password"));
                    json.put("schoolid", selSchID);
                    json.put("status", 1);

                    VolleyService volleyService = new VolleyService(MakeFavouriteSchoolFrag.this);
                    volleyService.tokenBase(Request.Method.PUT, "https://api.example/Prod/api/Set_staff/favourite_School", json, "100", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View v) {
        doneBtn=(Button)v.findViewById(R.id.done_btn);
        mSchoolsView=(RecyclerView)v.findViewById(R.id.school_review);
        mSchoolsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mSchoolsView.setLayoutManager(mLayoutManager);
        // The adapter starts from the preselected id; the callback keeps this fragment and the
        // adapter in step, so the done button sends the latest pick.
        makeFavSelAdapter=new MakeFavSelAdapter(getActivity(), schoolsList, selSchID, new OnFavSchSelListener() {
            @Override
            public void onFavSelected(Userdata.Details schoolObj) {
                selSchID=schoolObj.getSchoolid();
                makeFavSelAdapter.setSelSchID(selSchID);
                favSchool=schoolObj;
            }
        });
        mSchoolsView.setAdapter(makeFavSelAdapter);
        makeFavSelAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Runs for any successful response; the host refreshes user data first and then receives
        // favSchool.
        if(mListener!=null) {
            mListener.onRefresh();
        }
        MyProgressDialog.dismiss();
        if(onFavSchChangeListener!=null) {
            onFavSchChangeListener.onFavSchChnaged(favSchool);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if(error instanceof NoConnectionError || error instanceof NetworkError){
            if(getActivity()!=null){
                ((MainActivity) getActivity()).showSnack();
            }
        }else if(error instanceof ServerError){
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(responseBody);
                String message=errorObj.getString("message");
                // Status 498 makes the host run its logout call instead of showing a toast.
                if(errorCode==498){
                    if(getActivity()!=null){
                        ((MainActivity) getActivity()).calAPILogout(MakeFavouriteSchoolFrag.this);
                    }
                }else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            }catch(JSONException | UnsupportedEncodingException e) {

            }
        }
    }

    /**
     * Host callback for reloading user data; set in onAttach and cleared in onDetach.
     */
    private UserdataChangeListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks either interface fails at once with a RuntimeException.
        if (context instanceof UserdataChangeListener) {
            mListener = (UserdataChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (context instanceof OnFavSchChangeListener) {
            onFavSchChangeListener = (OnFavSchChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a response arriving after detach skips both callbacks instead of
        // reaching a host that is gone.
        mListener = null;
        onFavSchChangeListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog still showing when the view is destroyed mid-request.
        MyProgressDialog.dismiss();
    }
}
