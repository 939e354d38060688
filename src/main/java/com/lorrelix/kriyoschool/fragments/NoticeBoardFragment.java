/*
 * Shows one notice read-only. onViewCreated reads a NoticeModel and a program name from the
 * fragment arguments. It fills in the title, details, author and last-update time, sets an
 * Archived or Important label, and splits the attachments into an image grid and a list of other
 * files. The notice's program names are copied into arry, and recyc shows them as sorted chips.
 * The edit button checks the NoticeBoard permission on the host activity: with it, editdata passes
 * the same notice to EditNoticeFragment, and without it the activity's permission popup appears.
 * The host must be MainActivity, because the setup casts getActivity() to it.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NewSelectPhotosDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.NewSelectedPdfDisplayAdapter;
import com.lorrelix.kriyoschool.adapters.SelectedProgramAdapter;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.NoticeModel;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class NoticeBoardFragment extends Fragment {

    /**
     * Program names of the shown notice. onViewCreated refills this list and gives it to
     * SelectedProgramAdapter through recyc, which sorts it after creating the adapter and then
     * calls notifyDataSetChanged.
     */
    ArrayList<String> arry = new ArrayList<>();
    /**
     * Set from the "programname" argument; editdata reads that argument again instead of this
     * field.
     */
    public String programsname;
    SelectedProgramAdapter selectedProgramAdapter;
    private TextView noticeDetails, noticeTitle, noticeLabel, updateTime, updatedBy;
    private RecyclerView programsView, attachPhotosView, attachOthersView;
    private ImageView fab2;
    FloatingActionButton fab;
    private NoticeModel noticeModel;

    private NewSelectPhotosDisplayAdapter attachAdapter;
    private NewSelectedPdfDisplayAdapter otherAttachDisplayAdapter;
    /**
     * Both attachment lists are handed to their adapters once during setup and are later refilled
     * in place, so the adapters only need notifyDataSetChanged.
     */
    private ArrayList<AttachModel> attachPhotosList = new ArrayList<>();
    private ArrayList<AttachModel> attachOthersList = new ArrayList<>();
    private static int count1;
    Userdata userdata;
    Userdata.Details currentSchool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_noticeboard_details_screen_new, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        TextView center_title = ((MainActivity) getActivity()).toolbar.findViewById(R.id.center_title);
        center_title.setText("Notice Details");
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);

        noticeDetails = (TextView) view.findViewById(R.id.notice_details);
        noticeTitle = (TextView) view.findViewById(R.id.notice_title);
        noticeLabel = (TextView) view.findViewById(R.id.label_name);
        updateTime = (TextView) view.findViewById(R.id.updated_time);
        updatedBy = (TextView) view.findViewById(R.id.updated_by);
        programsView = (RecyclerView) view.findViewById(R.id.prg_view);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab2 = (ImageView) view.findViewById(R.id.fab2);

        attachPhotosView = (RecyclerView) view.findViewById(R.id.attach_list_photos);
        attachOthersView = (RecyclerView) view.findViewById(R.id.attach_list_others);

        // The photo grid's column count is whatever Utility.calculateNoOfColumns returns for this
        // activity.
        attachPhotosView.setHasFixedSize(true);
        int count = Utility.calculateNoOfColumns(getActivity(), 91, 52);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), count);
        attachPhotosView.setLayoutManager(layoutManager);
        attachAdapter = new NewSelectPhotosDisplayAdapter(getActivity(), attachPhotosList, null);
        attachPhotosView.setAdapter(attachAdapter);

        attachOthersView.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        attachOthersView.setLayoutManager(layoutManager2);
        otherAttachDisplayAdapter = new NewSelectedPdfDisplayAdapter(getActivity(), attachOthersList, null);
        attachOthersView.setAdapter(otherAttachDisplayAdapter);

        // fab2 is visible only when the user lacks the NoticeBoard permission; the edit button
        // below checks the permission again when clicked.
        if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.NoticeBoard))) {
            fab2.setVisibility(View.GONE);
        } else {
            fab2.setVisibility(View.VISIBLE);
        }
        Shared sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        // The arguments must exist and hold a "noticeModel" parcelable, because every later step
        // reads noticeModel without a null check.
        Bundle bundle = getArguments();
        noticeModel = bundle.getParcelable("noticeModel");

        programsname = bundle.getString("programname");

        String updatedTime = "";
        // If the notice has updates, they are sorted newest first and the first one's time is
        // shown; otherwise the creation time is shown. Both values are strings parsed as epoch
        // milliseconds, so a non-numeric value throws NumberFormatException. The sort reorders the
        // model's own update list.
        if (noticeModel.getUpdated() != null && noticeModel.getUpdated().size() > 0) {
            Collections.sort(noticeModel.getUpdated(), new CustomComparator());
            updatedTime = formatDate(Long.parseLong(noticeModel.getUpdated().get(0).getUpdatedTime()));
        } else {
            updatedTime = formatDate(Long.parseLong(noticeModel.getCreatedOn()));
        }

        // Archived status takes precedence: status "Archive" shows "Archived" in the archive
        // color. Otherwise priority "1" shows "Important" in the important color. Any other
        // priority, or a null one, hides the label. A null status goes straight to the priority
        // check.
        if (noticeModel.getStatus() != null) {
            if (noticeModel.getStatus().equals("Archive")) {
                noticeLabel.setText("Archived");
                noticeLabel.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.notice_arch_color)));
                noticeLabel.setVisibility(View.VISIBLE);
            } else {
                if (noticeModel.getPriority() != null) {
                    if (noticeModel.getPriority().equals("1")) {
                        noticeLabel.setText("Important");
                        noticeLabel.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.notice_imp_color)));
                        noticeLabel.setVisibility(View.VISIBLE);
                    } else {
                        noticeLabel.setVisibility(View.GONE);
                    }
                } else {
                    noticeLabel.setVisibility(View.GONE);
                }
            }
        } else {
            if (noticeModel.getPriority() != null) {
                if (noticeModel.getPriority().equals("1")) {
                    noticeLabel.setText("Important");
                    noticeLabel.setBackgroundTintList(ColorStateList.valueOf(getActivity().getResources().getColor(R.color.notice_imp_color)));
                    noticeLabel.setVisibility(View.VISIBLE);
                } else {
                    noticeLabel.setVisibility(View.GONE);
                }
            } else {
                noticeLabel.setVisibility(View.GONE);
            }
        }

        updateTime.setText(updatedTime);
        noticeTitle.setText(((MainActivity) getActivity()).captilizeFirstLetter(noticeModel.getTitle()));

        noticeDetails.setText(((MainActivity) getActivity()).captilizeFirstLetter(noticeModel.getDetails()));

        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // details into clickable spans. A failure is only logged to Crashlytics, so the screen
        // still shows the plain text.
        try {
            Linkify.addLinks(noticeDetails, Linkify.ALL);
            noticeDetails.setLinksClickable(true);
            noticeDetails.setLinkTextColor(getActivity().getResources().getColor(R.color.link_color));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
        updatedBy.setText(((MainActivity) getActivity()).captilizeFirstLetter(noticeModel.getTeachername()));

        // The field outlives the view, so it is cleared before refilling; otherwise a recreated
        // view would list each program twice.
        arry.clear();
        arry.addAll(noticeModel.getPrograms());

        recyc();

        fab.show();
        // The permission is checked at click time, not taken from fab2's visibility, so a change
        // in permission after setup is respected.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((MainActivity) getActivity()).hasPermission(getContext().getResources().getString(R.string.NoticeBoard))) {
                    AppController.getInstance().trackEvent("Edit Notice");
                    editdata();
                } else {
                    ((MainActivity) getActivity()).setpopUp(getContext().getResources().getString(R.string.NoticeBoard));
                }
            }
        });

        // Attachments whose type is exactly "image" go to the photo grid, and every other type
        // goes to the file list. Both lists are cleared only when the notice has attachments.
        if (noticeModel.getAttachments().size() > 0) {
            attachPhotosList.clear();
            attachOthersList.clear();
            for (AttachModel one : noticeModel.getAttachments()) {
                if (one.getType().equals("image")) {
                    attachPhotosList.add(one);
                } else {
                    attachOthersList.add(one);
                }
            }
        }

        // Each attachment section is hidden when its list is empty, so a notice with only files
        // shows no empty grid.
        if (attachPhotosList.size() > 0) {
            attachPhotosView.setVisibility(View.VISIBLE);
        } else {
            attachPhotosView.setVisibility(View.GONE);
        }

        if (attachOthersList.size() > 0) {
            attachOthersView.setVisibility(View.VISIBLE);
        } else {
            attachOthersView.setVisibility(View.GONE);
        }

        // The adapters were attached before the lists were filled, so they must be told the data
        // changed.
        attachAdapter.notifyDataSetChanged();
        otherAttachDisplayAdapter.notifyDataSetChanged();

    }

    /**
     * Formats epoch milliseconds in the device's default time zone and locale. For example, 0 on a
     * UTC device with an English locale gives "12:00 AM, 01 Jan 1970". A new formatter is created
     * on each call.
     */
    private String formatDate(long ldate) {
        java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("hh:mm aa, dd MMM yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ldate);

        String formattedDate = timeFormat.format(calendar.getTime());
        return formattedDate;

    }

    /**
     * Lays the program chips out in left-aligned rows that wrap, with items stretched to the row
     * height. The case-insensitive sort runs after the adapter is attached, so the
     * notifyDataSetChanged at the end is what makes the sorted order appear. For example, ["Math",
     * "art"] becomes ["art", "Math"].
     */
    public void recyc() {
        programsView.setVisibility(View.VISIBLE);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        programsView.setLayoutManager(layoutManager);
        selectedProgramAdapter = new SelectedProgramAdapter(getContext(), arry, 0);
        programsView.setAdapter(selectedProgramAdapter);
        Collections.sort(arry, new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                // Ascending order, ignoring case
                return obj1.compareToIgnoreCase(obj2);
            }
        });
        selectedProgramAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "View Notice");
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "NoticeBoardFragment");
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
        // Closes any progress dialog that is still showing when this view is torn down.
        MyProgressDialog.dismiss();
    }

    // Orders updates newest first
    public class CustomComparator implements Comparator<Prog.Updated> {
        @Override
        public int compare(Prog.Updated obj1, Prog.Updated obj2) {

            // Negating the case-insensitive text comparison gives descending text order. For
            // example, "1700000000500" sorts before "1700000000100".
            return obj1.getUpdatedTime().compareToIgnoreCase(obj2.getUpdatedTime()) * -1;
        }
    }

    /**
     * If the back stack has entries, the top one is popped before the editor replaces the current
     * fragment. The editor receives the notice under the key "notice", not "noticeModel", along
     * with the original "programname" argument.
     */
    private void editdata() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        EditNoticeFragment fm1 = new EditNoticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("programname", getArguments().getString("programname"));
        bundle.putParcelable("notice", noticeModel);
        fm1.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fm1);
    }
}
