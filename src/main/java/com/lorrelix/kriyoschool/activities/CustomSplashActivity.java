/*
 * Shows the current school's partner logo for two seconds before opening MainActivity, or opens
 * MainActivity at once when there is no partner. The delay is posted in onResume and removed in
 * onPause, so leaving and returning restarts the full two seconds. Any extras from the launching
 * intent are passed on to MainActivity.
 */
package com.lorrelix.kriyoschool.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

public class CustomSplashActivity extends  AppCompatActivity {
    private ImageView patnerShipIcon;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Two seconds, counted again from each onResume.
     */
    private static final long SPLASH_DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        patnerShipIcon = (ImageView) findViewById(R.id.patrnership_logo);
        Userdata.Details user = new Shared().getCurrentSchool(this);
        // A missing school, or a null or empty partner value, skips the logo and the delay.
        if(user!=null&&user.getPartner()!=null&&!user.getPartner().isEmpty()) {
            // The partner logo is requested at 160 by 80, with the placeholder drawable shown
            // meanwhile.
            int width = 160;
            int height = 80;
            AppController.getInstance().setImageLogo(user.getPartner(), R.drawable.placeholder, patnerShipIcon, width, height);
            // The handler is created only in this branch, so a null mHandler tells onResume and
            // onPause that no delay is used.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    goToMainActivity();

                }

            };
        }else
        {
            goToMainActivity();
        }
    }
    private void goToMainActivity() {
        Intent mainActivity = new Intent(CustomSplashActivity.this, MainActivity.class);
        mainActivity.addCategory(Intent.CATEGORY_HOME);
        mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are copied only when present, so MainActivity receives the same extras this
        // activity was started with.
        if(getIntent().getExtras()!=null)
            mainActivity.putExtras(getIntent().getExtras());
        startActivity(mainActivity);
        finish(); // Don't need to go back to the custom splash activity
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mHandler!=null)
        mHandler.postDelayed(mRunnable, SPLASH_DURATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mHandler!=null)
        mHandler.removeCallbacks(mRunnable);
    }
}
