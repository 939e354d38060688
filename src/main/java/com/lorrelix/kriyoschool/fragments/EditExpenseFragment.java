/*
 * Runs an expense bill form that either creates a bill or edits one passed in as JSON, and sends
 * the result to the expense API. onCreate parses the given bill into plain fields, active splits
 * and stored attachments. onViewCreated binds the form, shows the picked values and wires the
 * pickers, the date dialog and the split list. Category, payee and account come back from
 * SelectExpenseTagsFragment through setSelTag, method and status come from FeeTagSelectDialog, and
 * split edits arrive through OnTotalChanged and onItemRemoved. checkValidations leads to goToSave,
 * which sends a POST when expenseId is null and a PUT otherwise; the menu's delete also sends a
 * PUT, and notifySuccess handles all three replies under one tag.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lorrelix.kriyoschool.adapters.ExpenseSplitViewAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.ExpenseSplitViewModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FeeTagSelectDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an expense bill, or edits the one handed in as "response" (the bill's JSON, from
 * ViewExpenseFragment): header, category, payee and account (picked on SelectExpenseTagsFragment),
 * payment method, date and status, reference, comment, and its splits, whose totals make the bill's
 * amount. The bill's attachments are kept as they are. Saving or deleting closes the screen with
 * "Expense Saved".
 */
public class EditExpenseFragment extends Fragment implements IResult, ExpenseSplitViewAdapter.OnTotalChangedListener {
    // The bill's stored attachments, new ones and the removed ones' files (as AttachAdapter keeps them).
    public ArrayList<AttachModel> dataBaseImagesList = new ArrayList<>();
    public ArrayList<AttachModel> newImagesList = new ArrayList<>();
    public ArrayList<Uri> deleteFilesList = new ArrayList<>();

    /**
     * Fixed choices for the method and status pickers; pick copies them into a new ArrayList for
     * the dialog.
     */
    private static final List<String> METHODS = Arrays.asList("Cash", "Cheque", "Credit Card", "Debit Card", "Netbanking", "UPI");
    private static final List<String> STATUSES = Arrays.asList("Paid", "Unpaid");

    private Userdata userdata;
    private Userdata.Details currentUser;
    private String expenseId;
    /**
     * Picked values live in fields, not only in the EditTexts, so they survive trips to
     * SelectExpenseTagsFragment, and showPicked writes them back to the rebuilt view. status
     * starts as "Paid" for a new bill, and paymentDate is epoch milliseconds as text.
     */
    private String category, payee, account, method, status = "Paid", paymentDate;
    private final ArrayList<ExpenseSplitViewModel> splits = new ArrayList<>();
    /**
     * The edited bill's JSON; it is null when adding, which leaves the typed fields blank.
     */
    private JSONObject bill;
    private boolean filled = false;

    private EditText etHeader, etCategory, etPayee, etAccount, etMethod, etDate, etStatus, etRefNo, etComments;
    private TextView tvTotal;
    private ExpenseSplitViewAdapter splitAdapter;
    private Dialog deleteDialog;

    public EditExpenseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        // Edit mode applies only when "response" is present. Otherwise expenseId stays null, which
        // later selects the Add title and the POST request and keeps the delete menu item hidden.
        if (getArguments() != null && getArguments().getString("response") != null) {
            try {
                bill = new JSONObject(getArguments().getString("response"));
                expenseId = bill.getString("_id");
                // optString gives "" for a missing key, which checkValidations treats as not yet
                // picked.
                category = bill.optString("categoryName");
                payee = bill.optString("payeeName");
                account = bill.optString("paymentAccountName");
                method = bill.optString("paymentMethod");
                status = bill.optString("paymentStatus", "Paid");
                paymentDate = bill.optString("paymentDate");
                // If expensesList is missing, getJSONArray throws, and the catch skips both the
                // splits and the attachments; expenseId and the tag fields are already set by
                // then.
                List<ExpenseSplitViewModel> list = new Gson().fromJson(bill.getJSONArray("expensesList").toString(),
                        new TypeToken<List<ExpenseSplitViewModel>>() {
                        }.getType());
                for (ExpenseSplitViewModel split : list) {
                    // Only splits with status "0" are loaded. goToSave rebuilds expensesList from
                    // splits alone, so the others are neither shown nor sent back.
                    if ("0".equals(split.getStatus())) {
                        // Each split's row total is amount plus tax: amount "100" with tax "18"
                        // gives "118.00".
                        split.setExpenseAmt(total(split.getAmount(), split.getTax()));
                        splits.add(split);
                    }
                }
                JSONArray attachments = bill.optJSONArray("attachments");
                // optJSONArray returns null for a missing key, so the loop condition covers bills
                // with no attachments.
                for (int i = 0; attachments != null && i < attachments.length(); i++) {
                    AttachModel model = new AttachModel();
                    model.setType(attachments.getJSONObject(i).getString("type"));
                    model.setPath(attachments.getJSONObject(i).getString("path"));
                    dataBaseImagesList.add(model);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Keeps at least one split row, both for a new bill and for a bill with no status "0"
        // splits.
        if (splits.isEmpty()) splits.add(new ExpenseSplitViewModel());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_expense_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(expenseId == null ? "Add Expense" : "Edit Expense");

        etHeader = view.findViewById(R.id.et_header_name);
        etCategory = view.findViewById(R.id.et_category);
        etPayee = view.findViewById(R.id.et_payee);
        etAccount = view.findViewById(R.id.et_account);
        etMethod = view.findViewById(R.id.et_pay_method);
        etDate = view.findViewById(R.id.et_date);
        etStatus = view.findViewById(R.id.et_pay_status);
        etRefNo = view.findViewById(R.id.et_ref_no);
        etComments = view.findViewById(R.id.et_comments);
        tvTotal = view.findViewById(R.id.tv_total);
        ((TextView) view.findViewById(R.id.tv_total_hint)).setText("Expense Total (" + currentUser.getCurrency() + ") : ");

        // typed fields keep their text across the tag pickers; the first view takes the bill's
        if (!filled && bill != null) {
            etHeader.setText(bill.optString("expenseHeader"));
            etRefNo.setText(bill.optString("ReferenceNumber"));
            etComments.setText(bill.optString("comment"));
        }
        filled = true;
        // Refills the picked-value fields on every view creation, including the return from a tag
        // picker.
        showPicked();

        // Each tag picker gets the current value so it can mark it; the choice comes back through
        // setSelTag.
        etCategory.setOnClickListener(v -> openTags("category", "Category", category));
        etPayee.setOnClickListener(v -> openTags("payee", "Payee", payee));
        etAccount.setOnClickListener(v -> openTags("account", "Account", account));
        etMethod.setOnClickListener(v -> pick("Payment Method", METHODS, tag -> {
            method = tag;
            showPicked();
        }));
        etStatus.setOnClickListener(v -> pick("Payment Status", STATUSES, tag -> {
            status = tag;
            showPicked();
        }));
        etDate.setOnClickListener(v -> {
            Calendar calendar = Calendar.getInstance();
            // The dialog opens on the stored payment date, or on today when none is set.
            if (paymentDate != null && !paymentDate.isEmpty()) calendar.setTimeInMillis(Long.parseLong(paymentDate));
            DatePickerDialog picker = new DatePickerDialog(getActivity(), (p, year, month, day) -> {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so the stored value is local midnight of the
                // chosen day, not the moment of picking.
                picked.clear();
                picked.set(year, month, day);
                paymentDate = String.valueOf(picked.getTimeInMillis());
                showPicked();
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Days after today cannot be picked.
            picker.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker.show();
        });

        RecyclerView splitsView = view.findViewById(R.id.bill_splits_view);
        splitsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        splitAdapter = new ExpenseSplitViewAdapter(getActivity(), splits, this);
        splitsView.setAdapter(splitAdapter);
        // A new blank split is appended, and only that row is inserted in the adapter.
        view.findViewById(R.id.rl_add_split).setOnClickListener(v -> {
            splits.add(new ExpenseSplitViewModel());
            splitAdapter.notifyItemInserted(splits.size() - 1);
        });
        view.findViewById(R.id.save_btn).setOnClickListener(v -> checkValidations());
        // Shows the total of the loaded splits before any edit.
        OnTotalChanged();
    }

    private void showPicked() {
        etCategory.setText(category);
        etPayee.setText(payee);
        etAccount.setText(account);
        etMethod.setText(method);
        etStatus.setText(status);
        // The date field is set only when a date exists; it shows a two-digit day, a short English
        // month name and a four-digit year.
        if (paymentDate != null && !paymentDate.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(paymentDate));
            etDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(calendar.getTime()));
        }
    }

    private void openTags(String type, String displayType, String selected) {
        SelectExpenseTagsFragment fragment = new SelectExpenseTagsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("displayType", displayType);
        // selModel carries the current value of that tag, or null when none is picked yet.
        args.putString("selModel", selected);
        fragment.setArguments(args);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }

    private void pick(String title, List<String> options, FeeTagSelectDialog.SelectTag listener) {
        FeeTagSelectDialog dialog = new FeeTagSelectDialog(getActivity(), listener, new ArrayList<>(options));
        // No dialog is shown for a detached or finishing activity; the title is set after show.
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.show();
            dialog.setTitle(title);
        }
    }

    /** The tag picked on SelectExpenseTagsFragment, by its type (category, payee or account). */
    public void setSelTag(String tag, String tagType) {
        // Any other tagType leaves every field unchanged but still refreshes the view.
        switch (tagType) {
            case "category":
                category = tag;
                break;
            case "payee":
                payee = tag;
                break;
            case "account":
                account = tag;
                break;
        }
        // This fragment's view can be gone while the picker is on screen; the value then waits in
        // its field, and onViewCreated shows it.
        if (getView() != null) showPicked();
    }

    @Override
    public void OnTotalChanged() {
        // Adds up each split's expenseAmt, skipping null or empty ones: "118.00" and "50" give
        // "168.00", rounded half up to two places.
        BigDecimal sum = BigDecimal.ZERO;
        for (ExpenseSplitViewModel split : splits) {
            if (split.getExpenseAmt() != null && !split.getExpenseAmt().isEmpty()) sum = sum.add(new BigDecimal(split.getExpenseAmt()));
        }
        tvTotal.setText(sum.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    @Override
    public void onItemRemoved(int position) {
        // The last remaining split cannot be removed, and a position past the end is ignored.
        if (position < splits.size() && splits.size() > 1) {
            splits.remove(position);
            splitAdapter.notifyDataSetChanged();
            OnTotalChanged();
        }
    }

    /**
     * Empty or null parts count as zero, so "100" and "" give "100.00". If either part is not a
     * number, the result is "", which OnTotalChanged skips.
     */
    private static String total(String amount, String tax) {
        BigDecimal sum = BigDecimal.ZERO;
        try {
            if (amount != null && !amount.isEmpty()) sum = sum.add(new BigDecimal(amount));
            if (tax != null && !tax.isEmpty()) sum = sum.add(new BigDecimal(tax));
        } catch (NumberFormatException e) {
            return "";
        }
        return sum.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private void checkValidations() {
        String missing = null;
        // Checks stop at the first gap in form order, and the toast names it. Payment status,
        // reference and comment are not required, and a split's tax may be blank.
        if (etHeader.getText().toString().trim().isEmpty()) missing = "Enter Expense Header";
        else if (category == null || category.isEmpty()) missing = "Select Category";
        else if (payee == null || payee.isEmpty()) missing = "Select Payee";
        else if (account == null || account.isEmpty()) missing = "Select Account";
        else if (method == null || method.isEmpty()) missing = "Select Payment Method";
        else if (paymentDate == null || paymentDate.isEmpty()) missing = "Select Payment Date";
        else {
            // Splits are checked only once every header field is set; each split needs a
            // description and an amount.
            for (ExpenseSplitViewModel split : splits) {
                if (split.getDescription() == null || split.getDescription().isEmpty()) {
                    missing = "Enter Description";
                    break;
                }
                if (split.getAmount() == null || split.getAmount().isEmpty()) {
                    missing = "Enter Split Amount";
                    break;
                }
            }
        }
        if (missing != null) {
            AppController.getInstance().setToast(missing);
            return;
        }
        goToSave();
    }

    private void goToSave() {
        try {
            JSONObject params = new JSONObject();
            params.put("schoolid", currentUser.getSchoolid());
            params.put("createdBy", currentUser.get_id());
            params.put("expenseHeader", etHeader.getText().toString().trim());
            params.put("categoryName", category);
            params.put("payeeName", payee);
            params.put("paymentAccountName", account);
            params.put("paymentMethod", method);
            params.put("paymentDate", paymentDate);
            params.put("paymentStatus", status);
            params.put("ReferenceNumber", etRefNo.getText().toString().trim());
            params.put("comment", etComments.getText().toString().trim());
            // totalAmount is the text of tvTotal, so it is the sum last computed by
            // OnTotalChanged, not a new sum.
            params.put("totalAmount", tvTotal.getText().toString());
            JSONArray list = new JSONArray();
            for (ExpenseSplitViewModel split : splits) {
                JSONObject o = new JSONObject();
                o.put("description", split.getDescription());
                o.put("amount", split.getAmount());
                // A blank tax is sent as "0", and every split is saved with status "0", the value
                // onCreate loads back.
                o.put("tax", split.getTax() == null || split.getTax().trim().isEmpty() ? "0" : split.getTax().trim());
                o.put("status", "0");
                list.put(o);
            }
            params.put("expensesList", list);
            JSONArray attachments = new JSONArray();
            // The stored attachments are sent back as they were read, which keeps them on the
            // bill.
            for (AttachModel model : dataBaseImagesList) {
                attachments.put(new JSONObject().put("type", model.getType()).put("path", model.getPath()));
            }
            params.put("attachments", attachments);
            // The payload is built before the connection check; when offline, only the snackbar
            // shows and nothing is sent.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                if (expenseId == null) {
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://school-api.example/Prod/api/Add_Expense_Bill", params, "saveExpense", userdata.getToken());
                } else {
                    new VolleyService(this).tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/Edit_Expense_Bill/" + expenseId, params, "saveExpense", userdata.getToken());
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_delete_);
        // The delete item shows only when editing an existing bill, and the click is set on its
        // action view.
        if (item == null || expenseId == null) return;
        item.setVisible(true);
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
        ((TextView) deleteDialog.findViewById(R.id.txview)).setText("Delete this expense?");
        deleteDialog.findViewById(R.id.buttonexit).setOnClickListener(v -> deleteDialog.dismiss());
        deleteDialog.findViewById(R.id.buttonok).setOnClickListener(v -> {
            deleteDialog.dismiss();
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                try {
                    // The delete names the bill by _id and school in a PUT body and uses the
                    // "saveExpense" tag, so its reply is handled exactly like a save.
                    JSONObject params = new JSONObject().put("_id", expenseId).put("schoolid", currentUser.getSchoolid());
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.PUT, "https://school-api.example/Prod/api/delete_Expense_Bill", params, "saveExpense", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        });
        if (!getActivity().isFinishing()) deleteDialog.show();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("saveExpense")) {
            MyProgressDialog.dismiss();
            // The toast shows the server's message; then, if still attached, the screen is popped
            // with "Expense Saved".
            AppController.getInstance().setToast(((JSONObject) response).optString("message"));
            if (getActivity() != null) ((MainActivity) getActivity()).safelyPopUpTransact("Expense Saved");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog closes first on every error, so the form stays usable.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                // The message is read before the status check. A 498 status hands this fragment to
                // MainActivity.calAPILogout, and any other server error shows the message. A body
                // that is not JSON with a message ends in the empty catch with nothing shown.
                String message = new JSONObject(body).getString("message");
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any progress or delete dialog still open so neither outlives the view.
        MyProgressDialog.dismiss();
        if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
    }
}
