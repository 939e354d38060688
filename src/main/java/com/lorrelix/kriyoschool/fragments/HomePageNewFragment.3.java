package com.lorrelix.kriyoschool.fragments;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.HomeGetStartedAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.GetStartedModel;
import com.lorrelix.kriyoschool.models.HomePageActsModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.views.MovableFloatingActionButton;
import com.lorrelix.kriyoschool.views.autoscollviewpager.AutoScrollViewPager;
import com.lorrelix.kriyoschool.views.autoscollviewpager.BaseViewPagerAdapter;
import com.lorrelix.kriyoschool.views.cusomHorizontalCalendar.HorizontalCalendarView;
import com.lorrelix.kriyoschool.views.cusomHorizontalCalendar.Tools;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class HomePageNewFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    private View yellowSep;

    private LinearLayout getStartedMarkLay, arrowLayout;
    private RecyclerView getStartedReView;
    private RecyclerView favView;
    private CardView childAtDetails, staffAtDetails, schUpdateDetails,parentUpdateDetails;
    private Userdata userData;
    private Userdata.Details currentUser;
    private int notiCount;
    private TextView schoolNameText, atChildHeader,
            atStaffHeader, childPresent, childAbsent,
            childNotMarked, staffpresent, staffAbsent, staffNotMarked,
            fromSchUpdates, fromSchChilds, fromSchoolNotes, fromParentNotes, txPrgCount;
    private QBadgeView notiBadgeView;
    private ImageView hamburgerIcon, profileImage, menuLay;
    private CustomPopupWindow customPopupWindow;
    private RelativeLayout schoolSelLay, upgradeLay;
    private MaterialButton upgradeBtn;
    private TextView upgradeText;
    private LinearLayout seeAllHeaderLay;


    private MovableFloatingActionButton helpMovableFB;
    SwipeRefreshLayout mSwipeRefreshLayout;

    private ArrayList<HomePageActsModel> favActsSectionList = new ArrayList<>();
    private HomeGetStartedAdapter homeGetStartedAdapter;
    private ArrayList<GetStartedModel> getStartedModelsList = new ArrayList<>();
    private NestedScrollView nestedScrollView;

    private AutoScrollViewPager myPager;
    private BaseViewPagerAdapter<String> mDemoViewPagerAdapter;
    private BaseViewPagerAdapter.OnAutoViewPagerItemClickListener listener;

    HorizontalCalendarView horizontalCalendarView;
    String selDate;

    /**
     * Builds a fresh popup on every call and shows it anchored to the given view; nothing happens
     * when the fragment is not attached to an activity.
     */
    private void openMenuSelPopup(View view) {
        if (getActivity() != null) {
            customPopupWindow = new CustomPopupWindow(getActivity());
            customPopupWindow.initLayout(R.layout.home_menu_options_lay);
            ViewGroup viewGroup = customPopupWindow.getLayout();
            LinearLayout lay1 = viewGroup.findViewById(R.id.lay1),
                    lay2 = viewGroup.findViewById(R.id.lay2),
                    lay3 = viewGroup.findViewById(R.id.lay3),
                    lay4 = viewGroup.findViewById(R.id.lay4);
            TextView tv_count = viewGroup.findViewById(R.id.noti_tx_count);
            // Uses the notiCount held at the moment the popup opens; a later change to notiCount
            // does not update an already open popup.
            if (notiCount == 0) {
                tv_count.setVisibility(View.GONE);
            } else {
                tv_count.setVisibility(View.VISIBLE);
                // Counts above 99 are shown as "99" so the badge text stays at most two digits; a
                // count of 0 hides the badge entirely.
                if (notiCount > 99) {
                    tv_count.setText("99");
                } else {
                    tv_count.setText(String.valueOf(notiCount));
                }
            }
            lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the popup before navigating, and only navigates while
                    // the fragment is still attached, since getActivity() can be null after
                    // detach.
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        HelpFaqFragment helpfagFrag = new HelpFaqFragment();
                        ((MainActivity)getActivity()).replaceFragment(helpfagFrag);
                    }
                }
            });
            lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        SeeAllFeaturesFragment seeall = new SeeAllFeaturesFragment();
                        ((MainActivity)getActivity()).replaceFragment(seeall);
                    }
                }
            });
            lay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        MakeFavouriteScreen mkFav = new MakeFavouriteScreen();
                        // Copies into a new list so removing the last entry leaves
                        // favActsSectionList itself unchanged.
                        ArrayList<HomePageActsModel> lst = new ArrayList<>();
                        lst.addAll(favActsSectionList);
                        // Drops the last entry of the copy before handing the list on, so the
                        // favourites screen never receives the list's final item; an empty
                        // favActsSectionList makes remove(-1) throw IndexOutOfBoundsException.
                        lst.remove((lst.size() - 1));
                        Bundle args = new Bundle();
                        args.putParcelableArrayList("favList", lst);
                        mkFav.setArguments(args);
                        ((MainActivity)getActivity()).replaceFragment(mkFav);
                    }
                }
            });
            lay4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customPopupWindow.dismiss();
                    if (getActivity() != null) {
                        NotificationsHistoryFragment orderHistory = new NotificationsHistoryFragment();
                        ((MainActivity)getActivity()).replaceFragment(orderHistory);
                    }
                }
            });

            customPopupWindow.showPopupWindow(view);
        }
    }

    private void goToShowText(GetStartedModel item) {
        Bundle bundle = new Bundle();
        bundle.putString("name", item.getDisplayname());
        bundle.putString("details", item.getDetailedtext());
        GetStartedTextDetailsFragment getStStartedfrag = new GetStartedTextDetailsFragment();
        getStStartedfrag.setArguments(bundle);
        if (getActivity() != null) {
            ((MainActivity)getActivity()).replaceFragment(getStStartedfrag);
        }
    }


    /**
     * Opens the link in an external app; the string is parsed as-is, so a malformed link still
     * reaches startActivity and ends up in the catch.
     */
    private void goToLoadUrl(String hTMLlink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(hTMLlink));
        // startActivity throws when no installed app can handle the VIEW intent for this URI, so
        // the failure is turned into a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppController.getInstance().setToast("No app is found to load url");
        }
    }


    /**
     * Requests the help content used for the get-started section; the reply arrives through
     * IResult under the tag "dashBoardHelp". With no network only the snackbar is shown and
     * nothing is requested.
     */
    private void calGetStartedApi() {
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                VolleyService vs = new VolleyService(this);
                vs.tokenBase(Request.Method.GET, "https://static.example/Help/DashBoard.json", null, "dashBoardHelp", null);
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    /**
     * Builds one request body for the selected day and sends it either to the four live count
     * endpoints or to the single past-day endpoint; replies are told apart by their tags.
     */
    private void calDashBoardApis() {
        if (getActivity() != null) {
            if (((MainActivity)getActivity()).haveNetworkConnection()) {
                JSONObject object = new JSONObject();
                // The range covers the whole selected day, from its start to its end in
                // milliseconds, and both ends are sent as strings rather than numbers.
                long startTime = Tools.getStartTimeInMillis(selDate);
                long endTime = Tools.getEndTimeInMillis(selDate);
                try {
                    object.put("schoolid", currentUser.getSchoolid());
                    object.put("fromtime", String.valueOf(startTime));
                    object.put("totime", String.valueOf(endTime));
                    // Anyone who is not an admin is sent as "Staff", so the role field always
                    // holds one of these two values.
                    if (currentUser.isAdmin()) {
                        object.put("role","Admin");
                    }else {
                        object.put("role","Staff");
                    }
                    JSONArray jsonArray = new JSONArray();
                    // The "untagged" program is never sent to the server; if every program is
                    // untagged the array goes out empty.
                    for (int i = 0; i < currentUser.getPrograms().size(); i++) {
                        if (!currentUser.getPrograms().get(i).equals("untagged")) {
                            jsonArray.put(currentUser.getPrograms().get(i));
                        }
                    }
                    object.put("programs", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Today gets separate live counts; any past day uses one combined request
                if (selDate.equals(Tools.getFormattedDateToday())) {
                    // All four requests share the same body object and token, and their replies
                    // may arrive in any order.
                    VolleyService vs = new VolleyService(this);
                    vs.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Activities_Count",
                            object, "AU", userData.getToken());
                    VolleyService vs2 = new VolleyService(this);
                    vs2.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_parentNotes_Count",
                            object, "PNU", userData.getToken());
                    VolleyService vs3 = new VolleyService(this);
                    vs3.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Childcheckinouts_Count",
                            object, "CCU", userData.getToken());
                    VolleyService vs4 = new VolleyService(this);
                    vs4.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_Staffcheckinouts_Count",
                            object, "SCU", userData.getToken());
                }else {
                    VolleyService vs = new VolleyService(this);
                    vs.tokenBase(Request.Method.POST, "https://api.example/Prod/api/Dashboard_PastDay_Count",
                            object, "ALLPast", userData.getToken());
                }
            } else {
                ((MainActivity)getActivity()).showSnack();
            }
        }
    }

    private void setupCalendarDates() {
        // Selecting a date updates the highlight and reloads the counts for that day; the popup
        // callback is left empty.
        horizontalCalendarView.setUpCalendar(4, selDate, new HorizontalCalendarView.OnCalendarListener() {
            @Override
            public void onDateSelected(String date) {
                // selDate has to be stored before calDashBoardApis runs, because that method reads
                // the field to build the time range.
                selDate = date;
                horizontalCalendarView.updateSelection(selDate);
                calDashBoardApis();
            }

            @Override
            public void onOpenDateSelectPopup() {
            }
        });

    }

    /**
     * Binds every view and sets up the adapters; it must run before anything that touches these
     * fields, since they stay null until it does.
     */
    private void initView(View view) {
        upgradeBtn = view.findViewById(R.id.upgrade_btn);
        upgradeLay = view.findViewById(R.id.upgrade_lay);
        upgradeText = view.findViewById(R.id.upgrade_text);
        helpMovableFB = view.findViewById(R.id.help_fab);
        nestedScrollView = view.findViewById(R.id.nested_scroll);
        getStartedMarkLay = view.findViewById(R.id.get_started_mark_lay);
        yellowSep = view.findViewById(R.id.yellow_sep);
        hamburgerIcon = view.findViewById(R.id.hamburger_icon);
        txPrgCount = view.findViewById(R.id.prg_count);
        horizontalCalendarView = view.findViewById(R.id.horiz_calendar_view);
        profileImage = view.findViewById(R.id.profile_pic);
        notiBadgeView = new QBadgeView(getActivity());
        arrowLayout = view.findViewById(R.id.arrow_lay);
        schoolNameText = view.findViewById(R.id.school_name_text);
        menuLay = view.findViewById(R.id.menu_icon);
        schoolSelLay = view.findViewById(R.id.school_sel_lay);
        atChildHeader = view.findViewById(R.id.children_header_with_count);
        atStaffHeader = view.findViewById(R.id.staff_header_with_count);
        childPresent = view.findViewById(R.id.stu_present_text);
        childAbsent = view.findViewById(R.id.stu_absent_text);
        childNotMarked = view.findViewById(R.id.stu_notmarked_text);
        staffpresent = view.findViewById(R.id.staff_present_text);
        staffAbsent = view.findViewById(R.id.staff_absent_text);
        staffNotMarked = view.findViewById(R.id.staff_notmarked_text);
        fromSchUpdates = view.findViewById(R.id.from_sch_text);
        fromSchChilds = view.findViewById(R.id.from_sch_child_text);
        fromSchoolNotes = view.findViewById(R.id.from_school_notes_text);
        fromParentNotes = view.findViewById(R.id.from_parents_notes_text);
        seeAllHeaderLay = view.findViewById(R.id.see_all_header_lay);

        myPager = view.findViewById(R.id.demo_pager);
        // The pager adapter is created with whatever listener holds at this point, so assigning
        // listener afterwards does not reach this adapter.
        mDemoViewPagerAdapter = new BaseViewPagerAdapter(getActivity(), R.layout.home_demo_item_lay, listener) {
            @Override
            public void loadContent(View view, int position, Object object) {
                TextView mainText = view.findViewById(R.id.tx_main);
                TextView hintText = view.findViewById(R.id.tx_hint);
                LinearLayout linearLayout = view.findViewById(R.id.tx_values_lay);
                ImageView demoImage = view.findViewById(R.id.img);
                // Every pager item is expected to be a GetStartedModel; any other type throws
                // ClassCastException here.
                GetStartedModel temp = (GetStartedModel) object;
                // An item with an image shows only the image; an item with a null or empty image
                // shows its name and short summary instead. Both branches set visibility because
                // pager views get rebound.
                if (temp.getImage() != null && !temp.getImage().isEmpty()) {
                    AppController.getInstance().setImage(temp.getImage(), R.drawable.photos_background, demoImage);
                    demoImage.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                } else {
                    // Clearing the drawable stops an image from an earlier binding showing through
                    // when the text layout is used.
                    demoImage.setImageDrawable(null);
                    demoImage.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                    mainText.setText(temp.getDisplayname());
                    hintText.setText(temp.getShortsummary());
                }
            }

            @Override
            public void setSubTitle(TextView textView, int position, Object object) {
            }
        };
        myPager.setAdapter(mDemoViewPagerAdapter);

        favView = view.findViewById(R.id.fav_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        favView.setLayoutManager(mLayoutManager);

        getStartedReView = view.findViewById(R.id.get_started_re_view);
        getStartedReView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        getStartedReView.setLayoutManager(mLayoutManager1);
        // The adapter keeps a reference to getStartedModelsList, so later changes must be made to
        // that same list, followed by a notify call.
        homeGetStartedAdapter = new HomeGetStartedAdapter(getActivity(), getStartedModelsList);
        getStartedReView.setAdapter(homeGetStartedAdapter);
        homeGetStartedAdapter.notifyDataSetChanged();

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        // This fragment is the refresh listener, so a pull-to-refresh calls its onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        childAtDetails = view.findViewById(R.id.child_att_card);
        staffAtDetails = view.findViewById(R.id.staff_att_card);
        schUpdateDetails = view.findViewById(R.id.sch_updated_card);
        parentUpdateDetails = view.findViewById(R.id.notes_card);

    }

}
