/*
 * Lists a school's saved diary message templates, passes the one the user taps to the host
 * activity, and lets users with the tag permission add new ones. On view creation it posts the
 * school id and the fixed tag name to the tag endpoint, and notifySuccess fills items and records
 * objectID from the first returned record. The add popup puts the trimmed text at index 0 of
 * items, and savedata sends the whole list to the edit endpoint keyed by school id and objectID.
 * If no request can be sent, or the save reports a false status or fails, that first entry is
 * removed again. Responses are routed by the request-type strings "getActTags" and "15".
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectDiaryTemplatesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnTemplateSelected;
import com.lorrelix.kriyoschool.interfaces.OnTemplateSelectedListener;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own network replies through IResult; the view setup casts the host to MainActivity,
 * and onAttach rejects a host that does not implement OnTemplateSelected.
 */
public class SelectDiaryTemplatesScreen extends Fragment implements IResult {
    /**
     * Template texts in display order, handed to the adapter and redrawn with notifyDataSetChanged
     * after each change; while a save is pending, index 0 holds the new entry, which is why every
     * failure path removes index 0.
     */
    private ArrayList<String> items = new ArrayList<>();
    private RecyclerView tagsItemsView;
    private SelectDiaryTemplatesAdapter templatesAdapter;
    /**
     * Host callback set in onAttach and cleared in onDetach; it receives the picked template text.
     */
    private OnTemplateSelected mListener;
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private TextView defaultText;
    private FloatingActionButton addFab;
    /**
     * Id of the stored tag record, read from details[0]._id of the load reply; it stays null until
     * a load returns at least one record, and until then the add button does nothing.
     */
    private String objectID;
    private Dialog addTemplateDialog;
    /**
     * Placeholder text shown whenever the list is hidden.
     */
    String msg2 = "Add frequently used messages as templates here. You can use them in Diary instead of typing";

    public SelectDiaryTemplatesScreen() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stored user supplies the token and the current school supplies the school id, and
        // both requests this fragment sends need them.
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.diary_templates_selection_lay, container, false);
    }

    /**
     * Sets up the shared toolbar, wires the list and adapter, shows the add button only with the
     * TagSettings permission, starts the load request, and attaches the add handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        TextView toolbarTitle = toolbar.findViewById(R.id.center_title);
        toolbarTitle.setText("Select Template");

        addFab = view.findViewById(R.id.addFab);

        tagsItemsView = view.findViewById(R.id.templates_view);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        tagsItemsView.setLayoutManager(layoutmanager);
        defaultText = view.findViewById(R.id.default_text);
        defaultText.setText(msg2);
        // A null template from the adapter produces a toast instead of a callback, so the host
        // only receives non-null text.
        templatesAdapter = new SelectDiaryTemplatesAdapter(getActivity(), items, new OnTemplateSelectedListener() {
            @Override
            public void onTemplateselected(String template) {
                if (template != null) {
                    mListener.SelectedTemplate(template);
                } else {
                    AppController.getInstance().setToast("Select template");
                }
            }
        });
        tagsItemsView.setAdapter(templatesAdapter);

        // The permission name comes from a string resource; without that permission the button is
        // hidden, so setPopup cannot be reached.
        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
            addFab.show();
        } else {
            addFab.hide();
        }
        if (((MainActivity) getActivity()).haveNetworkConnection()) {

            // The load body holds the school id and the fixed tag name "DiaryTemplates", the same
            // name savedata sends, so both calls address the same record.
            JSONObject object = new JSONObject();
            try {
                object.put("schoolid", currentSchool.getSchoolid());
                object.put("tagName", "DiaryTemplates");
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService service = new VolleyService(SelectDiaryTemplatesScreen.this);
                    // "getActTags" is the request type that notifySuccess and notifyError check to
                    // recognise this load.
                    service.tokenBase(1, "https://api.backend.example/Prod/api/Add_tags", object, "getActTags", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ((MainActivity) getActivity()).showSnack();
        }
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The edit URL needs objectID, so the popup opens only after a load has found an
                // existing record.
                if (objectID != null) {
                    setPopup();
                }
            }
        });
    }

    /**
     * Builds a new dialog on each call and keeps it in addTemplateDialog so that both button
     * handlers can dismiss it; it does nothing while the fragment has no activity.
     */
    private void setPopup() {
        if (getActivity() != null) {
            addTemplateDialog = new Dialog(getActivity());
            addTemplateDialog.setContentView(R.layout.add_template_popup_lay);
            addTemplateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            addTemplateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            addTemplateDialog.getWindow().setGravity(Gravity.CENTER);
            addTemplateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            addTemplateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText editText = addTemplateDialog.findViewById(R.id.message_txt);
            final Button add = addTemplateDialog.findViewById(R.id.add);
            Button cancel = addTemplateDialog.findViewById(R.id.cancel);
            final TextView headertext = addTemplateDialog.findViewById(R.id.headertext);
            // Add starts disabled and dimmed to 0.2 alpha because the text field starts empty.
            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha(0.2f);
            headertext.setText("New Template");

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Add is enabled only when the text holds a non-whitespace character; for
                    // example "   " keeps it disabled and " hi" enables it.
                    if (editable.length() > 0 && !editable.toString().trim().isEmpty()) {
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
                    if (addTemplateDialog != null) {
                        addTemplateDialog.dismiss();
                    }
                    // containsItem compares lowercased, trimmed text, so an existing "Homework"
                    // blocks " homework ".
                    if (!containsItem(editText.getText().toString())) {
                        // The new template goes to the top of the list before the save call, so
                        // the screen shows it first. If the save fails it is taken out again.
                        items.add(0, editText.getText().toString().trim());
                        savedata();

                    } else {
                        AppController.getInstance().setToast("This template already exists");
                    }


                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addTemplateDialog != null) {
                        addTemplateDialog.dismiss();
                    }


                }
            });

            // The dialog is shown only while the activity is present and not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                addTemplateDialog.show();
            }
        }

    }

    /**
     * Scans the list in order, comparing lowercased and trimmed text on both sides; an empty list
     * returns false.
     */
    private Boolean containsItem(String item) {
        boolean contains = false;
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).toLowerCase().trim().equals(item.toLowerCase().trim())) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * The request carries every entry of items, the new one at index 0 included, as the "tags"
     * array, not just the added text; with no connection the new entry is removed and the list
     * redrawn.
     */
    private void savedata() {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.put("tagName", "DiaryTemplates");
            json_obj.put("schoolid", currentSchool.getSchoolid());
            JSONArray jarray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                jarray.put(items.get(i));
            }

            json_obj.put("tags", jarray);
            if (((MainActivity) getActivity()).haveNetworkConnection()) {

                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService service = new VolleyService(SelectDiaryTemplatesScreen.this);
                // The URL path carries the school id and objectID; request type "15" routes the
                // reply to the save branches of notifySuccess and notifyError.
                service.tokenBase(2, "https://api.backend.example/Prod/api/Edit_tags/" + currentSchool.getSchoolid() + "/" + objectID, json_obj, "15", userdata.getToken());
            } else {
                items.remove(0);
                templatesAdapter.notifyDataSetChanged();
                ((MainActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // Load branch: the placeholder is hidden first and shown again below only if the record's
        // tags array is empty.
        if (requestType.equals("getActTags")) {
            MyProgressDialog.dismiss();
            tagsItemsView.setVisibility(View.VISIBLE);
            defaultText.setVisibility(View.GONE);
            JSONObject obj = (JSONObject) response;
            try {
                // A false status leaves items and the views as they were.
                if (obj.getBoolean("status")) {
                    // items is cleared before parsing, so a details array with no records leaves
                    // an empty list visible, no placeholder, and objectID unchanged from any
                    // earlier load.
                    items.clear();
                    JSONArray details = obj.getJSONArray("details");
                    if (details.length() > 0) {
                        try {
                            // Only the first record is read, and its tags become the items in
                            // server order; a parse error part way keeps the tags read so far.
                            JSONObject tagsobj = details.getJSONObject(0);
                            objectID = tagsobj.getString("_id");
                            JSONArray infoarray = tagsobj.getJSONArray("tags");
                            for (int i = 0; i < infoarray.length(); i++) {

                                String str = infoarray.getString(i);
                                items.add(str);
                            }
                            if (infoarray.length() > 0) {
                                tagsItemsView.setVisibility(View.VISIBLE);
                                defaultText.setVisibility(View.GONE);
                            } else {
                                tagsItemsView.setVisibility(View.GONE);
                                defaultText.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    templatesAdapter.notifyDataSetChanged();


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("15")) {
            MyProgressDialog.dismiss();
            try {
                // The save reply is parsed again from its string form, so any response whose
                // toString is JSON works here.
                JSONObject myobj = new JSONObject(response.toString());
                if (myobj.getBoolean("status")) {

                    AppController.getInstance().setToast("Successfully added");

                    // Chooses between the list and the placeholder from the current size, which
                    // includes the entry just saved.
                    if (items.size() > 0) {
                        tagsItemsView.setVisibility(View.VISIBLE);
                        defaultText.setVisibility(View.GONE);
                    } else {
                        tagsItemsView.setVisibility(View.GONE);
                        defaultText.setVisibility(View.VISIBLE);

                    }

                    templatesAdapter.notifyDataSetChanged();
                } else {
                    // A false status undoes the early insert by removing index 0.
                    items.remove(0);
                    templatesAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is dismissed for every error, before any branching.
        MyProgressDialog.dismiss();
        // A failed save always removes index 0, the entry savedata inserted, whatever kind of
        // error it was.
        if (requestType.equals("15")) {
            items.remove(0);
            templatesAdapter.notifyDataSetChanged();
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {


                // The body is decoded as UTF-8 and must be JSON with a "message" key; otherwise
                // the exception is swallowed and nothing more happens.
                String res = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(res);

                String message = obj.getString("message");

                // Status 498 starts the host's logout flow; any other server error on the load
                // only swaps the list for the placeholder.
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(SelectDiaryTemplatesScreen.this);
                    }
                } else {
                    if (requestType.equals("getActTags")) {
                        tagsItemsView.setVisibility(View.GONE);
                        defaultText.setVisibility(View.VISIBLE);
                    }

                }

            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnTemplateSelected; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnTemplateSelected) {
            mListener = (OnTemplateSelected) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        mListener = null;
    }

}
