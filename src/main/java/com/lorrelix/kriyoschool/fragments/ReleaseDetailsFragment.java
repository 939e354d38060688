/*
 * Fetches the release notes as a JSON array and renders them as plain text in one TextView.
 * onViewCreated sets up the host activity's header and, when online, shows the progress dialog and
 * sends a GET tagged "releaseNotes". notifySuccess formats every release into a single string.
 * notifyError closes the dialog and reacts only to connection failures. The dialog is opened only
 * when the request is sent and is closed on success, on error or when the view is destroyed.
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

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What's New: the app's release notes from the static help file ReleaseNotes.json, newest first;
 * each release as {"version", "date", "notes": [..]}.
 */
public class ReleaseDetailsFragment extends Fragment implements IResult {
    private TextView txNotes;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.release_details_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("What's New");
        // Bound before the request goes out, because notifySuccess writes into it when the reply
        // arrives.
        txNotes = view.findViewById(R.id.tx_notes);
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            // notifySuccess casts the response to a JSONArray, so this request has to produce an
            // array.
            new VolleyService(this).tokenBaseA(Request.Method.GET, "https://app-bucket.example/Help/ReleaseNotes.json", null, "releaseNotes", null);
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        JSONArray releases = (JSONArray) response;
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < releases.length(); i++) {
                JSONObject release = releases.getJSONObject(i);
                // For a release with version "2.1" and notes "A" and "B", the text gains "Version
                // 2.1 - <date>", then "• A" and "• B", then a blank line.
                sb.append("Version ").append(release.getString("version")).append(" - ").append(release.getString("date")).append('\n');
                JSONArray notes = release.getJSONArray("notes");
                for (int j = 0; j < notes.length(); j++) {
                    sb.append("\u2022 ").append(notes.getString(j)).append('\n');
                }
                // The blank line separates one release from the next.
                sb.append('\n');
            }
        } catch (JSONException e) {
            // A malformed release ends the loop, but the text built up to that point is still
            // shown below.
            e.printStackTrace();
        }
        // trim drops the newlines after the last release. An empty array leaves the view showing
        // an empty string.
        txNotes.setText(sb.toString().trim());
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Only connectivity errors give any feedback. Any other error just closes the dialog and
        // leaves the notes empty.
        if ((error instanceof NoConnectionError || error instanceof NetworkError) && getActivity() != null) {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away while the request is still outstanding.
        MyProgressDialog.dismiss();
    }
}
