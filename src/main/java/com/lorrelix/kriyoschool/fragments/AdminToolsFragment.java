/*
 * Shows the admin tools screen. onCreate builds a fixed list of eight tool entries, onViewCreated
 * binds them to a vertical RecyclerView, and a touch listener routes each tap by its list
 * position. Each tap asks MainActivity whether the user has a permission; if so it replaces the
 * current fragment with that tool's screen, and if not it shows MainActivity's permission popup.
 * The QR entry instead opens a SelectItemsDialog whose options depend on the current school, and
 * the dialog's string callback routes to the QR screens. The host activity must be MainActivity,
 * because every callback casts to it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ToolsAdapter;
import com.lorrelix.kriyoschool.models.ToolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.util.ArrayList;

/**
 * Keeps the tool list and the position-based dispatch in step, and holds the QR dialog so it can
 * be closed when the view goes away.
 */
public class AdminToolsFragment extends Fragment {

    private static final String TAG = "AdminToolsFragment";
    private ToolsAdapter adminToolAdapter;
    private RecyclerView toolsView;
    /**
     * The order of this list is the contract with the click handler: index 0 is fee templates and
     * index 7 is staff re-invite. Inserting or reordering an entry means renumbering the switch
     * cases to match.
     */
    private ArrayList<ToolModel> toolModels;
    /**
     * Loaded once in onCreate and never reloaded in this class, so the QR options and the GPS
     * check use the school as it was when the fragment was created.
     */
    Userdata.Details schoolModel;
    Userdata userdata;
    Shared sp;
    /**
     * Replaced on every QR tap; kept as a field so onDestroyView can dismiss whichever dialog was
     * opened last.
     */
    private SelectItemsDialog dialog;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them after a
     * configuration change or process death.
     */
    public AdminToolsFragment(){}
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These reads need a non-null activity, which holds here because onCreate runs after the
        // fragment is attached.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        schoolModel = sp.getCurrentSchool(getActivity());
        toolModels = new ArrayList<>();
        // Each entry pairs an icon with a localized label, giving eight entries whose indices 0 to
        // 7 match the cases below.
        toolModels.add(new ToolModel(R.drawable.vector_drawable_rupee_inactive, getContext().getString(R.string.feeTemplates)));
        toolModels.add(new ToolModel(R.drawable.ic_settings_black_24dp, getContext().getString(R.string.tagSettings)));
        toolModels.add(new ToolModel(R.drawable.vector_act_diary, getActivity().getString(R.string.diaryTemplates)));
        toolModels.add(new ToolModel(R.drawable.ic_transport_setup, getContext().getString(R.string.transportsetup)));
        toolModels.add(new ToolModel(R.drawable.ic_qr_code, getContext().getString(R.string.qrDownload)));
        toolModels.add(new ToolModel(R.drawable.ic_sickness, getContext().getString(R.string.allergiesinfo)));
        toolModels.add(new ToolModel(R.drawable.parent_login_check_icon, getActivity().getString(R.string.parentLoginCheck)));
        toolModels.add(new ToolModel(R.drawable.staff_profile_image, getActivity().getString(R.string.staffReinvite)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.admin_tools_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Locks the screen to portrait, locks the drawer, hides the keyboard and the icon row, and
        // sets the title on the host, each through a cast to MainActivity.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Admin Tools");

        toolsView = (RecyclerView) view.findViewById(R.id.tools_view);

        // A vertical LinearLayoutManager shows one tool per row.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        toolsView.setLayoutManager(mLayoutManager);

        adminToolAdapter = new ToolsAdapter(getActivity(), toolModels);
        toolsView.setAdapter(adminToolAdapter);
        adminToolAdapter.notifyDataSetChanged();

        // The listener reports the tapped row's position, and that position is used directly as
        // the index into toolModels.
        toolsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), toolsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions follow the order of toolModels built in onCreate
                switch (position) {
                    case 0:
                        // Every case follows the same gate: hasPermission is checked with a
                        // string-resource key, and on denial setpopUp gets the same key. For
                        // example, tapping row 0 without the FeeTemplates permission shows the
                        // popup instead of opening the screen.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.FeeTemplates))) {
                            FeeTemplate fragment = new FeeTemplate();
                            // The analytics event is logged only after the permission check
                            // passes, just before navigating.
                            AppController.getInstance().trackEvent("Fee Templates Summary");
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.FeeTemplates));
                        }
                        break;
                    case 1:
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                            TagSettingFragment fragment = new TagSettingFragment();
                            AppController.getInstance().trackEvent("Tag Settings Summary");
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));

                        }
                        break;
                    case 2:
                        // Diary templates use the TagSettings key for both the check and the
                        // popup, and log no tracking event.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
                            DiaryTemplatesFragment fragment = new DiaryTemplatesFragment();
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TagSettings));
                        }
                        break;
                    case 3:
                        // Transport setup is gated by the TransportTracking permission key.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TransportTracking))) {
                            TransportSetupFragment fragment = new TransportSetupFragment();
                            AppController.getInstance().trackEvent("TransPort SetUp");
                            ((MainActivity) getActivity()).replaceFragment(fragment);
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.TransportTracking));
                        }
                        break;
                    case 4:
                        // The QR entry opens a chooser dialog instead of navigating straight away.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.QRSettings))) {
                            AppController.getInstance().trackEvent("QR Download");
                            // These labels are also the keys matched in setTag below. A label
                            // changed here must change there too, or picking it does nothing.
                            ArrayList<String> list = new ArrayList<>();
                            list.add("For Children");
                            list.add("For Staff");
                            // The enquiry option appears only when both the school's permissions
                            // and the user's permissions contain EnquiresNew.
                            if(schoolModel.getSchoolPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew)) && schoolModel.getPermissions().contains(getActivity().getResources().getString(R.string.EnquiresNew))) {
                                // The country spelling picks the label: "Canada" gives "Inquiry
                                // Form" and any other country gives "Enquiry Form". Both labels
                                // reach the same screen.
                                if ((schoolModel.getSchoolCountry().equals("United States")||schoolModel.getSchoolCountry().equals("Canada"))) {
                                    list.add("Inquiry Form");
                                }else {
                                    list.add("Enquiry Form");
                                }
                            }
                            // The null check skips the school page option for schools with no
                            // type. Only the exact value "Listing+App" adds it.
                            if(schoolModel.getSchoolType() != null) {
                                if (schoolModel.getSchoolType().equals("Listing+App")) {
                                    list.add("School Page");
                                }
                            }

                            // The GPS option is always listed. Whether coordinates exist is
                            // checked only when it is picked.
                            list.add("GPS Attendance QR");

                            dialog = new SelectItemsDialog(getActivity(), list,
                                    "paymentOptions",
                                    new SelectItemsDialog.SelectTag() {

                                        @Override
                                        public void setTag(Object tag) {
                                            // The selected item arrives as an Object and is cast
                                            // to String. A label with no matching case leaves the
                                            // screen unchanged.
                                            switch ((String) tag) {
                                                case "For Children":
                                                    QrcodeenerateMainFrament frament = new QrcodeenerateMainFrament();
                                                    ((MainActivity) getActivity()).replaceFragment(frament);
                                                    break;
                                                case "For Staff":
                                                    QRDownloadforStaffFragment fragment = new QRDownloadforStaffFragment();
                                                    ((MainActivity) getActivity()).replaceFragment(fragment);
                                                    break;
                                                case "Enquiry Form":
                                                case "Inquiry Form":
                                                    ((MainActivity) getActivity()).replaceFragment(new ShareEnquiryFormFrag());
                                                    break;
                                                case "School Page":
                                                    QRNavigationFragment fragmentqr = new QRNavigationFragment();
                                                    Bundle bundle = new Bundle();
                                                    // The QRType argument tells QRNavigationFragment
                                                    // which code to build: "sp" here for the school
                                                    // page, "scQR" below for GPS attendance.
                                                    bundle.putString("QRType", "sp");
                                                    fragmentqr.setArguments(bundle);
                                                    ((MainActivity) getActivity()).replaceFragment(fragmentqr);
                                                    break;
                                                case "GPS Attendance QR":
                                                    // A missing location, or a latitude or longitude of
                                                    // exactly 0.0, counts as not set and shows a toast
                                                    // instead of opening the QR screen.
                                                    if (schoolModel.getLocation() != null && schoolModel.getLocation().getLat() != 0.0 && schoolModel.getLocation().getLon() != 0.0){
                                                        QRNavigationFragment fragmentqr1 = new QRNavigationFragment();
                                                        Bundle bundle1 = new Bundle();
                                                        bundle1.putString("QRType", "scQR");
                                                        fragmentqr1.setArguments(bundle1);
                                                        ((MainActivity) getActivity()).replaceFragment(fragmentqr1);
                                                    } else {
                                                        AppController.getInstance().setToast("You haven't added the location coordinates in the School Profile yet!");
                                                    }
                                                    break;
                                            }
                                        }
                                    });

                            // Showing a dialog on a finishing or detached activity can throw a
                            // window token error, so it is shown only while the activity is alive.
                            // The title is set after show.
                            if (!(getActivity() == null || getActivity().isFinishing())) {
                                dialog.show();
                                dialog.setTitle("QR Download");

                            }
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.QRSettings));

                        }
                        break;
                    case 5:
                        // Allergies info is gated by the ChildrenProfiles permission key.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ChildrenProfiles))) {
                            AppController.getInstance().trackEvent("Allergies Info");
                            ((MainActivity) getActivity()).replaceFragment(new AllergiesInfoMainFragment());
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ChildrenProfiles));

                        }
                        break;
                    case 6:
                        // Parent login check and staff re-invite (case 7) both use the
                        // ParentAccessStatus key.
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                            AppController.getInstance().trackEvent("Invite Parents");
                            ((MainActivity) getActivity()).replaceFragment(new ParentLoginCheckFragment());
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));

                        }
                        break;
                    // Case 7 is the last case, so the missing break has no effect.
                    case 7:
                        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.ParentAccessStatus))) {
                            AppController.getInstance().trackEvent("Invite Staff");
                            ((MainActivity) getActivity()).replaceFragment(new StaffReInviteFragment());
                        } else {
                            ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.ParentAccessStatus));
                        }

                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps the analytics call from running without a context. It logs a
        // SCREEN_VIEW event with a fixed screen name and class each time the fragment resumes.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Admin Tools");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AdminToolsFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a QR dialog that is still open when the view is destroyed, so its window does not
        // outlive the fragment's view.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
