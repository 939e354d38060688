/*
 * Drives an editable list of a child's parent records, where each row binds one
 * ChiledModel.Parents to relation, name, mobile, email, country and photo controls, and an
 * optional last row holds an add button. Edits are written straight into the shared
 * childParentsArray. Four TextWatchers per row write to the element at the position stored during
 * binding, while the country picker, relation dialog, delete icon and photo area look up the
 * holder's adapter position when they fire. Watchers are added when a row is attached to the
 * window and removed when it is detached. Camera, photo-removal and add requests go out through
 * ChildParentCamPicListener.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.util.ArrayList;

public class EditChildParentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids: getItemViewType returns ADD_NEW_ITEM only for the footer slot, and every
     * other position is a parent row.
     */
    private int PARENTS_ITEM = 0;
    private int ADD_NEW_ITEM = 1;
    /**
     * When true, one extra row follows the last parent; addFooter and removeFooter only flip this
     * flag, so the row count changes only after the adapter is notified.
     */
    private boolean isFooter = false;

    private Activity context;
    /**
     * The list passed to the constructor is stored as is, so removals and field edits made here
     * are seen by the caller holding the same list.
     */
    private ArrayList<ChiledModel.Parents> childParentsArray;

    /**
     * Fixed relation choices; the index tapped in the relation dialog is used directly as an index
     * into this list.
     */
    private ArrayList<String> relationOptions;
    /**
     * Replaced by a new Dialog each time the relation popup opens; the item click handler
     * dismisses the one stored here.
     */
    private Dialog relationDialog;
    private ChildParentCamPicListener mListener;

    /**
     * Callbacks for actions the adapter does not handle itself: opening the camera for a parent,
     * removing a stored photo by its key, and adding a new parent.
     */
    public interface ChildParentCamPicListener {
        void OnCamClicked(ChiledModel.Parents parents, int position);
        void OnPicDeleted(String profilePic);
        void OnAddNewParent();
    }

    public EditChildParentAdapter(Activity context, ArrayList<ChiledModel.Parents> childParentsArray, ChildParentCamPicListener listener) {
        this.context = context;
        this.childParentsArray = childParentsArray;
        this.mListener = listener;
        relationOptions = new ArrayList<>();
        relationOptions.add("Father");
        relationOptions.add("Mother");
        relationOptions.add("Guardian");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == PARENTS_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_child_parent_item_lay, parent, false);
            // Each parent row gets its own four watcher instances for its whole life; only their
            // target position and card are refreshed on each bind.
            return new ParentItemViewHolder(view, new FirstnameEditTextListener(), new LastNameEditTextListener(), new MobileEditTextListener(), new EmailEditTextListener());

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_child_add_button_item_lay, parent, false);
            return new ButtonItemViewHolder(view);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ButtonItemViewHolder) {

            // The footer label depends on whether any parent exists yet, e.g. an empty list shows
            // "add parent".
            if (childParentsArray.size() == 0)
                ((ButtonItemViewHolder) holder).btnAddnew.setText("add parent");
            else
                ((ButtonItemViewHolder) holder).btnAddnew.setText("add another parent");

            ((ButtonItemViewHolder) holder).btnAddnew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter does not add the parent itself; the listener is expected to
                    // change the list and refresh.
                    mListener.OnAddNewParent();
                }
            });


        } else {
            final ChiledModel.Parents childParentsModel = childParentsArray.get(position);

            ParentItemViewHolder parentHolder = (ParentItemViewHolder) holder;

            // The watchers write to childParentsArray.get(position) using this stored value, so it
            // must be updated before the setText calls below; a recycled row would otherwise write
            // into the parent it showed before.
            parentHolder.firstnameEditTextListener.updatePosition(holder.getAdapterPosition(), parentHolder.card);
            parentHolder.lastNameEditTextListener.updatePosition(holder.getAdapterPosition(), parentHolder.card);
            parentHolder.mobileEditTextListener.updatePosition(holder.getAdapterPosition(), parentHolder.card);
            parentHolder.emailEditTextListener.updatePosition(holder.getAdapterPosition(), parentHolder.card);

            // With exactly one parent the delete control is hidden, so the last parent cannot be
            // removed from this row; INVISIBLE keeps its layout space.
            if (childParentsArray.size() == 1)
                parentHolder.imgDelLay.setVisibility(View.INVISIBLE);
            else
                parentHolder.imgDelLay.setVisibility(View.VISIBLE);

            // A non-null native picture is shown in preference to the profile picture; both calls
            // use R.drawable.parent and a 70 by 70 size.
            if (childParentsModel.getNativePic() != null)
                AppController.getInstance().setImageCircle(childParentsModel.getNativePic(), R.drawable.parent, parentHolder.parentPic, 70, 70);
            else
                AppController.getInstance().setImageCircle(childParentsModel.getProfilepic(), R.drawable.parent, parentHolder.parentPic, 70, 70);

            // A missing relation shows a grey "Select" prompt; a chosen one shows its text in
            // black.
            if (childParentsModel.getRelation() == null) {

                parentHolder.btnRelation.setTextColor(context.getResources().getColor(R.color.txt_color_grey_2));
                parentHolder.btnRelation.setText("Select");

            } else {

                parentHolder.btnRelation.setTextColor(context.getResources().getColor(R.color.black));
                parentHolder.btnRelation.setText(childParentsModel.getRelation());
            }

            parentHolder.etFirstName.setText(childParentsModel.getFirstname());

            // Null fields are cleared, so a recycled row does not keep text from its previous
            // parent when this one has no value.
            if (childParentsModel.getLastname() != null) {

                parentHolder.etLastName.setText(childParentsModel.getLastname());

            } else {
                parentHolder.etLastName.setText("");
            }

            if (childParentsModel.getMobile() != null) {

                parentHolder.etMobile.setText(childParentsModel.getMobile());

            } else {
                parentHolder.etMobile.setText("");
            }

            // The picker is changed only when the parent has a stored country name code.
            if (childParentsModel.getCountry_name_code() != null) {

                parentHolder.ccp.setCountryForNameCode(childParentsModel.getCountry_name_code());
            }

            // Mobile length follows the picker's current country: "IN" and "US" allow 10
            // characters, any other code such as "GB" allows 12. The cast requires the activity to
            // be a MainActivity.
            if (parentHolder.ccp.getSelectedCountryNameCode().equals("IN")) {
                ((MainActivity) context).setEditTextMaxLength(parentHolder.etMobile, 10);
            } else if (parentHolder.ccp.getSelectedCountryNameCode().equals("US")) {
                ((MainActivity) context).setEditTextMaxLength(parentHolder.etMobile, 10);
            } else {
                ((MainActivity) context).setEditTextMaxLength(parentHolder.etMobile, 12);
            }


            if (childParentsModel.getEmail() != null) {

                parentHolder.etEmail.setText(childParentsModel.getEmail());
            } else {
                parentHolder.etEmail.setText("");
            }

            parentHolder.btnRelation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Positions are read when the click happens, not captured at bind, because
                    // deletions shift rows; NO_POSITION means the row is no longer in the adapter
                    // and the click is ignored.
                    if (((ParentItemViewHolder) holder).getAdapterPosition() != RecyclerView.NO_POSITION) {
                        openRelationPopup(childParentsModel, ((ParentItemViewHolder) holder).getAdapterPosition(), ((ParentItemViewHolder) holder).card);
                    }

                }
            });

            parentHolder.imgDelLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (((ParentItemViewHolder) holder).getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChiledModel.Parents childParent = childParentsArray.get(((ParentItemViewHolder) holder).getAdapterPosition());

                        // Only a non-blank profile picture key is reported, so the listener hears
                        // of stored photos that go away with this parent.
                        if (childParent.getProfilepic() != null && !childParent.getProfilepic().trim().isEmpty()) {
                            String picKey = childParent.getProfilepic();

                            mListener.OnPicDeleted(picKey);
                        }

                        childParentsArray.remove(((ParentItemViewHolder) holder).getAdapterPosition());

                        // The add row is shown while fewer than three parents remain, e.g.
                        // deleting one of three leaves two and brings the footer back;
                        // removeFooter is reached only when four or more parents existed before
                        // the delete.
                        if (childParentsArray.size() < 3)
                            addFooter();
                        else
                            removeFooter();

                        // A full refresh is used because the footer label, each row's delete
                        // visibility and every watcher's stored position depend on the list size.
                        notifyDataSetChanged();

                    }

                }
            });

            parentHolder.picSelLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (((ParentItemViewHolder) holder).getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ChiledModel.Parents childParent = childParentsArray.get(((ParentItemViewHolder) holder).getAdapterPosition());

                        // The current position is passed with the model so the listener can locate
                        // the row to update after the photo is taken.
                        mListener.OnCamClicked(childParent, ((ParentItemViewHolder) holder).getAdapterPosition());

                    }

                }
            });


        }
    }

    /**
     * Builds a new dialog on each call that lists relationOptions through
     * SelectItemsDialogAdapter. Tapping an entry writes that relation into the model, stores it
     * back at the position given when the popup opened, rebinds that row and clears the card
     * stroke.
     */
    private void openRelationPopup(final ChiledModel.Parents childParentsModel, final int position, final MaterialCardView card) {

        if (context != null) {
            relationDialog = new Dialog(context);
            relationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            relationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            relationDialog.setCanceledOnTouchOutside(true);
            relationDialog.setContentView(R.layout.dialog);
            RecyclerView mItemRecycler = (RecyclerView)relationDialog. findViewById(R.id.dialoglist);
            TextView textView = (TextView) relationDialog.findViewById(R.id.select);
            textView.setText("Select Relation");
            mItemRecycler.setLayoutManager(new LinearLayoutManager(context));
            mItemRecycler.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

            SelectItemsDialogAdapter itemsDialogAdapter = new SelectItemsDialogAdapter(context, relationOptions, "relationOptions");
            mItemRecycler.setAdapter(itemsDialogAdapter);
            itemsDialogAdapter.notifyDataSetChanged();
            mItemRecycler.addOnItemTouchListener(new RecyclerTouchListener(context, mItemRecycler, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int childPosition) {

                    relationDialog.dismiss();
                    // The tapped index maps straight into relationOptions, e.g. childPosition 1
                    // gives "Mother".
                    String item = relationOptions.get(childPosition);

                    childParentsModel.setRelation(item);
                    childParentsArray.set(position, childParentsModel);
                    // Rebinding the row switches the relation button from the grey "Select" prompt
                    // to the chosen text in black.
                    notifyItemChanged(position);
                    // The stroke is cleared here and in the text watchers, so any outline on the
                    // card is removed once the row receives input.
                    card.setStrokeWidth(0);
                    card.setStrokeColor(Color.TRANSPARENT);
                }

                @Override
                public void onLongClick(View view, int childPosition) {

                }
            }));


            // The dialog is shown only while the activity is not finishing.
            if (!context.isFinishing() && context != null) {
                relationDialog.show();
            }

        }
    }

    @Override
    public int getItemCount() {
        // The footer adds one row after the parents, e.g. two parents with the footer give three
        // rows.
        return isFooter ? childParentsArray.size() + 1 : childParentsArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index size, e.g. with two parents position 2 is the add button and
        // positions 0 and 1 are parents.
        if (isFooter && position == (childParentsArray.size()))
            return ADD_NEW_ITEM;
        return PARENTS_ITEM;
    }

    private class ButtonItemViewHolder extends RecyclerView.ViewHolder {
        private MaterialButton btnAddnew;

        public ButtonItemViewHolder(@NonNull View itemView) {
            super(itemView);
            btnAddnew = itemView.findViewById(R.id.btn_add_parent);
        }

    }

    private class ParentItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView parentPic;
        private LinearLayout imgDelLay, picSelLay;
        private MaterialButton btnRelation;
        private EditText etFirstName, etLastName, etMobile, etEmail;
        private CountryCodePicker ccp;
        private FirstnameEditTextListener firstnameEditTextListener;
        private LastNameEditTextListener lastNameEditTextListener;
        private MobileEditTextListener mobileEditTextListener;
        private EmailEditTextListener emailEditTextListener;
        private CountryCodePicker.OnCountryChangeListener countryChangeListener;
        private MaterialCardView card;

        public ParentItemViewHolder(@NonNull View itemView, FirstnameEditTextListener firstNameListener,
                                    LastNameEditTextListener lastNameListener, MobileEditTextListener mobileListener,
                                    EmailEditTextListener emailListener) {
            super(itemView);

            parentPic = itemView.findViewById(R.id.imgPic);
            imgDelLay = itemView.findViewById(R.id.imgDel);
            picSelLay = itemView.findViewById(R.id.pic_sel_lay);
            btnRelation = itemView.findViewById(R.id.relation_btn);
            etFirstName = itemView.findViewById(R.id.first_name_et);
            etLastName = itemView.findViewById(R.id.last_name_et);
            etMobile = itemView.findViewById(R.id.phone_number_et);
            etEmail = itemView.findViewById(R.id.email_et);
            ccp = itemView.findViewById(R.id.ccp);
            card = itemView.findViewById(R.id.material_card);

            this.firstnameEditTextListener = firstNameListener;
            this.lastNameEditTextListener = lastNameListener;
            this.mobileEditTextListener = mobileListener;
            this.emailEditTextListener = emailListener;
            // Looks up the parent by the adapter position at the time of selection, stores the
            // picker's code with plus, name code and country name on it, applies the same 10 or 12
            // character mobile limit used in binding, and clears the card stroke.
            this.countryChangeListener = new CountryCodePicker.OnCountryChangeListener() {
                @Override
                public void onCountrySelected() {

                    ChiledModel.Parents childParentsModel = childParentsArray.get(getAdapterPosition());

                    childParentsModel.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
                    childParentsModel.setCountry_name_code(ccp.getSelectedCountryNameCode());
                    childParentsModel.setCountry(ccp.getSelectedCountryName());

                    if (ccp.getSelectedCountryNameCode().equals("IN")) {
                        ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                    } else if (ccp.getSelectedCountryNameCode().equals("US")) {
                        ((MainActivity) context).setEditTextMaxLength(etMobile, 10);
                    } else {
                        ((MainActivity) context).setEditTextMaxLength(etMobile, 12);
                    }

                    card.setStrokeWidth(0);
                    card.setStrokeColor(Color.TRANSPARENT);
                }
            };

            ccp.setOnCountryChangeListener(this.countryChangeListener);

        }

        /**
         * Called when the row is attached to the window, so typing updates childParentsArray only
         * while the row is on screen.
         */
        void enableTextWatcher() {
            etFirstName.addTextChangedListener(firstnameEditTextListener);
            etLastName.addTextChangedListener(lastNameEditTextListener);
            etMobile.addTextChangedListener(mobileEditTextListener);
            etEmail.addTextChangedListener(emailEditTextListener);
            ccp.setOnCountryChangeListener(countryChangeListener);

        }

        /**
         * Called when the row is detached, removing the four text watchers so the detached row no
         * longer writes into childParentsArray.
         */
        void disableTextWatcher() {
            etFirstName.removeTextChangedListener(firstnameEditTextListener);
            etLastName.removeTextChangedListener(lastNameEditTextListener);
            etMobile.removeTextChangedListener(mobileEditTextListener);
            etEmail.removeTextChangedListener(emailEditTextListener);
            ccp.setOnCountryChangeListener(countryChangeListener);
        }

    }

    /**
     * Writes the first name into the parent at the stored position on each keystroke. Text that is
     * empty or only spaces stores null, e.g. "  " becomes null, while other text is stored
     * untrimmed, so " Ann" stays " Ann". Non-blank text also clears the card stroke.
     */
    private class FirstnameEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            if (charSequence.toString().trim().length() > 0) {

                childParentsArray.get(position).setFirstname(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                childParentsArray.get(position).setFirstname(null);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        /**
         * Set on each bind so the watcher follows whichever parent the recycled row now shows.
         */
        public void updatePosition(int position, MaterialCardView card) {
            this.position = position;
            this.card = card;
        }


    }

    /**
     * Same rules as the first-name watcher, applied to the last name: blank text stores null,
     * other text is stored untrimmed and clears the card stroke.
     */
    private class LastNameEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            if (charSequence.toString().trim().length() > 0) {

                childParentsArray.get(position).setLastname(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                childParentsArray.get(position).setLastname(null);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        public void updatePosition(int position, MaterialCardView card) {
            this.position = position;
            this.card = card;
        }

    }

    /**
     * Same rules for the mobile number; the stored string is whatever the field holds, already
     * capped by the length limit set from the country.
     */
    private class MobileEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            if (charSequence.toString().trim().length() > 0) {

                childParentsArray.get(position).setMobile(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                childParentsArray.get(position).setMobile(null);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        public void updatePosition(int position, MaterialCardView card) {
            this.position = position;
            this.card = card;
        }

    }

    /**
     * Same rules for the email: blank stores null, any other text is stored as typed without
     * format checks and clears the card stroke.
     */
    private class EmailEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            if (charSequence.toString().trim().length() > 0) {

                childParentsArray.get(position).setEmail(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                childParentsArray.get(position).setEmail(null);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        public void updatePosition(int position, MaterialCardView card) {
            this.position = position;
            this.card = card;
        }

    }


    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Only parent rows have watchers; the footer row is skipped.
        if (holder instanceof ParentItemViewHolder) {
            //add textwatcher
            ((ParentItemViewHolder) holder).enableTextWatcher();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof ParentItemViewHolder) {
            //remove textwatcher
            ((ParentItemViewHolder) holder).disableTextWatcher();
        }
    }

    /**
     * Only sets the flag; the caller must notify the adapter for the extra row to appear, as the
     * delete handler does with notifyDataSetChanged.
     */
    public void addFooter() {

        isFooter = true;
    }

    public void removeFooter() {

        isFooter = false;
    }
}
