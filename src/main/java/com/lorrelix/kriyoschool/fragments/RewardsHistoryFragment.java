/*
 * Loads the reward coin history for one period filter and lists it. onCreate reads the filter from
 * the arguments. onViewCreated gives historyList to the adapter and calls calApi, which posts the
 * current school user's staff id, mobile, country code and filter with the stored token.
 * notifySuccess maps "details" through Gson into historyList, refreshes the adapter and shows or
 * hides the empty text. notifyError shows the snack for network failures, hands status 498 to the
 * host's logout call, and shows any other server message as a toast.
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

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.RewardsHistoryAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.RewardsHistoryModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The Kriyo Coins the user earned and redeemed, for the period picked on Kriyo Rewards
 * ("selFilter": Life Time, This Month or This Year).
 */
public class RewardsHistoryFragment extends Fragment implements IResult {
    /**
     * Handed to the adapter once with setData, then cleared and refilled in place by
     * notifySuccess.
     */
    private final ArrayList<RewardsHistoryModel> historyList = new ArrayList<>();
    private RewardsHistoryAdapter adapter;
    private TextView emptyText;
    private String selFilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment has no arguments. JSONObject.put with a null value removes the
        // name, so the request then carries no "filter" key.
        selFilter = getArguments() != null ? getArguments().getString("selFilter") : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rewards_history_frag_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Rewards History");
        emptyText = view.findViewById(R.id.text_empty);
        RecyclerView recyclerView = view.findViewById(R.id.history_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RewardsHistoryAdapter(getActivity());
        // The adapter is set up before the request, so the reply fills a list that is already on
        // screen.
        adapter.setData(historyList);
        recyclerView.setAdapter(adapter);
        // Runs on every view creation, so returning to this screen fetches the history again.
        calApi();
    }

    private void calApi() {
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            Shared sp = new Shared();
            Userdata.Details currentUser = sp.getCurrentSchool(getActivity());
            JSONObject obj = new JSONObject();
            try {
                // The staff id is the user's id with an "s_" prefix, so id "42" is sent as "s_42".
                obj.put("staffId", "s_" + currentUser.get_id());
                obj.put("mobile", currentUser.getMobile());
                obj.put("countryCode", currentUser.getCountryCode());
                obj.put("filter", selFilter);
                // The dialog is shown only once the body is built and the request is about to go
                // out. The callbacks and onDestroyView close it.
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                // The tag "rewardsHistory" comes back as requestType. The token comes from the
                // stored user data, not from the current school.
                new VolleyService(this).tokenBase(Request.Method.POST, "https://school-api.example/Prod/api/RewardsHistory", obj,
                        "rewardsHistory", sp.getuserData(getActivity()).getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).showSnack();
        }
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        MyProgressDialog.dismiss();
        try {
            JSONObject result = (JSONObject) response;
            // When status is false, the list keeps whatever it held before.
            if (result.getBoolean("status")) {
                // Gson maps each element of the "details" array onto a RewardsHistoryModel.
                ArrayList<RewardsHistoryModel> list = new Gson().fromJson(result.getJSONArray("details").toString(),
                        new TypeToken<ArrayList<RewardsHistoryModel>>() {}.getType());
                historyList.clear();
                historyList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This also runs after a parse failure, so the empty message shows whenever the list holds
        // nothing.
        emptyText.setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError && error.networkResponse != null) {
            try {
                // The body must be JSON with a "message" field. If it is not, the catch below
                // swallows the error and nothing is shown.
                String message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("message");
                // Status 498 is passed to the host's calAPILogout with this fragment as the
                // callback. Every other server status shows the message as a toast.
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    AppController.getInstance().setToast(message);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }
}
