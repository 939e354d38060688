/*
 * Builds a form that issues stock items and bundles to selected children and sends the issue to
 * the server as one PUT request. Children arrive through setDataChiled2 as a class-to-children
 * map. Items arrive through setSelectedBundles and setSelectedItems into one shared list, where a
 * lone stock item has an empty bundle id. Inventory is fetched once per fragment instance into
 * stockItemsList. On save, checkValidations checks children, items, quantities and then stock
 * before postOrder runs. Both network replies come back through the IResult callbacks, and the
 * request-type strings passed to VolleyService choose which branch handles each reply.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AddOrderDtAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueToParentsFragment extends Fragment implements IResult {

    private MaterialButton btnChildSelect, btnItemsSelect;
    private RecyclerView selChildrenView, selItemsView;
    private Button btnSave;
    /**
     * Flat list of selected children shown in the grid, with no two entries sharing an id. It is
     * rebuilt from stdMap by setDataChiled2.
     */
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    /**
     * Holds bundles and lone stock items together. An entry with an empty bundle id is a lone item
     * whose quantity sits on its first item. Any other entry is a bundle whose own quantity
     * multiplies the quantity of each item inside it.
     */
    private ArrayList<OrderItemCustomModel> selTotalOrderItemsList = new ArrayList<>();
    /**
     * Maps each class or program name to its chosen children. postOrder reads this map, not
     * selChildsList, and it is also handed to the child picker.
     */
    private HashMap<String, ArrayList<SummaryChiledModel>> stdMap = new HashMap<>();
    private ProgramChiledAdapter programChiledAdapter;
    private AddOrderDtAdapter addOrderDtAdapter;
    private EnqSortOptionsDialog optionsDialog;
    private ArrayList<String> optionsList;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    /**
     * Starts at 0, so the first Save tap always passes the 10-second gap check.
     */
    private long buttonClickedTime;
    private TextView txNoChildren, txNoItem;
    private Dialog confirmationPopup, stockDtPopup;
    /**
     * As a field it keeps its value while this fragment's view is destroyed and rebuilt, so
     * callGetStockItemsApi runs at most once per fragment instance.
     */
    private int i = 0;
    /**
     * Inventory returned by the server, sorted by item name. checkCurrentStock reads it, and so
     * does the stock list shown from the VIEW button.
     */
    private ArrayList<StockItemsModel> stockItemsList = new ArrayList<>();
    /**
     * Item id mapped to the total units requested across all entries. It is cleared and rebuilt on
     * every call to checkCurrentStock.
     */
    private HashMap<String, Integer> itemsStockMap = new HashMap<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        optionsList = new ArrayList<>();
        Shared shared = new Shared();
        // These two labels must match the strings compared in openOptionsPopup, or picking one
        // opens nothing.
        optionsList.add("Bundles");
        optionsList.add("Stock Items");
        // Read once here. callGetStockItemsApi uses the token and school id from these fields.
        userdata = shared.getuserData(getActivity());
        currentSchool = shared.getCurrentSchool(getActivity());


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.issue_to_parents_frag_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each cast assumes the host activity is MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Issue to Parents");
        }

        // Must run before setChildData and setItemsData, because both of them touch the views and
        // adapters that initView assigns.
        initView(view);
        // Stock items are fetched only on the first view creation
        if (i == 0) {
            i++;
            callGetStockItemsApi();
        }
        // Redraws whatever the selection fields already hold, so choices set while another
        // fragment was on screen appear when this view is rebuilt.
        setChildData();
        setItemsData();
        btnChildSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    // The HashMap is passed as a Serializable argument to the child picker
                    // fragment.
                    bundle.putSerializable("stdMap", stdMap);
                    ActivitiesSelChildParentFrag avsfp = new ActivitiesSelChildParentFrag();
                    avsfp.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(avsfp);
                }

            }
        });

        btnItemsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    openOptionsPopup();
                }

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Ignore repeated taps within 10 seconds
                    if (new Date().getTime() - buttonClickedTime > 10000) {
                        // The timestamp is stored before validation runs, so even a tap that fails
                        // validation blocks new taps for 10 seconds. For example, a tap at 0 s
                        // that shows a toast makes a retap at 5 s do nothing.
                        buttonClickedTime = new Date().getTime();
                        AppController.getInstance().trackEvent("Issue to Parents Post");
                        checkValidations();
                    }
                }

            }
        });
    }

    /**
     * Checks run in this order: at least one child, then a non-empty items list, then a positive
     * quantity, then stock. The first failing check shows a toast or the stock popup, and nothing
     * is posted.
     */
    private void checkValidations() {
        if (selChildsList.size() > 0) {
            if (selTotalOrderItemsList.size() > 0) {
                // This check passes as soon as any single entry has a quantity above zero, so
                // entries with zero quantity are still posted alongside it.
                if (checkQunatityValidation()) {
                    if (checkCurrentStock()) {
                        postOrder();
                    } else {
                        showAlertPopup();
                    }

                } else {
                    AppController.getInstance().setToast("Select any  item/bundle qunatity must be atleast one");
                }
            } else {
                AppController.getInstance().setToast("Select atleast one StockItem/Bundle");
            }
        } else {
            AppController.getInstance().setToast("Select atleast one child");
        }
    }

    /**
     * Shown when checkCurrentStock finds a total above the available stock.
     */
    private void showAlertPopup() {
        confirmationPopup = new Dialog(getActivity());
        confirmationPopup.setContentView(R.layout.alert_delete_program);
        confirmationPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmationPopup.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        confirmationPopup.getWindow().setGravity(Gravity.CENTER);
        confirmationPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        confirmationPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtview = (TextView) confirmationPopup.findViewById(R.id.txview);
        TextView header = (TextView) confirmationPopup.findViewById(R.id.headertext);
        header.setText("Insufficient Stock");
        txtview.setText("Issuing bundles or stocks quantity is more than your current inventory!");
        Button exitBtn = (Button) confirmationPopup.findViewById(R.id.buttonexit);
        Button okBtn = (Button) confirmationPopup.findViewById(R.id.buttonok);
        // OK only closes the dialog. VIEW closes it and then opens the stock list popup.
        okBtn.setText("OK");
        exitBtn.setText("VIEW");
        okBtn.setTextColor(getResources().getColor(R.color.popup_button_sel_color));
        exitBtn.setTextColor(getResources().getColor(R.color.popup_button_sel_color));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationPopup.dismiss();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationPopup.dismiss();
                OpenStockDtFragment();
            }
        });
        // The dialog is shown only while the fragment is still attached.
        if (getActivity() != null) {
            confirmationPopup.show();
        }
    }

    /**
     * Lists the fetched inventory as one line per stockItemsList entry in the form "item :
     * quantity", for example "Pencil : 40".
     */
    private void OpenStockDtFragment() {

        if (getActivity() != null) {
            stockDtPopup = new Dialog(getActivity());
            stockDtPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            stockDtPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            stockDtPopup.setCanceledOnTouchOutside(true);
            stockDtPopup.setContentView(R.layout.stock_dt_alert_popup_lay);
            RecyclerView stockRecView = (RecyclerView) stockDtPopup.findViewById(R.id.dialoglist);
            TextView txtNoItems = (TextView) stockDtPopup.findViewById(R.id.no_items_text);
            Button closeBtn = (Button) stockDtPopup.findViewById(R.id.close_btn);
            ArrayList<String> dialogList = new ArrayList<>();
            for (int i = 0; i < stockItemsList.size(); i++) {
                dialogList.add("" + stockItemsList.get(i).getItem() + " : " + stockItemsList.get(i).getQuantity());
            }
            stockRecView.setLayoutManager(new LinearLayoutManager(getActivity()));
            stockRecView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            // The string passed as the third argument selects how SelectItemsDialogAdapter
            // presents the rows.
            SelectItemsDialogAdapter adapter = new SelectItemsDialogAdapter(getActivity(), dialogList, "stockDtList");

            stockRecView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Both callbacks are empty, so tapping a row does nothing.
            stockRecView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), stockRecView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockDtPopup != null & stockDtPopup.isShowing()) {
                        stockDtPopup.dismiss();
                    }
                }
            });
            // If stockItemsList is empty, for example because the inventory fetch was skipped or
            // returned nothing, the no-items text replaces the list.
            if (dialogList.size() > 0) {
                stockRecView.setVisibility(View.VISIBLE);
                txtNoItems.setVisibility(View.GONE);
            } else {
                stockRecView.setVisibility(View.GONE);
                txtNoItems.setVisibility(View.VISIBLE);
            }
            // The popup is not shown while the activity is finishing.
            if (!getActivity().isFinishing()) {
                if (stockDtPopup != null) {
                    stockDtPopup.show();
                }

            }
        }
    }

    /**
     * Shows a progress dialog that notifySuccess or notifyError dismisses, or the offline branch
     * below dismisses.
     */
    private void postOrder() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        JSONObject mainOrderObj = new JSONObject();
        Shared shared = new Shared();
        // These locals shadow the fields of the same names and are read fresh from Shared for this
        // request.
        Userdata userdata = shared.getuserData(getActivity());
        Userdata.Details currentSchool = shared.getCurrentSchool(getActivity());
        try {
            mainOrderObj.put("Type", "School");
            mainOrderObj.put("schoolid", currentSchool.getSchoolid());
            Date date = new Date();
            long time = date.getTime();
            // eventDate is sent as epoch milliseconds at the moment of posting.
            mainOrderObj.put("eventDate", time);

            // Adds one student object per child per class in stdMap. A child listed under two
            // classes is therefore sent twice, once with each program name, even though
            // selChildsList shows it only once.
            JSONArray studentsList = new JSONArray();
            Set<Map.Entry<String, ArrayList<SummaryChiledModel>>> entrySet = stdMap.entrySet();
            for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : entrySet) {
                String className = entry.getKey();
                ArrayList<SummaryChiledModel> studentsValues = entry.getValue();
                for (int j = 0; j < studentsValues.size(); j++) {
                    SummaryChiledModel model = studentsValues.get(j);
                    JSONObject studentObj = new JSONObject();
                    studentObj.put("childid", model.getId());
                    studentObj.put("childname", model.getFirstname());
                    studentObj.put("programname", className);
                    studentsList.put(studentObj);
                }
            }
            mainOrderObj.put("students", studentsList);

            JSONArray itemsList = new JSONArray();
            for (int i = 0; i < selTotalOrderItemsList.size(); i++) {
                OrderItemCustomModel customModel = selTotalOrderItemsList.get(i);
                // A lone stock item sends empty bundle fields and only its first item.
                if (customModel.getBundleID().isEmpty()) {
                    JSONObject itemsObj = new JSONObject();
                    itemsObj.put("bundleName", "");
                    itemsObj.put("bundleID", "");
                    itemsObj.put("orderQuantity", "");
                    itemsObj.put("itemName", customModel.getItems().get(0).getItemName());
                    itemsObj.put("itemid", customModel.getItems().get(0).getItemid());
                    itemsObj.put("cost", customModel.getItems().get(0).getCost());
                    itemsObj.put("quantity", customModel.getItems().get(0).getQuantity());
                    itemsObj.put("issuedBy", currentSchool.getFirstname());
                    itemsList.put(itemsObj);
                } else {
                    // A bundle sends one row per item. Each row repeats the bundle id and the
                    // bundle's own quantity as orderQuantity, and quantity is the per-bundle
                    // count. For example, 3 bundles with 2 of an item send orderQuantity 3 and
                    // quantity 2.
                    for (int j = 0; j < customModel.getItems().size(); j++) {
                        JSONObject itemsObj = new JSONObject();
                        itemsObj.put("bundleName", customModel.getItems().get(j).getBundleName());
                        itemsObj.put("bundleID", customModel.getBundleID());
                        itemsObj.put("orderQuantity", customModel.getQuantity());
                        itemsObj.put("itemName", customModel.getItems().get(j).getItemName());
                        itemsObj.put("itemid", customModel.getItems().get(j).getItemid());
                        itemsObj.put("cost", customModel.getItems().get(j).getCost());
                        itemsObj.put("quantity", customModel.getItems().get(j).getQuantity());
                        itemsObj.put("issuedBy", currentSchool.getFirstname());
                        itemsList.put(itemsObj);
                    }
                }
            }
            mainOrderObj.put("items", itemsList);
            mainOrderObj.put("staffName", currentSchool.getFirstname());
            mainOrderObj.put("staffID", currentSchool.get_id());
            // When offline no callback will arrive, so the progress dialog is dismissed here.
            if (AppController.getInstance().haveNetworkConnection()) {
                if (getActivity() != null) {
                    VolleyService mVolleyService = new VolleyService(IssueToParentsFragment.this);
                    // The reply is handled in notifySuccess or notifyError under the request type
                    // "IssueParents".
                    mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-app.example/Prod/api/issueToParents", mainOrderObj, "IssueParents", userdata.getToken());
                }
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                    MyProgressDialog.dismiss();
                } else {
                    AppController.getInstance().setToast("Check your Internet Connection");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    // Totals the requested quantity per item id and checks it against the available stock
    private boolean checkCurrentStock() {
        // Starts true and becomes false once any item's total is above its stock. Nothing sets it
        // back to true.
        boolean value = true;
        itemsStockMap.clear();
        for (int i = 0; i < selTotalOrderItemsList.size(); i++) {
            OrderItemCustomModel customModel = selTotalOrderItemsList.get(i);
            if (customModel.getBundleID().isEmpty()) {
                // Quantities are strings. A blank or non-numeric quantity makes parseInt throw
                // NumberFormatException, which is not caught here.
                int itemQty = Integer.parseInt(customModel.getItems().get(0).getQuantity());
                // The empty-map branch and the missing-key branch store the same value. Only an id
                // already in the map has its quantity added to the running total.
                if (itemsStockMap.isEmpty()) {
                    itemsStockMap.put(customModel.getItems().get(0).getItemid(), itemQty);
                } else {
                    if (itemsStockMap.containsKey(customModel.getItems().get(0).getItemid())) {
                        int qty = itemsStockMap.get(customModel.getItems().get(0).getItemid());
                        qty = qty + itemQty;
                        itemsStockMap.put(customModel.getItems().get(0).getItemid(), qty);
                    } else {
                        itemsStockMap.put(customModel.getItems().get(0).getItemid(), itemQty);
                    }
                }
            } else {
                // The units of an item in a bundle are the bundle count times the per-bundle
                // count. For example, a lone entry of 4 of item X plus 3 bundles holding 2 of X
                // gives 4 + 6 = 10 for X.
                int bundleQty = Integer.parseInt(customModel.getQuantity());
                for (int j = 0; j < customModel.getItems().size(); j++) {
                    ViewOrderModel.Items modelItem = customModel.getItems().get(j);
                    int stockItemQty = Integer.parseInt(modelItem.getQuantity());
                    int actualQty = bundleQty * stockItemQty;
                    if (itemsStockMap.isEmpty()) {
                        itemsStockMap.put(modelItem.getItemid(), actualQty);
                    } else {
                        if (itemsStockMap.containsKey(modelItem.getItemid())) {
                            int qty = itemsStockMap.get(modelItem.getItemid());
                            qty = qty + actualQty;
                            itemsStockMap.put(modelItem.getItemid(), qty);
                        } else {
                            itemsStockMap.put(modelItem.getItemid(), actualQty);
                        }
                    }
                }
            }
        }
        // Each total is compared with the stock entry whose _id equals the item id. For example, X
        // = 10 against stock "8" fails. Ids that are not found in stockItemsList are not compared,
        // so if stockItemsList is empty every total passes.
        Set<Map.Entry<String, Integer>> entrySet = itemsStockMap.entrySet();
        for (Map.Entry<String, Integer> itemsMap : entrySet) {
            String key = itemsMap.getKey();
            int value1 = itemsMap.getValue();
            for (int i = 0; i < stockItemsList.size(); i++) {
                if (stockItemsList.get(i).get_id().equals(key)) {
                    int stockValue = Integer.parseInt(stockItemsList.get(i).getQuantity());
                    if (value1 > stockValue) {
                        value = false;
                        // The break leaves only the inner loop. The outer loop goes on, but value
                        // stays false.
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns true at the first entry whose quantity is above zero. An empty list, or one where
     * every quantity is 0, returns false. For example, a bundle with 0 and an item with 2 passes.
     */
    private boolean checkQunatityValidation() {
        boolean value = false;
        for (int j = 0; j < selTotalOrderItemsList.size(); j++) {
            OrderItemCustomModel customModel = selTotalOrderItemsList.get(j);
            if (customModel.getBundleID().isEmpty()) {
                int isEntered = Integer.parseInt(customModel.getItems().get(0).getQuantity());
                if (isEntered > 0) {
                    value = true;
                    break;
                }
            } else {
                int isEntered = Integer.parseInt(customModel.getQuantity());
                if (isEntered > 0) {
                    value = true;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Lets the user choose between the bundle picker and the stock item picker.
     */
    private void openOptionsPopup() {
        if (getActivity() != null) {
            optionsDialog = new EnqSortOptionsDialog(getActivity(), optionsList, "orderItemsType", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String type = (String) tag;
                        Bundle bundle = new Bundle();
                        ArrayList<OrderItemCustomModel> bundleList = new ArrayList<>();
                        ArrayList<OrderItemCustomModel> stockSelList = new ArrayList<>();
                        // Splits the current selection by bundle id, so each picker receives only
                        // its own kind of entry under "selList", with isFrom set to 1.
                        for (int i = 0; i < selTotalOrderItemsList.size(); i++) {
                            if (selTotalOrderItemsList.get(i).getBundleID().isEmpty()) {
                                stockSelList.add(selTotalOrderItemsList.get(i));
                            } else {
                                bundleList.add(selTotalOrderItemsList.get(i));
                            }
                        }
                        // Any tag other than the two labels does nothing.
                        if (type.equals("Bundles")) {
                            bundle.putParcelableArrayList("selList", bundleList);
                            bundle.putInt("isFrom", 1);
                            BundlesSummaryFrag bundlesFrag = new BundlesSummaryFrag();
                            bundlesFrag.setArguments(bundle);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).replaceFragment(bundlesFrag);
                            }
                        } else if (type.equals("Stock Items")) {
                            bundle.putParcelableArrayList("selList", stockSelList);
                            bundle.putInt("isFrom", 1);
                            StockItemsFragment itemsFragment = new StockItemsFragment();
                            itemsFragment.setArguments(bundle);
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).replaceFragment(itemsFragment);
                            }
                        }
                    }
                }
            });
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    optionsDialog.show();
                    // The title is set after show is called.
                    optionsDialog.setTitle("Select from");
                }
            }
        }
    }

    private void initView(View view) {
        btnChildSelect = view.findViewById(R.id.btn_sel_child);
        btnItemsSelect = view.findViewById(R.id.btn_sel_items);
        selChildrenView = view.findViewById(R.id.sel_childs_view);
        selItemsView = view.findViewById(R.id.orders_view);
        btnSave = view.findViewById(R.id.save_btn);
        txNoChildren = view.findViewById(R.id.no_child_text);
        txNoItem = view.findViewById(R.id.no_item_text);

        // The adapters are given the field lists themselves. The lists are only changed in place,
        // through clear, addAll and remove, and the adapters are notified afterwards.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), selChildsList);


        selItemsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        selItemsView.setLayoutManager(linearLayoutManager);
        addOrderDtAdapter = new AddOrderDtAdapter(getActivity(), selTotalOrderItemsList,1, new AddOrderDtAdapter.OnOrderDeleteClickListener() {
            @Override
            public void onDeleted(OrderItemCustomModel customModel) {
                selTotalOrderItemsList.remove(customModel);
                setItemsData();
            }

            @Override
            public void onEdited() {
            }
        });
        selItemsView.setAdapter(addOrderDtAdapter);

    }

    /**
     * Replaces stdMap with the given mappings and flattens them into selChildsList, skipping any
     * child whose id MainActivity.contains3 reports as already present. For example, {A:[c1,c2],
     * B:[c2]} leaves stdMap unchanged and gives selChildsList [c1,c2]. While the fragment is
     * detached, only the first child is added, because later children need the activity for the
     * duplicate check.
     */
    public void setDataChiled2(HashMap<String, ArrayList<SummaryChiledModel>> mainMap) {
        selChildsList.clear();
        stdMap.clear();
        // putAll copies the mappings, but each child list is the same object held by the caller's
        // map.
        stdMap.putAll(mainMap);
        Set<Map.Entry<String, ArrayList<SummaryChiledModel>>> entrySet = stdMap.entrySet();
        for (Map.Entry<String, ArrayList<SummaryChiledModel>> entry : entrySet) {
            ArrayList<SummaryChiledModel> stdList = entry.getValue();
            for (int i = 0; i < stdList.size(); i++) {
                if (selChildsList.isEmpty()) {
                    selChildsList.add(stdList.get(i));
                } else {
                    if (getActivity() != null) {
                        if (!((MainActivity) getActivity()).contains3(selChildsList, stdList.get(i).getId())) {
                            selChildsList.add(stdList.get(i));
                        }
                    }
                }
            }
        }
        setChildData();
    }


    /**
     * Shows children in a 4-column grid, sorted in place by first name with case ignored, or shows
     * the no-children text when the list is empty.
     */
    private void setChildData() {
        if (selChildsList.size() > 0) {
            txNoChildren.setVisibility(View.GONE);
            selChildrenView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            selChildrenView.setLayoutManager(gridLayoutManager);
            selChildrenView.setAdapter(programChiledAdapter);
            selChildrenView.addItemDecoration(new GridItemDecoration1(getActivity()));

            Collections.sort(selChildsList, (o1, o2) -> o1.getFirstname().compareToIgnoreCase(o2.getFirstname()));


            programChiledAdapter.notifyDataSetChanged();
            programChiledAdapter.setData(selChildsList);
        } else {
            selChildrenView.setVisibility(View.GONE);
            txNoChildren.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Replaces every bundle entry with the given list and keeps the lone items. For example, [item
     * A, bundle B1] plus [B2] gives [item A, B2]. Removal runs over a copy, so the list being
     * changed is not the one being walked.
     */
    public void setSelectedBundles(ArrayList<OrderItemCustomModel> tempItemsLIst) {
        ArrayList<OrderItemCustomModel> resetList = new ArrayList<>();
        resetList.addAll(selTotalOrderItemsList);
        for (int i = 0; i < resetList.size(); i++) {
            if (!resetList.get(i).getBundleID().isEmpty()) {
                selTotalOrderItemsList.remove(resetList.get(i));
            }
        }

        selTotalOrderItemsList.addAll(tempItemsLIst);
        setItemsData();

    }

    /**
     * Mirror of setSelectedBundles: replaces every lone stock item with the given list and keeps
     * the bundles.
     */
    public void setSelectedItems(ArrayList<OrderItemCustomModel> tempItemsLIst) {
        ArrayList<OrderItemCustomModel> resetList = new ArrayList<>();
        resetList.addAll(selTotalOrderItemsList);
        for (int i = 0; i < resetList.size(); i++) {
            if (resetList.get(i).getBundleID().isEmpty()) {
                selTotalOrderItemsList.remove(resetList.get(i));
            }
        }
        selTotalOrderItemsList.addAll(tempItemsLIst);
        setItemsData();
    }

    private void setItemsData() {
        // The null check covers calls made before initView has created the adapter.
        if (addOrderDtAdapter != null) {
            addOrderDtAdapter.notifyDataSetChanged();
        }
        if (selTotalOrderItemsList.size() > 0) {
            selItemsView.setVisibility(View.VISIBLE);
            txNoItem.setVisibility(View.GONE);
        } else {
            selItemsView.setVisibility(View.GONE);
            txNoItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the school's inventory with a token-authorized GET. The reply is handled under the
     * request type "getStockItems". The progress dialog is shown only when a request is actually
     * sent.
     */
    private void callGetStockItemsApi() {
        AppController.getInstance().trackEvent("Get Inventory Stock Items ");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(IssueToParentsFragment.this);
            mVolleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/AllItems/" + currentSchool.getSchoolid(), null, "getStockItems", userdata.getToken());
        } else ((MainActivity) getActivity()).showSnack();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Each branch matches the request type string given to tokenBase.
        if (requestType.equals("getStockItems")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                // getBoolean throws JSONException if "status" is missing. The exception is caught
                // and printed, and stockItemsList is left as it was.
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type stockType = new TypeToken<ArrayList<StockItemsModel>>() {
                    }.getType();
                    // The list is cleared before addAll, so a refetch replaces the inventory
                    // instead of appending to it.
                    stockItemsList.clear();
                    stockItemsList.addAll(gson.fromJson(details.toString(), stockType));
                    if (stockItemsList.size() > 1) {
                        Collections.sort(stockItemsList, new CustomComparator());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("IssueParents")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    // On success the server message is toasted and this fragment is popped through
                    // safelyPopUpTransact.
                    String str = jsonObject.getString("message");
                    if (str != null)
                        AppController.getInstance().setToast(str);
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact(null);
                    }

                } else {
                    MyProgressDialog.dismiss();
                    if (jsonObject.has("message")) {
                        String str = jsonObject.getString("message");
                        if (str != null)
                            AppController.getInstance().setToast(str);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // A NetworkError shows the snackbar. A ServerError has its response body parsed for a
        // message. Any other error only dismisses the progress dialog, which the last line does
        // for every error type.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The raw response body is decoded as UTF-8 before it is parsed as JSON.
                String res = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(res);
                String msg = jsonObject.getString("message");
                // Status 498 calls calAPILogout with this fragment instead of showing the message.
                // Any other status toasts the message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(IssueToParentsFragment.this);
                    }
                } else {
                    if (msg != null)
                        AppController.getInstance().setToast(msg);
                }
            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Orders inventory by item name with case ignored, which is the order the stock popup lists it
     * in.
     */
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }
}
