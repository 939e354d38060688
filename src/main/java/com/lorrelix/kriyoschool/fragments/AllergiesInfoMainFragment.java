/*
 * Shows the school's programs as swipeable tabs, each hosting an AllergiesInfoInnerFragment for
 * that program name. The first onViewCreated sends a GET to the Programs_List endpoint with
 * request type "100". Later view recreations rebuild the pager from the pagerItems kept on the
 * fragment instance. notifySuccess turns the response into sorted tabs with "untagged" placed
 * last, and notifyError shows a snackbar, a server message toast or a logout. resetData records a
 * program name and reissues the same request, so that the rebuilt pager can select the tab with
 * that title.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllergiesInfoMainFragment extends Fragment implements IResult {

    /**
     * Owned by this fragment instance, so it outlives a destroyed view; onViewCreated reuses it
     * when firsttimw is already false.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    MypagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    String name;
    Shared sp;
    Userdata userdata;
    /**
     * Supplies the school id appended to the request URL; loaded in onViewCreated, which must run
     * before resetData sends a request.
     */
    Userdata.Details currentSchool;
    private LinearLayout emptyContentLay;
    /**
     * Set only by resetData; while false, a successful response leaves the pager on its first tab.
     */
    boolean refresh=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).center_title1.setText("Allergies Info");
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        emptyContentLay = (LinearLayout) v.findViewById(R.id.empty_content_lay);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive, so neighbouring inner fragments
        // are not recreated on every swipe.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) v.findViewById(R.id.viewpagertab);

        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        // True only on the first view creation for this instance. Returning from the back stack
        // recreates the view but keeps the fragment, so the else branch redisplays stored tabs
        // without a network call.
        if (firsttimw) {
            if (((MainActivity)getActivity()).haveNetworkConnection()){
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // "100" is the request type passed back to notifySuccess and notifyError, where it
                // is checked to route the response.
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100",userdata.getToken());
            } else {
                ((MainActivity)getActivity()).showSnack();
            }

            // Cleared whether or not a request was sent, so with no connection a later view
            // recreation shows the empty layout rather than retrying.
            firsttimw = false;
        } else {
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

    /**
     * A field initializer, so it is already true before onViewCreated runs, even though it is
     * declared below it.
     */
    boolean firsttimw = true;
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        if (requestType.equals("100")) {
            // A response can arrive after the fragment is detached; its data is then dropped,
            // though the dialog above was still dismissed.
            if (getActivity() != null) {
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    // A missing "status" or "details" key throws JSONException, which is caught at
                    // the end; the pager is then left as it was.
                    Boolean status = Boolean.valueOf(jsonResponse.getBoolean("status"));
                    if (status) {

                        JSONArray jsonArray = jsonResponse.getJSONArray("details");
                        ArrayList<String> list = new ArrayList<>();

                        if (jsonArray.length() > 0)
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                String programname = jobj.getString("programname");
                                list.add(programname);
                            }
                        // Sorting ignores case; for example, ["beta", "Alpha", "Music"] becomes
                        // ["Alpha", "beta", "Music"].
                        if (list.size() > 1)
                            Collections.sort(list, new Comparator<String>() {
                                @Override
                                public int compare(String lhs, String rhs) {
                                    return lhs.compareToIgnoreCase(rhs);
                                }
                            });

                        // Moves one "untagged" entry to the end. For example, ["Art", "untagged",
                        // "Zoo"] becomes ["Art", "Zoo", "untagged"]. The match is case-sensitive,
                        // and List.remove(Object) takes only the first occurrence.
                        if (list.contains("untagged")) {
                            list.remove("untagged");
                            list.add("untagged");
                        }

                        // pagerItems is cleared first, so each resetData call rebuilds the tabs
                        // from the new list instead of adding to the existing ones.
                        pagerItems.clear();
                        for (int i = 0; i < list.size(); i++) {
                            pagerItems.add(new PagerItem(list.get(i), AllergiesInfoInnerFragment.newInstance(list.get(i))));


                        }
                        if (pagerItems.size() > 0) {
                            emptyContentLay.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        } else {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                        // A new adapter over the same pagerItems list is built on each response,
                        // and the tab strip is rebound to it so the titles match the new pages.
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        mPagerAdapter.notifyDataSetChanged();
                        MyProgressDialog.dismiss();


                        if (refresh) {
                            for (int i = 0; i < pagerItems.size(); i++) {
                                // If several titles equal name, the loop keeps going, so the last
                                // match becomes the current item; with no match the pager stays
                                // where it is.
                                if (pagerItems.get(i).getTitle().equals(name)) {

                                    viewPager.setCurrentItem(i);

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
        // Volley's NoConnectionError is a subclass of NetworkError, so it is tested first; both
        // branches show the same snackbar.
        if (error instanceof NoConnectionError) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).showSnack();
        }
        else if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity)getActivity()).showSnack();
        }
        else if (error instanceof ServerError) {
            // The server error body is decoded as UTF-8 and read as JSON with a "message" field;
            // malformed bodies fall into the empty catch and nothing is shown.
            NetworkResponse response = error.networkResponse;
            int errorCode = 0;
            String errorMsg = "";
            String jsonString = null;
            try {
                jsonString = new String(response.data, "utf-8");
                errorCode = response.statusCode;
                JSONObject obj = new JSONObject(jsonString);
                errorMsg = obj.getString("message");
                if (getActivity() != null) {
                    // Status 498 triggers a logout through the activity, passing this fragment;
                    // any other status toasts the server's message.
                    if (errorCode == 498) {
                        if (getActivity() != null)
                            ((MainActivity)getActivity()).calAPILogout(this);
                    }
                    else {
                        if (errorMsg != null)
                            AppController.getInstance().setToast(errorMsg);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Stores the program to select, then repeats the initial request; the tab switch happens in
     * notifySuccess once the new list arrives.
     */
    public void resetData(String msg, boolean refresh) {
        this.name = msg;
        this.refresh = refresh;
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100", userdata.getToken());
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still open from an unanswered request, so it does not stay over the next
        // screen.
        MyProgressDialog.dismiss();
    }
}
