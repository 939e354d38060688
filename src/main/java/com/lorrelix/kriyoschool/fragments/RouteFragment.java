/*
 * Shows a school's routes as swipeable tabs, one RouteTrackerFragment page per route.
 * onViewCreated binds views, including the title inside MainActivity's toolbar. On the first view
 * creation it requests the routes over Volley with the user's token and the tag "402".
 * notifySuccess parses and sorts the routes, then builds the pager pages and tab strip.
 * notifyError handles network failures, a 498 status and other server errors. The fields k and
 * pagerItems outlive the view, so later view creations redraw the pages already built instead of
 * requesting again.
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
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MypagerAdapter;
import com.lorrelix.kriyoschool.adapters.Viewpaad;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PagerItem;
import com.lorrelix.kriyoschool.models.RoutesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.SmartTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can hand the response, or the error, back to
 * notifySuccess or notifyError along with the tag passed to tokenBase.
 */
public class RouteFragment extends Fragment implements IResult {
    public FloatingActionButton fab;
    public ViewPager viewPager;
    public ArrayList<String> title;
    public SmartTabLayout viewPagerTab;
    Shared sp;
    Userdata.Details currentSchool;
    /**
     * One PagerItem per route: it holds the tab title and its page fragment. The list is read by
     * the adapter and kept when the view is destroyed.
     */
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Stays 0 until the first view creation has started the request; any non-zero value selects
     * the redraw branch in onViewCreated.
     */
    int k = 0;
    MypagerAdapter mPagerAdapter;
    private LinearLayout emptyContentLay;
    private RelativeLayout mainLayout;
    private TextView emptyText;
    private ArrayList<RoutesModel> routes;
    String msg;
    Viewpaad vv;
    Toolbar toolbar;
    TextView titleN;
    Userdata userdata;
    String titleString;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        title = new ArrayList<>();
        // These lists are recreated on every inflation, while pagerItems is not.
        routes = new ArrayList<>();
        return inflater.inflate(
                R.layout.homefragmentmain, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Read in onCreate, which runs before any view exists, so onViewCreated can put the text
        // into the empty-state layout.
        msg = getContext().getResources().getString(R.string.drivernoRoute);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        sp = new Shared();
        // The stored user's token and the current school's id both go into the routes request
        // below.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_lay);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        emptyText = (TextView) view.findViewById(R.id.text_2);
        emptyText.setText(msg);
        toolbar = ((MainActivity) getActivity()).toolbar;
        titleN = (TextView) toolbar.findViewById(R.id.center_title);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.hide();
        titleN.setText(titleString);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible one alive, so swiping to a neighbour does not
        // rebuild its fragment.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
        // On first creation pagerItems is still empty, so the pager shows nothing until
        // notifySuccess sets a filled adapter.
        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);

        viewPager.setAdapter(mPagerAdapter);
        // Routes are fetched only on the first view creation; later recreations reuse the loaded pages
        if (k == 0) {
            // When offline, only the snackbar is shown; k is still incremented below, so later
            // view creations take the redraw branch and show the empty state.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.GET, "https://routes-api.example/Prod/api/Get_Routes_OF_School/" + currentSchool.getSchoolid(), null, "402", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
            k++;
        } else {
            // Redraws from the pages built by an earlier response, and binds the tab strip again
            // to the new ViewPager.
            if (pagerItems.size() > 0) {
                viewPager.setAdapter(mPagerAdapter);
                viewPagerTab.setViewPager(viewPager);
                mainLayout.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                emptyContentLay.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        if (requestType.equals("402")) {
            // The response can arrive after the fragment has been detached; returning here keeps
            // the code from touching views and the child fragment manager.
            if (getActivity() == null)
                return;

            JSONObject jObj = (JSONObject) response;

            try {
                // Expects a body of the form {"status": true, "details": [...]}, where each
                // element of details is a route.
                if (jObj.getBoolean("status")) {
                    JSONArray jsonArray = jObj.getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        // Clearing first keeps a repeated successful response from adding
                        // duplicate tabs.
                        title.clear();
                        pagerItems.clear();
                        viewPager.setVisibility(View.VISIBLE);
                        viewPagerTab.setVisibility(View.VISIBLE);
                        routes.clear();
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<RoutesModel>>() {
                        }.getType();
                        List<RoutesModel> yourClassList = gson.fromJson(jsonArray.toString(), listType);
                        routes.addAll(yourClassList);

                        // Case-insensitive order: for "beta" and "Alpha" the result is Alpha,
                        // beta. Tabs therefore appear alphabetically whatever the capitalisation.
                        Collections.sort(routes, new Comparator<RoutesModel>() {
                            @Override
                            public int compare(RoutesModel arg0, RoutesModel arg1) {
                                return arg0.getRouteName().compareToIgnoreCase(arg1.getRouteName());
                            }

                        });
                        for (int i = 0; i < routes.size(); i++) {
                            // The index passed to each page is its position after sorting, so it
                            // matches its tab position.
                            pagerItems.add(new PagerItem(routes.get(i).getRouteName(), RouteTrackerFragment.newInstance(i, routes.get(i).getRouteName(), routes.get(i).get_id())));
                        }
                        if (pagerItems.size() > 0) {
                            // A fresh adapter is set over the rebuilt list, then the tab strip is
                            // bound again so it reads the new page titles.
                            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                            viewPager.setAdapter(mPagerAdapter);
                            viewPagerTab.setViewPager(viewPager);
                            mainLayout.setVisibility(View.VISIBLE);
                            emptyContentLay.setVisibility(View.GONE);
                        }

                    } else {
                        // An empty details array shows the layout holding msg in place of the
                        // pager.
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                    }
                } else {
                    jObj.getString("message");
                }
            } catch (JSONException e) {
                // On a parse failure the error is only printed, and the views keep whatever state
                // they had.
                e.printStackTrace();
            }

        }

    }

    @Override
    public void notifyError(String requestType, final VolleyError error) {
        MyProgressDialog.dismiss();
        // A network-level failure leaves the layouts unchanged and only shows the snackbar, and
        // only while the fragment is attached.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {
            String responseBody;
            try {
                // Decodes the server's error body as UTF-8 JSON; a decoding or JSON failure falls
                // into the empty catch and changes nothing on screen.
                responseBody = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                jsonObject.getString("message");
                // A 498 status makes MainActivity run its logout call, with this fragment as the
                // callback.
                if (status == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    // Every other server error shows the empty-state layout.
                    emptyContentLay.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still in flight when the view goes away would otherwise leave the progress
        // dialog on screen.
        MyProgressDialog.dismiss();
    }
}
