/*
 * Collects the details of a new program (name, optional fee with currency prefix and unit, start
 * and end time, weekdays, an age range, and chosen staff and children) and posts them as one JSON
 * request. The time and age pickers write their display text into the buttons and into nullable
 * string fields. They also keep minute- or month-based integers so a 'To' value not later than its
 * 'From' value is refused. Staff and children are chosen in other fragments that get the current
 * list in a Bundle, and new lists come back through setData and setDataChiled, which refresh the
 * collapsible grids. postingData validates, rebuilds the age text from the buttons and sends the
 * request; notifySuccess and notifyError close the progress dialog and react to the request tagged
 * "10".
 */
package com.lorrelix.kriyoschool.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectedPersonsAdapter;
import com.lorrelix.kriyoschool.adapters.WeekAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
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

public class AddProgramFragment extends Fragment implements IResult {

    /**
     * Labels for the name header and for the staff and child sections: the empty-state text, the
     * clickable header and the "(n)" count shown beside it.
     */
    private TextView txPrgNameHeader, txNoStaff, txStaffHeader, txSelStaffCount,
            txNoChild, txChildHeader, txSelChildCount;

    /**
     * The time and age strings stay null until a value is accepted from a picker; setButtonsText,
     * checkData and postingData all branch on that nullness. currency is the school's currency
     * followed by one space, used as the fee prefix and stripped again before posting.
     */
    private String feeUnits, fromTimeString, toTimeString, fromAgeString, toAgeString, currency;
    private EditText etPrgName;
    private PrefixedEditText etprgFee;
    private Spinner mFeeUnitsSpinner;
    private MaterialButton btnAddStartTime, btnEndTime, btnFromYear, btnToYear, btnUpdateStaff, btnUpdateChild;
    private ImageView imgStaffArrow, imgStaffIcon, imgChildArrow, imgChildIcon;
    private RecyclerView workDaysView, staffView, childView;
    private Shared sp;
    /**
     * Source of the default staff entry, the fee currency, the schoolid sent with the program and
     * the updatedBy id.
     */
    Userdata.Details currentSchool;
    /**
     * Starts with one entry built from the current school account in onCreate. setData replaces
     * its contents in place, because the staff adapter holds this same list instance.
     */
    private ArrayList<StaffModel> selStaffList = new ArrayList<>();
    /**
     * Filled only by setDataChiled; the child adapter shares this instance.
     */
    private ArrayList<SummaryChiledModel> selChildList = new ArrayList<>();

    private SelectedPersonsAdapter selectedStaffAdaper, selectedChildAdapter;
    /**
     * Tinted copies of the add icon: green marks an empty 'From' button and red an empty 'To'
     * button.
     */
    private Drawable addDrawableRed, addDrawableGreen;
    /**
     * Fixed day names whose index matches the adapter position. selWeekDaysList holds the tapped
     * names in tap order and is what gets posted.
     */
    private ArrayList<String> weekDaysList = new ArrayList<>();
    private WeekAdapter weekAdapter;
    private ArrayList<String> selWeekDaysList = new ArrayList<>();

    private Map<String, Integer> weekMap = new HashMap<>();
    /**
     * The most recently created picker dialogs, kept so onDestroyView can close whichever is still
     * showing.
     */
    private YearDialog mYearDilog;
    private DialogTime da;
    private Button btnSave;
    /**
     * Supplies the token sent with the add request.
     */
    Userdata userdata;

    public List<String> ll;
    /**
     * Scratch value: the last picked time converted to minutes.
     */
    private int HourConvertIntegerValue;
    /**
     * yearConvertIntegerValue is the last picked age in months. m and n are the accepted start and
     * end times in minutes, compared whenever the other end is picked.
     */
    private int yearConvertIntegerValue, m, n;
    /**
     * 0 for AM and 1 for PM, passed to the time dialog as its initial half of the day.
     */
    int meridiem;
    /**
     * Accepted 'From' (s) and 'To' (p) ages in months; each is checked only once the opposite age
     * string is non-null, which means it has been set.
     */
    private int s, p;
    /**
     * Latest display text reported by the year or time dialog through yearChange or timeChange.
     * The confirm callbacks copy whatever text was last stored here into the button, so the text
     * callback must fire before the confirm callback for the button to match the pick.
     */
    private String dummy, dummytime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the fragment's data before any view exists, so initView can rely on
        // currentSchool, the lists and the tinted icons.
        super.onCreate(savedInstanceState);

        sp = new Shared();
        // Clearing first leaves exactly one default staff entry after onCreate, even if the list
        // already held items.
        selStaffList.clear();
        currentSchool = sp.getCurrentSchool(getActivity());

        userdata = sp.getuserData(getActivity());
        // The current school account is wrapped as a StaffModel so it shows as already selected
        // staff. Only id, first name, picture and admin flag are copied.
        StaffModel staffModel = new StaffModel();
        staffModel.set_id(currentSchool.get_id());
        staffModel.setFirstname(currentSchool.getFirstname());
        staffModel.setProfilepic(currentSchool.getProfilepic());
        staffModel.setAdmin(currentSchool.getAdmin());

        selStaffList.add(staffModel);

        // The order sunday to saturday sets the display order in the days row and the
        // position-to-name mapping in the touch listener.
        weekDaysList.clear();
        weekDaysList.add("sunday");
        weekDaysList.add("monday");
        weekDaysList.add("tuesday");
        weekDaysList.add("wednesday");
        weekDaysList.add("thursday");
        weekDaysList.add("friday");
        weekDaysList.add("saturday");

        // mutate() gives each copy its own drawable state, so tinting one red and the other green
        // does not recolor the shared icon resource elsewhere.
        addDrawableRed = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableRed.setColorFilter(getResources().getColor(R.color.home_txt_red), PorterDuff.Mode.SRC_ATOP);

        addDrawableGreen = getResources().getDrawable(R.drawable.ic_add_black_24dp).mutate();
        addDrawableGreen.setColorFilter(getResources().getColor(R.color.new_green_color), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.add_program_lay_new, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Add Program");

        // initView must run first: it assigns every view field and currency, which setButtonsText
        // and all the listeners below use.
        initView(view);
        // The string fields live on the fragment instance, so when the view is rebuilt for the
        // same instance this re-applies any earlier picks to the new buttons.
        setButtonsText();
        // The fee units come from a string-array resource. A Spinner also reports its initial
        // position as a selection, so feeUnits holds the first item before the user touches it.
        final ArrayAdapter adapterListOptions = ArrayAdapter.createFromResource(getActivity(), R.array.string_array, R.layout.spinner_item_top);
        adapterListOptions.setDropDownViewResource(R.layout.spinner_item_dropdown);
        mFeeUnitsSpinner.setAdapter(adapterListOptions);
        mFeeUnitsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String item = adapterListOptions.getItem(position).toString();
                feeUnits = item;
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The pickers hide both cursors; touching the field shows its cursor again. Returning
        // false leaves normal focus and keyboard handling to the EditText.
        etPrgName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                etPrgName.setCursorVisible(true);
                return false;
            }
        });

        etPrgName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION drops the IME option flag bits so the action
                // compares cleanly. Returning false keeps the default focus move to the next
                // field.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_NEXT:
                        etprgFee.setCursorVisible(true);
                        break;
                }
                return false;
            }
        });

        etprgFee.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                etprgFee.setCursorVisible(true);
                return false;
            }
        });

        etprgFee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    // On Done the keyboard closes and the cursor hides. Returning false still
                    // allows the platform's default Done handling.
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard(getActivity());
                        etprgFee.setCursorVisible(false);
                        break;
                }
                return false;
            }
        });

        etprgFee.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local s is the typed text; it hides the int field s (the 'From' age) inside
                // this method.
                final String s = editable.toString();
                // show the currency prefix only while an amount is entered
                if (s.length() > 0) {
                    // Tracing with currency "USD ": text "USD " becomes empty after removal, so
                    // the prefix is cleared; "USD 50" leaves "50", so the prefix is set; "50" has
                    // no currency, so the prefix is set. Empty text always clears it.
                    if (s.contains(currency)) {
                        String replaceString = s.replace(currency, "");
                        if (replaceString.length() > 0) {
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
        });

        // A tap toggles that position's day name in selWeekDaysList. Re-passing the list and
        // notifying the adapter redraws which days look selected.
        workDaysView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), workDaysView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (selWeekDaysList.contains(weekDaysList.get(position))) {
                    selWeekDaysList.remove(weekDaysList.get(position));
                } else {
                    selWeekDaysList.add(weekDaysList.get(position));
                }

                weekAdapter.setSelList(selWeekDaysList);
                weekAdapter.notifyDataSetChanged();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        btnAddStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored start time is split as hour before ':', then minutes and the AM/PM
                // marker separated by a space; for example "9:30 PM" gives hour 9, minute 30,
                // meridiem 1. These preset the dialog.
                if (fromTimeString != null) {
                    String[] splitString = fromTimeString.split(":");
                    String hourString = splitString[0];
                    String[] split = splitString[1].split(" ");
                    String minuteString = split[0];
                    String meridiemString = split[1];

                    if (meridiemString.equals("PM")) {
                        meridiem = 1;
                    } else {
                        meridiem = 0;
                    }
                    openDialogDate(0, Integer.parseInt(hourString), Integer.parseInt(minuteString), meridiem);

                } else {

                    // With no start time yet, the dialog opens at the current time: Calendar.HOUR
                    // is the 12-hour value 0 to 11 and AM_PM is 0 or 1, the same encoding as
                    // meridiem.
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR);
                    int minutes = calendar.get(Calendar.MINUTE);
                    int Meridiem = calendar.get(Calendar.AM_PM);
                    openDialogDate(0, hour, minutes, Meridiem);
                }
            }
        });

        btnEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same parsing as the start button. Here anything other than "AM" counts as PM,
                // while the start button treats anything other than "PM" as AM.
                if (toTimeString != null) {
                    String[] splitString = toTimeString.split(":");
                    String hourString = splitString[0];
                    String[] split = splitString[1].split(" ");
                    String minuteString = split[0];
                    String meridiemString = split[1];

                    if (meridiemString.equals("AM")) {
                        meridiem = 0;
                    } else {
                        meridiem = 1;
                    }
                    openDialogDate(1, Integer.parseInt(hourString), Integer.parseInt(minuteString), meridiem);

                } else {

                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR);
                    int minutes = calendar.get(Calendar.MINUTE);
                    int Meridiem = calendar.get(Calendar.AM_PM);
                    openDialogDate(1, hour, minutes, Meridiem);
                }
            }
        });

        btnFromYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The age is parsed back from the button text, which equals fromAgeString after a
                // pick. Text like "2 yr 3 m" splits on "yr" into "2 " and " 3 m", giving years 2
                // and months 3. Text with only 'y' or only 'm' keeps all its digits as that single
                // unit.
                if (fromAgeString != null) {
                    String str = btnFromYear.getText().toString();

                    int years = 0;
                    int months = 0;
                     if (str.contains("y") && str.contains("m")) {
                        String[] str2 = str.split("yr");
                        String yearsString = str2[0].replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                        String[] str3 = str2[1].split("m");
                        String monthsString = str3[0].replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    } else if (str.contains("y")) {
                        String yearsString = str.replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                    } else if (str.contains("m")) {
                        String monthsString = str.replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    }
                    yearsPopup(0, Integer.parseInt(String.valueOf(years)),
                            Integer.parseInt(String.valueOf(months)));
                } else {
                    // With no 'From' age yet, the dialog opens at 0 years, 0 months.
                    yearsPopup(0, 0, 0);
                }

            }
        });

        btnToYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the 'From' parsing for the 'To' button, then opens the dialog in 'To'
                // mode (1).
                if (toAgeString != null) {
                    String str = btnToYear.getText().toString();

                    int years = 0;
                    int months = 0;
                    if (str.contains("y") && str.contains("m")) {
                        String[] str2 = str.split("yr");
                        String yearsString = str2[0].replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                        String[] str3 = str2[1].split("m");
                        String monthsString = str3[0].replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    } else if (str.contains("y")) {
                        String yearsString = str.replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                    } else if (str.contains("m")) {
                        String monthsString = str.replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    }
                    yearsPopup(1, Integer.parseInt(String.valueOf(years)),
                            Integer.parseInt(String.valueOf(months)));

                } else {
                    yearsPopup(1, 0, 0);
                }
            }
        });

        // Opens the staff chooser with the current selection under "selected" and 0 under "int". A
        // new list is expected back through setData.
        btnUpdateStaff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selected", selStaffList);
                    bundle.putInt("int", 0);
                    AddProgramStaffFragment prgmProfile = new AddProgramStaffFragment();
                    prgmProfile.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(prgmProfile);
                }
            }
        });

        // Opens the child chooser with the current selection under "selectedList"; a new list is
        // expected back through setDataChiled.
        btnUpdateChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("selectedList", selChildList);
                    ProfilesSelChildrenParentFrag profile = new ProfilesSelChildrenParentFrag();
                    profile.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(profile);
                }
            }
        });

        // The icon, header and arrow of each section all toggle the same grid.
        imgChildIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        imgStaffIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Logs the analytics event before validation, so it is recorded even when postingData
        // rejects the form.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.getInstance().trackEvent("Post New Program");

                postingData();
            }
        });

        // Syncs both sections (visibility, count, add/edit button) with the lists as they stand,
        // including the default staff entry from onCreate.
        setStaffView();
        setChildView();

    }

    /**
     * For each of the four buttons, a null string shows the add icon (green for 'From', red for
     * 'To') with grey text and leaves the layout text in place. A set value replaces the text,
     * removes the icon and turns the text black.
     */
    private void setButtonsText() {
        if (fromTimeString == null) {
            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnAddStartTime.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnAddStartTime.setText(fromTimeString);
            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAddStartTime.setTextColor(getResources().getColor(R.color.black));
        }

        if (toTimeString == null) {
            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(addDrawableRed, null, null, null);
            btnEndTime.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnEndTime.setText(toTimeString);
            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnEndTime.setTextColor(getResources().getColor(R.color.black));
        }

        if (fromAgeString == null) {
            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(addDrawableGreen, null, null, null);
            btnFromYear.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnFromYear.setText(fromAgeString);
            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnFromYear.setTextColor(getResources().getColor(R.color.black));
        }

        if (toAgeString == null) {
            btnToYear.setCompoundDrawablesWithIntrinsicBounds(addDrawableRed, null, null, null);
            btnToYear.setTextColor(getResources().getColor(R.color.txt_color_grey_2));
        } else {
            btnToYear.setText(toAgeString);
            btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnToYear.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void initView(View view) {
        txPrgNameHeader = (TextView) view.findViewById(R.id.prg_header);
        // The asterisk marks the name as required, and the name is the first thing postingData
        // checks.
        txPrgNameHeader.setText(Html.fromHtml("Program Name<font color='#ff4181'>*</font>"));
        etPrgName = (EditText) view.findViewById(R.id.prg_name_et);
        etprgFee = (PrefixedEditText) view.findViewById(R.id.fee_amount_et);
        // Reads currentSchool, so onCreate must have run; the trailing space keeps the prefix
        // apart from the amount.
        currency = currentSchool.getCurrency() + " ";
        etprgFee.setHint("fee in " + currency);
        mFeeUnitsSpinner = (Spinner) view.findViewById(R.id.spinner);

        btnAddStartTime = (MaterialButton) view.findViewById(R.id.btn_start_time);
        btnEndTime = (MaterialButton) view.findViewById(R.id.btn_end_time);
        workDaysView = (RecyclerView) view.findViewById(R.id.days_view);
        btnFromYear = (MaterialButton) view.findViewById(R.id.btn_start_year);
        btnToYear = (MaterialButton) view.findViewById(R.id.btn_end_year);

        imgStaffArrow = view.findViewById(R.id.ic_arrow);
        imgStaffIcon = view.findViewById(R.id.staff_icon);
        txStaffHeader = view.findViewById(R.id.staffheader);
        txSelStaffCount = view.findViewById(R.id.sel_staff_count);
        btnUpdateStaff = view.findViewById(R.id.btn_add_staff);
        staffView = view.findViewById(R.id.sel_staff_view);
        txNoStaff = view.findViewById(R.id.no_staff_text);

        imgChildArrow = view.findViewById(R.id.ic_arrow2);
        imgChildIcon = view.findViewById(R.id.child_icon);
        txChildHeader = view.findViewById(R.id.child_header);
        txSelChildCount = view.findViewById(R.id.sel_child_count);
        btnUpdateChild = view.findViewById(R.id.btn_add_child);
        childView = view.findViewById(R.id.sel_childs_view);
        txNoChild = view.findViewById(R.id.no_child_text);

        btnSave = view.findViewById(R.id.done_btn);

        // The adapter gets the same list instances the touch listener changes, so toggles show
        // after a notify.
        weekAdapter = new WeekAdapter(getContext(), weekDaysList, selWeekDaysList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        workDaysView.setLayoutManager(layoutManager);
        workDaysView.setAdapter(weekAdapter);
        weekAdapter.notifyDataSetChanged();

        selectedStaffAdaper = new SelectedPersonsAdapter(getActivity(), selStaffList);
        // The column count for both grids comes from Utility.calculateNoOfColumns using the
        // activity's screen; the same arguments are used for staff and children.
        int calculateNoOfColumns = Utility.calculateNoOfColumns(getActivity(), 100, 70);
        RecyclerView.LayoutManager layoutManagerGrid = new GridLayoutManager(getActivity(), calculateNoOfColumns);
        staffView.setLayoutManager(layoutManagerGrid);
        // Adds 20 as even spacing between grid cells; addItemDecoration runs on each view creation
        // because the RecyclerView is new each time.
        staffView.addItemDecoration(new EqualSpacingItemDecoration(20));
        staffView.setAdapter(selectedStaffAdaper);

        selectedChildAdapter = new SelectedPersonsAdapter(getActivity(), selChildList);
        int calculateNoOfColumns1 = Utility.calculateNoOfColumns(getActivity(), 100, 70);
        RecyclerView.LayoutManager layoutManagerGrid1 = new GridLayoutManager(getActivity(), calculateNoOfColumns1);
        childView.setLayoutManager(layoutManagerGrid1);
        childView.addItemDecoration(new EqualSpacingItemDecoration(20));
        childView.setAdapter(selectedChildAdapter);

    }

    /**
     * Uses the decor view's window token, so the keyboard closes no matter which view holds focus.
     * A null activity, window or decor view skips the call.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * i selects the target: 0 sets the 'From' age, any other value the 'To' age. A new dialog is
     * built on every call, seeded with the given years and months, and the cursors are hidden
     * first.
     */
    private void yearsPopup(final int i, int years, int months) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        etPrgName.setCursorVisible(false);
        etprgFee.setCursorVisible(false);

        mYearDilog = new YearDialog(getActivity(), years, months);
        if (i == 0) {
            mYearDilog.setYearPickerLisner(new YearDialog.YearChangeLisner() {

                @Override
                public void monthyear(int selectmonth, int selectyear) {
                    // age expressed in months, used to compare 'From' and 'To'
                    yearConvertIntegerValue = (selectyear * 12) + selectmonth;

                    // With no 'To' age yet, any pick is accepted and s records it in months.
                    if (toAgeString == null) {
                        s = yearConvertIntegerValue;
                        btnFromYear.setText(dummy);
                        fromAgeString = btnFromYear.getText().toString();
                        btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnFromYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        // Accepted only when strictly below the 'To' age. For example, with p =
                        // 36, picking 3 years gives 36, which is refused with a toast, while 2
                        // years 11 months gives 35 and is accepted.
                        if (yearConvertIntegerValue >= p) {
                            AppController.getInstance().setToast("'To' age should not be less than 'From' age");
                        } else {
                            s = yearConvertIntegerValue;
                            btnFromYear.setText(dummy);
                            fromAgeString = btnFromYear.getText().toString();
                            btnFromYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnFromYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }

                }

                @Override
                public void yearChange(String sb) {
                    dummy = sb;
                }
            });
            // Showing is skipped when the activity is gone or finishing, since a dialog cannot
            // attach to a finishing window.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (mYearDilog != null) {
                    mYearDilog.show();
                }
            }
        } else {
            mYearDilog.setYearPickerLisner(new YearDialog.YearChangeLisner() {

                @Override
                public void monthyear(int selectmonth, int selectyear) {
                    // Same month conversion for the 'To' age; for example, 4 years 2 months gives
                    // 50.
                    yearConvertIntegerValue = (selectyear * 12) + selectmonth;

                    if (fromAgeString == null) {
                        p = yearConvertIntegerValue;
                        btnToYear.setText(dummy);
                        toAgeString = btnToYear.getText().toString();
                        btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnToYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                    } else {
                        // The 'To' age must be strictly greater than s. Equal ages are refused
                        // just like a smaller one.
                        if (s >= yearConvertIntegerValue) {
                            AppController.getInstance().setToast("'To' age should not be less than 'From' age");
                        } else {
                            p = yearConvertIntegerValue;
                            btnToYear.setText(dummy);
                            toAgeString = btnToYear.getText().toString();
                            btnToYear.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnToYear.setTextColor(getActivity().getResources().getColor(R.color.black));
                        }
                    }
                }

                @Override
                public void yearChange(String sb) {
                    dummy = sb;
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
     * i selects the target: 0 sets the start time, any other value the end time. The dialog is
     * seeded with hour, minute and meridiem, and the cursors are hidden before it opens.
     */
    private void openDialogDate(final int i, int hour, int minute, int meridiem) {
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        etPrgName.setCursorVisible(false);
        etprgFee.setCursorVisible(false);

        da = new DialogTime(getActivity(), hour, minute, meridiem, 0);
        if (i == 0) {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {

                @Override
                public void timechanged(int selectmonth, int selectyear) {

                    // time expressed in minutes, used to compare 'From' and 'To'
                    HourConvertIntegerValue = (selectmonth * 60) + selectyear;

                    // The first pick of the start time is accepted as is. After an end time
                    // exists, the start must be strictly below n, so equal times are refused.
                    if (toTimeString == null) {
                        m = HourConvertIntegerValue;
                        btnAddStartTime.setText(dummytime);
                        btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnAddStartTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                        fromTimeString = btnAddStartTime.getText().toString();
                    } else {
                        if (HourConvertIntegerValue >= n) {
                            AppController.getInstance().setToast(" 'To' time should not be less than 'From' time");
                        } else {
                            m = HourConvertIntegerValue;
                            btnAddStartTime.setText(dummytime);
                            btnAddStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnAddStartTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                            fromTimeString = btnAddStartTime.getText().toString();
                        }
                    }

                }

                @Override
                public void timeChange(String sb) {
                    dummytime = sb;
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null) {
                    da.show();
                }
            }
        } else {
            da.setTimePickerLisner(new DialogTime.TimeChangeLisner() {

                @Override
                public void timechanged(int selectmonth, int selectyear) {

                    // Same minute conversion for the end time, stored in n when accepted.
                    HourConvertIntegerValue = (selectmonth * 60) + selectyear;

                    if (fromTimeString == null) {
                        n = HourConvertIntegerValue;
                        btnEndTime.setText(dummytime);
                        btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        btnEndTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                        toTimeString = btnEndTime.getText().toString();
                    } else {
                        // The end must be strictly above m. With m = 540, an end of 540 shows the
                        // toast and leaves toTimeString unchanged.
                        if (m >= HourConvertIntegerValue) {
                            AppController.getInstance().setToast(" 'To' time should not be less than 'From' time");
                        } else {
                            n = HourConvertIntegerValue;
                            btnEndTime.setText(dummytime);
                            btnEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            btnEndTime.setTextColor(getActivity().getResources().getColor(R.color.black));
                            toTimeString = btnEndTime.getText().toString();
                        }
                    }


                }

                @Override
                public void timeChange(String sb) {
                    dummytime = sb;
                }
            });
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (da != null) {
                    da.show();
                }
            }
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The progress dialog from postingData is dismissed first, for any request type.
        MyProgressDialog.dismiss();

        // "10" is the tag postingData gives the add request. On success, the static flag on
        // InitialProgramFragment is raised and this screen is popped off the back stack.
        if (requestType.equals("10")) {
            InitialProgramFragment.isProgramChanged = true;
            AppController.getInstance().setToast("Program Added");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).safelyPopUpTransact("SinglePop");
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // Dismisses the progress dialog before handling the error; errors other than network and
        // server errors get no further feedback.
        MyProgressDialog.dismiss();

        // Connectivity errors show the activity's snackbar.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                // A server error body is decoded as UTF-8 JSON and its "message" read. Status 498
                // triggers the activity's logout call instead of a toast. A body that is not JSON,
                // or has no "message", lands in the catch and shows nothing.
                String respInString = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(respInString);
                String errorMesage = obj.getString("message");
                if (errorCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (errorMesage != null) {
                        AppController.getInstance().setToast(errorMesage);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException je) {

            }
        }
    }

    /**
     * Greys the text and paints the background white. The background must be a GradientDrawable
     * for the cast to hold.
     */
    private void defaultcolor(TextView btn) {
        btn.setTextColor(getResources().getColor(R.color.ash));
        ((GradientDrawable) btn.getBackground()).setColor(getResources().getColor(R.color.white));
    }

    /**
     * The selected counterpart of defaultcolor: white text on the primary color, with the same
     * GradientDrawable requirement.
     */
    private void changeColor(TextView btn) {
        btn.setTextColor(Color.WHITE);
        ((GradientDrawable) btn.getBackground()).setColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No form values go into the bundle; picks live only in this instance's fields and views.
        super.onSaveInstanceState(outState);
    }

    public void postingData() {


        // Checks run in order: name first, then the age pair, then the time pair, and only the
        // first failure is shown. With ^, a toast appears only when exactly one end of a pair is
        // set; both unset is allowed.
        if (etPrgName.getText().toString().trim().length() == 0) {
            AppController.getInstance().setToast("Enter Program Name");
        }
        else if (fromAgeString == null ^ toAgeString == null) {
            if (fromAgeString == null) {
                AppController.getInstance().setToast("Enter 'From' age");
            } else {
                AppController.getInstance().setToast("Enter 'To' age");
            }
        } else if (fromTimeString == null ^ toTimeString == null) {
            if (fromTimeString == null) {
                AppController.getInstance().setToast("Enter 'From' Time");
            } else {
                AppController.getInstance().setToast("Enter 'To' Time");
            }
        } else {
            JSONObject data = new JSONObject();
            try {

                // The name is trimmed both for the emptiness check and for the value sent.
                data.put("programname", etPrgName.getText().toString().trim());
                data.put("schoolid", currentSchool.getSchoolid());

                // Timings go as a one-element array holding From and To. A null string passed to
                // JSONObject.put removes that key, so unset times leave an empty object.
                JSONArray timings = new JSONArray();
                JSONObject timeObj = new JSONObject();
                timeObj.put("From", fromTimeString);
                timeObj.put("To", toTimeString);
                timings.put(timeObj);

                data.put("timings", timings);

                JSONArray daysArray = new JSONArray();

                // Days are sent as their lowercase names in the order they were tapped.
                for (String id : selWeekDaysList) {
                    daysArray.put(id);
                }
                data.put("days", daysArray);

                // Both ages are rebuilt from the button text with the same parsing as the click
                // handlers, then reworded as "N year(s), M month(s)" with the singular for 1. For
                // example, "1 yr 4 m" becomes "1 year, 4 months", "3 yr" becomes "3 years, 0
                // months", and text without 'y' or 'm' becomes "0 years, 0 months".
                String fromAge = null, toAge = null;
                if (fromAgeString != null) {
                    String str = btnFromYear.getText().toString();

                    int years = 0;
                    int months = 0;
                    if (str.contains("y") && str.contains("m")) {
                        String[] str2 = str.split("yr");
                        String yearsString = str2[0].replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                        String[] str3 = str2[1].split("m");
                        String monthsString = str3[0].replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    } else if (str.contains("y")) {
                        String yearsString = str.replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                    } else if (str.contains("m")) {
                        String monthsString = str.replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    }

                    if (years == 0 && months == 0) {
                        fromAge = years + " years, " + months + " months";
                    } else if (years != 0 && months != 0) {
                        if (years == 1 && months == 1) {
                            fromAge = years + " year, " + months + " month";

                        } else if (years == 1) {
                            fromAge = years + " year, " + months + " months";

                        } else if (months == 1) {
                            fromAge = years + " years, " + months + " month";

                        } else {
                            fromAge = years + " years, " + months + " months";

                        }
                    } else if (years == 1) {
                        fromAge = years + " year, 0 months";
                    } else if (years > 1) {
                        fromAge = years + " years, 0 months";

                    } else if (months == 1) {
                        fromAge = "0 years, " + months + " month";

                    } else if (months > 1) {
                        fromAge = "0 years, " + months + " months";
                    }
                }
                // Same parsing and wording for the 'To' age; for example, "2 yr 1 m" becomes "2
                // years, 1 month".
                if (toAgeString != null) {
                    String str = btnToYear.getText().toString();

                    int years = 0;
                    int months = 0;
                    if (str.contains("y") && str.contains("m")) {
                        String[] str2 = str.split("yr");
                        String yearsString = str2[0].replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                        String[] str3 = str2[1].split("m");
                        String monthsString = str3[0].replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    } else if (str.contains("y")) {
                        String yearsString = str.replaceAll("[^0-9]", "");
                        years = Integer.parseInt(yearsString);
                    } else if (str.contains("m")) {
                        String monthsString = str.replaceAll("[^0-9]", "");
                        months = Integer.parseInt(monthsString);
                    }

                    if (years == 0 && months == 0) {
                        toAge = years + " years, " + months + " months";
                    } else if (years != 0 && months != 0) {
                        if (years == 1 && months == 1) {
                            toAge = years + " year, " + months + " month";

                        } else if (years == 1) {
                            toAge = years + " year, " + months + " months";

                        } else if (months == 1) {
                            toAge = years + " years, " + months + " month";

                        } else {
                            toAge = years + " years, " + months + " months";

                        }
                    } else if (years == 1) {
                        toAge = years + " year, 0 months";
                    } else if (years > 1) {
                        toAge = years + " years, 0 months";
                    } else if (months == 1) {
                        toAge = "0 years, " + months + " month";
                    } else if (months > 1) {
                        toAge = "0 years, " + months + " months";
                    }
                }

                // As with timings, a null fromAge or toAge drops that key from the age object.
                JSONArray ageArray = new JSONArray();
                JSONObject agObj = new JSONObject();
                agObj.put("From", fromAge);
                agObj.put("To", toAge);
                ageArray.put(agObj);

                data.put("age", ageArray);

                // The fee is optional. When present, the currency text and every space are
                // removed, so "USD 1 200" is sent as "1200", and the unit is read straight from
                // the spinner's current item.
                if (etprgFee.getText().toString().trim().length() > 0) {

                    data.put("academicFee", etprgFee.getText().toString().trim().replace(currency, "").trim().replace(" ", "").trim());
                    data.put("feeUnits", mFeeUnitsSpinner.getSelectedItem());

                }


                // Staff ids include the default school entry from onCreate unless setData has
                // replaced the list.
                JSONArray staffArray = new JSONArray();
                for (int i = 0; i < selStaffList.size(); i++) {
                    staffArray.put(selStaffList.get(i).get_id());
                }
                data.put("staff", staffArray);

                JSONArray childArray = new JSONArray();
                for (SummaryChiledModel child : selChildList) {
                    childArray.put(child.getId());
                }
                data.put("students", childArray);

                // Records who made the change, by school account id, and when, in epoch
                // milliseconds.
                JSONArray updateArray = new JSONArray();
                JSONObject updateObj = new JSONObject();
                updateObj.put("updatedBy", currentSchool.get_id());
                updateObj.put("updatedTime", new Date().getTime());
                updateArray.put(updateObj);
                data.put("updated", updateArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // Without a connection only the snackbar shows. Otherwise the progress dialog
                // opens and an authenticated POST is sent with tag "10", whose result comes back
                // to this fragment's notifySuccess or notifyError.
                if (((MainActivity) getActivity()).haveNetworkConnection()) {
                    MyProgressDialog.show(getActivity(), R.string.adding);
                    new VolleyService(this).tokenBase(Request.Method.POST,
                            "https://backend.example/Prod/api/Add_Program", data, "10", userdata.getToken());
                } else {
                    ((MainActivity) getActivity()).showSnack();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies into the existing list rather than replacing it, because the staff adapter holds this
     * instance. A null list leaves the selection empty. It refreshes views, so it needs the views
     * from initView to exist.
     */
    public void setData(ArrayList<StaffModel> list) {
        selStaffList.clear();
        if (list != null) selStaffList.addAll(list);
        setStaffView();

    }

    /**
     * Same in-place replacement for children; setChildView needs the views to exist.
     */
    public void setDataChiled(ArrayList<SummaryChiledModel> list) {
        selChildList.clear();
        if (list != null) selChildList.addAll(list);
        setChildView();
    }

    public boolean checkData() {
        // True when any input is present: name, fee, any staff or child, any day, or any text on
        // the four picker buttons. Because onCreate adds a default staff entry, the staff part
        // stays true unless setData emptied the list.
        return etPrgName.getText().toString().trim().length() != 0 || etprgFee.getText().toString().trim().length() != 0 ||
                selStaffList.size() > 0 || selChildList.size() > 0
                || selWeekDaysList.size() > 0
                || btnAddStartTime.getText().toString().trim().length() != 0 || btnEndTime.getText().toString().trim().length() != 0
                || btnFromYear.getText().toString().trim().length() != 0 || btnToYear.getText().toString().trim().length() != 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen_view event with this screen's name and class each time the fragment
        // resumes.
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Add New Program");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddProgramFragment");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Closes the progress dialog and any open picker, since their callbacks write into buttons
        // that belong to the view being destroyed.
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (mYearDilog != null && mYearDilog.isShowing()) {
            mYearDilog.dismiss();
        }
        if (da != null && da.isShowing()) {
            da.dismiss();
        }
    }

    private void expandOrCollapseChildsView() {
        // Only toggles when children are selected. A hidden grid sets the arrow to 0 degrees and a
        // shown grid sets it to 270, matching setChildView's expanded state.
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

    private void expandOrCollapseStaffView() {
        // Same toggle for the staff grid; with an empty list nothing changes, and the arrow is
        // already invisible then.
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

    private void setStaffView() {
        // A non-empty list shows the grid expanded with the count, for example "(3)", and turns
        // the button into "edit". An empty list hides the arrow (INVISIBLE, so it keeps its
        // space), shows the empty text and turns the button into "add".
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
        // Notified last so the grid reflects contents that setData changed in place.
        selectedStaffAdaper.notifyDataSetChanged();
    }

    private void setChildView() {
        // Mirrors setStaffView for the child section and its shared list.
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
        // Redraws the child grid after setDataChiled refilled the shared list.
        selectedChildAdapter.notifyDataSetChanged();
    }
}
