/*
 * Shows and edits two reminder settings for the current school: how long before a follow-up to
 * remind, and how many days before a fee is due and at what time. On view creation it loads the
 * school record with a token-carrying GET, and notifySuccess fills the two fields from it, turning
 * the stored follow-up milliseconds into text such as "1 hr 30 mins ". Tapping a field or its
 * add/edit icon parses that text back into numbers to seed a picker dialog, and the dialog's
 * chosen string is written back into the field. Done rebuilds the whole school record from the
 * loaded SchoolModel plus the two fields and sends it with a PUT; on success a toast is shown and
 * the fragment is popped. Responses from the two requests are told apart by the request tags "402"
 * and "404" handed to VolleyService.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.SchoolModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.FeeRemindDialog;
import com.lorrelix.kriyoschool.utils.Followup_remind_dialog;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so VolleyService can report each request's outcome back to notifySuccess or
 * notifyError, along with the tag the request was sent with.
 */
public class ReminderSettingsFragment extends Fragment implements IResult {

    /**
     * These fields' text is the only place the chosen values live between the dialogs and the
     * save, so the string parsers below depend on its exact wording and spacing.
     */
    private EditText  followUPRemind, feeRemind;
    private Button done;
    /**
     * Stays null until the GET succeeds, and Done does nothing while it is null; once set, every
     * non-reminder field of the PUT body is copied from it.
     */
    private SchoolModel schoolModel;
    /**
     * Kept as fields so onDestroyView can dismiss a dialog that is still showing.
     */
    private FeeRemindDialog frd;
    private Followup_remind_dialog frd1;
    Userdata userdata;
    Userdata.Details currentSchool;
    Shared sp;
    /**
     * Static, so one list is shared by every instance of this fragment; it is cleared on each
     * successful load.
     */
    private static ArrayList<SchoolModel> schools = new ArrayList<>();
    String enqFUp, feeRemDays, feeRemTime;
    /**
     * Last strings reported by the fee dialog (dummytime) and the follow-up dialog (dummytime1)
     * through timeChange; the confirm callbacks copy them into the fields.
     */
    String dummytime,dummytime1;
    /**
     * 1 for PM and 0 for AM, set from the parsed fee text just before the fee dialog is opened.
     */
    int meridiem;
    private ImageView edit1, edit2, add1, add2;
    private RelativeLayout lay1, lay2;
    int statuscode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View root = inflater.inflate(R.layout.reminder_settings, container, false);
        return root;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sp = new Shared();
        // The stored user's token authorises both the GET and the PUT, and the current school's id
        // is appended to both URLs.
        userdata = sp.getuserData(getActivity());
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(getActivity().getString(R.string.notificationReminder));
        currentSchool = sp.getCurrentSchool(getActivity());
        followUPRemind = view.findViewById(R.id.follow_remind_before);
        feeRemind = view.findViewById(R.id.fee_remind_before);
        done = view.findViewById(R.id.done);
        edit1 = view.findViewById(R.id.edit1);
        edit2 = view.findViewById(R.id.edit2);
        add1 = view.findViewById(R.id.add1);
        add2 = view.findViewById(R.id.add2);
        lay1 = view.findViewById(R.id.lay1);
        lay2 = view.findViewById(R.id.lay2);

        // The add icon, the edit icon and the field itself each have the same handler, so tapping
        // any of them opens the follow-up dialog.
        add1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show() returns without waiting for the user, so the visibility check below reads
                // the field as it was at tap time, not the value picked in the dialog.
                intiatePopUpFollowup();
                if (followUPRemind.getText().toString().trim().length() != 0) {
                    add1.setVisibility(View.GONE);
                    edit1.setVisibility(View.VISIBLE);
                }else {
                    add1.setVisibility(View.VISIBLE);
                    edit1.setVisibility(View.GONE);
                }
            }
        });

        edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intiatePopUpFollowup();
                if (followUPRemind.getText().toString().trim().length() != 0) {
                    add1.setVisibility(View.GONE);
                    edit1.setVisibility(View.VISIBLE);
                }else {
                    add1.setVisibility(View.VISIBLE);
                    edit1.setVisibility(View.GONE);
                }
            }
        });

        followUPRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intiatePopUpFollowup();
                if (followUPRemind.getText().toString().trim().length() != 0) {
                    add1.setVisibility(View.GONE);
                    edit1.setVisibility(View.VISIBLE);
                }else {
                    add1.setVisibility(View.VISIBLE);
                    edit1.setVisibility(View.GONE);
                }
            }
        });

        // Same three-handler pattern as the follow-up row, here opening the fee dialog and
        // toggling add2 and edit2.
        add2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                 intiatePopUpFee();

                 if (feeRemind.getText().toString().trim().length() != 0) {
                         add2.setVisibility(View.GONE);
                         edit2.setVisibility(View.VISIBLE);
                     }else {
                         add2.setVisibility(View.VISIBLE);
                         edit2.setVisibility(View.GONE);
                     }
             }
        });


        edit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intiatePopUpFee();
                if (feeRemind.getText().toString().trim().length() != 0) {
                    add2.setVisibility(View.GONE);
                    edit2.setVisibility(View.VISIBLE);
                }else {
                    add2.setVisibility(View.VISIBLE);
                    edit2.setVisibility(View.GONE);
                }
            }
        });

        feeRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intiatePopUpFee();
                if (feeRemind.getText().toString().trim().length() != 0) {
                    add2.setVisibility(View.GONE);
                    edit2.setVisibility(View.VISIBLE);
                }else {
                    add2.setVisibility(View.VISIBLE);
                    edit2.setVisibility(View.GONE);
                }
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done is ignored until the school details have loaded, because the PUT body is
                // built from schoolModel.
                if (schoolModel != null) {
                    postschooldata(schoolModel);
                }
            }
        });
        // The progress dialog shown here is dismissed by notifySuccess or notifyError when the
        // response arrives.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            // Tag "402" marks this as the load request, so notifySuccess fills the fields from its
            // response.
            new VolleyService(ReminderSettingsFragment.this).tokenBase(Request.Method.GET, "https://api.school-host.example/Prod/api/details/School/" + currentSchool.getSchoolid(), null, "402",userdata.getToken());


        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    // Parses the fee reminder text ("N day(s) at hh:mm AM/PM" or "hh:mm AM/PM") to seed the dialog
    private void intiatePopUpFee() {

        // Non-empty text is parsed to seed the dialog; empty text falls through to defaults taken
        // from the current clock.
        if(feeRemind.getText().toString().length() != 0){

            String str = feeRemind.getText().toString();
            // The word "at" is removed first so that only the day count and the time remain around
            // " days " or " day ".
            if(str.contains("at "))
                str=str.replaceAll("at ","");
            // Example: "2 days at 10:30 AM" becomes "2 days 10:30 AM", splits on " days " into "2"
            // and "10:30 AM", then on ":" and " " into hour 10, minute 30 and "AM", and opens the
            // dialog with day 2, hour 10, meridiem 0.
            if(str.contains(" days ") || str.contains(" day ")){
                String[] arrOfStr;
                int days;
                int hour;
                int minute;

                // " days " is checked before " day " so that plural text is split on the full
                // word.
                if(str.contains(" days ")){
                    arrOfStr = str.split(" days ");
                }else{
                    arrOfStr = str.split(" day ");
                }
                String day = arrOfStr[0];
                String timee = arrOfStr[1];

                if(timee.length() != 0){
                    String[] arrOfStr1 = timee.split(":");
                    String hr = arrOfStr1[0];
                    String[] arrOfStr2 = arrOfStr1[1].split(" ");
                    String mn = arrOfStr2[0];
                    String amPm = arrOfStr2[1];

                    // Any suffix other than exactly "PM" is treated as AM.
                    if(amPm.equals("PM")){
                        meridiem = 1;
                    }
                    else
                        meridiem=0;

                    days = Integer.parseInt(day);
                    hour = Integer.parseInt(hr);
                    minute = Integer.parseInt(mn);

                    openDialogDate2(days, hour, minute,meridiem);
                }
            }else{

                // Text with no day part is treated as a bare time, for example "10:30 AM" gives
                // hour 10, minute 30 and AM, opening the dialog with zero days.
                String str1 = feeRemind.getText().toString();
                if(str1.contains("at "))
                    str1.replace("at ","");

                if(str1.length() !=0){
                    String[] arrOfStr = str1.split(":");
                    String hr = arrOfStr[0];
                    String[] arrOfStr2 = arrOfStr[1].split(" ");
                    String mn = arrOfStr2[0];
                    String amPm = arrOfStr2[1];

                    if(amPm.equals("PM")){
                        meridiem = 1;
                    }
                    else
                        meridiem = 0;
                    openDialogDate2(0,Integer.parseInt(hr), Integer.parseInt(mn),meridiem);
                }
            }

        }else{

            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR is the 12-hour clock value (0 to 11) and AM_PM gives 0 or 1, matching
            // the meridiem convention; the minute is read but the dialog is seeded with 0.
            int hour = calendar.get(Calendar.HOUR);//if set as HOUR_0F_DAY is to return 24 hrs day
            int minute = calendar.get(Calendar.MINUTE);
            int am_pm = calendar.get(Calendar.AM_PM);

            openDialogDate2(0,hour,0, am_pm);

        }
    }

    /**
     * Parses follow-up text in the "H hr(s) M min(s) " format made by convertMillisecsToDuration
     * into hours and minutes, then opens the follow-up dialog with them, or with 0 and 0 when the
     * field is empty.
     */
    private void intiatePopUpFollowup() {

        if(followUPRemind.getText().toString().length() != 0){

            String str = followUPRemind.getText().toString();
            // The spaces on both sides of the unit words are needed: the formatter always writes a
            // trailing space, so "1 hr " still contains " hr ".
            if(str.contains(" hrs ") || str.contains(" hr ")){
                String[] arrOfStr;
                String hrs;
                String min;

                if(str.contains(" hrs ")){
                    arrOfStr = str.split(" hrs ");
                }else{
                    arrOfStr = str.split(" hr ");
                }
                hrs = arrOfStr[0];

                // Example: "1 hr 30 mins " splits on " hr " into "1" and "30 mins ", the second
                // part splits on " mins " into "30", and the dialog opens with 1 hour and 30
                // minutes.
                if(str.contains(" mins ") || str.contains(" min ")){
                    min = arrOfStr[1];
                    String[] arrOfStr1;
                    if(min.contains(" mins ") || min.contains(" min ")){
                        if(min.contains(" mins "))
                            arrOfStr1 = min.split(" mins ");
                        else
                            arrOfStr1 = min.split(" min ");
                        min = arrOfStr1[0];

                        openDialogDate(Integer.parseInt(hrs), Integer.parseInt(min));
                    }

                }else{
                    // Hours only, such as "2 hrs ", opens the dialog at 2 hours and 0 minutes.
                    openDialogDate(Integer.parseInt(hrs), 0);
                }

            }else{
                // Minutes only, such as "45 mins ", opens the dialog at 0 hours and 45 minutes.
                if(str.contains(" mins ")){
                    String[] arrOfStr = str.split(" mins ");
                    String mn = arrOfStr[0];

                    openDialogDate(0, Integer.parseInt(mn));
                }
            }

        }else
            openDialogDate(0, 0);
    }

    /**
     * Builds the fee dialog from the day count, hour and meridiem, and wires its callbacks so that
     * the chosen text lands in feeRemind.
     */
    private void openDialogDate2(int day, int hour, int minute, int am_pm) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        frd = new FeeRemindDialog(getActivity(),day,hour,am_pm);
        // timechanged writes whatever timeChange last stored, so the dialog has to report its
        // string before the confirm callback for the field to get the new value.
        frd.setTimePickerLisner(new FeeRemindDialog.TimeChangeLisner() {
            @Override
            public void timechanged(int day, int hour, int minute) {

                // The string goes through Html.fromHtml, so markup in it is rendered styled, as in
                // the text built when loading.
                feeRemind.setText(Html.fromHtml(dummytime));
            }

            @Override
            public void timeChange(String timeString) {
                dummytime = timeString;
            }
        });
        // Showing a dialog for an activity that is gone or finishing can fail with a bad window
        // token, so show() is skipped then.
        if(getActivity() != null && !getActivity().isFinishing()){
            frd.show();
        }

    }

    /**
     * Same callback pattern as openDialogDate2 for the follow-up dialog, except the string is set
     * as plain text without HTML parsing.
     */
    private void openDialogDate(int hour, int minute) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());

        frd1 = new Followup_remind_dialog(getActivity(),hour,minute);
        frd1.setTimePickerLisner(new Followup_remind_dialog.TimeChangeLisner() {
            @Override
            public void timechanged(int hour, int minute) {

                followUPRemind.setText(dummytime1);
            }

            @Override
            public void timeChange(String timeString) {
                dummytime1 = timeString;
            }
        });
        if(getActivity() != null && !getActivity().isFinishing()){
            frd1.show();
        }
    }


    /**
     * Tag "402" fills the screen from the loaded record and tag "404" confirms the save; both
     * dismiss the progress dialog first.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if ((requestType).equals("402")) {
            MyProgressDialog.dismiss();
            try {
                // When status is false nothing on screen changes, and schoolModel keeps whatever
                // it held before.
                Boolean success= ((JSONObject) response).getBoolean("status");
                if (success) {
                    schools.clear();
                    JSONArray schooo = ((JSONObject) response).getJSONArray("details");

                    // Only the first element of "details" is used as the school record.
                    if (schooo.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<SchoolModel>() {
                        }.getType();
                        schoolModel = gson.fromJson(schooo.getJSONObject(0).toString(), type);
                        enqFUp = schoolModel.getFollowup_remindBefore();
                        feeRemDays = schoolModel.getFee_remindBefore();
                        feeRemTime = schoolModel.getFee_remindTime();

                        // With no stored follow-up value the field is cleared and the add icon is
                        // shown instead of edit.
                        if(schoolModel.getFollowup_remindBefore() == null) {
                            followUPRemind.setText("");
                            add1.setVisibility(View.VISIBLE);
                            edit1.setVisibility(View.GONE);
                        }else {
                            // Example: a stored "5400000" becomes "1 hr 30 mins ", the same format
                            // intiatePopUpFollowup and convertIntoMilliSecs parse.
                            String followUp = convertMillisecsToDuration(schoolModel.getFollowup_remindBefore());
                            followUPRemind.setText(followUp);

                            add1.setVisibility(View.GONE);
                            edit1.setVisibility(View.VISIBLE);
                        }

                        // Only when both fee values are null is the row treated as empty and the
                        // add icon shown.
                        if(schoolModel.getFee_remindTime() == null && schoolModel.getFee_remindBefore() == null) {
                            feeRemind.setText("");
                            add2.setVisibility(View.VISIBLE);
                            edit2.setVisibility(View.GONE);
                        }else {


                            // When fee_remindBefore or fee_remindTime is null, the time alone is
                            // shown, and a null time shows as empty text.
                            if((schoolModel.getFee_remindBefore() == null) || (schoolModel.getFee_remindTime() == null) || (schoolModel.getFee_remindTime().equals("0"))) {
                                feeRemind.setText(schoolModel.getFee_remindTime());
                            }else {
                                // A day count of exactly "1" uses the singular "day"; any other
                                // count, such as "2", gives "2 days" followed by a small grey "at"
                                // and the stored time.
                                if(schoolModel.getFee_remindBefore().equals("1")) {
                                    feeRemind.setText(Html.fromHtml(schoolModel.getFee_remindBefore() + " day <font color= \'#8F9091\'><small> at </small></font>" + schoolModel.getFee_remindTime()));
                                }else{
                                    feeRemind.setText(Html.fromHtml(schoolModel.getFee_remindBefore() + " days <font color= \'#8F9091\'><small> at </small></font>" + schoolModel.getFee_remindTime()));
                                }

                            }

                            add2.setVisibility(View.GONE);
                            edit2.setVisibility(View.VISIBLE);
                        }

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();

            }

        } else if ((requestType).equals("404")) {
            MyProgressDialog.dismiss();
            AppController.getInstance().setToast("Reminder Settings updated");

            // The response may arrive after the fragment has detached, so the pop only happens
            // while an activity is still attached.
            if(getActivity() != null)
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");


        }
        }



    /**
     * Every failure dismisses the progress dialog; only connection and server errors lead to any
     * message.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {

        MyProgressDialog.dismiss();

        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if(getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            // The server's error body is read as UTF-8 JSON and its "message" field is taken as
            // the text to show; a body that is not JSON with that field ends in a catch, so
            // nothing is shown.
            try {
                String message = null;
                String log=new String(error.networkResponse.data,"utf-8");

                int statusCode=error.networkResponse.statusCode;
                JSONObject obj=new JSONObject(log);
                message=obj.getString("message");


                // Status 498 sends the user through MainActivity's logout call instead of showing
                // the message.
                if(statusCode==498) {
                    if(getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(ReminderSettingsFragment.this);
                }else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);

                    }
                }

            } catch (JSONException e) {
            } catch (UnsupportedEncodingException errorr) {

            }
        }
    }

    /**
     * Builds the full school record for the PUT: every field is copied from the loaded schoolModel
     * except the three reminder fields, which are rebuilt from the text on screen.
     */
    private void postschooldata(SchoolModel schoolModel) {
        JSONObject schoolData = new JSONObject();
        try {
            schoolData.put("schoolname", schoolModel.getSchoolname());
            schoolData.put("email", schoolModel.getEmail());
            schoolData.put("timings", schoolModel.getTimings());
            schoolData.put("address", schoolModel.getAddress());
            schoolData.put("locality", schoolModel.getLocality());
            schoolData.put("city", schoolModel.getCity());
            schoolData.put("zipcode", schoolModel.getZipcode());
            schoolData.put("slots", schoolModel.getSlots());
            schoolData.put("count", schoolModel.getCount());
            schoolData.put("Razor_key_secret", schoolModel.getRazor_key_secret());
            schoolData.put("Razor_key_id", schoolModel.getRazor_key_id());
            schoolData.put("receiptno", schoolModel.getReceiptno());

            // The follow-up text is turned into milliseconds and sent as a string, for example "1
            // hr 30 mins " becomes "5400000".
            if(followUPRemind.getText().toString().trim().length() != 0) {
                schoolData.put("followup_remindBefore", String.valueOf(convertIntoMilliSecs(followUPRemind.getText().toString())));
            }else{
                // JSONObject.put with a null value removes the key, so an empty field leaves the
                // key out of the body.
                schoolData.put("followup_remindBefore", null);
            }

            // Example: "2 days at 10:30 AM" sends fee_remindBefore "2" and fee_remindTime "10:30
            // AM"; text without a day part gives null from both helpers, so both keys are left
            // out.
            if(feeRemind.getText().toString().trim().length() != 0) {
                schoolData.put("fee_remindBefore", getDays(feeRemind.getText().toString()));
                schoolData.put("fee_remindTime", getTime(feeRemind.getText().toString()));
            }else {
                schoolData.put("fee_remindBefore", null);
                schoolData.put("fee_remindTime", null);
            }

            schoolData.put("package", schoolModel.getPackage());
            schoolData.put("programs", schoolModel.getPrograms());
            schoolData.put("workingdays", schoolModel.getWorkingdays());
            schoolData.put("PrimaryCN", schoolModel.getPrimaryCN());
            schoolData.put("SecondaryCN", schoolModel.getSecondaryCN());
            schoolData.put("logo", schoolModel.getLogo());

            // Photo entries are copied one by one into a JSON array.
            JSONArray pics = new JSONArray();
            for (int j = 0; j < schoolModel.getPics().size(); j++) {
                pics.put(schoolModel.getPics().get(j));
            }
            schoolData.put("pics", pics);


            // Each follow-us entry is sent as an object carrying its type and path.
            JSONArray follows = new JSONArray();

            for (int k = 0; k < schoolModel.getFollowus().size(); k++) {
                JSONObject followuss = new JSONObject();
                followuss.put("type", schoolModel.getFollowus().get(k).getType());
                followuss.put("path", schoolModel.getFollowus().get(k).getPath());
                follows.put(followuss);
            }

            schoolData.put("followus", follows);

            // Tag "404" routes the response to the save-confirmation branch of notifySuccess.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(ReminderSettingsFragment.this).tokenBase(Request.Method.PUT, "https://api.school-host.example/Prod/api/Edit_School/" + currentSchool.getSchoolid(), schoolData, "404",userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }

        } catch (JSONException e) {
            // A JSON error here is only printed, and no request is sent.
            e.printStackTrace();
        }

    }

    /**
     * Returns the time that follows the day count, for example "2 days at 10:30 AM" becomes "2
     * days 10:30 AM" and yields "10:30 AM"; text with no day word returns null.
     */
    private String getTime(String remEnq) {

        if(remEnq.contains("at "))
            remEnq = remEnq.replaceAll("at ","");

        if(remEnq.contains("days") || remEnq.contains("day")){

            // contains("day") is also true for "days", so the plural is tested first to split on "
            // days ".
            if(remEnq.contains("days")){
                String[] arrOfStr = remEnq.split(" days ");
                String time = arrOfStr[1];
                return time;
            }else
                if(remEnq.contains("day")){
                    String[] arrOfStr = remEnq.split(" day ");
                    String time = arrOfStr[1];
                    return time;
                }
        }

        return null;
    }

    /**
     * Returns the text before " days " or " day ", for example "2" from "2 days at 10:30 AM"; the
     * "at" stays in the discarded second part, and text with no day word returns null.
     */
    private String getDays(String remEnq) {

        if(remEnq.contains("days") || remEnq.contains("day")){

            if(remEnq.contains("days")){
                String[] arrOfStr = remEnq.split(" days ");
                String day = arrOfStr[0];
                return day;
            }else
                if(remEnq.contains("day")){
                    String[] arrOfStr = remEnq.split(" day ");
                    String day = arrOfStr[0];
                    return day;
                }
        }
        return null;
    }

    // Reads the follow-up field ("H hr(s) M min(s)") and returns the duration in milliseconds
    private long convertIntoMilliSecs(String s) {

        // seconds stays 0 when no hour or minute pattern matches, so such text converts to 0
        // milliseconds.
        int seconds=0;
        long convertedIntoMillis = -1;

        String str = followUPRemind.getText().toString();
        if(str.contains(" hrs ") || str.contains(" hr ")){
            String[] arrOfStr;
            String hrs;
            String min;

            if(str.contains(" hrs ")){
                arrOfStr = str.split(" hrs ");
            }else{
                arrOfStr = str.split(" hr ");
            }
            hrs = arrOfStr[0];

            // Example: "1 hr 30 mins " gives hours "1" and minutes "30", so seconds = 3600 + 1800
            // = 5400.
            if(str.contains(" mins ") || str.contains(" min ")){
                min = arrOfStr[1];
                String[] arrOfStr1;
                if(min.contains(" mins ") || min.contains(" min ")){
                    if(min.contains(" mins "))
                        arrOfStr1 = min.split(" mins ");
                    else
                        arrOfStr1 = min.split(" min ");
                    min = arrOfStr1[0];

                    seconds = (Integer.parseInt(hrs)*60*60) + (Integer.parseInt(min)*60);

                }

            }else{
                // Hours only, such as "2 hrs ", gives 2 * 3600 = 7200 seconds.
                seconds = Integer.parseInt(hrs)*(60*60);
            }

        }else{
            if(str.contains(" mins ") || str.contains(" min ")){
                if(str.contains(" mins ")) {
                    String[] arrOfStr = str.split(" mins ");
                    String mn = arrOfStr[0];
                    seconds = Integer.parseInt(mn) * 60;
                }else
                    if(str.contains(" min ")){
                        String[] arrOfStr = str.split(" min ");
                        String mn = arrOfStr[0];
                        seconds = Integer.parseInt(mn) * 60;
                    }
            }
        }

        // Converts seconds to milliseconds, so 5400 seconds becomes 5400000.
        convertedIntoMillis= TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);

        return convertedIntoMillis;
    }

    /**
     * Turns stored milliseconds into "H hr(s) M min(s) " text with a trailing space;
     * Long.parseLong throws NumberFormatException on a non-numeric string.
     */
    private String convertMillisecsToDuration(String millisecs) {

        long milliseconds = Long.parseLong(millisecs);
        long seconds = milliseconds / 1000;

        // Whole hours are kept and leftover seconds below a full minute are dropped, so 5400000
        // gives hour 1 and minute 30.
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60 % 60;

        String convertedIntoDuration = null;

        // The singular "hr" or "min" is used only for a count of exactly 1; when both hours and
        // minutes are zero no branch matches and null is returned.
        if(hour != 0) {
            if(minute != 0) {
                if(hour == 1) {
                    if(minute == 1)
                        convertedIntoDuration = String.valueOf(hour) + " hr " + String.valueOf(minute) + " min ";
                    else
                        convertedIntoDuration = String.valueOf(hour) + " hr " + String.valueOf(minute) + " mins ";
                }
                else {
                    if (minute == 1)
                        convertedIntoDuration = String.valueOf(hour) + " hrs " + String.valueOf(minute) + " min ";
                    else
                        convertedIntoDuration = String.valueOf(hour) + " hrs " + String.valueOf(minute) + " mins ";
                }
            }else {
                if(hour == 1)
                    convertedIntoDuration = String.valueOf(hour)+" hr ";
                else
                    convertedIntoDuration = String.valueOf(hour)+" hrs ";
            }
        } else if(minute != 0) {

            if(minute ==1)
                convertedIntoDuration = String.valueOf(minute)+" min ";
            else
                convertedIntoDuration = String.valueOf(minute)+" mins ";
        }

        return convertedIntoDuration;

    }

    /**
     * Logs a screen-view event to Firebase Analytics each time the fragment resumes, as long as it
     * is attached to an activity.
     */
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Reminder Settings");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ReminderSettingsFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void onPause() {
        super.onPause();

    }

    /**
     * The progress dialog and any open picker are dismissed here so none stays on screen after
     * this fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();

        if(frd!=null && frd.isShowing())
            frd.dismiss();

        if(frd1!=null && frd1.isShowing())
            frd1.dismiss();

    }

}
