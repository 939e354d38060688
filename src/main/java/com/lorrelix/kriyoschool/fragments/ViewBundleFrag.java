/*
 * Shows a read-only list of the items in an inventory bundle passed in the arguments under
 * "bundleDt". onCreate copies the bundle's items into itemsList, and onViewCreated sets up the
 * host MainActivity, uses the bundle name as the title and builds the list in initView. The edit
 * button is shown only for bundles whose type is "School"; it opens AddBundleFrag with the same
 * model under "selBundle".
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ViewBundleItemsAdapter;
import com.lorrelix.kriyoschool.models.InventoryBundleModel;

import java.util.ArrayList;

public class ViewBundleFrag extends Fragment {
    private RecyclerView bundleItemsView;
    private ViewBundleItemsAdapter viewBundleItemsAdapter;
    /**
     * Holds the items shown by the adapter, copied from the bundle in onCreate.
     */
    private ArrayList<InventoryBundleModel.Items> itemsList=new ArrayList<>();
    private FloatingActionButton editFab;
    private InventoryBundleModel bundleModel;

    public ViewBundleFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // Cleared before copying so the list holds only the items of the bundle in the arguments.
        itemsList.clear();
        if(bundle!=null){
            bundleModel=bundle.getParcelable("bundleDt");
            // Expects "bundleDt" to hold a model with a non-null item list whenever arguments
            // exist.
            itemsList.addAll(bundleModel.getItems());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_view_bundle_lay, container, false);
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity()!=null){
            ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity)getActivity()).lockDrawer();
            ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
            // The title is set only when a bundle was passed; otherwise the previous title stays.
            if(bundleModel!=null){
                ((MainActivity)getActivity()).center_title1.setText(bundleModel.getName());
            }
        }

        initView(view);

        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity()!=null){
                    AddBundleFrag addBundleFrag=new AddBundleFrag();
                    Bundle bundle=new Bundle();
                    bundle.putParcelable("selBundle",bundleModel);//send current bundle
                    addBundleFrag.setArguments(bundle);
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).replaceFragment(addBundleFrag);
                    }
                }
            }
        });
    }

    private void initView(View view) {
        editFab=(FloatingActionButton) view.findViewById(R.id.fab_edit);
        bundleItemsView=(RecyclerView) view.findViewById(R.id.bundle_items_view);
        // Tells the RecyclerView that its own size does not depend on its contents, so it skips
        // re-measuring when items change.
        bundleItemsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        bundleItemsView.setLayoutManager(layoutManager);
        viewBundleItemsAdapter=new ViewBundleItemsAdapter(getActivity(),itemsList);
        bundleItemsView.setAdapter(viewBundleItemsAdapter);
        viewBundleItemsAdapter.notifyDataSetChanged();

        // Uses the bundle from onCreate, so this fragment needs its arguments. Only "School"
        // bundles get the edit button; every other type hides it.
        if(bundleModel.getType().equals("School")){
            editFab.setVisibility(View.VISIBLE);
        }else{
            editFab.setVisibility(View.GONE);
        }
    }
}
