/*
 * Shows a package's features as expandable question-and-answer rows. In onCreate it reads the
 * package from the "features" argument and turns each feature's name and description into a
 * HelpModel.Faq. In onViewCreated it sets up MainActivity's orientation, drawer, keyboard and
 * toolbar title, then binds the rows to QueriesAdapter.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.QueriesAdapter;
import com.lorrelix.kriyoschool.models.HelpModel;
import com.lorrelix.kriyoschool.models.PakageModel;

import java.util.ArrayList;

public class DisplayPackageFragment extends Fragment {

    private RecyclerView pkgFeaturesView;
    /**
     * Filled once in onCreate and handed to the adapter as the same instance, so the rows shown
     * match its contents.
     */
    private ArrayList<HelpModel.Faq> queriesList = new ArrayList<>();
    private QueriesAdapter queriesAdapter;
    private PakageModel selPkgModel;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        // Returns the superclass lifecycle unchanged.
        return super.getLifecycle();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Cleared before filling so the list holds only the features of the package in the current
        // arguments.
        queriesList.clear();
        selPkgModel = bundle.getParcelable("features");
        // If the package or its feature list is missing, the list stays empty and the adapter
        // shows no rows.
        if (selPkgModel!=null&&selPkgModel.getFeatures() != null)
        for (int i=0;i<selPkgModel.getFeatures().size();i++){
            HelpModel.Faq faq =new  HelpModel.Faq();
            faq.setQuestion(selPkgModel.getFeatures().get(i).getFeatureName());
            faq.setAnswer(selPkgModel.getFeatures().get(i).getDescription());
            queriesList.add(faq);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       return inflater.inflate(R.layout.display_package_layout,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        // The title set next is the package name plus a suffix, for example a package named "Gold"
        // gives "Gold Package Details".
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).center_title1.setText(selPkgModel.getPackage_()+" Package Details");
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView center_title = toolbar.findViewById(R.id.center_title);

        // The feature rows are bound to the view with the queries_view id in this layout.
        pkgFeaturesView = view.findViewById(R.id.queries_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        pkgFeaturesView.setLayoutManager(mLayoutManager);
        queriesAdapter = new QueriesAdapter(getActivity(), queriesList,0);
        pkgFeaturesView.setAdapter(queriesAdapter);
        queriesAdapter.notifyDataSetChanged();
    }
}
