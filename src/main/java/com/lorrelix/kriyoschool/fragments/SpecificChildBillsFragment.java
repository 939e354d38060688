/*
 * Shows one child's invoices as a list under a swipeable pager of fee details for each program.
 * The user can open a bill, or select paid bills for a consolidated receipt. onCreate reads the
 * child, the program map and the program name from the arguments. onViewCreated builds the views
 * through initView and, on its first pass, fires two token-authenticated GET requests; their
 * results come back through notifySuccess or notifyError, keyed by request code. The bill list,
 * fee list and selection list are fields that outlive the view, so a recreated view rebinds new
 * adapters to the same data, and the selection feeds the download button that opens the receipt in
 * a browser.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.BillListAdapterP;
import com.lorrelix.kriyoschool.adapters.ChildProgramFeeDetailsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.BillingAndPayment;
import com.lorrelix.kriyoschool.models.BillingAndpaymentP;
import com.lorrelix.kriyoschool.models.ChildDiscountModel;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.BillOptionsDialog;
import com.lorrelix.kriyoschool.utils.HorizontalMarginItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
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
 * Acts as the IResult callback for every VolleyService request it starts, so one pair of notify
 * methods serves request codes 101, 102 and 103.
 */
public class SpecificChildBillsFragment extends Fragment implements IResult {
    private Shared sp;
    private Userdata.Details currentUser;
    private SummaryChiledModel chiledModel;
    /**
     * Child id taken from the argument model; used in the bill and fee request paths and passed to
     * the fee adapter.
     */
    private String studentId;
    private Userdata userdata;
    private TabLayout tabLayout;
    private ViewPager2 prgFeePager;
    private FloatingActionButton addFab;
    private RecyclerView invoicesView;
    private LinearLayout emptyContentLay;
    private TextView emptyText2;
    /**
     * Bills from the last non-empty 101 or 103 response. It is cleared and refilled in place,
     * never replaced, because initView builds the bill adapter from this same list.
     */
    private ArrayList<BillingAndpaymentP> billingAndPayments = new ArrayList<>();
    private BillListAdapterP billListAdapter;
    private ChildProgramFeeDetailsAdapter childProgramFeeDetailsAdapter;
    /**
     * Program name mapped to program id, copied from the arguments. The tap handler searches it by
     * id to recover a name, and the map is forwarded to the screens opened from here.
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    /**
     * One fee entry per program for the pager, rebuilt in place from the 102 response.
     */
    private ArrayList<ChildDiscountModel.Fee> feeDetails = new ArrayList<>();
    private ImageView imgDownload;
    private Dialog downloadPopup;
    private TextWithSingleButtonPopup textWithSingleButtonPopup;
    private BillOptionsDialog billOptionsDialog;
    /**
     * Program name from the arguments; the value "untagged" blocks adding invoices.
     */
    private String stPrgName;
    /**
     * Counts passes through onViewCreated. Zero means the data has not been requested yet, so
     * later view recreations only refresh the adapters instead of refetching.
     */
    int i = 0;
    /**
     * HTML pieces for the empty-state hint, rendered with Html.fromHtml in initView so the plus
     * sign shows in colour inside the sentence.
     */
    String next = "<font color='#48cfae'>'+'</font>";
    String first = "To add a new invoice, click on the " + next + " button in the" +
            " bottom right corner of this screen.";
    /**
     * Paid bills chosen for a consolidated receipt. Every entry shares the first entry's program
     * name, and the list is also handed to the bill adapter.
     */
    private ArrayList<BillingAndpaymentP> selBillsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments are a precondition here: the child parcel is read straight from them.
        Bundle args = getArguments();
        sp = new Shared();
        chiledModel = args.getParcelable("child");
        if (chiledModel != null) {
            studentId = chiledModel.getId();
        }
        // putAll copies the passed map into the field's own HashMap, so later changes to this
        // field do not touch the caller's map.
        if (args.containsKey("prgMap")) {
            prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
        }
        if (args.containsKey("programname")) {
            stPrgName = args.getString("programname");
        }
        // Token and selected school come from Shared; every request below needs both.
        userdata = sp.getuserData(getContext());
        currentUser = sp.getCurrentSchool(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.specific_child_invoices_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets up the host activity for this screen: portrait only, keyboard hidden, drawer
        // locked, header icons and profile picture hidden, and a title built from the child's
        // first name.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText(chiledModel.getFirstname() + "'s Invoices");

        }

        initView(view);
        // The first pass loads data; later passes reuse the retained lists.
        if (i == 0) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // Request 101 fetches the child's bills and 102 the fee and discount data. Both
                // share one progress dialog, and whichever response arrives first dismisses it,
                // because each notify method starts with a dismiss.
                new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Child_Bills/" + currentUser.getSchoolid() + "/"
                        + studentId, null, "101", userdata.getToken());

                new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/get_Child_Fee_Discounts/" + currentUser.getSchoolid() + "/"
                        + studentId, null, "102", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
            // Incremented even when offline, so a later view recreation does not retry the
            // requests.
            i++;
        } else {

            // Returning pass: initView has just built new adapters around the retained lists, so
            // notifying them redraws the earlier data. The empty state is then derived from the
            // bill count.
            childProgramFeeDetailsAdapter.notifyDataSetChanged();
            billListAdapter.notifyDataSetChanged();

            if (billingAndPayments.size() > 0) {
                invoicesView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                invoicesView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }

        // One touch listener handles both gestures. A long press starts or extends the selection,
        // and a plain tap either extends it as well or opens the bill.
        invoicesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), invoicesView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onLongClick(View view, int position) {
                        // A touch that maps to no row is ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            BillingAndpaymentP model = billingAndPayments.get(position);
                            // Only bills whose status is exactly "Paid" can be selected. The first
                            // selected bill fixes the program, and a bill from another program is
                            // refused with an alert. Long-pressing an already selected bill
                            // deselects it, because contains removes the match and returns true.
                            if (model.getPaymentStatus().equals("Paid")) {

                                if (selBillsList.size() > 0) {
                                    if (selBillsList.get(0).getProgramname().equals(model.getProgramname())) {
                                        if (!contains(model.get_id())) {
                                            selBillsList.add(model);
                                        }
                                    } else {
                                        showAlert("Select invoices of one program at a time");
                                    }
                                } else {
                                    // An empty selection accepts any paid bill as its first entry.
                                    selBillsList.add(model);
                                }
                            } else {
                                showAlert("Select PAID bills to download a consolidated fee receipt");
                            }

                            // Pushes the selection to the adapter after every long press,
                            // including refused ones, so the adapter always gets the current
                            // selBillsList.
                            billListAdapter.setData(selBillsList);
                        }
                    }

                    @Override
                    public void onClick(View view, final int position) {
                        ViewInvoiceFragment subFrag;
                        if (position != RecyclerView.NO_POSITION) {
                            // Reads the row from the adapter's list; initView builds the adapter
                            // from billingAndPayments, the list the long-press path indexes.
                            BillingAndpaymentP model = billListAdapter.billingAndPayments.get(position);
                            // While any bill is selected, a tap behaves like a long press, so the
                            // user can keep picking bills with short taps.
                            if (selBillsList.size() > 0) {
                                if (model.getPaymentStatus().equals("Paid")) {

                                    if (selBillsList.size() > 0) {
                                        if (selBillsList.get(0).getProgramname().equals(model.getProgramname())) {
                                            if (!contains(model.get_id())) {
                                                selBillsList.add(model);
                                            }
                                        } else {
                                            showAlert("Select invoices of one program at a time");
                                        }
                                    } else {
                                        selBillsList.add(model);
                                    }
                                } else {
                                    showAlert("Select PAID bills to download a consolidated fee receipt");
                                }

                                billListAdapter.setData(selBillsList);
                            } else {

                                // Outside selection mode, the row model is copied field by field
                                // into a BillingAndPayment, the type the detail screens receive.
                                // The child name is the first name plus the last name only when
                                // present, e.g. "Asha" alone when the last name is null.
                                BillingAndPayment billDetails = new BillingAndPayment();
                                billDetails.set__v(model.get__v());
                                billDetails.set_id(model.get_id());
                                billDetails.setBillId(model.getBillId());
                                billDetails.setChildid(model.getChildid());
                                billDetails.setChildname(chiledModel.getFirstname() + (chiledModel.getLastname() != null ? " " + chiledModel.getLastname() : ""));
                                billDetails.setCreatedOn(model.getCreatedOn());
                                billDetails.setDueDate(model.getDueDate());
                                billDetails.setFeeType(model.getFeeType());
                                billDetails.setMode_Of_Payment(model.getMode_Of_Payment());
                                billDetails.setPaid_Amount(model.getPaid_Amount());
                                billDetails.setPaid_By_Name(model.getPaid_By_Name());
                                billDetails.setPaid_By_Relation(model.getPaid_By_Relation());
                                billDetails.setPaymentDate(model.getPaymentDate());
                                billDetails.setPaymentStatus(model.getPaymentStatus());
                                billDetails.setPGID(model.getPGID());
                                billDetails.setPGName(model.getPGName());
                                billDetails.setProgramid(model.getProgramid());
                                billDetails.setReferenceNumber(model.getReferenceNumber());
                                billDetails.setSchool_Display_Name(model.getSchool_Display_Name());
                                billDetails.setSchool_receiptno(model.getSchool_receiptno());
                                billDetails.setSchoolAddress(model.getSchoolAddress());
                                billDetails.setSchoolid(model.getSchoolid());
                                billDetails.setSchoolLogo(model.getSchoolLogo());
                                billDetails.setTotalAmount(model.getTotalAmount());
                                billDetails.setUpdated(model.getUpdated());
                                billDetails.setTax(model.getTax());
                                billDetails.setPretaxAmount(model.getPretaxAmount());
                                billDetails.setGatewayName(model.getGatewayName());
                                ArrayList<BillingAndPayment.FeeDetails> feeDetailsses = new ArrayList<>();
                                // Fee lines are converted one by one into the target nested type.
                                for (int i = 0; i < model.getFeeDetails().size(); i++) {
                                    BillingAndPayment.FeeDetails feedetails = new BillingAndPayment.FeeDetails();
                                    BillingAndpaymentP.FeeDetails feedetailss = model.getFeeDetails().get(i);
                                    feedetails.set_id(feedetailss.get_id());
                                    feedetails.setFeeTag(feedetailss.getFeeTag());
                                    feedetails.setFeeTag_amount(feedetailss.getFeeTag_amount());
                                    feedetails.setFeeTagTax(feedetailss.getFeeTagTax());
                                    feedetails.setFeeTagPreTaxAmount(feedetailss.getFeeTagPreTaxAmount());

                                    feeDetailsses.add(feedetails);
                                }
                                billDetails.setFeeDetails(feeDetailsses);


                                ArrayList<BillingAndPayment.PaymentsTracker> feeTrackerList = new ArrayList<>();
                                // Payment trackers may be absent; in that case an empty list is
                                // set rather than null.
                                if (model.getPaymentsTrackers() != null) {
                                    for (int i = 0; i < model.getPaymentsTrackers().size(); i++) {
                                        BillingAndPayment.PaymentsTracker paymentsTracker = new BillingAndPayment.PaymentsTracker();
                                        BillingAndpaymentP.PaymentsTracker paymentsTracker1 = model.getPaymentsTrackers().get(i);
                                        paymentsTracker.set_id(paymentsTracker1.get_id());
                                        paymentsTracker.setPaymentStatus(paymentsTracker1.getPaymentStatus());
                                        paymentsTracker.setPaymentDate(paymentsTracker1.getPaymentDate());
                                        paymentsTracker.setPaymentUpdatedTime(paymentsTracker1.getPaymentUpdatedTime());
                                        paymentsTracker.setReferenceNumber(paymentsTracker1.getReferenceNumber());
                                        paymentsTracker.setPaid_By_Name(paymentsTracker1.getPaid_By_Name());
                                        paymentsTracker.setPaid_By_Relation(paymentsTracker1.getPaid_By_Relation());
                                        paymentsTracker.setPaid_Amount(paymentsTracker1.getPaid_Amount());
                                        paymentsTracker.setMode_Of_Payment(paymentsTracker1.getMode_Of_Payment());
                                        paymentsTracker.setSchool_receiptno(paymentsTracker1.getSchool_receiptno());
                                        paymentsTracker.setCollectedBy(paymentsTracker1.getCollectedBy());
                                        paymentsTracker.setReason(paymentsTracker1.getReason());
                                        feeTrackerList.add(paymentsTracker);
                                    }
                                }
                                billDetails.setPaymentsTrackers(feeTrackerList);

                                // prgMap maps name to id, so the name is found by scanning for an
                                // entry whose value equals the bill's program id. If several names
                                // share that id, whichever the HashMap yields first wins; with no
                                // match, the name stored on the bill is used.
                                String programName = null;
                                for (Map.Entry<String, String> entry : prgMap.entrySet()) {
                                    if (entry.getValue().equals(billDetails.getProgramid())) {
                                        programName = entry.getKey();
                                        break;
                                    }
                                }
                                if (programName == null) {
                                    programName = model.getProgramname();
                                }
                                // Status picks what opens. Pending for Approval, Subject to
                                // Clearance and Refunded open a ViewInvoiceFragment. Due, Rejected
                                // and Partly Paid open BillOptionsDialog with mode 0, and every
                                // other status, Paid included, uses mode 1.
                                if (model.getPaymentStatus().equals("Pending for Approval") ||
                                        model.getPaymentStatus().equals("Subject to Clearance") ||
                                        model.getPaymentStatus().equals("Refunded")) {
                                    subFrag = new ViewInvoiceFragment();
                                    Bundle args = new Bundle();
                                    args.putParcelable("billDetails", billDetails);
                                    args.putString("program", programName);
                                    // The detail screen gets the converted bill, the resolved
                                    // program name and the program map.
                                    args.putSerializable("prgMap", prgMap);
                                    subFrag.setArguments(args);
                                    ((MainActivity) getActivity()).replaceFragment(subFrag);
                                } else if (model.getPaymentStatus().equals("Due") ||
                                        model.getPaymentStatus().equals("Rejected") ||
                                        model.getPaymentStatus().equals("Partly Paid")) {
                                    billOptionsDialog = new BillOptionsDialog(getActivity(),
                                            billDetails, programName, 0, prgMap);
                                    // The dialog is shown only while the activity exists and is
                                    // not finishing, since a dialog needs a live window to attach
                                    // to.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        billOptionsDialog.show();
                                    }
                                } else {
                                    billOptionsDialog = new BillOptionsDialog(getActivity(),
                                            billDetails, programName, 1, prgMap);
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        billOptionsDialog.show();
                                    }
                                }
                            }
                        }
                    }
                }));

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding is refused when the program name is "untagged". Otherwise the add screen
                // gets the program map, the child and this program name.
                if (stPrgName.equals("untagged")) {
                    AppController.getInstance().setToast("You can add invoice only for children in a valid program");
                } else {
                    AppController.getInstance().trackEvent("Add New Bill");
                    AddNewInvoiceFrag subFrag = new AddNewInvoiceFrag();
                    Bundle args = new Bundle();
                    args.putSerializable("prgMap", prgMap);
                    args.putParcelable("child", chiledModel);
                    args.putString("program", stPrgName);
                    subFrag.setArguments(args);

                    ((MainActivity) getActivity()).replaceFragment(subFrag);
                }

            }
        });


        imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // A consolidated receipt needs at least two selected bills; with none
                    // selected, the alert explains how to start selecting.
                    if (selBillsList.size() > 0) {
                        if (selBillsList.size() == 1) {
                            showAlert("Select atleast 2 invoices to download the consolidated receipt");
                        } else {
                            openDownloadAlertPopup();
                        }
                    } else {
                        showAlert("Long press hold on any invoice to select & download the consolidated fee receipt");

                    }
                }
            }
        });
    }

    /**
     * Builds a centred confirmation dialog with a transparent window background. Its DOWNLOAD
     * button closes the dialog and then starts the browser download through goToLoadWeburl.
     */
    private void openDownloadAlertPopup() {

        if (getActivity() != null) {
            downloadPopup = new Dialog(getActivity());
            downloadPopup.setContentView(R.layout.text_with_single_button_lay);
            downloadPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            downloadPopup.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            downloadPopup.getWindow().setGravity(Gravity.CENTER);
            downloadPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            downloadPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txview = downloadPopup.findViewById(R.id.txview);
            txview.setText("You can access this fee receipt pdf from 'Downloads' folder on your phone");
            Button update = downloadPopup.findViewById(R.id.update);
            update.setText("DOWNLOAD");
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadPopup.dismiss();
                    // The activity is checked again because the click can arrive after the
                    // fragment has detached.
                    if (getActivity() != null) {
                        goToLoadWeburl();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                downloadPopup.show();
            }

        }
    }

    /**
     * Builds the consolidated receipt URL from the first selected bill's school and child ids,
     * every selected bill id and the session token, then opens it in a browser.
     */
    private void goToLoadWeburl() {
        if (getActivity() != null) {
            Shared shared = new Shared();
            String jwtToken = shared.getuserData(getActivity()).getToken();
            // The ids are appended through ArrayList.toString, so two ids a and b appear in the
            // query as "[a, b]".
            ArrayList<String> billIds = new ArrayList<>();
            for (BillingAndpaymentP model : selBillsList) {
                billIds.add(model.get_id());
            }
            String url = "https://receipts.example/multibillpdf?schoolid=P_"+selBillsList.get(0).getSchoolid()+"&staffid="+selBillsList.get(0).getChildid()+"&ids="
                    + billIds+"&token="+jwtToken;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Chrome is targeted first. When it is not installed, startActivity throws
            // ActivityNotFoundException and the catch retries with an intent any browser can
            // handle.
            i.setPackage("com.android.chrome");
            try {
                // The selection is cleared and pushed to the adapter before launching, so it is
                // already empty whichever branch opens the page.
                selBillsList.clear();
                billListAdapter.setData(selBillsList);
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
                // Chrome not installed: let the system pick a browser
                Intent fallback = new Intent(Intent.ACTION_VIEW);
                fallback.setData(Uri.parse(url));
                startActivity(fallback);
            }
        }
    }

    /**
     * Returns whether billID is already selected and, as a side effect, removes it. Callers add
     * the bill only on false, so calling this on a selected bill toggles it off. Example: with
     * selection [x, y], contains("x") leaves [y] and returns true.
     */
    private boolean contains(String billID) {
        for (int i = 0; i < selBillsList.size(); i++) {
            if (selBillsList.get(i).get_id().equals(billID)) {
                selBillsList.remove(i);
                return true;
            }
        }
        return false;
    }


    /**
     * Binds views and adapters. It runs on every onViewCreated, so adapters and decorations are
     * rebuilt each time around the retained lists.
     */
    private void initView(View view) {
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        emptyText2 = (TextView) view.findViewById(R.id.text_2);
        emptyText2.setText(Html.fromHtml(first));
        prgFeePager = view.findViewById(R.id.view_pager);
        // Keeps one page on each side laid out, so the neighbouring cards are already drawn when
        // they peek in.
        prgFeePager.setOffscreenPageLimit(1);
        float nextItemVisibleDx = getActivity().getResources().getDimension(R.dimen.viewpager_next_item_visible);
        float currentItemHorizontalMarginDp = getActivity().getResources().getDimension(R.dimen.viewpager_current_item_horizontal_margin);
        // Distance a neighbouring page is pulled toward the centre: the visible slice of the next
        // page plus the current page's horizontal margin.
        float pagerTranslationX = nextItemVisibleDx + currentItemHorizontalMarginDp;
        ViewPager2.PageTransformer pageTransformer = new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Position 0 is the current page and ±1 its neighbours. At position 1 a page
                // shifts left by pagerTranslationX and is scaled to 75% height (1 - 0.25 × 1); the
                // current page stays unmoved at full size.
                page.setTranslationX(-pagerTranslationX * position);
                page.setScaleY(1 - 0.25f * Math.abs(position));
            }
        };
        prgFeePager.setPageTransformer(pageTransformer);
        prgFeePager.addItemDecoration(new HorizontalMarginItemDecoration(getActivity(), (int) currentItemHorizontalMarginDp));

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        invoicesView = (RecyclerView) view.findViewById(R.id.invoices_view);
        addFab = (FloatingActionButton) view.findViewById(R.id.add_fab);
        childProgramFeeDetailsAdapter = new ChildProgramFeeDetailsAdapter(getActivity(), feeDetails, studentId);
        prgFeePager.setAdapter(childProgramFeeDetailsAdapter);

        // Links the tab strip to the pager pages. The strategy sets no text or icon, so the tabs
        // only follow the page count and the current page.
        new TabLayoutMediator(tabLayout, prgFeePager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

            }
        }
        ).attach();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        invoicesView.setLayoutManager(mLayoutManager);
        invoicesView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The bill adapter is given the selection list as well as the bills.
        billListAdapter = new BillListAdapterP(getActivity(), billingAndPayments, selBillsList);
        invoicesView.setAdapter(billListAdapter);
        imgDownload = view.findViewById(R.id.img_download);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        if (requestType.equals("101") || requestType.equals("103")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A false status leaves the current list and visibility untouched.
                if (jsonObject.getBoolean("status")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<BillingAndpaymentP>>() {
                    }.getType();
                    ArrayList<BillingAndpaymentP> response1 = gson.fromJson(jsonArray.toString(), listType);
                    // An empty result keeps the old bills in the list and only switches to the
                    // empty-state view.
                    if (response1.size() > 0) {
                        billingAndPayments.clear();
                        billingAndPayments.addAll(response1);

                        // Each bill's update history is sorted with CustomComparator2 before it is
                        // displayed.
                        for (BillingAndpaymentP model : response1) {
                            if (model.getUpdated() != null) {
                                Collections.sort(model.getUpdated(), new CustomComparator2());
                            }
                        }

                        invoicesView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    } else {
                        invoicesView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }
                    billListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (jsonObject.getBoolean("status")) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ChildDiscountModel>() {
                    }.getType();
                    // The whole object, not just a details array, is parsed into
                    // ChildDiscountModel, which supplies both the fee list and the child's program
                    // list.
                    ChildDiscountModel response1 = gson.fromJson(jsonObject.toString(), listType);
                    feeDetails.clear();
                    feeDetails.addAll(response1.getFee());

                    // drop fees whose program is not among the child's programs
                    for (int i = 0; i < response1.getFee().size(); i++) {
                        // Matching is by program name. Example: programs [A, B] and fees [A, C]
                        // leave [A] after this loop, and the next loop adds an empty B, giving [A,
                        // B].
                        boolean found = false;
                        for (int j = 0; j < response1.getPrograms().size(); j++) {
                            if (response1.getPrograms().get(j).getProgramname().equals(response1.getFee().get(i)
                                    .getProgramname())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // Removes by object from feeDetails while the loop walks the
                            // response's own list, so removals do not shift the indices being
                            // iterated.
                            feeDetails.remove(response1.getFee().get(i));
                        }
                    }

                    // add an empty fee entry for each program that has none
                    for (int i = 0; i < response1.getPrograms().size(); i++) {
                        boolean found = false;
                        for (int j = 0; j < feeDetails.size(); j++) {
                            if (response1.getPrograms().get(i).getProgramname().equals(feeDetails.get(j)
                                    .getProgramname())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            // The placeholder carries only the program name and id, so the pager
                            // still shows a page for a program that has no fee data.
                            ChildDiscountModel.Fee model = new ChildDiscountModel.Fee();
                            model.setProgramname(response1.getPrograms().get(i).getProgramname());
                            model.setProgramid(response1.getPrograms().get(i).getProgramid());
                            feeDetails.add(model);
                        }
                    }
                    childProgramFeeDetailsAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            NetworkResponse networkResponse = error.networkResponse;
            String responseBody = null;
            String errorMsg1 = null;
            try {
                responseBody = new String(error.networkResponse.data, "utf-8");
                int errorCode = networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                // The message is read before the status check, so a body without a message skips
                // the 498 handling as well.
                errorMsg1 = jsonObject.getString("message");
                // Status 498 starts the activity's logout flow, with this fragment passed as the
                // callback.
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(SpecificChildBillsFragment.this);
                    }
                } else {
                    // Bill requests fall back to the empty state; other requests show the server's
                    // message as a toast.
                    if (requestType.equals("101") || requestType.equals("103")) {
                        invoicesView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    } else {
                        if (errorMsg1 != null) {
                            AppController.getInstance().setToast(errorMsg1);
                        }
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Re-reads the selected school and requests the bills again under code 103, which
     * notifySuccess handles like 101. The fee pager is not refreshed by this call.
     */
    public void resetData(String name, boolean isPrgUpdated) {
        currentUser = sp.getCurrentSchool(getActivity());
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Child_Bills/" + currentUser.getSchoolid() + "/"
                + studentId, null, "103", userdata.getToken());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses every dialog still showing, so none outlives the view it was opened from.
        if (billOptionsDialog != null && billOptionsDialog.isShowing()) {
            billOptionsDialog.dismiss();
        }
        if (downloadPopup != null && downloadPopup.isShowing()) {
            downloadPopup.dismiss();
        }
        if (textWithSingleButtonPopup != null && textWithSingleButtonPopup.isShowing()) {
            textWithSingleButtonPopup.dismiss();
        }
    }

    /**
     * Shows msg in a popup that ignores outside taps and the back key; the button callback adds no
     * action of its own. Each call replaces the stored popup, which onDestroyView uses for
     * dismissal.
     */
    private void showAlert(String msg) {
        if (getActivity() != null) {
            textWithSingleButtonPopup = new TextWithSingleButtonPopup(getActivity(), msg, new TextWithSingleButtonPopup.btnClickListener() {
                @Override
                public void onClickBtn() {

                }
            });
            textWithSingleButtonPopup.setCanceledOnTouchOutside(false);
            textWithSingleButtonPopup.setCancelable(false);
            if (!getActivity().isFinishing()) {
                if (textWithSingleButtonPopup != null && !textWithSingleButtonPopup.isShowing()) {
                    textWithSingleButtonPopup.show();
                }
            }
        }
    }

    /**
     * Orders update entries by updatedTime in descending order, ignoring case, by negating the
     * ascending string comparison; for example "b" sorts before "a".
     */
    private class CustomComparator2 implements Comparator<Prog.Updated> {
        @Override
        public int compare(Prog.Updated prog1, Prog.Updated prog2) {

            return -1 * prog1.getUpdatedTime().compareToIgnoreCase(prog2.getUpdatedTime());
        }
    }
}
