/*
 * Shows the notices for one section, whose title comes in through the fragment arguments, and lets
 * the user open any notice in NoticeBoardFragment. onCreate turns the title into a URL path
 * segment, and onViewCreated wires up the list and loads the signed-in user and current school,
 * which the request URL needs. The request goes out through VolleyService, and its answer comes
 * back to notifySuccess or notifyError. A successful answer is parsed and ordered by SortDataAsync
 * off the main thread, then copied into the notices list that the adapter renders.
 * Swipe-to-refresh repeats the same request, and the empty-state card replaces the list whenever
 * nothing is available.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.NoticeListAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.NoticeModel;
import com.lorrelix.kriyoschool.models.Prog;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.CustomPopupWindow;
import com.lorrelix.kriyoschool.utils.DataLostPop;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VolleyService calls back into this class through IResult, passing the request type string, and
 * the swipe container calls onRefresh.
 */
public class NoticesFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = NoticesFragment.class.getSimpleName();
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads the title
     * back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    /**
     * Section title, sent unchanged to NoticeBoardFragment under the key "programname".
     */
    String Title;
    /**
     * Title made safe for the request URL path, set in onCreate before any request is built.
     */
    String pgrNameNoSpace;
    Shared sp;
    Userdata userdata;
    NoticeListAdapter noticeListAdapter;
    Userdata.Details currentSchool;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * A plus sign wrapped in a font tag, so that Html.fromHtml gives it its own colour inside the
     * empty-state message.
     */
    String next = "<font color='#ff4181'>" + "'+'" + "</font>";
    String msg = "Never let Parents MISS any Important Notice!</br> To create a new Notice, Click on " + next + " button in the bottom right corner of this screen";
    SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView defaultText1, defaultText2;
    private ImageView imgInfo;
    private CustomPopupWindow infoPopup;
    private RecyclerView expandableListView;
    /**
     * One list object for the whole life of the fragment; it is passed to the adapter, and only
     * its contents are cleared and refilled.
     */
    private ArrayList<NoticeModel> notices = new ArrayList<>();
    private CardView mainCard, defaultCard;
    int i = 0;

    private DataLostPop dataLostPop;

    public NoticesFragment() {
    }

    /**
     * Stores the section number and title as arguments so they are restored with the fragment;
     * onCreate reads back only the title.
     */
    public static Fragment newInstance(int sectionNumber, String Title) {
        NoticesFragment fragment = new NoticesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, Title);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title = this.getArguments().getString(ARG_SECTION_TITLE);
        // URLEncoder encodes spaces as '+', which are then turned into %20 for a path segment, so
        // "Class 5 A" becomes "Class%205%20A"; a literal '+' in the title is already encoded as
        // %2B and is left alone.
        pgrNameNoSpace = URLEncoder.encode(Title).replaceAll("\\+", "%20");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_initialnotice, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((com.lorrelix.kriyoschool.activities.MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mainCard = view.findViewById(R.id.main_card);
        defaultCard = view.findViewById(R.id.default_card);
        defaultText1 = view.findViewById(R.id.text_1);
        defaultText2 = view.findViewById(R.id.text_2);

        defaultText1.setText("No Notices are added");
        // The message holds markup, so it goes through Html.fromHtml instead of being set as plain
        // text.
        defaultText2.setText(Html.fromHtml(msg));
        imgInfo = view.findViewById(R.id.img_info);

        expandableListView = view.findViewById(R.id.programs_listView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        expandableListView.setLayoutManager(manager);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(NoticesFragment.this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // The click listener builds the next screen from the tapped notice; archived notices get a
        // confirmation popup first.
        noticeListAdapter = new NoticeListAdapter(getActivity(), notices, new NoticeListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final NoticeModel event) {
                // A position of -1 means the row no longer maps to an adapter item, so the tap is
                // ignored.
                if (getActivity() != null && position != -1) {
                    // A status compared exactly with "Archive"; any other value, or null, opens
                    // the notice directly.
                    if (event.getStatus() != null && event.getStatus().equals("Archive")) {
                        dataLostPop = new DataLostPop(getActivity(), new DataLostPop.OnClick() {
                            @Override
                            public void onClickOk() {
                                if (dataLostPop != null) {
                                    dataLostPop.dismissDilog();
                                }
                                NoticeBoardFragment nf = new NoticeBoardFragment();
                                Bundle b = new Bundle();
                                b.putParcelable("noticeModel", event);
                                b.putString("programname", Title);
                                nf.setArguments(b);
                                ((MainActivity) getActivity()).replaceFragment(nf);
                            }
                        }, true);

                        // The popup is shown only while the activity is alive, and its header and
                        // message are set after it is shown.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            dataLostPop.show();
                            dataLostPop.setHeadeandMsg("Alert", "This is an archived message", 2);
                        }
                    } else {
                        // Same bundle as in the archived branch: the parcelable notice under
                        // "noticeModel" and the title under "programname".
                        NoticeBoardFragment nf = new NoticeBoardFragment();
                        Bundle b = new Bundle();
                        b.putParcelable("noticeModel", event);
                        b.putString("programname", Title);
                        nf.setArguments(b);
                        ((MainActivity) getActivity()).replaceFragment(nf);
                    }
                }
            }
        });
        expandableListView.addItemDecoration(new DividerDecorator(getActivity()));
        expandableListView.setItemAnimator(new DefaultItemAnimator());
        expandableListView.setAdapter(noticeListAdapter);
        // The user and school must be loaded before calApi, which reads the school id and the
        // token from them.
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());

        // If the view is rebuilt while this fragment object lives on, the notices field keeps its
        // earlier results, so the list is shown again without a new request.
        if (notices == null || notices.size() <= 0) {
            calApi();
        } else if (noticeListAdapter != null) {
            loaddata();
        }

        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    openInfoPopup(v);
                }
            }
        });
    }

    /**
     * Creates a new popup on each tap, and keeps it in infoPopup so onDestroy can close it.
     */
    private void openInfoPopup(View v) {
        infoPopup = new CustomPopupWindow(getActivity());
        infoPopup.initLayout(R.layout.popup_info_lay);
        TextView txt1 = infoPopup.getLayout().findViewById(R.id.txt1);
        String infoMsgSub = "Notices added or updated" + " in the last one year are displayed here to make the app function efficiently. To access all the notices, you can login to the web app at https://webapp.example";
        txt1.setText(infoMsgSub);
        try {
            // Linkify makes the web address in the text clickable; any failure while styling the
            // link is only logged to Crashlytics, and the popup still opens.
            Linkify.addLinks(txt1, Linkify.ALL);
            txt1.setLinksClickable(true);
            int colorWeb = getContext().getResources().getColor(R.color.link_color);
            txt1.setLinkTextColor(colorWeb);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(ex.getMessage());
        }
        if (getActivity() != null && infoPopup != null && !getActivity().isFinishing()) {
            infoPopup.showPopupWindow(v);
        }
    }

    /**
     * Sends the first load with request type "402", which notifySuccess uses to recognise the
     * answer; without a connection it shows the activity's snackbar instead.
     */
    private void calApi() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            mVolleyService.tokenBase(0, "https://api.school-app.example/Prod/api/get_School_Notice_Board/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace + "/School", null, "402", userdata.getToken());
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    /**
     * Shows either the list card or the empty-state card, depending on whether notices holds
     * anything.
     */
    private void loaddata() {
        if (notices != null && notices.size() > 0) {
            defaultCard.setVisibility(View.GONE);
            mainCard.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.VISIBLE);
            noticeListAdapter.setData(notices);
        } else {
            mainCard.setVisibility(View.GONE);
            defaultCard.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same request as calApi; notifySuccess or notifyError then stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            VolleyService mVolleyService = new VolleyService(this);
            String url = "https://api.school-app.example/Prod/api/get_School_Notice_Board/" + currentSchool.getSchoolid() + "/" + pgrNameNoSpace + "/School";
            mVolleyService.tokenBase(0, url, null, "402", userdata.getToken());
        } else {
            // With no request in flight, no callback would arrive to stop the spinner, so it is
            // stopped here.
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Answers with any other request type are ignored.
        if (requestType.equals("402")) {
            MyProgressDialog.dismiss();
            // The list is cleared, and the adapter told, before the background task refills it, so
            // a refresh never piles new results onto old ones.
            notices.clear();
            if (noticeListAdapter != null) {
                noticeListAdapter.notifyDataSetChanged();
            }
            mSwipeRefreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                JSONObject jsonObject = (JSONObject) response;
                try {
                    // The body must hold a boolean "status" and, when it is true, a "details"
                    // array; a missing key throws JSONException, which is only printed.
                    if (jsonObject.getBoolean("status")) {
                        JSONArray data = jsonObject.getJSONArray("details");
                        if (data.length() > 0) {
                            mainCard.setVisibility(View.VISIBLE);
                            defaultCard.setVisibility(View.GONE);
                            expandableListView.setVisibility(View.VISIBLE);
                            // The list card is shown at once, and the sorted rows arrive later in
                            // onPostExecute; the array is passed to the task as JSON text.
                            new SortDataAsync().execute(data.toString());
                        } else {
                            mainCard.setVisibility(View.GONE);
                            defaultCard.setVisibility(View.VISIBLE);
                            expandableListView.setVisibility(View.GONE);
                        }
                    } else {
                        mainCard.setVisibility(View.GONE);
                        defaultCard.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This task parses the notices and orders them into its own list off the main thread. The
     * shared notices list, which the adapter holds, is refilled from it on the main thread.
     */
    private class SortDataAsync extends AsyncTask<String, String, String> {
        /**
         * Filled only in doInBackground and read only in onPostExecute, which runs after it, so
         * the two threads never touch it at the same time.
         */
        private final ArrayList<NoticeModel> sorted = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Gson gs = new Gson();
            Type type = new TypeToken<ArrayList<NoticeModel>>() {
            }.getType();
            // Gson maps each element of the details array onto a NoticeModel.
            List<NoticeModel> list = gs.fromJson(strings[0], type);

            // The update lists are sorted, and the notices reordered, only when there is more than
            // one notice; a single notice is copied as it comes.
            if (list.size() > 1) {
                for (NoticeModel eventModel : list) {
                    // Puts each notice's update entries newest first, so get(0) is its latest
                    // update, which CustomComparator compares.
                    Collections.sort(eventModel.getUpdated(), new CustomComparator2());
                }
                // Orders the notices by latest update time, oldest first, before the loop below
                // reverses them.
                Collections.sort(list, new CustomComparator());

                // archived notices are kept at the end, the others are put in front
                int count = 0;
                // Non-archived notices are put at the front and archived ones just before the
                // archived block, so both groups end up newest first. For example, oldest-first
                // [N1, A1, N2, A2] goes [N1], then [N1, A1] with count 1, then [N2, N1, A1], then
                // [N2, N1, A2, A1] with count 2.
                for (int i = 0; i < list.size(); i++) {
                    if (sorted.isEmpty()) {
                        sorted.add(list.get(i));
                    } else {
                        if (list.get(i).getStatus() != null && list.get(i).getStatus().equals("Archive")) {
                            sorted.add(sorted.size() - count, list.get(i));
                            count++;
                        } else {
                            sorted.add(0, list.get(i));
                        }
                    }
                }

            } else {
                sorted.addAll(list);
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so the adapter's list is replaced and redrawn there, in one
            // step.
            notices.clear();
            notices.addAll(sorted);
            if (noticeListAdapter != null) {
                noticeListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Compares update times as text, without regard to case, and negates the result, which gives
     * newest first when the times are strings in a sortable year-first format.
     */
    private class CustomComparator2 implements java.util.Comparator<Prog.Updated> {
        @Override
        public int compare(Prog.Updated o1, Prog.Updated o2) {
            return o1.getUpdatedTime().compareToIgnoreCase(o2.getUpdatedTime()) * -1;
        }
    }

    /**
     * Compares the first update time of each notice as text, oldest first; it relies on
     * CustomComparator2 having already put the latest update at index 0.
     */
    public class CustomComparator implements java.util.Comparator<NoticeModel> {
        @Override
        public int compare(NoticeModel o1, NoticeModel o2) {
            return o1.getUpdated().get(0).getUpdatedTime().
                    compareToIgnoreCase(o2.getUpdated().get(0).getUpdatedTime());
        }
    }

    /**
     * Every error stops the progress dialog and the spinner, whatever its request type.
     */
    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        mSwipeRefreshLayout.setRefreshing(false);
        // On a network failure, the list and its cards are left as they are and only the snackbar
        // is shown.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else {
            // Any other error switches to the empty-state card.
            mainCard.setVisibility(View.GONE);
            defaultCard.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
            if (error instanceof ServerError) {
                try {
                    // The body is parsed as JSON before the status code is read, so a body that is
                    // not JSON throws, and the 498 check is skipped.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject errorObj = new JSONObject(responseBody);
                    int decodeErrorStatus = error.networkResponse.statusCode;
                    // A 498 status asks the activity to log the user out, passing this fragment to
                    // calAPILogout.
                    if (decodeErrorStatus == 498) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).calAPILogout(this);
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                }
            }
        }
    }

    /**
     * Stops the spinner and its animation, so it is not still spinning when the screen comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Logs a screen-view analytics event with a fixed screen name and this class's simple name,
     * each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Notices summary");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, TAG);
            FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    /**
     * The info popup is closed here so that it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (infoPopup != null) {
            if (infoPopup.isShowing()) {
                infoPopup.dismiss();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Closes the progress dialog, the spinner and the archive popup, because their views go away
     * with this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
        if (dataLostPop != null) {
            if (dataLostPop.isShowing()) {
                dataLostPop.dismiss();
            }
        }
    }
}
