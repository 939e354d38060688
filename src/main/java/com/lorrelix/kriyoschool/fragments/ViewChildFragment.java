/*
 * Shows one child's profile and runs the admin actions on it: activate, deactivate, delete and
 * graduate. The child is fetched by id from the backend, parsed with Gson into childModel, and
 * rendered by displayData into text fields and two lists, one for programs and one for parents.
 * Each action starts from the three-dots popup, passes through one or more confirmation dialogs,
 * and sends a VolleyService request with a string tag. The reply comes back through notifySuccess
 * or notifyError, which branch on that tag. Delete and graduate gather image URIs into
 * deletefileUrisList before the request and remove those objects from S3 only after a successful
 * reply.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.adapters.ViewChildParentsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.AWSUtility;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every network reply through the IResult callbacks, so each request started here must
 * use a tag that notifySuccess handles.
 */
public class ViewChildFragment extends Fragment implements IResult {
    private FloatingActionButton editFab;
    private RecyclerView prgView;
    private RecyclerView parentsView;
    /**
     * Null until the "childDetails" reply is parsed. displayData, the edit button and every action
     * read it. It is a field, not view state, so it outlives a view rebuild.
     */
    private ChiledModel childModel;
    private String childId;
    /**
     * Comes from the "programname" argument and is read in onCreate and initView. "Deactivated"
     * swaps the first menu entry to Activate and may trigger a program fetch. "fromNoti" hides the
     * edit button.
     */
    public String prgName;
    private ImageView imgPrgIcon,imgPrgArrow,imgParentArrow,imgParentIcon,imgChildPic;
    private TextView txNoPrgHint,txNotes,txAllergies,txReAddress,txUniqueID,txDateJoining,
            txGender,txBloodGroup,txBday,txLastName,txFirstName;
    private LinearLayout prgHeaderLay,parentHeaderLay;
    /**
     * Program names shown by selectedProgramAdapter. displayData clears and refills this list in
     * place, then notifies the adapter.
     */
    private ArrayList<String> childPrgList=new ArrayList<>();
    /**
     * Parent entries shown by viewChildParentsAdapter, refilled in place the same way as
     * childPrgList.
     */
    private ArrayList<ChiledModel.Parents> childParentsList=new ArrayList<>();
    private SelectedProgramAdapter selectedProgramAdapter;
    private ViewChildParentsAdapter viewChildParentsAdapter;
    /**
     * S3 client built from AWSUtility credentials in onCreate. goToDeleteUri uses it to remove
     * profile images.
     */
    AmazonS3Client s3;
    TransferUtility transferUtility;
    /**
     * Image URIs from childModel, collected by setDeleteImgesList just before a delete or graduate
     * request. goToDeleteUri consumes and clears them once the request succeeds.
     */
    private ArrayList<Uri> deletefileUrisList=new ArrayList<Uri>();
    private Userdata.Details currentuser;
    Shared sp;
    Userdata userdata;
    private CustomPopupWindow customPopupWindow;
    /**
     * Labels for the three-dots popup, built once in onCreate. openOptionsPopup switches on these
     * exact strings, so any change here must be matched in its switch.
     */
    private ArrayList<String> menuOptions;
    /**
     * Program names of the school, offered in the activation dialog. Filled from the "prgList"
     * argument or from a Programs_List reply.
     */
    private ArrayList<String> programsList=new ArrayList<>();
    /**
     * Kept as fields so onDestroyView can dismiss whichever dialog is still showing.
     */
    private Dialog deleteDialog,graduateFirstAlertDialog,prgSelDialog,graduateSecondAlertDialog;
    private SelectItemsDialog prgSelItemsDialog;
    /**
     * Program picked in the activation dialog. It is null until chosen or defaulted, reset only by
     * Cancel, and kept after Save so a reopened dialog shows the last pick.
     */
    private String selPrg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentuser=sp.getCurrentSchool(getActivity());
        AWSUtility awsUtility = new AWSUtility();
        s3 = awsUtility.credentialsProvider(getActivity());
        transferUtility = TransferUtility.builder().s3Client(s3).context(getActivity().getApplicationContext()).build();
        // With no arguments, childId and prgName stay null, and prgName is dereferenced below.
        if (bundle!=null){
            childId=bundle.getString("childId");
            prgName=bundle.getString("programname");
            // The program list is optional. When absent, onViewCreated or the Activate action
            // fetches it.
            if (bundle.containsKey("prgList")){
                programsList.clear();
                programsList.addAll(bundle.getStringArrayList("prgList"));
            }
        }
        // Order is fixed: the status toggle, then Delete, then Graduate. Example: prgName
        // "Deactivated" gives [Activate, Delete, Graduate]; any other value gives [Deactivate,
        // Delete, Graduate].
        menuOptions=new ArrayList<>();
        if (prgName.equals("Deactivated"))
            menuOptions.add("Activate");
        else
            menuOptions.add("Deactivate");
        menuOptions.add("Delete");
        menuOptions.add("Graduate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_child_frag_lay_new, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        initView(view);
        // A deactivated child will probably need the Activate dialog, so school programs are
        // preloaded. Type "0" fills programsList without opening any dialog.
        if (prgName.equals("Deactivated")&&programsList.size()==0)
            getSchoolPrgApi("0");
        // When the fragment returns from the back stack with its model still set, the data is
        // redrawn without a new request.
        if (childModel==null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                try {
                    // The progress dialog opened here is dismissed in notifySuccess for
                    // "childDetails" or in notifyError.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(0, "https://api.backend.example/Prod/api/Child_Profile/" + childId, null, "childDetails", userdata.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }else {
            displayData();
        }
        prgHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The program header only toggles when there is at least one program. With none,
                // displayData already shows the hint text instead.
                if (childPrgList.size()>0)
                    expandOrCollapsePrgView();
            }
        });
        parentHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseParentView();
            }
        });
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the child has loaded are ignored. The edit screen receives the whole
                // model as a parcelable plus prgName.
                if (childModel !=null&&getActivity()!=null) {
                    EditChildFragment fragment=new EditChildFragment();
                    Bundle args=new Bundle();
                    args.putParcelable("ChildModel",childModel);
                    args.putString("programname",prgName);
                    fragment.setArguments(args);
                    AppController.getInstance().trackEvent("Edit Child");
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });

    }

    private void expandOrCollapseParentView() {
        // Arrow rotation tracks state: 0 degrees when collapsed, 270 when expanded.
        if (parentsView.getVisibility()== View.VISIBLE) {
            parentsView.setVisibility(View.GONE);
            imgParentArrow.setRotation(0);
        }
        else {
            parentsView.setVisibility(View.VISIBLE);
            imgParentArrow.setRotation(270);
        }
    }
    private void displayData() {
        // Does nothing until the model is loaded and the fragment is attached, so it is safe to
        // call from both the network reply and onViewCreated.
        if (childModel !=null&&getActivity()!=null) {
            ((MainActivity) getActivity()).center_title1.setText((((MainActivity) getActivity()).captilizeFirstLetter(childModel.getFirstname())));

            txFirstName.setText((((MainActivity) getActivity()).captilizeFirstLetter(childModel.getFirstname())));
            // Each optional field falls back to "-" when null or empty. Allergies use a sentence
            // instead.
            if (childModel.getLastname() != null && !childModel.getLastname().isEmpty())
                txLastName.setText((((MainActivity) getActivity()).captilizeFirstLetter(childModel.getLastname())));
            else
                txLastName.setText("-");
            if (childModel.getBirthday() != null && !childModel.getBirthday().isEmpty())
                txBday.setText(childModel.getBirthday());
            else
                txBday.setText("-");
            if (childModel.getGender() != null && !childModel.getGender().isEmpty())
                txGender.setText(childModel.getGender());
            else
                txGender.setText("-");

            if (childModel.getBloodgroup() != null && !childModel.getBloodgroup().isEmpty())
                txBloodGroup.setText(childModel.getBloodgroup());
            else
                txBloodGroup.setText("-");

            if (childModel.getJoiningDate() != null && !childModel.getJoiningDate().isEmpty())
                txDateJoining.setText(childModel.getJoiningDate());
            else
                txDateJoining.setText("-");

            if (childModel.getAadhaarId() != null && !childModel.getAadhaarId().isEmpty())
                txUniqueID.setText(childModel.getAadhaarId());
            else
                txUniqueID.setText("-");

            if (childModel.getAddress() != null && !childModel.getAddress().isEmpty())
                txReAddress.setText(childModel.getAddress());
            else
                txReAddress.setText("-");

            if (childModel.getAllergies() != null && !childModel.getAllergies().isEmpty())
                txAllergies.setText(childModel.getAllergies());
            else
                txAllergies.setText("Allergy info not added!");


            if (childModel.getAditionalNotes() != null && !childModel.getAditionalNotes().isEmpty())
                txNotes.setText(childModel.getAditionalNotes());
            else
                txNotes.setText("-");

            // Only null selects the local placeholder. A non-null value, even an empty one, is
            // handed to the circular image loader with the same placeholder.
            if (childModel.getProfilepic() != null) {
                AppController.getInstance().setImageCircle(childModel.getProfilepic(), R.drawable.child_face_green, imgChildPic, 110, 110);
            } else
                imgChildPic.setImageResource(R.drawable.child_face_green);
            // the view can be recreated with the same model, so start from empty lists
            childPrgList.clear();
            childParentsList.clear();
            // Only each program's name is kept, since the program adapter shows plain strings.
            for (int i = 0; i < childModel.getPrograms().size(); i++)
                childPrgList.add(childModel.getPrograms().get(i).getProgramname());

            childParentsList.addAll(childModel.getParents());
            // Case-insensitive sort. Example: ["math","Art","dance"] becomes
            // ["Art","dance","math"].
            Collections.sort(childPrgList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
            // Adapters are notified only after both lists are refilled and sorted, so each redraws
            // once with final content.
            selectedProgramAdapter.notifyDataSetChanged();
            viewChildParentsAdapter.notifyDataSetChanged();
            // Visibility is reset from the list size on every redraw. This also undoes a collapse
            // made earlier with the header.
            if (childPrgList.size() > 0) {
                prgView.setVisibility(View.VISIBLE);
                txNoPrgHint.setVisibility(View.GONE);
            } else {
                prgView.setVisibility(View.GONE);
                txNoPrgHint.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Binds every view used by the fragment and attaches both adapters to the shared lists. It
     * must run before displayData or any header listener.
     */
    private void initView(View view) {
        imgChildPic=view.findViewById(R.id.profile_image);
        txFirstName=view.findViewById(R.id.child_fname_val);
        txLastName=view.findViewById(R.id.child_lname_val);
        txBday=view.findViewById(R.id.bdate_val);
        txGender=view.findViewById(R.id.gender_val);
        txBloodGroup=view.findViewById(R.id.blood_group_val);
        txDateJoining =view.findViewById(R.id.date_of_join_val);
        txUniqueID=view.findViewById(R.id.unique_id_val);
        txReAddress=view.findViewById(R.id.address_val);
        txAllergies=view.findViewById(R.id.allergy_val);
        txNotes=view.findViewById(R.id.notes_val);







        imgPrgArrow=view.findViewById(R.id.ic_arrow);
        imgPrgIcon=view.findViewById(R.id.prg_icon);
        prgHeaderLay=view.findViewById(R.id.prg_header_lay);
        imgParentArrow=view.findViewById(R.id.ic_arrow2);
        imgParentIcon=view.findViewById(R.id.parent_icon);
        parentHeaderLay=view.findViewById(R.id.parent_header_lay);
        prgView=view.findViewById(R.id.prg_view);
        txNoPrgHint=view.findViewById(R.id.no_prg_text);
        parentsView=view.findViewById(R.id.parents_view);
        editFab=view.findViewById(R.id.fab);
        // Program chips wrap left to right in rows through Flexbox, while parents sit in a plain
        // vertical list.
        prgView.setHasFixedSize(true);
        FlexboxLayoutManager flexboxLayoutManager =new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        prgView.setLayoutManager(flexboxLayoutManager );
        selectedProgramAdapter=new SelectedProgramAdapter(getContext(),childPrgList,0);
        prgView.setAdapter(selectedProgramAdapter);
        parentsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        parentsView.setLayoutManager(mLayoutManager );
        viewChildParentsAdapter =new ViewChildParentsAdapter(getActivity(),childParentsList);
        parentsView.setAdapter(viewChildParentsAdapter);


        // Every read-only field and the photo answer a tap with the same hint pointing to the edit
        // button.
        txFirstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txLastName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txBday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });


        txBloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        txAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });


        txReAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });

        imgChildPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txUniqueID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txDateJoining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });
        txNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast();
            }
        });



        // "fromNoti" hides editing; any other prgName shows the button.
        if (prgName.equals("fromNoti")){
            editFab.hide();
        }else{
            editFab.show();
        }
    }


    private void toast(){
        AppController.getInstance().setToast("Click on Edit button to update any details");

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity()!=null){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Child");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ViewChildFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("childDetails")){
            MyProgressDialog.dismiss();
            JSONObject result= (JSONObject) response;
            try {
                // A false status leaves the screen as it is, with the progress dialog already
                // closed.
                if (result.getBoolean("status")){
                    // Only the first element of "details" is used as the child record.
                    result = result.getJSONArray("details").getJSONObject(0);
                    Gson gson =new Gson();
                    Type progarms =new TypeToken<ChiledModel>(){}.getType();
                    childModel = gson.fromJson(result.toString(), progarms);
                    displayData();
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }else if (requestType.equals("deAct")||requestType.equals("del")|| requestType.equals("graduating") || requestType.equals("actChild") ){
            MyProgressDialog.dismiss();
            // Only delete and graduate replies are checked here. optBoolean defaults to true, so a
            // reply without "status" counts as success. Example: {"status":false,"message":"Not
            // allowed"} shows "Not allowed", returns early, keeps the screen, and deletes no
            // images.
            if ((requestType.equals("del")||requestType.equals("graduating")) && response instanceof JSONObject
                    && !((JSONObject) response).optBoolean("status",true)){
                if (!((JSONObject) response).optString("message").isEmpty())
                    AppController.getInstance().setToast(((JSONObject) response).optString("message"));
                return;
            }
            // The toast uses childModel, so these replies assume the model loaded earlier.
            if (requestType.equals("actChild"))
                AppController.getInstance().setToast(childModel.getFirstname()+" is activated");
            else if (requestType.equals("deAct"))
                AppController.getInstance().setToast(childModel.getFirstname()+" is deactivated");
            else if (requestType.equals("del")){
                //-----delete the images
                goToDeleteUri();
                AppController.getInstance().setToast(childModel.getFirstname()+" is deleted");
            } else{
                //-----delete the images
                goToDeleteUri();
                AppController.getInstance().setToast(childModel.getFirstname()+" is graduated");
            }
            // Every successful action leaves this screen, because the shown data is out of date.
            if (getActivity()!=null){
                ((MainActivity)getActivity()).safelyPopUpTransact("View Child");
            }
        }else if (requestType.equals("schPrgs0")||requestType.equals("schPrgs1")){
            JSONObject result=(JSONObject)response;
            try {
                if (result.getBoolean("status")){
                    JSONArray jsonArray=result.getJSONArray("details");
                    // Cleared before refilling so a repeated fetch replaces the list rather than
                    // appending to it.
                    programsList.clear();
                    if (jsonArray.length()>0){
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject prgObj=jsonArray.getJSONObject(i);
                            programsList.add(prgObj.getString("programname"));
                        }
                    }
                    if (requestType.equals("schPrgs1")) {
                        MyProgressDialog.dismiss();
                        selectProgPopup();
                    }
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    /**
     * Activation dialog: pick one program for the child, then save. An empty programsList leaves
     * no program picked, so Save sends an empty "programs" array.
     */
    private void selectProgPopup(){
        // Builds the transparent, centered activation dialog from scratch on each call and stores
        // it for onDestroyView.
        if (getActivity()==null)
            return;
        prgSelDialog=new Dialog(getActivity());
        prgSelDialog.setContentView(R.layout.prg_sel_dialog_lay);
        prgSelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        prgSelDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        prgSelDialog.getWindow().setGravity(Gravity.CENTER);
        prgSelDialog.getWindow().getAttributes().windowAnimations =R.style.DialogTheme;
        prgSelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txAssgChild=prgSelDialog.findViewById(R.id.assign_child_text);
        final MaterialButton btnPrgSel=prgSelDialog.findViewById(R.id.prg_sel_btn);
        Button btnCancel=prgSelDialog.findViewById(R.id.btnCancel);
        Button btnSave=prgSelDialog.findViewById(R.id.btnSave);

        if (childModel !=null)
            txAssgChild.setText(childModel.getFirstname());

        // Defaults to the first program only when nothing has been picked yet. Example:
        // programsList ["Nursery","KG"] with selPrg null shows and selects "Nursery".
        if (selPrg==null && !programsList.isEmpty()) {
            btnPrgSel.setText(programsList.get(0));
            selPrg=programsList.get(0);
        }

        btnPrgSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShowPrgList(btnPrgSel);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prgSelDialog!=null)
                    prgSelDialog.dismiss();
                // Cancel forgets the pick, so the next opening defaults again to the first
                // program.
                selPrg=null;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prgSelDialog!=null)
                    prgSelDialog.dismiss();
                // The dialog closes before the request, and selPrg is left set for the payload
                // built next.
                goToActivateChild();
            }
        });
        if (getActivity()!=null&&!getActivity().isFinishing())
            prgSelDialog.show();
    }

    private void goToActivateChild(){
        // Sends the activate request with the picked program. The reply arrives in notifySuccess
        // as "actChild".
        if (getActivity()==null)
            return;
        if (((MainActivity)getActivity()).haveNetworkConnection()){
            MyProgressDialog.show(getActivity(),R.string.Deactive);
            try {
                JSONArray updatedArray=new JSONArray();
                JSONObject updatedObj=new JSONObject();
                // Payload shape: {"updated":[{"updatedBy":user id,"updatedTime":epoch
                // millis}],"programs":[selPrg]}. "programs" is an empty array when selPrg is null.
                updatedObj.put("updatedBy",currentuser.get_id());
                updatedObj.put("updatedTime",new Date().getTime());
                updatedArray.put(updatedObj);
                JSONObject payload=new JSONObject();
                payload.put("updated",updatedArray);
                JSONArray prgArr=new JSONArray();
                if (selPrg!=null){
                    prgArr.put(selPrg);
                }
                payload.put("programs",prgArr);
                if (((MainActivity)getActivity()).haveNetworkConnection()){
                    // Path ends with "/0". goTocallApi uses the same endpoint with "/1" or "/2"
                    // for the other status changes.
                    new VolleyService(this).tokenBase(1,"https://api.backend.example/Prod/api/Activate_Deactivate/" + childModel.get_id() + "/0",payload,"actChild",userdata.getToken());
                }else{
                    ((MainActivity)getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            ((MainActivity)getActivity()).showSnack();
        }
    }

    private void goToDeleteUri() {
        // Deletes each collected S3 object and then empties the list. An empty list does nothing.
        if (deletefileUrisList!=null && deletefileUrisList.size()>0) {
            for (int i = 0; i < deletefileUrisList.size(); i++) {
                Uri url = deletefileUrisList.get(i);
                // Strips the leading slash, then splits at the last slash into the two
                // deleteObject arguments. Example: path "/bucket/kids/pic.jpg" gives
                // "bucket/kids/pic.jpg", which becomes "bucket/kids" and "pic.jpg".
                String filepathForFile = url.getPath().substring(1, url.getPath().length());
                String filepathdir = filepathForFile.substring(0, filepathForFile.lastIndexOf('/'));
                String filepath = filepathForFile.substring(filepathForFile.lastIndexOf('/') + 1);
                // deleteObject is a blocking network call made on the calling thread. Relaxing the
                // StrictMode policy for that thread keeps StrictMode from flagging it.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                try {
                    s3.deleteObject(filepathdir, filepath);
                } catch (AmazonServiceException e) {
                    // Service and client errors are caught and logged. The loop then goes on with
                    // the next image.
                    System.err.println(e.getErrorMessage());
                } catch (AmazonClientException e) {
                    System.err.println(e.getMessage());
                }
            }
            // Cleared once after the loop, so objects whose delete failed are not tried again.
            deletefileUrisList.clear();
        }
    }

    private void goToShowPrgList(final MaterialButton btnPrgSel){
        // Opens the program picker over the activation dialog. A choice updates selPrg and the
        // button label together.
        if (getActivity()==null)
            return;
        prgSelItemsDialog =new SelectItemsDialog(getActivity(), programsList, "paymentOptions", new SelectItemsDialog.SelectTag() {
            @Override
            public void setTag(Object obj) {
                String prgObj= (String) obj;
                selPrg = prgObj;
                btnPrgSel.setText(selPrg);
            }
        });
        // The title is set only after show(), and only while the activity is alive.
        if (getActivity()!=null&&!getActivity().isFinishing()) {
            prgSelItemsDialog.show();
            prgSelItemsDialog.setTitle("Programs");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Closes the progress dialog for every error type. Errors that are neither network nor
        // server errors get no further handling.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity()!=null)
            ((MainActivity)getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // Expects a JSON body with a "message" field. A body that is not JSON, or that has
                // no message, ends in the ignored JSONException with no toast.
                String res = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int sc = error.networkResponse.statusCode;
                JSONObject response = new JSONObject(res);
                String errResponse = response.getString("message");
                // Status 498 hands over to the activity's logout call instead of showing a
                // message.
                if (sc==498){
                    if (getActivity()!=null)
                    ((MainActivity)getActivity()).calAPILogout(this);
                } else if (errResponse!=null){
                    AppController.getInstance().setToast(errResponse);
                }
            } catch (JSONException jsonException) {
                // Ignore
            }
        }
    }
    //3dots
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on the activity's menu containing the three_dots item. The click listener is
        // reattached on each prepare.
        MenuItem item = menu.findItem(R.id.three_dots);
        item.setVisible(true);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsPopup(v, menuOptions);
            }
        });
    }

    private void openOptionsPopup(View v, final ArrayList<String> menuList) {
        // Builds a fresh popup each time, listing menuList with the header hidden. It stores the
        // popup so onDestroyView can dismiss it.
        customPopupWindow=new CustomPopupWindow(getActivity());
        customPopupWindow.initLayout(R.layout.child_menu_options_lay);
        ViewGroup optsLay=customPopupWindow.getLayout();
        final TextView headerHint=(TextView) optsLay.findViewById(R.id.header_hint);
        View bar=optsLay.findViewById(R.id.header_sep);
        RecyclerView optionsView=(RecyclerView)optsLay.findViewById(R.id.select_items_view);
        optionsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        optionsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        SelectItemsDialogAdapter selectItemsDialogAdapter=new SelectItemsDialogAdapter(getActivity(),menuList,"childMenuOptions");
        optionsView.setAdapter(selectItemsDialogAdapter);
        headerHint.setVisibility(View.GONE);
        bar.setVisibility(View.GONE);
        selectItemsDialogAdapter.setType(1);
        selectItemsDialogAdapter.notifyDataSetChanged();
        optionsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), optionsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The popup closes before the chosen action opens its own dialog.
                customPopupWindow.dismiss();
                switch (menuList.get(position)){
                    case "Deactivate":
                        // Codes passed to goToCofirmPopup: "1" deactivate, "2" delete. Both then
                        // go through goTocallApi.
                        goToCofirmPopup("1");
                        break;
                    case "Activate":
                        // Uses cached programs when present. Otherwise it fetches with type "1",
                        // whose reply opens the dialog.
                        if (programsList.size()>0)
                            selectProgPopup();
                        else
                            getSchoolPrgApi("1");
                        break;
                    case "Delete":
                        goToCofirmPopup("2");
                        break;
                    case "Graduate":
                        show1stPopup();
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        customPopupWindow.showPopupWindow(v);
    }

    private void setDeleteImgesList() {
        // Gathers the non-empty profile picture URLs of the child and of every parent. It runs
        // before the request, so the list is ready when the success reply arrives.
        if (childModel.getProfilepic() != null && !childModel.getProfilepic().isEmpty())
            deletefileUrisList.add(Uri.parse(childModel.getProfilepic()));
        for (ChiledModel.Parents parents:childModel.getParents()) {
            if (parents.getProfilepic() != null && !parents.getProfilepic().isEmpty())
                deletefileUrisList.add(Uri.parse(parents.getProfilepic()));
        }
    }

    private void goTocallApi(String value) {
        // value picks the request tag: "1" becomes "deAct" and any other value becomes "del". The
        // same value is also the last path segment. Example: "2" posts to
        // Activate_Deactivate/<child id>/2 tagged "del".
        if (getActivity()==null)
            return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            String key="";
            if (value.equals("1"))
                key="deAct";
            else
                key="del";
            MyProgressDialog.show(getActivity(),R.string.Deactive);
            try {
                JSONArray updatedArray=new JSONArray();
                JSONObject updatedObj=new JSONObject();
                updatedObj.put("updatedBy",currentuser.get_id());
                updatedObj.put("updatedTime",new Date().getTime());
                updatedArray.put(updatedObj);
                JSONObject payload=new JSONObject();
                payload.put("updated",updatedArray);
                // Status changes from this path always send an empty program list. Only activation
                // sends a program.
                payload.put("programs",new JSONArray());
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Activate_Deactivate/" + childModel.get_id() + "/" + value, payload, key, userdata.getToken());
                }else{
                    ((MainActivity)getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void goToGraduate(){
        // Sends the graduate request with the acting user's first name as "graduatedBy". The path
        // holds the school id, then the child id, and the reply arrives as "graduating".
        if (getActivity()==null)
            return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(),R.string.Deactive);
            JSONObject gradObj=new JSONObject();
            try {
                gradObj.put("graduatedBy",currentuser.getFirstname());
                MyProgressDialog.show(getActivity(),R.string.wait_message);
                new VolleyService(this).tokenBase(1, "https://api.backend.example/Prod/api/Graduate_Child/" + currentuser.getSchoolid() + "/" + childModel.get_id(),gradObj,"graduating",userdata.getToken());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }else{
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void expandOrCollapsePrgView(){
        // Same toggle pattern as the parents list: rotation 0 when collapsed, 270 when expanded.
        if (prgView.getVisibility()==View.VISIBLE) {
            prgView.setVisibility(View.GONE);
            imgPrgArrow.setRotation(0);
        }
        else {
            prgView.setVisibility(View.VISIBLE);
            imgPrgArrow.setRotation(270);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (customPopupWindow !=null&& customPopupWindow.isShowing())
            customPopupWindow.dismiss();
        if (graduateFirstAlertDialog!=null&&graduateFirstAlertDialog.isShowing())
            graduateFirstAlertDialog.dismiss();
        if (graduateSecondAlertDialog!=null&&graduateSecondAlertDialog.isShowing())
            graduateSecondAlertDialog.dismiss();

        if (deleteDialog!=null&&deleteDialog.isShowing())
            deleteDialog.dismiss();

        if (prgSelDialog!=null&&prgSelDialog.isShowing())
            prgSelDialog.dismiss();
        if (prgSelItemsDialog!=null&& prgSelItemsDialog.isShowing())
            prgSelItemsDialog.dismiss();



    }



    /**
     * The parameter is an action code, not a message: "1" asks about deactivation and anything
     * else shows the permanent-deletion text. All three confirmation dialogs share the
     * alert_delete_program layout.
     */
    private void goToCofirmPopup(final String toast) {
        if (getActivity()==null)
            return;
        deleteDialog = new Dialog(getActivity());
        deleteDialog.setContentView(R.layout.alert_delete_program);

        deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.getWindow().setGravity(Gravity.CENTER);
        deleteDialog.getWindow().getAttributes().windowAnimations =R.style.DialogTheme;
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txview =deleteDialog.findViewById(R.id.txview);
        Button buttonok =deleteDialog.findViewById(R.id.buttonok);
        Button buttonexit =deleteDialog.findViewById(R.id.buttonexit);
        buttonok.setText("YES");
        buttonexit.setText("No");
        if (toast.equals("1")){
            txview.setText("Are you sure you want to deactivate this profile?");
        }else{
            txview.setText("Data would be deleted permanently");
        }


        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Images are collected only for delete. Deactivation keeps the child's pictures.
                if (toast.equals("2")) {
                    setDeleteImgesList();
                }
                goTocallApi(toast);
            }
        });

        buttonexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        if (getActivity()!=null&&!getActivity().isFinishing()) {
            deleteDialog.show();
        }
    }

    /**
     * First of two graduation confirmations. PROCEED opens the second; CANCEL ends the flow with
     * nothing sent.
     */
    private void show1stPopup(){
        if (getActivity()==null)
            return;
        graduateFirstAlertDialog = new Dialog(getActivity());
        graduateFirstAlertDialog.setContentView(R.layout.alert_delete_program);
        graduateFirstAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        graduateFirstAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        graduateFirstAlertDialog.getWindow().setGravity(Gravity.CENTER);
        graduateFirstAlertDialog.getWindow().getAttributes().windowAnimations =R.style.DialogTheme;
        graduateFirstAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txview =graduateFirstAlertDialog.findViewById(R.id.txview);
        Button buttonok =graduateFirstAlertDialog.findViewById(R.id.buttonok);
        Button buttonexit =graduateFirstAlertDialog.findViewById(R.id.buttonexit);
        txview.setText("You are trying to graduate a child profile. This will permanently archive the data and is not reversible");
        buttonok.setText("PROCEED");
        buttonexit.setText("CANCEL");
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graduateFirstAlertDialog.dismiss();
                show2ndPopup();
            }
        });
        buttonexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graduateFirstAlertDialog.dismiss();
            }
        });
        if (getActivity()!=null&&!getActivity().isFinishing())
            graduateFirstAlertDialog.show();
    }

    /**
     * Final graduation confirmation. GRADUATE collects the image URIs, then sends the request, so
     * the images are removed only after a successful reply.
     */
    private void show2ndPopup(){
        if (getActivity()==null)
            return;
        graduateSecondAlertDialog = new Dialog(getActivity());
        graduateSecondAlertDialog.setContentView(R.layout.alert_delete_program);
        graduateSecondAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        graduateSecondAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        graduateSecondAlertDialog.getWindow().setGravity(Gravity.CENTER);
        graduateSecondAlertDialog.getWindow().getAttributes().windowAnimations =R.style.DialogTheme;
        graduateSecondAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txview =graduateSecondAlertDialog.findViewById(R.id.txview);
        Button buttonok =graduateSecondAlertDialog.findViewById(R.id.buttonok);
        Button buttonexit =graduateSecondAlertDialog.findViewById(R.id.buttonexit);
        txview.setText("You will be able to access this child's data only from the web version of the app");
        buttonok.setText(" GRADUATE");
        buttonexit.setText("CANCEL");
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graduateSecondAlertDialog.dismiss();
                setDeleteImgesList();
                goToGraduate();
            }
        });
        buttonexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graduateSecondAlertDialog.dismiss();
            }
        });
        if (getActivity()!=null&&!getActivity().isFinishing())
            graduateSecondAlertDialog.show();
    }



    /**
     * Fetches the school's program list. type is appended to the tag, giving "schPrgs0" or
     * "schPrgs1", which decides in notifySuccess whether the activation dialog opens.
     */
    private void getSchoolPrgApi(String type) {
        if (getActivity()==null)
            return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(this).tokenBase(0, "https://api.backend.example/Prod/api/Programs_List/"+currentuser.getSchoolid(),null, "schPrgs"+type,userdata.getToken());
        }else{
            ((MainActivity) getActivity()).showSnack();
        }
    }

}
