/*
 * Shows the details of a single attendance history entry, passed in as the parcelable
 * "historyModel". The header line, the action title and the event time come straight from that
 * model. A GET request is then made for the school id and the entry's createdOn value.
 * VolleyService reports the result back through the IResult callbacks. notifySuccess groups the
 * returned students by program name into map, shows them in a three-column grid, and the header
 * row toggles that grid open and closed.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.MainAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HistoryDetailsModel;
import com.lorrelix.kriyoschool.models.HistoryDiaryM;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryCheckFragment extends Fragment implements IResult {

    private TextView txSentDetails,txSelChildCount, txAttTypeVal, txEventTime;

    private Userdata userdata;
    private LinearLayout childHeaderlay;
    private HistoryModel history;
    private MainAdapter adapter;
    private Userdata.Details currentSchool;
    private ImageView imgChildArrow;
    private RecyclerView mChildsView;
    private String programname;
    /**
     * Each key is a HistoryDiaryM made for one program name. Each value holds that program's
     * students in response order. Groups are matched by scanning key names in containsPrg, not by
     * hash lookup. The map is cleared on each successful response.
     */
    private HashMap<HistoryDiaryM, List<HistoryDetailsModel.Students>> map = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Shared sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, history stays null, and onViewCreated dereferences it right away.
            history =  arguments.getParcelable("historyModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_checkin, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Attendance");

        initView(view);

        // createdOn must be an epoch-milliseconds string, because Long.parseLong throws on
        // anything else. The same value is used as the last path segment of the request.
        String name = history.getTeachername();
        String date = " at " + formatDate(Long.parseLong(history.getCreatedOn()));

        // "Sent by " is 8 characters long, so the name spans [8, 8+length) and the date text
        // follows. For a name "Asha", the spans cover 0–8, 8–12 and 12 to 12 plus the date text
        // length.
        SpannableString ss1 = new SpannableString("Sent by " + name + date);
        ss1.setSpan(new StyleSpan(R.font.poppins), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new StyleSpan(R.font.poppins_bold), 8, 8 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new StyleSpan(R.font.poppins), 8 + name.length(), 8 + name.length() + date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txSentDetails.setText(ss1);

        String messageTitle = null;
        // An activity name that matches none of the cases leaves messageTitle null, and
        // setText(null) then shows empty text.
        switch (history.getActivityname()) {
            case "Checked-In":
                messageTitle = "Checked In at ";
                break;
            case "Checked-Out":
                messageTitle = "Checked Out at ";
                break;
            case "Checked-Leave":
                messageTitle = "Marked leave at ";
                break;
            case "Checked-Unmark":
                messageTitle = "Unmarked at ";
                break;
            case "Checked-Absent":
                messageTitle = "Marked absent at ";
                break;
        }

        txAttTypeVal.setText(messageTitle);
        // The event time appears only when the model has one, and shows the time of day only.
        if(history.getEventtime() !=null)
        txEventTime.setText(formatDate2(Long.parseLong(history.getEventtime())));



        // When offline, a snackbar is shown and no request is sent, so map stays empty and the
        // header tap does nothing. With school id "S1" and createdOn "1700", the path ends in
        // "/S1/1700". Any exception thrown in this block, including a failed cast, is only
        // printed.
        try {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService service = new VolleyService(this);
                service.tokenBase(Request.Method.GET, "https://api.example/Prod/api/History_Checkinout_Details/" +currentSchool.getSchoolid() +"/"+ history.getCreatedOn(), null, "124", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        childHeaderlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseChildsView();
            }
        });

    }

    /**
     * The toggle only works once at least one group exists. Hiding the grid sets the arrow to 0
     * degrees, and showing it sets the arrow to 270.
     */
    private void expandOrCollapseChildsView() {
        if (map != null && map.size() > 0) {
            if (mChildsView.getVisibility() == View.VISIBLE) {
                mChildsView.setVisibility(View.GONE);
                imgChildArrow.setRotation(0);
            } else {
                mChildsView.setVisibility(View.VISIBLE);
                imgChildArrow.setRotation(270);
            }
        }
    }

    private void initView(View v) {
        txSentDetails = v.findViewById(R.id.tx_sent_details);
        childHeaderlay = v.findViewById(R.id.child_header_lay);
        imgChildArrow = v.findViewById(R.id.ic_arrow);
        txSelChildCount = v.findViewById(R.id.sel_child_count);
        mChildsView = v.findViewById(R.id.childs_view);
        txAttTypeVal = v.findViewById(R.id.tx_att_type_val);
        txEventTime = v.findViewById(R.id.tx_event_time);
    }

    /**
     * Runs on the VolleyService callback for request "124". The dialog is dismissed first,
     * whatever the outcome. A false status leaves the current list as it is.
     */
    @Override
    public void notifySuccess(String requestTye, Object response) {
        MyProgressDialog.dismiss();

        JSONObject jsonObj = (JSONObject) response;
        try {
            Boolean js = jsonObj.getBoolean("status");
            if (js) {
                map.clear();
                JSONArray details = jsonObj.getJSONArray("details");
                // A row missing "studentid" or "programname" is skipped by the inner catch, and
                // the rest still run. The count shows the size of the history's own student list,
                // not the number of rows.
                for (int i = 0; i < details.length(); i++) {
                    try {
                        JSONObject jsonvalues = details.getJSONObject(i);
                        String stdId = jsonvalues.getString("studentid");
                        programname = jsonvalues.getString("programname");

                        if (history != null && history.getStdudentDetails() != null) {
                            txSelChildCount.setText("(" + String.valueOf(history.getStdudentDetails().size()) + ")");

                            // For example, rows (s1, Math), (s2, Art), (s3, Math) give Math → [s1,
                            // s3] and Art → [s2]. A new group is put into the map only when the
                            // row's student id is found in the history's student list, so an
                            // unknown id adds nothing at all.
                            if (map.isEmpty()) {
                                List<HistoryDetailsModel.Students> list = new ArrayList<>();
                                HistoryDiaryM diary = new HistoryDiaryM();
                                diary.setName(programname);
                                diary.setType(1);
                                for (HistoryModel.StdudentDetails std : history.getStdudentDetails()) {
                                    if (std.getStdid().equals(stdId)) {
                                        HistoryDetailsModel.Students students = new HistoryDetailsModel.Students();
                                        students.setName(std.getName());
                                        students.setProfilepic(std.getProfilepic());
                                        list.add(students);
                                        map.put(diary, list);
                                        break;
                                    }
                                }
                            } else {
                                boolean isIn = containsPrg(programname, stdId);
                                if (!isIn) {
                                    List<HistoryDetailsModel.Students> list = new ArrayList<>();
                                    HistoryDiaryM diary = new HistoryDiaryM();
                                    diary.setName(programname);
                                    diary.setType(1);
                                    for (HistoryModel.StdudentDetails std : history.getStdudentDetails()) {
                                        if (std.getStdid().equals(stdId)) {
                                            HistoryDetailsModel.Students students = new HistoryDetailsModel.Students();
                                            students.setName(std.getName());
                                            students.setProfilepic(std.getProfilepic());
                                            list.add(students);
                                            map.put(diary, list);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A new adapter is built on every response. The span lookup lets the adapter
                // decide how many of the three columns each position takes.
                adapter = new MainAdapter(getActivity(), map);
                GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.getSpanCount(position);
                    }
                });
                mChildsView.setLayoutManager(manager);
                mChildsView.setAdapter(adapter);
                mChildsView.setNestedScrollingEnabled(false);
                adapter.notifyDataSetChanged();

            }
        } catch (JSONException js) {

            js.printStackTrace();
        }
    }

    // Adds the student to an existing group of the same program; true once added
    private boolean containsPrg(String programName, String stId) {
        // Returns false both when no group has this program and when the student id is not in the
        // history list. In the second case the caller's new-group path also adds nothing.
        boolean isIn = false;
        for (HistoryDiaryM diary : map.keySet()) {
            if (diary.getName().equals(programName)) {
                for (HistoryModel.StdudentDetails std : history.getStdudentDetails()) {
                    if (std.getStdid().equals(stId)) {
                        HistoryDetailsModel.Students students = new HistoryDetailsModel.Students();
                        students.setName(std.getName());
                        students.setProfilepic(std.getProfilepic());
                        // map.get works here because diary is the same key object taken from
                        // keySet.
                        map.get(diary).add(students);
                        isIn = true;
                        break;
                    }
                }
            }
            if (isIn) {
                break;
            }
        }

        return isIn;
    }

    /**
     * Other VolleyError types are ignored apart from closing the dialog. For a ServerError, the
     * body is read as UTF-8 JSON. Status 498 logs out through MainActivity, passing this fragment
     * as the listener. Any other status shows the server's message.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();

        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {

            try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                int errStatus = error.networkResponse.statusCode;

                // The message is parsed before the status is checked. A body that is not JSON, or
                // that has no "message", throws here and skips both the logout and the toast
                // without notice.
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");

                if (errStatus == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (message != null) {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Uses a 12-hour clock with day, month name and year, in the device's default time zone and
     * locale. For example, 13:05 local time shows as "01:05 PM, " followed by the date.
     */
    private String formatDate(long eventTime) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa, dd MMM yyyy");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(eventTime);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(cal.getTime());
    }

    /**
     * Same as formatDate but shows only the time of day, so 13:05 gives "01:05 PM".
     */
    private String formatDate2(long eventTime) {
        SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(eventTime);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(cal.getTime());
    }

    /**
     * Logs a screen_view event every time this screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "History Check In-Out View");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "HistoryCheckFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog if the request is still running when the view is destroyed.
        MyProgressDialog.dismiss();
    }
}
