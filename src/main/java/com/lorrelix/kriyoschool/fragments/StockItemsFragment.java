/*
 * Shows a school's or franchise's stock items in a list and lets the user add, edit or delete
 * them, or, in selection mode, pick items and hand them back to the host activity. onCreate reads
 * the stored school and user data and the fragment arguments. onViewCreated wires the views and
 * starts two loads, categories and stock items. Every server reply comes back through
 * notifySuccess or notifyError, matched by the request-type string given to VolleyService. Add,
 * edit and delete each post to the server and, when the reply's status is true, reload the whole
 * item list instead of changing stockItemsList locally. The host must be a MainActivity that
 * implements OnItemsSelListener.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.StockItemsAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.InventoryCategoryModel;
import com.lorrelix.kriyoschool.models.OrderItemCustomModel;
import com.lorrelix.kriyoschool.models.StockItemsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.models.ViewOrderModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that every VolleyService request started here reports back to
 * notifySuccess or notifyError with the tag it was given.
 */
public class StockItemsFragment extends Fragment implements IResult {
    private FloatingActionButton addFab;
    private Button btnDone;
    private LinearLayout addStockItemLay;
    private TextInputEditText etAddItem, etAddCategory, etCost, etPrice;
    private MaterialButton btnAddStockItem;
    private LinearLayout emptyContentLay;
    private TextView txEmpty1, txEmpty2;
    private RecyclerView stockItemsView;
    private StockItemsAdapter stockItemsAdapter;
    private Shared sp = new Shared();
    private Userdata userdata;
    private Userdata.Details currentSchool;
    /**
     * Shared with the adapter as the same object, so it is only cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<StockItemsModel> stockItemsList = new ArrayList<>();
    private ArrayList<InventoryCategoryModel> categoriesList = new ArrayList<>();
    private EnqSortOptionsDialog categorySelectDialog;
    private Dialog dialog, deleteDialog;
    /**
     * selectedCategoryModel belongs to the inline add form and editSelCAtegoryModdel to the edit
     * dialog, so the two flows do not overwrite each other's choice.
     */
    private InventoryCategoryModel selectedCategoryModel, editSelCAtegoryModdel;
    /**
     * A value of -1 means plain management mode, where a tap opens the editor. Any other value
     * switches to selection mode, with the Done button shown and taps toggling selection.
     */
    private int isFrom = -1;
    /**
     * Chosen items for the Done callback. Each entry added by this fragment wraps exactly one
     * order item whose itemid is the stock item's id.
     */
    private ArrayList<OrderItemCustomModel> selItemsList = new ArrayList<>();
    /**
     * When set, items are loaded from the franchise endpoint with this id instead of the school
     * endpoint.
     */
    private String stFranchiseID;
    /**
     * Time in milliseconds of the last add tap that was accepted. It starts at 0, so the first tap
     * always passes the 10-second gate.
     */
    private long buttonClickedTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These stored values supply the school id, staff name, staff id and token used by every
        // request below.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        if (getArguments() != null) {
            selItemsList.clear();
            // Once any arguments exist, isFrom takes the "isFrom" value, or 0 if that key is
            // missing because Bundle.getInt defaults to 0. So passing any arguments turns
            // selection mode on.
            isFrom = getArguments().getInt("isFrom");
            // This replaces the list object, which happens before initView hands selItemsList to
            // the adapter.
            selItemsList = getArguments().getParcelableArrayList("selList");
            if (getArguments().containsKey("franchiseID")) {
                stFranchiseID = getArguments().getString("franchiseID");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_stock_items_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the host MainActivity's shared chrome for this screen: portrait only, drawer
        // locked, profile picture and icon row hidden, and the title set.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Stock Items");
        }

        initView(view);

        // Selection mode offers Done instead of the add button, so new items cannot be created
        // while picking.
        if (isFrom != -1) {
            btnDone.setVisibility(View.VISIBLE);
            addFab.setVisibility(View.GONE);
        } else {
            btnDone.setVisibility(View.GONE);
            addFab.setVisibility(View.VISIBLE);
        }

        // Both loads start together and each shows the progress dialog. Only the items reply
        // refreshes the screen; the categories reply just fills categoriesList for the picker.
        callCategoriesApi();
        callGetStockItemsApi();

        // Returning false lets the EditText still handle the touch normally. On finger-up it
        // restores the cursor and focus that the Done handler hid.
        etAddItem.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Make the EditText focusable and in touch mode
                    etAddItem.setCursorVisible(true);
                    etAddItem.setFocusable(true);
                    etAddItem.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etAddItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits, so extra IME flags do
                // not stop the Done match.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etAddItem.setCursorVisible(false);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }

                    // After the name is entered, this jumps straight to the category picker, but
                    // only once categories have loaded.
                    if (categoriesList.size() > 0) {
                        openCategorySelectionPopup(etAddCategory, null);
                    }
                }
                return false;
            }
        });

        // The category field works as a button that opens the picker. With no categories loaded, a
        // toast is shown instead.
        etAddCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoriesList.size() > 0) {
                    openCategorySelectionPopup(etAddCategory, null);
                } else
                    AppController.getInstance().setToast("Categories are not added yet!");
            }
        });

        etCost.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Make the EditText focusable and in touch mode
                    etCost.setCursorVisible(true);
                    etCost.setFocusable(true);
                    etCost.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etCost.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on cost only moves the visible cursor to the price field. Returning false
                // leaves the editor's default handling in place.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etCost.setCursorVisible(false);
                    etPrice.setCursorVisible(true);
                }
                return false;
            }
        });

        etPrice.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Make the EditText focusable and in touch mode
                    etPrice.setCursorVisible(true);
                    etPrice.setFocusable(true);
                    etPrice.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    etPrice.setCursorVisible(false);

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideKeyboard(getActivity());
                    }
                }
                return false;
            }
        });

        // If a category is already chosen, its name is shown in the field.
        if (selectedCategoryModel != null)
            etAddCategory.setText(selectedCategoryModel.getName());

        btnAddStockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null)
                    addStockItem();
            }
        });

        // Resets the add form. Clearing selectedCategoryModel forces a new category pick before
        // validation passes, and cost and price start at "0".
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStockItemLay.setVisibility(View.VISIBLE);
                etAddItem.setText("");
                etAddCategory.setText("");
                selectedCategoryModel = null;
                etCost.setText("0");
                etPrice.setText("0");

                // Scrolls only when the list is non-empty, because there is no position 0 to
                // scroll to otherwise.
                if(stockItemsList.size() > 0)
                    stockItemsView.smoothScrollToPosition(0);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current selection list object to the host through the listener set in
                // onAttach.
                mListener.onItemsSelected(selItemsList);
            }
        });
    }

    /**
     * Loads the school's inventory categories; the reply arrives in notifySuccess as
     * "getCategories". Without a network connection it shows the activity's snackbar instead.
     */
    private void callCategoriesApi() {
        AppController.getInstance().trackEvent("Get Inventory Categories ");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            new VolleyService(StockItemsFragment.this).tokenBase(0,
                    "https://inventory-api.example/Prod/api/AllCategories/" + currentSchool.getSchoolid(), null,
                    "getCategories", userdata.getToken());
        } else if (getActivity() != null)
            ((MainActivity) getActivity()).showSnack();
    }

    /**
     * A null itemModel means the call comes from the inline add form and the pick goes into
     * selectedCategoryModel. A non-null itemModel means the edit dialog, and the pick goes into
     * editSelCAtegoryModdel. In both cases the chosen name is written into the given field.
     */
    private void openCategorySelectionPopup(TextInputEditText editText, StockItemsModel itemModel) {
        if (getActivity() != null) {
            categorySelectDialog = new EnqSortOptionsDialog(getActivity(), categoriesList, "stockCategorySelect",
                    new SelectItemsDialog.SelectTag() {
                        @Override
                        public void setTag(Object itemTag) {
                            if (getActivity() != null) {
                                if (itemModel == null) {
                                    // The dialog hands back its tag as a plain Object; it is cast
                                    // back to InventoryCategoryModel, the element type of
                                    // categoriesList.
                                    selectedCategoryModel = (InventoryCategoryModel) itemTag;
                                    editText.setText(selectedCategoryModel.getName());
                                } else {
                                    editSelCAtegoryModdel = (InventoryCategoryModel) itemTag;
                                    editText.setText(editSelCAtegoryModdel.getName());
                                }
                            }
                        }
                    });

            // The dialog is shown only while the activity is still alive. The title is set after
            // show().
            if (getActivity() != null && !getActivity().isFinishing()) {
                categorySelectDialog.show();
                categorySelectDialog.setTitle("Select");
            }
        }
    }

    /**
     * Accepts a tap only if more than 10000 ms have passed since the last accepted one. For
     * example, taps at t, t+4 s and t+11 s give: accepted, ignored, accepted. The time is recorded
     * before validation, so a tap that fails validation still starts the 10-second window.
     */
    private void addStockItem() {
        if (new Date().getTime() - buttonClickedTime > 10000) {
            buttonClickedTime = new Date().getTime();
            AppController.getInstance().trackEvent("Post new Stock Item");

            checkValidations();
        }
    }

    /**
     * Checks in this order: non-blank name, then a chosen category, then no other item with the
     * same name (containsItem with no model to exclude). Each failure shows its own toast and
     * sends nothing.
     */
    private void checkValidations() {
        if (etAddItem.getText().toString().trim().length() > 0) {
            if (selectedCategoryModel != null) {
                if (!containsItem(etAddItem.getText().toString(), null))
                    addNewStockItem();
                else
                    AppController.getInstance().setToast("There is one stock item already with this name");
            } else
                AppController.getInstance().setToast("Select Category");
        } else
            AppController.getInstance().setToast("Add Item");
    }

    /**
     * Builds the add request body: the trimmed name, the category name and id, Type "School", cost
     * and price as strings, the school id, and an "updated" array holding one entry with the
     * editor's name, id and time in milliseconds.
     */
    private void addNewStockItem() {
        JSONObject json = new JSONObject();

        try {
            json.put("item", etAddItem.getText().toString().trim());
            json.put("category", selectedCategoryModel.getName());
            json.put("categoryID", selectedCategoryModel.get_id());
            json.put("Type", "School");

            // A blank cost or price is sent as "0" so the server always receives both fields.
            if (etCost.getText().toString().trim().length() > 0)
                json.put("cost", etCost.getText().toString().trim());
            else
                json.put("cost", "0");

            if (etPrice.getText().toString().trim().length() > 0)
                json.put("price", etPrice.getText().toString().trim());
            else
                json.put("price", "0");

            json.put("schoolid", currentSchool.getSchoolid());
            JSONArray jsonArray = new JSONArray();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("updatedByName", currentSchool.getFirstname());
            jsonObject.put("updatedByid", currentSchool.get_id());
            jsonObject.put("updatedTime", new Date().getTime());
            jsonArray.put(jsonObject);

            json.put("updated", jsonArray);

            if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The reply is matched as "addStockItem". On success, notifySuccess hides the form
                // and reloads the list.
                new VolleyService(StockItemsFragment.this).tokenBase(1,
                        "https://inventory-api.example/Prod/api/AddItem", json,
                        "addStockItem", userdata.getToken());
            } else if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } catch (JSONException e) {
            // A JSON build failure is only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Reloads every item, not just changed ones. This is the refresh step after each add, edit or
     * delete. The franchise id takes priority over the school id when it is set.
     */
    private void callGetStockItemsApi() {
        AppController.getInstance().trackEvent("Get Inventory Stock Items ");
        if (getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);

            if (stFranchiseID != null) //Hitting Franchises Api
                new VolleyService(StockItemsFragment.this).tokenBase(0,
                        "https://inventory-api.example/Prod/api/Franchise_AllItems/" + stFranchiseID, null,
                        "getStockItems", userdata.getToken());
            else //Hitting Schools Api
                new VolleyService(StockItemsFragment.this).tokenBase(0,
                        "https://inventory-api.example/Prod/api/AllItems/" + currentSchool.getSchoolid(), null,
                        "getStockItems", userdata.getToken());
        } else if (getActivity() != null)
            ((MainActivity) getActivity()).showSnack();
    }

    /**
     * Binds views and builds the adapter around the same stockItemsList and selItemsList objects.
     * Later in-place changes therefore reach the adapter after notifyDataSetChanged or
     * setSelectedList.
     */
    private void initView(View v) {
        addFab = v.findViewById(R.id.add_fab);
        btnDone = v.findViewById(R.id.done_btn);
        addStockItemLay = v.findViewById(R.id.add_stock_item_lay);
        etAddItem = v.findViewById(R.id.et_item_val);
        etAddCategory = v.findViewById(R.id.et_category_val);
        etCost = v.findViewById(R.id.et_cost_val);
        etPrice = v.findViewById(R.id.et_price_val);
        btnAddStockItem = v.findViewById(R.id.btn_add);
        emptyContentLay = v.findViewById(R.id.empty_content_lay);
        txEmpty1 = v.findViewById(R.id.text_1);
        txEmpty2 = v.findViewById(R.id.text_2);

        txEmpty1.setText("No items added yet!");
        // Html.fromHtml is used so the plus sign in the hint can be shown in its own color.
        txEmpty2.setText(Html.fromHtml("Click on" + "<font color=\"#ff4181\"> + </font>" + "to add a new item."));

        stockItemsView = v.findViewById(R.id.display_tags_view);
        txEmpty2.setText(Html.fromHtml("Click on" + "<font color=\"#ff4181\"> + </font>" + "to add a new item."));
        // The RecyclerView gets a vertical LinearLayoutManager and a divider between rows.
        stockItemsView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        stockItemsView.setLayoutManager(llm);
        stockItemsView.addItemDecoration(new DividerDecorator(getActivity()));

        stockItemsAdapter = new StockItemsAdapter(getActivity(), stockItemsList, selItemsList, isFrom,
                new StockItemsAdapter.OnStockItemClickListener() {
                    @Override
                    public void onStockItemClicked(StockItemsModel itemModel) {
                        // In selection mode a tap toggles: containsItemID removes an item that is
                        // already selected, and otherwise a new one-item entry is added.
                        if (isFrom != -1) {
                            if (!containsItemID(itemModel.get_id())) {
                                // The new entry carries a single order item with quantity "1",
                                // empty bundle, order-quantity and added fields, and the stock
                                // item's id, name, cost and price.
                                OrderItemCustomModel itemCustomModel = new OrderItemCustomModel();
                                itemCustomModel.setBundleID("");
                                itemCustomModel.setQuantity("");

                                ViewOrderModel.Items order = new ViewOrderModel.Items();
                                order.setBundleID("");
                                order.setBundleName("");
                                order.setOrderQuantity("");
                                order.setItemid(itemModel.get_id());
                                order.setItemName(itemModel.getItem());
                                order.setQuantity("1");
                                order.setCost(itemModel.getCost());
                                order.setAddedBy("");
                                order.setAddedTime("");
                                order.setPrice(itemModel.getPrice());

                                ArrayList<ViewOrderModel.Items> orderList = new ArrayList<>();
                                orderList.add(order);

                                itemCustomModel.setItems(orderList);

                                selItemsList.add(itemCustomModel);
                            }

                            // The adapter is given the updated list so it can redraw which rows
                            // are selected.
                            stockItemsAdapter.setSelectedList(selItemsList);
                        } else
                            goToEdit(itemModel);
                    }

                    @Override
                    public void onDeleted(String itemID) {
                        // Deleting goes through a confirmation dialog first; the adapter only
                        // supplies the item id.
                        goToDelete(itemID);
                    }
                });
        stockItemsView.setAdapter(stockItemsAdapter);
    }

    /**
     * Returns true if the id was selected and, as a side effect, removes that entry, which is how
     * deselection happens. Only the first order item of each entry is compared, which matches
     * entries built by this fragment. Example: with A and B selected, tapping B removes B and
     * returns true.
     */
    private boolean containsItemID(String itemID) {
        boolean result = false;

        for (int i = 0; i < selItemsList.size(); i++) {
            if (selItemsList.get(i).getItems().get(0).getItemid().equals(itemID)) {
                result = true;
                selItemsList.remove(i);
                break;
            }
        }

        return result;
    }

    /**
     * Opens a dialog pre-filled with the item's name, category, cost and price. Saving goes
     * through the same duplicate-name check, with this item excluded, before callEditApi.
     */
    private void goToEdit(StockItemsModel stockItemModel) {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.edit_stock_item_dialog_lay);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextInputEditText etItemName = dialog.findViewById(R.id.et_item_name_val);
            TextInputEditText etCategoryName = dialog.findViewById(R.id.et_category_val);
            TextInputEditText etCost = dialog.findViewById(R.id.et_cost_val);
            TextInputEditText etPrice = dialog.findViewById(R.id.et_price_val);
            etItemName.setText(stockItemModel.getItem());
            etCategoryName.setText(stockItemModel.getCategory());
            etCost.setText(stockItemModel.getCost());
            etPrice.setText(stockItemModel.getPrice());

            Button btnAdd = dialog.findViewById(R.id.add);
            Button btnCancel = dialog.findViewById(R.id.cancel);

            // Seeded from the item's current category name and id, so saving without opening the
            // picker keeps the existing category.
            editSelCAtegoryModdel = new InventoryCategoryModel();
            editSelCAtegoryModdel.setName(stockItemModel.getCategory());
            editSelCAtegoryModdel.set_id(stockItemModel.getCategoryID());

            etItemName.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Make the EditText focusable and in touch mode
                        etAddItem.setCursorVisible(true);
                        etAddItem.setFocusable(true);
                        etAddItem.setFocusableInTouchMode(true);
                    }
                    return false;
                }
            });

            etItemName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                        etAddItem.setCursorVisible(false);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        }

                        if (categoriesList.size() > 0) {
                            openCategorySelectionPopup(etCategoryName, stockItemModel);
                        }
                    }
                    return false;
                }
            });

            etCategoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (categoriesList.size() > 0) {
                        openCategorySelectionPopup(etCategoryName, stockItemModel);
                    } else
                        AppController.getInstance().setToast("Categories are not added yet!");
                }
            });

            // The local etCost and etPrice hide the fields of the same names, so these listeners
            // act on the dialog's fields, not on the inline add form.
            etCost.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Make the EditText focusable and in touch mode
                        etCost.setCursorVisible(true);
                        etCost.setFocusable(true);
                        etCost.setFocusableInTouchMode(true);
                    }
                    return false;
                }
            });

            etCost.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // In this dialog the cost field reacts to the Next action rather than Done
                    // before moving the cursor to price.
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                        etCost.setCursorVisible(false);
                        etPrice.setCursorVisible(true);
                    }
                    return false;
                }
            });

            etPrice.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Make the EditText focusable and in touch mode
                        etPrice.setCursorVisible(true);
                        etPrice.setFocusable(true);
                        etPrice.setFocusableInTouchMode(true);
                    }
                    return false;
                }
            });

            etPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                        etPrice.setCursorVisible(false);

                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        }
                    }
                    return false;
                }
            });

            // The dialog is dismissed before validation, so a failed check shows only a toast. The
            // name is passed untrimmed, while cost and price are trimmed.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();

                    if (etItemName.getText().toString().trim().length() > 0) {
                        if (editSelCAtegoryModdel != null) {
                            // Passing stockItemModel excludes the item being edited from the
                            // duplicate check, so keeping its own name is allowed.
                            if (!containsItem(etItemName.getText().toString(), stockItemModel)) {
                                callEditApi(etItemName.getText().toString(),
                                        etCost.getText().toString().trim(), etPrice.getText().toString().trim(),
                                        stockItemModel, editSelCAtegoryModdel);
                            } else
                                AppController.getInstance().setToast("There is one stock item already with this name");
                        } else
                            AppController.getInstance().setToast("Select Category");
                    } else
                        AppController.getInstance().setToast("Add Item");
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            // The dialog is shown only while the activity is still alive.
            if (getActivity() != null && !getActivity().isFinishing())
                dialog.show();
        }
    }

    /**
     * Sends the edited fields plus the acting staff's name and id. The item id is appended to the
     * endpoint path. Blank or null cost and price become "0", and the reply is matched as
     * "EditStockItem".
     */
    private void callEditApi(String itemName, String stCost, String stPrice, StockItemsModel itemModel,
                             InventoryCategoryModel catModel) {
        if (getActivity() != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("item", itemName);
                json.put("category", catModel.getName());
                json.put("categoryID", catModel.get_id());
                json.put("schoolid", currentSchool.getSchoolid());
                json.put("staffName", currentSchool.getFirstname());
                json.put("staffID", currentSchool.get_id());

                if (stCost != null && stCost.length() > 0)
                    json.put("cost", stCost);
                else
                    json.put("cost", "0");

                if (stPrice != null && stPrice.length() > 0)
                    json.put("price", stPrice);
                else
                    json.put("price", "0");

                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(StockItemsFragment.this).tokenBase(2,
                            "https://inventory-api.example/Prod/api/EditItem/" + itemModel.get_id(), json,
                            "EditStockItem", userdata.getToken());
                } else
                    ((MainActivity) getActivity()).showSnack();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks whether another stock item already uses this name, ignoring case and surrounding
     * spaces. When itemModel is given (the edit path), that model is first taken out of
     * stockItemsList so the item being renamed does not match itself, and put back at the same
     * position before returning. For example, with items "Chalk" and "Duster",
     * editing "Chalk" to " chalk " finds no clash, but editing it to "duster" does.
     */
    private boolean containsItem(String itemName, StockItemsModel itemModel) {
        boolean result = false;
        int editIndex = -1;

        if (itemModel != null) { //Edit Item
            // The index is taken before removal so the model can be put back at the same position,
            // keeping stockItemsList in its sorted order.
            editIndex = stockItemsList.indexOf(itemModel);
            stockItemsList.remove(itemModel);
        }

        for (int i = 0; i < stockItemsList.size(); i++) {
            if (stockItemsList.get(i).getItem().toLowerCase().trim().equals(itemName.toLowerCase().trim())) {
                result = true;
                break;
            }
        }

        // If the model was not in the list, editIndex stays -1 and nothing is re-added.
        if (editIndex >= 0)
            stockItemsList.add(editIndex, itemModel);

        return result;
    }

    /**
     * Asks for confirmation. Yes dismisses the dialog and then calls the delete API; No only
     * dismisses. The show() guard stops the same dialog from being shown twice.
     */
    private void goToDelete(String itemID) {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            if (deleteDialog.getWindow() != null) {
                deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                deleteDialog.getWindow().setGravity(Gravity.CENTER);
                deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            TextView addMoreTV = deleteDialog.findViewById(R.id.txview);
            addMoreTV.setText("Stock Item would be deleted permanently");

            Button btnYes = deleteDialog.findViewById(R.id.buttonok);
            Button btnNo = deleteDialog.findViewById(R.id.buttonexit);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null)
                        deleteDialog.dismiss();

                    callDeleteApi(itemID);
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null)
                        deleteDialog.dismiss();
                }
            });

            if (getActivity() != null && !getActivity().isFinishing())
                if (deleteDialog != null && !deleteDialog.isShowing())
                    deleteDialog.show();
        }
    }

    /**
     * The body carries only the acting staff's id and name; the item id goes in the endpoint path.
     * The reply is matched as "DeleteItem".
     */
    private void callDeleteApi(String itemID) {
        if (getActivity() != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("staffID", currentSchool.get_id());
                json.put("staffName", currentSchool.getFirstname());

                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(StockItemsFragment.this).tokenBase(2,
                            "https://inventory-api.example/Prod/api/deleteItem/" + itemID, json,
                            "DeleteItem", userdata.getToken());
                } else
                    ((MainActivity) getActivity()).showSnack();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the tag string passed to tokenBase, so every tag used above must match one of
     * these branches exactly.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("getStockItems")) {
            MyProgressDialog.dismiss();

            try {
                JSONObject object = new JSONObject(response.toString());
                // A false status leaves the existing list untouched and skips setView. The
                // progress dialog is still dismissed above.
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<StockItemsModel>>() {
                    }.getType();

                    stockItemsList.clear();
                    // Gson turns the "details" array into StockItemsModel objects. The list is
                    // refilled in place so the adapter keeps its reference.
                    stockItemsList.addAll(gson.fromJson(jsonArray.toString(), type));

                    // Sorting by name without regard to case keeps the order that containsItem's
                    // reinsertion relies on.
                    if (stockItemsList.size() > 1)
                        Collections.sort(stockItemsList, new CustomComparator());

                    setView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("getCategories")) {
            MyProgressDialog.dismiss();

            try {
                JSONObject object = new JSONObject(response.toString());
                if (object.getBoolean("status")) {
                    JSONArray jsonArray = object.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<InventoryCategoryModel>>() {
                    }.getType();

                    categoriesList.clear();
                    // Categories only feed the picker dialog, so no view refresh is needed after
                    // loading them.
                    categoriesList.addAll(gson.fromJson(jsonArray.toString(), type));

                    if (categoriesList.size() > 1)
                        Collections.sort(categoriesList, new CustomComparator2());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("addStockItem") || requestType.equals("DeleteItem") || requestType.equals("EditStockItem")) {
            try {
                JSONObject object = new JSONObject(response.toString());
                if (object.getBoolean("status")) {
                    String message = object.getString("message");
                    if (message != null)
                        AppController.getInstance().setToast(message);

                    // Only an add hides the inline form; edit and delete never showed it.
                    if (requestType.equals("addStockItem"))
                        addStockItemLay.setVisibility(View.GONE);

                    callGetStockItemsApi();
                } else {
                    // A false status ends the flow here, so the dialog is dismissed and any server
                    // message is shown.
                    MyProgressDialog.dismiss();
                    if (object.has("message")) {
                        String message = object.getString("message");
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A NetworkError shows the activity's snackbar. A ServerError's body is read as UTF-8 JSON for
     * its "message". A 498 status calls the activity's logout, and any other status shows the
     * message as a toast. Body parse failures are ignored.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();

        String json = null;

        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                json = new String(error.networkResponse.data, "utf-8");

                int errorCode = error.networkResponse.statusCode;
                String msg = null;

                JSONObject jsonObject = new JSONObject(json);
                msg = jsonObject.getString("message");

                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (msg != null)
                    AppController.getInstance().setToast(msg);
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }

        // A failed item load still runs setView, so the screen shows the empty state or the
        // earlier list instead of staying on the loading view.
        if (requestType.equals("getStockItems"))
            setView();

        MyProgressDialog.dismiss();
    }

    /**
     * Refreshes the adapter, hides the add form and switches between the list and the empty-state
     * panel. Zero items shows the panel.
     */
    private void setView() {
        if (stockItemsAdapter != null)
            stockItemsAdapter.notifyDataSetChanged();

        addStockItemLay.setVisibility(View.GONE);

        if (stockItemsList.size() > 0) {
            emptyContentLay.setVisibility(View.GONE);
            stockItemsView.setVisibility(View.VISIBLE);
        } else {
            stockItemsView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Orders items by name without regard to case, so "apple" sorts before "Banana".
     */
    private class CustomComparator implements Comparator<StockItemsModel> {
        @Override
        public int compare(StockItemsModel o1, StockItemsModel o2) {
            return o1.getItem().compareToIgnoreCase(o2.getItem());
        }
    }

    /**
     * Orders categories by name without regard to case, the same way as items.
     */
    private class CustomComparator2 implements Comparator<InventoryCategoryModel> {
        @Override
        public int compare(InventoryCategoryModel o1, InventoryCategoryModel o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    private OnItemsSelListener mListener;

    /**
     * The host activity must implement OnItemsSelListener. Otherwise attaching fails at once with
     * a RuntimeException, before any view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnItemsSelListener) {
            mListener = (OnItemsSelListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The listener is cleared on detach so the fragment does not keep a reference to the old
        // activity.
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the selected entries when Done is tapped in selection mode.
     */
    public interface OnItemsSelListener {
        void onItemsSelected(ArrayList<OrderItemCustomModel> selItemsList);
    }
}
