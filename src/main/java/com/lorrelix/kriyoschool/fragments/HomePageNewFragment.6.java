package com.lorrelix.kriyoschool.fragments;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private SummaryChiledModel chiledModel;
    private ArrayList<HomePageActsModel> favActsSectionList = new ArrayList<>();

    private Shared sp;
    private Userdata userData;
    private SelectItemsDialog dialog;
    private Userdata.Details currentUser;
    private String notiPrg;
    private boolean isSharedPhotos = false;
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    private String selAttType;
    private String stDemoLink;
    private String stNotePrg;
    private String stNoteID;
    private String stActID;
    private String stCommentID;
    private String stOrderID;
    private String stTitle;

    // Opens the screen for the selected home page item, after checking permissions and network state.
    private void selectedActivity(String actName) {
        // Does nothing when the fragment is detached, because every branch casts getActivity() to
        // MainActivity or reads resources through it.
        if (getActivity() != null) {
            // currentUser is reloaded from Shared on every call, so permission checks below use
            // the school selected at tap time rather than one cached earlier.
            currentUser = sp.getCurrentSchool(getActivity());
            Bundle bundle = null;
            // Several labels map to one screen because actName can be a display title with spaces
            // (for example "School Profile") or a compact key (for example "SchoolProfile"). Both
            // spellings must be kept when adding or renaming an entry.
            switch (actName) {
                // The "AppUpdate" case needs a network connection to open the store. Without one,
                // only the snackbar is shown.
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
                case "logout":
                    goToCalLogoutApi();
                    break;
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
                // "Edit" and "SetMyFavourites" both open the favourites editor with a copy of the
                // current section list.
                case "Edit":
                case "SetMyFavourites": {
                    MakeFavouriteScreen makeFavFragment = new MakeFavouriteScreen();
                    ArrayList<HomePageActsModel> list = new ArrayList<>();
                    // Copies into a new list so the removal below does not shrink
                    // favActsSectionList itself.
                    list.addAll(favActsSectionList);
                    // Drops the last entry of the section before handing it to the editor. This
                    // needs favActsSectionList to hold at least one item: on an empty list
                    // remove(-1) throws IndexOutOfBoundsException.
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
                    // Either the summary or the new-enquiry permission opens the screen. When both
                    // are missing, the popup names the summary permission.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresSummary)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.EnquiresNew))) {
                        AppController.getInstance().trackEvent("Enquiries Summary");
                        ((MainActivity) getActivity()).replaceFragment(new EnquiriesSummaryFrag());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.EnquiresSummary));
                    break;
                case "Billing":
                case "Fee Invoices":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.BillingReceipts))) {
                        BillingAndPaymentFragment paymentFragment = new BillingAndPaymentFragment();
                        AppController.getInstance().trackEvent("Billing & Receipts Summary");
                        // notiPrg is passed on only when set, so a plain tap opens the billing
                        // screen without arguments.
                        if (notiPrg != null) {
                            bundle = new Bundle();
                            bundle.putString("notifyPrg", notiPrg);
                            paymentFragment.setArguments(bundle);
                        }
                        ((MainActivity) getActivity()).replaceFragment(paymentFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.BillingReceipts));
                    break;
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
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseManagement)) || ((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ExpenseAddition))) {
                        AppController.getInstance().trackEvent("Expense Management");
                        ((MainActivity) getActivity()).replaceFragment(new ExpensesSummaryFragment());
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ExpenseManagement));
                    break;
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
                case "NoticeBoard":
                case "Notice Board":
                    // Notice Board and Calendar are checked against the school's own permission
                    // list, not through MainActivity.hasPermission like the other entries.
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
                // "Observation" (singular) is gated by the daily-report permission and passes
                // chiledModel. It is a different screen from "Observations".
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
                // All three attendance branches send the same request tag, "getSchoolPrevTimeAT".
                // The screen is chosen later in the response callback, not here.
                case "CheckInOut":
                case "Attendance":
                    // selAttType picks which permission applies. "staffAtt" needs staff
                    // attendance, and any other non-null value needs child attendance. When it is
                    // null, either permission is enough.
                    if (selAttType != null) {
                        if (selAttType.equals("staffAtt")) {
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.StaffAttendance))) {
                                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                    // The progress dialog is shown before the request and is
                                    // expected to be closed by the IResult callback.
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
                // QR check-in needs no feature permission here, only a connection. Its distinct
                // tag, "getSchoolPrevTimeQR", routes the same endpoint's response to the QR flow.
                case "QR Check in":
                case "QR Check-In":
                case "QRCheckin":
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService volleyService = new VolleyService(this);
                        volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeQR", userData.getToken());
                    } else
                        ((MainActivity) getActivity()).showSnack();
                    break;
                case "Videos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ActivitesVideos)))
                        initiatePopUpVideo();
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ActivitesVideos));
                    break;
                case "Photos":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Photos))) {
                        // isSharedPhotos marks that this fragment was opened with images shared
                        // from outside. In that case the images come from the arguments instead of
                        // the picker popup.
                        if (isSharedPhotos)
                        {
                            ArrayList<String> sharedPhotosList = new ArrayList<>();
                            // Cleared first so albums from a previous share do not mix with this
                            // one.
                            selGalleryMap.clear();
                            // A list under "sharedPhotos" takes priority over a single path under
                            // "sharedPhoto". When neither is present, the list stays empty and the
                            // crop screen opens with an empty map.
                            if (getArguments() != null && getArguments().getStringArrayList("sharedPhotos") != null)
                                sharedPhotosList.addAll(getArguments().getStringArrayList("sharedPhotos"));
                            else if (getArguments() != null && getArguments().getString("sharedPhoto") != null)
                                sharedPhotosList.add(getArguments().getString("sharedPhoto"));
                            // More than 20 shared images are rejected as a whole. The flag is
                            // reset and nothing is opened, for example 21 paths gives only the
                            // toast.
                            if (sharedPhotosList.size() > 20) {
                                isSharedPhotos = false;
                                AppController.getInstance().setToast("Maximum limit is 20 photos");
                            } else {
                                // The permission set depends on the OS level. Android 13 and later
                                // ask for CAMERA with READ_MEDIA_IMAGES, Android 10 to 12 ask for
                                // CAMERA with READ_EXTERNAL_STORAGE, and 6 to 9 also ask for
                                // WRITE_EXTERNAL_STORAGE.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        ((MainActivity) getActivity()).requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 100, new PermissionListener() {
                                            @Override
                                            public void onGranted(int requestCode) {
                                                // 100 is the request code passed to
                                                // requestPermissions above. Only that code proceeds
                                                // to grouping.
                                                if (requestCode == 100) {
                                                    // Granted all permissions
                                                    for (int i = 0; i < sharedPhotosList.size(); i++) {
                                                        String imgPath = sharedPhotosList.get(i);
                                                        if (imgPath != null) {
                                                            File photoFile = new File(imgPath);
                                                            // Images are grouped by the name of their parent
                                                            // directory, for example
                                                            // "/storage/DCIM/Camera/a.jpg" goes under "Camera".
                                                            // getParentFile() returns null for a path with no
                                                            // directory part, so each path must include one.
                                                            String albumName = photoFile.getParentFile().getName();
                                                            // An empty map and a missing key both create a new
                                                            // one-item list. Otherwise the path is appended, so
                                                            // the order within each album follows the shared
                                                            // order.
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
                                                    // Runs only after every path is grouped, so the crop
                                                    // screen sees the full selection.
                                                    startCropImageFragment();
                                                }
                                            }

                                            // A denial leaves the map filled only by earlier runs,
                                            // and no screen is opened.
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
                                        // Below Android 6 there are no runtime permissions, so the
                                        // images are grouped immediately. Unlike the branches
                                        // above, null paths are not skipped here.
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
                    // The shared-photos flag is reset on every path through this case. The next
                    // "Photos" tap then opens the normal picker popup instead of reusing the old
                    // share.
                    if (isSharedPhotos)
                        isSharedPhotos = false;
                    break;
                case "Albums":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Albums)))
                        ((MainActivity) getActivity()).replaceFragment(new AlbumsSummaryFragment());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Albums));
                    break;
                case "ShareMedia":
                case "Share Media":
                    setOptionsPopup(0);
                    break;
                case "Note":
                case "Parent Notes":
                    // Parent Notes checks the school's permission list directly, like Notice
                    // Board.
                    if (currentUser.getSchoolPermissions().contains(getContext().getResources().getString(R.string.ParentNotes))) {
                        // stNotePrg and stNoteID open one specific note, and both must be set.
                        // They are cleared after use so a later plain tap opens the notes summary.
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
                case "Reports":
                    setOptionsPopup(1);
                    break;
                case "Outbox":
                    ((MainActivity) getActivity()).replaceFragment(new OutboxFragment());
                    break;
                case "Room Ratio":
                case "RoomRatio":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService volleyService = new VolleyService(this);
                            // Room Ratio uses the same endpoint with the tag "getSchoolPrevTimeRR"
                            // and is gated by the children-profiles permission.
                            volleyService.tokenBase(Request.Method.GET, "https://api.schoolapp.example/Prod/api/schoolUnmarkTime/" + currentUser.getSchoolid(), null, "getSchoolPrevTimeRR", userData.getToken());
                        } else
                            ((MainActivity) getActivity()).showSnack();
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));
                    break;
                case "School Activity Log":
                case "History":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.History))) {
                        // stActID opens a single diary entry instead of the log summary. The
                        // comment ID is added only when non-empty. Both IDs are cleared after use
                        // so the next tap shows the summary.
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
                        // The menu always offers the children and staff QR codes and the GPS
                        // attendance QR. The form and school-page entries are added conditionally
                        // below.
                        ArrayList<String> list = new ArrayList<>();
                        AppController.getInstance().trackEvent("QR Download");
                        list.add("For Children");
                        list.add("For Staff");
                        // The enquiry form QR needs the new-enquiry permission on both the school
                        // and the current user.
                        if (currentUser.getSchoolPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew)) && currentUser.getPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew))) {
                            // The wording follows the school's country: "Inquiry" for the United
                            // States and Canada, "Enquiry" elsewhere. The dialog callback accepts
                            // both labels.
                            if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada"))
                                list.add("Inquiry Form");
                            else
                                list.add("Enquiry Form");
                        }
                        if (currentUser.getSchoolType() != null) {
                            // The school page QR is offered only for the "Listing+App" school
                            // type.
                            if (currentUser.getSchoolType().equals("Listing+App")) {
                                list.add("School Page");
                            }
                        }
                        list.add("GPS Attendance QR");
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
                                        if (currentUser.getLocation() != null) {
                                            // A latitude or longitude of exactly 0 is treated as
                                            // not configured, the same as a missing location.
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
                        // The dialog is shown only while the activity is alive, since showing a
                        // dialog on a finishing activity fails.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dialog.show();
                            dialog.setTitle("QR Download");
                        }
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.QRSettings));
                    break;
                // Selecting these labels intentionally does nothing.
                case "Test Notifications":
                case "TestNotification":
                    break;
                case "Tag Settings":
                case "TagSettings":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                        TagSettingFragment fragment = new TagSettingFragment();
                        AppController.getInstance().trackEvent("Tag Settings Summary");
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    break;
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
                    // Diary templates are gated by the tag-settings permission and show that
                    // permission in the popup.
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                        DiaryTemplatesFragment diaryTemplatesFragment = new DiaryTemplatesFragment();
                        ((MainActivity) getActivity()).replaceFragment(diaryTemplatesFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                    break;
                case "Chat":
                    // 0 and 1 select between the in-app chat and the support chat inside setChat.
                    setChat(0);
                    break;
                case "Kriyo Support":
                case "KriyoSupport":
                case "LiveChat":
                case "Live Chat":
                    setChat(1);
                    break;
                case "NotificationHistory":
                    ((MainActivity) getActivity()).replaceFragment(new NotificationsHistoryFragment());
                    break;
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
                case "Testing":
                    break;
                case "WhyuseKriyo":
                    ((MainActivity) getActivity()).replaceFragment(new KriyoUsesFrag());
                    break;
                // This entry opens a staff conversation from stored IDs. stActID and stCommentID
                // can be null here, and they are passed as they are.
                case "StaffCommunication":
                    bundle = new Bundle();
                    bundle.putString("objID", stActID);
                    bundle.putString("commentID", stCommentID);
                    // A title containing "liked" marks the notification as a like instead of a
                    // comment.
                    if (stTitle != null && stTitle.contains("liked"))
                        bundle.putBoolean("isLike", true);
                    else
                        bundle.putBoolean("isLike", false);
                    ViewStaffConversationFrag staff = new ViewStaffConversationFrag();
                    staff.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(staff);
                    // The IDs are cleared so a later History or StaffCommunication tap does not
                    // reopen this conversation.
                    stActID = null;
                    stCommentID = null;
                    break;
                case "SMS/Email":
                case "SMS / Email":
                case "SMSEmail":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.sms))) {
                        AppController.getInstance().trackEvent("Send SMS To Parents");
                        ArrayList<String> selList = new ArrayList<>();
                        selList.add("To Parents");
                        selList.add("To Staff");
                        // The dialog is built once and reused afterwards. On later taps it is only
                        // shown again when it is not already visible.
                        if (dialog == null) {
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
                                                // An empty "selected" list starts staff selection
                                                // with no one chosen. The value 2 under "int" is
                                                // read by AddProgramStaffFragment.
                                                bundle1.putParcelableArrayList("selected", new ArrayList<>());
                                                bundle1.putInt("int", 2);
                                                AddProgramStaffFragment programStaffFragment = new AddProgramStaffFragment();
                                                programStaffFragment.setArguments(bundle1);
                                                ((MainActivity) getActivity()).replaceFragment(programStaffFragment);
                                                break;
                                        }
                                }
                            });
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                dialog.show();
                                dialog.setTitle("Send SMS / Email");
                            }
                        } else if (!dialog.isShowing())
                            dialog.show();
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.sms));
                    break;
                case "FAQ":
                    goToHelpFAQ();
                    break;
                case "PurchaseOrder":
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                        OrdersSummary orderFragment = new OrdersSummary();
                        bundle = new Bundle();
                        // stOrderID may be null, in which case OrdersSummary receives a null
                        // "orderid".
                        bundle.putString("orderid", stOrderID);
                        orderFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(orderFragment);
                    } else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                    break;
                case "Inventory Management":
                    bundle = new Bundle();
                    // The value 1 under "fromType" opens TagSettingFragment in its inventory role,
                    // which is why no tag-settings permission is checked here.
                    bundle.putInt("fromType", 1);
                    TagSettingFragment fragment = new TagSettingFragment();
                    fragment.setArguments(bundle);
                    AppController.getInstance().trackEvent("InventoryManagement");
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                    break;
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
                    // Nothing opens unless a demo link has been stored.
                    if(getActivity()!=null &&stDemoLink!=null) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("url", stDemoLink);
                        // The value 2 under "orientation" is read by WebviewFragment.
                        bundle1.putInt("orientation", 2);
                        WebviewFragment web = new WebviewFragment();
                        web.setArguments(bundle1);
                        ((MainActivity) getActivity()).replaceFragment(web);
                    }
                    break;
                case "Assessment":
                case "Assessments":
                    if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.assessments_per)))
                        ((MainActivity) getActivity()).replaceFragment(new AssessmentsSummaryParentFrag());
                    else
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.assessments_per));
                    break;
                case "Kriyo":
                    break;
                case "ChildUpdate":
                    Bundle bun = new Bundle();
                    // chiledModel must be set before this label is used, or getId() throws.
                    bun.putString("childId", chiledModel.getId());
                    bun.putString("programname", "fromNoti");
                    ViewChildFragment viewChildFragment = new ViewChildFragment();
                    viewChildFragment.setArguments(bun);
                    ((MainActivity) getActivity()).replaceFragment(viewChildFragment);
                    break;
                case "Chrysalis":
                    // Without the matching subscription, the subscribe popup is shown instead of
                    // calling the API.
                    if (containsInsubscriptions(getString(R.string.chrysalis_check))) {
                        callSkollyApi();
                    } else
                        goToSubscribePopup(getString(R.string.chrysalis_check));
                    break;
            }
        }
    }
}
