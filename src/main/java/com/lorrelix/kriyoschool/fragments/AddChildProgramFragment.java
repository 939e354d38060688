/*
 * Lets the user pick programs for a child from the school's program list, which is fetched over
 * the network, and set a from and a to time on each picked program; the picked list is then handed
 * back to the hosting activity. onViewCreated reads the earlier selection from the arguments,
 * builds two recyclers that share the selected list programsModelArrayList, and sends the "402"
 * request. notifySuccess fills programsList and restores the earlier selection by name. Taps on
 * the program grid toggle selection, and taps on a row's time fields open a DialogTime whose
 * callbacks write the chosen time into both lists. The Done button passes a rebuilt copy of the
 * selection to the listener, which the host must implement or onAttach throws.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ChildProgramAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedChildProgramTimingsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so that the VolleyService started in onViewCreated reports back through
 * notifySuccess and notifyError, keyed by the request type string.
 */
public class AddChildProgramFragment extends Fragment implements IResult {

    String token;
    RecyclerView gridView;
    EditText mselectedfromtime, mselectedtotime;
    private DialogTime da;
    /**
     * Scratch value holding minutes since midnight from the picker (hours * 60 + minutes); it is
     * copied into fromTimeMinutes or toTimeMinutes before comparing.
     */
    int HourConvertIntegerValue;
    /**
     * meridiem is 0 for AM and 1 otherwise, parsed from the field text before the dialog opens,
     * which matches the 0/1 encoding of Calendar.AM_PM.
     */
    int fromTimeMinutes, toTimeMinutes, meridiem;
    ChildProgramAdapter customChildAdapter;
    /**
     * programsModelArrayList is the single instance given to both adapters, so an add or remove
     * shows in both recyclers after a notify; alreadySelectedProgramsList holds the programs
     * passed in through the "list" argument.
     */
    private ArrayList<ProgramsModel> programsModelArrayList, alreadySelectedProgramsList;
    CardView selectedProgramsCardviewTimings;
    RecyclerView mRecyclerSelectedProgramTimings;
    SelectedChildProgramTimingsAdapter recyclerSelectedTimingsAdapter;
    Userdata.Details schoolModel;
    Userdata userdata;
    /**
     * All programs from the server response, sorted by name ignoring case, with the first
     * "untagged" entry removed; it is the grid adapter's backing list, so click positions index
     * into it.
     */
    ArrayList<ProgramsModel> programsList = new ArrayList<>();
    Shared sp = new Shared();
    Button done;
    /**
     * Text last delivered by each dialog's timeChange callback; timechanged writes it into the
     * matching field when it accepts a time.
     */
    String dummyTime1, dummyTime2;
    String fromTimeString, toTimeString;
    /**
     * Names of the programs passed in, checked in notifySuccess to decide which fetched programs
     * start out selected.
     */
    ArrayList<String> programNames;
    private addChildProgramFragSelectedChildListener mListner;
    int selectedStatus;

    public AddChildProgramFragment() {
        // Required empty public constructor
    }

    /**
     * Receives the status taken from the fragment arguments (0 or 1) together with the rebuilt
     * selection when Done is pressed.
     */
    public interface addChildProgramFragSelectedChildListener {
        void onAddChildProgramFragSelected(int status, ArrayList<ProgramsModel> _selectedChildProgramList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    /**
     * Builds new ProgramsModel and new Prog.Timings objects for each selected program, so later
     * setFrom or setTo calls made in this fragment do not change the timings the listener
     * received.
     */
    private void saveChildPrograms() {

        ArrayList<ProgramsModel> _selectedChildProgramList = new ArrayList<>();

        // An empty selection still reaches the callback below, as an empty list.
        if (programsModelArrayList.size() != 0) {
            for (ProgramsModel progF : programsModelArrayList) {
                ProgramsModel _progM = new ProgramsModel();
                _progM.set__v(progF.get__v());
                _progM.set_id(progF.get_id());
                _progM.setAge(progF.getAge());
                _progM.setDays(progF.getDays());
                _progM.setProgramname(progF.getProgramname());
                _progM.setStaff(progF.getStaff());
                _progM.setStudents(progF.getStudents());
                ArrayList<Prog.Timings> timingsList = new ArrayList<>();
                for (Prog.Timings times : progF.getTimings()) {
                    Prog.Timings time = new Prog.Timings();
                    time.set_id(times.get_id());
                    time.setFrom(times.getFrom());
                    time.setTo(times.getTo());
                    timingsList.add(time);
                }
                _progM.setTimings(timingsList);
                _selectedChildProgramList.add(_progM);
            }
        }

        // Runs only while attached; the "status" argument is echoed back unchanged, and any value
        // other than 0 or 1 shows the toast but calls nothing.
        if (mListner != null && getActivity() != null) {
            AppController.getInstance().setToast("Program updated");
            if (getArguments().getInt("status") == 0) {
                mListner.onAddChildProgramFragSelected(0, _selectedChildProgramList);
            } else if (getArguments().getInt("status") == 1) {
                mListner.onAddChildProgramFragSelected(1, _selectedChildProgramList);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_child_program, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The current school's id forms the end of the programs request URL further down.
        schoolModel = sp.getCurrentSchool(getActivity());

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Select Programs");

        // Created on every view creation; programsModelArrayList must exist before the adapters
        // below, because they keep this same instance.
        programsModelArrayList = new ArrayList<>();
        alreadySelectedProgramsList = new ArrayList<>();
        programNames = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            ArrayList<ProgramsModel> receivedList = new ArrayList<>();
            // The "list" argument carries the programs already chosen; their names are collected
            // for matching once the fetch completes.
            receivedList = bundle.getParcelableArrayList("list");
            alreadySelectedProgramsList.addAll(receivedList);
            for (ProgramsModel progM : alreadySelectedProgramsList) {
                programNames.add(progM.getProgramname());
            }
        }

        gridView = view.findViewById(R.id.gridView);
        done = view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChildPrograms();
            }
        });

        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridView.setLayoutManager(mGridLayoutManager);

        // Gets both the full list and the selected list; setSelData hands the selected list over
        // again after each toggle.
        customChildAdapter = new ChildProgramAdapter(getActivity(), this, programsList, programsModelArrayList);
        gridView.setAdapter(customChildAdapter);

        selectedProgramsCardviewTimings = view.findViewById(R.id.selectedprogramtimingscardview);
        mRecyclerSelectedProgramTimings = view.findViewById(R.id.recycler_items_programs);
        userdata = sp.getuserData(getContext());

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerSelectedProgramTimings.setLayoutManager(linearLayoutManager);
        // Shows the selected list, one row per program, with its time fields.
        recyclerSelectedTimingsAdapter = new SelectedChildProgramTimingsAdapter(getActivity(), R.layout.selected_program_timings, programsModelArrayList);
        mRecyclerSelectedProgramTimings.setAdapter(recyclerSelectedTimingsAdapter);


        // The request is tagged "402", which is the tag notifySuccess matches, and it is sent with
        // the stored user token; with no connection only a snackbar is shown and the lists stay
        // empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(this).tokenBase(0, "https://api.school.example/Prod/api/Programs_List/" + schoolModel.getSchoolid(), null, "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }


        // Selection state is read from the item's text colour: grey = not selected, white = selected
        gridView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), gridView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                final TextView txt = view.findViewById(R.id.programText);
                TextUtils.textFontLight(getActivity(), txt);
                // Masking drops the alpha byte, so a colour of 0xFF8F9091 formats as "#8F9091" and
                // can be compared with the fixed strings below.
                int colorCode = txt.getCurrentTextColor() & 0x00FFFFFF;
                String hexColor = String.format("#%06X", colorCode);

                // Position indexes programsList, the grid adapter's backing list.
                final ProgramsModel progM = programsList.get(position);

                // Not selected: a matching name returns early, so a program is never added twice;
                // the entry added is the same object held in programsList.
                if (hexColor.equals("#8F9091")) {
                    for (ProgramsModel model : programsModelArrayList) {
                        if (model.getProgramname().equals(progM.getProgramname())) {
                            return;
                        }
                    }
                    programsModelArrayList.add(progM);
                    customChildAdapter.setSelData(programsModelArrayList);
                } else if (hexColor.equals("#FFFFFF")) {
                    for (ProgramsModel _progM : programsModelArrayList) {
                        if (_progM.getProgramname().equals(progM.getProgramname())) {
                            programsModelArrayList.remove(_progM);
                            break;
                        }
                    }
                    customChildAdapter.setSelData(programsModelArrayList);
                    // The timings card is hidden once the selection becomes empty.
                    if (programsModelArrayList.size() == 0) {
                        selectedProgramsCardviewTimings.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        mRecyclerSelectedProgramTimings.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerSelectedProgramTimings, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // Each tap looks up the two fields in the tapped row and stores them in fields, so
                // the dialog callbacks read and write the row tapped last; the touch listeners are
                // attached again on each tap.
                mselectedfromtime = view.findViewById(R.id.selectedfromtime);
                mselectedtotime = view.findViewById(R.id.selectedtotime);
                mselectedfromtime.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts only on ACTION_UP, and returning true consumes every touch, so the
                        // EditText's own focus and keyboard handling never runs.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (mselectedfromtime.getText().toString().length() != 0) {
                                String timeFrom = mselectedfromtime.getText().toString();
                                // Expects text like "9:05 PM": the hour is "9", the minute "05"
                                // parses to 5, and any suffix other than "AM" sets meridiem to 1.
                                String[] firstsplit = timeFrom.split(":");
                                String hour = firstsplit[0];
                                String[] minuteAndMeridiem = firstsplit[1].split(" ");
                                String minute = minuteAndMeridiem[0];
                                if (minuteAndMeridiem[1].equals("AM")) {
                                    meridiem = 0;
                                } else {
                                    meridiem = 1;
                                }
                                openDialogDate(0, position, Integer.parseInt(hour), Integer.parseInt(minute), meridiem);
                            } else {
                                // An empty field starts the dialog at the current time;
                                // Calendar.HOUR is the 12-hour value from 0 to 11, and AM_PM is 0
                                // or 1.
                                Calendar cal = Calendar.getInstance();
                                int hours = cal.get(Calendar.HOUR);
                                int minutes = cal.get(Calendar.MINUTE);
                                int mer = cal.get(Calendar.AM_PM);
                                openDialogDate(0, position, hours, minutes, mer);
                            }
                        }
                        return true;
                    }
                });

                // Same handling for the to field, opening the dialog with status 1.
                mselectedtotime.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (mselectedtotime.getText().toString().length() != 0) {
                                String timeTo = mselectedtotime.getText().toString();
                                String[] firstsplit = timeTo.split(":");
                                String hour = firstsplit[0];
                                String[] minuteAndMeridiem = firstsplit[1].split(" ");
                                String minute = minuteAndMeridiem[0];
                                if (minuteAndMeridiem[1].equals("AM")) {
                                    meridiem = 0;
                                } else {
                                    meridiem = 1;
                                }
                                openDialogDate(1, position, Integer.parseInt(hour), Integer.parseInt(minute), meridiem);
                            } else {
                                Calendar cal = Calendar.getInstance();
                                int hours = cal.get(Calendar.HOUR);
                                int minutes = cal.get(Calendar.MINUTE);
                                int mer = cal.get(Calendar.AM_PM);
                                openDialogDate(1, position, hours, minutes, mer);
                            }
                        }
                        return true;
                    }
                });
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Status 0 edits the from time and any other value edits the to time; position indexes
     * programsModelArrayList, the list behind the timings recycler.
     */
    private void openDialogDate(final int status, final int position, int hours, int minutes, int meridiem1) {
        da = new DialogTime(getActivity(), hours, minutes, meridiem1, 0);
        if (status == 0) {

            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hours, int minutes) {
                    // For example, hours 14 and minutes 30 give 870.
                    HourConvertIntegerValue = hours * 60 + minutes;
                    fromTimeMinutes = HourConvertIntegerValue;
                    // The to field's current value, in minutes, becomes the bound for the check
                    // below.
                    toTimeMinutes = minutesOf(mselectedtotime.getText().toString());

                    // The order is checked only when a to time exists and is non-zero; since
                    // minutesOf("12:00 AM") is 0, that to time counts as unset and the from time
                    // is accepted unchecked.
                    if (mselectedtotime.getText().toString().length() != 0 && toTimeMinutes != 0) {
                        // The comparison is strict, so equal from and to times are rejected.
                        if (fromTimeMinutes < toTimeMinutes) {
                            mselectedfromtime.setText(dummyTime1);
                            fromTimeString = mselectedfromtime.getText().toString();
                            // Finds the program by name in programsList and sets the from time of
                            // its first timing, then does the same on the selected entry; restored
                            // selections are separate objects from the fetched ones, so both must
                            // be written, and each needs at least one timing.
                            for (ProgramsModel pProgM : programsList) {
                                if (pProgM.getProgramname().equals(programsModelArrayList.get(position).getProgramname())) {
                                    int _position = programsList.indexOf(pProgM);
                                    programsList.get(_position).getTimings().get(0).setFrom(fromTimeString);
                                    break;
                                }
                            }
                            programsModelArrayList.get(position).getTimings().get(0).setFrom(fromTimeString);
                            customChildAdapter.notifyDataSetChanged();
                        } else {
                            // On rejection the field keeps its old text and fromTimeString is
                            // cleared.
                            AppController.getInstance().setToast("'From time' should be less than 'To time'");
                            fromTimeString = null;
                        }

                    } else {
                        // No to time to compare with, so the picked time is stored without a
                        // check.
                        mselectedfromtime.setText(dummyTime1);
                        fromTimeString = mselectedfromtime.getText().toString();
                        for (ProgramsModel pProgM : programsList) {
                            if (pProgM.getProgramname().equals(programsModelArrayList.get(position).getProgramname())) {
                                int _position = programsList.indexOf(pProgM);
                                programsList.get(_position).getTimings().get(0).setFrom(fromTimeString);
                                break;
                            }
                        }
                        programsModelArrayList.get(position).getTimings().get(0).setFrom(fromTimeString);
                        customChildAdapter.notifyDataSetChanged();
                    }


                }


                @Override
                public void timeChange(String time) {

                    // Only records the text; nothing is written to the field until timechanged
                    // accepts the time.
                    dummyTime1 = time;

                }
            });


            // The dialog is shown only if the activity is still alive and the dialog is not
            // already up, since showing a dialog on a finishing activity fails.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null && !da.isShowing()) {
                    da.show();
                }
            }


        } else {
            // Mirror of the from branch: the picked value becomes the to time and is compared
            // against the from field.
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hours, int minutes) {
                    HourConvertIntegerValue = hours * 60 + minutes;
                    toTimeMinutes = HourConvertIntegerValue;
                    fromTimeMinutes = minutesOf(mselectedfromtime.getText().toString());

                    // A from time of 12:00 AM gives 0 minutes and so skips the order check, the
                    // same as an empty from field.
                    if (mselectedfromtime.getText().toString().length() != 0 && fromTimeMinutes != 0) {
                        if (fromTimeMinutes < toTimeMinutes) {
                            mselectedtotime.setText(dummyTime2);
                            toTimeString = mselectedtotime.getText().toString();
                            for (ProgramsModel pProgM : programsList) {
                                if (pProgM.getProgramname().equals(programsModelArrayList.get(position).getProgramname())) {
                                    int _position = programsList.indexOf(pProgM);
                                    programsList.get(_position).getTimings().get(0).setTo(toTimeString);
                                    break;
                                }
                            }
                            // Updates the selected entry after the matching entry in programsList,
                            // the same pair of writes as the from branch.
                            programsModelArrayList.get(position).getTimings().get(0).setTo(toTimeString);

                            customChildAdapter.notifyDataSetChanged();
                        } else {
                            AppController.getInstance().setToast("'From time' should be less than 'To time'");
                            toTimeString = null;
                        }

                    } else {
                        // With no from time set, the to time is stored without any check.
                        mselectedtotime.setText(dummyTime2);
                        toTimeString = mselectedtotime.getText().toString();
                        for (ProgramsModel pProgM : programsList) {
                            if (pProgM.getProgramname().equals(programsModelArrayList.get(position).getProgramname())) {
                                int _position = programsList.indexOf(pProgM);
                                programsList.get(_position).getTimings().get(0).setTo(toTimeString);
                                break;
                            }
                        }
                        programsModelArrayList.get(position).getTimings().get(0).setTo(toTimeString);
                        customChildAdapter.notifyDataSetChanged();
                    }


                }


                @Override
                public void timeChange(String time) {

                    // Records the to-time text for the next timechanged call.
                    dummyTime2 = time;

                }
            });


            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null && !da.isShowing()) {
                    da.show();
                }
            }


        }
    }

    /**
     * Minutes since midnight for a field text shaped like "h:mm AM"; empty text gives 0.
     */
    private int minutesOf(String time) {
        if (time.length() == 0) {
            return 0;
        }
        String[] firstsplit = time.split(":");
        String[] minuteAndMeridiem = firstsplit[1].split(" ");
        // % 12 turns 12 into 0 before PM adds 12: "12:30 AM" gives 30, "12:30 PM" gives 750 and
        // "1:15 PM" gives 795.
        int hour = Integer.parseInt(firstsplit[0]) % 12;
        if (!minuteAndMeridiem[1].equals("AM")) {
            hour += 12;
        }
        return hour * 60 + Integer.parseInt(minuteAndMeridiem[0]);
    }

    /**
     * Handles only the "402" response; both lists are cleared first, so a repeated response does
     * not duplicate entries or keep an old selection.
     */
    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("402")) {
            programsList.clear();
            programsModelArrayList.clear();
            try {
                // A false "status" leaves both lists empty and shows nothing.
                boolean status = ((JSONObject) (response)).getBoolean("status");
                if (status) {

                    JSONArray jsonArray = ((JSONObject) (response)).getJSONArray("details");
                    if (jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ProgramsModel>>() {
                        }.getType();
                        // Gson maps each element of "details" to a ProgramsModel through the
                        // TypeToken's generic list type.
                        List<ProgramsModel> list_ = gson.fromJson(jsonArray.toString(), type);
                        if (list_.size() > 0) {
                            for (ProgramsModel pModel : list_) {
                                // Only the first "untagged" entry is dropped, and the break avoids
                                // ConcurrentModificationException from removing inside the
                                // for-each.
                                if (pModel.getProgramname().equals("untagged")) {
                                    list_.remove(pModel);
                                    break;
                                }
                            }
                        }
                        programsList.addAll(list_);
                        // Sorting ignores case, so "art" comes before "Music".
                        Collections.sort(programsList, new Comparator<ProgramsModel>() {
                            @Override
                            public int compare(ProgramsModel pM1, ProgramsModel pM2) {
                                return pM1.getProgramname().compareToIgnoreCase(pM2.getProgramname());
                            }
                        });
                        customChildAdapter.notifyDataSetChanged();

                        // Restores the earlier selection: for each fetched program whose name was
                        // passed in, every argument entry with that name is added, in the sorted
                        // order of programsList; these are the argument objects and keep their own
                        // timings.
                        if (programNames.size() != 0) {
                            for (ProgramsModel pProgM : programsList) {
                                if (programNames.contains(pProgM.getProgramname())) {
                                    for (ProgramsModel alreadyPM : alreadySelectedProgramsList) {
                                        if (alreadyPM.getProgramname().equals(pProgM.getProgramname())) {
                                            programsModelArrayList.add(alreadyPM);
                                        }
                                    }
                                }
                            }
                            selectedProgramsCardviewTimings.setVisibility(View.GONE);
                            recyclerSelectedTimingsAdapter.notifyDataSetChanged();
                            customChildAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    String message = ((JSONObject) (response)).getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Connection and network failures only show the host's snackbar; error types other than
        // these and ServerError are ignored.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // The body is read as UTF-8 JSON, and "message" is read before the status check,
                // so a 498 body without that key throws JSONException and the logout call does not
                // run.
                String res = new String(error.networkResponse.data, "utf-8");
                int status = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(res);
                String _error = jsonObject.getString("message");
                // A 498 status makes the host run its logout call; any other server status shows
                // the message as a toast.
                if (status == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (_error != null) {
                        AppController.getInstance().setToast(_error);
                    }
                }
            } catch (JSONException je) {

            } catch (UnsupportedEncodingException uee) {

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching throws a RuntimeException.
        if (context instanceof addChildProgramFragSelectedChildListener) {
            mListner = (addChildProgramFragSelectedChildListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so saveChildPrograms stops calling back once the fragment has left
        // its host.
        mListner = null;
    }

    @Override
    public void onResume() {
        // Logs a Firebase screen_view event on every resume, not only the first.
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add Program for child");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddChildProgramFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the shared progress dialog and any open time dialog when the view goes away.
        MyProgressDialog.dismiss();
        if (da != null && da.isShowing()) {
            da.dismiss();
        }
    }


}
