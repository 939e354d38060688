/*
 * Plays a local video file, given as a "videoPath" argument, on a custom surface view by driving
 * MediaPlayer directly, and acts as the MediaPlayerControl behind a MediaController shown on
 * touch. onViewCreated creates a player through playVideo; when the surface becomes ready,
 * surfaceCreated swaps in a prepared player bound to that surface, and its first rendered frame
 * pauses and rewinds it to 0. onPause releases the current player, and every control method checks
 * the player for null. The tag menu action opens VideoTagMainFragent with the file's Uri.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.remote.InputStreamVolleyRequest;
import com.lorrelix.kriyoschool.views.VideoSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoViewFragment extends Fragment implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaController.MediaPlayerControl,
        MediaPlayer.OnVideoSizeChangedListener {


    private static final String TAG = VideoViewFragment.class.getSimpleName();
    VideoView videoView;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private VideoSurfaceView mSurfaceView;
    private Handler handler;
    private Runnable runnable;
    AmazonS3Client s3;
    int width, height;
    MediaController mediaController;
    Uri videoUri;
    InputStreamVolleyRequest request;
    private String videoAbsPath;
    private ProgressBar progressBar;
    /**
     * Holds the player currently in use; it is null before setup, after a failed setup and after
     * onPause.
     */
    private boolean isContinuously = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The Uri is built only when the "videoPath" key is present; otherwise videoUri stays
        // null.
        if (getArguments() != null && getArguments().containsKey("videoPath")) {
            videoAbsPath = getArguments().getString("videoPath");
            File videoFile = new File(videoAbsPath);
            videoUri = Uri.fromFile(videoFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_view_frag, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The tag action hands the Uri over under "videoUri", the key VideoTagMainFragent reads.
        // It checks only that arguments exist, not that a path was given.
        MenuItem menuItem = menu.findItem(R.id.menu_tag);
        menuItem.setVisible(true);
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getArguments() != null) {

                    VideoTagMainFragent fragment = new VideoTagMainFragent();
                    Bundle b = new Bundle();
                    b.putParcelable("videoUri", videoUri);
                    fragment.setArguments(b);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                } else {
                    AppController.getInstance().setToast("Select Video");
                }

            }

        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Video");
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        // Reads the screen size into width and height.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        handler = new Handler();
        mSurfaceView = view.findViewById(R.id.surface_view);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Two players are created. playVideo runs here, and surfaceCreated later releases it and
        // builds a second player in its place. Only the last player is released in onPause.
        playVideo();
        // Any touch on the surface shows the controller; returning false lets the touch continue
        // to other handlers.
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController != null) {
                    mediaController.show();
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        // Binds the new player to the holder passed to this callback, so frames draw on this
        // surface.
        mMediaPlayer.setDisplay(surfaceHolder);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        try {
            mMediaPlayer.setDataSource(getContext(), videoUri);
            // The size is read before prepare(), when MediaPlayer may still report 0 for
            // dimensions it has not determined yet.
            mSurfaceView.setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            mMediaPlayer.prepare();
            mediaController = new MediaController(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }

        // An AtomicBoolean gives the anonymous listener a final holder it can flip; compareAndSet
        // makes the pause and rewind happen only on the first rendering start.
        AtomicBoolean showedFirstFrame = new AtomicBoolean(false);
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (showedFirstFrame.compareAndSet(false, true)) {
                        mMediaPlayer.pause();
                        mMediaPlayer.seekTo(0);

                    }
                }
                return false;
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Stops and frees the player, drops a pending controller-show runnable and hides the
     * controller. Each step is null-guarded, so calling it with nothing set up is harmless.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, or null if creation fails. In that
     * case the getVideoWidth call throws, the exception is caught, and mMediaPlayer stays null.
     */
    private void playVideo() {
        try {
            mediaController = new MediaController(getActivity());
            mMediaPlayer = MediaPlayer.create(getActivity(), videoUri);
            mSurfaceView.setVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Starts playback and attaches the controller to this fragment as its player control. The show
     * call is posted through the handler, and the runnable is kept in a field so
     * releaseMediaPlayer can cancel it.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaController.setMediaPlayer(VideoViewFragment.this);
            mediaController.setAnchorView(mSurfaceView);
            handler.post(runnable = new Runnable() {
                public void run() {
                    mediaController.setEnabled(true);
                    mediaController.show();
                }
            });
        }
    }

    @Override
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * With no player, the controller gets a duration and position of 0.
     */
    @Override
    public int getDuration() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int i) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Reports no buffering, since the source is a local file Uri.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    /**
     * Logs a screen-view analytics event on each resume while attached.
     */
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Video View");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoViewFragment");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

}
