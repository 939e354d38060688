package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ActivitiesSectionsAdapter;
import com.lorrelix.kriyoschool.adapters.HomeGetStartedAdapter;
import com.lorrelix.kriyoschool.customShowCaseView.GuideView;
import com.lorrelix.kriyoschool.imagecrop.croop.CropImage;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;
import com.lorrelix.kriyoschool.models.PackageBannerModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.UpdatePopUp;
import com.lorrelix.kriyoschool.views.MovableFloatingActionButton;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;
import com.lorrelix.kriyoschool.views.cusomHorizontalCalendar.HorizontalCalendarView;
import com.lorrelix.kriyoschool.views.cusomHorizontalCalendar.Tools;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import q.rorbin.badgeview.QBadgeView;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView favView;
    private HomeGetStartedAdapter homeGetStartedAdapter;
    private ActivitiesSectionsAdapter adapter1;
    private ArrayList<HomePageActsModel> favActsSectionList=new ArrayList<>();
    private ArrayList<GetStartedModel> getStartedModelsList=new ArrayList<>();
    private TextView upgradeText;
    private MaterialButton upgradeBtn;
    private RelativeLayout upgradeLay;
    private CustomPopupWindow customPopupWindow;
    private LinearLayout arrowLayout;
    private TextView txPrgCount;
    private String displayStaffPicUri;
    private RecyclerView getStartedReView;
    private String notiPrg;
    private String notiActivityName;
    private String stFaqCategory,stFaqQuestion,stFaqQuestID;
    private String stNotePrg;
    private String stNoteID;
    private String stOrderID;
    private String stRedirectLink;
    private String stSubActName;
    private String stCommentID;
    private String stActID;
    private String stDemoLink;
    private String stTitle;
    private String stLinkModule;
    private boolean isSharedPhotos=false;

    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    private static final int MEDIA_TYPE_VIDEO = 727;
    private static final int STAFF_PIC_GALLERY_REQ = 101;
    private static final int STAFF_PIC_CAMERA_REQ = 102;

    private Uri mCapturedImageURI;
    private String cameraOutputPath;
    private ArrayList<File> compressfilesList = new ArrayList<>();
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    private final int REQUEST_TAKE_GALLERY_VIDEO = 550;
    private final int VIDEO_CAPTURE = 551;
    private Uri deleteFileUri;
    String[] optionsArray = {"Photos", "Video", "Albums"};
    /**
     * Locale.US keeps the digits of yyyy-MM-dd in ASCII whatever the device locale, e.g.
     * 2024-03-05.
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private HashMap<String,Integer> activityMap=new HashMap<>();
    HorizontalCalendarView horizontalCalendarView;
    String selDate;
    private Dialog camera;
    private Userdata userData;
    private CardView staffAtDetails,parentUpdateDetails;
    private TextView fromSchoolNotes;
    private TextView fromParentNotes;
    private Dialog logoutDialog;
    private LinearLayout getStartedMarkLay;
    private CardView schUpdateDetails;
    private String videoFileAbsPath;
    private ArrayList<HomepageDetailsModel> fromSchooLList=new ArrayList<HomepageDetailsModel>();
    private ArrayList<HomepageDetailsModel> fromParentsList=new ArrayList<HomepageDetailsModel>();
    private TextView fromSchChilds;
    private TextView fromSchUpdates;
    private TextView staffAbsent;
    private TextView staffNotMarked;

    private TextView childAbsent;
    private TextView childPresent;
    private TextView childNotMarked;
    private TextView staffpresent;
    private ImageView profileImage;

    private SelectItemsDialog dialog;
    private Uri mCapturedVideoURI;
    private UpdatePopUp updatePopUp;
    private CropImage.ActivityResult result;
    private TextView atChildHeader;
    private TextView atStaffHeader;
    private Shared sp;
    private SummaryChiledModel chiledModel;
    private Dialog optionsDialog;
    private CardView childAtDetails;
    private ProgressDialog downloadProgress;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private QBadgeView notiBadgeView;
    private int notiCount;
    AmazonS3Client s3;
    TransferUtility transferUtility;

    private GuideView.Builder builder;

    private float viewNewx=-1.0F;
    private float viewNewY=-1.0F;
    private boolean isOnSaveInstanceStateCalled=false;
    private String selAttType=null;

    private Dialog subscribeAlertDialog;
    private ArrayList<GetStartedModel> demosList=new ArrayList<>();
    private Dialog optionsDilaog;

    private LinearLayout seeAllHeaderLay;
    private NestedScrollView nestedScrollView;
    private GuideView mGuideView;
    private MovableFloatingActionButton helpMovableFB;
    private AutoScrollViewPager myPager = null;
    private BaseViewPagerAdapter<String> mDemoViewPagerAdapter;
    private Userdata.Details currentUser;
    private ImageView menuLay;
    private View yellowSep;

    private RelativeLayout schoolSelLay;
    private TextView schoolNameText;
    private ImageView hamburgerIcon;

    private ArrayList<PackageBannerModel> pkgBannerCondiList=new ArrayList<>();

    // Handles clicks on the demo banner items by their category
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int position, Object object) {
            // The cast assumes the pager adapter holds only GetStartedModel items; any other type
            // throws ClassCastException.
            GetStartedModel model = (GetStartedModel) object;
            // Items without a category are ignored, and unknown categories fall through to the
            // default case and do nothing.
            if (model.getCategory() != null) {
                String category = model.getCategory();
                switch (category) {
                    case "HTML":
                        // HTML and TEXT items with no link or text are silently skipped.
                        if (model.getHTMLlink() != null) {
                            goToLoadUrl(model.getHTMLlink());
                        }
                        break;
                    case "TEXT":
                        if (model.getDetailedtext() != null) {
                            goToShowText(model);
                        }
                        break;
                    case "Feature": {
                        String featurename = model.getFeaturename();
                        if (featurename != null) {
                            if (featurename.equals("Explore Kriyo App")) {
                                // The current school is read again at click time, so a school
                                // switched after onCreate is reflected in the help URL.
                                currentUser = sp.getCurrentSchool(getActivity());
                                String androidId = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
                                String deviceModel = Build.MODEL;
                                String osVersion = Build.VERSION.RELEASE;
                                String versionName;
                                try {
                                    versionName = getContext().getPackageManager()
                                            .getPackageInfo(getContext().getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    // On lookup failure the version is sent as an empty appVersion
                                    // value rather than aborting the click.
                                    versionName = "";
                                }
                                // If any encode call throws, the values after it stay unencoded.
                                // The catch cannot run in practice because UTF-8 is always
                                // supported on Java.
                                try {
                                    androidId = URLEncoder.encode(androidId, "UTF-8");
                                    deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
                                    osVersion = URLEncoder.encode(osVersion, "UTF-8");
                                    versionName = URLEncoder.encode(versionName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String helpUrl = "https://help-tools.example/help?faqId=QUE0101&userId=s_"
                                        + currentUser.get_id() + "&schoolid=P_"
                                        + currentUser.getSchoolid() + "&mobile="
                                        + currentUser.getMobile() + "&countryCode="
                                        + currentUser.getCountryCode()
                                        + "&appName=Kriyo%20School&platform=Android&appmodelName=" + androidId + deviceModel
                                        + "&appVersion=" + versionName + "&appOS=" + osVersion;
                                // The email parameter is appended only when the current user has
                                // an email; otherwise the URL is identical to helpUrl without it.
                                String finalUrl = currentUser.getEmail() != null
                                        ? "https://help-tools.example/help?faqId=QUE0101&userId=s_"
                                        + currentUser.get_id() + "&schoolid=P_"
                                        + currentUser.getSchoolid() + "&mobile="
                                        + currentUser.getMobile() + "&countryCode="
                                        + currentUser.getCountryCode()
                                        + "&appName=Kriyo%20School&platform=Android&appmodelName=" + androidId + deviceModel
                                        + "&appVersion=" + versionName + "&appOS=" + osVersion + "&email="
                                        + currentUser.getEmail() : helpUrl;
                                HelpWebViewFragment helpFragment = new HelpWebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("category", "Get Started");
                                bundle.putString("title", "Get onboard Kriyo app");
                                bundle.putString("url", finalUrl);
                                helpFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).replaceFragment(helpFragment);
                                // Leaving the switch here means the "Explore Kriyo App" feature
                                // opens only the help page and never reaches selectedActivity
                                // below.
                                break;
                            }
                            // For other feature names the name itself is passed on as the activity
                            // to open.
                            selectedActivity(featurename);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The selected date starts as today, so screens that use it default to the current day.
        selDate=Tools.getFormattedDateToday();

        // Both the user data and the current school are loaded before the arguments are parsed, so
        // they are available for every notification path.
        sp = new Shared();
        userData = sp.getuserData(getActivity());
        currentUser=sp.getCurrentSchool(getActivity());
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();

            if (arguments.containsKey("activityname")) {
                notiActivityName=arguments.getString("activityname");
                // Only these six percent escapes are decoded; any other escape stays as literal
                // text. The name must be non-null here, because replace on a null value throws.
                notiActivityName=notiActivityName.replace("%20", " ");
                notiActivityName=notiActivityName.replace("%7C", "|");
                notiActivityName=notiActivityName.replace("%27", "'");
                notiActivityName=notiActivityName.replace("%21", "!");
                notiActivityName=notiActivityName.replace("%22", "\"");
                notiActivityName=notiActivityName.replace("%26", "&");
                // The child model is read only for Observation and ChildUpdate; for every other
                // name chiledModel stays null.
                if(notiActivityName.equals("Observation") || notiActivityName.equals("ChildUpdate")) {
                    chiledModel = arguments.getParcelable("childmodels");
                }else if(notiActivityName.equals("FAQ")){
                    stFaqCategory=arguments.getString("faqCategory");
                    stFaqQuestion=arguments.getString("faqQuestion");
                    stFaqQuestID=arguments.getString("faqQuestionID");
                }else if(notiActivityName.equals("PurchaseOrder")){
                    stOrderID=arguments.getString("orderid");
                }else if(notiActivityName.equals("Note")){
                    // Both keys must be present, otherwise neither note field is set and both stay
                    // null.
                    if(arguments.containsKey("programName") && arguments.containsKey("parentNoteId")) {
                        stNotePrg=arguments.getString("programName");
                        stNoteID=arguments.getString("parentNoteId");
                    }
                }
            }

            // Each optional argument below leaves its field null when its key is absent.
            if (arguments.containsKey("programid")) {
                notiPrg=arguments.getString("programid");
            }

            if (arguments.containsKey("redirectlink")) {
                stRedirectLink=arguments.getString("redirectlink");
            }

            if (arguments.containsKey("subActName")) {
                stSubActName=arguments.getString("subActName");
            }

            if (arguments.containsKey("commentID")) {
                stCommentID=arguments.getString("commentID");
            }
            if (arguments.containsKey("actID")) {
                stActID=arguments.getString("actID");
            }

            if (arguments.containsKey("demoLink")) {
                stDemoLink=arguments.getString("demoLink");
            }

            if (arguments.containsKey("title")) {
                stTitle=arguments.getString("title");
            }

            // Either key enables shared-photo handling; only the presence of the key matters, not
            // its value.
            if (arguments.containsKey("sharedPhotos")) {
                isSharedPhotos=true;
            } else if(arguments.containsKey("sharedPhoto")) {
                isSharedPhotos=true;
            }

            if (arguments.containsKey("linkModule")) {
                stLinkModule=arguments.getString("linkModule");
            }

        }

        //S3 Configuration
        s3 = new AWSUtility().credentialsProvider(getActivity());
        // TransferUtility is given the application context so it is not tied to this fragment's
        // activity lifetime.
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager attaches it
        // to the container itself.
        View view = inflater.inflate(R.layout.home_page_new_lay, container, false);

        // Only the captured video URI is restored, and it is read from the "picUri" key; every
        // other field starts fresh after recreation.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            mCapturedVideoURI=savedInstanceState.getParcelable("picUri");

        }
        return view;
    }


}
