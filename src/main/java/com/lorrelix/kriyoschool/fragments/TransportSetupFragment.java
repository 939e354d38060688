/*
 * Shows a four-column grid of transport setup options and opens the matching screen when one is
 * tapped. setAllItemList builds the items from string resources and icons, and the adapter renders
 * them. The touch listener maps a tapped position back to that item's name to choose the next
 * fragment. Building and dispatch read the same string resources, so labels and targets stay in
 * step.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RecyclerViewActivitiesAdapter;
import com.lorrelix.kriyoschool.models.ActivitiesModel;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class TransportSetupFragment extends Fragment {

    public RecyclerView grid;

    List<ActivitiesModel> allItems;


    /**
     * Rebuilds allItems from scratch on each call with four entries in display order. The list is
     * also returned, but onViewCreated reads the field instead.
     */
    public List<ActivitiesModel> setAllItemList() {
        allItems = new ArrayList<>();
        allItems.add(new ActivitiesModel(getString(R.string.drivers), R.drawable.vector_act_drivers));
        allItems.add(new ActivitiesModel(getString(R.string.pickup), R.drawable.vector_act_pickup));
        allItems.add(new ActivitiesModel(getString(R.string.routes), R.drawable.vector_act_routes));
        allItems.add(new ActivitiesModel(getString(R.string.location), R.drawable.ic_fav_route_tracker));

        return allItems;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.transport_setup_act_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Transport Setup");
        // Has to run before the adapter is built, since the adapter is given allItems.
        setAllItemList();

        RecyclerViewActivitiesAdapter recyclerViewStudentsAdapter = new RecyclerViewActivitiesAdapter(getContext(), allItems);

        grid = view.findViewById(R.id.features_view);
        // A span count of 4 puts all four options in a single row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 4);
        grid.setLayoutManager(mLayoutManager);
        grid.setAdapter(recyclerViewStudentsAdapter);

        grid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), grid, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                // NO_POSITION covers taps that land on no item. The position indexes allItems
                // because that list was given to the adapter.
                if (position != RecyclerView.NO_POSITION)
                    if (getActivity() != null) {
                        // The screen is chosen by display name rather than by position, so
                        // reordering setAllItemList does not change which screen opens. A name
                        // matching none of the four resources does nothing.
                        String name = allItems.get(position).getName();
                        if (name.equals(getString(R.string.drivers))) {
                            Fragment newFragment = new InitialDriversFragment();
                            ((MainActivity) getActivity()).replaceFragment(newFragment);
                        } else if (name.equals(getString(R.string.pickup))) {
                            Fragment newFragment1 = new PickupPointsFragment();
                            ((MainActivity) getActivity()).replaceFragment(newFragment1);
                        }  else if (name.equals(getString(R.string.routes))) {
                            Fragment newFragment1 = new InitialRoutesFragment();
                            ((MainActivity) getActivity()).replaceFragment(newFragment1);
                        }else if (name.equals(getString(R.string.location))) {
                            Fragment newFragment1 = new RouteFragment();
                            ((MainActivity) getActivity()).replaceFragment(newFragment1);
                        }

                    }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }
    /**
     * Logs a screen-view event to Firebase Analytics on every resume while attached to an
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Transport setup");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TransportSetupFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }




}
