/*
 * Lists a school's CCTV links grouped by program. On the first view creation it requests the links
 * for the selected school with the user's token, and the IResult callbacks receive the answer.
 * notifySuccess turns the "details" array into CCTVModel objects, sorts them by program name and
 * hands them to setSections, which builds one collapsible ExpandableSection per program in a
 * SectionedRecyclerViewAdapter. The fetched list and the counter i live on the fragment instance,
 * so a rebuilt view redraws the cached list without another request. Tapping a link opens it in
 * VideoPlayFragment through MainActivity, or shows an alert if the link is blank.
 */
package com.lorrelix.kriyoschool.fragments;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.CCTVModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.TextWithSingleButtonPopup;
import com.lorrelix.kriyoschool.views.CustomFontTextView;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.Section;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionParameters;
import com.lorrelix.kriyoschool.views.sectionRecyclerView.SectionedRecyclerViewAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCTVFragment extends Fragment implements IResult {

    /**
     * Preference helper used in onCreate to read the stored school and user; both are read once
     * per fragment instance, so a school chosen after onCreate is not seen by this instance.
     */
    private Shared sp;
    /**
     * userdata is the logged-in user's data
     **/
    private Userdata userdata;
    /**
     * currentUser is the currently selected school's details
     **/
    private Userdata.Details currentUser;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionAdapter;
    private CustomFontTextView hintText;
    /**
     * Program rows from the last successful response, already sorted; kept across view rebuilds
     * and read by setSections and by the else branch of onViewCreated.
     */
    private ArrayList<CCTVModel> linksList = new ArrayList<>();
    /**
     * Kept so onDestroyView can dismiss an alert that is still on screen when the view goes away.
     */
    private TextWithSingleButtonPopup alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new Shared();
        // Both reads need the hosting activity; calApi later uses the school id and token from
        // them, so onCreate must have run before the request.
        currentUser = sp.getCurrentSchool(getActivity());
        userdata = sp.getuserData(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cctv_frag_lay, container, false);
    }

    /**
     * Counts view creations that fetched data: 0 means this instance has made no request yet.
     * Being a field, it survives onDestroyView, so returning to this fragment reuses linksList
     * instead of calling the API again.
     */
    int i = 0;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("CCTV View");

        recyclerView = view.findViewById(R.id.links_view);
        hintText = view.findViewById(R.id.default_text);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A fresh adapter is made for each view, so sections must be added again, by notifySuccess
        // or by the else branch below, before anything appears.
        sectionAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionAdapter);


        // First view: fetch, and the list is filled later in notifySuccess. Later views: redraw
        // from the cached list and choose the list or the hint by whether it is empty; the hint
        // then shows its layout text, since the HTML message from notifySuccess was set on the
        // earlier view.
        if (i == 0) {
            calApi();
            i++;
        } else {
            setSections();
            if (linksList.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Builds a non-cancellable one-button popup for a link whose URL is blank; the callback passed
     * for the button is empty. It is shown only while the activity exists and is not finishing.
     */
    private void setAlert() {
        alertDialog = new TextWithSingleButtonPopup(getActivity(), "This program doesn’t have CCTV configured. You can add the link by logging in to WebApp", () -> {
            // do nothing
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        if (getActivity() != null &&
                !getActivity().isFinishing() && alertDialog != null)
            alertDialog.show();
    }

    private void calApi() {
        // The wait dialog shown here is dismissed by whichever of notifySuccess or notifyError
        // runs, or by onDestroyView.
        MyProgressDialog.show(getActivity(), R.string.wait_message);
        VolleyService mVolleyService = new VolleyService(this);
        // Request tagged "cclinks" for the selected school's id, authorised with the stored token;
        // the reply arrives in notifySuccess or notifyError.
        mVolleyService.tokenBase(0, "https://api.school-portal.example/Prod/api/SchoolPrograms_cclinks/" + currentUser.getSchoolid(), null, "cclinks", userdata.getToken());

    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        try {
            JSONObject res = (JSONObject) response;
            // Only a true "status" changes anything; with false the screen keeps what it showed. A
            // missing "status" or "details" key throws JSONException, caught below, leaving the
            // screen as it was.
            if (res.getBoolean("status")) {
                JSONArray details = (JSONArray) ((JSONObject) response).get("details");
                // Cleared before refilling so a repeated response replaces the rows instead of
                // duplicating them.
                linksList.clear();
                if (details.length() > 0) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<CCTVModel>>() {
                    }.getType();
                    // Gson maps each object in details onto CCTVModel through the type token for
                    // List<CCTVModel>.
                    ArrayList<CCTVModel> users = gson.fromJson(details.toString(), listType);
                    linksList.addAll(users);
                    if (linksList.size() > 1) {
                        // Sorted ignoring case, so "art", "Biology", "chemistry" stay in that
                        // order, where a plain compareTo would put "Biology" first because
                        // capitals sort before lower case.
                        Collections.sort(linksList, new Comparator<CCTVModel>() {
                            @Override
                            public int compare(CCTVModel quiz1, CCTVModel quiz2)
                            {
                                //ascending order
                                return quiz1.getProgramname().compareToIgnoreCase(quiz2.getProgramname());
                            }
                        });
                    }
                    setSections();
                    recyclerView.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.GONE);
                } else {
                    // Empty details: hide the list and show how to add programs; linksList stays
                    // empty, so a rebuilt view also shows the hint.
                    recyclerView.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    hintText.setText(Html.fromHtml("Programs are yet to be added!<br />" +
                            "To add programs, select <font color='#48cfae'>See all features >> Profiles >> Programs >> +" +
                            "</font> button on the bottom right corner."));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter from linksList in its current order, one section per program, then
     * refreshes the whole list. Does nothing if called before onViewCreated has made the adapter.
     */
    private void setSections() {
        if (sectionAdapter != null) {
            sectionAdapter.removeAllSections();
            for (int i = 0; i < linksList.size(); i++) {
                sectionAdapter.addSection(new ExpandableSection(linksList.get(i)));
            }
            sectionAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Network failures only show MainActivity's snackbar; error kinds other than NetworkError
        // and ServerError are ignored.
        if (error instanceof NetworkError) {
            if ((MainActivity) getActivity() != null)
                ((MainActivity) getActivity()).showSnack();
        } else if (error instanceof ServerError) {
            String responseBody;
            int errorcode;
            String message;
            try {
                // Reads the server's body as UTF-8 JSON and takes its "message"; if the body is
                // not JSON or has no "message", the exception is caught and nothing is shown.
                responseBody = new String(error.networkResponse.data, "utf-8");
                errorcode = error.networkResponse.statusCode;
                JSONObject data = new JSONObject(responseBody);
                message = data.getString("message");
                if (getActivity() != null) {
                    // 498: session token no longer valid, log out
                    if (errorcode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    } else {
                        if (message != null)
                            AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException errorr) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Closes dialogs tied to this view so they don't outlive it; linksList and i stay for the
        // next view.
        super.onDestroyView();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        MyProgressDialog.dismiss();
    }

    /**
     * One program in the list: a header with the program name and plus/minus icons, then its links
     * as item rows while expanded. Each section keeps its own expanded flag, starting open.
     */
    private class ExpandableSection extends Section {

        boolean expanded = true;
        private CCTVModel cctvModel;

        public ExpandableSection(CCTVModel cctvModel) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.cctv_link_lay)
                    .headerResourceId(R.layout.cctv_program_lay)
                    .build());
            this.cctvModel = cctvModel;
        }

        @Override
        public int getContentItemsTotal() {
            // A collapsed section reports zero items so the adapter drops its link rows; a program
            // with 3 links takes 4 rows open and 1 row, the header only, when closed.
            return expanded ? cctvModel.getCCTVLinks().size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new LinkViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // position is used as the index into this program's own link list.
            LinkViewHolder itemHolder = (LinkViewHolder) holder;

            // A null or empty label is shown as "-" so the row still has text to tap.
            if (cctvModel.getCCTVLinks().get(position).getLabel() != null && !cctvModel.getCCTVLinks().get(position).getLabel().isEmpty()) {
                itemHolder.linkName.setText(cctvModel.getCCTVLinks().get(position).getLabel());
            } else {
                itemHolder.linkName.setText("-");
            }

            itemHolder.linkName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-empty link: pass its URL as "video" and its label as "ccLabel" to
                    // VideoPlayFragment and let MainActivity swap it in; blank link: show the
                    // missing-CCTV alert.
                    if (cctvModel.getCCTVLinks().get(position).getCclink() != null &&
                            !cctvModel.getCCTVLinks().get(position).getCclink().isEmpty()) {
                        VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("video", cctvModel.getCCTVLinks().get(position).getCclink());
                        bundle.putString("ccLabel", cctvModel.getCCTVLinks().get(position).getLabel());
                        videoPlayFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).replaceFragment(videoPlayFragment);
                    } else {
                        setAlert();
                    }
                }
            });
        }


        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new ProgramViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder) {

            ProgramViewHolder headerHolder = (ProgramViewHolder) holder;

            headerHolder.prgName.setText(cctvModel.getProgramname());

            // Only one icon shows: minus while open, to collapse, and plus while closed, to
            // expand.
            if (expanded) {
                headerHolder.plus.setVisibility(View.GONE);
                headerHolder.minus.setVisibility(View.VISIBLE);
            } else {
                headerHolder.plus.setVisibility(View.VISIBLE);
                headerHolder.minus.setVisibility(View.GONE);
            }

            headerHolder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the flag and refreshes the whole adapter, which asks
                    // getContentItemsTotal again and rebinds this header with the other icon.
                    expanded = true;
                    sectionAdapter.notifyDataSetChanged();
                }
            });

            headerHolder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    expanded = false;
                    sectionAdapter.notifyDataSetChanged();
                }
            });

            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the header flips the state, the same as pressing
                    // whichever icon is shown.
                    expanded = !expanded;
                    sectionAdapter.notifyDataSetChanged();
                }
            });
        }


        /**
         * Holds the header's name text and the two expand/collapse icons from the header layout.
         */
        private class ProgramViewHolder extends RecyclerView.ViewHolder {

            private TextView prgName;
            private ImageView plus, minus;

            public ProgramViewHolder(View itemView) {
                super(itemView);
                prgName = itemView.findViewById(R.id.prg_name);
                plus = itemView.findViewById(R.id.plus);
                minus = itemView.findViewById(R.id.minus);
            }
        }


        /**
         * Holds the text view of one link row; its click listener is set in onBindItemViewHolder.
         */
        private class LinkViewHolder extends RecyclerView.ViewHolder {

            private TextView linkName;

            public LinkViewHolder(View itemView) {
                super(itemView);
                linkName = itemView.findViewById(R.id.link_text);
            }
        }

    }
}
