/*
 * Lets the user create or edit an inventory bundle, made of a name and a list of stock items, and
 * save or delete it through the server. Non-null fragment arguments select edit mode everywhere:
 * onCreate reads the bundle from "selBundle" and copies its items, the title reads "Edit Bundle",
 * saving sends EditBundle, and the delete menu item is shown. With no arguments, saving sends
 * AddBundle instead. The shared bundleItemsList backs the adapter, goes to the picker fragment,
 * and is refilled by setSelectedStockItems. A save runs checkValidations, then checkItemsQuantity,
 * then postData, and VolleyService reports back through notifySuccess or notifyError, which both
 * close the progress dialog.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AddBundleItemsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so each VolleyService created here can call back notifySuccess or notifyError
 * with the tag string given to tokenBase.
 */
public class AddBundleFrag extends Fragment implements IResult {

    private Userdata userdata;
    private Userdata.Details currentUser;
    private TextInputEditText etBundleName;
    private RecyclerView bundleItemsView;
    private FloatingActionButton addItemsFab;
    /**
     * One list instance for the fragment's lifetime: it is cleared and refilled, never replaced,
     * because the adapter built in initView holds this same reference and only needs
     * notifyDataSetChanged.
     */
    private ArrayList<InventoryBundleModel.Items> bundleItemsList = new ArrayList<>();
    private AddBundleItemsAdapter addBundleItemsAdapter;
    private Button btnSave;
    private LinearLayout emptyContentLay;
    private TextView txEmpty1, txEmpty2;
    private Dialog dialog;
    /**
     * Starts at 0, so the first save tap always passes the 10 second gate in the save listener.
     */
    private long buttonClickedTime;
    /**
     * Set only when arguments exist; its id is appended to the edit and delete URLs, so those
     * paths run only in edit mode.
     */
    private InventoryBundleModel bundleModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Any non-null arguments are taken to carry a parcelable under "selBundle"; its items
            // seed the list before any view exists.
            bundleModel = bundle.getParcelable("selBundle");
            bundleItemsList.clear();
            bundleItemsList.addAll(bundleModel.getItems());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_add_bundle_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Forces portrait, hides the profile picture and icon row, and locks the drawer of the
        // hosting MainActivity while this screen is shown.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        }

        initView(view);

        // The same non-null-arguments test used in onCreate and postData picks the title and
        // whether the saved name is restored.
        if (getArguments() != null) {
            ((MainActivity) getActivity()).center_title1.setText("Edit Bundle");
            seOldData();
        } else {
            ((MainActivity) getActivity()).center_title1.setText("Add Bundle");
            setadapterData();
        }

        etBundleName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus and cursor are turned back on when the finger lifts; returning false keeps
                // the EditText's normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    etBundleName.setCursorVisible(true);
                    etBundleName.setFocusable(true);
                    etBundleName.setFocusableInTouchMode(true);
                }
                return false;
            }
        });

        etBundleName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION strips flag bits, so DONE is matched even when the
                // keyboard sets extra flags.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        etBundleName.setCursorVisible(false);
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).hideKeyboard(getActivity());
                        break;
                }
                return false;
            }
        });

        addItemsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Hands the current selection to the picker under "selItemsArray" and swaps it
                    // in through MainActivity.
                    SelectItemsForBundleFrag frag = new SelectItemsForBundleFrag();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selItemsArray", bundleItemsList);
                    frag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(frag);
                }

            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Debounce: with buttonClickedTime at 0 the first tap passes; a second tap
                    // 4000 ms later fails 4000 > 10000 and is ignored. The time is stored before
                    // validation, so a tap that fails validation also blocks retries for 10
                    // seconds.
                    if (((new Date().getTime() - buttonClickedTime) > 10 * 1000)) {
                        buttonClickedTime = new Date().getTime();
                        AppController.getInstance().trackEvent("Post New Bundle");
                        checkValidations();
                    }
                }

            }
        });


    }

    /**
     * Checks the name first (after trimming spaces), then that at least one item is present,
     * showing one toast per failure.
     */
    private void checkValidations() {
        if (etBundleName.getText().toString().trim().length() > 0) {
            if (bundleItemsList.size() > 0) {
                checkItemsQuantity();
            } else {
                AppController.getInstance().setToast("Select atleast one stock item");
            }
        } else {
            AppController.getInstance().setToast("Add a bundle name");
        }

    }

    /**
     * Posts as soon as any item has a quantity above zero and returns, so postData runs at most
     * once. For quantities "0", "3" the second item triggers it. Zero-quantity items are still
     * sent in the payload.
     */
    private void checkItemsQuantity() {
        for (int i = 0; i < bundleItemsList.size(); i++) {
            if (Integer.parseInt(bundleItemsList.get(i).getQuantity()) > 0) {
                postData();
                return;
            }
        }
        AppController.getInstance().setToast("Select atleast one stock item");
    }

    private void postData() {
        // The progress dialog opens before the body is built; notifySuccess, notifyError or the
        // offline branch close it.
        MyProgressDialog.show(getActivity(), R.string.wait_message);

        JSONObject jsonObject = new JSONObject();
        JSONObject itemobject = null;
        try {
            jsonObject.put("Name", etBundleName.getText().toString().trim());
            jsonObject.put("Type", "School");

            JSONArray itemsArray = new JSONArray();
            // Each selected item is copied field by field into the "items" array, in list order.
            for (int i = 0; i < bundleItemsList.size(); i++) {
                itemobject = new JSONObject();
                itemobject.put("itemName", bundleItemsList.get(i).getItemName());
                itemobject.put("itemid", bundleItemsList.get(i).getItemid());
                itemobject.put("category", bundleItemsList.get(i).getCategory());
                itemobject.put("categoryID", bundleItemsList.get(i).getCategoryID());
                itemobject.put("AddedBy", bundleItemsList.get(i).getAddedBy());
                itemobject.put("quantity", bundleItemsList.get(i).getQuantity());
                itemobject.put("cost", bundleItemsList.get(i).getCost());
                itemobject.put("price", bundleItemsList.get(i).getPrice());
                itemsArray.put(itemobject);
            }

            jsonObject.put("items", itemsArray);

            // Edit sends schoolid as a single value plus staff name and id. Add sends schoolid
            // wrapped in a one-element array and an "updated" array with one entry holding the
            // editor's name, id and the current epoch milliseconds.
            if (getArguments() != null) {
                jsonObject.put("schoolid", currentUser.getSchoolid());
                jsonObject.put("staffName", currentUser.getFirstname());
                jsonObject.put("staffID", currentUser.get_id());
            } else {
                JSONArray ary_schoolid = new JSONArray();
                ary_schoolid.put(currentUser.getSchoolid());
                jsonObject.put("schoolid", ary_schoolid);

                JSONArray array1 = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("updatedByName", currentUser.getFirstname());
                object.put("updatedByid", currentUser.get_id());
                object.put("updatedTime", new Date().getTime());
                array1.put(object);
                jsonObject.put("updated", array1);
            }


            if (AppController.getInstance().haveNetworkConnection()) {
                if (getActivity() != null) {
                    // Reads the stored user again here only to get the token passed to tokenBase.
                    Userdata userdata = new Shared().getuserData(getActivity());

                    if (getArguments() != null) {
                        VolleyService voleyService = new VolleyService(AddBundleFrag.this);
                        // Edit uses request code 2 and the bundle id in the path. Add uses code 1.
                        // The tag string decides the branch taken in notifySuccess.
                        voleyService.tokenBase(2, "https://api.school.example/Prod/api/EditBundle/" + bundleModel.get_id(), jsonObject, "EditBundle", userdata.getToken());
                    } else {
                        VolleyService voleyService = new VolleyService(AddBundleFrag.this);
                        voleyService.tokenBase(1, "https://api.school.example/Prod/api/AddBundle", jsonObject, "AddBundle", userdata.getToken());
                    }
                }
            } else {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                    MyProgressDialog.dismiss();
                } else
                    AppController.getInstance().setToast("Check your Internet Connection");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores the saved bundle name when editing; the items are already in the list from
     * onCreate, so only the views need refreshing.
     */
    private void seOldData() {
        if (bundleModel != null) {
            etBundleName.setText(bundleModel.getName());
        }
        setadapterData();
    }

    /**
     * Refreshes the adapter, then shows either the list or the empty-state layout depending on
     * whether any items are selected.
     */
    private void setadapterData() {

        if (addBundleItemsAdapter != null) {
            addBundleItemsAdapter.notifyDataSetChanged();
        }
        if (bundleItemsList.size() > 0) {
            emptyContentLay.setVisibility(View.GONE);
            bundleItemsView.setVisibility(View.VISIBLE);
        } else {
            bundleItemsView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }

    }

    private void initView(View view) {
        etBundleName = (TextInputEditText) view.findViewById(R.id.et_bundle_name);
        bundleItemsView = (RecyclerView) view.findViewById(R.id.bundle_items_view);
        addItemsFab = (FloatingActionButton) view.findViewById(R.id.add_fab);
        btnSave = (Button) view.findViewById(R.id.save_btn);

        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        txEmpty1 = (TextView) view.findViewById(R.id.text_1);
        txEmpty2 = (TextView) view.findViewById(R.id.text_2);

        txEmpty1.setText("No stock item is added yet!");
        // Html.fromHtml colours only the plus sign so it matches the add button.
        txEmpty2.setText(Html.fromHtml("Click on the <font color='#ff4181'> + </font> button to add one or more items"));

        // The adapter wraps bundleItemsList directly, which is why other methods only mutate that
        // list and notify.
        addBundleItemsAdapter = new AddBundleItemsAdapter(getActivity(), bundleItemsList);
        bundleItemsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        bundleItemsView.setLayoutManager(layoutManager);
        bundleItemsView.setAdapter(addBundleItemsAdapter);
    }

    /**
     * The delete item is visible only in edit mode. Its click is handled on the item's action
     * view, so the menu item must have one.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_delete_);
        if (getArguments() != null) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteAlertPopup();
            }
        });
    }

    /**
     * Replaces the selection with the union of all map values. For example {"A": [x, y], "B": [z]}
     * gives three items. Their order follows HashMap iteration order. It calls setadapterData,
     * which uses the views from initView, so those must already be set.
     */
    public void setSelectedStockItems(HashMap<String, ArrayList<InventoryBundleModel.Items>> selectedItems) {
        bundleItemsList.clear();
        for (Map.Entry<String, ArrayList<InventoryBundleModel.Items>> entry : selectedItems.entrySet()) {
            bundleItemsList.addAll(entry.getValue());
        }
        setadapterData();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the three tags sent from this fragment are handled; any other tag is ignored.
        if (requestType.equals("AddBundle") || requestType.equals("EditBundle") || requestType.equals("DeleteBundle")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonResponse = new JSONObject(response.toString());
                // On success the server message is toasted and MainActivity is handed the tag to
                // leave this screen; on failure only the message is shown and the user stays here.
                if (jsonResponse.getBoolean("status")) {
                    String message = jsonResponse.getString("message");
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }

                    if (getActivity() != null)
                        ((MainActivity) getActivity()).safelyPopUpTransact(requestType);
                } else {
                    MyProgressDialog.dismiss();
                    if (jsonResponse.has("message")) {
                        String message = jsonResponse.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network errors show the offline snackbar. Server errors parse the body's JSON "message". Any
     * other error type, and any parse failure, gets no message. The progress dialog closes in
     * every case.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String providedmessage = jsonObject.getString("message");
                // A 498 status makes MainActivity start its logout call. Any other server status
                // shows the returned message.
                if (statusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(AddBundleFrag.this);
                } else {
                    if (providedmessage != null) {
                        AppController.getInstance().setToast(providedmessage);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e) {

            }

        }
        MyProgressDialog.dismiss();
    }

    /**
     * The confirmation dialog is kept in a field so both button listeners can dismiss it. Delete
     * dismisses it and then calls deleteBundle.
     */
    private void openDeleteAlertPopup() {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button delete = (Button) dialog.findViewById(R.id.buttonok);
            Button cancel = (Button) dialog.findViewById(R.id.buttonexit);

            TextView txMessage = (TextView) dialog.findViewById(R.id.txview);
            txMessage.setText("Bundle would be deleted permanently");

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    deleteBundle();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();

                }
            });

            // Showing is skipped once the activity is finishing, because a dialog cannot be
            // attached to a closing window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Sends the editor's id and name with the bundle id in the path and tags the request
     * "DeleteBundle". On success, notifySuccess closes this screen just as after a save.
     */
    private void deleteBundle() {
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        if (AppController.getInstance().haveNetworkConnection()) {
            if (getActivity() != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("staffID", currentUser.get_id());
                    object.put("staffName", currentUser.getFirstname());

                    Userdata userdata = new Shared().getuserData(getActivity());
                    VolleyService voleyService = new VolleyService(AddBundleFrag.this);
                    voleyService.tokenBase(2, "https://api.school.example/Prod/api/deleteBundle/" + bundleModel.get_id(), object, "DeleteBundle", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else {
            // With no connection and an attached activity, the snackbar is shown and the dialog
            // opened above is closed.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
                MyProgressDialog.dismiss();
            } else
                AppController.getInstance().setToast("Check your Internet Connection");
        }


    }
}
