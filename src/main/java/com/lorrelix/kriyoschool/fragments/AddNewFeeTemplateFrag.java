/*
 * Screen for creating or editing a fee template: a template name, an optional payment gateway, and
 * a list of fee bills, each with a fee type, total amount, due date and optional split lines.
 * onCreate fills templatesList from a "template" argument (edit mode) or with one blank bill (new
 * mode), and onViewCreated binds the views and wires the buttons. Fee-type and split-type picks
 * open ActivitiesTagsSelection, and setSelTag applies the result using stored row positions.
 * Saving validates every bill, builds a JSON body and sends it through VolleyService, whose
 * replies come back to notifySuccess or notifyError by request type.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.FeeTamplateItemAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewFeeTemplateFrag extends Fragment implements IResult {
    private TextInputEditText etTemplateName, etPaymentGateway;
    private MaterialButton btnAddNewTemplate;
    private Button btnSave;
    private RecyclerView templatesView;
    private Userdata.Details currentUser;
    private Userdata userdata;
    /**
     * The adapter receives this same list object, so it is only changed in place (clear, addAll,
     * add, set) and never reassigned; the notify calls then redraw the rows.
     */
    private ArrayList<ChiledFeeEdit.Templates> templatesList = new ArrayList<>();
    private FeeTamplateItemAdapter feeTamplateItemAdapter;
    /**
     * Set only when a "template" argument exists; the update URL and the delete request read its
     * template id, so those paths need edit mode.
     */
    private ChiledFeeEdit feeTemplateModel;
    /**
     * Guard counter for setData: the gateway request and the name prefill run only while it is 0,
     * so a view created again in the same fragment instance does not refetch or overwrite the name
     * field.
     */
    private int i = 0;
    /**
     * Choices for the gateway picker: filled from the "paymentWays" response with a "None" entry
     * at index 0, or reset to just "None" on a server error for that request.
     */
    private ArrayList<PaymentGateWaysModel> gateWayslist = new ArrayList<>();
    private String stTemplateName;
    private SelectItemsDialog selectItemsDialog;
    /**
     * Bill row and split row of the pick in progress, -1 when none is pending; set before the tag
     * selection screen opens and reset by setSelTag. selSplitTypeItemPos stays -1 for a bill-level
     * fee-type pick.
     */
    private int selFeeTypeItemPos = -1, selSplitTypeItemPos = -1;

    private Dialog dialog;


    /**
     * Current gateway choice; a model whose display name is "None" means no gateway, and goToSave
     * then sends neither PGID nor PGName.
     */
    private PaymentGateWaysModel selPaymentGateWayModel;

    public AddNewFeeTemplateFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called, where the delete item is shown or hidden.
        setHasOptionsMenu(true);

        Shared s = new Shared();
        userdata = s.getuserData(getActivity());
        currentUser = s.getCurrentSchool(getActivity());

        // Edit mode: the passed template's bills become the working list.
        if (getArguments() != null) {
            feeTemplateModel = getArguments().getParcelable("template");
            templatesList.clear();
            templatesList.addAll(feeTemplateModel.getTemplates());

            // Bills are ordered by the text of their due dates, compared ignoring case, so the
            // order follows the stored strings rather than parsed dates.
            if (templatesList.size() > 1) {
                Collections.sort(templatesList, new CustomComparator());
            }
            PaymentGateWaysModel item = new PaymentGateWaysModel();
            // Server values can be the literal text "null"; the saved gateway is shown only when
            // both its id and name are real, otherwise a "None" model is used so the field still
            // shows a value.
            if (feeTemplateModel.getPGID() != null && !feeTemplateModel.getPGID().equals("null")
                    && feeTemplateModel.getPGName() != null && !feeTemplateModel.getPGName().equals("null")) {
                item.setGatewayDisplayName(feeTemplateModel.getPGName());
                item.set_id(feeTemplateModel.getPGID());
            } else {
                item.setGatewayDisplayName("None");
            }
            selPaymentGateWayModel = item;
        } else {
            templatesList.clear();
            templatesList.add(new ChiledFeeEdit.Templates());
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.add_new_fee_template_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);


        // Uses the same argument check as onCreate: arguments present means the screen edits an
        // existing template.
        if (getArguments() != null) {
            ((MainActivity) getActivity()).center_title1.setText("Edit Template");
        } else {
            ((MainActivity) getActivity()).center_title1.setText("New Template");
        }


        // initView must run before setData, because setData notifies feeTamplateItemAdapter, which
        // initView creates.
        initView(view);

        setData();


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidations();
            }
        });

        // The picker lists gateWayslist as it stands at click time, so before the gateway request
        // has answered it may hold no entries.
        etPaymentGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    selectItemsDialog = new SelectItemsDialog(getActivity(), gateWayslist, "paygate", new SelectItemsDialog.SelectTag() {
                        @Override
                        public void setTag(Object item) {
                            // Only PaymentGateWaysModel picks are applied; the choice goes both to
                            // the text field and to selPaymentGateWayModel, which goToSave reads.
                            if (item instanceof PaymentGateWaysModel) {
                                etPaymentGateway.setText(((PaymentGateWaysModel) item).getGatewayDisplayName());
                                selPaymentGateWayModel = (PaymentGateWaysModel) item;
                            }
                        }
                    });
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        selectItemsDialog.show();
                        selectItemsDialog.setTitle("Select Payment Gateway");
                    }
                }
            }
        });


        // Appends a blank bill at the end of the shared list; notifyDataSetChanged then redraws
        // every row.
        btnAddNewTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templatesList.add(new ChiledFeeEdit.Templates());
                feeTamplateItemAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Fills the form from fragment state each time the view is created. The block guarded by i
     * runs once per fragment instance, starting the gateway request and copying the template name;
     * later calls only restore the gateway text and rebind the rows, leaving the name field alone.
     */
    private void setData() {
        if (i == 0) {
            calGateWayApis();
            if (feeTemplateModel != null) {
                etTemplateName.setText(feeTemplateModel.getTemplateName());
            }
            i++;
        }

        if (selPaymentGateWayModel != null) {
            etPaymentGateway.setText(selPaymentGateWayModel.getGatewayDisplayName());
        }
        feeTamplateItemAdapter.notifyDataSetChanged();

    }

    /**
     * Checks the form in a fixed order and stops at the first problem with a toast and a marked
     * field: template name, then for each bill its fee type, total amount and due date, then each
     * split's tag and amount and their sum against the total. A bill with no splits skips the sum
     * check. goToSave runs only after every bill passes.
     */
    private void checkValidations() {
        if (etTemplateName.getText().toString().trim().length() > 0) {
            if (templatesList.size() > 0) {
                ChiledFeeEdit.Templates item;
                // This loop variable shadows the field i; inside the loop, i is the bill position
                // passed to showErrorAt.
                for (int i = 0; i < templatesList.size(); i++) {
                    item = templatesList.get(i);
                    if (item.getFeeType() != null && !item.getFeeType().isEmpty()) {
                        if (item.getTotalAmount() != null && !item.getTotalAmount().isEmpty()) {
                            if (item.getDueDate() != null && !item.getDueDate().isEmpty()) {
                                if (item.getFeeDetails() != null && !item.getFeeDetails().isEmpty()) {
                                    BigDecimal totalAmount = BigDecimal.ZERO;
                                    ChiledFeeEdit.FeeDetails splitItem;
                                    for (int j = 0; j < item.getFeeDetails().size(); j++) {
                                        splitItem = item.getFeeDetails().get(j);
                                        if (splitItem.getFeeTag() != null && !splitItem.getFeeTag().isEmpty()) {
                                            if (splitItem.getFeeTag_amount() != null && !splitItem.getFeeTag_amount().isEmpty()) {
                                                // Split amounts and the total are parsed as exact
                                                // decimal numbers, so a value such as "12.5" adds up
                                                // without rounding. Example: splits 300 and 200 sum
                                                // to 500 and must equal a total of "500".
                                                totalAmount = totalAmount.add(new BigDecimal(splitItem.getFeeTag_amount()));
                                            } else {
                                                AppController.getInstance().setToast("Enter Amount");
                                                showErrorAt(i, j, "Split Amount");
                                                return;
                                            }
                                        } else {
                                            AppController.getInstance().setToast("Enter Fee Type");
                                            showErrorAt(i, j, "Split Type");
                                            return;
                                        }
                                    }

                                    // compareTo ignores scale, so "500" and "500.00" count as
                                    // equal. Example: splits 300 and 150 sum to 450, which against
                                    // a total of "500" marks the amount field with a mismatch and
                                    // stops the save.
                                    if (totalAmount.compareTo(new BigDecimal(item.getTotalAmount())) != 0) {
                                        showErrorAt(i, -1, "Total Mismatch");
                                        AppController.getInstance().setToast("Total Amount Not Matching for " + item.getFeeType());
                                        return;
                                    }
                                }
                            } else {
                                AppController.getInstance().setToast("Enter Due Date");
                                showErrorAt(i, -1, "Due Date");
                                return;
                            }
                        } else {
                            AppController.getInstance().setToast("Enter Amount");
                            showErrorAt(i, -1, "Amount");
                            return;
                        }
                    } else {
                        AppController.getInstance().setToast("Enter Fee Type");
                        showErrorAt(i, -1, "Fee Type");
                        return;
                    }
                }
                goToSave();

            } else {
                AppController.getInstance().setToast("Enter atleast one fee bill");
            }
        } else {
            AppController.getInstance().setToast("Enter Template Name");
        }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row scrolled off screen; the list is then
     * scrolled to that row and no field is marked. The nested split list is assumed to be laid out.
     */
    private void showErrorAt(int templatePos, int splitPos, String fee_type) {
        RecyclerView.ViewHolder templateHolder = templatesView.findViewHolderForAdapterPosition(templatePos);
        if (templateHolder == null) {
            templatesView.scrollToPosition(templatePos);
            return;
        }

        // The bill's card gets a red 2dp stroke whichever field is at fault, so the bill itself is
        // marked as well as the field.
        View templateViewItem = templateHolder.itemView;

        ((MaterialCardView) templateViewItem.findViewById(R.id.card)).setStrokeColor(ColorStateList
                .valueOf((getActivity().getResources().getColor(R.color.home_txt_red))));
        ((MaterialCardView) templateViewItem.findViewById(R.id.card)).setStrokeWidth((int) convertDpToPx(2));


        // splitPos -1 means a bill-level error; any other value is a row in the nested split list
        // inside this bill's row.
        if (splitPos != -1) {
            RecyclerView splitView = templateViewItem.findViewById(R.id.fee_break_ups_view);
            RecyclerView.ViewHolder splitHolder = splitView.findViewHolderForAdapterPosition(splitPos);
            View splitViewItem = splitHolder.itemView;
            if (fee_type.equals("Split Amount")) {
                TextInputEditText et_split_amt = splitViewItem.findViewById(R.id.et_split_amount_val);
                et_split_amt.setError("Enter Amount");
                et_split_amt.requestFocus();
            } else {
                TextInputEditText et_split_type = splitViewItem.findViewById(R.id.et_split_type_val);
                et_split_type.setError("Enter Fee Type");
            }

        } else {
            // fee_type must match one of these labels exactly; an unknown label leaves only the
            // card stroke.
            switch (fee_type) {
                case "Fee Type":
                    TextInputEditText et_fee_type = templateViewItem.findViewById(R.id.et_fee_type_val);
                    et_fee_type.setError("Enter Fee Type");
                    break;
                case "Amount":
                    TextInputEditText et_fee_amt = templateViewItem.findViewById(R.id.et_fee_amount_val);
                    et_fee_amt.setError("Enter Amount");
                    et_fee_amt.requestFocus();
                    break;
                case "Due Date":
                    TextInputEditText et_due_date = templateViewItem.findViewById(R.id.et_due_date_val);
                    et_due_date.setError("Enter Due Date");
                    break;

                case "Total Mismatch":
                    TextInputEditText et_fee_amt1 = templateViewItem.findViewById(R.id.et_fee_amount_val);
                    et_fee_amt1.setError("Amount is mismatching with individual splits");
                    et_fee_amt1.requestFocus();
                    break;
            }
        }


    }

    /**
     * Multiplies by the screen density. Example: at density 2.0, 2dp gives 4.0px, which the caller
     * casts to 4.
     */
    private float convertDpToPx(float dp) {
        return dp * (getActivity().getResources().getDisplayMetrics().density);
    }


    /**
     * Builds the request body from the current form and sends it: schoolid, templateName, optional
     * PGID and PGName, and a templates array whose entries carry feeType, totalAmount, dueDate and
     * feeDetails. An existing template is updated with PUT under its school and template ids; a
     * new one is created with POST. Both use request type "postTemplate", so notifySuccess treats
     * them the same way.
     */
    private void goToSave() {
        JSONObject jsonObject = new JSONObject();
        ChiledFeeEdit.Templates item;
        JSONObject templateJSON;
        ChiledFeeEdit.FeeDetails splitItem;
        JSONObject splitJSON;
        JSONArray templateArray = new JSONArray();
        JSONArray splitArray;
        try {
            jsonObject.put("schoolid", currentUser.getSchoolid());
            jsonObject.put("templateName", etTemplateName.getText().toString().trim());
            // A "None" gateway sends neither key, so the template is saved without a gateway.
            if (selPaymentGateWayModel != null && !selPaymentGateWayModel.getGatewayDisplayName().equals("None")) {
                jsonObject.put("PGID", selPaymentGateWayModel.get_id());
                jsonObject.put("PGName", selPaymentGateWayModel.getGatewayDisplayName());
            }
            if (templatesList.size() > 0) {
                for (int i = 0; i < templatesList.size(); i++) {
                    item = templatesList.get(i);
                    templateJSON = new JSONObject();
                    templateJSON.put("feeType", item.getFeeType());
                    templateJSON.put("totalAmount", item.getTotalAmount());
                    templateJSON.put("dueDate", item.getDueDate());
                    splitArray = new JSONArray();
                    // Only splits whose tag and amount are non-blank after trimming are sent;
                    // others are left out, and a bill with none is sent with an empty feeDetails
                    // array.
                    if (item.getFeeDetails() != null && item.getFeeDetails().size() > 0) {
                        for (int j = 0; j < item.getFeeDetails().size(); j++) {
                            splitItem = item.getFeeDetails().get(j);
                            if (splitItem.getFeeTag() != null && !splitItem.getFeeTag().trim().isEmpty()
                                    && splitItem.getFeeTag_amount() != null && !splitItem.getFeeTag_amount().trim().isEmpty()) {
                                splitJSON = new JSONObject();
                                splitJSON.put("feeTag", splitItem.getFeeTag() != null ? splitItem.getFeeTag() : "");
                                splitJSON.put("feeTag_amount", splitItem.getFeeTag_amount() != null ? splitItem.getFeeTag_amount() : "");
                                splitArray.put(splitJSON);
                            }
                        }
                    }

                    templateJSON.put("feeDetails", splitArray);
                    templateArray.put(templateJSON);
                }
                jsonObject.put("templates", templateArray);

                // Without a connection nothing is sent and the host shows its snackbar; with one,
                // the progress dialog shown here is dismissed in notifySuccess or notifyError.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    if (getArguments() != null) {
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://api.school-app.example/Prod/api/update_Template/" + currentUser.getSchoolid()
                                + "/" + feeTemplateModel.getTemplateid(), jsonObject, "postTemplate", userdata.getToken());
                    } else {
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(Request.Method.POST, "https://api.school-app.example/Prod/api/Add_New_Template", jsonObject, "postTemplate", userdata.getToken());
                    }

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else {
                AppController.getInstance().setToast("Enter atleast one fee bill");
            }


        } catch (JSONException e) {
            // A JSON error is only logged, and no request is sent.
            e.printStackTrace();
        }
    }


    /**
     * Requests the school's payment gateways with the user's token; the reply arrives in
     * notifySuccess or notifyError as "paymentWays". No progress dialog is shown for this call,
     * though both callbacks dismiss it.
     */
    private void calGateWayApis() {
        VolleyService mVolleyService = new VolleyService(this);
        mVolleyService.tokenBase(Request.Method.GET, "https://api.school-app.example/Prod/api/school_payment_gatewayDetails/" + currentUser.getSchoolid(), null, "paymentWays", userdata.getToken());
    }


    /**
     * Binds the form views and attaches FeeTamplateItemAdapter to templatesList with a vertical
     * layout. The adapter reports fee-type and split-type taps; each handler stores the target
     * positions and opens ActivitiesTagsSelection, and setSelTag later applies the chosen tags at
     * those positions.
     */
    private void initView(View v) {
        etTemplateName = v.findViewById(R.id.et_template_name_val);
        etPaymentGateway = v.findViewById(R.id.et_payment_gate_way);
        templatesView = v.findViewById(R.id.templates_view);
        btnSave = v.findViewById(R.id.save_btn);
        btnAddNewTemplate = v.findViewById(R.id.btn_add_invoice);

        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        templatesView.setLayoutManager(mLayoutManager);
        feeTamplateItemAdapter = new FeeTamplateItemAdapter(getActivity(), true, templatesList, new FeeTamplateItemAdapter.onFeeTypeClickListener() {
            @Override
            public void onFeeTypeClicked(int adapterpos, String preSelectedFeeType) {
                if (getActivity() != null) {
                    selFeeTypeItemPos = adapterpos;
                    // The current value, if any, goes in as a one-item list under "itemsList"; an
                    // empty list is sent when nothing is chosen yet.
                    ArrayList<String> preList = new ArrayList<>();
                    if (preSelectedFeeType != null && !preSelectedFeeType.isEmpty()) {
                        preList.add(preSelectedFeeType);
                    }
                    ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
                    Bundle args = new Bundle();
                    args.putStringArrayList("itemsList",
                            preList);
                    args.putString("activity", "FeeTypes");
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }

            @Override
            public void onSplitTypeClicked(int adapterpos, int splitPos, String preSelectedFeeType) {
                if (getActivity() != null) {
                    // Both positions are stored so setSelTag can reach this exact split inside
                    // this bill.
                    selFeeTypeItemPos = adapterpos;
                    selSplitTypeItemPos = splitPos;
                    ArrayList<String> preList = new ArrayList<>();
                    if (preSelectedFeeType != null && !preSelectedFeeType.isEmpty()) {
                        preList.add(preSelectedFeeType);
                    }
                    ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
                    Bundle args = new Bundle();
                    args.putStringArrayList("itemsList",
                            preList);
                    args.putString("activity", "FeeTypes");
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }

            @Override
            public void onTemplateDeleted() {
                templatesList.clear();
                templatesList.add(new ChiledFeeEdit.Templates());
                feeTamplateItemAdapter.notifyDataSetChanged();
            }
        });

        templatesView.setAdapter(feeTamplateItemAdapter);

        feeTamplateItemAdapter.notifyDataSetChanged();

    }

    /**
     * Handles both request types. For "paymentWays" it parses the details array with Gson into
     * gateWayslist and puts "None" first; a false status or an empty array leaves the list as it
     * was. For "postTemplate", which covers save, update and delete, it closes this screen through
     * MainActivity.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("paymentWays")) {
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;


            try {
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray detailsArray = jsonObject.getJSONArray("details");
                    if (detailsArray.length() > 0) {
                        gateWayslist.clear();
                        Gson gson = new Gson();
                        // TypeToken keeps the generic element type, so Gson builds
                        // PaymentGateWaysModel objects instead of plain maps.
                        Type type = new TypeToken<List<PaymentGateWaysModel>>() {
                        }.getType();
                        List<PaymentGateWaysModel> list = gson.fromJson(detailsArray.toString(), type);
                        gateWayslist.addAll(list);
                        PaymentGateWaysModel item = new PaymentGateWaysModel();
                        item.setGatewayDisplayName("None");
                        // "None" sits at index 0 so the picker always offers a way to clear the
                        // gateway.
                        gateWayslist.add(0, item);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (requestType.equals("postTemplate")) {
            MyProgressDialog.dismiss();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add Fee Template");
            }

        }
    }

    /**
     * A network failure shows the host's snackbar; a server error has its JSON body read for
     * "message". Status 498 calls MainActivity's logout; any other status shows the message as a
     * toast and, for the gateway request, leaves only the "None" choice. Other error classes only
     * dismiss the progress dialog, and a body that is not JSON or has no "message" is ignored.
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
                // The response bytes are decoded as UTF-8 before being parsed as JSON.
                String data = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;

                JSONObject jsonObject = new JSONObject(data);
                String errorMessage = jsonObject.getString("message");
                if (statusCode == 498) {
                    //logout
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (requestType.equals("paymentWays")) {
                        gateWayslist.clear();
                        PaymentGateWaysModel item = new PaymentGateWaysModel();
                        item.setGatewayDisplayName("None");
                        gateWayslist.add(0, item);
                    }

                    if (errorMessage != null) {
                        AppController.getInstance().setToast(errorMessage);
                    }

                }

            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (selectItemsDialog != null && !selectItemsDialog.isShowing()) {
            selectItemsDialog.dismiss();
        }
    }


    /**
     * Applies the tag selection result to the pending pick and does nothing when no pick is
     * pending or its row is past the end of the list. Only the first item is used; an empty list
     * clears the value to null. Example: selFeeTypeItemPos 1, selSplitTypeItemPos 0 and items
     * ["Tuition"] set the first split tag of bill 1, refresh row 1, and reset both positions to
     * -1.
     */
    public void setSelTag(ArrayList<String> items) {
        if (selFeeTypeItemPos != -1 && selFeeTypeItemPos < feeTamplateItemAdapter.getList().size()) {
            ChiledFeeEdit.Templates templateItem = feeTamplateItemAdapter.getList().get(selFeeTypeItemPos);
            if (selSplitTypeItemPos != -1) {
                if (items.size() > 0)
                    templateItem.getFeeDetails().get(selSplitTypeItemPos).setFeeTag(items.get(0));
                else templateItem.getFeeDetails().get(selSplitTypeItemPos).setFeeTag(null);
                templatesList.set(selFeeTypeItemPos, templateItem);
            } else {
                if (items.size() > 0) templateItem.setFeeType(items.get(0));
                else templateItem.setFeeType(null);
                templatesList.set(selFeeTypeItemPos, templateItem);
            }
            feeTamplateItemAdapter.notifyItemChanged(selFeeTypeItemPos);
            selFeeTypeItemPos = -1;
            selSplitTypeItemPos = -1;
        }
    }

    /**
     * Delete is visible only in edit mode, since a new template has no id to delete. The click is
     * bound on the item's action view, so the menu item needs an action view layout.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_delete_);
        if (getArguments() != null) {

            item.setVisible(true);
        } else {
            item.setVisible(false);
        }

        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().trackEvent("Delete Template");
                deletedata();
            }
        });

    }

    /**
     * Shows a confirmation dialog; on OK it sends a DELETE for the whole template with request
     * type "postTemplate", so success closes the screen just as a save does. The dialog closes
     * after OK whether or not the request started, and is shown only while the activity is not
     * finishing.
     */
    private void deletedata() {

        if (getActivity() != null) {
            dialog = new Dialog(getActivity());

            dialog.setContentView(R.layout.alert_delete_program);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            Button ok = dialog.findViewById(R.id.buttonok);
            Button exit = dialog.findViewById(R.id.buttonexit);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while starting the request is only logged, so the dialog still
                    // closes below.
                    try {

                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            VolleyService mVolleyService = new VolleyService(AddNewFeeTemplateFrag.this);
                            mVolleyService.tokenBase(Request.Method.DELETE, "https://api.school-app.example/Prod/api/delete_Entire_Template/" + feeTemplateModel.getTemplateid(), null, "postTemplate", userdata.getToken());
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        }

    }

    /**
     * Orders bills by due date text, ignoring case; onCreate uses it only when there are at least
     * two bills.
     */
    private class CustomComparator implements Comparator<ChiledFeeEdit.Templates> {
        @Override
        public int compare(ChiledFeeEdit.Templates o1, ChiledFeeEdit.Templates o2) {
            return o1.getDueDate().compareToIgnoreCase(o2.getDueDate());
        }
    }
}
