/*
 * Sets up the new purchase order screen. onViewCreated fixes the orientation to portrait, hides
 * the profile picture and icon row, locks the drawer and sets the toolbar title on MainActivity.
 * It then has initView bind the vendor and item buttons and the company detail fields from
 * create_order_frag_lay.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;

public class CreateOrderFragment extends Fragment {

    private RecyclerView orderItemsView;
    private MaterialButton btnSelVendor, btnSelItems;
    private LinearLayout selVendorValLay, selItemsValLay;
    /**
     * Company detail inputs; initView binds city, state, phone and mail from the inflated layout.
     */
    private TextInputEditText etCompanyCity, etCompanyState, etCompanyPhone, etCompanyMail, etCompanyName;
    private TextView txAmountToPay;
    public CreateOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.create_order_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check makes requireActivity safe here, so the casts cannot throw when the
        // fragment is detached.
        if (getActivity() != null) {
            ((MainActivity) requireActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) requireActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) requireActivity()).lockDrawer();
            ((MainActivity) requireActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) requireActivity()).center_title1.setText("New Purchase Order");
        }
        // Runs after the activity setup and binds views from the view just inflated by
        // onCreateView.
        initView(view);
    }

    /**
     * Looks up each widget by id in the given view, so it must be called with this fragment's
     * inflated layout.
     */
    private void initView(View view) {
        btnSelVendor = view.findViewById(R.id.btn_add_vendor);
        btnSelItems = view.findViewById(R.id.btn_add_items);
        etCompanyCity = view.findViewById(R.id.et_city_val);
        etCompanyState = view.findViewById(R.id.et_state_val);
        etCompanyPhone = view.findViewById(R.id.et_company_phone_val);
        etCompanyMail = view.findViewById(R.id.et_company_mail_val);
    }
}
