/*
 * Shows a PDF link passed in through the fragment arguments inside an ObservableWebView and hands
 * any download the page starts to the system DownloadManager. onCreate reads the URL and a file
 * name, and onViewCreated then adjusts MainActivity's chrome, configures the WebView, shows a wait
 * dialog and starts loading. The dialog is dismissed when a page finishes loading or when the view
 * is destroyed. Scroll gestures reported by the WebView hide or show MainActivity's toolbar, and
 * each resume logs an analytics screen view.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.customObservableWebview.ObservableScrollViewCallbacks;
import com.lorrelix.kriyoschool.customObservableWebview.ObservableWebView;
import com.lorrelix.kriyoschool.customObservableWebview.ScrollState;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.File;

public class PdfWebView extends Fragment implements ObservableScrollViewCallbacks {
    ObservableWebView mWebview;
    float yPosition = 0;
    /**
     * Both stay null when the fragment is created without an arguments bundle.
     */
    private String stPdfUrl, stPdfFileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // The arguments keys are "pdfUrl" for the address to load and "pdfName" for the saved
            // file name.
            stPdfUrl = data.getString("pdfUrl");
            stPdfFileName = data.getString("pdfName");

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_pdf_webview_lay, container, false);


        return view;
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("");
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The cast requires the layout's webview id to be an ObservableWebView.
        mWebview = (ObservableWebView) view.findViewById(R.id.webview);

        // Registering this fragment is what routes scroll gestures to onUpOrCancelMotionEvent.
        mWebview.setScrollViewCallbacks(this);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including pages reached through links, and
                // dismisses the dialog shown before the first load.
                MyProgressDialog.dismiss();
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        // The dialog goes up before loading starts so the user sees it until onPageFinished or
        // onDestroyView removes it.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        mWebview.loadUrl(stPdfUrl);
        mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.allowScanningByMediaScanner();

                // The system notification stays visible during the download and after it
                // completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Files are saved as Downloads/Kriyo/KriyoDocuments/<stPdfFileName>, so every
                // download from this view uses the name from the arguments, not the name in
                // contentDisposition.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Kriyo" + File.separator + "KriyoDocuments" + File.separator + stPdfFileName);

                DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                // The download runs in the system service, so it continues after this fragment
                // goes away.
                manager.enqueue(request);

            }
        });
    }

    private void showToolbar() {
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
    }

    private void hideToolbar() {
        ((MainActivity) getActivity()).toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Logs a screen_view event with a fixed screen name and class each time the fragment
        // resumes while attached.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "PDF Webview");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PdfWebView");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the case where the view goes away before any page has finished, so the dialog
        // does not outlive the screen.
        MyProgressDialog.dismiss();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    // Hides the toolbar on scrolling up and shows it again on scrolling down.
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The toolbar is looked up on MainActivity for each gesture, and a missing toolbar ends
        // the handler without changes.
        final Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
        if (toolbar == null) {
            return;
        }
        if (scrollState == ScrollState.UP) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }
}
