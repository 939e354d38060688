/*
 * Shows the current school's programs as tabs in a ViewPager, one invoice and receipt summary page
 * per program, fetched from the Programs_List endpoint. notifySuccess rebuilds the shared title
 * list, the name-to-ID map childproid and pagerItems in case-insensitive name order. An empty
 * result switches the screen to the empty-state layout. The add button reads the current tab's
 * title and looks up its ID in childproid to open the new-invoice screen. resetData reloads the
 * list and can return to a named tab, and a "notifyPrg" argument makes the first load open that
 * program's tab.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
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
import com.android.volley.NoConnectionError;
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

public class BillingAndPaymentFragment extends Fragment implements IResult {

    public SmartTabLayout viewPagerTab;
    public ViewPager viewPager;
    MypagerAdapter mPagerAdapter;
    public ArrayList<String> title = new ArrayList<>();
    public Map<Integer, String> map = new HashMap<>();
    ArrayList<PagerItem> pagerItems = new ArrayList<>();
    /**
     * Counts successful first requests; it is an instance field, so a recreated view of the same
     * fragment rebuilds tabs from pagerItems instead of refetching. It is not incremented when
     * offline, so the next view creation tries again.
     */
    int i = 0;
    String next = "<font color='#48cfae'>See all features >> Profiles >> Programs >> +</font>";
    /**
     * Rendered through Html.fromHtml below, so the font tag colours only the navigation hint
     * inside the empty-state text.
     */
    String msg = "To add programs, select " + next + " button on the bottom right corner.";
    /**
     * Keyed by program name, so two programs with the same name keep only the last ID read.
     */
    HashMap<String, String> childproid = new HashMap<>();
    Userdata.Details userSchool;
    Userdata userdata;
    Shared sp;
    /**
     * refresh and name are set by resetData and read in notifySuccess to return to a tab after
     * reloading.
     */
    boolean refresh = false;
    String name;
    private RelativeLayout mainLayout;
    private LinearLayout emptyContentLay;
    private TextView emptyText1, emptyText2;
    String notifyPrgm;
    /**
     * Set by any arguments bundle; if "notifyPrg" is absent, notifyPrgm is null and no tab matches
     * it.
     */
    Boolean isFromNc = false;
    Userdata.Details currentSchool;
    private FloatingActionButton addNewView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Replaced on each view creation; pagerItems is kept, which is what the reuse branch below
        // depends on.
        title = new ArrayList<>();
        return inflater.inflate(R.layout.homefragmentmain, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(R.string.BillingTitle);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());

        if (getArguments() != null) {
            notifyPrgm = getArguments().getString("notifyPrg");
            isFromNc = true;
        }
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText1 = view.findViewById(R.id.text_1);
        emptyText2 = view.findViewById(R.id.text_2);

        emptyText1.setText(getActivity().getResources().getString(R.string.schoolNoPrg));
        emptyText2.setText(Html.fromHtml(msg));

        mainLayout = view.findViewById(R.id.main_lay);

        viewPager = view.findViewById(R.id.viewpager);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPagerTab = view.findViewById(R.id.viewpagertab);

        addNewView = view.findViewById(R.id.fab);

        // Only the first successful creation fetches; later ones either rebuild the pager from
        // pagerItems or show the empty state.
        if (i == 0) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService networkService = new VolleyService(this);
                // The tag "100" is what notifySuccess checks before handling the response.
                networkService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100", userdata.getToken());
                i++;

            } else
                ((MainActivity) getActivity()).showSnack();

        } else if (pagerItems.size() > 0) {
            mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
            viewPager.setAdapter(mPagerAdapter);
            viewPagerTab.setViewPager(viewPager);
            addNewView.show();
            emptyContentLay.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            addNewView.hide();
            mainLayout.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }

        addNewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().trackEvent("Add New Bill");

                 // Assumes at least one page, which holds because the button is shown only when
                 // pagerItems is non-empty.
                 String program = pagerItems.get(viewPager.getCurrentItem()).getTitle();
                String programId = childproid.get(pagerItems.get(viewPager.getCurrentItem()).getTitle());

                AddNewInvoiceFrag addNewInvoiceFrag=new AddNewInvoiceFrag();
                // The invoice screen opens only when both the title and its ID are known;
                // otherwise the tap does nothing.
                if (program != null && programId != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("program", program);
                    bundle.putString("programid", programId);
                    // Passes the whole name-to-ID map, which HashMap allows as a Serializable.
                    bundle.putSerializable("prgMap", childproid);
                    addNewInvoiceFrag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addNewInvoiceFrag);
                }



            }
        });

    }

    /**
     * Scans every page without breaking, so if two titles match exactly, the later index wins. For
     * titles ["Art", "Music"] and data "Music", the pager moves to index 1.
     */
    public void movetoposition(String data) {
        for (int i = 0; i < pagerItems.size(); i++) {
            if (pagerItems.get(i).getTitle().equals(data)) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        // Responses that arrive after the fragment leaves its activity are ignored, apart from
        // dismissing the dialog.
        if (requestType.equals("100") && getActivity()!=null) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");

                    // The old title, map and pager lists are cleared on every load; only the size
                    // check below decides the empty state.
                    title.clear();
                    map.clear();
                    pagerItems.clear();
                    childproid.clear();
                    if (jsonArray.length() > 0) {
                        viewPager.setVisibility(View.VISIBLE);
                        viewPagerTab.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);

                            try {
                                // Programs named "untagged" get no tab. A JSONException on one
                                // entry skips only that entry. If "_id" is missing after the name
                                // was added, the tab is still made with a null ID.
                                if (!obj.getString("programname").equals("untagged")) {
                                    title.add(obj.getString("programname"));
                                    // childproid is cleared on each load, so it holds only this
                                    // school's current programs.
                                    childproid.put(obj.getString("programname"), obj.getString("_id"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Sorted before the pages are built, so tab order follows names: "art",
                        // "Music", "science" keep that order regardless of server order.
                        Collections.sort(title, new Comparator<String>() {
                            public int compare(String tr1, String tr2) {
                                return tr1.compareToIgnoreCase(tr2);
                            }
                        });

                        // The index given to each page is its position in the sorted list, and its
                        // ID is looked up by name from childproid.
                        for (int i = 0; i < title.size(); i++) {
                            String programid = childproid.get(title.get(i));
                            pagerItems.add(
                                    new PagerItem(title.get(i), InvoicesAndRecepitsSummaryInnerFrag.newInstance(i, title.get(i), programid))
                            );
                        }
                    }
                    // Empty when the array was empty or every program was "untagged".
                    if (pagerItems.size() > 0) {
                        mainLayout.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        mPagerAdapter = new MypagerAdapter(getChildFragmentManager(), pagerItems);
                        viewPager.setAdapter(mPagerAdapter);
                        viewPagerTab.setViewPager(viewPager);
                        // Matches the raw "_id" against the notification's program ID, then clears
                        // the flag so later reloads do not jump to it again.
                        if (isFromNc) {
                            String nprg = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (obj.get("_id").equals(notifyPrgm)) {
                                    nprg = obj.getString("programname");
                                    break;
                                }
                            }
                            isFromNc = false;
                            if (nprg != null) {
                                movetoposition(nprg);
                            }
                        }
                        // refresh is not cleared here, so every later load of this instance also
                        // tries to return to name.
                        if (refresh) {
                            movetoposition(name);
                        }
                        addNewView.show();

                    } else {
                        // Removing the adapter drops pages left over from an earlier load.
                        viewPager.setAdapter(null);
                        addNewView.hide();
                        mainLayout.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When status is false the pager and layouts are left as they were.
                    String message = jsonObject.getString("message");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void moveViewPager() {
        // Smooth-scrolls to index 2, the third tab.
        viewPager.setCurrentItem(2, true);
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // NoConnectionError is a subclass of Volley's NetworkError; both branches show the same
        // snackbar.
        if(error instanceof NoConnectionError){
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
        else if(error instanceof NetworkError){
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
        else if(error instanceof ServerError){
            try {
                // Naming the charset as a string throws the checked UnsupportedEncodingException,
                // which the multi-catch below covers along with a body that is not JSON.
                String responseBody = new String( error.networkResponse.data, "utf-8" );
                int statusCode = error.networkResponse.statusCode;
                JSONObject errorObject = new JSONObject(responseBody);
                String message  =  errorObject.getString("message");
                // A 498 status makes MainActivity log out; any other status shows the server's
                // message as a toast.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException error1) {

            }

        }


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ram", "rahhhhhhhhhhhhhhh");
    }

    /**
     * Needs sp and userdata from onViewCreated. Unlike the first load, it sends the request
     * without checking connectivity, so an offline failure reaches notifyError. It rereads the
     * current school so the list follows a school switch.
     */
    public void resetData(String name, boolean flag) {
        this.name = name;
        refresh = flag;
        currentSchool = sp.getCurrentSchool(getActivity());
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        VolleyService networkService = new VolleyService(this);
        networkService.tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "100", userdata.getToken());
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
        // Dismisses the shared dialog so it does not outlive the view while a request is still
        // pending.
        MyProgressDialog.dismiss();
    }

}
