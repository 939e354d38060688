/*
 * Pages through the school's history entries, keeping everything loaded in entries and rebuilding
 * the grouped rows from it whenever the data or the sort changes. loadPage sends one GET per page
 * and uses the page number as the request tag. notifySuccess reads that tag back, replaces the
 * entries on page 1 and appends on later pages, and marks the last page when a reply comes back
 * short. The scroll listener asks for the next page behind a loading footer. A failed page turns
 * the footer into a retry, which calls back retryPageLoad. Pull-to-refresh and results from a
 * details screen reload from page 1. The flags loading and lastPage, the adapter's isLoadingAdded
 * and the page counter together keep page requests from overlapping.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Intent;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SchActLogSummaryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school activity log: every post and attendance mark of the school, newest first, a page at
 * a time as the list is scrolled, grouped under headers by the sort the first header offers (day
 * for "Time", activity or sender). A row opens its details (attendance marks their children).
 */
public class SchActLogSummaryFrag extends Fragment implements IResult, SchActLogSummaryAdapter.SortClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read once in onCreate. The token and the school id are used for every page request.
     */
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView defaultText;
    private SchActLogSummaryAdapter adapter;
    private final ArrayList<HistoryModel> entries = new ArrayList<>();
    /**
     * "Activity" groups by activity and "Sender" by sender. Any other value, including the default
     * "Time", groups by day.
     */
    private String sortBy = "Time";
    /**
     * The last page that loaded successfully. 0 means nothing has loaded, which onViewCreated uses
     * to choose between fetching and redrawing.
     */
    private int page = 0;
    /**
     * loading is true while a request is out. lastPage is set once a page comes back shorter than
     * a full page.
     */
    private boolean loading, lastPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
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
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("School Activity Log");

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        defaultText = view.findViewById(R.id.default_text);
        RecyclerView actLogView = view.findViewById(R.id.act_log_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        actLogView.setLayoutManager(layoutManager);
        // Built from the entries this fragment already holds, so a recreated view shows the pages
        // loaded earlier straight away.
        adapter = new SchActLogSummaryAdapter(getActivity(), rows(), sortBy, this, this, 2);
        actLogView.setAdapter(adapter);
        actLogView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A footer left showing retry takes the next request, so scrolling adds no second one.
                if (!loading && !lastPage && !adapter.isLoadingAdded && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    // Set before posting, so scroll events that arrive before the posted runnable
                    // runs cannot queue a second load.
                    loading = true;
                    // Scroll callbacks can run inside a layout pass, where the list can't change.
                    recyclerView.post(() -> {
                        adapter.isLoadingAdded = true;
                        adapter.addLoadingFooter();
                        loadPage(page + 1);
                    });
                }
            }
        });
        // Coming back from a row's details keeps the pages already loaded.
        if (page == 0) {
            // The first visit loads page 1 behind the progress dialog.
            loadPage(1);
        } else {
            showRows();
        }
    }

    private void loadPage(int p) {
        // Returns when the fragment is detached, for example when a refresh arrives after leaving
        // the screen.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            loading = true;
            // Only the first page blocks the screen with the dialog. Later pages show the list
            // footer instead.
            if (p == 1) MyProgressDialog.show(getActivity(), R.string.wait_message);
            // The page number is both the last path segment and the request tag. Page 3 is
            // requested as ".../<schoolid>/3" with tag "3", which notifySuccess parses back.
            new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Default_History/"
                    + currentSchool.getSchoolid() + "/" + p, null, String.valueOf(p), userdata.getToken());
        } else {
            loading = false;
            swipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
            // When a later page is requested offline, the footer the scroll added switches to
            // retry instead of spinning forever.
            if (p > 1 && adapter.isLoadingAdded) adapter.showRetry(true, null);
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        loading = false;
        MyProgressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject object = (JSONObject) response;
            if (object.getBoolean("status")) {
                List<HistoryModel> list = new Gson().fromJson(object.getJSONArray("details").toString(), new TypeToken<List<HistoryModel>>() {
                }.getType());
                // page changes only on success, so after a failure page + 1 asks for the same page
                // again.
                page = Integer.parseInt(requestType);
                // Page 1 replaces the list, which covers refreshes and reloads. Later pages append
                // to it.
                if (page == 1) entries.clear();
                entries.addAll(list);
                // A reply shorter than Fragment_summary.PAGE_SIZE ends paging. A reply of exactly
                // that size still allows one more request, which may come back empty.
                lastPage = list.size() < Fragment_summary.PAGE_SIZE;
                showRows();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Redraws the entries grouped for the current sort; a loading footer goes with the old rows. */
    private void showRows() {
        // Reset so the scroll listener can add a footer again once new rows are shown.
        adapter.isLoadingAdded = false;
        adapter.setData(rows(), sortBy, 2);
        // The empty message depends on entries, not on rows, so header rows alone never hide it.
        if (entries.isEmpty()) {
            defaultText.setText("No activities are posted yet");
            defaultText.setVisibility(View.VISIBLE);
        } else {
            defaultText.setVisibility(View.GONE);
        }
    }

    /**
     * The entries under a header row (a HistoryModel with only its header set) per group: the day
     * for "Time", the activity (attendance marks together) or the sender; groups keep the order of
     * their newest entry.
     */
    private ArrayList<HistoryModel> rows() {
        // Locale.US keeps the month abbreviations in English whatever the device locale is. The
        // day is taken in the device's time zone.
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        Map<String, List<HistoryModel>> groups = new LinkedHashMap<>();
        for (HistoryModel entry : entries) {
            String key;
            if (sortBy.equals("Activity")) {
                // Every activity whose name contains "Checked" falls under one "Attendance" group.
                // Any other activity forms a group under its own name.
                key = entry.getActivityname().contains("Checked") ? "Attendance" : entry.getActivityname();
            } else if (sortBy.equals("Sender")) {
                key = entry.getTeachername();
            } else {
                // createdOn holds epoch milliseconds as a string, which is parsed to a long and
                // formatted as day, short month and year.
                key = day.format(new Date(Long.parseLong(entry.getCreatedOn())));
            }
            // LinkedHashMap keeps keys in first-seen order. Because entries arrive newest first,
            // groups appear in the order of their newest entry.
            if (!groups.containsKey(key)) groups.put(key, new ArrayList<>());
            groups.get(key).add(entry);
        }
        ArrayList<HistoryModel> out = new ArrayList<>();
        for (Map.Entry<String, List<HistoryModel>> group : groups.entrySet()) {
            // A header row carries only its header text, with no entry data.
            HistoryModel header = new HistoryModel();
            header.setHeader(group.getKey());
            out.add(header);
            out.addAll(group.getValue());
        }
        return out;
    }

    @Override
    public void onOpenSortOptions(String sortBy) {
        // Regrouping works on the entries already loaded and sends no request.
        this.sortBy = sortBy;
        showRows();
    }

    @Override
    public void retryPageLoad() {
        // The retry footer asks again for the page after the last successful one.
        loadPage(page + 1);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1, which replaces the entries once the reply succeeds.
        loadPage(1);
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        loading = false;
        MyProgressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        String message = null;
        if (error instanceof NetworkError) {
            if (getActivity() != null) ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is read before the status check. A 498 reply returns before it reaches
                // the footer.
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) ((MainActivity) getActivity()).calAPILogout(this);
                    return;
                }
                // The server's message is also passed to showRetry, so the retry footer can show
                // it.
                message = new JSONObject(body).getString("message");
                AppController.getInstance().setToast(message);
            } catch (JSONException ignored) {
            }
        }
        // A later page that failed leaves its footer showing retry.
        if (!"1".equals(requestType) && adapter.isLoadingAdded) {
            adapter.showRetry(true, message);
        }
    }

    /** A post deleted on its details screen (254 from the adapter's rows): the log reloads. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code resets paging. With page at 0, the next view creation fetches again
        // instead of redrawing.
        if (requestCode == 254 || requestCode == 253) {
            page = 0;
            lastPage = false;
            // With no view, nothing loads now, and onViewCreated loads page 1 when the view comes
            // back.
            if (getView() != null) loadPage(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away while page 1 is still loading.
        MyProgressDialog.dismiss();
    }
}
