/*
 * Shows the user's schools so one can be made current, ordered favourite first, then the current
 * school if it differs, then the rest. onCreate reads the saved user data and current school and
 * picks the favourite: the first detail flagged "1", or else the first detail. onViewCreated sets
 * up the activity chrome, then calls initView before setData, because setData notifies the adapter
 * that initView creates. Picking a school saves it as current, sets crash-report keys, raises
 * ViewSchoolData.isSchoolChanged and calls the activity's safelyPopUpTransact. setFavSch swaps the
 * favourite and rebuilds the order.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectSchoolsAdapter;
import com.lorrelix.kriyoschool.interfaces.SchoolSelListener;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class SelectSchoolFragment extends Fragment {

    private RecyclerView mSchoolsView;
    private SelectSchoolsAdapter mSchoolsAdapter;
    private Shared sp = new Shared();
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private ArrayList<Userdata.Details> schoolsList = new ArrayList<>();
    /**
     * Set by onCreate before any view exists, either to the flagged detail or to the first one.
     */
    private Userdata.Details favSchool = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        // The first match wins, so if two details are flagged "1" the earlier one becomes the
        // favourite.
        for (int i = 0; i < userdata.getDetails().size(); i++) {
            if (userdata.getDetails().get(i).getFavouriteSchool().equals("1")) {
                favSchool = userdata.getDetails().get(i);
                break;
            }
        }
        if (favSchool == null) {
            // With no flagged detail, the first detail is used as the favourite.
            favSchool = userdata.getDetails().get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_school_frag_lay_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select School");

        initView(view);
        setData();
    }

    private void setData() {
        // Example with favourite id 5: if the current school is also 5 the list starts [5]; if it
        // is 7 it starts [5, 7]. The loop then adds every other detail whose id is neither 5 nor
        // the current id.
        schoolsList.clear();
        schoolsList.add(favSchool);
        if (!schoolsList.get(0).getSchoolid().equals(currentSchool.getSchoolid())) {
            schoolsList.add(currentSchool);
        }
        for (int i = 0; i < userdata.getDetails().size(); i++) {
            if (!userdata.getDetails().get(i).getSchoolid().equals(favSchool.getSchoolid())) {
                if (!userdata.getDetails().get(i).getSchoolid().equals(currentSchool.getSchoolid())) {
                    schoolsList.add(userdata.getDetails().get(i));
                }
            }
        }
        // The adapter holds this same list object, so a notify is enough to redraw it.
        mSchoolsAdapter.notifyDataSetChanged();
    }

    private void initView(View v) {
        mSchoolsView = (RecyclerView) v.findViewById(R.id.school_review);
        mSchoolsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mSchoolsView.setLayoutManager(layoutManager);
        mSchoolsAdapter = new SelectSchoolsAdapter(getActivity(), schoolsList, new SchoolSelListener() {
            @Override
            public void onSchoolSel(Userdata.Details schoolModel) {
                // Saved to shared preferences, so later reads of the current school see the new
                // choice.
                sp.saveCurentSchool(getActivity(), schoolModel);
                FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", schoolModel.getCountryCode()+schoolModel.getMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("User Name", schoolModel.getFirstname());
                FirebaseCrashlytics.getInstance().setCustomKey("School Name", schoolModel.schoolname);
                // Static flag, set so other code can tell that the school has changed.
                ViewSchoolData.isSchoolChanged = true;
                ((MainActivity)getActivity()).safelyPopUpTransact("Change School");
            }
        });
        mSchoolsView.setAdapter(mSchoolsAdapter);
    }

    /**
     * Must run only after onViewCreated, because setData notifies mSchoolsAdapter, which initView
     * creates.
     */
    public void setFavSch(Userdata.Details schoolModel) {
        favSchool = schoolModel;
        setData();

    }
}
