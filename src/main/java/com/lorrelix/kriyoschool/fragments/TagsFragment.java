/*
 * Shows and edits one named list of tags for the current school, kept as a list of strings that is
 * mirrored to a server. Once the view exists it asks the server for the list, keeps the record id
 * that comes back and fills a sorted list view. Adding, renaming and deleting each change the
 * local list first, then send the whole list back in one edit request. Replies arrive in
 * notifySuccess or notifyError, where a request-type string picks the branch. The edit URL needs
 * objectId, which only the load reply sets, so loading has to come first.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TagsAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.InventoryCategoryModel;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult because each VolleyService here is built with this fragment, and the replies
 * to its requests are handled in notifySuccess and notifyError below.
 */
public class TagsFragment extends Fragment implements IResult {
    private RecyclerView tagsView;
    private TextView defaultText;
    private FloatingActionButton addFab;
    private EditText etAddingTag;
    private Dialog dialog, deleteDialog;
    private ImageView addIcon;
    /**
     * tagType is shown as the screen title. tagSend is sent to the server as tagName and is also
     * part of the analytics event name. objectId is the server record id from the load reply and
     * is the last part of the edit URL.
     */
    private String tagType, tagSend, objectId;
    private RelativeLayout addTagLay;
    private Shared sp = new Shared();
    /**
     * Working copy of the tags that the adapter is built on. After every change to it,
     * notifyDataSetChanged is called so the list view redraws.
     */
    private ArrayList<String> tagsModelList = new ArrayList<>();
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private TagsAdapter tagsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both arguments are read without checks, so the fragment must be created with a Bundle
        // that carries them; a null getArguments() throws here.
        tagType = getArguments().getString("tagType");
        tagSend = getArguments().getString("tagSend");

        // The school id goes into every request body and URL, and the user token is sent with each
        // request.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());

    }

    /**
     * Sends the whole current list, not a single change, so add, rename and delete all end here
     * after editing tagsModelList. The body is {tagName, schoolid, tags:[...]}, and the URL ends
     * with the school id and objectId. Request type "15" sends the reply to the update branch of
     * notifySuccess. When offline, a snackbar shows and nothing is sent, but the local list keeps
     * the change.
     */
    private void savedata() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tagName", tagSend);
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            JSONArray tagArray = new JSONArray();
            for (int i = 0; i < tagsModelList.size(); i++) {
                tagArray.put(tagsModelList.get(i));
            }
            jsonObject.put("tags", tagArray);

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // The progress dialog opened here is closed in notifySuccess or notifyError.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(2, "https://api.schoolapp.example/Prod/api/Edit_tags/" + currentSchool.getSchoolid() + "/" + objectId, jsonObject, "15", userdata.getToken());

            } else ((MainActivity) getActivity()).showSnack();

        } catch (JSONException e) {
            e.printStackTrace();
        }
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
        ((MainActivity) getActivity()).center_title1.setText(tagType);
        initView(view);


        // Forces focus and the soft keyboard on touch. Returning false leaves the touch
        // unconsumed, so the EditText still handles it and places the cursor.
        etAddingTag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etAddingTag.requestFocus();
                etAddingTag.setCursorVisible(true);
                etAddingTag.setFocusableInTouchMode(true);
                InputMethodManager inputMethodManager = (InputMethodManager) TagsFragment.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etAddingTag, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

        etAddingTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This is a bit test rather than equality, so any action id whose bits include
                // those of IME_ACTION_DONE adds the tag. Returning false keeps the editor's
                // default action handling.
                if ((actionId & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
                    addANewTag();
                }
                return false;
            }
        });
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addANewTag();
            }
        });
        // Reveals the add row with an empty field. Scrolling to position 0 brings the top of the
        // list into view, and it is skipped when the list is empty.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagLay.setVisibility(View.VISIBLE);
                etAddingTag.setText("");
                if (tagsModelList.size() > 0) tagsView.smoothScrollToPosition(0);
            }
        });

        // Initial load asks Add_tags for this tag list by school id and tagName. Request type "10"
        // sends the reply to the load branch of notifySuccess, which also sets objectId.
        AppController.getInstance().trackEvent(tagSend + "Post");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("schoolid", currentSchool.getSchoolid());
            jsonObject.put("tagName", tagSend);

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(1, "https://api.schoolapp.example/Prod/api/Add_tags", jsonObject, "10", userdata.getToken());

            } else ((MainActivity) getActivity()).showSnack();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blank input and case-insensitive duplicates are refused, each with a toast. Otherwise the
     * trimmed text is appended and the list saved. The new tag sits at the end until the update
     * reply sorts the list. Example: with "Math" present, typing " math " trims to "math",
     * matches, and nothing is sent.
     */
    private void addANewTag() {

            if (etAddingTag.getText().toString().trim().length() > 0) {
                if (!containsItem(etAddingTag.getText().toString().trim())) {
                    tagsModelList.add(etAddingTag.getText().toString().trim());
                    savedata();
                } else AppController.getInstance().setToast("You've already added this tag!");
            } else AppController.getInstance().setToast("Add a Tag");

    }

    private void initView(View view) {
        addFab = view.findViewById(R.id.add_fab);
        addTagLay = view.findViewById(R.id.add_tag_lay);
        addIcon = view.findViewById(R.id.ic_check);
        etAddingTag = view.findViewById(R.id.add_tag_name);
        defaultText = view.findViewById(R.id.default_text);

        tagsView = view.findViewById(R.id.display_tags_view);
        tagsView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        tagsView.setLayoutManager(mLayoutManager);
        tagsView.addItemDecoration(new DividerDecorator(getActivity()));

        // A tap on a tag opens the rename dialog and a delete tap opens the confirm dialog. The
        // overload taking InventoryCategoryModel does nothing on this screen.
        tagsAdapter = new TagsAdapter(getActivity(), tagsModelList, new TagsAdapter.OnTagClickListener() {

            @Override
            public void onTagClicked(String editText) {
                goToEdit(editText);
            }

            @Override
            public void onTagClicked(String string, InventoryCategoryModel inventoryCategoryModel) {

            }

            @Override
            public void onDeleted(String deleteName) {
                goToDelete(deleteName);

            }

        });

        tagsView.setAdapter(tagsAdapter);

    }

    /**
     * Opens a rename dialog prefilled with the tag. The Add button is enabled only while the text
     * has a non-blank character. That state is set once from the starting tag and then again on
     * every text change by the watcher.
     */
    private void goToEdit(final String tag) {
        if (getActivity() == null) return;
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.edit_tag_dialog_lay);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.getAttributes().windowAnimations = R.style.DialogTheme;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText editText = dialog.findViewById(R.id.message_txt);
        editText.setText(tag);
        final Button add = dialog.findViewById(R.id.add);
        Button cancel = dialog.findViewById(R.id.cancel);
        if (tag.length() > 0) {
            add.setClickable(true);
            add.setFocusable(true);
            add.setEnabled(true);
            add.setAlpha(1);
        } else {
            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha((float) 0.2);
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
                // Whitespace-only text such as "  " has length 2 but trims to empty, so Add stays
                // disabled.
                if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                    add.setClickable(true);
                    add.setFocusable(true);
                    add.setEnabled(true);
                    add.setAlpha(1);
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

                // The duplicate check runs against a list that still holds the old tag. A rename
                // that changes only case or spacing, such as "Art" to "art", or leaves the text as
                // it was, is refused with the duplicate toast. Otherwise the old entry is replaced
                // in place at its first index with the trimmed text.
                if (!containsItem(editText.getText().toString())) {
                    tagsModelList.set(tagsModelList.indexOf(tag), editText.getText().toString().trim());
                    savedata();
                } else
                    AppController.getInstance().setToast("You've already added this tag!");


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
        // The dialog is shown only while the activity is alive, so no window is added to a
        // finishing activity.
        if (getActivity() != null && !getActivity().isFinishing())
            dialog.show();
    }

    /**
     * Asks for confirmation before removing a tag. On confirm, the first entry exactly equal to
     * deleteName is removed, which is stricter than the case-insensitive containsItem, and the
     * full list is saved.
     */
    private void goToDelete(final String deleteName) {

        if (getActivity() == null) return;
        deleteDialog = new Dialog(getActivity());
        deleteDialog.setContentView(R.layout.alert_delete_program);
        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            deleteDialog.getWindow().setGravity(Gravity.CENTER);
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView view = deleteDialog.findViewById(R.id.txview);
        view.setText("Tag would be deleted permanently");
        Button confirmDelete = deleteDialog.findViewById(R.id.buttonok);
        Button cancel = deleteDialog.findViewById(R.id.buttonexit);

        confirmDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }

                tagsModelList.remove(deleteName);
                savedata();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing() && deleteDialog != null && !deleteDialog.isShowing())
            deleteDialog.show();

    }

    /**
     * Branches on request type: "10" is the load reply and "15" is the edit reply. The screen
     * changes only when status is true, and JSON errors are only printed.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("10")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());

                if (jsonObject.getBoolean("status")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                    // Only the first element of details is used, and its _id becomes objectId for
                    // every later edit.
                    JSONObject object = jsonArray.getJSONObject(0);

                    objectId = object.getString("_id");


                    // The list is cleared before the tags array's length is checked, so an empty
                    // server list leaves it empty and shows the hint text instead.
                    tagsModelList.clear();
                    JSONArray array = object.getJSONArray("tags");

                    if (array.length() > 0) {

                        defaultText.setVisibility(View.GONE);
                        tagsView.setVisibility(View.VISIBLE);

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        // Gson with a TypeToken for List<String> turns the JSON array into
                        // strings, and sort() orders them before the redraw.
                        List<String> itemModels = gson.fromJson(array.toString(), type);

                        tagsModelList.addAll(itemModels);
                        sort();

                        tagsAdapter.notifyDataSetChanged();

                    } else {

                        tagsView.setVisibility(View.GONE);
                        defaultText.setVisibility(View.VISIBLE);
                        defaultText.setText(Html.fromHtml("No tags are added yet.<br /> Click next to<font color='#ff4181'> + button </font>to add a tag."));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("15")) {
            MyProgressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.getBoolean("status")) {
                    AppController.getInstance().setToast("Successfully updated");

                    // This reply carries no tags. The screen is rebuilt from the local list that
                    // add, rename or delete already changed, and the add row is hidden once a save
                    // leaves at least one tag.
                    if (tagsModelList.size() > 0) {

                        sort();
                        tagsAdapter.notifyDataSetChanged();

                        defaultText.setVisibility(View.GONE);
                        tagsView.setVisibility(View.VISIBLE);
                        addTagLay.setVisibility(View.GONE);
                    } else {

                        tagsView.setVisibility(View.GONE);
                        defaultText.setVisibility(View.VISIBLE);
                        defaultText.setText(Html.fromHtml("No tags are added yet.<br /> Click next to<font color='#ff4181'> + button </font>to add a tag."));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A NetworkError shows the offline snackbar. A ServerError reads the body as UTF-8 JSON along
     * with its status code. Status 498 logs out through the activity, and any other code toasts
     * the body's message. A body that is not JSON or has no message is ignored. The progress
     * dialog is closed for every error kind.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {

            String json;
            try {
                json = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(json);
                String message = jsonObject.getString("message");

                // 498: token expired, log the user out
                if (errorCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null)
                    AppController.getInstance().setToast(message);


            } catch (JSONException | UnsupportedEncodingException ignored) {

            }
        }

        MyProgressDialog.dismiss();
    }

    /**
     * Natural String order, which is case-sensitive: every uppercase letter sorts before
     * lowercase, so "Zoo" comes before "apple".
     */
    private void sort() {
        Collections.sort(tagsModelList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
    }

    /**
     * Compares case-insensitively after trimming both sides, scanning in order and stopping at the
     * first match. Example: the list holds "Science " and the input is "science"; both become
     * "science", so it returns true.
     */
    private Boolean containsItem(String string) {
        boolean isItemPresent = false;
        for (int i = 0; i < tagsModelList.size(); i++) {
            if (tagsModelList.get(i).toLowerCase().trim().equals(string.toLowerCase().trim())) {
                isItemPresent = true;
                break;
            }
        }
        return isItemPresent;
    }

    /**
     * Logs a screen-view event to Firebase Analytics each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tags Screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "TagsFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Closes any progress dialog still open, for example when the user leaves before a reply
     * arrives, so it does not outlast the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }


}
