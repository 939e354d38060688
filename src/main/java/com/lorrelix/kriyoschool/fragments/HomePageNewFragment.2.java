package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.customShowCaseView.GuideListener;
import com.lorrelix.kriyoschool.customShowCaseView.GuideView;
import com.lorrelix.kriyoschool.customShowCaseView.config.DismissType;
import com.lorrelix.kriyoschool.customShowCaseView.config.Gravity;
import com.lorrelix.kriyoschool.customShowCaseView.config.PointerType;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.VersionCheck;
import com.lorrelix.kriyoschool.views.MovableFloatingActionButton;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import com.lorrelix.kriyoschool.views.cusomHorizontalCalendar.Tools;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private ImageView menuLay, hamburgerIcon, profileImage;
    private RecyclerView favView, getStartedReView;
    private LinearLayout seeAllHeaderLay, getStartedMarkLay;
    private Shared sp;
    private ArrayList<HomePageActsModel> favActsSectionList = new ArrayList<>();
    private Userdata.Details currentUser;
    private ArrayList<GetStartedModel> getStartedModelsList = new ArrayList<>();
    private boolean isSharedPhotos = false;
    private RelativeLayout schoolSelLay;
    private MovableFloatingActionButton helpMovableFB;
    private MaterialButton upgradeBtn;
    private CardView schUpdateDetails, parentUpdateDetails, childAtDetails, staffAtDetails;
    private AutoScrollViewPager myPager;

    AmazonS3Client s3;
    String selDate;
    private Userdata userData;
    private ArrayList<HomepageDetailsModel> fromSchooLList, fromParentsList;
    private String notiActivityName, stLinkModule, stRedirectLink;
    private NestedScrollView nestedScrollView;
    private String selAttType;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Portrait orientation is fixed, and adjust-pan keeps the layout from resizing when the
        // keyboard opens.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).unlockDrawer();
        // initView must run first, because the views and the shared-preferences helper used below
        // are set up there. Calendar dates are set up before setData(0).
        initView(view);
        setupCalendarDates();
        setData(0);
        VersionCheck versionCheck = new VersionCheck(getActivity());
        String deviceVersion = versionCheck.getDeviceVersion();
        String playStoreVer = sp.getPlayStoreVer(getActivity());
        // The feature tour runs only once. The flag is saved right away instead of after the tour
        // ends, so leaving the screen mid-tour does not show it again.
        if (!sp.getShowCaseFlag(getActivity())) {
            // The 100 ms delay lets the layout be measured, so the bottom of the first child is
            // known before scrolling. The scroll brings the targets at the bottom into view before
            // the first guide points at them.
            nestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.scrollTo(0, nestedScrollView.getChildAt(0).getBottom());
                    showSeeAllFeaturesIntro();
                }
            }, 100);
            sp.saveShowCaseFlag(getActivity(), true);
        }
        // A null store version is treated like a match: the app is shown as latest and the update
        // banner stays hidden. A non-null value is saved again before it is compared.
        if (playStoreVer != null) {
            sp.savePlayStoreVer(getActivity(), playStoreVer);
            // Both versions are trimmed and lower-cased, so "1.2 " and "1.2" count as equal. Any
            // other difference marks the app as old and shows the update banner.
            if (deviceVersion.toLowerCase().trim().equals(playStoreVer.toLowerCase().trim())) {
                ((MainActivity) getActivity()).txAppversion.setText("App version : " + deviceVersion);
                ((MainActivity) getActivity()).txAppVersionHint.setText(" (latest)");
                ((MainActivity) getActivity()).updateLay.setVisibility(View.GONE);
            } else {
                ((MainActivity) getActivity()).txAppversion.setText("App version : " + deviceVersion);
                ((MainActivity) getActivity()).txAppVersionHint.setText(" (old)");
                ((MainActivity) getActivity()).updateLay.setVisibility(View.VISIBLE);
            }
        } else {
            ((MainActivity) getActivity()).txAppversion.setText("App version : " + deviceVersion);
            ((MainActivity) getActivity()).txAppVersionHint.setText(" (latest)");
            ((MainActivity) getActivity()).updateLay.setVisibility(View.GONE);
        }
        // The version request is tagged "update1", and its reply comes back through this
        // fragment's IResult callbacks. The check above uses only the stored value, so a newer
        // store version shows up on a later visit.
        new VolleyService(this).Login(0, "https://version.school-app.example/Prod/api/Version/SchoolAndroid", null, "update1");
        ((MainActivity) getActivity()).picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoSelPopup();
            }
        });
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Package details open only for users with that permission. Others get the
                // permission popup for the same key instead.
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.PackageDetails))) {
                    KriyoSubscriptionFragment kriyoSubscriptionFragment = new KriyoSubscriptionFragment();
                    AppController.getInstance().trackEvent("Package Details");
                    ((MainActivity) getActivity()).replaceFragment(kriyoSubscriptionFragment);
                } else
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.PackageDetails));
            }
        });
        helpMovableFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks can arrive after the fragment is detached, so a null activity is skipped
                // before use.
                if (getActivity() != null) {
                    setChat(1);
                }
            }
        });
        favView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), favView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // -1 comes when the touch does not land on an item. Indexing the list with it
                // would throw.
                if (position != -1) {
                    // The tile named "History" opens the "Reports" screen. Every other tile passes
                    // its own name to selectedActivity.
                    if (favActsSectionList.get(position).getName().equals("History"))
                        selectedActivity("Reports");
                    else
                        selectedActivity(favActsSectionList.get(position).getName());
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        getStartedReView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), getStartedReView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A touch outside any row reports -1, so it is skipped before indexing the list.
                if (position != -1) {
                    GetStartedModel getStartedModel = getStartedModelsList.get(position);
                    // A null category is ignored, since a switch on a null String throws
                    // NullPointerException.
                    if (getStartedModel.getCategory() != null) {

                        // Categories are matched case-sensitively. An unknown category does
                        // nothing.
                        switch (getStartedModel.getCategory()) {
                            case "HTML":
                                if (getStartedModel.getHTMLlink() != null)
                                    goToLoadUrl(getStartedModel.getHTMLlink());
                                break;
                            case "TEXT":
                                if (getStartedModel.getDetailedtext() != null)
                                    goToShowText(getStartedModel);
                                break;
                            case "Feature":
                                String featurename = getStartedModel.getFeaturename();
                                if (featurename != null) {
                                    // Only this feature name opens the help page built below. Any
                                    // other name is handed to selectedActivity.
                                    if (featurename.equals("Explore Kriyo App")) {
                                        currentUser = sp.getCurrentSchool(getActivity());
                                        String deviceName = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                        String appmodelname = Build.MODEL;
                                        String appOS = Build.VERSION.RELEASE;
                                        String appVersion;

                                        String url;
                                        try {
                                            // If the package lookup fails, the version falls back
                                            // to an empty string so the URL can still be built.
                                            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                            appVersion = pInfo.versionName;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            appVersion = "";
                                        }
                                        // Each value is URL-encoded with UTF-8 so spaces and
                                        // symbols from the model or OS strings do not break the
                                        // query. If encoding throws, the values already encoded
                                        // keep their encoded form and the rest stay raw.
                                        try {
                                            deviceName = URLEncoder.encode(deviceName, "UTF-8");
                                            appmodelname = URLEncoder.encode(appmodelname, "UTF-8");
                                            appOS = URLEncoder.encode(appOS, "UTF-8");
                                            appVersion = URLEncoder.encode(appVersion, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // The email parameter is appended only when the school
                                        // record has an email. Otherwise the query ends at appOS.
                                        if (currentUser.getEmail() != null) {
                                            // The device ID and the model name are joined into one
                                            // appmodelName value with no separator. For example,
                                            // an ID of "ab12" and a model of "Pixel" give
                                            // "ab12Pixel".
                                            url = "https://help.school-app.example/help?faqId=QUE0101&userId=s_" + currentUser.get_id()
                                                    + "&schoolid=P_" + currentUser.getSchoolid() + "&mobile=" + currentUser.getMobile()
                                                    + "&countryCode=" + currentUser.getCountryCode() + "&appName=Kriyo%20School&platform=Android&appmodelName="
                                                    + deviceName + appmodelname + "&appVersion=" + appVersion
                                                    + "&appOS=" + appOS + "&email=" + currentUser.getEmail();
                                        } else {
                                            url = "https://help.school-app.example/help?faqId=QUE0101&userId=s_" + currentUser.get_id()
                                                    + "&schoolid=P_" + currentUser.getSchoolid() + "&mobile="
                                                    + currentUser.getMobile() + "&countryCode=" + currentUser.getCountryCode()
                                                    + "&appName=Kriyo%20School&platform=Android&appmodelName="
                                                    + deviceName + appmodelname + "&appVersion=" + appVersion + "&appOS="
                                                    + appOS;
                                        }
                                        HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("category", "Get Started");
                                        bundle.putString("title", "Get onboard Kriyo app");
                                        bundle.putString("url", url);
                                        helpWebViewFragment.setArguments(bundle);
                                        ((MainActivity) getActivity()).replaceFragment(helpWebViewFragment);

                                    } else
                                        selectedActivity(featurename);
                                }

                                break;
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).openDrawer();
            }
        });
        hamburgerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).openDrawer();
            }
        });
        menuLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenuSelPopup(view);
            }
        });
        schoolSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null)
                    if (userData.getDetails().size() > 1) {
                        AppController.getInstance().trackEvent("Change School");
                        SelectSchoolFragment selectSchoolFragment = new SelectSchoolFragment();
                        ((MainActivity) getActivity()).replaceFragment(selectSchoolFragment);
                    }
            }
        });
        seeAllHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    SeeAllFeaturesFragment seeAllFeaturesFragment = new SeeAllFeaturesFragment();
                    ((MainActivity) getActivity()).replaceFragment(seeAllFeaturesFragment);
                }
            }
        });
        schUpdateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selDate is turned into the start of that day and then formatted again. This way
                // the details screen gets the same day string whichever card opens it.
                String dateSt = Tools.getFormattedDate(Tools.getStartTimeInMillis(selDate));
                Bundle bundle = new Bundle();
                // Both cards send both lists. Only "type" differs, and it picks which list the
                // details screen starts on.
                bundle.putString("type", "From School");
                bundle.putParcelableArrayList("schlist", fromSchooLList);
                bundle.putParcelableArrayList("parlist", fromParentsList);
                bundle.putString("dateSt", dateSt);
                HomePageDetailsMainFrag homePageDetailsMainFrag = new HomePageDetailsMainFrag();
                homePageDetailsMainFrag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(homePageDetailsMainFrag);
            }
        });
        parentUpdateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String dateSt = Tools.getFormattedDate(Tools.getStartTimeInMillis(selDate));
                Bundle bundle = new Bundle();
                bundle.putString("type", "From Parents");
                bundle.putParcelableArrayList("schlist", fromSchooLList);
                bundle.putParcelableArrayList("parlist", fromParentsList);
                bundle.putString("dateSt", dateSt);
                HomePageDetailsMainFrag homePageDetailsMainFrag = new HomePageDetailsMainFrag();
                homePageDetailsMainFrag.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(homePageDetailsMainFrag);
            }
        });
        childAtDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The attendance type is stored before navigating, so the Attendance screen opens
                // on child or staff attendance depending on the tapped card.
                selAttType = "childAtt";
                selectedActivity("Attendance");
            }
        });
        staffAtDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selAttType = "staffAtt";
                selectedActivity("Attendance");
            }
        });
        // Pending navigation is taken in a fixed order: a redirect link wins over a notification
        // target, which wins over shared photos or a linked module. Each of the first two is
        // cleared once used, so recreating the view does not open the same screen again.
        if (stRedirectLink != null && !stRedirectLink.isEmpty()) {
            String url = stRedirectLink;
            // The field is cleared before loading so a later onViewCreated does not repeat the
            // redirect. The local copy keeps the value for the call below.
            stRedirectLink = null;
            goToLoadUrl(url);
        } else if (notiActivityName != null) {
            selectedActivity(notiActivityName);
            // Cleared after use so returning to this screen does not reopen the notification
            // target.
            notiActivityName = null;
        } else {
            // This flag is not reset here, so every onViewCreated while it is true opens Photos
            // again.
            if (isSharedPhotos)
                selectedActivity("Photos");
            else if (stLinkModule != null) {
                selectedActivity(stLinkModule);
                // Cleared after use, like the notification name, so the module opens only once.
                stLinkModule = null;
            }
        }
    }

    /**
     * Third step of the tour, pointing at the auto-scrolling pager. Dismissing it moves on to the
     * last step.
     */
    private void showIntro() {
        new GuideView.Builder(getActivity())
                .setTitle("Watch Demo")
                .setContentText("See how Kriyo app makes your life easy")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(myPager)
                .setPointerType(PointerType.circle)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {

                        showGetStartedIntro();
                    }
                })
                .build()
                .show();
    }

    /**
     * First step of the tour. The tour then runs See All, then Help, then Watch Demo, then Get
     * Started, with each step shown from the previous step's onDismiss.
     */
    private void showSeeAllFeaturesIntro() {
        new GuideView.Builder(getActivity())
                .setTitle("See All Features")
                .setContentText("Click here to explore all the options in Kriyo")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(seeAllHeaderLay)
                .setPointerType(PointerType.circle)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showHelpIntro();
                    }
                })
                .build()
                .show();
    }

    /**
     * Second step of the tour, pointing at the movable help button. Dismissing it moves on to the
     * demo step.
     */
    private void showHelpIntro() {
        new GuideView.Builder(getActivity())
                .setTitle("Help")
                .setContentText("Check out the easy tutorials and chat with us for any questions")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(helpMovableFB)
                .setPointerType(PointerType.circle)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {
                        showIntro();
                    }
                })
                .build()
                .show();
    }

    /**
     * Last step of the tour. The empty onDismiss ends the chain.
     */
    private void showGetStartedIntro() {
        new GuideView.Builder(getActivity())
                .setTitle("Get Started")
                .setContentText("Click here to see 3 simple steps to go digital")
                .setGravity(Gravity.auto)
                .setDismissType(DismissType.selfView)
                .setTargetView(getStartedMarkLay)
                .setPointerType(PointerType.circle)
                .setContentTextSize(12)
                .setTitleTextSize(14)
                .setGuideListener(new GuideListener() {
                    @Override
                    public void onDismiss(View view) {

                    }
                })
                .build()
                .show();
    }

}
