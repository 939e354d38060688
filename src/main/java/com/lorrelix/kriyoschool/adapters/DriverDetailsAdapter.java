/*
 * Lists the drivers of a route, each row showing a photo, the name and a number built from the
 * country code followed by the driver number. Tapping either the number or the phone icon passes
 * that number to makeACall, which opens the dialer prefilled rather than placing the call. When
 * each ViewHolder is created, it reads the current school from Shared and labels the number field
 * by the school's country. Name and number sit in EditTexts that editTextDisableMode turns into
 * read-only fields.
 */
package com.lorrelix.kriyoschool.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.RouteDataModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;

public class DriverDetailsAdapter extends RecyclerView.Adapter<DriverDetailsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<RouteDataModel.DriverDetails> driversArray;
    public DriverDetailsAdapter(Context context, ArrayList<RouteDataModel.DriverDetails> driversArray) {
        this.context = context;
        this.driversArray = driversArray;
    }

    @NonNull
    @Override
    public DriverDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_details_item,parent,false);
        return new DriverDetailsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DriverDetailsAdapter.ViewHolder holder, int position) {
        final RouteDataModel.DriverDetails d = driversArray.get(position);

        // The separator is hidden only on the first row, so lines appear between drivers and not
        // above the list.
        if(position == 0)
            holder.separator.setVisibility(View.GONE);
        else
            holder.separator.setVisibility(View.VISIBLE);

        // With no picture URL, the image view is reset to the placeholder so a recycled holder
        // does not keep another driver's photo.
        if(d.getDriverpic()!=null && !d.getDriverpic().isEmpty())
            AppController.getInstance().setImageCircle(d.getDriverpic(), R.drawable.vector_act_drivers, holder.driverPic, 100, 100);
        else
            holder.driverPic.setImageResource(R.drawable.vector_act_drivers);
        holder.driverName.setText(d.getDriverName());

        // The code and number are joined with nothing between them; for example, "+91" and
        // "9876543210" show and dial as "+919876543210".
        holder.driverMobile.setText(d.getCountryCode()+d.getDrivernumber());
        // Listeners are set on every bind, replacing those a recycled holder had, so each captures
        // the current row's driver.
        holder.driverMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeACall(d.getCountryCode()+d.getDrivernumber());
            }
        });
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeACall(d.getCountryCode()+d.getDrivernumber());
            }
        });

    }

    @Override
    public int getItemCount() {
        return driversArray.size();
    }

    /**
     * ACTION_DIAL only fills the dialer and needs no call permission; any exception, such as no
     * app to handle the intent, is swallowed and the tap does nothing.
     */
    private void makeACall(final String num) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + num));
            context.startActivity(callIntent);
        }catch (Exception e){}
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView driverPic, phoneIcon;
        private EditText driverName, driverMobile;
        private View separator;
        private TextInputLayout mobileHint;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            driverPic = (ImageView) itemView.findViewById(R.id.image);
            driverName = (EditText) itemView.findViewById(R.id.name);
            driverMobile = (EditText) itemView.findViewById(R.id.mobile);
            separator = itemView.findViewById(R.id.seperate);
            phoneIcon = (ImageView) itemView.findViewById(R.id.phone);
            mobileHint = (TextInputLayout)itemView.findViewById(R.id.input_layout_mobile1);


            // The hint is chosen once per created holder, so holders made before the current
            // school changes keep their old label.
            Shared sp = new Shared();
            Userdata.Details details1 = sp.getCurrentSchool(context);
            // The country must be non-null because equals is called on it; "India" gives "Mobile
            // Number" and every other value gives "Phone Number".
            if(details1.getSchoolCountry().equals("India")){
                mobileHint.setHint("Mobile Number");
            }else {
                mobileHint.setHint("Phone Number");
            }

            editTextDisableMode(driverName);
            editTextDisableMode(driverMobile);
        }
    }

    /**
     * Removing the key listener stops keyboard input and the focus flags keep the cursor away.
     * setOnClickListener in onBindViewHolder makes driverMobile clickable again, which is why taps
     * on the number still dial.
     */
    private void editTextDisableMode(EditText et){
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
        et.setKeyListener(null);
    }
}
