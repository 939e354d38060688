/*
 * Reads a page address and a screen orientation from the fragment arguments in onCreate. In
 * onViewCreated it applies the orientation to the host MainActivity, locks its drawer, hides its
 * icon row and profile picture, and clears its title. It then loads the address into a WebView
 * with JavaScript and DOM storage turned on. The progress view stays visible until the
 * WebViewClient reports a finished page.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;

/**
 * Shows a web page inside the app: the "url" argument, with the screen held in the "orientation"
 * argument (an ActivityInfo.SCREEN_ORIENTATION_* value; portrait when absent). Links tapped in the
 * page open in the same view.
 */
public class WebviewFragment extends Fragment {
    /**
     * Null when there are no arguments or no "url" key; onViewCreated then sets up the view but
     * loads nothing.
     */
    private String url;
    private int orientation;
    private WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            // The default covers arguments that lack the key, so a bundle holding only "url" still
            // locks to portrait.
            orientation = args.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.webview_frag_lay, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(orientation);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("");
        final View progress = view.findViewById(R.id.web_progress);
        webView = view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own handling of the link, so the page must
                // be loaded here or the tap would do nothing.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This can fire for every page that finishes, not just the first; hiding a view
                // that is already hidden changes nothing.
                progress.setVisibility(View.GONE);
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
