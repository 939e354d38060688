/*
 * Shows the children of one school program as a three-column grid, loads them from the backend,
 * and offers per-child actions as well as bulk actions on a multi-child selection. The selection
 * lives in the enclosing ChildrenProfilesParentFragment's selectedChildList. The grid adapter, the
 * tap handlers, doUiChanges and the batch methods all read and change that list, so this fragment
 * must be hosted inside that parent. Every request goes through VolleyService with a string tag,
 * and notifySuccess or notifyError branch on that tag. Deactivate, delete and graduate send one
 * request per selected child and count the replies; once the last one arrives, delete and graduate
 * remove the successful children's profile pictures from S3, and all three clear the selection and
 * reload the list.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ChildrenProfilesAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ActivitiesModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the IResult callback for its own list, slot-check and counter requests, and as the
 * swipe listener whose pull reloads the list through onRefresh.
 */
public class ChildrenProfilesMainFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private Shared sp;
    private CustomPopupWindow customPopupWindow;
    private FastScrollRecyclerView mRecyclerView;
    private ChildrenProfilesAdapter childrenProfilesAdapter;
    private FloatingActionButton addFab;
    private LinearLayout emptyContentLay;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * prgTitle is the program name passed in under TAB_TITLE; pgrNameNoSpace is that name
     * URL-encoded and is used as a path segment of the list request.
     */
    private String prgTitle, pgrNameNoSpace;

    private TextView txEmptyText1, txEmptyText2;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    /**
     * Backing list shared by reference with childrenProfilesAdapter, so it is cleared and refilled
     * in place rather than reassigned. Positions reported by the touch listener index straight
     * into it.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private int var = 0;
    /**
     * Bulk actions shown in the three-dots popup. The strings must match the case labels in
     * openOptionsPopup exactly, or a tap on them does nothing.
     */
    private ArrayList<String> menuOptions;
    private SelectItemsDialog selectItemsDialog;
    private SelectItemsDialog callParentsDialog;
    /**
     * Per-child options for a single tap. Each name must match a case in the item tap switch, and
     * the list order is the order the dialog shows them in.
     */
    private ArrayList<ActivitiesModel> optionsList = new ArrayList<ActivitiesModel>();
    /**
     * Profile picture URIs of the children whose delete or graduate request succeeded in the
     * current batch. queueOnSuccess fills it and goToDeleteFilesFromS3 empties it.
     */
    private ArrayList<Uri> deletFilesList = new ArrayList<>();
    /**
     * totalSelChildsApis starts at the selection size and drops by one on every reply, success or
     * failure; successSelChildApis counts successes only. The batch ends when the total reaches
     * zero. For example, 4 selected children with 3 successes and 1 failure end with total 0 and
     * success 3, so the toast reads "3 childs ...".
     */
    private int totalSelChildsApis, successSelChildApis;

    // AWS S3
    AmazonS3Client s3;
    TransferUtility transferUtility;

    /**
     * Stores the program title under TAB_TITLE, where onCreate reads it back; the argument bundle
     * stays with the fragment when the system recreates it.
     */
    public static ChildrenProfilesMainFragment newInstance(String title) {
        ChildrenProfilesMainFragment f = new ChildrenProfilesMainFragment();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onPrepareOptionsMenu is not invoked for this fragment, and the
        // three-dots entry would never be wired up.
        setHasOptionsMenu(true);
        // Relies on the arguments set by newInstance; the title both labels screens opened from
        // here and selects which children are loaded.
        prgTitle = getArguments().getString("TAB_TITLE", null);
        try {
            // URLEncoder produces form encoding, so a space becomes '+'; the replace turns it into
            // %20 so it works as a URL path segment. Example: "Play Group" becomes "Play+Group"
            // and then "Play%20Group", while "A&B" becomes "A%26B". If encoding throws,
            // pgrNameNoSpace stays null.
            pgrNameNoSpace = URLEncoder.encode(prgTitle, "UTF-8")
                    .replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp = new Shared();
        // currentSchool supplies the school id, the record id and the first name used in request
        // paths and bodies; userdata supplies the token sent with every request.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
        // Order here is the order the bulk popup lists the actions.
        menuOptions = new ArrayList<>();
        menuOptions.add("Deactivate");
        menuOptions.add("Delete");
        menuOptions.add("Graduate");
        menuOptions.add("Promote");
        optionsList.clear();
        optionsList.add(new ActivitiesModel("Profile", R.drawable.ic_profile_option));
        optionsList.add(new ActivitiesModel("Call Parents", R.drawable.ic_phone_icon_new));
        optionsList.add(new ActivitiesModel("Invoices", R.drawable.ic_invoice_option));
        optionsList.add(new ActivitiesModel("Attachments", R.drawable.ic_attach_option));
        optionsList.add(new ActivitiesModel("Authorised Pickups", R.drawable.ic_authorized_pickup_option));
        // AWS
        s3 = new AWSUtility().credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3)
                .context(getActivity().getApplicationContext()).build();
        // AWS end
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout must contain every id that initView looks up.
        return inflater.inflate(R.layout.child_profiles_main_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView builds a new adapter over the existing totalChildsList, so a recreated view
        // shows the children already loaded.
        initView(view);
        // isRefresh starts true, so the first view creation fetches the list. When only the view
        // is recreated (for example, on returning from a screen opened here), the fields survive
        // and the cached list is shown without a request, unless refreshData has set the flag
        // again.
        if (isRefresh) {
            isRefresh = false;
            calGetStudentsApi();
        } else {
            if (totalChildsList.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
            childrenProfilesAdapter.notifyDataSetChanged();
        }
        // Re-applies the FAB icon and the tab lock for any selection still held by the parent.
        doUiChanges();
        addFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FAB doubles as "add" and "cancel selection". With nothing selected, it asks
                // the backend for a free slot before opening the add-child screen; otherwise it
                // clears the selection and redraws every cell.
                if (getParentFragment() != null) {
                    if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() == 0) {
                        if (getActivity() != null) {
                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                // This progress dialog is dismissed in the slotsCheck branch of
                                // notifySuccess or notifyError.
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                new VolleyService(ChildrenProfilesMainFragment.this)
                                        .tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/SlotsChecking/" + currentSchool.getSchoolid(), null, "slotsCheck", userdata.getToken());

                            } else {
                                ((MainActivity) getActivity()).showSnack();
                            }
                        }
                    } else {
                        ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.clear();
                        doUiChanges();
                        childrenProfilesAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Tap and long-press handling for the grid cells; the position indexes totalChildsList.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position != RecyclerView.NO_POSITION) {
                    // Outside selection mode, a tap opens the per-child options dialog. Once
                    // anything is selected, a tap only toggles that child's selection.
                    if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() == 0) {
                        final SummaryChiledModel product = totalChildsList.get(position);
                        // The dialog hands the chosen ActivitiesModel back through setTag, and the
                        // switch dispatches on its name; product is final so the callback can use
                        // the tapped child.
                        selectItemsDialog = new SelectItemsDialog(getActivity(), optionsList, "childOptions", new SelectItemsDialog.SelectTag() {
                            @Override
                            public void setTag(Object tag) {
                                if (getActivity() != null) {
                                    if (tag instanceof ActivitiesModel) {
                                        switch (((ActivitiesModel) tag).getName()) {
                                            // Opens the child's profile screen with its id and
                                            // this program's title.
                                            case "Profile":
                                                Bundle product_bundle = new Bundle();
                                                product_bundle.putString("childId", product.getId());
                                                product_bundle.putString("programname", prgTitle);
                                                ViewChildFragment viewChildFragment = new ViewChildFragment();
                                                viewChildFragment.setArguments(product_bundle);
                                                ((MainActivity) getActivity()).replaceFragment(viewChildFragment);
                                                break;

                                            case "Call Parents":
                                                goToCallToParents(product);
                                                break;

                                            case "Authorised Pickups":
                                                Bundle childbundle = new Bundle();
                                                childbundle.putString("childId", product.getId());
                                                AuthorisedPickupsFragment authorisedPickupsFragment = new AuthorisedPickupsFragment();
                                                authorisedPickupsFragment.setArguments(childbundle);
                                                if (getActivity() != null) {
                                                    ((MainActivity) getActivity()).replaceFragment(authorisedPickupsFragment);
                                                }
                                                break;

                                            case "Attachments":
                                                Bundle attachmentsbundle = new Bundle();
                                                attachmentsbundle.putString("childId", product.getId());
                                                attachmentsbundle.putString("childName", product.getFirstname());
                                                ViewChildAttachmentsFragment viewChildAttachmentsFragment = new ViewChildAttachmentsFragment();
                                                viewChildAttachmentsFragment.setArguments(attachmentsbundle);
                                                ((MainActivity) getActivity()).replaceFragment(viewChildAttachmentsFragment);
                                                break;

                                            case "Invoices":
                                                // Either the BillingReceipts or the
                                                // InvoicesLimitedAccess permission opens the same
                                                // bills screen with the child, the program title and
                                                // the parent's childproid map; with neither,
                                                // setpopUp shows the InvoicesLimitedAccess text.
                                                if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.BillingReceipts))) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("child", product);
                                                    bundle.putString("programname", prgTitle);
                                                    bundle.putSerializable("prgMap", ((ChildrenProfilesParentFragment) getParentFragment()).childproid);
                                                    SpecificChildBillsFragment specificChildBillsFragment = new SpecificChildBillsFragment();
                                                    specificChildBillsFragment.setArguments(bundle);
                                                    ((MainActivity) getActivity()).replaceFragment(specificChildBillsFragment);
                                                } else if (((MainActivity) getActivity()).hasPermission(getActivity().getResources().getString(R.string.InvoicesLimitedAccess))) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("child", product);
                                                    bundle.putString("programname", prgTitle);
                                                    bundle.putSerializable("prgMap", ((ChildrenProfilesParentFragment) getParentFragment()).childproid);
                                                    SpecificChildBillsFragment specificChildBillsFragment = new SpecificChildBillsFragment();
                                                    specificChildBillsFragment.setArguments(bundle);
                                                    ((MainActivity) getActivity()).replaceFragment(specificChildBillsFragment);
                                                } else
                                                    ((MainActivity) getActivity()).setpopUp(getActivity().getResources().getString(R.string.InvoicesLimitedAccess));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                        // Showing a dialog on a finishing activity would fail to add its window,
                        // so the dialog is shown only while the activity is alive.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            selectItemsDialog.show();
                        }
                        selectItemsDialog.setTitle(product.getFirstname());
                    } else {
                        final SummaryChiledModel product = totalChildsList.get(position);
                        // contains removes the child if it is already selected and returns true,
                        // so this add runs only for an unselected child; the net effect is a
                        // toggle. notifyItemChanged redraws just that cell's selected state.
                        if (!contains(product.getId())) {
                            ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.add(product);
                        }
                        // A toggle can empty or start the selection, so the FAB icon and the tab
                        // lock are recomputed.
                        doUiChanges();
                        childrenProfilesAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // Long press is how selection mode starts. It uses the same toggle, so
                // long-pressing an already selected child deselects it.
                if (position != RecyclerView.NO_POSITION) {
                    if (getParentFragment() != null) {
                        final SummaryChiledModel product = totalChildsList.get(position);
                        if (!contains(product.getId())) {
                            ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.add(product);
                        }
                        doUiChanges();
                        childrenProfilesAdapter.notifyItemChanged(position);
                    }
                }
            }
        }));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The three-dots item comes from the hosting menu. Its click is handled on the action
        // view, so the popup opens from that view rather than through onOptionsItemSelected.
        MenuItem menuItem = menu.findItem(R.id.three_dots);
        menuItem.setVisible(true);
        menuItem.getActionView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsPopup(v, menuOptions);
            }
        });
        // The menu is re-prepared whenever it is invalidated, and doUiChanges keeps the FAB and
        // tab lock in step with the selection at that moment.
        doUiChanges();
    }

    /**
     * Fetches the children of this school and program with tag childList. The reply replaces
     * totalChildsList in notifySuccess, and errors reach the childList branch of notifyError.
     */
    private void calGetStudentsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                new VolleyService(ChildrenProfilesMainFragment.this)
                        .tokenBase(Request.Method.GET, "https://api.backend.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace, null, "childList", userdata.getToken());
            } else {
                // Offline, no request is sent, so the swipe spinner is stopped here; otherwise it
                // would keep spinning with no reply to end it.
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        txEmptyText1 = view.findViewById(R.id.text_1);
        txEmptyText2 = view.findViewById(R.id.text_2);
        addFab = view.findViewById(R.id.add_fab);
        // set swipe colors
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // Pulling the list down calls onRefresh, and the childList reply or error stops the
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        mRecyclerView = view.findViewById(R.id.grid);
        mRecyclerView.setHasFixedSize(true);
        // Three columns, with 20 passed to EqualSpacingItemDecoration as the gap between cells.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));
        // The adapter receives the parent fragment as well as the list, so the cells can read the
        // shared selection when they draw.
        childrenProfilesAdapter = new ChildrenProfilesAdapter(getActivity(), totalChildsList, (ChildrenProfilesParentFragment) getParentFragment());
        mRecyclerView.setAdapter(childrenProfilesAdapter);
        txEmptyText1.setText("No Children added");
        // From API 24 the flagged fromHtml overload is used; older devices only have the
        // single-argument form. The font tag colours the '+' to match the FAB.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txEmptyText2.setText(Html.fromHtml("To add children , Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen", Html.FROM_HTML_MODE_LEGACY));
        } else {
            txEmptyText2.setText(Html.fromHtml("To add children , Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen"));
        }
        doUiChanges();
    }

    /**
     * True means the next onViewCreated reloads from the backend; refreshData sets it, and
     * onViewCreated clears it after use.
     */
    private boolean isRefresh = true;

    @Override
    public void onRefresh() {
        // Also called at the end of every batch, so the grid reflects the deactivated, deleted or
        // graduated children.
        calGetStudentsApi();
    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        // Stops the swipe spinner first, because the swipe and a batch reload both end here.
        if (requestType.equals("childList")) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject object = (JSONObject) response;
            try {
                // The list is replaced only when the reply's status is true. The details array is
                // parsed with Gson through a TypeToken, so the generic element type survives
                // erasure.
                if (object.getBoolean("status")) {
                    JSONArray detailsArr = object.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<SummaryChiledModel>>() {
                    }.getType();
                    ArrayList<SummaryChiledModel> childList = gson.fromJson(detailsArr.toString(), listType);
                    // sorting
                    Collections.sort(childList, new Comparator<SummaryChiledModel>() {
                        @Override
                        public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                            return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                        }
                    });
                    // Cleared in place because the adapter holds this same list. An empty details
                    // array leaves it empty and shows the "No Children added" layout instead of
                    // the grid.
                    totalChildsList.clear();
                    if (childList.size() > 0) {
                        totalChildsList.addAll(childList);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }
                    childrenProfilesAdapter.updateSelChidlist(totalChildsList);
                    doUiChanges();
                    // Closes any progress dialog still up, such as the one shown while a batch
                    // ran.
                    MyProgressDialog.dismiss();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("deAct") || requestType.equals("del") || requestType.equals("graduating")) {
            totalSelChildsApis--;
            successSelChildApis++;
            if (totalSelChildsApis == 0) {
                MyProgressDialog.dismiss();
                if (requestType.equals("deAct")) {
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("one child deactivated");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs deactivated");
                    }
                } else if (requestType.equals("del")) {
                    // The picture queue is complete at this point, because queueOnSuccess adds
                    // each picture before it forwards the reply here.
                    goToDeleteFilesFromS3();
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("one child deleted");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs deleted");
                    }
                } else {
                    goToDeleteFilesFromS3();
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("one child graduated");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs graduated");
                    }
                }
                // Clears the shared selection before the reload, so the refreshed grid shows no
                // checked cells, and doUiChanges turns the FAB back into "add".
                if (getParentFragment() != null) {
                    ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.clear();
                }
                onRefresh();
                // Asks the backend to recount the school's student totals after the change.
                callSchoolCounterRefreshApi();
            }
        } else if (requestType.equals("slotsCheck")) {
            if (getActivity() != null) {
                MyProgressDialog.dismiss();
                JSONObject object = (JSONObject) response;
                try {
                    // A true status means a slot is free, and the add-child screen opens with the
                    // program name. A false status only dismisses the progress dialog.
                    if (object.getBoolean("status")) {
                        if (getActivity() != null) {
                            AppController.getInstance().trackEvent("Add New Child");
                            AddChildFragment addChildFragment = new AddChildFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("program", prgTitle);
                            addChildFragment.setArguments(bundle);
                            ((MainActivity) getActivity()).replaceFragment(addChildFragment);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PUT with no body and tag updateStuCounters. notifySuccess has no branch for that tag, so a
     * success is ignored; a failure lands in the last branch of notifyError, which only stops the
     * spinner and dismisses any progress dialog.
     */
    private void callSchoolCounterRefreshApi() {
        // school counters refresh
        new VolleyService(ChildrenProfilesMainFragment.this).tokenBase(Request.Method.PUT, "https://api.backend.example/Prod/api/updatingCounters/" + currentSchool.getSchoolid(), null, "updateStuCounters", userdata.getToken());
    }

    private void goToDeleteFilesFromS3() {
        // Nothing runs when no picture was queued, for example after a deactivate batch or when no
        // child had a picture.
        if (deletFilesList != null && deletFilesList.size() > 0) {
            // The deletes are blocking network calls, so they run on a background thread, over a
            // copy of the list.
            final ArrayList<Uri> files = new ArrayList<>(deletFilesList);
            new Thread(() -> {
                for (int i = 0; i < files.size(); i++) {
                    // Entries with no path are skipped. Example trace: the path
                    // "/photos/kids/a1.jpg" gives bucketKeyX "photos/kids/a1.jpg", so bucketNameX
                    // is "photos/kids" and keyX is "a1.jpg".
                    if (files.get(i).getPath() != null && !files.get(i).getPath().isEmpty()) {
                        // path is "/<bucket>/<key>": everything before the last slash is the bucket
                        String bucketKeyX = files.get(i).getPath().substring(1, files.get(i).getPath().length());
                        String bucketNameX = bucketKeyX.substring(0, bucketKeyX.lastIndexOf('/'));
                        String keyX = bucketKeyX.substring(bucketKeyX.lastIndexOf('/') + 1);
                        try {
                            // A failed delete is only printed, and the loop goes on with the next
                            // file.
                            s3.deleteObject(bucketNameX, keyX);
                        } catch (AmazonServiceException e) {
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                }
            }).start();
            // Cleared right after the thread starts; the thread reads its own copy, so the clear
            // cannot change what it deletes.
            deletFilesList.clear();
        }
    }

    /**
     * The callback of one child's request in a delete or graduate batch. The child's profile
     * picture (null when it has none) is queued for goToDeleteFilesFromS3 only once that child's
     * own request succeeds, so a child whose request failed keeps its picture.
     */
    private IResult queueOnSuccess(Uri pic) {
        return new IResult() {
            @Override
            public void notifySuccess(String requestType, Object response) {
                // The picture must be queued before delegating, because the delegated call may be
                // the batch's last reply, which immediately runs goToDeleteFilesFromS3.
                if (pic != null) {
                    deletFilesList.add(pic);
                }
                ChildrenProfilesMainFragment.this.notifySuccess(requestType, response);
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // A failed child's picture is never queued; the error only counts down the batch
                // in notifyError.
                ChildrenProfilesMainFragment.this.notifyError(requestType, error);
            }
        };
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Failures count down the same outstanding total but add no success. If the last reply is
        // a failure, the batch is finished as in notifySuccess: the pictures of the children that
        // succeeded are removed, the selection is cleared and the list reloaded.
        if (requestType.equals("deAct") || requestType.equals("del") || requestType.equals("graduating")) {
            totalSelChildsApis--;
            if (totalSelChildsApis == 0) {
                MyProgressDialog.dismiss();
                if (requestType.equals("deAct")) {
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("One  child deactivated");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs deactivated");
                    }
                } else if (requestType.equals("del")) {
                    goToDeleteFilesFromS3();
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("One  child deleted");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs deleted");
                    }
                } else {
                    goToDeleteFilesFromS3();
                    if (successSelChildApis == 1) {
                        AppController.getInstance().setToast("One child graduated");
                    } else {
                        AppController.getInstance().setToast(successSelChildApis + " childs graduated");
                    }
                }
                if (getParentFragment() != null) {
                    ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.clear();
                }
                onRefresh();
                callSchoolCounterRefreshApi();
            }
        } else {
            // Every other tag, including childList, slotsCheck and updateStuCounters, first stops
            // the spinner and dismisses the progress dialog.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            MyProgressDialog.dismiss();
            if (requestType.equals("childList")) {
                // A NetworkError shows the activity's snack; any error type that is neither
                // network nor server only gets the spinner and dialog cleanup above.
                if (error instanceof NetworkError) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (error instanceof ServerError) {
                    try {
                        // The server's error body is decoded as UTF-8 and read as JSON with a
                        // message field.
                        String res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        // Status 498 hands control to MainActivity.calAPILogout with this
                        // fragment; any other server status shows the body's message.
                        if (error.networkResponse.statusCode == 498) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).calAPILogout(ChildrenProfilesMainFragment.this);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(res);
                            String message = jsonObject.getString("message");
                            // A server failure on the list request hides the grid and shows the
                            // empty layout along with the server's message.
                            emptyContentLay.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            if (message != null) {
                                AppController.getInstance().setToast(message);
                            }
                        }
                    } catch (JSONException e2) {
                        // an unreadable error body is ignored
                    }
                }
            } else if (requestType.equals("slotsCheck")) {
                if (error instanceof NetworkError) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else if (error instanceof ServerError) {
                    try {
                        String res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        // Same handling as for the list request, except that the grid and empty
                        // layout are left as they are.
                        if (error.networkResponse.statusCode == 498) {
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).calAPILogout(ChildrenProfilesMainFragment.this);
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(res);
                            String message = jsonObject.getString("message");
                            if (message != null) {
                                AppController.getInstance().setToast(message);
                            }
                        }
                    } catch (JSONException e2) {
                        // an unreadable error body is ignored
                    }
                }
            }
        }
    }


    /**
     * Builds the bulk-action popup anchored to the three-dots view. Its rows come from menuList,
     * and a tap is dispatched by the row's string.
     */
    private void openOptionsPopup(View anchorView, ArrayList<String> menuList) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.child_menu_options_lay);
        ViewGroup containerView = customPopupWindow.getLayout();
        TextView tvHeaderHint = containerView.findViewById(R.id.header_hint);
        View headerSep = containerView.findViewById(R.id.header_sep);
        RecyclerView menuOptionsRecyclerView = containerView.findViewById(R.id.select_items_view);
        menuOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        menuOptionsRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter selectItemsDialogAdapter = new SelectItemsDialogAdapter(getActivity(), menuList, "childMenuOptions");
        menuOptionsRecyclerView.setAdapter(selectItemsDialogAdapter);
        // The adapter's type follows the selection: 1 when children are selected, which also hides
        // the header hint, and 0 otherwise, which shows the hint.
        if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() > 0) {
            tvHeaderHint.setVisibility(View.GONE);
            headerSep.setVisibility(View.GONE);
            selectItemsDialogAdapter.setType(1);
        } else {
            tvHeaderHint.setVisibility(View.VISIBLE);
            headerSep.setVisibility(View.VISIBLE);
            selectItemsDialogAdapter.setType(0);
        }
        selectItemsDialogAdapter.notifyDataSetChanged();
        menuOptionsRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), menuOptionsRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                customPopupWindow.dismiss();
                // With nothing selected, a tap only closes the popup, since every action works on
                // the selection.
                if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() > 0) {
                    switch (menuList.get(position)) {
                        case "Delete":
                            // The codes "2" for delete and "1" for deactivate travel through the
                            // confirmation to goTocallApi and end up in the request path.
                            goToCofirmPopup("2");
                            break;
                        case "Deactivate":
                            goToCofirmPopup("1");
                            break;
                        case "Promote":
                            goToPromote();
                            break;
                        case "Graduate":

                            // Graduation needs two confirmations, show1stPopup and then
                            // show2ndPopup, before any request is sent.
                            show1stPopup();
                            break;
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        customPopupWindow.showPopupWindow(anchorView);
    }

    /**
     * Confirmation dialog for a deactivate or delete batch. Type "1" gets the deactivate wording
     * and any other type the delete wording, and the count comes from the selection when the
     * dialog is built, e.g. "These 3 children data would be deleted permanently".
     */
    private void goToCofirmPopup(String type) {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            // requireNonNull turns a dialog without a window into an immediate exception rather
            // than a later null dereference.
            Objects.requireNonNull(deleteDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txv = deleteDialog.findViewById(R.id.txview);
            Button ok = deleteDialog.findViewById(R.id.buttonok);
            Button exit = deleteDialog.findViewById(R.id.buttonexit);
            ok.setText("YES");
            exit.setText("No");
            int size = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size();
            if (type.equals("1")) {
                if (size == 1) {
                    txv.setText("Are you sure you want to deactivate this profile?");
                } else {
                    txv.setText("Are you sure you want to deactivate these " + String.valueOf(size) + " profiles?");
                }
            } else {
                if (size == 1) {
                    txv.setText("This child data would be deleted permanently");
                } else {
                    txv.setText("These " + String.valueOf(size) + " children data would be deleted permanently");
                }
            }
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // The dialog is dismissed before the requests start; goTocallApi reads the
                    // selection afresh.
                    goTocallApi(type);
                }
            });

            exit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                deleteDialog.show();
            }
        }

    }

    /**
     * Kept as a field so onDestroyView can dismiss it if it is still showing.
     */
    private Dialog deleteDialog;

    private TextWithSingleButtonPopup promoteAlertPopup;

    /**
     * Promotion sends no request here; it only shows a one-button popup that points the user to
     * the web app, and the button closes it.
     */
    private void goToPromote() {
        promoteAlertPopup = new TextWithSingleButtonPopup(getActivity(),
                "Please use the web app at portal.example to promote children from one program to another",
                new TextWithSingleButtonPopup.btnClickListener() {
                    @Override
                    public void onClickBtn() {
                        if (promoteAlertPopup != null) {
                            promoteAlertPopup.dismiss();
                        }
                    }
                });
        if (getActivity() != null && promoteAlertPopup != null) {
            if (!getActivity().isFinishing()) {
                promoteAlertPopup.show();
            }
        }

    }

    /**
     * Sends one Activate_Deactivate request per selected child, with "deAct" or "del" as the tag
     * that routes each reply to the batch branches.
     */
    private void goTocallApi(String type) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String callType = "";
                if (type.equals("1")) {
                    callType = "deAct";
                } else {
                    callType = "del";
                }
                // Emptied first so pictures left from an earlier batch are not deleted with this
                // one.
                deletFilesList.clear();

                // The counters are set before any request goes out, so replies that arrive early
                // still count down from the full total.
                totalSelChildsApis = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size();
                successSelChildApis = 0;
                MyProgressDialog.show(getActivity(), R.string.Deactive);
                for (int i = 0; i < ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size(); i++) {
                    SummaryChiledModel childAModel = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.get(i);
                    Uri pic = null;
                    // Only deletes (type "2") queue a picture; a deactivated child keeps its
                    // picture.
                    if (type.equals("2")) {
                        if (childAModel.getProfilepic() != null && !childAModel.getProfilepic().isEmpty()) {
                            pic = Uri.parse(childAModel.getProfilepic());
                        }
                    }
                    try {
                        JSONArray arr = new JSONArray();
                        JSONObject object2 = new JSONObject();
                        // The body records who changed the child (the current school record's _id)
                        // and when, in epoch milliseconds, inside an "updated" array, along with
                        // an empty "programs" array.
                        object2.put("updatedBy", currentSchool.get_id());
                        object2.put("updatedTime", new Date().getTime());
                        arr.put(object2);

                        JSONObject objFinal = new JSONObject();
                        objFinal.put("updated", arr);
                        objFinal.put("programs", new JSONArray());
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            // Each child gets its own callback from queueOnSuccess, carrying that
                            // child's picture, so only the pictures of children whose request
                            // succeeds are removed.
                            new VolleyService(queueOnSuccess(pic))
                                    .tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Activate_Deactivate/" + childAModel.getId() + "/" + type, objFinal, callType, userdata.getToken());
                        } else {
                            ((MainActivity) getActivity()).showSnack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Sends one Graduate_Child request per selected child under the tag "graduating"; the replies
     * are counted in the same way as a delete batch.
     */
    private void goToGraduate() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                String callType = "graduating";
                totalSelChildsApis = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size();
                successSelChildApis = 0;
                deletFilesList.clear();
                MyProgressDialog.show(getActivity(), R.string.Deactive);
                JSONObject object = new JSONObject();
                try {
                    // One body is shared by every request and names the current school's first
                    // name as graduatedBy.
                    object.put("graduatedBy", currentSchool.getFirstname());
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    for (int i = 0; i < ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size(); i++) {
                        SummaryChiledModel childAModel = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.get(i);
                        Uri pic = null;
                        // Every graduated child with a picture queues it for removal once its own
                        // request succeeds.
                        if (childAModel.getProfilepic() != null && !childAModel.getProfilepic().isEmpty()) {
                            pic = Uri.parse(childAModel.getProfilepic());
                        }
                        new VolleyService(queueOnSuccess(pic))
                                .tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Graduate_Child/" + currentSchool.getSchoolid() + "/" + childAModel.getId(), object, callType, userdata.getToken());
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void doUiChanges() {
        // Does nothing once the fragment is detached; otherwise it reads the shared selection from
        // the parent.
        if (getActivity() != null) {
            // While anything is selected, swiping between program tabs is switched off and the FAB
            // shows a cancel icon. This keeps the user on this program's page until the selection
            // is cleared, after which paging and the add icon return.
            if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() > 0) {
                ((ChildrenProfilesParentFragment) getParentFragment()).viewPager.setPagingEnabled(false);
                ((ChildrenProfilesParentFragment) getParentFragment()).viewPagerTab.disableScrolling();
                addFab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_cancel_new));
            } else {
                ((ChildrenProfilesParentFragment) getParentFragment()).viewPager.setPagingEnabled(true);
                ((ChildrenProfilesParentFragment) getParentFragment()).viewPagerTab.enableScrolling();
                addFab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            }
        }
    }

    // toggles selection: removes the child if it is already selected
    boolean contains(String prodId) {
        // Compares children by id. It removes the first match and returns true at once; returning
        // right after remove also means the for-each loop never takes another step over the
        // changed list. With no parent or no list, it returns false.
        if (getParentFragment() != null) {
            if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList != null) {
                for (SummaryChiledModel common_model : ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList) {
                    if (common_model.getId().equals(prodId)) {
                        ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.remove(common_model);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens a picker of the child's parents; the picked entry comes back as a
     * SummaryChiledModel.Parents, and its mobile number is handed to makeACall.
     */
    private void goToCallToParents(SummaryChiledModel chiledModel) {
        if (getActivity() != null) {
            ArrayList<SummaryChiledModel.Parents> parentsList = new ArrayList<>();
            // The parents are copied into a new list before it is given to the dialog.
            parentsList.addAll(chiledModel.getParents());
            callParentsDialog = new SelectItemsDialog(getActivity(), parentsList, "callOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    SummaryChiledModel.Parents parent = (SummaryChiledModel.Parents) tag;
                    makeACall(parent.getMobile());
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                callParentsDialog.show();
                callParentsDialog.setTitle("Call " + chiledModel.getFirstname() + "'s");
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user, so
     * no calling permission is needed. Any exception, such as no app handling the intent, is
     * turned into a toast.
     */
    public void makeACall(final String number) {
        try {
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + number));
            startActivity(phoneIntent);

        } catch (Exception e) {
            AppController.getInstance().setToast("Activity not found to perform call");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every dialog and popup is closed with the view, so none of them outlives the view whose
        // state it refers to.
        MyProgressDialog.dismiss();
        if (customPopupWindow != null && customPopupWindow.isShowing()) {
            customPopupWindow.dismiss();
        }
        if (graduateFirstAlertDialog != null && graduateFirstAlertDialog.isShowing()) {
            graduateFirstAlertDialog.dismiss();
        }
        if (graduateSecondAlertDialog != null && graduateSecondAlertDialog.isShowing()) {
            graduateSecondAlertDialog.dismiss();
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (callParentsDialog != null && callParentsDialog.isShowing()) {
            callParentsDialog.dismiss();
        }
        if (selectItemsDialog != null && selectItemsDialog.isShowing()) {
            selectItemsDialog.dismiss();
        }
        if (promoteAlertPopup != null && promoteAlertPopup.isShowing()) {
            promoteAlertPopup.dismiss();
        }
    }

    private Dialog graduateFirstAlertDialog;

    /**
     * First graduation warning. The text gives the selection count, and PROCEED opens the second
     * dialog while CANCEL drops the action.
     */
    private void show1stPopup() {
        if (getActivity() != null) {
            graduateFirstAlertDialog = new Dialog(getActivity());
            graduateFirstAlertDialog.setContentView(R.layout.alert_delete_program);
            Objects.requireNonNull(graduateFirstAlertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            graduateFirstAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            graduateFirstAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateFirstAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateFirstAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txv = graduateFirstAlertDialog.findViewById(R.id.txview);
            Button ok = graduateFirstAlertDialog.findViewById(R.id.buttonok);
            Button exit = graduateFirstAlertDialog.findViewById(R.id.buttonexit);
            int size = ((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size();
            if (size == 1) {
                txv.setText("You are trying to graduate this profile. This will permanently archive the data and is not reversible");
            } else {
                txv.setText("You are trying to graduate " + String.valueOf(size) + " profiles. This will permanently archive the data and is not reversible");
            }
            ok.setText("PROCEED");
            exit.setText("CANCEL");
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateFirstAlertDialog.dismiss();
                    show2ndPopup();
                }
            });

            exit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateFirstAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                graduateFirstAlertDialog.show();
            }
        }

    }

    private Dialog graduateSecondAlertDialog;

    /**
     * Second graduation warning. GRADUATE is the only path into goToGraduate, so a batch starts
     * only after both dialogs are confirmed.
     */
    private void show2ndPopup() {
        if (getActivity() != null) {
            graduateSecondAlertDialog = new Dialog(getActivity());
            graduateSecondAlertDialog.setContentView(R.layout.alert_delete_program);
            Objects.requireNonNull(graduateSecondAlertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            graduateSecondAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            graduateSecondAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateSecondAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateSecondAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView txv = graduateSecondAlertDialog.findViewById(R.id.txview);
            Button ok = graduateSecondAlertDialog.findViewById(R.id.buttonok);
            Button exit = graduateSecondAlertDialog.findViewById(R.id.buttonexit);

            // Picks the singular or plural wording from the selection size at the time the dialog
            // is built.
            if (((ChildrenProfilesParentFragment) getParentFragment()).selectedChildList.size() == 1) {
                txv.setText("You will be able to access this child data only from the web version of the app");
            } else {
                txv.setText("You will be able to access this children data only from the web version of the app");
            }
            ok.setText("GRADUATE");
            exit.setText("CANCEL");
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateSecondAlertDialog.dismiss();
                    goToGraduate();
                }
            });

            exit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateSecondAlertDialog.dismiss();
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                graduateSecondAlertDialog.show();
            }
        }
    }

    /**
     * A null name is ignored. If the name matches this tab's program, the list is reloaded at once
     * and isRefresh is cleared; any other name sets isRefresh, so this tab reloads the next time
     * its view is created.
     */
    public void refreshData(String prgName) {
        if (prgName != null) {
            if (prgName.equals(prgTitle)) {
                isRefresh = false;
                calGetStudentsApi();
            } else {
                isRefresh = true;
            }
        }
    }
}
