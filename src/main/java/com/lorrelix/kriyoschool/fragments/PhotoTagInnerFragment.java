/*
 * Shows the children of one program as a horizontal list and lets the user tick which of them to
 * tag in a photo. The ticked ids are kept in the parent PhotoTagFragment's stdMap, in a list keyed
 * by this fragment's title, so several of these fragments, one per tab, add to the same map.
 * onCreate reads the title and tab index set by newInstance, and onCreateView sends a GET request
 * carrying the school id and the encoded title. notifySuccess fills the shared list, sorted by
 * first name. onViewCreated wires the adapter and a tap handler; each tap edits stdMap and then
 * refreshes the parent's send button and this tab's badge. The code casts the host to MainActivity
 * and the parent to PhotoTagFragment throughout.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.PhotoTagChildsAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the results of its own network request through the IResult callbacks, notifySuccess and
 * notifyError.
 */
public class PhotoTagInnerFragment extends Fragment implements IResult {
    Userdata userdata;
    Userdata.Details currentSchool;
    Shared sp;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    private static final String ARG_GRID = "GRID";
    private FastScrollRecyclerView childsView;
    private PhotoTagChildsAdapter photoTagChildsAdapter;
    TextView noneText;
    String title;
    private int titlePosition;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, and the adapter sees the new rows after notifyDataSetChanged.
     */
    ArrayList<SummaryChiledModel> photoTagChilsList = new ArrayList<>();
    /**
     * Acts as a select-all flag for the header row: 0 means the next header tap selects every
     * child, and 1 means it clears them.
     */
    int count = 0;

    /**
     * p becomes the tab index that updateTitleCount passes to the parent's tab strip. s becomes
     * the program title, used both as the stdMap key and as the last segment of the request path.
     */
    public static PhotoTagInnerFragment newInstance(int p, String s) {
        PhotoTagInnerFragment fragment = new PhotoTagInnerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, p);
        args.putString(ARG_SECTION_TITLE, s);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments returns null and these reads throw.
        title = getArguments().getString(ARG_SECTION_TITLE);
        titlePosition = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.photo_tag_inner_frag_lay, container, false);
        sp = new Shared();

        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        childsView = (FastScrollRecyclerView) view.findViewById(R.id.childs_view);
        noneText = (TextView) view.findViewById(R.id.none);


        String encodeteTitle = title;
        // URLEncoder form-encodes a space as '+', which is swapped for %20 so the title is valid
        // as a path segment, e.g. "Play Group" becomes "Play%20Group". The one-argument encode
        // uses the platform default charset.
        encodeteTitle = URLEncoder.encode(encodeteTitle).replaceAll("\\+", "%20");
        // The request goes out only when a connection is available; otherwise a snackbar is shown
        // and the list stays empty. The reply comes back later in notifySuccess under the tag
        // "3331".
        if (((MainActivity) getActivity()).haveNetworkConnection())
            new VolleyService(PhotoTagInnerFragment.this).tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid()+"/"+encodeteTitle, null, "3331", userdata.getToken());
        else
            ((MainActivity) getActivity()).showSnack();


        return view;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // The adapter gets the parent's live stdMap and the still-empty list, with count at 0, so
        // rows are drawn from the same selection state that the tap handler edits.
        photoTagChildsAdapter = new PhotoTagChildsAdapter(getActivity(), photoTagChilsList, ((PhotoTagFragment) getParentFragment()).stdMap, title, count);
        childsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        childsView.setAdapter(photoTagChildsAdapter);

        // Running both updates here makes the button and badge show selections already in stdMap,
        // e.g. ones made on another tab or before the view was recreated.
        updateSendBtnText();
        updateTitleCount();


        childsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), childsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // position 0 is the "select all" item; children start at 1
                    if (position == 0) {
                        // Select all: the list under this title ends up holding every child id,
                        // whether the key was absent or already held a partial selection. Example:
                        // children a, b, c with {title:[a]} becomes {title:[a, b, c]}.
                        if (count == 0) {
                            if (((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
                                ArrayList<String> stateList = new ArrayList<>();
                                for (SummaryChiledModel stateModel : photoTagChilsList) {
                                    stateList.add(stateModel.getId());
                                }

                                // An empty child list adds no key, which keeps the rule that a
                                // title in stdMap always maps to at least one id.
                                if (stateList.size() > 0)
                                    ((PhotoTagFragment) getParentFragment()).stdMap.put(title, stateList);
                            } else {
                                if (((PhotoTagFragment) getParentFragment()).stdMap.containsKey(title)) {
                                    ((PhotoTagFragment) getParentFragment()).stdMap.get(title).clear();
                                    for (SummaryChiledModel stateModel : photoTagChilsList) {
                                        ((PhotoTagFragment) getParentFragment()).stdMap.get(title).add(stateModel.getId());
                                    }
                                } else {
                                    ArrayList<String> stateList = new ArrayList<>();
                                    for (SummaryChiledModel stateModel : photoTagChilsList) {
                                        stateList.add(stateModel.getId());
                                    }
                                    if (stateList.size() > 0)
                                        ((PhotoTagFragment) getParentFragment()).stdMap.put(title, stateList);
                                }

                            }

                            // Flips the flag so the next header tap takes the clear-all branch
                            // below.
                            count = 1;
                            photoTagChildsAdapter.notifyDataSetChanged();
                            photoTagChildsAdapter.setDataForAct(photoTagChilsList, ((PhotoTagFragment) getParentFragment()).stdMap, title, count);

                        } else {
                            // Clear all removes the whole entry for this title, including children
                            // that were ticked one by one.
                            if (!((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
                                if (((PhotoTagFragment) getParentFragment()).stdMap.containsKey(title)) {
                                    ((PhotoTagFragment) getParentFragment()).stdMap.remove(title);
                                }
                            }
                            count = 0;
                            photoTagChildsAdapter.setDataForAct(photoTagChilsList, ((PhotoTagFragment) getParentFragment()).stdMap, title, count);
                        }

                    } else {
                        // For a child row, the visibility of its check icon decides whether the
                        // tap selects or deselects. position - 1 turns the adapter position into a
                        // list index because row 0 is the header, e.g. position 3 maps to
                        // photoTagChilsList.get(2).
                        ImageView imgView = (ImageView) view.findViewById(R.id.check);
                        if (imgView.getVisibility() == View.VISIBLE) {
                            imgView.setVisibility(View.GONE);
                            if (!((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
                                if (((PhotoTagFragment) getParentFragment()).stdMap.containsKey(title)) {
                                    ((PhotoTagFragment) getParentFragment()).stdMap.get(title).remove(photoTagChilsList.get(position - 1).getId());
                                    // Removing the last id also drops the key, so an empty list
                                    // never stays in the map.
                                    if (((PhotoTagFragment) getParentFragment()).stdMap.get(title).size() == 0)
                                        ((PhotoTagFragment) getParentFragment()).stdMap.remove(title);
                                }
                            }
                        } else {
                            imgView.setVisibility(View.VISIBLE);
                            if (((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
                                ArrayList<String> stateList = new ArrayList<>();
                                stateList.add(photoTagChilsList.get(position - 1).getId());
                                ((PhotoTagFragment) getParentFragment()).stdMap.put(title, stateList);
                            } else {
                                if (((PhotoTagFragment) getParentFragment()).stdMap.containsKey(title)) {
                                    ((PhotoTagFragment) getParentFragment()).stdMap.get(title).add(photoTagChilsList.get(position - 1).getId());
                                } else {
                                    ArrayList<String> stateList = new ArrayList<>();
                                    stateList.add(photoTagChilsList.get(position - 1).getId());
                                    ((PhotoTagFragment) getParentFragment()).stdMap.put(title, stateList);
                                }

                            }
                        }
                        photoTagChildsAdapter.setDataForAct(photoTagChilsList, ((PhotoTagFragment) getParentFragment()).stdMap, title, count);

                    }

                    // Each tap, on the header or on a child, refreshes both parent labels, because
                    // the totals may have changed.
                    updateSendBtnText();
                    updateTitleCount();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Sets this tab's badge from the size of its entry in stdMap: 0 when there is none, "All" when
     * it matches the list size, and the number otherwise. With 5 children, 5 ids show "All" and 2
     * ids show 2.
     */
    private void updateTitleCount() {
        int selectedCount = 0;
        if (!((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
            if (((PhotoTagFragment) getParentFragment()).stdMap.containsKey(title)) {
                selectedCount = ((PhotoTagFragment) getParentFragment()).stdMap.get(title).size();
            }
        }
        if (selectedCount == 0) {
            ((PhotoTagFragment) getParentFragment()).viewPagerTab.showMsg(titlePosition, 0);
        } else if (selectedCount == photoTagChilsList.size()) {
            ((PhotoTagFragment) getParentFragment()).viewPagerTab.showMsg(titlePosition, "All");
        } else {
            ((PhotoTagFragment) getParentFragment()).viewPagerTab.showMsg(titlePosition, selectedCount);
        }

    }

    /**
     * Adds up the ids across every title in stdMap, so the button counts the children picked on
     * all tabs. Example: {A:[x, y], B:[z]} gives "SEND TO 3 CHILDREN".
     */
    private void updateSendBtnText() {
        int stdSize = 0;
        if (!((PhotoTagFragment) getParentFragment()).stdMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> entry : ((PhotoTagFragment) getParentFragment()).stdMap.entrySet()) {
                stdSize = stdSize + entry.getValue().size();
            }
        }
        if (stdSize > 0) {
            ((PhotoTagFragment) getParentFragment()).send.setText("SEND TO " + String.valueOf(stdSize) + " CHILDREN");

        } else {
            ((PhotoTagFragment) getParentFragment()).send.setText("SELECT CHILDREN TO TAG");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "3331" reply fills the list. The "24" branch instead shows a toast and goes
        // back.
        if (requestType.equals("3331")) {
            JSONObject object = (JSONObject) response;
            Gson gson = new Gson();
            Type listType = new TypeToken<List<SummaryChiledModel>>() {
            }.getType();
            try {
                if (object.getBoolean("status")) {
                    ArrayList<SummaryChiledModel> chiList = gson.fromJson(object.getJSONArray("details").toString(), listType);
                    // Names are sorted by first name, ignoring case, before they are shown, so row
                    // positions follow this order.
                    Collections.sort(chiList, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel s1, SummaryChiledModel s2) {
                            return (s1.getFirstname().compareToIgnoreCase(s2.getFirstname()));
                        }
                    });
                    // The shared list is replaced only by a non-empty result; an empty one hides
                    // the list and shows the none text instead.
                    if (chiList.size() > 0) {
                        photoTagChilsList.clear();
                        photoTagChilsList.addAll(chiList);
                        photoTagChildsAdapter.notifyDataSetChanged();
                        childsView.setVisibility(View.VISIBLE);
                        noneText.setVisibility(View.GONE);

                    } else {

                        childsView.setVisibility(View.GONE);
                        noneText.setVisibility(View.VISIBLE);
                    }
                } else {
                    object.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("24")) {
            AppController.getInstance().setToast("Photo activity is added successfully");
            // The reply can arrive after the fragment has left its activity, so navigation happens
            // only while one is attached.
            if ((MainActivity) getActivity() != null)
                ((MainActivity) getActivity()).onBackPressed();
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is dismissed for every error type. Errors other than NetworkError
        // and ServerError get no further handling.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();

        } else if (error instanceof ServerError) {
            try {
                // The server error body is read as UTF-8 JSON. If parsing fails, the exception is
                // swallowed and the status is still handled below.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject data = new JSONObject(responseBody);

                data.optString("message");
            } catch (JSONException ignored) {
            } catch (UnsupportedEncodingException e1) {
            }
            // The server response drives the outcome: status 498 calls the activity's calAPILogout
            // with this fragment as the callback, and any other status hides the list and shows
            // the none text.
            int code = error.networkResponse.statusCode;
            if (code == 498) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).calAPILogout(PhotoTagInnerFragment.this);
            } else {
                childsView.setVisibility(View.GONE);
                noneText.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Reports whether the user has entered anything on the parent screen: tagged children, chosen
     * images, or a comment that is not blank after trimming.
     */
    public boolean checkData() {
        if (((PhotoTagFragment) getParentFragment()).stdMap.size() > 0 || ((PhotoTagFragment) getParentFragment()).selImagesList.size() > 0 || ((PhotoTagFragment) getParentFragment()).eComment.getText().toString().trim().length() != 0) {

            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view event is logged on every resume, but only while the fragment is attached
        // to an activity.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Photos tag for child");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PhotoTagInnerFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog here keeps a pending request's dialog from staying on screen after
        // this view is gone.
        MyProgressDialog.dismiss();

    }
}
