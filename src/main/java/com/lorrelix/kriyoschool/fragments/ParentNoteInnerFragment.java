/*
 * Shows a paged list of parent note threads for the program named in the arguments. onCreate
 * URL-encodes that name for the request path. onViewCreated either shows threads already held in
 * notesList or asks for page 1, and the scroll listener adds a loading footer and asks for the
 * next page. calApi tags requests "notes" for page 1 and "nextNotes" for later pages, and
 * notifySuccess uses the tag to replace or append, count pages and detect the last page.
 * isLoading, isLastPage and isLoaded are shared by the listener, the callbacks and refreshData.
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
import com.lorrelix.kriyoschool.adapters.ParentsNoteAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.PreviousNoteModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.PaginationAdapterCallback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One program's tab of ParentNoteMainFragment: the parents' note threads of that program, newest
 * first, a page at a time (the next page loads when the list is scrolled to its end). A tap on a
 * thread opens ParentNoteAckFrag through ParentsNoteAdapter.
 */
public class ParentNoteInnerFragment extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener,
        PaginationAdapterCallback {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_TITLE = "section_title";
    /** All_ParentNotes answers this many threads a page; a shorter page is the last. */
    private static final int PAGE_SIZE = 10;
    /**
     * Title is the program name given to the adapter; pgrNameNoSpace is its encoded form used as a
     * path segment.
     */
    private String Title, pgrNameNoSpace;
    private Userdata userdata;
    private Userdata.Details currentSchool;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView notesView;
    private LinearLayout emptyContentLay;
    private ParentsNoteAdapter notesAdapter;
    private ArrayList<PreviousNoteModel> notesList = new ArrayList<>();
    /**
     * Last page received: reset to 1 on a "notes" answer and raised by one on each "nextNotes"
     * answer, because the tags carry no page number.
     */
    private int currentPage = 1;
    /**
     * isLoaded turns true after a successful answer and lets a recreated view reuse notesList
     * without a request.
     */
    private boolean isLoading = false, isLastPage = false, isLoaded = false;

    /**
     * onCreate reads the title without a null check, so the fragment must be built here or given
     * the same arguments.
     */
    public static Fragment newInstance(int sectionNumber, String title) {
        ParentNoteInnerFragment fragment = new ParentNoteInnerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Title = getArguments().getString(ARG_SECTION_TITLE);
        // URLEncoder writes a space as '+', which is replaced by %20 for use in a path: "Play
        // Group" becomes "Play+Group" and then "Play%20Group".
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
        text1.setText("No Parent Notes");
        text2.setText(Html.fromHtml("Notes sent by parents of this program's children are shown here"));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        notesView = view.findViewById(R.id.list_view);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        notesView.setLayoutManager(manager);
        notesView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter gets notesList itself, and setData passes the same list again after every
        // change.
        notesAdapter = new ParentsNoteAdapter(getActivity(), notesList, Title, this);
        notesView.setAdapter(notesAdapter);
        notesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll (dy > 0) that reaches the adapter's last item triggers a
                // load. The footer is added before the request so a loading row shows at once.
                if (!isLoading && !isLastPage && dy > 0
                        && manager.findLastVisibleItemPosition() >= notesAdapter.getItemCount() - 1) {
                    notesAdapter.addLoadingFooter();
                    calApi(currentPage + 1);
                }
            }
        });

        // A thread list kept from an earlier view is shown again; refreshData asks for a reload.
        if (isLoaded) {
            setData();
        } else {
            calApi(1);
        }
    }

    private void calApi(int page) {
        // A detached fragment sends nothing.
        if (getActivity() == null) return;
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            isLoading = true;
            // Page 1 is tagged "notes" and any later page "nextNotes"; notifySuccess relies on
            // exactly these two strings.
            new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/All_ParentNotes/"
                            + currentSchool.getSchoolid() + "/" + pgrNameNoSpace + "/" + page, null,
                    page == 1 ? "notes" : "nextNotes", userdata.getToken());
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            // An offline next-page load turns the footer into a retry row, which calls
            // retryPageLoad for the same page.
            if (page > 1) notesAdapter.showRetry(true, null);
            ((MainActivity) getActivity()).showSnack();
        }
    }

    private void setData() {
        notesAdapter.setData(notesList, Title);
        // The list and the empty-state layout are shown in turn, never both.
        if (notesList.size() > 0) {
            notesView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        } else {
            notesView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the first page; a tab whose view is gone reloads when it is shown again.
     */
    public void refreshData(String prgName) {
        // Clearing isLoaded makes the next onViewCreated ask for page 1 instead of reusing the
        // held threads.
        isLoaded = false;
        if (getView() != null) {
            calApi(1);
        }
    }

    @Override
    public void onRefresh() {
        // The list is replaced only when the page 1 answer arrives.
        calApi(1);
    }

    @Override
    public void retryPageLoad() {
        // currentPage is unchanged by a failure, so this asks again for the page that failed.
        calApi(currentPage + 1);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // isLoading is cleared before the view check, so an answer that arrives after the view is
        // gone still allows later loads; its data is dropped, and isLoaded keeps its old value.
        isLoading = false;
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        try {
            JSONObject reader = (JSONObject) response;
            if (reader.getBoolean("status")) {
                ArrayList<PreviousNoteModel> page = new Gson().fromJson(reader.getJSONArray("details").toString(),
                        new TypeToken<ArrayList<PreviousNoteModel>>() {
                        }.getType());
                // A "notes" answer replaces the list and resets the count; a "nextNotes" answer
                // removes the footer and counts up.
                if (requestType.equals("notes")) {
                    notesList.clear();
                    currentPage = 1;
                } else {
                    notesAdapter.removeLoadingFooter();
                    currentPage++;
                }
                notesList.addAll(page);
                // With 25 threads the pages hold 10, 10 and 5, so paging stops after the third;
                // with exactly 20, the third page comes back empty and ends it.
                isLastPage = page.size() < PAGE_SIZE;
                isLoaded = true;
                setData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        isLoading = false;
        if (getView() == null) return;
        mSwipeRefreshLayout.setRefreshing(false);
        // A failed next page leaves a retry row in the footer.
        if (requestType.equals("nextNotes")) {
            notesAdapter.showRetry(true, null);
        }
        if (error instanceof NetworkError) {
            ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            try {
                // The body is parsed before the status check, so the logout or toast runs only for
                // a JSON body; any other body ends in the empty catch.
                JSONObject reader = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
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
