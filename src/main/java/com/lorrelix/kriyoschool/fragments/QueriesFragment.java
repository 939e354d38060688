/*
 * Shows the FAQ entries of one help category passed in the fragment arguments and filters them as
 * the user searches. onViewCreated fills queriesList from the "help" parcelable and binds it to a
 * QueriesAdapter. searchContent narrows the list to entries whose question or answer contains the
 * search text, ignoring case, and setVisibleLayout switches between the list and an empty-state
 * message. Search is driven both by the search box's click and clear callbacks and by a
 * TextWatcher on its text. The click listener is attached while the fragment is resumed and
 * removed in onPause, and onResume also logs a screen-view analytics event.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.QueriesAdapter;
import com.lorrelix.kriyoschool.models.HelpModel;
import com.lorrelix.kriyoschool.views.CustomFontTextView;
import com.lorrelix.kriyoschool.views.SearchEditText;

import java.util.ArrayList;

public class QueriesFragment extends Fragment {

    private RecyclerView queriesView;
    private QueriesAdapter queriesAdapter;
    /**
     * Full, unfiltered list. Filtering builds new lists and never changes this one, so clearing
     * the search can restore it.
     */
    ArrayList<HelpModel.Faq> queriesList = new ArrayList<>();
    SearchEditText.OnSearchClickListener listener;
    String searchedtext = null;
    private CustomFontTextView emptyText;
    String msg2 =  "No entries for this search." ;
     private SearchEditText search;
    TextView queriesHeader ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.queries_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView center_title = toolbar.findViewById(R.id.center_title);
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        center_title.setText("FAQ's");
        queriesView = (RecyclerView) view.findViewById(R.id.queries_view);
        queriesHeader  = (TextView) view.findViewById(R.id.queriesHeader);
        queriesHeader.setVisibility(View.VISIBLE);
        search = (SearchEditText) view.findViewById(R.id.searchView);
        emptyText = (CustomFontTextView)view.findViewById(R.id.msg_text);
        search.setVisibility(View.VISIBLE);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        queriesView.setLayoutManager(linearLayoutManager);
        // Cleared so a recreated view does not add the category's entries a second time.
        queriesList.clear();
        // Arguments must be set; a null "help" model leaves the list empty and the header blank.
        HelpModel helpModel = getArguments().getParcelable("help");
        if(helpModel!=null)
        {
            if(helpModel.getFaq()!=null)
                queriesList.addAll(helpModel.getFaq());
            queriesHeader.setText(helpModel.getCategory());
        }
        queriesAdapter = new QueriesAdapter(getActivity(), queriesList,0);
        queriesView.setAdapter(queriesAdapter);
        queriesAdapter.notifyDataSetChanged();
        // A search click filters on the trimmed text and ignores blank input. A clear click
        // restores the full list, or hides the search box when the category has no entries.
        listener = new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                String tempname = search.getText().toString().trim();
                if (!TextUtils.isEmpty(tempname)) {
                    searchContent(tempname);
                }

            }

            @Override
            public void onClerClick() {
                searchedtext = null;
                if (queriesList.size() > 0) {
                    setVisibleLayout(true,0);
                    queriesAdapter.setData(getActivity(), queriesList);
                    queriesAdapter.notifyDataSetChanged();
                } else {
                    setVisibleLayout(false,0);
                }

            }
        };
        search.setOnSearchClickListener(listener);
        // Both callbacks filter. beforeTextChanged receives the old text and onTextChanged the
        // new, so typing "b" after "a" filters on "a" and then on "ab"; the second result is what
        // stays on screen.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.length()>0)
                {
                    searchContent(s.toString());
                }
                else if(s.length()==0) {
                    queriesAdapter.setData(getActivity(), queriesList);
                    queriesAdapter.notifyDataSetChanged();
                    searchedtext = null;
                    setVisibleLayout(true,0);
                }


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0)
                {
                    searchContent(s.toString());
                }
                else if(s.length()==0) {
                    // Reached when the box is emptied, e.g. by deleting the last character; the
                    // full list is shown again with the search box visible.
                    queriesAdapter.setData(getActivity(), queriesList);
                    queriesAdapter.notifyDataSetChanged();
                    searchedtext = null;
                    setVisibleLayout(true,0);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Matching is a case-insensitive substring test on either question or answer, e.g. "fee"
     * matches a question "School Fees?".
     */
    public void searchContent(String searchText) {
        searchedtext = searchText;
        ArrayList<HelpModel.Faq> arrayList = new ArrayList<>();
        for (int i = 0; i < queriesList.size(); i++) {
            HelpModel.Faq item = queriesList.get(i);
            if (item.getQuestion().toLowerCase().contains(searchText.toLowerCase())||item.getAnswer().toLowerCase().contains(searchText.toLowerCase()) ) {
                 arrayList.add(item);
            }

        }

        if (arrayList.size() > 0) {
            queriesAdapter.setData(getActivity(), arrayList);
            queriesAdapter.notifyDataSetChanged();
            setVisibleLayout(true,0);
        } else {
            // With no match the list is hidden, but the search box stays visible (check 1) so the
            // text can be edited. The adapter keeps its previous data until the next match.
            setVisibleLayout(false,1);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Queries");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "QueriesFragment");
            // Logs a screen-view event with a fixed screen name and class each time the fragment
            // resumes while attached.
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        }

        // The listener is created in onViewCreated and detached by onPause, so it is reattached
        // here on every resume.
        if(listener!=null)
            search.setOnSearchClickListener(listener);
    }

    /**
     * show true displays the list and search box. false displays msg2 instead of the list; check 0
     * also hides the search box, and any other value keeps it.
     */
    public void setVisibleLayout(boolean show , int check) {
    if(show)
    {
        queriesView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);
    }
    else
    {
        queriesView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        if(check==0)
        {
            search.setVisibility(View.GONE);
            emptyText.setText(msg2);
        }
        else
        {
            search.setVisibility(View.VISIBLE);
            emptyText.setText(msg2);
        }
    }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached while paused, so search clicks are not handled until onResume restores the
        // listener.
        search.setOnSearchClickListener(null);
    }
}
