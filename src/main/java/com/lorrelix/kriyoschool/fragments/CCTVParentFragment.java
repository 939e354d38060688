/*
 * Shows a parent's CCTV streams as tabs over a WebView for the selected school. Each time the view
 * is created, callApi requests the school's program links with the stored token; notifySuccess
 * flattens every program's links into one list, keeping only those with access "1", and setData
 * hands them to the tab layout. Tapping a tab loads that link in the WebView, configured by
 * setWebView, or shows an empty-state message and an alert when the link is blank. A progress
 * dialog spans the request and each page load, closed by the callbacks or by onDestroy.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.CCTVModel;
import com.lorrelix.kriyoschool.models.CCTVModel.CCTVLinks;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.smarttablayout.CustomTabLayout;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTVParentFragment extends Fragment implements IResult {

    /**
     * The two lines of the empty-state message; their text depends on whether there are no
     * programs, no accessible links, or a blank link.
     */
    TextView defaultText1, defaultText2;
    private Shared sp;
    /**
     * userdata is the logged-in user's data
     **/
    private Userdata userdata;
    /**
     * currentUser is the currently selected school's details
     **/
    private Userdata.Details currentUser;
    private LinearLayout emptyContentLay;
    public CustomTabLayout viewPagerTab;
    private int i = 0;
    private TextWithSingleButtonPopup alertDialog;
    /**
     * Flattened links from every program that pass the access check, in response order; tab
     * positions index into it.
     */
    private ArrayList<CCTVLinks> linksList = new ArrayList<>();
    /**
     * Label of the last chosen tab, passed to the tab layout with the data; null until data first
     * arrives, then the first link's label, and kept while this instance lives.
     */
    private String selLabel = null;
    WebView mWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        currentUser = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_cctv_parent_lay, null);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Host must be MainActivity; while attached the screen is held in portrait, the drawer
        // locked and the header icons hidden.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("CCTV View");
        }
        // Views are bound before callApi because its callbacks write to them.
        initView(view);

        callApi();

    }

    private void setData() {
        // With links: show the tabs and set the click handler; with no accessible link: hide tabs
        // and WebView and say no CCTVs are configured.
        if (linksList.size() > 0) {
            emptyContentLay.setVisibility(View.GONE);
            viewPagerTab.setVisibility(View.VISIBLE);
            if (selLabel == null)
                selLabel = linksList.get(0).getLabel();

            viewPagerTab.setOnTabClickListener(new CustomTabLayout.OnTabClickListener() {
                @Override
                public void onTabClicked(int position) {

                    CCTVLinks cctvLinks = linksList.get(position);
                    // selLabel is updated before the link check, so even a blank link's tab is
                    // remembered as chosen.
                    selLabel = linksList.get(position).getLabel();
                    if (cctvLinks.getCclink() != null && !cctvLinks.getCclink().isEmpty()) {
                        // This dialog is closed by onProgressChanged when the page reaches 100.
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        mWebview.loadUrl(cctvLinks.getCclink());
                        mWebview.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    } else {
                        mWebview.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);
                        defaultText1.setText("CCTV streaming is not configured yet!");
                        defaultText2.setText("You can add the link by logging in to WebApp");
                        // A blank link gets both the inline text and a popup with the same
                        // message.
                        setAlert("CCTV streaming is not configured yet! You can add the link by logging in to WebApp");
                    }
                }
            });
            viewPagerTab.setData(linksList, selLabel);

            // Settings and clients are applied after the tabs get data; in this file pages load
            // only through loadUrl in the tab click or in CustomWebViewClient.
            setWebView();
        } else {
            emptyContentLay.setVisibility(View.VISIBLE);
            // Nulls clear the tab layout so tabs from an earlier response do not stay.
            viewPagerTab.setData(null, null);
            viewPagerTab.setVisibility(View.GONE);
            mWebview.setVisibility(View.GONE);
            defaultText1.setText("School has not configured CCTVs for live streaming");
            defaultText2.setText("You can add the link by logging in to WebApp");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")

    private void setWebView() {
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100; at 100 the wait dialog from the tab click is
                // closed, and this can fire again for each page the WebView navigates to.
                if (progress == 100) {
                    MyProgressDialog.dismiss();
                }
            }

            @Nullable
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Gives the app's videofile drawable as poster when the WebView has none, and only
                // while attached, since the resources come from the activity.
                if (super.getDefaultVideoPoster() == null && getActivity() != null) {
                    return BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.videofile);
                }
                return super.getDefaultVideoPoster();
            }
        });
        mWebview.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript and DOM storage are on for the streaming pages; zoom is built in, with
        // on-screen controls shown.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
    }


    /**
     * Keeps navigation inside this WebView: each URL the page follows is loaded here, and
     * returning true tells the WebView the load is already handled.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void callApi() {
        if (getActivity() != null) {
            // Without a connection no request is made and only the snackbar appears, so no wait
            // dialog is left open.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService mVolleyService = new VolleyService(this);
                // Request tagged "cclinks" with the school id in the path and the token for
                // authorisation; the reply comes to notifySuccess or notifyError.
                mVolleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/SchoolPrograms_cclinks/" + currentUser.getSchoolid(), null, "cclinks", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        defaultText1 = view.findViewById(R.id.text_1);
        defaultText2 = view.findViewById(R.id.text_2);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        viewPagerTab = view.findViewById(R.id.viewpagertab);
        mWebview = view.findViewById(R.id.webview);
    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        JSONObject res = (JSONObject) response;
        try {
            if (res.getBoolean("status")) {
                JSONArray details = (JSONArray) ((JSONObject) response).get("details");
                // Cleared first so each response replaces the list rather than adding to it.
                linksList.clear();
                if (details.length() > 0) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<CCTVModel>>() {
                    }.getType();
                    ArrayList<CCTVModel> users = gson.fromJson(details.toString(), listType);
                    // keep only the links the parent has access to
                    for (int i = 0; i < users.size(); i++) {
                        // Program A with links of access "1" and "0" and program B with one "1"
                        // give two tabs, A's first link then B's. Each kept link is copied into a
                        // new CCTVLinks holding only access, URL and label.
                        for (int j = 0; j < users.get(i).getCCTVLinks().size(); j++) {
                            if (users.get(i).getCCTVLinks().get(j).getCcAccess().equals("1")) {
                                CCTVLinks cctvLinks = new CCTVLinks();
                                cctvLinks.setCcAccess(users.get(i).getCCTVLinks().get(j).getCcAccess());
                                cctvLinks.setCclink(users.get(i).getCCTVLinks().get(j).getCclink());
                                cctvLinks.setLabel(users.get(i).getCCTVLinks().get(j).getLabel());
                                linksList.add(cctvLinks);
                            }
                        }
                    }
                    // Runs even when no link passed the check, which then shows the "not
                    // configured" state.
                    setData();
                } else {

                    // No programs at all: the tabs are left as they are, the WebView is hidden and
                    // the how-to message shown.
                    mWebview.setVisibility(View.GONE);
                    emptyContentLay.setVisibility(View.VISIBLE);
                    defaultText1.setText("Programs are yet to be added!");
                    defaultText2.setText(Html.fromHtml("To add programs, select <font color='#48cfae'>See all features >> Profiles >> Programs >> +" +
                            "</font> button on the bottom right corner."));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network errors show the snackbar; server errors show the body's "message" as a toast or
        // log out, and a body without JSON "message" is ignored.
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String responseBody;
            int errorcode;
            String message;
            try {
                responseBody = new String(error.networkResponse.data, "utf-8");
                errorcode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                message = data.getString("message");
                if (getActivity() != null) {
                    // 498: session token no longer valid, log out
                    if (errorcode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException errorr) {
            }
        }
    }

    /**
     * Non-cancellable one-button popup with the given text; shown only if the activity exists and
     * is not finishing.
     */
    private void setAlert(String msg) {
        alertDialog = new TextWithSingleButtonPopup(getActivity(), msg, () -> {
            // do nothing
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        if (getActivity() != null &&
                !getActivity().isFinishing() && alertDialog != null)
            alertDialog.show();
    }

    @Override
    public void onDestroy() {
        // Runs when the fragment is destroyed, not when its view is, closing any open alert and
        // the progress dialog.
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismissDilog();
        }
        MyProgressDialog.dismiss();
    }
}
