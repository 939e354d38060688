/*
 * Shows one tab per school program, each holding an InvoicesSelChildInnerFrag for that program's
 * children. Program names come from the current school in shared preferences when isFrom is 1, or
 * otherwise from a program-list request; "untagged" is removed either way. The incoming selection
 * goes only to the tab whose title equals prgName, and the pager then moves to that tab. While
 * shown, it locks the host MainActivity to portrait, locks its drawer, hides header views and sets
 * the title.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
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

@SuppressLint("RestrictedApi")
public class InvoicesSelChildParentFrag extends Fragment implements IResult {

    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private LinearLayout emptyContentLay;
    private TextView emptyText1, emptytext2;
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private String prgName;
    /**
     * Title and inner fragment pairs that the adapter shows; rebuilt on each load and searched by
     * movetoposition.
     */
    private ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Selection taken from the "selectedList" argument and given only to the tab for prgName.
     */
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    /**
     * 1 means the program names come from the current school; any other value fetches them from
     * the API.
     */
    private int fromType = 0;

    /**
     * The first view creation sends the request; later ones rebuild the pager from pagerItems as
     * they are.
     */
    private boolean isApiCalled = false;
    /**
     * HTML hint shown in the empty state when no programs exist.
     */
    String next = "<font color='#ff4181'>See all features >> Profiles >> Programs >> '+'" + "</font>";
    String msg = "Add program in" + next + " button in the bottom right corner.";

    public InvoicesSelChildParentFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
        // Arguments are optional; each key is read only when present.
        Bundle args = getArguments();
        if (args != null) {

            ArrayList<SummaryChiledModel> arrayList = getArguments().getParcelableArrayList("selectedList");
            if (arrayList != null)
                selChildsList.addAll(arrayList);

            if (args.containsKey("prgName")) {
                prgName = args.getString("prgName");

            }
            if (args.containsKey("isFrom"))
                fromType = args.getInt("isFrom");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.prg_parent_frag_lay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These calls assume the host is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select Children");
        }
        initView(view);

        // Programs taken from the current school instead of the API
        if (fromType == 1) {

            // A separate list is built so removing "untagged" leaves the school's own program list
            // unchanged.
            ArrayList<String> prgList = new ArrayList<>();
            if (currentSchool.getPrograms() != null)
                prgList.addAll(currentSchool.getPrograms());
            // remove(Object) drops only the first "untagged" entry.
            if (prgList.size() > 0 && prgList.contains("untagged")) {
                prgList.remove("untagged");
            }

            pagerItems.clear();
            // Tabs keep the school's stored order here, unlike the sorted API path; only the tab
            // named prgName gets the selection.
            for (int i = 0; i < prgList.size(); i++) {
                if (prgList.get(i).equals(prgName)) {
                    pagerItems.add(new PagerItem(prgList.get(i), InvoicesSelChildInnerFrag.newInstance(prgList.get(i), selChildsList)));
                } else {
                    pagerItems.add(new PagerItem(prgList.get(i), InvoicesSelChildInnerFrag.newInstance(prgList.get(i), null)));
                }
            }


            setPagerData();
        } else {
            if (!isApiCalled) {
                getSchoolPrgs();
                isApiCalled = true;
            } else {
                setPagerData();
            }
        }
    }



    private void setPagerData() {
        // A new adapter on the child fragment manager is set before the tab strip is bound, so the
        // tabs read the current pages.
        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(mPagerAdapter);
        viewPagerTab.setViewPager(viewPager);
        mPagerAdapter.notifyDataSetChanged();
        // With no programs the pager is hidden and the empty hint shows.
        if (pagerItems.size() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }

        // With no prgName the pager stays on its first tab.
        if (prgName != null) movetoposition(prgName);

    }

    /**
     * Shows the wait dialog, which notifySuccess or notifyError dismisses; offline, only the
     * snackbar appears and no dialog is shown.
     */
    private void getSchoolPrgs() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                String Schoolid = currentSchool.getSchoolid();
                String apiPath = "https://api.schoolapp.example/Prod/api/Programs_List/" + Schoolid;
                VolleyService mVolService = new VolleyService(this);
                // The "schPrgs" tag routes the reply to the handlers below.
                mVolService.tokenBase(Request.Method.GET, apiPath, null, "schPrgs", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current tab alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        this.emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        this.emptyText1 = (TextView) view.findViewById(R.id.text_1);
        this.emptytext2 = (TextView) view.findViewById(R.id.text_2);

        emptyText1.setText("Programs are not added yet!");
        emptytext2.setText(Html.fromHtml(msg));
    }

    @Override
    public void notifySuccess(String requestId, Object response) {
        /*-------------For program list response-------------*/
        if (requestId.equals("schPrgs")) {
            JSONObject object = (JSONObject) response;
            try {
                // A false status only closes the dialog, and the tabs stay as they were.
                if (object.getBoolean("status")) {
                    JSONArray programsArray = object.getJSONArray("details");
                    ArrayList<String> prgList = new ArrayList<>();
                    // Cleared before rebuilding so that repeated replies do not duplicate tabs.
                    pagerItems.clear();
                    if (programsArray.length() > 0)
                        for (int i = 0; i < programsArray.length(); i++) {
                            JSONObject rowObject = programsArray.getJSONObject(i);
                            String prg = rowObject.getString("programname");
                            prgList.add(prg);
                        }

                    // Case-insensitive order, so "art" comes before "Music".
                    if (prgList.size() > 1) {
                        Collections.sort(prgList, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                return lhs.compareToIgnoreCase(rhs);
                            }
                        });
                    }
                    if (prgList.contains("untagged")) {
                        prgList.remove("untagged");
                    }
                    for (int i = 0; i < prgList.size(); i++) {
                        // Same rule as the cached path: only the program named prgName receives
                        // the selection.
                        if (prgList.get(i).equals(prgName)) {
                            pagerItems.add(new PagerItem(prgList.get(i), InvoicesSelChildInnerFrag.newInstance(prgList.get(i), selChildsList)));
                        } else {
                            pagerItems.add(new PagerItem(prgList.get(i), InvoicesSelChildInnerFrag.newInstance(prgList.get(i), null)));
                        }
                    }
                    setPagerData();
                    MyProgressDialog.dismiss();
                } else {
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void notifyError(String requestId, VolleyError error) {
        // Only the program-list request is handled here.
        if (requestId.equals("schPrgs")) {
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    String responseString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    // The body must parse as JSON with a "message" field before the status is
                    // checked, so any server error without one, 498 included, ends in the ignored
                    // JSONException.
                    JSONObject jsonObject = new JSONObject(responseString);
                    int statusCode = error.networkResponse.statusCode;
                    String message = jsonObject.getString("message");
                    if (statusCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    } else if (message != null)
                        AppController.getInstance().setToast(message);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Checks every tab and selects each one whose title matches, so the last match wins and no
     * match leaves the current tab unchanged.
     */
    private void movetoposition(String programname) {
        for (int i = 0; i < pagerItems.size(); i++) {
            if (pagerItems.get(i).getTitle().equals(programname)) {
                viewPager.setCurrentItem(i);
            }
        }
    }
}
