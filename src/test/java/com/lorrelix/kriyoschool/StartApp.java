/*
 * Runs the app headless as a one-shot program rather than as a check. The single method owns the
 * backend's lifetime. It walks the chain of activities that Splash starts, within a bounded number
 * of hops, and calls settle between hops; settle advances both the main looper's clock and real
 * time. show then reads the final activity's view tree twice: once as printed text and once drawn
 * into a bitmap.
 */
package com.lorrelix.kriyoschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorrelix.kriyoschool.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backendstub.Backend;

/**
 * The start command (README): starts the backend replacement with its seed data, points the app at it,
 * launches SplashActivity, follows the activities it starts until the screen settles, prints what the
 * screen shows and saves it to target/screen.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // baseUrl is read after start so the app gets the address the running stub actually
        // serves.
        Backend backend = Backend.start(0);
        // Must be set before SplashActivity is built, so the app already has the stub's address
        // when it starts.
        System.setProperty("kriyo.backend", backend.baseUrl());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // At most ten hops stops a chain of activities that keep starting one another; the
            // loop ends early once an activity starts nothing.
            for (int i = 0; i < 10; i++) {
                settle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) break;
                // Builds the class the intent names; Class.forName throws if that class is not on
                // the test classpath.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
            }
            settle();
            show(activity);
        } finally {
            // The finally block stops the backend even when building or drawing an activity
            // throws.
            backend.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // Sixty rounds advance 6 s of looper time (60 × 100 ms) and sleep about 1.2 s of real time
        // (60 × 20 ms), so replies handled on other threads have time to post back to the main
        // looper.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        // Only a FragmentActivity exposes support fragments; of those, only visible fragments are
        // printed.
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) System.out.println("Fragment: " + f.getClass().getSimpleName());
            }
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Texts:" + texts);
        // Measured and laid out at exactly 1080 × 1920 pixels, the bitmap's size, so the drawing
        // fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        // Creates the target directory when it is missing; the path is relative to the working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text is printed when present; otherwise a non-empty hint is printed, marked
            // "(hint)". Buttons are TextViews, so their labels are listed too.
            if (text != null && text.length() > 0) texts.append("\n  ").append(text);
            else if (hint != null && hint.length() > 0) texts.append("\n  (hint) ").append(hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
