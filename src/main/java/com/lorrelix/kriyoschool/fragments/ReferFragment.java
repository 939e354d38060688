/*
 * Shows a card that, when tapped, shares a referral message with the current school's coupon
 * through the system share sheet. The user and current school records are loaded from Shared in
 * onCreate, and referApp reads the school record directly. If the coupon is not yet on that
 * record, referApp requests it with the stored token. notifySuccess saves the coupon and calls
 * referApp again to share it. notifyError handles failures of that request.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

// A Fragment with Refer and Earn page
public class ReferFragment extends Fragment implements IResult {
    private CardView referCardView;
    private Userdata userdata;
    /**
     * Holds the coupon between taps: once notifySuccess stores the fetched code here, later taps
     * share at once with no new request.
     */
    private Userdata.Details currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            Shared shared = new Shared();
            userdata = shared.getuserData(getActivity());
            currentUser = shared.getCurrentSchool(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.refer_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is cast to MainActivity, so this fragment only works inside that activity; it
        // locks portrait orientation and the drawer, hides the keyboard and profile picture, and
        // sets the title.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Refer Kriyo");
        }
        referCardView = (CardView) view.findViewById(R.id.refer_card_view);
        referCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referApp();
            }
        });
    }

    // success for getting the referral code
    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the "getReferral" tag is handled, so it must match the tag that referApp passes to
        // VolleyService.
        if (requestType.equals("getReferral")) {
            MyProgressDialog.dismiss();
            JSONObject jsonObject = (JSONObject) response;
            try {
                // When status is false, nothing is shared; that case and any parse failure end
                // silently, with the dialog already dismissed.
                if (jsonObject.getBoolean("status")) {
                    JSONObject detailsObject = jsonObject.getJSONObject("details");
                    String code = detailsObject.getString("coupon");
                    // The coupon is stored before referApp is called again, so that second call
                    // takes the share branch instead of sending another request.
                    currentUser.setCoupon(code);
                    referApp();
                }
            } catch (Exception e) {
            }
        }
    }

    // Volley error on api
    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The dialog is dismissed before the error type is checked, so it closes for every kind of
        // failure.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if ((MainActivity) getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String jsonString = null;
            String message = null;
            int statusCode;
            try {
                // The server error body is decoded as UTF-8 and parsed as JSON; a body that is not
                // JSON or has no "message" key raises JSONException, which is caught, so no toast
                // appears.
                jsonString = new String(error.networkResponse.data,
                        "utf-8");

                statusCode = error.networkResponse.statusCode;

                JSONObject object = new JSONObject(jsonString);
                message = object.getString("message");

                if (getActivity() != null) {
                    // A 498 status makes the activity log the user out instead of showing the
                    // server's message.
                    if (statusCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (message != null) {
                            AppController.getInstance().setToast(message);
                        }
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {

            }
        }
    }

    // Shares the referral code, fetching it first if it is not known yet
    private void referApp() {
        // Check if coupon is available
        if (currentUser.getCoupon() != null) {
            try {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I am gifting you 12-month FREE TRIAL of Kriyo Preschool app");
                String text1 = "\nHello, I am using the Kriyo app to manage my Preschool and Daycare digitally and loving it. I am sure your school will also benefit from Kriyo!!!";
                // With a coupon of "ABC12", this part reads "Use my referral code ABC12 to get a
                // 12-month FREE TRIAL…", set between blank lines.
                String coupon = "\n\nUse my referral code " + currentUser.getCoupon() + " to get a 12-month FREE TRIAL of Kriyo App\n\n";
                String url = "http://referral.example/\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, text1 + coupon + url);
                try {
                    // The chooser lets the user pick the app that sends the text; if no app can
                    // take it, a toast is shown instead.
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (android.content.ActivityNotFoundException ex) {
                    AppController.getInstance().setToast("No activity found");
                }
            } catch (Exception e) {

            }
        } else {
            // Check if activity is not null
            if (getActivity() != null) {
                try {
                    // Without a connection only the snack bar appears: no dialog is shown and no
                    // request is sent.
                    if (((MainActivity) getActivity()).haveNetworkConnection()) {
                        Shared shared = new Shared();
                        // The mobile number and the ccp value become the last two path segments of
                        // the request URL, in that order.
                        String mobile = shared.getUserMobile(getActivity());
                        String ccp = shared.getCcp(getActivity());
                        // The wait dialog covers the screen during the fetch; notifySuccess and
                        // notifyError dismiss it when it completes.
                        MyProgressDialog.show(getActivity(), R.string.wait_message);
                        // calling api to get the refferal code
                        new VolleyService(ReferFragment.this).tokenBase(Request.Method.GET,
                                "https://api.example/Prod/api/myReferral_code/" + mobile + "/" + ccp, null,
                                "getReferral", userdata.getToken());
                    } else {
                        ((MainActivity) getActivity()).showSnack();
                    }
                } catch (Exception e) {
                    // Any failure while building the request, such as a host that is not a
                    // MainActivity, is printed here.
                    e.printStackTrace();
                }
            }
        }
    }
}
