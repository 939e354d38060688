/*
 * Lists a school's enquiry status tags from the backend and lets the user add, rename and delete
 * them. onCreate reads the current school and the user token from stored preferences.
 * onViewCreated builds the views, wires the input row, the floating button and the list callbacks,
 * and then loads the tags. Every request goes through VolleyService with this fragment as the
 * IResult callback, tagged by a request-type string that notifySuccess and notifyError switch on.
 * Add, edit and delete each trigger a full reload on success, so tagsModelList is rebuilt from the
 * server and sorted by name, ignoring case, after every change.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EnqStatusTagsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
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

public class EnquiryStatusTagsFrag extends Fragment implements IResult {

    private RelativeLayout addTagLay;
    private ImageView addIcon;
    private FloatingActionButton addFab;

    private EnqStatusTagsAdapter tagsAdapter;
    private RecyclerView tagsView;
    /**
     * Kept as fields so the button handlers can dismiss them. Each new edit or delete dialog
     * replaces the previous instance.
     */
    private Dialog dialog,deleteDialog;
    /**
     * Backing list shared by reference with the adapter. It is cleared and refilled on every load,
     * and it is the list that duplicate checks scan.
     */
    private ArrayList<LabelModel> tagsModelList = new ArrayList<>();
    private EditText etAddingTag;
    private Shared sp = new Shared();
    private Userdata userdata;
    /**
     * Read once in onCreate. Every request uses the school id in its URL and the token from
     * userdata, so both must be present before any call is made.
     */
    private Userdata.Details currentSchool;
    private TextView defaultText;

    public EnquiryStatusTagsFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tags_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Enquiry Status Tags");
        initView(view);
        // Forces focus and the soft keyboard whenever the input is touched. It returns false so
        // the EditText still handles the touch itself, for example to place the cursor.
        etAddingTag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etAddingTag.requestFocus();
                etAddingTag.setCursorVisible(true);
                etAddingTag.setFocusableInTouchMode(true);
                InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(etAddingTag, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

        etAddingTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A bitmask test rather than an equality test. IME_ACTION_DONE is 6, so Done (6)
                // and Previous (7) pass, while Next gives 5 & 6 = 4 and fails. Returning false
                // keeps the default editor handling.
                if ((i & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
                    addANewTag();
                }
                return false;
            }
        });

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addANewTag();
            }
        });

        // Only reveals an empty input row and scrolls to the top. The actual add happens through
        // the check icon or the Done key.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTagLay.setVisibility(View.VISIBLE);
                etAddingTag.setText("");
                if (tagsModelList.size() > 0) {
                    tagsView.smoothScrollToPosition(0);
                }

            }
        });
        calgetApi();
    }

    /**
     * Checks run in this order: the trimmed text must be non-empty, must not already exist
     * (ignoring case), and the device must have a network. Only then is the progress dialog shown
     * and the POST sent. For example, "  Hot Lead " is sent as "Hot Lead", but if "hot lead"
     * already exists only a toast appears.
     */
    private void addANewTag() {
        if (getActivity() != null) {
            if (etAddingTag.getText().toString().trim().length() > 0) {
                if (!containsItem(etAddingTag.getText().toString().trim())) {
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", etAddingTag.getText().toString().trim());
                            // New tags always get this fixed colour and type "Custom". Edits
                            // instead send the tag's existing colour.
                            object.put("colourCode", "#ffe9f0");
                            object.put("type", "Custom");
                            VolleyService labelService = new VolleyService(this);
                            labelService.tokenBase(Request.Method.POST,
                                    "https://api.app-backend.example/Prod/api/Add_label/" + currentSchool.getSchoolid(), object, "addLabel", userdata.getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } else {
                    AppController.getInstance().setToast("You've already added this status!");
                }
            } else {
                AppController.getInstance().setToast("Add a Tag");
            }
        }
    }

    /**
     * Fetches all labels for the school. The reply arrives in notifySuccess or notifyError under
     * "getEnqLabels". This is called when the view is set up and again after each successful add,
     * edit or delete.
     */
    private void calgetApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService labelService = new VolleyService(this);
                labelService.tokenBase(Request.Method.GET,
                        "https://api.app-backend.example/Prod/api/labels/" + currentSchool.getSchoolid(), null, "getEnqLabels", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }


    private void initView(View v) {
        addFab = v.findViewById(R.id.add_fab);
        addTagLay = v.findViewById(R.id.add_tag_lay);
        addIcon = v.findViewById(R.id.ic_check);
        etAddingTag = v.findViewById(R.id.add_tag_name);
        defaultText = v.findViewById(R.id.default_text);

        tagsView = v.findViewById(R.id.display_tags_view);
        tagsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        tagsView.setLayoutManager(linearLayoutManager);
        // Routes the adapter's delete tap to a confirmation dialog and a tap on the tag itself to
        // the rename dialog.
        tagsAdapter = new EnqStatusTagsAdapter(getActivity(), tagsModelList, new EnqStatusTagsAdapter.OnEnqStatusTagClickListener() {
            @Override
            public void onDeleted(LabelModel st, int poistion) {
                goToDelete(st);
            }

            @Override
            public void onTagClicked(LabelModel st, int position) {
                goToEdit(st);
            }


        });
        tagsView.setAdapter(tagsAdapter);
    }

    /**
     * Opens a rename dialog prefilled with the current name. Its add button stays enabled only
     * while the text has non-blank content.
     */
    private void goToEdit(LabelModel labelModel) {
        if (getActivity() != null) {
            final String name = labelModel.getName();
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.edit_tag_dialog_lay);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText editText = dialog.findViewById(R.id.message_txt);
            editText.setText(name);
            final Button add = dialog.findViewById(R.id.add);
            Button cancel = dialog.findViewById(R.id.cancel);
            // The initial state tests only the raw length; the watcher below also rejects
            // whitespace-only text.
            if (name.length() > 0) {
                add.setClickable(true);
                add.setFocusable(true);
                add.setEnabled(true);
                add.setAlpha(1f);
            } else {
                add.setClickable(false);
                add.setFocusable(false);
                add.setEnabled(false);
                add.setAlpha(0.2f);
            }

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, "   " disables the button and " A " enables it.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha(1f);
                    } else {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha(0.2f);
                    }
                }
            });

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the duplicate check, so a rejected name discards
                    // the edit rather than letting the user correct it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The scan includes the tag being edited. Saving its current name, in any
                    // letter case, therefore counts as a duplicate and no request is sent.
                    if (!containsItem(editText.getText().toString().trim())) {
                        // The name is written into the list object before the request is made. A
                        // successful edit replaces the whole list on reload.
                        labelModel.setName(editText.getText().toString().trim());
                        edittData(labelModel);
                    } else {
                        AppController.getInstance().setToast("You've already added this status!");
                    }

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Sends a PUT addressed by school id and label id. The JSON body carries the new name, the
     * unchanged colour and the type "Custom".
     */
    private void edittData(LabelModel labelModel) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                JSONObject object = new JSONObject();
                try {
                    object.put("name", labelModel.getName());
                    object.put("colourCode", labelModel.getColourCode());
                    object.put("type", "Custom");
                    VolleyService labelService = new VolleyService(this);
                    labelService.tokenBase(Request.Method.PUT,
                            "https://api.app-backend.example/Prod/api/Edit_label/" + currentSchool.getSchoolid() + "/" + labelModel.get_id(),
                            object, "editLabel", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Compares trimmed, lower-cased names with a linear scan that stops at the first match. For
     * example, " follow up " matches a stored "Follow Up".
     */
    private Boolean containsItem(String string) {
        boolean present = false;
        for (int i = 0; i < tagsModelList.size(); i++) {
            if (tagsModelList.get(i).getName().toLowerCase().trim().equals(string.toLowerCase().trim())) {
                present = true;
                break;
            }
        }
        return present;
    }

    /**
     * Orders tags by name ignoring case, so "apple" sorts before "Banana".
     */
    private class CustomComparator implements Comparator<LabelModel> {
        @Override
        public int compare(LabelModel o1, LabelModel o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * Asks for confirmation before deleting. Only the OK button goes on to send the request.
     */
    private void goToDelete(LabelModel labelModel) {
        if (getActivity() != null) {

            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            if (deleteDialog.getWindow() != null) {
                deleteDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                deleteDialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                deleteDialog.getWindow().setGravity(Gravity.CENTER);
                deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView textView = deleteDialog.findViewById(R.id.txview);
            textView.setText("Tag would be deleted permanently");
            Button okbutton = deleteDialog.findViewById(R.id.buttonok);
            Button exitbutton = deleteDialog.findViewById(R.id.buttonexit);
            okbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    // The tag is removed from the local list before the DELETE is sent. The screen
                    // catches up through the reload that follows a successful delete.
                    tagsModelList.remove(labelModel);
                    // Calls the String overload below, which sends the request.
                    goToDelete(labelModel.get_id());
                }
            });
            exitbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                }

            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                // Prevents showing the same dialog instance twice.
                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
        }
    }

    /**
     * Overload that takes the label id and sends the DELETE request. It uses its own progress
     * message, and any exception thrown while starting the request is caught and logged.
     */
    private void goToDelete(String id) {
        if (getActivity() != null) {
            try {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.dellabel);
                    VolleyService labelService = new VolleyService(this);
                    labelService.tokenBase(Request.Method.DELETE,
                            "https://api.app-backend.example/Prod/api/delete_label/" + currentSchool.getSchoolid() + "/" + id, null,
                            "deleteLabel", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Expects a JSON object with a boolean "status" and a "details" array. Only the "labels"
        // array of the first details entry is read.
        if (requestType.equals("getEnqLabels")){
            MyProgressDialog.dismiss();
            // Shows the list and hides the placeholder before the status is checked, so this
            // happens even when status is false.
            tagsView.setVisibility(View.VISIBLE);
            defaultText.setVisibility(View.GONE);
            // Cleared first, so a false status or a parse failure leaves an empty list.
            tagsModelList.clear();
            try {
                if (((JSONObject) response).getBoolean("status")) {
                    JSONArray labelsJArray = (((JSONObject) response).getJSONArray("details"))
                            .getJSONObject(0).getJSONArray("labels");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<LabelModel>>() {
                    }.getType();
                    List<LabelModel> labelsList = gson.fromJson(labelsJArray.toString(), listType);
                    tagsModelList.addAll(labelsList);
                    // Sorted after parsing so the list order does not depend on the order the
                    // server sends.
                    Collections.sort(tagsModelList, new CustomComparator());
                    tagsAdapter.notifyDataSetChanged();
                } else {
                    MyProgressDialog.dismiss();
                    tagsAdapter.notifyDataSetChanged();
                    // Shows the server's own "message" when status is false.
                    AppController.getInstance().setToast(((JSONObject) response).getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("addLabel")){
            MyProgressDialog.dismiss();
            try {
                // Parses the response again from its string form. Only a true status shows the
                // toast, collapses the input row and reloads; a false status gives no feedback.
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status")) {
                    AppController.getInstance().setToast("Successfully added");
                    addTagLay.setVisibility(View.GONE);
                    calgetApi();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("editLabel")){
            // Edit and delete do not inspect the response body; any success callback counts as
            // done.
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Enquiry status tag updated");
            addTagLay.setVisibility(View.GONE);
            calgetApi();
        } else if (requestType.equals("deleteLabel")){
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Enquiry status tag deleted");
            addTagLay.setVisibility(View.GONE);
            calgetApi();
        }

    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Dismissed for every error type, so no spinner is left on screen.
        MyProgressDialog.dismiss();
        // A NetworkError shows the snack, a ServerError is handled by status code below, and any
        // other error type only closes the progress dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            int errorCode = error.networkResponse.statusCode;
            if (getActivity() != null) {
                // 498: session token expired
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else if (requestType.equals("getEnqLabels")) {
                    tagsView.setVisibility(View.GONE);
                    defaultText.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // For add, edit and delete failures, the error body is parsed as JSON and
                        // its "message" is shown. A body that is not JSON, or has no "message", is
                        // only logged.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
