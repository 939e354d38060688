/*
 * Builds and submits a new fee invoice from a program, a set of children, an optional payment
 * gateway and one or more fee templates, each with optional split lines. onCreate seeds the shared
 * lists from the fragment arguments, and onViewCreated starts the gateway and fee-tag requests,
 * wires the buttons and draws the current state. Replies arrive in notifySuccess or notifyError,
 * keyed by the request-type string given to VolleyService. Other screens hand choices back through
 * setDataChiled, setFeeTemplate and setSelTag, which rewrite the shared lists and refresh the
 * views. Save runs checkValidations, which calls goToSave only when every template passes.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EmailAlertPopUp;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network replies through IResult, so each request made here passes the fragment itself
 * as the callback target.
 */
public class AddNewInvoiceFrag extends Fragment implements IResult {
    /**
     * Gateways from the server plus a trailing "None" entry, or only a "None" entry if the picker
     * opens before any list has loaded.
     */
    private ArrayList<PaymentGateWaysModel> gateWayslist = new ArrayList<>();
    /**
     * Filled from the first element of the fee-tag reply's "details" array.
     */
    private ArrayList<String> feeTagList = new ArrayList<>();
    /**
     * The same list instance is handed to ProgramChiledAdapter, so it is always refilled in place
     * and never reassigned.
     */
    private ArrayList<SummaryChiledModel> selChildList = new ArrayList<>();
    /**
     * Holds at least one template after onCreate, because a blank one is added so the form starts
     * with one editable row.
     */
    private ArrayList<ChiledFeeEdit.Templates> childFeeDetails = new ArrayList<>();
    /**
     * Maps a program name to its id; prgNames holds the same keys in sorted order for the picker
     * dialog.
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    private ArrayList<String> prgNames = new ArrayList<>();
    private SelectItemsDialog prgrmsDialog;
    public String stPrgName, stPrgID;
    private Button btnSave;
    /**
     * Null means no gateway; choosing the "None" entry also sets it back to null.
     */
    private PaymentGateWaysModel selectedGateWay;
    private ImageView invoiceDtIcon, gateWayIcon, childIcon;
    private ProgramChiledAdapter programChiledAdapter;
    private EmailAlertPopUp emailAlertPopUp;

    private TextView txSelPrgVal, txSelChildCount, txSelGateWayName;
    private TextView txInvoiceDtHeader, txGateWayHeader, txChildHeader, txNoChild, txNoGateWay;
    private MaterialButton btnAddInvoiceDt, btnAddGateWay, btnAddChildren;
    private RecyclerView childsView, invoiceDtView;
    private FeeTamplateItemAdapter feeTamplateItemAdapter;
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * Row and split positions remembered between a tag-picker click and setSelTag; -1 means
     * nothing is pending.
     */
    private int selFeeTypeItemPos = -1, selSplitTypeItemPos = -1;
    //naviType 0= By Program, 1= By Child
    private int naviType = 0;
    /**
     * Passed to FeeTamplateItemAdapter; it becomes false when a loaded template carries tax or
     * pre-tax values.
     */
    private boolean isEdit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the stored user and current school first, because their token and school id are
        // used by every request made later.
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        // Resets the form to a single blank template on every create.
        childFeeDetails.clear();
        childFeeDetails.add(new ChiledFeeEdit.Templates());
        isEdit = true;
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("program"))
                stPrgName = bundle.getString("program");
            if (bundle.containsKey("programid"))
                stPrgID = bundle.getString("programid");
            // Builds the sorted program list for the picker; for example "biology", "Art", "chess"
            // sorts to "Art", "biology", "chess" because case is ignored.
            if (bundle.containsKey("prgMap")) {
                prgNames.clear();
                prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
                prgNames.addAll(prgMap.keySet());
                Collections.sort(prgNames, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
            }
            // A single child in the arguments switches to by-child mode, so onViewCreated hides
            // the add-children button and keeps the child fixed.
            if (bundle.containsKey("child")) {
                selChildList.clear();
                selChildList.add((SummaryChiledModel) bundle.getParcelable("child"));
                naviType = 1;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_invoice_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).center_title1.setText("Add New Invoice");
        // Each list is requested only while it is still empty, so lists that already hold data are
        // not fetched again.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            if (gateWayslist.size() == 0)
                new VolleyService(AddNewInvoiceFrag.this).tokenBase(Request.Method.GET, "https://api.school-fees.example/Prod/api/school_payment_gatewayDetails/" + currentUser.getSchoolid(), null, "paymentWays", userdata.getToken());
            if (feeTagList.size() == 0)
                new VolleyService(AddNewInvoiceFrag.this).tokenBase(Request.Method.GET, "https://api.school-fees.example/Prod/api/tags/" + currentUser.getSchoolid() + "/FeeTypes", null, "getFeeTags", userdata.getToken());
        } else
            ((MainActivity) getActivity()).showSnack();
        // Must run before the listeners and the set* calls below, because those use the view
        // fields it fills.
        initViews(view);
        if (naviType == 1)
            btnAddChildren.setVisibility(View.GONE);
        // Opens the child picker with the current selection and program name; setDataChiled takes
        // a child list and program name in the same shape.
        btnAddChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("selectedList", selChildList);
                    args.putString("prgName", stPrgName);
                    InvoicesSelChildParentFrag fragment = new InvoicesSelChildParentFrag();
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });
        btnAddGateWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGateWayOptions();
            }
        });
        // Opens the template picker; setFeeTemplate is the public entry that loads a ChiledFeeEdit
        // into this form.
        btnAddInvoiceDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    SelectFeeTemplate feeTemplate = new SelectFeeTemplate();
                    ((MainActivity) getActivity()).replaceFragment(feeTemplate);
                }
            }
        });
        txSelPrgVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrgOptionsPopUp();
            }
        });
        // Passes 0 so that a missing gateway stops the save and shows the gateway prompt.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidations(0);
            }
        });
        // Draws the program, children and templates from the current field values, which the set*
        // entry points may have changed before the view was rebuilt.
        setProgram();
        setChildData();
        setFeeTemplateData();
    }

    /**
     * Checks templates in list order and stops at the first problem, showing a toast and
     * highlighting the field through showErrorAt. val 0 requires a gateway, while val 1 skips that
     * check; the gateway prompt uses val 1 to continue without one. Only when every template and
     * split passes does it call goToSave.
     */
    private void checkValidations(int val) {
        if (getActivity() != null)
            if (selChildList.size() > 0) {
                if (childFeeDetails.size() > 0) {
                    for (int i = 0; i < childFeeDetails.size(); i++) {
                        ChiledFeeEdit.Templates ct = childFeeDetails.get(i);
                        if (ct.getFeeType() == null || ct.getFeeType().isEmpty()) {
                            AppController.getInstance().setToast("Enter Fee Type");
                            showErrorAt(i, -1, "Fee Type");
                            return;
                        }
                        if (ct.getTotalAmount() == null || ct.getTotalAmount().isEmpty()) {
                            AppController.getInstance().setToast("Enter Amount");
                            showErrorAt(i, -1, "Amount");
                            return;
                        }
                        if (ct.getDueDate() == null || ct.getDueDate().isEmpty()) {
                            AppController.getInstance().setToast("Enter Due Date");
                            showErrorAt(i, -1, "Due Date");
                            return;
                        }
                        // This check sits inside the loop, so it runs once the first template has
                        // its type, amount and due date, and before any split is checked.
                        if (val == 0)
                            if (selectedGateWay == null) {
                                showGateWayAlertPopup();
                                return;
                            }
                        // Splits are optional; a template without any skips the sum check
                        // entirely.
                        if (ct.getFeeDetails() != null && !ct.getFeeDetails().isEmpty()) {
                            BigDecimal fullTotalAmount = BigDecimal.ZERO;
                            for (int j = 0; j < ct.getFeeDetails().size(); j++) {
                                ChiledFeeEdit.FeeDetails details = ct.getFeeDetails().get(j);
                                if (details.getFeeTag() == null || details.getFeeTag().isEmpty()) {
                                    AppController.getInstance().setToast("Enter Fee Type");
                                    showErrorAt(i, j, "Split Type");
                                    return;
                                }
                                if (details.getFeeTag_amount() == null || details.getFeeTag_amount().isEmpty()) {
                                    AppController.getInstance().setToast("Enter Amount");
                                    showErrorAt(i, j, "Split Amount");
                                    return;
                                }
                                // The amounts are parsed as exact decimal numbers, so values
                                // with a decimal point add up without rounding.
                                fullTotalAmount = fullTotalAmount.add(new BigDecimal(details.getFeeTag_amount()));
                            }
                            // compareTo ignores scale, so a total of "100" matches splits "60.00"
                            // and "40.00". Splits of "60.25" and "40.25" add up to 100.50, which
                            // fails against a total of "100" and marks the total field.
                            if (fullTotalAmount.compareTo(new BigDecimal(ct.getTotalAmount())) != 0) {
                                showErrorAt(i, -1, "Total Mismatch");
                                AppController.getInstance().setToast("Total Amount Not Matching for " + ct.getFeeType());
                                return;
                            }
                        }
                    }
                    // Reached only after every template has passed.
                    goToSave();
                } else
                    AppController.getInstance().setToast("Select a Fee template to save");
            } else
                AppController.getInstance().setToast("Select atleast one child");
    }

    /**
     * Shown when saving without a gateway. The popup is kept in a field so onDestroy can dismiss
     * it.
     */
    private void showGateWayAlertPopup() {
        if (getActivity() != null) {
            // addEmailClick continues the save without a gateway by running validation again with
            // val 1, and proceedClick opens the gateway picker instead.
            emailAlertPopUp = new EmailAlertPopUp(getActivity(), false, 2, new EmailAlertPopUp.OnOptionsClick() {
                @Override
                public void addEmailClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    checkValidations(1);
                }

                @Override
                public void proceedClick() {
                    if (emailAlertPopUp != null)
                        emailAlertPopUp.dismissDilog();
                    openGateWayOptions();
                }
            });
            // Tapping outside does not close the popup, so one of its two actions must be chosen.
            emailAlertPopUp.setCanceledOnTouchOutside(false);
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (emailAlertPopUp != null && !emailAlertPopUp.isShowing())
                    emailAlertPopUp.show();
            }
        }
    }

    /**
     * Lets the user switch program by name from the sorted prgNames list.
     */
    private void openPrgOptionsPopUp() {
        if (getActivity() != null) {
            prgrmsDialog = new SelectItemsDialog(getActivity(), prgNames, "billPrgOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object input) {
                    if (getActivity() != null) {
                        String selPro = (String) input;
                        stPrgName = selPro;
                        setProgram();
                        // In by-program mode the old children are cleared and the child picker
                        // opens with an empty selection for the new program. In by-child mode only
                        // the program label changes.
                        if (naviType == 0) {
                            selChildList.clear();
                            if (getActivity() != null) {
                                Bundle args = new Bundle();
                                args.putParcelableArrayList("selectedList", selChildList);
                                args.putString("prgName", stPrgName);
                                InvoicesSelChildParentFrag fragment = new InvoicesSelChildParentFrag();
                                fragment.setArguments(args);
                                ((MainActivity) getActivity()).replaceFragment(fragment);
                            }
                        }
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                prgrmsDialog.show();
                // The title is set after show().
                prgrmsDialog.setTitle("Select program");
            }
        }
    }

    /**
     * A null name leaves the label as it is.
     */
    private void setProgram() {
        if (stPrgName != null) {
            txSelPrgVal.setText(stPrgName);
        }
    }

    /**
     * Builds the bill from the current fields and posts it. The gateway keys are left out when no
     * gateway is chosen. The progress dialog shown here is closed in either notifySuccess or
     * notifyError.
     */
    private void goToSave() {
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("schoolid", currentUser.getSchoolid());
            if (selectedGateWay != null) {
                requestParams.put("PGID", selectedGateWay.get_id());
                requestParams.put("PGName", selectedGateWay.getGatewayDisplayName());
            }
            // A program picked from the dialog is resolved to its id through prgMap. Otherwise the
            // programid passed in the arguments is sent.
            if(prgMap.containsKey(stPrgName)){
                requestParams.put("programid", prgMap.get(stPrgName));
            }else {
                requestParams.put("programid", stPrgID);
            }
            JSONArray chiledsArray = new JSONArray();
            for (SummaryChiledModel childDt : selChildList) {
                JSONObject childObj = new JSONObject();
                childObj.put("childid", childDt.getId());
                childObj.put("childName", childDt.getFirstname());
                chiledsArray.put(childObj);
            }
            requestParams.put("childDetails", chiledsArray);
            JSONArray templatesArray = new JSONArray();
            for (ChiledFeeEdit.Templates childTem : childFeeDetails) {
                JSONObject templateObj = new JSONObject();
                templateObj.put("feeType", childTem.getFeeType());
                templateObj.put("totalAmount", childTem.getTotalAmount());
                try {
                    templateObj.put("dueDate", childTem.getDueDate());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray feeDtArray = new JSONArray();
                if (childTem.getFeeDetails() != null && !childTem.getFeeDetails().isEmpty()) {
                    for (ChiledFeeEdit.FeeDetails details : childTem.getFeeDetails()) {
                        JSONObject detailsObj = new JSONObject();
                        // A split is sent only when both its tag and amount are non-null, which
                        // checkValidations has already required.
                        if (details.getFeeTag() != null && details.getFeeTag_amount() != null) {
                            detailsObj.put("feeTag", details.getFeeTag());
                            detailsObj.put("feeTag_amount", details.getFeeTag_amount());
                            feeDtArray.put(detailsObj);
                        }
                    }
                }
                templateObj.put("feeDetails", feeDtArray);
                templatesArray.put(templateObj);
            }
            requestParams.put("templates", templatesArray);
            // Sends a one-entry audit array: the staff first name with "_Staff" appended, and the
            // current time in epoch milliseconds.
            JSONArray updatedArr = new JSONArray();
            JSONObject UpdatedObj = new JSONObject();
            UpdatedObj.put("updatedBy", currentUser.getFirstname() + "_Staff");
            UpdatedObj.put("updatedTime", new Date().getTime());
            updatedArr.put(UpdatedObj);
            requestParams.put("updated", updatedArr);
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(AddNewInvoiceFrag.this).tokenBase(Request.Method.POST, "https://api.school-fees.example/Prod/api/Add_New_Bill", requestParams, "postBill", userdata.getToken());
            } else
                ((MainActivity) getActivity()).showSnack();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the gateway picker. If no gateway reply has filled the list, a lone "None" entry is
     * inserted so the dialog still has an item.
     */
    private void openGateWayOptions() {
        if (getActivity() != null) {
            if (gateWayslist.size() == 0) {
                PaymentGateWaysModel gateWaysModel = new PaymentGateWaysModel();
                gateWaysModel.setGatewayDisplayName("None");
                gateWayslist.add(0, gateWaysModel);
            }
            SelectItemsDialog studentsDialog = new SelectItemsDialog(getActivity(), gateWayslist, "paygate", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object input) {
                    if (input instanceof PaymentGateWaysModel) {
                        selectedGateWay = (PaymentGateWaysModel) input;
                        // Any entry whose display name equals "None", ignoring case, clears the
                        // selection rather than storing a gateway.
                        if (selectedGateWay.getGatewayDisplayName().equalsIgnoreCase("None"))
                            selectedGateWay = null;
                        setPaymentGateWay();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                studentsDialog.show();
                studentsDialog.setTitle("Select Payment Gateway");
            }
        }
    }

    private void initViews(View view) {
        childIcon = view.findViewById(R.id.child_icon);
        gateWayIcon = view.findViewById(R.id.gate_way_icon);
        invoiceDtIcon = view.findViewById(R.id.dt_icon);
        txChildHeader = view.findViewById(R.id.child_header);
        txGateWayHeader = view.findViewById(R.id.gate_way_header);
        txInvoiceDtHeader = view.findViewById(R.id.invoice_details_header);
        btnAddChildren = view.findViewById(R.id.btn_add_child);
        btnAddGateWay = view.findViewById(R.id.btn_add_gateway);
        btnAddInvoiceDt = view.findViewById(R.id.btn_add_templates);
        childsView = view.findViewById(R.id.sel_childs_view);
        invoiceDtView = view.findViewById(R.id.templates_view);
        txSelGateWayName = view.findViewById(R.id.gate_way_type_text);
        txNoChild = view.findViewById(R.id.no_child_text);
        txNoGateWay = view.findViewById(R.id.no_gate_way_text);
        txSelChildCount = view.findViewById(R.id.sel_child_count);
        btnSave = view.findViewById(R.id.save_btn);
        txSelPrgVal = view.findViewById(R.id.sel_prg_val);
        // The adapter wraps selChildList itself, so setChildData only needs to sort the list and
        // notify the adapter.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), selChildList);
    }

    /**
     * Switches between the grid of chosen children and the empty-state text, and relabels the add
     * button as "edit" when children exist.
     */
    private void setChildData() {
        if (selChildList.size() > 0) {
            txNoChild.setVisibility(View.GONE);
            childsView.setVisibility(View.VISIBLE);
            // Shows the children in a four-column grid.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            childsView.setLayoutManager(gridLayoutManager);
            childsView.setAdapter(programChiledAdapter);
            childsView.addItemDecoration(new GridItemDecoration1(getActivity()));
            // Sorts children by first name ignoring case, so "amy", "Ben" and "carl" stay in that
            // order.
            Collections.sort(selChildList, (a, b) -> a.getFirstname().compareToIgnoreCase(b.getFirstname()));
            programChiledAdapter.notifyDataSetChanged();
            programChiledAdapter.setData(selChildList);
            // For example, three children shows "(3 selected)".
            txSelChildCount.setText("(" + selChildList.size() + " selected)");
            btnAddChildren.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            btnAddChildren.setText("edit");
        } else {
            txSelChildCount.setText("");
            childsView.setVisibility(View.GONE);
            txNoChild.setVisibility(View.VISIBLE);
            btnAddChildren.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            btnAddChildren.setText("add");
            txSelChildCount.setText("");
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("paymentWays")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                Boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray itemsArray = jsonObject.getJSONArray("details");
                    // An empty details array leaves gateWayslist unchanged, so openGateWayOptions
                    // falls back to its own "None" entry.
                    if (itemsArray.length() > 0) {
                        gateWayslist.clear();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<PaymentGateWaysModel>>() {
                        }.getType();
                        ArrayList<PaymentGateWaysModel> object1 = gson.fromJson(itemsArray.toString(), type);
                        gateWayslist.addAll(object1);
                        // Here "None" goes at the end of the server list, whereas
                        // openGateWayOptions puts it first in an empty list.
                        PaymentGateWaysModel gateWaysModel = new PaymentGateWaysModel();
                        gateWaysModel.setGatewayDisplayName("None");
                        gateWayslist.add(gateWaysModel);
                        setPaymentGateWay();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getFeeTags")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                Boolean status = Boolean.valueOf(jsonObject.getBoolean("status"));
                if (status) {
                    JSONArray itemsArray = jsonObject.getJSONArray("details");
                    if (itemsArray.length() > 0) {
                        feeTagList.clear();
                        try {
                            // Only the "tags" array of the first details element is read.
                            JSONObject mainObject = itemsArray.getJSONObject(0);
                            JSONArray programsArray = mainObject.getJSONArray("tags");
                            for (int i = 0; i < programsArray.length(); i++) {
                                String s = programsArray.getString(i);
                                feeTagList.add(s);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("postBill")) {
            // The save succeeded: the dialog from goToSave is closed and the back stack is popped
            // by the "Add New Bill" name.
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Fee schedule added");
            if(getActivity()!=null){
                ((MainActivity) getActivity()).safelyPopUpTransact("Add New Bill");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            // A server error body is read as UTF-8 JSON with a "message" field. Status code 498
            // calls calAPILogout, and any other code shows the message as a toast. A body that
            // does not parse shows nothing.
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                if (code == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null)
                    AppController.getInstance().setToast(message);
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Replaces the list contents in place so the shared adapter sees the new children, then
     * redraws the program label and the grid.
     */
    public void setDataChiled(final ArrayList<SummaryChiledModel> al, String checkedPrg) {
        selChildList.clear();
        selChildList.addAll(al);
        stPrgName = checkedPrg;
        setProgram();
        setChildData();
    }

    /**
     * Loads a chosen template set into the form. Editing stays on unless a template has tax or
     * pre-tax other than the string "0". For example, tax "5" turns editing off, while tax "0"
     * with a null pre-tax keeps it on. A gateway is taken over whenever PGName is present, with
     * its id set only when PGID is given.
     */
    public void setFeeTemplate(final ChiledFeeEdit chiledFeeEdit) {
        if (chiledFeeEdit != null) {
            childFeeDetails.clear();
            childFeeDetails.addAll(chiledFeeEdit.getTemplates());
            isEdit = true;
            for (int i = 0; i < childFeeDetails.size(); i++) {
                if ((childFeeDetails.get(i).getTax() != null && !childFeeDetails.get(i).getTax().equals("0")) || (
                        childFeeDetails.get(i).getPretaxAmount() != null && !childFeeDetails.get(i).getPretaxAmount().equals("0"))) {
                    isEdit = false;
                    break;
                }
            }
            if (chiledFeeEdit.getPGName() != null) {
                PaymentGateWaysModel paymentGateWaysModel = new PaymentGateWaysModel();
                if (chiledFeeEdit.getPGID() != null)
                    paymentGateWaysModel.set_id(chiledFeeEdit.getPGID());
                paymentGateWaysModel.setGatewayDisplayName(chiledFeeEdit.getPGName());
                selectedGateWay = paymentGateWaysModel;
            }
            setPaymentGateWay();
        }
        // Runs even for a null argument, so the adapter is rebuilt from the current templates.
        setFeeTemplateData();
    }

    /**
     * A new adapter is built on each call, which is how a changed isEdit value reaches the rows.
     */
    private void setFeeTemplateData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        invoiceDtView.setLayoutManager(layoutManager);
        feeTamplateItemAdapter = new FeeTamplateItemAdapter(getActivity(), isEdit, childFeeDetails, new FeeTamplateItemAdapter.onFeeTypeClickListener() {
            @Override
            public void onFeeTypeClicked(int adapterPosition, String seltag) {
                if (getActivity() != null) {
                    selFeeTypeItemPos = adapterPosition;
                    ArrayList<String> al = new ArrayList<>();
                    if (seltag != null && !seltag.isEmpty())
                        al.add(seltag);
                    ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
                    Bundle args = new Bundle();
                    args.putStringArrayList("itemsList", al);
                    args.putString("activity", "FeeTypes");
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }

            @Override
            public void onSplitTypeClicked(int adapterPosition, int splitPos, String seltag) {
                if (getActivity() != null) {
                    selFeeTypeItemPos = adapterPosition;
                    selSplitTypeItemPos = splitPos;
                    ArrayList<String> al = new ArrayList<>();
                    if (seltag != null && !seltag.isEmpty())
                        al.add(seltag);
                    ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
                    Bundle args = new Bundle();
                    args.putStringArrayList("itemsList", al);
                    args.putString("activity", "FeeTypes");
                    fragment.setArguments(args);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }

            @Override
            public void onTemplateDeleted() {
                childFeeDetails.clear();
                childFeeDetails.add(new ChiledFeeEdit.Templates());
                selectedGateWay = null;
                isEdit = true;
                setPaymentGateWay();
                setFeeTemplateData();
            }
        });
        invoiceDtView.setAdapter(feeTamplateItemAdapter);
        feeTamplateItemAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the chosen gateway's name, or the "no gateway" text when none is chosen.
     */
    private void setPaymentGateWay() {
        if (selectedGateWay != null) {
            txSelGateWayName.setText(selectedGateWay.getGatewayDisplayName());
            txSelGateWayName.setVisibility(View.VISIBLE);
            txNoGateWay.setVisibility(View.GONE);
        } else {
            txSelGateWayName.setText("");
            txSelGateWayName.setVisibility(View.GONE);
            txNoGateWay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a tag-picker result to the row recorded by the last click. A split position of -1
     * means the fee type itself is set. Only the first tag is used, and an empty list clears the
     * value. For example, a click on split 1 of row 0 followed by ["Transport"] sets that split's
     * tag. Both positions are reset afterwards, so a later call without a click changes nothing.
     */
    public void setSelTag(ArrayList<String> al) {
        if (selFeeTypeItemPos != -1)
            if (selFeeTypeItemPos < feeTamplateItemAdapter.getList().size()) {
                ChiledFeeEdit.Templates selObj = feeTamplateItemAdapter.getList().get(selFeeTypeItemPos);
                if (selSplitTypeItemPos != -1) {
                    if (al.size() > 0)
                        selObj.getFeeDetails().get(selSplitTypeItemPos).setFeeTag(al.get(0));
                    else selObj.getFeeDetails().get(selSplitTypeItemPos).setFeeTag(null);
                    childFeeDetails.set(selFeeTypeItemPos, selObj);
                } else {
                    if (al.size() > 0)
                        selObj.setFeeType(al.get(0));
                    else selObj.setFeeType(null);
                    childFeeDetails.set(selFeeTypeItemPos, selObj);
                }
                feeTamplateItemAdapter.notifyItemChanged(selFeeTypeItemPos);
                selFeeTypeItemPos = -1;
                selSplitTypeItemPos = -1;
            }
    }

    /**
     * Marks a template row with a red 2dp card border, then flags the matching field. The data
     * strings must match the literals passed in checkValidations.
     */
    private void showErrorAt(int adapterPosition, int splitPos, String data) {
        // findViewHolderForAdapterPosition returns null for off-screen rows, so such a row is
        // scrolled into view instead of highlighted.
        RecyclerView.ViewHolder holder = invoiceDtView.findViewHolderForAdapterPosition(adapterPosition);
        if (holder == null) {
            invoiceDtView.scrollToPosition(adapterPosition);
            return;
        }
        View templateIt = holder.itemView;
        MaterialCardView card = templateIt.findViewById(R.id.card);
        card.setStrokeColor(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_red)));
        card.setStrokeWidth((int) convertDpToPx(2));
        if (splitPos != -1) {
            RecyclerView frdetailsRv = templateIt.findViewById(R.id.fee_break_ups_view);
            RecyclerView.ViewHolder splitHolder = frdetailsRv.findViewHolderForAdapterPosition(splitPos);
            // If the split row is not laid out, only the card border is shown.
            if (splitHolder == null)
                return;
            View view = splitHolder.itemView;
            if (data.equals("Split Amount")) {
                TextInputEditText etFrAmount = view.findViewById(R.id.et_split_amount_val);
                etFrAmount.setError("Enter Amount");
                etFrAmount.requestFocus();
            } else {
                TextInputEditText ettype = view.findViewById(R.id.et_split_type_val);
                ettype.setError("Enter Fee Type");
            }
        } else
            switch (data) {
                case "Total Mismatch":
                    TextInputEditText etFrAmount = templateIt.findViewById(R.id.et_fee_amount_val);
                    etFrAmount.setError("Amount is mismatching with individual splits");
                    etFrAmount.requestFocus();
                    break;
                case "Amount":
                    TextInputEditText etFrAmount1 = templateIt.findViewById(R.id.et_fee_amount_val);
                    etFrAmount1.setError("Enter Amount");
                    etFrAmount1.requestFocus();
                    break;
                case "Fee Type":
                    TextInputEditText ettype = templateIt.findViewById(R.id.et_fee_type_val);
                    ettype.setError("Enter Fee Type");
                    break;
                case "Due Date":
                    TextInputEditText etDate = templateIt.findViewById(R.id.et_due_date_val);
                    etDate.setError("Enter Due Date");
                    break;
            }
    }

    /**
     * Multiplies by screen density; for example, 2dp at density 3.0 gives 6 pixels.
     */
    private float convertDpToPx(float dp) {
        return dp * getActivity().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns true when any child, any template or a gateway is present.
     */
    public boolean checkData() {
        if (selChildList.size() > 0 || childFeeDetails.size() > 0 || selectedGateWay != null)
            return true;
        else
            return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a still-open gateway prompt so it does not stay on screen after the fragment is
        // gone.
        if (emailAlertPopUp != null && emailAlertPopUp.isShowing())
            emailAlertPopUp.dismiss();
    }
}
