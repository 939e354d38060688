/*
 * Displays a fixed list of eight selling points in a vertical RecyclerView. The strings are built
 * once in onCreate, and onViewCreated binds them to a new KriyoUsesAdapter each time the view is
 * created. While attached, it locks the screen to portrait and adjusts the MainActivity header, so
 * the host must be a MainActivity.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.KriyoUsesAdapter;

import java.util.ArrayList;

public class KriyoUsesFrag extends Fragment {
    private RecyclerView kriyoUsesView;
    private KriyoUsesAdapter kriyoUsesAdapter;
    private ArrayList<String> kriyoUsesList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled in onCreate rather than onViewCreated, so a recreated view reuses the same eight
        // entries instead of appending duplicates.
        kriyoUsesList=new ArrayList<>();
        kriyoUsesList.add("Complete Solution - One stop app to manage all your operations with ease");
        kriyoUsesList.add("Safe & Secure - Cloud-based application with the world-class encryption standard");
        kriyoUsesList.add("Mobile & Web - Operate on the go using mobile app or use it on Laptop");
        kriyoUsesList.add("Affordable - Great product at just half the price of similar apps");
        kriyoUsesList.add("Unlimited users - You can add any number of teachers/students");
        kriyoUsesList.add("No cap on data - We don’t limit your usage");
        kriyoUsesList.add("You data is not stuck - Download your key data anytime");
        kriyoUsesList.add("Reliable support - World class support to assist you");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.kriyo_uses_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Header changes are skipped when the fragment is detached; otherwise the casts require
        // the host to be MainActivity.
        if(getActivity() != null) {
            ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity)getActivity()).lockImage.setVisibility(View.GONE);
            ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity)getActivity()).center_title1.setText("Why use Kriyo?");
        }
        kriyoUsesView=(RecyclerView)v.findViewById(R.id.kriyo_uses_view);
        // The list is not changed after onCreate in this class, so the RecyclerView's size need
        // not depend on its item count.
        kriyoUsesView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        kriyoUsesView.setLayoutManager(mLayoutManager);
        kriyoUsesAdapter=new KriyoUsesAdapter(getActivity(),kriyoUsesList);
        kriyoUsesView.setAdapter(kriyoUsesAdapter);
        kriyoUsesAdapter.notifyDataSetChanged();
    }
}
