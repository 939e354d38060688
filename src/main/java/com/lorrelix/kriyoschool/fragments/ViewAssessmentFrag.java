/*
 * Shows the details of one assessment, looked up by the ID passed in the fragment arguments.
 * onCreate stores the assessment ID, program name, program ID and program map; onViewCreated sets
 * up the host MainActivity and sends a Get_Specific_Assessment request tagged "getAss" the first
 * time the view is built. notifySuccess turns the reply into assessmentModel and setData renders
 * it; later view rebuilds render the stored model again without a new request. The overflow menu
 * opens a popup to download the assessment PDF in a browser or to share or unshare it with
 * parents, which posts a request tagged "assNotify". The edit button passes the loaded model and
 * program data to AddAssessmentFrag, and notifyError turns failures into a snackbar, a logout or a
 * toast.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AssessmentTemplateItemAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AssessmentSummaryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAssessmentFrag extends Fragment implements IResult {
    private TextView txSelPrgVal,txAddNotes;
    private TextView txSelChildCount,txShared;
    private RecyclerView childrensView,templatesView;
    private ProgramChiledAdapter programChiledAdapter;
    private AssessmentTemplateItemAdapter assessmentTemplateItemAdapter;
    /**
     * Filled from the "prgMap" argument and passed on unchanged to AddAssessmentFrag when editing.
     */
    private HashMap<String,String> prgMap=new HashMap<>();
    private String stAssID,stPrgID;
    public String stPrgName;
    private Userdata userdata;
    private AssessmentSummaryModel assessmentModel;
    /**
     * Counts how often the view has been built on this fragment instance; fields outlive the view,
     * so when the user returns from the back stack, i is 1 and the cached assessmentModel is shown
     * again instead of being fetched.
     */
    private int i=0;
    private CustomPopupWindow customPopupWindow;
    private Dialog downloadPopup;
    private FloatingActionButton editFab;


    public ViewAssessmentFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if(getArguments()!=null){
            stAssID=getArguments().getString("assessmentID");
            if(getArguments().containsKey("prgMap")){
                // The cast is unchecked, because getSerializable returns a plain Serializable; the
                // entries are copied into the existing map, not used as the map itself.
                prgMap.putAll((HashMap<String,String>)getArguments().getSerializable("prgMap"));
            }
            if(getArguments().containsKey("program")){
                stPrgName=getArguments().getString("program");
            }
            if(getArguments().containsKey("programid")){
                stPrgID=getArguments().getString("programid");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_assessment_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity)getActivity()).center_title1.setText("Assessment Details");
        initView(view);
        // First view creation: fetch from the server, and setData runs later from notifySuccess.
        // Any later creation: render the model already held.
        if(i==0){
            callDetailsApi();
            i=i+1;
        }else{
            setData();
        }

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // assessmentModel stays null until the "getAss" reply is parsed, so a tap before
                // the details load does nothing.
                if(getActivity()!=null&&assessmentModel!=null){
                    AddAssessmentFrag addAssessmentFrag=new AddAssessmentFrag();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("assessment",assessmentModel);
                    bundle.putString("program",stPrgName);
                    bundle.putString("programid",stPrgID);
                    bundle.putSerializable("prgMap",prgMap);
                    addAssessmentFrag.setArguments(bundle);
                    ((MainActivity)getActivity()).replaceFragment(addAssessmentFrag);
                }
            }
        });
    }
    /**
     * Does nothing when detached. With no network it shows MainActivity's snackbar; otherwise it
     * shows the progress dialog, which notifySuccess or notifyError dismisses, and it builds the
     * URL from the current school's ID and stAssID, using the stored user token.
     */
    private void callDetailsApi() {
        if (getActivity()!=null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                Shared shared=new Shared();
                Userdata.Details details=shared.getCurrentSchool(getActivity());
                userdata = shared.getuserData(getActivity());
                new VolleyService(this).tokenBase(Request.Method.GET,
                        "https://api.schoolapp.example/Prod/api/Get_Specific_Assessment/" + details.getSchoolid() + "/" + stAssID,
                        null, "getAss", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Fills every view from assessmentModel and returns early while the model is null; it is
     * called from notifySuccess and on view rebuilds.
     */
    private void setData() {
        if(assessmentModel!=null){
            txSelPrgVal.setText(stPrgName);
            // The count comes from getStudents(), for example three students give "(3 selected)",
            // while the grid below is built from getStudentsArray().
            txSelChildCount.setText("("+assessmentModel.getStudents().size()+" selected)");
            // Null or empty notes are shown as "-", so the field is never blank.
            if(assessmentModel.getAdditionalNotes()!=null&&!assessmentModel.getAdditionalNotes().isEmpty()){
                txAddNotes.setText(assessmentModel.getAdditionalNotes());
            }else{
                txAddNotes.setText("-");
            }
            //create link and make plain text to link mail
            try {
                // Linkify.ALL turns web addresses, email addresses and phone numbers in the notes
                // into tappable links; any exception is only logged to Crashlytics, so the rest of
                // the screen still renders.
                Linkify.addLinks(txAddNotes, Linkify.ALL);
                txAddNotes.setLinksClickable(true);
                txAddNotes.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }

            // The badge shows the current notifyParents flag: green "Shared" when true, grey "Not
            // Shared" otherwise.
            if(assessmentModel.getNotifyParents()){
                txShared.setText("Shared");
                txShared.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.food_green)));
            }else{
                txShared.setText("Not Shared");
                txShared.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_txt_grey)));
            }

            // Sorts the model's student list in place by first name, ignoring case, so "amy" comes
            // before "Ben". The adapter below gets this same sorted list.
            Collections.sort(assessmentModel.getStudentsArray(), (items, ta) -> items.getFirstname().compareToIgnoreCase(ta.getFirstname()));

            // Children are laid out four per row.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            childrensView.setLayoutManager(layoutManager);
            programChiledAdapter = new ProgramChiledAdapter(getActivity(), assessmentModel.getStudentsArray());
            childrensView.setAdapter(programChiledAdapter);
            childrensView.addItemDecoration(new GridItemDecoration1(getActivity()));
            programChiledAdapter.notifyDataSetChanged();

            LinearLayoutManager manager=new LinearLayoutManager(getActivity());
            manager.setOrientation(RecyclerView.VERTICAL);
            templatesView.setLayoutManager(manager);
            assessmentTemplateItemAdapter=new AssessmentTemplateItemAdapter(getActivity(),false,(ArrayList) assessmentModel.getSubjects());
            templatesView.setAdapter(assessmentTemplateItemAdapter);
            assessmentTemplateItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before setData and before the edit listener is set, since both use these fields.
     */
    private void initView(View view) {
        txSelPrgVal=(TextView) view.findViewById(R.id.sel_prg_val);
        txAddNotes=(TextView) view.findViewById(R.id.tx_add_notes_val);
        txSelChildCount=(TextView) view.findViewById(R.id.sel_child_count);
        txShared=(TextView) view.findViewById(R.id.is_shared_text);
        childrensView=(RecyclerView) view.findViewById(R.id.sel_childs_view);
        templatesView=(RecyclerView) view.findViewById(R.id.sel_templates_view);
        editFab=(FloatingActionButton) view.findViewById(R.id.fab_edit);
    }

    /**
     * Shows the three_dots item and hooks its action view; taps are ignored until assessmentModel
     * has loaded, because setlabelpopup reads the model's share flag.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.three_dots);
        menuItem.setVisible(true);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(assessmentModel!=null){
                    setlabelpopup(view);
                }
            }
        });
    }

    /**
     * Builds a two-entry menu: "Download" plus either "Unshare" or "Share with Parents", depending
     * on the current notifyParents flag. A click is handled by matching the entry's text in the
     * switch, so the strings added here and the case labels must stay identical.
     */
    private void setlabelpopup(View view) {
        ArrayList<String> menuOptions = new ArrayList<>();
        menuOptions.add("Download");
        if(assessmentModel.getNotifyParents()){
            menuOptions.add("Unshare");
        }else{
            menuOptions.add("Share with Parents");
        }
        customPopupWindow = new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.select_items_popup_lay);
        RecyclerView rvAccount = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
        rvAccount.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAccount.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        SelectItemsDialogAdapter menuAdapter = new SelectItemsDialogAdapter(getActivity(), menuOptions,"assOptions");
        rvAccount.setAdapter(menuAdapter);
        menuAdapter.notifyDataSetChanged();
        rvAccount.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rvAccount, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The popup is closed before the action runs, so it does not stay over the dialog
                // or the progress indicator that follows.
                customPopupWindow.dismiss();
                switch (menuOptions.get(position)) {
                    case "Download":
                        openDownloadAlertPopup();
                        break;
                    case "Share with Parents":
                        callShareParentsApi(true);
                        break;
                    case "Unshare":
                        callShareParentsApi(false);
                        break;
                }
            }
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        customPopupWindow.showPopupWindow(view);
    }

    /**
     * Shows a centered confirmation dialog with a transparent background; only its DOWNLOAD button
     * continues to goToLoadWeburl, after closing the dialog.
     */
    private void openDownloadAlertPopup() {
        if(getActivity()!=null){
            downloadPopup=new Dialog(getActivity());//the alert shown before downloading the assessment pdf
            downloadPopup.setContentView(R.layout.text_with_single_button_lay);
            downloadPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            downloadPopup.getWindow().setLayout(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            downloadPopup.getWindow().setGravity(Gravity.CENTER);
            downloadPopup.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            downloadPopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView txContent=(TextView)downloadPopup.findViewById(R.id.txview);
            //content set here
            txContent.setText("You can access this assessment pdf from 'Downloads' folder on your phone");

            Button btnbtn=(Button)downloadPopup.findViewById(R.id.update);
            btnbtn.setText("DOWNLOAD");
            btnbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadPopup.dismiss();
                    if (getActivity()!=null) {
                        goToLoadWeburl();
                    }
                }
            });

            // Showing a dialog on a finishing activity throws, so it is shown only while the
            // activity is still alive.
            if(getActivity()!=null&&!getActivity().isFinishing()){
                downloadPopup.show();
            }
        }
    }

    /**
     * Builds the PDF URL from the model's school ID (prefixed "P_"), the assessment _id and the
     * user token as query parameters, and asks Chrome to open it by package name.
     */
    private void goToLoadWeburl() {
        if(getActivity()!=null) {
            Shared shared = new Shared();
            userdata = shared.getuserData(getActivity());
            String url = "https://tools.schoolapp.example/assessmentpdf?schoolid=P_" + assessmentModel.getSchoolid() + "&objid=" + assessmentModel.get_id() + "&token=" + userdata.getToken();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            try {
                // If Chrome is not installed, ActivityNotFoundException is caught and the same URL
                // is sent as a plain ACTION_VIEW intent, so any app that can view it may handle
                // it.
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Chrome browser presumably not installed so allow user to choose instead
                Intent i2 = new Intent(Intent.ACTION_VIEW);
                i2.setData(Uri.parse(url));
                startActivity(i2);
            }
        }
    }

    /**
     * showorhide true shares the assessment with parents and false unshares it. The body carries
     * the current school's _id and first name as teacher fields, and the progress dialog is closed
     * by notifySuccess or notifyError.
     */
    private void callShareParentsApi(boolean showorhide) {
        if(getActivity()!=null){
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                JSONObject object=new JSONObject();
                Shared shared=new Shared();
                Userdata.Details details=shared.getCurrentSchool(getActivity());
                userdata = shared.getuserData(getActivity());
                try {
                    object.put("teacherid",details.get_id());
                    object.put("teachername",details.getFirstname());
                    object.put("notifyParents",showorhide);

                    new VolleyService(this).tokenBase(Request.Method.POST,
                            "https://api.schoolapp.example/Prod/api/Assessment_notifyParents/" + assessmentModel.get_id(),
                            object, "assNotify",userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No request was sent in this case, so the dialog is closed here; otherwise it
                    // would stay on screen.
                    MyProgressDialog.dismiss();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Routes replies by the tag given to VolleyService: "assNotify" for share changes, "getAss"
     * for the details fetch. The progress dialog is dismissed first for both.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        if (requestType.equals("assNotify")) {
            JSONObject jResponse = (JSONObject)response;
            try {
                if (jResponse.getBoolean("status")) {
                    // assessmentModel is not updated after the request, so the flag still holds
                    // the state from before it. If it was true, the request just unshared, so the
                    // "Unshared" message is correct.
                    if (assessmentModel.getNotifyParents()) {
                        AppController.getInstance().setToast("Unshared Successfully");
                    }else{
                        AppController.getInstance().setToast("Shared Successfully");
                    }
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).safelyPopUpTransact("Share Assessment");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestType.equals("getAss")){
            JSONObject jResponse = (JSONObject)response;
            try {
                if (jResponse.getBoolean("status")) {
                    // Only the first element of the "details" array is used; an empty array makes
                    // getJSONObject throw, and that exception is caught below, so nothing is
                    // shown.
                    JSONObject yourArray = jResponse.getJSONArray("details").getJSONObject(0);
                    Gson gson = new Gson();
                    Type type = new TypeToken<AssessmentSummaryModel>() {}.getType();
                    // Gson maps the JSON fields onto AssessmentSummaryModel and replaces any
                    // earlier model before setData renders it.
                    assessmentModel = gson.fromJson(yourArray.toString(), type);
                    setData();
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A NetworkError shows the snackbar. A ServerError reads "message" from the JSON body: status
     * 498 triggers MainActivity's logout flow, and any other status shows the message as a toast.
     * Other error types only close the dialog.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if(getActivity()!=null){
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int code = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                // getString throws when "message" is missing, so the exception lands in the empty
                // catch and no toast or logout happens, even for a 498.
                String message = data.getString("message");
                if (code == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException je) {
            }
        }
        // Runs on every error path, including parse failures, so the progress dialog is never left
        // open.
        MyProgressDialog.dismiss();
    }
}
