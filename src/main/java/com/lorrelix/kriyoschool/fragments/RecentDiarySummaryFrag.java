/*
 * Loads the school's diary history from a paged endpoint and shows it under day headers, using the
 * same flow as Fragment_summary. That flow is page-numbered request tags, a loading guard, a
 * last-page test against Fragment_summary.PAGE_SIZE, and row building through
 * Fragment_summary.withDayHeaders. Unlike that screen, it asks for page 1 every time its view is
 * created, and its add button opens NewDiaryFragment. Errors clear the loading state and then show
 * a snack or a toast, or call calAPILogout.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.GetHistoryListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PaginationAdapterCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school's recent diary posts, newest first under a header per day, a page at a time as the
 * list is scrolled. A post opens its details (likes, comments, edit, delete); the add button
 * writes a new post.
 */
public class RecentDiarySummaryFrag extends Fragment implements IResult, PaginationAdapterCallback, SwipeRefreshLayout.OnRefreshListener {
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView actLogView;
    private TextView defaultText;
    private GetHistoryListAdapter adapter;
    /** The entries loaded so far, and the rows shown: the entries with a header row before each day. */
    private final ArrayList<HistoryModel> entries = new ArrayList<>();
    /**
     * Both lists outlive the view, and the new adapter gets the same rows, so a recreated view
     * shows the previous posts until the page 1 answer replaces them.
     */
    private final ArrayList<HistoryModel> rows = new ArrayList<>();
    /**
     * Number of the last page received, taken from the answer's tag; 0 before any answer.
     */
    private int page = 0;
    /**
     * loading guards against overlapping requests; lastPage stops paging after a short page.
     */
    private boolean loading, lastPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        // The token and current school are read once here and used in every request.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_log_list_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity: the lines below cast to it to lock portrait and the
        // drawer, hide the header icons and profile picture, and set the title "Diary".
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Diary");

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        defaultText = view.findViewById(R.id.default_text);
        FloatingActionButton addFab = view.findViewById(R.id.addFab);
        addFab.show();
        // Replacing the fragment destroys this view, and coming back runs onViewCreated, which
        // loads page 1 again.
        addFab.setOnClickListener(v -> ((MainActivity) getActivity()).replaceFragment(new NewDiaryFragment()));
        actLogView = view.findViewById(R.id.act_log_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        actLogView.setLayoutManager(layoutManager);
        adapter = new GetHistoryListAdapter(getActivity(), rows, this, this);
        actLogView.setAdapter(adapter);
        actLogView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // rows includes header rows, so the index is compared with rows.size(), and
                // scrolling during a request does nothing.
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= rows.size() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        // Shown again (back from a new post, or from a row's details where the post may have been deleted) it loads again.
        loadPage(1);
    }

    private void loadPage(int p) {
        // A detached fragment sends nothing.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            loading = true;
            // The blocking dialog appears only for the first page.
            if (p == 1) MyProgressDialog.show(getActivity(), R.string.wait_message);
            // The school id and the fixed "Diary" segment form the path; the page number as text
            // is the tag that notifySuccess parses back.
            new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/History_Search_Pagination3.1/"
                    + currentSchool.getSchoolid() + "/Diary/" + p, null, String.valueOf(p), userdata.getToken());
        } else {
            swipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        loading = false;
        MyProgressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject object = (JSONObject) response;
            // An answer with status false leaves entries, page and lastPage unchanged.
            if (object.getBoolean("status")) {
                List<HistoryModel> list = new Gson().fromJson(object.getJSONArray("details").toString(), new TypeToken<List<HistoryModel>>() {
                }.getType());
                page = Integer.parseInt(requestType);
                // Entries are replaced only when page 1 arrives and are appended for any later
                // page.
                if (page == 1) entries.clear();
                entries.addAll(list);
                // Uses the same page length of 20 as the child log.
                lastPage = list.size() < Fragment_summary.PAGE_SIZE;
                showRows();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRows() {
        rows.clear();
        // The shared helper parses each entry's created-on text as epoch milliseconds and needs
        // the entries grouped by day.
        rows.addAll(Fragment_summary.withDayHeaders(entries));
        adapter.notifyDataSetChanged();
        if (entries.isEmpty()) {
            defaultText.setText("No diary posts yet");
            defaultText.setVisibility(View.VISIBLE);
        } else {
            defaultText.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        loading = false;
        MyProgressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        // Error types other than network or server errors only clear the loading state.
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                // A 498 status calls calAPILogout without reading the body. Other server errors
                // toast the body's "message", and a body that is not JSON is silently ignored.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(this);
                } else {
                    AppController.getInstance().setToast(new JSONObject(body).getString("message"));
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void retryPageLoad() {
        // Asks for the page after the last one received.
        loadPage(page + 1);
    }

    @Override
    public void onRefresh() {
        // Starts again at page 1, and the entries are replaced when that answer arrives.
        loadPage(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a first-page dialog whose request is still pending when the view goes away.
        MyProgressDialog.dismiss();
    }
}
