package com.lorrelix.kriyoschool.fragments;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.HomeGetStartedAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.models.HomepageDetailsModel;
import com.lorrelix.kriyoschool.models.PackageBannerModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.UpdatePopUp;
import com.lorrelix.kriyoschool.utils.VersionCheck;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every network reply for the home screen, routing on requestType. A JSONException is only
 * printed, so any fields parsed before the failing key stay applied to the views.
 */
public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private HomeGetStartedAdapter homeGetStartedAdapter;
    private ArrayList<GetStartedModel> getStartedModelsList = new ArrayList<>();

  private TextView fromSchUpdates, fromSchChilds, fromSchoolNotes, fromParentNotes, atChildHeader, atStaffHeader, childPresent, childAbsent,
      childNotMarked, staffpresent, staffAbsent, staffNotMarked, txPrgCount;

  private ArrayList<HomepageDetailsModel> fromSchooLList, fromParentsList;
  private String selAttType;
  private Userdata.Details currentUser;
  private Userdata userData;

  private int notiCount;

  AmazonS3Client s3;

  private SimpleDateFormat format;
  private UpdatePopUp updatePopUp;

  private Shared sp;

  private BaseViewPagerAdapter<String> mDemoViewPagerAdapter;
  private ArrayList<GetStartedModel> demosList;


    private ArrayList<PackageBannerModel> pkgBannerCondiList;
    SwipeRefreshLayout mSwipeRefreshLayout;

  @Override
  public void notifySuccess(String requestType, Object response) {

        // Any reply, of any type, ends a pull-to-refresh spinner. If several requests are in
        // flight, the spinner stops on the first reply, not the last.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);



      // notiCount keeps its previous value when status is false or the Count key is missing.
      if(requestType.equals("totalNotiCount")){

          JSONObject jsonObject = (JSONObject) response;
          try {
              if(jsonObject.getBoolean("status")){
                  notiCount = jsonObject.getInt("Count");

              }
          } catch (JSONException e) {
              e.printStackTrace();
          }

      }else if (requestType.equals("AU")) {
      JSONObject jsonObject = (JSONObject) response;

      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String totalActivities = respObject.getString("totalActivities");
          String totalStudents = respObject.getString("totalStudents");
          fromSchUpdates.setText(totalActivities);
          fromSchChilds.setText(totalStudents);


            // The program list is only rebuilt after both totals are shown. If detailArray is
            // missing, the totals still update but fromSchooLList keeps its old entries.
            JSONArray jsonArray = respObject.getJSONArray("detailArray");
            txPrgCount.setText("(" + jsonArray.length() + " programs)");

            // Clearing before filling keeps repeated refreshes from duplicating programs. For
            // example, a three-element detailArray always leaves exactly three models and shows
            // "(3 programs)".
            fromSchooLList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("ActivitiesCount"));
                model.setCount2(object.getInt("totalStudents"));
                fromSchooLList.add(model);
            }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("PNU")) {
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String fromSch = respObject.getString("fromSchool");
          String fromParent = respObject.getString("fromParent");
          fromSchoolNotes.setText(fromSch);
          fromParentNotes.setText(fromParent);

            // Only fromParentsList is rebuilt here; fromSchooLList is left as it was.
            JSONArray jsonArray = respObject.getJSONArray("detailArray");
            fromParentsList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("fromSchool"));
                model.setCount2(object.getInt("fromParent"));
                fromParentsList.add(model);
            }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("CCU")) {

      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {

          JSONObject respObject = jsonObject.getJSONObject("details");
          String present = respObject.getString("present");
          String absent = respObject.getString("absent");
          String notMarked = respObject.getString("notMarked");

          String totalStds = respObject.getString("totalStds");
          // Header text is built as, for example, "CHILDREN (25)" when totalStds is "25".
          atChildHeader.setText("CHILDREN" + " (" + totalStds + ")");
          childPresent.setText(present);
          childAbsent.setText(absent);
          childNotMarked.setText(notMarked);

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("SCU")) {
      JSONObject jsonObject = (JSONObject) response;
      try {

        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          String present = respObject.getString("present");
          String absent = respObject.getString("absent");
          String notMarked = respObject.getString("notMarked");
          String totalStaff = respObject.getString("totalStaff");
          atStaffHeader.setText("STAFF" + " (" + totalStaff + ")");
          staffpresent.setText(present);
          staffAbsent.setText(absent);
          staffNotMarked.setText(notMarked);

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("ALLPast")) {
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          // details is read by position, not by key: 0 is activities, 1 is notes, 2 is child
          // attendance and 3 is staff attendance. Fewer than four elements throw at the first
          // missing index, after the earlier sections have already been shown.
          JSONArray detailsArray = jsonObject.getJSONArray("details");

          //Activity and children

          JSONObject respObject = detailsArray.getJSONObject(0);
          String totalActivities = respObject.getString("totalActivities");
          String totalStudents = respObject.getString("totalStudents");
          fromSchUpdates.setText(totalActivities);
          fromSchChilds.setText(totalStudents);

          //Notes
          JSONObject respObject1 = detailsArray.getJSONObject(1);
          String fromSch = respObject1.getString("fromSchool");
          String fromParent = respObject1.getString("fromParent");
          fromSchoolNotes.setText(fromSch);
          fromParentNotes.setText(fromParent);

          //Attendance
          JSONObject respObject2 = detailsArray.getJSONObject(2);
          String present = respObject2.getString("present");
          String absent = respObject2.getString("absent");
          String notMarked = respObject2.getString("notMarked");
          String totalStds = respObject2.getString("totalStds");
          atChildHeader.setText("CHILDREN" + " (" + totalStds + ")");
          childPresent.setText(present);
          childAbsent.setText(absent);
          childNotMarked.setText(notMarked);

          //staff
          JSONObject respObject3 = detailsArray.getJSONObject(3);
          String sPresent = respObject3.getString("present");
          String sAbsent = respObject3.getString("absent");
          String sNotMarked = respObject3.getString("notMarked");
          String totalStaff = respObject3.getString("totalStaff");
          atStaffHeader.setText("STAFF" + " (" + totalStaff + ")");
          staffpresent.setText(sPresent);
          staffAbsent.setText(sAbsent);
          staffNotMarked.setText(sNotMarked);


            // Here detailArray sits on the top-level object, not inside details. Each element
            // feeds both lists, so both always end up the same length.
            JSONArray jsonArray = jsonObject.getJSONArray("detailArray");
            txPrgCount.setText("(" + jsonArray.length() + " programs)");
            fromSchooLList.clear();
            fromParentsList.clear();

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = jsonArray.getJSONObject(j);
                HomepageDetailsModel model = new HomepageDetailsModel();
                model.setPrgName(object.getString("programname"));
                model.setCount1(object.getInt("ActivitiesCount"));
                model.setCount2(object.getInt("totalStudents"));
                fromSchooLList.add(model);


                HomepageDetailsModel model1 = new HomepageDetailsModel();
                model1.setPrgName(object.getString("programname"));
                model1.setCount1(object.getInt("fromSchool"));
                model1.setCount2(object.getInt("fromParent"));
                fromParentsList.add(model1);
            }


        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    } else if (requestType.equals("dashBoardHelp")) {

            // The three arrays are read before any list is cleared, so a missing key leaves all
            // previous content untouched.
            try {
                JSONObject jsonObject = (JSONObject) response;
                JSONArray demoJsonArray = jsonObject.getJSONArray("DemoBanner");
                JSONArray getJsonArray = jsonObject.getJSONArray("GetStarted");
                JSONArray pkgJsonArray = jsonObject.getJSONArray("PackageBanner");


                String demoRespon = "";
                Gson gson = new Gson();
                Type listType = new TypeToken<List<GetStartedModel>>() {
                }.getType();
                // getStartedModelsList and demosList are both cleared before filtering. Only
                // entries whose displayORnot equals "1" are kept, and an entry with a null flag
                // throws here.
                getStartedModelsList.clear();

                demoRespon = getJsonArray.toString();
                demosList.clear();
                List<GetStartedModel> list = gson.fromJson(demoRespon, listType);
                List<GetStartedModel> demoList = gson.fromJson(demoJsonArray.toString(), listType);

                for (GetStartedModel model : list) {
                    if (model.getDisplayORnot().equals("1")) {
                        getStartedModelsList.add(model);
                    }
                }


                for (GetStartedModel model : demoList) {
                    if (model.getDisplayORnot().equals("1")) {
                        demosList.add(model);
                    }
                }

                homeGetStartedAdapter.notifyDataSetChanged();

                // The demo pager is handed the whole filtered list in one call, after the
                // get-started adapter has been notified.
                mDemoViewPagerAdapter.add(demosList);

                demoRespon = pkgJsonArray.toString();
                Type pkgListType = new TypeToken<List<PackageBannerModel>>() {
                }.getType();
                List<PackageBannerModel> pkgBannerList = gson.fromJson(demoRespon, pkgListType);

                // Package banners are replaced in full, not filtered, before setPackageBanner
                // reads them.
                pkgBannerCondiList.clear();
                pkgBannerCondiList.addAll(pkgBannerList);
                setPackageBanner();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("getSchoolPrevTimeAT") ||
            requestType.equals("getSchoolPrevTimeQR") || requestType.equals("getSchoolPrevTimeRR")) {
      // All three attendance-mode checks share this path; requestType alone decides which unmark
      // tag ("checkin", "barcode" or "rr") is sent and which screen opens afterwards.
      JSONObject jsonObject = (JSONObject) response;

      String prevTime = null;
      try {
        if (!jsonObject.isNull("time"))
          prevTime = jsonObject.getString("time");

        // A null time is handled the same way as an earlier day: the unmark call is made first,
        // and navigation waits for its reply.
        if (prevTime == null) {
          if (requestType.equals("getSchoolPrevTimeAT"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "checkin", userData.getToken());
          else    if (requestType.equals("getSchoolPrevTimeQR"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "barcode", userData.getToken());
          else if (requestType.equals("getSchoolPrevTimeRR"))
            new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                    + currentUser.getSchoolid(), null, "rr", userData.getToken());
        } else {


          //compare the day of the previous time with today

          Date prevDate = null, today = null;

          Calendar calendar = Calendar.getInstance();
          // time is parsed as epoch milliseconds. A non-numeric string throws
          // NumberFormatException, which the JSONException catch below does not handle.
          calendar.setTimeInMillis(Long.parseLong(prevTime));
          // Both instants are reduced to a local yyyy-MM-dd string and parsed back, which drops
          // the time of day. For example, 23:59 yesterday and 00:01 today then compare as
          // different days, while two times on the same date compare equal.
          String prevStringDate = DateFormat.format("yyyy-MM-dd", calendar).toString();
          new Date().getTime();

          Calendar calendar1 = Calendar.getInstance();
          calendar1.setTimeInMillis(new Date().getTime());
          String todayStringDate = DateFormat.format("yyyy-MM-dd", calendar1).toString();

          try {
            prevDate = format.parse(prevStringDate);
            today = format.parse(todayStringDate);
          } catch (ParseException e) {
            e.printStackTrace();
          }


          // If parsing failed, prevDate or today is still null and setTime throws here.
          Calendar cal1 = Calendar.getInstance();
          Calendar cal2 = Calendar.getInstance();
          cal1.setTime(prevDate);
          cal2.setTime(today);


            if (requestType.equals("getSchoolPrevTimeAT")) {

                // before() is true only when the stored day is strictly earlier than today. On the
                // same day, the screen opens directly without an unmark call. A stored day later
                // than today also opens directly.
                if (cal1.before(cal2)) {

                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "checkin", userData.getToken());

                }else {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("Attendance");
                        Fragment fragment = new AttendanceParentFrag();
                        if (selAttType != null) {
                            if (selAttType.equals("staffAtt")) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isStaffAtt", true);
                                fragment.setArguments(bundle);
                            }

                            // selAttType is reset after one use, so a later attendance open
                            // defaults to child attendance unless the caller sets it again.
                            selAttType = null;
                        }
                        ((MainActivity) getActivity()).replaceFragment(fragment);
                    }
                }

          }else if (requestType.equals("getSchoolPrevTimeQR")) {
                if (cal1.before(cal2)) {
                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "barcode", userData.getToken());

                }else {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("QR Check in");
                        ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
                    }
                }
            }else if (requestType.equals("getSchoolPrevTimeRR")) {
                if (cal1.before(cal2)) {
                    new VolleyService(HomePageNewFragment.this).tokenBase(2,"https://attendance-api.example/Prod/api/Making_Unmark/"
                            + currentUser.getSchoolid(), null, "rr", userData.getToken());

                }else {
                    MyProgressDialog.dismiss();
                    if (getActivity() != null) {
                        AppController.getInstance().trackEvent("Room Ratio");
                        ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
                    }

                }
            }

        }

      } catch (JSONException e) {
        e.printStackTrace();
      }


    } else if (requestType.equals("checkin")) {
      // This reply ends the unmark-then-open path; it repeats the same-day branch so both routes
      // land on the same screen with the same arguments.
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("Attendance");
        Fragment fragment = new AttendanceParentFrag();
        if (selAttType != null) {
            if (selAttType.equals("staffAtt")) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isStaffAtt", true);
                fragment.setArguments(bundle);
            }
            selAttType = null;
        }
        ((MainActivity) getActivity()).replaceFragment(fragment);
      }
    } else if (requestType.equals("barcode")) {
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("QR Check in");
        ((MainActivity) getActivity()).replaceFragment(new BarcodeFragment());
      }
    } else if (requestType.equals("rr")) {
      MyProgressDialog.dismiss();
      if (getActivity() != null) {
        AppController.getInstance().trackEvent("Room Ratio");
        ((MainActivity) getActivity()).replaceFragment(new SSRatioFragment());
      }
    } else if (requestType.equals("refresh")) {
      MyProgressDialog.dismiss();
      setProfileData(response, 1);
    } else if (requestType.equals("update1")) {
      JSONObject jsonObject = (JSONObject) response;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject details = jsonObject.getJSONObject("details");

          String Version = details.getString("version");
          Boolean forceUpdate = details.getBoolean("forceUpdate");
          Boolean recommendUpdate = details.getBoolean("recommendUpdate");
          String link = details.getString("demoLink");
          if(getActivity() != null) {

              sp.saveDemoUrl(getActivity(), link);

              VersionCheck versionCheck = new VersionCheck(getActivity());
              String appDeviceVersion = versionCheck.getDeviceVersion();
              if (Version != null) {
                  sp.savePlayStoreVer(getActivity(), Version);

                  // The version match ignores case and surrounding spaces. The popup check further
                  // down uses a plain equals, so a version that differs only in case or spacing
                  // can show " (latest)" and still raise the update popup.
                  if (appDeviceVersion.toLowerCase().trim().equals(Version.toLowerCase().trim())){//latest version
                                             ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                      ((MainActivity)getActivity()).txAppVersionHint.setText(" (latest)");
                      ((MainActivity)getActivity()).updateLay.setVisibility(View.GONE);
                  }else {
                      ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                      ((MainActivity)getActivity()).txAppVersionHint.setText(" (old)");
                      ((MainActivity)getActivity()).updateLay.setVisibility(View.VISIBLE);
                  }

              } else {
                  ((MainActivity)getActivity()).txAppversion.setText("App version : "+appDeviceVersion);
                  ((MainActivity)getActivity()).txAppVersionHint.setText(" (latest)");
                  ((MainActivity)getActivity()).updateLay.setVisibility(View.GONE);
              }

              // The popup appears only when the versions differ and at least one of the update
              // flags is true. forceUpdate and recommendUpdate are also passed on to UpdatePopUp.
              if (!appDeviceVersion.equals(Version) && (forceUpdate || recommendUpdate)) {

                  String message = "You are using version " + appDeviceVersion + "\n" + "Latest version available is " + Version;

                  updatePopUp = new UpdatePopUp(getContext(), new UpdatePopUp.OnClick() {
                      @Override
                      public void onClickOk() {

                          try {
                              Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-download.example"));
                              startActivity(intent1);

                          } catch (ActivityNotFoundException e) {
                              Toast.makeText(getContext().getApplicationContext(), "No activity found .",
                                      Toast.LENGTH_LONG).show();
                          }
                          if (updatePopUp != null)
                              updatePopUp.dismiss();
                      }
                  }, message, forceUpdate, recommendUpdate);

                  // Touching outside the popup cannot dismiss it.
                  updatePopUp.setCanceledOnTouchOutside(false);

                  // Showing a dialog on a finishing activity fails, and the isShowing check stops
                  // a second reply from stacking another popup.
                  if (getActivity() != null && !getActivity().isFinishing()) {
                      if (updatePopUp != null) {
                          if (!updatePopUp.isShowing())
                              updatePopUp.show();
                      }
                  }
              }
          }

        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (requestType.equals("picUpdate")) {
      MyProgressDialog.dismiss();
      // Once the server confirms the new picture, the local cropped files are removed, the old
      // object is deleted from S3, and the account is reloaded.
      deleteCroppedFiles();
      AppController.getInstance().setToast("Profile pic updated");

      deletePicFromS3();//delete from s3 bucket also;

      refreshAccount();

    } else if (requestType.equals("getRating")) {
      MyProgressDialog.dismiss();
      JSONObject jsonObject = (JSONObject) response;
      // rate stays 0 when status is false or parsing fails, and the rating dialog is still opened
      // with that value.
      int rate = 0;
      try {
        if (jsonObject.getBoolean("status")) {
          JSONObject respObject = jsonObject.getJSONObject("details");
          rate = respObject.getInt("ratings");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      goToRateDialog(rate);
    } else if (requestType.equals("credentials")) {
      MyProgressDialog.dismiss();
      JSONObject jsonObject = (JSONObject) response;
      try {
        JSONObject data = jsonObject.getJSONObject("data");
        String jwt = data.getString("jwt");

        // url comes from the first subscription whose name matches the chrysalis_check string. If
        // none matches, url stays null and string concatenation gives "null" followed by the jwt.
        String url = null;
        for (int i = 0; i < currentUser.getSubscriptions().size(); i++) {
          if (currentUser.getSubscriptions().get(i).getName().equals(getString(R.string.chrysalis_check))) {
            url = currentUser.getSubscriptions().get(i).getKey4();
            break;
          }
        }

        url += jwt;

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // This call is not wrapped in a getActivity() null check, unlike the other navigation
        // branches.
        bundle.putInt("orientation", 2);
        Fragment fragment = new WebviewFragment();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

}
