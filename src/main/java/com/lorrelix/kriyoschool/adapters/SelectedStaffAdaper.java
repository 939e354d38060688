/*
 * Binds a mixed list of people records to circular photo tiles with a name for a RecyclerView. The
 * list is typed ArrayList<?>, so onBindViewHolder tests each element against five model classes in
 * turn and picks that class's name getter, picture getter and fallback drawable. An element of any
 * other class sets nothing on its tile. Names are shortened by getTenCharPerLineString and then
 * capitalised through the hosting MainActivity, so the Context passed in must be a MainActivity.
 * setData swaps the backing list and redraws every row.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.DriverModel;
import com.lorrelix.kriyoschool.models.PickupDataModel;
import com.lorrelix.kriyoschool.models.RoomRatioDetailsModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.ArrayList;

public class SelectedStaffAdaper extends RecyclerView.Adapter<SelectedStaffAdaper.MyViewHolder> {
    /**
     * Backing list, held by reference and not copied. It may mix StaffModel, SummaryChiledModel,
     * PickupDataModel.Students, DriverModel and RoomRatioDetailsModel elements, and must not be
     * null because getItemCount and onBindViewHolder call it directly.
     */
    ArrayList<?> program_names;
    /**
     * Cast to MainActivity for name capitalisation and also used to read the tint colour
     * resources.
     */
    private Context context;

    public SelectedStaffAdaper(Context context, ArrayList<?> program_names) {
        this.context = context;
        this.program_names = program_names;
    }

    // pass the updated data
    public void setData(ArrayList<?> program_names) {
        // The new list replaces the old reference, so later changes the caller makes to it show
        // only after the next bind or notify.
        this.program_names = program_names;
        // refresh the whole list
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.staff_select, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Object album = program_names.get(position);

        if (album instanceof StaffModel) {
            holder.staffName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((StaffModel) album).getFirstname())));
            AppController.getInstance().setImageCircle(((StaffModel) album).getProfilepic(), R.drawable.staff_profile_image, holder.staffImage, 70, 70);
            // Only staff tiles use INVISIBLE rather than GONE for non-admins, so the crown view
            // keeps its layout space on every staff tile.
            if (((StaffModel) album).isAdmin()){
                holder.crownImage.setVisibility(View.VISIBLE);
            }else {
                holder.crownImage.setVisibility(View.INVISIBLE);
            }
        } else if (album instanceof SummaryChiledModel) {
            holder.staffName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((SummaryChiledModel) album).getFirstname())));
            AppController.getInstance().setImageCircle(((SummaryChiledModel) album).getProfilepic(), R.drawable.child_face_green, holder.staffImage, 70, 70);
            holder.crownImage.setVisibility(View.GONE);
        }else if (album instanceof PickupDataModel.Students) {
            holder.staffName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((PickupDataModel.Students) album).getFirstname())));
            AppController.getInstance().setImageCircle(((PickupDataModel.Students) album).getProfilepic(), R.drawable.child_face_green, holder.staffImage, 70, 70);
            holder.crownImage.setVisibility(View.GONE);
        }else if (album instanceof DriverModel) {
            // With a null driver name no text is set on this bind.
            if (((DriverModel) album).getDrivername() != null)
                holder.staffName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((DriverModel) album).getDrivername())));
            AppController.getInstance().setImageCircle(((DriverModel) album).getDriverpic(), R.drawable.vector_act_drivers, holder.staffImage, 70, 70);
            holder.crownImage.setVisibility(View.GONE);
        } else if (album instanceof RoomRatioDetailsModel) {
            holder.staffName.setText(((MainActivity) context).captilizeFirstLetter(getTenCharPerLineString(((RoomRatioDetailsModel) album).getFirstname())));
            // Staff and children share this type; isStaff picks which fallback drawable is passed
            // to setImageCircle.
            if (((RoomRatioDetailsModel) album).isStaff()) {
                AppController.getInstance().setImageCircle(((RoomRatioDetailsModel) album).getProfilepic(), R.drawable.staff_profile_image, holder.staffImage, 70, 70);
            } else {
                AppController.getInstance().setImageCircle(((RoomRatioDetailsModel) album).getProfilepic(), R.drawable.child_face_green, holder.staffImage, 70, 70);
            }

            // Status tints the background behind the photo. IN, OUT, LEAVE and ABSENT map to
            // colour resources, while UNMARK and a null status clear the tint. Any other string
            // matches no case and sets no tint.
            if (((RoomRatioDetailsModel) album).getStatus() != null) {
                switch (((RoomRatioDetailsModel) album).getStatus()) {
                    case "IN":
                        holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.in)));
                        break;
                    case "OUT":
                        holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.out)));
                        break;
                    case "LEAVE":
                        holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.leave)));
                        break;
                    case "ABSENT":
                        holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.not_in)));
                        break;
                    case "UNMARK":
                        holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
                        break;
                }
            }else {
                holder.staffImage.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            }

            holder.crownImage.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return program_names.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView staffName;
        ImageView staffImage, crownImage;

        public MyViewHolder(View view) {
            super(view);
            // Views are looked up once per holder, so each bind reuses them instead of searching
            // the row again.
            staffName = (TextView) view.findViewById(R.id.country_name);
            staffImage = (ImageView) view.findViewById(R.id.country_photo);
            crownImage = (ImageView) view.findViewById(R.id.crown);
        }
    }

    /**
     * Caps a name at 12 characters. For example, the 14-character "abcdefghijklmn" becomes
     * "abcdefghijkl..", a string of 12 or fewer characters is returned as is, and null gives an
     * empty string so setText never receives null.
     */
    public String getTenCharPerLineString(String str) {
        String strResult = "";
        if (str != null) {
            if (str.length() > 12) {
                strResult = str.substring(0, 12) + "..";
            } else {
                strResult = str;
            }
        }
        return strResult;
    }
}
