/*
 * Shows a two-column grid of text tags for one list kind, chosen by the "activity" argument, and
 * hands the tags the user picks back to the host through RetriveSelectedTags when Done is tapped.
 * The full list, items, is either passed in as "totalList" (Bills) or loaded from the server, and
 * notifySuccess fills it and records the server record id. applyAllFiltersOnData then derives
 * finalTagsList from items and searchedString, and the adapter displays it. Selections live in
 * tagsItemsSelected, a list shared with the adapter. A tag added through the popup is put at the
 * front of items before the whole list is sent, and it is removed from the front again when the
 * send fails.
 */
package com.lorrelix.kriyoschool.fragments;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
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
import android.view.WindowManager;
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
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.decorators.GridItemDecoration1;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.RetriveSelectedTags;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.SearchEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that VolleyService can report back through notifySuccess and notifyError.
 * Each result is keyed by the request-type string passed to tokenBase: "getActTags", "getFeeTypes"
 * or "addTags".
 */
public class ActivitiesTagsSelection extends Fragment implements IResult {

    /**
     * Set in onAttach and cleared in onDetach. The Done button calls it with the current
     * selection.
     */
    private RetriveSelectedTags mListener;
    /**
     * Selected tag texts, seeded from the "itemsList" argument. This same instance is given to the
     * adapter. Selection is kept by text, not by position, so it survives filtering.
     */
    private ArrayList<String> tagsItemsSelected = new ArrayList<>();
    /**
     * Full tag list, from "totalList" or from the server. A tag the user just added sits at index
     * 0, and every rollback path depends on that by removing index 0.
     */
    private ArrayList<String> items = new ArrayList<>();
    /**
     * Read from the "activity" argument and switched on in onViewCreated. A null value there would
     * throw NullPointerException, so this argument is a precondition. It also decides the title,
     * the hint, the selection limits and which request is sent.
     */
    private String activityName;
    private RecyclerView tagsItemsView;
    private TagSelectionAdapter tagSelectionAdapter;
    /**
     * Empty-state text, shown only when items is empty and no search is active.
     */
    private String msg;
    /**
     * Kept in a field so that onResume can attach it again after onPause clears it.
     */
    private SearchEditText.OnSearchClickListener listener;
    private SearchEditText searchEditText;
    /**
     * The "_id" of the first server tag record. The add button does nothing while this is null,
     * and savedata puts it into the Edit_tags URL.
     */
    private String objectID;
    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    private TextView defaulTText;
    private Button done;
    private View searchSep;
    private LinearLayout headerLay;
    private FloatingActionButton addFab;
    private Dialog addTagDialog;
    /**
     * A null value means no filter. It is set by the text watcher and by the search and clear
     * actions.
     */
    private String searchedString;
    /**
     * Filtered copy of items that the adapter displays. Click positions index into this list, not
     * into items.
     */
    private ArrayList<String> finalTagsList = new ArrayList<>();
    /**
     * Passed to the adapter. It is 1 for FeeTypes, Star and Diary and 0 otherwise, including for
     * an activity name that matches no case.
     */
    private int imageType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The school id and token read here are sent with every request this fragment makes.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // Clearing before addAll keeps entries from doubling if onCreate runs again.
            // getStringArrayList returns null for a missing key, and addAll(null) throws, so
            // "itemsList" must be present whenever arguments are given.
            tagsItemsSelected.clear();
            tagsItemsSelected.addAll(args.getStringArrayList("itemsList"));
            activityName = args.getString("activity");
            // Only Bills depends on this list: every other case clears items and refills it from
            // the server response.
            if (args.containsKey("totalList")) {
                items.clear();
                items.addAll(args.getStringArrayList("totalList"));
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.meal_item_fragment, container, false);
    }

    /**
     * Assumes the host is MainActivity, since it casts to it repeatedly. Locks portrait
     * orientation, hides the keyboard and toolbar icons, then wires the views and starts loading.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(GONE);
        TextView title = (TextView) toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).profilePic.setVisibility(GONE);

        searchEditText = (SearchEditText) v.findViewById(R.id.searchView);
        headerLay = (LinearLayout) v.findViewById(R.id.header_lay);
        searchSep = v.findViewById(R.id.sep);
        addFab = (FloatingActionButton) v.findViewById(R.id.addFab);

        // The add button is shown only to users with the TagSettings permission. The Bills case
        // below hides it again regardless.
        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.TagSettings))) {

            addFab.show();
        } else {
            addFab.hide();
        }
        // Default empty-state text. Programs and Bills replace it with program wording.
        msg = "No tags are added yet!";

        // An activity name that matches no case leaves the title untouched and imageType at 0.
        switch (activityName) {

            case "FeeTypes":

                title.setText("Fee Type");
                searchEditText.setHint("Search fee type");
                imageType = 1;
                break;

            case "Food":
                title.setText("Meal Items");
                searchEditText.setHint("Search food");
                imageType = 0;

                break;

            case "PlayNLearn":

                title.setText("Activities");
                searchEditText.setHint("Search activity");
                imageType = 0;

                break;

            case "Programs":
                title.setText("Interested Programs");
                searchEditText.setHint("Search program");
                imageType = 0;
                msg = "No programs are added yet!";

                break;

            case "Star":
                title.setText("Star Type");
                searchEditText.setHint("Search star type");
                imageType = 1;
                break;

            case "Bills":
                title.setText("Programs");
                searchEditText.setHint("Search program");
                imageType = 0;
                addFab.hide();
                msg = "No programs are added yet!";
                break;

            case "Diary":
                title.setText("Communication Type");
                searchEditText.setHint("Search commuincation type");
                imageType = 1;
                break;

            case "Observation":
                title.setText("Observation Type");
                searchEditText.setHint("Search observation");
                imageType = 0;
                break;
        }
        tagsItemsView = (RecyclerView) v.findViewById(R.id.meal_view);
        defaulTText = (TextView) v.findViewById(R.id.default_text);
        done = (Button) v.findViewById(R.id.done);
        // Passes the live selection list itself, not a copy. mListener is null after onDetach.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTagsSelected(tagsItemsSelected, activityName);
            }
        });
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        tagsItemsView.setLayoutManager(layoutManager);
        tagsItemsView.addItemDecoration(new GridItemDecoration1(getActivity()));

        // The adapter holds references to finalTagsList and tagsItemsSelected, so later changes to
        // these lists are reflected once the adapter is told through setData or setSelectedData.
        tagSelectionAdapter = new TagSelectionAdapter(getActivity(), finalTagsList, tagsItemsSelected,imageType);


        tagsItemsView.setAdapter(tagSelectionAdapter);
        tagSelectionAdapter.notifyDataSetChanged();
        // A tap on a selected tag always deselects it. A tap on an unselected tag selects it under
        // per-kind rules. For example, Food with 10 tags already selected shows a toast and adds
        // nothing.
        tagsItemsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), tagsItemsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                if (position != RecyclerView.NO_POSITION) {
                    if (tagsItemsSelected.contains(finalTagsList.get(position))) { // if selected
                        selectitem(position, false);
                        tagSelectionAdapter.setSelectedData(tagsItemsSelected);
                    } else {
                        switch (activityName) {
                            case "Food":
                                if (tagsItemsSelected.size() < 10) {
                                    selectitem(position, true);
                                    tagSelectionAdapter.setSelectedData(tagsItemsSelected);
                                } else {
                                    AppController.getInstance().setToast("Max of  10 meal items");
                                }
                                break;
                            // Single-choice kinds: the old choice is cleared before the new one is
                            // added. The toast only appears when a previous choice existed. For
                            // example, selected ["A"] and a tap on "B" gives a toast and the
                            // selection becomes ["B"].
                            case "FeeTypes":
                                if (tagsItemsSelected.size() > 0) {
                                    AppController.getInstance().setToast("Select only One Fee type at a time");
                                }
                                tagsItemsSelected.clear();
                                selectitem(position, true);
                                tagSelectionAdapter.setSelectedData(tagsItemsSelected);

                                break;
                            case "Bills":
                                if (tagsItemsSelected.size() > 0) {
                                    AppController.getInstance().setToast("Select only One Program at a time");
                                }
                                tagsItemsSelected.clear();
                                selectitem(position, true);
                                tagSelectionAdapter.setSelectedData(tagsItemsSelected);

                                break;
                            case "Star":
                                if (tagsItemsSelected.size() > 0) {
                                    AppController.getInstance().setToast("Select only One Star type at a time");
                                }
                                tagsItemsSelected.clear();
                                selectitem(position, true);
                                tagSelectionAdapter.setSelectedData(tagsItemsSelected);

                                break;
                            case "Diary":
                                if (tagsItemsSelected.size() > 0) {
                                    AppController.getInstance().setToast("Select only One Communication type at a time");
                                }
                                tagsItemsSelected.clear();
                                selectitem(position, true);
                                tagSelectionAdapter.setSelectedData(tagsItemsSelected);

                                break;
                            // PlayNLearn, Programs, Observation and any other name allow an
                            // unlimited number of selections.
                            default:
                                selectitem(position, true);
                                tagSelectionAdapter.setSelectedData(tagsItemsSelected);
                                break;
                        }
                    }
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Bills shows the passed-in list without any request. FeeTypes fetches its list without
        // showing the progress dialog. Every other kind sends schoolid and tagName to Add_tags
        // behind the progress dialog.
        if (!activityName.equals("Bills")) {

            if (activityName.equals("FeeTypes")) {
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/tags/" + currentSchool.getSchoolid() + "/FeeTypes", null, "getFeeTypes", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else {
                JSONObject sendObj = new JSONObject(); // schoolid,tagName
                try {
                    sendObj.put("schoolid", currentSchool.getSchoolid());
                    sendObj.put("tagName", activityName);
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        VolleyService mVolleyService = new VolleyService(this);
                        mVolleyService.tokenBase(1, "https://api.school-app.example/Prod/api/Add_tags", sendObj, "getActTags", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } else {
            applyAllFiltersOnData();
        }


        // Makes the field focusable again on touch. It returns false so the normal touch handling,
        // cursor and keyboard, still runs.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

        // The search action trims the text, and blank text counts as no filter.
        listener = new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                String textuhey = searchEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(textuhey)) {
                    searchEditText.setFocusableInTouchMode(true);
                        searchEditText.setFocusable(true);

                    searchedString = textuhey;
                } else {
                    searchedString = null;
                }
                applyAllFiltersOnData();
            }

            @Override
            public void onClerClick() {
                // Clearing drops the filter and shows the full list again.
                searchedString = null;
                if (getActivity() != null)
                    ((MainActivity) getActivity()).hideKeyboard(getActivity());
                applyAllFiltersOnData();
            }
        };
        searchEditText.setOnSearchClickListener(listener);
        // Filters on every keystroke using the untrimmed text, unlike the search action. For
        // example, "rice " with a trailing space matches only tags that contain "rice ".
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void afterTextChanged(Editable s) {

            }
        });

        // objectID is set only after a fetch returns at least one record. Until then, and always
        // for Bills, the button does nothing.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (objectID != null) {
                    setPopup();
                }
            }
        });

    }

    /**
     * Builds a new popup on every call. Add starts disabled and dimmed to alpha 0.2.
     */
    private void setPopup() {

        if (getActivity() != null) {
            addTagDialog = new Dialog(getActivity());
            addTagDialog.setContentView(R.layout.add_tag_popup_lay);
            addTagDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            addTagDialog.getWindow().setLayout(width, height);
            addTagDialog.getWindow().setGravity(Gravity.CENTER);
            addTagDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            addTagDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final EditText editText = (EditText) addTagDialog.findViewById(R.id.message_txt);
            final Button add = (Button) addTagDialog.findViewById(R.id.add);
            Button cancel = (Button) addTagDialog.findViewById(R.id.cancel);
            TextView headertxt = (TextView) addTagDialog.findViewById(R.id.headertext);

            add.setClickable(false);
            add.setFocusable(false);
            add.setEnabled(false);
            add.setAlpha(0.2f);

            switch (activityName) {
                case "FeeTypes":
                    headertxt.setText("New Fee Tag");
                    break;

                case "Star":
                    headertxt.setText("New Star Type");
                    break;

                case "Food":
                    headertxt.setText("New Meal Item");
                    break;

                case "PlayNLearn":
                    headertxt.setText("New Activity");
                    break;

                case "Programs":
                    headertxt.setText("New Program Tag");
                    break;

                case "Diary":
                    headertxt.setText("New Communication Type");
                    break;

                case "Observation":
                    headertxt.setText("New Observation Type");
                    break;

                default:
                    headertxt.setText("New Tag");
                    break;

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
                    // Whitespace-only text keeps Add disabled, so a blank tag cannot be submitted.
                    if (s.length() > 0 && !s.toString().trim().isEmpty()) {
                        add.setClickable(true);
                        add.setFocusable(true);
                        add.setEnabled(true);
                        add.setAlpha(1.0f);
                    } else {
                        add.setClickable(false);
                        add.setFocusable(false);
                        add.setEnabled(false);
                        add.setAlpha(0.2f);
                    }
                }
            });


            // The popup closes before the duplicate check. A new tag goes to index 0 and the whole
            // list is sent, but the grid is refreshed only when the server reports success.
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addTagDialog != null) {
                        addTagDialog.dismiss();
                    }
                    // The comparison ignores case and surrounding spaces, so " rice " matches an
                    // existing "Rice".
                    if (!containsItem(editText.getText().toString())) {
                        items.add(0, editText.getText().toString().trim());
                        savedata();
                    } else {
                        AppController.getInstance().setToast("You've already added this tag!");
                    }

                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addTagDialog != null)
                        addTagDialog.dismiss();

                }
            });

            // Shows the popup only while the activity is not finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                addTagDialog.show();
            }
        }
    }

    /**
     * This sends every entry of items as "tags" to Edit_tags for this school and objectID. Nothing
     * is sent without a network connection, and the tag added just before is taken out of items.
     */
    private void savedata() {
        if (getActivity() != null) {
            // The tag array follows the order of items, so a newly added tag is sent first.
            JSONObject sendObj = new JSONObject();
            try {
                sendObj.put("tagName", activityName);
                sendObj.put("schoolid", currentSchool.getSchoolid());
                JSONArray array = new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    array.put(items.get(i));
                }
                sendObj.put("tags", array);
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(2, "https://api.school-app.example/Prod/api/Edit_tags/"
                            + currentSchool.getSchoolid() + "/" + objectID, sendObj, "addTags", userdata.getToken());
                } else {
                    items.remove(0);
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan that compares lower-cased, trimmed texts. It returns false when items is empty.
     */
    private Boolean containsItem(String items1) {
        Boolean tag = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).toLowerCase().trim().equals(items1.toLowerCase().trim())) {
                tag = true;
                break;
            }
        }
        return tag;
    }

    /**
     * Rebuilds finalTagsList from items using a case-insensitive substring match. For example,
     * items ["Rice", "Fried Rice", "Dal"] with search "RICE" gives ["Rice", "Fried Rice"].
     * isShowNormal on the search field follows whether a filter is active.
     */
    private void applyAllFiltersOnData() {
        finalTagsList.clear();
        if (searchedString != null) {
            searchEditText.isShowNormal = true;
            for (String t : items) {
                if (t.toLowerCase().contains(searchedString.toLowerCase())) {
                    finalTagsList.add(t);
                }
            }
            // An empty search result shows "No data found!", while an empty unfiltered list shows
            // msg. Done is hidden in both cases.
            if (finalTagsList.size() > 0) {
                tagsItemsView.setVisibility(VISIBLE);
                defaulTText.setVisibility(GONE);
                done.setVisibility(VISIBLE);
            } else {
                tagsItemsView.setVisibility(GONE);
                defaulTText.setVisibility(VISIBLE);
                defaulTText.setText("No data found!");
                done.setVisibility(GONE);
            }
        } else {
            searchEditText.isShowNormal = false;
            finalTagsList.addAll(items);
            if (finalTagsList.size() > 0) {
                tagsItemsView.setVisibility(VISIBLE);
                defaulTText.setVisibility(GONE);
                done.setVisibility(VISIBLE);

            } else {
                tagsItemsView.setVisibility(GONE);
                defaulTText.setVisibility(VISIBLE);
                defaulTText.setText(msg);
                done.setVisibility(GONE);
            }

        }

        // Selections are not touched here. A selected tag hidden by the filter stays in
        // tagsItemsSelected and is still returned by Done.
        tagSelectionAdapter.setData(finalTagsList);

    }

    /**
     * position refers to finalTagsList. Removal is by value, so it takes out the first equal text.
     */
    private void selectitem(int position, boolean isSelect) {

        if (isSelect) {
            tagsItemsSelected.add(finalTagsList.get(position));
        } else {
            tagsItemsSelected.remove(finalTagsList.get(position));
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {

        // Shows the grid and clears items before parsing. Only the first record in "details" is
        // read, and its "_id" becomes objectID.
        if (requestType.equals("getActTags")) {
            MyProgressDialog.dismiss();
            tagsItemsView.setVisibility(VISIBLE);
            defaulTText.setVisibility(GONE);
            done.setVisibility(VISIBLE);
            items.clear();
            JSONObject objj = (JSONObject) response;

            try {
                // When status is false or details is empty, items stays cleared but
                // applyAllFiltersOnData is not run, so finalTagsList keeps what it held before.
                if (objj.getBoolean("status")) {
                    JSONArray datarray = objj.getJSONArray("details");
                    if (datarray.length() > 0) {
                        try {
                            JSONObject ob = datarray.getJSONObject(0);
                            JSONArray tags = ob.getJSONArray("tags");
                            objectID = ob.getString("_id");
                            for (int j = 0; j < tags.length(); j++) {
                                String s = tags.getString(j);
                                items.add(s);
                            }

                            applyAllFiltersOnData();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    tagSelectionAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestType.equals("addTags")) {
            MyProgressDialog.dismiss();
            JSONObject object = null;
            try {
                object = new JSONObject(response.toString());
                if (object.getBoolean("status")) {
                    AppController.getInstance().setToast("Successfully added");
                    applyAllFiltersOnData();
                } else {
                    items.remove(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getFeeTypes")) {
            MyProgressDialog.dismiss();
            tagsItemsView.setVisibility(VISIBLE);
            defaulTText.setVisibility(GONE);
            done.setVisibility(VISIBLE);
            items.clear();
            JSONObject objj = (JSONObject) response;

            try {
                if (objj.getBoolean("status")) {
                    JSONArray datarray = objj.getJSONArray("details");
                    if (datarray.length() > 0) {
                        try {
                            JSONObject ob = datarray.getJSONObject(0);
                            JSONArray tags = ob.getJSONArray("tags");
                            objectID = ob.getString("_id");
                            for (int j = 0; j < tags.length(); j++) {
                                String s = tags.getString(j);
                                items.add(s);
                            }
                            applyAllFiltersOnData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    tagSelectionAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (requestType.equals("addTags")) {
            items.remove(0);
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // A server status of 498 triggers calAPILogout. Any other server status hides the grid
            // and Done, leaving the empty-state text visible.
            int i = error.networkResponse.statusCode;
            if (getActivity() != null) {
                if (i == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    tagsItemsView.setVisibility(GONE);
                    defaulTText.setVisibility(VISIBLE);
                    done.setVisibility(GONE);
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RetriveSelectedTags. Otherwise attaching throws
        // RuntimeException.
        if (context instanceof RetriveSelectedTags) {
            mListener = (RetriveSelectedTags) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the shared progress dialog and the add popup so that neither outlives the
        // view.
        MyProgressDialog.dismiss();
        if (addTagDialog != null && addTagDialog.isShowing()) {
            addTagDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests tagged "getActTags". An addTags or getFeeTypes request still
        // in flight can report back later.
        AppController.getInstance().cancelPendingRequests("getActTags");
    }

    @Override
    public void onResume() {
        // Logs a screen-view event to Firebase Analytics each time the fragment resumes.
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Activity Tags Selection");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ActivitiesTagsSelection");
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        // Attaches the search listener again, pairing with onPause, which removes it.
        if (listener != null) {
            searchEditText.setOnSearchClickListener(listener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the search listener while paused. onResume restores it from the listener field.
        searchEditText.setOnSearchClickListener(null);
    }
}
