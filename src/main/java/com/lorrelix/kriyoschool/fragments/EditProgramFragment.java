/*
 * Edits an existing program. onCreate copies the program, its weekdays and its staff and child
 * selections from the fragment arguments into fields. onViewCreated then builds the form and fills
 * it through setData. The time and age pickers each keep a display string plus a number: minutes
 * of the day in m and n, months in s and p. They refuse a start at or after the end. savedata
 * checks the name and that times and ages come in pairs, then sends a JSON program through
 * VolleyService. Deletion follows a confirmation dialog. Both replies return through notifySuccess
 * or notifyError, keyed by the request types "13" and "15".
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedPersonsAdapter;
import com.lorrelix.kriyoschool.adapters.WeekAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.ProgramsModel;
import com.lorrelix.kriyoschool.models.StaffModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.DialogTime;
import com.lorrelix.kriyoschool.utils.EqualSpacingItemDecoration;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.TextUtils;
import com.lorrelix.kriyoschool.utils.Utility;
import com.lorrelix.kriyoschool.utils.YearDialog;
import com.lorrelix.kriyoschool.views.PrefixedEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IResult so the VolleyService instances created in savedata and deletedata report back
 * to notifySuccess and notifyError. All editable state lives in fields rather than in the views.
 * setData copies values from the program only once, guarded by i. A later onViewCreated on the
 * same instance therefore rebuilds the views from the fields and keeps the user's edits.
 */
public class EditProgramFragment extends Fragment implements IResult {
    private TextView txPrgNameHeader, txStaffHeader, txChildHeader, txSelChildCount, txSelStaffCount;
    private ImageView imgChildIcon, imgStaffIcon, imgStaffArrow, imgChildArrow;
    private EditText etPrgName;
    private PrefixedEditText etprgFee;
    private Spinner mFeeUnitsSpinner;
    private RecyclerView workDaysView, staffView, childView;
    private MaterialButton btnUpdateStaff, btnUpdateChild, btnFromYear, btnToYear, btnAddStartTime, btnEndTime;
    private Button btnSave;
    private TextView txNoStaff, txNoChild;

    /**
     * userdata supplies the token sent with every request. currentSchool supplies the currency
     * prefix, the schoolid written into the program and the _id recorded as updatedBy.
     */
    Userdata userdata;
    Userdata.Details currentSchool;
    /**
     * These lists are changed in place with clear and addAll, never reassigned, and each change is
     * followed by notifyDataSetChanged on the adapter that was built with the same list.
     */
    private ArrayList<StaffModel> selStaffList = new ArrayList<>();
    private ArrayList<SummaryChiledModel> selChildList = new ArrayList<>();
    private SelectedPersonsAdapter selectedStaffAdaper, selectedChildAdapter;

    /*------------------- weeks-----------------------------*/
    private WeekAdapter weekAdapter;
    /**
     * weekDaysList always holds the same seven lowercase names, Sunday first, so a RecyclerView
     * position indexes it directly. selWeekDaysList holds the chosen names in the order they were
     * picked and is sent as "days".
     */
    private ArrayList<String> weekDaysList = new ArrayList<>();
    private ArrayList<String> selWeekDaysList = new ArrayList<>();
    /**
     * weekMap is created empty and is not read or written by any method here.
     */
    private Map<String, Integer> weekMap = new HashMap<>();
    /*------------------- weeks-----------------------------*/

    private Shared sp;
    /**
     * pM is the program being edited, read from the "progobje" argument. It supplies the initial
     * form values, the id appended to the update and delete requests, and the earlier "updated"
     * history.
     */
    private ProgramsModel pM;
    /**
     * Tinted plus icons that mark an empty picker: green on the start-time and from-age buttons,
     * red on the end-time and to-age buttons.
     */
    private Drawable addDrawableRed, addDrawableGreen;
    /**
     * i is 0 until setData has done its one-time fill from pM. s and p hold the from and to age in
     * months (years * 12 + months) and are compared by the age pickers.
     */
    private int i = 0, s, p;

    /**
     * feeUnits follows the spinner's selected item. currency is the school currency plus a
     * trailing space; it is used as the fee prefix and stripped from the fee before sending.
     */
    private String feeUnits, currency;

    public List<String> ll;
    /**
     * dummytime is the last label reported by DialogTime.timeChange. fromTimeString and
     * toTimeString hold labels such as "9:30 AM" and stay null until a time is known.
     */
    private String dummytime, fromTimeString;
    private String toTimeString;
    /**
     * dummy is the last label reported by YearDialog.yearChange. fromAgeString and toAgeString
     * hold button labels such as "2 yr 3 mos" and stay null while no age is set.
     */
    private String dummy, fromAgeString, toAgeString;

    private YearDialog mYearDilog;
    /**
     * Total months of the most recent age pick: yr * 12 + mon.
     */
    private int yearConvertIntegerValue;

    /**
     * Scratch value shared by the time handlers and setData: 0 for AM, 1 for PM.
     */
    int meridiem;
    private DialogTime da;
    /**
     * Minutes of the day of the most recent time computed, in setData or in a picker callback.
     */
    private int HourConvertIntegerValue;
    private Dialog dialog;
    /**
     * m and n are the from and to times in minutes since midnight. Each time picker compares its
     * new value against the other one.
     */
    private int  m, n;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the menu callbacks run and onPrepareOptionsMenu can reveal the delete item.
        setHasOptionsMenu(true);
        // The list is cleared before adding so it holds exactly seven entries even if onCreate
        // runs again on the same instance.
        weekDaysList.clear();
        weekDaysList.add("sunday");
        weekDaysList.add("monday");
        weekDaysList.add("tuesday");
        weekDaysList.add("wednesday");
        weekDaysList.add("thursday");
        weekDaysList.add("friday");
        weekDaysList.add("saturday");

        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        Bundle data = getArguments();
        // The three selection lists are cleared first so they hold only what the current arguments
        // carry.
        selWeekDaysList.clear();
        selStaffList.clear();
        selChildList.clear();

        if (data != null) {
            pM = data.getParcelable("progobje");
            // The days are copied into this fragment's own list, so toggling a weekday changes
            // selWeekDaysList and not the list held by pM.
            selWeekDaysList.addAll(pM.getDays());
            // Staff and children are optional arguments. A missing list leaves the selection
            // empty, and setStaffView or setChildView then shows the "add" state.
            ArrayList<StaffModel> mList = data.getParcelableArrayList("staffdata");
            if (mList != null) {
                selStaffList.addAll(mList);
            }

            ArrayList<SummaryChiledModel> clist = data.getParcelableArrayList("chiledData");
            if (clist != null) {
                selChildList.addAll(clist);
            }
            // The feeUnits field is only assigned a non-empty value; otherwise it keeps its
            // previous value.
            if (pM.getFeeUnits() != null && !pM.getFeeUnits().isEmpty()) {
                feeUnits = pM.getFeeUnits();
            }
        }
        // mutate gives each copy its own drawable state, so the red and green colour filters do
        // not tint each other or other uses of the same icon resource.
        addDrawableRed = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableRed.setColorFilter(getResources().getColor(R.color.home_txt_red), PorterDuff.Mode.SRC_ATOP);
        addDrawableGreen = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_delete_);
        menuItem.setVisible(true);
        menuItem.getActionView().setOnClickListener(v -> {
            AppController.getInstance().trackEvent("Delete Program");
            deletedata();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates add_program_lay_new; onViewCreated sets the title and loads the program's
        // values into it.
        return inflater.inflate(R.layout.add_program_lay_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).lockDrawer();
        // The title view lives in MainActivity's toolbar; the activity's icon row and profile
        // picture are hidden for this screen.
        TextView textView = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        textView.setText("Edit Program");
        initView(view);

        // Spinner entries come from R.array.string_array. setData selects index 0, 1 or 2 from the
        // stored unit.
        final ArrayAdapter<CharSequence> adapterListOptions = ArrayAdapter.createFromResource(getActivity(),
                R.array.string_array, R.layout.spinner_item_top);
        adapterListOptions.setDropDownViewResource(R.layout.spinner_item_dropdown);
        mFeeUnitsSpinner.setAdapter(adapterListOptions);
        mFeeUnitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs whenever the spinner reports a selection, so the field feeUnits tracks
                // whatever item is shown.
                feeUnits = adapterListOptions.getItem(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // After setAdapter, which would reset the stored fee unit's selection to the first item.
        setData();

        // The pickers hide both cursors; touching a field shows its cursor again. Returning false
        // lets the normal touch handling, focus and keyboard, go ahead.
        etPrgName.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                etPrgName.setCursorVisible(true);
                return false;
            }
        });
        etPrgName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME action bits are masked out before comparing, so extra flags do not stop
                // a Next press from moving the visible cursor to the fee field.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT) {
                    etprgFee.setCursorVisible(true);
                }
                return false;
            }
        });

        etprgFee.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                etprgFee.setCursorVisible(true);
                return false;
            }
        });
        etprgFee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A Done press on the fee field hides the keyboard and the cursor. Returning false
                // keeps the default editor handling.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(getActivity());
                    etprgFee.setCursorVisible(false);
                }
                return false;
            }
        });


        // The currency prefix is shown only when the field holds something besides the currency
        // itself. With currency "X ": empty text gives no prefix, text that is only "X " gives no
        // prefix, and "150" or "X 150" gives prefix "X ".
        etprgFee.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable edt) {
                String amt = edt.toString();
                if (amt.length() > 0) {
                    if (amt.contains(currency)) {
                        String removePrefix = amt.replace(currency, "");
                        if (removePrefix.length() > 0) {
                            etprgFee.setPrefix(currency);
                        } else {
                            etprgFee.setPrefix("");
                        }
                    } else {
                        etprgFee.setPrefix(currency);
                    }
                } else {
                    etprgFee.setPrefix("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // A tap toggles the tapped day in selWeekDaysList. For example, tapping position 1 adds
        // "monday", and tapping it again removes it. The adapter is then handed the updated list.
        workDaysView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), workDaysView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                /*---------  week days selection on click --------*/
                if (selWeekDaysList.contains(weekDaysList.get(position))) {
                    selWeekDaysList.remove(weekDaysList.get(position));
                } else {
                    selWeekDaysList.add(weekDaysList.get(position));
                }
                weekAdapter.setSelList(selWeekDaysList);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // A known start label is split on ":" and then on a space. "9:30 AM" gives hr 9, min 30
        // and meridiem 0. With no start yet, the picker opens at the current time: Calendar.HOUR
        // is 0–11, and AM_PM is 0 for AM and 1 for PM.
        btnAddStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fromTimeString != null) {
                    String str = fromTimeString;
                    String[] parts = str.split(":");
                    String hr = parts[0];
                    String[] minutes = parts[1].split(" ");
                    String min = minutes[0];
                    String md = minutes[1];
                    if (md.equals("PM")) {
                        meridiem = 1;
                    } else {
                        meridiem = 0;
                    }
                    openDialogDate(0, Integer.parseInt(hr), Integer.parseInt(min), meridiem);
                } else {
                    Calendar cal = Calendar.getInstance();
                    int hr = cal.get(Calendar.HOUR);
                    int min = cal.get(Calendar.MINUTE);
                    int ampm = cal.get(Calendar.AM_PM);
                    openDialogDate(0, hr, min, ampm);
                }
            }
        });


        btnEndTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same parsing for the end label, except only "AM" maps to 0 and any other suffix
                // maps to 1. For example, "5:15 PM" opens the picker at 5, 15, 1.
                if (toTimeString != null) {
                    String str = toTimeString;
                    String[] s = str.split(":");
                    String l = s[0];

                    String[] t = s[1].split(" ");
                    String j = t[0];
                    String d = t[1];
                    if (d.equals("AM")) {
                        meridiem = 0;
                    } else {
                        meridiem = 1;
                    }

                    openDialogDate(1, Integer.parseInt(l), Integer.parseInt(j), meridiem);

                } else {
                    Calendar cal = Calendar.getInstance();
                    int hr = cal.get(Calendar.HOUR);
                    int min = cal.get(Calendar.MINUTE);
                    int ampm = cal.get(Calendar.AM_PM);
                    openDialogDate(1, hr, min, ampm);
                }
            }
        });


        // The from-age label is turned back into years and months for the picker's initial value.
        // "2 yr 3 mos" contains y and m, splits on "yr" into "2 " and " 3 mos", and gives 2 and 3.
        // "4 years" gives 4 and 0. "5 months" gives 0 and 5. A label matching none of these keeps
        // 0 and 0.
        btnFromYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fromAgeString != null) {
                    String str = fromAgeString;
                    int year = 0, month = 0;
                    if (str.contains("y") && str.contains("m")) {
                        String[] parts = str.split("yr");
                        String yeras = parts[0];
                        year = Integer.parseInt(yeras.replaceAll("[^0-9]", ""));
                        String mnths = parts[1].split("m")[0];
                        month = Integer.parseInt(mnths.replaceAll("[^0-9]", ""));
                    } else if (str.contains("y")) {
                        String yr = str;
                        year = Integer.parseInt(yr.replaceAll("[^0-9]", ""));
                        month = 0;
                    } else if (str.contains("m")) {
                        String mnth = str;
                        year = 0;
                        month = Integer.parseInt(mnth.replaceAll("[^0-9]", ""));
                    }
                    // parseInt(String.valueOf(x)) returns x unchanged, so the picker opens at the
                    // parsed year and month; 0 for status selects the from-age branch in
                    // yearsPopup.
                    yearsPopup(0, Integer.parseInt(String.valueOf(year)), Integer.parseInt(String.valueOf(month)));

                } else {
                    yearsPopup(0, 0, 0);
                }
            }
        });
        // Mirror of the from-age handler for toAgeString; 1 selects the to-age branch in
        // yearsPopup.
        btnToYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int year = 0, month = 0;
                if (toAgeString != null) {
                    String str = toAgeString;
                    if (str.contains("y") && str.contains("m")) {
                        String[] parts = str.split("yr");
                        String yeras = parts[0];
                        year = Integer.parseInt(yeras.replaceAll("[^0-9]", ""));
                        String mnths = parts[1].split("m")[0];
                        month = Integer.parseInt(mnths.replaceAll("[^0-9]", ""));
                    } else if (str.contains("y")) {
                        String yr = str;
                        year = Integer.parseInt(yr.replaceAll("[^0-9]", ""));
                        month = 0;
                    } else if (str.contains("m")) {
                        String mnth = str;
                        year = 0;
                        month = Integer.parseInt(mnth.replaceAll("[^0-9]", ""));
                    }
                    yearsPopup(1, Integer.parseInt(String.valueOf(year)), Integer.parseInt(String.valueOf(month)));
                } else {
                    yearsPopup(1, 0, 0);
                }
            }
        });
        // Logs the save event; savedata runs the field checks and sends the update only if they
        // pass.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().trackEvent("Post Edit Program");
                savedata();
            }
        });

        // The staff screen receives the current selection under "selected" together with the int
        // 1. New selections come back through the public setData(ArrayList) overload below.
        btnUpdateStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selected", selStaffList);
                bundle.putInt("int", 1);
                AddProgramStaffFragment addProgramStaffFragment = new AddProgramStaffFragment();
                addProgramStaffFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(addProgramStaffFragment);
            }
        });
        // The child selection screen receives the current children under "selectedList";
        // setDataChiled is the matching public method that replaces the list.
        btnUpdateChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("selectedList", selChildList);
                ProfilesSelChildrenParentFrag addChiledProgramFragment = new ProfilesSelChildrenParentFrag();
                addChiledProgramFragment.setArguments(bundle);
                ((MainActivity) getActivity()).replaceFragment(addChiledProgramFragment);
            }
        });
        // The icon, the header text and the arrow all toggle the same child grid, so any of them
        // expands or collapses it.
        imgChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });

        txChildHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });
        imgChildArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseChildsView();
            }
        });
        // The same three-way toggle for the staff grid.
        imgStaffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseStaffView();
            }
        });
        txStaffHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseStaffView();
            }
        });
        imgStaffArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandOrCollapseStaffView();
            }
        });
    }

    /**
     * Fills the form. On the first call it loads name, fee, fee units, times and ages from pM and
     * converts them to labels and numbers. On every call it then sets the spinner, the button
     * labels and icons, and refreshes the weekday, staff and child views.
     */
    private void setData() {
        // fee unit used only for the spinner selection below; set only on the first call
        String feeUnits = null;
        // Only the first call reads pM. After i becomes 1, later calls keep the time and age
        // strings already held in fields.
        if (i == 0) {
            i++;
            etPrgName.setText(pM.getProgramname());

            // The trailing space keeps a gap between currency and amount, and gives savedata the
            // exact prefix text to strip.
            currency = currentSchool.getCurrency() + " ";
            etprgFee.setHint("fee in " + currency);
            // A stored fee fills the field and shows the prefix; an empty fee leaves only the
            // hint.
            if (pM.getAcademicFee() != null && !pM.getAcademicFee().isEmpty()) {
                etprgFee.setText(pM.getAcademicFee());
                etprgFee.setPrefix(currency);
            } else {
                etprgFee.setPrefix("");
            }
            // A program with no stored unit is shown as "/year".
            if (pM.getFeeUnits() != null && !pM.getFeeUnits().isEmpty()) {
                feeUnits = pM.getFeeUnits();
            } else {

                feeUnits = "/year";
            }
            // Only the first timing entry is used. A stored time without AM or PM is read as
            // "HH:mm" in 24-hour form and relabelled; for example, "14:05" becomes "2:05 PM"
            // through get12FormatHour.
            if (pM.getTimings().get(0).getFrom() != null && !pM.getTimings().get(0).getFrom().isEmpty() && !pM.getTimings().get(0).getFrom().equals("")) {
                fromTimeString = pM.getTimings().get(0).getFrom();
                if (!fromTimeString.equals("")) {
                    if (fromTimeString.contains("AM")) {

                    } else if (fromTimeString.contains("PM")) {

                    } else {
                        String[] str = fromTimeString.split(":");
                        String hour = str[0];
                        String minutes = str[1];
                        fromTimeString = get12FormatHour(hour, minutes);
                    }
                }

            }
            // Same handling for the end time of the first timing entry.
            if (pM.getTimings().get(0).getTo() != null && !pM.getTimings().get(0).getTo().isEmpty()
                    && !pM.getTimings().get(0).getTo().equals("")) {
                toTimeString = pM.getTimings().get(0).getTo();
                if (!toTimeString.equals("")) {
                    if (toTimeString.contains("AM")) {

                    } else if (toTimeString.contains("PM")) {

                    } else {
                        String[] str = toTimeString.split(":");
                        String hour = str[0];
                        String minutes = str[1];
                        toTimeString = get12FormatHour(hour, minutes);
                    }
                }
            }

            // Converts the start label into minutes since midnight for the picker checks. For
            // example, "9:30 AM" gives meridiem 0, get24FormatHour(9, 0) = 9, and 9 * 60 + 30 =
            // 570.
            if (fromTimeString != null) {
                if (!fromTimeString.equals("")) {
                    String str = fromTimeString;
                    String[] stt = str.split(":");
                    String l = stt[0];
                    String[] t = stt[1].split(" ");
                    String j = t[0];
                    String d = t[1];

                    if (d.equals("PM")) {
                        meridiem = 1;

                    } else {
                        meridiem = 0;
                    }

                    m = (get24FormatHour(Integer.parseInt(l), meridiem) * 60) + Integer.parseInt(j);
                    HourConvertIntegerValue = m;
                }

            }

            // Same for the end label. For example, "5:15 PM" gives get24FormatHour(5, 1) = 17, and
            // 17 * 60 + 15 = 1035 stored in n.
            if (toTimeString != null) {
                if (!toTimeString.equals("")) {
                    String str = toTimeString;
                    String[] s = str.split(":");
                    String l = s[0];

                    String[] t = s[1].split(" ");
                    String j = t[0];
                    String d = t[1];

                    if (d.equals("AM")) {
                        meridiem = 0;

                    } else {
                        meridiem = 1;
                    }

                    n = (get24FormatHour(Integer.parseInt(l), meridiem) * 60) +
                            Integer.parseInt(j);
                    HourConvertIntegerValue = n;
                }
            }

            // Ages come from the first age entry, stored in the long form that savedata writes,
            // such as "2 years, 3 months".
            String fromy = pM.getAge().get(0).getFrom(), toy = pM.getAge().get(0).getTo();

            // Parses the stored from-age. "2 years, 3 months" splits on the comma; the text before
            // "y" gives "2" and the text before "m" gives "3". Text without a comma that contains
            // "y" counts as years only, and text that contains "m" counts as months only.
            if (fromy != null && !fromy.isEmpty()) {
                String yr = "0", mnth = "0";
                if (fromy.contains(",")) {
                    String st[] = fromy.split(",");
                    String fromy1 = st[0];
                    String fromy2 = st[1];
                    yr = fromy1.split("y")[0].trim();
                    mnth = fromy2.split("m")[0].trim();
                } else if (fromy.contains("y")) {
                    String Fromy1 = fromy;
                    yr = Fromy1.split("y")[0].trim();
                    mnth = "0";
                } else if (fromy.contains("m")) {
                    String Fromy1 = fromy;
                    mnth = Fromy1.split("m")[0].trim();
                    yr = "0";
                }
                // From-age in months: 2 years 3 months gives 2 * 12 + 3 = 27.
                s = (Integer.parseInt(yr) * 12) + Integer.parseInt(mnth);
                // Builds the short button label. Both parts zero gives "0 yr 0 mos". Both non-zero
                // gives "2 yr 3 mos", or "2 yr 1 mo" for one month. Years only gives "1 year" or
                // "4 years", and months only gives "1 month" or "5 months". For example, "1 year,
                // 0 months" becomes "1 year".
                if (yr.equals("0") && mnth.equals("0")) {
                    btnFromYear.setText(yr + " yr " + mnth + " mos");
                } else if (!yr.equals("0") && !mnth.equals("0")) {
                    if (mnth.equals("1")) {
                        btnFromYear.setText(yr + " yr " + mnth + " mo");
                    } else {
                        btnFromYear.setText(yr + " yr " + mnth + " mos");
                    }
                } else if (!yr.equals("0")) {
                    if (yr.equals("1")) {
                        btnFromYear.setText("1" + " year");
                    } else {
                        btnFromYear.setText(yr + " years");
                    }
                } else if (!mnth.equals("0")) {
                    if (mnth.equals("1")) {
                        btnFromYear.setText("1" + " month");
                    } else {
                        btnFromYear.setText(mnth + " months");
                    }
                }

            }
            // Same parsing and labelling for the to-age, with its month total stored in p.
            if (toy != null && !toy.isEmpty()) {
                String yr = "0", mnth = "0";
                if (toy.contains(",")) {
                    String st[] = toy.split(",");
                    String toy1 = st[0];
                    String toy2 = st[1];
                    yr = toy1.split("y")[0].trim();
                    mnth = toy2.split("m")[0].trim();
                } else if (toy.contains("y")) {
                    String Toy1 = toy;
                    yr = Toy1.split("y")[0].trim();
                    mnth = "0";
                } else if (toy.contains("m")) {
                    String Toy1 = toy;
                    mnth = Toy1.split("m")[0].trim();
                    yr = "0";
                }
                p = (Integer.parseInt(yr) * 12) + Integer.parseInt(mnth);
                if (yr.equals("0") && mnth.equals("0")) {
                    btnToYear.setText(yr + " yr " + mnth + " mos");
                } else if (!yr.equals("0") && !mnth.equals("0")) {
                    if (mnth.equals("1")) {
                        btnToYear.setText(yr + " yr " + mnth + " mo");
                    } else {
                        btnToYear.setText(yr + " yr " + mnth + " mos");
                    }
                } else if (!yr.equals("0")) {
                    if (yr.equals("1")) {
                        btnToYear.setText("1" + " year");
                    } else {
                        btnToYear.setText(yr + " years");
                    }
                } else if (!mnth.equals("0")) {
                    if (mnth.equals("1")) {
                        btnToYear.setText("1" + " month");
                    } else {
                        btnToYear.setText(mnth + " months");
                    }
                }
            }
        }


        // Maps the unit to a spinner position: "/week" to 2, "/month" to 1, and anything else, or
        // no unit on later calls, to 0.
        if (feeUnits != null) {
            if (feeUnits.equals("/week")) {
                mFeeUnitsSpinner.setSelection(2);
            } else if (feeUnits.equals("/month")) {
                mFeeUnitsSpinner.setSelection(1);
            } else {
                mFeeUnitsSpinner.setSelection(0);
            }
        } else {
            mFeeUnitsSpinner.setSelection(0);
        }

        // The time buttons show the labels, or fallback text when no time is known.
        if (fromTimeString != null) {
            btnAddStartTime.setText(fromTimeString);
        } else {
            btnAddStartTime.setText("start time");
        }

        if (toTimeString != null) {
            btnEndTime.setText(toTimeString);
        } else {
            btnEndTime.setText("end time");
        }

        // The age strings are read back from the button labels, so they always hold the short form
        // that the age handlers and savedata parse. A button still reading "age", in any case,
        // leaves its string unset.
        if (!btnFromYear.getText().toString().equalsIgnoreCase("age")) {
            fromAgeString = btnFromYear.getText().toString();
        }
        if (!btnToYear.getText().toString().equalsIgnoreCase("age")) {
            toAgeString = btnToYear.getText().toString();
        }
        // Runs after the strings are settled because setButtonsText decides icons and colours from
        // whether each string is null.
        setButtonsText();

        weekAdapter.notifyDataSetChanged();
        setStaffView();
        setChildView();
    }

    /**
     * Looks up every view and attaches adapters. It runs on each onViewCreated, so the adapters
     * are rebuilt around the same field lists.
     */
    private void initView(View v) {

        txPrgNameHeader = v.findViewById(R.id.prg_header);
        // The HTML font tag colours only the required-field asterisk.
        txPrgNameHeader.setText(Html.fromHtml("Program Name" + "<font color='#ff4181'>" + "*" + "</font>"));
        etPrgName = v.findViewById(R.id.prg_name_et);
        etprgFee = v.findViewById(R.id.fee_amount_et);
        mFeeUnitsSpinner = v.findViewById(R.id.spinner);
        btnAddStartTime = v.findViewById(R.id.btn_start_time);
        btnEndTime = v.findViewById(R.id.btn_end_time);
        workDaysView = v.findViewById(R.id.days_view);
        btnFromYear = v.findViewById(R.id.btn_start_year);
        btnToYear = v.findViewById(R.id.btn_end_year);
        imgStaffArrow = v.findViewById(R.id.ic_arrow);
        imgStaffIcon = v.findViewById(R.id.staff_icon);
        txStaffHeader = v.findViewById(R.id.staffheader);
        txSelStaffCount = v.findViewById(R.id.sel_staff_count);
        btnUpdateStaff = v.findViewById(R.id.btn_add_staff);
        staffView = v.findViewById(R.id.sel_staff_view);
        txNoStaff = v.findViewById(R.id.no_staff_text);
        imgChildArrow = v.findViewById(R.id.ic_arrow2);
        imgChildIcon = v.findViewById(R.id.child_icon);
        txChildHeader = v.findViewById(R.id.child_header);
        txSelChildCount = v.findViewById(R.id.sel_child_count);
        btnUpdateChild = v.findViewById(R.id.btn_add_child);
        childView = v.findViewById(R.id.sel_childs_view);
        txNoChild = v.findViewById(R.id.no_child_text);
        btnSave = v.findViewById(R.id.done_btn);

        // WeekAdapter receives both the full day list and the selection list; the weekday click
        // handler later passes the updated selection with setSelList.
        weekAdapter = new WeekAdapter(getContext(), weekDaysList, selWeekDaysList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        workDaysView.setLayoutManager(layoutManager);
        workDaysView.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();

        selectedStaffAdaper = new SelectedPersonsAdapter(getActivity(), selStaffList);
        // Both grids use the same column count from Utility.calculateNoOfColumns and the same
        // spacing of 20 for EqualSpacingItemDecoration.
        int mNoOfColumns1 = Utility.calculateNoOfColumns(getActivity(), 100, 70);
        GridLayoutManager glm1 = new GridLayoutManager(getActivity(), mNoOfColumns1);
        staffView.setLayoutManager(glm1);
        int spacing1 = 20;
        staffView.addItemDecoration(new EqualSpacingItemDecoration(spacing1));
        staffView.setAdapter(selectedStaffAdaper);

        selectedChildAdapter = new SelectedPersonsAdapter(getActivity(), selChildList);
        int mNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 100, 70);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), mNoOfColumns);
        childView.setLayoutManager(glm);
        int spacing = 20;
        childView.addItemDecoration(new EqualSpacingItemDecoration(spacing));
        childView.setAdapter(selectedChildAdapter);

    }

//savedata

    private void savedata() {
        // The checks run in order: name, then age pair, then time pair. The first failure shows a
        // toast and nothing is sent. Each XOR is true when exactly one of the pair is null, so
        // leaving both ages or both times unset passes.
        if (etPrgName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter Program Name");

        } else if ((fromAgeString == null) ^ (toAgeString == null)) {
            if (fromAgeString == null)
                AppController.getInstance().setToast("Enter 'From' age");
            else
                AppController.getInstance().setToast("Enter 'To' age");
        } else if ((fromTimeString == null) ^ (toTimeString == null)) {
            if (fromTimeString == null)
                AppController.getInstance().setToast("Enter 'From' Time");
            else
                AppController.getInstance().setToast("Enter 'To' Time");

        } else {
            // Builds the request body from the current field values.
            JSONObject jsonObjectProgram = new JSONObject();
            try {
                jsonObjectProgram.put("programname", etPrgName.getText().toString().trim());
                jsonObjectProgram.put("schoolid", currentSchool.getSchoolid());
            /*-----Timings---*/
                JSONArray objectJSONArray1 = new JSONArray();
                JSONObject jsonObjectTiming = new JSONObject();
                // Times are sent as their labels, for example "9:30 AM". JSONObject.put with a
                // null value removes the key, so an unset pair leaves "From" and "To" out of the
                // timing object.
                jsonObjectTiming.put("From", fromTimeString);
                jsonObjectTiming.put("To", toTimeString);

                objectJSONArray1.put(jsonObjectTiming);
                jsonObjectProgram.put("timings", objectJSONArray1);
            /*Timings*/
            /*Selected week days */
                JSONArray weekJSONArray = new JSONArray();
                // Days are sent in the order they were selected, not in week order.
                for (String s : selWeekDaysList) {
                    weekJSONArray.put(s);
                }
                jsonObjectProgram.put("days", weekJSONArray);
            /*Selected week days */
            /*Age*/
                String _fromString = null, toString2 = null;
                // Converts the short button label into the long stored form that setData parses
                // back. "2 yr 3 mos" gives "2 years, 3 months". "1 year" gives "1 year, 0 months".
                // "1 month" gives "0 years, 1 month". A label with neither y nor m gives "0 years,
                // 0 months".
                if (fromAgeString != null) {
                    int yr, mnths;
                    String str = fromAgeString;

                    if (str.contains("y") && str.contains("m")) {
                        String[] parts = str.split("yr");
                        String yeras = parts[0];
                        yr = Integer.parseInt(yeras.replaceAll("[^0-9]", ""));
                        String mnt = parts[1].split("m")[0];
                        mnths = Integer.parseInt(mnt.replaceAll("[^0-9]", ""));
                    } else if (str.contains("y")) {
                        String yrs = str;
                        yr = Integer.parseInt(yrs.replaceAll("[^0-9]", ""));
                        mnths = 0;
                    } else if (str.contains("m")) {
                        String mnt = str;
                        yr = 0;
                        mnths = Integer.parseInt(mnt.replaceAll("[^0-9]", ""));

                    } else {
                        yr = 0;
                        mnths = 0;

                    }

                    if (yr == 0 && mnths == 0) {
                        _fromString = yr + " years, " + mnths + " months";
                    } else if (!(yr == 0) && !(mnths == 0)) {
                        if (yr == 1 && mnths == 1) {
                            _fromString = yr + " year, " + mnths + " month";
                        } else if (yr == 1) {
                            _fromString = yr + " year, " + mnths + " months";
                        } else if (mnths == 1) {
                            _fromString = yr + " years, " + mnths + " month";
                        } else {
                            _fromString = yr + " years, " + mnths + " months";
                        }
                    } else if (!(yr == 0)) {
                        if (yr == 1) {
                            _fromString = yr + " year, 0 months";
                        } else if (yr > 1) {
                            _fromString = yr + " years, 0 months";
                        }
                    } else if (!(mnths == 0)) {
                        if (mnths == 1) {
                            _fromString = 0 + " years, " + mnths + " month";
                        } else if (mnths > 1) {
                            _fromString = 0 + " years, " + mnths + " months";
                        }
                    }
                }
                /*From*/

            /*To*/
                if (toAgeString != null) {
                    // Same conversion for the to-age. For zero years and zero months this branch
                    // writes "0 years,0 months".
                    int yr2, mnths2;
                    String str = toAgeString;

                    if (str.contains("y") && str.contains("m")) {
                        String[] parts = str.split("yr");
                        String yeras = parts[0];
                        yr2 = Integer.parseInt(yeras.replaceAll("[^0-9]", ""));
                        String mnt = parts[1].split("m")[0];
                        mnths2 = Integer.parseInt(mnt.replaceAll("[^0-9]", ""));
                    } else if (str.contains("y")) {
                        String yrs = str;
                        yr2 = Integer.parseInt(yrs.replaceAll("[^0-9]", ""));
                        mnths2 = 0;
                    } else if (str.contains("m")) {
                        String mnt = str;
                        yr2 = 0;
                        mnths2 = Integer.parseInt(mnt.replaceAll("[^0-9]", ""));
                    } else {
                        yr2 = 0;
                        mnths2 = 0;
                    }

                    if (yr2 == 0 && mnths2 == 0) {
                        toString2 = yr2 + " years," + mnths2 + " months";
                    } else if (!(yr2 == 0) && !(mnths2 == 0)) {
                        if (yr2 == 1 && mnths2 == 1) {
                            toString2 = yr2 + " year, " + mnths2 + " month";
                        } else if (yr2 == 1) {
                            toString2 = yr2 + " year, " + mnths2 + " months";
                        } else if (mnths2 == 1) {
                            toString2 = yr2 + " years, " + mnths2 + " month";
                        } else {
                            toString2 = yr2 + " years, " + mnths2 + " months";
                        }
                    } else if (!(yr2 == 0)) {
                        if (yr2 == 1) {
                            toString2 = yr2 + " year, " + 0 + " months";
                        } else if (yr2 > 1) {
                            toString2 = yr2 + " years, " + 0 + " months";
                        }
                    } else if (!(mnths2 == 0)) {
                        if (mnths2 == 1) {
                            toString2 = 0 + " years, " + mnths2 + " month";
                        } else if (mnths2 > 1) {
                            toString2 = 0 + " years, " + mnths2 + " months";
                        }
                    }


                }
            /*To*/
                JSONArray ageJSONAray = new JSONArray();
                // A null age string is dropped by put, so an unset pair sends an age object
                // without From and To.
                JSONObject ageJSONObj = new JSONObject();
                ageJSONObj.put("From", _fromString);
                ageJSONObj.put("To", toString2);
                ageJSONAray.put(ageJSONObj);
                jsonObjectProgram.put("age", ageJSONAray);
            /*Age*/
                if (etprgFee.getText().toString().trim().length() > 0) {
                    jsonObjectProgram.put("academicFee", etprgFee.getText().toString().trim().replace(currency, "").trim().replace(" ", "").trim());
                    jsonObjectProgram.put("feeUnits", mFeeUnitsSpinner.getSelectedItem());
                }
            /*staff list */
                JSONArray staffJSONArray = new JSONArray();
                // Only the ids of the selected staff are sent; children are sent the same way
                // below.
                for (int str = 0; str < selStaffList.size(); str++) {
                    staffJSONArray.put(selStaffList.get(str).get_id());
                }
                jsonObjectProgram.put("staff", staffJSONArray);
            /*staff list */

            /*students list */
                JSONArray childJSONArr = new JSONArray();
                for (int s = 0; s < selChildList.size(); s++) {
                    childJSONArr.put(selChildList.get(s).getId());
                }
                jsonObjectProgram.put("students", childJSONArr);
            /*students list */
            /* update object */

                JSONArray updat = new JSONArray();
                // The earlier update history is copied from pM, and a new entry is appended with
                // currentSchool's _id and the current time in milliseconds since the epoch.
                if (pM.getUpdated() != null && !pM.getUpdated().isEmpty()) {
                    for (Prog.Updated up : pM.getUpdated()) {
                        JSONObject updobj_s = new JSONObject();
                        updobj_s.put("updatedBy", up.getUpdatedBy());
                        updobj_s.put("updatedTime", up.getUpdatedTime());
                        updat.put(updobj_s);
                    }
                }
                JSONObject updobj = new JSONObject();
                updobj.put("updatedBy", currentSchool.get_id());
                updobj.put("updatedTime", new Date().getTime());
                updat.put(updobj);
                jsonObjectProgram.put("updated", updat);

            /*end update object */

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The request is sent only when MainActivity reports a connection; otherwise a
                // snackbar is shown. The progress dialog stays up until notifySuccess or
                // notifyError dismisses it. Request type "13" selects the update branch in
                // notifySuccess, and the program id is appended to the endpoint path.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.updating);
                    VolleyService mVolleyService = new VolleyService(this);
                    mVolleyService.tokenBase(2, "https://api.school-portal.example/Prod/api/Update_Program/" + pM.get_id(), jsonObjectProgram, "13", userdata.getToken());
                } else
                    ((MainActivity) getActivity()).showSnack();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
//savedata

    private void deletedata() {
        // Builds a new confirmation dialog on each call. It is kept in the field dialog so
        // onDestroyView can dismiss it.
        if (getActivity() != null) {
            dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.alert_delete_program);
            // The window is made transparent and sized to wrap its content, so only the layout's
            // own background shows, centred with the DialogTheme animation.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView txdialog = dialog.findViewById(R.id.txview);
            Button btnok = dialog.findViewById(R.id.buttonok);
            Button btnexit = dialog.findViewById(R.id.buttonexit);
            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming sends request type "15" with no body, which notifySuccess handles
                    // as a delete. The dialog is dismissed whether or not a request went out.
                    try {
                        if (((MainActivity) getActivity()).haveNetworkConnection()) {
                            MyProgressDialog.show(getActivity(), R.string.delprogram);
                            VolleyService mVolleyService = new VolleyService(EditProgramFragment.this);
                            mVolleyService.tokenBase(3, "https://api.school-portal.example/Prod/api/Delete_Program/" + pM.get_id(), null, "15", userdata.getToken());
                        } else
                            ((MainActivity) getActivity()).showSnack();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            btnexit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            // The dialog is shown only while the activity is not finishing, so no window is added
            // to an activity that is going away.
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden no matter which view holds
     * focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();

        if (requestType.equals("13")) {
            try {
                JSONObject jsonObject_getdata = new JSONObject(response.toString());
                // A reply without "status" throws JSONException, which is only printed, so no
                // toast appears.
                if (jsonObject_getdata.getBoolean("status")) {
                    InitialProgramFragment.isProgramChanged = true;
                    AppController.getInstance().setToast("Program Updated");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Program");
                    }
                } else if (!jsonObject_getdata.getBoolean("status")) {
                    AppController.getInstance().setToast(jsonObject_getdata.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType.equals("15")) {
            // Delete replies follow the same pattern as update replies, with a different toast.
            try {
                JSONObject jsonObject_getdata = new JSONObject(response.toString());
                if (jsonObject_getdata.getBoolean("status")) {
                    InitialProgramFragment.isProgramChanged = true;
                    AppController.getInstance().setToast("Program Deleted");
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).safelyPopUpTransact("Edit Program");
                    }
                } else if (!jsonObject_getdata.getBoolean("status")) {
                    AppController.getInstance().setToast(jsonObject_getdata.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // Parse failures and encoding failures are caught and ignored, so a server error
                // without a JSON "message" shows nothing.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObject_getdata = new JSONObject(responseBody);
                int statusCode = error.networkResponse.statusCode;
                String errors = jsonObject_getdata.getString("message");
                if (statusCode == 498) {
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).calAPILogout(this);
                } else if (errors != null) {
                    AppController.getInstance().setToast(errors);
                }
            } catch (JSONException e) {
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * status 0 edits the start time and 1 edits the end time. The keyboard and both cursors are
     * hidden before the DialogTime opens at the given hour, minute and meridiem.
     */
    private void openDialogDate(int status, int hours, int minute, int AM_PM) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        etPrgName.setCursorVisible(false);
        etprgFee.setCursorVisible(false);
        da = new DialogTime(getActivity(), hours, minute, AM_PM, 0);
        if (status == 0) {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hour, int minute) {
                    // The pick is converted to minutes, hour * 60 + minute, for comparison with n.
                    HourConvertIntegerValue = (hour * 60) + minute;
                    int st1 = HourConvertIntegerValue;
                    // With no end time set, any start is accepted. Otherwise the start must be
                    // strictly before n. For example, with n = 600, a pick worth 630 or 600 is
                    // refused with a toast and nothing changes.
                    if (toTimeString == null) {
                        m = st1;
                        // The label comes from dummytime, which timeChange stores, and
                        // fromTimeString is then read back from the button so both match.
                        btnAddStartTime.setText(dummytime);
                        fromTimeString = btnAddStartTime.getText().toString();
                        btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnAddStartTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        if (st1 >= n) {
                            AppController.getInstance().setToast(" 'To' time should not be less than 'From' time");

                        } else {
                            m = st1;
                            btnAddStartTime.setText(dummytime);
                            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnAddStartTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                            fromTimeString = btnAddStartTime.getText().toString();
                        }
                    }
                }

                @Override
                public void timeChange(String time) {
                    // Stores the label for timechanged to apply; until timechanged accepts it, the
                    // button is not touched.
                    dummytime = time;
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null) {
                    da.show();
                }
            }
        } else {
            // The end-time listener accepts any pick while no start exists. Otherwise it needs m
            // to be strictly less than the new value; for example, with m = 570, a pick of 570 is
            // refused.
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {
                @Override
                public void timechanged(int hour, int minute) {
                    HourConvertIntegerValue = (hour * 60) + minute;
                    int st2 = HourConvertIntegerValue;
                    if (fromTimeString == null) {
                        n = st2;
                        btnEndTime.setText(dummytime);
                        toTimeString = btnEndTime.getText().toString();
                        btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnEndTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        if (m >= st2) {
                            AppController.getInstance().setToast(" 'To' time should not be less than 'From' time");

                        } else {
                            n = st2;
                            btnEndTime.setText(dummytime);
                            toTimeString = btnEndTime.getText().toString();
                            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnEndTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }
                }

                @Override
                public void timeChange(String time2) {
                    dummytime = time2;
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null) {
                    da.show();
                }
            }
        }
    }

    /**
     * cls 0 edits the from-age and 1 edits the to-age; y and m are the picker's starting year and
     * month. Inside this method, m is the parameter and hides the field m.
     */
    private void yearsPopup(int cls, int y, int m) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        etPrgName.setCursorVisible(false);
        etprgFee.setCursorVisible(false);
        mYearDilog = new YearDialog(getActivity(), y, m);
        if (cls == 0) {
            mYearDilog.setYearPickerLisner(new YearDialog.YearChangeLisner() {
                @Override
                public void monthyear(int mon, int yr) {
                    // Age in months: a pick of 2 years and 3 months gives 27.
                    yearConvertIntegerValue = (yr * 12) + mon;
                    int ch = yearConvertIntegerValue;
                    // With no to-age set, any from-age is accepted. Otherwise it must be below p.
                    // For example, with p = 24, a pick of 27 or of 24 is refused with a toast.
                    if (toAgeString == null) {
                        s = ch;
                        // Like the time pickers, the label comes from dummy and fromAgeString is
                        // read back from the button, so the string matches what is shown.
                        btnFromYear.setText(dummy);
                        fromAgeString = btnFromYear.getText().toString();
                        btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnFromYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        if (ch >= p) {
                            AppController.getInstance().setToast("'To' age should not be less than 'From' age");

                        } else {
                            s = ch;
                            btnFromYear.setText(dummy);
                            fromAgeString = btnFromYear.getText().toString();
                            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnFromYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }
                }

                // Stores the label that monthyear will apply if the pick is accepted.
                public void yearChange(String year) {
                    dummy = year;
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mYearDilog != null) {
                    mYearDilog.show();
                }
            }

        } else {
            mYearDilog.setYearPickerLisner(new YearDialog.YearChangeLisner() {
                @Override
                public void monthyear(int mon, int yr) {
                    // The to-age listener mirrors the from-age listener: it is accepted freely
                    // while no from-age exists, and otherwise must be above s.
                    yearConvertIntegerValue = (yr * 12) + mon;
                    int ch = yearConvertIntegerValue;
                    if (fromAgeString == null) {
                        p = ch;
                        btnToYear.setText(dummy);
                        toAgeString = btnToYear.getText().toString();
                        btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnToYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        if (s >= ch) {
                            AppController.getInstance().setToast("'To' age should not be less than 'From' age");
                        } else {
                            p = ch;
                            btnToYear.setText(dummy);
                            toAgeString = btnToYear.getText().toString();
                            btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnToYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }
                }

                @Override
                public void yearChange(String year) {
                    dummy = year;
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mYearDilog != null) {
                    mYearDilog.show();
                }
            }

        }
    }

    /**
     * Turns an EditText into a read-only field. It removes the cursor, long-press, clicks and
     * focus, and sets the key listener to null so no typing reaches it. It also greys the text and
     * applies a light font.
     */
    public void editTextDisableMode(EditText et){
        et.setCursorVisible(false);
        et.setLongClickable(false);
        et.setClickable(false);
        et.setFocusable(false);
        et.setFocusableInTouchMode(false);
        et.setSelected(false);
        et.setKeyListener(null);
        et.setTextColor(getActivity().getResources().getColor(R.color.ash));
        TextUtils.textFontLight(getActivity(), et);
    }

    //setStaffData
    public void setData(ArrayList<StaffModel> f) {
        // Overload of setData used for staff. It replaces the selection in place, a null list
        // leaves it empty, and the staff grid and header are refreshed.
        selStaffList.clear();
        if (f != null)
            selStaffList.addAll(f);
        setStaffView();
    }
//setChildData

    public void setDataChiled(ArrayList<SummaryChiledModel> g) {
        // Replaces the child selection in place; a null list leaves it empty. setChildView then
        // updates the grid, count and button.
        selChildList.clear();
        if (g != null)
            selChildList.addAll(g);
        setChildView();
    }
//Convert age string to year and month values

    public Map<String, Integer> fromYearOr(String age) {
        // Parses a long-form age string into "year" and "month" entries. "2 years, 3 months" gives
        // 2 and 3 by keeping only the digits of each comma part. "1 year" gives 1 and 0. "5
        // months" gives 0 and 5. Text containing neither a comma, "year" nor "month" returns null.
        // A part with no digits makes Integer.valueOf throw NumberFormatException.
        Map<String, Integer> map = new HashMap<>();
        map.clear();
        if (age.contains(",")) {
            String[] yrs = age.split(",");
            String yr = yrs[0].replaceAll("[^0-9]", "");
            String mnths = yrs[1].replaceAll("[^0-9]", "");
            map.put("year", Integer.valueOf(yr.trim()));
            map.put("month", Integer.valueOf(mnths.trim()));
            return map;
        } else if (age.contains("year")) {
            age = age.replaceAll("[^0-9]", "");
            map.put("year", Integer.valueOf(age.trim()));
            map.put("month", 0);
            return map;
        } else if (age.contains("month")) {
            age = age.replaceAll("[^0-9]", "");
            map.put("year", 0);
            map.put("month", Integer.valueOf(age.trim()));
            return map;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a Firebase Analytics screen_view with this screen's name and class while the
        // fragment is attached.
        if (getActivity() != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Edit program");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "EditProgramFragment");
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog and any time, delete or age dialog still showing, so none
        // stays on screen after the view is gone.
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (da != null && da.isShowing())
            da.dismiss();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mYearDilog != null && mYearDilog.isShowing()) {
            mYearDilog.dismiss();
        }

    }
//convert 24 to 12hr

    private String get12FormatHour(String sthour, String minute) {
        // Converts 24-hour values into the label form the rest of the screen parses. ("14", "05")
        // gives "2:05 PM". ("12", "00") gives "12:00 PM". ("09", "30") gives "09:30 AM", because
        // hours below 12 reuse the passed text as is. The minute text is also used unchanged.
        String timeSet = "";
        String st;
        int hour = Integer.parseInt(sthour);
        int mnt = Integer.parseInt(minute);

        if (hour < 12) {
            st = sthour;
            timeSet = "AM";
        } else if (hour == 12) {
            st = sthour;
            timeSet = "PM";
        } else {
            st = "" + (hour - 12);
            timeSet = "PM";

        }

        return st + ":" + minute + " " + timeSet;
    }

    /**
     * Empty start fields, the start time and from-age, get the green plus icon and grey text.
     * Empty end fields get the red plus. Any field with a value gets no icon and black text, the
     * same style the picker callbacks apply when they accept a value.
     */
    private void setButtonsText() {
        /* button start time*/
        if (fromTimeString == null) {
            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnAddStartTime.setTextColor(getResources().getColor(R.color.txt_color_grey_2));

        } else {
            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAddStartTime.setTextColor(getResources().getColor(R.color.black));

        }
        /* button end time*/
        if (toTimeString == null) {
            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(addDrawableRed, null, null, null);
            btnEndTime.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnEndTime.setTextColor(getResources().getColor(R.color.black));
        }
        /* button start year*/
        if (fromAgeString == null) {
            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnFromYear.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnFromYear.setTextColor(getResources().getColor(R.color.black));
        }
        /* button end year*/
        if (toAgeString == null) {
            btnToYear.setCompoundDrawablesWithIntrinsicBounds(addDrawableRed, null, null, null);
            btnToYear.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnToYear.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * A non-empty staff list shows the grid, the count such as "(3)", an expanded arrow at 270
     * degrees and an "edit" button. An empty list hides the grid and arrow, shows the no-staff
     * text and switches the button to "add". The adapter is refreshed in both cases.
     */
    private void setStaffView() {

        if (selStaffList.size() > 0) {
            txNoStaff.setVisibility(View.GONE);
            staffView.setVisibility(View.VISIBLE);
            imgStaffArrow.setRotation(270);
            imgStaffArrow.setVisibility(View.VISIBLE);
            txSelStaffCount.setText("(" + selStaffList.size() + ")");
            btnUpdateStaff.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            btnUpdateStaff.setText("edit");
        } else {
            imgStaffArrow.setVisibility(View.INVISIBLE);
            txSelStaffCount.setText("");
            staffView.setVisibility(View.GONE);
            txNoStaff.setVisibility(View.VISIBLE);
            btnUpdateStaff.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            btnUpdateStaff.setText("add");

        }
        selectedStaffAdaper.notifyDataSetChanged();
    }

    /**
     * Same layout rules for the child selection, using the child grid, count, arrow and button.
     */
    private void setChildView() {
        if (selChildList.size() > 0) {
            txNoChild.setVisibility(View.GONE);
            childView.setVisibility(View.VISIBLE);
            imgChildArrow.setRotation(270);
            imgChildArrow.setVisibility(View.VISIBLE);
            txSelChildCount.setText("(" + selChildList.size() + ")");
            btnUpdateChild.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_edit));
            btnUpdateChild.setText("edit");

        } else {
            imgChildArrow.setVisibility(View.INVISIBLE);
            txSelChildCount.setText("");
            childView.setVisibility(View.GONE);
            txNoChild.setVisibility(View.VISIBLE);
            btnUpdateChild.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_add_black_24dp));
            btnUpdateChild.setText("add");

        }
        selectedChildAdapter.notifyDataSetChanged();
    }

    /**
     * The toggle only acts when children are selected, so an empty section stays collapsed.
     * Rotation 0 marks collapsed and 270 marks expanded, matching setChildView.
     */
    private void expandOrCollapseChildsView() {
        if (selChildList.size() > 0) {
            if (childView.getVisibility() == View.VISIBLE) {
                childView.setVisibility(View.GONE);
                imgChildArrow.setRotation(0);
            } else {
                childView.setVisibility(View.VISIBLE);
                imgChildArrow.setRotation(270);
            }
        }
    }

    /**
     * The same toggle for the staff grid, again ignored while no staff are selected.
     */
    private void expandOrCollapseStaffView() {
        if (selStaffList.size() > 0) {
            if (staffView.getVisibility() == View.VISIBLE) {
                staffView.setVisibility(View.GONE);
                imgStaffArrow.setRotation(0);
            } else {
                staffView.setVisibility(View.VISIBLE);
                imgStaffArrow.setRotation(270);
            }
        }
    }

    /**
     * Converts a 12-hour value into 24-hour form, with meridiem 0 for AM and 1 for PM. (12, 0)
     * gives 0. (12, 1) gives 12. (3, 1) gives 15. (3, 0) gives 3.
     */
    private int get24FormatHour(int hr, int meridiem) {
        if (hr == 12 && meridiem == 0) {
            hr = 0;
        }
        if (meridiem == 1 && hr != 12) {
            return hr + 12;
        }
        return hr;
    }
}
