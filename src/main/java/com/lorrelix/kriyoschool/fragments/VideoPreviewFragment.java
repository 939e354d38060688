/*
 * Previews a local video file passed by absolute path in the "videoPath" argument, and lets the
 * user move on to tagging it. onCreate turns the path into a file: URI. onViewCreated plays that
 * URI in a VideoView behind a non-cancelable buffering dialog. The tag button passes the same URI,
 * as the "videoUri" parcelable, to VideoTagMainFragent through MainActivity.replaceFragment.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.network.AppController;

import java.io.File;

public class VideoPreviewFragment extends Fragment {

    private VideoView videoview;
    private Uri videoUri;
    private String videoAbsPath;
    private ProgressDialog pDialog;
    private MaterialButton tagBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; without a "videoPath" key, videoUri stays null, and
        // onViewCreated reports that with a toast.
        if (getArguments().containsKey("videoPath")) {
            videoAbsPath = getArguments().getString("videoPath");
            videoUri = Uri.fromFile(new File(videoAbsPath));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_preview_frag_lay, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity; the casts below hide its header icons and profile picture
        // and set the title before the player is built.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Video Preview");
        videoview = (VideoView) view.findViewById(R.id.VideoView);
        tagBtn = view.findViewById(R.id.tag_btn);
        tagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without arguments or an attached activity, the tap shows "Select Video" and the
                // screen stays as it is.
                if (getArguments() != null && getActivity() != null) {
                    VideoTagMainFragent fragent = new VideoTagMainFragent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("videoUri", videoUri);
                    fragent.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(fragent);
                } else {
                    AppController.getInstance().setToast("Select Video");
                }
            }
        });
        // The buffering dialog is non-cancelable. It is dismissed on prepare, on error, when
        // there is no video to play, or when setup throws.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getResources().getString(R.string.wait_message));
        pDialog.setMessage("Buffering...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // Setup continues after this branch; because the dialog is already closed, the toast is
        // the only signal that there is nothing to play.
        if (videoUri == null) {
            pDialog.dismiss();
            AppController.getInstance().setToast("Can't play this video");
        }
        try {
            //Start the MediaController
            MediaController mediacontroller = new MediaController(
                    getActivity());
            mediacontroller.setAnchorView(videoview);
            videoview.setMediaController(mediacontroller);
            videoview.setVideoURI(videoUri);

            videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    pDialog.dismiss();
                    AppController.getInstance().setToast("Can't play this video");
                    // Returning true marks the error as handled, so VideoView shows no dialog of
                    // its own and does not call the completion listener.
                    return true;
                }
            });

            videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Close the progress bar and play the video
                    pDialog.dismiss();
                    // Playback starts as soon as the file is prepared, with no user action needed.
                    mp.start();
                }
            });
            videoview.setFocusable(false);
            videoview.setClickable(false);

        } catch (Exception e) {
            // Any exception thrown while the player is set up still closes the blocking dialog.
            pDialog.dismiss();
            e.printStackTrace();
        }
    }
}
