/*
 * Shows a conversation of notes, each drawn in a parent or a staff card layout chosen by the
 * note's role. On each bind the note's attachments are split into image paths, shown in a photo
 * strip, and other files, shown in a second card holding a nested list built by
 * NewSelectedPdfDisplayAdapter. Names are formatted through helpers on MainActivity, so the
 * adapter only works when created from that activity. Both holder types bind the same view ids,
 * and the two branches of onBindViewHolder mirror each other step for step.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.PreviousNoteModel;
import com.lorrelix.kriyoschool.views.CustomPhotosView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NewParentNoteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns them and onCreateViewHolder reads them back to pick
     * the layout.
     */
    private int PARENT_ITEM = 0, SCHOOL_ITEM = 1;
    private ArrayList<PreviousNoteModel.Note> noteItems;
    private Activity context;
    private String stChildName;
    /**
     * Replaced with a new adapter on every bind that has non-image attachments, so it refers only
     * to the most recently bound row's nested list.
     */
    private NewSelectedPdfDisplayAdapter otherAttachAdapter;


    /**
     * The context is cast to MainActivity to format the child's name with width 13; a null name
     * falls back to "Child".
     */
    public NewParentNoteDetailsAdapter(Activity context, ArrayList<PreviousNoteModel.Note> noteItems, String name) {
        this.context = context;
        this.noteItems = noteItems;
        if (name != null)
            stChildName = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(name), 13);
        else
            stChildName = "Child";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        if (viewType == PARENT_ITEM) {
            view = inflater.inflate(R.layout.note_details_parent_item_lay, parent, false);
            return new ParentViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.note_details_staff_item_lay, parent, false);
            return new StaffViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PreviousNoteModel.Note note = noteItems.get(position);

        // The acknowledged time is epoch millis stored as text; a non-numeric value throws
        // NumberFormatException.
        long millis = Long.parseLong(note.getAcknowledgedTime());

        ArrayList<String> listPhotos = new ArrayList<>();
        ArrayList<AttachModel> listOthers = new ArrayList<>();
        // Attachments of type exactly "image" become plain paths for the photo view; every other
        // type is kept as an AttachModel for the file list.
        if (note.getAttachment() != null && note.getAttachment().size() > 0) {
            for (PreviousNoteModel.Attachments attachItem : note.getAttachment()) {
                AttachModel attachModel = new AttachModel();
                attachModel.setType(attachItem.getType());
                attachModel.setPath(attachItem.getPath());

                if (attachItem.getType().equals("image"))
                    listPhotos.add(attachItem.getPath());
                else
                    listOthers.add(attachModel);
            }
        }

        if (holder instanceof ParentViewHolder) {
            // Header reads as "NAME - CHILD 's RELATION" with the relation upper-cased, for
            // example "mother" becoming "MOTHER"; a missing relation reads "PARENT" and a missing
            // name leaves only the child part.
            if (note.getName() != null) {
                String parentName = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(note.getName()), 13);
                if (note.getRelation() != null) {
                    String relation = note.getRelation().toUpperCase();
                    ((ParentViewHolder) holder).updatedBy.setText(parentName + " - " + stChildName + " 's " + relation);
                } else
                    ((ParentViewHolder) holder).updatedBy.setText(parentName + " - " + stChildName + " 's PARENT");
            } else
                ((ParentViewHolder) holder).updatedBy.setText(stChildName + " 's PARENT");

            ((ParentViewHolder) holder).updatedOn.setText(formatDate(millis));
            ((ParentViewHolder) holder).details.setText(note.getNoteText());

            // The photo view is hidden when there are no images so a recycled row does not keep
            // another note's pictures.
            if (listPhotos.size() > 0) {
                ((ParentViewHolder) holder).photosView.setImages(listPhotos, 1);
                ((ParentViewHolder) holder).photosView.setVisibility(View.VISIBLE);
            } else
                ((ParentViewHolder) holder).photosView.setVisibility(View.GONE);

            // The file card repeats the note's header and time; with no files, its texts and
            // nested adapter are cleared so a recycled holder shows nothing from an earlier note.
            if (listOthers.size() > 0) {
                if (note.getName() != null) {
                    String parentName = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(note.getName()), 13);
                    if (note.getRelation() != null) {
                        String relation = note.getRelation().toUpperCase();
                        ((ParentViewHolder) holder).updatedBy2.setText(parentName + " - " + stChildName + " 's " + relation);
                    } else
                        ((ParentViewHolder) holder).updatedBy2.setText(parentName + " - " + stChildName + " 's PARENT");
                } else
                    ((ParentViewHolder) holder).updatedBy2.setText(stChildName + " 's PARENT");

                ((ParentViewHolder) holder).updatedOn2.setText(formatDate(millis));

                // Built with a null listener and given only this note's non-image attachments.
                otherAttachAdapter = new NewSelectedPdfDisplayAdapter(context, listOthers, null);
                ((ParentViewHolder) holder).attachOthersView.setAdapter(otherAttachAdapter);
                otherAttachAdapter.notifyDataSetChanged();

                ((ParentViewHolder) holder).childCard.setVisibility(View.VISIBLE);
            } else {
                ((ParentViewHolder) holder).updatedBy2.setText("");
                ((ParentViewHolder) holder).updatedOn2.setText("");
                ((ParentViewHolder) holder).attachOthersView.setAdapter(null);
                ((ParentViewHolder) holder).childCard.setVisibility(View.GONE);
            }
        } else {
            // Staff notes show only the formatted staff name, or "Staff" when the name is missing,
            // without the child or relation.
            if (note.getName() != null) {
                String staffName = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(note.getName()), 13);
                ((StaffViewHolder) holder).updatedBy.setText(staffName);
            } else
                ((StaffViewHolder) holder).updatedBy.setText("Staff");

            ((StaffViewHolder) holder).updatedOn.setText(formatDate(millis));
            ((StaffViewHolder) holder).details.setText(note.getNoteText());

            if (listPhotos.size() > 0) {
                ((StaffViewHolder) holder).photosView.setImages(listPhotos, 1);
                ((StaffViewHolder) holder).photosView.setVisibility(View.VISIBLE);
            } else
                ((StaffViewHolder) holder).photosView.setVisibility(View.GONE);

            // Same file-card handling as the parent branch, with the staff name in the repeated
            // header.
            if (listOthers.size() > 0) {
                if (note.getName() != null) {
                    String staffName = ((MainActivity) context).getTenCharPerLineString(((MainActivity) context).captilizeFirstLetter(note.getName()), 13);
                    ((StaffViewHolder) holder).updatedBy2.setText(staffName);
                } else
                    ((StaffViewHolder) holder).updatedBy2.setText("Staff");

                ((StaffViewHolder) holder).updatedOn2.setText(formatDate(millis));

                otherAttachAdapter = new NewSelectedPdfDisplayAdapter(context, listOthers, null);
                ((StaffViewHolder) holder).attachOthersView.setAdapter(otherAttachAdapter);
                otherAttachAdapter.notifyDataSetChanged();

                ((StaffViewHolder) holder).childCard.setVisibility(View.VISIBLE);
            } else {
                ((StaffViewHolder) holder).updatedBy2.setText("");
                ((StaffViewHolder) holder).updatedOn2.setText("");
                ((StaffViewHolder) holder).attachOthersView.setAdapter(null);
                ((StaffViewHolder) holder).childCard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the parent layout's views; the nested file list gets a vertical LinearLayoutManager
     * once here, so binding only swaps its adapter.
     */
    private class ParentViewHolder extends RecyclerView.ViewHolder {
        private TextView updatedBy, updatedOn, details;
        private CustomPhotosView2 photosView;
        private CardView childCard;
        private TextView updatedBy2, updatedOn2;
        private RecyclerView attachOthersView;

        public ParentViewHolder(View v) {
            super(v);
            updatedBy = v.findViewById(R.id.updated_by1);
            updatedOn = v.findViewById(R.id.updated_on1);
            details = v.findViewById(R.id.note_msg);
            photosView = v.findViewById(R.id.photos_view);
            childCard = v.findViewById(R.id.item_child_card);
            updatedBy2 = v.findViewById(R.id.updated_by2);
            updatedOn2 = v.findViewById(R.id.updated_on2);
            attachOthersView = v.findViewById(R.id.attach_list_others);
            attachOthersView.setHasFixedSize(true);
            attachOthersView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * Uses the same view ids as ParentViewHolder, so both layouts must define every one of them.
     */
    private class StaffViewHolder extends RecyclerView.ViewHolder {
        private TextView updatedBy, updatedOn, details;
        private CustomPhotosView2 photosView;
        private CardView childCard;
        private TextView updatedBy2, updatedOn2;
        private RecyclerView attachOthersView;

        public StaffViewHolder(View v) {
            super(v);
            updatedBy = v.findViewById(R.id.updated_by1);
            updatedOn = v.findViewById(R.id.updated_on1);
            details = v.findViewById(R.id.note_msg);
            photosView = v.findViewById(R.id.photos_view);
            childCard = v.findViewById(R.id.item_child_card);
            updatedBy2 = v.findViewById(R.id.updated_by2);
            updatedOn2 = v.findViewById(R.id.updated_on2);
            attachOthersView = v.findViewById(R.id.attach_list_others);
            attachOthersView.setHasFixedSize(true);
            attachOthersView.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public int getItemCount() {
        return noteItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The role match is exact and case-sensitive: only "Parent" gets the parent layout and
        // every other role gets the staff layout, while a null role throws NullPointerException.
        if (noteItems.get(position).getRole().equals("Parent"))
            return PARENT_ITEM;
        else
            return SCHOOL_ITEM;
    }

    private String formatDate(long millis) {
        // Locale.US keeps the AM/PM marker and month names in English whatever the device
        // language; the double space after the comma and the trailing space are part of the
        // output.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aaa,  dd MMM yyyy ", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format.format(calendar.getTime());
    }
}
