package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amazonaws.services.s3.AmazonS3Client;
import com.freshchat.consumer.sdk.FaqOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectGalleryOptionsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.interfaces.OnItemClickListener;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.LogoutUtils;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.SelectItemsDialog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

	private Userdata userData;
	private Userdata.Details currentUser;

	private Shared sp;

	AmazonS3Client s3;

	private String stFaqCategory, stFaqQuestID, stFaqQuestion;

	/**
	 * Returns on the first subscription whose name matches, so a later entry with the same name is
	 * never checked. The expiry date is the user's, not the subscription's, and is compared as
	 * epoch milliseconds against the current time. A non-numeric expiry string makes parseLong
	 * throw NumberFormatException.
	 */
	private boolean containsInsubscriptions(String subscriptionName) {
		if (currentUser.getSubscriptions() != null && currentUser.getSubscriptions().size() > 0) {
			for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
				if (currentUser.getSubscriptions().get(i).getName().equals(subscriptionName)) {
					Date expDate = new Date();
					long unixTime = expDate.getTime();
					// Empty or null expiry counts as expired rather than as unlimited.
					if (currentUser.getExpiryDate() != null && !currentUser.getExpiryDate().isEmpty() && Long.parseLong(currentUser.getExpiryDate()) > unixTime) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			// Null and empty subscription lists both mean "not subscribed".
			return false;
		}
		return false;
	}

	/**
	 * Takes its credentials from the subscription whose name matches R.string.chrysalis_check.
	 * Callers are expected to have confirmed that subscription exists, for example through
	 * containsInsubscriptions.
	 */
	private void callSkollyApi() {
		if (getActivity() != null) {
			if (((MainActivity) getActivity()).haveNetworkConnection()) {
				MyProgressDialog.show(getActivity(), R.string.show);
				String id = null, pass = null, baseUrl = null;
				for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
					if (currentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
						id = currentUser.getSubscriptions().get(i).getKey1();
						pass = currentUser.getSubscriptions().get(i).getKey2();
						baseUrl = currentUser.getSubscriptions().get(i).getKey3();
						break;
					}
				}
				// Key3 is used as the URL prefix and the query is appended to it directly, so key3
				// must already end where a query parameter can begin. If no subscription matched,
				// the three values are null and concatenation writes them as the text "null".
				baseUrl = baseUrl + "username=" + id + "&password=" + pass;
				// The reply arrives through the IResult callback under the tag "credentials". The
				// progress dialog shown above stays up until that callback handles it.
				new VolleyService(HomePageNewFragment.this).Login(1, baseUrl, null, "credentials");
			} else {
				((MainActivity) getActivity()).showSnack();
			}
		}
	}

	/**
	 * Does nothing unless the FAQ category, question id and question text have all been set. The
	 * current school is reloaded here so the URL reflects the latest stored account.
	 */
	private void goToHelpFAQ() {
		if (this.getActivity() != null) {
			if (stFaqCategory != null && stFaqQuestID != null && stFaqQuestion != null) {
				currentUser = sp.getCurrentSchool(getActivity());
				String accountId = currentUser.get_id();
				String accountSchoolId = currentUser.getSchoolid();
				String phone = currentUser.getMobile();
				String country_code = currentUser.getCountryCode();
				// Already percent-encoded by hand, so it is kept out of the URLEncoder calls
				// below; encoding it again would turn "%20" into "%2520".
				String appName = "Kriyo%20School";
				String platform = "Android";
				String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
				String modelName = android.os.Build.MODEL;
				String osVersion = android.os.Build.VERSION.RELEASE;
				String version = "";
				int versionCode = 0;
				try {
					// Only versionName is used in the URL. If the package lookup fails, version
					// stays "" and the URL is still built.
					PackageInfo manager = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
					version = manager.versionName;
					versionCode = manager.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String stLocHref;
				try {
					// UTF-8 is always supported, so the catch branch below is not expected to run.
					// If it did, it builds the same URL from whatever values were encoded up to
					// that point.
					android_id = URLEncoder.encode(android_id, "UTF-8");
					modelName = URLEncoder.encode(modelName, "UTF-8");
					osVersion = URLEncoder.encode(osVersion, "UTF-8");
					version = URLEncoder.encode(version, "UTF-8");
					// The encoded device id and model name are joined with no separator into the
					// single appmodelName parameter. Account ids, phone and country code are
					// inserted without encoding.
					stLocHref = "https://help-tools.example/help?faqId=" + stFaqQuestID + "&userId=s_" + accountId + "&schoolid=P_" + accountSchoolId + "&mobile=" + phone + "&countryCode=" + country_code + "&appName=" + appName + "&platform=" + platform + "&appmodelName=" + android_id + modelName + "&appVersion=" + version + "&appOS=" + osVersion;
				} catch (UnsupportedEncodingException e) {
					stLocHref = "https://help-tools.example/help?faqId=" + stFaqQuestID + "&userId=s_" + accountId + "&schoolid=P_" + accountSchoolId + "&mobile=" + phone + "&countryCode=" + country_code + "&appName=" + appName + "&platform=" + platform + "&appmodelName=" + android_id + modelName + "&appVersion=" + version + "&appOS=" + osVersion;
					e.printStackTrace();
				}
				// Email is appended last and only when present, without URL encoding.
				if (currentUser.getEmail() != null) {
					stLocHref = stLocHref + "&email=" + currentUser.getEmail();
				}
				HelpWebViewFragment helpWebViewFragment = new HelpWebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("category", stFaqCategory);
				bundle.putString("title", stFaqQuestion);
				bundle.putString("url", stLocHref);
				helpWebViewFragment.setArguments(bundle);
				((MainActivity) getActivity()).replaceFragment(helpWebViewFragment);
			}
		}
	}

	/**
	 * Opens the link with any app that can handle ACTION_VIEW. A toast replaces the crash when no
	 * such app exists.
	 */
	private void goToParentApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://parent-app-link.example"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppController.getInstance().setToast("No activity found ");
		}
	}

	/**
	 * Reloads userData and currentUser from storage before building the request, so the token and
	 * mobile number are current.
	 */
	private void calGetRateApi() {
		if (this.getActivity() != null) {
			userData = sp.getuserData(getActivity());
			currentUser = sp.getCurrentSchool(getActivity());
			if (((MainActivity) getActivity()).haveNetworkConnection()) {
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				String baseURl = "https://api-gateway.example/Prod/api/get_UserRatings/" + currentUser.getMobile() + "/" + currentUser.getCountryCode();
				new VolleyService(HomePageNewFragment.this).tokenBase(0, baseURl, null, "getRating", userData.getToken());
			} else {
				((MainActivity) getActivity()).showSnack();
			}

		}
	}

	private Dialog optionsDialog;

	/**
	 * Type 0 builds the "share" menu (photos, video, albums). Any other value builds the "go to"
	 * menu (logs and outbox).
	 */
	private void setOptionsPopup(int type) {
		if (getActivity() != null) {
			// Any dialog still on screen is dismissed first, so that at most one options popup is
			// visible.
			if (optionsDialog != null && optionsDialog.isShowing()) {
				optionsDialog.dismiss();
				optionsDialog = null;
			}
			optionsDialog = new Dialog(getActivity());
			optionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			optionsDialog.setCanceledOnTouchOutside(true);
			optionsDialog.setContentView(R.layout.dialog);
			TextView select = optionsDialog.findViewById(R.id.select);
			RecyclerView setDialogList = optionsDialog.findViewById(R.id.dialoglist);
			if (type == 0) {
				select.setText("I want to share");
			} else {
				select.setText("Go to");
			}
			setDialogList.setLayoutManager(new LinearLayoutManager(getContext()));
			setDialogList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
			ArrayList<HomePageActsModel> optionsList = new ArrayList<>();

			if (type == 0) {
				optionsList.add(new HomePageActsModel(getString(R.string.photos), R.drawable.ic_attach_image_new, new String[]{getString(R.string.Photos)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.video), R.drawable.ic_attach_video_new, new String[]{getString(R.string.ActivitesVideos)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.albums), R.drawable.ic_albums, new String[]{getString(R.string.Albums)}, 0));
			} else {
				optionsList.add(new HomePageActsModel(getString(R.string.schoolActivityLog), R.drawable.ic_history_no_bg, new String[]{getString(R.string.History)}, 0));
				optionsList.add(new HomePageActsModel(getString(R.string.childActivityLog), R.drawable.ic_daily_reports_no_bg, new String[]{getString(R.string.ChildDailyReport)}, 0));
				// Outbox has an empty String array, unlike the other entries.
				optionsList.add(new HomePageActsModel(getString(R.string.outbox), R.drawable.ic_outbox_no_bg, new String[]{}, 0));

			}

			SelectGalleryOptionsAdapter adapter = new SelectGalleryOptionsAdapter(getActivity(), optionsList, new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// The item's display name is passed to selectedActivity, so those names must
					// match what that method checks for.
					optionsDialog.dismiss();
					HomePageActsModel selected = optionsList.get(position);
					selectedActivity(selected.getName());
				}
			});
			setDialogList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (optionsDialog != null && !optionsDialog.isShowing()) {
				optionsDialog.show();
			}
		}

	}

	/**
	 * Relies on the userData field having been loaded earlier, for example by calGetRateApi; this
	 * method does not read it from storage. The test notification is addressed by mobile, country
	 * code and the fixed role "staff".
	 */
	private void calTestNotificationApi() {
		Userdata.Details currentUser = sp.getCurrentSchool(getActivity());

		JSONObject rootJsonObject = new JSONObject();
		try {

			rootJsonObject.put("mobile", currentUser.getMobile());
			rootJsonObject.put("countryCode", currentUser.getCountryCode());
			rootJsonObject.put("role", "staff");

			// The inner catch takes any failure while sending, including a ClassCastException if
			// the host is not MainActivity. Only JSON errors reach the outer catch.
			try {
				if (((MainActivity) getActivity()).haveNetworkConnection()) {
					new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/SendNotification", rootJsonObject, "testNoti", userData.getToken());
				} else {
					((MainActivity) getActivity()).showSnack();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private Dialog logoutDialog;

	/**
	 * A new dialog is created on each call and replaces the field. The activity is checked again
	 * before show() because it may be finishing by the time the dialog is built.
	 */
	private void logout() {
		if (getActivity() != null) {
			logoutDialog = new Dialog(getActivity());
			logoutDialog.setContentView(R.layout.alert_logout_program);
			if (logoutDialog.getWindow() != null) {
				logoutDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				logoutDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				logoutDialog.getWindow().setGravity(Gravity.CENTER);
				logoutDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
				logoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			}
			Button buttonok = (Button) logoutDialog.findViewById(R.id.buttonok);
			Button buttonExit = (Button) logoutDialog.findViewById(R.id.buttonexit);
			buttonok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The logout request is started before the dialog is closed.
					goToCalLogoutApi();
					if (logoutDialog != null) {
						logoutDialog.dismiss();
					}

				}
			});
			buttonExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (logoutDialog != null) {
						logoutDialog.dismiss();
					}
				}
			});
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (logoutDialog != null && !logoutDialog.isShowing()) {
					logoutDialog.show();
				}
			}
		}
	}

	/**
	 * The session token goes in the request body, and no auth header token is passed. Credentials
	 * come from a fresh Shared instance using the application context.
	 */
	private void goToCalLogoutApi() {
		MyProgressDialog.show(this.getActivity(), R.string.wait_message);
		Shared shared = new Shared();
		AppController appController = AppController.getInstance();
		try {
			if (((MainActivity) this.getActivity()).haveNetworkConnection()) {
				String deviceId = shared.getDeviceId(appController);
				JSONObject rootJsonObject = new JSONObject();
				rootJsonObject.put("mobile", shared.getUserMobile(appController));
				rootJsonObject.put("countryCode", shared.getCcp(appController));
				rootJsonObject.put("deviceid", deviceId);
				rootJsonObject.put("token", userData.getToken());
				rootJsonObject.put("platform", "android");
				new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/School_Staff_logout", rootJsonObject, "logout", null);
			} else {
				((MainActivity) getActivity()).showSnack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on every path, whether or not a request was sent or answered, so local logout
		// handling always happens right after the call is started.
		LogoutUtils.errorHandle(getActivity());
	}

	/**
	 * Type 1 opens the Freshchat FAQ screen; any other value opens conversations. The user profile
	 * and properties are pushed to Freshchat before either screen is opened.
	 */
	private void setChat(int type) {
		Userdata.Details currentUser = sp.getCurrentSchool(getActivity());

		FreshchatUser freshchatUser = Freshchat.getInstance(getActivity()).getUser();
		freshchatUser.setFirstName(currentUser.getFirstname());
		// Packs school, locality, city and package into the last-name field so they are visible in
		// the chat console.
		String userName = "@" + currentUser.getSchoolname() + " @" + currentUser.getSchoollocality() + " @" + currentUser.getCity() + " @ " + currentUser.getPackage_();
		freshchatUser.setLastName(userName);
		if (currentUser.getEmail() != null) {
			freshchatUser.setEmail(currentUser.getEmail());
		} else {
			// An empty string is stored instead of null when no email is on record.
			freshchatUser.setEmail("");
		}
		freshchatUser.setPhone(currentUser.getCountryCode(), currentUser.getMobile());

		Map<String, String> userMeta = new HashMap<>();
		userMeta.put("School_Name", currentUser.getSchoolname());
		// Locality and city are optional keys; school name and package are always put, even when
		// null.
		if (currentUser.getSchoollocality() != null) {
			userMeta.put("Locality", currentUser.getSchoollocality());
		}
		if (currentUser.getCity() != null) {
			userMeta.put("City", currentUser.getCity());
		}
		userMeta.put("Package", currentUser.getPackage_());
		userMeta.put("Module", "Live Chat");
		userMeta.put("Help_Category", "Live Chat");
		userMeta.put("Help_FAQ", "Live Chat");
		try {
			// If setUser throws MethodNotAllowedException, the remaining steps are skipped and no
			// Freshchat screen is shown.
			Freshchat.getInstance(getActivity()).setUser(freshchatUser);
			Freshchat.getInstance(getActivity().getApplicationContext()).setUserProperties(userMeta);
			((MainActivity) getActivity()).setFreshChatUserRestore();
			FaqOptions faqOptions = new FaqOptions()
					.showFaqCategoriesAsGrid(true)
					.showContactUsOnAppBar(false)
					.showContactUsOnFaqScreens(true)
					.showContactUsOnFaqNotHelpful(true);
			if (type == 1) {
				Freshchat.showFAQs(getActivity().getApplicationContext(), faqOptions);
			} else {
				Freshchat.showConversations(getActivity().getApplicationContext());
			}
		} catch (MethodNotAllowedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the school app link; a toast is shown when no app can open it.
	 */
	private void launchMarket() {
		Uri uri = Uri.parse("http://school-app-link.example");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			AppController.getInstance().setToast("No activity found .");
		}
	}

	private SelectItemsDialog dialog;

	/**
	 * Re-sends the stored password and device details to refresh the staff account. The mobile
	 * number and country code are placed in the URL path.
	 */
	private void refreshAccount() {
		String mobNo = sp.getUserMobile(getActivity());
		String password = sp.getpassword(getActivity(), "password");
		String CCP = sp.getCcp(getActivity());
		Userdata userdata = sp.getuserData(getActivity());
		currentUser = sp.getCurrentSchool(getActivity());
		String deviceId = sp.getDeviceId(getActivity());
		if (((MainActivity) getActivity()).haveNetworkConnection()) {
			JSONObject rootJsonObject = new JSONObject();
			String modelName = Build.BRAND + " " + Build.MODEL;
			String appversion = null;
			String osVersion = android.os.Build.VERSION.RELEASE;
			try {
				// If this lookup fails, appversion stays null. JSONObject.put with a null value
				// removes the key, so Androidappversion is then left out of the body.
				appversion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				rootJsonObject.put("platform", "android");
				rootJsonObject.put("AndroidmodelName", modelName);
				rootJsonObject.put("Androidappversion", appversion);
				rootJsonObject.put("AndroidOS", osVersion);
				rootJsonObject.put("password", password);

				rootJsonObject.put("deviceid", deviceId);

				// The progress dialog is shown only once the body is complete, right before the
				// request is sent.
				MyProgressDialog.show(getActivity(), R.string.wait_message);
				new VolleyService(HomePageNewFragment.this).tokenBase(1, "https://api-gateway.example/Prod/api/Refreshing_Staff_Account/" + mobNo + "/" + CCP, rootJsonObject, "refresh", userdata.getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			((MainActivity) getActivity()).showSnack();
		}
	}
}
