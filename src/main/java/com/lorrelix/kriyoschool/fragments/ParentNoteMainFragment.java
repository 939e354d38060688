package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.PreviousNoteModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SlidingTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent-notes screen: one tab per program the staff member has, with unread counts on the tabs,
 * and optionally opens a single note passed in as "noteID".
 */
public class ParentNoteMainFragment extends Fragment implements IResult {
    Shared sp;
    Userdata userdata;
    Userdata.Details userSchool;
    /**
     * Zero until the programs request is sent; after that, view re-creation rebuilds from
     * pagerItems and notesCountMap without calling the server.
     */
    int i = 0;
    public ArrayList<String> title;
    public SlidingTabLayout viewPagerTab;
    public MypagerAdapter mPagerAdapter;
    public ViewPager viewPager;
    boolean refresh = false;
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    public HashMap<String, String> notesCountMap = new HashMap<>();
    /**
     * stNotePrg keeps the program from the arguments for the note view, while name is cleared
     * after the first tab selection.
     */
    private String stNotePrg, stNoteID;
    String name;
    private LinearLayout emptyContentLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        title = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("programName");
            stNotePrg = bundle.getString("programName");
            if (bundle.containsKey("noteID"))
                stNoteID = bundle.getString("noteID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragmentmain1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Parent Notes");

        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        viewPager = (ViewPager) view.findViewById(R.id.view_pager1);
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SlidingTabLayout) view.findViewById(R.id.viewpagertab);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        // Load the programs only the first time; later re-creations reuse the loaded pages and counts
        if (i == 0) {
            // With no stored user or school nothing is requested and i stays 0, so the next view
            // creation tries again.
            if (userdata != null && userSchool != null) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    IResult mResult = this;
                    VolleyService mVolleyService = new VolleyService(mResult);
                    String url = "https://api.schoolapp.example/Prod/api/Specific_Staff_Programs/" + userSchool.getSchoolid() + "/" + userSchool.get_id();
                    mVolleyService.tokenBase(Request.Method.GET, url, null, "100", userdata.getToken());
                } else
                    ((MainActivity) getActivity()).showSnack();
                // Counted even without network, so later re-creations show the empty layout
                // instead of retrying.
                i++;
            }
        } else {
            if (pagerItems.size() > 0) {
                viewPager.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                if (getActivity() != null) {
                    // Puts the last fetched counts back on the rebuilt tab strip; counts for
                    // programs no longer in title are skipped.
                    for (String prgName : notesCountMap.keySet()) {
                        final int indexOf = title.indexOf(prgName);
                        if (indexOf > -1)
                            viewPagerTab.showMsg(indexOf, Integer.parseInt(notesCountMap.get(prgName)));
                    }
                }
            } else {
                viewPager.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        // The "100" reply builds the tabs, "notesCount" fills the tab badges, and "noteDetails"
        // opens one note.
        if (requestType.equals("100")) {
            if (getActivity() != null) {
                JSONObject mainObject = (JSONObject) response;
                try {
                    final boolean status = mainObject.getBoolean("status");
                    if (status) {
                        JSONArray prgList = mainObject.getJSONArray("details");
                        if (prgList.length() > 0) {
                            title.clear();
                            for (int i = 0; i < prgList.length(); i++) {
                                JSONObject obj = prgList.getJSONObject(i);
                                try {
                                    // Server "untagged" entries are always dropped here; whether
                                    // the tab appears depends only on isAdmin below.
                                    if (!obj.getString("programname").equals("untagged"))
                                        title.add(obj.getString("programname"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Collections.sort(title, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    return s1.compareToIgnoreCase(s2);
                                }
                            });
                            // Only admins get the "untagged" tab, always last
                            if (userSchool.isAdmin()) {
                                title.add("untagged");
                            }
                            pagerItems.clear();
                            viewPager.setVisibility(View.VISIBLE);
                            viewPagerTab.setVisibility(View.VISIBLE);
                            if (title.size() > 0) {
                                viewPager.setVisibility(View.VISIBLE);
                                emptyContentLay.setVisibility(View.GONE);
                                for (int i = 0; i < title.size(); i++) {
                                    // The index i given to each ParentNoteInnerFragment matches
                                    // its tab position after sorting.
                                    pagerItems.add(new PagerItem(title.get(i), ParentNoteInnerFragment.newInstance(i, title.get(i))));
                                }

                                mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                                viewPager.setAdapter(mPagerAdapter);
                                viewPagerTab.setViewPager(viewPager);

                                // Counts are requested for the final title list, so their names
                                // line up with title.indexOf when the reply arrives.
                                calAllPrgCountApi();
                                // Called after the adapter is set so the preselected tab can be
                                // reached, and it also starts loading a passed note.
                                movetoposition();
                            } else {
                                viewPager.setVisibility(View.GONE);
                                emptyContentLay.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // An empty "details" leaves title and pagerItems as they were but
                            // shows the empty layout.
                            emptyContentLay.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestType.equals("notesCount")) {
            JSONObject mainObject = (JSONObject) response;
            try {
                final boolean status = mainObject.getBoolean("status");
                if (status) {
                    // Replaced as a whole on each reply; a program missing from this reply keeps
                    // the badge it had on the tab.
                    notesCountMap.clear();
                    JSONArray prgArray = mainObject.getJSONArray("details");
                    for (int i = 0; i < prgArray.length(); i++) {
                        JSONObject object = prgArray.getJSONObject(i);
                        notesCountMap.put(object.getString("programname"), object.getString("programCount"));
                    }
                    if (getActivity() != null) {
                        for (String prgName : notesCountMap.keySet()) {
                            final int indexOf = title.indexOf(prgName);
                            if (indexOf > -1)
                                viewPagerTab.showMsg(indexOf, Integer.parseInt(notesCountMap.get(prgName)));
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("noteDetails")) {
            JSONObject mainObject = (JSONObject) response;
            try {
                final boolean status = mainObject.getBoolean("status");
                if (status) {
                    JSONArray details = mainObject.getJSONArray("details");
                    // Only the first entry of "details" is used; an empty array throws
                    // JSONException, which is logged and nothing opens.
                    JSONObject noteObj = details.getJSONObject(0);
                    Gson gson = new Gson();
                    Type type = new TypeToken<PreviousNoteModel>() {
                    }.getType();
                    PreviousNoteModel noteModel = gson.fromJson(noteObj.toString(), type);
                    goToViewNote(noteModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void goToViewNote(PreviousNoteModel noteModel) {
        if (getActivity() != null) {
            ParentNoteAckFrag parentNoteAckFrag = new ParentNoteAckFrag();
            Bundle bundle = new Bundle();
            bundle.putParcelable("selNote", noteModel);
            // Sends the program name from the arguments, even when the user has since moved to
            // another tab.
            bundle.putString("programname", stNotePrg);
            parentNoteAckFrag.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(parentNoteAckFrag);
        }
    }

    /**
     * Counts are fetched in the background without a progress dialog; with no network it does
     * nothing and the tabs show no counts.
     */
    private void calAllPrgCountApi() {
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            IResult mResult = this;
            VolleyService mVolleyService = new VolleyService(mResult);
            String url = "https://api.schoolapp.example/Prod/api/Parent_Note_Count";
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("schoolid", userSchool.getSchoolid());
                JSONArray programArray = new JSONArray();
                for (int i = 0; i < title.size(); i++) {
                    programArray.put(title.get(i));
                }
                sendObj.put("programs", programArray);

                mVolleyService.tokenBase(Request.Method.POST, url, sendObj, "notesCount", userdata.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * name is cleared after use so a later call through resetData with a null name leaves the
     * current tab alone.
     */
    private void movetoposition() {
        if (name != null) {
            for (int i = 0; i < pagerItems.size(); i++) {
                if (pagerItems.get(i).getTitle().equals(name)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
            name = null;
        }
        // stNoteID is never cleared, so each call here, including those from resetData, asks for
        // the same note again.
        if (stNoteID != null) {
            callNoteDetailsApi();
        }
    }

    private void callNoteDetailsApi() {
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            IResult mResult = this;
            VolleyService mVolleyService = new VolleyService(mResult);
            String url = "https://api.schoolapp.example/Prod/api/SpecificParentNote/" + userSchool.getSchoolid() + "/" + stNoteID;
            mVolleyService.tokenBase(Request.Method.GET, url, null, "noteDetails", userdata.getToken());
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                final String resErrMsg = new String(error.networkResponse.data, "utf-8");
                final int statusCode = error.networkResponse.statusCode;
                JSONObject errObj = new JSONObject(resErrMsg);
                final String message = errObj.getString("message");
                // 498: session token expired
                if (statusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    // Count failures show no toast, since the badges are secondary to the screen.
                    if (message != null && !requestType.equals("notesCount"))
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException je) {
            } catch (UnsupportedEncodingException ue) {
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks every page to reload, then selects prgName's tab; mPagerAdapter must be set whenever
     * pagerItems is non-empty.
     */
    public void resetData(String prgName, boolean isadd) {
        this.name = prgName;
        this.refresh = isadd;
        for (int i = 0; i < pagerItems.size(); i++) {
            // The cast holds because every page built in notifySuccess is a
            // ParentNoteInnerFragment.
            ParentNoteInnerFragment fragment = (ParentNoteInnerFragment) mPagerAdapter.getItem(i);
            fragment.refreshData(prgName);
        }
        movetoposition();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog still open if the view goes away before the request answers.
        MyProgressDialog.dismiss();
    }
}
