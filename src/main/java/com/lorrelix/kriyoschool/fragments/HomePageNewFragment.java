/*
 * Runs a staff member's home dashboard. It reads the user and current school from Shared storage
 * and starts several Volley requests. Their replies come back through notifySuccess, keyed by
 * request-type strings, and fill the attendance, notes and activity counters and the demo,
 * get-started and package banners. Most taps, banner features, launch arguments and deep-link
 * names go through selectedActivity, which checks permissions or network and then swaps in another
 * screen with MainActivity.replaceFragment. Attendance, QR check-in and room ratio first fetch the
 * school's last unmark time and may call an unmark endpoint before opening. Camera and picker
 * results arrive in onActivityResult, and a cropped profile picture enters through setImageData,
 * is uploaded to S3 and then saved with a PUT request; the hosting activity must be MainActivity,
 * since the code casts to it throughout.
 */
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.WindowManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.lorrelix.kriyoschool.customShowCaseView.GuideListener;
import com.lorrelix.kriyoschool.customShowCaseView.config.DismissType;
import com.lorrelix.kriyoschool.customShowCaseView.config.Gravity;
import com.lorrelix.kriyoschool.customShowCaseView.config.PointerType;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.VersionCheck;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.android.volley.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import android.text.format.DateFormat;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import android.view.ViewTreeObserver;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.customRatingView.RatingDialogFragment;
import com.lorrelix.kriyoschool.utils.ActivityIconsUtils;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import android.Manifest;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.Button;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.lorrelix.kriyoschool.adapters.SelectGalleryOptionsAdapter;
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;
import com.lorrelix.kriyoschool.utils.LogoutUtils;
import java.util.Map;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import com.lorrelix.kriyoschool.imagecrop.CropImageFragment;
import com.lorrelix.kriyoschool.utils.FileUtils;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;
import android.graphics.Color;
import android.os.StrictMode;
import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Horizontal favourites row; its adapter is replaced, not reused, each time setFavActsList
     * runs, so any code holding the old adapter sees stale data.
     */
    private RecyclerView favView;
    /**
     * Adapter for the get-started row; dashBoardHelp refills getStartedModelsList and then calls
     * notifyDataSetChanged on this adapter so the row redraws.
     */
    private HomeGetStartedAdapter homeGetStartedAdapter;
    /**
     * Current favourites adapter; setFavActsList notifies it after clearing the list, then builds
     * a new one around the rebuilt list.
     */
    private ActivitiesSectionsAdapter adapter1;
    /**
     * Backs the favourites row. setFavActsList fills it from the saved names or the defaults and
     * always appends the Edit entry last, which is why both edit flows copy the list and drop its
     * final element before handing it on.
     */
    private ArrayList<HomePageActsModel> favActsSectionList=new ArrayList<>();
    /**
     * Get-started items from the GetStarted array of the dashBoardHelp reply, keeping only entries
     * whose displayORnot is "1"; setData checks its size to decide whether the help content must
     * be fetched again.
     */
    private ArrayList<GetStartedModel> getStartedModelsList=new ArrayList<>();
    private TextView upgradeText;
    private MaterialButton upgradeBtn;
    private RelativeLayout upgradeLay;
    /**
     * Overflow menu popup built fresh by openMenuSelPopup on each tap; kept in a field so
     * onDestroyView can dismiss it if still showing.
     */
    private CustomPopupWindow customPopupWindow;
    /**
     * Dropdown arrow beside the school name, shown only when the user belongs to more than one
     * school.
     */
    private LinearLayout arrowLayout;
    /**
     * Label next to the school-updates card that shows how many program rows the last counts reply
     * contained, for example (3 programs).
     */
    private TextView txPrgCount;
    /**
     * URL of the staff member's current profile picture. setData loads it from the current school,
     * a finished S3 upload replaces it, removing the picture clears it, and postingStaffPic sends
     * it, or JSON null when it is null.
     */
    private String displayStaffPicUri;
    private RecyclerView getStartedReView;
    /**
     * Program id from the launch arguments; the Billing and Fee Invoices case forwards it to the
     * billing screen as notifyPrg.
     */
    private String notiPrg;
    /**
     * Module name from the launch arguments, with a few percent escapes turned back into
     * characters; onViewCreated opens it once through selectedActivity and then clears it.
     */
    private String notiActivityName;
    /**
     * FAQ target from a notification launch; goToHelpFAQ builds and opens the help page only when
     * category, question id and question are all set.
     */
    private String stFaqCategory,stFaqQuestion,stFaqQuestID;
    /**
     * Program name and note id for a Note launch; both are set only when the arguments carry both
     * keys, and the Parent Notes case clears them after opening that note.
     */
    private String stNotePrg;
    private String stNoteID;
    /**
     * Order id forwarded to OrdersSummary by the PurchaseOrder case; it stays null for other
     * launches and is passed as null then.
     */
    private String stOrderID;
    /**
     * Link from the launch arguments; when non-empty, onViewCreated opens it in an external viewer
     * instead of any module, clearing the field first.
     */
    private String stRedirectLink;
    private String stSubActName;
    /**
     * Comment id that goes with stActID for History and StaffCommunication launches; each of those
     * cases clears both ids after use.
     */
    private String stCommentID;
    /**
     * Target item id from a launch. History opens this item's details instead of the summary and
     * StaffCommunication opens this conversation; both cases clear it afterwards so a later tap
     * opens the normal screen.
     */
    private String stActID;
    /**
     * Link opened by the WatchDemo case in WebviewFragment; WatchDemo does nothing while it is
     * null.
     */
    private String stDemoLink;
    /**
     * Title from the launch arguments; StaffCommunication marks the conversation as a like when
     * the title contains the word liked.
     */
    private String stTitle;
    /**
     * Module name from the launch arguments, opened once by onViewCreated only when no redirect
     * link, notification module or shared photos apply, then cleared.
     */
    private String stLinkModule;
    /**
     * True when the launch carried shared images under sharedPhotos or sharedPhoto. The Photos
     * case then skips the chooser and takes those images, and resets this flag whichever path it
     * takes.
     */
    private boolean isSharedPhotos=false;

    /**
     * Images chosen for sharing, grouped by album: each key is a folder name and each value the
     * file paths in it. Camera shots go under the key KriyoImages, and the whole map is handed to
     * SelectedPhotosDisplayFragment.
     */
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();

    private static final int MEDIA_TYPE_VIDEO = 727;
    /**
     * Request codes for the profile picture flow; onActivityResult uses them to send the picked or
     * captured image to the crop screen, and 101 doubles as the permission request code when
     * picking from the gallery.
     */
    private static final int STAFF_PIC_GALLERY_REQ = 101;
    private static final int STAFF_PIC_CAMERA_REQ = 102;

    /**
     * Output URI given to the camera. On Android 10 and above it is a new MediaStore Downloads
     * entry whose file path is looked up when the result returns; below that it is a FileProvider
     * URI for the file whose path is already in cameraOutputPath.
     */
    private Uri mCapturedImageURI;
    /**
     * File path of the latest camera shot: set before launching the camera below Android 10, and
     * resolved from mCapturedImageURI in onActivityResult on Android 10 and above.
     */
    private String cameraOutputPath;
    /**
     * Compressed copies made for the profile picture upload; they are deleted once the S3 transfer
     * completes or fails, or right away when compression fails.
     */
    private ArrayList<File> compressfilesList = new ArrayList<>();
    /**
     * Cropped images recorded during a profile picture upload; deleteCroppedFiles removes them
     * after the server accepts the picture update.
     */
    private ArrayList<File> croppedFilesList = new ArrayList<>();
    /**
     * Request codes for a picked video and a recorded video; onActivityResult refuses either when
     * the file is larger than 50 MB.
     */
    private final int REQUEST_TAKE_GALLERY_VIDEO = 550;
    private final int VIDEO_CAPTURE = 551;
    /**
     * Old picture URL marked for deletion when the user removes the picture; deletePicFromS3 uses
     * it after the update succeeds and then clears it.
     */
    private Uri deleteFileUri;
    String[] optionsArray = {"Photos", "Video", "Albums"};
    /**
     * Parses yyyy-MM-dd strings back into dates so that two timestamps can be compared by calendar
     * day only, ignoring the time of day.
     */
    private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private HashMap<String,Integer> activityMap=new HashMap<>();
    /**
     * Calendar strip whose selected day drives every dashboard count request.
     */
    HorizontalCalendarView horizontalCalendarView;
    /**
     * Selected dashboard day as the calendar's date string. It starts as today, and
     * calDashBoardApis compares it with today to choose between four live count requests and one
     * past-day request.
     */
    String selDate;
    /**
     * Chooser dialog for camera or gallery, shared by the photo and the video flows; each flow
     * builds a new dialog into this field.
     */
    private Dialog camera;
    /**
     * Logged-in user data, including the token sent with most requests; reloaded from Shared
     * storage by setData, setFavActsList and calGetRateApi.
     */
    private Userdata userData;
    /**
     * Staff attendance card and parent notes card; tapping either opens its detail screen.
     */
    private CardView staffAtDetails,parentUpdateDetails;
    private TextView fromSchoolNotes;
    private TextView fromParentNotes;
    private Dialog logoutDialog;
    private LinearLayout getStartedMarkLay;
    private CardView schUpdateDetails;
    private String videoFileAbsPath;
    /**
     * Per-program activity and child counts, filled by the AU and ALLPast replies and handed whole
     * to HomePageDetailsMainFrag when a card is tapped.
     */
    private ArrayList<HomepageDetailsModel> fromSchooLList=new ArrayList<HomepageDetailsModel>();
    /**
     * Per-program note counts, from school and from parents, filled by the PNU and ALLPast replies
     * and passed along with the list above.
     */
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

    /**
     * Item picker shared by the QR Download and SMS/Email cases; kept so onDestroyView can dismiss
     * it and so SMS/Email can skip rebuilding it while one is visible.
     */
    private SelectItemsDialog dialog;
    /**
     * Output URI for a video recording. onSaveInstanceState keeps it under the key picUri so the
     * VIDEO_CAPTURE result can still be resolved if the fragment is recreated while the camera is
     * open.
     */
    private Uri mCapturedVideoURI;
    /**
     * Update prompt built from the version reply; stored so its own OK handler and onDestroyView
     * can dismiss it.
     */
    private UpdatePopUp updatePopUp;
    /**
     * Latest crop result for the profile picture. The picture chooser offers removal when this or
     * displayStaffPicUri is set, and an upload or removal clears it.
     */
    private CropImage.ActivityResult result;
    private TextView atChildHeader;
    private TextView atStaffHeader;
    /**
     * Shared-preferences helper used for every read and write of user, school, favourites and
     * flags.
     */
    private Shared sp;
    /**
     * Child passed with Observation and ChildUpdate launches; ChildUpdate reads its id, so it must
     * be set for that launch.
     */
    private SummaryChiledModel chiledModel;
    /**
     * Options dialog from setOptionsPopup; any open one is dismissed before a new one is built.
     */
    private Dialog optionsDialog;
    private CardView childAtDetails;
    /**
     * Horizontal progress dialog shown during the profile picture upload and moved by
     * onProgressUpdate.
     */
    private ProgressDialog downloadProgress;
    /**
     * Pull-to-refresh container; every reply or error handled here turns its spinner off.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private QBadgeView notiBadgeView;
    /**
     * Unread notification count from the totalNotiCount reply; the menu popup hides the badge at 0
     * and shows at most 99.
     */
    private int notiCount;
    /**
     * S3 client built in onCreate; used by the upload transfer, to build the uploaded object's URL
     * and to delete a removed picture.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;

    private GuideView.Builder builder;

    /**
     * Last position of the draggable help button, saved in onPause and restored in onResume; -1 in
     * either field means no position has been saved yet.
     */
    private float viewNewx=-1.0F;
    private float viewNewY=-1.0F;
    /**
     * True after onSaveInstanceState until the next onViewStateRestored or onResume;
     * goToRateDialog refuses to show its dialog fragment while it is set, because committing a
     * fragment transaction after the state is saved throws.
     */
    private boolean isOnSaveInstanceStateCalled=false;
    /**
     * Which attendance card was tapped: staffAtt, childAtt, or null for any other route. The
     * Attendance case picks the permission to check from it, and it is cleared when the attendance
     * screen opens.
     */
    private String selAttType=null;

    /**
     * Prompt shown when the subscription checked by the Chrysalis case is missing or expired.
     */
    private Dialog subscribeAlertDialog;
    /**
     * Demo banner items whose displayORnot is "1", shown by the auto-scrolling pager; setData
     * hands it to the pager again instead of refetching when this list and the get-started list
     * both hold items.
     */
    private ArrayList<GetStartedModel> demosList=new ArrayList<>();
    /**
     * Profile picture chooser (gallery, camera, remove), built fresh by openPhotoSelPopup.
     */
    private Dialog optionsDilaog;

    private LinearLayout seeAllHeaderLay;
    private NestedScrollView nestedScrollView;
    private GuideView mGuideView;
    private MovableFloatingActionButton helpMovableFB;
    /**
     * Auto-scrolling demo pager. onResume, onPause and onDestroy forward to it, and
     * setViewPagerDimensions sizes it after layout.
     */
    private AutoScrollViewPager myPager = null;
    private BaseViewPagerAdapter<String> mDemoViewPagerAdapter;
    /**
     * Current school entry for the user; many methods reread it from Shared storage before use so
     * they see the latest selection.
     */
    private Userdata.Details currentUser;
    private ImageView menuLay;
    private View yellowSep;

    private RelativeLayout schoolSelLay;
    private TextView schoolNameText;
    private ImageView hamburgerIcon;

    /**
     * Package banner rules from the dashBoardHelp reply; setPackageBanner shows the first rule
     * matching the school's country, package and day condition.
     */
    private ArrayList<PackageBannerModel> pkgBannerCondiList=new ArrayList<>();

    // Handles clicks on the demo banner items by their category
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener = new BaseViewPagerAdapter.OnAutoViewPagerItemClickListener() {
        @Override
        public void onItemClick(int position, Object object) {
            // Items in this pager are the GetStartedModel objects from demosList that were given
            // to mDemoViewPagerAdapter.add, so the cast matches what was added.
            GetStartedModel model = (GetStartedModel) object;
            if (model.getCategory() != null) {
                String category = model.getCategory();
                // HTML opens the link in an external viewer, TEXT opens the text screen, and
                // Feature opens a module by name; an unknown category, or a missing link or text,
                // does nothing.
                switch (category) {
                    case "HTML":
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
                            // The explore-app feature opens a help page in HelpWebViewFragment
                            // instead of a module, so this case breaks out before reaching
                            // selectedActivity.
                            if (featurename.equals("Explore Kriyo App")) {
                                currentUser = sp.getCurrentSchool(getActivity());
                                // The device id, model, OS release and app version are sent to the
                                // help page as query parameters.
                                String androidId = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
                                String deviceModel = Build.MODEL;
                                String osVersion = Build.VERSION.RELEASE;
                                String versionName;
                                try {
                                    versionName = getContext().getPackageManager()
                                            .getPackageInfo(getContext().getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    versionName = "";
                                }
                                try {
                                    // Each value is URL-encoded so spaces or symbols, for example
                                    // in a model name like Pixel 7, become %20 and the like and
                                    // cannot break the query string.
                                    androidId = URLEncoder.encode(androidId, "UTF-8");
                                    deviceModel = URLEncoder.encode(deviceModel, "UTF-8");
                                    osVersion = URLEncoder.encode(osVersion, "UTF-8");
                                    versionName = URLEncoder.encode(versionName, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                // Query without the email; finalUrl uses this when the user has no
                                // email, and otherwise the same query with &email= appended.
                                // appmodelName carries the device id and the model joined with no
                                // separator.
                                String helpUrl = "https://help-tools.example/help?faqId=QUE0101&userId=s_"
                                        + currentUser.get_id() + "&schoolid=P_"
                                        + currentUser.getSchoolid() + "&mobile="
                                        + currentUser.getMobile() + "&countryCode="
                                        + currentUser.getCountryCode()
                                        + "&appName=Kriyo%20School&platform=Android&appmodelName=" + androidId + deviceModel
                                        + "&appVersion=" + versionName + "&appOS=" + osVersion;
                                String finalUrl = currentUser.getEmail() != null
                                        ? "https://help-tools.example/help?faqId=QUE0101&userId=s_"
                                        + currentUser.get_id() + "&schoolid=P_"
                                        + currentUser.getSchoolid() + "&mobile="
                                        + currentUser.getMobile() + "&countryCode="
                                        + currentUser.getCountryCode()
                                        + "&appName=Kriyo%20School&platform=Android&appmodelName=" + androidId + deviceModel
                                        + "&appVersion=" + versionName + "&appOS=" + osVersion + "&email="
                                        + currentUser.getEmail() : helpUrl;
                                // The help page opens inside the app with a fixed category and
                                // title taken from these literals.
                                HelpWebViewFragment helpFragment = new HelpWebViewFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("category", "Get Started");
                                bundle.putString("title", "Get onboard Kriyo app");
                                bundle.putString("url", finalUrl);
                                helpFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).replaceFragment(helpFragment);
                                break;
                            }
                            // Every other feature name is treated as a module name and routed like
                            // a tap.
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

    /**
     * Loads the user and current school, records everything the launch arguments ask for, and
     * builds the S3 client and transfer helper. Nothing is opened here; onViewCreated acts on the
     * stored values once the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dashboard starts on today's date.
        selDate=Tools.getFormattedDateToday();

        sp = new Shared();
        userData = sp.getuserData(getActivity());
        currentUser=sp.getCurrentSchool(getActivity());
        // Arguments are present only when the screen is opened from a notification, a share or a
        // deep link; a plain launch skips all of this.
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();

            if (arguments.containsKey("activityname")) {
                notiActivityName=arguments.getString("activityname");
                // Only these escapes are decoded, so for example Parent%20Notes becomes Parent
                // Notes and A%7CB becomes A|B, while any other %xx sequence stays as it is.
                notiActivityName=notiActivityName.replace("%20", " ");
                notiActivityName=notiActivityName.replace("%7C", "|");
                notiActivityName=notiActivityName.replace("%27", "'");
                notiActivityName=notiActivityName.replace("%21", "!");
                notiActivityName=notiActivityName.replace("%22", "\"");
                notiActivityName=notiActivityName.replace("%26", "&");
                // Extra values are read only for the module that uses them: a child for
                // Observation and ChildUpdate, the FAQ triple, an order id, or a note target.
                if(notiActivityName.equals("Observation") || notiActivityName.equals("ChildUpdate")) {
                    chiledModel = arguments.getParcelable("childmodels");
                }else if(notiActivityName.equals("FAQ")){
                    stFaqCategory=arguments.getString("faqCategory");
                    stFaqQuestion=arguments.getString("faqQuestion");
                    stFaqQuestID=arguments.getString("faqQuestionID");
                }else if(notiActivityName.equals("PurchaseOrder")){
                    stOrderID=arguments.getString("orderid");
                }else if(notiActivityName.equals("Note")){
                    // Both keys must be present, otherwise the Parent Notes screen opens without a
                    // target note.
                    if(arguments.containsKey("programName") && arguments.containsKey("parentNoteId")) {
                        stNotePrg=arguments.getString("programName");
                        stNoteID=arguments.getString("parentNoteId");
                    }
                }
            }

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

            // Either key marks a share launch; the Photos case later reads the list under
            // sharedPhotos, or the single path under sharedPhoto when the list is absent.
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
        // The transfer helper wraps the S3 client with the application context;
        // goToUpdateProfilePic uses it for the profile picture upload.
        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();
    }

    /**
     * Inflates the home layout and restores a pending recording URI; views are bound later, in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_new_lay, container, false);

        // Brings back the recording URI saved in onSaveInstanceState, so a VIDEO_CAPTURE result
        // that arrives after recreation can still be resolved.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            mCapturedVideoURI=savedInstanceState.getParcelable("picUri");

        }
        return view;
    }

    /**
     * Prepares the host activity for this screen, binds views, loads data, checks the app version
     * and wires every click handler, then opens whatever the launch arguments asked for. initView
     * must run before setupCalendarDates and setData because both use the bound views, and the
     * launch handling comes last so the screen it opens replaces a fully set up home page.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The home screen is locked to portrait and the soft keyboard pans the layout instead of
        // resizing it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).unlockDrawer();
        // Binding comes first; the calendar setup, setData and all the listeners below read these
        // view fields.
        initView(view);
        setupCalendarDates();
        // Status 0 keeps the drawer header as it is and starts the notification count, dashboard
        // counts, help content and favourites loads.
        setData(0);
        // The installed version label is set at once from the last stored store version, before
        // the version reply arrives.
        VersionCheck versionCheck = new VersionCheck(getActivity());
        String deviceVersion = versionCheck.getDeviceVersion();
        String playStoreVer = sp.getPlayStoreVer(getActivity());
        // The guided intro runs only on the first visit. It scrolls to the bottom so its targets
        // are on screen and then chains See All Features, Help, Watch Demo and Get Started, each
        // step starting when the previous one is dismissed. The flag is saved immediately, so the
        // intro does not return even if the user leaves halfway.
        if (!sp.getShowCaseFlag(getActivity())) {
            // Posted with a 100 ms delay so the scroll view has laid out its child before its
            // bottom edge is measured.
            nestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.scrollTo(0, nestedScrollView.getChildAt(0).getBottom());
                    showSeeAllFeaturesIntro();
                }
            }, 100);
            sp.saveShowCaseFlag(getActivity(), true);
        }
        // The stored store version is compared with the installed one after trimming and
        // lowercasing. Equal marks the build latest and hides the update row, different marks it
        // old and shows the row, and with nothing stored the build is shown as latest. The update1
        // reply repeats this check with a fresh version.
        if (playStoreVer != null) {
            sp.savePlayStoreVer(getActivity(), playStoreVer);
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
        // Requests the latest version details; notifySuccess handles the reply under update1,
        // where the label is refreshed and an update prompt may appear.
        new VolleyService(this).Login(0, "https://version.school-app.example/Prod/api/Version/SchoolAndroid", null, "update1");
        ((MainActivity) getActivity()).picSelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPhotoSelPopup();
            }
        });
        // Opens the package details only when the user holds the PackageDetails permission;
        // otherwise MainActivity shows its permission popup for that permission.
        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.PackageDetails))) {
                    KriyoSubscriptionFragment kriyoSubscriptionFragment = new KriyoSubscriptionFragment();
                    AppController.getInstance().trackEvent("Package Details");
                    ((MainActivity) getActivity()).replaceFragment(kriyoSubscriptionFragment);
                } else
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.PackageDetails));
            }
        });
        // The draggable help button opens the support FAQ screens through setChat(1).
        helpMovableFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    setChat(1);
                }
            }
        });
        // Taps on the favourites row open the tapped module by name; NO_POSITION taps are ignored.
        favView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), favView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // A favourite named History opens the Reports options popup, which lists the
                    // logs and the outbox, instead of going straight to the school log.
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
        // Taps on the get-started row use the same category routing as the demo pager: HTML opens
        // a link, TEXT opens the text screen, Feature opens a module.
        getStartedReView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), getStartedReView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    GetStartedModel getStartedModel = getStartedModelsList.get(position);
                    if (getStartedModel.getCategory() != null) {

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
                                    // The explore-app feature opens the help page with device
                                    // details; any other feature name goes to selectedActivity.
                                    if (featurename.equals("Explore Kriyo App")) {
                                        currentUser = sp.getCurrentSchool(getActivity());
                                        // Device details are gathered and URL-encoded the same way
                                        // as in the pager listener; the version stays empty when
                                        // the package lookup fails.
                                        String deviceName = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                                        String appmodelname = Build.MODEL;
                                        String appOS = Build.VERSION.RELEASE;
                                        String appVersion;

                                        String url;
                                        try {
                                            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                            appVersion = pInfo.versionName;
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                            appVersion = "";
                                        }
                                        try {
                                            deviceName = URLEncoder.encode(deviceName, "UTF-8");
                                            appmodelname = URLEncoder.encode(appmodelname, "UTF-8");
                                            appOS = URLEncoder.encode(appOS, "UTF-8");
                                            appVersion = URLEncoder.encode(appVersion, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        // The email parameter is appended only when the user has
                                        // an email.
                                        if (currentUser.getEmail() != null) {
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
                                        // The help page opens inside the app with a fixed category
                                        // and title.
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
        // Both the profile picture and the hamburger icon open the navigation drawer.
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
        // Switching school is offered only when the user belongs to more than one school; with a
        // single school the tap does nothing.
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
        // The header opens the full feature list.
        seeAllHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    SeeAllFeaturesFragment seeAllFeaturesFragment = new SeeAllFeaturesFragment();
                    ((MainActivity) getActivity()).replaceFragment(seeAllFeaturesFragment);
                }
            }
        });
        // Opens the per-program details with both lists and type From School; the notes card below
        // sends the same lists with type From Parents.
        schUpdateDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected day is turned into its start time and formatted again, so the
                // details screen gets that day in Tools' display format.
                String dateSt = Tools.getFormattedDate(Tools.getStartTimeInMillis(selDate));
                Bundle bundle = new Bundle();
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
        // The card tap records which attendance was requested, so the Attendance case checks only
        // the matching permission and can open straight into staff attendance.
        childAtDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Launch targets are tried in this order: redirect link, notification module, shared
        // photos, link module. Each target is cleared when handled, so a later onViewCreated on
        // the same instance, for example when returning from the back stack, does not open it
        // again.
        if (stRedirectLink != null && !stRedirectLink.isEmpty()) {
            String url = stRedirectLink;
            stRedirectLink = null;
            goToLoadUrl(url);
        } else if (notiActivityName != null) {
            selectedActivity(notiActivityName);
            notiActivityName = null;
        } else {
            // Shared photos are opened through the Photos case, which resets isSharedPhotos
            // itself.
            if (isSharedPhotos)
                selectedActivity("Photos");
            else if (stLinkModule != null) {
                selectedActivity(stLinkModule);
                stLinkModule = null;
            }
        }
    }

    /**
     * Watch Demo step of the intro, pointing at the demo pager; dismissing it starts the Get
     * Started step, which ends the chain.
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
     * First step of the intro, pointing at the See All Features header; dismissing it starts the
     * Help step.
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
     * Help step pointing at the draggable help button; dismissing it starts the Watch Demo step.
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
     * Last step of the intro, pointing at the get-started marker; its dismiss listener starts
     * nothing, so the chain stops here.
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

    /**
     * Shows the overflow menu anchored to the tapped view, with entries for help, all features,
     * editing favourites and notification history, plus a badge for the unread count. Each entry
     * closes the popup before navigating, and nothing happens when the fragment is detached.
     */
    private void openMenuSelPopup(View view) {
        if (getActivity() != null) {
            customPopupWindow = new CustomPopupWindow(getActivity());
            customPopupWindow.initLayout(R.layout.home_menu_options_lay);
            ViewGroup viewGroup = customPopupWindow.getLayout();
            LinearLayout lay1 = viewGroup.findViewById(R.id.lay1),
                    lay2 = viewGroup.findViewById(R.id.lay2),
                    lay3 = viewGroup.findViewById(R.id.lay3),
                    lay4 = viewGroup.findViewById(R.id.lay4);
            TextView tv_count = viewGroup.findViewById(R.id.noti_tx_count);
            // The badge is hidden at zero and capped at 99, so a count of 150 shows 99 and a count
            // of 7 shows 7.
            if (notiCount == 0) {
                tv_count.setVisibility(View.GONE);
            } else {
                tv_count.setVisibility(View.VISIBLE);
                if (notiCount > 99) {
                    tv_count.setText("99");
                } else {
                    tv_count.setText(String.valueOf(notiCount));
                }
            }
            lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the screen change so it does not stay over the
                    // next screen.
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        HelpFaqFragment helpfagFrag = new HelpFaqFragment();
                        ((MainActivity)getActivity()).replaceFragment(helpfagFrag);
                    }
                }
            });
            lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        SeeAllFeaturesFragment seeall = new SeeAllFeaturesFragment();
                        ((MainActivity)getActivity()).replaceFragment(seeall);
                    }
                }
            });
            lay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        MakeFavouriteScreen mkFav = new MakeFavouriteScreen();
                        // The favourites editor gets a copy without the trailing Edit entry: a row
                        // of Diary, Attendance, Edit is sent as Diary, Attendance.
                        ArrayList<HomePageActsModel> lst = new ArrayList<>();
                        lst.addAll(favActsSectionList);
                        lst.remove((lst.size() - 1));
                        Bundle args = new Bundle();
                        args.putParcelableArrayList("favList", lst);
                        mkFav.setArguments(args);
                        ((MainActivity)getActivity()).replaceFragment(mkFav);
                    }
                }
            });
            lay4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        NotificationsHistoryFragment orderHistory = new NotificationsHistoryFragment();
                        ((MainActivity)getActivity()).replaceFragment(orderHistory);
                    }
                }
            });

            // The popup appears anchored to the menu icon that was tapped.
            customPopupWindow.showPopupWindow(view);
        }
    }

    /**
     * Opens the text detail screen with the item's display name and detailed text.
     */
    private void goToShowText(GetStartedModel item) {
        Bundle bundle = new Bundle();
        bundle.putString("name", item.getDisplayname());
        bundle.putString("details", item.getDetailedtext());
        GetStartedTextDetailsFragment getStStartedfrag = new GetStartedTextDetailsFragment();
        getStStartedfrag.setArguments(bundle);
        if (getActivity() != null) {
            ((MainActivity)getActivity()).replaceFragment(getStStartedfrag);
        }
    }


    /**
     * Opens a link in an external app through ACTION_VIEW. Any failure to start it, such as no app
     * that handles the link, is caught and shown as a toast instead of crashing.
     */
    private void goToLoadUrl(String hTMLlink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(hTMLlink));
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppController.getInstance().setToast("No app is found to load url");
        }
    }


    /**
     * Loads the static help content: demo banners, get-started items and package banner rules. It
     * sends no token, the reply is handled under dashBoardHelp, and when offline it only shows the
     * snack bar.
     */
    private void calGetStartedApi() {
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                VolleyService vs = new VolleyService(this);
                vs.tokenBase(Request.Method.GET, "https://static.example/Help/DashBoard.json", null, "dashBoardHelp", null);
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    /**
     * Requests the dashboard counts for selDate. The body holds the school id, the day's start and
     * end times as strings, the role, and the user's programs, and the replies fill the cards
     * through notifySuccess. Offline it stops the refresh spinner and shows the snack bar.
     */
    private void calDashBoardApis() {
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                JSONObject object = new JSONObject();
                // The window covers the whole selected day, from its first to its last millisecond
                // as computed by Tools.
                long startTime = Tools.getStartTimeInMillis(selDate);
                long endTime = Tools.getEndTimeInMillis(selDate);
                try {
                    object.put("schoolid", currentUser.getSchoolid());
                    object.put("fromtime", String.valueOf(startTime));
                    object.put("totime", String.valueOf(endTime));
                    // Admins are sent as role Admin, everyone else as Staff.
                    if (currentUser.isAdmin()) {
                        object.put("role","Admin");
                    }else {
                        object.put("role","Staff");
                    }
                    JSONArray jsonArray = new JSONArray();
                    // The untagged entry is dropped, so programs [A, untagged, B] are sent as [A,
                    // B].
                    for (int i = 0; i < currentUser.getPrograms().size(); i++) {
                        if (!currentUser.getPrograms().get(i).equals("untagged")) {
                            jsonArray.put(currentUser.getPrograms().get(i));
                        }
                    }
                    object.put("programs", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Today gets separate live counts; any past day uses one combined request
                if (selDate.equals(Tools.getFormattedDateToday())) {
                    // Each reply arrives on its own under AU, PNU, CCU or SCU and fills only its
                    // own card, so the cards can update in any order.
                    VolleyService vs = new VolleyService(this);
                    vs.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Activities_Count",
                            object, "AU", userData.getToken());
                    VolleyService vs2 = new VolleyService(this);
                    vs2.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_parentNotes_Count",
                            object, "PNU", userData.getToken());
                    VolleyService vs3 = new VolleyService(this);
                    vs3.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Childcheckinouts_Count",
                            object, "CCU", userData.getToken());
                    VolleyService vs4 = new VolleyService(this);
                    vs4.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Staffcheckinouts_Count",
                            object, "SCU", userData.getToken());
                }else {
                    // The ALLPast reply carries all four groups plus the per-program rows in one
                    // object.
                    VolleyService vs = new VolleyService(this);
                    vs.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_PastDay_Count",
                            object, "ALLPast", userData.getToken());
                }
            } else {
                // Offline, the spinner is stopped here because no reply or error will arrive to
                // stop it.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    /**
     * Sets up the calendar strip around selDate. Picking a day stores it, moves the highlight and
     * reloads the dashboard counts for that day; the popup callback does nothing.
     */
    private void setupCalendarDates() {
        horizontalCalendarView.setUpCalendar(4, selDate, new HorizontalCalendarView.OnCalendarListener() {
            @Override
            public void onDateSelected(String date) {
                // selDate must be stored before calDashBoardApis runs, because that method reads
                // it to build the request and choose between today's and past-day endpoints.
                selDate = date;
                horizontalCalendarView.updateSelection(selDate);
                calDashBoardApis();
            }

            @Override
            public void onOpenDateSelectPopup() {
            }
        });

    }

    /**
     * Binds every view field, builds the demo pager adapter, the two horizontal lists and the
     * refresh colours. It must run before any code reads these fields, which is why onViewCreated
     * calls it first.
     */
    private void initView(View view) {
        upgradeBtn = view.findViewById(R.id.upgrade_btn);
        upgradeLay = view.findViewById(R.id.upgrade_lay);
        upgradeText = view.findViewById(R.id.upgrade_text);
        helpMovableFB = view.findViewById(R.id.help_fab);
        nestedScrollView = view.findViewById(R.id.nested_scroll);
        getStartedMarkLay = view.findViewById(R.id.get_started_mark_lay);
        yellowSep = view.findViewById(R.id.yellow_sep);
        hamburgerIcon = view.findViewById(R.id.hamburger_icon);
        txPrgCount = view.findViewById(R.id.prg_count);
        horizontalCalendarView = view.findViewById(R.id.horiz_calendar_view);
        profileImage = view.findViewById(R.id.profile_pic);
        // The badge view is created here but the menu popup shows the count itself.
        notiBadgeView = new QBadgeView(getActivity());
        arrowLayout = view.findViewById(R.id.arrow_lay);
        schoolNameText = view.findViewById(R.id.school_name_text);
        menuLay = view.findViewById(R.id.menu_icon);
        schoolSelLay = view.findViewById(R.id.school_sel_lay);
        atChildHeader = view.findViewById(R.id.children_header_with_count);
        atStaffHeader = view.findViewById(R.id.staff_header_with_count);
        childPresent = view.findViewById(R.id.stu_present_text);
        childAbsent = view.findViewById(R.id.stu_absent_text);
        childNotMarked = view.findViewById(R.id.stu_notmarked_text);
        staffpresent = view.findViewById(R.id.staff_present_text);
        staffAbsent = view.findViewById(R.id.staff_absent_text);
        staffNotMarked = view.findViewById(R.id.staff_notmarked_text);
        fromSchUpdates = view.findViewById(R.id.from_sch_text);
        fromSchChilds = view.findViewById(R.id.from_sch_child_text);
        fromSchoolNotes = view.findViewById(R.id.from_school_notes_text);
        fromParentNotes = view.findViewById(R.id.from_parents_notes_text);
        seeAllHeaderLay = view.findViewById(R.id.see_all_header_lay);

        myPager = view.findViewById(R.id.demo_pager);
        // Each demo page shows the item's image when it has one, otherwise its display name and
        // short summary in a text block; the two are never shown together.
        mDemoViewPagerAdapter = new BaseViewPagerAdapter(getActivity(), R.layout.home_demo_item_lay, listener) {
            @Override
            public void loadContent(View view, int position, Object object) {
                TextView mainText = view.findViewById(R.id.tx_main);
                TextView hintText = view.findViewById(R.id.tx_hint);
                LinearLayout linearLayout = view.findViewById(R.id.tx_values_lay);
                ImageView demoImage = view.findViewById(R.id.img);
                GetStartedModel temp = (GetStartedModel) object;
                // An image is shown only for a non-null, non-empty image string; the placeholder
                // is used while it loads.
                if (temp.getImage() != null && !temp.getImage().isEmpty()) {
                    AppController.getInstance().setImage(temp.getImage(), R.drawable.photos_background, demoImage);
                    demoImage.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    // The drawable is cleared so a page that earlier showed an image does not keep
                    // it.
                    demoImage.setImageDrawable(null);
                    demoImage.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    mainText.setText(temp.getDisplayname());
                    hintText.setText(temp.getShortsummary());
                }
            }

            @Override
            public void setSubTitle(TextView textView, int position, Object object) {
            }
        };
        // Taps on demo pages go to the listener field passed to this adapter.
        myPager.setAdapter(mDemoViewPagerAdapter);

        favView = view.findViewById(R.id.fav_view);
        // Both lists scroll horizontally.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        favView.setLayoutManager(mLayoutManager);

        getStartedReView = view.findViewById(R.id.get_started_re_view);
        getStartedReView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        getStartedReView.setLayoutManager(mLayoutManager1);
        // The adapter is built around getStartedModelsList; dashBoardHelp refills that list and
        // notifies this adapter.
        homeGetStartedAdapter = new HomeGetStartedAdapter(getActivity(), getStartedModelsList);
        getStartedReView.setAdapter(homeGetStartedAdapter);
        homeGetStartedAdapter.notifyDataSetChanged();

        // Pull-to-refresh calls onRefresh on this fragment, which reloads the notification count
        // and the dashboard counts.
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // The four dashboard cards; their click handlers are set in onViewCreated.
        childAtDetails = view.findViewById(R.id.child_att_card);
        staffAtDetails = view.findViewById(R.id.staff_att_card);
        schUpdateDetails = view.findViewById(R.id.sch_updated_card);
        parentUpdateDetails = view.findViewById(R.id.notes_card);

    }

  /**
   * Single callback for every Volley request started here; requestType selects the branch. Where a
   * branch checks status, a false status leaves the screen unchanged, and JSON errors are only
   * printed, so a malformed reply never crashes the screen but may leave a card partly filled.
   */
  @Override
  public void notifySuccess(String requestType, Object response) {

        // Any reply ends a pull-to-refresh, even while other requests from the same refresh are
        // still pending.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);



      // Unread count for the overflow menu badge; it is read the next time the menu opens.
      if(requestType.equals("totalNotiCount")){

          JSONObject jsonObject = (JSONObject) response;
          try {
              if(jsonObject.getBoolean("status")){
                  notiCount = jsonObject.getInt("Count");

              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

      }else if (requestType.equals("AU")) {
      // AU holds today's totals of activities and children plus a detailArray with one row per
      // program; the label shows the row count, so three rows give (3 programs).
      JSONObject jsonObject = (JSONObject) response;

      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String totalActivities = respObject.getString("totalActivities");
          String totalStudents = respObject.getString("totalStudents");
          fromSchUpdates.setText(totalActivities);
          fromSchChilds.setText(totalStudents);


            JSONArray jsonArray = respObject.getJSONArray("detailArray");
            txPrgCount.setText("(" + jsonArray.length() + " programs)");

            // The list is cleared before refilling so repeated loads, such as a refresh or a day
            // change, do not duplicate rows.
            fromSchooLList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("ActivitiesCount"));
                model.setCount2(object.getInt("totalStudents"));
                fromSchooLList.add(model);
            }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("PNU")) {
      // PNU holds today's note totals from school and from parents and fills fromParentsList with
      // one row per program.
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String fromSch = respObject.getString("fromSchool");
          String fromParent = respObject.getString("fromParent");
          fromSchoolNotes.setText(fromSch);
          fromParentNotes.setText(fromParent);

            JSONArray jsonArray = respObject.getJSONArray("detailArray");
            fromParentsList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("fromSchool"));
                model.setCount2(object.getInt("fromParent"));
                fromParentsList.add(model);
            }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("CCU")) {

      // CCU holds today's child attendance; the header shows the total in brackets, for example
      // CHILDREN (42).
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {

          JSONObject respObject = jsonObject.getJSONObject("details");
          String present = respObject.getString("present");
          String absent = respObject.getString("absent");
          String notMarked = respObject.getString("notMarked");

          String totalStds = respObject.getString("totalStds");
          atChildHeader.setText("CHILDREN" + " (" + totalStds + ")");
          childPresent.setText(present);
          childAbsent.setText(absent);
          childNotMarked.setText(notMarked);

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("SCU")) {
      // SCU holds today's staff attendance with the same fields as CCU, except that the total is
      // totalStaff.
      JSONObject jsonObject = (JSONObject) response;
      try {

        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String present = respObject.getString("present");
          String absent = respObject.getString("absent");
          String notMarked = respObject.getString("notMarked");
          String totalStaff = respObject.getString("totalStaff");
          atStaffHeader.setText("STAFF" + " (" + totalStaff + ")");
          staffpresent.setText(present);
          staffAbsent.setText(absent);
          staffNotMarked.setText(notMarked);

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("ALLPast")) {
      // ALLPast fills every card from one reply. details is an array read by position: 0
      // activities and children, 1 notes, 2 child attendance, 3 staff attendance, so a reply with
      // fewer entries throws and the rest of the branch is skipped.
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONArray detailsArray = jsonObject.getJSONArray("details");

          //Activity and children

          JSONObject respObject = detailsArray.getJSONObject(0);
          String totalActivities = respObject.getString("totalActivities");
          String totalStudents = respObject.getString("totalStudents");
          fromSchUpdates.setText(totalActivities);
          fromSchChilds.setText(totalStudents);

          //Notes
          JSONObject respObject1 = detailsArray.getJSONObject(1);
          String fromSch = respObject1.getString("fromSchool");
          String fromParent = respObject1.getString("fromParent");
          fromSchoolNotes.setText(fromSch);
          fromParentNotes.setText(fromParent);

          //Attendance
          JSONObject respObject2 = detailsArray.getJSONObject(2);
          String present = respObject2.getString("present");
          String absent = respObject2.getString("absent");
          String notMarked = respObject2.getString("notMarked");
          String totalStds = respObject2.getString("totalStds");
          atChildHeader.setText("CHILDREN" + " (" + totalStds + ")");
          childPresent.setText(present);
          childAbsent.setText(absent);
          childNotMarked.setText(notMarked);

          //staff
          JSONObject respObject3 = detailsArray.getJSONObject(3);
          String sPresent = respObject3.getString("present");
          String sAbsent = respObject3.getString("absent");
          String sNotMarked = respObject3.getString("notMarked");
          String totalStaff = respObject3.getString("totalStaff");
          atStaffHeader.setText("STAFF" + " (" + totalStaff + ")");
          staffpresent.setText(sPresent);
          staffAbsent.setText(sAbsent);
          staffNotMarked.setText(sNotMarked);


            // detailArray sits at the top level of this reply, not inside details, and each row
            // fills both per-program lists.
            JSONArray jsonArray = jsonObject.getJSONArray("detailArray");
            txPrgCount.setText("(" + jsonArray.length() + " programs)");
            fromSchooLList.clear();
            fromParentsList.clear();

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("ActivitiesCount"));
                model.setCount2(object.getInt("totalStudents"));
                fromSchooLList.add(model);


                // The same row gives the second list its note counts.
                HomepageDetailsModel model1 = new HomepageDetailsModel();
                model1.setPrgName(object.getString("programname"));
                model1.setCount1(object.getInt("fromSchool"));
                model1.setCount2(object.getInt("fromParent"));
                fromParentsList.add(model1);
            }


        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("dashBoardHelp")) {

            // The help JSON must hold DemoBanner, GetStarted and PackageBanner arrays; each is
            // parsed with Gson, and a missing array throws before any list is changed.
            try {
                JSONObject jsonObject = (JSONObject) response;
                JSONArray demoJsonArray = jsonObject.getJSONArray("DemoBanner");
                JSONArray getJsonArray = jsonObject.getJSONArray("GetStarted");
                JSONArray pkgJsonArray = jsonObject.getJSONArray("PackageBanner");


                String demoRespon = "";
                // One list type serves both the demo and get-started arrays because both are read
                // as GetStartedModel.
                Gson gson = new Gson();
                Type listType = new TypeToken<List<GetStartedModel>>() {
                }.getType();
                getStartedModelsList.clear();

                demoRespon = getJsonArray.toString();
                demosList.clear();
                List<GetStartedModel> list = gson.fromJson(demoRespon, listType);
                List<GetStartedModel> demoList = gson.fromJson(demoJsonArray.toString(), listType);

                for (GetStartedModel model : list) {
                    // Only entries with displayORnot equal to "1" are kept, so an entry marked "0"
                    // is dropped from the row.
                    if (model.getDisplayORnot().equals("1")) {
                        getStartedModelsList.add(model);
                    }
                }


                for (GetStartedModel model : demoList) {
                    if (model.getDisplayORnot().equals("1")) {
                        demosList.add(model);
                    }
                }

                // The get-started row redraws from the refilled list.
                homeGetStartedAdapter.notifyDataSetChanged();

                // The filtered demos are given to the pager adapter.
                mDemoViewPagerAdapter.add(demosList);

                demoRespon = pkgJsonArray.toString();
                Type pkgListType = new TypeToken<List<PackageBannerModel>>() {
                }.getType();
                List<PackageBannerModel> pkgBannerList = gson.fromJson(demoRespon, pkgListType);

                // The new rules replace the old ones before the banner is recomputed.
                pkgBannerCondiList.clear();
                pkgBannerCondiList.addAll(pkgBannerList);
                setPackageBanner();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getSchoolPrevTimeAT") ||
            requestType.equals("getSchoolPrevTimeQR") || requestType.equals("getSchoolPrevTimeRR")) {
      // Unmark-time reply for attendance (AT), QR check-in (QR) or room ratio (RR). With no stored
      // time, or a stored time on an earlier day than today, the matching unmark request runs
      // first and its reply opens the screen; on the same day the screen opens straight away.
      JSONObject jsonObject = (JSONObject) response;

      String prevTime = null;
      try {
        if (!jsonObject.isNull("time"))
          prevTime = jsonObject.getString("time");

        // No stored time: the unmark call is sent with the type checkin, barcode or rr, and its
        // reply opens the target screen.
        if (prevTime == null) {
          if (requestType.equals("getSchoolPrevTimeAT"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "checkin", userData.getToken());
          else    if (requestType.equals("getSchoolPrevTimeQR"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "barcode", userData.getToken());
          else if (requestType.equals("getSchoolPrevTimeRR"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "rr", userData.getToken());
        } else {


          //compare the day of the previous time with today

          Date prevDate = null, today = null;

          // Both times are cut down to yyyy-MM-dd and parsed back, so only the calendar day
          // counts: a stored 23:59 yesterday is earlier than today, while 08:00 today is not.
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(Long.parseLong(prevTime));
          String prevStringDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
          new Date().getTime();

          Calendar calendar1 = Calendar.getInstance();
          calendar1.setTimeInMillis(new Date().getTime());
          String todayStringDate = DateFormat.format("yyyy-MM-dd", calendar1).toString();

          try {
            prevDate = format.parse(prevStringDate);
            today = format.parse(todayStringDate);
          } catch (ParseException e) {
            e.printStackTrace();
          }


          Calendar cal1 = Calendar.getInstance();
          Calendar cal2 = Calendar.getInstance();
          cal1.setTime(prevDate);
          cal2.setTime(today);


            // Each type either unmarks first or opens its screen now.
            if (requestType.equals("getSchoolPrevTimeAT")) {

                // An earlier day triggers the unmark call first.
                if (cal1.before(cal2)) {

                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "checkin", userData.getToken());

                }else {
                    // Same day: the wait dialog closes and attendance opens; a staff card tap adds
                    // isStaffAtt to the arguments, and the tap type is cleared either way.
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("Attendance");
                        Fragment fragment = new AttendanceParentFrag();
                        if (selAttType != null) {
                            if (selAttType.equals("staffAtt")) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isStaffAtt", true);
                                fragment.setArguments(bundle);
                            }

                            selAttType = null;
                        }
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    }
                }

          }else if (requestType.equals("getSchoolPrevTimeQR")) {
                // QR check-in follows the same rule and opens BarcodeFragment on the same day.
                if (cal1.before(cal2)) {
                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "barcode", userData.getToken());

                }else {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("QR Check in");
                        ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
                    }
                }
            }else if (requestType.equals("getSchoolPrevTimeRR")) {
                // Room ratio follows the same rule and opens SSRatioFragment on the same day.
                if (cal1.before(cal2)) {
                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "rr", userData.getToken());

                }else {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("Room Ratio");
                        ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
                    }

                }
            }

        }

      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("checkin")) {
      // Reply to the attendance unmark call; the attendance screen opens the same way as on the
      // same-day path.
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("Attendance");
        Fragment fragment = new AttendanceParentFrag();
        if (selAttType != null) {
            if (selAttType.equals("staffAtt")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isStaffAtt", true);
                fragment.setArguments(bundle);
            }
            selAttType = null;
        }
        ((MainActivity) getActivity()).replaceFragment(fragment);
      }
    } else if (requestType.equals("barcode")) {
      // Replies to the QR and room ratio unmark calls open their screens.
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("QR Check in");
        ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
      }
    } else if (requestType.equals("rr")) {
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("Room Ratio");
        ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
      }
    } else if (requestType.equals("refresh")) {
      // The account refresh reply is saved by setProfileData with status 1, which keeps the
      // current school selected.
      MyProgressDialog.dismiss();
      setProfileData(response, 1);
    } else if (requestType.equals("update1")) {
      // Version reply: saves the demo link and the store version, updates the version label, and
      // may show the update prompt.
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject details = jsonObject.getJSONObject("details");

          String Version = details.getString("version");
          Boolean forceUpdate = details.getBoolean("forceUpdate");
          Boolean recommendUpdate = details.getBoolean("recommendUpdate");
          String link = details.getString("demoLink");
          if(getActivity() != null) {

              sp.saveDemoUrl(getActivity(), link);

              VersionCheck versionCheck = new VersionCheck(getActivity());
              String appDeviceVersion = versionCheck.getDeviceVersion();
              // The label check trims and lowercases both versions, as in onViewCreated.
              if (Version != null) {
                  sp.savePlayStoreVer(getActivity(), Version);

                  if (appDeviceVersion.toLowerCase().trim().equals(Version.toLowerCase().trim())){//latest version
                                             ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                      ((MainActivity)getActivity()).txAppVersionHint.setText(" (latest)");
                      ((MainActivity)getActivity()).updateLay.setVisibility(View.GONE);
                  }else {
                      ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                      ((MainActivity)getActivity()).txAppVersionHint.setText(" (old)");
                      ((MainActivity)getActivity()).updateLay.setVisibility(View.VISIBLE);
                  }

              } else {
                  ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                  ((MainActivity)getActivity()).txAppVersionHint.setText(" (latest)");
                  ((MainActivity)getActivity()).updateLay.setVisibility(View.GONE);
              }

              // This check compares the strings exactly, so versions differing only in case or
              // spacing still count as different here. The prompt appears only when the versions
              // differ and forceUpdate or recommendUpdate is set.
              if (!appDeviceVersion.equals(Version) && (forceUpdate || recommendUpdate)) {

                  // For installed 2.1 and latest 2.3 the text reads You are using version 2.1,
                  // then Latest version available is 2.3 on the next line.
                  String message = "You are using version " + appDeviceVersion + "\n" + "Latest version available is " + Version;

                  // OK opens the store link and closes the prompt; both flags are handed to
                  // UpdatePopUp along with the message.
                  updatePopUp = new UpdatePopUp(getContext(), new UpdatePopUp.OnClick() {
                      @Override
                      public void onClickOk() {

                          try {
                              Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example"));
                              startActivity(intent1);

                          } catch (ActivityNotFoundException e) {
                              Toast.makeText(getContext().getApplicationContext(), "No activity found .",
                                      Toast.LENGTH_LONG).show();
                          }
                          if (updatePopUp != null)
                              updatePopUp.dismiss();
                      }
                  }, message, forceUpdate, recommendUpdate);

                  // Touches outside the prompt do not close it.
                  updatePopUp.setCanceledOnTouchOutside(false);

                  // Shown only while the activity is alive and the prompt is not already visible.
                  if (getActivity() != null && !getActivity().isFinishing()) {
                      if (updatePopUp != null) {
                          if (!updatePopUp.isShowing())
                              updatePopUp.show();
                      }
                  }
              }
          }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (requestType.equals("picUpdate")) {
      // The server accepted the picture change: the cropped files are deleted, any old picture
      // marked for removal is deleted from S3, and the account is refreshed so the stored user
      // gets the new picture.
      MyProgressDialog.dismiss();
      deleteCroppedFiles();
      AppController.getInstance().setToast("Profile pic updated");

      deletePicFromS3();//delete from s3 bucket also;

      refreshAccount();

    } else if (requestType.equals("getRating")) {
      // The rating dialog opens even on a false status or a parse failure, with rate left at 0.
      MyProgressDialog.dismiss();
      JSONObject jsonObject = (JSONObject) response;
      int rate = 0;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          rate = respObject.getInt("ratings");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      goToRateDialog(rate);
    } else if (requestType.equals("credentials")) {
      // Reply to callSkollyApi. The JWT from data.jwt is appended to key4 of the subscription
      // named by chrysalis_check, and the result opens in WebviewFragment with orientation 2.
      MyProgressDialog.dismiss();
      if (getActivity() == null) {
        return;
      }
      JSONObject jsonObject = (JSONObject) response;
      try {
        JSONObject data = jsonObject.getJSONObject("data");
        String jwt = data.getString("jwt");

        String url = null;
        for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
          if (currentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
            url = currentUser.getSubscriptions().get(i).getKey4();
            break;
          }
        }

        url += jwt;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("orientation", 2);
        Fragment fragment = new WebviewFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

    /**
     * Shows the upgrade strip from the first rule matching the school's country and package whose
     * day condition holds for the expiry count. Countries other than India, United States, South
     * Africa and Malaysia are matched as Others. With no match, or no package or country on the
     * school, the strip hides and the yellow separator shows.
     */
    private void setPackageBanner() {
        if (currentUser.getPackage_() != null && currentUser.getSchoolCountry() != null) {
            String country = currentUser.getSchoolCountry();
            if (!country.equals("India") && !country.equals("United States") && !country.equals("South Africa") && !country.equals("Malaysia")) {
                country = "Others";
            }

            String package_ = currentUser.getPackage_();
            // A missing expiry counts as 0 days.
            int expiryDays = currentUser.getSchoolExpiry() != null ? Integer.parseInt(currentUser.getSchoolExpiry()) : 0;
            String displayMessage = null;
            String actionText = null;

            for (int i = 0; i < pkgBannerCondiList.size(); i++) {
                PackageBannerModel bannerModel = pkgBannerCondiList.get(i);
                // Country and package are compared ignoring case.
                if (country.equalsIgnoreCase(bannerModel.getCountry()) && package_.equalsIgnoreCase(bannerModel.getPackage())) {

                    // daysCheck is a comparison symbol followed by a day count, e.g. ">30"
                    String daysCheckString = bannerModel.getDaysCheck();
                    // For ">30" the symbol is > and the value 30: 45 expiry days match, 30 do not.
                    // For "<7", 3 days match. Any other leading symbol never matches.
                    String daysCheckSymbol = daysCheckString.substring(0, 1);
                    int daysCheckValue = Integer.parseInt(daysCheckString.substring(1));

                    if (daysCheckSymbol.equals(">")) {
                        if (expiryDays > daysCheckValue) {
                            displayMessage = bannerModel.getDisplayMessage();
                            actionText = bannerModel.getDisplayAction();
                            break;
                        }
                    } else if (daysCheckSymbol.equals("<")) {
                        if (expiryDays < daysCheckValue) {
                            displayMessage = bannerModel.getDisplayMessage();
                            actionText = bannerModel.getDisplayAction();
                            break;
                        }
                    }
                }
            }

            // The strip needs both a message and an action text; otherwise it stays hidden.
            if (displayMessage != null && actionText != null) {
                upgradeText.setText(displayMessage);
                upgradeBtn.setText(actionText);
                upgradeLay.setVisibility(View.VISIBLE);
                yellowSep.setVisibility(View.GONE);
            } else {
                upgradeLay.setVisibility(View.GONE);
                yellowSep.setVisibility(View.VISIBLE);
            }
        } else {
            upgradeLay.setVisibility(View.GONE);
            yellowSep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the rating dialog with the user's earlier rating, replacing any dialog already tagged
     * rateDialog and adding the transaction to the back stack, so Back dismisses it.
     */
    private void goToRateDialog(int ratingValue) {
        // Skipped after the state is saved, because show commits a fragment transaction and a
        // commit then throws.
        if (isOnSaveInstanceStateCalled) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("rateDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        RatingDialogFragment dialogFragment = new RatingDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("rateCount", ratingValue);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(ft, "rateDialog");
    }

    /**
     * Stops the refresh spinner, then: a network error shows the offline snack bar; a server error
     * with status 498 logs out through MainActivity; refresh and getReferral show the message from
     * the error body; getRating opens the dialog with 0. Other errors are ignored.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            if (error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else if (requestType.equals("refresh") || requestType.equals("getReferral")) {
                try {
                    // The error body is read as UTF-8 JSON, and its message field becomes a toast.
                    String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    JSONObject jsonObject = new JSONObject(jsonError);
                    String errorMessage = jsonObject.getString("message");

                    if (errorMessage != null) {
                        AppController.getInstance().setToast(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.equals("getRating")) {
                // A failed rating lookup still opens the dialog, starting at 0.
                goToRateDialog(0);
            }
        }
    }

    /**
     * Clears the state-saved flag, hides the action bar while this screen shows, logs a screen
     * view, puts the help button back where the user left it, sizes the pager and resumes its
     * scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        isOnSaveInstanceStateCalled = false;

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            // Screen view event with a fixed screen name and class name.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "New Home screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HomePageNewFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

            // -1 means no position has been saved yet; the animation has zero duration, so the
            // button jumps to its saved spot.
            if (helpMovableFB != null && viewNewx != -1 && viewNewY != -1) {
                helpMovableFB.animate()
                        .x(viewNewx)
                        .y(viewNewY)
                        .setDuration(0);
            }

            // Called on each resume so the pager is sized after its width is known.
            setViewPagerDimensions();
        }

        if (myPager != null) {
            myPager.onResume();
        }
    }

    /**
     * Waits for the pager's first layout, then sets its height to 30 percent of its width with 15
     * dp margins on both sides; a 1000 px wide pager gets a height of 300 px. The listener removes
     * itself, so each call sizes the pager once.
     */
    private void setViewPagerDimensions() {
        if (myPager != null) {
            myPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int width = myPager.getWidth();
                    params.width = width;
                    // The product is truncated to an int, so a width of 1081 gives a height of
                    // 324.
                    params.height = (int) (float) (width * 0.3);
                    params.setMargins((int) convertDpToPx(15), 0, (int) convertDpToPx(15), 0);
                    params.gravity = android.view.Gravity.CENTER;
                    myPager.setLayoutParams(params);
                    // Removing the listener here keeps the new layout params from triggering
                    // another pass of this code.
                    myPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }


    /**
     * Lets the pager release its auto-scroll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myPager != null) {
            myPager.onDestroy();
        }
    }

    /**
     * Shows the action bar again, closes any wait dialog, and asks AppController to cancel pending
     * attendance and QR requests, so their replies do not open a screen after the user has left.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        MyProgressDialog.dismiss();

        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeQR");
        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeAT");
        AppController.getInstance().cancelPendingRequests("checkin");
        AppController.getInstance().cancelPendingRequests("barcode");
    }

    /**
     * Requests the unread notification count for the current user and school; the reply sets
     * notiCount under totalNotiCount. Offline it only shows the snack bar, and with no current
     * school it sends nothing.
     */
    public void updateCount() {
        if (getActivity() == null) {
            return;
        }
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // The school is reread so the count belongs to the school that is currently selected.
            currentUser = sp.getCurrentSchool(getActivity());
            if (currentUser != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", currentUser.getMobile());
                    jsonObject.put("countryCode", currentUser.getCountryCode());
                    jsonObject.put("schoolid", currentUser.getSchoolid());
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://api.school-app.example/Prod/api/Active_Notification_Count", jsonObject, "totalNotiCount", userData.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Rebuilds the favourites row from the saved names, or from seven defaults that are also
     * saved; the Edit entry is appended last in both cases. The old adapter is detached and a new
     * one built around the refilled list.
     */
    private void setFavActsList() {
        if (getActivity() != null) {
            // The list is emptied and the old adapter notified before the views are cleared, so it
            // never draws rows from a list that no longer exists.
            favActsSectionList.clear();
            userData = sp.getuserData(getActivity());
            currentUser = sp.getCurrentSchool(getActivity());

            if (adapter1 != null) {
                adapter1.notifyDataSetChanged();
            }
            if (favView != null) {
                favView.removeAllViewsInLayout();
                favView.setAdapter(null);
            }

            // On the first-time flag, any stored favourites are removed and the flag is cleared.
            if (sp.getFirstTimeFlag(getActivity())) {
                sp.removeFavList(getActivity());
                sp.saveFirstTimeFlag(getActivity(), false);
            }

            // A null list means nothing is saved yet, which selects the defaults below.
            ArrayList<String> savedArr = sp.getFavList(getActivity());

            if (savedArr != null) {
                ActivityIconsUtils iconsUtils = new ActivityIconsUtils();

                Iterator<String> iterator = savedArr.iterator();
                // Each saved name gets its icon, required permissions and check type from
                // ActivityIconsUtils, in saved order.
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    favActsSectionList.add(new HomePageActsModel(key, iconsUtils.getActIconResID(key), iconsUtils.getActPermissions(key, getActivity()), iconsUtils.getActPerCheckType(key)));
                }

                // Add the default "Edit" item at the end
                String editActivity = getString(R.string.fav_edit_text);
                favActsSectionList.add(new HomePageActsModel(editActivity, R.drawable.ic_edit_favourites, new String[]{}, 0));

            } else {
                // Defaults: assessments, staff communication, inventory, diary, attendance, share
                // media and fee invoices, each with the permissions it needs.
                ArrayList<String> defList = new ArrayList<>();

                favActsSectionList.add(new HomePageActsModel(getString(R.string.assessments), R.drawable.ic_assessments, new String[]{getString(R.string.assessments_per)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.staffCommunication), R.drawable.ic_staff_communication, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.inventoryManagement), R.drawable.ic_inventory_mng, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.diary), R.drawable.vector_act_diary, new String[]{getString(R.string.Diary)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.attendance), R.drawable.vector_act_checkinout, new String[]{getString(R.string.Attendance), getString(R.string.StaffAttendance)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.shareMedia), R.drawable.ic_share_media, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.feeInvoices), R.drawable.ic_fav_invoices, new String[]{getString(R.string.BillingReceipts)}, 0));

                defList.add(getString(R.string.assessments));
                defList.add(getString(R.string.staffCommunication));
                defList.add(getString(R.string.inventoryManagement));
                defList.add(getString(R.string.diary));
                defList.add(getString(R.string.attendance));
                defList.add(getString(R.string.shareMedia));
                defList.add(getString(R.string.feeInvoices));
                // The default names are saved so the next rebuild reads them back as the user's
                // list.
                sp.saveFavList(getActivity(), defList);

                // Add the default "Edit" item at the end
                String editActivity = getString(R.string.fav_edit_text);
                favActsSectionList.add(new HomePageActsModel(editActivity, R.drawable.ic_edit_favourites, new String[]{}, 0));
            }

            // A new adapter is built over the refilled list and attached.
            adapter1 = new ActivitiesSectionsAdapter(getActivity(), favActsSectionList);
            favView.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        }
    }

    // Opens the screen for the selected home page item, after checking permissions and network state.
    private void selectedActivity(String actName) {
        // Nothing happens when the fragment is detached from its activity.
        if (getActivity() != null) {
            // The school is reread on every call, so permission and subscription checks use the
            // latest stored school.
            currentUser = sp.getCurrentSchool(getActivity());
            Bundle bundle = null;
            // Names come from taps, banners, notifications and deep links, so many modules accept
            // several spellings. A name with no case does nothing, and a few cases are present but
            // empty.
            switch (actName) {
                // Opens the store page when online, otherwise shows the snack bar.
                case "AppUpdate": {
                    if (((MainActivity) getActivity()).haveNetworkConnection())
                        launchMarket();
                    else
                        ((MainActivity) getActivity()).showSnack();
                }
                break;
                case "update":
                    ((MainActivity) getActivity()).replaceFragment(new ViewStaffData());
                    break;
                // Sends the logout request directly, without the confirmation dialog from logout.
                case "logout":
                    goToCalLogoutApi();
                    break;
                // Re-fetches the account; the reply under refresh updates the stored user and
                // redraws the screen.
                case "Refresh":
                    refreshAccount();
                    break;
                case "SchoolProfile":
                case "School Profile":
                    AppController.getInstance().trackEvent("View School");
                    ViewSchoolData viewSchoolData = new ViewSchoolData();
                    ((MainActivity) getActivity()).replaceFragment(viewSchoolData);
                    break;
                case "WhatsNew":
                case "What's New":
                    ((MainActivity) getActivity()).replaceFragment(new ReleaseDetailsFragment());
                    break;
                // The rating lookup runs first; its reply or error opens the dialog.
                case "Rate the app":
                case "Ratetheapp": {
                    AppController.getInstance().trackEvent("Rate App");
                    calGetRateApi();
                }
                break;
                case "Explore Kriyo App":
                case "ExploreKriyoApp": {
                    ((MainActivity) getActivity()).replaceFragment(new ExploreKriyoFragment());
                }
                break;
                case "AllFeatures":
                case "SeeAllFeatures": {
                    SeeAllFeaturesFragment fragment = new SeeAllFeaturesFragment();
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
                break;
                // The favourites editor gets the current list without its trailing Edit entry.
                case "Edit":
                case "SetMyFavourites": {
                    MakeFavouriteScreen makeFavFragment = new MakeFavouriteScreen();
                    ArrayList<HomePageActsModel> list = new ArrayList<>();
                    list.addAll(favActsSectionList);
                    list.remove(list.size()-1);
                    bundle = new Bundle();
                    bundle.putParcelableArrayList("favList", list);
                    makeFavFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(makeFavFragment);
                }
                break;
                case "Change Password":
                case "ChangePassword": {
                    ((MainActivity) getActivity()).replaceFragment(new ChangePasswordFragment());
                }
                break;
                // Only this spelling opens the summary; the one-word StaffCommunication opens a
                // single conversation further down.
                case "Staff Communication":
                    ((MainActivity) getActivity()).replaceFragment(new StaffCommunicationSummaryFrag());
                    break;
                case "Send Feedback":
                case "SendFeedback": {
                    ((MainActivity) getActivity()).replaceFragment(new FeedBackFragment());
                }
                break;
                case "DemoVideos":
                case "Demo Videos": {
                    ((MainActivity) getActivity()).replaceFragment(new HelpVideoFragment());
                }
                break;
                // All three names open the same FAQ list.
                case "FAQ's":
                case "FAQs":
                case "Help":
                    ((MainActivity) getActivity()).replaceFragment(new HelpFaqFragment());
                    break;
                case "ShareEnquiry":
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).replaceFragment(new ShareEnquiryFormFrag());
                    break;
                case "SideMenu":
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).openDrawer();
                    break;
                case "Enquiry":
                case "Enquiries":
                case "Inquiries":
                    // Either the enquiry summary or the new-enquiry permission opens the summary;
                    // the denial popup names only the summary permission.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresSummary)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresNew))) {
                        AppController.getInstance().trackEvent("Enquiries Summary");
                        ((MainActivity) getActivity()).replaceFragment(new EnquiriesSummaryFrag());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.EnquiresSummary));
                    break;
                // Needs the billing permission; a program id from the launch arguments is
                // forwarded as notifyPrg.
                case "Billing":
                case "Fee Invoices":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.BillingReceipts))) {
                        BillingAndPaymentFragment paymentFragment = new BillingAndPaymentFragment();
                        AppController.getInstance().trackEvent("Billing & Receipts Summary");
                        if (notiPrg != null) {
                            bundle = new Bundle();
                            bundle.putString("notifyPrg", notiPrg);
                            paymentFragment.setArguments(bundle);
                        }
                        ((MainActivity) getActivity()).replaceFragment(paymentFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.BillingReceipts));
                    break;
                // Three spellings open the daily report flow behind the same permission.
                case "Daily Reports":
                case "Child Activity Log":
                case "DailyReports":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildDailyReport))) {
                        AppController.getInstance().trackEvent("Child's Daily Report");
                        ((MainActivity) getActivity()).replaceFragment(new DialyReportSelChildParentFrag());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildDailyReport));
                    break;
                case "Expenses":
                case "ExpenseMgmt":
                    // Either expense permission opens the summary; the popup names only the
                    // management permission.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseManagement)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseAddition))) {
                        AppController.getInstance().trackEvent("Expense Management");
                        ((MainActivity) getActivity()).replaceFragment(new ExpensesSummaryFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ExpenseManagement));
                    break;
                // Sleep, Potty, Health, Food, Diary and Star each open their screen behind a
                // permission of the same name.
                case "Sleep":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Sleep)))
                        ((MainActivity) getActivity()).replaceFragment(new SleepFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Sleep));
                    break;
                case "Potty":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Potty)))
                        ((MainActivity) getActivity()).replaceFragment(new PottyFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Potty));
                    break;
                case "Health":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Health)))
                        ((MainActivity) getActivity()).replaceFragment(new HealthFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Health));
                    break;
                case "Food":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Food)))
                        ((MainActivity) getActivity()).replaceFragment(new FoodFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Food));
                    break;
                case "Diary":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Diary)))
                        ((MainActivity) getActivity()).replaceFragment(new RecentDiarySummaryFrag());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Diary));
                    break;
                case "Star":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Star)))
                        ((MainActivity) getActivity()).replaceFragment(new StarFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Star));
                    break;
                case "NoticeBoard":
                case "Notice Board":
                    // Notice Board and Calendar check the modules enabled for the school rather
                    // than the user's own permissions.
                    if (currentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.NoticeBoard))) {
                        ((MainActivity) getActivity()).replaceFragment(new Notice_Main());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.NoticeBoard));
                    break;
                case "Calendar":
                    if (currentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.Calendar)))
                        ((MainActivity) getActivity()).replaceFragment(new Calender_Main());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Calendar));
                    break;
                case "Observations":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Observations)))
                        ((MainActivity) getActivity()).replaceFragment(new ObservationFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Observations));
                    break;
                case "PlayNLearn":
                case "Play & Learn":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Play)))
                        ((MainActivity) getActivity()).replaceFragment(new PlayAndLearnFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Play));
                    break;
                // Needs the daily report permission and forwards the child taken from the launch
                // arguments.
                case "Observation":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildDailyReport))){
                        bundle = new Bundle();
                        bundle.putParcelable("childmodels", chiledModel);
                        FragmentObservation fragmentObservation = new FragmentObservation();
                        fragmentObservation.setArguments(bundle);
                        AppController.getInstance().trackEvent("childs Observation");
                        ((MainActivity) getActivity()).replaceFragment(fragmentObservation);
                    }else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildDailyReport));
                    break;
                case "CheckInOut":
                case "Attendance":
                    // After a card tap only the permission for that card is checked; from any
                    // other route either attendance permission is enough. Each allowed path shows
                    // a wait dialog and fetches the unmark time under getSchoolPrevTimeAT.
                    if (selAttType != null) {
                        if (selAttType.equals("staffAtt")) {
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffAttendance))) {
                                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                                    VolleyService volleyService = new VolleyService(this);
                                    volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeAT", userData.getToken());
                                } else
                                    ((MainActivity) getActivity()).showSnack();
                            } else
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.StaffAttendance));
                        } else {
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Attendance))) {
                                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                                    VolleyService volleyService = new VolleyService(this);
                                    volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeAT", userData.getToken());
                                } else
                                    ((MainActivity) getActivity()).showSnack();
                            } else
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Attendance));
                        }
                    } else {
                        // For a route without a card tap, the attendance screen opens without
                        // isStaffAtt.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Attendance)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffAttendance))) {
                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                VolleyService volleyService = new VolleyService(this);
                                volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeAT", userData.getToken());
                            } else
                                ((MainActivity) getActivity()).showSnack();
                        } else
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Attendance));
                    }
                    break;
                case "QR Check in":
                case "QR Check-In":
                case "QRCheckin":
                    // QR check-in checks only the network; the unmark-time reply under
                    // getSchoolPrevTimeQR decides whether to unmark before opening the QR screen.
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeQR", userData.getToken());
                    } else
                        ((MainActivity) getActivity()).showSnack();
                    break;
                // Videos needs the video permission and opens the video chooser.
                case "Videos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ActivitesVideos)))
                        initiatePopUpVideo();
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ActivitesVideos));
                    break;
                case "Photos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Photos))) {
                        // Shared images skip the chooser and go to the selection screen once the
                        // needed permissions are granted; without a share the camera or gallery
                        // chooser opens.
                        if (isSharedPhotos)
                        {
                            ArrayList<String> sharedPhotosList = new ArrayList<>();
                            selGalleryMap.clear();
                            // The list key is used when present, otherwise the single path.
                            if (getArguments() != null && getArguments().getStringArrayList("sharedPhotos") != null)
                                sharedPhotosList.addAll(getArguments().getStringArrayList("sharedPhotos"));
                            else if (getArguments() != null && getArguments().getString("sharedPhoto") != null)
                                sharedPhotosList.add(getArguments().getString("sharedPhoto"));
                            // More than 20 shared images are refused with a toast: 21 paths stop
                            // here, 20 go on.
                            if (sharedPhotosList.size() > 20) {
                                isSharedPhotos = false;
                                AppController.getInstance().setToast("Maximum limit is 20 photos");
                            } else {
                                // Android 13 and later ask for camera and media images, 10 to 12
                                // for camera and storage read, 6 to 9 also for storage write, and
                                // older versions need no runtime request.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requestCode) {
                                                // Only the result for request code 100 is acted on.
                                                if (requestCode == 100) {
                                                    // Granted all permissions
                                                    for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                        // Paths are grouped by their parent folder's name,
                                                        // so /a/Camera/1.jpg and /a/Camera/2.jpg share the
                                                        // Camera entry while /a/Screenshots/3.jpg gets its
                                                        // own.
                                                        String imgPath = sharedPhotosList.get(i);
                                                        if (imgPath != null) {
                                                            File photoFile = new File(imgPath);
                                                            String albumName = photoFile.getParentFile().getName();
                                                            if (selGalleryMap.isEmpty()) {
                                                                ArrayList<String> list = new ArrayList<>();
                                                                list.add(imgPath);
                                                                selGalleryMap.put(albumName, list);
                                                            } else {
                                                                if (selGalleryMap.containsKey(albumName))
                                                                    selGalleryMap.get(albumName).add(imgPath);
                                                                else {
                                                                    ArrayList<String> list = new ArrayList<>();
                                                                    list.add(imgPath);
                                                                    selGalleryMap.put(albumName, list);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    startCropImageFragment();
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                            }
                                        });
                                    } else {
                                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requestCode) {
                                                if (requestCode == 100) {
                                                    // Granted all permissions
                                                    for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                        String imgPath = sharedPhotosList.get(i);
                                                        if (imgPath != null) {
                                                            File photoFile = new File(imgPath);
                                                            String albumName = photoFile.getParentFile().getName();
                                                            if (selGalleryMap.isEmpty()) {
                                                                ArrayList<String> list = new ArrayList<>();
                                                                list.add(imgPath);
                                                                selGalleryMap.put(albumName, list);
                                                            } else {
                                                                if (selGalleryMap.containsKey(albumName))
                                                                    selGalleryMap.get(albumName).add(imgPath);
                                                                else {
                                                                    ArrayList<String> list = new ArrayList<>();
                                                                    list.add(imgPath);
                                                                    selGalleryMap.put(albumName, list);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    startCropImageFragment();
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                            }
                                        });
                                    }
                                } else {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requestCode) {
                                                if (requestCode == 100) {
                                                    // Granted all permissions
                                                    for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                        String imgPath = sharedPhotosList.get(i);
                                                        if (imgPath != null) {
                                                            File photoFile = new File(imgPath);
                                                            String albumName = photoFile.getParentFile().getName();
                                                            if (selGalleryMap.isEmpty()) {
                                                                ArrayList<String> list = new ArrayList<>();
                                                                list.add(imgPath);
                                                                selGalleryMap.put(albumName, list);
                                                            } else {
                                                                if (selGalleryMap.containsKey(albumName))
                                                                    selGalleryMap.get(albumName).add(imgPath);
                                                                else {
                                                                    ArrayList<String> list = new ArrayList<>();
                                                                    list.add(imgPath);
                                                                    selGalleryMap.put(albumName, list);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    startCropImageFragment();
                                                }
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions) {
                                            }
                                        });
                                    } else {
                                        // No runtime permission is needed here, so the images are
                                        // grouped and the selection screen opens at once.
                                        for (int i = 0; i < sharedPhotosList.size(); i++) {
                                            String imgPath = sharedPhotosList.get(i);
                                            File photoFile = new File(imgPath);
                                            String albumName = photoFile.getParentFile().getName();
                                            if (selGalleryMap.isEmpty()) {
                                                ArrayList<String> list = new ArrayList<>();
                                                list.add(imgPath);
                                                selGalleryMap.put(albumName, list);
                                            } else {
                                                if (selGalleryMap.containsKey(albumName))
                                                    selGalleryMap.get(albumName).add(imgPath);
                                                else {
                                                    ArrayList<String> list = new ArrayList<>();
                                                    list.add(imgPath);
                                                    selGalleryMap.put(albumName, list);
                                                }
                                            }
                                        }
                                        startCropImageFragment();
                                    }
                                }
                            }
                        } else
                            initiatePopUp();
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Photos));
                    // Reset whatever path the case took, so the next Photos tap shows the chooser;
                    // the permission callbacks use the local list, not this flag.
                    if (isSharedPhotos)
                        isSharedPhotos = false;
                    break;
                // Albums opens the summary behind the albums permission.
                case "Albums":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Albums)))
                        ((MainActivity) getActivity()).replaceFragment(new AlbumsSummaryFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Albums));
                    break;
                // Share Media shows the share options popup (photos, video, albums).
                case "ShareMedia":
                case "Share Media":
                    setOptionsPopup(0);
                    break;
                case "Note":
                case "Parent Notes":
                    if (currentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.ParentNotes))) {
                        // A note target from a notification opens that note and is then cleared;
                        // otherwise the notes screen opens normally.
                        if (stNotePrg != null && stNoteID != null) {
                            bundle = new Bundle();
                            bundle.putString("programName", stNotePrg);
                            bundle.putString("noteID", stNoteID);
                            ParentNoteMainFragment nfrag = new ParentNoteMainFragment();
                            nfrag.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(nfrag);
                            stNoteID = null;
                            stNotePrg = null;
                        } else
                            ((MainActivity) getActivity()).replaceFragment(new ParentNoteMainFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentNotes));
                    break;
                // Reports shows the Go to popup with the school log, child log and outbox.
                case "Reports":
                    setOptionsPopup(1);
                    break;
                case "Outbox":
                    ((MainActivity) getActivity()).replaceFragment(new OutboxFragment());
                    break;
                case "Room Ratio":
                case "RoomRatio":
                    // Room ratio uses the children profiles permission and the same unmark-time
                    // check, under getSchoolPrevTimeRR.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService volleyService = new VolleyService(this);
                            volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeRR", userData.getToken());
                        } else
                            ((MainActivity) getActivity()).showSnack();
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    break;
                case "School Activity Log":
                case "History":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.History))) {
                        // With an item id from a notification, that item opens as a Diary entry,
                        // with the comment id when it is non-empty, and both ids are cleared;
                        // otherwise the school log summary opens.
                        if (stActID != null) {
                            bundle = new Bundle();
                            bundle.putString("_id", stActID);
                            bundle.putString("actName", "Diary");
                            if (stCommentID != null && !stCommentID.isEmpty()) {
                                bundle.putString("commentID", stCommentID);
                            }
                            HistoryItemDetailsFrag history = new HistoryItemDetailsFrag();
                            history.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(history);
                            stActID = null;
                            stCommentID = null;
                        } else {
                            AppController.getInstance().trackEvent("History");
                            ((MainActivity) getActivity()).replaceFragment(new SchActLogSummaryFrag());
                        }
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.History));
                    break;
                case "QR Download":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.QRSettings))) {
                        // Children and staff QR options are always offered; the others depend on
                        // the school.
                        ArrayList<String> list = new ArrayList<>();
                        AppController.getInstance().trackEvent("QR Download");
                        list.add("For Children");
                        list.add("For Staff");
                        // The enquiry option needs the module enabled for the school and granted
                        // to the user; schools in the United States or Canada see it labelled
                        // Inquiry Form.
                        if (currentUser.getSchoolPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew)) && currentUser.getPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew))) {
                            if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada"))
                                list.add("Inquiry Form");
                            else
                                list.add("Enquiry Form");
                        }
                        // The school page option appears only for the Listing+App school type.
                        if (currentUser.getSchoolType() != null) {
                            if (currentUser.getSchoolType().equals("Listing+App")) {
                                list.add("School Page");
                            }
                        }
                        list.add("GPS Attendance QR");
                        // The picked label decides the screen; every label added above has a case.
                        dialog = new SelectItemsDialog(getActivity(), list, "paymentOptions", new SelectItemsDialog.SelectTag() {
                            @Override
                            public void setTag(Object listType) {
                                switch ((String) listType) {
                                    case "For Children": {
                                        QrcodeenerateMainFrament fragment = new QrcodeenerateMainFrament();
                                        ((MainActivity) getActivity()).replaceFragment(fragment);
                                    }
                                    break;
                                    case "For Staff":
                                        QRDownloadforStaffFragment qrDownloadforStaffFragment = new QRDownloadforStaffFragment();
                                        ((MainActivity) getActivity()).replaceFragment(qrDownloadforStaffFragment);
                                        break;
                                    case "Inquiry Form":
                                    case "Enquiry Form":
                                        ((MainActivity) getActivity()).replaceFragment(new ShareEnquiryFormFrag());
                                        break;
                                    case "School Page":
                                        QRNavigationFragment qrNavigationFragment = new QRNavigationFragment();
                                        Bundle qrBundle = new Bundle();
                                        qrBundle.putString("QRType", "sp");
                                        qrNavigationFragment.setArguments(qrBundle);
                                        ((MainActivity) getActivity()).replaceFragment(qrNavigationFragment);
                                        break;
                                    case "GPS Attendance QR":
                                        // The GPS attendance QR needs school coordinates, and a
                                        // latitude or longitude of exactly 0 counts as not set, so
                                        // the user is told to add them.
                                        if (currentUser.getLocation() != null) {
                                            if (currentUser.getLocation().getLat() != 0 && currentUser.getLocation().getLon() != 0) {
                                                QRNavigationFragment qrnf = new QRNavigationFragment();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("QRType", "scQR");
                                                qrnf.setArguments(bundle);
                                                ((MainActivity) getActivity()).replaceFragment(qrnf);
                                            } else {
                                                AppController.getInstance().setToast("You haven't added the location coordinates in the School Profile yet!");
                                            }
                                        } else {
                                            AppController.getInstance().setToast("You haven't added the location coordinates in the School Profile yet!");
                                        }
                                        break;
                                }
                            }
                        });
                        // The dialog is shown only while the activity is alive, and the title is
                        // set after show.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.show();
                            dialog.setTitle("QR Download");
                        }
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.QRSettings));
                    break;
                // Both names are accepted and do nothing.
                case "Test Notifications":
                case "TestNotification":
                    break;
                // Tag Settings opens the settings summary behind its own permission.
                case "Tag Settings":
                case "TagSettings":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                        TagSettingFragment fragment = new TagSettingFragment();
                        AppController.getInstance().trackEvent("Tag Settings Summary");
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    break;
                // Four spellings open the fee templates behind one permission.
                case "Fee Templates":
                case "FeeSetup":
                case "FeeTemplates":
                case "Fee Setup":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.FeeTemplates))) {
                        FeeTemplate fragment = new FeeTemplate();
                        AppController.getInstance().trackEvent("Fee Templates Summary");
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.FeeTemplates));
                    break;
                // Children profiles, deactivated children, room ratio and allergies all use the
                // children profiles permission.
                case "Children Profiles":
                case "ChildrenProfiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        ((MainActivity) getActivity()).replaceFragment(new ChildrenProfilesParentFragment());
                        AppController.getInstance().trackEvent("Children Profiles Summary");
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    break;
                case "Deactivated Profiles":
                case "Deactivated Children":
                case "DeactivatedProfiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        ((MainActivity) getActivity()).replaceFragment(new DisplayDeactivatedChildrenFragment());
                        AppController.getInstance().trackEvent("Deactivated Children Profiles");
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    break;
                case "Staff Profiles":
                case "StaffProfiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffProfiles))) {
                        AppController.getInstance().trackEvent("Staff Profiles Summary");
                        ((MainActivity) getActivity()).replaceFragment(new InitialStaffFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.StaffProfiles));
                    break;
                // Driver profiles, route tracker and transport setup all use the transport
                // tracking permission.
                case "Driver Profiles":
                case "DriverProfiles":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        InitialDriversFragment initialDriversFragment = new InitialDriversFragment();
                        ((MainActivity) getActivity()).replaceFragment(initialDriversFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    break;
                case "Programs":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Programs))) {
                        ((MainActivity) getActivity()).replaceFragment(new InitialProgramFragment());
                        AppController.getInstance().trackEvent("Programs Summary");
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Programs));
                    break;
                case "RouteTracker":
                case "Route Tracker":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        RouteFragment routeFragment = new RouteFragment();
                        AppController.getInstance().trackEvent("Route Tracker");
                        ((MainActivity) getActivity()).replaceFragment(routeFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    break;
                // Subscription, package, subscribe, renew and account names all open the package
                // details.
                case "Kriyo Subscription":
                case "Package":
                case "subscribe":
                case "renew":
                case "Kriyo Account":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.PackageDetails))) {
                        KriyoSubscriptionFragment subscriptionFragment = new KriyoSubscriptionFragment();
                        AppController.getInstance().trackEvent("Package Details");
                        ((MainActivity) getActivity()).replaceFragment(subscriptionFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.PackageDetails));
                    break;
                // Inviting parents and inviting staff both use the parent access status
                // permission.
                case "Invite Parents":
                case "InviteParents":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                        AppController.getInstance().trackEvent("Invite Parents");
                        ((MainActivity) getActivity()).replaceFragment(new ParentLoginCheckFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));
                    break;
                case "Invite Staff":
                case "InviteStaff":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                        AppController.getInstance().trackEvent("Invite Staff");
                        ((MainActivity) getActivity()).replaceFragment(new StaffReInviteFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));
                    break;
                case "Allergies Info":
                case "AllergiesInfo":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        AppController.getInstance().trackEvent("Allergies Info");
                        ((MainActivity) getActivity()).replaceFragment(new AllergiesInfoMainFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    break;
                case "TransportSetup":
                case "Transport Setup":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                        TransportSetupFragment fragment = new TransportSetupFragment();
                        AppController.getInstance().trackEvent("TransPort SetUp");
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                    break;
                case "DiaryTemplates":
                case "Diary Templates":
                    // Diary templates use the tag settings permission.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                        DiaryTemplatesFragment diaryTemplatesFragment = new DiaryTemplatesFragment();
                        ((MainActivity) getActivity()).replaceFragment(diaryTemplatesFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    break;
                // Chat opens support conversations; the support and live chat names open the FAQ
                // screens.
                case "Chat":
                    setChat(0);
                    break;
                case "Kriyo Support":
                case "KriyoSupport":
                case "LiveChat":
                case "Live Chat":
                    setChat(1);
                    break;
                // Notification history opens without a permission check.
                case "NotificationHistory":
                    ((MainActivity) getActivity()).replaceFragment(new NotificationsHistoryFragment());
                    break;
                // CCTV view needs its own permission.
                case "CCTV View":
                case "CCTVView":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.cctv_view))) {
                        AppController.getInstance().trackEvent("CCTV View");
                        ((MainActivity) getActivity()).replaceFragment(new CCTVParentFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.cctv_view));
                    break;
                case "Rewards":
                case "Kriyo Rewards":
                    ((MainActivity) getActivity()).replaceFragment(new ReferAndEarnFragment());
                    break;
                // Testing and Kriyo below are accepted and do nothing.
                case "Testing":
                    break;
                case "WhyuseKriyo":
                    ((MainActivity) getActivity()).replaceFragment(new KriyoUsesFrag());
                    break;
                // Opens one staff conversation from a notification: the item and comment ids are
                // forwarded, a title containing liked sets isLike, and both ids are then cleared.
                case "StaffCommunication":
                    bundle = new Bundle();
                    bundle.putString("objID", stActID);
                    bundle.putString("commentID", stCommentID);
                    if (stTitle != null && stTitle.contains("liked"))
                        bundle.putBoolean("isLike", true);
                    else
                        bundle.putBoolean("isLike", false);
                    ViewStaffConversationFrag staff = new ViewStaffConversationFrag();
                    staff.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(staff);
                    stActID = null;
                    stCommentID = null;
                    break;
                case "SMS/Email":
                case "SMS / Email":
                case "SMSEmail":
                    // Offers SMS or email to parents or to staff behind the SMS permission.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.sms))) {
                        AppController.getInstance().trackEvent("Send SMS To Parents");
                        ArrayList<String> selList = new ArrayList<>();
                        selList.add("To Parents");
                        selList.add("To Staff");
                        // The dialog is built again on each tap unless one is already visible,
                        // since the same field also holds other option dialogs.
                        if (dialog == null || !dialog.isShowing()) {
                            dialog = new SelectItemsDialog(getActivity(), selList, "smsOptions", new SelectItemsDialog.SelectTag() {
                                @Override
                                public void setTag(Object listType) {
                                    if (getActivity() != null)
                                        switch ((String) listType) {
                                            case "To Parents":
                                                ((MainActivity) getActivity()).replaceFragment(new SmsSelChildrenParentFrag());
                                                break;
                                            case "To Staff":
                                                Bundle bundle1 = new Bundle();
                                                // The staff picker gets an empty selection and the
                                                // value 2 under int.
                                                bundle1.putParcelableArrayList("selected", new ArrayList<>());
                                                bundle1.putInt("int", 2);
                                                AddProgramStaffFragment programStaffFragment = new AddProgramStaffFragment();
                                                programStaffFragment.setArguments(bundle1);
                                                ((MainActivity) getActivity()).replaceFragment(programStaffFragment);
                                                break;
                                        }
                                }
                            });
                            // Shown only while the activity is alive; the title is set after show.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dialog.show();
                                dialog.setTitle("Send SMS / Email");
                            }
                        }
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.sms));
                    break;
                // FAQ opens the help page stored from the launch arguments.
                case "FAQ":
                    goToHelpFAQ();
                    break;
                // Opens the order summary with the order id from the launch, behind the inventory
                // permission.
                case "PurchaseOrder":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                        OrdersSummary orderFragment = new OrdersSummary();
                        bundle = new Bundle();
                        bundle.putString("orderid", stOrderID);
                        orderFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(orderFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                    break;
                case "Inventory Management":
                    // Inventory management opens the tag settings screen with fromType 1, with no
                    // permission check here.
                    bundle = new Bundle();
                    bundle.putInt("fromType", 1);
                    TagSettingFragment fragment = new TagSettingFragment();
                    fragment.setArguments(bundle);
                    AppController.getInstance().trackEvent("InventoryManagement");
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                    break;
                // Order summary and stock items use the inventory permission.
                case "OrderSummary":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                        OrdersSummary orderFragment = new OrdersSummary();
                        ((MainActivity) getActivity()).replaceFragment(orderFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                    break;
                case "StockItems":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                        ((MainActivity) getActivity()).replaceFragment(new CurrentStockFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                    break;
                case "WatchDemo":
                    // Watch Demo opens the stored demo link inside the app; nothing happens
                    // without a link.
                    if(getActivity()!=null &&stDemoLink!=null) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("url", stDemoLink);
                        bundle1.putInt("orientation", 2);
                        WebviewFragment web = new WebviewFragment();
                        web.setArguments(bundle1);
                        ((MainActivity) getActivity()).replaceFragment(web);
                    }
                    break;
                // Both spellings need the assessments permission.
                case "Assessment":
                case "Assessments":
                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.assessments_per)))
                        ((MainActivity) getActivity()).replaceFragment(new AssessmentsSummaryParentFrag());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.assessments_per));
                    break;
                case "Kriyo":
                    break;
                // Opens the child from the launch arguments by id, with programname fromNoti;
                // chiledModel must have been set by a ChildUpdate launch.
                case "ChildUpdate":
                    Bundle bun = new Bundle();
                    bun.putString("childId", chiledModel.getId());
                    bun.putString("programname", "fromNoti");
                    ViewChildFragment viewChildFragment = new ViewChildFragment();
                    viewChildFragment.setArguments(bun);
                    ((MainActivity) getActivity()).replaceFragment(viewChildFragment);
                    break;
                // The subscription named by chrysalis_check must exist with an expiry in the
                // future; then its login request starts, otherwise a prompt offers to write to
                // support.
                case "Chrysalis":
                    if (containsInsubscriptions(getString(R.string.chrysalis_check))) {
                        callSkollyApi();
                    } else
                        goToSubscribePopup(getString(R.string.chrysalis_check));
                    break;
            }
        }
    }

	/**
	 * True when the user has a subscription with this name and the user's expiry date, epoch
	 * milliseconds held as a string, is later than now. The first subscription with a matching
	 * name decides; a missing or empty expiry, or no subscriptions, gives false.
	 */
	private boolean containsInsubscriptions(String subscriptionName) {
		if (currentUser.getSubscriptions() != null && currentUser.getSubscriptions().size() > 0) {
			for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
				if (currentUser.getSubscriptions().get(i).getName().equals(subscriptionName)) {
					Date expDate = new Date();
					long unixTime = expDate.getTime();
					// For an expiry of 1800000000000 and a current time of 1700000000000 this
					// returns true.
					if (currentUser.getExpiryDate() != null && !currentUser.getExpiryDate().isEmpty() && Long.parseLong(currentUser.getExpiryDate()) > unixTime) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Reads the id, password and base URL from key1 to key3 of the subscription named by
	 * chrysalis_check, appends them as username and password, and sends the request. The reply
	 * arrives under credentials, where the JWT opens the web view.
	 */
	private void callSkollyApi() {
		if (getActivity() != null) {
			if (((MainActivity) getActivity()).haveNetworkConnection()) {
				MyProgressDialog.show(getActivity(), R.string.show);
				String id = null, pass = null, baseUrl = null;
				for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
					if (currentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
						id = currentUser.getSubscriptions().get(i).getKey1();
						pass = currentUser.getSubscriptions().get(i).getKey2();
						baseUrl = currentUser.getSubscriptions().get(i).getKey3();
						break;
					}
				}
				// The base URL is used as given, so it must already end where username= can
				// follow.
				baseUrl = baseUrl + "username=" + id + "&password=" + pass;
				new VolleyService(HomePageNewFragment.this).Login(1, baseUrl, null, "credentials");
			} else {
				((MainActivity) getActivity()).showSnack();
			}
		}
	}

	/**
	 * Opens the FAQ help page from a notification in HelpWebViewFragment, with the stored category
	 * and question as its labels. It runs only when category, question id and question are all
	 * set, and the query carries the same user and device details as the explore-app page.
	 */
	private void goToHelpFAQ() {
		if (this.getActivity() != null) {
			if (stFaqCategory != null && stFaqQuestID != null && stFaqQuestion != null) {
				currentUser = sp.getCurrentSchool(getActivity());
				String accountId = currentUser.get_id();
				String accountSchoolId = currentUser.getSchoolid();
				String phone = currentUser.getMobile();
				String country_code = currentUser.getCountryCode();
				String appName = "Kriyo%20School";
				String platform = "Android";
				String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				String modelName = android.os.Build.MODEL;
				String osVersion = android.os.Build.VERSION.RELEASE;
				// Version values stay empty and 0 if the package lookup fails.
				String version = "";
				int versionCode = 0;
				try {
					PackageInfo manager = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
					version = manager.versionName;
					versionCode = manager.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String stLocHref;
				try {
					android_id = URLEncoder.encode(android_id, "UTF-8");
					modelName = URLEncoder.encode(modelName, "UTF-8");
					osVersion = URLEncoder.encode(osVersion, "UTF-8");
					version = URLEncoder.encode(version, "UTF-8");
					// The question id from the launch replaces the fixed FAQ id used by the
					// explore-app page.
					stLocHref = "https://help-tools.example/help?faqId=" + stFaqQuestID + "&userId=s_" + accountId + "&schoolid=P_" + accountSchoolId + "&mobile=" + phone + "&countryCode=" + country_code + "&appName=" + appName + "&platform=" + platform + "&appmodelName=" + android_id + modelName + "&appVersion=" + version + "&appOS=" + osVersion;
				} catch (UnsupportedEncodingException e) {
					// On an encoding failure the URL is built from the values as they stand at
					// that point.
					stLocHref = "https://help-tools.example/help?faqId=" + stFaqQuestID + "&userId=s_" + accountId + "&schoolid=P_" + accountSchoolId + "&mobile=" + phone + "&countryCode=" + country_code + "&appName=" + appName + "&platform=" + platform + "&appmodelName=" + android_id + modelName + "&appVersion=" + version + "&appOS=" + osVersion;
					e.printStackTrace();
				}
				// The email is appended only when the user has one.
				if (currentUser.getEmail() != null) {
					stLocHref = stLocHref + "&email=" + currentUser.getEmail();
				}
				HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("category", stFaqCategory);
				bundle.putString("title", stFaqQuestion);
				bundle.putString("url", stLocHref);
				helpWebViewFragment.setArguments(bundle);
				((MainActivity) getActivity()).replaceFragment(helpWebViewFragment);
			}
		}
	}

	/**
	 * Opens the parent app link in an external app; a missing handler shows a toast.
	 */
	private void goToParentApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://parent-app-link.example"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppController.getInstance().setToast("No activity found ");
		}
	}

	/**
	 * Fetches the user's earlier rating by mobile and country code, showing a wait dialog; the
	 * reply, or a server error, opens the rating dialog. Offline it only shows the snack bar.
	 */
	private void calGetRateApi() {
		if (this.getActivity() != null) {
			userData = sp.getuserData(getActivity());
			currentUser = sp.getCurrentSchool(getActivity());
			if (((MainActivity) getActivity()).haveNetworkConnection()) {
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				String baseURl = "https://api-gateway.example/Prod/api/get_UserRatings/" + currentUser.getMobile() + "/" + currentUser.getCountryCode();
				new VolleyService(HomePageNewFragment.this).tokenBase(0, baseURl, null, "getRating", userData.getToken());
			} else {
				((MainActivity) getActivity()).showSnack();
			}

		}
	}

	private void setOptionsPopup(int type) {
		if (getActivity() != null) {
			// An open dialog is closed first, so only one shows at a time.
			if (optionsDialog != null && optionsDialog.isShowing()) {
				optionsDialog.dismiss();
				optionsDialog = null;
			}
			optionsDialog = new Dialog(getActivity());
			optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			optionsDialog.setCanceledOnTouchOutside(true);
			optionsDialog.setContentView(R.layout.dialog);
			TextView select = optionsDialog.findViewById(R.id.select);
			RecyclerView setDialogList = optionsDialog.findViewById(R.id.dialoglist);
			if (type == 0) {
				select.setText("I want to share");
			} else {
				select.setText("Go to");
			}
			setDialogList.setLayoutManager(new LinearLayoutManager(getContext()));
			// Orientation 1 is the vertical divider orientation.
			setDialogList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
			ArrayList<HomePageActsModel> optionsList = new ArrayList<>();

			if (type == 0) {
				optionsList.add(new HomePageActsModel(getString(R.string.photos), R.drawable.ic_attach_image_new, new String[]{getString(R.string.Photos)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.video), R.drawable.ic_attach_video_new, new String[]{getString(R.string.ActivitesVideos)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.albums), R.drawable.ic_albums, new String[]{getString(R.string.Albums)}, 0));
			} else {
				optionsList.add(new HomePageActsModel(getString(R.string.schoolActivityLog), R.drawable.ic_history_no_bg, new String[]{getString(R.string.History)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.childActivityLog), R.drawable.ic_daily_reports_no_bg, new String[]{getString(R.string.ChildDailyReport)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.outbox), R.drawable.ic_outbox_no_bg, new String[]{}, 0));

			}

			// The click handler reads the tapped entry from this same local list.
			SelectGalleryOptionsAdapter adapter = new SelectGalleryOptionsAdapter(getActivity(), optionsList, new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					optionsDialog.dismiss();
					HomePageActsModel selected = optionsList.get(position);
					selectedActivity(selected.getName());
				}
			});
			setDialogList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Shown only if it is not already visible.
			if (optionsDialog != null && !optionsDialog.isShowing()) {
				optionsDialog.show();
			}
		}

	}

	/**
	 * Sends a test notification request for this staff user with role staff; the reply comes back
	 * under testNoti.
	 */
	private void calTestNotificationApi() {
		Userdata.Details currentUser = sp.getCurrentSchool(getActivity());

		JSONObject rootJsonObject = new JSONObject();
		try {

			rootJsonObject.put("mobile", currentUser.getMobile());
			rootJsonObject.put("countryCode", currentUser.getCountryCode());
			rootJsonObject.put("role", "staff");

			try {
				if (((MainActivity) getActivity()).haveNetworkConnection()) {
					new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/SendNotification", rootJsonObject, "testNoti", userData.getToken());
				} else {
					((MainActivity) getActivity()).showSnack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Logout confirmation: OK starts the logout request and closes the dialog, the other button
	 * only closes it. The dialog shows only while the activity is alive.
	 */
	private void logout() {
		if (getActivity() != null) {
			logoutDialog = new Dialog(getActivity());
			logoutDialog.setContentView(R.layout.alert_logout_program);
			// The window is styled only when it exists: transparent, wrapped to content, centred
			// and animated with DialogTheme.
			if (logoutDialog.getWindow() != null) {
				logoutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				logoutDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				logoutDialog.getWindow().setGravity(android.view.Gravity.CENTER);
				logoutDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
				logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
			Button buttonok = (Button) logoutDialog.findViewById(R.id.buttonok);
			Button buttonExit = (Button) logoutDialog.findViewById(R.id.buttonexit);
			buttonok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goToCalLogoutApi();
					if (logoutDialog != null) {
						logoutDialog.dismiss();
					}

				}
			});
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (logoutDialog != null) {
						logoutDialog.dismiss();
					}
				}
			});
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (logoutDialog != null && !logoutDialog.isShowing()) {
					logoutDialog.show();
				}
			}
		}
	}

	/**
	 * Shows a wait dialog and, when online, posts the logout with mobile, country code, device id,
	 * token and platform from stored values. LogoutUtils.errorHandle runs afterwards in every
	 * case, whether or not the request was sent.
	 */
	private void goToCalLogoutApi() {
		MyProgressDialog.show(this.getActivity(), R.string.wait_message);
		Shared shared = new Shared();
		AppController appController = AppController.getInstance();
		try {
			if (((MainActivity) this.getActivity()).haveNetworkConnection()) {
				String deviceId = shared.getDeviceId(appController);
				JSONObject rootJsonObject = new JSONObject();
				rootJsonObject.put("mobile", shared.getUserMobile(appController));
				rootJsonObject.put("countryCode", shared.getCcp(appController));
				rootJsonObject.put("deviceid", deviceId);
				rootJsonObject.put("token", userData.getToken());
				rootJsonObject.put("platform", "android");
				new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/School_Staff_logout", rootJsonObject, "logout", null);
			} else {
				((MainActivity) getActivity()).showSnack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs right after the request is queued, without waiting for its reply.
		LogoutUtils.errorHandle(getActivity());
	}

	/**
	 * Fills the support chat user from the current school and then opens the FAQ screens for type
	 * 1 or the conversations for any other type. If setting the user throws
	 * MethodNotAllowedException, it is printed and neither screen opens.
	 */
	private void setChat(int type) {
		Userdata.Details currentUser = sp.getCurrentSchool(getActivity());

		FreshchatUser freshchatUser = Freshchat.getInstance(getActivity()).getUser();
		freshchatUser.setFirstName(currentUser.getFirstname());
		// For school Sunrise, locality Hill Road, city Pune and package Pro the last name reads
		// @Sunrise @Hill Road @Pune @ Pro, with a space after the last @.
		String userName = "@" + currentUser.getSchoolname() + " @" + currentUser.getSchoollocality() + " @" + currentUser.getCity() + " @ " + currentUser.getPackage_();
		freshchatUser.setLastName(userName);
		// An empty string is sent when the user has no email.
		if (currentUser.getEmail() != null) {
			freshchatUser.setEmail(currentUser.getEmail());
		} else {
			freshchatUser.setEmail("");
		}
		freshchatUser.setPhone(currentUser.getCountryCode(), currentUser.getMobile());

		// The same school details go into user properties; locality and city are added only when
		// present, and the module and help fields are fixed to Live Chat.
		Map<String, String> userMeta = new HashMap<>();
		userMeta.put("School_Name", currentUser.getSchoolname());
		if (currentUser.getSchoollocality() != null) {
			userMeta.put("Locality", currentUser.getSchoollocality());
		}
		if (currentUser.getCity() != null) {
			userMeta.put("City", currentUser.getCity());
		}
		userMeta.put("Package", currentUser.getPackage_());
		userMeta.put("Module", "Live Chat");
		userMeta.put("Help_Category", "Live Chat");
		userMeta.put("Help_FAQ", "Live Chat");
		// User and properties are set before the screen opens, so the chat sees the current
		// school.
		try {
			Freshchat.getInstance(getActivity()).setUser(freshchatUser);
			Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(userMeta);
			((MainActivity) getActivity()).setFreshChatUserRestore();
			FaqOptions faqOptions = new FaqOptions()
					.showFaqCategoriesAsGrid(true)
					.showContactUsOnAppBar(false)
					.showContactUsOnFaqScreens(true)
					.showContactUsOnFaqNotHelpful(true);
			if (type == 1) {
				Freshchat.showFAQs(getActivity().getApplicationContext(), faqOptions);
			} else {
				Freshchat.showConversations(getActivity().getApplicationContext());
			}
		} catch (MethodNotAllowedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the store link in an external app; a missing handler shows a toast.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("http://school-app-link.example");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			AppController.getInstance().setToast("No activity found .");
		}
	}

	/**
	 * Re-fetches the staff account with the stored mobile, country code, password and device id
	 * plus device details. The reply under refresh is saved by setProfileData, and offline it only
	 * shows the snack bar.
	 */
	private void refreshAccount() {
		String mobNo = sp.getUserMobile(getActivity());
		String password = sp.getpassword(getActivity(), "password");
		String CCP = sp.getCcp(getActivity());
		Userdata userdata = sp.getuserData(getActivity());
		currentUser = sp.getCurrentSchool(getActivity());
		String deviceId = sp.getDeviceId(getActivity());
		if (((MainActivity) getActivity()).haveNetworkConnection()) {
			JSONObject rootJsonObject = new JSONObject();
			// The model name is brand and model joined by a space, for example Pixel 7 after the
			// brand.
			String modelName = Build.BRAND + " " + Build.MODEL;
			String appversion = null;
			String osVersion = android.os.Build.VERSION.RELEASE;
			// The app version stays null if the package lookup fails.
			try {
				appversion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				rootJsonObject.put("platform", "android");
				rootJsonObject.put("AndroidmodelName", modelName);
				rootJsonObject.put("Androidappversion", appversion);
				rootJsonObject.put("AndroidOS", osVersion);
				rootJsonObject.put("password", password);

				rootJsonObject.put("deviceid", deviceId);

				// The wait dialog stays until the refresh reply closes it.
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/Refreshing_Staff_Account/" + mobNo + "/" + CCP, rootJsonObject, "refresh", userdata.getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			((MainActivity) getActivity()).showSnack();
		}
	}

    /**
     * Acts only on RESULT_OK. Request code 0 is a camera photo and 1 a multi-image pick, both
     * leading to the selection screen; the STAFF_PIC codes lead to the crop screen; the two video
     * codes lead to the video preview if the file is at most 50 MB.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    AppController.getInstance().trackEvent("Camera Request");
                    selGalleryMap.clear();
                    // On Android 10 and later the camera wrote to a MediaStore entry, so the file
                    // path is looked up from its URI; older versions already set cameraOutputPath
                    // before launch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    if (cameraOutputPath != null) {
                        // The new shot is scanned so galleries list it.
                        scanFile(cameraOutputPath);
                        // The shot is filed under the KriyoImages key before the selection screen
                        // opens.
                        if (selGalleryMap.isEmpty()) {
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        } else if (selGalleryMap.containsKey("KriyoImages")) {
                            ArrayList<String> pathList = selGalleryMap.get("KriyoImages");
                            pathList.add(cameraOutputPath);
                        } else {
                            ArrayList<String> pathList = new ArrayList<>();
                            pathList.add(cameraOutputPath);
                            selGalleryMap.put("KriyoImages", pathList);
                        }
                        startCropImageFragment();
                    }
                }
                break;
                case 1: {
                    AppController.getInstance().trackEvent("Gallery Request");
                    selGalleryMap.clear();

                    // The picker returns its choice already grouped by album under selMap, and
                    // that map replaces the current selection.
                    HashMap<String, ArrayList<String>> imageRelativePathMap = (HashMap<String, ArrayList<String>>) data.getSerializableExtra("selMap");
                    selGalleryMap.putAll(imageRelativePathMap);
                    startCropImageFragment();
                }
                break;
                case STAFF_PIC_GALLERY_REQ: {
                    // The picked file path arrives under selImage and is turned into a file URI
                    // for the crop screen.
                    String mCurrentPhotoPath = data.getStringExtra("selImage");
                    Uri staffImageUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    startCropStaffImageFragment(staffImageUri);
                }
                break;
                case STAFF_PIC_CAMERA_REQ: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        cameraOutputPath = fileUtils.getRealPathFromURI(String.valueOf(mCapturedImageURI));
                    }
                    if (cameraOutputPath != null) {
                        scanFile(cameraOutputPath);
                        // The captured file goes to the crop screen as a file URI.
                        Uri staffImageUri = Uri.fromFile(new File(cameraOutputPath));
                        startCropStaffImageFragment(staffImageUri);
                    }
                }
                break;
                case VIDEO_CAPTURE: {
                    AppController.getInstance().trackEvent("Cam Video Request");
                    // On Android 10 and later the recording's path is resolved from the MediaStore
                    // URI; older versions set videoFileAbsPath before recording.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        FileUtils fileUtils = new FileUtils(getActivity());
                        videoFileAbsPath = fileUtils.getRealVideoPathFromURI(String.valueOf(mCapturedVideoURI));
                    }
                    if (videoFileAbsPath!=null) {
                        scanFile(videoFileAbsPath);

                        // The size is truncated to whole megabytes: a 52,000 KB file is 50 MB and
                        // passes, while 53,000 KB is 51 MB and is refused with a toast.
                        long videoSizeKb = new File(videoFileAbsPath).length() / 1024;
                        int videoSizeMb = Integer.parseInt(String.valueOf((videoSizeKb / 1024)));
                        if (videoSizeMb <= 50) {
                            goToVideoViewFrag(videoFileAbsPath);
                        } else
                            AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                    }
                }
                break;
                case REQUEST_TAKE_GALLERY_VIDEO: {
                    AppController.getInstance().trackEvent("Gallery Video Request");
                    // The picked video arrives under selImage and is resolved to a file path
                    // before its size is checked.
                    String videoURI = Uri.parse(data.getStringExtra("selImage")).toString();

                    FileUtils fileUtils=new FileUtils(getActivity());
                    String videoPath=fileUtils.getRealVideoPathFromURI(String.valueOf(videoURI));

                    long videoSizeKb = new File(videoPath).length() / 1024;
                    int videoSizeMb = Integer.parseInt(String.valueOf((videoSizeKb / 1024)));
                    if (videoSizeMb <= 50) {
                        goToVideoViewFrag(videoPath);
                    } else
                        AppController.getInstance().setToast("Video is too big to upload here. You can compress it and then upload");
                }
                break;
            }
        }
    }

    /**
     * Opens the crop screen for the profile picture, with shape 0.
     */
    private void startCropStaffImageFragment(Uri imageUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
        bundle.putInt("shape", 0);
        CropImageFragment fragment = new CropImageFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    /**
     * Opens the video preview for the given file path.
     */
    private void goToVideoViewFrag(String videoAbsPath) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", videoAbsPath);
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    /**
     * Opens SelectedPhotosDisplayFragment with the whole album map.
     */
    private void startCropImageFragment() {
        Bundle args = new Bundle();
        args.putSerializable("selMap", selGalleryMap);
        SelectedPhotosDisplayFragment cifrag = new SelectedPhotosDisplayFragment();
        cifrag.setArguments(args);
        ((MainActivity) getActivity()).replaceFragment(cifrag);
    }


    /**
     * Camera or gallery chooser for sharing photos. The camera saves K_Img_<millis>.jpg in an
     * images folder under Downloads and returns with request code 0; the gallery starts the app's
     * multi-image picker with maxLimit 50 and returns with request code 1.
     */
    private void initiatePopUp() {
        camera = new Dialog(getActivity());

        if (camera.getWindow() != null)
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The title bar is removed before the content is set.
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        LinearLayout attachGallery = camera.findViewById(R.id.attach_gallery_lay);
        LinearLayout attachCamera = camera.findViewById(R.id.attach_camera_lay);

        attachCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                camera.dismiss();
                // The camera branch asks for permissions first on Android 6 and later, using
                // request code 100; below that it launches at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    // The name carries the current time in milliseconds, so two
                                    // shots taken at different moments do not clash.
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    // The entry is inserted before the camera starts; the camera
                                    // writes into it, and its path is resolved only when the
                                    // result arrives.
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    // The write grant lets the camera app write into this URI.
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivityForResult(intent, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    ContentResolver resolver = getActivity().getContentResolver();
                                    ContentValues values = new ContentValues();
                                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                                    values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                                    mCapturedImageURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    try {
                                        startActivityForResult(intent, 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {

                            }
                        });
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {
                            if (requset == 100) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Below Android 10 the folder is created directly in shared
                                // Downloads, the path is kept in cameraOutputPath, and the file is
                                // exposed through the app's FileProvider.
                                File urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File rootDir = new File(urlpath.getAbsolutePath(), "Kriyo");
                                rootDir.mkdirs();
                                File imagesDir = new File(rootDir.getAbsolutePath(), "KriyoImages");
                                if (!imagesDir.exists())
                                    imagesDir.mkdirs();
                                File output = new File(imagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                                cameraOutputPath = output.getAbsolutePath();
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool" + ".fileprovider", output);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(intent, 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {

                        }
                    });
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File urlpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    File rootDir = new File(urlpath.getAbsolutePath(), "Kriyo");
                    rootDir.mkdirs();
                    File imagesDir = new File(rootDir.getAbsolutePath(), "KriyoImages");
                    if (!imagesDir.exists())
                        imagesDir.mkdirs();
                    File output = new File(imagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                    cameraOutputPath = output.getAbsolutePath();
                    mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool" + ".fileprovider", output);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        attachGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                camera.dismiss();
                // The gallery branch asks for image read access first on Android 6 and later,
                // using request code 101.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    // The app's own picker action is used, with maxLimit 50.
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    intent.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                                    intent.putExtra("maxLimit", 50);
                                    try {
                                        startActivityForResult(intent, 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }

                            @Override
                            public void onDenied(List<String> deniedPermission) {
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent("little_soldiers.ACTION_IMAGE_MULTIPLE_PICK");
                    intent.putExtra("maxLimit", 50);
                    try {
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        // The chooser is shown only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing())
            camera.show();
    }

    /**
     * Same chooser for video. Recording writes K_VID_<millis>.mp4 in a videos folder under
     * Downloads and returns under VIDEO_CAPTURE; picking starts the app's single-video picker and
     * returns under REQUEST_TAKE_GALLERY_VIDEO.
     */
    private void initiatePopUpVideo() {
        camera = new Dialog(getActivity());
        if (camera.getWindow() != null) {
            camera.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        camera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        camera.setCanceledOnTouchOutside(true);
        camera.setContentView(R.layout.photo_frag_dialog);
        camera.setCancelable(true);
        camera.setCanceledOnTouchOutside(true);
        ((TextView)camera.findViewById(R.id.select_photo)).setText("Select video from");
        // The photo chooser layout is reused with the header changed to Select video from.
        LinearLayout select_from_gallery = (LinearLayout) camera.findViewById(R.id.attach_gallery_lay);
        LinearLayout video_captured = (LinearLayout) camera.findViewById(R.id.attach_camera_lay);
        video_captured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // Android 13 and later ask for camera and media video, 10 to 12 for camera and
                // storage read, 6 to 9 also for storage write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                        // The MediaStore entry is created first, and its URI is
                                        // kept in mCapturedVideoURI so the result can be resolved,
                                        // even after recreation.
                                        mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//0 lowest res, 1 highest res
                                        try {
                                            startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {
                                if (requset == 100) {
                                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ContentResolver resolver = getActivity().getContentResolver();
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_VID_" + new Date().getTime() + ".mp4");
                                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoVideos");
                                        mCapturedVideoURI = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);//0 lowest res, 1 highest res
                                        try {
                                            startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                            @Override
                            public void onGranted(int requset) {

                                // Below Android 10 the file path is set before recording, so
                                // onActivityResult can use it directly.
                                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                File video_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File dir = new File(video_file_path.getAbsolutePath(), "Kriyo");
                                dir.mkdirs();
                                File video_storage = new File(dir.getAbsolutePath(), "KriyoVideos");
                                if (!video_storage.exists())
                                    video_storage.mkdirs();
                                File videoFile = new File(video_storage, "K_VID_" + new Date().getTime() + ".mp4");
                                videoFileAbsPath = videoFile.getAbsolutePath();
                                mCapturedVideoURI = FileProvider.getUriForFile(getActivity(),
                                        "com.lorrelix.kriyoschool.fileprovider",
                                        videoFile);
                                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                                takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                try {
                                    startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                            }
                        });
                    } else {
                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        File video_file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        File dir = new File(video_file_path.getAbsolutePath(), "Kriyo");
                        dir.mkdirs();
                        File video_storage = new File(dir.getAbsolutePath(), "KriyoVideos");
                        if (!video_storage.exists())
                            video_storage.mkdirs();
                        File videoFile = new File(video_storage, "K_VID_" + new Date().getTime() + ".mp4");
                        videoFileAbsPath = videoFile.getAbsolutePath();
                        mCapturedVideoURI = FileProvider.getUriForFile(getActivity(),
                                "com.lorrelix.kriyoschool.fileprovider",
                                videoFile);
                        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedVideoURI);
                        takeVideoIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        try {
                            startActivityForResult(takeVideoIntent, VIDEO_CAPTURE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

        select_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.dismiss();
                // The gallery branch asks for video read access first on Android 6 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_MEDIA_VIDEO}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(pickPhotoIntent, REQUEST_TAKE_GALLERY_VIDEO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
                    } else {
                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101, new PermissionListener() {
                            @Override
                            public void onGranted(int req) {
                                if (req == 101) {
                                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                                    try {
                                        startActivityForResult(pickPhotoIntent, REQUEST_TAKE_GALLERY_VIDEO);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        });
                    }
                } else {
                    Intent pickPhotoIntent = new Intent("little_soldiers.ACTION_SINGLE_VIDEO_PICK");
                    try {
                        startActivityForResult(pickPhotoIntent, REQUEST_TAKE_GALLERY_VIDEO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The chooser is shown only while the activity is alive.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (camera != null) {
                    camera.show();
                }
            }
        }
    }

    /**
     * Asks the media scanner to index the file so galleries list it; nothing waits for the scan to
     * complete.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext().getApplicationContext(),
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Saves a refreshed account reply and selects the school. The stored message and token are
     * copied into the reply before it is saved as the user. Status 1 keeps the school with the
     * current id, any other status takes the school whose favouriteSchool is "1", and with no
     * match the first school is used. Finishes by redrawing with setData(1).
     */
    private void setProfileData(Object response, int status) {
        if (getActivity() != null) {
            JSONObject j = (JSONObject) response;
            try {
                if (j.getBoolean("status")) {

                    Shared sp = new Shared();
                    Userdata ud = sp.getuserData(getActivity());
                    // The reply lacks the stored message and token in the saved user unless they
                    // are copied in here, so they are written into the JSON before saving.
                    j.put("message", ud.getMessage());
                    j.put("token", ud.getToken());
                    sp.saveUser(getActivity(), j.toString());

                    Gson g = new Gson();
                    Type userType = new TypeToken<Userdata>() {
                    }.getType();
                    // The saved JSON is parsed again into Userdata to read its school list.
                    Userdata serverResponse = g.fromJson(j.toString(), userType);

                    Userdata.Details currentSchool = null;

                    if (status == 1) {
                        String latestSchoolId = currentUser.getSchoolid();
                        for (Userdata.Details detail : serverResponse.getDetails()) {
                            if (detail.getSchoolid().equals(latestSchoolId)) {
                                currentSchool = detail;
                                break;
                            }
                        }
                    } else {
                        for (Userdata.Details detail : serverResponse.getDetails()) {
                            if (detail.getFavouriteSchool() != null && detail.getFavouriteSchool().equals("1")) {
                                currentSchool = detail;
                                break;
                            }
                        }
                    }
                    // With no match the first school is used, so the reply must list at least one
                    // school.
                    if (currentSchool == null) {
                        currentSchool = serverResponse.getDetails().get(0);
                    }

                    sp.saveCurentSchool(getActivity(), currentSchool);
                    setData(1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Redraws the screen from the stored user and school and starts all loads. Status 1 also sets
     * crash-report keys and refreshes the drawer header and items; both statuses set the title,
     * reload the notification count, dashboard counts, help content and favourites, style the
     * school selector and set the package banner.
     */
    public void setData(int status) {
        if (getActivity() != null) {
            currentUser = sp.getCurrentSchool(getActivity());
            userData = sp.getuserData(getActivity());
            // Status 1 comes from setProfileData after a refresh, where the drawer must show the
            // updated name, picture and mobile.
            if (status == 1) {
                FirebaseCrashlytics.getInstance().setCustomKey("Mobile Number", currentUser.getCountryCode() + currentUser.getMobile());
                FirebaseCrashlytics.getInstance().setCustomKey("User Name", currentUser.getFirstname());
                FirebaseCrashlytics.getInstance().setCustomKey("School Name", currentUser.getSchoolname());

                ((MainActivity) getActivity()).center_title1.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getSchoolname()));
                AppController.getInstance().setImageCircle(currentUser.getProfilepic(), R.drawable.staff_profile_image, ((MainActivity) getActivity()).userProfilePic, 70, 70);
                ((MainActivity) getActivity()).userName.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getFirstname()));
                ((MainActivity) getActivity()).userMobile.setText(currentUser.getCountryCode() + " - " + currentUser.getMobile());

                ((MainActivity) getActivity()).navItems();
            } else
                ((MainActivity) getActivity()).center_title1.setText(((MainActivity) getActivity()).captilizeFirstLetter(currentUser.getSchoolname()));

            // The notification count and the dashboard counts load on every redraw.
            updateCount();

            calDashBoardApis();

            // Help content is fetched again only when the demo or get-started list is empty;
            // otherwise the kept demos are handed to the pager again.
            if (demosList.size() > 0 && getStartedModelsList.size() > 0) {
                mDemoViewPagerAdapter.add(demosList);
            } else calGetStartedApi();

            // Favourites are rebuilt from storage on every redraw.
            setFavActsList();

            // A single school shows white semibold 16 sp text with no selector background or
            // arrow; several schools show the selector background, black regular 14 sp text and
            // the arrow.
            if (userData.getDetails().size() == 1) {
                schoolSelLay.setBackground(null);
                arrowLayout.setVisibility(View.GONE);
                try {
                    Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-SemiBold.ttf");
                    schoolNameText.setTypeface(customFont);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                schoolNameText.setTextSize(16);
                schoolNameText.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                schoolSelLay.setBackground(getActivity().getResources().getDrawable(R.drawable.home_page_spinner_background));
                schoolNameText.setTextColor(getActivity().getResources().getColor(R.color.black));
                schoolNameText.setTextSize(14);
                try {
                    Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                    schoolNameText.setTypeface(customFont);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                arrowLayout.setVisibility(View.VISIBLE);
            }
            schoolNameText.setText(currentUser.getSchoolname());
            // The picture URL is taken from the current school, so the chooser knows whether a
            // picture exists to remove.
            displayStaffPicUri = currentUser.getProfilepic();
            AppController.getInstance().setImageThumbNailCircle(displayStaffPicUri, R.drawable.staff_profile_image, profileImage, 35, 35);
            // Admins get a golden border around the profile picture, others a white one.
            if (currentUser != null && currentUser.isAdmin()) {
                profileImage.setBackground(getActivity().getResources().getDrawable(R.drawable.circle_golden_border));
            } else {
                profileImage.setBackground(getActivity().getResources().getDrawable(R.drawable.circel_white_background));
            }
            setPackageBanner();

        }
    }
    /**
     * Keeps the recording URI under picUri and marks the state as saved, so goToRateDialog does
     * not commit a transaction until the flag is cleared.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCapturedVideoURI != null) {
            outState.putParcelable("picUri", mCapturedVideoURI);
        }
        isOnSaveInstanceStateCalled = true;
    }

    /**
     * The view is back, so showing dialog fragments is allowed again.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        isOnSaveInstanceStateCalled = false;
    }

    /**
     * Dismisses every dialog and popup that may still be showing, so none stays attached to a
     * screen whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (logoutDialog != null && logoutDialog.isShowing()) logoutDialog.dismiss();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (optionsDialog != null && optionsDialog.isShowing()) optionsDialog.dismiss();
        if (updatePopUp != null && updatePopUp.isShowing()) updatePopUp.dismiss();
        if (customPopupWindow != null && customPopupWindow.isShowing())
            customPopupWindow.dismiss();
    }

    /**
     * Pull-to-refresh reloads only the notification count and the dashboard counts for the
     * selected day; the first reply or error stops the spinner.
     */
    @Override
    public void onRefresh() {
        updateCount();
        calDashBoardApis();
    }


    /**
     * Profile picture chooser with gallery, camera and remove options; remove is shown only when a
     * crop result or a current picture URL exists.
     */
    private void openPhotoSelPopup() {
        if (getActivity() != null) {
            optionsDilaog = new Dialog(getActivity());
            if (optionsDilaog.getWindow() != null) {
                optionsDilaog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            optionsDilaog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            optionsDilaog.setCanceledOnTouchOutside(true);
            optionsDilaog.setContentView(R.layout.profile_pic_photo_sel_dialog_lay);
            optionsDilaog.setCancelable(true);
            optionsDilaog.setCanceledOnTouchOutside(true);

            LinearLayout attach_gallery_lay = optionsDilaog.findViewById(R.id.attach_gallery_lay);
            LinearLayout attach_camera_lay = optionsDilaog.findViewById(R.id.attach_camera_lay);
            LinearLayout attach_remove_lay = optionsDilaog.findViewById(R.id.attach_remove_lay);
            if (result == null && displayStaffPicUri == null) {
                attach_remove_lay.setVisibility(View.GONE);
            } else {
                attach_remove_lay.setVisibility(View.VISIBLE);
            }

            // Each option closes the chooser before starting its flow.
            attach_gallery_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToPickImageFromGallery();
                }
            });


            attach_camera_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    goToCaptureImageFromCamera();
                }
            });

            // Remove resets both avatars to the placeholder, marks the old URL for S3 deletion and
            // clears it, then sends the update with a null picture. The S3 delete runs only after
            // the server accepts the change.
            attach_remove_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    optionsDilaog.dismiss();
                    result = null;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).userProfilePic.setImageResource(R.drawable.staff_profile_image);
                        profileImage.setImageResource(R.drawable.staff_profile_image);
                    }
                    if (displayStaffPicUri != null && !displayStaffPicUri.isEmpty()) {
                        deleteFileUri = Uri.parse(displayStaffPicUri);
                        displayStaffPicUri = null;
                    }
                    postingStaffPic();
                }
            });
            if (!getActivity().isFinishing()) {
                optionsDilaog.show();
            }
        }
    }


    /**
     * Starts the app's single-image picker with STAFF_PIC_GALLERY_REQ, after asking for image read
     * access on Android 6 and later; the chosen path returns under selImage.
     */
    private void goToPickImageFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, STAFF_PIC_GALLERY_REQ, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == STAFF_PIC_GALLERY_REQ) {
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(intent, STAFF_PIC_GALLERY_REQ);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STAFF_PIC_GALLERY_REQ, new PermissionListener() {
                    @Override
                    public void onGranted(int req) {
                        if (req == STAFF_PIC_GALLERY_REQ) {
                            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
                            startActivityForResult(intent, STAFF_PIC_GALLERY_REQ);
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                });
            }
        } else {
            Intent intent = new Intent("little_soldiers.ACTION_IMAGE_PICK");
            startActivityForResult(intent, STAFF_PIC_GALLERY_REQ);
        }
    }

    /**
     * The same camera flow as the photo chooser, but returning under STAFF_PIC_CAMERA_REQ so
     * onActivityResult sends the shot to the crop screen instead of the sharing screen.
     */
    private void goToCaptureImageFromCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 100) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                            // On Android 10 and later the path is resolved from this entry when
                            // the result arrives.
                            mCapturedImageURI = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(intent, STAFF_PIC_CAMERA_REQ);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                });

            } else {
                ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 100, new PermissionListener() {
                    @Override
                    public void onGranted(int requset) {
                        if (requset == 100) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            ContentResolver contentResolver = getActivity().getContentResolver();
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "K_Img_" + new Date().getTime() + ".jpg");
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "Kriyo" + File.separator + "KriyoImages");
                            mCapturedImageURI = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            try {
                                startActivityForResult(intent, STAFF_PIC_CAMERA_REQ);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                    }
                });
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    100, new PermissionListener() {
                        @Override
                        public void onGranted(int requset) {

                            if (requset == 100) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                File dir_image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File kriyoDir = new File(dir_image.getAbsolutePath(), "Kriyo");
                                kriyoDir.mkdirs();
                                File kriyoImagesDir = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
                                if (!kriyoImagesDir.exists()) {
                                    kriyoImagesDir.mkdirs();
                                }
                                File photo = new File(kriyoImagesDir, "K_Img_" + new Date().getTime() + ".jpg");
                                // Below Android 10 the path is known before the camera starts.
                                cameraOutputPath = photo.getAbsolutePath();
                                mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider",
                                        photo);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                try {
                                    startActivityForResult(intent, STAFF_PIC_CAMERA_REQ);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onDenied(List<String> deniedPermissions) {

                        }
                    });

        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File dir_image = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File kriyoDir = new File(dir_image.getAbsolutePath(), "Kriyo");
            kriyoDir.mkdirs();
            File kriyoImagesDir = new File(kriyoDir.getAbsolutePath(), "KriyoImages");
            if (!kriyoImagesDir.exists()) {
                kriyoImagesDir.mkdirs();
            }
            File photo = new File(kriyoImagesDir, "K_Img_" + new Date().getTime() + ".jpg");
            cameraOutputPath = photo.getAbsolutePath();
            mCapturedImageURI = FileProvider.getUriForFile(getActivity(), "com.lorrelix.kriyoschool.fileprovider",
                    photo);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                startActivityForResult(intent, STAFF_PIC_CAMERA_REQ);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for a crop result: it is stored in result and, when it has a URI, the upload
     * starts. The req argument is not read.
     */
    public void setImageData(Intent data, int req) {
        result = CropImage.getActivityResult(data);
        if (result != null && result.getUri() != null) {
            goToUpdateProfilePic(result.getUri());
        }
    }

    /**
     * Deletes every cropped file recorded by goToUpdateProfilePic; does nothing when none are
     * recorded.
     */
    private void deleteCroppedFiles() {
        if (croppedFilesList.size() > 0) {
            FileUtils fileUtils = new FileUtils(getActivity());
            for (int i = 0; i < croppedFilesList.size(); i++) {
                fileUtils.deleteImage(croppedFilesList.get(i), getActivity());
            }
        }
    }


    /**
     * Deletes the removed picture from S3. The stored URL's path is split at its last slash:
     * /photos/school1/img.jpg gives bucket photos/school1 and key img.jpg. The thread policy is
     * relaxed so the network call may run on the calling thread, service and client errors are
     * printed, and the marker is cleared either way.
     */
    private void deletePicFromS3() {
        if (deleteFileUri != null) {
            String key = deleteFileUri.getPath().substring(1, deleteFileUri.getPath().length());
            String bucket = key.substring(0, key.lastIndexOf('/'));
            key = key.substring(key.lastIndexOf('/') + 1);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                s3.deleteObject(bucket, key);

            } catch (AmazonServiceException e) {
                System.err.println(e.getErrorMessage());
            } catch (AmazonClientException e) {
                System.err.println(e.getMessage());
            }
            deleteFileUri = null;
        }
    }

    /**
     * Compresses the cropped image to 300 by 300, records the cropped file for later deletion, and
     * uploads the compressed copy as and_<millis>.jpg under the school's Staff folder while a
     * progress dialog shows. A failed compression shows a toast and deletes any compressed copies.
     */
    private void goToUpdateProfilePic(Uri imageUri) {
        compressfilesList.clear();
        croppedFilesList.clear();
        if (imageUri != null) {
            FileUtils fileUtils = new FileUtils(getActivity());
            // The path comes from result, which setImageData has already checked; it is the same
            // URI passed in as imageUri.
            String compressImagePath = fileUtils.compressImage(String.valueOf(result.getUri()), 300, 300);
            String oldfilePath = fileUtils.getRealPathFromURI(String.valueOf(result.getUri()));
            File sourceFile_crop = new File(oldfilePath);
            if (sourceFile_crop.exists()) {
                croppedFilesList.add(sourceFile_crop);
            }
            if (compressImagePath != null) {
                String fileName = "and_" + new Date().getTime() + ".jpg";
                File uploadFile = new File(compressImagePath);
                // The upload starts before the dialog appears, and transferObserverListener
                // attaches the listener to this transfer.
                TransferObserver transferObserver = transferUtility.upload("lssplprod/" + currentUser.getSchoolid() + "/Staff", fileName, uploadFile);
                showDialog();
                // The bar shows 1 percent until the first progress event arrives.
                onProgressUpdate(1);
                compressfilesList.add(uploadFile);
                transferObserverListener(transferObserver, fileName);
            } else {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (downloadProgress != null && downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }
                for (int i = 0; i < compressfilesList.size(); i++) {
                    compressfilesList.get(i).delete();
                }
            }
        } else {
            AppController.getInstance().setToast("Unable to upload pic");
        }
    }

    /**
     * Horizontal progress dialog from 0 to 100 without the numeric count that cannot be cancelled;
     * it is shown only while the activity is alive.
     */
    private void showDialog() {
        if (getActivity() != null) {
            downloadProgress = new ProgressDialog(getActivity());
            downloadProgress.setMessage("Uploading");
            downloadProgress.setIndeterminate(false);
            downloadProgress.setMax(100);
            downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgress.setProgressNumberFormat(null);
            downloadProgress.setCancelable(false);
            if (!getActivity().isFinishing()) {
                downloadProgress.show();
            }
        }
    }


    /**
     * Follows the profile picture upload. On COMPLETED the object's URL becomes the new picture,
     * the dialog closes, the compressed copies are deleted and the update request is sent. On
     * error the same cleanup runs and the picture state is cleared.
     */
    public void transferObserverListener(TransferObserver transferObserver, String imageKey) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                // The state is compared by its enum name; other states are ignored.
                if (state.name().equals("COMPLETED")) {
                    // The URL is built from the same bucket path and key that were used for the
                    // upload.
                    String URL = s3.getResourceUrl("lssplprod/" + currentUser.getSchoolid() + "/Staff", imageKey);
                    if (URL != null) {
                        displayStaffPicUri = URL;
                        result = null;
                        if (downloadProgress != null && downloadProgress.isShowing()) {
                            downloadProgress.dismiss();
                        }
                        for (int i = 0; i < compressfilesList.size(); i++) {
                            compressfilesList.get(i).delete();
                        }
                        AppController.getInstance().setToast("Profile pic uploaded");
                        postingStaffPic();
                    }

                }

            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                if (total != 0) {
                    // Bytes sent become a percentage: 512 of 2048 bytes gives 25. A total of 0 is
                    // skipped to avoid dividing by zero.
                    int progress = (int) (((float) current / (float) total) * 100.0F);
                    onProgressUpdate(progress);
                }
            }

            @Override
            public void onError(int id, Exception ex) {
                AppController.getInstance().setToast("Unable to upload profile pic");
                if (downloadProgress != null && downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }
                for (int i = 0; i < compressfilesList.size(); i++) {
                    compressfilesList.get(i).delete();
                }
                // Both picture fields are cleared, so the chooser reflects that no new picture was
                // set.
                displayStaffPicUri = null;
                result = null;
            }

        });
    }

    /**
     * Sends the picture URL, or JSON null to remove it, for the current staff id; the reply is
     * handled under picUpdate. Offline it only shows the snack bar.
     */
    private void postingStaffPic() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (displayStaffPicUri != null) {
                jsonObject.put("profilepic", displayStaffPicUri);
            } else {
                jsonObject.put("profilepic", JSONObject.NULL);
            }
            if (AppController.getInstance().haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.updating);
                VolleyService mVolleyService = new VolleyService(this);
                mVolleyService.tokenBase(Request.Method.PUT, "https://api.school.example/Prod/api/staff_PicUpdate/" + currentUser.get_id(), jsonObject,"picUpdate", userData.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the upload bar to the given percentage if the dialog exists.
     */
    private void onProgressUpdate(int percentageDone) {
        if (downloadProgress != null) {
            downloadProgress.setProgress(percentageDone);
        }
    }

    /**
     * Converts dp to pixels with the display density: 15 dp at density 2.0 is 30 px.
     */
    public static float pxFromDp(final float dp, Context mContext) {
        return dp * mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Public entry for opening a module by name from outside this fragment, using the same routing
     * as the home page taps.
     */
    public void navigateToModule(String stUrlLastSegName) {
        selectedActivity(stUrlLastSegName);
    }

    /**
     * Saves the help button's current spot for onResume and pauses the pager's scrolling.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (helpMovableFB != null) {
            viewNewx = helpMovableFB.getX();
            viewNewY = helpMovableFB.getY();
        }
        myPager.onPause();
    }

    /**
     * Prompt shown when the subscription is missing or expired. The text is fixed, so the message
     * argument is not shown; PROCEED opens the support FAQ screens, and the other button only
     * closes the prompt.
     */
    private void goToSubscribePopup(String message) {
        if (getActivity() != null) {
            subscribeAlertDialog = new Dialog(getActivity());
            subscribeAlertDialog.setContentView(R.layout.alert_delete_program);
            subscribeAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            subscribeAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            subscribeAlertDialog.getWindow().setGravity(android.view.Gravity.CENTER);
            subscribeAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            subscribeAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView messageTxtVw = (TextView) subscribeAlertDialog.findViewById(R.id.txview);
            Button buttonOK = (Button) subscribeAlertDialog.findViewById(R.id.buttonok);
            Button buttonExit = (Button) subscribeAlertDialog.findViewById(R.id.buttonexit);
            messageTxtVw.setText("Write to Kriyo Support to subscribe to Chrysalis Digital Library");
            buttonOK.setText("PROCEED");
            buttonExit.setText("CANCEL");
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeAlertDialog.dismiss();
                    goToWriteKriyoPage();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    subscribeAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                subscribeAlertDialog.show();
            }
        }
    }

    /**
     * Opens the support FAQ screens through setChat(1).
     */
    private void goToWriteKriyoPage() {
        setChat(1);
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return A float value to represent px equivalent to dp depending on device density
     */

    private float convertDpToPx(float dp) {
        // Used for the pager's 15 dp side margins; it needs an attached activity for the display
        // density.
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }

    private void goToOpenLink() {
    }

}
