/*
 * Lists note threads page by page, one row per thread. Each row shows the child, note type, last
 * message, author, acknowledge time, leave dates, an attachment icon and a count of unacknowledged
 * parent notes. Tapping a row opens ParentNoteAckFrag with that thread. While a page loads,
 * addLoadingFooter appends a placeholder model with a null id, and getItemViewType maps it to the
 * footer layout. showRetry switches that footer between a spinner and an error view, and tapping
 * the error asks the callback to retry. The context must be a MainActivity, since binding and
 * navigation cast to it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.fragments.ParentNoteAckFrag;
import com.lorrelix.kriyoschool.models.PreviousNoteModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.PaginationAdapterCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ParentsNoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String errorMsg;
    /**
     * Only these two view types are produced by getItemViewType, so onCreateViewHolder never
     * returns its null default in practice.
     */
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private ArrayList<PreviousNoteModel> previousNoteModelsList = new ArrayList<>();
    /**
     * True while the placeholder footer is the last list entry; set and cleared only by
     * addLoadingFooter and removeLoadingFooter.
     */
    public boolean isLoadingAdded = false;
    /**
     * Chooses the footer state on bind: true shows the error/retry view, false shows the progress
     * spinner.
     */
    private boolean retryPageLoad = false;
    private Activity context;
    private PaginationAdapterCallback mCallback;
    /**
     * Title passed to ParentNoteAckFrag as "programname" when a row is opened; setData can replace
     * it.
     */
    private String programname;

    public ParentsNoteAdapter(Activity context, ArrayList<PreviousNoteModel> previousNoteModelsList, String Title, PaginationAdapterCallback callback) {
        this.context = context;
        this.previousNoteModelsList.clear();
        this.previousNoteModelsList.addAll(previousNoteModelsList);
        mCallback = callback;
        programname = Title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.parent_note_item_lay_new, parent, false);
                viewHolder = new ViewHolder(v);
                break;
            case LOADING:
                View view = inflater.inflate(R.layout.error_layout, parent, false);
                viewHolder = new LoadingVH(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder itemHolder = (ViewHolder) holder;
            PreviousNoteModel item = previousNoteModelsList.get(position);
            if (item.getStudentName() != null)
                itemHolder.childName.setText(((MainActivity) context).captilizeFirstLetter(item.getStudentName()));
            else
                itemHolder.childName.setText("Child");
            AppController.getInstance().setImageThumbNailCircle(item.getStudentProfilePic(), R.drawable.child_face_green,
                    itemHolder.childPic, 42, 42);

            itemHolder.noteType.setText(item.getType());
            PreviousNoteModel.Note lastNote = null, lastParentNote = null;
            String roleType;
            int parentNotReadCount = 0;

            // One pass sets three values. lastNote is the final note. lastParentNote is the last
            // note whose role is "Parent". parentNotReadCount counts every Parent note not yet
            // acknowledged. Each note's role must be non-null for the equals call.
            if (item.getNote() != null && item.getNote().size() > 0) {
                lastNote = item.getNote().get(item.getNote().size() - 1);
                for (PreviousNoteModel.Note value : item.getNote()) {
                    roleType = value.getRole();
                    if (roleType.equals("Parent")) {
                        lastParentNote = value;
                        if (!value.isStatuscode()) { //Not acknowledged yet!!
                            parentNotReadCount++;
                        }
                    }
                }
            }

            // A thread with no notes keeps only the child name, picture and type; the remaining
            // views keep whatever a recycled holder last showed.
            if (lastNote != null) {
                roleType = lastNote.getRole();
                // Labels for parent authors, in order of preference: "Name - RELATION", then "Name
                // - PARENT" when the relation is null, then "Child 's PARENT" when the note has no
                // name.
                if (roleType.equals("Parent")) {
                    String sname = "Child";
                    if (item.getStudentName() != null)
                        sname = ((MainActivity) context).captilizeFirstLetter(item.getStudentName());

                    if (lastNote.getName() != null) {
                        String name = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context)
                                .captilizeFirstLetter(lastNote.getName()), 41);

                        if (lastNote.getRelation() != null) {
                            String relation = lastNote.getRelation();
                            relation = relation.toUpperCase();
                            itemHolder.updatedBy.setText(name + " - " + relation);
                        } else {
                            itemHolder.updatedBy.setText(name + " - PARENT");
                        }
                    } else {
                        itemHolder.updatedBy.setText(sname + " 's PARENT");
                    }
                } else {
                    if (lastNote.getName() != null)
                        itemHolder.updatedBy.setText(((MainActivity) context).
                                getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(lastNote.getName()), 41));
                    else
                        itemHolder.updatedBy.setText("Staff");
                }
                // The acknowledge time is stored as epoch milliseconds in a string and shown
                // through formatDate. When it is null, updatedOn is left as it was.
                if (lastNote.getAcknowledgedTime() != null) {
                    //convert from long to date
                    long ackTime = Long.parseLong(lastNote.getAcknowledgedTime());
                    itemHolder.updatedOn.setText(formatDate(ackTime));
                }
                itemHolder.details.setText(lastNote.getNoteText());
                String leaveDetails = "";
                // Leave dates come from the first note of the thread, not from lastNote. They are
                // shown only when both ends are set. Otherwise the empty string clears any dates
                // from a recycled row.
                if (item.getNote().get(0).getFrom() != null && item.getNote().get(0).getTo() != null) {
                    String from = item.getNote().get(0).getFrom();
                    String to = item.getNote().get(0).getTo();
                    leaveDetails = " - From " + from + " To " + to;
                }
                itemHolder.txLeaveDates.setText(leaveDetails);

                // Turns URLs, emails and phone numbers in the note text into tappable links. A
                // failure here is only logged, so the row still binds.
                try {
                    Linkify.addLinks(itemHolder.details, Linkify.ALL);
                    itemHolder.details.setLinksClickable(true);
                    itemHolder.details.setLinkTextColor(context.getResources().getColor(R.color.link_color));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.getMessage());
                }

                if (lastNote.getAttachment() != null && lastNote.getAttachment().size() > 0) {
                    itemHolder.attachIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.attachIcon.setVisibility(View.GONE);
                }

                // Worked example: notes [Parent unacknowledged, Staff, Parent acknowledged] give a
                // count of 1. Because the last parent note is acknowledged, the badge is hidden
                // and the type stays black. With no parent notes at all, lastParentNote is null
                // and a pink badge showing 0 appears.
                if (lastParentNote != null && lastParentNote.isStatuscode()) {
                    itemHolder.txCount.setVisibility(View.GONE);
                    itemHolder.noteType.setTextColor(context.getResources().getColor(R.color.black));
                } else {
                    itemHolder.txCount.setText(String.valueOf(parentNotReadCount));
                    itemHolder.txCount.setVisibility(View.VISIBLE);
                    itemHolder.noteType.setTextColor(context.getResources().getColor(R.color.home_pink_color));
                }
            }

            // The click captures the bind-time position. The size check stops a stale position
            // from reading past the end if the list has shrunk since, for example after
            // removeLoadingFooter.
            itemHolder.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position != -1) {
                        if (position < previousNoteModelsList.size()) {
                            ParentNoteAckFrag f = new ParentNoteAckFrag();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("selNote", (Parcelable) previousNoteModelsList.get(position));
                            bundle.putString("programname", programname);
                            f.setArguments(bundle);
                            ((MainActivity) context).replaceFragment(f);
                        }
                    }
                }
            });

        } else {
            // Any holder that is not an item holder is the footer; it shows either the error view
            // or the spinner, never both.
            LoadingVH loadingVH = (LoadingVH) holder;
            if (retryPageLoad) {
                loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                loadingVH.mProgressBar.setVisibility(View.GONE);
            } else {
                loadingVH.mErrorLayout.setVisibility(View.GONE);
                loadingVH.mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return previousNoteModelsList == null ? 0 : previousNoteModelsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 notes plus the footer give size 11, so only position 10 is LOADING. With the
        // flag false, the last entry binds as a normal item.
        return (position == previousNoteModelsList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }


    /**
     * Replaces every entry, including any footer placeholder, without touching isLoadingAdded,
     * then redraws all rows.
     */
    public void setData(ArrayList<PreviousNoteModel> searchList, String programname) {
        this.previousNoteModelsList.clear();
        this.previousNoteModelsList.addAll(searchList);
        this.programname = programname;
        notifyDataSetChanged();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView childName, noteType, details, updatedBy, updatedOn, txCount, txLeaveDates;
        private ImageView childPic;
        private View v;
        private ImageView attachIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.childPic = (ImageView) itemView.findViewById(R.id.child_pic);
            this.childName = (TextView) itemView.findViewById(R.id.child_name);
            this.noteType = (TextView) itemView.findViewById(R.id.note_type);
            this.details = (TextView) itemView.findViewById(R.id.note_details);
            this.updatedBy = (TextView) itemView.findViewById(R.id.updated_by);
            this.updatedOn = (TextView) itemView.findViewById(R.id.updated_on);
            this.txCount = (TextView) itemView.findViewById(R.id.tx_count);
            this.attachIcon = (ImageView) itemView.findViewById(R.id.attach_icon);
            this.txLeaveDates = (TextView) itemView.findViewById(R.id.leave_dates);
            this.v = itemView;
        }
    }

    /**
     * The footer holder. Both the retry icon and the whole error layout trigger a reload.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout mProgressBar, mErrorLayout;
        private ImageView mRetryBtn;
        private TextView mErrorTxt;

        public LoadingVH(View itemView) {
            super(itemView);
            mProgressBar = (LinearLayout) itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = (ImageView) itemView.findViewById(R.id.loadmore_retry);
            mErrorLayout = (LinearLayout) itemView.findViewById(R.id.loadmore_errorlayout);
            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:
                    // Clears the error state first so the footer returns to a spinner while the
                    // callback loads the page again.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }

    /**
     * Formats epoch milliseconds in the device time zone as 12-hour time with AM/PM, then day,
     * short month and year, with US names and a trailing space.
     */
    private String formatDate(long ackTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa, dd MMM yyyy ", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ackTime);
        return sdf.format(cal.getTime());
    }

    /**
     * The appended model has no id. That null id is what removeLoadingFooter checks before
     * removing the last entry.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        previousNoteModelsList.add(new PreviousNoteModel());
        notifyItemInserted(previousNoteModelsList.size() - 1);
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        int position = previousNoteModelsList.size() - 1;
        if (position != -1) {
            PreviousNoteModel item = previousNoteModelsList.get(position);
            // Removes the last entry only when it is a placeholder with a null id, so calling this
            // when no footer was added leaves real notes alone. On an empty list the position is
            // -1 and nothing happens.
            if (item != null && item.get_id() == null) {
                previousNoteModelsList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Redraws only the last row, which holds the footer while loading. The message is stored only
     * when non-null, so the previous one survives showRetry(false, null).
     */
    public void showRetry(boolean show, String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(previousNoteModelsList.size() - 1);
        if (errorMsg != null) this.errorMsg = errorMsg;
    }
}
