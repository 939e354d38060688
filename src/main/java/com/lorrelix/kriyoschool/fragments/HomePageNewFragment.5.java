package com.lorrelix.kriyoschool.fragments;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ActivitiesSectionsAdapter;
import com.lorrelix.kriyoschool.customRatingView.RatingDialogFragment;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.PackageBannerModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.ActivityIconsUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.views.MovableFloatingActionButton;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private Shared sp;
    private Userdata userData;
    private Userdata.Details currentUser;

    private RecyclerView favView;
    private ActivitiesSectionsAdapter adapter1;
    private ArrayList<HomePageActsModel> favActsSectionList = new ArrayList<>();

    private AutoScrollViewPager myPager;
    private ArrayList<PackageBannerModel> pkgBannerCondiList;

    private RelativeLayout upgradeLay;
    private TextView upgradeText;
    private MaterialButton upgradeBtn;

    private View yellowSep;

    private MovableFloatingActionButton helpMovableFB;
    private float viewNewx;
    private float viewNewY;

    private boolean isOnSaveInstanceStateCalled;

    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shows the upgrade banner for the first rule in pkgBannerCondiList that fits the current
     * school's country, package and days to expiry, otherwise hides it.
     */
    private void setPackageBanner() {
        if (currentUser.getPackage_() != null && currentUser.getSchoolCountry() != null) {
            String country = currentUser.getSchoolCountry();
            // Any country outside these four is matched against banner rules under the single
            // "Others" country.
            if (!country.equals("India") && !country.equals("United States") && !country.equals("South Africa") && !country.equals("Malaysia")) {
                country = "Others";
            }

            String package_ = currentUser.getPackage_();
            // A missing expiry counts as 0 days, so "<" rules can still match; a non-numeric
            // expiry string throws NumberFormatException.
            int expiryDays = currentUser.getSchoolExpiry() != null ? Integer.parseInt(currentUser.getSchoolExpiry()) : 0;
            String displayMessage = null;
            String actionText = null;

            // Rules are checked in list order and the first one whose country, package and day
            // condition all match wins; later matching rules are ignored.
            for (int i = 0; i < pkgBannerCondiList.size(); i++) {
                PackageBannerModel bannerModel = pkgBannerCondiList.get(i);
                if (country.equalsIgnoreCase(bannerModel.getCountry()) && package_.equalsIgnoreCase(bannerModel.getPackage())) {

                    // daysCheck is a comparison symbol followed by a day count, e.g. ">30"
                    String daysCheckString = bannerModel.getDaysCheck();
                    // The first character is taken as the operator and the rest parsed as the day
                    // count, so a value like ">30" gives symbol ">" and 30; an empty or
                    // one-character string throws here, and a non-numeric remainder throws
                    // NumberFormatException.
                    String daysCheckSymbol = daysCheckString.substring(0, 1);
                    int daysCheckValue = Integer.parseInt(daysCheckString.substring(1));

                    // Only ">" and "<" are recognised, and both comparisons are strict, so with
                    // ">30" an expiry of exactly 30 days does not match; any other symbol makes
                    // the rule never match.
                    if (daysCheckSymbol.equals(">")) {
                        if (expiryDays > daysCheckValue) {
                            displayMessage = bannerModel.getDisplayMessage();
                            actionText = bannerModel.getDisplayAction();
                            break;
                        }
                    } else if (daysCheckSymbol.equals("<")) {
                        if (expiryDays < daysCheckValue) {
                            displayMessage = bannerModel.getDisplayMessage();
                            actionText = bannerModel.getDisplayAction();
                            break;
                        }
                    }
                }
            }

            // The banner and the yellow separator are shown as alternatives: exactly one of them
            // is visible after this method runs.
            if (displayMessage != null && actionText != null) {
                upgradeText.setText(displayMessage);
                upgradeBtn.setText(actionText);
                upgradeLay.setVisibility(View.VISIBLE);
                yellowSep.setVisibility(View.GONE);
            } else {
                upgradeLay.setVisibility(View.GONE);
                yellowSep.setVisibility(View.VISIBLE);
            }
        } else {
            upgradeLay.setVisibility(View.GONE);
            yellowSep.setVisibility(View.VISIBLE);
        }
    }

    private void goToRateDialog(int ratingValue) {
        // Showing a dialog after onSaveInstanceState would commit a fragment transaction after
        // state loss, which throws, so the dialog is skipped until onResume clears the flag.
        if (isOnSaveInstanceStateCalled) {
            return;
        }
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any dialog already shown under the same tag is removed first so only one rating dialog
        // is on screen.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("rateDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        RatingDialogFragment dialogFragment = new RatingDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("rateCount", ratingValue);
        dialogFragment.setArguments(bundle);

        // The dialog receives the rating as "rateCount"; the error path passes 0.
        dialogFragment.show(ft, "rateDialog");
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            // Status 498 is handled as an invalid session and triggers logout; this reads
            // networkResponse without a null check, so the ServerError is expected to carry a
            // response.
            if (error.networkResponse.statusCode == 498) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                }
            } else if (requestType.equals("refresh") || requestType.equals("getReferral")) {
                // For these two request types the body is parsed as JSON and its "message" field
                // shown as a toast; a body that is not JSON or lacks "message" is only logged.
                try {
                    String jsonError = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    JSONObject jsonObject = new JSONObject(jsonError);
                    String errorMessage = jsonObject.getString("message");

                    if (errorMessage != null) {
                        AppController.getInstance().setToast(errorMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.equals("getRating")) {
                goToRateDialog(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here so goToRateDialog may show dialogs again once the fragment is resumed.
        isOnSaveInstanceStateCalled = false;

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "New Home screen");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HomePageNewFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

            // -1 marks that no saved position exists for the help button; otherwise it is moved
            // back to the stored coordinates at once, with zero duration.
            if (helpMovableFB != null && viewNewx != -1 && viewNewY != -1) {
                helpMovableFB.animate()
                        .x(viewNewx)
                        .y(viewNewY)
                        .setDuration(0);
            }

            setViewPagerDimensions();
        }

        if (myPager != null) {
            myPager.onResume();
        }
    }

    private void setViewPagerDimensions() {
        if (myPager != null) {
            // The pager's width is only known after layout, so the height is set from a one-shot
            // global layout listener that unregisters itself after the first pass.
            myPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int width = myPager.getWidth();
                    params.width = width;
                    // The banner height is 30% of the width, e.g. a 1000 px wide pager becomes 300
                    // px tall.
                    params.height = (int) (float) (width * 0.3);
                    params.setMargins((int) convertDpToPx(15), 0, (int) convertDpToPx(15), 0);
                    params.gravity = Gravity.CENTER;
                    myPager.setLayoutParams(params);
                    myPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myPager != null) {
            myPager.onDestroy();
        }
    }

    @Override
    public void onStop() {
        // The action bar hidden in onResume is shown again here, so other screens get it back when
        // this one leaves the foreground.
        super.onStop();

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        }
        MyProgressDialog.dismiss();

        // Pending requests under these tags are cancelled so their callbacks do not arrive after
        // the fragment has stopped.
        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeQR");
        AppController.getInstance().cancelPendingRequests("getSchoolPrevTimeAT");
        AppController.getInstance().cancelPendingRequests("checkin");
        AppController.getInstance().cancelPendingRequests("barcode");
    }

    /**
     * Requests the active notification count for the current school; the reply arrives through the
     * IResult callbacks under the "totalNotiCount" tag.
     */
    public void updateCount() {
        if (getActivity() == null) {
            return;
        }
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            currentUser = sp.getCurrentSchool(getActivity());
            // Without a current school no request is sent and nothing is reported.
            if (currentUser != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mobile", currentUser.getMobile());
                    jsonObject.put("countryCode", currentUser.getCountryCode());
                    jsonObject.put("schoolid", currentUser.getSchoolid());
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://api.school-app.example/Prod/api/Active_Notification_Count", jsonObject, "totalNotiCount", userData.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void setFavActsList() {
        if (getActivity() != null) {
            // The list, adapter and RecyclerView are reset before rebuilding so stale items and
            // views from the previous adapter are not kept.
            favActsSectionList.clear();
            userData = sp.getuserData(getActivity());
            currentUser = sp.getCurrentSchool(getActivity());

            if (adapter1 != null) {
                adapter1.notifyDataSetChanged();
            }
            if (favView != null) {
                favView.removeAllViewsInLayout();
                favView.setAdapter(null);
            }

            // On the first run any stored favourites are dropped and the flag cleared, so the
            // defaults below are used and saved once.
            if (sp.getFirstTimeFlag(getActivity())) {
                sp.removeFavList(getActivity());
                sp.saveFirstTimeFlag(getActivity(), false);
            }

            ArrayList<String> savedArr = sp.getFavList(getActivity());

            if (savedArr != null) {
                ActivityIconsUtils iconsUtils = new ActivityIconsUtils();

                Iterator<String> iterator = savedArr.iterator();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    // Each saved key is turned into a tile whose icon, permissions and
                    // permission-check type come from ActivityIconsUtils for that key.
                    favActsSectionList.add(new HomePageActsModel(key, iconsUtils.getActIconResID(key), iconsUtils.getActPermissions(key, getActivity()), iconsUtils.getActPerCheckType(key)));
                }

                // Add the default "Edit" item at the end
                String editActivity = getString(R.string.fav_edit_text);
                // The "Edit" entry is always appended last and is never stored in the saved
                // favourites list.
                favActsSectionList.add(new HomePageActsModel(editActivity, R.drawable.ic_edit_favourites, new String[]{}, 0));

            } else {
                // With no saved list, the seven default favourites are shown and the same keys, in
                // the same order, are saved so later loads take the saved-list branch.
                ArrayList<String> defList = new ArrayList<>();

                favActsSectionList.add(new HomePageActsModel(getString(R.string.assessments), R.drawable.ic_assessments, new String[]{getString(R.string.assessments_per)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.staffCommunication), R.drawable.ic_staff_communication, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.inventoryManagement), R.drawable.ic_inventory_mng, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.diary), R.drawable.vector_act_diary, new String[]{getString(R.string.Diary)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.attendance), R.drawable.vector_act_checkinout, new String[]{getString(R.string.Attendance), getString(R.string.StaffAttendance)}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.shareMedia), R.drawable.ic_share_media, new String[]{}, 0));
                favActsSectionList.add(new HomePageActsModel(getString(R.string.feeInvoices), R.drawable.ic_fav_invoices, new String[]{getString(R.string.BillingReceipts)}, 0));

                defList.add(getString(R.string.assessments));
                defList.add(getString(R.string.staffCommunication));
                defList.add(getString(R.string.inventoryManagement));
                defList.add(getString(R.string.diary));
                defList.add(getString(R.string.attendance));
                defList.add(getString(R.string.shareMedia));
                defList.add(getString(R.string.feeInvoices));
                sp.saveFavList(getActivity(), defList);

                // Add the default "Edit" item at the end
                String editActivity = getString(R.string.fav_edit_text);
                favActsSectionList.add(new HomePageActsModel(editActivity, R.drawable.ic_edit_favourites, new String[]{}, 0));
            }

            adapter1 = new ActivitiesSectionsAdapter(getActivity(), favActsSectionList);
            favView.setAdapter(adapter1);
            adapter1.notifyDataSetChanged();
        }
    }


}
