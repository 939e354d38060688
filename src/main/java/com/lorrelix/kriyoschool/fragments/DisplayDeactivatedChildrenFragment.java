/*
 * Shows the school's deactivated children in a three-column grid and lets staff activate, delete
 * or graduate them, either one child at a time through a per-child dialog or in bulk through a
 * selection and the toolbar menu. Every server call goes through VolleyService with this fragment,
 * or a wrapper from queueOnSuccess, as the IResult, and notifySuccess and notifyError route each
 * reply by its request tag string. Bulk requests share the countdown fields totalSelChildsApis and
 * successSelChildApis, which decide when a batch is over. Delete and graduate also collect profile
 * picture URIs in deletFilesList, which goToDeleteFilesFromS3 removes from S3 after success. Each
 * finished action reloads the list through calGetStudentsApi.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ChildrenProfilesAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.fastscoll.FastScrollRecyclerView;
import com.lorrelix.kriyoschool.interfaces.IResult;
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

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below live as long as the fragment instance, not the view. So totalChildsList,
 * selChildsList and programsList are kept when the view is built again, while the views themselves
 * are looked up afresh in initView.
 */
public class DisplayDeactivatedChildrenFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private Shared sp;
    private Userdata.Details currentSchool;
    private ChildrenProfilesAdapter childrenProfilesAdapter;
    /**
     * All deactivated children from the last successful load, sorted by first name. The grid
     * adapter is given this same list object, so the list is cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private LinearLayout emptyContentLay;
    TransferUtility transferUtility;
    AmazonS3Client s3;
    private FloatingActionButton addFab;
    /**
     * Stays 0 only until the first onViewCreated, which is the one time the list is fetched
     * automatically.
     */
    private int loadCount = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView txEmptyText1, txEmptyText2;
    private Dialog deleteDialog, graduateFirstAlertDialog, graduateSecondAlertDialog;
    /**
     * Profile picture URIs to remove from S3 once a delete or graduate succeeds. The single-child
     * methods fill it before their request; in a batch, queueOnSuccess adds one per successful
     * request.
     */
    private ArrayList<Uri> deletFilesList = new ArrayList<>();
    /**
     * Children picked by long press, or by tap while a selection already exists. A non-empty list
     * means selection mode: the cancel FAB shows and the menu actions go to the batch methods.
     */
    private ArrayList<SummaryChiledModel> selChildsList = new ArrayList<>();
    /**
     * menuOptions feeds the toolbar popup for a selection and optionsList the per-child dialog,
     * whose extra first entry opens the profile. The switch statements match these exact strings,
     * so a changed label must change in both places.
     */
    private ArrayList<String> menuOptions, optionsList;
    private Userdata userdata;
    private CustomPopupWindow customPopupWindow;
    private SelectItemsDialog selectItemsDialog;
    /**
     * The child whose per-child dialog was opened last. The single-child methods and their success
     * toasts read it, and it is set back to null after a single-child action succeeds.
     */
    private SummaryChiledModel selChildModel;
    /**
     * Program names of the school, filled from the Programs_List reply. It stays empty until that
     * reply arrives, in which case Activate fetches the list first.
     */
    private ArrayList<String> programsList = new ArrayList<>();
    private Dialog prgSelDialog;
    private SelectItemsDialog prgSelItemsDialog;
    /**
     * selPrg is the program chosen in the activate dialog; it stays set across dialogs until
     * Cancel resets it.
     */
    private String selPrg, prgTitle;
    private FastScrollRecyclerView mRecyclerView;
    /**
     * Countdown of outstanding batch requests, and the number of them that succeeded. Each reply
     * to an act, del or graduating request lowers the first, and the batch ends when it reaches
     * zero.
     */
    private int totalSelChildsApis, successSelChildApis;
    private String pgrNameNoSpace;
    private SelectItemsDialog callParentsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu is not called and the three-dots item is neither
        // shown nor wired.
        this.setHasOptionsMenu(true);
        sp = new Shared();
        // School and user are read once here; the school id goes into the request URLs and the
        // user token is passed with every request.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

        // Setup the menu options
        menuOptions = new ArrayList<>();
        menuOptions.add("Activate");
        menuOptions.add("Delete");
        menuOptions.add("Graduate");

        optionsList = new ArrayList<>();
        optionsList.add("Profile");
        optionsList.add("Activate");
        optionsList.add("Delete");
        optionsList.add("Graduate");

        // The S3 client that goToDeleteFilesFromS3 later uses to remove profile pictures.
        s3 = new AWSUtility().credentialsProvider(getActivity());

        transferUtility = TransferUtility.builder()
                .s3Client(s3)
                .context(getActivity().getApplicationContext())
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.child_profiles_main_frag_lay, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Deactivated Profiles");
        // initView must run before anything below, since the listeners and the else branch use
        // mRecyclerView, addFab and the adapter it creates.
        initView(view);
        // Programs are prefetched without a progress dialog (tag "0") so that a later Activate can
        // open the program dialog at once.
        if (programsList.size() == 0) {
            getSchoolPrgApi("0");
        }

        // The first view creation fetches the list. When the view is built again on the same
        // instance, the kept totalChildsList is shown without a new request, and only the title
        // count and the empty state are restored.
        if (loadCount == 0) {
            calGetStudentsApi();
            loadCount = loadCount + 1;
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).center_title1.setText("Deactivated Profiles (" + totalChildsList.size() + ')');
            }
            if (totalChildsList.size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
            childrenProfilesAdapter.notifyDataSetChanged();
        }
        doUiChanges();

        // The FAB carries the cancel icon set in initView; tapping it leaves selection mode by
        // clearing the selection and redrawing every cell.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selChildsList.clear();
                doUiChanges();
                childrenProfilesAdapter.setSelChildsList(selChildsList);
                childrenProfilesAdapter.notifyDataSetChanged();
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onLongClick(View view, int position) {
                // A long press toggles the child in the selection: contains removes the child when
                // it is present and returns true, otherwise the child is added. Example:
                // long-pressing the same child twice leaves the selection as it was.
                if (position != RecyclerView.NO_POSITION) {
                    SummaryChiledModel bean = totalChildsList.get(position);
                    if (!contains(bean.getId())) {
                        selChildsList.add(bean);
                    }
                    doUiChanges();
                    childrenProfilesAdapter.setSelChildsList(selChildsList);
                    childrenProfilesAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onClick(View view, final int position) {
                // With no selection, a tap opens the per-child options for that child. Once a
                // selection exists, taps toggle membership just like long presses.
                if (selChildsList.size() == 0) {
                    if (position != RecyclerView.NO_POSITION) {
                        selChildModel = totalChildsList.get(position);
                        // The dialog's tag callback switches on the chosen option string, and each
                        // action works on selChildModel, which is set just above.
                        selectItemsDialog = new SelectItemsDialog(getActivity(), optionsList, "deActchildOptions", new SelectItemsDialog.SelectTag() {
                            @Override
                            public void setTag(Object tag) {
                                if (getActivity() != null) {
                                    if (tag instanceof String) {
                                        String deActChildOptions = (String) tag;
                                        switch (deActChildOptions) {
                                            case "Profile":
                                                Bundle bundle = new Bundle();
                                                bundle.putString("childId", selChildModel.getId());
                                                bundle.putString("programname", "Deactivated");
                                                bundle.putStringArrayList("prgList", programsList);
                                                ViewChildFragment fragment = new ViewChildFragment();
                                                fragment.setArguments(bundle);
                                                ((MainActivity) getActivity()).replaceFragment(fragment);
                                                break;
                                            case "Activate":
                                                // Activating needs a program, so the dialog opens at
                                                // once only when programs are cached. Otherwise the
                                                // list is fetched with tag "1", and its reply opens
                                                // the dialog.
                                                if (programsList.size() > 0) {
                                                    selectProgPopup(1);
                                                } else
                                                    getSchoolPrgApi("1");
                                                break;
                                            case "Delete":
                                                goToCofirmPopup(1);
                                                break;
                                            case "Graduate":
                                                show1stPopup(1);
                                                break;
                                        }
                                    }
                                }
                            }
                        });
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            selectItemsDialog.show();
                        }
                        selectItemsDialog.setTitle(selChildModel.getFirstname());
                    }
                } else {
                    SummaryChiledModel bean = totalChildsList.get(position);
                    if (!contains(bean.getId())) {
                        selChildsList.add(bean);
                    }
                    doUiChanges();
                    childrenProfilesAdapter.setSelChildsList(selChildsList);
                    childrenProfilesAdapter.notifyItemChanged(position);
                }
            }
        }));
    }

    /**
     * Fetches the school's programs. type becomes the suffix of the request tag ("schPrgs0",
     * "schPrgs1" or "schPrgs2"), which tells notifySuccess whether to open the activate dialog
     * afterwards and in which mode. Only the user-started fetches show a progress dialog.
     */
    private void getSchoolPrgApi(String type) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (type.equals("2") || type.equals("1")) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                }
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.service.example/Prod/api/Programs_List/" + currentSchool.getSchoolid(), null, "schPrgs" + type, userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Shows the three-dots item and makes its action view open the selection menu; doUiChanges
        // then resyncs the FAB each time the menu is prepared.
        final MenuItem menuItem = menu.findItem(R.id.three_dots);
        menuItem.setVisible(true);
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsPopup(v, menuOptions);
            }
        });
        doUiChanges();
    }

    /**
     * Builds a popup listing menuList, anchored at v. With a selection, the adapter is set to type
     * 1 and the header hint is hidden. With none, it is set to type 0 and the hint shows, and taps
     * do nothing because the click handler checks the selection again.
     */
    private void openOptionsPopup(final View v, final ArrayList<String> menuList) {
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.child_menu_options_lay);

        final ViewGroup layout = customPopupWindow.getLayout();
        final TextView headerHint = layout.findViewById(R.id.header_hint);
        final View headerSep = layout.findViewById(R.id.header_sep);
        final RecyclerView selectItemsView = layout.findViewById(R.id.select_items_view);

        selectItemsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectItemsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter selectItemsAdapter = new SelectItemsDialogAdapter(getActivity(), menuList, "deActChildMenuOptions");
        selectItemsView.setAdapter(selectItemsAdapter);
        if (selChildsList.size() > 0) {
            headerHint.setVisibility(View.GONE);
            selectItemsAdapter.setType(1);
            headerSep.setVisibility(View.GONE);
        } else {
            headerHint.setVisibility(View.VISIBLE);
            selectItemsAdapter.setType(0);
            headerSep.setVisibility(View.VISIBLE);
        }
        selectItemsAdapter.notifyDataSetChanged();

        selectItemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), selectItemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The popup is dismissed on any tap, even when the selection is empty and no
                // action follows.
                customPopupWindow.dismiss();
                if (selChildsList.size() > 0) {
                    String deActchildMenuOption = menuList.get(position);
                    switch (deActchildMenuOption) {
                        case "Activate":
                            // Same rule as the per-child Activate: open the program dialog at once
                            // if programs are cached, else fetch them with tag "2".
                            if (programsList.size() > 0) {
                                selectProgPopup(2);
                            } else
                                getSchoolPrgApi("2");
                            break;
                        case "Delete":
                            goToCofirmPopup(2);
                            break;
                        case "Graduate":
                            show1stPopup(2);
                            break;
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        customPopupWindow.showPopupWindow(v);
    }

    @SuppressLint("SetTextI18n")
    private void selectProgPopup(int from) {
        if (getActivity() != null) {
            prgSelDialog = new Dialog(getActivity());
            prgSelDialog.setContentView(R.layout.prg_sel_dialog_lay);
            prgSelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            prgSelDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            prgSelDialog.getWindow().setGravity(Gravity.CENTER);
            prgSelDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            prgSelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView assignChildText = prgSelDialog.findViewById(R.id.assign_child_text);
            MaterialButton btnPrgSel = prgSelDialog.findViewById(R.id.prg_sel_btn);
            Button btnCancel = prgSelDialog.findViewById(R.id.btnCancel);
            Button btnSave = prgSelDialog.findViewById(R.id.btnSave);
            // Example: with 3 children selected the text reads "Assign 3 children to".
            if (from == 2) {
                assignChildText.setText("Assign " + selChildsList.size() + " children to");
            } else {
                if (selChildModel != null) {
                    assignChildText.setText(selChildModel.getFirstname());
                }
            }
            // The first program is picked by default when none was chosen. A school without
            // programs has none to pick, and the child is then activated with an empty programs list.
            if (selPrg == null && programsList.size() > 0) {
                selPrg = programsList.get(0);
            }
            // When programs exist, the button shows the default or the last chosen program.
            // Tapping it opens the full list, and the pick replaces both selPrg and the button
            // text.
            btnPrgSel.setText(selPrg);
            btnPrgSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToShowPrgList(btnPrgSel);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prgSelDialog != null) {
                        prgSelDialog.dismiss();
                    }
                    // Cancel forgets the choice, so the next dialog falls back to the first
                    // program. Save keeps it, so the next activation starts from the same program.
                    selPrg = null;
                }
            });
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prgSelDialog != null) {
                        prgSelDialog.dismiss();
                    }
                    if (from == 2) {
                        goToActivate();
                    } else {
                        goToActivateChild();
                    }
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                prgSelDialog.show();
            }
        }
    }

    /**
     * Activates selChildModel with selPrg. The body holds an "updated" entry with the school's _id
     * and the current time in milliseconds, plus a "programs" array that holds selPrg, or is empty
     * when selPrg is null. The reply is tagged "actChild" and handled in the single-child branch
     * of notifySuccess.
     */
    private void goToActivateChild() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.Deactive);

                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("updatedBy", currentSchool.get_id());
                    object.put("updatedTime", new Date().getTime());
                    jsonArray.put(object);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("updated", jsonArray);
                    JSONArray jsonArray1 = new JSONArray();
                    if (selPrg != null) {
                        jsonArray1.put(selPrg);
                    }
                    jsonObject.put("programs", jsonArray1);

                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        // The path is the child id followed by "/0"; the delete requests use the
                        // same endpoint with "/2".
                        String changeStatusUrl = "https://api.service.example/Prod/api/Activate_Deactivate/" + selChildModel.getId() + "/0";
                        new VolleyService(this).tokenBase(Request.Method.POST, changeStatusUrl, jsonObject, "actChild", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Batch form of goToActivateChild: one request per selected child, with the same body shape,
     * each tagged "act". The countdown is set to the selection size before any request is sent, so
     * replies are counted correctly in whatever order they arrive.
     */
    private void goToActivate() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                totalSelChildsApis = selChildsList.size();
                successSelChildApis = 0;

                MyProgressDialog.show(getActivity(), R.string.Deactive);

                // All requests go out at once. Their replies come straight back to this fragment,
                // since activation has no pictures to queue.
                for (int i = 0; i < selChildsList.size(); i++) {
                    SummaryChiledModel childModel = selChildsList.get(i);

                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("updatedBy", currentSchool.get_id());
                        object.put("updatedTime", new Date().getTime());
                        jsonArray.put(object);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("updated", jsonArray);
                        JSONArray jsonArray1 = new JSONArray();
                        if (selPrg != null) {
                            jsonArray1.put(selPrg);
                        }
                        jsonObject.put("programs", jsonArray1);

                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            String changeStatusUrl = "https://api.service.example/Prod/api/Activate_Deactivate/" + childModel.getId() + "/0";
                            new VolleyService(this).tokenBase(Request.Method.POST, changeStatusUrl, jsonObject, "act", userdata.getToken());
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
     * Opens the program list. The choice is written to selPrg and shown on btn, which is the
     * button of the activate dialog that is still open.
     */
    private void goToShowPrgList(final MaterialButton btn) {
        if (getActivity() != null) {
            prgSelItemsDialog = new SelectItemsDialog(getActivity(), programsList, "programOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    selPrg = (String) tag;
                    btn.setText(selPrg);
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                prgSelItemsDialog.show();
                prgSelItemsDialog.setTitle("Programs");
            }
        }
    }

    /**
     * The cancel FAB is visible exactly while the selection is non-empty; this is called after
     * every change to the selection.
     */
    private void doUiChanges() {
        if (getActivity() != null) {
            if (selChildsList.size() > 0) {
                addFab.setVisibility(View.VISIBLE);
            } else addFab.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the school's deactivated children with the tag "deActChilds". Without a network the
     * swipe spinner is stopped here, since no reply will come to stop it.
     */
    private void calGetStudentsApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.GET, "https://api.service.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid() + "/Deactivate", null, "deActChilds", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Looks up the views and builds the three-column grid. The adapter is given the fragment's own
     * totalChildsList and selChildsList, so later in-place changes need only a notify call.
     */
    private void initView(View v) {
        emptyContentLay = v.findViewById(R.id.empty_content_lay);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        txEmptyText1 = v.findViewById(R.id.text_1);
        txEmptyText2 = v.findViewById(R.id.text_2);
        addFab = v.findViewById(R.id.add_fab);
        addFab.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_cancel_new));
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        mRecyclerView = v.findViewById(R.id.grid);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(lLayout);
        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));
        childrenProfilesAdapter = new ChildrenProfilesAdapter(getActivity(), totalChildsList, selChildsList);
        mRecyclerView.setAdapter(childrenProfilesAdapter);

        txEmptyText2.setText("No deactivated Children");

        doUiChanges();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // List reply: the swipe spinner and the progress dialog are stopped first, so they end
        // even when status is false or parsing fails.
        if (requestType.equals("deActChilds")) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            MyProgressDialog.dismiss();

            JSONObject jsonObject = (JSONObject) response;
            try {
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SummaryChiledModel>>() {
                    }.getType();
                    ArrayList<SummaryChiledModel> tplatmList = gson.fromJson(jsonArray.toString(), type);

                    // Sorted by first name, ignoring case. Example: "bob", "Alice", "carl" become
                    // Alice, bob, carl.
                    Collections.sort(tplatmList, new Comparator<SummaryChiledModel>() {
                        public int compare(SummaryChiledModel o1, SummaryChiledModel o2) {
                            return o1.getFirstname().compareToIgnoreCase(o2.getFirstname());
                        }
                    });
                    // The list is cleared in place because the adapter holds this same object. An
                    // empty reply shows the empty layout instead of the grid.
                    totalChildsList.clear();
                    if (tplatmList.size() > 0) {
                        totalChildsList.addAll(tplatmList);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                    }

                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).center_title1.setText("Deactivated Profiles (" + totalChildsList.size() + ')');
                    }

                    childrenProfilesAdapter.updateSelChidlist(totalChildsList);
                    doUiChanges();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("act") || requestType.equals("del") || requestType.equals("graduating")) {
            totalSelChildsApis = totalSelChildsApis - 1;
            successSelChildApis = successSelChildApis + 1;
            if (totalSelChildsApis == 0) {
                MyProgressDialog.dismiss();
                // Only after the last reply: delete and graduate remove the collected pictures,
                // then the selection is cleared, the list is reloaded and the school counters are
                // refreshed.
                if (requestType.equals("act")) {
                    AppController.getInstance().setToast(successSelChildApis + " childs activated");
                } else if (requestType.equals("del")) {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(successSelChildApis + " childs deleted");
                } else {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(successSelChildApis + " childs graduated");
                }

                selChildsList.clear();
                onRefresh();
                callSchoolCounterRefreshApi();
            }
        } else if (requestType.equals("actChild") || requestType.equals("delChild") || requestType.equals("graduatingChild")) {
            {
                // Single-child reply: the toast reads selChildModel, which is cleared only after
                // it, and then the list is reloaded.
                if (requestType.equals("actChild")) {
                    AppController.getInstance().setToast(selChildModel.getFirstname() + " is activated");
                } else if (requestType.equals("delChild")) {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(selChildModel.getFirstname() + " is deleted");
                } else {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(selChildModel.getFirstname() + " is graduated");
                }
                selChildModel = null;
                onRefresh();
            }
        } else if (requestType.equals("schPrgs0") || requestType.equals("schPrgs1") || requestType.equals("schPrgs2")) {
            // Only the fetches the user started ("1" and "2") showed the progress dialog.
            if (!requestType.equals("schPrgs0")) {
                MyProgressDialog.dismiss();
            }
            JSONObject jsonObject = (JSONObject) response;
            try {
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    // The cached list is replaced by the programname of each entry, in the
                    // server's order; its first entry becomes the default in selectProgPopup.
                    programsList.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            programsList.add(jobj.getString("programname"));
                        }
                    }
                    // Tags "1" and "2" came from an Activate tap, so the dialog for that mode
                    // opens now that the programs are known.
                    if (requestType.equals("schPrgs1") || requestType.equals("schPrgs2")) {
                        if (requestType.equals("schPrgs1")) {
                            selectProgPopup(1);
                        } else selectProgPopup(2);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // A failed batch request still lowers the outstanding count but adds nothing to the
        // successes. The batch therefore ends even when some children fail, and the toast reports
        // only the successes.
        if (requestType.equals("act") || requestType.equals("del") || requestType.equals("graduating")) {
            totalSelChildsApis = totalSelChildsApis - 1;
            if (totalSelChildsApis == 0) {
                MyProgressDialog.dismiss();
                if (requestType.equals("act")) {
                    AppController.getInstance().setToast(successSelChildApis + " childs activated");
                } else if (requestType.equals("del")) {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(successSelChildApis + " childs deleted");
                } else {
                    goToDeleteFilesFromS3();
                    AppController.getInstance().setToast(successSelChildApis + " childs graduated");
                }
                // As in notifySuccess, the batch ends with the pictures of the children that
                // succeeded removed, the selection cleared and the list reloaded.
                selChildsList.clear();
                onRefresh();
                callSchoolCounterRefreshApi();
            }
        } else {
            // Any other failure (list, programs, single-child action or counter refresh) stops the
            // spinner and the progress dialog, then reports according to the error type.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            MyProgressDialog.dismiss();

            if (error instanceof NetworkError) {
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showSnack();
            } else if (error instanceof ServerError) {
                String res = null;
                try {
                    res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    // Status 498 is answered with the activity's logout call. Other server errors
                    // show the "message" field of the JSON body, and a body that is not JSON or
                    // has no message is ignored.
                    if (error.networkResponse.statusCode == 498) {
                        if (getActivity() != null)
                            ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        JSONObject jsonObject = new JSONObject(res);
                        String error_msg = jsonObject.getString("message");
                        if (requestType.equals("childList")) {
                            emptyContentLay.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        }
                        if (error_msg != null) {
                            AppController.getInstance().setToast(error_msg);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        calGetStudentsApi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog is dismissed with the view, so none stays on screen after leaving.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen view to Firebase Analytics each time the fragment resumes.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Display Deactivated Children");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "DisplayDeactivatedChildrenFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * Public entry point for reloading the list; it sends the same request as onRefresh.
     */
    public void refresh() {
        calGetStudentsApi();
    }

    @SuppressLint("NewApi")
    private void goToDeleteFilesFromS3() {
        if (deletFilesList != null && deletFilesList.size() > 0) {
            // The deletes are blocking network calls, so they run on a background thread, over a
            // copy of the list.
            final ArrayList<Uri> files = new ArrayList<>(deletFilesList);
            new Thread(() -> {
                for (int j = 0; j < files.size(); j++) {
                    // Entries with no path or an empty path are skipped.
                    if (files.get(j).getPath() != null && !files.get(j).getPath().isEmpty()) {
                        String s3Path = files.get(j).getPath().substring(1, files.get(j).getPath().length());
                        String bucket = s3Path.substring(0, s3Path.lastIndexOf('/'));
                        String key = s3Path.substring(s3Path.lastIndexOf('/') + 1);
                        try {
                            s3.deleteObject(bucket, key);
                        } catch (AmazonServiceException e) {
                            System.err.println(e.getErrorMessage());
                        } catch (AmazonClientException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                }
            }).start();
            // The list is cleared once its copy is handed to the thread, so the same files are not
            // sent again on the next delete or graduate.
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
                // The picture is queued before the reply is forwarded. So when this is the batch's
                // last reply, the picture is already in the list that notifySuccess hands to
                // goToDeleteFilesFromS3.
                if (pic != null) {
                    deletFilesList.add(pic);
                }
                DisplayDeactivatedChildrenFragment.this.notifySuccess(requestType, response);
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Errors are forwarded unchanged, and the picture is never queued.
                DisplayDeactivatedChildrenFragment.this.notifyError(requestType, error);
            }
        };
    }

    /**
     * Toggle helper for the selection. When a child with this id is selected, it is removed and
     * true is returned, so callers add the child only on false. Returning right after the removal
     * keeps the for-each loop from going on over the changed list.
     */
    boolean contains(String id) {
        for (SummaryChiledModel model : selChildsList) {
            if (model.getId().equals(id)) {
                selChildsList.remove(model);
                return true;
            }
        }
        return false;
    }

    /**
     * First of two confirmations for graduation. PROCEED opens the second and CANCEL ends the
     * flow. from is passed on unchanged: 1 for the single child, 2 for the selection.
     */
    private void show1stPopup(int from) {
        if (getActivity() != null) {
            graduateFirstAlertDialog = new Dialog(getActivity());
            graduateFirstAlertDialog.setContentView(R.layout.alert_delete_program);
            graduateFirstAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            graduateFirstAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            graduateFirstAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateFirstAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateFirstAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tx = graduateFirstAlertDialog.findViewById(R.id.txview);
            Button btnSave = graduateFirstAlertDialog.findViewById(R.id.buttonok);
            Button btnExit = graduateFirstAlertDialog.findViewById(R.id.buttonexit);
            tx.setText("You are trying to graduate a child profile. This will permanently archive the data and is not reversible");
            btnSave.setText("PROCEED");
            btnExit.setText("CANCEL");
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateFirstAlertDialog.dismiss();
                    show2ndPopup(from);
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Second confirmation; GRADUATE starts goToGraduate for the selection or goToGraduateChild for
     * selChildModel.
     */
    private void show2ndPopup(int from) {
        if (getActivity() != null) {
            graduateSecondAlertDialog = new Dialog(getActivity());
            graduateSecondAlertDialog.setContentView(R.layout.alert_delete_program);
            graduateSecondAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            graduateSecondAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            graduateSecondAlertDialog.getWindow().setGravity(Gravity.CENTER);
            graduateSecondAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            graduateSecondAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tx = graduateSecondAlertDialog.findViewById(R.id.txview);
            Button btnSave = graduateSecondAlertDialog.findViewById(R.id.buttonok);
            Button btnExit = graduateSecondAlertDialog.findViewById(R.id.buttonexit);
            tx.setText("You will be able to access this child's data only from the web version of the app");
            btnSave.setText(" GRADUATE");
            btnExit.setText("CANCEL");
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    graduateSecondAlertDialog.dismiss();
                    if (from == 2) {
                        goToGraduate();
                    } else {
                        goToGraduateChild();
                    }
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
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
     * Graduates selChildModel. The body names the school's first name as graduatedBy. The child's
     * picture goes into the emptied deletFilesList before the request, so the "graduatingChild"
     * success branch removes it.
     */
    private void goToGraduateChild() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                deletFilesList.clear();

                MyProgressDialog.show(getActivity(), R.string.Deactive);

                JSONObject object = new JSONObject();
                try {
                    object.put("graduatedBy", currentSchool.getFirstname());
                    MyProgressDialog.show(getActivity(), R.string.wait_message);

                    if (selChildModel.getProfilepic() != null && !selChildModel.getProfilepic().isEmpty()) {
                        deletFilesList.add(Uri.parse(selChildModel.getProfilepic()));
                    }

                    String url = "https://api.service.example/Prod/api/Graduate_Child/" + currentSchool.getSchoolid() + "/" + selChildModel.getId();
                    new VolleyService(this).tokenBase(Request.Method.POST, url, object, "graduatingChild", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void goToCofirmPopup(int from) {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView tx = deleteDialog.findViewById(R.id.txview);
            Button btnSave = deleteDialog.findViewById(R.id.buttonok);
            Button btnExit = deleteDialog.findViewById(R.id.buttonexit);
            btnSave.setText("YES");
            btnExit.setText("No");
            tx.setText("Data would be deleted permanently");
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    if (from == 2) {
                        goTocallApi();
                    } else
                        goToDeleteChild();
                }
            });
            btnExit.setOnClickListener(new View.OnClickListener() {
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
     * Deletes selChildModel through the status endpoint with "/2" and an empty programs array; the
     * reply is tagged "delChild".
     */
    private void goToDeleteChild() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.Deactive);

                // A fresh list, so on success only this child's picture is deleted.
                deletFilesList.clear();
                if (selChildModel.getProfilepic() != null && !selChildModel.getProfilepic().isEmpty()) {
                    deletFilesList.add(Uri.parse(selChildModel.getProfilepic()));
                }

                try {
                    JSONArray jsonArray = new JSONArray();
                    JSONObject object = new JSONObject();
                    object.put("updatedBy", currentSchool.get_id());
                    object.put("updatedTime", new Date().getTime());
                    jsonArray.put(object);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("updated", jsonArray);
                    JSONArray jsonArray1 = new JSONArray();
                    jsonObject.put("programs", jsonArray1);

                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        String changeStatusUrl = "https://api.service.example/Prod/api/Activate_Deactivate/" + selChildModel.getId() + "/2";
                        new VolleyService(this).tokenBase(Request.Method.POST, changeStatusUrl, jsonObject, "delChild", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Batch delete: one "/2" request per selected child. Each request gets its own callback from
     * queueOnSuccess carrying that child's picture, so only pictures of children whose delete
     * succeeded reach deletFilesList before the last reply calls goToDeleteFilesFromS3.
     */
    private void goTocallApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Emptied first, so pictures left from an earlier action are not removed along
                // with this batch.
                deletFilesList.clear();

                totalSelChildsApis = selChildsList.size();
                successSelChildApis = 0;
                MyProgressDialog.show(getActivity(), R.string.Deactive);

                for (int i = 0; i < selChildsList.size(); i++) {
                    SummaryChiledModel childModel = selChildsList.get(i);

                    Uri pic = null;
                    if (childModel.getProfilepic() != null && !childModel.getProfilepic().isEmpty()) {
                        pic = Uri.parse(childModel.getProfilepic());
                    }

                    try {
                        JSONArray jsonArray = new JSONArray();
                        JSONObject object = new JSONObject();
                        object.put("updatedBy", currentSchool.get_id());
                        object.put("updatedTime", new Date().getTime());
                        jsonArray.put(object);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("updated", jsonArray);
                        JSONArray jsonArray1 = new JSONArray();
                        jsonObject.put("programs", jsonArray1);

                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            String changeStatusUrl = "https://api.service.example/Prod/api/Activate_Deactivate/" + childModel.getId() + "/2";
                            new VolleyService(queueOnSuccess(pic)).tokenBase(Request.Method.POST, changeStatusUrl, jsonObject, "del", userdata.getToken());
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
     * Batch graduation with the same counting and picture queueing as goTocallApi. One body object
     * holding graduatedBy is shared by every request, and each request is tagged "graduating".
     */
    private void goToGraduate() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                totalSelChildsApis = selChildsList.size();
                successSelChildApis = 0;
                deletFilesList.clear();
                MyProgressDialog.show(getActivity(), R.string.Deactive);
                JSONObject object = new JSONObject();
                try {
                    object.put("graduatedBy", currentSchool.getFirstname());
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    for (int i = 0; i < selChildsList.size(); i++) {
                        SummaryChiledModel childModel = selChildsList.get(i);
                        Uri pic = null;
                        if (childModel.getProfilepic() != null && !childModel.getProfilepic().isEmpty()) {
                            pic = Uri.parse(childModel.getProfilepic());
                        }
                        String url = "https://api.service.example/Prod/api/Graduate_Child/" + currentSchool.getSchoolid() + "/" + childModel.getId();
                        new VolleyService(queueOnSuccess(pic)).tokenBase(Request.Method.POST, url, object, "graduating", userdata.getToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Asks the server to update the school's counters after a batch. No branch in notifySuccess
     * handles the "updateStuCounters" tag, so a success changes nothing here, while a failure
     * falls into the general branch of notifyError.
     */
    private void callSchoolCounterRefreshApi() {
        new VolleyService(this).tokenBase(Request.Method.PUT, "https://api.service.example/Prod/api/updatingCounters/" + currentSchool.getSchoolid(), null, "updateStuCounters", userdata.getToken());
    }
}
