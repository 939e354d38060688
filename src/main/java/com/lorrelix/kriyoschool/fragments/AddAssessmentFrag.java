/*
 * Builds the form for creating a new assessment or editing an existing one: a program, a set of
 * selected children, an assessment template with its subjects and sub-subjects, and free-text
 * notes. onCreate reads the fragment arguments, and an "assessment" argument switches the screen
 * into edit mode, seeding the child list and template from that record. Choices made on other
 * screens come back through the public setDataChiled and setSelTemplate methods, which refresh the
 * matching section. Save validates the selection, builds a JSON payload and sends it through
 * VolleyService with this fragment as the IResult callback. notifySuccess and notifyError then
 * close the progress dialog and pop the screen or report the failure, and the options-menu delete
 * uses the same callbacks.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AssessmentTemplateItemAdapter;
import com.lorrelix.kriyoschool.adapters.ProgramChiledAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AssessmentSummaryModel;
import com.lorrelix.kriyoschool.models.AssessmentTemplate;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the IResult for every VolleyService request it starts, and the request-type
 * strings "postAssessment" and "deleteAss" are how the callbacks tell save and delete responses
 * apart.
 */
public class AddAssessmentFrag extends Fragment implements IResult {
    private ImageView imgArrowChild, imgArrowAssessment;
    private TextView txChildHeader, txAssessmentHeader, txSelChildCount, txNoChild, txNoTemplate, txSelPrgVal;
    /**
     * stPrgName is the program shown on screen and the key looked up in prgMap when saving;
     * stPrgID comes only from the arguments and is the fallback program id.
     */
    public String stPrgName, stPrgID;
    private Button btnSave;
    private MaterialButton btnSelChild, btnSelAssessment;
    private RecyclerView childsView, assessmentsView;
    private AssessmentTemplateItemAdapter assessmentTemplateItemAdapter;
    private ProgramChiledAdapter programChiledAdapter;
    private AssessmentSummaryModel viewAssessment;
    private SelectItemsDialog prgrmsDialog;
    private AssessmentTemplate selTemplate;
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * Maps program name to program id; prgNames holds the same keys, sorted, for the program
     * picker.
     */
    private HashMap<String, String> prgMap = new HashMap<>();
    private ArrayList<String> prgNames = new ArrayList<>();
    /**
     * One list instance is handed to ProgramChiledAdapter in initViews and bundled for the child
     * picker, so it is always cleared and refilled in place rather than reassigned.
     */
    private ArrayList<SummaryChiledModel> selChildList = new ArrayList<>();
    /**
     * True when an existing assessment was passed in; it picks the edit title, the PUT request,
     * the teachername field and the visible delete menu item.
     */
    private boolean isFromView = false;
    private TextInputEditText etAddNotes;
    /**
     * Fields outlive the view, so this counter makes the stored notes get copied into the field
     * only on the first onViewCreated of this instance.
     */
    private int notesSetCount = 0;
    private Dialog dialog;
    /**
     * Epoch milliseconds of the last accepted save tap; it starts at 0, so the first tap always
     * passes the 10-second check.
     */
    private long buttonClickedTime;

    /**
     * setHasOptionsMenu must be called here or onPrepareOptionsMenu never runs and the delete item
     * is never set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared shared = new Shared();
        userdata = shared.getuserData(getActivity());
        currentUser = shared.getCurrentSchool(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("program")) {
                String program = getArguments().getString("program");
                stPrgName = program;
            }
            if (args.containsKey("programid")) {
                String program = getArguments().getString("programid");
                stPrgID = program;
            }
            // The passed map is merged into prgMap, and its names are sorted case-insensitively,
            // so "beta", "Alpha" becomes "Alpha", "beta" in the picker.
            if (args.containsKey("prgMap")) {
                prgNames.clear();
                // The argument must be a HashMap of program name to id for this cast to succeed.
                prgMap.putAll((HashMap<String, String>) getArguments().getSerializable("prgMap"));
                prgNames.addAll(prgMap.keySet());
                Collections.sort(prgNames, new Comparator<String>() {
                    @Override
                    public int compare(String s, String t1) {
                        return s.compareToIgnoreCase(t1);
                    }
                });
            }
            // Edit mode: each stored student is converted into a SummaryChiledModel so the same
            // list, adapter and save loop serve both modes.
            if (args.containsKey("assessment")) {
                isFromView = true;
                viewAssessment = (AssessmentSummaryModel) getArguments().getParcelable("assessment");
                selChildList.clear();
                // With no stored students the list stays empty, and checkValidations will then
                // refuse to save until children are picked.
                if (viewAssessment.getStudentsArray() != null) {
                    for (int i = 0; i < viewAssessment.getStudentsArray().size(); i++) {
                        AssessmentSummaryModel.StudentsArray item = viewAssessment.getStudentsArray().get(i);
                        SummaryChiledModel child = new SummaryChiledModel();
                        child.setFirstname(item.getFirstname());
                        child.setId(item.get_id());
                        child.setLastname(item.getLastname());
                        child.setProfilepic(item.getProfilepic());
                        selChildList.add(child);
                    }
                }
                // The template is rebuilt from the assessment's own fields, so its subjects carry
                // the stored values; its _id is the assessment's template id, later sent as
                // "Assessmentid".
                selTemplate = new AssessmentTemplate();
                selTemplate.setAssessmentName(viewAssessment.getAssessmentName());
                selTemplate.set_id(viewAssessment.getAssessmentid());
                selTemplate.setSchoolid(viewAssessment.getSchoolid());
                selTemplate.setCreatedOn(viewAssessment.getCreatedOn());
                selTemplate.setSubjects(viewAssessment.getSubjects());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_assessment_frag_lay, container, false);
    }

    /**
     * Runs again each time the view is recreated, for example when returning from the child or
     * template picker, so the closing set* calls redraw every section from the fields.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        if (isFromView) {
            ((MainActivity) getActivity()).center_title1.setText("Edit Assessment");
        } else {
            ((MainActivity) getActivity()).center_title1.setText("New Assessment");
        }
        // initViews must run before any listener or set* call below, since they all use the views
        // it looks up.
        initViews(view);
        // Opens the child picker with the current selection, the program name and isFrom 1.
        btnSelChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectedList", selChildList);
                    bundle.putString("prgName", stPrgName);
                    bundle.putInt("isFrom", 1);
                    InvoicesSelChildParentFrag invoicesSelChildParentFrag = new InvoicesSelChildParentFrag();
                    invoicesSelChildParentFrag.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(invoicesSelChildParentFrag);
                }
            }
        });
        // Opens the template list with no arguments; a chosen template comes back through
        // setSelTemplate.
        btnSelAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AssessmentsTemplatesSummaryFrag assessmentsTemplatesSummaryFrag = new AssessmentsTemplatesSummaryFrag();
                    ((MainActivity) getActivity()).replaceFragment(assessmentsTemplatesSummaryFrag);
                }
            }
        });
        txSelPrgVal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrgOptionsPopUp();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within 10 seconds
                if ((new Date().getTime() - buttonClickedTime) > 10000) {
                    // The time is stored before validation, so a tap rejected for a missing child
                    // also blocks a corrected retry for 10 seconds; a tap 4000 ms after the last
                    // gives 4000, not above 10000, and is ignored.
                    buttonClickedTime = new Date().getTime();
                    AppController.getInstance().trackEvent("Post New Assessment");
                    checkValidations();
                }
            }
        });
        imgArrowChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        txChildHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        imgArrowAssessment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        txAssessmentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // fill the saved notes only the first time the view is created
        if (isFromView && notesSetCount==0){
            // Null notes leave the field empty, but the counter still advances so later
            // recreations never touch the field.
            if (viewAssessment.getAdditionalNotes()!=null){
                etAddNotes.setText(viewAssessment.getAdditionalNotes());
            }
            notesSetCount++;
        }
        // Redraw order matters little, but all three read the fields that onCreate or the pickers
        // set.
        setProgram();
        setChildData();
        setTemplateData();
    }

    /**
     * Children are checked before the template, so with neither chosen only the child toast is
     * shown; postData runs only when both are present.
     */
    private void checkValidations() {
        if (selChildList.size() > 0) {
            if (selTemplate != null) {
                postData();
            } else {
                AppController.getInstance().setToast("Select atleast one template");
            }
        } else {
            AppController.getInstance().setToast("Select atleast one child");
        }
    }

    /**
     * Builds the request body from the current fields at the moment of saving.
     */
    private void postData() {
        if (getActivity() != null) {
            JSONObject object = new JSONObject();
            try {
                JSONArray childIDArray = new JSONArray();
                // Only child ids are sent, in the list's current order, which setChildData sorts
                // by first name.
                for (int i = 0; i < selChildList.size(); i++) {
                    childIDArray.put(selChildList.get(i).getId());
                }
                object.put("students", childIDArray);
                // A program picked through the popup, or passed in prgMap, is resolved to its id
                // by name; otherwise the id from the arguments is used. With prgMap {"Alpha"="p1"}
                // and stPrgName "Alpha", programid is "p1".
                if (prgMap.containsKey(stPrgName)) {
                    object.put("programid", prgMap.get(stPrgName));
                } else {
                    object.put("programid", stPrgID);
                }
                // The notes are sent as typed; an empty field sends an empty string.
                object.put("additionalNotes", etAddNotes.getText().toString());
                object.put("Assessmentid", selTemplate.get_id());
                object.put("AssessmentName", selTemplate.getAssessmentName());
                // Each subject is copied field by field with its value list and its sub-subjects,
                // which carry the same three fields and their own value list.
                JSONArray subjectArray = new JSONArray();
                for (int i = 0; i < selTemplate.getSubjects().size(); i++) {
                    JSONObject sub = new JSONObject();
                    sub.put("subjectName", selTemplate.getSubjects().get(i).getSubjectName());
                    sub.put("subjectType", selTemplate.getSubjects().get(i).getSubjectType());
                    sub.put("subjectValue", selTemplate.getSubjects().get(i).getSubjectValue());
                    JSONArray valueListArray = new JSONArray();
                    for (int j = 0; j < selTemplate.getSubjects().get(i).getSubjectValueList().size(); j++) {
                        valueListArray.put(selTemplate.getSubjects().get(i).getSubjectValueList().get(j));
                    }
                    sub.put("subjectValueList", valueListArray);
                    JSONArray subSubjectArray = new JSONArray();
                    for (int j = 0; j < selTemplate.getSubjects().get(i).getSubSubjects().size(); j++) {
                        JSONObject subSub = new JSONObject();
                        subSub.put("subSubjectName", selTemplate.getSubjects().get(i).getSubSubjects().get(j).getSubSubjectName());
                        subSub.put("subSubjectType", selTemplate.getSubjects().get(i).getSubSubjects().get(j).getSubSubjectType());
                        subSub.put("subSubjectValue", selTemplate.getSubjects().get(i).getSubSubjects().get(j).getSubSubjectValue());
                        JSONArray subSubValuesArray = new JSONArray();
                        for (int k = 0; k < selTemplate.getSubjects().get(i).getSubSubjects().get(j).getSubsubjectValueList().size(); k++) {
                            subSubValuesArray.put(selTemplate.getSubjects().get(i).getSubSubjects().get(j).getSubsubjectValueList().get(k));
                        }
                        subSub.put("subSubjectValueList", subSubValuesArray);
                        subSubjectArray.put(subSub);
                    }
                    sub.put("subSubjects", subSubjectArray);
                    subjectArray.put(sub);
                }
                object.put("subjects", subjectArray);
                object.put("schoolid", currentUser.getSchoolid());
                // Edits send only the teacher's first name; new assessments send notifyParents
                // false and an "updated" array with one entry holding the updater's first name and
                // the current epoch milliseconds as a string.
                if (isFromView) {
                    object.put("teachername", currentUser.getFirstname());
                } else {
                    object.put("notifyParents", false);
                    JSONArray updatedArray = new JSONArray();
                    JSONObject updatedObject = new JSONObject();
                    updatedObject.put("updatedBy", currentUser.getFirstname());
                    updatedObject.put("updatedTime", String.valueOf(new Date().getTime()));
                    updatedArray.put(updatedObject);
                    object.put("updated", updatedArray);
                }
                // The progress dialog is shown only when a request will actually be sent;
                // notifySuccess or notifyError dismisses it.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    // Edits PUT to a path built from the school id and the assessment's own _id,
                    // not the template id; both branches use the "postAssessment" request type so
                    // one success path serves both.
                    if (isFromView) {
                        VolleyService mVolleyService = new VolleyService(AddAssessmentFrag.this);
                        mVolleyService.tokenBase(Request.Method.PUT, "https://api.backend.example/Prod/api/edit_Assessment/" + currentUser.getSchoolid() + "/" + viewAssessment.get_id(), object, "postAssessment", userdata.getToken());
                    } else {
                        VolleyService mVolleyService = new VolleyService(AddAssessmentFrag.this);
                        mVolleyService.tokenBase(Request.Method.POST, "https://api.backend.example/Prod/api/Add_Assessment", object, "postAssessment", userdata.getToken());
                    }
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (JSONException e) {
                // A JSON failure here means no request is sent and no progress dialog is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the user switch programs from the sorted name list.
     */
    private void openPrgOptionsPopUp() {
        if (getActivity() != null) {
            prgrmsDialog = new SelectItemsDialog(getActivity(), prgNames, "billPrgOptions", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    if (getActivity() != null) {
                        String selPrgName = (String) tag;
                        stPrgName = selPrgName;
                        setProgram();
                        // Children belong to a program, so a new pick empties the selection and
                        // opens the child picker straight away with that empty list.
                        selChildList.clear();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("selectedList", selChildList);
                        bundle.putString("prgName", stPrgName);
                        bundle.putInt("isFrom", 1);
                        InvoicesSelChildParentFrag invoicesSelChildParentFrag = new InvoicesSelChildParentFrag();
                        invoicesSelChildParentFrag.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(invoicesSelChildParentFrag);
                    }
                }
            });
            // The dialog is shown only while the activity is alive; its title is set after show.
            if (getActivity() != null && !getActivity().isFinishing()) {
                prgrmsDialog.show();
                prgrmsDialog.setTitle("Select program");
            }
        }
    }

    /**
     * Looks up all views and sets up the template list; the child grid's layout manager and
     * adapter are attached later in setChildData.
     */
    private void initViews(View view) {
        imgArrowChild = (ImageView) view.findViewById(R.id.ic_arrow2);
        imgArrowAssessment = (ImageView) view.findViewById(R.id.ic_arrow3);
        txChildHeader = (TextView) view.findViewById(R.id.child_header);
        txAssessmentHeader = (TextView) view.findViewById(R.id.assessment_header);
        btnSelChild = (MaterialButton) view.findViewById(R.id.btn_add_child);
        btnSelAssessment = (MaterialButton) view.findViewById(R.id.btn_sel_template);
        childsView = (RecyclerView) view.findViewById(R.id.sel_childs_view);
        assessmentsView = (RecyclerView) view.findViewById(R.id.sel_templates_view);
        txNoChild = (TextView) view.findViewById(R.id.no_child_text);
        txNoTemplate = (TextView) view.findViewById(R.id.no_template_text);
        btnSave = (Button) view.findViewById(R.id.save_btn);
        txSelPrgVal = (TextView) view.findViewById(R.id.sel_prg_val);
        txSelChildCount = (TextView) view.findViewById(R.id.sel_child_count);
        etAddNotes = view.findViewById(R.id.message_txt);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        assessmentsView.setLayoutManager(linearLayoutManager);
        // The adapter is built over selChildList itself, which is why that list is only ever
        // mutated in place.
        programChiledAdapter = new ProgramChiledAdapter(getActivity(), selChildList);

    }

    /**
     * Entry point for a child selection returned from the picker; the program returned with it
     * replaces the current one.
     */
    public void setDataChiled(ArrayList<SummaryChiledModel> chiledModels, String selPrg) {
        selChildList.clear();
        selChildList.addAll(chiledModels);
        stPrgName = selPrg;
        setProgram();
        setChildData();
    }

    /**
     * A null program leaves the label with whatever text the layout gives it.
     */
    private void setProgram() {
        if (stPrgName != null) {
            txSelPrgVal.setText(stPrgName);
        }
    }

    /**
     * Shows the selected children in a four-column grid, or the empty message, and switches the
     * button between "edit" and "add".
     */
    private void setChildData() {
        if (selChildList.size() > 0) {
            txNoChild.setVisibility(View.GONE);
            childsView.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            childsView.setLayoutManager(gridLayoutManager);
            childsView.setAdapter(programChiledAdapter);
            childsView.addItemDecoration(new GridItemDecoration1(getActivity()));
            // Sorted by first name ignoring case, so "bob", "Ann" shows as "Ann", "bob".
            Collections.sort(selChildList, (summaryChiledModel, t1) -> summaryChiledModel.getFirstname().compareToIgnoreCase(t1.getFirstname()));
            programChiledAdapter.notifyDataSetChanged();
            programChiledAdapter.setData(selChildList);
            // Three children give "(3 selected)".
            txSelChildCount.setText("(" + selChildList.size() + " selected)");
            btnSelChild.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            btnSelChild.setText("edit");
        } else {
            txSelChildCount.setText("");
            childsView.setVisibility(View.GONE);
            txNoChild.setVisibility(View.VISIBLE);
            btnSelChild.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            btnSelChild.setText("add");
            txSelChildCount.setText("");
        }
    }

    /**
     * Entry point for a template chosen on the template list; it replaces any earlier template,
     * including the one rebuilt in edit mode.
     */
    public void setSelTemplate(AssessmentTemplate template) {
        selTemplate = template;
        setTemplateData();
    }

    private void setTemplateData() {
        if (selTemplate != null) {
            // A new adapter is built each time over the template's subject list, which must be an
            // ArrayList for this cast.
            assessmentTemplateItemAdapter = new AssessmentTemplateItemAdapter(getActivity(), true, (ArrayList<AssessmentTemplate.Subjects>) selTemplate.getSubjects());
            assessmentsView.setAdapter(assessmentTemplateItemAdapter);
            assessmentTemplateItemAdapter.notifyDataSetChanged();
            assessmentsView.setVisibility(View.VISIBLE);
            txNoTemplate.setVisibility(View.GONE);
            btnSelAssessment.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
        } else {
            assessmentsView.setVisibility(View.GONE);
            txNoTemplate.setVisibility(View.VISIBLE);
            btnSelAssessment.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
        }
    }

    /**
     * Both save and delete success close the progress dialog, toast, and pop this screen using the
     * "Add New Assessment" name; any other request type is ignored.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("postAssessment")) {
            MyProgressDialog.dismiss();
            if (isFromView) {
                AppController.getInstance().setToast("Assessment is updated");
            } else {
                AppController.getInstance().setToast("New Assessment added");
            }
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add New Assessment");
            }
        } else if (requestType.equals("deleteAss")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Assessment is deleted");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add New Assessment");
            }
        }
    }

    /**
     * The progress dialog is always closed; error types other than network and server errors show
     * nothing further.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // The server body must be JSON with a "message" field; if it is not, the exception is
            // swallowed and nothing is shown, even for status 498.
            try {
                String res = new String(error.networkResponse.data, "utf-8");
                int statusCode = error.networkResponse.statusCode;
                JSONObject object = new JSONObject(res);
                String msg = object.getString("message");
                // Status 498 hands this fragment to the activity's logout call instead of showing
                // the message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (msg != null) {
                    AppController.getInstance().setToast(msg);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * The delete item is visible only in edit mode and is wired through its action view's click
     * listener, so the menu item must have an action view.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem ope = menu.findItem(R.id.menu_delete_);
        if (isFromView) {
            ope.setVisible(true);
        } else {
            ope.setVisible(false);
        }
        ope.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertPopup();
            }
        });
    }

    /**
     * Asks for confirmation before deleting the whole assessment; the dialog is kept in a field so
     * either button can dismiss it.
     */
    private void showAlertPopup() {
        if (getActivity() != null) {
            if (getActivity() != null) {
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.alert_delete_program);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Button ok = (Button) dialog.findViewById(R.id.buttonok);
                Button no = (Button) dialog.findViewById(R.id.buttonexit);
                TextView txview = (TextView) dialog.findViewById(R.id.txview);
                txview.setText("Assessment would be deleted permanently");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The DELETE uses the assessment's own _id and no body, and reports back
                        // as "deleteAss"; the dialog is dismissed whether or not a request was
                        // sent.
                        try {
                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                VolleyService mVolleyService = new VolleyService(AddAssessmentFrag.this);
                                mVolleyService.tokenBase(Request.Method.DELETE,
                                        "https://api.backend.example/Prod/api/delete_Entire_Assessment/" + viewAssessment.get_id(),
                                        null, "deleteAss", userdata.getToken());
                            } else {
                                ((MainActivity) getActivity()).showSnack();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                if (getActivity() != null) {
                    if (!getActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            }
        }
    }
}
