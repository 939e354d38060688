/*
 * Shows one program's calendar events in a swipe-to-refresh list and fetches them again from the
 * school calendar API each time the view is built. onCreate reads the program title from the
 * arguments, encodes it for the URL and loads the user and current school from Shared.
 * onViewCreated wires the list, shows whatever events the fragment already holds, then calls
 * calApi. The reply comes back through the IResult callbacks: notifySuccess replaces the events
 * and redraws through setData, and notifyError stops the spinner and reports network, server or
 * token failures. A swipe runs the same calApi fetch.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.lorrelix.kriyoschool.adapters.NewCalendarAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.EventModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.services.VolleyService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One program's tab of Calender_Main: the school's events and holidays of that program, oldest
 * first. A tap opens View_Event_fragment. The list is fetched each time the view is made, so it
 * shows what an add or edit screen just saved when the user comes back.
 */
public class CalendersFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Argument keys written by newInstance; of the two, only the title key is read back, in
     * onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    /**
     * Title is the program name as given; pgrNameNoSpace is that name encoded for use as the last
     * path segment of the calendar URL.
     */
    private String Title, pgrNameNoSpace;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView eventsView;
    private LinearLayout emptyContentLay;
    private NewCalendarAdapter calendarAdapter;
    /**
     * Held on the fragment object, not the view, so a view rebuilt after coming back from another
     * screen starts with the last loaded events until the new reply lands.
     */
    private ArrayList<EventModel> events = new ArrayList<>();

    public static CalendersFragment newInstance(int sectionNumber, String title) {
        CalendersFragment fragment = new CalendersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are expected to come from newInstance; a fragment made without them fails
        // here.
        Title = getArguments().getString(ARG_SECTION_TITLE);
        // URLEncoder encodes a space as '+', which a path segment would not read as a space, so
        // each '+' becomes %20: "Nursery A" becomes "Nursery%20A". A literal '+' in the title is
        // already %2B by this point, so only spaces are changed.
        pgrNameNoSpace = URLEncoder.encode(Title, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
        Shared sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_tab_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        TextView text1 = view.findViewById(R.id.text_1);
        TextView text2 = view.findViewById(R.id.text_2);
        text1.setText("No Events or Holidays are added");
        text2.setText(Html.fromHtml("To add an event or a holiday, click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen"));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        eventsView = view.findViewById(R.id.list_view);
        eventsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        eventsView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        calendarAdapter = new NewCalendarAdapter(getActivity(), new NewCalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, EventModel model) {
                // The click can arrive after the fragment is detached, and without an activity
                // there is no MainActivity to swap screens.
                if (getActivity() != null) {
                    View_Event_fragment fragment = new View_Event_fragment();
                    Bundle bundle = new Bundle();
                    // The event travels as a Parcelable together with the program title, so the
                    // detail screen needs no second fetch.
                    bundle.putParcelable("event", model);
                    bundle.putString("programname", Title);
                    fragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });
        eventsView.setAdapter(calendarAdapter);
        // setData runs before the request so the list or the empty-state panel is right at once;
        // calApi then replaces the data when the server answers.
        setData();
        calApi();
    }

    private void calApi() {
        // Guards the swipe and view paths against a detached fragment, since the cast below needs
        // the hosting MainActivity.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/school_calender/"
                    + currentSchool.getSchoolid() + "/" + pgrNameNoSpace, null, "events", userdata.getToken());
        } else {
            // The swipe gesture turns the spinner on by itself, so it has to be turned off when no
            // request is sent.
            mSwipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void setData() {
        // Chooses between the list and the empty-state panel by size: zero events hides the
        // RecyclerView and shows the message set in onViewCreated.
        calendarAdapter.setData(events);
        if (events.size() > 0) {
            eventsView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            eventsView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        calApi();
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // A reply can come after the view is gone, when the views held in fields belong to a
        // destroyed layout, so it is dropped. A response with status false leaves the shown list
        // as it was.
        if (requestType.equals("events") && getView() != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            try {
                JSONObject reader = (JSONObject) response;
                if (reader.getBoolean("status")) {
                    List<EventModel> list = new Gson().fromJson(reader.getJSONArray("details").toString(),
                            new TypeToken<ArrayList<EventModel>>() {
                            }.getType());
                    // The list is refilled in place, so setData hands the same list object to the
                    // adapter again.
                    events.clear();
                    events.addAll(list);
                    setData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // requestType is not checked, because every error on this screen comes from the events
        // fetch.
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        if (error instanceof NetworkError) {
            ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                JSONObject reader = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                // A 498 status hands this fragment to MainActivity.calAPILogout, and any other
                // server error shows the body's message. A body that is not JSON with a message
                // ends in the empty catch with nothing shown. Errors other than network and server
                // errors only stop the spinner.
                if (error.networkResponse.statusCode == 498) {
                    ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    AppController.getInstance().setToast(reader.getString("message"));
                }
            } catch (JSONException e) {
            }
        }
    }
}
