/*
 * Lists expense bills as month sections, each with a running total. refresh fetches either every
 * bill of the school or only those this user added, depending on a permission check. notifySuccess
 * sorts the bills by payment date, newest first, then groups runs of the same month into
 * ExpenseSectionModel entries and sums them with BigDecimal. setVisibleLayout turns the cached
 * sections into MonthSection rows on a sectioned adapter. The sections list and the loaded flag
 * live on the fragment, not the view, so a rebuilt view reuses the last data without a new fetch.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ExpenseModel;
import com.lorrelix.kriyoschool.models.ExpenseSectionModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's expense bills, newest first, in one section per month with the month's total. A user
 * who may manage expenses sees them all; one who may only add expenses sees the ones they added. A
 * row opens ViewExpenseFragment; the add button opens EditExpenseFragment with no bill.
 */
public class ExpensesSummaryFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Kept across view rebuilds and replaced only by a successful reply. setVisibleLayout rebuilds
     * the adapter from it.
     */
    private final ArrayList<ExpenseSectionModel> sections = new ArrayList<>();
    private final SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView expensesView;
    private LinearLayout emptyContentLay;
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * False only until the first view is built. That first build shows a wait dialog and fetches;
     * later builds only redraw the cached sections.
     */
    private boolean loaded = false;
    /**
     * HTML text, rendered through Html.fromHtml, so the plus sign shows in color.
     */
    private final String msg = "To add an expense, click on the <font color='#48cfae'>'+'</font> button in the bottom right corner of this screen.";

    public ExpensesSummaryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expenses_summary_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Expenses");

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        expensesView = view.findViewById(R.id.expenses_view);
        expensesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        expensesView.setAdapter(sectionAdapter);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        ((TextView) view.findViewById(R.id.text_1)).setText("No expenses added");
        ((TextView) view.findViewById(R.id.text_2)).setText(Html.fromHtml(msg));
        FloatingActionButton addFab = view.findViewById(R.id.fab);
        addFab.setOnClickListener(v -> {
            AppController.getInstance().trackEvent("Add Expense");
            ((MainActivity) getActivity()).replaceFragment(new EditExpenseFragment());
        });

        // loaded turns true at once, before the reply arrives. If the view is rebuilt first, it
        // shows the empty state until the reply's setVisibleLayout call.
        if (!loaded) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            refresh();
            loaded = true;
        } else {
            setVisibleLayout();
        }
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /** Loads the expenses again, for example after one was added or changed. */
    public void refresh() {
        // refresh is public, so it first checks the fragment is still attached before using the
        // activity.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // The ExpenseManagement permission selects every bill of the school; otherwise only
            // bills added under this user's _id are fetched.
            String url = ((MainActivity) getActivity()).hasPermission(getString(R.string.ExpenseManagement))
                    ? "https://school-api.example/Prod/api/get_Expense_Bills/" + currentUser.getSchoolid()
                    : "https://school-api.example/Prod/api/get_StaffAdded_Expense_Bills/" + currentUser.getSchoolid() + "/" + currentUser.get_id();
            new VolleyService(this).tokenBase(Request.Method.GET, url, null, "getExpenses", userdata.getToken());
        } else {
            // When offline, both the first-load dialog and the swipe spinner are stopped.
            MyProgressDialog.dismiss();
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void setVisibleLayout() {
        // Sections are cleared and re-added each time, so the same data is never shown twice.
        sectionAdapter.removeAllSections();
        for (ExpenseSectionModel section : sections) sectionAdapter.addSection(new MonthSection(section));
        sectionAdapter.notifyDataSetChanged();
        expensesView.setVisibility(sections.isEmpty() ? View.GONE : View.VISIBLE);
        emptyContentLay.setVisibility(sections.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        // mSwipeRefreshLayout is set only once a view has been built, hence the null check.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        if (!requestType.equals("getExpenses")) return;
        try {
            JSONObject object = (JSONObject) response;
            // A false status leaves the previous sections and screen as they were.
            if (!object.getBoolean("status")) return;
            List<ExpenseModel> expenses = new Gson().fromJson(object.getJSONArray("details").toString(),
                    new TypeToken<List<ExpenseModel>>() {
                    }.getType());
            // b is compared before a, so later dates come first. A date that cannot be parsed
            // counts as 0 and sorts last.
            Collections.sort(expenses, (a, b) -> Long.compare(millis(b.getPaymentDate()), millis(a.getPaymentDate())));
            sections.clear();
            ExpenseSectionModel current = null;
            BigDecimal total = BigDecimal.ZERO;
            for (ExpenseModel expense : expenses) {
                String month = format(millis(expense.getPaymentDate()), "MMM yyyy");
                // Grouping depends on the sort above: a new section begins whenever the "MMM yyyy"
                // label differs from the one before.
                if (current == null || !current.getSortByName().equals(month)) {
                    current = new ExpenseSectionModel();
                    current.setSortByName(month);
                    current.setExpensesList(new ArrayList<>());
                    sections.add(current);
                    // Each section sums its own bills; the total restarts at zero.
                    total = BigDecimal.ZERO;
                }
                current.getExpensesList().add(expense);
                // The running total is written after every bill, so the section holds the full sum
                // after its last bill. For example, "120.50" and "80" give "200.50". An amount
                // that cannot be parsed adds zero. toPlainString keeps exponent notation out of
                // the text.
                total = total.add(amount(expense.getTotalAmount()));
                current.setTotalAmount(total.toPlainString());
            }
            // If no view exists, the new sections wait in the field until the next
            // setVisibleLayout.
            if (getView() != null) setVisibleLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                // A missing "message" or a body that is not JSON throws JSONException, which ends
                // the handling with nothing shown, even for status 498.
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

    /**
     * Reads an epoch-ms string. Null or non-numeric text, which Long.parseLong rejects with
     * NumberFormatException, becomes 0.
     */
    private static long millis(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both a null, which throws NullPointerException, and bad text, which throws
     * NumberFormatException, are RuntimeExceptions here and count as zero.
     */
    private static BigDecimal amount(String value) {
        try {
            return new BigDecimal(value);
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Locale.US keeps month names in English on any device. The device's default time zone decides
     * which day and month a bill falls in.
     */
    private static String format(long millis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }

    /** One month: a header with the month and its total, then its expenses. */
    private class MonthSection extends Section {
        private final ExpenseSectionModel model;

        MonthSection(ExpenseSectionModel model) {
            super(SectionParameters.builder().itemResourceId(R.layout.expense_summary_item_lay)
                    .headerResourceId(R.layout.expense_section_header_lay).build());
            this.model = model;
        }

        @Override
        public int getContentItemsTotal() {
            // The header comes from the section parameters; this counts only the bill rows below
            // it.
            return model.getExpensesList().size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // An empty holder. The bind methods look up the row's views on each bind instead of
            // caching them.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExpenseModel expense = model.getExpensesList().get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.tx_header)).setText(expense.getExpenseHeader());
            ((TextView) row.findViewById(R.id.tx_category)).setText(expense.getCategoryName() + " · " + expense.getPayeeName());
            ((TextView) row.findViewById(R.id.tx_amount)).setText(expense.getTotalAmount());
            ((TextView) row.findViewById(R.id.tx_date)).setText(format(millis(expense.getPaymentDate()), "dd MMM yyyy")
                    + " · " + expense.getPaymentStatus());
            // Set again on each bind, so a recycled row opens the bill it now shows, passed by its
            // _id under "expenseID".
            row.setOnClickListener(v -> {
                if (getActivity() == null) return;
                ViewExpenseFragment fragment = new ViewExpenseFragment();
                Bundle args = new Bundle();
                args.putString("expenseID", expense.get_id());
                fragment.setArguments(args);
                ((MainActivity) getActivity()).replaceFragment(fragment);
            });
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            ((TextView) holder.itemView.findViewById(R.id.tx_month)).setText(model.getSortByName());
            ((TextView) holder.itemView.findViewById(R.id.tx_month_total)).setText(currentUser.getCurrency() + " " + model.getTotalAmount());
        }
    }
}
