/*
 * Displays one staff member's profile for viewing. onCreate copies the parcelled staff record's
 * programs and permissions and splits the school's permission set into granted and not-granted
 * lists, sorted case-insensitively. onViewCreated sets up the host MainActivity, binds views in
 * init and fills them in setData. setData needs the adapters that init creates, so init must run
 * first. Programs appear as flex-laid chips, and permissions appear as "Allowed" and "Not Allowed"
 * sections in a two-column grid, each collapsible from its header. The floating button opens the
 * edit screen, while taps on fields only show a toast.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ViewStaffProfileFragment extends Fragment {

    private ImageView imgStaffPic, prgArrow, perArrow;
    private TextView txBGroup, txDateJoining, txGender, txBday, txRAddress, txEmailAddress, txLastName, txFirstName,txMobileNumber;
    private LinearLayout prgHeaderLay, perHeaderLay;
    private RecyclerView prgView, perview;
    /**
     * Holds the two permission sections, which setData rebuilds. The span lookup set in init reads
     * it on every layout pass.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    StaffModel staffModel;
    private FloatingActionButton fab;
    private CountryCodePicker ccp;
    /**
     * Supplies the signed-in user's data, the current school and the user's stored mobile and
     * country code, which decide whether an admin profile is the viewer's own.
     */
    private Shared sp = new Shared();
    private Userdata.Details currentSchool;
    /**
     * This list is handed by reference to SelectedProgramAdapter, so sorting or changing it in
     * place changes what the program chips show. The two permission lists are shared with their
     * ExpandableSection in the same way.
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    private ArrayList<String> selPermissionList = new ArrayList<>();
    private ArrayList<String> totalpermissionsList = new ArrayList<>();
    private ArrayList<String> unSelPermissionList = new ArrayList<>();
    private SelectedProgramAdapter selectedProgramAdapter;
    private TextView txNoPrgText;
    private Userdata userdata;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        Bundle bundle = this.getArguments();
        selPermissionList.clear();
        if (bundle != null) {
            // The "Product" key carries the StaffModel parcel. The whole arguments bundle is later
            // passed unchanged to EditStaffProfileFragment.
            staffModel = bundle.getParcelable("Product");
            selPermissionList.addAll(staffModel.getPermissions());
        }
        totalpermissionsList.clear();
        totalpermissionsList.addAll(currentSchool.getSchoolPermissions());
        selProgramsList.clear();
        selProgramsList.addAll(staffModel.getPrograms());
        unSelPermissionList.clear();
        // Keeps the school permissions the staff member lacks. Example: the school has [A, B, C]
        // and the staff member has [B], giving unselected [A, C]. With no selected permissions,
        // the else branch copies all school permissions, which is what the loop would also
        // produce.
        if (selPermissionList.size() > 0) {
            for (String per : totalpermissionsList) {
                if (!selPermissionList.contains(per)) {
                    unSelPermissionList.add(per);
                }
            }
        } else {
            unSelPermissionList.addAll(totalpermissionsList);
        }
        // Sorting ignores case, so "attendance" comes before "Billing". Lists with zero or one
        // entry are skipped because they are already in order.
        if (selPermissionList.size() > 1) {
            Collections.sort(selPermissionList, new Comparator<String>() {
                @Override
                public int compare(final String object1, final String object2) {
                    return object1.compareToIgnoreCase(object2);
                }
            });
        }
        if (unSelPermissionList.size() > 1) {
            Collections.sort(unSelPermissionList, new Comparator<String>() {
                @Override
                public int compare(final String object1, final String object2) {
                    return object1.compareToIgnoreCase(object2);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_staff_frag_lay_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast to MainActivity, so this fragment only works inside it. The toolbar
        // title becomes the staff member's first name followed by "'s Profile".
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText(staffModel.getFirstname() + "'s Profile");
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        }
        // init creates selectedProgramAdapter and sectionAdapter, and setData calls them, so this
        // order is needed to avoid null adapters.
        init(view);
        setData();
        prgHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePrgView();
            }
        });
        perHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapsePerView();
            }
        });
        // Forwards this fragment's own arguments, so the edit screen receives the same "Product"
        // staff parcel. The event is tracked before the fragment is replaced.
        fab.setOnClickListener(v -> {
            EditStaffProfileFragment fragment = new EditStaffProfileFragment();
            fragment.setArguments(getArguments());
            AppController.getInstance().trackEvent("Edit Staff profile");
            ((MainActivity) getActivity()).replaceFragment(fragment);
        });
        // None of the profile fields can be edited here. Each tap goes to toast(), which tells the
        // user whether the Edit button applies.
        imgStaffPic.setOnClickListener(v -> {
            toast();
        });
        txFirstName.setOnClickListener(v -> {
            toast();
        });
        txLastName.setOnClickListener(v -> {
            toast();
        });
        txMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txEmailAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txBday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txBGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txDateJoining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
    }

    /**
     * Toggles the permission grid. The arrow sits at 0 degrees when collapsed and 270 when
     * expanded. The starting visibility comes from the layout, because setData never sets it.
     */
    private void expandOrCollapsePerView() {
        if (perview.getVisibility() == View.VISIBLE) {
            perview.setVisibility(View.GONE);
            perArrow.setRotation(0);
        } else {
            perview.setVisibility(View.VISIBLE);
            perArrow.setRotation(270);
        }
    }

    /**
     * Same toggle for the program chips. setData decides their starting visibility based on
     * whether any programs exist.
     */
    private void expandOrCollapsePrgView() {
        if (prgView.getVisibility() == View.VISIBLE) {
            prgView.setVisibility(View.GONE);
            prgArrow.setRotation(0);
        } else {
            prgView.setVisibility(View.VISIBLE);
            prgArrow.setRotation(270);
        }
    }

    private void setData() {
        AppController.getInstance().setImageCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image, imgStaffPic, 110, 110);
        // The first name is capitalised with MainActivity's helper. The last name and each
        // optional field after it show "-" when null or empty, so no row is left blank.
        txFirstName.setText(((MainActivity) getActivity()).captilizeFirstLetter(staffModel.getFirstname()));
        if (staffModel.getLastname() != null && !staffModel.getLastname().isEmpty()) {
            txLastName.setText(((MainActivity) getActivity()).captilizeFirstLetter(staffModel.getLastname()));
        } else {
            txLastName.setText("-");
        }
        // The picker only displays the flag and code for the stored country name code, because
        // init made it non-clickable.
        ccp.setCountryForNameCode(staffModel.getCountry_name_code());
        // The mobile number is shown as stored, with no "-" fallback.
        txMobileNumber.setText(staffModel.getMobile());
        if (staffModel.getEmail() != null && !staffModel.getEmail().isEmpty()) {
            txEmailAddress.setText(staffModel.getEmail());
        } else {
            txEmailAddress.setText("-");
        }
        if (staffModel.getAddress() != null && !staffModel.getAddress().isEmpty()) {
            txRAddress.setText(staffModel.getAddress());
        } else {
            txRAddress.setText("-");
        }
        if (staffModel.getDateofbirth() != null && !staffModel.getDateofbirth().isEmpty()) {
            txBday.setText(staffModel.getDateofbirth());
        } else {
            txBday.setText("-");
        }
        if (staffModel.getBloodgroup() != null && !staffModel.getBloodgroup().isEmpty()) {
            txBGroup.setText(staffModel.getBloodgroup());
        } else {
            txBGroup.setText("-");
        }
        if (staffModel.getGender() != null && !staffModel.getGender().isEmpty()) {
            txGender.setText(staffModel.getGender());
        } else {
            txGender.setText("-");
        }
        if (staffModel.getJoiningDate() != null && !staffModel.getJoiningDate().isEmpty()) {
            txDateJoining.setText(staffModel.getJoiningDate());
        } else {
            txDateJoining.setText("-");
        }

        // Staff who are not admins can be edited by anyone who opens this screen. An admin profile
        // shows the button only when its mobile and country code both match the signed-in user's
        // stored values, meaning the viewer is that admin. toast() applies the same rule.
        if (!staffModel.isAdmin()) {
            fab.show();
        } else {
            if (staffModel.isAdmin() && staffModel.getMobile().equals(sp.getUserMobile(getActivity())) && staffModel.getCountryCode().equals(sp.getCcp(getActivity()))) {
                fab.show();
            } else {
                fab.hide();
            }
        }
        // The adapter already holds selProgramsList, which init sorted after attaching it, so this
        // refresh shows the sorted chips.
        selectedProgramAdapter.notifyDataSetChanged();
        // Either the chips or the "no programs" text is shown, never both at once from this step.
        if (selProgramsList.size() > 0) {
            prgView.setVisibility(View.VISIBLE);
            txNoPrgText.setVisibility(View.GONE);
        } else {
            prgView.setVisibility(View.GONE);
            txNoPrgText.setVisibility(View.VISIBLE);
        }
        // Removing all sections before adding them keeps repeated calls from stacking duplicate
        // sections. Type 1 is the granted list and type 2 is the rest.
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            sectionAdapter.addSection(new ExpandableSection(1, selPermissionList));
            sectionAdapter.addSection(new ExpandableSection(2, unSelPermissionList));
            sectionAdapter.notifyDataSetChanged();
        }
    }

    private void init(View view) {
        imgStaffPic = (ImageView) view.findViewById(R.id.profile_image);
        txFirstName = (TextView) view.findViewById(R.id.staff_fname_val);
        txLastName = (TextView) view.findViewById(R.id.staff_lname_val);
        ccp = (CountryCodePicker) view.findViewById(R.id.ccp);
        txMobileNumber = (TextView) view.findViewById(R.id.mobile_number_val);
        txEmailAddress = (TextView) view.findViewById(R.id.email_val);
        txRAddress = (TextView) view.findViewById(R.id.address_val);
        txBday = (TextView) view.findViewById(R.id.bdate_val);
        txBGroup = (TextView) view.findViewById(R.id.blood_group_val);
        txGender = (TextView) view.findViewById(R.id.gender_val);
        txDateJoining = (TextView) view.findViewById(R.id.date_of_join_val);
        prgHeaderLay = (LinearLayout) view.findViewById(R.id.prg_header_lay);
        perHeaderLay = (LinearLayout) view.findViewById(R.id.per_header_lay);
        prgArrow = (ImageView) view.findViewById(R.id.ic_arrow);
        perArrow = (ImageView) view.findViewById(R.id.ic_arrow2);
        prgView = (RecyclerView) view.findViewById(R.id.prg_view);
        perview = (RecyclerView) view.findViewById(R.id.per_reView);
        txNoPrgText = (TextView) view.findViewById(R.id.no_prg_text);
        fab = view.findViewById(R.id.fab);
        // The picker is display-only, so tapping it cannot change the shown country.
        ccp.setCcpClickable(false);
        // Chips flow in rows from the start edge, and items in a line stretch to the same height.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        prgView.setLayoutManager(flexboxLayoutManager);
        selectedProgramAdapter = new SelectedProgramAdapter(getContext(), selProgramsList, 0);
        prgView.setAdapter(selectedProgramAdapter);
        // Sorting happens after the adapter was attached, which works because the adapter shares
        // this list. setData then notifies it.
        Collections.sort(selProgramsList, new Comparator<String>() {
            @Override
            public int compare(final String object1, final String object2) {
                return object1.compareToIgnoreCase(object2);
            }
        });
        // Grid of two columns. A header spans both columns and each permission takes one, so
        // permissions sit two per row under their header.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // view type 0 is a section header, which spans both columns
                if (sectionAdapter.getSectionItemViewType(position) == 0) {
                    return 2;
                }
                return 1;
            }
        });
        perview.setLayoutManager(layoutManager);
        // Assigned before any layout pass, so the span lookup above finds it non-null when it
        // first runs.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        perview.setAdapter(sectionAdapter);
    }

    /**
     * Mirrors the button rule in setData. Editable profiles point the user to the Edit button,
     * while another admin's profile gets a message saying it cannot be edited here.
     */
    private void toast() {
        if (!staffModel.isAdmin()) {
            AppController.getInstance().setToast("Click on Edit button to update any details");
        } else {
            if (staffModel.isAdmin() && staffModel.getMobile().equals(sp.getUserMobile(getActivity())) && staffModel.getCountryCode().equals(sp.getCcp(getActivity()))) {
                AppController.getInstance().setToast("Click on Edit button to update any details");
            } else {
                AppController.getInstance().setToast("Admin profile can not be edited here.\nContact Kriyo Support");
            }
        }
    }

    /**
     * One RecyclerView section per permission list: a header followed by one row per permission
     * name. expanded is never changed in the code shown, so every row is displayed.
     */
    private class ExpandableSection extends Section {

        boolean expanded = true;
        private int type;
        private ArrayList<String> perList;

        public ExpandableSection(int type, ArrayList<String> perList) {
            super(SectionParameters.builder().itemResourceId(R.layout.per_item_lay).headerResourceId(R.layout.per_header_lay)
                    .build());
            this.type = type;
            this.perList = perList;
        }

        @Override
        public int getContentItemsTotal() {
            // Reporting zero items when collapsed would leave only the header visible.
            return expanded ? perList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // position is used directly as an index into this section's own perList.
            itemHolder.txPer.setText(perList.get(position));
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // Type 1 gets the green "Allowed" header. Any other type gets the red "Not Allowed"
            // header, with the circle tinted to match the text.
            if (type == 1) {
                headerHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.per_green_color)));
                headerHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.per_green_color));
                headerHolder.txHeader.setText("Allowed");
            } else {
                headerHolder.txCircle.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
                headerHolder.txHeader.setTextColor(getActivity().getResources().getColor(R.color.home_txt_red));
                headerHolder.txHeader.setText("Not Allowed");
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txPer;

            ItemViewHolder(View itemView) {
                super(itemView);
                // Binds the permission-name text view from the per_item_lay item layout.
                txPer = itemView.findViewById(R.id.per_val);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView txCircle, txHeader;

            HeaderViewHolder(View itemView) {
                super(itemView);
                // tx_circle is the coloured marker and tx_per_header is the title, both from
                // per_header_lay.
                txCircle = itemView.findViewById(R.id.tx_circle);
                txHeader = itemView.findViewById(R.id.tx_per_header);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view event with this screen's name and class on every resume, not just the
        // first display.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Staff");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewStaffProfileFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
