/*
 * Shows the observations recorded for one child. The child comes from the arguments under
 * "childmodels"; without it, the screen shows a generic title and the empty text, and makes no
 * request. With a child and a network connection, one GET fills the observations list in
 * notifySuccess. The inner adapter reads that list to draw a row for each observation, formatting
 * the time, author and types.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ChiledModel;
import com.lorrelix.kriyoschool.models.ObservationModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One child's observations, newest first (opened from an "Observation" notification with the
 * child under "childmodels").
 */
public class FragmentObservation extends Fragment implements IResult {

    /**
     * Null when no arguments or no "childmodels" parcelable were given; every later use checks for
     * that.
     */
    private ChiledModel child;
    /**
     * Shared with ObservationsAdapter, which reads it directly. A reply replaces its contents in
     * place.
     */
    private final ArrayList<ObservationModel> observations = new ArrayList<>();
    private RecyclerView observationsView;
    private TextView emptyText;
    private Userdata userdata;
    private Userdata.Details currentSchool;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            child = getArguments().getParcelable("childmodels");
        }
        Shared sp = new Shared();
        userdata = sp.getuserData(getActivity());
        currentSchool = sp.getCurrentSchool(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_child_observations_lay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText(child != null
                ? ((MainActivity) getActivity()).captilizeFirstLetter(child.getFirstname()) + "'s Observations" : "Observations");

        emptyText = view.findViewById(R.id.empty_text);
        observationsView = view.findViewById(R.id.observations_view);
        observationsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        observationsView.setAdapter(new ObservationsAdapter());
        // Until data arrives the list is empty, so the empty text shows.
        setViews();

        if (child != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                new VolleyService(this).tokenBase(Request.Method.GET, "https://school-api.example/Prod/api/Child_Observation_Activity/"
                        + currentSchool.getSchoolid() + "/" + child.get_id(), null, "childObservations", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void setViews() {
        observationsView.setVisibility(observations.isEmpty() ? View.GONE : View.VISIBLE);
        emptyText.setVisibility(observations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Other request types, and replies after detaching, are skipped, including the dismissal;
        // onDestroyView dismisses the dialog in that case.
        if (requestType.equals("childObservations") && getActivity() != null) {
            MyProgressDialog.dismiss();
            try {
                JSONObject object = (JSONObject) response;
                if (object.getBoolean("status")) {
                    // Gson maps each element of "details" to an ObservationModel by field name.
                    List<ObservationModel> list = new Gson().fromJson(object.getJSONArray("details").toString(),
                            new TypeToken<List<ObservationModel>>() {
                            }.getType());
                    // The list is cleared before adding, so a repeated load does not duplicate
                    // rows.
                    observations.clear();
                    observations.addAll(list);
                    observationsView.getAdapter().notifyDataSetChanged();
                    setViews();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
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
                JSONObject errorObj = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                if (error.networkResponse.statusCode == 498) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).calAPILogout(this);
                    }
                } else {
                    // A body without "message" throws JSONException, which is swallowed, so
                    // nothing is shown.
                    AppController.getInstance().setToast(errorObj.getString("message"));
                }
            } catch (JSONException ignore) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyProgressDialog.dismiss();
    }

    /** A row per observation: when, by whom, its types and what was seen. */
    private class ObservationsAdapter extends RecyclerView.Adapter<ObservationsAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.child_observation_item_lay, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            ObservationModel model = observations.get(position);
            String when = "";
            try {
                // createdon holds an epoch-ms string. Null or non-numeric text leaves the time
                // blank, not the row failing.
                when = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(Long.parseLong(model.getCreatedon())));
            } catch (NumberFormatException | NullPointerException ignore) {
            }
            holder.when.setText(when);
            holder.by.setText(model.getTeachername() != null ? "By " + model.getTeachername() : "");
            // The types are joined with a comma and space, so "A" and "B" show as "A, B".
            holder.types.setText(model.getObservationtype() != null ? TextUtils.join(", ", model.getObservationtype()) : "");
            // The types line is hidden when it came out empty, whether the types were null or an
            // empty list.
            holder.types.setVisibility(holder.types.getText().length() > 0 ? View.VISIBLE : View.GONE);
            holder.details.setText(model.getDetails());
        }

        @Override
        public int getItemCount() {
            return observations.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            /**
             * The four row views are looked up once per holder and reused on every bind.
             */
            final TextView when, by, types, details;

            Holder(View itemView) {
                super(itemView);
                when = itemView.findViewById(R.id.observed_on);
                by = itemView.findViewById(R.id.observed_by);
                types = itemView.findViewById(R.id.observation_types);
                details = itemView.findViewById(R.id.observation_details);
            }
        }
    }
}
