/*
 * Shows one calendar entry read-only. onCreate takes the EventModel from the "event" argument,
 * splits its attachments into image and non-image lists, and copies its program names.
 * onViewCreated calls initView, which binds the views and hands those lists to their adapters,
 * then fills text, visibility and tint by event type and the all-day flag. The edit button, when
 * the activity reports the calendar permission, opens EditEvent_Fragment with the same event and
 * program name. onResume logs a screen view to Firebase Analytics.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.EventModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class View_Event_fragment extends Fragment {
    /**
     * Event received through the arguments in onCreate; read by onViewCreated and passed unchanged
     * to the editor in editdata.
     */
    EventModel evnt;
    FloatingActionButton fab;
    private TextView txItemDetails;
    private RecyclerView programsView;
    private RecyclerView attachPhotosView;
    private NewSelectPhotosDisplayAdapter attachAdapter;
    private RecyclerView attachOthersView;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * These three lists are filled in onCreate and the same list objects are passed to the
     * adapters in initView, so onCreate must run first.
     */
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> attachOthersList = new ArrayList<>();
    private ArrayList<String> programsList = new ArrayList<>();
    SelectedProgramAdapter selectedProgramAdapter;
    private LinearLayout eventTypeLay,locHeaderLay;
    private ImageView fab2;
    private View locSep;
    private TextView itemTypeChar,itemType,itemTitle,itemLocation;
    private TextView txStartDate, txStartTime,txEndDate, txEndTime;
    private CheckBox notiCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Current school details and user data are read from Shared before the event is unpacked.
        Shared myOwnSharedPreferences = new Shared();
        userDetails = myOwnSharedPreferences.getCurrentSchool(getActivity());
        userdata= myOwnSharedPreferences.getuserData(getActivity());
         // Requires arguments holding a parcelable under "event"; if either is missing, evnt is
         // null and the next getAttachments call throws.
         evnt = getArguments().getParcelable("event");
         // Clearing first keeps each list equal to this event's contents if onCreate runs again on
         // the same instance, instead of appending duplicates.
         attachPhotosList.clear();
         attachOthersList.clear();
         programsList.clear();
        if (evnt.getAttachments() != null && evnt.getAttachments().size() > 0) {
            for (AttachModel attachModel : evnt.getAttachments()) {
                // The match is exact and case-sensitive: types "image", "pdf" and "Image" put one
                // item in the photo list and two in the other list.
                if (attachModel.getType().equals("image")) {
                    attachPhotosList.add(attachModel);
                } else {
                    attachOthersList.add(attachModel);
                }
            }
        }
        // Programs are copied in the order received; initView sorts them afterwards.
        if (evnt.getPrograms() != null){
            programsList.addAll(evnt.getPrograms());
        }

    }

    Userdata userdata;

    /**
     * Drops the top back stack entry when one exists, then asks MainActivity to show the editor.
     */
    private void editdata() {

        FragmentManager fm = getActivity().getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        EditEvent_Fragment search_list_Fragment = new EditEvent_Fragment();
        Bundle bundle = new Bundle();
        // The program name is forwarded from this fragment's own arguments and is null when it was
        // never supplied.
        bundle.putString("programname",getArguments().getString("programname"));
        bundle.putParcelable("event", evnt);

        search_list_Fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(search_list_Fragment);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.view_event_frag_lay_new, container, false);

        return rootView;
    }

    Userdata.Details userDetails;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).lockDrawer();
        ((MainActivity)getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        // Must run before fab and fab2 are used below, since those fields are only assigned inside
        // initView.
        initView(view);
        // fab2 is visible only while the activity reports no calendar permission.
        if (((MainActivity)getActivity()).hasPermission(getContext().getResources().getString(R.string.Calendar))) {
            fab2.setVisibility(View.GONE);
        }else {
            fab2.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be gone if the click arrives after detachment, so nothing runs
                // then. Permission is checked again at click time, and without it a popup names
                // the missing permission instead of opening the editor.
                if (getActivity() != null) {
                    if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.Calendar))) {
                        AppController.getInstance().trackEvent("Edit Event");
                        editdata();
                    } else {
                        ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.Calendar));
                    }
                }
            }
        });
        // An attachment grid or list with no items is hidden so no empty space remains.
        if (attachPhotosList.size() > 0){
            attachPhotosView.setVisibility(View.VISIBLE);
        }else {
            attachPhotosView.setVisibility(View.GONE);
        }
        if (attachOthersList.size() > 0){
            attachOthersView.setVisibility(View.VISIBLE);
        }else {
            attachOthersView.setVisibility(View.GONE);
        }
        // Only the exact strings "Holidays" and "Events" are handled. Any other type keeps the
        // layout's default location visibility, tint and toolbar title.
        if (evnt.getEventType().equals("Holidays")){
            locHeaderLay.setVisibility(View.GONE);
            itemLocation.setVisibility(View.GONE);
            locSep.setVisibility(View.GONE);
            eventTypeLay.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_blue_color)));
            ((MainActivity) getActivity()).center_title1.setText("Holiday Details");
        }else if (evnt.getEventType().equals("Events")){
            locHeaderLay.setVisibility(View.VISIBLE);
            itemLocation.setVisibility(View.VISIBLE);
            locSep.setVisibility(View.VISIBLE);
            eventTypeLay.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
            ((MainActivity) getActivity()).center_title1.setText("Event Details");
            itemLocation.setText(evnt.getEventLocation());
            // Linkify scans the text already set, so it must follow setText. If it fails, the
            // error goes to Crashlytics and the location stays plain text.
            try {
                Linkify.addLinks(itemLocation, Linkify.ALL);
                itemLocation.setLinksClickable(true);
                itemLocation.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        }
        // Shows the first character of the upper-cased type, so "Events" gives "E". An empty type
        // would throw here.
        itemTypeChar.setText(String.valueOf(evnt.getEventType().toUpperCase().charAt(0)));
        itemType.setText(evnt.getEventType());
        itemTitle.setText(evnt.getEventTitle());
        // Start and end are stored as strings of epoch milliseconds; text that is not a number
        // throws NumberFormatException.
        txStartDate.setText(formatDate(Long.parseLong(evnt.getStarts())));
        txEndDate.setText(formatDate(Long.parseLong(evnt.getEnds())));
        txItemDetails.setText(evnt.getEventDetails());
        // Same link handling as for the location, applied to the details text for every event
        // type.
        try {
            Linkify.addLinks(txItemDetails, Linkify.ALL);
            txItemDetails.setLinksClickable(true);
            txItemDetails.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            }
        // All-day entries show dates only; otherwise the same millisecond values are also rendered
        // as clock times.
        if (evnt.isAllDay()){
            txStartTime.setVisibility(View.GONE);
            txEndTime.setVisibility(View.GONE);
        }else{
            txStartTime.setVisibility(View.VISIBLE);
            txEndTime.setVisibility(View.VISIBLE);
            txStartTime.setText(formatDate1(Long.parseLong(evnt.getStarts())));
            txEndTime.setText(formatDate1(Long.parseLong(evnt.getEnds())));
        }
        // The checkbox only mirrors the stored notify flag; no listener is attached in this
        // screen.
        if (evnt.isNotifyme()) {
            notiCheckBox.setChecked(true);
        }else {
            notiCheckBox.setChecked(false);
        }
    }


    private void initView(View view) {
        eventTypeLay = view.findViewById(R.id.event_type_lay);
        itemTypeChar = view.findViewById(R.id.item_type_char);
        itemType = view.findViewById(R.id.item_type);
        itemTitle = view.findViewById(R.id.item_title);
        itemLocation = view.findViewById(R.id.item_location);
        txStartDate = view.findViewById(R.id.tx_start_date);
        txStartTime = view.findViewById(R.id.tx_start_time);
        txEndDate = view.findViewById(R.id.tx_end_date);
        txEndTime = view.findViewById(R.id.tx_end_time);
        txItemDetails = view.findViewById(R.id.item_details);
        programsView = view.findViewById(R.id.prg_view);
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        attachOthersView = view.findViewById(R.id.attach_list_others);
        locHeaderLay = view.findViewById(R.id.location_header_lay);
        locSep = view.findViewById(R.id.loc_sep);
        notiCheckBox = view.findViewById(R.id.noti_check);
        fab = view.findViewById(R.id.fab);
        fab.show();
        fab2 = view.findViewById(R.id.fab2);

        // Attachments display lists
        attachPhotosView.setHasFixedSize(true);
        // The column count comes from Utility.calculateNoOfColumns, which receives the activity
        // and these two sizing arguments.
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 91.0F, 52);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), mNoOfColumns);
        attachPhotosView.setLayoutManager(gridLayoutManager);
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, null);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView.setHasFixedSize(true);
        // Non-image attachments are shown one per row in a vertical list.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(linearLayoutManager1);
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(),
                attachOthersList, null);
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

        programsView.setVisibility(View.VISIBLE);
        // Program chips flow left to right and wrap onto new rows, aligned to the start, with
        // items stretched to the line height.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        programsView.setLayoutManager(layoutManager);
        selectedProgramAdapter = new SelectedProgramAdapter(getContext(), programsList,0);
        programsView.setAdapter(selectedProgramAdapter);

        // Sorting happens after the adapter is given the list, so the refresh below is what makes
        // the sorted order appear. Ignoring case puts "art", "Biology", "chem" in that order.
        Collections.sort(programsList, new Comparator<String>() {
            public int compare(String v1, String v2) {
                return v1.compareToIgnoreCase(v2);
            }
        });

        // Refreshes all three adapters once the lists are complete and sorted.
        attachAdapter.notifyDataSetChanged();
        otherAttachDisplayAdapter.notifyDataSetChanged();
        selectedProgramAdapter.notifyDataSetChanged();
    }

    private void toast() {
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }

    /**
     * Day, short month name and four-digit year separated by hyphens, in the device's default time
     * zone and locale.
     */
    private String formatDate(long mills) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mills);
        return dateFormat.format(cal.getTime());
    }

    /**
     * 12-hour clock time with an AM/PM marker, such as 03:30 PM, in the device's default time
     * zone.
     */
    private String formatDate1(long mills) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mills);
        return dateFormat.format(cal.getTime());
    }



    @Override
    public void onResume() {
        super.onResume();

        // Skipped when the fragment is no longer attached, because FirebaseAnalytics.getInstance
        // needs a context.
        if (getActivity() != null){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View event");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "View_Event_fragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
