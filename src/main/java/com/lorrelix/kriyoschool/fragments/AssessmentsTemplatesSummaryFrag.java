/*
 * Shows the current school's assessment templates in a list sorted by name and passes the tapped
 * template to the host activity. onCreate loads the saved user and school, onViewCreated sets up
 * MainActivity's header and binds the views, and then the first fetch starts. A swipe starts the
 * same fetch. VolleyService reports back through notifySuccess or notifyError under the tag
 * "getTemplates". templatesList is the adapter's backing list, so each response is copied into it
 * in place. onAttach requires the host to implement SelectedAssessmentTemplateListener.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.SelectBillTemplatesAdapter;
import com.lorrelix.kriyoschool.decorators.DividerDecorator;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AssessmentTemplate;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback (IResult) and swipe listener, so both the fetch and the refresh
 * gesture come back into this one instance.
 */
public class AssessmentsTemplatesSummaryFrag extends Fragment implements IResult, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in initView, so it is null until the view exists; the callbacks check it for that
     * reason.
     */
    public SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout emptyContentLay;

    private FloatingActionButton addFab;

    /**
     * Kept in a field so onDestroyView can dismiss a popup that is still showing.
     */
    private TextWithSingleButtonPopup alertDialog;

    private RecyclerView templatesView;

    private Userdata userdata;
    private Shared sp;

    /**
     * Its school id ends the request path in callGetApi.
     */
    private Userdata.Details userSchool;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private SelectedAssessmentTemplateListener selAssListener;

    private TextView emptyText1, emptyText2;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned,
     * or the list on screen would stop following it.
     */
    private ArrayList<AssessmentTemplate> templatesList = new ArrayList<>();
    private SelectBillTemplatesAdapter selectBillTemplatesAdapter;

    public interface SelectedAssessmentTemplateListener {
        void selectedAssessmentTemplate(AssessmentTemplate assTemplate);
    }

    /**
     * Case-insensitive order by assessment name, e.g. "maths" sorts before "Science", where plain
     * compareTo would put "Science" first because uppercase letters sort earlier; both names must
     * be non-null.
     */
    public class CustomComparater implements Comparator<AssessmentTemplate> {
        @Override
        public int compare(AssessmentTemplate o1, AssessmentTemplate o2) {
            return o1.getAssessmentName().compareToIgnoreCase(o2.getAssessmentName());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        userdata = sp.getuserData(getActivity());
        userSchool = sp.getCurrentSchool(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ass_templates_summary_frag_lay, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);

        ((MainActivity) getActivity()).center_title1.setText("Select a template");

        initView(view);

        // An argument of 0 marks a first load, which shows the blocking progress dialog instead of
        // relying on the swipe spinner.
        callGetApi(0);

        templatesView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                templatesView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                // The position indexes templatesList directly, which is valid because the adapter
                // draws its rows from that same list in the same order.
                AssessmentTemplate temp = templatesList.get(position);
                selAssListener.selectedAssessmentTemplate(temp);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlertPopup();
            }
        });

    }


    private void openAlertPopup() {
        String message = "You can create templates in web app at school-web.example";
        // The button callback does nothing extra; the popup only tells the user where templates
        // are created.
        alertDialog = new TextWithSingleButtonPopup(getActivity(), message, new TextWithSingleButtonPopup.btnClickListener() {
            @Override
            public void onClickBtn() {

            }
        });
        // With both cancel flags off, neither a back press nor a tap outside closes the popup.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // Showing a dialog for a finishing or detached activity fails with a window error, so it
        // is shown only while the activity is alive.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (alertDialog != null) {
                alertDialog.show();
            }
        }
    }

    /**
     * isSwipe is 0 for the first load (progress dialog) and 1 for a pull-to-refresh, where the
     * swipe spinner is already showing.
     */
    private void callGetApi(int isSwipe) {
        if (getActivity() != null) {
            // Without a connection no request is sent, so neither callback runs and a running
            // swipe spinner is stopped here.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                if (isSwipe == 0) {
                    MyProgressDialog.show(getActivity(), R.string.wait_message);
                }
                VolleyService mVolleyService = new VolleyService(this);
                String URL = "https://school-api.example/Prod/api/getAll_Assessmenttemplates/" + userSchool.getSchoolid();
                // The tag "getTemplates" is what notifySuccess matches to parse this response.
                mVolleyService.tokenBase(0, URL, null, "getTemplates", userdata.getToken());
            } else {
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        emptyContentLay = (LinearLayout) view.findViewById(R.id.empty_content_lay);
        emptyText1 = (TextView) view.findViewById(R.id.text_1);
        emptyText2 = (TextView) view.findViewById(R.id.text_2);
        emptyText1.setText("No Assessment Templates added");
        emptyText2.setText("You can add a Assessment Template in Web app");

        templatesView = view.findViewById(R.id.ass_templates_list);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        templatesView.setLayoutManager(manager);
        templatesView.addItemDecoration(new DividerDecorator(getActivity()));
        // The adapter wraps templatesList, so later changes only need a notifyDataSetChanged.
        selectBillTemplatesAdapter = new SelectBillTemplatesAdapter(getActivity(), templatesList);
        templatesView.setAdapter(selectBillTemplatesAdapter);

        addFab = (FloatingActionButton) view.findViewById(R.id.add_fab);
    }

    @Override
    public void onRefresh() {
        callGetApi(1);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The dialog and the spinner are cleared before the tag check, so whichever one started
        // the request is stopped.
        MyProgressDialog.dismiss();
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (requestType.equals("getTemplates")) {
            JSONObject apiObj = (JSONObject) response;
            try {
                // A missing "status" or "details" key throws JSONException, which is caught below
                // and leaves the current list unchanged.
                boolean status = apiObj.getBoolean("status");
                if (status) {
                    JSONArray mJsonArray = apiObj.getJSONArray("details");
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds
                    // AssessmentTemplate objects and not plain maps.
                    Type type = new TypeToken<List<AssessmentTemplate>>() {
                    }.getType();
                    ArrayList<AssessmentTemplate> tempList = gson.fromJson(mJsonArray.toString(), type);
                    // Sorting the fresh copy before it is copied in means the list and the adapter
                    // never show an unsorted state.
                    Collections.sort(tempList, new CustomComparater());

                    // Clear then addAll keeps the adapter's reference; e.g. a refresh returning 3
                    // templates replaces the old rows with exactly those 3.
                    templatesList.clear();
                    templatesList.addAll(tempList);
                    selectBillTemplatesAdapter.notifyDataSetChanged();

                    // An empty "details" array hides the list and shows the empty-state text set
                    // in initView.
                    if (templatesList.size() > 0) {
                        templatesView.setVisibility(View.VISIBLE);
                        emptyContentLay.setVisibility(View.GONE);
                    } else {
                        templatesView.setVisibility(View.GONE);
                        emptyContentLay.setVisibility(View.VISIBLE);

                    }

                } else {
                    apiObj.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // On any error the spinner is stopped along with the dialog, so a failed refresh does not
        // keep spinning.
        mSwipeRefreshLayout.setRefreshing(false);
        String json = null, message, code;
        NetworkResponse response = error.networkResponse;
        // NetworkError shows the activity's snackbar, and ServerError parses the body; other error
        // types only clear the dialog and spinner.
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {
                json = new String(response.data, StandardCharsets.UTF_8);
                code = String.valueOf(response.statusCode);
                JSONObject mainObj = new JSONObject(json);
                message = mainObj.getString("message");
                // Status code 498 hands over to MainActivity's logout call with this fragment as
                // callback; any other code shows the server's "message" as a toast.
                if (code.equals("498")) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e1) {
            }
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof AssessmentsTemplatesSummaryFrag.SelectedAssessmentTemplateListener) {
            selAssListener = (AssessmentsTemplatesSummaryFrag.SelectedAssessmentTemplateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        selAssListener = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner and closes both dialogs so nothing outlives the view.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MyProgressDialog.dismiss();
    }
}
