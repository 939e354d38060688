/*
 * Lets staff view, add, edit and delete the school's diary templates, a list of strings stored on
 * the server under the tag name "DiaryTemplates". onViewCreated and pull-to-refresh both POST to
 * the tags endpoint with request type "10". The reply's first details entry supplies objectId and
 * the tag list, which replaces templates in case-insensitive order. Add, edit and delete change
 * the local templates list first, then savedata PUTs the whole list with request type "15", so
 * objectId must be loaded before any save. notifySuccess tells the two replies apart by that type
 * string, and both callbacks switch between the empty layout and the RecyclerView.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.DiaryTemplatesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryTemplatesFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {


    private static final String TAG = "DiaryTemplatesFragment";
    private LinearLayout emptyContentLay;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Single list shared with DiaryTemplatesAdapter; every change here is followed by
     * notifyDataSetChanged once the server replies.
     */
    private ArrayList<String> templates = new ArrayList<>();
    /**
     * dialog is the add/edit popup and deleteDialog the delete confirmation; each is replaced on
     * every open.
     */
    private Dialog deleteDialog, dialog;
    private RelativeLayout relativeLayout;

    /**
     * Reports whether any template is loaded; true as soon as templates holds one entry.
     */
    public boolean checkData() {
        if (templates.size() > 0)
            return true;


        return false;
    }

    RecyclerView diaryTemplatesView;
    private TextView emptyText2;
    /**
     * Rendered through Html.fromHtml as the second line of the empty-state layout.
     */
    String msg = "Add frequently used messages as templates here. You can use them in Diary instead of typing";

    boolean firstTime = true;
    DiaryTemplatesAdapter templateAdapter;
    FloatingActionButton floatinglabels;
    private EditText editText;
    private ImageView deleteicon;
    Userdata.Details userSchool;
    /**
     * Server id of the tag record, taken from the last "10" response; savedata refuses to save
     * while it is null.
     */
    private String objectId;
    Shared sp;
    Userdata userdata;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fee_template, container, false);


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Diary Templates");
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());


        initView(view);
        // Delete taps open a confirmation dialog, and row taps open the popup prefilled for
        // editing that template.
        templateAdapter = new DiaryTemplatesAdapter(getActivity(), templates, new DiaryTemplatesAdapter.OnTemplateClickListener() {
            @Override
            public void onDeleted(String template) {
                deletedata(template);
            }

            @Override
            public void onTemplateClicked(String template) {
                setPopup(template);

            }
        });
        diaryTemplatesView.setAdapter(templateAdapter);

        floatinglabels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string puts setPopup in "new template" mode.
                setPopup("");
            }
        });

        // Loads the template list as soon as the view exists; the request body names the school
        // and the tag name, and the reply is handled under type "10".
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("schoolid", userSchool.getSchoolid());
                jsonObject.put("tagName", "DiaryTemplates");
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://api.school-backend.example/Prod/api/Add_tags", jsonObject, "10", userdata.getToken());

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }


    }


    /**
     * Opens the add/edit popup. A non-empty text means editing that exact template, and an empty
     * text means adding a new one.
     */
    private void setPopup(final String text) {

        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.add_template_popup_lay);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            editText = dialog.findViewById(R.id.message_txt);
            editText.setText(text);
            final Button add = dialog.findViewById(R.id.add);
            Button cancel = dialog.findViewById(R.id.cancel);
            TextView headertext = dialog.findViewById(R.id.headertext);
            // In edit mode the Add button starts enabled because the field is prefilled; in new
            // mode it starts disabled at 0.2 alpha until text is typed.
            if (text.length() > 0) {
                add.setClickable(true);
                add.setFocusable(true);
                add.setEnabled(true);
                add.setAlpha((float) 1.0);
                headertext.setText("Edit Template");
            } else {
                add.setClickable(false);
                add.setFocusable(false);
                add.setEnabled(false);
                add.setAlpha((float) 0.2);
                headertext.setText("New Template");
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
                    // Enables Add only for text that is not all whitespace, e.g. "   " keeps it
                    // disabled while " hi " enables it.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha((float) 1.0);
                    } else {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha((float) 0.2);
                    }
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {

                        dialog.dismiss();

                    }
                    // The duplicate check runs against the list before the edit. Saving an edited
                    // template with only case or spacing changes, e.g. "Hello" to "hello ",
                    // matches the original and shows the toast.
                    if (!containsItem(editText.getText().toString())) {
                        if (text.length() > 0) {
                            // Replaces the first entry equal to the original text with the trimmed
                            // new text, so its position is kept until the next reload re-sorts.
                            templates.set(templates.indexOf(text), editText.getText().toString().trim());
                        } else {
                            // New templates go to the top of the list, trimmed; the server copy
                            // follows only when savedata's PUT succeeds.
                            templates.add(0, editText.getText().toString().trim());
                        }
                        savedata();
                    } else {
                        AppController.getInstance().setToast("This template already exists");
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {

                        dialog.dismiss();

                    }

                }
            });
            // Showing a dialog for a finishing activity is skipped.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }


        }
    }


    private void initView(View v) {
        emptyContentLay = v.findViewById(R.id.empty_content_lay);
        emptyText2 = v.findViewById(R.id.text_2);

        emptyText2.setText(Html.fromHtml(msg));
        floatinglabels = v.findViewById(R.id.floatinglabels);
        floatinglabels.show();

        // Pull-to-refresh calls onRefresh, which repeats the "10" fetch.
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        diaryTemplatesView = v.findViewById(R.id.fee_template_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        diaryTemplatesView.setLayoutManager(layoutManager);


    }


    /**
     * Same fetch as in onViewCreated; when offline, the refresh spinner is stopped here because no
     * callback will arrive to stop it.
     */
    @Override
    public void onRefresh() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("schoolid", userSchool.getSchoolid());
                jsonObject.put("tagName", "DiaryTemplates");
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://api.school-backend.example/Prod/api/Add_tags", jsonObject, "10", userdata.getToken());

                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {


        // Stops the spinner for every response type before routing by request type.
        mSwipeRefreshLayout.setRefreshing(false);

        if (requestType.equals("10")) {
            if (getActivity() != null) {
                JSONObject obj = (JSONObject) response;
                try {
                    boolean status = obj.getBoolean("status");
                    if (status) {
                        JSONArray array = obj.getJSONArray("details");
                        // Only the first details entry is used; its _id becomes objectId for later
                        // saves, and its tags array becomes the list.
                        JSONObject object = array.getJSONObject(0);
                        objectId = object.getString("_id");
                        JSONArray subarray = object.getJSONArray("tags");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        // Gson turns the JSON array into a list of strings, which is sorted
                        // case-insensitively before it replaces templates.
                        ArrayList<String> tagList = gson.fromJson(subarray.toString(), type);
                        Collections.sort(tagList, new Comparator<String>() {
                            @Override
                            public int compare(String data1, String data2) {
                                return data1.compareToIgnoreCase(data2);
                            }
                        });
                        templates.clear();
                        templates.addAll(tagList);
                        if (templates.size() > 0) {
                            setVisibleLayout(true);

                        } else {
                            setVisibleLayout(false);
                        }
                        templateAdapter.notifyDataSetChanged();
                    } else {
                        obj.getString("message");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            MyProgressDialog.dismiss();
        } else if (requestType.equals("15")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                boolean status = jsonObject.getBoolean("status");
                if (status) {
                    AppController.getInstance().setToast("Successfully updated");
                    if (templates.size() > 0) {
                        setVisibleLayout(true);

                    } else {
                        setVisibleLayout(false);
                    }
                    templateAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Handles failures of every request type the same way: the progress dialog and spinner are
     * cleared first.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // Status 498 makes the activity run its logout call; any other server error hides the
            // list behind the empty layout.
            if (error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else

            {
                setVisibleLayout(false);
            }

        }

    }

    /**
     * True shows the RecyclerView and hides the empty layout; false does the reverse.
     */
    public void setVisibleLayout(boolean Visible) {
        if (Visible) {
            emptyContentLay.setVisibility(View.GONE);
            diaryTemplatesView.setVisibility(View.VISIBLE);
        } else {
            emptyContentLay.setVisibility(View.VISIBLE);
            diaryTemplatesView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the full current list, not a diff, to the edit endpoint addressed by school id and
     * objectId. Any add, edit or delete therefore rewrites the whole stored list.
     */
    private void savedata() {
        // Without objectId from a successful load there is no record to address, so nothing is
        // sent.
        if (objectId == null) {
            AppController.getInstance().setToast("Templates could not be saved, please refresh and try again");
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("tagName", "DiaryTemplates");
            jsonObject.put("schoolid", userSchool.getSchoolid());
            JSONArray tagsArray = new JSONArray();
            for (int i = 0; i < templates.size(); i++) {
                tagsArray.put(templates.get(i));
            }
            jsonObject.put("tags", tagsArray);
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.PUT, "https://api.school-backend.example/Prod/api/Edit_tags/" + userSchool.getSchoolid() + "/" + objectId, jsonObject, "15", userdata.getToken());

            } else {
                ((MainActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Linear scan comparing lowercased, trimmed strings, e.g. " Exam Day" matches "exam day"; it
     * stops at the first match.
     */
    private Boolean containsItem(String itemName) {

        // checks whether the template already exists, ignoring case and surrounding spaces
        boolean contains = false;
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).toLowerCase().trim().equals(itemName.toLowerCase().trim())) {
                contains = true;
                break;
            }
        }

        return contains;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses an open add/edit popup when the view goes away, so it does not outlive the
        // screen it edits.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        }
    }

    /**
     * Asks for confirmation before removing phrase, then saves the shortened list.
     */
    private void deletedata(final String phrase) {
        if (getActivity() != null) {
            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            if (deleteDialog.getWindow() != null) {
                deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                deleteDialog.getWindow().setGravity(Gravity.CENTER);

                deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;

                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            TextView textView = (TextView) deleteDialog.findViewById(R.id.txview);
            textView.setText("Template would be deleted permanently");
            Button okButton = (Button) deleteDialog.findViewById(R.id.buttonok);
            Button cancelButton = (Button) deleteDialog.findViewById(R.id.buttonexit);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {

                        deleteDialog.dismiss();

                    }
                    // Removes the first entry equal to phrase; if none matches, the list is
                    // unchanged but savedata still sends it.
                    templates.remove(phrase);
                    savedata();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteDialog != null) {

                        deleteDialog.dismiss();

                    }

                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                // Avoids calling show on a dialog that is already showing.
                if (deleteDialog != null && !deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }


        }

    }
}
