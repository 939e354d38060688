/*
 * Shows the school's enquiry status labels in a two-column grid, lets the user pick up to two of
 * them, and hands the picks to the host activity through OnEnquirySelectedTags when Done is
 * pressed. calgetApi requests the labels, notifySuccess stores them in items, and
 * applyAllFiltersOnData copies those matching the search text into finalTagsList, sorted by name;
 * the adapter shows that list and grid positions index into it. The selection lives in
 * tagsItemsSelected, which is seeded from the "itemsList" argument and shared by reference with
 * the adapter. Users with the tag-settings permission can post a new label from a dialog, after
 * which the whole list is reloaded. onStop cancels an in-flight load and onStart restarts it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnEnquirySelectedTags;
import com.lorrelix.kriyoschool.models.LabelModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.SearchEditText;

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
 * VolleyService reports back through notifySuccess and notifyError, and the request tag strings
 * "getEnqLabels" and "addEnqLabel" tell the two calls apart.
 */
public class EnquiriesLabelsSelectionFrag extends Fragment implements IResult {

    private RecyclerView tagsItemsView;
    private Button done;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private Shared sp;
    private String objectID;

    private TextView defaulTText;

    private FloatingActionButton addFab;
    private Dialog addTagDialog;
    /**
     * Current selection, shared by reference with the adapter and passed to the listener on Done;
     * the two-tag cap is checked only when a grid click adds an entry, so the arguments can seed
     * more.
     */
    private ArrayList<LabelModel> tagsItemsSelected = new ArrayList<>();
    /**
     * Full label list from the last load response; cleared on every getEnqLabels success callback
     * before it is refilled.
     */
    private ArrayList<LabelModel> items = new ArrayList<>();
    private TagSelectionAdapter tagSelectionAdapter;
    /**
     * Empty-state text, used only when no search filter is active and items is empty.
     */
    private String msg = "No tags are added yet!";

    private LinearLayout headerLay;
    private View searchSep;
    private SearchEditText.OnSearchClickListener listener;
    private SearchEditText searchEditText;
    /**
     * Null means no filter; otherwise labels are kept whose lowercased name contains the
     * lowercased text.
     */
    private String searchedString;
    /**
     * Filtered and sorted copy of items; a click position from the grid is looked up here, not in
     * items.
     */
    private ArrayList<LabelModel> finalTagsList = new ArrayList<>();
    private OnEnquirySelectedTags mListener;
    /**
     * True from the moment calgetApi sends the load until a getEnqLabels callback arrives or
     * onStop cancels it.
     */
    private boolean labelsLoading;
    /**
     * Set by onStop when it cancelled a load, so onStart knows to send it again.
     */
    private boolean reloadLabelsOnStart;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        // The selection is rebuilt from the "itemsList" argument; clearing first leaves the list
        // holding only those entries.
        Bundle arg = getArguments();
        if (arg != null) {
            tagsItemsSelected.clear();
            tagsItemsSelected.addAll(arg.getParcelableArrayList("itemsList"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must provide every id looked up in onViewCreated: meal_view, default_text,
        // done, searchView, header_lay, sep and addFab.
        return inflater.inflate(R.layout.meal_item_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView title = toolbar.findViewById(R.id.center_title);

        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
        searchEditText = view.findViewById(R.id.searchView);
        headerLay = view.findViewById(R.id.header_lay);
        searchSep = view.findViewById(R.id.sep);
        addFab = view.findViewById(R.id.addFab);
        // The add button is offered only when the host reports the TagSettings permission.
        if (((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {
            addFab.show();
        }
        else {
            addFab.hide();
        }
        title.setText("Select Status Tags");
        searchEditText.setHint("Search status");

        tagsItemsView = (RecyclerView) view.findViewById(R.id.meal_view);

        defaulTText = (TextView) view.findViewById(R.id.default_text);

        done = (Button) view.findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done passes the shared selection list itself, and only when it holds at least
                // one tag.
                if (tagsItemsSelected.size() > 0) {
                    mListener.OnEnqStatusSelected(tagsItemsSelected);
                } else {
                    AppController.getInstance().setToast("Select atleast one status tag");
                }
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        tagsItemsView.setLayoutManager(gridLayoutManager);
        tagsItemsView.addItemDecoration(new GridItemDecoration1(getActivity()));
        // The adapter holds finalTagsList and the selection list, so later changes to either are
        // what it renders once notified.
        tagSelectionAdapter = new TagSelectionAdapter(getActivity(), finalTagsList, tagsItemsSelected,0);
        tagsItemsView.setAdapter(tagSelectionAdapter);
        tagSelectionAdapter.notifyDataSetChanged();
        tagsItemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), tagsItemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // contains() both tests and removes, which turns a click on a selected tag into a
                // deselect; an unselected tag is added only while fewer than two are held.
                // Example: with Open and Closed selected, tapping Closed leaves only Open, while
                // tapping a third tag just shows the limit toast.
                if (position != RecyclerView.NO_POSITION) {
                    final LabelModel classModel = finalTagsList.get(position);

                    if (contains(classModel)) {
                        tagSelectionAdapter.setSelectedData(tagsItemsSelected);
                    } else if (tagsItemsSelected.size() < 2) {
                        tagsItemsSelected.add(finalTagsList.get(position));
                        tagSelectionAdapter.setSelectedData(tagsItemsSelected);
                    } else {
                        AppController.getInstance().setToast("Max of 2 status tags");
                    }

                }


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Sent only after the adapter and views exist, because the success callback filters into
        // finalTagsList and updates them.
        calgetApi();
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the normal touch handling run, so focus and the cursor
                // still work after the search box is made focusable.
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                return false;
            }
        });
        // A search click uses the trimmed text, or clears the filter when it is blank; the clear
        // action drops the filter and hides the keyboard; both then re-run the filter.
        listener = new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                String searchString = searchEditText.getText().toString().trim();

                if (!TextUtils.isEmpty(searchString)) {
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.setFocusable(true);
                    searchedString = searchString;

                } else {
                    searchedString = null;
                }
                applyAllFiltersOnData();
            }

            @Override
            public void onClerClick() {

                searchedString = null;
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                }

                applyAllFiltersOnData();
            }

        };
        searchEditText.setOnSearchClickListener(listener);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is re-run on every keystroke using the untrimmed text, so "open "
                // with a trailing space no longer matches "Open"; empty text removes the filter.
                if (s.length() > 0) {
                    searchedString = s.toString();
                    if (s.length() > 0) {
                        searchedString = s.toString();
                    } else if (s.length() == 0) {
                        searchedString = null;
                    }

                } else if (s.length() == 0) {
                    searchedString = null;
                }
                applyAllFiltersOnData();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Each tap builds a fresh dialog in setPopup.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopup();
            }
        });
    }

    /**
     * An entry with an id is matched by id, one without is matched by name, since argument entries
     * may lack an id. The first match is removed from the selection before returning true; the
     * break ends the loop right after the removal, so the index never skips.
     */
    private boolean contains(LabelModel classModel) {
        boolean contains = false;
        for (int i = 0; i < tagsItemsSelected.size(); i++) {
            LabelModel obj = tagsItemsSelected.get(i);
            if (obj.get_id() != null) {
                if (obj.get_id().equals(classModel.get_id())) {
                    contains = true;
                    tagsItemsSelected.remove(obj);
                    break;
                }
            } else {
                if (obj.getName().equals(classModel.getName())) {
                    contains = true;
                    tagsItemsSelected.remove(obj);
                    break;
                }
            }

        }

        return contains;
    }

    /**
     * Without a connection only the snackbar is shown and labelsLoading stays false; otherwise the
     * GET (method 0) is tagged "getEnqLabels" so its callbacks and onStop's cancel can find it.
     */
    private void calgetApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                labelsLoading = true;
                new VolleyService(EnquiriesLabelsSelectionFrag.this).tokenBase(0, "https://api.school-app.example/Prod/api/labels/" + currentSchool.getSchoolid(), null, "getEnqLabels", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * The dialog is kept in addTagDialog so the add and cancel buttons and onDestroyView can
     * dismiss it. The add button starts disabled and dimmed and stays so until the text has a
     * non-blank character.
     */
    private void setPopup() {
        if (getActivity() != null) {
            addTagDialog = new Dialog(getActivity());
            addTagDialog.setContentView(R.layout.add_tag_popup_lay);
            addTagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            addTagDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addTagDialog.getWindow().setGravity(Gravity.CENTER);
            addTagDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            addTagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final EditText editText = addTagDialog.findViewById(R.id.message_txt);
            final Button add = addTagDialog.findViewById(R.id.add);
            Button cancel = addTagDialog.findViewById(R.id.cancel);
            TextView headerText = addTagDialog.findViewById(R.id.headertext);

            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha(0.2f);
            headerText.setText("New Enquiry Status");
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Text of only spaces counts as empty, so "   " keeps the button disabled.
                    if (!(editable.length() > 0) || editable.toString().trim().isEmpty()) {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha(0.2f);
                    } else {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha(1.0f);
                    }

                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the duplicate check, so a duplicate name only
                    // yields a toast. The check compares lowercased, trimmed names against items,
                    // e.g. " open" matches an existing "Open".
                    if (addTagDialog != null) {
                        addTagDialog.dismiss();
                    }
                    if (!containsItem(editText.getText().toString())) {
                        saveEnqStatusTag(editText.getText().toString().trim());
                    } else {
                        AppController.getInstance().setToast("You've already added this status!");
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (addTagDialog != null) {
                        addTagDialog.dismiss();
                    }

                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                addTagDialog.show();
            }
        }
    }

    /**
     * Sends a POST (method 1) tagged "addEnqLabel" whose body carries the trimmed name, a fixed
     * colour code and type "Custom"; the progress dialog is shown before the request is built.
     */
    private void saveEnqStatusTag(String tagName) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", tagName);
                    obj.put("colourCode", "#ffe9f0");
                    obj.put("type", "Custom");

                    new VolleyService(EnquiriesLabelsSelectionFrag.this).tokenBase(1, "https://api.school-app.example/Prod/api/Add_label/" + currentSchool.getSchoolid(), obj, "addEnqLabel", userdata.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The views are reset to the list state before parsing; the labels are read from the first
        // object of "details", under its "labels" array. A JSONException here is only logged,
        // after items has already been cleared.
        if (requestType.equals("getEnqLabels")) {
            labelsLoading = false;
            MyProgressDialog.dismiss();
            tagsItemsView.setVisibility(View.VISIBLE);
            defaulTText.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            items.clear();
            try {
                boolean st = ((JSONObject) response).getBoolean("status");
                if (st) {
                    JSONArray jsonArray = ((JSONObject) response).getJSONArray("details").getJSONObject(0).getJSONArray("labels");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<LabelModel>>() {
                    }.getType();
                    List<LabelModel> labelAssignModels = gson.fromJson(jsonArray.toString(), type);
                    items.addAll(labelAssignModels);
                    // Runs before filtering, so the "Open" entry in the selection already carries
                    // the loaded id when the adapter redraws.
                    setIDforDefaultStatus();
                    applyAllFiltersOnData();
                } else {
                    // items were cleared above, so the emptied list is shown with the server's
                    // message.
                    MyProgressDialog.dismiss();
                    applyAllFiltersOnData();
                    AppController.getInstance().setToast(((JSONObject) response).getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("addEnqLabel")) {
            // A successful add reloads the whole list so the new label appears in items and the
            // grid; a false status shows nothing.
            MyProgressDialog.dismiss();
            try {
                JSONObject resp = new JSONObject(response.toString());
                boolean status = resp.getBoolean("status");
                if (status) {
                    AppController.getInstance().setToast("Successfully added");
                    calgetApi();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Gives a selected default "Open" tag without id the id of the loaded "Open" label
    private void setIDforDefaultStatus() {
        // Stops at the first patch, so at most one selected entry gets an id per load, and only
        // when a loaded label is named exactly "Open".
        for (int i=0;i<tagsItemsSelected.size();i++){
            LabelModel tagsModel = tagsItemsSelected.get(i);
            if (tagsModel.getName().equals("Open")){
                if (tagsModel.get_id() == null){
                    for (LabelModel model : items) {
                        if (model.getName().equals("Open")){
                            tagsModel.set_id(model.get_id());
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Only a failed load clears labelsLoading; the progress dialog is dismissed for either
        // request.
        if (requestType.equals("getEnqLabels")) {
            labelsLoading = false;
        }
        MyProgressDialog.dismiss();
        // A network failure only shows the snackbar. A server status of 498 calls calAPILogout
        // with this fragment. Any other server status hides the grid for a failed load, or shows
        // the body's "message" for a failed add. Any other error type just dismisses the progress
        // dialog.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }

        } else if (error instanceof ServerError) {
            int responseCode = error.networkResponse.statusCode;
            if (getActivity() != null) {
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (requestType.equals("getEnqLabels")) {
                        tagsItemsView.setVisibility(View.GONE);
                        defaulTText.setVisibility(View.VISIBLE);
                        done.setVisibility(View.GONE);

                    } else {
                        JSONObject errorObj = null;
                        try {
                            String response = new String(error.networkResponse.data, "utf-8");
                            errorObj = new JSONObject(response);
                            String msg = errorObj.getString("message");
                            if (msg != null) {
                                AppController.getInstance().setToast(msg);
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

        }
    }

    /**
     * Orders labels by name ignoring case, so "closed" sorts before "Open".
     */
    private class CustomComparator implements Comparator<LabelModel> {
        @Override
        public int compare(LabelModel o1, LabelModel o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }

    /**
     * Used to block duplicate new labels: compares lowercased, trimmed names against the loaded
     * items only, not the filtered list.
     */
    private Boolean containsItem(String bus) {
        boolean contains = false;
        for (int i = 0; i < items.size(); i++) {
            LabelModel classModel = items.get(i);
            if (classModel.getName().toLowerCase().trim().equals(bus.toLowerCase().trim())) {
                contains = true;
                break;
            }

        }

        return contains;
    }

    /**
     * Rebuilds finalTagsList from items on each call, flags the search box's display mode, and
     * picks the empty text by case: "No data found!" when a search matches nothing, msg when there
     * are no labels at all. Example: labels Open, Follow up and Closed with search "lo" keep
     * Follow up and Closed, which the sort then orders Closed, Follow up.
     */
    private void applyAllFiltersOnData() {
        finalTagsList.clear();
        if (searchedString != null) {
            searchEditText.isShowNormal = true;
            for (LabelModel model : items) {
                if (model.getName().toLowerCase().contains(searchedString.toLowerCase())) {
                    finalTagsList.add(model);
                }
            }
            if (finalTagsList.size() > 0) {
                tagsItemsView.setVisibility(View.VISIBLE);
                defaulTText.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
            } else {
                tagsItemsView.setVisibility(View.GONE);
                defaulTText.setVisibility(View.VISIBLE);
                defaulTText.setText("No data found!");
                done.setVisibility(View.GONE);
            }
        } else {
            searchEditText.isShowNormal = false;
            finalTagsList.addAll(items);
            if (finalTagsList.size() > 0) {
                tagsItemsView.setVisibility(View.VISIBLE);
                defaulTText.setVisibility(View.GONE);
                done.setVisibility(View.VISIBLE);
            } else {
                tagsItemsView.setVisibility(View.GONE);
                defaulTText.setVisibility(View.VISIBLE);
                defaulTText.setText(msg);
                done.setVisibility(View.GONE);
            }
        }
        Collections.sort(finalTagsList, new CustomComparator());
        // The same list object the adapter was built with is passed back after sorting.
        tagSelectionAdapter.setData(finalTagsList);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnEnquirySelectedTags, or attaching throws.
        if (context instanceof OnEnquirySelectedTags) {
            mListener = (OnEnquirySelectedTags) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after detaching.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the progress and add dialogs from outliving the fragment's view.
        MyProgressDialog.dismiss();
        if (addTagDialog != null && addTagDialog.isShowing()) {
            addTagDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the load is cancelled; a pending add still calls back. A cancelled Volley request
        // delivers no callback, so the loading flag and progress dialog are cleared here and a
        // reload is marked for onStart.
        AppController.getInstance().cancelPendingRequests("getEnqLabels");
        if (labelsLoading) {
            labelsLoading = false;
            reloadLabelsOnStart = true;
            MyProgressDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A view rebuilt from the back stack has already sent the load in onViewCreated.
        if (reloadLabelsOnStart) {
            reloadLabelsOnStart = false;
            // The labelsLoading check keeps onStart from sending a second load while one is
            // already running.
            if (!labelsLoading) calgetApi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null){
            Bundle params = new Bundle();
            // A screen-view analytics event is logged on every resume, not only the first.
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Enquiries Status Selection");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EnquiriesLabelsSelectionFrag");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
        // The search listener is attached only while the fragment is resumed; onPause clears it,
        // and it is null before onViewCreated has run.
        if (listener != null) {
            searchEditText.setOnSearchClickListener(listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        searchEditText.setOnSearchClickListener(null);
    }
}
