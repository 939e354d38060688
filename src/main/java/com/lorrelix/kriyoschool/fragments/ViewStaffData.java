/*
 * Shows one staff profile, read-only, for the current school. onCreate loads the saved user data
 * and current school from Shared and copies the school's full permission list. onViewCreated sets
 * up the host MainActivity and binds views through init, then sends a token-authenticated GET
 * through VolleyService tagged "20". VolleyService reports back through the IResult callbacks.
 * notifySuccess parses the "details" object into a StaffModel, and setdata fills the text fields,
 * the program chips and two permission sections, "Allowed" and "Not Allowed". notifyError handles
 * failures, and tapping either section header shows or hides its list.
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

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult because the VolleyService built with this fragment calls notifySuccess or
 * notifyError when the profile request finishes.
 */
public class ViewStaffData extends Fragment implements IResult {

    private ImageView imgStaffPic;
    private TextView txFirstName;
    private TextView txLastName;
    private TextView txMobileNumber;
    private TextView txEmailAddress;
    private TextView txBday;
    private TextView txBGroup;
    private TextView txRAddress;
    private TextView txGender;
    private TextView txDateJoining;
    private CountryCodePicker ccp;
    private RecyclerView prgView;
    private Userdata userdata;
    /**
     * Supplies the school id and record id for the request URL and the title shown before the
     * response arrives.
     */
    private Userdata.Details currentSchool;
    private Shared sp = new Shared();
    /**
     * setdata refills this same list object in place and then notifies the adapter that was built
     * from it in init.
     */
    private ArrayList<String> selProgramsList = new ArrayList<>();
    private SelectedProgramAdapter selectedProgramAdapter;
    private LinearLayout prgHeaderLay;
    private ImageView prgArrow;
    private TextView txNoPrgText;
    private LinearLayout perHeaderLay;
    private ImageView perArrow;
    private RecyclerView perview;
    /**
     * Permissions the fetched staff record holds, shown under the "Allowed" header.
     */
    private ArrayList<String> selPermissionList = new ArrayList<>();
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Every permission of the current school, filled once in onCreate; setdata subtracts the
     * selected ones from it.
     */
    private ArrayList<String> totalpermissionsList = new ArrayList<>();
    /**
     * Holds the school permissions missing from selPermissionList, rebuilt on each setdata call.
     */
    private ArrayList<String> unSelPermissionList = new ArrayList<>();
    private FloatingActionButton fab;


    public ViewStaffData() {
        //empty constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userdata=sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        // Clearing first keeps the list from doubling if onCreate runs again on this instance.
        totalpermissionsList.clear();
        totalpermissionsList.addAll(currentSchool.getSchoolPermissions());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_staff_frag_lay_new, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Host setup is skipped when detached, but the network branch below casts getActivity()
        // without this guard.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText(currentSchool.getFirstname()+"'s Profile");
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        }
        // Must run before the request so that views, selectedProgramAdapter and sectionAdapter
        // exist when a callback arrives.
        init(view);
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            try {
                // The dialog is closed in notifySuccess for request "20", in notifyError, or in
                // onDestroyView, whichever comes first.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The "20" tag is only a label that notifySuccess matches to recognise this
                // response. The body is null, and the stored user token authenticates the call.
                new VolleyService(this).tokenBase(Request.Method.GET,
                        "https://api.school-app.example/Prod/api/Individual_Staff_Details/" + currentSchool.getSchoolid() + "/"+currentSchool.get_id(), null, "20",userdata.getToken());
            } catch (Exception e) {
                // If building or sending the request throws, the dialog shown above stays open
                // until onDestroyView.
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }

        // Each header toggles only its own list, so programs and permissions expand independently.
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
    }

    /**
     * Visibility is the toggle state: a visible list is hidden with the arrow at 0 degrees, and a
     * hidden one is shown with the arrow turned to 270 degrees.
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

    private void expandOrCollapsePrgView() {
        if (prgView.getVisibility() == View.VISIBLE) {
            prgView.setVisibility(View.GONE);
            prgArrow.setRotation(0);
        } else {
            prgView.setVisibility(View.VISIBLE);
            prgArrow.setRotation(270);
        }
    }

    /**
     * Binds every view and builds both recycler setups; it must run before setdata, which writes
     * into these fields.
     */
    private void init(View view) {
        fab=(FloatingActionButton)view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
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
        // The picker is display-only and only shows the staff member's country via
        // setCountryForNameCode in setdata.
        ccp.setCcpClickable(false);

        // Lays program chips in a row starting at the leading edge, stretching items to the row's
        // height.
        FlexboxLayoutManager taskLayoutManager = new FlexboxLayoutManager(getActivity());
        taskLayoutManager.setFlexDirection(FlexDirection.ROW);
        taskLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        taskLayoutManager.setAlignItems(AlignItems.STRETCH);
        prgView.setLayoutManager(taskLayoutManager);
        selectedProgramAdapter = new SelectedProgramAdapter(getContext(), selProgramsList,0);
        prgView.setAdapter(selectedProgramAdapter);

        // Sorts case-insensitively, so "art" and "Biology" order as art, Biology; lists with fewer
        // than two entries are left untouched.
        if (selProgramsList.size() > 1) {
            Collections.sort(selProgramsList, new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    return name1.compareToIgnoreCase(name2);
                }
            });

        }
        // Two columns: headers fill a row, and permission items sit two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // section headers (view type 0) span the full row
                return sectionAdapter.getSectionItemViewType(position) == 0 ? 2 : 1;
            }
        });
        perview.setLayoutManager(gridLayoutManager);
        // The span lookup only reads sectionAdapter during layout, and it is assigned here before
        // the adapter is attached.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        perview.setAdapter(sectionAdapter);
    }
    @Override
    public void notifySuccess(String requestType, Object response) {
        // The dialog is dismissed only for request "20", so responses with other tags leave it
        // alone.
        if (requestType.equals("20")) {
            MyProgressDialog.dismiss();
            try {
                // When "status" is false nothing is shown, and the fields keep their layout
                // defaults.
                if (((JSONObject) response).getBoolean("status")) {
                    JSONObject jsonObject = ((JSONObject) response).getJSONObject("details");
                    Gson gson = new Gson();
                    // An anonymous TypeToken for a non-generic class gives the same Type as
                    // StaffModel.class.
                    Type type = new TypeToken<StaffModel>() {
                    }.getType();
                    StaffModel staffModel = gson.fromJson(jsonObject.toString(), type);
                    // setdata casts getActivity() to MainActivity, so a response that arrives
                    // after the fragment detaches is dropped here.
                    if (staffModel != null && getActivity() != null) {
                        setdata(staffModel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a parsed StaffModel into every view. It may run more than once, because each list it
     * fills is cleared first.
     */
    private void setdata(StaffModel staffModel) {
        // Loads the profile picture as a 110 by 110 circle, with the staff placeholder drawable as
        // the default image.
        AppController.getInstance().setImageCircle(staffModel.getProfilepic(), R.drawable.staff_profile_image, imgStaffPic,110,110);

        txFirstName.setText(((MainActivity) getActivity()).captilizeFirstLetter(staffModel.getFirstname()));
        ((MainActivity) getActivity()).center_title1.setText(staffModel.getFirstname()+ "'s Profile");
        // Optional fields fall back to "-": a null or "" last name shows "-", and "rao" shows as
        // capitalised by captilizeFirstLetter.
        if (staffModel.getLastname() != null && !staffModel.getLastname().isEmpty()) {
            txLastName.setText(((MainActivity) getActivity()).captilizeFirstLetter(staffModel.getLastname()));
        } else {
            txLastName.setText("-");
        }
        ccp.setCountryForNameCode(staffModel.getCountry_name_code());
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

        selProgramsList.clear();
        selProgramsList.addAll(staffModel.getPrograms());
        selectedProgramAdapter.notifyDataSetChanged();
        // An empty program list hides the chip view and shows the no-programs text instead.
        if (selProgramsList.size() > 0) {
            prgView.setVisibility(View.VISIBLE);
            txNoPrgText.setVisibility(View.GONE);
        } else {
            prgView.setVisibility(View.GONE);
            txNoPrgText.setVisibility(View.VISIBLE);
        }

        selPermissionList.clear();
        selPermissionList.addAll(staffModel.getPermissions());
        unSelPermissionList.clear();
        // Set difference by equals: with school permissions [A, B, C] and staff permissions [B],
        // unSel becomes [A, C]. Staff permissions absent from the school list still appear under
        // "Allowed".
        for (String permissionName : totalpermissionsList) {
            if (!selPermissionList.contains(permissionName)) {
                unSelPermissionList.add(permissionName);
            }
        }
        // Sorting after the difference does not change which names land in each list, only their
        // display order.
        if (selPermissionList.size() > 1) {
            Collections.sort(selPermissionList, new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    return name1.compareToIgnoreCase(name2);
                }
            });

        }
        if (unSelPermissionList.size() > 1) {
            Collections.sort(unSelPermissionList, new Comparator<String>() {
                @Override
                public int compare(String name1, String name2) {
                    return name1.compareToIgnoreCase(name2);
                }
            });

        }
        // Sections are removed before two new ones are added, so a repeated response replaces the
        // "Allowed" section (type 1) and the "Not Allowed" section (type 2) instead of stacking
        // them.
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            sectionAdapter.addSection(new ExpandableSection(1, selPermissionList));
            sectionAdapter.addSection(new ExpandableSection(2, unSelPermissionList));
            sectionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Dismisses the dialog for any request type, and then branches on the error class.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The response body is decoded as UTF-8 JSON and its "message" read. A body that
                // is not JSON, or has no "message", ends in the JSONException catch, so nothing is
                // shown.
                String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int statusCode = error.networkResponse.statusCode;
                String message = new JSONObject(response).getString("message");
                // Status 498 hands control to MainActivity.calAPILogout with this fragment as the
                // callback target, and any other server status shows the message as a toast.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        MainActivity act = (MainActivity) getActivity();
                        act.calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen-view event on each resume, so returning to this screen counts again.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View user profile");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewStaffData");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One section of the permission grid. Its type chooses the header colour and label, and
     * perList supplies the item rows.
     */
    private class ExpandableSection extends Section {

        /**
         * This is the fragment's own list object, so the section shows whatever that list holds
         * when the grid binds.
         */
        private ArrayList<String> perList;
        private int type;
        boolean expanded = true;

        public ExpandableSection(int type, ArrayList<String> perList) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.per_item_lay)
                    .headerResourceId(R.layout.per_header_lay)
                    .build());
            this.type = type;
            this.perList = perList;
        }

        @Override
        public int getContentItemsTotal() {
            // While expanded the item count equals the list size, and collapsed it reports 0, so
            // only the header row remains.
            return expanded ? perList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            // The position is relative to this section, so it indexes perList directly.
            itemHolder.txPer.setText(perList.get(position));
        }



        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

            // Type 1 gets the green tint and "Allowed", and any other value gets the red tint and
            // "Not Allowed".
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

        /**
         * Holds the single text view that shows one permission name.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            private TextView txPer;

            ItemViewHolder(View itemView) {
                super(itemView);
                txPer = itemView.findViewById(R.id.per_val);
            }
        }


        /**
         * Holds the tinted circle and label of a section header.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private TextView txHeader;
            private TextView txCircle;

            HeaderViewHolder(View itemView) {
                super(itemView);
                txCircle = itemView.findViewById(R.id.tx_circle);
                txHeader = itemView.findViewById(R.id.tx_per_header);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a still-open progress dialog when the view goes away, for example when the user
        // leaves before the request completes.
        MyProgressDialog.dismiss();
    }


}
