/*
 * Shows a school's inventory categories in a list and lets the user add, rename and delete them
 * through token-authenticated Volley requests. onCreate reads the current school and user data
 * from Shared, and onViewCreated wires the views and listeners and then loads the list through
 * getApi. Each request is tagged "getCategories", "AddCategory", "EditCategory" or
 * "DeleteCategory", and its reply comes back to notifySuccess or notifyError under that tag. A
 * successful add, rename or delete reloads the whole list. categoriesList is the one list the
 * adapter renders, so every load clears it and refills it from the response, sorted by name.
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own IResult callback, so each VolleyService created here with this fragment
 * reports back to notifySuccess and notifyError.
 */
public class InventoryCategoriesFragment extends Fragment implements IResult {


    private TextView defaultText;
    private ImageView addIcon;
    private EditText etAddingTag;
    private RecyclerView tagsView;
    private RelativeLayout addTagLay;
    private FloatingActionButton addFab;

    private TagsAdapter tagsAdapter;
    /**
     * These hold the delete-confirmation and rename dialogs so that their own button listeners can
     * dismiss them.
     */
    private Dialog deleteDialog,dialog;
    private Shared sp = new Shared();
    private Userdata userdata;
    /**
     * currentSchool supplies the school id used in URLs and the staff name and id sent in request
     * bodies, and userdata supplies the token passed with every request.
     */
    private Userdata.Details currentSchool;
    /**
     * The same instance is handed to TagsAdapter, so it is changed in place (clear, addAll, sort)
     * and then the adapter is notified; replacing it would leave the adapter showing a stale list.
     */
    private ArrayList<InventoryCategoryModel> categoriesList = new ArrayList<>();


    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here, before the view exists; getApi, savedata and callEditApi call methods on
        // both objects directly.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are found later in initView, once onViewCreated
        // runs.
        return inflater.inflate(R.layout.tags_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Categories");


        // Must run before the listeners and getApi below, because they use the view fields and the
        // adapter that initView assigns.
        initView(view);

        // Forces focus, a visible cursor and the soft keyboard when the field is touched.
        // Returning false lets the EditText still handle the touch itself, for example to place
        // the cursor.
        etAddingTag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                etAddingTag.requestFocus();
                etAddingTag.setCursorVisible(true);
                etAddingTag.setFocusableInTouchMode(true);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etAddingTag,InputMethodManager.SHOW_FORCED);

                return false;
            }
        });
        etAddingTag.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // A bitwise test of the action code against IME_ACTION_DONE. Returning false keeps
                // the keyboard's default handling of the action.
                if((action & EditorInfo.IME_ACTION_DONE) == EditorInfo.IME_ACTION_DONE) {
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
        // Reveals the add row and clears any earlier text. The list scrolls to its first item only
        // when it has items.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTagLay.setVisibility(View.VISIBLE);
                etAddingTag.setText("");
                if(categoriesList.size() > 0){
                    tagsView.smoothScrollToPosition(0);
                }

            }
        });
        getApi();
    }

    /**
     * Clears the list and refreshes the adapter before the request, so old rows disappear while
     * loading; notifySuccess then fills the list again. Without a network it only shows the
     * snackbar, and the current list stays. The progress dialog shown here is dismissed by
     * notifySuccess or notifyError.
     */
    private void getApi(){

        // The analytics event is recorded on every call, even when there is no network.
        AppController.getInstance().trackEvent("GET Inventory Categories ");

        if(getActivity() != null && ((MainActivity) getActivity()).haveNetworkConnection()) {
            categoriesList.clear();
            tagsAdapter.notifyDataSetChanged();

            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService mVolleyService = new VolleyService(InventoryCategoriesFragment.this);
            // The school id is appended to the path, so the server returns only this school's
            // categories.
            String url = "https://api.school.example/Prod/api/AllCategories/" + currentSchool.getSchoolid();
            mVolleyService.tokenBase(Request.Method.GET,url,null,"getCategories",userdata.getToken());

        }
        else if (getActivity() != null) {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    /**
     * Validates the add field before saving. Blank input shows "Add a category". A name already in
     * the list, ignoring case and surrounding spaces, shows the duplicate toast. Example: with
     * "Chairs" listed, typing " chairs " is rejected, while "Desks" goes to savedata.
     */
    private void addANewTag(){
        if(etAddingTag.getText().toString().trim().length() > 0){
            if(!containsItem(etAddingTag.getText().toString().trim())) {
                savedata(etAddingTag.getText().toString().trim());
            }
            else{
                AppController.getInstance().setToast("You've already added this  category!");

            }
        }
        else{
            AppController.getInstance().setToast("Add a category");

        }

    }


    /**
     * Builds the add body with Name, a fixed Type of "School", schoolid, and an "updated" array
     * holding one entry with the staff name, the staff id and the current time. It POSTs this
     * under the tag "AddCategory". Offline, it shows the snackbar and sends nothing.
     */
    private void savedata(String name) {

        if(getActivity() != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("Name", name);
                obj.put("Type", "School");
                obj.put("schoolid", currentSchool.getSchoolid());

                JSONArray usersDetailsVersionsArray = new JSONArray();
                JSONObject usersDetailsVersionsObj;

                usersDetailsVersionsObj = new JSONObject();
                usersDetailsVersionsObj.put("updatedByName", currentSchool.getFirstname());
                usersDetailsVersionsObj.put("updatedByid", currentSchool.get_id());
                // new Date().getTime() is the current time in milliseconds since the Unix epoch.
                usersDetailsVersionsObj.put("updatedTime", new Date().getTime());

                usersDetailsVersionsArray.put(usersDetailsVersionsObj);

                obj.put("updated", usersDetailsVersionsArray);

                if (((MainActivity) getActivity()).haveNetworkConnection()) {

                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(InventoryCategoriesFragment.this);

                    String url = "https://api.school.example/Prod/api/AddCategory";

                    mVolleyService.tokenBase(Request.Method.POST, url, obj, "AddCategory",userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();

                }
            } catch (JSONException e1) {
                // If building the JSON fails, the stack trace is printed and no request is sent.
                e1.printStackTrace();
            }
        }

    }

    /**
     * A linear scan that lowercases and trims both sides, so "Books " matches "books". The loop
     * stops at the first match. An empty list gives false. The Boolean result is unboxed where
     * callers negate it.
     */
    private Boolean containsItem(String inputString) {
        boolean isTheTagAdded = false;
        for(int i =0; i < categoriesList.size(); i++){
            if(categoriesList.get(i).getName().toLowerCase().trim().equals(inputString.toLowerCase().trim())){
                isTheTagAdded = true;
                break;
            }

        }

        return isTheTagAdded;
    }


    /**
     * Finds the views and sets up the RecyclerView with a vertical LinearLayoutManager, divider
     * lines and the adapter bound to categoriesList.
     */
    private void initView(View v){
        addFab = (FloatingActionButton)v.findViewById(R.id.add_fab);
        addTagLay = (RelativeLayout)v.findViewById(R.id.add_tag_lay);
        addIcon = (ImageView)v.findViewById(R.id.ic_check);

        etAddingTag = (EditText)v.findViewById(R.id.add_tag_name);
        etAddingTag.setHint("Add new category here");
        defaultText = (TextView)v.findViewById(R.id.default_text);
        // Html.fromHtml turns the <br /> into a line break and colours the "+" to point at the add
        // button.
        defaultText.setText(Html.fromHtml("No category added yet!<br /> Click on<font color='#ff4181'> + </font>to add a new category."));
        tagsView = (RecyclerView)v.findViewById(R.id.display_tags_view);

        // Tells the RecyclerView that its size does not change with its content, so adapter
        // updates do not trigger a layout pass of the view itself.
        tagsView.setHasFixedSize(true);
        LinearLayoutManager selectedTagsManager = new LinearLayoutManager(getActivity());

        tagsView.setLayoutManager(selectedTagsManager);
        tagsView.addItemDecoration(new DividerDecorator(getActivity()));


        // The adapter reports row events here. A click with an id and model opens the rename
        // dialog, a delete opens the confirmation dialog, and the single-string click does
        // nothing.
        tagsAdapter = new TagsAdapter(getActivity(), categoriesList, new TagsAdapter.OnTagClickListener() {
            @Override
            public void onTagClicked(String id, InventoryCategoryModel cmodel) {
                goToEdit(id, cmodel);
            }

            @Override
            public void onTagClicked(String s) {

            }

            @Override
            public void onDeleted(String id) {
                goToDelete(id);
            }
        });


        tagsView.setAdapter(tagsAdapter);

    }

    /**
     * Dispatches on the request tag: "getCategories" fills the list; the three change tags show
     * the server's message and reload.
     */
    @Override
    public void notifySuccess(String requestType,Object response) {
        if(requestType.equals("getCategories")){
            MyProgressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(response.toString());
                // When status is false, the list stays cleared from getApi and setView shows
                // the empty-state text.
                if (obj.getBoolean("status")) {

                    JSONArray detailsArray = obj.getJSONArray("details");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<InventoryCategoryModel>>(){}.getType();
                    // The TypeToken keeps the generic element type that erasure would drop, so
                    // Gson builds InventoryCategoryModel objects. They are added to the list that
                    // getApi already cleared.
                    categoriesList.addAll((ArrayList<InventoryCategoryModel>)gson.fromJson(detailsArray.toString(),listType));
                    // Sorting only matters with two or more items. With CustomComparator, "apple",
                    // "Banana" and "cherry" sort in that order whatever their case.
                    if(categoriesList.size() > 1) {
                        Collections.sort(categoriesList, new CustomComparator());
                    }

                    setView();

                } else {
                    setView();
                }
            } catch (JSONException e) {
                // A malformed reply ends here. The progress dialog was already dismissed above,
                // but setView is not called, so the list and empty-state visibility stay as they
                // were.
                e.printStackTrace();
            }
        }
        else if(requestType.equals("AddCategory") || requestType.equals("EditCategory") || requestType.equals("DeleteCategory")){
            try {

                JSONObject obj = new JSONObject(response.toString());
                if (obj.getBoolean("status")) {

                    // optString with a null fallback returns null when "message" is absent.
                    String successMessage = obj.optString("message", null);
                    // optString returns null when "message" is absent, so no toast is shown and
                    // the reload still runs.
                    if (successMessage != null) {
                        AppController.getInstance().setToast(successMessage);
                    }

                    // Only an add hides the add row right away; setView hides it again once the
                    // reload arrives.
                    if(requestType.equals("AddCategory")){
                        addTagLay.setVisibility(View.GONE);
                    }
                    getApi();

                } else {
                    // On a failed change, the dialog is dismissed here because no reload follows,
                    // and the server's message is shown when the reply has one.
                    MyProgressDialog.dismiss();
                    if(obj.has("message")) {
                        String errorMessage = obj.getString("message");
                        if (errorMessage != null) {
                            AppController.getInstance().setToast(errorMessage);
                        }
                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the adapter, hides the add row and shows either the list or the empty-state text,
     * depending on whether categoriesList has any items.
     */
    private void setView(){
        if (tagsAdapter != null) {
            tagsAdapter.notifyDataSetChanged();
        }

        addTagLay.setVisibility(View.GONE);

        if(categoriesList.size() > 0){
            defaultText.setVisibility(View.GONE);
            tagsView.setVisibility(View.VISIBLE);
        }
        else {
            defaultText.setVisibility(View.VISIBLE);
            tagsView.setVisibility(View.GONE);
        }
    }

    /**
     * A NetworkError shows the snackbar. A ServerError has its body read as JSON: status 498 asks
     * MainActivity to log out, and any other status shows the body's message as a toast.
     */
    @Override
    public void notifyError(String requestType,VolleyError error) {

        if (error instanceof NetworkError) {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The raw response bytes are decoded as UTF-8 before JSON parsing.
                String response = new String(error.networkResponse.data, "utf-8");
                int error_code = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(response);
                // getString throws when "message" is missing. The empty catch then swallows it, so
                // neither the logout nor the toast happens.
                String message = obj.getString("message");

                if (error_code == 498) {
                    if(getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(InventoryCategoriesFragment.this);
                    }
                } else {

                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }

            } catch (JSONException | UnsupportedEncodingException e1) {
            }
        }

        // A failed load calls setView so that the empty-state text appears, because getApi already
        // cleared the list. The progress dialog is dismissed at the end whatever the error type.
        if(requestType.equals("getCategories")){
            setView();
        }
        MyProgressDialog.dismiss();
    }

    /**
     * Builds a new confirmation dialog on each call. OK dismisses it and deletes the captured id,
     * Exit only dismisses it, and the dialog is shown only while the activity is not finishing.
     */
    private void goToDelete(String id){
        if(getActivity() != null) {

            deleteDialog = new Dialog(getActivity());
            deleteDialog.setContentView(R.layout.alert_delete_program);
            if (deleteDialog.getWindow() != null) {
                deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                deleteDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                deleteDialog.getWindow().setGravity(Gravity.CENTER);
                // Enter and exit animations come from the DialogTheme style set on the window
                // attributes.
                deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            TextView disc = (TextView) deleteDialog.findViewById(R.id.txview);
            disc.setText("Category would be deleted permanently");

            Button ok = (Button) deleteDialog.findViewById(R.id.buttonok);
            Button exit = (Button) deleteDialog.findViewById(R.id.buttonexit);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    callDeleteApi(id);
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (deleteDialog != null) {
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Sends a PUT with no body to the delete path for this id under the tag "DeleteCategory";
     * success then reloads the list.
     */
    private void callDeleteApi(String categoryId){
        if(getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);

                String url = "https://api.school.example/Prod/api/deleteCategory/" + categoryId;

                mVolleyService.tokenBase(Request.Method.PUT, url, null, "DeleteCategory",userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();

            }
        }

    }
    /**
     * Opens a rename dialog filled with the current name. The Add button is enabled only while the
     * text is not blank, and an alpha of 0.2 makes a disabled button look faded.
     */
    private void goToEdit(String id, InventoryCategoryModel editModel){
        if(getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.edit_tag_dialog_lay);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final EditText editText = (dialog).findViewById(R.id.message_txt);
            editText.setText(editModel.getName());
            final Button add = (dialog).findViewById(R.id.add);
            Button cancel = (dialog).findViewById(R.id.cancel);

            // The first state checks only the raw length; the watcher below also disables the
            // button for text made only of spaces.
            if (editModel.getName().length() > 0) {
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

                public void afterTextChanged(Editable s) {
                    // Runs after every edit. For example, "  " disables Add and "Desk" enables it.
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

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // The dialog closes before the duplicate check, so a rejected name means reopening the
            // dialog. containsItem compares against the whole list, including the row being
            // edited, so submitting an unchanged name shows the duplicate toast.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                        if (!containsItem(editText.getText().toString())) {
                            callEditApi(editModel, editText.getText().toString());
                        } else {
                            AppController.getInstance().setToast("You've already added this tag!");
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

            // Showing a dialog on a finishing activity is skipped by this check.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }
    /**
     * Sends Name, schoolid, staffName and staffID in a PUT to the edit path for the model's _id
     * under the tag "EditCategory". Offline, it shows the snackbar instead.
     */
    private void callEditApi(InventoryCategoryModel editModel, String Name){
        if(getActivity() != null) {
            JSONObject obj = new JSONObject();
            try {

                obj.put("Name", Name);
                obj.put("schoolid", currentSchool.getSchoolid());
                obj.put("staffName", currentSchool.getFirstname());
                obj.put("staffID", currentSchool.get_id());

                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    String url = "https://api.school.example/Prod/api/EditCategory/" + editModel.get_id();
                    mVolleyService.tokenBase(Request.Method.PUT, url, obj, "EditCategory",userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Orders categories by name ignoring case, using String.compareToIgnoreCase. For example,
     * "books" comes before "Chairs".
     */
    private class CustomComparator implements Comparator<InventoryCategoryModel> {
        @Override
        public int compare(InventoryCategoryModel o1, InventoryCategoryModel o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());

        }
    }
}
