/*
 * Shows a school's programs as swipeable tabs, one InviteParentsChildFrag page per program name,
 * on the parent login check screen. The first time the view is created, it requests the current
 * school's program list with the stored user's token under request tag "100". notifySuccess then
 * collects the names, sorts them case-insensitively, moves "untagged" to the end, builds the pages
 * and can jump to the program named in the "prgName" argument. Later view re-creations reuse the
 * pages kept on the fragment instance instead of fetching again. notifyError closes the progress
 * dialog and shows the connectivity snackbar, logs out on status 498, or toasts the server's
 * message.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService reports the program-list response back through
 * notifySuccess and notifyError.
 */
public class ParentLoginCheckFragment extends Fragment implements IResult {

    MypagerAdapter mPagerAdapter;
    public ViewPager viewPager;
    public SmartTabLayout viewPagerTab;
    /**
     * Program names from the response in final tab order; index i here matches index i in
     * pagerItems.
     */
    public ArrayList<String> title = new ArrayList<String>();
    public Map<Integer, String> map = new HashMap<>();
    Shared sp;
    Userdata userdata;
    Userdata.Details userSchool;
    /**
     * One entry per tab; kept on the instance so a rebuilt view can reattach mPagerAdapter without
     * a new request.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Tab to select after loading, taken from the "prgName" argument; when it is null the pager
     * stays on its first tab.
     */
    private String stPrgName;
    private LinearLayout emptyContentLay;
    private TextView emptyText1, emptyText2;
    String next = "<font color='#48cfae'>See all features >> Profiles >> Programs >> +</font>";
    /**
     * Second line of the empty-state text, with the markup from next embedded in it.
     */
    String msg = "To add programs, select " + next + " button on the bottom right corner.";
    private RelativeLayout mainLayout;
    private FloatingActionButton fab;

    /**
     * Zero until the first onViewCreated, then 1 for the rest of this instance's life, so only the
     * first view creation fetches the program list.
     */
    int i = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them no tab is preselected.
        Bundle bundle = getArguments();
        if (bundle != null) {
            stPrgName = bundle.getString("prgName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homefragmentmain, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        ((MainActivity) getActivity()).center_title1.setText(getActivity().getString(R.string.parentLoginCheck));

        // The stored user supplies the token and the current school supplies the id used in the
        // request URL.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText1 = view.findViewById(R.id.text_1);
        emptyText2 = view.findViewById(R.id.text_2);
        emptyText1.setText(getActivity().getResources().getString(R.string.schoolNoPrg));
        emptyText2.setText(msg);

        fab = view.findViewById(R.id.fab);
        fab.hide();
        mainLayout = view.findViewById(R.id.main_lay);
        viewPager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);

        // Load the program list only the first time; later re-creations reuse the loaded pages
        if (i == 0) {
            // With no connection only the snackbar is shown, but i still increments; a later
            // re-creation then finds pagerItems empty and shows the empty-state layout.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                IResult mResult = this;
                VolleyService mVolleyService = new VolleyService(mResult);
                String url = "https://api.schoolapp.example/Prod/api/Programs_List/" + userSchool.getSchoolid();
                // GET with no body; the "100" tag comes back as requestType in notifySuccess and
                // notifyError.
                mVolleyService.tokenBase(Request.Method.GET, url, null, "100", userdata.getToken());
            } else
                ((MainActivity) getActivity()).showSnack();
            i++;
        } else {
            // Second and later view creations: reattach the existing adapter if any tabs were
            // built, otherwise show the empty state.
            if (pagerItems.size() > 0) {
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                mainLayout.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                mainLayout.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed before any checks so the dialog closes on every response, including ones
        // ignored below.
        MyProgressDialog.dismiss();
        // A null activity means the fragment is detached, so the response is dropped without
        // touching views.
        if (requestType.equals("100") && getActivity() != null) {
            JSONObject mainObject = (JSONObject) response;
            try {
                // When status is false only "message" is read, and the layout stays as it was.
                final boolean status = mainObject.getBoolean("status");
                if (status) {
                    JSONArray prgList = mainObject.getJSONArray("details");
                    if (prgList.length() > 0) {
                        // Cleared before refilling so a repeated response does not duplicate tabs.
                        title.clear();
                        pagerItems.clear();
                        viewPager.setVisibility(View.VISIBLE);
                        viewPagerTab.setVisibility(View.VISIBLE);
                        for (int i = 0; i < prgList.length(); i++) {
                            JSONObject obj = prgList.getJSONObject(i);
                            try {
                                // An entry without "programname" is skipped and gets no tab.
                                title.add(obj.getString("programname"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // No names collected means the empty-state layout replaces the pager.
                    if (title.size() > 0) {
                        mainLayout.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        // Case-insensitive ordering, e.g. ["Zoo", "untagged", "art"] sorts to
                        // ["art", "untagged", "Zoo"], and the step below turns it into ["art",
                        // "Zoo", "untagged"].
                        Collections.sort(title, new Comparator<String>() {
                            @Override
                            public int compare(String s1, String s2) {
                                return s1.compareToIgnoreCase(s2);
                            }
                        });

                        // "untagged" always goes to the last tab
                        if (title.contains("untagged")) {
                            // Matching is exact and case-sensitive, and remove drops only the
                            // first occurrence.
                            title.remove("untagged");
                            title.add("untagged");
                        }

                        for (int i = 0; i < title.size(); i++) {
                            // Each page gets its tab position after sorting plus its program name.
                            pagerItems.add(new PagerItem(title.get(i), InviteParentsChildFrag.newInstance(i, title.get(i))));
                        }

                        if (pagerItems.size() > 0) {
                            // Uses the child fragment manager because the pages are nested inside
                            // this fragment.
                            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                            viewPager.setAdapter(mPagerAdapter);
                            viewPagerTab.setViewPager(viewPager);
                        }
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }
                    if (stPrgName != null) {
                        movetoposition(stPrgName);
                    }
                } else {
                    final String message = mainObject.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares titles exactly and case-sensitively; with duplicate titles the last match wins
     * because the loop keeps going, and no match leaves the current page unchanged.
     */
    public void movetoposition(String programname) {
        for (int i = 0; i < pagerItems.size(); i++) {
            if (pagerItems.get(i).getTitle().equals(programname))
                viewPager.setCurrentItem(i);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Errors that are neither network nor server errors only close the dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The server's error body is decoded as UTF-8 and parsed as JSON with a "message"
                // field; malformed bodies are swallowed by the empty catch blocks.
                final String resErrMsg = new String(error.networkResponse.data, "utf-8");
                final int statusCode = error.networkResponse.statusCode;
                JSONObject errObj = new JSONObject(resErrMsg);
                final String message = errObj.getString("message");
                // 498: session token expired
                if (statusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    // Any status other than 498 shows the server's message as a toast.
                    if (message != null)
                        AppController.getInstance().setToast(message);
                }
            } catch (JSONException je) {
            } catch (UnsupportedEncodingException ue) {
            }
        }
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
        // Closing the dialog here stops it outliving the screen while a request is still pending.
        MyProgressDialog.dismiss();
    }
}
