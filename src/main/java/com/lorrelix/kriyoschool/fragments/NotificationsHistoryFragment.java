package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectItemsDialogAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Attachments;
import com.lorrelix.kriyoschool.models.NotiSectionModel;
import com.lorrelix.kriyoschool.models.NotificationHistoryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.InvoicesSortByOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.views.SearchEditText;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsHistoryFragment extends Fragment implements IResult {

    /**
     * Holds the full server list, sorted newest first; filtering and grouping always rebuild from
     * this list and never change it.
     */
    private ArrayList<NotificationHistoryModel> notificationsList = new ArrayList<>();
    private Userdata.Details currentUser;
    private Userdata userdata;
    private RecyclerView recyclerView;
    private LinearLayout emptyContentLay;
    private TextView tx2;
    private Shared sp;
    private Dialog dialog;
    private LinearLayout groupByLay;
    private String stGroupByTag;
    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Sections built by getDataSortSync and read by setFinalSections; replaced on the main thread
     * when each rebuild finishes.
     */
    private ArrayList<NotiSectionModel> notiSectionList = new ArrayList<>();
    private SearchEditText search;
    private SearchEditText.OnSearchClickListener listener;
    private String searchedText;
    private ArrayList<String> groupByOptionsList;
    private InvoicesSortByOptionsDialog groupByOptionsDialog;

    /**
     * One tag per section added to the adapter, in display order; cleared together with the
     * adapter's sections.
     */
    private ArrayList<String> sectionTags = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        groupByOptionsList = new ArrayList<>();
        // These strings double as the switch keys in getDataSortSync and setFinalSections, so a
        // label change must be made in all three places.
        groupByOptionsList.add("Notification Type");
        groupByOptionsList.add("Month");
        groupByOptionsList.add("Read|UnRead");

        //on load the default grouping is by month
        stGroupByTag = "Month";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity()!=null){
            // Locks the screen to portrait while this fragment is shown.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            Toolbar toolbarD = ((MainActivity) getActivity()).toolbar;
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            TextView tx1 = toolbarD.findViewById(R.id.center_title);
            tx1.setText("Notifications History");
            ((MainActivity) getActivity()).lockDrawer();
        }

        currentUser = sp.getCurrentSchool(getActivity());

        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        tx2 = view.findViewById(R.id.text_2);
        search = view.findViewById(R.id.searchView);
        groupByLay = view.findViewById(R.id.sort_by_lay);
        recyclerView = view.findViewById(R.id.notifications_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionAdapter);

        // Loads the history once per view creation; the grouping and search below only regroup
        // what this call stored.
        calApi();

        groupByLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    groupByOptionsDialog = new InvoicesSortByOptionsDialog(getActivity(), groupByOptionsList, stGroupByTag, 0,
                            new SelectItemsDialog.SelectTag() {
                                @Override
                                public void setTag(Object tag) {
                                    stGroupByTag = (String) tag;
                                    // Regroups the already-loaded list under the chosen option; no
                                    // network call is made.
                                    new getDataSortSync().execute();

                                }
                            });
                    groupByOptionsDialog.show();
                }
            }
        });

        //searchview click
        search.setOnSearchClickListener(listener = new SearchEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                String stSearchedFor = search.getText().toString().trim();

                // An empty or blank query is ignored here; clearing the search goes through
                // onClerClick or the text watcher instead.
                if (!TextUtils.isEmpty(stSearchedFor)) {
                    searchedText = stSearchedFor;
                    new getDataSortSync().execute();
                }
            }

            @Override
            public void onClerClick() {
                searchedText = null;
                new getDataSortSync().execute();
            }
        });

        //searchview text change
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke starts a new regroup, so several tasks can be queued in a row
                // while typing.
                if (s.length() > 0) {
                    searchedText = s.toString();
                } else if (s.length() == 0) {
                    searchedText = null;
                }
                new getDataSortSync().execute();
            }
        });
    }

    /**
     * Opens a single FAQ in the help web view with user, school and device details passed as query
     * parameters.
     */
    private void goToOpenFAQ(NotificationHistoryModel notiModel) {
        if (getActivity() != null) {
            String androidId, appmodel, appOS, appVersion = "";

            androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            appmodel = android.os.Build.MODEL;
            appOS = Build.VERSION.RELEASE;

            Shared shared;
            shared = new Shared();
            Userdata.Details userdata = shared.getCurrentSchool(getActivity());

            try {
                PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                appVersion = pInfo.versionName;
                int verCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                // Device and app values are URL-encoded before going into the query string; the
                // school fields and email below are added as they are.
                androidId = URLEncoder.encode(androidId, "UTF-8");
                appmodel = URLEncoder.encode(appmodel, "UTF-8");
                appOS = URLEncoder.encode(appOS, "UTF-8");
                appVersion = URLEncoder.encode(appVersion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String URL, finalURL;

            // androidId and the model name are joined with no separator into the one appmodelName
            // parameter.
            URL = "https://help-tools.example/help?faqId=" + notiModel.getFaqQuestionID() +
                    "&userId=s_" + userdata.get_id() + "&schoolid=P_" + userdata.getSchoolid() +
                    "&mobile=" + userdata.getMobile() + "&countryCode=" + userdata.getCountryCode() +
                    "&appName=" + "Kriyo%20School" + "&platform=" + "Android" + "&appmodelName=" + androidId + appmodel
                    + "&appVersion=" + appVersion + "&appOS=" + appOS;

            // The email parameter is added only when the school record has an email; otherwise the
            // URL is built without it.
            if (userdata.getEmail() != null) {
                String receivedEmail = userdata.getEmail();
                finalURL = "https://help-tools.example/help?faqId=" + notiModel.getFaqQuestionID() +
                        "&userId=s_" + userdata.get_id() + "&schoolid=P_" + userdata.getSchoolid() +
                        "&mobile=" + userdata.getMobile() + "&countryCode=" + userdata.getCountryCode() +
                        "&appName=" + "Kriyo%20School" + "&platform=" + "Android" + "&appmodelName=" + androidId + appmodel
                        + "&appVersion=" + appVersion + "&appOS=" + appOS + "&email=" + receivedEmail;
            } else {
                finalURL = URL;
            }

            HelpWebViewFragment helpfragment = new HelpWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", notiModel.getFaqCategory());
            bundle.putString("title", notiModel.getFaqQuestion());
            bundle.putString("url", finalURL);
            helpfragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(helpfragment);
        }
    }

    /**
     * Asks for confirmation before a delete; only the OK button sends the request.
     */
    private void goToDelete(String notiID) {
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            if (dialog.getWindow() != null) {
                dialog.setContentView(R.layout.alert_delete_program);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(false);
            }

            TextView txView = dialog.findViewById(R.id.txview);
            txView.setText("Notification would be deleted permanently");
            Button okButton = dialog.findViewById(R.id.buttonok);
            Button exitButton = dialog.findViewById(R.id.buttonexit);

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Action 2 is the delete action; 1 marks read and 0 marks unread in the
                    // options popup.
                    calUpdateApi(2, notiID);
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Showing a dialog on a finishing activity would fail, so it is shown only while the
            // activity is alive.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.notifications_history_lay, container, false);
    }

    /**
     * Sends one notification id with the action code; a successful reply reloads the whole history
     * through calApi.
     */
    private void calUpdateApi(int actionType, String notID) {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject object = new JSONObject();

                try {
                    object.put("mobile", currentUser.getMobile());
                    object.put("countryCode", currentUser.getCountryCode());
                    object.put("schoolid", currentUser.getSchoolid());

                    JSONArray myArray = new JSONArray();
                    myArray.put(notID);

                    object.put("notificationIds", myArray);
                    object.put("notificationAction", actionType);

                    // The progress dialog is dismissed in both notifySuccess and notifyError.
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.PUT,
                            "https://api.notifications.example/Prod/api/Updating_Staff_Notifications",
                            object, "notiUpdate", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Fetches the full notification history for the current school; the reply is handled under the
     * "notiHistory" tag.
     */
    private void calApi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("mobile", currentUser.getMobile());
                    object.put("countryCode", currentUser.getCountryCode());
                    object.put("schoolid", currentUser.getSchoolid());

                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                    new VolleyService(this).tokenBase(Request.Method.POST,
                            "https://api.notifications.example/Prod/api/Staff_Notifications",
                            object, "notiHistory", userdata.getToken());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    /**
     * Dispatches on the request tag given to tokenBase; a reply whose status is false changes
     * nothing on screen.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();

        if (requestType.equals("notiHistory")) {
            JSONObject obj = (JSONObject) response;
            try {
                if (obj.getBoolean("status")) {
                    // The old list is cleared only after a successful status, so a failed reload
                    // keeps the previous items.
                    notificationsList.clear();
                    JSONArray details = obj.getJSONArray("details");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject dobj = details.getJSONObject(i);
                        NotificationHistoryModel model = new NotificationHistoryModel();
                        model.set_id(dobj.getString("_id"));
                        model.setCategory(dobj.getString("Category"));
                        model.setCreatedOn(dobj.getString("createdOn"));
                        model.setNotificationtext(dobj.getString("Notificationtext"));
                        model.setNotificationAction(dobj.getString("notificationAction"));

                        // These keys are optional in the reply; when absent the model field is
                        // left unset and clickedItem then does nothing.
                        if (dobj.has("NotificationType")) {
                            model.setNotificationType(dobj.getString("NotificationType"));
                        }
                        if (dobj.has("faqCategory")) {
                            model.setFaqCategory(dobj.getString("faqCategory"));
                        }
                        if (dobj.has("faqQuestionID")) {
                            model.setFaqQuestionID(dobj.getString("faqQuestionID"));
                        }
                        if (dobj.has("faqQuestion")) {
                            model.setFaqQuestion(dobj.getString("faqQuestion"));
                        }

                        // Every model gets an attachments list, empty when the key is missing.
                        ArrayList<Attachments> attachments = new ArrayList<>();
                        if (dobj.has("attachments")) {
                            JSONArray aArray = dobj.getJSONArray("attachments");
                            for (int j = 0; j < aArray.length(); j++) {
                                JSONObject o = aArray.getJSONObject(j);
                                Attachments attach = new Attachments();
                                attach.set_id(o.getString("_id"));
                                attach.setType(o.getString("type"));
                                attach.setPath(o.getString("path"));
                                attachments.add(attach);
                            }
                        }
                        model.setAttachments(attachments);
                        notificationsList.add(model);
                    }

                    //sort by creation time, newest first
                    if (notificationsList.size() > 1) {
                        // Newest first, so each section built later takes its items in that order
                        // and its first item is its newest.
                        Collections.sort(notificationsList, new CustomComparator());
                    }

                    new getDataSortSync().execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("notiUpdate")) {
            JSONObject object = (JSONObject) response;
            try {
                if (object.getBoolean("status")) {
                    String data = object.getString("message");
                    AppController.getInstance().setToast(data);
                    // Reloads from the server so the read state or the deleted item shows as the
                    // server now has it.
                    calApi();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError errores) {
        MyProgressDialog.dismiss();

        // A failed history load hides the list and search box and shows the empty message.
        if (requestType.equals("notiHistory")) {
            recyclerView.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            tx2.setText("No notifications are received yet!");
            emptyContentLay.setVisibility(View.VISIBLE);
        }

        if (errores instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (errores instanceof ServerError) {
            try {
                String errorRes = new String(errores.networkResponse.data, "utf-8");
                int statusCode = errores.networkResponse.statusCode;
                JSONObject errorObj = new JSONObject(errorRes);
                String reason = errorObj.getString("message");

                // Status 498 ends the session through the activity's logout call; other server
                // errors show the server's message.
                if (statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (reason != null) {
                        AppController.getInstance().setToast(reason);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException ex) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the search callback that onPause removed.
        if (listener != null) {
            search.setOnSearchClickListener(listener);
        }
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Notifictions History");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NotificationsHistoryFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the search callback while paused; onResume sets it again from the saved listener.
        search.setOnSearchClickListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Filters by the current search text and groups by the current option off the main thread,
     * then rebuilds the sections on it.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        // Copies taken on the main thread when the task is created; the background work only
        // touches these, and its sections are handed over in onPostExecute.
        private final ArrayList<NotificationHistoryModel> notificationsList = new ArrayList<>(NotificationsHistoryFragment.this.notificationsList);
        private final String searchedText = NotificationsHistoryFragment.this.searchedText;
        private final String stGroupByTag = NotificationsHistoryFragment.this.stGroupByTag;
        private final ArrayList<NotiSectionModel> notiSectionList = new ArrayList<>();

        public getDataSortSync() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            notiSectionList.clear();

            ArrayList<NotificationHistoryModel> tempList = new ArrayList<>();

            // Case-insensitive substring match against the category or the notification text.
            if (searchedText != null && !searchedText.isEmpty()) {
                for (int i = 0; i < notificationsList.size(); i++) {
                    if (notificationsList.get(i).getCategory().toUpperCase().contains(searchedText.toUpperCase())
                            || notificationsList.get(i).getNotificationtext().toUpperCase().contains(searchedText.toUpperCase())) {
                        tempList.add(notificationsList.get(i));
                    }
                }
            } else {
                tempList.addAll(notificationsList);
            }

            // Each item goes into the first section whose name matches, or starts a new section; a
            // switch value matching no case leaves the list empty.
            switch (stGroupByTag) {
                case "Notification Type":
                    for (int i = 0; i < tempList.size(); i++) {
                        String sectionName = tempList.get(i).getCategory();

                        if (notiSectionList.isEmpty()) {
                            NotiSectionModel dateBy = new NotiSectionModel();
                            dateBy.setGroupByName(sectionName);

                            ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                            notiList.add(tempList.get(i));
                            dateBy.setExpensesList(notiList);
                            notiSectionList.add(dateBy);

                        } else {
                            // contains also adds the item to the matching section, so only the
                            // not-found case needs a new section here.
                            boolean contains = contains(notiSectionList, tempList.get(i), sectionName);

                            if (!contains) {
                                NotiSectionModel dateBy = new NotiSectionModel();
                                dateBy.setGroupByName(sectionName);
                                ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                                notiList.add(tempList.get(i));
                                dateBy.setExpensesList(notiList);
                                notiSectionList.add(dateBy);
                            }
                        }
                    }
                    break;
                case "Month":
                    for (int i = 0; i < tempList.size(); i++) {
                        // createdOn must parse as epoch milliseconds; the section name is the full
                        // month name then the four-digit year.
                        String sectionName = getMonthYear(Long.parseLong(tempList.get(i).getCreatedOn()));

                        if (notiSectionList.isEmpty()) {
                            NotiSectionModel dateBy = new NotiSectionModel();
                            dateBy.setGroupByName(sectionName);

                            ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                            notiList.add(tempList.get(i));
                            dateBy.setExpensesList(notiList);
                            notiSectionList.add(dateBy);

                        } else {
                            boolean contains = contains(notiSectionList, tempList.get(i), sectionName);

                            if (!contains) {
                                NotiSectionModel dateBy = new NotiSectionModel();
                                dateBy.setGroupByName(sectionName);
                                ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                                notiList.add(tempList.get(i));
                                dateBy.setExpensesList(notiList);
                                notiSectionList.add(dateBy);
                            }
                        }
                    }
                    break;
                case "Read|UnRead":
                    for (int i = 0; i < tempList.size(); i++) {
                        String sectionName;
                        // Action "0" is unread; any other value counts as read.
                        if (tempList.get(i).getNotificationAction().equals("0")) {
                            sectionName = "UnRead";
                        } else {
                            sectionName = "Read";
                        }

                        if (notiSectionList.isEmpty()) {
                            NotiSectionModel dateBy = new NotiSectionModel();
                            dateBy.setGroupByName(sectionName);

                            ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                            notiList.add(tempList.get(i));
                            dateBy.setExpensesList(notiList);
                            notiSectionList.add(dateBy);

                        } else {
                            boolean contains = contains(notiSectionList, tempList.get(i), sectionName);

                            if (!contains) {
                                NotiSectionModel dateBy = new NotiSectionModel();
                                dateBy.setGroupByName(sectionName);
                                ArrayList<NotificationHistoryModel> notiList = new ArrayList<>();
                                notiList.add(tempList.get(i));
                                dateBy.setExpensesList(notiList);
                                notiSectionList.add(dateBy);
                            }
                        }
                    }
                    break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            NotificationsHistoryFragment.this.notiSectionList = notiSectionList;
            setFinalSections();
        }
    }

    /**
     * Replaces every section in the adapter with the freshly grouped list; it stops if the adapter
     * was never created.
     */
    private void setFinalSections() {
        if (sectionAdapter == null) {
            return;
        }

        sectionAdapter.removeAllSections();
        sectionTags.clear();

        if (notiSectionList.size() > 0) {
            // Type sections keep the order in which each category first appears in the
            // newest-first list.
            switch (stGroupByTag) {
                case "Month":
                    Collections.sort(notiSectionList, new CustomComparator3());
                    break;

                case "Read|UnRead":
                    Collections.sort(notiSectionList, new CustomComparator2());
                    break;
            }

            for (int i = 0; i < notiSectionList.size(); i++) {
                // Items inside each section are put newest first again before they are shown.
                Collections.sort(notiSectionList.get(i).getNotiList(), new CustomComparator());
                // Only the first section opens expanded; the rest show just their headers.
                if (i == 0) {
                    sectionTags.add(sectionAdapter.addSection(new ExpandableSection(notiSectionList.get(i), true, i)));
                } else {
                    sectionTags.add(sectionAdapter.addSection(new ExpandableSection(notiSectionList.get(i), false, i)));
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            tx2.setText("No notifications found!");
            emptyContentLay.setVisibility(View.VISIBLE);
        }
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Returns whether a section named sectionName exists and, as a side effect, appends em to it
     * when it does.
     */
    private boolean contains(ArrayList<NotiSectionModel> list, NotificationHistoryModel em, String sectionName) {
        boolean gotExist = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGroupByName().equals(sectionName)) {
                list.get(i).getNotiList().add(em);
                gotExist = true;
                break;
            }
        }
        return gotExist;
    }

    private String getMonthYear(long dateL) {
        // Locale.US keeps month names in English, so section names match across device languages.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM yyyy", Locale.US);
        Calendar billDate = Calendar.getInstance();
        billDate.setTimeInMillis(dateL);
        return formatter.format(billDate.getTime());
    }

    /**
     * Names in reverse order, so "UnRead" (U) comes before "Read" (R).
     */
    private class CustomComparator2 implements Comparator<NotiSectionModel> {
        @Override
        public int compare(NotiSectionModel o1, NotiSectionModel o2) {
            return o1.getGroupByName().compareToIgnoreCase(o2.getGroupByName()) * (-1);
        }
    }

    /**
     * Compares createdOn as text, reversed; this matches newest first only while the timestamps
     * have the same number of digits, e.g. "1700000000000" before "1690000000000".
     */
    private class CustomComparator implements Comparator<NotificationHistoryModel> {
        @Override
        public int compare(NotificationHistoryModel o1, NotificationHistoryModel o2) {
            return o1.getCreatedOn().compareToIgnoreCase(o2.getCreatedOn()) * (-1);
        }
    }

    /**
     * Orders month sections by their first item's createdOn, reversed, so the section with the
     * newest notification comes first; sections are never empty since each starts with one item.
     */
    private class CustomComparator3 implements Comparator<NotiSectionModel> {
        @Override
        public int compare(NotiSectionModel o1, NotiSectionModel o2) {
            return o1.getNotiList().get(0).getCreatedOn()
                    .compareToIgnoreCase((o2.getNotiList().get(0).getCreatedOn())) * (-1);
        }
    }

    private class ExpandableSection extends Section {

        private CustomPopupWindow customPopupWindow;
        private NotiSectionModel notiSectionModel;

        /**
         * Collapsed sections report no items, so only the header row is shown.
         */
        boolean expanded;
        private int position;

        public ExpandableSection(NotiSectionModel notiSectionModel, boolean isExpand, int sectionPosition) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.notification_history_item_lay)
                    .headerResourceId(R.layout.noti_section__item_header)
                    .build());
            this.notiSectionModel = notiSectionModel;
            expanded = isExpand;
            this.position = sectionPosition;
        }

        @Override
        public int getContentItemsTotal() {
            return expanded ? notiSectionModel.getNotiList().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final NotificationHistoryModel notification = notiSectionModel.getNotiList().get(position);

            itemHolder.notiCategory.setText(notification.getCategory());
            itemHolder.notiDetails.setText(notification.getNotificationtext());
            itemHolder.notiTime.setText(formatDate(Long.parseLong(notification.getCreatedOn())));

            // Unread notifications get the pink text color and read ones green.
            if (notification.getNotificationAction().equals("0")) {
                itemHolder.notiDetails.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
            } else {
                itemHolder.notiDetails.setTextColor(getActivity().getResources().getColor(R.color.green));
            }

            // Linkify failures are logged to Crashlytics and the item still shows its plain text.
            try {
                itemHolder.notiDetails.setLinksClickable(true);
                itemHolder.notiDetails.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
                Linkify.addLinks(itemHolder.notiDetails, Linkify.ALL);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }

            ArrayList<AttachModel> photosList = new ArrayList<>();
            ArrayList<AttachModel> othersList = new ArrayList<>();

            if (notification.getAttachments() != null && notification.getAttachments().size() > 0) {
                for (Attachments attach : notification.getAttachments()) {

                    AttachModel attachApi = new AttachModel();
                    attachApi.setType(attach.getType());
                    attachApi.setPath(attach.getPath());

                    // Only type "image" goes into the photo grid; every other type goes to the
                    // list below.
                    if (attach.getType().equals("image")) {
                        photosList.add(attachApi);
                    } else {
                        othersList.add(attachApi);
                    }
                }
            }

            if (othersList.size() > 0) {
                itemHolder.attachOthersView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                itemHolder.attachOthersView.setLayoutManager(mLayoutManager);
                NewSelectedPdfDisplayAdapter otherAttachAdapter = new NewSelectedPdfDisplayAdapter(getActivity(),
                        othersList, null);
                itemHolder.attachOthersView.setAdapter(otherAttachAdapter);
                otherAttachAdapter.notifyDataSetChanged();
                itemHolder.attachOthersView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.attachOthersView.setVisibility(View.GONE);
            }

            if (photosList.size() > 0) {
                itemHolder.attachPhotosView.setHasFixedSize(true);
                int pandaColumn = Utility.calculateNoOfColumns(getActivity(), 91.0F, 52);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), pandaColumn);
                itemHolder.attachPhotosView.setLayoutManager(layoutManager);
                NewSelectPhotosDisplayAdapter attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), photosList, null);
                itemHolder.attachPhotosView.setAdapter(attachAdapter);
                attachAdapter.notifyDataSetChanged();
                itemHolder.attachPhotosView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.attachPhotosView.setVisibility(View.GONE);
            }

            itemHolder.optionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> menuOptions = new ArrayList<>();
                    String notiID = notification.get_id();
                    String notiStatus = notification.getNotificationAction();

                    // The first option flips the current read state, and Delete is always offered
                    // as the second option.
                    if (notiStatus.equals("0")) {
                        menuOptions.add("Mark as Read");
                    } else {
                        menuOptions.add("Mark as Unread");
                    }
                    menuOptions.add("Delete");

                    openOptionsPopup(getActivity(), v, notiID, notiStatus, menuOptions);
                }
            });

            itemHolder.notiCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedItem(notification);
                }
            });

            itemHolder.notiDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedItem(notification);
                }
            });

            itemHolder.notiTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedItem(notification);
                }
            });
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.headerText.setText(notiSectionModel.getGroupByName());

            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this section only; a full refresh is needed because the item count
                    // changes.
                    expanded = !expanded;
                    if (sectionAdapter != null) {
                        sectionAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Shows the day as two digits, a short English month name and a four-digit year.
         */
        private String formatDate(long dateL) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            Calendar billDate = Calendar.getInstance();
            billDate.setTimeInMillis(dateL);
            return formatter.format(billDate.getTime());
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView headerText;
            private ImageView expandIcon;

            public HeaderViewHolder(View view) {
                super(view);
                headerText = view.findViewById(R.id.header_text);
                expandIcon = view.findViewById(R.id.icon_arrow);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView optionMenu;
            private TextView notiCategory;
            private TextView notiDetails;
            private TextView notiTime;
            private RecyclerView attachPhotosView;
            private RecyclerView attachOthersView;
            private NewSelectPhotosDisplayAdapter attachAdapter;
            private NewSelectedPdfDisplayAdapter otherAttachAdapter;

            public ItemViewHolder(View itemView) {
                super(itemView);
                optionMenu = itemView.findViewById(R.id.menu_icon);
                notiCategory = itemView.findViewById(R.id.category);
                notiDetails = itemView.findViewById(R.id.details_text);
                notiTime = itemView.findViewById(R.id.time);
                attachOthersView = itemView.findViewById(R.id.attach_list_others);
                attachPhotosView = itemView.findViewById(R.id.attach_list_photos);
            }
        }

        /**
         * Builds a popup list of mOptions; each choice is matched by its label text, so the labels
         * here and in the item menu must stay the same.
         */
        private void openOptionsPopup(Activity c, View v, String notiID, String notiStatus, ArrayList<String> mOptions) {
            if (c != null) {
                customPopupWindow = new CustomPopupWindow(c);
                customPopupWindow.initLayout(R.layout.select_items_popup_lay);

                RecyclerView recyclerD = customPopupWindow.getLayout().findViewById(R.id.select_items_view);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(c);
                recyclerD.setLayoutManager(mLayoutManager);
                RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(c, DividerItemDecoration.VERTICAL);
                recyclerD.addItemDecoration(itemDecoration);
                SelectItemsDialogAdapter adapterD = new SelectItemsDialogAdapter(c, mOptions, "notiActOptions");
                recyclerD.setAdapter(adapterD);
                adapterD.notifyDataSetChanged();

                recyclerD.addOnItemTouchListener(new RecyclerTouchListener(c,
                        recyclerD, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        customPopupWindow.dismiss();

                        String clickedItem = mOptions.get(position);

                        switch (clickedItem) {
                            case "Mark as Read":
                                calUpdateApi(1, notiID);
                                break;

                            case "Mark as Unread":
                                calUpdateApi(0, notiID);
                                break;

                            case "Delete":
                                goToDelete(notiID);
                                break;
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

                customPopupWindow.showPopupWindow(v);
            }
        }
    }

    /**
     * "FAQs" opens the FAQ list and "FAQ" opens one question; any other or missing type does
     * nothing.
     */
    private void clickedItem(NotificationHistoryModel notification) {
        if (notification != null) {
            String notiType = notification.getNotificationType();

            if (notiType != null) {
                if (notiType.equals("FAQs")) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).replaceFragment(new HelpFaqFragment());
                    }
                } else if (notiType.equals("FAQ")) {
                    goToOpenFAQ(notification);
                }
            }
        }
    }

}
