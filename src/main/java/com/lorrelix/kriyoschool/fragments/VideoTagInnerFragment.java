/*
 * Shows the children enrolled in one program as a horizontal list fetched from the server, and
 * lets the user tick which of them to tag in a video. Selections live in the parent fragment's
 * stdMap, keyed by the program title, so sibling tabs share one map. onCreate reads the arguments,
 * onCreateView starts the request, onViewCreated builds the adapter over the shared list and map,
 * and notifySuccess later fills the list. Each tap edits the map, redraws the adapter and
 * refreshes both the parent's send-button total and this tab's badge.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
 * Implements IResult so VolleyService can report back through notifySuccess or notifyError,
 * passing the request tag it was given.
 */
public class VideoTagInnerFragment extends Fragment implements IResult {
    Userdata userdata;
    Shared sp;
    Userdata.Details currentSchool;
    FastScrollRecyclerView childsView;
    TextView noneText;
    /**
     * The adapter holds this same list instance, so notifySuccess refills it in place instead of
     * replacing it. Adapter row 0 is the select-all row, so the child at adapter position p is at
     * index p-1 here.
     */
    ArrayList<SummaryChiledModel> photoTagChilsList = new ArrayList<>();
    private PhotoTagChildsAdapter photoTagChildsAdapter;

    private static final String ARG_GRID = "GRID";
    private static final String ARG_TYPE = "VIEW";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    private int titlePosition;
    String title;
    /**
     * Select-all toggle state, 0 or 1; it is passed to the adapter on every redraw.
     */
    int count=0;
    /**
     * The section number becomes the tab index used for the badge, and the program name becomes
     * both the map key and the request path segment.
     */
    public static VideoTagInnerFragment newInstance(int sectionNumber,String programname) {
        VideoTagInnerFragment fragment = new VideoTagInnerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE,programname);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoTagInnerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(ARG_SECTION_TITLE, null);
        titlePosition=getArguments().getInt(ARG_SECTION_NUMBER);

    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_tag_send, container, false);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        childsView = (FastScrollRecyclerView) view.findViewById(R.id.childs_view);
        noneText = (TextView) view.findViewById(R.id.none);
        // URLEncoder writes spaces as '+', which are replaced with %20 because the value is a path
        // segment, e.g. "Grade 1" becomes "Grade+1" and then "Grade%201".
        String urlEncoded = URLEncoder.encode(title).replaceAll("\\+", "%20");
        // Tagged "3331" so notifySuccess can recognise the reply; the response arrives
        // asynchronously, after the view has been returned.
        new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school.example/Prod/api/Students_By_Programname/"+currentSchool.getSchoolid()+"/"+urlEncoded, null,"3331",userdata.getToken());
        return view;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // The adapter gets the parent's map so it can show checks for children chosen earlier; the
        // parent must be a VideoTagMainFragent or the cast throws.
        photoTagChildsAdapter = new PhotoTagChildsAdapter(getActivity(),photoTagChilsList, ((VideoTagMainFragent) getParentFragment()).stdMap, title,count);
        childsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
         childsView.setAdapter(photoTagChildsAdapter);
        // Refreshing at creation makes the button and badge reflect selections already made in
        // other tabs.
        updateSendBtnText();
        updateTitleCount();
        childsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),childsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // Row 0 is the select-all header; any other tap maps to
                    // photoTagChilsList.get(position-1), e.g. a tap at position 3 reads index 2.
                    if (position != 0) {
                        ImageView img = view.findViewById(R.id.check);
                        // The check icon's visibility is read as the row's current selected state.
                        if (img.getVisibility() == View.VISIBLE) {
                            img.setVisibility(View.GONE);
                            // When the last id for this title is removed, the key itself is
                            // dropped, so a missing key always means "none selected" for
                            // updateTitleCount.
                            if(!((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty() && ((VideoTagMainFragent) getParentFragment()).stdMap.containsKey(title)){
                                ((VideoTagMainFragent) getParentFragment()).stdMap.get(title).remove(photoTagChilsList.get(position-1).getId());
                                if (((VideoTagMainFragent) getParentFragment()).stdMap.get(title).size()==0){
                                    ((VideoTagMainFragent) getParentFragment()).stdMap.remove(title);
                                }
                            }
                        } else {
                            img.setVisibility(View.VISIBLE);
                            // An empty map or a missing key gets a fresh list for this title; an
                            // existing key has the id appended to its list.
                            if (((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty()){
                                ArrayList<String> list = new ArrayList<>();
                                list.add(photoTagChilsList.get(position-1).getId());
                                ((VideoTagMainFragent) getParentFragment()).stdMap.put(title,list);
                            } else if (((VideoTagMainFragent) getParentFragment()).stdMap.containsKey(title)) {
                                ((VideoTagMainFragent) getParentFragment()).stdMap.get(title).add(photoTagChilsList.get(position-1).getId());
                            }
                            else {
                                ArrayList<String> list = new ArrayList<>();
                                list.add(photoTagChilsList.get(position-1).getId());
                                ((VideoTagMainFragent) getParentFragment()).stdMap.put(title,list);
                            }
                        }
                        // Redraws every row from the map so the check icons match the stored
                        // selection.
                        photoTagChildsAdapter.setDataForAct(photoTagChilsList,  ((VideoTagMainFragent) getParentFragment()).stdMap, title,count);
                    }
                    else {
                        // Position 0 toggles selecting all children of this program
                        if(count==0){
                            if (((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty()){
                                ArrayList<String> list1 = new ArrayList<>();
                                for (SummaryChiledModel stds : photoTagChilsList) {
                                    list1.add(stds.getId());
                                }
                                if(list1.size()>0) {
                                    ((VideoTagMainFragent) getParentFragment()).stdMap.put(title, list1);
                                }
                            } else if (((VideoTagMainFragent) getParentFragment()).stdMap.containsKey(title)) {
                                ((VideoTagMainFragent) getParentFragment()).stdMap.get(title).clear();
                                for (SummaryChiledModel stds : photoTagChilsList)
                                    ((VideoTagMainFragent) getParentFragment()).stdMap.get(title).add(stds.getId());
                            } else {
                                ArrayList<String> ss = new ArrayList<>();
                                for (SummaryChiledModel stds : photoTagChilsList) {
                                    ss.add(stds.getId());
                                    if(ss.size()>0) {
                                        ((VideoTagMainFragent) getParentFragment()).stdMap.put(title, ss);
                                    }
                                }
                            }
                            count=1;
                            photoTagChildsAdapter.setDataForAct(photoTagChilsList,  ((VideoTagMainFragent) getParentFragment()).stdMap, title,count);
                        }
                        else {
                            // Clearing all removes only this title's key, leaving other programs'
                            // selections in place.
                            if (!((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty() && ((VideoTagMainFragent) getParentFragment()).stdMap.containsKey(title)){
                                ((VideoTagMainFragent) getParentFragment()).stdMap.remove(title);
                            }
                            count=0;
                            photoTagChildsAdapter.setDataForAct(photoTagChilsList,  ((VideoTagMainFragent) getParentFragment()).stdMap, title,count);
                        }

                    }
                    // After any tap, recompute the total across all programs and this tab's badge.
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
     * Parses the "details" array with Gson, sorts it, and swaps it into the shared list; replies
     * with other tags are ignored.
     */
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("3331"))
        {
            JSONObject jsonObject = (JSONObject) response;
            Gson gson = new Gson();
            Type foo = new TypeToken<List<SummaryChiledModel>>() {
            }.getType();
            try {
                // When status is false the message is read but not shown, and the list keeps its
                // previous contents.
                if (jsonObject.getBoolean("status")==true){
                    ArrayList<SummaryChiledModel> photoTagChildModels = gson.fromJson(jsonObject.getJSONArray("details").toString(), foo);
                    // Case-insensitive sort by first name, e.g. "amy" comes before "Ben"; the
                    // adapter positions follow this order.
                    Collections.sort(photoTagChildModels, new Comparator<SummaryChiledModel>()
                    {
                        public int compare(SummaryChiledModel v1, SummaryChiledModel v2)
                        {
                            return v1.getFirstname().compareToIgnoreCase(v2.getFirstname());
                        }
                    });
                    // An empty details array hides the list and shows the "none" text instead.
                    if(photoTagChildModels.size()>0) {
                        photoTagChilsList.clear();
                        photoTagChilsList.addAll(photoTagChildModels);
                        photoTagChildsAdapter.notifyDataSetChanged();
                        childsView.setVisibility(View.VISIBLE);
                        noneText.setVisibility(View.GONE);
                    }
                    else {
                        childsView.setVisibility(View.GONE);
                        noneText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    jsonObject.getString("message");
                }
            } catch (JSONException e) {
                // A missing key or wrong JSON type is only logged; the screen stays as it was.
                e.printStackTrace();
            }
        }
    }
    @Override
    public void notifyError(String requestType, VolleyError error) {

        // Dismisses any progress dialog first, whichever branch follows.
        MyProgressDialog.dismiss();
        // The getActivity null checks cover replies that arrive after the fragment is detached.
        if (error instanceof NetworkError) {
           if (getActivity()!=null)
            ((MainActivity) getActivity()).showSnack();
        }
         else if (error instanceof ServerError) {
            try {
                // The error body is decoded as UTF-8 and must be JSON with a "message" key;
                // otherwise the exception is swallowed and nothing changes. Status 498 asks the
                // activity to log out, and any other status shows the "none" text.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                String message=data.getString("message");
                if(statusCode==498){
                   if (getActivity()!=null)
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
                else {
                    childsView.setVisibility(View.GONE);
                    noneText.setVisibility(View.VISIBLE);
                }

            } catch (JSONException | UnsupportedEncodingException error1) {
            }
        }
    }
    /**
     * True if any child is selected in any program, a video has been chosen (videori non-null), or
     * the comment is non-blank; a comment of only spaces counts as empty after trim.
     */
    public boolean checkData(){
            if(((VideoTagMainFragent) getParentFragment()).stdMap.size()>0 || ((VideoTagMainFragent) getParentFragment()).videori!=null || ((VideoTagMainFragent) getParentFragment()).eComment.getText().toString().trim().length()!=0){
                return true;}
            else
                return false;

    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view analytics event on every resume while attached to an activity.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tag Video");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, VideoTagInnerFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here means a dialog cannot outlive the view that started the request.
        MyProgressDialog.dismiss();

    }
    /**
     * Sets this tab's badge: 0 when nothing is selected, "All" when the count equals the list
     * size, otherwise the number. With 5 children, 5 selected shows "All" and 2 selected shows 2.
     * An empty list with nothing selected hits the first branch and shows 0.
     */
    private void updateTitleCount() {
        int students = 0;
        if (!((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty() &&  ((VideoTagMainFragent) getParentFragment()).stdMap.containsKey(title))
            students =  ((VideoTagMainFragent)getParentFragment()).stdMap.get(title).size();
        if (students == 0) {
            ((VideoTagMainFragent) getParentFragment()).viewPagerTab.showMsg(titlePosition,0);
        }else if(students == photoTagChilsList.size()) {
            ((VideoTagMainFragent) getParentFragment()).viewPagerTab.showMsg(titlePosition, "All");
        }
        else {
            ((VideoTagMainFragent) getParentFragment()).viewPagerTab.showMsg(titlePosition,students);
        }
    }
    /**
     * Sums the selections across every program, e.g. {A: 3 ids, B: 2 ids} gives "SEND TO 5
     * CHILDREN"; a zero total shows the prompt text instead.
     */
    private void updateSendBtnText() {
        int totalStds = 0;
        if (!((VideoTagMainFragent) getParentFragment()).stdMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<String>> entry : ((VideoTagMainFragent) getParentFragment()).stdMap.entrySet()) {
                totalStds = totalStds + entry.getValue().size();
            }
        }
        if (totalStds > 0) {
            ((VideoTagMainFragent) getParentFragment()).send.setText("SEND TO "+String.valueOf(totalStds)  +" CHILDREN");
        }else
        {
            ((VideoTagMainFragent) getParentFragment()).send.setText("SELECT CHILDREN TO TAG");
        }
    }
}
