/*
 * Builds a pre-filled support email when the user taps one of two layouts: the issue layout calls
 * send(1) and the feedback layout calls send(0). That number picks the subject line and is also
 * passed as the request code. send gathers user details from the stored current school, the app
 * version from the package manager, and device details (model, Android release, local time, screen
 * pixels and an estimated diagonal). It then launches a send intent pinned to a single mail app.
 * The host must be MainActivity, whose toolbar, drawer and icon views onViewCreated adjusts, and
 * each resume logs a screen-view analytics event.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FeedBackFragment extends Fragment {

    private RelativeLayout issueLayout, feedbackLayout;
    Shared sp = new Shared();
    /**
     * Filled in by each send call; if the package lookup fails, version stays as it was (null on
     * the first call), and string concatenation then puts "null" in the body.
     */
    String device,version,model,PhoneModel, AndroidVersion;
    Userdata.Details currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback_frag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initView must run before the listeners below are attached, because it assigns the two
        // layout fields they use.
        initView(view);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        TextView TitleTV = toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        TitleTV.setText("FeedBack");
        issueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(1);
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(0);
            }
        });
    }

    private void send(int from) {
        device = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        PhoneModel = android.os.Build.MODEL;
        AndroidVersion = android.os.Build.VERSION.RELEASE;
        // Read again on every tap; the name, mobile number, country code and school name in the
        // body all come from this record, so a current school must already be stored.
        currentUser = sp.getCurrentSchool(getActivity());
        Date currentTime = Calendar.getInstance().getTime();
        // Locale.US keeps the digits and layout of the timestamp fixed whatever the device
        // language is.
        String currentTime1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(currentTime);
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics are in pixels for the default display; densityDpi is dots per inch, so pixels
        // divided by it gives inches per side.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        int density = dm.densityDpi;
        double wi = (double)width/(double)density;
        double hi = (double)height/(double)density;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        // Diagonal by Pythagoras: 1080x1920 pixels at 480 dpi gives 2.25 and 4.0 inches, squares
        // 5.0625 and 16, sum 21.0625, root about 4.5894.
        double screenInches = Math.sqrt(x+y);
        // The pattern keeps at most four fraction digits and drops trailing zeros; forcing '.' as
        // the separator gives 4.5894 rather than 4,5894 in locales that use a comma.
        DecimalFormat df = new DecimalFormat("###.####");
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(sym);
        String ScreenHeightinInches = df.format(screenInches);

        new Shared().getuserData(getActivity());
        // The Kriyo ID shown in the body is the country code followed directly by the mobile
        // number, with no separator.
        String kriyoId=currentUser.getMobile(), countryCode=currentUser.getCountryCode();
        try {
            // Flag 0 asks only for basic package info; on NameNotFoundException the trace is
            // printed and version keeps its earlier value.
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = info.versionName;
            int versioncode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }









        String userInfo ="User Info:"
                 + "\nUser Name: " + currentUser.getFirstname()
                + "\nKriyo ID: " + countryCode + kriyoId
                + "\nSchool Name: " + currentUser.getSchoolname() + "\nApp Version: " + version;

        String systemInfo = "System Info:"
                + "\nDevice Model: " + PhoneModel + "\nAndroid Version: " + AndroidVersion + "\nCurrent Time: " + currentTime1
                + "\nDevice Width (in DP): " + width + "\nDevice Height (in DP): " + height + "\nScreen Height(in Inches): " + ScreenHeightinInches;

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Pinning the package lets only that mail app take the intent; if it is not installed,
        // starting fails and the catch below shows a toast instead of a chooser.
        emailIntent.setPackage("com.google.android.gm");
        emailIntent.setAction(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@feedback-desk.example"});
        emailIntent.setType("message/rfc822");
        // The body opens with a "Description:" heading and blank lines for the user to type into,
        // then the user block and the system block.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Description:"
                + "\n\n\n\n" + userInfo + "\n\n" + systemInfo);
        // 0 gives the feedback subject and 1 the issue subject; any other value sends no subject.
        if (from == 0) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack for Kriyo School Android app");
        } else if (from == 1) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Issue in Kriyo School Android app");
        }
        try {
            // from is reused as the request code; onActivityResult only forwards to super, so no
            // result is acted on.
            startActivityForResult(emailIntent, from);
        } catch (Exception e) {
            e.printStackTrace();
            AppController.getInstance().setToast("No activity found to send mail.");
        }
    }

    private void initView(View view) {
        issueLayout = view.findViewById(R.id.issue_layout);
        feedbackLayout = view.findViewById(R.id.feedback_layout);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume(){
        super.onResume();
        // Logs only while attached, because FirebaseAnalytics.getInstance needs the activity as
        // its context.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Send feedback");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, FeedBackFragment.class.getSimpleName());
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

}
