/*
 * Shows an FAQ screen for the MainActivity host. Once the view exists, it changes the host header
 * and binds a RecyclerView to the shared queriesList. If the device is online, it fetches a JSON
 * array over Volley, with this fragment as the IResult callback. notifySuccess fills the justified
 * text from the first array element, refills the list from the second and refreshes the adapter;
 * notifyError reports only connectivity failures. A progress dialog opens before the request and
 * is dismissed by whichever callback runs.
 */
package com.lorrelix.kriyoschool.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.QueriesAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.HelpModel;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.biubiubiu.justifytext.library.JustifyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KriyoPrimeInfoFragment extends Fragment implements IResult {
    private JustifyTextView primeInfoText;
    private RecyclerView queriesView;
    private QueriesAdapter queriesAdapter;
    /**
     * The adapter holds this same list instance, so it is refilled in place rather than replaced;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<HelpModel.Faq> queriesList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.kriyo_prime_info_lay, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; any other host fails these casts.
        super.onViewCreated(v, savedInstanceState);
        ((MainActivity) getActivity()).lockDrawer();
        ((MainActivity) getActivity()).hideKeyboard(getActivity());
        ((MainActivity) getActivity()).iconsLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).center_title1.setText("Prime 2021 FAQs");
        queriesView = (RecyclerView) v.findViewById(R.id.queries_view);
        primeInfoText = (JustifyTextView) v.findViewById(R.id.text);



        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        queriesView.setLayoutManager(mLayoutManager);
        queriesAdapter = new QueriesAdapter(getActivity(), queriesList, 3);
        queriesView.setAdapter(queriesAdapter);

        // When offline, no request is sent and the list stays empty.
        if (((MainActivity) getActivity()).haveNetworkConnection()) {
            MyProgressDialog.show(getActivity(), R.string.wait_message);
            VolleyService volleyService =
                    new VolleyService(KriyoPrimeInfoFragment.this);
            // The string tag comes back as requestType, but neither callback here checks it.
            volleyService.tokenBaseA(Request.Method.GET, "https://files.example/Help/2020JuneOfferFAQs.json",null , "402", null);
        } else {
            ((MainActivity) getActivity()).showSnack();
        }

    }

    @Override
    public void notifySuccess(String requestType, Object response) {
        // Dismissed first so the dialog closes even if the parsing below throws.
        MyProgressDialog.dismiss();
        // Expects at least two elements: element 0 holds a "Paragraph" array of objects with a
        // "content" string, and element 1 holds a "questions" array.
        JSONArray res = (JSONArray) response;
        try {
            JSONObject info = res.getJSONObject(0);
            JSONObject questions = res.getJSONObject(1);
            JSONArray paragraph = info.getJSONArray("Paragraph");
            StringBuilder p = new StringBuilder();
            // Pieces are joined with no separator, so contents "Ab" and "cd" become "Abcd".
            for (int i = 0; i < paragraph.length(); i++) {
                p.append(paragraph.getJSONObject(i).getString("content"));
            }
            primeInfoText.setText(p);

            JSONArray queries = questions.getJSONArray("questions");
            Gson gson = new Gson();
            Type typeQueries = new TypeToken<List<HelpModel.Faq>>() {
            }.getType();

            // Reached only after the paragraph was set and the questions array was found, so a
            // response that fails earlier leaves the old list untouched.
            queriesList.clear();
            // Gson reads the org.json array back from its string form into Faq objects.
            List<HelpModel.Faq> queriesListT = gson.fromJson(queries.toString(), typeQueries);
            queriesList.addAll(queriesListT);
            queriesAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        MyProgressDialog.dismiss();
        // Other error types, such as server errors, only close the dialog.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            if(getActivity()!=null){
                ((MainActivity) getActivity()).showSnack();
            }

        }
    }
}
