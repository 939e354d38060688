/*
 * Builds a tabbed screen with one tab per program of the current school, and each tab hosts a
 * QrcodeGenerateFrament for that program name. onViewCreated sets up the host MainActivity's
 * toolbar and drawer and loads the user and school from Shared. On the first view of this instance
 * it sends an authenticated GET for the school's program list; later view re-creations reuse
 * pagerItems instead. The response arrives in notifySuccess, which rebuilds the tabs, or in
 * notifyError. resetData repeats the request and, through the name and refresh fields, reselects a
 * tab by its title once the new list arrives.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.QrcodeGenerate;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeenerateMainFrament extends Fragment  implements IResult {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private LinearLayout emptyContentLay;
    public HashMap<String , ArrayList<QrcodeGenerate>> stdSelForMap = new HashMap<>();
    /**
     * Backing list shared with every MypagerAdapter built here. notifySuccess clears and refills
     * it, and it outlives the view, so a recreated view can show the same tabs without a new
     * request.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    MypagerAdapter mPagerAdapter;
    Shared sp;
    Userdata userdata;
    Userdata.Details currentSchool;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);  // Fragment has it's own options menu
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity)getActivity()).center_title1.setText("Download QR codes");
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible tab alive, so neighbouring program fragments
        // are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        mPagerAdapter  = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        // firsttimw is an instance field, so it survives onDestroyView. Only the first view of
        // this fragment instance fetches; later ones, such as after returning from the back stack,
        // rebuild from pagerItems.
        if(firsttimw) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(QrcodeenerateMainFrament.this);
               // Request type "100" is the tag notifySuccess checks. The school id is appended to
               // the path, and the user's token authenticates the call.
               mVolleyService.tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100", userdata.getToken());
            }
            else {
                ((MainActivity)getActivity()).showSnack();
            }
            // Cleared whether or not the request was sent, so a view created later takes the else
            // branch below.
            firsttimw =false;
        }
        else {
            // The tab strip is bound only when there are pages; with none, the empty-content
            // layout replaces the pager.
            if (pagerItems.size() > 0) {
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                emptyContentLay.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            } else {
                emptyContentLay.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }
    String name;
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed first, so the dialog closes for every request type and for unsuccessful
        // statuses as well.
        MyProgressDialog.dismiss();
        if(requestType.equals("100")) {
            // The response can arrive after the fragment is detached; parsing and view updates are
            // skipped then.
            if(getActivity()!=null) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    boolean status = jsonObject.getBoolean("status");
                    // When status is false nothing changes: the previous tabs and visibility stay
                    // as they were.
                    if (status) {
                        JSONArray jsonArray = jsonObject.getJSONArray("details");
                        ArrayList<String> perentlist = new ArrayList<>();
                       // Cleared before refilling, so a refresh replaces the tabs instead of
                       // appending to them.
                       pagerItems.clear();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject perentJson = jsonArray.getJSONObject(i);
                                // Entries named "untagged" get no tab. Duplicate names are kept
                                // and produce duplicate tabs.
                                if(!perentJson.getString("programname").equals("untagged")) {
                                    perentlist.add(perentJson.getString("programname"));
                                }
                            }

                        }

                        if (perentlist.size() > 1) {
                            // Case-insensitive alphabetical order, e.g. [biology, Art, chemistry]
                            // becomes [Art, biology, chemistry].
                            Collections.sort(perentlist, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                 }
                            });
                        }
                        for (int i = 0; i < perentlist.size(); i++) {
                            pagerItems.add(new PagerItem(perentlist.get(i), QrcodeGenerateFrament.newInstance(perentlist.get(i))));
                        }
                        if(pagerItems.size()>0)
                        {
                            emptyContentLay.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }

                        // A fresh adapter over the same list is set, and the tab strip is rebound
                        // so both reflect the new pages.
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        mPagerAdapter.notifyDataSetChanged();
                        MyProgressDialog.dismiss();
                        // After resetData with refresh true, the tab whose title equals name is
                        // selected. If several match, the last one wins; a null or unknown name
                        // selects nothing.
                        if(refresh) {
                            for (int j = 0; j < pagerItems.size(); j++) {
                                if (pagerItems.get(j).getTitle().equals(name)) {
                                    viewPager.setCurrentItem(j);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network failures show the activity's snackbar. Server errors are read from the response
        // body as JSON with a "message" field.
        if (error instanceof NetworkError) {
            if(getActivity()!=null) {
                ((MainActivity)getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // If the body is not JSON or lacks "message", the exception is caught and nothing is
            // shown.
            try {
                String res = new String(error.networkResponse.data,
                        "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject=new JSONObject(res);
                String msg = jsonObject.getString("message");
                // Status 498 starts the activity's logout flow with this fragment as the callback.
                // Any other server error shows the message as a toast.
                if(code==498)
                {
                    if(getActivity()!=null) {
                        ((MainActivity)getActivity()).calAPILogout(this);
                    }
                }
                else if (msg!=null) {
                    AppController.getInstance().setToast(msg);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }


    /**
     * Set by resetData and read in notifySuccess to decide whether to reselect a tab after the
     * list is rebuilt.
     */
    boolean refresh = false;
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Repeats the program-list request and records name and refresh for notifySuccess. It relies
     * on currentSchool and userdata loaded in onViewCreated, and does nothing while the fragment
     * is not attached.
     */
    public void resetData(String name , boolean refresh) {
        this.name = name;
        this.refresh = refresh;
        if(getActivity()!=null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school-portal.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100", userdata.getToken());

            }
            else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }
    boolean firsttimw = true ;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any pending progress dialog so it does not stay on screen after this view is
        // gone.
        MyProgressDialog.dismiss();
    }
}
