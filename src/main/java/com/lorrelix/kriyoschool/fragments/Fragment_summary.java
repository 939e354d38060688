/*
 * Loads one child's log from a paged endpoint and shows it under day headers. onViewCreated sets
 * up the list and asks for page 1 unless pages are already held. The scroll listener asks for the
 * next page once the last row is visible. loadPage sends the page number as the request tag, and
 * notifySuccess reads that tag back to replace or extend entries and to rebuild rows through
 * withDayHeaders. The loading flag blocks overlapping requests, and lastPage stops paging after a
 * short page; refresh and a return from a details screen start again at page 1.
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
import com.lorrelix.kriyoschool.adapters.GetHistoryListAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HistoryModel;
import com.lorrelix.kriyoschool.models.SummaryChiledModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.PaginationAdapterCallback;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One child's activity log (the child daily report): the activities the child was tagged in and
 * the child's attendance marks, newest first under a header per day, a page at a time as the list
 * is scrolled. A row opens its details. Arguments: "chiled_data" (the child) and "title" (its
 * program).
 */
public class Fragment_summary extends Fragment implements IResult, PaginationAdapterCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Length of a full server page; a shorter page ends paging. RecentDiarySummaryFrag reads this
     * too, so a change here affects both screens.
     */
    static final int PAGE_SIZE = 20;

    /**
     * Read from the arguments with no fallback; onViewCreated, loadPage and showRows all
     * dereference it, so the "chiled_data" argument is required.
     */
    private SummaryChiledModel child;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView actLogView;
    private TextView defaultText;
    private GetHistoryListAdapter adapter;
    /** The entries loaded so far, and the rows shown: the entries with a header row before each day. */
    private final ArrayList<HistoryModel> entries = new ArrayList<>();
    /**
     * This is the same list object handed to the adapter, so showRows clears and refills it in
     * place instead of assigning a new list.
     */
    private final ArrayList<HistoryModel> rows = new ArrayList<>();
    /**
     * Number of the last page received, 0 until the first answer; onViewCreated treats 0 as
     * nothing loaded, and the next request asks for page + 1.
     */
    private int page = 0;
    /**
     * loading is true from sending a request until its success or error callback; lastPage comes
     * from the size of the last page received.
     */
    private boolean loading, lastPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        // The token and current school are read once here and used in every request.
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
        if (getArguments() != null) {
            child = getArguments().getParcelable("chiled_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_log_list_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity: the lines below cast to it to lock portrait and the
        // drawer, hide the header icons and profile picture, and show the child's first name as
        // the title.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(((MainActivity) getActivity()).captilizeFirstLetter(child.getFirstname()));

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        defaultText = view.findViewById(R.id.default_text);
        actLogView = view.findViewById(R.id.act_log_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        actLogView.setLayoutManager(layoutManager);
        adapter = new GetHistoryListAdapter(getActivity(), rows, this, this);
        actLogView.setAdapter(adapter);
        actLogView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // rows includes header rows, so the test uses rows.size(): 20 entries over 3 days
                // give 23 rows, and the next page is requested once position 22 is visible. While
                // a request is in flight, scrolling does nothing.
                if (!loading && !lastPage && layoutManager.findLastVisibleItemPosition() >= rows.size() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        // Coming back from a row's details keeps the pages already loaded.
        if (page == 0) {
            loadPage(1);
        } else {
            showRows();
        }
    }

    private void loadPage(int p) {
        // A detached fragment sends nothing.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            loading = true;
            // The blocking dialog appears only for the first page; later pages load under the
            // visible list.
            if (p == 1) MyProgressDialog.show(getActivity(), R.string.wait_message);
            // The tag is the page number as text, and notifySuccess parses it back to learn which
            // page arrived.
            new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Child_Activities_With_PaginationAndDate/"
                    + currentSchool.getSchoolid() + "/" + child.getId() + "/" + p, null, String.valueOf(p), userdata.getToken());
        } else {
            // Offline, only the refresh spinner stops; loading stays false, so a later scroll or
            // refresh can try again.
            swipeRefreshLayout.setRefreshing(false);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Every progress indicator is cleared before parsing, so a JSON failure leaves none on
        // screen.
        loading = false;
        MyProgressDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject object = (JSONObject) response;
            // An answer with status false leaves entries, page and lastPage unchanged.
            if (object.getBoolean("status")) {
                List<HistoryModel> list = new Gson().fromJson(object.getJSONArray("details").toString(), new TypeToken<List<HistoryModel>>() {
                }.getType());
                // The page is set from the tag, not incremented, so a refresh answer puts the
                // count back to 1.
                page = Integer.parseInt(requestType);
                // Old entries stay until page 1 actually arrives, so the list is not blank during
                // a refresh.
                if (page == 1) entries.clear();
                entries.addAll(list);
                // With 45 entries the pages hold 20, 20 and 5, so paging stops after page 3. With
                // exactly 40, page 3 comes back empty and ends it.
                lastPage = list.size() < PAGE_SIZE;
                showRows();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showRows() {
        rows.clear();
        rows.addAll(withDayHeaders(entries));
        adapter.notifyDataSetChanged();
        if (entries.isEmpty()) {
            defaultText.setText("No activities for " + child.getFirstname() + " yet");
            defaultText.setVisibility(View.VISIBLE);
        } else {
            defaultText.setVisibility(View.GONE);
        }
    }

    /** The entries (newest first) with a header row (header "1", name the day) before each day. */
    static ArrayList<HistoryModel> withDayHeaders(List<HistoryModel> entries) {
        ArrayList<HistoryModel> out = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // Each entry's created-on text is parsed as epoch milliseconds (Long.parseLong throws on
        // non-numeric text). It is formatted in the device's default time zone with US month
        // names.
        String last = null;
        for (HistoryModel entry : entries) {
            String label = day.format(new Date(Long.parseLong(entry.getCreatedOn())));
            // A header is added only when the day differs from the previous entry's, so entries
            // must arrive grouped by day. Days A, A, B give header A, entry, entry, header B,
            // entry, while A, B, A would give two A headers.
            if (!label.equals(last)) {
                HistoryModel header = new HistoryModel();
                // A header row is a bare HistoryModel with header "1" and the day label as its
                // name.
                header.setHeader("1");
                header.setName(label);
                out.add(header);
                last = label;
            }
            out.add(entry);
        }
        return out;
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The same cleanup as on success runs, so a failed request never leaves loading stuck
        // true.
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
                // toast the body's "message", and a body that is not JSON or lacks "message" is
                // silently ignored.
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
        // Retries the page after the last one received.
        loadPage(page + 1);
    }

    @Override
    public void onRefresh() {
        // Refresh starts again at page 1, and the entries are replaced when that answer arrives.
        loadPage(1);
    }

    /** A post deleted on its details screen (253 from the adapter's rows): the log reloads. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 253 || requestCode == 254) {
            // Resetting page to 0 makes a view created later load page 1; with the view present,
            // page 1 loads now. lastPage is cleared so scrolling can page again.
            page = 0;
            lastPage = false;
            if (getView() != null) loadPage(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a first-page dialog that would otherwise outlive the view while its request is
        // still pending.
        MyProgressDialog.dismiss();
    }
}
