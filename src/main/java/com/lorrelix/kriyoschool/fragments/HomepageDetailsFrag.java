/*
 * Lists the updates of one tab in a vertical RecyclerView and routes taps on them to other
 * screens. newInstance packs a title and a list into arguments. onCreate unpacks them and loads
 * the current school's details from Shared, and onViewCreated builds the adapter and a touch
 * listener. A tap on the "From Parents" tab opens parent notes for the tapped program, and a tap
 * on any other tab opens the school activity summary. Each of these happens only when the matching
 * permission is held; otherwise MainActivity shows a popup naming that permission.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.HomePageDetailsAdapter;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class HomepageDetailsFrag extends Fragment {
    private String tabTitle;
    private ArrayList<HomepageDetailsModel> list = new ArrayList<>();
    private HomePageDetailsAdapter homePageDetailsAdapter;
    private RecyclerView updatesView;
    /**
     * Read once in onCreate; its school permissions decide whether a parent-notes tap may proceed.
     */
    private Userdata.Details currentUser;

    /**
     * The title is stored under "section_title" and the list under "list", the two keys onCreate
     * reads back; the list parameter carries whichever list the caller passes.
     */
    public static Fragment newInstance(int sectionNumber, String title, ArrayList<HomepageDetailsModel> fromSchoolList) {
        HomepageDetailsFrag fragment = new HomepageDetailsFrag();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("section_title", title);
        args.putParcelableArrayList("list", fromSchoolList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabTitle = getArguments().getString("section_title");
            list.clear();
            list.addAll(getArguments().getParcelableArrayList("list"));
        }
        setHasOptionsMenu(true);
        currentUser = (new Shared()).getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_page_details_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updatesView = (RecyclerView) view.findViewById(R.id.updates_view);

        homePageDetailsAdapter = new HomePageDetailsAdapter(getActivity(), list, tabTitle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        updatesView.setLayoutManager(layoutManager);
        updatesView.setAdapter(homePageDetailsAdapter);
        homePageDetailsAdapter.notifyDataSetChanged();

        updatesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), updatesView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position 0 never maps to an entry, and position n maps to list index n − 1, so
                // tapping position 3 opens the entry at index 2.
                if (position > 0) {
                    HomepageDetailsModel model = list.get(position - 1);
                    // The branch depends on the exact title given to newInstance, so any title
                    // other than "From Parents" leads to the history branch.
                    if (tabTitle.equals("From Parents")) {
                        if (getActivity() != null) {
                            // Parent notes need the ParentNotes string in currentUser's school
                            // permissions, while the history branch below asks
                            // MainActivity.hasPermission instead.
                            if (currentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.ParentNotes))) {
                                Bundle bundle = new Bundle();
                                // Only the tapped entry's program name is passed on, under the key
                                // "programName".
                                bundle.putString("programName", model.getPrgName());
                                ParentNoteMainFragment fragment = new ParentNoteMainFragment();
                                fragment.setArguments(bundle);
                                ((MainActivity) getActivity()).replaceFragment(fragment);
                            } else
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentNotes));
                        }
                    } else {
                        if (getActivity() != null) {
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.History))) {
                                // The event is recorded only when the history screen is about to
                                // open, not when the popup is shown.
                                AppController.getInstance().trackEvent("History");
                                ((MainActivity) getActivity()).replaceFragment(new SchActLogSummaryFrag());
                            } else
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.History));
                        }
                    }
                }
            }

            // Long presses do nothing.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
}
