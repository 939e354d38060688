/*
 * Shows image attachments in a RecyclerView and lets the user remove them while keeping the owning
 * edit screen's lists in step. Each constructor stores at most one fragment reference, and the
 * edit string picks which branch the delete handler runs, so the two must match. The adapter holds
 * the caller's own list object, so removals made here are seen by the caller too. Layout depends
 * on the count: one attachment uses the single-photo layout and two or more use the multi-image
 * item. Every delete rebinds all rows, so the layout choice is worked out again.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.fragments.EditChildAttachmentsFragment;
import com.lorrelix.kriyoschool.fragments.EditEvent_Fragment;
import com.lorrelix.kriyoschool.fragments.EditExpenseFragment;
import com.lorrelix.kriyoschool.fragments.EditNoticeFragment;
import com.lorrelix.kriyoschool.fragments.EditSchoolFragment;
import com.lorrelix.kriyoschool.fragments.NewDiaryFragment;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.views.RoundRectCornerImageView;

import java.util.ArrayList;

/**
 * Rows are bound from attach_list, and each delete click edits that list and the chosen fragment's
 * lists before the adapter refreshes.
 */
public class AttachAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts as an empty list only so the constructors' clear() has something to act on. Each
     * constructor then replaces it with the caller's list, so that clear never empties the
     * caller's data.
     */
    private ArrayList<AttachModel> attach_list=new ArrayList<>();
    private ArrayList<AttachModel> attach_temp_list=new ArrayList<>();
    Context context;
    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder treats any value other than
     * MULT_IMAGES as the single-photo type.
     */
    public static int MULT_IMAGES = 1;
    public static int SINGLE_IMAGE = 0;
    /**
     * Mode string compared with equals in the holders and the click handlers, so it must not be
     * null. "View" hides the delete icons. "Edit", "CalendarEdit", "NoticeEdit", "ExpenseEdit" and
     * "DiaryEdit" each update one fragment's lists on delete. Any other value only removes the
     * item and refreshes.
     */
    private String edit;
    /**
     * Set only by the constructors that take a RecyclerView. The delete handler shows or hides it
     * in the modes listed there, so those modes need one of those constructors.
     */
    private RecyclerView reView;
    /**
     * At most one of these fragments is set, by the matching constructor. The delete handler reads
     * the one named by the mode; for example "NoticeEdit" reads frag2, so pairing a mode with the
     * wrong constructor leaves that field null when it is used.
     */
    private EditEvent_Fragment frag;
    private EditNoticeFragment frag2;
    private EditChildAttachmentsFragment frag3;
    private EditExpenseFragment frag4;
    private NewDiaryFragment frag5;
    private EditSchoolFragment editSchoolFragment;
    /**
     * Sets neither a RecyclerView nor a fragment, so it fits modes that need neither, such as
     * "View".
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
    }
    /**
     * The only constructor that sets editSchoolFragment, so it pairs with mode "Edit". reView
     * stays null, which works because "Edit" is not one of the modes that toggle visibility.
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, EditSchoolFragment editSchoolFragment, String Edit) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.editSchoolFragment=editSchoolFragment;
        this.edit=Edit;
    }

    /**
     * Sets the RecyclerView but no fragment, which fits "Calendar" and "ChildAttachEdit": they
     * toggle visibility but touch no fragment lists.
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
        this.reView=recyclerView;
    }
    /**
     * Pairs with "CalendarEdit", whose delete branch reads frag's newImagesList,
     * dataBaseImagesList and deleteFilesList.
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView, EditEvent_Fragment frag) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.frag=frag;
        this.edit=Edit;
        this.reView=recyclerView;
    }
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView, EditNoticeFragment frag2) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
        this.reView=recyclerView;
        this.frag2=frag2;
    }
    /**
     * Pairs with "ChildAttachEdit"; in that mode the delete handler only updates attach_list and
     * the RecyclerView's visibility.
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView, EditChildAttachmentsFragment frag3) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
        this.reView=recyclerView;
        this.frag3=frag3;
    }
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView, EditExpenseFragment frag4) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
        this.reView=recyclerView;
        this.frag4=frag4;
    }
    /**
     * Pairs with "DiaryEdit", whose branch reads frag5's attach_List, dataBaseImagesList and
     * deleteFilesList.
     */
    public AttachAdapter(Context context, ArrayList<AttachModel> attach_list, String Edit, RecyclerView recyclerView, NewDiaryFragment frag5) {
        this.context = context;
        this.attach_list.clear();
        this.attach_list = attach_list;
        this.edit=Edit;
        this.reView=recyclerView;
        this.frag5=frag5;
    }

    /**
     * viewType comes from getItemViewType, and anything other than MULT_IMAGES falls through to
     * the single-photo layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == MULT_IMAGES){
            View v1 = inflater.inflate(R.layout.attach_image_item, parent, false);
            viewHolder = new ImageViewHolder(v1);
        }
        else {

            View v2 = inflater.inflate(R.layout.attach_image_single_photo, parent, false);
            viewHolder = new SingleImageViewHolder(v2);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Read once per bind and passed to AppController's image loader, with the placeholder
        // drawable as the fallback image.
        String path = attach_list.get(position).getPath();
        if (holder instanceof ImageViewHolder){

            AppController.getInstance().setImage(path, R.drawable.placeholder,((ImageViewHolder) holder).attachImage);
            ((ImageViewHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An attachment may be in newImagesList or in dataBaseImages. Items in the
                    // first are simply removed. Items in the second first have their path parsed
                    // into a Uri and added to deleteImages, then are removed. Matching relies on
                    // AttachModel's equals through contains and remove.
                    if(edit.equals("Edit")){
                        // The size checks only skip the lookup on empty lists, where contains
                        // would already return false.
                        if(editSchoolFragment.newImagesList.size()>0) {
                            if (editSchoolFragment.newImagesList.contains(attach_list.get(position)))
                                editSchoolFragment.newImagesList.remove(attach_list.get(position));
                        }
                        if(editSchoolFragment.dataBaseImages.size()>0) {
                            if (editSchoolFragment.dataBaseImages.contains(attach_list.get(position))) {
                                editSchoolFragment.deleteImages.add(Uri.parse(attach_list.get(position).getPath()));
                                editSchoolFragment.dataBaseImages.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("CalendarEdit")){
                        if(frag.newImagesList.size()>0) {
                            if (frag.newImagesList.contains(attach_list.get(position)))
                                frag.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag.dataBaseImagesList.size()>0) {
                            if (frag.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("NoticeEdit")){
                        if(frag2.newImagesList.size()>0) {
                            if (frag2.newImagesList.contains(attach_list.get(position)))
                                frag2.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag2.dataBaseImagesList.size()>0) {
                            if (frag2.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag2.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag2.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("ExpenseEdit")){
                        if(frag4.newImagesList.size()>0) {
                            if (frag4.newImagesList.contains(attach_list.get(position)))
                                frag4.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag4.dataBaseImagesList.size()>0) {
                            if (frag4.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag4.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag4.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("DiaryEdit")){
                        if(frag5.attach_List.size()>0) {
                            if (frag5.attach_List.contains(attach_list.get(position)))
                                frag5.attach_List.remove(attach_list.get(position));
                        }
                        if(frag5.dataBaseImagesList.size()>0) {
                            if (frag5.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag5.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag5.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }
                    // All the bookkeeping above must run before this line because it reads
                    // attach_list.get(position). For [A,B,C] with position 2, removing first would
                    // make get(2) throw IndexOutOfBoundsException, and at position 0 it would act
                    // on B instead of A.
                    attach_list.remove(position);
                    // "Calendar" and "ChildAttachEdit" join the visibility toggle although they do
                    // no fragment bookkeeping. "Edit" and any other mode leave visibility alone,
                    // so they can run without a RecyclerView.
                    if(edit.equals("Calendar")||edit.equals("CalendarEdit")||edit.equals("NoticeEdit")||edit.equals("ChildAttachEdit")||edit.equals("ExpenseEdit")||edit.equals("DiaryEdit")) {
                        if (attach_list.size() > 0) {
                            reView.setVisibility(View.VISIBLE);
                        } else {
                            reView.setVisibility(View.GONE);
                        }
                    }
                    // A full refresh makes getItemViewType run again. Going from two items to one,
                    // the remaining item is re-created with the single-photo layout.
                    notifyDataSetChanged();
                }
            });
        }else if(holder instanceof SingleImageViewHolder){
            AppController.getInstance().setImage(path, R.drawable.placeholder,((SingleImageViewHolder) holder).attachImage);
            ((SingleImageViewHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(edit.equals("Edit")){
                        if(editSchoolFragment.newImagesList.size()>0) {
                            if (editSchoolFragment.newImagesList.contains(attach_list.get(position)))
                                editSchoolFragment.newImagesList.remove(attach_list.get(position));
                        }
                        if(editSchoolFragment.dataBaseImages.size()>0) {
                            if (editSchoolFragment.dataBaseImages.contains(attach_list.get(position))) {
                                editSchoolFragment.deleteImages.add(Uri.parse(attach_list.get(position).getPath()));
                                editSchoolFragment.dataBaseImages.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("CalendarEdit")){
                        if(frag.newImagesList.size()>0) {
                            if (frag.newImagesList.contains(attach_list.get(position)))
                                frag.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag.dataBaseImagesList.size()>0) {
                            if (frag.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("NoticeEdit")){
                        if(frag2.newImagesList.size()>0) {
                            if (frag2.newImagesList.contains(attach_list.get(position)))
                                frag2.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag2.dataBaseImagesList.size()>0) {
                            if (frag2.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag2.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag2.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("ExpenseEdit")){
                        if(frag4.newImagesList.size()>0) {
                            if (frag4.newImagesList.contains(attach_list.get(position)))
                                frag4.newImagesList.remove(attach_list.get(position));
                        }
                        if(frag4.dataBaseImagesList.size()>0) {
                            if (frag4.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag4.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag4.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }else if(edit.equals("DiaryEdit")){
                        if(frag5.attach_List.size()>0) {
                            if (frag5.attach_List.contains(attach_list.get(position)))
                                frag5.attach_List.remove(attach_list.get(position));
                        }
                        if(frag5.dataBaseImagesList.size()>0) {
                            if (frag5.dataBaseImagesList.contains(attach_list.get(position))) {
                                frag5.deleteFilesList.add(Uri.parse(attach_list.get(position).getPath()));
                                frag5.dataBaseImagesList.remove(attach_list.get(position));
                            }
                        }
                    }
                    // In this branch the list held one item, so the removal leaves it empty. The
                    // visibility modes below then set the RecyclerView to GONE.
                    attach_list.remove(position);
                    if(edit.equals("Calendar")||edit.equals("CalendarEdit")||edit.equals("NoticeEdit")||edit.equals("ChildAttachEdit")||edit.equals("ExpenseEdit")||edit.equals("DiaryEdit")) {
                        if (attach_list.size() > 0) {
                            reView.setVisibility(View.VISIBLE);
                        } else {
                            reView.setVisibility(View.GONE);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * attach_list is the caller's object, so items the caller adds elsewhere show up only after
     * the adapter is notified.
     */
    @Override
    public int getItemCount() {
        return attach_list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(attach_list.size()==1){
            return SINGLE_IMAGE ;
        }else{
            return MULT_IMAGES ;
        }
    }

    /**
     * A non-static inner class, so it can read the adapter's edit mode when deciding whether to
     * show the delete icon.
     */
    public class ImageViewHolder extends  RecyclerView.ViewHolder {
        RoundRectCornerImageView attachImage;
        ImageView delete;
        View v;
        public ImageViewHolder(View itemView) {
            super(itemView);
            attachImage=(RoundRectCornerImageView)itemView.findViewById(R.id.attach_image);
            delete =(ImageView)itemView.findViewById(R.id.delete_image);

            // Visibility is fixed when the holder is created. "View" hides the delete icon and any
            // other mode shows it, so switching modes needs a new adapter.
            if(edit.equals("View")){
                delete.setVisibility(View.GONE);
            }else {
                delete.setVisibility(View.VISIBLE);
            }
            v=itemView;
        }
    }
    /**
     * Works like ImageViewHolder but looks up the single-photo layout's own view ids, photo_single
     * and delete.
     */
    public class SingleImageViewHolder extends  RecyclerView.ViewHolder {
        RoundRectCornerImageView attachImage;
        ImageView delete;
        public SingleImageViewHolder(View itemView) {
            super(itemView);
            attachImage=(RoundRectCornerImageView)itemView.findViewById(R.id.photo_single);
            delete =(ImageView)itemView.findViewById(R.id.delete);
            if(edit.equals("View")){
                delete.setVisibility(View.GONE);
            }else {
                delete.setVisibility(View.VISIBLE);
            }
        }
    }
}
