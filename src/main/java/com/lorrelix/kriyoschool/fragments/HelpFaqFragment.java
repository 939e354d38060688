/*
 * Shows help questions grouped by category, fetched as a JSON array through VolleyService, and
 * opens either a question's web page or the Freshchat FAQ screen on tap. calApi and onRefresh send
 * the same GET request tagged "402"; notifySuccess parses the array with Gson into helpModelsList
 * and calls setDataToView, which rebuilds the sectioned adapter from the full list or from a
 * search-filtered copy. searchedString is state shared by the search listeners and setDataToView,
 * and every change to it rebuilds the whole adapter. Each category becomes an ExpandableSection
 * that shows at most four questions until its footer is tapped. The host activity must be
 * MainActivity, since the code casts getActivity() to it for the toolbar, the network check,
 * snackbars and navigation.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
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
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.NewHelpModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.SearchEditText;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Implements IResult so VolleyService can hand results back through notifySuccess and notifyError,
 * and OnRefreshListener so pull-to-refresh reaches onRefresh.
 */
public class HelpFaqFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Full parsed list from the last successful response; it is cleared and refilled only in
     * notifySuccess and never filtered in place, so clearing searchedString restores every
     * question.
     */
    private ArrayList<NewHelpModel> helpModelsList = new ArrayList<>();
    /**
     * Lives as long as the fragment instance, not the view, so onViewCreated can reuse
     * helpModelsList when the view is recreated, for example on returning from the back stack.
     */
    private boolean isApiCalled = false;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private RecyclerView helpsView;
    /**
     * Null means no filter; a non-null value filters questions by case-insensitive substring
     * match.
     */
    private String searchedString;

    private LinearLayout emptyContentLay;
    private TextView emptyText2;
    /**
     * Kept in a field so onResume can reattach it after onPause has detached it.
     */
    private SearchEditText.OnSearchClickListener listener;
    private FloatingActionButton fab;

    /**
     * Categories currently on screen, rebuilt on every setDataToView call from either
     * helpModelsList or the filtered copies.
     */
    private ArrayList<NewHelpModel> adapterList = new ArrayList<>();

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SearchEditText searchEditText;
    Shared sp;
    /**
     * Read once in onCreate and used for the question URLs; setChat reads the school details again
     * instead.
     */
    Userdata.Details currentuser;

    public HelpFaqFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentuser = sp.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Help");
        // Must run before the fab listener and before any setDataToView call, because both use the
        // views it looks up.
        initView(view);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChat();
            }
        });
        // Fetches when no request has been made yet, or when an earlier one left the list empty;
        // otherwise the cached data is rebound. Example: coming back with 5 cached categories only
        // calls setDataToView, with no network request.
        if (isApiCalled) {
            if (helpModelsList.size() > 0)
                setDataToView();
            else {
                calApi();
                // Set as soon as the request is sent, not on success, so a failed or empty result
                // leaves the list empty and the size check triggers a refetch next time.
                isApiCalled = true;
            }
        } else {
            calApi();
            isApiCalled = true;
        }

        // Touching the box re-enables focus; returning false lets the touch still reach the view's
        // own handling.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        listener = new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                // The text is trimmed, so blank input clears the filter. Example: "  " sets
                // searchedString to null and the full list comes back.
                String string = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(string)) {
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.setFocusable(true);
                    searchedString = string;
                }else {
                    searchedString = null;
                }
                setDataToView();
            }

            @Override
            public void onClerClick() {
                searchedString = null;
                if (getActivity() != null){
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }
                setDataToView();
            }
        };
        searchEditText.setOnSearchClickListener(listener);
        // Filters on every keystroke using the untrimmed text, so results update before the search
        // button is pressed.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text becomes the filter and empty text clears it.
                if (charSequence.length() > 0) {
                    searchedString = charSequence.toString();
                    if (charSequence.length() > 0) {
                        searchedString = charSequence.toString();
                    }else if (charSequence.length() == 0){
                        searchedString = null;
                    }
                }else {
                    if (charSequence.length() == 0){
                        searchedString = null;
                    }
                }
                // Rebuilds the adapter on each change, including the clear that follows deleting
                // the last character.
                setDataToView();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


    }

    /**
     * Copies the current school's details into the Freshchat user and its custom properties, then
     * opens the FAQ screen. The last name packs school name, locality, city and package, each
     * prefixed by "@".
     */
    private void setChat() {
        if (getActivity() != null){
            Userdata.Details details = sp.getCurrentSchool(getActivity());
            FreshchatUser user = Freshchat.getInstance(getActivity()).getUser();
            user.setFirstName(details.getFirstname());
            user.setLastName("@" + details.getSchoolname() + " @" + details.getSchoollocality() + " @" + details.getCity() + " @ " + details.getPackage_());
            // A null email is sent as an empty string.
            if (details.getEmail() !=null){
                user.setEmail(details.getEmail());
            }else {
                user.setEmail("");
            }
            user.setPhone(details.getCountryCode(), details.getMobile());
            Map<String, String> properties = new HashMap<>();
            properties.put("School_Name", details.getSchoolname());
            // Locality and city are added only when non-null; school name and package are added
            // unconditionally.
            if (details.getSchoollocality() != null)
                properties.put("Locality", details.getSchoollocality());
            if (details.getCity() != null)
                properties.put("City", details.getCity());
            properties.put("Package", details.getPackage_());
            properties.put("Module", "Help");
            properties.put("Help_Category", "Help");
            properties.put("Help_FAQ", "Help");

            // If setUser throws MethodNotAllowedException, the stack trace is printed and the FAQ
            // screen is not shown.
            try {
                Freshchat.getInstance(getActivity()).setUser(user);
                Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(properties);
                ((MainActivity) getActivity()).setFreshChatUserRestore();
                FaqOptions filteredViewOptions =
                        new FaqOptions()
                                .showFaqCategoriesAsGrid(true)
                                .showContactUsOnAppBar(false)
                                .showContactUsOnFaqScreens(true)
                                .showContactUsOnFaqNotHelpful(true);
                Freshchat.showFAQs(getActivity().getApplicationContext(), filteredViewOptions);
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
        }

    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Spinner colours cycle through the primary colour and three framework colours.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        searchEditText = view.findViewById(R.id.searchView);
        helpsView = view.findViewById(R.id.help_list);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText2 = view.findViewById(R.id.text_2);
        fab = view.findViewById(R.id.fab);
        // Fixed size lets RecyclerView skip relayout of itself when adapter contents change.
        helpsView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        helpsView.setLayoutManager(llm);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view event on each resume while attached.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Help Faq");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HelpFaqFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

        // Reattaches the search listener that onPause removed.
        if (listener != null) {
            searchEditText.setOnSearchClickListener(listener);
        }
    }

    /**
     * Shows a progress dialog that notifySuccess, notifyError or onDestroyView dismisses. When
     * offline, it shows a snackbar and opens no dialog.
     */
    private void calApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // "402" is the request tag that notifySuccess checks; onRefresh must send the same
                // tag for its response to be handled.
                mVolleyService.tokenBaseA(Request.Method.GET, "https://help-content.example/Help/Help_School_Help_FAQs.json", null, "402", null);
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "402" tag is handled; responses with any other tag are ignored, and the dialog
        // and spinner stay up.
        if (requestType.equals("402")) {
            MyProgressDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            // The response is expected to be a JSONArray; Gson maps each element to a NewHelpModel
            // through the TypeToken list type.
            JSONArray array = (JSONArray) response;
            // Clearing before addAll makes a refresh replace the data rather than append to it.
            helpModelsList.clear();
            Gson gson = new Gson();
            Type type = new TypeToken<List<NewHelpModel>>() {
            }.getType();
            List<NewHelpModel> litModels = gson.fromJson(array.toString(), type);
            helpModelsList.addAll(litModels);
            // The list is updated even when detached, so a later onViewCreated with isApiCalled
            // set can show it without refetching.
            if (getActivity() != null) {
                setDataToView();
            }
        }
    }


    /**
     * Replaces the adapter instead of updating it, so scroll position and every section's expanded
     * state reset on each call, including each keystroke.
     */
    private void setDataToView() {
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
        }
        sectionAdapter = new SectionedRecyclerViewAdapter();
        helpsView.setAdapter(sectionAdapter);
        if (searchedString != null) {
            ArrayList<NewHelpModel> searchedList = new ArrayList<>();
            for (int i = 0; i < helpModelsList.size(); i++) {
                NewHelpModel model = helpModelsList.get(i);
                ArrayList<NewHelpModel.Questions> questions = new ArrayList<>();
                for (int j = 0; j < model.getQuestions().size(); j++) {
                    // Example: with searchedString "Fee", the question "How to add fees?" matches
                    // because both sides are lowercased before contains.
                    if (model.getQuestions().get(j).getQuestion().toLowerCase().contains(searchedString.toLowerCase())) {
                        questions.add(model.getQuestions().get(j));
                    }
                }
                // Categories with no matches are dropped. Matches go into a new NewHelpModel so
                // the question lists in helpModelsList stay untouched.
                if (questions.size() > 0) {
                    NewHelpModel model1 = new NewHelpModel();
                    model1.setCategoryID(model.getCategoryID());
                    model1.setCategory(model.getCategory());
                    model1.setQuestions(questions);
                    searchedList.add(model1);
                }
            }

            adapterList.clear();
            adapterList.addAll(searchedList);
            // An empty search result shows "No data found" but keeps the search box visible so the
            // query can be edited.
            if (searchedList.size() > 0) {
                helpsView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                helpsView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
                emptyText2.setText("No data found");
            }
            searchEditText.setVisibility(View.VISIBLE);
        } else {
            adapterList.clear();
            adapterList.addAll(helpModelsList);
            // With no data at all, the search box is hidden along with the list.
            if (helpModelsList.size() > 0) {
                helpsView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
            } else {
                helpsView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                emptyText2.setText("No Help Questions are added");
            }
        }
        for (int i = 0; i < adapterList.size(); i++) {
            // Each section is added at index i with the category ID as its tag.
            sectionAdapter.addSection(i, adapterList.get(i).getCategoryID(), new ExpandableSection(adapterList.get(i)));
        }
        sectionAdapter.notifyDataSetChanged();
    }


    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Any error stops the spinner and the dialog; a snackbar is shown only for NetworkError.
        mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBaseA(Request.Method.GET, "https://help-content.example/Help/Help_School_Help_FAQs.json", null, "402", null);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
        searchEditText.setOnSearchClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the progress dialog so it does not outlive the view if the request is still
        // pending.
        MyProgressDialog.dismiss();
    }


    /**
     * One section per category: the header shows the category name, the items are its questions,
     * and the footer toggles between four questions and all of them.
     */
    private class ExpandableSection extends Section {
        private NewHelpModel helpModel;
        /**
         * Per-section expand state; it is lost whenever setDataToView recreates the sections.
         */
        boolean isSeeAllClicked = false;

        public ExpandableSection(NewHelpModel hm) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.help_item_lay)
                    .headerResourceId(R.layout.help_header_lay)
                    .footerResourceId(R.layout.help_footer_lay)
                    .build());
            this.helpModel = hm;
            // Example: 6 questions get a "see all" footer and 4 questions get none; a null model
            // or question list leaves the footer at the Section default.
            if (hm != null && hm.getQuestions() != null) {
                // The "see all" footer is only needed when there are more questions than shown collapsed
                if (helpModel.getQuestions().size() <= 4) {
                    setHasFooter(false);
                } else {
                    setHasFooter(true);
                }
                isSeeAllClicked = false;
            }
        }

        @Override
        public int getContentItemsTotal() {
            // Example: 7 questions show 4 rows collapsed and 7 expanded; a null model or null
            // question list shows 0.
            return helpModel != null && helpModel.getQuestions() != null ? (isSeeAllClicked ? helpModel.getQuestions().size() : Math.min(helpModel.getQuestions().size(), 4)) : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.txQuestName.setText(helpModel.getQuestions().get(position).getQuestion());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collects device ID, model, OS release and app version, then URL-encodes
                    // them; if a lookup or encoding fails, appVersion stays empty and the other
                    // values stay unencoded.
                    String uniqueID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String modelName = Build.MODEL;
                    String OSVersion = Build.VERSION.RELEASE;
                    String appVersion = "";
                    try {
                        appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    try {
                        uniqueID = URLEncoder.encode(uniqueID, "UTF-8");
                        modelName = URLEncoder.encode(modelName, "UTF-8");
                        OSVersion = URLEncoder.encode(OSVersion, "UTF-8");
                        appVersion = URLEncoder.encode(appVersion, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Device ID and model are concatenated into the single appmodelName value; the
                    // mobile and country code are added as read.
                    String url = "https://help-tools.example/help?faqId=" + helpModel.getQuestions().get(position).getQuestionID()
                            + "&userId=s_" + currentuser.get_id() + "&schoolid=P_" + currentuser.getSchoolid()+"&mobile="+currentuser.getMobile()+"&countryCode="+currentuser.getCountryCode()+"&appName=Kriyo%20School&platform=Android&appmodelName=" + uniqueID + modelName + "&appVersion=" + appVersion + "&appOS=" + OSVersion;

                    // The email parameter is appended only when the user has an email.
                    if (currentuser.getEmail() != null) {
                        url = "https://help-tools.example/help?faqId=" + helpModel.getQuestions().get(position).getQuestionID()
                                + "&userId=s_" + currentuser.get_id() + "&schoolid=P_" + currentuser.getSchoolid()+"&mobile="+currentuser.getMobile()+"&countryCode="+currentuser.getCountryCode()+"&appName=Kriyo%20School&platform=Android&appmodelName=" + uniqueID + modelName + "&appVersion=" + appVersion + "&appOS=" +
                                OSVersion + "&email=" + currentuser.getEmail();
                    }
                    // Opens HelpWebViewFragment with the category, the question title and the
                    // built URL as arguments, through MainActivity.replaceFragment.
                    HelpWebViewFragment mWebViewFragment = new HelpWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("category", helpModel.getCategory());
                    args.putString("title", helpModel.getQuestions().get(position).getQuestion());
                    args.putString("url", url);
                    mWebViewFragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(mWebViewFragment);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.txSectionName.setText(helpModel.getCategory());
        }


        @Override
        public RecyclerView.ViewHolder getFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        @Override
        public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Footer label and arrow show the current state. Example: 7 questions collapsed shows
            // "See all 7 questions" with a down arrow.
            if (isSeeAllClicked) {
                footerHolder.txt.setText("See less");
                footerHolder.icon.setImageDrawable(getActivity().getDrawable(R.drawable.ic_baseline_keyboard_arrow_up_24));
            } else {
                footerHolder.txt.setText("See all " + helpModel.getQuestions().size() + " questions");
                footerHolder.icon.setImageDrawable(getActivity().getDrawable(R.drawable.arrow_down));
            }
            footerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping the flag and notifying the whole adapter makes getContentItemsTotal
                    // return the new count. Example: 4 rows grow to 7 and the label becomes "See
                    // less".
                    isSeeAllClicked = !isSeeAllClicked;
                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Holds the question text view; the click listener is set on its itemView during binding.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txQuestName;

            ItemViewHolder(View itemView) {
                super(itemView);
                txQuestName = itemView.findViewById(R.id.quest_name);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView txSectionName;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txSectionName = itemView.findViewById(R.id.section_name);
            }
        }

        /**
         * Holds the toggle label and arrow icon that onBindFooterViewHolder updates.
         */
        class FooterViewHolder extends RecyclerView.ViewHolder {

            private TextView txt;
            private ImageView icon;

            FooterViewHolder(View itemView) {
                super(itemView);
                txt = itemView.findViewById(R.id.see_all_text);
                icon = itemView.findViewById(R.id.arrow_icon);
            }
        }


    }
}
