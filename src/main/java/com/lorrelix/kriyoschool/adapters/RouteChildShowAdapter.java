/*
 * Shows the children on a transport route. Each row has a shortened first name, a circular profile
 * image tinted by attendance status, and, when the child has boarded, an icon chosen by route
 * type. Items are held in an untyped list, and only RouteDataModel.Students entries are drawn. The
 * context must be a MainActivity, because name capitalising is delegated to it.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.RouteDataModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class RouteChildShowAdapter extends RecyclerView.Adapter<RouteChildShowAdapter.MyViewHolder> {
    private Context context;
    /**
     * A wildcard list, so setData accepts any element type and onBindViewHolder filters with
     * instanceof.
     */
    ArrayList<?> program_names;
    private String routeType;

    public RouteChildShowAdapter(Context context, ArrayList<?> program_names, String routeType) {
        this.context = context;
        this.program_names = program_names;
        this.routeType = routeType;
    }

    public void setData(ArrayList<?> program_Names) {
        this.program_names = program_Names;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_tracker_child_lay, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, final int position) {
        // Entries that are not Students are bound without changes, so a recycled row keeps its
        // earlier content.
        Object obj = program_names.get(position);
        if(obj instanceof RouteDataModel.Students) {
            // The first name is cut by getTenCharPerLineString before captilizeFirstLetter is
            // applied. The cast throws at runtime if the context is not a MainActivity.
            viewHolder.staffName.setText((((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((RouteDataModel.Students)obj).getFirstname()))));
            AppController.getInstance().setImageCircle(((RouteDataModel.Students)obj).getProfilepic(), R.drawable.child_face_green, viewHolder.staffImage, 60, 60);
            // Status strings match case-sensitively: IN, OUT, LEAVE and ABSENT each pick a colour
            // resource. Any other value, or null, sets a transparent tint, which also clears a
            // tint left by a recycled row.
            if(((RouteDataModel.Students)obj).getStatus()!=null)
                switch (((RouteDataModel.Students)obj).getStatus()){
                    case "IN":
                        viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.in)));
                        break;
                    case "OUT":
                        viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.out)));
                        break;
                    case "LEAVE":
                        viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.leave)));
                        break;
                    case "ABSENT":
                        viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.not_in)));
                        break;
                    default:
                        viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                }
            else
                viewHolder.staffImage.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            // Boarded children show the layout with a house icon when routeType is "Drop" and a
            // bus icon otherwise. routeType must not be null, since equals is called on it.
            if (((RouteDataModel.Students)obj).isBoard()) {
                viewHolder.boardedLay.setVisibility(View.VISIBLE);
                if (routeType.equals("Drop"))
                    viewHolder.boardedImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_house));
                else
                    viewHolder.boardedImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bus));
            } else
                viewHolder.boardedLay.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // program_names must be non-null, because its size is read directly.
        return program_names.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView staffName;
        ImageView staffImage;
        ImageView check;
        private ImageView boardedImage;
        private LinearLayout boardedLay;

        public MyViewHolder(View itemView) {
            super(itemView);
            staffName = (TextView) itemView.findViewById(R.id.country_name);
            staffImage = (ImageView) itemView.findViewById(R.id.country_photo);
            check = (ImageView) itemView.findViewById(R.id.check);
            boardedImage = (ImageView)itemView.findViewById(R.id.board_type_image);
            boardedLay = (LinearLayout)itemView.findViewById(R.id.boarded_lay);
        }
    }

    /**
     * Names longer than 13 characters become their first 13 characters plus "..". For example, a
     * 16-character name is shown as 15 characters, and shorter names pass unchanged. A null name
     * throws on length().
     */
    private String getTenCharPerLineString(String name) {
        String changedName = name;
        if (name.length()>13) {
            String line1 = name.substring(0,13);
            changedName  = line1+"..";
        }
        return changedName;
    }
}
