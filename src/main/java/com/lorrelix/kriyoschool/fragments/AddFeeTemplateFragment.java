/*
 * Builds the create-or-edit screen for a school's fee template: it loads fee tags and payment
 * gateways from the backend, collects fee bills through a dialog, and posts the assembled template
 * as JSON. Edit mode is chosen only by the presence of fragment arguments; then the template named
 * by "feedata" is fetched, stored in feeMain, and its first record supplies the id for update and
 * delete. Every reply comes back through notifySuccess or notifyError, dispatched on the
 * request-type string given to VolleyService. The adapter reports title and gateway choices back
 * through the listener callbacks, and the save handler reads those values.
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
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.FeeTemplatesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.SelectedGateWayType;
import com.lorrelix.kriyoschool.interfaces.TemplateEditListener;
import com.lorrelix.kriyoschool.interfaces.TemplateTitleListener;
import com.lorrelix.kriyoschool.models.ChiledFeeEdit;
import com.lorrelix.kriyoschool.models.PaymentGateWaysModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FeeTemplateDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult to receive network replies, and passes itself to FeeTemplatesAdapter twice so
 * the adapter can report title edits and gateway changes.
 */
public class AddFeeTemplateFragment extends Fragment implements IResult, TemplateTitleListener, SelectedGateWayType {

    private Shared shared;
    private Userdata.Details currentSchool;
    /**
     * Fee bills shown in the list; handed to the adapter at construction, then appended, cleared
     * and sorted in place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<ChiledFeeEdit.Templates> childFeeDetails = new ArrayList<>();
    private Userdata userData;
    /**
     * Fee tag names from the "402" reply; given to the adapter and to each new FeeTemplateDialog,
     * so a dialog opened before the reply gets an empty list.
     */
    private  ArrayList<String> feeTagList = new ArrayList<>();
    /**
     * Records parsed from the "102" reply; only index 0 is ever read, for its template id, name,
     * gateway and bills.
     */
    private ArrayList<ChiledFeeEdit> feeMain = new ArrayList<>();
    private Button save;
    /**
     * Set only by onTemplateTitleChanged; stays null until the adapter reports a title, and save
     * refuses a null or empty value.
     */
    private  String tempTitle;
    private  FeeTemplatesAdapter feeTemplatesAdapter;
    private FloatingActionButton fab;
    /**
     * Template name taken from the "feedata" argument and sent as templateName in the "102" load
     * request.
     */
    private  String feeModel;
    private  Dialog dialog;
    private  FeeTemplateDialog feeTemplateDialog;
    private  RecyclerView templatesView;
    /**
     * Set by onGateWayChanged; when null or named "None", the save payload carries no PGID or
     * PGName.
     */
    private  PaymentGateWaysModel selectedGateWay;
    /**
     * Gateways from the server, with a locally built "None" entry always placed at index 0.
     */
    private ArrayList<PaymentGateWaysModel> gateWayslist = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setHasOptionsMenu(true);
        shared = new Shared();
        // School and user are read once here; every request URL uses the school id and every
        // request sends the user's token.
        currentSchool = shared.getCurrentSchool(getActivity());
        userData = shared.getuserData(getActivity());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_fee_template_lay, container,false);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("New Template");
        templatesView = (RecyclerView) view.findViewById(R.id.fee_templates_view);
        save = (Button)view.findViewById(R.id.button_save);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
        templatesView.setLayoutManager(linearLayoutManager);
        // tempTitle is still null when the view is first created, so the adapter starts with no
        // title.
        feeTemplatesAdapter = new FeeTemplatesAdapter(getActivity(),childFeeDetails,tempTitle,this,this);
        templatesView.setAdapter(feeTemplatesAdapter);
        feeTemplatesAdapter.notifyDataSetChanged();
        // Tags and gateways are fetched only on a fresh creation, not after a state restore; the
        // edit-mode load below runs in both cases.
        if (savedInstanceState == null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // No progress dialog is shown for the tag request; its "402" type routes the reply
                // to the tag branch of notifySuccess.
                new VolleyService(this).tokenBase(0, "https://api.backend.example/Prod/api/tags/"+currentSchool.getSchoolid()+"/FeeTypes", null, "402", userData.getToken());
                // Also runs without a progress dialog, though its "paymentWays" reply and any
                // error still call dismiss.
                calGateWayApis();            }
            else{
                ((MainActivity) getActivity()).showSnack();
            }
        }
        // Non-null arguments mean edit mode; the same test later picks update over add in save and
        // shows the delete menu item.
        if(getArguments() != null){
            ((MainActivity) getActivity()).center_title1.setText("Edit Template");
            feeModel = getArguments().getString("feedata");
            // The request body is {schoolid, templateName}; a JSONException is only printed and
            // the request is still sent with whatever fields were set.
            JSONObject details = new JSONObject();
            try {
                details.put("schoolid",currentSchool.getSchoolid());
                details.put("templateName",feeModel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Closed by the "102" branch of notifySuccess or by notifyError.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/get_Specific_Template", details, "102", userData.getToken());

            }
            else{
                ((MainActivity) getActivity()).showSnack();
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // A new bill starts with five empty FeeDetails rows; save later drops any row
                    // whose tag or amount is blank.
                    ChiledFeeEdit.Templates template = new ChiledFeeEdit.Templates();
                    List<ChiledFeeEdit.FeeDetails> feeDetails = new ArrayList<>();
                    feeDetails.add(new ChiledFeeEdit.FeeDetails());
                    feeDetails.add(new ChiledFeeEdit.FeeDetails());
                    feeDetails.add(new ChiledFeeEdit.FeeDetails());
                    feeDetails.add(new ChiledFeeEdit.FeeDetails());
                    feeDetails.add(new ChiledFeeEdit.FeeDetails());
                    template.setFeeDetails(feeDetails);
                    feeTemplateDialog = new FeeTemplateDialog(getActivity(), feeTagList, template, new TemplateEditListener() {
                        @Override
                        public void onTemplateEdit(ChiledFeeEdit.Templates editedTemplate) {
                            // The dialog's result is appended and the list re-sorted by due date,
                            // so a new bill lands in order rather than at the end.
                            childFeeDetails.add(editedTemplate);
                            Collections.sort(childFeeDetails,new CustomComparator());
                            feeTemplatesAdapter.notifyDataSetChanged();
                        }
                    });
                    // Skips showing when the activity is finishing or the dialog is already up,
                    // which would otherwise open a second dialog or fail on a dying window.
                    if (!getActivity().isFinishing() && feeTemplateDialog != null && !feeTemplateDialog.isShowing()) {
                        feeTemplateDialog.show();
                    }
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: title first, then at least one bill. For example, title
                // "Term 1" with no bills only toasts "Enter atleast one fee bill".
                if(tempTitle != null && tempTitle.length() != 0){
                    JSONObject details = new JSONObject();
                    JSONArray templates = new JSONArray();
                    try {
                        details.put("schoolid",currentSchool.getSchoolid());
                        details.put("templateName",tempTitle);
                        // "None" is the entry placed in the gateway list meaning no gateway, so it
                        // is never sent as a real gateway.
                        if(selectedGateWay !=null && !selectedGateWay.getGatewayDisplayName().equals("None")){
                            details.put("PGID",selectedGateWay.get_id());
                            details.put("PGName",selectedGateWay.getGatewayDisplayName());
                        }
                        if(childFeeDetails.size() > 0){
                            for(ChiledFeeEdit.Templates template : childFeeDetails){
                                JSONObject templateData = new JSONObject();
                                templateData.put("feeType",template.getFeeType());
                                templateData.put("totalAmount",template.getTotalAmount());
                                templateData.put("dueDate",template.getDueDate());
                                JSONArray feeDetails = new JSONArray();
                                if(template.getFeeDetails() != null && template.getFeeDetails().size() > 0){
                                    for(ChiledFeeEdit.FeeDetails feeDetail : template.getFeeDetails()){
                                        // A row is sent only if both tag and amount are non-null
                                        // and non-blank after trimming. A bill with five rows of
                                        // which one is filled sends one entry; a bill with all
                                        // rows blank is still sent, with an empty feeDetails
                                        // array.
                                        if(feeDetail.getFeeTag() != null && !feeDetail.getFeeTag().trim().isEmpty() && feeDetail.getFeeTag_amount() != null && !feeDetail.getFeeTag_amount().trim().isEmpty()){
                                            JSONObject feeTag = new JSONObject();

                                            feeTag.put("feeTag",feeDetail.getFeeTag() != null ? feeDetail.getFeeTag() : "");
                                            feeTag.put("feeTag_amount",feeDetail.getFeeTag_amount() != null  ? feeDetail.getFeeTag_amount() : "");
                                            feeDetails.put(feeTag);
                                        }
                                    }
                                }
                                templateData.put("feeDetails",feeDetails);
                                templates.put(templateData);
                            }
                            details.put("templates",templates);

                            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                                MyProgressDialog.show(getActivity(), R.string.wait_message);
                                // Update and add both use reply type "101", so the same success
                                // branch handles either.
                                if(getArguments() != null){
                                    // Editing re-uses the template id from the first record of the
                                    // "102" load. Until that load has filled feeMain, nothing is
                                    // sent.
                                    if(feeMain.isEmpty()){
                                        MyProgressDialog.dismiss();
                                        return;
                                    }
                                    new VolleyService(AddFeeTemplateFragment.this).tokenBase(2, "https://api.backend.example/Prod/api/update_Template/"+currentSchool.getSchoolid()+"/"+feeMain.get(0).getTemplateid(), details, "101", userData.getToken());
                                }
                                else{
                                    // Create path: a new template is posted with no template id in
                                    // the URL.
                                    new VolleyService(AddFeeTemplateFragment.this).tokenBase(1, "https://api.backend.example/Prod/api/Add_New_Template", details, "101", userData.getToken());
                                }
                            }
                            else{
                                ((MainActivity) getActivity()).showSnack();
                            }
                        }
                        else{
                            AppController.getInstance().setToast("Enter atleast one fee bill");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else{
                    AppController.getInstance().setToast("Enter Template Name");
                }
            }
        });
    }
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Replies are told apart only by the request-type string passed to tokenBase; an unknown
        // type is ignored.
        if (requestType.equals("402")) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                // A false status is ignored silently, leaving the screen unchanged.
                if (Boolean.valueOf(jsonObject.getBoolean("status"))) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    if (details.length() > 0) {
                        // The old tags are cleared only when the new details array is non-empty,
                        // so an empty reply keeps the previous list.
                        feeTagList.clear();
                        try {
                            // Tags are read from the first element only. For example, details
                            // [{"tags":["Tuition","Bus"]}] gives feeTagList [Tuition, Bus].
                            JSONObject tagsTruck = details.getJSONObject(0);
                            JSONArray tags = tagsTruck.getJSONArray("tags");
                            for(int i=0; i< tags.length();i++ ){
                                String tag = tags.getString(i);
                                feeTagList.add(tag);
                            }
                            feeTemplatesAdapter.setData(feeTagList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestType.equals("101")){
            // Save succeeded: closes the progress dialog and hands "Add Fee Template" to
            // MainActivity.safelyPopUpTransact, skipped if the fragment is detached.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add Fee Template");
            }
        }

        else if(requestType.equals("102")){
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (Boolean.valueOf(jsonObject.getBoolean("status"))) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ChiledFeeEdit>>(){}.getType();
                    // Gson maps each element of the details array onto a ChiledFeeEdit.
                    ArrayList<ChiledFeeEdit> myModelList = gson.fromJson(details.toString(), type);
                    // Records are appended, not replaced, so a second "102" reply would leave the
                    // first record at index 0 and that one would still be used.
                    feeMain.addAll(myModelList);
                    if(feeMain.isEmpty()){
                        return;
                    }

                    childFeeDetails.clear();
                    // Only the first returned record is shown and edited. If "details" is empty,
                    // the screen is left as it is.
                    childFeeDetails.addAll(feeMain.get(0).getTemplates());
                    feeTemplatesAdapter.setTitle(feeMain.get(0).getTemplateName());
                    PaymentGateWaysModel gateWaysDetail = new PaymentGateWaysModel();
                    // The literal string "null" is treated like a missing value; both PGID and
                    // PGName must be present, or the gateway shown is "None".
                    if(feeMain.get(0).getPGID() != null && !feeMain.get(0).getPGID().equals("null") && feeMain.get(0).getPGName() != null && !feeMain.get(0).getPGName().equals("null")){
                        gateWaysDetail.setGatewayDisplayName(feeMain.get(0).getPGName());
                        gateWaysDetail.set_id(feeMain.get(0).getPGID());
                    }
                    else{
                        gateWaysDetail.setGatewayDisplayName("None");
                    }
                    feeTemplatesAdapter.setGateWay(gateWaysDetail);

                    // Loaded bills are sorted by due date just as bills added through the dialog
                    // are.
                    Collections.sort(childFeeDetails,new CustomComparator());
                    feeTemplatesAdapter.notifyDataSetChanged();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(requestType.equals("10")){
            // Delete reply, sent by the confirmation dialog in deletedata; handled like a save.
            MyProgressDialog.dismiss();
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("Add Fee Template");
            }
        }
        else if(requestType.equals("paymentWays")){
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                if (Boolean.valueOf(jsonObject.getBoolean("status"))) {
                    JSONArray details = jsonObject.getJSONArray("details");
                    if (details.length() > 0) {
                        // Example: a server list [A, B] becomes [None, A, B] after the insert at
                        // index 0 below.
                        gateWayslist.clear();
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<PaymentGateWaysModel>>(){}.getType();
                        ArrayList<PaymentGateWaysModel> myModelList = gson.fromJson(details.toString(), type);
                        gateWayslist.addAll(myModelList);
                        PaymentGateWaysModel none = new PaymentGateWaysModel();
                        none.setGatewayDisplayName("None");
                        gateWayslist.add(0,none);
                        feeTemplatesAdapter.setGateWays(gateWayslist);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Runs before the error is inspected, so any failure closes the progress dialog, including
        // one opened by onRefreshGateWays.
        MyProgressDialog.dismiss();
        // Only connection errors and ServerError are handled; other VolleyError types, such as
        // timeouts, just close the dialog.
        if ((error instanceof NoConnectionError) || (error instanceof NetworkError)) {
            if(getActivity() != null){
                ((MainActivity) getActivity()).showSnack();
            }
        }
        else if (error instanceof ServerError) {
            String body, message;
            try {
                // The body must be UTF-8 JSON with a "message" field. If "message" is missing,
                // getString throws before the gateway fallback below, and the JSONException is
                // swallowed with no toast.
                body = new String(error.networkResponse.data, "utf-8");
                int statuscode = error.networkResponse.statusCode;
                JSONObject errorResponse = new JSONObject(body);
                message = errorResponse.getString("message");
                // Status 498 sends the user through MainActivity's logout call, passing this
                // fragment as the result listener, and shows no message.
                if(statuscode == 498){
                    if(getActivity() != null){
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                }
                else{
                    // A failed gateway load falls back to a list holding only "None", selected in
                    // the adapter, so the picker still has one choice.
                    if(requestType.equals("paymentWays")){
                        gateWayslist.clear();
                        PaymentGateWaysModel none = new PaymentGateWaysModel();
                        none.setGatewayDisplayName("None");
                        gateWayslist.add(0,none);
                        feeTemplatesAdapter.setGateWay(none);
                        feeTemplatesAdapter.setGateWays(gateWayslist);
                        feeTemplatesAdapter.notifyDataSetChanged();
                    }
                    if (message!=null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (UnsupportedEncodingException errorr) {
            }
            catch (JSONException e) {
            }
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The delete item shows only in edit mode, since only then is there a stored template id
        // to delete.
        MenuItem delete = menu.findItem(R.id.menu_delete_);
        if(getArguments() != null){
            delete.setVisible(true);
        }
        else{
            delete.setVisible(false);
        }
        // The listener is set on the item's action view, not the item, and is set again on each
        // menu prepare; the menu layout must supply an action view for menu_delete_.
        delete.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().trackEvent("Delete Template");
                deletedata();
            }
        });
    }
    /**
     * Orders bills by due-date strings compared alphabetically, ignoring case, so the order is by
     * date only when the strings are written year first with fixed-width fields. Every bill must
     * have a non-null due date.
     */
    private class CustomComparator implements Comparator<ChiledFeeEdit.Templates> {
        @Override
        public int compare(ChiledFeeEdit.Templates o1, ChiledFeeEdit.Templates o2) {
            return o1.getDueDate().compareToIgnoreCase(o2.getDueDate());
        }
    }
    /**
     * Asks for confirmation in a custom dialog; OK sends the delete with reply type "10", and
     * Cancel only closes it.
     */
    private  void deletedata(){
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Both buttons come from the alert_delete_program layout; if that layout lacks either
            // id, setting its listener fails.
            Button ok=(Button)dialog.findViewById(R.id.buttonok);
            Button cancel=(Button)dialog.findViewById(R.id.buttonexit);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.wait_message);
                            // Deletion needs the template id from feeMain, which the "102"
                            // response fills. A click before that response lands throws in get(0),
                            // and the catch below closes the progress dialog. The dialog still closes.
                            new VolleyService(AddFeeTemplateFragment.this).tokenBase(3, "https://api.backend.example/Prod/api/delete_Entire_Template/"+feeMain.get(0).getTemplateid(), null, "10", userData.getToken());
                        }
                        else{
                            ((MainActivity) getActivity()).showSnack();
                        }
                    }
                    catch (Exception e) {
                        MyProgressDialog.dismiss();
                        e.printStackTrace();
                    }
                    // The confirmation dialog closes whatever the outcome: sent, offline or
                    // failed.
                    if (dialog != null) {
                        dialog.dismiss();}
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog != null){
                        dialog.dismiss();
                    }

                }
            });
            // Shown only while the activity is alive and the dialog is not already visible.
            if (getActivity() != null && !getActivity().isFinishing() && dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onRefreshGateWays() {
        // Called by the adapter to reload gateways; the progress dialog is closed by the
        // "paymentWays" reply or by notifyError.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            calGateWayApis();
        }
        else{
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void calGateWayApis() {
        // The "paymentWays" type sends the reply to the gateway branch, which replaces
        // gateWayslist and updates the adapter.
        new VolleyService(this).tokenBase(0, "https://api.backend.example/Prod/api/school_payment_gatewayDetails/"+currentSchool.getSchoolid(), null, "paymentWays", userData.getToken());
    }

    @Override
    public void onDestroyView() {
        // Closes the progress, delete and fee-bill dialogs so none stays on screen after the view
        // is gone.
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (feeTemplateDialog != null) {
            feeTemplateDialog.dismiss();
        }
    }

    @Override
    public void onGateWayChanged(PaymentGateWaysModel selctedGateWay) {
        // Selection reported by the adapter; read only when save builds its payload.
        selectedGateWay = selctedGateWay;
    }

    @Override
    public void onTemplateTitleChanged(String title) {
        // Title reported by the adapter; save reads it as templateName and uses it for the
        // empty-title check.
        tempTitle = title;
    }
}
