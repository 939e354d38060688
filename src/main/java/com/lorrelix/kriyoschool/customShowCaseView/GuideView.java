/*
 * Builder collects the target, the two texts, their sizes and three modes, and build makes the
 * view. show then adds the view at full size to the activity's decor view. On layout the message
 * box goes below the target's circle when gravity is auto and the box fits, otherwise above it,
 * and centred when the target has no width. Drawing fills the whole view with a dark translucent
 * colour through an even-odd path, so the circle added for PointerType.circle stays clear. With
 * DismissType.selfView a click anywhere on the overlay removes it and calls the listener.
 */
package com.lorrelix.kriyoschool.customShowCaseView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.kriyoschool.customShowCaseView.config.DismissType;
import com.lorrelix.kriyoschool.customShowCaseView.config.Gravity;
import com.lorrelix.kriyoschool.customShowCaseView.config.PointerType;

/**
 * One step of an on-screen tour: the screen is dimmed except for a circle around the target
 * view, and a box with a title and a text is placed next to the target. It covers the activity's
 * window until it is dismissed; the guide listener is then told, with the target view.
 */
public class GuideView extends FrameLayout {

    /**
     * ARGB value: alpha 0xB3 (179 of 255, about 70%) over black.
     */
    private static final int DIM_COLOR = 0xB3000000;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    /**
     * Both location arrays are reused on every layout and draw, so no new arrays are made.
     */
    private final int[] targetLocation = new int[2];
    private final int[] selfLocation = new int[2];
    private final View targetView;
    private final DismissType dismissType;
    private final Gravity gravity;
    private final PointerType pointerType;
    private final GuideListener guideListener;
    private final LinearLayout messageView;

    private GuideView(Builder builder) {
        super(builder.context);
        // ViewGroups skip onDraw by default, and without this line the dim layer would never be
        // painted.
        setWillNotDraw(false);
        this.targetView = builder.targetView;
        this.dismissType = builder.dismissType;
        this.gravity = builder.gravity;
        this.pointerType = builder.pointerType;
        this.guideListener = builder.guideListener;
        dimPaint.setColor(DIM_COLOR);
        // With even-odd filling, points inside both the rectangle and the circle count as covered
        // twice and are left unpainted, which cuts the hole.
        dimPath.setFillType(Path.FillType.EVEN_ODD);

        float density = getResources().getDisplayMetrics().density;
        // 12 dp in pixels; at density 2.0 this is 24 px. It is used for the inner padding and the
        // side margins.
        int padding = (int) (12 * density);
        messageView = new LinearLayout(getContext());
        messageView.setOrientation(LinearLayout.VERTICAL);
        messageView.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        messageView.setBackground(background);

        TextView title = new TextView(getContext());
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize);
        messageView.addView(title);
        TextView content = new TextView(getContext());
        content.setText(builder.contentText);
        content.setTextColor(Color.DKGRAY);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
        messageView.addView(content);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        // Added at wrap size at the top left; onLayout sets its vertical position.
        addView(messageView, params);

        // A click listener makes the overlay clickable, so it takes the touches under it whatever
        // the dismiss type.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GuideView.this.dismissType == DismissType.selfView) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Covers the activity's window with this guide.
     */
    public void show() {
        // Nothing is shown when the guide was built with a context that is not an Activity, such
        // as the application context.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        // The decor view covers the whole window, status bar area included, so the overlay lies
        // over every view of the activity.
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Can be called when the guide isn't attached. The listener is still called on every call,
        // so calling dismiss twice notifies it twice.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (guideListener != null) {
            guideListener.onDismiss(targetView);
        }
    }

    /**
     * The target's centre and radius in this view's coordinates, or null when it has no size.
     */
    private float[] targetCircle() {
        // The width is 0 until the target has been laid out; then there is no hole and the box is
        // centred. Only the width is checked.
        if (targetView == null || targetView.getWidth() == 0) {
            return null;
        }
        // Subtracting this view's own screen position gives the circle in this view's coordinates,
        // even when the decor view is offset on screen.
        targetView.getLocationOnScreen(targetLocation);
        getLocationOnScreen(selfLocation);
        float cx = targetLocation[0] - selfLocation[0] + targetView.getWidth() / 2f;
        float cy = targetLocation[1] - selfLocation[1] + targetView.getHeight() / 2f;
        // Half the diagonal, so the circle covers the target's corners; a 120 by 90 target gives
        // hypot 150 and a radius of 75.
        float radius = (float) Math.hypot(targetView.getWidth(), targetView.getHeight()) / 2f;
        return new float[]{cx, cy, radius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float[] circle = targetCircle();
        int height = bottom - top;
        // Valid here because super.onLayout has just placed the box.
        int boxHeight = messageView.getHeight();
        float y;
        if (circle == null) {
            y = (height - boxHeight) / 2f;
        } else if (gravity == Gravity.auto && circle[1] + circle[2] + boxHeight < height) {
            y = circle[1] + circle[2];
        } else {
            // Used when the box doesn't fit below or gravity isn't auto. With centre y 850 it
            // gives max(0, 850 - 75 - 200) = 575. The clamp at 0 keeps the box on screen but may
            // let it overlap the circle.
            y = Math.max(0, circle[1] - circle[2] - boxHeight);
        }
        // setY places the box relative to this view's top and overrides where the frame layout put
        // it.
        messageView.setY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every draw, because the target may have moved or changed size since the last
        // frame.
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        float[] circle = targetCircle();
        if (circle != null && pointerType == PointerType.circle) {
            dimPath.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        // Children are drawn after onDraw, so the message box sits above the dim layer.
        super.onDraw(canvas);
    }

    public static class Builder {
        private final Context context;
        private View targetView;
        private String title;
        private String contentText;
        private int titleTextSize = 16;
        private int contentTextSize = 14;
        /**
         * Defaults: a tap on the overlay dismisses it, the box goes under the target when it fits,
         * and a circular hole is cut.
         */
        private DismissType dismissType = DismissType.selfView;
        private Gravity gravity = Gravity.auto;
        private PointerType pointerType = PointerType.circle;
        private GuideListener guideListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Title size in sp.
         */
        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        /**
         * Text size in sp.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setPointerType(PointerType pointerType) {
            this.pointerType = pointerType;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        /**
         * Each call makes a new, unattached view; nothing appears until show is called on it.
         */
        public GuideView build() {
            return new GuideView(this);
        }
    }
}
