/*
 * Shows a help page in a WebView and links it to Freshchat support. The URL, title and category
 * come from the fragment arguments in onCreate, and the current school user is read from Shared at
 * the same time. onViewCreated then adjusts the MainActivity toolbar, sends that user to
 * Freshchat, and loads the page behind a progress dialog. Every link tapped in the page is caught
 * by host: the support host opens the Freshchat FAQ screen, two hosts open an outside app through
 * a VIEW intent, and any other host pops this screen. The floating button opens the same FAQ
 * screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HelpWebViewFragment extends Fragment {
    private WebView mWebview;
    private Shared sp;
    private String url,title,faqCategory;
    private Dialog camera;
    private Uri mCapturedImageURI,mCapturedVideoURI;
    private static final int MEDIA_TYPE_VIDEO = 727;
    private String cameraOutputPath;
    private String videoFileAbsPath;
    private  Dialog optionsDialog;
    public  String stUrlLastSeg;
    private Userdata.Details currentUser;
    private FloatingActionButton fab;
    private final int REQUEST_TAKE_GALLERY_VIDEO = 550;
    private final int VIDEO_CAPTURE = 551;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private HashMap<String, ArrayList<String>> selGalleryMap = new HashMap<>();
    private Userdata userdata;
    private SelectItemsDialog qrOptionsDilaog, smsOptionsDilaog;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() returns
        // null otherwise and this line throws. "title" is also sent to Freshchat as Help_FAQ, and
        // "category" as Help_Category.
        url=getArguments().getString("url");
        title=getArguments().getString("title");
        faqCategory=getArguments().getString("category");
        sp = new Shared();
        // setFreshChatData reads this user later. It is set here because onCreate always runs
        // before onViewCreated.
        currentUser = sp.getCurrentSchool(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_web_view_frag_lay, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The casts below need the host to be MainActivity. They lock the drawer, hide the icon
        // row and profile picture, show the page title and let the screen follow any orientation.
        super.onViewCreated(v, savedInstanceState);
         ((MainActivity)getActivity()).lockDrawer();
         ((MainActivity)getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity)getActivity()).profilePic.setVisibility(View.GONE);
         ((MainActivity)getActivity()).center_title1.setText(title);
        ((MainActivity)getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


         mWebview = (WebView) v.findViewById(R.id.webview);
         fab =   v.findViewById(R.id.fab);
         mWebview.setVerticalScrollBarEnabled(true);

        // The Freshchat user and properties are sent before the page loads. This means they are
        // already set when the support link or the button opens chat.
        setFreshChatData();

        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links inside the help page are routed by host; anything else closes the screen
                if(getActivity() !=null) {
                    stUrlLastSeg = Uri.parse(url).getHost();
                    if (stUrlLastSeg != null) {
                        switch (stUrlLastSeg) {
                            case "KriyoSupport":
                                setChat();
                                break;
                            case "familyportal.example":
                                    goToParentApp();

                                break;
                            case "schoolstaff.example":
                                launchMarket();
                                break;
                            default:
                                ((MainActivity) getActivity()).safelyPopUpTransact("navigateFromWeb");
                                break;
                        }
                    } else {
                        ((MainActivity) getActivity()).safelyPopUpTransact("navigateFromWeb");
                    }
                }

                // Returning true stops the WebView from ever following a link itself. Only the
                // first loadUrl shows content, and this holds even when the fragment is detached
                // and no routing runs.
                return true;
            }

            // Opens the staff site in whatever app handles an http VIEW intent. If no app can take
            // it, startActivity throws and a toast is shown instead.
            private void launchMarket() {
                    Uri marketUri = Uri.parse("http://schoolstaff.example");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
                    try{
                        startActivity(marketIntent);
                    }
                    catch(ActivityNotFoundException e){
                        AppController.getInstance().setToast("No activity found .");
                    }

            }

            @Override
            public void onPageFinished(WebView view, String url){
                // Either the page finishing or an error ends the wait started before loadUrl.
                MyProgressDialog.dismiss();

            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                MyProgressDialog.dismiss();
            }

        });

        // These settings are applied before loadUrl so that they already hold for the first page.
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // The dialog is dismissed by onPageFinished, by onReceivedError, or by onDestroyView if
        // the view is torn down first.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        mWebview.loadUrl(url);



        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setChat();
            }
        });

    }

    /**
     * Works like launchMarket, but for the family portal site.
     */
    private void goToParentApp() {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse("http://familyportal.example"));
        try {
             startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            AppController.getInstance().setToast("No activity found ");
        }

    }




    /**
     * First asks MainActivity to restore its Freshchat user. It then opens the FAQ categories as a
     * grid, with contact options on the FAQ screens and after "not helpful", but not in the app
     * bar. Nothing happens while the fragment is detached.
     */
    private void setChat() {

        if(getActivity() !=null) {
            ((MainActivity)getActivity()).setFreshChatUserRestore();

            FaqOptions filteredViewOptions = new FaqOptions()
                    .showFaqCategoriesAsGrid(true)
                    .showContactUsOnAppBar(false)
                    .showContactUsOnFaqScreens(true)
                    .showContactUsOnFaqNotHelpful(true);

            Freshchat.showFAQs(getActivity().getApplicationContext(),filteredViewOptions);
        }



    }


    private void setFreshChatData() {
        if(getActivity() !=null) {
            FreshchatUser fcuser = Freshchat.getInstance(getActivity().getApplicationContext()).getUser();
            fcuser.setFirstName(currentUser.getFirstname());
            fcuser.setLastName("@"+currentUser.getSchoolname() + " @" + currentUser.getSchoollocality() + " @" + currentUser.getCity() + " @ " + currentUser.getPackage_());
            if(currentUser.getEmail() != null)
            fcuser.setEmail(currentUser.getEmail());
            else
                fcuser.setEmail("");
            fcuser.setPhone(currentUser.getCountryCode(), currentUser.getMobile());

            Map<String, String> map = new HashMap<>();
            map.put("School_Name",currentUser.getSchoolname());
            if (currentUser.getSchoollocality() != null) {
                    map.put("Locality", currentUser.getSchoollocality());
                }
            if (currentUser.getCity() != null) {
                    map.put("City", currentUser.getCity());
                }
            map.put("Package",currentUser.getPackage_());
            map.put("Module","Help");
            map.put("Help_Category",faqCategory);
            map.put("Help_FAQ",title);

            // If setUser throws MethodNotAllowedException, the properties and the MainActivity
            // restore are both skipped. The exception is only printed.
            try {
                Freshchat.getInstance(getActivity().getApplicationContext()).setUser(fcuser);
                Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(map);
                ((MainActivity)getActivity()).setFreshChatUserRestore();
            } catch (MethodNotAllowedException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Logs a screen_view event on every resume, including each return from the Freshchat screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() !=null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Help Web view");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HelpWebViewFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog if the page never finished loading before the view went away.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
