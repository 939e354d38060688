/*
 * Lists help videos fetched as JSON through VolleyService, lets the user filter them by title, and
 * opens Freshchat FAQs from a floating button. The fragment is its own IResult callback:
 * notifySuccess refills the shared list, and notifyError ends the loading state and handles
 * failures. The same request is sent on first view when the list is empty and on each swipe
 * refresh. The list and the saved query are fields, so a view rebuilt on the same instance reuses
 * loaded data instead of fetching again. searchContent and both search listeners swap the adapter
 * between the full list and a filtered copy, and setVisibleLayout toggles the grid, the empty
 * message and the search box.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.VideoAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HelpVideoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CustomFontTextView;
import com.lorrelix.kriyoschool.views.SearchEditText;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpVideoFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = HelpVideoFragment.class.getSimpleName() ;
    RecyclerView recycler_view;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager lLayout;
    int i=0;
    /**
     * Holds every video from the last successful response; it is created once in onCreate, then
     * cleared and refilled in notifySuccess.
     */
    ArrayList<HelpVideoModel> list;
    private SearchEditText search;
    VideoAdapter adapter;
    Button done;
    Userdata.Details currentSchool;
    private CustomFontTextView emptyText;
    /**
     * Last query passed to searchContent, or null when no search is active; onViewCreated uses it
     * to reapply the filter when the view is rebuilt.
     */
    String searchedtext=null;
    /**
     * The same text is shown for both empty cases in setVisibleLayout.
     */
    String msg2="No entries for this search.";
    /**
     * Kept in a field so onResume can reattach it after onPause detaches it from the search box.
     */
    SearchEditText.OnSearchClickListener listener;

    Userdata userdata;
    FloatingActionButton fab;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list=new ArrayList<>();
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_help_video, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.center_title);

        ((MainActivity) getActivity()). iconsLayout.setVisibility(View.GONE);
        tvTitle.setText("Help Videos");

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        // User data and the current school are read here; setChat reads the school again on each
        // tap.
        Shared shared=new Shared();
        userdata=shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());


        // This fragment is the refresh listener, so a swipe calls onRefresh.
        mSwipeRefreshLayout=view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        lLayout = new GridLayoutManager(getActivity(), 1);
        recycler_view =view.findViewById(R.id.grid);
        search = (SearchEditText) view.findViewById(R.id.searchView);
        search.setVisibility(View.VISIBLE);
        emptyText=view.findViewById(R.id.msg_text);

        // A one-column grid gives a single vertical list of videos.
        GridLayoutManager gLayoutManager = new GridLayoutManager(getActivity(), 1);
        recycler_view.setLayoutManager(gLayoutManager);
        adapter = new VideoAdapter(getActivity(), list);
        recycler_view.setAdapter(adapter);

        // A non-empty list means data survived from an earlier view: a saved query is filtered
        // again (isShowNormal true), otherwise the full list is shown. An empty list, as on a
        // first visit, triggers a fetch instead.
        if(list != null && !list.isEmpty()){
            if (searchedtext != null) {
                search.isShowNormal = true;
                searchContent(searchedtext);
            } else {
                search.isShowNormal = false;
                adapter.setData(getActivity(), list);
            }

        }
        else{
            if(((MainActivity)getActivity()).haveNetworkConnection()) {
                // The dialog shown here is dismissed by either callback, or by onDestroyView if
                // the view goes first.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBaseA(0, "https://help.school-app.example/Help/Help_School_Videos.json", null, "15", null);
            }
            else{
                ((MainActivity)getActivity()).showSnack();
            }
        }

        // onSearchClick filters only for non-blank trimmed text. onClerClick drops the saved query
        // and shows the full list, or the empty layout with the search box hidden when nothing has
        // loaded.
        listener =  new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {

                String searchtext = search.getText().toString().trim();
                if(!TextUtils.isEmpty(searchtext)){
                    searchContent(searchtext);
                }
            }

            @Override
            public void onClerClick() {
                searchedtext = null;
                if (list.size() > 0) {
                    setVisibleLayout(true,0);
                    adapter.setData(getActivity(), list);
                    adapter.notifyDataSetChanged();
                } else {
                    setVisibleLayout(false,0);
                }
            }
        };
        search.setOnSearchClickListener(listener);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters live; once the text is empty, the full list returns and
                // the saved query is cleared, as in onClerClick.
                if (s.length() > 0) {
                    searchContent(s.toString());
                }
                else if (s.length() == 0) {
                    adapter.setData(getActivity(), list);
                    adapter.notifyDataSetChanged();
                    searchedtext=null;
                    setVisibleLayout(true,0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChat();
            }
        });
    }

    /**
     * Rebuilds the Freshchat user and properties from the current school, tracks a visit event,
     * then opens FAQs with the same options as the help screen.
     */
    private void setChat(){

        if (getActivity() != null) {
            Shared shared = new Shared();
            currentSchool = shared.getCurrentSchool(getActivity());
            FreshchatUser freshchatUser = Freshchat.getInstance(getActivity().getApplicationContext()).getUser();
            freshchatUser.setFirstName(currentSchool.getFirstname());

            // Packs school name, locality, city and package into the last name, each after "@".
            // For example, Oak in Riverside, Pune on package basic gives "@Oak @Riverside @Pune @
            // basic", with a space after the last "@".
            freshchatUser.setLastName("@" + currentSchool.getSchoolname() + " @" + currentSchool.getSchoollocality() + " @" + currentSchool.getCity() + " @ " + currentSchool.getPackage_());
            // A null school email is sent as an empty string.
            if (currentSchool.getEmail() != null) {
                freshchatUser.setEmail(currentSchool.getEmail());
            } else {
                freshchatUser.setEmail("");
            }
            // The phone here is the school's own mobile, whereas the help screen uses the user's
            // mobile from Shared.
            freshchatUser.setPhone(currentSchool.getCountryCode(), currentSchool.getMobile());

            Map<String, String> metaData = new HashMap<String, String>();
            metaData.put("School_Name", currentSchool.getSchoolname());
            if (currentSchool.getSchoollocality() != null) {
                metaData.put("Locality", currentSchool.getSchoollocality());
            }
            if (currentSchool.getCity() != null) {
                metaData.put("City", currentSchool.getCity());
            }
            metaData.put("Package", currentSchool.getPackage_());
            // Module is DemoVideo here, against Live Chat on the help screen.
            metaData.put("Module", "DemoVideo");

            HashMap<String, Object> demoVideos = new HashMap<>();
            demoVideos.put("Module ", "DemoVideo");

            Freshchat.getInstance(getActivity().getApplicationContext()).getUser().getExternalId();
            Freshchat.getInstance(getActivity().getApplicationContext()).getUser().getRestoreId();

            // If setUser or setUserProperties throws MethodNotAllowedException, the rest of the
            // block, including the event and the FAQ screen, is skipped and the exception is only
            // printed.
            try {
                Freshchat.getInstance(getActivity().getApplicationContext()).setUser(freshchatUser);
                Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(metaData);
                Freshchat.trackEvent(getContext(), "Visited Demo Videos", demoVideos);
                ((MainActivity) getActivity()).setFreshChatUserRestore();

                FaqOptions faqOptions = new FaqOptions()
                        .showFaqCategoriesAsGrid(true)
                        .showContactUsOnAppBar(false)
                        .showContactUsOnFaqScreens(true)
                        .showContactUsOnFaqNotHelpful(true);

                Freshchat.showFAQs(getActivity().getApplicationContext(), faqOptions);

            }catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Only one request type is sent from this fragment, so requestType is not checked. The
     * response is cast to a JSONArray, and Gson parses it into HelpVideoModel objects that replace
     * the list contents.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        JSONArray jsonArray=(JSONArray) response;
        // Clearing first makes each refresh replace the list rather than append to it.
        list.clear();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<HelpVideoModel>>() {
        }.getType();


        List<HelpVideoModel> hwList  = gson.fromJson(jsonArray.toString(),listType);
        list.addAll(hwList);

        adapter.notifyDataSetChanged();

    }

    /**
     * The spinner and dialog are cleared first, so each failure ends the loading state. Connection
     * and network errors show MainActivity's snackbar, and a server error's body is read as UTF-8
     * JSON for its message field.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);

        if (error instanceof NoConnectionError || (error instanceof NetworkError)) {
            if(getActivity()!=null)
                ((MainActivity)getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {

                // A body that is not JSON, or has no message field, throws JSONException, which is
                // caught empty, so no toast appears.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode= error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String errorMessage;

                errorMessage = jsonObject.getString("message");

                // 498: session token expired
                if (errorCode == 498) {
                    // The activity runs its logout call with this fragment as the callback; any
                    // other server status shows the message as a toast.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }

                } else {

                    if (errorMessage!=null){
                        AppController.getInstance().setToast(errorMessage);
                    }
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException errorr) {

            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onRefresh() {
        // The refresh path shows no progress dialog. The swipe spinner is stopped by either
        // callback, by onPause, or here when offline.
        if(((MainActivity)getActivity()).haveNetworkConnection()){
            new VolleyService(this).tokenBaseA(0,"https://help.school-app.example/Help/Help_School_Videos.json",null,"15",null);
        }
        else{
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity)getActivity()).showSnack();
        }

    }

    /**
     * While paused, the spinner is stopped and the search listener detached; onResume reattaches
     * the listener kept in the field.
     */
    @Override
    public void onPause() {
        super.onPause();
        // mSwipeRefreshLayout is set only in onViewCreated, hence the null check.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        search.setOnSearchClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Help Videos Summary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, HelpVideoFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

        // listener stays null until onViewCreated has run.
        if (listener != null) {
            search.setOnSearchClickListener(listener);
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Covers a request still in flight when the view is torn down, so the dialog does not
        // outlive the screen.
        MyProgressDialog.dismiss();
    }

    /**
     * Matches trimmed names against the trimmed query as a case-insensitive substring over the
     * full list, e.g. " Fee " matches "Paying Fees Online". The query is saved before filtering so
     * a rebuilt view can repeat it. With no match, the adapter keeps its previous data and only
     * the empty message shows, with the search box left visible.
     */
    public void searchContent(String query) {
        searchedtext = query;
        ArrayList<HelpVideoModel> filteredTitles = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HelpVideoModel chapter = list.get(i);
            String title = chapter.getName().toLowerCase().trim();
            if (title.contains(query.toLowerCase().trim())) {
                filteredTitles.add(chapter);
            }
        }

        if (filteredTitles.size() > 0) {
            adapter.setData(getActivity(), filteredTitles);
            adapter.notifyDataSetChanged();
            setVisibleLayout(true,0);
        } else {
            setVisibleLayout(false,1);
        }
    }
    /**
     * show true reveals the grid and search box and hides the message. show false hides the grid
     * and shows msg2, also hiding the search box for key 0. Key 0 comes from onClerClick on an
     * empty list, and key 1 from a search with no hits.
     */
    public void setVisibleLayout(boolean show,int key){

        if(show){
            recycler_view.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);

        }
        else{
            recycler_view.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            if(key == 0){
                search.setVisibility(View.GONE);
                emptyText.setText(msg2);
            }
            else{
                search.setVisibility(View.VISIBLE);
                emptyText.setText(msg2);
            }
        }
    }
}
