/*
 * Shows the children of one program in a three-column grid and lets the user tick children, then
 * passes the ticked list back to the host activity. onCreate reads the program title and
 * URL-encodes it for the request path. onViewCreated restores the selection, builds the views, and
 * either requests the program's children or reuses the list it already holds. notifySuccess sorts
 * the returned children into totalChildsList. The "all" toggle, grid taps, the adapter and the
 * done button all work on the same selChildsList. The host must implement
 * OnInvoiceSelChildListener, which onAttach checks.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.InvoicseSelChildAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "RestrictedApi" })
public class InvoicesSelChildInnerFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    // Program title encoded for use as the last URL path segment, with spaces as %20: "Grade 1"
    // becomes "Grade+1" from URLEncoder and then "Grade%201".
    private String pgrNameNoSpace;
    private String prgTitle;
    private OnInvoiceSelChildListener mListner;
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private TextView txEmptyText1, txEmptyText2, allFab;
    private FastScrollRecyclerView mRecyclerView;
    private LinearLayout emptyContentLay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button doneBtn;
    // Current selection, restored from arguments or saved state; every selection change reaches
    // the adapter through setData.
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();

    // All children returned for this program, sorted by first name; a grid position is an index
    // into this list.
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private InvoicseSelChildAdapter profileSelChildAdapter;
    // Stays 0 until the first request is sent, so a later onViewCreated on the same instance
    // rebinds the list it already has instead of fetching again.
    private int loadCount = 0;
    // Tracks the "all" toggle; it is set back to false when a single child is deselected.
    private boolean isAllSelected = false;

    public InvoicesSelChildInnerFrag() {
    }

    // selChildList may be null; onViewCreated checks for that before copying it.
    public static InvoicesSelChildInnerFrag newInstance(String prgName, ArrayList<SummaryChiledModel> selChildList) {
        InvoicesSelChildInnerFrag fragment = new InvoicesSelChildInnerFrag();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", prgName);
        args.putParcelableArrayList("SEL_CHILD_LIST", selChildList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance, so the arguments are never null.
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            pgrNameNoSpace = URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp = new Shared();
        // School and user come from shared preferences; the school id and the token are both
        // needed by calGetStudentsApi.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_sel_child_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is rebuilt on each view creation. Arguments are copied in only on a fresh
        // start, so after a state restore the saved selection is used instead.
        selChildsList.clear();
        if (savedInstanceState == null) {
            if (getArguments().getParcelableArrayList("SEL_CHILD_LIST") != null) {
                selChildsList.addAll((List) getArguments().getParcelableArrayList("SEL_CHILD_LIST"));
            }
        } else if (savedInstanceState.getParcelableArrayList("SEL_CHILD_LIST") != null) {
            selChildsList.addAll((List) savedInstanceState.getParcelableArrayList("SEL_CHILD_LIST"));
        }

        initView(view);

        // Only the first view creation sends a request; later ones rebind the cached list and
        // restore the matching empty or grid state.
        if (loadCount == 0) {
            calGetStudentsApi();
            loadCount += 1;
        } else {
            if (totalChildsList.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                allFab.setVisibility(View.VISIBLE);

            } else {
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
                allFab.setVisibility(View.GONE);
            }
            profileSelChildAdapter.setData(totalChildsList, selChildsList);
        }

        // Restores the look of the "all" button from the flag, since the new view starts with the
        // default look.
        if (isAllSelected) {
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
        }

        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAllSelected) {
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
                    // Clearing before addAll keeps the selection free of duplicates when
                    // everything is selected.
                    selChildsList.clear();
                    selChildsList.addAll(totalChildsList);
                } else {
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                    selChildsList.clear();
                }
                // The flag is flipped only after the list has been updated, so the branch above
                // still reads the old state.
                isAllSelected = !isAllSelected;
                profileSelChildAdapter.setData(totalChildsList, selChildsList);
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Taps that do not map to an adapter position are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    ImageView checkImage = view.findViewById(R.id.check);
                    // contains also removes the matching child, so tapping a selected child
                    // deselects it, and the "all" flag is cleared.
                    if (contains(selChildsList, totalChildsList.get(position).getId())) {
                        isAllSelected = false;
                        checkImage.setVisibility(View.GONE);
                    } else {
                        selChildsList.add(totalChildsList.get(position));
                        checkImage.setVisibility(View.VISIBLE);
                    }
                    // Rebinding redraws every cell, which sets each cell's check mark from the
                    // selection.
                    profileSelChildAdapter.setData(totalChildsList, selChildsList);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the live selection list and the unencoded program title; mListner was set
                // in onAttach.
                mListner.onInvoiceSelChilds(selChildsList, prgTitle);
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onViewCreated reads, so the selection survives recreation.
        outState.putParcelableArrayList("SEL_CHILD_LIST", selChildsList);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the request; the spinner is stopped in notifySuccess, notifyError
        // or the offline branch.
        calGetStudentsApi();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "childList" request is handled; a false status leaves the list as it was.
        if (requestType.equals("childList")) {

            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            JSONObject object = (JSONObject) response;
            try {
                if (object.getBoolean("status")) {


                    JSONArray array = object.getJSONArray("details");

                    ArrayList<SummaryChiledModel> arlist;
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SummaryChiledModel>>() {
                    }.getType();
                    // Gson maps each element of "details" to a SummaryChiledModel.
                    arlist = gson.fromJson(array.toString(), type);


                    // Case-insensitive first-name order, so "amy" comes before "Ben".
                    Collections.sort(arlist, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                            return lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                        }
                    });

                    // Cleared first so a refresh replaces the list instead of appending to it; the
                    // selection is kept.
                    totalChildsList.clear();

                    if (arlist.size() > 0) {
                        totalChildsList.addAll(arlist);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        allFab.setVisibility(View.VISIBLE);

                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                        allFab.setVisibility(View.GONE);
                    }
                    profileSelChildAdapter.setData(totalChildsList, selChildsList);
                    // Closes the shared wait dialog if it is showing.
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {

        // The spinner and dialog are cleared for any request type before the error is examined.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();
        if (requestType.equals("childList")) {
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    // The error body is decoded as UTF-8 text so that it can be parsed as JSON
                    // below.
                    String responseString = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int statusCode = error.networkResponse.statusCode;
                    // Status 498 makes the host log out; any other server error is expected to
                    // carry a JSON "message" that is toasted while the empty layout shows.
                    if (statusCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }

                    } else {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String message = jsonObject.getString("message");
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    // Binds the views, sets up pull-to-refresh, and attaches the adapter to the grid with both
    // shared lists and the program title.
    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        txEmptyText1 = view.findViewById(R.id.text_1);
        txEmptyText2 = view.findViewById(R.id.text_2);
        allFab = view.findViewById(R.id.all_fab);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        mRecyclerView = view.findViewById(R.id.grid);

        // Three columns, with 20 as the EqualSpacingItemDecoration value.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));
        profileSelChildAdapter = new InvoicseSelChildAdapter(getActivity(), totalChildsList, selChildsList, prgTitle);
        mRecyclerView.setAdapter(profileSelChildAdapter);

        txEmptyText1.setText("No Children added");
        // The two-argument Html.fromHtml exists only from API 24; older devices use the
        // one-argument form for the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("Add children in" + "<font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'" + "</font>" + " button in the bottom right corner.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("Add children in" + "<font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'" + "</font>" + " button in the bottom right corner."));
        }

        doneBtn = view.findViewById(R.id.done_btn);
    }

    /*-------- Below code for api call to get students by program name-------*/

    private void calGetStudentsApi() {

        // Does nothing while detached, since the activity is needed for the network check and the
        // snackbar.
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String Schoolid = currentSchool.getSchoolid();
                // School id plus the encoded program name form the path; the "childList" tag
                // routes the reply to notifySuccess or notifyError.
                String apiPath = "https://api.schoolapp.example/Prod/api/Students_By_Programname/" + Schoolid + "/" + pgrNameNoSpace;
                VolleyService mVolService = new VolleyService(this);
                mVolService.tokenBase(Request.Method.GET, apiPath, null, "childList", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }

        }

    }

    // Finds a child by id and, if found, removes it from the field list (the parameter shadows it
    // but is the same list here); returns whether a match was removed.
    boolean contains(ArrayList<SummaryChiledModel> selChildsList, String id) {

        for (SummaryChiledModel item : selChildsList) {
            if (item.getId().equals(id)) {
                // Returning right after the removal ends the for-each loop before the modified
                // list is iterated again, which avoids a ConcurrentModificationException.
                this.selChildsList.remove(item);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the callback, since
        // the done button depends on it.
        if (context instanceof OnInvoiceSelChildListener) {
            mListner = (OnInvoiceSelChildListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    // Callback that receives the selected children together with the program title they were
    // chosen under.
    public interface OnInvoiceSelChildListener {
        void onInvoiceSelChilds(ArrayList<SummaryChiledModel> selChilds, String prgName);

    }
}
