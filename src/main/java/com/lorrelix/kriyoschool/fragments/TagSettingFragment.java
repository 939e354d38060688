/*
 * Shows a list of settings entries inside the main activity and opens the screen the user taps.
 * The integer fromType argument, read once in onCreate, picks one of three lists: 1 gives the
 * inventory management menu, 2 the inventory configuration menu, and any other value the tag
 * settings list, the only one that is sorted. onViewCreated sets a matching activity title, binds
 * the list to a RecyclerView and installs a touch listener. Its click handler switches on the
 * tapped item's name to choose the next fragment, and checks inventory permissions first for
 * inventory entries. The Configurations entry reopens this same class with fromType 2.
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

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TagSettingsItemAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.models.ToolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Collections;

public class TagSettingFragment extends Fragment {
    private static final String TAG = "TagSettingFragment";
    private RecyclerView toolsView;
    private TagSettingsItemAdapter adminToolAdapter;
    private ArrayList<ToolModel> toolModels;
    Shared sp;
    Userdata userdata;
    Userdata.Details schoolModel;
    int statuscode;

    /**
     * Defaults to 0, so a fragment created without a "fromType" argument shows the tag settings
     * list and the "Tag Settings" title.
     */
    private int fromType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        schoolModel = sp.getCurrentSchool(getActivity());
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The key is checked first so that an absent key keeps the default of 0 instead of
            // depending on what getInt returns for a missing key.
            if (bundle.containsKey("fromType")) {
                fromType = bundle.getInt("fromType");
            }
        }

        // The list is built here, once per fragment instance, and then reused each time the view
        // is created. Because the click handler later dispatches on these item names, each name
        // string must equal one of the case labels below exactly, or a tap on it does nothing.
        toolModels = new ArrayList<>();
        // fromType 1 is the inventory menu; its Configurations entry leads back here with fromType
        // 2, and its other entries open inventory screens behind a permission check.
        if (fromType == 1) {
            toolModels.add(new ToolModel(R.drawable.ic_current_stock, getString(R.string.current_stock), getContext().getString(R.string.curent_stock_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_my_orders, getString(R.string.my_orders), getContext().getString(R.string.my_orders_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_issue_to_parents, getString(R.string.issue_to_parents), getContext().getString(R.string.issue_to_parents_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_inventory_reports, getString(R.string.reports), getContext().getString(R.string.reports_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_configurations, getString(R.string.configurations), getContext().getString(R.string.configurations_desc)));
        } else if (fromType == 2) {
            toolModels.add(new ToolModel(R.drawable.ic_stock_items, getString(R.string.stock_items), getContext().getString(R.string.stock_items_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_bundles, getString(R.string.bundles), getContext().getString(R.string.bundles_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_categories, getString(R.string.categories), getContext().getString(R.string.categories_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_vendors, getString(R.string.vendors), getContext().getString(R.string.vendors_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_alerts, getString(R.string.alerts), getContext().getString(R.string.alerts_desc)));
        } else {
            toolModels.add(new ToolModel(R.drawable.vector_act_diary, getContext().getString(R.string.assignmentTypes), getContext().getString(R.string.diary_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.ic_fav_invoices, getContext().getString(R.string.feeTypes), getContext().getString(R.string.fee_types_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.vector_act_food, getContext().getString(R.string.mealItems), getContext().getString(R.string.meal_items_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.vector_act_observation, getContext().getString(R.string.observationTypes), getContext().getString(R.string.observation_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.vector_act_play, getContext().getString(R.string.playTags), getContext().getString(R.string.play_learn_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.vector_act_star, getContext().getString(R.string.starTypes), getContext().getString(R.string.star_types_tags_desc)));
            // The status-tags entry has two labels: schools whose country is exactly "United
            // States" get the inquiry wording, and all others, including a missing school or
            // country, get the enquiry wording. The click switch accepts both names for this
            // reason.
            if(schoolModel!=null&&schoolModel.getSchoolCountry()!=null){
                if(schoolModel.getSchoolCountry().equals("United States")){
                    toolModels.add(new ToolModel(R.drawable.ic_status_popup, getContext().getString(R.string.inqLabels), getContext().getString(R.string.enq_status_tags_desc)));
                }else {
                    toolModels.add(new ToolModel(R.drawable.ic_status_popup, getContext().getString(R.string.enqLabels), getContext().getString(R.string.enq_status_tags_desc)));
                }
            } else {
                toolModels.add(new ToolModel(R.drawable.ic_status_popup, getContext().getString(R.string.enqLabels), getContext().getString(R.string.enq_status_tags_desc)));
            }
            toolModels.add(new ToolModel(R.drawable.ic_programs_offered, getContext().getString(R.string.offeredprgrms), getContext().getString(R.string.offered_prgrms_tags_desc)));
            toolModels.add(new ToolModel(R.drawable.parentnote_with_background, getContext().getString(R.string.parentnoteTags), getContext().getString(R.string.parent_note_types_tags_desc)));
            // Only this list is sorted, case-insensitively by name, so its on-screen order follows
            // the names and not the order of insertion. The click handler reads toolModels by
            // adapter position, so it relies on the adapter showing items in this list's order.
            Collections.sort(toolModels, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tags_settings_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        toolsView = view.findViewById(R.id.tools_view);
        // The title is chosen by the same fromType value that chose the list, so the header always
        // matches the entries shown.
        if (fromType == 1) {
            ((MainActivity) getActivity()).center_title1.setText("Inventory Management");
        } else if (fromType == 2) {
            ((MainActivity) getActivity()).center_title1.setText("Configurations");
        } else {
            ((MainActivity) getActivity()).center_title1.setText("Tag Settings");
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        toolsView.setLayoutManager(layoutManager);
        toolsView.addItemDecoration(new DividerDecorator(getActivity()));
        // fromType is passed to the adapter together with the list, so the adapter receives the
        // same mode that built the entries.
        adminToolAdapter = new TagSettingsItemAdapter(getActivity(), toolModels, fromType);
        toolsView.setAdapter(adminToolAdapter);
        adminToolAdapter.notifyDataSetChanged();

        // Taps go through a RecyclerTouchListener rather than through click handling in the
        // adapter; the handler maps the tapped position back to an item in toolModels.
        toolsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), toolsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // A fresh bundle is made for each tap. Most branches fill it with "tagType", the
                // title key, and "tagSend", a category key, before handing it to the next
                // fragment.
                Bundle bundle = new Bundle();
                // A tap that resolves to no adapter position is ignored, so get(position) is never
                // called with NO_POSITION.
                if (position == RecyclerView.NO_POSITION) {
                } else {
                    // The activity can be gone if the fragment was detached before the tap was
                    // delivered; returning here avoids the MainActivity casts below.
                    if (getActivity() == null) {
                        return;
                    }
                    // Switching on the display name means renaming a string resource can silently
                    // break navigation. Example: if the fee-types string were no longer exactly
                    // "Fee Types", tapping it would match no case and nothing would open.
                    switch (toolModels.get(position).getName()) {
                        // Each generic tag entry opens a TagsFragment. Only the two bundle values
                        // differ between these cases: the display title and the category key.
                        case "Diary Tags":
                            bundle.putString("tagType", "Diary Tags");
                            bundle.putString("tagSend", "Diary");
                            TagsFragment tagsFragment = new TagsFragment();
                            tagsFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment);
                            break;
                        // Both spellings lead to the same status-tags screen, matching the two
                        // labels chosen by school country when the list was built.
                        case "Enquiry Status Tags":
                        case "Inquiry Status Tags":
                            EnquiryStatusTagsFrag enquiryStatusTagsFrag = new EnquiryStatusTagsFrag();
                            ((MainActivity) getActivity()).replaceFragment(enquiryStatusTagsFrag);
                            break;
                        case "Meal Items":
                            bundle.putString("tagType", "Meal Items");
                            bundle.putString("tagSend", "Food");
                            TagsFragment tagsFragment1 = new TagsFragment();
                            tagsFragment1.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment1);
                            break;
                        case "Observation Types":
                            bundle.putString("tagType", "Observation Types");
                            bundle.putString("tagSend", "Observation");
                            TagsFragment tagsFragment2 = new TagsFragment();
                            tagsFragment2.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment2);
                            break;
                        case "Play & Learn Tags":
                            bundle.putString("tagType", "Play & Learn Tags");
                            bundle.putString("tagSend", "PlayNLearn");
                            TagsFragment tagsFragment3 = new TagsFragment();
                            tagsFragment3.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment3);
                            break;
                        case "Offered Programs":
                            bundle.putString("tagType", "Offered Programs");
                            bundle.putString("tagSend", "Programs");
                            TagsFragment tagsFragment4 = new TagsFragment();
                            tagsFragment4.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment4);
                            break;
                        case "Fee Types":
                            bundle.putString("tagType", "Fee Types");
                            bundle.putString("tagSend", "FeeTypes");
                            TagsFragment feeTagFragment = new TagsFragment();
                            feeTagFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(feeTagFragment);
                            break;
                        case "Star Types":
                            bundle.putString("tagType", "Star Types");
                            bundle.putString("tagSend", "Star");
                            TagsFragment starTypesFragment = new TagsFragment();
                            starTypesFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(starTypesFragment);
                            break;
                        case "Parent Note Types":
                            bundle.putString("tagType", "Parent Note Types");
                            bundle.putString("tagSend", "ParentNotes");
                            TagsFragment tagsFragment5 = new TagsFragment();
                            tagsFragment5.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(tagsFragment5);
                            break;
                        // From the inventory menu, this opens a new instance of this fragment with
                        // fromType 2, so the configuration submenu reuses this screen and its
                        // click handling.
                        case "Configurations":
                            // Every inventory entry checks the inventory management permission
                            // before navigating; without it, MainActivity shows a popup named
                            // after that permission and the screen stays put.
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                TagSettingFragment tagSettingFragment = new TagSettingFragment();
                                bundle.putInt("fromType", 2);
                                tagSettingFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).replaceFragment(tagSettingFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Reports":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                ReportsFrag reportsFrag = new ReportsFrag();
                                ((MainActivity) getActivity()).replaceFragment(reportsFrag);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Stock Items":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                StockItemsFragment stockItemsFragment = new StockItemsFragment();
                                ((MainActivity) getActivity()).replaceFragment(stockItemsFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Categories":
                            // Categories is the only inventory screen given the bundle, which at
                            // this point holds no values, because no case puts anything into it
                            // before this branch.
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                InventoryCategoriesFragment inventoryCategoriesFragment = new InventoryCategoriesFragment();
                                inventoryCategoriesFragment.setArguments(bundle);
                                ((MainActivity) getActivity()).replaceFragment(inventoryCategoriesFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Current Stock":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                CurrentStockFragment currentStockFragment = new CurrentStockFragment();
                                ((MainActivity) getActivity()).replaceFragment(currentStockFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Alerts":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                 AlertsFragment alertsFragment = new AlertsFragment();
                                ((MainActivity) getActivity()).replaceFragment(alertsFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "My Orders":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                OrdersSummary ordersSummary = new OrdersSummary();
                                ((MainActivity) getActivity()).replaceFragment(ordersSummary);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Bundles":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                BundlesSummaryFrag bundlesSummaryFrag = new BundlesSummaryFrag();
                                ((MainActivity) getActivity()).replaceFragment(bundlesSummaryFrag);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        case "Vendors":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                VendorsSummaryFragment vendorsSummaryFragment = new VendorsSummaryFragment();
                                ((MainActivity) getActivity()).replaceFragment(vendorsSummaryFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_management_per));
                            }
                            break;
                        // Issue to Parents is the one entry with two routes: full inventory
                        // permission or the limited-access permission opens the same screen. If
                        // both are missing, the popup names the limited-access permission, since
                        // that is the lesser one needed.
                        case "Issue to Parents":
                            if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_management_per))) {
                                IssueToParentsFragment issueToParentsFragment = new IssueToParentsFragment();
                                ((MainActivity) getActivity()).replaceFragment(issueToParentsFragment);
                            } else if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.inventory_limited_access_per))) {
                                IssueToParentsFragment issueToParentsFragment = new IssueToParentsFragment();
                                ((MainActivity) getActivity()).replaceFragment(issueToParentsFragment);
                            } else {
                                ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.inventory_limited_access_per));
                            }
                            break;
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

    }

}
