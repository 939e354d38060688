/*
 * Shows a card's name in the shared title bar and its details text in the layout, both taken from
 * the arguments.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;

/**
 * A Get-Started card's text, opened from Home: the card's name as the title ("name") and its
 * detailed text ("details").
 */
public class GetStartedTextDetailsFragment extends Fragment {
    private String name, details;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both strings stay null, and TextView.setText shows null as empty text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            details = bundle.getString("details");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.get_started_text_details_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity: the lines below cast to it to lock portrait and the
        // drawer, hide the header icons and profile picture, and set the title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(name);
        ((TextView) view.findViewById(R.id.tx_details)).setText(details);
    }
}
