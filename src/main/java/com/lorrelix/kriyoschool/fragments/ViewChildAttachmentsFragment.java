/*
 * Shows one child's attachments in a two-column grid, using the school id and token from stored
 * user data and the child id from the fragment arguments. onViewCreated sets up the host toolbar
 * and binds the views. On the instance's first view it calls calApi; when the same instance builds
 * its view again, it rebuilds the grid from attachmentsList instead. VolleyService reports back
 * through notifySuccess or notifyError under the tag "childAttach", and a successful parse refills
 * attachmentsList. The edit button passes that list to EditChildAttachmentsFragment, and refresh
 * fetches again.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ViewAttachmentsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.AttachModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewChildAttachmentsFragment extends Fragment implements IResult {
    private FloatingActionButton fabEdit;
    private LinearLayout emptyContentLay;
    private TextView emptyText2;
    private RecyclerView attachView;
    private ViewAttachmentsAdapter attachAdapter;
    private Shared sp;
    private Userdata userdata;
    private Userdata.Details currentUser;
    private String childID, childName;
    private ArrayList<AttachModel> attachmentsList = new ArrayList<>();
    /**
     * Becomes 1 after the first calApi call, even when calApi found no connection and sent
     * nothing, so later view re-creations never fetch on their own.
     */
    private int calCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        sp = new Shared();
        // The stored token and the selected school's id are read here and used later to build and
        // authorize the request in calApi.
        userdata = sp.getuserData(getContext());
        currentUser = sp.getCurrentSchool(getContext());
        // Without arguments, childID and childName stay null and are used that way in the request
        // path and the edit bundle.
        if (getArguments() != null) {
            childID = getArguments().getString("childId");
            childName = getArguments().getString("childName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.child_attachments_view_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            Toolbar toolbar = ((MainActivity) getActivity()).toolbar;
            ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
            TextView titleName = toolbar.findViewById(R.id.center_title);
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            titleName.setText("View Attachments");
            ((MainActivity) getActivity()).lockDrawer();
        }
        initView(view);
        // The first view of this instance fetches from the server. A view rebuilt from the back
        // stack still has attachmentsList in memory, so the grid is rebuilt from it without a
        // network call.
        if (calCount == 0) {
            calApi();
            calCount = calCount + 1;
        } else {
            setAttachmentsData();
        }

        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("childID", childID);
                // The same list instance held here is handed to the edit screen, so the edit
                // screen starts from what the last successful fetch produced, or an empty list if
                // none succeeded.
                bundle.putParcelableArrayList("attachments", attachmentsList);
                bundle.putString("childName", childName);
                EditChildAttachmentsFragment fragment = new EditChildAttachmentsFragment();
                fragment.setArguments(bundle);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).replaceFragment(fragment);
                }
            }
        });
    }

    private void setAttachmentsData() {
        // An empty list, whether from no fetch yet or an empty server array, shows the
        // empty-content layout with the "+" hint instead of the grid.
        if(attachmentsList.size()>0){
            attachView.setHasFixedSize(true);
            attachAdapter = new ViewAttachmentsAdapter(getActivity(),attachmentsList,null);
            // The grid has two columns; the adapter and layout manager are recreated on every
            // call.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
            attachView.setLayoutManager(gridLayoutManager);
            attachView.setAdapter(attachAdapter);
            attachAdapter.notifyDataSetChanged();
            attachView.setVisibility(View.VISIBLE);
            emptyContentLay.setVisibility(View.GONE);
        }else{
            attachView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
    }

    private void calApi() {
        if (getActivity() != null) {
            // With no connection, a snackbar is shown and no progress dialog opens, so neither
            // callback will run.
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService volleyService = new VolleyService(this);
                // Method 0 is Volley's GET. The path ends with the school id and then the child
                // id, and the "childAttach" tag routes the reply in the callbacks.
                volleyService.tokenBase(0, "https://api.school-app.example/Prod/api/Get_Child_Profile_Attachments/" + currentUser.getSchoolid() + "/" + childID, null, "childAttach", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {
        emptyContentLay = view.findViewById(R.id.empty_content_lay);
        emptyText2 = view.findViewById(R.id.text_2);
        attachView = view.findViewById(R.id.attach_view);
        fabEdit = view.findViewById(R.id.fab_edit);
        // Html.fromHtml turns the font tag into styled text, so the "+" shows in colour within the
        // hint.
        emptyText2.setText(Html.fromHtml("To add attachments, Click on <font color='#ff4181'>'+'</font> button in the bottom right corner of this screen"));
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // The dialog opened in calApi is dismissed before the tag is checked, so every reply
        // closes it.
        MyProgressDialog.dismiss();
        if (requestType.equals("childAttach")) {
            // The list is replaced only once a reply has been parsed, so a response with status
            // false or a JSON error leaves the list and the grid showing it as they were.
            JSONObject result = (JSONObject) response;
            try {
                if (result.getBoolean("status")) {
                    JSONArray details = result.getJSONArray("details");
                    // Only the first details entry is read. An empty details array throws
                    // JSONException here, which is caught below and leaves the list unchanged.
                    JSONObject data = details.getJSONObject(0);
                    JSONArray attachments = data.getJSONArray("attachments");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<AttachModel>>() {
                    }.getType();
                    List<AttachModel> pList = gson.fromJson(attachments.toString(), listType);
                    // Clearing and refilling keeps the same list instance, the one handed to the
                    // edit screen, instead of replacing it.
                    attachmentsList.clear();
                    attachmentsList.addAll(pList);
                    setAttachmentsData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // A failed fetch hides the grid even if an earlier fetch had filled attachmentsList, while
        // the list itself is kept.
        if (requestType.equals("childAttach")) {
            attachView.setVisibility(View.GONE);
            emptyContentLay.setVisibility(View.VISIBLE);
        }
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            String responseBody;
            try {
                // A ServerError carries the response bytes, which are decoded as UTF-8 and
                // expected to be a JSON object with a "message" field. If they are not, the
                // JSONException is swallowed and nothing is shown.
                responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                int responseCode = error.networkResponse.statusCode;
                JSONObject jsonObject = new JSONObject(responseBody);
                String message = jsonObject.getString("message");
                // A status of 498 sends the user through the activity's calAPILogout; any other
                // server status shows the server's message as a toast.
                if (responseCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    if (message != null) {
                        AppController.getInstance().setToast(message);
                    }
                }
            } catch (JSONException e) {
            }
        }
    }
    /**
     * Fetches again without touching calCount; a successful reply replaces the list and redraws
     * the grid.
     */
    public void refresh(){
        calApi();
    }

}
