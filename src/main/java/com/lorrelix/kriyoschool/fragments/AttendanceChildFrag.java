/*
 * Shows one attendance tab inside AttendanceParentFrag. It loads either one program's children or
 * the school's staff, and posts attendance marks for whoever is selected. Every request goes
 * through VolleyService with this fragment as the IResult callback. notifySuccess and notifyError
 * branch on the tag each call passes: list load, attendance post or the day's status report. The
 * selection is held by the parent, as a staff list and as a map keyed by program title for
 * children; the grid adapter reads it there and refreshSelection redraws after each change. After
 * a successful mark the selection is cleared and the list reloaded, so the statuses that gate the
 * next mark are current.
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.AttStatusAdapter;
import com.lorrelix.kriyoschool.adapters.AttendanceChildAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AttStatusModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tab of AttendanceParentFrag: the children of a program, or the school's staff on the
 * "STAFF" tab, as a grid coloured by attendance status. Tapping selects (the selection lives in
 * the parent, per program for children), the status buttons mark the selected ones, and a long
 * press shows the person's attendance events of the day.
 */
public class AttendanceChildFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tab title that switches this fragment into staff mode; any other title is treated as a
     * program name.
     */
    private static final String STAFF = "STAFF";

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout emptyContentLay;
    private TextView txEmptyText1, txEmptyText2, allFab;

    /**
     * Backing lists handed to the adapter in initView. They are only cleared and refilled, never
     * reassigned, so the adapter always sees the current data. Touch positions index straight into
     * them, in their sorted order.
     */
    private ArrayList<SummaryChiledModel> totalChildsList = new ArrayList<>();
    private ArrayList<StaffModel> totalStaffList = new ArrayList<>();
    private AttendanceChildAdapter adapter;

    private Shared sp;
    private Userdata.Details currentSchool;
    private Userdata userdata;
    /**
     * prgTitle is both the tab title and the key into the parent's per-program selection map;
     * pgrNameNoSpace is its encoded form, used as a path segment of the children request.
     */
    private String prgTitle, pgrNameNoSpace;
    private boolean isStaff;
    /**
     * A view recreated for the same fragment instance redraws the lists already held instead of
     * fetching again; only the very first onViewCreated loads, and pull-to-refresh can still
     * reload.
     */
    private int loadCount = 0;

    /**
     * One status dialog at a time. statusList is cleared and a new adapter is built whenever it
     * opens, and the report response fills it only while it is showing.
     */
    private Dialog statusDialog;
    private ArrayList<AttStatusModel> statusList = new ArrayList<>();
    private AttStatusAdapter statusAdapter;

    /**
     * The title goes into the arguments so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static AttendanceChildFrag newInstance(String prgTitle) {
        AttendanceChildFrag fragment = new AttendanceChildFrag();
        Bundle args = new Bundle();
        args.putString("TAB_TITLE", prgTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prgTitle = getArguments().getString("TAB_TITLE", null);
        isStaff = STAFF.equals(prgTitle);
        try {
            // URLEncoder turns spaces into plus signs, which a path segment would not read as
            // spaces, so they become %20; for example "Day Care" is sent as "Day%20Care".
            pgrNameNoSpace = URLEncoder.encode(prgTitle, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sp = new Shared();
        // School and user are read once per fragment instance; their ids and token feed every
        // request below.
        currentSchool = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.att_child_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        if (loadCount == 0) {
            loadList();
            loadCount++;
        } else {
            showList();
        }

        // ALL toggles the selection. When not everything is selected, staff mode replaces the
        // selection with the whole list, and child mode stores a copy of the full list under the
        // program key, skipping an empty list so the map never gets an empty entry. Otherwise the
        // selection is cleared.
        allFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAllSelected()) {
                    if (isStaff) {
                        parent().selectedstaffList.clear();
                        parent().selectedstaffList.addAll(totalStaffList);
                    } else if (totalChildsList.size() > 0) {
                        parent().stdSelForMap.put(prgTitle, new ArrayList<>(totalChildsList));
                    }
                } else {
                    if (isStaff) {
                        parent().selectedstaffList.clear();
                    } else {
                        parent().stdSelForMap.remove(prgTitle);
                    }
                }
                refreshSelection();
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        // The touch listener can report no adapter position, for example during a
                        // layout change; such taps are ignored.
                        if (position == RecyclerView.NO_POSITION) return;
                        if (isStaff) {
                            // Staff are matched by id, not by object, because each reload replaces
                            // the objects with fresh ones from the response.
                            StaffModel staff = totalStaffList.get(position);
                            StaffModel selected = selectedStaff(staff.get_id());
                            if (selected != null) {
                                parent().selectedstaffList.remove(selected);
                            } else {
                                parent().selectedstaffList.add(staff);
                            }
                        } else {
                            SummaryChiledModel child = totalChildsList.get(position);
                            // The child is looked up by id in this program's selection. A hit
                            // removes it and drops the key once the list is empty; a miss appends
                            // it, or creates a one-item list. With selection [A], tapping A leaves
                            // no key and tapping B gives [A, B].
                            ArrayList<SummaryChiledModel> selected = parent().stdSelForMap.get(prgTitle);
                            SummaryChiledModel found = null;
                            if (selected != null) {
                                for (SummaryChiledModel m : selected) {
                                    if (m.getId().equals(child.getId())) found = m;
                                }
                            }
                            if (found != null) {
                                selected.remove(found);
                                if (selected.isEmpty()) parent().stdSelForMap.remove(prgTitle);
                            } else if (selected != null) {
                                selected.add(child);
                            } else {
                                ArrayList<SummaryChiledModel> list = new ArrayList<>();
                                list.add(child);
                                parent().stdSelForMap.put(prgTitle, list);
                            }
                        }
                        refreshSelection();
                    }

                    @Override
                    public void onLongClick(View v, int position) {
                        // A long press opens today's events for that person; staff are queried
                        // with "teacherid", children with "studentid".
                        if (position == RecyclerView.NO_POSITION) return;
                        if (isStaff) {
                            StaffModel staff = totalStaffList.get(position);
                            showStatusDialog(staff.getFirstname(), "teacherid", staff.get_id());
                        } else {
                            SummaryChiledModel child = totalChildsList.get(position);
                            showStatusDialog(child.getFirstname(), "studentid", child.getId());
                        }
                    }
                }));

        // Each button sends its status code for every selected person that canMark accepts.
        view.findViewById(R.id.in_btn).setOnClickListener(v -> mark("IN"));
        view.findViewById(R.id.out_btn).setOnClickListener(v -> mark("OUT"));
        view.findViewById(R.id.absent_btn).setOnClickListener(v -> mark("ABSENT"));
        view.findViewById(R.id.leave_btn).setOnClickListener(v -> mark("LEAVE"));
    }

    /**
     * Depends on this fragment being a child of AttendanceParentFrag. Any other parent fails the
     * cast, and with no parent fragment the result is null.
     */
    private AttendanceParentFrag parent() {
        return (AttendanceParentFrag) getParentFragment();
    }

    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        txEmptyText1 = view.findViewById(R.id.text_1);
        txEmptyText2 = view.findViewById(R.id.text_2);
        allFab = view.findViewById(R.id.all_fab);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        mRecyclerView = view.findViewById(R.id.grid);
        // Three columns, with an equal spacing of 20 between cells.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new EqualSpacingItemDecoration(20));
        // The adapter gets the same list object that the responses refill, plus the parent and the
        // program title, which together locate the selection.
        adapter = new AttendanceChildAdapter(getActivity(), isStaff ? totalStaffList : totalChildsList, parent(), prgTitle);
        mRecyclerView.setAdapter(adapter);

        if (isStaff) {
            txEmptyText1.setText("No Staff added");
            txEmptyText2.setText("Add staff in See all features >> Profiles >> Staff Profiles to mark their attendance.");
        } else {
            txEmptyText1.setText("No Children added");
            txEmptyText2.setText("Add children in See all features >> Profiles >> Children Profiles to mark their attendance.");
        }
    }

    private void loadList() {
        if (getActivity() == null) return;
        // Offline, the refresh spinner is stopped here because no callback will come. Online,
        // notifySuccess or notifyError stops it for the list tags.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            if (isStaff) {
                // The "staffList" and "childList" tags route the response to the matching branch
                // of notifySuccess.
                mVolleyService.tokenBase(Request.Method.GET, "https://attendance-service.example/Prod/api/Staff_List/" + currentSchool.getSchoolid(), null, "staffList", userdata.getToken());
            } else {
                mVolleyService.tokenBase(Request.Method.GET, "https://attendance-service.example/Prod/api/Students_By_Programname/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace, null, "childList", userdata.getToken());
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void showList() {
        // The grid and ALL show only with at least one entry; otherwise the empty-state layout
        // shows instead.
        int size = isStaff ? totalStaffList.size() : totalChildsList.size();
        mRecyclerView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        allFab.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        emptyContentLay.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
        refreshSelection();
    }

    /**
     * Compares sizes only: all are selected when the list is non-empty and the selection (or this
     * program's entry) is as long as the list. This holds because a reload prunes the selection to
     * ids still in the list.
     */
    private boolean isAllSelected() {
        if (isStaff) {
            return totalStaffList.size() > 0 && parent().selectedstaffList.size() == totalStaffList.size();
        }
        ArrayList<SummaryChiledModel> selected = parent().stdSelForMap.get(prgTitle);
        return totalChildsList.size() > 0 && selected != null && selected.size() == totalChildsList.size();
    }

    private void refreshSelection() {
        // Called from network callbacks too; resources need an attached activity.
        if (getActivity() == null) return;
        if (isAllSelected()) {
            allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background_filled, null));
            allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        } else {
            allFab.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_all_background, null));
            allFab.setTextColor(ResourcesCompat.getColor(getResources(), R.color.home_pink_color, null));
        }
        // A full rebind lets each cell re-read from the parent whether it is selected.
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id; returns null when the person is not selected.
     */
    private StaffModel selectedStaff(String id) {
        for (StaffModel s : parent().selectedstaffList) {
            if (s.get_id().equals(id)) return s;
        }
        return null;
    }

    /**
     * The step the QR check-in also allows: an unmarked person can be marked IN, ABSENT or LEAVE,
     * one who is IN can be marked OUT.
     */
    private static boolean canMark(String status, String statuscode) {
        // Null or empty status counts as unmarked. Traces: "" with LEAVE passes; IN with OUT
        // passes; IN with IN fails; ABSENT with anything fails; UNMARK with OUT fails.
        if (status == null || status.isEmpty() || status.equals("UNMARK")) {
            return !statuscode.equals("OUT");
        }
        return status.equals("IN") && statuscode.equals("OUT");
    }

    /**
     * Label sent as activityname. Every code other than IN, OUT and ABSENT gets "Leave", which is
     * what the LEAVE button relies on.
     */
    private static String activityName(String statuscode) {
        switch (statuscode) {
            case "IN":
                return "Checked-In";
            case "OUT":
                return "Checked-Out";
            case "ABSENT":
                return "Absent";
            default:
                return "Leave";
        }
    }

    private void mark(String statuscode) {
        if (getActivity() == null) return;
        // One time string is shared by every record in the batch, so created and event times agree
        // across all of them.
        String crntDate = formatToString(System.currentTimeMillis());
        JSONArray check = new JSONArray();
        try {
            if (isStaff) {
                // Staff records put the staff id in teacherid and the current school account's _id
                // in attendanceBy.
                if (parent().selectedstaffList.isEmpty()) {
                    AppController.getInstance().setToast("Select atleast one staff");
                    return;
                }
                for (StaffModel staff : parent().selectedstaffList) {
                    // People whose current status does not allow this step are skipped silently;
                    // only a batch left empty is reported.
                    if (!canMark(staff.getStatus(), statuscode)) continue;
                    JSONObject obj = new JSONObject();
                    obj.put("activityname", activityName(statuscode));
                    obj.put("teacherid", staff.get_id());
                    obj.put("schoolid", currentSchool.getSchoolid());
                    obj.put("attendanceBy", currentSchool.get_id());
                    obj.put("attendanceType", "AT");
                    obj.put("createdDateTime", crntDate);
                    obj.put("eventDateTime", crntDate);
                    obj.put("statuscode", statuscode);
                    check.put(obj);
                }
            } else {
                ArrayList<SummaryChiledModel> selected = parent().stdSelForMap.get(prgTitle);
                if (selected == null || selected.isEmpty()) {
                    AppController.getInstance().setToast("Select atleast one child");
                    return;
                }
                for (SummaryChiledModel child : selected) {
                    if (!canMark(child.getStatus(), statuscode)) continue;
                    String name = ((MainActivity) getActivity()).captilizeFirstLetter(child.getFirstname());
                    JSONObject obj = new JSONObject();
                    obj.put("activityname", activityName(statuscode));
                    // Child records put the current school account's _id in teacherid and the
                    // child id in studentid; an empty or missing status goes out as prevstatus
                    // UNMARK.
                    obj.put("teacherid", currentSchool.get_id());
                    obj.put("schoolid", currentSchool.getSchoolid());
                    obj.put("prevstatus", child.getStatus() == null || child.getStatus().isEmpty() ? "UNMARK" : child.getStatus());
                    obj.put("statuscode", statuscode);
                    obj.put("reverse", "no");
                    obj.put("notificationText", notificationText(name, statuscode));
                    obj.put("studentid", child.getId());
                    obj.put("programname", prgTitle);
                    obj.put("attendanceType", "AT");
                    obj.put("createdDateTime", crntDate);
                    obj.put("eventDateTime", crntDate);
                    check.put(obj);
                }
            }
            // For example, two selected children who are both already IN, with IN pressed, produce
            // no records: a toast appears and no request is sent.
            if (check.length() == 0) {
                AppController.getInstance().setToast("No one selected can be marked " + statuscode);
                return;
            }
            JSONObject body = new JSONObject();
            body.put("check", check);
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                // Dismissed in notifySuccess for the childAtt and staffAtt tags, or in
                // notifyError.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                if (isStaff) {
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://attendance-service.example/Prod/api/Staff_Attandance", body, "staffAtt", userdata.getToken());
                } else {
                    new VolleyService(this).tokenBase(Request.Method.POST, "https://attendance-service.example/Prod/api/Attandance", body, "childAtt", userdata.getToken());
                }
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only for children. IN and OUT name the program, while ABSENT and the fallback, LEAVE,
     * do not.
     */
    private String notificationText(String name, String statuscode) {
        switch (statuscode) {
            case "IN":
                return name + " Checked-In to " + prgTitle;
            case "OUT":
                return name + " Checked-Out from " + prgTitle;
            case "ABSENT":
                return name + " was marked Absent";
            default:
                return name + " was marked as on Leave";
        }
    }

    /** The person's attendance events of today, asked for when the dialog opens. */
    private void showStatusDialog(String name, String idKey, String id) {
        if (getActivity() == null) return;
        statusDialog = new Dialog(getActivity());
        statusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        statusDialog.setContentView(R.layout.att_status_dialog);
        // A transparent window background with full width and centred placement.
        if (statusDialog.getWindow() != null) {
            statusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            statusDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusDialog.getWindow().setGravity(Gravity.CENTER);
        }
        ((TextView) statusDialog.findViewById(R.id.header)).setText(((MainActivity) getActivity()).captilizeFirstLetter(name));
        RecyclerView list = statusDialog.findViewById(R.id.status_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Clears the previous person's events before the new adapter is attached.
        statusList.clear();
        statusAdapter = new AttStatusAdapter(getActivity(), statusList);
        list.setAdapter(statusAdapter);
        ((Button) statusDialog.findViewById(R.id.buttonok)).setOnClickListener(v -> statusDialog.dismiss());
        // The dialog appears at once, empty, and is filled when the "attStatus" response arrives.
        statusDialog.show();

        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            // The range runs from local midnight to now. At 14:30, fromtime is today's
            // 00:00:00.000 and totime the current instant, both sent as millisecond strings.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            JSONObject body = new JSONObject();
            try {
                body.put("schoolid", currentSchool.getSchoolid());
                body.put(idKey, id);
                body.put("fromtime", String.valueOf(today.getTimeInMillis()));
                body.put("totime", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint follows the mode, just as idKey does.
            String endpoint = isStaff ? "staff_checkinouts_reports" : "child_checkinouts_reports";
            new VolleyService(this).tokenBase(Request.Method.POST, "https://attendance-service.example/Prod/api/" + endpoint, body, "attStatus", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Responses can arrive after the fragment has left its activity; they are dropped then.
        if (getActivity() == null) return;
        JSONObject jsonObject = (JSONObject) response;
        try {
            // Every branch depends on status. A response without a boolean status throws here and
            // ends in the catch, with no branch run.
            boolean status = jsonObject.getBoolean("status");
            switch (requestType) {
                case "childList":
                case "staffList":
                    // The spinner stops even when status is false; the grid then keeps its
                    // previous contents.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (status) {
                        String details = jsonObject.getJSONArray("details").toString();
                        if (isStaff) {
                            Type type = new TypeToken<List<StaffModel>>() {
                            }.getType();
                            ArrayList<StaffModel> staff = new Gson().fromJson(details, type);
                            // A case-insensitive first-name sort fixes the grid order that click
                            // positions rely on.
                            Collections.sort(staff, (s1, s2) -> s1.getFirstname().compareToIgnoreCase(s2.getFirstname()));
                            totalStaffList.clear();
                            totalStaffList.addAll(staff);
                            // the selection keeps what was chosen, with the statuses just read
                            ArrayList<StaffModel> kept = new ArrayList<>();
                            // Staff no longer returned drop out of the selection, so the size
                            // comparison in isAllSelected stays valid.
                            for (StaffModel s : totalStaffList) {
                                if (selectedStaff(s.get_id()) != null) kept.add(s);
                            }
                            parent().selectedstaffList.clear();
                            parent().selectedstaffList.addAll(kept);
                        } else {
                            Type type = new TypeToken<List<SummaryChiledModel>>() {
                            }.getType();
                            ArrayList<SummaryChiledModel> children = new Gson().fromJson(details, type);
                            Collections.sort(children, (s1, s2) -> s1.getFirstname().compareToIgnoreCase(s2.getFirstname()));
                            totalChildsList.clear();
                            totalChildsList.addAll(children);
                            // Children get the same pruning. Because the kept entries are the
                            // fresh objects, canMark sees current statuses, and an empty result
                            // removes the program key.
                            ArrayList<SummaryChiledModel> selected = parent().stdSelForMap.get(prgTitle);
                            if (selected != null) {
                                ArrayList<SummaryChiledModel> kept = new ArrayList<>();
                                for (SummaryChiledModel c : totalChildsList) {
                                    for (SummaryChiledModel s : selected) {
                                        if (s.getId().equals(c.getId())) kept.add(c);
                                    }
                                }
                                if (kept.isEmpty()) parent().stdSelForMap.remove(prgTitle);
                                else parent().stdSelForMap.put(prgTitle, kept);
                            }
                        }
                        // Also redraws the selection state through refreshSelection.
                        showList();
                    }
                    break;
                case "childAtt":
                case "staffAtt":
                    MyProgressDialog.dismiss();
                    if (status) {
                        // The length of details gives the count in the toast.
                        JSONArray details = jsonObject.getJSONArray("details");
                        if (isStaff) {
                            // The selection is cleared before the reload, so the reload's pruning
                            // finds nothing to keep.
                            parent().selectedstaffList.clear();
                            AppController.getInstance().setToast(details.length() == 1
                                    ? "Attendance marked for 1 staff" : "Attendance marked for " + details.length() + " staff");
                        } else {
                            parent().stdSelForMap.remove(prgTitle);
                            // With exactly one record, the toast reuses the notificationText of
                            // the first returned entry.
                            AppController.getInstance().setToast(details.length() == 1
                                    ? details.getJSONObject(0).getString("notificationText")
                                    : "Attendance marked for " + details.length() + " children");
                        }
                        // Reloading brings in the new statuses, which decide what canMark allows
                        // next.
                        loadList();
                    }
                    break;
                case "attStatus":
                    // Results are ignored if the dialog was closed before they arrived.
                    if (status && statusDialog != null && statusDialog.isShowing()) {
                        Type type = new TypeToken<List<AttStatusModel>>() {
                        }.getType();
                        ArrayList<AttStatusModel> events = new Gson().fromJson(jsonObject.getJSONArray("details").toString(), type);
                        statusList.clear();
                        statusList.addAll(events);
                        statusAdapter.notifyDataSetChanged();
                        // The empty text shows only when the person has no events today.
                        statusDialog.findViewById(R.id.empty_text).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Any failure stops both the refresh spinner and the progress dialog, because either one
        // may be running.
        if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError && error.networkResponse != null) {
            try {
                // The server error body is parsed as JSON. A body that is not JSON lands in the
                // empty catch, and nothing is shown.
                String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                JSONObject resJson = new JSONObject(response);
                // Status 498 hands control to calAPILogout with this fragment, and no message is
                // shown.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // A failed list load switches to the empty-state layout.
                    if (requestType.equals("childList") || requestType.equals("staffList")) {
                        emptyContentLay.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    // The server's message is shown only when the body carries one.
                    String message = resJson.optString("message", null);
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
                // returned data is not a JSONObject
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh keeps the selection, pruned to the returned ids in notifySuccess.
        loadList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the dialog with the view keeps it from outliving it, and a later attStatus
        // response then skips it because it is no longer showing.
        if (statusDialog != null && statusDialog.isShowing()) statusDialog.dismiss();
    }

    /** Epoch milliseconds as a 12-hour time, for example "01:05 PM", as the QR check-in sends it. */
    private String formatToString(long millis) {
        // Locale.US fixes the language of the AM/PM marker, and the replace upper-cases a
        // lowercase one; 13:05 becomes "01:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aaa", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return sdf.format(cal.getTime()).replace("am", "AM").replace("pm", "PM");
    }
}
