/*
 * Shows the help menu inside MainActivity and sets up the Freshchat user before any chat can open.
 * Once the view exists, it adjusts the host activity's shared toolbar and drawer. It then fills a
 * Freshchat user and a property map from the current school stored in Shared and pushes both to
 * the SDK. The floating button opens the Freshchat FAQ screen, and the two cards swap in the FAQ
 * or video help fragment through the activity. Each resume logs a screen-view event to Firebase
 * Analytics.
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
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.HashMap;
import java.util.Map;

public class HelpFragment extends Fragment {

    /**
     * Bound in onViewCreated from the inflated layout; each tap replaces this fragment through
     * MainActivity.
     */
    CardView faq,videos;
    Shared sp;
    FloatingActionButton fab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        // The toolbar belongs to MainActivity and is shared by its fragments, so the title and
        // hidden icons set here stay until another screen changes them; each cast expects the host
        // to be MainActivity.
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;

        ((MainActivity)getActivity()). iconsLayout.setVisibility(View.GONE);

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);


        tvTitle.setText("Help");

        sp = new Shared();
        faq = (CardView)view.findViewById(R.id.faq);
        videos = (CardView)view.findViewById(R.id.video);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);

        // The school is read once for the name fields and properties; the email and phone lines
        // read it again from Shared.
        Userdata.Details currentSchool = sp.getCurrentSchool(getActivity());
        FreshchatUser freshchatUser = Freshchat.getInstance(getActivity()).getUser();

        freshchatUser.setFirstName(currentSchool.getFirstname());
        // The school name is stored as the last name behind an "@", e.g. a school named Oak
        // becomes "@Oak".
        freshchatUser.setLastName("@"+currentSchool.getSchoolname());

        // The email is built by appending a fixed domain to the school's package value.
        freshchatUser.setEmail(sp.getCurrentSchool(getActivity()).getPackage_()+"@school-app.example");
        String mobileNumber = sp.getUserMobile(getActivity());
        // The phone pairs the school's country code with the user's own mobile number kept in
        // Shared.
        freshchatUser.setPhone(sp.getCurrentSchool(getActivity()).getCountryCode(),mobileNumber);

        // Locality and City are added only when non-null; School_Name and Package are put as they
        // are, and both Help_ keys are sent as empty strings.
        Map<String, String> myDataset = new HashMap<String, String>();
        myDataset.put("School_Name",currentSchool.getSchoolname());

        if(currentSchool.getSchoollocality() != null){
            myDataset.put("Locality",currentSchool.getSchoollocality());
        }

        if(currentSchool.getCity() != null){
            myDataset.put("City",currentSchool.getCity());
        }

        myDataset.put("Package",currentSchool.getPackage_());
        myDataset.put("Module","Live Chat");

        myDataset.put("Help_Category","");
        myDataset.put("Help_FAQ","");


        // Both calls declare MethodNotAllowedException; it is only printed, so the screen still
        // loads and the buttons still work if the SDK rejects the user.
        try {
            Freshchat.getInstance(getActivity()).setUser(freshchatUser);
            Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(myDataset);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }

        // MainActivity's setFreshChatUserRestore runs before FAQs open; they then show as a
        // category grid, offering contact-us on FAQ screens and after a not-helpful vote, but not
        // on the app bar.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) getActivity()).setFreshChatUserRestore();
                FaqOptions faqOptions = new FaqOptions()
                        .showFaqCategoriesAsGrid(true)
                        .showContactUsOnAppBar(false)
                        .showContactUsOnFaqScreens(true)
                        .showContactUsOnFaqNotHelpful(true);

                Freshchat.showFAQs(getActivity().getApplicationContext(), faqOptions);
            }
        });

        // Each tap passes a new fragment instance to MainActivity.replaceFragment.
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity)getActivity()).replaceFragment(new HelpFaqFragment());

            }
        });
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MainActivity)getActivity()).replaceFragment(new HelpVideoFragment());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null once the fragment is detached, so the analytics call is skipped
        // then.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Help");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, HelpFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
