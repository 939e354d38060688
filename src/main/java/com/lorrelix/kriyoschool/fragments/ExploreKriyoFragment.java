/*
 * Runs a five-step walkthrough inside MainActivity, where one step counter picks what the shared
 * header, text, image, card and all-set views show, and the Prev and Next links step it down or
 * up. onViewCreated binds every view before the first goToLoadScreen call, because each step
 * writes to all of them. Stepping past the fifth step asks the host activity to pop this screen.
 * The chat link instead builds a Freshchat user and property map from the saved current school,
 * then opens the FAQ screen. Each resume logs a screen-view analytics event.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.HashMap;
import java.util.Map;

public class ExploreKriyoFragment extends Fragment {

    private RelativeLayout allSetRelay;
    private CardView mCardview;
    private TextView mScreenHeader;
    private TextView mScreenText;
    private ImageView mScreenImage;
    private TextView txChat;
    private TextView txPrev;
    private TextView txNext;
    /**
     * Current walkthrough step. Values 1 to 5 show a card, 6 leaves the screen, and any other
     * value matches no case in goToLoadScreen, so the views keep what they last showed.
     */
    private int scVar = 1;

    public ExploreKriyoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_kriyo_frag_lay_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Every host call casts getActivity() to MainActivity, so this fragment works only inside
        // that activity. The calls lock the drawer, hide the keyboard and header icons, and set
        // the title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Explore");
        // All eight views must be found before goToLoadScreen runs, since every case of that
        // switch writes to them.
        mCardview = view.findViewById(R.id.card_view);
        mScreenHeader = view.findViewById(R.id.tx_screen_header);
        mScreenText = view.findViewById(R.id.tx_screen_text);
        mScreenImage = view.findViewById(R.id.screen_image);
        txPrev = view.findViewById(R.id.tx_prev);
        txNext = view.findViewById(R.id.tx_next);
        allSetRelay = view.findViewById(R.id.all_set_re_lay);
        txChat = view.findViewById(R.id.txt3);

        //method for load screen
        goToLoadScreen(scVar);

        txPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back and redraws. The step is lowered before the switch runs, so the new
                // value picks the case.
                scVar--;
                goToLoadScreen(scVar);
            }
        });

        txNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On step 5, whose button reads DONE, this makes the step 6, and the switch then
                // pops the fragment instead of drawing a card.
                scVar++;
                goToLoadScreen(scVar);
            }
        });

        txChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFreshchat();
            }
        });
    }

    /**
     * Reads the current school saved through Shared and copies it onto the Freshchat user, so chat
     * and FAQ sessions carry the school's details.
     */
    private void goToFreshchat() {
        Userdata.Details currentSchool;
        currentSchool = new Shared().getCurrentSchool(getActivity());
        FreshchatUser user = Freshchat.getInstance(getActivity()).getUser();
        user.setFirstName(currentSchool.getFirstname());
        // Packs several school fields into the last name, each prefixed with '@'. For example,
        // school "Oak", locality "North", city "Pune" and package "Basic" give "@Oak @North @Pune
        // @ Basic". Java string joining writes a null field as "null".
        user.setLastName("@" + currentSchool.getSchoolname() + " @" + currentSchool.getSchoollocality() + " @" + currentSchool.getCity() + " @ " + currentSchool.getPackage_());

        // A null email is sent as an empty string instead.
        if (currentSchool.getEmail() != null) {
            user.setEmail(currentSchool.getEmail());
        } else {
            user.setEmail("");
        }
        user.setPhone(currentSchool.getCountryCode(), currentSchool.getMobile());
        // Locality and city are added only when non-null. School name and package are always put,
        // even if null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("School_Name", currentSchool.getSchoolname());
        if (currentSchool.getSchoollocality() != null) {
            map.put("Locality", currentSchool.getSchoollocality());
        }
        if (currentSchool.getCity() != null) {
            map.put("City", currentSchool.getCity());
        }
        map.put("Package", currentSchool.getPackage_());
        map.put("Module", "Explore Kriyo");
        map.put("Help_Category", "Explore Kriyo");
        map.put("Help_FAQ", "Explore Kriyo");

        // The order is set user, then push properties, then the host's restore hook, then show
        // FAQs. If MethodNotAllowedException is thrown, the trace is printed and the later steps
        // in the try block are skipped.
        try {
            Freshchat.getInstance(getActivity()).setUser(user);
            Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(map);
            ((MainActivity) getActivity()).setFreshChatUserRestore();
            // Shows FAQ categories as a grid. Contact-us is hidden on the app bar but offered on
            // FAQ screens and after an FAQ is marked not helpful.
            FaqOptions faqoptions = new FaqOptions().showFaqCategoriesAsGrid(true).showContactUsOnAppBar(false)
                    .showContactUsOnFaqScreens(true).showContactUsOnFaqNotHelpful(true);
            Freshchat.showFAQs(getActivity().getApplicationContext(), faqoptions);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field of the same name. Each drawing case resets the image, texts,
     * button alpha and clickability, and all visibilities, so nothing from the previous step
     * carries over.
     */
    private void goToLoadScreen(int scVar) {
        switch (scVar) {
            case 1:
                mScreenImage.setImageResource(R.drawable.watch_demo);
                mScreenHeader.setText("Watch Demo");
                mScreenText.setText("Check this video to know how Kriyo changes the way you manage your school");
                // On the first step Prev is dimmed to 40% opacity and made non-clickable.
                txPrev.setAlpha((float) 0.4);
                txPrev.setClickable(false);
                txNext.setAlpha(1);
                txNext.setClickable(true);
                mCardview.setVisibility(View.VISIBLE);
                txNext.setText("NEXT");
                mScreenImage.setVisibility(View.VISIBLE);
                allSetRelay.setVisibility(View.GONE);
                break;
            case 2:
                mScreenImage.setImageResource(R.drawable.see_all_features);
                mScreenHeader.setText("See All Features");
                mScreenText.setText("Click here to explore all the options available to smartly manage your school");
                txPrev.setAlpha(1);
                txPrev.setClickable(true);
                txNext.setAlpha(1);
                txNext.setClickable(true);
                mCardview.setVisibility(View.VISIBLE);
                txNext.setText("NEXT");
                mScreenImage.setVisibility(View.VISIBLE);
                allSetRelay.setVisibility(View.GONE);
                break;
            case 3:
                mScreenImage.setImageResource(R.drawable.help_explore);
                mScreenHeader.setText("Help");
                mScreenText.setText("For any queries, click on the chat button and check out simple videos, and FAQs. Chat with us if you need help!");
                txPrev.setAlpha(1);
                txPrev.setClickable(true);
                txNext.setAlpha(1);
                txNext.setClickable(true);
                mCardview.setVisibility(View.VISIBLE);
                txNext.setText("NEXT");
                mScreenImage.setVisibility(View.VISIBLE);
                allSetRelay.setVisibility(View.GONE);
                break;
            case 4:
                mScreenImage.setImageResource(R.drawable.get_started);
                mScreenHeader.setText("Get Started");
                mScreenText.setText("Go digital in just 3 steps. Create programs, add children and send updates");
                txPrev.setAlpha(1);
                txPrev.setClickable(true);
                txNext.setAlpha(1);
                txNext.setClickable(true);
                mCardview.setVisibility(View.VISIBLE);
                txNext.setText("NEXT");
                mScreenImage.setVisibility(View.VISIBLE);
                allSetRelay.setVisibility(View.GONE);
                break;
            case 5:
                // The last card hides the card and image, shows the all-set layout, and relabels
                // Next as DONE.
                mScreenImage.setImageResource(R.drawable.all_set_explore);
                mScreenHeader.setText("");
                mScreenText.setText("");
                txPrev.setAlpha(1);
                txPrev.setClickable(true);
                txNext.setAlpha(1);
                txNext.setClickable(true);
                mCardview.setVisibility(View.GONE);
                txNext.setText("DONE");
                mScreenImage.setVisibility(View.GONE);
                allSetRelay.setVisibility(View.VISIBLE);
                break;
            case 6:
                // The activity is checked for null because the fragment may already be detached
                // when a click lands.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).safelyPopUpTransact(null);
                }
                break;
        }
    }

    /**
     * Logs the Firebase screen_view event on every resume, not only the first, so returning to
     * this screen counts again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Explore Kriyo");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ExploreKriyoFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
