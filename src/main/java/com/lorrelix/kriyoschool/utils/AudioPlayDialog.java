/*
 * Plays one audio Uri in a dialog with a play/pause button, a seek bar and an mm:ss label.
 * playSong toggles playback: pausing releases the MediaPlayer entirely, and resuming builds a new
 * one and seeks to the saved currentPosition. Each start launches a background thread running run,
 * which copies the player's position into currentPosition and the seek bar once a second.
 * currentPosition is shared by that thread, the seek bar handlers and playSong, and onStop
 * releases the player.
 */
package com.lorrelix.kriyoschool.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.network.AppController;

import java.util.concurrent.TimeUnit;

public class AudioPlayDialog extends Dialog implements Runnable {
    private Activity context;
    private Uri audioUri;
    private String fileName;
    //UI
    private TextView txSongTitle, txDuration;
    private SeekBar seekBar;
    private FloatingActionButton fab;
    //media
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set only while a pause is being handled, so that the same playSong call skips the restart
     * block; it is reset to false at the end of every call.
     */
    boolean wasPlaying = false;
    /**
     * Playback position in milliseconds, kept across a pause so the next start can seek back to
     * it.
     */
    int currentPosition = 0;

    public AudioPlayDialog(Context context) {
        super(context);
    }

    public AudioPlayDialog(Activity context, Uri audioUri, String fileName) {
        super(context);
        this.context = context;
        this.audioUri = audioUri;
        this.fileName = fileName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_dialog_lay);
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.CENTER;
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.dimAmount = 0.7f;
        windowParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        initView();
    }

    private void initView() {
        txSongTitle = findViewById(R.id.tx_song_title);
        txDuration = findViewById(R.id.tx_duration);
        seekBar = findViewById(R.id.seek_bar);
        fab = findViewById(R.id.fab);
        txSongTitle.setText(fileName);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txDuration.setVisibility(View.VISIBLE);
                // Progress is in milliseconds. For example, 125000 gives 2 minutes and 125 - 120 =
                // 5 seconds, shown as "02:05".
                String time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(progress),
                        TimeUnit.MILLISECONDS.toSeconds(progress) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))
                );
                txDuration.setText(time);
                // A player that exists but is not playing is released and the bar is reset. The
                // setProgress(0) call fires this listener again with 0, which skips this block.
                if (progress > 0 && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    clearMediaPlayer();
                    fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_play_arrow_24));
                    seekBar.setProgress(0);
                    currentPosition = 0;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                txDuration.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // While paused, the new position is only stored, and the next playSong seeks to
                // it. While playing, the player jumps there at once.
                currentPosition = seekBar.getProgress();
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            }
        });
        // Playback starts as soon as the dialog is created.
        playSong();
    }

    public void playSong() {
        try {
            // Pause path: the player is released rather than paused, and wasPlaying stops the
            // block below from restarting it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                clearMediaPlayer();
                wasPlaying = true;
                fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_play_arrow_24));
            }
            if (!wasPlaying) {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                fab.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_pause_24));
                // Each new player needs its data source set and a synchronous prepare before the
                // duration can be read or playback started.
                mediaPlayer.setDataSource(context, audioUri);
                mediaPlayer.prepare();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setLooping(false);
                // The bar's maximum is the duration in milliseconds, so progress and
                // currentPosition use the same unit.
                seekBar.setMax(mediaPlayer.getDuration());
                if (currentPosition != 0) {
                    mediaPlayer.seekTo(currentPosition);
                }
                mediaPlayer.start();
                // A new progress thread is started on each start; the previous one exits once it
                // sees its player gone or stopped.
                new Thread(this).start();
            }
            wasPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().setToast("Unable to play this audio file");
        }
    }

    /**
     * Callers must ensure mediaPlayer is non-null. After this call the field is null, which the
     * progress thread and playSong check for.
     */
    private void clearMediaPlayer() {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the position and frees the player whenever the dialog stops.
        currentPosition = 0;
        if (mediaPlayer != null) {
            clearMediaPlayer();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    // Moves the seek bar along with playback once a second until playback stops or ends
    @Override
    public void run() {
        int total;
        try {
            if (mediaPlayer == null) {
                return;
            }
            // Reads the position and total once up front; a player that is already released makes
            // the thread end here.
            currentPosition = mediaPlayer.getCurrentPosition();
            total = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            while (true) {
                // A local copy is used so the null check and isPlaying test apply to the same
                // object.
                MediaPlayer player = mediaPlayer;
                if (player == null || !player.isPlaying() || currentPosition >= total) {
                    return;
                }
                try {
                    Thread.sleep(1000);
                    // If the player was released during the sleep, the field is null here, and the
                    // resulting exception ends the thread.
                    currentPosition = mediaPlayer.getCurrentPosition();
                } catch (InterruptedException ie) {
                    return;
                } catch (Exception e) {
                    return;
                }
                seekBar.setProgress(currentPosition);
            }
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }
}
