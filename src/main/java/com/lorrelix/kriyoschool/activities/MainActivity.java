package com.lorrelix.kriyoschool.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.LogoutUtils;
import com.lorrelix.kriyoschool.utils.PermissionListener;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The host of every screen after sign-in: a toolbar (the support action bar), a drawer with the
 * user's header and the app-version footer, and one fragment container that screens replace
 * through replaceFragment.
 */
public class MainActivity extends AppCompatActivity implements com.lorrelix.kriyoschool.fragments.AddStaffPermissionFragment.OnAddpermission,
        com.lorrelix.kriyoschool.interfaces.OnEnquirySelectedTags,
        com.lorrelix.kriyoschool.fragments.AddProgramStaffFragment.OnFragmentInteractionListener1,
        com.lorrelix.kriyoschool.fragments.ProfilesSelChildFrag.OnProfileSelChildListener,
        com.lorrelix.kriyoschool.fragments.VendorsSummaryFragment.OnVendorSelListener,
        com.lorrelix.kriyoschool.fragments.StockItemsFragment.OnItemsSelListener,
        com.lorrelix.kriyoschool.fragments.BundlesSummaryFrag.OnBundleSelListener,
        com.lorrelix.kriyoschool.fragments.SelectItemsForBundleFrag.onItemsSelected,
        com.lorrelix.kriyoschool.fragments.InvoicesSelChildInnerFrag.OnInvoiceSelChildListener,
        com.lorrelix.kriyoschool.fragments.SelectFeeTemplate.SendTemplateData,
        com.lorrelix.kriyoschool.fragments.SelectExpenseTagsFragment.OnSelectExpenseTagListener,
        com.lorrelix.kriyoschool.fragments.AddDriversFragment.onDriverselected,
        com.lorrelix.kriyoschool.fragments.AddPickupsFragment.onAddpickup,
        com.lorrelix.kriyoschool.fragments.ActivitiesSelChildFrag.OnSelectedChildListener,
        com.lorrelix.kriyoschool.interfaces.RetriveSelectedTags,
        com.lorrelix.kriyoschool.interfaces.OnTemplateSelected,
        com.lorrelix.kriyoschool.fragments.AssessmentsTemplatesSummaryFrag.SelectedAssessmentTemplateListener,
        com.razorpay.PaymentResultListener,
        com.lorrelix.kriyoschool.interfaces.UserdataChangeListener,
        com.lorrelix.kriyoschool.interfaces.OnFavSchChangeListener {

    public Toolbar toolbar;
    public TextView center_title1;
    public View iconsLayout, gallery, crop, delete;
    public ImageView profilePic, lockImage;
    public ImageView userProfilePic;
    public TextView userName, userMobile;
    public View picSelLay;
    public TextView txAppversion, txAppVersionHint;
    public View updateLay;

    private DrawerLayout drawerLayout;
    private CoordinatorLayout coordinatorLayout;
    private final Shared sp = new Shared();

    private PermissionListener permissionListener;
    // A pop asked for after the state was saved waits here until the activity resumes.
    private boolean popPending;
    // Only one pop can wait. A second one asked for while the state is saved replaces the first
    // one's tag.
    private String pendingPopTag;
    private TextWithSingleButtonPopup sessionPopup;
    private CountDownTimer sessionTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // No screen handles the toolbar's up arrow itself, so it acts as back.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        center_title1 = toolbar.findViewById(R.id.center_title);
        lockImage = toolbar.findViewById(R.id.lock);
        profilePic = toolbar.findViewById(R.id.toolbar_profile_pic);
        iconsLayout = toolbar.findViewById(R.id.toolbar_icons_layout);
        gallery = toolbar.findViewById(R.id.toolbar_gallery);
        crop = toolbar.findViewById(R.id.toolbar_crop);
        delete = toolbar.findViewById(R.id.toolbar_delete);

        userProfilePic = findViewById(R.id.nav_user_pic);
        userName = findViewById(R.id.nav_user_name);
        userMobile = findViewById(R.id.nav_user_mobile);
        picSelLay = findViewById(R.id.nav_pic_sel_lay);
        txAppversion = findViewById(R.id.nav_app_version);
        txAppVersionHint = findViewById(R.id.nav_app_version_hint);
        updateLay = findViewById(R.id.nav_update_lay);

        navItems();
        // The crop screen hands its picture back as a fragment result, once the screen it was
        // opened from is on top again.
        getSupportFragmentManager().setFragmentResultListener(com.lorrelix.kriyoschool.imagecrop.croop.CropImage.CROP_IMAGE_REQUEST_KEY,
                this, (key, result) -> onCropResult(result.getParcelable(com.lorrelix.kriyoschool.imagecrop.croop.CropImage.CROP_IMAGE_EXTRA_RESULT)));

        // On re-creation the FragmentManager restores Home and the back stack itself, so Home is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            // The root screen: Home, with the intent's extras (a push's jsonResult, photos shared into
            // the app, a deep link's linkModule) as its arguments. It is not on the back stack, so
            // back from Home leaves the app.
            com.lorrelix.kriyoschool.fragments.HomePageNewFragment home = new com.lorrelix.kriyoschool.fragments.HomePageNewFragment();
            home.setArguments(homeArguments());
            // The tag is the class name. openHomeKey finds Home by that tag even while other
            // screens cover it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, home, com.lorrelix.kriyoschool.fragments.HomePageNewFragment.class.getName())
                    .commit();
        }
        // The drawer footer's "update the app" row: Home's AppUpdate key opens the store.
        updateLay.setOnClickListener(v -> openHomeKey("AppUpdate"));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (popPending) {
            // The flag is cleared before the call, so a pop that still finds the state saved arms
            // itself again.
            popPending = false;
            safelyPopUpTransact(pendingPopTag);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The open drawer takes back first, then the kiosk lock, then the normal pop.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.BarcodeFragment
                && ((com.lorrelix.kriyoschool.fragments.BarcodeFragment) top).isLocked) {
            // The QR check-in screen locked as a kiosk stays until it is unlocked with the password.
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that onFinish does not log out from an activity that is gone.
        if (sessionTimer != null) {
            sessionTimer.cancel();
        }
        // Dismissed so that no window stays tied to the destroyed activity.
        if (sessionPopup != null && sessionPopup.isShowing()) {
            sessionPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens a screen in the container; back returns to the one before.
     */
    public void replaceFragment(Fragment fragment) {
        // The tag and the back-stack name are both the class name. pickerTarget and
        // onProfileSelChilds look the fragment up by the back-stack name, so the two must stay
        // equal.
        String tag = fragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Closes the screen on top. The tag names what that screen did ("SinglePop", "Edit Staff",
     * "goToInviteStaff", ...). When the state is already saved (a reply that arrives while the
     * app is in the background) the pop waits until the activity resumes.
     */
    public void safelyPopUpTransact(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            popPending = true;
            pendingPopTag = tag;
            return;
        }
        // The closed screen is taken before the pop so that its fields (program name, arguments)
        // can still be read afterwards.
        Fragment closed = fm.findFragmentById(R.id.main_container);
        // With an empty back stack this does nothing, so Home, which is never on the back stack,
        // stays.
        fm.popBackStackImmediate();
        if ("Add Child".equals(tag) || "goToInviteParent".equals(tag) || "Edit Child".equals(tag) || "View Child".equals(tag)) {
            // A child was added, edited or (de)activated: back to the children list, which reloads the
            // child's program (or opens the parent invites); the list of deactivated children reloads.
            String program = closed instanceof com.lorrelix.kriyoschool.fragments.AddChildFragment
                    ? ((com.lorrelix.kriyoschool.fragments.AddChildFragment) closed).programname
                    : closed instanceof com.lorrelix.kriyoschool.fragments.EditChildFragment
                    ? ((com.lorrelix.kriyoschool.fragments.EditChildFragment) closed).prgName
                    : closed instanceof com.lorrelix.kriyoschool.fragments.ViewChildFragment
                    ? ((com.lorrelix.kriyoschool.fragments.ViewChildFragment) closed).prgName : null;
            if (closed instanceof com.lorrelix.kriyoschool.fragments.EditChildFragment) {
                // The child's profile under the edit screen shows the old (or removed) record.
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment) {
                if ("goToInviteParent".equals(tag)) {
                    ((com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment) list).resetAndInvite(program);
                } else {
                    ((com.lorrelix.kriyoschool.fragments.ChildrenProfilesParentFragment) list).resetData(program);
                }
            } else if (list instanceof com.lorrelix.kriyoschool.fragments.DisplayDeactivatedChildrenFragment) {
                ((com.lorrelix.kriyoschool.fragments.DisplayDeactivatedChildrenFragment) list).refresh();
            }
        } else if ("updateChildAttach".equals(tag)) {
            Fragment attachments = fm.findFragmentById(R.id.main_container);
            if (attachments instanceof com.lorrelix.kriyoschool.fragments.ViewChildAttachmentsFragment) {
                ((com.lorrelix.kriyoschool.fragments.ViewChildAttachmentsFragment) attachments).refresh();
            }
        } else if ("updateAP".equals(tag)) {
            Fragment pickups = fm.findFragmentById(R.id.main_container);
            if (pickups instanceof com.lorrelix.kriyoschool.fragments.AuthorisedPickupsFragment) {
                ((com.lorrelix.kriyoschool.fragments.AuthorisedPickupsFragment) pickups).refresh();
            }
        } else if ("Edit Staff".equals(tag) || "Edit Program".equals(tag)
                || "Edit Pickup Point".equals(tag) || "Edit Route".equals(tag) || "Edit Driver".equals(tag)
                || "Photo Tag".equals(tag) || "Video Tag".equals(tag)) {
            // The staff profile (program, pickup point, route, driver) under the edit screen shows the old or deleted record: back to the list.
            // The photos (video) just sent are still on the selection (preview) screen under the tag screen: that closes too.
            fm.popBackStackImmediate();
        } else if ("goToInviteStaff".equals(tag)) {
            // The invite screen goes on top of whatever the pop left showing.
            replaceFragment(new com.lorrelix.kriyoschool.fragments.StaffReInviteFragment());
        } else if ("goToInviteDriver".equals(tag)) {
            // the invite screen on its Driver tab
            Fragment invite = new com.lorrelix.kriyoschool.fragments.StaffReInviteFragment();
            Bundle args = new Bundle();
            args.putString("fromType", "Driver");
            invite.setArguments(args);
            replaceFragment(invite);
        } else if ("AddBundle".equals(tag) || "EditBundle".equals(tag) || "DeleteBundle".equals(tag)
                || "AddVendor".equals(tag) || "EditVendor".equals(tag)) {
            // An edited or deleted bundle (vendor) was opened from its details screen, which now
            // shows the old record: back to the list, which reloads.
            if (!tag.startsWith("Add")) {
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.BundlesSummaryFrag) {
                ((com.lorrelix.kriyoschool.fragments.BundlesSummaryFrag) list).refreshData();
            } else if (list instanceof com.lorrelix.kriyoschool.fragments.VendorsSummaryFragment) {
                ((com.lorrelix.kriyoschool.fragments.VendorsSummaryFragment) list).refreshData();
            }
        } else if ("AddOrder".equals(tag) || "EditOrder".equals(tag) || "DeleteOrder".equals(tag)
                || "updateStatus".equals(tag)) {
            // An order was added, edited, deleted or moved on: the order details under the closed
            // screen show the old record, so back to the orders list, which reloads.
            if (fm.findFragmentById(R.id.main_container) instanceof com.lorrelix.kriyoschool.fragments.OrderDetailsFrag) {
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.OrdersSummary) {
                ((com.lorrelix.kriyoschool.fragments.OrdersSummary) list).refreshData();
            }
        }
        // These checks sit outside the chain above and run after it. Their tags are not part of
        // it.
        if ("Add Child From Enq".equals(tag) || "Edit Enquiry".equals(tag)) {
            // The enquiry under the closed screen reloads: now enrolled, or with its edited details.
            Fragment enquiry = fm.findFragmentById(R.id.main_container);
            if (enquiry instanceof com.lorrelix.kriyoschool.fragments.EnqTimeLineDetailsFrag) {
                ((com.lorrelix.kriyoschool.fragments.EnqTimeLineDetailsFrag) enquiry).resetData();
            }
        }
        if ("Diary Edit".equals(tag) || "Act deleted".equals(tag)) {
            // The screen under the closed one reloads: the diary post after its edit (252), the
            // activity log it was opened from after the post was deleted (254).
            Fragment under = fm.findFragmentById(R.id.main_container);
            if (under != null) {
                // The request code is 252 after a diary edit and 254 after a deletion, with
                // RESULT_OK and no data, for the screen's own onActivityResult.
                under.onActivityResult("Diary Edit".equals(tag) ? 252 : 254, Activity.RESULT_OK, null);
            }
        }
        // These run for every tag, including those handled above, and each acts only on its own
        // tags.
        billingPopped(tag, closed);
        assessmentPopped(tag, closed);
        communicationPopped(tag, closed);
        // "SinglePop", null and every tag without a case above only pop. A tag that needs a
        // follow-up once its screen is gone gets its case here.
    }

    /**
     * The toolbar menu of every screen, all items hidden: a screen shows the ones it uses in its
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The permissions picked on AddStaffPermissionFragment go to the add (0) or edit (1) staff
     * screen under it, which then shows again.
     */
    @Override
    public void onFragmentInteractiOnAddpermission(ArrayList<String> list, int s) {
        // s == 0 looks for the add staff screen and anything else for the edit one. Both sit under
        // the picker, so they are found by tag.
        Fragment target = getSupportFragmentManager().findFragmentByTag(s == 0
                ? com.lorrelix.kriyoschool.fragments.AddStaffProfileFragment.class.getName()
                : com.lorrelix.kriyoschool.fragments.EditStaffProfileFragment.class.getName());
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddStaffProfileFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddStaffProfileFragment) target).setData2(list);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditStaffProfileFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditStaffProfileFragment) target).setData2(list);
        }
        // The pop comes after the hand-off. The target was found by tag, so order does not matter
        // here.
        safelyPopUpTransact("SinglePop");
    }

    /**
     * The staff picked on AddProgramStaffFragment go to the add (0) or edit (1) program screen
     * under it, or to the new staff conversation (0), which then shows again.
     */
    @Override
    public void onFragmentInteraction1(ArrayList<com.lorrelix.kriyoschool.models.StaffModel> list, int inttent) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentByTag(inttent == 0
                ? com.lorrelix.kriyoschool.fragments.AddProgramFragment.class.getName()
                : com.lorrelix.kriyoschool.fragments.EditProgramFragment.class.getName());
        Fragment conversation = getSupportFragmentManager().findFragmentByTag(com.lorrelix.kriyoschool.fragments.AddNewStaffConversation.class.getName());
        // A new staff conversation held by the manager takes an intent of 0 ahead of the add
        // program screen.
        if (inttent == 0 && conversation != null) {
            // the staff picked for a new staff conversation
            ((com.lorrelix.kriyoschool.fragments.AddNewStaffConversation) conversation).setData(list);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddProgramFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddProgramFragment) target).setData(list);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditProgramFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditProgramFragment) target).setData(list);
        }
    }

    /**
     * The children picked on ProfilesSelChildrenParentFrag go to the program screen (add or edit)
     * that opened it, which then shows again.
     */
    @Override
    public void onProfileSelChilds(ArrayList<com.lorrelix.kriyoschool.models.SummaryChiledModel> selchildList) {
        FragmentManager fm = getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        // Entry n - 1 is the picker itself, and n - 2 is the screen under it. Home is not counted,
        // e.g. for the stack [AddProgramFragment, picker] n is 2 and entry 0 is used. With fewer
        // than two entries nothing gets the pick.
        Fragment target = n >= 2 ? fm.findFragmentByTag(fm.getBackStackEntryAt(n - 2).getName()) : null;
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddProgramFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddProgramFragment) target).setDataChiled(selchildList);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditProgramFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditProgramFragment) target).setDataChiled(selchildList);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddPickupPointFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddPickupPointFragment) target).setDataChiled(selchildList);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditPickupFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditPickupFragment) target).setDataChiled(selchildList);
        }
        safelyPopUpTransact("SinglePop");
    }

    /**
     * The drivers picked on AddDriversFragment go to the add (0) or edit (1) route screen under
     * it, which then shows again.
     */
    @Override
    public void onDriverselected(int action, ArrayList<com.lorrelix.kriyoschool.models.DriverModel> selected) {
        // The action must match the screen: 0 for add route, 1 for edit route. Any other pairing
        // drops the pick.
        Fragment target = pickerTarget();
        if (action == 0 && target instanceof com.lorrelix.kriyoschool.fragments.AddRouteFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddRouteFragment) target).setData(selected);
        } else if (action == 1 && target instanceof com.lorrelix.kriyoschool.fragments.EditRouteFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditRouteFragment) target).setData(selected);
        }
        safelyPopUpTransact("SinglePop");
    }

    /**
     * The pickup points picked on AddPickupsFragment go to the add (0) or edit (1) route screen
     * under it, in the order picked, and that screen shows again.
     */
    @Override
    public void onAddPickup(ArrayList<com.lorrelix.kriyoschool.models.PickupPointModel> programeModels, int val) {
        Fragment target = pickerTarget();
        if (val == 0 && target instanceof com.lorrelix.kriyoschool.fragments.AddRouteFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddRouteFragment) target).setData1(programeModels);
        } else if (val == 1 && target instanceof com.lorrelix.kriyoschool.fragments.EditRouteFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditRouteFragment) target).setData1(programeModels);
        }
        safelyPopUpTransact("SinglePop");
    }

    /**
     * Gives the cropped picture to the screen that opened the crop screen, through its
     * setImageData. A screen that crops adds its case here.
     */
    private void onCropResult(android.content.Intent data) {
        // The result is given to the screen on top of the container when it arrives. A screen not
        // listed below gets nothing.
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Every screen gets CROP_IMAGE_ACTIVITY_REQUEST_CODE as its request code.
        int code = com.lorrelix.kriyoschool.imagecrop.croop.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddVendorFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddVendorFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditVendorFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditVendorFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.HomePageNewFragment) {
            // the drawer's profile photo
            ((com.lorrelix.kriyoschool.fragments.HomePageNewFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddChildFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddChildFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditChildFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditChildFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditAuthorisedPickupsFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditAuthorisedPickupsFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.SelectedPhotosDisplayFragment) {
            ((com.lorrelix.kriyoschool.fragments.SelectedPhotosDisplayFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddDriverProfileFragment) {
            ((com.lorrelix.kriyoschool.fragments.AddDriverProfileFragment) target).setImageData(data, code);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditDriverFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditDriverFragment) target).setImageData(data, code);
        }
    }

    /**
     * The screen a picker (vendors, stock items, bundles, items of a bundle) was opened from: the
     * one under the top of the back stack.
     */
    private Fragment pickerTarget() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        // With fewer than two entries there is no screen under the picker, and the result is null.
        return count < 2 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(count - 2).getName());
    }

    /** The vendor picked on VendorsSummaryFragment goes to the order screen under it. */
    @Override
    public void onVendorSelected(com.lorrelix.kriyoschool.models.VendorModel vendorModel) {
        Fragment target = pickerTarget();
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewOrder) {
            ((com.lorrelix.kriyoschool.fragments.AddNewOrder) target).setSelectedVendor(vendorModel);
        }
        safelyPopUpTransact("SinglePop");
    }

    /** The stock items picked on StockItemsFragment go to the screen under it. */
    @Override
    public void onItemsSelected(ArrayList<com.lorrelix.kriyoschool.models.OrderItemCustomModel> selItemsList) {
        Fragment target = pickerTarget();
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewOrder) {
            ((com.lorrelix.kriyoschool.fragments.AddNewOrder) target).setSelectedItems(selItemsList);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) {
            ((com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) target).setSelectedItems(selItemsList);
        }
        safelyPopUpTransact("SinglePop");
    }

    /** The bundles picked on BundlesSummaryFrag go to the screen under it. */
    @Override
    public void onBundleSelected(ArrayList<com.lorrelix.kriyoschool.models.OrderItemCustomModel> selList) {
        Fragment target = pickerTarget();
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewOrder) {
            ((com.lorrelix.kriyoschool.fragments.AddNewOrder) target).setSelectedBundles(selList);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) {
            ((com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) target).setSelectedBundles(selList);
        }
        safelyPopUpTransact("SinglePop");
    }

    /** The stock items picked on SelectItemsForBundleFrag go to the bundle screen under it. */
    @Override
    public void selectedItems(java.util.HashMap<String, ArrayList<com.lorrelix.kriyoschool.models.InventoryBundleModel.Items>> selStockItemsMap) {
        Fragment target = pickerTarget();
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddBundleFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddBundleFrag) target).setSelectedStockItems(selStockItemsMap);
        }
        safelyPopUpTransact("SinglePop");
    }

    /**
     * Billing: after an invoice, template or expense screen saved and closed, the list under it
     * reloads (an invoice's or expense's own view, now old, closes too); "AddPenality" opens the
     * invoice for editing.
     */
    private void billingPopped(String tag, Fragment closed) {
        FragmentManager fm = getSupportFragmentManager();
        // The invoice is rebuilt from the closed screen's arguments. Its "programename" goes in as
        // "program".
        if ("AddPenality".equals(tag) && closed != null && closed.getArguments() != null) {
            Bundle args = new Bundle();
            args.putParcelable("billDetails", closed.getArguments().getParcelable("billDetails"));
            args.putString("program", closed.getArguments().getString("programename"));
            args.putSerializable("prgMap", closed.getArguments().getSerializable("prgMap"));
            com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag edit = new com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag();
            edit.setArguments(args);
            replaceFragment(edit);
        } else if ("Add New Bill".equals(tag) || "Mark as paid".equals(tag) || "Refunded".equals(tag)
                || "Edit Fee".equals(tag) || "Edit Bill".equals(tag)) {
            String program = null;
            if (closed instanceof com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) {
                program = ((com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) closed).stPrgName;
            } else if (closed instanceof com.lorrelix.kriyoschool.fragments.MarkAsPaidNewFrag) {
                program = ((com.lorrelix.kriyoschool.fragments.MarkAsPaidNewFrag) closed).stPrgName;
            } else if (closed instanceof com.lorrelix.kriyoschool.fragments.MakeRefundFragment) {
                program = ((com.lorrelix.kriyoschool.fragments.MakeRefundFragment) closed).stPrgName;
            } else if (closed instanceof com.lorrelix.kriyoschool.fragments.ViewInvoiceFragment) {
                program = ((com.lorrelix.kriyoschool.fragments.ViewInvoiceFragment) closed).stPrgName;
            } else if (closed instanceof com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag) {
                program = ((com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag) closed).stPrgName;
            }
            // The invoice view under the closed screen is popped only when it is there.
            if (fm.findFragmentById(R.id.main_container) instanceof com.lorrelix.kriyoschool.fragments.ViewInvoiceFragment) {
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.BillingAndPaymentFragment) {
                ((com.lorrelix.kriyoschool.fragments.BillingAndPaymentFragment) list).resetData(program, program != null);
            } else if (list instanceof com.lorrelix.kriyoschool.fragments.SpecificChildBillsFragment) {
                ((com.lorrelix.kriyoschool.fragments.SpecificChildBillsFragment) list).resetData(program, true);
            }
        } else if ("Expense Saved".equals(tag)) {
            if (fm.findFragmentById(R.id.main_container) instanceof com.lorrelix.kriyoschool.fragments.ViewExpenseFragment) {
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.ExpensesSummaryFragment) {
                ((com.lorrelix.kriyoschool.fragments.ExpensesSummaryFragment) list).refresh();
            }
        } else if ("addedExpenseTag".equals(tag)) {
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.SelectExpenseTagsFragment) {
                ((com.lorrelix.kriyoschool.fragments.SelectExpenseTagsFragment) list).refresh();
            }
        } else if ("Add Fee Template".equals(tag)) {
            if (fm.findFragmentById(R.id.main_container) instanceof com.lorrelix.kriyoschool.fragments.ViewFeeTemplateFrag) {
                fm.popBackStackImmediate();
            }
            Fragment list = fm.findFragmentById(R.id.main_container);
            if (list instanceof com.lorrelix.kriyoschool.fragments.FeeTemplate) {
                ((com.lorrelix.kriyoschool.fragments.FeeTemplate) list).onRefresh();
            }
        }
    }

    /** The children picked on InvoicesSelChildInnerFrag go to the invoice screen, shown again. */
    @Override
    public void onInvoiceSelChilds(ArrayList<com.lorrelix.kriyoschool.models.SummaryChiledModel> selChilds, String prgName) {
        // The pop must come first: the screen that takes the pick is found as the container's top.
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) target).setDataChiled(selChilds, prgName);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) target).setDataChiled(selChilds, prgName);
        }
    }

    /** The template picked on AssessmentsTemplatesSummaryFrag goes to the assessment screen, shown again. */
    @Override
    public void selectedAssessmentTemplate(com.lorrelix.kriyoschool.models.AssessmentTemplate assTemplate) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) target).setSelTemplate(assTemplate);
        }
    }

    /**
     * A saved or deleted ("Add New Assessment") or (un)shared ("Share Assessment") assessment: back
     * to the assessments list (an edited or deleted one was opened from its details screen, which
     * now shows the old record), which reloads and shows the program's tab.
     */
    private void assessmentPopped(String tag, Fragment closed) {
        String program;
        // Nothing happens unless the tag and the type of the closed screen both match.
        if ("Add New Assessment".equals(tag) && closed instanceof com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) {
            program = ((com.lorrelix.kriyoschool.fragments.AddAssessmentFrag) closed).stPrgName;
        } else if ("Share Assessment".equals(tag) && closed instanceof com.lorrelix.kriyoschool.fragments.ViewAssessmentFrag) {
            program = ((com.lorrelix.kriyoschool.fragments.ViewAssessmentFrag) closed).stPrgName;
        } else {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.main_container) instanceof com.lorrelix.kriyoschool.fragments.ViewAssessmentFrag) {
            fm.popBackStackImmediate();
        }
        Fragment list = fm.findFragmentById(R.id.main_container);
        if (list instanceof com.lorrelix.kriyoschool.fragments.AssessmentsSummaryParentFrag) {
            ((com.lorrelix.kriyoschool.fragments.AssessmentsSummaryParentFrag) list).resetData(program, true);
        }
    }

    /**
     * A notice added or edited (deleted): the notice board under it refetches and shows the
     * program's tab; a parent note answered: its tabs reload; the participants of a staff
     * conversation changed: the conversation reloads.
     */
    private void communicationPopped(String tag, Fragment closed) {
        Fragment under = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (("Add Notice".equals(tag) || "Edit Notice".equals(tag)) && under instanceof com.lorrelix.kriyoschool.fragments.Notice_Main) {
            ((com.lorrelix.kriyoschool.fragments.Notice_Main) under).resetData(closed instanceof com.lorrelix.kriyoschool.fragments.AddNoticeFragment
                    ? ((com.lorrelix.kriyoschool.fragments.AddNoticeFragment) closed).programnames
                    : closed instanceof com.lorrelix.kriyoschool.fragments.EditNoticeFragment
                    ? ((com.lorrelix.kriyoschool.fragments.EditNoticeFragment) closed).fromPrg : null, true);
        } else if ("Parent Note Ack".equals(tag) && under instanceof com.lorrelix.kriyoschool.fragments.ParentNoteMainFragment) {
            ((com.lorrelix.kriyoschool.fragments.ParentNoteMainFragment) under).resetData(closed instanceof com.lorrelix.kriyoschool.fragments.ParentNoteAckFrag
                    ? ((com.lorrelix.kriyoschool.fragments.ParentNoteAckFrag) closed).programName : null, true);
        } else if ("SCStaffUpdate".equals(tag) && under instanceof com.lorrelix.kriyoschool.fragments.ViewStaffConversationFrag) {
            ((com.lorrelix.kriyoschool.fragments.ViewStaffConversationFrag) under).onRefresh();
        }
    }

    /** The category, payee or account picked on SelectExpenseTagsFragment goes to the expense screen, shown again. */
    @Override
    public void onExpenseTagSelected(String selExpTag, String tagType) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.EditExpenseFragment) {
            ((com.lorrelix.kriyoschool.fragments.EditExpenseFragment) target).setSelTag(selExpTag, tagType);
        }
    }

    /** The fee template picked on SelectFeeTemplate goes to the invoice screen, shown again. */
    @Override
    public void sendTemplateData(com.lorrelix.kriyoschool.models.ChiledFeeEdit models) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) target).setFeeTemplate(models);
        }
    }

    /**
     * The children picked in ActivitiesSelChildParentFrag (per program): the picker closes and the
     * screen under it gets them.
     */
    @Override
    public void onSelectedChilds(java.util.HashMap<String, ArrayList<SummaryChiledModel>> slctChilds) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) {
            ((com.lorrelix.kriyoschool.fragments.IssueToParentsFragment) target).setDataChiled2(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.NewDiaryFragment) {
            ((com.lorrelix.kriyoschool.fragments.NewDiaryFragment) target).setDataChiled(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.FoodFragment) {
            ((com.lorrelix.kriyoschool.fragments.FoodFragment) target).setDataChiled2(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.SleepFragment) {
            ((com.lorrelix.kriyoschool.fragments.SleepFragment) target).setDataChiled(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.PottyFragment) {
            ((com.lorrelix.kriyoschool.fragments.PottyFragment) target).setDataChiled(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.HealthFragment) {
            ((com.lorrelix.kriyoschool.fragments.HealthFragment) target).setDataChiled2(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.StarFragment) {
            ((com.lorrelix.kriyoschool.fragments.StarFragment) target).setDataChiled2(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.ObservationFragment) {
            ((com.lorrelix.kriyoschool.fragments.ObservationFragment) target).setDataChiled2(slctChilds);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.PlayAndLearnFragment) {
            ((com.lorrelix.kriyoschool.fragments.PlayAndLearnFragment) target).setDataChiled2(slctChilds);
        }
        // (each screen that opens the picker takes the selection here)
    }

    /**
     * The diary template picked in SelectDiaryTemplatesScreen: the picker closes and the diary
     * post under it gets the text.
     */
    @Override
    public void SelectedTemplate(String temp) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.NewDiaryFragment) {
            ((com.lorrelix.kriyoschool.fragments.NewDiaryFragment) target).setTemplate(temp);
        }
    }

    /**
     * The tags picked in ActivitiesTagsSelection (Title = the list's name): the picker closes and
     * the screen under it gets them.
     */
    @Override
    public void onTagsSelected(ArrayList<String> tags, String Title) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // (each screen that opens the picker takes the tags here)
        if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddNewInvoiceFrag) target).setSelTag(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag) {
            ((com.lorrelix.kriyoschool.fragments.EditNewInvoiceFrag) target).setSelTag(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.AddNewFeeTemplateFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddNewFeeTemplateFrag) target).setSelTag(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.NewDiaryFragment) {
            ((com.lorrelix.kriyoschool.fragments.NewDiaryFragment) target).setData(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.FoodFragment) {
            ((com.lorrelix.kriyoschool.fragments.FoodFragment) target).setData(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.StarFragment) {
            ((com.lorrelix.kriyoschool.fragments.StarFragment) target).setData(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.ObservationFragment) {
            ((com.lorrelix.kriyoschool.fragments.ObservationFragment) target).setData(tags);
        } else if (target instanceof com.lorrelix.kriyoschool.fragments.PlayAndLearnFragment) {
            ((com.lorrelix.kriyoschool.fragments.PlayAndLearnFragment) target).setData(tags);
        }
    }

    /**
     * The status tags picked on EnquiriesLabelsSelectionFrag go to the enquiry under it, which
     * posts the change and reloads.
     */
    @Override
    public void OnEnqStatusSelected(ArrayList<com.lorrelix.kriyoschool.models.LabelModel> tags) {
        // The target is taken before the pop. Afterwards entry n - 2 would be the screen under the
        // enquiry.
        Fragment target = pickerTarget();
        safelyPopUpTransact("SinglePop");
        if (target instanceof com.lorrelix.kriyoschool.fragments.EnqTimeLineDetailsFrag) {
            ((com.lorrelix.kriyoschool.fragments.EnqTimeLineDetailsFrag) target).setSelTags(tags);
        }
    }

    public void popFragment() {
        // A null tag matches no case, so this only pops.
        safelyPopUpTransact(null);
    }

    public void showSnack() {
        // The snackbar shows only while the layout is attached. Otherwise nothing shows.
        if (coordinatorLayout != null && coordinatorLayout.getParent() != null) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.internetAlert, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.not_in));
            // snackbar_text is the material library's own id for the message view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
        }
    }

    public boolean haveNetworkConnection() {
        return AppController.getInstance().haveNetworkConnection();
    }

    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Fills the drawer from the current school's user, and its items: the keys Home dispatches that
     * no tile offers (label, Home key, the label ActivityIconsUtils gives the icon for), plus Admin
     * Tools.
     */
    public void navItems() {
        Userdata.Details currentUser = sp.getCurrentSchool(this);
        // With no current school the header keeps whatever text it had.
        if (currentUser != null) {
            userName.setText(captilizeFirstLetter(currentUser.getFirstname()));
            userMobile.setText(currentUser.getCountryCode() + " - " + currentUser.getMobile());
        }
        android.widget.LinearLayout items = findViewById(R.id.nav_items);
        // Cleared first so that calling this again does not add the rows twice.
        items.removeAllViews();
        com.lorrelix.kriyoschool.utils.ActivityIconsUtils icons = new com.lorrelix.kriyoschool.utils.ActivityIconsUtils();
        for (String[] item : DRAWER_ITEMS) {
            View row = getLayoutInflater().inflate(R.layout.nav_item_lay, items, false);
            ((ImageView) row.findViewById(R.id.nav_item_icon)).setImageResource(icons.getActIconResID(item[2]));
            ((TextView) row.findViewById(R.id.nav_item_name)).setText(item[0]);
            row.setOnClickListener(v -> {
                drawerLayout.closeDrawer(GravityCompat.START);
                // A null key marks Admin Tools, which opens directly instead of through Home.
                if (item[1] == null) {
                    replaceFragment(new com.lorrelix.kriyoschool.fragments.AdminToolsFragment());
                } else {
                    openHomeKey(item[1]);
                }
            });
            items.addView(row);
        }
    }

    /** The drawer's items: label, the key Home's selectedActivity opens (null: Admin Tools), icon label. */
    private static final String[][] DRAWER_ITEMS = {
            {"My Profile", "update", "My Profile"},
            {"Kriyo Account", "Kriyo Account", "Kriyo Account"},
            {"Kriyo Rewards", "Kriyo Rewards", "Kriyo Rewards"},
            {"Admin Tools", null, "Admin Tools"},
            {"Demo Videos", "Demo Videos", "Videos"},
            {"Kriyo Support", "Kriyo Support", "Kriyo Support"},
            {"Rate the app", "Rate the app", "Rate the app"},
            {"Send Feedback", "Send Feedback", "Send Feedback"},
            {"Change Password", "Change Password", "Change Password"},
            {"Refresh Account", "Refresh", "Refresh Account"},
            {"Logout", "logout", "Logout"},
    };

    /** Opens one of Home's keys through Home (the root, in the container or under the screens on top). */
    private void openHomeKey(String key) {
        Fragment home = getSupportFragmentManager().findFragmentByTag(com.lorrelix.kriyoschool.fragments.HomePageNewFragment.class.getName());
        // Without Home in the manager the key is ignored.
        if (home instanceof com.lorrelix.kriyoschool.fragments.HomePageNewFragment) {
            ((com.lorrelix.kriyoschool.fragments.HomePageNewFragment) home).navigateToModule(key);
        }
    }

    /**
     * Home's arguments: the intent's extras, with a push's jsonResult spread into its keys (the
     * push's "activity" is Home's "activityname") and photos shared into the app under the keys Home
     * reads ("sharedPhoto", "sharedPhotos").
     */
    private Bundle homeArguments() {
        // A copy, so the intent's own extras stay as they are.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        String push = args.getString("jsonResult");
        if (push != null) {
            try {
                JSONObject json = new JSONObject(push);
                java.util.Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!json.isNull(key)) {
                        // Every value is stored as text, and a key from the push replaces an extra
                        // of the same name, e.g. {"activity":"Diary","id":5} gives
                        // activity="Diary", id="5" and, below, activityname="Diary". Null values
                        // are skipped, so an extra with that key stays.
                        args.putString(key, json.getString(key));
                    }
                }
                if (json.has("activity") && !json.isNull("activity")) {
                    args.putString("activityname", json.getString("activity"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (args.containsKey("sharedFilePath")) {
            args.putString("sharedPhoto", args.getString("sharedFilePath"));
        }
        if (args.containsKey("sharedFilePathList")) {
            args.putStringArrayList("sharedPhotos", args.getStringArrayList("sharedFilePathList"));
        }
        return args;
    }

    /** The favourite school changed on the server (MakeFavouriteSchoolFrag): the account is refreshed. */
    @Override
    public void onRefresh() {
        openHomeKey("Refresh");
    }

    /** The favourite school picked on MakeFavouriteSchoolFrag goes to the school list under it. */
    @Override
    public void onFavSchChnaged(Userdata.Details model) {
        safelyPopUpTransact("SinglePop");
        Fragment target = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (target instanceof com.lorrelix.kriyoschool.fragments.SelectSchoolFragment) {
            ((com.lorrelix.kriyoschool.fragments.SelectSchoolFragment) target).setFavSch(model);
        }
    }

    public void hideKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With nothing focused, the decor view's window token still lets the keyboard close.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // This toggles, so it hides a keyboard that is already up.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * A feature is open to the user only when the school's package includes it and the user
     * holds it too. Admins are not exempt: their permissions list is checked like anyone's.
     */
    public boolean hasPermission(String feature) {
        Userdata.Details currentUser = sp.getCurrentSchool(this);
        // Both lists must be present and both must hold the feature. A missing list refuses it.
        return currentUser != null
                && currentUser.getSchoolPermissions() != null
                && currentUser.getPermissions() != null
                && currentUser.getSchoolPermissions().contains(feature)
                && currentUser.getPermissions().contains(feature);
    }

    /**
     * The popup for a feature hasPermission refused: the package lacks it ("denied"), or the user
     * does ("locked").
     */
    public void setpopUp(String feature) {
        // No dialog is shown on an activity that is finishing.
        if (isFinishing()) {
            return;
        }
        Userdata.Details currentUser = sp.getCurrentSchool(this);
        boolean schoolHasIt = currentUser != null && currentUser.getSchoolPermissions() != null
                && currentUser.getSchoolPermissions().contains(feature);

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.permission_alert_popup);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        TextView header = dialog.findViewById(R.id.header);
        TextView txview = dialog.findViewById(R.id.txview);
        Button buttonok = dialog.findViewById(R.id.buttonok);
        if (schoolHasIt) {
            header.setText(R.string.permission_locked_title);
            txview.setText(R.string.userNoPer);
        } else {
            header.setText(R.string.permission_denied_title);
            txview.setText(R.string.schoolNoPer);
        }
        // A feature the package lacks offers "UPGRADE" (the subscription screen) to a user who
        // holds PackageDetails, as SelectAttachmentsClass does.
        final boolean upgrade = !schoolHasIt && hasPermission(getString(R.string.PackageDetails));
        buttonok.setText(upgrade ? "UPGRADE" : "OKAY");
        buttonok.setOnClickListener(v -> {
            dialog.dismiss();
            if (upgrade) {
                replaceFragment(new com.lorrelix.kriyoschool.fragments.KriyoSubscriptionFragment());
            }
        });
        dialog.show();
    }

    /**
     * Razorpay's checkout reports to the activity; the payment screen on top (upgrade, renewal,
     * slots, Prime) takes the result.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Only these four screens take the result. With any other screen on top the payment result
        // goes nowhere.
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (top instanceof com.lorrelix.kriyoschool.fragments.UpgradeFragment) {
            ((com.lorrelix.kriyoschool.fragments.UpgradeFragment) top).onPaymentSuccess(razorpayPaymentID);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.KriyoRenewalFragment) {
            ((com.lorrelix.kriyoschool.fragments.KriyoRenewalFragment) top).onPaymentSuccess(razorpayPaymentID);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.KriyoPrimeDetailsFragment) {
            ((com.lorrelix.kriyoschool.fragments.KriyoPrimeDetailsFragment) top).onPaymentSuccess(razorpayPaymentID);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.AddMoreSlotsFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddMoreSlotsFrag) top).onPaymentSuccess(razorpayPaymentID);
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (top instanceof com.lorrelix.kriyoschool.fragments.UpgradeFragment) {
            ((com.lorrelix.kriyoschool.fragments.UpgradeFragment) top).onPaymentError(code, response);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.KriyoRenewalFragment) {
            ((com.lorrelix.kriyoschool.fragments.KriyoRenewalFragment) top).onPaymentError(code, response);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.KriyoPrimeDetailsFragment) {
            ((com.lorrelix.kriyoschool.fragments.KriyoPrimeDetailsFragment) top).onPaymentError(code, response);
        } else if (top instanceof com.lorrelix.kriyoschool.fragments.AddMoreSlotsFrag) {
            ((com.lorrelix.kriyoschool.fragments.AddMoreSlotsFrag) top).onPaymentError(code, response);
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Only the missing permissions are asked for. When none is missing, the listener hears at
        // once and is not kept.
        if (missing.isEmpty()) {
            listener.onGranted(requestCode);
            return;
        }
        // One listener at a time: a second request before the answer replaces the first one's
        // listener.
        permissionListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionListener == null) {
            return;
        }
        PermissionListener listener = permissionListener;
        // Cleared before the call, so each request is answered once and the listener may ask
        // again.
        permissionListener = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching grant result counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty answer, as after an interrupted request, goes to onDenied with an empty list.
        if (permissions.length > 0 && denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            listener.onDenied(denied);
        }
    }

    /**
     * A 498 reply: the token has expired. As at start-up, the token is flagged invalid (the reply
     * goes to the screen that got the 498), the session-expired popup shows, and its button or
     * 5 s later the user is logged out.
     */
    public void calAPILogout(IResult result) {
        // A second 498 while the popup shows is ignored, so there is one popup and one timer.
        if (isFinishing() || (sessionPopup != null && sessionPopup.isShowing())) {
            return;
        }
        Userdata userdata = sp.getuserData(this);
        // The token is flagged invalid only when online with stored user data. The popup and the
        // logout follow either way.
        if (haveNetworkConnection() && userdata != null) {
            try {
                JSONObject sendobj = new JSONObject();
                sendobj.put("mobile", sp.getUserMobile(this));
                sendobj.put("countryCode", sp.getCcp(this));
                sendobj.put("deviceid", sp.getDeviceId(this));
                sendobj.put("token", userdata.getToken());
                sendobj.put("platform", "android");
                new VolleyService(result).tokenBase(1, "https://api.schoolapp.example/Prod/api/Staff_Flag_Invalid", sendobj, "tokeninvalid", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sessionPopup = new TextWithSingleButtonPopup(this, "Your session has expired.\nPlease login again.", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {
                logoutOnce();
            }
        });
        sessionPopup.setCanceledOnTouchOutside(false);
        sessionPopup.setCancelable(false);
        sessionPopup.show();

        // Five seconds in total. The one-second ticks do nothing.
        sessionTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                logoutOnce();
            }
        }.start();
    }

    private void logoutOnce() {
        // Cancelled and cleared first, so the timer's onFinish does not follow the button.
        if (sessionTimer != null) {
            sessionTimer.cancel();
            sessionTimer = null;
        }
        if (sessionPopup != null && sessionPopup.isShowing()) {
            sessionPopup.dismiss();
        }
        if (!isFinishing()) {
            LogoutUtils.errorHandle(this);
        }
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as given. Null or empty text
     * comes back unchanged.
     */
    public String captilizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            // Any whitespace starts a new word, e.g. "anna  mcDONALD" becomes "Anna  McDONALD".
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public void setEditTextMaxLength(EditText editText, int maxLength) {
        // This replaces every filter the field had.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Breaks the text into lines of at most charsPerLine characters.
     */
    public String getTenCharPerLineString(String text, int charsPerLine) {
        if (text == null || text.length() <= charsPerLine) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        // e.g. "abcdefghijkl" with 5 gives "abcde\nfghij\nkl". Text of up to charsPerLine
        // characters, or null, comes back as given.
        for (int i = 0; i < text.length(); i += charsPerLine) {
            if (i > 0) {
                builder.append("\n");
            }
            builder.append(text, i, Math.min(text.length(), i + charsPerLine));
        }
        return builder.toString();
    }

    /**
     * Whether a child with this id is already in the list (the report screens merge the children
     * picked per program into one list without repeats).
     */
    public boolean contains3(ArrayList<SummaryChiledModel> selChildsList, String id) {
        for (SummaryChiledModel child : selChildsList) {
            // A child with a null id never matches.
            if (child.getId() != null && child.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Epoch milliseconds of a local "M-d-yyyy h:m:s AM/PM" string, as the report screens build it
     * (no zero padding); 0 if it cannot be read.
     */
    public long getTimeStamp(String dateTime) {
        try {
            // Locale.US lets "AM"/"PM" parse whatever the device language. The time is read in the
            // device's default zone. Null input gives 0.
            return new SimpleDateFormat("M-d-yyyy h:m:s a", Locale.US).parse(dateTime).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * An amount with thousands separators and at most two decimals, e.g. "12345.5" → "12,345.5".
     */
    public String getFormatedNumber(String amount) {
        try {
            // US symbols keep ',' and '.' on any device, e.g. "1234567.891" becomes "1,234,567.89"
            // and "1000" becomes "1,000". Text that is not a number, or null, comes back
            // unchanged.
            DecimalFormat formatter = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
            return formatter.format(Double.parseDouble(amount));
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }

    /**
     * The age today of someone born on the given day (month 0-based), e.g. "3 years, 2 months".
     */
    public String getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        // Only the date fields are compared, so the time of day that set leaves does not matter.
        dob.set(year, month, day);
        Calendar today = Calendar.getInstance();
        int years = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        int months = today.get(Calendar.MONTH) - dob.get(Calendar.MONTH);
        // A day of the month not yet reached takes off a month, e.g. born in month 0 on day 20,
        // three years later on day 10 of month 2 gives "3 years, 1 month".
        if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months < 0) {
            years--;
            months += 12;
        }
        // A birth day in the future gives "0 years, 0 months".
        if (years < 0) {
            years = 0;
            months = 0;
        }
        return years + (years == 1 ? " year, " : " years, ") + months + (months == 1 ? " month" : " months");
    }

    /**
     * Called by the help screens after they hand the user to the chat SDK. The chat SDK is a
     * stand-in here, so there is no chat session to restore.
     */
    public void setFreshChatUserRestore() {
    }
}
