/*
 * Shows a filterable list of enquiries passed in through the fragment arguments, lets the user
 * tick which ones to reach, and hands the ticked ones to an SMS app or to Gmail. allEnqs holds the
 * full set, and a background getDataSortSync task filters it by the chosen sort tag and the search
 * text into adapterEnqList, which the RecyclerView shows. selEnqList holds the ticked enquiries
 * and starts as every enquiry. The adapter toggles it item by item, a search keeps it, and picking
 * a sort option replaces it with the new filter result. The message and email actions read only
 * selEnqList, so what is sent is the selection, not the visible list.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RunCampaignAdapter;
import com.lorrelix.kriyoschool.models.EnquiriesModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EnqSortOptionsDialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RunCampaignFragment extends Fragment {
    private ImageView iconMsg, iconEmail;
    private TextView txMsg, txEmail;
    private RecyclerView enquiriesView;
    private SearchView searchView;
    private TextView emptyTxt1, emptyTxt2,txResultsCount,txSelSortedItem;
    private LinearLayout emptyContentLay,sortLay;
    /**
     * Current sort option: one of the two 'All' labels, 'Assigned To Me', 'Important', or a label
     * name matched in getDataSortSync. It is set from the school country in onCreate and from the
     * sort dialog afterwards.
     */
    private String selSortTag;
    private Drawable drawableDel;
    private RunCampaignAdapter runCampaignAdapter;
    private EnqSortOptionsDialog sortOptionsDialog;
    private TextWithSingleButtonPopup feeTemplateDialog;
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;
    /**
     * Enquiries currently shown. The same list object is handed to RunCampaignAdapter, so it is
     * only cleared and refilled, never reassigned.
     */
    private ArrayList<EnquiriesModel> adapterEnqList = new ArrayList<>();
    /**
     * Full set copied from the arguments. Every filter reads from it, and nothing changes it after
     * onCreate.
     */
    private ArrayList<EnquiriesModel> allEnqs = new ArrayList<>();
    /**
     * Status names offered in the sort dialog, in argument order.
     */
    private ArrayList<String> enqStatusList = new ArrayList<>();
    /**
     * Current search text, or null when the box is blank. It survives menu rebuilding, so the
     * query can be restored.
     */
    private String stSearchVal = null;
    String msg2= "No entries for this sort";
    String msg3= "No entries for this search";
    /**
     * Per-status counts shown beside each sort option. A status missing from the map is shown with
     * 0.
     */
    private HashMap<String, Integer> countMap = new HashMap<>();

    /**
     * Enquiries ticked for sending. It starts as a copy of allEnqs, so everything is selected
     * until the user unticks items or picks a sort option.
     */
    private ArrayList<EnquiriesModel> selEnqList = new ArrayList<>();

    public RunCampaignFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();

        userdata = sp.getuserData(getActivity());
        currentUser = sp.getCurrentSchool(getActivity());

        // Clearing before filling keeps a second onCreate on the same instance from duplicating
        // entries.
        adapterEnqList.clear();
        allEnqs.clear();
        enqStatusList.clear();

        // The arguments must carry allEnq, statusList and countMap. Each is copied into this
        // fragment's own collections, and addAll or putAll throws if a key is absent.
        Bundle b = getArguments();

        ArrayList<EnquiriesModel> enqModelArrayList = b.getParcelableArrayList("allEnq");
        allEnqs.addAll(enqModelArrayList);
        selEnqList.clear();
        selEnqList.addAll(allEnqs);

        ArrayList<String> statusList = b.getStringArrayList("statusList");
        enqStatusList.addAll(statusList);

        Map<String, Integer> countSet = (Map<String, Integer>) b.getSerializable("countMap");
        countMap.clear();
        countMap.putAll(countSet);

        // The 'All' tag text follows the school country. getDataSortSync accepts either spelling
        // as the show-everything option.
        if (currentUser.getSchoolCountry().equals("United States") || currentUser.getSchoolCountry().equals("Canada")){
            selSortTag = "All Inquiries";

        }else{
            selSortTag = "All Enquiries";

        }
        
    }
    
    private void goToSendMsg() {
        if (selEnqList.size() > 0) {
            // create the send intent
            String sep = "; ";
            // On devices whose manufacturer is Samsung, recipients are joined with a comma;
            // elsewhere they are joined with a semicolon.
            if (Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
                sep = ", ";

            StringBuilder mobileList = null;

            // Each enquiry adds its mobile, then its secondary contact if present. With A (mobile
            // 111, secondary 222) and B (mobile 333), the result is '111; 222; 333'.
            for (int i = 0; i < selEnqList.size(); i++) {
                if (i ==0){
                    mobileList = new StringBuilder(selEnqList.get(i).getMobile());
                    if (selEnqList.get(i).getSecodaryContact()!=null && !selEnqList.get(i).getSecodaryContact().isEmpty()){
                        mobileList.append(sep).append(selEnqList.get(i).getSecodaryContact());
                    }
                }else{
                    mobileList.append(sep).append(selEnqList.get(i).getMobile());
                    if (selEnqList.get(i).getSecodaryContact()!=null && !selEnqList.get(i).getSecodaryContact().isEmpty()){
                        mobileList.append(sep).append(selEnqList.get(i).getSecodaryContact());
                    }
                }
            }
            // Null only when the loop never ran, which the size check above already rules out.
            if (mobileList != null){
                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                i.setData(Uri.parse("sms:" + mobileList.toString()));
                // If no app handles the sms: view intent, the exception is caught, a toast is
                // shown and any open progress dialog is dismissed.
                try {
                    startActivityForResult(i, 11);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppController.getInstance().setToast("Your default messaging app was not found!");
                    MyProgressDialog.dismiss();
                }
            }


        }else{
            renewalAlertPopup();
        }

    }

    private void goToSendEmail() {
        // Only non-null, non-empty addresses are collected, and enquiries without an email are
        // skipped without notice.
        ArrayList<String> emails = new ArrayList<>();
        for (int i = 0; i< selEnqList.size();i++){
            if (selEnqList.get(i).getEmail()!=null && !selEnqList.get(i).getEmail().isEmpty()){
                emails.add(selEnqList.get(i).getEmail());
            }
        }

        // The same popup as for messages appears when nothing is selected and also when none of
        // the selected enquiries has an email.
        if (!emails.isEmpty()){
            String[] toArray = emails.toArray(new String[emails.size()]);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The intent is pinned to the Gmail package, so on a device without it
            // startActivityForResult throws and the toast below is shown instead of a chooser.
            emailIntent.setPackage("com.google.android.gm");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, toArray);
            emailIntent.setType("message/rfc822");

            try {
                startActivityForResult(emailIntent, 1);
            } catch (Exception e) {
                e.printStackTrace();
                AppController.getInstance().setToast("No activity found to send mail.");
            }
        }else{
            renewalAlertPopup();
        }

    }

    private void renewalAlertPopup() {
        // The button callback does nothing here. The dialog is kept in a field so onDestroyView
        // can close it.
        feeTemplateDialog = new TextWithSingleButtonPopup(getActivity(), "You have either not selected any enquiry or have't added any enquiry yet!", new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {

            }
        });
        // Back presses and outside touches are both disabled for this popup.
        feeTemplateDialog.setCanceledOnTouchOutside(false);
        feeTemplateDialog.setCancelable(false);
        // A dialog shown on a finishing or detached activity would fail, so it appears only while
        // the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing())
            feeTemplateDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.run_campaign_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Locks portrait, pans rather than resizes for the keyboard, hides the keyboard and sets
        // the toolbar title. The host must be a MainActivity or these casts throw.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        ((MainActivity) getActivity()).center_title1.setText("Run Campaigns");

        // initView must run first, because the task's onPostExecute writes to the views and
        // adapter it creates. Type 1 shows the full list without touching the initial all-selected
        // set.
        initView(view);
        new getDataSortSync(1).execute();
        // The icon and the text of each action lead to the same method.
        iconMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendMsg();
            }
        });

        iconEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendEmail();
            }
        });

        txMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendMsg();
            }
        });

        txEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendEmail();
            }
        });

        sortLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortOptionPopUp();
            }
        });
    }

    private void initView(View v) {
        iconMsg = v.findViewById(R.id.icon_msg);
        iconEmail = v.findViewById(R.id.icon_email);
        txMsg = v.findViewById(R.id.tx_message);
        txEmail = v.findViewById(R.id.tx_email);
        
        txResultsCount = v.findViewById(R.id.tx_results_count);
        sortLay = v.findViewById(R.id.sort_lay);
        txSelSortedItem = v.findViewById(R.id.tx_sel_sorted_item);
        
        emptyContentLay = v.findViewById(R.id.empty_lay);
        emptyTxt1 = v.findViewById(R.id.text_1);
        emptyTxt2 = v.findViewById(R.id.text_2);

        enquiriesView = v.findViewById(R.id.enquiries_view);
        enquiriesView.setHasFixedSize(true);
        LinearLayoutManager layoutCollage = new LinearLayoutManager(getContext());
        enquiriesView.setLayoutManager(layoutCollage);

        // The adapter gets the same adapterEnqList and selEnqList objects and reports each tick
        // change by its position in adapterEnqList.
        runCampaignAdapter = new RunCampaignAdapter(getActivity(), adapterEnqList, selEnqList, new RunCampaignAdapter.onItemChangeListener() {
            @Override
            public void onItemUpdate(int pos, boolean isAdd) {
                // Position -1 is ignored. An untick removes the entry by _id through
                // containsRemove rather than by object, and the count line is refreshed, e.g.
                // 'Selected 4 out of 10'.
                if (pos != -1){
                    if (isAdd){
                        selEnqList.add(adapterEnqList.get(pos));
                    }else{
                        containsRemove(adapterEnqList.get(pos).get_id());
                    }
                    
                    txResultsCount.setText("Selected "+ selEnqList.size() +" out of "+adapterEnqList.size());
                }
            }
        });

        enquiriesView.setAdapter(runCampaignAdapter);



    }



    /**
     * Removes the first selected enquiry whose _id matches, and does nothing when none matches.
     * Breaking right after the remove stops the loop before the shifted indices are read.
     */
    private void containsRemove(String _id) {
        if (selEnqList.size()>0){
            for (int i = 0;i<selEnqList.size();i++){
                if (selEnqList.get(i).get_id().equals(_id)){
                    selEnqList.remove(i);
                    break;
                }
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each time the menu is built, the search item is shown and its SearchView is restyled.
        inflater.inflate(R.menu.main, menu);
        MenuItem searchMItem = menu.findItem(R.id.action_search);
        searchMItem.setVisible(true);

        SearchView searchView1 = (SearchView) searchMItem.getActionView();
        searchView = searchView1;

        LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(-10, 0, 8, 0);
        ll.setLayoutParams(layoutParams);
        searchView.setPadding(0, 0, 0, 0);
        // Integer.MAX_VALUE lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint("Child/Enquirer/Staff Name/Mobile Number");
        //customize searchview text and hint colors
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.ic_search_black_24dp);
        searchIcon.setImageTintList(ColorStateList.valueOf(Color.WHITE));

        ImageView closeIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeIcon.setImageResource(R.drawable.clear);

        AutoCompleteTextView searchEdit = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);


        // Text size, font and colours are applied only when the inner text field is found.
        if (searchEdit != null) {
            searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            Typeface typefaceBold = null;
            try {
                typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "customfont/Poppins-Regular.ttf");
                searchEdit.setTypeface(typefaceBold);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            searchEdit.setTextColor(Color.WHITE);

            searchEdit.setHintTextColor(Color.WHITE);
        }
        try {
            // Sets the cursor drawable by writing TextView's private mCursorDrawableRes field
            // through reflection. Any failure is swallowed, so the menu still builds with the
            // default cursor.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(searchEdit, R.drawable.cusror);

        } catch (Exception e) {
        }

        // A query kept from before the menu was rebuilt is put back, expanded and unsubmitted.
        // Because this runs before the listener below is attached, it does not start another
        // filter task.
        if (stSearchVal != null) {
            searchView.setIconified(false);
            searchView.setQuery(stSearchVal, false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Whitespace-only text counts as no search. Each change starts a new type 1 task,
                // so the visible list narrows while the selection stays as it was. Returning false
                // leaves the default SearchView handling in place.
                if (newText.trim().length() > 0) {
                    stSearchVal = newText;
                } else {
                    stSearchVal = null;
                }
                new getDataSortSync(1).execute();
                return false;
            }
        });

      
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes an open popup so it does not outlive the fragment's view.
        if (feeTemplateDialog != null && feeTemplateDialog.isShowing()) {
            feeTemplateDialog.dismiss();
        }
       
    }

    private void openSortOptionPopUp() {
        if (getActivity() != null) {
            ArrayList<String> itemsList = new ArrayList<>();
            // Each option is encoded as count, hyphen, status. For example, status 'Important'
            // with count 3 becomes '3-Important', and a status absent from countMap becomes
            // '0-Important'.
            for (int i = 0; i < enqStatusList.size(); i++) {
                String status = enqStatusList.get(i);
                int value = countMap.containsKey(status) ? countMap.get(status) : 0;

                String tagVal = String.valueOf(value) + "-" + status;

                itemsList.add(tagVal);
             
            }

            sortOptionsDialog = new EnqSortOptionsDialog(getActivity(), itemsList, "enqSort", new SelectItemsDialog.SelectTag() {
                @Override
                public void setTag(Object tag) {
                    // The tag is split on hyphens, and the second piece becomes selSortTag and is
                    // shown as the current sort. A type 2 task then re-filters and replaces the
                    // selection with the new visible result.
                    if (getActivity() != null) {
                        String tagNames = (String) tag;
                        String[] spTag = tagNames.split("-");
                        String len = spTag[0];
                        selSortTag = spTag[1];

                        txSelSortedItem.setText(selSortTag);

                        new getDataSortSync(2).execute();
                    }
                }
            });
            // The dialog is shown only while the activity is not finishing, and its title is set
            // after show.
            if (!getActivity().isFinishing()) {
                sortOptionsDialog.show();
                sortOptionsDialog.setTitle("Select");
            }
        }

    }

    /**
     * Type 1 leaves selEnqList as it is, while type 2 replaces it with the filter result.
     * resultList gathers the enquiries to show, and resultSel stays null unless the selection is
     * to be replaced.
     */
    private class getDataSortSync extends AsyncTask<String, String, String> {
        private int type;
        private final ArrayList<EnquiriesModel> resultList = new ArrayList<>();
        private ArrayList<EnquiriesModel> resultSel = null;

        getDataSortSync(int t) {
            this.type = t;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The filter runs off the main thread into task-local lists; the lists the adapter and
            // click handlers read are only updated in onPostExecute on the main thread.
            ArrayList<EnquiriesModel> listOne = new ArrayList<>();
            // Step one picks by sort tag. Both 'All' spellings take everything, 'Assigned To Me'
            // compares assignedTo with the current user's _id, and 'Important' takes priority '1'.
            // Any other tag matches a label name ignoring case, and a null tag leaves the list
            // empty.
            if (selSortTag != null) {
                if (selSortTag.equals("All Inquiries") || selSortTag.equals("All Enquiries")) {
                    listOne.addAll(allEnqs);
                } else if (selSortTag.equals("Assigned To Me")) {
                    for (EnquiriesModel eq : allEnqs) {
                        if (eq.getAssignedTo() != null) {
                            if (eq.getAssignedTo().equals(currentUser.get_id())) {
                                listOne.add(eq);
                            }
                        }
                    }
                } else if (selSortTag.equals("Important")) {
                    for (EnquiriesModel eq : allEnqs) {
                        if (eq.getPriority() != null) {
                            if (eq.getPriority().equals("1")) {
                                listOne.add(eq);
                            }
                        }
                    }
                } else {
                    for (EnquiriesModel eq : allEnqs) {
                        // Label lists are iterated directly, so every enquiry needs a non-null
                        // label list when a label sort is chosen.
                        for (EnquiriesModel.LabelNames lab : eq.getLabelNames()) {
                            if (lab.getName().equalsIgnoreCase(selSortTag)) {
                                listOne.add(eq);
                                // Stops at the first matching label so an enquiry with two
                                // matching labels is added once.
                                break;
                            }

                        }
                    }
                }
            }

            if (listOne.size() > 0) {
                // Step two keeps an enquiry if the trimmed, lower-cased search text is a substring
                // of any listed field; for example, 'ann' matches a parent named 'Joanna'.
                if (stSearchVal != null && !stSearchVal.isEmpty()) {

                    for (EnquiriesModel enq : listOne) {
                        // Programs are joined with commas so the search can hit any of them; for
                        // example, Nursery and KG become 'Nursery,KG'.
                        StringBuilder enqPrograms = null;
                        if (enq.getEnquiriedPrograms() != null && !enq.getEnquiriedPrograms().isEmpty()) {

                            for (String p : enq.getEnquiriedPrograms()) {
                                if (enqPrograms != null) {
                                    enqPrograms.append(",").append(p);
                                } else {
                                    enqPrograms = new StringBuilder(p);
                                }
                            }
                        }

                        // Parent name, channel and mobile must be non-null here, while programs,
                        // child name and secondary contact may be null.
                        if (enq.getParentname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                enq.getChannel().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                enq.getMobile().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()) ||
                                (enqPrograms != null && !enqPrograms.toString().equals("") && enqPrograms.toString().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) ||
                                (enq.getChildname() != null && enq.getChildname().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim())) ||
                                (enq.getSecodaryContact() != null && enq.getSecodaryContact().toLowerCase().trim().contains(stSearchVal.toLowerCase().trim()))) {
                            resultList.add(enq);
                        }
                    }
                } else {
                    resultList.addAll(listOne);
                   
                }

                // For type 2, the selection becomes a copy of exactly what will be shown.
                if (type == 2) {
                    resultSel = new ArrayList<>(resultList);
                }
            }else{
                // When nothing matches the sort, a type 2 task yields an empty selection.
                if (type == 2) {
                    resultSel = new ArrayList<>(listOne);
                }
            }
         
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the filter run, and onPostExecute dismisses it.
            MyProgressDialog.show(getActivity(), R.string.wait_message);
        }

        @Override
        protected void onPostExecute(String s) {
            MyProgressDialog.dismiss();
            // The shown list is refilled in place rather than replaced, which keeps the adapter's
            // reference valid.
            adapterEnqList.clear();
            adapterEnqList.addAll(resultList);
            if (resultSel != null) {
                selEnqList.clear();
                selEnqList.addAll(resultSel);
            }
            runCampaignAdapter.setData(adapterEnqList, selEnqList);
          
            // An empty result hides the list and shows the search-empty message, whether the sort
            // or the search caused it.
            if (adapterEnqList.size() > 0) {
                txResultsCount.setText("Selected "+ selEnqList.size() +" out of "+adapterEnqList.size());
                enquiriesView.setVisibility(View.VISIBLE);
                emptyContentLay.setVisibility(View.GONE);
         

            } else {
                txResultsCount.setText("No results");
                enquiriesView.setVisibility(View.GONE);
                emptyTxt2.setText(msg3);
                emptyContentLay.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);

        }
    }

}
