/*
 * Turns a flat list of history entries into a scrolling activity log that can be grouped by time,
 * activity or sender. Each entry either carries a header value, and is drawn as a section header,
 * or is drawn as an activity row that shows a summary text, its time, its sender, up to five
 * student avatars and an attachment icon. The grouping mode held in stType decides both the row
 * layout and which fields are shown. The first header row holds a sort control; it opens a popup
 * of sort options and passes the chosen option back through SortClickListener. For paging, callers
 * append a placeholder entry with addLoadingFooter, switch it between spinner and retry with
 * showRetry, and remove it with removeLoadingFooter. Tapping an activity row opens one of two
 * detail fragments through the hosting MainActivity.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.HistoryCheckFragment;
import com.lorrelix.kriyoschool.fragments.HistoryItemDetailsFrag;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * RecyclerView adapter over one list that mixes header entries, activity entries and an optional
 * trailing loading placeholder; getItemViewType tells them apart by position, by whether the entry
 * has a header value, and by the current grouping mode.
 */
public class SchActLogSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the Context for inflating popups and loading images, and cast to MainActivity when a
     * row is tapped, so the Activity passed in has to be a MainActivity for row taps to work.
     */
    private Activity mContext;
    /**
     * The adapter's own list; the constructor and setData copy entries into it, so later changes
     * to the caller's ArrayList do not change what is shown until setData is called again.
     */
    private ArrayList<HistoryModel> actsList = new ArrayList<>();
    /**
     * Current grouping mode; binding compares it with "Time", "Activity" and "Sender", and any
     * other value takes the non-Activity, non-Time paths.
     */
    private String stType;
    /**
     * Receives sort choices from the header popup and retry requests from the footer.
     */
    private SortClickListener mListener;
    /**
     * Labels offered in the sort popup; the constructor and setData rebuild it from the sort value
     * so that it always matches the current sortTypeSelVal.
     */
    private ArrayList<String> sortOptions;
    /**
     * Set again on every tap of the sort control; the popup's item click dismisses whatever
     * instance this field holds at that moment.
     */
    private CustomPopupWindow customPopupWindow;
    /**
     * Only read while sortOptions is being built; 1 swaps "Time" for "Date", and 3 drops
     * "Activity".
     */
    private int sortTypeSelVal;
    // View Types
    private static final int ITEM_TYPE_DEFAULT = 0;
    /**
     * Used only for position 0 when that entry is a header; it is the one header layout that has
     * the sort control.
     */
    private static final int HEADER_TYPE_FILTER_FIRST_ITEM = 1;
    /**
     * Header for any later position; it shows only the name and, in Activity mode, an icon.
     */
    private static final int HEADER_TYPE_FILTER = 2;
    /**
     * Activity rows in "Activity" mode use this layout, which splits the date into day and month
     * because the header above already names the activity.
     */
    private static final int ITEM_TYPE_FILTER_GRBY_ACTIVITY = 3;
    /**
     * Passed as the target of the details fragment, with request code 254, so that fragment can
     * send a result back to it.
     */
    private Fragment targetFrag;

    /**
     * Public and only read in this class; when it is true the last position is drawn as the
     * loading or retry footer rather than as a normal entry.
     */
    public boolean isLoadingAdded = false;
    /**
     * True means the footer shows its error and retry view; false means it shows the progress
     * view.
     */
    private boolean retryPageLoad = false;
    /**
     * Holds the last non-null message given to showRetry.
     */
    private String errorMsg;
    /**
     * View type for the trailing placeholder that addLoadingFooter appends.
     */
    private static final int FOOTER_RETRY_LAODING = 4;

    /**
     * Copies the entries, stores the grouping mode, and builds the sort labels from sortTypeVal in
     * the same way setData does; for example 1 gives [Date, Activity, Sender], 3 gives [Time,
     * Sender] and 2 gives [Time, Activity, Sender].
     */
    public SchActLogSummaryAdapter(Activity context, ArrayList<HistoryModel> list, String type, SortClickListener listener, Fragment targetFrag, int sortTypeVal) {
        mContext = context;
        // The list field is created empty at declaration, so clearing it here has no visible
        // effect; the entries that matter come from addAll.
        actsList.clear();
        actsList.addAll(list);
        stType = type;
        this.mListener = listener;
        sortOptions = new ArrayList<>();
        sortTypeSelVal = sortTypeVal;
        // The first option depends only on whether the value is exactly 1; any other value, zero
        // and negative numbers included, gives "Time".
        if (sortTypeVal == 1)
            sortOptions.add("Date");
        else
            sortOptions.add("Time");
        // This reads the field assigned just above, so it sees the same value as sortTypeVal.
        if (sortTypeSelVal != 3)
            sortOptions.add("Activity");
        // "Sender" is added in every case, so the popup never has fewer than two options.
        sortOptions.add("Sender");
        this.targetFrag = targetFrag;
    }

    /**
     * Inflates one of five layouts, chosen by the view type from getItemViewType, and wraps it in
     * the matching holder; any other view type falls through and returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == ITEM_TYPE_DEFAULT) {
            view = inflater.inflate(R.layout.no_filter_act_log_item_lay, viewGroup, false);
            return new ItemDefaultHolder(view);
        } else if (viewType == HEADER_TYPE_FILTER_FIRST_ITEM) {
            view = inflater.inflate(R.layout.filter_act_log_first_item_header_lay, viewGroup, false);
            return new FilterFirstItemHeaderLay(view);
        } else if (viewType == HEADER_TYPE_FILTER) {
            view = inflater.inflate(R.layout.filter_act_log_header_lay, viewGroup, false);
            return new FilterHeaderLay(view);
        } else if (viewType == ITEM_TYPE_FILTER_GRBY_ACTIVITY) {
            view = inflater.inflate(R.layout.filter_act_log_grp_by_act_lay, viewGroup, false);
            return new FilterGRBYActLay(view);
        } else if (viewType == FOOTER_RETRY_LAODING) {
            view = inflater.inflate(R.layout.error_layout, viewGroup, false);
            return new FooterVH(view);
        }
        // Only reached for a view type that none of the five constants above match.
        return null;
    }

    /**
     * Binds one position by checking the concrete holder class, which comes from getItemViewType
     * through onCreateViewHolder, so branch selection follows the same rules: first header, later
     * header, default row, activity-grouped row, or footer.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof FilterFirstItemHeaderLay) {
            // Header View
            final FilterFirstItemHeaderLay firstHeaderHolder = (FilterFirstItemHeaderLay) viewHolder;
            HistoryModel data;
            // The sort label starts as the grouping mode each time the row is bound; a choice in
            // the popup overwrites it until the next bind.
            firstHeaderHolder.txSortType.setText(stType);
            // In Time mode the header text is shown with no icon, and only this branch makes the
            // sort control visible; in the other modes its visibility stays at whatever the layout
            // or an earlier bind left it.
            if (stType.equals("Time")) {
                data = actsList.get(position);
                firstHeaderHolder.txHeaderNameVal.setText(data.getHeader());
                firstHeaderHolder.txHeaderNameVal.setVisibility(View.VISIBLE);
                firstHeaderHolder.imgActIcon.setVisibility(View.GONE);
                firstHeaderHolder.sortLay.setVisibility(View.VISIBLE);
            } else {
                data = actsList.get(position);
                // An activity icon appears only when grouping by activity; in that mode the header
                // value is expected to be an activity name such as "Sleep" or "Photo".
                if (stType.equals("Activity")) {
                    // Matches the header text exactly, case included; a name not listed here
                    // leaves the image view with whatever drawable it had before, yet the view is
                    // still made visible below.
                    switch (data.getHeader()) {
                        case "Star":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_star);
                            break;
                        case "Fee":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.billing_with_background);
                            break;
                        case "Observation":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_observation);
                            break;
                        case "Food":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_food);
                            break;
                        case "Health":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_health);
                            break;
                        case "Diary":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_diary);
                            break;
                        case "Attendance":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                            break;
                        case "Play & Learn":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_play);
                            break;
                        case "Potty":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_drawable_pottyicon1);
                            break;
                        case "Sleep":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_sleep);
                            break;
                        case "Photo":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_photos);
                            break;
                        case "Video":
                            firstHeaderHolder.imgActIcon.setImageResource(R.drawable.vector_act_video__);
                            break;
                    }
                    firstHeaderHolder.imgActIcon.setVisibility(View.VISIBLE);
                } else
                    firstHeaderHolder.imgActIcon.setVisibility(View.GONE);
                // The header text is shown whether or not an icon is shown, so modes such as
                // "Sender" show only the text.
                firstHeaderHolder.txHeaderNameVal.setText(data.getHeader());
            }
            // The listener is attached again on every bind; each tap builds a new popup from the
            // current sortOptions list, so options rebuilt by setData show up on the next tap.
            firstHeaderHolder.sortLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup is anchored to the tapped view when showPopupWindow runs at the
                    // end of this handler, after its list and touch listener are set up.
                    customPopupWindow = new CustomPopupWindow(mContext);
                    customPopupWindow.initLayout(R.layout.select_items_popup_lay);
                    RecyclerView mSort = (RecyclerView) customPopupWindow.getLayout().findViewById(R.id.select_items_view);
                    mSort.setLayoutManager(new LinearLayoutManager(mContext));
                    mSort.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                    // Lists the current sort labels; "ActSortOptions" is the tag this adapter
                    // passes to SelectItemsDialogAdapter.
                    SelectItemsDialogAdapter selectItemsDialogAdapter = new SelectItemsDialogAdapter(mContext, sortOptions, "ActSortOptions");
                    mSort.setAdapter(selectItemsDialogAdapter);
                    selectItemsDialogAdapter.notifyDataSetChanged();
                    // Selection uses RecyclerTouchListener rather than clicks on the item views;
                    // childPosition indexes straight into sortOptions.
                    mSort.addOnItemTouchListener(new RecyclerTouchListener(mContext, mSort, new RecyclerTouchListener.ClickListener() {
                        @Override
                        public void onClick(View view, int childPosition) {
                            // The popup is dismissed before the label is updated and the listener
                            // is called, so the popup is closed whatever the listener then does.
                            customPopupWindow.dismiss();
                            // For example, with options [Time, Activity, Sender], touching the
                            // second row gives "Activity".
                            String sortBy = sortOptions.get(childPosition);
                            firstHeaderHolder.txSortType.setText(sortBy);
                            // The adapter does not re-sort or reload data itself; the listener is
                            // expected to supply new data, for example through setData.
                            mListener.onOpenSortOptions(sortBy);
                        }

                        @Override
                        public void onLongClick(View view, int position) {
                        }
                    }
                    ));
                    // The popup is shown only after its list, adapter and touch listener are in
                    // place.
                    customPopupWindow.showPopupWindow(view);
                }
            });
        } else if (viewHolder instanceof FilterHeaderLay) {
            // Header View
            HistoryModel data = actsList.get(position);
            // Same icon and text rules as the first header, but with no sort control.
            final FilterHeaderLay mHeader = (FilterHeaderLay) viewHolder;
            // Outside Activity mode the icon is hidden, so in other modes this header shows the
            // header text alone.
            if (stType.equals("Activity")) {
                switch (data.getHeader()) {
                    case "Star":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_star);
                        break;
                    case "Fee":
                        mHeader.imgActIcon.setImageResource(R.drawable.billing_with_background);
                        break;
                    case "Observation":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_observation);
                        break;
                    case "Food":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_food);
                        break;
                    case "Health":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_health);
                        break;
                    case "Diary":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_diary);
                        break;
                    case "Attendance":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                        break;
                    case "Play & Learn":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_play);
                        break;
                    case "Potty":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_drawable_pottyicon1);
                        break;
                    case "Sleep":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_sleep);
                        break;
                    case "Photo":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_photos);
                        break;
                    case "Video":
                        mHeader.imgActIcon.setImageResource(R.drawable.vector_act_video__);
                        break;
                }
                mHeader.imgActIcon.setVisibility(View.VISIBLE);
            } else
                mHeader.imgActIcon.setVisibility(View.GONE);
            // The header value is shown as plain text in every mode.
            mHeader.txHeaderNameVal.setText(data.getHeader());
        } else if (viewHolder instanceof ItemDefaultHolder) {
            // Binds a default activity row: time or date text, sender, attachment icon, student
            // avatars, summary text with icon, and the tap handler. The attachment icon is shown
            // only when the count is non-null and parses to more than zero, so "0" hides it and a
            // non-numeric count throws NumberFormatException.
            final HistoryModel historyModel = actsList.get(position);
            ItemDefaultHolder itemHolder = (ItemDefaultHolder) viewHolder;

            // Sender mode hides the sender name and shows the full date and time; other modes show
            // the sender and only the time of day.
            if (stType.equals("Sender")) {
                itemHolder.txSenderName.setVisibility(View.GONE);
                // createdOn has to be a string of epoch milliseconds; for example it is rendered
                // as "05 Mar 2021 02:30 PM" with the pattern shown, in the device's time zone.
                String createdOn = formatDate(Long.parseLong(historyModel.getCreatedOn()), "dd MMM yyyy hh:mm aa");
                itemHolder.txTimeDetails.setText(createdOn);
            } else {
                // Both the text and the visibility are set, because a holder recycled from a
                // Sender-mode bind would still have the name hidden.
                itemHolder.txSenderName.setText(historyModel.getTeachername());
                itemHolder.txSenderName.setVisibility(View.VISIBLE);
                String createdOn = formatDate(Long.parseLong(historyModel.getCreatedOn()), "hh:mm aa");
                itemHolder.txTimeDetails.setText(createdOn);
            }

            //Attachments Cases
            if ((historyModel.getCount() != null) && (Integer.parseInt(historyModel.getCount()) > 0))
                itemHolder.imgAttach.setVisibility(View.VISIBLE);
            else
                itemHolder.imgAttach.setVisibility(View.GONE);

            // Getting the students count cases
            if (Integer.parseInt(historyModel.getTotalStudents()) > 5) {
                // When the total is above five, exactly five avatars are shown from the first five
                // student details, so the details list must hold at least five entries; the
                // remainder is shown as a count, for example a total of 8 gives "+3".
                itemHolder.imgChild1.setVisibility(View.VISIBLE);
                itemHolder.imgChild2.setVisibility(View.VISIBLE);
                itemHolder.imgChild3.setVisibility(View.VISIBLE);
                itemHolder.imgChild4.setVisibility(View.VISIBLE);
                itemHolder.imgChild5.setVisibility(View.VISIBLE);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild2, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild3, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild4, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(4).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild5, 30, 30);
                int moreCount = Integer.parseInt(historyModel.getTotalStudents()) - 5;
                itemHolder.txCountMore.setText("+" + String.valueOf(moreCount));
                itemHolder.txCountMore.setVisibility(View.VISIBLE);
            } else {
                // At five or fewer, the number of avatars follows the size of the details list
                // rather than the total; each case shows that many avatars and hides the rest, so
                // views left visible by an earlier bind are hidden again.
                itemHolder.txCountMore.setVisibility(View.GONE);
                // A size of 0, or above 5, matches no case, so all five image views keep the
                // visibility they had from their last bind.
                switch (historyModel.getStdudentDetails().size()) {
                    case 1:
                        itemHolder.imgChild1.setVisibility(View.VISIBLE);
                        itemHolder.imgChild2.setVisibility(View.GONE);
                        itemHolder.imgChild3.setVisibility(View.GONE);
                        itemHolder.imgChild4.setVisibility(View.GONE);
                        itemHolder.imgChild5.setVisibility(View.GONE);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                        break;
                    case 2:
                        itemHolder.imgChild1.setVisibility(View.VISIBLE);
                        itemHolder.imgChild2.setVisibility(View.VISIBLE);
                        itemHolder.imgChild3.setVisibility(View.GONE);
                        itemHolder.imgChild4.setVisibility(View.GONE);
                        itemHolder.imgChild5.setVisibility(View.GONE);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild2, 30, 30);
                        break;
                    case 3:
                        itemHolder.imgChild1.setVisibility(View.VISIBLE);
                        itemHolder.imgChild2.setVisibility(View.VISIBLE);
                        itemHolder.imgChild3.setVisibility(View.VISIBLE);
                        itemHolder.imgChild4.setVisibility(View.GONE);
                        itemHolder.imgChild5.setVisibility(View.GONE);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild3, 30, 30);
                        break;
                    case 4:
                        itemHolder.imgChild1.setVisibility(View.VISIBLE);
                        itemHolder.imgChild2.setVisibility(View.VISIBLE);
                        itemHolder.imgChild3.setVisibility(View.VISIBLE);
                        itemHolder.imgChild4.setVisibility(View.VISIBLE);
                        itemHolder.imgChild5.setVisibility(View.GONE);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild3, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild4, 30, 30);
                        break;
                    case 5:
                        itemHolder.imgChild1.setVisibility(View.VISIBLE);
                        itemHolder.imgChild2.setVisibility(View.VISIBLE);
                        itemHolder.imgChild3.setVisibility(View.VISIBLE);
                        itemHolder.imgChild4.setVisibility(View.VISIBLE);
                        itemHolder.imgChild5.setVisibility(View.VISIBLE);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild3, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild4, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(4).getProfilepic(), R.drawable.child_face_green, itemHolder.imgChild5, 30, 30);
                        break;
                }
            }

            // Stays null when nothing below assigns it, for example for an activity name that
            // matches no case or a Health type that matches no inner case.
            String actType = null;
            // Matches the activity name exactly; the name has to be non-null, because a Java
            // switch on a null String throws NullPointerException.
            switch (historyModel.getActivityname()) {
                case "Play & Learn":
                    // For example, a play activity of "Puzzle" gives "Puzzle Activity".
                    actType = historyModel.getPlayactivities() + " Activity";
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_play);
                    break;
                case "Sleep":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_sleep);
                    // Start and stop are used as given, with no time formatting; both present
                    // gives "Slept A - B", only start gives "Slept at A", and otherwise the stop
                    // value is used on its own.
                    if (historyModel.getStart() != null && historyModel.getStop() != null)
                        actType = "Slept " + historyModel.getStart() + " - " + historyModel.getStop();
                    else if (historyModel.getStart() != null)
                        actType = "Slept at " + historyModel.getStart();
                    else
                        actType = "Woke up at " + historyModel.getStop();
                    break;
                case "Food":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_food);
                    // Joins item type, quantity and time; for example "Rice" and "Half" with an
                    // event at 09:30 give "Rice | Half at 09:30 AM". The event time has to be
                    // numeric milliseconds.
                    if (historyModel.getItemType() != null)
                        actType = historyModel.getItemType();
                    if (historyModel.getQuantity() != null)
                        actType = actType + " | " + historyModel.getQuantity();
                    actType = actType + " at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Photo":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_photos);
                    // A count of exactly "1" gives the singular, so "1" gives "Tagged in 1 photo"
                    // and "3" gives "Tagged in 3 photos"; with no count the text is empty.
                    if (historyModel.getCount() != null) {
                        if (historyModel.getCount().equals("1"))
                            actType = "Tagged in " + historyModel.getCount() + " photo";
                        else
                            actType = "Tagged in " + historyModel.getCount() + " photos";
                    } else
                        actType = "";
                    break;
                case "Video":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_video__);
                    // The singular wording drops the number ("Tagged in a video"); with no count
                    // the text is empty.
                    if (historyModel.getCount() != null) {
                        if (historyModel.getCount().equals("1"))
                            actType = "Tagged in a video";
                        else
                            actType = "Tagged in " + historyModel.getCount() + " videos";
                    } else
                        actType = "";
                    break;
                case "Health":
                    // The health type chooses both the wording and the icon; each matched type
                    // formats the event time, and a type that matches no case leaves the icon
                    // unchanged and the text null.
                    switch (historyModel.getHealthtype()) {
                        case "Sick":
                            actType = "Sickness at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_health);
                            break;
                        case "Medicine":
                            actType = "Medicine at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            itemHolder.imgActIcon.setImageResource(R.drawable.ic_medication);
                            break;
                        case "Incident":
                            actType = "Incident at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            itemHolder.imgActIcon.setImageResource(R.drawable.ic_incident);
                            break;
                        case "Growth":
                            actType = "Growth at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            itemHolder.imgActIcon.setImageResource(R.drawable.ic_growth);
                            break;
                    }
                    break;
                case "Potty":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_drawable_pottyicon1);
                    // Diaper state and diaper type both have to be non-null for this branch;
                    // "Diaper" puts the type in front, for example "Wet Diaper at 10:15 AM".
                    if (historyModel.getDiaperstate().equals("Diaper")) {
                        actType = historyModel.getDiapertype() + " Diaper at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    } else if (historyModel.getDiaperstate().equals("Potty")) {
                        // Two spellings are accepted for each outcome; a potty entry with any
                        // other type leaves the text null.
                        if (historyModel.getDiapertype().equals("Pee") || historyModel.getDiapertype().equals("Urine")) {
                            actType = "Peed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                        } else if (historyModel.getDiapertype().equals("Poo") || historyModel.getDiapertype().equals("Bio-Mass")) {
                            actType = "Pooed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                        }
                    }
                    break;
                case "Diary":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_diary);
                    // Diary and Fee entries show the communication type as stored, without any
                    // time.
                    actType = historyModel.getTypeOfCommunication();
                    break;
                case "Fee":
                    itemHolder.imgActIcon.setImageResource(R.drawable.billing_with_background);
                    actType = historyModel.getTypeOfCommunication();
                    break;
                // The five Checked-* names share one icon and differ only in their wording; each
                // needs a numeric event time.
                case "Checked-Out":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                    actType = "Checked Out at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-In":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                    actType = "Checked In at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Absent":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                    actType = "Marked absent at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Leave":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                    actType = "Marked leave at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Unmark":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_checkinout);
                    actType = "Unmarked at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Observation":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_observation);
                    actType = "Observed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Star":
                    itemHolder.imgActIcon.setImageResource(R.drawable.vector_act_star);
                    // For example, a star type of "Gold" gives "Gold Star".
                    actType = historyModel.getStartype() + " Star";
                    break;
                // Unknown activity names leave the icon from the previous bind and a null text.
                default:
                    break;
            }
            // Set even when it is null, so a recycled row does not keep the previous entry's text.
            itemHolder.txActType.setText(actType);
            // The listener captures this position's model, so a tap opens the details for the
            // entry that was bound here.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToDetailsFrag(historyModel);
                }
            });
        } else if (viewHolder instanceof FilterGRBYActLay) {
            // Activity-mode row; it has no activity icon because the header above shows it, and it
            // splits createdOn into day, month and time.
            final FilterGRBYActLay holder = (FilterGRBYActLay) viewHolder;
            final HistoryModel historyModel = actsList.get(position);

            // createdOn is parsed three times, once per pattern; for example one timestamp gives
            // "05", "Mar" and "02:30 PM".
            holder.txDateVal.setText(formatDate(Long.parseLong(historyModel.getCreatedOn()), "dd"));
            holder.txMonthVal.setText(formatDate(Long.parseLong(historyModel.getCreatedOn()), "MMM"));
            // The sender name is always shown in this layout, and setting it visible again undoes
            // any hiding left by an earlier bind.
            holder.txSenderName.setText(historyModel.getTeachername());
            holder.txSenderName.setVisibility(View.VISIBLE);
            holder.txTime.setText(formatDate(Long.parseLong(historyModel.getCreatedOn()), "hh:mm aa"));

            //Attachments Cases
            if ((historyModel.getCount() != null) && (Integer.parseInt(historyModel.getCount()) > 0))
                holder.imgAttach.setVisibility(View.VISIBLE);
            else
                holder.imgAttach.setVisibility(View.GONE);

            // Getting the students count cases
            if (Integer.parseInt(historyModel.getTotalStudents()) > 5) {
                // Same avatar rule as the default row: above five in total, five pictures plus
                // "+N", where N is the total minus 5, and the details list needs at least five
                // entries.
                holder.imgChild1.setVisibility(View.VISIBLE);
                holder.imgChild2.setVisibility(View.VISIBLE);
                holder.imgChild3.setVisibility(View.VISIBLE);
                holder.imgChild4.setVisibility(View.VISIBLE);
                holder.imgChild5.setVisibility(View.VISIBLE);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, holder.imgChild2, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, holder.imgChild3, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, holder.imgChild4, 30, 30);
                AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(4).getProfilepic(), R.drawable.child_face_green, holder.imgChild5, 30, 30);
                int moreCount = Integer.parseInt(historyModel.getTotalStudents()) - 5;
                holder.txCountMore.setText("+" + String.valueOf(moreCount));
                holder.txCountMore.setVisibility(View.VISIBLE);
            } else {
                // Avatars follow the details list size, 1 to 5; sizes outside that range match no
                // case and keep the visibilities from the last bind.
                holder.txCountMore.setVisibility(View.GONE);
                switch (historyModel.getStdudentDetails().size()) {
                    case 1:
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                        holder.imgChild1.setVisibility(View.VISIBLE);
                        holder.imgChild2.setVisibility(View.GONE);
                        holder.imgChild3.setVisibility(View.GONE);
                        holder.imgChild4.setVisibility(View.GONE);
                        holder.imgChild5.setVisibility(View.GONE);
                        break;
                    case 2:
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, holder.imgChild2, 30, 30);
                        holder.imgChild1.setVisibility(View.VISIBLE);
                        holder.imgChild2.setVisibility(View.VISIBLE);
                        holder.imgChild3.setVisibility(View.GONE);
                        holder.imgChild4.setVisibility(View.GONE);
                        holder.imgChild5.setVisibility(View.GONE);
                        break;
                    case 3:
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, holder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, holder.imgChild3, 30, 30);
                        holder.imgChild1.setVisibility(View.VISIBLE);
                        holder.imgChild2.setVisibility(View.VISIBLE);
                        holder.imgChild3.setVisibility(View.VISIBLE);
                        holder.imgChild4.setVisibility(View.GONE);
                        holder.imgChild5.setVisibility(View.GONE);
                        break;
                    case 4:
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, holder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, holder.imgChild3, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, holder.imgChild4, 30, 30);
                        holder.imgChild1.setVisibility(View.VISIBLE);
                        holder.imgChild2.setVisibility(View.VISIBLE);
                        holder.imgChild3.setVisibility(View.VISIBLE);
                        holder.imgChild4.setVisibility(View.VISIBLE);
                        holder.imgChild5.setVisibility(View.GONE);
                        break;
                    case 5:
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(0).getProfilepic(), R.drawable.child_face_green, holder.imgChild1, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(1).getProfilepic(), R.drawable.child_face_green, holder.imgChild2, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(2).getProfilepic(), R.drawable.child_face_green, holder.imgChild3, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(3).getProfilepic(), R.drawable.child_face_green, holder.imgChild4, 30, 30);
                        AppController.getInstance().setImageThumbNailCircle(historyModel.getStdudentDetails().get(4).getProfilepic(), R.drawable.child_face_green, holder.imgChild5, 30, 30);
                        holder.imgChild1.setVisibility(View.VISIBLE);
                        holder.imgChild2.setVisibility(View.VISIBLE);
                        holder.imgChild3.setVisibility(View.VISIBLE);
                        holder.imgChild4.setVisibility(View.VISIBLE);
                        holder.imgChild5.setVisibility(View.VISIBLE);
                        break;
                }
            }

            // Same summaries as the default row but with no icon; Photo and Video with no count
            // produce "Tagged in 0 photo" and "Tagged in 0 video" rather than empty text.
            String actType = null;
            // The activity name has to be non-null here as well, since the switch is on a String.
            switch (historyModel.getActivityname()) {
                case "Play & Learn":
                    actType = historyModel.getPlayactivities() + " Activity";
                    break;
                case "Sleep":
                    if (historyModel.getStart() != null && historyModel.getStop() != null)
                        actType = "Slept " + historyModel.getStart() + " - " + historyModel.getStop();
                    else if (historyModel.getStart() != null)
                        actType = "Slept at " + historyModel.getStart();
                    else
                        actType = "Woke up at " + historyModel.getStop();
                    break;
                case "Food":
                    if (historyModel.getItemType() != null)
                        actType = historyModel.getItemType();
                    if (historyModel.getQuantity() != null)
                        actType = actType + " | " + historyModel.getQuantity();
                    actType = actType + " at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Photo":
                    // "1" gives the singular; any other non-null count, "0" included, takes the
                    // plural form.
                    if (historyModel.getCount() != null) {
                        if (historyModel.getCount().equals("1"))
                            actType = "Tagged in " + historyModel.getCount() + " photo";
                        else
                            actType = "Tagged in " + historyModel.getCount() + " photos";
                    } else
                        actType = "Tagged in 0 photo";
                    break;
                case "Video":
                    if (historyModel.getCount() != null) {
                        if (historyModel.getCount().equals("1"))
                            actType = "Tagged in a video";
                        else
                            actType = "Tagged in " + historyModel.getCount() + " videos";
                    } else
                        actType = "Tagged in 0 video";
                    break;
                case "Health":
                    // Unmatched health types leave the text null, in the same way as the default
                    // row.
                    switch (historyModel.getHealthtype()) {
                        case "Sick":
                            actType = "Sickness at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            break;
                        case "Medicine":
                            actType = "Medicine at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            break;
                        case "Incident":
                            actType = "Incident at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            break;
                        case "Growth":
                            actType = "Growth at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                            break;
                    }
                    break;
                case "Potty":
                    // Diaper and potty wording matches the default row; the state and type values
                    // must not be null.
                    if (historyModel.getDiaperstate().equals("Diaper")) {
                        actType = historyModel.getDiapertype() + " Diaper at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    } else if (historyModel.getDiaperstate().equals("Potty")) {
                        if (historyModel.getDiapertype().equals("Pee") || historyModel.getDiapertype().equals("Urine")) {
                            actType = "Peed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                        } else if (historyModel.getDiapertype().equals("Poo") || historyModel.getDiapertype().equals("Bio-Mass")) {
                            actType = "Pooed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                        }
                    }
                    break;
                case "Diary":
                    actType = historyModel.getTypeOfCommunication();
                    break;
                case "Fee":
                    actType = historyModel.getTypeOfCommunication();
                    break;
                case "Checked-Out":
                    actType = "Checked Out at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-In":
                    actType = "Checked In at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Absent":
                    actType = "Marked absent at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Leave":
                    actType = "Marked leave at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Checked-Unmark":
                    actType = "Unmarked at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Observation":
                    actType = "Observed at " + formatDate(Long.parseLong(historyModel.getEventtime()), "hh:mm aa");
                    break;
                case "Star":
                    actType = historyModel.getStartype() + " Star";
                    break;
                default:
                    break;
            }
            // A null text is set as it stands, clearing any text left from a recycled bind.
            holder.txActType.setText(actType);
            // Tapping goes to the same detail screens as the default row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToDetailsFrag(historyModel);
                }
            });
        } else if (viewHolder instanceof FooterVH) {
            // The footer shows exactly one of its two views, chosen by retryPageLoad at bind time.
            FooterVH vh = (FooterVH) viewHolder;
            // showRetry rebinds the last position after it changes the flag, and that rebind is
            // how this switch gets updated.
            if (retryPageLoad) {
                vh.mErrorLayout.setVisibility(View.VISIBLE);
                vh.mProgressBar.setVisibility(View.GONE);
            } else {
                vh.mErrorLayout.setVisibility(View.GONE);
                vh.mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the detail screen for one entry through MainActivity.replaceFragment, so mContext has
     * to be a MainActivity; attendance entries and all other entries go to different fragments
     * with different arguments.
     */
    private void goToDetailsFrag(HistoryModel historyModel) {
        // Substring match, so every name containing "Checked", such as "Checked-In" or
        // "Checked-Absent", takes this branch.
        if (historyModel.getActivityname().contains("Checked")) {
            Bundle bundle = new Bundle();
            // Attendance details receive the whole model as a Parcelable plus the sender name,
            // rather than an id to look up.
            bundle.putParcelable("historyModel", historyModel);
            bundle.putString("sentBy", historyModel.getTeachername());
            HistoryCheckFragment fragment = new HistoryCheckFragment();
            fragment.setArguments(bundle);
            ((MainActivity) mContext).replaceFragment(fragment);
        } else {
            Bundle bundle = new Bundle();
            // Other activities are passed by id, name, creation time and sender; the details
            // fragment has to find the rest on its own.
            bundle.putString("_id", historyModel.get_id());
            bundle.putString("actName", historyModel.getActivityname());
            bundle.putString("createdOn", historyModel.getCreatedOn());
            bundle.putString("sentBy", historyModel.getTeachername());
            HistoryItemDetailsFrag frag = new HistoryItemDetailsFrag();
            // The target fragment and request code 254 let the details screen return a result to
            // the fragment passed into this adapter.
            frag.setTargetFragment(targetFrag, 254);
            frag.setArguments(bundle);
            ((MainActivity) mContext).replaceFragment(frag);
        }
    }

    /**
     * Counts every entry, headers and the loading placeholder included, since all of them live in
     * the same list.
     */
    @Override
    public int getItemCount() {
        return actsList.size();
    }

    /**
     * Rules in order: the last position with isLoadingAdded true is the footer; otherwise an entry
     * with a non-null header is the first header at position 0 or a plain header elsewhere;
     * otherwise Activity mode gives the grouped row and every other mode the default row. For
     * example, with headers at 0 and 2, four entries and Activity mode, the types are 1, 3, 2, 3,
     * and the last becomes 4 while isLoadingAdded is true.
     */
    @Override
    public int getItemViewType(int position) {
        // Java's && binds tighter than ?:, so the footer test is the last-position check and the
        // flag together, and all other cases go to the nested conditional.
        return (position == actsList.size() - 1) && isLoadingAdded ? FOOTER_RETRY_LAODING : (actsList.get(position).getHeader() != null) ? (position == 0 ? HEADER_TYPE_FILTER_FIRST_ITEM : HEADER_TYPE_FILTER) : (stType.equals("Activity") ? ITEM_TYPE_FILTER_GRBY_ACTIVITY : ITEM_TYPE_DEFAULT);
    }

    /**
     * Holds the views of a default activity row: icon, summary, sender, time, five avatar slots,
     * the "+N" counter and the attachment icon.
     */
    private static class ItemDefaultHolder extends RecyclerView.ViewHolder {
        private ImageView imgActIcon;
        private TextView txActType;
        private TextView txSenderName;
        private TextView txTimeDetails;
        private ImageView imgChild1;
        private ImageView imgChild2;
        private ImageView imgChild3;
        private ImageView imgChild4;
        private ImageView imgChild5;
        private TextView txCountMore;
        private ImageView imgAttach;

        /**
         * Looks the views up once, when the holder is created, so binding only sets their values.
         */
        public ItemDefaultHolder(View itemView) {
            super(itemView);
            imgActIcon = (ImageView) itemView.findViewById(R.id.act_icon);
            txActType = (TextView) itemView.findViewById(R.id.tx_act_type);
            txSenderName = (TextView) itemView.findViewById(R.id.tx_sender_name);
            txTimeDetails = (TextView) itemView.findViewById(R.id.tx_time);
            imgChild1 = (ImageView) itemView.findViewById(R.id.child1);
            imgChild2 = (ImageView) itemView.findViewById(R.id.child2);
            imgChild3 = (ImageView) itemView.findViewById(R.id.child3);
            imgChild4 = (ImageView) itemView.findViewById(R.id.child4);
            imgChild5 = (ImageView) itemView.findViewById(R.id.child5);
            txCountMore = (TextView) itemView.findViewById(R.id.tx_count_more);
            imgAttach = (ImageView) itemView.findViewById(R.id.icon_attach);
        }
    }

    /**
     * Holds the first header's name, icon, sort control container and current sort label.
     */
    private static class FilterFirstItemHeaderLay extends RecyclerView.ViewHolder {
        private TextView txHeaderNameVal;
        private ImageView imgActIcon;
        private LinearLayout sortLay;
        private TextView txSortType;

        /**
         * The sort container is cast to LinearLayout, so the view with that id in the layout has
         * to be a LinearLayout.
         */
        public FilterFirstItemHeaderLay(View itemView) {
            super(itemView);
            imgActIcon = (ImageView) itemView.findViewById(R.id.act_icon);
            txHeaderNameVal = (TextView) itemView.findViewById(R.id.tx_act_name_val);
            sortLay = (LinearLayout) itemView.findViewById(R.id.loc_sort_lay);
            txSortType = (TextView) itemView.findViewById(R.id.tx_sort_type);
        }
    }

    /**
     * Holds a later header's name and activity icon; it has no sort control.
     */
    private static class FilterHeaderLay extends RecyclerView.ViewHolder {
        private TextView txHeaderNameVal;
        private ImageView imgActIcon;

        public FilterHeaderLay(View itemView) {
            super(itemView);
            imgActIcon = (ImageView) itemView.findViewById(R.id.act_icon);
            txHeaderNameVal = (TextView) itemView.findViewById(R.id.tx_act_name_val);
        }
    }

    /**
     * Holds an Activity-mode row: day, month, time, summary, sender, avatars, counter and
     * attachment icon.
     */
    private static class FilterGRBYActLay extends RecyclerView.ViewHolder {
        private TextView txDateVal;
        private TextView txMonthVal;
        private TextView txActType;
        private TextView txSenderName;
        private TextView txTime;
        private ImageView imgChild1;
        private ImageView imgChild2;
        private ImageView imgChild3;
        private ImageView imgChild4;
        private ImageView imgChild5;
        private TextView txCountMore;
        private ImageView imgAttach;

        /**
         * The ids match the default row for shared views, so both layouts have to use the same ids
         * for summary, sender, time, avatars, counter and attachment icon.
         */
        public FilterGRBYActLay(View itemView) {
            super(itemView);
            txDateVal = (TextView) itemView.findViewById(R.id.tx_date_val);
            txMonthVal = (TextView) itemView.findViewById(R.id.tx_month_val);
            txActType = (TextView) itemView.findViewById(R.id.tx_act_type);
            txSenderName = (TextView) itemView.findViewById(R.id.tx_sender_name);
            txTime = (TextView) itemView.findViewById(R.id.tx_time);
            imgChild1 = (ImageView) itemView.findViewById(R.id.child1);
            imgChild2 = (ImageView) itemView.findViewById(R.id.child2);
            imgChild3 = (ImageView) itemView.findViewById(R.id.child3);
            imgChild4 = (ImageView) itemView.findViewById(R.id.child4);
            imgChild5 = (ImageView) itemView.findViewById(R.id.child5);
            txCountMore = (TextView) itemView.findViewById(R.id.tx_count_more);
            imgAttach = (ImageView) itemView.findViewById(R.id.icon_attach);
        }
    }

    /**
     * Replaces every entry and the grouping mode, rebuilds the sort labels with the same rules as
     * the constructor, and redraws every row; isLoadingAdded and retryPageLoad are not changed
     * here.
     */
    public void setData(ArrayList<HistoryModel> list, String type, int sortTypeVal) {
        // Clearing first means entries from the previous call, a loading placeholder included, are
        // not carried over.
        actsList.clear();
        actsList.addAll(list);
        stType = type;
        sortTypeSelVal = sortTypeVal;
        // The labels are rebuilt from scratch so that calling this twice does not repeat options.
        sortOptions.clear();
        if (sortTypeVal == 1)
            sortOptions.add("Date");
        else
            sortOptions.add("Time");
        if (sortTypeSelVal != 3)
            sortOptions.add("Activity");
        sortOptions.add("Sender");
        // A full refresh is needed because the grouping mode can change the view type of every
        // position.
        notifyDataSetChanged();
    }

    /**
     * Formats a timestamp with the given date pattern
     *
     * @param time - timestamp
     * @param format - date pattern
     */
    private String formatDate(long time, String format) {
        // A new formatter is made on each call, so no formatter instance is shared between calls;
        // Locale.US keeps month names and AM/PM in English whatever the device language.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        // Calendar.getInstance uses the device's default time zone, so the same millisecond value
        // can show a different day or hour on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }

    /**
     * Appends an empty HistoryModel as the placeholder and announces only that insertion; it
     * becomes the footer only while isLoadingAdded is true, since getItemViewType checks that
     * flag.
     */
    public void addLoadingFooter() {
        actsList.add(new HistoryModel());
        // The index is read after the add, so with ten entries the new placeholder is announced at
        // index 10.
        notifyItemInserted(actsList.size() - 1);
    }

    /**
     * Removes whatever entry is last, whether or not it is the placeholder, so it should be called
     * only after addLoadingFooter.
     */
    public void removeLoadingFooter() {
        // With an empty list this gives -1, which the check below uses to skip removal.
        int position = actsList.size() - 1;
        // The null check only matters if a null entry was added; addLoadingFooter always adds a
        // real object.
        if ((position != -1) && (actsList.get(position) != null)) {
            // With eleven entries, index 10 is removed and announced as a single removal.
            actsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Switches the footer between retry and progress by storing the flag and rebinding only the
     * last position, so it assumes the placeholder is still the last entry.
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        // The change is announced before the message is stored; the footer binding does not read
        // errorMsg, so this order does not change what is drawn.
        notifyItemChanged(actsList.size() - 1);
        // A null message keeps the earlier one instead of clearing it.
        if (errorMsg != null)
            this.errorMsg = errorMsg;
    }

    /**
     * Not static because its click handler calls showRetry and mListener on the enclosing adapter.
     */
    private class FooterVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mProgressBar;
        private ImageView mRetryBtn;
        private LinearLayout mErrorLayout;

        /**
         * The progress and error views are cast to LinearLayout and the retry view to ImageView,
         * so the error layout has to use those view types for these ids.
         */
        public FooterVH(View itemView) {
            super(itemView);
            mProgressBar = (LinearLayout) itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageView) itemView.findViewById(R.id.loadmore_retry);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            // The button and the whole error area share this handler, so a tap on either one
            // triggers a retry.
            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ids are compared with if rather than switch, which keeps working in library modules
            // where resource ids are not compile-time constants.
            int id = view.getId();
            if (id == R.id.loadmore_retry || id == R.id.loadmore_errorlayout) {
                // Progress is shown again before the reload is requested, so the footer does not
                // stay in its error state while the retry runs.
                showRetry(false, null);
                // The adapter does not load pages itself; the listener has to fetch the next page
                // and later call removeLoadingFooter or showRetry.
                mListener.retryPageLoad();
            }
        }
    }

    /**
     * Callbacks the host implements for the two user actions this adapter cannot handle alone.
     */
    public interface SortClickListener {
        /**
         * Called after the footer has been reset to its progress view, when the user taps retry.
         */
        void retryPageLoad();

        /**
         * Receives one of the labels from sortOptions, such as "Date", "Time", "Activity" or
         * "Sender".
         */
        void onOpenSortOptions(String sortBy);
    }
}
