/*
 * Edits a list of authorised pickup people using two row kinds chosen by each model's flag.
 * Flagged rows are read-only and show a toast saying parents are edited in the children profile.
 * Other rows have editable name and mobile fields, a country picker, a delete button and a photo
 * area. Edits are written straight into the shared model list: each editable holder owns one name
 * and one mobile TextWatcher, which binding points at the holder's current position and card, and
 * which are attached only while the holder is on screen. A country change stores the code on the
 * model and sets the mobile length limit through MainActivity. Deletes and photo taps go to the
 * AuthPickupCamPicListener.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.interfaces.AuthPickupCamPicListener;
import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class EditAuthorizedPickupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type values returned by getItemViewType: PARENTS_ITEM (0) for flagged models,
     * OTHERS_ITEM (1) for all others.
     */
    private int PARENTS_ITEM = 0;
    private int OTHERS_ITEM = 1;
    /**
     * Kept as an Activity but cast to MainActivity when the country changes, so editable rows need
     * to live in a MainActivity.
     */
    private Activity context;
    private ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList;
    private AuthPickupCamPicListener mListener;

    public EditAuthorizedPickupsAdapter(Activity context, ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList, AuthPickupCamPicListener listener) {
        this.context = context;
        this.authorisedPickUpModelsList = authorisedPickUpModelsList;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return authorisedPickUpModelsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PARENTS_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_auth_pickup_item_lay, parent, false);
            return new ParentItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_auth_pickup_edit_item_lay, parent, false);
            // Each new editable holder gets its own pair of watchers, so no two rows share a
            // position or card.
            return new OtherItemViewHolder(view, new NameEditTextListener(), new MobileEditTextListener());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AuthorisedPickUpModel model = authorisedPickUpModelsList.get(position);
        if (holder instanceof ParentItemViewHolder) {
            // For both row kinds, a local picture (getNativePic) is shown ahead of the stored one,
            // as a 95x95 circle with the staff placeholder.
            if (model.getNativePic() != null)
                AppController.getInstance().setImageCircle(model.getNativePic(), R.drawable.staff_profile_image, ((ParentItemViewHolder) holder).imgPic, 95, 95);
            else
                AppController.getInstance().setImageCircle(model.getPic(), R.drawable.staff_profile_image, ((ParentItemViewHolder) holder).imgPic, 95, 95);

            ((ParentItemViewHolder) holder).txName.setText(model.getName());
            ((ParentItemViewHolder) holder).txMobile.setText(model.getCountryCode() + "- " + model.getMobile());
        } else {
            ((OtherItemViewHolder) holder).nameEditTextListener.updatePosition(holder.getAdapterPosition(), ((OtherItemViewHolder) holder).card);
            ((OtherItemViewHolder) holder).mobileEditTextListener.updatePosition(holder.getAdapterPosition(), ((OtherItemViewHolder) holder).card);

            // The watcher positions are updated just above, before these setText calls. If the
            // holder is still attached, its watchers fire on setText and write the model's own
            // values back into the same row rather than into another one.
            if (model.getNativePic() != null)
                AppController.getInstance().setImageCircle(model.getNativePic(), R.drawable.staff_profile_image, ((OtherItemViewHolder) holder).imgPic, 95, 95);
            else
                AppController.getInstance().setImageCircle(model.getPic(), R.drawable.staff_profile_image, ((OtherItemViewHolder) holder).imgPic, 95, 95);

            ((OtherItemViewHolder) holder).etName.setText(model.getName());
            ((OtherItemViewHolder) holder).etMobile.setText(model.getMobile());
            ((OtherItemViewHolder) holder).ccp.setCountryForNameCode(model.getCountry_name_code());
        }
    }

    /**
     * Watchers are added on attach and removed on detach, so a recycled holder waiting off screen
     * cannot write into any model.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OtherItemViewHolder) {
            ((OtherItemViewHolder) holder).enableTextWatcher();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OtherItemViewHolder) {
            ((OtherItemViewHolder) holder).disableTextWatcher();
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A true flag marks a parent entry, which gets the read-only layout.
        if (authorisedPickUpModelsList.get(position).getFlag()) {
            return PARENTS_ITEM;
        }
        return OTHERS_ITEM;
    }

    private class ParentItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgPic, calIcon;
        private TextView txName, txMobile;

        public ParentItemViewHolder(View itemView) {
            super(itemView);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            txName = (TextView) itemView.findViewById(R.id.txName);
            txMobile = (TextView) itemView.findViewById(R.id.txMobile);
            calIcon = (ImageView) itemView.findViewById(R.id.call_icon);

            txName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.getInstance().setToast("You can edit Parents in Children Profile");
                }
            });

            txMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.getInstance().setToast("You can edit Parents in Children Profile");
                }
            });

            imgPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppController.getInstance().setToast("You can edit Parents in Children Profile");
                }
            });
        }
    }

    private class OtherItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgPic;
        private LinearLayout layPicSel;
        private EditText etName, etMobile;
        private CountryCodePicker ccp;
        private ImageView imgDelete;
        private MaterialCardView card;
        private NameEditTextListener nameEditTextListener;
        private MobileEditTextListener mobileEditTextListener;
        private CountryCodePicker.OnCountryChangeListener countryChangeListener;

        public OtherItemViewHolder(View itemView, NameEditTextListener nameEditTextListener, MobileEditTextListener mobileEditTextListener) {
            super(itemView);

            imgDelete = (ImageView) itemView.findViewById(R.id.imgDel);
            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            layPicSel = (LinearLayout) itemView.findViewById(R.id.pic_sel_lay);
            etName = (EditText) itemView.findViewById(R.id.name_et);
            etMobile = (EditText) itemView.findViewById(R.id.mobile_et);
            ccp = (CountryCodePicker) itemView.findViewById(R.id.ccp);
            card = (MaterialCardView) itemView.findViewById(R.id.card);

            // Reads the adapter position when the country is picked, so the choice goes to
            // whichever model the row shows at that moment.
            countryChangeListener = new CountryCodePicker.OnCountryChangeListener() {
                @Override
                public void onCountrySelected() {
                    AuthorisedPickUpModel model = authorisedPickUpModelsList.get(getAdapterPosition());
                    model.setCountryCode(ccp.getSelectedCountryCodeWithPlus());
                    model.setCountry_name_code(ccp.getSelectedCountryNameCode());
                    // India and US limit the mobile field to 10 characters and any other country
                    // to 12; picking a country also clears the card's stroke highlight.
                    if(ccp.getSelectedCountryNameCode().equals("IN")){
                        ((MainActivity)context).setEditTextMaxLength(etMobile, 10);
                    }else if (ccp.getSelectedCountryNameCode().equals("US")){
                        ((MainActivity)context).setEditTextMaxLength(etMobile, 10);
                    } else {
                        ((MainActivity)context).setEditTextMaxLength(etMobile, 12);
                    }
                    card.setStrokeWidth(0);
                    card.setStrokeColor(Color.TRANSPARENT);
                }
            };
            // Set here so the picker works from creation; detach sets it to null and attach sets
            // this same listener again.
            ccp.setOnCountryChangeListener(countryChangeListener);

            this.nameEditTextListener = nameEditTextListener;
            this.mobileEditTextListener = mobileEditTextListener;

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap before the list is laid out again gives NO_POSITION (-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    // Only a non-blank stored picture is reported through OnPicDeleted before the
                    // row is removed; a whitespace-only value is not.
                    if (authorisedPickUpModelsList.get(getAdapterPosition()).getPic() != null && !authorisedPickUpModelsList.get(getAdapterPosition()).getPic().trim().isEmpty()) {
                        String pic = authorisedPickUpModelsList.get(getAdapterPosition()).getPic();
                        mListener.OnPicDeleted(pic);
                    }
                    authorisedPickUpModelsList.remove(getAdapterPosition());
                    // A full refresh rebinds every row, which moves each watcher to its model's
                    // new index. For example, deleting row 1 of 4 moves the old row 2 model to
                    // index 1, and its rebind updates its watchers to 1.
                    notifyDataSetChanged();
                }
            });


            layPicSel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the row's model and position, so the listener can attach a chosen
                    // picture to the right entry.
                    mListener.OnCamClicked(authorisedPickUpModelsList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

        void enableTextWatcher() {
            etName.addTextChangedListener(nameEditTextListener);
            etMobile.addTextChangedListener(mobileEditTextListener);
            ccp.setOnCountryChangeListener(countryChangeListener);
        }

        void disableTextWatcher() {
            etName.removeTextChangedListener(nameEditTextListener);
            etMobile.removeTextChangedListener(mobileEditTextListener);
            ccp.setOnCountryChangeListener(null);
        }
    }

    /**
     * Writes the name field into the model at the position last given by updatePosition; binding
     * must call updatePosition before any text change, or the card is still null.
     */
    private class NameEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Blank or whitespace-only text stores null. Other text is stored untrimmed and clears
            // the card's stroke, so " Ann" is saved as " Ann" and "  " as null.
            if (charSequence.toString().trim().length() > 0) {
                authorisedPickUpModelsList.get(position).setName(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                authorisedPickUpModelsList.get(position).setName(null);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        public void updatePosition(int position, MaterialCardView cardView) {
            this.position = position;
            this.card = cardView;
        }
    }

    /**
     * Same scheme as NameEditTextListener, but writes the mobile field into the model's mobile
     * value.
     */
    private class MobileEditTextListener implements TextWatcher {
        private int position;
        private MaterialCardView card;


        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // As with the name, blank input stores null and other input is kept as typed, with the
            // card's stroke cleared.
            if (charSequence.toString().trim().length() > 0) {
                authorisedPickUpModelsList.get(position).setMobile(charSequence.toString());
                card.setStrokeWidth(0);
                card.setStrokeColor(Color.TRANSPARENT);
            } else {
                authorisedPickUpModelsList.get(position).setMobile(null);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        public void updatePosition(int position, MaterialCardView cardView) {
            this.position = position;
            this.card = cardView;
        }

    }
}
