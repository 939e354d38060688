/*
 * Hosts the child-selection screen. It fetches the school's programs, shows one
 * ProfilesSelChildFrag tab per program in a ViewPager, and owns selChildsList, the selection that
 * every tab reads and edits. That list may start from a selectedList parcelable array in the
 * arguments. onViewCreated adjusts the host MainActivity (portrait lock, locked drawer, hidden
 * icons, title) and then either calls getSchoolPrgs or reattaches the adapter it built earlier.
 * notifySuccess turns the program names into sorted tabs, with "untagged" placed last.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesSelChildrenParentFrag extends Fragment implements IResult{


    private MypagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    /**
     * One entry per program tab; rebuilt on each successful reply and reused when the view is
     * recreated.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<PagerItem>();
    private Shared sp;
    private Userdata.Details currentSchool;
    private LinearLayout emptyContentLay;
    private Userdata userdata;
    private TextView emptyText1,emptytext2;
    /**
     * Selection shared by all tabs; the child fragments and their done button use this same
     * object.
     */
    public ArrayList<SummaryChiledModel> selChildsList=new ArrayList<>();
    /**
     * Set once a request has been sent; together with mPagerAdapter it decides whether
     * onViewCreated fetches again.
     */
    private boolean isApiCalled=false;
    public ProfilesSelChildrenParentFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        if (getArguments() != null) {
            // Preloads children chosen earlier so that their ticks show; if the key is missing,
            // the list stays empty.
            ArrayList<SummaryChiledModel> selectedList = getArguments().getParcelableArrayList("selectedList");
            if(selectedList!=null) {
                selChildsList.addAll(selectedList);
            }

        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity()!=null){
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity)getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select Children");
        }
        initView(view);
        // The API is called until a reply has built the adapter; when the view is rebuilt after
        // that, the existing pagerItems and adapter are attached to the new ViewPager.
        if(!isApiCalled || mPagerAdapter==null) {
            getSchoolPrgs();
            isApiCalled=true;
        }else{
            // The new ViewPager gets the existing adapter and the tab strip is bound to it again;
            // pagerItems decides whether the pages or the empty layout are shown.
            viewPager.setAdapter(mPagerAdapter);
            mPagerAdapter.notifyDataSetChanged();
            viewPagerTab.setViewPager(viewPager);
            mPagerAdapter.notifyDataSetChanged();

            if(pagerItems.size()>0){
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            }else{
                viewPager.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }




    }

    private void getSchoolPrgs() {
        if (getActivity()!=null){
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Opens the dialog that this fragment's callbacks close, as does a tab's childList
                // reply.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/Programs_List/"
                                +currentSchool.getSchoolid(),
                        null, "schPrgs", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }

    }

    private void initView(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit( 1);
        viewPagerTab = (SmartTabLayout) v.findViewById(R.id.viewpagertab);
        emptyContentLay=(LinearLayout) v.findViewById(R.id.empty_content_lay);
        emptyText1=(TextView) v.findViewById(R.id.text_1);
        emptytext2=(TextView) v.findViewById(R.id.text_2);
        emptyText1.setText("Programs are not added yet!");

        // msg and next are field initializers, so they are already set when initView runs.
        emptytext2.setText(Html.fromHtml(msg));

    }
    String next = "<font color='#ff4181'>See all features >> Profiles >> Programs >> '+'</font>";
    String msg = "Add program in" + next + " button in the bottom right corner.";

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("schPrgs")) {
            JSONObject jsonObject = (JSONObject) response;

            try {
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    ArrayList<String> mList=new ArrayList<>();
                    // Emptied before rebuilding so that a repeated reply does not duplicate tabs.
                    pagerItems.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            String prgName = obj.getString("programname");
                            mList.add(prgName);
                        }
                    }
                    // Sorts ignoring case; lists of zero or one name skip the sort.
                    if(mList.size()>1) {
                        Collections.sort(mList, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });
                    }
                    // Moves one "untagged" entry to the end: ["Zoo","untagged"] sorts to
                    // ["untagged","Zoo"] and ends as ["Zoo","untagged"]. The check is
                    // case-sensitive, so "Untagged" stays where it sorted.
                    if(mList.contains("untagged")){
                        mList.remove("untagged");
                        mList.add("untagged");
                    }
                    for (int i=0;i<mList.size();i++){
                        // Each tab gets a new child fragment built from its program name, which
                        // that fragment uses in its own request.
                        pagerItems.add(new PagerItem(mList.get(i), ProfilesSelChildFrag.newInstance(mList.get(i))));
                    }
                    if(pagerItems.size()>0){
                        emptyContentLay.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                    }else{
                        emptyContentLay.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                    // The child fragment manager makes the tabs children of this fragment, which
                    // is what their getParentFragment casts rely on.
                    mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                    viewPager.setAdapter(mPagerAdapter);
                    viewPagerTab.setViewPager(viewPager);
                    mPagerAdapter.notifyDataSetChanged();
                    MyProgressDialog.dismiss();
                } else {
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
        // Errors are handled only for schPrgs. A NetworkError shows the host's snack bar. For a
        // ServerError the body is parsed for message; status 498 then asks the host to log out,
        // and other codes show message as a toast. A body that fails to parse ends the handling
        // with nothing shown.
        if (requestType.equals("schPrgs")) {
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity()!=null){
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    String res = new String(error.networkResponse.data,
                            StandardCharsets.UTF_8);
                    int code = error.networkResponse.statusCode;
                    JSONObject obj = new JSONObject(res);
                    String msg = obj.getString("message");
                    if(code==498){
                        if (getActivity()!=null){
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    }else if (msg != null) {
                        AppController.getInstance().setToast(msg);
                    }
                } catch (JSONException je) {
                }
            }
        }
    }

}
