/*
 * Shows the children of one program as a three-column grid and lets the user tick them. The ticks
 * are kept in the parent ProfilesSelChildrenParentFrag's selChildsList, which every tab of that
 * parent shares. The program title comes in through newInstance and is URL-encoded in onCreate;
 * calGetStudentsApi then requests the program's children, and notifySuccess sorts the reply into
 * totalChildsList and hands it to the adapter. Taps on grid cells, the all button and the done
 * button all edit or pass on the parent's list, so this fragment must be a child of that parent.
 * Its host context must implement OnProfileSelChildListener.
 */
package com.lorrelix.kriyoschool.fragments;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ProfileSelChildAdapter;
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

public class ProfilesSelChildFrag extends Fragment implements IResult,SwipeRefreshLayout.OnRefreshListener{
    private LinearLayout emptyContentLay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FastScrollRecyclerView mRecyclerView;

    /**
     * Host callback, set in onAttach and cleared in onDetach; the done button sends the shared
     * selection through it.
     */
    private OnProfileSelChildListener mListner;
    private TextView txEmptyText1,txEmptyText2,allFab;
    private ProfileSelChildAdapter profileSelChildAdapter;
    private Shared sp;
    private Button doneBtn;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    /**
     * Children of this program as last loaded, sorted by first name. The same list object is given
     * to the adapter in initView, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<SummaryChiledModel>();
    private String prgTitle,pgrNameNoSpace;
    /**
     * Zero only until the first view has asked for data; later views of the same instance redraw
     * from totalChildsList without sending a request.
     */
    private int loadCount=0;
    /**
     * Whether the all button is in its filled state; it outlives view rebuilds so onViewCreated
     * can restore the button's look.
     */
    private boolean isAllSelected=false;

    public ProfilesSelChildFrag() {
        // Required empty public constructor
    }


    /**
     * Stores the program title under TAB_TITLE, which onCreate reads back; the title names the
     * tab's program and becomes part of the request path.
     */
    public static ProfilesSelChildFrag newInstance(String title) {
        ProfilesSelChildFrag fragment = new ProfilesSelChildFrag();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            // Encodes the title for use as a path segment. URLEncoder turns spaces into '+', so
            // these are swapped for %20, e.g. "Grade 1" becomes "Grade%201". If encoding throws,
            // pgrNameNoSpace stays null.
            pgrNameNoSpace = URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+","%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp = new Shared();
        // School and login data are read once here; calGetStudentsApi takes the school id and
        // token from them.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_sel_child_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The first view fetches from the server. A rebuilt view reuses the list already loaded
        // and only chooses whether the grid or the empty layout is shown.
        if(loadCount==0) {
            calGetStudentsApi();
            loadCount++;
        }else{
            if(totalChildsList.size()>0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                allFab.setVisibility(View.VISIBLE);
            }else{
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
                allFab.setVisibility(View.GONE);
            }
            profileSelChildAdapter.setData(totalChildsList);
        }


        // Restores the all button's filled or outline look from isAllSelected, since a new view
        // starts with the layout's default.
        if(isAllSelected) {
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
        }else{
            allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
            allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
        }

        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting all clears the parent's shared list before adding this tab's children,
                // so children ticked in other tabs are dropped from it. Deselecting clears the
                // whole list as well.
                if(!isAllSelected) {
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background_filled));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.white));
                    ((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList.clear();
                    ((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList.addAll(totalChildsList);

                }else{
                    allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                    allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                    ((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList.clear();
                }
                // The flag flips only after the branch has used its old value;
                // notifyDataSetChanged makes the adapter redraw the ticks against the changed
                // list.
                isAllSelected=!isAllSelected;
                profileSelChildAdapter.notifyDataSetChanged();
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // contains both tests and, on a match by id, removes that child from the shared
                // list. A tap on a ticked child therefore unticks it and takes the all button out
                // of its filled state; a tap on an unticked child adds it.
                if(position!=RecyclerView.NO_POSITION) {
                    ImageView check = (ImageView) view.findViewById(R.id.check);
                    if (contains(((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList,totalChildsList.get(position).getId())){
                        isAllSelected=false;
                        check.setVisibility(View.GONE);
                        allFab.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_all_background));
                        allFab.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));

                    }else{
                        ((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList.add(totalChildsList.get(position));
                        check.setVisibility(View.VISIBLE);
                    }

                    profileSelChildAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the parent's live list object to the host.
                mListner.onProfileSelChilds(((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList);

            }
        });

    }


    @Override
    public void onRefresh() {
        calGetStudentsApi();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only replies tagged childList are handled. The spinner stops on every such reply, but a
        // false status leaves the list and the view as they were.
        if (requestType.equals("childList")) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = (JSONObject) response;

            try {
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<SummaryChiledModel>>() {}.getType();
                    // Gson fills the list from the details array. The sort below ignores case on
                    // first name, so "amy" comes before "Ben".
                    ArrayList<SummaryChiledModel> mList  =gson.fromJson(jsonArray.toString(), listType);

                    Collections.sort(mList, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel lhs, SummaryChiledModel rhs) {
                            return  lhs.getFirstname().compareToIgnoreCase(rhs.getFirstname());
                        }
                    });
                    // Cleared and refilled in place because the adapter holds this same list.
                    totalChildsList.clear();
                    if (mList.size() > 0) {

                        totalChildsList.addAll(mList);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                        allFab.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                        allFab.setVisibility(View.GONE);
                    }
                    profileSelChildAdapter.setData(totalChildsList);
                    // Closes the shared progress dialog, which this fragment never opens itself;
                    // the parent's getSchoolPrgs opens it.
                    MyProgressDialog.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        MyProgressDialog.dismiss();
        // The spinner and dialog stop for any request type, but only childList errors get a
        // message. A NetworkError shows the host's snack bar; a ServerError with status 498 asks
        // the host to log out; other server errors show the empty layout and a toast of the body's
        // message.
        if (requestType.equals("childList")) {
            if (error instanceof NetworkError) {
                if (getActivity()!=null) {
                    ((MainActivity) getActivity()).showSnack();
                }

            } else if (error instanceof ServerError) {
                try {
                    String res = new String(error.networkResponse.data,
                            StandardCharsets.UTF_8);
                    int statusCode = error.networkResponse.statusCode;
                    if(statusCode==498){
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    }else{
                        // A body that is not JSON or that lacks message throws JSONException,
                        // which is caught, so nothing further is shown.
                        JSONObject obj = new JSONObject(res);
                        String msg = obj.getString("message");
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        if (msg != null) {
                            AppController.getInstance().setToast(msg);
                        }
                    }
                } catch (JSONException je) {
                }
            }
        }
    }

    private void initView(View v) {
        emptyContentLay = (LinearLayout) v.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        txEmptyText1=(TextView) v.findViewById(R.id.text_1);
        txEmptyText2=(TextView) v.findViewById(R.id.text_2);
        allFab = (TextView) v.findViewById(R.id.all_fab);

        mSwipeRefreshLayout =(SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        mRecyclerView = (FastScrollRecyclerView)v.findViewById(R.id.grid);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spacing = 20;
        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(spacing));
        // The adapter gets totalChildsList itself and the parent fragment that owns the shared
        // selection.
        profileSelChildAdapter = new ProfileSelChildAdapter(getActivity(),totalChildsList,(ProfilesSelChildrenParentFrag)getParentFragment());
        mRecyclerView.setAdapter(profileSelChildAdapter);
        txEmptyText1.setText("No Children added");
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older versions use the one-argument
        // form, and both render the font tag's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("Add children in" +
                    "<font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner.",Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("Add children in" +
                    "<font color='#ff4181'>See all features >> Profiles >> Children Profiles >> '+'</font> button in the bottom right corner."));
        }

        doneBtn=(Button) v.findViewById(R.id.done_btn);

    }

    /**
     * Sends a GET (Volley method 0) to Students_By_Programname with the school id and the encoded
     * title, tagged childList so that notifySuccess and notifyError pick it out. Without a
     * connection it stops the spinner and shows the host's snack bar instead. Nothing happens
     * while the fragment is not attached.
     */
    private void calGetStudentsApi() {
        if (getActivity()!=null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);

                mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/Students_By_Programname/"
                                +currentSchool.getSchoolid()+"/"+pgrNameNoSpace,
                        null, "childList", userdata.getToken());

            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnProfileSelChildListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnProfileSelChildListener) {
            mListner = (OnProfileSelChildListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListner = null;
    }

    public interface OnProfileSelChildListener {
        void onProfileSelChilds(ArrayList<SummaryChiledModel> selchildList);
    }
    /**
     * Despite its name this also removes. On the first item whose id equals name, it removes that
     * item from the parent's list and returns true. Callers pass that same list, and returning
     * straight after the remove keeps the for-each from advancing and throwing
     * ConcurrentModificationException. When no id matches, it returns false and changes nothing.
     */
    boolean contains(ArrayList<SummaryChiledModel> list, String name) {
        for (SummaryChiledModel item : list) {
            if (item.getId().equals(name)) {
                ((ProfilesSelChildrenParentFrag)getParentFragment()).selChildsList.remove(item);
                return true;
            }
        }
        return false;
    }
}
