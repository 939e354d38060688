/*
 * Shows one expense bill read-only and lets the user open it for editing. onCreate reads the
 * signed-in user, the school's currency and the "expenseID" argument. onViewCreated binds the
 * views, then either requests the bill through VolleyService or redraws from the cached
 * jsonObject. The response comes back through the IResult callbacks: notifySuccess caches the
 * first entry of "details" and hands it to setData, which fills the text fields, the split list
 * and the two attachment lists. The edit button passes the cached bill as a JSON string to
 * EditExpenseFragment, and notifyError chooses between a snack, a toast and logout.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.DisplayPdfsAdapter;
import com.lorrelix.kriyoschool.adapters.ExpenseSplitViewAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ExpenseSplitViewModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FeeTagSelectDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.CustomPhotosView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewExpenseFragment extends Fragment implements IResult {
    private String expenseID;

    /**
     * Backing list handed to expenseSplitViewAdapter in initView; setData clears and refills this
     * same instance so the adapter sees the change after notifyDataSetChanged.
     */
    private ArrayList<ExpenseSplitViewModel> expenseSplitViewsList;

    private Userdata userdata;
    private Userdata.Details currentUser;

    private EditText etHeaderName;
    private EditText etTotalAmount;
    private EditText etCategoryName;
    private EditText etPayeeName;
    private EditText etPaymentAccountName;
    private EditText etPaymentMethod;
    private EditText etPaymentDate;
    private EditText etPaymentStatus;
    private EditText etRefNo;
    private EditText etComments;

    private RecyclerView expenseSplitView, attachPdfView;
    private ExpenseSplitViewAdapter expenseSplitViewAdapter;
    private LinearLayout addSplitLay;
    private TextInputLayout tinputLayExpenseAmount;
    private FloatingActionButton editFab;
    private TextView splitDetailsHeader;
    private TextView tvTotal;
    private String stSelPaymentStatus = "Paid";

    private CustomPhotosView photosView;

    /**
     * attach_List collects attachment paths of type "image" for photosView; attachPdfList collects
     * every other path and backs pdfNativeDisplayAdapter.
     */
    private ArrayList<String> attach_List = new ArrayList<>();
    private ArrayList<String>attachPdfList = new ArrayList<>();

    private DisplayPdfsAdapter pdfNativeDisplayAdapter;

    private FeeTagSelectDialog paymentMethodSelDialog;
    /**
     * Guards against a second fetch. A fragment instance keeps its fields when its view is rebuilt
     * (back navigation), so later onViewCreated calls redraw from the cached jsonObject once it
     * has loaded, and fetch again while it is still null.
     */
    private int i = 0;
    /**
     * First element of the last successful "details" array; it is reused for redraws after the
     * view is rebuilt and is the payload passed to the edit screen.
     */
    private JSONObject jsonObject;
    private TextView splitTotalHint;
    /**
     * Stays "INR" only when getActivity() is null in onCreate; otherwise the school's currency
     * replaces it and appears in the labels built in initView.
     */
    private String schoolCurrency = "INR";
    private View sepeartor;

    public ViewExpenseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        if (getActivity() != null) {
            userdata = shared.getuserData(getActivity());
            currentUser = shared.getCurrentSchool(getActivity());
            // Must be set here, before onViewCreated, because initView bakes the currency into two
            // labels once.
            schoolCurrency = currentUser.getCurrency();
        }
        expenseSplitViewsList = new ArrayList<>();
        // The fragment needs arguments carrying "expenseID"; calApi appends this id to the request
        // URL.
        expenseID = getArguments().getString("expenseID");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_expense_lay,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is MainActivity: it locks portrait orientation and the drawer, hides
        // the keyboard and profile picture and sets the title.
        if (getActivity()!=null) {
            ((MainActivity) getActivity()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Expense Details");
        }

        // Must run before setData, which writes into the views looked up here.
        initView(view);

        // If the view is rebuilt before a bill has loaded, jsonObject is still null, so the API
        // is called again instead of redrawing.
        if (i == 0 || jsonObject == null) {
            calApi();
            i++;
        } else {
            setData(jsonObject);
        }

        // Taps do nothing until a bill has loaded, because jsonObject is still null before then.
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonObject!=null && getActivity()!=null) {
                    EditExpenseFragment editExpenseFragment = new EditExpenseFragment();

                    Bundle args = new Bundle();
                    // The bill travels as its JSON text, since a Bundle cannot carry a JSONObject
                    // itself.
                    args.putString("response",jsonObject.toString());
                    editExpenseFragment.setArguments(args);

                    ((MainActivity) getActivity()).replaceFragment(editExpenseFragment);
                }
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed by notifySuccess or notifyError. With no
     * network, no request is sent, jsonObject stays null and the next onViewCreated tries again.
     */
    private void calApi() {
        if (getActivity()!=null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                String url = "https://api.school-app.example/Prod/api/Specific_Expense_Bill/" + expenseID;
                VolleyService mVolleyService = new VolleyService(this);
                // A GET with no body, authorised by the user's token; the tag "getExpenseBill" is
                // what notifySuccess matches on.
                mVolleyService.tokenBase(Request.Method.GET, url, null, "getExpenseBill", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        etHeaderName = view.findViewById(R.id.et_header_name);
        etTotalAmount = view.findViewById(R.id.et_total_amount);
        etCategoryName = view.findViewById(R.id.et_category);
        etPayeeName = view.findViewById(R.id.et_payee);
        etPaymentAccountName = view.findViewById(R.id.et_account);
        etPaymentMethod = view.findViewById(R.id.et_pay_method);
        etPaymentDate = view.findViewById(R.id.et_date);
        etPaymentStatus = view.findViewById(R.id.et_pay_status);
        addSplitLay = view.findViewById(R.id.rl_add_split);
        tvTotal = view.findViewById(R.id.tv_total);
        etRefNo = view.findViewById(R.id.et_ref_no);
        etComments = view.findViewById(R.id.et_comments);
        expenseSplitView = view.findViewById(R.id.bill_splits_view);
        tinputLayExpenseAmount = view.findViewById(R.id.tinput_amount_lay);
        // With the default currency the hint reads "Expense Amount (INR)*".
        tinputLayExpenseAmount.setHint("Expense Amount (" + schoolCurrency + ")*");
        splitDetailsHeader = view.findViewById(R.id.split_details_header);
        splitTotalHint = view.findViewById(R.id.tv_total_hint);
        splitTotalHint.setText("Split Total (" + schoolCurrency + ") : ");
        sepeartor = view.findViewById(R.id.separtor1);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        expenseSplitView.setLayoutManager(linearLayoutManager);

        expenseSplitViewAdapter = new ExpenseSplitViewAdapter(getActivity(), expenseSplitViewsList, null);
        expenseSplitView.setAdapter(expenseSplitViewAdapter);

        photosView = view.findViewById(R.id.photos_view);

        attachPdfView = view.findViewById(R.id.attach_list_pdf);
        attachPdfView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        attachPdfView.setLayoutManager(layoutManager);

        pdfNativeDisplayAdapter = new DisplayPdfsAdapter(getActivity(),attachPdfList);
        attachPdfView.setAdapter(pdfNativeDisplayAdapter);

        editFab = view.findViewById(R.id.fab_edit);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "getExpenseBill" tag is handled. When "status" is false nothing is drawn and
        // jsonObject keeps its previous value.
        if (requestType.equals("getExpenseBill")) {
            MyProgressDialog.dismiss();
            JSONObject mainObj = (JSONObject) response;
            try {
                boolean status = mainObj.getBoolean("status");
                if (status) {
                    JSONArray details = (JSONArray) ((JSONObject)response).get("details");
                    // Only the first bill is used; an empty "details" array throws JSONException,
                    // caught below, so the cache and views are left unchanged.
                    JSONObject jsonObject = details.getJSONObject(0);
                    // Cached before drawing so a later view rebuild can call setData without a new
                    // request.
                    this.jsonObject = jsonObject;
                    setData(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the views from one bill object. Any missing key throws JSONException and aborts the
     * rest, so fields after the failing one keep their earlier contents.
     */
    private void setData(JSONObject jsonObject) {
        try {
            etHeaderName.setText(jsonObject.getString("expenseHeader"));
            etTotalAmount.setText(jsonObject.getString("totalAmount"));
            etCategoryName.setText(jsonObject.getString("categoryName"));
            etPayeeName.setText(jsonObject.getString("payeeName"));
            etPaymentAccountName.setText(jsonObject.getString("paymentAccountName"));
            etPaymentMethod.setText(jsonObject.getString("paymentMethod"));
            // "paymentDate" arrives as a string of epoch milliseconds and is parsed to a long
            // before formatting.
            etPaymentDate.setText(formatDate(Long.parseLong(jsonObject.getString("paymentDate"))));
            etPaymentStatus.setText(jsonObject.getString("paymentStatus"));
            etRefNo.setText(jsonObject.getString("ReferenceNumber"));
            etComments.setText(jsonObject.getString("comment"));

            JSONArray jsonArray = jsonObject.getJSONArray("expensesList");

            Gson gson = new Gson();
            Type listType = new TypeToken<List<ExpenseSplitViewModel>>() {
            }.getType();
            ArrayList<ExpenseSplitViewModel> expenseCodes = gson.fromJson(jsonArray.toString(), listType);

            // Gson decodes every split, but only splits whose status is "0" are kept for display;
            // all others are dropped.
            expenseSplitViewsList.clear();
            for (ExpenseSplitViewModel expenseSplitViewModel : expenseCodes) {
                if (expenseSplitViewModel.getStatus().equals("0")) {
                    expenseSplitViewsList.add(expenseSplitViewModel);
                }
            }

            // When at least one split is shown, the total label repeats the bill's totalAmount
            // rather than summing the splits. With no splits it shows "0.00" and the split section
            // is hidden.
            if (expenseSplitViewsList.size()>0) {
                tvTotal.setText(jsonObject.getString("totalAmount"));
                expenseSplitView.setVisibility(View.VISIBLE);
                splitDetailsHeader.setVisibility(View.VISIBLE);
                sepeartor.setVisibility(View.VISIBLE);
            } else {
                tvTotal.setText("0.00");
                expenseSplitView.setVisibility(View.GONE);
                splitDetailsHeader.setVisibility(View.GONE);
                sepeartor.setVisibility(View.GONE);
            }

            expenseSplitViewAdapter.notifyDataSetChanged();

            // Both lists are cleared first so a redraw from the cache does not duplicate entries.
            attach_List.clear();
            attachPdfList.clear();
            JSONArray attachList = jsonObject.getJSONArray("attachments");
            for (int i = 0; i < attachList.length(); i++) {
                JSONObject obj = attachList.getJSONObject(i);
                String type = obj.getString("type");

                // Only the exact type "image" goes to the photo grid; any other type value goes to
                // the document list.
                if (type.equals("image")) {
                    attach_List.add(obj.getString("path"));
                }else {
                    attachPdfList.add(obj.getString("path"));
                }
            }

            if (attach_List.size()>0) {
                photosView.setVisibility(View.VISIBLE);
                photosView.setImages(attach_List,1);
            }else {
                photosView.setVisibility(View.GONE);
            }

            if (attachPdfList.size()>0) {
                attachPdfView.setVisibility(View.VISIBLE);
            }else {
                attachPdfView.setVisibility(View.GONE);
            }

            pdfNativeDisplayAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog whatever the request tag. Connection and network errors show a snack.
     * For a server error the body must be JSON with a "message" key: a 498 status calls
     * calAPILogout, any other status toasts the message. An unparseable body, or any other error
     * type, shows nothing.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String message;

                String responseBody = new String(error.networkResponse.data, "utf-8");
                int responseCode = error.networkResponse.statusCode;
                JSONObject jsonObj = new JSONObject(responseBody);
                message = jsonObj.getString("message");
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException ignored) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Formats with the device's default time zone and Locale.US, so the month is always an English
     * three-letter abbreviation between a two-digit day and a four-digit year, whatever the device
     * language.
     */
    private String formatDate(long milliSeconds) {
        String dateFormat = "dd MMM yyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
