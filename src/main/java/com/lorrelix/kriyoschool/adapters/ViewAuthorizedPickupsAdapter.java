/*
 * Lists authorised pickup people, each with a circular photo, a name, and a "code - mobile" line.
 * The call icon appears only when both the country code and the mobile number are non-empty.
 * Tapping the icon or the number opens the dialer, prefilled with the code and number joined
 * together.
 */
package com.lorrelix.kriyoschool.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.AuthorisedPickUpModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

/**
 * Read-only adapter over the caller's list. The list is read at bind time and again at click time.
 */
public class ViewAuthorizedPickupsAdapter extends RecyclerView.Adapter<ViewAuthorizedPickupsAdapter.MyViewHolder> {

    private ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList;
    private Activity context;

    public ViewAuthorizedPickupsAdapter(Activity context, ArrayList<AuthorisedPickUpModel> authorisedPickUpModelsList) {
        this.context = context;
        this.authorisedPickUpModelsList = authorisedPickUpModelsList;
    }

    @NonNull
    @Override
    public ViewAuthorizedPickupsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_auth_pickup_item_lay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewAuthorizedPickupsAdapter.MyViewHolder holder, int position) {

        AuthorisedPickUpModel model = authorisedPickUpModelsList.get(position);
        // A native picture takes priority, and the server picture is used only when it is null.
        // Both use the same placeholder and size.
        if(model.getNativePic()!=null){
            AppController.getInstance().setImageCircle(model.getNativePic(),R.drawable.staff_profile_image,holder.imgPic,95,95);
        }else {
            AppController.getInstance().setImageCircle(model.getPic(), R.drawable.staff_profile_image, holder.imgPic, 95, 95);
        }
        holder.txName.setText(model.getName());
        holder.txMobile.setText(model.getCountryCode()+" - "+model.getMobile());
        // The icon is hidden when either part is null or empty, but the number text stays
        // clickable.
        if(model.getMobile()!=null && !model.getMobile().isEmpty() && model.getCountryCode() != null && !model.getCountryCode().isEmpty()){
            holder.calIcon.setVisibility(View.VISIBLE);
        }else holder.calIcon.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return authorisedPickUpModelsList.size();
    }


    /**
     * Click handling is wired once per holder, not per bind, so it must look up the current
     * position each time it fires.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgPic;
        private TextView txName, txMobile;
        private ImageView calIcon;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgPic = (ImageView) itemView.findViewById(R.id.imgPic);
            txName = (TextView) itemView.findViewById(R.id.txName);
            txMobile = (TextView) itemView.findViewById(R.id.txMobile);
            calIcon = itemView.findViewById(R.id.call_icon);
            calIcon.setOnClickListener(this);
            txMobile.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips taps on rows being removed or laid out, whose position is not yet known.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                AuthorisedPickUpModel model = authorisedPickUpModelsList.get(getAdapterPosition());
                // Code and number are joined with no separator. For example, "+1" and "5550100"
                // become "+15550100".
                makeACall(model.getCountryCode()+model.getMobile());
            }
        }
    }


    /**
     * ACTION_DIAL only prefills the dialer and needs no call permission. Any exception, such as no
     * app to handle the intent, is silently ignored.
     */
    private void makeACall(final String num){
        try {
            Intent In = new Intent(Intent.ACTION_DIAL);
            In.setData(Uri.parse("tel:" + num));
            context.startActivity(In);

        }catch (Exception e){}

    }

}
