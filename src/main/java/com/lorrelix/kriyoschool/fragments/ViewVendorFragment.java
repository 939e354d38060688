/*
 * Shows one vendor's details as a read-only screen. onCreate reads the vendor model from the
 * fragment arguments, and onViewCreated prepares the host activity, binds views through initView
 * and fills them through setDataToView. It then wires three collapsible sections and an edit
 * button. Each section header shows or hides its value panel and turns its arrow to match. Tapping
 * a bound value only shows a toast, while the edit button passes the same vendor to
 * EditVendorFragment under the same argument key. Every touch of the activity casts it to
 * MainActivity, so the fragment must be hosted there.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.ccp.CountryCodePicker;
import com.lorrelix.kriyoschool.models.VendorModel;
import com.lorrelix.kriyoschool.network.AppController;

/**
 * Serves as the shared click listener for the logo area and the value text views registered in
 * initView; the section headers and the edit button use their own anonymous listeners instead.
 */
public class ViewVendorFragment extends Fragment implements View.OnClickListener {

    /**
     * Vendor being displayed; it stays null when no arguments were set, in which case
     * setDataToView changes nothing and the edit button is left visible.
     */
    private VendorModel vendorModel;

    /**
     * Header rows, each paired with the value panel it toggles: vendor, contact person and bank,
     * in that order.
     */
    private LinearLayout layVendorDt, layVendorValDt, layContactPersonDt, layContactPersonValDT, layBankDt, layBankValDt;
    /**
     * Arrows 1 to 3 sit on the vendor, contact person and bank headers; rotation 0 marks a
     * collapsed panel and 270 an expanded one.
     */
    private ImageView imgArrow1, imgArrow2, imgArrow3, imgCompanyLogo;
    private RelativeLayout layPicPlaceholder;
    /**
     * Country pickers beside the company phone and the contact person phone; this class only sets
     * their country and never reads a value back.
     */
    private CountryCodePicker ccpCompanyPhone, ccpCoPersonCCP;
    private TextView txCompanyName, txCompanyPhone, txCompanyEmail, txCopmanyAddress, txCity, txState;
    private TextView txCountry, txPanNumber, txGSTINNumber, txOtherID, txAdditionalNotes;
    private TextView txCoPersonName, txCoPersonPhone, txCoPersonMail;
    private TextView txBankName, txBranchName, txAccountNumber, txBranchCode;
    private FloatingActionButton editFab;


    /**
     * A no-argument constructor lets the framework recreate the fragment, after which the vendor
     * is restored from the retained arguments rather than passed in directly.
     */
    public ViewVendorFragment() {
        // Required empty public constructor
    }

    /**
     * Reading the vendor here makes it available before any view exists, so initView and
     * setDataToView can rely on the field being settled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This key must match the one used by the code that opens this fragment, and the edit
            // button below reuses it when handing the vendor on.
            vendorModel = bundle.getParcelable("vendorDetails");
        }
    }

    /**
     * Passing false for attachToRoot leaves adding the returned view to the container to the
     * fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_view_vendor_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check skips host setup when the fragment is no longer attached.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Adjust-pan shifts the window instead of resizing it when a keyboard opens; the
            // keyboard is then hidden, the drawer locked and the toolbar title set for this
            // screen.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).center_title1.setText(R.string.vendor_details);
        }

        // initView must run first, because setDataToView and the listeners below dereference the
        // fields it assigns.
        initView(view);
        setDataToView();

        // The current state is read from the panel itself. A visible panel becomes GONE with its
        // arrow back at 0 degrees; otherwise it becomes VISIBLE and the arrow turns to 270, so the
        // starting state comes from the layout.
        layVendorDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layVendorValDt.getVisibility() == View.VISIBLE) {
                    layVendorValDt.setVisibility(View.GONE);
                    imgArrow1.setRotation(0);
                } else {
                    layVendorValDt.setVisibility(View.VISIBLE);
                    imgArrow1.setRotation(270);
                }
            }
        });

        // Same toggle as the vendor section, applied to the contact person panel and the second
        // arrow.
        layContactPersonDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layContactPersonValDT.getVisibility() == View.VISIBLE) {
                    layContactPersonValDT.setVisibility(View.GONE);
                    imgArrow2.setRotation(0);
                } else {
                    layContactPersonValDT.setVisibility(View.VISIBLE);
                    imgArrow2.setRotation(270);
                }
            }
        });

        // Same toggle again, for the bank panel and the third arrow.
        layBankDt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layBankValDt.getVisibility() == View.VISIBLE) {
                    layBankValDt.setVisibility(View.GONE);
                    imgArrow3.setRotation(0);
                } else {
                    layBankValDt.setVisibility(View.VISIBLE);
                    imgArrow3.setRotation(270);
                }
            }
        });

        // Builds a fresh EditVendorFragment carrying the same vendor object under the same key and
        // lets MainActivity swap it in; the activity check covers a click that arrives after
        // detach.
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    EditVendorFragment editVendorFragment = new EditVendorFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("vendorDetails", vendorModel);
                    editVendorFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(editVendorFragment);
                }
            }
        });
    }

    /**
     * Copies each model field into its view and substitutes "-" when a string is null or empty, so
     * an empty bank name displays as "-". Nothing happens when no vendor was passed.
     */
    private void setDataToView() {
        if (vendorModel != null) {
            // A non-empty logo value is loaded through AppController as a 120 by 120 circular
            // image, with the default vendor drawable also passed; otherwise that drawable is set
            // directly.
            if (vendorModel.getCompanyLogo() != null && !vendorModel.getCompanyLogo().isEmpty()) {
                AppController.getInstance().setImageCircle(vendorModel.getCompanyLogo(), R.drawable.ic_vendor_defalut, imgCompanyLogo, 120, 120);
            } else {
                imgCompanyLogo.setImageResource(R.drawable.ic_vendor_defalut);
            }

            if (vendorModel.getCompanyName() != null && !vendorModel.getCompanyName().isEmpty()) {
                txCompanyName.setText(vendorModel.getCompanyName());
            } else {
                txCompanyName.setText("-");
            }

            if (vendorModel.getCompanyPhone() != null && !vendorModel.getCompanyPhone().isEmpty()) {
                txCompanyPhone.setText(vendorModel.getCompanyPhone());
            } else {
                txCompanyPhone.setText("-");
            }

            // Only null is checked here: the picker gets the stored name code as it is, and a null
            // code leaves the picker on whatever country it already shows.
            if (vendorModel.getCompanyCountryCode() != null) {
                ccpCompanyPhone.setCountryForNameCode(vendorModel.getCompanyCountryCode());
            }

            if (vendorModel.getCompanyEmail() != null && !vendorModel.getCompanyEmail().isEmpty()) {
                txCompanyEmail.setText(vendorModel.getCompanyEmail());
            } else {
                txCompanyEmail.setText("-");
            }

            if (vendorModel.getCompanyAddress() != null && !vendorModel.getCompanyAddress().isEmpty()) {
                txCopmanyAddress.setText(vendorModel.getCompanyAddress());
            } else {
                txCopmanyAddress.setText("-");
            }

            if (vendorModel.getCity() != null && !vendorModel.getCity().isEmpty()) {
                txCity.setText(vendorModel.getCity());
            } else {
                txCity.setText("-");
            }

            if (vendorModel.getState() != null && !vendorModel.getState().isEmpty()) {
                txState.setText(vendorModel.getState());
            } else {
                txState.setText("-");
            }

            // Country has no "-" fallback, so a null or empty value leaves the text the layout
            // defines.
            if (vendorModel.getCountry() != null && !vendorModel.getCountry().isEmpty()) {
                txCountry.setText(vendorModel.getCountry());
            }

            if (vendorModel.getPANno() != null && !vendorModel.getPANno().isEmpty()) {
                txPanNumber.setText(vendorModel.getPANno());
            } else {
                txPanNumber.setText("-");
            }

            if (vendorModel.getGSTINno() != null && !vendorModel.getGSTINno().isEmpty()) {
                txGSTINNumber.setText(vendorModel.getGSTINno());
            } else {
                txGSTINNumber.setText("-");
            }

            if (vendorModel.getOtherId() != null && !vendorModel.getOtherId().isEmpty()) {
                txOtherID.setText(vendorModel.getOtherId());
            } else {
                txOtherID.setText("-");
            }

            if (vendorModel.getAdditionalNotes() != null && !vendorModel.getAdditionalNotes().isEmpty()) {
                txAdditionalNotes.setText(vendorModel.getAdditionalNotes());
            } else {
                txAdditionalNotes.setText("-");
            }

            if (vendorModel.getName() != null && !vendorModel.getName().isEmpty()) {
                txCoPersonName.setText(vendorModel.getName());
            } else {
                txCoPersonName.setText("-");
            }

            if (vendorModel.getMobile() != null && !vendorModel.getMobile().isEmpty()) {
                txCoPersonPhone.setText(vendorModel.getMobile());
            } else {
                txCoPersonPhone.setText("-");
            }

            // Same null-only check as the company picker, applied to the contact person's country
            // code.
            if (vendorModel.getCountryCode() != null) {
                ccpCoPersonCCP.setCountryForNameCode(vendorModel.getCountryCode());
            }

            if (vendorModel.getEmail() != null && !vendorModel.getEmail().isEmpty()) {
                txCoPersonMail.setText(vendorModel.getEmail());
            } else {
                txCoPersonMail.setText("-");
            }

            if (vendorModel.getBankName() != null && !vendorModel.getBankName().isEmpty()) {
                txBankName.setText(vendorModel.getBankName());
            } else {
                txBankName.setText("-");
            }

            if (vendorModel.getBranchName() != null && !vendorModel.getBranchName().isEmpty()) {
                txBranchName.setText(vendorModel.getBranchName());
            } else {
                txBranchName.setText("-");
            }

            if (vendorModel.getAccountNumber() != null && !vendorModel.getAccountNumber().isEmpty()) {
                txAccountNumber.setText(vendorModel.getAccountNumber());
            } else {
                txAccountNumber.setText("-");
            }

            if (vendorModel.getBranchCode() != null && !vendorModel.getBranchCode().isEmpty()) {
                txBranchCode.setText(vendorModel.getBranchCode());
            } else {
                txBranchCode.setText("-");
            }
        }
    }

    /**
     * Looks up every view by id in the inflated layout, then registers this fragment as the click
     * listener on the logo area and the value fields, so taps on them reach onClick below.
     */
    private void initView(View v) {

        layVendorDt = v.findViewById(R.id.vendor_dt_header_lay);
        layContactPersonDt = v.findViewById(R.id.contact_person_dt_header_lay);
        layBankDt = v.findViewById(R.id.bank_dt_header_lay);
        layVendorValDt = v.findViewById(R.id.venodr_dt_val_lay);
        layContactPersonValDT = v.findViewById(R.id.contact_person_dt_val_lay);
        layBankDt = v.findViewById(R.id.bank_dt_header_lay);
        layBankValDt = v.findViewById(R.id.bank_dt_val_lay);

        imgArrow1 = v.findViewById(R.id.ic_arrow);
        imgArrow2 = v.findViewById(R.id.ic_arrow2);
        imgArrow3 = v.findViewById(R.id.ic_arrow3);
        imgCompanyLogo = v.findViewById(R.id.company_logo_img);
        layPicPlaceholder = v.findViewById(R.id.pic_sel_lay);

        ccpCompanyPhone = v.findViewById(R.id.ccp);
        ccpCoPersonCCP = v.findViewById(R.id.ccp_co_person);

        imgArrow1 = v.findViewById(R.id.ic_arrow);
        imgArrow2 = v.findViewById(R.id.ic_arrow2);
        imgArrow3 = v.findViewById(R.id.ic_arrow3);

        txCompanyName = v.findViewById(R.id.tx_company_name_val);
        txCompanyPhone = v.findViewById(R.id.tx_company_mobile_val);
        txCompanyEmail = v.findViewById(R.id.tx_company_mail_val);
        txCopmanyAddress = v.findViewById(R.id.tx_company_address_val);
        txCity = v.findViewById(R.id.tx_city_val);
        txState = v.findViewById(R.id.tx_state_val);
        txCountry = v.findViewById(R.id.tx_country_val);
        txPanNumber = v.findViewById(R.id.tx_pan_val);
        txGSTINNumber = v.findViewById(R.id.tx_gstin_val);
        txOtherID = v.findViewById(R.id.tx_otherid_val);
        txAdditionalNotes = v.findViewById(R.id.tx_notes_val);

        txCoPersonName = v.findViewById(R.id.tx_co_person_name_val);
        txCoPersonPhone = v.findViewById(R.id.tx_co_person_mobile_val);
        txCoPersonMail = v.findViewById(R.id.tx_co_person_mail_val);

        txBankName = v.findViewById(R.id.tx_bank_name_val);
        txBranchName = v.findViewById(R.id.tx_branch_name_val);
        txAccountNumber = v.findViewById(R.id.tx_account_no_val);
        txBranchCode = v.findViewById(R.id.tx_branch_code_val);

        editFab = v.findViewById(R.id.fab);

        layPicPlaceholder.setOnClickListener(this);

        txCompanyName.setOnClickListener(this);
        txCompanyPhone.setOnClickListener(this);
        txCompanyEmail.setOnClickListener(this);
        txCopmanyAddress.setOnClickListener(this);
        txCity.setOnClickListener(this);
        txState.setOnClickListener(this);
        txCountry.setOnClickListener(this);
        txPanNumber.setOnClickListener(this);
        txGSTINNumber.setOnClickListener(this);
        txOtherID.setOnClickListener(this);
        txAdditionalNotes.setOnClickListener(this);
        txCoPersonName.setOnClickListener(this);
        txCoPersonPhone.setOnClickListener(this);
        txCoPersonMail.setOnClickListener(this);
        txBankName.setOnClickListener(this);
        txBranchName.setOnClickListener(this);
        txBranchCode.setOnClickListener(this);

        // A vendor whose id contains "f_" gets no edit button and can only be viewed here; any
        // other vendor, or no vendor at all, keeps the button visible.
        if (vendorModel != null && vendorModel.get_id().contains("f_")) {
            editFab.setVisibility(View.GONE);
        } else {
            editFab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every registered view ends up here, whichever one was tapped; no field is editable in place,
     * and the toast points the user to the edit button instead.
     */
    @Override
    public void onClick(View v) {
        AppController.getInstance().setToast("Click on Edit button to update any details");
    }
}
