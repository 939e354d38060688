/*
 * Shows the sign-up choice between admin, parent and teacher, and decides which follow-up action
 * the screen offers. Tapping a role tile stores the role in selectedRole, and seUserRole restyles
 * all three tiles and swaps the visible details text and button. Admin reveals Continue, which
 * replaces this fragment with GetUserDetailsFragment; Parent reveals the parent details and
 * Download, both opening the parent app address in a browser; Teacher reveals the teacher details
 * and Login, which pops back in NewSignUpActivity. Because selectedRole lives on the fragment,
 * onViewCreated reapplies it when the view is rebuilt, and onResume logs a screen view to Firebase
 * Analytics.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.NewSignUpActivity;
import com.lorrelix.kriyoschool.network.AppController;

public class UserRoleSelectionFragment extends Fragment {
    private LinearLayout backLay;
    private LinearLayout adminMainLay, parentMainLay, teacherMainLay;
    private ImageView adminImage, parentImage, teacherImage;
    private TextView adminText, parentText, teacherText, parentDetails, teacherDetails;
    private Button btnContinue, btnDownload, btnLogin;
    /**
     * Null until a tile is tapped, then one of Admin, Parent or Teacher, matching the case labels
     * in seUserRole.
     */
    private String selectedRole = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_user_role_selection_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since every line below uses the views it assigns.
        initView(view);
        // fromHtml renders the font tags as pink text, but nothing makes Click here a separate
        // link. The listener on parentDetails makes the whole text open the parent app.
        parentDetails.setText(Html.fromHtml("This app is for teachers only. <font color='#ff4181'>'Click here'</font> to download Kriyo for Parents App." +
                "<br /><br /><font color='#ff4181'>'http://parentapp.example'</font>"));
        // Reapplies a role chosen before the view was destroyed. The null check is needed because
        // a switch on a null String throws NullPointerException.
        if(selectedRole!=null){
            seUserRole();
        }
        // The back arrow and Login both pop this fragment off the NewSignUpActivity stack.
        backLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });

        adminMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRole = "Admin";
                seUserRole();
            }
        });
        parentMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRole = "Parent";
                seUserRole();
            }
        });
        parentDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToParentApp();
            }
        });
        teacherMainLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRole = "Teacher";
                seUserRole();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // seUserRole shows Continue only in the Admin case, so tapping it after choosing
                // Admin opens the user details step.
                GetUserDetailsFragment getUserDetailsFragment = new GetUserDetailsFragment();
                ((NewSignUpActivity) getActivity()).replaceFragment(getUserDetailsFragment);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               goToParentApp();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewSignUpActivity) getActivity()).safelyPopUpTransact(null);
            }
        });
    }
    private void goToParentApp() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://parentapp.example"));
        try {
            // A device with no app for ACTION_VIEW on the address throws
            // ActivityNotFoundException, which becomes a toast instead of a crash.
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            AppController.getInstance().setToast("No activity found ");
        }
    }

    private void seUserRole() {
        // Each case gives the chosen tile the selected background with pink tint and text, and
        // turns the other two ash with the plain background. It then sets which details text and
        // which of the three buttons are visible. There is no default, so an unknown value changes
        // nothing.
        switch (selectedRole){
            case "Admin":
                adminMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_sel_background));
                parentMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                teacherMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                adminImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
                parentImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                teacherImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                adminText.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                parentText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));
                teacherText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));

                parentDetails.setVisibility(View.GONE);
                teacherDetails.setVisibility(View.GONE);
                btnContinue.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.GONE);
                btnDownload.setVisibility(View.GONE);

                break;
            // Parent gets no Continue; its only action is Download, which leads out of this app.
            case "Parent":
                adminMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                parentMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_sel_background));
                teacherMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                adminImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                parentImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
                teacherImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                adminText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));
                parentText.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));
                teacherText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));

                teacherDetails.setVisibility(View.GONE);
                parentDetails.setVisibility(View.VISIBLE);
                teacherDetails.setVisibility(View.GONE);
                btnContinue.setVisibility(View.GONE);
                btnLogin.setVisibility(View.GONE);
                btnDownload.setVisibility(View.VISIBLE);

                break;
            // Teacher hides Continue and offers Login, which returns to the previous screen
            // instead of going on with sign-up.
            case "Teacher":
                adminMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                parentMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_background));
                teacherMainLay.setBackground(getActivity().getResources().getDrawable(R.drawable.user_role_lay_sel_background));
                adminImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                parentImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.new_ash_color)));
                teacherImage.setImageTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.home_pink_color)));
                adminText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));
                parentText.setTextColor(getActivity().getResources().getColor(R.color.new_ash_color));
                teacherText.setTextColor(getActivity().getResources().getColor(R.color.home_pink_color));

                parentDetails.setVisibility(View.GONE);
                teacherDetails.setVisibility(View.VISIBLE);
                btnContinue.setVisibility(View.GONE);
                btnLogin.setVisibility(View.VISIBLE);
                btnDownload.setVisibility(View.GONE);
                break;
        }
    }

    private void initView(View view) {
        backLay = (LinearLayout) view.findViewById(R.id.back_lay);
        adminMainLay = (LinearLayout) view.findViewById(R.id.admin_main_lay);
        parentMainLay = (LinearLayout) view.findViewById(R.id.parent_main_lay);
        teacherMainLay = (LinearLayout) view.findViewById(R.id.teacher_main_lay);
        adminImage = (ImageView) view.findViewById(R.id.admin_image);
        parentImage = (ImageView) view.findViewById(R.id.parent_image);
        teacherImage = (ImageView) view.findViewById(R.id.teacher_image);
        adminText = (TextView) view.findViewById(R.id.admin_text);
        parentText = (TextView) view.findViewById(R.id.parent_text);
        teacherText = (TextView) view.findViewById(R.id.teacher_text);
        parentDetails = (TextView) view.findViewById(R.id.parent_details);
        teacherDetails = (TextView) view.findViewById(R.id.teacher_details);
        btnContinue = (Button) view.findViewById(R.id.btn_continue);
        btnDownload = (Button) view.findViewById(R.id.btn_download);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        // Bolds LOGIN inside the button label. It is set once here, since seUserRole only changes
        // the button's visibility.
        btnLogin.setText(Html.fromHtml("Have an account? <font><b>LOGIN</b></font>"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // FirebaseAnalytics.getInstance needs a context, so the event is skipped when the fragment
        // is detached.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Signup User Role Selection");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "UserRoleSelectionFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }
}
