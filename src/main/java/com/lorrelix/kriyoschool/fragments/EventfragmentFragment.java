/*
 * Shows a form for a new calendar entry and posts it to the server as JSON. onCreate reads the
 * stored user and school, optionally preselects one program from the arguments, and seeds start
 * and end times. onViewCreated binds the views and listeners, shows the form, then asks the server
 * for the programs this user may tag; the reply in notifySuccess fills programsList and prunes
 * selProgramsList. A Done tap checks the form, eventData builds the body from the views, starts()
 * and ends(), and postEvent sends it. A successful reply shows a toast and pops this screen.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.TagSelectionAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an event or a holiday to the school calendar (Calender_Main's '+' button, which passes the
 * selected tab as "program"): type, title, location (events only), start and end (dates only when
 * all-day), details, the programs it is for and whether parents are notified. POST Add_Event.
 * EditEvent_Fragment edits an existing one on the same form.
 */
public class EventfragmentFragment extends Fragment implements IResult {
    protected Userdata userdata;
    protected Userdata.Details currentSchool;
    /**
     * Program names from the server, minus "untagged", sorted ignoring case. The adapter is given
     * this same list object, so it is cleared and refilled in place, never replaced.
     */
    protected ArrayList<String> programsList = new ArrayList<>();
    /**
     * Names currently ticked. It may already hold the "program" argument before any list arrives;
     * once the list loads, any name not in it is dropped.
     */
    protected ArrayList<String> selProgramsList = new ArrayList<>();
    /**
     * The pickers change these in place. When all-day is ticked their hour and minute are ignored
     * but kept, so unticking brings the chosen times back.
     */
    protected Calendar startCal = Calendar.getInstance(), endCal = Calendar.getInstance();
    protected RadioButton radioEvent, radioHoliday;
    protected EditText titleTxt, locationTxt, detailsTxt;
    protected CheckBox allDayCheck, notiCheck, selAllPrgCheckBox;
    protected Button startDateBtn, startTimeBtn, endDateBtn, endTimeBtn, doneBtn, deleteBtn;
    protected LinearLayout locationLay, selAllPrgCheckLay;
    protected RecyclerView programsView, attachPhotosView, attachOthersView;
    protected TextView noPrgText;
    private TagSelectionAdapter prgSelectionAdapter;
    /**
     * Time in epoch ms of the last Done tap let through. Starting at 0 means the first tap is
     * always far more than 3000 ms after it.
     */
    private long buttonClickedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        // Only a non-null "program" string is added; it survives only if the loaded program list
        // contains it.
        if (getArguments() != null && getArguments().getString("program") != null) {
            selProgramsList.add(getArguments().getString("program"));
        }
        // A new event starts at the next full hour and lasts an hour.
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);
        // The hour is added after the minutes are cleared, so 14:20 becomes 15:00 rather than
        // 15:20. Calendar.add rolls over into the next day, so 23:40 becomes 00:00 of the
        // following day.
        startCal.add(Calendar.HOUR_OF_DAY, 1);
        // End is copied from start in milliseconds, so both share the date before the extra hour
        // is added (15:00 gives 16:00).
        endCal.setTimeInMillis(startCal.getTimeInMillis());
        endCal.add(Calendar.HOUR_OF_DAY, 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.event_form_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("New Event");

        radioEvent = view.findViewById(R.id.radio_event);
        radioHoliday = view.findViewById(R.id.radio_holiday);
        titleTxt = view.findViewById(R.id.title_txt);
        locationLay = view.findViewById(R.id.location_lay);
        locationTxt = view.findViewById(R.id.location_txt);
        detailsTxt = view.findViewById(R.id.message_txt);
        startDateBtn = view.findViewById(R.id.start_date_btn);
        startTimeBtn = view.findViewById(R.id.start_time_btn);
        endDateBtn = view.findViewById(R.id.end_date_btn);
        endTimeBtn = view.findViewById(R.id.end_time_btn);
        allDayCheck = view.findViewById(R.id.all_day_check);
        notiCheck = view.findViewById(R.id.noti_check);
        programsView = view.findViewById(R.id.prg_view);
        selAllPrgCheckBox = view.findViewById(R.id.prg_all_check);
        selAllPrgCheckLay = view.findViewById(R.id.prg_all_check_lay);
        noPrgText = view.findViewById(R.id.no_prg_text);
        attachPhotosView = view.findViewById(R.id.attach_list_photos);
        attachOthersView = view.findViewById(R.id.attach_list_others);
        doneBtn = view.findViewById(R.id.done_btn);
        deleteBtn = view.findViewById(R.id.delete_btn);
        // A new event has no attachments, which eventData always sends as an empty array, and
        // nothing to delete, so these stay hidden.
        attachPhotosView.setVisibility(View.GONE);
        attachOthersView.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.GONE);

        // The location row is visible only while Event is checked. For a holiday eventData sends
        // an empty location whatever was typed.
        radioEvent.setOnCheckedChangeListener((buttonView, isChecked) ->
                locationLay.setVisibility(isChecked ? View.VISIBLE : View.GONE));
        // Toggling all-day only redraws. The calendars are left unchanged; starts() and ends()
        // apply the all-day rule when the values are read.
        allDayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> setDateViews());
        // Each button edits its own calendar. Nothing keeps end after start while picking; that is
        // checked only when Done is tapped.
        startDateBtn.setOnClickListener(v -> pickDate(startCal));
        endDateBtn.setOnClickListener(v -> pickDate(endCal));
        startTimeBtn.setOnClickListener(v -> pickTime(startCal));
        endTimeBtn.setOnClickListener(v -> pickTime(endCal));

        programsView.setNestedScrollingEnabled(false);
        programsView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter gets both list objects, and setProgramsView passes it the selection again
        // after each change.
        prgSelectionAdapter = new TagSelectionAdapter(getContext(), programsList, selProgramsList, 0);
        programsView.setAdapter(prgSelectionAdapter);
        programsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), programsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The touch helper can report NO_POSITION, for example for a touch outside any
                // row, so the index is checked before programsList.get.
                if (position != RecyclerView.NO_POSITION) {
                    String prgName = programsList.get(position);
                    // A tap toggles that name. setProgramsView then refreshes the grid and the
                    // select-all box, which ticks once every name is chosen.
                    if (selProgramsList.contains(prgName)) selProgramsList.remove(prgName);
                    else selProgramsList.add(prgName);
                    setProgramsView();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // The whole row acts as a toggle and reads the box before it changes. With 3 programs and
        // 2 ticked, the box is unchecked, so all is true and all 3 are selected. With all 3
        // ticked, the selection is cleared.
        selAllPrgCheckLay.setOnClickListener(v -> {
            boolean all = !selAllPrgCheckBox.isChecked();
            selProgramsList.clear();
            if (all) selProgramsList.addAll(programsList);
            setProgramsView();
        });

        doneBtn.setOnClickListener(v -> {
            // A second tap while the first save is on its way is ignored.
            if (new Date().getTime() - buttonClickedTime < 3000) return;
            // The time is stored before validation, so a tap that only shows a validation toast
            // also blocks the next tap for 3 seconds.
            buttonClickedTime = new Date().getTime();
            if (titleTxt.getText().toString().trim().isEmpty()) {
                AppController.getInstance().setToast("Enter Event Title");
            } else if (selProgramsList.isEmpty()) {
                AppController.getInstance().setToast("Select atleast one Program");
            } else if (ends() < starts()) {
                AppController.getInstance().setToast("The end should not be before the start");
            } else {
                postEvent();
            }
        });

        // Dates show at once and the programs area shows its empty state; getProgramsApi answers
        // later through notifySuccess or notifyError.
        setDateViews();
        setProgramsView();
        getProgramsApi();
    }

    /** Start in epoch ms; an all-day event starts at the beginning of its first day. */
    protected long starts() {
        // A clone is changed, so startCal keeps the time the user picked. Seconds and milliseconds
        // stay as set in onCreate, since the pickers only set hour and minute.
        if (!allDayCheck.isChecked()) return startCal.getTimeInMillis();
        Calendar c = (Calendar) startCal.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** End in epoch ms; an all-day event ends at the end of its last day. */
    protected long ends() {
        if (!allDayCheck.isChecked()) return endCal.getTimeInMillis();
        // With all-day ticked, an end picked on some day at 16:00 reads as that day at 23:59, with
        // seconds still 0 from onCreate.
        Calendar c = (Calendar) endCal.clone();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        return c.getTimeInMillis();
    }

    protected void setDateViews() {
        // These use the device's default locale. "hh:mm aa" is a 12-hour clock with an AM/PM
        // marker, so 15:00 shows as 03:00 PM.
        startDateBtn.setText(new SimpleDateFormat("dd MMM yyyy").format(startCal.getTime()));
        endDateBtn.setText(new SimpleDateFormat("dd MMM yyyy").format(endCal.getTime()));
        startTimeBtn.setText(new SimpleDateFormat("hh:mm aa").format(startCal.getTime()));
        endTimeBtn.setText(new SimpleDateFormat("hh:mm aa").format(endCal.getTime()));
        // The time buttons keep getting fresh text while hidden, so they are current when all-day
        // is unticked.
        int timeVisibility = allDayCheck.isChecked() ? View.GONE : View.VISIBLE;
        startTimeBtn.setVisibility(timeVisibility);
        endTimeBtn.setVisibility(timeVisibility);
    }

    private void pickDate(final Calendar cal) {
        new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
            // DatePickerDialog months start at 0 like Calendar.MONTH, so the values go straight
            // in; the hour and minute are kept.
            cal.set(year, month, day);
            setDateViews();
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final Calendar cal) {
        // The dialog uses a 12-hour view (false), but hour arrives as 0 to 23, which is why
        // HOUR_OF_DAY is set.
        new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            setDateViews();
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
    }

    protected void setProgramsView() {
        if (programsList.size() > 0) {
            programsView.setVisibility(View.VISIBLE);
            noPrgText.setVisibility(View.GONE);
            selAllPrgCheckLay.setVisibility(View.VISIBLE);
            // The select-all box is ticked only when every loaded name is selected. Names outside
            // the list cannot remain after the load, because notifySuccess drops them.
            selAllPrgCheckBox.setChecked(selProgramsList.containsAll(programsList));
        } else {
            programsView.setVisibility(View.GONE);
            noPrgText.setVisibility(View.VISIBLE);
            selAllPrgCheckLay.setVisibility(View.GONE);
        }
        prgSelectionAdapter.setSelectedData(selProgramsList);
    }

    private void getProgramsApi() {
        // Admins get the school's full program list. Other users get only the programs assigned to
        // their own id. Both replies take the same path in notifySuccess. When offline, only a
        // snackbar appears and the list stays empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            if (currentSchool.isAdmin()) {
                new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Programs_List/"
                        + currentSchool.getSchoolid(), null, "schPrgms", userdata.getToken());
            } else {
                new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Specific_Staff_Programs/"
                        + currentSchool.getSchoolid() + "/" + currentSchool.get_id(), null, "staffPrgms", userdata.getToken());
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    /** The form as the Add_Event / Edit_Event body. */
    protected JSONObject eventData() throws JSONException {
        JSONObject object = new JSONObject();
        // Holiday maps to "Holidays", and anything else, including neither radio checked, maps to
        // "Events".
        object.put("eventType", radioHoliday.isChecked() ? "Holidays" : "Events");
        object.put("eventTitle", titleTxt.getText().toString().trim());
        object.put("eventLocation", radioHoliday.isChecked() ? "" : locationTxt.getText().toString().trim());
        // Both are epoch ms already adjusted for all-day, the same values the Done check compared.
        object.put("starts", starts());
        object.put("ends", ends());
        object.put("eventDetails", detailsTxt.getText().toString().trim());
        object.put("schoolid", currentSchool.getSchoolid());
        object.put("allDay", allDayCheck.isChecked());
        object.put("notifyme", notiCheck.isChecked());
        // The array is built from the selection in the order the names were ticked, not in the
        // sorted order of the grid.
        object.put("programs", new JSONArray(selProgramsList));
        object.put("attachments", new JSONArray());
        // A one-entry "updated" list records who saved the entry (the current school record's _id)
        // and when, in epoch ms.
        JSONArray updatedArr = new JSONArray();
        JSONObject updatedObj = new JSONObject();
        updatedObj.put("updatedBy", currentSchool.get_id());
        updatedObj.put("updatedTime", new Date().getTime());
        updatedArr.put(updatedObj);
        object.put("updated", updatedArr);
        return object;
    }

    protected void postEvent() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            try {
                AppController.getInstance().trackEvent("Post New Event");
                // The wait dialog opens before the request and is dismissed first thing in either
                // callback.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.POST, "https://school-api.example/Prod/api/Add_Event",
                        eventData(), "addEvent", userdata.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed for every reply type. The activity check then stops UI work after the fragment
        // has been detached.
        MyProgressDialog.dismiss();
        if (getActivity() == null) return;
        if (requestType.equals("schPrgms") || requestType.equals("staffPrgms")) {
            try {
                JSONObject reader = (JSONObject) response;
                if (reader.getBoolean("status")) {
                    JSONArray details = reader.getJSONArray("details");
                    programsList.clear();
                    for (int i = 0; i < details.length(); i++) {
                        String name = details.getJSONObject(i).getString("programname");
                        // "untagged" is never offered as a choice.
                        if (!name.equals("untagged")) programsList.add(name);
                    }
                    Collections.sort(programsList, String::compareToIgnoreCase);
                    // This drops a selection the user cannot tag. If the argument was "Art" and
                    // the list holds only "Music" and "Science", nothing stays selected, and Done
                    // asks for a program.
                    selProgramsList.retainAll(programsList);
                    setProgramsView();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("addEvent")) {
            // The new entry is confirmed with a toast, and the screen is popped back one step.
            AppController.getInstance().setToast("Event Added");
            ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (getActivity() == null) return;
        if (error instanceof NetworkError) {
            ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is parsed before the status is checked. If it is not JSON, the catch
                // swallows it, so neither the logout nor the toast happens.
                JSONObject reader = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                // Status 498 sends the user through MainActivity's logout flow instead of showing
                // a message.
                if (error.networkResponse.statusCode == 498) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    AppController.getInstance().setToast(reader.getString("message"));
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a wait dialog still showing when the form's view goes away.
        MyProgressDialog.dismiss();
    }
}
