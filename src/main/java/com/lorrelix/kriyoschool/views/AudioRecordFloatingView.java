/*
 * A floating record control that toggles between an idle "Start" state and a recording state each
 * time its hint icon is tapped. The isStarted flag holds the current state, and each toggle swaps
 * the icon, shows or hides the cancel button and separator, then calls Start or Stop on the
 * listener. setListener must run before any tap, because it both supplies the listener and
 * attaches the click handlers that call it.
 */
package com.lorrelix.kriyoschool.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.interfaces.AudioRecordListener;

public class AudioRecordFloatingView extends FrameLayout {

    protected LayoutInflater mInflater;
    private Context mContext;

    private ImageView audioHintIcon;
    private TextView audioHintText;
    private ImageView audioCancel;
    private View separator;

    private AudioRecordListener listener;

    /**
     * False means idle; updateItems reads it to pick a branch and then flips it.
     */
    private boolean isStarted = false;

    public AudioRecordFloatingView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public AudioRecordFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * These two constructors also run init, so the layout is inflated and the view fields are set.
     */
    public AudioRecordFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AudioRecordFloatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Sets mContext here because the three- and four-argument constructors skip it, and
     * initializeView reads it; attaching to this view lets findViewById find the inflated
     * children.
     */
    protected void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.audio_record_float_item_lay, this, true);
        initializeView();
    }

    private void initializeView() {
        audioHintIcon = findViewById(R.id.audio_hint_icon);
        audioHintText = findViewById(R.id.audio_hint_text);
        audioCancel = findViewById(R.id.audio_cancel);
        separator = findViewById(R.id.separator);

        // The starting look matches the idle branch of updateItems: start icon, "Start" text,
        // cancel visible.
        audioHintIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button));
        audioHintText.setText("Start");
        audioCancel.setVisibility(VISIBLE);
    }

    public void updateText(String text) {
        audioHintText.setText(text);
    }

    /**
     * Precondition: setListener has been called, since both branches call the listener. The flag
     * is flipped before the listener call, so the listener sees the new state.
     */
    public void updateItems() {
        if (isStarted) {
            audioHintIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_button));
            updateText("Start");
            separator.setVisibility(VISIBLE);
            audioCancel.setVisibility(VISIBLE);
            isStarted = false;
            listener.Stop();
        } else {
            // The recording branch leaves the hint text as it was; updateText is the way to change
            // it.
            audioHintIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_record));
            separator.setVisibility(GONE);
            audioCancel.setVisibility(GONE);
            isStarted = true;
            listener.Start();
        }
    }

    /**
     * Calling again re-attaches both handlers; they read the field at click time, so the newest
     * listener is used.
     */
    public void setListener(AudioRecordListener listener) {
        this.listener = listener;
        setItemListeners();
    }

    private void setItemListeners() {

        // Cancel only forwards to the listener and leaves isStarted and the icons unchanged.
        audioCancel.setOnClickListener (new OnClickListener() {
            public void onClick(View v) {
                listener.cancel();
            }
        });

        audioHintIcon.setOnClickListener (new OnClickListener() {
            public void onClick(View v) {
                updateItems();
            }
        });
    }
}
