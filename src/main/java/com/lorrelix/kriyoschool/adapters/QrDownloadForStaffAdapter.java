/*
 * Shows staff entries with a round thumbnail and a first name, and marks with a check those also
 * present in a selection list. Both lists come from the caller by reference and are never changed
 * here, so the caller must notify the adapter after changing either one.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.QRStaffModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class QrDownloadForStaffAdapter extends RecyclerView.Adapter<QrDownloadForStaffAdapter.ViewHolder> {

    private Context context;
    private ArrayList<QRStaffModel> details;
    /**
     * Membership is tested with List.contains, which relies on QRStaffModel.equals. Whether an
     * entry counts as selected therefore depends on how that class defines equality: identity,
     * unless it overrides equals.
     */
    private ArrayList<QRStaffModel> selList;


    public QrDownloadForStaffAdapter(Context context, ArrayList<QRStaffModel> details, ArrayList<QRStaffModel> selList) {
        this.context = context;
        this.details = details;
        this.selList = selList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_select_container, parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

       QRStaffModel model = details.get(position);
       AppController.getInstance().setImageThumbNailCircle(model.getProfilepic() , R.drawable.child_face_green,
               holder.gridImage, 70, 70);

        holder.gridText.setText(model.getFirstname());
        // Color and visibility are set on every bind, so the name shows in black whatever the
        // layout's defaults are.
        holder.gridText.setTextColor(context.getResources().getColor(R.color.black));
        holder.gridText.setVisibility(View.VISIBLE);

         // Both branches set the visibility, so a recycled view does not keep a check left by an
         // earlier row.
         if(selList.contains(model)){
             holder.check.setVisibility(View.VISIBLE);
         }else{
             holder.check.setVisibility(View.GONE);
         }

    }

    @Override
    public int getItemCount() {
           return details.size();
      }


    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView gridImage;
        private ImageView check;
        private CardView imagecard;
        private TextView gridText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            gridImage=(ImageView)itemView.findViewById(R.id.grid_image);
            check = (ImageView) itemView.findViewById(R.id.check);
            imagecard=(CardView) itemView.findViewById(R.id.imagecard);
            gridText=(TextView) itemView.findViewById(R.id.grid_text);



        }
    }
}
