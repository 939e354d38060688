/*
 * Shows the people who reacted to a diary post. It reads the "likesList" and "diaryAction"
 * arguments in onCreate, sets MainActivity's title and hides its icons, then shows either the list
 * through LikesAdapter or an empty-state layout whose message depends on diaryAction.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.LikesAdapter;
import com.lorrelix.kriyoschool.models.ActivityData;

import java.util.ArrayList;

public class DisplyLikesInfoFragment extends Fragment {

    private RecyclerView rvLikesInfoView;
    private LikesAdapter mLikesAdapter;
    /**
     * Filled from the "likesList" argument and handed to the adapter, whose rows show the people
     * who reacted.
     */
    private ArrayList<ActivityData.DiaryResponse> diaryLikesList = new ArrayList<>();
    /**
     * Used only when the list is empty, to pick which empty-state message is shown.
     */
    private String diaryAction;
    private LinearLayout emptyContentLay;
    private TextView emptyText2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, the list stays empty and diaryAction stays null, which leads to the
        // "didn't allow" message below.
        if (bundle != null) {
            diaryLikesList.clear();
            diaryLikesList.addAll(bundle.getParcelableArrayList("likesList"));
            diaryAction = bundle.getString("diaryAction");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.display_likes_info_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).center_title1.setText("People who reacted");
        intitView(view);
    }


    private void intitView(View view) {
        rvLikesInfoView = view.findViewById(R.id.re_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLikesInfoView.setLayoutManager(mLayoutManager);
        // The adapter is built with the list even when it is empty, so the RecyclerView always has
        // an adapter attached.
        mLikesAdapter = new LikesAdapter(getActivity(), diaryLikesList);
        rvLikesInfoView.setAdapter(mLikesAdapter);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText2 = view.findViewById(R.id.text_2);
        // Sets a default text; the empty branch below always replaces it, and the non-empty branch
        // hides the layout that holds it.
        emptyText2.setText("No likes yet!");

        // With at least one entry, the list is passed to setData again, then the list is shown and
        // the empty-state layout is hidden.
        if (diaryLikesList.size()>0){
            mLikesAdapter.setData(getActivity(), diaryLikesList);
            rvLikesInfoView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        }else {
            rvLikesInfoView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);

            // An empty list with a null, empty or "Comment" action shows that likes were not
            // allowed. Any other action, for example "Like", shows "No Likes yet!".
            if (diaryAction==null||diaryAction.isEmpty()||diaryAction.equals("Comment")){
                emptyText2.setText("You didn't allow Parents to Like this post");

            }else {
                emptyText2.setText("No Likes yet!");
            }

        }
    }
}
