/*
 * Displays children for QR code generation with a round thumbnail and a first name, and shows a
 * check on any child whose childid appears in any list of the shared selection map. The map's keys
 * play no part in the check: every bind searches all of its value lists. setData swaps the
 * displayed list and redraws it. The map is held by reference, so changes its owner makes appear
 * after the next notify.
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
import com.lorrelix.kriyoschool.models.QrcodeGenerate;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QrcodeGenAdapter extends RecyclerView.Adapter<QrcodeGenAdapter.ViewHolder> {

    private Context mContext;
    ArrayList<QrcodeGenerate> list;
    /**
     * The shared selection, grouped under string keys; a child counts as selected if it appears in
     * any group.
     */
    private HashMap<String,ArrayList<QrcodeGenerate>> stdSelForMap;

    public  QrcodeGenAdapter(Context mContext,
                             ArrayList<QrcodeGenerate> list,
                             HashMap<String, ArrayList<QrcodeGenerate>> studentsSelFor){
        this.mContext = mContext;
        this.list = list;
        this.stdSelForMap = studentsSelFor;
    }

    public void setData(ArrayList<QrcodeGenerate> list){
        this.list=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.act_child_item_lay,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        QrcodeGenerate item = list.get(position);
         // Each bind scans every item of every group, so the cost of a bind grows with the total
         // number of selected items.
         if(contains(stdSelForMap,item.getChildid())) {
            holder.check.setVisibility(View.VISIBLE);
        }else {
            holder.check.setVisibility(View.GONE);
        }
        AppController.getInstance().setImageThumbNailCircle(item.getProfilepic() , R.drawable.child_face_green,
                holder.gridImage, 70, 70);

         holder.gridText.setText(item.getFirstname());
        holder.gridText.setTextColor(mContext.getResources().getColor(R.color.black));
        holder.gridText.setVisibility(View.VISIBLE);

    }
    @Override
    public int getItemCount() {
        return list.size();
    }

   /**
    * Example: with groups "a" holding c1 and c2 and "b" holding c3, a search for c3 scans group a
    * without a match, then matches in b, and both loops stop and return true. An empty map returns
    * false.
    */
   boolean contains(HashMap<String, ArrayList<QrcodeGenerate>> stdSelForMap, String childid) {
       boolean isFounded = false;

       for (Map.Entry<String, ArrayList<QrcodeGenerate>> entry : stdSelForMap.entrySet()) {
           for(QrcodeGenerate item: entry.getValue()) {
               if (item.getChildid().equals(childid)) {
                   isFounded = true;
                   break;
               }
           }
           if(isFounded){
               break;
           }
       }
        return isFounded;
    }

    public String getTenCharPerLineString(String sourceStr) {
        // Cuts strings longer than 13 characters down to their first 13 plus "..".
        return sourceStr.length() > 13 ? sourceStr.substring(0, 13) + ".." : sourceStr;

    }
    public class ViewHolder extends  RecyclerView.ViewHolder{
        private TextView gridText;
        private ImageView gridImage;
        private CardView imagecard;
        private ImageView check;
         public ViewHolder(@NonNull View itemView) {
            super(itemView);
             gridText = (TextView)itemView.findViewById(R.id.grid_text);
             gridImage=(ImageView)itemView.findViewById(R.id.grid_image);
             imagecard=(CardView)itemView.findViewById(R.id.imagecard);
            check = (ImageView)itemView.findViewById(R.id.check);
         }
    }

}
