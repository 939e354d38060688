/*
 * Shows one enquiry's details read-only, in three collapsible sections, and opens the edit screen
 * from a floating button. newInstance packs the enquiry as a Parcelable argument. onCreate reads
 * it back and copies its program names into selProgramsList. onViewCreated binds the views in
 * initView, then setDataToUi fills every field, writing "-" for null or empty text. resetData
 * later swaps in another enquiry and reruns that fill. It refills the same list that was handed to
 * the adapter. Timestamps arrive as strings of epoch milliseconds and are formatted in the
 * device's default time zone.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.EnqSelProgramsAdapter;
import com.lorrelix.kriyoschool.models.EnquiriesModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EnqDetailsFrag extends Fragment {
    /**
     * Value labels filled by setDataToUi; each one gets either model text or the "-" placeholder.
     */
    private TextView txNameOfEnquirer, txRelation, txMobile, txEmail, txCity, txLocality, txChildName,
            txGender, txBirthDay, txAge, txAcademicYear, txSource, txFollowupDate, txAssignedTo, txDateOfEnquiry,
            txStatusTag1, txStatusTag2, txNoPrg, txAltMobile2;
    /**
     * The three header rows toggle their matching content rows; the content rows are what get
     * shown or hidden.
     */
    private LinearLayout enquirerDetailsLay, tasksLay, studentDetailsLay, enquirerDtContentLay,
            studentDtContentLay, tasksDtContentLay;
    private EnqSelProgramsAdapter enqSelProgramsAdapter;
    private EnquiriesModel enqModel;
    private FloatingActionButton editFab;
    private ImageView arrowIcon1, arrowIcon2, arrowIcon3, imgStar;
    private RecyclerView prgmsView;
    /**
     * One list instance for the fragment's lifetime: it is given to the adapter in initView, and
     * resetData clears and refills it rather than replacing it.
     */
    private ArrayList<String> selProgramsList;
    /**
     * Month abbreviations in calendar order, so indexOf turns a "MMM" string from
     * formatDateofBirth into a zero-based month, e.g. "Mar" gives 2; they match because that
     * formatter uses Locale.US.
     */
    ArrayList<String> alphabetList = new ArrayList<>();
    private LinearLayout altMobileLay;

    /**
     * Use this factory so onCreate finds the enquiry under the "enq" argument key; constructing
     * the fragment directly leaves getArguments() null.
     */
    public static EnqDetailsFrag newInstance(EnquiriesModel data) {

        Bundle args = new Bundle();
        args.putParcelable("enq", data);
        EnqDetailsFrag fragment = new EnqDetailsFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selProgramsList = new ArrayList<>();
        // Registers the fragment to take part in the host's options menu callbacks.
        setHasOptionsMenu(true);
        // Depends on newInstance having stored the model under "enq"; the same key must be used on
        // both sides.
        enqModel = getArguments().getParcelable("enq");
        // A null program list from the model leaves selProgramsList empty, which later shows the
        // "no programs" text instead of the grid.
        if (enqModel.getEnquiriedPrograms() != null)
            selProgramsList.addAll(enqModel.getEnquiriedPrograms());
        // Filled here rather than in the field initializer, but only once per instance because
        // onCreate runs once before any view is built.
        alphabetList.add("Jan");
        alphabetList.add("Feb");
        alphabetList.add("Mar");
        alphabetList.add("Apr");
        alphabetList.add("May");
        alphabetList.add("Jun");
        alphabetList.add("Jul");
        alphabetList.add("Aug");
        alphabetList.add("Sep");
        alphabetList.add("Oct");
        alphabetList.add("Nov");
        alphabetList.add("Dec");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enq_view_details_frag_lay, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: setDataToUi and the listeners below all use the view fields it
        // assigns.
        initView(view);
        setDataToUi();
        // Each header toggles its section: hiding the content sets its arrow to 0 degrees, showing
        // it rotates the arrow to 270, so arrow and content stay in step on every tap.
        enquirerDetailsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enquirerDtContentLay.getVisibility() == View.VISIBLE) {
                    enquirerDtContentLay.setVisibility(View.GONE);
                    arrowIcon1.setRotation(0);
                } else {
                    enquirerDtContentLay.setVisibility(View.VISIBLE);
                    arrowIcon1.setRotation(270);
                }
            }
        });
        studentDetailsLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (studentDtContentLay.getVisibility() == View.VISIBLE) {
                    studentDtContentLay.setVisibility(View.GONE);
                    arrowIcon2.setRotation(0);
                } else {
                    studentDtContentLay.setVisibility(View.VISIBLE);
                    arrowIcon2.setRotation(270);
                }
            }
        });
        tasksLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tasksDtContentLay.getVisibility() == View.VISIBLE) {
                    tasksDtContentLay.setVisibility(View.GONE);
                    arrowIcon3.setRotation(0);
                } else {
                    tasksDtContentLay.setVisibility(View.VISIBLE);
                    arrowIcon3.setRotation(270);
                }
            }
        });
        // The edit screen receives the same model under the key "enqModel", not "enq", and
        // replaceFragment assumes the host activity is MainActivity.
        editFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the tap when the fragment is detached, since the cast and replaceFragment
                // need a live activity.
                if(getActivity()!=null&&enqModel!=null){
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("enqModel", enqModel);
                    EditEnquiryNewFrag newInstance = new EditEnquiryNewFrag();
                    newInstance.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(newInstance);

                }

            }
        });


    }

    private void initView(View v) {
        arrowIcon1 = v.findViewById(R.id.ic_arrow);
        arrowIcon2 = v.findViewById(R.id.ic_arrow2);
        arrowIcon3 = v.findViewById(R.id.ic_arrow3);
        editFab = v.findViewById(R.id.fab_edit);
        imgStar = v.findViewById(R.id.imp_star_icon);
        enquirerDetailsLay = v.findViewById(R.id.enq_dt_header_lay);
        studentDetailsLay = v.findViewById(R.id.stu_dt_header_lay);
        tasksLay = v.findViewById(R.id.tasks_header_lay);
        enquirerDtContentLay = v.findViewById(R.id.enq_dt_content_lay);
        studentDtContentLay = v.findViewById(R.id.stu_dt_content_lay);
        tasksDtContentLay = v.findViewById(R.id.tasks_content_lay);
        txDateOfEnquiry = v.findViewById(R.id.tx_date_of_enquiry_val);
        txNameOfEnquirer = v.findViewById(R.id.tx_enquirer_name_val);
        txRelation = v.findViewById(R.id.tx_relation_val);
        txMobile = v.findViewById(R.id.tx_mobile_val);
        txAltMobile2 = v.findViewById(R.id.tx_alt_mobile_val);
        altMobileLay=v.findViewById(R.id.alt_mobile_lay);
        txEmail = v.findViewById(R.id.tx_email_val);
        txCity = v.findViewById(R.id.tx_city_val);
        txLocality = v.findViewById(R.id.tx_locality_val);
        txChildName = v.findViewById(R.id.tx_child_name_val);
        txGender = v.findViewById(R.id.tx_gender_val);
        txBirthDay = v.findViewById(R.id.tx_bday_val);
        txAge = v.findViewById(R.id.tx_age_val);
        txAcademicYear = v.findViewById(R.id.tx_academic_year_val);
        txSource = v.findViewById(R.id.tx_source_val);
        txFollowupDate = v.findViewById(R.id.tx_follow_up_val);
        txAssignedTo = v.findViewById(R.id.tx_assigned_to_val);
        txStatusTag1 = v.findViewById(R.id.tx_status_tag1);
        txStatusTag2 = v.findViewById(R.id.tx_status_tag2);
        prgmsView = v.findViewById(R.id.prg_view);
        txNoPrg = v.findViewById(R.id.no_prg_text);
        // Fixed size and no nested scrolling let the grid size itself inside the surrounding
        // scrolling layout instead of scrolling on its own.
        prgmsView.setHasFixedSize(true);
        prgmsView.setNestedScrollingEnabled(false);
        // Two columns, so for example five programs lay out as three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        prgmsView.setLayoutManager(gridLayoutManager);
        enqSelProgramsAdapter = new EnqSelProgramsAdapter(selProgramsList);
        prgmsView.setAdapter(enqSelProgramsAdapter);
        // Shows the empty or grid state right away; setDataToUi repeats the same check so later
        // resets update it too.
        enqSelProgramsAdapter.notifyDataSetChanged();
        if (selProgramsList.size() > 0) {
            prgmsView.setVisibility(View.VISIBLE);
            txNoPrg.setVisibility(View.GONE);
        } else {
            prgmsView.setVisibility(View.GONE);
            txNoPrg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only valid after onViewCreated, since it uses the adapter and the labels bound in initView.
     * The list is cleared and refilled in place, then passed back to the adapter through setData.
     */
    public void resetData(EnquiriesModel data) {
        enqModel = data;
        selProgramsList.clear();
        if (enqModel.getEnquiriedPrograms() != null)
            selProgramsList.addAll(enqModel.getEnquiriedPrograms());
        enqSelProgramsAdapter.setData(selProgramsList);
        setDataToUi();
    }

    /**
     * Each field follows one rule: a non-null, non-empty value is shown, otherwise "-". The second
     * phone row and the status tags are hidden instead of getting "-".
     */
    private void setDataToUi() {
        if (selProgramsList.size() > 0) {
            prgmsView.setVisibility(View.VISIBLE);
            txNoPrg.setVisibility(View.GONE);
        } else {
            prgmsView.setVisibility(View.GONE);
            txNoPrg.setVisibility(View.VISIBLE);
        }
        if (enqModel.getDateofenquiry() != null && !enqModel.getDateofenquiry().isEmpty()) {
            // The stored value must be a numeric string of milliseconds; any other text makes
            // Long.parseLong throw NumberFormatException.
            txDateOfEnquiry.setText(formatFollowupDate(Long.parseLong(enqModel.getDateofenquiry())));
        } else {
            txDateOfEnquiry.setText("-");
        }
        if (enqModel.getParentname() != null && !enqModel.getParentname().isEmpty()) {
            txNameOfEnquirer.setText(enqModel.getParentname());
        } else {
            txNameOfEnquirer.setText("-");
        }
        if (enqModel.getRelation() != null && !enqModel.getRelation().isEmpty()) {
            txRelation.setText(enqModel.getRelation());
        } else {
            txRelation.setText("-");
        }
        if (enqModel.getMobile() != null && !enqModel.getMobile().isEmpty()) {
            // Shown as country code, " - ", then number, e.g. "+91 - 9876543210".
            txMobile.setText(enqModel.getCountryCode() + " - " + enqModel.getMobile());
        } else {
            txMobile.setText("-");
        }
        // With no secondary number the whole row is hidden rather than showing "-".
        if(enqModel.getSecodaryContact()!=null&&!enqModel.getSecodaryContact().isEmpty()){
            txAltMobile2.setText(enqModel.getSecodaryCountryCode() + " - " + enqModel.getSecodaryContact());
            altMobileLay.setVisibility(View.VISIBLE);
        }
        else {
            altMobileLay.setVisibility(View.GONE);
        }
        if (enqModel.getEmail() != null && !enqModel.getEmail().isEmpty()) {
            txEmail.setText(enqModel.getEmail());
        } else {
            txEmail.setText("-");
        }
        if (enqModel.getCity() != null && !enqModel.getCity().isEmpty()) {
            txCity.setText(enqModel.getCity());
        } else {
            txCity.setText("-");
        }
        if (enqModel.getLocality() != null && !enqModel.getLocality().isEmpty()) {
            txLocality.setText(enqModel.getLocality());
        } else {
            txLocality.setText("-");
        }
        if (enqModel.getChildname() != null && !enqModel.getChildname().isEmpty()) {
            txChildName.setText(enqModel.getChildname());
        } else {
            txChildName.setText("-");
        }
        if (enqModel.getGender() != null && !enqModel.getGender().isEmpty()) {
            txGender.setText(enqModel.getGender());
        } else {
            txGender.setText("-");
        }
        if (enqModel.getChildDOB() != null && !enqModel.getChildDOB().isEmpty()) {
            // The date of birth is formatted as "dd MMM yyyy", e.g. "05 Mar 2012". The three split
            // pieces below are then read positionally.
            String m = formatDateofBirth(Long.parseLong(enqModel.getChildDOB()));
            txBirthDay.setText(m);
            // For "05 Mar 2012" the split gives y = "05", d = "Mar" and yr = "2012". getAge then
            // receives 2012, month index 2 from alphabetList, and 5, in that order.
            String y = m.split(" ")[0];
            String d = m.split(" ")[1];
            String yr = m.split(" ")[2];
            // The age is left unchanged when the fragment is detached, because getAge lives on the
            // host activity.
            if (getActivity() != null)
                txAge.setText(((MainActivity) getActivity()).getAge(Integer.parseInt(yr), alphabetList.indexOf(d), Integer.parseInt(y)));
        } else {
            txBirthDay.setText("-");
            txAge.setText("-");
        }
        if (enqModel.getAcademicYear() != null && !enqModel.getAcademicYear().isEmpty()) {
            txAcademicYear.setText(enqModel.getAcademicYear());
        } else {
            txAcademicYear.setText("-");
        }
        if (enqModel.getChannel() != null && !enqModel.getChannel().isEmpty()) {
            txSource.setText(enqModel.getChannel());
        } else {
            txSource.setText("-");
        }
        if (enqModel.getFollowup() != null && !enqModel.getFollowup().isEmpty()) {
            txFollowupDate.setText(formatFollowupDate(Long.parseLong(enqModel.getFollowup())));
        } else {
            txFollowupDate.setText("-");
        }
        if (enqModel.getAssignToName() != null && !enqModel.getAssignToName().isEmpty()) {
            txAssignedTo.setText(enqModel.getAssignToName());
        } else {
            txAssignedTo.setText("-");
        }
        // Exactly two labels fill both tags. One label, or more than two, shows only the first;
        // for example with three labels only index 0 appears. With none, both tags are hidden.
        if (enqModel.getLabelNames() != null && enqModel.getLabelNames().size() > 0) {
            if (enqModel.getLabelNames().size() == 2) {
                txStatusTag1.setText(enqModel.getLabelNames().get(0).getName());
                txStatusTag2.setText(enqModel.getLabelNames().get(1).getName());
                txStatusTag2.setVisibility(View.VISIBLE);
                txStatusTag1.setVisibility(View.VISIBLE);
            } else {
                txStatusTag1.setText(enqModel.getLabelNames().get(0).getName());
                txStatusTag1.setVisibility(View.VISIBLE);
                txStatusTag2.setVisibility(View.GONE);
            }
        } else {
            txStatusTag1.setVisibility(View.GONE);
            txStatusTag2.setVisibility(View.GONE);
        }
        if (enqModel != null) {
            // Priority "1" means starred. A null priority shows the outlined star.
            if ("1".equals(enqModel.getPriority())) {
                imgStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_filled));
            } else {
                imgStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_outlined));
            }
        } else {
            imgStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_outlined));
        }

    }

    private String formatFollowupDate(long milis) {
        // Time comes first, then the date, e.g. "09:30 AM 05 Mar 2012". Locale.US keeps the month
        // names and AM/PM in English.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa dd MMM yyyy", Locale.US);
        // Calendar.getInstance uses the device's default time zone, so the same milliseconds can
        // print a different hour or day on another device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return simpleDateFormat.format(calendar.getTime());
    }

    private String formatDate(long milis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return simpleDateFormat.format(calendar.getTime());
    }

    private String formatDateofBirth(long milis) {
        // The output has no time part, and setDataToUi relies on it being exactly three
        // space-separated pieces for the age calculation.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milis);
        return simpleDateFormat.format(calendar.getTime());
    }
}
