/*
 * Shows the plans passed in through the arguments as a selectable list, keeps one plan selected,
 * and opens either an upgrade or a renewal screen for it. onCreate reads the plan list and the
 * mode string, preselects the first plan, and takes the currency symbol and the school's current
 * package from the stored school data. initView then builds the list, and setBtnText labels the
 * action button from three inputs: the current package, the selected plan and the mode. Adapter
 * callbacks change the selection or open a feature popup, and that popup can also start navigation
 * for the plan it shows.
 */
package com.lorrelix.kriyoschool.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.KriyoPlansAdapter;
import com.lorrelix.kriyoschool.adapters.ViewPlanItemAdapter;
import com.lorrelix.kriyoschool.models.PromoModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.util.ArrayList;
import java.util.Objects;

public class KriyoPlansFragment extends Fragment implements KriyoPlansAdapter.SelectItemListener {
    private RecyclerView plansView;
    private KriyoPlansAdapter kriyoPlansAdapter;
    /**
     * Mode taken from the "isTo" argument. Only the exact value "Upgrade" is tested, so any other
     * value labels the button Renew whenever the label rule reaches the mode check.
     */
    private String goToVal;
    /**
     * Filled once in onCreate and handed to the adapter as its data. The adapter and this fragment
     * work on the same list.
     */
    private ArrayList<PromoModel> promoModelsList=new ArrayList<>();
    private Button btnUpgrade;
    /**
     * Symbol the adapter shows next to prices: the rupee string resource when the school's country
     * is exactly "India", otherwise "$".
     */
    private String stCurrency;
    private Shared sp=new Shared();
    private Userdata.Details currentUser;
    /**
     * Currently chosen plan. It starts as the first plan, and either the adapter's selection
     * callback or the popup's button can replace it. The label rule and both navigation methods
     * read it.
     */
    private PromoModel selPromo;
    /**
     * Name of the school's existing package, compared by exact string match against "Free", "Free
     * Trial" and plan names.
     */
    private String stCurrentPkg;
    private BottomSheetDialog viewFeaturesDailog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if(bundle!=null){
            // requireNonNull throws when arguments exist but carry no "promos" list, so callers
            // must always supply it.
            promoModelsList.addAll(Objects.requireNonNull(bundle.getParcelableArrayList("promos")));
            // Preselecting the first plan gives setBtnText and the adapter a starting selection.
            // The label rule dereferences selPromo, so at least one plan must be passed.
            if(promoModelsList!=null&&promoModelsList.size()>0)
            selPromo=promoModelsList.get(0);
            goToVal=bundle.getString("isTo");
        }
        // Runs even when there are no arguments and relies on a school record already being
        // stored.
        currentUser=sp.getCurrentSchool(getActivity());
        if(currentUser.getSchoolCountry().equals("India"))
            stCurrency=getActivity().getResources().getString(R.string.amount_with_rupees);
        else
            stCurrency="$";
        stCurrentPkg=currentUser.getPackage_();
       }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_kriyo_plans_lay,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be MainActivity because of these casts. The screen locks the drawer, hides
        // the header icons and sets its own title.
        if(getActivity()!=null){
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity)getActivity()).hideKeyboard(getActivity());
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity)getActivity()).center_title1.setText("Select a Plan");
        }
        // Must come before the listener below, because initView is what assigns btnUpgrade.
        initView(view);
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity()!=null) {
                    // The label is compared case-insensitively, so "Upgrade" leads to goToUpgrade
                    // and "Renew" (or any other label) leads to goToRenewal.
                    if(btnUpgrade.getText().toString().equalsIgnoreCase("UPGRADE"))
                        goToUpgrade();
                    else
                        goToRenewal();
                }
            }
        });

    }

    private void initView(View view) {
        btnUpgrade=view.findViewById(R.id.upgrade_btn);
        // Labels the button before the list exists. This needs btnUpgrade found first and selPromo
        // already chosen in onCreate.
        setBtnText();
        plansView=view.findViewById(R.id.offers_view);
        // The adapter gets the initial selection and the currency, and takes this fragment as the
        // listener for selectedOffer and goToViewPackages.
        kriyoPlansAdapter=new KriyoPlansAdapter(getActivity(), promoModelsList, this,selPromo,stCurrency);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        plansView.setLayoutManager(layoutManager);
        plansView.setAdapter(kriyoPlansAdapter);
        kriyoPlansAdapter.notifyDataSetChanged();

    }

    @Override
    public void selectedOffer(PromoModel promoModel) {
        selPromo=promoModel;
        // Passes the choice back to the adapter so that its own selection state follows the tap.
        // Then the button is relabelled for the new plan.
        kriyoPlansAdapter.setSelectedOffer(promoModel);
        setBtnText();

    }

    private void setBtnText() {
        // Renewal applies only when the school is on a free package or already owns the selected
        // plan, and only when the mode is not "Upgrade". Example: current package "Free Trial"
        // with mode "Renewal" gives "Renew". Current package "Kriyo Standard" with "Kriyo Pro"
        // selected gives "Upgrade" whatever the mode.
        if(stCurrentPkg.equals("Free")||stCurrentPkg.equals("Free Trial")||stCurrentPkg.equals(selPromo.getPackageName())){
            if(goToVal.equals("Upgrade")){
                btnUpgrade.setText("Upgrade");}
            else
                btnUpgrade.setText("Renew");
        }
        else
            btnUpgrade.setText("Upgrade");
    }

    @Override
    public void goToViewPackages(PromoModel promoModel) {
        openViewPackagesPopup(promoModel);
    }

    /**
     * Builds a bottom sheet that lists the features of the tapped plan. Its button applies the
     * same Upgrade/Renew rule, but to the tapped plan rather than the current selection.
     */
    private void openViewPackagesPopup(PromoModel promoModel) {
        if(getActivity()!=null) {
            ArrayList<String> sharedFeaturesList = new ArrayList<>();
            ArrayList<String> standardFeaturesList = new ArrayList<>();
            ArrayList<String> proFeaturesList = new ArrayList<>();

            sharedFeaturesList.add("Student Assessments");
            sharedFeaturesList.add("Progress Reports");
            sharedFeaturesList.add("Staff Communication");
            sharedFeaturesList.add("Inventory Management");
            sharedFeaturesList.add("Student & Staff ID Cards");
            sharedFeaturesList.add("Premium Customer Support");
            sharedFeaturesList.add("Customisable Configurations");
            sharedFeaturesList.add("Unlimited Archive Profiles");
            sharedFeaturesList.add("Live School Bus Tracking");

            standardFeaturesList.add("Unlimited Staff Users");
            standardFeaturesList.add("Centralised Admission Inquires");
            standardFeaturesList.add("Digital fee invoices & receipts");
            standardFeaturesList.add("Customisable to your needs");
            standardFeaturesList.add("Digital Diary to Engage Parents");
            standardFeaturesList.add("Insightful Reports");
            standardFeaturesList.add("Custom Staff Permissions");
            standardFeaturesList.add("Contactless Check-in/out");
            standardFeaturesList.add("Daycare specific features");
            standardFeaturesList.add("Share Photos, Videos & Docs");
            standardFeaturesList.add("Digital Notice Board");
            standardFeaturesList.add("Events & Holiday Calendar");
            standardFeaturesList.add("Activity Log of the School");
            standardFeaturesList.add("Expenses Management");
            standardFeaturesList.add("CCTV Live Streaming");
            standardFeaturesList.add("No Cap on Usage");
            standardFeaturesList.add("Reliable in-app Support");

            // The pro list is the 9 shared features followed by the 17 standard ones, 26 entries
            // in all. Any other plan name shows only the 17.
            proFeaturesList.addAll(sharedFeaturesList);
            proFeaturesList.addAll(standardFeaturesList);



             viewFeaturesDailog=new BottomSheetDialog(getActivity());
            viewFeaturesDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            viewFeaturesDailog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            viewFeaturesDailog.setCanceledOnTouchOutside(true);
            viewFeaturesDailog.setContentView(R.layout.view_features_dilaog_lay);
            ImageView closeImgView=viewFeaturesDailog.findViewById(R.id.img_clear);
            TextView pkgName=viewFeaturesDailog.findViewById(R.id.tx_pkg_name);
            RecyclerView recyclerView=viewFeaturesDailog.findViewById(R.id.features_view);
            // This local button hides the field of the same name. Inside the click listener below,
            // btnUpgrade means the dialog's button.
            final MaterialButton btnUpgrade=viewFeaturesDailog.findViewById(R.id.btn_upgrade);
            if(stCurrentPkg.equals("Free")||stCurrentPkg.equals("Free Trial")||stCurrentPkg.equals(promoModel.getPackageName())){
                if(goToVal.equals("Upgrade")){
                    btnUpgrade.setText("Upgrade");}
                else
                    btnUpgrade.setText("Renew");
            }
            else
                btnUpgrade.setText("Upgrade");

            closeImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewFeaturesDailog!=null&&viewFeaturesDailog.isShowing())
                        viewFeaturesDailog.dismiss();
                }
            });
            pkgName.setText(promoModel.getPackageName());
            final GridLayoutManager layoutManager=new GridLayoutManager(getActivity(),1);
            recyclerView.setLayoutManager(layoutManager);
            ViewPlanItemAdapter viewPlanItemAdapter;
            // Exact, case-sensitive match on the plan name decides which feature list is shown.
            if(promoModel.getPackageName().equals("Kriyo Pro"))
                viewPlanItemAdapter=new ViewPlanItemAdapter(getActivity(),proFeaturesList);
            else
                viewPlanItemAdapter=new ViewPlanItemAdapter(getActivity(),standardFeaturesList);

            recyclerView.setAdapter(viewPlanItemAdapter);
            viewPlanItemAdapter.notifyDataSetChanged();

            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getActivity()!=null) {
                        if(viewFeaturesDailog!=null)
                            viewFeaturesDailog.dismiss();
                        // Navigation uses the plan being viewed even if the list has a different
                        // plan selected. The adapter's selection is not updated here.
                        selPromo=promoModel;
                        if(btnUpgrade.getText().toString().equalsIgnoreCase("UPGRADE"))
                            goToUpgrade();
                        else
                            goToRenewal();
                    }
                }
            });
            // The sheet is shown only while the host activity exists and is not finishing.
            if(getActivity()!=null&&!getActivity().isFinishing()){
                if(getActivity()!=null)
                    viewFeaturesDailog.show();
            }
        }

    }

    private void goToRenewal() {
        if(getActivity()!=null){
            if(selPromo!=null) {
                Bundle bundle=getArguments();
                // Drops the plan list and the mode from the incoming argument bundle. The bundle
                // then travels on with only the chosen plan under "selPromo" plus any other keys
                // the caller put in.
                bundle.remove("promos");
                bundle.remove("isTo");
                bundle.putParcelable("selPromo", selPromo);
                KriyoRenewalFragment kriyoRenewalFragment=new KriyoRenewalFragment();
                kriyoRenewalFragment.setArguments(bundle);
                ((MainActivity)getActivity()).replaceFragment(kriyoRenewalFragment);
            }
            else {
                // Reached only when no plan is selected.
                AppController.getInstance().setToast("Select a promo to upgrade");
            }
        }
    }

    /**
     * Mirrors goToRenewal, but sends the same bundle shape to UpgradeFragment.
     */
    private void goToUpgrade() {
        if(getActivity()!=null){
            if(selPromo!=null) {
                Bundle bundle=getArguments();
                bundle.remove("promos");
                bundle.remove("isTo");
                bundle.putParcelable("selPromo", selPromo);
                UpgradeFragment upgradeFragment=new UpgradeFragment();
                upgradeFragment.setArguments(bundle);
                ((MainActivity)getActivity()).replaceFragment(upgradeFragment);
            }
            else {
                AppController.getInstance().setToast("Select a promo to upgrade");
            }
        }


    }
}
