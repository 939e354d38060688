/*
 * Shows a full-screen, transparent, title-less rating dialog whose screens are child fragments
 * swapped inside its own frame. The first screen is RateChildFragment1, which is given the
 * rateCount argument, and later screens move forward and back through replaceFragment and
 * popFragment. calApi posts the rating, reason and explanation with school and device details
 * through VolleyService, and registers this fragment to receive the result. A five-star rating
 * waits for that result, then opens a store link and asks MainActivity to dismiss; any other
 * rating asks for dismissal right after the request is queued. The host activity is cast to
 * MainActivity throughout, so the dialog must be shown from that activity.
 */
package com.lorrelix.kriyoschool.customRatingView;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that calApi can pass this fragment itself to VolleyService as the receiver
 * of request outcomes.
 */
public class RatingDialogFragment extends DialogFragment implements IResult {

    /**
     * Both views are looked up in onViewCreated and stay null until the view exists.
     */
    public ImageView emojiIcon;
    public Button bottomBtn;
    /**
     * Defaults to 0 when no arguments were set or the key is absent, and is passed unchanged to
     * the first child screen.
     */
    private int rateCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            rateCount = bundle.getInt("rateCount", 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Android window rule is that requestFeature must come before content is added, so it
        // runs here, before the layout is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the default dialog background so only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return inflater.inflate(R.layout.rating_dialog_frag_lay, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the dialog window to fill the screen in both width and height each time the
        // fragment starts.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emojiIcon = view.findViewById(R.id.emoji_image);
        bottomBtn = view.findViewById(R.id.bottom_btn);
        // Uses the child fragment manager, so the screens live in this dialog's frame_lay and have
        // a back stack separate from the activity's.
        FragmentTransaction handleTransaction = getChildFragmentManager().beginTransaction();
        RateChildFragment1 rateChildFragment1 = new RateChildFragment1();
        Bundle bundle = new Bundle();
        bundle.putInt("rateCount", rateCount);
        rateChildFragment1.setArguments(bundle);
        // The first screen is itself put on the back stack, so popping it leaves the frame empty
        // rather than closing the dialog.
        handleTransaction.replace(R.id.frame_lay, rateChildFragment1);
        //For backStack
        handleTransaction.addToBackStack(rateChildFragment1.getClass().getSimpleName());
        handleTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each call pushes a back-stack entry named after the fragment's simple class name, so
     * popFragment returns to the screen that was shown before it.
     */
    public void replaceFragment(@NonNull Fragment fragAdded) {
        FragmentTransaction handleTransaction = getChildFragmentManager().beginTransaction();
        handleTransaction.replace(R.id.frame_lay, fragAdded);
        //For backStack
        handleTransaction.addToBackStack(fragAdded.getClass().getSimpleName());
        handleTransaction.commit();
    }

    public void popFragment() {
        // Pops synchronously, so the previous screen is restored before this method returns; it
        // does nothing when the back stack is empty.
        getChildFragmentManager().popBackStackImmediate();
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Does nothing when detached and shows a snack when offline. The request tag ends in the
     * rating: 3 gives "postRating3", which is dismissed at once, while 5 gives "postRating5",
     * whose dismissal waits for notifySuccess or notifyError.
     */
    public void calApi(int rating, String reason, String explanation) {
        if (getActivity() != null) {
            Shared shared = new Shared();
            Userdata.Details currentSchool = shared.getCurrentSchool(getActivity());
            Userdata userData = shared.getuserData(getActivity());

            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                JSONObject sendObj = new JSONObject();
                String deviceID = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                String phonemodel = Build.MODEL;
                String phoneOs = Build.VERSION.RELEASE;
                String appVersion = "";

                try {
                    // If the package lookup fails, appVersion stays as the empty string.
                    PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    appVersion = pInfo.versionName;
                    int versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    // Values are URL-encoded before going into the JSON, so a model such as "Pixel
                    // 7" is sent as "Pixel+7".
                    deviceID = URLEncoder.encode(deviceID, "UTF-8");
                    phonemodel = URLEncoder.encode(phonemodel, "UTF-8");
                    phoneOs = URLEncoder.encode(phoneOs, "UTF-8");
                    appVersion = URLEncoder.encode(appVersion, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    // The school record id is prefixed, so an id of "abc" is sent as "s_abc".
                    sendObj.put("userid", "s_" + currentSchool.get_id());
                    sendObj.put("schoolid", currentSchool.getSchoolid());
                    sendObj.put("email", currentSchool.getEmail());
                    sendObj.put("mobile", currentSchool.getMobile());
                    sendObj.put("countryCode", currentSchool.getCountryCode());
                    sendObj.put("appName", "Kriyo School");
                    sendObj.put("platform", "Android");
                    sendObj.put("phonemodel", phonemodel);
                    sendObj.put("appVersion", appVersion);
                    sendObj.put("phoneOS", phoneOs);
                    sendObj.put("ratings", rating);
                    sendObj.put("reason", reason);
                    sendObj.put("explanation", explanation);

                    IResult iResult = this;
                    // The tag built from the rating is the string the callbacks compare against to
                    // pick the five-star path.
                    new VolleyService(iResult)
                            .tokenBase(Request.Method.POST, "https://ratings-api.example/Prod/api/update_UserRatings", sendObj, "postRating" + String.valueOf(rating), userData.getToken());

                    // A five-star rating is dismissed once the request has finished
                    if (rating != 5) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("RDDismiss");
                    }
                } catch (JSONException e) {
                    // On a JSON failure the request is never sent, so the progress dialog is
                    // closed here.
                    MyProgressDialog.dismiss();
                    e.printStackTrace();
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Only the five-star tag leads anywhere on success; for any other rating the dialog was
        // already dismissed in calApi.
        if (requestType.equals("postRating5")) {
            // Skips the store redirect when the host has been destroyed or is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                goToPlayStore();
                ((MainActivity) getActivity()).safelyPopUpTransact("RDDismiss");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // A failed five-star upload still opens the store and dismisses, so the user is redirected
        // either way.
        if (requestType.equals("postRating5")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                goToPlayStore();
                ((MainActivity) getActivity()).safelyPopUpTransact("RDDismiss");
            }
        }

        // Error handling below applies to every tag, including the five-star one handled above.
        if (getActivity() != null) {
            if (error instanceof NetworkError) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack();
                }
            } else if (error instanceof ServerError) {
                try {
                    // Reads the server's error body as UTF-8 text so it can be parsed as JSON.
                    String result = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    int statusCode = error.networkResponse.statusCode;
                    JSONObject response = new JSONObject(result);
                    // A 498 status hands off to MainActivity's logout call with this fragment as
                    // the callback.
                    if (statusCode == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    } else {
                        // getBoolean and getString throw when "status" or "message" is missing,
                        // and that exception is caught below, so no toast is shown.
                        JSONObject jsonObject = new JSONObject(result);
                        boolean status = jsonObject.getBoolean("status");
                        String msg = jsonObject.getString("message");
                        if (msg != null) {
                            AppController.getInstance().setToast(msg);
                        }
                    }
                } catch (JSONException jsonE) {
                }

            }
        }
    }

    /**
     * Opens a fixed store link with ACTION_VIEW, and shows a toast instead when no installed app
     * can handle it.
     */
    private void goToPlayStore() {
        if (getActivity() != null) {
            Uri uri = Uri.parse("http://store-link.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                AppController.getInstance().setToast("No activity found .");
            }
        }
    }
}
