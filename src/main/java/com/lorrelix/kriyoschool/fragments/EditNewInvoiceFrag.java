/*
 * Lets staff change one child's invoice and send it back with a PUT, or remove it with a DELETE.
 * onCreate copies the invoice into a single fee line in feeLines and, when present, into a gateway
 * model. The view shows that line through FeeTamplateItemAdapter and fetches gateways in the
 * background. Fee type picks go out to ActivitiesTagsSelection and come back into setSelTag
 * through two remembered positions. Save runs checkValidations and then goToSave; notifySuccess
 * and notifyError handle all three requests by their tag strings, and a finished save or delete
 * closes the screen.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits or deletes one invoice ("billDetails", with "program" and the program name-to-id "prgMap"):
 * its program, payment gateway and fee line (type, amount, due date, splits). The child stays. A fee
 * line with tax is read only here, as on the other fee screens. Saving or deleting pops the screen
 * with "Edit Bill".
 */
public class EditNewInvoiceFrag extends Fragment implements IResult {
    /**
     * The invoice read from "billDetails". It supplies the child, the bill and program ids, and
     * the edit history that goToSave sends back.
     */
    private BillingAndPayment billModel;
    /**
     * Program name shown on screen. goToSave turns it into an id through prgMap, or falls back to
     * billModel's programid when the name is not a key.
     */
    public String stPrgName;
    private final HashMap<String, String> prgMap = new HashMap<>();
    /**
     * prgMap's keys, sorted case-insensitively, as the items of the program picker.
     */
    private final ArrayList<String> prgNames = new ArrayList<>();
    /**
     * This same list instance is handed to the adapter, so edits made in rows land here. The list
     * stays at one line, because deleting the line adds a blank one, and goToSave reads only index
     * 0.
     */
    private final ArrayList<ChiledFeeEdit.Templates> feeLines = new ArrayList<>();
    /**
     * Filled by the "paymentWays" response, with a "None" entry always appended last so the picker
     * can clear the gateway.
     */
    private final ArrayList<PaymentGateWaysModel> gateWayslist = new ArrayList<>();
    /**
     * Null means no gateway: the screen shows the no-gateway text and the save body leaves out
     * PGID and PGName.
     */
    private PaymentGateWaysModel selectedGateWay;
    /**
     * False when the invoice carries tax; passed to the adapter to make the line read only.
     */
    private boolean isEdit = true;
    /**
     * Line and split positions of a pending fee type pick; -1 means nothing is pending.
     */
    private int selFeeTypeItemPos = -1, selSplitTypeItemPos = -1;
    private Userdata userdata;
    private Userdata.Details currentUser;

    private TextView txSelPrgVal, txSelGateWayName, txNoGateWay;
    private RecyclerView invoiceDtView;
    private FeeTamplateItemAdapter feeTamplateItemAdapter;
    private SelectItemsDialog selectItemsDialog;
    private Dialog deleteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        Bundle args = getArguments();
        // Arguments are required: without "billDetails" the getters called on billModel just below
        // have no object to work on.
        billModel = args.getParcelable("billDetails");
        stPrgName = args.getString("program");
        if (args.containsKey("prgMap") && args.getSerializable("prgMap") != null) {
            // The map is copied, so later edits to the argument do not reach this screen.
            prgMap.putAll((HashMap<String, String>) args.getSerializable("prgMap"));
            prgNames.addAll(prgMap.keySet());
            // Case-insensitive order, so "art", "Biology", "chess" sort together rather than
            // capitals first.
            Collections.sort(prgNames, String::compareToIgnoreCase);
        }
        // Only the exact string "0" or null counts as untaxed. Tax "0" with pretax null gives
        // isEdit true; tax "18" gives false; "0.00" also counts as taxed.
        isEdit = !((billModel.getTax() != null && !billModel.getTax().equals("0"))
                || (billModel.getPretaxAmount() != null && !billModel.getPretaxAmount().equals("0")));

        // Rebuilds the invoice as the template-line model the shared adapter expects, copying tax
        // and pretax unchanged so a save sends them back as they were.
        ChiledFeeEdit.Templates line = new ChiledFeeEdit.Templates();
        line.setFeeType(billModel.getFeeType());
        line.setTotalAmount(billModel.getTotalAmount());
        line.setDueDate(billModel.getDueDate());
        line.setTax(billModel.getTax());
        line.setPretaxAmount(billModel.getPretaxAmount());
        ArrayList<ChiledFeeEdit.FeeDetails> splits = new ArrayList<>();
        // A missing split list becomes an empty one, so later loops can iterate it and
        // checkValidations skips the split sum.
        if (billModel.getFeeDetails() != null) {
            for (BillingAndPayment.FeeDetails details : billModel.getFeeDetails()) {
                ChiledFeeEdit.FeeDetails split = new ChiledFeeEdit.FeeDetails();
                split.setFeeTag(details.getFeeTag());
                split.setFeeTag_amount(details.getFeeTag_amount());
                split.setFeeTagTax(details.getFeeTagTax());
                split.setFeeTagPreTaxAmount(details.getFeeTagPreTaxAmount());
                splits.add(split);
            }
        }
        line.setFeeDetails(splits);
        feeLines.add(line);

        // The literal text "null" is treated as absent too; both id and name must be present,
        // otherwise the screen starts with no gateway.
        if (billModel.getPGID() != null && !billModel.getPGID().equals("null")
                && billModel.getPGName() != null && !billModel.getPGName().equals("null")) {
            selectedGateWay = new PaymentGateWaysModel();
            selectedGateWay.set_id(billModel.getPGID());
            selectedGateWay.setGatewayDisplayName(billModel.getPGName());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_new_invoice_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).center_title1.setText("Edit Invoice");
        // Fetched only while the list is empty, so a view rebuilt on the same instance, for
        // example after returning from the fee type screen, reuses the loaded list.
        if (gateWayslist.isEmpty()) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The result arrives in notifySuccess under the tag "paymentWays".
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.school-fees.example/Prod/api/school_payment_gatewayDetails/" + currentUser.getSchoolid(), null, "paymentWays", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }

        txSelPrgVal = view.findViewById(R.id.sel_prg_val);
        txSelGateWayName = view.findViewById(R.id.gate_way_type_text);
        txNoGateWay = view.findViewById(R.id.no_gate_way_text);
        invoiceDtView = view.findViewById(R.id.templates_view);
        MaterialButton btnAddGateWay = view.findViewById(R.id.btn_add_gateway);
        Button btnSave = view.findViewById(R.id.save_btn);

        // one child, one fee line: the child, picking children and picking templates stay as they are
        view.findViewById(R.id.btn_add_child).setVisibility(View.GONE);
        view.findViewById(R.id.btn_add_templates).setVisibility(View.GONE);
        view.findViewById(R.id.sel_childs_view).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.sel_child_count)).setText("");
        TextView txChild = view.findViewById(R.id.no_child_text);
        txChild.setText(billModel.getChildname());
        txChild.setVisibility(View.VISIBLE);

        txSelPrgVal.setText(stPrgName);
        txSelPrgVal.setOnClickListener(v -> openPrgOptionsPopUp());
        btnAddGateWay.setOnClickListener(v -> openGateWayOptions());
        btnSave.setOnClickListener(v -> checkValidations());

        invoiceDtView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Receives feeLines itself and isEdit, so the rows read and write the same line that
        // validation and save use.
        feeTamplateItemAdapter = new FeeTamplateItemAdapter(getActivity(), isEdit, feeLines, new FeeTamplateItemAdapter.onFeeTypeClickListener() {
            @Override
            public void onFeeTypeClicked(int adapterPosition, String seltag) {
                // Only the line position is set. setSelTag resets the split position to -1 after
                // every pick, so the choice goes to the line's own fee type.
                selFeeTypeItemPos = adapterPosition;
                openFeeTypes(seltag);
            }

            @Override
            public void onSplitTypeClicked(int adapterPosition, int splitPos, String seltag) {
                selFeeTypeItemPos = adapterPosition;
                // Both positions are kept so setSelTag can write the returned tag into this split
                // of this line.
                selSplitTypeItemPos = splitPos;
                openFeeTypes(seltag);
            }

            @Override
            public void onTemplateDeleted() {
                // the invoice keeps one fee line: a blank one to fill in
                feeLines.add(new ChiledFeeEdit.Templates());
                feeTamplateItemAdapter.notifyDataSetChanged();
            }
        });
        invoiceDtView.setAdapter(feeTamplateItemAdapter);
        // Shows the gateway taken from the invoice in onCreate before any fetch returns.
        setPaymentGateWay();
    }

    private void openFeeTypes(String seltag) {
        // The chooser opens as a replacing fragment. The current tag, if any, is passed as a list
        // of zero or one items so it starts out selected.
        if (getActivity() != null) {
            ArrayList<String> al = new ArrayList<>();
            if (seltag != null && !seltag.isEmpty()) al.add(seltag);
            ActivitiesTagsSelection fragment = new ActivitiesTagsSelection();
            Bundle args = new Bundle();
            args.putStringArrayList("itemsList", al);
            args.putString("activity", "FeeTypes");
            fragment.setArguments(args);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    /** The fee type picked on ActivitiesTagsSelection for the line or split that asked for it. */
    public void setSelTag(ArrayList<String> al) {
        // The size check guards against a line list that changed while the chooser was open.
        if (selFeeTypeItemPos != -1 && selFeeTypeItemPos < feeLines.size()) {
            ChiledFeeEdit.Templates line = feeLines.get(selFeeTypeItemPos);
            // An empty result clears the field to null, which checkValidations then reports as a
            // missing fee type.
            String tag = al.isEmpty() ? null : al.get(0);
            if (selSplitTypeItemPos != -1) {
                line.getFeeDetails().get(selSplitTypeItemPos).setFeeTag(tag);
            } else {
                line.setFeeType(tag);
            }
            // The adapter is null when no view has been built yet; the value is still stored in
            // the line.
            if (feeTamplateItemAdapter != null) feeTamplateItemAdapter.notifyItemChanged(selFeeTypeItemPos);
        }
        selFeeTypeItemPos = -1;
        selSplitTypeItemPos = -1;
    }

    private void openPrgOptionsPopUp() {
        // The chosen name only updates stPrgName and the label; the id lookup happens in goToSave.
        selectItemsDialog = new SelectItemsDialog(getActivity(), prgNames, "billPrgOptions", tag -> {
            stPrgName = (String) tag;
            txSelPrgVal.setText(stPrgName);
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            selectItemsDialog.show();
            selectItemsDialog.setTitle("Select program");
        }
    }

    private void openGateWayOptions() {
        // When the fetch failed or has not returned, the picker still offers "None" as its only
        // choice.
        if (gateWayslist.isEmpty()) {
            PaymentGateWaysModel none = new PaymentGateWaysModel();
            none.setGatewayDisplayName("None");
            gateWayslist.add(none);
        }
        selectItemsDialog = new SelectItemsDialog(getActivity(), gateWayslist, "paygate", tag -> {
            selectedGateWay = (PaymentGateWaysModel) tag;
            // Picking "None" (by display name, ignoring case) clears the gateway instead of
            // storing a model with no id.
            if (selectedGateWay.getGatewayDisplayName().equalsIgnoreCase("None")) selectedGateWay = null;
            setPaymentGateWay();
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            selectItemsDialog.show();
            selectItemsDialog.setTitle("Select Payment Gateway");
        }
    }

    private void setPaymentGateWay() {
        if (selectedGateWay != null) {
            txSelGateWayName.setText(selectedGateWay.getGatewayDisplayName());
            txSelGateWayName.setVisibility(View.VISIBLE);
            txNoGateWay.setVisibility(View.GONE);
        } else {
            txSelGateWayName.setVisibility(View.GONE);
            txNoGateWay.setVisibility(View.VISIBLE);
        }
    }

    /** The same checks as a new invoice: fee type, amount, due date, and splits adding up to the total. */
    private void checkValidations() {
        // Stops at the first failing field, so one error is reported at a time.
        for (int i = 0; i < feeLines.size(); i++) {
            ChiledFeeEdit.Templates line = feeLines.get(i);
            if (line.getFeeType() == null || line.getFeeType().isEmpty()) {
                showErrorAt(i, R.id.et_fee_type_val, "Enter Fee Type");
                return;
            }
            if (line.getTotalAmount() == null || line.getTotalAmount().isEmpty()) {
                showErrorAt(i, R.id.et_fee_amount_val, "Enter Amount");
                return;
            }
            if (line.getDueDate() == null || line.getDueDate().isEmpty()) {
                showErrorAt(i, R.id.et_due_date_val, "Enter Due Date");
                return;
            }
            if (line.getFeeDetails() != null && !line.getFeeDetails().isEmpty()) {
                BigDecimal total = BigDecimal.ZERO;
                for (ChiledFeeEdit.FeeDetails split : line.getFeeDetails()) {
                    // Split errors only toast; no field is highlighted for them.
                    if (split.getFeeTag() == null || split.getFeeTag().isEmpty()) {
                        AppController.getInstance().setToast("Enter Fee Type");
                        return;
                    }
                    if (split.getFeeTag_amount() == null || split.getFeeTag_amount().isEmpty()) {
                        AppController.getInstance().setToast("Enter Amount");
                        return;
                    }
                    total = total.add(new BigDecimal(split.getFeeTag_amount()));
                }
                // compareTo ignores scale, so a total of "100" with splits "60.00" and "40"
                // matches; "100" with "60" and "30" fails.
                if (total.compareTo(new BigDecimal(line.getTotalAmount())) != 0) {
                    showErrorAt(i, R.id.et_fee_amount_val, "Amount is mismatching with individual splits");
                    AppController.getInstance().setToast("Total Amount Not Matching for " + line.getFeeType());
                    return;
                }
            }
        }
        goToSave();
    }

    private void showErrorAt(int position, int fieldId, String message) {
        // The toast always appears; the highlight needs the row's view holder.
        AppController.getInstance().setToast(message);
        RecyclerView.ViewHolder holder = invoiceDtView.findViewHolderForAdapterPosition(position);
        // The holder is null when the row is not laid out, for example scrolled off screen; then
        // only the toast is shown.
        if (holder == null) return;
        MaterialCardView card = holder.itemView.findViewById(R.id.card);
        card.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.home_txt_red)));
        // A 2 dp stroke in pixels: at density 3.0 this is 6 px.
        card.setStrokeWidth((int) (2 * getResources().getDisplayMetrics().density));
        ((TextInputEditText) holder.itemView.findViewById(fieldId)).setError(message);
    }

    /**
     * Builds the edit history sent with a save: every earlier entry in order, then one for this
     * edit, so an invoice with two entries is sent with three.
     */
    private JSONArray updatedList() throws JSONException {
        JSONArray updated = new JSONArray();
        if (billModel.getUpdated() != null) {
            for (Prog.Updated entry : billModel.getUpdated()) {
                JSONObject old = new JSONObject();
                old.put("updatedBy", entry.getUpdatedBy());
                old.put("updatedTime", entry.getUpdatedTime());
                updated.put(old);
            }
        }
        JSONObject now = new JSONObject();
        // The editor is recorded as the school user's first name with "_Staff" appended, and the
        // time as milliseconds since the epoch.
        now.put("updatedBy", currentUser.getFirstname() + "_Staff");
        now.put("updatedTime", new Date().getTime());
        updated.put(now);
        return updated;
    }

    private void goToSave() {
        try {
            ChiledFeeEdit.Templates line = feeLines.get(0);
            JSONObject params = new JSONObject();
            params.put("schoolid", currentUser.getSchoolid());
            params.put("childid", billModel.getChildid());
            // Uses the picked program's id, or the invoice's own program when the name is not in
            // prgMap.
            params.put("programid", prgMap.containsKey(stPrgName) ? prgMap.get(stPrgName) : billModel.getProgramid());
            if (selectedGateWay != null) {
                params.put("PGID", selectedGateWay.get_id());
                params.put("PGName", selectedGateWay.getGatewayDisplayName());
            }
            params.put("feeType", line.getFeeType());
            params.put("totalAmount", line.getTotalAmount());
            params.put("dueDate", line.getDueDate());
            // Android's JSONObject drops a key whose value is null, so an invoice without tax
            // sends no tax field.
            params.put("tax", line.getTax());
            params.put("pretaxAmount", line.getPretaxAmount());
            JSONArray splits = new JSONArray();
            if (line.getFeeDetails() != null) {
                for (ChiledFeeEdit.FeeDetails details : line.getFeeDetails()) {
                    JSONObject split = new JSONObject();
                    split.put("feeTag", details.getFeeTag());
                    split.put("feeTag_amount", details.getFeeTag_amount());
                    split.put("feeTag_tax", details.getFeeTagTax());
                    split.put("feeTag_pretaxAmount", details.getFeeTagPreTaxAmount());
                    splits.put(split);
                }
            }
            params.put("feeDetails", splits);
            params.put("updated", updatedList());
            // The body is built before the network check; offline, nothing is sent and the screen
            // stays.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The progress dialog is dismissed in notifySuccess or notifyError.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/Updating_Bill/" + billModel.get_id(), params, "editBill", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            // A JSON failure here only logs, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_delete_);
        // The delete entry may be missing from the menu; then there is nothing to show.
        if (item == null) return;
        item.setVisible(true);
        // Clicks are taken from the item's action view rather than through onOptionsItemSelected.
        item.getActionView().setOnClickListener(v -> openDeletePopup());
    }

    private void openDeletePopup() {
        if (getActivity() == null) return;
        deleteDialog = new Dialog(getActivity());
        deleteDialog.setContentView(R.layout.alert_delete_program);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) deleteDialog.findViewById(R.id.txview)).setText("Delete this invoice of " + billModel.getChildname() + "?");
        deleteDialog.findViewById(R.id.buttonexit).setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.findViewById(R.id.buttonok).setOnClickListener(v -> {
            // Closed before the request so the progress dialog is the only one showing.
            deleteDialog.dismiss();
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The result arrives in notifySuccess under the tag "deleteBill".
                new VolleyService(this).tokenBase(Request.Method.DELETE, "https://school-api.example/Prod/api/delete_Specific_Bill/" + billModel.get_id(), null, "deleteBill", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        });
        // Showing a dialog for a finishing activity would fail to attach a window.
        if (!getActivity().isFinishing()) deleteDialog.show();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("paymentWays")) {
            try {
                JSONObject object = (JSONObject) response;
                // A false status or empty details leaves the current list as it is. A successful
                // reply replaces it whole and ends it with "None".
                if (object.getBoolean("status") && object.getJSONArray("details").length() > 0) {
                    gateWayslist.clear();
                    List<PaymentGateWaysModel> list = new Gson().fromJson(object.getJSONArray("details").toString(),
                            new TypeToken<List<PaymentGateWaysModel>>() {
                            }.getType());
                    gateWayslist.addAll(list);
                    PaymentGateWaysModel none = new PaymentGateWaysModel();
                    none.setGatewayDisplayName("None");
                    gateWayslist.add(none);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("editBill") || requestType.equals("deleteBill")) {
            // The "paymentWays" request shows no progress dialog, so the dismiss happens only here
            // for save and delete.
            MyProgressDialog.dismiss();
            // One toast text per tag, since both requests share this branch.
            AppController.getInstance().setToast(requestType.equals("editBill") ? "Invoice updated" : "Invoice deleted");
            // Pops the back stack through the "Edit Bill" entry so the caller's screen comes back;
            // skipped when the fragment is detached.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Edit Bill");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Runs for every tag, including the gateway fetch, which shows no dialog.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The server body is read as UTF-8 JSON. If it is not JSON, the exception is
                // ignored and nothing is shown.
                String body = new String(error.networkResponse.data, "utf-8");
                String message = new JSONObject(body).optString("message", null);
                // A 498 status calls calAPILogout with this fragment. Otherwise a "message" from
                // the body, when present, is toasted; other error types only close the progress
                // dialog.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any dialog still open so none outlives this view.
        MyProgressDialog.dismiss();
        if (selectItemsDialog != null && selectItemsDialog.isShowing()) selectItemsDialog.dismiss();
        if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
    }
}
