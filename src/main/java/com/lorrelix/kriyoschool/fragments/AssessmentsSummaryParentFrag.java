/*
 * Builds tabs for the programs assigned to the current staff member, each an
 * AssessmentsSummaryChildFrag given the program name and id. onCreate loads the school and user
 * from Shared and captures the child fragment manager once. onViewCreated fetches the programs on
 * the first call only; after that it rebuilds the pager from stored pagerItems. notifySuccess
 * handles "userPrg" responses, fills childproid, sorts the names, drops "untagged" and builds the
 * tabs. resetData does not refetch: it jumps to a named tab and asks every child page to refresh.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentsSummaryParentFrag extends Fragment implements IResult {
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    MypagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;
    String stPrgName;
    private LinearLayout emptyContentLay;
    /**
     * isApiCalled is set as soon as the request is sent, not on success, so a failed first fetch
     * is not retried when the view is recreated; the empty layout appears instead.
     */
    boolean isRefresh=false, isApiCalled=false;
    FragmentManager fragmentManager;
    /**
     * Maps program name to program id. Entries are only added or overwritten, never removed, so
     * names from earlier responses remain; "untagged" is never stored.
     */
    public HashMap<String,String> childproid = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
        // Captured once and reused for every adapter this fragment builds, including those rebuilt
        // after view recreation.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity)getActivity()).center_title1.setText("Assessments");
        initView(v);
        if (!isApiCalled){
            getStaffPrgms();
            isApiCalled=true;
        }else {
            mPagerAdapter = new MypagerAdapter(fragmentManager, pagerItems);
            viewPager.setAdapter(mPagerAdapter);
            viewPagerTab.setViewPager(viewPager);
            mPagerAdapter.notifyDataSetChanged();
            if (pagerItems.size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Linear scan by title; the last matching tab wins, and an unknown name leaves the current
     * page unchanged.
     */
    private void movetoposition(String msg){
        for (int i = 0; i < pagerItems.size(); i++) {
            if (pagerItems.get(i).getTitle().equals(msg)) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    private void getStaffPrgms(){
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // The URL holds both the school id and the current school record's _id; "userPrg"
                // is the request type that notifySuccess checks.
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Specific_Staff_Programs/" + currentSchool.getSchoolid() + "/"+currentSchool.get_id(), null, "userPrg", userdata.getToken()
                );
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    private void initView(View v){
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) v.findViewById(R.id.viewpagertab);
        emptyContentLay = (LinearLayout) v.findViewById(R.id.empty_content_lay);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog is dismissed on both status paths; a JSONException leaves it
        // showing.
        if (requestType.equals("userPrg")) {
            JSONObject jsonResponse = (JSONObject) response;
            try {
                Boolean status = Boolean.valueOf(jsonResponse.getBoolean("status"));
                if (status) {
                    JSONArray jsonArray = jsonResponse.getJSONArray("details");
                    ArrayList<String> list = new ArrayList<>();
                    // Cleared before parsing, so each response replaces the tabs instead of adding
                    // to them.
                    pagerItems.clear();
                    if (jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String programname = jobj.getString("programname");
                            list.add(programname);
                            // Keeps "untagged" out of the id map, and the list filter below keeps
                            // it out of the tabs as well.
                            if(!jobj.getString("programname").equals("untagged")){
                                childproid.put(jobj.getString("programname"),jobj.getString("programid"));
                            }
                        }
                    }
                    // Case-insensitive order; for example, ["math", "Art", "Science"] becomes
                    // ["Art", "math", "Science"].
                    if (list.size() > 1)
                        Collections.sort(list, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });
                    // List.remove(Object) drops only the first "untagged", so a second one in the
                    // response would still become a tab.
                    if (list.contains("untagged"))
                        list.remove("untagged");
                    for (int i = 0; i < list.size(); i++) {
                        // Each child gets its id from childproid. If two programs share a name,
                        // both tabs get the id that was put last.
                        pagerItems.add(new PagerItem(list.get(i), AssessmentsSummaryChildFrag.newInstance(list.get(i), childproid.get(list.get(i)))));
                    }
                    if (pagerItems.size() > 0) {
                        emptyContentLay.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    } else {
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                    mPagerAdapter = new MypagerAdapter(fragmentManager, pagerItems);
                    viewPager.setAdapter(mPagerAdapter);
                    viewPagerTab.setViewPager(viewPager);
                    mPagerAdapter.notifyDataSetChanged();
                    MyProgressDialog.dismiss();
                    // isRefresh and stPrgName come from resetData; on the first load isRefresh is
                    // false and the first tab stays selected.
                    if (isRefresh)
                        movetoposition(stPrgName);
                } else {
                    // A false status dismisses the dialog and shows the empty layout. A
                    // JSONException in the try block skips both and leaves the dialog up.
                    MyProgressDialog.dismiss();
                    emptyContentLay.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Volley's NoConnectionError extends NetworkError, so a missing connection also lands here
        // and shows the snackbar.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            NetworkResponse response = error.networkResponse;
            int errorCode = 0;
            String errorMsg = "";
            String jsonString = null;
            try {
                // StandardCharsets.UTF_8 throws no checked exception, so only JSONException from
                // parsing the body needs catching.
                jsonString = new String(response.data, StandardCharsets.UTF_8);
                errorCode = response.statusCode;
                JSONObject obj = new JSONObject(jsonString);
                errorMsg = obj.getString("message");
                // A 498 status logs out through the activity; any other server error toasts the
                // body's "message" field.
                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity)getActivity()).calAPILogout(this);
                } else {
                    if (errorMsg != null)
                        AppController.getInstance().setToast(errorMsg);
                }
            } catch (JSONException e) {
            }
        }

    }

    /**
     * Does not call the server: it selects the tab titled msg and calls refreshData(msg) on each
     * child page from the adapter. The cast holds because the only pages built are
     * AssessmentsSummaryChildFrag instances. An empty pagerItems skips the loop, so the adapter is
     * never touched before it has been built.
     */
    public void resetData(String msg, boolean bRefresh){
        this.stPrgName = msg;
        this.isRefresh = bRefresh;
        movetoposition(msg);
        for (int i=0;i<pagerItems.size();i++)
            ((AssessmentsSummaryChildFrag)mPagerAdapter.getItem(i)).refreshData(msg);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the activity's centre title visible again when this view is torn down.
        if (getActivity() != null)
            ((MainActivity)getActivity()).center_title1.setVisibility(View.VISIBLE);
    }
}
