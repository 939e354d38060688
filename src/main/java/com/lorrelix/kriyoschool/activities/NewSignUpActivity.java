/*
 * Hosts the sign-up fragments in signup_container and starts with UserRoleSelectionFragment only
 * on a fresh launch. Each step fragment calls back into this activity to move on
 * (replaceFragment), go back (safelyPopUpTransact), check connectivity, hide the keyboard or show
 * the no-internet snackbar. Every step is a back-stack entry tagged with its fragment's simple
 * class name. The back key uses the same rule as in-screen back: pop one entry, or leave for
 * LoginActivity and finish.
 */
package com.lorrelix.kriyoschool.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.fragments.UserRoleSelectionFragment;
import com.lorrelix.kriyoschool.network.AppController;

/**
 * Hosts the sign-up steps (role, user details, OTP, schools or the new school's details), opened
 * from the login screen's sign-up hint; it starts at the role choice. Each step replaces the
 * previous one on the back stack; going back from the first step returns to the login screen.
 */
public class NewSignUpActivity extends AppCompatActivity {

    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign_up);
        // Android O (API 26) exactly is left at its default orientation; every other version is
        // forced to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        // After recreation the fragment manager restores the existing steps itself, so adding a
        // role step again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(new UserRoleSelectionFragment());
        }
    }

    /**
     * The tag doubles as the back-stack name, e.g. "UserRoleSelectionFragment".
     * commitAllowingStateLoss lets a step change go through even after onSaveInstanceState, though
     * such a transaction is not in the saved state if the activity is later restored.
     */
    public void replaceFragment(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.signup_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Goes back one step; from the first step, back to the login screen. */
    public void safelyPopUpTransact(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        // More than one entry means popping still leaves a step on screen, whereas popping the
        // only entry would empty the container. Once state is saved, popBackStack is not allowed,
        // so that case also goes to login. The tag argument is not read.
        if (fm.getBackStackEntryCount() > 1 && !fm.isStateSaved()) {
            fm.popBackStack();
        } else {
            Intent toLogin = new Intent(this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity in the task instead
            // of stacking another login screen on top.
            toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toLogin);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default fragment pop never runs and the system back key
        // follows the same rule as in-screen back buttons.
        safelyPopUpTransact(null);
    }

    public boolean haveNetworkConnection() {
        return AppController.getInstance().haveNetworkConnection();
    }

    public void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }

    public void showSnack() {
        // Returns without showing anything when the layout is missing or already detached from the
        // window.
        if (coordinatorLayout == null || coordinatorLayout.getParent() == null) {
            return;
        }
        Snackbar snack = Snackbar.make(coordinatorLayout, R.string.internetAlert, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.not_in));
        // snackbar_text is the material library's id for the message view inside the Snackbar.
        TextView tv = view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        snack.show();
    }
}
