/*
 * Shows the school's expense tags of one type for picking, and passes the tapped tag's name and
 * that type back to the host activity. Arguments supply the type, the currently selected tag and a
 * display label. onViewCreated builds the list through initView and then fetches tags from a
 * type-specific endpoint, unless an earlier view of the same instance already holds tags.
 * notifySuccess turns the details array into ExpenseTagModel objects with Gson. The floating
 * button opens AddNewExpenseTagFragment for the same type, and refresh() runs the fetch again.
 */
package com.lorrelix.kriyoschool.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrelix.kriyoschool.R;
import com.lorrelix.kriyoschool.activities.MainActivity;
import com.lorrelix.kriyoschool.adapters.ExpenseTagsAdapter;
import com.lorrelix.kriyoschool.interfaces.IResult;
import com.lorrelix.kriyoschool.models.ExpenseTagModel;
import com.lorrelix.kriyoschool.models.Userdata;
import com.lorrelix.kriyoschool.network.AppController;
import com.lorrelix.kriyoschool.services.VolleyService;
import com.lorrelix.kriyoschool.shardpreferences.Shared;
import com.lorrelix.kriyoschool.utils.MyProgressDialog;
import com.lorrelix.kriyoschool.utils.RecyclerTouchListener;
import com.lorrelix.kriyoschool.views.CustomFontTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own network replies through IResult; the host must be a MainActivity and must
 * implement OnSelectExpenseTagListener.
 */
public class SelectExpenseTagsFragment extends Fragment implements IResult {

    private Userdata userdata;
    private Userdata.Details currentUser;
    private OnSelectExpenseTagListener mListener;
    private RecyclerView expenseTagsView;
    private ExpenseTagsAdapter expenseTagsAdapter;
    /**
     * Backing list given to the adapter in initView; it belongs to the fragment instance, so it
     * survives when the view is built again.
     */
    private ArrayList<ExpenseTagModel> tagsList = new ArrayList<>();
    private FloatingActionButton addFab;
    private CustomFontTextView defaultText;
    /**
     * Marks the first view creation: 0 means this instance has not fetched yet, and it becomes 1
     * after the first fetch.
     */
    private int i = 0;
    /**
     * Read from the arguments "type", "selModel" and "displayType": the tag type used in the URL,
     * the callback and the add screen, the tag passed to the adapter, and the label used in
     * titles.
     */
    private String tagType, selTag,diplayType;


    public SelectExpenseTagsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Shared sp = new Shared();
        // The user data supplies the token and the current school supplies the school id for the
        // fetch URL.
        if (getContext() != null) {
            userdata = sp.getuserData(getContext());
            currentUser = sp.getCurrentSchool(getContext());
        }

        // Missing arguments leave all three strings null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tagType = bundle.getString("type");
            selTag = bundle.getString("selModel");
            diplayType = bundle.getString("displayType");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.select_accounts_lay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ((MainActivity) getActivity()).lockDrawer();
            ((MainActivity) getActivity()).hideKeyboard(getActivity());
            ((MainActivity) getActivity()).profilePic.setVisibility(View.GONE);
            ((MainActivity) getActivity()).center_title1.setText("Select "+diplayType);
        }
        initView(view);
        // The first view always fetches; a later view of the same instance reuses a non-empty
        // tagsList and fetches only when the list is empty.
        if (i == 0) {
            calapi();
            i++;
        } else {
            if (tagsList.size() > 0) {
                expenseTagsView.setVisibility(View.VISIBLE);
                defaultText.setVisibility(View.GONE);
                expenseTagsAdapter.notifyDataSetChanged();
            } else {
                calapi();
            }
        }

        expenseTagsView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), expenseTagsView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // NO_POSITION is skipped; otherwise the tag's name and the type from the arguments
                // go to the host.
                if (position != RecyclerView.NO_POSITION) {
                    mListener.onExpenseTagSelected(tagsList.get(position).getName(), tagType);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    //get ExpenseTags api call
    private void calapi() {
        if (getActivity() != null) {
            if (((MainActivity) getActivity()).haveNetworkConnection()) {
                MyProgressDialog.show(getActivity(), R.string.wait_message);
                VolleyService service = new VolleyService(SelectExpenseTagsFragment.this);
                // The type-specific endpoint is built from the school id and tagType and sent with
                // no body; "getExTags" routes the reply in notifySuccess.
                service.tokenBase(0, "https://api.backend.example/Prod/api/get_expenseTags/" + currentUser.getSchoolid() + "/" + tagType, null, "getExTags", userdata.getToken());
            } else {
                ((MainActivity) getActivity()).showSnack();
            }
        }
    }

    private void initView(View view) {

        expenseTagsView = view.findViewById(R.id.accounts_view);

        LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity());
        layoutmanager.setOrientation(RecyclerView.VERTICAL);
        expenseTagsView.setLayoutManager(layoutmanager);
        // The adapter receives selTag together with the list.
        expenseTagsAdapter = new ExpenseTagsAdapter(getActivity(), tagsList, selTag);
        expenseTagsView.setAdapter(expenseTagsAdapter);

        defaultText = view.findViewById(R.id.default_text);
        defaultText.setText("No accounts are added yet!");

        addFab = view.findViewById(R.id.fab);
        // Passes the type and the label on, so the add screen creates a tag of the same kind and
        // titles itself to match.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AddNewExpenseTagFragment addFragment = new AddNewExpenseTagFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("tagType", tagType);
                    bundle.putString("displayType",diplayType);
                    addFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).replaceFragment(addFragment);
                }
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnSelectExpenseTagListener; otherwise attaching fails with a
        // RuntimeException.
        if (context instanceof OnSelectExpenseTagListener) {
            mListener = (OnSelectExpenseTagListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void notifySuccess(String requestType, Object response) {
        if (requestType.equals("getExTags")) {

            MyProgressDialog.dismiss();
            JSONObject resobj = (JSONObject) response;
            try {

                Boolean status = resobj.getBoolean("status");

                // A false status leaves the list and the views unchanged.
                if (status) {

                    JSONObject temp = (JSONObject) response;


                    // The list is cleared before the empty check. An empty details array redraws
                    // the emptied list and shows the placeholder.
                    JSONArray detailsArray = (JSONArray) temp.get("details");
                    tagsList.clear();
                    if (detailsArray.length() > 0) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ExpenseTagModel>>() {
                        }.getType();
                        // Gson maps each details object onto ExpenseTagModel by field name, and
                        // the results are added into the existing tagsList object rather than
                        // replacing it.
                        ArrayList<ExpenseTagModel> accModels = gson.fromJson(detailsArray.toString(), type);
                        tagsList.addAll(accModels);
                        expenseTagsAdapter.notifyDataSetChanged();
                        // Picks between the list and the placeholder after the add, so a details
                        // array that maps to nothing still shows the placeholder.
                        if (tagsList.size() > 0) {
                            expenseTagsView.setVisibility(View.VISIBLE);
                            defaultText.setVisibility(View.GONE);
                        } else {
                            expenseTagsView.setVisibility(View.GONE);
                            defaultText.setVisibility(View.VISIBLE);
                        }


                    } else {
                        expenseTagsAdapter.notifyDataSetChanged();
                        expenseTagsView.setVisibility(View.GONE);
                        defaultText.setVisibility(View.VISIBLE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyError(String requestType, VolleyError error) {
        // The progress dialog is dismissed first for every kind of error.
        MyProgressDialog.dismiss();
        if (error instanceof NetworkError) {

            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                ((MainActivity) getActivity()).showSnack();
            }
        } else if (error instanceof ServerError) {
            try {


                // The body must be UTF-8 JSON with a "message" field; a parse failure is swallowed
                // and nothing else changes.
                String res = new String(error.networkResponse.data, "utf-8");
                int errorCode = error.networkResponse.statusCode;
                JSONObject obj = new JSONObject(res);

                String message = obj.getString("message");

                if (getActivity() != null) {
                    // Status 498 hands off to the host's logout; other codes show the server
                    // message as a toast and replace the list with the placeholder.
                    if (errorCode == 498) {
                        ((MainActivity) getActivity()).calAPILogout(SelectExpenseTagsFragment.this);
                    } else {

                        if (message != null) {
                            AppController.getInstance().setToast(message);
                            expenseTagsView.setVisibility(View.GONE);
                            defaultText.setVisibility(View.VISIBLE);

                        }
                    }

                }
            } catch (JSONException | UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * Implemented by the host; it receives the chosen tag name and the tag type this screen was
     * opened with.
     */
    public interface OnSelectExpenseTagListener {
        void onExpenseTagSelected(String selExpTag, String tagType);
    }

    /**
     * Runs the fetch again and replaces tagsList with the server's current tags.
     */
    public void refresh() {
        calapi();
    }


}
