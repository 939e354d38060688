/*
 * Shows a read-only payment history list built from PaymentsTracker entries passed in the fragment
 * arguments. onCreate copies the "list" parcelable array into a field. onViewCreated then sets the
 * activity's title and toolbar state and binds a vertical RecyclerView to
 * PaymentDetailstrackAdapter over that list.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.PaymentDetailstrackAdapter;
import com.lorrelix.kriyoschool.models.BillingAndPayment;

import java.util.ArrayList;

public class PaymentDetailsTrackerFragment extends Fragment {

    private PaymentDetailstrackAdapter paymentDetailstrackAdapter;
    private RecyclerView paymentDetailsView;
    /**
     * Owned by this fragment and handed to the adapter by reference, so the adapter shows exactly
     * what onCreate copied in.
     */
    private ArrayList<BillingAndPayment.PaymentsTracker> paymentsTrackers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        paymentsTrackers.clear();
        // Callers must supply arguments holding a "list" entry; a missing bundle or list makes
        // this method throw a NullPointerException.
        ArrayList<BillingAndPayment.PaymentsTracker> list = bundle.getParcelableArrayList("list");
        paymentsTrackers.addAll(list);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_details_tracker_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Payment History");
        paymentDetailsView = view.findViewById(R.id.details_view);
        // Tells RecyclerView that item changes never alter its own size, so it can skip relayout
        // of itself.
        paymentDetailsView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        paymentDetailsView.setLayoutManager(linearLayoutManager);
        paymentDetailstrackAdapter = new PaymentDetailstrackAdapter(getActivity(), paymentsTrackers);
        paymentDetailsView.setAdapter(paymentDetailstrackAdapter);
        // The list is already filled before the adapter is created, so this only forces an initial
        // bind.
        paymentDetailstrackAdapter.notifyDataSetChanged();
    }
}
