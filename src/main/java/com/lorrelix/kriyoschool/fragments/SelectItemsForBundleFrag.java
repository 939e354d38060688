/*
 * Loads a school's stock items from the inventory API, groups them into category sections and lets
 * the user tick the items that belong in a bundle. The current selection lives in
 * selStockItemsMap, keyed by category ID. It is seeded from the "selItemsArray" argument in
 * onCreate and read while sections are built, to carry over quantity and added-by. It is also read
 * on each row bind to set the checkbox, and it is changed in place by row clicks. Control runs
 * onViewCreated → initView → callGetStockItemsApi, then notifySuccess parses and sorts the items
 * and calls setSectionsOnData → setFinalSections to fill the adapter. The Done button hands the
 * map to the host through onItemsSelected, which onAttach requires the host to implement.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BundleStockItemSectionModel;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can report back through notifySuccess and notifyError,
 * with the request tag passed to tokenBase.
 */
public class SelectItemsForBundleFrag extends Fragment implements IResult {

    /**
     * Supplies the school id for the request URL and the first name used as the default added-by
     * value of each row.
     */
    private Userdata.Details currentSchool;
    /**
     * Holds the token handed to tokenBase with the stock items request.
     */
    private Userdata userdata;

    private RecyclerView selectionView;
    private TextView txDefault;

    private Button btnDone;
    /**
     * Flat server result; it is cleared and refilled on each successful response and sorted by
     * item name before grouping.
     */
    private ArrayList<StockItemsModel> stockItemsList = new ArrayList<>();
    /**
     * One entry per category ID, rebuilt from stockItemsList on every setSectionsOnData call.
     */
    private ArrayList<BundleStockItemSectionModel> sectionsList = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach; the Done handler calls it only while it is
     * non-null.
     */
    private onItemsSelected mListner;

    /**
     * Maps category ID to that category's selected items. Only row clicks and setMapWithArray
     * change it, and the same map object is passed to the listener on Done.
     */
    private HashMap<String, ArrayList<InventoryBundleModel.Items>> selStockItemsMap = new HashMap<>();

    /**
     * Created in initView; setFinalSections does nothing while it is still null.
     */
    private SectionedRecyclerViewAdapter sectionAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // School and user are read before any view exists, because callGetStockItemsApi needs both
        // as soon as the view is created.
        Shared shared = new Shared();
        currentSchool = shared.getCurrentSchool(getActivity());
        userdata = shared.getuserData(getActivity());
        // The selection map is only seeded when the fragment was given arguments; otherwise it
        // starts empty and no row is checked.
        Bundle b = getArguments();
        if (b != null) {
            ArrayList<InventoryBundleModel.Items> itemsList = b.getParcelableArrayList("selItemsArray");
            setMapWithArray(itemsList);
        }
    }


    /**
     * Rebuilds the map from a flat list by grouping on category ID, keeping list order within each
     * group. Example: A(cat1), B(cat2), C(cat1) gives {cat1:[A, C], cat2:[B]}. The clear first
     * means a repeat call replaces the old selection rather than merging with it.
     */
    private void setMapWithArray(ArrayList<InventoryBundleModel.Items> itemsList) {
        selStockItemsMap.clear();
        for (int i = 0; i < itemsList.size(); i++) {
            if (selStockItemsMap.isEmpty()) {
                ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                selItems.add(itemsList.get(i));
                selStockItemsMap.put(itemsList.get(i).getCategoryID(), selItems);

            } else if (selStockItemsMap.containsKey(itemsList.get(i).getCategoryID())) {
                // An existing list is appended in place; the put stores the same list object
                // again.
                ArrayList<InventoryBundleModel.Items> items = selStockItemsMap.get(itemsList.get(i).getCategoryID());
                if (items != null) {
                    items.add(itemsList.get(i));
                    selStockItemsMap.put(itemsList.get(i).getCategoryID(), items);
                } else {
                    // A key that is present but mapped to null gets a fresh one-item list.
                    ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                    selItems.add(itemsList.get(i));
                    selStockItemsMap.put(itemsList.get(i).getCategoryID(), selItems);
                }
            } else {
                ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                selItems.add(itemsList.get(i));
                selStockItemsMap.put(itemsList.get(i).getCategoryID(), selItems);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_select_items_for_bundle_lay, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The host is cast to MainActivity, so any other host class would throw ClassCastException
        // here. The screen is locked to portrait, the drawer is locked, the profile picture and
        // icon bar are hidden, and the title is set.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select Items");
        }
        // initView must run first: it assigns btnDone, which the listener below dereferences, and
        // sectionAdapter, which the response path fills.
        initView(v);
        callGetStockItemsApi();

        // Passes the live selection map. If nothing is ticked, the listener gets an empty map.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null && mListner != null) {
                    mListner.selectedItems(selStockItemsMap);
                }
            }
        });
    }

    /**
     * Logs an analytics event, then either shows a progress dialog and sends an authenticated GET
     * for this school's items, or shows the host's snack when there is no connection.
     */
    private void callGetStockItemsApi() {
        AppController.getInstance().trackEvent("Get Inventory Stock Items ");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(this);
            String url = "https://inventory-api.example/Prod/api/AllItems/" + currentSchool.getSchoolid();
            // The "getStockItems" tag is what notifySuccess matches on; the body is null because
            // this is a GET.
            mVolleyService.tokenBase(Request.Method.GET, url, null, "getStockItems", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void initView(View v) {
        txDefault = (TextView) v.findViewById(R.id.default_text);
        selectionView = (RecyclerView) v.findViewById(R.id.selection_view);
        btnDone = (Button) v.findViewById(R.id.save_btn);
        // A vertical linear layout gives one row per section header or item.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        selectionView.setLayoutManager(linearLayoutManager);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        selectionView.setAdapter(sectionAdapter);
        // This text is only shown when setFinalSections finds no sections.
        String html = "No items added yet!<br /> Click on<font color='#ff4181'> + </font>button to add a new item in Stock Items";
        txDefault.setText(Html.fromHtml(html));
    }

    /**
     * Handles only the "getStockItems" tag. A response whose "status" is false leaves the lists
     * and the screen as they were. A JSONException is printed and swallowed, so the progress
     * dialog is closed but no sections are drawn.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("getStockItems")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(response.toString());
                if (obj.getBoolean("status")) {
                    JSONArray array = obj.getJSONArray("details");
                    Gson g = new Gson();
                    // The anonymous TypeToken subclass captures the generic list type so Gson can
                    // build StockItemsModel elements.
                    Type teamType = new TypeToken<ArrayList<StockItemsModel>>() {
                    }.getType();
                    stockItemsList.clear();
                    stockItemsList.addAll((ArrayList<StockItemsModel>) g.fromJson(array.toString(), teamType));
                    // Sorting by item name first means items join their sections already in name
                    // order.
                    if (stockItemsList.size() > 1) {
                        Collections.sort(stockItemsList, new CustomComparator());
                    }
                    setSectionsOnData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each stock item in sorted order, works out its quantity and added-by, then adds it to
     * the section with the same category ID or opens a new section. Example: Apron(cat2),
     * Book(cat1), Pen(cat1) gives sections [cat2:[Apron], cat1:[Book, Pen]]. setFinalSections
     * later orders the sections by category name.
     */
    private void setSectionsOnData() {
        sectionsList.clear();
        for (int i = 0; i < stockItemsList.size(); i++) {
            String stQuantity = "0";
            String stAddedBy = currentSchool.getFirstname();

            // The selected map is looked up here and the quantity and added-by values are carried
            // over only when a selected entry shares this stock item's category ID and item name. If nothing
            // matches, the defaults stay: quantity "0" and the current school's first name.
            if (!selStockItemsMap.isEmpty() && selStockItemsMap.containsKey(stockItemsList.get(i).getCategoryID())) {
                ArrayList<InventoryBundleModel.Items> items = selStockItemsMap.get(stockItemsList.get(i).getCategoryID());
                if (items != null) {
                    for (int j = 0; j < items.size(); j++) {
                        // Item names match without regard to case; the first match wins because of
                        // the break.
                        if (stockItemsList.get(i).getItem().equalsIgnoreCase(items.get(j).getItemName())) {
                            stQuantity = items.get(j).getQuantity();
                            stAddedBy = items.get(j).getAddedBy();
                            break;
                        }
                    }
                } else {
                    stAddedBy = currentSchool.getFirstname();
                }
            } else {
                stAddedBy = currentSchool.getFirstname();
            }
            // The first item always opens a section, since there is nothing yet to search.
            if (sectionsList.isEmpty()) {
                BundleStockItemSectionModel sectionModel = new BundleStockItemSectionModel();
                sectionModel.setCategoryName(stockItemsList.get(i).getCategory());
                sectionModel.setCategoryId(stockItemsList.get(i).getCategoryID());
                ArrayList<InventoryBundleModel.Items> itemsArrayList = new ArrayList<>();
                InventoryBundleModel.Items items = new InventoryBundleModel.Items();
                items.setItemid(stockItemsList.get(i).get_id());
                items.setItemName(stockItemsList.get(i).getItem());
                items.setQuantity(stQuantity);
                items.setAddedBy(stAddedBy);
                items.setCost(stockItemsList.get(i).getCost());
                items.setPrice(stockItemsList.get(i).getPrice());
                items.setCategoryID(stockItemsList.get(i).getCategoryID());
                items.setCategory(stockItemsList.get(i).getCategory());
                itemsArrayList.add(items);
                sectionModel.setItemsList(itemsArrayList);
                sectionsList.add(sectionModel);
            } else {
                // containsItemCategory appends the item itself when a section with this category
                // ID exists; a new section is built only when it returns false.
                if (!containsItemCategory(stockItemsList.get(i), stQuantity, stAddedBy)) {
                    BundleStockItemSectionModel sectionModel = new BundleStockItemSectionModel();
                    sectionModel.setCategoryName(stockItemsList.get(i).getCategory());
                    sectionModel.setCategoryId(stockItemsList.get(i).getCategoryID());
                    ArrayList<InventoryBundleModel.Items> itemsArrayList = new ArrayList<>();
                    InventoryBundleModel.Items items = new InventoryBundleModel.Items();
                    items.setItemid(stockItemsList.get(i).get_id());
                    items.setItemName(stockItemsList.get(i).getItem());
                    items.setQuantity(stQuantity);
                    items.setAddedBy(stAddedBy);
                    items.setCost(stockItemsList.get(i).getCost());
                    items.setPrice(stockItemsList.get(i).getPrice());
                    items.setCategoryID(stockItemsList.get(i).getCategoryID());
                    items.setCategory(stockItemsList.get(i).getCategory());
                    itemsArrayList.add(items);
                    sectionModel.setItemsList(itemsArrayList);
                    sectionsList.add(sectionModel);
                }
            }
        }
        setFinalSections();
    }


    /**
     * Clears the adapter before re-adding, so repeated calls after a refresh or an error do not
     * duplicate sections. Sections are sorted by category name, and each section's items by item
     * name, both ignoring case.
     */
    private void setFinalSections() {
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            if (sectionsList.size() > 0) {
                Collections.sort(sectionsList, new CustomComparator3());
                for (int i = 0; i < sectionsList.size(); i++) {
                    Collections.sort(sectionsList.get(i).getItemsList(), new CustomComparator2());
                    ExpandableSection section = new ExpandableSection(sectionsList.get(i));

                    sectionAdapter.addSection(section);
                }
                selectionView.setVisibility(View.VISIBLE);
                txDefault.setVisibility(View.GONE);
            } else {
                selectionView.setVisibility(View.GONE);
                txDefault.setVisibility(View.VISIBLE);
            }
            // Runs in both branches, so rows from an earlier load also disappear when the new list
            // is empty.
            sectionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Adapter section for one category: a header showing the category name and one checkbox row
     * per item. While expanded is false it reports zero content items.
     */
    private class ExpandableSection extends Section {
        private BundleStockItemSectionModel sectionModel;
        boolean expanded = true;

        public ExpandableSection(BundleStockItemSectionModel sectionModel) {
            // Binds the item row layout and the header layout that the two holder classes below
            // look up views in.
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.bundle_item_item_lay)
                    .headerResourceId(R.layout.bundle_item_header_lay)
                    .build());

            this.sectionModel = sectionModel;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? sectionModel.getItemsList().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        /**
         * Sets the row label, then ticks the box only if the map's list for this category holds an
         * item whose name equals the label ignoring case. Every path sets the checked state
         * explicitly because holders are reused, and a recycled row would otherwise keep another
         * item's tick.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.itemCheckBox.setText(sectionModel.getItemsList().get(position).getItemName());

            if (!selStockItemsMap.isEmpty()) {
                if (selStockItemsMap.containsKey(sectionModel.getCategoryId())) {
                    ArrayList<InventoryBundleModel.Items> items = selStockItemsMap.get(sectionModel.getCategoryId());
                    if (items != null) {
                        boolean found = false;
                        for (int i = 0; i < items.size(); i++) {
                            InventoryBundleModel.Items item = items.get(i);
                            if (itemHolder.itemCheckBox.getText().toString().toLowerCase().equals(item.getItemName().toLowerCase())) {
                                itemHolder.itemCheckBox.setChecked(true);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            itemHolder.itemCheckBox.setChecked(false);
                        }
                    } else {
                        itemHolder.itemCheckBox.setChecked(false);
                    }
                } else {
                    itemHolder.itemCheckBox.setChecked(false);
                }
            } else {
                itemHolder.itemCheckBox.setChecked(false);
            }

            // A fresh listener is set on every bind, so it always acts on the current position.
            // The row layout toggles the box itself. Unticking removes the first item with a
            // matching name from the category list; ticking appends the section's item to it.
            itemHolder.itemCheckLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemHolder.itemCheckBox.isChecked()) {
                        itemHolder.itemCheckBox.setChecked(false);
                        if (!selStockItemsMap.isEmpty() && selStockItemsMap.containsKey(sectionModel.getCategoryId())) {
                            ArrayList<InventoryBundleModel.Items> items = selStockItemsMap.get(sectionModel.getCategoryId());
                            if (items != null) {
                                for (int j = 0; j < items.size(); j++) {
                                    InventoryBundleModel.Items selectedItems = items.get(j);
                                    if (itemHolder.itemCheckBox.getText().toString().toLowerCase().equals(selectedItems.getItemName().toLowerCase())) {
                                        // Breaking right after the removal keeps the loop from
                                        // running over the shifted list.
                                        items.remove(selectedItems);
                                        break;
                                    }
                                }
                                // A category with no selections left is removed, so the map only
                                // ever holds categories with at least one item.
                                if (items.size() == 0) {
                                    selStockItemsMap.remove(sectionModel.getCategoryId());
                                } else {
                                    selStockItemsMap.put(sectionModel.getCategoryId(), items);
                                }
                            }
                        }
                    } else {
                        itemHolder.itemCheckBox.setChecked(true);

                        if (selStockItemsMap.isEmpty()) {
                            ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                            // The stored object is the section model's own item, so it carries the
                            // quantity and added-by worked out in setSectionsOnData.
                            selItems.add(sectionModel.getItemsList().get(position));
                            selStockItemsMap.put(sectionModel.getCategoryId(), selItems);
                        } else if (selStockItemsMap.containsKey(sectionModel.getCategoryId())) {
                            ArrayList<InventoryBundleModel.Items> items = selStockItemsMap.get(sectionModel.getCategoryId());
                            if (items != null) {
                                // The list is changed in place; the put stores the same object
                                // again.
                                items.add(sectionModel.getItemsList().get(position));
                                selStockItemsMap.put(sectionModel.getCategoryId(), items);
                            } else {
                                ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                                selItems.add(sectionModel.getItemsList().get(position));
                                selStockItemsMap.put(sectionModel.getCategoryId(), selItems);
                            }
                        } else {
                            ArrayList<InventoryBundleModel.Items> selItems = new ArrayList<>();
                            selItems.add(sectionModel.getItemsList().get(position));
                            selStockItemsMap.put(sectionModel.getCategoryId(), selItems);
                        }
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new SelectItemsForBundleFrag.ExpandableSection.HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            SelectItemsForBundleFrag.ExpandableSection.HeaderViewHolder headerHolder = (SelectItemsForBundleFrag.ExpandableSection.HeaderViewHolder) holder;
            // The header shows only the category name from the section model.
            headerHolder.txCategoryHeader.setText(sectionModel.getCategoryName());
        }

        /**
         * Holds the row's checkbox, which shows the item name and the selection state, and its
         * surrounding layout, which receives the clicks.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private CheckBox itemCheckBox;
            private LinearLayout itemCheckLay;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemCheckBox = (CheckBox) itemView.findViewById(R.id.item_check);
                itemCheckLay = (LinearLayout) itemView.findViewById(R.id.item_check_lay);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgArrow;
            private TextView txCategoryHeader;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                imgArrow = (ImageView) itemView.findViewById(R.id.bubble_arrow);
                txCategoryHeader = (TextView) itemView.findViewById(R.id.tx_category_name);
            }
        }
    }


    /**
     * Searches sectionsList for a section whose category ID equals this item's (an exact,
     * case-sensitive match, unlike the item-name checks). On the first hit it builds the row item,
     * appends it to that section and returns true. On false, sectionsList is left unchanged.
     */
    private boolean containsItemCategory(StockItemsModel stockItemsModel, String stQuantity, String stAddedBy) {
        for (int i = 0; i < sectionsList.size(); i++) {
            if (sectionsList.get(i).getCategoryId().equals(stockItemsModel.getCategoryID())) {
                InventoryBundleModel.Items items = new InventoryBundleModel.Items();
                items.setItemid(stockItemsModel.get_id());
                items.setItemName(stockItemsModel.getItem());
                items.setQuantity(stQuantity);
                items.setAddedBy(stAddedBy);
                items.setCost(stockItemsModel.getCost());
                items.setPrice(stockItemsModel.getPrice());
                items.setCategoryID(stockItemsModel.getCategoryID());
                items.setCategory(stockItemsModel.getCategory());
                sectionsList.get(i).getItemsList().add(items);
                return true;
            }
        }

        return false;
    }


    /**
     * Orders raw stock items by item name, ignoring case; applied in notifySuccess before
     * grouping.
     */
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }

    /**
     * Orders the items inside one section by item name, ignoring case.
     */
    private class CustomComparator2 implements Comparator<InventoryBundleModel.Items> {
        @Override
        public int compare(InventoryBundleModel.Items items, InventoryBundleModel.Items t1) {
            return items.getItemName().compareToIgnoreCase(t1.getItemName());
        }
    }

    /**
     * Orders sections by category name, ignoring case.
     */
    private class CustomComparator3 implements Comparator<BundleStockItemSectionModel> {
        @Override
        public int compare(BundleStockItemSectionModel stockItemsModel, BundleStockItemSectionModel t1) {
            return stockItemsModel.getCategoryName().compareToIgnoreCase(t1.getCategoryName());
        }
    }


    /**
     * Dismisses the progress dialog for any failed request. A NetworkError shows the host's snack.
     * A ServerError body is read as UTF-8 JSON: status 498 calls calAPILogout, and any other
     * status toasts the "message" field. Parse or encoding failures are ignored, and other error
     * types only dismiss the dialog.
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
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int responseCode = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(responseBody);
                // getString throws when "message" is absent, which skips both the logout and the
                // toast.
                String message = obj.getString("message");
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e1) {
            }
            // Runs even if parsing failed. On a first load stockItemsList is empty, so this shows
            // the default text.
            setSectionsOnData();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof onItemsSelected) {
            mListner = (onItemsSelected) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means a Done click after detach reaches no activity.
        mListner = null;
    }


    /**
     * Callback through which the host receives the category-keyed selection map when Done is
     * pressed.
     */
    public interface onItemsSelected {
        void selectedItems(HashMap<String, ArrayList<InventoryBundleModel.Items>> selStockItemsMap);
    }
}
