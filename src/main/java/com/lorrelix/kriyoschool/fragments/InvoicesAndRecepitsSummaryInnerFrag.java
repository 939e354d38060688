/*
 * Shows one program's invoices for the current school as a filterable, searchable and sortable
 * list, with a summary card of totals above it. callApi fetches the billing records through
 * VolleyService, and notifySuccess parses them with Gson and passes them to getDataSortSync. In
 * the background, getDataSortSync puts the bills into per-status buckets in invoicesMap,
 * recomputes the totals and the child count, then filters by stFilterTag, searches by stSearchVal
 * and sorts adapterList with one of four comparators. Filter, sort and search changes rerun
 * getDataSortSync with null, which reuses the cached buckets and totals. The fragment must be a
 * child of BillingAndPaymentFragment inside MainActivity.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.InvoicesSummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.BillOptionsDialog;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.InvoicesSortByOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService reports back through notifySuccess and notifyError with the
 * "invoices" tag, and OnRefreshListener so a swipe on the list refetches.
 */
public class InvoicesAndRecepitsSummaryInnerFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle keys used by newInstance; onCreate reads back only the section title, which becomes
     * progName.
     */
    private static final String ARG_SECTION_TITLE = "section_title";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_PROGID = "section_progid";

    /**
     * Bills grouped under their filter label rather than the raw server status: "Pending for
     * Approval" is stored as "Pending Approval" and "Subject to Clearance" as "Cheque Clearance",
     * and the other statuses keep their own name. The map is rebuilt only when getDataSortSync
     * receives a fresh list. It survives view recreation, so onViewCreated can redraw without
     * refetching.
     */
    private HashMap<String, ArrayList<BillingAndPayment>> invoicesMap = new HashMap<>();
    private TextView txEmpty1, txEmpty2, txSelFilterItem, txResultsCount, txtotalPartialAmt, txTotalAmtHeader;
    private LinearLayout emptyContentlay, filterLay, sortLay;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private InvoicesSummaryAdapter invoicesSummaryAdapter;
    private RecyclerView invoicesView;
    private TextView txFeeTotalAmt, txStCount, txTotalPaidAmt, txTotalClrAmt, txTotalRejAmt, txTotalDueAmt, txTotalPendingAmt, txTotalRefundedAmt;
    private CardView summaryCardView;
    private View viewSep;
    private RelativeLayout relativeLayout;
    private SearchView searchView;
    private AutoCompleteTextView searchTextView;
    private InvoicesSortByOptionsDialog sortByOptionsDialog;
    private ArrayList<String> filterOptionsList, sortByOptionsList;
    private EnqSortOptionsDialog filterOptionsDialog;
    private String stFilterTag, stSortByTag;
    /**
     * Direction multipliers for each sort key: 1 keeps a comparator's ascending primary order and
     * -1 reverses it. The defaults are name and status ascending, and due date and amount
     * descending. Tapping the selected key again flips its sign; choosing another key resets that
     * key to its default.
     */
    private int childNameSortType = 1;
    private int dueDateSortType = -1;
    private int paymentStatusSortType = 1;
    private int amountSortType = -1;
    /**
     * Summary totals in whole currency units, summed in getDataSortSync from the parsed amount
     * strings and written to the card by setSummaryCardValues.
     */
    private long totalAmtVal, dueAmVal, pendingAmtVal, paidAmtVal, clearanceAmtVal, rejAmtVal, refundAmtVal, partialAmtVal;
    private int childCount;
    private String stSearchVal, name;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private Shared sp;
    private String progName;
    /**
     * The single list instance the adapter was built with; getDataSortSync clears and refills this
     * same object on every run, and onPostExecute hands it back through setData.
     */
    private ArrayList<BillingAndPayment> adapterList = new ArrayList<>();
    /**
     * Distinct child ids across all fetched bills, including bills whose status has no bucket; its
     * size becomes childCount on the summary card.
     */
    private ArrayList<String> uniqueChildIDsList = new ArrayList<>();
    /**
     * Number of fetches started; zero tells onViewCreated to fetch, and any other value makes it
     * redraw from invoicesMap.
     */
    private int apiCallCount = 0;
    private BillOptionsDialog billOptionsDialog;
    private String proid;
    private String st1 ="No bills are added";
    /**
     * HTML for a coloured plus sign, embedded in st2 and rendered through Html.fromHtml in the
     * no-bills empty state.
     */
    private String next ="<font color='#ff4181'>'+'</font>";
    private String st2 ="To add a new bill, click on the "+next+" button in the bottom right corner of this screen.";
    /**
     * Messages for the empty states when a search (st3) or a filter (st4) matches nothing while
     * bills still exist.
     */
    private String st3 ="No entries for this search";
    private String st4 ="No entries for this sort";
    boolean refresh = false;


    /**
     * Stores the section number and title in the arguments; the title later picks the program id
     * out of the parent's childproid map in onViewCreated.
     */
    public static InvoicesAndRecepitsSummaryInnerFrag newInstance(int sectionNumber, String sectionTitle, String proid) {
        InvoicesAndRecepitsSummaryInnerFrag fragment = new InvoicesAndRecepitsSummaryInnerFrag();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, sectionTitle);
        args.getString(ARG_SECTION_PROGID, proid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored user supplies the request token, and the current school supplies the id and
        // currency; callApi and initView read both, so they must be loaded before the view exists.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());
        // Needed for onCreateOptionsMenu to run and add the search view to the toolbar.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            progName = getArguments().getString(ARG_SECTION_TITLE);
        }
        // The screen starts with every invoice sorted by due date. Each filter label after the
        // first must match an invoicesMap key exactly, or that filter always yields an empty list.
        stFilterTag = "All Invoices";
        stSortByTag = "Due Date";
        filterOptionsList = new ArrayList<>();
        filterOptionsList.add("All Invoices");
        filterOptionsList.add("Cheque Clearance");
        filterOptionsList.add("Due");
        filterOptionsList.add("Paid");
        filterOptionsList.add("Partly Paid");
        filterOptionsList.add("Pending Approval");
        filterOptionsList.add("Rejected");
        filterOptionsList.add("Refunded");
        // Left empty here; the sort click handler refills it every time the dialog opens.
        sortByOptionsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.invoices_receipts_summary_inner_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // Program id comes from the parent's title-to-id map. The parent must be
        // BillingAndPaymentFragment, and proid must be set before callApi builds the request URL.
        proid = ((BillingAndPaymentFragment) getParentFragment()).childproid.get(progName);
        initView(view);

        txSelFilterItem.setText(stFilterTag);
        // A first creation fetches without a dialog (callApi(0)). A recreated view, for example
        // after coming back from ViewInvoiceFragment, reuses the cached buckets and totals instead
        // of calling the server.
        if (apiCallCount == 0) {
            callApi(0);
        } else {
            if (invoicesMap.isEmpty()) {
                setVisibleLayout(false, 0);
            } else {
                // A null list makes getDataSortSync only refilter and resort the cached
                // invoicesMap, keeping the totals already computed.
                new getDataSortSync(null).execute();
                setSummaryCardValues();
            }
        }

        // The filter bar opens the status picker; the picker's callback reruns filtering on the
        // cache.
        filterLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterPopup();
            }
        });

        sortLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The options are rebuilt on every open because "Payment Status" is offered
                    // only under "All Invoices". Every other filter shows a single status bucket,
                    // so sorting it by status would change nothing.
                    sortByOptionsList.clear();
                    sortByOptionsList.add("Child Name");
                    sortByOptionsList.add("Due Date");
                    if (stFilterTag.equals("All Invoices")) {
                        sortByOptionsList.add("Payment Status");
                    }
                    sortByOptionsList.add("Amount");
                    // The dialog receives the current direction of the selected key, so it can
                    // show which way that key is sorting.
                    int type = 1;
                    switch (stSortByTag) {
                        case "Child Name":
                            type = childNameSortType;
                            break;
                        case "Due Date":
                            type = dueDateSortType;
                            break;
                        case "Payment Status":
                            type = paymentStatusSortType;
                            break;
                        case "Amount":
                            type = amountSortType;
                            break;
                    }

                    sortByOptionsDialog = new InvoicesSortByOptionsDialog(getActivity(), sortByOptionsList, stSortByTag, type, new SelectItemsDialog.SelectTag() {
                        @Override
                        public void setTag(Object tag) {
                            String st = (String) tag;
                            // Picking the already selected key toggles its direction
                            // (dueDateSortType -1 becomes 1, for example). Picking a different key
                            // makes it current and resets its direction to the default from the
                            // field declarations.
                            if (st.equals(stSortByTag)) {
                                switch (stSortByTag) {
                                    case "Child Name":
                                        childNameSortType = childNameSortType * -1;
                                        break;
                                    case "Due Date":
                                        dueDateSortType = dueDateSortType * -1;
                                        break;
                                    case "Payment Status":
                                        paymentStatusSortType = paymentStatusSortType * -1;
                                        break;
                                    case "Amount":
                                        amountSortType = amountSortType * -1;
                                        break;
                                }
                            } else {
                                stSortByTag = st;
                                switch (stSortByTag) {
                                    case "Child Name":
                                        childNameSortType = 1;
                                        break;
                                    case "Due Date":
                                        dueDateSortType = -1;
                                        break;
                                    case "Payment Status":
                                        paymentStatusSortType = 1;
                                        break;
                                    case "Amount":
                                        amountSortType = -1;
                                        break;
                                }
                            }
                            // Sorting reruns on the cached data only; no network call is made.
                            new getDataSortSync(null).execute();
                        }
                    });
                    sortByOptionsDialog.show();
                }
            }
        });

        invoicesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), invoicesView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        if (getActivity() != null) {

                            if (position != RecyclerView.NO_POSITION) {
                                // The position indexes the adapter's current list, which is the
                                // filtered, searched and sorted order on screen, not the server
                                // order.
                                BillingAndPayment billingAndPayment = invoicesSummaryAdapter.getListUsing().get(position);
                                // Bills pending approval, awaiting cheque clearance or refunded
                                // open in ViewInvoiceFragment. It receives the bill, the program
                                // title and the parent's program-id map. Every other status goes
                                // to BillOptionsDialog instead.
                                if (billingAndPayment.getPaymentStatus().equals("Pending for Approval")
                                        || billingAndPayment.getPaymentStatus().equals("Subject to Clearance")
                                        || billingAndPayment.getPaymentStatus().equals("Refunded")) {

                                    ViewInvoiceFragment fragment = new ViewInvoiceFragment();
                                    Bundle args = new Bundle();
                                    args.putParcelable("billDetails", billingAndPayment);
                                    args.putString("program", progName);
                                    args.putSerializable("prgMap", ((BillingAndPaymentFragment) getParentFragment()).childproid);
                                    fragment.setArguments(args);
                                    ((MainActivity) getActivity()).replaceFragment(fragment);
                                } else {
                                    if (getActivity() != null) {
                                        // Due, Rejected and Partly Paid bills open the dialog with
                                        // 0 as its fourth argument; any other status that reaches
                                        // here, such as Paid, passes 1.
                                        if (billingAndPayment.getPaymentStatus().equals("Due") || billingAndPayment.getPaymentStatus().equals("Rejected") || billingAndPayment.getPaymentStatus().equals("Partly Paid")) {
                                            billOptionsDialog = new BillOptionsDialog(getActivity(), billingAndPayment, progName, 0, ((BillingAndPaymentFragment) getParentFragment()).childproid);
                                            // The dialog is shown only while the activity is
                                            // alive, because showing a dialog on a finishing
                                            // activity makes Android throw a window token error.
                                            if (getActivity()!=null&&!getActivity().isFinishing()&&billOptionsDialog!=null) {
                                                billOptionsDialog.show();
                                            }

                                        } else {
                                            billOptionsDialog = new BillOptionsDialog(getActivity(), billingAndPayment, progName, 1, ((BillingAndPaymentFragment) getParentFragment()).childproid);
                                            if (getActivity()!=null&&!getActivity().isFinishing()&&billOptionsDialog!=null) {
                                                billOptionsDialog.show();
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }

                }));
    }

    /**
     * Shows the payment status list. The chosen label becomes stFilterTag and the visible filter
     * text, and getDataSortSync then rebuilds adapterList from the cached buckets without
     * refetching.
     */
    private void openFilterPopup() {
        if (getActivity() != null) {
            filterOptionsDialog = new EnqSortOptionsDialog(getActivity(), filterOptionsList, "inviteSort", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        stFilterTag = (String) tag;
                        txSelFilterItem.setText(stFilterTag);
                        new getDataSortSync(null).execute();
                    }
                }
            });
            // The title is set after show, on a dialog that only exists while the activity is not
            // finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                filterOptionsDialog.show();
                filterOptionsDialog.setTitle("Select payment status");
            }
        }
    }


    /**
     * Adds the search action from the shared main menu and restyles SearchView's internal views,
     * which are looked up by their appcompat ids.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The edit frame is stretched and nudged left so the query text uses the whole toolbar
        // width.
        LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);//id of the linear layout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(-10, 0, 8, 0);
        ll.setLayoutParams(layoutParams);
        searchView.setPadding(0, 0, 0, 0);
        // Removes SearchView's default width cap so that, once expanded, it can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Search");

        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        ImageView close = (ImageView) searchView.findViewById(R.id.search_close_btn);
        close.setImageResource(R.drawable.clear);

        // Any failure to load the font from assets is only logged, and the view keeps its default
        // typeface.
        searchTextView = searchView.findViewById(R.id.search_src_text);
        if (searchTextView != null) {
            searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            try {
                Typeface custom_font = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                searchTextView.setTypeface(custom_font);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            searchTextView.setTextColor(Color.WHITE);
            searchTextView.setHintTextColor(Color.WHITE);
        }

        // When the menu is recreated, for example after returning to this screen, the last query
        // is restored. The visible text then matches the search still applied to adapterList.
        if (stSearchVal != null) {
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }
        try {
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchTextView, R.drawable.cusror); //Sets a custom cursor drawable through reflection
        } catch (Exception e) {
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Whitespace-only text counts as no search. Each keystroke reruns getDataSortSync
                // on the cache, so the list narrows as the user types.
                if (text.trim().length() > 0) {
                    stSearchVal = text;
                } else {
                    stSearchVal = null;
                }

                new getDataSortSync(null).execute();
                return false;
            }
        });
    }

    /**
     * Fetches the billing records for the current school and proid, tagged "invoices" so the
     * callbacks recognise the reply. A non-zero i shows a blocking progress dialog; zero fetches
     * without one. With no network, it only stops the swipe spinner and shows MainActivity's
     * snackbar, leaving apiCallCount unchanged.
     */
    private void callApi(int i) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (i != 0) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                }
                // Counted before any reply arrives. A fetch that then fails therefore still makes
                // a later view recreation redraw from the cache, which will be the no-bills state.
                apiCallCount = apiCallCount + 1;
                VolleyService mVolleyService = new VolleyService(this);
                // The request carries the user's token. The reply arrives asynchronously in
                // notifySuccess or notifyError.
                mVolleyService.tokenBase(Request.Method.GET, "https://api.example/Prod/api/Billing_Records/" + currentUser.getSchoolid() + "/" + proid, null, "invoices", userdata.getToken());
            } else {
                // The null check covers calls made before initView has bound the swipe layout.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Binds the views, wires swipe-to-refresh to onRefresh, and attaches the adapter to
     * adapterList so later runs of getDataSortSync fill the list it already holds.
     */
    private void initView(View view) {
        txFeeTotalAmt = view.findViewById(R.id.tx_total_amount_val);
        txStCount = view.findViewById(R.id.tx_st_count_val);
        txTotalPaidAmt = view.findViewById(R.id.tx_paid_amount_val);
        txTotalClrAmt = view.findViewById(R.id.tx_clr_amount_val);
        txTotalRejAmt = view.findViewById(R.id.tx_rej_amount_val);
        txTotalRefundedAmt = view.findViewById(R.id.tx_refunded_amount_val);
        txTotalDueAmt = view.findViewById(R.id.tx_due_amount_val);
        txtotalPartialAmt = view.findViewById(R.id.tx_partial_paid_amount_val);
        txTotalPendingAmt = view.findViewById(R.id.tx_pending_amount_val);
        txResultsCount = view.findViewById(R.id.tx_results_count);
        txSelFilterItem = view.findViewById(R.id.tx_sel_sorted_item);
        filterLay = view.findViewById(R.id.filter_lay);
        sortLay = view.findViewById(R.id.sort_by_lay);
        invoicesView = view.findViewById(R.id.invoices_view);
        emptyContentlay = view.findViewById(R.id.empty_lay);
        txEmpty1 = view.findViewById(R.id.text_1);
        txEmpty2 = view.findViewById(R.id.text_2);
        txTotalAmtHeader = view.findViewById(R.id.tx_total_fee_header);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        summaryCardView = view.findViewById(R.id.summary_card_view);
        viewSep = view.findViewById(R.id.view_sep1);
        relativeLayout = view.findViewById(R.id.relative_lay);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        invoicesView.setLayoutManager(mLayoutManager);
        invoicesSummaryAdapter = new InvoicesSummaryAdapter(getActivity(), adapterList);
        invoicesView.setAdapter(invoicesSummaryAdapter);
        invoicesSummaryAdapter.notifyDataSetChanged();
        // The total header shows the current school's currency; the amounts themselves are
        // formatted without a currency symbol.
        txTotalAmtHeader.setText("Total Fee (" + currentUser.getCurrency() + ")");

    }

    /**
     * Parses the "details" array into BillingAndPayment objects and starts getDataSortSync with
     * them, which rebuilds buckets, totals and the list. A false "status" changes nothing on
     * screen, and an empty array shows the no-bills state. A JSON error is only logged, and in
     * every case the progress dialog is dismissed.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {

        if (requestType.equals("invoices")) {
            // The spinner is stopped before parsing, so a parse failure cannot leave it spinning.
            mSwipeRefreshLayout.setRefreshing(false);
            JSONObject object = (JSONObject) response;
            try {
                boolean status = object.getBoolean("status");
                if (status) {
                    JSONArray array = object.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<BillingAndPayment>>() {
                    }.getType();
                    ArrayList<BillingAndPayment> invoicesList = gson.fromJson(array.toString(), listType);
                    if (invoicesList.size() > 0) {
                        new getDataSortSync(invoicesList).execute();
                    } else {
                        setVisibleLayout(false, 0);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyProgressDialog.dismiss();
        }
    }

    /**
     * When b is true, shows the list, the summary and the result count, and ignores j. When b is
     * false, the list is hidden. j 0 means there are no bills at all: the summary and the filter
     * and sort bar are hidden and the add-bill hint is shown. j 1 means the search matched
     * nothing, and any other j means the filter matched nothing. In both of these cases the
     * summary and bar stay visible so the user can change them.
     */
    private void setVisibleLayout(boolean b, int j) {
        if (b) {
            summaryCardView.setVisibility(View.VISIBLE);
            viewSep.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.VISIBLE);
            invoicesView.setVisibility(View.VISIBLE);
            emptyContentlay.setVisibility(View.GONE);
            txResultsCount.setText(adapterList.size() + " results");
        } else {
            invoicesView.setVisibility(View.GONE);
            emptyContentlay.setVisibility(View.VISIBLE);
            txResultsCount.setText("No Results");
            if (j == 0) {
                txEmpty1.setText(st1);
                txEmpty2.setText(Html.fromHtml(st2));
                txEmpty2.setVisibility(View.VISIBLE);
                summaryCardView.setVisibility(View.GONE);
                viewSep.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
            } else if (j == 1) {
                txEmpty2.setText(st3);
                txEmpty1.setVisibility(View.GONE);
                summaryCardView.setVisibility(View.VISIBLE);
                viewSep.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);
            } else {
                txEmpty2.setText(st4);
                txEmpty1.setVisibility(View.GONE);
                summaryCardView.setVisibility(View.VISIBLE);
                viewSep.setVisibility(View.VISIBLE);
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Any failed fetch falls to the no-bills state and dismisses the dialog. Network errors show
     * the snackbar. A ServerError with status code 498 passes this fragment to
     * MainActivity.calAPILogout. Any other error shows nothing further.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (requestType.equals("invoices")) {
            mSwipeRefreshLayout.setRefreshing(false);
            setVisibleLayout(false, 0);
            MyProgressDialog.dismiss();
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(InvoicesAndRecepitsSummaryInnerFrag.this);
                    }
                }
            }
        }
    }

    /**
     * Swipe-to-refresh refetches through callApi(1), so the progress dialog appears as well as the
     * spinner.
     */
    @Override
    public void onRefresh() {
        callApi(1);
    }


    /**
     * Runs the bucket, filter, search and sort pipeline off the UI thread. Given a list, it first
     * rebuilds invoicesMap, the totals and the child count. Given null, it keeps them and only
     * recomputes adapterList from the current filter, search and sort state. Each run needs a new
     * instance, because an AsyncTask can execute only once.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        ArrayList<BillingAndPayment> invoicesList;

        public getDataSortSync(ArrayList<BillingAndPayment> invoicesList) {
            this.invoicesList = invoicesList;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only a fresh server list resets the buckets and every total; a null list skips
            // straight to filtering.
            if (invoicesList != null) {
                invoicesMap.clear();
                totalAmtVal = 0;
                pendingAmtVal = 0;
                paidAmtVal = 0;
                dueAmVal = 0;
                rejAmtVal = 0;
                refundAmtVal = 0;
                clearanceAmtVal = 0;
                partialAmtVal = 0;
                uniqueChildIDsList.clear();
                for (BillingAndPayment billingAndPayment : invoicesList) {
                    // Keeps each child id once, in first-seen order, so three bills for the same
                    // child count as one child.
                    if (uniqueChildIDsList.isEmpty()) {
                        uniqueChildIDsList.add(billingAndPayment.getChildid());
                    } else {
                        if (!uniqueChildIDsList.contains(billingAndPayment.getChildid())) {
                            uniqueChildIDsList.add(billingAndPayment.getChildid());
                        }
                    }
                    // Statuses with no case here are left out of invoicesMap and out of every
                    // total, so no filter ever shows them. A null status would throw, because a
                    // switch on a null String raises NullPointerException.
                    switch (billingAndPayment.getPaymentStatus()) {
                        case "Pending for Approval":
                            // The first bill of a status creates its bucket and later ones are
                            // appended. The key is the filter label, not the server status.
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> pendingList = new ArrayList<>();
                                pendingList.add(billingAndPayment);
                                invoicesMap.put("Pending Approval", pendingList);
                            } else {
                                if (invoicesMap.containsKey("Pending Approval")) {
                                    invoicesMap.get("Pending Approval").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> pendingList = new ArrayList<>();
                                    pendingList.add(billingAndPayment);
                                    invoicesMap.put("Pending Approval", pendingList);
                                }
                            }
                            // Amounts arrive as whole-number strings. A decimal or blank value
                            // makes Long.parseLong throw, and nothing in this task catches it.
                            pendingAmtVal = pendingAmtVal + Long.parseLong(billingAndPayment.getTotalAmount());
                            break;
                        case "Paid":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> paidList = new ArrayList<>();
                                paidList.add(billingAndPayment);
                                invoicesMap.put("Paid", paidList);
                            } else {
                                if (invoicesMap.containsKey("Paid")) {
                                    invoicesMap.get("Paid").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> paidList = new ArrayList<>();
                                    paidList.add(billingAndPayment);
                                    invoicesMap.put("Paid", paidList);
                                }
                            }
                            paidAmtVal = paidAmtVal + Long.parseLong(billingAndPayment.getTotalAmount());
                            break;
                        case "Due":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> dueList = new ArrayList<>();
                                dueList.add(billingAndPayment);
                                invoicesMap.put("Due", dueList);
                            } else {
                                if (invoicesMap.containsKey("Due")) {
                                    invoicesMap.get("Due").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> dueList = new ArrayList<>();
                                    dueList.add(billingAndPayment);
                                    invoicesMap.put("Due", dueList);
                                }
                            }
                            dueAmVal = dueAmVal + Long.parseLong(billingAndPayment.getTotalAmount());
                            break;
                        case "Partly Paid":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> dueList = new ArrayList<>();
                                dueList.add(billingAndPayment);
                                invoicesMap.put("Partly Paid", dueList);
                            } else {
                                if (invoicesMap.containsKey("Partly Paid")) {
                                    invoicesMap.get("Partly Paid").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> dueList = new ArrayList<>();
                                    dueList.add(billingAndPayment);
                                    invoicesMap.put("Partly Paid", dueList);
                                }

                            }
                            // A partly paid bill is split: the paid part adds to partialAmtVal and
                            // the rest to dueAmVal. For example, total 10000 with 4000 paid gives
                            // partial +4000 and due +6000, so the bill contributes its full 10000
                            // to the grand total.
                            long partialPaid = Long.parseLong(billingAndPayment.getTotalAmount()) - Long.parseLong(billingAndPayment.getPaid_Amount());
                            partialAmtVal = partialAmtVal + Long.parseLong(billingAndPayment.getPaid_Amount());
                            dueAmVal = dueAmVal + partialPaid;
                            break;
                        case "Rejected":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> rejList = new ArrayList<>();
                                rejList.add(billingAndPayment);
                                invoicesMap.put("Rejected", rejList);
                            } else {
                                if (invoicesMap.containsKey("Rejected")) {
                                    invoicesMap.get("Rejected").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> rejList = new ArrayList<>();
                                    rejList.add(billingAndPayment);
                                    invoicesMap.put("Rejected", rejList);
                                }
                            }
                            rejAmtVal = rejAmtVal + Long.parseLong(billingAndPayment.getTotalAmount());
                            break;
                        case "Refunded":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> refundList = new ArrayList<>();
                                refundList.add(billingAndPayment);
                                invoicesMap.put("Refunded", refundList);
                            } else {
                                if (invoicesMap.containsKey("Refunded")) {
                                    invoicesMap.get("Refunded").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> refundList = new ArrayList<>();
                                    refundList.add(billingAndPayment);
                                    invoicesMap.put("Refunded", refundList);
                                }
                            }
                            // A refunded bill counts its paid amount as paid, and only the first
                            // tracker marked "Refunded" adds to refundAmtVal, because the loop
                            // breaks there. For example, 5000 paid with a 2000 refund tracker
                            // gives paid +5000 and refund +2000.
                            paidAmtVal = paidAmtVal + Long.parseLong(billingAndPayment.getPaid_Amount());
                            for (int i = 0; i < billingAndPayment.getPaymentsTrackers().size(); i++) {
                                BillingAndPayment.PaymentsTracker payTrack = billingAndPayment.getPaymentsTrackers().get(i);
                                if (payTrack.getPaymentStatus().equals("Refunded")) {
                                    refundAmtVal = refundAmtVal + Long.parseLong(payTrack.getPaid_Amount());
                                    break;
                                }
                            }
                            break;
                        case "Subject to Clearance":
                            if (invoicesMap.isEmpty()) {
                                ArrayList<BillingAndPayment> clrList = new ArrayList<>();
                                clrList.add(billingAndPayment);
                                invoicesMap.put("Cheque Clearance", clrList);
                            } else {
                                if (invoicesMap.containsKey("Cheque Clearance")) {
                                    invoicesMap.get("Cheque Clearance").add(billingAndPayment);
                                } else {
                                    ArrayList<BillingAndPayment> clrList = new ArrayList<>();
                                    clrList.add(billingAndPayment);
                                    invoicesMap.put("Cheque Clearance", clrList);
                                }
                            }
                            // A cheque awaiting clearance counts the bill's full total under
                            // clearance, not a paid amount.
                            clearanceAmtVal = clearanceAmtVal + Long.parseLong(billingAndPayment.getTotalAmount());
                            break;
                    }

                }
                // The grand total sums every bucket and subtracts refunds. For example, pending
                // 1000, paid 5000, due 6000, partial 4000, rejected and clearance 0, and refund
                // 2000 gives 1000+5000+6000+4000-2000 = 14000.
                totalAmtVal = pendingAmtVal + paidAmtVal + dueAmVal + rejAmtVal + clearanceAmtVal + partialAmtVal - refundAmtVal;
                childCount = uniqueChildIDsList.size();
            }

            // adapterList is rebuilt on every run. With an empty map it stays empty, which
            // onPostExecute shows as the no-bills state.
            adapterList.clear();
            if (!invoicesMap.isEmpty()) {
                ArrayList<BillingAndPayment> filterdList = new ArrayList<>();
                // A null filter behaves like "All Invoices". A label with no bucket, such as
                // "Rejected" when no bill is rejected, yields an empty list.
                if (stFilterTag != null) {
                    if (stFilterTag.equals("All Invoices")) {
                        // HashMap iteration order is unspecified, so the combined list has no
                        // meaningful order until the sort below.
                        for (Map.Entry<String, ArrayList<BillingAndPayment>> entry : invoicesMap.entrySet()) {
                            filterdList.addAll(entry.getValue());
                        }
                    } else {
                        if (invoicesMap.containsKey(stFilterTag)) {
                            filterdList.addAll(invoicesMap.get(stFilterTag));
                        }
                    }
                } else {
                    for (Map.Entry<String, ArrayList<BillingAndPayment>> entry : invoicesMap.entrySet()) {
                        filterdList.addAll(entry.getValue());
                    }
                }
                if (filterdList.size() > 0) {
                    // Case-insensitive substring match on child name, then fee type, then the
                    // total amount string. The else-if chain adds each bill at most once. For
                    // example, the query "500" matches a bill of 1500.
                    if (stSearchVal != null && !stSearchVal.isEmpty()) {

                        for (BillingAndPayment billingAndPayment : filterdList) {
                            if (billingAndPayment.getChildname().toLowerCase().contains(stSearchVal.toLowerCase())) {
                                adapterList.add(billingAndPayment);
                            } else if (billingAndPayment.getFeeType().toLowerCase().contains(stSearchVal.toLowerCase())) {
                                adapterList.add(billingAndPayment);
                            } else if (billingAndPayment.getTotalAmount().toLowerCase().contains(stSearchVal.toLowerCase())) {
                                adapterList.add(billingAndPayment);
                            }
                        }
                    } else {
                        adapterList.addAll(filterdList);
                    }
                }
                if (adapterList.size() > 0) {
                    // A null sort key falls back to due date in the current due-date direction.
                    if (stSortByTag != null) {
                        switch (stSortByTag) {
                            case "Child Name":
                                Collections.sort(adapterList, new sortByName(childNameSortType));
                                break;
                            case "Due Date":
                                Collections.sort(adapterList, new sortByDueDate(dueDateSortType));
                                break;
                            case "Payment Status":
                                Collections.sort(adapterList, new sortByStatus(paymentStatusSortType));
                                break;
                            case "Amount":
                                Collections.sort(adapterList, new sortByAmount(amountSortType));
                                break;

                        }
                    } else {
                        Collections.sort(adapterList, new sortByDueDate(dueDateSortType));
                    }
                }
            }
            return null;
        }

        /**
         * The dialog shows on every run, including each search keystroke and each filter or sort
         * change.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyProgressDialog.show(getActivity(), R.string.wait_message);
        }

        /**
         * Back on the UI thread, refreshes the summary only when buckets exist. It then picks a
         * state: the list when there are results; the search (1) or filter (2) empty state when
         * buckets exist but nothing matched; otherwise no bills (0).
         */
        @Override
        protected void onPostExecute(String s) {
            MyProgressDialog.dismiss();
            if (!invoicesMap.isEmpty()) {
                setSummaryCardValues();
            }
            if (adapterList.size() > 0) {
                setVisibleLayout(true, 0);
            } else {

                if (!invoicesMap.isEmpty()) {
                    if (stSearchVal != null && !stSearchVal.isEmpty()) {
                        setVisibleLayout(false, 1);
                    } else {
                        setVisibleLayout(false, 2);
                    }

                } else {
                    setVisibleLayout(false, 0);
                }
            }

            // Passes the same refilled list to the adapter so it redraws with the new contents.
            invoicesSummaryAdapter.setData(adapterList);
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }
    }

    /**
     * Orders by payment status string, with val setting the direction. Equal statuses fall back to
     * the latest due date first regardless of val, then child name ascending, then the largest
     * amount first.
     */
    private class sortByStatus implements Comparator<BillingAndPayment> {
        int val;

        sortByStatus(int val) {
            this.val = val;
        }

        public int compare(BillingAndPayment data1, BillingAndPayment data2) {
            int result = data1.getPaymentStatus().compareTo(data2.getPaymentStatus());
            if (result == 0) {
                result = data1.getDueDate().compareTo(data2.getDueDate());
                if (result == 0) {
                    result = data1.getChildname().compareTo(data2.getChildname());
                    if (result == 0) {
                        // Amounts are compared as numbers, so 900 sorts below 1500, whereas string
                        // order would put "1500" first.
                        result = Long.valueOf(data1.getTotalAmount()).compareTo(Long.valueOf(data2.getTotalAmount())) * -1;
                    }
                } else {
                    result = result * -1;
                }
            } else {
                result = val * result;
            }
            return result;
        }
    }

    /**
     * Orders numerically by total amount with direction val. Equal amounts fall back to the latest
     * due date first, then child name ascending. Bills equal on all three keep their relative
     * order, because Collections.sort is stable.
     */
    private class sortByAmount implements Comparator<BillingAndPayment> {
        int val;

        sortByAmount(int val) {
            this.val = val;
        }

        public int compare(BillingAndPayment data1, BillingAndPayment data2) {
            int result = Long.valueOf(data1.getTotalAmount()).compareTo(Long.valueOf(data2.getTotalAmount()));
            if (result == 0) {
                result = data1.getDueDate().compareTo(data2.getDueDate());
                if (result == 0) {
                    result = data1.getChildname().compareTo(data2.getChildname());
                } else {
                    result = result * -1;
                }
            } else {
                result = val * result;
            }
            return result;
        }
    }

    /**
     * Orders by child name with direction val. The same child's bills fall back to the latest due
     * date first, then the largest amount first, regardless of val.
     */
    private class sortByName implements Comparator<BillingAndPayment> {
        int val;

        sortByName(int val) {
            this.val = val;
        }

        public int compare(BillingAndPayment data1, BillingAndPayment data2) {
            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones;
            // for example, "Zoe" comes before "adam" in ascending order.
            int result = data1.getChildname().compareTo(data2.getChildname());
            if (result == 0) {
                result = data1.getDueDate().compareTo(data2.getDueDate());
                if (result == 0) {
                    result = Long.valueOf(data1.getTotalAmount()).compareTo(Long.valueOf(data2.getTotalAmount())) * -1;
                } else {
                    result = result * -1;
                }
            } else {
                result = result * val;
            }
            return result;
        }
    }

    /**
     * Orders by getDueDate's own compareTo, with direction val; the default -1 puts the latest
     * date first. Bills due on the same date fall back to child name ascending, then the largest
     * amount first.
     */
    private class sortByDueDate implements Comparator<BillingAndPayment> {
        int val;

        sortByDueDate(int val) {
            this.val = val;
        }

        public int compare(BillingAndPayment data1, BillingAndPayment data2) {
            int result = data1.getDueDate().compareTo(data2.getDueDate());
            if (result == 0) {
                result = data1.getChildname().compareTo(data2.getChildname());
                if (result == 0) {
                    result = Long.valueOf(data1.getTotalAmount()).compareTo(Long.valueOf(data2.getTotalAmount())) * -1;
                }
            } else {
                result = result * val;
            }
            return result;
        }
    }

    /**
     * Writes the cached totals to the card. It is called after a pipeline run that found buckets,
     * and when onViewCreated redraws from the cache.
     */
    private void setSummaryCardValues() {
        txFeeTotalAmt.setText(getFormattedAmount(totalAmtVal));
        txStCount.setText(String.valueOf(childCount));
        txTotalPaidAmt.setText(getFormattedAmount(paidAmtVal));
        txTotalDueAmt.setText(getFormattedAmount(dueAmVal));
        txTotalClrAmt.setText(getFormattedAmount(clearanceAmtVal));
        txtotalPartialAmt.setText(getFormattedAmount(partialAmtVal));
        txTotalRejAmt.setText(getFormattedAmount(rejAmtVal));
        txTotalRefundedAmt.setText(getFormattedAmount(refundAmtVal));
        txTotalPendingAmt.setText(getFormattedAmount(pendingAmtVal));
    }

    /**
     * DecimalFormat repeats the size of the last group in the pattern, which is three here, so
     * 1234567 formats as "1,234,567". A negative total keeps its minus sign.
     */
    private String getFormattedAmount(long val) {
        DecimalFormat formatter = new DecimalFormat("##,##,###");
        return formatter.format(val);
    }

    /**
     * Dismisses the progress dialog and any open picker or bill dialog so none outlives the view.
     * The data fields stay in place for the next onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (sortByOptionsDialog != null) {
            if (sortByOptionsDialog.isShowing()) {
                sortByOptionsDialog.dismiss();
            }
        }

        if (filterOptionsDialog != null) {
            if (filterOptionsDialog.isShowing()) {
                filterOptionsDialog.dismiss();
            }
        }

        if (billOptionsDialog != null) {
            if (billOptionsDialog.isShowing()) {
                billOptionsDialog.dismiss();
            }
        }
    }

    /**
     * Stores the given name and flag, and rereads the current school from Shared so the next
     * request uses whichever school is now selected. It then refetches without the callApi dialog,
     * although onPostExecute's run will still show one while rebuilding the list.
     */
    public void resetData(String name, boolean t) {
        this.name = name;
        this.refresh = t;
        currentUser = sp.getCurrentSchool(getActivity());
        callApi(0);
    }
}
